package cn.com.zalneza.fall.captcha;

import com.octo.captcha.component.image.wordtoimage.WordToImage;
import com.octo.captcha.component.word.wordgenerator.WordGenerator;
import com.octo.captcha.image.gimpy.GimpyFactory;

/**
 * MyImageCaptchaEngine的验证码工厂: draws words from the WordGenerator and renders them with the
 * WordToImage.
 */
public class MyGimpyFactory extends GimpyFactory {

    public MyGimpyFactory(WordGenerator generator, WordToImage word2image) {
        super(generator, word2image);
    }
}
