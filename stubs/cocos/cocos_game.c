/*
 * Stand-in for a cocos game's C side (not a real game): the callbacks that PayforCUtil hands
 * exceptions and pay status to. They keep what they were given, which CocosGameActivity reads back.
 */
#include <jni.h>
#include <string.h>

static char last_exception[1024];
static int exception_count;
static int last_status = -1;

JNIEXPORT void JNICALL Java_sdk_pay_utils_cocos_PayforCUtil_onCPayException(JNIEnv *env, jobject obj, jstring msg) {
    const char *chars = (*env)->GetStringUTFChars(env, msg, NULL);
    strncpy(last_exception, chars, sizeof last_exception - 1);
    (*env)->ReleaseStringUTFChars(env, msg, chars);
    exception_count++;
}

JNIEXPORT void JNICALL Java_sdk_pay_utils_cocos_PayforCUtil_onCPayStatus(JNIEnv *env, jobject obj, jint status) {
    last_status = status;
}

JNIEXPORT jstring JNICALL Java_stubs_CocosGameActivity_lastException(JNIEnv *env, jclass cls) {
    return exception_count ? (*env)->NewStringUTF(env, last_exception) : NULL;
}

JNIEXPORT jint JNICALL Java_stubs_CocosGameActivity_lastStatus(JNIEnv *env, jclass cls) {
    return last_status;
}
