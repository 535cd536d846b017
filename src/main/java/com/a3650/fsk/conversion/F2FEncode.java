/*
 * Turns a byte payload into square-wave FSK audio as 16-bit little-endian PCM. encode can wrap the
 * payload as 0x4D, two length bytes, payload and an XOR checksum, and then appends eight 0x7F
 * bytes. It then emits 500 one-bits as a lead-in, followed by each byte as a 0 start bit, eight
 * data bits low first and a 1 stop bit. SetOneBit carries phase, the fractional sample count and
 * the sample total across calls, and encode resets them, so one instance must not encode on two
 * threads at once.
 */
package com.a3650.fsk.conversion;

import com.a3650.fsk.lib.Logger;

import com.a3650.fsk.lib.TypeConversion;

import java.util.ArrayList;

public class F2FEncode {
    public static final int SINGLE_ZERO = 0;
    public static final int SINGLE_ONE = 1;
    Logger logger = Logger.getLogger(F2FEncode.class);

    private FskCodeParams fskCodeParams = null;

    private boolean checkHeaderData = false;

    private byte checkSunResult = 0;

    private static double POINT0_PER_RAD = 0;
    private static double POINT1_PER_RAD = 0;

    /**
     * These are per instance, so each encoder keeps the parameters it was constructed with.
     */
    private int SampleFrequency = 16000;
    private int boundrate = 1000;
    private int Frequency1 = 1000;
    private int Frequency0 = 2000;

    private double difference = 0.01;
    private double phase = 0.0;


    public F2FEncode(FskCodeParams fskCodeParams, boolean checkHeaderData){
        this.fskCodeParams = fskCodeParams;
        this.checkHeaderData = checkHeaderData;
        this.SampleFrequency = this.fskCodeParams.getSampleF();
        this.boundrate = this.fskCodeParams.getBoundRate();
        this.Frequency1 = this.fskCodeParams.getF1();
        this.Frequency0 = this.fskCodeParams.getF0();

    }


    // XOR checksum
    int CalCrc(byte[] buf, int startpos, int len)
    {
        int sum = 0;
        for (int i = startpos; i < startpos+len; i++) {
            sum = sum ^ buf[i];
        }
        return sum;
    }

    /**
     * Builds 0x4D, then the length high and low bytes, the payload and a checksum that is the XOR
     * of every earlier byte, so the whole frame XORs to zero, which is the test FskDecodeResult
     * applies. A 300-byte payload gets length bytes 0x01 and 0x2C.
     */
    private byte[] DataPackage(byte[] source, int offset, int length)
    {
        byte[] cmd = new byte[length + 3+1];
        System.arraycopy(source, offset, cmd, 3, length);
        cmd[0] = 0x4D;
        cmd[1] = (byte) ((cmd.length - 4) / 256);
        cmd[2] = (byte) ((cmd.length - 4) % 256);
        cmd[cmd.length - 1] = (byte) CalCrc(cmd, 0, cmd.length - 1);

        return cmd;
    }

    public FskEnCodeResult encode(byte[] source, int offset, int length){


        int count0 = 0;
        // count1 gives 500 bit periods of the one tone before the data, which is 0.5 s at 1000
        // baud; count0 at zero skips the alternating 0/1 lead-in.
        int count1 = 500;

        byte[] Appenddata = new byte[]{(byte) 0x7F, (byte) 0x7F, (byte) 0x7F, (byte) 0x7F, (byte) 0x7F, (byte) 0x7F, (byte) 0x7F, (byte) 0x7F };

        byte[] sendsource=null;
        if (this.checkHeaderData)
        {
            byte[] bs = new byte[length + 4];
            byte[] tempdata = DataPackage(source, offset, length);
            sendsource = new byte[length+4+8];

            System.arraycopy(tempdata, 0, sendsource, 0, tempdata.length);
            System.arraycopy(Appenddata, 0, sendsource, tempdata.length, Appenddata.length);

        }
        else
        {
            sendsource = new byte[length+8];
            System.arraycopy(source, offset, sendsource, 0,length);
            System.arraycopy(Appenddata, 0, sendsource, length, Appenddata.length);
        }

        logger.debug("_______________________ send fsk:" + TypeConversion.BinToHex(sendsource,0,sendsource.length));

        ArrayList<short[]> playbuffer = new ArrayList<short[]>();
        countsend = 0;
        difference = 0.01;
        phase = 0.0;


        logger.debug("cound send start");

        playbuffer.clear();

        if (count0 != 0)
        {
            for (int i = 0; i < count0; i++)
            {
                playbuffer.add(SetOneBit(SINGLE_ZERO));
                playbuffer.add(SetOneBit(SINGLE_ONE));
            }
        }
        if (count1 != 0)
        {
            for (int i = 0; i < count1; i++)
            {
                playbuffer.add(SetOneBit(SINGLE_ONE));
            }
        }


        int j;
        if(sendsource.length != 0)
        {
            // each byte: start bit 0, 8 data bits LSB first, stop bit 1
            for (int i = 0; i < sendsource.length; i++)
            {
                playbuffer.add(SetOneBit(SINGLE_ZERO));
                for (j = 0; j < 8; j++)
                {
                    if (((sendsource[i]>> j) & 0x1) == 1)
                    {
                        playbuffer.add(SetOneBit(SINGLE_ONE));
                    }
                    else
                    {
                        playbuffer.add(SetOneBit(SINGLE_ZERO));
                    }
                }
                playbuffer.add(SetOneBit(SINGLE_ONE));
            }
        }



        // countsend now holds the total sample count summed by SetOneBit, and each sample takes
        // two bytes.
        byte[] fskoutbuff=new byte[countsend*2];

        int dfi=0;
        for (int pi = 0; pi < playbuffer.size(); pi++)
        {
            for (j= 0; j < playbuffer.get(pi).length; j++)
            {
                fskoutbuff[dfi * 2]= (byte)playbuffer.get(pi)[j];
                fskoutbuff[dfi * 2 + 1]=(byte)( playbuffer.get(pi)[j] >> 8);
                dfi++;
            }
        }

        FskEnCodeResult fskencoderesult = new FskEnCodeResult();

        fskencoderesult.code = fskoutbuff;
        fskencoderesult.index = countsend * 2;

        return fskencoderesult;
    }


    private int countsend = 0;

    public short[] SetOneBit(int value)
    {
        double difflast = 0.0;
        difflast = difference;
        // A bit spans SampleFrequency / boundrate samples, which need not be whole, so len takes
        // the integer part and difference keeps the rest. At 44100 Hz and 1000 baud, starting from
        // 0.01, nine bits get 44 samples while difference climbs to 0.91, and the tenth gets 45,
        // giving 441 samples in 10 bits.
        int len = (int)(difference + SampleFrequency * 1.0 / boundrate);
        POINT0_PER_RAD = (Math.PI * 2) * fskCodeParams.getF0() / fskCodeParams.getSampleF();
        difference = difference + SampleFrequency * 1.0 / boundrate - len;
        short[] bitbuffer = new short[len];
        countsend += len;
        int i;
        int Frequency = Frequency0;


        if (value == SINGLE_ONE) Frequency = Frequency1;
        for (i = 0; i < len; i++)
        {
            // The first step covers only the 1 - difflast part of a sample period left over from
            // the previous bit, and later steps are full periods.
            phase += Math.PI * 2 * Frequency * (1.0 - difflast) / SampleFrequency;
            difflast = 0.0;
            // Only the sign of the sine is kept, giving a square wave of ±32760; a sine of exactly
            // zero maps to the negative level.
            short oneSample = (short) (32760* Math.sin(phase));
            if (oneSample > 0) {
                oneSample = 32760;
            } else {
                oneSample = -32760;
            }
            bitbuffer[i] =oneSample;

        }
        // Advances phase by the leftover fraction at this bit's tone. Together with the next bit's
        // shortened first step, this spans one sample period.
        phase += Math.PI * 2 * Frequency * difference / SampleFrequency;
        return bitbuffer;
    }

    public FskEnCodeResult encode(byte[] source){
        return encode(source,0,source.length);
    }
}
