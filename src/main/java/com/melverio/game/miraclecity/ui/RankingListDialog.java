/*
 * Shows a ranking web page inside a popup and lets that page start a visit to another player's
 * city. show pauses game rendering, sets up the web view and loads the URL on the UI thread; hide
 * resumes rendering and removes the view. The page calls back through a JavaScript bridge whose
 * visit posts a message. The static visit then closes this popup, shows a progress overlay marked
 * TYPE_VISIT and asks FriendModel to make the visit.
 */
package com.melverio.game.miraclecity.ui;

import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.RankingListLayout;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.FriendModel;
import com.melverio.game.miraclecity.model.MessageSender;
import com.melverio.game.miraclecity.model.RequestController;

public class RankingListDialog {
	private static RankingListDialog _this;

    private MiracleCityActivity _activity;

    private RankingListLayout _rankinglistLayout;

    private WebView _webView;

    private View _dialog;

    private ImageView _close;

    private RankingListDialog(MiracleCityActivity activity) {
        _activity = activity;

        _rankinglistLayout = RankingListLayout.getLayout();
        _rankinglistLayout.fillUpInParent(_activity,
                _activity.getRootView(), _activity.getGameLayout());

        _dialog = _activity.findViewById(R.id.id_ranking);
        _dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        _webView = (WebView) _dialog
                .findViewById(R.id.id_ranking_content);

        _close = (ImageView) _dialog
                .findViewById(R.id.id_ranking_close);
        // Closing goes through hide so that game rendering is resumed.
        _close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	MiracleCityActivity.playSound(Sounds.Task);
                RankingListDialog.hide();
            }
        });
    }

    /**
     * Runs on every show, replacing both clients and registering the bridge again on the same web
     * view.
     */
    private void init() {
        WebSettings wss = _webView.getSettings();
        wss.setJavaScriptEnabled(true);
        wss.setBuiltInZoomControls(false);
        wss.setSupportZoom(false);
        _webView.setWebViewClient(new WebViewClient() {
            // Returning true stops the web view from navigating. Only links that start with the
            // ranking page address load inside it, and each such load posts message 83.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	boolean shouldOverride = true;
               // only the ranking page itself is loaded inside the web view
               if (url.startsWith("https://rank.game.example/rank/Rank.php")){
            	   MessageSender.getInstance().sendEmptyMessage(83);
            	   shouldOverride =  false;
                }
            	return shouldOverride;
            }
        });
        _webView.setWebChromeClient(new WebChromeClient(){
        	public void onProgressChanged(WebView view, int newProgress) {
        		// Message 84 is posted when a page reaches full progress, after the 83 posted when
        		// a load starts.
        		if(newProgress == 100){
        			MessageSender.getInstance().sendEmptyMessage(84);
        		}
        	};
        });
        // Page script reaches FriendVisitor only under this exact name.
        _webView.addJavascriptInterface(new FriendVisitor(), "firendVisitor");
    }

    private void load(final String url) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _webView.loadUrl(url);
            }
        });
    }


    public static void show(MiracleCityActivity activity, String url) {
        if (_this == null) {
            _this = new RankingListDialog(activity);
        }
    	// Rendering is paused before the page loads and is resumed only in hide.
    	_this._activity.pauseRender();
    	MessageSender.getInstance().sendEmptyMessage(83);
        _this.init();
        _this.load(url);
    }

    public static void hide() {
        if (_this != null) {
        	_this._activity.resumeRender();
            _this._activity.getRootView().removeView(_this._dialog);
            _this._rankinglistLayout.getBitmapRes().recycleAll();
            _this = null;
        }
    }

    public static boolean isVisible() {
        return _this != null && _this._dialog.getVisibility() == View.VISIBLE;
    }


    class FriendVisitor {
        @JavascriptInterface
        public void visit(int userid, String name) {
        	if (userid != RequestController.getInstance().getUserId()) {
        		MiracleCityActivity.playSound(Sounds.Normal);
            	Message msg = Message.obtain();
            	msg.what = 504;
            	msg.obj = name;
            	msg.arg1 = userid;
            	MessageSender.getInstance().sendMessage(msg);
    		}
        }
    }
    
    /**
     * Expects a message shaped like the one FriendVisitor posts. The order matters: hide closes
     * this popup first, and the progress overlay is shown before its type is set, since
     * setProgressType needs an instance.
     */
    public static void visit(MiracleCityActivity activity, Message msg){
    	hide();
    	ProgressDialog.show(activity);
    	ProgressDialog.setProgressType(ProgressDialog.TYPE_VISIT);
        FriendModel.getInstance().visit(msg.arg1, (String) msg.obj);
    }
}
