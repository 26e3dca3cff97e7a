/*
 * Sets up and feeds a hardware AAC encoder for 16-bit stereo PCM at 44.1 kHz and 192 kbps. The
 * base constructor starts the shared encode thread first. configureCodec then creates, configures
 * and starts the codec. Callers push raw PCM through either enqueueRawData overload, and each call
 * wakes the base drain loop so encoded output reaches the callback.
 */
package com.talrivo.photocollage.video.encode;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import com.talrivo.photocollage.video.MediaType;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A hardware AudioEncoder, using {@link MediaCodec}.
 */
public class AudioEncoder extends BaseEncoder {

	private static final String MIME_TYPE = "audio/mp4a-latm";

	public static final int BIT_RATE = 192000;
	public static final int SAMPLE_RATE = 44100;
	public static final int FRAME_SIZE = 1024;
	public static final int CHANNEL_COUNT = 2;
	public static final int CHANNEL_MASK = AudioFormat.CHANNEL_OUT_FRONT_LEFT | AudioFormat.CHANNEL_OUT_FRONT_RIGHT;
	/**
	 * 1024 / 44100s = 23219us
	 */
	public static final long FRAME_DURATION = 1000000L * (long)FRAME_SIZE / (long)SAMPLE_RATE;

	public static final int PCM_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

	/**
	 * Bytes per stereo frame: two channels of two-byte 16-bit samples.
	 */
	public static int SAMPLE_SIZE = 4;

	public AudioEncoder(EncodeCallback callback) throws Exception {
		super(callback, MediaType.AUDIO);
		configureCodec();
	}

	private void configureCodec() {
		// When no encoder lists the AAC type, configuration stops here and mediaCodec is left
		// unset.
		MediaCodecInfo codecInfo = verifyMimeSupport(MIME_TYPE);
		if (codecInfo == null) {
			return;
		}

		MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, CHANNEL_COUNT);
		format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		format.setInteger(MediaFormat.KEY_CHANNEL_MASK, CHANNEL_MASK);
		format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
		// The PCM encoding key is only defined from API level 24, so it is skipped on older
		// devices.
		if (Build.VERSION.SDK_INT >= 24) {
			format.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
		}
		format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, CHANNEL_COUNT);
		// Declares 102400 bytes as the largest input chunk, which the codec uses to size its input
		// buffers.
		format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 102400);

		try {
			mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
		} catch (IOException e) {
			throw new IllegalStateException("create AAC encoder failed", e);
		}
		mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		mediaCodec.start();
	}

	/**
	 * Returns the last encoder in the codec list whose supported types match mime, ignoring case,
	 * or null if none matches. The loop overwrites codecInfo instead of stopping at the first
	 * match.
	 */
	private MediaCodecInfo verifyMimeSupport(String mime) {
		MediaCodecInfo codecInfo = null;
		int numCodecs = MediaCodecList.getCodecCount();
		for (int i = 0; i < numCodecs; i++) {
			MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
			if (!info.isEncoder()) {
				continue;
			}
			String[] types = info.getSupportedTypes();
			boolean found = false;

			for (int j = 0; j < types.length && !found; j++) {
				if (types[j].equalsIgnoreCase(mime)) {
					found = true;
				}
			}
			if (!found) {
				continue;
			}
			codecInfo = info;
		}
		return codecInfo;
	}

	public void enqueueRawData(ByteBuffer data, int bufferSize, long presentationTimeUs) {
		if (!acceptInput())
			return;

		// Waits up to 10 ms for a free input buffer; if none frees in time, this chunk is dropped.
		int index = mediaCodec.dequeueInputBuffer(10000L);
		if (index >= 0) {
			ByteBuffer buffer = mediaCodec.getInputBuffers()[index];
			buffer.clear();
			if (data != null) {
				buffer.put(data);
			}
			// The codec reads bufferSize bytes from offset 0, whatever number of bytes was copied.
			// The notify then wakes the drain loop that waits on lock2.
			mediaCodec.queueInputBuffer(index, 0, bufferSize, presentationTimeUs, 0);
			notifyOutputAvailable();
		}
	}

	/**
	 * Same flow as the ByteBuffer overload, copying from a byte array.
	 */
	public void enqueueRawData(byte[] data, int bufferSize, long presentationTimeUs) {
		if (!acceptInput()) {
			return;
		}

		int index = mediaCodec.dequeueInputBuffer(10000L);
		if (index >= 0) {
			ByteBuffer buffer = mediaCodec.getInputBuffers()[index];
			buffer.clear();
			if (data != null) {
				buffer.put(data);
			}
			mediaCodec.queueInputBuffer(index, 0, bufferSize, presentationTimeUs, 0);
			notifyOutputAvailable();
		}
	}

}
