package com.hg.swing;

import java.awt.datatransfer.DataFlavor;

/**
 * Same as ArrayTransferable, under the name the drag handlers use.
 */
public class MultiTransferable extends ArrayTransferable {
	public MultiTransferable(Object[] data, DataFlavor[] flavors) {
		super(data, flavors);
	}
}
