/*
 * Reads the captcha properties file on the first lookup and hands back the raw string for each
 * named setting, or null. Every getter goes through one synchronized lookup, which creates the
 * table before loading it, so the file is read at most once per class loader, whether that read
 * succeeds or not.
 */
package org.fall.base.msg.config.captcha;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 验证码设置: the raw text of each setting in /properties/captcha.setting.properties, or null when
 * the key is missing. CaptchaUtil parses the values and keeps its defaults for the rest.
 */
public class CaptchaSettingConfig {

    /**
     * Null only until the first lookup; after that it is never null again, so a missing or
     * unreadable file is not retried.
     */
    private static Properties props = null;

    /**
     * Private so the class is used only through its static getters.
     */
    private CaptchaSettingConfig() {
    }

    /**
     * Synchronized so two first calls on different threads don't both create and fill the table.
     */
    private static synchronized String get(String key) {
        if (props == null) {
            props = new Properties();
            try (InputStream ins = CaptchaSettingConfig.class.getResourceAsStream("/properties/captcha.setting.properties")) {
                // getResourceAsStream gives null when the file is not on the classpath; the table
                // then stays empty and every getter returns null.
                if (ins != null) {
                    props.load(ins);
                }
            } catch (IOException e) {
                // A read error is only printed; keys loaded before the error stay in the table.
                e.printStackTrace();
            }
        }
        return props.getProperty(key);
    }

    public static String getMinGuarantedStorageDelayInSeconds() {
        return get("minGuarantedStorageDelayInSeconds");
    }

    public static String getMaxCaptchaStoreSize() {
        return get("maxCaptchaStoreSize");
    }

    public static String getCaptchaStoreLoadBeforeGarbageCollection() {
        return get("captchaStoreLoadBeforeGarbageCollection");
    }

    public static String getRandomWords() {
        return get("randomWords");
    }

    public static String getMinlength() {
        return get("minlength");
    }

    public static String getMaxlength() {
        return get("maxlength");
    }

    public static String getMinsize() {
        return get("minsize");
    }

    public static String getMaxsize() {
        return get("maxsize");
    }

    public static String getFont() {
        return get("font");
    }

    public static String getFontRed() {
        return get("fontRed");
    }

    public static String getFontGreen() {
        return get("fontGreen");
    }

    public static String getFontBlue() {
        return get("fontBlue");
    }

    public static String getWidth() {
        return get("width");
    }

    public static String getHeight() {
        return get("height");
    }

    public static String getTransparent() {
        return get("transparent");
    }

    public static String getAlpha() {
        return get("alpha");
    }

    public static String getImgRed() {
        return get("imgRed");
    }

    public static String getImgGreen() {
        return get("imgGreen");
    }

    public static String getImgBlue() {
        return get("imgBlue");
    }
}
