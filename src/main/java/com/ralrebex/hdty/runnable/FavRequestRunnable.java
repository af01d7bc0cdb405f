/*
 * Sends a favourite add, single delete or batch delete request through UserService on the calling
 * thread and reports the outcome. loadServer picks the UserService call by cmd, then reads
 * "result-code" from the reply's "Response" object, where only "0" counts as success. For add and
 * delete, success posts what 11 and any failure posts what 12 through processFavFailedGetData.
 * Both messages carry arg1 1003, the ImageView as obj, and a Bundle holding the item and the
 * column id. A successful batch delete sends an "action_delete_batch_fav" broadcast instead, and a
 * failed one posts nothing.
 */
package com.ralrebex.hdty.runnable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.TVColumnInfoTag;
import com.ralrebex.hdty.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

public class FavRequestRunnable implements BaseRunnable {

    /**
     * Bundle keys under which both result messages carry the item and the column id for the
     * handler.
     */
    public static final String BUNDLE_NAME_TVCOLUMNINFOTAG = "bundle_name_tvcolumninfotag";

    public static final String BUNDLE_NAME_TVCOLUMNID = "bundle_name_tvcolumnid";

    private static final String TAG = "FavRequestRunnable";

    /**
     * Values of cmd. Any other value reaches no UserService call, leaves ret null and ends with
     * nothing sent.
     */
    public static final String CMD_ADD = "add";

    public static final String CMD_DELETE = "del";

    public static final String CMD_DELETE_BATCH = "batch_del";

    private String cmd = "";

    /**
     * Only read for CMD_DELETE_BATCH, where it is the sole argument to favDeleteBatch.
     */
    private String ids;

    private String tvColumnId;

    /**
     * Sent with add and delete requests. For a batch delete it is reused as the broadcast extra.
     */
    private String goodsGiftIds;

    private int type;

    private Handler handler;

    private Activity activity;

    private TVColumnInfoTag infoItem;

    private ImageView imageview;

    public FavRequestRunnable(Activity activity, Handler handler, String cmd, String tvColunmId,
            TVColumnInfoTag infoItem, ImageView imageview) {
        this.cmd = cmd;
        this.tvColumnId = tvColunmId;
        // infoItem is dereferenced here, so this constructor needs a non-null item.
        this.goodsGiftIds = infoItem.goodGiftId;
        this.type = infoItem.type;
        this.infoItem = infoItem;
        this.imageview = imageview;
        this.handler = handler;
        this.activity = activity;
    }

    /**
     * 批量删除收藏项
     * @param cmd
     * @param tvColunmId
     * @param goodsGiftId
     */
    public FavRequestRunnable(Activity activity, String cmd, String tvColunmId, int type,
            String ids, String goodsGiftId) {
        // Leaves handler, infoItem and imageview null, so this form suits CMD_DELETE_BATCH, whose
        // outcome goes out as a broadcast rather than a handler message.
        this.cmd = cmd;
        this.tvColumnId = tvColunmId;
        this.ids = ids;
        this.goodsGiftIds = goodsGiftId;
        this.type = type;
        this.activity = activity;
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
        UserService userService = UserService.getService();
        String ret = null;
        if (CMD_ADD.equals(cmd)) {
            ret = userService.favGoodsGift(activity, tvColumnId, type, goodsGiftIds);
        } else if (CMD_DELETE.equals(cmd)) {
            ret = userService.favDeleteGoodsGift(activity, tvColumnId, type, goodsGiftIds);
        } else if (CMD_DELETE_BATCH.equals(cmd)) {
            ret = userService.favDeleteBatch(activity, ids);
        }
        if (ret != null) {
            Console.print(ret);
            try {
                JSONObject jsonObject = new JSONObject(ret);
                // getJSONObject and getString throw JSONException when the key is missing, so a
                // reply without "Response" or "result-code" ends in the catch and counts as a
                // failure.
                JSONObject response = jsonObject.getJSONObject("Response");
                if (response != null) {
                    String result_code = response.getString("result-code");
                    if (result_code != null && "0".equals(result_code)) {
                        // Example: cmd "del" with the reply {"Response":{"result-code":"0"}} posts
                        // what 11 with arg1 1003.
                        if (CMD_ADD.equals(cmd) || CMD_DELETE.equals(cmd)) {
                            Message msg = new Message();
                            msg.what = 11;
                            msg.arg1 = 1003;
                            msg.obj = imageview;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(BUNDLE_NAME_TVCOLUMNINFOTAG, infoItem);
                            bundle.putString(BUNDLE_NAME_TVCOLUMNID, tvColumnId);
                            msg.setData(bundle);
                            if (handler != null) {
                                handler.sendMessage(msg);
                            }
                        } else if (CMD_DELETE_BATCH.equals(cmd)) {
                            if (activity != null) {
                                Intent broadIntent = new Intent(
                                        "action_delete_batch_fav");
                                broadIntent.putExtra("action_delete_batch_fav", goodsGiftIds);
                                activity.sendBroadcast(broadIntent);
                            }

                        }
                    } else {
                        processFavFailedGetData();
                    }
                } else {
                    processFavFailedGetData();
                }
            } catch (JSONException e) {
                processFavFailedGetData();
            }

        } else {
            processFavFailedGetData();
        }
    }

    /**
     * 收藏请求失败后的提示信息
     */
    private void processFavFailedGetData() {
        // Batch deletes and unknown commands fall through here without any message.
        if (CMD_ADD.equals(cmd) || CMD_DELETE.equals(cmd)) {

            Message msg = new Message();
            msg.what = 12;
            msg.arg1 = 1003;
            msg.obj = imageview;
            Bundle bundle = new Bundle();
            bundle.putSerializable(BUNDLE_NAME_TVCOLUMNINFOTAG, infoItem);
            bundle.putString(BUNDLE_NAME_TVCOLUMNID, tvColumnId);
            msg.setData(bundle);
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }

    }

    @Override
    public void save() {

    }

}
