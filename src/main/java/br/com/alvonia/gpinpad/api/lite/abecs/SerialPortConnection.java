/*
 * Opens a serial port through jssc at 19200 baud, 8 data bits, 1 stop bit and no parity. It
 * exposes the port to Connection as an input stream and a 4096-byte buffered output stream.
 * Construction ends with sendCAN and purge. If any step fails, the port is closed before the error
 * is rethrown, so a failed constructor does not leave it open.
 */
package br.com.alvonia.gpinpad.api.lite.abecs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortList;

public class SerialPortConnection extends Connection {

	private static final int DEFAULT_BUFFER_SIZE = 4096; // 4kb

	public static String[] getPortNames() {
		return SerialPortList.getPortNames();
	}

	private final SerialPort serialPort;
	private final SerialPortInputStream inputStream;
	private final SerialPortOutputStream outputStream;

	public SerialPortConnection(String portName, Logger logger) throws IOException {
		super(logger);
		this.serialPort = new SerialPort(portName);

		// Holds whichever exception stopped the opening, so both kinds share the cleanup below.
		Throwable cause;
		try {
			if (!serialPort.openPort()) {
				throw new IOException("Unknown error");
			}
			// Set connection parameters
			serialPort.setParams(SerialPort.BAUDRATE_19200, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			this.inputStream = new SerialPortInputStream(serialPort);
			this.outputStream = new SerialPortOutputStream(serialPort, DEFAULT_BUFFER_SIZE);

			// Runs only once both stream fields are assigned, because getInputStream and
			// getOutputStream return those fields.
			sendCAN();
			purge();
			return;
		} catch (IOException e) {
			cause = e;
		} catch (SerialPortException e) {
			cause = e;
		}
		// Opening failed: release the port before rethrowing
		try {
			// Errors while closing are ignored so that the original failure is the one reported.
			serialPort.closePort();
		} catch (SerialPortException ignored) {
		}
		// IOExceptions pass through unchanged, including the "Unknown error" raised when openPort
		// returns false; a SerialPortException is wrapped.
		if (cause instanceof IOException) {
			throw (IOException) cause;
		}
		throw new IOException(cause);
	}

	public SerialPortConnection(String portName) throws IOException {
		this(portName, null);
	}

	protected final SerialPort getSerialPort() {
		return serialPort;
	}

	@Override
	protected final InputStream getInputStream() {
		return inputStream;
	}

	@Override
	protected final OutputStream getOutputStream() {
		return outputStream;
	}

	@Override
	public final void close() throws IOException {
		inputStream.close();
	}
}
