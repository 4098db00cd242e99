/*
 * Builds a small construction-info panel beside an on-screen object, holding a status image, name,
 * type text, progress bar and text, remaining time, and a speed-up button with a points label. The
 * constructor converts the object's scaled position into 800x480 layout space and stores the panel
 * box, then fillUpInParent builds the views once and keeps the context, factory and root.
 * showPointer needs those stored values, so it has to run after fillUpInParent; on first use it
 * adds an animated arrow.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.opengl.scale.CoordinateMapper;
import com.melverio.game.util.BitmapRes;

public class ConstructionLayout {
    
    /**
     * Panel size in layout units, used both for the box and for the edge checks in the
     * constructor.
     */
    private static final int LAYOUT_HEIGHT = 173;
    private static final int LAYOUT_WIDTH = 179;
    private RelativeLayout _root;
    /**
     * The context and factory are kept only so showPointer can add the arrow later.
     */
    private Context _context;
    
    private LayoutFactory _factory;
    private ImageView _pointer;
    
    /**
     * Unlike the fixed boxes, this one is computed in the constructor from the object's position.
     */
    LayoutSize _rootSize;
    LayoutSize _statuSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 67, 69, 800, 480));
    LayoutSize _buildingSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 70, 20, 90, 30, 800, 480));
    LayoutSize _nameSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 60, 40, 100, 40, 800, 480));
    LayoutSize _progressTextIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 20, 67, 50, 38, 800, 480));
    LayoutSize _progressBarIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 68, 74, 100, 15, 800, 480));
    LayoutSize _ramainIDNowSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 20, 89, 200, 38, 800, 480));
    LayoutSize _speedupIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 14, 117, 152, 38, 800, 480));
    LayoutSize _speedupPointIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 135, 122, 60, 38, 800, 480));
    LayoutSize _pointerSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 105, 106, 61, 61, 800, 480));
    LayoutSize _pointerAnimSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 50,0, 800, 480));
    
    
    private BitmapRes _bitmapRes = new BitmapRes();
    
    public static ConstructionLayout getLayout(float objX, float objY, float w , float h){
        LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = true;
        return new ConstructionLayout(objX, objY,w,h);
    }
    
    // Places the panel beside the object, kept inside the 800x480 layout area
    private ConstructionLayout(float objX, float objY, float w,float h){
        float scaleX = CoordinateMapper.getScaleX();
        float scaleY = CoordinateMapper.getScaleY();
        float scale = CoordinateMapper.getScale();
        // For scale above 1, only half the extra scale is kept: s2 = (1 + (scale-1)/2)/scale, so
        // for scale 2, s2 = 1.5/2 = 0.75 and a factor of 2 becomes 1.5.
        if(scale > 1){
            float s2 = (1 + (scale-1) / 2) / scale;
            scaleX  *= s2;
            scaleY *= s2;
        }
        int x,y;
        objX = objX/ scaleX;
        objY = objY/ scaleY;
        // Places the panel to the right of the object first; if it would reach x 710, it moves
        // left of it, e.g. objX 600, w 50 gives 650, 650+179 = 829 >= 710, so x = 600-179 = 421.
        x = (int)(objX + w );
        if (x+LAYOUT_WIDTH >= 710) {
            x = (int)(objX - LAYOUT_WIDTH);
        }
        if (x < 0) {
            x = 0;
        }
        // Flips y against the 480 height so it is measured from the top, like the layout offsets.
        objY = 480 - objY;
        // Centres the panel on the object: objY 100 becomes 380, and with h 40, y = 380-20-86 =
        // 274 (173/2 truncates to 86).
        y = (int)(objY - h/2 - LAYOUT_HEIGHT / 2);
        // Clamps to 480-173 = 307 so the panel stays within the bottom edge.
        if (y + LAYOUT_HEIGHT >= 480) {
            y = 480-LAYOUT_HEIGHT;
        }
        // Checked last, so when both limits apply the top bound of 90 wins.
        if (y <= 90) {
            y = 90;
        }
        _rootSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, x, y, LAYOUT_WIDTH, LAYOUT_HEIGHT,  800, 480));
    }
    
    public BitmapRes getBitmapRes(){
        return _bitmapRes;
    }
    
    public RelativeLayout fillUpInParent(Context context, RelativeLayout parent, LayoutFactory factory){
        if(_root != null) return _root;     
        
        _context = context;
        _factory = factory;
        // Set before any image view is added so the factory loads through this layout's BitmapRes.
        factory.setBitmapRes(_bitmapRes);
        
        _root = new RelativeLayout(context);
        
        factory.addChild(parent, _root, _rootSize);
        
        _root.setId(R.id.id_construction_info); 
        
        _root.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(factory._res, R.drawable.bg_construction)));
        
        ImageView statu = new ImageView(context);
        statu.setId(R.id.id_construction_statu);
        statu.setScaleType(ScaleType.FIT_XY);
        factory.addChild(_root, statu, _statuSize);
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams)statu.getLayoutParams();
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        
        // The name font uses /2.3, giving 40/2.3 ≈ 17.4 before density; long names are cut with an
        // ellipsis.
        TextView building_name = factory.addTextView(_root, R.id.id_construction_name, null,  0xFF733F01, _nameSize.getHeight()/2.3f/factory._density,Gravity.RIGHT, true, _nameSize);
        building_name.setEllipsize(TextUtils.TruncateAt.END);
        building_name.setTypeface(null, Typeface.BOLD);
        
        TextView building = factory.addTextView(_root, R.id.id_construction_building, null,  0xFF646463, _buildingSize.getHeight()/2.0f/factory._density,Gravity.RIGHT, true,_buildingSize);
        
        // Horizontal style through the theme attribute; the range is 0–100 and it shows 20 until
        // updated.
        ProgressBar progress=new ProgressBar(context,null,android.R.attr.progressBarStyleHorizontal);
        progress.setId(R.id.id_construction_progress_bar);
        progress.setMax(100);
        progress.setProgress(20);
        factory.addChild(_root, progress, _progressBarIDSize);
        
        TextView progress_text = factory.addTextView(_root, R.id.id_construction_progress_text, null,  0xFF000000, _progressTextIDSize.getHeight()/2.0f/factory._density,Gravity.LEFT, true,_progressTextIDSize);
        progress_text.setTypeface(null, Typeface.BOLD);
        
        // Uses /2.5, so 38/2.5 = 15.2 before density, smaller than the other texts.
        TextView remainNow = factory.addTextView(_root, R.id.id_construction_remain, null,  0xFF000000, _ramainIDNowSize.getHeight()/2.5f/factory._density,Gravity.LEFT, true,_ramainIDNowSize);
        
      
        View speedup = factory.addImageView2(R.drawable.speedup_a, R.drawable.speedup_b, _root, _speedupIDSize);
        speedup.setId(R.id.id_construction_speedup);

        TextView speedup_point = factory.addTextView(_root, R.id.id_construction_speedup_point, null,  0xFF154465, _speedupPointIDSize.getHeight()/2.0f/factory._density,Gravity.LEFT, true,_speedupPointIDSize);
        speedup_point.setTypeface(null, Typeface.BOLD);
                
        return _root;
    }   
    
    /**
     * Uses _context, _factory and _root, which are set only by fillUpInParent.
     */
    public void showPointer(int index) {
        // The arrow is created and added once; later calls reuse it.
        if (_pointer == null){
            _pointer = new ImageView(_context);
            _pointer.setImageBitmap(_bitmapRes.load(_context, "b_arrow_left.png"));
            _factory.addChild(_root, _pointer, _pointerSize);
        }
        // An animation attached by an earlier call is reused and restarted, so repeated calls do
        // not stack animations.
        Animation animation = _pointer.getAnimation();
        if (animation == null) {
            // Slides left by the _pointerAnimSize width over 1000 ms, then reverses, repeating
            // without end.
            animation = new TranslateAnimation(0, -_pointerAnimSize.getWidth(), 0, 0);
            animation.setDuration(1000);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(Animation.INFINITE);
            _pointer.setAnimation(animation);
        }
        animation.start();
        if (_pointer != null) {
            _pointer.setVisibility(View.VISIBLE);
        }
    }

}
