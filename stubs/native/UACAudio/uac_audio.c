/*
 * Stand-in for the USB audio (UAC) capture library of tv.ralrorix.usbaudio.UacAudio: no USB audio
 * device is there, so no handle is made, connecting and streaming fail, and no frame ever arrives.
 */
#include <jni.h>

JNIEXPORT jlong JNICALL
Java_tv_ralrorix_usbaudio_UacAudio_nativeCreate(JNIEnv *env, jclass clazz) {
    return -1;
}

JNIEXPORT jint JNICALL
Java_tv_ralrorix_usbaudio_UacAudio_nativeConnect(JNIEnv *env, jclass clazz, jlong id, jint vender_id,
        jint product_id, jint file_descriptor, jint bus_num, jint dev_addr, jstring usbfs) {
    return -1;
}

JNIEXPORT jint JNICALL
Java_tv_ralrorix_usbaudio_UacAudio_nativeRelease(JNIEnv *env, jclass clazz, jlong id) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_tv_ralrorix_usbaudio_UacAudio_nativeSetFrameCallback(JNIEnv *env, jclass clazz, jlong id, jobject callback) {
    return -1;
}

JNIEXPORT jint JNICALL
Java_tv_ralrorix_usbaudio_UacAudio_nativeStartStream(JNIEnv *env, jclass clazz, jlong id) {
    return -1;
}

JNIEXPORT jint JNICALL
Java_tv_ralrorix_usbaudio_UacAudio_nativeStopStream(JNIEnv *env, jclass clazz, jlong id) {
    return -1;
}
