/*
 * Stand-in for the game's native engine (libbullet, libengine, libgame): it is not rebuilt here.
 * The build compiles this one file into each of the three libraries that Main loads, so that
 * every native method of com.engine.EngineActive links; each one does nothing.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_engine_EngineActive_nativeSetPaths(JNIEnv *env, jobject thiz, jstring apkPath) {}
JNIEXPORT void JNICALL Java_com_engine_EngineActive_nativeDrawIteration(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL Java_com_engine_EngineActive_nativeEnvJ2C(JNIEnv *env, jobject thiz, jstring sdcardPath) {}
JNIEXPORT void JNICALL Java_com_engine_EngineActive_nativeOnCreate(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL Java_com_engine_EngineActive_nativeOnDestroy(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL Java_com_engine_EngineActive_nativeOnPause(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL Java_com_engine_EngineActive_nativeOnResume(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL Java_com_engine_EngineActive_nativeInitGL(JNIEnv *env, jobject thiz, jint width, jint height) {}
JNIEXPORT void JNICALL Java_com_engine_EngineActive_nativeResize(JNIEnv *env, jobject thiz, jint width, jint height) {}
JNIEXPORT void JNICALL Java_com_engine_EngineActive_nativeSendEvent(JNIEnv *env, jobject thiz, jobject ev) {}
JNIEXPORT void JNICALL Java_com_engine_EngineActive_nativeGetStatus(JNIEnv *env, jobject thiz, jobject stats) {}
