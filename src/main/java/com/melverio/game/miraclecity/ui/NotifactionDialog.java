/*
 * Shows a message panel with an update button and a later button, driven by Messages whose obj
 * holds the text and whose data holds errorCode and uninstall. Error code 5 makes the panel
 * blocking: only a centred update button remains, later notices with other codes are ignored, and
 * hiding it finishes the activity. The update button opens either an uninstall intent or the
 * rating page, and finishes the activity in both cases.
 */
package com.melverio.game.miraclecity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.api.promptclient.util.RateUtil;
import com.melverio.game.global.Sounds;
import com.melverio.game.layout.NotifactionLayout;
import com.melverio.game.miraclecity.R;
import com.melverio.game.util.Utils;

public class NotifactionDialog {

	private static NotifactionDialog _this;

	private MiracleCityActivity _activity;
	private NotifactionLayout _notifactionLayout;

	private View _dialog;

	private ImageView _update;
	private ImageView _later;

	private TextView _title;
	private TextView _text;

	/**
	 * errorCode of the last accepted message; once it is 5, only another code-5 message can
	 * replace it.
	 */
	private int _msgExtraData;

	private boolean _uninstall = false;

	private NotifactionDialog(MiracleCityActivity activity) {
		_activity = activity;
		_notifactionLayout = NotifactionLayout.getLayout();;
		_notifactionLayout.fillUpInParent(_activity, _activity.getRootView(), _activity.getGameLayout());

		_dialog = _activity.findViewById(R.id.id_notify);
		_dialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		_update = (ImageView) _dialog.findViewById(R.id.id_notify_update);
		_update.setOnClickListener(_listener);
		_later = (ImageView) _dialog.findViewById(R.id.id_notify_later);
		_later.setOnClickListener(_listener);

		_title = (TextView) _dialog.findViewById(R.id.id_notify_title);
		_text = (TextView) _dialog.findViewById(R.id.id_notify_text);
	}

	private OnClickListener _listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();

			switch (id) {
			case R.id.id_notify_update:
				// With uninstall set, no sound plays and the app's own package name goes to the
				// uninstall intent.
				if (_uninstall) {
					Intent intent = Utils.getUninstallIntent(_activity, _activity.getPackageName());
					_activity.startActivity(intent);
				} else {
					MiracleCityActivity.playSound(Sounds.Normal);
					RateUtil.Rate(_activity, MiracleCityApplication.PACKAGE);
				}

				// Both branches end the activity, so after update the panel is never hidden the
				// normal way.
				_activity.finish();
				break;
			case R.id.id_notify_later:
				MiracleCityActivity.playSound(Sounds.Close);
				NotifactionDialog.hide();
				break;
			}
		}
	};

	private void setNotifaction(Message msg) {
		// A blocking code-5 notice is not replaced by an ordinary one.
		if (_msgExtraData == 5 && msg.getData().getInt("errorCode") != 5) {
			return;
		}

		_title.setText(R.string.title_info);
		// msg.obj must be a String, or this cast throws.
		_text.setText((String) msg.obj);
		_update.setVisibility(View.VISIBLE);

		Bundle bundle = msg.getData();
		_msgExtraData = bundle.getInt("errorCode");
		_uninstall = bundle.getBoolean("uninstall");

		// error code 5: only the centered update button is offered
		if (_msgExtraData == 5) {
			RelativeLayout.LayoutParams updateLp = (RelativeLayout.LayoutParams) _update.getLayoutParams();
			// Centres the update button horizontally, since later is hidden.
			updateLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			_later.setVisibility(View.GONE);

			if (_uninstall) {
				// Uninstall notices swap the button image; other code-5 notices keep the default
				// one.
				_update.setBackgroundResource(R.drawable.levelup_ok_a);
			}
		}

	}

	/**
	 * The instance is reused, so _msgExtraData from an earlier message decides whether this one is
	 * shown.
	 */
	public static void show(MiracleCityActivity activity, Message msg) {
		if (_this == null) {
			_this = new NotifactionDialog(activity);
		}
		_this.setNotifaction(msg);
	}

	public static void hide() {
		if (_this != null) {
			// With code 5 the activity is finished with the dialog on it; the next start builds its own.
			if (_this._msgExtraData == 5) {
				_this._activity.finish();
				_this = null;
			} else {
				_this._activity.getRootView().removeView(_this._dialog);
				_this._notifactionLayout.getBitmapRes().recycleAll();
				_this = null;
			}
		}

	}

	public static boolean isVisible() {
		return (_this != null && _this._dialog.getVisibility() == View.VISIBLE);

	}
}
