/* Stand-in for the native request check that a function deploys as sydania/serverless_jni.so
   in its root: it prevents a request whose event or context text contains "<script". */
#include <jni.h>
#include <string.h>

static jboolean contains_script(JNIEnv *env, jstring text) {
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    jboolean found = strstr(chars, "<script") != NULL;
    (*env)->ReleaseStringUTFChars(env, text, chars);
    return found;
}

JNIEXPORT jboolean JNICALL Java_com_sydania_serverless_Sydania_checkRequest(
        JNIEnv *env, jclass cls, jstring event, jint eventLength, jstring context, jint contextLength) {
    return contains_script(env, event) || contains_script(env, context);
}
