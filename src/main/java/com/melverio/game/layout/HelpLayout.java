/*
 * Builds a help panel 235 wide and 362 tall (in 800 by 480 units) placed beside a horizontal span
 * given by x and width. The constructor converts x with a damped scale from CoordinateMapper and
 * chooses the panel's left edge, keeping it on screen. fillUpInParent then adds the background,
 * title, description, help button, reward coin icon and amount, and a progress bar with its label,
 * once per instance. The title, coin amount and progress text get ids but no text here.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.opengl.scale.CoordinateMapper;
import com.melverio.game.util.BitmapRes;

public class HelpLayout {

	/**
	 * Serves both as the panel width and as the distance the panel moves left when it is flipped
	 * to the other side.
	 */
	private static final int LAYOUT_WIDTH = 235;

	LayoutSize _helpSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 203, 145, 44, 800, 480));
	LayoutSize _titleSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 5, 5, 224, 45, 800, 480));
	LayoutSize _descSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 22, 142, 190, 62, 800, 480));
	LayoutSize _progressTextIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 25, 270,
			50, 40, 800, 480));
	LayoutSize _progressBarIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 75, 276, 100,
			15, 800, 480));

	LayoutSize _rewardSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 25, 306, 85,
			40, 800, 480));
	LayoutSize _coinSize = new LayoutSize(
			new LayoutSize.Data(Screen.WVGA, 98, 305, 45, 33, 800, 480));
	LayoutSize _coinIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 145, 303,
			70, 33, 800, 480));
	LayoutSize _rootSize;
	private BitmapRes _bitmapRes = new BitmapRes();
	private RelativeLayout _root;

	/**
	 * Sets the shared scaling flag before construction, as the other layouts do.
	 */
	public static HelpLayout getLayout(float x, float width) {
		LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = true;
		return new HelpLayout(x, width);
	}

	private HelpLayout(float x, float width) {
		// When the scale s is above 1, only half of the excess is kept, and sx shrinks by the same
		// ratio. With s = 2 and sx = 2, s becomes 1.5 and sx becomes 2 × 1.5 / 2 = 1.5, so an x of
		// 300 becomes 200. Only x is converted; width is used as given.
		float sx = CoordinateMapper.getScaleX();
		float s = CoordinateMapper.getScale();
		if (s > 1) {
			s = (s - 1) / 2 + 1;
			sx *= s / CoordinateMapper.getScale();
		}
		x = x / sx;
		// place the panel right of the target, or left of it when it would run off the right edge
		int rootDefX = (int) (x + width);
		// Example: x 200 and width 100 give 300, and 300 + 235 = 535 < 710, so the panel stays on
		// the right. With x 500 and width 50, 550 + 235 = 785 ≥ 710, so the panel moves to 500 −
		// 235 = 265.
		if ((rootDefX + LAYOUT_WIDTH) >= 710) {
			rootDefX = (int) (x - LAYOUT_WIDTH);
		}
		// The flip can go negative when x is under 235, so the panel is clamped to the left edge.
		if (rootDefX < 0) {
			rootDefX = 0;
		}
		_rootSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, rootDefX, 59,
				LAYOUT_WIDTH, 362, 800, 480));
	}

	public BitmapRes getBitmapRes() {
		return _bitmapRes;
	}

	public RelativeLayout fillUpInParent(Context activity,
			RelativeLayout parent, LayoutFactory factory) {
		// Returns the panel built on an earlier call without adding anything again.
		if (_root != null)
			return _root;
		factory.setBitmapRes(_bitmapRes);
		_root = new RelativeLayout(activity);
		_root.setId(R.id.id_helpfriend);
		Drawable bd = new BitmapDrawable(_bitmapRes.load(factory._res,
				R.drawable.help_bg));
		_root.setBackgroundDrawable(bd);
		factory.addChild(parent, _root, _rootSize);

		{
			// The title's text size is height / 1.8 / density, and its text comes later through
			// its id.
			factory.addTextView(_root, R.id.id_helpfriend_title, null,
					0xFF301A01, _titleSize.getHeight() / 1.8f / factory._density,
					Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, true,
					_titleSize);
		}

		{
			factory.addTextView(_root, 0, activity.getString(R.string.help_desc),
					0xFF5A4201, _descSize.getHeight() / 3.6f / factory._density,
					Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, false,
					_descSize);
		}
		{
			// The help button's x of 0 is overridden by CENTER_HORIZONTAL, so only its y of 203
			// and its size come from _helpSize.
			View v = factory.addImageView2(R.drawable.help_a, R.drawable.help_b,
					_root, _helpSize);
			v.setId(R.id.id_helpfriend_dohelp);
			{
				RelativeLayout.LayoutParams params = (LayoutParams) v
						.getLayoutParams();
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}

		}

		{
			factory.addTextView(_root, 0, activity.getString(R.string.help_reward),
					0xFF7D7D7D, _rewardSize.getHeight() / 2f / factory._density,
					Gravity.LEFT, true, _rewardSize);
		}
		{
			ImageView iv = (ImageView)factory.addImageView(R.drawable.taskreward_coins,
					_root, _coinSize);
			iv.setScaleType(ScaleType.FIT_XY);
		}
		{
			TextView tv = factory.addTextView(_root, R.id.id_helpfriend_coin,
					null, 0xFF301A01, _coinIDSize.getHeight() / 1.5f
							/ factory._density, Gravity.CENTER_VERTICAL, true,
					_coinIDSize);
			// Passing null as the typeface keeps the current family and only applies bold.
			tv.setTypeface(null, Typeface.BOLD);
		}
		{
			// A horizontal bar that starts at 20 out of 100, until other code reaches it through
			// its id.
			ProgressBar pb = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
	        pb.setId(R.id.id_helpfriend_progress);
	        pb.setMax(100);
	        pb.setProgress(20);
			factory.addChild(_root, pb, _progressBarIDSize);
		}
		{
			TextView tv = factory.addTextView(_root,
					R.id.id_helpfriend_progress_text, null, 0xFF000000,
					_progressTextIDSize.getHeight() / 2f / factory._density,
					Gravity.LEFT, true,
					_progressTextIDSize);
			tv.setTypeface(null, Typeface.BOLD);
		}

		return _root;
	}
}
