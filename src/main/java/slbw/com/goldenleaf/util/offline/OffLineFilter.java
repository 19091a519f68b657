package slbw.com.goldenleaf.util.offline;

import java.io.File;
import java.io.FilenameFilter;

public class OffLineFilter implements FilenameFilter {

	public boolean isOff(String file) {
		boolean OffLinef = false;

		if (file.toLowerCase().startsWith("offline_")){
			OffLinef = true;
		}
		return OffLinef;
	}

	@Override
	public boolean accept(File dir, String fname) {
		return isOff(fname);
	}
}
