/*
 * Stand-in for the engine's native library libPxExtJava, which can't be had here. It implements
 * the six natives of com.pelronix.PxNative and keeps what the last call brought, for the
 * nativeListenerResult* getters to answer. It prints nothing: native writes to stdout corrupt
 * Surefire's channel to its forked JVM.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jstring result_string = NULL;
static double result_number = 0;
static jboolean result_boolean = JNI_FALSE;
static jobject result_object = NULL;

static const char *chars(JNIEnv *env, jstring s) {
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
}

static void release(JNIEnv *env, jstring s, const char *c) {
    if (s) (*env)->ReleaseStringUTFChars(env, s, c);
}

/* Takes the text that open_memstream built as the string result, and frees it. */
static void keep_string(JNIEnv *env, char *text) {
    jstring s = (*env)->NewStringUTF(env, text);
    free(text);
    if (result_string) (*env)->DeleteGlobalRef(env, result_string);
    result_string = (*env)->NewGlobalRef(env, s);
    (*env)->DeleteLocalRef(env, s);
}

JNIEXPORT void JNICALL Java_com_pelronix_PxNative_nativePostMessage(
        JNIEnv *env, jclass cls, jint node_id, jint msg_id, jstring msg) {
    char *text;
    size_t size;
    FILE *out = open_memstream(&text, &size);
    const char *c_msg = chars(env, msg);
    fprintf(out, "node %d message %d: %s", node_id, msg_id, c_msg);
    release(env, msg, c_msg);
    fclose(out);
    keep_string(env, text);
}

JNIEXPORT void JNICALL Java_com_pelronix_PxNative_nativeListenerInvoke(
        JNIEnv *env, jclass cls, jstring listener, jstring fun, jint count, jstring params,
        jobjectArray objs, jobjectArray obj_names, jint obj_count) {
    char *text;
    size_t size;
    FILE *out = open_memstream(&text, &size);
    const char *c_listener = chars(env, listener), *c_fun = chars(env, fun);
    const char *c_params = chars(env, params);
    fprintf(out, "%s.%s(%d) %s", c_listener, c_fun, count, c_params);
    for (jint i = 0; i < obj_count; i++) {
        jstring name = (jstring) (*env)->GetObjectArrayElement(env, obj_names, i);
        const char *c_name = chars(env, name);
        fprintf(out, " %s", c_name);
        release(env, name, c_name);
        (*env)->DeleteLocalRef(env, name);
    }
    fclose(out);
    keep_string(env, text);

    /* The first field's value: the text after its first ':', up to "@|@" or the end. */
    const char *end = strstr(c_params, "@|@");
    size_t field = end ? (size_t) (end - c_params) : strlen(c_params);
    const char *colon = memchr(c_params, ':', field);
    char *value = colon ? strndup(colon + 1, field - (colon + 1 - c_params)) : strdup("");
    result_number = strtod(value, NULL);
    result_boolean = strcmp(value, "true") == 0;
    free(value);
    release(env, listener, c_listener);
    release(env, fun, c_fun);
    release(env, params, c_params);

    if (result_object) (*env)->DeleteGlobalRef(env, result_object);
    result_object = NULL;
    if (obj_count > 0) {
        jobject first = (*env)->GetObjectArrayElement(env, objs, 0);
        result_object = first ? (*env)->NewGlobalRef(env, first) : NULL;
        (*env)->DeleteLocalRef(env, first);
    }
}

JNIEXPORT jobject JNICALL Java_com_pelronix_PxNative_nativeListenerResultObject(JNIEnv *env, jclass cls) {
    return result_object;
}

JNIEXPORT jdouble JNICALL Java_com_pelronix_PxNative_nativeListenerResultNumber(JNIEnv *env, jclass cls) {
    return result_number;
}

JNIEXPORT jboolean JNICALL Java_com_pelronix_PxNative_nativeListenerResultBoolean(JNIEnv *env, jclass cls) {
    return result_boolean;
}

JNIEXPORT jstring JNICALL Java_com_pelronix_PxNative_nativeListenerResultString(JNIEnv *env, jclass cls) {
    return result_string;
}
