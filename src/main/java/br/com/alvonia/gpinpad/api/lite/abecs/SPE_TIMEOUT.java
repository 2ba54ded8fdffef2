/*
 * Encodes the timeout for the start of user input as a single byte, either built from an int or
 * decoded from a received parameter.
 */
package br.com.alvonia.gpinpad.api.lite.abecs;

/**
 * Timeout for start of user input.
 */
public final class SPE_TIMEOUT extends Parameter {
	public static final int ID = 0x0c;

	static final Factory FACTORY = param -> new SPE_TIMEOUT(param);

	private final int timeout;

	/**
	 * The decoded byte is not range-checked; mark and reset keep the buffer's read position
	 * intact.
	 */
	SPE_TIMEOUT(Parameter param) {
		super(ID, param);
		AbecsBuffer buf = getParamData();
		Buffer.State mark = buf.mark();
		try {
			this.timeout = buf.readX(1).intValue();
		} finally {
			buf.reset(mark);
		}
	}

	public SPE_TIMEOUT(int timeout) {
		super(ID, 1);
		// Values outside 0 to 255 raise ProtocolException here, while SPE_MINDIG and SPE_MSGIDX
		// raise IllegalArgumentException for bad ranges.
		if (timeout < 0 || timeout > 0xff) {
			throw new ProtocolException("Invalid timeout: " + timeout);
		}
		getParamData().writeX(1, (byte) timeout);
		this.timeout = timeout;
	}

	public int getTimeout() {
		return timeout;
	}

	@Override
	public String toString() {
		return Integer.toString(timeout);
	}

}
