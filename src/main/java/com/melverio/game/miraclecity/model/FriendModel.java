/*
 * Holds the state of a friend's city during a visit and runs the visit, help, water and Christmas
 * gift requests against the server. Each public action marks its target locally and sends an
 * asynchronous command through the shared RequestController. Replies come back through
 * requestControllerDidReceiveResponse or requestControllerDidFail, which branch on the function
 * name stored in the task arguments. A successful load rebuilds the maps, decors, farmlands and
 * buildings under lock. Results reach the UI as Android messages, through the handler given to
 * setHandler or through MessageSender; one building can be helped at a time, while several
 * farmlands can be watered at once.
 */
package com.melverio.game.miraclecity.model;

import android.os.Bundle;
import android.os.Handler;

import com.melverio.game.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendModel extends BaseModel {
	/**
	 * Replaced by each visit call; a load reply is applied only if its uid still matches this
	 * user.
	 */
	private User _user;
	private boolean _isFriend;
	private boolean _isVisiting = false;
	private RequestController _requestController;
	private Handler _handler;
	private ArrayList<Map> _maps;
	private ArrayList<Decor> _decors;
	private ArrayList<Farmland> _farmlands;
	private ArrayList<Building> _buildings;
	/**
	 * While non-null, further help calls are ignored until the reply or onHelpFailed clears it.
	 */
	private Building _helpingBuilding;// 正在拜访好友的建筑
	/**
	 * Farmlands with a water request in flight, keyed by server id so each reply or failure finds
	 * its farmland from task.arguments[7]; watering the same id twice keeps only the later
	 * farmland.
	 */
	private HashMap<Long, Farmland> _wateringFarms;
	private int _leftHelpCount;
	private int _leftWaterCount;
	/**
	 * Created on the first getInstance call and shared from then on.
	 */
	private static FriendModel _instance;
	private int _leftChristmasGiftCount;
	/**
	 * Number of load replies to discard: setVisitCancel(true) adds one per cancelled visit, and
	 * each loadFriendDatas reply or failure consumes one instead of being applied.
	 */
	private int _visitCancelCount;

	public static FriendModel getInstance() {
		if (_instance == null) {
			_instance = new FriendModel();
		}
		return _instance;
	}

	private FriendModel() {
		_requestController = RequestController.getInstance();
		_wateringFarms = new HashMap<Long, Farmland>();
	}

	public void setHandler(Handler handler) {
		_handler = handler;
	}

	/**
	 * Stores the user before sending, so a reply that arrives after another visit has replaced
	 * _user is dropped by the uid check.
	 */
	public void visit(User user) {
		_user = user;
		_requestController.sendCommendAsync(this, "Friend.php",
				"loadFriendDatas", new Object[] { user.getUserId() });
	}

	/**
	 * Builds a User from the id and name alone, with 0 as the third constructor value; level,
	 * photo, happiness and gift state are filled in when the load succeeds.
	 */
	public void visit(int uid, String uname) {
		_user = new User(uid, uname, 0);
		_requestController.sendCommendAsync(this, "Friend.php",
				"loadFriendDatas", new Object[] { uid });
	}

	/**
	 * The building is put in status 2 and remembered, so the reply or onHelpFailed can reset it to
	 * status 0.
	 */
	public void help(Building building) {
		if (_helpingBuilding == null) {
			building.setStatus(2);
			long sbid = building.getSid();
			_helpingBuilding = building;
			_requestController.sendCommendAsync(this, "Help.php",
					"helpBuilding", new Object[] { _user.getUserId(), sbid });
		}
	}

	/**
	 * Unlike help, there is no in-flight check; each call sets status 2 and registers the farmland
	 * under its server id.
	 */
	public void water(Farmland farmland) {
		farmland.setStatus(2);
		long slid = farmland.getSid();
		_wateringFarms.put(slid, farmland);
		_requestController.sendCommendAsync(this, "Help.php", "waterFarm",
				new Object[] { _user.getUserId(), slid });
	}

	/**
	 * Sent only while the server-reported count is non-zero; a success sets the count to 0, so
	 * later calls send nothing.
	 */
	public void receiveChristmasGift() {
		if (_leftChristmasGiftCount != 0) {
			_requestController.sendCommendAsync(this, "Gift.php",
					"christmasSendGift", null);
		}
	}

	public boolean getIsFriend() {
		return _isFriend;
	}

	/**
	 * true adds one pending cancellation; false clears them all, so the next load reply is
	 * applied.
	 */
	public void setVisitCancel(boolean isAdd) {
		if (isAdd) {
			_visitCancelCount += 1;
		} else {
			_visitCancelCount = 0;
		}
	}

	public int getLeftHelpCount() {
		return _leftHelpCount;
	}

	public int getLeftWaterCount() {
		return _leftWaterCount;
	}

	public int getLeftChristmasGiftCount() {
		return _leftChristmasGiftCount;
	}

	public User getUser() {
		return _user;
	}

	/**
	 * Linear search returning the first map of that type, or null before any load or when no type
	 * matches.
	 */
	public Map getMap(int mapType) {
		if (_maps != null) {
			for (int i = 0; i < _maps.size(); i++) {
				Map map = _maps.get(i);
				if (map.getType() == mapType) {
					return map;
				}
			}
		}
		return null;
	}

	/**
	 * Same linear search by server id; null before the first successful load.
	 */
	public Building getBuilding(long sbid) {
		if (_buildings != null) {
			for (int i = 0; i < _buildings.size(); i++) {
				Building building = _buildings.get(i);
				if (building.getSid() == sbid) {
					return building;
				}
			}
		}
		return null;
	}

	public Decor getDecor(long sdid) {
		if (_decors != null) {
			for (int i = 0; i < _decors.size(); i++) {
				Decor decor = _decors.get(i);
				if (decor.getSid() == sdid) {
					return decor;
				}
			}
		}
		return null;
	}

	public Farmland getFarmland(long slid) {
		if (_farmlands != null) {
			for (int i = 0; i < _farmlands.size(); i++) {
				Farmland farmland = _farmlands.get(i);
				if (farmland.getSid() == slid) {
					return farmland;
				}
			}
		}
		return null;
	}

	public List<Map> getMaps() {
		return _maps;
	}

	/**
	 * Synchronized with setIsVisiting; true only while a loadFriendDatas reply or failure is being
	 * handled.
	 */
	public synchronized boolean getIsVisiting() {
		return _isVisiting;
	}

	private synchronized void setIsVisiting(boolean isVisiting) {
		this._isVisiting = isVisiting;
	}

	@Override
	public void requestControllerDidFail(RequestTask task, Exception e) {
		// Index 5 of the task arguments holds the called function name, matched against the
		// commands sent above.
		String function = (String) task.arguments[5];
		if (function.equals("loadFriendDatas")) {
			// A failed load consumes one pending cancellation if there is one; otherwise it
			// reports the failure.
			setIsVisiting(true);
			if (_visitCancelCount > 0) {
				_visitCancelCount--;
			} else {
				onVisitFailed();
			}
			setIsVisiting(false);
		} else if (function.equals("helpBuilding")) {
			onHelpFailed(task);
		} else if (function.equals("waterFarm")) {
			onWaterFailed(task);
		} else if (function.equals("christmasSendGift")) {
			onReceiveChristmasGiftFailed(task);
		}
	}

	@Override
	public void requestControllerDidReceiveResponse(RequestTask task,
			Object[] result, boolean batchFlag) {
		String function = (String) task.arguments[5];
		// Batched results are passed on as they are; otherwise ResultUnwrapper first extracts this
		// function's data.
		if (batchFlag) {
			unwrapResult(task, result);
		} else {
			Object[] objs = ResultUnwrapper.getDataFromResult(
					function, result);
			unwrapResult(task, objs);
		}
	}

	private void unwrapResult(RequestTask task, Object[] objs) {
		String function = (String) task.arguments[5];
		if (function.equals("loadFriendDatas")) {
			setIsVisiting(true);
			if (_visitCancelCount > 0) {
				_visitCancelCount--;
			} else {
				if (objs != null) {
					// objs[0] is the error code; on 0, objs[1] to objs[9] hold the friendship
					// flag, the help and water counts, the user info, the map, decor, farm and
					// building lists, and the Christmas gift count.
					int errorCode = (Integer) objs[0];
					if (errorCode == 0) {
						int friendShip = (Integer) objs[1];
						// Any non-zero friendship value counts as a friend.
						_isFriend = friendShip == 0 ? false : true;
						_leftHelpCount = (Integer) objs[2];
						_leftWaterCount = (Integer) objs[3];
						Object[] userInfos = (Object[]) objs[4];
						Object[] mapInfos = (Object[]) objs[5];
						Object[] decorInfos = (Object[]) objs[6];
						Object[] farmInfos = (Object[]) objs[7];
						Object[] buildingInfos = (Object[]) objs[8];
						_leftChristmasGiftCount = (Integer) objs[9];

						// The counts above are already stored, but on a uid mismatch the city data
						// is skipped and no message is sent.
						int uid = (Integer) task.arguments[6];
						if (_user == null || _user.getUserId() != uid) {
							// user id不对
							setIsVisiting(false);
							return;
						}
						// unlock runs in finally, so the lock is released even if a cast throws
						// while parsing.
						lock();
						try {
							// 角色信息
							_user.setLevelAndExp((Integer) userInfos[0],
									Utils.parseInt(userInfos[1]));
							_user.setPhotoId(Utils.parseInt(userInfos[2]));
							int happiness = (Integer) userInfos[3];
							_user.setHappiness(happiness, 0, 0, 0, 0);
							int sent = (Integer) userInfos[4];
							_user.setGiftSent(sent != 0);
							// 地图信息
							if (_maps == null) {
								_maps = new ArrayList<Map>();
							} else {
								_maps.clear();
							}
							for (int i = 0; i < mapInfos.length; i++) {
								Object[] obj = (Object[]) mapInfos[i];
								int type = (Integer) obj[0];
								int size = (Integer) obj[1];
								Map map = new Map(type, size);
								_maps.add(map);
							}
							if (_decors == null) {
								_decors = new ArrayList<Decor>();
							} else {
								_decors.clear();
							}
							// Entries with an unknown config are skipped, so the lists can be
							// shorter than the server arrays.
							for (int i = 0; i < decorInfos.length; i++) {
								Object[] obj = (Object[]) decorInfos[i];
								long sdid = Utils.parseLong(obj[0]);
								int did = (Integer) obj[1];
								int wid = (Integer) obj[2];
								DecorConfig config = ConfigsModel.getInstance()
										.getDecorConfig(did);
								if (config != null) {
									Decor decor = new Decor(sdid, did, wid,
											config);
									decor.setServerWid(wid);
									_decors.add(decor);
								}
							}
							// Each map is handed the whole decor list, not a per-map subset.
							for (int i = 0; i < _maps.size(); i++) {
								Map map = _maps.get(i);
								map.addDecors(_decors);
							}
							if (_farmlands == null) {
								_farmlands = new ArrayList<Farmland>();
							} else {
								_farmlands.clear();
							}
							for (int i = 0; i < farmInfos.length; i++) {
								Object[] obj = (Object[]) farmInfos[i];
								long slid = Utils.parseLong(obj[0]);
								int lid = (Integer) obj[1];
								int wid = (Integer) obj[2];
								int status = (Integer) obj[3];
								int water = (Integer) obj[4];
								FarmlandConfig config = ConfigsModel
										.getInstance().getFarmlandConfig(lid);
								if (config != null) {
									Farmland farmland = new Farmland(slid, lid,
											wid, config, status);
									farmland.setServerWid(wid);
									farmland.setWater(water);
									// Only status 2 entries carry a plant in obj[5] and obj[6];
									// the remaining time is multiplied by 1000 as a long, so 90
									// becomes 90000.
									if (status == 2) {
										int fid = (Integer) obj[5];
										long remainDuration = Utils.parseInt(obj[6]);
										remainDuration *= 1000L;
										PlantConfig plantConfig = ConfigsModel.getInstance()
												.getPlantConfig(fid);
										if (plantConfig == null) {
											// An unknown plant config skips the whole farmland,
											// not just the plant.
											continue;
										}
										Plant plant = new Plant(plantConfig, remainDuration);
										farmland.plant(plant);
									}
									_farmlands.add(farmland);
								}
							}
							for (int i = 0; i < _maps.size(); i++) {
								Map map = _maps.get(i);
								map.addFarmlands(_farmlands);
							}
							if (_buildings == null) {
								_buildings = new ArrayList<Building>();
							} else {
								_buildings.clear();
							}
							for (int i = 0; i < buildingInfos.length; i++) {
								Object[] obj = (Object[]) buildingInfos[i];
								long sbid = Utils.parseLong(obj[0]);
								int bid = (Integer) obj[1];
								int wid = (Integer) obj[2];
								int level = (Integer) obj[3];
								int direction = (Integer) obj[4];
								int buildingStatus = (Integer) obj[5];
								long remainDuration = Utils.parseInt(obj[6]);
								remainDuration *= 1000L;
								long duration = Utils.parseInt(obj[7]);
								duration *= 1000L;
								int durationId = (Integer) obj[8];
								int helpUid = Utils.parseInt(obj[9]);
								int help = (Integer) obj[10];
								String helpUname = (String) obj[11];
								Utils.parseInt(obj[12]);
								BuildingConfig config = ConfigsModel
										.getInstance().getBuildingConfig(bid);
								if (config != null) {
									Building building;
									// Manufacturers always take the produce duration together with
									// its id; plain buildings take it only in status 2.
									if (config instanceof ManufacturerConfig) {
										building = new Manufacturer(sbid, bid,
												wid, level, direction, config,
												buildingStatus, remainDuration);
										((Manufacturer) building)
												.setProduceDuration(durationId,
														duration);
									} else {
										building = new Building(sbid, bid, wid,
												level, direction, config,
												buildingStatus, remainDuration);
										if (buildingStatus == 2) {
											building.setProduceDuration(duration);
										}
									}
									building.setServerWid(wid);
									building.setHelp(help, helpUid, helpUname);
									_buildings.add(building);
								}
							}
							// Buildings come last, and onFacilitiesAdded runs once per map after
							// all three lists are in place.
							for (int i = 0; i < _maps.size(); i++) {
								Map map = _maps.get(i);
								map.addBuildings(_buildings);
								map.onFacilitiesAdded();
							}
						} finally {
							unlock();
						}
						// Sent after unlock, and only when the load was fully applied.
						MessageSender.getInstance().sendEmptyMessage(80);
					} else {
						ErrorHandler.getInstance().onError(function, errorCode);
						onVisitFailed();
					}
				} else {
					onVisitFailed();
				}
			}
			// Reached on every load path except the uid mismatch, which clears the flag itself
			// before returning.
			setIsVisiting(false);
		} else if (function.equals("helpBuilding")) {
			if (objs != null) {
				int errorCode = (Integer) objs[0];
				if (errorCode == 0) {
					// On success the help flag is set, the status reset and the help count set to
					// 0; a non-zero aid in objs[1] also grants that avatar through sendHelpMsg.
					int aid = (Integer) objs[1];
					if (_helpingBuilding != null) {
						Building building = _helpingBuilding;
						_helpingBuilding.setHelp(1);
						_helpingBuilding.setStatus(0);
						_helpingBuilding = null;
						_leftHelpCount = 0;
						if (aid != 0) {
							sendHelpMsg(97, building, aid);
						}
					}
				} else {
					ErrorHandler.getInstance().onError(function, errorCode);
					onHelpFailed(task);
				}
			} else {
				onHelpFailed(task);
			}
		} else if (function.equals("waterFarm")) {
			if (objs != null) {
				int errorCode = (Integer) objs[0];
				if (errorCode == 0) {
					int addCoin = Utils.parseInt(objs[1]);
					int addExp = Utils.parseInt(objs[2]);
					// The id is read back from the task arguments, so it matches the key that
					// water registered.
					long slid = (Long) task.arguments[7];
					Farmland farm = _wateringFarms.remove(slid);
					if (farm != null) {
						farm.setWater(1);
						farm.setStatus(0);
						// Counted only if the farmland was still registered; a reply for an id
						// already removed changes nothing.
						_leftWaterCount--;
						int aid = (Integer) objs[3];
						// Arguments go in the order coin, exp, aid, which is the order sendHelpMsg
						// reads them.
						sendHelpMsg(98, farm, addCoin, addExp, aid);
					}
				} else {
					ErrorHandler.getInstance().onError(function, errorCode);
					onWaterFailed(task);
				}
			} else {
				onWaterFailed(task);
			}
		} else if (function.equals("christmasSendGift")) {
			if (objs != null) {
				int errorCode = (Integer) objs[0];
				if (errorCode == 0) {
					// gift holds type, id and count, plus a server id in gift[3] for types 1 and
					// 3; types 1 and 3 put a new building or decor in the warehouse, while types 2
					// and 4 add to an existing material or avatar or create one from config.
					Object[] gift = (Object[]) objs[1];
					int type = (Integer) gift[0];
					int id = (Integer) gift[1];
					int count = (Integer) gift[2];
					_leftChristmasGiftCount = 0;
					if (type == 1) {
						BuildingConfig buildingConfig = ConfigsModel
								.getInstance().getBuildingConfig(id);
						if (buildingConfig != null) {
							int sbid = (Integer) gift[3];
							Building building;
							if (buildingConfig instanceof ManufacturerConfig) {
								// Warehouse items are created with wid 0, level 1, direction 0,
								// status 3 and no remaining time.
								building = new Manufacturer(sbid, id, 0, 1, 0,
										buildingConfig, 3,
										0L);
							} else {
								building = new Building(sbid, id, 0, 1, 0,
										buildingConfig, 3,
										0L);
							}
							WarehouseModel.getInstance().getWarehouse()
									.addBuilding(building);
						}
					} else if (type == 3) {
						DecorConfig config = ConfigsModel.getInstance()
								.getDecorConfig(id);
						if (config != null) {
							int sdid = (Integer) gift[3];
							Decor decor = new Decor(sdid, id, 0, config,
									3);
							WarehouseModel.getInstance().getWarehouse()
									.addDecor(decor);
						}
					} else if (type == 2) {
						Material material = MaterialsModel.getInstance()
								.getMaterial(id);
						if (material != null) {
							material.addCount(count);
						} else {
							MaterialConfig materialConfig = ConfigsModel
									.getInstance().getMaterialConfig(id);
							if (materialConfig != null) {
								material = new Material(id, count,
										materialConfig.getName());
								MaterialsModel.getInstance().addMaterial(
										material);
							}
						}
					} else if (type == 4) {
						Avatar avatar = AvatarsModel.getInstance().getAvatar(
								id);
						if (avatar != null) {
							avatar.addCount(count);
						} else {
							AvatarConfig avatarConfig = ConfigsModel
									.getInstance().getAvatarConfig(id);
							if (avatarConfig != null) {
								avatar = new Avatar(id, count, avatarConfig);
								AvatarsModel.getInstance().addAvatar(avatar);
							}
						}
					}
					// Sent even when the id had no config and nothing was added.
					sendReceiveChristmasGiftMsg(type, id, count);
				} else {
					ErrorHandler.getInstance().onError(function, errorCode);
					onReceiveChristmasGiftFailed(task);
				}
			} else {
				onReceiveChristmasGiftFailed(task);
			}
		}
	}

	/**
	 * Does nothing when no handler is set, and the same holds for onVisitFailed and
	 * onReceiveChristmasGiftFailed.
	 */
	private void sendReceiveChristmasGiftMsg(int type, int id, int count) {
		if (_handler != null) {
			android.os.Message msg = _handler.obtainMessage();
			msg.what = 126;
			Bundle data = new Bundle();
			data.putInt("type", type);
			data.putInt("id", id);
			data.putInt("count", count);
			msg.setData(data);
			_handler.sendMessage(msg);
		}
	}

	private void onVisitFailed() {
		if (_handler != null) {
			_handler.sendEmptyMessage(81);
		}
	}

	/**
	 * Resets only the building tracked in _helpingBuilding; the task is not read.
	 */
	private void onHelpFailed(RequestTask task) {
		if (_helpingBuilding != null) {
			_helpingBuilding.setStatus(0);
			_helpingBuilding = null;
		}
	}

	private void onWaterFailed(RequestTask task) {
		long slid = (Long) task.arguments[7];
		Farmland farmland = _wateringFarms.remove(slid);
		if (farmland != null) {
			farmland.setStatus(0);
		}
	}

	private void onReceiveChristmasGiftFailed(RequestTask task) {
		if (_handler != null) {
			_handler.sendEmptyMessage(127);
		}
	}

	/**
	 * Packs the facility's position, size and map type into a bundle. For 97, args[0] is the
	 * avatar id, and the message goes out only when it is non-zero. For 98, args are coin, exp and
	 * avatar id; the avatar part is optional and the message is always sent.
	 */
	private void sendHelpMsg(int what, Facility facility, int... args) {
		android.os.Message msg = android.os.Message.obtain();
		msg.what = what;
		Bundle data = new Bundle();
		data.putInt("x", facility.getLogicX());
		data.putInt("y", facility.getLogicY());
		data.putInt("size", facility.getSize());
		data.putBoolean("selfcity", false);
		data.putInt("maptype", facility.getMapType());

		if (what == 97) {
			// The granted avatar is added to AvatarsModel here and is also reported in the bundle
			// as a one-element list with count 1.
			if (args.length > 0 && args[0] != 0) {
				int aid = args[0];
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
				msg.setData(data);
				MessageSender.getInstance().sendMessage(msg);
			}
		} else if (what == 98) {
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
			// Reads args[0] and args[1] unchecked, so callers with 98 must pass at least coin and
			// exp.
			data.putInt("coin", args[0]);
			data.putInt("xp", args[1]);
			msg.setData(data);
			MessageSender.getInstance().sendMessage(msg);
		}
	}
}
