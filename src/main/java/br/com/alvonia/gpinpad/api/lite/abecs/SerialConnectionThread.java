/*
 * Specialises ConnectionThread for a serial port. It stores a port name and an optional logger,
 * and opens a new SerialPortConnection with them each time the base class asks for a connection
 * instance.
 */
package br.com.alvonia.gpinpad.api.lite.abecs;

import java.io.IOException;
import java.util.concurrent.Executor;

public class SerialConnectionThread extends ConnectionThread {

	private final String portName;
	private final Connection.Logger logger;

	public SerialConnectionThread(Executor callbackExecutor, String portName, Connection.Logger logger) {
		super(callbackExecutor);
		this.portName = portName;
		this.logger = logger;
	}

	/**
	 * Uses a null logger.
	 */
	public SerialConnectionThread(Executor callbackExecutor, String portName) {
		this(callbackExecutor, portName, null);
	}

	@Override
	protected final Connection getConnectionInstance() throws IOException {
		return new SerialPortConnection(portName, logger);
	}
}
