/*
 * Stand-in for JDK 6's com.sun.image.codec.jpeg, which later JDKs no longer ship and which
 * JCaptcha 1.0's ImageCaptcha refers to. The codec's work is done with javax.imageio.
 */
package com.sun.image.codec.jpeg;

public class ImageFormatException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ImageFormatException(String message) {
        super(message);
    }
}
