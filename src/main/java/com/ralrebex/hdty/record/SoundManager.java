package com.ralrebex.hdty.record;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.util.PreferenceUtil;

/**
 * Plays a short sound from the app's assets, unless sounds are switched off in the settings
 * ("key_sound_check"). Each sound gets its own player, released when it ends.
 */
public class SoundManager {

    public static final String TAG = "SoundManager";

    public void playAssetsSound(Context context, String assetName) {
        if (!PreferenceUtil.getInstance(context).getBoolean("key_sound_check", true)) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            AssetFileDescriptor fd = context.getAssets().openFd(assetName);
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            Console.printStackTrace(e);
            player.release();
        }
    }
}
