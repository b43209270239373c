/*
 * Wraps an image as encoded bytes plus a format name, so pictures can be compared by content and
 * written out under a file name. A BufferedImage is either taken from a CachedImage's stored
 * format and bytes or encoded here: PNG when it has transparency or is palette-indexed, otherwise
 * JPEG at 0.90 quality. The content hash is computed on first need and cached; equals and hashCode
 * both go through it. The name only feeds getFileName.
 */
package com.hg.swing;

import com.hg.doc.ImageUtil;
import com.hg.util.HashUtil;
import com.hg.util.HgLogger;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class ImageData {

    private String format;

    private byte[] data;

    private String hash;

    private String name;

    public ImageData(BufferedImage bi) {
        // A CachedImage supplies its own format and bytes, so nothing is re-encoded.
        if (bi instanceof CachedImage) {
            this.format = ((CachedImage) bi).getFormat();
            this.data = ((CachedImage) bi).getData();
        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                // PNG keeps the alpha channel and indexed palette, which JPEG cannot store.
                if (ImageUtil.hasTransparency(bi) || bi.getType() == BufferedImage.TYPE_BYTE_INDEXED) {
                    this.format = "png";
                    ImageIO.write(bi, this.format, out);
                } else {
                    this.format = "jpg";
                    // next() throws when no JPEG writer is registered; the catch below logs it.
                    ImageWriter jpegWriter = ImageIO.getImageWritersByFormatName(
                            "jpeg").next();
                    ImageWriteParam writeParam = jpegWriter.getDefaultWriteParam();
                    writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                    writeParam.setCompressionQuality(0.90F);
                    ImageOutputStream ios = ImageIO.createImageOutputStream(out);
                    try {
                        jpegWriter.setOutput(ios);
                        jpegWriter.write(null, new IIOImage(bi, null, null), writeParam);
                    } finally {
                        // closing flushes the stream's buffered bytes into out
                        ios.close();
                        jpegWriter.dispose();
                    }
                }
            } catch (Exception e) {
                // On any failure the error is only logged, and data keeps whatever reached the
                // stream, possibly nothing.
                HgLogger.error(e);
            }
            this.data = out.toByteArray();
        }
    }

    public ImageData(String format, byte[] data) {
        this.format = format;
        this.data = data;
    }

    public String getFormat() {
        return format;
    }

    public byte[] getData() {
        return data;
    }

    public String getHash() {
        if (hash == null) {
            hash = HashUtil.hash(this.data);
        }
        return hash;
    }

    /**
     * Equality rests on the content hash alone, so instances with identical bytes are equal
     * whatever their names.
     */
    public boolean equals(Object obj) {
        if (hash == null) {
            hash = HashUtil.hash(this.data);
        }
        if ((obj instanceof ImageData) && ((ImageData) obj).getHash().equals(getHash())) {
            return true;
        } else {
            return false;
        }
    }

    /** The content hash's, so equal instances hash alike. */
    public int hashCode() {
        return getHash().hashCode();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * A null name is appended as the text "null", giving e.g. "null.png".
     */
    public String getFileName() {
        return new StringBuffer().append(name).append(".").append(format).toString();
    }
}
