/*
 * Stores chat messages for a user and a conversation partner in a local SQLite table and reads
 * them back one page at a time. insertChatMsgs first asks getLastChatTime for the newest stored
 * timestamp. That call also opens the database into the shared sqLiteDatabase field, which
 * bulkInsert then writes through, so bulkInsert must not run before a method has opened that
 * handle. Each row holds the message serialised as JSON; getChatMsgFromLocal queries the rows and
 * cursor2ChatMsgs turns each one back into a ChatMsg. Both public instance methods end by calling
 * close, so each call opens and closes its own connection.
 */
package com.ralrebex.hdty.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralrebex.hdty.db.DBTable.ChatMsgTable;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.ChatMsg;
import com.ralrebex.hdty.model.ChatMsgs;
import com.ralrebex.hdty.util.DateUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = DBHelper.class.getSimpleName();

    /**
     * Row limit for one getChatMsgFromLocal page, passed to query as the LIMIT text "20".
     */
    private static final int PAGE_COUNT = 20;

    private static final String DATABASE_NAME = "sports_go.db";

    private static final int DATABASE_VERSION = 1;

    /**
     * Handle shared between methods: the query methods set it through getWritableDatabase and
     * close shuts it, but it is not reset to null afterwards.
     */
    private SQLiteDatabase sqLiteDatabase;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate (SQLiteDatabase db) {
        createTable(db);
        Console.d(TAG, "DB CREATE");
    }

    /**
     * Any version change drops the table and recreates it empty, so stored messages are not
     * carried over.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTable(db);
        createTable(db);
        Console.d(TAG, "DB DROP");
    }

    private void createTable(SQLiteDatabase db) {
        db.execSQL(ChatMsgTable.CREATE_TABLE);
    }

    private void dropTable(SQLiteDatabase db) {
        db.execSQL(ChatMsgTable.DROP_TABLE);
    }

    /**
     * Closes only the handle held in sqLiteDatabase; the next query method reopens one through
     * getWritableDatabase.
     */
    @Override
    public void close() {
        if (sqLiteDatabase != null) {
            sqLiteDatabase.close();
        }
    }

    /**
     * Inserts all rows in one transaction, so they are committed together, or endTransaction rolls
     * everything back if an exception escapes the loop. The returned count is the list size read
     * before the loop, not the number of rows SQLite accepted; an empty list commits nothing and
     * returns 0.
     */
    private long bulkInsert(String tableName, List<ContentValues> contentValuesList) {
        sqLiteDatabase.beginTransaction();
        try {
            int size = contentValuesList.size();
            for (ContentValues contentValues : contentValuesList) {
                sqLiteDatabase.insert(tableName,null,contentValues);
            }
            sqLiteDatabase.setTransactionSuccessful();
            return size;
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * userId and targetUserId together identify the conversation, and every row gets both. When
     * the table has no row for the pair, MAX yields one NULL row, lastChatTime is null and every
     * message is inserted.
     */
    public long insertChatMsgs(String userId,String targetUserId, List<ChatMsg> chatMsgs) {
        Console.d(TAG, "insertChatMsgs");
        String lastChatTime = getLastChatTime(userId, targetUserId);
        Console.d(TAG,"lastChatTime is " + lastChatTime);
        List<ContentValues> contentValues = new ArrayList<>();
        if (lastChatTime != null && lastChatTime.length() >= 1) {
            // Walk back from the newest message until one is not newer than the last stored one
            for (int i = chatMsgs.size() - 1; i >= 0; i--){
                // A negative result admits the message. The first message that fails ends the
                // loop, so messages earlier in the list are not examined even if they would pass.
                // Admitted rows are collected in reverse list order.
                if (DateUtil.getTimeLength(lastChatTime,
                        chatMsgs.get(i).createTime, "yyyy-MM-dd HH:mm:ss",
                        0) < 0) {
                    contentValues.add(chatMsg2ContentValues(userId, targetUserId, chatMsgs.get(i)));
                } else {
                    break;
                }
            }
        } else {
            for (ChatMsg chatMsg : chatMsgs) {
                contentValues.add(chatMsg2ContentValues(userId, targetUserId, chatMsg));
            }
        }
        Console.d(TAG,"ChatMsgs size is " + chatMsgs.size());
        // Writes through the handle getLastChatTime opened above; close afterwards releases it.
        long returnValue = bulkInsert(ChatMsgTable.TABLE_NAME, contentValues);
        Console.d(TAG,"insertChatMsgs + " + returnValue);
        close();
        return returnValue;
    }

    /**
     * Returns up to 20 messages of the conversation, newest first. With a non-empty time, only
     * rows stamped earlier are returned, so passing the oldest time already shown fetches the
     * previous page.
     */
    public ChatMsgs getChatMsgFromLocal(String userId, String targetUserId, String time) {
        sqLiteDatabase = this.getWritableDatabase();
        StringBuilder whereString = new StringBuilder();
        List<String> whereArgs = new ArrayList<>();
        whereString.append(ChatMsgTable.COLUMNS_USER_ID + "=?");
        whereArgs.add(String.valueOf(userId));
        whereString.append(" and ");
        whereString.append(ChatMsgTable.COLUMNS_TARGET_USER_ID + "=?");
        whereArgs.add(String.valueOf(targetUserId));
        if (time != null && time.length() > 0) {
            whereString.append(" and ");
            // When stored createTime values follow the yyyy-MM-dd HH:mm:ss pattern used above,
            // both sides are fixed-width text with the most significant field first, so the
            // comparison orders by time. A time SQLite cannot parse makes datetime return NULL,
            // and then no row matches.
            whereString.append(ChatMsgTable.COLUMNS_TIME_STAMP + " < datetime(?)");
            whereArgs.add(time);
        }
        String[] columns = new String[]{
                ChatMsgTable.COLUMNS_CHAT_MSG,
        };

        Console.d(TAG, "where String is " + whereString);
        Cursor cursor = sqLiteDatabase.query(ChatMsgTable.TABLE_NAME, columns, whereString.toString(),
                whereArgs.toArray(new String[0]), null, null,
                ChatMsgTable.COLUMNS_TIME_STAMP + " DESC" , PAGE_COUNT + "");

        Console.d(TAG, "result size is " + cursor.getCount());
        Console.d(TAG, "result is " + cursor.toString());

        // The finally block closes the cursor and the database after the return value is built. A
        // JSON or I/O failure is printed and the method returns null instead of a partial page.
        try {
            return cursor2ChatMsgs(cursor);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            close();
        }
        return null;
    }

    private String getLastChatTime(String userId, String targetUserId) {
        String lastChatTime = null;
        sqLiteDatabase = this.getWritableDatabase();
        StringBuilder whereString = new StringBuilder();
        whereString.append(ChatMsgTable.COLUMNS_USER_ID + "=?");
        whereString.append(" and ");
        whereString.append(ChatMsgTable.COLUMNS_TARGET_USER_ID + "=?");
        String[] whereArgs = new String[]{
                String.valueOf(userId),
                String.valueOf(targetUserId),
        };

        // MAX over the conversation gives the newest stored timestamp as text, or a single NULL
        // row when nothing is stored.
        String[] columns = new String[]{
                "MAX(" + ChatMsgTable.COLUMNS_TIME_STAMP + ")",
        };
        Cursor result = sqLiteDatabase.query(ChatMsgTable.TABLE_NAME, columns,
                    whereString.toString(), whereArgs, null, null, null);
        if (result != null && result.getCount() > 0) {
            result.moveToFirst();
            lastChatTime = result.getString(0);
        }
        if (result != null) {
            result.close();
        }
        return lastChatTime;
    }

    /**
     * If serialising fails, the row is still returned without a CHAT_MSG value and is inserted
     * with that column NULL. The message is serialised a second time only for the log line.
     */
    private ContentValues chatMsg2ContentValues(String userId, String targetUserId, ChatMsg chatMsg) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ChatMsgTable.COLUMNS_USER_ID, userId);
        contentValues.put(ChatMsgTable.COLUMNS_TARGET_USER_ID, targetUserId);
        contentValues.put(ChatMsgTable.COLUMNS_TIME_STAMP, chatMsg.createTime);
        try {
            contentValues.put(ChatMsgTable.COLUMNS_CHAT_MSG, ChatMsg.chatMsg2Json(chatMsg));
            Console.d(TAG, "chat_msg json is " + ChatMsg.chatMsg2Json(chatMsg));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contentValues;
    }

    /**
     * Static, so any cursor that includes the CHAT_MSG column can be converted; moveToNext starts
     * from before the first row. up is set to "0" in every case, and a null or empty cursor adds
     * no messages.
     */
    public static ChatMsgs cursor2ChatMsgs(Cursor cursor) throws JSONException, IOException {
        ChatMsgs result = new ChatMsgs();
        result.up = "0";
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex(ChatMsgTable.COLUMNS_CHAT_MSG);
                result.msgList.add(ChatMsg.json2Msg(new JSONObject(cursor.getString(columnIndex))));
            }
        }
        return result;
    }
}
