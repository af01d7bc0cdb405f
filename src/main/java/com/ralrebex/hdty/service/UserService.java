/*
 * Builds and sends the app's user-related server requests. Each public method assembles an ordered
 * list of name/value Parameter objects, usually starting with an "Action" entry and a "cmd" entry,
 * and turns it into a query string with URLHelper.getParamsString. It then sends that string with
 * a fresh HttpClient and returns the raw response unparsed. The class keeps no per-request state,
 * and getService lazily creates the single instance it hands out. Methods differ in host constant,
 * HTTP verb (getOfferApp and getVerification use httpPost, the rest httpGet) and failure handling:
 * some let exceptions reach the caller, others catch them and return null, sometimes after
 * printing the stack trace.
 */
package com.ralrebex.hdty.service;

import android.content.Context;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Parameter;
import com.ralrebex.hdty.net.HttpClient;
import com.ralrebex.hdty.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

public class UserService {

    /**
     * Stays null until the first getService call and then holds the only instance this class
     * creates, since the constructor is private.
     */
    private static UserService instance;
    /**
     * Weibo type codes; the values are not contiguous (1, 2, then 5). loginWeibo and bindWeibo
     * take the type as a String while transferWeibo and commentWeibo take an int, so a caller of
     * the String methods must convert first, e.g. String.valueOf(TYPE_WEIBO_QQ) gives "2".
     */
    public final static int TYPE_WEIBO_SINA = 1;
    public final static int TYPE_WEIBO_QQ = 2;
    public final static int TYPE_WEIBO_QQ_ZONE = 5;

    /**
     * Private so that instances come only from getService.
     */
    private UserService() {
    }

    /**
     * Synchronized on the class so two threads calling at once cannot both see null and build
     * separate instances; after the first call every caller gets the same object.
     */
    public synchronized static UserService getService() {

        if (instance == null) {

            instance = new UserService();
        }
        return instance;
    }

    /**
     * login weibo
     * 
     * @param context
     * @param weiboType 1:sina 2:qq
     * @param weiboToken token or openid
     * @param weiboTokenSecret token secret
     * @param oauthId
     * @return
     */
    public String loginWeibo(Context context, String weiboType, String weiboToken, String weiboTokenSecret, String oauthId) {

        // Sends cmd=login_weibo under Action=user. Six parameters are added in a fixed order even
        // when an argument is null: a null token or oauth id leaves that parameter's value unset
        // rather than dropping it from the list, and weibo_type is always set from weiboType.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter paramAction = new Parameter();
        paramAction.setName("Action");
        paramAction.setValue("user");
        params.add(paramAction);

        Parameter paramLoginWeibo = new Parameter();
        paramLoginWeibo.setName("cmd");
        paramLoginWeibo.setValue("login_weibo");
        params.add(paramLoginWeibo);

        Parameter paramWeiboToken = new Parameter();
        paramWeiboToken.setName("weibo_token");
        if (weiboToken != null) {
            paramWeiboToken.setValue(weiboToken);
        }
        params.add(paramWeiboToken);

        Parameter paramWeiboTokenSecret = new Parameter();
        paramWeiboTokenSecret.setName("weibo_tokenSecret");
        if (weiboToken != null) {
            paramWeiboTokenSecret.setValue(weiboTokenSecret);
        }
        params.add(paramWeiboTokenSecret);

        Parameter paramoauthId = new Parameter();
        paramoauthId.setName("oauth_id");
        if (oauthId != null) {
            paramoauthId.setValue(oauthId);
        }
        params.add(paramoauthId);

        Parameter paramWeibo = new Parameter();
        paramWeibo.setName("weibo_type");
        paramWeibo.setValue(weiboType);
        params.add(paramWeibo);

        // The Context goes straight to URLHelper, which produces the query string later appended
        // to HOST_USER; no value is encoded in this method itself.
        String paramsString = URLHelper.getParamsString(context, params, true);
        HttpClient httpClient = new HttpClient();
        String result = null;
        // Any exception thrown by httpGet is swallowed, so a failed request returns null instead
        // of throwing; exceptions from getParamsString or the HttpClient constructor are outside
        // the try and still propagate.
        try {
            result = httpClient.httpGet(URLHelper.HOST_USER, paramsString);
        } catch (Exception ex) {

        }
        return result;
    }

    /**
     * bind weibo
     * 
     * @param context
     * @param weiboType 1:sina 2:qq
     * @param weiboToken token or openid
     * @param weiboTokenSecret token secret
     * @param oauthId
     * @return
     */
    public String bindWeibo(Context context, String weiboType, String weiboToken, String weiboTokenSecret, String oauthId) {

        // Takes the same inputs as loginWeibo but sends Action=userWeibo, cmd=weibo_check, and the
        // list order differs: oauth_id is added before weibo_tokenSecret here. A null token or
        // oauth id still adds that parameter with its value unset.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter paramAction = new Parameter();
        paramAction.setName("Action");
        paramAction.setValue("userWeibo");
        params.add(paramAction);

        Parameter paramLoginWeibo = new Parameter();
        paramLoginWeibo.setName("cmd");
        paramLoginWeibo.setValue("weibo_check");
        params.add(paramLoginWeibo);

        Parameter paramWeiboToken = new Parameter();
        paramWeiboToken.setName("weibo_token");
        if (weiboToken != null) {
            paramWeiboToken.setValue(weiboToken);
        }
        params.add(paramWeiboToken);

        Parameter paramoauthId = new Parameter();
        paramoauthId.setName("oauth_id");
        if (oauthId != null) {
            paramoauthId.setValue(oauthId);
        }
        params.add(paramoauthId);

        Parameter paramWeiboTokenSecret = new Parameter();
        paramWeiboTokenSecret.setName("weibo_tokenSecret");
        if (weiboToken != null) {
            paramWeiboTokenSecret.setValue(weiboTokenSecret);
        }
        params.add(paramWeiboTokenSecret);

        Parameter paramWeibo = new Parameter();
        paramWeibo.setName("weibo_type");
        paramWeibo.setValue(weiboType);
        params.add(paramWeibo);

        String paramsString = URLHelper.getParamsString(context, params, true);
        HttpClient httpClient = new HttpClient();

        String result = null;
        // Failures are swallowed as in loginWeibo, returning null.
        try {
            result = httpClient.httpGet(URLHelper.HOST_USER, paramsString);
        } catch (Exception ex) {

        }
        return result;
    }

    /**
     * get share content
     * 
     * @param ctx
     * @param columnId
     * @return
     * @throws Exception
     */
    public String getColumnShareContent(Context ctx, String columnId) throws Exception {

        // Asks Action=userShare for cmd=get_column_share_content of one TV column. Unlike the
        // weibo methods it declares Exception and has no catch, so a failed httpGet reaches the
        // caller.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter param = new Parameter();
        param.setName("Action");
        param.setValue("userShare");
        params.add(param);

        Parameter param2 = new Parameter();
        param2.setName("cmd");
        param2.setValue("get_column_share_content");
        params.add(param2);

        Parameter param3 = new Parameter();
        param3.setName("tv_column_id");
        param3.setValue(columnId);
        params.add(param3);

        String url = URLHelper.getParamsString(ctx, params, true);

        HttpClient httpClient = new HttpClient();
        String ret = httpClient.httpGet(URLHelper.HOST_USER, url);

        // Runs only after httpGet has returned, so a failing request never gets here; the string
        // passed to Console.e is the host and query joined by "?", which is the full request URL.
        Console.e("dev url str", URLHelper.HOST_USER + "?" + url);

        return ret;

    }

    /**
     * Same request shape as getColumnShareContent, but with cmd=get_activity_share_content and the
     * id sent as link_id instead of tv_column_id; it also propagates request failures and passes
     * the full URL to Console.e afterwards.
     */
    public String getActionShareContent(Context ctx, String activeId) throws Exception {

        List<Parameter> params = new ArrayList<Parameter>();

        Parameter param = new Parameter();
        param.setName("Action");
        param.setValue("userShare");
        params.add(param);

        Parameter param2 = new Parameter();
        param2.setName("cmd");
        param2.setValue("get_activity_share_content");
        params.add(param2);

        Parameter param3 = new Parameter();
        param3.setName("link_id");
        param3.setValue(activeId);
        params.add(param3);

        String url = URLHelper.getParamsString(ctx, params, true);

        HttpClient httpClient = new HttpClient();
        String ret = httpClient.httpGet(URLHelper.HOST_USER, url);

        Console.e("dev url str", URLHelper.HOST_USER + "?" + url);

        return ret;

    }

    /**
     * get content for invite friends
     * 
     * @param ctx
     * @param columnID
     * @return
     * @throws Exception
     */
    public String getInviteFriendContent(Context ctx, String columnID) throws Exception {

        // Built with addParams, so the list order is Action, tv_column_id, cmd, with cmd after the
        // column id, unlike the hand-built requests. The response is returned directly and any
        // failure propagates.
        List<Parameter> params = new ArrayList<Parameter>();
        addParams(params, "Action", "userShare");
        addParams(params, "tv_column_id", columnID);
        addParams(params, "cmd", "get_friend_share_content");
        String url = URLHelper.getParamsString(ctx, params, true);

        HttpClient httpClient = new HttpClient();
        return httpClient.httpGet(URLHelper.HOST_USER, url);
    }

    /**
     * get my favorite list
     * 
     * @param context
     * @param favID
     * @return
     * @throws Exception
     */
    public String getMyFavorite(Context context, String favID) throws Exception {

        // Reads the favourites list with Action=userFav, cmd=get. Failures propagate to the
        // caller.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter paramAction = new Parameter();
        paramAction.setName("Action");
        paramAction.setValue("userFav");
        params.add(paramAction);

        Parameter paramCmd = new Parameter();
        paramCmd.setName("cmd");
        paramCmd.setValue("get");
        params.add(paramCmd);

        // favID is optional: null or "" sends only Action and cmd, while e.g. favID "42" adds
        // user_fav_id=42 as a third parameter.
        if (favID != null && favID.length() > 0) {
            Parameter id = new Parameter();
            id.setName("user_fav_id");
            id.setValue(favID);
            params.add(id);

        }

        String url = URLHelper.getParamsString(context, params, true);

        HttpClient httpClient = new HttpClient();
        return httpClient.httpGet(URLHelper.HOST_USER, url);

    }

    /**
     * follow a weibo
     * 
     * @param context
     * @param userId
     * @param weiboType
     * @return
     */
    public String followWeibo(Context context, String userId, String weiboType) {

        // Sends three parameters, Action=userWeibo, cmd=following and weibo_type, to HOST_USER.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter paramAction = new Parameter();
        paramAction.setName("Action");
        paramAction.setValue("userWeibo");
        params.add(paramAction);

        Parameter paramCmd = new Parameter();
        paramCmd.setName("cmd");
        paramCmd.setValue("following");
        params.add(paramCmd);

        Parameter paramWeibo = new Parameter();
        paramWeibo.setName("weibo_type");
        paramWeibo.setValue(weiboType);
        params.add(paramWeibo);

        String paramsString = URLHelper.getParamsString(context, params, true);
        HttpClient httpClient = new HttpClient();
        String result = null;
        // Request failures are swallowed and null is returned.
        try {
            result = httpClient.httpGet(URLHelper.HOST_USER, paramsString);
        } catch (Exception ex) {

        }
        return result;
    }

    /**
     * Add favorite of goodsgift.
     * 
     * @param context
     * @param tvColumnId
     * @param type
     * @param goodsGiftId
     * @return
     */
    public String favGoodsGift(Context context, String tvColumnId, int type, String goodsGiftId) {
        // Delegates to addFavorite with all three resource fields null, so beyond the common
        // fields only goods_gift_id can be added, and only when goodsGiftId is non-empty.
        return addFavorite(context, tvColumnId, type, goodsGiftId, null, null, null);
    }

    public String favResource(Context context, String tvColumnId, int type, String resId, String resTitle, String resContent) {
        // Delegates with goodsGiftId null; res_id, res_title and res_content are sent together
        // only when resId is non-empty, so e.g. resId "" drops the title and content too.
        return addFavorite(context, tvColumnId, type, null, resId, resTitle, resContent);
    }

    private String addFavorite(Context context, String tvColumnId, int type, String goodsGiftId, String resId, String resTitle,
            String resContent) {
        // Shared body for both favourite kinds. Action=userFav, cmd=add, tv_column_id and type are
        // always sent, then the optional id groups. Example: favResource(ctx, "12", 3, "r9", "T",
        // "C") yields Action=userFav, cmd=add, tv_column_id=12, type=3, res_id=r9, res_title=T,
        // res_content=C.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter pAction = new Parameter();
        pAction.setName("Action");
        pAction.setValue("userFav");
        params.add(pAction);

        Parameter pCmd = new Parameter();
        pCmd.setName("cmd");
        pCmd.setValue("add");
        params.add(pCmd);

        Parameter pColumnId = new Parameter();
        pColumnId.setName("tv_column_id");
        pColumnId.setValue(tvColumnId);
        params.add(pColumnId);

        Parameter pType = new Parameter();
        pType.setName("type");
        // type is an int converted with String.valueOf, so 3 becomes "3" and a negative value
        // keeps its sign.
        pType.setValue(String.valueOf(type));
        params.add(pType);

        // The two optional groups are checked independently, so if both goodsGiftId and resId were
        // non-empty both would be sent; each public wrapper passes null for one of them.
        if (goodsGiftId != null && !"".equals(goodsGiftId)) {
            Parameter pGoodsGiftId = new Parameter();
            pGoodsGiftId.setName("goods_gift_id");
            pGoodsGiftId.setValue(goodsGiftId);
            params.add(pGoodsGiftId);
        }

        // resTitle and resContent are only read inside this branch, so they are ignored whenever
        // resId is null or empty.
        if (resId != null && !"".equals(resId)) {
            Parameter pResId = new Parameter();
            pResId.setName("res_id");
            pResId.setValue(resId);
            params.add(pResId);

            Parameter pResTile = new Parameter();
            pResTile.setName("res_title");
            pResTile.setValue(resTitle);
            params.add(pResTile);

            Parameter pResCotent = new Parameter();
            pResCotent.setName("res_content");
            pResCotent.setValue(resContent);
            params.add(pResCotent);
        }

        String paramString = URLHelper.getParamsString(context, params, true);
        HttpClient httpClient = new HttpClient();
        String result = null;
        // Request failures are caught and null is returned.
        try {
            result = httpClient.httpGet(URLHelper.HOST_USER, paramString);
        } catch (Exception ex) {
            // do nothing
        }
        return result;
    }

    /**
     * delete favorite.
     * 
     * @param context
     * @param tvColumnId
     * @param type
     * @return
     */
    public String favDeleteGoodsGift(Context context, String tvColumnId, int type, String goodsGiftId) {
        // Removes a goods-gift favourite through favDelete with resId null.
        return favDelete(context, tvColumnId, type, goodsGiftId, null);
    }

    public String favDeleteResource(Context context, String tvColumnId, int type, String resId) {
        // Removes a resource favourite through favDelete with goodsGiftId null; unlike
        // favResource, no title or content is sent.
        return favDelete(context, tvColumnId, type, null, resId);
    }

    private String favDelete(Context context, String tvColumnId, int type, String goodsGiftId, String resId) {
        // Mirrors addFavorite with cmd=del: the same four fixed parameters, then goods_gift_id and
        // res_id, each only when non-empty. With both ids empty the request names only the column
        // and type.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter pAction = new Parameter();
        pAction.setName("Action");
        pAction.setValue("userFav");
        params.add(pAction);

        Parameter pCmd = new Parameter();
        pCmd.setName("cmd");
        pCmd.setValue("del");
        params.add(pCmd);

        Parameter pColumnId = new Parameter();
        pColumnId.setName("tv_column_id");
        pColumnId.setValue(tvColumnId);
        params.add(pColumnId);

        Parameter pType = new Parameter();
        pType.setName("type");
        pType.setValue(String.valueOf(type));
        params.add(pType);

        if (goodsGiftId != null && !"".equals(goodsGiftId)) {
            Parameter pGoodsGiftId = new Parameter();
            pGoodsGiftId.setName("goods_gift_id");
            pGoodsGiftId.setValue(goodsGiftId);
            params.add(pGoodsGiftId);
        }

        if (resId != null && !"".equals(resId)) {
            Parameter pResId = new Parameter();
            pResId.setName("res_id");
            pResId.setValue(resId);
            params.add(pResId);
        }

        String paramString = URLHelper.getParamsString(context, params, true);
        HttpClient httpClient = new HttpClient();
        String result = null;
        try {
            result = httpClient.httpGet(URLHelper.HOST_USER, paramString);
        } catch (Exception ex) {
            // do nothing
        }
        return result;
    }

    /**
     * 批量删除用户收藏
     * 
     * @param context
     * @param favIds
     * @return
     */
    public String favDeleteBatch(Context context, String favIds) {
        // Deletes several favourites in one request via cmd=batch_del. favIds is passed as a
        // single user_fav_ids value, so joining several ids into one string is up to the caller,
        // and a null favIds still adds the parameter.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter pAction = new Parameter();
        pAction.setName("Action");
        pAction.setValue("userFav");
        params.add(pAction);

        Parameter pCmd = new Parameter();
        pCmd.setName("cmd");
        pCmd.setValue("batch_del");
        params.add(pCmd);

        Parameter pfavIds = new Parameter();
        pfavIds.setName("user_fav_ids");
        pfavIds.setValue(favIds);
        params.add(pfavIds);

        String paramString = URLHelper.getParamsString(context, params, true);
        HttpClient httpClient = new HttpClient();
        String result = null;
        try {
            result = httpClient.httpGet(URLHelper.HOST_USER, paramString);
        } catch (Exception ex) {
            // do nothing
        }
        return result;
    }

    /**
     * get offer app
     * 
     * @param context
     * @return
     * @throws Exception
     */
    public String getOfferApp(Context context) throws Exception {

        // Sends only Action=partnerApp, with no cmd, through httpPost rather than httpGet; the
        // query string from getParamsString is passed as the post argument. Failures propagate.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter paramAction = new Parameter();
        paramAction.setName("Action");
        paramAction.setValue("partnerApp");
        params.add(paramAction);

        String paramsString = URLHelper.getParamsString(context, params, true);
        HttpClient httpClient = new HttpClient();
        String result = httpClient.httpPost(URLHelper.HOST_USER, paramsString);

        return result;

    }

    /**
     * get verification
     * 
     * @param context
     * @param phoneNum
     * @return
     */
    public String getVerification(Context context, String phoneNum) {
        // Requests a verification code for phoneNum with Action=user, cmd=verify_code, posted like
        // getOfferApp. The number goes out under the name phone, whereas bindPhone uses mobile.
        // Failures return null.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter paramAction = new Parameter();
        paramAction.setName("Action");
        paramAction.setValue("user");
        params.add(paramAction);

        Parameter paramCmd = new Parameter();
        paramCmd.setName("cmd");
        paramCmd.setValue("verify_code");
        params.add(paramCmd);

        Parameter paramPhone = new Parameter();
        paramPhone.setName("phone");
        paramPhone.setValue(phoneNum);
        params.add(paramPhone);

        String paramsString = URLHelper.getParamsString(context, params, true);
        HttpClient httpClient = new HttpClient();
        String result = null;
        try {
            result = httpClient.httpPost(URLHelper.HOST_USER, paramsString);
        } catch (Exception ex) {
            // do nothing
        }
        return result;

    }

    public String bindPhone(Context context, String phoneNum, String verification) {
        // Submits a number and the caller-supplied verification string as cmd=mobile_check using
        // GET; the number is sent as mobile and the code as verify_code. Failures return null.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter paramAction = new Parameter();
        paramAction.setName("Action");
        paramAction.setValue("user");
        params.add(paramAction);

        Parameter paramCmd = new Parameter();
        paramCmd.setName("cmd");
        paramCmd.setValue("mobile_check");
        params.add(paramCmd);

        Parameter paramPhone = new Parameter();
        paramPhone.setName("mobile");
        paramPhone.setValue(phoneNum);
        params.add(paramPhone);

        Parameter paramVerify = new Parameter();
        paramVerify.setName("verify_code");
        paramVerify.setValue(verification);
        params.add(paramVerify);

        String paramsString = URLHelper.getParamsString(context, params, true);
        HttpClient httpClient = new HttpClient();
        String result = null;
        try {
            result = httpClient.httpGet(URLHelper.HOST_USER, paramsString);
        } catch (Exception ex) {
            // do nothing
        }
        return result;

    }

    public String getUserOrder(Context context, int page) throws Exception {

        // Pages through Action=userOrder with cmd=get; page is turned into text with "" + page,
        // e.g. 2 becomes "2". Failures propagate.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter paramAction = new Parameter();
        paramAction.setName("Action");
        paramAction.setValue("userOrder");
        params.add(paramAction);

        Parameter paramCmd = new Parameter();
        paramCmd.setName("cmd");
        paramCmd.setValue("get");
        params.add(paramCmd);

        Parameter paramPage = new Parameter();
        paramPage.setName("page");
        paramPage.setValue("" + page);
        params.add(paramPage);

        String url = URLHelper.getParamsString(context, params, true);

        HttpClient httpClient = new HttpClient();
        String ret = httpClient.httpGet(URLHelper.HOST_USER, url);

        return ret;

    }

    public String changeUserOrder(Context context, String cmd, String tv_column_id) throws Exception {

        // The cmd value comes from the caller instead of being fixed, so this one method sends
        // whichever userOrder command is passed, for the column given in tv_column_id. Failures
        // propagate.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter paramAction = new Parameter();
        paramAction.setName("Action");
        paramAction.setValue("userOrder");
        params.add(paramAction);

        Parameter paramCmd = new Parameter();
        paramCmd.setName("cmd");
        paramCmd.setValue(cmd);
        params.add(paramCmd);

        Parameter paramLinkId = new Parameter();
        paramLinkId.setName("tv_column_id");
        paramLinkId.setValue(tv_column_id);
        params.add(paramLinkId);

        String url = URLHelper.getParamsString(context, params, true);

        HttpClient httpClient = new HttpClient();
        String ret = httpClient.httpGet(URLHelper.HOST_USER, url);

        return ret;

    }

    public String getUserAttention(Context context, int page) throws Exception {

        // Same shape as getUserOrder but for Action=userAttention; page 3 is sent as "3".
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter paramAction = new Parameter();
        paramAction.setName("Action");
        paramAction.setValue("userAttention");
        params.add(paramAction);

        Parameter paramCmd = new Parameter();
        paramCmd.setName("cmd");
        paramCmd.setValue("get");
        params.add(paramCmd);

        Parameter paramPage = new Parameter();
        paramPage.setName("page");
        paramPage.setValue("" + page);
        params.add(paramPage);

        String url = URLHelper.getParamsString(context, params, true);

        HttpClient httpClient = new HttpClient();
        String ret = httpClient.httpGet(URLHelper.HOST_USER, url);

        return ret;

    }

    public String changeUserAttention(Context context, String cmd, String tv_column_id) throws Exception {

        // Same shape as changeUserOrder but for Action=userAttention; cmd is again supplied by the
        // caller.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter paramAction = new Parameter();
        paramAction.setName("Action");
        paramAction.setValue("userAttention");
        params.add(paramAction);

        Parameter paramCmd = new Parameter();
        paramCmd.setName("cmd");
        paramCmd.setValue(cmd);
        params.add(paramCmd);

        Parameter paramLinkId = new Parameter();
        paramLinkId.setName("tv_column_id");
        paramLinkId.setValue(tv_column_id);
        params.add(paramLinkId);

        String url = URLHelper.getParamsString(context, params, true);

        HttpClient httpClient = new HttpClient();
        String ret = httpClient.httpGet(URLHelper.HOST_USER, url);

        return ret;

    }

    public String sendFeed(Context context, String content) {

        // Sends feedback text as Action=userAdvice with a content parameter and no cmd, using
        // httpGet; failures are swallowed and give null.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter paramAction = new Parameter();
        paramAction.setName("Action");
        paramAction.setValue("userAdvice");
        params.add(paramAction);

        Parameter paramContent = new Parameter();
        paramContent.setName("content");
        paramContent.setValue(content);
        params.add(paramContent);

        String paramsString = URLHelper.getParamsString(context, params, true);
        HttpClient httpClient = new HttpClient();
        String result = null;
        try {
            result = httpClient.httpGet(URLHelper.HOST_USER, paramsString);
        } catch (Exception ex) {

        }
        return result;

    }

    /**
     * 投票
     * 
     * @param context
     * @param voteId
     * @param optionId
     * @return
     * @throws Exception
     */
    public String joinVote(Context context, String voteId, String optionId) throws Exception {

        // Casts a vote with Action=vote, cmd=join, the vote id as id and the chosen option as
        // option_id. This is the only request sent to HOST_ACTIVITY. Failures propagate.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter paramAction = new Parameter();
        paramAction.setName("Action");
        paramAction.setValue("vote");
        params.add(paramAction);

        Parameter paramCmd = new Parameter();
        paramCmd.setName("cmd");
        paramCmd.setValue("join");
        params.add(paramCmd);

        Parameter paramId = new Parameter();
        paramId.setName("id");
        paramId.setValue(voteId);
        params.add(paramId);

        Parameter paramOptId = new Parameter();
        paramOptId.setName("option_id");
        paramOptId.setValue(optionId);
        params.add(paramOptId);

        String url = URLHelper.getParamsString(context, params, true);
        HttpClient httpClient = new HttpClient();

        String ret = httpClient.httpGet(URLHelper.HOST_ACTIVITY, url);

        return ret;

    }

    public String updateNotificationAndOrder(Context context, String content) throws Exception {

        // Writes settings with Action=userSetting, cmd=update to HOST_USER_SETTING; the whole
        // payload travels as one setting string, so its format is decided by the caller. Failures
        // propagate.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter paramAction = new Parameter();
        paramAction.setName("Action");
        paramAction.setValue("userSetting");
        params.add(paramAction);

        Parameter paramCmd = new Parameter();
        paramCmd.setName("cmd");
        paramCmd.setValue("update");
        params.add(paramCmd);

        Parameter paramSetting = new Parameter();
        paramSetting.setName("setting");
        paramSetting.setValue(content);
        params.add(paramSetting);

        String url = URLHelper.getParamsString(context, params, true);

        HttpClient httpClient = new HttpClient();
        String ret = httpClient.httpGet(URLHelper.HOST_USER_SETTING, url);

        return ret;

    }

    public String getNotificationAndOrder(Context context) throws Exception {

        // Reads from the same Action and host that updateNotificationAndOrder writes to, using
        // cmd=get with no other parameters.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter paramAction = new Parameter();
        paramAction.setName("Action");
        paramAction.setValue("userSetting");
        params.add(paramAction);

        Parameter paramCmd = new Parameter();
        paramCmd.setName("cmd");
        paramCmd.setValue("get");
        params.add(paramCmd);

        String url = URLHelper.getParamsString(context, params, true);

        HttpClient httpClient = new HttpClient();
        String ret = httpClient.httpGet(URLHelper.HOST_USER_SETTING, url);

        return ret;

    }

    /**
     * 转发微博
     * 
     * @param context
     * @param weiboId
     * @param weiboType
     * @param content
     * @return
     * @throws Exception
     */
    public String transferWeibo(Context context, String weiboId, int weiboType, String content) throws Exception {

        // Reposts with Action=userWeibo, cmd=repost to HOST_USER_WEIBO; weiboType is an int here,
        // e.g. TYPE_WEIBO_SINA becomes "1" through "" + weiboType. Failures propagate.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter paramAction = new Parameter();
        paramAction.setName("Action");
        paramAction.setValue("userWeibo");
        params.add(paramAction);

        Parameter paramCmd = new Parameter();
        paramCmd.setName("cmd");
        paramCmd.setValue("repost");
        params.add(paramCmd);

        Parameter paramId = new Parameter();
        paramId.setName("weibo_id");
        paramId.setValue("" + weiboId);
        params.add(paramId);

        Parameter paramType = new Parameter();
        paramType.setName("weibo_type");
        paramType.setValue("" + weiboType);
        params.add(paramType);

        Parameter paramCont = new Parameter();
        paramCont.setName("content");
        paramCont.setValue(content);
        params.add(paramCont);

        String url = URLHelper.getParamsString(context, params, true);

        HttpClient httpClient = new HttpClient();
        String ret = httpClient.httpGet(URLHelper.HOST_USER_WEIBO, url);

        return ret;

    }

    /**
     * 回复微博
     * 
     * @param context
     * @param weiboId
     * @param weiboType
     * @param content
     * @return
     * @throws Exception
     */
    public String commentWeibo(Context context, String weiboId, int weiboType, String content) throws Exception {

        // Identical to transferWeibo except for cmd=comment: the same five parameters in the same
        // order, sent to the same host.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter paramAction = new Parameter();
        paramAction.setName("Action");
        paramAction.setValue("userWeibo");
        params.add(paramAction);

        Parameter paramCmd = new Parameter();
        paramCmd.setName("cmd");
        paramCmd.setValue("comment");
        params.add(paramCmd);

        Parameter paramId = new Parameter();
        paramId.setName("weibo_id");
        paramId.setValue("" + weiboId);
        params.add(paramId);

        Parameter paramType = new Parameter();
        paramType.setName("weibo_type");
        paramType.setValue("" + weiboType);
        params.add(paramType);

        Parameter paramCont = new Parameter();
        paramCont.setName("content");
        paramCont.setValue(content);
        params.add(paramCont);

        String url = URLHelper.getParamsString(context, params, true);

        HttpClient httpClient = new HttpClient();
        String ret = httpClient.httpGet(URLHelper.HOST_USER_WEIBO, url);

        return ret;

    }

    /**
     * get chat room list
     * 
     * @param context
     * @param columnID
     * @return
     */
    public String getChatRoomsList(Context context, String columnID) throws Exception {

        // Lists chat rooms for one column: Action=chat, cmd=list plus tv_column_id, sent to
        // HOST_CHAT. The overload below leaves tv_column_id out entirely rather than sending it
        // empty.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter paramAction = new Parameter();
        paramAction.setName("Action");
        paramAction.setValue("chat");
        params.add(paramAction);

        Parameter paramCmd = new Parameter();
        paramCmd.setName("cmd");
        paramCmd.setValue("list");
        params.add(paramCmd);

        Parameter paramColumn = new Parameter();
        paramColumn.setName("tv_column_id");
        paramColumn.setValue(columnID);
        params.add(paramColumn);

        String url = URLHelper.getParamsString(context, params, true);
        HttpClient httpClient = new HttpClient();
        String ret = httpClient.httpGet(URLHelper.HOST_CHAT, url);

        return ret;

    }

    public String getChatRoomsList(Context context) throws Exception {

        // Same as the column overload without tv_column_id; both propagate failures.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter paramAction = new Parameter();
        paramAction.setName("Action");
        paramAction.setValue("chat");
        params.add(paramAction);

        Parameter paramCmd = new Parameter();
        paramCmd.setName("cmd");
        paramCmd.setValue("list");
        params.add(paramCmd);

        String url = URLHelper.getParamsString(context, params, true);

        HttpClient httpClient = new HttpClient();
        return httpClient.httpGet(URLHelper.HOST_CHAT, url);

    }

    public String joinChatRoom(Context context, String id) throws Exception {

        // Joins the room whose id is passed, as Action=chat, cmd=join, id; the local named
        // paramColumn carries the room id.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter paramAction = new Parameter();
        paramAction.setName("Action");
        paramAction.setValue("chat");
        params.add(paramAction);

        Parameter paramCmd = new Parameter();
        paramCmd.setName("cmd");
        paramCmd.setValue("join");
        params.add(paramCmd);

        Parameter paramColumn = new Parameter();
        paramColumn.setName("id");
        paramColumn.setValue(id);
        params.add(paramColumn);

        String url = URLHelper.getParamsString(context, params, true);
        HttpClient httpClient = new HttpClient();

        return httpClient.httpGet(URLHelper.HOST_CHAT, url);
    }

    public String getRank2Data(Context context, int mRankingType, int mCycleType, int mPage) {
        // Fetches a ranking page from HOST_RANK2 with Action=userRanking and no cmd. The three
        // ints are sent as ranking_type, cycle_type and page, e.g. (1, 2, 3) gives ranking_type=1,
        // cycle_type=2, page=3.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter paramAction = new Parameter();
        paramAction.setName("Action");
        paramAction.setValue("userRanking");
        params.add(paramAction);

        Parameter paramRankType = new Parameter();
        paramRankType.setName("ranking_type");
        paramRankType.setValue("" + mRankingType);
        params.add(paramRankType);

        Parameter paramCycleType = new Parameter();
        paramCycleType.setName("cycle_type");
        paramCycleType.setValue("" + mCycleType);
        params.add(paramCycleType);

        Parameter paramPage = new Parameter();
        paramPage.setName("page");
        paramPage.setValue("" + mPage);
        params.add(paramPage);

        String url = URLHelper.getParamsString(context, params, true);
        HttpClient httpClient = new HttpClient();
        String ret = null;
        try {
            ret = httpClient.httpGet(URLHelper.HOST_RANK2, url);
        } catch (Exception e) {
            // The exception is passed to Console.printStackTrace and null is returned.
            Console.printStackTrace(e);
        }
        return ret;
    }

    public String getUserInfo(Context context) {
        // Sends Action=userRankingInfo with no cmd. The request goes to a literal base address
        // rather than a URLHelper host constant, so changes to those constants do not affect it.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter paramAction = new Parameter();
        paramAction.setName("Action");
        paramAction.setValue("userRankingInfo");
        params.add(paramAction);

        String url = URLHelper.getParamsString(context, params, true);
        HttpClient httpClient = new HttpClient();
        String ret = null;
        try {
            ret = httpClient.httpGet("http://tvtest.example/tv_api/api/", url);
        } catch (Exception e) {
            // Uses e.printStackTrace directly rather than Console, then returns null.
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取用户好友
     * 
     * @param context
     * @param weiboType
     * @param weiboID
     * @param pageNo
     * @return
     * @throws Exception
     */
    public String getUserFriends(Context context, String weiboType, String weiboID, String pageNo) throws Exception {
        // Builds Action=userWeibo, cmd=friend_list, weibo_type, weibo_id and page with addParams,
        // all as caller-supplied strings, and sends them to HOST_RANK2. Failures propagate.
        List<Parameter> params = new ArrayList<Parameter>();
        addParams(params, "Action", "userWeibo");
        addParams(params, "cmd", "friend_list");
        addParams(params, "weibo_type", weiboType);
        addParams(params, "weibo_id", weiboID);
        addParams(params, "page", pageNo);

        String url = URLHelper.getParamsString(context, params, true);
        HttpClient httpClient = new HttpClient();

        String ret = httpClient.httpGet(URLHelper.HOST_RANK2, url);

        return ret;
    }

    /**
     * Appends one name/value pair at the end of the list, so list order follows call order; the
     * value is passed to setValue unchanged.
     */
    private void addParams(List<Parameter> params, String key, String value) {
        Parameter param = new Parameter();
        param.setName(key);
        param.setValue(value);
        params.add(param);
    }

    public String getActiveRanks(Context context) throws Exception {
        // Requests the activity top list (Action=userTopList, cmd=activity_list) from HOST_RANK2.
        // It declares Exception but catches request failures itself, passing them to
        // Console.printStackTrace and returning null.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter paramAction = new Parameter();
        paramAction.setName("Action");
        paramAction.setValue("userTopList");
        params.add(paramAction);

        Parameter paramCmd = new Parameter();
        paramCmd.setName("cmd");
        paramCmd.setValue("activity_list");
        params.add(paramCmd);

        String url = URLHelper.getParamsString(context, params, true);
        HttpClient httpClient = new HttpClient();
        String ret = null;
        try {
            ret = httpClient.httpGet(URLHelper.HOST_RANK2, url);
        } catch (Exception e) {
            Console.printStackTrace(e);
        }
        return ret;
    }

    /**
     * 获取聊天广告
     * 
     * @param context
     * @param tvColumnId
     * @return
     * @throws Exception
     */
    public String getChatRoomAd(Context context, String tvColumnId) throws Exception {
        // Fetches the chat-room advertisement for one column via Action=advertisement,
        // cmd=column_chat_room_adv on HOST_RANK2; request failures are passed to
        // Console.printStackTrace and give null.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter paramAction = new Parameter();
        paramAction.setName("Action");
        paramAction.setValue("advertisement");
        params.add(paramAction);

        Parameter paramCmd = new Parameter();
        paramCmd.setName("cmd");
        paramCmd.setValue("column_chat_room_adv");
        params.add(paramCmd);

        Parameter paramColumnId = new Parameter();
        paramColumnId.setName("tv_column_id");
        paramColumnId.setValue(tvColumnId);
        params.add(paramColumnId);

        String url = URLHelper.getParamsString(context, params, true);
        HttpClient httpClient = new HttpClient();
        String ret = null;
        try {
            ret = httpClient.httpGet(URLHelper.HOST_RANK2, url);
        } catch (Exception e) {
            Console.printStackTrace(e);
        }
        return ret;
    }

    public String unBindPhone(Context context, String phoneNum) throws Exception {
        // Sends Action=user, cmd=del_mobile with the number under the name phone, as in
        // getVerification, not mobile as in bindPhone. Failures give null.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter paramAction = new Parameter();
        paramAction.setName("Action");
        paramAction.setValue("user");
        params.add(paramAction);

        Parameter paramCmd = new Parameter();
        paramCmd.setName("cmd");
        paramCmd.setValue("del_mobile");
        params.add(paramCmd);

        Parameter paramMobile = new Parameter();
        paramMobile.setName("phone");
        paramMobile.setValue(phoneNum);
        params.add(paramMobile);

        String url = URLHelper.getParamsString(context, params, true);
        HttpClient httpClient = new HttpClient();
        String ret = null;
        try {
            ret = httpClient.httpGet(URLHelper.HOST_USER, url);
        } catch (Exception e) {
            Console.printStackTrace(e);
        }
        return ret;
    }

    public String isCommitTable(Context context, String tvColumnId, String activeId) throws Exception {
        // Queries Action=user, cmd=isCommitTable for one column and activity, sending activeId as
        // activity_id; the raw response is returned for the caller to interpret.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter paramAction = new Parameter();
        paramAction.setName("Action");
        paramAction.setValue("user");
        params.add(paramAction);

        Parameter paramCmd = new Parameter();
        paramCmd.setName("cmd");
        paramCmd.setValue("isCommitTable");
        params.add(paramCmd);

        Parameter paramColumn = new Parameter();
        paramColumn.setName("tv_column_id");
        paramColumn.setValue(tvColumnId);
        params.add(paramColumn);

        Parameter paramActive = new Parameter();
        paramActive.setName("activity_id");
        paramActive.setValue(activeId);
        params.add(paramActive);

        String url = URLHelper.getParamsString(context, params, true);
        HttpClient httpClient = new HttpClient();
        String ret = null;
        try {
            ret = httpClient.httpGet(URLHelper.HOST_USER, url);
        } catch (Exception e) {
            Console.printStackTrace(e);
        }
        return ret;
    }

    /**
     * 查找用户
     * 
     * @param context
     * @param nickName
     * @param page
     * @return
     * @throws Exception
     */
    public String queryUser(Context context, String nickName, int page) throws Exception {
        // Searches users by nick_name with a page number on HOST_PAGE_FORMAT; page 1 is sent as
        // "1". Failures are passed to Console.printStackTrace and give null.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter paramAction = new Parameter();
        paramAction.setName("Action");
        paramAction.setValue("user");
        params.add(paramAction);

        Parameter paramCmd = new Parameter();
        paramCmd.setName("cmd");
        paramCmd.setValue("query_user");
        params.add(paramCmd);

        Parameter paramNickName = new Parameter();
        paramNickName.setName("nick_name");
        paramNickName.setValue(nickName);
        params.add(paramNickName);

        Parameter paramPage = new Parameter();
        paramPage.setName("page");
        paramPage.setValue("" + page);
        params.add(paramPage);

        String url = URLHelper.getParamsString(context, params, true);
        HttpClient httpClient = new HttpClient();
        String ret = null;
        try {
            ret = httpClient.httpGet(URLHelper.HOST_PAGE_FORMAT, url);
        } catch (Exception e) {
            Console.printStackTrace(e);
        }
        return ret;
    }

    /**
     * 推荐用户
     * 
     * @param context
     * @return
     * @throws Exception
     */
    public String recommendUser(Context context) throws Exception {
        // Sends Action=recommendFriends, cmd=recommend_friend and nothing else to
        // HOST_PAGE_FORMAT.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter paramAction = new Parameter();
        paramAction.setName("Action");
        paramAction.setValue("recommendFriends");
        params.add(paramAction);

        Parameter paramCmd = new Parameter();
        paramCmd.setName("cmd");
        paramCmd.setValue("recommend_friend");
        params.add(paramCmd);

        String url = URLHelper.getParamsString(context, params, true);
        HttpClient httpClient = new HttpClient();
        String ret = null;
        try {
            ret = httpClient.httpGet(URLHelper.HOST_PAGE_FORMAT, url);
        } catch (Exception e) {
            Console.printStackTrace(e);
        }
        return ret;
    }

    public String get365Url(Context context) throws Exception {
        // Sends Action=go365User, cmd=get_index with no other parameters; the response string is
        // returned as received, not parsed here.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter paramAction = new Parameter();
        paramAction.setName("Action");
        paramAction.setValue("go365User");
        params.add(paramAction);

        Parameter paramCmd = new Parameter();
        paramCmd.setName("cmd");
        paramCmd.setValue("get_index");
        params.add(paramCmd);

        String url = URLHelper.getParamsString(context, params, true);
        HttpClient httpClient = new HttpClient();
        String ret = null;
        try {
            ret = httpClient.httpGet(URLHelper.HOST_PAGE_FORMAT, url);
        } catch (Exception e) {
            Console.printStackTrace(e);
        }
        return ret;
    }

    public String getLetvVideoList(Context context, String videoType, String matchType, int page) throws Exception {
        // Pages a video list with Action=letv, cmd=video_list. videoType and matchType pass
        // through as strings, and page is sent as text, e.g. 4 becomes "4".
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter paramAction = new Parameter();
        paramAction.setName("Action");
        paramAction.setValue("letv");
        params.add(paramAction);

        Parameter paramCmd = new Parameter();
        paramCmd.setName("cmd");
        paramCmd.setValue("video_list");
        params.add(paramCmd);

        Parameter paramVType = new Parameter();
        paramVType.setName("video_type");
        paramVType.setValue(videoType);
        params.add(paramVType);

        Parameter paramMType = new Parameter();
        paramMType.setName("match_type");
        paramMType.setValue(matchType);
        params.add(paramMType);

        Parameter paramPage = new Parameter();
        paramPage.setName("page");
        paramPage.setValue("" + page);
        params.add(paramPage);

        String url = URLHelper.getParamsString(context, params, true);
        HttpClient httpClient = new HttpClient();
        String ret = null;
        try {
            ret = httpClient.httpGet(URLHelper.HOST_PAGE_FORMAT, url);
        } catch (Exception e) {
            Console.printStackTrace(e);
        }
        return ret;
    }

    public String getLetvTypeList(Context context) throws Exception {
        // Uses the same Action as getLetvVideoList but with cmd=type_list and no other parameters;
        // failures are passed to Console.printStackTrace and give null.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter paramAction = new Parameter();
        paramAction.setName("Action");
        paramAction.setValue("letv");
        params.add(paramAction);

        Parameter paramCmd = new Parameter();
        paramCmd.setName("cmd");
        paramCmd.setValue("type_list");
        params.add(paramCmd);

        String url = URLHelper.getParamsString(context, params, true);
        HttpClient httpClient = new HttpClient();
        String ret = null;
        try {
            ret = httpClient.httpGet(URLHelper.HOST_PAGE_FORMAT, url);
        } catch (Exception e) {
            Console.printStackTrace(e);
        }
        return ret;
    }
}
