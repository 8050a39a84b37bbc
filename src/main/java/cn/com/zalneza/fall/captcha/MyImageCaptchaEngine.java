/*
 * Configures the captcha engine with a single factory whose words, fonts, colours, text layout and
 * background all come from the shared CaptchaSettings. The background depends on the transparency
 * flag: either a translucent blank image or a background coloured from the configured RGB ranges.
 * Values are handed to the generators when the factories are built, so later setter calls on the
 * settings do not reach an engine that already exists.
 */
package cn.com.zalneza.fall.captcha;

import com.octo.captcha.component.image.backgroundgenerator.BackgroundGenerator;
import com.octo.captcha.component.image.backgroundgenerator.FunkyBackgroundGenerator;
import com.octo.captcha.component.image.color.RandomRangeColorGenerator;
import com.octo.captcha.component.image.fontgenerator.FontGenerator;
import com.octo.captcha.component.image.fontgenerator.RandomFontGenerator;
import com.octo.captcha.component.image.textpaster.RandomTextPaster;
import com.octo.captcha.component.image.wordtoimage.ComposedWordToImage;
import com.octo.captcha.component.image.wordtoimage.WordToImage;
import com.octo.captcha.component.word.wordgenerator.RandomWordGenerator;
import com.octo.captcha.component.word.wordgenerator.WordGenerator;
import com.octo.captcha.engine.image.ListImageCaptchaEngine;

/**
 * 重写属性值
 * 
 *
 */
public class MyImageCaptchaEngine extends ListImageCaptchaEngine {

    /**
     * Reads the settings through the singleton, which builds them on first use.
     */
    protected void buildInitialFactories() {
        CaptchaSettings captchaSettings = CaptchaUtil.getInstance().getCaptchaParams();
        // Text colours are drawn per channel from the font colour ranges.
        RandomRangeColorGenerator fontColorGen = new RandomRangeColorGenerator(captchaSettings.getFontRedRange(),
                captchaSettings.getFontGreenRange(), captchaSettings.getFontBlueRange());
        RandomTextPaster paster = new RandomTextPaster(captchaSettings.getMinWordLength(), captchaSettings.getMaxWordLength(), fontColorGen,
                true);
        BackgroundGenerator backgroundGen = null;
        // 背景是否透明
        boolean isTransparent = captchaSettings.isBackgroundTransparent();
        // Both branches give the configured width and height to the background generator, so those
        // two values set the size of the background image.
        if (isTransparent) {
            backgroundGen = new MyBackgroundGenerator(captchaSettings.getImageCaptchaWidth(), captchaSettings.getImageCaptchaHeight(),
                    captchaSettings.getBgalpha());
        } else {
            RandomRangeColorGenerator bgColorGen = new RandomRangeColorGenerator(captchaSettings.getBgRedRange(),
                    captchaSettings.getBgGreenRange(), captchaSettings.getBgBlueRange());
            backgroundGen = new FunkyBackgroundGenerator(captchaSettings.getImageCaptchaWidth(), captchaSettings.getImageCaptchaHeight(),
                    bgColorGen);
        }
        FontGenerator fontGen = new RandomFontGenerator(captchaSettings.getMinFontSize(), captchaSettings.getMaxFontSize(),
                captchaSettings.getRandomFonts());
        WordGenerator wordGen = new RandomWordGenerator(captchaSettings.getRandomWords());
        WordToImage wordToImage = new ComposedWordToImage(fontGen, backgroundGen, paster);
        // Only this one factory is registered, so every challenge is built from these settings.
        addFactory(new MyGimpyFactory(wordGen, wordToImage));
    }

}
