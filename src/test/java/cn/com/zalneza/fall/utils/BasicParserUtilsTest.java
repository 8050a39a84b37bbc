/*
 * Checks the parsing helpers that turn setting strings into colour ranges, font arrays, numbers,
 * booleans and alpha values. It first reads the captcha settings file shipped in the main
 * resources, then uses hand-made inputs to cover trimming, empty input, fallbacks and rejected
 * values.
 */
package cn.com.zalneza.fall.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Font;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class BasicParserUtilsTest {

    @Test
    void shippedCaptchaSettingsParse() throws Exception {
        Properties props = new Properties();
        // The path depends on the "basedir" system property. If that property is unset, the string
        // becomes "null/src/..." and opening the file fails.
        try (InputStream in = new FileInputStream(System.getProperty("basedir") + "/src/main/resources/properties/captcha.setting.properties")) {
            props.load(in);
        }
        // These expected ranges and the four fonts below mirror the shipped settings file, so a
        // change to that file must be matched here.
        assertArrayEquals(new int[] { 0, 150 }, BasicParserUtils.parseColorRangeString(props.getProperty("fontRed"), ","));
        assertArrayEquals(new int[] { 180, 255 }, BasicParserUtils.parseColorRangeString(props.getProperty("imgBlue"), ","));
        // The 0 and 20 passed here are the fallback style and size for entries that do not give a
        // usable one.
        Font[] fonts = BasicParserUtils.parseRandomFontArray(props.getProperty("font"), 0, 20);
        assertEquals(4, fonts.length);
        assertEquals("DejaVu Sans", fonts[3].getName());
        // The fallback is true, so getting false proves the value really came from the file.
        assertEquals(false, BasicParserUtils.parseBoolean(props.getProperty("transparent"), true));
        assertEquals(1f, BasicParserUtils.parseAlpha(props.getProperty("alpha"), -1f));
    }

    @Test
    void colourRangeRules() {
        // The "|" works as a plain separator character, and spaces around both numbers are
        // dropped. The next line shows that equal bounds are allowed.
        assertArrayEquals(new int[] { 120, 150 }, BasicParserUtils.parseColorRangeString(" 120 | 150 ", "|"));
        assertArrayEquals(new int[] { 200, 200 }, BasicParserUtils.parseColorRangeString("200,200", ","));
        // Blank input gives null instead of an error. An empty part, three parts, values outside
        // 0..255 or a lower bound above the upper bound all throw.
        assertNull(BasicParserUtils.parseColorRangeString(" ", ","));
        assertThrows(IllegalArgumentException.class, () -> BasicParserUtils.parseColorRangeString(",10", ","));
        assertThrows(IllegalArgumentException.class, () -> BasicParserUtils.parseColorRangeString("1,2,3", ","));
        assertThrows(IllegalArgumentException.class, () -> BasicParserUtils.parseColorRangeString("-1,10", ","));
        assertThrows(IllegalArgumentException.class, () -> BasicParserUtils.parseColorRangeString("0,256", ","));
        assertThrows(IllegalArgumentException.class, () -> BasicParserUtils.parseColorRangeString("20,10", ","));
    }

    @Test
    void fontListRules() {
        // "Font.PLAIN" is text rather than a number, while "1" in the second entry is parsed as a
        // number.
        Font[] fonts = BasicParserUtils.parseRandomFontArray("Times New Roman|Font.PLAIN|37,Arial|1|12", 2, 20);
        assertEquals("Times New Roman", fonts[0].getName());
        // a style that is no number falls back to the argument
        assertEquals(2, fonts[0].getStyle());
        assertEquals(37, fonts[0].getSize());
        // The numeric style 1 equals Font.BOLD.
        assertEquals(Font.BOLD, fonts[1].getStyle());
        // An empty list gives null. A trailing comma, which leaves an empty entry, or an entry
        // without a size is rejected.
        assertNull(BasicParserUtils.parseRandomFontArray("", 0, 20));
        assertThrows(IllegalArgumentException.class, () -> BasicParserUtils.parseRandomFontArray("Arial|0|20,", 0, 20));
        assertThrows(IllegalArgumentException.class, () -> BasicParserUtils.parseRandomFontArray("Arial|0", 0, 20));
    }

    @Test
    void numbersBooleansAndAlpha() {
        assertEquals(7, BasicParserUtils.parseInt("7", 0));
        // 2147483648 is one past Integer.MAX_VALUE, so the overflow returns the fallback 0.
        assertEquals(0, BasicParserUtils.parseInt("2147483648", 0));
        assertEquals(5L, BasicParserUtils.parseLong(null, 5L));
        assertEquals(true, BasicParserUtils.parseBoolean("TRUE", false));
        // Text other than "true" (in any case) gives false rather than the fallback. Only empty
        // text uses the fallback.
        assertEquals(false, BasicParserUtils.parseBoolean("yes", true));
        assertEquals(true, BasicParserUtils.parseBoolean("", true));
        assertEquals(0.5f, BasicParserUtils.parseFloat("0.5", 0f));
        // Text that is not a number uses the fallback, but a number outside 0..1 throws.
        assertEquals(-1f, BasicParserUtils.parseAlpha("abc", -1f));
        assertThrows(IllegalArgumentException.class, () -> BasicParserUtils.parseAlpha("1.5", -1f));
        assertThrows(IllegalArgumentException.class, () -> BasicParserUtils.parseAlpha("-0.1", -1f));
        // A null Integer returns the given default.
        assertEquals(3, BasicParserUtils.integerToInt(null, 3));
    }
}
