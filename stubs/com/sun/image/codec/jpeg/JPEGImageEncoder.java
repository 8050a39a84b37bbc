/*
 * Stand-in for JDK 6's com.sun.image.codec.jpeg (see ImageFormatException).
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface JPEGImageEncoder {

    void encode(BufferedImage image) throws IOException, ImageFormatException;
}
