/*
 * Keeps JSON objects in app-private files so they can be read back later. One instance holds the
 * files directory of the first application passed in, and put and get build the same "offline_" +
 * key name.
 */
package slbw.com.goldenleaf.util.offline;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import slbw.com.goldenleaf.view.GLApplication;

/** 离线数据：应用files目录下的"offline_<key>"文件，内容为JSON文本 */
public class OffLineDataUtil {

	private static OffLineDataUtil instance;
	private final File dir;

	private OffLineDataUtil(GLApplication application) {
		dir = application.getFilesDir();
	}

	public static synchronized OffLineDataUtil shardOffLineDataUtil(GLApplication application) {
		if (instance == null) {
			instance = new OffLineDataUtil(application);
		}
		return instance;
	}

	/**
	 * Overwrites any earlier file for the key; errors are only printed, so the caller cannot tell
	 * whether the write succeeded.
	 */
	public void put(JSONObject json, String key) {
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, "offline_" + key));
			try {
				out.write(json.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the file is missing, unreadable or not valid JSON, so callers treat all
	 * three the same way.
	 */
	public JSONObject get(String key) {
		File file = new File(dir, "offline_" + key);
		if (!file.exists()) {
			return null;
		}
		try {
			// Sized from the file length so readFully fills the buffer exactly.
			byte[] data = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				in.readFully(data);
			} finally {
				in.close();
			}
			return new JSONObject(new String(data, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
