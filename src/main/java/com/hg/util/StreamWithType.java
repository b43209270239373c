/*
 * Pairs an input stream with a type string, both fixed at construction and only readable
 * afterwards.
 */
package com.hg.util;

import java.io.InputStream;

/**
 * 输入流和其类型
 */
public class StreamWithType
{
	private InputStream stream;
	private String type;
	public StreamWithType(InputStream stream,String type)
	{
		this.stream=stream;
		this.type=type;
	}
	public InputStream getStream()
	{
		return stream;
	}

	public String getType()
	{
		return type;
	}
}
