/*
 * Unchecked exception that carries only a message string. SizeLimitException extends it.
 */
package com.hg.util;

/**
 * 运行异常
 */
public class HgRuntimeException extends RuntimeException
{
	public HgRuntimeException(String msg)
	{
		super(msg);
	}
}
