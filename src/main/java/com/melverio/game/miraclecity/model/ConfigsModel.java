/*
 * Holds the game's static configuration in memory as one shared instance. loadConfigs sends the
 * locally saved config version to the server, writes any newer table rows it returns into the
 * content-provider database, saves the new version, and then rebuilds every config list from the
 * database. The per-table loaders fill the full lists and the shop tab lists in a fixed order,
 * with discounts first because the other loaders look up their rate there. loadNewTabContent and
 * loadNewAllContent fetch id lists from the server and resolve them against the loaded building,
 * farmland and decor lists, so they only yield entries after loadConfigs has run. init must supply
 * the Context before any load; the getters and linear lookups then serve the rest of the game from
 * the same lists.
 */
package com.melverio.game.miraclecity.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.melverio.game.miraclecity.provider.DatabaseField;
import com.melverio.game.miraclecity.provider.MiracleCity;
import com.melverio.game.miraclecity.ui.MiracleCityApplication;

import flex.messaging.io.amf.client.exceptions.ClientStatusException;
import flex.messaging.io.amf.client.exceptions.ServerStatusException;

import java.util.ArrayList;
import java.util.List;

public class ConfigsModel {

	/**
	 * volatile so that the double-checked locking in getInstance hands other threads a fully
	 * constructed instance.
	 */
	private static volatile ConfigsModel _instance;

	/**
	 * SharedPreferences file and key that hold the last applied config version; loadConfigs reads
	 * them and writes them.
	 */
	protected static final String CONFIG_FILE_NAME = "config";
	protected static final String CONFIG_VERSION_KEY = "version";

	/**
	 * Set only by init. loadConfigs and every database loader use it, so init has to run first.
	 */
	private Context _context;
	private RequestController _requestController;

	/**
	 * Config version last applied locally. Each loadConfigs call reloads it from preferences, and
	 * it rises only when the server reports a higher version.
	 */
	private int _version;

	private ConfigsModel() {
		_requestController = RequestController.getInstance();
	}

	/**
	 * Double-checked locking: the unsynchronized first check skips the lock once the instance
	 * exists. The second check inside the lock stops two threads that both saw null from creating
	 * two instances.
	 */
	public static ConfigsModel getInstance() {
		if (_instance == null) {
			synchronized (ConfigsModel.class) {
				if (_instance == null) {
					_instance = new ConfigsModel();
				}
			}
		}
		return _instance;
	}

	/**
	 * Full config lists rebuilt by loadConfigsFromDatabase. Each stays null until the first load.
	 * Reloads clear and refill the same list objects, so lists already handed out by the getters
	 * change in place.
	 */
	private ArrayList<BuildingConfig> _buildingConfigs;
	private ArrayList<FarmlandConfig> _farmlandConfigs;
	private ArrayList<PlantConfig> _plantConfigs;
	private ArrayList<PlantConfig> _magicPlantConfigs;
	private ArrayList<DecorConfig> _decorConfigs;
	private ArrayList<MaterialConfig> _materialConfigs;
	private ArrayList<MapConfig> _mapConfigs;
	private ArrayList<UserLevelConfig> _userLevelConfigs;
	private ArrayList<HappinessConfig> _happinessConfigs;
	private ArrayList<CastleUpgradeConfig> _castleUpgradeConfigs;
	private ArrayList<LuckyWheelConfig> _luckyWheelConfigs;
	private ArrayList<AvatarConfig> _avatarsConfigs;
	private ArrayList<DiscountConfig> _discountConfigs;

	/**
	 * Shop tab lists. The new and new-all lists come from server id lists; the other three are
	 * filtered out of the full lists during a database load. All of them hold the same object
	 * instances as the full lists.
	 */
	private ArrayList<FacilityConfig> _newTabContent;
	private ArrayList<FacilityConfig> _buildingTabContent;
	private ArrayList<DecorConfig> _decorTabContent;
	private ArrayList<BuildingConfig> _miracleTabContent;
	private ArrayList<FacilityConfig> _newAllContent;

	/**
	 * Stores the context for later loads and passes it to the missions model. Must run before
	 * loadConfigs.
	 */
	protected void init(Context context) {
		_context = context;
		MissionsModel.getInstance().init(context);
	}



	/**
	 * Fetches the server's list of new content and resolves it. Client and server status failures
	 * are reported with code -2, and any other exception with -3, including a bad cast while
	 * parsing entries. Every failure path returns false.
	 */
	protected boolean loadNewAllContent() {
		try {
			Object[] result = (Object[]) _requestController.sendCommend("User.php", "loadNewAllGlobalData", null);
			Object[] objs = ResultUnwrapper.getDataFromResult("loadNewAllGlobalData", result);
			return loadNewAllContent(objs);
		} catch (ClientStatusException e) {
			e.printStackTrace();
			ErrorHandler.getInstance().onError("loadNewAllGlobalData", -2);
		} catch (ServerStatusException e) {
			e.printStackTrace();
			ErrorHandler.getInstance().onError("loadNewAllGlobalData", -2);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorHandler.getInstance().reportClientError("loadNewAllGlobalData", -3, e);
		}
		return false;
	}

	/**
	 * Each entry is an array whose element 0 is a category and element 1 an id. Only category 1
	 * (looked up as a building) and category 3 (looked up as a decor) are resolved, and ids with
	 * no loaded config are dropped silently. For input {{1,10},{3,4},{2,7}}, the list gets
	 * building 10 and decor 4 if both exist, and the third entry is skipped.
	 */
	protected boolean loadNewAllContent(Object[] objs) {
		// A null array returns false and leaves the previous list untouched. An empty array yields
		// an empty list and true.
		if (objs != null) {
			if (_newAllContent == null)
				_newAllContent = new ArrayList<FacilityConfig>();
			else
				_newAllContent.clear();

			for (int i = 0; i < objs.length; i++) {
				Object[] obj = (Object[]) objs[i];

				// An entry that is shorter than two elements or not made of Integers throws here.
				// Through the no-argument overload, that exception lands in its catch-all.
				int type = (Integer) obj[0];
				int id = (Integer) obj[1];

				if (type == 1) {// building

					BuildingConfig config = getBuildingConfig(id);
					if (config != null) {
						_newAllContent.add(config);
					}
				} else if (type == 3) {// decor

					DecorConfig config = getDecorConfig(id);
					if (config != null) {
						_newAllContent.add(config);
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Same request pattern as loadNewAllContent, but for the new tab, whose parser also accepts
	 * category 2 as farmland.
	 */
	protected boolean loadNewTabContent() {
		try {
			Object[] result = (Object[]) _requestController.sendCommend("User.php", "loadNewGlobalData", null);
			Object[] objs = ResultUnwrapper.getDataFromResult("loadNewGlobalData", result);
			return loadNewTabContent(objs);
		} catch (ClientStatusException e) {
			e.printStackTrace();
			ErrorHandler.getInstance().onError("loadNewGlobalData", -2);
		} catch (ServerStatusException e) {
			e.printStackTrace();
			ErrorHandler.getInstance().onError("loadNewGlobalData", -2);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorHandler.getInstance().reportClientError("loadNewGlobalData", -3, e);
		}
		return false;
	}

	/**
	 * Resolves entries against the loaded lists, so it must run after loadConfigs. An id that is
	 * not in those lists is left out rather than reported.
	 */
	protected boolean loadNewTabContent(Object[] objs) {
		if (objs != null) {
			if (_newTabContent == null)
				_newTabContent = new ArrayList<FacilityConfig>();
			else
				_newTabContent.clear();

			for (int i = 0; i < objs.length; i++) {
				Object[] obj = (Object[]) objs[i];

				int type = (Integer) obj[0];
				int id = (Integer) obj[1];

				if (type == 1) {// building

					BuildingConfig config = getBuildingConfig(id);
					if (config != null) {
						_newTabContent.add(config);
					}
				} else if (type == 2) {// farmland

					FarmlandConfig config = getFarmlandConfig(id);
					if (config != null) {
						_newTabContent.add(config);
					}

				} else if (type == 3) {// decor

					DecorConfig config = getDecorConfig(id);
					if (config != null) {
						_newTabContent.add(config);
					}
				}
			}
			return true;
		}
		return false;
	}
	

	/**
	 * Version sync: the saved version, or 12 when none is stored, goes with the request. The reply
	 * is read as [version, table names, per-table row arrays].
	 */
	protected boolean loadConfigs() {
		try {
			DatabaseHelper.getInstance(_context);
			SharedPreferences sharedPref = _context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
			_version = sharedPref.getInt(CONFIG_VERSION_KEY, 12);

			int version;
			Object[] result = (Object[]) _requestController.sendCommend("User.php", "loadGlobalConfigs",
					new Object[] { (Integer) _version });
			Object[] objArrays = ResultUnwrapper.getDataFromResult("loadGlobalConfigs", result);
			// A null unwrapped result returns before any database write or list rebuild, so the
			// in-memory lists keep their previous contents.
			if (objArrays == null)
				return false;

			version = (Integer) objArrays[0];
			// Only a strictly higher server version triggers writes. An equal or lower one goes
			// straight to rebuilding the lists from what the database already holds. tables[i] and
			// updates[i] are paired by index, so the row arrays must be at least as long as the
			// table name array.
			if (version > _version) {
				Object[] tables = (Object[]) objArrays[1];
				Object[] updates = (Object[]) objArrays[2];
				for (int i = 0; i < tables.length; i++) {
					updateDatabase((String) tables[i], (Object[]) updates[i]);
				}

				// The version is stored only after every table has been written. If a write
				// throws, the catch returns false without saving, and the next call sends the old
				// version again.
				_version = version;
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putInt(CONFIG_VERSION_KEY, _version);
				// commit writes synchronously, so the new version is persisted before the lists
				// are rebuilt.
				editor.commit();
			}

			// refresh data of in-game configs
			loadConfigsFromDatabase();

			return true;
		} catch (ClientStatusException e) {
			e.printStackTrace();
			ErrorHandler.getInstance().onError("loadGlobalConfigs", -2);
		} catch (ServerStatusException e) {
			e.printStackTrace();
			ErrorHandler.getInstance().onError("loadGlobalConfigs", -2);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorHandler.getInstance().reportClientError("loadGlobalConfigs", -3, e);
		}
		return false;
	}

	/**
	 * Writes one server table's rows through the content provider. The column layout comes from
	 * MiracleCity.TABLE_FIELDS, so a table name with no entry there is ignored entirely. Each
	 * record's positions match the field definitions in order. A record shorter than the
	 * definitions is skipped, and extra trailing values are ignored.
	 */
	private void updateDatabase(String tableName, Object[] records) {
		DatabaseField[] fieldDefines = MiracleCity.TABLE_FIELDS.get(tableName);
		if (fieldDefines != null) {
			Uri uri = Uri.parse("content://" + MiracleCity.AUTHORITY + "/" + tableName);
			DatabaseHelper dbHelper = DatabaseHelper.getInstance(_context);
			ContentValues values = new ContentValues();

			for (int i = 0; i < records.length; i++) {
				Object[] record = (Object[]) records[i];
				if (record.length >= fieldDefines.length) {
					// One ContentValues is reused for all records. Clearing it first keeps columns
					// from the previous record out of this insert.
					values.clear();
					for (int j = 0; j < fieldDefines.length; j++) {
						// A field type other than 0 or 1 leaves that column out of the insert.
						DatabaseField field = fieldDefines[j];
						// 0: integer field, 1: text field
						if (field.fieldType == 0) {
							values.put(field.fieldName, (Integer) record[j]);
						} else if (field.fieldType == 1) {
							values.put(field.fieldName, (String) record[j]);
						}
					}
					dbHelper.insert(uri, values);
				}
			}
		}
	}

	/**
	 * Discounts load first because the building, farmland and decor loaders call the private
	 * getDiscountRate, which reads the discount list without a null check. The farmland and
	 * building lists must also be complete before the building tab is assembled below.
	 */
	private void loadConfigsFromDatabase() {
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(_context);

		loadDiscountConfigsFromDatabase(dbHelper);
		loadBuildingConfigsFromDatabase(dbHelper);
		loadFarmlandConfigsFromDatabase(dbHelper);
		loadPlantConfigsFromDatabase(dbHelper);
		loadDecorConfigsFromDatabase(dbHelper);
		loadMaterialConfigsFromDatabase(dbHelper);
		loadMapConfigsFromDatabase(dbHelper);
		loadUserLevelConfigsFromDatabase(dbHelper);
		loadHappinessConfigsFromDatabase(dbHelper);
		loadCastleUpgradeConfigsFromDatabase(dbHelper);
		loadLuckyWheelConfigsFromDatabase(dbHelper);
		loadAvatarConfigsFromDatabase(dbHelper);

		// Building tab: valid farmlands first, in type-then-id order, followed by valid buildings
		// of types 2, 1 and 8 in seq order. Buildings of the other types are not in this tab.
		if (_buildingTabContent == null) {
			_buildingTabContent = new ArrayList<FacilityConfig>();
		} else {
			_buildingTabContent.clear();
		}

		// Both lists exist at this point, because their loaders create them before querying, even
		// when the query returns nothing.
		int size = _farmlandConfigs.size();
		for (int i = 0; i < size; i++) {
			FacilityConfig config = _farmlandConfigs.get(i);
			if (config.getValidate())
				_buildingTabContent.add(config);
		}

		size = _buildingConfigs.size();
		for (int i = 0; i < size; i++) {
			BuildingConfig config = _buildingConfigs.get(i);
			int type = config.getType();
			if (config.getValidate() && (type == 2 || type == 1 || type == 8)) {
				_buildingTabContent.add(config);
			}
		}

	}

	/**
	 * Reads every building row in seq order, then that building's per-level conditions, then data
	 * that depends on its type. Type 2 gets factory rows, types 1, 3 and 6 get level rows, types
	 * 4, 5 and 7 get miracle rate rows, and type 8 gets nothing extra. A building of any other
	 * type is read but never added. A null or empty result from a required sub-query reports -4
	 * with the table name and skips that building.
	 */
	private void loadBuildingConfigsFromDatabase(DatabaseHelper dbHelper) {
		if (_buildingConfigs == null) {
			_buildingConfigs = new ArrayList<BuildingConfig>();
		} else {
			_buildingConfigs.clear();
		}

		// The miracle tab is rebuilt together with the building list, since only this loader adds
		// to it.
		if (_miracleTabContent == null) {
			_miracleTabContent = new ArrayList<BuildingConfig>();
		} else {
			_miracleTabContent.clear();
		}

		String[] cols = new String[] { "bid", "name", "size", "need_level", "type", "happiness", "extra_type",
				"image_id", "anim", "walk", "labor", "gold", "validate", "seq", "disappear_level" };

		String[] conditionCols = new String[] { "level", "cost_coin", "cost_duration", "upgrade_exp" };

		String[] materialConditionCols = new String[] { "mid", "count" };

		String[] levelCols = new String[] { "level", "produce_coin", "produce_duration", "produce_exp" };

		String[] manufacturerCols = new String[] { "level", "duration_id", "duration", "coin", "count",
				"produce_exp", "mid" };

		String[] miracleCols = new String[] { "level", "rate" };

		Cursor c;
		Uri uri = MiracleCity.ConfigBuilding.CONTENT_URI;
		//use alternative building table for Chinese version
		if (MiracleCityApplication.ZH_CN) {
			uri = MiracleCity.ConfigBuildingCN.CONTENT_URI;
		}

		// Invalid rows are not filtered out here. Invalid buildings still enter the full list, and
		// only their validate flag keeps them out of the tabs and the unlock lists.
		c = dbHelper.query(uri, cols, null, null, "seq ASC");

		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				int id = c.getInt(c.getColumnIndexOrThrow("bid"));
				String name = c.getString(c.getColumnIndexOrThrow("name"));
				int size = c.getInt(c.getColumnIndexOrThrow("size"));
				int needLevel = c.getInt(c.getColumnIndexOrThrow("need_level"));
				int type = c.getInt(c.getColumnIndexOrThrow("type"));
				int happiness = c.getInt(c.getColumnIndexOrThrow("happiness"));
				int extraType = c.getInt(c.getColumnIndexOrThrow("extra_type"));
				int imageId = c.getInt(c.getColumnIndexOrThrow("image_id"));
				int anim = c.getInt(c.getColumnIndexOrThrow("anim"));
				int walk = c.getInt(c.getColumnIndexOrThrow("walk"));
				int labor = c.getInt(c.getColumnIndexOrThrow("labor"));
				int gold = c.getInt(c.getColumnIndexOrThrow("gold"));
				int validateValue = c.getInt(c.getColumnIndexOrThrow("validate"));
				int seq = c.getInt(c.getColumnIndexOrThrow("seq"));
				int disappearLevel = c.getInt(c.getColumnIndexOrThrow("disappear_level"));

				boolean permitWalk = walk != 0 ? true : false;
				// Needs both a nonzero flag and a non-negative seq. For example, validate=1 with
				// seq=-1 gives false, which hides the building from every tab.
				boolean validate = validateValue != 0 && (seq >= 0);
				// Any positive gold price makes the building gold-priced (2); otherwise it is
				// coin-priced (1).
				int priceType = gold > 0 ? 2 : 1;

				// query to get buildings condition form ConfigBuildingCondition
				Cursor cursor = dbHelper.query(MiracleCity.ConfigBuildingCondition.CONTENT_URI, conditionCols,
						"validate!=0 AND bid=?", new String[] { String.valueOf(id) }, "bid ASC, level ASC");

				// A building with no valid condition rows is skipped; an empty cursor is closed
				// before moving on.
				if (cursor == null) {
					ErrorHandler.getInstance().onError("ConfigBuildingCondition", -4);
					continue;
				} else if (cursor.getCount() <= 0) {
					cursor.close();
					ErrorHandler.getInstance().onError("ConfigBuildingCondition", -4);
					continue;
				}

				// Sized from the cursor count. A level skipped by a null material cursor leaves
				// the list one entry shorter.
				ArrayList<BuildingConditionInfo> conditionInfos = new ArrayList<BuildingConditionInfo>(cursor.getCount());
				while (cursor.moveToNext()) {
					int level = cursor.getInt(cursor.getColumnIndexOrThrow("level"));
					int upgradeCoin = cursor.getInt(cursor.getColumnIndexOrThrow("cost_coin"));
					// The int column is widened to long before multiplying by 1000. For example,
					// 30 becomes 30000, and values above about 2.1 million do not overflow int.
					long upgradeDuration = cursor.getInt(cursor.getColumnIndexOrThrow("cost_duration"));
					upgradeDuration = upgradeDuration * 1000L;
					int upgradeExp = cursor.getInt(cursor.getColumnIndexOrThrow("upgrade_exp"));
					// query Materials resources form ConfigBuildingMaterialCondition
					Cursor materialCursor = dbHelper.query(MiracleCity.ConfigBuildingMaterialCondition.CONTENT_URI,
							materialConditionCols, "validate!=0 AND bid=? AND level=?",
							new String[] { String.valueOf(id), String.valueOf(level) }, "mid ASC");

					// A null material cursor skips only this level, not the whole building, so
					// that level is missing from conditionInfos.
					if (materialCursor == null) {
						ErrorHandler.getInstance().onError("ConfigBuildingMaterialCondition", -4);
						continue;
					}
					// Stays null, not empty, when the level needs no materials.
					Material[] materialConditions = null;
					if (materialCursor.getCount() > 0) {
						materialConditions = new Material[materialCursor.getCount()];
						// The array was sized from getCount, so j stays in range while moveToNext
						// walks the rows.
						for (int j = 0; materialCursor.moveToNext(); j++) {
							int mid = materialCursor.getInt(materialCursor.getColumnIndexOrThrow("mid"));
							int count = materialCursor.getInt(materialCursor.getColumnIndexOrThrow("count"));

							materialConditions[j] = new Material(mid, count);
						}
					}
					materialCursor.close();
					// a gold-priced building costs its gold price at level 1
					if (level == 1 && priceType == 2)
						upgradeCoin = gold;
					// With gold 50 and a level-1 cost_coin of 2000, the level-1 entry carries 50,
					// while higher levels keep their cost_coin.
					BuildingConditionInfo conditionInfo = new BuildingConditionInfo(level, upgradeCoin,
							upgradeDuration, upgradeExp, materialConditions);
					conditionInfos.add(conditionInfo);
				}
				cursor.close();
				
				// query to get factory produce data form ConfigFactory
				if (type == 2) {
					// Ordered by level then duration_id, so each level's production options stay
					// grouped in ascending duration_id order.
					cursor = dbHelper.query(MiracleCity.ConfigFactory.CONTENT_URI, manufacturerCols,
							"validate!=0 AND bid=?", new String[] { String.valueOf(id) },
							"bid ASC, level ASC, duration_id ASC");

					if (cursor == null) {
						ErrorHandler.getInstance().onError("ConfigFactory", -4);
						continue;
					} else if (cursor.getCount() <= 0) {
						cursor.close();
						ErrorHandler.getInstance().onError("ConfigFactory", -4);
						continue;
					}

					ArrayList<ManufacturerProduceInfo> manufacturerInfos = new ArrayList<ManufacturerProduceInfo>(
							cursor.getCount());
					while (cursor.moveToNext()) {
						int level = cursor.getInt(cursor.getColumnIndexOrThrow("level"));
						int durationId = cursor.getInt(cursor.getColumnIndexOrThrow("duration_id"));
						long duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
						duration = duration * 1000L;
						int coin = cursor.getInt(cursor.getColumnIndexOrThrow("coin"));
						int product = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
						int produceExp = cursor.getInt(cursor.getColumnIndexOrThrow("produce_exp"));
						int mid = cursor.getInt(cursor.getColumnIndexOrThrow("mid"));

						ManufacturerProduceInfo info = new ManufacturerProduceInfo(level, duration, coin, product,
								produceExp, mid, durationId);
						manufacturerInfos.add(info);
					}
					cursor.close();

					// Every building type uses discount category 1, whatever its own type value.
					int discount = getDiscountRate(1, id);
					ManufacturerConfig manufacturerConfig = new ManufacturerConfig(id, name, size, needLevel, extraType,
							imageId, anim, permitWalk, labor, disappearLevel, discount, validate, type, happiness,
							priceType, conditionInfos, manufacturerInfos);
					_buildingConfigs.add(manufacturerConfig);
				}

				else if (type == 3) {
					// Type 3 buildings get level data like type 1, but appear in no tab and are
					// excluded from getUnlockedFacilities.
					cursor = dbHelper.query(MiracleCity.ConfigBuildingLevel.CONTENT_URI, levelCols,
							"validate!=0 AND bid=?", new String[] { String.valueOf(id) }, "bid ASC, level ASC");

					if (cursor == null) {
						ErrorHandler.getInstance().onError("ConfigBuildingLevel", -4);
						continue;
					} else if (cursor.getCount() <= 0) {
						cursor.close();
						ErrorHandler.getInstance().onError("ConfigBuildingLevel", -4);
						continue;
					}

					ArrayList<BuildingLevelInfo> levelInfos = new ArrayList<BuildingLevelInfo>(cursor.getCount());
					while (cursor.moveToNext()) {
						int level = cursor.getInt(cursor.getColumnIndexOrThrow("level"));
						int produceCoin = cursor.getInt(cursor.getColumnIndexOrThrow("produce_coin"));
						long produceDuration = cursor.getInt(cursor.getColumnIndexOrThrow("produce_duration"));
						produceDuration = produceDuration * 1000L;
						int produceExp = cursor.getInt(cursor.getColumnIndexOrThrow("produce_exp"));
						BuildingLevelInfo levelInfo = new BuildingLevelInfo(level, produceCoin, produceDuration,
								produceExp);
						levelInfos.add(levelInfo);
					}
					cursor.close();

					int discount = getDiscountRate(1, id);
					BuildingConfig config = new BuildingConfig(id, name, size, needLevel, extraType, imageId, anim,
							permitWalk, labor, disappearLevel, discount, validate, type, happiness, priceType,
							conditionInfos, levelInfos);
					_buildingConfigs.add(config);
				}

				else if (type == 1) {
					// query to get produce data form ConfigBuildingLevel
					cursor = dbHelper.query(MiracleCity.ConfigBuildingLevel.CONTENT_URI, levelCols,
							"validate!=0 AND bid=?", new String[] { String.valueOf(id) }, "bid ASC, level ASC");

					if (cursor == null) {
						ErrorHandler.getInstance().onError("ConfigBuildingLevel", -4);
						continue;
					} else if (cursor.getCount() <= 0) {
						cursor.close();
						ErrorHandler.getInstance().onError("ConfigBuildingLevel", -4);
						continue;
					}

					ArrayList<BuildingLevelInfo> levelInfos = new ArrayList<BuildingLevelInfo>(cursor.getCount());
					while (cursor.moveToNext()) {
						int level = cursor.getInt(cursor.getColumnIndexOrThrow("level"));
						int produceCoin = cursor.getInt(cursor.getColumnIndexOrThrow("produce_coin"));
						long produceDuration = cursor.getInt(cursor.getColumnIndexOrThrow("produce_duration"));
						produceDuration = produceDuration * 1000L;
						int produceExp = cursor.getInt(cursor.getColumnIndexOrThrow("produce_exp"));
						BuildingLevelInfo levelInfo = new BuildingLevelInfo(level, produceCoin, produceDuration,
								produceExp);
						levelInfos.add(levelInfo);
					}
					cursor.close();

					// type is 1 inside this branch, so this is the same category-1 lookup the
					// other branches use.
					int discount = getDiscountRate(type, id);
					BuildingConfig buildingConfig = new BuildingConfig(id, name, size, needLevel, extraType, imageId,
							anim, permitWalk, labor, disappearLevel, discount, validate, type, happiness, priceType,
							conditionInfos, levelInfos);
					_buildingConfigs.add(buildingConfig);
				}
				else if (type == 6) {
					// query to get produce data form ConfigBuildingLevel
					cursor = dbHelper.query(MiracleCity.ConfigBuildingLevel.CONTENT_URI, levelCols,
							"validate!=0 AND bid=?", new String[] { String.valueOf(id) }, "bid ASC, level ASC");
					if (cursor == null) {
						ErrorHandler.getInstance().onError("ConfigBuildingLevel", -4);
						continue;
					} else if (cursor.getCount() <= 0) {
						cursor.close();
						ErrorHandler.getInstance().onError("ConfigBuildingLevel", -4);
						continue;
					}

					ArrayList<BuildingLevelInfo> levelInfos = new ArrayList<BuildingLevelInfo>(cursor.getCount());
					while (cursor.moveToNext()) {
						int level = cursor.getInt(cursor.getColumnIndexOrThrow("level"));
						int produceCoin = cursor.getInt(cursor.getColumnIndexOrThrow("produce_coin"));
						long produceDuration = cursor.getInt(cursor.getColumnIndexOrThrow("produce_duration"));
						produceDuration = produceDuration * 1000L;
						int produceExp = cursor.getInt(cursor.getColumnIndexOrThrow("produce_exp"));
						BuildingLevelInfo levelInfo = new BuildingLevelInfo(level, produceCoin, produceDuration,
								produceExp);
						levelInfos.add(levelInfo);
					}
					cursor.close();

					int discount = getDiscountRate(1, id);
					BuildingConfig buildingConfig = new BuildingConfig(id, name, size, needLevel, extraType, imageId,
							anim, permitWalk, labor, disappearLevel, discount, validate, type, happiness, priceType,
							conditionInfos, levelInfos);
					_buildingConfigs.add(buildingConfig);
					// Valid type 6 buildings also go into the miracle tab, alongside types 4, 5
					// and 7.
					if (validate)
						_miracleTabContent.add(buildingConfig);
				}

				else if (type == 4 || type == 5 || type == 7) {

					// query to get miracle produce rate data form ConfigMiracle
					cursor = dbHelper.query(MiracleCity.ConfigMiracle.CONTENT_URI, miracleCols,
							"validate!=0 AND bid=?", new String[] { String.valueOf(id) }, "bid ASC, level ASC");
					// Miracle types store a rate per level instead of produce data and are built
					// as MiracleConfig.
					if (cursor == null) {
						ErrorHandler.getInstance().onError("ConfigMiracle", -4);
						continue;
					} else if (cursor.getCount() <= 0) {
						cursor.close();
						ErrorHandler.getInstance().onError("ConfigMiracle", -4);
						continue;
					}

					ArrayList<MiracleRateInfo> rateInfos = new ArrayList<MiracleRateInfo>(cursor.getCount());
					while (cursor.moveToNext()) {
						int level = cursor.getInt(cursor.getColumnIndexOrThrow("level"));
						int rate = cursor.getInt(cursor.getColumnIndexOrThrow("rate"));
						MiracleRateInfo rateInfo = new MiracleRateInfo(level, rate);
						rateInfos.add(rateInfo);
					}
					cursor.close();

					int discount = getDiscountRate(1, id);
					MiracleConfig miracleConfig = new MiracleConfig(id, name, size, needLevel, extraType, imageId, anim,
							permitWalk, labor, disappearLevel, discount, validate, type, happiness, priceType,
							conditionInfos, rateInfos);
					_buildingConfigs.add(miracleConfig);
					if (validate)
						_miracleTabContent.add(miracleConfig);

				}

				else if (type == 8) {
					// no level data for this type
					int discount = getDiscountRate(1, id);
					// Type 8 keeps its condition levels but passes null level data, so callers
					// cannot rely on level info for it.
					BuildingConfig buildingConfig = new BuildingConfig(id, name, size, needLevel, extraType, imageId,
							anim, permitWalk, labor, disappearLevel, discount, validate, type, happiness, priceType,
							conditionInfos, null);
					_buildingConfigs.add(buildingConfig);
				}
			}
		}
		// Closes the outer cursor, including when it had no rows.
		if (c != null) {
			c.close();
		}
	}

	/**
	 * No sub-queries and no seq rule here. validate depends only on the flag, disappearLevel is
	 * fixed at 0 for every farmland, and discounts use category 2.
	 */
	private void loadFarmlandConfigsFromDatabase(DatabaseHelper dbHelper) {
		if (_farmlandConfigs == null) {
			_farmlandConfigs = new ArrayList<FarmlandConfig>();
		} else {
			_farmlandConfigs.clear();
		}

		String[] cols = new String[] { "lid", "name", "size", "price", "type", "create_exp", "extra_type",
				"image_id", "anim", "walk", "labor", "validate" };

		Cursor c = null;
		Uri uri = MiracleCity.ConfigFarmland.CONTENT_URI;
		//use alternative table for Chinese version
		if (MiracleCityApplication.ZH_CN) {
			uri = MiracleCity.ConfigFarmlandCN.CONTENT_URI;
		}

		// Type-then-id order is also the order farmlands take at the front of the building tab.
		c = dbHelper.query(uri, cols, null, null, "type ASC, lid ASC");

		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				int id = c.getInt(c.getColumnIndexOrThrow("lid"));
				String name = c.getString(c.getColumnIndexOrThrow("name"));
				int size = c.getInt(c.getColumnIndexOrThrow("size"));
				int price = c.getInt(c.getColumnIndexOrThrow("price"));
				int type = c.getInt(c.getColumnIndexOrThrow("type"));
				int createExp = c.getInt(c.getColumnIndexOrThrow("create_exp"));
				int extraType = c.getInt(c.getColumnIndexOrThrow("extra_type"));
				int imageId = c.getInt(c.getColumnIndexOrThrow("image_id"));
				int anim = c.getInt(c.getColumnIndexOrThrow("anim"));
				int walk = c.getInt(c.getColumnIndexOrThrow("walk"));
				int labor = c.getInt(c.getColumnIndexOrThrow("labor"));
				int validateValue = c.getInt(c.getColumnIndexOrThrow("validate"));
				boolean permitWalk = walk != 0 ? true : false;
				boolean validate = validateValue != 0;
				int disappearLevel = 0;

				int discount = getDiscountRate(2, id);
				FarmlandConfig farmlandConfig = new FarmlandConfig(id, name, size, extraType, imageId, anim, permitWalk, labor, disappearLevel, discount, validate, price, createExp, type);
				_farmlandConfigs.add(farmlandConfig);
			}
		}

		if (c != null) {
			c.close();
		}
	}

	/**
	 * Splits plants by type into normal (1) and magic (2) lists. A row of any other type is built
	 * but kept in neither list, so getPlantConfig cannot find it.
	 */
	private void loadPlantConfigsFromDatabase(DatabaseHelper dbHelper) {
		if (_plantConfigs == null) {
			_plantConfigs = new ArrayList<PlantConfig>();
		} else {
			_plantConfigs.clear();
		}

		if (_magicPlantConfigs == null) {
			_magicPlantConfigs = new ArrayList<PlantConfig>();
		} else {
			_magicPlantConfigs.clear();
		}

		String[] cols = new String[] { "fid", "name", "cost_coin", "produce_coin", "produce_duration", "produce_exp",
				"need_level", "type", "image_id", "validate" };

		Cursor c = null;

		Uri uri = MiracleCity.ConfigFarm.CONTENT_URI;
		//use alternative table for Chinese version
		if (MiracleCityApplication.ZH_CN) {
			uri = MiracleCity.ConfigFarmCN.CONTENT_URI;
		}
		c = dbHelper.query(uri, cols, null, null, "type ASC, need_level ASC, fid ASC");

		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				int id = c.getInt(c.getColumnIndexOrThrow("fid"));
				String name = c.getString(c.getColumnIndexOrThrow("name"));
				int price = c.getInt(c.getColumnIndexOrThrow("cost_coin"));
				int produceCoin = c.getInt(c.getColumnIndexOrThrow("produce_coin"));
				// Scaled by 1000 in long arithmetic, as in the building loader.
				long produceDuration = c.getInt(c.getColumnIndexOrThrow("produce_duration"));
				produceDuration = produceDuration * 1000L;
				int needLevel = c.getInt(c.getColumnIndexOrThrow("need_level"));
				int produceExp = c.getInt(c.getColumnIndexOrThrow("produce_exp"));
				int type = c.getInt(c.getColumnIndexOrThrow("type"));
				int imageId = c.getInt(c.getColumnIndexOrThrow("image_id"));
				int validateValue = c.getInt(c.getColumnIndexOrThrow("validate"));
				boolean validate = validateValue != 0 ? true : false;
				PlantConfig plantConfig = new PlantConfig(id, name, price, needLevel, produceExp, produceDuration,
						produceCoin, type, imageId, validate);
				if (type == 1) {// normal
					_plantConfigs.add(plantConfig);
				} else if (type == 2) {// magic plant
					_magicPlantConfigs.add(plantConfig);
				}
			}
		}

		if (c != null) {
			c.close();
		}
	}

	/**
	 * Reads decor rows in seq order, together with their material and avatar requirements. Unlike
	 * buildings, empty requirement results are allowed and leave the array null. Only a null
	 * cursor reports -4 and skips the decor. Decor discounts use category 3.
	 */
	private void loadDecorConfigsFromDatabase(DatabaseHelper dbHelper) {
		if (_decorConfigs == null) {
			_decorConfigs = new ArrayList<DecorConfig>();
		} else {
			_decorConfigs.clear();
		}

		if (_decorTabContent == null) {
			_decorTabContent = new ArrayList<DecorConfig>();
		} else {
			_decorTabContent.clear();
		}

		String[] cols = new String[] { "did", "name", "size", "cost_coin", "need_level", "create_exp", "type",
				"happiness", "parent_id", "extra_type", "image_id", "anim", "walk", "labor", "gold", "validate", "seq",
				"disappear_level" };

		String[] materialConditionCols = new String[] { "mid", "count" };

		String[] avatarConditionCols = new String[] { "aid", "count" };

		Cursor c;
		Uri uri = MiracleCity.ConfigDecor.CONTENT_URI;
		//use alternative table for Chinese Version
		if (MiracleCityApplication.ZH_CN) {
			uri = MiracleCity.ConfigDecorCN.CONTENT_URI;
		}

		c = dbHelper.query(uri, cols, null, null, "seq ASC");

		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				int id = c.getInt(c.getColumnIndexOrThrow("did"));
				String name = c.getString(c.getColumnIndexOrThrow("name"));
				int size = c.getInt(c.getColumnIndexOrThrow("size"));
				int buildCoin = c.getInt(c.getColumnIndexOrThrow("cost_coin"));
				int needLevel = c.getInt(c.getColumnIndexOrThrow("need_level"));
				int createExp = c.getInt(c.getColumnIndexOrThrow("create_exp"));
				int type = c.getInt(c.getColumnIndexOrThrow("type"));
				int happiness = c.getInt(c.getColumnIndexOrThrow("happiness"));
				int parentId = c.getInt(c.getColumnIndexOrThrow("parent_id"));
				int extraType = c.getInt(c.getColumnIndexOrThrow("extra_type"));
				int imageId = c.getInt(c.getColumnIndexOrThrow("image_id"));
				int anim = c.getInt(c.getColumnIndexOrThrow("anim"));
				int walk = c.getInt(c.getColumnIndexOrThrow("walk"));
				int labor = c.getInt(c.getColumnIndexOrThrow("labor"));
				int gold = c.getInt(c.getColumnIndexOrThrow("gold"));
				int validateValue = c.getInt(c.getColumnIndexOrThrow("validate"));
				int seq = c.getInt(c.getColumnIndexOrThrow("seq"));
				int disappearLevel = c.getInt(c.getColumnIndexOrThrow("disappear_level"));

				boolean permitWalk = walk != 0 ? true : false;
				boolean validate = validateValue != 0 && (seq >= 0);
				int priceType = 1;

				// determining decor price type
				if (gold > 0) {
					// A gold price replaces the coin price. For example, cost_coin 300 with gold
					// 20 gives buildCoin 20 and price type 2.
					priceType = 2;
					buildCoin = gold;
				}

				// query materials resources form ConfigDecorMaterialCondition
				Cursor cursor = dbHelper.query(MiracleCity.ConfigDecorMaterialCondition.CONTENT_URI,
						materialConditionCols, "validate!=0 AND did=?", new String[] { String.valueOf(id) },
						"mid ASC");

				if (cursor == null) {
					ErrorHandler.getInstance().onError("ConfigDecorMaterialCondition", -4);
					continue;
				}
				Material[] materialConditions = null;
				if (cursor.getCount() > 0) {
					materialConditions = new Material[cursor.getCount()];
					for (int j = 0; cursor.moveToNext(); j++) {
						int mid = cursor.getInt(cursor.getColumnIndexOrThrow("mid"));
						int count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));

						materialConditions[j] = new Material(mid, count);
					}
				}
				cursor.close();

				cursor = dbHelper.query(MiracleCity.ConfigDecorAvatarCondition.CONTENT_URI, avatarConditionCols,
						"validate!=0 AND did=?", new String[] { String.valueOf(id) }, "aid ASC");

				if (cursor == null) {
					ErrorHandler.getInstance().onError("ConfigDecorAvatarCondition", -4);
					continue;
				}
				Avatar[] avatarConditions = null;
				if (cursor.getCount() > 0) {
					avatarConditions = new Avatar[cursor.getCount()];
					for (int j = 0; cursor.moveToNext(); j++) {
						int aid = cursor.getInt(cursor.getColumnIndexOrThrow("aid"));
						int count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));

						avatarConditions[j] = new Avatar(aid, count);

					}
				}
				cursor.close();

				int discount = getDiscountRate(3, id);
				DecorConfig decorConfig = new DecorConfig(id, name, size, needLevel, extraType, imageId, anim,
						permitWalk, labor, disappearLevel, discount, validate, buildCoin, createExp, type, happiness,
						priceType, materialConditions, avatarConditions, parentId);
				_decorConfigs.add(decorConfig);
				// The decor tab takes valid decors with parentId 0 or more. getUnlockedFacilities
				// only takes parentId above 0, so a decor with parentId 0 appears in the tab but
				// is never returned as unlocked.
				if (validate && parentId >= 0)
					_decorTabContent.add(decorConfig);
			}
		}

		if (c != null) {
			c.close();
		}
	}

	/**
	 * Material names by id. The language switch picks the table, and no validate filter is
	 * applied.
	 */
	private void loadMaterialConfigsFromDatabase(DatabaseHelper dbHelper) {
		if (_materialConfigs == null) {
			_materialConfigs = new ArrayList<MaterialConfig>();
		} else {
			_materialConfigs.clear();
		}

		String[] cols = new String[] { "mid", "name" };

		Cursor c = null;

		Uri uri = MiracleCity.ConfigMaterial.CONTENT_URI;
		//use alternative table for Chinese Version
		if (MiracleCityApplication.ZH_CN) {
			uri = MiracleCity.ConfigMaterialCN.CONTENT_URI;
		}
		c = dbHelper.query(uri, cols, null, null, "mid ASC");

		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				int id = c.getInt(c.getColumnIndexOrThrow("mid"));
				String name = c.getString(c.getColumnIndexOrThrow("name"));

				MaterialConfig materialConfig = new MaterialConfig(id, name);
				_materialConfigs.add(materialConfig);
			}
		}

		if (c != null) {
			c.close();
		}
	}

	/**
	 * Only level-1 expansion rows are read, so each MapConfig describes the first expansion of its
	 * map type and is built with level 1. getMapConfig returns the first row for a type.
	 */
	private void loadMapConfigsFromDatabase(DatabaseHelper dbHelper) {
		if (_mapConfigs == null) {
			_mapConfigs = new ArrayList<MapConfig>();
		} else {
			_mapConfigs.clear();
		}

		String[] cols = new String[] { "need_level", "map_type", "coin", "expand_size" };

		Cursor c = dbHelper.query(MiracleCity.ConfigExpandCityCondition.CONTENT_URI, cols,
				"validate!=0 AND map_level=1", null, "map_type ASC, map_level ASC");

		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				int mapType = c.getInt(c.getColumnIndexOrThrow("map_type"));
				int coin = c.getInt(c.getColumnIndexOrThrow("coin"));
				int needLevel = c.getInt(c.getColumnIndexOrThrow("need_level"));
				int size = c.getInt(c.getColumnIndexOrThrow("expand_size"));

				MapConfig mapConfig = new MapConfig(mapType, needLevel, coin, size, 1);
				_mapConfigs.add(mapConfig);
			}
		}

		if (c != null) {
			c.close();
		}
	}
	/**
	 * Valid level rows in ascending order. getUserLevelConfig matches a level exactly, so a level
	 * with no row yields null.
	 */
	private void loadUserLevelConfigsFromDatabase(DatabaseHelper dbHelper) {
		if (_userLevelConfigs == null) {
			_userLevelConfigs = new ArrayList<UserLevelConfig>();
		} else {
			_userLevelConfigs.clear();
		}

		String[] cols = new String[] { "level", "exp", "reward_coin", "reward_gold", "farm_limit" };

		Cursor c = dbHelper.query(MiracleCity.ConfigSysUser.CONTENT_URI, cols, "validate!=0", null, "level ASC");

		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				int level = c.getInt(c.getColumnIndexOrThrow("level"));
				int exp = c.getInt(c.getColumnIndexOrThrow("exp"));
				int rewardCoin = c.getInt(c.getColumnIndexOrThrow("reward_coin"));
				int rewardGold = c.getInt(c.getColumnIndexOrThrow("reward_gold"));
				int farmLimit = c.getInt(c.getColumnIndexOrThrow("farm_limit"));

				UserLevelConfig userLevelConfig = new UserLevelConfig(level, exp, rewardCoin, rewardGold, farmLimit);
				_userLevelConfigs.add(userLevelConfig);
			}
		}

		if (c != null) {
			c.close();
		}
	}

	/**
	 * Each row carries an inclusive min–max band. getHappinessConfig returns the first band, in id
	 * order, that contains the value.
	 */
	private void loadHappinessConfigsFromDatabase(DatabaseHelper dbHelper) {
		if (_happinessConfigs == null) {
			_happinessConfigs = new ArrayList<HappinessConfig>();
		} else {
			_happinessConfigs.clear();
		}

		String[] cols = new String[] { "id", "rate", "face", "min", "max" };

		Cursor c = dbHelper.query(MiracleCity.ConfigHappiness.CONTENT_URI, cols, "validate!=0", null, "id ASC");

		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				int id = c.getInt(c.getColumnIndexOrThrow("id"));
				int rate = c.getInt(c.getColumnIndexOrThrow("rate"));
				int face = c.getInt(c.getColumnIndexOrThrow("face"));
				int min = c.getInt(c.getColumnIndexOrThrow("min"));
				int max = c.getInt(c.getColumnIndexOrThrow("max"));

				HappinessConfig happinessConfig = new HappinessConfig(id, rate, face, min, max);
				_happinessConfigs.add(happinessConfig);
			}
		}

		if (c != null) {
			c.close();
		}
	}


	/**
	 * Valid castle level rows, each with a material id and a required level;
	 * getCastleMissionConfig looks them up by level.
	 */
	private void loadCastleUpgradeConfigsFromDatabase(DatabaseHelper dbHelper) {
		if (_castleUpgradeConfigs == null) {
			_castleUpgradeConfigs = new ArrayList<CastleUpgradeConfig>();
		} else {
			_castleUpgradeConfigs.clear();
		}

		String[] cols = new String[] { "level", "mid", "need_level" };

		Cursor c = dbHelper.query(MiracleCity.ConfigCastleCondition.CONTENT_URI, cols, "validate!=0", null,
				"level ASC");

		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				int level = c.getInt(c.getColumnIndexOrThrow("level"));
				int mid = c.getInt(c.getColumnIndexOrThrow("mid"));
				int needLevel = c.getInt(c.getColumnIndexOrThrow("need_level"));

				CastleUpgradeConfig castleUpgradeConfig = new CastleUpgradeConfig(level, mid, needLevel);
				_castleUpgradeConfigs.add(castleUpgradeConfig);
			}
		}

		if (c != null) {
			c.close();
		}
	}

	/**
	 * Valid per-level wheel rows in ascending level order, read back by getLuckyWheelConfig with
	 * an exact level match.
	 */
	private void loadLuckyWheelConfigsFromDatabase(DatabaseHelper dbHelper) {
		if (_luckyWheelConfigs == null) {
			_luckyWheelConfigs = new ArrayList<LuckyWheelConfig>();
		} else {
			_luckyWheelConfigs.clear();
		}

		String[] cols = new String[] { "level", "small_coin", "big_coin", "mojo" };

		Cursor c = dbHelper.query(MiracleCity.ConfigGiftLucky.CONTENT_URI, cols, "validate!=0", null, "level ASC");

		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				int level = c.getInt(c.getColumnIndexOrThrow("level"));
				int smallCoin = c.getInt(c.getColumnIndexOrThrow("small_coin"));
				int bigCoin = c.getInt(c.getColumnIndexOrThrow("big_coin"));
				int mojo = c.getInt(c.getColumnIndexOrThrow("mojo"));

				LuckyWheelConfig luckyWheelConfig = new LuckyWheelConfig(level, smallCoin, bigCoin, mojo);
				_luckyWheelConfigs.add(luckyWheelConfig);
			}
		}

		if (c != null) {
			c.close();
		}
	}

	/**
	 * Avatar names by id. The table is chosen by language as in the other named-config loaders,
	 * and no validate filter is applied.
	 */
	private void loadAvatarConfigsFromDatabase(DatabaseHelper dbHelper) {
		if (_avatarsConfigs == null) {
			_avatarsConfigs = new ArrayList<AvatarConfig>();
		} else {
			_avatarsConfigs.clear();
		}

		String[] cols = new String[] { "aid", "name", "imageid" };

		Cursor c = null;

		Uri uri = MiracleCity.ConfigAvatar.CONTENT_URI;
		if (MiracleCityApplication.ZH_CN) {
			uri = MiracleCity.ConfigAvatarCN.CONTENT_URI;
		}

		c = dbHelper.query(uri, cols, null, null, "aid ASC");

		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				int id = c.getInt(c.getColumnIndexOrThrow("aid"));
				String name = c.getString(c.getColumnIndexOrThrow("name"));
				int imageid = c.getInt(c.getColumnIndexOrThrow("imageid"));

				AvatarConfig avatarConfig = new AvatarConfig(id, name, imageid);
				_avatarsConfigs.add(avatarConfig);
			}
		}

		if (c != null) {
			c.close();
		}
	}

	/**
	 * Reads every discount row, with no validate filter and no ordering. If one category and id
	 * pair appears twice, both getDiscountRate overloads use the first row the database returns.
	 */
	private void loadDiscountConfigsFromDatabase(DatabaseHelper dbHelper) {
		if (_discountConfigs == null) {
			_discountConfigs = new ArrayList<DiscountConfig>();
		} else {
			_discountConfigs.clear();
		}

		String[] cols = new String[] { "type", "id", "rate" };

		Cursor c = null;

		Uri uri = MiracleCity.ConfigDiscount.CONTENT_URI;

		c = dbHelper.query(uri, cols, null, null, null);

		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				int type = c.getInt(c.getColumnIndexOrThrow("type"));
				int id = c.getInt(c.getColumnIndexOrThrow("id"));
				int rate = c.getInt(c.getColumnIndexOrThrow("rate"));

				DiscountConfig discountConfig = new DiscountConfig(type, id, rate);
				_discountConfigs.add(discountConfig);
			}
		}

		if (c != null) {
			c.close();
		}
	}

	/**
	 * The getters return the live internal lists, not copies, and return null before the first
	 * load. A later reload clears and refills the same list, so callers see the new contents.
	 */
	public List<BuildingConfig> getBuildingConfigList() {
		return _buildingConfigs;
	}

	public List<FarmlandConfig> getFarmlandConfigList() {
		return _farmlandConfigs;
	}

	public List<PlantConfig> getPlantConfigList() {
		return _plantConfigs;
	}
	
	public List<PlantConfig> getMagicPlantConfigList() {
		return _magicPlantConfigs;
	}

	public List<DecorConfig> getDecorConfigList() {
		return _decorConfigs;
	}

	public List<MapConfig> getMapConfigList() {
		return _mapConfigs;
	}

	public List<UserLevelConfig> getUserLevelConfigList() {
		return _userLevelConfigs;
	}

	public List<HappinessConfig> getHappinessConfigList() {
		return _happinessConfigs;
	}
	
	public List<FacilityConfig> getNewTabContent() {
		return _newTabContent;
	}

	public List<FacilityConfig> getBuildingTabContent() {
		return _buildingTabContent;
	}

	public List<DecorConfig> getDecorTabContent() {
		return _decorTabContent;
	}

	public List<BuildingConfig> getMiracleTabContent() {
		return _miracleTabContent;
	}
	
	public List<FacilityConfig> getNewContent() {
		return _newAllContent;
	}
	/**
	 * Compares by reference, not by id, so it matches only the exact instances that
	 * loadNewAllContent resolved. After loadConfigs rebuilds the lists, the newly built configs do
	 * not match until loadNewAllContent runs again.
	 */
	public boolean isNewContent(FacilityConfig config) {
		if (_newAllContent != null && config != null) {
			int count = _newAllContent.size();
			for (int i = 0; i < count; i++) {
				if (config == _newAllContent.get(i)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public List<LuckyWheelConfig> getLuckyWheelConfigList() {
		return _luckyWheelConfigs;
	}
	
	/**
	 * Collects facilities whose required level equals level exactly. That means valid buildings
	 * other than type 3, then valid decors with a positive parentId; farmlands are never included.
	 */
	public List<FacilityConfig> getUnlockedFacilities(int level) {
		ArrayList<FacilityConfig> facilities = new ArrayList<FacilityConfig>();
		if (_buildingConfigs != null) {
			int size = _buildingConfigs.size();

			for (int i = 0; i < size; i++) {
				BuildingConfig config = _buildingConfigs.get(i);
				if (config.getNeedLevel() == level && config.getType() != 3 && config.getValidate())
					facilities.add(config);
			}
		}

		if (_decorConfigs != null) {
			int size = _decorConfigs.size();
			int lastParentId = -1;
			for (int i = 0; i < size; i++) {
				DecorConfig config = _decorConfigs.get(i);
				int parentId = config.getParentId();
				if (config.getNeedLevel() == level && parentId > 0 && config.getValidate()) {
					// A decor is skipped when its parentId equals that of the previous matching
					// decor in seq order. For example, matching parents 5, 5, 7, 5 give three
					// entries, because the last 5 no longer follows another 5.
					if (parentId != lastParentId) {
						facilities.add(config);
					}
					lastParentId = parentId;
				}
			}
		}
		return facilities;
	}

	/**
	 * Linear scan that returns the first config with this id, or null when none matches or the
	 * list is not loaded yet. The lookups below work the same way.
	 */
	public BuildingConfig getBuildingConfig(int bid) {
		if (_buildingConfigs != null) {
			int size = _buildingConfigs.size();

			for (int i = 0; i < size; i++) {
				BuildingConfig config = _buildingConfigs.get(i);
				if (config.getId() == bid)
					return config;
			}
		}
		return null;
	}

	public FarmlandConfig getFarmlandConfig(int lid) {
		if (_farmlandConfigs != null) {
			int size = _farmlandConfigs.size();

			for (int i = 0; i < size; i++) {
				FarmlandConfig config = _farmlandConfigs.get(i);
				if (config.getId() == lid)
					return config;
			}
		}
		return null;
	}

	/**
	 * Searches normal plants first, then magic plants, so an fid present in both lists resolves to
	 * the normal one.
	 */
	public PlantConfig getPlantConfig(int fid) {
		if (_plantConfigs != null) {
			int size = _plantConfigs.size();

			for (int i = 0; i < size; i++) {
				PlantConfig config = _plantConfigs.get(i);
				if (config.getFid() == fid)
					return config;
			}
		}
		if (_magicPlantConfigs != null) {
			int size = _magicPlantConfigs.size();

			for (int i = 0; i < size; i++) {
				PlantConfig config = _magicPlantConfigs.get(i);
				if (config.getFid() == fid)
					return config;
			}
		}
		return null;
	}

	public DecorConfig getDecorConfig(int did) {
		if (_decorConfigs != null) {
			int size = _decorConfigs.size();

			for (int i = 0; i < size; i++) {
				DecorConfig config = _decorConfigs.get(i);
				if (config.getId() == did)
					return config;
			}
		}
		return null;
	}

	public MapConfig getMapConfig(int mapType) {
		if (_mapConfigs != null) {
			int size = _mapConfigs.size();

			for (int i = 0; i < size; i++) {
				MapConfig config = _mapConfigs.get(i);
				if (config.getMapType() == mapType)
					return config;
			}
		}
		return null;
	}

	public MaterialConfig getMaterialConfig(int mid) {
		if (_materialConfigs != null) {
			int size = _materialConfigs.size();

			for (int i = 0; i < size; i++) {
				MaterialConfig config = _materialConfigs.get(i);
				if (config.getMid() == mid)
					return config;
			}
		}
		return null;
	}

	public UserLevelConfig getUserLevelConfig(int level) {
		if (_userLevelConfigs != null) {
			int size = _userLevelConfigs.size();

			for (int i = 0; i < size; i++) {
				UserLevelConfig config = _userLevelConfigs.get(i);
				if (config.getLevel() == level)
					return config;
			}
		}
		return null;
	}

	/**
	 * For example, with bands 0–20 and 21–50, 20 matches the first band and 21 the second; a value
	 * outside every band gives null.
	 */
	public HappinessConfig getHappinessConfig(int happiness) {
		if (_happinessConfigs != null) {
			int size = _happinessConfigs.size();

			for (int i = 0; i < size; i++) {
				HappinessConfig config = _happinessConfigs.get(i);
				if (config.getMin() <= happiness && config.getMax() >= happiness)
					return config;
			}
		}
		return null;
	}

	public CastleUpgradeConfig getCastleMissionConfig(int level) {
		if (_castleUpgradeConfigs != null) {
			int size = _castleUpgradeConfigs.size();

			for (int i = 0; i < size; i++) {
				CastleUpgradeConfig config = _castleUpgradeConfigs.get(i);
				if (config.getLevel() == level)
					return config;
			}
		}
		return null;
	}

	public LuckyWheelConfig getLuckyWheelConfig(int level) {
		if (_luckyWheelConfigs != null) {
			int size = _luckyWheelConfigs.size();

			for (int i = 0; i < size; i++) {
				LuckyWheelConfig config = _luckyWheelConfigs.get(i);
				if (config.getLevel() == level)
					return config;
			}
		}
		return null;
	}

	public AvatarConfig getAvatarConfig(int aid) {
		if (_avatarsConfigs != null) {
			int size = _avatarsConfigs.size();

			for (int i = 0; i < size; i++) {
				AvatarConfig config = _avatarsConfigs.get(i);
				if (config.getAid() == aid)
					return config;
			}
		}
		return null;
	}

	/**
	 * Picks the discount category from the config's class: building configs, including
	 * manufacturer and miracle ones, use category 1, decor uses 3 and farmland uses 2. A config of
	 * another class, a null config or an unloaded discount list gets 1000.
	 */
	public int getDiscountRate(FacilityConfig config) {
		int defaultRate = 1000;
		if (_discountConfigs != null && config != null) {
			int count = _discountConfigs.size();

			for (int index = 0; index < count; index++) {
				DiscountConfig dc = _discountConfigs.get(index);
				// discount types: 1 building, 2 farmland, 3 decor
				if (config instanceof BuildingConfig) {
					if (dc.getType() == 1 && dc.getId() == config.getId()) {
						return dc.getRate();
					}
				}else if (config instanceof DecorConfig) {
					if (dc.getType() == 3 && dc.getId() == config.getId()) {
						return dc.getRate();
					}
				}else if (config instanceof FarmlandConfig) {
					if (dc.getType() == 2 && dc.getId() == config.getId()) {
						return dc.getRate();
					}
				}
			}
		}
		return defaultRate;
	}
	/**
	 * Private overload used while loading. Unlike the public overload it has no null check, so
	 * loadDiscountConfigsFromDatabase must run first. Returns 1000 when no row matches both the
	 * category and the id.
	 */
	private int getDiscountRate (int discountType, int id) {
		int count = _discountConfigs.size();
		for (int i = 0; i < count; i++) {
			DiscountConfig dc = _discountConfigs.get(i);
			if (dc.getType() == discountType && dc.getId() == id) {
				return dc.getRate();
			}
		}
		return 1000;
	}
}
