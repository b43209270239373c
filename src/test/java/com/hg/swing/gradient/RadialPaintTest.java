package com.hg.swing.gradient;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class RadialPaintTest {
    @Test
    public void theCenterFollowsTheDrawingTransform() {
        BufferedImage bi = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bi.createGraphics();
        g.translate(10, 10);
        g.scale(2, 2);
        g.setPaint(new RadialPaint(new Point2D.Float(5, 5), 5, new float[] { 0, 1 }, new Color[] { Color.red, Color.blue }));
        g.fillRect(0, 0, 10, 10);
        g.dispose();
        // the center (5, 5) is drawn at 10 + 2 * 5 = 20
        Color c = new Color(bi.getRGB(20, 20));
        assertTrue(c.toString(), c.getRed() > 200 && c.getBlue() < 50);
    }
}
