/*
 * Every public setter funnels into load. load records the key the view wants, shows a
 * memory-cached bitmap at once, or else shows the default image and queues a job on three daemon
 * threads. The job gets the bytes through fetch (the file cache first, then the network), scales
 * and rounds the bitmap as asked, and stores it in the memory cache. It then posts the bitmap to
 * the main thread, where it is set only if the view still wants that key. The memory cache, the
 * wanted map and the pool are shared by all calls through the one instance.
 */
package com.ralrebex.hdty.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.ralrebex.hdty.debug.Console;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images of URLs into ImageViews on background threads, with a memory cache and a file
 * cache under SportsGo/.cache. A view shows the last URL asked for it, even when an older
 * request finishes later (list rows are recycled). The Handler arguments are not used.
 */
public class ImageUtil {
	private static final String TAG = "ImageUtil";
	private static final long KEEP_MS = 7L * 24 * 3600 * 1000;
	private static final long MAX_CACHE = 100L * 1024 * 1024;
	private static ImageUtil instance;

	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/**
	 * Weak keys let a view that is referenced nowhere else drop out of the map. Every access is
	 * synchronized on the map because WeakHashMap itself is not.
	 */
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
	private final ExecutorService pool = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageUtil");
			t.setDaemon(true);
			return t;
		}
	});
	private final Handler main = new Handler(Looper.getMainLooper());

	public static synchronized ImageUtil getInstance() {
		if (instance == null) {
			instance = new ImageUtil();
		}
		return instance;
	}

	public void setImage(Context activity, Handler handler, ImageView view, String url) {
		load(view, url, 0, 0, 0, 0);
	}

	public void setImage(Context activity, Handler handler, ImageView view, String url, int w, int h) {
		load(view, url, w, h, 0, 0);
	}

	public void setImage(int defaultRes, Context activity, Handler handler, ImageView view, String url) {
		load(view, url, 0, 0, 0, defaultRes);
	}

	public void setAvatar(Context activity, Handler handler, ImageView view, String url, int w, int h) {
		load(view, url, w, h, 0, 0);
	}

	/** shape > 0: corner radius in px; -1: square corners. */
	public void setAvatar(int shape, int defaultRes, Context activity, Handler handler, ImageView view,
			String url, int w, int h) {
		load(view, url, w, h, Math.max(shape, 0), defaultRes);
	}

	public void setListImage(Context activity, Handler handler, ImageView view, String url, int position) {
		load(view, url, 0, 0, 0, 0);
	}

	public void setListImage(Context activity, Handler handler, ImageView view, String url, int w, int h,
			int position) {
		load(view, url, w, h, 0, 0);
	}

	public void setListAvatar(Context activity, Handler handler, ImageView view, String url, int position,
			int w, int h) {
		load(view, url, w, h, 0, 0);
	}

	private void load(final ImageView view, final String url, final int w, final int h, final int radius,
			int defaultRes) {
		if (view == null) return;
		// The key joins URL, target size and radius, so one URL scaled or rounded differently is
		// cached separately: "a" at 80x80 with radius 8 gives "a#80x80#8".
		final String key = url + "#" + w + "x" + h + "#" + radius;
		synchronized (wanted) {
			// This is recorded before any early return, so even a view given a null or empty URL
			// stops showing the result of an older request still in flight.
			wanted.put(view, key);
		}
		Bitmap cached = url == null ? null : memory.get(key);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		if (defaultRes != 0) {
			view.setImageResource(defaultRes);
		}
		if (url == null || url.length() == 0) return;
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap b = fetch(url);
				if (b == null) return;
				// Scaling comes before rounding, so the radius applies in pixels of the final
				// size.
				if (w > 0 && h > 0) b = processImage(b, w, h);
				if (radius > 0) b = getRoundedCornerBitmap(b, radius);
				memory.put(key, b);
				final Bitmap shown = b;
				main.post(new Runnable() {
					@Override
					public void run() {
						synchronized (wanted) {
							// Drops the result when the view has been asked for another key in the
							// meantime, as happens when a list row is reused.
							if (!key.equals(wanted.get(view))) return;
						}
						view.setImageBitmap(shown);
					}
				});
			}
		});
	}

	/** From the file cache, else downloaded (and saved to the file cache). */
	private Bitmap fetch(String url) {
		// The file name comes from the URL alone, so every size and radius of one URL shares a
		// single cache file holding the original bytes.
		File file = new File(FileUtil.getCachePath(), cacheName(url));
		if (file.isFile()) {
			Bitmap b = BitmapFactory.decodeFile(file.getPath());
			// A cached file that fails to decode falls through to a fresh download, which replaces
			// it when the new bytes decode.
			if (b != null) return b;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			byte[] data;
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] chunk = new byte[8192];
				int n;
				while ((n = in.read(chunk)) > 0) buf.write(chunk, 0, n);
				in.close();
				data = buf.toByteArray();
			} finally {
				conn.disconnect();
			}
			Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Bytes are written to the cache only when they decode into a bitmap, and only when
			// the cache folder exists or can be made.
			if (b != null && (file.getParentFile().isDirectory() || file.getParentFile().mkdirs())) {
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(data);
					out.close();
				} catch (Exception e) {
					// A cut-short file would be decoded from the cache next time.
					try {
						out.close();
					} catch (Exception ignored) {
					}
					file.delete();
					throw e;
				}
			}
			return b;
		} catch (Exception e) {
			Console.e(TAG, "load " + url + ": " + e);
			return null;
		}
	}

	private static String cacheName(String url) {
		try {
			return new SHA1().mydigest(url);
		} catch (Exception e) {
			// When SHA-1 is unavailable, the hex of the string hash names the file instead.
			return Integer.toHexString(url.hashCode());
		}
	}

	/** Deletes cache files older than a week, then the oldest while the cache exceeds 100 MB. */
	public static void clearImageCache(Context context) {
		File[] files = FileUtil.getCachePath().listFiles();
		if (files == null) return;
		long now = System.currentTimeMillis();
		long total = 0;
		for (File f : files) {
			// Both loops check for interruption, so a caller running this on its own thread can
			// stop it between files.
			if (Thread.currentThread().isInterrupted()) return;
			if (now - f.lastModified() > KEEP_MS) {
				f.delete();
			} else {
				total += f.length();
			}
		}
		if (total <= MAX_CACHE) return;
		// The folder is listed again because the first pass deleted expired files. Sorting
		// oldest-modified first means the newest files survive: with 120 MB left, the oldest files
		// are removed until the running total is at most 100 MB.
		files = FileUtil.getCachePath().listFiles();
		if (files == null) return;
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (File f : files) {
			if (total <= MAX_CACHE || Thread.currentThread().isInterrupted()) return;
			total -= f.length();
			f.delete();
		}
	}

	/** What the view draws, as a bitmap. */
	public static Bitmap convertViewToBitmap(View view) {
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			// A view that was never laid out has zero size, so it is measured unconstrained and
			// laid out at that size first. The Math.max below keeps the bitmap at least 1x1, since
			// createBitmap rejects zero sizes.
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		Bitmap b = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b;
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
		if (bitmap == null) return null;
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded rectangle becomes a mask: SRC_IN then keeps the source pixels only where the
		// mask was drawn, leaving the corners transparent.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return out;
	}

	/** The bitmap scaled to w x h. */
	public static Bitmap processImage(Bitmap bitmap, int w, int h) {
		// Invalid sizes return the same bitmap unscaled.
		if (bitmap == null || w <= 0 || h <= 0) return bitmap;
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/** Normal colours (an enabled button). */
	public static void makeMeEnable(Drawable drawable) {
		if (drawable != null) drawable.clearColorFilter();
	}

	/** Greyed out (a disabled button). */
	public static void makeMeDisable(Drawable drawable) {
		if (drawable == null) return;
		ColorMatrix grey = new ColorMatrix();
		grey.setSaturation(0);
		drawable.setColorFilter(new ColorMatrixColorFilter(grey));
	}
}
