/*
 * Turns bytes into 16-bit little-endian PCM of a two-tone FSK signal, using the sample rate, bit
 * rate and tone frequencies from the FskCodeParams passed in. encode can frame the payload, pads
 * it with eight zero bytes, and calls SetOneBit for a preamble, for each byte (start bit, eight
 * data bits, stop bit) and for three closing 1 bits. SetOneBit keeps a sample-fraction carry and
 * the phase in fields that are never reset, so the waveform stays continuous across bits and
 * across encode calls on one instance.
 */
package com.a3650.fsk.conversion;

import android.util.Log;

import com.a3650.fsk.lib.Logger;

import com.a3650.fsk.lib.TypeConversion;

import java.util.ArrayList;

public class FskEncode {
    Logger logger = Logger.getLogger(FskEncode.class);

    public static final int SINGLE_ONE = 1;
    public static final int SINGLE_ZERO = 0;

    private static double POINT0_PER_RAD = 0;

    private static double POINT1_PER_RAD = 0;

    private int SampleFrequency = 16000; //默认采样率
    private int boundrate = 1200;
    private int Frequency1 = 1200; //默认频率1
    private int Frequency0 = 2200; //默认频率0

    private FskCodeParams fskCodeParams = null;

    private boolean checkHeaderData = false;

    private  byte checkSunResult = 0;


    /**
     * 设置参数
     *
     * @param fskCodeParams
     */
    public FskEncode(FskCodeParams fskCodeParams, boolean checkHeaderData) {
        this.fskCodeParams = fskCodeParams;
        this.checkHeaderData = checkHeaderData;
        // Each FskEncode instance keeps and encodes with its own parameters.
        this.SampleFrequency = this.fskCodeParams.getSampleF();
        this.boundrate = this.fskCodeParams.getBoundRate();
        this.Frequency1 = this.fskCodeParams.getF1();
        this.Frequency0 = this.fskCodeParams.getF0();
    }

    /**
     * 异或校验
     *
     * @return
     */
    int CalCrc(byte[] buf, int startpos, int len) {
        // The XOR of sign-extended bytes may be negative; the byte cast in DataPackage keeps the
        // low eight bits. Example: 0x4D, 0x00, 0x02, 0x01, 0x02 gives 0x4C.
        int sum = 0;
        for (int i = startpos; i < startpos + len; i++)             // calculate crc
            sum = sum ^ buf[i];
        return sum;
    }

    private byte[] DataPackage(byte[] source, int offset, int length) {
        // The frame holds 'M', the payload length as high byte then low byte, the payload, then
        // the XOR of all earlier bytes. For example, 300 payload bytes put 1 and 44 in bytes 1 and
        // 2.
        int len = length + 3 + 1;
        byte buf[] = new byte[len];
        System.arraycopy(source, offset, buf, 3, length);
        buf[0] = 'M';
        buf[1] = (byte) ((len - 4) / 256);
        buf[2] = (byte) ((len - 4) % 256);
        buf[buf.length - 1] = (byte) CalCrc(buf, 0, buf.length - 1);
        return buf;
    }

    private int count0;
    private int count1;

    /**
     * 编码数据 source起始 塞数据
     *
     * @param source 要编码的byte数组
     * @param offset 起始位置
     * @param length 长度
     * @return 返回编码结果
     */
    public FskEnCodeResult encode(byte[] source, int offset, int length) {
        byte[] sendsource = null;
        if (checkHeaderData) {
            byte[] rst = new byte[length + 4];
            byte[] tempdata = DataPackage(source, offset, length);
            // This leaves room for the length + 4 byte frame plus eight trailing zero bytes.
            sendsource = new byte[length + 4 + 8];
            System.arraycopy(tempdata, 0, sendsource, 0, tempdata.length);

        } else {
            sendsource = new byte[length + 8];
            System.arraycopy(source, offset, sendsource, 0, length);

        }
        // 300 0/1 pairs and 80 ones make 680 bit periods of preamble, about 0.57 s at 1200 bit/s.
        count0= 300;
        count1=80;
        logger.debug("_______________________ send fsk:" + TypeConversion.BinToHex(sendsource, 0, sendsource.length));
        ArrayList<short[]> playbuffer = new ArrayList<short[]>();

        // countsend must be zero before the first SetOneBit here, because it sizes the output.
        countsend = 0;
        Log.d("elvotro", "cound send start");
        playbuffer.clear();
        // 前导: 交替的0/1
        if (count0 != 0) {
            for (int i = 0; i < count0; i++)
            {
                playbuffer.add(SetOneBit(SINGLE_ZERO));
                playbuffer.add(SetOneBit(SINGLE_ONE));
            }
        }
        // 前导: 连续的1
        if (count1 != 0) {
            for (int i = 0; i < count1; i++)
            {
                playbuffer.add(SetOneBit(SINGLE_ONE));
            }
        }
        if (sendsource.length != 0){
            for (int i = 0; i < sendsource.length; i++)//这次发送有多少字节
            {
                playbuffer.add(SetOneBit(SINGLE_ZERO)); //加上起始位
                // Data bits go out low bit first: 0x4D is sent as start 0, data 1,0,1,1,0,0,1,0,
                // then stop 1.
                for (int j = 0; j < 0 + 8; j++) {//8位数据
                    if ((((sendsource[i] >> j) & 0x01) == 1)) {

                        playbuffer.add(SetOneBit(SINGLE_ONE));
                    } else {
                        playbuffer.add(SetOneBit(SINGLE_ZERO));
                    }
                }
                playbuffer.add(SetOneBit(SINGLE_ONE)); //停止位
            }
        }

        playbuffer.add(SetOneBit(SINGLE_ONE));
        playbuffer.add(SetOneBit(SINGLE_ONE));
        playbuffer.add(SetOneBit(SINGLE_ONE));
        // countsend equals the sum of all buffer lengths, so two bytes per sample fill this array
        // exactly.
        byte[] fskoutbuff = new byte[countsend * 2];
        int posindex = 0;
        for (int i = 0; i < playbuffer.size(); i++) {
            for (int j = 0; j < playbuffer.get(i).length; j++) {
                // 16位采样, 低字节在前
                fskoutbuff[posindex * 2] = (byte) playbuffer.get(i)[j];
                fskoutbuff[posindex * 2 + 1] = (byte) (playbuffer.get(i)[j] >> 8);
                posindex++;
            }
        }

        FskEnCodeResult fskencoderesult = new FskEnCodeResult();
        fskencoderesult.code = fskoutbuff;
        fskencoderesult.index = countsend * 2;
        return fskencoderesult;
    }

    public short[] SetOneBit(int fskbit) {
        // Each bit takes the whole part of the carry plus SampleFrequency/boundrate samples and
        // passes the fraction on. At 16000 Hz and 1200 bit/s (13.33 samples per bit), bits get 13
        // samples until the carry, growing by about 0.33 per bit, yields a 14th.
        double difflast = difference;
        int i = 0;
        i = (int) (difference + SampleFrequency * 1.0 / boundrate);
        difference = difference + SampleFrequency * 1.0 / boundrate - i;
        int bufindex = 0;
        short[] bitbuffer = new short[i];
        bufindex = 0;
        countsend = countsend + i;

        int Frequency = Frequency0;
        if (fskbit == 1) {
            Frequency = Frequency1;
        }
        for (int j = 0; j < i; j++) {
            // The first sample advances only by the part of a step that lies after the bit
            // boundary. The previous call added the rest at its own tone after its loop, so the
            // phase never jumps at a tone change.
            phase = phase + 2 * Math.PI * Frequency * (1 - difflast) / SampleFrequency;
            difflast = 0;
            short oneSample = (short) (32760.0 * Math.sin(phase));
            bitbuffer[bufindex++] = oneSample;
        }

        phase = phase + 2 * Math.PI * Frequency * difference / SampleFrequency;

        return bitbuffer;
    }

    /**
     * This is the fractional sample carry, kept in [0, 1) by SetOneBit.
     */
    private double difference = 0;

    private double phase = 0;
    private int countsend = 0;

    /**
     * 编码数据
     *
     * @param source 要编码的byte数组 全部编码
     * @return 返回编码结果
     */
    public FskEnCodeResult encode(byte[] source) {
        return encode(source, 0, source.length);
    }
}
