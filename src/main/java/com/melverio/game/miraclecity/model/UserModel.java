/*
 * Manages the single signed-in player. It restores a passport and password hash from shared
 * preferences, or failing that from a Base64 text file on external storage. It then drives login
 * or registration through the asynchronous request controller. Replies arrive in
 * requestControllerDidReceiveResponse: on success it records the session and clock offset, saves
 * credentials, loads configs, missions and a sixteen-request batch of player data, then sends
 * follow-up requests. Name and photo changes, help rewards and announcements are also sent
 * asynchronously and handled by function name in unwrapResult, with outcomes posted as numbered
 * messages. init must run before login, register or logout, and a user must exist before login or
 * register.
 */
package com.melverio.game.miraclecity.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;

import com.melverio.game.util.Utils;
import com.galreza.billingtest.billing.util.Base64;
import com.galreza.billingtest.billing.util.Base64DecoderException;

import flex.messaging.io.amf.client.exceptions.ClientStatusException;
import flex.messaging.io.amf.client.exceptions.ServerStatusException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class UserModel extends BaseModel {

	/**
	 * Credentials file name inside a fixed directory under external storage; init,
	 * saveUserToSDCard, checkUserSavedToSDCard and logout each rebuild the same full path.
	 */
	private static final String USER_FILE = "usys";

	private static final String USER_FILE_NAME = "user";

	private static final String USER_PASSPORT_KEY = "pp";

	private static final String USER_PASSWORD_KEY = "pw";

	private static final String USER_NAME_KEY = "name";

	/**
	 * Values of _status: init and logout reset it to STATUS_INITED, login and register set
	 * LOGINING, and the response handlers move it to FAILED or SUCEEDED.
	 */
	public static final int STATUS_INITED = 0;
	public static final int STATUS_LOGINING = 1;
	public static final int STATUS_LOGIN_FAILED = 2;
	public static final int STATUS_LOGIN_SUCEEDED = 3;

	/**
	 * Used as the error-report key for the whole batch in loadUserDatas, in place of a single
	 * function name.
	 */
	private static final String LOAD_USER_DATAS = "loadUserDatas";

	private static final int LOGIN_TYPE_REGISTER = 1;
	private static final int LOGIN_TYPE_LOGIN = 2;

	/**
	 * Size of the batch built in loadUserDatas; the reply must hold exactly this many entries or
	 * the load fails.
	 */
	private static final int BATCH_COMMEND_COUNT = 16;

	private static volatile UserModel _instance;

	/**
	 * Makes init run once, so preferences, saved credentials and ConfigsModel are only loaded on
	 * the first call.
	 */
	private boolean _initedflag = false;

	private User _user;

	private SharedPreferences _preferences;

	/**
	 * Either the MD5 set by initUser or the stored value read back from preferences or the file;
	 * it is sent unchanged on login and register.
	 */
	private String _password = null;

	private int _status;

	private boolean _isRegister;

	/**
	 * Only set by initUser; when non-null, a successful login always writes credentials to both
	 * stores, and both success and failure are posted to it.
	 */
	private Handler _handler = null;

	private RequestController _requestController;

	private UserModel() {
		_requestController = RequestController.getInstance();
	}

	/**
	 * Double-checked locking; the volatile field lets other threads see the instance only once it
	 * is fully constructed.
	 */
	public static UserModel getInstance() {
		if (_instance == null) {
			synchronized (UserModel.class) {
				if (_instance == null) {
					_instance = new UserModel();
				}
			}
		}
		return _instance;
	}

	public void init(Context c) {
		if (!_initedflag) {
			_preferences = c.getSharedPreferences(USER_FILE_NAME,
					Context.MODE_PRIVATE);
			// Both keys must be present before restoring; a missing name falls back to "NONAME".
			if (_preferences.contains(USER_PASSPORT_KEY)
					&& _preferences.contains(USER_PASSWORD_KEY)) {
				String name = _preferences.getString(USER_NAME_KEY, "NONAME");
				String passport = _preferences
						.getString(USER_PASSPORT_KEY, null);
				_password = _preferences.getString(USER_PASSWORD_KEY, null);
				if (passport != null && _password != null) {
					_user = new User(name, passport);
				}
			}

			// Preferences held no usable credentials, so the external file is tried; a user read
			// from it is copied into preferences so the next start finds it there.
			if (_user == null) {
				StringBuilder path = new StringBuilder();
				path.append(Environment.getExternalStorageDirectory())
						.append("/").append("melverio/.miraclecity/")
						.append(USER_FILE);
				String fullName = path.toString();
				if (checkUserSavedToSDCard(fullName)) {
					// Besides returning the user, getUserFromSDCard also sets _password.
					_user = getUserFromSDCard(fullName);
					if (_user != null) {
						saveUser();
					}
				}
			}

			_status = STATUS_INITED;

			// ConfigsModel is initialised here so it is ready before loadConfigs runs after login.
			ConfigsModel.getInstance().init(c);

			_initedflag = true;
		}
	}

	public User getUser() {
		return _user;
	}

	/**
	 * Prepares a fresh account for a later login or register. The name stays "NONAME" until
	 * loadUserInfo replaces it with the server's. Nothing is persisted until login succeeds.
	 */
	public User initUser(String passport, String passwordFromMelverio,
			Handler handler) {
		// Only the raw password is hashed here; restored credentials already hold the hash and are
		// reused as they are.
		_password = Utils.md5(passwordFromMelverio);
		_user = new User("NONAME", passport);

		_status = STATUS_INITED;
		_handler = handler;
		return _user;
	}

	/**
	 * Requires a non-null _user. The outcome arrives through requestControllerDidReceiveResponse
	 * or requestControllerDidFail with command "Login.processLogin".
	 */
	public void login() {
		_isRegister = false;
		_requestController.loginAsync(this, LOGIN_TYPE_LOGIN,
				_user.getPassport(), _password);
		_status = STATUS_LOGINING;
	}

	/**
	 * Same request as login, but the register flag later skips the announcement request.
	 */
	public void register() {
		_isRegister = true;
		_requestController.loginAsync(this, LOGIN_TYPE_REGISTER,
				_user.getPassport(), _password);
		_status = STATUS_LOGINING;
	}

	/**
	 * The new name is applied locally only after the server confirms it; unwrapResult reads it
	 * back from task.arguments[6].
	 */
	public void changeName(String name) {
		_requestController.sendCommendAsync(this, "User.php", "modifyUserName",
				new Object[] { name });
	}

	public void changeUserPhoto(int id) {
		_requestController.sendCommendAsync(this, "User.php", "modifyUseIcon",
				new Object[] { id });
	}

	public int getStatus() {
		return _status;
	}

	public boolean getIsRegister() {
		return _isRegister;
	}

	protected void getHelpRewards() {
		_requestController.sendCommendAsync(this, "Help.php", "showHelpReward",
				null);
	}

	protected void getAnnounceUrl() {
		_requestController.sendCommendAsync(this, "Announce.php", "getAnnounceUrl",
				null);
	}

	@Override
	public void requestControllerDidFail(RequestTask task, Exception e) {
		// For generic commands the function name sits at arguments[5]. Only name and photo changes
		// report transport failures; help reward and announcement failures are dropped.
		String command = task.command;
		if (command.equals("Login.processLogin")) {
			onLoginOrRegisterFailed();
		} else if (command.equals("Command.sendCommand")) {
			String function = (String) task.arguments[5];
			if (function.equals("modifyUserName")) {
				onUserNameChangeFailed();
			} else if (function.equals("modifyUseIcon")) {
				onUserPhotoChangeFailed();
			}
		}
	}

	@Override
	public void requestControllerDidReceiveResponse(RequestTask task,
			Object[] result, boolean allDone) {
		String command = task.command;
		if (command.equals("Login.processLogin")) {
			// On success the reply holds exactly six entries: code, user id, session id, best
			// version, echoed client time and server time in seconds.
			if (result.length < 1) {
				ErrorHandler.getInstance().reportClientError(command,
						-1, null);
				onLoginOrRegisterFailed();
				return;
			}
			int code = (Integer) result[0];
			if (code == 0) {
				if (result.length != 6) {
					ErrorHandler.getInstance().reportClientError(command,
							-1, null);
					onLoginOrRegisterFailed();
					return;
				}
				int userId = Utils.parseInt(result[1]);
				int sessionId = Utils.parseInt(result[2]);
				int bestVersion = (Integer) result[3];

				// The offset is client clock minus server clock, assuming the reply took half the
				// round trip. Example: clientTime 1000, currentTime 1400 and server time 1 s give
				// a delay of 200 and a serverTime of 1000, so timeDiffer = 1400 − 200 − 1000 = 200
				// ms.
				long clientTime = Utils.parseLong(result[4]);
				long serverTime = Utils.parseLong(result[5]) * 1000;
				long currentTime = System.currentTimeMillis();
				long delayTime = (currentTime - clientTime) / 2;
				long timeDiffer = currentTime - delayTime - serverTime;

				RequestController.getInstance().onLoginSucceeded(userId, sessionId);
				RequestController.getInstance().setTimeDifference(timeDiffer);

				_user.setUserId(userId);
				// A handler means fresh credentials from initUser, so they go to both stores.
				// Otherwise they were restored, and the file is written only if it is missing.
				if (_handler != null) {
					saveUser();
					saveUserToSDCard(_user.getPassport(), _password, _user.getUserName());
					_handler.sendEmptyMessage(40);
				} else if (!checkUserSavedToSDCard()) {
					saveUserToSDCard(_user.getPassport(), _password, _user.getUserName());
				}
				// 重置新手指引
				LeadDatasModel.getInstance().resetTutorialProgress();

				// Stops at the first failing loader. In that case the status is set directly here
				// rather than through onLoginOrRegisterFailed.
				if (ConfigsModel.getInstance().loadConfigs()
						&& MissionsModel.getInstance().loadMissions()
						&& loadUserDatas()) {
					// Every map gets onFacilitiesAdded after all data is loaded. Each type-1 map
					// whose miracle is below its configured max level triggers a blocking castle
					// mission check.
					List<Map> maps = MapsModel.getInstance().getMapList();
					for (int i = 0; i < maps.size(); i++) {
						Map m = maps.get(i);
						m.onFacilitiesAdded();
						if (m.getType() == 1) {
							Building b = m.getMiracle();
							if (b != null) {
								if (b.getLevel() < b.getConfig().getMaxLevel()) {
									checkCastleMissionCondition();
								}
							}
						}
					}
					// Status turns to succeeded only after every map is processed; the follow-up
					// requests are answered later through unwrapResult.
					_status = STATUS_LOGIN_SUCEEDED;
					FreeCrystalsModel.getInstance().loadFreeCrystalsList();
					GiftsModel.getInstance().loadLuckyWheelLeftCount();
					getHelpRewards();
					if (!_isRegister) {
						getAnnounceUrl();
					}
					
					// tip about a newer client version at most once a day
					if (17 < bestVersion) {
						long stamp = PreferencesStore.getNewVersionTipStamp();
						long now = System.currentTimeMillis();
						if(now - stamp >= 86400000L){
							PreferencesStore.saveNewVersionTipStamp(now);
							ErrorHandler.getInstance().onNotifaction(-6, null);
						}
					}
				} else {
					_status = STATUS_LOGIN_FAILED;
				}
			} else {
				// In an error reply, result[1] is passed as the message and any later entries as
				// extra arguments. Example: a 4-entry result gives len 2 and args {result[2],
				// result[3]}; a 2-entry result gives len 0 and null args.
				if (result.length > 1) {
					int len = result.length - 2;
					Object[] args = null;
					if (len > 0) {
						args = new Object[len];
						for (int i = 0; i < len; i++) {
							args[i] = result[i + 2];
						}
					}
					ResultUnwrapper
							.extractErrorCode(command, code, result[1], args);
				} else {
					ResultUnwrapper.extractErrorCode(command, code, null, null);
				}
				onLoginOrRegisterFailed();
			}
		} else if (command.equals("Command.sendCommand")) {
			String function = (String) task.arguments[5];
			// When allDone is set the result is used as it is; otherwise ResultUnwrapper extracts
			// the payload first, which may be null, and each branch of unwrapResult treats null as
			// failure.
			if (allDone) {
				unwrapResult(task, result);
			} else {
				Object[] objs = ResultUnwrapper.getDataFromResult(function,
						result);
				unwrapResult(task, objs);
			}
		}
	}

	/**
	 * Dispatches on arguments[5]; in each payload objs[0] is a code where 0 means success. Name
	 * and photo changes report a nonzero code or null payload as failure, while help rewards and
	 * announcements ignore both.
	 */
	private void unwrapResult(RequestTask task, Object[] objs) {
		String function = (String) task.arguments[5];
		if (function.equals("modifyUserName")) {
			if (objs != null) {
				int code = (Integer) objs[0];
				if (code == 0) {
					String name = (String) task.arguments[6];
					_user.setUserName(name);
					// Only the name is written to preferences; the photo id below is kept in
					// memory only.
					saveUserName();
					MessageSender.getInstance().sendEmptyMessage(60);
				} else {
					ErrorHandler.getInstance().onError(function, code);
					onUserNameChangeFailed();
				}
			} else {
				onUserNameChangeFailed();
			}
		} else if (function.equals("modifyUseIcon")) {
			if (objs != null) {
				int code = (Integer) objs[0];
				if (code == 0) {
					int id = (Integer) task.arguments[6];
					_user.setPhotoId(id);

					MessageSender.getInstance().sendEmptyMessage(70);
				} else {
					ErrorHandler.getInstance().onError(function, code);
					onUserPhotoChangeFailed();
				}
			} else {
				onUserPhotoChangeFailed();
			}
		} else if (function.equals("showHelpReward")) {
			if (objs != null) {
				int code = (Integer) objs[0];
				if (code == 0) {
					// Each entry of objs[1] is [user name, building id, level, reward]; an empty
					// list sends no message.
					Object[] helpReward = (Object[]) objs[1];
					int length = helpReward.length;
					if (length > 0) {
						HelpReward[] rewards = new HelpReward[length];
						for (int i = 0; i < length; i++) {
							Object[] datas = (Object[]) helpReward[i];
							String uname = (String) datas[0];
							int bid = (Integer) datas[1];
							int level = (Integer) datas[2];
							int reward = Utils.parseInt(datas[3]);
							HelpReward help = new HelpReward(uname, bid, level,
									reward);
							rewards[i] = help;
						}
						android.os.Message msg = android.os.Message.obtain();
						msg.what = 74;
						msg.obj = rewards;
						MessageSender.getInstance().sendMessage(msg);
					}
				}
			}
		} else if (function.equals("getAnnounceUrl")) {
			if (objs != null) {
				int code = (Integer) objs[0];
				if (code == 0) {
					String url = (String) objs[1];
					android.os.Message msg = android.os.Message.obtain();
					msg.what = 500;
					msg.obj = url;
					MessageSender.getInstance().sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Overwrites all three keys at once; needs init to have run and both _user and _password set.
	 * commit writes synchronously.
	 */
	private void saveUser() {
		String name = _user.getUserName();
		String passport = _user.getPassport();

		SharedPreferences.Editor editor = _preferences.edit();
		editor.putString(USER_NAME_KEY, name);
		editor.putString(USER_PASSPORT_KEY, passport);
		editor.putString(USER_PASSWORD_KEY, _password);
		editor.commit();
	}

	/**
	 * Creates the directory first and returns silently if that fails. Each field is UTF-8 encoded,
	 * Base64 encoded and written on its own line in the order passport, password, name, the same
	 * order getUserFromSDCard reads.
	 */
	private void saveUserToSDCard(String passport, String password,
			String nickName) {
		StringBuilder path = new StringBuilder();
		path.append(Environment.getExternalStorageDirectory()).append("/")
				.append("melverio/.miraclecity/");

		File file = new File(path.toString());
		if (!file.exists()) {
			if (!file.mkdirs()) {
				return;
			}
		}

		path.append(USER_FILE);

		byte[] bytes = getBytes(passport);
		passport = Base64.encode(bytes);
		password = Base64.encode(getBytes(password));
		nickName = Base64.encode(getBytes(nickName));

		try {
			File saveFile = new File(path.toString());
			// createNewFile returns false for an existing file, and FileWriter then truncates it,
			// so a repeat save overwrites the old contents.
			saveFile.createNewFile();
			BufferedWriter writer = new BufferedWriter(new FileWriter(saveFile));
			writer.write(passport);
			writer.newLine();
			writer.write(password);
			writer.newLine();
			writer.write(nickName);
			writer.newLine();
			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads up to three lines, and any missing line leaves its field null. Any exception is
	 * printed, and the fields decoded before it are kept. A user is built only if both passport
	 * and password were read, and then _password is overwritten too.
	 */
	private User getUserFromSDCard(String fileName) {
		User user = null;
		String passport = null, password = null, nickName = null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(fileName));
			String line = null;
			line = reader.readLine();
			if (line != null) {
				passport = new String(Base64.decode(line));
			}
			line = reader.readLine();
			if (line != null) {
				password = new String(Base64.decode(line));
			}
			line = reader.readLine();
			if (line != null) {
				nickName = new String(Base64.decode(line));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Base64DecoderException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (passport != null && password != null) {
			if (nickName == null) {
				nickName = "NONAME";
			}
			user = new User(nickName, passport);
			_password = password;
		}
		return user;
	}

	/**
	 * Builds the standard credentials path and checks whether the file exists.
	 */
	private boolean checkUserSavedToSDCard() {
		StringBuilder path = new StringBuilder();
		path.append(Environment.getExternalStorageDirectory()).append("/")
				.append("melverio/.miraclecity/").append(USER_FILE);
		return checkUserSavedToSDCard(path.toString());
	}
	
	private boolean checkUserSavedToSDCard(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}

	/**
	 * Falls back to the platform default charset if UTF-8 is reported as unsupported.
	 */
	private byte[] getBytes(String str) {
		byte[] bs;
		try {
			bs = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			bs = str.getBytes();
		}
		return bs;
	}

	/**
	 * Clears the friends cache, in-memory credentials, preferences and the external file. The
	 * delete result is ignored, so a missing file causes no error.
	 */
	public void logout() {
		FriendsModel.getInstance().clearCache();
		_user = null;
		_password = null;
		SharedPreferences.Editor editor = _preferences.edit();
		editor.remove(USER_NAME_KEY);
		editor.remove(USER_PASSPORT_KEY);
		editor.remove(USER_PASSWORD_KEY);
		editor.commit();
		_status = STATUS_INITED;
		StringBuilder path = new StringBuilder();
		path.append(Environment.getExternalStorageDirectory()).append("/")
				.append("melverio/.miraclecity/").append(USER_FILE);
		File f = new File(path.toString());
		f.delete();
	}

	private void saveUserName() {
		SharedPreferences.Editor editor = _preferences.edit();
		editor.putString(USER_NAME_KEY, _user.getUserName());
		editor.commit();
	}

	/**
	 * Sends all sixteen requests as one blocking batch. Each reply entry is {function name, code,
	 * data}. After checking, the loop replaces each entry with its data, so objs[i] lines up with
	 * requests[i]; for example objs[6] to objs[8] are the three warehouse lists passed together to
	 * loadWarehouse.
	 */
	private boolean loadUserDatas() {
		Request[] requests = new Request[BATCH_COMMEND_COUNT];
		requests[0] = RequestFactory.get();
		requests[0].init("User.php", "getUserInfo", null);
		requests[1] = RequestFactory.get();
		requests[1].init("Map.php", "loadMapInfo", null);
		requests[2] = RequestFactory.get();
		requests[2].init("Currency.php", "loadCurrencyInfo", null);
		requests[3] = RequestFactory.get();
		requests[3].init("Building.php", "loadBuildingList", null);
		requests[4] = RequestFactory.get();
		requests[4].init("Decor.php", "loadDecorList", null);
		requests[5] = RequestFactory.get();
		requests[5].init("Farmland.php", "loadFarmlandList", null);
		requests[6] = RequestFactory.get();
		requests[6].init("Warehouse.php", "loadWarehouseBuildingList", null);
		requests[7] = RequestFactory.get();
		requests[7].init("Warehouse.php", "loadWarehouseDecorList", null);
		requests[8] = RequestFactory.get();
		requests[8].init("Warehouse.php", "loadWarehouseFarmlandList", null);
		requests[9] = RequestFactory.get();
		requests[9].init("Material.php", "loadMaterialList", null);
		requests[10] = RequestFactory.get();
		requests[10].init("Message.php", "loadMsgList", null);
		requests[11] = RequestFactory.get();
		requests[11].init("User.php", "loadNewGlobalData", null);
		requests[12] = RequestFactory.get();
		requests[12].init("Gift.php", "showOpenGiftChance", null);
		requests[13] = RequestFactory.get();
		requests[13].init("Gift.php", "listFriendGifts", null);
		requests[14] = RequestFactory.get();
		requests[14].init("Warehouse.php", "loadWarehouseAvatarList", null);
		requests[15] = RequestFactory.get();
		requests[15].init("User.php", "loadNewAllGlobalData", null);

		try {
			Object result = _requestController.sendBatchCommend(requests);
			Object[] objs = (Object[]) result;
			objs = ResultUnwrapper.getBatchDataFromResult(LOAD_USER_DATAS,
					objs);
			if (objs == null) {
				return false;
			} else if (objs.length != BATCH_COMMEND_COUNT) {
				ErrorHandler.getInstance().reportClientError(LOAD_USER_DATAS,
						-5, null);
				return false;
			}
			// each entry is {function name, error code, data}
			for (int i = 0; i < objs.length; i++) {
				Object[] tempArray = (Object[]) objs[i];
				String funcName = (String) tempArray[0];
				if (tempArray.length < 3) {
					ErrorHandler.getInstance().reportClientError(funcName,
							-5, null);
					return false;
				}
				int code = (Integer) tempArray[1];
				if (code != 0) {
					ErrorHandler.getInstance().onError(funcName, code);
					return false;
				} else {
					objs[i] = tempArray[2];
				}
			}
			// Loaders run in request order and stop at the first false; models loaded before the
			// failure keep their data.
			return (loadUserInfo((Object[]) objs[0])
					&& MapsModel.getInstance().loadMaps((Object[]) objs[1])
					&& CurrencyModel.getInstance().loadCurrency(
							(Object[]) objs[2])
					&& BuildingsModel.getInstance().loadBuildings(
							(Object[]) objs[3])
					&& DecorsModel.getInstance().loadDecors((Object[]) objs[4])
					&& FarmlandsModel.getInstance().loadFarmlands(
							(Object[]) objs[5])
					&& WarehouseModel
							.getInstance()
							.loadWarehouse((Object[]) objs[6],
									(Object[]) objs[7], (Object[]) objs[8])
					&& MaterialsModel.getInstance().loadMaterials(
							(Object[]) objs[9])
					&& MessagesModel.getInstance().loadMessages(
							(Object[]) objs[10])
					&& ConfigsModel.getInstance().loadNewTabContent(
							(Object[]) objs[11])
					&& GiftsModel.getInstance().loadOpenGiftChance(
							(Object[]) objs[12])
					&& GiftsModel.getInstance()
							.loadGifts((Object[]) objs[13])
					&& AvatarsModel.getInstance().loadAvatars(
							(Object[]) objs[14]) 
							&& ConfigsModel.getInstance().loadNewAllContent((Object[])objs[15]));
		} catch (ClientStatusException e) {
			// Client and server status errors are reported with -2 and any other exception with
			// -3; every error path ends by returning false.
			ErrorHandler.getInstance().onError(LOAD_USER_DATAS,
					-2);
			e.printStackTrace();
		} catch (ServerStatusException e) {
			ErrorHandler.getInstance().onError(LOAD_USER_DATAS,
					-2);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorHandler.getInstance().reportClientError(LOAD_USER_DATAS,
					-3, e);
		}
		return false;
	}

	/**
	 * datas holds [code, level, exp, happiness parts, photo id, nickname]. Total happiness is the
	 * sum of the four parts; for example parts 10, 5, 3 and 2 give 20.
	 */
	private boolean loadUserInfo(Object[] datas) {
		if (datas == null) {
			return false;
		}
		int code = (Integer) datas[0];
		if (code != 0) {
			ErrorHandler.getInstance().onError("getUserInfo", code);
			return false;
		}
		int level = (Integer) datas[1];
		int exp = Utils.parseInt(datas[2]);
		Object[] hap = (Object[]) datas[3];
		int photoId = Utils.parseInt((datas[4]));
		String nickName = (String) datas[5];

		int mainHap = (Integer) hap[0];
		int typeHap = (Integer) hap[1];
		int decorHap = (Integer) hap[2];
		int buildingHap = (Integer) hap[3];

		int totalHap = mainHap + typeHap + decorHap + buildingHap;

		_user.setLevelAndExp(level, exp);
		_user.setHappiness(totalHap, mainHap, typeHap, decorHap, buildingHap);
		_user.setPhotoId(photoId);
		if (nickName != _user.getUserName()) {
			_user.setUserName(nickName);
			saveUserName();
		}
		return true;
	}

	/**
	 * Blocking request. Code 0 marks the castle mission completed; any other code leaves the flag
	 * unchanged and reports nothing.
	 */
	protected void checkCastleMissionCondition() {
		try {
			Object result = _requestController.sendCommend("Building.php",
					"checkCastleMissionCondition", null);
			Object[] objs = (Object[]) result;
			objs = ResultUnwrapper.getDataFromResult("checkCastleMissionCondition", objs);
			if(objs != null){
				int code = (Integer)objs[0];
				if(code == 0){
					_user.setCastleMissionCompleted(true);
				}
			}
		} catch (ClientStatusException e) {
			e.printStackTrace();
			ErrorHandler.getInstance().onError("checkCastleMissionCondition", -2);
		} catch (ServerStatusException e) {
			e.printStackTrace();
			ErrorHandler.getInstance().onError("checkCastleMissionCondition", -2);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorHandler.getInstance().reportClientError("checkCastleMissionCondition", -3, e);
		}
	}

	private void onUserNameChangeFailed() {
		MessageSender.getInstance().sendEmptyMessage(61);
	}

	private void onUserPhotoChangeFailed() {
		MessageSender.getInstance().sendEmptyMessage(71);
	}

	/**
	 * Keeps _user when preferences still hold a passport, so restored credentials outlive a failed
	 * attempt; otherwise it clears _user, and initUser must run again before retrying.
	 */
	private void onLoginOrRegisterFailed() {
		_status = STATUS_LOGIN_FAILED;
		String passport = _preferences.getString(USER_PASSPORT_KEY, null);
		if (passport == null) {
			_user = null;
		}
		if (_handler != null) {
			_handler.sendEmptyMessage(41);
		}
	}
}
