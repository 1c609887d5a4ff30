// Stand-in for Mp3Recorder's com.buihha.audiorecorder.Mp3Recorder (a device recorder with a native MP3
// encoder, not served by any registry): a plain stand-in that records no sound. Between startRecording
// and stopRecording it writes a valid MP3 of silence, as long as the recording lasted, to the path the
// caller set. A first start writes the file anew; a start after a stop (a paused recording going on)
// adds to it.
package com.buihha.audiorecorder;

import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Mp3Recorder {

    /** One MPEG-1 Layer III frame: 128 kbit/s, 44.1 kHz, 417 bytes, 1152 samples (about 26 ms). */
    private static final int FRAME_BYTES = 417;
    private static final double FRAME_MS = 1152 * 1000.0 / 44100;

    private String filePath;
    private boolean recording;
    private boolean started;
    private long startedAt;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void startRecording() throws IOException {
        if (recording) {
            return;
        }
        if (filePath == null) {
            throw new IOException("no file path set");
        }
        File file = new File(filePath);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // create (or empty, on the first start) the file now, as the recorder opens it on start
        new FileOutputStream(file, started).close();
        started = true;
        recording = true;
        startedAt = SystemClock.elapsedRealtime();
    }

    public void stopRecording() throws IOException {
        if (!recording) {
            return;
        }
        recording = false;
        long frames = Math.max(1, Math.round((SystemClock.elapsedRealtime() - startedAt) / FRAME_MS));
        byte[] frame = new byte[FRAME_BYTES];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC4;
        try (OutputStream out = new FileOutputStream(filePath, true)) {
            for (long i = 0; i < frames; i++) {
                out.write(frame);
            }
        }
    }
}
