package com.hg.doc;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.List;

/**
 * Writes page images as a PDF: a page of each image's size (a pixel a point) showing it. It needs
 * the PDF library, so DocWriter calls it only after ClsUtil.checkLib("itext").
 */
class PdfPages {

    static void write(List pages, OutputStream out) throws Exception {
        Document pdf = new Document();
        PdfWriter writer = PdfWriter.getInstance(pdf, out);
        writer.setCloseStream(false);
        for (int i = 0; i < pages.size(); i++) {
            BufferedImage page = (BufferedImage) pages.get(i);
            // the size applies from the next page on
            pdf.setPageSize(new Rectangle(page.getWidth(), page.getHeight()));
            if (i == 0) {
                pdf.open();
            } else {
                pdf.newPage();
            }
            writer.getDirectContent().addImage(Image.getInstance(page, null), page.getWidth(), 0, 0, page.getHeight(), 0, 0);
        }
        pdf.close();
    }
}
