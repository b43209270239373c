/*
 * Checks how ImageData picks the output format: JPEG for an opaque RGB image, and PNG for an image
 * with an alpha channel or an indexed color model. Each result is decoded back with ImageIO to
 * check it. Also checks that equality and hashing follow the bytes and ignore the format name.
 */
package com.hg.swing;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImageDataTest {
    /**
     * Makes a 3x2 image with only the top row set to argb; the bottom row keeps the image type's
     * initial pixels.
     */
    private static BufferedImage image(int type, int argb) {
        BufferedImage bi = new BufferedImage(3, 2, type);
        for (int x = 0; x < 3; x++)
            bi.setRGB(x, 0, argb);
        return bi;
    }

    private static BufferedImage read(ImageData d) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(d.getData()));
    }

    @Test
    public void opaqueImagesGoToJpegOthersToPng() throws Exception {
        ImageData jpg = new ImageData(image(BufferedImage.TYPE_INT_RGB, 0xff336699));
        assertEquals("jpg", jpg.getFormat());
        assertEquals(3, read(jpg).getWidth());
        // the JPEG stream's cache file is gone once the bytes are there
        File cache = Files.createTempDirectory("cache").toFile();
        // Points ImageIO's cache at an empty temp folder, so any cache file left behind shows up
        // in its listing.
        ImageIO.setCacheDirectory(cache);
        try {
            new ImageData(image(BufferedImage.TYPE_INT_RGB, 0xff336699));
            assertEquals(0, cache.list().length);
        } finally {
            // Null puts ImageIO back on its default temp folder.
            ImageIO.setCacheDirectory(null);
            cache.delete();
        }
        ImageData clear = new ImageData(image(BufferedImage.TYPE_INT_ARGB, 0x00ffffff));
        assertEquals("png", clear.getFormat());
        // Shifting by 24 keeps only the alpha byte; 0 shows the clear pixel stayed clear through
        // PNG.
        assertEquals(0, read(clear).getRGB(0, 0) >>> 24);
        // an image with an alpha channel but no clear pixel cannot be written as JPEG
        ImageData opaque = new ImageData(image(BufferedImage.TYPE_INT_ARGB, 0xff336699));
        assertEquals(2, read(opaque).getHeight());
        // An indexed image also goes to PNG.
        assertEquals("png", new ImageData(image(BufferedImage.TYPE_BYTE_INDEXED, 0xff000000)).getFormat());
    }

    @Test
    public void equalityFollowsTheContent() {
        ImageData d = new ImageData("gif", new byte[] { 1, 2, 3 });
        // The format names differ but the bytes are the same, so the two are equal.
        assertEquals(new ImageData("png", new byte[] { 1, 2, 3 }), d);
        assertFalse(d.equals(new ImageData("gif", new byte[] { 1, 2 })));
        // equal images are one entry of a set
        HashSet set = new HashSet();
        set.add(d);
        set.add(new ImageData("png", new byte[] { 1, 2, 3 }));
        assertEquals(1, set.size());
    }
}
