/*
 * Inflates each generated view binding with the inflater of a started Robolectric activity. It
 * checks that each binding's root or named view exists, that the bindings given a parent attach
 * into that parent, and that the capture binding's fields are the scanner widget's own child
 * views.
 */
package br.com.alvonia.easylayer.databinding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each view binding of the scanner inflates its layout and finds its views. */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
    @Test
    public void eachBindingInflatesItsLayout() {
        Activity tela = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = tela.getLayoutInflater();

        assertNotNull(ActivitySetBinding.inflate(inflater).getRoot());
        assertNotNull(FebrabanDialogBinding.inflate(inflater).febrabanPreview);
        FrameLayout parent = new FrameLayout(tela);
        // The binding's root is the very parent passed in, so this layout has no root view of its
        // own and its views are added straight into parent.
        assertSame(parent, ZxingBarcodeScannerGtcBinding.inflate(inflater, parent).getRoot());
        ZxingCaptureGtcBinding captura = ZxingCaptureGtcBinding.inflate(inflater, new FrameLayout(tela));
        // The binding's surface and viewfinder fields must be the same objects the scanner view
        // returns, not separately inflated views.
        assertSame(captura.zxingBarcodeScanner.getBarcodeView(), captura.zxingBarcodeSurface);
        assertSame(captura.zxingBarcodeScanner.getViewFinder(), captura.zxingViewfinderView);
    }
}
