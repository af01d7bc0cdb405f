package com.ralrebex.hdty.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Parameter;
import com.ralrebex.hdty.net.HttpClient;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * The splash image: the one saved last time is shown (start_page.png in the app's files), and a
 * new one is fetched for next time: HOST_ADMIN Action=startPage, reply Response.img = image URL
 * ("" for none, which removes the saved one).
 */
public class StartPageManager {
	private static final String TAG = "StartPageManager";
	private final Activity activity;
	private final File file;
	private Bitmap bitmap;

	public StartPageManager(Activity activity) {
		this.activity = activity;
		this.file = new File(activity.getFilesDir(), "start_page.png");
	}

	/** The saved splash, stretched over the screen, or null. */
	public NinePatchDrawable getStartPage() {
		if (!file.isFile()) return null;
		try {
			bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap == null) return null;
			byte[] chunk = bitmap.getNinePatchChunk();
			if (chunk == null) chunk = stretchAll(bitmap.getWidth(), bitmap.getHeight());
			return new NinePatchDrawable(activity.getResources(), bitmap, chunk, new Rect(), null);
		} catch (Exception e) {
			Console.printStackTrace(e);
			return null;
		}
	}

	/** Fetches the current splash on a thread and saves it for the next start. */
	public void getNewStartPageFromNet(final StartPageManager manager) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				manager.download();
			}
		}).start();
	}

	private void download() {
		try {
			List<Parameter> params = new ArrayList<Parameter>();
			params.add(new Parameter("Action", "startPage"));
			String ret = new HttpClient().httpGet(URLHelper.HOST_ADMIN,
					URLHelper.getParamsString(activity, params, true));
			JSONObject response = new JSONObject(ret).getJSONObject("Response");
			if (!"0".equals(response.optString("result-code"))) return;
			String img = response.optString("img");
			if (img.length() == 0) {
				file.delete();
				return;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(img).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return;
				InputStream in = conn.getInputStream();
				byte[] b = new byte[8192];
				int n;
				while ((n = in.read(b)) > 0) buf.write(b, 0, n);
				in.close();
			} finally {
				conn.disconnect();
			}
			byte[] data = buf.toByteArray();
			if (BitmapFactory.decodeByteArray(data, 0, data.length) == null) return;
			File tmp = new File(file.getPath() + ".tmp");
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			tmp.renameTo(file);
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
	}

	public void recycleBg() {
		bitmap = null;
	}

	/** A nine-patch chunk whose middle part is the whole image, so it all stretches evenly. */
	private static byte[] stretchAll(int w, int h) {
		ByteBuffer b = ByteBuffer.allocate(32 + 2 * 4 + 2 * 4 + 9 * 4).order(ByteOrder.nativeOrder());
		b.put((byte) 1).put((byte) 2).put((byte) 2).put((byte) 9);
		b.putInt(0).putInt(0); // div offsets, unused when serialized
		b.putInt(0).putInt(0).putInt(0).putInt(0); // padding
		b.putInt(0); // colors offset
		b.putInt(0).putInt(w); // x divs
		b.putInt(0).putInt(h); // y divs
		for (int i = 0; i < 9; i++) b.putInt(1); // NO_COLOR
		return b.array();
	}
}
