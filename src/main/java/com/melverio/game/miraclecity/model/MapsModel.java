/*
 * Singleton that owns the list of Map objects and exchanges map data with the server. loadMaps
 * fetches the map list synchronously and builds one Map per row. addMap and commitMoveFacilities
 * send asynchronous requests, and their replies come back through the request controller
 * callbacks, routed by the function name stored in the task. A successful expansion appends a new
 * Map, and a successful move commit settles that map's pending batch. A server-reported error on a
 * commit reloads all facilities, while a failed or empty reply only sends a notice message.
 */
package com.melverio.game.miraclecity.model;

import flex.messaging.io.amf.client.exceptions.ClientStatusException;
import flex.messaging.io.amf.client.exceptions.ServerStatusException;

import java.util.ArrayList;
import java.util.List;

public class MapsModel extends BaseModel {

	/**
	 * volatile lets the double-checked creation in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile MapsModel _instance;
	public static MapsModel getInstance() {
		if (_instance == null) {
			synchronized (MapsModel.class) {
				if (_instance == null) {
					_instance = new MapsModel();
				}
			}
		}

		return _instance;
	}

	private RequestController _requestController;
	private MapsModel() {
		_requestController = RequestController.getInstance();
	}

	private ArrayList<Map> _maps;

	/**
	 * A blocking fetch of the map list. Status exceptions are reported with code -2 and any other
	 * exception with -3, and every failure returns false.
	 */
	protected boolean loadMaps() {
		try {
			String service = "Map.php";
			String function = "loadMapInfo";
			Object[] result = (Object[]) _requestController.sendCommend(service, function, null);

			Object[] objs = ResultUnwrapper.getDataFromResult(function, result);
			return loadMaps(objs);

		} catch (ClientStatusException e) {
			e.printStackTrace();
			ErrorHandler.getInstance().onError("loadMapInfo", -2);
		} catch (ServerStatusException e) {
			e.printStackTrace();
			ErrorHandler.getInstance().onError("loadMapInfo", -2);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorHandler.getInstance().reportClientError("loadMapInfo", -3, e);
		}

		return false;
	}

	/**
	 * Each row is [type, size]. The list is cleared and refilled, so maps from an earlier load are
	 * dropped; a null input returns false and keeps the current list.
	 */
	protected boolean loadMaps(Object[] objs) {
		if (objs != null) {
			if (_maps == null) {
				_maps = new ArrayList<Map>();
			} else {
				_maps.clear();
			}

			for (int i = 0; i < objs.length; i++) {
				Object[] obj = (Object[]) objs[i];
				// [type, size] Map
				int index = 0;
				int type = (Integer) obj[index++];
				int size = (Integer) obj[index++];

				Map map = new Map(type, size);
				_maps.add(map);
			}

			return true;
		}

		return false;
	}

	/**
	 * The outcome arrives later through the callbacks below, under the function name
	 * expandBranchCity.
	 */
	public void addMap(int mapType) {
		String service = "User.php";
		String function = "expandBranchCity";

		Object[] arguments = new Object[] { mapType };

		_requestController.sendCommendAsync(this, service, function, arguments);
	}

	/**
	 * Sends the [type, sid, wid] rows of moved facilities. When nothing moved, the batch is
	 * accepted at once and message 150 is sent without any request.
	 */
	public void commitMoveFacilities(Map map) {
		Object[][] movedFacilities = map.getMovedFacilitiesArgs();
		if (movedFacilities != null && movedFacilities.length > 0) {
			String service = "User.php";
			String function = "updateElements";
			Object[] arguments = new Object[] { movedFacilities };

			_requestController.sendCommendAsync(this, service, function, arguments);
		} else {
			// no facilities moved, report success directly
			map.onMoveFacilitiesSuccess();
			MessageSender.getInstance().sendEmptyMessage(150);
		}
	}

	public void cancelMoveFacilities(Map map) {
		map.onMoveFacilitiesCanceled();
	}

	public List<Map> getMapList() {
		return _maps;
	}

	/**
	 * Linear search by type; returns null when no maps are loaded or none matches.
	 */
	public Map getMap(int mapType) {
		if (_maps != null) {
			for (int i = 0; i < _maps.size(); i++) {
				Map map = _maps.get(i);
				if (map.getType() == mapType) {
					return map;
				}
			}

			return null;
		} else
			return null;
	}

	@Override
	public void requestControllerDidFail(RequestTask task, Exception e) {
		// The called function name sits at index 5 of the task arguments and selects the failure
		// handling.
		String function = (String) task.arguments[5];
		if (function.equals("expandBranchCity")) {
			onMapExpandFailed();
		} else if (function.equals("updateElements")) {
			onUpdateFacilitiesFailed(false);
		}
	}

	@Override
	public void requestControllerDidReceiveResponse(RequestTask task, Object[] result, boolean batchFlag) {
		String function = (String) task.arguments[5];
		// Batched replies are already unwrapped; single replies still pass through
		// ResultUnwrapper.
		if (batchFlag) {
			unwrapResult(task, result);
		} else {
			Object[] objs = ResultUnwrapper.getDataFromResult(function, result);
			unwrapResult(task, objs);
		}
	}

	private void unwrapResult(RequestTask task, Object[] objs) {
		String function = (String) task.arguments[5];

		if (function.equals("expandBranchCity")) { 
			if (objs != null) {
				// Reply layout is [errorCode, type, unused, size]; a nonzero code is reported and
				// treated as a failed expansion.
				int errorCode = (Integer) objs[0];
				int index = 1;
				if (errorCode == 0) {
					int type = (Integer) objs[index++];
					index++; // skip unused field
					int size = (Integer) objs[index++];
					// The new map is appended while this model's lock is held.
					lock();
					try {
						Map map = new Map(type, size);
						_maps.add(map);
					} finally {
						unlock();
					}
				} else {
					// error: server return error value
					ErrorHandler.getInstance().onError(function, errorCode);
					onMapExpandFailed();
				}
			} else {
				onMapExpandFailed();
			}
		} else if (function.equals("updateElements")) {
			if (objs != null) {
				// Reply layout is [errorCode, mapType]; a zero code settles that map's batch and
				// sends message 150.
				int errorCode = (Integer) objs[0];
				int index = 1;
				if (errorCode == 0) {
					int mapType = (Integer) objs[index++];
					Map map = getMap(mapType);
					map.onMoveFacilitiesSuccess();

					MessageSender.getInstance().sendEmptyMessage(150);
				} else {
					// error: server return error value
					ErrorHandler.getInstance().onError(function, errorCode);
					// A server-reported error reloads every facility. A missing reply only sends
					// message 110 and leaves the batch at status 2.
					onUpdateFacilitiesFailed(true);
				}
			} else {
				onUpdateFacilitiesFailed(false);
			}
		}
	}

	private void onMapExpandFailed() {
		
	}

	private void onUpdateFacilitiesFailed(boolean reload) {
		if (reload) {
			// error with server, reload all facilities;
			reloadFacilities();
		} else {
			// client side error, only notify
			MessageSender.getInstance().sendEmptyMessage(110);
		}
	}

	/**
	 * Holds this model's lock and the locks of the three facility models while it clears every
	 * map, reloads buildings, farmlands and decors, then has each map sort and mark its cells. The
	 * finally block releases the locks even if a load throws.
	 */
	protected void reloadFacilities() {
		lock();
		BuildingsModel.getInstance().lock();
		FarmlandsModel.getInstance().lock();
		DecorsModel.getInstance().lock();
		try {
			List<Map> maps = MapsModel.getInstance().getMapList();
			for (int i = 0, size = maps.size(); i < size; i++) {
				Map map = maps.get(i);
				map.clearFacilities();
			}

			BuildingsModel.getInstance().loadBuildings();
			FarmlandsModel.getInstance().loadFarmlands();
			DecorsModel.getInstance().loadDecors();

			for (int i = 0, size = maps.size(); i < size; i++) {
				Map map = maps.get(i);
				map.onFacilitiesAdded();
			}
		} finally {
			unlock();
			BuildingsModel.getInstance().unlock();
			FarmlandsModel.getInstance().unlock();
			DecorsModel.getInstance().unlock();
		}
	}

}
