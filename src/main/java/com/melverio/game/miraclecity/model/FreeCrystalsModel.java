/*
 * Keeps the list of free-crystal offers and the downloads the player has started, and claims
 * rewards from the server once an offered app is installed. loadFreeCrystalsList and
 * getFreeCrystals send asynchronous requests. Their replies come back through
 * requestControllerDidReceiveResponse and unwrapResult, which branch on the request's function
 * name. Started downloads are kept both as a list and as a comma-separated "cid#package" string
 * stored in shared preferences. Pending claims therefore survive a restart and are retried when
 * the offer list next loads. List changes happen between lock and unlock.
 */
package com.melverio.game.miraclecity.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.melverio.game.global.GlobalSession;
import com.melverio.game.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FreeCrystalsModel extends BaseModel {
	protected static final String FREE_CRYSTALS_FILE_NAME = "fr";

	protected static final String DOWNLOAD_PACKAGES_KEY = "download";

	/**
	 * The field is volatile so that the double-checked lock in getInstance never hands out a
	 * half-built instance.
	 */
	private static volatile FreeCrystalsModel _instance;

	private ArrayList<FreeCrystalsData> _freeCrystalsDatas;

	private String _downloadingPackages = null;

	private ArrayList<DownloadingFreeCrystals> _downloadingFreeCrystals = null;

	private RequestController _requestController;

	private FreeCrystalsModel() {
		_requestController = RequestController.getInstance();
	}

	public static FreeCrystalsModel getInstance() {
		if (_instance == null) {
			synchronized (FreeCrystalsModel.class) {
				if (_instance == null) {
					_instance = new FreeCrystalsModel();
				}
			}
		}
		return _instance;
	}

	public void loadFreeCrystalsList() {
		_requestController.sendCommendAsync(this, "FreeCrystal.php",
				"loadFreeCrystalList", null);
	}

	public void getFreeCrystals(int cid) {
		// The request sends the cid together with an MD5 digest of the cid followed by a fixed
		// suffix.
		String code = new StringBuilder().append(cid).append("VERIFY_SALT_PLACEHOLDER")
				.toString();
		code = Utils.md5(code);

		_requestController.sendCommendAsync(this, "FreeCrystal.php",
				"getFreeCrystal", new Object[] { cid, code });
	}

	public void onDownloadClicked(FreeCrystalsData data) {
		this.lock();
		try {
			// The list is created lazily, and a repeat click for an offer that is already pending
			// returns early, so each cid is stored at most once.
			if (_downloadingFreeCrystals == null) {
				_downloadingFreeCrystals = new ArrayList<DownloadingFreeCrystals>();
			}
			int len = _downloadingFreeCrystals.size();
			for (int i = 0; i < len; i++) {
				if (_downloadingFreeCrystals.get(i).cid == data.cid)
					return;// already
			}
			DownloadingFreeCrystals newData = new DownloadingFreeCrystals(
					data.cid, data.packageName);
			_downloadingFreeCrystals.add(newData);

			// Only the new entry is appended to the persisted string, instead of rewriting the
			// whole string.
			saveDownloadingFreeCrystals(newData);
		} finally {
			this.unlock();
		}
	}

	public List<FreeCrystalsData> getFreeCrystalsDatas() {
		return _freeCrystalsDatas;
	}

	/**
	 * Searches the list linearly by cid and returns null when the list is not loaded or holds no
	 * match.
	 */
	private FreeCrystalsData getFreeCrystalsData(int cid) {
		if (_freeCrystalsDatas != null) {
			for (int i = 0; i < _freeCrystalsDatas.size(); i++) {
				FreeCrystalsData data = _freeCrystalsDatas.get(i);
				if (data.cid == cid)
					return data;
			}
			return null;
		}
		return null;
	}

	@Override
	public void requestControllerDidFail(RequestTask task, Exception exception) {
		String requetsFuncName = (String) task.arguments[5];
		if (requetsFuncName.equals("loadFreeCrystalList")) {

		} else if (requetsFuncName.equals("getFreeCrystal")) {

		}
	}

	@Override
	public void requestControllerDidReceiveResponse(RequestTask task,
			Object[] response, boolean fromBatch) {

		String requetsFuncName = (String) task.arguments[5];
		// Batched responses already carry the data, while single responses are first unpacked by
		// ResultUnwrapper for the named function.
		if (fromBatch) {
			unwrapResult(task, response);
		} else {
			Object[] datas = ResultUnwrapper.getDataFromResult(requetsFuncName,
					response);
			unwrapResult(task, datas);
		}
	}

	private void unwrapResult(RequestTask task, Object[] datas) {
		String requetsFuncName = (String) task.arguments[5];
		if (requetsFuncName.equals("loadFreeCrystalList")) {
			if (datas != null) {
				this.lock();
				try {
					// The list is rebuilt from scratch on each load, reusing the same ArrayList
					// instance.
					if (_freeCrystalsDatas == null) {
						_freeCrystalsDatas = new ArrayList<FreeCrystalsData>();
					} else {
						_freeCrystalsDatas.clear();
					}

					Object[] obj;
					for (int i = 0; i < datas.length; i++) {
						obj = (Object[]) datas[i];

						int cid = Utils.parseInt(obj[0]);
						String iconUrl = (String) obj[1];
						String packageName = (String) obj[2];
						packageName = packageName.trim();
						String desc = (String) obj[3];
						int action = (Integer) obj[4];
						int crystal = Utils.parseInt(obj[5]);

						// Download offers whose package is already installed are left out of the
						// list.
						if (action == FreeCrystalsData.ACTION_DOWNLOAD
								&& isInstalledPackage(packageName)) {
							continue;
						}

						FreeCrystalsData data = new FreeCrystalsData(cid,
								iconUrl, packageName, desc, action, crystal);

						_freeCrystalsDatas.add(data);
					}

					// The saved pending string is read from preferences only when memory holds
					// none, for example after a restart.
					if (_downloadingPackages == null) {
						Context context = GlobalSession
								.getApplicationContext();
						if (context != null) {
							SharedPreferences settings = context
									.getSharedPreferences(
											FREE_CRYSTALS_FILE_NAME,
											Context.MODE_PRIVATE);
							_downloadingPackages = settings.getString(
									DOWNLOAD_PACKAGES_KEY, null);
						}
					}

					if (_downloadingPackages != null) {
						if (_downloadingFreeCrystals == null) {
							_downloadingFreeCrystals = new ArrayList<DownloadingFreeCrystals>();
						} else {
							_downloadingFreeCrystals.clear();
						}
						// Parses entries such as "12#pkg.a,15#pkg.b", and any entry without
						// exactly one # is skipped.
						String[] downloadData = _downloadingPackages.split(",");
						for (int i = 0; i < downloadData.length; i++) {
							String[] item = downloadData[i].split("#");
							if (item.length == 2) {
								// A non-numeric id leaves cid at -1, which fails the cid >= 0 test
								// and is then dropped in the else branch unless an offer has cid
								// -1.
								int cid = -1;
								try {
									cid = Integer.parseInt(item[0]);
								} catch (Exception e) {
								}
								String packageName = item[1];
								// For an installed app the reward is claimed now, and the entry
								// stays pending until the claim succeeds. For an app that is not
								// installed, the entry is kept only while its offer is still
								// listed.
								if (cid >= 0 && isInstalledPackage(packageName)) {
									getFreeCrystals(cid);
									DownloadingFreeCrystals d = new DownloadingFreeCrystals(
											cid, packageName);
									_downloadingFreeCrystals.add(d);
								} else {
									FreeCrystalsData data = getFreeCrystalsData(cid);
									if (data != null) {
										DownloadingFreeCrystals d = new DownloadingFreeCrystals(
												cid, packageName);
										_downloadingFreeCrystals.add(d);
									}
								}
							}
						}
						// Rewrites the stored string so that dropped entries are removed from
						// preferences too.
						saveDownloadingFreeCrystals();
					}

					if (_freeCrystalsDatas.size() > 0
							&& !UserModel.getInstance().getIsRegister()) {
						long lastTime = PreferencesStore
								.getFreeCrystalsTipStamp();
						long nowTime = System.currentTimeMillis();
						// Tip message 502 is sent at most once per 24 hours (86,400,000 ms), and
						// only when offers exist and the user is not registered.
						if (nowTime - lastTime >= 1000 * 60 * 60 * 24) {
							PreferencesStore
									.saveFreeCrystalsTipStamp(nowTime);
							MessageSender.getInstance().sendEmptyMessage(502);
						}
					}

				} finally {
					this.unlock();
				}
			}
		} else if (requetsFuncName.equals("getFreeCrystal")) {
			if (datas != null) {
				int error = (Integer) datas[0];
				if (error == 0) {
					int deltaCrystals = Utils.parseInt(datas[1]);
					// The claimed cid is read back from the task's arguments at index 6.
					int cid = (Integer) task.arguments[6];
					this.lock();
					try {
						// On success the offer leaves the list, and its pending entry leaves both
						// the list and preferences.
						int size = _freeCrystalsDatas.size();
						for (int i = 0; i < size; i++) {
							FreeCrystalsData data = _freeCrystalsDatas.get(i);
							if (data.cid == cid) {
								_freeCrystalsDatas.remove(i);
								break;
							}
						}

						if (_downloadingFreeCrystals != null) {
							size = _downloadingFreeCrystals.size();
							for (int i = 0; i < size; i++) {
								DownloadingFreeCrystals d = _downloadingFreeCrystals
										.get(i);
								if (d.cid == cid) {
									_downloadingFreeCrystals.remove(i);
									saveDownloadingFreeCrystals();
									break;
								}
							}
						}

					} finally {
						this.unlock();
					}

					// Message 124 carries the crystals gained in arg1 and is sent after the lock
					// is released.
					Message msg = Message.obtain();
					msg.what = 124;
					msg.arg1 = deltaCrystals;
					MessageSender.getInstance().sendMessage(msg);
				} else {
					ErrorHandler.getInstance().onError(requetsFuncName, error);
				}
			}

		}
	}

	private boolean isInstalledPackage(String packageName) {
		Context context = GlobalSession.getApplicationContext();
		return Utils.isInstalledPackage(context, packageName);
	}

	/**
	 * Rebuilds the whole string from the list, and an empty or null list stores null, which clears
	 * the saved value.
	 */
	private void saveDownloadingFreeCrystals() {
		if (_downloadingFreeCrystals != null
				&& _downloadingFreeCrystals.size() > 0) {
			StringBuilder sb = new StringBuilder();
			int size = _downloadingFreeCrystals.size();
			DownloadingFreeCrystals data;
			for (int i = 0; i < size; i++) {
				data = _downloadingFreeCrystals.get(i);

				if (i != 0) {
					sb.append(",");
				}
				sb.append(data.cid).append("#").append(data.packageName);
			}
			_downloadingPackages = sb.toString();
			PreferencesStore.savePreference(FREE_CRYSTALS_FILE_NAME,
					DOWNLOAD_PACKAGES_KEY, _downloadingPackages);
		} else {
			_downloadingPackages = null;
			PreferencesStore.savePreference(FREE_CRYSTALS_FILE_NAME,
					DOWNLOAD_PACKAGES_KEY, null);
		}
	}

	/**
	 * Appends one entry to the existing string, adding a comma only when a string already exists:
	 * a null string plus entry 7#pkg.c gives "7#pkg.c".
	 */
	private void saveDownloadingFreeCrystals(DownloadingFreeCrystals data) {
		StringBuilder sb = new StringBuilder();
		if (_downloadingPackages != null) {
			sb.append(_downloadingPackages);
			sb.append(",");
		}
		sb.append(data.cid).append("#").append(data.packageName);
		_downloadingPackages = sb.toString();

		PreferencesStore.savePreference(FREE_CRYSTALS_FILE_NAME,
				DOWNLOAD_PACKAGES_KEY, _downloadingPackages);
	}

	private class DownloadingFreeCrystals {
		int cid;
		String packageName;

		DownloadingFreeCrystals(int cid, String packageName) {
			this.cid = cid;
			this.packageName = packageName;
		}
	}
}
