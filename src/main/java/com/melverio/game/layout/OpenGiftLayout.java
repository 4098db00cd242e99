/*
 * Builds the open-gift popup: a full-size dimmed layer holding a centred panel with a gift
 * background, a face image, two text lines with no text yet, a "you got" label and four two-image
 * buttons. getLayout sets the shared static LayoutSize scaling flag and then creates the instance.
 * fillUpInParent builds the view tree only once, attaches it to the given parent and returns the
 * centred panel, not the dim layer. Callers find the children through the R.id values set here.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.util.BitmapRes;
import com.melverio.game.util.CustomizeFontMgr;

public class OpenGiftLayout {

    /**
     * Every LayoutSize in this class is built from Screen.WVGA and six numbers whose last two are
     * always 800 and 480. Only the type, name and you-got entries are read back directly, through
     * getHeight, to derive text sizes.
     */
    LayoutSize _rootSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 70,
            594, 365, 800, 480));
    LayoutSize _faceSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 107,
            95, 95, 800, 480));

    LayoutSize _gifttypeSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 210,
            563, 46, 800, 480));

    LayoutSize _nameSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 245,
            563, 46, 800, 480));

    LayoutSize _acceptSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 196, 290,
            202, 44, 800, 480));
    LayoutSize _okSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 209, 290,
            176, 42, 800, 480));

    LayoutSize _bgSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0,
	    800, 480, 800, 480));

    LayoutSize _youGotSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 255, 60,
	    100, 30, 800, 480));
    LayoutSize _goSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 125, 280,
	    147, 44, 800, 480));
    LayoutSize _closeSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 325, 280,
	    147, 44, 800, 480));
    /**
     * The dim layer, the panel and the context are set only inside fillUpInParent. A non-null
     * _root means the tree is already built.
     */
    private RelativeLayout _bg;
    private RelativeLayout _root;
    private Context _context;
    private LayoutFactory _factory;

    /**
     * This instance owns its bitmap holder. It is handed to the factory before any child is
     * created, and the panel background is loaded through it.
     */
    private BitmapRes _bitmapRes = new BitmapRes();

    public BitmapRes getBitmapRes() {
        return _bitmapRes;
    }

    /**
     * NEED_SCALED_IN_LARGE_SCREEN is static and shared by all layout classes. This sets it to
     * true, and RankingListLayout.getLayout sets it to false, so whichever getLayout ran last
     * decides the value in effect.
     */
    public static OpenGiftLayout getLayout() {
        LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = true;
        return new OpenGiftLayout();
    }

    /**
     * The constructor is private, so getLayout is the only way to get an instance, and the flag is
     * always set before one exists.
     */
    private OpenGiftLayout() {

    }

    /**
     * Returns the popup panel. A later call returns that same panel and ignores its new context,
     * parent and factory arguments.
     */
    public RelativeLayout fillUpInParent(Context context, RelativeLayout parent, LayoutFactory factory) {
	if (_root != null) {
	    return _root;
	}
    // The holder is registered before any view is added, so every child below is made while this
    // layout's holder is the factory's current one.
    factory.setBitmapRes(_bitmapRes);
	_context = context;
	_factory = factory;

	_bg = new RelativeLayout(_context);
	_bg.setId(R.id.id_open_gift_bg);
	_factory.addChild(parent, _bg, LayoutSize.getFullSize());
	// ARGB 0x78000000 is black at alpha 120 of 255, about 47 percent opacity. It dims whatever
	// lies under the full-size layer.
	_bg.setBackgroundDrawable(new ColorDrawable(0x78000000));

	_root = new RelativeLayout(_context);
	_root.setId(R.id.id_open_gift);
	_root.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(factory._res, R.drawable.gift_open)));
	_factory.addChild(_bg, _root, _rootSize);
	// The cast works because the panel now sits in a RelativeLayout. For that reason the centring
	// rule can only be added after addChild.
	RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) _root.getLayoutParams();
	layoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);

	ImageView _face = new ImageView(_context);
	_face.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	_face.setId(R.id.id_open_gift_face);
	_factory.addChild(_root, _face, _faceSize);
	layoutparams = (RelativeLayout.LayoutParams) _face.getLayoutParams();
	layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);

	// The text size is the box height divided by 1.5 and then by the factory density. For example,
	// a height of 46 at density 1.5 gives 46 / 1.5 / 1.5, about 20.4.
	TextView type = factory.addTextView(_root, R.id.id_open_gift_type, null, 0xff321100, _gifttypeSize.getHeight() / 1.5f
		/ _factory._density, Gravity.CENTER_HORIZONTAL, true, _gifttypeSize);
	layoutparams = (RelativeLayout.LayoutParams) type.getLayoutParams();
	layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);

	// This line uses half the box height instead: a height of 46 at density 1.5 gives about 15.3.
	// The text starts as null, and the id is the handle for filling it.
	TextView from = _factory.addTextView(_root, R.id.id_open_gift_name, null, 0xff321100, _nameSize.getHeight() / 2f / _factory._density,
		Gravity.CENTER_HORIZONTAL, true, _nameSize);
	layoutparams = (RelativeLayout.LayoutParams) from.getLayoutParams();
	layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);

	_factory.addImageView2(R.drawable.b_accept_a, R.drawable.b_accept_b, _root, _acceptSize).setId(R.id.id_open_gift_accept);
	_factory.addImageView2(R.drawable.confirm_ok_a, R.drawable.confirm_ok_b, _root, _okSize).setId(R.id.id_open_gift_ok);

	// The custom font is applied only to the "got" label. The gift type and name lines keep the
	// factory's font.
	CustomizeFontMgr font = new CustomizeFontMgr();
	font.init(context, "ariblk.ttf");

	TextView got = _factory.addTextView(_root, R.id.id_open_gift_got, _context.getString(R.string.opengift_got), 0xffd57903,
		_youGotSize.getHeight() / 1.5f / _factory._density, Gravity.CENTER_HORIZONTAL, true, _youGotSize);
	layoutparams = (RelativeLayout.LayoutParams) got.getLayoutParams();
	layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	font.setFont(got);

	_factory.addImageView2(R.drawable.b_opengift_close_a, R.drawable.b_opengift_close_b, _root, _closeSize).setId(R.id.id_open_gift_close);

	_factory.addImageView2(R.drawable.b_go_a, R.drawable.b_go_b, _root, _goSize).setId(R.id.id_open_gift_go);

	return _root;
    }
}
