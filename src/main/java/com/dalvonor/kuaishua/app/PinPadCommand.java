package com.dalvonor.kuaishua.app;

import android.content.Context;
import android.util.Log;

import com.a3650.fsk.lib.Logger;
import com.elvotro.protol.android.CommandController;
import com.elvotro.protol.android.CommandReturn;
import com.elvotro.protol.android.CommandStateChangedListener;

import com.a3650.fsk.lib.TypeConversion;

import java.security.SecureRandom;

public class PinPadCommand {
	public CommandController cmdctrl;
	static Logger logger = Logger.getLogger(PinPadCommand.class);
	byte [] random = null;
	byte[] cash = "23347".getBytes();
	byte [] data = {0x11,0x12,0x13,0x14,
				0x15,(byte)0xAB,(byte)0xCD,
				0x11,0x12,0x13,0x14,0x15,
				(byte)0xAB,(byte)0xCD,0x11,0x12,0x13,0x14,
							0x15,(byte)0xAB,(byte)0xCD,0x11,0x12,
							0x13,0x14,0x15,(byte)0xAB,
							(byte)0xCD,'C','1','3','3','5',
							'A','7','9'};
	byte [] PAN = {0x12,0x34,0x56,0x78,(byte)0x90,0x19};
	byte [] pinkey = {0x00,0x00,0x00,0x00,0x00,0x00,
			0x00,0x00,0x00,0x00,0x00,0x00};
	byte [] mackey = {0x00,0x00,0x00,0x00,0x00,0x00};
	byte [] deskey = {0x00,0x00,0x00,0x00,0x00,0x00};
	
	byte [] vendor = "123456789012345".getBytes();
	byte [] terid = "32145678".getBytes();
	
	public PinPadCommand(Context context,CommandStateChangedListener listener)
	{
		cmdctrl = new CommandController(context,listener);
	}
	
	private static final SecureRandom secureRandom = new SecureRandom();
	
	private static byte[] newRandom(int length)
	{
		byte[] bytes = new byte[length];
		secureRandom.nextBytes(bytes);
		return bytes;
	}
	
	public boolean Get_CardTrack()
	{
		CommandReturn cmdret = new CommandReturn();
		String CardNo = "";
		cmdret = cmdctrl.Get_CardTrack(30);
		if(cmdret != null)
		{
			if(cmdret.Return_Track2 != null)
			{
				CardNo = TypeConversion.BinToHex(cmdret.Return_Track2, 0, cmdret.Return_Track2.length);
				CardNo = CardNo + "FF";
			}
			if(cmdret.Return_Track3 != null)
			{
				CardNo = CardNo + TypeConversion.BinToHex(cmdret.Return_Track3, 0, cmdret.Return_Track3.length);
				CardNo = CardNo + "FF";
			}
			if(!CardNo.equals(""))
			{
				cmdctrl.getlistener().onGetCardNo(CardNo);
				Log.d("elvotro", "PAN=" + TypeConversion.BinToHex(cmdret.Return_PAN, 0, 8));
				return true;
			}
		}
		return false;
	}

	public boolean Get_EncCardTrack()
	{
		CommandReturn cmdret = new CommandReturn();
		byte random[]={(byte)0x01,(byte)0x02,(byte)0x03,(byte)0x04,(byte)0x05,(byte)0x06,(byte)0x07,(byte)0x08,
				(byte)0x01,(byte)0x02,(byte)0x03,(byte)0x04,(byte)0x05,(byte)0x06,(byte)0x07,(byte)0x08};
		cmdret = cmdctrl.Get_EncTrack(0, 2, random, 50);
	
		if(cmdret != null && cmdret.Return_PSAMTrack!=null)
		{
			cmdctrl.getlistener().onGetKsn("磁道密文:\n"+TypeConversion.BinToHex(cmdret.Return_PSAMTrack, 0, cmdret.Return_PSAMTrack.length));
			logger.error("cmdtest getksn="+TypeConversion.BinToHex(cmdret.Return_PSAMTrack, 0, cmdret.Return_PSAMTrack.length));
			return true;
		}
		else
		{
			cmdctrl.getlistener().onGetKsn(null);
			logger.error("cmdtest getksn="+null);
			return false;
		}
	}
	
	public boolean getcardpsw(){
		boolean res=true;
		CommandReturn cmdret = new CommandReturn();
		byte random[]={(byte)0x01,(byte)0x02,(byte)0x03,(byte)0x04,(byte)0x05,(byte)0x06,(byte)0x07,(byte)0x08,
				(byte)0x01,(byte)0x02,(byte)0x03,(byte)0x04,(byte)0x05,(byte)0x06,(byte)0x07,(byte)0x08};
		cmdret = cmdctrl.Get_ExtCtrlConOperator(1, 1, 2,3, (byte)0x1C, random, cash,null,50);
	
		if(cmdret != null && cmdret.Return_PSAMTrack!=null)
		{
			StringBuffer buf=new StringBuffer();
			if(cmdret.Return_PSAMNo!=null){
				String pasmno=TypeConversion.BinToHex(cmdret.Return_PSAMNo, 0, cmdret.Return_PSAMNo.length);
				if(pasmno.length()>16){
					pasmno.substring(0,15);
				}
				buf.append(pasmno+";");
			}
			else{
				buf.append(";");
			}
			if(cmdret.Return_ENCCardNo!=null){
				buf.append(TypeConversion.BinToHex(cmdret.Return_ENCCardNo, 0, cmdret.Return_ENCCardNo.length)+";");
			}
			else{
				buf.append(";");
			}
			if(cmdret.Return_PSAMPIN!=null){
				buf.append(TypeConversion.BinToHex(cmdret.Return_PSAMPIN, 0, cmdret.Return_PSAMPIN.length)+";");
			}
			else{
				buf.append(";");
			}
			if(cmdret.Return_PSAMTrack!=null){
				buf.append(TypeConversion.BinToHex(cmdret.Return_PSAMTrack, 0, cmdret.Return_PSAMTrack.length)+";");
			}
			else{
				buf.append(";");
			}
			cmdctrl.getlistener().onGetKsn(buf.toString());
			logger.error(buf.toString());
			
		}
		else{
			res=false;
			cmdctrl.getlistener().onGetKsn(null);
			logger.error("cmdtest getksn="+null);
		}
		return res;
	}
	
	public boolean getCardNumber(){
		boolean res=true;
		CommandReturn cmdret = new CommandReturn();
		byte random[]=newRandom(16);
		cmdret = cmdctrl.Get_ExtCtrlConOperator(0, 1, 2, 3, (byte)0x1C, random,null,null, 50);
		if(cmdret != null && cmdret.Return_PSAMTrack!=null)
		{
			StringBuffer buf=new StringBuffer();
			buf.append(TypeConversion.BinToHex(random, 0, random.length)+";");
			if(cmdret.Return_PSAMNo!=null){
				String pasmno=TypeConversion.BinToHex(cmdret.Return_PSAMNo, 0, cmdret.Return_PSAMNo.length);
				if(pasmno.length()>16){
					pasmno.substring(0,15);
				}
				buf.append(pasmno+";");
			}
			else{
				buf.append(";");
			}
			if(cmdret.Return_ENCCardNo!=null){
				buf.append(TypeConversion.BinToHex(cmdret.Return_ENCCardNo, 0, cmdret.Return_ENCCardNo.length)+";");
			}
			else{
				buf.append(";");
			}
			if(cmdret.Return_PSAMTrack!=null){
				buf.append(TypeConversion.BinToHex(cmdret.Return_PSAMTrack, 0, cmdret.Return_PSAMTrack.length)+";");
			}
			else{
				buf.append(";");
			}
			cmdctrl.getlistener().onGetCardNo(buf.toString());
			logger.error(buf.toString());
			
		}
		else{
			res=false;
			cmdctrl.getlistener().onGetCardNo(null);
			logger.error("cmdtest getksn="+null);
		}
		return res;
	}
	
	public boolean getCardPin(){
		boolean res=true;
		CommandReturn cmdret = new CommandReturn();
		byte random[]=newRandom(16);
		cmdret = cmdctrl.Get_PIN(0, 0, null, random, null, 50);
		if(cmdret != null && cmdret.Return_PSAMPIN!=null)
		{
			StringBuffer buf=new StringBuffer();
			buf.append(TypeConversion.BinToHex(random, 0, random.length)+";");
			if(cmdret.Return_PSAMPIN!=null){
				buf.append(TypeConversion.BinToHex(cmdret.Return_PSAMPIN, 0, cmdret.Return_PSAMPIN.length)+";");
			}
			else{
				buf.append(";");
			}
			cmdctrl.getlistener().onGetKsn(buf.toString());
			logger.error(buf.toString());
			
		}
		else{
			res=false;
			cmdctrl.getlistener().onGetKsn(null);
			logger.error("cmdtest getksn="+null);
		}
		return res;
	}
	
	public boolean getcardpsw2(){
		boolean res=true;
		CommandReturn cmdret = new CommandReturn();
		byte random[]={(byte)0x01,(byte)0x02,(byte)0x03,(byte)0x04,(byte)0x05,(byte)0x06,(byte)0x07,(byte)0x08,
				(byte)0x01,(byte)0x02,(byte)0x03,(byte)0x04,(byte)0x05,(byte)0x06,(byte)0x07,(byte)0x08};
		cmdret = cmdctrl.Get_ExtConOperator(1, random, cash,null,50);
		if(cmdret != null && cmdret.Return_PSAMTrack!=null)
		{
			StringBuffer buf=new StringBuffer();
			buf.append("PSMMAC:"+TypeConversion.BinToHex(cmdret.Return_PSAMMAC, 0, cmdret.Return_PSAMMAC.length)+"\n");
			buf.append("PSAMNo:"+TypeConversion.BinToHex(cmdret.Return_PSAMNo, 0, cmdret.Return_PSAMNo.length)+"\n");
			buf.append("PSAMPIN:"+TypeConversion.BinToHex(cmdret.Return_PSAMPIN, 0, cmdret.Return_PSAMPIN.length)+"\n");
			buf.append("PSAMTrack:"+TypeConversion.BinToHex(cmdret.Return_PSAMTrack, 0, cmdret.Return_PSAMTrack.length)+"\n");
			buf.append("TerSerialNo:"+TypeConversion.BinToHex(cmdret.Return_TerSerialNo, 0, cmdret.Return_TerSerialNo.length)+"\n");
			cmdctrl.getlistener().onGetKsn(buf.toString());
			logger.error(buf.toString());
			
		}
		else{
			res=false;
			cmdctrl.getlistener().onGetKsn(null);
			logger.error("cmdtest getksn="+null);
		}
		return res;
	}
	
	public void getCardAndPassword()
	{
		CommandReturn cmdret = new CommandReturn();
		String Track2 ="1234567812345678";
		cmdret = cmdctrl.Get_ConOperator(1, Track2.getBytes(), "100".getBytes(), null, 50);
		if(cmdret != null && cmdret.Return_PSAMNo!=null)
		{
			cmdctrl.getlistener().onGetKsn("PSAM:"+TypeConversion.BcdToString(cmdret.Return_PSAMNo));
			logger.error("cmdtest getksn="+TypeConversion.BcdToString(cmdret.Return_PSAMNo));
		}
		else
		{
			cmdctrl.getlistener().onGetKsn(null);
			logger.error("cmdtest getksn="+null);
		}
	}
	
	
	public void getKSN()
	{
		CommandReturn cmdret = new CommandReturn();
		cmdret = cmdctrl.Get_PsamNo();
		if(cmdret != null && cmdret.Return_PSAMNo!=null)
		{
			cmdctrl.getlistener().onGetKsn("PSAM:"+TypeConversion.BcdToString(cmdret.Return_PSAMNo));
			logger.error("cmdtest getksn="+TypeConversion.BcdToString(cmdret.Return_PSAMNo));
		}
		else
		{
			cmdctrl.getlistener().onGetKsn(null);
			logger.error("cmdtest getksn="+null);
		}
	}
}
