/*
 * Static helpers for bitmaps: rotating one, expanding one-byte grey pixels into packed RGB ints,
 * packing those into an opaque, mirrored ARGB_8888 bitmap, and decoding an image from the app
 * assets. The output of transformRAW8ToRGB can go straight into transformRGBToBMP, since both use
 * width*height ints in row order.
 */
package br.com.alvonia.easylayer.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;

import java.io.InputStream;

public class BitmapUtils {
    
    public static Bitmap rotationBitmap(Bitmap bitmap, float angle) {
        Matrix matrix =  new Matrix();
        matrix.postRotate(angle);
        Bitmap outBmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(), matrix,true);
        // createBitmap can return the source itself when nothing changes, so the input is recycled
        // only when a new bitmap was made; after a real rotation the caller's bitmap is no longer
        // usable.
        if(outBmap != bitmap) { bitmap.recycle(); }
        return outBmap;
    }
    
    /**
     * Expands one grey byte per pixel into 0x00RRGGBB, with the alpha byte left zero; for example,
     * 0x80 becomes 0x808080. raw8Data needs at least width*height bytes.
     */
    public static int[] transformRAW8ToRGB(byte[] raw8Data, int width, int height, int size)
    {
        int totalLen = width * height; // RAW8 -> RGB
        int[] RGBA = new int[totalLen];
        for (int i = 0, k = 0; i < height; i++) {
            
            for (int j = 0; j < width; j++) {
                
                int index = i * width + j;
                
                
                int grey = (raw8Data[index]) & 0xFF;
                grey = Math.min(grey, 0xFF);
                int pix = grey << 16 | grey << 8 | grey;
                RGBA[k] = pix;
                k++;
                
            }
        }
        
        return RGBA;
    }
    
    public static Bitmap transformRGBToBMP(int[] rgbData, int width, int height)
    {
        int totalLen = width * height; // RGB -> RGBA
        int[] RGBA = new int[totalLen];
        for (int i = 0; i < RGBA.length; ++i) {
            int src = rgbData[i];
            // Forcing alpha to 0xFF makes every pixel opaque; the zero alpha left by
            // transformRAW8ToRGB would otherwise give a fully transparent bitmap.
            int alpha = 0xFF; // because alpha, not transparent
            int red = (src >> 16) & 0xFF;
            int green = (src >> 8) & 0xFF;
            int blue = src & 0xFF;
            
            RGBA[i] = Color.argb(alpha, red, green, blue);
        }
        
        Bitmap bitmap = Bitmap.createBitmap(RGBA, width, height, Bitmap.Config.ARGB_8888);
        
        Matrix matrix =  new Matrix();
        // preScale(-1, 1) mirrors horizontally, so column 0 of the input ends at the right edge;
        // filtering is off because a pure flip needs no resampling.
        matrix.preScale(-1f,1f);
        
        return Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,false);
    }
    
    public static Bitmap getBmpFromAssets(Context context, String bmpName)
    {
        AssetManager assetManager = context.getResources().getAssets();
        Bitmap bitmap = null;
        
        try {
            InputStream is = assetManager.open(bmpName);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            // On any failure, such as a missing asset, the trace is printed and null is returned.
            e.printStackTrace();
        }
        return bitmap;
    }
}
