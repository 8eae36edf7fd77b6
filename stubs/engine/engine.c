/*
 * Stand-in for the game's native engine: the natives of the core classes (NativeEngineCallbacks,
 * Renderer, the mail, offerwall and MoPub bridges). Each prints its call; values returned are plain.
 */
#include <string.h>
#include "engine.h"

/* The text the engine's text field holds: what nativeInsertText and nativeDeleteBackward left. */
static char contentText[1024];

/* com.norrivik.engine.NativeEngineCallbacks */

JNIEXPORT jstring JNICALL Java_com_norrivik_engine_NativeEngineCallbacks_getBackupName(JNIEnv *env, jclass c)
{
    say(env, "getBackupName()");
    return (*env)->NewStringUTF(env, "gamebackup");
}

JNIEXPORT jstring JNICALL Java_com_norrivik_engine_NativeEngineCallbacks_getPromocode(JNIEnv *env, jclass c)
{
    say(env, "getPromocode()");
    return (*env)->NewStringUTF(env, "PROMO2014");
}

JNIEXPORT void JNICALL Java_com_norrivik_engine_NativeEngineCallbacks_onPromocodeChecked(JNIEnv *env, jclass c, jint res)
{
    say(env, "onPromocodeChecked(%d)", res);
}

JNIEXPORT void JNICALL Java_com_norrivik_engine_NativeEngineCallbacks_onCreate(JNIEnv *env, jclass c, jstring packageName)
{
    const char *name = STR(packageName);
    say(env, "onCreate(%s)", name);
    DONE(packageName, name);
}

JNIEXPORT void JNICALL Java_com_norrivik_engine_NativeEngineCallbacks_onDestroy(JNIEnv *env, jclass c)
{
    say(env, "onDestroy()");
}

JNIEXPORT void JNICALL Java_com_norrivik_engine_NativeEngineCallbacks_onReturnInGameFromNotification(JNIEnv *env, jclass c)
{
    say(env, "onReturnInGameFromNotification()");
}

JNIEXPORT void JNICALL Java_com_norrivik_engine_NativeEngineCallbacks_onReturnInGameFromComplexNotification(JNIEnv *env, jclass c, jstring id)
{
    const char *text = STR(id);
    say(env, "onReturnInGameFromComplexNotification(%s)", text);
    DONE(id, text);
}

/* com.norrivik.engine.Renderer */

JNIEXPORT void JNICALL Java_com_norrivik_engine_Renderer_nativeInit(JNIEnv *env, jclass c, jint width, jint height)
{
    say(env, "nativeInit(%d, %d)", width, height);
}

JNIEXPORT void JNICALL Java_com_norrivik_engine_Renderer_nativeReloadProfile(JNIEnv *env, jclass c)
{
    say(env, "nativeReloadProfile()");
}

JNIEXPORT void JNICALL Java_com_norrivik_engine_Renderer_nativeSetRotation(JNIEnv *env, jclass c, jint orientation)
{
    say(env, "nativeSetRotation(%d)", orientation);
}

JNIEXPORT void JNICALL Java_com_norrivik_engine_Renderer_nativeRender(JNIEnv *env, jclass c)
{
    say(env, "nativeRender()");
}

JNIEXPORT void JNICALL Java_com_norrivik_engine_Renderer_nativeTouchesBegin(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y)
{
    say(env, "nativeTouchesBegin(%d, %.1f, %.1f)", id, x, y);
}

JNIEXPORT void JNICALL Java_com_norrivik_engine_Renderer_nativeTouchesEnd(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y)
{
    say(env, "nativeTouchesEnd(%d, %.1f, %.1f)", id, x, y);
}

/* Prints a multi-touch call as name(id x y, ...). */
static void sayTouches(JNIEnv *env, const char *name, jintArray ids, jfloatArray xs, jfloatArray ys)
{
    char line[1024];
    jsize n = (*env)->GetArrayLength(env, ids);
    jint *id = (*env)->GetIntArrayElements(env, ids, NULL);
    jfloat *x = (*env)->GetFloatArrayElements(env, xs, NULL);
    jfloat *y = (*env)->GetFloatArrayElements(env, ys, NULL);
    int len = snprintf(line, sizeof line, "%s(", name);
    for (jsize i = 0; i < n && len < (int) sizeof line - 64; i++)
        len += snprintf(line + len, sizeof line - len, "%s%d %.1f %.1f", i ? ", " : "", id[i], x[i], y[i]);
    say(env, "%s)", line);
    (*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, xs, x, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, ys, y, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_norrivik_engine_Renderer_nativeTouchesMove(JNIEnv *env, jclass c, jintArray ids, jfloatArray xs, jfloatArray ys)
{
    sayTouches(env, "nativeTouchesMove", ids, xs, ys);
}

JNIEXPORT void JNICALL Java_com_norrivik_engine_Renderer_nativeTouchesCancel(JNIEnv *env, jclass c, jintArray ids, jfloatArray xs, jfloatArray ys)
{
    sayTouches(env, "nativeTouchesCancel", ids, xs, ys);
}

JNIEXPORT jboolean JNICALL Java_com_norrivik_engine_Renderer_nativeKeyDown(JNIEnv *env, jclass c, jint keyCode)
{
    say(env, "nativeKeyDown(%d)", keyCode);
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_norrivik_engine_Renderer_nativeKeyUp(JNIEnv *env, jclass c, jint keyCode)
{
    say(env, "nativeKeyUp(%d)", keyCode);
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_norrivik_engine_Renderer_nativeGetContentText(JNIEnv *env, jclass c)
{
    say(env, "nativeGetContentText()");
    return (*env)->NewStringUTF(env, contentText);
}

JNIEXPORT void JNICALL Java_com_norrivik_engine_Renderer_nativeInsertText(JNIEnv *env, jclass c, jstring text)
{
    const char *chars = STR(text);
    say(env, "nativeInsertText(%s)", chars);
    strncat(contentText, chars, sizeof contentText - strlen(contentText) - 1);
    DONE(text, chars);
}

JNIEXPORT void JNICALL Java_com_norrivik_engine_Renderer_nativeDeleteBackward(JNIEnv *env, jclass c)
{
    say(env, "nativeDeleteBackward()");
    size_t len = strlen(contentText);
    /* drop the last UTF-8 character: its continuation bytes, then its lead byte */
    while (len > 0 && (contentText[len - 1] & 0xC0) == 0x80)
        contentText[--len] = 0;
    if (len > 0)
        contentText[len - 1] = 0;
}

JNIEXPORT void JNICALL Java_com_norrivik_engine_Renderer_nativeOnPause(JNIEnv *env, jclass c)
{
    say(env, "nativeOnPause()");
}

JNIEXPORT void JNICALL Java_com_norrivik_engine_Renderer_nativeOnResume(JNIEnv *env, jclass c)
{
    say(env, "nativeOnResume()");
}

/* The small bridges: mail result, offerwall points, MoPub event */

JNIEXPORT void JNICALL Java_com_norrivik_mail_NativeDelegate_mailSended(JNIEnv *env, jclass c, jint result, jint mailId)
{
    say(env, "mailSended(%d, %d)", result, mailId);
}

JNIEXPORT jboolean JNICALL Java_com_norrivik_engine_sponsorpay_SPNativeDelegate_earnedPoints(JNIEnv *env, jclass c, jint items)
{
    say(env, "SPNativeDelegate.earnedPoints(%d)", items);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_norrivik_engine_tapjoy_NativeDelegate_earnedPoints(JNIEnv *env, jclass c, jint points)
{
    say(env, "tapjoy.NativeDelegate.earnedPoints(%d)", points);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_norrivik_engine_mopub_NativeDelegate_eventHappened(JNIEnv *env, jclass c, jint code)
{
    say(env, "mopub.NativeDelegate.eventHappened(%d)", code);
    return JNI_TRUE;
}
