/*
 *  Stand-in for the native library tirtosplugin (debugger and target device).
 *  It answers from the file that TIRTOSPLUGIN_TARGET names (none: an empty
 *  target), read anew at each call, an item a line, numbers as in C:
 *      section BASE LEN      a readable range
 *      data ADDR NAME        a data symbol
 *      func ADDR NAME        a function
 *      mem ADDR VALUE        the MAU (byte) at ADDR
 *      reg NAME VALUE        a register on the target
 *  Fetched registers are held in a set that the register calls use.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(ret, cls, name, ...) \
    JNIEXPORT ret JNICALL Java_iar_rov_server_##cls##_##name(JNIEnv *env, jobject self, ##__VA_ARGS__)
typedef struct { char kind[16], name[128]; jlong num, val; } Item;

static Item items[1024], regs[64];
static int n, numRegs;

static void load(void)
{
    const char *path = getenv("TIRTOSPLUGIN_TARGET");
    FILE *f = path ? fopen(path, "r") : NULL;
    char line[512], a[128], b[128];

    for (n = 0; f && n < 1024 && fgets(line, sizeof line, f); ) {
        Item *it = &items[n];
        if (sscanf(line, "%15s %127s %127s", it->kind, a, b) == 3) {
            int reg = strcmp(it->kind, "reg") == 0;
            strcpy(it->name, reg ? a : b);
            it->num = strtoull(reg ? b : a, NULL, 0);
            it->val = strtoull(b, NULL, 0);
            n++;
        }
    }
    if (f) fclose(f);
}

/* the first of a[0..len-1] of that kind named name (if NULL: at num), or -1 */
static int find(const Item *a, int len, const char *kind, const char *name, jlong num)
{
    for (int i = 0; i < len; i++) {
        if (!strcmp(a[i].kind, kind) && (name ? !strcmp(a[i].name, name) : a[i].num == num)) return i;
    }
    return -1;
}

/* puts in idx each item of that kind at num (any, if all), in file order; returns how many */
static int collect(int *idx, const char *kind, jlong num, int all)
{
    int k = 0;
    load();
    for (int i = 0; i < n; i++) {
        if (!strcmp(items[i].kind, kind) && (all || items[i].num == num)) idx[k++] = i;
    }
    return k;
}

static char *cstr(JNIEnv *env, jstring s, char *buf)
{
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, 128, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return buf;
}

static void hold(const char *name, jlong value)
{
    int i = find(regs, numRegs, "reg", name, 0);
    if (i < 0 && numRegs < 64) {
        i = numRegs++;
        strcpy(regs[i].kind, "reg");
        strcpy(regs[i].name, name);
    }
    if (i >= 0) regs[i].num = value;
}

static jobjectArray names(JNIEnv *env, const char *kind, jlong addr)
{
    int idx[1024], k = collect(idx, kind, addr, 0);
    jobjectArray arr = k ? (*env)->NewObjectArray(env, k, (*env)->FindClass(env, "java/lang/String"), NULL) : NULL;
    for (int j = 0; j < k; j++) {
        (*env)->SetObjectArrayElement(env, arr, j, (*env)->NewStringUTF(env, items[idx[j]].name));
    }
    return arr;
}

FN(jlong, SymbolTable, jgetSymbolValue, jstring symName)
{
    char name[128];
    load();
    int i = find(items, n, "data", cstr(env, symName, name), 0);
    if (i < 0) i = find(items, n, "func", name, 0);
    return i < 0 ? -1 : items[i].num;
}

FN(jobjectArray, SymbolTable, jlookupDataSymbol, jlong addr)
{
    return names(env, "data", addr);
}

FN(jobjectArray, SymbolTable, jlookupFuncName, jlong addr)
{
    return names(env, "func", addr);
}

FN(jboolean, MemoryImage, jreadMaus, jintArray outBuf, jlong address, jint numMaus)
{
    load();
    for (jint j = 0; j < numMaus; j++) {
        int i = find(items, n, "mem", NULL, address + j);
        if (i < 0) return JNI_FALSE;
        jint v = (jint)items[i].val;
        (*env)->SetIntArrayRegion(env, outBuf, j, 1, &v);
    }
    return JNI_TRUE;
}

FN(jobjectArray, MemoryImage, jgetSections)
{
    int idx[1024], k = collect(idx, "section", 0, 1);
    jclass cls = (*env)->FindClass(env, "iar/rov/server/MemoryImage$Sects");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(Liar/rov/server/MemoryImage;)V");
    jfieldID base = (*env)->GetFieldID(env, cls, "base", "J"), len = (*env)->GetFieldID(env, cls, "len", "J");
    jobjectArray arr = k ? (*env)->NewObjectArray(env, k, cls, NULL) : NULL;
    for (int j = 0; j < k; j++) {
        jobject s = (*env)->NewObject(env, cls, init, self);
        (*env)->SetLongField(env, s, base, items[idx[j]].num);
        (*env)->SetLongField(env, s, len, items[idx[j]].val);
        (*env)->SetObjectArrayElement(env, arr, j, s);
    }
    return arr;
}

FN(jboolean, MemoryImage, jfetchRegisters, jobjectArray regNames)
{
    jboolean ok = JNI_TRUE;
    char name[128];
    load();
    for (jsize r = 0; r < (*env)->GetArrayLength(env, regNames); r++) {
        int i = find(items, n, "reg", cstr(env, (*env)->GetObjectArrayElement(env, regNames, r), name), 0);
        if (i < 0) ok = JNI_FALSE;
        else hold(name, items[i].num);
    }
    return ok;
}

FN(jboolean, MemoryImage, jreadRegister, jintArray outBuf, jstring regName)
{
    char name[128];
    int i = find(regs, numRegs, "reg", cstr(env, regName, name), 0);
    if (i < 0) return JNI_FALSE;
    jint v = (jint)regs[i].num;
    (*env)->SetIntArrayRegion(env, outBuf, 0, 1, &v);
    return JNI_TRUE;
}

FN(jboolean, MemoryImage, jwriteRegister, jlong value, jstring regName)
{
    char name[128];
    hold(cstr(env, regName, name), value);
    return JNI_TRUE;
}

FN(void, MemoryImage, jclearRegisters)
{
    numRegs = 0;
}

/* a line a frame, for the held PC and then LR: the function there, else the address */
FN(jstring, MemoryImage, jreadCallStack)
{
    const char *frames[] = { "PC", "LR" };
    char out[512] = "";
    load();
    for (int f = 0; f < 2; f++) {
        int r = find(regs, numRegs, "reg", frames[f], 0);
        if (r < 0) continue;
        int i = find(items, n, "func", NULL, regs[r].num);
        if (i >= 0) snprintf(out + strlen(out), 160, "%s\n", items[i].name);
        else snprintf(out + strlen(out), 160, "0x%llx\n", (unsigned long long)regs[r].num);
    }
    return (*env)->NewStringUTF(env, out);
}
