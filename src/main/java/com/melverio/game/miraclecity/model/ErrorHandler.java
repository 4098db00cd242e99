/*
 * Turns numeric error codes from client checks and server replies into localized player messages,
 * and posts them as Android Messages through MessageSender. Client-side codes are negative and
 * server codes are positive, grouped by game area. reportClientError first sends most client
 * errors, with the device model, SDK level and an optional stack trace, to the server's
 * clientToLog command. It then hands the code to onError, which looks up a string resource and
 * posts a what=12 error message when one exists. onNotifaction is a separate path for version
 * alerts, posting a what=501 message that carries the code and an uninstall flag.
 */
package com.melverio.game.miraclecity.model;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.melverio.game.global.GlobalSession;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.ui.MiracleCityApplication;
import com.melverio.game.util.Utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Passes itself as the observer of its own log requests, and both observer callbacks are empty, so
 * the replies and failures of clientToLog calls are ignored.
 */
public class ErrorHandler implements RequestControllerObserver{
	
	/**
	 * Negative codes down to ERROR_IMAGE_MKDIR_FAILED come from the client side. reportClientError
	 * does not send ERROR_NETWORK_FAIL, ERROR_NOT_LATEST_VERSION or ERROR_NAME_EMPTY to the server
	 * log.
	 */
	public static final int ERROR_WRONG_RESULT_SIZE = -1;
	public static final int ERROR_NETWORK_FAIL = -2;
	public static final int ERROR_CLIENT_EXCEPTION = -3;
	public static final int ERROR_DATA_NOT_CONSIST = -4;
	public static final int ERROR_WRONG_BATCH_RESULT_SIZE = -5;
	public static final int ERROR_NOT_LATEST_VERSION = -6;
	public static final int ERROR_NAME_EMPTY = -7;
	
	public static final int ERROR_IMAGE_NO_SDCARD = -11;
	public static final int ERROR_IMAGE_MKDIR_FAILED = -12;
	
	/**
	 * General server failures. SESSION_INVALID has its own tip in onError, and CLIENT_VERSION_LOW
	 * is handled by onNotifaction instead. STATE_INVALID has a case in neither switch, so it
	 * produces no popup.
	 */
	public static final int ERROR_SERVER_CRITICAL_ERROR = 1;
	public static final int ERROR_SERVER_FATAL_ERROR = 2;
	public static final int ERROR_SERVER_SESSION_INVALID = 3;
	public static final int ERROR_SERVER_STATE_INVALID = 4;
	public static final int ERROR_SERVER_CLIENT_VERSION_LOW = 5;
	
	/**
	 * 元素类错误码(10进制表示)
	 */
	public static final int ERROR_SERVER_ELEMENT_ID_NOT_EXIST = 1001;
	public static final int ERROR_SERVER_PAGENO_OUTOF_COUNT = 1002;
	public static final int ERROR_SERVER_PARAM_VALUE_NULL = 1003;
	public static final int ERROR_SERVER_COUNT_NOT_ENOUGH = 1004;
	public static final int ERROR_SERVER_LEVEL_NOT_PERMIT = 1005;
	public static final int ERROR_SERVER_STATE_NOT_VALID = 1006;
	public static final int ERROR_SERVER_CLIENT_MEM_DATA_INVALID = 1007;
	public static final int ERROR_SERVER_CLIENT_CFG_DATA_INVALID = 1008;
	public static final int ERROR_SERVER_ELEMENT_ISNOT_YOURS = 1009;
	public static final int ERROR_SERVER_VERIFY_FREECRYSTAL_INVALID = 1010;
	
	/**
	 * 建筑 城堡 奇迹错误类码
	 */
	public static final int ERROR_SERVER_CASTLE_CAN_NOT_REMOVE = 2001;
	public static final int ERROR_SERVER_MIRACLE_CANNOT_IN_MAINCITY = 2002;
	public static final int ERROR_SERVER_CASTLE_MISSION_NOT_FINISHED = 2003;
	public static final int ERROR_SERVER_MIRACLE_EXIST = 2004;
	public static final int ERROR_SERVER_UPGRADE_STATE_INWAREHOUSE = 2005;
	public static final int ERROR_SERVER_UPGRADE_STATE_UPGRADING = 2006;
	public static final int ERROR_SERVER_UPGRADE_INVALID_LEVELORBID = 2007;
	public static final int ERROR_SERVER_INVALID_BUILDING_ID = 2008;
	public static final int ERROR_SERVER_BUILDING_CANT_ACC = 2009;
	public static final int ERROR_SERVER_BUILDING_ISNOT_CASTLE = 2010;
	public static final int ERROR_SERVER_CASTLE_UPGRADE_CONDITION_NOT_PERMIT = 2011;
	public static final int ERROR_SERVER_BUILDING_STATE_CREATING = 2012;
	public static final int ERROR_SERVER_THERE_ISNOT_BUILDING_TO_HARVST = 2015;
	public static final int ERROR_SERVER_BUILDING_CANT_HARVST = 2016;
	public static final int ERROR_SERVER_NOT_ONE_BUILDING = 2017; //只获得一个建筑物
	public static final int ERROR_SERVER_NOT_ONE_DECORATE = 0x0FA1; //只获得一个装饰物
	public static final int ERROR_SERVER_FARM_IS_HARVEST = 0x1389; //作物已经收获
	public static final int ERROR_NOT_ONE_FARMLAND = 0x1390; //一块空地上没有种上作物
	public static final int ERROR_SERVER_FARM_IS_ENOUGH = 5002; //达到开垦上限
	public static final int ERROR_SERVER_FARM_ISNOT_RIPE = 5003; //作物未成熟
	public static final int ERROR_SERVER_FARM_IS_USING = 5004; // 一块地上只能种植一种作物
	public static final int ERROR_SERVER_FARMLAND_IS_RECYCLED = 5005; //空地有作物不能回收
	public static final int ERROR_SERVER_FARM_NOT_MATCH_LAND = 5006; //空地不满足可仓库状态
	public static final int ERROR_SERVER_FARM_IS_RIPE = 5007; //成熟不能浇
	public static final int ERROR_SERVER_BUILDING_IS_HELPED = 9002; //建筑已经被帮过
	public static final int ERROR_SERVER_FARM_IS_WATERED= 9004; //作物已经被浇过
	/**
	 * No case in onError handles this code, so reporting it only writes the debug log line and
	 * shows nothing.
	 */
	public static final int ERROR_SERVER_FARMLAND_CT_WATER = 9005;
	public static final int ERROR_SERVER_WATER_COUNT_NO_PERMIT = 9001; //没有帮助的权限
	public static final int ERROR_SERVER_HELP_COUNT_NO_PERMIT = 9006; //没有帮助的权限
	public static final int ERROR_SERVER_BUILDING_CANT_BE_HELP= 0x232b; //被帮助上限不等于0
	
	public static final int ERROR_SERVER_CHRISTMAS_GIFT_IS_SENDED = 0x1b5e; //已经领取过圣诞礼物
	public static final int ERROR_SERVER_ISNOT_SYS_UID = 0x1b5f; //帐号不是系统帐号
	
	/**
	 * onError maps this code to the free-crystal-already-got tip, while the related
	 * ERROR_SERVER_VERIFY_FREECRYSTAL_INVALID falls in the generic system-error group.
	 */
	public static final int ERROR_SERVER_FREECRYSTAL_HAS_FINISHED= 90001;
	
	/**
	 * 资源错误码(3001 ~ 3999)
	 */
	public static final int ERROR_SERVER_COIN_NOT_ENOUGH = 0xbb9;
	public static final int ERROR_SERVER_MOJO_NOT_ENOUGH = 0xbba;
	public static final int ERROR_SERVER_VERIFY_NONCE_INVALID = 0xbbb;
	public static final int ERROR_SERVER_VERIFY_SIGNDATA_INVALID = 0xbbc;
	public static final int ERROR_SERVER_PURCHASE_ORDERS_NULL = 0xbbd;

	
	/**
	 * 玩家错误码
	 */
	public static final int ERROR_SERVER_USER_NOT_HAVE_GIFT = 0x1b59; //不存在该礼物ID
	public static final int ERROR_SERVER_GIFT_TYPE_ISNOT_SAME =0x1b5b; //礼品类型和gift_id对不上
	public static final int ERROR_SERVER_GIFT_ISNOT_SAME = 0x1b5c; //礼品内容和gift_id对不上
	public static final int ERROR_SERVER_OPEN_GIFT_CHANCE_ENOUGH = 0x1b5d; //超过领取礼物次数
	
	
	/**
	 * 作物错误码
	 */
	public static final int ERROR_SERVER_MOJO_ISNOT_RIPE = 0xc351; //作物未成熟
	
	
	/**
	 * 材料错误码
	 */
	public static final int ERROR_SERVER_MATERIAL_NOT_ENOUGH = 0x7531;//材料不充足
	public static final int ERROR_SERVER_MATERIAL_ISNOT_FINISHED = 0x7532; // 该建筑未完成，还需要材料
	
	/**
	 * 帐号错误码
	 */
	public static final int ERROR_SERVER_USER_PASSPORT_NULL= 10002;
	public static final int ERROR_SERVER_USER_PASSPORT_EXISTS= 10003;
	public static final int ERROR_SERVER_USER_NAME_EXISTS= 0x2714;
	public static final int ERROR_SERVER_USER_NOT_EXIST= 0x2715;
	public static final int ERROR_SERVER_USER_PASSPORT_SHORT = 0x2716;
	
	public static final int ERROR_SERVER_USER_PASSPORT_LONG = 0x2717;
	public static final int ERROR_SERVER_USER_NAME_SHORT = 0x2718;
	public static final int ERROR_SERVER_USER_NAME_LONG = 0x2719;

	public static final int ERROR_SERVER_PASSWORD_NOT_MATCH= 10001;
	/**
	 * 仓库错误
	 */
	public static final int ERROR_SERVER_CASTLE_CAN_NOT_RECYCLE =0x13881;
	public static final int ERROR_SERVER_MIRACLE_CAN_NOT_RECYCLE = 0x13882;
	public static final int ERROR_SERVER_BUILDING_HASBEENIN_WAREHOUSE = 0x13883;
	public static final int ERROR_SERVER_DECORATE_HASBEENIN_WAREHOUSE = 0x13884;
	public static final int ERROR_SERVER_BUILDING_NOTIN_WAREHOUSE = 0x13885;
	public static final int ERROR_SERVER_DECORATE_NOTIN_WAREHOUSE = 0x13886;
	public static final int ERROR_SERVER_FARMLAND_NOTIN_WAREHOUSE = 0x13887;
	/**
	 * 好友错误码
	 */
	public static final int ERROR_SERVER_FRIEND_SEARCH_NONE = 0x1771;
	public static final int ERROR_SERVER_FRIENDSHIP_ALREADY_EXISTS = 0x1772;
	public static final int ERROR_SERVER_FRIEND_CANNOT_BE_MYSELF = 0x1773;
	public static final int ERROR_SERVER_GIFT_HAVE_BEEN_SEND = 0x1b5A;
	
	/**
	 * 扩建
	 */
	public static final int ERROR_SERVER_POSITION_NOT_PERMIT  = 0x4E21;
	public static final int ERROR_SERVER_MAPID_NOT_SAME = 0x4E22; //mapId不一致
	public static final int ERROR_SERVER_EXPAND_CONDITION_NOT_PERMIT= 0x4E23;
	public static final int ERROR_SERVER_EXPAND_LEVEL_NOT_PERMIT= 0x4E24;
	public static final int ERROR_SERVER_EXPAND_CONDITION_NOT_EXIST  = 0x4E25;
	public static final int ERROR_SERVER_POSITION_OUTOFMAP  = 0x4E26; //建筑位置出了边界
	
	/**
	 * 任务错误码
	 */
	public static final int ERROR_SERVER_MISSION_NO_MOJO = 0xEA61;
	public static final int ERROR_SERVER_MISSION_INVALID = 0xEA62;
	public static final int ERROR_SERVER_MISSION_TARGET_FINISHED = 0xEA63;
	public static final int ERROR_SERVER_MISSION_TARGET_INVALID = 0xEA64;

	/**
	 * Bundle key under which both onError(int, String) and onNotifaction store the numeric code,
	 * so the receiver of the Message can tell which code produced the popup.
	 */
	public static final String ERROR_CODE = "errorCode";
	private RequestController _requestController;
	/**
	 * Bundle key for the boolean that onNotifaction raises when the alert asks the player to
	 * uninstall.
	 */
	public static final String UNINSTALL = "uninstall";
	/**
	 * Created eagerly when the class loads, which runs the constructor and fetches
	 * RequestController's instance at that moment.
	 */
	private static ErrorHandler _instance = new ErrorHandler();
	
	/**
	 * Private, so getInstance is the only way in; it caches the RequestController that
	 * reportClientError uses to upload logs.
	 */
	private ErrorHandler(){
		_requestController = RequestController.getInstance();
	}
	public static ErrorHandler getInstance() {
		return _instance;
	}
	/**
	 * Reports a client-side failure. For every code except the three excluded ones, it queues an
	 * async clientToLog command on User.php with the function name, code, Build.MODEL and
	 * Build.VERSION.SDK_INT, plus the stack trace when e is non-null. It then always forwards to
	 * onError so the player sees a tip if the code has one. A null function is passed through as
	 * is.
	 */
	public void reportClientError(String function, int errorCode, Exception e) {
		if (errorCode != ERROR_NETWORK_FAIL 
				&& errorCode != ERROR_NOT_LATEST_VERSION
				&& errorCode != ERROR_NAME_EMPTY) {

			if (e != null) {
				// printStackTrace writes the whole trace into the StringWriter, so it travels as a
				// single string in the payload. The writer is closed after the call because
				// sw.toString() has already captured the text.
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				_requestController.sendCommendAsync(this, "User.php", "clientToLog", new Object[] { function, errorCode, Build.MODEL, Build.VERSION.SDK_INT,sw.toString() });
				pw.close();
			} else {
				// Without an exception the payload has four items, with no trace field.
				_requestController.sendCommendAsync(this, "User.php", "clientToLog", new Object[] { function, errorCode, Build.MODEL, Build.VERSION.SDK_INT });
			}
		}
		// Runs even for the codes excluded from logging. For example, ERROR_NETWORK_FAIL is never
		// sent to the server but still shows the network-failed tip.
		onError(function, errorCode);
	}
	
	
	/**
	 * Maps a code to a localized tip and hands it to onError(int, String). A code with no case
	 * leaves the tip null, so nothing is shown and only the debug log line is written.
	 */
	public void onError(String function, int errorCode){
		
		Context conetxt = GlobalSession.getApplicationContext();
		
		// No tip can be built without a Context. Failures reported for the clientToLog command
		// itself are dropped, so a failed log upload never puts a dialog in front of the player.
		if(conetxt == null || (function != null &&  function.equals("clientToLog"))){
			return;
		}
		
		String errorTip = null;
		// Codes without a case here fall through with errorTip still null. Examples are
		// ERROR_DATA_NOT_CONSIST, ERROR_SERVER_STATE_INVALID and ERROR_SERVER_FARMLAND_CT_WATER.
		switch (errorCode) {
		// Every code in this group shows the same generic system-error string. Moving a code in or
		// out of the group changes only which text the player reads.
		case ERROR_SERVER_GIFT_TYPE_ISNOT_SAME:
		case ERROR_SERVER_VERIFY_FREECRYSTAL_INVALID:
		case ERROR_SERVER_GIFT_ISNOT_SAME:
		case ERROR_SERVER_FATAL_ERROR:
		case ERROR_SERVER_CRITICAL_ERROR:
		case ERROR_CLIENT_EXCEPTION:
		case ERROR_WRONG_RESULT_SIZE:
		case ERROR_WRONG_BATCH_RESULT_SIZE:
		case ERROR_SERVER_NOT_ONE_DECORATE:
		case ERROR_SERVER_ELEMENT_ID_NOT_EXIST:
		case ERROR_SERVER_ELEMENT_ISNOT_YOURS:
		case ERROR_SERVER_PAGENO_OUTOF_COUNT:
		case ERROR_SERVER_PARAM_VALUE_NULL:
		case ERROR_SERVER_COUNT_NOT_ENOUGH:
		case ERROR_SERVER_STATE_NOT_VALID:
		case ERROR_SERVER_CLIENT_MEM_DATA_INVALID:
		case ERROR_SERVER_CLIENT_CFG_DATA_INVALID:
		case ERROR_SERVER_CASTLE_CAN_NOT_REMOVE:
		case ERROR_SERVER_UPGRADE_STATE_INWAREHOUSE:
		case ERROR_SERVER_UPGRADE_INVALID_LEVELORBID:	
		case ERROR_SERVER_BUILDING_ISNOT_CASTLE:
		case ERROR_SERVER_NOT_ONE_BUILDING:
		case ERROR_SERVER_FARM_NOT_MATCH_LAND:
		case ERROR_NOT_ONE_FARMLAND:
		case ERROR_SERVER_FARMLAND_IS_RECYCLED:
		case ERROR_SERVER_USER_NOT_HAVE_GIFT:
		case ERROR_SERVER_OPEN_GIFT_CHANCE_ENOUGH:
		case ERROR_SERVER_BUILDING_CANT_BE_HELP:
		case ERROR_SERVER_POSITION_NOT_PERMIT:
		case ERROR_SERVER_MAPID_NOT_SAME:
		case ERROR_SERVER_POSITION_OUTOFMAP:
		case ERROR_SERVER_EXPAND_CONDITION_NOT_EXIST:
			errorTip = conetxt.getString(R.string.error_system_error);
			break;
			
		case ERROR_NETWORK_FAIL:
			errorTip = conetxt.getString(R.string.error_network_failed);
			break;
			
		case ERROR_SERVER_CASTLE_MISSION_NOT_FINISHED:
			errorTip = conetxt.getString(R.string.error_castle_mission_not_complete);
			break;
		// The general level check and the expansion level check show the same level-not-matched
		// text.
		case ERROR_SERVER_LEVEL_NOT_PERMIT:
		case ERROR_SERVER_EXPAND_LEVEL_NOT_PERMIT:
			errorTip = conetxt.getString(R.string.error_level_not_match);
			break;
		case ERROR_SERVER_MIRACLE_CANNOT_IN_MAINCITY:
			errorTip = conetxt.getString(R.string.error_miracle_position_wrong);
			break;
		case ERROR_SERVER_COIN_NOT_ENOUGH:
			errorTip = conetxt.getString(R.string.error_coin_not_enough);
			break;	
		case ERROR_SERVER_MOJO_NOT_ENOUGH:
			errorTip = conetxt.getString(R.string.error_gold_not_enough);
			break;
		case ERROR_SERVER_MISSION_NO_MOJO:
			errorTip = conetxt.getString(R.string.error_cant_complete_using_mojo);
			break;
		case ERROR_SERVER_MATERIAL_NOT_ENOUGH:
			errorTip = conetxt.getString(R.string.error_material_not_enough);
			break;
		case ERROR_SERVER_BUILDING_CANT_ACC:
			errorTip = conetxt.getString(R.string.error_building_cant_acc);
			break;
		case ERROR_SERVER_MIRACLE_EXIST:
			errorTip = conetxt.getString(R.string.error_miracle_exists);
			break;
		case ERROR_SERVER_UPGRADE_STATE_UPGRADING:
			errorTip = conetxt.getString(R.string.error_building_updating);
			break;
		case ERROR_SERVER_INVALID_BUILDING_ID:
			errorTip = conetxt.getString(R.string.error_building_not_exist);
			break;
		case ERROR_SERVER_CASTLE_UPGRADE_CONDITION_NOT_PERMIT:
			errorTip = conetxt.getString(R.string.error_castle_cant_upgrade);
			break;
		case ERROR_SERVER_BUILDING_STATE_CREATING:
			errorTip = conetxt.getString(R.string.error_server_building_state_creating);
			break;
		case ERROR_SERVER_THERE_ISNOT_BUILDING_TO_HARVST:
			errorTip = conetxt.getString(R.string.error_no_building_can_havest);
			break;
		case ERROR_SERVER_FARM_IS_HARVEST:
			errorTip = conetxt.getString(R.string.error_farm_havested);
			break;
		case ERROR_SERVER_FARM_IS_ENOUGH:
			errorTip = conetxt.getString(R.string.error_farm_exceeds_limit);
			break;
		// An unripe crop, an unfinished material build and unripe mojo all show the
		// data-not-consistent text rather than a specific message.
		case ERROR_SERVER_FARM_ISNOT_RIPE:
		case ERROR_SERVER_MATERIAL_ISNOT_FINISHED:
		case ERROR_SERVER_MOJO_ISNOT_RIPE:
			errorTip = conetxt.getString(R.string.error_data_not_consist);
			break;
		case ERROR_SERVER_FARM_IS_USING:
			errorTip = conetxt.getString(R.string.error_farm_planted);
			break;
		case ERROR_SERVER_FARM_IS_RIPE:
			errorTip = conetxt.getString(R.string.error_farm_matured);
			break;
		case ERROR_SERVER_SESSION_INVALID:
			errorTip = conetxt.getString(R.string.error_session_invalid);
			break;
		case ERROR_SERVER_FRIEND_SEARCH_NONE:
			errorTip = conetxt.getString(R.string.error_user_not_found);
			break;
		case ERROR_SERVER_FRIENDSHIP_ALREADY_EXISTS:
			errorTip = conetxt.getString(R.string.error_friend_has_added);
			break;
		case ERROR_SERVER_FRIEND_CANNOT_BE_MYSELF:
			errorTip = conetxt.getString(R.string.error_friend_add_self);
			break;
		case ERROR_SERVER_GIFT_HAVE_BEEN_SEND:
			errorTip = conetxt.getString(R.string.error_send_gift_more_than_once);
			break;
		case ERROR_SERVER_CHRISTMAS_GIFT_IS_SENDED:
			errorTip = conetxt.getString(R.string.error_christmas_gift_received);
			break;
		case ERROR_SERVER_ISNOT_SYS_UID:
			errorTip = conetxt.getString(R.string.error_isnot_sys_uid);
			break;
		case ERROR_SERVER_WATER_COUNT_NO_PERMIT:
			errorTip = conetxt.getString(R.string.error_cant_water_more);
			break;
		case ERROR_SERVER_FARM_IS_WATERED:
			errorTip = conetxt.getString(R.string.error_farm_watered);
			break;
		case ERROR_SERVER_HELP_COUNT_NO_PERMIT:
			errorTip = conetxt.getString(R.string.error_cant_help_more);
			break;
		case ERROR_SERVER_BUILDING_IS_HELPED:
			errorTip = conetxt.getString(R.string.error_building_helped);
			break;
		case ERROR_SERVER_PASSWORD_NOT_MATCH:
			errorTip = conetxt.getString(R.string.error_password_wrong);
			break;
		case ERROR_SERVER_USER_PASSPORT_NULL:
			errorTip = conetxt.getString(R.string.error_passport_empty);
			break;
		case ERROR_SERVER_USER_PASSPORT_EXISTS:
			errorTip = conetxt.getString(R.string.error_passport_exists);
			break;
		case ERROR_SERVER_USER_NAME_EXISTS:
			errorTip = conetxt.getString(R.string.error_username_exists);
			break;
		case ERROR_SERVER_USER_NOT_EXIST:
			errorTip = conetxt.getString(R.string.error_user_not_exist);
			break;
		case ERROR_SERVER_USER_PASSPORT_SHORT:
			errorTip = conetxt.getString(R.string.error_server_user_passport_short);
			break;
		case ERROR_SERVER_USER_PASSPORT_LONG:
			errorTip = conetxt.getString(R.string.error_server_user_passport_long);
			break;
		case ERROR_SERVER_USER_NAME_SHORT:
			errorTip = conetxt.getString(R.string.error_server_user_name_short);
			break;
		case ERROR_SERVER_USER_NAME_LONG:
			errorTip = conetxt.getString(R.string.error_server_user_name_long);
			break;
		case ERROR_SERVER_FREECRYSTAL_HAS_FINISHED:
			errorTip = conetxt.getString(R.string.error_server_free_crystal_has_got);
			break;
		case ERROR_SERVER_CASTLE_CAN_NOT_RECYCLE:
			errorTip = conetxt.getString(R.string.error_cant_put_castle_into_warehouse);
			break;
		case ERROR_SERVER_MIRACLE_CAN_NOT_RECYCLE:
			errorTip = conetxt.getString(R.string.error_cant_put_miracle_into_warehouse);
			break;
		case ERROR_SERVER_BUILDING_HASBEENIN_WAREHOUSE:
			errorTip = conetxt.getString(R.string.error_building_in_warehouse);
			break;
		case ERROR_SERVER_DECORATE_HASBEENIN_WAREHOUSE:
			errorTip = conetxt.getString(R.string.error_decor_in_warehouse);
			break;
		case ERROR_SERVER_BUILDING_NOTIN_WAREHOUSE:
			errorTip = conetxt.getString(R.string.error_building_not_in_warehouse);
			break;
		case ERROR_SERVER_DECORATE_NOTIN_WAREHOUSE:
			errorTip = conetxt.getString(R.string.error_decor_not_in_warehouse);
			break;
		case ERROR_SERVER_EXPAND_CONDITION_NOT_PERMIT:
			errorTip = conetxt.getString(R.string.error_cant_expand);
			break;
		case ERROR_SERVER_FARMLAND_NOTIN_WAREHOUSE:
			errorTip = conetxt.getString(R.string.error_farm_not_in_warehouse);
			break;
		}

		// Called with a tip that may be null. The overload ignores null, so the switch above alone
		// decides whether anything is shown.
		onError(errorCode, errorTip);
		// Written for every code that gets past the early return, whether or not a tip was found.
		Log.d("test", "function: "+function+", errorCode: " + errorCode);
	}
	
	/**
	 * Posts an error-dialog Message through MessageSender only when errorTip is non-null, so
	 * callers that already have their own text can use it directly. The code rides in the Bundle
	 * under ERROR_CODE, and the tip text rides in msg.obj.
	 */
	public void onError(int errorCode, String errorTip){
		if (errorTip != null) {
			// Message.obtain takes a Message from Android's shared pool rather than constructing a
			// new one.
			android.os.Message msg = android.os.Message.obtain();
			msg.what = 12; // 错误提示框
			msg.arg1 = 0;
			msg.arg2 = 1001;
			msg.obj = errorTip;
			
			Bundle data = new Bundle();
			
			// The Bundle is the only place the code is carried; arg1 and arg2 are fixed values
			// whatever the code.
			data.putInt(ERROR_CODE,  errorCode);
			msg.setData(data);
			MessageSender.getInstance().sendMessage(msg);
		}
	}
	
	/**
	 * Builds alert text for version problems only. Any other code leaves alertTip null, and the
	 * private overload then posts nothing. For ERROR_SERVER_CLIENT_VERSION_LOW, a non-null server
	 * message is shown in place of the bundled string.
	 */
	public void onNotifaction(int errorCode, String message){
		
		Context context = GlobalSession.getApplicationContext();
		if(context == null){
			return;
		}
		
		
		String alertTip = null;
		
		boolean uninstall = false;
		switch (errorCode) {
		// An outdated client detected locally always gets the bundled text, and the message
		// argument is ignored.
		case ERROR_NOT_LATEST_VERSION:
			alertTip = context.getString(R.string.error_client_version_low);
			break;
		case ERROR_SERVER_CLIENT_VERSION_LOW:
			// Comparing the running package name with MiracleCityApplication.PACKAGE picks the
			// branch. In the main package, the server text or the default is shown. In any other
			// package, an installed main package turns the alert into an uninstall prompt;
			// otherwise the same text choice as the main package applies.
			if (MiracleCityApplication.PACKAGE.equals(context.getPackageName())) {
				if (message == null) {
					alertTip = context.getString(R.string.error_client_version_low);
				} else {
					alertTip = message;
				}
			} else { // 非主包且已安装主包时提示卸载
				if (Utils.isInstalledPackage(context, MiracleCityApplication.PACKAGE)) {
					alertTip = context.getString(R.string.tip_client_uninstall);
					uninstall = true;
				} else {
					if (message == null) {
						alertTip = context.getString(R.string.error_client_version_low);
					} else {
						alertTip = message;
					}
				}
			}
			break;

		}
		onNotifaction(alertTip, errorCode, uninstall);
	}
	
	/**
	 * 发送通知弹窗消息
	 */
	private void onNotifaction(String alertTip, int errorCode, boolean uninstall) {
		// what=501 keeps these alerts apart from the what=12 dialogs of onError(int, String).
		// Unlike that path, the Bundle here also carries the UNINSTALL flag.
		if (alertTip != null) {
			android.os.Message msg = android.os.Message.obtain();
			msg.what = 501; // 通知弹窗
			msg.obj = alertTip;
			
			Bundle data = new Bundle();
			
			data.putInt(ERROR_CODE,  errorCode);
			data.putBoolean(UNINSTALL, uninstall);
			msg.setData(data);
			MessageSender.getInstance().sendMessage(msg);
		}
	}
	/**
	 * Empty, so the result of a clientToLog request is not used.
	 */
	@Override
	public void requestControllerDidReceiveResponse(RequestTask task, Object[] result, boolean hasMore) {
	}
	/**
	 * Empty, so a failed log upload is neither retried nor shown.
	 */
	@Override
	public void requestControllerDidFail(RequestTask task, Exception e) {
	}

}
