import app.copy.data.ZipExtractor;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Extracts ARCHIVE onto DEST, only the entries under PREFIX when one is given, and prints each extracted file.
 **/
public class Unzip {
	public static void main(String[] args) throws IOException {
		List<File> files = args.length > 2
			? ZipExtractor.unzipMatchingFiles(new File(args[0]), args[1], args[2])
			: ZipExtractor.unzipFiles(new File(args[0]), args[1]);
		for (File file : files) {
			System.out.println(file.getPath());
		}
	}
}
