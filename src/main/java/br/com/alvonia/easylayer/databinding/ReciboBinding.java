/*
 * Binds the recibo layout, whose ConstraintLayout root holds receipt content built from text,
 * image, linear-layout, list, scroll and plain separator views. The inflate overloads create the
 * tree and pass its root to bind, which looks up each required child by ID in a fixed order, stops
 * at the first absent one and throws a NullPointerException carrying that ID's resource name. Only
 * when every lookup succeeds is the private constructor called, so each public field of a built
 * instance refers to a view found in that tree.
 */
package br.com.alvonia.easylayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.alvonia.easylayer.R;

/**
 * Holds final references only, so an instance stays tied to the tree it was bound from; a new tree
 * needs a new call to bind or inflate.
 */
public final class ReciboBinding implements ViewBinding {
    /**
     * The same object as constraintLayout; getRoot returns it.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView codeNumber1;

    @NonNull
    public final TextView codeNumber2;

    /**
     * Not looked up by ID: bind fills it with the root itself cast to ConstraintLayout, so it is
     * identical to getRoot().
     */
    @NonNull
    public final ConstraintLayout constraintLayout;

    @NonNull
    public final ImageView imageCodeBar1;

    @NonNull
    public final ImageView imageCodeBar2;

    @NonNull
    public final ImageView imageQRcode;

    @NonNull
    public final ImageView ivLogoRecibo;

    @NonNull
    public final LinearLayout linearSatFinal;

    @NonNull
    public final LinearLayout linearSegundo;

    @NonNull
    public final LinearLayout linearTotal;

    @NonNull
    public final LinearLayout linearTotalValue;

    @NonNull
    public final LinearLayout linerImageFinal;

    @NonNull
    public final LinearLayout linerPrimeiro;

    @NonNull
    public final LinearLayout linerQuarto;

    @NonNull
    public final LinearLayout linerRazaoName;

    @NonNull
    public final LinearLayout linerTerceiro;

    /**
     * Typed as RecyclerView, so a view with ID listItensView of another class makes bind fail with
     * ClassCastException at the assignment instead of the missing-ID exception.
     */
    @NonNull
    public final RecyclerView listItensView;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final TextView textCodItens;

    @NonNull
    public final TextView textObservacoesContri;

    @NonNull
    public final TextView tvCnpj;

    @NonNull
    public final TextView tvCupoFiscalHead;

    @NonNull
    public final TextView tvDataImpression;

    @NonNull
    public final TextView tvEndereco;

    @NonNull
    public final TextView tvFormadePagamento;

    @NonNull
    public final TextView tvIENumber;

    @NonNull
    public final TextView tvImNumber;

    @NonNull
    public final TextView tvNameFantasia;

    @NonNull
    public final TextView tvNameUser;

    @NonNull
    public final TextView tvNumberCnpjConsumidor;

    @NonNull
    public final TextView tvNumberExtrato;

    @NonNull
    public final TextView tvObservacoes;

    @NonNull
    public final TextView tvRazaoSocial;

    @NonNull
    public final TextView tvSatNumber;

    @NonNull
    public final TextView tvValorPago;

    @NonNull
    public final TextView tvValueTotal;

    @NonNull
    public final TextView tvValueTroco;

    @NonNull
    public final View viewCupomHead;

    @NonNull
    public final View viewFinalItens;

    @NonNull
    public final View viewRazaoName;

    @NonNull
    public final View viewSepareItens;

    @NonNull
    public final View viewSeparete;

    @NonNull
    public final View viewSepareteObservacoes;

    /**
     * Private, so bind is the only way to build an instance; it takes the root plus one argument
     * per public field, in field declaration order.
     */
    private ReciboBinding(@NonNull ConstraintLayout rootView, @NonNull TextView codeNumber1,
            @NonNull TextView codeNumber2, @NonNull ConstraintLayout constraintLayout,
            @NonNull ImageView imageCodeBar1, @NonNull ImageView imageCodeBar2,
            @NonNull ImageView imageQRcode, @NonNull ImageView ivLogoRecibo,
            @NonNull LinearLayout linearSatFinal, @NonNull LinearLayout linearSegundo,
            @NonNull LinearLayout linearTotal, @NonNull LinearLayout linearTotalValue,
            @NonNull LinearLayout linerImageFinal, @NonNull LinearLayout linerPrimeiro,
            @NonNull LinearLayout linerQuarto, @NonNull LinearLayout linerRazaoName,
            @NonNull LinearLayout linerTerceiro, @NonNull RecyclerView listItensView,
            @NonNull ScrollView scrollView, @NonNull TextView textCodItens,
            @NonNull TextView textObservacoesContri, @NonNull TextView tvCnpj,
            @NonNull TextView tvCupoFiscalHead, @NonNull TextView tvDataImpression,
            @NonNull TextView tvEndereco, @NonNull TextView tvFormadePagamento,
            @NonNull TextView tvIENumber, @NonNull TextView tvImNumber,
            @NonNull TextView tvNameFantasia, @NonNull TextView tvNameUser,
            @NonNull TextView tvNumberCnpjConsumidor, @NonNull TextView tvNumberExtrato,
            @NonNull TextView tvObservacoes, @NonNull TextView tvRazaoSocial,
            @NonNull TextView tvSatNumber, @NonNull TextView tvValorPago,
            @NonNull TextView tvValueTotal, @NonNull TextView tvValueTroco,
            @NonNull View viewCupomHead, @NonNull View viewFinalItens, @NonNull View viewRazaoName,
            @NonNull View viewSepareItens, @NonNull View viewSeparete,
            @NonNull View viewSepareteObservacoes) {
        // Plain assignments with no checks: the non-null guarantee comes entirely from bind having
        // tested each view before calling here.
        this.rootView = rootView;
        this.codeNumber1 = codeNumber1;
        this.codeNumber2 = codeNumber2;
        this.constraintLayout = constraintLayout;
        this.imageCodeBar1 = imageCodeBar1;
        this.imageCodeBar2 = imageCodeBar2;
        this.imageQRcode = imageQRcode;
        this.ivLogoRecibo = ivLogoRecibo;
        this.linearSatFinal = linearSatFinal;
        this.linearSegundo = linearSegundo;
        this.linearTotal = linearTotal;
        this.linearTotalValue = linearTotalValue;
        this.linerImageFinal = linerImageFinal;
        this.linerPrimeiro = linerPrimeiro;
        this.linerQuarto = linerQuarto;
        this.linerRazaoName = linerRazaoName;
        this.linerTerceiro = linerTerceiro;
        this.listItensView = listItensView;
        this.scrollView = scrollView;
        this.textCodItens = textCodItens;
        this.textObservacoesContri = textObservacoesContri;
        this.tvCnpj = tvCnpj;
        this.tvCupoFiscalHead = tvCupoFiscalHead;
        this.tvDataImpression = tvDataImpression;
        this.tvEndereco = tvEndereco;
        this.tvFormadePagamento = tvFormadePagamento;
        this.tvIENumber = tvIENumber;
        this.tvImNumber = tvImNumber;
        this.tvNameFantasia = tvNameFantasia;
        this.tvNameUser = tvNameUser;
        this.tvNumberCnpjConsumidor = tvNumberCnpjConsumidor;
        this.tvNumberExtrato = tvNumberExtrato;
        this.tvObservacoes = tvObservacoes;
        this.tvRazaoSocial = tvRazaoSocial;
        this.tvSatNumber = tvSatNumber;
        this.tvValorPago = tvValorPago;
        this.tvValueTotal = tvValueTotal;
        this.tvValueTroco = tvValueTroco;
        this.viewCupomHead = viewCupomHead;
        this.viewFinalItens = viewFinalItens;
        this.viewRazaoName = viewRazaoName;
        this.viewSepareItens = viewSepareItens;
        this.viewSeparete = viewSeparete;
        this.viewSepareteObservacoes = viewSepareteObservacoes;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the root gets no layout params from a container and is not
     * attached anywhere.
     */
    @NonNull
    public static ReciboBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ReciboBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false even when attachToParent is true, so parent only supplies
        // layout params and the explicit addView does the attaching; with attachToParent true,
        // parent must be non-null.
        View root = inflater.inflate(R.layout.recibo, parent, false);
        if (attachToParent) {
            // addView keeps the layout params the inflater already generated from parent, so the
            // root keeps the sizes declared in the recibo layout.
            parent.addView(root);
        }
        // bind runs after any attach, so a missing ID throws while the root is already added to
        // parent.
        return bind(root);
    }

    /**
     * Also usable on a tree inflated elsewhere, as long as its root is a ConstraintLayout
     * containing all the required IDs.
     */
    @NonNull
    public static ReciboBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first required view that is missing.
        int id;
        // The labeled block lets each failed check jump past the return straight to the shared
        // throw, without nested ifs or a flag.
        missingId: {
            // id is reassigned before each lookup so that on break it names the view not found;
            // for example, if codeNumber1 is found but codeNumber2 is not, id holds
            // R.id.codeNumber2 and the message ends in :id/codeNumber2.
            id = R.id.codeNumber1;
            // The generic result is cast to the declared type on assignment, so a view with this
            // ID that is not a TextView throws ClassCastException here.
            TextView codeNumber1 = ViewBindings.findChildViewById(rootView, id);
            // A null result, not an exception, signals an absent ID, so this break pattern is the
            // only failure path for missing views.
            if (codeNumber1 == null) {
                break missingId;
            }

            id = R.id.codeNumber2;
            TextView codeNumber2 = ViewBindings.findChildViewById(rootView, id);
            if (codeNumber2 == null) {
                break missingId;
            }

            // The root is cast only after the first two lookups, so a root that is not a
            // ConstraintLayout throws ClassCastException only when codeNumber1 and codeNumber2 are
            // present; otherwise the missing-ID exception comes first.
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

            // Lookups continue in field declaration order, skipping constraintLayout, so the
            // reported ID is the earliest missing one in that order.
            id = R.id.imageCodeBar1;
            ImageView imageCodeBar1 = ViewBindings.findChildViewById(rootView, id);
            if (imageCodeBar1 == null) {
                break missingId;
            }

            id = R.id.imageCodeBar2;
            ImageView imageCodeBar2 = ViewBindings.findChildViewById(rootView, id);
            if (imageCodeBar2 == null) {
                break missingId;
            }

            id = R.id.imageQRcode;
            ImageView imageQRcode = ViewBindings.findChildViewById(rootView, id);
            if (imageQRcode == null) {
                break missingId;
            }

            id = R.id.ivLogoRecibo;
            ImageView ivLogoRecibo = ViewBindings.findChildViewById(rootView, id);
            if (ivLogoRecibo == null) {
                break missingId;
            }

            // Nine LinearLayout lookups follow, from linearSatFinal to linerTerceiro; each ID must
            // resolve to a LinearLayout or a subclass, or the assignment throws
            // ClassCastException.
            id = R.id.linearSatFinal;
            LinearLayout linearSatFinal = ViewBindings.findChildViewById(rootView, id);
            if (linearSatFinal == null) {
                break missingId;
            }

            id = R.id.linearSegundo;
            LinearLayout linearSegundo = ViewBindings.findChildViewById(rootView, id);
            if (linearSegundo == null) {
                break missingId;
            }

            id = R.id.linearTotal;
            LinearLayout linearTotal = ViewBindings.findChildViewById(rootView, id);
            if (linearTotal == null) {
                break missingId;
            }

            id = R.id.linearTotalValue;
            LinearLayout linearTotalValue = ViewBindings.findChildViewById(rootView, id);
            if (linearTotalValue == null) {
                break missingId;
            }

            id = R.id.linerImageFinal;
            LinearLayout linerImageFinal = ViewBindings.findChildViewById(rootView, id);
            if (linerImageFinal == null) {
                break missingId;
            }

            id = R.id.linerPrimeiro;
            LinearLayout linerPrimeiro = ViewBindings.findChildViewById(rootView, id);
            if (linerPrimeiro == null) {
                break missingId;
            }

            id = R.id.linerQuarto;
            LinearLayout linerQuarto = ViewBindings.findChildViewById(rootView, id);
            if (linerQuarto == null) {
                break missingId;
            }

            id = R.id.linerRazaoName;
            LinearLayout linerRazaoName = ViewBindings.findChildViewById(rootView, id);
            if (linerRazaoName == null) {
                break missingId;
            }

            id = R.id.linerTerceiro;
            LinearLayout linerTerceiro = ViewBindings.findChildViewById(rootView, id);
            if (linerTerceiro == null) {
                break missingId;
            }

            // Only presence and class are checked; bind sets no adapter or layout manager on this
            // RecyclerView.
            id = R.id.listItensView;
            RecyclerView listItensView = ViewBindings.findChildViewById(rootView, id);
            if (listItensView == null) {
                break missingId;
            }

            // Must be a ScrollView or subclass, since the assignment casts to that type.
            id = R.id.scrollView;
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            // The TextView lookups from textCodItens to tvValueTroco share one pattern; reordering
            // them changes which ID is reported when several are missing, not whether bind
            // succeeds.
            id = R.id.textCodItens;
            TextView textCodItens = ViewBindings.findChildViewById(rootView, id);
            if (textCodItens == null) {
                break missingId;
            }

            id = R.id.textObservacoesContri;
            TextView textObservacoesContri = ViewBindings.findChildViewById(rootView, id);
            if (textObservacoesContri == null) {
                break missingId;
            }

            id = R.id.tvCnpj;
            TextView tvCnpj = ViewBindings.findChildViewById(rootView, id);
            if (tvCnpj == null) {
                break missingId;
            }

            id = R.id.tvCupoFiscalHead;
            TextView tvCupoFiscalHead = ViewBindings.findChildViewById(rootView, id);
            if (tvCupoFiscalHead == null) {
                break missingId;
            }

            id = R.id.tvDataImpression;
            TextView tvDataImpression = ViewBindings.findChildViewById(rootView, id);
            if (tvDataImpression == null) {
                break missingId;
            }

            id = R.id.tvEndereco;
            TextView tvEndereco = ViewBindings.findChildViewById(rootView, id);
            if (tvEndereco == null) {
                break missingId;
            }

            id = R.id.tvFormadePagamento;
            TextView tvFormadePagamento = ViewBindings.findChildViewById(rootView, id);
            if (tvFormadePagamento == null) {
                break missingId;
            }

            id = R.id.tvIENumber;
            TextView tvIENumber = ViewBindings.findChildViewById(rootView, id);
            if (tvIENumber == null) {
                break missingId;
            }

            id = R.id.tvImNumber;
            TextView tvImNumber = ViewBindings.findChildViewById(rootView, id);
            if (tvImNumber == null) {
                break missingId;
            }

            id = R.id.tvNameFantasia;
            TextView tvNameFantasia = ViewBindings.findChildViewById(rootView, id);
            if (tvNameFantasia == null) {
                break missingId;
            }

            id = R.id.tvNameUser;
            TextView tvNameUser = ViewBindings.findChildViewById(rootView, id);
            if (tvNameUser == null) {
                break missingId;
            }

            id = R.id.tvNumberCnpjConsumidor;
            TextView tvNumberCnpjConsumidor = ViewBindings.findChildViewById(rootView, id);
            if (tvNumberCnpjConsumidor == null) {
                break missingId;
            }

            id = R.id.tvNumberExtrato;
            TextView tvNumberExtrato = ViewBindings.findChildViewById(rootView, id);
            if (tvNumberExtrato == null) {
                break missingId;
            }

            id = R.id.tvObservacoes;
            TextView tvObservacoes = ViewBindings.findChildViewById(rootView, id);
            if (tvObservacoes == null) {
                break missingId;
            }

            id = R.id.tvRazaoSocial;
            TextView tvRazaoSocial = ViewBindings.findChildViewById(rootView, id);
            if (tvRazaoSocial == null) {
                break missingId;
            }

            id = R.id.tvSatNumber;
            TextView tvSatNumber = ViewBindings.findChildViewById(rootView, id);
            if (tvSatNumber == null) {
                break missingId;
            }

            id = R.id.tvValorPago;
            TextView tvValorPago = ViewBindings.findChildViewById(rootView, id);
            if (tvValorPago == null) {
                break missingId;
            }

            id = R.id.tvValueTotal;
            TextView tvValueTotal = ViewBindings.findChildViewById(rootView, id);
            if (tvValueTotal == null) {
                break missingId;
            }

            // Last TextView checked; if only this one is missing, every earlier lookup has already
            // run and the message names tvValueTroco.
            id = R.id.tvValueTroco;
            TextView tvValueTroco = ViewBindings.findChildViewById(rootView, id);
            if (tvValueTroco == null) {
                break missingId;
            }

            // From here the targets are plain View, so the assignment adds no cast and any widget
            // class under these IDs passes; only a missing ID can stop bind.
            id = R.id.viewCupomHead;
            View viewCupomHead = ViewBindings.findChildViewById(rootView, id);
            if (viewCupomHead == null) {
                break missingId;
            }

            id = R.id.viewFinalItens;
            View viewFinalItens = ViewBindings.findChildViewById(rootView, id);
            if (viewFinalItens == null) {
                break missingId;
            }

            id = R.id.viewRazaoName;
            View viewRazaoName = ViewBindings.findChildViewById(rootView, id);
            if (viewRazaoName == null) {
                break missingId;
            }

            id = R.id.viewSepareItens;
            View viewSepareItens = ViewBindings.findChildViewById(rootView, id);
            if (viewSepareItens == null) {
                break missingId;
            }

            id = R.id.viewSeparete;
            View viewSeparete = ViewBindings.findChildViewById(rootView, id);
            if (viewSeparete == null) {
                break missingId;
            }

            // Final check; past it, an exception can come only from the root cast in the return.
            id = R.id.viewSepareteObservacoes;
            View viewSepareteObservacoes = ViewBindings.findChildViewById(rootView, id);
            if (viewSepareteObservacoes == null) {
                break missingId;
            }

            // Arguments must stay in constructor parameter order; since most are TextViews,
            // swapping two would still compile but bind each field to the wrong view. The root
            // cast here yields the same object already held in constraintLayout.
            return new ReciboBinding((ConstraintLayout) rootView, codeNumber1, codeNumber2,
                    constraintLayout, imageCodeBar1, imageCodeBar2, imageQRcode, ivLogoRecibo,
                    linearSatFinal, linearSegundo, linearTotal, linearTotalValue, linerImageFinal,
                    linerPrimeiro, linerQuarto, linerRazaoName, linerTerceiro, listItensView,
                    scrollView, textCodItens, textObservacoesContri, tvCnpj, tvCupoFiscalHead,
                    tvDataImpression, tvEndereco, tvFormadePagamento, tvIENumber, tvImNumber,
                    tvNameFantasia, tvNameUser, tvNumberCnpjConsumidor, tvNumberExtrato,
                    tvObservacoes, tvRazaoSocial, tvSatNumber, tvValorPago, tvValueTotal,
                    tvValueTroco, viewCupomHead, viewFinalItens, viewRazaoName, viewSepareItens,
                    viewSeparete, viewSepareteObservacoes);
        }
        // Reached only via break; getResourceName turns id into package:type/entry form, for
        // example a string ending in :id/tvCnpj when that view is the first absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
