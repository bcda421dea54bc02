/*
 * Static one-line delegates to File, Enumeration, StringBuffer, ZipFile and OutputStream calls;
 * they hold no state and add no checks, so each behaves like the call it wraps.
 */
package app.copy.data;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * File, enumeration, buffer and stream calls used by ZipExtractor.
 **/
public class FileUtils {
	public static boolean fileExists(File file) {
		return file.exists();
	}

	public static boolean hasMoreItems(Enumeration items) {
		return items.hasMoreElements();
	}

	/**
	 * The Enumeration is raw, so callers must cast the returned Object, and a call after
	 * hasMoreItems returns false throws NoSuchElementException.
	 */
	public static Object nextEnumerationItem(Enumeration items) {
		return items.nextElement();
	}

	/**
	 * Returns the same buffer it was given, so calls can be chained.
	 */
	public static StringBuffer appendToBuffer(StringBuffer buffer, String text) {
		return buffer.append(text);
	}

	public static String bufferToString(StringBuffer buffer) {
		return buffer.toString();
	}

	/**
	 * The stream yields the entry's uncompressed bytes and stays open until the caller closes it
	 * or the ZipFile is closed.
	 */
	public static InputStream openZipEntry(ZipFile zipFile, ZipEntry entry) throws IOException {
		return zipFile.getInputStream(entry);
	}

	public static void flushStream(OutputStream stream) throws IOException {
		stream.flush();
	}
}
