package com.hg.swing.gradient;

import java.awt.image.ColorModel;
import java.lang.ref.SoftReference;

/**
 * The color ramp of one gradient paint, built by its first context and shared by the later ones.
 * The tables sit behind soft references so memory pressure may drop them; they are then rebuilt.
 */
public class GradientCache {
	ColorModel cachedColorModel;
	SoftReference cachedColorTable;
	SoftReference cachedSegmentTables;
	float[] cachedSegmentSpans;
	boolean cachedUseTable;
	int cachedLastIndex;
}
