package slbw.com.goldenleaf.util.md5;

import java.security.MessageDigest;

/**
 * Hashes text with MD5 and returns a 16-character hex string, through one shared instance.
 */
public class MD5Util {

	private static final MD5Util instance = new MD5Util();

	public static MD5Util SharedMD5Util() {
		return instance;
	}

	/** 32位MD5的中间16位 */
	public String Md5_16(String str) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"))) {
				// "%02x" pads each byte to two lowercase hex digits, so the full digest is 32
				// characters and substring(8, 24) keeps the middle 16.
				sb.append(String.format("%02x", b));
			}
			return sb.substring(8, 24);
		} catch (Exception e) {
			// Any failure, including a null str, surfaces as an IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}
