/*
 * Shows a web page inside the game in a panel with a close button, pausing game rendering while it
 * is open. show creates one static instance on first use, pauses rendering, configures the WebView
 * and loads the URL on the UI thread. hide resumes rendering, removes the panel, recycles its
 * bitmaps and clears the instance.
 */
package com.melverio.game.miraclecity.ui;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.HuodongLayout;
import com.melverio.game.miraclecity.R;

public class HuodongDialog {
	private static HuodongDialog _this;

	private MiracleCityActivity _activity;

	private HuodongLayout _huodongLayout;
	private View _dialog;
	private WebView _webView;
	private ImageView _close;

	private HuodongDialog(MiracleCityActivity activity) {
		_activity = activity;
		_huodongLayout = HuodongLayout.getLayout();
		_huodongLayout.fillUpInParent(_activity, _activity.getRootView(), _activity.getGameLayout());
		_dialog = _activity.findViewById(R.id.id_huodong);
		_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		_webView = (WebView) _dialog.findViewById(R.id.id_huodong_content);
		_close = (ImageView) _dialog.findViewById(R.id.id_huodong_close);
		_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MiracleCityActivity.playSound(Sounds.Task);
				HuodongDialog.hide();
			}
		});

	}

	/**
	 * Runs on every show. JavaScript is on and zoom is off; returning true from
	 * shouldOverrideUrlLoading means links followed inside the page are not loaded by the view.
	 */
	private void init() {
		WebSettings wss = _webView.getSettings();
		wss.setJavaScriptEnabled(true);
		wss.setBuiltInZoomControls(false);
		wss.setSupportZoom(false);
		_webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
		});

	}

	/**
	 * Posted with runOnUiThread, since WebView methods belong on the UI thread.
	 */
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
			_this = new HuodongDialog(activity);
		}
		_this._activity.pauseRender();
		_this.init();
		_this.load(url);

	}

	public static void hide() {
		if (_this != null) {
			// Rendering resumes before the view is removed, undoing the pause from show.
			_this._activity.resumeRender();
			_this._activity.getRootView().removeView(_this._dialog);
			_this._huodongLayout.getBitmapRes().recycleAll();
			_this = null;
		}
	}

	public static boolean isVisible() {
		return _this != null && _this._dialog.getVisibility() == View.VISIBLE;
	}
}
