/*
 * Collects written bytes in a fixed-size Buffer and sends them to the serial port in one
 * writeBytes call. This happens on flush, when a write reaches the buffer's free space, and on
 * close before the port is closed.
 */
package br.com.alvonia.gpinpad.api.lite.abecs;

import java.io.IOException;
import java.io.OutputStream;

import jssc.SerialPort;
import jssc.SerialPortException;

final class SerialPortOutputStream extends OutputStream {

	private final SerialPort serialPort;
	private final Buffer buffer;

	SerialPortOutputStream(SerialPort serialPort, int bufferSize) {
		this.serialPort = serialPort;
		this.buffer = new Buffer(bufferSize);
	}

	@Override
	public void close() throws IOException {
		flush();
		try {
			if (!serialPort.closePort()) {
				throw new IOException("Unknown error");
			}
		} catch (SerialPortException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void write(byte[] buf, int off, int len) throws IOException {
		int available = buffer.availableWrite();
		if (len >= available) {
			len -= available;
			buffer.write(buf, off, available);
			off += available;
			flush();
		}
		buffer.write(buf, off, len);
	}

	@Override
	public void write(byte[] buf) throws IOException {
		write(buf, 0, buf.length);
	}

	@Override
	public void write(int b) throws IOException {
		// Wraps the single byte in an array so every write goes through the buffered path.
		write(new byte[] { (byte) b });
	}

	@Override
	public void flush() throws IOException {
		if (buffer.availableRead() == 0) {
			return; // nothing to send
		}
		try {
			serialPort.writeBytes(buffer.readBytes());
		} catch (SerialPortException e) {
			throw new IOException(e);
		} finally {
			// Cleared in finally, so the bytes are dropped rather than sent again if writeBytes
			// fails.
			buffer.clear();	
		}
	}
}
