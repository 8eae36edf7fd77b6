/*
 * Stand-in for the native engine's payment side: the natives of
 * com.norrivik.payment.listeners.NativeListener. Each prints its call.
 */
#include "engine.h"

/* A Java string for printing; null prints as null. */
#define OR_NULL(s) ((s) ? (s) : "null")

JNIEXPORT void JNICALL Java_com_norrivik_payment_listeners_NativeListener_Init(JNIEnv *env, jclass c)
{
    say(env, "NativeListener.Init()");
}

JNIEXPORT void JNICALL Java_com_norrivik_payment_listeners_NativeListener_OnPurchase(JNIEnv *env, jobject o,
        jstring name, jint count, jlong internalId, jstring signature, jstring json)
{
    const char *n = STR(name), *s = STR(signature), *j = STR(json);
    say(env, "OnPurchase(%s, %d, %lld, %s, %s)", OR_NULL(n), count, (long long) internalId, OR_NULL(s), OR_NULL(j));
    DONE(name, n);
    DONE(signature, s);
    DONE(json, j);
}

JNIEXPORT void JNICALL Java_com_norrivik_payment_listeners_NativeListener_OnError(JNIEnv *env, jobject o,
        jstring name, jint errorCode, jstring description)
{
    const char *n = STR(name), *d = STR(description);
    say(env, "OnError(%s, %d, %s)", OR_NULL(n), errorCode, OR_NULL(d));
    DONE(name, n);
    DONE(description, d);
}

/* OnCancel, OnSent and OnRefund: one name each */
static void sayName(JNIEnv *env, const char *call, jstring name)
{
    const char *n = STR(name);
    say(env, "%s(%s)", call, OR_NULL(n));
    DONE(name, n);
}

JNIEXPORT void JNICALL Java_com_norrivik_payment_listeners_NativeListener_OnCancel(JNIEnv *env, jobject o, jstring name)
{
    sayName(env, "OnCancel", name);
}

JNIEXPORT void JNICALL Java_com_norrivik_payment_listeners_NativeListener_OnSent(JNIEnv *env, jobject o, jstring name)
{
    sayName(env, "OnSent", name);
}

JNIEXPORT void JNICALL Java_com_norrivik_payment_listeners_NativeListener_OnRefund(JNIEnv *env, jobject o, jstring name)
{
    sayName(env, "OnRefund", name);
}

JNIEXPORT void JNICALL Java_com_norrivik_payment_listeners_NativeListener_UpdateSkuDetails(JNIEnv *env, jobject o,
        jstring name, jstring price, jstring description)
{
    const char *n = STR(name), *p = STR(price), *d = STR(description);
    say(env, "UpdateSkuDetails(%s, %s, %s)", OR_NULL(n), OR_NULL(p), OR_NULL(d));
    DONE(name, n);
    DONE(price, p);
    DONE(description, d);
}
