/*
 * Hands objects to the clipboard or drag and drop, each under its own flavor. A lookup walks
 * flavors in order and returns data at the same index, so the first equal flavor wins.
 */
package com.hg.swing;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Offers data[i] under flavors[i]; the arrays run in parallel.
 */
public class ArrayTransferable implements Transferable {
	protected Object[] data;
	protected DataFlavor[] flavors;

	public ArrayTransferable(Object[] data, DataFlavor[] flavors) {
		this.data = data;
		this.flavors = flavors;
	}

	public DataFlavor[] getTransferDataFlavors() {
		// Returns a copy, so callers cannot reorder the array the lookups index into.
		return flavors.clone();
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		for (int i = 0; i < flavors.length; i++) {
			if (flavors[i].equals(flavor)) {
				return true;
			}
		}
		return false;
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		for (int i = 0; i < flavors.length; i++) {
			if (flavors[i].equals(flavor)) {
				return data[i];
			}
		}
		throw new UnsupportedFlavorException(flavor);
	}
}
