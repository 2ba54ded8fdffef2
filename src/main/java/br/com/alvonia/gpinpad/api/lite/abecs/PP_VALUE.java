/*
 * Views a parsed parameter with tag 0x804D as a numeric string of 0 to 32 characters; FACTORY lets
 * the response parser build it from a raw parameter.
 */
package br.com.alvonia.gpinpad.api.lite.abecs;

/**
 * The digits the user typed in, as GCD returns them: up to 32, leading zeros kept.
 */
public final class PP_VALUE extends Parameter.StringParameter {

	public static final int ID = 0x804D;

	static final int MAX_LEN = 32;

	static final Factory FACTORY = param -> new PP_VALUE(param);

	PP_VALUE(Parameter param) {
		super(param, ID, StringType.N, 0, MAX_LEN);
	}
}
