/*
 * Polling loop built like F2FDecodeWithJava but backed by the FSK decoder. It pulls audio buffers
 * from the SourceQueue, feeds them to the decoder and writes each finished frame into the shared
 * FskDecodeResult, updating its decodeFlag; a decode error writes two zero bytes instead. After
 * construction, beginDecode holds its thread until stopDecode clears the volatile flag from
 * another thread.
 */
package com.a3650.fsk.conversion;

import com.a3650.fsk.lib.Logger;
import com.a3650.fsk.lib.TypeConversion;

import elvotro.fskcoder.decode;

public class FSKDecodeWithJava implements FskDecodeImpl {


    static Logger logger = Logger.getLogger(FskDecode.class);

    /**
     * Each instance has its own decoder, and the constructor sets its parameters.
     */
    private decode dec = new decode();
    private FskCodeParams fskCodeParams = null;
    private SourceQueue sourceQueue = null;

    FskDecodeResult fskDecodeResult = null;

    private volatile boolean isDecodeContinue = true;

    public FSKDecodeWithJava(FskCodeParams fskCodeParams,SourceQueue sourceQueue,FskDecodeResult fskDecodeResult){
        this.fskCodeParams = fskCodeParams;
        this.sourceQueue = sourceQueue;
        this.fskDecodeResult = fskDecodeResult;
        this.fskDecodeResult.setCheckHeadLeaderCode(false);
        logger.error("frequency="+this.fskCodeParams.getSampleF()+"   band rate="+this.fskCodeParams.getBoundRate());
        // Decoder parameters are set here, before beginDecode feeds any samples.
        dec.setSamplePara(this.fskCodeParams);
    }


    @Override
    public void beginDecode() {
        logger.error("开始解码");
        fskDecodeResult.decodeFlag = FskDecodeResult.DECODING;
        int readLength = 0;
        byte[] source=null;
        decode.DecodeList decodelist;
        byte[] temp;
        byte[] readbyte;

        while (isDecodeContinue){
            try {

                if (sourceQueue.size() > 0) {
                    // The first buffer is taken whole with get(). After that, read() refills the
                    // same array and returns how many bytes it wrote, so later reads never exceed
                    // the first buffer's length.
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

                            // Drops the first and last bytes of the frame, so a 6-byte frame
                            // yields 4 bytes.
                            readbyte = new byte[temp.length - 2];
                            //去掉第一个00
                            System.arraycopy(temp, 1, readbyte, 0, readbyte.length);


                            fskDecodeResult.addResultWithNoHeader(readbyte, 0, readbyte.length);

                            fskDecodeResult.decodeFlag = fskDecodeResult.DECODEOK;

                            logger.error("接收到的数据:"+TypeConversion.byte2hex(fskDecodeResult.data));

                        } else if (decodelist.DecodeList_flag == 3) {
                            fskDecodeResult.decodeFlag = fskDecodeResult.DECODEERR;
                            temp = new byte[2];
                            fskDecodeResult.addResultWithNoHeader(temp, 0, temp.length);
                        }
                    }

                } else {
                    // Waits 10 ms when the queue is empty instead of spinning.
                    Thread.sleep(10);
                }
            } catch (Exception e) {

            }
        }

    }



    @Override
    public void stopDecode() {
        // The loop notices this at its next check, after at most one 10 ms sleep or one decode
        // round.
        this.isDecodeContinue = false;
    }

    @Override
    public boolean getDecodeState() {
        // Always false, whatever the loop is doing.
        return false;
    }

    @Override
    public FskDecodeResult getFskDecodeResult() {
        return null;
    }
}
