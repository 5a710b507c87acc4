/*
 * Defines and migrates the schema of the app's local SQLite database, obrilor.db, through
 * Android's SQLiteOpenHelper. Each table's DDL is a string constant, and onCreate runs all
 * fourteen of them when the file is new. onUpgrade moves an older database forward one version
 * step at a time, reusing the same constants. The two private helpers bring an existing
 * subscription table and channel table up to the current column set. The Context kept by the
 * constructor is used only during the oldest upgrade step, where it is passed to FSDbUpgrade.
 */
package com.obrilor.video.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.exception.FSDbException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库
 *
 */
public class FSDbObrilor extends SQLiteOpenHelper {
    /**
     * 日志标记符
     */
    private static final String TAG = "FSDbObrilor";
    /**
     * 数据库名
     */
    private static final String DB_NAME = "obrilor.db";
    /**
     * 数据库版本
     */
    private static final int DB_VERSION = 18;
    /**
     * 上下文
     */
    private Context mContext ;


    /**
     * Local video table. Its size, play_tm and duration columns are declared as "long", a type
     * name that has none of SQLite's INT, CHAR, TEXT, BLOB, REAL or FLOA/DOUB markers, so SQLite
     * gives them NUMERIC affinity rather than INTEGER. Whole numbers are still stored as integers.
     * The tab characters inside this and the later column strings are plain whitespace to the SQL
     * parser.
     */
    private static final String SQL_CREATE_TABLE_LOCAL_VIDEO = "create table if not exists fs_local_video("
            + "record_id            integer primary key autoincrement,"
            + "name             \t varchar(128) not null,"
            + "path             \t varchar(512) not null,"
            + "thumbnail            varchar(128) not null,"
            + "size           \t \t long not null default 0,"
            + "play_tm            \t long not null default 0,"
            + "duration\t\t\t long not null default 0);";
    /**
     * 历史播放记录数据库
     */
    private static final String SQL_CREATE_TABLE_HISTORY = "create table if not exists fs_history("
            + "record_id            integer primary key autoincrement," // 记录标识
            + "channel           \t  varchar(32) not null default '',"   // 频道id
            + "media_type           varchar(16) not null,"                // 媒体类型
            + "media_id             varchar(32) not null,"                // 剧集id
            + "media_name           varchar(32) not null default '',"   // 剧集名称
            + "episode_id           varchar(32) not null default '',"   // 分集id
            + "episode_num          varchar(32) not null default '',"   // 分集num
            + "episode_name         varchar(32) not null default '',"   // 分集名称
            + "poster               varchar(512) not null default '',"  // 封面图
            + "still                varchar(512) not null default '',"  // 剧集剧照
            + "director             varchar(512) not null default '',"  // 导演
            + "actor                varchar(512) not null default '',"  // 演员
            + "category             varchar(32) not null default '',"   // 分类
            + "area           \t  varchar(32) not null default '',"   // 地区
            + "release_date         varchar(32) not null default '',"   // 上映时间
            + "score                varchar(8) not null default '',"    // 评分
            + "aword                varchar(512) not null default '',"  // 看点描述
            + "play_pos             integer not null default 0,"          // 播放位置
            + "media_time           integer not null default 0,"          // 剧集总时长
            + "add_state            integer not null default 0,"          // 同步状态
            + "play_tm              bigint not null default 0);";         // 播放时间戳
    /**
     * 收藏数据库
     */
    private static final String SQL_CREATE_TABLE_FAVORITE = "create table if not exists fs_favorite("
            + "record_id            integer primary key autoincrement," // 记录标识
            + "channel           \t  varchar(32) not null default '',"   // 频道id
            + "media_type           varchar(16) not null,"                // 媒体类型
            + "media_id             varchar(32) not null,"                // 剧集id
            + "media_name           varchar(32) not null default '',"   // 剧集名称
            + "poster               varchar(512) not null default '',"  // 封面图
            + "still                varchar(512) not null default '',"  // 剧集剧照
            + "director             varchar(512) not null default '',"  // 导演
            + "actor                varchar(512) not null default '',"  // 演员
            + "category             varchar(32) not null default '',"   // 分类
            + "area                 varchar(32) not null default '',"   // 地区
            + "release_date         varchar(32) not null default '',"   // 上映时间
            + "score                varchar(8) not null default '',"    // 评分
            + "aword                varchar(512) not null default '',"  // 看点描述
            + "update_info          varchar(32) not null default '',"  //更新状态信息
            +"isend\t\t\t\t  varchar(8) not null default '1',"   // 是否完结
            + "check_flag           varchar(8) not null default '0',"   // 是否已读
            + "add_state            integer not null default 0,"          // 同步状态
            + "create_tm            bigint not null default 0);";         // 加入时间
    /**
     * 点赞数据库
     */
    private static final String SQL_CREATE_TABLE_PRAISE = "create table if not exists fs_praise("
            + "record_id            integer primary key autoincrement," // 记录标识
            + "channel           \t  varchar(32) not null default '',"   // 频道id
            + "media_type           varchar(16) not null,"                // 媒体类型
            + "media_id             varchar(32) not null,"                // 剧集id
            + "media_name           varchar(32) not null default '',"   // 剧集名称
            + "poster               varchar(512) not null default '',"  // 封面图
            + "still                varchar(512) not null default '',"  // 剧集剧照
            + "director             varchar(512) not null default '',"  // 导演
            + "actor                varchar(512) not null default '',"  // 演员
            + "category             varchar(32) not null default '',"   // 分类
            + "area                 varchar(32) not null default '',"   // 地区
            + "release_date         varchar(32) not null default '',"   // 上映时间
            + "score                varchar(8) not null default '',"    // 评分
            + "aword                varchar(512) not null default '',"  // 看点描述
            + "update_info          varchar(32) not null default '',"  //更新状态信息
            + "add_state            integer not null default 0,"          // 同步状态
            + "create_tm            bigint not null default 0);";         // 加入时间

    /**
     * 推送历史信息表
     */
    private static final String SQL_CREATE_TABLE_PUSH = "create table if not exists fs_push_history("
            + "record_id            integer primary key autoincrement," // 记录标识
            + "message_id           integer not null,"     // 推送消息id
            + "push_time            bigint not null default 0);";        // 推送通知时间戳
    /**
     * app下载表
     */
    private static final String SQL_CREATE_TABLE_APP_DOWNLOAD = "create table if not exists fs_appdownload("
            + "key            \t    varchar(128) UNIQUE,"       // 下载唯一key
            + "name             \t" +"varchar(64) not null default '',"   //  下载app名字
            + "icon_url            varchar(128) not null default '',"
            + "download_url        varchar(128) not null default '',"          //下载地址
            + "md5            \t\tvarchar(64) not null default '',"          //该app文件md5
            + "size             \tbigint not null default 0,"          // app安装包大小
            + "state           \tinteger not null default 0,"          // 下载状态
            + "path           \t\tvarchar(64) not null default '',"      //完成后路径地址
            + "package_name        varchar(64) not null default '',"         //app安装包名
            + "detail_url          varchar(128) not null default '');";     //app下载页地址

    /**
     * 直播预约数据表
     */
    private static final String SQL_CREATE_TABLE_LIVE_ORDER = "create table if not exists fs_live_order("
            + "record_id            integer primary key autoincrement," // 记录标识
            + "epg_id             \t varchar(128) not null," // 节目视频id
            + "name             \t varchar(512) not null default '',"
            + "time                 varchar(64) not null,"          //直播预约时间
            + "timestamp            long not null default 0,"          //起始时间戳
            + "endtimestamp         long not null default 0,"          //结束时间戳
            + "live_id            \t varchar(64) not null,"
            + "tv\t\t\t \t\t varchar(64) not null default '',"          //来源
            + "update_tm            bigint not null default 0,"          // 最后更新时间
            + "create_tm            bigint not null default 0);";         // 插入时间

    /**
     * Subscription table. Apart from id, its columns are nullable with an empty-string default.
     * The upinfo column is the marker that updateSubscription checks for: a table built from this
     * string already has it, so that helper leaves the table alone. Column names such as backgroud
     * must match the getColumnIndex lookups in updateSubscription exactly.
     */
    private static final String SQL_CREATE_TABLE_SUBSCRIPTION = "create table if not exists fs_subscription("
            + "record_id            integer primary key autoincrement," // 记录标识
            + "id            \t\t varchar(512) not null,"
            + "name             \t varchar(512) default '',"
            + "subscribe_num        varchar(512) default '',"          //订阅人数
            + "backgroud            varchar(512) default '',"
            + "icon                 varchar(512) default '',"          //头像地址
            + "aword         \t\t varchar(512) default '',"
            + "upinfo         \t\t varchar(512) default '',"
            + "uptime            \t varchar(512) default '');"; //最近更新
    /**
     * cookie表
     */
    private static final String SQL_CREATE_TABLE_COOKIE = "create table if not exists fs_cookie("
            + "record_id            integer primary key autoincrement," // 记录标识
            + "uri             \t varchar(128) not null default '',"         // 服务器的地址
            + "domain             \t varchar(128) not null default '',"         // Cookie起作用的域名
            + "name           \t \t varchar(64) not null default '',"      // Cookie的名字
            + "value            \t varchar(512) not null,"       // Cookie的值
            + "path           \t\t varchar(64) not null default '',"          // Cookie的路径
            + "expires           \t bigint not null default 0,"          // Cookie的最大生存期
            + "discard          \t boolean default 0,"          // Cookie的discard属性
            + "secure         \t\t boolean default 0,"          // Cookie的安全特性
            + "version              integer not null default 0,"          // Cookie的版本
            + "comment              varchar(64) not null default'',"          // Cookie的描述
            + "commenturl           varchar(64) not null default '',"          // 描述URL，如果有的话
            + "httponly             boolean default 1,"         // Cookie只能通过http操作，不能通过js等方式操作
            + "portlist             varchar(64) not null default '',"          //能通过的端口
            + "create_tm            bigint not null default 0);";         // 插入时间

    /**
     * 下载剧集库
     */
    private static final String SQL_CREATE_TABLE_DOWNLOAD = "create table if not exists fs_download("
            + "record_id            integer primary key autoincrement," // 记录标识
            + "infohash             varchar(64) not null default '',"   // 下载文件的infohash
            + "channel           \t  varchar(32) not null default '',"   // 频道
            + "media_id             varchar(32) not null,"                // 剧集id
            + "media_name           varchar(32) not null default '',"   // 剧集名称
            + "episode_id           varchar(32) not null default '',"   // 分集id
            + "episode_num          varchar(32) not null,"                // 分集num
            + "episode_name         varchar(32) not null default '',"   // 分集名称
            + "file_size            bigint not null default 0,"          // 文件大小
            + "poster               varchar(512) not null default'',"                // 封面图
            + "still                varchar(512) not null default '',"               // 剧集剧照
            + "director             varchar(512) not null default '',"               // 导演
            + "actor                varchar(512) not null default '',"               // 演员
            + "category             varchar(32) not null default '',"   // 分类
            + "area            \t  varchar(32) not null default '',"   // 地区
            + "release_date         varchar(32) not null default '',"   // 上映时间
            + "score                varchar(8) not null default '',"    // 评分
            + "aword                varchar(512) not null default '',"  // 看点描述
            + "download_state       integer not null default 0,"          // 下载状态
            + "add_state            integer not null default 0,"          // 是否同步到服务器
            + "definition_code      varchar(32) not null default 'sd',"    // 清晰度代码
            + "definition_name      varchar(32) not null default '',"         // 清晰度名称
            + "path            \t  varchar(512) not null default '',"         // 下载文件本地存储路径
            + "update_tm            bigint not null default 0,"          // 最后更新时间
            + "create_tm            bigint not null default 0);";         // 插入时间

    /**
     * 频道表
     */
    private static final String SQL_CREATE_TABLE_CHANNEL = "create table if not exists fs_channel("
            + "record_id integer primary key autoincrement,"
            + "order_id integer not null default 0," // 频道排序场景
            + "create_tm bigint not null default 0,"
            + "channel_name varchar(512) not null default ''," // 频道名称
            + "channel_template varchar(512) not null default ''," // 频道模版地址
            + "channel_streamplay varchar(64) default ''," 
            + "channel_code varchar(64) not null default ''," // 频道代码
            + "channel_id varchar(64) not null default ''," // 频道id
            + "channel_url  varchar(512) not null default '',"
            + "channel_icon1 varchar(512) not null default ''," // 频道图标
            + "channel_icon2 varchar(512) not null default ''," // 频道图标
            + "channel_icon3 varchar(512) not null default ''," // 频道图标
            + "channel_icon4 varchar(512) not null default ''," // 频道图标
            + "is_common boolean default 0,"             // 是否常用频道
            + "is_drag boolean default 0,"               // 是否可移动
            + "is_audit boolean default 0,"               // 是否是审核频道
            + "channel_htemplate varchar(512) not null default ''," // 频道模板地址
            + "channel_navid varchar(64) not null default '');";   // h5频道id         

    /**
     * 点播剧集库
     */
    private static final String SQL_CREATE_TABLE_DOWNLOAD_VIDEO = "create table if not exists fs_download_video("
            + "id       integer primary key autoincrement,"
            + "videoid       varchar(512) default '',"
            + "name          varchar(512) default '',"
            + "channel          varchar(512) default '',"
            + "still         varchar(512) default '',"
            + "category         varchar(512) default '',"
            + "aword         varchar(512) default '',"
            + "poster        varchar(512) default '',"
            + "brief        varchar(512) default '',"
            + "vv        bigint not null default 0,"
            + "duration         varchar(512) default '',"
            + "share         varchar(512) default '',"
            + "release         varchar(512) default '',"
            + "selected           varchar(512) default '',"
            + "infohash            varchar(512) default '',"
            + "finfohash           varchar(512) default '',"
            + "fileName            varchar(512) default '',"
            + "file_size          bigint not null default 0,"          // 文件大小
            + "http           varchar(512) default '',"
            + "fsp           varchar(512) default '',"
            + "download_state       integer not null default 0,"          // 下载状态
            + "add_state            integer not null default 0,"          // 是否同步到服务器
            + "definition_code    varchar(32) not null default 'tv',"
            + "definition_name     varchar(32) not null default '',"         // 清晰度名称
            + "path    \t  varchar(512) not null default '',"         // 下载文件本地存储路径
            + "update_tm        bigint not null default 0,"          // 最后更新时间
            + "create_tm        bigint not null default 0);";         // 插入时间

    /**
     * 点播剧集库 视频合集
     */
    private static final String SQL_CREATE_TABLE_DOWNLOAD_AGGREGATE = "create table if not exists fs_download_aggregate("
            + "id       integer primary key autoincrement,"
            + "mediaid       varchar(50) default '',"
            + "name          varchar(512) default '',"
            + "channel          varchar(50) default '',"
            + "still         varchar(512) default '',"
            + "poster        varchar(512) default '',"
            + "score        varchar(12) default '',"
            + "director        varchar(50) default '',"
            + "actor        varchar(100) default '',"
            + "category         varchar(100) default '',"
            + "area         varchar(50) default '',"
            + "aword         varchar(100) default '',"
            + "description         varchar(512) default '',"
            + "site_update         varchar(50) default '',"
            + "isend         varchar(10) default '',"
            + "siteid         varchar(20) default '',"
            + "sitecode         varchar(10) default '',"
            + "sitename         varchar(10) default '',"
            + "siteicon         varchar(50) default '',"
            + "episode_id         varchar(50) default '',"
            + "episode_num         varchar(50) default '',"
            + "episode_name         varchar(50) default '',"
            + "clarity_code         varchar(50) default '',"
            + "current_part_index       integer not null default 0,"
            + "total_part_num       integer not null default 0,"
            + "url         varchar(50) default '',"
            + "extra         varchar(50) default '',"
            + "download_state       integer not null default 0,"          // 下载状态
            + "path    \t  varchar(512) not null default '',"         // 下载文件本地存储路径
            + "total_size    \t  bigint not null default 0 ,"
            + "download_size    bigint not null default 0,"
            + "update_tm        bigint not null default 0,"          // 最后更新时间
            + "create_tm        bigint not null default 0);";         // 插入时间

    /**
     * 点播剧集库 视频合集分片
     */
    private static final String SQL_CREATE_TABLE_DOWNLOAD_AGGREGATE_FILE = "create table if not exists fs_download_aggregate_file("
            + "id       integer primary key autoincrement,"
            + "file_index       integer not null default 0,"
            + "aggregate_id       integer not null default 0,"
            + "duration       float not null default 0,"
            + "file_path    \t  varchar(512) not null default '');";         // 下载文件本地存储路径

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public FSDbObrilor(Context context) {
        // SQLiteOpenHelper calls onCreate when obrilor.db is new and onUpgrade when the stored
        // version is below DB_VERSION. Raising DB_VERSION therefore needs a matching step in
        // onUpgrade.
        super(context, DB_NAME, null, DB_VERSION);
        // The context is kept only so that the version-below-15 step of onUpgrade can hand it to
        // FSDbUpgrade together with the open database.
        mContext = context ;
    }

    /**
     * Runs only when obrilor.db does not exist yet. It creates all fourteen tables at the current
     * schema, so a fresh install never passes through onUpgrade. Every statement uses "if not
     * exists" and no table references another, so the order of the calls carries no dependency.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // All statements share one try block. If one of them throws, the tables after it are not
        // created. The exception is caught here and does not leave onCreate, so SQLiteOpenHelper
        // still goes on to store DB_VERSION for the file.
        try {
            db.execSQL(SQL_CREATE_TABLE_PUSH);
            db.execSQL(SQL_CREATE_TABLE_HISTORY);
            db.execSQL(SQL_CREATE_TABLE_FAVORITE);
            db.execSQL(SQL_CREATE_TABLE_PRAISE);
            db.execSQL(SQL_CREATE_TABLE_APP_DOWNLOAD);
            db.execSQL(SQL_CREATE_TABLE_DOWNLOAD);
            db.execSQL(SQL_CREATE_TABLE_COOKIE);
            db.execSQL(SQL_CREATE_TABLE_LOCAL_VIDEO);
            db.execSQL(SQL_CREATE_TABLE_LIVE_ORDER);
            db.execSQL(SQL_CREATE_TABLE_CHANNEL);
            db.execSQL(SQL_CREATE_TABLE_SUBSCRIPTION);
            // These last three tables are the ones that onUpgrade adds separately, in its steps
            // from 16 and from 17. A table added to onCreate later also needs its own step in
            // onUpgrade.
            db.execSQL(SQL_CREATE_TABLE_DOWNLOAD_VIDEO);
            db.execSQL(SQL_CREATE_TABLE_DOWNLOAD_AGGREGATE);
            db.execSQL(SQL_CREATE_TABLE_DOWNLOAD_AGGREGATE_FILE);
        } catch (Exception e) {
            // The failure is only printed and logged, and nothing is rethrown to the caller that
            // opened the database.
            e.printStackTrace();
            FSLogcat.e(TAG, "Error in onCreate !");
        }
    }

    /**
     * 数据库版本更新
     *
     * @param db         数据库
     * @param oldVersion 老的版本号
     * @param newVersion 新的版本号
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Both versions are logged under the DOWNLOAD_DISAPPEAR category, the same category as the
        // per-step messages below, so a migration can be followed in that log. newVersion is
        // logged but no branch reads it; the steps below decide on oldVersion alone.
        FSLogger.getInstance().logi(FSLogger.LT.DOWNLOAD_DISAPPEAR, "[FSDbObrilor onUpgrade] oldVersion:"
            + oldVersion + " newVersion:" + newVersion);

        // The steps form a chain, and each step moves oldVersion to the value the next step tests
        // for. Starting from 14, the chain runs this block, then the 15, 16 and 17 blocks.
        // Starting from 16, it runs only the 16 and 17 blocks. Starting from 17, it only creates
        // the two aggregate tables.
        if (oldVersion < 15) {
            FSLogger.getInstance().logi(FSLogger.LT.DOWNLOAD_DISAPPEAR, "[FSDbObrilor onUpgrade] oldVersion < 15");
            try {
                // Because these statements use "if not exists", any table that already exists
                // keeps its old columns and rows untouched, and only missing tables are created. A
                // subscription or channel table created here already has the current columns,
                // which is why the 15 step checks columns instead of assuming they are absent.
                db.execSQL(SQL_CREATE_TABLE_PUSH);
                db.execSQL(SQL_CREATE_TABLE_HISTORY);
                db.execSQL(SQL_CREATE_TABLE_FAVORITE);
                db.execSQL(SQL_CREATE_TABLE_PRAISE);
                db.execSQL(SQL_CREATE_TABLE_APP_DOWNLOAD);
                db.execSQL(SQL_CREATE_TABLE_DOWNLOAD);
                db.execSQL(SQL_CREATE_TABLE_COOKIE);
                db.execSQL(SQL_CREATE_TABLE_LOCAL_VIDEO);
                db.execSQL(SQL_CREATE_TABLE_LIVE_ORDER);
                db.execSQL(SQL_CREATE_TABLE_CHANNEL);
                db.execSQL(SQL_CREATE_TABLE_SUBSCRIPTION);

                // upgradeDbData runs only after the eleven tables above have been created. It
                // works on the same database handle that SQLiteOpenHelper passed in, and it is
                // inside the same try block.
                FSDbUpgrade fsDbUpgrade = new FSDbUpgrade(db, mContext);
                fsDbUpgrade.upgradeDbData();

            } catch (Exception e) {
                // An exception from any of the statements above or from FSDbUpgrade is logged and
                // swallowed. Execution then falls through to the version bump, so the later steps
                // still run.
                FSLogcat.e(TAG, "Error in onUpgrade !");
                FSLogger.getInstance().loge(FSLogger.LT.DOWNLOAD_DISAPPEAR, "[FSDbObrilor onUpgrade] Error in onUpgrade ! oldVersion < 15 catch " + e.getMessage());
            }
            // Setting oldVersion here is what lets the "== 15" block below run during this same
            // call.
            oldVersion = 15 ;
        }

        // The later steps compare with "==" rather than "<". Each one therefore runs only when the
        // previous step has set oldVersion to its value, or when the database really is at that
        // version. A step for a version after 18 has to follow the same pattern, and DB_VERSION
        // must be raised to match.
        if (oldVersion == 15) {
            // Unlike the step above, these calls have no try block. An exception escapes
            // onUpgrade, SQLiteOpenHelper then rolls back its upgrade transaction and does not
            // store the new version, so the whole upgrade is attempted again on the next open.
            updateSubscription(db);
            updateChannelTable(db);

            oldVersion = 16 ;
        }

        if (oldVersion == 16) {
            // Adds the table for downloaded single videos, which onCreate also builds. "if not
            // exists" makes this harmless if the table is already there.
            db.execSQL(SQL_CREATE_TABLE_DOWNLOAD_VIDEO);
            oldVersion = 17 ;
        }
        if (oldVersion == 17) {
            // This is the last step and moves straight to version 18. No oldVersion bump is needed
            // because no later step reads it.
            db.execSQL(SQL_CREATE_TABLE_DOWNLOAD_AGGREGATE);
            db.execSQL(SQL_CREATE_TABLE_DOWNLOAD_AGGREGATE_FILE);
        }

        // The completion message is logged even when the version-below-15 step swallowed an error.
        FSLogger.getInstance().logi(FSLogger.LT.DOWNLOAD_DISAPPEAR, "[FSDbObrilor onUpgrade] Upgrade Over");
    }

    /**
     * 更新订阅表：旧表缺少upinfo字段时，备份原有数据，重建订阅表后再写回
     * @param db
     */
    private void updateSubscription(SQLiteDatabase db) {
        // "select *" is used here only to learn which columns the current table has.
        // getColumnIndex returns -1 for a name that is not in the result set.
        String sql = "select * from fs_subscription" ;
        Cursor subCursor = db.rawQuery(sql, null) ;
        // If upinfo is already present, for example because the table was just created from the
        // current DDL, nothing is migrated and the cursor is closed before returning.
        if (subCursor.getColumnIndex("upinfo") != -1) {
            subCursor.close();
            return ;
        }

        // Every existing row is copied into memory before the table is dropped. From the drop
        // until the re-insert commits, this list is the only copy of the data.
        List<FSBaseEntity.Site> subList = new ArrayList<FSBaseEntity.Site>() ;
        // Each row is read into a Site separately. If any column read for a row throws, that row
        // is logged and left out of the copy, and the loop continues with the next row.
        while (subCursor.moveToNext()) {
            try {
                FSBaseEntity.Site subSite = new FSBaseEntity.Site() ;
                subSite.setId(subCursor.getString(subCursor.getColumnIndex("id")));
                subSite.setName(subCursor.getString(subCursor.getColumnIndex("name")));
                subSite.setSubscribe_num(subCursor.getString(subCursor.getColumnIndex("subscribe_num")));
                subSite.setBackground1(subCursor.getString(subCursor.getColumnIndex("backgroud")));
                subSite.setIcon(subCursor.getString(subCursor.getColumnIndex("icon")));
                subSite.setAword(subCursor.getString(subCursor.getColumnIndex("aword")));
                subSite.setUptime(subCursor.getString(subCursor.getColumnIndex("uptime")));
                // upinfo has no source column in the old table, so it is set to the same empty
                // string the new column uses as its default.
                subSite.setUpinfo("");
                subList.add(subSite) ;
            } catch(Exception e) {
                FSLogcat.e(TAG, "Error when update fs_subscription table:" + e.getMessage());
            }
        }
        // The read cursor is closed before the table it reads from is dropped and recreated.
        subCursor.close();

        // 删除订阅表
        sql = "drop table if exists 'fs_subscription'";
        // Dropping and recreating the table, instead of altering it, gives it the full current
        // column list in one step.
        db.execSQL(sql);

        // 创建订阅新表
        db.execSQL(SQL_CREATE_TABLE_SUBSCRIPTION);

        // 从内存中读取备份数据将数据重新写入表中
        db.beginTransaction();
        // The DAO is given the same database handle, so its inserts run against the open upgrade
        // connection and inside the transaction started just above.
        FSSubscriptionDAO subDAO = new FSSubscriptionDAO(db);
        try {
            // SQLiteOpenHelper already runs onUpgrade inside a transaction, so this one is nested.
            // If it ends without setTransactionSuccessful, Android rolls back the outer
            // transaction as well, which includes the drop, the recreate and the version change.
            for (int i=0; i<subList.size(); i++) {
                FSBaseEntity.Site subSite = subList.get(i) ;
                subDAO.insert(subSite);
            }
            // The insert loop is marked successful only if every insert in the list completed
            // without throwing FSDbException.
            db.setTransactionSuccessful();
        }
        catch (FSDbException e) {
            // The first FSDbException stops the loop, so the remaining rows are not inserted.
            // setTransactionSuccessful is then skipped, and the exception is only logged.
            FSLogcat.e(TAG, e.getMessage());
        }
        finally {
            // endTransaction runs whether or not the inserts succeeded. It commits only when the
            // transaction was marked successful; otherwise the inserts are rolled back.
            db.endTransaction();
        }
    }

    /**
     * 频道表缺少channel_htemplate字段时，增加channel_htemplate、channel_navid字段
     * @param db
     */
    private void updateChannelTable(SQLiteDatabase db) {
        // As in updateSubscription, the query is used only to inspect the column set of
        // fs_channel, and no rows are read from it.
        String sql = "select * from fs_channel" ;
        Cursor channelCursor = db.rawQuery(sql, null) ;
        // channel_htemplate is the only column checked, and its presence is taken to mean that
        // channel_navid exists as well. Both columns are added together below, and both are in the
        // current DDL.
        if (channelCursor.getColumnIndex("channel_htemplate") != -1) {
            channelCursor.close();
            return ;
        }
        // The cursor is closed before the schema changes that follow.
        channelCursor.close();

        // ALTER TABLE ADD COLUMN keeps every existing row in place. SQLite accepts a NOT NULL
        // column added this way only because it has a non-null default, so each existing row
        // receives ''.
        db.execSQL("ALTER TABLE fs_channel ADD COLUMN channel_htemplate varchar(512) not null default ''");
        // Added with the same NOT NULL and empty default as in SQL_CREATE_TABLE_CHANNEL, so an
        // upgraded channel table has the same column definitions as a freshly created one.
        db.execSQL("ALTER TABLE fs_channel ADD COLUMN channel_navid varchar(64) not null default ''");
    }
}
