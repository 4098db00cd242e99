/*
 * Shows one in-game task panel: a list of the player's missions, the targets of the selected
 * mission, and that mission's description, NPC portrait, rewards and daily countdown. A static
 * instance is created by the first show call and cleared by hide, so at most one panel exists at a
 * time. Both adapters read shared state: the copied mission list, the selected position, the
 * selected mission id and its target array. updateMissions and the mission click listener keep
 * that state in step. Paying gold to finish a target goes through the missions model, and the
 * panel reloads when updateDatas is called with view code 76.
 */
package com.melverio.game.miraclecity.ui;

import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.TaskLayout;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.CurrencyModel;
import com.melverio.game.miraclecity.model.LeadDatasModel;
import com.melverio.game.miraclecity.model.Mission;
import com.melverio.game.miraclecity.model.MissionTarget;
import com.melverio.game.miraclecity.model.MissionsModel;
import com.melverio.game.miraclecity.model.RequestController;
import com.melverio.game.miraclecity.model.Reward;

import java.util.ArrayList;
import java.util.List;

public class TaskDialog {

	/**
	 * The live panel. It is non-null from the first show until hide, and the static entry points
	 * act on it.
	 */
	private static TaskDialog _this;

	private View _dialog;
	private MiracleCityActivity _activity;
	private TaskLayout _taskLayout;

	private ImageView _close;
	private ImageView _npc;
	private ImageView _coin;
	private ImageView _exp;
	private TextView _coinReward;
	private TextView _expReward;
	private TextView _rewardText;

	private ListView _missionsListView;
	private ListView _targetsListView;

	private TextView _desc;

	private View _daily;
	private TextView _timeRemain;

	/**
	 * Index of the selected mission in _missionsList. It is clamped to the last index whenever the
	 * list becomes shorter.
	 */
	private int _position = 0;
	/**
	 * Id of the selected mission, sent to the model when a target is paid for with gold. It is set
	 * on selection and reload, and again whenever getView draws the selected row.
	 */
	private int _mid = 0;
	/**
	 * Copy of the model's mission list, taken under the model lock so that the adapters can read
	 * it without locking.
	 */
	private ArrayList<Mission> _missionsList;

	/**
	 * Targets of the selected mission, backing the right-hand list. It is null when the mission
	 * list is empty.
	 */
	private MissionTarget[] _targetsList;

	private MissionListAdapter _missionListAdapter;
	private TargetListAdapter _targetListAdapter;

	/**
	 * The task layout is placed in the activity's root view before any lookups. Missions are
	 * loaded before the adapters are built, because MissionListAdapter's constructor calls
	 * setDescription, which reads _missionsList and _position.
	 */
	private TaskDialog(final MiracleCityActivity activity) {
		_activity = activity;
		_taskLayout = TaskLayout.getLayout();
		_taskLayout.fillUpInParent(_activity, _activity.getRootView(), _activity.getGameLayout());
		_dialog = _activity.findViewById(R.id.id_task);
		// A click listener on the panel itself takes taps on its empty areas, so those taps stop
		// at the panel.
		_dialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//do nothing
			}
		});

		_close = (ImageView) _dialog.findViewById(R.id.id_task_close);
		_close.setOnClickListener(_btnsListener);

		_npc = (ImageView) _dialog.findViewById(R.id.id_task_npc);

		_coin = (ImageView) _dialog.findViewById(R.id.id_task_coin);
		_exp = (ImageView) _dialog.findViewById(R.id.id_task_exp);
		_coinReward = (TextView) _dialog.findViewById(R.id.id_task_coin_text);
		_expReward = (TextView) _dialog.findViewById(R.id.id_task_exp_text);
		_rewardText = (TextView) _dialog.findViewById(R.id.id_task_reward_text);

		_missionsListView = (ListView) _dialog.findViewById(R.id.id_task_secondlist);
		_missionsListView.setOnItemClickListener(_secondListItemListener);
		_targetsListView = (ListView) _dialog.findViewById(R.id.id_task_thirdlist);
		
		_desc = (TextView) _dialog.findViewById(R.id.id_task_desc);
		
		_daily = _dialog.findViewById(R.id.id_task_daily);
		// The daily banner starts hidden. setDescription shows it only for type 1 missions.
		_daily.setVisibility(View.GONE);
		_timeRemain = (TextView) _dialog.findViewById(R.id.id_task_daily_time);

		_position = 0;
		updateMissions();

		_missionListAdapter = new MissionListAdapter();
		_missionsListView.setAdapter(_missionListAdapter);

		_targetListAdapter = new TargetListAdapter();
		_targetsListView.setAdapter(_targetListAdapter);

	}

	/**
	 * Copies the model's missions while holding the model lock, and the finally block releases the
	 * lock even if copying throws. It then clamps _position and takes the selected mission's id
	 * and targets. For example, with 5 missions and _position 6, the position becomes 4. With no
	 * missions, _targetsList becomes null and _mid keeps its previous value.
	 */
	protected void updateMissions() {
		MissionsModel.getInstance().lock();
		try {
			if (_missionsList == null) {
				_missionsList = new ArrayList<Mission>();
			} else {
				_missionsList.clear();
			}
			List<Mission> missions = MissionsModel.getInstance()
					.getMissionList();

			for (int i = 0, len = missions.size(); i < len; i++) {
				_missionsList.add(missions.get(i));
			}
		} finally {
			MissionsModel.getInstance().unlock();

		}

		if (_missionsList.size() > 0) {
			if (_position >= _missionsList.size()) {
				_position = _missionsList.size() - 1;
			}
			Mission mission = _missionsList.get(_position);
			_mid = mission.getMid();
			_targetsList = mission.getTargets();
		} else {
			_targetsList = null;
		}
	}

	/**
	 * Loads portraits npc_1.png through npc_6.png by number. Any other number leaves the current
	 * portrait unchanged.
	 */
	private void setNpcImage(int npc) {
		switch (npc) {
		case 1:
			_npc.setImageBitmap(_taskLayout.getBitmapRes().load(_activity,
					"npc_1.png"));
			break;
		case 2:
			_npc.setImageBitmap(_taskLayout.getBitmapRes().load(_activity,
					"npc_2.png"));
			break;
		case 3:
			_npc.setImageBitmap(_taskLayout.getBitmapRes().load(_activity,
					"npc_3.png"));
			break;
		case 4:
			_npc.setImageBitmap(_taskLayout.getBitmapRes().load(_activity,
					"npc_4.png"));
			break;
		case 5:
			_npc.setImageBitmap(_taskLayout.getBitmapRes().load(_activity,
					"npc_5.png"));
			break;
		case 6:
			_npc.setImageBitmap(_taskLayout.getBitmapRes().load(_activity,
					"npc_6.png"));
			break;
		}
	}

	/**
	 * Only the first call builds the panel; later calls reuse it. Game rendering is paused on
	 * every call.
	 */
	public static void show(MiracleCityActivity activity) {
		if (_this == null) {
			_this = new TaskDialog(activity);
		}
		_this._activity.pauseRender();
	}

	/**
	 * Resumes rendering, detaches the panel, recycles all bitmaps loaded through the layout's
	 * bitmap resource, and drops the instance so the next show builds a fresh panel. Lead data is
	 * set to 1 only when a panel was open.
	 */
	public static void hide() {
		if (_this != null) {

			_this._activity.resumeRender();

			_this._activity.getRootView().removeView(_this._dialog);
			_this._taskLayout.getBitmapRes().recycleAll();

			_this = null;
			
			LeadDatasModel.getInstance().setLeadData(1);
		}

	}

	public static boolean isVisible() {
		return _this != null && _this._dialog.getVisibility() == View.VISIBLE;
	}

	/**
	 * The pressed state is added before the empty state set. A StateListDrawable uses the first
	 * set that matches, and the empty set matches every state, so adding it first would hide the
	 * pressed image.
	 */
	protected StateListDrawable getStateListDrawable(int idNormal,
			int idPressed) {
		StateListDrawable slDrawable = new StateListDrawable();

		Drawable normalBmp = new BitmapDrawable(_taskLayout.getBitmapRes()
				.load(_activity.getResources(), idNormal));
		Drawable pressedBmp = new BitmapDrawable(_taskLayout.getBitmapRes()
				.load(_activity.getResources(), idPressed));

		slDrawable.addState(new int[] { android.R.attr.state_pressed },
				pressedBmp);
		slDrawable.addState(new int[] {}, normalBmp);
		return slDrawable;
	}

	/**
	 * Tapping the row that is already selected does nothing. Any other row plays a sound, moves
	 * the selection, refreshes the detail area and row highlights, then swaps in that mission's
	 * targets.
	 */
	private AdapterView.OnItemClickListener _secondListItemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (_position != arg2) {
				MiracleCityActivity.playSound(Sounds.Task);
				Mission mission = (Mission) _missionListAdapter.getItem(arg2);
				_position = arg2;
				_mid = mission.getMid();
				// This runs after _position and _mid are updated, because setDescription draws the
				// mission at _position.
				_missionListAdapter.setDescription();
				_missionListAdapter.notifyDataSetChanged();

				_targetsList = mission.getTargets();
				_targetListAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Shared by the close button and the gold button on each target row. A gold button carries its
	 * MissionTarget as its view tag, which TargetListAdapter.getView sets.
	 */
	private View.OnClickListener _btnsListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_task_thirdlist_mojo:
				MiracleCityActivity.playSound(Sounds.Normal);

				// The request is sent only when gold covers the cost. For example, 30 gold against
				// a cost of 20 proceeds, while 10 gold sends message 32 to the game handler
				// instead. The progress dialog shown here is closed by updateData.
				if (CurrencyModel.getInstance().getCurrency().getGold() >= ((MissionTarget) v
						.getTag()).getNeedMojo()) {
					ProgressDialog.show(_activity);
					MissionsModel.getInstance()
							.completeMissionTargetUsingMojo(
									_mid,
									((MissionTarget) v.getTag()).getTid());
				} else {
					_activity.getGame().getHandler().sendEmptyMessage(32);
				}
				break;
			case R.id.id_task_close:
				MiracleCityActivity.playSound(Sounds.Close);
				hide();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds the daily countdown until the next UTC midnight from the server time. At 10:00 UTC it
	 * gives 14 hours and 0 minutes. At 10:15 it takes 23-10 and 59-15, giving 13 hours and 44
	 * minutes. Zero parts are left out, so at 23:59 only the expiry label and a space remain.
	 */
	private String getSeverTime() {
		StringBuilder sb = new StringBuilder();

		long serverTime = RequestController.getInstance().getServerTime();
		Time time = new Time();
		time.set(serverTime);
		time.switchTimezone("UTC");

		int hour = time.hour;
		int minute = time.minute;

		int rHour;
		int rMinute;

		if (minute == 0) {
			rHour = 24 - hour;
			rMinute = 0;
		} else {
			rHour = 23 - hour;
			rMinute = 59 - minute;
		}

		int[] times = { rHour, rMinute };
		// Each unit string is formatted with a single space argument, and it follows its number
		// directly.
		String[] units = {
				_activity.getString(R.string.unit_hour, " "),
				_activity.getString(R.string.unit_minute, " ") };

		sb.append(_activity.getString(R.string.expiry));
		sb.append(" ");
		for (int i = 0; i < times.length; i++) {
			if (times[i] >= 1) {
				sb.append(times[i]);
				sb.append(units[i]);
			}
		}

		return sb.toString();
	}

	/**
	 * Does nothing unless a panel exists and is visible.
	 */
	public static void updateDatas(int viewPosition) {
		if (isVisible()) {
			_this.updateData(viewPosition);
		}
	}

	/**
	 * Any open progress dialog is closed first for every code. Only code 76 then reloads the
	 * missions and redraws the detail area and both lists.
	 */
	public void updateData(int viewPosition) {
		if (ProgressDialog.isVisible()) {
			ProgressDialog.hide();
		}
		switch (viewPosition) {
		case 76:
			updateMissions();
			_missionListAdapter.setDescription();
			_missionListAdapter.notifyDataSetChanged();
			_targetListAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}

	}

	public static void change() {
		_this.updateData(76);
	}

	/**
	 * Lists the missions, and through setDescription also fills the shared detail area for the
	 * selected mission.
	 */
	class MissionListAdapter extends BaseAdapter {
		public MissionListAdapter() {
			setDescription();
		}

		public void setDescription() {
			// With no missions, the detail area shows the no-task tip and hides the reward row.
			if (_missionsList != null && _missionsList.size() > 0) {
				if (_position >= _missionsList.size()) {
					_position = _missionsList.size() - 1;
				}

				Mission mission = _missionsList.get(_position);

				_desc.setText(mission.getDescription());

				setNpcImage(mission.getImageId());

				if (mission.getType() == 1) {
					_daily.setVisibility(View.VISIBLE);
					_timeRemain.setText(getSeverTime());
				} else {
					_daily.setVisibility(View.GONE);
				}

				// Reward type 1 fills the coin text and type 2 fills the exp text. A type with no
				// entry shows +0.
				Reward[] rewrads = mission.getRewards();
				// A null reward array hides the reward row. An empty array shows the row with both
				// amounts at +0.
				if (rewrads == null) {
					setRewardVisibility(View.GONE);
				} else {
					setRewardVisibility(View.VISIBLE);
					_coinReward.setText("+0");
					_expReward.setText("+0");
					// If a type appears more than once, the later entry's count wins.
					for (int i = 0; i < rewrads.length; i++) {
						if (rewrads[i].getType() == 1) {
							_coinReward.setText("+" + rewrads[i].getCount());
						} else if (rewrads[i].getType() == 2) {
							_expReward.setText("+" + rewrads[i].getCount());
						}
					}
				}
			} else {
				_desc.setText(R.string.no_task_tip);
				setRewardVisibility(View.GONE);
			}
		}

		// 设置奖励是否显示
		private void setRewardVisibility(int visibility) {
			if (_coinReward != null) {
				_coinReward.setVisibility(visibility);
			}
			if (_expReward != null) {
				_expReward.setVisibility(visibility);
			}
			if (_coin != null) {
				_coin.setVisibility(visibility);
			}
			if (_exp != null) {
				_exp.setVisibility(visibility);
			}
			if (_rewardText != null) {
				_rewardText.setVisibility(visibility);
			}
		}

		public int getCount() {
			return _missionsList != null ? _missionsList.size() : 0;
		}

		public Object getItem(int position) {
			return _missionsList != null && position >= 0
					&& position < _missionsList.size() ? _missionsList
					.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are reused through a SecondListItemTag holder. Layout rules and the title height
		 * are reset on every bind, because a recycled row may still carry the rules of another
		 * mission type.
		 */
		public View getView(int position, View unit, ViewGroup parent) {
			if (_missionsList != null) {
				final Mission data = _missionsList.get(position);
				SecondListItemTag tag = null;
				if (unit == null) {
					unit = _taskLayout.getSecondUtilRoot();
					tag = new SecondListItemTag();
					tag._image = (ImageView) unit
							.findViewById(R.id.id_task_secondlist_image);
					tag._title = (TextView) unit
							.findViewById(R.id.id_task_secondlist_title);
					tag._title2 = (TextView) unit
							.findViewById(R.id.id_task_secondlist_title2);

					// The layout height is recorded once, when the row is first built, so it can
					// be restored after a type 3 row changed it to wrap content.
					tag._titleHeight = tag._title.getLayoutParams().height;

					unit.setTag(tag);
				} else {
					tag = (SecondListItemTag) unit.getTag();
				}
				// The selected row gets the highlight background, and drawing it also refreshes
				// _mid.
				if (position == _position) {
					unit.setBackgroundResource(R.drawable.task_bg2);
					_mid = data.getMid();
				} else {
					unit.setBackgroundDrawable(null);
				}

				tag._title2.setVisibility(View.GONE);

				RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) tag._image.getLayoutParams();
				RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) tag._title.getLayoutParams();
				// Passing 0 as the anchor removes the rule, so only the rules added below apply.
				imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				imageParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
				titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				titleParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
				titleParams.height = tag._titleHeight;

				// Type 3 rows show the chapter label and number above the name. The title grows to
				// wrap content and aligns to the top. Types 4 and 1, and all other types, stay one
				// line high and centred, each with its own icon and colour.
				if (data.getType() == 3) {
					tag._image.setImageBitmap(_taskLayout.getBitmapRes().load(
							_activity.getResources(), R.drawable.task_icon_c));
					tag._title.setTypeface(Typeface.DEFAULT_BOLD);
					tag._title.setTextColor(0xFF39256E);

					tag._title.setText(_activity.getString(R.string.chapter,
							" ")
							+ data.getChapter() + "\n" + data.getName());

					((RelativeLayout.LayoutParams) tag._image.getLayoutParams())
							.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					((RelativeLayout.LayoutParams) tag._title.getLayoutParams()).height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					((RelativeLayout.LayoutParams) tag._title.getLayoutParams())
							.addRule(RelativeLayout.ALIGN_PARENT_TOP);

				} else if (data.getType() == 4) {
					tag._image.setImageBitmap(_taskLayout.getBitmapRes().load(
							_activity.getResources(), R.drawable.task_icon_b));
					tag._title.setTypeface(Typeface.DEFAULT_BOLD);
					tag._title.setTextColor(0xFFB52301);
					tag._title.setText(data.getName());// 显示任务Name

					((RelativeLayout.LayoutParams) tag._image.getLayoutParams())
							.addRule(RelativeLayout.CENTER_VERTICAL);
					((RelativeLayout.LayoutParams) tag._title.getLayoutParams())
							.addRule(RelativeLayout.CENTER_VERTICAL);

				} else if (data.getType() == 1) {
					tag._image.setImageBitmap(_taskLayout.getBitmapRes().load(
							_activity.getResources(), R.drawable.task_icon_e));
					tag._title.setTypeface(Typeface.DEFAULT_BOLD);
					tag._title.setTextColor(0xFF3F5901);
					tag._title.setText(data.getName());

					((RelativeLayout.LayoutParams) tag._image.getLayoutParams())
							.addRule(RelativeLayout.CENTER_VERTICAL);
					((RelativeLayout.LayoutParams) tag._title.getLayoutParams())
							.addRule(RelativeLayout.CENTER_VERTICAL);
				} else {
					tag._image.setImageBitmap(_taskLayout.getBitmapRes().load(
							_activity.getResources(), R.drawable.task_icon_a));
					tag._title.setTypeface(Typeface.DEFAULT);
					tag._title.setTextColor(0xFF301A01);

					tag._title.setText(data.getName());

					((RelativeLayout.LayoutParams) tag._image.getLayoutParams())
							.addRule(RelativeLayout.CENTER_VERTICAL);
					((RelativeLayout.LayoutParams) tag._title.getLayoutParams())
							.addRule(RelativeLayout.CENTER_VERTICAL);
				}
			}
			return unit;
		}
	}

	/**
	 * Lists the targets of the selected mission from _targetsList, which updateMissions and the
	 * mission click listener replace.
	 */
	class TargetListAdapter extends BaseAdapter {
		public TargetListAdapter() {
		}

		public int getCount() {
			return _targetsList != null ? _targetsList.length : 0;
		}

		public Object getItem(int position) {
			return _targetsList != null && position >= 0
					&& position < _targetsList.length ? _targetsList[position]
					: null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Target rows are reused through a ThirdListItemTag holder. The progress text reads as the
		 * current count, the separator string, then the needed count.
		 */
		public View getView(int position, View unit, ViewGroup parent) {
			ThirdListItemTag tag = null;
			if (unit == null) {
				unit = _taskLayout.getThirdUtilRoot();
				tag = new ThirdListItemTag();
				tag._image = (ImageView) unit
						.findViewById(R.id.id_task_thirdlist_image);
				tag._title = (TextView) unit
						.findViewById(R.id.id_task_thirdlist_title);
				tag._mojo = (ImageView) unit
						.findViewById(R.id.id_task_thirdlist_mojo);
				tag._cost = (TextView) unit
						.findViewById(R.id.id_task_thirdlist_cost);
				tag._text = (TextView) unit
						.findViewById(R.id.id_task_thirdlist_text);
				unit.setTag(tag);
			} else {
				tag = (ThirdListItemTag) unit.getTag();
			}

			final MissionTarget data = _targetsList[position];
			if (data != null) {
				tag._title.setText(data.getDescription());

				tag._text.setText(String.valueOf(data.getCurrentCount())
						+ _activity.getString(R.string.separator_1)
						+ data.getNeedCount());

				// A completed target hides its progress, cost and gold button and shows the
				// completed icon.
				if (data.getIsCompleted()) {
					tag._text.setVisibility(View.GONE);
					tag._cost.setVisibility(View.GONE);
					tag._mojo.setVisibility(View.GONE);
					tag._image.setImageBitmap(_taskLayout.getBitmapRes().load(
							_activity.getResources(),
							R.drawable.task_complete));

				} else {
					// On an unfinished target, the progress text shows only when the target asks
					// for it.
					if (data.getShowProgress()) {
						tag._text.setVisibility(View.VISIBLE);
					} else {
						tag._text.setVisibility(View.GONE);
					}

					// A cost of 0 hides the gold button. Otherwise the cost is shown, and the
					// listener and this target's tag are set again on every bind, so a recycled
					// button always refers to the target now drawn.
					if (data.getNeedMojo() == 0) {
						tag._cost.setVisibility(View.GONE);
						tag._mojo.setVisibility(View.GONE);
					} else {
						tag._cost.setVisibility(View.VISIBLE);
						tag._mojo.setVisibility(View.VISIBLE);

						tag._cost.setText(String.valueOf(data.getNeedMojo()));

						tag._mojo.setOnClickListener(_btnsListener);
						tag._mojo.setTag(data);
					}

					tag._image.setImageBitmap(_taskLayout.getBitmapRes().load(
							_activity.getResources(),
							R.drawable.task_index_a));

				}
			}
			return unit;
		}
	}

	/**
	 * View holder for a mission row. It keeps the title's layout height so that the height can be
	 * restored on reuse.
	 */
	class SecondListItemTag {
		ImageView _image;
		TextView _title;
		TextView _title2;
		int _titleHeight;
	}

	/**
	 * View holder for a target row. The gold button is _mojo and its price label is _cost.
	 */
	class ThirdListItemTag {
		ImageView _image;
		TextView _title;
		TextView _cost;
		ImageView _mojo;
		TextView _text;
	}

	public static final int GARDEN = 1;
	public static final int FRIEND = 2;
	public static final int BUILDING = 3;
	public static final int FACTORY = 4;
	public static final int CROP = 5;
	public static final int CASTLE = 6;
}
