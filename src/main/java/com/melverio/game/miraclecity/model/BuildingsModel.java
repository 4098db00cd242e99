/*
 * Keeps the player's buildings in one process-wide instance and keeps the local list, the maps and
 * the server in step. A synchronous load fills _buildings from the server's row arrays and hands
 * the list to every map. Each later action changes the building locally, sets its status to 2 and
 * sends an asynchronous request. Replies and failures come back through the two RequestController
 * callbacks, which dispatch on the function name, apply returned statuses, durations, materials
 * and happiness, reset status to 0 and post a Bundle message. Placing a new building or taking one
 * out of the warehouse is a two-step order: addBuilding or putBuildingFromWarehouse first, then
 * the matching commit or cancel call.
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

public class BuildingsModel extends BaseModel {

	private static volatile BuildingsModel _instance;

	/**
	 * Double-checked locking: the unsynchronized null test skips the lock once the instance
	 * exists, and the second test inside the lock stops two threads that both saw null from each
	 * building one. The field is volatile so a thread that skips the lock sees a fully constructed
	 * instance.
	 */
	public static BuildingsModel getInstance() {
		if (_instance == null) {
			synchronized (BuildingsModel.class) {
				if (_instance == null) {
					_instance = new BuildingsModel();
				}
			}
		}
		return _instance;
	}

	/**
	 * Null until loadBuildings(Object[]) first gets a non-null array. getBuilding returns null
	 * while it is null, but addBuilding, putBuildingFromWarehouse and the response handlers use it
	 * without a check, so a load must succeed first.
	 */
	private ArrayList<Building> _buildings;

	/**
	 * Set only during a load, for a non-manufacturer building whose config type is 3; getCastle
	 * returns null until then.
	 */
	private Building _castle;

	private RequestController _requestController = RequestController
			.getInstance();

	private BuildingsModel() {
	}

	/**
	 * Blocking round trip to fetch the building list, unwrap the payload and parse it. Returns the
	 * parser's result, or false after any exception. Client and server status exceptions are
	 * reported with code -2, and anything else, including a bad cast while parsing, with -3 and
	 * the exception itself.
	 */
	protected boolean loadBuildings() {
		try {
			Object[] result = (Object[]) _requestController.sendCommend(
					"Building.php", "loadBuildingList", null);
			Object[] objs = ResultUnwrapper.getDataFromResult(
					"loadBuildingList", result);
			return loadBuildings(objs);
		} catch (ClientStatusException e) {
			e.printStackTrace();
			ErrorHandler.getInstance().onError("loadBuildingList", -2);
		} catch (ServerStatusException e) {
			e.printStackTrace();
			ErrorHandler.getInstance().onError("loadBuildingList", -2);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorHandler.getInstance().reportClientError("loadBuildingList", -3,
					e);
		}

		return false;

	}

	/**
	 * Rebuilds _buildings from server rows and returns true, or returns false for a null array
	 * without touching the current list. The list is cleared in place rather than replaced, so a
	 * reference already taken from getBuildingList sees the new contents.
	 */
	protected boolean loadBuildings(Object[] objs) {
		if (objs != null) {
			if (_buildings == null) {
				_buildings = new ArrayList<Building>();
			} else {
				_buildings.clear();
			}
			for (int i = 0; i < objs.length; i++) {
				// Each row is an array with at least 11 entries: sbid, bid, wid, level, direction,
				// building status, remaining seconds, duration seconds, durationId, helper uid and
				// helper name.
				Object[] obj = (Object[]) objs[i];
				long sbid = Utils.parseLong(obj[0]);
				int bid = ((Integer) obj[1]).intValue();
				int wid = ((Integer) obj[2]).intValue();
				int level = ((Integer) obj[3]).intValue();
				int direction = ((Integer) obj[4]).intValue();
				int buildingStatus = ((Integer) obj[5]).intValue();
				// Seconds become milliseconds. Multiplying by 1000L makes the product a long, so
				// large values do not overflow int; for example 90 seconds becomes 90000.
				long remainDuration = Utils.parseInt(obj[6]) * 1000L;
				long duration = Utils.parseInt(obj[7]) * 1000L;
				int durationId = ((Integer) obj[8]).intValue();

				int helpUid = Utils.parseInt(obj[9]);
				String helpUname = (String) obj[10];

				// A row whose bid has no config is skipped entirely and never reaches the list or
				// the maps.
				BuildingConfig config = ConfigsModel.getInstance()
						.getBuildingConfig(bid);
				if (config != null) {
					Building building;
					// Manufacturers always receive both the durationId and the duration. Other
					// buildings get a produce duration only when their building status is 2, and
					// only they can become _castle.
					if (config instanceof ManufacturerConfig) {
						building = new Manufacturer(sbid, bid, wid, level,
								direction, config, buildingStatus,
								remainDuration);

						((Manufacturer) building).setProduceDuration(
								durationId, duration);

					} else {
						building = new Building(sbid, bid, wid, level,
								direction, config, buildingStatus,
								remainDuration);

						if (buildingStatus == 2) {
							building.setProduceDuration(duration);
						}

						if (config.getType() == 3) {
							_castle = building;
						}
					}

					// A non-zero helper uid records help with that uid and name; 0 clears help.
					if (helpUid != 0) {
						building
								.setHelp(1, helpUid, helpUname);
					} else {
						building.setHelp(0);
					}

					building.setServerWid(wid);
					_buildings.add(building);
				}
			}

			// Every map receives the whole list after the rows are parsed, not just its own
			// buildings.
			List<Map> maps = MapsModel.getInstance().getMapList();
			for (int i = 0; i < maps.size(); i++) {
				Map map = maps.get(i);
				map.addBuildings(_buildings);
			}

			return true;
		}

		return false;
	}

	/**
	 * Creates a level-1 building locally, adds it to _buildings and to the map for mapType, and
	 * sets status 1. Nothing is sent to the server here; the caller must follow with
	 * commitAddBuilding or cancelAddBuilding. There is no sbid yet, so the reply is matched by bid
	 * and wid.
	 */
	public Building addBuilding(int bid, int mapType, int logicX, int logicY,
			int direction) {
		BuildingConfig config = ConfigsModel.getInstance().getBuildingConfig(
				bid);
		Building building;
		if (config instanceof ManufacturerConfig) {
			building = new Manufacturer(bid, mapType, logicX, logicY, 1,
					direction, config);

		} else {
			building = new Building(bid, mapType, logicX, logicY, 1, direction,
					config);
		}
		_buildings.add(building);
		building.setStatus(1);
		Map map = MapsModel.getInstance().getMap(mapType);
		if (map != null) {
			map.addFacility(building);
		}

		return building;
	}

	/**
	 * Sends bid, wid and direction in that order. On failure, onBuildingCreateFailed reads bid and
	 * wid back from task.arguments[6] and [7], so this order must be kept.
	 */
	public void commitAddBuilding(Building building) {
		building.setStatus(2);
		_requestController.sendCommendAsync(this, "Building.php",
				"createBuilding", new Object[] { building.getId(),
						building.getWid(), building.getDirection() });
	}

	/**
	 * Undoes addBuilding by removing the building from its map and from _buildings. It is also
	 * called from onBuildingCreateFailed while the lock is held.
	 */
	public void cancelAddBuilding(Building building) {
		Map map = MapsModel.getInstance().getMap(building.getMapType());
		if (map != null) {
			map.removeFacility(building);
		}
		_buildings.remove(building);
	}

	/**
	 * Config type picks the service: 2 goes to Material.php, 6 to Miracle.php and 1 to
	 * Building.php. Any other type still sets status 2 but sends nothing, so no reply will reset
	 * it.
	 */
	public void harvestBuilding(Building building) {
		building.setStatus(2);
		int type = building.getConfig().getType();
		if (type == 2) {
			_requestController
					.sendCommendAsync(this, "Material.php",
							"harvestMaterial",
							new Object[] { building.getSid() });
		} else if (type == 6) {
			_requestController.sendCommendAsync(this,
					"Miracle.php", "harvestMojo",
					new Object[] { building.getSid() });
		} else if (type == 1) {
			_requestController.sendCommendAsync(this,
					"Building.php", "harvestBuilding",
					new Object[] { building.getSid() });
		}
	}

	/**
	 * The building must be a Manufacturer whose config is a ManufacturerConfig, or the casts
	 * throw. The duration from the config for the current level and durationId is shown at once.
	 * The building is parked in _producingManufactuers so the reply or failure handler can find it
	 * by sbid.
	 */
	public void produceMaterial(Building building, int durationId) {

		Manufacturer manufacturer = (Manufacturer) building;

		long sbid = manufacturer.getSid();

		ManufacturerConfig config = (ManufacturerConfig) manufacturer
				.getConfig();
		ManufacturerProduceInfo info = config.getInfo(manufacturer.getLevel(),
				durationId);

		manufacturer.setProduceDuration(durationId, info.duration);

		_producingManufactuers.put(sbid, manufacturer);
		_requestController.sendCommendAsync(this,
				"Material.php", "createMaterial", new Object[] { sbid,
						durationId });

		manufacturer.setStatus(2);

	}

	/**
	 * Pending-action tables keyed by sbid: a building is put in when a request goes out and taken
	 * out by the reply or failure handler for that request. A second request for the same sbid
	 * before the first reply replaces the entry.
	 */
	private HashMap<Long, Building> _soldBuildings = new HashMap<Long, Building>();

	private HashMap<Long, Building> _toWarehouseBuildings = new HashMap<Long, Building>();

	private HashMap<Long, Building> _fromWarehouseBuildings = new HashMap<Long, Building>();

	private HashMap<Long, Building> _producingManufactuers = new HashMap<Long, Building>();

	/**
	 * The building stays in _buildings and on its map until the server confirms the sale.
	 */
	public void sellBuilding(Building building) {
		long sbid = building.getSid();
		_soldBuildings.put(sbid, building);
		building.setStatus(2);
		_requestController.sendCommendAsync(this, "Building.php",
				"sellBuilding", new Object[] { sbid });
	}

	/**
	 * The building stays on the map until the server confirms; the reply moves it into the
	 * warehouse.
	 */
	public void putBuildingIntoWarehouse(Building building) {
		long sbid = building.getSid();
		_toWarehouseBuildings.put(sbid, building);
		building.setStatus(2);
		_requestController.sendCommendAsync(this,
				"Warehouse.php", "buildingToWarehouse", new Object[] { sbid });
	}

	/**
	 * Moves a warehouse building onto map mapType at logicX, logicY right away and sets status 1.
	 * No request is sent until commitPutBuildingFromWarehouse; cancelPutBuildingFromWarehouse
	 * reverses every step here.
	 */
	public void putBuildingFromWarehouse(Building building, int mapType,
			int logicX, int logicY) {
		long sbid = building.getSid();
		_fromWarehouseBuildings.put(sbid, building);
		WarehouseModel.getInstance().getWarehouse().removeBuilding(building);
		building.changeMap(mapType, logicX, logicY);
		_buildings.add(building);
		building.setStatus(1);
		Map map = MapsModel.getInstance().getMap(mapType);
		if (map != null) {
			map.addFacility(building);
		}
	}

	public void commitPutBuildingFromWarehouse(Building building) {
		building.setStatus(2);
		_requestController.sendCommendAsync(this,
				"Warehouse.php", "buildingOutWarehouse",
				new Object[] { building.getSid(), building.getWid(),
						building.getDirection() });
	}

	/**
	 * Puts the building back in the warehouse, drops the pending entry, resets status to 0 and
	 * takes it off the map and out of _buildings.
	 */
	public void cancelPutBuildingFromWarehouse(Building building) {
		WarehouseModel.getInstance().getWarehouse().addBuilding(building);
		_fromWarehouseBuildings.remove(building.getSid());
		building.setStatus(0);
		Map map = MapsModel.getInstance().getMap(building.getMapType());
		if (map != null) {
			map.removeFacility(building);
		}
		_buildings.remove(building);
	}

	public void accelerateBuildingUsingMojo(Building building) {
		long sbid = building.getSid();
		building.setStatus(2);

		_requestController.sendCommendAsync(this, "Building.php",
				"accelerateBuildingUsingMojo", new Object[] { sbid });
	}

	/**
	 * Sends the chosen building's sbid and its map type; the reply can update many buildings and
	 * farmlands, not only this one.
	 */
	public void oneKeyHavest(Building building) {
		building.setStatus(2);
		_requestController.sendCommendAsync(this, "Building.php",
				"oneKeyHarvest", new Object[] { building.getSid(),
						building.getMapType() });
	}

	/**
	 * Returns the live list itself, not a copy, and null before the first load.
	 */
	public List<Building> getBuildingList() {
		return _buildings;
	}

	/**
	 * Linear search of _buildings by sbid, then the warehouse when no placed building matches.
	 * Returns null when _buildings is still null, when nothing matches and the warehouse is null,
	 * or when the warehouse has no such sbid.
	 */
	public Building getBuilding(long sbid) {
		if (_buildings != null) {
			for (int i = 0; i < _buildings.size(); i++) {
				Building building = _buildings.get(i);
				if (building.getSid() == sbid) {
					return building;
				}
			}
			Warehouse warehouse = WarehouseModel.getInstance().getWarehouse();
			if (warehouse != null) {
				return warehouse.getBuilding(sbid);
			}
			return null;
		}
		return null;
	}

	public Building getCastle() {
		return _castle;
	}

	/**
	 * Routes a failed request by the function name in task.arguments[5]. All three harvest
	 * functions share one handler. An unrecognized name is ignored, which leaves its building at
	 * status 2.
	 */
	@Override
	public void requestControllerDidFail(RequestTask task, Exception e) {
		String function = (String) task.arguments[5];
		if (function.equals("createBuilding")) {
			onBuildingCreateFailed(task);
		} else if (function.equals("harvestBuilding")
				|| function.equals("harvestMaterial")
				|| function.equals("harvestMojo")) {
			onBuildingHarvesetFailed(task);
		} else if (function.equals("sellBuilding")) {
			onBuildingSellFailed(task);
		} else if (function.equals("buildingToWarehouse")) {
			onBuildingToWarehouseFailed(task);
		} else if (function.equals("buildingOutWarehouse")) {
			onBuildingFromWarehouseFailed(task);
		} else if (function.equals("createMaterial")) {
			onMaterialProduceFailed(task);
		} else if (function.equals("accelerateBuildingUsingMojo")) {
			onBuildingAccelerateFailed(task);
		} else if (function.equals("oneKeyHarvest")) {
			onOneKeyHavestFailed(task);
		}
	}

	/**
	 * With batchFlag set the result already holds the payload and is passed straight through;
	 * otherwise ResultUnwrapper extracts the payload for this function first.
	 */
	@Override
	public void requestControllerDidReceiveResponse(RequestTask task,
			Object[] result, boolean batchFlag) {
		String function = (String) task.arguments[5];
		if (batchFlag) {
			unwrapResult(task, result);
		} else {
			Object[] objs = ResultUnwrapper.getDataFromResult(function, result);
			unwrapResult(task, objs);
		}
	}

	/**
	 * One branch per function name. Each reads the error code from objs[0]; 0 applies the payload
	 * and other codes report the error and run the matching failure handler. A null payload runs
	 * the failure handler without reporting.
	 */
	private void unwrapResult(RequestTask task, Object[] objs) {
		String function = (String) task.arguments[5];

		if (function.equals("createBuilding")) {
			if (objs != null) {
				int errorCode = ((Integer) objs[0]).intValue();
				if (errorCode == 0) {
					// objs[4] and objs[5] are not read in this branch.
					long sbid = Utils.parseLong(objs[1]);
					int bid = ((Integer) objs[2]).intValue();
					int wid = ((Integer) objs[3]).intValue();
					int coinDelta = Utils.parseInt(objs[6]);

					// The four parts of happiness are summed into the new total, for example 10 +
					// 5 + 3 + 2 = 20.
					Object[] happinesses = (Object[]) objs[7];
					int happinessFromMiracles = ((Integer) happinesses[0])
							.intValue();
					int happinessFromType = ((Integer) happinesses[1])
							.intValue();
					int happinessFromDecors = ((Integer) happinesses[2])
							.intValue();
					int happinessFromBuildings = ((Integer) happinesses[3])
							.intValue();
					int happiness = happinessFromMiracles + happinessFromType
							+ happinessFromDecors + happinessFromBuildings;
					int expDelta = Utils.parseInt(objs[8]);

					User user = UserModel.getInstance().getUser();
					// The delta is taken against the user's current total before setHappiness runs
					// further down; with a current total of 15 and a new total of 20 the message
					// carries +5.
					int happinessDelta = happiness
							- user.getHappiness().totalHappiness;
					// The lock is held while _buildings is searched and changed so the walk sees a
					// consistent list.
					lock();
					try {
						int size = _buildings.size();
						for (int i = 0; i < size; i++) {
							Building building = _buildings.get(i);
							// The new building has no sbid until this reply, so it is found by bid
							// and wid, and the server's sbid is stored on it.
							if (building.getId() == bid
									&& building.getWid() == wid) {
								building.setSid(sbid);
								building.setStatus(0);
								building.setServerWid(wid);
								MapSprite.setNextFlag(1);
								building.setBitmapLocalPath(null);

								// The level-1 build condition's materials are taken off the stock
								// here, only once the server accepts the build. Each listed
								// material must already exist in MaterialsModel, or getMaterial
								// returns null and the addCount call fails.
								Material[] materials = building.getConfig()
										.getBuildingConditionInfo(1)._needMaterials;

								if (materials != null) {
									for (int j = 0; j < materials.length; j++) {
										Material material = materials[j];
										int mid = material.getMid();
										int count = material.getCount();
										MaterialsModel.getInstance()
												.getMaterial(mid).addCount(
														-count);
									}
								}
								sendHarvestMsg(105, building,
										materials, null, coinDelta,
										expDelta, happinessDelta);

								com.melverio.game.miraclecity.model.Map map = MapsModel
										.getInstance().getMap(
												building.getMapType());
								if (map != null) {
									map.updateFacilityGrid(building, false);
								}
								
								// Price type 2 is tracked with the cost as a positive value: a
								// coinDelta of -50 is logged as 50.
								if(building.getConfig().getPriceType()==2){
									MiracleCityApplication.tracker.trackEvent("crystal", "buy", "Building: "+bid, -coinDelta);
								}
								
								break;
							}
						}
					} finally {
						unlock();
					}
					// Happiness is stored after the message is sent so the delta above compares
					// against the old total.
					user.setHappiness(happiness, happinessFromMiracles,
							happinessFromType, happinessFromDecors,
							happinessFromBuildings);
				} else {
					ErrorHandler.getInstance().onError(function, errorCode);
					onBuildingCreateFailed(task);
				}

			} else {
				onBuildingCreateFailed(task);
			}
		} else if (function.equals("harvestBuilding")) {
			if (objs != null) {
				int errorCode = ((Integer) objs[0]).intValue();
				if (errorCode == 0) {
					int buildingStatus = ((Integer) objs[1]).intValue();
					long remainDuration = Utils.parseInt(objs[2]);
					remainDuration *= 1000L;
					int coinDelta = Utils.parseInt(objs[3]);
					int expDelta = Utils.parseInt(objs[4]);

					// The sbid sent with the request is read back from the task; getBuilding
					// searches the map list and then the warehouse.
					long sbid = (Long) task.arguments[6];
					Building building = getBuilding(sbid);
					building.setStatus(0);
					building.setBuildingStatus(buildingStatus, remainDuration);
					if (buildingStatus == 2) {
						building.setProduceDuration(remainDuration);
					}
					building.setHelp(0);

					// objs[5] is an aid; sendHarvestMsg grants that avatar only when it is
					// non-zero.
					int aid = (Integer)objs[5];
					sendHarvestMsg(101, building, coinDelta,
							expDelta, aid);
				} else {

					// A non-zero error code that still carries at least three entries is treated
					// as a state refresh. Status, remaining time and, for building status 2, the
					// duration from objs[3] are applied with no error shown. Shorter replies are
					// reported as errors.
					if (objs.length >= 3) {
						int buildingStatus = ((Integer) objs[1]).intValue();
						long remainDuration = Utils.parseInt(objs[2]);
						remainDuration *= 1000L;
						long sbid = (Long) task.arguments[6];
						Building building = getBuilding(sbid);
						building.setStatus(0);
						building.setBuildingStatus(buildingStatus,
								remainDuration);

						if (buildingStatus == 2) {
							long duration = Utils.parseInt(objs[3]);
							duration *= 1000L;
							building.setProduceDuration(duration);
						}
					} else {
						ErrorHandler.getInstance().onError(function, errorCode);
						onBuildingHarvesetFailed(task);
					}

				}
			} else {
				onBuildingHarvesetFailed(task);
			}
		} else if (function.equals("harvestMaterial")) {
			if (objs != null) {
				int errorCode = ((Integer) objs[0]).intValue();
				if (errorCode == 0) {
					int mid = ((Integer) objs[1]).intValue();
					int count = Utils.parseInt(objs[2]);
					int buildingStatus = ((Integer) objs[3]).intValue();
					long remainDuration = Utils.parseInt(objs[4]);
					remainDuration *= 1000L;
					int expDelta = Utils.parseInt(objs[5]);

					long sbid = (Long) task.arguments[6];

					// The server sends the new total, not the gain. With 9 held locally and a
					// count of 12, addedCount is 3. A material not yet owned is created with the
					// full count, which is then the amount added.
					int addedCount;
					Material material = MaterialsModel.getInstance()
							.getMaterial(mid);
					if (material == null) {
						addedCount = count;
						MaterialConfig config = ConfigsModel.getInstance()
								.getMaterialConfig(mid);
						material = new Material(mid, count, config.getName());
						MaterialsModel.getInstance().addMaterial(material);
					} else {
						addedCount = count - material.getCount();
						material.setCount(count);
					}

					Building building = getBuilding(sbid);
					building.setStatus(0);

					building.setBuildingStatus(buildingStatus, remainDuration);
					if (buildingStatus == 2) {
						building.setProduceDuration(remainDuration);
					}
					
					sendHarvestMsg(102, building,
							addedCount, material.getMid(), expDelta);

				} else {

					if (objs.length >= 3) {
						int buildingStatus = ((Integer) objs[1]).intValue();
						long remainDuration = Utils.parseInt(objs[2]);
						remainDuration *= 1000L;
						long sbid = (Long) task.arguments[6];

						// The refresh path for material harvests casts to Manufacturer so it can
						// store the durationId from objs[3] along with the duration from objs[4].
						Manufacturer building = (Manufacturer) getBuilding(sbid);
						building.setStatus(0);
						building.setBuildingStatus(buildingStatus,
								remainDuration);

						if (buildingStatus == 2) {
							int durationId = ((Integer) objs[3]).intValue();
							long duration = Utils.parseInt(objs[4]);
							duration *= 1000L;
							building.setProduceDuration(durationId, duration);
						}
					} else {
						ErrorHandler.getInstance().onError(function, errorCode);
						onBuildingHarvesetFailed(task);
					}
				}
			} else {
				onBuildingHarvesetFailed(task);
			}
		} else if (function.equals("harvestMojo")) {
			if (objs != null) {
				int errorCode = ((Integer) objs[0]).intValue();
				if (errorCode == 0) {
					int buildingStatus = ((Integer) objs[1]).intValue();
					long remainDuration = Utils.parseInt(objs[2]);
					// Unlike the other branches, the mojo delta sits at objs[3], before the
					// remaining time is scaled to milliseconds.
					int mojoDelta = Utils.parseInt(objs[3]);
					remainDuration *= 1000L;

					long sbid = (Long) task.arguments[6];

					Building building = getBuilding(sbid);
					building.setStatus(0);

					building.setBuildingStatus(buildingStatus, remainDuration);
					if (buildingStatus == 2) {
						building.setProduceDuration(remainDuration);
					}
					sendHarvestMsg(103, building, mojoDelta);
				} else {
					if (objs.length >= 3) {
						int buildingStatus = ((Integer) objs[1]).intValue();
						long remainDuration = Utils.parseInt(objs[2]);
						remainDuration *= 1000L;
						long sbid = (Long) task.arguments[6];

						Building building = getBuilding(sbid);
						building.setStatus(0);

						building.setBuildingStatus(buildingStatus,
								remainDuration);
						if (buildingStatus == 2) {
							long duration = Utils.parseInt(objs[3]);
							duration *= 1000L;
							building.setProduceDuration(duration);
						}
					} else {
						ErrorHandler.getInstance().onError(function, errorCode);
						onBuildingHarvesetFailed(task);
					}
				}
			} else {
				onBuildingHarvesetFailed(task);
			}
		} else if (function.equals("sellBuilding")) {
			if (objs != null) {
				int errorCode = ((Integer) objs[0]).intValue();
				if (errorCode == 0) {
					int coinDelta = Utils.parseInt(objs[1]);

					Object[] happinesses = (Object[]) objs[2];
					int happinessFromMiracles = ((Integer) happinesses[0])
							.intValue();
					int happinessFromType = ((Integer) happinesses[1])
							.intValue();
					int happinessFromDecors = ((Integer) happinesses[2])
							.intValue();
					int happinessFromBuildings = ((Integer) happinesses[3])
							.intValue();
					int happiness = happinessFromMiracles + happinessFromType
							+ happinessFromDecors + happinessFromBuildings;

					User user = UserModel.getInstance().getUser();
					int happinessDelta = happiness - user.getHappiness().totalHappiness;

					long sbid = (Long) task.arguments[6];
					// Taken from the pending table rather than searched for, so the building on
					// the map is the same object that was sent. Removal from _buildings and from
					// the map happens under the lock.
					Building building = _soldBuildings.remove(sbid);
					lock();
					try {
						_buildings.remove(building);
						com.melverio.game.miraclecity.model.Map map = MapsModel
								.getInstance().getMap(building.getMapType());
						if (map != null) {
							map.removeFacility(building);
						}
					} finally {
						unlock();
					}
					sendHarvestMsg(104, building, coinDelta,
							happinessDelta);
					user.setHappiness(happiness, happinessFromMiracles,
							happinessFromType, happinessFromDecors,
							happinessFromBuildings);
				} else {
					ErrorHandler.getInstance().onError(function, errorCode);
					onBuildingSellFailed(task);
				}
			} else {
				onBuildingSellFailed(task);
			}
		} else if (function.equals("buildingToWarehouse")) {
			if (objs != null) {
				int errorCode = ((Integer) objs[0]).intValue();
				if (errorCode == 0) {

					Object[] happinesses = (Object[]) objs[1];
					int happinessFromMiracles = ((Integer) happinesses[0])
							.intValue();
					int happinessFromType = ((Integer) happinesses[1])
							.intValue();
					int happinessFromDecors = ((Integer) happinesses[2])
							.intValue();
					int happinessFromBuildings = ((Integer) happinesses[3])
							.intValue();
					int happiness = happinessFromMiracles + happinessFromType
							+ happinessFromDecors + happinessFromBuildings;

					User user = UserModel.getInstance().getUser();
					int happinessDelta = happiness - user.getHappiness().totalHappiness;

					long sbid = (Long) task.arguments[6];
					Building building = _toWarehouseBuildings.remove(sbid);
					// A building moved into the warehouse gets building status 3 with no remaining
					// time, server wid 0 and help cleared, then leaves _buildings and its map
					// under the lock.
					building.setBuildingStatus(3,
							0L);
					building.setServerWid(0);
					building.setStatus(0);
					building.setHelp(0);
					WarehouseModel.getInstance().getWarehouse().addBuilding(
							building);
					lock();
					try {
						_buildings.remove(building);
						com.melverio.game.miraclecity.model.Map map = MapsModel
								.getInstance().getMap(building.getMapType());
						if (map != null) {
							map.removeFacility(building);
						}
					} finally {
						unlock();
					}
					sendHarvestMsg(107, building,
							happinessDelta);
					user.setHappiness(happiness, happinessFromMiracles,
							happinessFromType, happinessFromDecors,
							happinessFromBuildings);

				} else {
					ErrorHandler.getInstance().onError(function, errorCode);
					onBuildingToWarehouseFailed(task);
				}
			} else {
				onBuildingToWarehouseFailed(task);
			}
		} else if (function.equals("buildingOutWarehouse")) {
			if (objs != null) {
				int errorCode = ((Integer) objs[0]).intValue();
				if (errorCode == 0) {
					// The building is already on the map from putBuildingFromWarehouse; this only
					// stores the server's wid, building status and duration.
					int wid = ((Integer) objs[3]).intValue();
					int buildingStatus = ((Integer) objs[6]).intValue();
					long duration = Utils.parseInt(objs[7]);
					duration *= 1000L;
					Object[] happinesses = (Object[]) objs[8];
					int happinessFromMiracles = ((Integer) happinesses[0])
							.intValue();
					int happinessFromType = ((Integer) happinesses[1])
							.intValue();
					int happinessFromDecors = ((Integer) happinesses[2])
							.intValue();
					int happinessFromBuildings = ((Integer) happinesses[3])
							.intValue();
					int happiness = happinessFromMiracles + happinessFromType
							+ happinessFromDecors + happinessFromBuildings;

					User user = UserModel.getInstance().getUser();
					int happinessDelta = happiness - user.getHappiness().totalHappiness;

					long sbid = (Long) task.arguments[6];
					Building building = _fromWarehouseBuildings.remove(sbid);
					building.setServerWid(wid);
					building.setBuildingStatus(buildingStatus, duration);
					if (buildingStatus == 2) {
						building.setProduceDuration(duration);
					}
					building.setStatus(0);
					MapSprite.setNextFlag(4);
					sendHarvestMsg(106, building,
							happinessDelta);

					user.setHappiness(happiness, happinessFromMiracles,
							happinessFromType, happinessFromDecors,
							happinessFromBuildings);

				} else {
					ErrorHandler.getInstance().onError(function, errorCode);
					onBuildingFromWarehouseFailed(task);
				}
			} else {
				onBuildingFromWarehouseFailed(task);
			}
		} else if (function.equals("createMaterial")) {
			if (objs != null) {
				int errorCode = ((Integer) objs[0]).intValue();
				if (errorCode == 0) {
					int coinDelta = Utils.parseInt(objs[2]);

					int buildingStatus = ((Integer) objs[3]).intValue();

					long duration = Utils.parseInt(objs[4]);
					duration *= 1000L;

					long sbid = (Long) task.arguments[6];

					// Taken from the pending table filled by produceMaterial. The durationId set
					// there is kept, and only the status and duration from the reply are applied.
					Building building = _producingManufactuers.remove(sbid);
					building.setBuildingStatus(buildingStatus, duration);
					if (buildingStatus == 2) {
						building.setProduceDuration(duration);
					}
					building.setStatus(0);

					sendHarvestMsg(108, building,
							coinDelta);

				} else {
					ErrorHandler.getInstance().onError(function, errorCode);
					onMaterialProduceFailed(task);
				}
			} else {
				onMaterialProduceFailed(task);
			}
		} else if (function.equals("accelerateBuildingUsingMojo")) {
			if (objs != null) {
				int errorCode = ((Integer) objs[0]).intValue();
				if (errorCode == 0) {
					int buildingStatus = ((Integer) objs[1]).intValue();
					int level = ((Integer) objs[2]).intValue();
					long duration = Utils.parseInt(objs[3]);
					duration *= 1000L;
					int mojoDelta = Utils.parseInt(objs[4]);
					long sbid = (Long) task.arguments[6];
					
					// The local bitmap path is cleared and the level replaced by the one in the
					// reply, and the mojo cost is tracked as a positive value.
					Building building = getBuilding(sbid);
					building.setBitmapLocalPath(null);
					building.setBuildingStatus(buildingStatus, duration);
					if (buildingStatus == 2) {
						building.setProduceDuration(duration);
					}
					building.setLevel(level);

					building.setStatus(0);
					sendHarvestMsg(103, building,
							mojoDelta);

					MiracleCityApplication.tracker.trackEvent("crystal", "speedup", "Building: "+building.getId(), -mojoDelta);
				} else {
					ErrorHandler.getInstance().onError(function, errorCode);
					onBuildingAccelerateFailed(task);
				}
			} else {
				onBuildingAccelerateFailed(task);
			}
		} else if (function.equals("oneKeyHarvest")) {
			if (objs != null) {
				int errorCode = ((Integer) objs[0]).intValue();
				if (errorCode == 0) {
					int coinDelta = Utils.parseInt(objs[1]);
					int expDelta = Utils.parseInt(objs[2]);
					int mojoDelta = Utils.parseInt(objs[3]);
					// objs[4] holds [mid, count] pairs that are added to the stock. objs[5] holds
					// [type, entries] groups of facilities the server harvested.
					Object[] materialsDelta = (Object[]) objs[4];
					Object[] havestedFacilityLists = (Object[]) objs[5];
					long sbid = (Long) task.arguments[6];
					Building building = getBuilding(sbid);
					building.setStatus(0);
					// Counts here are increments, unlike harvestMaterial, which sends totals. A
					// new material is created with the increment as its count.
					for (int i = 0; i < materialsDelta.length; i++) {
						Object[] materialDelta = (Object[]) materialsDelta[i];
						int mid = Utils.parseInt(materialDelta[0]);
						int count = Utils.parseInt(materialDelta[1]);
						Material material = MaterialsModel.getInstance()
								.getMaterial(mid);
						if (material == null) {
							MaterialConfig config = ConfigsModel.getInstance()
									.getMaterialConfig(mid);
							material = new Material(mid, count, config
									.getName());
							MaterialsModel.getInstance().addMaterial(material);
						} else {
							material.addCount(count);
						}
					}

					for (int i = 0; i < havestedFacilityLists.length; i++) {
						Object[] obj = (Object[]) havestedFacilityLists[i];
						int type = ((Integer) obj[0]).intValue();
						Object[] havestedFacilities = (Object[]) obj[1];
						for (int j = 0; j < havestedFacilities.length; j++) {
							Object[] havestedFacility = (Object[]) havestedFacilities[j];
							// Type 1 entries are [sbid, building status, remaining seconds] for
							// buildings. Type 2 entries start with a farmland id and mark that
							// farmland harvested. Ids not found locally are skipped.
							if (type == 1) {
								long buildingSbid = Utils
										.parseLong(havestedFacility[0]);
								int buildingStatus = ((Integer) havestedFacility[1])
										.intValue();
								long remainDuration = Utils
										.parseInt(havestedFacility[2]);
								remainDuration *= 1000L;

								Building havestedBuilding = getBuilding(buildingSbid);
								if (havestedBuilding != null) {
									havestedBuilding
											.setStatus(0);
									havestedBuilding.setBuildingStatus(
											buildingStatus, remainDuration);
									if (buildingStatus == 2) {
										havestedBuilding.setProduceDuration(remainDuration);
									}
									havestedBuilding.setHelp(0);
								}
							} else if (type == 2) {
								int farmlandSlid = Utils
										.parseInt(havestedFacility[0]);
								Farmland farmland = FarmlandsModel
										.getInstance().getFarmland(
												farmlandSlid);
								if (farmland != null) {
									farmland.havest();
									farmland.setStatus(0);
								}
							}
						}
					}

					// objs[6] is an aid, passed as the fourth int so that case 99 grants the
					// avatar when it is non-zero.
					int aid = (Integer) objs[6];
					sendHarvestMsg(99, building, null,
							materialsDelta, coinDelta, expDelta, mojoDelta, aid);
					
					MiracleCityApplication.tracker.trackEvent("crystal", "one-button havest", "", -mojoDelta);
				} else {
					ErrorHandler.getInstance().onError(function, errorCode);
					onOneKeyHavestFailed(task);
				}
			} else {
				onOneKeyHavestFailed(task);
			}
		}
	}

	/**
	 * Shorthand for messages that carry neither a material array nor material deltas.
	 */
	private void sendHarvestMsg(int what, Building building, int... args) {
		sendHarvestMsg(what, building, null, null, args);
	}

	/**
	 * Builds an android.os.Message whose what code selects how the ints in args are read, and
	 * fills a Bundle. Every message carries the building's logic x, y, size, map type and a
	 * selfcity flag. The positions in args differ by code, so callers must pass values in the
	 * order each case reads them.
	 */
	private void sendHarvestMsg(int what, Building building,
			Material[] materials, Object[] materialsDelta, int... args) {
		android.os.Message msg = android.os.Message.obtain();
		msg.what = what;
		Bundle data = new Bundle();
		data.putInt("x", building.getLogicX());
		data.putInt("y", building.getLogicY());
		data.putInt("size", building.getSize());
		// Case 102 reads args as count added, mid, exp; the single-entry arrays pair mid args[1]
		// with count args[0].
		if (what == 102) {
			int[] midList = new int[1];
			int[] countList = new int[1];
			midList[0] = args[1];
			countList[0] = args[0];
			data.putIntArray("materials_mid_list", midList);
			data.putIntArray("materials_count_list", countList);
			data.putInt("xp", args[2]);
		} else if (what == 103) {
			data.putInt("mojo", args[0]);
		} else if (what == 104) {
			data.putInt("coin", args[0]);
			data.putInt("happiness", args[1]);
		} else if (what == 106) {
			data.putInt("happiness", args[0]);
		} else if (what == 107) {
			data.putInt("happiness", args[0]);
		} else if (what == 101) {
			// Case 101 reads coin, exp and an optional aid. A non-zero aid is listed with count 1
			// and added to AvatarsModel, raising an existing avatar's count or creating one when a
			// config exists.
			if (args.length > 2 && args[2] != 0) {
				int aid = args[2];
				int[] aidList = new int[1];
				int[] countList = new int[1];
				aidList[0] = aid;
				countList[0] = 1;
				data.putIntArray("avatars_aid_list", aidList);
				data.putIntArray("avatars_count_list", countList);
				Avatar avatar = AvatarsModel.getInstance().getAvatar(aid);
				if (avatar != null) {
					avatar.addCount(1);
				} else {
					AvatarConfig avatarConfig = ConfigsModel.getInstance()
							.getAvatarConfig(aid);
					if (avatarConfig != null) {
						avatar = new Avatar(aid, 1, avatarConfig);
						AvatarsModel.getInstance().addAvatar(avatar);
					}
				}
			}
			data.putInt("coin", args[0]);
			data.putInt("xp", args[1]);
		} else if (what == 108) {
			data.putInt("coin", args[0]);
		} else if (what == 105) {
			// Case 105 reads cost, exp, happiness delta. Price type 1 labels the cost as coin and
			// any other price type as mojo.
			if (building.getConfig().getPriceType() == 1) {
				data.putInt("coin", args[0]);
			} else {
				data.putInt("mojo", args[0]);
			}
			data.putInt("xp", args[1]);
			data.putInt("happiness", args[2]);
			if (materials != null && materials.length > 0) {
				int[] midList = new int[materials.length];
				int[] countList = new int[materials.length];
				for (int j = 0; j < materials.length; j++) {
					Material material = materials[j];
					midList[j] = material.getMid();
					// Material counts are negated to show them as spent: a requirement of 4 is
					// sent as -4.
					countList[j] = -material.getCount();
				}
				data.putIntArray("materials_mid_list", midList);
				data.putIntArray("materials_count_list", countList);
			}
		} else if (what == 99) {
			// Case 99 reads coin, exp, mojo and an optional aid at args[3], which is granted the
			// same way as in case 101. Material deltas are copied from the raw [mid, count] pairs.
			if (args.length > 3 && args[3] != 0) {
				int aid = args[3];
				int[] aidList = new int[1];
				int[] countList = new int[1];
				aidList[0] = aid;
				countList[0] = 1;
				data.putIntArray("avatars_aid_list", aidList);
				data.putIntArray("avatars_count_list", countList);
				Avatar avatar = AvatarsModel.getInstance().getAvatar(aid);
				if (avatar != null) {
					avatar.addCount(1);
				} else {
					AvatarConfig avatarConfig = ConfigsModel.getInstance()
							.getAvatarConfig(aid);
					if (avatarConfig != null) {
						avatar = new Avatar(aid, 1, avatarConfig);
						AvatarsModel.getInstance().addAvatar(avatar);
					}
				}
			}
			data.putInt("coin", args[0]);
			data.putInt("xp", args[1]);
			data.putInt("mojo", args[2]);
			if (materialsDelta != null && materialsDelta.length > 0) {
				int[] midList = new int[materialsDelta.length];
				int[] countList = new int[materialsDelta.length];
				for (int i = 0; i < materialsDelta.length; i++) {
					Object[] materialDelta = (Object[]) materialsDelta[i];
					midList[i] = Utils.parseInt(materialDelta[0]);
					countList[i] = Utils.parseInt(materialDelta[1]);
				}
				data.putIntArray("materials_mid_list", midList);
				data.putIntArray("materials_count_list", countList);
			}
		}
		data.putBoolean("selfcity", true);
		data.putInt("maptype", building.getMapType());
		msg.setData(data);
		MessageSender.getInstance().sendMessage(msg);
	}

	/**
	 * Uses bid and wid from the request arguments to find the unconfirmed building and removes it
	 * through cancelAddBuilding. The loop breaks right after the removal, so it never reads the
	 * shortened list. Message 117 is sent even if no building matched.
	 */
	private void onBuildingCreateFailed(RequestTask task) {
		int bid = ((Integer) task.arguments[6]).intValue();
		int wid = ((Integer) task.arguments[7]).intValue();
		lock();
		try {
			int size = _buildings.size();
			for (int i = 0; i < size; i++) {
				Building building = _buildings.get(i);
				if (building.getId() == bid && building.getWid() == wid) {
					cancelAddBuilding(building);
					break;
				}
			}
		} finally {
			unlock();
		}
		MessageSender.getInstance().sendEmptyMessage(117);
	}

	/**
	 * Drops the pending sale and returns the building to status 0; the building never left the
	 * map, so nothing else is undone.
	 */
	private void onBuildingSellFailed(RequestTask task) {
		long sbid = (Long) task.arguments[6];
		Building building = _soldBuildings.remove(sbid);
		if (building != null) {
			building.setStatus(0);
		}
	}

	/**
	 * Harvest and the other sbid-keyed actions have no pending table, so the building is looked up
	 * again and only its status is reset.
	 */
	private void onBuildingHarvesetFailed(RequestTask task) {
		long sbid = (Long) task.arguments[6];
		Building building = getBuilding(sbid);
		if (building != null) {
			building.setStatus(0);
		}
	}

	private void onBuildingToWarehouseFailed(RequestTask task) {
		long sbid = (Long) task.arguments[6];
		Building building = _toWarehouseBuildings.remove(sbid);
		if (building != null) {
			building.setStatus(0);
		}
	}

	/**
	 * Reverses putBuildingFromWarehouse after a failed request: the building comes off its map and
	 * out of _buildings, goes back to the warehouse with status 0, and message 117 is sent.
	 */
	private void onBuildingFromWarehouseFailed(RequestTask task) {
		long sbid = (Long) task.arguments[6];
		Building building = _fromWarehouseBuildings.remove(sbid);
		com.melverio.game.miraclecity.model.Map map = MapsModel.getInstance()
				.getMap(building.getMapType());
		if (map != null) {
			map.removeFacility(building);
		}
		_buildings.remove(building);
		WarehouseModel.getInstance().getWarehouse().addBuilding(building);
		building.setStatus(0);
		MessageSender.getInstance().sendEmptyMessage(117);
	}

	/**
	 * Drops the pending production entry and resets status. The duration set optimistically by
	 * produceMaterial is left as it was.
	 */
	private void onMaterialProduceFailed(RequestTask task) {
		long sbid = (Long) task.arguments[6];
		Building building = _producingManufactuers.remove(sbid);
		if (building != null) {
			building.setStatus(0);
		}
	}

	private void onBuildingAccelerateFailed(RequestTask task) {
		long sbid = (Long) task.arguments[6];
		Building building = getBuilding(sbid);
		if (building != null) {
			building.setStatus(0);
		}
	}

	private void onOneKeyHavestFailed(RequestTask task) {
		long sbid = (Long) task.arguments[6];
		Building building = getBuilding(sbid);
		if (building != null) {
			building.setStatus(0);
		}
	}
}
