/*
 * Runs one identification session on its own thread. It starts recording, waits one second, then
 * repeatedly takes the next 16384 recorded bytes, adds a WAVE header, posts the result to the
 * identify endpoint and parses the JSON reply. Outcomes reach the Handler as message codes. 201
 * carries the EPGIdentify when a confirmed reply has content. 202 covers cancel, a timeout, no
 * data, an unconfirmed end and a parse failure. 203 covers repeated upload failure. Another thread
 * can cancel through a volatile flag checked at the top of each loop, and identifyCount is guarded
 * by this thread's monitor.
 */
package com.ralrebex.hdty.record;

import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.EPGIdentify;
import com.ralrebex.hdty.net.HttpClient;
import com.ralrebex.hdty.util.URLHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyThread extends Thread {

    public static final String TAG = "IdentifyThread";
    private AudioRecordManager recordManager;
    private Handler eventHandler;
    /**
     * volatile so a cancel set from another thread is seen by the loop on its next pass.
     */
    private volatile boolean isCanceled;

    /**
     * Counts successful uploads. It is incremented inside synchronized(this) and read through the
     * synchronized getter.
     */
    private Integer identifyCount = 0;
    public synchronized int getIdentifyCount() { return identifyCount; }
    private long startTime;
    public long getStartTime() { return startTime; }

    public IdentifyThread(AudioRecordManager recordManager, Handler eventHandler) {
        this.recordManager = recordManager;
        this.eventHandler = eventHandler;
    }
    public void setCanceled(boolean canceled) { isCanceled = canceled; }

    @Override
    public void run() {
        setPriority(Thread.NORM_PRIORITY);
        // Set before the warm-up too, so a cancel during it logs the seconds since the start.
        startTime = System.currentTimeMillis();
        recordManager.start();
        try {
            // The warm-up lets roughly 16000 bytes, about one chunk, accumulate first. An
            // interrupt here ends the thread without sending any message.
            TimeUnit.MILLISECONDS.sleep(1000);
        }catch (InterruptedException e) {
            return;
        }
        identifyCount = 0;

        int index = 0;
        // 16*1024 = 16384 bytes, a little over one second of audio at 16000 bytes per second.
        final int SIZE = 16 * 1024;
        // times counts successful replies since the last new query, maxTime is loaded once from
        // the server, loops counts waits for data, and failures counts upload failures in a row.
        int times = 0, maxTime = 0, loops = 0, failures = 0;
        startTime = System.currentTimeMillis();
        while (true) {
            if (isCanceled) {
                eventHandler.sendEmptyMessage(202);
                break;
            }
            EPGIdentify epgIdentify = null;
            // Returns null until index+16384 bytes exist, so chunks are always full and never
            // overlap.
            byte[] data = recordManager.getAudioByteArray(index, SIZE);
            if (data == null) {
                try {
                    TimeUnit.MILLISECONDS.sleep(250);
                }catch (InterruptedException e) {
                    break;
                }
                // Each wait lasts 250 ms, so after 101 waits (about 25 seconds in total) the
                // session ends with 202.
                if (loops > 100) {
                    eventHandler.sendEmptyMessage(202);
                    break;
                }
                loops++;
                Console.i(TAG, ":> 等待数据ing");
            } else {
                // The index moves on before the upload, so a chunk whose upload fails is skipped
                // rather than sent again.
                index += data.length;
                Console.i(TAG, "times = " + times);
                data = WAVEManager.addWAVEHead(data);
                if (data != null) {
                    Console.i(TAG, "开始上传.");
                    // times == 0 sends new_query "1", which starts a fresh query on the server.
                    final String jsonString = uploadData(data, times == 0);
                    Console.i(TAG, "result = " + jsonString);
                    Console.i(TAG, "上传结束.");
                    if (jsonString == null) {
                        // Until three responses have succeeded, a failed upload resets times to 0.
                        // The next chunk is then sent as a new query, and the failed chunk is not
                        // retried.
                        // Three failed uploads in a row end the session as a network failure
                        // (otherwise, with no network, it would upload for ever).
                        if (times < 3 && ++failures < 3) {
                            times = 0;
                            continue;
                        }
                        eventHandler.sendEmptyMessage(203);
                        break;
                    }
                    times++;
                    failures = 0;
                    synchronized (this) {
                        identifyCount++;
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        jsonObject = jsonObject.getJSONObject("Response");
                        epgIdentify = EPGIdentify.json2EPGIdentify(null, jsonObject);
                    } catch (JSONException e) {
                        Console.printStackTrace(e);
                        eventHandler.sendEmptyMessage(202);
                        break;
                    }

                    // When confirm is "1" the session always ends. It sends 201 only when the
                    // reply has advertising or a non-empty list, and 202 otherwise.
                    if (epgIdentify.confirm.equals("1")) {
                        if (epgIdentify.containAdvertising() || !epgIdentify.list.isEmpty()) {
                            final Message message = new Message();
                            message.obj = epgIdentify;
                            message.what = 201;
                            eventHandler.sendMessage(message);
                            break;
                        }
                        eventHandler.sendEmptyMessage(202);
                        break;
                    } else {
                        // The limit is read from max_time on the first unconfirmed reply, with
                        // 20000 ms as the fallback if parsing fails. It is compared against
                        // milliseconds since startTime. Example: "15000" ends the session with 202
                        // once more than 15 s have passed.
                        if (maxTime == 0) {
                            maxTime = 20 * 1000;
                            try {
                                maxTime = Integer.parseInt(epgIdentify.max_time);
                            } catch (Exception e) {}
                        }
                        final long advanceTime = System.currentTimeMillis() - startTime;
                        if (advanceTime > maxTime) {
                            eventHandler.sendEmptyMessage(202);
                            break;
                        }
                    }
                } else {
                    // No WAVE data could be built from the chunk.
                    eventHandler.sendEmptyMessage(202);
                    break;
                }
            }
        }
    }

    /**
     * new_query marks the first chunk of a query; the other values are fixed for every upload.
     */
    private Map<String, String> getParameters(boolean first) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("user_id", URLHelper.USER_ID);
        parameters.put("copyRightId", URLHelper.COPYRIGHT_ID);
        parameters.put("new_query", first ? "1" : "0");
        parameters.put("record_type", "1");
        parameters.put("coding", "wav");
        return parameters;
    }

    /**
     * Each upload uses a new HttpClient. run treats a null return as a failed upload.
     */
    private String uploadData(final byte[] data, boolean first) {
        Map<String, String> parameters = getParameters(first);
        final HttpClient httpClient = new HttpClient();
        return httpClient.requestPost(URLHelper.HOST_EPG_IDENTIFY, parameters, data);
    }
}
