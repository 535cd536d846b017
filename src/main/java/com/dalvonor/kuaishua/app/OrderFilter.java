/*
 * Input filter that caps a field at 20 characters and passes inserted text through
 * KuaishuaTools.filterLettersAndDigits before it is accepted.
 */
package com.dalvonor.kuaishua.app;

import android.text.InputFilter;
import android.text.Spanned;

import com.dalvonor.kuaishua.tools.KuaishuaTools;

public class OrderFilter implements InputFilter{

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		int len = source.length();
		String endstr = source.toString();
	    
		String s = "";
	    int oldlen = dest.length();
	    // Once the field holds 20 or more characters, every insertion is replaced with an empty
	    // string.
	    if(oldlen > 19){
	    	s = "";
	    } else {
	    	// Caps the field at 20. With 18 present, a 5-character paste is cut to 2 before
	    	// KuaishuaTools.filterLettersAndDigits.
	    	if((oldlen + len) > 20) {
		    	endstr = endstr.substring(0, 20 - oldlen);
		    }
		    // The whole source is filtered, not only the start to end range.
		    s = KuaishuaTools.filterLettersAndDigits(endstr);
	    }
		return s;
	}

}
