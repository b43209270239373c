/*
 * Converts a long to its 8-byte big-endian form through DataOutputStream and back through
 * DataInputStream. Errors are swallowed and replaced by fixed fallback values.
 */
package com.hg.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * 长整型编码 
 * 长整型二进制化、二进制恢复 
 */
public class LongCodec
{ 
	/**
	 * Always yields 8 bytes for any long. For example, 1 becomes seven zero bytes followed by
	 * 0x01.
	 */
	public static byte[] toBytes(long value)
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos=new DataOutputStream(bos);

			dos.writeLong(value);
			dos.flush();
			dos.close();
			
			return bos.toByteArray();
		}
		catch(Exception e)
		{
			return new byte[0];
		}
	}

	/**
	 * Reads only the first 8 bytes. A null array or one shorter than 8 bytes ends in the catch and
	 * returns -1, the same result as decoding an encoded -1.
	 */
	public static long toLong(byte[] bytes)
	{
		try
		{
			DataInputStream dis =new DataInputStream(
						new ByteArrayInputStream(bytes));
			
			return dis.readLong(); 
		}
		catch(Exception e)
		{
			return -1;
		}
	}

}
