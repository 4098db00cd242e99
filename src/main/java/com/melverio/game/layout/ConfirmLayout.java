/*
 * Builds a confirmation dialog panel as a RelativeLayout centred in a parent the caller supplies,
 * with every box taken from LayoutSize fields on an 800x480 basis. getLayout makes an instance,
 * and fillUpInParent then creates each child view once, gives it an R.id so other code can find
 * it, and returns the same root on later calls. Many children start GONE, including the not-sure
 * button, the spend row and the extend row, and several share a spot, so the caller picks a
 * variant by changing visibility. Bitmaps load through this instance's BitmapRes, which is handed
 * to the LayoutFactory before any image is added.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.util.BitmapRes;
import com.melverio.game.util.CustomizeFontMgr;

public class ConfirmLayout {
	/**
	 * The panel root, set once fillUpInParent has run; after that, further calls return it without
	 * building again.
	 */
	private RelativeLayout _root;
	
	/**
	 * The x and y offsets are zero because the CENTER_IN_PARENT rule added after addChild decides
	 * where the 484 by 298 panel sits.
	 */
	LayoutSize _rootSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,	0, 0, 484, 298,  800, 480));
	LayoutSize _closeSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,	0, 0, 53, 56,  800, 480));
	LayoutSize _titleSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,	0, 19, 484, 60,  800, 480));
	
	/**
	 * Its height sets the message font size, 46/2 = 23 before the density division, but the view's
	 * params are then replaced by WRAP_CONTENT ones.
	 */
	LayoutSize _textSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,	0, 19, 484, 46,  800, 480));
	/**
	 * The height of 100 is replaced by WRAP_CONTENT after addChild, so the row's height follows
	 * the image and text inside it.
	 */
	LayoutSize _contentContainerSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,	0, 70, 440, 100,  800, 480));

	LayoutSize _imageSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,	0, 0, 110, 110,  800, 480));
	/**
	 * Only two values are read: the width (10) becomes the image's left margin and the height (9)
	 * its top and bottom margins.
	 */
	LayoutSize _imageMarginSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,	0, 0, 10, 9));
	
	/**
	 * The height (8) is used for the top and bottom margins.
	 */
	LayoutSize _textMarginSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,	0, 0, 24, 8));//left right margin

	/**
	 * The ok, sure and cancel boxes are identical; they end up apart only through the rules and
	 * margins set in fillUpInParent.
	 */
	LayoutSize _okSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,	0, 210, 176, 42,  800, 480));
	LayoutSize _sureSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,	0, 210, 176, 42,  800, 480));
	LayoutSize _cancelSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,	0, 210, 176, 42,  800, 480));
	
	LayoutSize _sellSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,	0, 210, 190, 42,  800, 480));
	/**
	 * Left margin shared by the sure and not-sure buttons, so both land on the same spot.
	 */
	LayoutSize _sureSizeLeftMarginSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,	0, 0, 53, 0));
	/**
	 * Serves as the cancel button's right margin and the sell button's left margin, so the two are
	 * inset equally from opposite edges.
	 */
	LayoutSize _sellLeftMarginSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,	0, 0, 46, 0));
	

	/**
	 * The spend label, mojo image and amount sit left to right at x 130, 230 and 305, and all
	 * start hidden.
	 */
	LayoutSize _spendtextSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,	130, 155, 150, 50, 800, 480));
	LayoutSize _spendMojoSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,	230, 140, 65, 48,  800, 480));
	LayoutSize _spendSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,	305, 155, 20,50, 800, 480));
	
	//extend view
	LayoutSize _extendspendtextSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,	237, 93, 105, 50, 800, 480));
	/**
	 * The extend-row pieces below are created GONE like the spend row.
	 */
	LayoutSize _coinSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,	234, 130, 26, 26,  800, 480));
	LayoutSize _extendcostSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,	265, 123, 120,50, 800, 480));
	LayoutSize _newRealmSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,	70, 100, 143, 96, 800, 480));
	LayoutSize _unlockTextSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,	237, 160, 200,38, 800, 480));
	LayoutSize _lockSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA,	118, 120, 45, 55, 800, 480));
	

	/**
	 * Handed to the factory in fillUpInParent and shared through getBitmapRes, so loads made by
	 * the factory and by this class use one BitmapRes.
	 */
	private BitmapRes _bitmapRes = new BitmapRes();
	
	/**
	 * The static flag is set before the instance exists, so it is already true while the
	 * LayoutSize fields are built; being static, it stays true for other layouts afterwards.
	 */
	public static ConfirmLayout getLayout(){
		LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = true;
		return new ConfirmLayout();
	}
	
	/**
	 * Private, so instances come only from getLayout.
	 */
	private ConfirmLayout(){}
	
	public BitmapRes getBitmapRes(){
		return _bitmapRes;
	}
	
	/**
	 * Only the root is kept in a field; callers reach the other views by their ids.
	 */
	public RelativeLayout fillUpInParent(Context context, RelativeLayout parent, LayoutFactory factory){
		if(_root != null) return _root;		

		// Must come before any image view is added, so the factory loads into this layout's
		// BitmapRes.
		factory.setBitmapRes(_bitmapRes);
		
		_root = new RelativeLayout(context);
		_root.setId(R.id.id_confirm);	
		_root.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(factory._res, R.drawable.confirm_bg)));	
		factory.addChild(parent, _root, _rootSize);
		// Rules go on the params that addChild assigned, so they have to follow addChild.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _root.getLayoutParams();
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// The close button gets both pressed and normal drawables from addImageView2; its zero
		// offsets plus ALIGN_PARENT_RIGHT put it in the top right corner.
		View close = factory.addImageView2(R.drawable.confirm_close_a, R.drawable.confirm_close_b, _root, _closeSize);		
		close.setId(R.id.id_confirm_close);
		lp = (RelativeLayout.LayoutParams) close.getLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		// The font size is half the title box height divided by density: 60/2 = 30, then divided
		// by factory._density.
		TextView tv = factory.addTextView(_root, R.id.id_confirm_title, context.getString(R.string.dialog), 0xFF733F01, _titleSize.getHeight()/2.0f/factory._density,Gravity.CENTER_HORIZONTAL, true,_titleSize);
		// Loads the ariblk.ttf font and applies it with bold style to the title.
		CustomizeFontMgr ft = new CustomizeFontMgr();
		ft.init(context, "ariblk.ttf");
		ft.setFontAndBoldStyle(tv);
		
		// Horizontal row holding the image on the left, then the message text.
		LinearLayout contentContainer = new LinearLayout(context);
		contentContainer.setOrientation(LinearLayout.HORIZONTAL);
		factory.addChild(_root, contentContainer, _contentContainerSize);
		
		lp = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();
		// The height is reset after addChild so the row wraps its content, and CENTER_HORIZONTAL
		// centres it in the panel.
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		ImageView image = new ImageView(context);
		image.setId(R.id.id_confirm_image);
		image.setScaleType(ScaleType.FIT_XY);
		// The image joins the LinearLayout directly rather than through the factory, so it needs
		// LinearLayout params.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(_imageSize.getWidth(), _imageSize.getHeight());
		llp.setMargins(_imageMarginSize.getWidth(), _imageMarginSize.getHeight(), 0, _imageMarginSize.getHeight());
		contentContainer.addView(image,llp);
		
			
		// The message starts with no text and left gravity.
		TextView text = factory.addTextView(contentContainer, R.id.id_confirm_text, null, 0xFF462601, _textSize.getHeight()/2.0f/factory._density,Gravity.LEFT, false,_textSize);
		text.setPadding(0, 0, 0, 0);
		// WRAP_CONTENT LinearLayout params replace the ones addTextView built from _textSize, so
		// the text takes its natural size beside the image.
		llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llp.setMargins(_textMarginSize.getWidth(), _textMarginSize.getHeight(), _textMarginSize.getWidth(), _textMarginSize.getHeight());
		text.setLayoutParams(llp);
		
	
		// Only the ok button is centred; sure and sell sit at the left and cancel at the right,
		// all at y 210.
		View ok = factory.addImageView2(R.drawable.confirm_ok_a, R.drawable.confirm_ok_b, _root, _okSize);		
		ok.setId(R.id.id_confirm_ok);
		lp = (RelativeLayout.LayoutParams) ok.getLayoutParams();
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	
		// Uses the same drawables as ok; only its id and left placement differ.
		View sure = factory.addImageView2(R.drawable.confirm_ok_a, R.drawable.confirm_ok_b, _root, _sureSize);
		sure.setId(R.id.id_confirm_sure);
		lp = (RelativeLayout.LayoutParams) sure.getLayoutParams();
		lp.leftMargin = _sureSizeLeftMarginSize.getWidth();
		
		// A single-drawable view on the sure button's spot, hidden so it can be swapped with sure.
		View notsure = factory.addImageView(R.drawable.confirm_ok_c, _root, _sureSize);
		notsure.setId(R.id.id_confirm_not_sure);
		lp = (RelativeLayout.LayoutParams) notsure.getLayoutParams();
		lp.leftMargin = _sureSizeLeftMarginSize.getWidth();
		notsure.setVisibility(View.GONE);

		//show sell
		View cancel = factory.addImageView2(R.drawable.confirm_cancel_a, R.drawable.confirm_cancel_b, _root, _cancelSize);		
		cancel.setId(R.id.id_confirm_cancel);
		lp = (RelativeLayout.LayoutParams) cancel.getLayoutParams();
		// Right-aligned and inset by the same value that the sell button uses as its left inset.
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.rightMargin = _sellLeftMarginSize.getWidth();
		
		// Sell is wider (190) than the other buttons and sits at the left.
		View sell = factory.addImageView2(R.drawable.confirm_sellit_a, R.drawable.confirm_sellit_b, _root, _sellSize);	
		sell.setId(R.id.id_confirm_sell);
		lp = (RelativeLayout.LayoutParams) sell.getLayoutParams();
		lp.leftMargin =_sellLeftMarginSize.getWidth();
		
	
		// Spend label: 50/2 = 25 before density; the second font manager made here is reused for
		// the extend-row texts.
		TextView spendtext = factory.addTextView(_root, R.id.id_confirm_spend_text, context.getString(R.string.spend), 0xFF2964E9, _spendtextSize.getHeight()/2.0f/factory._density,Gravity.LEFT, true,_spendtextSize);
		CustomizeFontMgr font = new CustomizeFontMgr();
		font.init(context, "ariblk.ttf");
		font.setFontAndBoldStyle(spendtext);
		spendtext.setVisibility(View.GONE);
		
		ImageView spendmojo = new ImageView(context);
		spendmojo.setId(R.id.id_confirm_spend_mojo);
		spendmojo.setScaleType(ScaleType.FIT_XY);
		// Loaded by file name through the context rather than by resource id like the other
		// images.
		spendmojo.setImageBitmap(getBitmapRes().load(context,"mojo.png"));
		factory.addChild(_root, spendmojo, _spendMojoSize);
		spendmojo.setVisibility(View.GONE);
		
		// The spend amount uses the default bold typeface, not the custom font.
		TextView spend = factory.addTextView(_root, R.id.id_confirm_spend, null,  0xFF022983, _spendSize.getHeight()/2.0f/factory._density,Gravity.LEFT, true,_spendSize);
		spend.setTypeface(null, Typeface.BOLD);
		spend.setVisibility(View.GONE);
		
		//extend view
		TextView extendspendtext = factory.addTextView(_root, R.id.id_confirm_extend_spend_text, context.getString(R.string.spend), 0xFFFFAB00, _extendspendtextSize.getHeight()/2.0f/factory._density,Gravity.LEFT, true,_extendspendtextSize);
		// Reuses the font manager initialised for the spend label.
		font.setFontAndBoldStyle(extendspendtext);
		extendspendtext.setVisibility(View.GONE);
		
		ImageView coin = new ImageView(context);
		coin.setId(R.id.id_confirm_extend_coin);
		coin.setScaleType(ScaleType.FIT_XY);
		// Set as background, which fills the view bounds; the FIT_XY scale type applies only to
		// image content, not to this drawable.
		coin.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(factory._res, R.drawable.coins)));	
		factory.addChild(_root, coin, _coinSize);
		coin.setVisibility(View.GONE);
		
		TextView extendcost = factory.addTextView(_root, R.id.id_confirm_extend_cost, null, 0xFF462601, _extendcostSize.getHeight()/2.0f/factory._density,Gravity.LEFT, true,_extendcostSize);
		font.setFontAndBoldStyle(extendcost);
		extendcost.setVisibility(View.GONE);
		
		ImageView newRealm = new ImageView(context);
		newRealm.setId(R.id.id_confirm_extend_realm);
		newRealm.setScaleType(ScaleType.FIT_XY);
		newRealm.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(factory._res, R.drawable.extend_realm)));	
		factory.addChild(_root, newRealm, _newRealmSize);
		newRealm.setVisibility(View.GONE);
		
		TextView unlock = factory.addTextView(_root, R.id.id_confirm_extend_unlock, null, 0xFF462601, _unlockTextSize.getHeight()/2.0f/factory._density,Gravity.LEFT, true,_unlockTextSize);
		font.setFontAndBoldStyle(unlock);
		unlock.setVisibility(View.GONE);
		
		ImageView lock = new ImageView(context);
		lock.setId(R.id.id_confirm_extend_lock);
		lock.setScaleType(ScaleType.FIT_XY);
		lock.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(factory._res, R.drawable.gift_locked)));	
		factory.addChild(_root, lock, _lockSize);
		lock.setVisibility(View.GONE);
		
		// Later calls return this same root from the check at the top.
		return _root;
	}
}
