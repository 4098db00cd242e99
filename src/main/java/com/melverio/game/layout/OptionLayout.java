/*
 * Builds the options dialog: a full-size dimmed layer and, centred in it, a panel with a close
 * button, a title image and three row backgrounds. The sound and animation rows each hold an icon,
 * a label in a custom font and a pair of on/off images. The account row holds an icon, a text line
 * with no text yet in bold arial, and a logout button. As in the other layouts, getLayout sets the
 * shared static scaling flag, and fillUpInParent builds once and caches the panel it returns.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.util.BitmapRes;
import com.melverio.game.util.CustomizeFontMgr;

public class OptionLayout {

    /**
     * Every entry pairs Screen.WVGA with six numbers whose last two are always 800 and 480.
     * Several entries are reused across the three rows, so changing one changes every row that
     * uses it.
     */
    LayoutSize _rootSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0,
	    620, 382, 800, 480));
    LayoutSize _closeSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0,
	    65, 69, 800, 480));
    LayoutSize _titleSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0,
	    163, 75, 800, 480));

    LayoutSize _musicBgSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,
	    75, 501, 61, 800, 480));
    /**
     * One entry sizes all three row icons.
     */
    LayoutSize _musicSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0,
	    61, 61, 800, 480));
    /**
     * One entry sizes all three row labels, and its height drives their text size.
     */
    LayoutSize _musicTextSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 70,
	    0, 200, 61, 800, 480));
    /**
     * One entry places both on/off images and the logout button in each row, so they occupy the
     * same spot in their row.
     */
    LayoutSize _onSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 350, 0,
	    140, 39, 800, 480));

    /**
     * The three row entries differ only in their second number: 100, 180 and 260, in steps of 80.
     */
    LayoutSize _soundBgSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,
	    100, 501, 61, 800, 480));
    LayoutSize _animationBgSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,
	    180, 501, 61, 800, 480));

    LayoutSize _emailBgSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,
	    260, 501, 61, 800, 480));

    /**
     * The row containers are fields, but they are only assigned inside fillUpInParent.
     */
    private RelativeLayout _bg;
    private RelativeLayout _root;
    private RelativeLayout _soundBg;
    private RelativeLayout _animationBg;
    private RelativeLayout _emailBg;

    private Context _context;

    private LayoutFactory _factory;
    private BitmapRes _bitmapRes = new BitmapRes();

    public BitmapRes getBitmapRes() {
	return _bitmapRes;
    }

    /**
     * This sets the static scaling flag shared by all layout classes to true before any LayoutSize
     * of this instance is used. A later getLayout on another class can overwrite it.
     */
    public static OptionLayout getLayout() {
	LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = true;
	return new OptionLayout();
    }

    private OptionLayout() {

    }

    /**
     * Returns the options panel. On a repeat call it returns the cached panel and does not use the
     * arguments.
     */
    public RelativeLayout fillUpInParent(Context context, RelativeLayout parent, LayoutFactory factory) {

	if (_root != null) {
	    return _root;
	}
    // The bitmap holder is handed to the factory first, so the button images created below are
    // made while this layout's holder is current.
    factory.setBitmapRes(_bitmapRes);
	_context = context;
	_factory = factory;

	_bg = new RelativeLayout(_context);
	_bg.setId(R.id.id_option_background);
	_factory.addChild(parent, _bg, LayoutSize.getFullSize());
	// ARGB 0x3f000000 is black at alpha 63 of 255, a lighter dim than the gift popup's.
	_bg.setBackgroundDrawable(new ColorDrawable(0x3f000000));

	_root = new RelativeLayout(_context);
	// Unlike the gift panel, the id and background are set here after the panel is attached. The
	// result is the same, because the panel is not yet drawn.
	_factory.addChild(_bg, _root, _rootSize);
	_root.setId(R.id.id_option);
	_root.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(_factory._res, R.drawable.happiness_bg)));

	RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) _root.getLayoutParams();
	layoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);

	// The arial black font created here is applied to the sound and animation labels. The account
	// line gets its own arial instance below.
	CustomizeFontMgr font = new CustomizeFontMgr();
	font.init(context, "ariblk.ttf");

	View close = _factory.addImageView2(R.drawable.b_happyclose_a, R.drawable.b_happyclose_b, _root, _closeSize);
	close.setId(R.id.id_option_close);
	layoutparams = (RelativeLayout.LayoutParams) close.getLayoutParams();
	// ALIGN_PARENT_RIGHT keeps the close button at the panel's right edge, whatever horizontal
	// offset its size entry carries.
	layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

	ImageView optiontitle = new ImageView(_context);
	optiontitle.setScaleType(ImageView.ScaleType.FIT_XY);
	optiontitle.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(_factory._res, R.drawable.option_title)));
	_factory.addChild(_root, optiontitle, _titleSize);
	layoutparams = (RelativeLayout.LayoutParams) optiontitle.getLayoutParams();
	layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);

	_soundBg = new RelativeLayout(_context);
	_soundBg.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(_factory._res, R.drawable.option_bg)));
	_factory.addChild(_root, _soundBg, _soundBgSize);
	layoutparams = (RelativeLayout.LayoutParams) _soundBg.getLayoutParams();
	layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);

	ImageView sound = new ImageView(_context);
	sound.setImageResource(R.drawable.option_sound);
	sound.setId(R.id.id_option_sound_icon);
	sound.setScaleType(ImageView.ScaleType.FIT_XY);
	// The icon is placed with the shared icon entry inside the row, not inside the panel, so its
	// offsets are relative to the row.
	_factory.addChild(_soundBg, sound, _musicSize);

	// Id 0 means the label gets no lookup handle. Its size is the label height over 3, then over
	// density: a height of 61 at density 1 gives about 20.3.
	TextView soundText = _factory.addTextView(_soundBg, 0, _context.getString(R.string.option_sound), 0xff593102,
		_musicTextSize.getHeight() / 3f / factory._density, Gravity.CENTER_VERTICAL, true, _musicTextSize);
	font.setFont(soundText);
	// The on and off images come from the same size entry and both get CENTER_VERTICAL, so they
	// overlap inside the row. Each keeps its own id to be looked up separately.
	ImageView soundon = (ImageView) _factory.addImageView(R.drawable.b_on, _soundBg, _onSize);
	soundon.setId(R.id.id_option_sound_on);
	layoutparams = (RelativeLayout.LayoutParams) soundon.getLayoutParams();
	layoutparams.addRule(RelativeLayout.CENTER_VERTICAL);

	ImageView soundoff = (ImageView) _factory.addImageView(R.drawable.b_off, _soundBg, _onSize);
	soundoff.setId(R.id.id_option_sound_off);
	layoutparams = (RelativeLayout.LayoutParams) soundoff.getLayoutParams();
	layoutparams.addRule(RelativeLayout.CENTER_VERTICAL);

	// The animation row repeats the sound row step for step. Only its size entry, drawable, label
	// string and ids differ.
	_animationBg = new RelativeLayout(_context);
	_animationBg.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(_factory._res, R.drawable.option_bg)));
	_factory.addChild(_root, _animationBg, _animationBgSize);
	layoutparams = (RelativeLayout.LayoutParams) _animationBg.getLayoutParams();
	layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);

	ImageView animation = new ImageView(_context);
	animation.setImageResource(R.drawable.option_animation);
	animation.setId(R.id.id_option_animation_icon);
	animation.setScaleType(ImageView.ScaleType.FIT_XY);
	_factory.addChild(_animationBg, animation, _musicSize);

	TextView animationText = _factory.addTextView(_animationBg, 0, _context.getString(R.string.option_animation), 0xff593102,
		_musicTextSize.getHeight() / 3f / factory._density, Gravity.CENTER_VERTICAL, true, _musicTextSize);
	font.setFont(animationText);
	ImageView animationon = (ImageView) _factory.addImageView(R.drawable.b_on, _animationBg, _onSize);
	animationon.setId(R.id.id_option_animation_on);
	layoutparams = (RelativeLayout.LayoutParams) animationon.getLayoutParams();
	layoutparams.addRule(RelativeLayout.CENTER_VERTICAL);

	ImageView animationoff = (ImageView) _factory.addImageView(R.drawable.b_off, _animationBg, _onSize);
	animationoff.setId(R.id.id_option_animation_off);
	layoutparams = (RelativeLayout.LayoutParams) animationoff.getLayoutParams();
	layoutparams.addRule(RelativeLayout.CENTER_VERTICAL);

	_emailBg = new RelativeLayout(_context);
	_emailBg.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(_factory._res, R.drawable.option_bg)));
	_factory.addChild(_root, _emailBg, _emailBgSize);
	layoutparams = (RelativeLayout.LayoutParams) _emailBg.getLayoutParams();
	layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);

	// The account icon gets no id, unlike the sound and animation icons.
	ImageView account = new ImageView(_context);
	account.setImageResource(R.drawable.option_account);
	account.setScaleType(ImageView.ScaleType.FIT_XY);
	_factory.addChild(_emailBg, account, _musicSize);

	// The account line starts with null text. Its id is the only handle for filling it, and the
	// arial instance gives it bold styling through setFontAndBoldStyle.
	TextView accountText = _factory.addTextView(_emailBg, R.id.id_option_account, null, 0xff593102, _musicTextSize.getHeight() / 3f
		/ factory._density, Gravity.CENTER_VERTICAL, true, _musicTextSize);
	CustomizeFontMgr accountfont = new CustomizeFontMgr();
	accountfont.init(context, "arial.ttf");
	accountfont.setFontAndBoldStyle(accountText);
	// The cast to ImageView assumes addImageView2 returns an ImageView. The other call sites here
	// only use its result as a View.
	ImageView logout = (ImageView) _factory.addImageView2(R.drawable.b_logout_a, R.drawable.b_logout_b, _emailBg, _onSize);
	logout.setId(R.id.id_option_logout);
	layoutparams = (RelativeLayout.LayoutParams) logout.getLayoutParams();
	layoutparams.addRule(RelativeLayout.CENTER_VERTICAL);
	return _root;

    }
}
