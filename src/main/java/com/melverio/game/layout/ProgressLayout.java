/*
 * Builds a wait overlay: a full-size dimmed layer holding a centred box with a progress background
 * image, a white "wait" label in bold arial, and an indeterminate progress bar drawn with a custom
 * drawable. getLayout sets the shared static scaling flag to true. fillUpInParent builds the views
 * once and returns the full-size layer; here _root is the dim layer and _bg is the small box.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.util.CustomizeFontMgr;

public class ProgressLayout {

    LayoutSize _rootSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 800,
	    480, 800, 480));

    LayoutSize _progressbgSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,
	    0, 263, 91, 800, 480));
    LayoutSize _waitSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 95, 30,
	    180, 38, 800, 480));
    LayoutSize _progressSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 20, 15,
	    63, 63, 800, 480));

    private RelativeLayout _bg;
    private RelativeLayout _root;

    private Context _context;

    public static ProgressLayout getLayout() {
	LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = true;
	return new ProgressLayout();
    }

    /**
     * Returns the full-size dim layer. Repeat calls return it unchanged. Unlike the other layouts,
     * no bitmap holder is given to the factory here.
     */
    public RelativeLayout fillUpInParent(Context context, RelativeLayout parent, LayoutFactory factory) {

	if (_root != null) {
	    return _root;
	}
	_context = context;

	_root = new RelativeLayout(_context);
	_root.setId(R.id.id_progressbar_bg);
	factory.addChild(parent, _root, LayoutSize.getFullSize());
	_root.setBackgroundDrawable(new ColorDrawable(0x3f000000));

	_bg = new RelativeLayout(_context);
	_bg.setId(R.id.id_progressbar_smallbg);
	// The box background is set straight from resources rather than through a BitmapRes.
	_bg.setBackgroundResource(R.drawable.progress_bg);
	factory.addChild(_root, _bg, _progressbgSize);
	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _bg.getLayoutParams();
	lp.addRule(RelativeLayout.CENTER_IN_PARENT);

	CustomizeFontMgr font = new CustomizeFontMgr();
	font.init(context, "arial.ttf");

	// The text size is the label height over 1.6, then over density: a height of 38 at density 1
	// gives 23.75.
	TextView wait = factory.addTextView(_bg, R.id.id_progressbar_wait, _context.getString(R.string.progress_text), 0xffffffff,
		_waitSize.getHeight() / 1.6f / factory._density, Gravity.LEFT, true, _waitSize);
	font.setFontAndBoldStyle(wait);

	ProgressBar progressbar = new ProgressBar(context);
	progressbar.setId(R.id.id_progressbar);
	// Replacing the indeterminate drawable makes the spinner use the app's own animation instead
	// of the platform default.
	progressbar.setIndeterminateDrawable(_context.getResources().getDrawable(R.drawable.myprogress));
	factory.addChild(_bg, progressbar, _progressSize);
	return _root;

    }

}
