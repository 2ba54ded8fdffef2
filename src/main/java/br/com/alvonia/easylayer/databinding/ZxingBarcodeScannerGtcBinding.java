/*
 * Binds the zxing_barcode_scanner_gtc layout into a caller-supplied parent, exposing the
 * DecoratedBarcodeView with ID zxing_barcode_scanner2. Unlike the other bindings, inflate always
 * attaches the layout to parent and then binds parent itself, so getRoot returns that parent
 * rather than a view created here.
 */
package br.com.alvonia.easylayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.alvonia.easylayer.R;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public final class ZxingBarcodeScannerGtcBinding implements ViewBinding {
    /**
     * Typed as plain View because it is whatever parent was passed to inflate, with no cast
     * applied.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final DecoratedBarcodeView zxingBarcodeScanner2;

    private ZxingBarcodeScannerGtcBinding(@NonNull View rootView,
                                          @NonNull DecoratedBarcodeView zxingBarcodeScanner2) {
        this.rootView = rootView;
        this.zxingBarcodeScanner2 = zxingBarcodeScanner2;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ZxingBarcodeScannerGtcBinding inflate(@NonNull LayoutInflater inflater,
                                                        @NonNull ViewGroup parent) {
        // The annotation alone does not stop a null argument, so null is rejected up front with
        // the parameter name as the message.
        if (parent == null) {
            throw new NullPointerException("parent");
        }

        // The two-argument inflate attaches the inflated views to the non-null parent, so bind can
        // find the barcode view by searching under parent.
        inflater.inflate(R.layout.zxing_barcode_scanner_gtc, parent);
        return bind(parent);
    }

    @NonNull
    public static ZxingBarcodeScannerGtcBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the required view when it is missing.
        int id;
        missingId: {
            id = R.id.zxing_barcode_scanner2;
            DecoratedBarcodeView zxingBarcodeScanner2 = ViewBindings.findChildViewById(rootView, id);
            if (zxingBarcodeScanner2 == null) {
                break missingId;
            }

            return new ZxingBarcodeScannerGtcBinding(rootView, zxingBarcodeScanner2);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
