// Stand-in for the USB LED signaler (0x1753/0x0602, a CDC serial device), plain, at the far end of
// Robolectric's USB: this shadow of UsbDeviceConnection (named in robolectric.properties) plays the
// device on the bulk endpoints. It keeps each line the host sends (linhas()), so that a run can show
// it, and answers each with "OK".
package br.com.alvonia.easylayer.sgnaler;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Replaces Robolectric's UsbDeviceConnection shadow for every connection in the run, so every bulk
 * transfer reaches this device.
 */
@Implements(UsbDeviceConnection.class)
public class Sinalizador extends ShadowUsbDeviceConnection {
    /**
     * Static and shared by every connection, so lines survive reconnects. CopyOnWriteArrayList
     * lets the main thread read it while a transfer thread appends.
     */
    private static final List<String> LINHAS = new CopyOnWriteArrayList<>();
    /**
     * Per connection: the bytes of the line that no newline has ended yet.
     */
    private final StringBuilder linha = new StringBuilder();
    /**
     * Answer bytes waiting to be read. OUT transfers fill the queue and IN transfers drain it.
     */
    private final BlockingQueue<Byte> resposta = new LinkedBlockingQueue<>();

    /** Plugs the signaler in: a communication interface and a data interface with bulk IN and OUT. */
    public static UsbDevice conectar(Context context) {
        // Interface 0 is the communication interface with no endpoints. Interface 1 carries data
        // on bulk IN endpoint 0x81 and bulk OUT endpoint 0x02, each 64 bytes.
        UsbInterface comunicacao = new UsbInterface(0, 0, "CDC", UsbConstants.USB_CLASS_COMM, 2, 1);
        comunicacao.setEndpoints(new Parcelable[0]);
        UsbInterface dados = new UsbInterface(1, 0, "LED", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        dados.setEndpoints(new Parcelable[] {new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuracao = new UsbConfiguration(1, "LED", 0, 0);
        configuracao.setInterfaces(new Parcelable[] {comunicacao, dados});
        UsbDevice sinalizador = new UsbDevice.Builder("/dev/bus/usb/001/003", 0x1753, 0x0602, UsbConstants.USB_CLASS_COMM, 0, 0,
                "Alvonia", "Sinalizador", "1.0", new UsbConfiguration[] {configuracao}, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String pacote) {
                        return "1";
                    }
                });
        // Added with no permission (false), so the host must first get the grant broadcast that
        // iniciar sends.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(sinalizador, false);
        return sinalizador;
    }

    /** The lines the signaler has received, in order. */
    public static List<String> linhas() {
        // The live list, not a copy: callers also see lines added later.
        return LINHAS;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        // The form without an offset delegates with offset 0.
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    /** OUT: takes the host's bytes line by line; IN: gives the answers waiting, or -1 after the timeout. */
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            for (int i = offset; i < offset + length; i++) {
                // Each byte is taken as a char with no charset decoding. Only '\n' ends a line, so
                // a '\r' sent before it stays in the line.
                if (buffer[i] != '\n') {
                    linha.append((char) buffer[i]);
                    continue;
                }
                LINHAS.add(linha.toString());
                linha.setLength(0);
                // Each completed line queues one 4-byte "OK\r\n". A partial line gets no answer
                // until its newline arrives.
                for (byte b : "OK\r\n".getBytes()) resposta.add(b);
            }
            // Always reports the whole length as written.
            return length;
        }
        try {
            // Waits up to timeout for the first byte, then takes whatever is already queued, up to
            // length, without waiting. For example, two answers (8 bytes) with a length of 64
            // return 8.
            Byte b = resposta.poll(timeout, TimeUnit.MILLISECONDS);
            if (b == null) return -1;
            int n = 0;
            do buffer[offset + n++] = b; while (n < length && (b = resposta.poll()) != null);
            return n;
        } catch (InterruptedException e) {
            return -1;
        }
    }
}
