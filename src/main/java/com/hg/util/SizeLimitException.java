/*
 * Runtime error whose message states the exceeded size limit, formatted with
 * StringCodec.formatSize.
 */
package com.hg.util;

/**
 * 空间大小限制异常 
 */
public class SizeLimitException extends HgRuntimeException
{
	public SizeLimitException(long sizeLimit)
	{
		super("文件内容超出最大限制:"+ StringCodec.formatSize(sizeLimit));
	}
}
