/*
 * Binds the lay layout, whose ConstraintLayout root holds two required TextViews with IDs
 * Item_texto_lista and text_Value_lista. Both inflate overloads end in bind, which looks the views
 * up in that order and builds the binding only when both exist; otherwise it throws with the
 * resource name of the first absent ID.
 */
package br.com.alvonia.easylayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.alvonia.easylayer.R;

public final class LayBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView ItemTextoLista;

    @NonNull
    public final TextView textValueLista;

    /**
     * Private, so bind is the only way to get an instance and each field is set once from a view
     * already checked for null.
     */
    private LayBinding(@NonNull ConstraintLayout rootView, @NonNull TextView ItemTextoLista,
                       @NonNull TextView textValueLista) {
        this.rootView = rootView;
        this.ItemTextoLista = ItemTextoLista;
        this.textValueLista = textValueLista;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.lay, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first required view that is missing.
        int id;
        missingId: {
            id = R.id.Item_texto_lista;
            TextView ItemTextoLista = ViewBindings.findChildViewById(rootView, id);
            if (ItemTextoLista == null) {
                break missingId;
            }

            // Reached only after Item_texto_lista was found; if it was missing, id still holds
            // Item_texto_lista and this lookup is skipped, so the message names that ID even when
            // both views are absent.
            id = R.id.text_Value_lista;
            TextView textValueLista = ViewBindings.findChildViewById(rootView, id);
            if (textValueLista == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout throws ClassCastException here rather than the
            // missing-ID exception.
            return new LayBinding((ConstraintLayout) rootView, ItemTextoLista, textValueLista);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
