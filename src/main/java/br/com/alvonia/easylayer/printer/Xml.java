/*
 * Inflates the recibo layout and fills its views from the Receipt's ide, emit, dest, total, pgto
 * and infAdic sections. It attaches an adapter for the det items, then measures the root at
 * exactly 480 px wide with free height, lays it out and draws it onto a white bitmap. put takes
 * its placeholders from a view's current text, so it works once on each freshly inflated view.
 * Missing sections leave blank fields, while an amount that is present but not numeric throws
 * NumberFormatException in reais.
 */
package br.com.alvonia.easylayer.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.alvonia.easylayer.databinding.LayBinding;
import br.com.alvonia.easylayer.databinding.ReciboBinding;
import br.com.alvonia.easylayer.utils.BarCodeConfig;

import org.w3c.dom.Element;

import java.util.List;
import java.util.Map;

/**
 * Draws a SAT receipt (the extrato of its CF-e) from the recibo layout, one lay row per item, at
 * 480 px wide. A view whose layout text holds %s placeholders gets its values put in them.
 */
public class Xml {
    private static final int WIDTH = 480;
    /** The CF-e's payment method codes (cMP). */
    private static final Map<String, String> MEIOS = Map.of("01", "Dinheiro", "02", "Cheque",
            "03", "Cartão de Crédito", "04", "Cartão de Débito", "05", "Crédito Loja",
            "10", "Vale Alimentação", "11", "Vale Refeição", "12", "Vale Presente",
            "13", "Vale Combustível", "99", "Outros");

    public Bitmap generateBitmapByViewID(Context context, Receipt receipt) {
        ReciboBinding recibo = ReciboBinding.inflate(LayoutInflater.from(context));
        // Any of these is null when its section is absent; Receipt.text then returns "" for every
        // field under it.
        Element ide = receipt.element(null, "ide");
        Element emit = receipt.element(null, "emit");
        Element dest = receipt.element(null, "dest");
        Element total = receipt.element(null, "total");
        Element pgto = receipt.element(null, "pgto");

        recibo.tvNameFantasia.setText(receipt.text(emit, "xFant"));
        recibo.tvRazaoSocial.setText(receipt.text(emit, "xNome"));
        // Parts are joined with commas even when blank, so a missing number leaves ", ," between
        // street and district.
        recibo.tvEndereco.setText(String.join(", ", receipt.text(emit, "xLgr"), receipt.text(emit, "nro"),
                receipt.text(emit, "xBairro"), receipt.text(emit, "xMun"), receipt.text(emit, "CEP")));
        put(recibo.tvCnpj, receipt.text(emit, "CNPJ"));
        put(recibo.tvIENumber, receipt.text(emit, "IE"));
        put(recibo.tvImNumber, receipt.text(emit, "IM"));
        put(recibo.tvNumberExtrato, receipt.text(ide, "nCFe"));
        // Concatenated, so whichever of CPF and CNPJ is present is used; the same string goes into
        // the QR code.
        String consumidor = receipt.text(dest, "CPF") + receipt.text(dest, "CNPJ");
        put(recibo.tvNumberCnpjConsumidor, consumidor);
        recibo.tvNameUser.setText(receipt.text(dest, "xNome"));

        // Rows are created only when the root is measured and laid out below.
        recibo.listItensView.setLayoutManager(new LinearLayoutManager(context));
        recibo.listItensView.setAdapter(new Itens(receipt));

        put(recibo.tvValueTotal, reais(receipt.text(total, "vCFe")));
        String meio = receipt.text(pgto, "cMP");
        // Code 03 shows as Cartão de Crédito; a code not in MEIOS, such as 07, shows as 07.
        recibo.tvFormadePagamento.setText(MEIOS.getOrDefault(meio, meio));
        put(recibo.tvValorPago, reais(receipt.text(pgto, "vMP")));
        // A missing vTroco, like any empty amount, prints as 0,00 through reais.
        put(recibo.tvValueTroco, reais(receipt.text(pgto, "vTroco")));
        put(recibo.tvObservacoes, reais(receipt.text(total, "vCFeLei12741")));
        recibo.textObservacoesContri.setText(receipt.text(receipt.element(null, "infAdic"), "infCpl"));

        String data = receipt.text(ide, "dEmi");
        String hora = receipt.text(ide, "hEmi");
        put(recibo.tvSatNumber, receipt.text(ide, "nserieSAT"));
        // A yyyyMMdd date becomes dd/MM/yyyy and an HHmmss time becomes HH:mm:ss; text that does
        // not match these digit runs passes through unchanged.
        put(recibo.tvDataImpression, data.replaceAll("(\\d{4})(\\d\\d)(\\d\\d)", "$3/$2/$1"),
                hora.replaceAll("(\\d\\d)(\\d\\d)(\\d\\d)", "$1:$2:$3"));
        String chave = receipt.key();
        // Without a key, the barcode and QR images keep what the layout gave them.
        if (!chave.isEmpty()) {
            // Split at the middle: a 44-digit key gives two 22-digit halves, each shown as text
            // and drawn as its own 440 by 60 CODE_128 barcode.
            String[] metades = {chave.substring(0, chave.length() / 2), chave.substring(chave.length() / 2)};
            // The lookahead stops a trailing space: 22 digits print as five groups of four, then
            // the last two.
            recibo.codeNumber1.setText(metades[0].replaceAll("(\\d{4})(?=\\d)", "$1 "));
            recibo.codeNumber2.setText(metades[1].replaceAll("(\\d{4})(?=\\d)", "$1 "));
            recibo.imageCodeBar1.setImageBitmap(BarCodeConfig.bitmap(metades[0], com.google.zxing.BarcodeFormat.CODE_128, 440, 60));
            recibo.imageCodeBar2.setImageBitmap(BarCodeConfig.bitmap(metades[1], com.google.zxing.BarcodeFormat.CODE_128, 440, 60));
            // The QR code of the CF-e: key | emission date and time | total | consumer | signature.
            String qr = String.join("|", chave, data + hora, receipt.text(total, "vCFe"), consumidor,
                    receipt.text(ide, "assinaturaQRCODE"));
            // A 240 by 240 QR code; the date and time go in as raw digits, not in the formatted
            // form shown above.
            recibo.imageQRcode.setImageBitmap(BarCodeConfig.bitmap(qr, com.google.zxing.BarcodeFormat.QR_CODE, 240, 240));
        }

        View root = recibo.getRoot();
        // EXACTLY fixes the width at 480; UNSPECIFIED lets the height grow to fit every item row.
        root.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        // The bitmap takes the measured size, so a receipt with more items comes out taller.
        Bitmap bitmap = Bitmap.createBitmap(root.getMeasuredWidth(), root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        // Filled white so areas the views leave undrawn print as paper, not as transparent pixels.
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void put(TextView view, String... values) {
        // The view's current text is the pattern: "CNPJ: %s" with 123 becomes "CNPJ: 123". Extra
        // values are ignored, and more placeholders than values throws
        // MissingFormatArgumentException.
        view.setText(String.format(view.getText().toString(), (Object[]) values));
    }

    /** "10.5" as "10,50". */
    private static String reais(String value) {
        // %.2f rounds to cents in the default locale, whose separator may already be a comma; an
        // empty value gives 0,00 and non-numeric text throws NumberFormatException.
        return value.isEmpty() ? "0,00" : String.format("%.2f", Double.parseDouble(value)).replace('.', ',');
    }

    /** One lay row per item: number, code, description, quantity, unit and unit price; its value. */
    private static class Itens extends RecyclerView.Adapter<Itens.Linha> {
        private final Receipt receipt;
        private final List<Element> itens;

        Itens(Receipt receipt) {
            this.receipt = receipt;
            // The item list is read once here; the receipt is kept for field lookups while
            // binding.
            this.itens = receipt.items();
        }

        @NonNull
        @Override
        public Linha onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against the parent but not attached, since RecyclerView attaches rows
            // itself.
            return new Linha(LayBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Linha linha, int position) {
            Element item = itens.get(position);
            Element prod = receipt.element(item, "prod");
            // Numbering starts at 001; quantity and unit go in as written and only the unit price
            // is formatted as money, as in 001 123 Cafe 2.000 UN X 3,50.
            linha.lay.ItemTextoLista.setText(String.format("%03d %s %s %s %s X %s", position + 1,
                    receipt.text(prod, "cProd"), receipt.text(prod, "xProd"), receipt.text(prod, "qCom"),
                    receipt.text(prod, "uCom"), reais(receipt.text(prod, "vUnCom"))));
            String valor = receipt.text(prod, "vItem");
            // vItem when present, otherwise vProd, formatted as money.
            linha.lay.textValueLista.setText(reais(valor.isEmpty() ? receipt.text(prod, "vProd") : valor));
        }

        @Override
        public int getItemCount() {
            return itens.size();
        }

        static class Linha extends RecyclerView.ViewHolder {
            final LayBinding lay;

            Linha(LayBinding lay) {
                super(lay.getRoot());
                this.lay = lay;
            }
        }
    }
}
