/*
 * Runs real shell commands (printf, true, false, seq, echo) through the command helper, so it
 * needs a system where these exist. The tests check joined output, exit codes, that large output
 * is read in full, and that the variant taking two files fails when they are missing.
 */
package cn.com.zalneza.fall.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import org.junit.jupiter.api.Test;

class CommandUtilTest {

    @Test
    void getInfoJoinsTheOutputLines() throws Exception {
        // The output "a\nb\n" comes back as "ab" with the line breaks dropped. A blank command
        // gives empty output.
        assertEquals("ab", CommandUtil.getInfo("printf a\\nb\\n").toString());
        assertEquals("", CommandUtil.getInfo(" ").toString());
    }

    @Test
    void execGivesTheExitCode() throws Exception {
        // exec returns the process exit code. A blank command also gives 1.
        assertEquals(0, CommandUtil.exec("true"));
        assertEquals(1, CommandUtil.exec("false"));
        assertEquals(1, CommandUtil.exec(" "));
    }

    @Test
    void execWithResultGetsTheWholeOutput() throws Exception {
        StringBuffer result = new StringBuffer();
        // With true, the lines are joined by the system line separator, so splitting gives back
        // all 20000 lines. The large count checks that no output is lost.
        assertEquals(0, CommandUtil.exec("seq 1 20000", result, true));
        String[] lines = result.toString().split(System.lineSeparator());
        assertEquals(20000, lines.length);
        assertEquals("20000", lines[19999]);
        // With false there is no separator, so "echo hi" yields exactly "hi". The 20 repeats check
        // that each short run's output is fully collected.
        for (int i = 0; i < 20; i++) {
            StringBuffer shortResult = new StringBuffer();
            CommandUtil.exec("echo hi", shortResult, false);
            assertEquals("hi", shortResult.toString());
        }
    }

    @Test
    void execWithFilesNeedsBothFiles() throws Exception {
        File missing = new File("no-such-file.pdf");
        // The same missing file is passed as both arguments, and the call must throw.
        assertThrows(Exception.class, () -> CommandUtil.exec("true", missing, missing));
    }
}
