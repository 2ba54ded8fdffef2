/*
 * Adapts a jssc SerialPort to InputStream, reading one byte per read call. available reports the
 * port's input buffer count, and close closes the port.
 */
package br.com.alvonia.gpinpad.api.lite.abecs;

import java.io.IOException;
import java.io.InputStream;

import jssc.SerialPort;
import jssc.SerialPortException;

final class SerialPortInputStream extends InputStream {

	private final SerialPort serialPort;
	private int timeout = Integer.MAX_VALUE;

	SerialPortInputStream(SerialPort serialPort) {
		this.serialPort = serialPort;
	}

	@Override
	public int available() throws IOException {
		try {
			return serialPort.getInputBufferBytesCount();
		} catch (SerialPortException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void close() throws IOException {
		try {
			// A false result from closePort becomes an IOException, and jssc errors are wrapped
			// the same way.
			if (!serialPort.closePort()) {
				throw new IOException("Unknown error");
			}
		} catch (SerialPortException e) {
			throw new IOException(e);
		}
	}

	@Override
	public int read() throws IOException {
		// Returns -1 once the port is no longer open, which InputStream callers treat as end of
		// stream.
		if (!serialPort.isOpened()) {
			return -1;
		}
		byte data;
		try {
			data = serialPort.readBytes(1)[0];
		} catch (SerialPortException e) {
			throw new IOException(e);
		}
		// Masking turns the byte 0xff into 255, so real data is never mistaken for the -1 end
		// marker.
		return data & 0xff;
	}

}
