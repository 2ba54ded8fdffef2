/*
 * Binds the febraban_dialog layout, exposing its ConstraintLayout root and the SurfaceView with ID
 * febraban_preview. The inflate overloads build the view tree and pass its root to bind, which
 * looks up the required SurfaceView and either builds the binding or throws a NullPointerException
 * naming the missing ID.
 */
package br.com.alvonia.easylayer.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.alvonia.easylayer.R;

public final class FebrabanDialogBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Never null in a built instance, since bind throws instead of passing a missing view to the
     * constructor.
     */
    @NonNull
    public final SurfaceView febrabanPreview;

    private FebrabanDialogBinding(@NonNull ConstraintLayout rootView,
                                  @NonNull SurfaceView febrabanPreview) {
        this.rootView = rootView;
        this.febrabanPreview = febrabanPreview;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FebrabanDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FebrabanDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so parent only supplies layout params; with attachToParent true,
        // parent must be non-null.
        View root = inflater.inflate(R.layout.febraban_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FebrabanDialogBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first required view that is missing.
        int id;
        missingId: {
            id = R.id.febraban_preview;
            SurfaceView febrabanPreview = ViewBindings.findChildViewById(rootView, id);
            if (febrabanPreview == null) {
                break missingId;
            }

            return new FebrabanDialogBinding((ConstraintLayout) rootView, febrabanPreview);
        }
        // getResourceName gives the full package:type/entry form, so the message ends in
        // :id/febraban_preview and points at the exact XML ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
