package slbw.com.goldenleaf.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap as a PNG file.
 */
public class ImageUtil {

	/** 以PNG保存到 dir + fileName，目录不存在时创建 */
	public static void saveFile(Bitmap bitmap, String dir, String fileName) throws IOException {
		File folder = new File(dir);
		// The mkdirs result is not checked; if the folder still does not exist, the
		// FileOutputStream constructor throws FileNotFoundException, an IOException.
		folder.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(folder, fileName));
		try {
			// PNG is lossless, so the quality value 100 has no effect; an existing file with the
			// same name is overwritten.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			// Closing in finally releases the file even when compress throws.
			out.close();
		}
	}
}
