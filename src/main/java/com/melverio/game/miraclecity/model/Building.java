/*
 * Models a player's building on the city map as a timed state machine: building, upgrading,
 * producing, in warehouse or idle. Timing rests on _loadTime plus _remainDuration, both reset
 * together by setBuildingStatus. Remaining time, progress percent, harvest readiness, help reward
 * and mojo cost are all computed from them on demand. upgrade() and checkBuildingStatus() send
 * asynchronous Building.php requests with this object as observer, and _status and _isChecking
 * block repeat requests until a response or failure clears them. A successful upgrade deducts
 * materials, may resize the castle map, and posts message 105 to the attached Handler.
 */
package com.melverio.game.miraclecity.model;

import android.os.Bundle;
import android.os.Handler;

import com.melverio.game.util.Utils;

public class Building extends Facility implements RequestControllerObserver {

    /**
     * Values of _buildingStatus. The status fields in server responses are compared against these
     * numbers.
     */
    public static final int STATUS_IS_BUILDING = 0;
    public static final int STATUS_IS_UPGRADING = 1;
    public static final int STATUS_IS_PRODUCING = 2;
    public static final int STATUS_IS_IN_WAREHOUSE = 3;
    public static final int STATUS_IS_IDLE = 4;

    public static final int BUILDING_NOT_HELPED = 0;

    /**
     * Values stored in _help through setHelp. A successful upgrade resets _help to 0.
     */
    public static final int BUILDING_NEED_HELP = 0;
    public static final int BUILDING_HELPED = 1;
    public static final int CANNOT_HELP = 2;

    protected int _buildingStatus;
    /**
     * _loadTime is the wall-clock moment when _remainDuration started counting down, both in
     * milliseconds. Time left is _remainDuration minus the time elapsed since _loadTime.
     */
    protected long _loadTime;
    protected long _remainDuration;
    /**
     * Length of a full production cycle. It is set only when the server reports the producing
     * state, and it is the denominator of the progress percent while producing.
     */
    protected long _produceDuration;

    protected int _level;
    private int _direction;
    /**
     * True while a checkBuildingState request is in flight, so checkBuildingStatus sends at most
     * one at a time.
     */
    private boolean _isChecking = false;
    private int _help;
    private int _helpUid;
    private String _helpUname;

    protected BuildingConfig _config;

    /**
     * Constructor for a building the server already knows. Its status and remaining time start
     * counting down from now.
     */
    protected Building(long sbid, int bid, int wid, int level, int direction,
            BuildingConfig config, int buildingStatus, long remainDuration) {
        super(sbid, bid, wid, config._name, config._size, config._extraType,
                config._imageId, config._animFlag, config._permitWalk,config._laborFlag);

        _level = level;
        _direction = direction;
        _config = config;
        _loadTime = System.currentTimeMillis();
        _buildingStatus = buildingStatus;
        _remainDuration = remainDuration;

        _type = 1;
    }

    /**
     * Constructor for a building placed by logical map coordinates. Its timing fields stay 0 until
     * setSid or setBuildingStatus runs.
     */
    protected Building(int bid, int mapType, int logicX, int logicY, int level,
            int direction, BuildingConfig config) {
        super(bid, mapType, logicX, logicY, config._name, config._size,
                config._extraType, config._imageId, config._animFlag,
                config._permitWalk,config._laborFlag);

        _level = level;
        _direction = direction;
        _config = config;
        _type = 1;
    }

    public void setDirection(int direction) {
        _direction = direction;
    }

    public int getLevel() {
        return _level;
    }

    public int getDirection() {
        return _direction;
    }

    public BuildingConfig getConfig() {
        return _config;
    }
    
    public int getHelp(){
        return _help;
    }

    public int getHelpUid() {
        return _helpUid;
    }
    
    public String getHelpUname() {
        return _helpUname;
    }
    
    /**
     * The help reward scales with the unfinished part of the current level's production:
     * ceil(remaining / produceDuration * produceCoin), never less than 1. For example, a remaining
     * value half of produceDuration with produceCoin 10 gives ceil(5.0) = 5. A finished countdown
     * or a missing level info returns 1.
     */
    public int getHelpRewardCoin() {
        long remainDuration = (long) getRemainDuration();
        if (remainDuration <= 0) {
            return 1;
        }
        int coin = 0;
        double duration = 0;

        BuildingLevelInfo level =
                _config.getBuildingLevelInfo(_level);
        if (level == null) {
            return 1;
        }
        coin = level.produceCoin;
        duration = level.produceDuration;
        // Dividing by the double duration makes this floating-point division, so the ratio is not
        // truncated before ceil.
        double rewardCoin = Math.ceil(remainDuration / duration * coin);
        int result = (int) rewardCoin;
        if (result < 1) {
            result = 1;
        }
        return result;
    }

    @Override
    public boolean canHarvest() {
        // Harvesting needs no request in flight (_status 0), the producing state, and a countdown
        // that has fully elapsed.
        long now = System.currentTimeMillis();
        return _status == 0
                && _buildingStatus == STATUS_IS_PRODUCING
                && (now - _loadTime >= _remainDuration);
    }

    public int getBuildingStatus() {
        return _buildingStatus;
    }

    /**
     * Clamped at 0 once the countdown has passed, so callers never get a negative time.
     */
    public long getRemainDuration() {
        long now = System.currentTimeMillis();
        long past = now - _loadTime;

        if (past >= _remainDuration) {
            return 0;
        } else {
            return _remainDuration - past;
        }
    }

    public long getProduceDuration() {
        return _produceDuration;
    }

    /**
     * The mojo cost is the rounded square root of the remaining hours. Remaining milliseconds
     * become hours, rounded to whole hours, with anything that rounds to 0 raised to 1. For
     * example, 10 hours left gives round(sqrt(10)) = 3, and 20 minutes left gives 1.
     */
    public int getNeedMojo() {
        long now = System.currentTimeMillis();
        long past = now - _loadTime;
        long remain = _remainDuration - past;
        if (remain <= 0) {
            return 0;
        } else {
            double temp = remain * 1.0d / (1000 * 60 * 60);// 时间按小时计算
            temp = Math.round(temp);
            if (temp == 0.0d) {
                temp = 1.0d;
            }
            return (int) Math.round(Math.sqrt(temp));
        }
    }

    /**
     * Picks the total length of the current phase: level 1's upgrade duration while building, the
     * next level's while upgrading, and the production cycle while producing. Any other state
     * leaves 0, which gives 0 percent.
     */
    public int getDurationPercent() {

        long duration = 0;

        if (_buildingStatus == Building.STATUS_IS_BUILDING) {
            duration = _config.getBuildingConditionInfo(1).upgradeDuration;
        } else if (_buildingStatus == Building.STATUS_IS_UPGRADING) {
            duration =
                    _config.getBuildingConditionInfo(_level + 1).upgradeDuration;
        } else if (_buildingStatus == Building.STATUS_IS_PRODUCING) {
            duration = _produceDuration;

        }

        return getDurationPercent(duration);
    }

    /**
     * Elapsed share of the phase, computed as (past + duration - _remainDuration) * 100 /
     * duration. For example, a 100 s phase loaded with 40 s left and 10 s already passed gives (10
     * + 100 - 40) * 100 / 100 = 70.
     */
    protected int getDurationPercent(long duration) {
        if (duration == 0) {
            return 0;
        }
        long now = System.currentTimeMillis();
        long past = now - _loadTime;
        if (past >= _remainDuration) {
            return 100;
        } else {
            return (int) ((past + duration - _remainDuration) * 100
                    / duration);
        }
    }

    /**
     * Only sends the request when no other request is in flight, the building is producing or
     * idle, and the next level has a condition entry. Setting _status to 2 blocks repeats until
     * the response or onUpgradeFailed sets it back to 0.
     */
    public void upgrade() {
        if (_status == 0
                && (_buildingStatus == STATUS_IS_PRODUCING || _buildingStatus == STATUS_IS_IDLE)) {
            BuildingConditionInfo conditionInfo =
                    _config.getBuildingConditionInfo(_level + 1);
            if (conditionInfo != null) {
                RequestController.getInstance().sendCommendAsync(this,
                        "Building.php", "upgradeBuilding", new Object[] {_sid});
                _status = 2; // 升级开始
            }
        }
    }

    /**
     * Polls the server only after the build or upgrade countdown has run out. The method is
     * synchronized so two threads cannot both see _isChecking as false and send twice.
     */
    public synchronized void checkBuildingStatus() {
        if (_status == 0
                && (_buildingStatus == STATUS_IS_BUILDING || _buildingStatus == STATUS_IS_UPGRADING)
                && !_isChecking) {
            long now = System.currentTimeMillis();
            if (now - _loadTime >= _remainDuration) {
                _isChecking = true;
                RequestController.getInstance().sendCommendAsync(this,
                        "Building.php", "checkBuildingState",
                        new Object[] {_sid});
            }
        }
    }

    @Override
    protected void setSid(long sid) {
        super.setSid(sid);
        setBuildingStatus(STATUS_IS_BUILDING,
                _config.getBuildingConditionInfo(1).upgradeDuration);// 初始等级为1
    }

    /**
     * _loadTime is reset together with the duration. Changing the duration without resetting
     * _loadTime would count time that has already passed against the new phase.
     */
    protected void setBuildingStatus(int buildingStatus, long duration) {
        _buildingStatus = buildingStatus;
        _remainDuration = duration;
        _loadTime = System.currentTimeMillis();
    }

    protected void setLevel(int level) {
        _level = level;
    }
    
    protected void setHelp(int help,int helpUid,String helpUname) {
        _help = help;
        _helpUid = helpUid;
        _helpUname = helpUname;
    }
    
    protected void setHelp(int help) {
        _help = help;
    }

    protected void setProduceDuration(long duration) {
        _produceDuration = duration;
    }

    /**
     * Routes by the function name in task argument 5. Each failure only clears the matching
     * in-flight flag.
     */
    public void requestControllerDidFail(RequestTask task, Exception e) {
        String function = (String) task.arguments[5];
        if (function.equals("upgradeBuilding")) {
            onUpgradeFailed();
        } else if (function.equals("checkBuildingState")) {
            onCheckBuildingStatusFailed();
        }
    }

    public void requestControllerDidReceiveResponse(RequestTask task,
            Object[] result, boolean batchFlag) {
        String function = (String) task.arguments[5];
        // Batched responses arrive already unwrapped; otherwise ResultUnwrapper extracts this
        // function's data first.
        if (batchFlag) {
            unwrapResult(task, result);
        } else {
            Object[] objs =
                    ResultUnwrapper.getDataFromResult(function, result);
            unwrapResult(task, objs);
        }
    }

    private void unwrapResult(RequestTask task, Object[] objs) {
        String function = (String) task.arguments[5];
        if (function.equals("upgradeBuilding")) {
            if (objs != null) {
                // Success layout: [0] code, [2] new status, [3] duration in seconds, [4] coin
                // change, [5] experience change, and for a castle [6] the map size.
                int errorCode = (Integer) objs[0];
                if (errorCode == 0) {
                    _status = 0;

                    int buildingStatus = (Integer) objs[2];
                    // Server seconds are turned into milliseconds to match
                    // System.currentTimeMillis.
                    long duration = Utils
                            .parseInt(objs[3]) * 1000L;
                    // 建造金币
                    int coinDelta = Utils.parseInt(objs[4]);

                    // 增加收获的经验
                    int expDelta = Utils.parseInt(objs[5]);

                    // 建造材料
                    Material[] materials = _config
                            .getBuildingConditionInfo(_level + 1)._needMaterials;
                    // The materials were read with _level + 1 before the castle branch increments
                    // _level, so they belong to the level being upgraded to. Each one is taken off
                    // MaterialsModel's stock through a negative addCount.
                    if (materials != null) {
                        // 扣除建造材料
                        for (int j = 0; j < materials.length; j++) {
                            Material material = materials[j];
                            int mid = material.getMid();
                            int count = material.getCount();
                            MaterialsModel
                                    .getInstance().getMaterial(mid)
                                    .addCount(-count);
                        }
                    }

                    // Restarts the countdown for the new phase. The production length is recorded
                    // only when the server reports producing, so a building still upgrading keeps
                    // its old cycle length.
                    setBuildingStatus(buildingStatus, duration);
                    if (buildingStatus == STATUS_IS_PRODUCING) {
                        setProduceDuration(duration);
                    }

                    // 建筑物等级信息变化导致bitmap变化
                    setBitmapLocalPath(null);
                    setHelp(BUILDING_NOT_HELPED);
                    
                    // 更新地图大小和任务状态
                    if (getConfig().getType() == BuildingConfig.TYPE_CASTLE) {
                        // Only the castle raises _level here. For other buildings, _level changes
                        // only through checkBuildingState or setLevel.
                        _level++;
                        int mapSize = (Integer) objs[6];
                        Map map = MapsModel.getInstance().getMap(1);
                        // The map size is changed under the MapsModel lock, which is released in
                        // finally even if setSize throws.
                        MapsModel.getInstance().lock();
                        try {
                            map.setSize(mapSize);
                        } finally {
                            MapsModel.getInstance().unlock();
                        }

                        // Clears the castle mission flag and rechecks its conditions now that the
                        // castle level has changed.
                        UserModel.getInstance().getUser()
                                .setCastleMissionCompleted(false);
                        UserModel.getInstance().checkCastleMissionCondition();
                    }

                    // 升级成功后发通知
                    sendHarvestMsg(105,
                            this, materials, coinDelta, expDelta);
                } else if (objs.length >= 3) {
                    // A non-zero code that still carries at least three entries is treated as a
                    // state correction rather than an error. [1] the status and [2] the remaining
                    // seconds replace the local countdown.
                    int buildingStatus = (Integer) objs[1];
                    long remainDuration = Utils.parseInt(
                            objs[2]);
                    remainDuration *= 1000;
                    setStatus(0);
                    // 建筑物等级信息没变，但bitmap有变化
                    setBitmapLocalPath(null);
                    setBuildingStatus(buildingStatus, remainDuration);
                } else {
                    // 处理错误码
                    ErrorHandler.getInstance().onError(function, errorCode);
                    onUpgradeFailed();
                }
            } else {
                onUpgradeFailed();
            }
        } else if (function.equals("checkBuildingState")) {
            if (objs != null) {
                int errorCode = (Integer) objs[0];
                if (errorCode == 0) {
                    // Success layout: [1] status, [2] level, [3] phase duration in seconds. Only
                    // this path and the two failure calls clear _isChecking.
                    int buildingStatus = (Integer) objs[1];
                    int level = (Integer) objs[2];
                    long duration = Utils
                            .parseInt(objs[3]) * 1000L;
                    _level = level;

                    // 等级信息可能变化，bitmap需要重新生成
                    setBitmapLocalPath(null);
                    setBuildingStatus(buildingStatus, duration);
                    if (buildingStatus == STATUS_IS_PRODUCING) {
                        setProduceDuration(duration);
                    }
                    _isChecking = false;

                } else {
                    onCheckBuildingStatusFailed();
                }
            } else {
                onCheckBuildingStatusFailed();
            }
        }
    }

    private Handler _handler;

    public void setHandler(Handler handler) {
        _handler = handler;
    }

    /**
     * Sends nothing when no Handler is attached. Every message carries the position, size, map
     * type and selfcity set to true. For message 105 the bundle also carries the coin and
     * experience changes from args, plus the spent materials as parallel arrays of mids and
     * negated counts.
     */
    private void sendHarvestMsg(int what, Building building,
            Material[] materials, int... args) {
        if (_handler != null) {
            android.os.Message msg = _handler.obtainMessage();
            msg.what = what;
            Bundle data = new Bundle();
            data.putInt("x", building.getLogicX());
            data.putInt("y", building.getLogicY());
            data.putInt("size", building.getSize());
            if (what == 105) {
                data.putInt("coin", args[0]);
                data.putInt("xp", (args[1]));
                if (materials != null && materials.length > 0) {
                    int[] midList = new int[materials.length];
                    int[] countList = new int[materials.length];
                    for (int j = 0; j < materials.length; j++) {
                        Material material = materials[j];
                        midList[j] = material.getMid();
                        countList[j] = -material.getCount();
                    }
                    data.putIntArray("materials_mid_list", midList);
                    data.putIntArray("materials_count_list", countList);
                }
            }
            data.putBoolean("selfcity", true);
            data.putInt("maptype", building.getMapType());
            msg.setData(data);
            _handler.sendMessage(msg);
        }
    }

    private void onUpgradeFailed() {
        _status = 0;
    }

    private void onCheckBuildingStatusFailed() {
        _isChecking = false;
    }
}
