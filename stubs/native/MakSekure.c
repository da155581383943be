/*
 * Stand-in for the native library MakSekure that LoadMakSekure loads. MitAdsService() returns the
 * ad server's base URL from the Java system property "maksekure.ads.url" (default
 * http://127.0.0.1:8080/, this machine), with a trailing '/' added when it lacks one.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

JNIEXPORT jstring JNICALL
Java_crystal_photo_frame_fruit_MitUtils_LoadMakSekure_MitAdsService(JNIEnv *env, jobject thiz) {
    (void) thiz;
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    if (sys == NULL) return NULL;
    jmethodID getProperty = (*env)->GetStaticMethodID(env, sys, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    if (getProperty == NULL) return NULL;
    jstring key = (*env)->NewStringUTF(env, "maksekure.ads.url");
    jstring def = (*env)->NewStringUTF(env, "http://127.0.0.1:8080/");
    jstring val = (jstring) (*env)->CallStaticObjectMethod(env, sys, getProperty, key, def);
    if ((*env)->ExceptionCheck(env) || val == NULL) return NULL;
    char buf[1024];
    const char *s = (*env)->GetStringUTFChars(env, val, NULL);
    size_t n = strlen(s);
    snprintf(buf, sizeof buf, "%s%s", s, (n > 0 && s[n - 1] == '/') ? "" : "/");
    (*env)->ReleaseStringUTFChars(env, val, s);
    return (*env)->NewStringUTF(env, buf);
}
