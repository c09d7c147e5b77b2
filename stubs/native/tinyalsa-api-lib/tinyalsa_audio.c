/*
 * Stand-in for the tinyalsa capture and mixer library of tv.ralrorix.alsaaudio.TinyalsaAudioRecord:
 * no ALSA sound card is there, so opening records nothing (no data callback ever comes) and every
 * switch of input or mixer path fails.
 */
#include <jni.h>

JNIEXPORT jlong JNICALL
Java_tv_ralrorix_alsaaudio_TinyalsaAudioRecord_nativeAudioOpen(JNIEnv *env, jobject thiz, jint sample_rate,
        jint channel_config, jint audio_format, jint hw_version) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_tv_ralrorix_alsaaudio_TinyalsaAudioRecord_nativeAudioClose(JNIEnv *env, jobject thiz, jlong id) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_tv_ralrorix_alsaaudio_TinyalsaAudioRecord_nativeSwitchTo(JNIEnv *env, jobject thiz, jint to, jint hw_version) {
    return -1;
}

JNIEXPORT jint JNICALL
Java_tv_ralrorix_alsaaudio_TinyalsaAudioRecord_nativeAudioMixingSwitchTo(JNIEnv *env, jobject thiz, jint to, jint onoff) {
    return -1;
}
