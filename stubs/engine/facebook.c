/*
 * Stand-in for the game's native engine: the natives of com.norrivik.facebook.NativeDelegate,
 * through which the engine hears Facebook results. Each prints its call (null strings as "null",
 * user lists as [uid name pic; ...]); Login and RecieveNotify answer true: the engine takes the
 * login, and each app request, which may then be deleted.
 */
#include "engine.h"

/* A Java string copied into buf for printing. */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size)
{
    if (s == NULL)
        return "null";
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return buf;
}

#define T(s, buf) text(env, (s), (buf), sizeof (buf))

/* Prints name(status, id, userData, callback, rows) for a user list: Object[n][] of strings. */
static void sayUsers(JNIEnv *env, const char *name, jint status, jstring id, jint userData, jint callback, jobjectArray rows)
{
    char line[1536], a[256], cell[256];
    int len = snprintf(line, sizeof line, "%s(%d, %s, %d, %d, ", name, status, T(id, a), userData, callback);
    if (rows == NULL) {
        say(env, "%snull)", line);
        return;
    }
    jsize n = (*env)->GetArrayLength(env, rows);
    len += snprintf(line + len, sizeof line - len, "[");
    for (jsize i = 0; i < n && len < (int) sizeof line - 300; i++) {
        jobjectArray row = (*env)->GetObjectArrayElement(env, rows, i);
        jsize m = (*env)->GetArrayLength(env, row);
        for (jsize j = 0; j < m && len < (int) sizeof line - 300; j++) {
            jstring value = (*env)->GetObjectArrayElement(env, row, j);
            len += snprintf(line + len, sizeof line - len, "%s%s", j ? " " : i ? "; " : "", T(value, cell));
            (*env)->DeleteLocalRef(env, value);
        }
        (*env)->DeleteLocalRef(env, row);
    }
    say(env, "%s])", line);
}

JNIEXPORT void JNICALL Java_com_norrivik_facebook_NativeDelegate_GetAnyUsersResponse(JNIEnv *env, jclass c, jint status, jstring ids, jint userData, jint callback, jobjectArray res)
{
    sayUsers(env, "GetAnyUsersResponse", status, ids, userData, callback, res);
}

JNIEXPORT void JNICALL Java_com_norrivik_facebook_NativeDelegate_GetUserFriendsResponse(JNIEnv *env, jclass c, jint status, jstring id, jint userData, jint callback, jobjectArray res)
{
    sayUsers(env, "GetUserFriendsResponse", status, id, userData, callback, res);
}

JNIEXPORT void JNICALL Java_com_norrivik_facebook_NativeDelegate_GetUserGameFriendsResponse(JNIEnv *env, jclass c, jint status, jstring id, jint userData, jint callback, jobjectArray res)
{
    sayUsers(env, "GetUserGameFriendsResponse", status, id, userData, callback, res);
}

JNIEXPORT void JNICALL Java_com_norrivik_facebook_NativeDelegate_GetGroupInfoResponse(JNIEnv *env, jclass c, jint status, jstring groupId, jint userData, jint callback,
        jstring id, jstring name, jstring link, jint likes, jstring pic)
{
    char a[256], b[256], d[256], e[256], f[256];
    say(env, "GetGroupInfoResponse(%d, %s, %d, %d, %s, %s, %s, %d, %s)", status, T(groupId, a), userData, callback,
            T(id, b), T(name, d), T(link, e), likes, T(pic, f));
}

JNIEXPORT void JNICALL Java_com_norrivik_facebook_NativeDelegate_GetUserInfoResponse(JNIEnv *env, jclass c, jint status, jstring userId, jint userData, jint callback,
        jstring id, jstring name, jstring email, jstring pic)
{
    char a[256], b[256], d[256], e[256], f[256];
    say(env, "GetUserInfoResponse(%d, %s, %d, %d, %s, %s, %s, %s)", status, T(userId, a), userData, callback,
            T(id, b), T(name, d), T(email, e), T(pic, f));
}

JNIEXPORT void JNICALL Java_com_norrivik_facebook_NativeDelegate_IsUserLikedGroupResponse(JNIEnv *env, jclass c, jint status, jstring userId, jstring groupId,
        jint userData, jint callback, jboolean res)
{
    char a[256], b[256];
    say(env, "IsUserLikedGroupResponse(%d, %s, %s, %d, %d, %d)", status, T(userId, a), T(groupId, b), userData, callback, res);
}

JNIEXPORT jboolean JNICALL Java_com_norrivik_facebook_NativeDelegate_Login(JNIEnv *env, jclass c, jint userData, jint callback)
{
    say(env, "Login(%d, %d)", userData, callback);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_norrivik_facebook_NativeDelegate_Logout(JNIEnv *env, jclass c, jint userData, jint callback)
{
    say(env, "Logout(%d, %d)", userData, callback);
}

JNIEXPORT void JNICALL Java_com_norrivik_facebook_NativeDelegate_Posted(JNIEnv *env, jclass c, jboolean complete, jint userData, jint callback)
{
    say(env, "Posted(%d, %d, %d)", complete, userData, callback);
}

JNIEXPORT void JNICALL Java_com_norrivik_facebook_NativeDelegate_UpdateLikesCount(JNIEnv *env, jclass c, jint likesCount)
{
    say(env, "UpdateLikesCount(%d)", likesCount);
}

JNIEXPORT void JNICALL Java_com_norrivik_facebook_NativeDelegate_UpdatePageLikedInfo(JNIEnv *env, jclass c, jboolean pageLiked)
{
    say(env, "UpdatePageLikedInfo(%d)", pageLiked);
}

JNIEXPORT void JNICALL Java_com_norrivik_facebook_NativeDelegate_UsersInvited(JNIEnv *env, jclass c, jboolean complete, jstring ids, jint userData, jint callback)
{
    char a[1024];
    say(env, "UsersInvited(%d, %s, %d, %d)", complete, T(ids, a), userData, callback);
}

JNIEXPORT void JNICALL Java_com_norrivik_facebook_NativeDelegate_SendRequestToFriends(JNIEnv *env, jclass c, jboolean posted, jstring data, jstring ids, jint userData, jint callback)
{
    char a[256], b[1024];
    say(env, "SendRequestToFriends(%d, %s, %s, %d, %d)", posted, T(data, a), T(ids, b), userData, callback);
}

JNIEXPORT void JNICALL Java_com_norrivik_facebook_NativeDelegate_SendRequest(JNIEnv *env, jclass c, jboolean posted, jstring data, jstring ids, jint userData, jint callback)
{
    char a[256], b[1024];
    say(env, "SendRequest(%d, %s, %s, %d, %d)", posted, T(data, a), T(ids, b), userData, callback);
}

JNIEXPORT jboolean JNICALL Java_com_norrivik_facebook_NativeDelegate_RecieveNotify(JNIEnv *env, jclass c, jint status, jstring from, jstring data, jint userData, jint callback)
{
    char a[256], b[256];
    say(env, "RecieveNotify(%d, %s, %s, %d, %d)", status, T(from, a), T(data, b), userData, callback);
    return JNI_TRUE;
}
