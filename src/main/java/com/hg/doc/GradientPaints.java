/*
 * Builds a Paint for a rectangle from a style, a variant and two colors. Styles 0 to 3 give cyclic
 * linear gradients: along the bottom edge, down the vertical center line, from top-left to
 * bottom-right, and from bottom-left to top-right. Style 4 renders a radial gradient into an image
 * the size of the bounds and paints with it as a texture anchored on the bounds. Variants 1 and 3
 * swap the two colors, and variants 2 and 3 stop the gradient halfway so it mirrors back over the
 * rest. Any other style or variant falls back to the plain from color.
 */
package com.hg.doc;

import com.hg.swing.gradient.CycleMethod;
import com.hg.swing.gradient.RadialPaint;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

/**
 * Utility for gradient paints
 */
public class GradientPaints {
    /**
     * Creates a special gradient paint
     *
     * @param variant the variant (0=normal, 1=reversed, 2=normal/half, 3=reversed/half)
     */
    public static Paint createGradientPaint(Rectangle bounds,
            int style, int variant, Color from, Color to) {
        // Stays null for any style and variant not handled below, which leads to the from color at
        // the end.
        Paint result = null;

        if (style == 0) {
            if (variant == 0) {
                // Cyclic gradients repeat beyond their end points.
                result = new GradientPaint(bounds.x, bounds.y + bounds.height,
                        from,
                        bounds.x + bounds.width, bounds.y + bounds.height, to,
                        true);
            } else if (variant == 1) {
                result = new GradientPaint(bounds.x, bounds.y + bounds.height,
                        to, bounds.x + bounds.width, bounds.y + bounds.height,
                        from, true);
            } else if (variant == 2) {
                // Half variants stop at the middle of the width, and because the paint is cyclic
                // the colors run back from to to from after that. For bounds at x 10, y 20, width
                // 100, height 50, the gradient runs from (10, 45) to (60, 45).
                result = new GradientPaint(bounds.x,
                        bounds.y + bounds.height / 2, from,
                        bounds.x + bounds.width / 2, bounds.y + bounds.height
                        / 2, to,
                        true);
            } else if (variant == 3) {
                result = new GradientPaint(bounds.x,
                        bounds.y + bounds.height / 2, to,
                        bounds.x + bounds.width / 2, bounds.y + bounds.height
                        / 2, from,
                        true);
            }
        } else if (style == 1) {
            if (variant == 0) {
                // Both points share the horizontal center, so only y changes along the line and
                // the gradient runs top to bottom.
                result = new GradientPaint(bounds.x + bounds.width / 2,
                        bounds.y, from, bounds.x + bounds.width / 2,
                        bounds.y + bounds.height, to, true);
            } else if (variant == 1) {
                result = new GradientPaint(bounds.x + bounds.width / 2,
                        bounds.y, to, bounds.x + bounds.width / 2,
                        bounds.y + bounds.height, from, true);
            } else if (variant == 2) {
                result = new GradientPaint(bounds.x + bounds.width / 2,
                        bounds.y, from, bounds.x + bounds.width / 2,
                        bounds.y + bounds.height / 2, to, true);
            } else if (variant == 3) {
                result = new GradientPaint(bounds.x + bounds.width / 2,
                        bounds.y, to, bounds.x + bounds.width / 2,
                        bounds.y + bounds.height / 2, from, true);
            }
        } else if (style == 2) {
            if (variant == 0) {
                // Diagonal from the top-left to the bottom-right corner; the half variants stop at
                // the center of the bounds.
                result = new GradientPaint(bounds.x, bounds.y, from,
                        bounds.x + bounds.width, bounds.y + bounds.height, to,
                        true);
            } else if (variant == 1) {
                result = new GradientPaint(bounds.x, bounds.y, to,
                        bounds.x + bounds.width, bounds.y + bounds.height,
                        from, true);
            } else if (variant == 2) {
                result = new GradientPaint(bounds.x, bounds.y, from,
                        bounds.x + bounds.width / 2, bounds.y + bounds.height
                        / 2, to, true);
            } else if (variant == 3) {
                result = new GradientPaint(bounds.x, bounds.y, to,
                        bounds.x + bounds.width / 2, bounds.y + bounds.height
                        / 2, from,
                        true);
            }
        } else if (style == 3) {
            if (variant == 0) {
                // Diagonal from the bottom-left to the top-right corner; the half variants stop at
                // the center of the bounds.
                result = new GradientPaint(bounds.x, bounds.y + bounds.height,
                        from,
                        bounds.x + bounds.width, bounds.y, to, true);
            } else if (variant == 1) {
                result = new GradientPaint(bounds.x, bounds.y + bounds.height,
                        to, bounds.x + bounds.width, bounds.y, from, true);
            } else if (variant == 2) {
                result = new GradientPaint(bounds.x, bounds.y + bounds.height,
                        from,
                        bounds.x + bounds.width / 2, bounds.y + bounds.height
                        / 2, to, true);
            } else if (variant == 3) {
                result = new GradientPaint(bounds.x, bounds.y + bounds.height,
                        to,
                        bounds.x + bounds.width / 2, bounds.y + bounds.height
                        / 2, from, true);
            }
        } else if (style == 4) {
            if (variant == 0) {
                // The center is relative to the bounds' own origin, not to bounds.x and bounds.y,
                // because the paint is drawn into an image starting at 0, 0 below. Integer
                // division applies, so a width of 101 puts the center at 50.
                Point2D.Float center = new Point2D.Float(bounds.width / 2,
                        bounds.height / 2);
                // Math.max and the division work on ints before widening to float: bounds 100 by
                // 50 give radius 50, and the quarter variants below give 25.
                float radius = Math.max(bounds.width, bounds.height) / 2;
                float[] dist = {0.0f, 1.0f};
                Color[] colors = {from, to};

                result =
                        new RadialPaint(center,
                        radius, dist, colors);

            } else if (variant == 1) {
                Point2D.Float center = new Point2D.Float(bounds.width / 2,
                        bounds.height / 2);
                float radius = Math.max(bounds.width, bounds.height) / 2;
                float[] dist = {0.0f, 1.0f};
                Color[] colors = {to, from};

                result =
                        new RadialPaint(center,
                        radius, dist, colors);

            } else if (variant == 2) {
                Point2D.Float center = new Point2D.Float(bounds.width / 2,
                        bounds.height / 2);
                float radius = Math.max(bounds.width, bounds.height) / 4;
                float[] dist = {0.0f, 1.0f};
                Color[] colors = {from, to};

                result =
                        new RadialPaint(center,
                        radius, dist, colors,
                        CycleMethod.CYCLIC);

            } else if (variant == 3) {
                Point2D.Float center = new Point2D.Float(bounds.width / 2,
                        bounds.height / 2);
                float radius = Math.max(bounds.width, bounds.height) / 4;
                float[] dist = {0.0f, 1.0f};
                Color[] colors = {to, from};

                result =
                        new RadialPaint(center,
                        radius, dist, colors,
                        CycleMethod.CYCLIC);
            }

            if (result != null && bounds.width > 0 && bounds.height > 0) {
                // The radial paint is drawn once into an image the size of bounds; with width or
                // height 0 there is no image to draw, and the radial paint is kept.
                BufferedImage img =
                        new BufferedImage(bounds.width,
                        bounds.height, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2 = (Graphics2D) img.getGraphics();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);

                g2.setPaint(result);
                g2.fillRect(0, 0, bounds.width, bounds.height);
                g2.dispose();

                // The texture's anchor rectangle is bounds, so the image maps one to one onto the
                // bounds and repeats outside them.
                result = new TexturePaint(img, bounds);
            }
        }

        if (result == null) {
            // Color is itself a Paint, so the fallback is a solid fill in the from color.
            result = from;
        }

        return result;
    }
}
