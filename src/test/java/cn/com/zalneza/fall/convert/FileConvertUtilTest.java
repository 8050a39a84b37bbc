/*
 * Runs FileConvertUtil on real PDF, video, text and broken files and checks the status XML it
 * writes, and feeds ThreadWatcher single output lines to check how each kind of line moves status
 * and percent. Conversions finish in the background, so convert polls the XML until an end state
 * or a time limit. watch builds a status XML itself, runs the watcher on an echo process and joins
 * it, so the file holds its last write when read. Status values -1, 2 and 3 are the end states
 * checked throughout.
 */
package cn.com.zalneza.fall.convert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.zalneza.fall.convert.thread.ThreadWatcher;
import cn.com.zalneza.fall.utils.XMLUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Needs stubs/pdf2swf and Debian's ffmpeg and ffprobe on the PATH.
 */
class FileConvertUtilTest {

    /**
     * JUnit gives each test a fresh folder, so the shared out folder starts empty every time.
     */
    @TempDir
    Path dir;

    @Test
    void pdfEndsConvertedWithItsPageCount() throws Exception {
        File pdf = dir.resolve("three.pdf").toFile();
        // PDFBox writes a three-page blank PDF so the page count can be checked as 3.
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < 3; i++) {
                doc.addPage(new PDPage());
            }
            doc.save(pdf);
        }
        File xml = convert(pdf);
        assertEquals("2", value(xml, "status"));
        assertEquals("3", value(xml, "total"));
        assertEquals("100", value(xml, "percent"));
        // fileId is the input name without its extension.
        assertEquals("three", value(xml, "fileId"));
        // Outputs are named after the full input name plus the new extension, as in three.pdf.swf.
        assertTrue(new File(xml.getParentFile(), "three.pdf.swf").length() > 0);
    }

    @Test
    void videoEndsAsMp4WithThumbnail() throws Exception {
        File clip = dir.resolve("clip.avi").toFile();
        // ffmpeg's lavfi test source writes a 3 second, 160x120, 10 frames per second clip; the
        // .avi name picks the container.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "quiet", "-y", "-f", "lavfi", "-i",
                "testsrc=duration=3:size=160x120:rate=10", clip.getAbsolutePath()).inheritIO().start();
        // A nonzero exit means the clip was not made and the rest of the test would mean nothing.
        assertEquals(0, ffmpeg.waitFor());
        File xml = convert(clip);
        assertEquals("2", value(xml, "status"));
        // For audio and video the total holds the duration in seconds, allowed 0.2 off the 3
        // seconds asked for.
        assertEquals(3.0, Double.parseDouble(value(xml, "total")), 0.2);
        assertEquals("100", value(xml, "percent"));
        assertTrue(new File(xml.getParentFile(), "clip.avi.mp4").length() > 0);
        // A JPEG thumbnail is written beside the MP4.
        assertTrue(new File(xml.getParentFile(), "clip.avi.jpeg").length() > 0);
    }

    @Test
    void otherFileGetsOnlyTheXml() throws Exception {
        File txt = dir.resolve("note.txt").toFile();
        Files.write(txt.toPath(), "hello".getBytes("UTF-8"));
        File xml = convert(txt);
        assertEquals("-1", value(xml, "status"));
        // The folder holding the XML has that file only, so no converted output was written.
        assertEquals(1, xml.getParentFile().list().length);
    }

    @Test
    void pdfNameWithoutPdfFails() throws Exception {
        File fake = dir.resolve("fake.pdf").toFile();
        Files.write(fake.toPath(), "not a pdf".getBytes("UTF-8"));
        // A file that only carries the .pdf extension makes the conversion fail with status 3.
        assertEquals("3", value(convert(fake), "status"));
    }

    @Test
    void missingInputWritesNothing() throws Exception {
        File out = dir.resolve("out").toFile();
        FileConvertUtil.tryConvert2OnlineFile(dir.resolve("missing.pdf").toFile(), out);
        // Nothing is created for a missing input, not even the output folder.
        assertFalse(out.exists());
    }

    @Test
    void pageLineSetsThePercent() throws Exception {
        // with status 0 the final line marks a failure but leaves the percent as it was
        File xml = watch("page.pdf", "0", "4", "NOTICE  processing PDF page  2 (595x842:0:0)");
        // Page 2 of a total of 4 gives 2 * 100 / 4 = 50.
        assertEquals("50", value(xml, "percent"));
        assertEquals("3", value(xml, "status"));
    }

    @Test
    void finalLineSetsSuccessOnlyAfterProgress() throws Exception {
        // With status 1, the end of output after a progress line sets success and a percent of
        // 100.
        File done = watch("done.pdf", "1", "2", "NOTICE  processing PDF page 1");
        assertEquals("2", value(done, "status"));
        assertEquals("100", value(done, "percent"));
        // "page x" carries no number, so no progress is recorded and the end of output marks a
        // failure with the percent left at -1.
        File noProgress = watch("none.pdf", "1", "2", "NOTICE  processing PDF page x");
        assertEquals("3", value(noProgress, "status"));
        assertEquals("-1", value(noProgress, "percent"));
    }

    @Test
    void ffmpegTimeLineSetsThePercentAndDurationLineIsSkipped() throws Exception {
        File time = watch("time.avi", "0", "10",
                "frame=   50 fps=0.0 q=-1.0 size=  256kB time=00:00:05.00 bitrate= 419.4kbits/s speed=10x");
        // time=00:00:05.00 against a total of 10 seconds gives 5 * 100 / 10 = 50.
        assertEquals("50", value(time, "percent"));
        File duration = watch("duration.avi", "0", "10", "  Duration: 00:00:10.00, start: 0.000000, bitrate: 419 kb/s");
        // The Duration line holds a time too, but it is not taken as progress, so the percent
        // stays at -1.
        assertEquals("-1", value(duration, "percent"));
    }

    /**
     * Converts the file into dir/out and waits for the end state of its status XML.
     */
    private File convert(File input) throws Exception {
        // Every conversion in one test shares dir/out.
        File outDir = dir.resolve("out").toFile();
        FileConvertUtil.tryConvert2OnlineFile(input, outDir);
        File xml = new File(new File(outDir, FileConvertUtil.OUT_FILE), input.getName() + ".xml");
        // After 60 seconds the XML is returned as it stands and the assertions report the state it
        // reached.
        long deadline = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < deadline) {
            String status = value(xml, "status");
            // Success counts only once the percent has reached 100, since the percent is written
            // after the status.
            if ("-1".equals(status) || "3".equals(status) || ("2".equals(status) && "100".equals(value(xml, "percent")))) {
                break;
            }
            Thread.sleep(100);
        }
        return xml;
    }

    /**
     * Runs a ThreadWatcher on a process that prints one line, for an input of that name and a
     * status XML holding that status and total.
     */
    private File watch(String inputName, String status, String total, String line) throws Exception {
        File xml = dir.resolve(inputName + ".xml").toFile();
        // The root is called file with no namespace; percent starts at -1 so a test can tell
        // whether the watcher changed it.
        Document doc = XMLUtil.createDocument("", "file", null);
        Element root = doc.getDocumentElement();
        XMLUtil.makeChildElement(doc, root, "status", status);
        XMLUtil.makeChildElement(doc, root, "total", total);
        XMLUtil.makeChildElement(doc, root, "percent", "-1");
        XMLUtil.writeXmlFileWithUTF8(doc, xml);
        // echo prints the line and exits, so the watcher reads exactly one line and then the end
        // of the stream.
        Process process = new ProcessBuilder("echo", line).start();
        ThreadWatcher watcher = new ThreadWatcher(process, dir.resolve(inputName).toFile(), xml);
        watcher.start();
        // Joining waits for the watcher thread to finish, so every update it makes is in the file
        // before it is read.
        watcher.join();
        return xml;
    }

    private static String value(File xml, String name) throws Exception {
        // Parses the file afresh on each call, so polling sees the latest write.
        return XMLUtil.getElementValue(XMLUtil.getXMLFileDocument(xml).getDocumentElement(), name);
    }
}
