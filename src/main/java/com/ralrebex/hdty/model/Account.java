/*
 * Turns a server profile response into an Account and formats its total score for display.
 * json2Account reads every field from the nested "info" object and copies strings with optString,
 * so missing keys become "". It then derives totalScoreText from totalScore through getScoreText
 * and logs both values. isWeiboBind only reads the three check flags, which json2Account never
 * sets, so callers must fill them separately.
 */
package com.ralrebex.hdty.model;

import com.ralrebex.hdty.debug.Console;

import org.json.JSONException;
import org.json.JSONObject;

public class Account extends BaseObject {
    private static final long serialVersionUID = 1207580731562622608L;
    public String userId;
    public String nickName;
    public String email;
    public String mobile;
    public int sex;
    public String birthday;
    public String province;
    public String city;
    public String card_number;
    public int card_type;
    public String postalcode;
    public String address;
    public String real_name;
    public String avatar;
    public String autograph;
    public String clothesSize;
    public String shoeSize;
    public String isFriend;
    public String school;
    public String company;
    public String remark;
    public int totalScore;
    public String totalScoreText;
    public String avatarOriginal;
    public String actRank;
    public String answerRank;
    public String propRank;
    /**
     * 通知ID
     */
    public String noticeId = "";

    public boolean isSweiboCheck;

    public boolean isQweibocheck;

    public boolean isQZonecheck;

    /**
     * True when at least one of the three check flags is set.
     */
    public boolean isWeiboBind() {
        return isSweiboCheck || isQweibocheck || isQZonecheck;
    }

    /**
     * A null argument returns null. Any other object must contain an "info" object, or
     * getJSONObject throws JSONException.
     */
    public static Account json2Account(JSONObject jsonObject) throws JSONException {
        Account account = null;
        if (null == jsonObject) {
            return account;
        }
        JSONObject jo = jsonObject.getJSONObject("info");
        account = new Account();
        account.userId = jo.optString("target_user_id");
        account.nickName = jo.optString("nick_name");
        account.email = jo.optString("email");
        account.mobile = jo.optString("mobile");
        // "sex" and "card_type" must hold integer text. Integer.valueOf throws
        // NumberFormatException, not JSONException, when the key is missing (optString gives "")
        // or the value is not a number.
        account.sex = Integer.valueOf(jo.optString("sex"));
        account.birthday = jo.optString("birthday");
        account.province = jo.optString("province");
        account.city = jo.optString("city");
        account.card_number = jo.optString("card_number");
        account.card_type = Integer.valueOf(jo.optString("card_type"));
        account.postalcode = jo.optString("postalcode");
        account.address = jo.optString("address");
        account.real_name = jo.optString("real_name");
        account.avatar = jo.optString("avatar");
        account.autograph = jo.optString("autograph");
        account.clothesSize = jo.optString("clothes_size");
        account.shoeSize = jo.optString("shoe_size");
        account.isFriend = jo.optString("is_friend");
        // A missing or non-numeric "total_score" gives 0.
        account.totalScore = jo.optInt("total_score", 0);
        account.avatarOriginal = jo.optString("avatar_original");
        account.actRank = jo.optString("act_rank");
        account.answerRank = jo.optString("answer_rank");
        account.propRank = jo.optString("prop_rank");

        // This must run after totalScore is set, because the text is derived from it.
        account.totalScoreText = getScoreText(account.totalScore);
        Console.d("Account", "Account total score before format is " + account.totalScore);
        Console.d("Account", "Account total score after format is " + account.totalScoreText);
        return account;
    }

    /**
     * Inserts a comma every three digits, counted from the right. For 1234567 the length is 7, so
     * pos = 7 % 3 = 1 and "1," comes first. pos then moves to 4 ("234", then a comma) and to 7
     * ("567"), giving "1,234,567". For 123456, pos is 0, so there is no leading group and the
     * result is "123,456". Strings of three characters or fewer come back unchanged.
     * String.valueOf never returns an empty string, so the length < 1 branch is not reached.
     */
    public static String getScoreText(int score) {
        StringBuilder sb = new StringBuilder();
        String sourceString = String.valueOf(score);
        int length = sourceString.length();
        if (length < 1) {
            sourceString = "0";
        } else if (length > 3) {
            int pos = length % 3;
            if (pos > 0) {
                sb.append(sourceString.substring(0, pos));
                sb.append(",");
            }
            // After the leading partial group, pos marks the end index of each full three-digit
            // group.
            pos += 3;
            while (pos <= length) {
                sb.append(sourceString.substring(Math.max(0, pos - 3), pos));
                pos += 3;
                // A comma is added only when another full group follows, so the result never ends
                // with a separator.
                if (pos <= length) {
                    sb.append(",");
                }
            }
            sourceString = sb.toString();
        }
        return sourceString;
    }
}
