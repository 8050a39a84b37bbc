/*
 * Provides one process-wide captcha facility. It turns configuration strings into a
 * CaptchaSettings object, builds the image captcha service from it on first use, renders a
 * session's challenge as encoded image bytes, and checks a typed answer against the stored
 * challenge. The settings and the service are both created lazily under the instance lock. The
 * service depends on the settings: its storage limits come from them, and its engine reads them
 * back through getInstance. Challenges live in an in-memory hash-map store inside that service, so
 * a session id must reach checkCaptcha in the same process that issued its image.
 */
package cn.com.zalneza.fall.captcha;

import cn.com.zalneza.fall.utils.BasicParserUtils;
import cn.com.zalneza.fall.utils.StringUtils;

import com.octo.captcha.service.CaptchaServiceException;
import com.octo.captcha.service.captchastore.FastHashMapCaptchaStore;
import com.octo.captcha.service.image.DefaultManageableImageCaptchaService;
import com.octo.captcha.service.image.ImageCaptchaService;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.fall.base.msg.config.captcha.CaptchaSettingConfig;

/**
 * Captcha Util
 * 
 */
public class CaptchaUtil {

    /**
     * Filled once by getCaptchaParams and never replaced, so configuration changes after the first
     * call are not seen.
     */
    private CaptchaSettings captchaSettings = null;

    /**
     * Created on first use by getCaptchaServer; it holds every issued challenge in memory.
     */
    private ImageCaptchaService imageCaptchaService = null;

    private static CaptchaUtil instance = null;

    private CaptchaUtil() {
    }

    /**
     * One shared instance is created on the first call; concurrent first calls wait for it.
     */
    public static synchronized CaptchaUtil getInstance() {
        if (instance == null) {
            instance = new CaptchaUtil();
        }
        return instance;
    }

    /**
     * Builds the settings on the first call and returns the same object afterwards. Each value
     * overrides its default only when it parses to something usable. Numbers are parsed with a
     * fallback of 0 and kept only when positive, so a missing, unparsable, zero or negative entry
     * leaves the default; for example, a storage delay of "0" keeps 180 seconds. Arrays are kept
     * only when non-null and non-empty.
     */
    public synchronized CaptchaSettings getCaptchaParams() {
        if (captchaSettings == null) {
            captchaSettings = new CaptchaSettings();
            // 最小存在时间（秒）
            int intValue = BasicParserUtils.parseInt(CaptchaSettingConfig.getMinGuarantedStorageDelayInSeconds(), 0);
            if (intValue > 0) {
                captchaSettings.setMinGuarantedStorageDelayInSeconds(intValue);
            }
            // 最大存在数量（个）
            intValue = BasicParserUtils.parseInt(CaptchaSettingConfig.getMaxCaptchaStoreSize(), 0);
            if (intValue > 0) {
                captchaSettings.setMaxCaptchaStoreSize(intValue);
            }
            // 达到不得不清除事件的容量占比（个）
            intValue = BasicParserUtils.parseInt(CaptchaSettingConfig.getCaptchaStoreLoadBeforeGarbageCollection(), 0);
            if (intValue > 0) {
                captchaSettings.setCaptchaStoreLoadBeforeGarbageCollection(intValue);
            }
            // 验证码中的文字
            if (!StringUtils.isBlank(CaptchaSettingConfig.getRandomWords())) {
                captchaSettings.setRandomWords(CaptchaSettingConfig.getRandomWords().trim());
            }
            // 最小文字生成数量（个）
            intValue = BasicParserUtils.parseInt(CaptchaSettingConfig.getMinlength(), 0);
            if (intValue > 0) {
                captchaSettings.setMinWordLength(intValue);
            }

            // 最大文字生成数量（个）
            intValue = BasicParserUtils.parseInt(CaptchaSettingConfig.getMaxlength(), 0);
            if (intValue > 0) {
                captchaSettings.setMaxWordLength(intValue);
            }
            // 文字的最小尺寸
            intValue = BasicParserUtils.parseInt(CaptchaSettingConfig.getMinsize(), 0);
            if (intValue > 0) {
                captchaSettings.setMinFontSize(intValue);
            }
            // 文字的最大尺寸
            intValue = BasicParserUtils.parseInt(CaptchaSettingConfig.getMaxsize(), 0);
            if (intValue > 0) {
                captchaSettings.setMaxFontSize(intValue);
            }
            // 字体
            Font[] tmpFonts = BasicParserUtils.parseRandomFontArray(CaptchaSettingConfig.getFont(), Font.PLAIN, 20);
            if (tmpFonts != null && tmpFonts.length > 0) {
                captchaSettings.setRandomFonts(tmpFonts);
            }
            // 字体红色区间
            int[] tmpColorRange = BasicParserUtils.parseColorRangeString(CaptchaSettingConfig.getFontRed(), ",");
            if (tmpColorRange != null && tmpColorRange.length > 0) {
                captchaSettings.setFontRedRange(tmpColorRange);
            }
            // 字体绿色区间
            tmpColorRange = BasicParserUtils.parseColorRangeString(CaptchaSettingConfig.getFontGreen(), ",");
            if (tmpColorRange != null && tmpColorRange.length > 0) {
                captchaSettings.setFontGreenRange(tmpColorRange);
            }
            // 字体蓝色区间
            tmpColorRange = BasicParserUtils.parseColorRangeString(CaptchaSettingConfig.getFontBlue(), ",");
            if (tmpColorRange != null && tmpColorRange.length > 0) {
                captchaSettings.setFontBlueRange(tmpColorRange);
            }
            // 图片宽
            intValue = BasicParserUtils.parseInt(CaptchaSettingConfig.getWidth(), 0);
            if (intValue > 0) {
                captchaSettings.setImageCaptchaWidth(intValue);
            }
            // 图片高
            intValue = BasicParserUtils.parseInt(CaptchaSettingConfig.getHeight(), 0);
            if (intValue > 0) {
                captchaSettings.setImageCaptchaHeight(intValue);
            }

            // 背景透明[false（默认）、true]
            if (BasicParserUtils.parseBoolean(CaptchaSettingConfig.getTransparent(), false)) {
                captchaSettings.setBackgroundTransparent(true);
            }

            // 透明度（isBackgroundTransparent为true时生效[0-1]之间）
            float alphaF = BasicParserUtils.parseAlpha(CaptchaSettingConfig.getAlpha(), -1.0F);
            if (alphaF >= 0 && alphaF <= 1) {
                captchaSettings.setBgalpha(alphaF);
            }

            // 背景红色区间
            tmpColorRange = BasicParserUtils.parseColorRangeString(CaptchaSettingConfig.getImgRed(), ",");
            if (tmpColorRange != null && tmpColorRange.length > 0) {
                captchaSettings.setBgRedRange(tmpColorRange);
            }
            // 背景绿色区间
            tmpColorRange = BasicParserUtils.parseColorRangeString(CaptchaSettingConfig.getImgGreen(), ",");
            if (tmpColorRange != null && tmpColorRange.length > 0) {
                captchaSettings.setBgGreenRange(tmpColorRange);
            }
            // 背景蓝色区间
            tmpColorRange = BasicParserUtils.parseColorRangeString(CaptchaSettingConfig.getImgBlue(), ",");
            if (tmpColorRange != null && tmpColorRange.length > 0) {
                captchaSettings.setBgBlueRange(tmpColorRange);
            }
        }
        return captchaSettings;
    }

    /**
     * Creates the service on the first call with an in-memory store, a new engine and the three
     * storage limits from the settings. The engine reads the settings through
     * getInstance().getCaptchaParams(). Both methods lock this same instance, and Java locks are
     * reentrant, so that nested call from the same thread does not block.
     */
    private synchronized ImageCaptchaService getCaptchaServer() {
        if (imageCaptchaService == null) {
            imageCaptchaService = new DefaultManageableImageCaptchaService(new FastHashMapCaptchaStore(), new MyImageCaptchaEngine(),
                    getCaptchaParams().getMinGuarantedStorageDelayInSeconds(), getCaptchaParams().getMaxCaptchaStoreSize(),
                    getCaptchaParams().getCaptchaStoreLoadBeforeGarbageCollection());
        }

        return imageCaptchaService;
    }

    /**
     * 随机获取验证码图片
     * 
     * @param sessionId sessionId
     * @param locale locale
     * @param type 图片格式
     * @return 图片，出错时为null
     */
    public byte[] getCaptcha(String sessionId, Locale locale, String type) {
        byte[] bytes = null;
        ByteArrayOutputStream imageOutputStream = new ByteArrayOutputStream();
        // The challenge is fetched outside the try, so an exception from the service reaches the
        // caller instead of producing null.
        BufferedImage challenge = this.getCaptchaServer().getImageChallengeForID(sessionId, locale);
        try {
            ImageIO.write(challenge, type, imageOutputStream);
            // bytes is set only after a successful write, so an IOException makes the method
            // return null.
            bytes = imageOutputStream.toByteArray();
        } catch (IOException ex) {
            // 图片获取出错
        } finally {
            if (imageOutputStream != null) {
                try {
                    imageOutputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return bytes;
    }

    /**
     * 验证码验证
     * 
     * @param sessionId sessionId
     * @param code code
     * @return boolean
     */
    public boolean checkCaptcha(String sessionId, String code) {
        // Whatever the service reports through CaptchaServiceException counts as a failed check
        // instead of reaching the caller.
        boolean result = false;
        try {
            result = this.getCaptchaServer().validateResponseForID(sessionId, code);
        } catch (CaptchaServiceException ex) {
            result = false;
        }
        return result;
    }

}
