/*
 * Builds the options popup, which toggles sound and animation, shows the signed-in account and
 * offers logout. The constructor sets each on/off button pair and its icon from the stored sound
 * and animation settings. show then fills the account text. The button listener changes a pair,
 * its icon and the setting together. Hiding removes the view, recycles the bitmaps and drops the
 * single instance, so the next show reads the settings again.
 */
package com.melverio.game.miraclecity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.OptionLayout;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.PreferencesStore;
import com.melverio.game.miraclecity.model.UserModel;
import com.melverio.game.sound.SoundFactory;

public class OptionDialog {

    public static int SAVE = 0, SHARE = 1;

    private MiracleCityActivity _activity;

    private OptionLayout _optionLayout;

    private View _dialog;

    private TextView _account;

    private ImageView _close, _soundOn, _soundOff, _soundIcon, _animationOn,
            _animationOff, _animationIcon;

    /**
     * The single live instance, created by show and cleared by hide.
     */
    private static OptionDialog _this;

    private OptionDialog(MiracleCityActivity activity) {
        _activity = activity;

        _optionLayout = OptionLayout.getLayout();
        _optionLayout.fillUpInParent(_activity, _activity.getRootView(),
                _activity.getGameLayout());

        _dialog = _activity.findViewById(R.id.id_option_background);
        // Consumes taps on the backdrop so they do not reach the game view below.
        _dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        _close = (ImageView) _dialog.findViewById(R.id.id_option_close);
        _close.setOnClickListener(_btnsListener);

        _soundOn = (ImageView) _dialog.findViewById(R.id.id_option_sound_on);
        _soundOn.setOnClickListener(_btnsListener);
        _soundOff = (ImageView) _dialog.findViewById(R.id.id_option_sound_off);
        _soundOff.setOnClickListener(_btnsListener);

        _animationOn = (ImageView) _dialog
                .findViewById(R.id.id_option_animation_on);
        _animationOn.setOnClickListener(_btnsListener);
        _animationOff = (ImageView) _dialog
                .findViewById(R.id.id_option_animation_off);
        _animationOff.setOnClickListener(_btnsListener);

        _soundIcon = (ImageView) _dialog.findViewById(R.id.id_option_sound_icon);
        _animationIcon = (ImageView) _dialog
                .findViewById(R.id.id_option_animation_icon);

        _account = (TextView) _dialog.findViewById(R.id.id_option_account);
        // The logout button is not kept in a field; only its listener is needed.
        _dialog.findViewById(R.id.id_option_logout).setOnClickListener(
                _btnsListener);

        // Exactly one image of each on/off pair is visible: the on image while the feature is
        // enabled, the off image otherwise, with a matching icon. The listener keeps this rule
        // whenever it toggles.
        if (SoundFactory.isSoundEnabled(_activity)) {
            _soundOn.setVisibility(View.VISIBLE);
            _soundOff.setVisibility(View.GONE);
            _soundIcon.setImageBitmap(_optionLayout.getBitmapRes().load(
                    _activity.getResources(), R.drawable.option_sound));
        } else {
            _soundOn.setVisibility(View.GONE);
            _soundOff.setVisibility(View.VISIBLE);
            _soundIcon.setImageBitmap(_optionLayout.getBitmapRes().load(
                    _activity.getResources(), R.drawable.option_sound_off));
        }

        if (PreferencesStore.getAnim()) {
            _animationOn.setVisibility(View.VISIBLE);
            _animationOff.setVisibility(View.GONE);
            _animationIcon.setImageBitmap(_optionLayout.getBitmapRes().load(
                    _activity.getResources(), R.drawable.option_animation));
        } else {
            _animationOn.setVisibility(View.GONE);
            _animationOff.setVisibility(View.VISIBLE);
            _animationIcon.setImageBitmap(_optionLayout.getBitmapRes().load(
                    _activity.getResources(), R.drawable.option_animation_off));
        }
    }

    private void setOptionData() {
        // Runs on every show, so a reused instance still shows the current user's passport.
        _account.setText(UserModel.getInstance().getUser().getPassport());
    }

    public static void show(MiracleCityActivity activity) {
        if (_this == null) {
            _this = new OptionDialog(activity);
        }

        _this.setOptionData();

    }

    private View.OnClickListener _btnsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_option_close:
                    MiracleCityActivity.playSound(Sounds.Close);
                    OptionDialog.hide();
                    break;
                // Tapping the visible on image turns sound off, then swaps in the off image and
                // the off icon.
                case R.id.id_option_sound_on:
                    MiracleCityActivity.playSound(Sounds.Normal);
                    MiracleCityActivity.enableSound(false);
                    _soundOn.setVisibility(View.GONE);
                    _soundOff.setVisibility(View.VISIBLE);
                    _soundIcon.setImageBitmap(_optionLayout.getBitmapRes()
                            .load(_activity.getResources(),
                                    R.drawable.option_sound_off));
                    break;
                // Turns sound back on and restores the on image and icon.
                case R.id.id_option_sound_off:
                    MiracleCityActivity.enableSound(true);
                    _soundOn.setVisibility(View.VISIBLE);
                    _soundOff.setVisibility(View.GONE);
                    _soundIcon.setImageBitmap(_optionLayout.getBitmapRes()
                            .load(_activity.getResources(),
                                    R.drawable.option_sound));
                    break;
                // The animation toggles update the views and then store the choice with saveAnim;
                // the constructor reads it back through getAnim the next time the popup opens.
                case R.id.id_option_animation_on:
                	MiracleCityActivity.playSound(Sounds.Normal);
                    _animationOn.setVisibility(View.GONE);
                    _animationOff.setVisibility(View.VISIBLE);
                    _animationIcon.setImageBitmap(_optionLayout.getBitmapRes()
                            .load(_activity.getResources(),
                                    R.drawable.option_animation_off));
                    PreferencesStore.saveAnim(false);
                    break;
                case R.id.id_option_animation_off:
                	MiracleCityActivity.playSound(Sounds.Normal);
                    _animationOn.setVisibility(View.VISIBLE);
                    _animationOff.setVisibility(View.GONE);
                    _animationIcon.setImageBitmap(_optionLayout.getBitmapRes()
                            .load(_activity.getResources(),
                                    R.drawable.option_animation));
                    PreferencesStore.saveAnim(true);
                    break;
                // Logout only sets a flag on the game and resets the friend center paging; the
                // game acts on the flag, and this popup closes at once.
                case R.id.id_option_logout:
                	MiracleCityActivity.playSound(Sounds.Normal);
                    _this._activity.getGame().signNeedLogoutFlag();
                    FriendCenterDialog.resetPage();
                    OptionDialog.hide();
                    break;
            }
        }
    };

    /**
     * Removes the view, recycles the loaded bitmaps and clears the instance, so the toggles are
     * rebuilt from stored settings on the next show.
     */
    public static void hide() {
        if (_this != null) {
            _this._activity.getRootView().removeView(_this._dialog);
            _this._optionLayout.getBitmapRes().recycleAll();
            _this = null;
        }
    }

    public static boolean isVisible() {
        return _this != null && _this._dialog.getVisibility() == View.VISIBLE;
    }
}
