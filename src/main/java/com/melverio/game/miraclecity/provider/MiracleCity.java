package com.melverio.game.miraclecity.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

/**
 * Holds no instance state; every member is static. The static block at the end fills TABLE_FIELDS
 * once, when the class is initialized, so any code that touches a member of this outer class sees
 * the map fully populated.
 */
public class MiracleCity {
	/**
	 * Public and not final, so it can be reassigned. Each nested class reads it once, while that
	 * nested class is initialized on its first use. A change made after that point leaves the
	 * nested class's CONTENT_URI as it was. Because the field is not a compile-time constant,
	 * other classes read its current value rather than an inlined copy.
	 */
	public static String AUTHORITY = "com.melverio.game.miraclecity.MiracleCity";

	/**
	 * Maps a table name, the same string used as the URI path segment, to that table's columns in
	 * order. The static block puts 34 entries, one for each nested class, and get on any other
	 * name returns null. The reference is final but the map can still be changed: a put with an
	 * existing key replaces that table's array for every reader. HashMap keeps no insertion order,
	 * so iterating the map does not follow the order of the static block.
	 */
	public static final HashMap<String, DatabaseField[]> TABLE_FIELDS = new HashMap<String, DatabaseField[]>();

	/**
	 * Column set for cfg_building. Implementing BaseColumns adds the inherited _ID ("_id") and
	 * _COUNT ("_count") constants, although the field array for this table lists no _id column.
	 */
	public static final class ConfigBuilding implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_building");

		/**
		 * These column strings match, one for one and in the same order, the DatabaseField names
		 * recorded for cfg_building in the static block, from bid first to validate last.
		 */
		public static final String BID = "bid";
		public static final String NAME = "name";
		public static final String SIZE = "size";
		public static final String NEED_LEVEL = "need_level";

		/**
		 * Column names repeat across tables: type, happiness, extra_type, image_id, anim, walk,
		 * labor and gold also appear in the decorate tables, and several of them in the farmland
		 * tables, so each string identifies a column only together with the table URI.
		 */
		public static final String TYPE = "type";
		public static final String HAPPINESS = "happiness";
		public static final String EXTRA_TYPE = "extra_type";
		public static final String IMAGE_ID = "image_id";
		public static final String ANIM = "anim";
		public static final String WALK = "walk";
		public static final String LABOR = "labor";
		public static final String GOLD = "gold";

		/**
		 * Present in every table except the two extra tables, and listed as the last DatabaseField
		 * wherever it appears.
		 */
		public static final String VALIDATE = "validate";

		/**
		 * Passed as an SQL ORDER BY clause without the keyword. Rows come out by need_level, and
		 * rows with equal need_level come out by bid; for example, need_level 1 with bid 7
		 * precedes need_level 2 with bid 3.
		 */
		public static final String DEFAULT_SORT_ORDER = "need_level ASC, bid ASC";
	}

	/**
	 * Same column names and sort order as ConfigBuilding, but pointed at cfg_building_cn. Its
	 * DatabaseField array repeats the cfg_building array field for field, so a column added to one
	 * member of the pair has to be added to the other as well.
	 */
	public static final class ConfigBuildingCN implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_building_cn");

		public static final String BID = "bid";
		public static final String NAME = "name";
		public static final String SIZE = "size";
		public static final String NEED_LEVEL = "need_level";

		public static final String TYPE = "type";
		public static final String HAPPINESS = "happiness";
		public static final String EXTRA_TYPE = "extra_type";
		public static final String IMAGE_ID = "image_id";
		public static final String ANIM = "anim";
		public static final String WALK = "walk";
		public static final String LABOR = "labor";
		public static final String GOLD = "gold";

		public static final String VALIDATE = "validate";

		/**
		 * Identical to ConfigBuilding's clause, so the two tables list matching rows in the same
		 * order.
		 */
		public static final String DEFAULT_SORT_ORDER = "need_level ASC, bid ASC";
	}

	/**
	 * Rows are keyed by bid and level; the sort gives all levels of one bid in ascending order
	 * before moving on to the next bid.
	 */
	public static final class ConfigBuildingCondition implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_building_condition");

		public static final String BID = "bid";
		public static final String LEVEL = "level";

		/**
		 * cost_coin, cost_duration and upgrade_exp sit between level and validate, in the same
		 * order as in the matching field array.
		 */
		public static final String COST_COIN = "cost_coin";
		public static final String COST_DURATION = "cost_duration";
		public static final String UPGRADE_EXP = "upgrade_exp";
		public static final String VALIDATE = "validate";

		public static final String DEFAULT_SORT_ORDER = "bid ASC, level ASC";
	}

	/**
	 * Unlike most classes here, this one has neither VALIDATE nor DEFAULT_SORT_ORDER, and its
	 * field array likewise ends at disappear_level.
	 */
	public static final class ConfigBuildingExtra implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_building_extra");

		public static final String BID = "bid";
		public static final String SEQ = "seq";
		public static final String DISAPPEAR_LEVEL = "disappear_level";
	}

	/**
	 * The class name and the table name differ: both the URI and the matching TABLE_FIELDS key use
	 * cfg_building_product_condition.
	 */
	public static final class ConfigBuildingLevel implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_building_product_condition");

		public static final String BID = "bid";
		public static final String LEVEL = "level";
		/**
		 * Declared before PRODUCE_DURATION, but the DatabaseField array for this table lists
		 * produce_duration before produce_coin, so the constant order and the array order differ
		 * for these two columns.
		 */
		public static final String PRODUCE_COIN = "produce_coin";
		public static final String PRODUCE_DURATION = "produce_duration";
		public static final String PRODUCE_EXP = "produce_exp";
		public static final String VALIDATE = "validate";

		/**
		 * Same bid-then-level ordering as ConfigBuildingCondition, so rows for a given bid and
		 * level appear at matching positions in both tables.
		 */
		public static final String DEFAULT_SORT_ORDER = "bid ASC, level ASC";
	}

	/**
	 * Ties one bid at one level to a required mid and count. A bid and level pair can have several
	 * rows, one per mid.
	 */
	public static final class ConfigBuildingMaterialCondition implements
			BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_building_material_condition");

		public static final String BID = "bid";
		public static final String LEVEL = "level";
		public static final String MID = "mid";
		public static final String COUNT = "count";
		public static final String VALIDATE = "validate";

		/**
		 * Three-part sort: bid, then level, then mid. For example, bid 2 level 1 mid 5 comes
		 * before bid 2 level 2 mid 1, because level is compared before mid.
		 */
		public static final String DEFAULT_SORT_ORDER = "bid ASC, level ASC, mid ASC";
	}

	/**
	 * Keyed by did instead of bid, the same column name that ConfigDecor uses. Rows are sorted by
	 * did, then mid.
	 */
	public static final class ConfigDecorMaterialCondition implements
			BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_decorate_material_condition");

		public static final String DID = "did";
		public static final String MID = "mid";
		public static final String COUNT = "count";
		public static final String VALIDATE = "validate";

		public static final String DEFAULT_SORT_ORDER = "did ASC, mid ASC";
	}

	/**
	 * Same shape as ConfigDecorMaterialCondition, with aid in place of mid, and sorted by did,
	 * then aid.
	 */
	public static final class ConfigDecorAvatarCondition implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_decorate_avatar_condition");

		public static final String DID = "did";
		public static final String AID = "aid";
		public static final String COUNT = "count";
		public static final String VALIDATE = "validate";

		public static final String DEFAULT_SORT_ORDER = "did ASC, aid ASC";
	}

	/**
	 * Carries the building columns plus cost_coin, create_exp and parent_id. Its array has 16
	 * fields, against 13 for cfg_building.
	 */
	public static final class ConfigDecor implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_decorate");

		public static final String DID = "did";
		public static final String NAME = "name";
		public static final String SIZE = "size";
		public static final String COST_COIN = "cost_coin";
		public static final String CREATE_EXP = "create_exp";
		public static final String NEED_LEVEL = "need_level";
		public static final String TYPE = "type";
		public static final String HAPPINESS = "happiness";
		public static final String PARENT_ID = "parent_id";
		public static final String EXTRA_TYPE = "extra_type";
		public static final String IMAGE_ID = "image_id";
		public static final String ANIM = "anim";
		public static final String WALK = "walk";
		public static final String LABOR = "labor";
		public static final String GOLD = "gold";
		public static final String VALIDATE = "validate";

		/**
		 * parent_id sits between need_level and did in the sort. Rows that share need_level are
		 * grouped by parent_id, and only within the same parent_id are they ordered by did.
		 */
		public static final String DEFAULT_SORT_ORDER = "need_level ASC, parent_id ASC, did ASC";
	}

	/**
	 * Copy of ConfigDecor for cfg_decorate_cn, with the same columns and sort. The two field
	 * arrays have to be kept identical.
	 */
	public static final class ConfigDecorCN implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_decorate_cn");

		public static final String DID = "did";
		public static final String NAME = "name";
		public static final String SIZE = "size";
		public static final String COST_COIN = "cost_coin";
		public static final String CREATE_EXP = "create_exp";
		public static final String NEED_LEVEL = "need_level";
		public static final String TYPE = "type";
		public static final String HAPPINESS = "happiness";
		public static final String PARENT_ID = "parent_id";
		public static final String EXTRA_TYPE = "extra_type";
		public static final String IMAGE_ID = "image_id";
		public static final String ANIM = "anim";
		public static final String WALK = "walk";
		public static final String LABOR = "labor";
		public static final String GOLD = "gold";
		public static final String VALIDATE = "validate";

		public static final String DEFAULT_SORT_ORDER = "need_level ASC, parent_id ASC, did ASC";
	}

	/**
	 * Same three columns as ConfigBuildingExtra, keyed by did. Like that class, it has no VALIDATE
	 * and no DEFAULT_SORT_ORDER.
	 */
	public static final class ConfigDecorExtra implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_decorate_extra");

		public static final String DID = "did";
		public static final String SEQ = "seq";
		public static final String DISAPPEAR_LEVEL = "disappear_level";
	}

	/**
	 * Has no single id column; a row is identified by map_type together with map_level, which is
	 * also the sort order.
	 */
	public static final class ConfigExpandCityCondition implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_expand_city_condition");

		public static final String MAP_TYPE = "map_type";
		public static final String MAP_LEVEL = "map_level";
		public static final String NEED_LEVEL = "need_level";
		public static final String COIN = "coin";
		public static final String EXPAND_SIZE = "expand_size";
		public static final String VALIDATE = "validate";

		public static final String DEFAULT_SORT_ORDER = "map_type ASC, map_level ASC";
	}

	/**
	 * Sorted by bid, level, then duration_id. Each bid and level pair can have several rows that
	 * differ in duration_id, and these come out in ascending duration_id order.
	 */
	public static final class ConfigFactory implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_factory");

		public static final String BID = "bid";
		public static final String LEVEL = "level";
		public static final String DURATION_ID = "duration_id";
		public static final String DURATION = "duration";
		public static final String COIN = "coin";
		public static final String COUNT = "count";
		public static final String PRODUCE_EXP = "produce_exp";
		public static final String MID = "mid";

		public static final String VALIDATE = "validate";

		public static final String DEFAULT_SORT_ORDER = "bid ASC, level ASC, duration_id ASC";
	}

	/**
	 * Uses price where the decorate and farm tables use cost_coin, and has no need_level column.
	 * It sorts by type before lid.
	 */
	public static final class ConfigFarmland implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_farmland");

		public static final String LID = "lid";
		public static final String NAME = "name";
		public static final String SIZE = "size";
		public static final String TYPE = "type";
		public static final String PRICE = "price";
		public static final String CREATE_EXP = "create_exp";
		public static final String EXTRA_TYPE = "extra_type";
		public static final String IMAGE_ID = "image_id";
		public static final String ANIM = "anim";
		public static final String WALK = "walk";
		public static final String LABOR = "labor";

		public static final String VALIDATE = "validate";

		public static final String DEFAULT_SORT_ORDER = "type ASC, lid ASC";
	}

	/**
	 * Copy of ConfigFarmland for cfg_farmland_cn, with the same columns and sort order.
	 */
	public static final class ConfigFarmlandCN implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_farmland_cn");

		public static final String LID = "lid";
		public static final String NAME = "name";
		public static final String SIZE = "size";
		public static final String TYPE = "type";
		public static final String PRICE = "price";
		public static final String CREATE_EXP = "create_exp";
		public static final String EXTRA_TYPE = "extra_type";
		public static final String IMAGE_ID = "image_id";
		public static final String ANIM = "anim";
		public static final String WALK = "walk";
		public static final String LABOR = "labor";

		public static final String VALIDATE = "validate";

		public static final String DEFAULT_SORT_ORDER = "type ASC, lid ASC";
	}

	/**
	 * Column order in this class matches the cfg_farm array, including produce_duration before
	 * produce_coin.
	 */
	public static final class ConfigFarm implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_farm");

		public static final String FID = "fid";
		public static final String NAME = "name";
		public static final String SIZE = "size";
		public static final String COST_COIN = "cost_coin";
		public static final String PRODUCE_DURATION = "produce_duration";
		public static final String PRODUCE_COIN = "produce_coin";
		public static final String CREATE_EXP = "create_exp";
		public static final String PRODUCE_EXP = "produce_exp";
		public static final String NEED_LEVEL = "need_level";
		public static final String TYPE = "type";
		public static final String IMAGE_ID = "image_id";

		public static final String VALIDATE = "validate";

		/**
		 * type is the first sort key, so every row of type 0 precedes every row of type 1,
		 * whatever their need_level or fid.
		 */
		public static final String DEFAULT_SORT_ORDER = "type ASC, need_level ASC, fid ASC";
	}

	/**
	 * Copy of ConfigFarm for cfg_farm_cn, with the same columns and sort.
	 */
	public static final class ConfigFarmCN implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_farm_cn");

		public static final String FID = "fid";
		public static final String NAME = "name";
		public static final String SIZE = "size";
		public static final String COST_COIN = "cost_coin";
		public static final String PRODUCE_DURATION = "produce_duration";
		public static final String PRODUCE_COIN = "produce_coin";
		public static final String CREATE_EXP = "create_exp";
		public static final String PRODUCE_EXP = "produce_exp";
		public static final String NEED_LEVEL = "need_level";
		public static final String TYPE = "type";
		public static final String IMAGE_ID = "image_id";

		public static final String VALIDATE = "validate";

		public static final String DEFAULT_SORT_ORDER = "type ASC, need_level ASC, fid ASC";
	}

	/**
	 * Smallest table shape: id, name and validate. Rows are sorted by mid alone.
	 */
	public static final class ConfigMaterial implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_material");

		public static final String MID = "mid";
		public static final String NAME = "name";
		public static final String VALIDATE = "validate";

		public static final String DEFAULT_SORT_ORDER = "mid ASC";
	}

	/**
	 * Copy of ConfigMaterial for cfg_material_cn.
	 */
	public static final class ConfigMaterialCN implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_material_cn");

		public static final String MID = "mid";
		public static final String NAME = "name";
		public static final String VALIDATE = "validate";

		public static final String DEFAULT_SORT_ORDER = "mid ASC";
	}

	/**
	 * The image column is spelled imageid here, without the underscore used as image_id in other
	 * tables. Queries have to use this exact string.
	 */
	public static final class ConfigAvatar implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_avatar");

		public static final String AID = "aid";
		public static final String NAME = "name";
		public static final String IMAGEID = "imageid";
		public static final String VALIDATE = "validate";

		public static final String DEFAULT_SORT_ORDER = "aid ASC";
	}

	/**
	 * Copy of ConfigAvatar for cfg_avatar_cn, keeping the imageid spelling.
	 */
	public static final class ConfigAvatarCN implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_avatar_cn");

		public static final String AID = "aid";
		public static final String NAME = "name";
		public static final String IMAGEID = "imageid";
		public static final String VALIDATE = "validate";

		public static final String DEFAULT_SORT_ORDER = "aid ASC";
	}

	/**
	 * One row per level, sorted in ascending level order, so reading the rows in sequence gives
	 * the level table from the lowest level up.
	 */
	public static final class ConfigSysUser implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_sys_user");

		public static final String LEVEL = "level";
		public static final String EXP = "exp";
		public static final String REWARD_COIN = "reward_coin";
		public static final String REWARD_GOLD = "reward_gold";
		public static final String FARM_LIMIT = "farm_limit";
		public static final String VALIDATE = "validate";

		public static final String DEFAULT_SORT_ORDER = "level ASC";
	}

	/**
	 * Rows are keyed by bid and level, like the building condition tables, and carry a rate
	 * column.
	 */
	public static final class ConfigMiracle implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_miracle");

		public static final String BID = "bid";
		public static final String LEVEL = "level";
		public static final String RATE = "rate";
		public static final String VALIDATE = "validate";

		public static final String DEFAULT_SORT_ORDER = "bid ASC, level ASC";
	}

	/**
	 * rid holds a value of the same name as ConfigReward's key column, and image_id uses the
	 * underscore spelling, unlike the avatar tables.
	 */
	public static final class ConfigMission implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_mission");

		public static final String MID = "mid";
		public static final String NAME = "name";
		public static final String DESCRIPTION = "description";
		public static final String TYPE = "type";
		public static final String CHAPTER = "chapter";
		public static final String NEED_LEVEL = "need_level";
		public static final String RID = "rid";
		public static final String IMAGE_ID = "image_id";
		/**
		 * The constant name and the column string share the compelete spelling, so queries have to
		 * write it that way.
		 */
		public static final String COMPELETE_DESCRIPTION = "compelete_description";
		public static final String VALIDATE = "validate";

		public static final String DEFAULT_SORT_ORDER = "mid ASC";
	}

	/**
	 * Copy of ConfigMission for cfg_mission_cn, including the compelete_description column.
	 */
	public static final class ConfigMissionCN implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_mission_cn");

		public static final String MID = "mid";
		public static final String NAME = "name";
		public static final String DESCRIPTION = "description";
		public static final String TYPE = "type";
		public static final String CHAPTER = "chapter";
		public static final String NEED_LEVEL = "need_level";
		public static final String RID = "rid";
		public static final String IMAGE_ID = "image_id";
		public static final String COMPELETE_DESCRIPTION = "compelete_description";
		public static final String VALIDATE = "validate";

		public static final String DEFAULT_SORT_ORDER = "mid ASC";
	}

	/**
	 * Sorted by rid alone. If several rows share an rid, their relative order is not fixed by this
	 * clause.
	 */
	public static final class ConfigReward implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_reward");

		public static final String RID = "rid";
		public static final String TYPE = "type";
		public static final String COUNT = "count";
		public static final String VALIDATE = "validate";

		public static final String DEFAULT_SORT_ORDER = "rid ASC";
	}

	/**
	 * mojo is one of two columns with this name; the other is in ConfigGiftLucky. progress_hide
	 * appears only in this table.
	 */
	public static final class ConfigTarget implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_target");

		public static final String TID = "tid";
		public static final String TYPE = "type";
		public static final String ITEM_TYPE = "item_type";
		public static final String ITEM_ID = "item_id";
		public static final String COUNT = "count";
		public static final String MOJO = "mojo";
		public static final String PROGRESS_HIDE = "progress_hide";
		public static final String VALIDATE = "validate";

		public static final String DEFAULT_SORT_ORDER = "tid ASC";
	}

	/**
	 * Links one mid to one tid per row. Sorting by mid, then tid, groups all targets of a mission
	 * together in ascending tid order.
	 */
	public static final class ConfigMissionTarget implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_mission_target");

		public static final String MID = "mid";
		public static final String TID = "tid";
		public static final String VALIDATE = "validate";

		public static final String DEFAULT_SORT_ORDER = "mid ASC, tid ASC";
	}

	/**
	 * Named for targets, but both its URI and its TABLE_FIELDS key use cfg_action.
	 */
	public static final class ConfigTargetDescription implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_action");

		public static final String TYPE = "type";
		public static final String DESCRIPTION = "description";
		public static final String VALIDATE = "validate";

		public static final String DEFAULT_SORT_ORDER = "type ASC";
	}

	/**
	 * Copy of ConfigTargetDescription for cfg_action_cn.
	 */
	public static final class ConfigTargetDescriptionCN implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_action_cn");

		public static final String TYPE = "type";
		public static final String DESCRIPTION = "description";
		public static final String VALIDATE = "validate";

		public static final String DEFAULT_SORT_ORDER = "type ASC";
	}

	/**
	 * ID here is the plain column "id". It is separate from the BaseColumns._ID ("_id") constant
	 * that this class also inherits.
	 */
	public static final class ConfigHappiness implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_happiness");

		public static final String ID = "id";
		public static final String RATE = "rate";
		public static final String FACE = "face";
		public static final String MIN = "min";
		public static final String MAX = "max";
		public static final String VALIDATE = "validate";

		public static final String DEFAULT_SORT_ORDER = "id ASC";
	}

	public static final class ConfigCastleCondition implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_castle_condition");

		public static final String LEVEL = "level";
		public static final String MID = "mid";
		public static final String NEED_LEVEL = "need_level";
		public static final String VALIDATE = "validate";

		/**
		 * Sorts by level only. Rows that share a level but differ in mid have no defined relative
		 * order under this clause.
		 */
		public static final String DEFAULT_SORT_ORDER = "level ASC";
	}

	/**
	 * One row per level, with small_coin, big_coin and mojo values, sorted in ascending level
	 * order.
	 */
	public static final class ConfigGiftLucky implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_gift_lucky");

		public static final String LEVEL = "level";
		public static final String SMALL_COIN = "small_coin";
		public static final String BIG_COIN = "big_coin";
		public static final String MOJO = "mojo";
		public static final String VALIDATE = "validate";

		public static final String DEFAULT_SORT_ORDER = "level ASC";
	}

	/**
	 * Has VALIDATE but no DEFAULT_SORT_ORDER. As with ConfigHappiness, ID is "id" and not the
	 * inherited _ID.
	 */
	public static final class ConfigDiscount implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/cfg_discount");

		public static final String TYPE = "type";
		public static final String ID = "id";
		public static final String RATE = "rate";
		public static final String VALIDATE = "validate";
	}

	static {
		// Each put uses a literal table name rather than the nested class constants, so a renamed
		// column has to be changed in both places. The second DatabaseField argument is 1 only for
		// the name, description and compelete_description columns, and 0 for every other column.
		TABLE_FIELDS.put(
				"cfg_building",
				new DatabaseField[] { new DatabaseField("bid", 0),
						new DatabaseField("name", 1),
						new DatabaseField("size", 0),
						new DatabaseField("need_level", 0),
						new DatabaseField("type", 0),
						new DatabaseField("happiness", 0),
						new DatabaseField("extra_type", 0),
						new DatabaseField("image_id", 0),
						new DatabaseField("anim", 0),
						new DatabaseField("walk", 0),
						new DatabaseField("labor", 0),
						new DatabaseField("gold", 0),
						new DatabaseField("validate", 0) });

		// Mirrors the six ConfigBuildingCondition constants in declaration order.
		TABLE_FIELDS
				.put("cfg_building_condition",
						new DatabaseField[] { new DatabaseField("bid", 0),
								new DatabaseField("level", 0),
								new DatabaseField("cost_coin", 0),
								new DatabaseField("cost_duration", 0),
								new DatabaseField("upgrade_exp", 0),
								new DatabaseField("validate", 0) });

		// Mirrors the five ConfigBuildingMaterialCondition constants in declaration order.
		TABLE_FIELDS.put("cfg_building_material_condition",
				new DatabaseField[] { new DatabaseField("bid", 0),
						new DatabaseField("level", 0),
						new DatabaseField("mid", 0),
						new DatabaseField("count", 0),
						new DatabaseField("validate", 0) });

		// Mirrors ConfigDecorMaterialCondition: did, mid, count, validate.
		TABLE_FIELDS.put("cfg_decorate_material_condition",
				new DatabaseField[] { new DatabaseField("did", 0),
						new DatabaseField("mid", 0),
						new DatabaseField("count", 0),
						new DatabaseField("validate", 0) });

		// Mirrors ConfigDecorAvatarCondition: did, aid, count, validate.
		TABLE_FIELDS.put("cfg_decorate_avatar_condition",
				new DatabaseField[] { new DatabaseField("did", 0),
						new DatabaseField("aid", 0),
						new DatabaseField("count", 0),
						new DatabaseField("validate", 0) });

		// Stored under the same key as ConfigBuildingLevel's URI. produce_duration comes before
		// produce_coin here, the reverse of the constant order in that class.
		TABLE_FIELDS.put("cfg_building_product_condition",
				new DatabaseField[] { new DatabaseField("bid", 0),
						new DatabaseField("level", 0),
						new DatabaseField("produce_duration", 0),
						new DatabaseField("produce_coin", 0),
						new DatabaseField("produce_exp", 0),
						new DatabaseField("validate", 0) });

		// Sixteen fields in ConfigDecor's declaration order. Only name carries 1.
		TABLE_FIELDS.put(
				"cfg_decorate",
				new DatabaseField[] { new DatabaseField("did", 0),
						new DatabaseField("name", 1),
						new DatabaseField("size", 0),
						new DatabaseField("cost_coin", 0),
						new DatabaseField("create_exp", 0),
						new DatabaseField("need_level", 0),
						new DatabaseField("type", 0),
						new DatabaseField("happiness", 0),
						new DatabaseField("parent_id", 0),
						new DatabaseField("extra_type", 0),
						new DatabaseField("image_id", 0),
						new DatabaseField("anim", 0),
						new DatabaseField("walk", 0),
						new DatabaseField("labor", 0),
						new DatabaseField("gold", 0),
						new DatabaseField("validate", 0) });

		// Six fields in ConfigExpandCityCondition's order, with map_type and map_level first.
		TABLE_FIELDS.put("cfg_expand_city_condition",
				new DatabaseField[] { new DatabaseField("map_type", 0),
						new DatabaseField("map_level", 0),
						new DatabaseField("need_level", 0),
						new DatabaseField("coin", 0),
						new DatabaseField("expand_size", 0),
						new DatabaseField("validate", 0) });

		// Nine fields in ConfigFactory's order, ending with mid and then validate.
		TABLE_FIELDS.put(
				"cfg_factory",
				new DatabaseField[] { new DatabaseField("bid", 0),
						new DatabaseField("level", 0),
						new DatabaseField("duration_id", 0),
						new DatabaseField("duration", 0),
						new DatabaseField("coin", 0),
						new DatabaseField("count", 0),
						new DatabaseField("produce_exp", 0),
						new DatabaseField("mid", 0),
						new DatabaseField("validate", 0) });

		// Twelve fields matching ConfigFarm's declaration order exactly.
		TABLE_FIELDS.put(
				"cfg_farm",
				new DatabaseField[] { new DatabaseField("fid", 0),
						new DatabaseField("name", 1),
						new DatabaseField("size", 0),
						new DatabaseField("cost_coin", 0),
						new DatabaseField("produce_duration", 0),
						new DatabaseField("produce_coin", 0),
						new DatabaseField("create_exp", 0),
						new DatabaseField("produce_exp", 0),
						new DatabaseField("need_level", 0),
						new DatabaseField("type", 0),
						new DatabaseField("image_id", 0),
						new DatabaseField("validate", 0) });

		// Twelve fields matching ConfigFarmland's order, with name as the only entry marked 1.
		TABLE_FIELDS.put(
				"cfg_farmland",
				new DatabaseField[] { new DatabaseField("lid", 0),
						new DatabaseField("name", 1),
						new DatabaseField("size", 0),
						new DatabaseField("type", 0),
						new DatabaseField("price", 0),
						new DatabaseField("create_exp", 0),
						new DatabaseField("extra_type", 0),
						new DatabaseField("image_id", 0),
						new DatabaseField("anim", 0),
						new DatabaseField("walk", 0),
						new DatabaseField("labor", 0),
						new DatabaseField("validate", 0) });

		// Three fields; this is the smallest layout, shared by cfg_material_cn.
		TABLE_FIELDS.put("cfg_material",
				new DatabaseField[] { new DatabaseField("mid", 0),
						new DatabaseField("name", 1),
						new DatabaseField("validate", 0) });

		// Keeps the imageid spelling of ConfigAvatar.
		TABLE_FIELDS.put("cfg_avatar",
				new DatabaseField[] { new DatabaseField("aid", 0),
						new DatabaseField("name", 1),
						new DatabaseField("imageid", 0),
						new DatabaseField("validate", 0) });

		// Six fields in ConfigSysUser's order, with no name column, so every entry is 0.
		TABLE_FIELDS.put(
				"cfg_sys_user",
				new DatabaseField[] { new DatabaseField("level", 0),
						new DatabaseField("exp", 0),
						new DatabaseField("reward_coin", 0),
						new DatabaseField("reward_gold", 0),
						new DatabaseField("farm_limit", 0),
						new DatabaseField("validate", 0) });

		// Four fields for cfg_miracle, all marked 0.
		TABLE_FIELDS.put("cfg_miracle",
				new DatabaseField[] { new DatabaseField("bid", 0),
						new DatabaseField("level", 0),
						new DatabaseField("rate", 0),
						new DatabaseField("validate", 0) });

		// Three fields carry 1 here: name, description and compelete_description.
		TABLE_FIELDS.put("cfg_mission",
				new DatabaseField[] { new DatabaseField("mid", 0),
						new DatabaseField("name", 1),
						new DatabaseField("description", 1),
						new DatabaseField("type", 0),
						new DatabaseField("chapter", 0),
						new DatabaseField("need_level", 0),
						new DatabaseField("rid", 0),
						new DatabaseField("image_id", 0),
						new DatabaseField("compelete_description", 1),
						new DatabaseField("validate", 0) });

		// Four fields, all marked 0.
		TABLE_FIELDS.put("cfg_reward",
				new DatabaseField[] { new DatabaseField("rid", 0),
						new DatabaseField("type", 0),
						new DatabaseField("count", 0),
						new DatabaseField("validate", 0) });

		// Eight fields in ConfigTarget's order, with progress_hide just before validate.
		TABLE_FIELDS.put(
				"cfg_target",
				new DatabaseField[] { new DatabaseField("tid", 0),
						new DatabaseField("type", 0),
						new DatabaseField("item_type", 0),
						new DatabaseField("item_id", 0),
						new DatabaseField("count", 0),
						new DatabaseField("mojo", 0),
						new DatabaseField("progress_hide", 0),
						new DatabaseField("validate", 0) });

		// Three fields: the two link columns, then validate.
		TABLE_FIELDS.put("cfg_mission_target",
				new DatabaseField[] { new DatabaseField("mid", 0),
						new DatabaseField("tid", 0),
						new DatabaseField("validate", 0) });

		// Key is cfg_action, the table behind ConfigTargetDescription. description carries 1.
		TABLE_FIELDS.put("cfg_action",
				new DatabaseField[] { new DatabaseField("type", 0),
						new DatabaseField("description", 1),
						new DatabaseField("validate", 0) });

		// Six fields in ConfigHappiness's order, all marked 0, starting with the plain id column.
		TABLE_FIELDS.put("cfg_happiness",
				new DatabaseField[] { new DatabaseField("id", 0),
						new DatabaseField("rate", 0),
						new DatabaseField("face", 0),
						new DatabaseField("min", 0),
						new DatabaseField("max", 0),
						new DatabaseField("validate", 0) });

		// Four fields matching ConfigCastleCondition.
		TABLE_FIELDS.put("cfg_castle_condition",
				new DatabaseField[] { new DatabaseField("level", 0),
						new DatabaseField("mid", 0),
						new DatabaseField("need_level", 0),
						new DatabaseField("validate", 0) });

		// Five fields matching ConfigGiftLucky.
		TABLE_FIELDS.put(
				"cfg_gift_lucky",
				new DatabaseField[] { new DatabaseField("level", 0),
						new DatabaseField("small_coin", 0),
						new DatabaseField("big_coin", 0),
						new DatabaseField("mojo", 0),
						new DatabaseField("validate", 0) });

		// No validate entry, matching the ConfigBuildingExtra constants.
		TABLE_FIELDS
				.put("cfg_building_extra",
						new DatabaseField[] { new DatabaseField("bid", 0),
								new DatabaseField("seq", 0),
								new DatabaseField("disappear_level", 0) });

		// No validate entry, matching the ConfigDecorExtra constants.
		TABLE_FIELDS
				.put("cfg_decorate_extra",
						new DatabaseField[] { new DatabaseField("did", 0),
								new DatabaseField("seq", 0),
								new DatabaseField("disappear_level", 0) });

		// Four fields for cfg_discount, whose class has no sort-order constant.
		TABLE_FIELDS.put(
				"cfg_discount",
				new DatabaseField[] { new DatabaseField("type", 0),
						new DatabaseField("id", 0),
						new DatabaseField("rate", 0),
						new DatabaseField("validate", 0) });

		// The _cn entries from here on are each a field-for-field copy of the base table's array,
		// including the entries marked 1.
		TABLE_FIELDS.put(
				"cfg_building_cn",
				new DatabaseField[] { new DatabaseField("bid", 0),
						new DatabaseField("name", 1),
						new DatabaseField("size", 0),
						new DatabaseField("need_level", 0),
						new DatabaseField("type", 0),
						new DatabaseField("happiness", 0),
						new DatabaseField("extra_type", 0),
						new DatabaseField("image_id", 0),
						new DatabaseField("anim", 0),
						new DatabaseField("walk", 0),
						new DatabaseField("labor", 0),
						new DatabaseField("gold", 0),
						new DatabaseField("validate", 0) });

		// Same sixteen fields as cfg_decorate.
		TABLE_FIELDS.put(
				"cfg_decorate_cn",
				new DatabaseField[] { new DatabaseField("did", 0),
						new DatabaseField("name", 1),
						new DatabaseField("size", 0),
						new DatabaseField("cost_coin", 0),
						new DatabaseField("create_exp", 0),
						new DatabaseField("need_level", 0),
						new DatabaseField("type", 0),
						new DatabaseField("happiness", 0),
						new DatabaseField("parent_id", 0),
						new DatabaseField("extra_type", 0),
						new DatabaseField("image_id", 0),
						new DatabaseField("anim", 0),
						new DatabaseField("walk", 0),
						new DatabaseField("labor", 0),
						new DatabaseField("gold", 0),
						new DatabaseField("validate", 0) });

		// Same twelve fields as cfg_farm.
		TABLE_FIELDS.put(
				"cfg_farm_cn",
				new DatabaseField[] { new DatabaseField("fid", 0),
						new DatabaseField("name", 1),
						new DatabaseField("size", 0),
						new DatabaseField("cost_coin", 0),
						new DatabaseField("produce_duration", 0),
						new DatabaseField("produce_coin", 0),
						new DatabaseField("create_exp", 0),
						new DatabaseField("produce_exp", 0),
						new DatabaseField("need_level", 0),
						new DatabaseField("type", 0),
						new DatabaseField("image_id", 0),
						new DatabaseField("validate", 0) });
		// Same twelve fields as cfg_farmland.
		TABLE_FIELDS.put(
				"cfg_farmland_cn",
				new DatabaseField[] { new DatabaseField("lid", 0),
						new DatabaseField("name", 1),
						new DatabaseField("size", 0),
						new DatabaseField("type", 0),
						new DatabaseField("price", 0),
						new DatabaseField("create_exp", 0),
						new DatabaseField("extra_type", 0),
						new DatabaseField("image_id", 0),
						new DatabaseField("anim", 0),
						new DatabaseField("walk", 0),
						new DatabaseField("labor", 0),
						new DatabaseField("validate", 0) });

		// Same three fields as cfg_material.
		TABLE_FIELDS.put("cfg_material_cn",
				new DatabaseField[] { new DatabaseField("mid", 0),
						new DatabaseField("name", 1),
						new DatabaseField("validate", 0) });

		// Same four fields as cfg_avatar, keeping the imageid spelling.
		TABLE_FIELDS.put("cfg_avatar_cn",
				new DatabaseField[] { new DatabaseField("aid", 0),
						new DatabaseField("name", 1),
						new DatabaseField("imageid", 0),
						new DatabaseField("validate", 0) });

		// Same ten fields as cfg_mission, with three entries marked 1.
		TABLE_FIELDS.put(
				"cfg_mission_cn",
				new DatabaseField[] { new DatabaseField("mid", 0),
						new DatabaseField("name", 1),
						new DatabaseField("description", 1),
						new DatabaseField("type", 0),
						new DatabaseField("chapter", 0),
						new DatabaseField("need_level", 0),
						new DatabaseField("rid", 0),
						new DatabaseField("image_id", 0),
						new DatabaseField("compelete_description", 1),
						new DatabaseField("validate", 0) });

		// Last entry: the _cn copy of cfg_action. After it the map holds 34 keys, one for each
		// nested class's path segment.
		TABLE_FIELDS.put("cfg_action_cn",
				new DatabaseField[] { new DatabaseField("type", 0),
						new DatabaseField("description", 1),
						new DatabaseField("validate", 0) });
	}
}
