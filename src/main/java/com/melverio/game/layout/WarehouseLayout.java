/*
 * Builds the warehouse screen and the two kinds of grid cell that an adapter can ask for. The
 * screen is a full-size panel holding a close button, three tab images, a sell button, a title
 * image and a GridView. The cell kinds are an item cell and a material cell. fillUpInParent must
 * run first, because it stores the Context and LayoutFactory that getUtilRoot and
 * getMaterialUtilRoot read later; calling either cell builder earlier fails on the null _factory.
 * All images load through one BitmapRes owned by this instance, which is handed to the factory
 * before each build. Places come from the LayoutSize fields, though the code replaces some of them
 * with explicit margins and FILL_PARENT values.
 */
package com.melverio.game.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.util.BitmapRes;
import com.melverio.game.util.CustomizeFontMgr;
import com.melverio.game.util.Utils;

public class WarehouseLayout {

    /**
     * Clears the static LayoutSize.NEED_SCALED_IN_LARGE_SCREEN flag, which every layout class
     * shares, before the constructor runs, so the flag is already false when this instance's field
     * initializers create their LayoutSize objects.
     */
    public static WarehouseLayout getLayout() {
        LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = false;
        return new WarehouseLayout();
    }

    private WarehouseLayout() {
    }

    public BitmapRes getBitmapRes() {
        return _bitmapRes;
    }

    public RelativeLayout fillUpInParent(final Context context, final RelativeLayout parent, final LayoutFactory factory) {
        // Builds only once per instance: a later call returns the same root, neither adding it to
        // the new parent nor using the new factory.
        if (_root != null) {
            return _root;
        }

        factory.setBitmapRes(_bitmapRes);
        _context = context;
        _factory = factory;
        _root = new RelativeLayout(context);
        _root.setId(R.id.id_warehouse);
        _root.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(factory._res, R.drawable.window)));

        factory.addChild(parent, _root, LayoutSize.getFullSize());
        View close = null;
        // Large screens get the l_ drawables and other screens the b_ drawables, both placed with
        // the same size objects.
        if(Utils.isLargeScreen(context)){
            close = factory.addImageView(R.drawable.l_close_a, _root, _closeClickIDSize);
        }else{
            close = factory.addImageView(R.drawable.b_close_a, _root, _closeClickIDSize);
        }
        close.setId(R.id.id_close_click);
        RelativeLayout.LayoutParams closeParam = (RelativeLayout.LayoutParams)close.getLayoutParams();
        // Pins the close button to the root's right edge.
        closeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        GridView grid = new GridView(context);
        grid.setId(R.id.id_ware_grid);
        grid.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(factory._res, R.drawable.inner_border)));
        // Columns are as wide as an item cell from getUtilRoot; with AUTO_FIT and
        // STRETCH_COLUMN_WIDTH the grid fits as many such columns as its width allows and spreads
        // the leftover space across them.
        grid.setColumnWidth(_unitIDSize.getWidth());
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setGravity(Gravity.CENTER);
        grid.setVerticalSpacing(_GridIDSpacing.getHeight());
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // Bottom padding is half the top padding.
        grid.setPadding(_GridIDPadding.getWidth(), _GridIDPadding.getHeight(), _GridIDPadding.getWidth(), _GridIDPadding.getHeight() / 2);
        factory.addChild(_root, grid, _GridIDSize);

        RelativeLayout.LayoutParams gridParam = (RelativeLayout.LayoutParams) grid.getLayoutParams();
        // Replaces the top and size from _GridIDSize: the grid starts below the tab row plus a
        // margin and fills the rest of the root. With the declared values that is 7 + 51 = 58.
        gridParam.topMargin = _itemClickIDSize.getTop(true) + _marginSize.getHeight();
        gridParam.width = RelativeLayout.LayoutParams.FILL_PARENT;
        gridParam.height = RelativeLayout.LayoutParams.FILL_PARENT;


        View sell = factory.addImageView(R.drawable.b_warestore_sell, _root, _sellSize);
        sell.setId(R.id.id_ware_sell);
        RelativeLayout.LayoutParams sellParam = (RelativeLayout.LayoutParams) sell.getLayoutParams();
        // Puts sell directly under the click tab row: 7 + 56 = 63 with the declared values.
        sellParam.topMargin = _itemClickIDSize.getTop(true) + _itemClickIDSize.getHeight();

        if(Utils.isLargeScreen(context)){
            // RelativeLayout draws children in the order they were added, so these 56-high click
            // tabs go under the shadow and under the 74-high _a images that are added later at the
            // same left and top.
            factory.addImageView(R.drawable.l_items_b, _root, _itemClickIDSize).setId(R.id.id_item_click);
            factory.addImageView(R.drawable.l_waredecorate_b, _root, _decorClickIDSize).setId(R.id.id_warehouse_decor_click);
            factory.addImageView(R.drawable.l_materials_b, _root, _materialClickIDSize).setId(R.id.id_material_click);
        }else{
            factory.addImageView(R.drawable.b_items_b, _root, _itemClickIDSize).setId(R.id.id_item_click);
            factory.addImageView(R.drawable.b_waredecorate_b, _root, _decorClickIDSize).setId(R.id.id_warehouse_decor_click);
            factory.addImageView(R.drawable.b_materials_b, _root, _materialClickIDSize).setId(R.id.id_material_click);
        }

        ImageView gridShadow = new ImageView(_context);
        gridShadow.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(_factory._res, R.drawable.inner_border_shadow)));
        factory.addChild(_root, gridShadow, _gridShadowSize);
        RelativeLayout.LayoutParams shadowParam = (RelativeLayout.LayoutParams)gridShadow.getLayoutParams();
        // Ends the shadow exactly at the bottom of the click tabs: 7 + 56 - 7 = 56, so the 7-high
        // strip covers 56 to 63, the line where sell starts.
        shadowParam.topMargin = _itemClickIDSize.getTop(true) + _itemClickIDSize.getHeight() - _gridShadowSize.getHeight();
        shadowParam.width = RelativeLayout.LayoutParams.FILL_PARENT;

        if(Utils.isLargeScreen(context)){
            // Added after the shadow, so these taller tab images are drawn over it and over the
            // matching click images.
            factory.addImageView(R.drawable.l_items_a, _root, _itemIDSize).setId(R.id.id_item);
            factory.addImageView(R.drawable.l_waredecorate_a, _root, _decorIDSize).setId(R.id.id_warehouse_decor);
            factory.addImageView(R.drawable.l_materials_a, _root, _materialIDSize).setId(R.id.id_material);
        }else{
            factory.addImageView(R.drawable.b_items_a, _root, _itemIDSize).setId(R.id.id_item);
            factory.addImageView(R.drawable.b_waredecorate_a, _root, _decorIDSize).setId(R.id.id_warehouse_decor);
            factory.addImageView(R.drawable.b_materials_a, _root, _materialIDSize).setId(R.id.id_material);
        }
        
        // Added last, so the title image draws over every earlier child of the root.
        factory.addImageView(R.drawable.warehouse, _root, _warehouseIDSize).setId(R.id.id_ware);

        return _root;
    }

    /**
     * Creates a new item cell on each call, and the ids inside repeat in every cell, so a cell's
     * views have to be looked up from that cell's own root. fillUpInParent must have run first.
     */
    public View getUtilRoot() {

        // Repeats the setBitmapRes from fillUpInParent, since the factory object is held across
        // calls and may have been given another BitmapRes since then.
        _factory.setBitmapRes(_bitmapRes);

        RelativeLayout unitRoot = new RelativeLayout(_context);
        // Uses AbsListView.LayoutParams because the cell becomes a GridView child; its width
        // matches the column width set in fillUpInParent.
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(_unitIDSize.getWidth(), _unitIDSize.getHeight());
        unitRoot.setLayoutParams(param);
        unitRoot.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(_factory._res, R.drawable.grid_unit_bg)));

        // The text size is the name box height divided by 2.2 and then by the factory's _density;
        // with the declared height of 38, the first step gives about 17.3.
        _factory.addTextView(unitRoot, R.id.id_ware_unit_name, null, 0xff876700, _unitNameIDSize.getHeight() / 2.2f / _factory._density, Gravity.LEFT, true, _unitNameIDSize);

        RelativeLayout _numbg = new RelativeLayout(_context);
        _numbg.setId(R.id.id_ware_unit_num_bg);
        _numbg.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(_factory._res, R.drawable.facilitynum_bg)));
        _factory.addChild(unitRoot, _numbg, _unitNumBgSize);

        // The count is added inside _numbg, so the offsets in _unitNumSize are measured from that
        // badge and not from the cell.
        TextView num = _factory.addTextView(_numbg, R.id.id_ware_unit_num, null,0xffffffff, _unitNumSize.getHeight() / 1.3f / _factory._density, Gravity.CENTER_HORIZONTAL, true, _unitNumSize);
        num.setTypeface(null, Typeface.BOLD);

        // The star row holds three levels and starts at level 1; the real level is set later
        // through R.id.id_ware_unit_level.
        LevelImageView curlevel = new LevelImageView(_context, _bitmapRes, false);
        curlevel.setResIds("small_star_b.png", "small_star_a.png");
        curlevel.setId(R.id.id_ware_unit_level);
        curlevel.setTotalLevels(3);
        curlevel.setLevel(1);
        // A vertical LinearLayout with centre gravity centres the star view inside the
        // _levelIDNowSize box.
        LinearLayout stars = new LinearLayout(_context);
        stars.setOrientation(LinearLayout.VERTICAL);
        stars.setGravity(Gravity.CENTER);
        stars.addView(curlevel);
        _factory.addChild(unitRoot, stars, _levelIDNowSize);

        // Left without an image; it is filled later through R.id.id_ware_unit_face.
        ImageView face = new ImageView(_context);
        face.setId(R.id.id_ware_unit_face);
        _factory.addChild(unitRoot, face, _faceIDSize);

        _factory.addImageView(R.drawable.b_place_a, unitRoot, _placeIDSize).setId(R.id.id_ware_unit_place);
        return unitRoot;
    }
    
    /**
     * Builds a material cell with the same steps and precondition as getUtilRoot: a centred
     * background plate, a centred face and a count set in a bundled font.
     */
    public View getMaterialUtilRoot() {

        _factory.setBitmapRes(_bitmapRes);

        RelativeLayout unitRoot = new RelativeLayout(_context);
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(_MaterialunitIDSize.getWidth(), _MaterialunitIDSize.getHeight());
        unitRoot.setLayoutParams(param);
        unitRoot.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(_factory._res, R.drawable.grid_unit_bg)));

        _factory.addTextView(unitRoot, R.id.id_ware_material_unit_name, null, Color.BLACK, _MaterialunitNameIDSize.getHeight() / 2.0f / _factory._density, Gravity.CENTER, true, _MaterialunitNameIDSize);
        
        ImageView itemBg = new ImageView(_context);
        itemBg.setScaleType(ScaleType.FIT_XY);
        itemBg.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(_factory._res, R.drawable.christmas_material_bg)));
        _factory.addChild(unitRoot, itemBg, _MaterialItemBgSize);
        RelativeLayout.LayoutParams bgParam = (RelativeLayout.LayoutParams)itemBg.getLayoutParams();
        bgParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        ImageView face = new ImageView(_context);
        face.setId(R.id.id_ware_material_unit_face);
        face.setScaleType(ScaleType.FIT_XY);
        _factory.addChild(unitRoot, face, _MaterialfaceIDSize);
        RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams)face.getLayoutParams();
        // The plate and the face are both centred horizontally. Vertically the face runs from 65
        // to 169 (65 + 104), which lies inside the plate's 40 to 179.
        param1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        TextView Num = _factory.addTextView(unitRoot, R.id.id_ware_material_unit_num, null, 0xff6c3b00, _MaterialNumSize.getHeight() / 2.0f / _factory._density, Gravity.LEFT, true, _MaterialNumSize);
        // A new CustomizeFontMgr is created and initialised with ariblk.ttf on every call.
        CustomizeFontMgr font = new CustomizeFontMgr();
        font.init(_context, "ariblk.ttf");
        font.setFontAndBoldStyle(Num);
        
        return unitRoot;
    }

    /**
     * Each tab has a display size and a click size with the same left and top but different
     * heights (74 and 56); the left values step by 115.
     */
    LayoutSize _itemIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 5, 7, 113, 74, 800, 480));
    LayoutSize _itemClickIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 5, 7, 113, 56, 800, 480));

    LayoutSize _decorIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 120, 7, 113, 74, 800, 480));
    LayoutSize _decorClickIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 120, 7, 113, 56, 800, 480));
    
    LayoutSize _materialIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 235, 7, 113, 74, 800, 480));
    LayoutSize _materialClickIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 235, 7, 113, 56, 800, 480));

    LayoutSize _warehouseIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 500, 7, 211, 47, 800, 480));
    LayoutSize _closeClickIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 732, 0, 84, 79, 800, 480));
    /**
     * The code replaces some of these declared values in fillUpInParent: the grid's top and size,
     * and the shadow's top and width.
     */
    LayoutSize _GridIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 80, 800, 429, 800, 480));
    LayoutSize _gridShadowSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 63, 800, 7, 800, 480));
    /**
     * Padding and spacing are declared with four values, unlike the others, and are read only
     * through getWidth and getHeight.
     */
    LayoutSize _GridIDPadding = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 10, 40));
    LayoutSize _GridIDSpacing = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 10, 10));
    LayoutSize _marginSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 0, 51, 800, 480));
    LayoutSize _sellSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 670, 0, 109, 36, 800, 480));

    /**
     * Used both as the grid's column width and as each item cell's size.
     */
    LayoutSize _unitIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 190, 195, 800, 480));
    LayoutSize _unitNameIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 20, 12, 197, 38, 800, 480));
    LayoutSize _unitNumBgSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 146, 9, 28, 40, 800, 480));
    LayoutSize _unitNumSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 8, 28, 20, 800, 480));
    LayoutSize _levelIDNowSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 12, 45, 90, 22, 800, 480));
    LayoutSize _faceIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 75, 60, 105, 85, 800, 480));
    LayoutSize _placeIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 28, 150, 133, 27, 800, 480));
    
    LayoutSize _MaterialunitIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 0, 190, 195, 800, 480));
    LayoutSize _MaterialunitNameIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0,5, 190, 40, 800, 480));
    LayoutSize _MaterialfaceIDSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 65, 119, 104, 800, 480));
    LayoutSize _MaterialNumSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 25, 40, 190, 50, 800, 480));
    LayoutSize _MaterialItemBgSize = new LayoutSize(new LayoutSize.Data(Screen.WVGA, 0, 40, 162, 139, 800, 480));

    private BitmapRes _bitmapRes = new BitmapRes();
    /**
     * Set by the first fillUpInParent call; once it is non-null the layout counts as built.
     */
    private RelativeLayout _root;
    /**
     * Saved by fillUpInParent for the cell builders, which have no parameters of their own.
     */
    private Context _context;
    private LayoutFactory _factory;
}
