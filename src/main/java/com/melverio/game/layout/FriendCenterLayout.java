/*
 * Builds the friend-center window and the row views for its two lists. fillUpInParent runs once:
 * it places a full-size background layer, centres an inner panel in it, and fills the panel with
 * tabs, two lists, labels, buttons, an input box and a paging footer. It also stores the context
 * and factory that getUtilRoot and getUtilRoot2 use later to build one friend row or one message
 * row per call. Every size comes from a LayoutSize defined on an 800x480 WVGA reference and is
 * handed to the factory for placement. Views get resource ids, and the tab images come from an l_
 * or b_ drawable set depending on Utils.isLargeScreen.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.util.BitmapRes;
import com.melverio.game.util.Utils;

public class FriendCenterLayout {
	/**
	 * Clears the static LayoutSize.NEED_SCALED_IN_LARGE_SCREEN flag before building an instance.
	 * Being static, the cleared flag applies to every LayoutSize until something sets it again.
	 */
	public static FriendCenterLayout getLayout() {
		LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = false;
		return new FriendCenterLayout();
	}

	/**
	 * Private, so the only way to get an instance is getLayout, which clears the scaling flag
	 * first.
	 */
	private FriendCenterLayout() {

	}

	/**
	 * Handed to the factory at the start of each build method so its images load through this one
	 * instance.
	 */
	private BitmapRes _bitmapRes = new BitmapRes();

	public BitmapRes getBitmapRes() {
		return _bitmapRes;
	}

	/**
	 * The centred inner panel. Once it is non-null, fillUpInParent returns it at once and builds
	 * nothing more.
	 */
	private RelativeLayout _root;
	/**
	 * Set only in fillUpInParent. getUtilRoot and getUtilRoot2 dereference _factory, so calling
	 * them before fillUpInParent throws a NullPointerException.
	 */
	private Context _context;
	private LayoutFactory _factory;

	/**
	 * Returns the inner panel, not the outer _root2 layer. A second call returns the same panel
	 * and ignores its new context, parent and factory arguments.
	 */
	public RelativeLayout fillUpInParent(Context context,
			RelativeLayout parent, LayoutFactory factory) {
		if (_root != null) {
			return _root;
		}
		// Binds the bitmap store before any addImageView call below, so every image in this window
		// loads through _bitmapRes.
		factory.setBitmapRes(_bitmapRes);
		this._context = context;
		this._factory = factory;

		// Outer layer that fills the parent and carries the window bitmap. The panel _root is
		// nested inside it.
		this._root2 = new RelativeLayout(context);
		this._root2.setId(R.id.id_friend_center);

		// background
		this._root2.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(
				factory._res, R.drawable.window)));
		factory.addChild(parent, _root2, LayoutSize.getFullSize());

		this._root = new RelativeLayout(context);

		// _rootSize spans the whole 800x480 reference, and CENTER_IN_PARENT keeps that box centred
		// in _root2. The cast depends on addChild having given the view
		// RelativeLayout.LayoutParams.
		factory.addChild(_root2, _root, _rootSize);

		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) _root
				.getLayoutParams();

		param.addRule(RelativeLayout.CENTER_IN_PARENT);

		{// close button
			View view;

			// Only the drawable differs between screen classes; the size and id are the same
			// either way.
			if (Utils.isLargeScreen(context)) {
				view = factory.addImageView(R.drawable.l_close_a,
						_root, _closeSize);
			} else {
				view = factory.addImageView(R.drawable.b_close_a,
						_root, _closeSize);
			}
			view.setId(R.id.id_friend_center_close);
			param = (RelativeLayout.LayoutParams) view.getLayoutParams();
			param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			// The inner background is 425 high starting at y=55, and 55+425=480, so
			// ALIGN_PARENT_BOTTOM pins it flush with the panel's bottom edge under the tab row.
			view = factory.addImageView(R.drawable.friend_bg, _root,
					_innerSize);
			param = (RelativeLayout.LayoutParams) view.getLayoutParams();
			param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}

		// Each tab adds an a and a b image with the same LayoutSize, so the pair overlap exactly
		// and the later b image draws on top. The tabs start at x 20, 190, 360 and 530, each 170
		// wide, so they tile the strip from 20 to 700.
		if (Utils.isLargeScreen(context)) {
			factory.addImageView(R.drawable.l_world_a, _root, _neighborSize)
					.setId(R.id.id_friend_center_na);
			factory.addImageView(R.drawable.l_world_b, _root, _neighborSize)
					.setId(R.id.id_friend_center_nb);

			factory.addImageView(R.drawable.l_friends_a, _root, _friendSize)
					.setId(R.id.id_friend_center_fa);
			factory.addImageView(R.drawable.l_friends_b, _root, _friendSize)
					.setId(R.id.id_friend_center_fb);
			factory.addImageView(R.drawable.l_message_a, _root, _messageSize)
					.setId(R.id.id_friend_center_ma);
			factory.addImageView(R.drawable.l_message_b, _root, _messageSize)
					.setId(R.id.id_friend_center_mb);
			factory.addImageView(R.drawable.l_invite_a, _root, _inventSize)
					.setId(R.id.id_friend_center_ia);
			factory.addImageView(R.drawable.l_invite_b, _root, _inventSize)
					.setId(R.id.id_friend_center_ib);

		} else {
			factory.addImageView(R.drawable.b_community_a, _root, _neighborSize)
					.setId(R.id.id_friend_center_na);
			factory.addImageView(R.drawable.b_community_b, _root, _neighborSize)
					.setId(R.id.id_friend_center_nb);

			factory.addImageView(R.drawable.b_friends_a, _root, _friendSize)
					.setId(R.id.id_friend_center_fa);
			factory.addImageView(R.drawable.b_friends_b, _root, _friendSize)
					.setId(R.id.id_friend_center_fb);
			factory.addImageView(R.drawable.b_message_a, _root, _messageSize)
					.setId(R.id.id_friend_center_ma);
			factory.addImageView(R.drawable.b_message_b, _root, _messageSize)
					.setId(R.id.id_friend_center_mb);
			factory.addImageView(R.drawable.b_invite_a, _root, _inventSize)
					.setId(R.id.id_friend_center_ia);
			factory.addImageView(R.drawable.b_invite_b, _root, _inventSize)
					.setId(R.id.id_friend_center_ib);
		}

		// Padding of 40 reference units is applied to both sides. A cache colour hint of 0 keeps
		// the window background visible while the list scrolls.
		ListView neighborList = new ListView(context);
		neighborList.setPadding(_neighborListPadding.getWidth(), 0,
				_neighborListPadding.getWidth(), 0);
		neighborList.setCacheColorHint(0);
		neighborList.setId(R.id.id_friend_center_list);
		neighborList.setSelector(R.drawable.list_bk);
		neighborList.setScrollbarFadingEnabled(true);
		factory.addChild(_root, neighborList, _neighborListSize);

		// Only the message list uses this divider, at 2 px. The neighbour list keeps the ListView
		// default.
		final Drawable div = new ColorDrawable(0xFFB8CE02);

		// Placed at 720x200. CENTER_HORIZONTAL is added afterwards, and _messageListPadding
		// resolves to 0 on both sides.
		ListView messageList = new ListView(context);
		messageList.setCacheColorHint(0);
		messageList
				.setPadding(_messageListPadding.getWidth(), 0,
						_messageListPadding.getWidth(), 0);
		messageList.setDivider(div);
		messageList.setDividerHeight(2);
		messageList.setScrollbarFadingEnabled(true);
		messageList.setSelector(R.drawable.list_bk);
		messageList.setId(R.id.id_friend_center_list2);
		factory.addChild(_root, messageList, _messageListSize);

		param = (RelativeLayout.LayoutParams) messageList.getLayoutParams();
		param.addRule(RelativeLayout.CENTER_HORIZONTAL);

		{
			// The text size is half the box height converted by _factory._density. For example, a
			// height of 40 at density 2.0 gives 40/2/2 = 10. The text is null here and is set
			// elsewhere by id.
			TextView count = (TextView) factory.addTextView(_root,
					R.id.id_friend_center_count, null, 0xFF7AAC06,
					(_firendCountSize.getHeight() / 2.0f) / _factory._density,
					Gravity.LEFT, true, _firendCountSize);
			count.setTypeface(Typeface.DEFAULT_BOLD);
		}

		{
			ImageView btn;
			// Edit, delete-all and refresh all sit at y=70 over nearly the same span, from x 645
			// to 751, so they overlap one another.
			btn = (ImageView) factory.addImageView(R.drawable.b_edit, _root,
					_editSize);
			btn.setId(R.id.id_friend_center_edit);

			btn = (ImageView) factory.addImageView(R.drawable.b_deleteall,
					_root, _delAllSize);
			btn.setId(R.id.id_friend_center_deleteall);
			btn = (ImageView) factory.addImageView(R.drawable.b_refresh, _root,
					_refreshSize);
			btn.setId(R.id.id_friend_center_refresh);
			TextView tv;
			// A full-width strip at y=180 with its text centred horizontally. The same
			// half-height-over-density rule sets its size.
			tv = (TextView) factory.addTextView(_root,
					R.id.id_friend_center_id, context
							.getString(R.string.friendcenter_ID), 0xFF000000,
					(_friendIDSize.getHeight() / 2.0f) / _factory._density,
					Gravity.CENTER_HORIZONTAL, true, _friendIDSize);
			tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

			// setTextSize takes scaled-pixel units, and here the height divided by 3 is passed
			// with no density step. For example, a height of 48 gives 16.
			EditText et = new EditText(context);
			et.setId(R.id.id_friend_center_input);
			et.setBackgroundResource(R.drawable.input);
			et.setSingleLine(true);
			factory.addChild(_root, et, _inputSize);
			et.setTextSize(_inputSize.getHeight() / 3.f);
			param = (RelativeLayout.LayoutParams) et.getLayoutParams();
			param.addRule(RelativeLayout.CENTER_HORIZONTAL);

			// addImageView2 receives two drawables, an a and a b variant, for a single ImageView.
			btn = (ImageView) factory.addImageView2(R.drawable.b_invite2_a,
					R.drawable.b_invite2_b, _root, _createSize);
			btn.setId(R.id.id_friend_center_invent);
			param = (RelativeLayout.LayoutParams) btn.getLayoutParams();
			param.addRule(RelativeLayout.CENTER_HORIZONTAL);

			// bottom
			RelativeLayout footer = new RelativeLayout(context);

			// A 720x50 strip at y=405, centred, that holds the top, prev and next buttons laid out
			// against each other.
			footer.setId(R.id.id_friend_center_footer);
			factory.addChild(_root, footer, _footerSize);
			param = (RelativeLayout.LayoutParams) footer.getLayoutParams();
			param.addRule(RelativeLayout.CENTER_HORIZONTAL);

			// Top must get its id before prev is placed, because prev's RIGHT_OF rule refers to
			// that id among the footer's children.
			btn = (ImageView) factory.addImageView2(R.drawable.b_btn_top_a,
					R.drawable.b_btn_top_b, footer, _topSize);
			btn.setId(R.id.id_friend_center_footer_top);
			param = (RelativeLayout.LayoutParams) btn.getLayoutParams();
			param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			param.addRule(RelativeLayout.CENTER_VERTICAL);

			// _factory is the same object as factory, since it was assigned at the start of this
			// method.
			btn = (ImageView) _factory.addImageView2(R.drawable.b_btn_prev_a,
					R.drawable.b_btn_prev_b, footer, _prevSize);
			btn.setId(R.id.id_friend_center_footer_prev);
			param = (RelativeLayout.LayoutParams) btn.getLayoutParams();
			param.addRule(RelativeLayout.CENTER_VERTICAL);
			param
					.addRule(RelativeLayout.RIGHT_OF,
							R.id.id_friend_center_footer_top);
			// Adds a gap of 10 reference units between top and prev.
			param.leftMargin = _prevMarginSize.getWidth();

			btn = (ImageView) _factory.addImageView2(R.drawable.b_btn_next_a,
					R.drawable.b_btn_next_b, footer, _nextSize);
			btn.setId(R.id.id_friend_center_footer_next);
			param = (RelativeLayout.LayoutParams) btn.getLayoutParams();
			// Next is pinned to the footer's right edge, so the space between prev and next
			// depends on the footer width.
			param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			param.addRule(RelativeLayout.CENTER_VERTICAL);
		}

		return _root;
	}

	/**
	 * Each Data reads as the screen type, then x, y, width and height, then the 800x480 reference
	 * the numbers are measured against.
	 */
	LayoutSize _rootSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,
			0, 800, 480, 800, 480));
	LayoutSize _innerSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,
			55, 800, 425, 800, 480));

	LayoutSize _closeSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,
			0, 84, 79, 800, 480));
	
	LayoutSize _neighborSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,
			20, 0, 170, 64, 800, 480));
	LayoutSize _friendSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,
			190, 0, 170, 64, 800, 480));
	LayoutSize _messageSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,
			360, 0, 170, 64, 800, 480));
	LayoutSize _inventSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,
			530, 0, 170, 64, 800, 480));

	LayoutSize _new_messageSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 360, 1, 54, 35, 800, 480));

	/**
	 * The neighbour list starts at y=70, and the message list further down starts at y=20. Both
	 * are added to the same panel.
	 */
	LayoutSize _neighborListSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 0, 70, 800, 200, 800, 480));
	LayoutSize _neighborListPadding = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 0, 0, 40, 40, 800, 480));
	LayoutSize _messageListSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 40, 20, 720, 200, 800, 480));
	LayoutSize _messageListPadding = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 0, 0, 0, 0, 800, 480));

	LayoutSize _firendCountSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 60, 70, 200, 40, 800, 480));

	LayoutSize _editSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 655,
			70, 86, 41, 800, 480));
	LayoutSize _delAllSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,
			645, 70, 106, 41, 800, 480));
	LayoutSize _refreshSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,
			647, 70, 102, 41, 800, 480));

	LayoutSize _friendIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,
			0, 180, 800, 60, 800, 480));
	LayoutSize _inputSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,
			240, 300, 48, 800, 480));
	LayoutSize _createSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,
			320, 131, 45, 800, 480));

	LayoutSize _footerSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,
			40, 405, 720, 50, 800, 480));
	LayoutSize _topSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0,
			88, 43, 800, 480));
	LayoutSize _prevSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 53,
			0, 111, 43, 800, 480));
	LayoutSize _nextSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,
			0, 101, 43, 800, 480));
	LayoutSize _prevMarginSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 0, 0, 10, 0, 800, 480));

	/**
	 * This and the sizes below lay out one friend row: an 800x80 row with the face, name, level
	 * and visit/delete slots across it.
	 */
	LayoutSize _unitSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,
			0, 800, 80, 800, 480));
	LayoutSize _faceSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 30,
			0, 60, 60, 800, 480));
	LayoutSize _nameSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 105,
			0, 250, 40, 800, 480));
	LayoutSize _levelSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,
			400, 0, 240, 50, 800, 480));
	LayoutSize _levelMarginSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 0, 0, 180, 0, 800, 480));
	LayoutSize _levelCountSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 0, 0, 125, 50, 800, 480));
	LayoutSize _VisitSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,
			615, 0, 86, 45, 800, 480));

	
	/**
	 * Builds one new friend row on each call. AbsListView.LayoutParams is the type a ListView
	 * expects for its item views, and the 80-high row height comes from _unitSize.
	 */
	public View getUtilRoot() {
		// Rebinds _bitmapRes on the shared factory before adding this row's images.
		_factory.setBitmapRes(_bitmapRes);
		RelativeLayout unitRoot = new RelativeLayout(_context);

		unitRoot
				.setLayoutParams(new AbsListView.LayoutParams(_unitSize.getWidth(),
						_unitSize.getHeight()));
		View v;

		// touxiang
		v = _factory.addImageView(R.drawable.touxiang, unitRoot, _faceSize);
		v.setId(R.id.id_friend_center_item_face);

		RelativeLayout.LayoutParams param;
		param = (RelativeLayout.LayoutParams) v.getLayoutParams();
		param.addRule(RelativeLayout.CENTER_VERTICAL);

		// name
		v = (TextView) _factory.addTextView(unitRoot,
				R.id.id_friend_center_item_name, null, 0xFF301A01,
				(_nameSize.getHeight() / 2.0f) / _factory._density,
				Gravity.CENTER_VERTICAL, true, _nameSize);
		param = (RelativeLayout.LayoutParams) v.getLayoutParams();
		param.addRule(RelativeLayout.CENTER_VERTICAL);

		// visit
		v = _factory.addImageView2(R.drawable.b_visit_a, R.drawable.b_visit_b,
				unitRoot, _VisitSize);
		v.setId(R.id.id_friend_center_item_visit);

		param = (RelativeLayout.LayoutParams) v.getLayoutParams();
		param.addRule(RelativeLayout.CENTER_VERTICAL);

		// level
		RelativeLayout unitRoot2 = new RelativeLayout(_context);
		// A group that wraps its content, aligned right with a right margin of 180 reference
		// units, holding the level text.
		_factory.addChild(unitRoot, unitRoot2, _levelSize);

		param = (RelativeLayout.LayoutParams) unitRoot2.getLayoutParams();
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Setting WRAP_CONTENT overrides the 240 width from _levelSize, so the group sizes to the
		// level text.
		param.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		param.rightMargin = _levelMarginSize.getWidth();

		v = (TextView) _factory.addTextView(unitRoot2,
				R.id.id_friend_center_item_level, null, 0xFF727272,
				(_levelCountSize.getHeight() / 2.0f) / _factory._density,
				Gravity.CENTER_VERTICAL, true, _levelCountSize);
		param = (RelativeLayout.LayoutParams) v.getLayoutParams();
		param.addRule(RelativeLayout.CENTER_VERTICAL);

		// Added to the row rather than to the level group, with the same _VisitSize as the visit
		// button, so it sits on exactly the visit button's spot.
		v = _factory.addImageView2(R.drawable.friend_close_a,
				R.drawable.friend_close_b, unitRoot, _VisitSize);
		v.setId(R.id.id_friend_center_item_delete);

		param = (RelativeLayout.LayoutParams) v.getLayoutParams();
		param.addRule(RelativeLayout.CENTER_VERTICAL);

		return unitRoot;
	}

	/**
	 * Builds one new message row on each call, 100 high. Reply and system-reply share _replySize
	 * and overlap; the new-message badge at (13,10) lies over them.
	 */
	public View getUtilRoot2() {
		_factory.setBitmapRes(_bitmapRes);
		RelativeLayout unitRoot = new RelativeLayout(_context);
		unitRoot
				.setLayoutParams(new AbsListView.LayoutParams(_unit2Size.getWidth(),
						_unit2Size.getHeight()));
		View v;

		// reply
		v = _factory.addImageView2(R.drawable.b_reply_a, R.drawable.b_reply_b,
				unitRoot, _replySize);
		v.setId(R.id.id_message_center_item_reply);

		RelativeLayout.LayoutParams param;
		param = (RelativeLayout.LayoutParams) v.getLayoutParams();
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// Same size and top alignment as the reply button, so the two overlap exactly.
		v = _factory.addImageView(R.drawable.friend_message_sys, unitRoot,
				_replySize);
		v.setId(R.id.id_friend_center_message_sys_reply);

		param = (RelativeLayout.LayoutParams) v.getLayoutParams();
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		_factory.addImageView(R.drawable.message_new, unitRoot, _newSize)
				.setId(R.id.id_friend_center_message_new);

		// name
		v = (TextView) _factory.addTextView(unitRoot,
				R.id.id_message_center_item_name2, null, 0xFF301A01,
				(_name2Size.getHeight() / 2.0f) / _factory._density,
				Gravity.LEFT, true, _name2Size);
		param = (RelativeLayout.LayoutParams) v.getLayoutParams();
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// date & visit
		RelativeLayout visitView = new RelativeLayout(_context);
		// The date and visit group wraps its content and is aligned right with a right margin of
		// 150 reference units.
		_factory.addChild(unitRoot, visitView, _vistiViewSize);

		param = (RelativeLayout.LayoutParams) visitView.getLayoutParams();
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		param.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		param.rightMargin = _visitMarginSize.getWidth();

		// The date text is sized at height over 2.5 rather than 2. For example, 45/2.5 = 18 before
		// density.
		v = (TextView) _factory.addTextView(visitView,
				R.id.id_message_center_item_date, null, 0xFF727272,
				(_dateSize.getHeight() / 2.5f) / _factory._density,
				Gravity.CENTER_VERTICAL, true, _dateSize);
		param = (RelativeLayout.LayoutParams) v.getLayoutParams();
		param.addRule(RelativeLayout.CENTER_VERTICAL);

		v = _factory.addImageView2(R.drawable.b_visit_a, R.drawable.b_visit_b,
				visitView, _messageVisitSize);
		v.setId(R.id.id_friend_center_message_visit);
		param = (RelativeLayout.LayoutParams) v.getLayoutParams();
		param.addRule(RelativeLayout.CENTER_VERTICAL);

		// delete button
		v = _factory.addImageView2(R.drawable.message_delete_a,
				R.drawable.message_delete_b, unitRoot, _deleteSize);
		v.setId(R.id.id_message_center_item_delete);

		param = (RelativeLayout.LayoutParams) v.getLayoutParams();
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// content
		v = _factory.addTextView(unitRoot,
				R.id.id_message_center_item_content, null, 0xFF727272,
				(_contentSize.getHeight() / 3.7f) / _factory._density,
				Gravity.LEFT, false, _contentSize);

		return unitRoot;
	}

	/**
	 * The outer full-size background layer created in fillUpInParent, kept alongside the inner
	 * _root panel.
	 */
	private RelativeLayout _root2;

	/**
	 * Row sizes for getUtilRoot2, on the same 800x480 reference as the others.
	 */
	LayoutSize _unit2Size = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,
			0, 800, 100, 800, 480));
	LayoutSize _replySize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 13,
			0, 54, 54, 800, 480));
	LayoutSize _newSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 13,
			10, 54, 35, 800, 480));
	LayoutSize _name2Size = new LayoutSize(new LayoutSize.Data(Screen.WVGA,
			70, 0, 300, 50, 800, 480));
	LayoutSize _deleteSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,
			660, 0, 50, 44, 800, 480));
	LayoutSize _contentSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,
			70, 30, 510, 65, 800, 480));
	LayoutSize _vistiViewSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,
			450, 0, 200, 45, 800, 480));
	LayoutSize _messageVisitSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 100, 0, 86, 45, 800, 480));
	LayoutSize _dateSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,
			0, 100, 45, 800, 480));
	LayoutSize _visitMarginSize = new LayoutSize(new LayoutSize.Data(
			Screen.WVGA, 0, 0, 150, 0, 800, 480));

}
