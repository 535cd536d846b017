/*
 * Holds one base URL in a static field that is not final, so any class can reassign it.
 */
package com.dalvonor.kuaishua.config;

public class GlobalAPIURLs{

	public static String baseurl = "https://mobile.gateway.example:443/";

}
