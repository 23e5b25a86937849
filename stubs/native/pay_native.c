/*
 * Stand-in for the SDK's native library pay_native-lib, which hides the real server urls and
 * preference names; it is not that library. Each url is the Java system property pay.server (base
 * url of the stand-in server in stubs/server, by default this machine's port 8480) followed by a
 * path of the stand-in's own, and each preference name is a distinct name of its own.
 */
#include <jni.h>
#include <stdio.h>

static jstring server_url(JNIEnv *env, const char *path) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get_property = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring base = (jstring) (*env)->CallStaticObjectMethod(env, system, get_property,
            (*env)->NewStringUTF(env, "pay.server"), (*env)->NewStringUTF(env, "http://127.0.0.1:8480"));
    const char *chars = (*env)->GetStringUTFChars(env, base, NULL);
    char url[2048];
    snprintf(url, sizeof url, "%s%s", chars, path);
    (*env)->ReleaseStringUTFChars(env, base, chars);
    return (*env)->NewStringUTF(env, url);
}

#define URL(method, path) JNIEXPORT jstring JNICALL \
    Java_sdk_pay_constant_PayConstant_##method(JNIEnv *env, jclass cls) { return server_url(env, path); }
#define NAME(method, text) JNIEXPORT jstring JNICALL \
    Java_sdk_pay_constant_PayConstant_##method(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, text); }

URL(mainGetServicesJftFromJNI, "/jft")
URL(mainGetServicesCftFromJNI, "/cft")
URL(mainGetServicesCsFromJNI, "/cs")
URL(defaultPayUrlJftFromJNI, "/jft/order")
URL(defaultPayUrlCftFromJNI, "/cft/order")
URL(defaultPayUrlCsFromJNI, "/cs/order")
URL(defaultApiUrlJftFromJNI, "/jft/api")
URL(defaultApiUrlCftFromJNI, "/cft/api")
URL(defaultApiUrlCsFromJNI, "/cs/api")

NAME(shareperferenceNameFromJNI, "pay_sdk")
NAME(shareperferenceMsgKeyFromJNI, "server_list")
NAME(shareperferenceServcersSumKeyFromJNI, "api_servers_count")
NAME(shareperferenceServcersCurrentKeyFromJNI, "api_server_index")
NAME(shareperferenceOrderserversSumKeyFromJNI, "order_servers_count")
NAME(shareperferenceOrderserversCurrentKeyFromJNI, "order_server_index")
