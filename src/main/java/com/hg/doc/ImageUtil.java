package com.hg.doc;

import java.awt.Transparency;
import java.awt.image.BufferedImage;

/**
 * Image helpers.
 */
public class ImageUtil {
    /**
     * True when the image has an alpha channel with at least one pixel that is not fully opaque.
     */
    public static boolean hasTransparency(BufferedImage bi) {
        if (bi.getColorModel().getTransparency() == Transparency.OPAQUE) {
            return false;
        }
        for (int y = 0; y < bi.getHeight(); y++) {
            for (int x = 0; x < bi.getWidth(); x++) {
                if ((bi.getRGB(x, y) >>> 24) != 0xff) {
                    return true;
                }
            }
        }
        return false;
    }
}
