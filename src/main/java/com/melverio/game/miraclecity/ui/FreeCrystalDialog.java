/*
 * Lists free-crystal offers, copied from FreeCrystalsModel, in a ListView. Each row is either a
 * rate offer (action 2) or an app download offer (action 1) whose icon is fetched over HTTP. show
 * copies the model's list, sizes a bitmap cache to it, starts one background thread that downloads
 * icons into the cache by row index, and refreshes the adapter. Once the thread has tried every
 * icon, it posts a message whose handler refreshes the list again so the fetched icons appear. Row
 * buttons carry their row's data as the view tag, and the click listener uses it to call RateUtil
 * and the model.
 */
package com.melverio.game.miraclecity.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melverio.api.promptclient.util.IOUtil;
import com.melverio.api.promptclient.util.RateUtil;
import com.melverio.game.global.Sounds;
import com.melverio.game.layout.FreeCrystalLayout;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.FreeCrystalsData;
import com.melverio.game.miraclecity.model.FreeCrystalsModel;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FreeCrystalDialog {

    /**
     * The only message the thread sends, once all icon downloads have been tried.
     */
    private static final int MSG_ICON_DOWNLOAD_SUCCESS = 1;

    private static FreeCrystalDialog _this;

    private MiracleCityActivity _activity;

    private FreeCrystalLayout _freeCrystalLayout;

    private View _dialog;

    private ListView _freeList;

    private FreeListAdapter _listAdapter;

    private ArrayList<FreeCrystalsData> _datas;
    
    /**
     * Slot i holds the icon for row i, or null until it is downloaded; LoadIconsThread fills it
     * in.
     */
    private ArrayList<Bitmap> _bitmapCache;
    
    private LoadIconsThread _loadIconsThread;
    
    /**
     * Created with no Looper argument, so it handles messages on the thread that constructs the
     * dialog; the download thread uses it to get back there before the adapter is refreshed.
     */
    private Handler _handler = new Handler(){
       public void handleMessage(Message msg) {
           switch(msg.what){
           case MSG_ICON_DOWNLOAD_SUCCESS:
               _listAdapter.notifyDataSetChanged();
               break;
           default:
               break;
           }
       }  
    };

    private FreeCrystalDialog(MiracleCityActivity activity) {
        _activity = activity;
        _freeCrystalLayout = FreeCrystalLayout.getLayout();
        _freeCrystalLayout.fillUpInParent(_activity, _activity.getRootView(), _activity.getGameLayout());
        _dialog = _activity.findViewById(R.id.id_free_crystal_bg);

        _dialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        _freeList = (ListView) _dialog.findViewById(R.id.id_free_crystal_list);
        _dialog.findViewById(R.id.id_free_crystal_close).setOnClickListener(_btnsListener);
        _listAdapter = new FreeListAdapter();
        _freeList.setAdapter(_listAdapter);
    }

    private View.OnClickListener _btnsListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_free_crystal_close:
                    MiracleCityActivity.playSound(Sounds.Close);
                    FreeCrystalDialog.hide();
                    break;

                case R.id.id_free_crystal_rate:
                    // The tag set in getView carries the row's data. Exceptions from rating or
                    // rewarding are logged.
                    FreeCrystalsData data = (FreeCrystalsData) v.getTag();
                    try {
                        RateUtil.Rate(_activity);
                        FreeCrystalsModel.getInstance().getFreeCrystals(data.cid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.id_free_crystal_download:
                    // Same tag scheme as the rate case; the link passed on is the package name
                    // with DOWNLOAD_SUFFIX appended verbatim.
                    FreeCrystalsData data2 = (FreeCrystalsData) v.getTag();
                    try {
                        RateUtil.Rate(_activity, data2.packageName + DOWNLOAD_SUFFIX);
                        FreeCrystalsModel.getInstance().onDownloadClicked(data2);
                    } catch (Exception e) {
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private static final String DOWNLOAD_SUFFIX = "&feature=search_result&referrer=utm_source%3Dmcity%26utm_medium%3Dcpc%26utm_campaign%3Dmcity";

    /**
     * The adapter reads this same list object, so it is cleared rather than replaced.
     */
    private void updateList() {
        if (_datas == null) {
            _datas = new ArrayList<FreeCrystalsData>();
        } else {
            _datas.clear();
        }
        // The copy is taken under the model's lock. unlock sits in finally, so it also runs on the
        // early return when the model has no list, and _datas is then left empty.
        FreeCrystalsModel.getInstance().lock();
        try {
            List<FreeCrystalsData> datas = FreeCrystalsModel.getInstance().getFreeCrystalsDatas();
            if (datas == null) {
                return;
            }
            int size = datas.size();
            for (int i = 0; i < size; i++) {
                // Elements are copied one by one, so later changes to the model's list do not
                // change the rows shown until the next show.
                _datas.add(datas.get(i));
            }
        } finally {
            FreeCrystalsModel.getInstance().unlock();
        }
    }

    public static void show(MiracleCityActivity activity) {
        if (_this == null) {
            _this = new FreeCrystalDialog(activity);
        }
        // Order matters: initBitmapCache sizes the cache and snapshots rows from _datas, so the
        // list must be filled first.
        _this.updateList();
        _this.initBitmapCache();
        _this._listAdapter.notifyDataSetChanged();
    }

    public static void hide() {
        if (_this != null) {
            _this._activity.getRootView().removeView(_this._dialog);
            _this._freeCrystalLayout.getBitmapRes().recycleAll();
            _this = null;
        }
    }

    public static boolean isVisible() {
        return _this != null && _this._dialog.getVisibility() == View.VISIBLE;
    }

    class FreeListAdapter extends BaseAdapter {
        public FreeListAdapter() {
        }

        @Override
        public int getCount() {
            // There are no rows until the first updateList has run.
            return (_datas != null) ? _datas.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (_datas == null || position < 0 || position >= _datas.size()) ? null : _datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FreeCrystalsData data = _datas.get(position);
            FreeListItemTag tag;
            
            // A new row comes from the layout's getUtilRoot, and its child views are cached in a
            // FreeListItemTag; recycled rows reuse that tag.
            if (convertView == null) {
                convertView = _freeCrystalLayout.getUtilRoot();
                tag = new FreeListItemTag();
                tag._face = (ImageView) convertView.findViewById(R.id.id_free_crystal_face);
                tag._des = (TextView) convertView.findViewById(R.id.id_free_crystal_des);
                tag._rate = (ImageView) convertView.findViewById(R.id.id_free_crystal_rate);
                tag._download = (ImageView) convertView.findViewById(R.id.id_free_crystal_download);
                convertView.setTag(tag);
            } else {
                tag = (FreeListItemTag) convertView.getTag();
            }

            // action 2: rate us, action 1: download an app
            if (data.action == 2) {
                tag._face.setImageResource(R.drawable.rate_icon);
                tag._rate.setVisibility(View.VISIBLE);
                tag._download.setVisibility(View.GONE);
            } else if (data.action == 1) {
                tag._rate.setVisibility(View.GONE);
                tag._download.setVisibility(View.VISIBLE);
                // Cleared first so a recycled row never shows the previous row's icon; the loading
                // icon stands in until the cache slot at this position is filled.
                tag._face.setImageBitmap(null); // init the face
                if(_bitmapCache != null && _bitmapCache.size() > position){
                    Bitmap bmp = _bitmapCache.get(position);
                    if(bmp != null){
                        tag._face.setImageBitmap(bmp);
                    } else {
                        tag._face.setImageResource(R.drawable.loading_icon);
                    }
                } else {
                    tag._face.setImageResource(R.drawable.loading_icon);
                }
            }
            
            tag._des.setText(data.desc);
            // Listeners and data tags are reset on every bind because a recycled row may now show
            // a different offer.
            tag._rate.setOnClickListener(_btnsListener);
            tag._rate.setTag(data);
            tag._download.setOnClickListener(_btnsListener);
            tag._download.setTag(data);

            return convertView;
        }
    }

    class FreeListItemTag {
        ImageView _face;

        TextView _des;

        ImageView _rate;

        ImageView _download;
    }
    
    private void initBitmapCache(){
        if(_datas != null && _datas.size() > 0){
            int size = _datas.size();
            // A single rate row needs no icons, so no cache or thread is created.
            if(size == 1 && _datas.get(0).action == 2){
                return;
            }
            // The cache and thread are created only once per dialog instance, and later show calls
            // while it stays open reuse them; rows beyond the cache's size show the loading icon.
            if(_bitmapCache == null){
                _bitmapCache = new ArrayList<Bitmap>(size);
                for(int i=0;i<size;i++){
                    // Pre-filled with nulls so the thread can set any index up to size minus one.
                    _bitmapCache.add(null);
                }
            }
            if(_loadIconsThread == null){
                _loadIconsThread = new LoadIconsThread();
                _loadIconsThread.start();
            }
        }
    }

    private class LoadIconsThread extends Thread {
        /**
         * Snapshot of the rows taken when the thread is created, so indexes line up with the cache
         * slots even if _datas is later cleared and refilled.
         */
        private final ArrayList<FreeCrystalsData> _items = new ArrayList<FreeCrystalsData>(_datas);

        public void run() {
            Bitmap iconBmp = null;
            for (int i = 0; i < _items.size(); i++) {
                FreeCrystalsData data = _items.get(i);
                // Only download rows have icons; rate rows keep their null slot.
                if (data.action == 1) {
                    URL fileurl = null;
                    HttpURLConnection connection = null;
                    DataInputStream din = null;
                    try {
                        fileurl = new URL(data.iconUrl);
                        connection = (HttpURLConnection) fileurl.openConnection();
                        // Limits only the connection phase to 5000 ms.
                        connection.setConnectTimeout(5000);
                        din = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
                        iconBmp = BitmapFactory.decodeStream(din);
                        // A failed decode leaves the slot null, and that row keeps the loading
                        // icon.
                        if(iconBmp != null){
                            _bitmapCache.set(i, iconBmp);
                        }
                    } catch (IOException e) {
                        // A failure on one icon is printed and the loop moves on to the next row.
                        e.printStackTrace();  
                    }
                    // Runs after each attempt that ends normally or with an IOException, releasing
                    // the stream and connection before the next row.
                    IOUtil.closeQuiet(din);
                    if(connection != null){
                        connection.disconnect();
                    }
                }
            }
            // Sent once, after every row has been tried, even if no icon loaded; the handler then
            // refreshes the list.
            _handler.sendEmptyMessage(MSG_ICON_DOWNLOAD_SUCCESS);
        }
    }
    
}
