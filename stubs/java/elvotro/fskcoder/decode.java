/*
 * Stand-in for the absent FSK codec library (elvotro.fskcoder), which can't be had here: it
 * demodulates what the app's FskEncode produces. The detector and framing are those of the F2F
 * stand-in; the tones and baud rate (2200/1200 Hz, 1200 bd) come from the parameters, and the
 * 0x55 bytes of the FSK preamble are passed over like any byte before the 0x4D marker.
 */
package elvotro.fskcoder;

public class decode extends elvotro.ftfcoder.decode {
}
