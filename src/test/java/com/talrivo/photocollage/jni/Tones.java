/*
 * Writes short tone files and measures the loudness of mixed output: wav emits a 44-byte RIFF
 * header followed by 16-bit mono samples, and peak reads interleaved stereo 16-bit frames back.
 */
package com.talrivo.photocollage.jni;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Short tone files for the tests: 16-bit mono WAV, a 441 Hz sine in equal segments of the given amplitudes. */
public final class Tones {

    public static File wav(File file, int sampleRate, double seconds, int... amplitudes) throws IOException {
        int frames = (int) Math.round(seconds * sampleRate);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // DataOutputStream writes big-endian, so every WAV field is byte-reversed; the RIFF
            // size counts the 36 header bytes after this field plus the sample data.
            out.writeInt(Integer.reverseBytes(36 + frames * 2));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(sampleRate));
            // Byte rate and block align follow from mono 16-bit: 2 bytes per frame.
            out.writeInt(Integer.reverseBytes(sampleRate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(frames * 2));
            for (int i = 0; i < frames; i++) {
                // Segment is i*n/frames; with 24000 frames and two amplitudes, frame 12000 uses
                // the second; the long product avoids overflow.
                int amplitude = amplitudes[(int) ((long) i * amplitudes.length / frames)];
                short v = (short) Math.round(amplitude * Math.sin(2 * Math.PI * 441 * i / sampleRate));
                out.writeShort(Short.reverseBytes(v));
            }
        }
        return file;
    }

    /** Largest magnitude of interleaved stereo s16 little-endian samples in frames [from, to). */
    public static int peak(byte[] pcm, int from, int to) {
        int peak = 0;
        // The frame loop also ends at the last complete frame, so a large to is clipped to the
        // array.
        for (int f = Math.max(0, from); f < to && f * 4 + 3 < pcm.length; f++) {
            for (int c = 0; c < 2; c++) {
                int i = f * 4 + c * 2;
                // The low byte is masked while the shifted high byte keeps its sign, giving the
                // signed sample.
                peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
            }
        }
        return peak;
    }
}
