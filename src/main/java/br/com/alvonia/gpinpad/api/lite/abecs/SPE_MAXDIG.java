/*
 * Holds the maximum digit count as a one-byte parameter with tag 0x0e. One constructor reads that
 * byte from a parsed parameter, and the other checks the range and writes it. FACTORY lets the
 * response parser use the reading constructor.
 */
package br.com.alvonia.gpinpad.api.lite.abecs;

/**
 * Maximum number of digits to be input by the user.
 */
public final class SPE_MAXDIG extends Parameter {
	public static final int ID = 0x0e;

	static final Factory FACTORY = param -> new SPE_MAXDIG(param);

	private final int maxDigits;

	SPE_MAXDIG(Parameter param) {
		super(ID, param);
		AbecsBuffer buf = getParamData();
		Buffer.State mark = buf.mark();
		try {
			// mark and reset leave the parameter data's position unchanged, so the data can be
			// read again or sent later.
			this.maxDigits = buf.readX(1).intValue();
		} finally {
			buf.reset(mark);
		}
	}

	/**
	 * Accepts 0 to 32 inclusive, stored in a single byte.
	 */
	public SPE_MAXDIG(int maxDigits) {
		super(ID, 1);
		// The range is checked before anything is written, so a rejected value leaves no data
		// behind.
		if (maxDigits < 0 || maxDigits > 0x20) {
			throw new IllegalArgumentException(
					String.format("Invalid maxDigits: %d (min: 0, max: 32)", maxDigits));
		}
		getParamData().writeX(1, (byte) maxDigits);
		this.maxDigits = maxDigits;
	}

	public int getMaxDigits() {
		return maxDigits;
	}

	@Override
	public String toString() {
		return Integer.toString(maxDigits);
	}
}
