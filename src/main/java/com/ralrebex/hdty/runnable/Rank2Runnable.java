/*
 * Fetches one page of ranking data from UserService for a given ranking type and cycle type, and
 * reports to a caller's Handler. It implements plain Runnable; run logs a start line and calls
 * loadServer. A result-code of "0" with a non-null parse sends what=11 with Ranks2 as obj. Each
 * failure, whether a service exception, null reply, missing Response, non-zero code or bad JSON,
 * sends what=12 with arg1 set to the ranking type, so every failure message carries the ranking
 * type it was for.
 */
package com.ralrebex.hdty.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Ranks2;
import com.ralrebex.hdty.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

public class Rank2Runnable implements Runnable {

    public static final String TAG = "Rank2Runnable";

    private Handler handler;

    private Context context;

    private int mRankingType;

    private int mCycleType;
    
    private int mPage;

    public Rank2Runnable(Context context, Handler handler, int rankingType, int cycleType, int page) {
        this.context = context;
        this.handler = handler;
        mRankingType = rankingType;
        mCycleType = cycleType;
        mPage = page;
    }

    @Override
    public void run() {
        Console.i(TAG, "Start thread");
        loadServer();
    }

    public void loadServer() {
        UserService service = UserService.getService();
        String ret = null;
        try {
            ret = service.getRank2Data(context, mRankingType, mCycleType,mPage);
            Console.i(TAG, ret);
        } catch (Exception e) {
            Console.printStackTrace(e);

            // Failure messages come from Message.obtain, which reuses pooled instances, while
            // success uses new Message(); both are delivered the same way.
            Message msg = Message.obtain();
            msg.what = 12;
            // arg1 holds mRankingType; for example, a request built with rankingType 2 reports its
            // failure as what=12, arg1=2.
            msg.arg1 = mRankingType;
            handler.sendMessage(msg);
            // Returning after the failure send keeps the null-reply branch below from sending a
            // second what=12.
            return;
        }
        if (ret != null) {
            try {
                JSONObject jo = new JSONObject(ret);
                JSONObject response = jo.getJSONObject("Response");
                if (response != null) {
                    String returnCode = response.getString("result-code");

                    if (returnCode != null && "0".equals(returnCode)) {

                        // Ranks2.json2Ranks is given the context and the inner Response object,
                        // not the whole reply.
                        Ranks2 newRanks = Ranks2.json2Ranks(context, response);
                        if (newRanks != null) {
                            Message msg = new Message();
                            msg.what = 11;
                            msg.obj = newRanks;
                            handler.sendMessage(msg);
                        }

                    }else {
                        Message msg = Message.obtain();
                        msg.what = 12;
                        msg.arg1 = mRankingType;
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = Message.obtain();
                    msg.what = 12;
                    msg.arg1 = mRankingType;
                    handler.sendMessage(msg);
                }
            } catch (JSONException e) {
                Console.printStackTrace(e);

                Message msg = Message.obtain();
                msg.what = 12;
                msg.arg1 = mRankingType;
                handler.sendMessage(msg);
            }

        } else {
            Message msg = Message.obtain();
            msg.what = 12;
            msg.arg1 = mRankingType;
            handler.sendMessage(msg);
        }
    }
}
