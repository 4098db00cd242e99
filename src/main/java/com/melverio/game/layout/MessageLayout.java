/*
 * Builds, once per instance, the post-a-message dialog. The dialog is a horizontally centered
 * RelativeLayout with a background bitmap, a close button, a title, recipient and prompt labels, a
 * character-limit note, a multi-line EditText and two overlapping post buttons. getLayout sets the
 * static LayoutSize flag before construction, so the LayoutSize fields below are built after it.
 * fillUpInParent creates the views through the LayoutFactory, keeps the factory in _factory, and
 * caches the root so later calls return it unchanged.
 */
package com.melverio.game.layout;

import static com.melverio.game.layout.Screen.WVGA;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.layout.LayoutSize.Data;
import com.melverio.game.util.BitmapRes;
import com.melverio.game.util.CustomizeFontMgr;

public class MessageLayout {
	private LayoutFactory _factory;
	LayoutSize _rootSize = new LayoutSize(new Data(WVGA, 0, 70, 563, 368, 800, 480));
	LayoutSize _closeSize = new LayoutSize(new Data(WVGA, 0, 0, 53, 56, 800, 480));
	LayoutSize _titleSize = new LayoutSize(new Data(WVGA, 0, 22, 563, 46, 800, 480));
	LayoutSize _toSize = new LayoutSize(new Data(WVGA, 44, 76, 50, 46, 800, 480));
	LayoutSize _nameSize = new LayoutSize(new Data(WVGA, 83, 76, 250, 46, 800, 480));
	LayoutSize _messageSize = new LayoutSize(new Data(WVGA, 44, 106, 100, 46, 800, 480));
	LayoutSize _limitSize = new LayoutSize(new Data(WVGA, 253, 110, 300, 40, 800, 480));
	LayoutSize _contentSize = new LayoutSize(new Data(WVGA, 36, 140, 476, 140, 800, 480));
	LayoutSize _postSize = new LayoutSize(new Data(WVGA, 417, 290, 95, 45, 800, 480));

	private RelativeLayout _root;
	private BitmapRes _bitmapRes = new BitmapRes();

	public static MessageLayout getLayout() {
		LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = true;
		return new MessageLayout();
	}

	private MessageLayout() {

	}

	public BitmapRes getBitmapRes() {
		return _bitmapRes;
	}

	/**
	 * The factory gets this instance's BitmapRes before any view is created. A repeat call ignores
	 * its arguments and returns the first tree.
	 */
	public RelativeLayout fillUpInParent(Context context, RelativeLayout parent, LayoutFactory factory) {
		if (_root != null) {
			return _root;
		}
		factory.setBitmapRes(_bitmapRes);
		_factory = factory;
		_root = new RelativeLayout(context);
		_root.setId(R.id.id_message);
		_root.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(factory._res, R.drawable.message_bg2)));
		factory.addChild(parent, _root, _rootSize);
		// The cast relies on addChild having given _root RelativeLayout params. The root is then
		// centered horizontally and pushed down by the top of _rootSize.
		RelativeLayout.LayoutParams rootParams = (RelativeLayout.LayoutParams) _root.getLayoutParams();
		rootParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rootParams.topMargin = _rootSize.getTop(true);

		View close = factory.addImageView2(R.drawable.confirm_close_a, R.drawable.confirm_close_b, _root, _closeSize);
		close.setId(R.id.id_message_close);
		((RelativeLayout.LayoutParams) close.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		// The title uses a larger ratio than getFontSize. A height of 46 at density 1.5 gives 46 /
		// 1.5 / 1.5 = 20.44.
		TextView title = factory.addTextView(_root, 0, context.getString(R.string.post_a_msg), 0xff733f01, _titleSize.getHeight() / 1.5f / _factory._density, Gravity.CENTER_HORIZONTAL, true, _titleSize);
		CustomizeFontMgr ft = new CustomizeFontMgr();
		ft.init(context, "ariblk.ttf");
		ft.setFont(title);
		// The format argument is a single space, so the label shows the template with a blank
		// where a value would go.
		factory.addTextView(_root, 0, context.getString(R.string.message_to, " "), 0xff7aac06, getFontSize(factory, _toSize), Gravity.LEFT, true, _toSize);

		// The recipient name starts empty and is filled through its id.
		TextView tv = factory.addTextView(_root, R.id.id_message_name, null, 0xff301a01, getFontSize(factory, _nameSize), Gravity.LEFT, true, _nameSize);
		tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

		factory.addTextView(_root, R.id.id_message_message, context.getString(R.string.post_msg), 0xff7aac06, getFontSize(factory, _messageSize), Gravity.LEFT, true, _messageSize);
		factory.addTextView(_root, R.id.id_message_limit, context.getString(R.string.post_msg_char_limit), 0xff656565, getFontSize(factory, _limitSize), Gravity.LEFT, true, _limitSize);

		EditText et = new EditText(context);
		et.setId(R.id.id_message_content);
		et.setBackgroundResource(R.drawable.input);
		et.setSingleLine(false);
		et.setGravity(Gravity.TOP);
		et.setLines(4);
		et.setMaxLines(3);
		// The text size is one sixth of the box height over density. A height of 140 at density
		// 1.5 gives 15.56.
		et.setTextSize(_contentSize.getHeight() / 6.0f / _factory._density);

		factory.addChild(_root, et, _contentSize);
		((RelativeLayout.LayoutParams) et.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);

		// The enabled and disabled post buttons share _postSize and overlap. The second one is
		// added later, so it is drawn on top.
		_factory.addImageView2(R.drawable.b_post1_a, R.drawable.b_post1_b, _root, _postSize).setId(R.id.id_message_post);
		
		_factory.addImageView2(R.drawable.b_post1_c, R.drawable.b_post1_c, _root, _postSize).setId(R.id.id_message_post_disable);
		

		return _root;
	}

	/**
	 * The parameter shadows the field of the same name. The result is half the box height over
	 * density, so 46 at density 1.5 gives 15.33.
	 */
	private float getFontSize(LayoutFactory _factory, LayoutSize size) {
		return size.getHeight() / 2.0f / _factory._density;
	}
}
