/*
 * Thin static wrappers over ZipFile, ZipEntry, File and ArrayList calls that hold no state, so
 * they can be called in any order.
 */
package app.copy.data;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Zip entry, file and list calls used by ZipExtractor.
 **/
public class FileStoreUtil {
	public static Enumeration getZipEntries(ZipFile zipFile) {
		return zipFile.entries();
	}

	public static String getFileSeparatorString() {
		return File.separator;
	}

	public static String getEntryName(ZipEntry entry) {
		return entry.getName();
	}

	/**
	 * The boolean from createNewFile is dropped, so an existing file is left in place without any
	 * error.
	 */
	public static void createFile(File file) throws IOException {
		file.createNewFile();
	}

	public static void addToList(ArrayList<File> list, File file) {
		list.add(file);
	}

	/**
	 * A plain prefix test, so "keep" also matches "keeper/x" and an empty prefix matches every
	 * entry name.
	 */
	public static boolean matchesEntryName(String entryName, String topLevel) {
		return entryName.startsWith(topLevel);
	}
}
