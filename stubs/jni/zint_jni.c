/*
 * Stand-in for the Topwise SDK's libzint, the JNI half of com.android.topwise.sdk.jni.Zint (not
 * served): hands each native on to Debian's Zint barcode library. Each draws its symbol with
 * zint's raster output (MaxiCode: zint's hexagons at scale 1) and, as a device does, lays it out
 * at the width and height it is given: each module a whole number of pixels wide and centred
 * where it fits, its rows stretched to the height. It writes the result row by row into out, '1'
 * for black and '0' for white, and its width and height into wh; it returns the bytes written,
 * or a value <= 0 when zint refuses the data or the size does not fit in out.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <zint.h>

static jint draw(JNIEnv *env, int symbology, int option, jstring primary, jstring data,
                 jint width, jint height, jbyteArray out, jintArray wh) {
    struct zint_symbol *symbol = ZBarcode_Create();
    const char *text = data ? (*env)->GetStringUTFChars(env, data, NULL) : NULL;
    const char *first = primary ? (*env)->GetStringUTFChars(env, primary, NULL) : NULL;
    jint result;

    symbol->symbology = symbology;
    symbol->option_1 = option;
    symbol->show_hrt = 0;
    symbol->scale = symbology == BARCODE_MAXICODE ? 1.0f : 0.5f;
    symbol->output_options = OUT_BUFFER_INTERMEDIATE;
    /* Java text; GS1 data may name its AIs in brackets, as zint does, or in parentheses. */
    symbol->input_mode = UNICODE_MODE | (text && text[0] == '(' ? GS1PARENS_MODE : 0);
    if (first) snprintf(symbol->primary, sizeof symbol->primary, "%s", first);
    result = -ZBarcode_Encode_and_Buffer(symbol, (const unsigned char *) (text ? text : ""),
                                         text ? (int) strlen(text) : 0, 0);
    if (result <= -ZINT_ERROR) {
        fprintf(stderr, "zint: %s\n", symbol->errtxt);
    } else if (width <= 0 || height <= 0 || (long) width * height > (*env)->GetArrayLength(env, out)) {
        result = 0;
    } else {
        int w = symbol->bitmap_width, h = symbol->bitmap_height;
        int scale = width / w, left = scale ? (width - w * scale) / 2 : 0;
        jint size[2] = {width, height};
        jbyte *row = malloc(width);
        for (int y = 0; y < height; y++) {
            const unsigned char *source = symbol->bitmap + (long) y * h / height * w;
            for (int x = 0; x < width; x++) {
                /* narrower than the symbol: one module to a pixel at most, sampled */
                long sx = scale ? (x - left) / scale : (long) x * w / width;
                row[x] = x < left || sx >= w ? '0' : source[sx];
            }
            (*env)->SetByteArrayRegion(env, out, y * width, width, row);
        }
        free(row);
        result = width * height;
        (*env)->SetIntArrayRegion(env, wh, 0, 2, size);
    }
    if (text) (*env)->ReleaseStringUTFChars(env, data, text);
    if (first) (*env)->ReleaseStringUTFChars(env, primary, first);
    ZBarcode_Delete(symbol);
    return result;
}

JNIEXPORT jint JNICALL Java_com_android_topwise_sdk_jni_Zint_maixcode(JNIEnv *env, jclass cls,
        jstring primary, jstring secondary, jint mode, jint width, jint height, jbyteArray out, jintArray wh) {
    return draw(env, BARCODE_MAXICODE, mode, primary, secondary, width, height, out, wh);
}

JNIEXPORT jint JNICALL Java_com_android_topwise_sdk_jni_Zint_upcA(JNIEnv *env, jclass cls,
        jstring data, jint width, jint height, jbyteArray out, jintArray wh) {
    return draw(env, BARCODE_UPCA, 0, NULL, data, width, height, out, wh);
}

JNIEXPORT jint JNICALL Java_com_android_topwise_sdk_jni_Zint_upcE(JNIEnv *env, jclass cls,
        jstring data, jint width, jint height, jbyteArray out, jintArray wh) {
    return draw(env, BARCODE_UPCE, 0, NULL, data, width, height, out, wh);
}

/* type is zint's own number for the DataBar kind (29, 79, 80; 31, 81), as Zint.java gives it. */
JNIEXPORT jint JNICALL Java_com_android_topwise_sdk_jni_Zint_rss14(JNIEnv *env, jclass cls,
        jstring data, jint type, jint width, jint height, jbyteArray out, jintArray wh) {
    return draw(env, type, 0, NULL, data, width, height, out, wh);
}

JNIEXPORT jint JNICALL Java_com_android_topwise_sdk_jni_Zint_rssexpanded(JNIEnv *env, jclass cls,
        jstring data, jint type, jint width, jint height, jbyteArray out, jintArray wh) {
    return draw(env, type, 0, NULL, data, width, height, out, wh);
}

/* EAN-13 (or EAN-8 for up to 7 digits), with an add-on after a '+'. */
JNIEXPORT jint JNICALL Java_com_android_topwise_sdk_jni_Zint_ean13(JNIEnv *env, jclass cls,
        jstring data, jint width, jint height, jbyteArray out, jintArray wh) {
    return draw(env, BARCODE_EANX, 0, NULL, data, width, height, out, wh);
}
