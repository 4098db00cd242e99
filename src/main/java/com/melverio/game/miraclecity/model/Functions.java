/*
 * Holds the string names shared by request code: each _PHP constant names a server script and the
 * other constants name a function, passed together to the request controller as FriendsModel does
 * with FRIEND_PHP and LIST_FRIENDS. Reply handlers compare the task's function name against these
 * same constants with equals, so each value must match what the server expects and must differ
 * from the other names a handler compares it with.
 */
package com.melverio.game.miraclecity.model;

/**
 * Has only protected static final String fields, readable from this package and subclasses; as
 * compile-time constants their values are inlined into the code that uses them, so changing one
 * means recompiling that code.
 */
public class Functions {

	/**
	 * Constant names and their string values often differ, e.g. ACCELERATE_FARMLAND sends
	 * speedUpFarm, so trace a call by the constant rather than by the text sent.
	 */
	protected static final String ACCELERATE_BUILDING_USING_MOJO = "accelerateBuildingUsingMojo";
	protected static final String ACCELERATE_FARMLAND = "speedUpFarm";

	/**
	 * ADD_FRIEND, DELETE_FRIEND, INVITE_FRIEND, LIST_FRIENDS and LIST_NEIGHBORS are the five
	 * functions FriendsModel sends to FRIEND_PHP and dispatches on in its reply and failure
	 * handlers.
	 */
	protected static final String ADD_FRIEND = "makeFriends";
	protected static final String ANNOUNCE_PHP = "Announce.php";
	/**
	 * AVATAR_PHP and WAREHOUSE_PHP hold the same string, so both name one script and an equality
	 * test cannot tell them apart.
	 */
	protected static final String AVATAR_PHP = "Warehouse.php";

	protected static final String BUILDING_PHP = "Building.php";

	protected static final String CHANGE_USERNAME = "modifyUserName";

	protected static final String CHANGE_USER_PHOTO = "modifyUseIcon";
	protected static final String CHECK_BUILDING_STATE = "checkBuildingState";
	protected static final String CHECK_CASTLE_MISSION_CONDITION = "checkCastleMissionCondition";
	protected static final String COMPLETE_TARGET = "finishTarget";
	protected static final String COMPLETE_TARGET_USING_MOJO = "finishTargetWithMojo";
	protected static final String CREATE_BUILDING = "createBuilding";
	protected static final String CREATE_DECOR = "createDecor";
	protected static final String CREATE_FARMLAND = "createFarmland";
	protected static final String CURRENCY_PHP = "Currency.php";
	
	protected static final String DECOR_PHP = "Decor.php";

	protected static final String DELETE_ALL_MESSAGES = "deleteAllReceivedMsg";
	/**
	 * Sent with the user id as its only argument, which FriendsModel reads back from the task on
	 * reply or failure.
	 */
	protected static final String DELETE_FRIEND = "deleteFriend";
	protected static final String DELETE_MESSAGE = "deleteReceivedMsg";
	protected static final String EXPAND_BRANCH_CITY = "expandBranchCity";
	protected static final String FARMLAND_PHP = "Farmland.php";
	protected static final String FREE_CRYSTAL_PHP = "FreeCrystal.php";
	/**
	 * The script for every friend request made by FriendsModel.
	 */
	protected static final String FRIEND_PHP = "Friend.php";
	protected static final String GET_ANNOUNCE_URL = "getAnnounceUrl";
	protected static final String GET_FREE_CRYSTAL = "getFreeCrystal";
	protected static final String GET_HELP_REWARDS = "showHelpReward";
	protected static final String GET_USER_INFO = "getUserInfo";
	protected static final String GET_VIRYFIY_NONCE = "getVerifyNonce";
	protected static final String GIFT_PHP = "Gift.php";
	protected static final String HARVEST_BUILDING = "harvestBuilding";
	protected static final String HARVEST_FARMLAND = "harvestFarm";
	protected static final String HAVEST_MATERIAL = "harvestMaterial";
	protected static final String HAVEST_MOJO = "harvestMojo";
	protected static final String HELP = "helpBuilding";
	protected static final String HELP_PHP = "Help.php";
	/**
	 * Sent with a passport string, whereas ADD_FRIEND is sent with a user id.
	 */
	protected static final String INVITE_FRIEND = "inviteFriend";
	/**
	 * Sent with page and page size; its reply gives a code, a total count and an array of friend
	 * rows.
	 */
	protected static final String LIST_FRIENDS = "listFriends";
	/**
	 * Sent with no arguments; its reply gives a code and an array of rows but no total.
	 */
	protected static final String LIST_NEIGHBORS = "listNeighbors";
	protected static final String LOAD_AVATARS = "loadWarehouseAvatarList";
	protected static final String LOAD_BUILDINGS = "loadBuildingList";
	protected static final String LOAD_CURRENCY = "loadCurrencyInfo";
	protected static final String LOAD_DECORS = "loadDecorList";
	protected static final String LOAD_FARMLANDS = "loadFarmlandList";
	protected static final String LOAD_FREE_CRYSTAL_LIST = "loadFreeCrystalList";
	protected static final String LOAD_GIFTS = "listFriendGifts";
	protected static final String LOAD_GIFT_OPEN_CHANCE = "showOpenGiftChance";
	protected static final String LOAD_GLOBAL_DATA = "loadGlobalConfigs";
	protected static final String LOAD_LUCKY_WHEEL_CHANCE = "showLuckyChance";

	protected static final String LOAD_MAPS = "loadMapInfo";
	protected static final String LOAD_MATERIALS = "loadMaterialList";
	protected static final String LOAD_MESSAGES = "loadMsgList";
	protected static final String LOAD_MISSIONS = "loadMissionList";
	protected static final String LOAD_NEW_ALL_CONTENT = "loadNewAllGlobalData";
	protected static final String LOAD_NEW_MESSAGES = "loadNewMsgList";
	protected static final String LOAD_NEW_TAB_CONTENT = "loadNewGlobalData";
	protected static final String LOAD_WAREHOUSE_BUILDINGS = "loadWarehouseBuildingList";
	protected static final String LOAD_WAREHOUSE_DECORS = "loadWarehouseDecorList";
	protected static final String LOAD_WAREHOUSE_FARMLANDS = "loadWarehouseFarmlandList";
	
	protected static final String MAP_PHP = "Map.php";
	protected static final String MATERIAL_PHP = "Material.php";
	protected static final String MESSAGE_PHP = "Message.php";

	protected static final String MIRACLE_PHP = "Miracle.php";

	protected static final String MISSION_PHP = "Mission.php";
	protected static final String MOVE_BUILDING_FROM_WAREHOUSE = "buildingOutWarehouse";
	protected static final String MOVE_DECOR_FROM_WAREHOUSE = "decorOutWarehouse";
	protected static final String MOVE_FARMLAND_FROM_WAREHOUSE = "farmlandOutWarehouse";
	protected static final String ONE_KEY_HARVEST = "oneKeyHarvest";
	protected static final String OPEN_GIFT = "openFriendGift";
	protected static final String PLANT_FARMLAND = "createFarm";
	protected static final String PRODUCE_MATERIAL = "createMaterial";
	protected static final String PUT_BUILDING_INTO_WAREHOUSE = "buildingToWarehouse";
	protected static final String PUT_DECOR_INTO_WAREHOUSE = "decorToWarehouse";
	protected static final String PUT_FARMLAND_INTO_WAREHOUSE = "farmlandToWarehouse";
	protected static final String RECEIVE_CHRISTMAS_GIFT = "christmasSendGift";
	protected static final String RECEIVE_LUCKY_WHEEL_GIFT = "receiveLuckyWheelGift";
	protected static final String REGISTER_PASSPORT = "registPassport";
	protected static final String REMOVE_NONCE = "removeNonce";
	protected static final String REPORT_CLIENT_ERROR = "clientToLog";
	protected static final String SECURITY_PHP = "Security.php";
	protected static final String SELL_BUILDING = "sellBuilding";
	protected static final String SELL_BUILDING_IN_WAREHOUSE = "sellBuildingInWarehouse";
	protected static final String SELL_DECOR = "sellDecor";
	protected static final String SELL_DECOR_IN_WAREHOUSE = "sellDecorInWarehouse";
	protected static final String SELL_FARMLAND = "sellFarmland";
	protected static final String SELL_FARMLAND_IN_WAREHOUSE = "sellFarmlandInWarehouse";
	protected static final String SEND_GIFT = "sendFriendGift";
	protected static final String SEND_MESSAGE = "sendMsg";
	protected static final String UPDATE_BUILDING = "updateBuilding";
	protected static final String UPDATE_DAILY_MISSION = "updateDailyMission";
	protected static final String UPDATE_DECOR = "updateDecor";
	protected static final String UPDATE_FACILITIES = "updateElements";
	protected static final String UPGRADE_BUILDING = "upgradeBuilding";
	protected static final String USER_PHP = "User.php";
	protected static final String VERIFY_PURCHASE = "verifyPurchase";
	protected static final String VISIT_FRIEND = "loadFriendDatas";
	/**
	 * Each value here is sent as text, so renaming a function on the server means changing the
	 * value here, not the constant name.
	 */
	protected static final String WAREHOUSE_PHP = "Warehouse.php";
	protected static final String WATER = "waterFarm";

}
