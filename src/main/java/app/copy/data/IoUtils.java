/*
 * Static delegates shaped for a copy loop: read into a buffer, write only the count that was read,
 * then close both streams.
 */
package app.copy.data;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;

/**
 * Entry, path and byte stream calls used by ZipExtractor.
 **/
public class IoUtils {
	/**
	 * True when the entry name ends with "/", as with "a/".
	 */
	public static boolean isZipDirectory(ZipEntry entry) {
		return entry.isDirectory();
	}

	/**
	 * Returns null for a path with no parent, such as a bare "a.txt".
	 */
	public static File getParentFile(File file) {
		return file.getParentFile();
	}

	/**
	 * Returns the number of bytes read, or -1 at end of stream; only that many bytes of the buffer
	 * are valid to pass on to writeBytes.
	 */
	public static int readInputBytes(InputStream stream, byte[] buffer) throws IOException {
		return stream.read(buffer);
	}

	public static void writeBytes(OutputStream stream, byte[] buffer, int offset, int length) throws IOException {
		stream.write(buffer, offset, length);
	}

	public static void closeOutputStream(OutputStream stream) throws IOException {
		stream.close();
	}

	public static void closeInputStream(InputStream stream) throws IOException {
		stream.close();
	}
}
