/*
 * Lists the device names that CommandControl gives a doubled input sample rate.
 */
package com.elvotro.aishua.android;

public class PhoneType {
    public static String[] TypeList= {"HTC ONE X"};


    /**
     * Each entry is a regular expression that must match the whole name, because String.matches is
     * used.
     */
    public static boolean mathes(String PhoneName)
    {
        boolean flag=false;
        int len=TypeList.length;
        for(int i=0;i<len;i++)
            if(PhoneName.matches(TypeList[i]))
            {
                flag=true;
                break;

            }
        return  flag;
    }
}
