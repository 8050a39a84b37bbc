/*
 * Exercises CaptchaUtil end to end: the image it encodes, the one-time answer check, refusals, and
 * the transparent background generator on its own.
 */
package cn.com.zalneza.fall.captcha;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * The test settings draw words from the letter A alone, so every answer is AAAA.
 */
class CaptchaUtilTest {

    @Test
    void makesAPngCaptchaAndChecksTheAnswerOnce() throws Exception {
        // The tests share one instance, so each uses its own session id to keep their captchas
        // apart.
        CaptchaUtil util = CaptchaUtil.getInstance();
        // The bytes are decoded back with ImageIO to prove they form a readable image of the
        // expected size.
        byte[] png = util.getCaptcha("s1", Locale.CHINA, "png");
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        assertNotNull(image);
        assertEquals(80, image.getWidth());
        assertEquals(32, image.getHeight());
        assertTrue(util.checkCaptcha("s1", "AAAA"));
        // a captcha is removed once checked
        assertFalse(util.checkCaptcha("s1", "AAAA"));
    }

    @Test
    void refusesAWrongAnswerAndAnUnknownId() {
        CaptchaUtil util = CaptchaUtil.getInstance();
        // Only the stored answer matters here, so the returned image is ignored.
        util.getCaptcha("s2", Locale.CHINA, "jpeg");
        assertFalse(util.checkCaptcha("s2", "BBBB"));
        // An id that was never issued is refused rather than throwing.
        assertFalse(util.checkCaptcha("no-such-session", "AAAA"));
    }

    @Test
    void transparentBackgroundKeepsTheAlpha() {
        BufferedImage background = new MyBackgroundGenerator(80, 32, 0.5f).getBackground();
        assertTrue(background.getColorModel().hasAlpha());
        // The unsigned shift keeps the top byte of the ARGB pixel, its alpha, so 0 means the pixel
        // at (10, 10) is fully transparent.
        assertEquals(0, background.getRGB(10, 10) >>> 24);
        assertEquals(80, background.getWidth());
    }
}
