/*
 * Runs a polling loop that pulls audio buffers from a SourceQueue, pushes them through the F2F
 * decoder, and writes each finished frame into the shared FskDecodeResult, updating its
 * decodeFlag; a decode error writes two zero bytes instead. The constructor must run first, since
 * it configures the decoder and turns off the result's leader-code check. beginDecode then blocks
 * its thread until another thread calls stopDecode.
 */
package com.a3650.fsk.conversion;

import com.a3650.fsk.lib.Logger;

import elvotro.ftfcoder.decode;

/**
 * Decodes F2F audio by feeding queued sample buffers to its decoder. Each decoded frame
 * goes into the result without header checking.
 */
public class F2FDecodeWithJava implements FskDecodeImpl{

    static Logger logger = Logger.getLogger(FskDecode.class);

    /**
     * Each instance has its own decoder, and the constructor sets its parameters.
     */
    private decode dec = new decode();
    private FskCodeParams fskCodeParams = null;
    private SourceQueue sourceQueue = null;

    FskDecodeResult fskDecodeResult = null;

    /**
     * Volatile so that a stopDecode call from another thread is seen by the loop in beginDecode.
     */
    private volatile boolean isDecodeContinue = true;

    public F2FDecodeWithJava(FskCodeParams fskCodeParams, SourceQueue sourceQueue, FskDecodeResult fskDecodeResult){
        this.fskCodeParams = fskCodeParams;
        this.sourceQueue = sourceQueue;
        this.fskDecodeResult = fskDecodeResult;
        // With this off, a result in header mode skips the 0x4D leader test at the start of each
        // frame.
        this.fskDecodeResult.setCheckHeadLeaderCode(false);
        logger.error("frequency="+this.fskCodeParams.getSampleF()+"   band rate="+this.fskCodeParams.getBoundRate());
        dec.setSamplePara(this.fskCodeParams);
    }


    @Override
    public void beginDecode() {
        logger.error("F2F开始解码");
        fskDecodeResult.decodeFlag = FskDecodeResult.DECODING;
        int readLength = 0;
        byte[] source=null;
        decode.DecodeList decodelist;
        byte[] temp;
        byte[] readbyte;

        while (isDecodeContinue) {
            try {

                if (sourceQueue.size() > 0) {
                    // The first buffer comes from get() and fixes the array, and later rounds
                    // refill that same array through read(), so each later read is capped at the
                    // first buffer's length. A null from get() leaves source null, so the next
                    // round tries get() again.
                    if(source==null) {
                        source = sourceQueue.get();
                        if(source==null){
                            readLength=-1;
                        }else{
                            readLength=source.length;
                        }
                    }else{
                        readLength = sourceQueue.read(source);
                    }
                    dec.inputsample(source, readLength);

                    dec.getsamples();

                    decodelist= dec.GetFskData();

                    if (decodelist != null) {

                        if (decodelist.DecodeList_flag == 2) {

                            temp = decodelist.DecodeList_result;

                            // Keeps the bytes between the first and the last, so a 10-byte frame
                            // yields its bytes 1 to 8.
                            readbyte = new byte[temp.length - 2];
                            //去掉第一个00
                            System.arraycopy(temp, 1, readbyte, 0, readbyte.length);



                            fskDecodeResult.addResultWithNoHeader(readbyte, 0, readbyte.length);

                            fskDecodeResult.decodeFlag = fskDecodeResult.DECODEOK;

                        } else if (decodelist.DecodeList_flag == 3) {
                            fskDecodeResult.decodeFlag = fskDecodeResult.DECODEERR;

                            // Two zero bytes go into the queue in place of the failed frame.
                            temp = new byte[2];
                            fskDecodeResult.addResultWithNoHeader(temp, 0, temp.length);
                        }
                    }

                } else {
                    Thread.sleep(10);
                }
            } catch (Exception e) {

            }
        }


    }



    @Override
    public void stopDecode() {
        this.isDecodeContinue = false;
    }

    @Override
    public boolean getDecodeState() {
        return false;
    }

    @Override
    public FskDecodeResult getFskDecodeResult() {
        return null;
    }
}
