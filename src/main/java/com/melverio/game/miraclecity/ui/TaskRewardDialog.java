/*
 * Shows one modal reward panel for a completed mission and queues mission ids that arrive while it
 * is open. show builds the panel from the mission's NPC image, name, completion text and reward
 * counts, pauses rendering and plays the completion sound. hide tears the panel down, resumes
 * rendering and calls showNextReward, which passes the head of the static queue back into show.
 * The static _this, _mid and _mess hold the open instance, the id it displays and the pending ids,
 * so every entry point is static and at most one panel exists at a time.
 */
package com.melverio.game.miraclecity.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.TaskRewardLayout;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.Mission;
import com.melverio.game.miraclecity.model.MissionsModel;
import com.melverio.game.miraclecity.model.Reward;

import java.util.LinkedList;
import java.util.Queue;

public class TaskRewardDialog {

    private static MiracleCityActivity _activity;
    private static TaskRewardDialog _this;
    private TaskRewardLayout _taskRewardLayout;

    private View _dialog;

    /**
     * Id currently displayed; hide removes exactly this id from _mess by value before the next
     * head is shown.
     */
    private static int _mid;
    private static Queue<Integer> _mess;

    private ImageView _buttons;
    private ImageView _npc;
    private TextView _desc1;
    private TextView _desc2;

    /**
     * Index 0 holds type-1 rewards and index 1 holds type-2 rewards. The constructor maps index 0
     * to the count3/view3 widgets and index 2 to count1/view1, and setTaskInfo never reveals index
     * 2.
     */
    private TextView[] _tv = new TextView[3];
    private View[] _v = new View[3];

    private View.OnClickListener _btnsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_taskreward_ok:
                    MiracleCityActivity.playSound(Sounds.Normal);
                    hide();
                    break;
                default:
                    break;
            }
        }
    };

    private TaskRewardDialog(MiracleCityActivity activity) {
        _activity = activity;
        _taskRewardLayout = TaskRewardLayout.getLayout();
        _taskRewardLayout.fillUpInParent(_activity, _activity.getRootView(),
                _activity.getGameLayout());
        _dialog = _activity.findViewById(R.id.id_taskreward);
        // An empty listener makes the backdrop clickable, so taps on it are consumed rather than
        // reaching the game views beneath.
        _dialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        _buttons = (ImageView) _dialog.findViewById(R.id.id_taskreward_ok);
        _buttons.setOnClickListener(_btnsListener);
        _npc = (ImageView) _dialog.findViewById(R.id.id_taskreward_npc);
        _desc1 = (TextView) _dialog.findViewById(R.id.id_taskreward_desc1);
        _desc2 = (TextView) _dialog.findViewById(R.id.id_taskreward_desc2);

        _tv[2] = (TextView) _dialog.findViewById(R.id.id_taskreward_count1);
        _tv[1] = (TextView) _dialog.findViewById(R.id.id_taskreward_count2);
        _tv[0] = (TextView) _dialog.findViewById(R.id.id_taskreward_count3);

        _v[2] = _dialog.findViewById(R.id.id_taskreward_view1);
        _v[1] = _dialog.findViewById(R.id.id_taskreward_view2);
        _v[0] = _dialog.findViewById(R.id.id_taskreward_view3);

        // All reward slots start hidden; setTaskInfo reveals only the slots whose reward type
        // appears in the mission.
        _v[2].setVisibility(View.GONE);
        _v[1].setVisibility(View.GONE);
        _v[0].setVisibility(View.GONE);
    }

    public static void show(MiracleCityActivity activity, int mid) {
        // With no panel open, an unknown mission id is removed from the queue and the next queued
        // id is tried instead, so a stale id does not block later rewards.
        if (_this == null) {
            Mission cm = MissionsModel.getInstance().getMission(mid);
            if (cm == null) {
                if (_mess != null) {
                    _mess.remove(Integer.valueOf(mid));
                }
                showNextReward();
                return;
            }
            _this = new TaskRewardDialog(activity);
            // Rendering stays paused until hide calls resumeRender.
            _activity.pauseRender();
            _mid = mid;
            _this.setTaskInfo(cm);
            // A new queue is created that holds only the displayed id, which hide later removes by
            // value.
            _mess = new LinkedList<Integer>();
            _mess.add(mid);
        } else {
            // While a panel is open, new ids are only appended and wait for hide; the completion
            // sound still plays for each one.
            _mess.add(mid);
        }
        MiracleCityActivity.playSound(Sounds.TaskComplete);
    }

    private void setNpcImage(int img) {
        // Image ids 1 to 6 select npc_1.png to npc_6.png; any other id leaves the ImageView
        // unchanged.
        switch (img) {
            case 1:
                _npc.setImageBitmap(_taskRewardLayout.getBitmapRes().load(_activity, "npc_1.png"));
                break;
            case 2:
                _npc.setImageBitmap(_taskRewardLayout.getBitmapRes().load(_activity, "npc_2.png"));
                break;
            case 3:
                _npc.setImageBitmap(_taskRewardLayout.getBitmapRes().load(_activity, "npc_3.png"));
                break;
            case 4:
                _npc.setImageBitmap(_taskRewardLayout.getBitmapRes().load(_activity, "npc_4.png"));
                break;
            case 5:
                _npc.setImageBitmap(_taskRewardLayout.getBitmapRes().load(_activity, "npc_5.png"));
                break;
            case 6:
                _npc.setImageBitmap(_taskRewardLayout.getBitmapRes().load(_activity, "npc_6.png"));
                break;
            default:
                break;
        }
    }

    private void setTaskInfo(Mission cm) {
        setNpcImage(cm.getImageId());
        Reward[] rs = cm.getRewards();
        _desc1.setText(cm.getName());
        _desc2.setText(cm.getCompeleteDescription());
        // Resetting the height to WRAP_CONTENT lets the completion text grow to fit its content.
        _desc2.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (rs != null) {
            for (int i = 0; i < rs.length; i++) {
                // Only reward types 1 and 2 are displayed, and other types are skipped. For
                // example, a type-2 reward with count 50 makes view2 visible and sets count2 to
                // "50".
                if (rs[i].getType() == 1) {
                    _v[0].setVisibility(View.VISIBLE);
                    _tv[0].setText("" + rs[i].getCount());
                } else if (rs[i].getType() == 2) {
                    _v[1].setVisibility(View.VISIBLE);
                    _tv[1].setText("" + rs[i].getCount());
                }
            }
        }
    }

    public static void hide() {
        if (_this != null) {
            if (TaskDialog.isVisible())
                TaskDialog.change();
            _mess.remove(Integer.valueOf(_mid));
            _activity.resumeRender();
            _activity.getRootView().removeView(_this._dialog);
            // Bitmaps are recycled after the view is detached. _this is cleared before
            // showNextReward so that show takes its build branch instead of only queueing.
            _this._taskRewardLayout.getBitmapRes().recycleAll();
            _this = null;
            showNextReward();
        }
    }

    private static void showNextReward() {
        // element() reads the head without removing it; an id leaves the queue only when its panel
        // is hidden or its mission is not found.
        if (_mess != null && !_mess.isEmpty()) {
            show(_activity, _mess.element().intValue());
        }
    }

    public static boolean isVisible() {
        return _this != null && _this._dialog.getVisibility() == View.VISIBLE;
    }
}
