/*
 * Groups shared constants; the nested class holds one key index value.
 */
package com.dalvonor.kuaishua.menu.reader.bluetooth.common;

public class Const {

	public static class KeyIndexConst {

		public static final int KSN_INITKEY_INDEX = 1;

	}
	


}
