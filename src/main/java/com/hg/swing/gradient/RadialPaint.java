/*
 * Paint that colors each pixel by its distance from a center point, scaled so that the circle of
 * the given radius maps to 1. The constructor checks and copies its inputs and fixes the
 * transparency once. Each createContext() makes a RadialContext that shares this paint's
 * GradientCache and passes the stops, cycle method and color space to GradientPaintContext.
 * fillRaster then turns each pixel's position into a color through colorAt.
 */
package com.hg.swing.gradient;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

/**
 * Circular gradient: the color of a point is looked up by its distance from the center, divided by
 * the radius (0 at the center, 1 on the circle), over the given stops.
 */
public class RadialPaint implements Paint {
	private Point2D center;
	private float radius;
	private float[] fractions;
	private Color[] colors;
	private CycleMethod cycleMethod;
	private ColorInterpolation colorSpace = ColorInterpolation.SRGB;
	private GradientCache cache = new GradientCache();
	private int transparency = Transparency.OPAQUE;

	public RadialPaint(Point2D center, float radius, float[] fractions, Color[] colors) {
		this(center, radius, fractions, colors, CycleMethod.NO_CYCLE);
	}

	public RadialPaint(Point2D center, float radius, float[] fractions, Color[] colors, CycleMethod cycleMethod) {
		// Distances are divided by the radius, so it must be positive.
		if(radius <= 0) {
			throw new IllegalArgumentException("Radius must be greater than 0");
		}
		// Fractions and colors pair one to one, and at least two stops are required.
		if(fractions.length != colors.length || colors.length < 2) {
			throw new IllegalArgumentException("Need at least two colors, one for each fraction");
		}
		// Copies keep later changes to the caller's point or arrays out of the paint; the Color
		// objects themselves are shared.
		this.center = (Point2D)center.clone();
		this.radius = radius;
		this.fractions = fractions.clone();
		this.colors = colors.clone();
		this.cycleMethod = cycleMethod;
		// Any stop with alpha below 255 makes the whole paint TRANSLUCENT; otherwise
		// getTransparency reports OPAQUE.
		for(int i = 0; i < colors.length; i++) {
			if(colors[i].getAlpha() != 255) {
				transparency = Transparency.TRANSLUCENT;
			}
		}
	}

	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
			AffineTransform xform, RenderingHints hints) {
		// The same cache goes to every context, so the color ramp built for one fill is reused by
		// the next.
		return new RadialContext(cache, cm, deviceBounds, userBounds, xform, hints);
	}

	public int getTransparency() {
		return transparency;
	}

	/** Maps each device pixel back to user space and takes its distance from the center. */
	class RadialContext extends GradientPaintContext {
		private float cx, cy;

		RadialContext(GradientCache cache, ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
				AffineTransform xform, RenderingHints hints) {
			super(cache, cm, deviceBounds, userBounds, xform, hints, fractions, colors,
					RadialPaint.this.cycleMethod, RadialPaint.this.colorSpace);
			// The center is read once per context, as floats for the per-pixel loop.
			cx = (float)center.getX();
			cy = (float)center.getY();
		}

		protected void fillRaster(int[] pixels, int off, int adjust, int x, int y, int w, int h) {
			for(int j = 0; j < h; j++) {
				// Samples at the pixel center, not its top-left corner.
				float py = y + j + 0.5f;
				for(int i = 0; i < w; i++) {
					float px = x + i + 0.5f;
					// The inherited m00 through m12 act as the device-to-user matrix; subtracting
					// the center makes (ux, uy) the user-space offset from it.
					float ux = m00 * px + m01 * py + m02 - cx;
					float uy = m10 * px + m11 * py + m12 - cy;
					// Example: radius 50 and an offset of (30, 40) give a distance of 50 and
					// position 1.0, the last stop. Points past the circle give values above 1,
					// which are left to colorAt.
					pixels[off++] = colorAt((float)Math.sqrt(ux * ux + uy * uy) / radius);
				}
				// adjust skips the raster's extra ints at the end of each row, so off lands on the
				// next row's first pixel.
				off += adjust;
			}
		}
	}
}
