/*
 * Loads a feed resource for a channel and feed ID and posts a Content_Channel, built from the
 * response's "feed_info", to the handler as what 11. When the server answers with a result code
 * other than "0", it posts what 12 with ERROR_CODE as obj. When the request throws, the body is
 * null or the JSON cannot be read, it posts 12 with no obj.
 */
package com.ralrebex.hdty.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.model.Content_Channel;
import com.ralrebex.hdty.service.InformationService;

import org.json.JSONException;
import org.json.JSONObject;

public class GetResourceRunnable implements BaseRunnable{
    /**
     * Sent as the obj of the 12 message whatever non-"0" code the server returned; a result code
     * of "5", for example, still reaches the handler as "2006".
     */
    public static final String ERROR_CODE = "2006";
    private static final String TAG = "GetResourceRunnable";
    private Context context;
    private Handler handler;
    
    private String channelId;
    private String feedId;
    
    
    public GetResourceRunnable(Context context,Handler handler,String channelId,String feedId) {
        this.context = context;
        this.handler = handler;
        this.channelId= channelId;
        this.feedId = feedId;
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
        InformationService is = InformationService.getService();
        String ret = null;
        try {
            ret = is.getResource(context,channelId,feedId);
        } catch (Exception e) {
            handler.sendEmptyMessage(12);
            return;
        }
        if (ret != null) {
            try {
                JSONObject j = new JSONObject(ret);
                JSONObject j0 = j.getJSONObject("Response");
                if (j0 != null) {
                    String returnCode = j0.getString("result-code");
                    if (returnCode != null && "0".equals(returnCode)) {
                        // channelId is passed to json2Channel together with the "feed_info"
                        // object; if "feed_info" is missing, getJSONObject throws JSONException
                        // and a bare 12 is posted.
                        Content_Channel channel = Content_Channel.json2Channel(j0.getJSONObject("feed_info"),channelId);
                        // A null channel posts nothing.
                        if(channel != null){
                            Message m = new Message();
                            m.what = 11;
                            m.obj = channel;
                            handler.sendMessage(m);
                        }
                    }else{
                        Message message = new Message();
                        message.what = 12;
                        message.obj = ERROR_CODE;
                        handler.sendMessage(message);
                    }
                } else {
                    handler.sendEmptyMessage(12);
                }
            } catch (JSONException e) {
                handler.sendEmptyMessage(12);
            }
        } else {
            handler.sendEmptyMessage(12);
        }
    }

    @Override
    public void save() {
    }
}
