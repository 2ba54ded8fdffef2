/*
 * Carries a filename parameter of FIELD_LEN characters and rejects any name that is not made only
 * of ASCII letters and digits.
 */
package br.com.alvonia.gpinpad.api.lite.abecs;

import java.nio.charset.StandardCharsets;

public final class SPE_MFNAME extends Parameter.StringParameter {

	static final int FIELD_LEN = 8;

	/**
	 * Encodes with ISO_8859_1 so each char is one byte and the reported index is the character
	 * position; characters outside that set become '?' and so fail. For "LOGO_1" it throws on 0x5f
	 * at position 4, and with uppercase true lowercase letters fail too.
	 */
	static void checkFilename(String filename, boolean uppercase) throws ProtocolException {
		Utils.UByteRange[] ranges;
		if (uppercase) {
			ranges = new Utils.UByteRange[] {
				new Utils.UByteRange('0', '9'),
				new Utils.UByteRange('A', 'Z'),
			};
		} else {
			ranges = new Utils.UByteRange[] {
				new Utils.UByteRange('0', '9'),
				new Utils.UByteRange('A', 'Z'),
				new Utils.UByteRange('a', 'z'),
			};
		}
		byte[] buf = filename.getBytes(StandardCharsets.ISO_8859_1);
		int idx = Utils.getInvalidIndex(buf, ranges);
		if (idx != -1) {
			throw new ProtocolException(
					"Invalid character (0x%02x) at position %d",
					buf[idx] & 0xff, idx);
		}
	}

	public static final int ID = 0x1e;

	static final Factory FACTORY = param -> new SPE_MFNAME(param);

	/**
	 * Both constructors check the string as the superclass returns it from toString, with
	 * lowercase letters allowed.
	 */
	public SPE_MFNAME(String name) {
		super(ID, StringType.A, FIELD_LEN, name);
		checkFilename(toString(), false);
	}

	SPE_MFNAME(Parameter param) {
		super(param, ID, StringType.A, FIELD_LEN, FIELD_LEN);
		checkFilename(toString(), false);
	}
}
