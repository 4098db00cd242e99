/*
 * Builds a floating panel of building details from absolutely positioned child views: a name, a
 * star level, an upgrade progress bar with its text, remaining-time and production texts, upgrade,
 * fully-upgraded and speed-up images, and a header with an icon, two labels and a user-ID text.
 * getLayout sets the shared scaling flag and then constructs the object. The constructor only
 * decides where the root box goes beside an anchor. fillUpInParent builds every view inside that
 * root on its first call and returns the same root on later calls.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.opengl.scale.CoordinateMapper;
import com.melverio.game.util.BitmapRes;

public class BuildingHelpInfoLayout{
    /**
     * Panel width in the same units as the LayoutSize boxes; it equals the width of the root box
     * and decides whether the panel fits to the right of the anchor or must flip to its left.
     */
    private static final int LAYOUT_WIDTH = 182;
    
    /** 状态图标 */
    LayoutSize _statuSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 80, 58, 800, 480));
    /** 协助*/
    LayoutSize _helpSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 77, 18, 90, 30, 800, 480));
    /** 用户ID*/
    LayoutSize _userIdSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 67, 35, 100, 30, 800, 480));
    /** 正在生产*/
    LayoutSize _producingSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 67, 25, 100, 35, 800, 480));
    /** 建筑名称*/
    LayoutSize _nameSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 50, 182, 37, 800, 480));    
    /** 当前等级*/
    LayoutSize _levelIDNowSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 87, 182, 31, 800, 480));
        
    /** 升级按钮*/
    LayoutSize _upgradeIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 15, 126, 152, 36, 800, 480));
    /** 已升满级*/
    LayoutSize _fullyupgradedIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 15, 126, 152, 36, 800, 480));
    /** 建筑升级进度条*/
    LayoutSize _progressTextIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 20, 169, 50, 38, 800, 480));    
    /**
     * Every box lists left, top, width and height on an 800 by 480 WVGA frame; this bar starts at
     * x 68, just past the 50-wide progress text that begins at x 20, and its 15-high band falls
     * inside that text's 38-high row.
     */
    LayoutSize _progressBarIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 68, 176, 100, 15, 800, 480));
    
    
    /** 剩余*/
    LayoutSize _ramainIDNowSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 20, 191, 200, 38, 800, 480));
    /** 当前生产时间 */
    LayoutSize _timeNowSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 20, 219, 160, 38, 800, 480));
    /** 当前生产资源*/
    LayoutSize _profitNowSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 20, 239, 160, 38, 800, 480));
               
    /** 加速功能*/
    LayoutSize _speedupIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 15, 265, 152, 38, 800, 480));
    /** 加速花费点数*/
    LayoutSize _speedupPointIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 135, 270, 60, 38, 800, 480));

    /**
     * Owned by this panel: handed to the factory and the LevelImageView and used for the
     * background, and exposed through getBitmapRes so callers can reach what was loaded here.
     */
    private BitmapRes _bitmapRes = new BitmapRes();
    /**
     * Assigned once by the constructor; fillUpInParent uses it to place the root inside the
     * parent.
     */
    LayoutSize _rootSize;
    
    /**
     * Stays null until fillUpInParent first runs, and from then on acts as the built-once guard.
     */
    private RelativeLayout _root;

    /**
     * The flag is static and is set before construction, so it already holds when the field
     * initializers build their LayoutSize objects; nothing here resets it.
     */
    public static BuildingHelpInfoLayout getLayout(float scrollX, float width){
        LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = true;
        return new BuildingHelpInfoLayout(scrollX, width);
    }
    
    /**
     * Works out only the root box; no views exist until fillUpInParent is called.
     */
    private BuildingHelpInfoLayout(float scrollX, float width){
        float scaleX = CoordinateMapper.getScaleX();
        float scale = CoordinateMapper.getScale();
    	// With scale above 1, only half of the extra scale is kept, e.g. scale 2 gives (1 + 0.5) /
    	// 2 = 0.75, so scaleX is multiplied by 0.75.
    	if(scale>1){
			float narrowingFactor=(1+(scale-1)/2)/scale;
			scaleX=scaleX*narrowingFactor;
		}
        // Places the panel just right of the anchor, e.g. scrollX 600, scaleX 1, width 80 gives
        // 680; since 680 + 182 >= 710 it flips to 600 - 182 = 418, left of the anchor.
        float left = scrollX / scaleX +width;
        if(left + LAYOUT_WIDTH >= 710){
            left = scrollX / scaleX - LAYOUT_WIDTH;
        }
        
        // Flipping left can go negative near the left edge, so the box is pinned at x 0.
        if(left < 0)
            left = 0;
        // Root box: top 78, 182 wide and 326 high.
        _rootSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, (int)left, 78, 182, 326, 800, 480));
    }

    public BitmapRes getBitmapRes() {
        return _bitmapRes;
    }
    
    /**
     * Idempotent: once _root exists it is returned at once, and the context, parent and factory of
     * later calls are ignored.
     */
    public RelativeLayout fillUpInParent(Context context, RelativeLayout build, LayoutFactory factory) {
        if (_root != null) {
            return _root;
        }

        // The factory gets this panel's BitmapRes before any child is added through it.
        factory.setBitmapRes(_bitmapRes);

        _root = new RelativeLayout(context);
        factory.addChild(build, _root, _rootSize);
        _root.setId(R.id.id_building_help_info);
        // The background bitmap is loaded through _bitmapRes using the factory's resources.
        _root.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(factory._res, R.drawable.buildinginfo_help_bg)));
        
        ImageView statu = new ImageView(context);
        statu.setId(R.id.id_building_statu);
        statu.setScaleType(ImageView.ScaleType.FIT_XY);
        statu.setImageResource(R.drawable.help_icon);
        factory.addChild(_root, statu, _statuSize);        
        // The params are read back after addChild and then get a rule pinning the icon to the
        // root's left edge.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) statu.getLayoutParams();
        param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        
        // Text size is half the box height over the density, e.g. a height of 30 at density 1.5
        // gives 30 / 2 / 1.5 = 10.
        factory.addTextView(_root, R.id.id_building_help, context.getString(R.string.helpby),0xff6a6a6a, _helpSize.getHeight() / 2.0f / factory._density, Gravity.RIGHT, true, _helpSize);
        TextView userIDText = factory.addTextView(_root, R.id.id_building_userid, null,0xff6a6a6a, _userIdSize.getHeight() / 2.0f / factory._density, Gravity.RIGHT, true, _userIdSize);
        // Long user IDs are cut at the end with an ellipsis instead of spilling out of the
        // 100-wide box.
        userIDText.setEllipsize(TextUtils.TruncateAt.END);
        factory.addTextView(_root, R.id.id_building_producing, context.getString(R.string.producing),0xff6a6a6a, _producingSize.getHeight() / 2.0f / factory._density, Gravity.RIGHT, true, _producingSize);         

        // Divides by 2.2 rather than 2, so the name is drawn a little smaller than its box would
        // give.
        TextView textName = factory.addTextView(_root, R.id.id_building_name, null, 0xff733f01, _nameSize.getHeight() / 2.2f / factory._density, Gravity.CENTER, true, _nameSize);
        textName.setTypeface(null, Typeface.BOLD);
        
        ProgressBar progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressbar.setId(R.id.id_progress_bar);
        // Progress runs out of 100 and starts at 20.
        progressbar.setMax(100);
        progressbar.setProgress(20);
        factory.addChild(_root, progressbar, _progressBarIDSize);
        
        TextView progressText = factory.addTextView(_root, R.id.id_progress_text, null, 0xff000000, _progressTextIDSize.getHeight() / 2.0f / factory._density, Gravity.LEFT, true, _progressTextIDSize);
        progressText.setTypeface(null, Typeface.BOLD);

        // Divisor 2.5 makes the remaining-time text the smallest text in the panel.
        factory.addTextView(_root, R.id.id_remain, null, 0xff000000, _ramainIDNowSize.getHeight() / 2.5f / factory._density, Gravity.LEFT, true, _ramainIDNowSize);
        TextView profitText = factory.addTextView(_root, R.id.id_profit_now, null, 0xff733f01, _profitNowSize.getHeight() / 2.0f / factory._density, Gravity.LEFT, true, _profitNowSize);
        profitText.setTypeface(null, Typeface.BOLD);
        TextView timeText = factory.addTextView(_root, R.id.id_producttime_now, null, 0xff733f01, _timeNowSize.getHeight() / 2.0f / factory._density, Gravity.LEFT, true, _timeNowSize);
        timeText.setTypeface(null, Typeface.BOLD);
        
        // Receives the same flag set in getLayout, plus the panel's BitmapRes; it starts at level
        // 1 of 3.
        LevelImageView curlevel = new LevelImageView(context, _bitmapRes, LayoutSize.NEED_SCALED_IN_LARGE_SCREEN);
        curlevel.setId(R.id.id_level_now);
        curlevel.setTotalLevels(3);
        curlevel.setLevel(1);
        // The vertical, centre-gravity wrapper keeps the level view centred inside the full
        // 182-wide row.
        LinearLayout starsback = new LinearLayout(context);
        starsback.setOrientation(LinearLayout.VERTICAL);
        starsback.setGravity(Gravity.CENTER);
       	starsback.addView(curlevel);
        factory.addChild(_root, starsback, _levelIDNowSize);

        factory.addImageView2(R.drawable.speedup_a,R.drawable.speedup_b, _root, _speedupIDSize).setId(R.id.id_speedup);
        factory.addImageView2(R.drawable.upgrade_a,R.drawable.upgrade_b, _root, _upgradeIDSize).setId(R.id.id_upgrade);
        // Shares the upgrade button's exact box, so both images sit in the same spot.
        factory.addImageView2(R.drawable.fully_upgraded,R.drawable.fully_upgraded, _root, _fullyupgradedIDSize).setId(R.id.id_fully_upgraded);
               
        // Lies over the right end of the speed-up image (x 135 inside 15 to 167); because it is
        // added later, it is drawn on top of that image.
        TextView speedup = factory.addTextView(_root, R.id.id_speedup_point, null, 0xff154465,_speedupPointIDSize.getHeight() / 2.0f / factory._density, Gravity.LEFT, true, _speedupPointIDSize);
        speedup.setTypeface(null, Typeface.BOLD);
       
        // The same root is returned here and on every later call.
        return _root;
    }
}
