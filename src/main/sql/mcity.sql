-- The config database the app copies from assets/mcity.db (DatabaseHelper). The build runs
-- `sqlite3 <out>/assets/mcity.db < src/main/sql/mcity.sql`. Tables and indexes are those of
-- DatabaseHelper's create*Table and createIndexes methods; the rows are the smallest set that
-- lets every job run. Durations are seconds, rates are per mille (1000 = unchanged).
-- Ids the code names: castle bid 1 (its tap sound is ALL_SOUNDS[bid-1]), house bid 37, farmland
-- lid 1 and wheat fid 1 (LeadDatasModel tutorials 31001-31007), river did 60 (MapSprite).
-- Roads are decor type 2; a road joins neighbours with the same extra_type (Map.getRoadCode), so
-- roads use extra_type 1, the river 2, everything else 0.
PRAGMA user_version=28;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE config_building (_id INTEGER PRIMARY KEY,bid INTEGER,name TEXT,size INTEGER,need_level INTEGER,type INTEGER,happiness INTEGER,extra_type INTEGER,image_id INTEGER,anim INTEGER,walk INTEGER,labor INTEGER,gold INTEGER,validate INTEGER);
CREATE TABLE config_building_level (_id INTEGER PRIMARY KEY,bid INTEGER,level INTEGER,produce_coin INTEGER,produce_duration INTEGER,produce_exp INTEGER,validate INTEGER);
CREATE TABLE config_building_condition (_id INTEGER PRIMARY KEY,bid INTEGER,level INTEGER,cost_coin INTEGER,cost_duration INTEGER,upgrade_exp INTEGER,validate INTEGER);
CREATE TABLE config_building_material_condition (_id INTEGER PRIMARY KEY,bid INTEGER,level INTEGER,mid INTEGER,count INTEGER,validate INTEGER);
CREATE TABLE config_decor_material_condition (_id INTEGER PRIMARY KEY,did INTEGER,mid INTEGER,count INTEGER,validate INTEGER);
CREATE TABLE config_decor_avatar_condition (_id INTEGER PRIMARY KEY,did INTEGER,aid INTEGER,count INTEGER,validate INTEGER);
CREATE TABLE config_decor (_id INTEGER PRIMARY KEY,did INTEGER,name TEXT,size INTEGER,cost_coin INTEGER,create_exp INTEGER,need_level INTEGER,type INTEGER,happiness INTEGER,parent_id INTEGER,extra_type INTEGER,image_id INTEGER,anim INTEGER,walk INTEGER,labor INTEGER,gold INTEGER,validate INTEGER);
CREATE TABLE config_farm (_id INTEGER PRIMARY KEY,fid INTEGER,name TEXT,size INTEGER,cost_coin INTEGER,produce_coin INTEGER,produce_duration INTEGER,create_exp INTEGER,produce_exp INTEGER, need_level INTEGER,type INTEGER,image_id INTEGER,validate INTEGER);
CREATE TABLE config_farmland (_id INTEGER PRIMARY KEY,lid INTEGER,name TEXT,size INTEGER,price INTEGER,type INTEGER,create_exp INTEGER,extra_type INTEGER,image_id INTEGER,anim INTEGER,walk INTEGER,labor INTEGER,validate INTEGER);
CREATE TABLE config_expand_city_condition (_id INTEGER PRIMARY KEY,map_type INTEGER,map_level INTEGER,need_level INTEGER,coin INTEGER,expand_size INTEGER,validate INTEGER);
CREATE TABLE config_factory (_id INTEGER PRIMARY KEY,bid INTEGER,level INTEGER,duration_id INTEGER,duration INTEGER,coin INTEGER,count INTEGER,produce_exp INTEGER,mid INTEGER,validate INTEGER);
CREATE TABLE config_material (_id INTEGER PRIMARY KEY,mid INTEGER,name TEXT,validate INTEGER);
CREATE TABLE config_avatar (_id INTEGER PRIMARY KEY,aid INTEGER,name TEXT,imageid INTEGER,validate INTEGER);
CREATE TABLE config_sys_user (_id INTEGER PRIMARY KEY,level INTEGER,exp INTEGER,reward_coin INTEGER,reward_gold INTEGER,farm_limit INTEGER,validate INTEGER);
CREATE TABLE config_miracle (_id INTEGER PRIMARY KEY,bid INTEGER,level INTEGER,rate INTEGER,validate INTEGER);
CREATE TABLE config_mission (_id INTEGER PRIMARY KEY,mid INTEGER,name TEXT,description TEXT,compelete_description TEXT,type INTEGER,chapter INTEGER,need_level INTEGER,rid INTEGER,image_id INTEGER,validate INTEGER);
CREATE TABLE config_reward (_id INTEGER PRIMARY KEY,rid INTEGER,type INTEGER,count INTEGER,validate INTEGER);
CREATE TABLE config_target (_id INTEGER PRIMARY KEY,tid INTEGER,type INTEGER,item_type INTEGER,item_id INTEGER,count INTEGER,mojo INTEGER,progress_hide INTEGER,validate INTEGER);
CREATE TABLE config_mission_target (_id INTEGER PRIMARY KEY,mid INTEGER,tid INTEGER,validate INTEGER);
CREATE TABLE config_target_description (_id INTEGER PRIMARY KEY,type INTEGER,description TEXT,validate INTEGER);
CREATE TABLE config_happiness (_id INTEGER PRIMARY KEY,id INTEGER,rate INTEGER,face INTEGER,min INTEGER,max INTEGER,validate INTEGER);
CREATE TABLE config_castle_condition (_id INTEGER PRIMARY KEY,level INTEGER,mid INTEGER,need_level INTEGER,validate INTEGER);
CREATE TABLE config_gift_lucky (_id INTEGER PRIMARY KEY,level INTEGER,small_coin INTEGER,big_coin INTEGER,mojo INTEGER,validate INTEGER);
CREATE TABLE config_building_extra (_id INTEGER PRIMARY KEY,bid INTEGER,seq INTEGER,disappear_level INTEGER);
CREATE TABLE config_decor_extra (_id INTEGER PRIMARY KEY,did INTEGER,seq INTEGER,disappear_level INTEGER);
CREATE TABLE config_discount (_id INTEGER PRIMARY KEY,type INTEGER,id INTEGER,rate INTEGER,validate INTEGER);
CREATE TABLE config_building_cn (_id INTEGER PRIMARY KEY,bid INTEGER,name TEXT,size INTEGER,need_level INTEGER,type INTEGER,happiness INTEGER,extra_type INTEGER,image_id INTEGER,anim INTEGER,walk INTEGER,labor INTEGER,gold INTEGER,validate INTEGER);
CREATE TABLE config_decor_cn (_id INTEGER PRIMARY KEY,did INTEGER,name TEXT,size INTEGER,cost_coin INTEGER,create_exp INTEGER,need_level INTEGER,type INTEGER,happiness INTEGER,parent_id INTEGER,extra_type INTEGER,image_id INTEGER,anim INTEGER,walk INTEGER,labor INTEGER,gold INTEGER,validate INTEGER);
CREATE TABLE config_farm_cn (_id INTEGER PRIMARY KEY,fid INTEGER,name TEXT,size INTEGER,cost_coin INTEGER,produce_coin INTEGER,produce_duration INTEGER,create_exp INTEGER,produce_exp INTEGER, need_level INTEGER,type INTEGER,image_id INTEGER,validate INTEGER);
CREATE TABLE config_material_cn (_id INTEGER PRIMARY KEY,mid INTEGER,name TEXT,validate INTEGER);
CREATE TABLE config_avatar_cn (_id INTEGER PRIMARY KEY,aid INTEGER,name TEXT,imageid TEXT,validate INTEGER);
CREATE TABLE config_mission_cn (_id INTEGER PRIMARY KEY,mid INTEGER,name TEXT,description TEXT,compelete_description TEXT,type INTEGER,chapter INTEGER,need_level INTEGER,rid INTEGER,image_id INTEGER,validate INTEGER);
CREATE TABLE config_target_description_cn (_id INTEGER PRIMARY KEY,type INTEGER,description TEXT,validate INTEGER);
CREATE TABLE config_farmland_cn (_id INTEGER PRIMARY KEY,lid INTEGER,name TEXT,size INTEGER,price INTEGER,type INTEGER,create_exp INTEGER,extra_type INTEGER,image_id INTEGER,anim INTEGER,walk INTEGER,labor INTEGER,validate INTEGER);

CREATE INDEX IF NOT EXISTS config_building_index ON config_building(bid);
CREATE INDEX IF NOT EXISTS config_building_level_index ON config_building_level(bid, level);
CREATE INDEX IF NOT EXISTS config_building_condition_index ON config_building_condition(bid, level);
CREATE INDEX IF NOT EXISTS config_building_material_condition_index ON config_building_material_condition(bid, level, mid);
CREATE INDEX IF NOT EXISTS config_decor_material_condition_index ON config_decor_material_condition(did, mid);
CREATE INDEX IF NOT EXISTS config_decor_avatar_condition_index ON config_decor_avatar_condition(did, aid);
CREATE INDEX IF NOT EXISTS config_decor_index ON config_decor(did);
CREATE INDEX IF NOT EXISTS config_farm_index ON config_farm(fid);
CREATE INDEX IF NOT EXISTS config_farmland_index ON config_farmland(lid);
CREATE INDEX IF NOT EXISTS config_expand_city_condition_index ON config_expand_city_condition(map_type, map_level);
CREATE INDEX IF NOT EXISTS config_factory_index ON config_factory(bid, level, duration_id);
CREATE INDEX IF NOT EXISTS config_material_index ON config_material(mid);
CREATE INDEX IF NOT EXISTS config_avatar_index ON config_avatar(aid);
CREATE INDEX IF NOT EXISTS config_sys_user_index ON config_sys_user(level);
CREATE INDEX IF NOT EXISTS config_miracle_index ON config_miracle(bid, level);
CREATE INDEX IF NOT EXISTS config_mission_index ON config_mission(mid);
CREATE INDEX IF NOT EXISTS config_reward_index ON config_reward(rid, type);
CREATE INDEX IF NOT EXISTS config_target_index ON config_target(tid);
CREATE INDEX IF NOT EXISTS config_mission_target_index ON config_mission_target(mid, tid);
CREATE INDEX IF NOT EXISTS config_target_description_index ON config_target_description(type);
CREATE INDEX IF NOT EXISTS config_happiness_index ON config_happiness(id);
CREATE INDEX IF NOT EXISTS config_castle_condition_index ON config_castle_condition(level);
CREATE INDEX IF NOT EXISTS config_gift_lucky_index ON config_gift_lucky(level);
CREATE INDEX IF NOT EXISTS config_building_extra_index ON config_building_extra(bid);
CREATE INDEX IF NOT EXISTS config_decor_extra_index ON config_decor_extra(did);
CREATE INDEX IF NOT EXISTS config_discount_index ON config_discount(type, id);
CREATE INDEX IF NOT EXISTS config_building_cn_index ON config_building_cn(bid);
CREATE INDEX IF NOT EXISTS config_decor_cn_index ON config_decor_cn(did);
CREATE INDEX IF NOT EXISTS config_farm_cn_index ON config_farm_cn(fid);
CREATE INDEX IF NOT EXISTS config_material_cn_index ON config_material_cn(mid);
CREATE INDEX IF NOT EXISTS config_avatar_cn_index ON config_avatar_cn(aid);
CREATE INDEX IF NOT EXISTS config_mission_cn_index ON config_mission_cn(mid);
CREATE INDEX IF NOT EXISTS config_target_description_cn_index ON config_target_description_cn(type);
CREATE INDEX IF NOT EXISTS config_farmland_cn_index ON config_farmland_cn(lid);

-- Buildings. type: 1 producing, 2 factory, 3 castle, 4 coin miracle, 5 exp miracle, 6 crystal
-- producer, 7 speed miracle, 8 one-key harvester (no levels). gold > 0 prices it in crystals.
INSERT INTO config_building (bid,name,size,need_level,type,happiness,extra_type,image_id,anim,walk,labor,gold,validate) VALUES
(1,'Castle',4,1,3,0,0,1,1,0,0,0,1),
(2,'Bakery',2,2,1,3,0,2,0,0,0,0,1),
(3,'Flower Shop',2,3,1,5,0,3,0,0,0,10,1),
(4,'Sawmill',3,2,2,-5,0,4,0,0,0,0,1),
(5,'Quarry',3,3,2,-5,0,5,0,0,0,0,1),
(6,'Foundry',3,5,2,-5,0,6,0,0,0,0,1),
(7,'Golden Statue',3,4,4,10,0,7,0,0,0,0,1),
(8,'Wisdom Tower',3,6,5,10,0,8,0,0,0,0,1),
(9,'Power Plant',3,3,6,0,0,9,0,0,0,0,1),
(10,'Clock Tower',3,8,7,10,0,10,0,0,0,0,1),
(11,'Harvest Hall',2,5,8,0,0,11,0,0,0,0,1),
(37,'House',2,1,1,2,0,37,0,0,0,0,1);
INSERT INTO config_building_extra (bid,seq,disappear_level) VALUES
(1,0,0),(37,1,0),(2,2,0),(3,3,0),(4,4,0),(5,5,0),(6,6,0),(11,7,0),(7,8,0),(8,9,0),(9,10,0),(10,11,0);
-- One row per level, from 1 (the build cost and time); the row count is the top level.
INSERT INTO config_building_condition (bid,level,cost_coin,cost_duration,upgrade_exp,validate) VALUES
(1,1,0,0,0,1), (1,2,1000,60,50,1), (1,3,3000,300,100,1), (1,4,8000,1800,200,1), (1,5,20000,3600,400,1),
(37,1,100,30,5,1), (37,2,300,120,10,1), (37,3,800,600,20,1),
(2,1,400,60,10,1), (2,2,1000,300,20,1), (2,3,2500,900,40,1),
(3,1,10,60,10,1), (3,2,2000,600,30,1),
(4,1,500,120,10,1), (4,2,1500,600,30,1), (4,3,4000,1800,60,1),
(5,1,500,120,10,1), (5,2,1500,600,30,1), (5,3,4000,1800,60,1),
(6,1,1000,120,10,1), (6,2,1500,600,30,1), (6,3,4000,1800,60,1),
(7,1,2000,300,20,1), (7,2,5000,1800,50,1), (7,3,12000,3600,100,1),
(8,1,2000,300,20,1), (8,2,5000,1800,50,1), (8,3,12000,3600,100,1),
(9,1,2000,300,20,1), (9,2,5000,1800,50,1), (9,3,12000,3600,100,1),
(10,1,2000,300,20,1), (10,2,5000,1800,50,1), (10,3,12000,3600,100,1),
(11,1,3000,120,20,1);
-- mid 1 wood, 2 stone, 3 metal
INSERT INTO config_building_material_condition (bid,level,mid,count,validate) VALUES
(1,3,1,10,1), (1,4,1,20,1), (1,4,2,10,1), (1,5,1,30,1), (1,5,2,20,1), (1,5,3,10,1),
(2,1,1,5,1), (4,2,2,5,1), (5,2,1,5,1), (6,1,1,10,1), (6,1,2,10,1);
-- Produce per level for types 1, 3 and 6 (for type 6 produce_coin counts crystals).
INSERT INTO config_building_level (bid,level,produce_coin,produce_duration,produce_exp,validate) VALUES
(1,1,50,3600,5,1), (1,2,100,3600,8,1), (1,3,150,3600,10,1), (1,4,200,3600,12,1), (1,5,300,3600,15,1),
(37,1,20,60,2,1), (37,2,35,60,3,1), (37,3,60,60,4,1),
(2,1,60,300,5,1), (2,2,100,300,7,1), (2,3,160,300,10,1),
(3,1,150,600,8,1), (3,2,250,600,12,1),
(9,1,1,43200,0,1), (9,2,2,36000,0,1), (9,3,3,28800,0,1);
-- Factory options: duration_id 1-4 (2 h, 4 h, 8 h, 12 h) for each of the three levels; mid is the material made.
INSERT INTO config_factory (bid,level,duration_id,duration,coin,count,produce_exp,mid,validate) VALUES
(4,1,1,7200,20,1,1,1,1), (4,1,2,14400,60,4,3,1,1), (4,1,3,28800,150,12,8,1,1), (4,1,4,43200,250,20,12,1,1),
(4,2,1,7200,30,2,1,1,1), (4,2,2,14400,90,6,3,1,1), (4,2,3,28800,220,16,8,1,1), (4,2,4,43200,360,26,12,1,1),
(4,3,1,7200,40,3,1,1,1), (4,3,2,14400,120,8,3,1,1), (4,3,3,28800,300,20,8,1,1), (4,3,4,43200,480,32,12,1,1),
(5,1,1,7200,20,1,1,2,1), (5,1,2,14400,60,4,3,2,1), (5,1,3,28800,150,12,8,2,1), (5,1,4,43200,250,20,12,2,1),
(5,2,1,7200,30,2,1,2,1), (5,2,2,14400,90,6,3,2,1), (5,2,3,28800,220,16,8,2,1), (5,2,4,43200,360,26,12,2,1),
(5,3,1,7200,40,3,1,2,1), (5,3,2,14400,120,8,3,2,1), (5,3,3,28800,300,20,8,2,1), (5,3,4,43200,480,32,12,2,1),
(6,1,1,7200,20,1,1,3,1), (6,1,2,14400,60,4,3,3,1), (6,1,3,28800,150,12,8,3,1), (6,1,4,43200,250,20,12,3,1),
(6,2,1,7200,30,2,1,3,1), (6,2,2,14400,90,6,3,3,1), (6,2,3,28800,220,16,8,3,1), (6,2,4,43200,360,26,12,3,1),
(6,3,1,7200,40,3,1,3,1), (6,3,2,14400,120,8,3,3,1), (6,3,3,28800,300,20,8,3,1), (6,3,4,43200,480,32,12,3,1);
-- Miracle rates: above 1000 adds coins (type 4) or exp (type 5), below 1000 shortens times (type 7).
INSERT INTO config_miracle (bid,level,rate,validate) VALUES
(7,1,1050,1), (7,2,1100,1), (7,3,1150,1),
(8,1,1050,1), (8,2,1100,1), (8,3,1150,1),
(10,1,950,1), (10,2,900,1), (10,3,850,1);

-- Farmland type 1 is normal (capped by farm_limit, priced in coins), type 2 magic (crystals).
INSERT INTO config_farmland (lid,name,size,price,type,create_exp,extra_type,image_id,anim,walk,labor,validate) VALUES
(1,'Farmland',2,50,1,1,0,1,0,0,0,1),
(2,'Magic Farmland',2,5,2,5,0,2,0,0,0,1);
-- Crops: type 1 grows on normal farmland, type 2 on magic farmland.
INSERT INTO config_farm (fid,name,size,cost_coin,produce_coin,produce_duration,create_exp,produce_exp,need_level,type,image_id,validate) VALUES
(1,'Wheat',2,10,25,60,1,1,1,1,1,1),
(2,'Corn',2,30,80,300,2,3,2,1,2,1),
(3,'Pumpkin',2,80,250,3600,4,8,4,1,3,1),
(4,'Golden Melon',2,50,200,600,3,5,1,2,4,1),
(5,'Star Berry',2,120,500,1800,5,10,3,2,5,1);

-- Decorations: type 1 plain, type 2 road; did 60 is drawn as the river.
INSERT INTO config_decor (did,name,size,cost_coin,create_exp,need_level,type,happiness,parent_id,extra_type,image_id,anim,walk,labor,gold,validate) VALUES
(48,'Fountain',2,500,10,3,1,20,48,0,48,0,0,0,0,1),
(51,'Oak Tree',1,50,1,1,1,3,51,0,51,0,0,0,0,1),
(53,'Flower Bed',1,80,2,1,1,5,53,0,53,0,0,0,0,1),
(56,'Bronze Statue',2,300,8,4,1,15,56,0,56,0,0,0,0,1),
(60,'River',1,30,1,2,2,2,60,2,60,0,0,0,0,1),
(61,'Stone Road',1,10,1,1,2,1,61,1,61,0,1,0,0,1),
(84,'Snowman',1,100,5,1,1,10,84,0,84,0,0,0,0,1);
INSERT INTO config_decor_extra (did,seq,disappear_level) VALUES
(61,1,0),(60,2,0),(51,3,0),(53,4,0),(48,5,0),(56,6,0),(84,7,0);
INSERT INTO config_decor_material_condition (did,mid,count,validate) VALUES (56,2,3,1), (56,3,5,1);
INSERT INTO config_decor_avatar_condition (did,aid,count,validate) VALUES (84,2,3,1);
-- Discount type: 1 building, 2 farmland, 3 decor; rate 800 shows a 20% badge.
INSERT INTO config_discount (type,id,rate,validate) VALUES (3,53,800,1);

INSERT INTO config_material (mid,name,validate) VALUES (1,'Wood',1), (2,'Stone',1), (3,'Metal',1);
INSERT INTO config_avatar (aid,name,imageid,validate) VALUES (1,'Mistletoe',1,1), (2,'Snowball',2,1), (3,'Gingerbread',3,1);

-- exp is the experience at which the level is reached.
INSERT INTO config_sys_user (level,exp,reward_coin,reward_gold,farm_limit,validate) VALUES
(1,0,0,0,4,1), (2,50,100,1,6,1), (3,150,200,1,8,1), (4,300,300,1,10,1), (5,500,400,2,12,1),
(6,800,500,2,14,1), (7,1200,600,2,16,1), (8,1700,800,3,18,1), (9,2300,1000,3,20,1), (10,3000,1500,5,22,1);
-- Inclusive, contiguous ranges over the whole int range.
INSERT INTO config_happiness (id,rate,face,min,max,validate) VALUES
(1,900,1,-2147483648,-1,1), (2,1000,2,0,99,1), (3,1050,3,100,499,1), (4,1100,4,500,1999,1), (5,1200,5,2000,2147483647,1);
-- Branch maps: 2 south, 3 west, 4 east, 5 north (1 is the main map).
INSERT INTO config_expand_city_condition (map_type,map_level,need_level,coin,expand_size,validate) VALUES
(2,1,3,2000,20,1), (3,1,5,5000,20,1), (4,1,7,10000,20,1), (5,1,9,20000,20,1);
-- The main city (1) grows with the castle: map_level is the castle level.
INSERT INTO config_expand_city_condition (map_type,map_level,need_level,coin,expand_size,validate) VALUES
(1,1,1,0,30,1), (1,2,2,0,34,1), (1,3,4,0,38,1), (1,4,6,0,42,1), (1,5,8,0,46,1);
INSERT INTO config_gift_lucky (level,small_coin,big_coin,mojo,validate) VALUES
(1,50,200,1,1), (2,100,400,1,1), (3,150,600,1,1), (4,200,800,1,1), (5,250,1000,2,1),
(6,300,1200,2,1), (7,350,1400,2,1), (8,400,1600,2,1), (9,450,1800,2,1), (10,500,2000,2,1);
-- Upgrading the castle to level N needs mission mid done and the user at need_level.
INSERT INTO config_castle_condition (level,mid,need_level,validate) VALUES
(2,33001,2,1), (3,33002,4,1), (4,33003,6,1), (5,33004,8,1);

-- Missions. type: 1 daily, 2 level, 3 main (chapter), 4 festival; image_id picks npc_1..6.
-- 31001-31007 are the tutorials LeadDatasModel guides.
INSERT INTO config_mission (mid,name,description,compelete_description,type,chapter,need_level,rid,image_id,validate) VALUES
(31001,'A Place to Grow','Every city needs food. Open the market and place a farmland.','Your first farmland is ready.',3,1,1,31001,1,1),
(31002,'First Harvest','Tap your farmland, plant wheat and harvest it when it is ripe.','Fresh wheat for the city!',3,1,1,31002,1,1),
(31003,'A Roof Overhead','Build a house so people can move in.','The house is going up.',3,1,1,31003,2,1),
(31004,'Bigger and Better','Upgrade your house to earn more coins.','The house looks great.',3,1,1,31004,2,1),
(31005,'Rent Day','Collect the coins your house has earned.','Coins are rolling in.',3,1,1,31005,3,1),
(31006,'No Time to Wait','Use crystals to finish a building at once.','That was quick!',3,1,1,31006,3,1),
(31007,'Say Hello','Open your profile, choose a portrait and a nickname.','Nice to meet you, mayor!',3,1,1,31007,4,1),
(32001,'Green Fingers','Grow corn for the market.','The corn harvest is in.',2,0,2,32001,5,1),
(33001,'Main Street','Open a bakery and plant some trees.','The castle can grow now.',3,2,2,33001,4,1),
(33002,'Building Supplies','Gather wood and gain experience.','The castle can grow again.',3,3,3,33002,5,1),
(33003,'Wonders of the City','Raise a miracle and improve the sawmill.','The castle is ready to grow.',3,4,4,33003,6,1),
(33004,'Great Mayor','Become a famous mayor.','The castle can reach its full size.',3,5,6,33004,6,1),
(34001,'Say Cheese','Take a snapshot of your city and share it with friends.','Thanks for sharing!',1,0,1,34001,1,1),
(34002,'Daily Bread','Harvest wheat today.','Another good day on the farm.',1,0,1,34002,5,1),
(35001,'Winter Fair','Build a snowman for the winter fair.','Happy holidays!',4,0,1,35001,2,1);
-- Reward type: 1 coins, 2 exp, 1000 + mid a material.
INSERT INTO config_reward (rid,type,count,validate) VALUES
(31001,1,50,1), (31001,2,10,1), (31002,1,50,1), (31002,2,10,1), (31003,1,100,1), (31003,2,15,1),
(31004,1,100,1), (31004,2,15,1), (31005,1,100,1), (31005,2,15,1), (31006,1,150,1), (31006,2,20,1),
(31007,1,150,1), (31007,2,20,1), (32001,1,200,1), (32001,2,30,1),
(33001,1,500,1), (33001,2,50,1), (33002,1,800,1), (33002,2,80,1), (33002,1001,10,1),
(33003,1,1500,1), (33003,2,120,1), (33004,1,3000,1), (33004,2,200,1),
(34001,1,100,1), (34001,2,10,1), (34002,1,100,1), (34002,2,10,1),
(35001,1,300,1), (35001,1003,5,1);
-- Actions: the text for each target type, formatted by MissionTarget with the need count and the
-- item name in the order that type uses.
INSERT INTO config_target_description (type,description,validate) VALUES
(1,'Build %d %s',1),
(2,'Collect coins from %s x%d',1),
(3,'Plant %d %s',1),
(4,'Place %d %s',1),
(5,'Reach level %d',1),
(6,'Upgrade %s to level %d',1),
(7,'Speed up %d building with crystals',1),
(8,'Collect %s x%d',1),
(9,'Harvest %s x%d',1),
(13,'Change your portrait %d time',1),
(15,'Change your nickname %d time',1),
(26,'Take a snapshot of your city and share it',1);
-- item_type: 0 none, 1 building, 2 decor, 3 material, 4 miracle, 5 crop, 12 farmland.
-- mojo > 0 lets the player finish the target with that many crystals. UserInfoDialog reads
-- tutorial 31007's targets by tid: 7 the portrait, 8 the nickname.
INSERT INTO config_target (tid,type,item_type,item_id,count,mojo,progress_hide,validate) VALUES
(1,1,12,1,1,0,0,1),
(2,3,5,1,1,0,0,1), (3,9,5,1,1,0,0,1),
(4,1,1,37,1,0,0,1),
(5,6,1,37,2,0,0,1),
(6,2,1,37,1,0,0,1),
(7,13,0,0,1,0,0,1), (8,15,0,0,1,0,0,1),
(9,7,0,0,1,0,0,1),
(10,3,5,2,3,3,0,1),
(11,1,1,2,1,5,0,1), (12,4,2,51,3,2,0,1),
(13,8,3,1,10,5,0,1), (14,5,0,0,4,0,0,1),
(15,1,4,7,1,0,0,1), (16,6,1,4,2,10,0,1),
(17,5,0,0,8,0,0,1),
(18,26,0,0,1,0,1,1),
(19,9,5,1,5,2,0,1),
(20,4,2,84,1,5,0,1);
INSERT INTO config_mission_target (mid,tid,validate) VALUES
(31001,1,1), (31002,2,1), (31002,3,1), (31003,4,1), (31004,5,1), (31005,6,1), (31006,9,1),
(31007,7,1), (31007,8,1), (32001,10,1), (33001,11,1), (33001,12,1), (33002,13,1), (33002,14,1),
(33003,15,1), (33003,16,1), (33004,17,1), (34001,18,1), (34002,19,1), (35001,20,1);
