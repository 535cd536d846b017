/*
 * Chooses the F2F or FSK decoder from the parameters' comm type and forwards start, stop and state
 * calls to it; both decoders write into the FskDecodeResult passed here.
 */
package com.a3650.fsk.conversion;

import com.a3650.fsk.lib.Logger;

public class FskDecode {

    static Logger logger = Logger.getLogger(FskDecode.class);

    FskDecodeResult fskDecodeResult=null;

    FskDecodeImpl fskDecodeImpl = null;

    public FskDecode(FskCodeParams fskCodeParams, SourceQueue sourceQueue, FskDecodeResult fskDecodeResult){
        this.fskDecodeResult = fskDecodeResult;
        // For any other comm type fskDecodeImpl stays null, and the forwarding methods then throw
        // NullPointerException.
        if(fskCodeParams.getCommType().equals(FskCodeParams.CommType.COM_F2F)) {
            fskDecodeImpl = new F2FDecodeWithJava(fskCodeParams, sourceQueue,fskDecodeResult);
        }else if(fskCodeParams.getCommType().equals(FskCodeParams.CommType.COM_FSK)){
            fskDecodeImpl = new FSKDecodeWithJava(fskCodeParams, sourceQueue,fskDecodeResult);
        }
    }


    /**
     * Blocks the calling thread until stopDecode is called from another thread.
     */
    public void beginDecode(){
        fskDecodeImpl.beginDecode();
    }


    public void stopDecode(){
        fskDecodeImpl.stopDecode();
    }


    public boolean getDecodeState(){
       return fskDecodeImpl.getDecodeState();
    }
}
