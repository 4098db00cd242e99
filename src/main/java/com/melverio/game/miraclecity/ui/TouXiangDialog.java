/*
 * Lets the player choose a profile picture from a grid of eight cells: cells 0 to 6 are built-in
 * photos with ids 1 to 7, and cell 7 holds a custom picture. show builds the dialog once and marks
 * the user's current photo, and the grid click handler and adapter track the choice in
 * _selectedPosition. OK either switches to a built-in photo or uploads the custom bitmap, then
 * shows a progress dialog. The outcome arrives later as a Message through updateDatas, which
 * closes the progress dialog, forwards or reports the result, and hides this dialog.
 * changeHeadFace installs a newly picked bitmap into cell 7 while the dialog is open.
 */
package com.melverio.game.miraclecity.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.TouXiangLayout;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.RequestController;
import com.melverio.game.miraclecity.model.UserModel;
import com.melverio.game.util.ImageUploader;

public class TouXiangDialog {

    public static final int REQUEST_CODE = 10000;

    private static MiracleCityActivity _activity;
    private static TouXiangDialog _this;
    /**
     * Static so that the adapter, show and hide share the layout that loads and recycles the
     * grid's bitmaps.
     */
    private static TouXiangLayout _touxiangLayout;

    private View _dialog;
    private GridView _grid;

    private ImageView[] _buttons = new ImageView[2];
    private ImageView _customizeBtn;
    /**
     * Grid cell of the current choice: 0 to 6 map to photo ids 1 to 7, and 7 means the custom
     * picture.
     */
    private int _selectedPosition = 0;
    /**
     * True once a custom picture exists, either from a stored photo id above 7 or from
     * changeHeadFace; until then cell 7 cannot be selected from the grid.
     */
    private boolean _isCustom = false;
    private Bitmap _customHeadFace = null;
    private View.OnClickListener _btnsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_touxiang_customize:
                    MiracleCityActivity.playSound(Sounds.Normal);
                    break;
                case R.id.id_touxiang_cancel:
                    MiracleCityActivity.playSound(Sounds.Cancel);
                    hide();
                    break;
                case R.id.id_touxiang_ok:
                    MiracleCityActivity.playSound(Sounds.Normal);
                    // Cells below 7 send photo id position + 1, so cell 2 sends id 3. Cell 7
                    // instead uploads _customHeadFace with the user id and session id.
                    if (_selectedPosition < 7) {
                        UserModel.getInstance().changeUserPhoto(_selectedPosition + 1);
                    } else {
                        //custom head face
                        ImageUploader.startUploadImage(_activity, _customHeadFace, UserModel.getInstance().getUser().getUserId(), 
                                	RequestController.getInstance().getSessionId());
                    }
                    ProgressDialog.show(_activity);
                    break;
                case R.id.id_touxiang_unit_touxiang_editwrap:
                    MiracleCityActivity.playSound(Sounds.Normal);
                    // Clears the activity's pause flag and then starts the photo picker. When a
                    // custom picture already exists, cell 7 is selected and the grid is redrawn
                    // first.
                    _activity.setPauseFlag(false);
                    if (_isCustom) {
                        _selectedPosition = 7;
                        ((BaseAdapter) _this._grid.getAdapter()).notifyDataSetChanged();
                    }
                    ImageUploader.doPickPhotoAction(_activity);
                    break;
                default:
                    break;
            }
        }
    };

    private TouXiangDialog(MiracleCityActivity activity) {
        _activity = activity;
        _touxiangLayout = TouXiangLayout.getLayout();
        _touxiangLayout.fillUpInParent(_activity, _activity.getRootView(), _activity.getGameLayout());

        _dialog = _activity.findViewById(R.id.id_touxiang_dialog);
        _dialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        _buttons[0] = (ImageView) _dialog.findViewById(R.id.id_touxiang_cancel);
        _buttons[0].setOnClickListener(_btnsListener);

        _buttons[1] = (ImageView) _dialog.findViewById(R.id.id_touxiang_ok);
        _buttons[1].setOnClickListener(_btnsListener);
        
        _customizeBtn = (ImageView) _dialog.findViewById(R.id.id_touxiang_customize);
        _customizeBtn.setVisibility(View.GONE);
        _customizeBtn.setOnClickListener(_btnsListener);

        _grid = (GridView) _dialog.findViewById(R.id.id_grid);
        _grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MiracleCityActivity.playSound(Sounds.Normal);
                // Cell 7 is ignored until a custom picture exists, and the adapter is refreshed
                // only when the selection actually changes.
                if(_isCustom || position != 7){
                    TouXiangAdapter adapter = (TouXiangAdapter) parent.getAdapter();
                    if (_selectedPosition != position) {
                        _selectedPosition = position;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    public static void show(MiracleCityActivity activity) {
        if (_this == null) {
            _this = new TouXiangDialog(activity);
        }
        int photoId = UserModel.getInstance().getUser().getPhotoId();
        // Photo ids above 7 denote a custom picture, loaded by that id into cell 7. Otherwise id n
        // selects cell n - 1, so id 1 selects cell 0 and an id of 0 gives -1, which matches no
        // cell.
        if(photoId > 7){
            _this._selectedPosition = 7;
            _this._isCustom = true;
            _this._customHeadFace = _touxiangLayout.getBitmapRes().load(_activity, photoId, false);
        }else{
            _this._selectedPosition = photoId - 1;
        }

        // A new adapter is set on every show, so the grid redraws with the selection just
        // computed.
        _this._grid.setAdapter(_this.new TouXiangAdapter());
    }

    public static void hide() {
        if (_this != null) {
            _activity.resumeRender();
            _activity.getRootView().removeView(_this._dialog);
            // Layout bitmaps are recycled after the view leaves the hierarchy, and _this is
            // cleared so the next show builds a new dialog.
            _touxiangLayout.getBitmapRes().recycleAll();
            _this = null;
        }
    }

    public static boolean isVisible() {
        return _this != null && _this._dialog.getVisibility() == View.VISIBLE;
    }

    public static void updateDatas(Message msg) {
        // Messages are dropped unless the dialog exists and is visible.
        if (isVisible()) {
            _this.updateData(msg);
        }
    }

    public void updateData(Message msg) {
        // The progress dialog opened by OK is closed before any message is handled.
        if (ProgressDialog.isVisible()) {
			ProgressDialog.hide();
		}
        switch (msg.what) {
            case 70:
                // Message 70 forwards the chosen photo id to the activity handler as message 69.
                // Cell 3 gives id 4; for cell 7 the computed 8 is replaced by the user's stored
                // photo id.
                int photoId = _selectedPosition + 1;
                if (photoId > 7 && _selectedPosition == 7) {
                    photoId = UserModel.getInstance().getUser().getPhotoId();
                }
                _activity.getHandler().sendMessage(
                        _activity.getHandler().obtainMessage(69, Integer.valueOf(photoId)));
                hide();
                break;
            case 71:
                // Message 71 shows an upload-failure toast, and any exception from the toast is
                // ignored so that hide still runs.
                try {
                    Toast.makeText(_activity, _activity.getString(R.string.image_upload_failed), Toast.LENGTH_LONG).show();
                } catch (Exception e) { }
                hide();
                break;
            default:
                break;
        }
    }

    public static void changeHeadFace(Intent data) {
        if (data != null) {
            // Reads the bitmap from the Intent's "data" extra; nothing changes if the extra is
            // missing or the dialog is closed.
            Bitmap headFace = (Bitmap) data.getParcelableExtra("data");
            if (headFace != null && _this != null) {
                _this._isCustom = true;
                _this._selectedPosition = 7;
                _this._customHeadFace = headFace;
                ((BaseAdapter) _this._grid.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    class TouXiangAdapter extends BaseAdapter {

        public TouXiangAdapter() {
        }

        @Override
        public int getCount() {
            // Fixed at eight cells: seven built-in photos plus the custom slot.
            return 8;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View unit;
            TouXiangTag tag;
            // Views are recycled, and the TouXiangTag holder caches child lookups so that only new
            // views call findViewById.
            if (convertView == null) {
                unit = _touxiangLayout.getUtilRoot();
                tag = new TouXiangTag();
                unit.setTag(tag);

                tag._selector = (ImageView) unit.findViewById(R.id.id_touxiang_unit_touxiang_selector);
                tag._touxiang = (ImageView) unit.findViewById(R.id.id_touxiang_unit_touxiang);

                tag._edit = (ImageView) unit.findViewById(R.id.id_touxiang_unit_touxiang_edit);
                tag._editWrap = (ImageView) unit.findViewById(R.id.id_touxiang_unit_touxiang_editwrap);

            } else {
                unit = convertView;
                tag = (TouXiangTag) unit.getTag();
            }
            // Only cell 7 shows the edit overlay and wires its click. Other cells clear the
            // listener because a recycled view may still carry it from cell 7.
            if (position == 7) {
                tag._edit.setVisibility(View.VISIBLE);
                tag._editWrap.setVisibility(View.VISIBLE);
                tag._editWrap.setOnClickListener(_btnsListener);
            } else {
                tag._edit.setVisibility(View.GONE);
                tag._editWrap.setVisibility(View.GONE);
                tag._editWrap.setOnClickListener(null);
            }
            Bitmap bb;
            // Cell 7 shows the custom bitmap when one exists; otherwise each cell loads the image
            // for id position + 1, so an empty cell 7 loads id 8.
            if (_isCustom && position == 7) {
                bb = _customHeadFace;
            }else{
                bb = _touxiangLayout.getBitmapRes().load(_activity, position + 1, false);
            }
            tag._touxiang.setImageBitmap(bb);
            // The highlighted frame kuang2_b marks the selected cell, except an empty cell 7,
            // which keeps the plain frame kuang2_a.
            if (position == _selectedPosition) {
                if(_isCustom == false && position == 7){
                    tag._selector.setImageResource(R.drawable.kuang2_a);
                }else{
                    tag._selector.setImageResource(R.drawable.kuang2_b);
                }
            } else {
                tag._selector.setImageResource(R.drawable.kuang2_a);
            }
            return unit;
        }
    }

    static class TouXiangTag {
        ImageView _bg;
        ImageView _selector;
        ImageView _touxiang;
        ImageView _edit;
        ImageView _editWrap;
    }
}
