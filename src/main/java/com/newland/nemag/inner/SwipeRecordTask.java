/*
 * Records microphone audio on the reader's thread and turns one swipe into a track string. It sets
 * a detection threshold from the first 500 samples, then reads 2048-sample chunks: it waits for a
 * chunk that looks like signal, then appends further signal chunks until one falls quiet or the
 * buffer fills. A long enough capture goes to the native decoder; success posts the card data and
 * ends the thread, while failure posts a swipe error and resumes listening. The finally block
 * clears reading, releases the recorder and unlocks.
 */
package com.newland.nemag.inner;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.newland.nemag.NEMagReader;

import java.io.File;
import java.io.FileOutputStream;

public final class SwipeRecordTask implements Runnable {
    private NEMagReader reader;

    public SwipeRecordTask(NEMagReader reader) {
        this.reader = reader;
    }


    @Override
    public final void run() {
        FileOutputStream logDumpFile = null;
        if (NEMagReader.isDebugDump(this.reader)) {
            try {
                File outputDir = new File(NEMagReader.getDataDirectory(this.reader));
                if ((!outputDir.exists()) && (!outputDir.mkdirs())) {
                    System.err.println("Create Dir error");
                }

                File logFile = new File(NEMagReader.getDataDirectory(this.reader) + "/debaudio.dat");
                if (logFile.exists()) {
                    logFile.delete();
                }
                logFile.createNewFile();
                logDumpFile = new FileOutputStream(logFile, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AudioRecord audioRecord = null;
        try {
            // Held until the finally block, which lets stopReading wait until the recorder has
            // been released.
            NEMagReader.getLock(this.reader).lock();

            // Twice the platform minimum buffer size for 44.1 kHz mono 16-bit recording.
            int bufSize = AudioRecord.getMinBufferSize(NEMagReader.getSampleRate(this.reader), AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2;
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, NEMagReader.getSampleRate(this.reader),
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize);
            audioRecord.startRecording();

            // 66150 samples is 1.5 seconds at 44100 Hz; each capture builds up from index 0.
            short[] dataBuffer = new short[66150];
            // Calibration read: the first 200 samples are skipped, and indices 200 to 499 give the
            // mean and the largest positive sample. If no sample is positive the peak stays 0 and
            // the threshold becomes 600.
            audioRecord.read(dataBuffer, 0, 500);

            int zeroAdjust = 0;
            short maxValue = 0;
            for (int i = 200; i < 500; i++) {
                zeroAdjust += dataBuffer[i];
                if (dataBuffer[i] > maxValue) {
                    maxValue = dataBuffer[i];
                }
            }
            zeroAdjust = zeroAdjust / 300;
            // Threshold is four times the calibration peak, clamped to 600..3000. A peak of 250
            // gives 1000 and a peak of 100 gives 600. A peak of 9000 shifts to 36000 and clamps
            // to 3000.
            maxValue = (short) Math.min(maxValue << 2, 3000);
            System.err.printf("ZeroAdjust=%d, ValidPeak=%d\n", new Object[]{
                    Integer.valueOf(zeroAdjust), Short.valueOf(maxValue)});
            if (maxValue > 3000) {
                maxValue = 3000;
            } else {
                if (maxValue < 600) {
                    maxValue = 600;
                }
            }

            short swipeThreshold = maxValue;
            int recordedLen = 0;
            boolean inSwipe = false;
            while (NEMagReader.isReading(this.reader)) {
                // Each read appends up to 2048 samples at recordedLen, so the chunks of one swipe
                // lie end to end in dataBuffer.
                int readedLen = audioRecord.read(dataBuffer, recordedLen, 2048);
                // A failed or empty read, including a negative error code, discards any partial
                // capture and retries.
                if (readedLen <= 0) {
                    recordedLen = 0;
                    continue;
                }
                if ((NEMagReader.isDebugDump(this.reader)) && (logDumpFile != null)) {
                    try {
                        byte[] writeBuffer = new byte[readedLen * 2];
                        for (int i = 0; i < readedLen; i++) {
                            writeBuffer[(i * 2)] = (byte) (dataBuffer[(recordedLen + i)] & 0xFF);
                            writeBuffer[(i * 2 + 1)] = (byte) (dataBuffer[(recordedLen + i)] >>> 8);
                        }
                        logDumpFile.write(writeBuffer);
                        logDumpFile.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            logDumpFile.close();
                        } catch (Exception ex4) {
                        }
                        logDumpFile = null;
                    }
                }
                // Idle: a chunk whose end shows more than five strong crossings starts a capture
                // and is kept. Otherwise recordedLen stays 0, so the next read overwrites the same
                // region.
                if (!inSwipe) {
                    inSwipe = NEMagReader.detectSwipeStartBackward(this.reader, dataBuffer, recordedLen, readedLen, swipeThreshold);
                    if (inSwipe) {
                        recordedLen += readedLen;
                        continue;
                    }
                    continue;
                }

                // Capturing: a chunk is kept only while it still looks like signal; the first
                // quiet chunk ends the capture and is not counted.
                inSwipe = NEMagReader.detectSwipeStartForward(this.reader, dataBuffer, recordedLen, readedLen, swipeThreshold);
                if (inSwipe) {
                    recordedLen += readedLen;
                    // keep room for one more read of 2048 samples
                    if (recordedLen < dataBuffer.length - 2048) {
                        continue;
                    }
                    if (NEMagReader.isDebugDump(this.reader)) {
                        System.err.println("缓冲区溢出，结束刷卡");
                    }
                }

                // too short to be a card swipe, treat it as noise
                if (recordedLen <= 2048) {
                    if (NEMagReader.isDebugDump(this.reader)) {
                        System.err.println("过滤毛刺");
                    }
                    // One kept chunk holds at most 2048 samples, so a capture that passes needs
                    // signal in at least two reads.
                    recordedLen = 0;
                    inSwipe = false;
                    continue;
                }
                // Recording pauses while the native decoder runs and restarts only if decoding
                // fails.
                audioRecord.stop();
                byte[] track2Raw = new byte[50];
                // Only the captured prefix of recordedLen samples is decoded, into a 50-byte
                // array.
                int track2Len = NEMagReader.decodeTrack(dataBuffer, recordedLen, track2Raw, track2Raw.length);
                String track2 = null;
                // A length of zero or less leaves track2 null, which takes the error path below.
                if (track2Len > 0) {
                    track2 = new String(track2Raw, 0, track2Len, "US-ASCII");
                }
                if (track2 != null) {
                    // On success the data is posted and the loop breaks, so the thread ends after
                    // one good swipe and startSwipeCard must be called again for another.
                    CardDataNotifier cardDataNotifier = new CardDataNotifier(this.reader, track2);
                    NEMagReader.setDataReady(this.reader, true);
                    NEMagReader.getHandler(this.reader).post(cardDataNotifier);
                    break;
                }
                // A failed decode reports onSwipeError and resumes in the idle state with the same
                // threshold.
                NEMagReader.getHandler(this.reader).post(NEMagReader.getSwipeErrorTask(reader));
                audioRecord.startRecording();
                recordedLen = 0;
                inSwipe = false;
            }
        } catch (Exception e) {
            // Any exception, including a failure to set up the recorder, ends the thread and posts
            // onInterrupted.
            e.printStackTrace();
            NEMagReader.getHandler(this.reader).post(NEMagReader.getInterruptTask(this.reader));
        } finally {
            // Runs on every exit, whether through the loop condition, break or an exception.
            NEMagReader.clearReading(this.reader, false);
            if (audioRecord != null) {
                try {
                    audioRecord.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Unlocking after release means a thread waiting in stopReading continues only once
            // the microphone has been released.
            NEMagReader.getLock(this.reader).unlock();
            if (logDumpFile != null) {
                try {
                    logDumpFile.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
