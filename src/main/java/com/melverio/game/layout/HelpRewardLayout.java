/*
 * Builds a reward dialog once per instance. A translucent layer fills the parent, and a centred
 * container inside it holds the title, next and ok buttons, a building image, two description
 * labels, a coin-and-count group and a hand image. getLayout sets the shared scaling flag and
 * creates the instance, and fillUpInParent builds the views through LayoutFactory using this
 * instance's BitmapRes. Labels and the building image get ids but no content here.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.util.BitmapRes;
import com.melverio.game.util.CustomizeFontMgr;

public class HelpRewardLayout {

	private RelativeLayout _root;
	private RelativeLayout _view3;
	/**
	 * The container is 553 by 356 and is centred later, so its x and y of 0 do not set its
	 * position.
	 */
	LayoutSize _containerSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 553, 356, 800, 480));
	LayoutSize _titleSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 240, 83, 800, 480));
	/**
	 * Next and ok both sit at y 269 and are both centred horizontally, so they occupy the same
	 * spot in the container.
	 */
	LayoutSize _nextSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 269, 204, 46, 800, 480));
	LayoutSize _okSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 269, 176, 42, 800, 480));

	LayoutSize _buildingSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 63, 96, 121, 126, 800, 480));
	LayoutSize _desc1Size = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 215, 90, 300, 50, 800, 480));
	LayoutSize _desc2Size = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 215, 130, 300, 42, 800, 480));
	LayoutSize _handSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 220, 190, 97, 60, 800, 480));

	/**
	 * The coin and count sizes below are added to _view3, so their offsets count from _view3's
	 * position at 310, 180.
	 */
	LayoutSize _view3Size = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 310, 180, 250, 63, 800, 480));

	LayoutSize _coinSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 18, 73, 53, 800, 480));
	LayoutSize _count3Size = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 80, 18, 73, 53, 800, 480));

	private BitmapRes _bitmapRes = new BitmapRes();

	public static HelpRewardLayout getLayout() {
		LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = true;
		return new HelpRewardLayout();
	}

	private HelpRewardLayout() {

	}

	public BitmapRes getBitmapRes() {
		return _bitmapRes;
	}

	public RelativeLayout fillUpInParent(Context activity,
			RelativeLayout parent, LayoutFactory factory) {
		// Returns the layer built on an earlier call without adding anything again.
		if (_root != null)
			return _root;
		factory.setBitmapRes(_bitmapRes);

		_root = new RelativeLayout(activity);
		_root.setId(R.id.id_helpreward);
		Drawable bg = new ColorDrawable(0x55000000); // translucent shade over the views behind
		_root.setBackgroundDrawable(bg);
		// The layer spans the full parent, and the container is placed inside it.
		factory.addChild(parent, _root, LayoutSize.getFullSize());

		RelativeLayout container = new RelativeLayout(activity);
		container.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(
				factory._res, R.drawable.helpreward_bg)));

		factory.addChild(_root, container, _containerSize);
		{
			RelativeLayout.LayoutParams params = (LayoutParams) container
					.getLayoutParams();
			// Centring in the full-size layer is what places the container in the middle.
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
		}

		{
			View title = factory.addImageView(R.drawable.helpreward_title,
					container, _titleSize);
			title.setId(R.id.id_helpreward_title);
			RelativeLayout.LayoutParams params = (LayoutParams) title
					.getLayoutParams();
			// Top alignment plus horizontal centring pins the title to the container's top middle.
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		}

		{
			View next = factory.addImageView2(R.drawable.helpreward_next_a,
					R.drawable.helpreward_next_b, container, _nextSize);
			next.setId(R.id.id_helpreward_next);
			{
				RelativeLayout.LayoutParams params = (LayoutParams) next
						.getLayoutParams();
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}
		}
		{
			View ok = factory.addImageView2(R.drawable.confirm_ok_a,
					R.drawable.confirm_ok_b, container, _okSize);
			ok.setId(R.id.id_helpreward_ok);
			{
				RelativeLayout.LayoutParams params = (LayoutParams) ok
						.getLayoutParams();
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}
		}
		{
			// The building view gets a background drawable but no image here. CENTER_INSIDE
			// applies to whatever image is set later through its id.
			ImageView iv = (ImageView) factory.addImageView(container, _buildingSize);
			iv.setId(R.id.id_helpreward_building);
			iv.setScaleType(ScaleType.CENTER_INSIDE);
			iv.setBackgroundResource(R.drawable.help_building_bg);
		}

		{
			TextView tv = factory.addTextView(container,
					R.id.id_helpreward_desc1, null, 0xFF733F01, _desc1Size
							.getHeight() / 2f / factory._density,
					Gravity.LEFT | Gravity.CENTER_VERTICAL, true, _desc1Size);
			// This font manager loads ariblk.ttf for desc1 alone.
			CustomizeFontMgr fm = new CustomizeFontMgr();
			fm.init(activity, "ariblk.ttf");
			fm.setFontAndBoldStyle(tv);
		}
		{
			TextView tv = factory.addTextView(container,
					R.id.id_helpreward_desc2, null, 0xFF733F01, _desc2Size
							.getHeight() / 2f / factory._density,
					Gravity.LEFT | Gravity.CENTER_VERTICAL, false, _desc2Size);
			{
				RelativeLayout.LayoutParams params = (LayoutParams) tv
						.getLayoutParams();
				// Height is switched to WRAP_CONTENT after addChild, so desc2 grows with its text
				// instead of keeping the 42 set by _desc2Size.
				params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			}
		}

		{
			_view3 = new RelativeLayout(activity);
			_view3.setId(R.id.id_helpreward_view3);
			// _view3 groups the coin icon and count so they can be reached together through one
			// id.
			factory.addChild(container, _view3, _view3Size);
		}
		{
			factory.addImageView(R.drawable.taskreward_coins, _view3, _coinSize);
		}
		{
			TextView tv = factory.addTextView(_view3,
					R.id.id_helpreward_count3, null, 0xFF733F01, _count3Size
							.getHeight() / 2f / factory._density,
					Gravity.CENTER_VERTICAL, true, _count3Size);
			tv.setTypeface(Typeface.DEFAULT_BOLD);
		}
		{
			// The hand is added last among the container's children, so RelativeLayout draws it
			// above the views added before it.
			factory.addImageView(R.drawable.helpreward_hand, container, _handSize);
		}

		return _root;
	}
}
