/*
 * Filename filter that accepts a file only when its name, lowercased first so case is ignored,
 * starts with "offline_".
 */
package slbw.com.goldenleaf.util.offline;

import java.io.File;
import java.io.FilenameFilter;

public class OffLineFilter implements FilenameFilter {

	public boolean isOff(String file) {
		boolean isOffLine = false;

		if (file.toLowerCase().startsWith("offline_")){
			isOffLine = true;
		}
		return isOffLine;
	}

	@Override
	public boolean accept(File dir, String fname) {
		return isOff(fname);
	}
}
