/*
 * Shows reward popups one at a time and queues any that arrive while one is open. _giftList works
 * as a FIFO whose head is the gift on screen: the first show() adds it as the head, and later
 * calls append to the tail. hide() removes the head and shows the next gift through show().
 * setChristmasGiftData picks the icon and caption by gift type, and hides at once when the config
 * for the id is missing, which moves the queue on.
 */
package com.melverio.game.miraclecity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.ChristmasGiftLayout;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.AvatarConfig;
import com.melverio.game.miraclecity.model.BuildingConfig;
import com.melverio.game.miraclecity.model.ConfigsModel;
import com.melverio.game.miraclecity.model.DecorConfig;
import com.melverio.game.miraclecity.model.MaterialConfig;

import java.util.ArrayList;

public class ChristmasGiftDialog {

	/**
	 * Static so that hide() and showNextGift() can still reach the activity after _instance is
	 * cleared.
	 */
	private static MiracleCityActivity _activity;
	private static ChristmasGiftDialog _instance;

	private ChristmasGiftLayout _christmasGiftLayout;

	private View _dialog;

	private ImageView _icon;
	private ImageView _acceptBtn;
	private TextView _name;
	/**
	 * Static so the queue outlives hide(), which drops the dialog instance.
	 */
	private static ArrayList<GiftData> _giftList;

	/**
	 * Inflates the gift layout into the root view and wires the accept button; this must run
	 * before setChristmasGiftData touches the views.
	 */
	private ChristmasGiftDialog(MiracleCityActivity activity) {
		_activity = activity;

		_christmasGiftLayout = ChristmasGiftLayout.getLayout();
		_christmasGiftLayout.fillUpInParent(_activity, _activity.getRootView(),
			_activity.getGameLayout());


		_dialog = _activity.findViewById(R.id.id_christmas_gift_bg);
		// swallow clicks so they don't reach the views behind the dialog
		_dialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});


		_acceptBtn = (ImageView)_dialog.findViewById(R.id.id_christmas_gift_accept);
		_acceptBtn.setOnClickListener(_btnsListener);
		_icon = (ImageView)_dialog.findViewById(R.id.id_christmas_gift_icon);
		_name = (TextView)_dialog.findViewById(R.id.id_christmas_gift_name);
	}

	// type: 1 building, 2 material, 3 decor, 4 avatar
	private void setChristmasGiftData(int type, int id, int count) {

		// Each case looks up the config for id. A missing config calls hide() and stops, and an
		// unlisted type leaves the icon and name as inflated.
		switch (type) {
			case 1:
				BuildingConfig buildingConfig = ConfigsModel.getInstance().getBuildingConfig(id);
				if (null == buildingConfig) {
					hide();
					break;
				}
				_icon.setImageBitmap(_christmasGiftLayout.getBitmapRes().load(_activity,
					buildingConfig));
				String buildingName = buildingConfig.getName();
				_name.setText(getName(type, buildingName, count));

				break;
			case 2:
				MaterialConfig materialConfig = ConfigsModel.getInstance().getMaterialConfig(id);
				if (null == materialConfig) {
					hide();
					break;
				}
				String materialName = materialConfig.getName();
				// Material icons exist only for ids 1 to 3, as fixed file names; any other id
				// keeps the layout's icon while the name is still set.
				if (id == 1) {
					_icon.setImageBitmap(_christmasGiftLayout.getBitmapRes().load(_activity,
						"material_1.png"));
				}
				else if (id == 2) {
					_icon.setImageBitmap(_christmasGiftLayout.getBitmapRes().load(_activity,
						"material_2.png"));
				}
				else if (id == 3) {
					_icon.setImageBitmap(_christmasGiftLayout.getBitmapRes().load(_activity,
						"material_3.png"));
				}
				_name.setText(getName(type, materialName, count));

				break;
			case 3:
				DecorConfig decorconfig = ConfigsModel.getInstance().getDecorConfig(id);
				if (null == decorconfig) {
					hide();
					break;
				}
				_icon.setImageBitmap(_christmasGiftLayout.getBitmapRes().load(_activity,
					decorconfig));
				String decorName = decorconfig.getName();
				_name.setText(getName(type, decorName, count));
				break;
			case 4:
				AvatarConfig avatarConfig = ConfigsModel.getInstance().getAvatarConfig(id);
				if (null == avatarConfig) {
					hide();
					break;
				}
				String avatarName = avatarConfig.getName();
				// Avatars load their icon from getMaterialPath(id) instead of the config; for
				// example, id 7 loads christmas_material_7.png.
				_icon.setImageBitmap(_christmasGiftLayout.getBitmapRes().load(_activity,
					getMaterialPath(id)));
				_name.setText(getName(type, avatarName, count));
				break;
		}

	}

	/**
	 * Materials read as the count and then the name, e.g. count 5 gives "5 " followed by the name.
	 * Types 1, 3 and 4 prefix the localized R.string.a and ignore count. Any other type yields an
	 * empty string.
	 */
	private String getName(int type, String name, int count) {
		StringBuilder sb = new StringBuilder();
		switch (type) {
			case 1:
			case 3:
			case 4:
				sb.append(_activity.getString(R.string.a));
				sb.append(" ");
				sb.append(name);

				break;
			case 2:
				sb.append(count);
				sb.append(" ");
				sb.append(name);
				break;
		}

		return sb.toString();
	}

	private String getMaterialPath(int num) {
		return "christmas_material_" + num + ".png";
	}

	/**
	 * Accept closes the popup, and hide() then shows the next queued gift.
	 */
	private View.OnClickListener _btnsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.id_christmas_gift_accept:
					MiracleCityActivity.playSound(Sounds.Close);
					hide();
					break;
			}
		}
	};

	/**
	 * Only the first call builds and fills a dialog. The _instance check after
	 * setChristmasGiftData catches the case where the dialog hid itself because a config was
	 * missing. When showNextGift calls this, the gift is already the head, so the size check skips
	 * adding it again. The sound plays for each gift displayed.
	 */
	public static void show(MiracleCityActivity activity, int type, int id, int count) {

		if (_instance == null) {
			_instance = new ChristmasGiftDialog(activity);
			_instance.setChristmasGiftData(type, id, count);
			if (_instance == null)
				return;
			if (null == _giftList)
				_giftList = new ArrayList<GiftData>();
			if (_giftList.size() < 1) {
				GiftData nextgift = new GiftData();
				nextgift._type = type;
				nextgift._id = id;
				nextgift._count = count;
				_giftList.add(nextgift);
			}
			MiracleCityActivity.playSound(Sounds.ChristmasGift);
		}
		else {
			// A dialog is already open, so this gift waits at the tail until the ones ahead of it
			// are dismissed.
			GiftData nextgift = new GiftData();
			nextgift._type = type;
			nextgift._id = id;
			nextgift._count = count;
			_giftList.add(nextgift);
		}
	}

	/**
	 * Shows the current head; hide() calls it right after removing the previous head.
	 */
	private static void showNextGift() {

		if (_giftList.size() > 0) {
			GiftData nextgift = _giftList.get(0);
			show(_activity, nextgift._type, nextgift._id, nextgift._count);

		}
	}

	/**
	 * Order matters here: _instance is cleared before showNextGift, so show() takes its create
	 * path instead of appending. Example: with queue [A, B] and A on screen, hide removes A and
	 * displays B, leaving [B].
	 */
	public static void hide() {

		if (null != _instance) {
			_activity.getRootView().removeView(_instance._dialog);
			_instance._christmasGiftLayout.getBitmapRes().recycleAll();
			_instance = null;

			if (_giftList != null && _giftList.size() > 0) {// remove the gift just shown
				_giftList.remove(0);
				showNextGift();// show next gift

			}
		}
	}

	/**
	 * Reports the popup root's visibility, and false while no gift dialog exists.
	 */
	public static boolean isVisible() {

		return _instance != null && _instance._dialog.getVisibility() == View.VISIBLE;
	}

	/**
	 * Queue entry holding the same type, id and count that show() takes.
	 */
	private static class GiftData {
		int _type;
		int _id;
		int _count;
	}

}
