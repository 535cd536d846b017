/*
 * Stand-in for card reader II, the encrypting reader on the audio jack, which can't be had here.
 * plugIn() plugs it in through the sticky headset broadcast; notPluggedIn() leaves the jack empty
 * (the app records a quiet line). Plugged in, it hears what the app plays (Robolectric's
 * ShadowAudioTrack hands each written buffer to its audio-data listeners), demodulates the
 * commands (F2F or FSK, 0x4D frames), and answers on the line the app's AudioRecord reads
 * (ShadowAudioRecord, served in real time) with F2F frames (2000/1000 Hz, 1000 bd) at the
 * recorder's rate, 0.3 s after the command (a new command drops what it has not begun to say):
 *   - the key-serial request (x 02 00): [x 02 00 00][length][KSN][version, 7 bytes];
 *   - every other command: the ack [x c1 c2 80];
 *   - then, for the card read (x 02 03) when a card is set, the swipe 1 s later:
 *     [x 02 03 00][length][0, track length, 0][random, KSN and PAN lengths][track][random][KSN]
 *     [masked PAN][YYMM]; the track is track 2 in BCD, 3DES-encrypted under the first 16 bytes
 *     of SHA-1(KSN); the random is the one the command brought.
 *
 * Settings (system properties, read at each command):
 *   stub.reader2.track2  the card's track 2, e.g. 6222021234567890123=49121200000000000;
 *                        unset: no card is swiped
 *   stub.reader2.ksn     the reader's key serial, default FFFF9876543210E00000
 */
package stub.reader2;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;

import com.a3650.fsk.conversion.F2FEncode;
import com.a3650.fsk.conversion.FskCodeParams;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Reader2Device {
    private static final String VERSION = "V1.0.00";
    private static final Line line = new Line();
    private static volatile boolean plugged;

    public static void plugIn(Context context) {
        install(true);
        context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG)
                .putExtra("state", 1).putExtra("microphone", 1));
    }

    /** Nothing in the jack: the app records a quiet line and nothing hears what it plays. */
    public static void notPluggedIn() {
        install(false);
    }

    private static void install(boolean inJack) {
        plugged = inJack;
        ShadowAudioTrack.removeAudioDataListener(line);
        ShadowAudioTrack.addAudioDataListener(line);
        ShadowAudioRecord.setSourceProvider(line);
    }

    /** The reader's two ends: its ear on the app's output, its voice on the app's input. */
    private static final class Line implements ShadowAudioTrack.OnAudioDataWrittenListener,
            ShadowAudioRecord.AudioRecordSourceProvider {
        private final List<Speech> said = new ArrayList<Speech>();
        private final Map<AudioRecord, double[]> clocks = new WeakHashMap<AudioRecord, double[]>();
        private int recordRate = 8000;
        private AudioTrack track;
        private final elvotro.ftfcoder.decode f2f = new elvotro.ftfcoder.decode();
        private final elvotro.fskcoder.decode fsk = new elvotro.fskcoder.decode();

        @Override
        public synchronized void onAudioDataWritten(AudioTrack audioTrack, byte[] pcm, AudioFormat format) {
            if (!plugged) {
                return;
            }
            if (audioTrack != track) {
                track = audioTrack;
                int rate = format.getSampleRate();
                f2f.setSamplePara(new FskCodeParams(2000, 1000, rate, 2, 1000, FskCodeParams.CommType.COM_F2F));
                fsk.setSamplePara(new FskCodeParams(2200, 1200, rate, 2, 1200, FskCodeParams.CommType.COM_FSK));
            }
            for (elvotro.ftfcoder.decode ear : new elvotro.ftfcoder.decode[] {f2f, fsk}) {
                ear.inputsample(pcm, pcm.length);
                ear.getsamples();
                elvotro.ftfcoder.decode.DecodeList frame;
                while ((frame = ear.GetFskData()) != null) {
                    if (frame.DecodeList_flag == 2) {
                        byte[] f = frame.DecodeList_result;
                        answer(Arrays.copyOfRange(f, 3, f.length - 1));
                    }
                }
            }
        }

        /** A new command drops what the reader has not begun to say. */
        private void answer(byte[] cmd) {
            final double now = System.nanoTime();
            said.removeIf(speech -> speech.start > now);
            String ksn = System.getProperty("stub.reader2.ksn", "FFFF9876543210E00000");
            String track2 = System.getProperty("stub.reader2.track2", "");
            if (cmd[1] == 0x02 && cmd[2] == 0x00) {
                say(0.3, reply(cmd, 0x00, ksn.getBytes(StandardCharsets.US_ASCII), VERSION.getBytes(StandardCharsets.US_ASCII)));
                return;
            }
            say(0.3, new byte[] {cmd[0], cmd[1], cmd[2], (byte) 0x80});
            if (cmd[1] == 0x02 && cmd[2] == 0x03 && !track2.isEmpty()) {
                String pan = track2.substring(0, track2.indexOf('='));
                byte[] masked = (pan.substring(0, 6) + "XXXXXXXXXXXXX".substring(0, pan.length() - 10)
                        + pan.substring(pan.length() - 4)).getBytes(StandardCharsets.US_ASCII);
                byte[] random = Arrays.copyOfRange(cmd, 8, 8 + cmd[7]);
                byte[] enc = encrypt(track2, ksn);
                byte[] serial = ksn.getBytes(StandardCharsets.US_ASCII);
                say(1.0, reply(cmd, 0x00, new byte[] {0, (byte) enc.length, 0, (byte) random.length,
                        (byte) serial.length, (byte) masked.length}, enc, random, serial, masked,
                        track2.substring(pan.length() + 1, pan.length() + 5).getBytes(StandardCharsets.US_ASCII)));
            }
        }

        /** [x c1 c2 status][length of the rest][the rest] */
        private static byte[] reply(byte[] cmd, int status, byte[]... parts) {
            ByteArrayOutputStream rest = new ByteArrayOutputStream();
            for (byte[] p : parts) {
                rest.write(p, 0, p.length);
            }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(cmd, 0, 3);
            b.write(status);
            b.write(rest.size() >> 8);
            b.write(rest.size());
            b.write(rest.toByteArray(), 0, rest.size());
            return b.toByteArray();
        }

        private static byte[] encrypt(String track2, String ksn) {
            String bcd = track2.replace('=', 'D');
            bcd += "FFFFFFFFFFFFFFF".substring(0, (16 - bcd.length() % 16) % 16);
            byte[] data = com.a3650.fsk.lib.TypeConversion.hexStringToByte(bcd);
            try {
                byte[] k = MessageDigest.getInstance("SHA-1").digest(ksn.getBytes(StandardCharsets.US_ASCII));
                byte[] key = new byte[24];
                System.arraycopy(k, 0, key, 0, 16);
                System.arraycopy(k, 0, key, 16, 8);
                Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
                des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
                return des.doFinal(data);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /** Sends a frame, starting the given seconds after now or after what is still being said. */
        private void say(double after, byte[] body) {
            byte[] code = new F2FEncode(new FskCodeParams(2000, 1000, recordRate, 2, 1000,
                    FskCodeParams.CommType.COM_F2F), true).encode(body).code;
            Speech speech = new Speech();
            speech.rate = recordRate;
            speech.pcm = new short[code.length / 2];
            for (int i = 0; i < speech.pcm.length; i++) {
                speech.pcm[i] = (short) ((code[2 * i] & 0xFF) | (code[2 * i + 1] << 8));
            }
            speech.start = System.nanoTime();
            if (!said.isEmpty()) {
                Speech last = said.get(said.size() - 1);
                speech.start = Math.max(speech.start, last.start + last.pcm.length * 1e9 / last.rate);
            }
            speech.start += after * 1e9;
            said.add(speech);
        }

        private synchronized short sampleAt(double time) {
            for (Speech speech : said) {
                long k = Math.round((time - speech.start) * speech.rate / 1e9);
                if (k >= 0 && k < speech.pcm.length) {
                    return speech.pcm[(int) k];
                }
            }
            return 0;
        }

        @Override
        public synchronized ShadowAudioRecord.AudioRecordSource get(final AudioRecord audioRecord) {
            recordRate = audioRecord.getSampleRate();
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                    return read(audioRecord, data, offset, size);
                }
            };
        }

        /** Fills the buffer once the time it stands for has passed, like a real recorder. */
        private int read(AudioRecord audioRecord, byte[] data, int offset, int size) {
            double[] clock;
            synchronized (this) {
                clock = clocks.get(audioRecord);
                if (clock == null) {
                    clock = new double[] {System.nanoTime()};
                    clocks.put(audioRecord, clock);
                }
            }
            int rate = audioRecord.getSampleRate();
            double end = clock[0] + size / 2 * 1e9 / rate;
            long wait = (long) ((end - System.nanoTime()) / 1e6);
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            for (int i = 0; i < size / 2; i++) {
                short s = sampleAt(clock[0] + i * 1e9 / rate);
                data[offset + 2 * i] = (byte) s;
                data[offset + 2 * i + 1] = (byte) (s >> 8);
            }
            clock[0] = end;
            return size;
        }
    }

    /** A frame the reader says: its samples from a moment on (System.nanoTime). */
    private static final class Speech {
        double start;
        int rate;
        short[] pcm;
    }
}
