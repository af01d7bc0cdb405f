/*
 * Loads the home page's game list and posts it to the activity's handler. run only calls
 * requestSportEvent, which uses command to pick the attention or recommend request. It parses the
 * "Response" object into a HomeDataModel and posts what 302 with the requested page in arg1, or
 * what 303 on failure. requestLayout follows the same pattern for the page layout, posting 300
 * with a RecommendPageFormat or 301. loadLocal, loadServer and save do nothing.
 */
package com.ralrebex.hdty.runnable;

import android.os.Message;

import com.ralrebex.hdty.activity.BaseNetActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.HomeDataModel;
import com.ralrebex.hdty.model.RecommendPageFormat;
import com.ralrebex.hdty.service.RecommendGamesService;
import com.ralrebex.hdty.service.RecommendPageFormatService;

import org.json.JSONObject;

public class HomeRecommendRunnable implements BaseRunnable{   
    /**
     * Only GET_ATTENTION_COLUMNS changes behavior in requestSportEvent; GET_RECOMMEND_COLUMNS,
     * GET_INTERACTIVE_COLUMNS and any other string fall to the recommend request.
     */
    public final static String GET_RECOMMEND_COLUMNS = "recommendSportsGoal";
    public final static String GET_ATTENTION_COLUMNS = "userFollowTvColumns";
    public final static String GET_INTERACTIVE_COLUMNS = "activityTvColumns";
    private BaseNetActivity activity;
    /**
     * Defaults to the recommend command, which the one-argument constructor keeps.
     */
    private String command = GET_RECOMMEND_COLUMNS;
    private int page;
    private int pageSize;
    /**
     * Leaves page and pageSize at 0, so the request goes out with page 0 and page size 0.
     */
    public HomeRecommendRunnable(BaseNetActivity activity) {
        this.activity = activity;
    }
    
    public HomeRecommendRunnable(BaseNetActivity activity,String command,int page,int pageSize) {
        this.activity = activity;
        this.command = command;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public void run() {
        requestSportEvent();
    }
    @Override
    public void loadLocal() {        
    }

    @Override
    public void loadServer() {
    }
    
    /**
     * Requests the recommend page format and posts what 300 with a RecommendPageFormat when the
     * result code is "0" and parsing gives an object; its failure branches post 301.
     */
    private void requestLayout(){
        String ret = null;
        try {
            ret = RecommendPageFormatService.getService().getPageFormatResponseString(activity);
        } catch (Exception e) {
            Console.printStackTrace(e);
            ((BaseNetActivity)activity).handler.sendEmptyMessage(301);
        }

        if (ret == null) {
            ((BaseNetActivity) activity).handler.sendEmptyMessage(301);
        } else {
            try {
                JSONObject j = new JSONObject(ret);
                JSONObject j0 = j.getJSONObject("Response");
                if (j0 == null) {
                    ((BaseNetActivity) activity).handler.sendEmptyMessage(301);
                } else {
                    String returnCode = j0.getString("result-code");
                    if (returnCode != null && "0".equals(returnCode)) {
                        RecommendPageFormat rpf = RecommendPageFormat.json2RecommendPageFormat(activity, j0);
                        if (rpf != null) {
                            Message m = new Message();
                            m.what = 300;
                            m.obj = rpf;
                            ((BaseNetActivity) activity).handler.sendMessage(m);
                        }
                    } else {
                        ((BaseNetActivity) activity).handler.sendEmptyMessage(301);
                    }
                }
            } catch (Exception e) {
                Console.printStackTrace(e);
                ((BaseNetActivity) activity).handler.sendEmptyMessage(301);
            }
        }
    }
    
    private void requestSportEvent(){
        String ret = null;
        try {
            // command is the receiver's argument to equals, so a null command selects the
            // recommend request rather than throwing.
            if (GET_ATTENTION_COLUMNS.equals(command)) {
                ret = RecommendGamesService.getService().getAttentionGamesString(activity, page, pageSize);
            } else {
                ret = RecommendGamesService.getService().getRecommendGamesString(activity, page, pageSize);
            }
            Console.d("jxj  getRecommendGamesString:", ret);
        } catch (Exception e) {
            Console.printStackTrace(e);
            ((BaseNetActivity) activity).handler.sendEmptyMessage(303);
            // Returning here stops the null ret from being reported a second time below.
            return;
        }

        if (ret != null) {
            try {
                JSONObject j = new JSONObject(ret);
                JSONObject j0 = j.getJSONObject("Response");
                if (j0 != null) {
                    String returnCode = j0.getString("result-code");
                    if (returnCode != null && "0".equals(returnCode)) {
                        HomeDataModel hdm = HomeDataModel.json2HomeModel(activity, j0);

                        // A null HomeDataModel from a "0" response posts neither 302 nor 303.
                        if (hdm != null) {
                            Message m = new Message();
                            m.what = 302;
                            m.obj = hdm;
                            // arg1 carries the page this request asked for, so a runnable built
                            // with page 2 posts 302 with arg1 2.
                            m.arg1 = page;
                            ((BaseNetActivity) activity).handler.sendMessage(m);
                        }
                    } else {
                        ((BaseNetActivity) activity).handler.sendEmptyMessage(303);
                    }
                } else {
                    ((BaseNetActivity) activity).handler.sendEmptyMessage(303);
                }
            } catch (Exception e) {
                // Catches org.json's JSONException for a missing "Response" or "result-code", and
                // anything json2HomeModel throws, then posts 303.
                Console.printStackTrace(e);
                ((BaseNetActivity) activity).handler.sendEmptyMessage(303);
            }
        } else {
            ((BaseNetActivity) activity).handler.sendEmptyMessage(303);
        }
    }
    
    @Override
    public void save() {        
    }
}
