/*
 * Builds the view tree of the user info window from boxes laid out on an 800x480 design grid, each
 * wrapped in a LayoutSize and placed through a LayoutFactory. getLayout makes the instance, and
 * fillUpInParent builds the views once and keeps the inner content panel in _root. The nesting is
 * parent → _container (window background, close button, title) → _root2 (inner border) → _root
 * (avatar, stats, name field). showPointer and hidePointer add and remove a bouncing arrow inside
 * _root. They read _context, _factory and _root, so fillUpInParent must run before them.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.layout.LayoutSize.Data;
import com.melverio.game.util.BitmapRes;
import com.melverio.game.util.CustomizeFontMgr;

/**
 * Layout of the user info window.
 *
 */
public class UserInfoLayout 
{

	/**
	 * Only the top of 60 counts for _root2, as a top margin that keeps the inner border below the
	 * title and close button; its width and height are replaced with FILL_PARENT after it is
	 * added.
	 */
	LayoutSize _root2Size = new LayoutSize(new Data(Screen.WVGA, 0, 60, 800, 419, 800, 480));
	LayoutSize _rootSize = new LayoutSize(new Data(Screen.WVGA, 0, 0, 800, 419, 800, 480));
	LayoutSize _closeSize = new LayoutSize(new Data(Screen.WVGA, 0 , 0, 84, 79, 800, 480));
	LayoutSize _titleSize = new LayoutSize(new Data(Screen.WVGA, 0 , 9, 260, 60, 800, 480));
	/**
	 * Not a box: the width (15) becomes the left and right margins of _root and the height (20)
	 * the top and bottom margins.
	 */
	LayoutSize _borderMarginSize = new LayoutSize(new Data(Screen.WVGA, 0 , 0, 15, 20, 800, 480));
	
	LayoutSize _touxiangIDSize = new LayoutSize(new Data(Screen.WVGA, 23, 40, 228, 228, 800, 480));
	LayoutSize _xiangkuangIDSize = new LayoutSize(new Data(Screen.WVGA, 17, 34, 240, 240, 800, 480));

	LayoutSize _myinfoIDSize = new LayoutSize(new Data(Screen.WVGA, 50, 95, 464, 62, 800, 480));
	LayoutSize _change_1_IDSize = new LayoutSize(new Data(Screen.WVGA, 60, 279, 154, 44, 800, 480));

	LayoutSize _change_2_IDSize = new LayoutSize(new Data(Screen.WVGA, 630, 152, 110, 47, 800, 480));
	/**
	 * Encloses the _change_2_IDSize box: 630..760 by 132..219 around 630..740 by 152..199, giving
	 * a larger area with its own id around the name-change image.
	 */
	LayoutSize _changewrap_2_IDSize = new LayoutSize(new Data(Screen.WVGA, 630, 132, 130, 87, 800, 480));
	LayoutSize _dividerSize = new LayoutSize(new Data(Screen.WVGA, 280, 130, 470, 1, 800, 480));
	LayoutSize _descSize = new LayoutSize(new Data(Screen.WVGA, 280, 95, 490, 30, 800, 480));
	
	LayoutSize _totalhappinessSize = new LayoutSize(new Data(Screen.WVGA, 280, 33, 69, 66, 800, 480));
	LayoutSize _totalhappinesstextSize = new LayoutSize(new Data(Screen.WVGA, 360, 49, 150, 38, 800, 480));
	/**
	 * Placed at 0,0 because it positions the happiness number inside _happinessNum, not inside
	 * _root.
	 */
	LayoutSize _inParentTextSize = new LayoutSize(new Data(Screen.WVGA, 0, 0, 130, 38, 800, 480));
	LayoutSize _productionTextSize = new LayoutSize(new Data(Screen.WVGA, 480, 57, 130, 30, 800, 480));
	LayoutSize _productionSize = new LayoutSize(new Data(Screen.WVGA, 620, 52, 150, 38, 800, 480));
	LayoutSize _infoSize = new LayoutSize(new Data(Screen.WVGA, 715, 45, 46, 46, 800, 480));
	LayoutSize _nameviewIDSize = new LayoutSize(new Data(Screen.WVGA, 280, 158, 150, 32, 800, 480));
	LayoutSize _nametextviewIDSize = new LayoutSize(new Data(Screen.WVGA, 360, 144, 270, 40, 800, 480));
	LayoutSize _coinsviewIDSize = new LayoutSize(new Data(Screen.WVGA, 280, 208, 150, 32, 800, 480));
	LayoutSize _coinstextviewIDSize = new LayoutSize(new Data(Screen.WVGA, 377, 205, 400, 36, 800, 480));
	LayoutSize _levelviewIDSize = new LayoutSize(new Data(Screen.WVGA, 280, 258, 150, 32, 800, 480));
	LayoutSize _leveltextviewIDSize = new LayoutSize(new Data(Screen.WVGA, 377, 255, 400, 36, 800, 480));
	LayoutSize _pointerSize = new LayoutSize(new Data(Screen.WVGA, 0, 0, 61, 61, 800, 480));
	
	/**
	 * Indexed by showPointer's argument. Only 0 and 1 are filled. For these entries getLeft/getTop
	 * give the arrow's margins, and getWidth/getHeight give the animation's travel, not a size.
	 */
	LayoutSize[] _pointerPoss = new LayoutSize[2];
	
	{
		_pointerPoss[0] = new LayoutSize(new Data(Screen.WVGA, 654, 75, 0, 40, 800, 480));
		_pointerPoss[1] = new LayoutSize(new Data(Screen.WVGA, 214, 270, 50, 0, 800, 480));
	};
	/**
	 * One bitmap holder, handed to the factory and to the RotateImageView, so images loaded for
	 * this window go through it; getBitmapRes exposes it.
	 */
	private BitmapRes _bitmapRes = new BitmapRes();;

	private Context _context;
	private LayoutFactory _factory;
	private RelativeLayout _root;
	private ImageView _pointer;
	private RelativeLayout _container, _root2,_happinessNum;
	
	/**
	 * The static scaling flag is cleared before the instance and its LayoutSize fields are built.
	 * Being static, the change is not limited to this window.
	 */
	public static UserInfoLayout getLayout(){
		
		LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = false;
		return new UserInfoLayout();
	}
	
	/**
	 * Private, so getLayout is the only way to get an instance.
	 */
	private UserInfoLayout(){
	}
	
	public BitmapRes getBitmapRes(){
		return _bitmapRes;
	}

	/**
	 * Builds the window into parent and returns _root, the inner content panel, not the outer
	 * _container. A second call returns the cached _root and ignores all its arguments.
	 */
	public RelativeLayout fillUpInParent(Context context, RelativeLayout parent, LayoutFactory factory) {
		
		if (_root != null) return _root;
		
		// Set before any image loads so that bitmaps the factory loads for this window go into
		// _bitmapRes.
		factory.setBitmapRes(_bitmapRes);
		
		_context = context;
		_factory = factory;
		
		_root = new RelativeLayout(context);
		_root2 = new RelativeLayout(context);
		CustomizeFontMgr _fontMgr=new CustomizeFontMgr();
		// The font from the "arial.ttf" asset is applied later, only to the two production text
		// views.
		_fontMgr.init(context, "arial.ttf");
		
		_container = new RelativeLayout(context);
		_container.setId(R.id.id_myinfo);
		
		factory.addChild(parent, _container, LayoutSize.getFullSize());		
		_container.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(factory._res, R.drawable.window)));
		
		// _closeSize has a left of 0, so the ALIGN_PARENT_RIGHT rule added below is what moves the
		// close button to the right edge.
		View close = factory.addImageView(R.drawable.b_close_a, _container, _closeSize);
		close.setId(R.id.id_close_click);
		((LayoutParams)close.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		_root2.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(factory._res, R.drawable.inner_border)));
		factory.addChild(_container, _root2, _root2Size);
		// The factory sets size from _root2Size; here the size is replaced with FILL_PARENT and
		// only the scaled top margin is kept.
		LayoutParams root2Params= (LayoutParams)_root2.getLayoutParams();
		root2Params.topMargin=_root2Size.getTop(true);
		root2Params.width=LayoutParams.FILL_PARENT;
		root2Params.height=LayoutParams.FILL_PARENT;
		
		factory.addImageView(R.drawable.userinfo_title, _container, _titleSize);

		
		factory.addChild(_root2, _root, _rootSize);		
		
		
		_root.setBackgroundResource(R.drawable.userinfo_bg);
		
		LayoutParams rootp = (LayoutParams)_root.getLayoutParams();
		rootp.width=LayoutParams.FILL_PARENT;
		rootp.height=LayoutParams.FILL_PARENT;
		// Stretches _root to fill _root2, inset 15 at the sides and 20 at the top and bottom, in
		// LayoutSize units.
		rootp.setMargins(_borderMarginSize.getWidth(), _borderMarginSize.getHeight(), _borderMarginSize.getWidth(), _borderMarginSize.getHeight());
		
		factory.addImageView(R.drawable.touxiang, _root, _touxiangIDSize).setId(R.id.id_touxiang);
		factory.addImageView(R.drawable.touxiang_kuang, _root, _xiangkuangIDSize).setId(R.id.id_xiangkuang);
		factory.addImageView2(R.drawable.change_normal_a, R.drawable.change_normal_b, _root, _change_1_IDSize).setId(R.id.id_change_1_click);
		factory.addImageView(_root, _changewrap_2_IDSize).setId(R.id.id_change_2_clickwrap);
		factory.addImageView(R.drawable.userinfo_name_change, _root, _change_2_IDSize).setId(R.id.id_change_2_click);
		
		
		// A plain colored ImageView 1 unit tall, used as a horizontal rule under the description.
		ImageView divider = new ImageView(context);
		divider.setBackgroundColor(0xFFC68A44);
		factory.addChild(_root, divider, _dividerSize);
		
		// Gets no image here, only an id and FIT_XY, so whatever is set on it later fills the
		// 69x66 box.
		ImageView totalhappiness = new ImageView(context);
		totalhappiness.setId(R.id.id_userinfo_totalhappiness);
		totalhappiness.setScaleType(ScaleType.FIT_XY);
		factory.addChild(_root, totalhappiness, _totalhappinessSize);
		// A separate container for the happiness number, so the number can be left-aligned within
		// its own 150x38 area.
		_happinessNum=new RelativeLayout(_context);
		_factory.addChild(_root, _happinessNum, _totalhappinesstextSize);
		
		RotateImageView totalhappinesstext = new RotateImageView(context,"happiness_num.png",11,1,-3,_bitmapRes,LayoutSize.NEED_SCALED_IN_LARGE_SCREEN);
		
		
		totalhappinesstext.setId(R.id.id_happiness_num);
		factory.addChild(_happinessNum, totalhappinesstext,_inParentTextSize);
		LayoutParams totalhappinessParams=(LayoutParams) totalhappinesstext.getLayoutParams();
		totalhappinessParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		// Text size is box height / 1.3 / density. For example, a height of 30 with density 1.5
		// gives 30/1.3/1.5 ≈ 15.4. Text starts null.
		TextView productiontext = factory.addTextView(_root, R.id.id_userinfo_productiontext, null, 0xFFC68A44,
				_productionTextSize.getHeight() / 1.3f / factory._density, Gravity.RIGHT,
				true, _productionTextSize);
		TextView production = factory.addTextView(_root, R.id.id_userinfo_production, null, 0xFFC68A44,
				_productionSize.getHeight() / 1.3f / factory._density, Gravity.LEFT,
				true, _productionSize);
		_fontMgr.setFontAndBoldStyle(production);
		_fontMgr.setFontAndBoldStyle(productiontext);
		factory.addImageView(R.drawable.userinfo_i, _root, _infoSize).setId(R.id.id_userinfo_info);
		// Divides by 1.5 instead of 1.3, so the intro text is smaller relative to its box than the
		// other labels.
		factory.addTextView(_root, R.id.id_userinfo_text, context.getString(R.string.userinfo_intro_text), 0xFFC68A44,
				_descSize.getHeight() / 1.5f / factory._density, Gravity.CENTER_VERTICAL,
				true, _descSize);
		
		TextView nameView=new TextView(context);
		nameView.setId(R.id.id_userinfo_name);
		nameView.setTextColor(0xFF5B6272);
		nameView.setTextSize(_nameviewIDSize.getHeight() / 1.3f / factory._density);
		nameView.setWidth(_nameviewIDSize.getWidth());
		nameView.setGravity(Gravity.LEFT);
		// Disabled, so this label cannot take focus or input, unlike the editable name field next
		// to it.
		nameView.setEnabled(false);
		nameView.setBackgroundColor(Color.TRANSPARENT);
		factory.addChild(_root, nameView,_nameviewIDSize);
		
		
		EditText nametextView=new EditText(context);
		nametextView.setTextColor(0xFF733F01);
		nametextView.setBackgroundColor(Color.TRANSPARENT);
		nametextView.setTextSize(_nametextviewIDSize.getHeight() / 1.3f / factory._density);
		nametextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		nametextView.setWidth(_nametextviewIDSize.getWidth());
		nametextView.setGravity(Gravity.TOP);
		nametextView.setId(R.id.id_name_text);
		nametextView.setEnabled(true);
		nametextView.setSingleLine(true);
		factory.addChild(_root, nametextView,_nametextviewIDSize);
		// Set after addChild, because the factory sets the height from the LayoutSize.
		// WRAP_CONTENT lets the single-line EditText take the height its text and padding need.
		nametextView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		
		
		TextView coinsView=new TextView(context);
		coinsView.setId(R.id.id_userinfo_email);
		coinsView.setTextColor(0xFF5B6272);
		coinsView.setTextSize(_coinsviewIDSize.getHeight() / 1.3f / factory._density);
		coinsView.setWidth(_coinsviewIDSize.getWidth());
		coinsView.setGravity(Gravity.LEFT);
		factory.addChild(_root, coinsView,_coinsviewIDSize);
		
		
		TextView coinstextView=new TextView(context);
		coinstextView.setTextColor(0xFF000000);
		coinstextView.setTextSize(_coinstextviewIDSize.getHeight() / 1.3f / factory._density);
		coinstextView.setWidth(_coinstextviewIDSize.getWidth());
		coinstextView.setGravity(Gravity.LEFT);
		coinstextView.setId(R.id.id_coins_text);
		factory.addChild(_root, coinstextView,_coinstextviewIDSize);
		
		
		TextView levelView=new TextView(context);
		levelView.setId(R.id.id_userinfo_level);
		levelView.setTextColor(0xFF5B6272);
		levelView.setTextSize(_levelviewIDSize.getHeight() / 1.3f / factory._density);
		levelView.setWidth(_levelviewIDSize.getWidth());
		levelView.setGravity(Gravity.LEFT);
		factory.addChild(_root, levelView,_levelviewIDSize);
		

		TextView leveltextView=new TextView(context);
		leveltextView.setTextColor(0xFF000000);
		leveltextView.setTextSize(_leveltextviewIDSize.getHeight() / 1.3f / factory._density);
		leveltextView.setWidth(_leveltextviewIDSize.getWidth());
		leveltextView.setGravity(Gravity.LEFT);
		leveltextView.setId(R.id.id_level_text);
		factory.addChild(_root, leveltextView,_leveltextviewIDSize);
		
		return _root;
	}

	/**
	 * Shows an arrow at _pointerPoss[index]: 0 gets a down arrow and any other index a left arrow.
	 * An index other than 0 or 1 throws ArrayIndexOutOfBoundsException.
	 */
	public void showPointer(int index) {

		// Any existing arrow is stopped and removed first, so at most one arrow is in _root at a
		// time.
		if (_pointer != null) {
			_pointer.clearAnimation();
			_root.removeView(_pointer);
			_pointer = null;
		}
		
		LayoutSize ls = _pointerPoss[index];		
		if (_pointer == null) {
			_pointer = new ImageView(_context);	
			if (index == 0){
				_pointer.setImageBitmap(_bitmapRes.load(_context, "b_arrow_down.png"));
			}else{
				_pointer.setImageBitmap(_bitmapRes.load(_context, "b_arrow_left.png"));				
			}			
			_factory.addChild(_root, _pointer, _pointerSize);
			LayoutParams param = ((LayoutParams)_pointer.getLayoutParams());
			param.leftMargin = ls.getLeft(true);
			param.topMargin = ls.getTop(true);
		}
		
		Animation anim = _pointer.getAnimation();
		if (anim == null) {
			// Moves from the start position to (-width, +height) over 1000 ms, then back, without
			// end. Index 0 (0, 40) bobs 40 down; index 1 (50, 0) bobs 50 to the left.
			anim = new TranslateAnimation(0, -ls.getWidth(), 0, ls.getHeight());
			anim.setDuration(1000);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setRepeatCount(Animation.INFINITE);
			_pointer.setAnimation(anim);
		}
		
		anim.start();
		
		if (_pointer != null) _pointer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Stops the repeating animation before removing the arrow, and does nothing if no arrow is
	 * shown.
	 */
	public void hidePointer() {
		if (_pointer != null) {
			_pointer.clearAnimation();
			_root.removeView(_pointer);
			_pointer = null;
		}

	}
}
