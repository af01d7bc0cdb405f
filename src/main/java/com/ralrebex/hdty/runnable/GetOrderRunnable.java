/*
 * Loads one page of the user's orders for PersonalCenterActivity and posts the result to its
 * handler. Success is what 25 with an Orders object. Every failure posts what 12 with arg1 set to
 * 1: the request throwing, a null body, bad JSON, or a result code other than "0".
 */
package com.ralrebex.hdty.runnable;

import android.os.Message;

import com.ralrebex.hdty.activity.PersonalCenterActivity;
import com.ralrebex.hdty.model.Orders;
import com.ralrebex.hdty.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderRunnable implements BaseRunnable {

    private PersonalCenterActivity activity;
    /**
     * Page number handed straight to UserService.getUserOrder.
     */
    private int page;

    public GetOrderRunnable(PersonalCenterActivity a, int page) {
        this.activity = a;
        this.page = page;
    }

    @Override
    public void run() {
        loadServer();
    }

    @Override
    public void loadLocal() {

    }

    @Override
    public void loadServer() {
        UserService us = UserService.getService();
        String ret = null;
        try {
            ret = us.getUserOrder(activity, page);
        } catch (Exception e) {
            Message m = new Message();
            m.what = 12;
            // Every 12 from this class carries arg1 1, unlike a message sent with
            // sendEmptyMessage, whose arg1 stays 0.
            m.arg1 = 1;
            activity.handler.sendMessage(m);
            return;
        }
        // Parsing starts only after the request has returned, and its failures reach the handler
        // through the JSONException catch below, which is the only exception type caught there.
        if (ret != null) {
            try {
                JSONObject j = new JSONObject(ret);
                JSONObject j0 = j.getJSONObject("Response");
                if (j0 != null) {
                    String returnCode = j0.getString("result-code");
                    if (returnCode != null && "0".equals(returnCode)) {
                        Orders orders = Orders.json2Orders(this.activity, j0);
                        // A null Orders from a "0" response posts no message at all.
                        if (orders != null) {
                            Message m = new Message();
                            m.what = 25;
                            m.obj = orders;
                            activity.handler.sendMessage(m);
                        }
                    } else {
                        Message m = new Message();
                        m.what = 12;
                        m.arg1 = 1;
                        activity.handler.sendMessage(m);
                    }
                } else {
                    Message m = new Message();
                    m.what = 12;
                    m.arg1 = 1;
                    activity.handler.sendMessage(m);
                }
            } catch (JSONException e) {
                Message m = new Message();
                m.what = 12;
                m.arg1 = 1;
                activity.handler.sendMessage(m);
            }
        } else {
            Message m = new Message();
            m.what = 12;
            m.arg1 = 1;
            activity.handler.sendMessage(m);
        }
    }

    @Override
    public void save() {
    }
}
