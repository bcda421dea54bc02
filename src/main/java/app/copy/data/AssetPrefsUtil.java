package app.copy.data;

import java.io.File;

/**
 * Folder creation used by ZipExtractor.
 **/
public class AssetPrefsUtil {
	public static void makeDirectories(File directory) {
		directory.mkdirs();
	}
}
