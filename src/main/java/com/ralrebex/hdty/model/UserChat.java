/*
 * Maps one chat summary from JSON onto its six text fields, using "0" for a missing new-chat flag
 * and "" for any other missing key, so a non-null input never leaves a field null.
 */
package com.ralrebex.hdty.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息 返回的{"new_chat":"1","id":6,"name":"昵称！","avatar":"头像URL。","content":"聊天内容","time":"时间。"}
 */
public class UserChat extends BaseObject {
    /**
     * new_chat 是否有新聊天
     */
    public String newChat;
    /**
     * id 聊天用户ID
     */
    public String id;
    /**
     * name 聊天用户名
     */
    public String name;
    /**
     * avatar 聊天用户头像URL
     */
    public String avatar;
    /**
     * content 聊天内容
     */
    public String content;
    /**
     * time 聊天时间
     */
    public String time;

    public UserChat() {
    }

    // {"new_chat":"1","id":6,"name":"昵称！","avatar":"头像URL。","content":"聊天内容","time":"时间。"}
    public static UserChat json2UserChat(JSONObject jo) throws JSONException {
        if (jo == null) {
            return null;
        }

        UserChat userChat = new UserChat();

        // optString also turns the numeric "id" from the sample into its text form.
        userChat.newChat = jo.optString("new_chat", "0");
        userChat.id = jo.optString("id", "");
        userChat.name = jo.optString("name", "");
        userChat.avatar = jo.optString("avatar", "");
        userChat.content = jo.optString("content", "");
        userChat.time = jo.optString("time", "");

        return userChat;
    }

}
