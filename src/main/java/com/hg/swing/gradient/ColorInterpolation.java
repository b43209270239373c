package com.hg.swing.gradient;

/**
 * Color space in which the colors between two stops are computed.
 */
public enum ColorInterpolation {
	/** plain sRGB components */
	SRGB,
	/** linear RGB: stop colors are linearized, mixed, then encoded back to sRGB */
	LINEAR
}
