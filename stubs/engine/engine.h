/*
 * Stand-in for the game's native engine (the real one is not part of this tree and is not
 * rebuilt). Shared by the C files in stubs/engine: every native method prints one line with its
 * name and arguments through Java's System.out, so a run shows what the engine was told.
 */
#ifndef ENGINE_STUB_H
#define ENGINE_STUB_H

#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

/* Prints one formatted line on System.out (printf from native code is not shown by surefire). */
static void say(JNIEnv *env, const char *fmt, ...)
{
    char line[2048];
    va_list args;
    va_start(args, fmt);
    vsnprintf(line, sizeof line, fmt, args);
    va_end(args);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass printStream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, out, println, text);
    (*env)->DeleteLocalRef(env, text);
}

/* The characters of a Java string, for printing; release with done(). */
#define STR(s) ((s) ? (*env)->GetStringUTFChars(env, (s), NULL) : NULL)
#define DONE(s, c) do { if (c) (*env)->ReleaseStringUTFChars(env, (s), (c)); } while (0)

#endif
