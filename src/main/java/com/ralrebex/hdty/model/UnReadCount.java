/*
 * Holds the unread-notice state parsed from one JSON object and decides whether anything is
 * unread.
 */
package com.ralrebex.hdty.model;

import android.content.Context;

import org.json.JSONObject;

public class UnReadCount extends BaseObject {
    private static final String TAG = "UnReadCount";

    private static final long serialVersionUID = 6193732285332597625L;

    /************************************* 没读取信息 **************************************/
    //comment unread商品新回复 + 好友私聊
    public String count;
    //read unread消息通知数+评论通知数
    public int isMessageRead;
    //order unread 订单通知
    public int isMallUpdate;
    public String userId;

    public String time;

    public UnReadCount() {
    }

    /**
     * {"count":"0","isMessageRead":0,"isMallUpdate":0,"user_id":1036}
     *
     * @param context
     * @param jsonObject
     * @return
     */
    public static UnReadCount json2UnReadCount(Context context, JSONObject jsonObject) {

        if (jsonObject == null) {
            return null;
        }

        UnReadCount group = new UnReadCount();
        // Both defaults describe "nothing unread", so a response missing these keys reads as no
        // notices.
        group.count = jsonObject.optString("count", "0");
        group.isMessageRead = jsonObject.optInt("isMessageRead", 0);
        group.isMallUpdate = jsonObject.optInt("isMallUpdate", 0);
        group.userId = jsonObject.optString("user_id");
        group.time = jsonObject.optString("TimeStamp");

        return group;
    }

    /**
     * The flags count only when exactly 1: isMallUpdate of 2 with count "0" and isMessageRead 0
     * gives false. On an instance from the bare constructor, count is null, so the first test is
     * true.
     */
    public boolean isHaveUnRead() {
        if (!"0".equals(count) || 1 == isMallUpdate || 1 == isMessageRead) {
            return true;
        } else {
            return false;
        }
    }
}
