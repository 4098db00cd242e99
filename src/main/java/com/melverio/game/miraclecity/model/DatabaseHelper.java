/*
 * Serves the game's configuration tables from a prebuilt SQLite file, addressed by content URIs.
 * getInstance creates one shared helper and runs createDataBase, which overwrites the on-disk file
 * with the bundled asset whenever the file's stored user version differs from DATABASE_VERSION.
 * initUriMatcher fills a static matcher, and query and insert both switch on its match codes.
 * query maps most codes to one table and a few to joins narrowed by appendWhere. insert finds a
 * row by the table's id columns and either adds it or updates the single match. onCreate and
 * onUpgrade are empty, so schema and data come from the copied file.
 */
package com.melverio.game.miraclecity.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.melverio.game.miraclecity.provider.MiracleCity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Relies on SQLiteOpenHelper only for opening and caching connections to mcity.db. The file's
 * contents are replaced wholesale by copyDataBase instead of being built or migrated through the
 * helper callbacks. Instances are meant to come from getInstance, since the constructor is
 * package-private and does no copying itself.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * One name serves three roles: the asset to copy from, the file under getDatabasePath that the
     * copy writes, and the database the base class opens. If these diverged, the helper would open
     * a file the copy never touched.
     */
    private static final String DATABASE_NAME = "mcity.db";
    /**
     * Passed to the base class and compared by createDataBase with the user version read from
     * disk. When the base class first opens a new or older file it stamps this number on it. The
     * bytes copied afterwards carry the asset's own stored version, so the next start compares
     * against that. Raising this number forces a fresh copy on the next start, which also discards
     * any rows insert had written into the old file.
     */
    private static final int DATABASE_VERSION = 28;
    /**
     * Match codes returned by sUriMatcher for the paths registered in initUriMatcher. They only
     * need to differ from each other and from UriMatcher.NO_MATCH, which is -1. Both query and
     * insert use them as case labels, so two equal values would not compile. No code relies on
     * their numeric order.
     */
    private static final int CONFIG_BUILDING = 1;
    private static final int CONFIG_BUILDING_PRODUCE_CONDITION = 11;
    private static final int CONFIG_BUILDING_CONDITION = 13;
    private static final int CONFIG_BUILDING_MATERIAL_CONDITION = 15;
    private static final int CONFIG_DECOR = 3;
    private static final int CONFIG_DECOR_MATERIAL_CONDITION = 17;
    private static final int CONFIG_DECOR_AVATAR_CONDITION = 18;
    private static final int CONFIG_FARM = 5;
    private static final int CONFIG_FARMLAND = 7;
    private static final int CONFIG_EXPAND_CITY_CONDITION = 21;
    private static final int CONFIG_FACTORY = 23;
    private static final int CONFIG_MATERIAL = 27;
    private static final int CONFIG_AVATAR = 28;
    private static final int CONFIG_SYS_USER = 31;
    private static final int CONFIG_MIRACLE = 33;
    private static final int CONFIG_MISSION = 40;
    private static final int CONFIG_REWARD = 42;
    private static final int CONFIG_TARGET = 44;
    private static final int CONFIG_MISSION_TARGET = 46;
    /**
     * Code for the path with a numeric mission segment followed by target. query answers it with a
     * three-table join, while insert has no case for it and throws.
     */
    private static final int CONFIG_MISSION_TARGET_ = 47;
    private static final int CONFIG_TARGET_DESCRIPTION = 48;
    private static final int CONFIG_HAPPINESS = 51;
    private static final int CONFIG_CASTLE_CONDITION = 61;
    private static final int CONFIG_GIFT_LUCKY = 63;
    private static final int CONFIG_BUILDING_EXTRA = 64;
    private static final int CONFIG_DECOR_EXTRA = 65;
    private static final int CONFIG_DISCOUNT = 66;
    
    /**
     * Codes for the _cn paths. Most select a _cn table of their own. CONFIG_TARGET_CN and
     * CONFIG_MISSION_TARGET_CN_ instead join the shared config_target and config_mission_target
     * tables with config_target_description_cn. Those two target codes appear only in query; every
     * other _cn code has a case in both query and insert.
     */
    private static final int CONFIG_BUILDING_CN = 101;
    private static final int CONFIG_DECOR_CN = 103;
    private static final int CONFIG_FARM_CN = 105;
    private static final int CONFIG_FARMLAND_CN = 107;
    private static final int CONFIG_MATERIAL_CN = 127;
    private static final int CONFIG_AVATAR_CN = 128;
    private static final int CONFIG_MISSION_CN = 140;
    private static final int CONFIG_TARGET_CN = 144;
    private static final int CONFIG_MISSION_TARGET_CN_ = 147;
    private static final int CONFIG_TARGET_DESCRIPTION_CN = 148;

    /**
     * Table names used verbatim in SQL by query, insert and the schema builders. Runtime data
     * comes from the copied asset file, so each name must match a table inside that file, or the
     * first query or insert against it fails with a no-such-table error.
     */
    private static final String CONFIG_BUILDING_TABLE_NAME = "config_building";
    /**
     * Reached through the CONFIG_BUILDING_PRODUCE_CONDITION code, which is registered under the
     * cfg_building_product_condition path. insert keys it by bid plus level.
     */
    private static final String CONFIG_BUILDING_LEVEL_TABLE_NAME = "config_building_level";
    private static final String CONFIG_BUILDING_CONDITION_TABLE_NAME = "config_building_condition";
    private static final String CONFIG_BUILDING_MATERIAL_CONDITION_TABLE_NAME = "config_building_material_condition";
    private static final String CONFIG_DECOR_MATERIAL_CONDITION_TABLE_NAME = "config_decor_material_condition";
    private static final String CONFIG_DECOR_AVATAR_CONDITION_TABLE_NAME = "config_decor_avatar_condition";
    private static final String CONFIG_DECOR_TABLE_NAME = "config_decor";
    private static final String CONFIG_FARM_TABLE_NAME = "config_farm";
    private static final String CONFIG_FARMLAND_TABLE_NAME = "config_farmland";
    private static final String CONFIG_EXPAND_CITY_CONDITION_TABLE_NAME = "config_expand_city_condition";
    private static final String CONFIG_FACTORY_TABLE_NAME = "config_factory";
    private static final String CONFIG_MATERIAL_TABLE_NAME = "config_material";
    private static final String CONFIG_AVATAR_TABLE_NAME = "config_avatar";
    private static final String CONFIG_SYS_USER_TABLE_NAME = "config_sys_user";
    private static final String CONFIG_MIRACLE_TABLE_NAME = "config_miracle";
    private static final String CONFIG_MISSION_TABLE_NAME = "config_mission";
    private static final String CONFIG_REWARD_TABLE_NAME = "config_reward";
    private static final String CONFIG_TARGET_TABLE_NAME = "config_target";
    /**
     * Joined by its type column into every target query, both the plain one and the mission-scoped
     * one. Rows whose validate is zero are excluded from those joins.
     */
    private static final String CONFIG_TARGET_DESCRIPTION_TABLE_NAME = "config_target_description";
    private static final String CONFIG_MISSION_TARGET_TABLE_NAME = "config_mission_target";
    private static final String CONFIG_HAPPINESS_TABLE_NAME = "config_happiness";
    private static final String CONFIG_CASTLE_CONDITION_TABLE_NAME = "config_castle_condition";
    private static final String CONFIG_GIFT_LUCKY_TABLE_NAME = "config_gift_lucky";
    /**
     * The two extra tables are joined into the building and decor queries, including the _cn
     * variants. A building or decor row therefore appears only when at least one extra row shares
     * its bid or did, and it appears once for each such extra row.
     */
    private static final String CONFIG_BUILDING_EXTRA_TABLE_NAME = "config_building_extra";
    private static final String CONFIG_DECOR_EXTRA_TABLE_NAME = "config_decor_extra";
    private static final String CONFIG_DISCOUNT_TABLE_NAME = "config_discount";
    
    private static final String CONFIG_BUILDING_CN_TABLE_NAME = "config_building_cn";
    private static final String CONFIG_DECOR_CN_TABLE_NAME = "config_decor_cn";
    private static final String CONFIG_FARM_CN_TABLE_NAME = "config_farm_cn";
    private static final String CONFIG_MATERIAL_CN_TABLE_NAME = "config_material_cn";
    private static final String CONFIG_AVATAR_CN_TABLE_NAME = "config_avatar_cn";
    private static final String CONFIG_MISSION_CN_TABLE_NAME = "config_mission_cn";
    private static final String CONFIG_TARGET_DESCRIPTION_CN_TABLE_NAME = "config_target_description_cn";
    private static final String CONFIG_FARMLAND_CN_TABLE_NAME = "config_farmland_cn";

    /**
     * Written only inside the synchronized block of getInstance. volatile lets the unlocked null
     * check there see a fully constructed helper rather than a partly published one.
     */
    private static volatile DatabaseHelper _instance;
    /**
     * Shared by every instance and empty until initUriMatcher runs. Before that, match returns
     * NO_MATCH for every URI, and both query and insert reach their default branch and throw.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Used only by the copy step, to locate the database file, open the asset and reach shared
     * preferences.
     */
    private final Context _context;

    /**
     * Does not open or create the database. The base class defers that to the first
     * getReadableDatabase or getWritableDatabase call, so constructing the helper leaves the file
     * on disk untouched.
     */
    DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        _context = context;
    }

    /**
     * Must run before the first real query, because it may replace the database file. The order
     * inside the branch matters. getReadableDatabase makes the base class create an empty file
     * stamped with DATABASE_VERSION. close then releases that connection so none is left on the
     * file. copyDataBase then overwrites it byte for byte. Example: on a fresh install
     * checkDataBase returns -1, which is not 28, so the copy runs. On a later start, if the stored
     * version reads 28, nothing is copied.
     */
    public void createDataBase() throws IOException {
        int dbVersion = checkDataBase();
        // A missing or unopenable file yields -1, which never equals the version constant, so it
        // always leads to a copy.
        if (dbVersion != DATABASE_VERSION) {
            // If the file on disk carries a higher version than DATABASE_VERSION, the base class's
            // default downgrade handling throws here, before anything is copied.
            getReadableDatabase();
            close();
            copyDataBase();
        }
    }

    /**
     * Returns the user version stored in the database file, or -1 when the file cannot be opened.
     * It opens the path directly instead of going through the helper, so it neither creates a
     * missing file nor triggers the helper's version handling.
     */
    private int checkDataBase() {
        SQLiteDatabase checkDB = null;
        int version = -1;
        try {
            File f = _context.getDatabasePath(DATABASE_NAME);
            // Without OPEN_CREATE the open fails for a missing file. That failure lands in the
            // catch below and leaves version at -1.
            checkDB = SQLiteDatabase.openDatabase(f.getAbsolutePath(), null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            // database does't exist yet.
        }

        if (checkDB != null) {
            version = checkDB.getVersion();
            checkDB.close();
        }

        return version;
    }

    /**
     * Streams the bundled asset over the database file, then records an int under the key version
     * in the private config preferences. The caller has already closed the helper, so no
     * connection is open while the bytes are replaced.
     */
    private void copyDataBase() throws IOException {
        // Open your local db as the input stream
        InputStream myInput = _context.getAssets().open(DATABASE_NAME);

        // Open the empty db as the output stream
        File f = _context.getDatabasePath(DATABASE_NAME);
        // Creates the databases folder if needed. mkdirs returns false when the folder already
        // exists, and that result is not checked.
        File parentfile = f.getParentFile();
        parentfile.mkdirs();

        // FileOutputStream truncates the existing file, so the empty database created by
        // getReadableDatabase is replaced rather than appended to.
        OutputStream myOutput = new FileOutputStream(f);

        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop. With a non-empty buffer it does
        // not return 0 before then, so the test stops only at the end. The asset is written in
        // chunks of at most 1024 bytes until read reports the end.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

        // Stores a fixed int under the key version in the private preferences file named config.
        // commit writes synchronously and reports success as a boolean.
        SharedPreferences preferenced = _context.getSharedPreferences(
                "config", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferenced.edit();
        edit.putInt("version", 12);
        edit.commit();
    }

    /**
     * Left empty because the tables come from the copied asset. When the base class creates a
     * brand-new file during createDataBase, that file has no tables until the copy overwrites it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Creates one index per table on the columns insert uses to find an existing row, which also
     * covers the join columns query uses. IF NOT EXISTS makes each statement a no-op when the
     * index is already there, so running this again is harmless. Each statement still fails if its
     * table does not exist yet.
     */
    private void createIndexes(SQLiteDatabase db) {
        String index = "CREATE INDEX IF NOT EXISTS config_building_index ON "
                + CONFIG_BUILDING_TABLE_NAME + "(bid);";
        db.execSQL(index);
        // The composite (bid, level) order lets SQLite use this index both for bid-only lookups
        // and for the bid=? AND level=? key in insert, by the leftmost-prefix rule.
        index = "CREATE INDEX IF NOT EXISTS config_building_level_index ON "
                + CONFIG_BUILDING_LEVEL_TABLE_NAME + "(bid, level);";
        db.execSQL(index);
        index = "CREATE INDEX IF NOT EXISTS config_building_condition_index ON "
                + CONFIG_BUILDING_CONDITION_TABLE_NAME + "(bid, level);";
        db.execSQL(index);
        // Three columns, in the order insert binds them for building material conditions.
        index = "CREATE INDEX IF NOT EXISTS config_building_material_condition_index ON "
                + CONFIG_BUILDING_MATERIAL_CONDITION_TABLE_NAME + "(bid, level, mid);";
        db.execSQL(index);
        index = "CREATE INDEX IF NOT EXISTS config_decor_material_condition_index ON "
                + CONFIG_DECOR_MATERIAL_CONDITION_TABLE_NAME + "(did, mid);";
        db.execSQL(index);
        index = "CREATE INDEX IF NOT EXISTS config_decor_avatar_condition_index ON "
                + CONFIG_DECOR_AVATAR_CONDITION_TABLE_NAME + "(did, aid);";
        db.execSQL(index);
        index = "CREATE INDEX IF NOT EXISTS config_decor_index ON " + CONFIG_DECOR_TABLE_NAME
                + "(did);";
        db.execSQL(index);
        index = "CREATE INDEX IF NOT EXISTS config_farm_index ON " + CONFIG_FARM_TABLE_NAME
                + "(fid);";
        db.execSQL(index);
        index = "CREATE INDEX IF NOT EXISTS config_farmland_index ON " + CONFIG_FARMLAND_TABLE_NAME
                + "(lid);";
        db.execSQL(index);
        index = "CREATE INDEX IF NOT EXISTS config_expand_city_condition_index ON "
                + CONFIG_EXPAND_CITY_CONDITION_TABLE_NAME + "(map_type, map_level);";
        db.execSQL(index);
        // Three columns, matching the bid, level and duration_id key that insert looks up for the
        // factory table.
        index = "CREATE INDEX IF NOT EXISTS config_factory_index ON " + CONFIG_FACTORY_TABLE_NAME
                + "(bid, level, duration_id);";
        db.execSQL(index);
        index = "CREATE INDEX IF NOT EXISTS config_material_index ON " + CONFIG_MATERIAL_TABLE_NAME
                + "(mid);";
        db.execSQL(index);
        index = "CREATE INDEX IF NOT EXISTS config_avatar_index ON " + CONFIG_AVATAR_TABLE_NAME
                + "(aid);";
        db.execSQL(index);
        index = "CREATE INDEX IF NOT EXISTS config_sys_user_index ON " + CONFIG_SYS_USER_TABLE_NAME
                + "(level);";
        db.execSQL(index);
        index = "CREATE INDEX IF NOT EXISTS config_miracle_index ON " + CONFIG_MIRACLE_TABLE_NAME
                + "(bid, level);";
        db.execSQL(index);
        index = "CREATE INDEX IF NOT EXISTS config_mission_index ON " + CONFIG_MISSION_TABLE_NAME
                + "(mid);";
        db.execSQL(index);
        index = "CREATE INDEX IF NOT EXISTS config_reward_index ON " + CONFIG_REWARD_TABLE_NAME
                + "(rid, type);";
        db.execSQL(index);
        index = "CREATE INDEX IF NOT EXISTS config_target_index ON " + CONFIG_TARGET_TABLE_NAME
                + "(tid);";
        db.execSQL(index);
        // The leading mid column serves the mission-scoped target join, whose where clause fixes
        // config_mission_target.mid to the number from the URI.
        index = "CREATE INDEX IF NOT EXISTS config_mission_target_index ON "
                + CONFIG_MISSION_TARGET_TABLE_NAME + "(mid, tid);";
        db.execSQL(index);
        // type is both the upsert key for descriptions and the column that target queries join on.
        index = "CREATE INDEX IF NOT EXISTS config_target_description_index ON "
                + CONFIG_TARGET_DESCRIPTION_TABLE_NAME + "(type);";
        db.execSQL(index);
        index = "CREATE INDEX IF NOT EXISTS config_happiness_index ON " + CONFIG_HAPPINESS_TABLE_NAME
                + "(id);";
        db.execSQL(index);
        index = "CREATE INDEX IF NOT EXISTS config_castle_condition_index ON "
                + CONFIG_CASTLE_CONDITION_TABLE_NAME + "(level);";
        db.execSQL(index);
        index = "CREATE INDEX IF NOT EXISTS config_gift_lucky_index ON "
                + CONFIG_GIFT_LUCKY_TABLE_NAME + "(level);";
        db.execSQL(index);
        index = "CREATE INDEX IF NOT EXISTS config_building_extra_index ON "
                + CONFIG_BUILDING_EXTRA_TABLE_NAME + "(bid);";
        db.execSQL(index);
        index = "CREATE INDEX IF NOT EXISTS config_decor_extra_index ON "
                + CONFIG_DECOR_EXTRA_TABLE_NAME + "(did);";
        db.execSQL(index);
        // Column order (type, id) follows the discount key in insert.
        index = "CREATE INDEX IF NOT EXISTS config_discount_index ON " + CONFIG_DISCOUNT_TABLE_NAME
                + "(type, id);";
        db.execSQL(index);
        // The _cn indexes mirror the plain ones column for column, since the _cn tables are looked
        // up by the same keys.
        index = "CREATE INDEX IF NOT EXISTS config_building_cn_index ON "
                + CONFIG_BUILDING_CN_TABLE_NAME + "(bid);";
        db.execSQL(index);
        index = "CREATE INDEX IF NOT EXISTS config_decor_cn_index ON " + CONFIG_DECOR_CN_TABLE_NAME
                + "(did);";
        db.execSQL(index);
        index = "CREATE INDEX IF NOT EXISTS config_farm_cn_index ON " + CONFIG_FARM_CN_TABLE_NAME
                + "(fid);";
        db.execSQL(index);
        index = "CREATE INDEX IF NOT EXISTS config_material_cn_index ON "
                + CONFIG_MATERIAL_CN_TABLE_NAME + "(mid);";
        db.execSQL(index);
        index = "CREATE INDEX IF NOT EXISTS config_avatar_cn_index ON " + CONFIG_AVATAR_CN_TABLE_NAME
                + "(aid);";
        db.execSQL(index);
        index = "CREATE INDEX IF NOT EXISTS config_mission_cn_index ON "
                + CONFIG_MISSION_CN_TABLE_NAME + "(mid);";
        db.execSQL(index);
        index = "CREATE INDEX IF NOT EXISTS config_target_description_cn_index ON "
                + CONFIG_TARGET_DESCRIPTION_CN_TABLE_NAME + "(type);";
        db.execSQL(index);
        index = "CREATE INDEX IF NOT EXISTS config_farmland_cn_index ON "
                + CONFIG_FARMLAND_CN_TABLE_NAME + "(lid);";
        db.execSQL(index);

    }

    /**
     * Plain CREATE TABLE without IF NOT EXISTS, so it throws if the table is already present. _id
     * INTEGER PRIMARY KEY makes _id an alias of the rowid. That is why the id returned by
     * db.insert and the first column read back in insert's update branch are the same kind of
     * value. bid is the key insert looks rows up by.
     */
    private void createConfigBuildingTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_BUILDING_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "bid INTEGER,"
                + "name TEXT,"
                + "size INTEGER,"
                + "need_level INTEGER,"
                + "type INTEGER,"
                + "happiness INTEGER,"
                + "extra_type INTEGER,"
                + "image_id INTEGER,"
                + "anim INTEGER,"
                + "walk INTEGER,"
                + "labor INTEGER,"
                + "gold INTEGER,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * One row per building and level. insert treats the pair (bid, level) as the key, so bid 4
     * level 2 and bid 4 level 3 are separate rows.
     */
    private void createConfigBuildingLevelTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_BUILDING_LEVEL_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "bid INTEGER,"
                + "level INTEGER,"
                + "produce_coin INTEGER,"
                + "produce_duration INTEGER,"
                + "produce_exp INTEGER,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Uses the same (bid, level) key as the level table, and holds the cost_coin, cost_duration
     * and upgrade_exp columns for each pair.
     */
    private void createConfigBuildingConditionTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_BUILDING_CONDITION_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "bid INTEGER,"
                + "level INTEGER,"
                + "cost_coin INTEGER,"
                + "cost_duration INTEGER,"
                + "upgrade_exp INTEGER,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Keyed by bid, level and mid together. One building level can therefore list several
     * materials, one row each.
     */
    private void createConfigBuildingMaterialConditionTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_BUILDING_MATERIAL_CONDITION_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "bid INTEGER,"
                + "level INTEGER,"
                + "mid INTEGER,"
                + "count INTEGER,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Keyed by did plus mid in insert, so each material a decor entry lists gets its own row.
     */
    private void createConfigDecorMaterialConditionTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_DECOR_MATERIAL_CONDITION_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "did INTEGER,"
                + "mid INTEGER,"
                + "count INTEGER,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Keyed by did plus aid in insert, one row per avatar a decor entry lists.
     */
    private void createConfigDecorAvatarConditionTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_DECOR_AVATAR_CONDITION_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "did INTEGER,"
                + "aid INTEGER,"
                + "count INTEGER,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Keyed by did alone. A did should appear at most once, because insert leaves the table
     * unchanged when its lookup finds more than one row.
     */
    private void createConfigDecorTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_DECOR_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "did INTEGER,"
                + "name TEXT,"
                + "size INTEGER,"
                + "cost_coin INTEGER,"
                + "create_exp INTEGER,"
                + "need_level INTEGER,"
                + "type INTEGER,"
                + "happiness INTEGER,"
                + "parent_id INTEGER,"
                + "extra_type INTEGER,"
                + "image_id INTEGER,"
                + "anim INTEGER,"
                + "walk INTEGER,"
                + "labor INTEGER,"
                + "gold INTEGER,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Keyed by fid in insert. Its column list is repeated exactly in config_farm_cn.
     */
    private void createConfigFarmTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_FARM_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "fid INTEGER,"
                + "name TEXT,"
                + "size INTEGER,"
                + "cost_coin INTEGER,"
                + "produce_coin INTEGER,"
                + "produce_duration INTEGER,"
                + "create_exp INTEGER,"
                + "produce_exp INTEGER,"
                + " need_level INTEGER,"
                + "type INTEGER,"
                + "image_id INTEGER,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Keyed by lid in insert. It shares its column list with config_farmland_cn.
     */
    private void createConfigFarmlandTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_FARMLAND_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "lid INTEGER,"
                + "name TEXT,"
                + "size INTEGER,"
                + "price INTEGER,"
                + "type INTEGER,"
                + "create_exp INTEGER,"
                + "extra_type INTEGER,"
                + "image_id INTEGER,"
                + "anim INTEGER,"
                + "walk INTEGER,"
                + "labor INTEGER,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Keyed by the pair map_type and map_level, which is also the column order of its index.
     */
    private void createConfigExpandCityConditionTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_EXPAND_CITY_CONDITION_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "map_type INTEGER,"
                + "map_level INTEGER,"
                + "need_level INTEGER,"
                + "coin INTEGER,"
                + "expand_size INTEGER,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Keyed by bid, level and duration_id, so one building level holds one row per duration_id.
     */
    private void createConfigFactoryTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_FACTORY_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "bid INTEGER,"
                + "level INTEGER,"
                + "duration_id INTEGER,"
                + "duration INTEGER,"
                + "coin INTEGER,"
                + "count INTEGER,"
                + "produce_exp INTEGER,"
                + "mid INTEGER,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Keyed by mid in insert, with only a name and the validate flag besides.
     */
    private void createConfigMaterialTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_MATERIAL_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "mid INTEGER,"
                + "name TEXT,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Keyed by aid in insert.
     */
    private void createConfigAvatarTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_AVATAR_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "aid INTEGER,"
                + "name TEXT,"
                + "imageid INTEGER,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Keyed by level alone, so insert keeps one row per level.
     */
    private void createConfigSysUserTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_SYS_USER_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "level INTEGER,"
                + "exp INTEGER,"
                + "reward_coin INTEGER,"
                + "reward_gold INTEGER,"
                + "farm_limit INTEGER,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Keyed by bid plus level, like the building level tables.
     */
    private void createConfigMiracleTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_MIRACLE_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "bid INTEGER,"
                + "level INTEGER,"
                + "rate INTEGER,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Keyed by mid in insert. config_mission_cn repeats this column list.
     */
    private void createConfigMissionTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_MISSION_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "mid INTEGER,"
                + "name TEXT,"
                + "description TEXT,"
                + "compelete_description TEXT,"
                + "type INTEGER,"
                + "chapter INTEGER,"
                + "need_level INTEGER,"
                + "rid INTEGER,"
                + "image_id INTEGER,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Keyed by rid plus type, so one rid can carry several rows as long as their types differ.
     */
    private void createConfigRewardTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_REWARD_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "rid INTEGER,"
                + "type INTEGER,"
                + "count INTEGER,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Keyed by tid. Its type column links each target to a description row in the target joins.
     */
    private void createConfigTargetTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_TARGET_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "tid INTEGER,"
                + "type INTEGER,"
                + "item_type INTEGER,"
                + "item_id INTEGER,"
                + "count INTEGER,"
                + "mojo INTEGER,"
                + "progress_hide INTEGER,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Link table keyed by the pair mid and tid. The mission-scoped query reads it to find the
     * targets of one mission.
     */
    private void createConfigMissionTargetTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_MISSION_TARGET_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "mid INTEGER,"
                + "tid INTEGER,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Keyed by type, so insert keeps at most one row per type.
     */
    private void createConfigTargetDescriptionTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_TARGET_DESCRIPTION_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "type INTEGER,"
                + "description TEXT,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * The column literally named id, separate from _id, is the key insert matches for this table.
     */
    private void createConfigHappinessTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_HAPPINESS_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "id INTEGER,"
                + "rate INTEGER,"
                + "face INTEGER,"
                + "min INTEGER,"
                + "max INTEGER,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Keyed by level in insert.
     */
    private void createConfigCastleConditionTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_CASTLE_CONDITION_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "level INTEGER,"
                + "mid INTEGER,"
                + "need_level INTEGER,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Keyed by level in insert, like the castle condition table.
     */
    private void createConfigGiftLuckyTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_GIFT_LUCKY_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "level INTEGER,"
                + "small_coin INTEGER,"
                + "big_coin INTEGER,"
                + "mojo INTEGER,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Has no validate column, unlike the other tables. insert keys it by bid.
     */
    private void createConfigBuildingExtraTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_BUILDING_EXTRA_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "bid INTEGER,"
                + "seq INTEGER,"
                + "disappear_level INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Has no validate column. insert keys it by did.
     */
    private void createConfigDecorExtraTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_DECOR_EXTRA_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "did INTEGER,"
                + "seq INTEGER,"
                + "disappear_level INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Keyed by type plus id, both read from the values under those column names.
     */
    private void createConfigDiscountTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_DISCOUNT_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "type INTEGER,"
                + "id INTEGER,"
                + "rate INTEGER,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Same columns as config_building and keyed by bid. Its queries still join the shared
     * config_building_extra table, not a _cn one.
     */
    private void createConfigBuildingCNTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_BUILDING_CN_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "bid INTEGER,"
                + "name TEXT,"
                + "size INTEGER,"
                + "need_level INTEGER,"
                + "type INTEGER,"
                + "happiness INTEGER,"
                + "extra_type INTEGER,"
                + "image_id INTEGER,"
                + "anim INTEGER,"
                + "walk INTEGER,"
                + "labor INTEGER,"
                + "gold INTEGER,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Same columns as config_decor and keyed by did. It is joined with the shared
     * config_decor_extra table.
     */
    private void createConfigDecorCNTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_DECOR_CN_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "did INTEGER,"
                + "name TEXT,"
                + "size INTEGER,"
                + "cost_coin INTEGER,"
                + "create_exp INTEGER,"
                + "need_level INTEGER,"
                + "type INTEGER,"
                + "happiness INTEGER,"
                + "parent_id INTEGER,"
                + "extra_type INTEGER,"
                + "image_id INTEGER,"
                + "anim INTEGER,"
                + "walk INTEGER,"
                + "labor INTEGER,"
                + "gold INTEGER,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Same columns as config_farm and keyed by fid.
     */
    private void createConfigFarmCNTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_FARM_CN_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "fid INTEGER,"
                + "name TEXT,"
                + "size INTEGER,"
                + "cost_coin INTEGER,"
                + "produce_coin INTEGER,"
                + "produce_duration INTEGER,"
                + "create_exp INTEGER,"
                + "produce_exp INTEGER,"
                + " need_level INTEGER,"
                + "type INTEGER,"
                + "image_id INTEGER,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Same columns as config_material and keyed by mid.
     */
    private void createConfigMaterialCNTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_MATERIAL_CN_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "mid INTEGER,"
                + "name TEXT,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Keyed by aid in insert.
     */
    private void createConfigAvatarCNTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_AVATAR_CN_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "aid INTEGER,"
                + "name TEXT,"
                + "imageid TEXT,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Same columns as config_mission and keyed by mid.
     */
    private void createConfigMissionCNTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_MISSION_CN_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "mid INTEGER,"
                + "name TEXT,"
                + "description TEXT,"
                + "compelete_description TEXT,"
                + "type INTEGER,"
                + "chapter INTEGER,"
                + "need_level INTEGER,"
                + "rid INTEGER,"
                + "image_id INTEGER,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Keyed by type. It replaces config_target_description in the _cn target joins.
     */
    private void createConfigTargetDescriptionCNTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_TARGET_DESCRIPTION_CN_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "type INTEGER,"
                + "description TEXT,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Same columns as config_farmland and keyed by lid.
     */
    private void createConfigFarmlandCNTable(SQLiteDatabase db) {
        String create = "CREATE TABLE " + CONFIG_FARMLAND_CN_TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "lid INTEGER,"
                + "name TEXT,"
                + "size INTEGER,"
                + "price INTEGER,"
                + "type INTEGER,"
                + "create_exp INTEGER,"
                + "extra_type INTEGER,"
                + "image_id INTEGER,"
                + "anim INTEGER,"
                + "walk INTEGER,"
                + "labor INTEGER,"
                + "validate INTEGER" + ");";
        db.execSQL(create);
    }

    /**
     * Left empty because a version change is handled by createDataBase copying a new file, not by
     * migrating the old one in place.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the single shared instance and creates it on first use. The copy from assets runs
     * inside the lock, so two threads arriving first do not both copy. The instance keeps the
     * Context of whichever caller created it, and later callers' contexts are ignored. _instance
     * is assigned once createDataBase has returned or thrown. If the copy throws, the IOException surfaces as a
     * RuntimeException, and later calls return the same instance without trying the copy again.
     */
    public static DatabaseHelper getInstance(Context context) {
        // Fast path without locking once the instance exists, so only the first callers contend
        // for the class lock.
        if (_instance == null) {
            synchronized (DatabaseHelper.class) {
                if (_instance == null) {
                    DatabaseHelper helper = new DatabaseHelper(context);
                    try {
                        helper.createDataBase();
                    } catch (IOException ioe) {
                        throw new RuntimeException(ioe);
                    } finally {
                        _instance = helper;
                    }
                }
            }
        }
        return _instance;
    }

    /**
     * Resolves uri to a table or join and runs the caller's projection, selection, arguments and
     * sort order against it. Unregistered URIs throw IllegalStateException. For join codes the
     * caller's projection array is modified in place, so a caller that reuses that array sees the
     * qualified names afterwards.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // The builder combines any appendWhere text with the caller's selection as two
        // parenthesised conditions joined by AND. Joins and validity filters therefore apply
        // whatever the caller passes.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (sUriMatcher.match(uri)) {
            case CONFIG_BUILDING: {
                // Comma-separated tables form an inner join whose condition comes from appendWhere
                // below. Without that condition SQLite would return every pairing of the two
                // tables.
                qb.setTables(CONFIG_BUILDING_TABLE_NAME + ", " + CONFIG_BUILDING_EXTRA_TABLE_NAME);
                qb.appendWhere(CONFIG_BUILDING_TABLE_NAME + ".bid="
                        + CONFIG_BUILDING_EXTRA_TABLE_NAME + ".bid");
                // Both joined tables have _id and bid columns, so an unqualified name would be
                // ambiguous and SQLite would reject the query. Each such entry is qualified with
                // the building table and aliased back, so the cursor still exposes columns named
                // _id and bid. A projection of {"_id", "name"} becomes {"config_building._id AS
                // _id", "name"}. A null projection skips this and selects every column of both
                // tables.
                if (projection != null) {
                    for (int i = 0; i < projection.length; i++) {
                        if (projection[i].equals("_id")) {
                            projection[i] = CONFIG_BUILDING_TABLE_NAME + "._id AS _id";
                        } else if (projection[i].equals("bid")) {
                            projection[i] = CONFIG_BUILDING_TABLE_NAME + ".bid AS bid";
                        }
                    }
                }
                break;
            }

            // Single-table cases set only the table, so the caller's selection alone decides which
            // rows come back.
            case CONFIG_BUILDING_PRODUCE_CONDITION: {
                qb.setTables(CONFIG_BUILDING_LEVEL_TABLE_NAME);
                break;
            }

            case CONFIG_BUILDING_CONDITION: {
                qb.setTables(CONFIG_BUILDING_CONDITION_TABLE_NAME);
                break;
            }

            case CONFIG_BUILDING_MATERIAL_CONDITION: {
                qb.setTables(CONFIG_BUILDING_MATERIAL_CONDITION_TABLE_NAME);
                break;
            }

            case CONFIG_DECOR_MATERIAL_CONDITION: {
                qb.setTables(CONFIG_DECOR_MATERIAL_CONDITION_TABLE_NAME);
                break;
            }

            case CONFIG_DECOR_AVATAR_CONDITION: {
                qb.setTables(CONFIG_DECOR_AVATAR_CONDITION_TABLE_NAME);
                break;
            }

            case CONFIG_DECOR: {
                // Same join as the building case, but keyed on did and pairing decor rows with
                // config_decor_extra.
                qb.setTables(CONFIG_DECOR_TABLE_NAME + ", " + CONFIG_DECOR_EXTRA_TABLE_NAME);
                qb.appendWhere(CONFIG_DECOR_TABLE_NAME + ".did="
                        + CONFIG_DECOR_EXTRA_TABLE_NAME + ".did");
                // Qualifies _id and did to the decor table, for the same ambiguity reason as the
                // building case.
                if (projection != null) {
                    for (int i = 0; i < projection.length; i++) {
                        if (projection[i].equals("_id")) {
                            projection[i] = CONFIG_DECOR_TABLE_NAME + "._id AS _id";
                        } else if (projection[i].equals("did")) {
                            projection[i] = CONFIG_DECOR_TABLE_NAME + ".did AS did";
                        }
                    }
                }
                break;
            }

            case CONFIG_FARM: {
                qb.setTables(CONFIG_FARM_TABLE_NAME);
                break;
            }

            case CONFIG_FARMLAND: {
                qb.setTables(CONFIG_FARMLAND_TABLE_NAME);
                break;
            }

            case CONFIG_EXPAND_CITY_CONDITION: {
                qb.setTables(CONFIG_EXPAND_CITY_CONDITION_TABLE_NAME);
                break;
            }

            case CONFIG_FACTORY: {
                qb.setTables(CONFIG_FACTORY_TABLE_NAME);
                break;
            }

            case CONFIG_MATERIAL: {
                qb.setTables(CONFIG_MATERIAL_TABLE_NAME);
                break;
            }

            case CONFIG_AVATAR: {
                qb.setTables(CONFIG_AVATAR_TABLE_NAME);
                break;
            }

            case CONFIG_SYS_USER: {
                qb.setTables(CONFIG_SYS_USER_TABLE_NAME);
                break;
            }

            case CONFIG_MIRACLE: {
                qb.setTables(CONFIG_MIRACLE_TABLE_NAME);
                break;
            }

            case CONFIG_MISSION: {
                qb.setTables(CONFIG_MISSION_TABLE_NAME);
                break;
            }

            case CONFIG_REWARD: {
                qb.setTables(CONFIG_REWARD_TABLE_NAME);
                break;
            }

            case CONFIG_TARGET: {
                // Joins each target with the description row of the same type, dropping pairings
                // whose description validate is 0. A target whose type has no valid description is
                // left out entirely.
                qb.setTables(CONFIG_TARGET_TABLE_NAME + ", " + CONFIG_TARGET_DESCRIPTION_TABLE_NAME);
                qb.appendWhere(CONFIG_TARGET_TABLE_NAME
                        + ".type="
                        + CONFIG_TARGET_DESCRIPTION_TABLE_NAME + ".type AND "
                        + CONFIG_TARGET_DESCRIPTION_TABLE_NAME + ".validate!=0");
                // config_target_description also has _id and type, so those two names are
                // qualified to the target table. Other requested names pass through unchanged.
                if (projection != null) {
                    for (int i = 0; i < projection.length; i++) {
                        if (projection[i].equals("_id")) {
                            projection[i] = CONFIG_TARGET_TABLE_NAME + "._id AS _id";
                        } else if (projection[i].equals("type")) {
                            projection[i] = CONFIG_TARGET_TABLE_NAME + ".type AS type";
                        }
                    }
                }
                break;
            }

            // Direct access to the link table, with no join and no appended filter.
            case CONFIG_MISSION_TARGET: {
                qb.setTables(CONFIG_MISSION_TARGET_TABLE_NAME);
                break;
            }

            // Returns descriptions whatever their validate value, since nothing is appended here.
            case CONFIG_TARGET_DESCRIPTION: {
                qb.setTables(CONFIG_TARGET_DESCRIPTION_TABLE_NAME);
                break;
            }

            case CONFIG_MISSION_TARGET_: {
                // Three-way join: the link rows for one mission, their targets matched by tid, and
                // each target's description matched by type.
                qb.setTables(CONFIG_MISSION_TARGET_TABLE_NAME + ", " + CONFIG_TARGET_TABLE_NAME + ", "
                        + CONFIG_TARGET_DESCRIPTION_TABLE_NAME);
                // The mission id comes from the second path segment. For the path
                // cfg_mission/5/target, getPathSegments returns cfg_mission, 5, target, and get(1)
                // gives 5, producing config_mission_target.mid=5. Link rows and descriptions with
                // validate 0 are excluded.
                qb.appendWhere(CONFIG_MISSION_TARGET_TABLE_NAME + ".mid=" + uri.getPathSegments().get(1)
                        + " AND " + CONFIG_TARGET_TABLE_NAME + ".tid="
                        + CONFIG_MISSION_TARGET_TABLE_NAME + ".tid AND "
                        + CONFIG_TARGET_TABLE_NAME + ".type="
                        + CONFIG_TARGET_DESCRIPTION_TABLE_NAME + ".type AND "
                        + CONFIG_TARGET_DESCRIPTION_TABLE_NAME + ".validate!=0 AND "
                        + CONFIG_MISSION_TARGET_TABLE_NAME + ".validate!=0");
                // _id, tid and type exist in more than one joined table. All three are taken from
                // config_target, so the cursor's ids are target ids, not link-row ids.
                if (projection != null) {
                    for (int i = 0; i < projection.length; i++) {
                        if (projection[i].equals("_id")) {
                            projection[i] = CONFIG_TARGET_TABLE_NAME + "._id AS _id";
                        } else if (projection[i].equals("tid")) {
                            projection[i] = CONFIG_TARGET_TABLE_NAME + ".tid AS tid";
                        } else if (projection[i].equals("type")) {
                            projection[i] = CONFIG_TARGET_TABLE_NAME + ".type AS type";
                        }
                    }
                }
                break;
            }

            case CONFIG_HAPPINESS: {
                qb.setTables(CONFIG_HAPPINESS_TABLE_NAME);
                break;
            }

            case CONFIG_CASTLE_CONDITION: {
                qb.setTables(CONFIG_CASTLE_CONDITION_TABLE_NAME);
                break;
            }

            case CONFIG_GIFT_LUCKY: {
                qb.setTables(CONFIG_GIFT_LUCKY_TABLE_NAME);
                break;
            }

            case CONFIG_BUILDING_EXTRA: {
                qb.setTables(CONFIG_BUILDING_EXTRA_TABLE_NAME);
                break;
            }

            case CONFIG_DECOR_EXTRA: {
                qb.setTables(CONFIG_DECOR_EXTRA_TABLE_NAME);
                break;
            }

            case CONFIG_DISCOUNT: {
                qb.setTables(CONFIG_DISCOUNT_TABLE_NAME);
                break;
            }

            case CONFIG_BUILDING_CN: {
                // Reads the _cn building table but joins the same config_building_extra table as
                // the plain case, so both variants share one set of extra rows.
                qb.setTables(CONFIG_BUILDING_CN_TABLE_NAME + ", " + CONFIG_BUILDING_EXTRA_TABLE_NAME);
                qb.appendWhere(CONFIG_BUILDING_CN_TABLE_NAME + ".bid="
                        + CONFIG_BUILDING_EXTRA_TABLE_NAME + ".bid");
                // Qualifies _id and bid to the _cn building table, so the cursor reports the _cn
                // rows' own ids.
                if (projection != null) {
                    for (int i = 0; i < projection.length; i++) {
                        if (projection[i].equals("_id")) {
                            projection[i] = CONFIG_BUILDING_CN_TABLE_NAME + "._id AS _id";
                        } else if (projection[i].equals("bid")) {
                            projection[i] = CONFIG_BUILDING_CN_TABLE_NAME + ".bid AS bid";
                        }
                    }
                }
                break;
            }

            case CONFIG_DECOR_CN: {
                // Mirrors the decor join, with the _cn decor table on the left and the shared
                // config_decor_extra on the right.
                qb.setTables(CONFIG_DECOR_CN_TABLE_NAME + ", " + CONFIG_DECOR_EXTRA_TABLE_NAME);
                qb.appendWhere(CONFIG_DECOR_CN_TABLE_NAME + ".did="
                        + CONFIG_DECOR_EXTRA_TABLE_NAME + ".did");
                if (projection != null) {
                    for (int i = 0; i < projection.length; i++) {
                        if (projection[i].equals("_id")) {
                            projection[i] = CONFIG_DECOR_CN_TABLE_NAME + "._id AS _id";
                        } else if (projection[i].equals("did")) {
                            projection[i] = CONFIG_DECOR_CN_TABLE_NAME + ".did AS did";
                        }
                    }
                }
                break;
            }

            case CONFIG_FARM_CN: {
                qb.setTables(CONFIG_FARM_CN_TABLE_NAME);
                break;
            }

            case CONFIG_MATERIAL_CN: {
                qb.setTables(CONFIG_MATERIAL_CN_TABLE_NAME);
                break;
            }

            case CONFIG_AVATAR_CN: {
                qb.setTables(CONFIG_AVATAR_CN_TABLE_NAME);
                break;
            }

            case CONFIG_MISSION_CN: {
                qb.setTables(CONFIG_MISSION_CN_TABLE_NAME);
                break;
            }

            case CONFIG_TARGET_CN: {
                // Targets come from the shared config_target table; only the descriptions switch
                // to the _cn table.
                qb.setTables(CONFIG_TARGET_TABLE_NAME + ", "
                        + CONFIG_TARGET_DESCRIPTION_CN_TABLE_NAME);
                qb.appendWhere(CONFIG_TARGET_TABLE_NAME
                        + ".type="
                        + CONFIG_TARGET_DESCRIPTION_CN_TABLE_NAME + ".type AND "
                        + CONFIG_TARGET_DESCRIPTION_CN_TABLE_NAME + ".validate!=0");
                if (projection != null) {
                    for (int i = 0; i < projection.length; i++) {
                        if (projection[i].equals("_id")) {
                            projection[i] = CONFIG_TARGET_TABLE_NAME + "._id AS _id";
                        } else if (projection[i].equals("type")) {
                            projection[i] = CONFIG_TARGET_TABLE_NAME + ".type AS type";
                        }
                    }
                }
                break;
            }

            case CONFIG_MISSION_TARGET_CN_: {
                // Same three-way join as the plain mission target case, but with descriptions from
                // config_target_description_cn. The mission id again comes from get(1) of the
                // path.
                qb.setTables(CONFIG_MISSION_TARGET_TABLE_NAME + ", " + CONFIG_TARGET_TABLE_NAME + ", "
                        + CONFIG_TARGET_DESCRIPTION_CN_TABLE_NAME);
                qb.appendWhere(CONFIG_MISSION_TARGET_TABLE_NAME + ".mid=" + uri.getPathSegments().get(1)
                        + " AND " + CONFIG_TARGET_TABLE_NAME + ".tid="
                        + CONFIG_MISSION_TARGET_TABLE_NAME + ".tid AND "
                        + CONFIG_TARGET_TABLE_NAME + ".type="
                        + CONFIG_TARGET_DESCRIPTION_CN_TABLE_NAME + ".type AND "
                        + CONFIG_TARGET_DESCRIPTION_CN_TABLE_NAME + ".validate!=0 AND "
                        + CONFIG_MISSION_TARGET_TABLE_NAME + ".validate!=0");
                if (projection != null) {
                    for (int i = 0; i < projection.length; i++) {
                        if (projection[i].equals("_id")) {
                            projection[i] = CONFIG_TARGET_TABLE_NAME + "._id AS _id";
                        } else if (projection[i].equals("tid")) {
                            projection[i] = CONFIG_TARGET_TABLE_NAME + ".tid AS tid";
                        } else if (projection[i].equals("type")) {
                            projection[i] = CONFIG_TARGET_TABLE_NAME + ".type AS type";
                        }
                    }
                }
                break;
            }

            case CONFIG_TARGET_DESCRIPTION_CN: {
                qb.setTables(CONFIG_TARGET_DESCRIPTION_CN_TABLE_NAME);
                break;
            }

            case CONFIG_FARMLAND_CN: {
                qb.setTables(CONFIG_FARMLAND_CN_TABLE_NAME);
                break;
            }

            default:
                // Reached for unregistered paths, and for every URI before initUriMatcher has run.
                throw new IllegalStateException("Unknown URL: " + uri.toString());
        }

        // The base class caches its connection, so repeated calls reuse the same opened database.
        SQLiteDatabase db = getReadableDatabase();
        // groupBy and having are passed as null. The cursor is returned open, and the caller must
        // close it.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        return c;
    }

    /**
     * Upserts one row. For the matched table it reads the key columns out of initialValues and
     * queries for rows with those key values. It inserts when there are none, updates when there
     * is exactly one, and does nothing when there are several. It returns the URI with the row id
     * appended. It returns null when values are null, when nothing was written, or when db.insert
     * failed. Unregistered URIs and the query-only join codes throw UnsupportedOperationException.
     */
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Checked before the database is opened, so null values return null without touching the
        // file.
        if (initialValues == null) {
            return null;
        }

        // Key holders shared across the cases. Each case assigns only the ones its key uses.
        String id;
        String level;
        String bid;
        String lid;
        String did;
        String mid;
        String aid;
        String type;
        String rid;
        String tid;
        String durationId;
        Uri insertUri = null;
        String mapLevel;
        String mapType;
        String fid;

        // Opened before the switch, so even an unknown URI opens a writable connection before the
        // default branch throws.
        SQLiteDatabase db = getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            // Keyed by bid alone. Only config_building is written here. Building queries
            // inner-join config_building_extra, so a new building stays out of query results until
            // an extra row shares its bid.
            case CONFIG_BUILDING: {
                long rowId = -1;
                // getAsString turns a stored Integer into its decimal text, for example 12 into
                // "12". If the key is absent it returns null. Binding a null selection argument
                // makes the lookup below throw IllegalArgumentException, so callers must include
                // every key column.
                bid = initialValues.getAsString("bid");
                String sql = "bid=?";
                String[] args = {bid};
                // A null column list selects every column in table order. Arguments are bound as
                // text, but against the INTEGER columns the schema builders declare, SQLite
                // converts the text operand to a number before comparing, so "12" still matches
                // 12.
                Cursor c = db.query(CONFIG_BUILDING_TABLE_NAME, null, sql, args, null, null, null);
                try {
                    // The row count picks the action: 0 inserts, 1 updates, and 2 or more leaves
                    // the table untouched with rowId still -1.
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_BUILDING_TABLE_NAME, null, initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            // Column 0 is _id in the layouts the schema builders define. The
                            // returned URI therefore names the existing row even though update is
                            // used.
                            rowId = c.getLong(0);
                            // Updates by the same key rather than by _id. Only the columns present
                            // in initialValues change, and the rest keep their old values. The row
                            // count that update returns is not read.
                            db.update(CONFIG_BUILDING_TABLE_NAME, initialValues, sql, args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    // The cursor is closed whether the insert or update succeeds or throws.
                    if (c != null) {
                        c.close();
                    }
                }
                // db.insert returns -1 on failure, so only a real row id produces a URI.
                // withAppendedId turns .../cfg_building and id 7 into .../cfg_building/7.
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // The key is bid plus level. Values with bid 4 and level 2 bind the args {"4", "2"}
            // and match only rows for that building level.
            case CONFIG_BUILDING_PRODUCE_CONDITION: {
                long rowId = -1;
                bid = initialValues.getAsString("bid");
                level = initialValues.getAsString("level");
                String sql = "bid=? AND level=?";
                String[] args = {bid, level};
                Cursor c = db.query(CONFIG_BUILDING_LEVEL_TABLE_NAME, null, sql, args, null, null,
                        null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_BUILDING_LEVEL_TABLE_NAME, null, initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_BUILDING_LEVEL_TABLE_NAME, initialValues, sql, args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Uses the same two-column key as the level table, so an existing (bid, level) row is
            // updated rather than duplicated.
            case CONFIG_BUILDING_CONDITION: {
                long rowId = -1;
                bid = initialValues.getAsString("bid");
                level = initialValues.getAsString("level");
                String sql = "bid=? AND level=?";
                String[] args = {bid, level};
                Cursor c = db.query(CONFIG_BUILDING_CONDITION_TABLE_NAME, null, sql, args, null,
                        null, null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_BUILDING_CONDITION_TABLE_NAME, null,
                                    initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_BUILDING_CONDITION_TABLE_NAME, initialValues, sql,
                                    args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Three-column key. The same material at another level, or another material at the
            // same level, counts as a different row.
            case CONFIG_BUILDING_MATERIAL_CONDITION: {
                long rowId = -1;
                bid = initialValues.getAsString("bid");
                level = initialValues.getAsString("level");
                mid = initialValues.getAsString("mid");
                String sql = "bid=? AND level=? AND mid=?";
                String[] args = {bid, level, mid};
                Cursor c = db.query(CONFIG_BUILDING_MATERIAL_CONDITION_TABLE_NAME, null, sql, args,
                        null, null, null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_BUILDING_MATERIAL_CONDITION_TABLE_NAME, null,
                                    initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_BUILDING_MATERIAL_CONDITION_TABLE_NAME,
                                    initialValues, sql, args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Keyed by did and mid, read from the values under those names.
            case CONFIG_DECOR_MATERIAL_CONDITION: {
                long rowId = -1;
                did = initialValues.getAsString("did");
                mid = initialValues.getAsString("mid");
                String sql = "did=? AND mid=?";
                String[] args = {did, mid};
                Cursor c = db.query(CONFIG_DECOR_MATERIAL_CONDITION_TABLE_NAME, null, sql, args,
                        null, null, null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_DECOR_MATERIAL_CONDITION_TABLE_NAME, null,
                                    initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_DECOR_MATERIAL_CONDITION_TABLE_NAME, initialValues,
                                    sql, args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Keyed by did and aid. If the table ever held two rows for the same pair, later
            // upserts for that pair would write nothing.
            case CONFIG_DECOR_AVATAR_CONDITION: {
                long rowId = -1;
                did = initialValues.getAsString("did");
                aid = initialValues.getAsString("aid");
                String sql = "did=? AND aid=?";
                String[] args = {did, aid};
                Cursor c = db.query(CONFIG_DECOR_AVATAR_CONDITION_TABLE_NAME, null, sql, args, null,
                        null, null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_DECOR_AVATAR_CONDITION_TABLE_NAME, null,
                                    initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_DECOR_AVATAR_CONDITION_TABLE_NAME, initialValues, sql,
                                    args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Keyed by did alone. Only config_decor is written, never the extra table that query
            // joins in. A new decor row stays invisible to decor queries until a
            // config_decor_extra row with its did exists.
            case CONFIG_DECOR: {
                long rowId = -1;
                did = initialValues.getAsString("did");
                String sql = "did=?";
                String[] args = {did};
                Cursor c = db.query(CONFIG_DECOR_TABLE_NAME, null, sql, args, null, null, null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_DECOR_TABLE_NAME, null, initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_DECOR_TABLE_NAME, initialValues, sql, args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Keyed by fid alone.
            case CONFIG_FARM: {
                long rowId = -1;
                fid = initialValues.getAsString("fid");
                String sql = "fid=?";
                String[] args = {fid};
                Cursor c = db.query(CONFIG_FARM_TABLE_NAME, null, sql, args, null, null, null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_FARM_TABLE_NAME, null, initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_FARM_TABLE_NAME, initialValues, sql, args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Keyed by lid alone.
            case CONFIG_FARMLAND: {
                long rowId = -1;
                lid = initialValues.getAsString("lid");
                String sql = "lid=?";
                String[] args = {lid};
                Cursor c = db.query(CONFIG_FARMLAND_TABLE_NAME, null, sql, args, null, null, null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_FARMLAND_TABLE_NAME, null, initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_FARMLAND_TABLE_NAME, initialValues, sql, args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Keyed by map_type and map_level, read from the values under those column names.
            case CONFIG_EXPAND_CITY_CONDITION: {
                long rowId = -1;
                mapType = initialValues.getAsString("map_type");
                mapLevel = initialValues.getAsString("map_level");
                String sql = "map_type=? AND map_level=?";
                String[] args = {mapType, mapLevel};
                Cursor c = db.query(CONFIG_EXPAND_CITY_CONDITION_TABLE_NAME, null, sql, args, null,
                        null, null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_EXPAND_CITY_CONDITION_TABLE_NAME, null,
                                    initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_EXPAND_CITY_CONDITION_TABLE_NAME, initialValues, sql,
                                    args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Three-column key. Values with bid 3, level 2 and duration_id 1 bind {"3", "2", "1"},
            // so each duration of a building level is its own row.
            case CONFIG_FACTORY: {
                long rowId = -1;
                bid = initialValues.getAsString("bid");
                level = initialValues.getAsString("level");
                durationId = initialValues.getAsString("duration_id");
                String sql = "bid=? AND level=? AND duration_id=?";
                String[] args = {bid, level, durationId};
                Cursor c = db.query(CONFIG_FACTORY_TABLE_NAME, null, sql, args, null, null, null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_FACTORY_TABLE_NAME, null, initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_FACTORY_TABLE_NAME, initialValues, sql, args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Keyed by mid alone.
            case CONFIG_MATERIAL: {
                long rowId = -1;
                mid = initialValues.getAsString("mid");
                String sql = "mid=?";
                String[] args = {mid};
                Cursor c = db.query(CONFIG_MATERIAL_TABLE_NAME, null, sql, args, null, null, null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_MATERIAL_TABLE_NAME, null, initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_MATERIAL_TABLE_NAME, initialValues, sql, args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Keyed by aid alone.
            case CONFIG_AVATAR: {
                long rowId = -1;
                aid = initialValues.getAsString("aid");
                String sql = "aid=?";
                String[] args = {aid};
                Cursor c = db.query(CONFIG_AVATAR_TABLE_NAME, null, sql, args, null, null, null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_AVATAR_TABLE_NAME, null, initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_AVATAR_TABLE_NAME, initialValues, sql, args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Keyed by level alone. Values with level 10 update the row for level 10, or add it if
            // absent.
            case CONFIG_SYS_USER: {
                long rowId = -1;
                level = initialValues.getAsString("level");
                String sql = "level=?";
                String[] args = {level};
                Cursor c = db.query(CONFIG_SYS_USER_TABLE_NAME, null, sql, args, null, null, null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_SYS_USER_TABLE_NAME, null, initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_SYS_USER_TABLE_NAME, initialValues, sql, args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Keyed by bid plus level.
            case CONFIG_MIRACLE: {
                long rowId = -1;
                bid = initialValues.getAsString("bid");
                level = initialValues.getAsString("level");
                String sql = "bid=? AND level=?";
                String[] args = {bid, level};
                Cursor c = db.query(CONFIG_MIRACLE_TABLE_NAME, null, sql, args, null, null, null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_MIRACLE_TABLE_NAME, null, initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_MIRACLE_TABLE_NAME, initialValues, sql, args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Keyed by mid alone.
            case CONFIG_MISSION: {
                long rowId = -1;
                mid = initialValues.getAsString("mid");
                String sql = "mid=?";
                String[] args = {mid};
                Cursor c = db.query(CONFIG_MISSION_TABLE_NAME, null, sql, args, null, null, null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_MISSION_TABLE_NAME, null, initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_MISSION_TABLE_NAME, initialValues, sql, args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Keyed by rid plus type. Values with rid 2 and type 1 leave a row with rid 2 and type
            // 3 untouched.
            case CONFIG_REWARD: {
                long rowId = -1;
                rid = initialValues.getAsString("rid");
                type = initialValues.getAsString("type");
                String sql = "rid=? AND type=?";
                String[] args = {rid, type};
                Cursor c = db.query(CONFIG_REWARD_TABLE_NAME, null, sql, args, null, null, null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_REWARD_TABLE_NAME, null, initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_REWARD_TABLE_NAME, initialValues, sql, args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Keyed by tid alone. The type written here decides which description the target joins
            // pick up.
            case CONFIG_TARGET: {
                long rowId = -1;
                tid = initialValues.getAsString("tid");
                String sql = "tid=?";
                String[] args = {tid};
                Cursor c = db.query(CONFIG_TARGET_TABLE_NAME, null, sql, args, null, null, null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_TARGET_TABLE_NAME, null, initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_TARGET_TABLE_NAME, initialValues, sql, args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Keyed by the pair mid and tid. Each link added here becomes visible to the
            // mission-scoped target query once its validate is non-zero and a valid description
            // exists for the target's type.
            case CONFIG_MISSION_TARGET: {
                long rowId = -1;
                mid = initialValues.getAsString("mid");
                tid = initialValues.getAsString("tid");
                String sql = "mid=? AND tid=?";
                String[] args = {mid, tid};
                Cursor c = db.query(CONFIG_MISSION_TARGET_TABLE_NAME, null, sql, args, null, null,
                        null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_MISSION_TARGET_TABLE_NAME, null, initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_MISSION_TARGET_TABLE_NAME, initialValues, sql, args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Keyed by type alone, so each type holds one description row through this path.
            case CONFIG_TARGET_DESCRIPTION: {
                long rowId = -1;
                type = initialValues.getAsString("type");
                String sql = "type=?";
                String[] args = {type};
                Cursor c = db.query(CONFIG_TARGET_DESCRIPTION_TABLE_NAME, null, sql, args, null,
                        null, null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_TARGET_DESCRIPTION_TABLE_NAME, null,
                                    initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_TARGET_DESCRIPTION_TABLE_NAME, initialValues, sql,
                                    args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Keyed by the id column, not _id.
            case CONFIG_HAPPINESS: {
                long rowId = -1;
                id = initialValues.getAsString("id");
                String sql = "id=?";
                String[] args = {id};
                Cursor c = db.query(CONFIG_HAPPINESS_TABLE_NAME, null, sql, args, null, null, null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_HAPPINESS_TABLE_NAME, null, initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_HAPPINESS_TABLE_NAME, initialValues, sql, args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Keyed by level alone.
            case CONFIG_CASTLE_CONDITION: {
                long rowId = -1;
                level = initialValues.getAsString("level");
                String sql = "level=?";
                String[] args = {level};
                Cursor c = db.query(CONFIG_CASTLE_CONDITION_TABLE_NAME, null, sql, args, null,
                        null, null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_CASTLE_CONDITION_TABLE_NAME, null,
                                    initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_CASTLE_CONDITION_TABLE_NAME, initialValues, sql, args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Keyed by level alone.
            case CONFIG_GIFT_LUCKY: {
                long rowId = -1;
                level = initialValues.getAsString("level");
                String sql = "level=?";
                String[] args = {level};
                Cursor c = db.query(CONFIG_GIFT_LUCKY_TABLE_NAME, null, sql, args, null, null, null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_GIFT_LUCKY_TABLE_NAME, null, initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_GIFT_LUCKY_TABLE_NAME, initialValues, sql, args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Writing here is what makes a building visible to the building queries, which
            // inner-join on bid. Keyed by bid alone, so this path never adds a second row for a
            // bid already present.
            case CONFIG_BUILDING_EXTRA: {
                long rowId = -1;
                bid = initialValues.getAsString("bid");
                String sql = "bid=?";
                String[] args = {bid};
                Cursor c = db.query(CONFIG_BUILDING_EXTRA_TABLE_NAME, null, sql, args, null, null,
                        null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_BUILDING_EXTRA_TABLE_NAME, null,
                                    initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_BUILDING_EXTRA_TABLE_NAME, initialValues, sql, args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Same role for decor rows: an entry here lets decor queries return the decor row with
            // the same did.
            case CONFIG_DECOR_EXTRA: {
                long rowId = -1;
                did = initialValues.getAsString("did");
                String sql = "did=?";
                String[] args = {did};
                Cursor c = db.query(CONFIG_DECOR_EXTRA_TABLE_NAME, null, sql, args, null, null,
                        null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_DECOR_EXTRA_TABLE_NAME, null, initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_DECOR_EXTRA_TABLE_NAME, initialValues, sql, args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Keyed by type plus id.
            case CONFIG_DISCOUNT: {
                long rowId = -1;
                type = initialValues.getAsString("type");
                id = initialValues.getAsString("id");
                String sql = "type=? AND id=?";
                String[] args = {type, id};
                Cursor c = db.query(CONFIG_DISCOUNT_TABLE_NAME, null, sql, args, null, null, null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_DISCOUNT_TABLE_NAME, null, initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_DISCOUNT_TABLE_NAME, initialValues, sql, args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Writes config_building_cn only. The extra rows it is joined with in query live in
            // the shared config_building_extra table, which the plain building case also uses.
            case CONFIG_BUILDING_CN: {
                long rowId = -1;
                bid = initialValues.getAsString("bid");
                String sql = "bid=?";
                String[] args = {bid};
                Cursor c = db.query(CONFIG_BUILDING_CN_TABLE_NAME, null, sql, args, null, null,
                        null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_BUILDING_CN_TABLE_NAME, null, initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_BUILDING_CN_TABLE_NAME, initialValues, sql, args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Writes config_decor_cn only, keyed by did. Its extra rows come from the shared
            // config_decor_extra table.
            case CONFIG_DECOR_CN: {
                long rowId = -1;
                did = initialValues.getAsString("did");
                String sql = "did=?";
                String[] args = {did};
                Cursor c = db.query(CONFIG_DECOR_CN_TABLE_NAME, null, sql, args, null, null, null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_DECOR_CN_TABLE_NAME, null, initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_DECOR_CN_TABLE_NAME, initialValues, sql, args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Keyed by fid alone.
            case CONFIG_FARM_CN: {
                long rowId = -1;
                fid = initialValues.getAsString("fid");
                String sql = "fid=?";
                String[] args = {fid};
                Cursor c = db.query(CONFIG_FARM_CN_TABLE_NAME, null, sql, args, null, null, null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_FARM_CN_TABLE_NAME, null, initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_FARM_CN_TABLE_NAME, initialValues, sql, args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Keyed by mid alone.
            case CONFIG_MISSION_CN: {
                long rowId = -1;
                mid = initialValues.getAsString("mid");
                String sql = "mid=?";
                String[] args = {mid};
                Cursor c = db.query(CONFIG_MISSION_CN_TABLE_NAME, null, sql, args, null, null, null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_MISSION_CN_TABLE_NAME, null, initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_MISSION_CN_TABLE_NAME, initialValues, sql, args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Keyed by type alone. This is the description table used by the _cn target joins.
            case CONFIG_TARGET_DESCRIPTION_CN: {
                long rowId = -1;
                type = initialValues.getAsString("type");
                String sql = "type=?";
                String[] args = {type};
                Cursor c = db.query(CONFIG_TARGET_DESCRIPTION_CN_TABLE_NAME, null, sql, args, null,
                        null, null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_TARGET_DESCRIPTION_CN_TABLE_NAME, null,
                                    initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_TARGET_DESCRIPTION_CN_TABLE_NAME, initialValues, sql,
                                    args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Keyed by mid alone.
            case CONFIG_MATERIAL_CN: {
                long rowId = -1;
                mid = initialValues.getAsString("mid");
                String sql = "mid=?";
                String[] args = {mid};
                Cursor c = db.query(CONFIG_MATERIAL_CN_TABLE_NAME, null, sql, args, null, null,
                        null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_MATERIAL_CN_TABLE_NAME, null, initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_MATERIAL_CN_TABLE_NAME, initialValues, sql, args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Keyed by aid alone.
            case CONFIG_AVATAR_CN: {
                long rowId = -1;
                aid = initialValues.getAsString("aid");
                String sql = "aid=?";
                String[] args = {aid};
                Cursor c = db.query(CONFIG_AVATAR_CN_TABLE_NAME, null, sql, args, null, null, null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_AVATAR_CN_TABLE_NAME, null, initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_AVATAR_CN_TABLE_NAME, initialValues, sql, args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Keyed by lid alone.
            case CONFIG_FARMLAND_CN: {
                long rowId = -1;
                lid = initialValues.getAsString("lid");
                String sql = "lid=?";
                String[] args = {lid};
                Cursor c = db.query(CONFIG_FARMLAND_CN_TABLE_NAME, null, sql, args, null, null, null);
                try {
                    switch (c.getCount()) {
                        case 0: {
                            rowId = db.insert(CONFIG_FARMLAND_CN_TABLE_NAME, null, initialValues);
                            break;
                        }
                        case 1: {
                            // update the item
                            c.moveToFirst();
                            rowId = c.getLong(0);
                            db.update(CONFIG_FARMLAND_CN_TABLE_NAME, initialValues, sql, args);
                            break;
                        }
                        default:
                            break;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            }

            // Also reached by CONFIG_TARGET_CN and the two mission target join codes, which query
            // handles but insert does not.
            default: {
                throw new UnsupportedOperationException("Invalid URI " + uri);
            }
        }

        // Null unless a case produced a positive row id.
        return insertUri;
    }

    /**
     * Registers every path on the shared static matcher, and must run before query or insert can
     * match anything. The paths are relative to MiracleCity.AUTHORITY. Their names do not always
     * mirror the table names: cfg_decorate leads to config_decor, and cfg_action leads to
     * config_target_description.
     */
    public static void initUriMatcher() {
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_building", CONFIG_BUILDING);
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_decorate", CONFIG_DECOR);
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_farm", CONFIG_FARM);
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_farmland", CONFIG_FARMLAND);
        // cfg_building_product_condition leads to config_building_level, not to
        // config_building_condition, which has its own path below.
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_building_product_condition",
                CONFIG_BUILDING_PRODUCE_CONDITION);
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_building_condition",
                CONFIG_BUILDING_CONDITION);
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_building_material_condition",
                CONFIG_BUILDING_MATERIAL_CONDITION);
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_decorate_material_condition",
                CONFIG_DECOR_MATERIAL_CONDITION);
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_decorate_avatar_condition",
                CONFIG_DECOR_AVATAR_CONDITION);
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_expand_city_condition",
                CONFIG_EXPAND_CITY_CONDITION);
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_factory", CONFIG_FACTORY);
        sUriMatcher
                .addURI(MiracleCity.AUTHORITY, "cfg_material", CONFIG_MATERIAL);
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_avatar", CONFIG_AVATAR);
        sUriMatcher
                .addURI(MiracleCity.AUTHORITY, "cfg_sys_user", CONFIG_SYS_USER);
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_miracle", CONFIG_MIRACLE);
        // The # wildcard stands for one numeric segment, so cfg_miracle/3 yields CONFIG_MIRACLE
        // just as cfg_miracle does.
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_miracle" + "/#",
                CONFIG_MIRACLE);
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_mission", CONFIG_MISSION);
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_reward", CONFIG_REWARD);
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_target", CONFIG_TARGET);
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_mission_target",
                CONFIG_MISSION_TARGET);
        // Matches paths such as cfg_mission/5/target. The numeric segment is the one query reads
        // back through getPathSegments().get(1). Plain cfg_mission stays a separate code because
        // the number of segments differs.
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_mission" + "/#" + "/target",
                CONFIG_MISSION_TARGET_);
        // cfg_action is the path for the target description table.
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_action",
                CONFIG_TARGET_DESCRIPTION);
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_happiness", CONFIG_HAPPINESS);
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_castle_condition",
                CONFIG_CASTLE_CONDITION);
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_gift_lucky", CONFIG_GIFT_LUCKY);
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_building_extra",
                CONFIG_BUILDING_EXTRA);
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_decorate_extra",
                CONFIG_DECOR_EXTRA);
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_discount", CONFIG_DISCOUNT);

        // The _cn paths add the suffix to the plain name and map to the _cn codes.
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_building_cn", CONFIG_BUILDING_CN);
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_decorate_cn", CONFIG_DECOR_CN);
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_farm_cn", CONFIG_FARM_CN);
        sUriMatcher
                .addURI(MiracleCity.AUTHORITY, "cfg_farmland_cn", CONFIG_FARMLAND_CN);
        sUriMatcher
                .addURI(MiracleCity.AUTHORITY, "cfg_material_cn", CONFIG_MATERIAL_CN);
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_avatar_cn", CONFIG_AVATAR_CN);
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_mission_cn", CONFIG_MISSION_CN);
        // cfg_target_cn selects the target join with _cn descriptions. Targets still come from the
        // shared config_target table.
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_target_cn", CONFIG_TARGET_CN);
        // Same shape as the plain mission target path, with the numeric mission id again in the
        // second segment.
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_mission_cn" + "/#" + "/target",
                CONFIG_MISSION_TARGET_CN_);
        sUriMatcher.addURI(MiracleCity.AUTHORITY, "cfg_action_cn",
                CONFIG_TARGET_DESCRIPTION_CN);
    }

}
