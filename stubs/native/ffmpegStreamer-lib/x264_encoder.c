/*
 * Stand-in for the x264 encoder and the libyuv pixel conversions of ffmpegStreamer-lib (x264 and
 * libyuv can't be had here): com.ralrorix.stream.ffmpeg.X264Encoder's natives. The "encoder"
 * compresses nothing: each I420 frame comes back whole as a VIDEO_H264 packet, a key frame every
 * 4th-argument-of-init frames, and its config packet has empty SPS and PPS. The conversions are
 * real (BT.601 video range), on direct buffers.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define VIDEO_CSD 3
#define VIDEO_H264 4

typedef struct {
    int width, height, key_interval;
    jlong bitrate;
    long frames;
} X264;

static void set_int(JNIEnv *env, jobject obj, jclass cls, const char *name, int value) {
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, name, "I"), value);
}

static void set_long(JNIEnv *env, jobject obj, jclass cls, const char *name, jlong value) {
    (*env)->SetLongField(env, obj, (*env)->GetFieldID(env, cls, name, "J"), value);
}

JNIEXPORT jlong JNICALL
Java_com_ralrorix_stream_ffmpeg_X264Encoder_native_1x264_1init(JNIEnv *env, jclass cls, jint width, jint height,
        jlong bitrate, jint fps, jint quality) {
    X264 *x = calloc(1, sizeof(X264));
    x->width = width;
    x->height = height;
    x->bitrate = bitrate;
    x->key_interval = fps > 0 ? fps : 1;
    return (jlong) (intptr_t) x;
}

JNIEXPORT void JNICALL
Java_com_ralrorix_stream_ffmpeg_X264Encoder_native_1x264_1setbitrate(JNIEnv *env, jclass cls, jlong ptr, jlong bitrate) {
    ((X264 *) (intptr_t) ptr)->bitrate = bitrate;
}

JNIEXPORT jobject JNICALL
Java_com_ralrorix_stream_ffmpeg_X264Encoder_native_1x264_1getcsd(JNIEnv *env, jclass cls, jlong ptr) {
    X264 *x = (X264 *) (intptr_t) ptr;
    jclass pcls = (*env)->FindClass(env, "com/ralrorix/stream/ffmpeg/MediaPacket");
    jobject packet = (*env)->NewObject(env, pcls, (*env)->GetMethodID(env, pcls, "<init>", "()V"));
    set_int(env, packet, pcls, "type", VIDEO_CSD);
    set_int(env, packet, pcls, "width", x->width);
    set_int(env, packet, pcls, "height", x->height);
    (*env)->SetObjectField(env, packet, (*env)->GetFieldID(env, pcls, "sps", "[B"), (*env)->NewByteArray(env, 0));
    (*env)->SetObjectField(env, packet, (*env)->GetFieldID(env, pcls, "pps", "[B"), (*env)->NewByteArray(env, 0));
    return packet;
}

JNIEXPORT jlong JNICALL
Java_com_ralrorix_stream_ffmpeg_X264Encoder_native_1x264_1encode(JNIEnv *env, jclass cls, jlong ptr,
        jobject in, jobject out) {
    X264 *x = (X264 *) (intptr_t) ptr;
    jclass pcls = (*env)->GetObjectClass(env, in);
    jfieldID data_id = (*env)->GetFieldID(env, pcls, "data", "Ljava/nio/ByteBuffer;");
    jobject data = (*env)->GetObjectField(env, in, data_id);
    uint8_t *src = data != NULL ? (*env)->GetDirectBufferAddress(env, data) : NULL;
    if (src == NULL) return -1;
    jlong size = (jlong) x->width * x->height * 3 / 2;
    if ((*env)->GetDirectBufferCapacity(env, data) < size) return -1;

    jclass bcls = (*env)->FindClass(env, "java/nio/ByteBuffer");
    jobject copy = (*env)->CallStaticObjectMethod(env, bcls,
            (*env)->GetStaticMethodID(env, bcls, "allocateDirect", "(I)Ljava/nio/ByteBuffer;"), (jint) size);
    memcpy((*env)->GetDirectBufferAddress(env, copy), src, (size_t) size);

    jlong pts = (*env)->GetLongField(env, in, (*env)->GetFieldID(env, pcls, "pts", "J"));
    (*env)->SetObjectField(env, out, data_id, copy);
    set_int(env, out, pcls, "type", VIDEO_H264);
    set_int(env, out, pcls, "width", x->width);
    set_int(env, out, pcls, "height", x->height);
    set_long(env, out, pcls, "pts", pts);
    set_long(env, out, pcls, "dts", pts);
    (*env)->SetBooleanField(env, out, (*env)->GetFieldID(env, pcls, "key", "Z"),
            x->frames % x->key_interval == 0 ? JNI_TRUE : JNI_FALSE);
    x->frames++;
    return 0;
}

JNIEXPORT void JNICALL
Java_com_ralrorix_stream_ffmpeg_X264Encoder_native_1x264_1release(JNIEnv *env, jclass cls, jlong ptr) {
    free((void *) (intptr_t) ptr);
}

static uint8_t clamp8(int v) {
    return (uint8_t) (v < 0 ? 0 : v > 255 ? 255 : v);
}

static uint8_t *address(JNIEnv *env, jobject buffer) {
    return buffer != NULL ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
}

JNIEXPORT void JNICALL
Java_com_ralrorix_stream_ffmpeg_X264Encoder_native_1nv12ToI420(JNIEnv *env, jclass cls, jobject data,
        jint width, jint height, jobject i420) {
    uint8_t *src = address(env, data), *dst = address(env, i420);
    if (src == NULL || dst == NULL) return;
    int ysize = width * height, csize = ysize / 4;
    memcpy(dst, src, (size_t) ysize);
    for (int i = 0; i < csize; i++) {
        dst[ysize + i] = src[ysize + 2 * i];
        dst[ysize + csize + i] = src[ysize + 2 * i + 1];
    }
}

/* NV21 (Y, then V/U pairs) turned by degree clockwise into NV12 (Y, then U/V pairs) */
JNIEXPORT void JNICALL
Java_com_ralrorix_stream_ffmpeg_X264Encoder_native_1nv21Rotonv12(JNIEnv *env, jclass cls, jobject data,
        jint width, jint height, jint degree, jobject nv12) {
    uint8_t *src = address(env, data), *dst = address(env, nv12);
    if (src == NULL || dst == NULL) return;
    int rotated = degree == 90 || degree == 270;
    for (int plane = 0; plane < 2; plane++) {
        int w = plane ? width / 2 : width, h = plane ? height / 2 : height, step = plane ? 2 : 1;
        int dw = rotated ? h : w;
        uint8_t *s = src + (plane ? width * height : 0), *d = dst + (plane ? width * height : 0);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int dx, dy;
                switch (degree) {
                    case 90: dx = h - 1 - y; dy = x; break;
                    case 180: dx = w - 1 - x; dy = h - 1 - y; break;
                    case 270: dx = y; dy = w - 1 - x; break;
                    default: dx = x; dy = y; break;
                }
                uint8_t *from = s + (y * w + x) * step, *to = d + (dy * dw + dx) * step;
                if (plane) {
                    to[0] = from[1];
                    to[1] = from[0];
                } else {
                    to[0] = from[0];
                }
            }
        }
    }
}

JNIEXPORT void JNICALL
Java_com_ralrorix_stream_ffmpeg_X264Encoder_native_1rgba2I420(JNIEnv *env, jclass cls, jobject data,
        jint width, jint height, jobject i420) {
    uint8_t *src = address(env, data), *dst = address(env, i420);
    if (src == NULL || dst == NULL) return;
    uint8_t *u = dst + width * height, *v = u + width * height / 4;
    for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
            uint8_t *p = src + (y * width + x) * 4;
            dst[y * width + x] = clamp8(((66 * p[0] + 129 * p[1] + 25 * p[2] + 128) >> 8) + 16);
            if (!(x & 1) && !(y & 1)) {
                int c = (y / 2) * (width / 2) + x / 2;
                u[c] = clamp8(((-38 * p[0] - 74 * p[1] + 112 * p[2] + 128) >> 8) + 128);
                v[c] = clamp8(((112 * p[0] - 94 * p[1] - 18 * p[2] + 128) >> 8) + 128);
            }
        }
    }
}

/* YUYV: Y0 U Y1 V for each two pixels; chroma taken from the even rows */
JNIEXPORT void JNICALL
Java_com_ralrorix_stream_ffmpeg_X264Encoder_native_1yuyv2I420(JNIEnv *env, jclass cls, jobject data,
        jint width, jint height, jobject i420) {
    uint8_t *src = address(env, data), *dst = address(env, i420);
    if (src == NULL || dst == NULL) return;
    uint8_t *u = dst + width * height, *v = u + width * height / 4;
    for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x += 2) {
            uint8_t *p = src + (y * width + x) * 2;
            dst[y * width + x] = p[0];
            dst[y * width + x + 1] = p[2];
            if (!(y & 1)) {
                int c = (y / 2) * (width / 2) + x / 2;
                u[c] = p[1];
                v[c] = p[3];
            }
        }
    }
}
