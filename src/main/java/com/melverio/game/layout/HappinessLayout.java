/*
 * Builds a panel of happiness figures inside a given parent view, and builds it at most once per
 * instance. The panel is a full-size tinted backdrop holding a centred panel. Inside it sit a left
 * box for the total and production figures, and a right box with four rows (castle, type,
 * decorate, building), each made of a face image, a number label and an explanation text.
 * getLayout sets the shared LayoutSize.NEED_SCALED_IN_LARGE_SCREEN flag and creates the instance.
 * fillUpInParent then creates every view through LayoutFactory, placing each one by one of the
 * LayoutSize fields. Face images and number labels get ids but no content here, so other code must
 * reach them through those ids.
 */
package com.melverio.game.layout;

import android.content.Context;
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

public class HappinessLayout {

	private RelativeLayout _root;
	/**
	 * Every LayoutSize in this class uses the same 800 by 480 units as _bgSize, which spans the
	 * whole reference. The panel itself is 620 by 382 of them.
	 */
	LayoutSize _rootSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 620, 382, 800, 480));
	private RelativeLayout _bg;

	LayoutSize _loveSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 42, 0, 147, 81, 800, 480));

	LayoutSize _titleSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 260, 81, 800, 480));

	LayoutSize _closeSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 65, 69, 800, 480));

	private RelativeLayout _leftdialog;
	/**
	 * The left box starts 45 in and 81 down inside the panel. _totalhappinessSize through
	 * _ProductionSize are added to _leftdialog, so their offsets count from this box, not from the
	 * panel.
	 */
	LayoutSize _leftdialogSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 45, 81, 147, 156, 800, 480));

	LayoutSize _totalhappinessSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 12, 69, 66, 800, 480));

	LayoutSize _totalhappinesstextSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 83, 120, 37, 800, 480));
	LayoutSize _ProductiontextSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 127, 80, 35, 800, 480));
	LayoutSize _ProductionSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 85, 124, 70, 45, 800, 480));
	private RelativeLayout _rightdialog;
	/**
	 * The right box holds the four rows. Their face, number and text sizes use x 18, 80 and 150
	 * inside it. Within each row, the number sits 5 and the text 7 below the face's y.
	 */
	LayoutSize _rightdialogSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 201, 81, 380, 270, 800, 480));
	LayoutSize _castlefaceSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 18, 20, 46, 44, 800, 480));
	LayoutSize _castlehappinessSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 80, 25, 60, 45, 800, 480));
	LayoutSize _castleexplanationSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 150, 27, 220, 45, 800, 480));

	LayoutSize _typefaceSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 18, 75, 46, 44, 800, 480));
	LayoutSize _typehappinessSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 80, 80, 60, 45, 800, 480));
	LayoutSize _typeexplanationSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 150, 82, 220, 45, 800, 480));

	LayoutSize _decoratefaceSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 18, 130, 46, 44, 800, 480));
	LayoutSize _decoratehappinessSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 80, 135, 60, 45, 800, 480));
	LayoutSize _decorateexplanationSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 150, 137, 220, 45, 800, 480));

	/**
	 * The building row starts at 205, which is 75 below the decorate row instead of the 55 spacing
	 * used between the earlier rows.
	 */
	LayoutSize _buildingfaceSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 18, 205, 46, 44, 800, 480));
	LayoutSize _buildinghappinessSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 80, 210, 60, 45, 800, 480));
	LayoutSize _buildingexplanationSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 150, 212, 220, 45, 800, 480));

	/**
	 * The intro box belongs to the panel, not the left box, and begins just under it: the left box
	 * ends at 81 + 156 = 237, and the intro starts at 247.
	 */
	LayoutSize _introductionSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 45, 247, 147, 90, 800, 480));

	LayoutSize _bgSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 800, 480, 800, 480));
	private BitmapRes _bitmapRes = new BitmapRes();

	/**
	 * Sets the static flag before the constructor runs, so the flag already holds true while the
	 * field initializers build the LayoutSize objects. It is still true later when fillUpInParent
	 * passes it to RotateImageView. Because the flag is static, every layout that reads it sees
	 * the change.
	 */
	public static HappinessLayout getLayout() {
		LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = true;
		return new HappinessLayout();
	}

	private HappinessLayout() {
	}

	public BitmapRes getBitmapRes() {
		return _bitmapRes;
	}

	/**
	 * Adds the backdrop to parent, then creates every child inside the backdrop's panel, and
	 * returns the panel (_root), not the backdrop.
	 */
	public RelativeLayout fillUpInParent(Context activity,
			RelativeLayout parent, LayoutFactory factory) {
		// After the first call, later calls return the same panel and add nothing. Any different
		// parent or factory passed later is ignored.
		if (_root != null) {
			return _root;
		}
		// The factory receives this layout's BitmapRes before any factory-built image view is
		// created, such as the close button below.
		factory.setBitmapRes(_bitmapRes);

		_bg = new RelativeLayout(activity);
		_bg.setId(R.id.id_happiness_background);
		factory.addChild(parent, _bg, LayoutSize.getFullSize());
		// 0x78 alpha gives black at 120 of 255 opacity behind the panel.
		_bg.setBackgroundDrawable(new ColorDrawable(0x78000000));

		_root = new RelativeLayout(activity);
		// The panel goes inside the backdrop, which has full size, so centring it below places the
		// 620 by 382 panel in the middle of the screen.
		factory.addChild(_bg, _root, _rootSize);
		_root.setId(R.id.id_happiness);
		Drawable bd = new BitmapDrawable(_bitmapRes.load(factory._res,
				R.drawable.happiness_bg));
		_root.setBackgroundDrawable(bd);
		{
			RelativeLayout.LayoutParams params = (LayoutParams) _root
					.getLayoutParams();
			// The params are read back after addChild, so the rule changes the params attached to
			// the child when it was added. A rule added before that would have no params to go on.
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
		}

		{
			// add the love icon
			ImageView iv = new ImageView(activity);
			iv.setScaleType(ScaleType.FIT_XY);
			Drawable love = new BitmapDrawable(_bitmapRes.load(factory._res,
					R.drawable.love));
			iv.setBackgroundDrawable(love);

			factory.addChild(_root, iv, _loveSize);
		}

		{
			// add the happiness title
			ImageView iv = new ImageView(activity);
			iv.setScaleType(ScaleType.FIT_XY);
			Drawable title = new BitmapDrawable(_bitmapRes.load(
					factory._res, R.drawable.happiness_title));
			iv.setBackgroundDrawable(title);

			factory.addChild(_root, iv, _titleSize);
			{
				RelativeLayout.LayoutParams params = (LayoutParams) iv
						.getLayoutParams();
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}

		}
		{

			// The close button comes from two drawables and gets its id only after the factory
			// returns it. ALIGN_PARENT_RIGHT then pins it to the panel's right edge, whatever the
			// x in _closeSize.
			View v = factory.addImageView2(R.drawable.b_happyclose_a,
					R.drawable.b_happyclose_b, _root, _closeSize);
			v.setId(R.id.id_happiness_close);
			{
				RelativeLayout.LayoutParams params = (LayoutParams) v
						.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
		}

		{
			_leftdialog = new RelativeLayout(activity);
			Drawable bottomBg = new BitmapDrawable(_bitmapRes.load(factory._res,
					R.drawable.di_01));
			_leftdialog.setBackgroundDrawable(bottomBg);

			factory.addChild(_root, _leftdialog, _leftdialogSize);
		}

		{
			ImageView iv = new ImageView(activity);
			// The total face image has an id but no image here. CENTER_HORIZONTAL centres it in
			// the 147-wide left box.
			iv.setId(R.id.id_happiness_total_face);
			iv.setScaleType(ScaleType.FIT_XY);
			factory.addChild(_leftdialog, iv, _totalhappinessSize);
			RelativeLayout.LayoutParams params = (LayoutParams) iv
					.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}

		{
			// The number view is built from an image asset. It receives the BitmapRes and the flag
			// that getLayout set to true.
			RotateImageView iv = new RotateImageView(activity,
					"happiness_num.png", 11, 1, -3, _bitmapRes,
					LayoutSize.NEED_SCALED_IN_LARGE_SCREEN);
			iv.setId(R.id.id_happiness_num);
			factory.addChild(_leftdialog, iv, _totalhappinesstextSize);
			RelativeLayout.LayoutParams params = (LayoutParams) iv
					.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}

		// One font manager loads arial.ttf once, and every label passed to setFontAndBoldStyle
		// shares it. Explanation texts never reach it and keep their default font.
		CustomizeFontMgr fontMgr = new CustomizeFontMgr();
		fontMgr.init(activity, "arial.ttf");
		{
			// Text size is the box height from getHeight divided by 2.5, then by factory._density.
			// A height of 35 at density 1.5 gives 35 / 2.5 / 1.5 ≈ 9.3. The label's text is
			// right-aligned, so it meets the value label to its right.
			TextView tv = factory.addTextView(_leftdialog,
					R.id.id_happiness_production_text,
					activity.getString(R.string.happiness_production),
					0xFF593102, _ProductiontextSize.getHeight() / 2.5f
							/ factory._density, Gravity.RIGHT,
					true, _ProductiontextSize);
			fontMgr.setFontAndBoldStyle(tv);
		}

		{
			// The production value label starts with null text and is reached through its id.
			TextView tv = factory.addTextView(_leftdialog,
					R.id.id_happiness_production, null, 0xFF593102,
					_ProductionSize.getHeight() / 2.5f / factory._density,
					Gravity.LEFT, true,
					_ProductionSize);
			fontMgr.setFontAndBoldStyle(tv);
		}

		{
			_rightdialog = new RelativeLayout(activity);
			Drawable bottomBg = new BitmapDrawable(_bitmapRes.load(factory._res,
					R.drawable.di_02));
			_rightdialog.setBackgroundDrawable(bottomBg);

			factory.addChild(_root, _rightdialog, _rightdialogSize);
		}

		{
			ImageView iv = new ImageView(activity);
			iv.setId(R.id.id_happiness_castle_face);
			iv.setScaleType(ScaleType.FIT_XY);
			factory.addChild(_rightdialog, iv, _castlefaceSize);
		}
		{
			// Number labels use a larger share of their height than the texts: height / 2 rather
			// than / 2.5. A height of 45 at density 1.5 gives 15.
			TextView tv = factory.addTextView(_rightdialog,
					R.id.id_happiness_castle_happiness, null, 0xFF365200,
					_castlehappinessSize.getHeight() / 2f / factory._density,
					Gravity.LEFT, true,
					_castlehappinessSize);
			fontMgr.setFontAndBoldStyle(tv);
		}

		{
			// Explanation texts are added without a font manager call, so they keep the factory's
			// default font.
			factory.addTextView(_rightdialog,
					R.id.id_happiness_castle_text,
					activity.getString(R.string.happiness_castle_text),
					0xFF486E00, _castleexplanationSize.getHeight() / 2.5f
							/ factory._density, Gravity.LEFT,
					true, _castleexplanationSize);
		}

		{
			ImageView iv = new ImageView(activity);
			iv.setId(R.id.id_happiness_type_face);
			iv.setScaleType(ScaleType.FIT_XY);
			factory.addChild(_rightdialog, iv, _typefaceSize);
		}
		{
			TextView tv = factory.addTextView(_rightdialog,
					R.id.id_happiness_type_happiness, null, 0xFF365200,
					_typehappinessSize.getHeight() / 2f / factory._density,
					Gravity.LEFT, true,
					_typehappinessSize);
			fontMgr.setFontAndBoldStyle(tv);
		}

		{
			factory.addTextView(_rightdialog,
					R.id.id_happiness_type_text,
					activity.getString(R.string.happiness_type_text),
					0xFF486E00, _typeexplanationSize.getHeight() / 2.5f
							/ factory._density, Gravity.LEFT,
					true, _typeexplanationSize);
		}

		{
			ImageView iv = new ImageView(activity);
			iv.setId(R.id.id_happiness_decorate_face);
			iv.setScaleType(ScaleType.FIT_XY);
			factory.addChild(_rightdialog, iv, _decoratefaceSize);
		}
		{
			TextView tv = factory.addTextView(_rightdialog,
					R.id.id_happiness_decorate_happiness, null, 0xFF365200,
					_decoratehappinessSize.getHeight() / 2f / factory._density,
					Gravity.LEFT, true,
					_decoratehappinessSize);
			fontMgr.setFontAndBoldStyle(tv);
		}
		{
			factory.addTextView(_rightdialog,
					R.id.id_happiness_decorate_text,
					activity.getString(R.string.happiness_decor_text),
					0xFF486E00, _decorateexplanationSize.getHeight() / 2.5f
							/ factory._density, Gravity.LEFT,
					true, _decorateexplanationSize);
		}

		{
			ImageView iv = new ImageView(activity);
			iv.setId(R.id.id_happiness_building_face);
			iv.setScaleType(ScaleType.FIT_XY);
			factory.addChild(_rightdialog, iv, _buildingfaceSize);
		}
		{
			// The building row uses red shades, 0xFFB80303 for the number and 0xFFE13131 for the
			// text, where the three rows above use greens.
			TextView tv = factory.addTextView(_rightdialog,
					R.id.id_happiness_building_happiness, null, 0xFFB80303,
					_buildinghappinessSize.getHeight() / 2f / factory._density,
					Gravity.LEFT, true,
					_buildinghappinessSize);
			fontMgr.setFontAndBoldStyle(tv);
		}

		{
			factory.addTextView(_rightdialog,
					R.id.id_happiness_building_text,
					activity.getString(R.string.happiness_building_text),
					0xFFE13131, _buildingexplanationSize.getHeight() / 2.5f
							/ factory._density, Gravity.LEFT,
					true, _buildingexplanationSize);
		}


		{
			// The intro text uses height / 5.5 for its size, and passes false where the other
			// labels pass true.
			TextView tv = factory.addTextView(_root,
					R.id.id_happiness_intro,
					activity.getString(R.string.happiness_intro),
					0xFF365200, _introductionSize.getHeight() / 5.5f
							/ factory._density, Gravity.LEFT,
					false, _introductionSize);
			// Limits the intro to four lines inside its 90-unit-tall box.
			tv.setMaxLines(4);
			fontMgr.setFontAndBoldStyle(tv);
		}
		return _root;
	}
}
