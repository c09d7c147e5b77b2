/*
 * Stand-in for the FFmpeg RTMP streamer and muxer of ffmpegStreamer-lib (FFmpeg can't be had here):
 * the natives of com.ralrorix.stream.ffmpeg.FFmpegStreamer, RtmpStreamer and FFmpegMuxer.
 * It connects nowhere: "connecting" opens a local file named after the publish URL (every
 * character but letters, digits, '.', '-' and '_' becomes '_', then ".packets") in the folder
 * given by the system property ralrorix.publish.dir, else the environment variable
 * RALRORIX_PUBLISH_DIR, else <java.io.tmpdir>/ralrorix-publish. The muxer writes to the path it
 * is given. Each packet sent becomes one record, little-endian:
 *   int32 type, int32 key, int64 pts, int32 size, then size bytes of data.
 * Return codes are the streamer's: 0 done, -1 failed (connect -1 makes the publisher retry).
 */
#include <jni.h>
#include <errno.h>
#include <limits.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

typedef struct {
    char url[2048];
    FILE *file;
} Streamer;

static jstring system_property(JNIEnv *env, const char *key) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, key));
}

/* the folder the streamer writes into, created if missing */
static void publish_dir(JNIEnv *env, char *dir, size_t size) {
    jstring prop = system_property(env, "ralrorix.publish.dir");
    const char *envdir = getenv("RALRORIX_PUBLISH_DIR");
    if (prop != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, prop, NULL);
        snprintf(dir, size, "%s", s);
        (*env)->ReleaseStringUTFChars(env, prop, s);
    } else if (envdir != NULL && envdir[0] != '\0') {
        snprintf(dir, size, "%s", envdir);
    } else {
        jstring tmp = system_property(env, "java.io.tmpdir");
        const char *s = tmp != NULL ? (*env)->GetStringUTFChars(env, tmp, NULL) : NULL;
        snprintf(dir, size, "%s/ralrorix-publish", s != NULL ? s : "/tmp");
        if (s != NULL) (*env)->ReleaseStringUTFChars(env, tmp, s);
    }
    mkdir(dir, 0777);
}

static int int_field(JNIEnv *env, jobject obj, jclass cls, const char *name) {
    return (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, cls, name, "I"));
}

static int call_int(JNIEnv *env, jobject obj, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    return (*env)->CallIntMethod(env, obj, (*env)->GetMethodID(env, cls, name, "()I"));
}

/* one record for a ffmpeg.MediaPacket: header, then the bytes between the buffer's position and limit */
static int write_packet(JNIEnv *env, FILE *file, jobject packet) {
    if (file == NULL || packet == NULL) return -1;
    jclass cls = (*env)->GetObjectClass(env, packet);
    int32_t type = int_field(env, packet, cls, "type");
    int32_t key = (*env)->GetBooleanField(env, packet, (*env)->GetFieldID(env, cls, "key", "Z")) ? 1 : 0;
    int64_t pts = (*env)->GetLongField(env, packet, (*env)->GetFieldID(env, cls, "pts", "J"));
    jobject data = (*env)->GetObjectField(env, packet,
            (*env)->GetFieldID(env, cls, "data", "Ljava/nio/ByteBuffer;"));
    int32_t size = 0;
    int position = 0;
    uint8_t *bytes = NULL;
    jbyteArray array = NULL;
    if (data != NULL) {
        position = call_int(env, data, "position");
        size = call_int(env, data, "limit") - position;
        bytes = (*env)->GetDirectBufferAddress(env, data);
        if (bytes == NULL) {
            /* a heap buffer: copy out of its array */
            jclass bcls = (*env)->GetObjectClass(env, data);
            array = (jbyteArray) (*env)->CallObjectMethod(env, data,
                    (*env)->GetMethodID(env, bcls, "array", "()[B"));
            position += call_int(env, data, "arrayOffset");
            bytes = (uint8_t *) (*env)->GetByteArrayElements(env, array, NULL);
        }
    }
    int ok = fwrite(&type, 4, 1, file) == 1 && fwrite(&key, 4, 1, file) == 1
             && fwrite(&pts, 8, 1, file) == 1 && fwrite(&size, 4, 1, file) == 1
             && (size == 0 || fwrite(bytes + position, (size_t) size, 1, file) == 1);
    if (array != NULL) {
        (*env)->ReleaseByteArrayElements(env, array, (jbyte *) bytes, JNI_ABORT);
    }
    return ok && fflush(file) == 0 ? 0 : -1;
}

static jlong create_streamer(void) {
    return (jlong) (intptr_t) calloc(1, sizeof(Streamer));
}

static jint init_streamer(JNIEnv *env, jlong ptr, jstring url) {
    Streamer *s = (Streamer *) (intptr_t) ptr;
    if (url == NULL) return -1;
    const char *u = (*env)->GetStringUTFChars(env, url, NULL);
    snprintf(s->url, sizeof(s->url), "%s", u);
    (*env)->ReleaseStringUTFChars(env, url, u);
    return 0;
}

static jint connect_streamer(JNIEnv *env, jlong ptr) {
    Streamer *s = (Streamer *) (intptr_t) ptr;
    if (s->url[0] == '\0') return -1;
    if (s->file != NULL) return 0;
    char dir[PATH_MAX], name[2048], path[PATH_MAX + 2048 + 16];
    publish_dir(env, dir, sizeof(dir));
    size_t i;
    for (i = 0; s->url[i] != '\0' && i < sizeof(name) - 1; i++) {
        char c = s->url[i];
        int keep = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                   || c == '.' || c == '-' || c == '_';
        name[i] = keep ? c : '_';
    }
    name[i] = '\0';
    snprintf(path, sizeof(path), "%s/%s.packets", dir, name);
    s->file = fopen(path, "ab");
    return s->file != NULL ? 0 : -1;
}

static jint release_streamer(jlong ptr) {
    Streamer *s = (Streamer *) (intptr_t) ptr;
    if (s->file != NULL) fclose(s->file);
    free(s);
    return 0;
}

/* FFmpegStreamer */

JNIEXPORT jlong JNICALL
Java_com_ralrorix_stream_ffmpeg_FFmpegStreamer_createStreamer(JNIEnv *env, jobject thiz) {
    return create_streamer();
}

JNIEXPORT jint JNICALL
Java_com_ralrorix_stream_ffmpeg_FFmpegStreamer_initStreamer(JNIEnv *env, jobject thiz, jlong ptr, jstring url,
        jint width, jint height, jfloat fps, jint audio_bitrate, jint video_bitrate, jint sample_rate, jint channels) {
    return init_streamer(env, ptr, url);
}

JNIEXPORT jint JNICALL
Java_com_ralrorix_stream_ffmpeg_FFmpegStreamer_connectStreamer(JNIEnv *env, jobject thiz, jlong ptr) {
    return connect_streamer(env, ptr);
}

JNIEXPORT jint JNICALL
Java_com_ralrorix_stream_ffmpeg_FFmpegStreamer_sendPacket(JNIEnv *env, jobject thiz, jlong ptr, jobject packet) {
    return write_packet(env, ((Streamer *) (intptr_t) ptr)->file, packet);
}

JNIEXPORT jint JNICALL
Java_com_ralrorix_stream_ffmpeg_FFmpegStreamer_releaseStreamer(JNIEnv *env, jobject thiz, jlong ptr) {
    return release_streamer(ptr);
}

/* RtmpStreamer: the same streamer */

JNIEXPORT jlong JNICALL
Java_com_ralrorix_stream_ffmpeg_RtmpStreamer_createStreamer(JNIEnv *env, jobject thiz) {
    return create_streamer();
}

JNIEXPORT jint JNICALL
Java_com_ralrorix_stream_ffmpeg_RtmpStreamer_initStreamer(JNIEnv *env, jobject thiz, jlong ptr, jstring url,
        jint width, jint height, jfloat fps, jint audio_bitrate, jint video_bitrate, jint sample_rate, jint channels) {
    return init_streamer(env, ptr, url);
}

JNIEXPORT jint JNICALL
Java_com_ralrorix_stream_ffmpeg_RtmpStreamer_connectStreamer(JNIEnv *env, jobject thiz, jlong ptr) {
    return connect_streamer(env, ptr);
}

JNIEXPORT jint JNICALL
Java_com_ralrorix_stream_ffmpeg_RtmpStreamer_sendPacket(JNIEnv *env, jobject thiz, jlong ptr, jobject packet) {
    return write_packet(env, ((Streamer *) (intptr_t) ptr)->file, packet);
}

JNIEXPORT jint JNICALL
Java_com_ralrorix_stream_ffmpeg_RtmpStreamer_releaseStreamer(JNIEnv *env, jobject thiz, jlong ptr) {
    return release_streamer(ptr);
}

/* FFmpegMuxer: writes to the path it is made with; the tracks' extra (csd) packets lead the file */

JNIEXPORT jlong JNICALL
Java_com_ralrorix_stream_ffmpeg_FFmpegMuxer_createMuxer(JNIEnv *env, jobject thiz, jstring path) {
    if (path == NULL) return -1;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *file = fopen(p, "wb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    return file != NULL ? (jlong) (intptr_t) file : -1;
}

JNIEXPORT jint JNICALL
Java_com_ralrorix_stream_ffmpeg_FFmpegMuxer_nativeAddVideoTrack(JNIEnv *env, jobject thiz, jlong ptr,
        jint bitrate, jint width, jint height, jobject extra) {
    return write_packet(env, (FILE *) (intptr_t) ptr, extra) == 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL
Java_com_ralrorix_stream_ffmpeg_FFmpegMuxer_nativeAddAudioTrack(JNIEnv *env, jobject thiz, jlong ptr,
        jint bitrate, jint channels, jint sample_rate, jobject extra) {
    return write_packet(env, (FILE *) (intptr_t) ptr, extra) == 0 ? 1 : -1;
}

JNIEXPORT jint JNICALL
Java_com_ralrorix_stream_ffmpeg_FFmpegMuxer_nativeStart(JNIEnv *env, jobject thiz, jlong ptr) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_ralrorix_stream_ffmpeg_FFmpegMuxer_nativeWrite(JNIEnv *env, jobject thiz, jlong ptr, jobject packet) {
    return write_packet(env, (FILE *) (intptr_t) ptr, packet);
}

JNIEXPORT jint JNICALL
Java_com_ralrorix_stream_ffmpeg_FFmpegMuxer_nativeRelease(JNIEnv *env, jobject thiz, jlong ptr) {
    return fclose((FILE *) (intptr_t) ptr) == 0 ? 0 : -1;
}
