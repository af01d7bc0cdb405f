/*
 * Stand-in for Vitamio (io.vov.vitamio), an old video renderer with ARM-only decoder libraries that no registry
 * serves. It hands the work on to android.widget.VideoView and android.media.MediaPlayer. Called members only.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

/** The video surface: the platform's VideoView, with Vitamio's listener types and settings. */
public class VideoView extends android.widget.VideoView {
	public static final int VIDEO_LAYOUT_ORIGIN = 0;
	public static final int VIDEO_LAYOUT_SCALE = 1;
	public static final int VIDEO_LAYOUT_STRETCH = 2;
	public static final int VIDEO_LAYOUT_ZOOM = 3;
	private int videoQuality;
	private boolean subShown;
	private int videoLayout;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
		super.setOnPreparedListener(l == null ? null : new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				l.onPrepared(new MediaPlayer(mp));
			}
		});
	}

	public void setOnCompletionListener(final MediaPlayer.OnCompletionListener l) {
		super.setOnCompletionListener(l == null ? null : new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				l.onCompletion(new MediaPlayer(mp));
			}
		});
	}

	public void setOnErrorListener(final MediaPlayer.OnErrorListener l) {
		super.setOnErrorListener(l == null ? null : new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				return l.onError(new MediaPlayer(mp), what, extra);
			}
		});
	}

	/** Vitamio's decoding quality; the platform player picks its own, so it is only kept. */
	public void setVideoQuality(int quality) {
		videoQuality = quality;
	}

	/** Subtitles: the platform player shows none from the stream, so the setting is only kept. */
	public void setSubShown(boolean shown) {
		subShown = shown;
	}

	/** The layout mode (origin, scale, stretch, zoom); the platform view keeps the video's aspect ratio. */
	public void setVideoLayout(int layout, float aspectRatio) {
		videoLayout = layout;
		requestLayout();
	}
}
