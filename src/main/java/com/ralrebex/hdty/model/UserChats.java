/*
 * Builds one page of chat summaries from JSON: the paging fields come from "page" and
 * "total_page", and every element of "chat_list" is parsed by UserChat.json2UserChat and appended
 * in order.
 */
package com.ralrebex.hdty.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户聊天列表 "page":"20","total_page":"1",//页码和总页数
 */
public class UserChats extends BaseObject {
    /**
     * page 页码
     */
    public String page;
    /**
     * total_page 总页数
     */
    public String totalPage;
    /**
     * chat_list 用户聊天列表
     */
    public List<UserChat> userChats;

    /**
     * "page":"20","total_page":"1",chat_list:[]
     */
    public UserChats() {
        // Starts empty so callers can iterate the list even when "chat_list" has no elements.
        userChats = new ArrayList<UserChat>();
    }

    public static UserChats json2UserChats(JSONObject jo) throws JSONException {
        if (jo == null) {
            return null;
        }

        UserChats userChats = new UserChats();
        // Missing paging keys give "", not null.
        userChats.page = jo.optString("page", "");
        userChats.totalPage = jo.optString("total_page", "");

        // "chat_list" is required: getJSONArray throws JSONException if it is absent, and
        // getJSONObject throws for an element that is not an object.
        JSONArray jar = jo.getJSONArray("chat_list");
        int len = jar.length();
        for (int i = 0; i < len; ++i) {
            JSONObject chatObject = jar.getJSONObject(i);
            UserChat userChat = UserChat.json2UserChat(chatObject);
            if (null != userChat) {
                userChats.userChats.add(userChat);
            }
        }
        return userChats;
    }

}
