/*
 * Defines the single chat message table: its name, its column names and the SQL that DBHelper runs
 * to create and drop it.
 */
package com.ralrebex.hdty.db;

import android.provider.BaseColumns;

public class DBTable {
    public static class ChatMsgTable implements BaseColumns {

        public static final String TABLE_NAME = "CHAT_MSG";

        public static final String COLUMNS_USER_ID = "USER_ID";

        public static final String COLUMNS_TARGET_USER_ID = "TARGET_USER_ID";

        public static final String COLUMNS_TIME_STAMP = "TIME_STAMP";

        public static final String COLUMNS_CHAT_MSG = "CHAT_MSG";

        /**
         * No key or unique constraint is declared, so inserting one message twice stores two rows.
         * NVARCHAR gives the text columns TEXT affinity and DATETIME gives TIME_STAMP NUMERIC
         * affinity.
         */
        public static final String CREATE_TABLE = "CREATE TABLE " + ChatMsgTable.TABLE_NAME + " (" +
                ChatMsgTable.COLUMNS_USER_ID + " NVARCHAR,"
                + ChatMsgTable.COLUMNS_TARGET_USER_ID + " NVARCHAR,"
                + ChatMsgTable.COLUMNS_TIME_STAMP + " DATETIME,"
                + ChatMsgTable.COLUMNS_CHAT_MSG + " NVARCHAR"
                + ");";

        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + ChatMsgTable.TABLE_NAME;

    }
}
