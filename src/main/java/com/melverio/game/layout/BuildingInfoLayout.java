/*
 * Builds a floating panel of building details: a name, a star level, an upgrade progress bar with
 * its text, remaining-time and production texts, and upgrade, fully-upgraded and speed-up images
 * on a background. It uses the same steps as BuildingHelpInfoLayout, but has no header, so each
 * row sits 40 units higher and the root is shorter. getLayout sets the scaling flag and then
 * constructs the object. The constructor fixes the root box, and fillUpInParent builds the views
 * once and keeps the context and factory. showPointer then uses those to add an animated arrow, so
 * it works only after fillUpInParent.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.opengl.scale.CoordinateMapper;
import com.melverio.game.util.BitmapRes;

public class BuildingInfoLayout {

    /**
     * Panel width that matches the root box's 182 and decides which side of the anchor the panel
     * goes on.
     */
    private static final int LAYOUT_WIDTH = 182;
    
    /** 建筑名称*/
    LayoutSize _nameSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 10, 182, 37, 800, 480));
    
    /** 当前等级*/
    LayoutSize _levelIDNowSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 47, 182, 31, 800, 480));   
    
    /** 升级按钮*/
    LayoutSize _upgradeIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 15, 86, 152, 36, 800, 480));
    
    /** 已升满级*/
    LayoutSize _fullyupgradedIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 15, 86, 152, 36, 800, 480));
    
    /** 建筑升级进度条*/
    LayoutSize _progressTextIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 20, 129, 50, 38, 800, 480));
    
    /**
     * Boxes are left, top, width and height on an 800 by 480 WVGA frame; the bar starts at x 68,
     * right after the 50-wide progress text at x 20.
     */
    LayoutSize _progressBarIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 68, 136, 100, 15, 800, 480));
    
    /** 剩余*/
    LayoutSize _ramainIDNowSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 20, 151, 200, 38, 800, 480));
    
    /** 当前生产时间 */
    LayoutSize _timeNowSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 20, 179, 160, 38, 800, 480));
    
    /** 当前生产资源*/
    LayoutSize _profitNowSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 20, 199, 160, 38, 800, 480));

            
    /** 加速功能*/
    LayoutSize _speedupIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 15, 225, 152, 38, 800, 480));
                    
    /** 加速花费点数*/
    LayoutSize _speedupPointIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 135, 230, 60, 38, 800, 480));
    
    /**
     * A 61 by 61 box for the arrow image.
     */
    LayoutSize _pointerSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 61, 61, 800, 480));
    /**
     * Indexed by showPointer, so only 0 and 1 are valid and any other index throws; each entry
     * uses left and top as the arrow's margins and width 50 as how far it swings, with height 0.
     */
    LayoutSize[] _pointerPoss = new LayoutSize[]{
            new LayoutSize(new LayoutSize.Data(Screen.WVGA, 105, 74, 50, 0, 800, 480)),
            new LayoutSize(new LayoutSize.Data(Screen.WVGA, 105, 218, 50, 0, 800, 480))
    };

    /**
     * This panel owns it: it goes to the factory and the LevelImageView, loads the background and
     * the arrow, and is returned by getBitmapRes.
     */
    private BitmapRes _bitmapRes = new BitmapRes();
    /**
     * Set once in the constructor.
     */
    LayoutSize _rootSize;
    
    /**
     * Null until fillUpInParent first runs; the arrow is added into it.
     */
    private RelativeLayout _root;
    /**
     * Kept from fillUpInParent for showPointer.
     */
    private Context _context;
    /**
     * Kept from fillUpInParent for showPointer, which adds the arrow through it.
     */
    private LayoutFactory _factory;

    /**
     * The static flag is set before construction, so it already holds when the field initializers
     * create their LayoutSize objects.
     */
    public static BuildingInfoLayout getLayout(float scrollX, float width){
        LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = true;
        return new BuildingInfoLayout(scrollX, width);
    }
    
    /**
     * Only chooses where the root goes; the views are built by fillUpInParent.
     */
    private BuildingInfoLayout(float scrollX, float width){
                
        float scaleX = CoordinateMapper.getScaleX();
        float scale = CoordinateMapper.getScale();
    	// Above scale 1 only half the extra scale counts, e.g. scale 3 gives (1 + 1) / 3 ≈ 0.667
    	// times scaleX.
    	if(scale>1){
			float narrowingFactor=(1+(scale-1)/2)/scale;
			scaleX=scaleX*narrowingFactor;
		}
        // Example: scrollX 300, scaleX 0.5 and width 100 give 600 + 100 = 700; 700 + 182 >= 710,
        // so the panel flips to 600 - 182 = 418.
        float left = scrollX / scaleX + width;
        if(left + LAYOUT_WIDTH >= 710){
            left = scrollX / scaleX - LAYOUT_WIDTH;
        }
        
        // Pins a flipped box that would start left of 0 at the edge.
        if(left < 0)
            left = 0;
        // Root box: top 98, 182 wide and 285 high.
        _rootSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, (int)left, 98, 182, 285, 800, 480));
    }

    public BitmapRes getBitmapRes() {
        return _bitmapRes;
    }
      
    /**
     * Returns the cached root on repeat calls without touching the arguments.
     */
    public RelativeLayout fillUpInParent(Context context, RelativeLayout build, LayoutFactory factory) {
        if (_root != null) {
            return _root;
        }
        
        // Saved so showPointer can build views later; before this runs both are null.
        _context = context;
        _factory = factory;
        factory.setBitmapRes(_bitmapRes);

        _root = new RelativeLayout(context);
        factory.addChild(build, _root, _rootSize);
        _root.setId(R.id.id_building_info);
        _root.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(factory._res, R.drawable.buildinginfo_bg)));
        
        // Divisor 2.2 draws the name a little smaller than half its 37-high box.
        TextView textName = factory.addTextView(_root, R.id.id_building_name, null, 0xff733f01, _nameSize.getHeight() / 2.2f / factory._density, Gravity.CENTER, true, _nameSize);
        textName.setTypeface(null, Typeface.BOLD);
        
        ProgressBar progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressbar.setId(R.id.id_progress_bar);
        progressbar.setMax(100);
        // Out of 100, starting at 20.
        progressbar.setProgress(20);
        
        factory.addChild(_root, progressbar, _progressBarIDSize);
        TextView progressText = factory.addTextView(_root, R.id.id_progress_text, null, 0xff000000, _progressTextIDSize.getHeight() / 2.0f / factory._density, Gravity.LEFT, true, _progressTextIDSize);
        progressText.setTypeface(null, Typeface.BOLD);

        // Divisor 2.5 gives the smallest text in the panel.
        factory.addTextView(_root, R.id.id_remain, null, 0xff000000, _ramainIDNowSize.getHeight() / 2.5f / factory._density, Gravity.LEFT, true, _ramainIDNowSize);
        
        TextView profitText = factory.addTextView(_root, R.id.id_profit_now, null, 0xff733f01, _profitNowSize.getHeight() / 2.0f / factory._density, Gravity.LEFT, true, _profitNowSize);
        profitText.setTypeface(null, Typeface.BOLD);
        TextView timeText = factory.addTextView(_root, R.id.id_producttime_now, null, 0xff733f01, _timeNowSize.getHeight() / 2.0f / factory._density, Gravity.LEFT, true, _timeNowSize);
        timeText.setTypeface(null, Typeface.BOLD);
        
        // The LevelImageView gets the flag set in getLayout and starts at level 1 of 3.
        LevelImageView curlevel = new LevelImageView(context, _bitmapRes, LayoutSize.NEED_SCALED_IN_LARGE_SCREEN);
        curlevel.setId(R.id.id_level_now);
        curlevel.setTotalLevels(3);
        curlevel.setLevel(1);
        // The wrapper centres the level view across the 182-wide row.
        LinearLayout starsback = new LinearLayout(context);
        starsback.setOrientation(LinearLayout.VERTICAL);
        starsback.setGravity(Gravity.CENTER);
       	starsback.addView(curlevel);
        factory.addChild(_root, starsback, _levelIDNowSize);

        factory.addImageView2(R.drawable.speedup_a,R.drawable.speedup_b, _root, _speedupIDSize).setId(R.id.id_speedup);
        
        factory.addImageView2(R.drawable.upgrade_a,R.drawable.upgrade_b, _root, _upgradeIDSize).setId(R.id.id_upgrade);
        
        // Uses the upgrade button's exact box, so the two images overlap.
        factory.addImageView2(R.drawable.fully_upgraded,R.drawable.fully_upgraded, _root, _fullyupgradedIDSize).setId(R.id.id_fully_upgraded);
                
        // Added after the speed-up image and inside its span, so this text is drawn over the
        // image's right end.
        TextView speedup = factory.addTextView(_root, R.id.id_speedup_point, null, 0xff154465,_speedupPointIDSize.getHeight() / 2.0f / factory._density, Gravity.LEFT, true, _speedupPointIDSize);
        speedup.setTypeface(null, Typeface.BOLD);
       
        return _root;
    }
    
    /**
     * Requires fillUpInParent to have run, since it uses _context, _factory and _root. The arrow
     * is created and positioned on the first call only, then reused.
     */
    public void showPointer(int _index) {
        LayoutSize ls = _pointerPoss[_index];
        if (_pointer == null) {
            _pointer = new ImageView(_context);
            _pointer.setImageBitmap(_bitmapRes.load(_context, "b_arrow_left.png"));
            _factory.addChild(_root, _pointer, _pointerSize);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) _pointer.getLayoutParams();

            // Margins are set on the params that addChild attached.
            param.leftMargin = ls.getLeft(true);
            param.topMargin = ls.getTop(true);
        }

        // The view's current animation is reused, so the TranslateAnimation is built only once.
        Animation anim = _pointer.getAnimation();
        if (anim == null) {
            // Slides left by the entry's width (50 before scaling) and back again, 1000 ms each
            // way, forever.
            anim = new TranslateAnimation(0, -ls.getWidth(), 0, 0);
            anim.setDuration(1000);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            _pointer.setAnimation(anim);
        }

        // Restarting on every call sends the swing back to its start.
        anim.start();

        if (_pointer != null) {
            _pointer.setVisibility(View.VISIBLE);
        }
    }
    private ImageView _pointer;
}
