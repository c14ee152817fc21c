/*
 * Stand-in for the native library "mycmp" behind com.cydatra.classic.system.MyLib.
 * Only decode6 is called (ServerUrls). It decodes nothing: it returns the server base named by
 * the system property "cydatra.server", else the environment variable CYDATRA_SERVER, else "".
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL Java_com_cydatra_classic_system_MyLib_decode6(JNIEnv *env, jclass cls, jstring src) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jobject base = (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "cydatra.server"));
    if (base == NULL) {
        const char *env_base = getenv("CYDATRA_SERVER");
        base = (*env)->NewStringUTF(env, env_base ? env_base : "");
    }
    return (jstring) base;
}
