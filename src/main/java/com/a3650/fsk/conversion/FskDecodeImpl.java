/*
 * Contract shared by the F2F and FSK decoders that FskDecode drives.
 */
package com.a3650.fsk.conversion;

public interface FskDecodeImpl {

    void beginDecode();

    void stopDecode();

    boolean getDecodeState();

    FskDecodeResult getFskDecodeResult();

}
