/*
 * Parses one page of Home events: the total page count, the subjects to filter by, and the events
 * under "epg_list" grouped by day, each event read by json2Event. The reply's "TimeStamp" goes
 * into a static field shared by the whole class, so each parse overwrites the value of the page
 * read before it. Missing arrays leave their lists empty. A non-object entry in any array makes
 * getJSONObject throw JSONException.
 */
package com.ralrebex.hdty.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * One page of the events of Home (or of the followed programmes): the subjects to filter by and the
 * events grouped by day.
 */
public class HomeDataModel extends BaseObject {
    private static final long serialVersionUID = -4630257946021353318L;

    /** The server's "now" of the last page read, "yyyy-MM-dd HH:mm:ss". */
    public static String timeStamp;

    public int totalPage;
    public ArrayList<SubjectDataModel> subjectList = new ArrayList<SubjectDataModel>();
    public ArrayList<SportEventsDataModel> epgs = new ArrayList<SportEventsDataModel>();

    /**
     * A filter subject; selected is not parsed and starts false.
     */
    public static class SubjectDataModel extends BaseObject {
        private static final long serialVersionUID = 4412907341290754470L;
        public String id;
        public String name;
        public boolean selected;
    }

    public static class SportEventsDataModel extends BaseObject {
        private static final long serialVersionUID = -5812397436019471153L;
        /** yyyy-MM-dd */
        public String day;
        public ArrayList<SportEventDataModel> epgList = new ArrayList<SportEventDataModel>();
    }

    public static class SportEventDataModel extends BaseObject {
        private static final long serialVersionUID = 6610873540918342907L;
        public String tvId;
        public String columnId;
        /** Subject ids, a comma list such as "3,12". */
        public String columnType;
        public String columnName;
        public String tvName;
        public String columnImage;
        public String columnBackgroundImage;
        /** yyyy-MM-dd HH:mm:ss */
        public String begin;
        public String end;
        /** 0 not started, 1 on air, 2 ended. */
        public int state;
        /** "1": the column has chat rooms. */
        public String chatroom;
        public String nickName = "";
        public String chatContent = "";
    }

    public static HomeDataModel json2HomeModel(Context context, JSONObject response) throws JSONException {
        if (response == null) {
            return null;
        }
        HomeDataModel model = new HomeDataModel();
        // A missing totalPage counts as one page.
        model.totalPage = response.optInt("totalPage", 1);
        // Without "TimeStamp" the device clock is formatted in the same pattern instead. This
        // fallback string is built on every call, even when the key is present.
        timeStamp = response.optString("TimeStamp",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

        JSONArray subjects = response.optJSONArray("subject_list");
        if (subjects != null) {
            for (int i = 0; i < subjects.length(); i++) {
                JSONObject jo = subjects.getJSONObject(i);
                SubjectDataModel subject = new SubjectDataModel();
                subject.id = jo.optString("id");
                subject.name = jo.optString("name");
                model.subjectList.add(subject);
            }
        }

        // Each day object gives one SportEventsDataModel. A day whose "events" array is missing is
        // still added, with an empty list.
        JSONArray days = response.optJSONArray("epg_list");
        if (days != null) {
            for (int i = 0; i < days.length(); i++) {
                JSONObject jo = days.getJSONObject(i);
                SportEventsDataModel group = new SportEventsDataModel();
                group.day = jo.optString("day");
                JSONArray events = jo.optJSONArray("events");
                if (events != null) {
                    for (int k = 0; k < events.length(); k++) {
                        group.epgList.add(json2Event(events.getJSONObject(k)));
                    }
                }
                model.epgs.add(group);
            }
        }
        return model;
    }

    /**
     * Reads one event. optString without a fallback turns each missing text key into "", including
     * nickName and chatContent, which replaces their field defaults with the same "".
     */
    private static SportEventDataModel json2Event(JSONObject jo) {
        SportEventDataModel event = new SportEventDataModel();
        event.tvId = jo.optString("tvId");
        event.columnId = jo.optString("columnId");
        event.columnType = jo.optString("columnType");
        event.columnName = jo.optString("columnName");
        event.tvName = jo.optString("tvName");
        event.columnImage = jo.optString("columnImage");
        event.columnBackgroundImage = jo.optString("columnBackgroundImage");
        event.begin = jo.optString("begin");
        event.end = jo.optString("end");
        // When the keys are missing, state defaults to 0 (not started) and chatroom to "0" (no
        // chat rooms).
        event.state = jo.optInt("state", 0);
        event.chatroom = jo.optString("chatroom", "0");
        event.nickName = jo.optString("nickName");
        event.chatContent = jo.optString("chatContent");
        return event;
    }
}
