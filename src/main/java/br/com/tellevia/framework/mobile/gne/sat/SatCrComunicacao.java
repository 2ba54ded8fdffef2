/*
 * Finds the first attached USB device with the SAT's vendor and product IDs, opens it once in the
 * constructor and hands the same connection out through a() for as long as the object lives.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import b.a_2;

/**
 * The USB link that the SatCr driver talks to the SAT through (vendor 0x1753, product 0x0A01 or
 * 0x0A03). It is opened when made, and fails when no SAT is attached or it can't be opened.
 */
class SatCrComunicacao implements a_2 {
	private final UsbDeviceConnection conexao;

	SatCrComunicacao(Context context) {
		UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		UsbDeviceConnection aberta = null;
		for (UsbDevice device : usb.getDeviceList().values()) {
			if (device.getVendorId() == 0x1753
					&& (device.getProductId() == 0x0A01 || device.getProductId() == 0x0A03)) {
				// openDevice returns null when the device cannot be opened, and the search stops
				// at the first match either way, so that case also ends in the exception below.
				aberta = usb.openDevice(device);
				break;
			}
		}
		if (aberta == null) {
			throw new IllegalStateException("SAT nao encontrado na USB");
		}
		conexao = aberta;
	}

	@Override
	public UsbDeviceConnection a() {
		return conexao;
	}
}
