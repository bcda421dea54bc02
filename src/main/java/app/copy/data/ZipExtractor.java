/*
 * Extracts the regular-file entries of a ZIP archive into a destination directory and returns the
 * written files in the order the archive lists them. Both public methods run a loop over a switch,
 * and the startAt value picks the next step. The steps prepare the destination, open the archive,
 * take each entry, build and check its output path, create the file if needed, copy its bytes,
 * close the streams and record the file. unzipMatchingFiles also filters entries by name before
 * building paths, and both methods use ensureInsideDirectory as a shared path guard.
 */
package app.copy.data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Utility class for extracting items from ZIP files.
 **/
public class ZipExtractor {
	/**
	 * Copy buffer of 1,048,576 bytes, allocated once for each extracted entry when its output
	 * stream is opened.
	 */
	private static final int BUFFER_SIZE = 1024*1024;

	/**
	 * Create a list of the items extracted from zip file
	 * @param   file       The zip file to extract
	 * @param   destPath   The destination directory (no trailing separator)
	 * @return             Array list of the extracted files; directory entries are skipped.
	 */
	public static ArrayList<File> unzipFiles(File file, String destPath) throws IOException {
		// startAt names the step to run next; count carries the byte count of the last read from
		// the read step into the write step.
		int startAt=0,count=0;
		ArrayList<File> list=null;
		File destDirectory=null;
		ZipFile zipFile=null;
		Enumeration entries=null;
	    ZipEntry entry=null;
	    File outputFile=null;
	    FileOutputStream fos=null;
	    InputStream inputStream=null;
	    String destStr=null;
	    File parentDir=null;
	    byte[] buf = null;

	    // Each case sets startAt and breaks out of the switch only, so the loop runs the chosen
	    // step next; only the default branch, reached with 30 once entries run out, leaves the
	    // loop.
	    while (true) {
	    	switch (startAt) {
	    	case 0:
			list = new ArrayList<File>();
		    destDirectory = new File(destPath);
		    // A destination reported missing goes through step 1 to be created; otherwise step 2
		    // opens the archive directly.
		    if (!FileUtils.fileExists(destDirectory)) {
			startAt=1;break;
		    }
		    startAt=2;break;
	    	case 1:
		    AssetPrefsUtil.makeDirectories(destDirectory);
		    startAt=2;break;
	    	case 2:
		    zipFile = new ZipFile(file);
		    entries = FileStoreUtil.getZipEntries(zipFile);
		    startAt=3;break;
	    	case 3:
		    if (!FileUtils.hasMoreItems(entries)) {
			startAt=30;break;
		    }
		    startAt=4;break;
	    	case 4:
		    entry = (ZipEntry) FileUtils.nextEnumerationItem(entries);
		    // Directory entries produce no output; the directories a file needs are made in step 5
		    // as its parents.
		    if (IoUtils.isZipDirectory(entry)) {
			startAt=3;break;
		    }
		    // Joins destPath, the separator string and the entry name; with "/" as separator,
		    // "/out" and "docs/a.txt" give "/out/docs/a.txt".
		    destStr=FileUtils.bufferToString(FileUtils.appendToBuffer(FileUtils.appendToBuffer(new StringBuffer(),
									       FileUtils.bufferToString(FileUtils.appendToBuffer(FileUtils.appendToBuffer(new StringBuffer(),destPath),
									       FileStoreUtil.getFileSeparatorString()))),
						FileStoreUtil.getEntryName(entry)));
		    outputFile = new File(destStr);
		    // Runs before the entry stream is opened or anything is written, so an entry name that
		    // resolves outside destPath stops the whole extraction with an IOException.
		    ensureInsideDirectory(destPath, outputFile);
		    inputStream = FileUtils.openZipEntry(zipFile, entry);
		    // An existing file skips step 5 and is overwritten from its start by the
		    // FileOutputStream in step 6.
		    if (FileUtils.fileExists(outputFile)) {
			startAt=6;break;
		    }
		    startAt=5;break;
	    	case 5:
		    // create missing parent directories before the file itself
		    parentDir = IoUtils.getParentFile(outputFile);
		    if (!FileUtils.fileExists(parentDir)) {
			AssetPrefsUtil.makeDirectories(parentDir);
		    }
		    FileStoreUtil.createFile(outputFile);
		    startAt=6;break;
	    	case 6:
		    fos = new FileOutputStream(outputFile);
		    buf = new byte[BUFFER_SIZE];
		    startAt=7;break;
	    	case 7:
		    count = IoUtils.readInputBytes(inputStream, buf);
		    // A read returning zero or fewer bytes ends the copy for this entry and moves to
		    // closing the streams.
		    if (count<=0) {
			startAt=20;break;
		    }
		    startAt=8;break;
	    	case 8:
		    IoUtils.writeBytes(fos, buf, 0, count);
		    startAt=7;break;
	    	case 20:
		    // The output is flushed and closed before the file is added to the list, so each
		    // listed file already holds its full contents.
		    FileUtils.flushStream(fos);
		    IoUtils.closeOutputStream(fos);
		    startAt=21;break;
	    	case 21:
		    IoUtils.closeInputStream(inputStream);
		    FileStoreUtil.addToList(list, outputFile);
		    startAt=3;break;
	    	default:
		    zipFile.close();
		    return list;
	    	}
	    }
	}

    /**
     * Unzip the files of a zip archive whose entry names start with a given prefix onto a destination folder
     *
     * @param file            The zip file to extract
     * @param destPath        The destination directory for the unzipped files, not including a trailing separator
     * @param topLevel        Prefix that an entry name must start with to be extracted
     * @return                An array list containing the files that were unpacked.
     */
    public static ArrayList<File> unzipMatchingFiles(File file, String destPath,String topLevel) throws IOException {
	int startAt=0,count=0;
	ArrayList<File> list=null;
	File destDirectory=null;
	ZipFile zipFile=null;
	Enumeration entries=null;
    ZipEntry entry=null;
    File outputFile=null;
    FileOutputStream fos=null;
    InputStream inputStream=null;
    String destStr=null;
    File parentDir=null;
    byte[] buf=null;

    while (true) {
    	switch (startAt) {
    	case 0:
    		list = new ArrayList<File>();
    	    destDirectory = new File(destPath);
    	    if (!FileUtils.fileExists(destDirectory)) {
    		startAt=1;break;
    	    }
    	    startAt=2;break;
        	case 1:
    	    AssetPrefsUtil.makeDirectories(destDirectory);
    	    startAt=2;break;
        	case 2:
    	    zipFile = new ZipFile(file);
    	    entries = FileStoreUtil.getZipEntries(zipFile);
    	    startAt=3;break;
        	case 3:
    	    if (!FileUtils.hasMoreItems(entries)) {
    		startAt=30;break;
    	    }
    	    startAt=4;break;
        	case 4:
    	    entry = (ZipEntry) FileUtils.nextEnumerationItem(entries);
    	    if (IoUtils.isZipDirectory(entry)) {
    		startAt=3;break;
    	    }
    	    // Entries rejected by the name check against topLevel are skipped like directories,
    	    // before any path is built or checked.
    	    if (!FileStoreUtil.matchesEntryName(FileStoreUtil.getEntryName(entry), topLevel)) {
    		startAt=3;break;
    	    }
    	    destStr=FileUtils.bufferToString(FileUtils.appendToBuffer(FileUtils.appendToBuffer(new StringBuffer(),
    					       FileUtils.bufferToString(FileUtils.appendToBuffer(FileUtils.appendToBuffer(new StringBuffer(),destPath),
    					       FileStoreUtil.getFileSeparatorString()))),
    					FileStoreUtil.getEntryName(entry)));
    	    outputFile = new File(destStr);
    	    ensureInsideDirectory(destPath, outputFile);
    	    inputStream = FileUtils.openZipEntry(zipFile, entry);
    	    if (!FileUtils.fileExists(outputFile)) {
        		startAt=5;break;
    	    }
    	    startAt=6;break;
        	case 5:
    	    // create missing parent directories before the file itself
    	    parentDir = IoUtils.getParentFile(outputFile);
    	    if (!FileUtils.fileExists(parentDir)) {
    		AssetPrefsUtil.makeDirectories(parentDir);
    	    }
    	    FileStoreUtil.createFile(outputFile);
    	    startAt=6;break;
        	case 6:
    	    fos = new FileOutputStream(outputFile);
    	    buf = new byte[BUFFER_SIZE];
    	    // The copy loop here uses steps 9, 21 and 10 in place of 7, 8 and 20, with the same
    	    // read-until-empty rule.
    	    startAt=9;break;
        	case 9:
    	    count = IoUtils.readInputBytes(inputStream, buf);
    	    if (count<=0) {
    		startAt=10;break;
    	    }
    	    startAt=21;break;
        	case 10:
    	    // Here the entry's input stream is closed before the output is flushed and closed; the
    	    // file is still listed only after both.
    	    IoUtils.closeInputStream(inputStream);
    	    FileUtils.flushStream(fos);
    	    IoUtils.closeOutputStream(fos);
    	    FileStoreUtil.addToList(list, outputFile);
    	    startAt=3;break;
        	case 21:
    	    IoUtils.writeBytes(fos, buf, 0, count);
    	    startAt=9;break;
    	default:
    	    zipFile.close();
    	    return list;
    	}
    }
    }

    /**
     * Throws unless the canonical path of target equals, or lies beneath, the canonical form of
     * destPath. The trailing separator on prefix keeps a sibling such as "/outx/a" from passing
     * for base "/out". An entry named "../x" gives the target "/out/../x", whose canonical path
     * "/x" fails the check and raises the exception.
     */
    private static void ensureInsideDirectory(String destPath, File target) throws IOException {
	String base = new File(destPath + File.separator).getCanonicalPath();
	String prefix = base.endsWith(File.separator) ? base : base + File.separator;
	String path = target.getCanonicalPath();
	if (!path.equals(base) && !path.startsWith(prefix)) {
	    throw new IOException("Zip entry is outside of the target directory: " + target.getPath());
	}
    }
}
