/*
 * Exercises four helpers: symmetric Blowfish encryption with its hex form, JSON reading and
 * writing with Gson types, number parsing with a radix and a fallback, and date formatting and
 * parsing. Each test calls the static methods directly, and only the JSON test needs the temporary
 * directory.
 */
package cn.com.zalneza.fall.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import javax.crypto.BadPaddingException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * BlowfishUtil, JsonUtil, NumberUtil and DateUtil.
 */
class CodecAndParserTest {

    /**
     * JUnit supplies a fresh directory for each test. Only the JSON file case writes into it.
     */
    @TempDir
    Path dir;

    @Test
    void blowfishRoundTripsAsBytesAndHex() throws Exception {
        // Non-ASCII plaintext shows that the text is turned into bytes and back in the same way on
        // both sides.
        byte[] encrypted = BlowfishUtil.encrypt("secret-key", "密码 text");
        assertEquals("密码 text", BlowfishUtil.decrypt("secret-key", encrypted));
        String hex = BlowfishUtil.encryptToHexString("secret-key", "hello");
        // Five bytes of plaintext come out as 16 lowercase hex digits, which is one 8-byte block.
        assertTrue(hex.matches("[0-9a-f]{16}"), hex);
        assertEquals("hello", BlowfishUtil.decryptFromHexString("secret-key", hex));
        assertEquals("00ff01", BlowfishUtil.byteToHexString(new byte[] { 0, (byte) 0xFF, 1 }));
        // With the wrong key, decryption fails on the padding check instead of returning wrong
        // text. An odd-length hex string is rejected.
        assertThrows(BadPaddingException.class, () -> BlowfishUtil.decryptFromHexString("other-key", hex));
        assertThrows(Exception.class, () -> BlowfishUtil.hexStringToByte("abc"));
    }

    /**
     * The fields are package-private and are set by JSON mapping, which does not go through
     * setters.
     */
    static class Bean {
        String name;
        Integer age;
    }

    @Test
    void jsonReadsAndWrites() throws Exception {
        // Single-quoted names and values are accepted here.
        JsonObject obj = JsonUtil.parse("{'test1':1,'test2':'ggggg','test3':true,'a':{'b':{'c':'deep'}}}");
        assertEquals(1, JsonUtil.getIntFromJsonObj(obj, "test1"));
        assertEquals("ggggg", JsonUtil.getStringFromJsonObj(obj, "test2"));
        assertTrue(JsonUtil.getBooleanFromJsonObj(obj, "test3"));
        // A missing key gives 0 rather than an exception.
        assertEquals(0, JsonUtil.getIntFromJsonObj(obj, "missing"));
        // The slash path walks through nested objects. A missing step anywhere along it returns
        // the default "x".
        assertEquals("deep", JsonUtil.getJsonItemValue(obj, "a/b/c", "x"));
        assertEquals("x", JsonUtil.getJsonItemValue(obj, "a/z/c", "x"));
        assertEquals("x", JsonUtil.getJsonItemValue(obj, "missing", "x"));
        // A top-level array is not an object, so parsing returns null.
        assertNull(JsonUtil.parse("[1,2]"));

        Bean bean = JsonUtil.json2JavaBean("{\"name\":\"张三\",\"age\":30}", Bean.class);
        assertEquals("张三", bean.name);
        // The anonymous TypeToken subclass keeps the generic type List<Integer> for the
        // conversion.
        List<Integer> list = JsonUtil.json2JavaBean("[1,2]", new TypeToken<List<Integer>>() { }.getType());
        assertEquals(2, list.get(1));
        // Malformed JSON gives null, but blank input throws.
        assertNull(JsonUtil.json2JavaBean("{bad", Bean.class));
        assertThrows(IllegalArgumentException.class, () -> JsonUtil.json2JavaBean(" ", Bean.class));
        bean.age = null;
        // Null fields are written as null, fields keep their declared order, and non-ASCII text is
        // written unescaped.
        assertEquals("{\"name\":\"张三\",\"age\":null}", JsonUtil.getJsonFromObject(bean));

        File file = dir.resolve("a.json").toFile();
        Files.write(file.toPath(), "{\n\"k\": \"v\"\n}".getBytes(StandardCharsets.UTF_8));
        assertEquals("v", JsonUtil.getStringFromJsonObj(JsonUtil.parse(file), "k"));
        // main is called only to show that it finishes without throwing.
        JsonUtil.main(new String[0]);
    }

    @Test
    void numbersParseOrFallBack() {
        assertEquals(255, NumberUtil.parseInt("ff", NumberUtil.RADIX_HEX, -1));
        assertEquals(10, NumberUtil.parseInt("10", NumberUtil.RADIX_DECIMAL, -1));
        // The leading space makes the int parse fail and return -1, while the double parse on the
        // next line accepts the same text.
        assertEquals(-1, NumberUtil.parseInt(" 5", -1));
        assertEquals(5.0, NumberUtil.parseDouble(" 5", 0));
        assertEquals(4095L, NumberUtil.parseLong("fff", NumberUtil.RADIX_HEX, -1L));
        assertEquals(-1L, NumberUtil.parseLong("x", -1L));
        // Same rule as the other boolean parser: unknown text gives false, and empty text gives
        // the fallback.
        assertEquals(false, NumberUtil.parseBoolean("yes", true));
        assertEquals(true, NumberUtil.parseBoolean("", true));
    }

    @Test
    void datesAndTimes() throws Exception {
        Date date = DateUtil.parseDate("2006-06-06 01:02:03", "yyyy-MM-dd HH:mm:ss");
        assertEquals("20060606", DateUtil.formatDate(date, "yyyyMMdd"));
        // A null date formats to an empty string, and a null text parses to null. Text that does
        // not match the pattern throws ParseException.
        assertEquals("", DateUtil.formatDate(null, "yyyy"));
        assertNull(DateUtil.parseDate(null, "yyyy"));
        assertThrows(ParseException.class, () -> DateUtil.parseDate("x", "yyyy"));
        // 500 seconds is 8 minutes 20 seconds, giving "08:20". unitFormat pads single digits to
        // two places.
        assertEquals("08:20", DateUtil.secToTime(500));
        assertEquals("00:00", DateUtil.secToTime(0));
        assertEquals("08", DateUtil.unitFormat(8));
        // The result depends on the current time, so only its length is checked.
        assertEquals(17, DateUtil.getTimeStringMsecAccuracy().length());
        // The two arguments become the date and time separators in the timestamp.
        assertTrue(DateUtil.getTimeStringForDB("-", ":").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("10:20:30", DateUtil.strToTime("10:20:30").toString());
    }
}
