/*
 * Checks that writing a key again replaces its value for that type and leaves the same key under
 * another type untouched. It also checks that a value containing XML-special characters comes back
 * as written.
 */
package br.com.tellevia.framework.mobile.gne;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings store: keys as SECAO\nome, one file per type, "" for what is not stored. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void guardaEPesquisaValoresPorTipo() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context));

        Utils.RegAlterarValor("CONFIGURACAO\\CopiaSeguranca", "1", 2, context);
        Utils.RegAlterarValor("CONFIGURACAO\\signAC", "<A&B>", 2, context);
        // The second write of CopiaSeguranca with type 2 replaces 1 with 2, while type 1 keeps its
        // own 9.
        Utils.RegAlterarValor("CONFIGURACAO\\CopiaSeguranca", "2", 2, context);
        Utils.RegAlterarValor("CONFIGURACAO\\CopiaSeguranca", "9", 1, context);

        assertEquals("2", Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context));
        assertEquals("<A&B>", Utils.pesquisarValor("CONFIGURACAO\\signAC", 2, context));
        assertEquals("9", Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 1, context));
        assertEquals("", Utils.pesquisarValor("OUTRA\\CopiaSeguranca", 2, context));
    }
}
