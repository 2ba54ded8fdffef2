/*
 * Encodes a minimum digit count as a single byte, either built from an int or decoded from a
 * received parameter.
 */
package br.com.alvonia.gpinpad.api.lite.abecs;

/**
 * Minimum number of digits to be input by the user.
 */
public final class SPE_MINDIG extends Parameter {
	public static final int ID = 0x0d;

	static final Factory FACTORY = param -> new SPE_MINDIG(param);

	private final int minDigits;

	/**
	 * Reads the one byte without a range check, then restores the buffer position so other readers
	 * see the data unchanged.
	 */
	SPE_MINDIG(Parameter param) {
		super(ID, param);
		AbecsBuffer buf = getParamData();
		Buffer.State mark = buf.mark();
		try {
			this.minDigits = buf.readX(1).intValue();
		} finally {
			buf.reset(mark);
		}
	}

	public SPE_MINDIG(int minDigits) {
		super(ID, 1);
		// Only 0 to 32 is accepted when building; the check runs after super has sized the data to
		// one byte and before anything is written.
		if (minDigits < 0 || minDigits > 0x20) {
			throw new IllegalArgumentException(
					String.format("Invalid minDigits: %d (min: 0, max: 32)", minDigits));
		}
		getParamData().writeX(1, (byte) minDigits);
		this.minDigits = minDigits;
	}

	public int getMinDigits() {
		return minDigits;
	}

	@Override
	public String toString() {
		return Integer.toString(minDigits);
	}
}
