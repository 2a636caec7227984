/* Stand-in for the game engine's native side (C++, not part of this tree) of the legacy module
 * com.daldavel.module: the JNI functions behind the module's `native` methods. Each one records
 * what it received, one line per call ("Class.method(name=value, ...)"), in a buffer that
 * c2snative.NativeRecorder.take() hands to Java and clears. Nothing answers back into Java.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *records = NULL;
static size_t used = 0;
static size_t capacity = 0;

static void append(const char *text, size_t len) {
    if (used + len + 1 > capacity) {
        size_t wanted = capacity ? capacity : 4096;
        while (used + len + 1 > wanted) {
            wanted *= 2;
        }
        char *grown = realloc(records, wanted);
        if (grown == NULL) {
            return;
        }
        records = grown;
        capacity = wanted;
    }
    memcpy(records + used, text, len);
    used += len;
    records[used] = '\0';
}

/*
 * Text of a Java object: with json, its JSON through Gson (the fields the engine reads, e.g. of
 * InAppV4's ProductInfo arrays); else arrays through java.util.Arrays.deepToString, others through toString.
 */
static char *object_text(JNIEnv *env, jobject obj, int json) {
    if (obj == NULL) {
        return strdup("null");
    }
    jstring str = NULL;
    jclass objectArray = (*env)->FindClass(env, "[Ljava/lang/Object;");
    if (json) {
        jclass gsonClass = (*env)->FindClass(env, "com/google/gson/Gson");
        if (gsonClass != NULL) {
            jobject gson = (*env)->NewObject(env, gsonClass, (*env)->GetMethodID(env, gsonClass, "<init>", "()V"));
            jmethodID toJson = (*env)->GetMethodID(env, gsonClass, "toJson", "(Ljava/lang/Object;)Ljava/lang/String;");
            str = (jstring)(*env)->CallObjectMethod(env, gson, toJson, obj);
        }
    } else if ((*env)->IsInstanceOf(env, obj, objectArray)) {
        jclass arrays = (*env)->FindClass(env, "java/util/Arrays");
        jmethodID deep = (*env)->GetStaticMethodID(env, arrays, "deepToString", "([Ljava/lang/Object;)Ljava/lang/String;");
        str = (jstring)(*env)->CallStaticObjectMethod(env, arrays, deep, obj);
    } else {
        jclass objectClass = (*env)->FindClass(env, "java/lang/Object");
        jmethodID toString = (*env)->GetMethodID(env, objectClass, "toString", "()Ljava/lang/String;");
        str = (jstring)(*env)->CallObjectMethod(env, obj, toString);
    }
    if ((*env)->ExceptionCheck(env) || str == NULL) {
        (*env)->ExceptionClear(env);
        return strdup("?");
    }
    const char *utf = (*env)->GetStringUTFChars(env, str, NULL);
    char *copy = strdup(utf);
    (*env)->ReleaseStringUTFChars(env, str, utf);
    return copy;
}

/*
 * Records one call. fmt holds one letter per argument after the call name: i int, j long,
 * s String, o Object, d data Object recorded as JSON; names is the comma-separated argument names.
 */
static void record(JNIEnv *env, const char *call, const char *names, const char *fmt, ...) {
    char line[512];
    va_list args;
    va_start(args, fmt);

    pthread_mutex_lock(&lock);
    append(call, strlen(call));
    append("(", 1);
    const char *name = names;
    for (const char *f = fmt; *f; f++) {
        const char *end = strchr(name, ',');
        size_t nameLen = end ? (size_t)(end - name) : strlen(name);
        if (f != fmt) {
            append(", ", 2);
        }
        append(name, nameLen);
        append("=", 1);
        name = end ? end + 1 : name + nameLen;

        int n = 0;
        char *text = NULL;
        switch (*f) {
            case 'i':
                n = snprintf(line, sizeof(line), "%d", (int)va_arg(args, jint));
                break;
            case 'j':
                n = snprintf(line, sizeof(line), "%lld", (long long)va_arg(args, jlong));
                break;
            case 's':
            case 'o':
            case 'd':
                text = object_text(env, va_arg(args, jobject), *f == 'd');
                break;
        }
        if (text != NULL) {
            append(text, strlen(text));
            free(text);
        } else {
            append(line, (size_t)n);
        }
    }
    append(")\n", 2);
    pthread_mutex_unlock(&lock);
    va_end(args);
}

JNIEXPORT jstring JNICALL Java_c2snative_NativeRecorder_take(JNIEnv *env, jclass clazz) {
    pthread_mutex_lock(&lock);
    jstring taken = (*env)->NewStringUTF(env, records ? records : "");
    used = 0;
    if (records) {
        records[0] = '\0';
    }
    pthread_mutex_unlock(&lock);
    return taken;
}

/* com.daldavel.module.C2SModule */
JNIEXPORT void JNICALL Java_com_daldavel_module_C2SModule_VMInitialize(JNIEnv *env, jclass clazz) {
    record(env, "C2SModule.VMInitialize", "", "");
}

/* com.daldavel.module.C2SModuleResultDelegateJNI */
JNIEXPORT void JNICALL Java_com_daldavel_module_C2SModuleResultDelegateJNI_JNIResultDelegate(JNIEnv *env, jclass clazz,
        jlong nativePointer, jint cmdId, jstring retJsonString, jint errorCode, jstring errorMessage) {
    record(env, "C2SModuleResultDelegateJNI.JNIResultDelegate", "nativePointer,cmdId,retJsonString,errorCode,errorMessage", "jisis",
           nativePointer, cmdId, retJsonString, errorCode, errorMessage);
}

/* com.daldavel.module.offerwall.Offerwall */
JNIEXPORT void JNICALL Java_com_daldavel_module_offerwall_Offerwall_nativeOfferwallInitialize(JNIEnv *env, jobject thiz) {
    record(env, "Offerwall.nativeOfferwallInitialize", "", "");
}

JNIEXPORT void JNICALL Java_com_daldavel_module_offerwall_Offerwall_nativeOfferwallCallBack(JNIEnv *env, jobject thiz,
        jlong nativeid, jint arg1) {
    record(env, "Offerwall.nativeOfferwallCallBack", "nativeid,arg1", "ji", nativeid, arg1);
}

JNIEXPORT void JNICALL Java_com_daldavel_module_offerwall_Offerwall_nativeOfferwallRewardCallBack(JNIEnv *env, jobject thiz,
        jlong nativeid, jint result, jstring uid, jint rewardValue, jstring rewardTitle, jstring serverCode, jint rewardFlag) {
    record(env, "Offerwall.nativeOfferwallRewardCallBack", "nativeid,result,uid,rewardValue,rewardTitle,serverCode,rewardFlag", "jisissi",
           nativeid, result, uid, rewardValue, rewardTitle, serverCode, rewardFlag);
}

/* com.daldavel.module.hivepromotion.PromotionJNI */
JNIEXPORT void JNICALL Java_com_daldavel_module_hivepromotion_PromotionJNI_nativeHivePromotionInitialize(JNIEnv *env, jclass clazz,
        jobject promotionJni) {
    record(env, "PromotionJNI.nativeHivePromotionInitialize", "promotionJni", "o", promotionJni);
}

JNIEXPORT void JNICALL Java_com_daldavel_module_hivepromotion_PromotionJNI_nativeHivePromotionViewCallback(JNIEnv *env, jclass clazz,
        jint errorCode, jint type) {
    record(env, "PromotionJNI.nativeHivePromotionViewCallback", "errorCode,type", "ii", errorCode, type);
}

JNIEXPORT void JNICALL Java_com_daldavel_module_hivepromotion_PromotionJNI_nativeHivePromotionInfoCallback(JNIEnv *env, jclass clazz,
        jint errorCode, jstring result) {
    record(env, "PromotionJNI.nativeHivePromotionInfoCallback", "errorCode,result", "is", errorCode, result);
}

JNIEXPORT void JNICALL Java_com_daldavel_module_hivepromotion_PromotionJNI_nativeHivePromotionBannerInfoCallback(JNIEnv *env, jclass clazz,
        jint errorCode, jstring result) {
    record(env, "PromotionJNI.nativeHivePromotionBannerInfoCallback", "errorCode,result", "is", errorCode, result);
}

JNIEXPORT void JNICALL Java_com_daldavel_module_hivepromotion_PromotionJNI_nativeHivePromotionBadgeCallback(JNIEnv *env, jclass clazz,
        jint errorCode, jstring result) {
    record(env, "PromotionJNI.nativeHivePromotionBadgeCallback", "errorCode,result", "is", errorCode, result);
}

JNIEXPORT void JNICALL Java_com_daldavel_module_hivepromotion_PromotionJNI_nativeHivePromotionUAAppInvitationDataCallback(JNIEnv *env, jclass clazz,
        jint errorCode, jstring result) {
    record(env, "PromotionJNI.nativeHivePromotionUAAppInvitationDataCallback", "errorCode,result", "is", errorCode, result);
}

JNIEXPORT void JNICALL Java_com_daldavel_module_hivepromotion_PromotionJNI_nativeHivePromotionUAShareCallback(JNIEnv *env, jclass clazz,
        jint errorCode) {
    record(env, "PromotionJNI.nativeHivePromotionUAShareCallback", "errorCode", "i", errorCode);
}

/* com.daldavel.module.inappv4.InAppV4 */
JNIEXPORT void JNICALL Java_com_daldavel_module_inappv4_InAppV4_jniInAppV4Initialize(JNIEnv *env, jclass clazz, jobject thiz) {
    record(env, "InAppV4.jniInAppV4Initialize", "thiz", "o", thiz);
}

JNIEXPORT void JNICALL Java_com_daldavel_module_inappv4_InAppV4_csGetProductInfoCB(JNIEnv *env, jclass clazz,
        jlong cbRef, jint recode, jint retcode, jstring erroMessage, jobject productInfos) {
    record(env, "InAppV4.csGetProductInfoCB", "cbRef,recode,retcode,erroMessage,productInfos", "jiisd",
           cbRef, recode, retcode, erroMessage, productInfos);
}

JNIEXPORT void JNICALL Java_com_daldavel_module_inappv4_InAppV4_csGetBalanceInfoCB(JNIEnv *env, jclass clazz,
        jlong cbRef, jint recode, jint retcode, jstring erroMessage, jint balance) {
    record(env, "InAppV4.csGetBalanceInfoCB", "cbRef,recode,retcode,erroMessage,balance", "jiisi",
           cbRef, recode, retcode, erroMessage, balance);
}

JNIEXPORT void JNICALL Java_com_daldavel_module_inappv4_InAppV4_csMarketListCB(JNIEnv *env, jclass clazz,
        jlong cbRef, jint recode, jint retcode, jstring erroMessage, jobject marketList) {
    record(env, "InAppV4.csMarketListCB", "cbRef,recode,retcode,erroMessage,marketList", "jiisd",
           cbRef, recode, retcode, erroMessage, marketList);
}

JNIEXPORT void JNICALL Java_com_daldavel_module_inappv4_InAppV4_csCheckPromotePurchaseCB(JNIEnv *env, jclass clazz,
        jlong cbRef, jint recode, jint retcode, jstring erroMessage, jstring reqPid) {
    record(env, "InAppV4.csCheckPromotePurchaseCB", "cbRef,recode,retcode,erroMessage,reqPid", "jiiss",
           cbRef, recode, retcode, erroMessage, reqPid);
}

JNIEXPORT void JNICALL Java_com_daldavel_module_inappv4_InAppV4_csTransactionFinishCB(JNIEnv *env, jclass clazz,
        jlong cbRef, jint recode, jint retcode, jstring erroMessage, jstring reqPid) {
    record(env, "InAppV4.csTransactionFinishCB", "cbRef,recode,retcode,erroMessage,reqPid", "jiiss",
           cbRef, recode, retcode, erroMessage, reqPid);
}

JNIEXPORT void JNICALL Java_com_daldavel_module_inappv4_InAppV4_csPurchaseCB(JNIEnv *env, jclass clazz,
        jlong cbRef, jint recode, jint retcode, jstring erroMessage, jobject receipts) {
    record(env, "InAppV4.csPurchaseCB", "cbRef,recode,retcode,erroMessage,receipts", "jiisd",
           cbRef, recode, retcode, erroMessage, receipts);
}

JNIEXPORT void JNICALL Java_com_daldavel_module_inappv4_InAppV4_csRestoreCB(JNIEnv *env, jclass clazz,
        jlong cbRef, jint recode, jint retcode, jstring erroMessage, jobject receipts) {
    record(env, "InAppV4.csRestoreCB", "cbRef,recode,retcode,erroMessage,receipts", "jiisd",
           cbRef, recode, retcode, erroMessage, receipts);
}

JNIEXPORT void JNICALL Java_com_daldavel_module_inappv4_InAppV4_csIapV4LifecycleCB(JNIEnv *env, jclass clazz,
        jlong cbRef, jint event, jstring onProcessUri) {
    record(env, "InAppV4.csIapV4LifecycleCB", "cbRef,event,onProcessUri", "jis", cbRef, event, onProcessUri);
}

/* com.daldavel.module.mercury.Mercury */
JNIEXPORT void JNICALL Java_com_daldavel_module_mercury_Mercury_nativeMercuryInitialize(JNIEnv *env, jobject thiz) {
    record(env, "Mercury.nativeMercuryInitialize", "", "");
}

JNIEXPORT void JNICALL Java_com_daldavel_module_mercury_Mercury_nativeMercuryCallBack(JNIEnv *env, jobject thiz, jlong native_cb) {
    record(env, "Mercury.nativeMercuryCallBack", "native_cb", "j", native_cb);
}

JNIEXPORT void JNICALL Java_com_daldavel_module_mercury_Mercury_nativeMercuryCallBackWithData(JNIEnv *env, jobject thiz,
        jint code, jstring data) {
    record(env, "Mercury.nativeMercuryCallBackWithData", "code,data", "is", code, data);
}

JNIEXPORT void JNICALL Java_com_daldavel_module_mercury_Mercury_jniRequestUAInfoNotifier(JNIEnv *env, jobject thiz,
        jlong nativeCallbackPtr, jint dCode, jstring data) {
    record(env, "Mercury.jniRequestUAInfoNotifier", "nativeCallbackPtr,dCode,data", "jis", nativeCallbackPtr, dCode, data);
}

JNIEXPORT void JNICALL Java_com_daldavel_module_mercury_Mercury_jniRequestGetBannerInfoNotifier(JNIEnv *env, jobject thiz,
        jlong nativeCallbackPtr, jint dCode, jstring data) {
    record(env, "Mercury.jniRequestGetBannerInfoNotifier", "nativeCallbackPtr,dCode,data", "jis", nativeCallbackPtr, dCode, data);
}
