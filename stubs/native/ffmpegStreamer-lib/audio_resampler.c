/*
 * Stand-in for the FFmpeg audio resampler of ffmpegStreamer-lib (FFmpeg can't be had here):
 * com.ralrorix.stream.ffmpeg.AudioResampler's natives. Input is 8, 16 or 32-bit PCM with any channel
 * count; output is 16-bit PCM with 1 or 2 channels, resampled by linear interpolation.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>

typedef struct {
    int in_channels, in_format, in_rate;
    int out_channels, out_rate;
    double phase;      /* position of the next output frame, in input frames after prev */
    float prev[2];     /* last input frame of the previous call, already in output channels */
    int has_prev;
} Resampler;

static float sample_at(const uint8_t *data, int format, int index) {
    switch (format) {
        case 0: return (data[index] - 128) * 256.0f;
        case 2: { int32_t v; memcpy(&v, data + index * 4, 4); return v / 65536.0f; }
        default: { int16_t v; memcpy(&v, data + index * 2, 2); return v; }
    }
}

/* one input frame mapped to the output channels: mono is the mean, stereo takes the first two */
static void frame_at(const Resampler *r, const uint8_t *data, int frame, float *out) {
    int base = frame * r->in_channels;
    if (r->out_channels == 1) {
        float sum = 0;
        for (int c = 0; c < r->in_channels; c++) sum += sample_at(data, r->in_format, base + c);
        out[0] = sum / r->in_channels;
    } else {
        out[0] = sample_at(data, r->in_format, base);
        out[1] = sample_at(data, r->in_format, base + (r->in_channels > 1 ? 1 : 0));
    }
}

static int16_t clip16(float v) {
    if (v > 32767.0f) return 32767;
    if (v < -32768.0f) return -32768;
    return (int16_t) v;
}

JNIEXPORT jlong JNICALL
Java_com_ralrorix_stream_ffmpeg_AudioResampler_createResampler(JNIEnv *env, jobject thiz) {
    return (jlong) (intptr_t) calloc(1, sizeof(Resampler));
}

JNIEXPORT jint JNICALL
Java_com_ralrorix_stream_ffmpeg_AudioResampler_nativeConfig(JNIEnv *env, jobject thiz, jlong ptr,
        jint in_channels, jint in_format, jint in_rate, jint out_channels, jint out_format, jint out_rate) {
    Resampler *r = (Resampler *) (intptr_t) ptr;
    if (in_channels < 1 || in_format < 0 || in_format > 2 || in_rate <= 0
            || out_channels < 1 || out_channels > 2 || out_format != 1 || out_rate <= 0) {
        return -1;
    }
    r->in_channels = in_channels;
    r->in_format = in_format;
    r->in_rate = in_rate;
    r->out_channels = out_channels;
    r->out_rate = out_rate;
    r->phase = 0;
    r->has_prev = 0;
    return 0;
}

JNIEXPORT jbyteArray JNICALL
Java_com_ralrorix_stream_ffmpeg_AudioResampler_nativeConvert(JNIEnv *env, jobject thiz, jlong ptr,
        jbyteArray data, jint frames) {
    Resampler *r = (Resampler *) (intptr_t) ptr;
    if (r->in_rate <= 0 || frames <= 0) return NULL;
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    double step = (double) r->in_rate / r->out_rate;
    /* input index i - 1 is prev; output frames fall at phase, phase + step, ... while below frames - 1 */
    int max_out = (int) ((frames + 1) / step) + 2;
    int16_t *out = malloc((size_t) max_out * r->out_channels * sizeof(int16_t));
    int n = 0;
    float a[2], b[2];
    double pos = r->has_prev ? r->phase - 1 : r->phase;
    while (pos <= frames - 1 && n < max_out) {
        int i = (int) (pos < 0 ? -1 : pos);
        double t = pos - i;
        if (i < 0) memcpy(a, r->prev, sizeof(a)); else frame_at(r, (uint8_t *) in, i, a);
        if (i + 1 < frames) frame_at(r, (uint8_t *) in, i + 1, b); else memcpy(b, a, sizeof(b));
        for (int c = 0; c < r->out_channels; c++) {
            out[n * r->out_channels + c] = clip16((float) (a[c] + (b[c] - a[c]) * t));
        }
        n++;
        pos += step;
    }
    frame_at(r, (uint8_t *) in, frames - 1, r->prev);
    r->has_prev = 1;
    r->phase = pos - (frames - 1);
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    jsize bytes = n * r->out_channels * (jsize) sizeof(int16_t);
    jbyteArray result = (*env)->NewByteArray(env, bytes);
    (*env)->SetByteArrayRegion(env, result, 0, bytes, (jbyte *) out);
    free(out);
    return result;
}

JNIEXPORT void JNICALL
Java_com_ralrorix_stream_ffmpeg_AudioResampler_nativeRelease(JNIEnv *env, jobject thiz, jlong ptr) {
    free((void *) (intptr_t) ptr);
}
