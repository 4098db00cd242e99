/*
 * One player's state as the game server stand-in keeps it in memory (see GameServer): account,
 * maps, facilities with their positions and timers, warehouse, materials, avatars, missions,
 * messages, gifts, friends and help records. Everything here was made from what clients sent.
 * Tests read the public fields through GameServer.account(passport).
 */
package host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GameAccount {
    /** A building (kind 1), farmland (kind 2) or decor (kind 3), placed or in the warehouse. */
    public static final class Facility {
        public final int kind;
        public final long sid;
        public final int id;
        public int wid;
        public int direction;
        public int level = 1;
        /** Buildings: 0 building, 1 upgrading, 2 producing, 4 idle. Farmlands: 1 idle, 2 planted. */
        public int status;
        public boolean stored;
        /** End of the current timed phase and its full length, in ms. */
        public long end;
        public long duration;
        /** Factory production choice; planted farm id. */
        public int durationId;
        public int fid;
        public int watered;
        public int helpUid;
        public String helpName = "";

        Facility(int kind, long sid, int id, int wid) {
            this.kind = kind;
            this.sid = sid;
            this.id = id;
            this.wid = wid;
        }
    }

    public static final class Message {
        public final long mid;
        public final int fromUid;
        public final String fromName;
        public final long timeSec;
        public final String text;
        public boolean delivered;

        Message(long mid, int fromUid, String fromName, long timeSec, String text) {
            this.mid = mid;
            this.fromUid = fromUid;
            this.fromName = fromName;
            this.timeSec = timeSec;
            this.text = text;
        }
    }

    public static final class Gift {
        public final long gid;
        public final int fromUid;
        public final String fromName;
        /** 1 decor, 2 material. */
        public final int type;
        public final int itemId;
        public final int count;
        public boolean delivered;
        public boolean opened;

        Gift(long gid, int fromUid, String fromName, int type, int itemId, int count) {
            this.gid = gid;
            this.fromUid = fromUid;
            this.fromName = fromName;
            this.type = type;
            this.itemId = itemId;
            this.count = count;
        }
    }

    /** A friend's help on one of this player's buildings, shown once through showHelpReward. */
    public static final class HelpReward {
        public final String helperName;
        public final int bid;
        public final int level;
        public final int coin;

        HelpReward(String helperName, int bid, int level, int coin) {
            this.helperName = helperName;
            this.bid = bid;
            this.level = level;
            this.coin = coin;
        }
    }

    public final int uid;
    public final String passport;
    /** The md5 the client sends (Utils.md5 of the typed password). */
    public String password;
    public String name;
    public int photoId;
    public int level;
    public int exp;
    public int coin;
    public int gold;

    /** Map type to size, in the order they were opened. */
    public final Map<Integer, Integer> maps = new LinkedHashMap<Integer, Integer>();
    public final List<Facility> facilities = new ArrayList<Facility>();
    public final Map<Integer, Integer> materials = new LinkedHashMap<Integer, Integer>();
    public final Map<Integer, Integer> avatars = new LinkedHashMap<Integer, Integer>();
    /** Active mission id to (target id to remaining count); finished mission ids. */
    public final Map<Integer, Map<Integer, Integer>> missions = new LinkedHashMap<Integer, Map<Integer, Integer>>();
    public final Set<Integer> finishedMissions = new HashSet<Integer>();
    public final List<Message> messages = new ArrayList<Message>();
    public final List<Gift> gifts = new ArrayList<Gift>();
    public final Set<Integer> friends = new HashSet<Integer>();
    public final List<HelpReward> helpRewards = new ArrayList<HelpReward>();
    /** A system account gives Christmas gifts to the players who visit it, while it has some left. */
    public boolean system;
    public int christmasGiftsLeft;
    /** The Christmas gift got from each system account: its uid to [type, id, count]. */
    public final Map<Integer, int[]> christmasGifts = new HashMap<Integer, int[]>();
    /** The uploaded avatar image, as received. */
    public byte[] image;
    /** Free-crystal offers claimed; client errors reported (clientToLog arguments). */
    public final Set<Integer> freeCrystalsGot = new HashSet<Integer>();
    public final List<Object[]> clientLogs = new ArrayList<Object[]>();

    // session
    int sessionId;
    boolean loaded;
    int levelReached = -1;
    /** The city last loaded with loadFriendDatas. */
    int visiting;
    final List<Object> newMissions = new ArrayList<Object>();
    final List<Object> missionsProgress = new ArrayList<Object>();
    final List<Object> deliverBuildings = new ArrayList<Object>();

    // daily counters (UTC day of the server clock)
    long day = -1;
    int freeGiftOpens;
    int freeSpins;
    final Set<Integer> giftSentTo = new HashSet<Integer>();
    final Map<Integer, Integer> helpsDone = new HashMap<Integer, Integer>();
    final Map<Integer, Integer> watersDone = new HashMap<Integer, Integer>();

    // lucky wheel prize on offer: grid, gift id, count
    int[] wheel;
    long verifyNonce;

    GameAccount(int uid, String passport, String password, String name) {
        this.uid = uid;
        this.passport = passport;
        this.password = password;
        this.name = name;
    }

    public List<Facility> facilities(int kind) {
        List<Facility> out = new ArrayList<Facility>();
        for (Facility f : facilities) {
            if (f.kind == kind) out.add(f);
        }
        return out;
    }

    public Facility facility(long sid) {
        for (Facility f : facilities) {
            if (f.sid == sid) return f;
        }
        return null;
    }
}
