/*
 * Stand-in for Vitamio (io.vov.vitamio), an old video renderer with ARM-only decoder libraries that no registry
 * serves. It hands the work on to android.widget.VideoView and android.media.MediaPlayer. Called members only.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	/**
	 * Vitamio unpacked its decoders from the raw resource (R.raw.libarm) here. The stand-in decodes with the
	 * platform's player, so there is nothing to unpack (R.raw.libarm is a small placeholder file) and the
	 * libraries are always ready.
	 */
	public static boolean checkVitamioLibs(Activity ctx, int msgRes, int rawRes) {
		return true;
	}
}
