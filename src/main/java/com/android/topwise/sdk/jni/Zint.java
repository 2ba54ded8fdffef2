/*
 * Turns text into barcode bitmaps through native encoders loaded from a shared library. Each
 * create method checks the size and content, maps an unsupported mode or type to a default, and
 * calls a native function. That function fills a byte buffer with one byte per module and reports
 * the width and height. posByteToBitmap turns those bytes into black and white pixels, and
 * setBitmapSize scales the result to the requested size, with the width capped at 384. Any
 * rejected input or failed encoding gives null.
 */
package com.android.topwise.sdk.jni;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Zint
{

    //加载库
    static 
    {
        // Runs on first use of the class; if the library can't be loaded, class initialization
        // fails with an UnsatisfiedLinkError.
        System.loadLibrary("zint");
    }

    /**
     * setBitmapSize clamps the requested width to this; the height is not clamped.
     */
    private final static int MAX_BITMAP_WIDTH = 384;
    /**
     * Size of the output buffer each create method passes to the native call; posByteToBitmap
     * reads width*height bytes from it, so a larger product throws ArrayIndexOutOfBoundsException.
     */
    final static int MAX_CODE_BYTE_LEN = 500000;
    /**
     * Read once at class initialization; only saveBitmap uses it.
     */
    private static final String PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/topwise/printbmp/";
    private static final String TAG = "zing-Zint";

    public Zint() { }

    //MaixCode二维码
    public static Bitmap createMaixcodeImage(String secondaryData, String primaryData, int inputMode, int widthPix, int heightPix)
    {
        Bitmap outBitmap = null;
        Bitmap nScaleOutBitmap = null;
        Log.d(TAG, "[createMaixcodeImage]: primaryMessage=[" + primaryData + "],secondaryMessage=[" + secondaryData + "],mode=" + inputMode + ",widthPix=" + widthPix + ",heightPix=" + heightPix);

        // Non-positive sizes are rejected before any native work.
        if((widthPix <= 0) || (heightPix <= 0)) return outBitmap;

        // modes 2 and 3 need both messages; any other mode needs the secondary one and falls back to mode 4
        if((inputMode==2) || (inputMode==3))
        {
            if(TextUtils.isEmpty(primaryData) || TextUtils.isEmpty(secondaryData)) return outBitmap;
        }
        else
        {
            if(TextUtils.isEmpty(secondaryData)) return outBitmap;
            if((inputMode!=4) && (inputMode!=5) && (inputMode!=6))
            {
                inputMode = 4;
            }
        }
        Log.d(TAG, "[createMaixcodeImage]: inputMode=" + inputMode);

        // A fresh buffer on every call, so no state is shared between calls or threads.
        byte outBitmapByteArray[] = new byte[MAX_CODE_BYTE_LEN];
        // The native call writes the encoded width into index 0 and the height into index 1.
        int outBitmapWidthAndHeight_intArray[] = new int[2];

        // A return value of zero or less is treated as failure, and null is returned.
        int len = maixcode(primaryData, secondaryData, inputMode, widthPix, heightPix, outBitmapByteArray, outBitmapWidthAndHeight_intArray);
        Log.d(TAG, "[createMaixcodeImage]: data len=" + len);
        if(len > 0)
        {
            Log.d(TAG, "[createMaixcodeImage]: data outBitmap width=" + outBitmapWidthAndHeight_intArray[0] + ",height=" + outBitmapWidthAndHeight_intArray[1]);
            // The length alone is not trusted; a zero dimension would make Bitmap.createBitmap
            // throw.
            if((outBitmapWidthAndHeight_intArray[0] > 0) && (outBitmapWidthAndHeight_intArray[1] > 0))
            {
                outBitmap = posByteToBitmap(outBitmapByteArray, outBitmapWidthAndHeight_intArray[0], outBitmapWidthAndHeight_intArray[1]);
                if(outBitmap != null)
                {
                    // The unscaled bitmap is recycled only after the scaled copy exists, because
                    // setBitmapSize reads its pixels.
                    nScaleOutBitmap = setBitmapSize(outBitmap, widthPix, heightPix);
                    outBitmap.recycle();
                }
            }
        }
        return nScaleOutBitmap;
    }


    //RSS14码
    public static Bitmap createRSS14Image(String dataString, int inputType, int widthPix, int heightPix)
    {
        Bitmap outBitmap = null;
        Bitmap nScaleOutBitmap = null;
        Log.d(TAG, "[createRSS14Image]: content=[" + dataString + "],type=" + inputType + ",widthPix=" + widthPix + ",heightPix=" + heightPix);

        // Same checks and flow as createMaixcodeImage, but with a single data string.
        if((widthPix <= 0) || (heightPix <= 0) || (TextUtils.isEmpty(dataString))) return outBitmap;

        // unsupported types fall back to 29
        if((inputType!=29) && (inputType!=79) && (inputType!=80))
        {
            // For example, inputType 50 becomes 29, while 79 passes through unchanged.
            inputType = 29;
        }
        Log.d(TAG, "[createRSS14Image]: inputType=" + inputType);

        byte outBitmapByteArray[] = new byte[MAX_CODE_BYTE_LEN];
        int outBitmapWidthAndHeight_intArray[] = new int[2];

        int len = rss14(dataString, inputType, widthPix, heightPix, outBitmapByteArray, outBitmapWidthAndHeight_intArray);
        Log.d(TAG, "[createRSS14Image]: data outBitmapByteArray len=" + len);
        if(len > 0)
        {
            Log.d(TAG, "[createRSS14Image]: data outBitmap width=" + outBitmapWidthAndHeight_intArray[0] + ",height=" + outBitmapWidthAndHeight_intArray[1]);

            if((outBitmapWidthAndHeight_intArray[0] > 0) && (outBitmapWidthAndHeight_intArray[1] > 0))
            {
                outBitmap = posByteToBitmap(outBitmapByteArray, outBitmapWidthAndHeight_intArray[0], outBitmapWidthAndHeight_intArray[1]);
                if(outBitmap != null)
                {
                    nScaleOutBitmap = setBitmapSize(outBitmap, widthPix, heightPix);
                    outBitmap.recycle();
                }
            }

        }

        return nScaleOutBitmap;
    }


    //RSSExpanded
    public static Bitmap createRSSExpandedImage(String dataString, int inputType, int widthPix, int heightPix)
    {
        Bitmap outBitmap = null;
        Bitmap nScaleOutBitmap = null;
        Log.d(TAG, "[createRSSExpandedImage]: content=[" + dataString + "],type=" + inputType + ",widthPix=" + widthPix + ",heightPix=" + heightPix);

        // Same flow as createRSS14Image, with only 31 and 81 accepted as types.
        if((widthPix <= 0) || (heightPix <= 0) || (TextUtils.isEmpty(dataString))) return outBitmap;

        // unsupported types fall back to 31
        if((inputType!=31) && (inputType!=81))
        {
            inputType = 31;
        }
        Log.d(TAG, "[createRSSExpandedImage]: inputType=" + inputType);

        byte outBitmapByteArray[] = new byte[MAX_CODE_BYTE_LEN];
        int outBitmapWidthAndHeight_intArray[] = new int[2];

        int len = rssexpanded(dataString, inputType, widthPix, heightPix, outBitmapByteArray, outBitmapWidthAndHeight_intArray);
        Log.d(TAG, "[createRSSExpandedImage]: data outBitmapByteArray len=" + len);

        if(len > 0)
        {
            Log.d(TAG, "[createRSSExpandedImage]: data outBitmap width=" + outBitmapWidthAndHeight_intArray[0] + ",height=" + outBitmapWidthAndHeight_intArray[1]);

            if((outBitmapWidthAndHeight_intArray[0] > 0) && (outBitmapWidthAndHeight_intArray[1] > 0))
            {
                outBitmap = posByteToBitmap(outBitmapByteArray, outBitmapWidthAndHeight_intArray[0], outBitmapWidthAndHeight_intArray[1]);
                if(outBitmap != null)
                {
                    nScaleOutBitmap = setBitmapSize(outBitmap, widthPix, heightPix);
                    outBitmap.recycle();
                }
            }

        }

        return nScaleOutBitmap;
    }


    //UPC&EAN扩展码
    public static Bitmap createUpcEanExtensionImage(String mainContent, String additionalContent, int widthPix, int heightPix)
    {
        Bitmap outBitmap = null;
        Bitmap nScaleOutBitmap = null;
        Log.d(TAG, "[createUpcEanExtensionImage]: content=[" + mainContent + "],additionalContent=" + additionalContent + ",widthPix=" + widthPix + ",heightPix=" + heightPix);

        // Only mainContent is required; an empty additionalContent just leaves out the add-on.
        if((widthPix <= 0) || (heightPix <= 0) || (TextUtils.isEmpty(mainContent))) return outBitmap;

        //Main Content <= 12 digits && Additional Content <= 5 digits
        if(mainContent.length() > 12)
        {
            Log.e(TAG, "[createUpcEanExtensionImage]: mainContent.length() > 12");
            return outBitmap;
        }
        // Lengths are checked here, but whether the characters are digits is left to the native
        // encoder.
        if(!TextUtils.isEmpty(additionalContent) && (additionalContent.length() > 5))
        {
            Log.d(TAG, "[createUpcEanExtensionImage]: additionalContent.length() > 5");
            return outBitmap;
        }
        // For example, "123456789012" with "12" becomes "123456789012+12", and with an empty
        // add-on it stays "123456789012".
        String inputString = TextUtils.isEmpty(additionalContent) ? mainContent : (mainContent + "+" + additionalContent);

        Log.d(TAG, "[createUpcEanExtensionImage]: inputString=[" + inputString + "]");

        byte outBitmapByteArray[] = new byte[MAX_CODE_BYTE_LEN];
        int outBitmapWidthAndHeight_intArray[] = new int[2];

        // The joined string, including any "+" add-on, goes to the ean13 encoder.
        int len = ean13(inputString, widthPix, heightPix, outBitmapByteArray, outBitmapWidthAndHeight_intArray);
        Log.d(TAG, "[createUpcEanExtensionImage]: data outBitmapByteArray len=" + len);

        if(len > 0)
        {
            Log.d(TAG, "[createUpcEanExtensionImage]: data outBitmap width=" + outBitmapWidthAndHeight_intArray[0] + ",height=" + outBitmapWidthAndHeight_intArray[1]);

            if((outBitmapWidthAndHeight_intArray[0] > 0) && (outBitmapWidthAndHeight_intArray[1] > 0))
            {
                outBitmap = posByteToBitmap(outBitmapByteArray, outBitmapWidthAndHeight_intArray[0], outBitmapWidthAndHeight_intArray[1]);
                if(outBitmap != null)
                {
                    nScaleOutBitmap = setBitmapSize(outBitmap, widthPix, heightPix);
                    outBitmap.recycle();
                }
            }

        }

        return nScaleOutBitmap;
    }


    //MaixCode二维码
    public static native int maixcode(String primaryMessage, String secondaryMessage, int mode, int widthPix, int heightPix, byte[] outBitmapByteArray, int[] outBitmapWidthAndHeight_intArray);

    //upcA
    public static native int upcA(String data, int widthPix, int heightPix, byte[] outBitmapByteArray, int[] outBitmapWidthAndHeight_intArray);
    public static native int upcE(String data, int widthPix, int heightPix, byte[] outBitmapByteArray, int[] outBitmapWidthAndHeight_intArray);

    //RSS14码
    public static native int rss14(String data, int type, int widthPix, int heightPix, byte[] outBitmapByteArray, int[] outBitmapWidthAndHeight_intArray);

    //RSSExpanded
    public static native int rssexpanded(String data, int type, int widthPix, int heightPix, byte[] outBitmapByteArray, int[] outBitmapWidthAndHeight_intArray);

    //EAN13
    public static native int ean13(String data, int widthPix, int heightPix, byte[] outBitmapByteArray, int[] outBitmapWidthAndHeight_intArray);





    //******* 释放文件，供测试模拟存取图片bmp*********
    private static void saveBitmap(Bitmap mBitmap, int mFlag)
    {
        // Writes a bitmap as a full-quality JPEG named bmp<mFlag>.jpg under PATH, creating the
        // folder and file if needed. Errors are printed and not rethrown.
        FileOutputStream fos = null;

        try
        {
            File file = new File(PATH, "bmp" +mFlag+".jpg" );
            File file_dir = file.getParentFile();
            if(file_dir.exists() == false)
            {
                file_dir.mkdirs();
            }
            if(file.exists()==false)
            {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);

            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Expects row-major data, where the byte at i*width+j is pixel (j, i). RGB_565 is enough
     * because only black and white are drawn.
     */
    static Bitmap posByteToBitmap(byte buf[], int width, int height)
    {
        Bitmap outbitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        for(int i=0; i<height; i++)
        {
            for(int j=0; j<width; j++)
            {
                // Compares against the ASCII character '1', not the byte value 1; any other byte
                // becomes white.
                if(buf[i*width+j] == '1')
                {
                    outbitmap.setPixel(j, i, Color.BLACK);
                }
                else
                {
                    outbitmap.setPixel(j, i, Color.WHITE);
                }
            }
        }

        return outbitmap;
    }


    //按照宽度可调整位图
    private static Bitmap setBitmapSize(Bitmap orgBitmap, int inputNewWidth,int inputNewHeight)
    {
        Log.d(TAG, "[setBitmapSize]: inputNewWidth=" + inputNewWidth + ",inputNewHeight=" + inputNewHeight);

        // Width is capped so the scaled image is never wider than 384 pixels.
        if(inputNewWidth > MAX_BITMAP_WIDTH)
        {
            inputNewWidth = MAX_BITMAP_WIDTH;
        }

        int orgBitmapWidth = orgBitmap.getWidth();
        int orgBitmapHeight = orgBitmap.getHeight();
        Log.d(TAG, "[setBitmapSize]: orgBitmapWidth=" + orgBitmapWidth + ",orgBitmapHeight=" + orgBitmapHeight);

        int newWidth = inputNewWidth;
        int newHeight = inputNewHeight;
        Log.d(TAG, "[setBitmapSize]: newWidth=" + newWidth + ",newHeight=" + newHeight);

        // Width and height are scaled separately, so the aspect ratio is not kept. For example, a
        // 100x100 code with a request of 500x200 gets width 384, scaleWidth 3.84 and scaleHeight
        // 2.0, giving a 384x200 bitmap.
        float scaleWidth  = ((float)newWidth) / orgBitmapWidth;
        float scaleHeight = ((float)newHeight) / orgBitmapHeight;
        Log.d(TAG, "[setBitmapSize]: widthRatio=" + scaleWidth + ",heightRatio=" + scaleHeight);

        Matrix matrix = new Matrix();
        // With filtering on (the true argument), createBitmap smooths the scaled pixels, so the
        // edges may come out grey rather than pure black or white.
        matrix.postScale(scaleWidth, scaleHeight);

        // 获得新的图片
        return Bitmap.createBitmap(orgBitmap, 0, 0, orgBitmapWidth, orgBitmapHeight, matrix, true);
    }
}
