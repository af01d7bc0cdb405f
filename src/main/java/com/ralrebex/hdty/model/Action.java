/*
 * Holds the state of one interactive activity as parsed from a server JSON object. json2Action
 * builds a fresh instance: each scalar field comes from the key of the same name, except isAnswer,
 * which uses "isAnswer", and messageList, which is built from "message_list". The five list fields
 * are filled by the nested parsers of Option, Score, Stat, Top and SysMessage. setData then lets a
 * later, partial Action update an existing one field by field, so repeated responses can be merged
 * into a single object.
 */
package com.ralrebex.hdty.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed activity state. After json2Action every string field is non-null, with missing keys
 * stored as "".
 */
public class Action extends BaseObject implements Cloneable {

    private static final String TAG = "Action";

    private static final long serialVersionUID = -5552815824577319823L;

    public String step;
    public String notice_time;
    public String activity_name;
    public String activity_status;
    public String real_time;
    public String description;
    public String link_id;
    public String title;
    public String show_desc;
    public String count;
    public String option_num;
    public String user_option_id;
    public String user_option_content;
    public String user_option_url;
    public String user_option_score;
    public String type;
    public String duration;
    public String limit_num;
    public String comment;
    public String status;
    public String isAnswer;// 用户是否已经参与了

    public String score;
    public String total_score;
    public String display;
    public String activity_score;
    public String avatar;

    public String item_score;
    public String rate;
    public String percent;
    /**
     * All five lists start empty rather than null. json2Action only appends to them, and setData
     * replaces a list only when the source list is non-empty.
     */
    public List<Option> option_list = new ArrayList<Option>();
    public List<Score> score_list = new ArrayList<Score>();
    public List<Stat> stat_list = new ArrayList<Stat>();
    public List<Top> top = new ArrayList<Top>();

    public List<SysMessage> messageList = new ArrayList<SysMessage>();

    /**
     * Merges a newer Action into this one. A field is overwritten only when the source value is
     * non-null and non-empty, so "" or an empty list in the source never clears existing data. For
     * example, if this.title is "Quiz" and a.title is "", title stays "Quiz". If a.title is
     * "Final", title becomes "Final". A null argument changes nothing.
     */
    public void setData(Action a) {
        if (a == null)
            return;
        if (a.step != null && !a.step.isEmpty())
            step = a.step;

        if (a.notice_time != null && !a.notice_time.isEmpty())
            notice_time = a.notice_time;

        if (a.activity_name != null && !a.activity_name.isEmpty())
            activity_name = a.activity_name;

        if (a.activity_status != null && !a.activity_status.isEmpty())
            activity_status = a.activity_status;

        if (a.real_time != null && !a.real_time.isEmpty())
            real_time = a.real_time;

        if (a.description != null && !a.description.isEmpty())
            description = a.description;

        if (a.link_id != null && !a.link_id.isEmpty())
            link_id = a.link_id;

        if (a.title != null && !a.title.isEmpty())
            title = a.title;

        if (a.show_desc != null && !a.show_desc.isEmpty())
            show_desc = a.show_desc;

        if (a.count != null && !a.count.isEmpty())
            count = a.count;

        if (a.option_num != null && !a.option_num.isEmpty())
            option_num = a.option_num;

        if (a.user_option_id != null && !a.user_option_id.isEmpty())
            user_option_id = a.user_option_id;

        if (a.user_option_content != null && !a.user_option_content.isEmpty())
            user_option_content = a.user_option_content;

        if (a.user_option_url != null && !a.user_option_url.isEmpty())
            user_option_url = a.user_option_url;

        if (a.user_option_score != null && !a.user_option_score.isEmpty())
            user_option_score = a.user_option_score;

        if (a.type != null && !a.type.isEmpty())
            type = a.type;

        if (a.duration != null && !a.duration.isEmpty())
            duration = a.duration;

        if (a.limit_num != null && !a.limit_num.isEmpty())
            limit_num = a.limit_num;

        if (a.comment != null && !a.comment.isEmpty())
            comment = a.comment;

        if (a.status != null && !a.status.isEmpty())
            status = a.status;

        if (a.isAnswer != null && !a.isAnswer.isEmpty())
            isAnswer = a.isAnswer;

        if (a.score != null && !a.score.isEmpty())
            score = a.score;

        if (a.total_score != null && !a.total_score.isEmpty())
            total_score = a.total_score;

        if (a.display != null && !a.display.isEmpty())
            display = a.display;
        if (a.activity_score != null && !a.activity_score.isEmpty())
            activity_score = a.activity_score;

        if (a.avatar != null && !a.avatar.isEmpty())
            avatar = a.avatar;

        if (a.item_score != null && !a.item_score.isEmpty())
            item_score = a.item_score;

        if (a.rate != null && !a.rate.isEmpty())
            rate = a.rate;

        if (a.percent != null && !a.percent.isEmpty())
            percent = a.percent;

        // Lists are assigned by reference, not copied. After the merge, this object and the source
        // share the same list instances, so a later change to one list shows in both.
        if (a.option_list != null && !a.option_list.isEmpty())
            option_list = a.option_list;

        if (a.score_list != null && !a.score_list.isEmpty())
            score_list = a.score_list;

        if (a.stat_list != null && !a.stat_list.isEmpty())
            stat_list = a.stat_list;

        if (a.top != null && !a.top.isEmpty())
            top = a.top;

        if (a.messageList != null && !a.messageList.isEmpty())
            messageList = a.messageList;
    }

    /**
     * A null argument returns null. Otherwise every string field ends non-null: a missing key is
     * stored as "". This is why setData's isEmpty checks treat absent keys as "no update".
     */
    public static Action json2Action(JSONObject jo) throws JSONException {
        Action action = null;
        if (null == jo) {
            return action;
        }
        action = new Action();
        // Each key is checked with has before getString, so an absent key falls back to "" instead
        // of throwing JSONException.
        if (jo.has("step")) {
            action.step = jo.getString("step");
        } else {
            action.step = "";
        }

        if (jo.has("notice_time")) {
            action.notice_time = jo.getString("notice_time");
        } else {
            action.notice_time = "";
        }

        if (jo.has("activity_name")) {
            action.activity_name = jo.getString("activity_name");
        } else {
            action.activity_name = "";
        }

        if (jo.has("activity_status")) {
            action.activity_status = jo.getString("activity_status");
        } else {
            action.activity_status = "";
        }

        if (jo.has("real_time")) {
            action.real_time = jo.getString("real_time");
        } else {
            action.real_time = "";
        }

        if (jo.has("description")) {
            action.description = jo.getString("description");
        } else {
            action.description = "";
        }

        if (jo.has("link_id")) {
            action.link_id = jo.getString("link_id");
        } else {
            action.link_id = "";
        }

        if (jo.has("title")) {
            action.title = jo.getString("title");
        } else {
            action.title = "";
        }

        if (jo.has("show_desc")) {
            action.show_desc = jo.getString("show_desc");
        } else {
            action.show_desc = "";
        }

        if (jo.has("count")) {
            action.count = jo.getString("count");
        } else {
            action.count = "";
        }

        if (jo.has("option_num")) {
            action.option_num = jo.getString("option_num");
        } else {
            action.option_num = "";
        }

        if (jo.has("user_option_id")) {
            action.user_option_id = jo.getString("user_option_id");
        } else {
            action.user_option_id = "";
        }

        if (jo.has("user_option_content")) {
            action.user_option_content = jo.getString("user_option_content");
        } else {
            action.user_option_content = "";
        }

        if (jo.has("user_option_url")) {
            action.user_option_url = jo.getString("user_option_url");
        } else {
            action.user_option_url = "";
        }

        if (jo.has("user_option_score")) {
            action.user_option_score = jo.getString("user_option_score");
        } else {
            action.user_option_score = "";
        }

        if (jo.has("type")) {
            action.type = jo.getString("type");
        } else {
            action.type = "";
        }

        if (jo.has("duration")) {
            action.duration = jo.getString("duration");
        } else {
            action.duration = "";
        }

        if (jo.has("limit_num")) {
            action.limit_num = jo.getString("limit_num");
        } else {
            action.limit_num = "";
        }

        if (jo.has("status")) {
            action.status = jo.getString("status");
        } else {
            action.status = "";
        }

        if (jo.has("isAnswer")) {
            action.isAnswer = jo.getString("isAnswer");
        } else {
            action.isAnswer = "";
        }

        if (jo.has("score")) {
            action.score = jo.getString("score");
        } else {
            action.score = "";
        }

        if (jo.has("total_score")) {
            action.total_score = jo.getString("total_score");
        } else {
            action.total_score = "";
        }

        if (jo.has("display")) {
            action.display = jo.getString("display");
        } else {
            action.display = "";
        }

        if (jo.has("activity_score")) {
            action.activity_score = jo.getString("activity_score");
        } else {
            action.activity_score = "";
        }

        if (jo.has("avatar")) {
            action.avatar = jo.getString("avatar");
        } else {
            action.avatar = "";
        }

        if (jo.has("item_score")) {
            action.item_score = jo.getString("item_score");
        } else {
            action.item_score = "";
        }

        if (jo.has("rate")) {
            action.rate = jo.getString("rate");
        } else {
            action.rate = "";
        }

        // percent and comment use optString with a "" default, which covers the same missing-key
        // case in one call.
        action.percent = jo.optString("percent", "");
        action.comment = jo.optString("comment", "");

        // If a list key is present, it must hold a JSON array of objects; otherwise getJSONArray
        // or getJSONObject throws JSONException and the whole parse fails. Elements are appended
        // in array order to the empty lists made by the field initializers.
        if (jo.has("option_list")) {
            JSONArray optionArray = jo.getJSONArray("option_list");
            int optionLength = optionArray.length();
            for (int i = 0; i < optionLength; i++) {
                action.option_list.add(Option.json2Option(optionArray.getJSONObject(i)));
            }
        }

        if (jo.has("score_list")) {
            JSONArray scoreArray = jo.getJSONArray("score_list");
            int scoreLength = scoreArray.length();
            for (int i = 0; i < scoreLength; i++) {
                action.score_list.add(Score.json2Score(scoreArray.getJSONObject(i)));
            }
        }

        if (jo.has("stat_list")) {
            JSONArray statArray = jo.getJSONArray("stat_list");
            int statLength = statArray.length();
            for (int i = 0; i < statLength; i++) {
                action.stat_list.add(Stat.json2Stat(statArray.getJSONObject(i)));
            }
        }

        if (jo.has("top")) {
            JSONArray topArray = jo.getJSONArray("top");
            int topLength = topArray.length();
            for (int i = 0; i < topLength; i++) {
                action.top.add(Top.json2Top(topArray.getJSONObject(i)));
            }
        }

        // The JSON key here is "message_list", but the field is named messageList.
        if (jo.has("message_list")) {
            JSONArray infoArray = jo.getJSONArray("message_list");
            int infoLength = infoArray.length();
            for (int i = 0; i < infoLength; i++) {
                action.messageList.add(SysMessage.json2SysMessage(infoArray.getJSONObject(i)));
            }
        }
        return action;
    }
}
