/*
 * Runs the in-game friend center: a single overlay dialog with four tabs (neighbors, friends list,
 * add-friend input, messages). Every button in the dialog and in its list rows goes to one shared
 * click listener. That listener starts requests on the friend and message models and usually shows
 * a progress dialog while they run. Results come back through updateDatas, which hides the
 * progress dialog, copies the model lists into this dialog's own lists under the models' locks,
 * and refreshes the two list adapters. show builds the instance on demand and picks a starting
 * tab; hide tears it down, while the static friends page number survives between openings.
 */
package com.melverio.game.miraclecity.ui;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.FriendCenterLayout;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.FriendModel;
import com.melverio.game.miraclecity.model.FriendsModel;
import com.melverio.game.miraclecity.model.Message;
import com.melverio.game.miraclecity.model.MessagesModel;
import com.melverio.game.miraclecity.model.PreferencesStore;
import com.melverio.game.miraclecity.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * At most one instance exists, held in _this; show creates it and hide clears it, and the static
 * entry points act on whatever instance is current.
 */
public class FriendCenterDialog {
	private static FriendCenterDialog _this;

	private final static int PAGE_SIZE = 10;
	/**
	 * Static, so it outlives each instance: reopening the dialog reloads the same friends page
	 * unless resetPage is called first.
	 */
	private static int _page = 0;

	private View _dialog;

	private MiracleCityActivity _activity;
	private FriendCenterLayout _friendCenterLayout;

	private ImageView _close;
	private TextView _friendId;
	private EditText _input;
	private ImageView _invent;
	private TextView _count;
	private ImageView _edit;
	private ImageView _delAll;
	private ImageView _refresh;

	private ListView _friendListView;
	private ListView _messageListView;

	private View _footer;
	private ImageView _top;
	private ImageView _pre;
	private ImageView _nxt;

	private FriendAdapter _friendAdapter;
	private MessageAdapter _messageAdapter;

	private ArrayList<User> _friendsList;
	private ArrayList<Message> _messagesList;

	/**
	 * Indexed by the TAB_ constants: _bgs holds the image shown for the selected tab and _bottons
	 * the clickable image shown for the others; both have four slots for tab values 0 to 3.
	 */
	private ImageView[] _bgs = new ImageView[4];
	private ImageView[] _bottons = new ImageView[4];
	private static final int TAB_WORLD = 0, TAB_FRIENDS = 1, TAB_MESSAGE = 3,
			TAB_INVITE = 2;

	/**
	 * -1 matches no tab, so the first onSelectedChanged after construction always differs and
	 * triggers a load.
	 */
	private int _type = -1;
	/**
	 * Only the friends tab honours this flag; in edit mode friend rows show a delete button
	 * instead of a visit button.
	 */
	private boolean _isEditMode = false;
	/**
	 * Kept after the add click so that a later result with code 50 or 58 can pass the same id on
	 * to the confirm message.
	 */
	private String _id;

	private View.OnClickListener _btnsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks are dropped while a progress or confirm dialog is up, so a request cannot be
			// started twice before its result arrives.
			if (ProgressDialog.isVisible() || ConfirmDialog.isVisible()){
				return;
			}
			switch (v.getId()) {
			case R.id.id_friend_center_close:
				MiracleCityActivity.playSound(Sounds.Close);
				FriendCenterDialog.hide();
				break;
			case R.id.id_friend_center_edit:
				MiracleCityActivity.playSound(Sounds.Normal);
				// Toggles edit mode, swaps the button image between done and edit, and rebinds the
				// rows so their visit and delete buttons switch.
				if (!_isEditMode) {
					_isEditMode = true;
					_edit
							.setImageBitmap(_friendCenterLayout
									.getBitmapRes().load(
											_activity.getResources(),
											R.drawable.b_done));
					_friendAdapter.notifyDataSetChanged();
				} else {
					_isEditMode = false;
					_edit
							.setImageBitmap(_friendCenterLayout
									.getBitmapRes().load(
											_activity.getResources(),
											R.drawable.b_edit));
					_friendAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.id_friend_center_invent:
				MiracleCityActivity.playSound(Sounds.Normal);
				// The input is trimmed, so an empty or blank entry sends no request and shows no
				// progress dialog.
				_id = _input.getEditableText().toString().trim();
				if (null != _id && !_id.equals("")) {
					ProgressDialog.show(_activity);
					FriendsModel.getInstance().addFriend(_id);
				}
				break;
			case R.id.id_friend_center_footer_top:
				MiracleCityActivity.playSound(Sounds.NextPage);
				ProgressDialog.show(_activity);
				_page = 0;
				FriendsModel.getInstance().loadFriends(_page, PAGE_SIZE);
				break;
			case R.id.id_friend_center_footer_prev:
				// Does nothing on page 0, so the page number never goes below zero.
				if (_page > 0) {
					_page--;
					MiracleCityActivity.playSound(Sounds.NextPage);
					ProgressDialog.show(_activity);
					FriendsModel.getInstance().loadFriends(_page,
							PAGE_SIZE);
				}
				break;
			case R.id.id_friend_center_footer_next:
				int total = FriendsModel.getInstance().getPageSize();
				int count = FriendsModel.getInstance().getCount();
				// Moves on only while a further page exists; for example, with page 1, page size
				// 10 and 25 friends, 2 * 10 = 20 < 25 loads page 2, and from page 2, 30 < 25 fails
				// and nothing happens.
				if ((_page + 1) * total < count) {
					MiracleCityActivity.playSound(Sounds.NextPage);
					ProgressDialog.show(_activity);
					_page++;
					FriendsModel.getInstance().loadFriends(_page,
							PAGE_SIZE);
				}
				break;
			case R.id.id_friend_center_deleteall:
				ProgressDialog.show(_activity);
				MiracleCityActivity.playSound(Sounds.Normal);
				MessagesModel.getInstance().deleteAllMessages();
				break;
			case R.id.id_friend_center_refresh:
				MiracleCityActivity.playSound(Sounds.Normal);
				// Refresh reruns the setup of the current tab, reloading its data without changing
				// the tab.
				onTypeChanged();
				break;
			case R.id.id_friend_center_na:
				MiracleCityActivity.playSound(Sounds.Tab);
				onSelectedChanged(TAB_WORLD);
				break;
			case R.id.id_friend_center_fa:
				MiracleCityActivity.playSound(Sounds.Tab);
				onSelectedChanged(TAB_FRIENDS);
				break;
			case R.id.id_friend_center_ma:
				MiracleCityActivity.playSound(Sounds.Tab);
				onSelectedChanged(TAB_MESSAGE);
				break;
			case R.id.id_friend_center_ia:
				MiracleCityActivity.playSound(Sounds.Tab);
				onSelectedChanged(TAB_INVITE);
				break;
			case R.id.id_friend_center_item_visit:
				// The row's User was stored on this button's tag by FriendAdapter.getView.
				User user = (User) v.getTag();

				MiracleCityActivity.playSound(Sounds.Normal);
				// The progress type is set once show() has made the dialog.
				ProgressDialog.show(_activity);
				ProgressDialog.setProgressType(1);
				FriendModel.getInstance().visit(user);
				break;
			case R.id.id_friend_center_item_delete:
				MiracleCityActivity.playSound(Sounds.Normal);
				ProgressDialog.show(_activity);
				FriendsModel.getInstance().deleteFriend((User) v.getTag());
				break;
			case R.id.id_friend_center_message_visit:
				MiracleCityActivity.playSound(Sounds.Normal);
				ProgressDialog.show(_activity);
				ProgressDialog.setProgressType(1);
				Message currentMessage = (Message) v.getTag();
				// A message visit goes by the sender's uid and uses the message title as the
				// second argument.
				FriendModel.getInstance().visit(currentMessage.getUid(), currentMessage.getTitle());
				break;
			case R.id.id_message_center_item_reply:
				MiracleCityActivity.playSound(Sounds.Normal);
				Message t = (Message) v.getTag();
				// Reply shows no progress dialog; it posts what 28 to the activity's handler with
				// the sender uid in both int arguments and the message title as the object.
				_activity.getHandler().sendMessage(
						_activity.getHandler().obtainMessage(28,
								t.getUid(), t.getUid(), t.getTitle()));
				break;
			case R.id.id_message_center_item_delete:
				MiracleCityActivity.playSound(Sounds.Normal);
				ProgressDialog.show(_activity);
				Message m = (Message) v.getTag();
				// Deletes by the message's mid; the progress dialog stays up until a result
				// reaches updateData.
				MessagesModel.getInstance().deleteMessage(m.getMid());
				break;
			}
		}
	};

	/**
	 * Private: only show builds an instance. It places the friend center layout into the
	 * activity's root, looks up each widget, attaches the shared listener, and creates both
	 * adapters.
	 */
	private FriendCenterDialog(MiracleCityActivity activity) {

		_activity = activity;

		_friendCenterLayout = FriendCenterLayout.getLayout();
		_friendCenterLayout.fillUpInParent(_activity, _activity.getRootView(),
				_activity.getGameLayout());

		// Looked up through the activity, which finds it only because fillUpInParent has just
		// added the layout to the root.
		_dialog = _activity.findViewById(R.id.id_friend_center);
		// swallow clicks so they don't reach the views underneath
		_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		_close = (ImageView) _dialog.findViewById(R.id.id_friend_center_close);
		_close.setOnClickListener(_btnsListener);

		_count = (TextView) _dialog.findViewById(R.id.id_friend_center_count);

		_edit = (ImageView) _dialog.findViewById(R.id.id_friend_center_edit);
		_edit.setOnClickListener(_btnsListener);

		_delAll = (ImageView) _dialog
				.findViewById(R.id.id_friend_center_deleteall);
		_delAll.setOnClickListener(_btnsListener);

		_refresh = (ImageView) _dialog
				.findViewById(R.id.id_friend_center_refresh);
		_refresh.setOnClickListener(_btnsListener);

		_friendId = (TextView) _dialog.findViewById(R.id.id_friend_center_id);
		_input = (EditText) _dialog.findViewById(R.id.id_friend_center_input);

		_invent = (ImageView) _dialog.findViewById(R.id.id_friend_center_invent);
		_invent.setOnClickListener(_btnsListener);

		_friendListView = (ListView) _dialog
				.findViewById(R.id.id_friend_center_list);
		_messageListView = (ListView) _dialog
				.findViewById(R.id.id_friend_center_list2);

		// Each tab is a pair of a selected-state background and a clickable button, stored at the
		// slot of its tab constant.
		_bgs[TAB_WORLD] = (ImageView) _dialog
				.findViewById(R.id.id_friend_center_nb);
		_bottons[TAB_WORLD] = (ImageView) _dialog
				.findViewById(R.id.id_friend_center_na);
		_bottons[TAB_WORLD].setOnClickListener(_btnsListener);
		_bgs[TAB_FRIENDS] = (ImageView) _dialog
				.findViewById(R.id.id_friend_center_fb);
		_bottons[TAB_FRIENDS] = (ImageView) _dialog
				.findViewById(R.id.id_friend_center_fa);
		_bottons[TAB_FRIENDS].setOnClickListener(_btnsListener);
		_bgs[TAB_INVITE] = (ImageView) _dialog
				.findViewById(R.id.id_friend_center_ib);
		_bottons[TAB_INVITE] = (ImageView) _dialog
				.findViewById(R.id.id_friend_center_ia);
		_bottons[TAB_INVITE].setOnClickListener(_btnsListener);
		_bgs[TAB_MESSAGE] = (ImageView) _dialog
				.findViewById(R.id.id_friend_center_mb);
		_bottons[TAB_MESSAGE] = (ImageView) _dialog
				.findViewById(R.id.id_friend_center_ma);
		_bottons[TAB_MESSAGE].setOnClickListener(_btnsListener);

		_footer = _dialog.findViewById(R.id.id_friend_center_footer);
		// The paging footer stays hidden until the friends tab shows it.
		_footer.setVisibility(View.GONE);

		_top = (ImageView) _dialog
				.findViewById(R.id.id_friend_center_footer_top);
		_pre = (ImageView) _dialog
				.findViewById(R.id.id_friend_center_footer_prev);
		_nxt = (ImageView) _dialog
				.findViewById(R.id.id_friend_center_footer_next);

		_top.setOnClickListener(_btnsListener);
		_pre.setOnClickListener(_btnsListener);
		_nxt.setOnClickListener(_btnsListener);

		// The models are given the activity's handler so their results are posted there.
		FriendModel.getInstance().setHandler(_activity.getHandler());
		MessagesModel.getInstance().setHandler(_activity.getHandler());
		
		// Both adapters read _friendsList and _messagesList directly; these stay null until the
		// first update, and getCount returns 0 meanwhile.
		_friendAdapter = new FriendAdapter();
		_friendListView.setAdapter(_friendAdapter);

		_messageAdapter = new MessageAdapter();
		_messageListView.setAdapter(_messageAdapter);
	}

	/**
	 * The selected tab hides its button and shows its background; every other tab does the
	 * reverse.
	 */
	private void selectType(int type) {

		for (int i = 0; i < _bottons.length; i++) {

			if (type == i) {
				_bottons[i].setVisibility(View.INVISIBLE);
				_bgs[i].setVisibility(View.VISIBLE);
			} else {
				_bottons[i].setVisibility(View.VISIBLE);
				_bgs[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Sets which widgets are visible for _type, sizes the active list to fill the space above the
	 * footer, and starts that tab's load; the neighbor and friends tabs load asynchronously behind
	 * a progress dialog.
	 */
	private void onTypeChanged() {

		if (_type == TAB_WORLD) {
			ProgressDialog.show(_activity);
			
			RelativeLayout.LayoutParams refreshParam = (RelativeLayout.LayoutParams) _refresh
					.getLayoutParams();

			setInputVisible(View.GONE);
			// setEditVisible shows count and edit here, but the lines below hide both again, so
			// only refresh remains above the list.
			setEditVisible(View.VISIBLE);
			_delAll.setVisibility(View.GONE);
			_count.setVisibility(View.GONE);
			_edit.setVisibility(View.GONE);
			_refresh.setVisibility(View.VISIBLE);
			_footer.setVisibility(View.GONE);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _friendListView
					.getLayoutParams();
			params.topMargin = 0;
			// The list fills the gap from the bottom of the refresh button to the top of the
			// footer; for example, a footer top margin of 400, a refresh top margin of 50 and a
			// refresh height of 40 give a list height of 400 - 50 - 40 = 310.
			params.height = ((RelativeLayout.LayoutParams) _footer
					.getLayoutParams()).topMargin
					- refreshParam.topMargin - refreshParam.height;
			params.addRule(RelativeLayout.BELOW, R.id.id_friend_center_refresh);
			_friendListView.setVisibility(View.VISIBLE);
			_messageListView.setVisibility(View.GONE);
			
			// The old rows are cleared before the request so they are not shown while the new list
			// loads.
			if (_friendsList != null)
				_friendsList.clear();
			_friendAdapter.notifyDataSetChanged();
			FriendsModel.getInstance().loadNeighbors();
		} else if (_type == TAB_FRIENDS) {

			ProgressDialog.show(_activity);
			
			RelativeLayout.LayoutParams countParam = (RelativeLayout.LayoutParams) _count
					.getLayoutParams();

			setInputVisible(View.GONE);
			setEditVisible(View.VISIBLE);
			_delAll.setVisibility(View.GONE);
			_refresh.setVisibility(View.GONE);
			_footer.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _friendListView
					.getLayoutParams();
			params.topMargin = 0;
			// Same sizing as the neighbor tab, but measured from the bottom of the count label,
			// which this tab shows instead of refresh.
			params.height = ((RelativeLayout.LayoutParams) _footer
					.getLayoutParams()).topMargin
					- countParam.topMargin - countParam.height;
			params.addRule(RelativeLayout.BELOW, R.id.id_friend_center_count);
			_friendListView.setVisibility(View.VISIBLE);
			_messageListView.setVisibility(View.GONE);

			if (_friendsList != null)
				_friendsList.clear();
			_friendAdapter.notifyDataSetChanged();
			// Loads the page held in the static _page, which may be left over from an earlier
			// opening.
			FriendsModel.getInstance().loadFriends(_page,
					PAGE_SIZE);

		} else if (_type == TAB_INVITE) {

			// The add-friend tab hides both lists and sends no request, so no progress dialog is
			// shown.
			setInputVisible(View.VISIBLE);
			setEditVisible(View.GONE);
			_delAll.setVisibility(View.GONE);
			_refresh.setVisibility(View.GONE);
			_footer.setVisibility(View.GONE);

			_friendListView.setVisibility(View.GONE);
			_messageListView.setVisibility(View.GONE);

		} else if (_type == TAB_MESSAGE) {

			RelativeLayout.LayoutParams countParam = (RelativeLayout.LayoutParams) _count
					.getLayoutParams();

			setInputVisible(View.GONE);
			_count.setVisibility(View.VISIBLE);
			_delAll.setVisibility(View.VISIBLE);
			_refresh.setVisibility(View.GONE);
			
			_edit.setVisibility(View.GONE);


			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _messageListView
					.getLayoutParams();
			params.topMargin = 0;
			params.height = ((RelativeLayout.LayoutParams) _footer
					.getLayoutParams()).topMargin
					- countParam.topMargin - countParam.height;
			params.addRule(RelativeLayout.BELOW, R.id.id_friend_center_count);

			_friendListView.setVisibility(View.GONE);

			// Messages are copied from the model at once, with no request, so the count label can
			// be set right away.
			updateMessages();
			_messageAdapter.notifyDataSetChanged();
			if (_messagesList != null) {
				_count.setText(_activity.getString(R.string.message_prefix, " ")
						+ _messagesList.size()
						+ _activity.getString(R.string.message_postfix, " "));

			} else {
				_count.setText(_activity.getString(R.string.message_zero, " ", " "));
			}

			// Clearing the unread flag means the next show no longer opens on the message tab just
			// for these messages.
			MessagesModel.getInstance().setUnreadMessageFlag(false);
			_messageListView.setVisibility(View.VISIBLE);
			_footer.setVisibility(View.GONE);
		}
	}

	/**
	 * Acts only when the tab actually changes, so clicking the current tab does nothing; the
	 * refresh button is how the current tab is reloaded.
	 */
	public void onSelectedChanged(int type) {

		if (_type != type) {
			_type = type;

			selectType(type);

			onTypeChanged();
		}
	}

	private void setInputVisible(int visibility) {
		_friendId.setVisibility(visibility);
		_invent.setVisibility(visibility);
		_input.setVisibility(visibility);
	}

	private void setEditVisible(int visibility) {
		_count.setVisibility(visibility);
		_edit.setVisibility(visibility);
	}

	/**
	 * Creates the instance if needed, pauses game rendering, then opens the message tab if there
	 * are unread messages, else the friends tab if the preferences record having friends, else the
	 * neighbor tab.
	 */
	public static void show(MiracleCityActivity activity) {

		if (_this == null) {
			_this = new FriendCenterDialog(activity);
		}

		_this._activity.pauseRender();
		if(MessagesModel.getInstance().getUnreadMessageFlag()) {
			_this.onSelectedChanged(TAB_MESSAGE);
		} else if(PreferencesStore.getHasFriend()) {
			_this.onSelectedChanged(TAB_FRIENDS);
		} else {
			_this.onSelectedChanged(TAB_WORLD);
		}
	}

	/**
	 * Builds a looping two-frame animation, the new-message image for 1000 ms and then a
	 * transparent frame for 500 ms, so the image blinks; stop before start restarts it from the
	 * first frame. It reads _this, so it needs a live instance.
	 */
	public AnimationDrawable getNewnotice() {
		AnimationDrawable new_ad = new AnimationDrawable();
		Drawable nd = new ColorDrawable(Color.TRANSPARENT);
		Drawable d1 = new BitmapDrawable(_friendCenterLayout
				.getBitmapRes().load(_this._activity.getResources(),
						R.drawable.message_new));
		new_ad.addFrame(d1, 1000);
		new_ad.addFrame(nd, 500);
		new_ad.setOneShot(false);
		new_ad.stop();
		new_ad.start();
		return new_ad;
	}
	
	/**
	 * Marks the shown messages as read, resumes rendering, removes the dialog view and recycles
	 * its bitmaps before dropping the instance, so the next show builds a fresh one.
	 */
	public static void hide() {

		if (_this != null) {
			// messages shown as new are marked as read once the dialog closes
			if (_this._messagesList != null)
				for (int i = 0; i < _this._messagesList.size(); i++) {
					// Read value 1 is what shows the new marker in a message row; changing it to 2
					// hides the marker the next time that message is bound.
					if (_this._messagesList.get(i).getRead() == 1)
						_this._messagesList.get(i).setRead(2);
				}
			_this._activity.resumeRender();
			_this._activity.getRootView().removeView(_this._dialog);
			_this._friendCenterLayout.getBitmapRes().recycleAll();
			_this = null;
		}
	}
	
	public static boolean isVisible() {

		// False when there is no instance, as well as when the dialog view is not visible.
		return _this != null && _this._dialog.getVisibility() == View.VISIBLE;
	}

	public static void updateDatas(int what) {

		// Results that arrive after the dialog is gone are dropped.
		if (isVisible())
			_this.updateData(what);
	}

	/**
	 * A view holder kept in the row view's tag, so recycled rows skip the findViewById calls.
	 */
	class FriendTag {
		ImageView _face;
		TextView _name;
		TextView _level;
		ImageView _visit;
		ImageView _delete;
	}

	private final class MessageTag {
		TextView _name;
		TextView _date;
		TextView _content;
		ImageView _reply;
		ImageView _visit;
		ImageView _delete;
		ImageView _new;
		ImageView _sysreply;
	}

	class FriendAdapter extends BaseAdapter {

		public FriendAdapter() {

		}

		@Override
		public int getCount() {
			return _friendsList == null ? 0 : _friendsList.size();
		}

		@Override
		public Object getItem(int position) {
			return (_friendsList != null && position >= 0 && position < _friendsList
					.size()) ? _friendsList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FriendTag tag;
			// The position is assumed to be in range; getCount is what keeps the ListView within
			// the list size.
			User user = _friendsList.get(position);

			if (convertView == null) {
				// A new row view is taken from the layout only when the ListView has no recycled
				// one to offer.
				convertView = _friendCenterLayout.getUtilRoot();

				tag = new FriendTag();
				tag._face = (ImageView) convertView
						.findViewById(R.id.id_friend_center_item_face);
				tag._name = (TextView) convertView
						.findViewById(R.id.id_friend_center_item_name);
				tag._level = (TextView) convertView
						.findViewById(R.id.id_friend_center_item_level);
				tag._visit = (ImageView) convertView
						.findViewById(R.id.id_friend_center_item_visit);
				tag._delete = (ImageView) convertView
						.findViewById(R.id.id_friend_center_item_delete);

				convertView.setTag(tag);
			} else {
				tag = (FriendTag) convertView.getTag();
			}
			// Delete appears only on the friends tab in edit mode; the neighbor list always shows
			// visit.
			if (_type == TAB_FRIENDS && _isEditMode) {
				tag._visit.setVisibility(View.INVISIBLE);
				tag._delete.setVisibility(View.VISIBLE);
			} else {
				tag._visit.setVisibility(View.VISIBLE);
				tag._delete.setVisibility(View.INVISIBLE);
			}
			tag._face.setImageBitmap(_friendCenterLayout.getBitmapRes().load(
					_activity, user.getPhotoId(), true));
			// Listeners and tags are set on every bind, not only on creation, because recycled
			// rows must carry the User of their new position for the click handler.
			tag._visit.setOnClickListener(_btnsListener);
			tag._visit.setTag(user);
			tag._delete.setOnClickListener(_btnsListener);
			tag._delete.setTag(user);
			tag._name.setText(user.getUserName());
			tag._level.setText(_activity.getString(R.string.level, " ")
					+ user.getLevel());

			return convertView;
		}
	}

	class MessageAdapter extends BaseAdapter {

		public MessageAdapter() {

		}

		@Override
		public int getCount() {
			return _messagesList == null ? 0 : _messagesList.size();
		}

		@Override
		public Object getItem(int position) {
			return (_messagesList != null && position >= 0 && position < _messagesList
					.size()) ? _messagesList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MessageTag tag;

			// Rows are built only on the message tab; on other tabs the given convertView is
			// returned unchanged.
			if (_type == TAB_MESSAGE) {
				Message config = _messagesList.get(position);

				if (convertView == null) {
					convertView = _friendCenterLayout.getUtilRoot2();

					tag = new MessageTag();
					tag._name = (TextView) convertView
							.findViewById(R.id.id_message_center_item_name2);
					tag._date = (TextView) convertView
							.findViewById(R.id.id_message_center_item_date);
					tag._content = (TextView) convertView
							.findViewById(R.id.id_message_center_item_content);
					tag._delete = (ImageView) convertView
							.findViewById(R.id.id_message_center_item_delete);
					tag._reply = (ImageView) convertView
							.findViewById(R.id.id_message_center_item_reply);
					tag._sysreply = (ImageView) convertView
							.findViewById(R.id.id_friend_center_message_sys_reply);
					tag._new = (ImageView) convertView
							.findViewById(R.id.id_friend_center_message_new);
					tag._visit = (ImageView) convertView
							.findViewById(R.id.id_friend_center_message_visit);
					convertView.setTag(tag);
				} else {
					tag = (MessageTag) convertView.getTag();
				}

				tag._name.setText(config.getTitle());
				tag._date.setText(config.getTime());
				tag._content.setText(config.getContent());
				tag._delete.setOnClickListener(_btnsListener);
				// negative uid marks a system message: no reply or visit
				if(config.getUid() < 0) {
					tag._reply.setVisibility(View.GONE);
					tag._sysreply.setVisibility(View.VISIBLE);
					tag._visit.setVisibility(View.GONE);
				} else {
					tag._reply.setVisibility(View.VISIBLE);
					tag._sysreply.setVisibility(View.GONE);
					tag._visit.setVisibility(View.VISIBLE);
				}
				// Only read values 1 and 2 change the new marker; any other value leaves it as a
				// recycled row last set it.
				if (config.getRead() == 2) {
					tag._new.setVisibility(View.GONE);
				} else if (config.getRead() == 1) {
					tag._new.setVisibility(View.VISIBLE);
				}
				tag._reply.setOnClickListener(_btnsListener);
				tag._visit.setOnClickListener(_btnsListener);
				tag._reply.setTag(config);
				tag._visit.setTag(config);
				tag._delete.setTag(config);
			}
			return convertView;
		}
	}

	/**
	 * Handles a result code from the models: every code except 80 first hides an open progress
	 * dialog, and each case then refreshes lists, labels or paging, or forwards to the activity.
	 */
	public void updateData(int what) {
		if (ProgressDialog.isVisible() && what != 80) {
			ProgressDialog.hide();
		}

		switch (what) {
		case 56:
			// Code 56 recopies the friend list from the model and rebinds the rows.
			updateFriends();
			_friendAdapter.notifyDataSetChanged();
			break;
		case 65:
			// Code 65 refreshes messages only while the message tab is open; on any other tab it
			// does nothing apart from hiding the progress dialog.
			if (_type == TAB_MESSAGE) {
				updateMessages();
				_messageAdapter.notifyDataSetChanged();
				if (_messagesList != null) {
					_count.setText(_activity.getString(R.string.message_prefix, " ")
									+ _messagesList.size()
									+ _activity.getString(R.string.message_postfix, " "));

				} else {
					_count.setText(_activity.getString(R.string.message_zero, " ", " "));
				}
			}
			break;

		case 52:
			// Code 52 sets the friend count label, reloads the rows, scrolls to the top, and turns
			// top, previous and next on at full opacity or off at alpha 125, according to the
			// model's page and hasNextPage.
			_count.setText(_activity.getString(R.string.friend_prefix, " ")
					+ FriendsModel.getInstance().getCount()
					+ _activity.getString(R.string.friend_postfix));
			updateFriends();
			_friendAdapter.notifyDataSetChanged();
			_friendListView.setSelection(0);

			if (FriendsModel.getInstance().getPage() > 0) {
				_top.setEnabled(true);
				_pre.setEnabled(true);
				_top.getBackground().setAlpha(255);
				_pre.getBackground().setAlpha(255);
			} else {
				_top.setEnabled(false);
				_pre.setEnabled(false);
				_top.getBackground().setAlpha(125);
				_pre.getBackground().setAlpha(125);
			}

			if (FriendsModel.getInstance().hasNextPage()) {
				_nxt.setEnabled(true);
				_nxt.getBackground().setAlpha(255);
			} else {
				_nxt.setEnabled(false);
				_nxt.getBackground().setAlpha(125);
			}

			break;

		case 54:
			// Code 54 shows the progress dialog again right after the general hide above and
			// reloads the current friends page.
			ProgressDialog.show(_activity);
			// For example, with total 21 and page size 10, (21 - 1) % 10 == 0; if there is also no
			// next page, _page steps back by one, and page 0 stays at 0.
			int total = FriendsModel.getInstance().getCount();
			int count = FriendsModel.getInstance().getPageSize();
			// step back a page when the removed friend was the only one on the last page
			if (((total - 1) % count == 0)
					&& !FriendsModel.getInstance().hasNextPage()) {
				_page = _page == 0 ? 0 : _page - 1;
			}
			FriendsModel.getInstance().loadFriends(_page,
					PAGE_SIZE);

			break;
		case 50:
		case 58:
			// Codes 50 and 58 both post what 12 with arg1 3 and the id last typed into the
			// add-friend input.
			android.os.Message messageConfirm = _activity.getHandler().obtainMessage();
			messageConfirm.what = 12;
			messageConfirm.arg1 = 3;
			messageConfirm.obj = _id;
			_activity.getHandler().sendMessage(messageConfirm);
			break;

		case 80:
			// Code 80 keeps the progress dialog open, records a successful visit, shows the menu
			// items for the visited city depending on whether that user is a friend, and resumes
			// rendering.
			_activity.getGame().getMediator().UI2MENU_setVisitFriendSuccessFlag(true);
			_activity.getGame().getMediator().UI2MENU_showMenuitemsInFriendCity(FriendModel.getInstance().getIsFriend());
			_activity.resumeRender();
			break;
		case 81:
			// Code 81 records that the visit did not succeed.
			_activity.getGame().getMediator().UI2MENU_setVisitFriendSuccessFlag(false);
			break;
		}
	}

	/**
	 * Reuses the same list object, so the adapter keeps its reference; the copy happens under the
	 * model's lock, and unlock sits in finally so an exception cannot leave the model locked.
	 */
	private void updateMessages() {
		if (_messagesList == null) {
			_messagesList = new ArrayList<Message>();
		} else {
			_messagesList.clear();
		}

		MessagesModel.getInstance().lock();
		try {
			List<Message> list = MessagesModel.getInstance().getMessages();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				Message config = list.get(i);
				_messagesList.add(config);
			}
		} finally {
			MessagesModel.getInstance().unlock();
		}
	}

	/**
	 * Same copy pattern as updateMessages, applied to the friend list of FriendsModel.
	 */
	private void updateFriends() {
		if (_friendsList == null) {
			_friendsList = new ArrayList<User>();
		} else {
			_friendsList.clear();
		}

		FriendsModel.getInstance().lock();
		try {
			List<User> list = FriendsModel.getInstance().getFriendList();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				User config = list.get(i);
				_friendsList.add(config);
			}
		} finally {
			FriendsModel.getInstance().unlock();
		}
	}

	/**
	 * Static, so the page can be reset even when no dialog instance exists.
	 */
	public static void resetPage() {
		_page = 0;
	}
}
