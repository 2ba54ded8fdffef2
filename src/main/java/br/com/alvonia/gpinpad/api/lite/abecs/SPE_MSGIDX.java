/*
 * Encodes a prompt message index as a two-byte value, either built from an int or decoded from
 * received parameter data.
 */
package br.com.alvonia.gpinpad.api.lite.abecs;

/**
 * Index of the prompt message.
 */
public final class SPE_MSGIDX extends Parameter {
	public static final int ID = 0x0b;

	static final Factory FACTORY = param -> new SPE_MSGIDX(param);

	private final int msgIndex;

	/**
	 * Decodes the two bytes without a range check, and the reset in finally keeps the buffer's
	 * read position unchanged.
	 */
	SPE_MSGIDX(Parameter param) {
		super(ID, param);
		AbecsBuffer buf = getParamData();
		Buffer.State mark = buf.mark();
		try {
			this.msgIndex = buf.readX(2).intValue();
		} finally {
			buf.reset(mark);
		}
	}

	public SPE_MSGIDX(int msgIndex) {
		super(ID, 2);
		if (msgIndex < 0 || msgIndex > 0xffff) {
			throw new IllegalArgumentException(
					String.format("Invalid message index: %d (min: 0, max: 65535)", msgIndex));
		}
		// The short cast keeps the low 16 bits, so 65535 becomes -1 but is still written as ff ff;
		// the range check above makes this lossless.
		getParamData().writeX(2, (short) msgIndex);
		this.msgIndex = msgIndex;
	}

	public int getMsgIndex() {
		return msgIndex;
	}

	@Override
	public String toString() {
		return Integer.toString(msgIndex);
	}

}
