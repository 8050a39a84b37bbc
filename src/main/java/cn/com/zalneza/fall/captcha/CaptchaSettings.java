/*
 * Holds every tunable value for captcha generation and storage, each pre-set to a default so an
 * empty configuration still yields a working captcha. CaptchaUtil creates one instance and
 * overwrites only the values that its configuration parses to something usable. The engine then
 * reads the word, font, colour and image values to build its generators, and CaptchaUtil passes
 * the three storage values to the captcha service. The class does no validation of its own, so any
 * setter accepts any value, including a minimum above its maximum.
 */
package cn.com.zalneza.fall.captcha;

import java.awt.Font;

public class CaptchaSettings {

    /**
     * Seconds a stored challenge is kept before the service may discard it; handed to the captcha
     * service when that service is first built.
     */
    private int minGuarantedStorageDelayInSeconds = 180; // 3分钟

    private int maxCaptchaStoreSize = 100000;

    /**
     * Store load that triggers clean-up, given as a count of entries rather than a fraction: with
     * the defaults, clean-up begins at 75000 of the 100000 allowed entries.
     */
    private int captchaStoreLoadBeforeGarbageCollection = 75000;

    /**
     * Character pool for random words; the default has no R, S or T in either case.
     */
    private String randomWords = "ABCDEFGHIJKLMNOPQUVWXYZabcdefghijklmnopquvwxyz0123456789";

    /**
     * Both word lengths default to 4, so every generated word is exactly four characters until the
     * configuration changes one of them.
     */
    private int minWordLength = 4;

    private int maxWordLength = 4;

    /**
     * Font size range handed to the font generator; both bounds default to 20, so the text size
     * does not vary.
     */
    private int minFontSize = 20;

    private int maxFontSize = 20;

    /**
     * Built with minFontSize as it stands at construction, which is 20, so a later setMinFontSize
     * does not resize these Font objects; the size range given to the font generator is separate.
     */
    private Font[] randomFonts = new Font[] { new Font("Arial", Font.PLAIN, minFontSize),
            new Font("Tahoma", Font.PLAIN, minFontSize), new Font("Verdana", Font.PLAIN, minFontSize),
            new Font("Helvetica", Font.PLAIN, minFontSize), new Font("宋体", Font.PLAIN, minFontSize),
            new Font("黑体", Font.PLAIN, minFontSize), new Font("幼圆", Font.PLAIN, minFontSize) };

    /**
     * Each colour range is a two-element array read as the minimum and maximum of one channel; 0
     * to 255 allows any value of that channel.
     */
    private int[] fontRedRange = new int[] { 0, 255 };

    private int[] fontGreenRange = new int[] { 0, 255 };

    private int[] fontBlueRange = new int[] { 0, 255 };

    private int imageCaptchaWidth = 80;

    private int imageCaptchaHeight = 32;

    /**
     * Background opacity from 0 to 1; it is read only when the background is transparent.
     */
    private float bgalpha = 1f;

    private int[] bgRedRange = new int[] { 0, 255 };

    private int[] bgGreenRange = new int[] { 0, 255 };

    private int[] bgBlueRange = new int[] { 0, 255 };

    /**
     * Decides, when the engine is built, between the transparent background generator and the
     * colour-range background.
     */
    private boolean isbackgroundTransparent = false;

    public boolean isBackgroundTransparent() {
        return isbackgroundTransparent;
    }

    public void setBackgroundTransparent(boolean isbackgroundTransparent) {
        this.isbackgroundTransparent = isbackgroundTransparent;
    }

    public int getMinGuarantedStorageDelayInSeconds() {
        return minGuarantedStorageDelayInSeconds;
    }

    public void setMinGuarantedStorageDelayInSeconds(int minGuarantedStorageDelayInSeconds) {
        this.minGuarantedStorageDelayInSeconds = minGuarantedStorageDelayInSeconds;
    }

    public int getMaxCaptchaStoreSize() {
        return maxCaptchaStoreSize;
    }

    public void setMaxCaptchaStoreSize(int maxCaptchaStoreSize) {
        this.maxCaptchaStoreSize = maxCaptchaStoreSize;
    }

    public int getCaptchaStoreLoadBeforeGarbageCollection() {
        return captchaStoreLoadBeforeGarbageCollection;
    }

    public void setCaptchaStoreLoadBeforeGarbageCollection(int captchaStoreLoadBeforeGarbageCollection) {
        this.captchaStoreLoadBeforeGarbageCollection = captchaStoreLoadBeforeGarbageCollection;
    }

    public String getRandomWords() {
        return randomWords;
    }

    public void setRandomWords(String randomWords) {
        this.randomWords = randomWords;
    }

    public int getMinWordLength() {
        return minWordLength;
    }

    public void setMinWordLength(int minWordLength) {
        this.minWordLength = minWordLength;
    }

    public int getMaxWordLength() {
        return maxWordLength;
    }

    public void setMaxWordLength(int maxWordLength) {
        this.maxWordLength = maxWordLength;
    }

    public int getMinFontSize() {
        return minFontSize;
    }

    public void setMinFontSize(int minFontSize) {
        this.minFontSize = minFontSize;
    }

    public int getMaxFontSize() {
        return maxFontSize;
    }

    public void setMaxFontSize(int maxFontSize) {
        this.maxFontSize = maxFontSize;
    }

    public int getImageCaptchaWidth() {
        return imageCaptchaWidth;
    }

    public void setImageCaptchaWidth(int imageCaptchaWidth) {
        this.imageCaptchaWidth = imageCaptchaWidth;
    }

    public int getImageCaptchaHeight() {
        return imageCaptchaHeight;
    }

    public void setImageCaptchaHeight(int imageCaptchaHeight) {
        this.imageCaptchaHeight = imageCaptchaHeight;
    }

    /**
     * Getters and setters hand out and keep the array references themselves, so editing a returned
     * array changes these settings.
     */
    public Font[] getRandomFonts() {
        return randomFonts;
    }

    public void setRandomFonts(Font[] randomFonts) {
        this.randomFonts = randomFonts;
    }

    public int[] getFontRedRange() {
        return fontRedRange;
    }

    public void setFontRedRange(int[] fontRedRange) {
        this.fontRedRange = fontRedRange;
    }

    public int[] getFontGreenRange() {
        return fontGreenRange;
    }

    public void setFontGreenRange(int[] fontGreenRange) {
        this.fontGreenRange = fontGreenRange;
    }

    public int[] getFontBlueRange() {
        return fontBlueRange;
    }

    public void setFontBlueRange(int[] fontBlueRange) {
        this.fontBlueRange = fontBlueRange;
    }

    public int[] getBgRedRange() {
        return bgRedRange;
    }

    public void setBgRedRange(int[] bgRedRange) {
        this.bgRedRange = bgRedRange;
    }

    public int[] getBgGreenRange() {
        return bgGreenRange;
    }

    public void setBgGreenRange(int[] bgGreenRange) {
        this.bgGreenRange = bgGreenRange;
    }

    public int[] getBgBlueRange() {
        return bgBlueRange;
    }

    public void setBgBlueRange(int[] bgBlueRange) {
        this.bgBlueRange = bgBlueRange;
    }

    public float getBgalpha() {
        return bgalpha;
    }

    public void setBgalpha(float bgalpha) {
        this.bgalpha = bgalpha;
    }

}
