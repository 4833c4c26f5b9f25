/*
 * Stand-in for the host program's status library "dialogstatus", which shows each status line in
 * the host's dialog. This one prints each line with the dialog handle to standard error.
 * The function name is what `javac -h` gives for DialogStatus's native method.
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *          -o libdialogstatus.so stubs/dialogstatus.c
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_nl_velretra_aims_atricom_DialogStatus__1_000241276
  (JNIEnv *env, jobject self, jint dialogHandle, jint dialogItemId, jstring status)
{
  const char *text = (*env)->GetStringUTFChars(env, status, NULL);
  if (text == NULL)
    return;
  fprintf(stderr, "dialogstatus[%d/%d]: %s\n", (int) dialogHandle, (int) dialogItemId, text);
  fflush(stderr);
  (*env)->ReleaseStringUTFChars(env, status, text);
}
