/*
 * Stand-in for Vitamio (io.vov.vitamio), an old video renderer with ARM-only decoder libraries that no registry
 * serves. It hands the work on to android.widget.VideoView and android.media.MediaPlayer. Called members only.
 */
package io.vov.vitamio;

/** The player handed to the listeners: the platform's MediaPlayer that does the work. */
public class MediaPlayer {
	private final android.media.MediaPlayer player;

	public MediaPlayer(android.media.MediaPlayer player) {
		this.player = player;
	}

	public android.media.MediaPlayer getPlatformPlayer() {
		return player;
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}
}
