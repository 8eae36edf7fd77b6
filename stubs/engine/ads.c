/*
 * Stand-in for the game's native engine: the natives of the ad classes (AdManager, the single
 * MoPub interstitial). Each prints its call and answers true, as engine.c's bridges do.
 */
#include "engine.h"

/* com.norrivik.engine.ads.AdManager: an interstitial's state (MoPubState ordinal) for a zone */
JNIEXPORT jboolean JNICALL Java_com_norrivik_engine_ads_AdManager_eventHappened(JNIEnv *env, jclass c, jstring zone, jint state)
{
    const char *name = STR(zone);
    say(env, "AdManager.eventHappened(%s, %d)", name, state);
    DONE(zone, name);
    return JNI_TRUE;
}

/* com.norrivik.engine.mopub.MoPubInterstitialAdapter: its interstitial's state (MoPubState ordinal) */
JNIEXPORT jboolean JNICALL Java_com_norrivik_engine_mopub_MoPubInterstitialAdapter_eventHappened(JNIEnv *env, jclass c, jint state)
{
    say(env, "MoPubInterstitialAdapter.eventHappened(%d)", state);
    return JNI_TRUE;
}
