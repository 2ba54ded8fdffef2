/*
 * Wraps a bitmap into a printer ImageUnit, optionally turning it 180°, and maps the print
 * configuration's size and alignment onto it.
 */
package br.com.alvonia.easylayer.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;

import br.com.alvonia.easylayer.printer.Alignment;
import br.com.alvonia.easylayer.printer.PrintConfig;

import com.topwise.cloudpos.aidl.printer.Align;
import com.topwise.cloudpos.aidl.printer.ImageUnit;

public class PictureConfig {
    
    private ImageUnit img;
    public int id;
    public Bitmap bitmap;
    private int defaultOffset = 0;
    
    public PictureConfig(int offset, PrintConfig printConfig, Bitmap imgBMP, Boolean rotation) {
        initPictureConfig(offset, printConfig, imgBMP, rotation);
    }
    
    private void initPictureConfig(int offset, PrintConfig printConfig, Bitmap imgBMP, boolean rotation)
    {
        // Rect takes left, top, right, bottom, so only the left edge gets the caller's offset and
        // the other three stay at 0.
        Rect contentRect = new Rect(offset, defaultOffset,defaultOffset,defaultOffset);
        bitmap = imgBMP;
        
        if(rotation) { bitmap = BitmapUtils.rotationBitmap(bitmap, 180); } // Faz rotação 180°
        
        // The configured size is used only when both width and height are non-zero; for example,
        // width 384 with height 0 falls back to the bitmap's own size.
        if(printConfig.getHeight() != 0 && printConfig.getWidth() != 0) {
            img = new ImageUnit(contentRect, bitmap, printConfig.getWidth(), printConfig.getHeight());
        } else {
            img = new ImageUnit(contentRect, bitmap, bitmap.getWidth(), bitmap.getHeight());
        }
    
        if(printConfig.getAlignment() == Alignment.LEFT) {
            img.setAlign(Align.LEFT);
        } else if(printConfig.getAlignment() == Alignment.CENTER) {
            img.setAlign(Align.CENTER);
        } else {
            img.setAlign(Align.RIGHT);
        }

    }
    
    
    public ImageUnit getImageUnit() {
        return this.img;
    }
}
