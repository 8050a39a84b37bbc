/*
 * Covers ZipUtil, which packs uploaded temporary files under their original names and optional
 * folders, and ImageUtil. ImageUtil writes one PNG for each size setting of a given kind, records
 * the source name and type in fileinfo.properties, and reads whole files into byte arrays. Inputs
 * are built in the per-test temporary directory and the results are read back.
 */
package cn.com.zalneza.fall.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipAndImageUtilTest {

    @TempDir
    Path dir;

    /**
     * Builds a map with the "tmpFile" and "fileName" keys that zipAllFiles reads. The stored name
     * differs from the name used inside the archive.
     */
    private Map<String, Object> upload(String storedName, String fileName, String text) throws Exception {
        File tmp = dir.resolve(storedName).toFile();
        Files.write(tmp.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Map<String, Object> file = new HashMap<>();
        file.put("tmpFile", tmp);
        file.put("fileName", fileName);
        return file;
    }

    @Test
    void zipPutsEachFileInItsOwnFolder() throws Exception {
        List<Map<String, Object>> files = Arrays.asList(upload("t1", "报告.txt", "one"), upload("t2", "b.txt", "two"));
        File zip = dir.resolve("sub/all.zip").toFile();
        // Two files given the same folder "docs" end up in "docs(1)" and "docs(2)", numbered in
        // list order. The zip's parent folder "sub" does not exist beforehand.
        ZipUtil.zipAllFiles(zip, files, Arrays.asList("docs", "docs"));
        // The archive is opened with UTF-8 so the non-ASCII entry name can be found.
        try (ZipFile zf = new ZipFile(zip, StandardCharsets.UTF_8)) {
            ZipEntry entry = zf.getEntry("docs(1)/报告.txt");
            try (InputStream in = zf.getInputStream(entry)) {
                assertEquals("one", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            assertEquals(2, zf.size());
            assertEquals("docs(2)/b.txt", zf.stream().skip(1).findFirst().get().getName());
        }
        File flat = dir.resolve("flat.zip").toFile();
        // With null folders, each entry sits at the archive root under its original name.
        ZipUtil.zipAllFiles(flat, files, null);
        try (ZipFile zf = new ZipFile(flat, StandardCharsets.UTF_8)) {
            assertEquals("b.txt", zf.stream().skip(1).findFirst().get().getName());
        }
    }

    @Test
    void zipWritesNothingForNoFilesOrUnmatchedFolders() throws Exception {
        File zip = dir.resolve("none.zip").toFile();
        // An empty list, or a folder list whose length differs from the file list, means no
        // archive is created at all.
        ZipUtil.zipAllFiles(zip, new ArrayList<>(), null);
        ZipUtil.zipAllFiles(zip, Arrays.asList(upload("t1", "a.txt", "one")), Arrays.asList("a", "b"));
        assertFalse(zip.exists());
    }

    @Test
    void imageSetsMakeOnePngPerSizeSetting() throws Exception {
        BufferedImage source = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        source.createGraphics().setColor(Color.RED);
        File src = dir.resolve("photo.jpg").toFile();
        ImageIO.write(source, "jpeg", src);
        // Keys take the form name.kind.size. The value is "WxH", or a single number for a square.
        // Each convert method only uses keys of its own kind and writes name.png.
        Properties sizes = new Properties();
        sizes.put("small.combo.size", "100x50");
        sizes.put("square.combo.size", "64");
        sizes.put("big.content.size", "600x400");
        sizes.put("avatar.user.size", "32");
        File out = dir.resolve("combo").toFile();
        ImageUtil.convertComboImages(src, "image/jpeg", "photo.jpg", out, sizes);
        // Only the two combo keys produce images, and the folder also gets fileinfo.properties.
        assertEquals(new TreeSet<>(Arrays.asList("fileinfo.properties", "small.png", "square.png")), new TreeSet<>(Arrays.asList(out.list())));
        BufferedImage small = ImageIO.read(new File(out, "small.png"));
        // The 300x200 source becomes exactly 100x50. Keeping the aspect ratio would have given
        // 100x67, so the output is scaled to the given size.
        assertEquals(100, small.getWidth());
        assertEquals(50, small.getHeight());
        assertEquals(64, ImageIO.read(new File(out, "square.png")).getHeight());
        Properties info = new Properties();
        try (InputStream in = new FileInputStream(new File(out, "fileinfo.properties"))) {
            info.load(in);
        }
        assertEquals("photo.jpg", info.getProperty("fileName"));
        assertEquals("image/jpeg", info.getProperty("contentType"));

        ImageUtil.convertContentImages(src, "image/jpeg", "photo.jpg", dir.resolve("content").toFile(), sizes);
        // The 600x400 setting enlarges the 300x200 source.
        assertEquals(400, ImageIO.read(dir.resolve("content/big.png").toFile()).getHeight());
        ImageUtil.convertUserImages(src, "image/jpeg", "photo.jpg", dir.resolve("user").toFile(), sizes);
        assertEquals(32, ImageIO.read(dir.resolve("user/avatar.png").toFile()).getWidth());

        // A non-numeric size makes the user conversion throw NumberFormatException.
        sizes.put("bad.user.size", "axb");
        assertThrows(NumberFormatException.class,
                () -> ImageUtil.convertUserImages(src, "image/jpeg", "photo.jpg", dir.resolve("bad").toFile(), sizes));
    }

    @Test
    void getBytesReadsTheWholeFile() throws Exception {
        byte[] data = new byte[2500];
        Arrays.fill(data, (byte) 7);
        File file = dir.resolve("data.bin").toFile();
        Files.write(file.toPath(), data);
        // The whole 2500-byte file comes back unchanged, and a missing file gives null.
        assertArrayEquals(data, ImageUtil.getBytes(file.getAbsolutePath()));
        assertNull(ImageUtil.getBytes(dir.resolve("missing").toString()));
    }
}
