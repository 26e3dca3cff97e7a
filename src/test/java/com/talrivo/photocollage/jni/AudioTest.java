package com.talrivo.photocollage.jni;

import com.talrivo.photocollage.MyApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * libnative-lib through jni/AudioMixer and jni/AudioCropper, used as VideoExporter uses the mixer:
 * times in microseconds, 44.1 kHz stereo 16-bit blocks read until the audio clock passes the end.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mixerPlacesToneAtItsTimeAndVolume() throws Exception {
        // Nothing but MyApplication's static block loads native-lib.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // 48 kHz mono: 0.25 s at 4000, then 0.25 s at 16000.
        File tone = Tones.wav(tmp.newFile("tone.wav"), 48000, 0.5, 4000, 16000);
        AudioMixer mixer = new AudioMixer();
        assertNotEquals(0, mixer.getNativeObj());
        // From 0.25 s into the source, at 0.5 s on the timeline, for 0.2 s, at half volume.
        SoundInfo info = new SoundInfo(1, tone.getPath(), 250000, 500000, 0.5f, 1.0f, false, false, 200000);
        assertTrue(mixer.addSound(info) >= 0);
        assertEquals(1, mixer.getAudioCount());

        byte[] out = mixSecond(mixer);
        int begin = 22050, end = 22050 + 8820; // 0.5 s and 0.7 s at 44.1 kHz
        assertEquals(0, Tones.peak(out, 0, begin - 2));
        int peak = Tones.peak(out, begin + 2, end - 2);
        assertTrue("peak " + peak, Math.abs(peak - 8000) < 80);
        assertEquals(0, Tones.peak(out, end + 2, out.length / 4));
    }

    @Test
    public void aNewTimeMovesTheSoundToItsBeginOnTheTimeline() throws Exception {
        File tone = Tones.wav(tmp.newFile("tone.wav"), 48000, 0.5, 4000, 16000);
        AudioMixer mixer = new AudioMixer();
        SoundInfo info = new SoundInfo(1, tone.getPath(), 0, 0, 1.0f, 1.0f, false, false, 200000);
        assertTrue(mixer.addSound(info) >= 0);
        // From 0.25 s into the source, at 0.5 s on the timeline.
        info.srcBeginTime = 250000;
        info.beginTime = 500000;
        mixer.updateSoundTime(info);

        byte[] out = mixSecond(mixer);
        int begin = 22050, end = 22050 + 8820;
        assertEquals(0, Tones.peak(out, 0, begin - 2));
        int peak = Tones.peak(out, begin + 2, end - 2);
        assertTrue("peak " + peak, Math.abs(peak - 16000) < 160);
    }

    /** The mix from 0 until the audio clock passes 1 s, read as VideoExporter reads it; destroys the mixer. */
    private static byte[] mixSecond(AudioMixer mixer) throws Exception {
        mixer.prepare(0);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        int samples = 0;
        long audioTime = 0;
        while (audioTime <= 1000000) {
            byte[] block = mixer.readNextFrame(audioTime);
            assertEquals(1024 * 4, block.length);
            pcm.write(block);
            samples += block.length / 4;
            audioTime = 1000000L * samples / 44100;
        }
        mixer.destroy();
        return pcm.toByteArray();
    }

    @Test
    public void cropperWritesFileOfAskedDuration() throws Exception {
        // 48 kHz, as a video's sound usually is: the resampled length must be the whole second.
        File tone = Tones.wav(tmp.newFile("tone.wav"), 48000, 1.0, 10000);
        AudioCropper cropper = new AudioCropper(tone.getPath());
        assertEquals(1.0, cropper.getDuration(), 1.0 / 44100);
        short[] peaks = cropper.getPCMArray(0, 1000000, 10);
        assertEquals(10, peaks.length);
        assertTrue(Math.abs(peaks[3] - 10000) < 20);

        File crop = new File(tmp.getRoot(), "crop.wav");
        assertEquals(0, cropper.saveCrop(crop.getPath(), 200000, 700000));
        cropper.destroy();
        AudioCropper cropped = new AudioCropper(crop.getPath());
        assertEquals(0.5, cropped.getDuration(), 1.0 / 44100);
        cropped.prepare(0);
        byte[] first = cropped.readNextFrame();
        assertNotNull(first);
        assertTrue(Math.abs(Tones.peak(first, 0, 1024) - 10000) < 20);
        cropped.destroy();
    }

    @Test
    public void missingFileGivesTheErrorsTheJavaExpects() {
        String missing = new File(tmp.getRoot(), "none.mp4").getPath();
        AudioCropper cropper = new AudioCropper(missing);
        assertEquals(0, cropper.getNativeObj());
        assertEquals(0, cropper.getDuration(), 0);
        assertEquals(-1, cropper.saveCrop(new File(tmp.getRoot(), "x.wav").getPath(), 0, 1000000));

        AudioMixer mixer = new AudioMixer();
        assertTrue(mixer.addSound(new SoundInfo(1, missing, 0, 0, 1f, 1f, false, false, 1000000)) < 0);
        assertEquals(0, mixer.getAudioCount());
        mixer.prepare(0);
        byte[] block = mixer.readNextFrame(0);
        assertEquals(1024 * 4, block.length);
        assertEquals(0, Tones.peak(block, 0, 1024));
        mixer.destroy();
    }
}
