/*
 * Adds PKCS7-style padding to byte arrays before symmetric processing and strips it afterwards.
 * The algorithm-typed overload always targets the next 16-byte multiple and delegates to the
 * length-based overload, and analysisSymData reads the pad count back from the last byte.
 * NO_PADDING passes data through unchanged in both directions.
 */
package br.com.alvonia.libdal.util;

import android.os.RemoteException;

import com.topwise.cloudpos.aidl.keymanager.SymAlgType;
import br.com.alvonia.libdal.enums.SymPaddingMode;

import java.util.Arrays;

public class SymAlgPaddingUtil {

	public static byte[] paddingSymData(byte[] data, SymPaddingMode paddingMode,SymAlgType algType) throws RemoteException {
		if (data == null) {
			return null;
		}
		// Always pads up to the next 16-byte boundary, adding a whole block when already aligned
		int blockLength = 16 - data.length % 16 + data.length;
		return paddingSymData(data,paddingMode,blockLength);
	}

	/**
	 * Returns null when data exceeds blockLength and the same array when it already fits exactly.
	 * For PKCS7, 13 bytes into 16 fills the whole buffer with 0x03, then copies the data over the
	 * first 13.
	 */
	public static byte[] paddingSymData(byte[] data, SymPaddingMode paddingMode,int blockLength) {
		if (data == null) {
			return null;
		}

		if (data.length > blockLength) {
			return null;
		}

		byte[] paddingData = new byte[blockLength];
		if (blockLength == data.length) {
			return data;
		} else {
			switch (paddingMode) {
				case PKCS7_PADDING:
					Arrays.fill(paddingData, (byte) (blockLength-data.length));
					System.arraycopy(data,0,paddingData,0,data.length);
					return paddingData;
				case NO_PADDING:

					break;

				default:
					return null;
			}
		}

		return data;
	}



	public static byte[] analysisSymData(byte[] data, SymPaddingMode paddingMode, SymAlgType sym) {

		if (data == null) {
			return null;
		}

		if (paddingMode == SymPaddingMode.NO_PADDING) {
			return data;
		}

		// The last byte, read unsigned, is the pad count; a count reaching or exceeding the array
		// length yields null rather than an empty or negative-size array.
		if (data.length - (data[data.length - 1] & 0xFF) <=0) {
			return null;
		}

		switch (paddingMode) {
			case PKCS7_PADDING:
				byte[] retData = new byte[data.length - (data[data.length - 1] & 0xFF)];
				System.arraycopy(data,0,retData,0,retData.length);
				return retData;
			default:
				break;
		}

		return null;
	}


}
