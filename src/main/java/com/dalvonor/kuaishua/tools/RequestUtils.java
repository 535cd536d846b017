/*
 * Produces a six-digit trace number that goes up by one on each call and is kept in shared
 * preferences under "proof".
 */
package com.dalvonor.kuaishua.tools;

import android.content.SharedPreferences;

import com.dalvonor.kuaishua.IApplication;

import java.text.DecimalFormat;

public class RequestUtils {

	public static final String getTraceNo(){
		SharedPreferences sp = IApplication.getSharePreferences();
		// With nothing stored, the default "000000" makes the first call return "000001".
		String originValue = sp.getString("proof", "000000");
		
		int value = 0;
		try{
			// A stored value that will not parse leaves value at 0, so the call returns "000000".
			value = Integer.valueOf(originValue) + 1;
		}catch(Throwable t){}
		
		// Wraps after the top value: a stored "999999" becomes 1000000, then 1, giving "000001".
		if(value>999999){
			value = 1;
		}
		
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
		// Pads with leading zeros, so 42 is formatted as "000042".
		df.applyPattern("000000");
		String result = df.format(value);
		
		sp.edit().putString("proof", result).commit();
		return result;
	}

}
