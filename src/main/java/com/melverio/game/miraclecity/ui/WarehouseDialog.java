/*
 * Shows the warehouse panel over the game map, with three tabs whose grids list stored farmland
 * and buildings, decors, and avatars with a positive count. A single instance is kept in a static
 * field. show builds it on first use, pauses rendering and opens the first tab; hide resumes
 * rendering, removes the view, recycles the layout's bitmaps and drops the instance. Each tab
 * switch installs a fresh adapter that reads the current model and sets the sell button's image
 * and enabled state. A grid tap either posts a sell request to the activity handler or places the
 * tapped item on the current map and closes the panel.
 */
package com.melverio.game.miraclecity.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.LevelImageView;
import com.melverio.game.layout.WarehouseLayout;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.Avatar;
import com.melverio.game.miraclecity.model.AvatarsModel;
import com.melverio.game.miraclecity.model.Building;
import com.melverio.game.miraclecity.model.Decor;
import com.melverio.game.miraclecity.model.Facility;
import com.melverio.game.miraclecity.model.Farmland;
import com.melverio.game.miraclecity.model.WarehouseModel;

import java.util.ArrayList;
import java.util.List;

public class WarehouseDialog {
    
    /**
     * Single live instance. It is null whenever the panel is not shown, because hide clears it
     * after recycling the bitmaps the views still reference, so a later show must build fresh
     * views.
     */
    private static WarehouseDialog _this = null;
    
    private MiracleCityActivity _activity;
    private WarehouseLayout _warehouseLayout;
    
    /**
     * Root view of the panel, found only after fillUpInParent has attached the layout under the
     * activity's root view; hide removes it from there again.
     */
    private View _dialog;
    /**
     * Index i of _bgs and _buttons belongs to tab i, matching the values of _type. selectType
     * relies on both arrays having the same length.
     */
    private ImageView[] _bgs = new ImageView[3];
    private ImageView[] _buttons = new ImageView[3];
    private ImageView _closeBtn;
    private ImageView _sellBtn;
    private GridView _grid;
    
    /**
     * Shared by all three adapters: when true, each cell shows the sell overlay and taps send sell
     * requests instead of placing. It survives tab switches unless the new tab's building or decor
     * list is empty, which forces it off.
     */
    private boolean _isSellMode = false;
    /**
     * Stays -1 until a tab is chosen, which lets onSelectedChanged(0) in show pass its inequality
     * check.
     */
    private int _type = -1;//0: item    1:decor    2:material
    

    // layout:
    // warehouse ---> id_warehouse
    // Background: id_item id_warehouse_decor id_material
    // Button : id_item_click id_warehouse_decor_click id_material_click
    // Close button : id_close_click
    // Sell button : id_ware_sell
    // Item grid : id_ware_grid
    
    
    private WarehouseDialog(MiracleCityActivity activity) {
        
        _activity = activity;
        
        _warehouseLayout = WarehouseLayout.getLayout();
        // Attaches the warehouse layout under the activity's root view; the findViewById calls
        // below depend on this step having run first.
        _warehouseLayout.fillUpInParent(_activity, _activity.getRootView(), _activity.getGameLayout());
        
        _dialog = _activity.findViewById(R.id.id_warehouse);
        // The empty listener makes the panel clickable, so it swallows taps that would otherwise
        // fall through to the map.
        _dialog.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {
                //cover the map
            }
            
        });
        
        _bgs[0] = (ImageView) _dialog.findViewById(R.id.id_item);
        _buttons[0] = (ImageView) _dialog.findViewById(R.id.id_item_click);
        _buttons[0].setOnClickListener(_btnsListener);
        
        _bgs[1] = (ImageView) _dialog.findViewById(R.id.id_warehouse_decor);
        _buttons[1] = (ImageView) _dialog.findViewById(R.id.id_warehouse_decor_click);
        _buttons[1].setOnClickListener(_btnsListener);
        
        _bgs[2] = (ImageView) _dialog.findViewById(R.id.id_material);
        _buttons[2] = (ImageView) _dialog.findViewById(R.id.id_material_click);
        _buttons[2].setOnClickListener(_btnsListener);
        
        _closeBtn = (ImageView) _dialog.findViewById(R.id.id_close_click);
        _closeBtn.setOnClickListener(_btnsListener);
        
        _sellBtn = (ImageView) _dialog.findViewById(R.id.id_ware_sell);
        _sellBtn.setOnClickListener(_btnsListener);
        
        _grid = (GridView) _dialog.findViewById(R.id.id_ware_grid);
        _grid.setOnItemClickListener(_gridListener);
        
    }

    /**
     * Shows the highlighted background and hides the tappable button for the chosen tab, and does
     * the reverse for the others. For example, type 1 leaves buttons 0 and 2 tappable and only
     * background 1 visible. A value outside 0..2 shows every button and no background.
     */
    private void selectType(int type){
        
        _type = type;
        for(int i = 0; i<_buttons.length; i++){
            if(_type == i){
                _buttons[i].setVisibility(View.INVISIBLE);
                _bgs[i].setVisibility(View.VISIBLE);
            }else{
                _buttons[i].setVisibility(View.VISIBLE);
                _bgs[i].setVisibility(View.INVISIBLE);
            }
        }
    }
    
    /**
     * Installs a newly built adapter for the current tab, so the grid re-reads the warehouse or
     * avatar model each time, and the adapter constructor updates the sell button. A _type of -1
     * leaves the old adapter in place.
     */
    private void onTypeChanged(){
        if(_type == 0){
            _grid.setAdapter(new BuildingAdapter());
        }else if(_type == 1){
            _grid.setAdapter(new DecorAdapter());
        }else if(_type == 2){
            _grid.setAdapter(new AvatarAdapter());
        }
        
    }
    /**
     * Does nothing when the tab is already selected, so repeated taps on the active tab neither
     * reload the grid nor change the sell button.
     */
    public void onSelectedChanged(int type){
        if(_type != type){
            _type = type;
            selectType(_type);
            onTypeChanged();
        }
    }
    
    /**
     * Creates the instance on the first call only. Resetting _type to -1 before selecting tab 0
     * makes sure the first tab's adapter is always built, even when an instance already existed.
     */
    public static void show(MiracleCityActivity activity){
        if (_this == null)
            _this = new WarehouseDialog(activity);
        _this._activity.pauseRender();
        
        _this._type = -1;
        _this.onSelectedChanged(0);
    }

    /**
     * Rendering resumes and the view is detached before its bitmaps are recycled, and the instance
     * is dropped last, so nothing reuses views whose images are gone. Calling it with no instance
     * does nothing.
     */
    public static void hide(){
        if (_this != null) {
            _this._activity.resumeRender();
            _this._activity.getRootView().removeView(_this._dialog);
            _this._warehouseLayout.getBitmapRes().recycleAll();
            _this= null;
        }
    }
    
    /**
     * False both before show and after hide, since hide nulls the instance rather than only hiding
     * the view.
     */
    public static boolean isVisible(){
        return _this != null && _this._dialog.getVisibility() == View.VISIBLE;
    }
    
    /**
     * Routes every tab, close and sell tap by view id, and each branch plays its own sound before
     * acting.
     */
    private View.OnClickListener _btnsListener = new View.OnClickListener(){
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.id_close_click:
                MiracleCityActivity.playSound(Sounds.Close);
                hide();
                break;
            case R.id.id_item_click:
                MiracleCityActivity.playSound(Sounds.Tab);
                onSelectedChanged(0);
                break;
            case R.id.id_warehouse_decor_click:
                MiracleCityActivity.playSound(Sounds.Tab);
                onSelectedChanged(1);
                break;
            case R.id.id_material_click:
                MiracleCityActivity.playSound(Sounds.Tab);
                onSelectedChanged(2);
                break;
            case R.id.id_ware_sell:
            	MiracleCityActivity.playSound(Sounds.Normal);
            	// Toggles sell mode, swaps the button bitmap between sell and done, and asks the
            	// current adapter to redraw so each cell's overlay switches between the place and
            	// sell images.
            	if(!_isSellMode){
            		_isSellMode = true;
            		_sellBtn.setImageBitmap(_warehouseLayout.getBitmapRes().load(_activity.getResources(), R.drawable.b_warestore_done));
            		((BaseAdapter)_grid.getAdapter()).notifyDataSetChanged();
            	}else{
					_isSellMode = false;
					_sellBtn.setImageBitmap(_warehouseLayout.getBitmapRes().load(_activity.getResources(), R.drawable.b_warestore_sell));
					((BaseAdapter)_grid.getAdapter()).notifyDataSetChanged();
            	}
            	break;
            }
        }
    };
    
    /**
     * What a tap does depends on which adapter the grid currently holds; taps on avatar cells do
     * nothing.
     */
    private AdapterView.OnItemClickListener _gridListener = new AdapterView.OnItemClickListener(){

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Adapter adapter = parent.getAdapter();
            if(adapter instanceof AvatarAdapter){
                
            }else if(adapter instanceof BuildingAdapter){
            	MiracleCityActivity.playSound(Sounds.Normal);
            	// Items from the building tab are either Farmland or Building, so the else branch
            	// below can cast to Farmland.
            	Facility facility = (Facility)adapter.getItem(position);
            	if (_isSellMode){ // Send Sell item request
            		// The whole group is sold: the count passed is the size of the tapped group,
            		// so a group of 3 identical buildings sends sell_count 3.
            		sellFacilitys(facility, ((BuildingAdapter)adapter).getCount(position));
            	} else{ // Put facility on map
            		if(facility instanceof Building){ 
	                    // Clears the map's logic coordinates before placing. The panel then closes
	                    // so the item can be positioned on the map.
	                    _activity.getGame().getCurrentMap().clearLogicXY();
	                    _activity.getGame().getCurrentMap().putBuilding((Building)facility);
                    } else{
                    	_activity.getGame().getCurrentMap().clearLogicXY();
	                    _activity.getGame().getCurrentMap().putFarmland((Farmland)facility);
                    }
	                hide();
				}
            } else if(adapter instanceof DecorAdapter){
                MiracleCityActivity.playSound(Sounds.Normal);
                Decor config = (Decor)adapter.getItem(position);
                
                if(_isSellMode){
                	sellFacilitys(config, ((DecorAdapter)adapter).getCount(position));
                }else{
                	_activity.getGame().getCurrentMap().clearLogicXY();
                	_activity.getGame().getCurrentMap().putDecor(config);
                	hide();
                }
            }
        }

		// Builds a message from the activity's handler, with fixed what and arg1 codes, the
		// facility type in arg2, its sid as obj, and the quantity under the bundle key sell_count.
		// The handler carries out the sale; nothing in the warehouse model is changed here.
		private void sellFacilitys(Facility facility, int count) {
			Message msg = _activity.getHandler().obtainMessage();
			msg.what = 12;
			msg.arg1 = 8;
			msg.arg2 = facility.getType();
			msg.obj = facility.getSid();	
			
			Bundle data = new Bundle();
			data.putInt("sell_count", count);
			msg.setData(data);
			
			_activity.getHandler().sendMessage(msg);
		}
                
    };
    
    
    
    /**
     * Lists farmland groups first and building groups after them under one flat index. Each group
     * is a list of identical stored items, and its cell shows the first entry with the group size
     * as the quantity.
     */
    class BuildingAdapter extends BaseAdapter{
        private ArrayList<ArrayList<Farmland>> _farmlandsdatas;
        private ArrayList<ArrayList<Building>> _buildingdatas;

        public BuildingAdapter(){       
            _farmlandsdatas = WarehouseModel.getInstance().getWarehouse().getFarmlands();
            _buildingdatas = WarehouseModel.getInstance().getWarehouse().getBuildings();  
            // With both lists empty there is nothing to sell, so the button is greyed, disabled
            // and sell mode is switched off. Otherwise the button image follows the current mode.
            if(_farmlandsdatas.size()<1 && _buildingdatas.size()<1){
                _sellBtn.setImageBitmap(_warehouseLayout.getBitmapRes().load(
                        _activity.getResources(), R.drawable.b_warestore_sell_dis));
                _sellBtn.setEnabled(false);          
                _isSellMode = false;
                
            }else{
                if(_isSellMode){
                    _sellBtn.setImageBitmap(_warehouseLayout.getBitmapRes().load(
                            _activity.getResources(), R.drawable.b_warestore_done));
                }else{
                    _sellBtn.setImageBitmap(_warehouseLayout.getBitmapRes().load(
                            _activity.getResources(), R.drawable.b_warestore_sell));
                }
                _sellBtn.setEnabled(true);
            }
        }
    
        /**
         * Counts one cell per group, not per item: 2 farmland groups and 3 building groups give 5
         * cells.
         */
        public int getCount() {
            return _farmlandsdatas.size() + _buildingdatas.size();
        }
    
        // 获取维度大小
        public int getCount(int position) {
            // Maps a flat position to its group size. With 2 farmland groups, position 3 maps to
            // building group 1.
            return position < _farmlandsdatas.size() ?
                    _farmlandsdatas.get(position).size()
                   : _buildingdatas.get(position - _farmlandsdatas.size()).size();
        }
        
        /**
         * Returns the group's first member as its representative, which relies on every group
         * holding at least one entry.
         */
        public Object getItem(int position) {
            return position < _farmlandsdatas.size() ? 
                    _farmlandsdatas.get(position).get(0) : 
                        _buildingdatas.get(position - _farmlandsdatas.size()).get(0);
        }
    
        public long getItemId(int position) {
            return position;
        }
    
        /**
         * Reuses a recycled cell and its holder tag when the grid supplies one, so the child views
         * are looked up only once per cell. Every field is then set again, because a recycled cell
         * still shows its previous item.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View unit;
            WarehouseTag tag = null;
            
            ArrayList<?> data;
            if(position < _farmlandsdatas.size()){
                data = _farmlandsdatas.get(position);
            }else{
                data = _buildingdatas.get(position - _farmlandsdatas.size());
            }
            
            if(convertView == null){
                unit = _warehouseLayout.getUtilRoot();
                tag = new WarehouseTag();
                
                tag._name = (TextView) unit.findViewById(R.id.id_ware_unit_name);
                tag._face = (ImageView) unit.findViewById(R.id.id_ware_unit_face);
                tag._place = (ImageView) unit.findViewById(R.id.id_ware_unit_place);
                tag._num = (TextView) unit.findViewById(R.id.id_ware_unit_num);
                tag._level = (LevelImageView) unit.findViewById(R.id.id_ware_unit_level);
                
                unit.setTag(tag);
            }else{
                unit = convertView;
                tag = (WarehouseTag) unit.getTag();
            }
            
            // The overlay follows the shared sell mode, which is why toggling the mode only needs
            // notifyDataSetChanged.
            if(_isSellMode){
                tag._place.setImageBitmap(_warehouseLayout.getBitmapRes().load(_activity.getResources(),R.drawable.b_sell_a));
            }else{
                tag._place.setImageBitmap(_warehouseLayout.getBitmapRes().load(_activity.getResources(),R.drawable.b_place_a));
            }
            
            Facility facility = (Facility) data.get(0);
            if(facility instanceof Building){
               	Building building = (Building)facility;
                tag._name.setText(building.getName());
                tag._face.setImageBitmap(_warehouseLayout.getBitmapRes().load(_activity, building.getConfig(),building.getLevel()));
                tag._num.setText(String.valueOf(data.size()));
                // Buildings whose config type is 8 drop the level badge with GONE; other buildings
                // show their level.
                if(building.getConfig().getType() == 8){
                    tag._level.setVisibility(View.GONE);
                }else{
                    tag._level.setVisibility(View.VISIBLE);
                    tag._level.setLevel(building.getLevel());
                }
            }else{
                Farmland farmland = (Farmland)facility;
                tag._name.setText(farmland.getName());
                tag._face.setImageBitmap(_warehouseLayout.getBitmapRes().load(_activity, farmland.getConfig()));
                tag._num.setText(String.valueOf(data.size()));
                // Farmland keeps the badge's space but hides it, and level 0 clears any level left
                // over from a recycled building cell.
                tag._level.setVisibility(View.INVISIBLE);
                tag._level.setLevel(0);
            }
            
            return unit;
        }
        
    }
    
    /**
     * Uses the same cell layout and sell-button rules as BuildingAdapter, but over one list of
     * decor groups, each shown by its first entry and its size.
     */
    class DecorAdapter extends BaseAdapter{
        private ArrayList<ArrayList<Decor>> _decordatas;

        public DecorAdapter(){       
            _decordatas = WarehouseModel.getInstance().getWarehouse().getDecors();
            if(_decordatas.size()<1){
            	_sellBtn.setImageBitmap(_warehouseLayout.getBitmapRes().load(_activity.getResources(), R.drawable.b_warestore_sell_dis));
            	_sellBtn.setEnabled(false);          
            	_isSellMode = false;
        	}else{
            	if(_isSellMode){
	        		_sellBtn.setImageBitmap(_warehouseLayout.getBitmapRes().load(_activity.getResources(), R.drawable.b_warestore_done));
	        	}else{
					_sellBtn.setImageBitmap(_warehouseLayout.getBitmapRes().load(_activity.getResources(), R.drawable.b_warestore_sell));
				}
				_sellBtn.setEnabled(true);
            }
        }
    
        public int getCount() {
            return _decordatas.size();
        }
    
        public int getCount(int position) {
            return _decordatas.get(position).size();
        }
        
        public Object getItem(int position) {
            return _decordatas.get(position).get(0);
        }
    
        public long getItemId(int position) {
            return position;
        }
    
        public View getView(int position, View convertView, ViewGroup parent) {
            View unit;
            ArrayList<Decor> config = _decordatas.get(position);
            WarehouseTag tag = null;
            if(convertView == null){
                unit = _warehouseLayout.getUtilRoot();
                tag = new WarehouseTag();
                
                tag._name = (TextView) unit.findViewById(R.id.id_ware_unit_name);
                tag._face = (ImageView) unit.findViewById(R.id.id_ware_unit_face);
                tag._place = (ImageView) unit.findViewById(R.id.id_ware_unit_place);
                tag._num = (TextView) unit.findViewById(R.id.id_ware_unit_num);
                tag._level = (LevelImageView) unit.findViewById(R.id.id_ware_unit_level);
                
                unit.setTag(tag);
            }else{
                unit = convertView;
                tag = (WarehouseTag) unit.getTag();
            }
            if(_isSellMode){
                tag._place.setImageBitmap(_warehouseLayout.getBitmapRes().load(_activity.getResources(),R.drawable.b_sell_a));
            }else{
                tag._place.setImageBitmap(_warehouseLayout.getBitmapRes().load(_activity.getResources(),R.drawable.b_place_a));
            }
            tag._name.setText(config.get(0).getName());
            tag._face.setImageBitmap(_warehouseLayout.getBitmapRes().load(_activity, config.get(0).getConfig()));
            tag._num.setText(String.valueOf(config.size()));
            tag._level.setVisibility(View.INVISIBLE);
            return unit;
        }
        
    }
    
    /**
     * Keeps only non-null avatars whose count is above zero, filtered once at construction, so an
     * avatar that later drops to zero stays listed until a new adapter is built. Avatars can't be
     * sold here: the sell button is always disabled and avatar taps are ignored.
     */
    class AvatarAdapter extends BaseAdapter{
        private List<Avatar> _Avatardatas;

        public AvatarAdapter(){       
            List<Avatar> datas = AvatarsModel.getInstance().getAvatarList();           
            _Avatardatas = new ArrayList<Avatar>();
            for(int i=0; i<datas.size(); i++){
                if(datas.get(i) != null && datas.get(i).getCount() > 0){
                    _Avatardatas.add(datas.get(i));
                }
            }            			
            _sellBtn.setImageBitmap(_warehouseLayout.getBitmapRes().load(_activity.getResources(), R.drawable.b_warestore_sell_dis));
            _sellBtn.setEnabled(false);
        }
    
        public int getCount() {
            return _Avatardatas.size();
        }
    
        public Object getItem(int position) {
            return _Avatardatas.get(position);
        }
    
        public long getItemId(int position) {
            return position;
        }
    
        public View getView(int position, View convertView, ViewGroup parent) {
            Avatar data = _Avatardatas.get(position);           
            View unit;
            MaterialTag tag = null;
            if(convertView == null){
                // Avatar cells use the separate material cell layout and holder, which show only a
                // name, a picture and a count.
                unit = _warehouseLayout.getMaterialUtilRoot();
                tag = new MaterialTag();
                
                tag._material_name = (TextView) unit.findViewById(R.id.id_ware_material_unit_name);
                tag._material_face = (ImageView) unit.findViewById(R.id.id_ware_material_unit_face);
                tag._material_num = (TextView) unit.findViewById(R.id.id_ware_material_unit_num);
 
                unit.setTag(tag);
            }else{
                unit = convertView;
                tag = (MaterialTag) unit.getTag();
            }
            tag._material_name.setText(data.getName());
            tag._material_face.setImageBitmap(_warehouseLayout.getBitmapRes().load(_activity, getMaterialPath(data.getAid())));
            tag._material_num.setText(String.valueOf(data.getCount()));
          
            return unit;
        }
        
    }
    
    /**
     * View holder stored in a cell's tag so that recycled cells skip the findViewById lookups.
     */
    class WarehouseTag{
        TextView _name;
        ImageView _face;
        ImageView _place;
        TextView _num;
        LevelImageView _level;
    }
    
    class MaterialTag{
        TextView _material_name;
        ImageView _material_face;
        TextView _material_num;
    }
    
    /**
     * Builds the picture file name from the avatar id; for example, id 5 gives
     * christmas_material_5.png.
     */
    private String getMaterialPath(int num){
        return "christmas_material_" + num + ".png";
    }
    
    /**
     * Rebuilds the current tab's adapter so the grid reloads from the model. The call is ignored
     * when the panel isn't showing.
     */
    public static void refresh(){
        if (isVisible()) {
            _this.onTypeChanged();
        }
    }

}
