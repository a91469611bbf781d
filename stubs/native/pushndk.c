/*
 * Stand-in for libpushndk, the native library behind com.dorvonor.iss_push.util.DecodeSO
 * (loaded by PushServiceManager). The original holds the push DES key seed and the dispatcher
 * URL; this one holds neither. It returns the Java system properties
 *   push.key  the key seed (the stand-in push server must be given the same one)
 *   push.url  the push dispatcher URL
 * read through JNI at each call, or "" when a property is not set.
 * Built with gcc against the JDK's jni.h into target/native (see pom.xml).
 */
#include <jni.h>

static jstring property(JNIEnv *env, const char *name)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
		"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	return (jstring) (*env)->CallStaticObjectMethod(env, system, get,
		(*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, ""));
}

JNIEXPORT jstring JNICALL Java_com_dorvonor_iss_1push_util_DecodeSO_getKey(JNIEnv *env, jobject self)
{
	return property(env, "push.key");
}

JNIEXPORT jstring JNICALL Java_com_dorvonor_iss_1push_util_DecodeSO_getUrl(JNIEnv *env, jobject self)
{
	return property(env, "push.url");
}
