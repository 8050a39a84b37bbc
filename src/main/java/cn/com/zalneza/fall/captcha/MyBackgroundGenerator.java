/*
 * Supplies a see-through background for captchas when the settings ask for transparency; the
 * engine uses it in place of the colour-range background generator. It keeps the image size given
 * to the superclass and an opacity clamped into 0 to 1.
 */
package cn.com.zalneza.fall.captcha;

import com.octo.captcha.component.image.backgroundgenerator.UniColorBackgroundGenerator;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

/**
 * 背景设置透明时，需用此类生成背景
 * 
 *
 */
public class MyBackgroundGenerator extends UniColorBackgroundGenerator {

    private BufferedImage background;

    // 透明度（0全透明、1全不透明）
    float alpha = 0;

    MyBackgroundGenerator(Integer width, Integer height) {
        super(width, height);
    }

    /**
     * Out-of-range opacity is clamped; for example, -0.5 becomes 0 and 1.7 becomes 1.
     */
    MyBackgroundGenerator(Integer width, Integer height, float alpha) {
        super(width, height);
        alpha = alpha < 0 ? 0f : alpha;
        alpha = alpha > 1 ? 1f : alpha;
        this.alpha = alpha;
    }

    @Override
    public BufferedImage getBackground() {
        background = new BufferedImage(getImageWidth(), getImageHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = (Graphics2D) background.getGraphics();
        // 将背景透明化
        graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, alpha));
        // The image returned is this freshly created TRANSLUCENT one, not the RGB image above, and
        // nothing is drawn into it.
        background = graphics.getDeviceConfiguration().createCompatibleImage(getImageWidth(), getImageHeight(), Transparency.TRANSLUCENT);
        graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
        graphics.dispose();
        return background;

    }

}
