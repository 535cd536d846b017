/*
 * Stand-in for card reader I, the plain reader on the audio jack, which can't be had here. It is
 * plugged in through the sticky headset broadcast, and it gives the app's AudioRecord (through
 * Robolectric's shadow) what its head would: 44.1 kHz 16-bit audio, served in real time. Each
 * recording hears a short quiet spell, one swipe of the card, then quiet.
 *
 * Settings (system properties, read when a recording starts):
 *   stub.reader1.track2  track 2 of the card, e.g. 6222021234567890123=49121200000000000
 *                        (sentinels and LRC are added); unset: no card is swiped
 *   stub.reader1.swipe   forward (default), backward, or half: the card pulled out halfway
 */
package stub.reader1;

import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

public final class Reader1Device {
    private static final int RATE = 44100;

    public static void plugIn(Context context) {
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            private AudioRecord current;
            private Head head;

            @Override
            public synchronized ShadowAudioRecord.AudioRecordSource get(AudioRecord audioRecord) {
                if (audioRecord != current) {
                    current = audioRecord;
                    head = new Head(swipeAudio(System.getProperty("stub.reader1.track2", ""),
                            System.getProperty("stub.reader1.swipe", "forward")), audioRecord.getSampleRate());
                }
                return head;
            }
        });
        context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG)
                .putExtra("state", 1).putExtra("microphone", 1));
    }

    /**
     * The audio of one recording: 0.1 s quiet, the swipe, then quiet for ever, served in real time
     * at the recorder's rate, whether it reads samples or bytes (16-bit little-endian): a recorder
     * of another reader (II, byte reads at 8 kHz) hears it too and is kept to its pace.
     */
    private static final class Head implements ShadowAudioRecord.AudioRecordSource {
        private final short[] swipe;
        private final int rate;
        private int at = -RATE / 10;

        Head(short[] swipe, int rate) {
            this.swipe = swipe;
            this.rate = rate > 0 ? rate : RATE;
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
            for (int i = 0; i < size; i++, at++) {
                data[offset + i] = at >= 0 && at < swipe.length ? swipe[at] : 0;
            }
            try {
                Thread.sleep(size * 1000L / rate);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return size;
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
            short[] samples = new short[size / 2];
            readInShortArray(samples, 0, samples.length, isBlocking);
            for (int i = 0; i < samples.length; i++) {
                data[offset + 2 * i] = (byte) samples[i];
                data[offset + 2 * i + 1] = (byte) (samples[i] >> 8);
            }
            return samples.length * 2;
        }
    }

    /**
     * Head signal of a swipe of track 2: a pulse of alternating sign at each flux reversal, with
     * 25 clocking zeros on each side; the card speeds up by a fifth along the swipe.
     */
    static short[] swipeAudio(String track2, String swipe) {
        String chars = track2.replace(";", "").replace("?", "");
        if (chars.isEmpty()) {
            return new short[0];
        }
        chars = ";" + chars + "?";
        StringBuilder bits = new StringBuilder("0000000000000000000000000");
        int lrc = 0;
        for (int c = 0; c <= chars.length(); c++) {
            int v = c < chars.length() ? (chars.charAt(c) - '0') & 0x0F : lrc;
            lrc ^= v;
            int ones = 0;
            for (int b = 0; b < 4; b++) {
                bits.append((v >> b) & 1);
                ones += (v >> b) & 1;
            }
            bits.append(ones % 2 == 0 ? 1 : 0);
        }
        bits.append("0000000000000000000000000");
        int nbits = swipe.equals("half") ? bits.length() / 2 : bits.length();
        double period = 30;
        double[] flux = new double[2 * nbits + 1];
        int n = 0;
        double t = 10;
        flux[n++] = t;
        for (int b = 0; b < nbits; b++) {
            if (bits.charAt(b) == '1') {
                flux[n++] = t + period / 2;
            }
            t += period;
            flux[n++] = t;
            period -= 6.0 / nbits;
        }
        short[] audio = new short[(int) t + 20];
        for (int k = 0; k < n; k++) {
            int sign = k % 2 == 0 ? 1 : -1;
            for (int i = (int) flux[k] - 8; i <= (int) flux[k] + 8; i++) {
                double x = (i - flux[k]) / 3.0;
                audio[i] += (short) (sign * 9000 * Math.exp(-x * x));
            }
        }
        if (swipe.equals("backward")) {
            for (int i = 0, j = audio.length - 1; i < j; i++, j--) {
                short s = audio[i];
                audio[i] = audio[j];
                audio[j] = s;
            }
        }
        return audio;
    }
}
