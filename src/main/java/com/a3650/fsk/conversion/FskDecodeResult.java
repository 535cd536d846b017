/*
 * Collects decoded bytes into a SourceQueue for readers, either directly or through frame
 * checking. Without header checking, bytes and arrays go straight into the queue. With it, bytes
 * arrive one at a time and are assembled as 0x4D, two length bytes, payload and an XOR checksum,
 * and a frame whose total XOR is zero has its payload queued. A daemon ReadTimerOut thread pushes
 * out any partial frame once about a second passes with no new byte. dataIndexObject guards frame
 * assembly and resultDataList guards queue reads.
 */
package com.a3650.fsk.conversion;

import com.a3650.fsk.lib.Logger;
import com.a3650.fsk.lib.TypeConversion;

public class FskDecodeResult {

    public static final int DECODEOK = 1;
    public static final int DECODING = 0;
    public static final int DECODEERR = 2;

    public static final int ONE = 65534;
    public static final int ZERO = -65536;


    static Logger logger = Logger.getLogger(FskDecodeResult.class);

    protected int decodeFlag;

    private boolean checkHeaderData=false;
    /**
     * Keeps the ReadTimerOut loop running; setReadTimerBool(false) ends the thread after its
     * current sleep.
     */
    private volatile boolean ReadTimerBool = true;



    protected SourceQueue resultDataList=null;
    //手机接收到的数据
    protected byte[] data=null;

    /**
     * Mutable write index into data that also serves as the lock for frame assembly and the timer
     * thread.
     */
    protected IntegerClass dataIndexObject = new IntegerClass();

    protected boolean checkHeadLeaderCode = true;

    private ReadTimerOut readTimerOut=null;


    private int headLength=0x04;
    private int dataLength=0;


    private boolean	fErr=false;
    /**
     * The last five bytes seen before the current one, newest at index 0, kept for
     * checkDataHeader.
     */
    private byte[] prefix = new byte[5];
    private int i=0;

    public static final int READ_OUT_TIME = 1000;
    public static final int READ_OUT_WAIT_TIME = 100;

    /**
     * Milliseconds left before the timer flushes. Each added byte resets it to 1000 and each 100
     * ms tick takes 100 off, so about ten quiet ticks trigger a flush.
     */
    private Integer outTime = READ_OUT_TIME;

    public FskDecodeResult(boolean checkHeaderData){
        this(checkHeaderData,true);
    }

    public FskDecodeResult(boolean checkHeaderData,boolean mCheckHeadLeaderCode){
        this.checkHeaderData = checkHeaderData;
        resultDataList=new SourceQueue();
        this.checkHeadLeaderCode = mCheckHeadLeaderCode;

        // The timer thread exists only in header mode, where partial frames can be left waiting.
        if(checkHeaderData){
            readTimerOut = new ReadTimerOut();
            readTimerOut.setDaemon(true);
            readTimerOut.start();
        }
    }

    public int getdecodeFlag(){
        return decodeFlag;
    }
    public void setReadTimerBool(boolean ReadTimerBool){
        this.ReadTimerBool=ReadTimerBool;
    }
    public void setdecodeFlag(int flag){
        decodeFlag= flag;
    }


    public void addResult(byte value){
        if(checkHeaderData){
            addResultWithHeader(value);
        }else{
            addResultWithNoHeader(value);
        }
    }


    public void addResult(byte[] values, int start, int length){
        if(checkHeaderData){
            addResultWithHeader(values,start,length);
        }else{
            addResultWithNoHeader(values,start,length);
        }
    }

    public void addResultWithNoHeader(byte value){
        synchronized (resultDataList) {
            if (data == null)
                data = new byte[1];
            data[0] = value;
            resultDataList.put(data);
        }
    }

    public void addResultWithNoHeader(byte[] values, int start, int length){
        if(values==null||values.length<start+length)return;
        synchronized (dataIndexObject) {
            resultDataList.put(values,start,length);
        }
    }

    public void addResultWithHeader(byte[] values, int start, int length){
        synchronized (dataIndexObject) {
            if (values != null && values.length >= start + length) {
                for (int i = start; i < start + length; i++) {
                    // Goes through addResult, so in header mode each byte enters the frame
                    // assembler; the lock on dataIndexObject is reentrant.
                    addResult(values[i]);
                }
            }
        }
    }



    public void addResultWithHeader(byte value){
        synchronized (dataIndexObject) {
            //validate code
            if (dataIndexObject.dataIndex == 0 && checkHeadLeaderCode) {
                checkDataHeader(value);
                if(fErr)return;
            }

            if (data == null) {
                data = new byte[512];
                dataIndexObject.dataIndex = 0;
            } else {
                // Grows when full: at index 512 the buffer becomes 768 bytes, with the old bytes
                // copied over.
                if (dataIndexObject.dataIndex >= data.length) {
                    byte[] temp = data;
                    data = new byte[dataIndexObject.dataIndex + 256];
                    System.arraycopy(temp, 0, data, 0, dataIndexObject.dataIndex);
                }
            }

            data[dataIndexObject.dataIndex] = value;

            dataIndexObject.dataIndex++;
            synchronized (outTime) {
                outTime = READ_OUT_TIME;
            }

            // bytes 1..2 hold the payload length
            if (dataIndexObject.dataIndex == 3) {
                dataLength = TypeConversion.bytesToShortEx(data, 1) + headLength;
            }
            // A length of 2 gives dataLength 6, so the frame ends on its sixth byte; the
            // headLength test keeps this check off until the length has been read.
            if (dataIndexObject.dataIndex >= headLength && dataLength == dataIndexObject.dataIndex) {
                //校验码和校验
                if (checkSun(data, 0, dataIndexObject.dataIndex) != 0)
                {
                    dataIndexObject.dataIndex = 0;
                    dataLength = 0;
                }
                else {

                    // A frame with an empty payload is checked but puts nothing in the queue.
                    if (dataIndexObject.dataIndex > headLength) {
                        synchronized (resultDataList) {
                            // This passes on bytes from index 3 to just before the checksum. A
                            // 2-byte payload yields 2 bytes.
                            resultDataList.put(data, 3, dataIndexObject.dataIndex - 4);
                        }
                    }
                    dataIndexObject.dataIndex = 0;
                    dataLength = 0;
                }
            }
        }
    }

    public void checkDataHeader(byte value){
        fErr = false;
        // 0x4D passes only if the byte just before it is 0x55, 0xFF, 0xFD, 0xF5 or 0xD5 and the
        // four bytes before that are all 0x55.
        if(value == 0x4D)  //0100 1101
        {
            for (i = 0; i < prefix.length; i++ ) {
                switch (prefix[i]){
                    case (byte) 0xFF:
                    case (byte) 0xFD:
                    case (byte) 0xF5:
                    case (byte) 0xD5:
                        fErr |=(i > 0);
                        break;
                    case (byte) 0x55:
                        break;
                    default:
                            fErr = true;
                        break;
                }


            }
        }else{
            fErr = true;
        }


        // shift the previously received bytes and remember the current one
        for(i=prefix.length-1;i>0;i--){
            prefix[i]=prefix[i-1];
        }

        prefix[0]=value;
    }

    /**
     * Returns 0 for a frame built by F2FEncode's DataPackage, since its last byte is the XOR of
     * the rest.
     */
    public byte checkSun(byte[] data,int start,int length){
        byte result = 0;

        for (int i = start; i < (start+length); i++)
        {
            result ^= data[i];
        }
        return result;


    }

    public int getDataIndex(){
        synchronized (dataIndexObject) {
            return dataIndexObject.dataIndex;
        }
    }


    public int getData(byte[] buffer,int start, int length){

        synchronized (resultDataList){
            return resultDataList.read(buffer,start,length);
        }

    }

    public byte[] getData(){
        synchronized (resultDataList){
            return resultDataList.get();
        }
    }


    public int getResultSize(){
        return resultDataList.size();
    }

    private class IntegerClass{
        int dataIndex = 0;
    }

    public boolean isCheckHeaderData() {
        return checkHeaderData;
    }

    public void setCheckHeadLeaderCode(boolean checkHeadLeaderCode){
        this.checkHeadLeaderCode = checkHeadLeaderCode;
    }


    public class ReadTimerOut extends Thread{

        @Override
        public void run() {
            while (ReadTimerBool){
                synchronized (dataIndexObject) {
                    outTime -= READ_OUT_WAIT_TIME;
                    if (outTime <= 0) {
                        // Queues the partial bytes from index 0, header included and unchecked,
                        // then restarts assembly.
                        if (dataIndexObject.dataIndex > 0) {
                            resultDataList.put(data, 0, dataIndexObject.dataIndex);
                        }
                        dataIndexObject.dataIndex = 0;
                    }

                }
                try {
                    // Sleeps outside the lock so that adders are not held up.
                    Thread.sleep(READ_OUT_WAIT_TIME);
                }catch (Exception e){

                }
            }
        }
    }
}
