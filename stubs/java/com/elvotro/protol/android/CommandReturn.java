/*
 * Stand-in for the PIN-pad card reader's SDK (com.elvotro.protol.android), which can't be had here:
 * what a reader command answers. null = not in this answer. See CommandController.
 */
package com.elvotro.protol.android;

public class CommandReturn {
	public byte[] Return_PSAMNo;
	public byte[] Return_ENCCardNo;
	public byte[] Return_PSAMTrack;
	public byte[] Return_PSAMPIN;
	public byte[] Return_PSAMMAC;
	public byte[] Return_TerSerialNo;
	public byte[] Return_PAN;
	public byte[] Return_Track2;
	public byte[] Return_Track3;
}
