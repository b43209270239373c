package com.hg.doc;

import java.awt.Transparency;
import java.awt.image.BufferedImage;

/**
 * Image helpers.
 */
public class ImageUtil {
    /**
     * True when the image has an alpha channel (a transparency other than OPAQUE), even if every
     * pixel is opaque: the JPEG writer refuses such images ("Bogus input colorspace").
     */
    public static boolean hasTransparency(BufferedImage bi) {
        return bi.getColorModel().getTransparency() != Transparency.OPAQUE;
    }
}
