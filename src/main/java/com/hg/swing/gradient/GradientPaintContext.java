package com.hg.swing.gradient;

import java.awt.Color;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

/**
 * Base for gradient paints: subclasses map each device pixel to a gradient position in fillRaster
 * and look its color up through colorAt.
 */
abstract class GradientPaintContext implements PaintContext {
	protected ColorModel colorModel;
	/**
	 * 24-bit RGB model with no alpha, chosen only when every stop color is fully opaque.
	 */
	private static ColorModel defaultModel = new DirectColorModel(24, 0xff0000, 0xff00, 0xff);

	protected static ColorModel cachedModel;
	/**
	 * Shared by all contexts and guarded by the synchronized obtainRaster and cacheRaster; the
	 * weak reference lets an idle raster be collected.
	 */
	protected static WeakReference cachedRaster;
	protected Raster raster;

	protected CycleMethod cycleMethod;
	protected ColorInterpolation colorSpace;
	
	protected float m00, m01, m10, m11, m02, m12;
    
	protected boolean useTable;
	protected int lastIndex;
	
	protected int[] colorTable;
	private int[][] segmentTables;
	private float[] segmentSpans;
	private float[] stops;
	private int opaqueMask;

	private static final int[] toLinear = new int[256];
	private static final int[] toSrgb = new int[256];
	
	static {
		for (int i = 0; i < 256; i++){
			toLinear[i] = linearize(i);
			toSrgb[i] = gammaEncode(i);
		} 
	}
	
    protected static final int SAMPLES = 256;
    protected static final int MAX_BYTE = 255;
    private static final int MAX_SPAN = 5000;
    
	/**
	 * Constructor for GradientPaintContext.
	 *
	 * Takes all parameters of the gradient, pre-calculates the color ramp and
	 * stores them for reuse, in case the paint is used more than once or in
	 * multiple threads.
	 * 
	 * @param cache {@link GradientCache} used to store and retrieve pre-calculated gradient info
	 * @param cm {@link ColorModel} that receives the <CODE>Paint</CODE> data.
	 * @param deviceBounds The device space bounding box of the graphics primitive being rendered.
	 * @param userBounds The user space bounding box of the graphics primitive being rendered.
	 * @param xform The <CODE>Paint</CODE>Context transform.
	 * @param hints The <CODE>RenderingHints</CODE> to be used for the gradient color calculation.
	 * @param stops an array specifying the fractional positions within the range 0.0 to 1.0.
	 * @param colors an array of Color values corresponding to each of the fractional positions defined in the float array.
	 * @param cycleMethod either <code>CycleMethod.NO_CYCLE</code>, <code>CycleMethod.REPEAT</code> or <code>CycleMethod.REFLECT</code>
	 * @param colorSpace either <code>ColorInterpolation.SRGB</code> or <code>ColorInterpolation.LINEAR</code>
	 * 
	 * @see #colorAt(float)
	 */
	protected GradientPaintContext(GradientCache cache, ColorModel cm, Rectangle deviceBounds,
			Rectangle2D userBounds, AffineTransform xform, RenderingHints hints,
			float[] stops, Color[] colors, CycleMethod cycleMethod, ColorInterpolation colorSpace) {

		if (deviceBounds == null) {
		    throw new NullPointerException("Device bounds cannot be null");
		}
		if(userBounds == null) {
		    throw new NullPointerException("User bounds cannot be null");
		}
		if (xform == null) {
		    throw new NullPointerException("Transform cannot be null");
		}
		if (hints == null) {
		    throw new NullPointerException("RenderingHints cannot be null");
		}
		
		// Device pixels are mapped back to user space through the inverse of the drawing transform.
		AffineTransform gradientTransform;
		try {
		    gradientTransform = xform.createInverse();
		} catch (NoninvertibleTransformException e) {
		    gradientTransform = new AffineTransform();
		}
		double[] matrix = new double[6];
		gradientTransform.getMatrix(matrix);

		// getMatrix fills the array in the order m00, m10, m01, m11, m02, m12, which is why
		// indexes 1 and 2 go to m10 and m01.
		m00 = (float) matrix[0];
		m10 = (float) matrix[1];
		m01 = (float) matrix[2];
		m11 = (float) matrix[3];
		m02 = (float) matrix[4];
		m12 = (float) matrix[5];
		
		this.cycleMethod = cycleMethod;
		this.colorSpace = colorSpace;
		this.stops = stops;
		
		// Tables sit behind soft references, so either may have been collected; only the one
		// matching useTable is ever stored.
		int[] retrievedColorTable = cache.cachedColorTable != null ? (int[])cache.cachedColorTable.get() : null;
		int[][] retrievedSegmentTables = cache.cachedSegmentTables != null ? (int[][]) cache.cachedSegmentTables.get() : null;
		// Rebuild only when both references are empty; otherwise the ramp and its settings come
		// from the cache.
		if(retrievedColorTable == null && retrievedSegmentTables == null) {
			initTables(colors);
			cache.cachedColorModel = this.colorModel;
			cache.cachedSegmentSpans = this.segmentSpans;
			cache.cachedUseTable = this.useTable;
			if(this.useTable) {
				cache.cachedLastIndex = this.lastIndex;
				cache.cachedColorTable = new SoftReference(this.colorTable);
			} else {
				cache.cachedSegmentTables = new SoftReference(this.segmentTables);
			}
		} else {
			this.colorModel = cache.cachedColorModel;
			this.segmentSpans = cache.cachedSegmentSpans;
			this.useTable = cache.cachedUseTable;
			this.colorTable = retrievedColorTable;
			this.lastIndex = cache.cachedLastIndex;
			this.segmentTables = retrievedSegmentTables;
		}
	}

	private void initTables(Color[] colors) {

		Color[] adjustedColors;
		
		if(this.colorSpace == ColorInterpolation.LINEAR) {
			// In LINEAR interpolation, colors come as sRGB but are interpolated as linear
			// so we need to convert them to linear RGB before doing the interpolation

			adjustedColors = new Color[colors.length];
			// Only the color components are linearized; alpha passes through unchanged.
			for(int i = 0; i < colors.length; i++) {
				int argb = colors[i].getRGB();
				int alpha = argb >>> 24;
				int red = toLinear[(argb >> 16) & 0xFF];
				int green = toLinear[(argb >> 8) & 0xFF];
				int blue = toLinear[argb & 0xFF];
				adjustedColors[i] = new Color(red, green, blue, alpha);
			}
		} else {
			adjustedColors = colors;
		}
		
		// calculate the length of each segment of the gradient.
		this.segmentSpans = new float[stops.length - 1];
		
		// One segment per pair of adjacent stops, so colors needs one entry per stop. Example:
		// stops {0, 0.25, 1} give spans {0.25, 0.75}.
		for (int i = 0; i < this.segmentSpans.length; i++) {
			this.segmentSpans[i] = this.stops[i + 1] - this.stops[i];
		}
		
		this.opaqueMask = 0xff000000;
		this.segmentTables = new int[this.segmentSpans.length][];

		float minSpan = 1.0f;
		for(int i = 0; i < this.segmentSpans.length; i++)
			minSpan = (minSpan > this.segmentSpans[i]) ? this.segmentSpans[i] : minSpan;

		int computedSize = 0;
		for (int i = 0; i < this.segmentSpans.length; i++) {
			// Sizes every segment relative to the narrowest one at 256 samples each. Example:
			// spans {0.25, 0.75} give 256 + 768 = 1024, under MAX_SPAN, so a single table is
			// built. One very narrow segment pushes the total past 5000 and switches to fixed
			// 256-entry tables per segment.
			computedSize += this.segmentSpans[i] / minSpan * SAMPLES;
		}

		if (computedSize > MAX_SPAN) { // use uniform tables implementation
			buildUniformTables(adjustedColors);
		} else {
			buildSegments(adjustedColors, minSpan);
		}
		
		// Use default color model if every used color is opaque.
		if ((opaqueMask >>> 24) == 255) {
			this.colorModel = defaultModel;
		} else {
			this.colorModel = ColorModel.getRGBdefault();
	    }
	}
	
	private void buildSegments(Color[] colors, float minSpan) {
		this.useTable = true;
		int tabSize = 1; // size of the color table
		for (int segmentIndex = 0; segmentIndex < this.segmentTables.length; segmentIndex++) {
			// calculate number of steps in current table segment
			int segmentSize = (int) ((this.segmentSpans[segmentIndex] / minSpan) * MAX_BYTE);
			tabSize += segmentSize;
			this.segmentTables[segmentIndex] = new int[segmentSize];

			int rgb1 = colors[segmentIndex].getRGB();
			int rgb2 = colors[segmentIndex + 1].getRGB();

			interpolateRamp(rgb1, rgb2, this.segmentTables[segmentIndex]);

			this.opaqueMask &= rgb1;
			this.opaqueMask &= rgb2;
		}

		this.colorTable = new int[tabSize];
		int pos = 0;
		
		for (int i = 0; i < this.segmentTables.length; i++) {
			System.arraycopy(this.segmentTables[i], 0, this.colorTable, pos,
					this.segmentTables[i].length);
			pos += this.segmentTables[i].length;
		}

		// set last color
		this.colorTable[this.colorTable.length - 1] = colors[colors.length - 1].getRGB();

		if(this.colorSpace == ColorInterpolation.LINEAR) {
			// If interpolation is LINEAR, colors are already in linear RGB
			// We encode them back since we are in SRGB.
			for(int i = 0; i < this.colorTable.length; i++)
				this.colorTable[i] = encodePixel(this.colorTable[i]);
		}
		
		this.lastIndex = colorTable.length - 1;
	}

	private void buildUniformTables(Color[] colors) {
		this.useTable = false;

		for (int i = 0; i < this.segmentTables.length; i++) {
			this.segmentTables[i] = new int[SAMPLES];

			int rgb1 = colors[i].getRGB();
			int rgb2 = colors[i + 1].getRGB();

		    interpolateRamp(rgb1, rgb2, this.segmentTables[i]);

			this.opaqueMask &= rgb1;
			this.opaqueMask &= rgb2;
		}

		if(this.colorSpace == ColorInterpolation.LINEAR) {
			// If interpolation is LINEAR, colors are already in linear RGB
			// We encode them back since we are in SRGB.
			for (int i = 0; i < this.segmentTables.length; i++) {
				for (int j = 0; j < this.segmentTables[i].length; j++) {
					this.segmentTables[i][j] = encodePixel(this.segmentTables[i][j]);
				}
			}
		}
	}

	private void interpolateRamp(int rgb1, int rgb2, int[] table) {
		// Entry i is c1 + i * (c2 - c1) / length, so the ramp never reaches rgb2; the next segment
		// starts there.
		final float m = 1.0f / table.length;
		
	    // Extract components
	    int r1 = (rgb1 >> 16) & 0xFF;
	    int g1 = (rgb1 >>  8) & 0xFF;
	    int b1 = (rgb1 >>  0) & 0xFF;
	    int r2 = (rgb2 >> 16) & 0xFF;
	    int g2 = (rgb2 >>  8) & 0xFF;
	    int b2 = (rgb2 >>  0) & 0xFF;
	    int a1 = (rgb1 >> 24) & 0xFF;
	    int a2 = (rgb2 >> 24) & 0xFF;

	    // Compute deltas
	    r2 -= r1;
	    g2 -= g1;
	    b2 -= b1;
	    a2 -= a1;

	    for (int i = 0; i < table.length; i++) {
			// Compute new r,g,b values as a function of i and cache the result
			// (add 0.5 for rounding).
			int r = (int)(r1 + i * r2 * m + 0.5);
			int g = (int)(g1 + i * g2 * m + 0.5);
			int b = (int)(b1 + i * b2 * m + 0.5);
			int a = (int)(a1 + i * a2 * m + 0.5);
	
			table[i] = (a << 24) | (r << 16) | (g << 8) | b;
		}	
	}
	
	private int encodePixel(int rgb) {
		int alpha = (rgb >> 24) & 0xff;
		int red = toSrgb[(rgb >> 16) & 0xff];
		int green = toSrgb[(rgb >> 8) & 0xff];
		int blue = toSrgb[rgb & 0xff];
		return (alpha << 24) | (red << 16) | (green << 8) | blue;
	}
	
	/**
	 * Return the RGB color corresponding to a pixel of the gradient.
	 * Takes into account the unit (between 0.0 and 1.0) color position and the color model used by the graphics 
	 * to get the correct color. 
	 *  
 	 * @param point normalized location of the point whose color is to be determined
 	 * @return the color data for this point in this gradient.
	 */
	protected final int colorAt(float point) {
		// NO_CYCLE clamps to the end colors.
		if (this.cycleMethod == CycleMethod.NO_CYCLE) {
			if(point > 1.0f)
				point = 1.0f;
			else if(point < 0.0f)
		    	point = 0.0f;
		} else if (this.cycleMethod == CycleMethod.REPEAT) {
			// The int cast truncates toward zero, so a negative position leaves a negative
			// fraction. Example: -0.25 becomes -0.25, then 0.75.
			point = point - (int) point;
			if(point < 0.0f)
				point = point + 1.0f;
		} else { // this.cycleMethod == CycleMethod.REFLECT
			// REFLECT mirrors around 0, then runs every odd period backwards. Example: 1.25 gives
			// floor 1, so the position is 0.75.
			if(point < 0.0f)
				point = -point;
			
		    int floor = (int) point;
    		point = point - floor;

			if ((floor & 1) == 1) {
				point = 1.0f - point;
			}
		}
			
	    // use the color table if possible
		if (useTable) {
			// Position 1.0 gives lastIndex, the slot holding the final stop color.
			int index = (int) (point * lastIndex);
			return colorTable[index];
		}
		
		// point lies on a "segment"
		for (int segmentIndex = 0; segmentIndex < this.segmentTables.length; segmentIndex++) {
			// Segments are searched in order, so a position equal to a stop falls into the
			// following segment.
			if (point < this.stops[segmentIndex + 1]) {
				int index = (int) (((point - this.stops[segmentIndex]) / this.segmentSpans[segmentIndex]) * MAX_BYTE);	
				return this.segmentTables[segmentIndex][index];
			}
		}
	
		// returning the end color if the gradient is NO_CYCLE
		int lastSegmentTable = this.segmentTables.length - 1;
		int lastColor = this.segmentTables[lastSegmentTable].length - 1;
		return this.segmentTables[lastSegmentTable][lastColor];
	}

	// sRGB component to linear RGB component
    private static int linearize(int srgb) {
    	// sRGB decoding curve, linear below 0.04045, rounded back to 8 bits. Example: input 10
    	// gives about 0.77, stored as 1.
    	float value = srgb/255.0f;
    	if(value <= 0.04045f)
    		value = value / 12.92f;
    	else
    		value = (float) Math.pow((value + 0.055)/1.055, 2.4);
    	return Math.round(value * 255);
    }
    
    // linear RGB component to sRGB component
    private static int gammaEncode(int linear) {
    	float value = linear/255.0f;
    	if(value <= 0.0031308)
    		value = value * 12.92f;
    	else
    		value = 1.055f * (float) Math.pow(value, 1/2.4) - 0.055f;
    	return Math.round(value * 255);
    }
    
	// Now we implement the PaintContext interface
	/**
	 * Returns a raster containing the colors generated for the graphics operation.
	 * 
	 * @param x the x coordinate of the area in device space for which colors are generated.
	 * @param y the y coordinate of the area in device space for which colors are generated.
	 * @param w the width of the area in device space.
	 * @param h the height of the area in device space.
	 */
	public final Raster getRaster(int x, int y, int w, int h) {
		// The raster is reused while it is at least w by h, so it may be wider than the requested
		// area.
		Raster outRaster = this.raster;
		if (outRaster == null || outRaster.getWidth() < w || outRaster.getHeight() < h) {
			outRaster = obtainRaster(this.colorModel, w, h);
			this.raster = outRaster;
		}

		DataBufferInt dataBuffer = (DataBufferInt)outRaster.getDataBuffer();
		int[] pixels = dataBuffer.getBankData()[0];
		int off = dataBuffer.getOffset();
		SinglePixelPackedSampleModel sppsm = (SinglePixelPackedSampleModel)outRaster.getSampleModel();
		// Skips the unused tail of each row. Example: stride 100 with w 80 gives adjust 20.
		int adjust = sppsm.getScanlineStride() - w;

		fillRaster(pixels, off, adjust, x, y, w, h);
		return outRaster;
	}

	/**
	 * Fill array of pixels
	 *  
	 * @param pixels
	 *            the array of pixels to populate
	 * @param off
	 *            the offset in the array to start filling pixels
	 * @param adjust
	 *            offset to apply for each scanLine
	 * @param x
	 *            the X coordinate of the area to start filling pixels
	 * @param y
	 *            the Y coordinate of the area to start filling pixels
	 * @param w
	 *            width of the area to fill
	 * @param h
	 *            height of the area to fill
	 */
	protected abstract void fillRaster(int pixels[], int off, int adjust, int x, int y, int w, int h);
	
	/**
	 * A cached raster is handed out once and the cache is then cleared, so two contexts never
	 * write into the same pixels.
	 */
	private static synchronized Raster obtainRaster(ColorModel cm, int w, int h) {
		if (cm == cachedModel) {
			if (cachedRaster != null) {
				Raster ras = (Raster) cachedRaster.get();
				if (ras != null && ras.getWidth() >= w && ras.getHeight() >= h) {
					cachedRaster = null;
					return ras;
				}
			}
		}
		return cm.createCompatibleWritableRaster(w, h);
	}
	
	/**
	 * Keeps the existing cached raster when it covers the new one or has at least as many pixels.
	 */
	private static synchronized void cacheRaster(ColorModel cm, Raster ras) {
		if (cachedRaster != null) {
			Raster cras = (Raster) cachedRaster.get();
			if (cras != null) {
				int cw = cras.getWidth();
				int ch = cras.getHeight();
				int iw = ras.getWidth();
				int ih = ras.getHeight();
				if (cw >= iw && ch >= ih)
					return;
				if (cw * ch >= iw * ih)
					return;
			}
		}
		cachedModel = cm;
		cachedRaster = new WeakReference(ras);
	}
    
	/**
	 * Called to release the resources used by this context.
	 */
	public final void dispose() {
		if (this.raster != null) {
		    // Handing the raster back and dropping this context's reference stops this context
		    // from writing into it after another context has taken it.
		    cacheRaster(this.colorModel, this.raster);
		    this.raster = null;
		}
	}
    
	/**
	 * Return the ColorModel of the output.
	 */
	public final ColorModel getColorModel() {
	    return this.colorModel;
	}
}
