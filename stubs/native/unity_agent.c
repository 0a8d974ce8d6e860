/*
 * Stand-in for the Unity side's native library libunity-agent.so (the real one ships with the
 * Unity export, which can't be had here). It holds the typed data buffers behind
 * NativeDataReader and NativeDataWriter, and hands results sent to Unity (nAm) to the UnityPlayer
 * stand-in, which records them.
 *
 * A buffer is a byte string of values in the order they were written, each a one-byte type tag
 * followed by its payload; arrays and byte strings carry a 32-bit length, -1 for null. A reader
 * reads them back in the same order; the default-taking reads return the default at the end of
 * the data or on another type, the others throw IllegalStateException.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    uint8_t *data;
    int32_t len, cap, pos;
} Buffer;

static Buffer *buffer_new(void) { return (Buffer *) calloc(1, sizeof(Buffer)); }

static void buffer_free(jlong ptr) {
    Buffer *b = (Buffer *) (intptr_t) ptr;
    if (b) {
        free(b->data);
        free(b);
    }
}

static void put(Buffer *b, const void *src, int32_t n) {
    if (b->len + n > b->cap) {
        b->cap = (b->len + n) * 2 + 16;
        b->data = (uint8_t *) realloc(b->data, b->cap);
    }
    memcpy(b->data + b->len, src, n);
    b->len += n;
}

static void put_value(jlong ptr, char tag, const void *src, int32_t n) {
    Buffer *b = (Buffer *) (intptr_t) ptr;
    put(b, &tag, 1);
    put(b, src, n);
}

static void put_array(jlong ptr, char tag, const void *src, int32_t count, int32_t size) {
    Buffer *b = (Buffer *) (intptr_t) ptr;
    put(b, &tag, 1);
    put(b, &count, 4);
    if (count > 0) put(b, src, count * size);
}

/* Points at the payload of the next value if it has this tag, and moves past it; else NULL. */
static const uint8_t *take(jlong ptr, char tag, int32_t n) {
    Buffer *b = (Buffer *) (intptr_t) ptr;
    if (b->pos + 1 + n > b->len || b->data[b->pos] != (uint8_t) tag) return NULL;
    const uint8_t *at = b->data + b->pos + 1;
    b->pos += 1 + n;
    return at;
}

static void fail(JNIEnv *env, char tag) {
    char msg[64] = "no value of type 'x' to read";
    msg[18] = tag;
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), msg);
}

/* Reads an array header; returns its count (-1 for null) or -2 when the next value isn't one. */
static int32_t take_count(jlong ptr, char tag, int32_t size) {
    Buffer *b = (Buffer *) (intptr_t) ptr;
    int32_t count;
    if (b->pos + 5 > b->len || b->data[b->pos] != (uint8_t) tag) return -2;
    memcpy(&count, b->data + b->pos + 1, 4);
    if (count > 0 && b->pos + 5 + count * size > b->len) return -2;
    b->pos += 5;
    return count;
}

#define SCALAR(NAME, SIG, JTYPE, TAG)                                                             \
    JNIEXPORT JTYPE JNICALL Java_com_ew_unity_android_NativeDataReader_nRead##NAME##__J##SIG(    \
        JNIEnv *env, jobject self, jlong ptr, JTYPE def) {                                        \
        JTYPE v;                                                                                  \
        const uint8_t *at = take(ptr, TAG, sizeof(JTYPE));                                        \
        if (!at) return def;                                                                      \
        memcpy(&v, at, sizeof(JTYPE));                                                            \
        return v;                                                                                 \
    }                                                                                             \
    JNIEXPORT JTYPE JNICALL Java_com_ew_unity_android_NativeDataReader_nRead##NAME##__J(          \
        JNIEnv *env, jobject self, jlong ptr) {                                                   \
        JTYPE v = 0;                                                                              \
        const uint8_t *at = take(ptr, TAG, sizeof(JTYPE));                                        \
        if (!at) fail(env, TAG); else memcpy(&v, at, sizeof(JTYPE));                              \
        return v;                                                                                 \
    }                                                                                             \
    JNIEXPORT void JNICALL Java_com_ew_unity_android_NativeDataWriter_nWrite##NAME(               \
        JNIEnv *env, jobject self, jlong ptr, JTYPE v) {                                          \
        put_value(ptr, TAG, &v, sizeof(JTYPE));                                                   \
    }

SCALAR(Byte, B, jbyte, 'b')
SCALAR(Short, S, jshort, 's')
SCALAR(Int, I, jint, 'i')
SCALAR(Float, F, jfloat, 'f')
SCALAR(Double, D, jdouble, 'd')
SCALAR(Long, J, jlong, 'l')

#define ARRAY(NAME, JARR, JTYPE, TAG)                                                             \
    JNIEXPORT JARR JNICALL Java_com_ew_unity_android_NativeDataReader_nRead##NAME(                \
        JNIEnv *env, jobject self, jlong ptr) {                                                   \
        Buffer *b = (Buffer *) (intptr_t) ptr;                                                    \
        int32_t count = take_count(ptr, TAG, sizeof(JTYPE));                                      \
        if (count == -2) fail(env, TAG);                                                          \
        if (count < 0) return NULL;                                                               \
        JARR out = (*env)->New##NAME(env, count);                                                 \
        (*env)->Set##NAME##Region(env, out, 0, count, (const JTYPE *) (b->data + b->pos));        \
        b->pos += count * sizeof(JTYPE);                                                          \
        return out;                                                                               \
    }                                                                                             \
    JNIEXPORT void JNICALL Java_com_ew_unity_android_NativeDataWriter_nWrite##NAME(               \
        JNIEnv *env, jobject self, jlong ptr, JARR arr) {                                         \
        if (!arr) { put_array(ptr, TAG, NULL, -1, sizeof(JTYPE)); return; }                      \
        jsize count = (*env)->GetArrayLength(env, arr);                                           \
        JTYPE *items = (*env)->Get##NAME##Elements(env, arr, NULL);                              \
        put_array(ptr, TAG, items, count, sizeof(JTYPE));                                         \
        (*env)->Release##NAME##Elements(env, arr, items, JNI_ABORT);                              \
    }

ARRAY(ByteArray, jbyteArray, jbyte, 'B')
ARRAY(IntArray, jintArray, jint, 'I')
ARRAY(FloatArray, jfloatArray, jfloat, 'F')

/* The Java side names the byte-string calls nReadBytes / nWriteBytes. */
JNIEXPORT jbyteArray JNICALL Java_com_ew_unity_android_NativeDataReader_nReadBytes(
    JNIEnv *env, jobject self, jlong ptr) {
    return Java_com_ew_unity_android_NativeDataReader_nReadByteArray(env, self, ptr);
}

JNIEXPORT void JNICALL Java_com_ew_unity_android_NativeDataWriter_nWriteBytes(
    JNIEnv *env, jobject self, jlong ptr, jbyteArray arr) {
    Java_com_ew_unity_android_NativeDataWriter_nWriteByteArray(env, self, ptr, arr);
}

JNIEXPORT jlong JNICALL Java_com_ew_unity_android_NativeDataReader_nCreateNativeReader(
    JNIEnv *env, jobject self, jbyteArray data) {
    Buffer *b = buffer_new();
    jsize n = data ? (*env)->GetArrayLength(env, data) : 0;
    if (n > 0) {
        b->data = (uint8_t *) malloc(n);
        b->len = b->cap = n;
        (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) b->data);
    }
    return (jlong) (intptr_t) b;
}

JNIEXPORT void JNICALL Java_com_ew_unity_android_NativeDataReader_nDestroy(
    JNIEnv *env, jobject self, jlong ptr) { buffer_free(ptr); }

JNIEXPORT jlong JNICALL Java_com_ew_unity_android_NativeDataWriter_nCreate(
    JNIEnv *env, jobject self) { return (jlong) (intptr_t) buffer_new(); }

JNIEXPORT void JNICALL Java_com_ew_unity_android_NativeDataWriter_nDestroy(
    JNIEnv *env, jobject self, jlong ptr) { buffer_free(ptr); }

JNIEXPORT void JNICALL Java_com_ew_unity_android_NativeDataWriter_nDestroyMove(
    JNIEnv *env, jobject self, jlong ptr) { buffer_free(ptr); }

/* Moves the written data to a new buffer, read from its start; the writer is left empty. */
JNIEXPORT jlong JNICALL Java_com_ew_unity_android_NativeDataWriter_nMove(
    JNIEnv *env, jobject self, jlong ptr) {
    Buffer *from = (Buffer *) (intptr_t) ptr, *to = buffer_new();
    *to = *from;
    to->pos = 0;
    memset(from, 0, sizeof(Buffer));
    return (jlong) (intptr_t) to;
}

JNIEXPORT void JNICALL Java_com_ew_unity_android_GameUtils_testMethod(JNIEnv *env, jclass cls) {}

/* A result for Unity: its data is handed, as the raw buffer bytes, to the UnityPlayer stand-in. */
JNIEXPORT void JNICALL Java_com_ew_unity_android_GameUtils_nAm(
    JNIEnv *env, jclass cls, jint requestId, jlong callbackPtr, jlong dataPtr) {
    Buffer *b = (Buffer *) (intptr_t) dataPtr;
    jbyteArray data = NULL;
    if (b) {
        data = (*env)->NewByteArray(env, b->len);
        (*env)->SetByteArrayRegion(env, data, 0, b->len, (const jbyte *) b->data);
        buffer_free(dataPtr);
    }
    jclass player = (*env)->FindClass(env, "com/unity3d/player/UnityPlayer");
    jmethodID receive = (*env)->GetStaticMethodID(env, player, "onCallbackResult", "(IJ[B)V");
    (*env)->CallStaticVoidMethod(env, player, receive, requestId, callbackPtr, data);
}

/* A message for Unity (UnityMessage.sendMessage): handed to the UnityPlayer stand-in. */
JNIEXPORT void JNICALL Java_com_ew_unity_android_UnityMessage_sendMessage(
    JNIEnv *env, jclass cls, jint type, jint value, jstring data) {
    jclass player = (*env)->FindClass(env, "com/unity3d/player/UnityPlayer");
    jmethodID receive = (*env)->GetStaticMethodID(env, player, "onUnityMessage", "(IILjava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, player, receive, type, value, data);
}
