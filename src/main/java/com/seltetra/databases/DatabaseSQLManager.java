/*
 * Builds the SQL text that defines the app's SQLite tables. Each nested class pairs a table name
 * with a Column enum and static methods that join the enum's column names into CREATE, DROP, index
 * or ALTER statements. Each constant's index equals its declaration position, so the array from
 * getAllColumns can be passed as a query projection and cursor values read back by index;
 * DefaultSitesManager reads default_site rows this way. Nothing here touches a database: callers
 * run the returned strings themselves. The CREATE and DROP statements use IF NOT EXISTS or IF
 * EXISTS, so running them again against an existing schema does nothing.
 */
package com.seltetra.databases;

import com.seltetra.download.DownloadType;

public class DatabaseSQLManager {

    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ";
    private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";
    /**
     * Type fragments start with a space so they can follow a column name directly. SQLite gives
     * VARCHAR TEXT affinity because the type name contains CHAR.
     */
    private static final String SQL_TEXT = " VARCHAR";
    private static final String SQL_INTEGER = " INTEGER";
    /**
     * AUTOINCREMENT on an INTEGER PRIMARY KEY makes the column the rowid alias and stops SQLite
     * from reusing the ids of deleted rows.
     */
    private static final String SQL_INTEGER_PRIMARY_KEY_AUTO = " INTEGER PRIMARY KEY AUTOINCREMENT";

    /**
     * A single-column table of domains with no primary key, so the same domain can be stored more
     * than once. The separate index serves lookups by domain.
     */
    public static class NewTabAdBlockTable{

        public static final String TABLE_NAME = "newtab_adblock";

        public static String getCreateSQL()
        {
            // Produces "CREATE TABLE IF NOT EXISTS newtab_adblock( domain VARCHAR);".
            StringBuffer sbuff = new StringBuffer();
            sbuff.append(CREATE_TABLE).append(TABLE_NAME).append("( ")
                    .append(Column.DOMAIN.name).append(SQL_TEXT).append(")");
            return sbuff.append(";").toString();
        }

        /**
         * Its own statement, since execSQL runs only the first statement of a string.
         */
        public static String getCreateIndexSQL()
        {
            return "CREATE INDEX IF NOT EXISTS domain_index ON " + TABLE_NAME + "(" + Column.DOMAIN.name + ");";
        }

        /**
         * name is the SQL column name and index is that column's position in getAllColumns(). A
         * new constant must get the next index in declaration order, or every read by index after
         * it shifts.
         */
        public enum Column{
            DOMAIN("domain", 0);

            public String name;
            public int index;

            Column(String name, int index){
                this.name = name;
                this.index = index;
            }

            /**
             * Copies names in values() order, which is declaration order. That is why each index
             * must equal its constant's position.
             */
            public static String[] getAllColumns(){
                Column[] values = Column.values();
                String[] colums = new String[values.length];
                for (int i = 0; i < colums.length; i++) {
                    colums[i] = values[i].name;
                }
                return colums;
            }
        }
    }

    /**
     * The network name is the primary key, so a plain insert of a second row with the same name
     * fails the constraint.
     */
    public static class WifiInfoTable{

        public static final String TABLE_NAME = "wifi_infos";

        public static String getCreateSQL()
        {
            StringBuffer sbuff = new StringBuffer();
            // Produces "CREATE TABLE IF NOT EXISTS wifi_infos( name VARCHAR  PRIMARY KEY, wifi_pwd
            // VARCHAR);". SQL ignores the double space.
            sbuff.append(CREATE_TABLE).append(TABLE_NAME).append("( ")
                    .append(Column.WIFI_NAME.name).append(" VARCHAR  PRIMARY KEY").append(", ")
                    .append(Column.WIFI_PWD.name).append(SQL_TEXT).append(")");
            return sbuff.append(";").toString();
        }

        public enum Column{
            WIFI_NAME("name", 0),
            WIFI_PWD("wifi_pwd", 1);

            public String name;
            public int index;

            Column(String name, int index){
                this.name = name;
                this.index = index;
            }

            public static String[] getAllColumns(){
                Column[] values = Column.values();
                String[] colums = new String[values.length];
                for (int i = 0; i < colums.length; i++) {
                    colums[i] = values[i].name;
                }
                return colums;
            }
        }
    }

    /**
     * Keyed by name. DefaultSitesManager checks for an existing name before inserting and reads
     * rows back through this enum's index values.
     */
    public static class DefaultSiteTable{

        public static final String TABLE_NAME = "default_site";//默认官网表

        public static String getCreateSQL()
        {
            StringBuffer sbuff = new StringBuffer();
            // Produces "CREATE TABLE IF NOT EXISTS default_site( name VARCHAR  PRIMARY KEY, url
            // VARCHAR, isSexy INTEGER, icon_url VARCHAR);". The column order matches the enum
            // indexes 0 to 3.
            sbuff.append(CREATE_TABLE).append(TABLE_NAME).append("( ")
                    .append(Column.NAME.name).append(" VARCHAR  PRIMARY KEY").append(", ")
                    .append(Column.URL.name).append(SQL_TEXT).append(", ")
                    .append(Column.ISSEXY.name).append(SQL_INTEGER).append(", ")
                    .append(Column.ICON_URL.name).append(SQL_TEXT).append(")");
            return sbuff.append(";").toString();
        }


        /**
         * Has no trailing semicolon. Dropping removes every row, and getCreateSQL must run again
         * before the table is used.
         */
        public static String getDropSQL()
        {
            return DROP_TABLE + TABLE_NAME;
        }


        public enum Column{
            NAME("name", 0),
            URL("url", 1),
            /**
             * Holds a boolean as 1 or 0. getAllDefaultSites treats only 1 as true.
             */
            ISSEXY("isSexy",2),
            ICON_URL("icon_url",3);

            public String name;
            public int index;

            Column(String name, int index){
                this.name = name;
                this.index = index;
            }

            public static String[] getAllColumns(){
                Column[] values = Column.values();
                String[] colums = new String[values.length];
                for (int i = 0; i < colums.length; i++) {
                    colums[i] = values[i].name;
                }
                return colums;
            }
        }
    }

    /**
     * The primary key is name_md5, not name, so uniqueness is enforced on that column only and
     * rows may share a display name.
     */
    public static class SiteTable{
        public static final String TABLE_NAME = "manual_site";//手动收藏后形成的表

        public static String getCreateSQL()
        {
            StringBuffer sbuff = new StringBuffer();
            sbuff.append(CREATE_TABLE).append(TABLE_NAME).append("( ")
                    .append(Column.NAME.name).append(SQL_TEXT).append(", ")
                    .append(Column.ROW_URL.name).append(SQL_TEXT).append(", ")
                    .append(Column.NAME_MD5.name).append(SQL_TEXT).append(" PRIMARY KEY").append(", ")
                    .append(Column.UPDATE_TIME.name).append(" LONG").append(", ")
                    .append(Column.ICON_URL.name).append(SQL_TEXT).append(", ")
                    .append(Column.ICON_BLOB.name).append(" BLOB").append(", ")
                    .append(Column.ICON_COLOR.name).append(SQL_INTEGER).append(")");

            return sbuff.append("; ").toString();
        }



        public static String getDropSQL()
        {
            return DROP_TABLE + TABLE_NAME;
        }

        /**
         * ICON_BLOB at 5 and ICON_COLOR at 6 match their positions in the create statement, so
         * cursor reads by index line up.
         */
        public enum Column{
            NAME("name", 0),
            ROW_URL("row_url", 1),
            NAME_MD5("name_md5", 2),
            UPDATE_TIME("update_time", 3),
            ICON_URL("icon_url",4),
            ICON_BLOB("icon_blob",5),// Blob类型的 图标
            ICON_COLOR("icon_color",6); // 图标颜色

            public String name;
            public int index;

            Column(String name, int index){
                this.name = name;
                this.index = index;
            }

            public static String[] getAllColumns(){
                Column[] values = Column.values();
                String[] colums = new String[values.length];
                for (int i = 0; i < colums.length; i++) {
                    colums[i] = values[i].name;
                }
                return colums;
            }
        }
    }

    /**
     * The rows are keyed by the autoincrement _id. name_md5 carries no uniqueness, so inserting
     * the same item twice gives two rows.
     */
    public static class FavoriteTable{
        public static final String TABLE_NAME = "favorite";

        public static String getCreateSQL()
        {
            StringBuffer sbuff = new StringBuffer();
            sbuff.append(CREATE_TABLE).append(TABLE_NAME).append("( ")
                    .append(Column.ID.name).append(SQL_INTEGER_PRIMARY_KEY_AUTO).append(", ")
                    .append(Column.NAME.name).append(SQL_TEXT).append(", ")
                    .append(Column.ROW_URL.name).append(SQL_TEXT).append(", ")
                    .append(Column.PLAY_URL.name).append(SQL_TEXT).append(", ")
                    .append(Column.NAME_MD5.name).append(SQL_TEXT).append(", ")
                    .append(Column.LAST_TIME.name).append(" LONG").append(", ")
                    .append(Column.PIC_URL.name).append(SQL_TEXT).append(")");

            return sbuff.append(";").toString();
        }

        public static String getDropSQL()
        {
            return DROP_TABLE + TABLE_NAME;
        }

        public enum Column{
            ID("_id", 0),
            NAME("name", 1),
            ROW_URL("row_url", 2),
            PLAY_URL("play_url", 3),
            NAME_MD5("name_md5", 4),
            LAST_TIME("last_time", 5),
            PIC_URL("pic_url", 6);

            public String name;
            public int index;

            Column(String name, int index){
                this.name = name;
                this.index = index;
            }

            public static String[] getAllColumns(){
                Column[] values = Column.values();
                String[] colums = new String[values.length];
                for (int i = 0; i < colums.length; i++) {
                    colums[i] = values[i].name;
                }
                return colums;
            }
        }
    }

    /**
     * Its columns are identical to FavoriteTable's, but it is a separate table, so each table can
     * be dropped or cleared without touching the other.
     */
    public static class PlayHistoryTable{
        public static final String TABLE_NAME = "play_history";

        public static String getCreateSQL()
        {
            StringBuffer sbuff = new StringBuffer();
            sbuff.append(CREATE_TABLE).append(TABLE_NAME).append("( ")
                    .append(Column.ID.name).append(SQL_INTEGER_PRIMARY_KEY_AUTO).append(", ")
                    .append(Column.NAME.name).append(SQL_TEXT).append(", ")
                    .append(Column.ROW_URL.name).append(SQL_TEXT).append(", ")
                    .append(Column.PLAY_URL.name).append(SQL_TEXT).append(", ")
                    .append(Column.NAME_MD5.name).append(SQL_TEXT).append(", ")
                    .append(Column.LAST_TIME.name).append(" LONG").append(", ")
                    .append(Column.PIC_URL.name).append(SQL_TEXT).append(")");

            return sbuff.append(";").toString();
        }

        public static String getDropSQL()
        {
            return DROP_TABLE + TABLE_NAME;
        }

        public enum Column{
            ID("_id", 0),
            NAME("name", 1),
            ROW_URL("row_url", 2),
            PLAY_URL("play_url", 3),
            NAME_MD5("name_md5", 4),
            LAST_TIME("last_time", 5),
            PIC_URL("pic_url", 6);

            public String name;
            public int index;

            Column(String name, int index){
                this.name = name;
                this.index = index;
            }

            public static String[] getAllColumns(){
                Column[] values = Column.values();
                String[] colums = new String[values.length];
                for (int i = 0; i < colums.length; i++) {
                    colums[i] = values[i].name;
                }
                return colums;
            }
        }
    }

    public static class SearchHistoryTable{

        public static final String TABLE_NAME = "search_history";

        public static String getCreateSQL()
        {
            StringBuffer sbuff = new StringBuffer();
            // Produces "CREATE TABLE IF NOT EXISTS search_history( _id INTEGER PRIMARY KEY
            // AUTOINCREMENT, type INTEGER, keyword VARCHAR, createtime LONG );". createtime gets
            // NUMERIC affinity.
            sbuff.append(CREATE_TABLE).append(TABLE_NAME).append("( ")
                    .append(Column.ID.name).append(SQL_INTEGER_PRIMARY_KEY_AUTO).append(", ")
                    .append(Column.TYPE.name).append(SQL_INTEGER).append(", ")
                    .append(Column.KEYWORD.name).append(SQL_TEXT).append(", ")
                    .append(Column.CREATETIEM.name).append(" LONG ")
                    .append(")");
            return sbuff.append(";").toString();
        }

        public static String getDropSQL()
        {
            return DROP_TABLE + TABLE_NAME;
        }

        public enum Column{
            ID("_id", 0),
            TYPE("type", 1),
            KEYWORD("keyword", 2),
            /**
             * The constant keeps its spelling CREATETIEM, but the SQL column it names is
             * "createtime".
             */
            CREATETIEM("createtime", 3);

            public String name;
            public int index;

            Column(String name, int index){
                this.name = name;
                this.index = index;
            }

            public static String[] getAllColumns(){
                Column[] values = Column.values();
                String[] colums = new String[values.length];
                for (int i = 0; i < colums.length; i++) {
                    colums[i] = values[i].name;
                }
                return colums;
            }
        }
    }

    /**
     * Spells out its own SQL text with TEXT types instead of using the shared fragments. The
     * create statement lists the columns in exactly the enum order, with download_type at 23
     * between common_int_4 and common_int_5, so reads by index stay aligned.
     */
    public static class DownloadTable {
        public static final String TABLE_NAME = "download";

        public enum Column {

            ID("_id", 0),//主键
            DOWNLOAD_URL("download_url",1),//文件下载地址
            FILENAME("filename",2),//文件名
            PATH("path",3),//地址
            NAME("name",4),//文件显示名称
            DOWNLOAD_STATE("download_state", 5),//下载状态
            CREATE_TIME("create_time", 6),//创建时间
            CURRENT_LENGTH("current_length", 7),//当前下载进度
            CONTENT_LENGTH("content_length", 8),//文件大小
            FILETYPE("filetype", 9),//文件类型
            FILE_UID("file_uid", 10),//文件uid
            /**
             * Spare numbered columns. Nothing in this class assigns them a meaning.
             */
            COMMON_STR_1("common_str_1", 11),
            COMMON_STR_2("common_str_2", 12),
            COMMON_STR_3("common_str_3", 13),
            COMMON_STR_4("common_str_4", 14),
            COMMON_STR_5("common_str_5", 15),
            COMMON_STR_6("common_str_6", 16),
            COMMON_STR_7("common_str_7", 17),
            COMMON_STR_8("common_str_8", 18),
            COMMON_INT_1("common_int_1", 19),
            COMMON_INT_2("common_int_2", 20),
            COMMON_INT_3("common_int_3", 21),
            COMMON_INT_4("common_int_4", 22),
            DOWNLOAD_TYPE("download_type", 23),//下载类型
            COMMON_INT_5("common_int_5", 24),
            COMMON_INT_6("common_int_6", 25),
            FILEFROM("filefrom", 26);

            /**
             * These fields are final here, unlike in the other enums, so a constant's name and
             * index can't be reassigned at run time.
             */
            public final String name;
            public final int index;

            Column(String name, int index) {
                this.name = name;
                this.index = index;
            }

            /**
             * Returns the SQL name, so a constant can be joined straight into SQL: "" +
             * Column.PATH gives "path".
             */
            public String toString() {
                return this.name;
            }

            /**
             * Reads values() on each pass, and each call returns a fresh array in declaration
             * order.
             */
            public static String[] getAllColumns() {
                String[] colums = new String[Column.values().length];
                for(int i = 0; i < colums.length; ++i) {
                    colums[i] = Column.values()[i].name;
                }

                return colums;
            }
        }
        public static String getCreateSQL() {
            StringBuilder sb = new StringBuilder();
            // The download_type default is copied from DownloadType.nomal.TYPE_CODE into the SQL
            // text when this string is built. Rows inserted without download_type get that code,
            // and a later change to the constant leaves the default of existing tables as it was.
            sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("( ").append(Column.ID.name).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append(Column.DOWNLOAD_URL.name).append(" TEXT, ")
                    .append(Column.FILENAME.name).append(" TEXT, ")
                    .append(Column.PATH.name).append(" TEXT, ")
                    .append(Column.NAME.name).append(" TEXT, ")
                    .append(Column.DOWNLOAD_STATE.name).append(" INTEGER, ")
                    .append(Column.CREATE_TIME.name).append(" INTEGER, ")
                    .append(Column.CURRENT_LENGTH.name).append(" INTEGER, ")
                    .append(Column.CONTENT_LENGTH.name).append(" INTEGER, ")
                    .append(Column.FILETYPE.name).append(" INTEGER, ")
                    .append(Column.FILE_UID.name).append(" TEXT, ")
                    .append(Column.COMMON_STR_1.name).append(" TEXT, ")
                    .append(Column.COMMON_STR_2.name).append(" TEXT, ")
                    .append(Column.COMMON_STR_3.name).append(" TEXT, ")
                    .append(Column.COMMON_STR_4.name).append(" TEXT, ")
                    .append(Column.COMMON_STR_5.name).append(" TEXT, ")
                    .append(Column.COMMON_STR_6.name).append(" TEXT, ")
                    .append(Column.COMMON_STR_7.name).append(" TEXT, ")
                    .append(Column.COMMON_STR_8.name).append(" TEXT, ")
                    .append(Column.COMMON_INT_1.name).append(" INTEGER, ")
                    .append(Column.COMMON_INT_2.name).append(" INTEGER, ")
                    .append(Column.COMMON_INT_3.name).append(" INTEGER, ")
                    .append(Column.COMMON_INT_4.name).append(" INTEGER,")
                    .append(Column.DOWNLOAD_TYPE.name).append(" INTEGER default ").append(DownloadType.nomal.TYPE_CODE).append(", ")
                    .append(Column.COMMON_INT_5.name).append(" INTEGER,")
                    .append(Column.COMMON_INT_6.name).append(" INTEGER,")
                    .append(Column.FILEFROM.name).append(" TEXT")
                    .append(");");
            return sb.toString();
        }

        public static String getDropSQL() {
            return "DROP TABLE IF EXISTS " + TABLE_NAME;
        }

        /**
         * Returns an ALTER for the manual_site table (SiteTable), not the download table, that
         * adds the icon_blob column. SQLite rejects it with a duplicate column error when the
         * column already exists, as it does in tables made by SiteTable.getCreateSQL, so it may
         * only run against a manual_site table that lacks the column.
         */
        public static String getAlterStrV7_1() {
            return "alter table " + SiteTable.TABLE_NAME + " add "
                    + SiteTable.Column.ICON_BLOB.name + " BLOB;";
        }
    }

}
