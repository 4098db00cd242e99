/*
 * Shows one message-compose dialog at a time, held in a static instance. show builds the view on
 * first use and fills in the recipient's name and id. The post button is swapped in only while the
 * text is valid, and posting shows a progress dialog and hands the text to MessagesModel. Result
 * codes arriving through updateDatas close the progress dialog, and code 62 also closes this
 * dialog. hide removes the view, recycles its bitmaps and drops the instance, so the next show
 * rebuilds everything.
 */
package com.melverio.game.miraclecity.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.MessageLayout;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.MessagesModel;

public class MessageDialog {
	private static MessageDialog _this;
	
	private MiracleCityActivity _activity;
	private MessageLayout _messageLayout;
	private View _dialog;
	private ImageView _close;
	
	private TextView _name;
	private EditText _content;
	private ImageView _post;
	private ImageView _postdisable;

	private int _uid;
	
	/**
	 * Builds the message dialog inside the activity's root view.
	 * 
	 * @param activity
	 */
	private MessageDialog(final MiracleCityActivity activity) {

		_activity = activity;
		_messageLayout = MessageLayout.getLayout();
		_messageLayout.fillUpInParent(_activity, _activity.getRootView(), _activity.getGameLayout());

		_dialog = _activity.findViewById(R.id.id_message);
		// Setting a listener makes the dialog view clickable, so taps on its background are
		// consumed instead of reaching views behind it.
		_dialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// NOTHING TO DO
			}
		});

		// close
		_close = (ImageView) _dialog.findViewById(R.id.id_message_close);
		_close.setOnClickListener(_btnsListener);
		
		//name
		_name = (TextView) _dialog.findViewById(R.id.id_message_name);
		
		_post = (ImageView) _dialog.findViewById(R.id.id_message_post);
		_postdisable = (ImageView) _dialog.findViewById(R.id.id_message_post_disable);
		_content = (EditText) _dialog.findViewById(R.id.id_message_content);
		
		_content.addTextChangedListener(watcher);
		_close.setOnClickListener(_btnsListener);
		_post.setOnClickListener(_btnsListener);
		
		MessagesModel messagesModel = MessagesModel.getInstance();
		messagesModel.setHandler(_activity.getHandler());
	}
	
	/**
	 * A reused instance keeps any text typed earlier, yet post starts disabled until the text
	 * changes again. obj must be a String, since it is cast to set the name.
	 */
	public static void show(MiracleCityActivity activity, int uid, Object obj) {
		if (_this == null) {
			_this = new MessageDialog(activity);
		}
			
		_this._name.setText((String)obj);
		_this._uid = uid;
		_this._post.setVisibility(View.GONE);
		_this._postdisable.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Clearing _this makes isVisible false and forces the next show to refill the layout.
	 */
	public static void hide() {
		if (_this != null) {
			_this._activity.getRootView().removeView(_this._dialog);
			_this._messageLayout.getBitmapRes().recycleAll();
			_this = null;
		}
	}

	public static boolean isVisible() {
		if (_this != null) {
			if (_this._dialog.getVisibility() == View.VISIBLE) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Results that arrive while the dialog is absent or hidden are dropped, and the progress
	 * dialog is left as it is.
	 */
	public static void updateDatas(int msgId) {
		if (isVisible()) {
			_this.updateData(msgId);
		}
	}
	
	private void updateData(int msgId) {
		switch (msgId) {
		case 62:
		{
			if (ProgressDialog.isVisible()) {
				ProgressDialog.hide();
			}
			hide();
		}
			break;
		case 63:
		{
			if (ProgressDialog.isVisible()) {
				ProgressDialog.hide();
			}
		}
			break;
		default:
			break;
		}
	}
	
	private View.OnClickListener _btnsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Editable message = _content.getText();
			switch (v.getId()) {
			case R.id.id_message_close:
				MiracleCityActivity.playSound(Sounds.Close);
				hide();
				break;
			case R.id.id_message_post:
				MiracleCityActivity.playSound(Sounds.Normal);
				// The progress dialog stays up until updateDatas receives 62 or 63.
				ProgressDialog.show(_activity);
				MessagesModel messagesModel = MessagesModel.getInstance();
				messagesModel.sendMessage(_uid, message.toString());
				break;
			default:
				break;
			}
		}
	};
	
	private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			// Whitespace-only text is blocked because trimming leaves length 0. The 140 limit
			// counts untrimmed text: 141 characters disable posting, while 140 including spaces
			// are allowed.
			if (_content.getText().toString().trim().length()==0 || 
					_content.getText().toString().length()>140) {
				_post.setVisibility(View.GONE);
				_postdisable.setVisibility(View.VISIBLE);
			} else {
				_post.setVisibility(View.VISIBLE);
				_postdisable.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {

		}
	};
}
