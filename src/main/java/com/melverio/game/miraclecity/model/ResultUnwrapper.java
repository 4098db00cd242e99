/*
 * Turns raw server replies, passed as Object arrays, into payloads and applies their side effects.
 * Both unwrappers read element 0 as a status code. A nonzero code goes through extractErrorCode to
 * ErrorHandler. A zero code returns the payload after extractUserFlag updates the user, currency,
 * mission and warehouse models and extractNewFlag starts pending loads. Short or failed replies
 * return null.
 */
package com.melverio.game.miraclecity.model;

import android.content.Context;
import android.os.Message;

import com.melverio.game.global.GlobalSession;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.ui.MiracleCityApplication;
import com.melverio.game.util.Utils;

public class ResultUnwrapper {
	
	/**
	 * Bits of the new-flag slot. Several can be set together, and zero means nothing is pending.
	 */
	private static final int NEW_FLAG_NO_EVENT = 0;
	private static final int NEW_FLAG_EVENT_HELPREWARD = 1;
	private static final int NEW_FLAG_EVENT_GIFT = 1 << 1;
	private static final int NEW_FLAG_EVENT_MESSAGE = 1 << 2;
	
	/**
	 * Server-state values carried in the info slot of an error with code 4.
	 */
	public static final int SERVER_IN_MAINTAIN = 1001;
	public static final int SERVER_IS_BUSY = 1002;
	
	/**
	 * Elements 1 and 2 are not read. An error reply of length 7 passes result[3] as info and
	 * result[4..6] as extras. A success needs at least 6 elements and returns result[3].
	 */
	protected static Object[] getDataFromResult(String function, Object[] result) {
		Object[] objs = null;
		if (result.length < 3) {
			ErrorHandler.getInstance().reportClientError(function, -1, null);
		} else {
			int code = (Integer) result[0];
			if (code != 0) {
				if (result.length > 3) {
					int len = result.length - 4;
					Object[] extraInfos = null;
					if (len > 0) {
						extraInfos = new Object[len];
						for (int i = 0; i < len; ++i) {
							extraInfos[i] = result[i + 4];
						}
					}
					extractErrorCode(function, code, result[3], extraInfos);
				} else {
					extractErrorCode(function, code, null, null);
				}
			} else if (result.length < 6) {
				ErrorHandler.getInstance().reportClientError(function, -1, null);
			} else {
				// Flags are applied before returning, so the models are updated by the time the
				// caller sees the payload.
				objs = (Object[]) result[3];
				Object[] userFlag = (Object[]) result[4];
				int newFlag = Utils.parseInt(result[5]);
				extractUserFlag(userFlag);
				extractNewFlag(newFlag);
			}
		}

		return objs;
	}

	/**
	 * Same scheme without the two unread slots: the payload is at 1, the user flag at 2 and the
	 * new flag at 3. A success needs 4 elements. An error reply of length 5 passes result[1] as
	 * info and result[2..4] as extras.
	 */
	protected static Object[] getBatchDataFromResult(String function, Object[] result) {
		Object[] results = null;
		if (result.length < 1) {
			ErrorHandler.getInstance().reportClientError(function, -1, null);
		} else {
			int code = (Integer)result[0];
			if (code != 0) {
				if (result.length > 1) {
					int len = result.length - 2;
					Object[] extraInfos = null;
					if (len > 0) {
						extraInfos = new Object[len];
						for (int i = 0; i < len; ++i) {
							extraInfos[i] = result[i + 2];
						}
					}
					extractErrorCode(function, code, result[1], extraInfos);
				} else {
					extractErrorCode(function, code, null, null);
				}
			} else if (result.length < 4) {
				ErrorHandler.getInstance().reportClientError(function, -1, null);
			} else {
				results = (Object[])result[1];
				Object[] userFlag = (Object[])result[2];
				int newFlag = Utils.parseInt(result[3]);
				extractUserFlag(userFlag);
				extractNewFlag(newFlag);
			}
		}
		return results;
	}
	
	/**
	 * Code 4 with no info, and any code other than 4 or 5, goes to onError with the function name.
	 */
	protected static void extractErrorCode(String function, int code, Object info, Object[] extraInfo) {
		if (code == 4) {
			if (info != null) {
				int serverState = (Integer)info;
				String errorTip = null;
				Context context = GlobalSession.getApplicationContext();
				if (context != null) {
					// 1001 picks the maintenance text, while 1002 and any other value pick the
					// busy text. Without an application context the tip stays null.
					switch (serverState) {
					case SERVER_IN_MAINTAIN: 
						errorTip = GlobalSession.getApplicationContext().getString(R.string.error_server_in_maintain);
						break;
					case SERVER_IS_BUSY:
						errorTip = GlobalSession.getApplicationContext().getString(R.string.error_server_is_busy);
						break;
					default: errorTip = GlobalSession.getApplicationContext().getString(R.string.error_server_is_busy);
						break;
					}
				}
				
				ErrorHandler.getInstance().onError(code, errorTip);
			} else {
				ErrorHandler.getInstance().onError(function, code);
			}
		} else if (code == 5) {		
			String tip = null;
			if (extraInfo != null) {
				if (extraInfo.length > 2) {		
					String packageName = (String)extraInfo[1];
					tip = (String)extraInfo[2];
					
					if (packageName != null) {          
						MiracleCityApplication.PACKAGE = packageName;              
					}       
				} else if (extraInfo.length > 1) {
					String packageName = (String)extraInfo[1];
					if (packageName != null) {          
						MiracleCityApplication.PACKAGE = packageName;              
					}
				}
			}	
			           
			ErrorHandler.getInstance().onNotifaction(code, tip);     
		} else {
			ErrorHandler.getInstance().onError(function, code);
		}
	}
	
	/**
	 * Slots 0 to 3 are exp, coin, gold and level. A negative value leaves that field unchanged.
	 * Slots 4 to 6 are always passed on.
	 */
	private static void extractUserFlag(Object[] userFlag) {
		int exp = Utils.parseInt(userFlag[0]);
		int coin = Utils.parseInt(userFlag[1]);
		int gold = Utils.parseInt(userFlag[2]);
		int level = (Integer)userFlag[3];
		
		if (exp >= 0) {
			User user = UserModel.getInstance().getUser();
			if (user != null) {
				user.setExp(exp);
			}
		}

		if (coin >= 0) {
			Currency currency = CurrencyModel.getInstance().getCurrency();
			if (currency != null) {
				currency.setCoin(coin);
			}
		}

		if (gold >= 0) {
			Currency currency = CurrencyModel.getInstance().getCurrency();
			if (currency != null) {
				currency.setGold(gold);
			}
		}

		// Fires for any nonnegative level on a loaded user, even if it equals the stored level.
		if (level >= 0) {
			User user = UserModel.getInstance().getUser();
			if (user != null) {
				user.setLevel(level);

				/* notify listeners of the user's level-up */
				Message msg = Message.obtain();
				msg.what = 22;
				msg.arg1 = level;
				MessageSender.getInstance().sendMessage(msg);
				MiracleCityApplication.tracker.trackEvent("levelup", String.valueOf(level), "", level);
			}
		}

		Object[] newMissions = (Object[]) userFlag[4];
		Object[] missionsProgress = (Object[]) userFlag[5];
		Object[] deliverBuildings = (Object[]) userFlag[6];
		
		MissionsModel.getInstance().loadMissions(newMissions);
		MissionsModel.getInstance().progressMissions(missionsProgress);
		parseDeliverBuildings(deliverBuildings);
	}
	
	/**
	 * Entries are [sbid, bid, level]. A ManufacturerConfig yields a Manufacturer. A bid with no
	 * config is skipped without notifying.
	 */
	private static void parseDeliverBuildings(Object[] deliverBuildings) {
		for (int i = 0; i < deliverBuildings.length; ++i) {
			Object[] obj = (Object[])deliverBuildings[i];
			int sbid = Utils.parseInt(obj[0]);
			int bid = (Integer)obj[1];
			int buildingLevel = (Integer)obj[2];
			BuildingConfig buildingConfig = ConfigsModel.getInstance().getBuildingConfig(bid);
			if (buildingConfig != null) {
				Building building;
				if (buildingConfig instanceof ManufacturerConfig) {
					building = new Manufacturer(sbid, bid, 0, buildingLevel, 0, buildingConfig, 3, 0L);
				}
				else {
					building = new Building(sbid, bid, 0, buildingLevel, 0, buildingConfig, 3, 0L);
				}
				WarehouseModel.getInstance().getWarehouse().addBuilding(building);
				/* notify listeners that a building was delivered to the warehouse */
				Message msg = Message.obtain();
				msg.what = 45;
				msg.arg1 = 6;
				msg.arg2 = bid;
				MessageSender.getInstance().sendMessage(msg);
			}
		}
	}

	/**
	 * Example: newFlag 5 (bits 1 and 4) fetches help rewards and messages but not gifts.
	 */
	private static void extractNewFlag(int newFlag) {
		if (newFlag != NEW_FLAG_NO_EVENT) {
			if ((newFlag & NEW_FLAG_EVENT_HELPREWARD) == NEW_FLAG_EVENT_HELPREWARD) {
				UserModel.getInstance().getHelpRewards();
			}
			if ((newFlag & NEW_FLAG_EVENT_GIFT) == NEW_FLAG_EVENT_GIFT) {
				GiftsModel.getInstance().loadGiftsAsync();
			}
			if ((newFlag & NEW_FLAG_EVENT_MESSAGE) == NEW_FLAG_EVENT_MESSAGE) {
				MessagesModel.getInstance().loadNewMessages();
			}
		}
	}
}
