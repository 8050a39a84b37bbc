/*
 * Static helpers for files and paths. They fix trailing separators, pull names and extensions out
 * of strings, read text lines, stream and copy bytes, copy and delete trees, clean up by age or by
 * name, compute MD5 digests, format sizes, insert a line at the top of a file, and load or save
 * properties. There are no fields, so methods share no state and work only through their arguments
 * and the file system. The String-path overloads wrap their arguments in File and call the File
 * versions; recursive copying ends in copyFile and the cleanup methods end in deleteAllFiles.
 * Clearing locals in finally blocks runs after the return value is computed, so it never changes
 * what a method returns.
 */
package cn.com.zalneza.fall.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

public class FileUtil {

	/**
	 * ファイルパス文字列の最後がディレクトリ区切り文字（\ or /）で終わって
	 * いるかを判定する。もし、終わっていない場合は、ディレクトリ区切り文字を
	 * 追加して返却する。
	 * 
	 * @param path
	 *            ファイルパス文字列
	 * @return
	 */
	public static String isTailSeparator(String path) {
		// Only the platform separator is checked, so on a '/' system a path ending in '\\' still
		// gets '/' appended. For example "/tmp" becomes "/tmp/" and "/tmp/" is returned unchanged;
		// null passes through.
		if (path == null) {
			return path;
		}

		if (path.endsWith(File.separator)) {
			return path;
		}

		return path + File.separatorChar;
	}

	/**
	 * ファイルパス文字列の最後がディレクトリ区切り文字（\ or /）で終わって
	 * いるかを判定する。もし、終わっている場合はディレクトリ区切り文字を削除する。
	 * 
	 * @param path
	 *            ファイルパス文字列
	 * @return
	 */
	public static String removeTailSeparator(String path) {
		// At most one trailing platform separator is stripped: "/tmp//" becomes "/tmp/" and "/"
		// becomes the empty string. Null and paths without a trailing separator are returned as
		// given.
		if (path == null) {
			return path;
		}

		if (path.endsWith(File.separator)) {
			path = path.substring(0, path.length() - 1);
			return path;
		}

		return path;
	}

	/**
	 * 指定したファイル（テキストファイル）を読み込み、各行をListオブジェクトに 出力する。
	 * 
	 * @param file
	 *            読み込むファイルの名称（フルパス）
	 * @param encode
	 *            ファイルのエンコード
	 * @return ファイル各行を保有したListオブジェクト
	 * @throws Exception
	 */
	public static List<String> readFile(String file, String encode) throws Exception {

		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		String line = null;
		ArrayList<String> lines = null;

		try {

			// Each line is trimmed before it is stored, so leading and trailing whitespace is lost
			// and blank or whitespace-only lines appear as empty strings. An empty file yields an
			// empty list.
			lines = new ArrayList<String>();

			fis = new FileInputStream(file);
			isr = new InputStreamReader(fis, encode);
			br = new BufferedReader(isr);

			while ((line = br.readLine()) != null) {
				line = line.trim();
				lines.add(line);
			}

			return lines;

		} catch (Exception ex) {
			throw ex;
		} finally {

			// Closing the BufferedReader also closes the reader and stream it wraps, so the later
			// close calls hit streams that are already closed, which has no effect.
			if (br != null) {
				br.close();
			}

			if (isr != null) {
				isr.close();
			}

			if (fis != null) {
				fis.close();
			}

			// Clearing these runs after the list has been taken as the return value, so the caller
			// still receives it.
			fis = null;
			isr = null;
			br = null;
			line = null;
			lines = null;
		}

	}

	/**
	 * ファイルパスからファイル名を取得する。
	 *
	 * @param filepath
	 * @return
	 */
	public static String getFileName(String filepath) {
		File file = null;
		String name = null;
		try {
			// getName returns the part after the last separator, so "/a/b/c.txt" gives "c.txt".
			// The file need not exist.
			file = new File(filepath);
			name = file.getName();
			return name;
		} finally {
			file = null;
			name = null;
		}
	}

	/**
	 * ファイルパスから親ディレクトリのパスを取得する。
	 *
	 * @param filepath
	 * @return
	 */
	public static String getStoredDirectory(String filepath) {
		File file = null;
		String name = null;
		try {
			// getParent gives "/a/b" for "/a/b/c.txt" and null for a bare name such as "c.txt"
			// that has no separator.
			file = new File(filepath);
			name = file.getParent();
			return name;
		} finally {
			file = null;
			name = null;
		}
	}

	/**
	 * ファイルの更新日時を取得する。
	 *
	 * @param file
	 *            対象ファイル
	 * @return ファイル更新日時
	 */
	public static Calendar getFileLastModified(File file) {
		long time = 0;
		Date date = null;
		GregorianCalendar gc = null;
		try {
			// lastModified returns 0 for a file that does not exist, so such a file yields a
			// calendar set to the epoch rather than an error. The calendar uses the default time
			// zone.
			time = file.lastModified();
			date = new Date(time);
			gc = new GregorianCalendar();
			gc.setTime(date);
			return gc;
		} finally {
			date = null;
			gc = null;
		}
	}

	/**
	 * 指定したファイルのファイル名を変更する（ファイル名＋ミリ秒までの時刻）。
	 *
	 * @param file
	 *            リネームの対象ファイル
	 */
	public static void renameFileNameByAddingDate(File file) {
		String path = null;
		File newfile = null;
		try {
			path = file.getAbsolutePath();
			// The new name is the absolute path plus "." and the time string from DateUtil, so the
			// file stays in its directory. The boolean from renameTo is discarded, so callers
			// cannot tell whether the rename happened.
			newfile = new File(path + "." + DateUtil.getTimeStringMsecAccuracy());
			file.renameTo(newfile);
		} finally {
			path = null;
			newfile = null;
		}
	}

	/**
	 * フルパス文字列からファイル名を取り出す。
	 *
	 * @param full_path
	 *            フルパス文字列
	 * @return ファイル名
	 */
	public static String getExtractName(String full_path) {
		String target = "";
		String work = null;

		try {
			// Null gives the empty string rather than null.
			if (full_path == null) {
				return target;
			}

			work = full_path;
			// One trailing '/' or '\\' is dropped first so a directory path such as "dir/sub/"
			// yields "sub". A single-character input is left as is.
			if (full_path.length() > 1 && (full_path.charAt(full_path.length() - 1) == '/'
					|| full_path.charAt(full_path.length() - 1) == '\\')) {
				work = work.substring(0, full_path.length() - 1);
			}

			int index = 0;	// 検索開始位置を指すインデックス
			int index2 = 0;	// ディレクトリ区切り文字位置を指すインデックス

			// Each pass moves index just past the next separator at or after it. It prefers '/'
			// and looks for '\\' only when no '/' remains; when neither is found, the rest is the
			// name. Tracing "a/b/c.txt": index goes 0, 2, 4, then nothing is found and
			// substring(4) gives "c.txt".
			while (true) {
				index2 = work.indexOf('/', index);
				if (index2 == -1) {
					index2 = work.indexOf('\\', index);
				}

				if (index2 == -1) {
					target = work.substring(index);
					break;
				}

				if (index > index2) {
					break;
				}

				index = index2 + 1;

			}

			return target;
		} finally {
			target = null;
			work = null;
		}
	}

	/**
	 * 指定されたファイル名で入力ストリームデータをファイルに出力する。
	 *
	 * @param is
	 *            入力ストリーム
	 * @param fileName
	 *            出力先ファイル名（パスも含む）
	 * @param fileSize
	 *            ファイルのサイズ
	 * @throws Exception
	 */
	public static void writeFile(InputStream is, String fileName, long fileSize) throws Exception {

		OutputStream os = null;

		try {
			// FileOutputStream creates the file or truncates an existing one. The overload called
			// next closes its buffered wrapper, which also closes this stream.
			os = new FileOutputStream(new File(fileName));
			writeFile(is, os, fileSize);
		} catch (Exception ex) {
			throw ex;
		} finally {
			os = null;
		}
	}

	/**
	 * 指定された出力ストリームに入力ストリームデータを出力する。
	 *
	 * @param is
	 *            入力ストリーム
	 * @param os
	 *            出力ストリーム（ex. FileStream, SocketStream）
	 * @param fileSize
	 *            ファイルのサイズ
	 * @throws Exception
	 */
	public static void writeFile(InputStream is, OutputStream os, long fileSize) throws Exception {

		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		int len;
		long readSize = 0;
		byte[] buffer = null;

		try {

			// Data is copied in 1024-byte chunks until end of stream, and the bytes are counted so
			// the total can be checked against the caller's expected size.
			buffer = new byte[1024];
			bis = new BufferedInputStream(is);
			bos = new BufferedOutputStream(os);

			while ((len = bis.read(buffer, 0, buffer.length)) != -1) {
				bos.write(buffer, 0, len);
				readSize += len;
			}

			// The check runs only after every byte has been written, so on a mismatch the output
			// already holds what was read. For example, an expected 2048 with 2000 bytes received
			// throws with "[2048:2000]". A fileSize of 0 passes only for an empty stream.
			if (readSize != fileSize) {
				throw new Exception("Error: contentLength not equal readSize. [" + fileSize + ":" + readSize + "]");
			}

		} catch (Exception ex) {
			throw ex;
		} finally {
			// Closing the buffered wrappers also closes is and os, so callers cannot reuse either
			// stream afterwards. Errors while closing are swallowed, so they never replace an
			// exception thrown by the copy.
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception ignor) {
				}
				bis = null;
			}

			if (bos != null) {
				try {
					// Flushing before close pushes out the last buffered bytes.
					bos.flush();
				} catch (Exception ignor) {
				}

				try {
					bos.close();
				} catch (Exception ignor) {
				}
				bos = null;
			}

			buffer = null;
		}
	}

	/**
	 * 指定された出力ストリームにファイルを出力する。
	 *
	 * @param out
	 *            出力ストリーム（ex. FileStream, SocketStream）
	 * @param file
	 *            入力ファイル
	 * @throws Exception
	 */
	public static void sendFile(OutputStream out, File file) throws Exception {

		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		byte[] buffer = null;
		int len;

		try {
			// Unlike writeFile, no byte count is checked; the file is sent as it reads at that
			// moment.
			bis = new BufferedInputStream(new FileInputStream(file));
			bos = new BufferedOutputStream(out);

			buffer = new byte[1024];

			while ((len = bis.read(buffer, 0, buffer.length)) != -1) {
				bos.write(buffer, 0, len);
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			// Closing bos also closes out, so the caller's stream is finished after this method
			// returns, whether it succeeds or fails.
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception ignor) {
				}
				bis = null;
			}

			if (bos != null) {
				try {
					bos.flush();
				} catch (Exception ignor) {
				}

				try {
					bos.close();
				} catch (Exception ignor) {
				}
				bos = null;
			}

			buffer = null;
		}
	}

	/**
	 * 指定されたファイル（ディレクトリ）を対象ファイルにコピーする。
	 * サブディレクトリごとコピー可能。
	 * 
	 * @param inFilePath
	 *            入力ファイルパス（コピー元）
	 * @param outFilePath
	 *            出力ファイルパス（コピー先）
	 * @throws Exception
	 */
	public static void copyAllFiles(String inFilePath, String outFilePath) throws Exception {
		File inFile = null;
		File outFile = null;
		try {
			inFile = new File(inFilePath);
			outFile = new File(outFilePath);

			copyAllFiles(inFile, outFile);
		} finally {
			inFile = null;
			outFile = null;
		}
	}

	/**
	 * 指定されたファイル（ディレクトリ）を対象ファイルにコピーする。 サブディレクトリごとコピー可能。
	 * 
	 * @param inFile
	 *            入力ファイル（コピー元）
	 * @param outFile
	 *            出力ファイル（コピー先）
	 * @throws Exception
	 */
	public static void copyAllFiles(File inFile, File outFile) throws Exception {
		File[] fList = null;
		try {
			// A directory is mirrored by creating the target directory, with any missing parents,
			// and recursing on each child under the same name, so "src/a/x.txt" lands at
			// "dest/a/x.txt". A regular file goes to copyFile. A path that is neither, such as one
			// that does not exist, is skipped without error.
			if (inFile.isDirectory()) {
				if (!outFile.exists()) {
					outFile.mkdirs();
				}

				fList = inFile.listFiles();
				for (int i = 0; i < fList.length; i++) {
					copyAllFiles(fList[i], new File(outFile.getAbsolutePath() + File.separator + fList[i].getName()));
				}
			} else if (inFile.isFile()) {
				copyFile(inFile, outFile);
			}
		} finally {
			fList = null;
		}
	}

	/**
	 * 指定されたファイルを対象ファイルにコピーする。
	 *
	 * @param inFilePath
	 *            入力ファイルパス（コピー元）
	 * @param outFilePath
	 *            出力ファイルパス（コピー先）
	 * @throws Exception
	 */
	public static void copyFile(String inFilePath, String outFilePath) throws Exception {
		File inFile = null;
		File outFile = null;
		try {
			inFile = new File(inFilePath);
			outFile = new File(outFilePath);

			copyFile(inFile, outFile);
		} finally {
			inFile = null;
			outFile = null;
		}
	}

	/**
	 * 指定されたファイルを対象ファイルにコピーする。
	 *
	 * @param inFile
	 *            入力ファイル（コピー元）
	 * @param outFile
	 *            出力ファイル（コピー先）
	 * @throws Exception
	 */
	public static void copyFile(File inFile, File outFile) throws Exception {

		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		try {
			// The size is read before copying, so a source that grows or shrinks during the copy
			// fails the check below. The bytes already written stay in outFile.
			long fileSize = inFile.length();
			int readSize = 0;
			long writeSize = 0;
			byte[] buffer = new byte[1024];

			bis = new BufferedInputStream(new FileInputStream(inFile));
			// The target is created or truncated; its parent directory must already exist or
			// FileOutputStream throws.
			bos = new BufferedOutputStream(new FileOutputStream(outFile));

			while (-1 != (readSize = bis.read(buffer, 0, buffer.length))) {
				bos.write(buffer, 0, readSize);
				writeSize += readSize;
			}

			if (fileSize != writeSize) {
				throw new Exception("File Size And Write Size Not Match. " + outFile.getName() + " FileSize:"
						+ fileSize + ", WriteSize:" + writeSize);
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception ignor) {
				}
				bis = null;
			}

			if (bos != null) {
				try {
					bos.flush();
				} catch (Exception ignor) {
				}

				try {
					bos.close();
				} catch (Exception ignor) {
				}
				bos = null;
			}
		}
	}

	/**
	 * 指定されたファイルパス（ディレクトリ）下のファイルを削除する。 （指定されたディレクトリを含む）
	 *
	 * @param filePath
	 *            削除対象ディレクトリ名
	 * @throws Exception
	 */
	public static void deleteAllFiles(String filePath) throws Exception {
		File file = null;
		try {
			file = new File(filePath);
			deleteAllFiles(file);
		} finally {
			file = null;
		}
	}

	/**
	 * 指定されたファイルパス（ディレクトリ）下のファイルを削除する。 （指定されたディレクトリを含む）
	 *
	 * @param filePath
	 *            削除対象ディレクトリ名
	 * @throws Exception
	 */
	public static void deleteAllFiles(String filePath, String[] fileNames) throws Exception {
		// Each name is appended to filePath with no separator added, so filePath must already end
		// in one (isTailSeparator can supply it). For example "/tmp/" with {"a","b"} removes
		// "/tmp/a" and "/tmp/b", each recursively if it is a directory.
		for (int i = 0; i < fileNames.length; i++) {
			deleteAllFiles(new File(filePath + fileNames[i]));
		}
	}

	/**
	 * 指定されたファイルパス（ディレクトリ）下のファイルを削除する。
	 *
	 * @param filePath
	 *            削除対象ディレクトリ名
	 * @throws Exception
	 */
	public static void deleteAllFilesUnderDir(String filePath) throws Exception {
		File f = new File(filePath);
		File[] fList = null;
		try {
			// Only the children are removed and f itself stays. A path that is not a directory is
			// left alone without error.
			if (f.isDirectory()) {
				fList = f.listFiles();
				for (int i = 0; i < fList.length; i++) {
					deleteAllFiles(fList[i]);
				}
			}
		} finally {
			f = null;
			fList = null;
		}
	}

	/**
	 * 指定されたファイルパス（ディレクトリ）下のファイルを削除する。 指定されたディレクトリ自身は削除しない。
	 *
	 * @param f
	 *            削除対象ディレクトリファイル（親）
	 * @throws Exception
	 */
	public static void deleteAllFilesUnderDir(File f) throws Exception {
		File[] fList = null;
		try {
			// Children are deleted recursively through deleteAllFiles while f is kept; a
			// non-directory is ignored.
			if (f.isDirectory()) {
				fList = f.listFiles();
				for (int i = 0; i < fList.length; i++) {
					deleteAllFiles(fList[i]);
				}
			}
		} finally {
			fList = null;
		}
	}

	/**
	 * 指定されたファイルパス（ディレクトリ）下のファイルを削除する。 指定されたディレクトリ自身は削除しない。
	 *
	 * @param f
	 *            削除対象ディレクトリファイル（親）
	 * @param partial
	 *            対象とするファイル（ファイル名の一部）
	 * @throws Exception
	 */
	public static void deleteAllFilesUnderDir(File f, String partial) throws Exception {
		File[] fList = null;
		try {
			// Recursing with the name filter removes matching files at every depth while keeping
			// all directories, f included.
			if (f.isDirectory()) {
				fList = f.listFiles();
				for (int i = 0; i < fList.length; i++) {
					deleteAllFiles(fList[i], partial);
				}
			}
		} finally {
			fList = null;
		}
	}

	/**
	 * 指定されたディレクトリ直下のファイルのみを削除する（サブディレクトリは対象外）。
	 *
	 * @param f
	 *            削除対象ディレクトリファイル（親）
	 * @param partial
	 *            対象とするファイル（ファイル名の一部）
	 * @throws Exception
	 */
	public static void deleteAllFilesUnderDirOnly(File f, String partial) throws Exception {
		File[] fList = null;
		try {
			// Only regular files directly inside f are checked; subdirectories are neither entered
			// nor removed. The delete result is discarded here, so a file that cannot be removed
			// is passed over, unlike deleteAllFiles, which throws.
			if (f.isDirectory()) {
				fList = f.listFiles();
				for (int i = 0; i < fList.length; i++) {
					if (fList[i].isFile()) {
						if (fList[i].getName().indexOf(partial) >= 0) {
							fList[i].delete();
						}
					}
				}
			}
		} finally {
			fList = null;
		}
	}

	/**
	 * 指定されたファイルパス（ファイルまたはディレクトリ）下のファイルを削除する。
	 * ディレクトリは削除しない。
	 *
	 * @param f
	 *            削除対象ディレクトリファイル（親）
	 * @param partial
	 *            対象とするファイル（ファイル名の一部）
	 * @throws Exception
	 */
	public static void deleteAllFiles(File f, String partial) throws Exception {
		File[] fList = null;
		try {
			// Matching is a plain substring test on the name, so partial "log" hits both "app.log"
			// and "login.txt", and an empty partial matches every file. Directories are only
			// walked, never deleted.
			if (f.isDirectory()) {
				fList = f.listFiles();
				for (int i = 0; i < fList.length; i++) {
					deleteAllFiles(fList[i], partial);
				}
			} else if (f.isFile()) {
				if (f.getName().indexOf(partial) >= 0) {
					// The first file that cannot be removed stops the walk with an exception,
					// leaving later entries untouched.
					if (!f.delete()) {
						throw new Exception("Can't Delete File. : " + f.getAbsolutePath());
					}
				}
			}
		} finally {
			fList = null;
		}
	}

	/**
	 * 指定されたファイルパス（ファイルまたはディレクトリ）下のファイルを削除する。
	 * 指定されたディレクトリ自身も削除する。
	 *
	 * @param f
	 *            削除対象ディレクトリファイル（親）
	 * @throws Exception
	 */
	public static void deleteAllFiles(File f) throws Exception {
		File[] fList = null;
		try {
			// Children go first because File.delete cannot remove a non-empty directory. The walk
			// is depth-first and stops at the first failure, so part of the tree may already be
			// gone when the exception is thrown.
			if (f.isDirectory()) {
				fList = f.listFiles();
				for (int i = 0; i < fList.length; i++) {
					deleteAllFiles(fList[i]);
				}
				if (!f.delete()) {
					throw new Exception("Can't Delete Directory. : " + f.getAbsolutePath());
				}
			} else if (f.isFile()) {
				if (!f.delete()) {
					throw new Exception("Can't Delete File. : " + f.getAbsolutePath());
				}
			}
		} finally {
			fList = null;
		}
	}

	/**
	 * 指定されたディレクトリ下で、指定時間以上前に更新されたファイルを削除する。
	 *
	 * @param dirPath
	 *            削除対象ディレクトリ名（親）
	 * @param deleteTime
	 *            経過時間（時間単位）
	 * @throws Exception
	 */
	public static void deleteDirectory(String dirPath, int deleteTime) throws Exception {
		deleteDirectory(new File(dirPath), deleteTime);
	}

	/**
	 * 指定時間以上前に更新されたファイルを削除する
	 * 
	 * @param f
	 *            削除対象ディレクトリファイル（親）
	 * @param deleteTime
	 *            経過時間（時間単位）
	 * @throws Exception
	 */
	public static void deleteDirectory(File f, int deleteTime) throws Exception {
		File[] fList;

		try {
			fList = f.listFiles();
			// A missing directory, or a plain file, has nothing to delete.
			if (fList == null) {
				return;
			}
			// Only the direct children of f are judged by age. A child that is old enough is
			// removed whole through deleteAllFiles, even if files inside it are newer.
			long nowTime = new Date().getTime(); // 現在時刻
			// The 60L makes the product long, so large hour counts do not overflow int; 24 hours
			// gives 86,400,000 ms.
			long ms = deleteTime * 60L * 60 * 1000; // 削除するミリ秒

			for (int i = 0; i < fList.length; i++) {
				long createDirTime = fList[i].lastModified();
				// The test is strictly greater, so an entry exactly ms old stays.
				if (nowTime - createDirTime > ms) {
					deleteAllFiles(fList[i]);
				}
			}
		} finally {
			fList = null;
		}
	}

	/**
	 * 指定ファイルより、MD5ダイジェスト文字列を生成する。
	 *
	 * @param fileName
	 *            ファイル名
	 * @return ダイジェスト文字列
	 * @throws Exception
	 */
	public static String createDigest(String fileName) throws Exception {
		// getDigest turns the bytes from getFileDigest into lowercase hex, giving 32 characters
		// for the 16-byte MD5 value.
		return getDigest(getFileDigest(fileName));
	}

	/**
	 * 指定ファイルより、MD5ダイジェスト値を生成する。
	 *
	 * @param fileName
	 *            ファイル名
	 * @return ダイジェスト値
	 * @throws Exception
	 */
	public static byte[] getFileDigest(String fileName) throws Exception {

		MessageDigest md = null;
		BufferedInputStream bis = null;
		FileInputStream fis = null;
		byte[] buffer = null;
		int len;

		try {

			md = MessageDigest.getInstance("MD5");
			fis = new FileInputStream(fileName);
			bis = new BufferedInputStream(fis);

			buffer = new byte[1024];
			// The file is fed to the digest in 1024-byte chunks, so memory use does not grow with
			// file size.
			while ((len = bis.read(buffer, 0, buffer.length)) != -1) {
				md.update(buffer, 0, len);
			}

			// Closing here and nulling bis lets the finally block skip a second close on success;
			// if a read throws, the finally block closes the stream instead. Closing the buffered
			// stream also closes fis.
			bis.close();
			bis = null;

			return md.digest();

		} finally {
			if (bis != null) {
				bis.close();
			}

			bis = null;
			fis = null;
			md = null;
			buffer = null;
		}
	}

	/**
	 * ダイジェストより文字列を生成する。
	 *
	 * @param digest
	 *            ダイジェストデータ
	 * @return ダイジェスト文字列
	 */
	public static String getDigest(byte[] digest) {
		StringBuffer sbuf = null;
		try {
			sbuf = new StringBuffer();

			for (int i = 0; i < digest.length; i++) {
				// Java bytes are signed, so a value such as -1 is shifted to 255.
				int d = digest[i]; // 符号付きバイトを0～255の値に変換する
				if (d < 0) {
					d += 256;
				}

				// The leading zero keeps every byte at two hex digits, so 10 becomes "0a" and 255
				// becomes "ff". The string is therefore twice as long as the digest array.
				if (d < 16) {
					sbuf.append("0");
				}

				sbuf.append(Integer.toString(d, 16));
			}

			return sbuf.toString();
		} finally {
			sbuf = null;
		}
	}

	/**
	 * ファイルの容量を「XX Unit」の形式にするための文字列を取得する。<br>
	 * <p>
	 * 対象ファイルが1024バイト以下の場合は「Byte」単位<br>
	 * 対象ファイルが1024バイトより大きい場合は「KByte」単位<br>
	 * 対象ファイルが1048576バイトより大きい場合は「MByte」単位<br>
	 *
	 * @param file
	 *            対象ファイル
	 * @return ファイルの容量を表す文字列
	 */
	public static String getFormattedSize(File file) {
		long length = 0;
		String unit = null;
		try {
			// Integer division truncates, and each limit is inclusive of the smaller unit. So 1024
			// bytes gives "1024 Byte", 1536 gives "1 KByte" and 1048577 gives "1 MByte". A missing
			// file has length 0 and gives "0 Byte".
			length = file.length();
			if (length > (1024L * 1024L)) {
				length = length / (1024L * 1024L);
				unit = "MByte";
			} else if (length > 1024L) {
				length = length / 1024L;
				unit = "KByte";
			} else {
				unit = "Byte";
			}

			return Long.toString(length) + " " + unit;

		} finally {
			unit = null;
		}
	}

	/**
	 * 拡張子取得。
	 * <p>
	 *
	 * @param fileName
	 *            対象ファイル名
	 * @return 拡張子
	 */
	public static String getSuffix(String fileName) {
		int index = -1;
		String suffix = null;
		try {
			if (fileName == null) {
				return fileName;
			}

			// The text after the last dot is returned, so "archive.tar.gz" gives "gz" and "name."
			// gives the empty string. A name with no dot is returned whole rather than as an empty
			// string.
			index = fileName.lastIndexOf(".");
			if (index != -1) {
				suffix = fileName.substring(index + 1);

				return suffix;
			}

			return fileName;

		} finally {
			suffix = null;
		}
	}

	/**
	 * 指定されたファイルを対象ファイルにコピーする。
	 *
	 * @param srcPath
	 * @param destPath
	 * @throws IOException
	 */
	public static void copyTransfer(String srcPath, String destPath) throws IOException {

		FileChannel srcChannel = null;
		FileChannel destChannel = null;
		try {
			srcChannel = new FileInputStream(srcPath).getChannel();
			// FileOutputStream creates or truncates the destination before any byte is moved.
			destChannel = new FileOutputStream(destPath).getChannel();
			// transferTo may move fewer bytes than asked, so it is repeated until all are copied.
			long size = srcChannel.size();
			long position = 0;
			while (position < size) {
				position += srcChannel.transferTo(position, size - position, destChannel);
			}
		} finally {
			if (srcChannel != null) {
				srcChannel.close();
			}

			if (destChannel != null) {
				destChannel.close();
			}

			srcChannel = null;
			destChannel = null;
		}
	}

	/**
	 * 指定されたディレクトリより、ファイル（ファイル名の一部で指定）を持つファイル名を取り出し、 １つを抜き出して返却する。
	 *
	 * @param dir
	 *            対象ディレクトリ
	 * @param partial
	 *            対象ファイル名（一部）
	 * @return ファイル名（ディレクトリ含む）
	 */
	public static File findFile(String dir, String partial) {
		List<File> ret = null;
		try {

			// The first entry is taken in the order listFiles returns, which File does not define,
			// so with several matches the chosen file may differ between systems. Null is returned
			// when nothing matches.
			ret = findFiles(dir, partial);
			if (ret == null || ret.isEmpty()) {
				return null;
			}

			return ret.get(0);

		} finally {
			ret = null;
		}
	}

	/**
	 * 指定されたディレクトリより、ファイル（ファイル名の一部で指定）を持つファイル名を取り出す。
	 *
	 * @param directory
	 *            対象ディレクトリ
	 * @param partial
	 *            対象ファイル名（一部）
	 * @return ファイル名（ディレクトリ含む）
	 */
	public static List<File> findFiles(String directory, String partial) {

		File dir = null;
		List<File> ret = null;
		File[] fList = null;
		int i = 0;
		try {
			dir = new File(directory);
			ret = new ArrayList<File>();

			fList = dir.listFiles();
			// A missing directory, or a plain file, gives no entries.
			if (fList == null) {
				return ret;
			}
			for (i = 0; i < fList.length; i++) {
				// A null partial accepts every entry. Only direct children are checked, and
				// directories whose names match are included alongside files.
				if (partial == null || fList[i].getName().indexOf(partial) >= 0) {
					ret.add(fList[i]);
				}
			}

			return ret;
		} finally {
			dir = null;
			ret = null;
			fList = null;
		}
	}

	/**
	 * 指定された文字列の前後がディレクトリ区切り文字で囲まれるようにする。
	 *
	 * @param target
	 *            対象文字列
	 * @return 修正後文字列
	 */
	public static String setFileSeparatorAroundTarget(String target) {
		StringBuffer result = null;
		boolean requiredSuffix = false;
		boolean requiredPrefix = false;
		try {
			if (target == null) {
				return target;
			}

			// On a '/' system "tmp" and "/tmp" both become "/tmp/". An empty string fails both
			// checks and becomes two separators.
			if (!target.startsWith(File.separator)) {
				requiredPrefix = true;
			}

			// Both checks read the same character for a one-character string, so a lone separator
			// is returned as is rather than doubled.
			if (!target.endsWith(File.separator)) {
				requiredSuffix = true;
			}

			result = new StringBuffer();
			if (requiredPrefix) {
				result.append(File.separatorChar);
			}

			result.append(target);

			if (requiredSuffix) {
				result.append(File.separatorChar);
			}

			return result.toString();
		} finally {
			result = null;
		}
	}

	/**
	 * 指定したテキストファイルの先頭に内容（改行付き）を挿入する。
	 * 元の内容は一時ファイルに退避し、挿入した内容の後ろに書き戻す。
	 *
	 * @param targetFilePath
	 *            対象ファイルパス
	 * @param content
	 *            挿入する内容
	 * @param charset
	 *            挿入内容の文字コード
	 * @return 0 成功 -1 失敗
	 * @throws IOException
	 */
	public static int appendContent(String targetFilePath, String content, String charset) throws IOException {
		int resInt = -1; // 戻り値初期化
		File targetFile = null; // ターゲットファイル
		File tmp = null; // 臨時ファイル
		RandomAccessFile raf = null; // リードランダムアクセスファイル
		FileOutputStream fos = null; // ファイル出力ストリーム
		FileInputStream fis = null; // ファイル入力ストリーム
		String tmpStr = "";
		try {
			targetFile = new File(targetFilePath); // ターゲットファイル初期化
			// ファイル存在しない場合直接失敗で返す
			if (!targetFile.exists() && !targetFile.isFile()) {
				return resInt; // 戻り値（ファイル存在しない）
			}
			// The temporary file is removed when this method returns; deleteOnExit covers a JVM
			// that stops before then.
			tmp = File.createTempFile("tmp_target", ".appendtmp"); // 臨時ファイル初期化
			tmp.deleteOnExit(); // 退出時消去を設定
			fos = new FileOutputStream(tmp); // ファイル出力ストリーム初期化
			// Mode "rw" lets this one handle both read the original bytes and overwrite them in
			// place.
			raf = new RandomAccessFile(targetFile, "rw"); // リードランダムアクセスファイル初期化
			// 第１段階：元の内容をtmpファイルに退避する
			raf.seek(0); // ターゲットファイル読み取りポインターを先頭に移す
			byte[] buf = new byte[1024]; // バッファー
			int hasRead = 0; // 読んだバイト数
			while ((hasRead = raf.read(buf)) > 0) {
				fos.write(buf, 0, hasRead);
			}
			// 第２段階：先頭に追加内容を書き込む
			raf.seek(0); // ターゲットファイル読み取りポインターを先頭に移す
			tmpStr = content + "\r\n"; // 改行を付ける
			// Writing at offset 0 overwrites the first bytes of the original, which is why they
			// were saved to tmp first. The charset applies only to the inserted line; for example
			// "abc" plus CRLF in UTF-8 is 5 bytes, and the file grows by exactly that.
			raf.write(tmpStr.getBytes(charset));
			// 第３段階：退避した内容を追加内容の後ろに書き戻す
			fis = new FileInputStream(tmp); // ファイル入力ストリーム初期化
			while ((hasRead = fis.read(buf)) > 0) {
				// バッファーが満杯とは限らないため、読んだバイト数だけ書き込む
				raf.write(buf, 0, hasRead);
			}
			// Failures other than a missing file surface as IOException, so -1 signals only that
			// case.
			resInt = 0; // 戻り値（成功）
		} catch (IOException ex) {
			throw ex;
		} finally {
			if (fos != null) {
				fos.close();
			}
			if (fis != null) {
				fis.close();
			}
			if (raf != null) {
				raf.close();
			}
			// The temporary copy is removed on success and on failure, after the streams that read
			// and wrote it have been closed.
			if (tmp != null) {
				tmp.delete();
			}
			fos = null;
			fis = null;
			raf = null;
			tmp = null;
			targetFile = null;
		}
		return resInt;
	}

	/**
	 * 取得指定文件下的所有文件大小
	 * @param file
	 * @return
	 */
	public static long getFileSizes(File file){
		long size = 0;
		// A missing path counts as 0 and a regular file gives its own length. Directories are
		// summed recursively, so only regular-file lengths contribute.
		if(!file.exists()){
			return size;
		}
		if(file.isFile()){
			return file.length();
		}
		File[] files = file.listFiles();
		// Subdirectories recurse and files add their own length, so a tree holding a 100-byte file
		// and, one level down, a 200-byte file sums to 300.
		for(File tmp : files){
			if(tmp.isDirectory()){
				size += getFileSizes(tmp);
			}else{
				size += tmp.length();
			}
		}
		return size;
	}

	/**
	 * 文件大小格式化输出
	 * @param size 文件大小
	 * @param pattern 文件大小格式化模式
	 * @return
	 */
	public static String formatFileSizes(long size, String pattern){
		String formatSize = "0Byte";
		// Zero or negative sizes return "0Byte" before any pattern is used.
		if(size <= 0){
			return formatSize;
		}
		long kilo = 1024l;
		long mega = 1024l * 1024l;
		long giga = 1024l * 1024l * 1024l;
		long tera = 1024l * 1024l * 1024l * 1024l;
		// A null or empty pattern falls back to "#.00"; any other pattern is trimmed and given to
		// DecimalFormat, which throws IllegalArgumentException if it is malformed.
		pattern = (null == pattern || "".equals(pattern)) ? "#.00" : pattern.trim();
		DecimalFormat df = new DecimalFormat(pattern);
		// Each unit is used below the next power of 1024, and the value is divided as a double.
		// With the default pattern 500 gives "500.00Byte", 1536 gives "1.50KB" and 1073741824
		// gives "1.00GB". Unlike getFormattedSize, no space separates the number from the unit.
		if(size < kilo){
			formatSize = df.format((double) size) + "Byte";
		}else if(size < mega){
			formatSize = df.format((double) size / kilo) + "KB";
		}else if(size < giga){
			formatSize = df.format((double) size / mega) + "MB";
		}else if(size < tera){
			formatSize = df.format((double) size / giga) + "GB";
		}else{
			formatSize = df.format((double) size / tera) + "TB";
		}
		return formatSize;
	}

	/**
	 * 返回文件的扩展名
	 * @param filename 文件名
	 * @return 文件扩展名
	 */
	public static String getFilenameExtenstion(String filename) {
		if (null == filename || "".equals(filename)) {
			return "";
		}
		// The extension keeps its dot: "a.txt" gives ".txt" and "a." gives ".". A dot at index 0,
		// as in ".bashrc", gives the empty string.
		int index = filename.lastIndexOf(".");
		if (index <= 0) {
			return "";
		}
		return filename.substring(index);
	}
	

	/**
	 * 保存Properties类文件
	 * @param props Properties类
	 * @param propsFile 文件对象
	 * @return
	 */
	public static boolean savePropertyFile(Properties props,File propsFile){
		boolean success = false;
		OutputStream os = null;
		try {
			// Creating the stream truncates any existing file. Properties.store writes "file
			// property" as a header comment before the entries.
			os = new FileOutputStream(propsFile);
			props.store(os, "file property");
			success = true;
		} catch (IOException e) {
			// An IOException from store or from close yields false rather than an exception, and
			// the stack trace goes to standard error.
			e.printStackTrace();
			success = false;
		}finally{
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
					success = false;
				}
			}
		}
		return success;
	}

	/**
	 * 是否为有效文件
	 * @param filename 文件
	 * @param allowedExtensions 扩展名，如：JPG
	 * @return
	 */
	public static boolean isValidFile(String filename, String[] allowedExtensions) {
		if (allowedExtensions == null) {
			return false;
		}
		// Extensions are compared without dots and ignoring case, so "photo.JPG" matches "jpg". A
		// name with no extension yields "", which matches only an empty entry in the list.
		String fileExt = FileUtil.getFileExtension(filename);
		for (String ext : allowedExtensions) {
			if (ext.equalsIgnoreCase(fileExt)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取文件扩展名
	 * @param filename 文件名 
	 * @return 文件扩展名（不带 . ）
	 */
	public static String getFileExtension(String filename) {
		if (filename == null) {
			return "";
		}else{
			int lastIndex = filename.lastIndexOf(".");
			// No dot and a trailing dot both give "", so "a" and "a." have no extension. ".bashrc"
			// gives "bashrc", because a leading dot counts here, unlike in getFilenameExtenstion.
			if (lastIndex == -1 || lastIndex == filename.length() - 1) {
				return "";
			}
		}
		return filename.substring(filename.lastIndexOf(".") + 1);
	}

	/**
	 * 读取文件所在目录下的fileinfo.properties
	 * @param targetfile
	 * @return
	 */
	public static Properties loadFileProperty(File targetfile){
		if(targetfile == null){
			return null;
		}
		Properties props = new Properties();
		// The properties file is looked for next to the target. For a bare name getParentFile is
		// null, and File(File, String) then resolves "fileinfo.properties" against the working
		// directory.
		File propsFile = new File(targetfile.getParentFile(), "fileinfo.properties");
		try (FileInputStream fis = new FileInputStream(propsFile)) {
			props.load(fis);
		} catch (IOException e) {
			// Any IOException, including a missing or unreadable file, leads to defaults of the
			// target's own name and an empty contentType.
			System.out.println("fileinfo.properties not exists. Use the default properties.");
			props.put("fileName", targetfile.getName());
			props.put("contentType", "");
		}
		return props;
	}

	/**
	 * 判断文件(对象)是否存在
	 * @param file 文件对象
	 * @return 存在 true 否则 false
	 */
	public static boolean isExists(File file) {
		// Null is treated as not existing rather than throwing.
		return (file != null && file.exists());
	}
	/**
	 * 判断文件是否存在
	 * @param filePath 文件路径
	 * @return 存在 true 否则 false
	 */
	public static boolean isExists(String filePath) {
		return isExists(new File(filePath));
	}

}
