package com.hg.doc;

import com.hg.util.ClsUtil;
import com.hg.util.FileCopier;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes a document in a format: xdoc (also xml), json, txt (the texts of the elements, one a
 * line), an image type (png, jpg, gif, bmp: the pages drawn one below the other) or pdf (a PDF
 * page for each drawn page; it needs the PDF library).
 */
public class DocWriter {
    private static final String[] FORMATS = {"xdoc", "xml", "json", "txt", "png", "jpg", "gif", "bmp", "pdf"};

    /**
     * @return the format for the extension of a path or URL; xdoc when it names none of them
     */
    public static String formatFor(String url) {
        String ext = FileCopier.getExtension(url);
        if (ext.equals("jpeg")) {
            return "jpg";
        }
        for (int i = 0; i < FORMATS.length; i++) {
            if (FORMATS[i].equals(ext)) {
                return ext.equals("xml") ? "xdoc" : ext;
            }
        }
        return "xdoc";
    }

    public static void write(DocModel model, OutputStream out, String format) throws Exception {
        if (format.equals("json")) {
            out.write(JsonWriter.toJson(model).getBytes("UTF-8"));
        } else if (format.equals("txt")) {
            StringBuffer buf = new StringBuffer();
            List elements = model.getElements();
            for (int i = 0; i < elements.size(); i++) {
                String text = ((BoxElement) elements.get(i)).getText();
                if (text.length() > 0) {
                    buf.append(text).append("\r\n");
                }
            }
            out.write(buf.toString().getBytes("UTF-8"));
        } else if (format.equals("png") || format.equals("jpg") || format.equals("gif") || format.equals("bmp")) {
            List pages = PageDrawer.render(model);
            int w = 1, h = 0;
            for (int i = 0; i < pages.size(); i++) {
                BufferedImage page = (BufferedImage) pages.get(i);
                w = Math.max(w, page.getWidth());
                h += page.getHeight();
            }
            BufferedImage image = new BufferedImage(w, Math.max(h, 1), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, w, Math.max(h, 1));
            for (int i = 0, y = 0; i < pages.size(); i++) {
                BufferedImage page = (BufferedImage) pages.get(i);
                g.drawImage(page, 0, y, null);
                y += page.getHeight();
            }
            g.dispose();
            ImageIO.write(image, format, out);
        } else if (format.equals("pdf")) {
            ClsUtil.checkLib("itext");
            PdfPages.write(PageDrawer.render(model), out);
        } else {
            Serializer.writeTo(model, out);
        }
        out.flush();
    }
}
