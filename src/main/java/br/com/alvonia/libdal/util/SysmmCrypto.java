/*
 * Encrypts and decrypts raw byte blocks with AES, single DES or triple DES through the standard
 * JCE Cipher API. Each of the four static methods builds a key spec, picks CBC or ECB from its opt
 * argument, and runs a single doFinal over the whole input. The IV is always padded or truncated
 * to the cipher's block size. Every mode uses NoPadding, so callers must supply input whose length
 * is a whole number of blocks.
 */
package br.com.alvonia.libdal.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SysmmCrypto   {
	/**
	 * Encrypts src with AES. CBC is used only when opt is 5 and every other value gives ECB. The
	 * key must be 16, 24 or 32 bytes, or init throws InvalidKeyException. With NoPadding, doFinal
	 * throws IllegalBlockSizeException unless src.length is a multiple of 16.
	 */
	public static byte[] AesEncrypt( byte[] key,  byte[] src,  int opt, byte[] iv) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = null;
		byte[] cryptogram = null;
		
		// A null IV leaves 16 zero bytes. A shorter IV fills from the front, so a 4-byte iv
		// {1,2,3,4} becomes 1,2,3,4 followed by 12 zeros. A longer IV is cut to its first 16
		// bytes.
		byte[] ivBytes = new byte[16];
		Arrays.fill(ivBytes, (byte)0x00);
		if (iv != null) System.arraycopy(iv, 0, ivBytes, 0, Math.min(iv.length, ivBytes.length));
		if (opt == 5) {
			cipher = Cipher.getInstance("AES/CBC/NoPadding");
			IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
			try {
				cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			}
		} else {
			cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		}
        cryptogram = cipher.doFinal(src);
        
		return cryptogram;
	}
	/**
	 * Mirror of AesEncrypt, except the CBC selector is opt 6 rather than 5. Passing the encrypt
	 * value 5 here therefore decrypts with ECB.
	 */
	public static byte[] AesDecrypt( byte[] key,  byte[] src,  int opt, byte[] iv) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = null;
		byte[] cryptogram = null;

		byte[] ivBytes = new byte[16];
		Arrays.fill(ivBytes, (byte)0x00);
		if (iv != null) System.arraycopy(iv, 0, ivBytes, 0, Math.min(iv.length, ivBytes.length));
		
		if (opt == 6) {
			cipher = Cipher.getInstance("AES/CBC/NoPadding");
			IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
			try {
				cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			}			
		} else {
			cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);	
		}
        cryptogram = cipher.doFinal(src);
		return cryptogram;
	}
	/**
	 * Encrypts src with DES or triple DES, choosing the algorithm from key.length. CBC is used
	 * only when opt is 1 and everything else gives ECB. Input must be a multiple of 8 bytes
	 * because NoPadding is used.
	 */
	public static byte[] DesEncrypt(byte[] key,  byte[] src,  int opt, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		byte[] ivBytes = new byte[8];
		Arrays.fill(ivBytes, (byte)0x00);
		if (iv != null) System.arraycopy(iv, 0, ivBytes, 0, Math.min(iv.length, ivBytes.length));
		
		SecretKeySpec keySpec = null;
		Cipher cipher = null;
		IvParameterSpec ivSpec = null;
		
		// An 8-byte key selects single DES.
		if (key.length == 8) {
			keySpec = new SecretKeySpec(key, "DES");
			if (opt == 1) {
				cipher = Cipher.getInstance("DES/CBC/NoPadding");
				ivSpec = new IvParameterSpec(ivBytes);   //iv is the IV Bytes
			} else {
				cipher = Cipher.getInstance("DES/ECB/NoPadding");
			}
		}else if (key.length == 16) {
			// double-length key expanded to K1|K2|K1
			byte [] key1 = new byte[24];
			// For key bytes 0..15, key1 becomes 0..15 followed by 0..7, giving 24 bytes.
			System.arraycopy(key, 0, key1, 0, 16);
			System.arraycopy(key, 0, key1, 16, 8);
			keySpec = new SecretKeySpec(key1, "DESede");
			if (opt == 1) {
				cipher = Cipher.getInstance("DESede/CBC/NoPadding");
				ivSpec = new IvParameterSpec(ivBytes);   //iv is the IV Bytes
			} else {
				cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			}
		} else {
			// Any other length is handed to DESede unchanged. The provider then validates it
			// during init.
			keySpec = new SecretKeySpec(key, "DESede");
			if (opt == 1) {
				cipher = Cipher.getInstance("DESede/CBC/NoPadding");
				ivSpec = new IvParameterSpec(ivBytes);   //iv is the IV Bytes
			} else {
				cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			}
		}
        byte[] cryptogram = null;
        
		// ivSpec is set only on the CBC branches, so its presence decides whether init receives an
		// IV.
		if (ivSpec != null) {
			try {
				cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			}		
		}else {
			cipher.init(Cipher.ENCRYPT_MODE, keySpec); 
		}
        cryptogram = cipher.doFinal(src);     
		return cryptogram;

	}
	/**
	 * Mirror of DesEncrypt with the same key-length rules, but CBC is selected by opt 2 instead of
	 * 1.
	 */
	public static byte[] DesDecrypt(byte[] key,  byte[] src,  int opt, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		byte[] ivBytes = new byte[8];
		Arrays.fill(ivBytes, (byte)0x00);
		if (iv != null) System.arraycopy(iv, 0, ivBytes, 0, Math.min(iv.length, ivBytes.length));
		
		SecretKeySpec keySpec = null;
		Cipher cipher = null;
		IvParameterSpec ivSpec = null;
		
		if (key.length == 8) {
			keySpec = new SecretKeySpec(key, "DES");
			if (opt == 2) {
				cipher = Cipher.getInstance("DES/CBC/NoPadding");
				ivSpec = new IvParameterSpec(ivBytes);   //iv is the IV Bytes
			} else {
				cipher = Cipher.getInstance("DES/ECB/NoPadding");
			}
		}else if (key.length == 16) {
			// double-length key expanded to K1|K2|K1
			byte [] key1 = new byte[24];
			System.arraycopy(key, 0, key1, 0, 16);
			System.arraycopy(key, 0, key1, 16, 8);
			keySpec = new SecretKeySpec(key1, "DESede");
			if (opt == 2) {
				cipher = Cipher.getInstance("DESede/CBC/NoPadding");
				ivSpec = new IvParameterSpec(ivBytes);   //iv is the IV Bytes
			} else {
				cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			}

		} else {
			keySpec = new SecretKeySpec(key, "DESede");
			if (opt == 2) {
				cipher = Cipher.getInstance("DESede/CBC/NoPadding");
				ivSpec = new IvParameterSpec(ivBytes);   //iv is the IV Bytes
			} else {
				cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			}
		}
        byte[] cryptogram = null;
        
		if (ivSpec != null) {
			try {
				cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			}		
		}else {
			cipher.init(Cipher.DECRYPT_MODE, keySpec); 
		}
        cryptogram = cipher.doFinal(src);       
		return cryptogram;
		
	}

}
