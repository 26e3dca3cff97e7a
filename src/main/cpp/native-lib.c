/*
 * libnative-lib: the audio mixer and cropper behind jni/AudioMixer and jni/AudioCropper.
 * Sounds are decoded with FFmpeg into 44.1 kHz stereo 16-bit PCM held in memory; the mixer reads
 * blocks of BLOCK_SAMPLES sample frames (4 bytes each), the cropper gives the duration, waveform
 * peaks, blocks and a cropped WAV file.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libswresample/swresample.h>
#include <libavutil/opt.h>
#include <libavutil/channel_layout.h>

#define SAMPLE_RATE 44100
#define CHANNELS 2
#define BLOCK_SAMPLES 1024
#define FADE_SECONDS 1.0

typedef struct {
    int16_t *data;   /* interleaved stereo */
    int64_t frames;  /* sample frames */
} Pcm;

/* Converts count input samples (none: flushes the resampler) onto the end of out. Returns the frames added. */
static int convert_append(SwrContext *swr, Pcm *out, int64_t *cap, const uint8_t **in, int count) {
    int want = swr_get_out_samples(swr, count);
    if (want <= 0) return 0;
    if (out->frames + want > *cap) {
        *cap = (out->frames + want) * 2;
        out->data = realloc(out->data, *cap * CHANNELS * sizeof(int16_t));
    }
    uint8_t *dst = (uint8_t *) (out->data + out->frames * CHANNELS);
    int n = swr_convert(swr, &dst, want, in, count);
    if (n > 0) out->frames += n;
    return n;
}

/* Decodes the first audio stream of a file into 44.1 kHz stereo s16. Returns 0, or < 0 on error. */
static int decode_audio(const char *path, Pcm *out) {
    AVFormatContext *fmt = NULL;
    AVCodecContext *dec = NULL;
    SwrContext *swr = NULL;
    AVPacket *pkt = NULL;
    AVFrame *frame = NULL;
    int ret, stream;
    int64_t cap = 0;
    AVChannelLayout stereo = AV_CHANNEL_LAYOUT_STEREO;

    out->data = NULL;
    out->frames = 0;
    if ((ret = avformat_open_input(&fmt, path, NULL, NULL)) < 0) return ret;
    if ((ret = avformat_find_stream_info(fmt, NULL)) < 0) goto end;
    if ((stream = av_find_best_stream(fmt, AVMEDIA_TYPE_AUDIO, -1, -1, NULL, 0)) < 0) { ret = stream; goto end; }
    const AVCodec *codec = avcodec_find_decoder(fmt->streams[stream]->codecpar->codec_id);
    if (!codec) { ret = AVERROR_DECODER_NOT_FOUND; goto end; }
    dec = avcodec_alloc_context3(codec);
    avcodec_parameters_to_context(dec, fmt->streams[stream]->codecpar);
    if ((ret = avcodec_open2(dec, codec, NULL)) < 0) goto end;
    if (dec->ch_layout.order == AV_CHANNEL_ORDER_UNSPEC) av_channel_layout_default(&dec->ch_layout, dec->ch_layout.nb_channels);
    if ((ret = swr_alloc_set_opts2(&swr, &stereo, AV_SAMPLE_FMT_S16, SAMPLE_RATE,
                                   &dec->ch_layout, dec->sample_fmt, dec->sample_rate, 0, NULL)) < 0) goto end;
    if (dec->ch_layout.nb_channels == 1) { /* a mono source keeps its level on both sides */
        const double both[CHANNELS] = {1.0, 1.0};
        swr_set_matrix(swr, both, 1);
    }
    if ((ret = swr_init(swr)) < 0) goto end;
    pkt = av_packet_alloc();
    frame = av_frame_alloc();
    int flushing = 0;
    while (1) {
        if (!flushing) {
            ret = av_read_frame(fmt, pkt);
            if (ret < 0) { flushing = 1; avcodec_send_packet(dec, NULL); }
            else {
                if (pkt->stream_index == stream) avcodec_send_packet(dec, pkt);
                av_packet_unref(pkt);
            }
        }
        while ((ret = avcodec_receive_frame(dec, frame)) >= 0) {
            convert_append(swr, out, &cap, (const uint8_t **) frame->extended_data, frame->nb_samples);
            av_frame_unref(frame);
        }
        if (flushing && ret == AVERROR_EOF) break;
    }
    /* a resampling converter holds back its last samples until it is flushed */
    while (convert_append(swr, out, &cap, NULL, 0) > 0) {}
    ret = 0;
end:
    av_frame_free(&frame);
    av_packet_free(&pkt);
    swr_free(&swr);
    avcodec_free_context(&dec);
    avformat_close_input(&fmt);
    if (ret < 0) { free(out->data); out->data = NULL; out->frames = 0; }
    return ret;
}

/* ---------------------------------------------------------------- mixer */

typedef struct {
    int id;
    Pcm pcm;
    double srcBeginTime, beginTime, duration;
    float volume, speed;
    int fadeIn, fadeOut;
} Sound;

typedef struct {
    Sound *sounds;
    int count;
    int64_t position; /* next sample frame to read */
} Mixer;

static Sound *find_sound(Mixer *m, int id) {
    for (int i = 0; i < m->count; i++) if (m->sounds[i].id == id) return &m->sounds[i];
    return NULL;
}

static void set_params(Sound *s, double srcBeginTime, double beginTime, double duration,
                       float volume, float speed, int fadeIn, int fadeOut) {
    s->srcBeginTime = srcBeginTime;
    s->beginTime = beginTime;
    s->duration = duration;
    s->volume = volume;
    s->speed = speed > 0 ? speed : 1.0f;
    s->fadeIn = fadeIn;
    s->fadeOut = fadeOut;
}

static int add_sound(Mixer *m, int id, const char *path, double srcBeginTime, double beginTime, double duration,
                     float volume, float speed, int fadeIn, int fadeOut) {
    Pcm pcm;
    int ret = decode_audio(path, &pcm);
    if (ret < 0) return ret;
    m->sounds = realloc(m->sounds, (m->count + 1) * sizeof(Sound));
    Sound *s = &m->sounds[m->count++];
    s->id = id;
    s->pcm = pcm;
    set_params(s, srcBeginTime, beginTime, duration, volume, speed, fadeIn, fadeOut);
    return 0;
}

static void delete_sound(Mixer *m, int id) {
    for (int i = 0; i < m->count; i++) {
        if (m->sounds[i].id == id) {
            free(m->sounds[i].pcm.data);
            memmove(&m->sounds[i], &m->sounds[i + 1], (m->count - i - 1) * sizeof(Sound));
            m->count--;
            return;
        }
    }
}

/* Gain of a sound at t seconds into its span: its volume, ramped over the first and last second
 * when it fades. */
static double gain_at(const Sound *s, double t) {
    double g = s->volume;
    double fade = s->duration / 2 < FADE_SECONDS ? s->duration / 2 : FADE_SECONDS;
    if (fade > 0 && s->fadeIn && t < fade) g *= t / fade;
    if (fade > 0 && s->fadeOut && s->duration - t < fade) g *= (s->duration - t) / fade;
    return g;
}

static void mix_block(Mixer *m, int16_t *out) {
    for (int i = 0; i < BLOCK_SAMPLES; i++) {
        double t = (double) (m->position + i) / SAMPLE_RATE;
        double acc[CHANNELS] = {0, 0};
        for (int k = 0; k < m->count; k++) {
            Sound *s = &m->sounds[k];
            double into = t - s->beginTime;
            if (into < 0 || into >= s->duration) continue;
            int64_t src = (int64_t) ((s->srcBeginTime + into * s->speed) * SAMPLE_RATE);
            if (src < 0 || src >= s->pcm.frames) continue;
            double g = gain_at(s, into);
            for (int c = 0; c < CHANNELS; c++) acc[c] += s->pcm.data[src * CHANNELS + c] * g;
        }
        for (int c = 0; c < CHANNELS; c++) {
            double v = acc[c] > 32767 ? 32767 : acc[c] < -32768 ? -32768 : acc[c];
            out[i * CHANNELS + c] = (int16_t) lrint(v);
        }
    }
    m->position += BLOCK_SAMPLES;
}

static jbyteArray block_array(JNIEnv *env, const int16_t *block, int frames) {
    jbyteArray arr = (*env)->NewByteArray(env, frames * CHANNELS * 2);
    (*env)->SetByteArrayRegion(env, arr, 0, frames * CHANNELS * 2, (const jbyte *) block);
    return arr;
}

#define MIXER(obj) ((Mixer *) (intptr_t) (obj))
#define JNI_MIXER(name) Java_com_talrivo_photocollage_jni_AudioMixer_##name

JNIEXPORT jlong JNICALL JNI_MIXER(nativeInit)(JNIEnv *env, jobject thiz) {
    return (jlong) (intptr_t) calloc(1, sizeof(Mixer));
}

JNIEXPORT void JNICALL JNI_MIXER(nativeDestroy)(JNIEnv *env, jobject thiz, jlong obj) {
    Mixer *m = MIXER(obj);
    for (int i = 0; i < m->count; i++) free(m->sounds[i].pcm.data);
    free(m->sounds);
    free(m);
}

JNIEXPORT jint JNICALL JNI_MIXER(nativeAddSound)(JNIEnv *env, jobject thiz, jlong obj, jint id, jstring filepath,
        jdouble srcBeginTime, jdouble beginTime, jdouble duration, jfloat volume, jfloat speed,
        jboolean fadeIn, jboolean fadeOut) {
    const char *path = (*env)->GetStringUTFChars(env, filepath, NULL);
    int ret = add_sound(MIXER(obj), id, path, srcBeginTime, beginTime, duration, volume, speed, fadeIn, fadeOut);
    (*env)->ReleaseStringUTFChars(env, filepath, path);
    return ret;
}

JNIEXPORT void JNICALL JNI_MIXER(nativeDeleteSound)(JNIEnv *env, jobject thiz, jlong obj, jint id) {
    delete_sound(MIXER(obj), id);
}

JNIEXPORT jint JNICALL JNI_MIXER(nativeReplaceSound)(JNIEnv *env, jobject thiz, jlong obj, jint oldId, jint newId,
        jstring filepath, jdouble srcBeginTime, jdouble beginTime, jdouble duration, jfloat volume, jfloat speed,
        jboolean fadeIn, jboolean fadeOut) {
    delete_sound(MIXER(obj), oldId);
    return JNI_MIXER(nativeAddSound)(env, thiz, obj, newId, filepath, srcBeginTime, beginTime, duration,
                                     volume, speed, fadeIn, fadeOut);
}

JNIEXPORT void JNICALL JNI_MIXER(nativeSetSoundTime)(JNIEnv *env, jobject thiz, jlong obj, jint id,
        jdouble srcBeginTime, jdouble beginTime, jdouble duration) {
    Sound *s = find_sound(MIXER(obj), id);
    if (s) set_params(s, srcBeginTime, beginTime, duration, s->volume, s->speed, s->fadeIn, s->fadeOut);
}

JNIEXPORT void JNICALL JNI_MIXER(nativeSetSoundParam)(JNIEnv *env, jobject thiz, jlong obj, jint id,
        jfloat volume, jfloat speed, jboolean fadeIn, jboolean fadeOut) {
    Sound *s = find_sound(MIXER(obj), id);
    if (s) set_params(s, s->srcBeginTime, s->beginTime, s->duration, volume, speed, fadeIn, fadeOut);
}

JNIEXPORT void JNICALL JNI_MIXER(nativeUpdateSound)(JNIEnv *env, jobject thiz, jlong obj, jint id,
        jdouble srcBeginTime, jdouble beginTime, jdouble duration, jfloat volume, jfloat speed,
        jboolean fadeIn, jboolean fadeOut) {
    Sound *s = find_sound(MIXER(obj), id);
    if (s) set_params(s, srcBeginTime, beginTime, duration, volume, speed, fadeIn, fadeOut);
}

JNIEXPORT void JNICALL JNI_MIXER(nativePreparePlay)(JNIEnv *env, jobject thiz, jlong obj, jdouble startTime) {
    MIXER(obj)->position = (int64_t) llround(startTime * SAMPLE_RATE);
}

/* The next block from the prepared position; past every sound's end it is silence. */
JNIEXPORT jbyteArray JNICALL JNI_MIXER(nativeReadFrame)(JNIEnv *env, jobject thiz, jlong obj, jdouble timeStamp) {
    int16_t block[BLOCK_SAMPLES * CHANNELS];
    mix_block(MIXER(obj), block);
    return block_array(env, block, BLOCK_SAMPLES);
}

JNIEXPORT jint JNICALL JNI_MIXER(nativeGetAudioCount)(JNIEnv *env, jobject thiz, jlong obj) {
    return MIXER(obj)->count;
}

/* ---------------------------------------------------------------- cropper */

typedef struct {
    Pcm pcm;
    int64_t position;
} Cropper;

#define CROPPER(obj) ((Cropper *) (intptr_t) (obj))
#define JNI_CROPPER(name) Java_com_talrivo_photocollage_jni_AudioCropper_##name

static int64_t clamp_frame(const Cropper *c, double seconds) {
    int64_t f = (int64_t) llround(seconds * SAMPLE_RATE);
    return f < 0 ? 0 : f > c->pcm.frames ? c->pcm.frames : f;
}

JNIEXPORT jlong JNICALL JNI_CROPPER(nativeInit)(JNIEnv *env, jobject thiz) {
    return (jlong) (intptr_t) calloc(1, sizeof(Cropper));
}

JNIEXPORT void JNICALL JNI_CROPPER(nativeDestroy)(JNIEnv *env, jobject thiz, jlong obj) {
    free(CROPPER(obj)->pcm.data);
    free(CROPPER(obj));
}

JNIEXPORT jint JNICALL JNI_CROPPER(nativeSetDataSource)(JNIEnv *env, jobject thiz, jlong obj, jstring file) {
    Cropper *c = CROPPER(obj);
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    free(c->pcm.data);
    int ret = decode_audio(path, &c->pcm);
    (*env)->ReleaseStringUTFChars(env, file, path);
    c->position = 0;
    return ret;
}

JNIEXPORT jdouble JNICALL JNI_CROPPER(nativeGetDuration)(JNIEnv *env, jobject thiz, jlong obj) {
    return (double) CROPPER(obj)->pcm.frames / SAMPLE_RATE;
}

/* sampleCount peaks between the two times: each the largest magnitude of its slice, both channels. */
JNIEXPORT jshortArray JNICALL JNI_CROPPER(nativeGetPCMArray)(JNIEnv *env, jobject thiz, jlong obj,
        jdouble startTime, jdouble endTime, jint sampleCount) {
    Cropper *c = CROPPER(obj);
    if (sampleCount <= 0) return (*env)->NewShortArray(env, 0);
    int64_t from = clamp_frame(c, startTime), to = clamp_frame(c, endTime);
    jshort *peaks = calloc(sampleCount, sizeof(jshort));
    for (int i = 0; i < sampleCount && to > from; i++) {
        int64_t a = from + (to - from) * i / sampleCount, b = from + (to - from) * (i + 1) / sampleCount;
        int peak = 0;
        for (int64_t f = a; f < b; f++) {
            for (int ch = 0; ch < CHANNELS; ch++) {
                int v = abs(c->pcm.data[f * CHANNELS + ch]);
                if (v > peak) peak = v;
            }
        }
        peaks[i] = (jshort) (peak > 32767 ? 32767 : peak);
    }
    jshortArray arr = (*env)->NewShortArray(env, sampleCount);
    (*env)->SetShortArrayRegion(env, arr, 0, sampleCount, peaks);
    free(peaks);
    return arr;
}

JNIEXPORT void JNICALL JNI_CROPPER(nativePreparePlay)(JNIEnv *env, jobject thiz, jlong obj, jdouble timeStamp) {
    CROPPER(obj)->position = clamp_frame(CROPPER(obj), timeStamp);
}

/* The next block of the source, or null at its end. */
JNIEXPORT jbyteArray JNICALL JNI_CROPPER(nativeReadFrame)(JNIEnv *env, jobject thiz, jlong obj) {
    Cropper *c = CROPPER(obj);
    int64_t n = c->pcm.frames - c->position;
    if (n <= 0) return NULL;
    if (n > BLOCK_SAMPLES) n = BLOCK_SAMPLES;
    jbyteArray arr = block_array(env, c->pcm.data + c->position * CHANNELS, (int) n);
    c->position += n;
    return arr;
}

/* Writes the span between the two times as a 16-bit stereo WAV file through FFmpeg's muxer. */
JNIEXPORT jint JNICALL JNI_CROPPER(nativeSaveCrop)(JNIEnv *env, jobject thiz, jlong obj, jstring file,
        jdouble startTime, jdouble endTime) {
    Cropper *c = CROPPER(obj);
    int64_t from = clamp_frame(c, startTime), to = clamp_frame(c, endTime);
    if (to <= from) return -1;
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    AVFormatContext *fmt = NULL;
    int ret = avformat_alloc_output_context2(&fmt, NULL, "wav", path);
    if (ret >= 0) {
        AVStream *st = avformat_new_stream(fmt, NULL);
        AVChannelLayout stereo = AV_CHANNEL_LAYOUT_STEREO;
        st->codecpar->codec_type = AVMEDIA_TYPE_AUDIO;
        st->codecpar->codec_id = AV_CODEC_ID_PCM_S16LE;
        st->codecpar->sample_rate = SAMPLE_RATE;
        av_channel_layout_copy(&st->codecpar->ch_layout, &stereo);
        st->codecpar->bits_per_coded_sample = 16;
        st->codecpar->block_align = CHANNELS * 2;
        st->time_base = (AVRational) {1, SAMPLE_RATE};
        ret = avio_open(&fmt->pb, path, AVIO_FLAG_WRITE);
        if (ret >= 0) ret = avformat_write_header(fmt, NULL);
        for (int64_t f = from; ret >= 0 && f < to; f += BLOCK_SAMPLES) {
            int n = (int) (to - f < BLOCK_SAMPLES ? to - f : BLOCK_SAMPLES);
            AVPacket *pkt = av_packet_alloc();
            av_new_packet(pkt, n * CHANNELS * 2);
            memcpy(pkt->data, c->pcm.data + f * CHANNELS, n * CHANNELS * 2);
            pkt->pts = pkt->dts = av_rescale_q(f - from, (AVRational) {1, SAMPLE_RATE}, st->time_base);
            pkt->duration = n;
            pkt->stream_index = st->index;
            ret = av_write_frame(fmt, pkt);
            av_packet_free(&pkt);
        }
        if (ret >= 0) ret = av_write_trailer(fmt);
        if (fmt->pb) avio_closep(&fmt->pb);
        avformat_free_context(fmt);
    }
    (*env)->ReleaseStringUTFChars(env, file, path);
    return ret < 0 ? ret : 0;
}
