/*
 * Exercises ContactlessModule under Robolectric with PlainMifare cards: each test hands the module
 * the NFC intent for one card, then connects, authenticates, reads and writes, and checks the
 * card's reported geometry and ID. NFC is declared as a system feature before the default adapter
 * is fetched and passed to the module.
 */
package br.com.alvonia.easylayer.contactless;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.fenvotec.sammiautopre.Launcher;

import nfc.PlainMifare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;

/** NFC through ContactlessModule, on stand-in MIFARE cards delivered by the NFC intent. */
@RunWith(RobolectricTestRunner.class)
public class ContactlessModuleTest {
    /**
     * The key that these cards accept as both key A and key B.
     */
    private static final byte[] CHAVE = PlainMifare.TRANSPORT_KEY;
    private ContactlessModule modulo;

    @Before
    public void setUp() {
        Launcher.startDevice();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        modulo = new ContactlessModule(app, Robolectric.buildActivity(Activity.class).get(), NfcAdapter.getDefaultAdapter(app));
    }

    @Test
    public void classicBlockIsWrittenAndReadUnderItsKeys() throws Exception {
        modulo.intentReceived(PlainMifare.classic(new byte[]{4, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3}).intent());
        byte[] dados = "Alvonia bloco 4!".getBytes();

        // connect takes the timeout in milliseconds, which getTimeout then reports back.
        modulo.connect(500);
        assertEquals(500, modulo.getTimeout());
        assertTrue(modulo.authenticateSectorWithKeyA(1, CHAVE));
        modulo.writeBlock(4, dados);
        // A Classic write leaves the card disconnected, so each operation after it needs a new
        // connect and authentication.
        assertFalse(modulo.isConnected());
        modulo.connect(500);
        assertTrue(modulo.authenticateSectorWithKeyB(1, CHAVE));
        assertArrayEquals(dados, modulo.readBlock(4));
        // The read has closed the card, so a write now is not done: it says so.
        assertThrows(IOException.class, () -> modulo.writeBlock(4, dados));

        assertTrue(modulo.isContactlessExist());
        assertEquals("Classic", modulo.getType());
        // A 1 KB Classic card has 16 sectors of 4 blocks; block 9 lies in sector 2 (9 / 4), and
        // sector 2 starts at block 8.
        assertEquals(Arrays.asList(1024, 16, 64, 4, 2, 8), Arrays.asList(modulo.getSize(), modulo.getSectorCount(),
                modulo.getBlockCount(), modulo.getBlockCountInSector(0), modulo.blockToSector(9), modulo.sectorToBlock(2)));
        // The UID bytes are read least significant first: 04 A1 B2 C3 gives 0xC3B2A104.
        assertEquals(0xC3B2A104L, modulo.numberCardId());
    }

    @Test
    public void aWrongKeyLeavesTheBlockUnreadAndUnwritten() throws Exception {
        modulo.intentReceived(PlainMifare.classic(new byte[]{1, 2, 3, 4}).intent());
        modulo.connect(500);
        // A refused authentication makes the read return null rather than throw, while the write
        // after reconnecting throws.
        assertFalse(modulo.authenticateSectorWithKeyA(1, new byte[6]));
        assertNull(modulo.readBlock(4));
        modulo.connect(500);
        assertThrows(IOException.class, () -> modulo.writeBlock(4, new byte[16]));
    }

    @Test
    public void ultralightPagesAreWrittenAndRead() throws Exception {
        modulo.intentReceived(PlainMifare.ultralight(new byte[]{4, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66}).intent());

        modulo.connect(300);
        // Ultralight writes keep the connection open, so pages 5 and 6 are written one after the
        // other without reconnecting.
        modulo.writeBlock(5, new byte[]{1, 2, 3, 4});
        modulo.writeBlock(6, new byte[]{5, 6, 7, 8});
        // The first 12 bytes read from page 4 cover pages 4 to 6: page 4 untouched, then the two
        // pages just written.
        assertArrayEquals(new byte[]{0, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8}, Arrays.copyOf(modulo.readBlock(4), 12));
        // Page 0 holds the serial number: the card refuses the write.
        assertThrows(IOException.class, () -> modulo.writeBlock(0, new byte[4]));
        // Ultralight has no sector keys, so key authentication reports false.
        assertFalse(modulo.authenticateSectorWithKeyA(1, CHAVE));
        assertEquals(Arrays.asList(300, 253), Arrays.asList(modulo.getTimeout(), modulo.getMaxTransceiveLength()));
        modulo.close();

        assertFalse(modulo.isConnected());
        assertEquals("Ultralight", modulo.getType());
        // The seven UID bytes, least significant first, give 0x66554433221104.
        assertEquals(0x66554433221104L, modulo.numberCardId());
    }

    @Test
    public void aTagWithNeitherMifareTechnologyHasNoCardType() {
        // The tag offers only ISO-DEP, neither MIFARE Classic nor Ultralight.
        Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 0);
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);

        modulo.intentReceived(intent);
        assertNull(modulo.typeCard());
    }
}
