/*
 * Stand-in for the absent F2F codec library (elvotro.ftfcoder), which can't be had here: a small
 * demodulator for what the app's F2FEncode produces. Each sample window of one bit is matched
 * against the two tones (F0 for 0, F1 for 1); bits are framed as start 0, 8 data bits LSB first,
 * stop 1; a frame is 0x4D, 2-byte length, payload, XOR byte, after at least one character of
 * idle (the leader). GetFskData hands out each frame whole (flag 2) or a broken one (flag 3).
 */
package elvotro.ftfcoder;

import com.a3650.fsk.conversion.FskCodeParams;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;

public class decode {

    public static class DecodeList {
        public int DecodeList_flag;
        public byte[] DecodeList_result;
    }

    private static final int FRAME_OK = 2;
    private static final int FRAME_ERR = 3;
    private static final int MAX_LENGTH = 4096;

    private double bitLength;
    private int window;
    private double[] cos0, sin0, cos1, sin1;
    private short[] ring;
    private long n;
    private ByteArrayOutputStream input = new ByteArrayOutputStream();
    private final ArrayDeque<DecodeList> results = new ArrayDeque<DecodeList>();

    // bit slicer: start of the current character (-1: looking for a start bit) and its bits
    private double charStart = -1;
    private int bitNo, bits;
    private long lastCharEnd;
    // frame being collected (null: waiting for the 0x4D marker)
    private ByteArrayOutputStream frame;

    public synchronized void setSamplePara(FskCodeParams params) {
        bitLength = params.getSampleF() * 1.0 / params.getBoundRate();
        window = (int) Math.round(bitLength);
        cos0 = new double[window];
        sin0 = new double[window];
        cos1 = new double[window];
        sin1 = new double[window];
        for (int j = 0; j < window; j++) {
            double w0 = 2 * Math.PI * params.getF0() * j / params.getSampleF();
            double w1 = 2 * Math.PI * params.getF1() * j / params.getSampleF();
            cos0[j] = Math.cos(w0);
            sin0[j] = Math.sin(w0);
            cos1[j] = Math.cos(w1);
            sin1[j] = Math.sin(w1);
        }
        ring = new short[window];
        n = 0;
        input.reset();
        results.clear();
        charStart = -1;
        lastCharEnd = Long.MIN_VALUE / 2;
        frame = null;
    }

    /** 16-bit little-endian PCM; len < 0 adds nothing. */
    public synchronized void inputsample(byte[] pcm, int len) {
        if (pcm != null && len > 0) {
            input.write(pcm, 0, len);
        }
    }

    /** Demodulates the samples given so far. */
    public synchronized void getsamples() {
        byte[] pcm = input.toByteArray();
        input.reset();
        int i = 0;
        for (; i + 1 < pcm.length; i += 2) {
            sample((short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8)));
        }
        if (i < pcm.length) {
            input.write(pcm[i]);
        }
    }

    public synchronized DecodeList GetFskData() {
        return results.poll();
    }

    private void sample(short x) {
        ring[(int) (n % window)] = x;
        n++;
        if (n < window) {
            return;
        }
        long t = n - 1;
        double i0 = 0, q0 = 0, i1 = 0, q1 = 0;
        for (int j = 0; j < window; j++) {
            short s = ring[(int) ((t - window + 1 + j) % window)];
            i0 += s * cos0[j];
            q0 += s * sin0[j];
            i1 += s * cos1[j];
            q1 += s * sin1[j];
        }
        double e0 = i0 * i0 + q0 * q0, e1 = i1 * i1 + q1 * q1;
        boolean quiet = e0 + e1 < 500.0 * window * 500.0 * window;
        // a quiet line reads as idle (1)
        int bit = quiet || e1 >= e0 ? 1 : 0;
        if (charStart < 0) {
            if (bit == 0) {
                // the window is about half into the start bit
                charStart = t - window / 2.0 + 1;
                bitNo = 0;
                bits = 0;
            } else if (frame != null && t - lastCharEnd > 20 * bitLength) {
                endFrame(FRAME_ERR);
            }
            return;
        }
        // a bit is read when the window covers it exactly
        if (t == Math.round(charStart + (bitNo + 1) * bitLength) - 1) {
            bits |= bit << bitNo;
            if (++bitNo == 10) {
                long gap = Math.round(charStart) - lastCharEnd;
                lastCharEnd = t;
                charStart = -1;
                character((bits & 1) == 0 && (bits >> 9) == 1, (byte) (bits >> 1), gap);
            }
        }
    }

    private void character(boolean framed, byte b, long gap) {
        if (frame == null) {
            if (framed && b == 0x4D && gap >= 10 * bitLength) {
                frame = new ByteArrayOutputStream();
                frame.write(b);
            }
            return;
        }
        if (!framed) {
            endFrame(FRAME_ERR);
            return;
        }
        frame.write(b);
        byte[] f = frame.toByteArray();
        if (f.length < 3) {
            return;
        }
        int length = ((f[1] & 0xFF) << 8) | (f[2] & 0xFF);
        if (length > MAX_LENGTH) {
            endFrame(FRAME_ERR);
        } else if (f.length == length + 4) {
            byte sum = 0;
            for (byte v : f) {
                sum ^= v;
            }
            endFrame(sum == 0 ? FRAME_OK : FRAME_ERR);
        }
    }

    private void endFrame(int flag) {
        DecodeList list = new DecodeList();
        list.DecodeList_flag = flag;
        list.DecodeList_result = frame.toByteArray();
        results.add(list);
        frame = null;
    }
}
