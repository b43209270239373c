package com.hg.swing;

/**
 * An image that still holds its encoded bytes, so they can be reused instead of encoded again.
 */
public interface CachedImage {
	public String getFormat();

	public byte[] getData();
}
