/*
 * Exercises the file helpers on real files under a per-test temporary directory. The cases cover
 * copying trees and single files, deleting by suffix and by age, searching by name, digests and
 * line reading, prepending text, size-checked writing, size formatting, name and separator
 * handling, and the fileinfo.properties sidecar.
 */
package cn.com.zalneza.fall.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {

    @TempDir
    Path dir;

    /**
     * Creates missing parent folders, so a nested path can be written in one call. The text is
     * written as UTF-8.
     */
    private File write(String name, String text) throws Exception {
        File file = dir.resolve(name).toFile();
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    void copyTreeAndFiles() throws Exception {
        write("src/a.txt", "A");
        write("src/sub/b.txt", "BB");
        FileUtil.copyAllFiles(dir.resolve("src").toString(), dir.resolve("dst").toString());
        assertEquals("BB", read(dir.resolve("dst/sub/b.txt").toFile()));
        FileUtil.copyFile(dir.resolve("src/a.txt").toString(), dir.resolve("a2.txt").toString());
        assertEquals("A", read(dir.resolve("a2.txt").toFile()));
        FileUtil.copyTransfer(dir.resolve("src/sub/b.txt").toString(), dir.resolve("b2.txt").toString());
        assertEquals("BB", read(dir.resolve("b2.txt").toFile()));
        // A missing source file makes the copy throw.
        assertThrows(Exception.class, () -> FileUtil.copyFile(dir.resolve("missing").toFile(), dir.resolve("x").toFile()));
    }

    @Test
    void deleteRules() throws Exception {
        write("d/keep.txt", "k");
        write("d/x.log", "l");
        write("d/sub/y.log", "l");
        // Matching files are deleted in subfolders too, but the folders stay, even when they end
        // up empty.
        FileUtil.deleteAllFiles(dir.resolve("d").toFile(), ".log");
        assertEquals(Arrays.asList("keep.txt", "sub"), sorted(dir.resolve("d").toFile().list()));
        assertEquals(0, dir.resolve("d/sub").toFile().list().length);
        // This empties the folder but keeps it. The String form of deleteAllFiles further down
        // removes the folder itself as well.
        FileUtil.deleteAllFilesUnderDir(dir.resolve("d").toString());
        assertEquals(0, dir.resolve("d").toFile().list().length);
        write("e/f/g.txt", "g");
        FileUtil.deleteAllFiles(dir.resolve("e").toString());
        assertFalse(dir.resolve("e").toFile().exists());
        // A file last modified three hours ago is removed with argument 2, while the freshly
        // written file stays.
        write("old/a.txt", "a").setLastModified(System.currentTimeMillis() - 3 * 3600 * 1000L);
        write("old/b.txt", "b");
        FileUtil.deleteDirectory(dir.resolve("old").toString(), 2);
        assertEquals(Arrays.asList("b.txt"), sorted(dir.resolve("old").toFile().list()));
    }

    /**
     * File.list gives no fixed order, so names are sorted before they are compared.
     */
    private static java.util.List<String> sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    @Test
    void findFilesByPartOfTheName() throws Exception {
        write("f/report-1.txt", "1");
        write("f/other.txt", "2");
        // The name filter matches part of a name. A null filter returns every file, and a missing
        // folder gives an empty list or null rather than an error.
        assertEquals("report-1.txt", FileUtil.findFile(dir.resolve("f").toString(), "report").getName());
        assertEquals(2, FileUtil.findFiles(dir.resolve("f").toString(), null).size());
        assertNull(FileUtil.findFile(dir.resolve("f").toString(), "none"));
        assertTrue(FileUtil.findFiles(dir.resolve("missing").toString(), null).isEmpty());
        assertNull(FileUtil.findFile(dir.resolve("missing").toString(), "report"));
    }

    @Test
    void digestAndLines() throws Exception {
        File file = write("abc.txt", "abc");
        // The expected hex digest of the three bytes "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtil.createDigest(file.getAbsolutePath()));
        File lines = write("lines.txt", "  一 \n\ntwo\n");
        // Each line is trimmed and the empty middle line is kept. The final newline does not add
        // an empty last line.
        assertEquals(Arrays.asList("一", "", "two"), FileUtil.readFile(lines.getAbsolutePath(), "UTF-8"));
    }

    @Test
    void appendContentInsertsAtTheHead() throws Exception {
        File file = write("head.txt", "AB");
        // Returns 0 on success and puts the text before the old content, joined by CRLF. A missing
        // file returns -1.
        assertEquals(0, FileUtil.appendContent(file.getAbsolutePath(), "标题", "UTF-8"));
        assertEquals("标题\r\nAB", read(file));
        assertEquals(-1, FileUtil.appendContent(dir.resolve("missing.txt").toString(), "X", "UTF-8"));
    }

    @Test
    void writeFileChecksTheSize() throws Exception {
        String target = dir.resolve("w.bin").toString();
        // The last argument is the expected byte count. Giving fewer bytes than that makes the
        // write throw.
        FileUtil.writeFile(new ByteArrayInputStream(new byte[] { 1, 2, 3 }), target, 3);
        assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(dir.resolve("w.bin")));
        assertThrows(Exception.class, () -> FileUtil.writeFile(new ByteArrayInputStream(new byte[] { 1 }), target, 3));
    }

    @Test
    void sizes() throws Exception {
        write("s/a.bin", "x".repeat(1536));
        write("s/sub/b.bin", "x".repeat(512));
        // The folder size adds files in subfolders: 1536 + 512 = 2048.
        assertEquals(2048, FileUtil.getFileSizes(dir.resolve("s").toFile()));
        assertEquals(1536, FileUtil.getFileSizes(dir.resolve("s/a.bin").toFile()));
        // 1536 bytes becomes "1 KByte", so the division keeps only whole kilobytes. 512 bytes
        // stays in bytes.
        assertEquals("1 KByte", FileUtil.getFormattedSize(dir.resolve("s/a.bin").toFile()));
        assertEquals("512 Byte", FileUtil.getFormattedSize(dir.resolve("s/sub/b.bin").toFile()));
        // A null pattern gives two decimals, so 1536 becomes "1.50KB". "#" gives whole numbers,
        // and zero gives "0Byte" with no space.
        assertEquals("1.50KB", FileUtil.formatFileSizes(1536, null));
        assertEquals("2MB", FileUtil.formatFileSizes(2L * 1024 * 1024, "#"));
        assertEquals("0Byte", FileUtil.formatFileSizes(0, null));
    }

    @Test
    void namesAndExtensions() {
        // The extension is taken after the last dot, and a trailing dot gives an empty one.
        assertEquals("gz", FileUtil.getFileExtension("a.tar.gz"));
        assertEquals("", FileUtil.getFileExtension("a."));
        // This variant keeps the dot. A name that only starts with a dot has no extension, and
        // getSuffix returns a dot-less name whole.
        assertEquals(".txt", FileUtil.getFilenameExtenstion("a.txt"));
        assertEquals("", FileUtil.getFilenameExtenstion(".bashrc"));
        assertEquals("README", FileUtil.getSuffix("README"));
        // Extensions are compared without regard to case.
        assertTrue(FileUtil.isValidFile("photo.jpg", new String[] { "PNG", "JPG" }));
        assertFalse(FileUtil.isValidFile("photo.gif", new String[] { "PNG", "JPG" }));
        // Both slash kinds count as separators, and a trailing separator is ignored.
        assertEquals("c", FileUtil.getExtractName("a/b\\c"));
        assertEquals("b", FileUtil.getExtractName("a/b/"));
        // A trailing slash is added when missing. removeTailSeparator drops only one of two
        // trailing slashes.
        assertEquals("a/b/", FileUtil.isTailSeparator("a/b"));
        assertEquals("a/", FileUtil.removeTailSeparator("a//"));
        assertEquals("/a/", FileUtil.setFileSeparatorAroundTarget("a"));
        assertEquals("b.txt", FileUtil.getFileName("/x/b.txt"));
        assertEquals("/x", FileUtil.getStoredDirectory("/x/b.txt"));
    }

    @Test
    void propertyFiles() throws Exception {
        File target = write("p/file.bin", "x");
        Properties props = new Properties();
        props.put("fileName", "原名.png");
        // The properties are saved as fileinfo.properties next to the stored file, and
        // loadFileProperty reads them back from that folder.
        assertTrue(FileUtil.savePropertyFile(props, new File(target.getParentFile(), "fileinfo.properties")));
        assertEquals("原名.png", FileUtil.loadFileProperty(target).getProperty("fileName"));
        File alone = write("q/alone.bin", "x");
        // With no sidecar, the file's own name stands in as fileName and contentType is empty.
        assertEquals("alone.bin", FileUtil.loadFileProperty(alone).getProperty("fileName"));
        assertEquals("", FileUtil.loadFileProperty(alone).getProperty("contentType"));
    }
}
