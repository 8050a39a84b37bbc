/*
 * Stand-in for JDK 6's com.sun.image.codec.jpeg (see ImageFormatException): JPEG encoding and
 * decoding through javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGCodec {

    private JPEGCodec() {
    }

    public static JPEGImageEncoder createJPEGEncoder(final OutputStream out) {
        return new JPEGImageEncoder() {
            public void encode(BufferedImage image) throws java.io.IOException {
                // The JPEG writer takes no alpha channel, so the image is copied onto RGB first.
                BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
                rgb.createGraphics().drawImage(image, 0, 0, null);
                if (!ImageIO.write(rgb, "jpeg", out)) {
                    throw new ImageFormatException("no JPEG writer");
                }
            }
        };
    }

    public static JPEGImageDecoder createJPEGDecoder(final InputStream in) {
        return new JPEGImageDecoder() {
            public BufferedImage decodeAsBufferedImage() throws java.io.IOException {
                BufferedImage image = ImageIO.read(in);
                if (image == null) {
                    throw new ImageFormatException("not a JPEG image");
                }
                return image;
            }
        };
    }
}
