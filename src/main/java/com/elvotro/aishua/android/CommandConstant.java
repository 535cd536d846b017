/*
 * Builds the byte commands sent to the reader. Fixed requests are converted once from hex strings
 * into static arrays, while the card-data and card-number requests are assembled on each call with
 * a timer byte and, for card data, variable-length fields.
 */
package com.elvotro.aishua.android;

import com.a3650.fsk.lib.TypeConversion;

public class CommandConstant {
	
	public static byte[] RRQUEST_GETKSN= TypeConversion.hexStringToByte("000200040000".toUpperCase());
	public static byte[] RRQUEST_CARD= TypeConversion.hexStringToByte("".toUpperCase());
	
	public static byte[] TEST_CMD=TypeConversion.hexStringToByte("112233445566778899001122334455667788990011223344556677889900112233445566778899001122334455667788990011223344556677889900112233445566778899001122334455667788990011223344556677889900".toUpperCase());
	
	public static byte[] SET_F2F_HEIHT=null;
	public static byte[] SET_F2F_LOW=null;
	
	public static byte[] RRQUEST_EXIT= TypeConversion.hexStringToByte("000907040000".toUpperCase());
	
	/**
	 * Layout: seven header bytes, then a length byte and the random bytes, then a length byte and
	 * the data bytes; a null array still takes its zero length byte. Example: 8 random bytes and 4
	 * data bytes give cmdlen 9+8+4=21, so bytes 4 and 5 hold 21-6=15 as high byte 0 and low byte
	 * 15.
	 */
	public byte[] RRQUEST_CARDDATA(int ctrlmode ,byte[] random, byte[] data,int Timer)
	{
	    int cmdlen=9;
	    if(random!=null)
	    	cmdlen+=random.length;
	    if(data!=null)
	    	cmdlen+=data.length;
	    
	    int index=7;
	    byte[] cmd=new byte[cmdlen];
	    cmd[0]=(byte)0x00;
		cmd[1]=(byte)0x02;
		cmd[2]=(byte)0x03;
		cmd[3]=(byte)Timer;
		cmd[4]=(byte) ((cmd.length-6)/256);
	    cmd[5]=(byte) ((cmd.length-6)%256);	
	    cmd[6]=(byte)ctrlmode;
	    if(random!=null)
	    {
	    	cmd[index]=(byte)random.length;
	    	index++;
	    	System.arraycopy(random, 0, cmd,index, random.length);
	    	index+=random.length;
	    }
	    else
	    {
	    	cmd[index]=(byte)0x00;
	    	index++;
	    }
	    
	    if(data!=null)
	    {
	    	cmd[index]=(byte)data.length;
	    	index++;
	    	System.arraycopy(data, 0, cmd,index, data.length);
	    	index+=data.length;
	    }  
	    else
	    {
	    	cmd[index]=(byte)0x00;
	    	index++;
	    }
		return cmd;
	}
	
	/**
	 * A fresh array is converted on every call, so writing the timer into byte 3 never alters a
	 * shared copy.
	 */
	public byte[] RRQUEST_CARDNO(int timer)
	{
		byte[] RRQUEST_CARDNO=TypeConversion.hexStringToByte("0003001c0000".toUpperCase());
		RRQUEST_CARDNO[3]=(byte) timer;
		return RRQUEST_CARDNO;
	}
	
}
