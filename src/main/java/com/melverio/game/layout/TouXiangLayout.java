/*
 * Builds an avatar-picker dialog from code and produces the cells for its avatar grid.
 * fillUpInParent runs once per instance: it adds a full-size dimmed container to the parent,
 * centres a sized dialog inside it, and lays out the title, cancel, OK and customize buttons and a
 * four-column GridView. It also keeps the context and factory so that getUtilRoot can later build
 * one grid cell per call. The LayoutSize fields hold every position and size, figured against an
 * 800x480 WVGA frame.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.melverio.api.promptclient.R;
import com.melverio.game.util.BitmapRes;

public class TouXiangLayout {

	public static TouXiangLayout getLayout() {
		// The static flag is set before the constructor runs, so it is already set when the
		// LayoutSize field initializers below are evaluated.
		LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = true;
		return new TouXiangLayout();
	}

	private TouXiangLayout() {

	}

	private BitmapRes _bitmapRes = new BitmapRes();

	public BitmapRes getBitmapRes() {
		return _bitmapRes;
	}

	// dialog
	LayoutSize _rootSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 620, 382, 800, 480));

	LayoutSize _titleSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 194, 79, 800, 480));

	LayoutSize _topPaddingSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 0, 90, 800, 480));

	LayoutSize _cancelSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 320, 314, 174, 34, 800, 480));

	LayoutSize _okSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 126, 314, 174, 34, 800, 480));

	LayoutSize _customizeSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 65, 60, 90, 38, 800, 480));

	// unit
	LayoutSize _unitIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 100, 100, 800, 480));

	LayoutSize _editWrapIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 100, 100, 800, 480));

	LayoutSize _ecitIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 100, 100, 800, 480));

	// avatar list
	LayoutSize _GridIDSpacing = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 10, 10, 800, 480));

	LayoutSize _GridIDPadding = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 5, 25, 800, 480));

	LayoutSize _GridIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 62, 800, 426, 800, 480));

	private RelativeLayout _root;
	private RelativeLayout _container;

	private LayoutFactory _factory;
	private Context _context;

	public RelativeLayout fillUpInParent(Context context, RelativeLayout parent, LayoutFactory factory) {
		// A second call returns the first tree unchanged and ignores the new context, parent and
		// factory.
		if (_root != null) {
			return _root;
		}

		factory.setBitmapRes(_bitmapRes);
		_context = context;
		_factory = factory;

		_root = new RelativeLayout(context);

		_container = new RelativeLayout(context);
		_container.setId(R.id.id_touxiang_dialog);
		factory.addChild(parent, _container, LayoutSize.getFullSize());
		// The container fills the parent with translucent black (alpha 0x78), dimming whatever
		// lies behind the dialog.
		_container.setBackgroundDrawable((new ColorDrawable(0x78000000)));
		factory.addChild(_container, _root, _rootSize);

		_root.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(factory._res, R.drawable.happiness_bg)));
		((RelativeLayout.LayoutParams) _root.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);

		View title = factory.addImageView(R.drawable.touxiang_title, _root, _titleSize);
		((RelativeLayout.LayoutParams) title.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);

		factory.addImageView2(R.drawable.touxiang_cancel_a, R.drawable.touxiang_cancel_b, _root, _cancelSize).setId(
				R.id.id_touxiang_cancel);
		factory.addImageView2(R.drawable.touxiang_ok_a, R.drawable.touxiang_ok_b, _root, _okSize).setId(R.id.id_touxiang_ok);

		GridView grid = new GridView(context);
		grid.setId(R.id.id_grid);
		grid.setBackgroundColor(Color.TRANSPARENT);
		// With STRETCH_COLUMN_WIDTH, the four columns start at the unit width (100 in the 800x480
		// figures) and widen to fill the row.
		grid.setColumnWidth(_unitIDSize.getWidth());
		grid.setNumColumns(4);
		grid.setGravity(Gravity.CENTER);
		grid.setVerticalSpacing(_GridIDSpacing.getHeight());
		grid.setHorizontalSpacing(_GridIDSpacing.getHeight());
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		// Left and right padding take the padding size's height, and top and bottom take its
		// width: in the 800x480 figures that is 25 at the sides and 5 above and below.
		grid.setPadding(_GridIDPadding.getHeight(), _GridIDPadding.getWidth(), _GridIDPadding.getHeight(), _GridIDPadding.getWidth());

		factory.addChild(_root, grid, _GridIDSize);
		RelativeLayout.LayoutParams gridParam = ((RelativeLayout.LayoutParams) grid.getLayoutParams());
		// The grid starts below the title's top plus the top padding height, which is 0 + 90 in
		// the 800x480 figures.
		gridParam.topMargin = _titleSize.getTop(true) + _topPaddingSize.getHeight();
		// The bottom margin of 382 - 314 = 68 ends the grid where the OK and cancel buttons begin.
		gridParam.bottomMargin = _rootSize.getHeight() - _okSize.getTop(true);
		gridParam.leftMargin = _GridIDPadding.getHeight();
		gridParam.rightMargin = _GridIDPadding.getHeight();
		// FILL_PARENT overrides the 800x426 of _GridIDSize, so only the four margins bound the
		// grid inside the dialog.
		gridParam.width = RelativeLayout.LayoutParams.FILL_PARENT;
		gridParam.height = RelativeLayout.LayoutParams.FILL_PARENT;

		factory.addImageView2(R.drawable.b_customize_a, R.drawable.b_customize_b, _root, _customizeSize)
				.setId(R.id.id_touxiang_customize);

		return _root;
	}

	/**
	 * Must follow fillUpInParent, which sets _factory and _context; before it, _factory is null
	 * and this line throws a NullPointerException. Each call builds fresh views and caches
	 * nothing.
	 */
	public View getUtilRoot() {
		// Gives the shared factory this layout's BitmapRes again, the same one fillUpInParent gave
		// it.
		_factory.setBitmapRes(_bitmapRes);

		RelativeLayout unitRoot = new RelativeLayout(_context);
		// Uses AbsListView.LayoutParams because the cell is meant to live in the GridView, an
		// AbsListView.
		unitRoot.setLayoutParams(new AbsListView.LayoutParams(_unitIDSize.getWidth(), _unitIDSize.getHeight()));
		unitRoot.setId(R.id.id_touxiang_unit);

		_factory.addImageView(R.drawable.touxiang, unitRoot, _unitIDSize).setId(R.id.id_touxiang_unit_touxiang);
		_factory.addImageView(unitRoot, _editWrapIDSize).setId(R.id.id_touxiang_unit_touxiang_editwrap);
		_factory.addImageView(R.drawable.customize, unitRoot, _ecitIDSize).setId(R.id.id_touxiang_unit_touxiang_edit);
		// Added last, so the selector frame draws above the avatar, the edit wrap and the edit
		// icon, which all sit at the cell's top-left.
		_factory.addImageView(R.drawable.kuang2_a, unitRoot, _unitIDSize).setId(R.id.id_touxiang_unit_touxiang_selector);

		return unitRoot;
	}
}
