/*
 * Loads one page of video list entries from UserService, filtered by video type and match type,
 * and hands the parsed LetvVideos to a caller's Handler. It implements plain Runnable and does
 * everything in run. A result-code of "0" with a non-null parse sends 351 with the videos as obj.
 * A service exception, null reply, non-zero code, missing Response or bad JSON each send an empty
 * 352.
 */
package com.ralrebex.hdty.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.LetvVideos;
import com.ralrebex.hdty.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

public class LetvVideoListRunnable implements Runnable {

    private static final String TAG = "LetvVideoListRunnable";

    private Handler mHandler;

    private Context mContext;

    private int mPage;

    private String mVideoType;

    private String mMatchType;

    public LetvVideoListRunnable(Context context, Handler handler, String videotype, String matchtype, int page) {
        mHandler = handler;
        mContext = context;
        mVideoType = videotype;
        mMatchType = matchtype;
        mPage = page;
    }

    @Override
    public void run() {
        UserService service = UserService.getService();
        String ret = null;
        try {
            // The filter label 全部 is replaced by an empty string before the request, for each
            // filter on its own; for example video type 全部 with match type X is sent as "" and X.
            // The fields themselves are overwritten, so running the same instance again also sends
            // "".
            if("全部".equals(mVideoType)){
                mVideoType = "";
            }
            if("全部".equals(mMatchType)){
                mMatchType = "";
            }
            ret = service.getLetvVideoList(mContext, mVideoType, mMatchType, mPage);
            Console.d(TAG, "视频类型:" + mVideoType + "  赛事类型:" + mMatchType);
            Console.d(TAG, "VideosList json is " + ret);
        } catch (Exception e) {
            // Returning after the 352 keeps the null-reply branch below from sending a second 352
            // for the same failure.
            Console.printStackTrace(e);
            mHandler.sendEmptyMessage(352);
            return;
        }
        if (ret != null) {
            try {
                JSONObject jo = new JSONObject(ret);
                JSONObject response = jo.getJSONObject("Response");
                if (response != null) {
                    String returnCode = response.getString("result-code");
                    if (returnCode != null && "0".equals(returnCode)) {
                        // The same page number given to the request is handed to json2LetvVideos
                        // along with the Response object.
                        LetvVideos videos = LetvVideos.json2LetvVideos(response, mPage);
                        if (videos != null) {
                            Message msg = new Message();
                            msg.what = 351;
                            msg.obj = videos;
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        mHandler.sendEmptyMessage(352);
                    }
                } else {
                    mHandler.sendEmptyMessage(352);
                }
            } catch (JSONException e) {
                Console.printStackTrace(e);
                mHandler.sendEmptyMessage(352);
            }
        } else {
            mHandler.sendEmptyMessage(352);
        }
    }

}
