/*
 * Stand-in for Vitamio (io.vov.vitamio), an old video renderer with ARM-only decoder libraries that no registry
 * serves. It hands the work on to android.widget.VideoView and android.media.MediaPlayer. Called members only.
 */
package io.vov.vitamio.widget;

import android.content.Context;

/** The playback controls: the platform's MediaController. */
public class MediaController extends android.widget.MediaController {
	public MediaController(Context context) {
		super(context);
	}
}
