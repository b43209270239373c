package com.hg.doc;

/**
 * The zoom of an editor view: document units (points) times factor give pixels.
 */
public class Zoom {
	public double factor = 1.0;

	public int scale(double v) {
		return (int) Math.round(v * factor);
	}

	/** Pixels back to document units. */
	public int unscale(int v) {
		return (int) Math.round(v / factor);
	}

	/** Width of a thin line at this zoom, at least one pixel. */
	public int getLineWidth() {
		return Math.max(1, (int) factor);
	}
}
