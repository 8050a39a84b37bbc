/*
 * Scales an image file to a fixed width and height with bilinear interpolation and saves the
 * result as PNG.
 */
package cn.com.zalneza.fall.utils;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * 图片缩放工具
 */
public class ImageResizer {

    /**
     * Scales the source image to exactly width x height and writes it to dest as PNG.
     */
    public static void resizeImage(File src, File dest, int width, int height) throws IOException {
        BufferedImage source = ImageIO.read(src);
        // ImageIO.read returns null when no installed reader accepts the file, so this turns that
        // case into an IOException instead of a NullPointerException further down.
        if (source == null) {
            throw new IOException("not a readable image: " + src.getAbsolutePath());
        }
        // ARGB keeps any transparency of the source; the aspect ratio is not kept, so a 200x100
        // source sized to 50x50 is squeezed to half its width and stretched less in height.
        BufferedImage target = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = target.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(source, 0, 0, width, height, null);
        // Frees the drawing context before the image is written.
        graphics.dispose();
        ImageIO.write(target, "png", dest);
    }
}
