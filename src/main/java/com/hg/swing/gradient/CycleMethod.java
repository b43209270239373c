package com.hg.swing.gradient;

/**
 * How a gradient goes on beyond its end points.
 */
public enum CycleMethod {
	/** the end colors fill the rest */
	NO_CYCLE,
	/** the gradient runs back and forth */
	REFLECT,
	/** the gradient starts over */
	REPEAT;

	/** Another name for REPEAT. */
	public static final CycleMethod CYCLIC = REPEAT;
}
