/*
 * Stand-in for libITETuner, the maker's native library behind com.soldalio.usbtuner.Bridge, which
 * can't be had. It holds the Bridge and its ten TS buffers that NInitLibrary hands over, as the
 * library's TS reader would, and lets them go in NDeInitLibrary. It reads no TS and tunes nothing.
 */
#include <jni.h>

static jobject bridge;
static jobjectArray buffers;

static void release(JNIEnv *env)
{
	if (bridge) (*env)->DeleteGlobalRef(env, bridge);
	if (buffers) (*env)->DeleteGlobalRef(env, buffers);
	bridge = NULL;
	buffers = NULL;
}

JNIEXPORT jint JNICALL Java_com_soldalio_usbtuner_Bridge_NInitLibrary(JNIEnv *env, jclass cls, jobject object, jobjectArray dataBuffer)
{
	release(env);
	bridge = (*env)->NewGlobalRef(env, object);
	buffers = (*env)->NewGlobalRef(env, dataBuffer);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_soldalio_usbtuner_Bridge_NDeInitLibrary(JNIEnv *env, jclass cls)
{
	release(env);
	return 0;
}
