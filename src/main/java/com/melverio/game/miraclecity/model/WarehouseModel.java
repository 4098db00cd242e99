/*
 * Keeps one process-wide Warehouse, filled from three server calls, and sends sell requests for
 * whole groups of it. loadWarehouse fetches the building, decor and farmland lists in that order
 * and hands the raw rows to the parsing overload, which replaces the warehouse only when all three
 * arrived. Each sell method sends the sids of one group asynchronously and changes nothing
 * locally. The response callback removes the group only when the server's error code is 0, and
 * every sell failure ends in onSellFailed.
 */
package com.melverio.game.miraclecity.model;

import com.melverio.game.util.Utils;

import flex.messaging.io.amf.client.exceptions.ClientStatusException;
import flex.messaging.io.amf.client.exceptions.ServerStatusException;

import java.util.ArrayList;

public class WarehouseModel extends BaseModel {
	
	private static volatile WarehouseModel _instance;
	
	private Warehouse _warehouse;
	
	private RequestController _requestController;
	
	/**
	 * Double-checked locking: the volatile field lets the unlocked first check see a fully built
	 * instance, and the lock ensures only one is created.
	 */
	public static WarehouseModel getInstance() {
		
		if (_instance == null) {
			synchronized (WarehouseModel.class) {
				if (_instance == null) {
					_instance = new WarehouseModel();
				}
			}
		}
		
		return _instance;
	}
	
	private WarehouseModel () {
		_requestController = RequestController.getInstance();
	}
	
	protected boolean loadWarehouse() {
		// function names the stage in progress, so an error is reported against the call that
		// failed rather than always the first.
		String function = "loadWarehouseBuildingList";
		try {
			Object[] result = (Object[]) _requestController.sendCommend("Warehouse.php", "loadWarehouseBuildingList", null);
			Object[] objs1 = ResultUnwrapper.getDataFromResult("loadWarehouseBuildingList", result);
			
			function = "loadWarehouseDecorList";
			Object[] result1 = (Object[]) _requestController.sendCommend("Warehouse.php", "loadWarehouseDecorList", null);
			Object[] objs2 = ResultUnwrapper.getDataFromResult("loadWarehouseDecorList", result1);
			
			function = "loadWarehouseFarmlandList";
			Object[] result2 = (Object[]) _requestController.sendCommend("Warehouse.php", "loadWarehouseFarmlandList", null);
			Object[] objs3 = ResultUnwrapper.getDataFromResult("loadWarehouseFarmlandList", result2);
			
			return loadWarehouse(objs1, objs2, objs3);
		} catch (ClientStatusException e) {
			e.printStackTrace();
			ErrorHandler.getInstance().onError(function, -2);
			
		} catch (ServerStatusException e) {
			e.printStackTrace();
			ErrorHandler.getInstance().onError(function, -2);
			
		} catch (Exception e){
			e.printStackTrace();
			ErrorHandler.getInstance().reportClientError(function, -3, e);
		}
		
		return false;
	}
	
	/**
	 * Rows are arrays: buildings as [sid, id, level], decors and farmlands as [sid, id], and rows
	 * whose id has no config are skipped. A null building array, or a null decor or farmland array
	 * after it, returns false without replacing the warehouse; empty arrays still build one.
	 */
	protected boolean loadWarehouse(Object[] objs1, Object[] objs2, Object[] objs3) {
		if (objs1 != null) {
			ArrayList<Building> buildings1 = new ArrayList<Building>();
			for (int i = 0; i < objs1.length; i++) {
				Object[] obj = (Object[]) objs1[i];
				long sbid = Utils.parseLong(obj[0]);
				int bid = (Integer) obj[1];
				int level = (Integer) obj[2];
				BuildingConfig config = ConfigsModel.getInstance().getBuildingConfig(bid);
				if (config != null) {
					Building building;
					// A ManufacturerConfig gets a Manufacturer, every other config a plain
					// Building, with the same constructor arguments.
					if (config instanceof ManufacturerConfig) {
						building = new Manufacturer(sbid, bid, 0, level, 0, config, 3, 0L);
					} else {
						building = new Building(sbid, bid, 0, level, 0, config, 3, 0L);
					}
					buildings1.add(building);
				}
			}
			
			if (objs2 == null) {
				return false;
			}
			
			ArrayList<Decor> decors = new ArrayList<Decor>();
			for (int i = 0; i < objs2.length; i++) {
				Object[] obj = (Object[]) objs2[i];
				long sdid = Utils.parseLong(obj[0]);
				int did = (Integer) obj[1];
				
				DecorConfig config = ConfigsModel.getInstance().getDecorConfig(did);
				if (config != null) {
					Decor decor = new Decor(sdid, did, 0, config, 3);
					decors.add(decor);
				}
			}
			
			if (objs3 == null) {
				return false;
			}
			
			ArrayList<Farmland> farmlands = new ArrayList<Farmland>();
			for (int i = 0; i < objs3.length; i++) {
				Object[] obj = (Object[]) objs3[i];
				long slid = Utils.parseLong(obj[0]);
				int lid = (Integer) obj[1];
				
				FarmlandConfig config = ConfigsModel.getInstance().getFarmlandConfig(lid);
				if (config != null) {
					Farmland farmland = new Farmland(slid, lid, 0, config, 3);
					farmlands.add(farmland);
				}
			}
			
			_warehouse = new Warehouse(buildings1, decors, farmlands);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Sends the sids of every building in the group as one request, with bid and level alongside
	 * so the response can remove the same group. Nothing is sent when the warehouse is not loaded
	 * or the group is absent.
	 */
	public void sellBuildings(int bid, int level) {
		if (_warehouse != null) {
			ArrayList<Building> buildings = _warehouse.getBuildings(bid, level);
			if (buildings != null) {
				int size = buildings.size();
				Object[] sbids = new Object[size];
				for (int i = 0; i < size; i++) {
					sbids[i] = buildings.get(i).getSid();
				}
				
				_requestController.sendCommendAsync(this, "Building.php", "sellBuildingInWarehouse", new Object[] { bid, level, sbids});
			}
		}
	}
	
	public void sellDecors(int did) {
		if (_warehouse != null) {
			ArrayList<Decor> decors = _warehouse.getDecors(did);
			if (decors != null) {
				int size = decors.size();
				Object[] sdids = new Object[size];
				for (int i = 0; i < size; i++) {
					sdids[i] = decors.get(i).getSid();
				}
				
				_requestController.sendCommendAsync(this, "Decor.php", "sellDecorInWarehouse", new Object[] { did, sdids});
			}
		}
	}
	
	public void sellFarmlands(int lid) {
		if (_warehouse != null) {
			ArrayList<Farmland> farmlands = _warehouse.getFarmlands(lid);
			if (farmlands != null) {
				int size = farmlands.size();
				Object[] slids = new Object[size];
				for (int i = 0; i < size; i++) {
					slids[i] = farmlands.get(i).getSid();
				}
				
				_requestController.sendCommendAsync(this, "Farmland.php", "sellFarmlandInWarehouse", new Object[] { lid, slids});
			}
		}
	}

	public Warehouse getWarehouse() {
		return _warehouse;
	}

	@Override
	public void requestControllerDidFail(RequestTask task, Exception e) {
		// Index 5 of the task arguments is read as the called function name, as on the response
		// path; only the three sell calls trigger onSellFailed.
		String function = (String) task.arguments[5];
		if(function.equals("sellBuildingInWarehouse")){
			onSellFailed();
		} else if (function.equals("sellDecorInWarehouse")){
			onSellFailed();
		} else if (function.equals("sellFarmlandInWarehouse")){
			onSellFailed();
		}
	}

	@Override
	public void requestControllerDidReceiveResponse(RequestTask task,
			Object[] result, boolean batchFlag) {
		// With batchFlag the result is passed on as is; otherwise ResultUnwrapper extracts this
		// function's data first.
		String function = (String) task.arguments[5];
		if (batchFlag) {
			unwrapResult(task, result);
		} else {	
			Object[] objs = ResultUnwrapper.getDataFromResult(function, result);
			unwrapResult(task, objs);
		}	
		
	}

	/**
	 * objs[0] is read as the server's error code. On 0, the group is removed locally using values
	 * read back from task arguments 6 and 7 (bid, then level, as the sell call passed them), and
	 * message 300 is sent. A non-zero code is reported before onSellFailed, and a null result goes
	 * straight to onSellFailed.
	 */
	private void unwrapResult(RequestTask task, Object[] objs) {
		String function = (String) task.arguments[5];
		if(function.equals("sellBuildingInWarehouse")){
			if(objs != null){
				int errorCode = (Integer) objs[0];
				if(errorCode == 0){
					int bid = (Integer) task.arguments[6];
					int level = (Integer) task.arguments[7];
					_warehouse.removeBuildings(bid, level);
					MessageSender.getInstance().sendEmptyMessage(300);
				} else {
					ErrorHandler.getInstance().onError(function, errorCode); 
					onSellFailed();
				}
			} else {
				onSellFailed();
			}
		} else if (function.equals("sellDecorInWarehouse")){
			if(objs != null){
				int errorCode = (Integer) objs[0];
				if(errorCode == 0){
					int did = (Integer) task.arguments[6];
					_warehouse.removeDecors(did);
					MessageSender.getInstance().sendEmptyMessage(300);
				} else {
					ErrorHandler.getInstance().onError(function, errorCode); 
					onSellFailed();
				}
			} else {
				onSellFailed();
			}
		} else if (function.equals("sellFarmlandInWarehouse")){
			if(objs != null){
				int errorCode = (Integer) objs[0];
				if(errorCode == 0){
					int lid = (Integer) task.arguments[6];
					_warehouse.removeFarmlands(lid);
					MessageSender.getInstance().sendEmptyMessage(300);
				} else {
					ErrorHandler.getInstance().onError(function, errorCode); 
					onSellFailed();
				}
			} else {
				onSellFailed();
			}
		}
	}
	
	private void onSellFailed(){
		MessageSender.getInstance().sendEmptyMessage(301);
	}
}
