/*
 * Keeps the player's current missions in memory by joining the server's mission lists with
 * mission, target and reward rows from the local config database, and sends target completions to
 * the server. loadMissions() fetches the whole list synchronously and rebuilds _missions, while
 * loadMissions(Object[]) and progressMissions apply incremental additions, removals and target
 * progress. Completion requests go out asynchronously through RequestController, and their
 * responses come back through the requestController callbacks, which update target progress, grant
 * material rewards, drop finished missions and post messages through MessageSender. Reads and
 * writes of _missions are guarded by the inherited lock()/unlock() pair, and init(Context) must
 * run before any load so the database queries have a context.
 */
package com.melverio.game.miraclecity.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.melverio.game.miraclecity.provider.MiracleCity;
import com.melverio.game.miraclecity.ui.MiracleCityApplication;
import com.melverio.game.util.Utils;

import flex.messaging.io.amf.client.exceptions.ClientStatusException;
import flex.messaging.io.amf.client.exceptions.ServerStatusException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One shared instance holds the mission list, which is sorted with MissionsComparator after every
 * full load and after incremental loads while the new-mission flag is set.
 */
public class MissionsModel extends BaseModel {
	
	/**
	 * Declared volatile so the double-checked locking in getInstance() hands other threads a fully
	 * constructed instance.
	 */
	private static volatile MissionsModel _instance = null;
	public static MissionsModel getInstance() {
		if (_instance == null) {
			synchronized (MissionsModel.class) {
				if (_instance == null) {
					_instance = new MissionsModel();
				}
			}
		}
		return _instance;
	}
	
	/**
	 * Set by init(); every config query passes it to DatabaseHelper.getInstance, so init() must
	 * run before any mission is loaded.
	 */
	private Context _context;
	private MissionsModel(){
		_missionsComparator = new MissionsComparator();
		_requestController = RequestController.getInstance();
	}
	/**
	 * Null until the first full load; getMissionList() returns this same list object, not a copy.
	 */
	private ArrayList<Mission> _missions;
	private MissionsComparator _missionsComparator;
	private RequestController _requestController;
	/**
	 * Set when a load adds missions and cleared when the last mission is completed or through
	 * setNewMissionFlag(); the incremental load also checks it to decide whether to re-sort.
	 */
	private boolean _newMissionFlag;
	
	/**
	 * The spelling compelete_description must match the getColumnIndexOrThrow lookups below.
	 */
	String[] _missionCols = new String[]{
		"name",
		"description",
		"compelete_description",
		"need_level",
		"chapter",
		"rid",
		"type",
		"image_id",
	};
	String[] _targetCols = new String[]{
		"tid",
		"type",
		"item_type",
		"item_id",
		"count",
		"mojo",
		"progress_hide",
		"description",
	};
	String[] _rewardCols = new String[]{
			"type",
			"count",
		};
	
	public void init(Context context) {
		_context = context;
	}
	
	/**
	 * The result is handled in unwrapResult under finishTargetWithMojo, which posts message 76 on
	 * success or 77 on failure.
	 */
	public void completeMissionTargetUsingMojo(int mid, int tid){
		_requestController.sendCommendAsync(this,"Mission.php", "finishTargetWithMojo", new Object[]{mid, tid});
	}
	
	/**
	 * The response and failure callbacks have empty branches for updateDailyMission, so nothing
	 * changes locally after this call.
	 */
	public void updateDailyMissions(){
		_requestController.sendCommendAsync(this,"Mission.php", "updateDailyMission", null);
	}
	
	/**
	 * Only target type 26 is handled, and any other type returns at once. Each matching target
	 * across all held missions gets its own finishTarget request, so two missions with such a
	 * target send two requests.
	 */
	public void completeMissionTarget(int targetType){
		if(targetType == 26){
	        lock();
	        try {
	        	if(_missions != null){
	        		int missionCount = _missions.size();
	        		for (int i = 0; i < missionCount; i++) {
	        			Mission mission = _missions.get(i);
	        			MissionTarget[] targets = mission.getTargets();
	        			for (int j = 0; j < targets.length; j++) {
	        				MissionTarget target = targets[j];
	        				// Entries can be null when the full load found no config row for a
	        				// target.
	        				if(target != null && target.getTargetType() == targetType){
	        					int mid = mission.getMid();
	        					int tid = target.getTid();
	        					completeMission(mid, tid);
	        				}			
	        			}
	        			
	        		}
	        	}
	        }
	        finally {
	        	unlock();
	        }
		}
	}
	
	/**
	 * The request is signed with an MD5 of the mid, the tid and a fixed suffix joined with no
	 * separators; for example, mid 12 and tid 3 hash a string that starts with 123.
	 */
	private void completeMission(int mid, int tid) {
		StringBuilder sb = new StringBuilder();
		sb.append(mid).append(tid).append("VERIFY_SALT_PLACEHOLDER");
		String verify = Utils.md5(sb.toString());
		_requestController.sendCommendAsync(this,"Mission.php", "finishTarget", new Object[]{mid, tid, verify});
	}

	/**
	 * The server list is fetched outside the lock, and then _missions is cleared and rebuilt under
	 * it. Returns false when the server gives no data or an exception is reported; a mission with
	 * no valid config row is skipped with error -4 and does not fail the load.
	 */
	protected boolean loadMissions(){
		try {
			Object[] result = (Object[])_requestController.sendCommend("Mission.php", "loadMissionList", null);
			Object[] objs = ResultUnwrapper.getDataFromResult("loadMissionList", result);
			if(objs == null)
				return false;
			lock();
			try {
				if(_missions == null){
					_missions = new ArrayList<Mission>();
				}else{
					_missions.clear();
				}
				// Any non-empty list marks missions as new, even if they match the ones held
				// before.
				if(objs.length > 0)
					_newMissionFlag = true;
				DatabaseHelper databaseHelper = DatabaseHelper.getInstance(_context);
				for (int i = 0; i < objs.length; i++) {
					// Each server entry is [mid, type, chapter, targets], and each target is [tid,
					// count]; on this path type and chapter come from the server, not from the
					// config row.
					Object[] obj = (Object[])objs[i];
					int mid = Utils.parseInt(obj[0]);
					int type = (Integer)obj[1];
					int chapter = (Integer)obj[2];
					Object[] targets = (Object[])obj[3];
					
					Uri uri = MiracleCity.ConfigMission.CONTENT_URI;
					// Chinese builds read the CN mission table.
					if(MiracleCityApplication.ZH_CN){
						uri = MiracleCity.ConfigMissionCN.CONTENT_URI;
					}
					
					Cursor cursor = databaseHelper.query(uri, _missionCols, "validate!=0 AND mid=?", 
						new String[]{String.valueOf(mid)}, null);
					
					if (cursor == null) {
						ErrorHandler.getInstance().onError("ConfigMission", -4);
						continue;
					}
					if(cursor.getCount() <= 0){
						ErrorHandler.getInstance().onError("ConfigMission", -4);
						cursor.close();
						continue;
					}
					cursor.moveToFirst();
					String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
					String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
					String completeDescription = cursor.getString(cursor.getColumnIndexOrThrow("compelete_description"));
					int needLevel = cursor.getInt(cursor.getColumnIndexOrThrow("need_level"));
					int rid = cursor.getInt(cursor.getColumnIndexOrThrow("rid"));
					int imageId = cursor.getInt(cursor.getColumnIndexOrThrow("image_id"));
					cursor.close();
					
					MissionTarget[] missionTargets = new MissionTarget[targets.length];
					for (int j = 0; j < targets.length; j++) {
						Object[] target = (Object[])targets[j];
						int tid = Utils.parseInt(target[0]);
						int count = Utils.parseInt(target[1]);
						uri = MiracleCity.ConfigTarget.CONTENT_URI;
						if(MiracleCityApplication.ZH_CN){
							// The CN target table is addressed by a literal path under the
							// provider authority.
							uri = Uri.parse("content://" + MiracleCity.AUTHORITY + "/cfg_target_cn");
						}

						cursor = databaseHelper.query(uri, _targetCols, "config_target.validate!=0 AND tid=?", 
							new String[]{String.valueOf(tid)}, null);
						if (cursor != null && cursor.getCount() > 0){
							cursor.moveToFirst();
							int targetType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
							int itemType = cursor.getInt(cursor.getColumnIndexOrThrow("item_type"));
							int itemId = cursor.getInt(cursor.getColumnIndexOrThrow("item_id"));
							int needCount = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
							int needMojo = cursor.getInt(cursor.getColumnIndexOrThrow("mojo"));
							int progressHide = cursor.getInt(cursor.getColumnIndexOrThrow("progress_hide"));
							String descriptionString = cursor.getString(cursor.getColumnIndexOrThrow("description"));
							// The fifth argument is the configured need minus the server count, so
							// a need of 10 and a count of 4 gives 6. A progress_hide of 0 becomes
							// true in the last argument. With no config row the slot stays null.
							missionTargets[j] = new MissionTarget(tid, targetType, itemType, itemId, needCount - count, needCount, needMojo, descriptionString, progressHide == 0);
						}
						if (cursor != null) {
							cursor.close();
						}
					}
					Mission misson = new Mission(mid, name, description, completeDescription, type, chapter, needLevel, imageId, missionTargets, loadRewards(rid));
					_missions.add(misson);
					LeadDatasModel.getInstance().checkNewLeadDataStart(misson.getMid());
				}		
				Collections.sort(_missions, _missionsComparator);
				return true;
			} finally {
				unlock();
			}
		} catch (ClientStatusException e) {
			e.printStackTrace();
			ErrorHandler.getInstance().onError("loadMissionList", -2);
		} catch (ServerStatusException e) {
			e.printStackTrace();
			ErrorHandler.getInstance().onError("loadMissionList", -2);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorHandler.getInstance().reportClientError("loadMissionList", -3, e);
		}
		return false;
	}
	
	/**
	 * Applies server-sent mission id changes: positive ids are built from config and appended, and
	 * the rest are removed. _missions must already exist, so a full load has to run first.
	 */
	protected void loadMissions(Object[] mids){
		if(mids == null || mids.length <= 0)
			return;
		lock();
		try {
			for (int i = 0; i < mids.length; i++) {
				int mid = Utils.parseInt(mids[i]);
				if(mid > 0){
					Mission mission = loadMission(mid);
					if(mission != null){
						_missions.add(mission);
						_newMissionFlag = true;
						LeadDatasModel.getInstance().checkNewLeadDataStart(mission.getMid());
					}
				}else{
					// a negative id means the mission was removed
					mid = -mid;
					removeMission(mid);
				}
			}
			// The flag can still be set from an earlier load, so the list may be re-sorted even
			// when this call only removed missions.
			if(_newMissionFlag)
				Collections.sort(_missions, _missionsComparator);
		} finally {
			unlock();
		}
	}
	
	/**
	 * Builds a mission from config alone: type and chapter come from the mission row, targets come
	 * from the mission's target sub-URI, and each target gets 0 as its fifth argument. Returns
	 * null and reports -4 when the mission row or its target rows are missing.
	 */
	private Mission loadMission(int mid) {
		Uri uri = MiracleCity.ConfigMission.CONTENT_URI;
		if(MiracleCityApplication.ZH_CN){
			uri = MiracleCity.ConfigMissionCN.CONTENT_URI;
		}
		Mission mission = null;
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(_context);
		Cursor cursor = databaseHelper.query(uri, _missionCols, "validate!=0 AND mid=?", 
				new String[]{String.valueOf(mid)}, null);
		if (cursor == null) {
			ErrorHandler.getInstance().onError("ConfigMission", -4);
			return null;
		}
		if(cursor.getCount() <= 0){
			ErrorHandler.getInstance().onError("ConfigMission", -4);
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
		String completeDescription = cursor.getString(cursor.getColumnIndexOrThrow("compelete_description"));
		int needLevel = cursor.getInt(cursor.getColumnIndexOrThrow("need_level"));
		int chapter = cursor.getInt(cursor.getColumnIndexOrThrow("chapter"));
		int rid = cursor.getInt(cursor.getColumnIndexOrThrow("rid"));
		int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
		int imageId = cursor.getInt(cursor.getColumnIndexOrThrow("image_id"));
		cursor.close();
		
		// Target rows sit under the mission URI as /<mid>/target, so mid 7 appends /7/target.
		uri = Uri.parse(MiracleCity.ConfigMission.CONTENT_URI + "/" + mid + "/target");
		if(MiracleCityApplication.ZH_CN){
			uri = Uri.parse(MiracleCity.ConfigMissionCN.CONTENT_URI + "/" + mid + "/target");
		}
		cursor = databaseHelper.query(uri,
				_targetCols, 
				"config_target.validate!=0", 
				null, 
				null);

		if (cursor == null) {
			ErrorHandler.getInstance().onError("ConfigMissionTarget", -4);
			return null;
		}
		int index = 0;

		int count = cursor.getCount();
		if(count <= 0){
			ErrorHandler.getInstance().onError("ConfigMissionTarget", -4);
			cursor.close();
			return null;
		}
		 MissionTarget[] targets = new MissionTarget[count];
		// The cursor starts before the first row, so moveToNext visits every row while index fills
		// the array sized by getCount.
		while (cursor.moveToNext()) {
			int tid = cursor.getInt(cursor.getColumnIndexOrThrow("tid"));
			int targetType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
			int itemType = cursor.getInt(cursor.getColumnIndexOrThrow("item_type"));
			int itemId = cursor.getInt(cursor.getColumnIndexOrThrow("item_id"));
			int needCount = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
			int needMojo = cursor.getInt(cursor.getColumnIndexOrThrow("mojo"));
			int progressHide = cursor.getInt(cursor.getColumnIndexOrThrow("progress_hide"));
			String descriptionString = cursor.getString(cursor.getColumnIndexOrThrow("description"));
			MissionTarget missionTarget = new MissionTarget(tid, targetType, itemType, itemId, 0, needCount, needMojo, descriptionString, progressHide == 0);
			targets[index++] = missionTarget;
		}
		cursor.close();
		mission = new Mission(mid, name, description, completeDescription, type, chapter, needLevel, imageId, targets, loadRewards(rid));
		return mission;
	}
	
	/**
	 * Removes only the first mission with this id; it is called from loadMissions(Object[]), which
	 * holds the lock.
	 */
	private void removeMission(int mid){
		if(_missions != null){
			for (int i = 0; i < _missions.size(); i++) {
				Mission mission = _missions.get(i);
				if(mission.getMid() == mid){
					_missions.remove(i);
					break;
				}
			}
		}
	}
	
	/**
	 * Returns one Reward per valid config row for rid, or null with error -4 when the query fails
	 * or finds no rows; receiveMissionReward accepts a null array.
	 */
	private Reward[] loadRewards(int rid){
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(_context);
		Cursor cursor = databaseHelper.query(
				MiracleCity.ConfigReward.CONTENT_URI,
				_rewardCols, 
				"validate!=0 AND rid=?", 
				new String[]{String.valueOf(rid)}, 
				null);
		
		if (cursor == null) {
			ErrorHandler.getInstance().onError("ConfigReward", -4);
			return null;
		}
		Reward[] rewards;
		int count = cursor.getCount();
		if(count > 0){
			rewards = new Reward[count];
			int index = 0;
			
			while (cursor.moveToNext()) {
				int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
				int count2 = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
				Reward reward = new Reward(type, count2);
				rewards[index++] = reward;
			}
			cursor.close();		
			return rewards;
		}
		ErrorHandler.getInstance().onError("ConfigReward", -4);
		cursor.close();
		return null;
	}
	
	/**
	 * Each entry is [mid, tid, count]. If the mission is not held, it is built from config before
	 * the count is applied to that target.
	 */
	protected void progressMissions(Object[] missionsProgress) {
		if(missionsProgress == null || missionsProgress.length <= 0)
			return;
		
		for (int i = 0; i < missionsProgress.length; i++) {
			Object[] obj = (Object[])missionsProgress[i];
			int mid = Utils.parseInt(obj[0]);
			int tid = Utils.parseInt(obj[1]);
			int needCount = Utils.parseInt(obj[2]);
			Mission mission = getMission(mid);
			checkMissionCompelete(mid, tid, needCount, mission);
		}
		
	}

	/**
	 * Only material rewards are granted here, and other reward types are skipped.
	 */
	private void receiveMissionReward(Mission mission){
		Reward[] rewards = mission.getRewards();
		if(rewards == null)
			return;
		for (int i = 0; i < rewards.length; i++) {
			Reward reward = rewards[i];
			int type = reward.getType();
			// reward types from 1000 on are materials
			if(type >= 1000){
				// Here mid is a material id: type 1005 adds its count to material 5, or creates
				// that material from its config if the player has none. If no config exists,
				// nothing is added.
				int mid = type - 1000;
				Material material = MaterialsModel.getInstance().getMaterial(mid);
				if(material != null){
					material.addCount(reward.getCount());
				}else{
					MaterialConfig materialConfig = ConfigsModel.getInstance().getMaterialConfig(mid);
					if(materialConfig != null){
						material = new Material(mid, reward.getCount(), materialConfig.getName());
						MaterialsModel.getInstance().addMaterial(material);
					}
				}
			}
		}
	}
	
	/**
	 * Id 0 returns null. A held mission is returned from the list; otherwise the mission is built
	 * from config outside the lock and returned without being added to _missions.
	 */
	public Mission getMission(int mid){
		if(mid == 0)
			return null;
		Mission mission = null;
		lock();
		try {
			if(_missions != null){
				for (int i = 0; i < _missions.size(); i++) {
					mission = _missions.get(i);
					if(mission.getMid() == mid)
						return mission;
				}
			}
		} finally {
			unlock();
		}
		mission = loadMission(mid);
		return mission;
	}
	
	/**
	 * Rewards are granted first, and then the mission is removed under the lock, with the new flag
	 * cleared when none remain; the tutorial call runs after the lock is released.
	 */
	private void completeMission(Mission mission){
		receiveMissionReward(mission);
		lock();
		try {
			_missions.remove(mission);
			if(_missions.size() == 0){
				_newMissionFlag = false;
			}
		} finally {
			unlock();
		}
		LeadDatasModel.getInstance().completeTutorial(mission.getMid());
	}
	
	/**
	 * Orders by type, then by need level, then by mid, ascending within a type. For types 1 and 4,
	 * type0=1 fails both checks for 3, then type1==4 returns 1, so the type 4 mission sorts first;
	 * two type 1 missions at levels 5 and 3 give 2, which puts level 3 first.
	 */
	class MissionsComparator implements Comparator<Mission>{
		public int compare(Mission arg0, Mission arg1) {
			int type0, type1;
			type0 = arg0.getType();
			type1 = arg1.getType();
			if(type0 == type1){
				int needLevel0, needLevel1;
				needLevel0 = arg0.getNeedLevel();
				needLevel1 = arg1.getNeedLevel();
				if(needLevel0 == needLevel1){
					int mid0, mid1;
					mid0= arg0.getMid();
					mid1= arg1.getMid();
					return mid0 - mid1;
				}
				return needLevel0 - needLevel1;
				
			}
			// types are ordered 3, 4, 1, 2, then by value
			if(type0 == 3){
				return -1;
			}
			if(type1 == 3){
				return 1;
			}
			if(type0 == 4){
				return -1;
			}
			if(type1 == 4){
				return 1;
			}
			if(type0 == 1){
				return -1;
			}
			if(type1 == 1){
				return 1;
			}
			if(type0 == 2){
				return -1;
			}
			if(type1 == 2){
				return 1;
			}
			return type0 - type1;
		}
	}
	
	/**
	 * Returns the internal list itself, which is null before the first load and is changed by
	 * later loads and completions.
	 */
	public List<Mission> getMissionList(){
		return _missions;
	}
	
	public boolean getNewMissionFlag(){
		return _newMissionFlag;
	}
	
	public void setNewMissionFlag(boolean newMissionFlag){
		_newMissionFlag = newMissionFlag;
	}
	
	/**
	 * Only a failed mojo completion is reported, as message 77; failures of finishTarget and
	 * updateDailyMission change nothing.
	 */
	@Override
	public void requestControllerDidFail(RequestTask task, Exception exception) {
		String f = (String) task.arguments[5];
		if (f.equals("finishTargetWithMojo")) {
			onTargetCompeleteUsingMojoFailed();
		}else if(f.equals("finishTarget")){
			
		}else if(f.equals("updateDailyMission")){
			
		}
	}

	/**
	 * Batched results are passed on as they are, while single results first go through
	 * ResultUnwrapper, keyed by the method name.
	 */
	@Override
	public void requestControllerDidReceiveResponse(RequestTask task,
			Object[] result, boolean batchFlag) {
		String f = (String) task.arguments[5];
		if (batchFlag) {
			unwrapResult(task, result);
		}
		else {
			Object[] objs = ResultUnwrapper.getDataFromResult(f, result);
			unwrapResult(task, objs);
		}
	}
	
	/**
	 * Dispatches on the method name in task.arguments[5]; arguments[6] and [7] are read back as
	 * the mid and tid sent with the request.
	 */
	private void unwrapResult(RequestTask task, Object[] objs){
		String f = (String) task.arguments[5];
		if (f.equals("finishTargetWithMojo")) {
			if(objs != null){
				// objs[0] is an error code, and 0 means success.
				int errorCode = (Integer) objs[0];
				if (errorCode == 0) {
					int mojoDelta = Utils.parseInt(objs[1]);
					int mid = (Integer) task.arguments[6];
					int tid = (Integer) task.arguments[7];
					MessageSender.getInstance().sendEmptyMessage(76);
					// The mojo delta is negated for the tracked value, so a delta of -5 is
					// recorded as 5.
					MiracleCityApplication.tracker.trackEvent("crystal", "task", String.valueOf(mid) + ", " + tid, -mojoDelta);
				}else{
					// error
					ErrorHandler.getInstance().onError(f,
							errorCode);
					onTargetCompeleteUsingMojoFailed();
					return;
				}
			}else{
				
				// A null result counts as a failed mojo completion.
				onTargetCompeleteUsingMojoFailed();
			}	
		}else if(f.equals("finishTarget")){
			// For finishTarget, a null result is ignored.
			if(objs != null){
				int errorCode = (Integer) objs[0];
				if (errorCode == 0) {
					int mid = (Integer) task.arguments[6];
					int tid = (Integer) task.arguments[7];
					Mission mission = getMission(mid);
					// A confirmed finishTarget applies progress to the target with a count of 0.
					checkMissionCompelete(mid, tid, 0, mission);
				}else{
					ErrorHandler.getInstance().onError(f,
							errorCode);
					return;
				}	
			}
		}else if(f.equals("updateDailyMission")){
			
		}
	}
	
	/**
	 * Only when progressTarget returns true is the mission completed, its rewards granted, and
	 * message 64 posted with the mid in arg1.
	 */
	private void checkMissionCompelete(int mid, int tid, int needCount, Mission mission){
		if(mission != null && mission.progressTarget(tid, needCount)){				
			//complete all targets
			completeMission(mission);
			android.os.Message msg = android.os.Message.obtain();
			msg.what = 64;
			msg.arg1 = mid;
			MessageSender.getInstance().sendMessage(msg);
		}
	}
	
	private void onTargetCompeleteUsingMojoFailed(){
		MessageSender.getInstance().sendEmptyMessage(77);
	}
}
