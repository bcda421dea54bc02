/*
 * Builds small archives in a JUnit temporary folder, runs ZipExtractor.unzipFiles or
 * unzipMatchingFiles on them and checks the returned list, the extracted contents, and that the
 * process's open file descriptor count is unchanged afterward. A third test expects both calls to
 * refuse a "../" entry with an IOException.
 */
package app.copy.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import com.sun.management.UnixOperatingSystemMXBean;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests of ZipExtractor's two extraction calls on small archives.
 **/
public class ZipExtractorTest {
	/**
	 * TemporaryFolder makes a fresh root before each test and deletes it afterward, so archives
	 * and destinations never collide between tests.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** Writes an archive of name/content pairs; a null content makes a directory entry. */
	private File zip(String... namesAndContents) throws IOException {
		File file = temp.newFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			// Arguments are read in name/content pairs; with an odd count namesAndContents[i + 1]
			// throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < namesAndContents.length; i += 2) {
				out.putNextEntry(new ZipEntry(namesAndContents[i]));
				// A null content only skips writing bytes; the trailing "/" in the name is what
				// makes the entry a directory.
				if (namesAndContents[i + 1] != null) {
					out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
				}
			}
		}
		return file;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * The cast works only on JVMs that provide com.sun.management.UnixOperatingSystemMXBean;
	 * elsewhere it throws ClassCastException.
	 */
	private static long openFiles() {
		return ((UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getOpenFileDescriptorCount();
	}

	@Test
	public void unzipFilesExtractsEveryFileAndOverwrites() throws IOException {
		// Three entries: a root file, a directory entry "a/", and a file whose parent "a/b" has no
		// entry of its own.
		File archive = zip("top.txt", "new", "a/", null, "a/b/deep.txt", "deep");
		File dest = temp.newFolder("dest");
		File top = new File(dest, "top.txt");
		File deep = new File(dest, "a/b/deep.txt");
		// The old text is longer than "new", so reading back exactly "new" shows the file was
		// truncated rather than overwritten from its start.
		Files.write(top.toPath(), "a longer old text".getBytes(StandardCharsets.UTF_8));
		// Counted after setup, so only descriptors opened by the extraction can change the count.
		long open = openFiles();

		// The expected list holds only files, in archive order; the directory entry "a/" is not
		// returned.
		assertEquals(Arrays.asList(top, deep), ZipExtractor.unzipFiles(archive, dest.getPath()));
		assertEquals("the archive was left open", open, openFiles());
		assertEquals("new", read(top));
		assertEquals("deep", read(deep));
	}

	@Test
	public void unzipMatchingFilesExtractsOnlyThePrefix() throws IOException {
		File archive = zip("keep/one.txt", "one", "other/two.txt", "two", "keep/sub/three.txt", "three");
		// dest is never created here, so the test expects extraction to create "new/dest" itself.
		File dest = new File(temp.getRoot(), "new/dest");

		File one = new File(dest, "keep/one.txt");
		File three = new File(dest, "keep/sub/three.txt");
		long open = openFiles();
		// The prefix "keep/" selects two of three entries, keeping archive order and skipping
		// "other/two.txt".
		assertEquals(Arrays.asList(one, three), ZipExtractor.unzipMatchingFiles(archive, dest.getPath(), "keep/"));
		assertEquals("the archive was left open", open, openFiles());
		assertEquals("one", read(one));
		assertEquals("three", read(three));
		assertFalse(new File(dest, "other").exists());
	}

	@Test
	public void bothCallsRefuseAnEntryOutsideTheDestination() throws IOException {
		// The entry name would resolve to the temporary root, one level above dest.
		File archive = zip("../outside.txt", "escaped");
		String dest = temp.newFolder("dest").getPath();
		try {
			ZipExtractor.unzipFiles(archive, dest);
			fail("unzipFiles extracted an entry outside the destination");
		} catch (IOException expected) {
		}
		try {
			// The prefix ".." matches the entry name, so this call reaches the same entry and must
			// refuse it rather than filter it out.
			ZipExtractor.unzipMatchingFiles(archive, dest, "..");
			fail("unzipMatchingFiles extracted an entry outside the destination");
		} catch (IOException expected) {
		}
		// Checks nothing was written outside dest before either exception was thrown.
		assertFalse(new File(temp.getRoot(), "outside.txt").exists());
	}
}
