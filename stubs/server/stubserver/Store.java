package stubserver;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** The in-memory store of the stand-in server, seeded from stubs/server/seed.json. */
public class Store {
	public static final String TIME = "yyyy-MM-dd HH:mm:ss";
	public final JSONObject seed;
	private final AtomicLong ids = new AtomicLong(1000);

	public Store() {
		try {
			File file = new File("stubs/server/seed.json");
			if (!file.exists()) file = new File(System.getProperty("stub.seed", "seed.json"));
			seed = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("seed.json not readable", e);
		}
	}

	/** A new unique id. */
	public String nextId() {
		return String.valueOf(ids.incrementAndGet());
	}

	/** The time now moved by the given minutes, as the app's servers write it. */
	public static String time(long minutesFromNow) {
		return new SimpleDateFormat(TIME).format(new Date(System.currentTimeMillis() + minutesFromNow * 60000L));
	}

	/** A plain solid PNG whose colour follows the image's name. */
	static byte[] png(String name) {
		int rgb = name.hashCode() & 0xffffff;
		int w = 64, h = 64;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16 & 0xff);
				raw.write(rgb >> 8 & 0xff);
				raw.write(rgb & 0xff);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		byte[] buf = new byte[65536];
		int n = deflater.deflate(buf);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		int len = data.length;
		out.writeBytes(new byte[] {(byte) (len >>> 24), (byte) (len >>> 16), (byte) (len >>> 8), (byte) len});
		out.writeBytes(t);
		out.writeBytes(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.writeBytes(new byte[] {(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
	}
}
