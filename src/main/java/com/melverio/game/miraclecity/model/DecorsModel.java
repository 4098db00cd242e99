/*
 * Keeps the player's placed decorations in sync between the local maps and the server. loadDecors
 * fetches the list once and gives it to every map. Add, sell, store and unstore actions change
 * local state first, mark the decor with status 2 and send an asynchronous request, parking the
 * decor in a pending map keyed by sid where needed. The response callbacks route by method name to
 * unwrapResult, which applies server values and happiness totals on success, or to the matching
 * failure handler, which rolls the local change back. Adding and unstoring take two steps: place,
 * then commit or cancel.
 */
package com.melverio.game.miraclecity.model;

import android.os.Bundle;

import com.melverio.game.miraclecity.ui.MiracleCityApplication;
import com.melverio.game.sprite.MapSprite;
import com.melverio.game.util.Utils;

import flex.messaging.io.amf.client.exceptions.ClientStatusException;
import flex.messaging.io.amf.client.exceptions.ServerStatusException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DecorsModel extends BaseModel {

	private static volatile DecorsModel _instance;
	private RequestController _requestController;
	/**
	 * Holds placed decors, including unconfirmed placements. It stays null until loadDecors
	 * succeeds once, and the add paths rely on it being set.
	 */
	private ArrayList<Decor> _decors;
	/**
	 * Pending requests keyed by server id. Each entry is removed on success or failure, so the
	 * response can find its decor from the sid that comes back in task.arguments[6].
	 */
	private HashMap<Long, Decor> _sellingDecors;
	private HashMap<Long, Decor> _toWarehouseDecors;
	private HashMap<Long, Decor> _fromWarehouseDecors;

	public static DecorsModel getInstance() {
		if (_instance == null) {
			synchronized (DecorsModel.class) {
				if (_instance == null) {
					_instance = new DecorsModel();
				}
			}
		}
		return _instance;
	}

	private DecorsModel() {
		_sellingDecors = new HashMap<Long, Decor>();
		_toWarehouseDecors = new HashMap<Long, Decor>();
		_fromWarehouseDecors = new HashMap<Long, Decor>();
		_requestController = RequestController.getInstance();
	}

	/**
	 * Blocking load. Status errors are reported with -2, any other exception with -3, and false is
	 * returned.
	 */
	protected boolean loadDecors() {
		try{
			Object[] result = (Object[])_requestController.sendCommend(
					"Decor.php", "loadDecorList", null);
			Object[] objs = ResultUnwrapper.getDataFromResult("loadDecorList", result);
			return loadDecors(objs);
		}catch(ClientStatusException e){
			e.printStackTrace();
			ErrorHandler.getInstance().onError("loadDecorList", -2);
		}catch(ServerStatusException e){
			e.printStackTrace();
			ErrorHandler.getInstance().onError("loadDecorList", -2);
		}catch(Exception e){
			e.printStackTrace();
			ErrorHandler.getInstance().reportClientError("loadDecorList",
					-3, e);
		}
		return false;
	}

	/**
	 * Each row is read as [sdid, did, wid], and rows whose did has no DecorConfig are skipped. The
	 * list is cleared and reused rather than replaced, so references taken from getDecorList keep
	 * pointing at it. A null input returns false and leaves the existing list as it is.
	 */
	protected boolean loadDecors(Object[] objs) {
		if (objs != null) {
			if(_decors == null){
				_decors = new ArrayList<Decor>();
			}else{
				_decors.clear();
			}
			for (int i = 0; i < objs.length; i++) {
				Object[] obj = (Object[]) objs[i];
				long sdid = Utils.parseLong(obj[0]);
				int did = (Integer)obj[1];
				int wid = (Integer)obj[2];
				DecorConfig config = ConfigsModel.getInstance().getDecorConfig(did);
				
				// 如果配置文件没有这个建筑忽略它
				if(config != null){
					Decor decor = new Decor(sdid, did, wid, config);
					decor.setServerWid(wid);
					_decors.add(decor);
				}
			}

			// Each map is handed the full list, not a per-map subset.
			List<Map> maps = MapsModel.getInstance().getMapList();
			for(int i = 0; i < maps.size(); i++){
				Map map = maps.get(i);
				map.addDecors(_decors);
			}
			return true;
		}
		return false;
	}

	/**
	 * First step of a placement: the decor is shown on the map with status 1 and no server id yet.
	 * Follow it with commitAddDecor or cancelAddDecor.
	 */
	public Decor addDecor(int did, int mapType, int logicX, int logicY) {
		DecorConfig config = ConfigsModel.getInstance().getDecorConfig(did);
		
		Decor decor = new Decor(did, mapType, logicX, logicY, config);
		_decors.add(decor);

		decor.setStatus(1);
		Map map = MapsModel.getInstance().getMap(mapType);
		if (map != null) {
			map.addFacility(decor);
		}
		return decor;
	}
	
	/**
	 * The request carries did and wid. The response and failure handlers use that pair to find
	 * this decor again, because it has no sid yet.
	 */
	public void commitAddDecor(Decor decor){
		decor.setStatus(2);
		_requestController.sendCommendAsync(this, "Decor.php", "createDecor",
				new Object[]{decor.getId(), decor.getWid()});
	}
	
	/**
	 * Also called from onDecorCreateFailed to undo an unconfirmed placement.
	 */
	public void cancelAddDecor(Decor decor){
		Map map = MapsModel.getInstance().getMap(decor.getMapType());
		if (map != null) {
			map.removeFacility(decor);
		}
		_decors.remove(decor);
	}

	/**
	 * The decor stays on the map until the server confirms. Its sid is the key the response uses
	 * to find it in _sellingDecors.
	 */
	public void sellDecor(Decor decor) {
		long sdid = decor.getSid();
		_sellingDecors.put(sdid, decor);
		decor.setStatus(2);
		_requestController.sendCommendAsync(this, "Decor.php", "sellDecor",
				new Object[]{sdid});
	}
	
	public void putDecorIntoWarehouse(Decor decor){
		long sdid = decor.getSid();
		_toWarehouseDecors.put(sdid, decor);
		decor.setStatus(2);
		_requestController.sendCommendAsync(this, "Warehouse.php", "decorToWarehouse",
				new Object[]{sdid});
	}
	
	/**
	 * Moves the decor before any request is sent: it leaves the warehouse and joins the target map
	 * and _decors. commitPutDecorFromWarehouse then sends the request, or
	 * cancelPutDecorFromWarehouse undoes the move.
	 */
	public void putDecorFromWarehouse(Decor decor, int mapType, int logicX, int logicY){
		long sdid = decor.getSid();
		_fromWarehouseDecors.put(sdid, decor);
		
		WarehouseModel.getInstance().getWarehouse().removeDecor(decor);
		decor.changeMap(mapType, logicX, logicY);
		_decors.add(decor);
		
		decor.setStatus(1);
		Map map = MapsModel.getInstance().getMap(mapType);
		if (map != null) {
			map.addFacility(decor);
		}
	}
	
	public void commitPutDecorFromWarehouse(Decor decor){
		decor.setStatus(2);
		_requestController.sendCommendAsync(this, "Warehouse.php", "decorOutWarehouse",
				new Object[]{decor.getSid(), decor.getWid()});
	}
	
	/**
	 * Fully reverses putDecorFromWarehouse, including the pending entry and the map placement.
	 */
	public void cancelPutDecorFromWarehouse(Decor decor){
		WarehouseModel.getInstance().getWarehouse().addDecor(decor);
		_fromWarehouseDecors.remove(decor.getSid());
		decor.setStatus(0);
		Map map = MapsModel.getInstance().getMap(decor.getMapType());
		if (map != null) {
			map.removeFacility(decor);
		}
		_decors.remove(decor);
	}

	public List<Decor> getDecorList(){
		return _decors;
	}
	
	/**
	 * Searches the placed decors first, then the warehouse. Before the first load it returns null,
	 * even if the warehouse holds the sid.
	 */
	public Decor getDecor(long sdid) {
		if (_decors != null) {
			for (int i = 0; i < _decors.size(); i++) {
				Decor decor = _decors.get(i);
				if (decor.getSid() == sdid) {
					return decor;
				}
			}
			Warehouse warehouse = WarehouseModel.getInstance().getWarehouse();
			if(warehouse != null){
				return warehouse.getDecor(sdid); 
			}
		}
		return null;
	}

	@Override
	public void requestControllerDidFail(RequestTask task, Exception ex) {
		// arguments[5] holds the method name given to sendCommendAsync, and the request parameters
		// follow from index 6.
		String function = (String) task.arguments[5];
		if (function.equals("createDecor")) {
			onDecorCreateFailed(task);
		} else if (function.equals("sellDecor")) {
			onDecorSellFailed(task);
		} else if (function.equals("decorToWarehouse")) {
			onDecorToWarehouseFailed(task);
		}else if (function.equals("decorOutWarehouse")) {
			onDecorFromWarehouseFailed(task);
		}
	}

	@Override
	public void requestControllerDidReceiveResponse(RequestTask task,
			Object[] result, boolean batchFlag) {
		String function = (String) task.arguments[5];
		// Batched results arrive already unwrapped; single responses go through ResultUnwrapper
		// first.
		if (batchFlag) {
			unwrapResult(task, result);
		} else {
			Object[] objs = ResultUnwrapper.getDataFromResult(function, result);
			unwrapResult(task, objs);
		}
	}
	
	/**
	 * Each branch reads objs[0] as an error code. Zero means success; any other code is reported
	 * and handled like a failed request, and a null result is handled the same way.
	 */
	private void unwrapResult(RequestTask task, Object[] objs){
		String function = (String) task.arguments[5];
		if (function.equals("createDecor")) {
			if (objs != null) {
				int errorCode = (Integer)objs[0];
				if(errorCode ==0){
					long sdid = Utils.parseLong(objs[1]);
					int did = (Integer)objs[2];
					int wid = (Integer)objs[3];
					int coinDelta = Utils.parseInt(objs[4]);
					Object[] happinesses = (Object[])objs[5];
					int happinessFromMiracles = (Integer) happinesses[0];
					int happinessFromType = (Integer) happinesses[1];
					int happinessFromDecors = (Integer) happinesses[2];
					int happinessFromBuildings = (Integer) happinesses[3];
					// Total happiness is the sum of four parts, e.g. 10 + 5 + 3 + 2 = 20. With the
					// user's current total at 18, the delta sent is 2. The delta must be taken
					// before user.setHappiness stores the new values.
					int happiness = happinessFromMiracles + happinessFromType + happinessFromDecors + happinessFromBuildings;
					
					int expDelta = Utils.parseInt(objs[6]);
					
					User user = UserModel.getInstance().getUser();
					int happinessDelta = happiness - user.getHappiness().totalHappiness;
					
					lock();
					try{
						// 如果创建成功就改变建筑状态
						int size = _decors.size();
						// The new decor has no sid, so it is matched by did and wid. Only the
						// first match is updated, so two unconfirmed decors with the same pair are
						// resolved in list order.
						for(int i = 0; i < size; i++){
							Decor decor = _decors.get(i);
							if(decor.getId() == did && decor.getWid() == wid){
								decor.setSid(sdid);
								decor.setServerWid(wid);
								decor.setStatus(0);
								MapSprite.setNextFlag(3);
								// 减去消耗的资源
								Material[] materials = decor.getConfig().getNeedMaterials();
								if(materials != null){
									for(int j = 0; j < materials.length; j++){
										Material material = materials[j];
										int mid = material.getMid();
										int count = material.getCount();
										MaterialsModel.getInstance().getMaterial(mid).addCount(-count);
									}
								}
								Avatar[] avatars = decor.getConfig().getNeedAvatars();
								if(avatars != null){
									for(int j = 0; j < avatars.length; j++){
										Avatar avatar = avatars[j];
										int aid = avatar.getAid();
										int count = avatar.getCount();
										AvatarsModel.getInstance().getAvatar(aid).addCount(-count);
									}
								}
								sendHarvestMsg(105, decor, coinDelta, expDelta,happinessDelta);
								
								Map map = MapsModel.getInstance().getMap(decor.getMapType());
								if (map != null) {
									map.updateFacilityGrid(decor, false);
								}
								// Only price type 2 purchases are tracked, using the negated coin
								// delta as the value.
								if(decor.getConfig().getPriceType() == 2){
									MiracleCityApplication.tracker.trackEvent("crystal", "buy", "Decor: " + did, -coinDelta);
								}
								break;
							}
						}
					}finally{
						unlock();
					}
					user.setHappiness(happiness,
							happinessFromMiracles, happinessFromType,
							happinessFromDecors, happinessFromBuildings);
				}else{
					ErrorHandler.getInstance().onError(function, errorCode);
					onDecorCreateFailed(task);
				}
			} else {
				onDecorCreateFailed(task);
			}
		} else if (function.equals("sellDecor")) {
			if (objs != null) {
				int errorCode = (Integer)objs[0];
				if(errorCode ==0){
					int coinDelta = Utils.parseInt(objs[1]);
					Object[] happinesses = (Object[])objs[2];
					int happinessFromMiracles = (Integer) happinesses[0];
					int happinessFromType = (Integer) happinesses[1];
					int happinessFromDecors = (Integer) happinesses[2];
					int happinessFromBuildings = (Integer) happinesses[3];
					int happiness = happinessFromMiracles + happinessFromType + happinessFromDecors + happinessFromBuildings;
					
					User user = UserModel.getInstance().getUser();
					int happinessDelta = happiness - user.getHappiness().totalHappiness;
					
					// The sid sent by sellDecor comes back as arguments[6] and picks the decor out
					// of the pending map.
					long sdid = (Long)task.arguments[6];
					Decor decor = _sellingDecors.remove(sdid);
					
					lock();
					try{
						_decors.remove(decor);
						Map map = MapsModel.getInstance().getMap(decor.getMapType());
						if (map != null) {
							map.removeFacility(decor);
						}
					}finally{
						unlock();
					}
					
					sendHarvestMsg(104, decor, coinDelta, happinessDelta);
					
					user.setHappiness(happiness,
							happinessFromMiracles, happinessFromType,
							happinessFromDecors, happinessFromBuildings);
				}else{
					ErrorHandler.getInstance().onError(function, errorCode);
					onDecorSellFailed(task);
				}
			} else {
				onDecorSellFailed(task);
			}
		} else if (function.equals("decorToWarehouse")) {
			if (objs != null) {
				int errorCode = (Integer)objs[0];
				if(errorCode ==0){
					Object[] happinesses = (Object[])objs[1];
					int happinessFromMiracles = (Integer) happinesses[0];
					int happinessFromType = (Integer) happinesses[1];
					int happinessFromDecors = (Integer) happinesses[2];
					int happinessFromBuildings = (Integer) happinesses[3];
					int happiness = happinessFromMiracles + happinessFromType + happinessFromDecors + happinessFromBuildings;
					
					User user = UserModel.getInstance().getUser();
					int happinessDelta = happiness - user.getHappiness().totalHappiness;
					
					long sdid = (Long)task.arguments[6];
					Decor decor = _toWarehouseDecors.remove(sdid);
					// The server wid is reset to 0 and the status set to the warehouse value
					// before the decor is handed to the warehouse and taken off the map.
					decor.setServerWid(0);
					decor.setDecorStatus(Decor.STATUS_IS_IN_WAREHOUSE);
					decor.setStatus(0);
					
					WarehouseModel.getInstance().getWarehouse().addDecor(decor);
					
					lock();
					try{
						_decors.remove(decor);
						Map map = MapsModel.getInstance().getMap(decor.getMapType());
						if (map != null) {
							map.removeFacility(decor);
						}
					}finally{
						unlock();
					}
					
					sendHarvestMsg(107, decor, happinessDelta);
					
					user.setHappiness(happiness,
							happinessFromMiracles, happinessFromType,
							happinessFromDecors, happinessFromBuildings);
				}else{
					ErrorHandler.getInstance().onError(function, errorCode);
					onDecorToWarehouseFailed(task);
				}
			} else {
				onDecorToWarehouseFailed(task);
			}
		} else if (function.equals("decorOutWarehouse")) {
			if (objs != null) {
				int errorCode = (Integer)objs[0];
				if(errorCode ==0){
					// The decor is already on the map from putDecorFromWarehouse, so on success
					// this branch only records the server wid from objs[3] and clears the pending
					// status.
					int wid = (Integer)objs[3];
					Object[] happinesses = (Object[])objs[4];
					int happinessFromMiracles = (Integer) happinesses[0];
					int happinessFromType = (Integer) happinesses[1];
					int happinessFromDecors = (Integer) happinesses[2];
					int happinessFromBuildings = (Integer) happinesses[3];
					int happiness = happinessFromMiracles + happinessFromType + happinessFromDecors + happinessFromBuildings;
					
					User user = UserModel.getInstance().getUser();
					int happinessDelta = happiness - user.getHappiness().totalHappiness;
					
					long sdid = (Long)task.arguments[6];
					Decor decor = _fromWarehouseDecors.remove(sdid);
					decor.setServerWid(wid);
					decor.setDecorStatus(Decor.STATUS_IS_NORMAL);
					decor.setStatus(0);
					
					MapSprite.setNextFlag(6);
					
					sendHarvestMsg(106, decor, happinessDelta);
					
					user.setHappiness(happiness,
							happinessFromMiracles, happinessFromType,
							happinessFromDecors, happinessFromBuildings);
				}else{
					ErrorHandler.getInstance().onError(function, errorCode);
					onDecorFromWarehouseFailed(task);
				}
			} else {
				onDecorFromWarehouseFailed(task);
			}
		}
	}
	
	/**
	 * Packs the decor's position and size, plus values specific to the action, into a message. The
	 * order of args depends on what: 104 takes coin and happiness; 105 takes coin, experience and
	 * happiness; 106 and 107 take happiness only.
	 */
	private void sendHarvestMsg(int what, Decor decor, int... args){
		// 添加采集物
		android.os.Message msg = android.os.Message.obtain();
		msg.what = what;
		Bundle data = new Bundle();
		data.putInt("x", decor.getLogicX());
		data.putInt("y", decor.getLogicY());
		data.putInt("size", decor.getSize());
		if(what == 104){
			data.putInt("coin", args[0]);
			data.putInt("happiness", args[1]);
		}else if(what == 105){
			// Price type 1 reports the cost under the coin key; any other price type uses the mojo
			// key.
			if(decor.getConfig().getPriceType() == 1){
				data.putInt("coin", args[0]);
			}else{
				data.putInt("mojo", args[0]);
			}
			data.putInt("xp", args[1]);
			data.putInt("happiness", args[2]);

			Material[] materials = decor.getConfig().getNeedMaterials();
			if(materials != null && materials.length > 0){
				int[] mids = new int[materials.length];
				int[] counts = new int[materials.length];
				for(int j = 0; j < materials.length; j++){
					Material material = materials[j];
					mids[j] = material.getMid();
					// Counts are sent negated, matching the amounts subtracted in unwrapResult.
					counts[j] = -material.getCount();
				}
				data.putIntArray("materials_mid_list", mids);
				data.putIntArray("materials_count_list", counts);
			}
			
			Avatar[] avatars = decor.getConfig().getNeedAvatars();
			if(avatars != null && avatars.length > 0){
				int[] aids = new int[avatars.length];
				int[] counts = new int[avatars.length];
				for(int j = 0; j < avatars.length; j++){
					Avatar avatar = avatars[j];
					aids[j] = avatar.getAid();
					counts[j] = -avatar.getCount();
				}
				data.putIntArray("avatars_aid_list", aids);
				data.putIntArray("avatars_count_list", counts);
			}
			
		}else if(what == 106){
			data.putInt("happiness", args[0]);
		}else if(what == 107){
			data.putInt("happiness", args[0]);
		}
		data.putBoolean("selfcity", true);
		data.putInt("maptype", decor.getMapType());
		msg.setData(data);
		MessageSender.getInstance().sendMessage(msg);
	}
	
	/**
	 * Matches the decor by the did and wid in the request arguments and removes the placement
	 * under the lock, then sends message 117.
	 */
	private void onDecorCreateFailed(RequestTask task) {
		int did = (Integer)task.arguments[6];
		int wid = (Integer)task.arguments[7];
		
		lock();
		try{
			int size = _decors.size();
			for(int i = 0; i < size; i++){
				Decor decor = _decors.get(i);
				if(decor.getId() == did && decor.getWid() == wid){
					cancelAddDecor(decor);
					break;
				}
			}
		}finally{
			unlock();
		}
		MessageSender.getInstance().sendEmptyMessage(117);
	}

	/**
	 * Only the status was changed locally, so clearing the pending entry and resetting the status
	 * to 0 is the full rollback. A missing entry is ignored.
	 */
	private void onDecorSellFailed(RequestTask task) {
		long sdid = (Long)task.arguments[6];
		Decor decor = _sellingDecors.remove(sdid);
		if (decor != null) {
			decor.setStatus(0);
		}
	}
	
	private void onDecorToWarehouseFailed(RequestTask task) {
		long sdid = (Long)task.arguments[6];
		Decor decor = _toWarehouseDecors.remove(sdid);
		if (decor != null) {
			decor.setStatus(0);
		}
	}
	
	/**
	 * Undoes the early move: the decor leaves the map and the list and goes back to the warehouse,
	 * then message 117 is sent. Nothing happens if there is no pending entry.
	 */
	private void onDecorFromWarehouseFailed(RequestTask task) {
		long sdid = (Long)task.arguments[6];
		Decor decor = _fromWarehouseDecors.remove(sdid);
		if (decor != null) {
			Map map = MapsModel.getInstance().getMap(decor.getMapType());
			if (map != null) {
				map.removeFacility(decor);
			}
			_decors.remove(decor);
			WarehouseModel.getInstance().getWarehouse().addDecor(decor);
			decor.setStatus(0);
			MessageSender.getInstance().sendEmptyMessage(117);
		}
	}

}
