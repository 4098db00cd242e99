/*
 * The php/function calls of the game server stand-in (see GameServer): each call reads and
 * changes the calling player's in-memory state (GameAccount) and answers with the payload the
 * client's handler reads. Prices, produce amounts, durations, sizes and rewards come from the
 * config tables (GameConfig); the crystal price of a speed-up and the sell price are the ones
 * the client shows. Building, planting and harvesting count toward the player's mission targets
 * of that type and item (config_target). A payload starting with a non-zero code is a refusal
 * the handler reports.
 */
package host;

import host.GameAccount.Facility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class GameCalls {
    // what a new account starts with
    static final int START_LEVEL = 1;
    static final int START_COIN = 2000;
    static final int START_GOLD = 20;
    static final int START_PHOTO_ID = 1;
    static final int START_MAIN_MAP_SIZE = 30;
    static final int MAIN_MAP = 1;
    static final int CASTLE_TYPE = 3;
    static final int MAIN_MISSION_TYPE = 3;
    // daily allowances and fixed amounts the config tables do not hold
    static final int FREE_GIFT_OPENS_PER_DAY = 3;
    static final int GIFT_OPEN_CRYSTALS = 1;
    static final int FREE_SPINS_PER_DAY = 1;
    static final int SPIN_CRYSTALS = 1;
    static final int HELPS_PER_CITY_PER_DAY = 1;
    static final int WATERS_PER_CITY_PER_DAY = 5;
    static final int WATER_COIN = 1;
    static final int WATER_EXP = 1;
    static final int GIFT_COUNT = 1;
    static final int ONE_KEY_HARVEST_CRYSTALS = 5;
    static final int NEIGHBOR_COUNT = 10;
    static final String VERIFY_SALT = "VERIFY_SALT_PLACEHOLDER";
    /** The crystal packs sold in the shop (product id to crystals), as MojoMarketDialog offers them. */
    static final Map<String, Integer> CRYSTAL_PACKS = new HashMap<String, Integer>();
    static {
        int[] crystals = {80, 140, 300, 470, 640, 1000};
        for (int i = 0; i < crystals.length; i++) CRYSTAL_PACKS.put("newcrystal" + (i + 1), crystals[i]);
    }
    /** Inner code for "no announcement"; the client shows nothing for it. */
    static final int NO_ANNOUNCEMENT = 1001;

    private final GameServer _server;
    private final GameConfig _cfg;
    private final Random _random = new Random();

    GameCalls(GameServer server, GameConfig cfg) {
        _server = server;
        _cfg = cfg;
    }

    static Object[] A(Object... values) {
        return values;
    }

    static int n(Object o) {
        return ((Number) o).intValue();
    }

    static Object[] arr(Object o) {
        return o instanceof List ? ((List<?>) o).toArray() : (Object[]) o;
    }

    static long now() {
        return System.currentTimeMillis() + GameServer.clockOffset;
    }

    static int seconds(long endMs) {
        long left = endMs - now();
        return left <= 0 ? 0 : (int) ((left + 999) / 1000);
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Code of an envelope-level failure (unknown function 1, unknown facility 1001). */
    static final class Refused extends RuntimeException {
        final int code;

        Refused(int code) {
            super("code " + code);
            this.code = code;
        }
    }

    // ---------------------------------------------------------------- account set-up

    void setUpNewAccount(GameAccount a) {
        a.level = START_LEVEL;
        a.coin = START_COIN;
        a.gold = START_GOLD;
        a.photoId = START_PHOTO_ID;
        Map<String, Object> first = _cfg.row("config_expand_city_condition", "map_type", MAIN_MAP, "map_level", 1);
        int size = first != null ? GameConfig.i(first, "expand_size") : START_MAIN_MAP_SIZE;
        a.maps.put(MAIN_MAP, size);
        Map<String, Object> castle = null;
        for (Map<String, Object> row : _cfg.rows("config_building", "type", CASTLE_TYPE)) {
            if (castle == null || GameConfig.i(row, "bid") < GameConfig.i(castle, "bid")) castle = row;
        }
        if (castle != null) {
            int bid = GameConfig.i(castle, "bid");
            int at = (size - Math.max(1, GameConfig.i(castle, "size"))) / 2;
            Facility f = add(a, 1, bid, MAIN_MAP * 1000000 + at * 1000 + at);
            startPhase(f, now());
        }
        addMissions(a, false);
        daily(a);
    }

    // ---------------------------------------------------------------- helpers on state

    private Facility add(GameAccount a, int kind, int id, int wid) {
        Facility f = new Facility(kind, _server.nextId(), id, wid);
        a.facilities.add(f);
        return f;
    }

    private Facility own(GameAccount a, Object sid, int kind) {
        Facility f = a.facility(((Number) sid).longValue());
        if (f == null || f.kind != kind) throw new Refused(1001);
        return f;
    }

    int buildingType(int bid) {
        return GameConfig.i(_cfg.row("config_building", "bid", bid), "type");
    }

    /** After building, upgrading or leaving the warehouse: types 1 and 6 produce, the rest idle. */
    private void startPhase(Facility f, long from) {
        int type = buildingType(f.id);
        Map<String, Object> lv = _cfg.row("config_building_level", "bid", f.id, "level", f.level);
        if ((type == 1 || type == 6) && lv != null) {
            f.status = 2;
            f.duration = GameConfig.i(lv, "produce_duration") * 1000L;
        } else {
            f.status = 4;
            f.duration = 0;
        }
        f.end = from + f.duration;
    }

    /** Ends the build or upgrade phases whose time has come. */
    void settle(Facility f) {
        while (f.kind == 1 && !f.stored && (f.status == 0 || f.status == 1) && f.end <= now()) {
            if (f.status == 1) {
                f.level++;
                for (GameAccount owner : _server.accounts()) {
                    if (owner.facilities.contains(f)) upgraded(owner, f);
                }
            }
            startPhase(f, f.end);
        }
    }

    /** Portrait targets (type 13) count a preset or uploaded head icon; the next reply says so. */
    void portraitChanged(GameAccount a) {
        progress(a, 13, 0, 0, 1);
    }

    /** Upgrade targets (type 6) of the building's id and kind count the level it has reached. */
    private void upgraded(GameAccount a, Facility f) {
        int type = buildingType(f.id);
        progress(a, 6, type >= 4 && type <= 7 ? 4 : 1, f.id, f.level, true);
    }

    private int size(int kind, int id) {
        String table = kind == 1 ? "config_building" : kind == 2 ? "config_farmland" : "config_decor";
        String key = kind == 1 ? "bid" : kind == 2 ? "lid" : "did";
        return Math.max(1, GameConfig.i(_cfg.row(table, key, id), "size"));
    }

    /** 0 when the facility's footprint lies on one of the player's maps and touches no other. */
    private int placeError(GameAccount a, Facility f) {
        Integer mapSize = a.maps.get(f.wid / 1000000);
        int x = f.wid % 1000000 / 1000, y = f.wid % 1000, s = size(f.kind, f.id);
        if (mapSize == null || x + s > mapSize || y + s > mapSize) return 0x4E26;
        for (Facility o : a.facilities) {
            if (o == f || o.stored || o.wid / 1000000 != f.wid / 1000000) continue;
            int ox = o.wid % 1000000 / 1000, oy = o.wid % 1000, os = size(o.kind, o.id);
            if (x < ox + os && ox < x + s && y < oy + os && oy < y + s) return 0x4E21;
        }
        return 0;
    }

    /** [fromMiracles, fromType, fromDecors, fromBuildings]: the config happiness of what stands. */
    Object[] happiness(GameAccount a) {
        int miracles = 0, decors = 0, buildings = 0;
        for (Facility f : a.facilities) {
            if (f.stored) continue;
            if (f.kind == 3) {
                decors += GameConfig.i(_cfg.row("config_decor", "did", f.id), "happiness");
            } else if (f.kind == 1) {
                Map<String, Object> row = _cfg.row("config_building", "bid", f.id);
                int type = GameConfig.i(row, "type");
                if (type == 4 || type == 5 || type == 7) miracles += GameConfig.i(row, "happiness");
                else buildings += GameConfig.i(row, "happiness");
            }
        }
        return A(miracles, 0, decors, buildings);
    }

    private int rate(int discountType, int id) {
        Map<String, Object> row = _cfg.row("config_discount", "type", discountType, "id", id);
        return row == null ? 1000 : GameConfig.i(row, "rate");
    }

    /** Crystals the client shows for finishing a phase now: sqrt of the hours left, at least 1. */
    static int speedUpCrystals(long endMs) {
        long left = endMs - now();
        if (left <= 0) return 0;
        double hours = Math.round(left / 3600000d);
        return (int) Math.round(Math.sqrt(hours == 0 ? 1 : hours));
    }

    /** Sell price as the client shows it: a tenth of the build price, or ten coins a crystal. */
    private int sellPrice(int kind, int id) {
        int price;
        boolean crystals;
        if (kind == 1) {
            int gold = GameConfig.i(_cfg.row("config_building", "bid", id), "gold");
            crystals = gold > 0;
            price = crystals ? gold : GameConfig.i(_cfg.row("config_building_condition", "bid", id, "level", 1), "cost_coin");
        } else if (kind == 3) {
            int gold = GameConfig.i(_cfg.row("config_decor", "did", id), "gold");
            crystals = gold > 0;
            price = crystals ? gold : GameConfig.i(_cfg.row("config_decor", "did", id), "cost_coin");
        } else {
            Map<String, Object> row = _cfg.row("config_farmland", "lid", id);
            crystals = GameConfig.i(row, "type") == 2;
            price = GameConfig.i(row, "price");
        }
        return crystals ? price * 10 : (int) (price * 0.1f);
    }

    /** Takes a price; false when the player has too little (the caller answers 0xbb9 / 0xbba). */
    private static boolean pay(GameAccount a, boolean crystals, int amount) {
        if ((crystals ? a.gold : a.coin) < amount) return false;
        if (crystals) a.gold -= amount;
        else a.coin -= amount;
        return true;
    }

    /** 0 when the player holds every material of the rows (mid, count), which are then taken. */
    private static int takeMaterials(GameAccount a, List<Map<String, Object>> need, Map<Integer, Integer> store, int code) {
        for (Map<String, Object> m : need) {
            Integer have = store.get(GameConfig.i(m, m.containsKey("aid") ? "aid" : "mid"));
            if (have == null || have < GameConfig.i(m, "count")) return code;
        }
        for (Map<String, Object> m : need) {
            int id = GameConfig.i(m, m.containsKey("aid") ? "aid" : "mid");
            store.put(id, store.get(id) - GameConfig.i(m, "count"));
        }
        return 0;
    }

    private static void addTo(Map<Integer, Integer> store, int id, int count) {
        Integer have = store.get(id);
        store.put(id, (have == null ? 0 : have) + count);
    }

    void gainExp(GameAccount a, int exp) {
        a.exp += exp;
        boolean up = false;
        for (Map<String, Object> next; (next = _cfg.row("config_sys_user", "level", a.level + 1)) != null
                && a.exp >= GameConfig.i(next, "exp"); ) {
            a.level++;
            a.coin += GameConfig.i(next, "reward_coin");
            a.gold += GameConfig.i(next, "reward_gold");
            a.levelReached = a.level;
            up = true;
        }
        if (up) {
            addMissions(a, true);
            progress(a, 5, 0, 0, a.level, true);
        }
    }

    /**
     * Gives the player the valid missions of his level not yet given or finished; the main
     * missions (type 3, the chapters and tutorials) one at a time, in mission id order.
     */
    private void addMissions(GameAccount a, boolean notify) {
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(_cfg.rows("config_mission"));
        Collections.sort(all, (m1, m2) -> GameConfig.i(m1, "mid") - GameConfig.i(m2, "mid"));
        boolean mainActive = false;
        for (int mid : a.missions.keySet()) {
            mainActive |= GameConfig.i(_cfg.row("config_mission", "mid", mid), "type") == MAIN_MISSION_TYPE;
        }
        for (Map<String, Object> m : all) {
            int mid = GameConfig.i(m, "mid");
            boolean main = GameConfig.i(m, "type") == MAIN_MISSION_TYPE;
            if (GameConfig.i(m, "need_level") > a.level || a.missions.containsKey(mid) || a.finishedMissions.contains(mid)
                    || (main && mainActive)) continue;
            Map<Integer, Integer> targets = new java.util.LinkedHashMap<Integer, Integer>();
            for (Map<String, Object> mt : _cfg.rows("config_mission_target", "mid", mid)) {
                int tid = GameConfig.i(mt, "tid");
                targets.put(tid, GameConfig.i(_cfg.row("config_target", "tid", tid), "count"));
            }
            if (targets.isEmpty()) continue;
            a.missions.put(mid, targets);
            mainActive |= main;
            if (notify) a.newMissions.add(mid);
        }
    }

    /** Marks a target done; a mission whose targets are all done pays its config rewards. */
    private void finishTarget(GameAccount a, int mid, int tid) {
        Map<Integer, Integer> targets = a.missions.get(mid);
        targets.put(tid, 0);
        for (int left : targets.values()) {
            if (left > 0) return;
        }
        a.missions.remove(mid);
        a.finishedMissions.add(mid);
        int rid = GameConfig.i(_cfg.row("config_mission", "mid", mid), "rid");
        for (Map<String, Object> r : _cfg.rows("config_reward", "rid", rid)) {
            int type = GameConfig.i(r, "type"), count = GameConfig.i(r, "count");
            if (type == 1) a.coin += count;
            else if (type == 2) gainExp(a, count);
            else if (type == 3) a.gold += count;
            else if (type >= 1000) addTo(a.materials, type - 1000, count);
        }
        addMissions(a, true);
    }

    /**
     * Counts what a request did (target type, item type and id as config_target holds them,
     * n times) toward the player's mission targets; the progress goes back in the userFlag and
     * a target brought to 0 is finished.
     */
    private void progress(GameAccount a, int type, int itemType, int itemId, int n) {
        progress(a, type, itemType, itemId, n, false);
    }

    /**
     * Moves the matching targets on by n done, or, for a target measured by a value the player
     * reached (a level), to what is left of its count once that value is reached.
     */
    private void progress(GameAccount a, int type, int itemType, int itemId, int n, boolean reached) {
        for (int mid : new ArrayList<Integer>(a.missions.keySet())) {
            Map<Integer, Integer> targets = a.missions.get(mid);
            for (int tid : new ArrayList<Integer>(targets.keySet())) {
                Map<String, Object> t = _cfg.row("config_target", "tid", tid);
                int left = targets.get(tid);
                if (left <= 0 || GameConfig.i(t, "type") != type || GameConfig.i(t, "item_type") != itemType
                        || GameConfig.i(t, "item_id") != itemId) continue;
                int now = Math.max(0, reached ? GameConfig.i(t, "count") - n : left - n);
                if (now == left) continue;
                left = now;
                a.missionsProgress.add(A(mid, tid, left));
                if (left > 0) targets.put(tid, left);
                else finishTarget(a, mid, tid);
            }
        }
    }

    /** A level-1 building handed to the player: stored in the warehouse, named in the next userFlag. */
    void deliver(GameAccount a, int bid) {
        Facility f = add(a, 1, bid, 0);
        f.stored = true;
        a.deliverBuildings.add(A((int) f.sid, bid, f.level));
    }

    void daily(GameAccount a) {
        long day = now() / 86400000L;
        if (a.day != day) {
            a.day = day;
            a.freeGiftOpens = FREE_GIFT_OPENS_PER_DAY;
            a.freeSpins = FREE_SPINS_PER_DAY;
            a.giftSentTo.clear();
            a.helpsDone.clear();
            a.watersDone.clear();
        }
    }

    private int castleMissionCode(GameAccount a, Facility castle) {
        Map<String, Object> cond = castle == null ? null
                : _cfg.row("config_castle_condition", "level", castle.level + 1);
        if (cond == null || a.finishedMissions.contains(GameConfig.i(cond, "mid"))) return 0;
        return 2003;
    }

    private Facility castle(GameAccount a) {
        for (Facility f : a.facilities) {
            if (f.kind == 1 && buildingType(f.id) == CASTLE_TYPE) return f;
        }
        return null;
    }

    // ---------------------------------------------------------------- rows the loaders read

    private Object[] buildingRow(Facility f, boolean forVisitor) {
        settle(f);
        int type = buildingType(f.id);
        List<Object> row = new ArrayList<Object>(java.util.Arrays.asList((Object) (int) f.sid, f.id, f.wid, f.level,
                f.direction, f.status, seconds(f.end), (int) (f.duration / 1000), f.durationId, f.helpUid));
        if (forVisitor) row.add(f.helpUid != 0 ? 1 : f.status == 2 && type == 1 ? 0 : 2);
        row.add(f.helpName);
        if (forVisitor) row.add(0);
        return row.toArray();
    }

    private static Object[] farmRow(Facility f, boolean forVisitor) {
        List<Object> row = new ArrayList<Object>(java.util.Arrays.asList((Object) (int) f.sid, f.id, f.wid, f.status));
        if (forVisitor) row.add(f.watered);
        if (f.status == 2) {
            row.add(f.fid);
            row.add(seconds(f.end));
            if (!forVisitor) row.add((int) (f.duration / 1000));
        }
        return row.toArray();
    }

    private Object[] placed(GameAccount a, int kind, boolean forVisitor) {
        List<Object> rows = new ArrayList<Object>();
        for (Facility f : a.facilities) {
            if (f.kind != kind || f.stored) continue;
            rows.add(kind == 1 ? buildingRow(f, forVisitor) : kind == 2 ? farmRow(f, forVisitor) : A((int) f.sid, f.id, f.wid));
        }
        return rows.toArray();
    }

    private static Object[] stored(GameAccount a, int kind) {
        List<Object> rows = new ArrayList<Object>();
        for (Facility f : a.facilities) {
            if (f.kind == kind && f.stored) rows.add(kind == 1 ? A((int) f.sid, f.id, f.level) : A((int) f.sid, f.id));
        }
        return rows.toArray();
    }

    private static Object[] pairs(Map<Integer, Integer> store) {
        List<Object> rows = new ArrayList<Object>();
        for (Map.Entry<Integer, Integer> e : store.entrySet()) {
            if (e.getValue() > 0) rows.add(A(e.getKey(), e.getValue()));
        }
        return rows.toArray();
    }

    /** [[type, id]]: the buildings (1) and decors (3) the player's level has just unlocked. */
    private Object[] newContent(GameAccount a) {
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> r : _cfg.rows("config_building", "need_level", a.level)) {
            if (GameConfig.i(r, "type") != CASTLE_TYPE) rows.add(A(1, GameConfig.i(r, "bid")));
        }
        for (Map<String, Object> r : _cfg.rows("config_decor", "need_level", a.level)) rows.add(A(3, GameConfig.i(r, "did")));
        return rows.toArray();
    }

    private static Object[] messageRows(GameAccount a, boolean onlyNew) {
        List<Object> rows = new ArrayList<Object>();
        for (GameAccount.Message m : a.messages) {
            if (onlyNew && m.delivered) continue;
            rows.add(A((int) m.mid, m.fromUid, m.fromName, (double) m.timeSec, m.delivered ? 2 : 1, m.text));
        }
        for (GameAccount.Message m : a.messages) m.delivered = true;
        return rows.toArray();
    }

    private Object[] giftRows(GameAccount a) {
        List<Object> rows = new ArrayList<Object>();
        for (GameAccount.Gift g : a.gifts) {
            if (g.opened) continue;
            g.delivered = true;
            rows.add(A((int) g.gid, g.fromUid, g.fromName, a.giftSentTo.contains(g.fromUid) ? 1 : 0));
        }
        return A(0, rows.toArray());
    }

    private Object[] missionRows(GameAccount a) {
        List<Object> rows = new ArrayList<Object>();
        for (Map.Entry<Integer, Map<Integer, Integer>> e : a.missions.entrySet()) {
            Map<String, Object> m = _cfg.row("config_mission", "mid", e.getKey());
            List<Object> targets = new ArrayList<Object>();
            for (Map.Entry<Integer, Integer> t : e.getValue().entrySet()) targets.add(A(t.getKey(), t.getValue()));
            rows.add(A(e.getKey(), GameConfig.i(m, "type"), GameConfig.i(m, "chapter"), targets.toArray()));
        }
        a.newMissions.clear();
        a.missionsProgress.clear();
        return rows.toArray();
    }

    private Object[] userRow(GameAccount owner, GameAccount other) {
        List<Object> rows = new ArrayList<Object>();
        rows.add(owner.uid);
        rows.add(owner.name);
        rows.add(owner.level);
        rows.add(owner.photoId);
        if (other != null) rows.add(other.giftSentTo.contains(owner.uid) ? 1 : 0);
        return rows.toArray();
    }

    /** Next lucky-wheel prize: a random grid whose prize the config can give. */
    private int[] nextWheelPrize(GameAccount a) {
        Map<String, Object> lucky = null;
        for (Map<String, Object> r : _cfg.rows("config_gift_lucky")) {
            if (GameConfig.i(r, "level") <= a.level && (lucky == null || GameConfig.i(r, "level") > GameConfig.i(lucky, "level"))) lucky = r;
        }
        List<int[]> prizes = new ArrayList<int[]>();
        if (lucky != null) {
            prizes.add(new int[] {1, 0, GameConfig.i(lucky, "small_coin")});
            prizes.add(new int[] {2, 0, GameConfig.i(lucky, "big_coin")});
            prizes.add(new int[] {6, 0, GameConfig.i(lucky, "mojo")});
        }
        List<Map<String, Object>> materials = _cfg.rows("config_material");
        if (!materials.isEmpty()) prizes.add(new int[] {3, GameConfig.i(materials.get(_random.nextInt(materials.size())), "mid"), GIFT_COUNT});
        List<Map<String, Object>> decors = _cfg.rows("config_decor");
        if (!decors.isEmpty()) prizes.add(new int[] {4, GameConfig.i(decors.get(_random.nextInt(decors.size())), "did"), 1});
        List<Map<String, Object>> buildings = _cfg.rows("config_building", "type", 1);
        if (!buildings.isEmpty()) prizes.add(new int[] {5, GameConfig.i(buildings.get(_random.nextInt(buildings.size())), "bid"), 1});
        return prizes.isEmpty() ? new int[] {1, 0, 0} : prizes.get(_random.nextInt(prizes.size()));
    }

    /** A Christmas gift [type, id, count]: a producing building (1), material (2), decor (3) or avatar (4) of the config. */
    private int[] christmasPrize() {
        List<int[]> prizes = new ArrayList<int[]>();
        for (Map<String, Object> r : _cfg.rows("config_building", "type", 1)) prizes.add(new int[] {1, GameConfig.i(r, "bid"), 1});
        for (Map<String, Object> r : _cfg.rows("config_material")) prizes.add(new int[] {2, GameConfig.i(r, "mid"), GIFT_COUNT});
        for (Map<String, Object> r : _cfg.rows("config_decor")) prizes.add(new int[] {3, GameConfig.i(r, "did"), 1});
        for (Map<String, Object> r : _cfg.rows("config_avatar")) prizes.add(new int[] {4, GameConfig.i(r, "aid"), 1});
        return prizes.get(_random.nextInt(prizes.size()));
    }

    // ---------------------------------------------------------------- the calls

    Object[] call(GameAccount a, String fn, Object[] x) {
        daily(a);
        Facility f;
        int code;
        switch (fn) {
        // ---- loads
        case "loadGlobalConfigs":
            return A(n(x[0]));
        case "loadMissionList":
            return missionRows(a);
        case "getUserInfo":
            return A(0, a.level, a.exp, happiness(a), a.photoId, a.name);
        case "loadMapInfo": {
            List<Object> rows = new ArrayList<Object>();
            for (Map.Entry<Integer, Integer> e : a.maps.entrySet()) rows.add(A(e.getKey(), e.getValue()));
            return rows.toArray();
        }
        case "loadCurrencyInfo":
            return A(a.coin, a.gold);
        case "loadBuildingList":
            return placed(a, 1, false);
        case "loadDecorList":
            return placed(a, 3, false);
        case "loadFarmlandList":
            return placed(a, 2, false);
        case "loadWarehouseBuildingList":
            return stored(a, 1);
        case "loadWarehouseDecorList":
            return stored(a, 3);
        case "loadWarehouseFarmlandList":
            return stored(a, 2);
        case "loadMaterialList": {
            // every material of the config, none held as 0: the dialogs read each one's count
            List<Object> rows = new ArrayList<Object>();
            for (Map<String, Object> m : _cfg.rows("config_material")) {
                Integer have = a.materials.get(GameConfig.i(m, "mid"));
                rows.add(A(GameConfig.i(m, "mid"), have == null ? 0 : have));
            }
            return rows.toArray();
        }
        case "loadWarehouseAvatarList":
            return A(0, pairs(a.avatars));
        case "loadMsgList":
            return messageRows(a, false);
        case "loadNewMsgList":
            return messageRows(a, true);
        case "loadNewGlobalData":
        case "loadNewAllGlobalData":
            return newContent(a);
        case "showOpenGiftChance":
            return A(0, a.freeGiftOpens);
        case "listFriendGifts":
            return giftRows(a);
        case "checkCastleMissionCondition":
            return A(castleMissionCode(a, castle(a)));
        case "loadFreeCrystalList": {
            List<Object> rows = new ArrayList<Object>();
            for (Object[] o : _server.offers) {
                if (!a.freeCrystalsGot.contains(o[0])) rows.add(A(o[0], _server.base() + GameServer.RES + o[1], o[2], o[3], o[4], o[5]));
            }
            return rows.toArray();
        }
        case "clientToLog":
            a.clientLogs.add(x);
            return A(0);
        case "removeNonce":
            if (a.verifyNonce == ((Number) x[0]).longValue()) a.verifyNonce = 0;
            return A(0);
        case "updateDailyMission":
            return A(0);
        case "getAnnounceUrl":
            return _server.announceUrl == null ? A(NO_ANNOUNCEMENT) : A(0, _server.announceUrl);

        // ---- user and maps
        case "modifyUserName": {
            String name = (String) x[0];
            for (GameAccount o : _server.accounts()) {
                if (o != a && o.name.equals(name)) return A(0x2714);
            }
            a.name = name;
            progress(a, 15, 0, 0, 1);
            return A(0);
        }
        case "modifyUseIcon":
            a.photoId = n(x[0]);
            portraitChanged(a);
            return A(0);
        case "expandBranchCity": {
            int type = n(x[0]);
            Map<String, Object> cond = _cfg.row("config_expand_city_condition", "map_type", type, "map_level", 1);
            if (cond == null) return A(0x4E25);
            if (a.maps.containsKey(type)) return A(0x4E23);
            if (a.level < GameConfig.i(cond, "need_level")) return A(0x4E24);
            if (!pay(a, false, GameConfig.i(cond, "coin"))) return A(0xbb9);
            a.maps.put(type, GameConfig.i(cond, "expand_size"));
            return A(0, type, 0, GameConfig.i(cond, "expand_size"));
        }
        case "updateElements": {
            Object[] moves = arr(x[0]);
            List<Facility> moved = new ArrayList<Facility>();
            List<Integer> old = new ArrayList<Integer>();
            for (Object m : moves) {
                Object[] move = arr(m);
                Facility g = own(a, move[1], n(move[0]));
                moved.add(g);
                old.add(g.wid);
                g.wid = n(move[2]);
            }
            for (Facility g : moved) {
                if ((code = placeError(a, g)) != 0) {
                    for (int i = 0; i < moved.size(); i++) moved.get(i).wid = old.get(i);
                    return A(code);
                }
            }
            return A(0, moved.isEmpty() ? MAIN_MAP : moved.get(0).wid / 1000000);
        }

        // ---- buildings
        case "createBuilding": {
            int bid = n(x[0]);
            Map<String, Object> cfg = _cfg.row("config_building", "bid", bid);
            Map<String, Object> cond = _cfg.row("config_building_condition", "bid", bid, "level", 1);
            if (cfg == null || cond == null) return A(2008);
            if (a.level < GameConfig.i(cfg, "need_level")) return A(1005);
            f = new Facility(1, 0, bid, n(x[1]));
            if ((code = placeError(a, f)) != 0) return A(code);
            boolean crystals = GameConfig.i(cfg, "gold") > 0;
            int price = crystals ? GameConfig.i(cfg, "gold") : GameConfig.i(cond, "cost_coin") * rate(1, bid) / 1000;
            if ((crystals ? a.gold : a.coin) < price) return A(crystals ? 0xbba : 0xbb9);
            if ((code = takeMaterials(a, _cfg.rows("config_building_material_condition", "bid", bid, "level", 1), a.materials, 0x7531)) != 0) return A(code);
            pay(a, crystals, price);
            f = add(a, 1, bid, n(x[1]));
            f.direction = n(x[2]);
            f.status = 0;
            f.duration = GameConfig.i(cond, "cost_duration") * 1000L;
            f.end = now() + f.duration;
            gainExp(a, GameConfig.i(cond, "upgrade_exp"));
            int type = GameConfig.i(cfg, "type");
            progress(a, 1, type >= 4 && type <= 7 ? 4 : 1, bid, 1);
            return A(0, (int) f.sid, bid, f.wid, 0, 0, -price, happiness(a), GameConfig.i(cond, "upgrade_exp"));
        }
        case "checkBuildingState":
            f = own(a, x[0], 1);
            settle(f);
            return A(0, f.status, f.level, seconds(f.end));
        case "harvestBuilding":
        case "harvestMojo": {
            f = own(a, x[0], 1);
            settle(f);
            if (f.stored || f.status != 2 || f.end > now()) {
                return A(fn.equals("harvestMojo") ? 0xc351 : 2016, f.status, seconds(f.end), (int) (f.duration / 1000));
            }
            Map<String, Object> lv = _cfg.row("config_building_level", "bid", f.id, "level", f.level);
            int amount = GameConfig.i(lv, "produce_coin"), exp = GameConfig.i(lv, "produce_exp");
            f.helpUid = 0;
            f.helpName = "";
            startPhase(f, now());
            if (fn.equals("harvestMojo")) {
                a.gold += amount;
                gainExp(a, exp);
                return A(0, f.status, seconds(f.end), amount);
            }
            a.coin += amount;
            gainExp(a, exp);
            progress(a, 2, 1, f.id, 1);
            return A(0, f.status, seconds(f.end), amount, exp, 0);
        }
        case "createMaterial": {
            f = own(a, x[0], 1);
            settle(f);
            Map<String, Object> fac = _cfg.row("config_factory", "bid", f.id, "level", f.level, "duration_id", n(x[1]));
            if (fac == null) return A(1008);
            if (f.stored || f.status != 4) return A(1006);
            if (!pay(a, false, GameConfig.i(fac, "coin"))) return A(0xbb9);
            f.status = 2;
            f.durationId = n(x[1]);
            f.duration = GameConfig.i(fac, "duration") * 1000L;
            f.end = now() + f.duration;
            return A(0, 0, -GameConfig.i(fac, "coin"), 2, (int) (f.duration / 1000));
        }
        case "harvestMaterial": {
            f = own(a, x[0], 1);
            settle(f);
            if (f.stored || f.status != 2 || f.end > now()) {
                return A(0x7532, f.status, seconds(f.end), f.durationId, (int) (f.duration / 1000));
            }
            Map<String, Object> fac = _cfg.row("config_factory", "bid", f.id, "level", f.level, "duration_id", f.durationId);
            int mid = GameConfig.i(fac, "mid");
            addTo(a.materials, mid, GameConfig.i(fac, "count"));
            gainExp(a, GameConfig.i(fac, "produce_exp"));
            progress(a, 8, 3, mid, GameConfig.i(fac, "count"));
            f.status = 4;
            f.duration = 0;
            f.end = now();
            return A(0, mid, a.materials.get(mid), 4, 0, GameConfig.i(fac, "produce_exp"));
        }
        case "accelerateBuildingUsingMojo": {
            f = own(a, x[0], 1);
            settle(f);
            if (f.stored || f.status == 4 || f.end <= now()) return A(2009);
            int price = speedUpCrystals(f.end);
            if (!pay(a, true, price)) return A(0xbba);
            f.end = now();
            settle(f);
            progress(a, 7, 0, 0, 1);
            return A(0, f.status, f.level, seconds(f.end), -price);
        }
        case "upgradeBuilding": {
            f = own(a, x[0], 1);
            settle(f);
            if (f.stored || (f.status != 2 && f.status != 4)) return A(2006, f.status, seconds(f.end));
            Map<String, Object> cond = _cfg.row("config_building_condition", "bid", f.id, "level", f.level + 1);
            if (cond == null) return A(2007);
            boolean isCastle = buildingType(f.id) == CASTLE_TYPE;
            if (isCastle) {
                if ((code = castleMissionCode(a, f)) != 0) return A(code);
                if (a.level < GameConfig.i(_cfg.row("config_castle_condition", "level", f.level + 1), "need_level")) return A(1005);
            }
            int price = GameConfig.i(cond, "cost_coin");
            if (a.coin < price) return A(0xbb9);
            if ((code = takeMaterials(a, _cfg.rows("config_building_material_condition", "bid", f.id, "level", f.level + 1), a.materials, 0x7531)) != 0) return A(code);
            pay(a, false, price);
            int exp = GameConfig.i(cond, "upgrade_exp");
            gainExp(a, exp);
            f.helpUid = 0;
            f.helpName = "";
            if (!isCastle) {
                f.status = 1;
                f.duration = GameConfig.i(cond, "cost_duration") * 1000L;
                f.end = now() + f.duration;
                return A(0, 0, 1, (int) (f.duration / 1000), -price, exp);
            }
            f.level++;
            upgraded(a, f);
            startPhase(f, now());
            int oldSize = a.maps.get(MAIN_MAP);
            Map<String, Object> grow = _cfg.row("config_expand_city_condition", "map_type", MAIN_MAP, "map_level", f.level);
            int newSize = grow == null ? oldSize : Math.max(oldSize, GameConfig.i(grow, "expand_size"));
            int shift = (newSize - oldSize) / 2;
            a.maps.put(MAIN_MAP, newSize);
            for (Facility g : a.facilities) {
                if (!g.stored && g.wid / 1000000 == MAIN_MAP) g.wid += shift * 1000 + shift;
            }
            return A(0, 0, f.status, seconds(f.end), -price, exp, newSize);
        }
        case "oneKeyHarvest": {
            own(a, x[0], 1);
            int map = n(x[1]);
            if (!pay(a, true, ONE_KEY_HARVEST_CRYSTALS)) return A(0xbba);
            int coins = 0, exp = 0, crystals = -ONE_KEY_HARVEST_CRYSTALS;
            List<Object> materials = new ArrayList<Object>(), buildings = new ArrayList<Object>(), farms = new ArrayList<Object>();
            for (Facility g : a.facilities) {
                if (g.stored || g.wid / 1000000 != map) continue;
                settle(g);
                if (g.kind == 2 && g.status == 2 && g.end <= now()) {
                    Map<String, Object> farm = _cfg.row("config_farm", "fid", g.fid);
                    coins += GameConfig.i(farm, "produce_coin");
                    exp += GameConfig.i(farm, "produce_exp");
                    g.status = 1;
                    g.watered = 0;
                    farms.add(A((int) g.sid));
                } else if (g.kind == 1 && g.status == 2 && g.end <= now()) {
                    int type = buildingType(g.id);
                    if (type == 2) {
                        Map<String, Object> fac = _cfg.row("config_factory", "bid", g.id, "level", g.level, "duration_id", g.durationId);
                        addTo(a.materials, GameConfig.i(fac, "mid"), GameConfig.i(fac, "count"));
                        materials.add(A(GameConfig.i(fac, "mid"), GameConfig.i(fac, "count")));
                        exp += GameConfig.i(fac, "produce_exp");
                        g.status = 4;
                        g.duration = 0;
                        g.end = now();
                    } else {
                        Map<String, Object> lv = _cfg.row("config_building_level", "bid", g.id, "level", g.level);
                        if (type == 6) crystals += GameConfig.i(lv, "produce_coin");
                        else coins += GameConfig.i(lv, "produce_coin");
                        exp += GameConfig.i(lv, "produce_exp");
                        g.helpUid = 0;
                        g.helpName = "";
                        startPhase(g, now());
                    }
                    buildings.add(A((int) g.sid, g.status, seconds(g.end)));
                }
            }
            a.coin += coins;
            a.gold += crystals + ONE_KEY_HARVEST_CRYSTALS;
            gainExp(a, exp);
            return A(0, coins, exp, crystals, materials.toArray(), A(A(1, buildings.toArray()), A(2, farms.toArray())), 0);
        }
        case "sellBuilding":
            f = own(a, x[0], 1);
            if (buildingType(f.id) == CASTLE_TYPE) return A(2001);
            a.facilities.remove(f);
            a.coin += sellPrice(1, f.id);
            return A(0, sellPrice(1, f.id), happiness(a));
        case "buildingToWarehouse": {
            f = own(a, x[0], 1);
            int type = buildingType(f.id);
            if (type == CASTLE_TYPE) return A(0x13881);
            if (type == 4 || type == 5 || type == 7) return A(0x13882);
            if (f.stored) return A(0x13883);
            f.stored = true;
            f.helpUid = 0;
            f.helpName = "";
            return A(0, happiness(a));
        }
        case "buildingOutWarehouse":
            f = own(a, x[0], 1);
            if (!f.stored) return A(0x13885);
            f.wid = n(x[1]);
            f.stored = false;
            if ((code = placeError(a, f)) != 0) {
                f.stored = true;
                return A(code);
            }
            f.direction = n(x[2]);
            startPhase(f, now());
            return A(0, 0, 0, f.wid, 0, 0, f.status, (int) (f.duration / 1000), happiness(a));
        case "sellBuildingInWarehouse":
            return sellStored(a, 1, n(x[0]), n(x[1]), arr(x[2]));

        // ---- decors
        case "createDecor": {
            int did = n(x[0]);
            Map<String, Object> cfg = _cfg.row("config_decor", "did", did);
            if (cfg == null) return A(1008);
            if (a.level < GameConfig.i(cfg, "need_level")) return A(1005);
            f = new Facility(3, 0, did, n(x[1]));
            if ((code = placeError(a, f)) != 0) return A(code);
            boolean crystals = GameConfig.i(cfg, "gold") > 0;
            int price = crystals ? GameConfig.i(cfg, "gold") : GameConfig.i(cfg, "cost_coin") * rate(3, did) / 1000;
            if ((crystals ? a.gold : a.coin) < price) return A(crystals ? 0xbba : 0xbb9);
            List<Map<String, Object>> avatars = _cfg.rows("config_decor_avatar_condition", "did", did);
            for (Map<String, Object> m : avatars) {
                Integer have = a.avatars.get(GameConfig.i(m, "aid"));
                if (have == null || have < GameConfig.i(m, "count")) return A(1004);
            }
            if ((code = takeMaterials(a, _cfg.rows("config_decor_material_condition", "did", did), a.materials, 0x7531)) != 0) return A(code);
            takeMaterials(a, avatars, a.avatars, 1004);
            pay(a, crystals, price);
            f = add(a, 3, did, n(x[1]));
            gainExp(a, GameConfig.i(cfg, "create_exp"));
            progress(a, 4, 2, did, 1);
            return A(0, (int) f.sid, did, f.wid, -price, happiness(a), GameConfig.i(cfg, "create_exp"));
        }
        case "sellDecor":
            f = own(a, x[0], 3);
            a.facilities.remove(f);
            a.coin += sellPrice(3, f.id);
            return A(0, sellPrice(3, f.id), happiness(a));
        case "decorToWarehouse":
            f = own(a, x[0], 3);
            if (f.stored) return A(0x13884);
            f.stored = true;
            return A(0, happiness(a));
        case "decorOutWarehouse":
            f = own(a, x[0], 3);
            if (!f.stored) return A(0x13886);
            f.wid = n(x[1]);
            f.stored = false;
            if ((code = placeError(a, f)) != 0) {
                f.stored = true;
                return A(code);
            }
            return A(0, 0, 0, f.wid, happiness(a));
        case "sellDecorInWarehouse":
            return sellStored(a, 3, n(x[0]), 0, arr(x[1]));

        // ---- farmlands
        case "createFarmland": {
            int lid = n(x[0]);
            Map<String, Object> cfg = _cfg.row("config_farmland", "lid", lid);
            if (cfg == null) return A(1008);
            int type = GameConfig.i(cfg, "type");
            if (type == 1) {
                int count = 0;
                for (Facility g : a.facilities) {
                    if (g.kind == 2 && GameConfig.i(_cfg.row("config_farmland", "lid", g.id), "type") == 1) count++;
                }
                if (count >= GameConfig.i(_cfg.row("config_sys_user", "level", a.level), "farm_limit")) return A(5002);
            }
            f = new Facility(2, 0, lid, n(x[1]));
            if ((code = placeError(a, f)) != 0) return A(code);
            int price = GameConfig.i(cfg, "price") * rate(2, lid) / 1000;
            if (!pay(a, type == 2, price)) return A(type == 2 ? 0xbba : 0xbb9);
            f = add(a, 2, lid, n(x[1]));
            f.status = 1;
            gainExp(a, GameConfig.i(cfg, "create_exp"));
            progress(a, 1, 12, lid, 1);
            return A(0, (int) f.sid, lid, f.wid, type == 2 ? 2 : 1, -price, GameConfig.i(cfg, "create_exp"), happiness(a));
        }
        case "createFarm": {
            int fid = n(x[0]);
            f = own(a, x[1], 2);
            if (f.stored || f.status != 1) return f.status == 2 ? A(5004, 2, f.fid, seconds(f.end), (int) (f.duration / 1000)) : A(5006, f.stored ? 3 : f.status);
            Map<String, Object> farm = _cfg.row("config_farm", "fid", fid);
            if (farm == null) return A(1008);
            if (a.level < GameConfig.i(farm, "need_level")) return A(1005);
            if (!pay(a, false, GameConfig.i(farm, "cost_coin"))) return A(0xbb9);
            f.status = 2;
            f.fid = fid;
            f.watered = 0;
            f.duration = GameConfig.i(farm, "produce_duration") * 1000L;
            f.end = now() + f.duration;
            gainExp(a, GameConfig.i(farm, "create_exp"));
            progress(a, 3, 5, fid, 1);
            return A(0, (int) (f.duration / 1000), -GameConfig.i(farm, "cost_coin"));
        }
        case "harvestFarm": {
            f = own(a, x[0], 2);
            if (f.stored || f.status != 2) return A(0x1390, f.stored ? 3 : f.status);
            if (f.end > now()) return A(5003, 2, f.fid, seconds(f.end), (int) (f.duration / 1000));
            Map<String, Object> farm = _cfg.row("config_farm", "fid", f.fid);
            f.status = 1;
            f.watered = 0;
            a.coin += GameConfig.i(farm, "produce_coin");
            gainExp(a, GameConfig.i(farm, "produce_exp"));
            progress(a, 9, 5, f.fid, 1);
            return A(0, GameConfig.i(farm, "produce_coin"), GameConfig.i(farm, "produce_exp"), 0);
        }
        case "speedUpFarm": {
            f = own(a, x[0], 2);
            if (f.stored || f.status != 2 || f.end <= now()) return A(1006);
            int price = speedUpCrystals(f.end);
            if (!pay(a, true, price)) return A(0xbba);
            f.end = now();
            progress(a, 7, 0, 0, 1);
            return A(0, -price);
        }
        case "sellFarmland":
            f = own(a, x[0], 2);
            a.facilities.remove(f);
            a.coin += sellPrice(2, f.id);
            return A(0, sellPrice(2, f.id), happiness(a));
        case "farmlandToWarehouse":
            f = own(a, x[0], 2);
            if (f.stored) return A(0x13887, 3);
            if (f.status == 2) return A(5005);
            f.stored = true;
            return A(0, happiness(a));
        case "farmlandOutWarehouse":
            f = own(a, x[0], 2);
            if (!f.stored) return A(0x13887);
            f.wid = n(x[1]);
            f.stored = false;
            if ((code = placeError(a, f)) != 0) {
                f.stored = true;
                return A(code);
            }
            f.status = 1;
            return A(0, happiness(a));
        case "sellFarmlandInWarehouse":
            return sellStored(a, 2, n(x[0]), 0, arr(x[1]));

        // ---- messages
        case "sendMsg": {
            GameAccount to = _server.account(n(x[0]));
            if (to == null) return A(0x1771);
            to.messages.add(new GameAccount.Message(_server.nextId(), a.uid, a.name, now() / 1000, (String) x[1]));
            return A(0);
        }
        case "deleteReceivedMsg":
            for (GameAccount.Message m : a.messages) {
                if (m.mid == ((Number) x[0]).longValue()) {
                    a.messages.remove(m);
                    return A(0);
                }
            }
            return A(1001);
        case "deleteAllReceivedMsg":
            a.messages.clear();
            return A(0);

        // ---- gifts and lucky wheel
        case "sendFriendGift": {
            GameAccount to = _server.account(n(x[0]));
            if (to == null) return A(0x1771);
            if (a.giftSentTo.contains(to.uid)) return A(0x1b5a);
            List<Map<String, Object>> materials = _cfg.rows("config_material");
            List<Map<String, Object>> decors = _cfg.rows("config_decor");
            if (materials.isEmpty() && decors.isEmpty()) return A(1008);
            GameAccount.Gift gift = !materials.isEmpty()
                    ? new GameAccount.Gift(_server.nextId(), a.uid, a.name, 2, GameConfig.i(materials.get(_random.nextInt(materials.size())), "mid"), GIFT_COUNT)
                    : new GameAccount.Gift(_server.nextId(), a.uid, a.name, 1, GameConfig.i(decors.get(_random.nextInt(decors.size())), "did"), 1);
            to.gifts.add(gift);
            a.giftSentTo.add(to.uid);
            return A(0);
        }
        case "openFriendGift": {
            GameAccount.Gift gift = null;
            for (GameAccount.Gift g : a.gifts) {
                if (g.gid == ((Number) x[0]).longValue() && !g.opened) gift = g;
            }
            if (gift == null) return A(0x1b59);
            if (n(x[1]) == 0) {
                if (a.freeGiftOpens <= 0) return A(0x1b5d);
                a.freeGiftOpens--;
            } else if (!pay(a, true, GIFT_OPEN_CRYSTALS)) {
                return A(0xbba);
            }
            gift.opened = true;
            if (gift.type == 1) {
                Facility d = add(a, 3, gift.itemId, 0);
                d.stored = true;
                return A(0, 1, gift.itemId, gift.count, (int) d.sid, 0);
            }
            addTo(a.materials, gift.itemId, gift.count);
            return A(0, 2, gift.itemId, gift.count, 0);
        }
        case "showLuckyChance":
            if (a.wheel == null) a.wheel = nextWheelPrize(a);
            return A(0, a.freeSpins, a.wheel[0], a.wheel[1], a.wheel[2]);
        case "receiveLuckyWheelGift": {
            int[] prize = a.wheel;
            if (prize == null || prize[0] != n(x[0]) || prize[1] != n(x[1]) || prize[2] != n(x[2])) return A(0x1b5c);
            if (a.freeSpins > 0) a.freeSpins--;
            else if (!pay(a, true, SPIN_CRYSTALS)) return A(0xbba);
            Integer sid = null;
            if (prize[0] == 1 || prize[0] == 2) a.coin += prize[2];
            else if (prize[0] == 6) a.gold += prize[2];
            else if (prize[0] == 3) addTo(a.materials, prize[1], prize[2]);
            else {
                Facility g = add(a, prize[0] == 4 ? 3 : 1, prize[1], 0);
                g.stored = true;
                sid = (int) g.sid;
            }
            a.wheel = nextWheelPrize(a);
            return sid == null ? A(0, a.wheel[0], a.wheel[1], a.wheel[2]) : A(0, a.wheel[0], a.wheel[1], a.wheel[2], sid);
        }
        case "christmasSendGift": {
            GameAccount o = _server.account(a.visiting);
            if (o == null || !o.system) return A(0x1b5f);
            if (o.christmasGiftsLeft <= 0 || a.christmasGifts.containsKey(o.uid)) return A(0x1b5e);
            int[] prize = christmasPrize();
            Integer sid = null;
            if (prize[0] == 2) addTo(a.materials, prize[1], prize[2]);
            else if (prize[0] == 4) addTo(a.avatars, prize[1], prize[2]);
            else {
                Facility g = add(a, prize[0] == 1 ? 1 : 3, prize[1], 0);
                g.stored = true;
                sid = (int) g.sid;
            }
            o.christmasGiftsLeft--;
            a.christmasGifts.put(o.uid, prize);
            return A(0, sid == null ? A(prize[0], prize[1], prize[2]) : A(prize[0], prize[1], prize[2], sid));
        }

        // ---- friends and visits
        case "listFriends": {
            int page = n(x[0]), pageSize = n(x[1]);
            List<Integer> ids = new ArrayList<Integer>(a.friends);
            Collections.sort(ids);
            List<Object> rows = new ArrayList<Object>();
            for (int i = page * pageSize; i < ids.size() && i < (page + 1) * pageSize; i++) {
                rows.add(userRow(_server.account(ids.get(i)), a));
            }
            return A(0, ids.size(), rows.toArray());
        }
        case "listNeighbors": {
            List<Object> rows = new ArrayList<Object>();
            for (GameAccount o : _server.accounts()) {
                if (o != a && !a.friends.contains(o.uid) && rows.size() < NEIGHBOR_COUNT) rows.add(userRow(o, null));
            }
            return A(0, rows.toArray());
        }
        case "inviteFriend":
        case "makeFriends": {
            GameAccount o = fn.equals("makeFriends") ? _server.account(n(x[0])) : _server.byPassport((String) x[0]);
            if (o == null) return A(0x1771);
            if (o == a) return A(0x1773);
            if (a.friends.contains(o.uid)) return A(0x1772);
            a.friends.add(o.uid);
            o.friends.add(a.uid);
            return A(0);
        }
        case "deleteFriend": {
            GameAccount o = _server.account(n(x[0]));
            if (o == null || !a.friends.remove(o.uid)) return A(0x1771);
            o.friends.remove(a.uid);
            return A(0);
        }
        case "loadFriendDatas": {
            GameAccount o = _server.account(n(x[0]));
            if (o == null) return A(0x1771);
            a.visiting = o.uid;
            Integer helps = a.helpsDone.get(o.uid), waters = a.watersDone.get(o.uid);
            List<Object> maps = new ArrayList<Object>();
            for (Map.Entry<Integer, Integer> e : o.maps.entrySet()) maps.add(A(e.getKey(), e.getValue()));
            int hap = 0;
            for (Object h : happiness(o)) hap += (Integer) h;
            return A(0, a.friends.contains(o.uid) ? 1 : 0, HELPS_PER_CITY_PER_DAY - (helps == null ? 0 : helps),
                    WATERS_PER_CITY_PER_DAY - (waters == null ? 0 : waters),
                    A(o.level, o.exp, o.photoId, hap, a.giftSentTo.contains(o.uid) ? 1 : 0), maps.toArray(),
                    placed(o, 3, true), placed(o, 2, true), placed(o, 1, true),
                    o.system && !a.christmasGifts.containsKey(o.uid) ? o.christmasGiftsLeft : 0);
        }
        case "helpBuilding": {
            GameAccount o = _server.account(n(x[0]));
            if (o == null) return A(0x1771);
            f = own(o, x[1], 1);
            settle(f);
            Integer helps = a.helpsDone.get(o.uid);
            if (helps != null && helps >= HELPS_PER_CITY_PER_DAY) return A(9006);
            if (f.helpUid != 0) return A(9002);
            Map<String, Object> lv = _cfg.row("config_building_level", "bid", f.id, "level", f.level);
            if (f.stored || f.status != 2 || buildingType(f.id) != 1 || lv == null) return A(0x232b);
            long produce = GameConfig.i(lv, "produce_duration") * 1000L;
            long left = Math.max(0, f.end - now());
            int reward = produce == 0 || left == 0 ? 1 : Math.max(1, (int) Math.ceil((double) left / produce * GameConfig.i(lv, "produce_coin")));
            f.helpUid = a.uid;
            f.helpName = a.name;
            o.coin += reward;
            o.helpRewards.add(new GameAccount.HelpReward(a.name, f.id, f.level, reward));
            a.helpsDone.put(o.uid, (helps == null ? 0 : helps) + 1);
            return A(0, 0);
        }
        case "waterFarm": {
            GameAccount o = _server.account(n(x[0]));
            if (o == null) return A(0x1771);
            f = own(o, x[1], 2);
            Integer waters = a.watersDone.get(o.uid);
            if (waters != null && waters >= WATERS_PER_CITY_PER_DAY) return A(9001);
            if (f.stored || f.status != 2) return A(9005);
            if (f.watered != 0) return A(9004);
            if (f.end <= now()) return A(5007);
            f.watered = 1;
            a.watersDone.put(o.uid, (waters == null ? 0 : waters) + 1);
            a.coin += WATER_COIN;
            gainExp(a, WATER_EXP);
            return A(0, WATER_COIN, WATER_EXP, 0);
        }
        case "showHelpReward": {
            List<Object> rows = new ArrayList<Object>();
            for (GameAccount.HelpReward h : a.helpRewards) rows.add(A(h.helperName, h.bid, h.level, h.coin));
            a.helpRewards.clear();
            return A(0, rows.toArray());
        }

        // ---- missions
        case "finishTarget":
        case "finishTargetWithMojo": {
            int mid = n(x[0]), tid = n(x[1]);
            Map<Integer, Integer> targets = a.missions.get(mid);
            if (targets == null) return A(0xEA62);
            Integer left = targets.get(tid);
            if (left == null) return A(0xEA64);
            if (left == 0) return A(0xEA63);
            if (fn.equals("finishTarget")) {
                if (!md5("" + mid + tid + VERIFY_SALT).equals(x[2])) return A(1010);
                finishTarget(a, mid, tid);
                return A(0);
            }
            int price = GameConfig.i(_cfg.row("config_target", "tid", tid), "mojo");
            if (price <= 0) return A(0xEA61);
            if (!pay(a, true, price)) return A(0xbba);
            a.missionsProgress.add(A(mid, tid, 0));
            finishTarget(a, mid, tid);
            return A(0, -price);
        }

        // ---- crystals
        case "getFreeCrystal": {
            Object[] offer = null;
            for (Object[] o : _server.offers) {
                if (o[0].equals(n(x[0]))) offer = o;
            }
            if (offer == null || !md5("" + x[0] + VERIFY_SALT).equals(x[1])) return A(1010);
            if (!a.freeCrystalsGot.add(n(x[0]))) return A(90001);
            a.gold += n(offer[5]);
            return A(0, offer[5]);
        }
        case "getVerifyNonce": {
            int p1 = 1 + _random.nextInt(100000), p2 = 1 + _random.nextInt(100000);
            a.verifyNonce = (long) p1 * p2;
            return A(0, p1, p2);
        }
        case "verifyPurchase": {
            // No key to check the store's signature with: a purchase passes on a signature, the
            // nonce this player was handed last (used once) and orders of the crystal packs.
            JSONObject data;
            try {
                if (((String) x[0]).isEmpty()) return A(0xbbc);
                data = new JSONObject((String) x[1]);
            } catch (Exception e) {
                return A(0xbbc);
            }
            if (data.optLong("nonce") == 0 || data.optLong("nonce") != a.verifyNonce) return A(0xbbb);
            a.verifyNonce = 0;
            JSONArray orders = data.optJSONArray("orders");
            if (orders == null || orders.length() == 0) return A(0xbbd);
            List<Object> ids = new ArrayList<Object>();
            int crystals = 0;
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.optJSONObject(i);
                Integer pack = order == null ? null : CRYSTAL_PACKS.get(order.optString("productId"));
                if (pack == null) return A(0xbbc);
                if (order.optInt("purchaseState", -1) == 0) crystals += pack;
                ids.add(order.optString("notificationId"));
            }
            a.gold += crystals;
            return A(0, ids.toArray(), crystals);
        }
        default:
            throw new Refused(1);
        }
    }

    private Object[] sellStored(GameAccount a, int kind, int id, int level, Object[] sids) {
        List<Facility> sold = new ArrayList<Facility>();
        for (Object sid : sids) {
            Facility f = own(a, sid, kind);
            if (!f.stored || f.id != id || (kind == 1 && f.level != level)) {
                return A(kind == 1 ? 0x13885 : kind == 3 ? 0x13886 : 0x13887);
            }
            sold.add(f);
        }
        a.facilities.removeAll(sold);
        a.coin += sold.size() * sellPrice(kind, id);
        return A(0);
    }
}
