/*
 * Keeps the client's list of the player's placed farmlands and sends each farmland action to the
 * server as a command. loadFarmlands fills the list from a server reply and hands it to every map.
 * Player actions change local state first and mark the farmland with status 2, then send an
 * asynchronous command. Placing a new farmland and taking one out of the warehouse are two-step:
 * the local change must be followed by its commit or cancel method. Replies come back through
 * requestControllerDidReceiveResponse or requestControllerDidFail, which route on the command
 * name, apply or roll back the change, update happiness and post a UI message.
 */
package com.melverio.game.miraclecity.model;

import android.os.Bundle;

import com.melverio.game.miraclecity.ui.MiracleCityApplication;
import com.melverio.game.sprite.MapSprite;
import com.melverio.game.util.Utils;

import flex.messaging.io.amf.client.exceptions.ClientStatusException;
import flex.messaging.io.amf.client.exceptions.ServerStatusException;

import java.util.ArrayList;
import java.util.List;

public class FarmlandsModel extends BaseModel {
	/**
	 * Declared volatile so that the double-checked creation in getInstance never hands another
	 * thread a half-built instance.
	 */
	private static volatile FarmlandsModel _instance;
	private RequestController _requestController;
	/**
	 * Null until the first successful load, so addFarmland and the warehouse paths expect
	 * loadFarmlands to have run first.
	 */
	private ArrayList<Farmland> _farmlands;

	/**
	 * Number of entries in _farmlands whose config type is 1; every add and remove below adjusts
	 * it together with the list.
	 */
	private int _normalFarmlandCount;

	public static FarmlandsModel getInstance() {
		if (_instance == null) {
			synchronized (FarmlandsModel.class) {
				if (_instance == null) {
					_instance = new FarmlandsModel();
				}
			}
		}
		return _instance;
	}

	private FarmlandsModel() {
		_requestController = RequestController.getInstance();
	}
	
	/**
	 * Fetches and parses the list synchronously and returns false on any exception. Client and
	 * server status failures are reported with code -2, and anything else, such as a bad cast
	 * while parsing, with -3.
	 */
	protected boolean loadFarmlands() {
		try {
			Object[] result = (Object[]) _requestController.sendCommend("Farmland.php",
					"loadFarmlandList", null);
			Object[] objs = ResultUnwrapper.getDataFromResult("loadFarmlandList",
					result);
			return loadFarmlands(objs);
		} catch (ClientStatusException e) {
			e.printStackTrace();
			ErrorHandler.getInstance().onError("loadFarmlandList", -2);
		} catch (ServerStatusException e) {
			e.printStackTrace();
			ErrorHandler.getInstance().onError("loadFarmlandList", -2);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorHandler.getInstance().reportClientError("loadFarmlandList", -3, e);
		}
		return false;
	}

	/**
	 * Each row is [slid, lid, wid, status, fid, remaining seconds, total seconds], and the last
	 * three are read only when status is 2. A null input leaves the current list untouched and
	 * returns false; an empty array yields an empty list and true.
	 */
	protected boolean loadFarmlands(Object[] objs) {
		if (objs != null) {
			// Clearing instead of replacing keeps the same list object that callers of
			// getFarmlandList may already hold.
			if (_farmlands == null) {
				_farmlands = new ArrayList<Farmland>();
			} else {
				_farmlands.clear();
			}
			
			// Reset along with the list, because the count is rebuilt from the rows below.
			_normalFarmlandCount = 0;

			for (int i = 0; i < objs.length; i++) {
				Object[] obj = (Object[]) objs[i];

				long slid = Utils.parseLong(obj[0]);
				int lid = (Integer) obj[1];
				int wid = (Integer) obj[2];
				int status = (Integer) obj[3];
				FarmlandConfig config = ConfigsModel.getInstance()
						.getFarmlandConfig(lid);
				// Rows whose lid has no farmland config are dropped and not counted.
				if (config != null) {
					Farmland farmland = new Farmland(slid, lid, wid, config, status);
					farmland.setServerWid(wid);
					// status 2: a plant is growing on this farmland
					if (status == 2) {
						int fid = (Integer) obj[4];
						// The server sends seconds; after widening to long they become
						// milliseconds, e.g. 90 becomes 90000, and long arithmetic keeps large
						// values from overflowing.
						long remainDuration = Utils.parseInt(obj[5]);
						remainDuration *= 1000;
						long duration = Utils.parseInt(obj[6]);
						duration *= 1000;

						PlantConfig plantConfig = ConfigsModel.getInstance()
								.getPlantConfig(fid);
						// A growing plant with an unknown fid causes the whole farmland to be
						// skipped, not added without its plant.
						if (plantConfig == null) {
							continue;
						}

						Plant plant = new Plant(plantConfig, remainDuration);
						plant.setProduceDuration(duration);
						farmland.plant(plant);
					}
					_farmlands.add(farmland);
					
					if(config.getType() == 1) {
						_normalFarmlandCount++;
					}
				}
			}

			// Each map is given the full list once all rows are parsed.
			List<Map> maps = MapsModel.getInstance().getMapList();
			for (int i = 0; i < maps.size(); i++) {
				Map map = maps.get(i);
				map.addFarmlands(_farmlands);
			}
			
			return true;
		}
		
		return false;
	}

	/**
	 * Places a new farmland locally and on its map at once, with status 1 and no server id yet.
	 * commitAddFarmland or cancelAddFarmland must follow.
	 */
	public Farmland addFarmland(int lid, int mapType, int logicX, int logicY) {
		FarmlandConfig config = ConfigsModel.getInstance().getFarmlandConfig(
				lid);
		Farmland farmland = new Farmland(lid, mapType, logicX, logicY, config);
		_farmlands.add(farmland);
		if(config.getType() == 1) {
			_normalFarmlandCount++;
		}
		farmland.setStatus(1);
		Map map = MapsModel.getInstance().getMap(mapType);
		if (map != null) {
			map.addFacility(farmland);
		}

		return farmland;
	}

	/**
	 * Sends lid and wid because the farmland has no server id yet; the createFarmland reply and
	 * failure handlers find it again by that pair.
	 */
	public void commitAddFarmland(Farmland farmland) {
		farmland.setStatus(2);
		_requestController.sendCommendAsync(this,
				"Farmland.php", "createFarmland",
				new Object[] { farmland.getId(), farmland.getWid() });
	}

	/**
	 * Undoes addFarmland: removes the farmland from its map, from the list and from the count.
	 * onFarmlandCreateFailed also calls this.
	 */
	public void cancelAddFarmland(Farmland farmland) {
		Map map = MapsModel.getInstance().getMap(farmland.getMapType());
		if (map != null) {
			map.removeFacility(farmland);
		}
		_farmlands.remove(farmland);
		
		if (farmland.getConfig().getType() == 1) {
			_normalFarmlandCount--;
		}
	}

	/**
	 * Parameters go as fid then slid, so the reply and failure handlers read fid from arguments[6]
	 * and slid from arguments[7].
	 */
	public void plantFarmland(Farmland farmland, int fid) {
		_requestController.sendCommendAsync(this,
				"Farmland.php", "createFarm",
				new Object[] {fid, farmland.getSid() });

		farmland.setStatus(2);
	}

	/**
	 * Status 2 is set before the request, and every reply or failure path for harvestFarm sets it
	 * back to 0.
	 */
	public void harvestFarmland(Farmland farmland) {
		long slid = farmland.getSid();

		farmland.setStatus(2);

		_requestController.sendCommendAsync(this,
				"Farmland.php", "harvestFarm",
				new Object[] { slid });
	}
	
	public void sellFarmland(Farmland farmland) {
		long slid = farmland.getSid();

		farmland.setStatus(2);

		_requestController.sendCommendAsync(this,
				"Farmland.php", "sellFarmland",
				new Object[] { slid });
	}
	
	public void putFarmlandIntoWarehouse(Farmland farmland) {
		long slid = farmland.getSid();

		farmland.setStatus(2);

		_requestController.sendCommendAsync(this,
				"Warehouse.php", "farmlandToWarehouse",
				new Object[] { slid });
	}
	
	/**
	 * Moves a stored farmland onto a map locally before the server is asked;
	 * commitPutFarmlandFromWarehouse or cancelPutFarmlandFromWarehouse must follow.
	 */
	public void putFarmlandFromWarehouse(Farmland farmland, int mapType, int logicX, int logicY) {	
		Warehouse warehouse = WarehouseModel.getInstance().getWarehouse();
		warehouse.removeFarmland(farmland);
		
		farmland.changeMap(mapType, logicX, logicY);
		_farmlands.add(farmland);
		
		if(farmland.getConfig().getType() == 1) {
			_normalFarmlandCount++;
		}
		
		farmland.setStatus(1);
		Map map = MapsModel.getInstance().getMap(mapType);
		if (map != null) {
			map.addFacility(farmland);
		}
	}

	/**
	 * Sends slid then wid, which the reply handler reads back as arguments[6] and arguments[7].
	 */
	public void commitPutFarmlandFromWarehouse(Farmland farmland) {
		farmland.setStatus(2);
		_requestController.sendCommendAsync(this,
				"Warehouse.php", "farmlandOutWarehouse",
				new Object[] {farmland.getSid(), farmland.getWid() });
	}

	/**
	 * Reverses putFarmlandFromWarehouse: the farmland goes back to the warehouse with status 0 and
	 * leaves the map, list and count.
	 */
	public void cancelPutFarmlandFromWarehouse(Farmland farmland) {
		Warehouse warehouse = WarehouseModel.getInstance().getWarehouse();
		warehouse.addFarmland(farmland);
		farmland.setStatus(0);
		
		Map map = MapsModel.getInstance().getMap(farmland.getMapType());
		if (map != null) {
			map.removeFacility(farmland);
		}
		_farmlands.remove(farmland);
		
		if(farmland.getConfig().getType() == 1) {
			_normalFarmlandCount--;
		}
	}

	public List<Farmland> getFarmlandList() {
		// Returns the live list, which is null before the first load.
		return _farmlands;
	}
	
	/**
	 * Searches placed farmlands first, then the warehouse. It returns null when the list was never
	 * loaded, even if the warehouse holds the farmland.
	 */
	public Farmland getFarmland(long slid) {
		if(_farmlands != null) {
			for(int i = 0; i < _farmlands.size(); i++) {
				Farmland farmland = _farmlands.get(i);
				if(farmland.getSid() == slid) {
					return farmland;
				}
			}
			
			// not on a map, look it up in the warehouse
			Warehouse warehouse = WarehouseModel.getInstance().getWarehouse();
			if(warehouse != null) {
				return warehouse.getFarmland(slid);
			}
			
			return null;
		}
		
		return null;
	}

	public int getNormalFarmlandCount() {
		return _normalFarmlandCount;
	}

	public void accelerateFarmland(Farmland farmland) {
		long slid = farmland.getSid();

		farmland.setStatus(2);

		_requestController.sendCommendAsync(this,
				"Farmland.php", "speedUpFarm",
				new Object[] { slid });
	}

	@Override
	public void requestControllerDidFail(RequestTask task, Exception e) {
		// The code reads the command name from slot 5 of the task's arguments and each request
		// parameter from slot 6 onward, in the order passed to sendCommendAsync.
		String function = (String) task.arguments[5];
		if (function.equals("createFarmland")) {
			onFarmlandCreateFailed(task);

		} else if (function.equals("harvestFarm")) {
			onFarmlandHarvestFailed(task);
		} else if (function.equals("createFarm")) {
			onFarmlandPlantFailed(task);
		} else if (function.equals("farmlandOutWarehouse")) {
			onFarmlandFromWarehouseFailed(task);
		} else if (function.equals("farmlandToWarehouse")) {
			onFarmlandToWarehouseFailed(task);
		} else if (function.equals("sellFarmland")) {
			onFarmlandSellFailed(task);
		} else if (function.equals("speedUpFarm")) {
			onFarmlandAccelerateFailed(task);
		}
	}

	@Override
	public void requestControllerDidReceiveResponse(RequestTask task,
			Object[] result, boolean batchFlag) {
		String function = (String) task.arguments[5];
		// A batch reply already holds the data; otherwise ResultUnwrapper extracts it for this
		// command first.
		if (batchFlag) {
			unwrapResult(task, result);
		} else {
			Object[] objs = ResultUnwrapper.getDataFromResult(function, result);
			unwrapResult(task, objs);
		}
	}

	/**
	 * For every command, objs[0] is an error code and 0 means success. A null objs is handled like
	 * a failed request.
	 */
	private void unwrapResult(RequestTask task, Object[] objs) {
		String function = (String) task.arguments[5];
		if (function.equals("createFarmland")) {
			if (objs != null) {
				int errorCode = (Integer) objs[0];
				if (errorCode == 0) {
					long slid = Utils.parseLong(objs[1]);
					int lid = (Integer) objs[2];
					int wid = (Integer) objs[3];
					int currencyType= (Integer) objs[4];
					int currencyDelta = Utils.parseInt(objs[5]);
					int expDelta = Utils.parseInt(objs[6]);
					Object obj[] = (Object[]) objs[7];
					int happinessFromMiracles = (Integer) obj[0];
					int happinessFromType = (Integer) obj[1];
					int happinessFromDecors = (Integer) obj[2];
					int happinessFromBuildings = (Integer) obj[3];
					// Happiness is the sum of four parts. With parts 10, 5, 3 and 2 and a current
					// total of 18, happiness is 20 and the delta sent in the message is 2. The
					// delta is taken before setHappiness stores the new parts.
					int happiness = happinessFromMiracles + happinessFromType + happinessFromDecors
							+ happinessFromBuildings;
					User user = UserModel.getInstance().getUser();
					int happinessDelta = happiness - user.getHappiness().totalHappiness;

					// The model lock is held while the list is scanned and updated.
					lock();
					try {
						Farmland farmland;

						int size = _farmlands.size();
						for (int i = 0; i < size; i++) {
							farmland = _farmlands.get(i);
							// The reply is matched to the pending farmland by lid and wid, and
							// only the first match is updated.
							if (farmland.getId() == lid
									&& farmland.getWid() == wid) {

								farmland.setSid(slid);
								farmland.setServerWid(wid);
								farmland.setStatus(0);
								MapSprite.setNextFlag(2);

								sendHarvestMsg(105, farmland, currencyType,
										currencyDelta, expDelta, happinessDelta);

								Map map = MapsModel.getInstance().getMap(
										farmland.getMapType());
								if (map != null) {
									map.updateFacilityGrid(farmland, false);
								}

								break;
							}
						}

					} finally {
						unlock();
					}

					user.setHappiness(happiness, happinessFromMiracles, happinessFromType,
							happinessFromDecors, happinessFromBuildings);
					
					if(currencyType == 2) {
						// The crystal spend is logged as the negated currency delta.
						MiracleCityApplication.tracker.trackEvent("crystal", "buy", 
								"Farmland: "+lid, -currencyDelta);
					}
					
				} else {
					ErrorHandler.getInstance().onError(function, errorCode);

					onFarmlandCreateFailed(task);
				}
			} else {
				onFarmlandCreateFailed(task);
			}
		} else if (function.equals("harvestFarm")) {
			if (objs != null) {
				int errorCode = (Integer) objs[0];
				if (errorCode == 0) {
					int currencyDelta = Utils.parseInt(objs[1]);
					int exp = Utils.parseInt(objs[2]);

					// slid is the harvest request's only parameter.
					long slid = (Long) task.arguments[6];
					Farmland farmland = getFarmland(slid);
					farmland.havest();
					farmland.setStatus(0);
					// A nonzero aid makes sendHarvestMsg award that avatar.
					int aid = (Integer) objs[3];
					
					sendHarvestMsg(100, farmland, currencyDelta, exp, aid);

				} else {
					// the server sent back the farmland's actual state
					if (objs.length >= 2) {
						int status = (Integer) objs[1];
						long slid = (Long) task.arguments[6];
						Farmland farmland = getFarmland(slid);
						farmland.setBitmapLocalPath(null);
						if (status == 2) {
							
							int fid = (Integer) objs[2];
							// Converted from seconds to milliseconds, as in loadFarmlands.
							long remainDuration = Utils.parseInt(objs[3]);
							remainDuration *= 1000;
							long duration = Utils.parseInt(objs[4]);
							duration *= 1000;

							PlantConfig plantConfig = ConfigsModel.getInstance()
									.getPlantConfig(fid);
							if (plantConfig != null) {
								Plant plant = new Plant(plantConfig, remainDuration);
								plant.setProduceDuration(duration);
								farmland.plant(plant);
							}
						}
						
						farmland.setStatus(0);
						farmland.setFarmlandStatus(status);
					} else {
						ErrorHandler.getInstance().onError(function, errorCode);

						onFarmlandHarvestFailed(task);
					}
				}
			} else {
				onFarmlandHarvestFailed(task);
			}
		} else if (function.equals("createFarm")) {
			if (objs != null) {
				int errorCode = (Integer) objs[0];
				if (errorCode == 0) {
					// A newly planted crop uses the server's duration both as its remaining time
					// and as its full production time.
					long duration = Utils.parseInt(objs[1]);
					duration *= 1000;
					int currencyDelta = Utils.parseInt(objs[2]);

					int fid = (Integer) task.arguments[6];
					long slid = (Long) task.arguments[7];

					PlantConfig config = ConfigsModel.getInstance()
							.getPlantConfig(fid);
					Plant plant = new Plant(config, duration);
					plant.setProduceDuration(duration);

					Farmland farmland = getFarmland(slid);
					farmland.plant(plant);
					farmland.setStatus(0);
					
					// Only two values are passed, so sendHarvestMsg skips the lead-data update and
					// the avatar award for planting.
					sendHarvestMsg(100, farmland, currencyDelta, 0);
				} else {
					// As with harvesting, a failure that carries a state syncs the farmland
					// instead of reporting an error.
					if (objs.length >= 2) {
						int status = (Integer) objs[1];
						long slid = (Long) task.arguments[7];
						Farmland farmland = getFarmland(slid);
						farmland.setBitmapLocalPath(null);
						if (status == 2) {
							
							int fid = (Integer) objs[2];
							long remainDuration = Utils.parseInt(objs[3]);
							remainDuration *= 1000;
							long duration = Utils.parseInt(objs[4]);
							duration *= 1000;

							PlantConfig plantConfig = ConfigsModel.getInstance()
									.getPlantConfig(fid);
							if (plantConfig != null) {
								Plant plant = new Plant(plantConfig, remainDuration);
								plant.setProduceDuration(duration);
								farmland.plant(plant);
							}
						}
						
						farmland.setStatus(0);
						farmland.setFarmlandStatus(status);
					} else {
						ErrorHandler.getInstance().onError(function, errorCode);

						onFarmlandPlantFailed(task);
					}
				}
			} else {
				onFarmlandPlantFailed(task);
			}
		} else if (function.equals("sellFarmland")) {
			if (objs != null) {
				int errorCode = (Integer) objs[0];
				if (errorCode == 0) {
					int coin = Utils.parseInt(objs[1]);
					
					Object obj[] = (Object[]) objs[2];
					int happinessFromMiracles = (Integer) obj[0];
					int happinessFromType = (Integer) obj[1];
					int happinessFromDecors = (Integer) obj[2];
					int happinessFromBuildings = (Integer) obj[3];
					int happiness = happinessFromMiracles + happinessFromType + happinessFromDecors
							+ happinessFromBuildings;
					User user = UserModel.getInstance().getUser();
					int happinessDelta = happiness - user.getHappiness().totalHappiness;

					long slid = (Long) task.arguments[6];
					Farmland farmland = getFarmland(slid);
					
					lock();
					try {
						// The sold farmland leaves the list, the count and its map under the lock.
						_farmlands.remove(farmland);
						
						if(farmland.getConfig().getType() == 1) {
							_normalFarmlandCount--;
						}
						
						Map map = MapsModel.getInstance().getMap(farmland.getMapType());
						if (map != null) {
							map.removeFacility(farmland);
						}
						
					} finally {
						unlock();
					}
					
					// The message is sent before setHappiness so that it carries the delta against
					// the old total.
					sendHarvestMsg(104, farmland, coin, happinessDelta);
					
					user.setHappiness(happiness, happinessFromMiracles, happinessFromType,
							happinessFromDecors, happinessFromBuildings);
				} else {
					ErrorHandler.getInstance().onError(function, errorCode);

					onFarmlandSellFailed(task);
				}
			} else {
				onFarmlandSellFailed(task);
			}
		} else if (function.equals("farmlandToWarehouse")) {
			if (objs != null) {
				int errorCode = (Integer) objs[0];
				if (errorCode == 0) {
					
					Object obj[] = (Object[]) objs[1];
					int happinessFromMiracles = (Integer) obj[0];
					int happinessFromType = (Integer) obj[1];
					int happinessFromDecors = (Integer) obj[2];
					int happinessFromBuildings = (Integer) obj[3];
					int happiness = happinessFromMiracles + happinessFromType + happinessFromDecors
							+ happinessFromBuildings;
					User user = UserModel.getInstance().getUser();
					int happinessDelta = happiness - user.getHappiness().totalHappiness;
					
					long slid = (Long) task.arguments[6];
					Farmland farmland = getFarmland(slid);

					// The server wid is cleared and any crop is removed before the farmland is
					// stored in the warehouse.
					farmland.setServerWid(0);
					farmland.havest();
					farmland.setStatus(0);
					
					sendHarvestMsg(109, farmland, happinessDelta);
					
					Warehouse warehouse = WarehouseModel.getInstance().getWarehouse();
					warehouse.addFarmland(farmland);
					
					lock();
					try {
						_farmlands.remove(farmland);
						if(farmland.getConfig().getType() == 1) {
							_normalFarmlandCount--;
						}
						
						Map map = MapsModel.getInstance().getMap(farmland.getMapType());
						if (map != null) {
							map.removeFacility(farmland);
						}
						
					} finally {
						unlock();
					}

					user.setHappiness(happiness, happinessFromMiracles, happinessFromType,
							happinessFromDecors, happinessFromBuildings);
					
				} else {
					if (objs.length >= 2) {
						int status = (Integer) objs[1];
						long slid = (Long) task.arguments[6];
						Farmland farmland = getFarmland(slid);
						farmland.setBitmapLocalPath(null);
						farmland.setStatus(0);
						farmland.setFarmlandStatus(status);
						// status 3: the farmland is already in the warehouse
						if(status == 3) {
							// Same cleanup as the success path, without the message or the
							// happiness update.
							farmland.setServerWid(0);
							farmland.havest();
							Warehouse warehouse = WarehouseModel.getInstance().getWarehouse();
							warehouse.addFarmland(farmland);
							
							lock();
							try {
								_farmlands.remove(farmland);
								if(farmland.getConfig().getType() == 1) {
									_normalFarmlandCount--;
								}
								
								Map map = MapsModel.getInstance().getMap(farmland.getMapType());
								if (map != null) {
									map.removeFacility(farmland);
								}
								
							} finally {
								unlock();
							}
						}
					
					} else {
						ErrorHandler.getInstance().onError(function, errorCode);

						onFarmlandToWarehouseFailed(task);
					}
				}
			} else {
				onFarmlandToWarehouseFailed(task);
			}
		} else if (function.equals("farmlandOutWarehouse")) {
			if (objs != null) {
				int errorCode = (Integer) objs[0];
				if (errorCode == 0) {
					Object obj[] = (Object[]) objs[1];
					int happinessFromMiracles = (Integer) obj[0];
					int happinessFromType = (Integer) obj[1];
					int happinessFromDecors = (Integer) obj[2];
					int happinessFromBuildings = (Integer) obj[3];
					int happiness = happinessFromMiracles + happinessFromType + happinessFromDecors
							+ happinessFromBuildings;
					User user = UserModel.getInstance().getUser();
					int happinessDelta = happiness - user.getHappiness().totalHappiness;
				
					long slid = (Long) task.arguments[6];
					// The wid chosen by putFarmlandFromWarehouse is confirmed here as the
					// server's.
					int wid = (Integer) task.arguments[7];
					
					Farmland farmland = getFarmland(slid);
					farmland.setStatus(0);
					farmland.setServerWid(wid);		
					farmland.setFarmlandStatus(1);
					
					MapSprite.setNextFlag(5);
					
					sendHarvestMsg(109, farmland, happinessDelta);
					
					user.setHappiness(happiness, happinessFromMiracles, happinessFromType,
							happinessFromDecors, happinessFromBuildings);
					
				} else {
					ErrorHandler.getInstance().onError(function, errorCode);
					onFarmlandFromWarehouseFailed(task);
				}
			} else {
				onFarmlandFromWarehouseFailed(task);
			}
		} else if (function.equals("speedUpFarm")) {
			if (objs != null) {
				int errorCode = (Integer) objs[0];
				if (errorCode == 0) {
					int mojo = Utils.parseInt(objs[1]);

					long slid = (Long) task.arguments[6];
					Farmland farmland = getFarmland(slid);
					farmland.setBitmapLocalPath(null);
					// A sped-up crop has no time left.
					farmland.setRemainDuration(0);
					farmland.setStatus(0);
					
					sendHarvestMsg(103, farmland, mojo);
					
					// The mojo spent is logged as a negative value.
					MiracleCityApplication.tracker.trackEvent("crystal", "speedup", 
							"Farmland: "+farmland.getId(), -mojo);
				
				} else {
					ErrorHandler.getInstance().onError(function, errorCode);
					onFarmlandAccelerateFailed(task);
				}
			} else {
				onFarmlandAccelerateFailed(task);
			}
		}
	}
	
	/**
	 * Every message carries the farmland's position, size and map type. The remaining values
	 * depend on the message code: for 105 they are currency type, currency delta, xp and
	 * happiness; for 100 they are coin, xp and an optional aid.
	 */
	private void sendHarvestMsg(int what, Farmland farmland, int ... args) {
		android.os.Message msg = android.os.Message.obtain();
		msg.what = what;
		
		Bundle data = new Bundle();
		data.putInt("x", farmland.getLogicX());		
		data.putInt("y", farmland.getLogicY());		
		data.putInt("size", farmland.getSize());

		if (what == 105) {
			// args: currency type, currency delta, xp, happiness
			if (args[0] == 1) {
				data.putInt("coin", args[1]);		
			} else {
				data.putInt("mojo", args[1]);		
			}
			data.putInt("xp", args[2]);
			data.putInt("happiness", args[3]);
		} else if(what == 100) {
			// Only the harvest path passes three values, so only harvesting sets lead data 11.
			if (args.length >= 3) {
				LeadDatasModel.getInstance().setLeadData(11);
			}
			// a harvest may also award an avatar
			if (args.length >= 3 && args[2] != 0) {
				int aid = args[2];
				int[] aidList = new int[1];
				int[] countList = new int[1];
				aidList[0] = aid;
				countList[0] = 1;
				data.putIntArray("avatars_aid_list", aidList);
				data.putIntArray("avatars_count_list", countList);
				// An avatar the player already owns gains one. Otherwise a new avatar with count 1
				// is created, if its config exists; the bundle lists the aid either way.
				Avatar avatar = AvatarsModel.getInstance().getAvatar(aid);
				if (avatar != null) {
					avatar.addCount(1);
				} else {
					AvatarConfig avatarConfig = ConfigsModel.getInstance().getAvatarConfig(aid);
					if (avatarConfig != null) {
						Avatar newAvatar = new Avatar(aid, 1, avatarConfig);
						AvatarsModel.getInstance().addAvatar(newAvatar);
					}
				}
			}
			data.putInt("coin", args[0]);
			data.putInt("xp", args[1]);
		} else if (what == 104) {
			data.putInt("coin", args[0]);
			data.putInt("happiness", args[1]);
		} else if(what == 103) {
			data.putInt("mojo", args[0]);
		} else if(what == 109) {
			data.putInt("happiness", args[0]);
		}
				
		data.putBoolean("selfcity", true);
		data.putInt("maptype", farmland.getMapType());
		msg.setData(data);
		
		MessageSender.getInstance().sendMessage(msg);
	}

	/**
	 * Rolls back a failed placement. The farmland is found by the lid and wid that were sent, and
	 * the loop breaks right after cancelAddFarmland, because removal shrinks the list below the
	 * cached size.
	 */
	private void onFarmlandCreateFailed(RequestTask task) {
		
		int lid = (Integer) task.arguments[6];
		int wid = (Integer) task.arguments[7];

		lock();
		try {
			Farmland farmland;
			int size = _farmlands.size();
			for (int i = 0; i < size; i++) {
				farmland = _farmlands.get(i);
				if (farmland.getId() == lid && farmland.getWid() == wid) {
					cancelAddFarmland(farmland);
					break;
				}
			}
		} finally {
			unlock();
		}
		
		// Posts message 117 whether or not a matching farmland was found.
		MessageSender.getInstance().sendEmptyMessage(117);
	}

	private void onFarmlandPlantFailed(RequestTask task) {
		
		// Planting put slid second, so it is read from slot 7.
		long slid = (Long) task.arguments[7];

		// A farmland that is no longer found is ignored; otherwise it leaves status 2.
		Farmland farmland = getFarmland(slid);
		if (farmland != null) {
			farmland.setStatus(0);
		}
	}

	private void onFarmlandHarvestFailed(RequestTask task) {
		
		long slid = (Long) task.arguments[6];
		Farmland farmland = getFarmland(slid);
		if (farmland != null) {
			farmland.setStatus(0);
		}
	}
	
	private void onFarmlandSellFailed(RequestTask task) {
		
		long slid = (Long) task.arguments[6];
		Farmland farmland = getFarmland(slid);
		if (farmland != null) {
			farmland.setStatus(0);
		}
	}
	
	/**
	 * Rolls back putFarmlandFromWarehouse after a failed request. The farmland leaves its map, the
	 * list and the count, goes back to the warehouse and returns to status 0, and message 117 is
	 * posted as for a failed placement.
	 */
	private void onFarmlandFromWarehouseFailed(RequestTask task) {
		
		long slid = (Long) task.arguments[6];
		
		Farmland farmland = getFarmland(slid);
		Map map = MapsModel.getInstance().getMap(farmland.getMapType());
		if (map != null) {
			map.removeFacility(farmland);
		}
		_farmlands.remove(farmland);
		
		if(farmland.getConfig().getType() == 1) {
			_normalFarmlandCount--;
		}
		
		Warehouse warehouse = WarehouseModel.getInstance().getWarehouse();
		warehouse.addFarmland(farmland);
		
		farmland.setStatus(0);
		
		MessageSender.getInstance().sendEmptyMessage(117);
		
	}
	
	/**
	 * The farmland stays on its map and only leaves status 2.
	 */
	private void onFarmlandToWarehouseFailed(RequestTask task) {
		
		long slid = (Long) task.arguments[6];
		Farmland farmland = getFarmland(slid);
		if (farmland != null) {
			farmland.setStatus(0);
		}
	}
	
	/**
	 * The crop keeps its remaining time; only status 2 is cleared.
	 */
	private void onFarmlandAccelerateFailed(RequestTask task) {
		
		long slid = (Long) task.arguments[6];

		Farmland farmland = getFarmland(slid);
		if (farmland != null) {
			farmland.setStatus(0);
		}
	}
}
