package com.a3650.fsk.conversion;

/**
 * 编码结果: code 为 16 位小端 PCM, index 为其字节数
 */
public class FskEnCodeResult {
	public byte[] code = null;
	public int index = 0;
}
