/*
 * Stand-in for the Mono runtime's native side (not the real runtime): binds each n_* native
 * method of a Java callable wrapper to one dispatcher in mono.android.Runtime. The parameter
 * types come from the wrapper's JNI signature (Runtime.signature reads it off the stack); int
 * and boolean arguments are boxed, objects are passed as they are.
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>

static void dispatch(JNIEnv *env, jobject self, int count, void **words) {
    jclass runtime = (*env)->FindClass(env, "mono/android/Runtime");
    jmethodID signatureOf = (*env)->GetStaticMethodID(env, runtime, "signature", "()Ljava/lang/String;");
    jstring signature = (jstring) (*env)->CallStaticObjectMethod(env, runtime, signatureOf);
    const char *sig = (*env)->GetStringUTFChars(env, signature, NULL);
    jobjectArray args = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/Object"), NULL);
    const char *p = sig + 1;
    for (int i = 0; i < count && *p != ')'; i++) {
        jobject value;
        if (*p == 'I' || *p == 'Z') {
            const char *box = *p == 'I' ? "java/lang/Integer" : "java/lang/Boolean";
            const char *valueOf = *p == 'I' ? "(I)Ljava/lang/Integer;" : "(Z)Ljava/lang/Boolean;";
            jclass boxClass = (*env)->FindClass(env, box);
            jmethodID method = (*env)->GetStaticMethodID(env, boxClass, "valueOf", valueOf);
            value = *p == 'I'
                    ? (*env)->CallStaticObjectMethod(env, boxClass, method, (jint) (intptr_t) words[i])
                    : (*env)->CallStaticObjectMethod(env, boxClass, method, (jboolean) (intptr_t) words[i]);
            p++;
        } else {
            value = (jobject) words[i];
            while (*p == '[') p++;
            p = *p == 'L' ? strchr(p, ';') + 1 : p + 1;
        }
        (*env)->SetObjectArrayElement(env, args, i, value);
    }
    (*env)->ReleaseStringUTFChars(env, signature, sig);
    jmethodID run = (*env)->GetStaticMethodID(env, runtime, "dispatch", "(Ljava/lang/Object;[Ljava/lang/Object;)V");
    (*env)->CallStaticVoidMethod(env, runtime, run, self, args);
}

static void dispatch0(JNIEnv *env, jobject self) {
    dispatch(env, self, 0, NULL);
}

static void dispatch1(JNIEnv *env, jobject self, void *a) {
    void *words[] = {a};
    dispatch(env, self, 1, words);
}

static void dispatch2(JNIEnv *env, jobject self, void *a, void *b) {
    void *words[] = {a, b};
    dispatch(env, self, 2, words);
}

static void dispatch3(JNIEnv *env, jobject self, void *a, void *b, void *c) {
    void *words[] = {a, b, c};
    dispatch(env, self, 3, words);
}

static void *dispatchers[] = {dispatch0, dispatch1, dispatch2, dispatch3};

JNIEXPORT jint JNICALL Java_mono_android_Runtime_bind(JNIEnv *env, jclass runtime, jclass type,
                                                      jstring name, jstring signature, jint arity) {
    JNINativeMethod method;
    method.name = (char *) (*env)->GetStringUTFChars(env, name, NULL);
    method.signature = (char *) (*env)->GetStringUTFChars(env, signature, NULL);
    method.fnPtr = dispatchers[arity];
    jint result = (*env)->RegisterNatives(env, type, &method, 1);
    (*env)->ReleaseStringUTFChars(env, name, method.name);
    (*env)->ReleaseStringUTFChars(env, signature, method.signature);
    return result;
}
