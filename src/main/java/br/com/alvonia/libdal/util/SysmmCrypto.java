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
	public static byte[] AesEncrypt( byte[] key,  byte[] src,  int opt, byte[] iv) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		SecretKeySpec xmas = new SecretKeySpec(key, "AES");
		Cipher cipher = null;
		byte[] cryptogram = null;
		
		byte[] iv1 = new byte[16];
		Arrays.fill(iv1, (byte)0x00);
		if (iv != null) System.arraycopy(iv, 0, iv1, 0, Math.min(iv.length, iv1.length));
		if (opt == 5) {
			cipher = Cipher.getInstance("AES/CBC/NoPadding");
			IvParameterSpec iv2 = new IvParameterSpec(iv1);
			try {
				cipher.init(Cipher.ENCRYPT_MODE, xmas, iv2);
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			}
		} else {
			cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, xmas);
		}
        cryptogram = cipher.doFinal(src);
        
		return cryptogram;
	}
	public static byte[] AesDecrypt( byte[] key,  byte[] src,  int opt, byte[] iv) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		SecretKeySpec xmas = new SecretKeySpec(key, "AES");
		Cipher cipher = null;
		byte[] cryptogram = null;

		byte[] iv1 = new byte[16];
		Arrays.fill(iv1, (byte)0x00);
		if (iv != null) System.arraycopy(iv, 0, iv1, 0, Math.min(iv.length, iv1.length));
		
		if (opt == 6) {
			cipher = Cipher.getInstance("AES/CBC/NoPadding");
			IvParameterSpec iv2 = new IvParameterSpec(iv1);
			try {
				cipher.init(Cipher.DECRYPT_MODE, xmas, iv2);
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			}			
		} else {
			cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, xmas);	
		}
        cryptogram = cipher.doFinal(src);
		return cryptogram;
	}
	public static byte[] DesEncrypt(byte[] key,  byte[] src,  int opt, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		byte[] itemp = new byte[8];
		Arrays.fill(itemp, (byte)0x00);
		if (iv != null) System.arraycopy(iv, 0, itemp, 0, Math.min(iv.length, itemp.length));
		
		SecretKeySpec xxxkey = null;
		Cipher cipher = null;
		IvParameterSpec iv2 = null;
		
		if (key.length == 8) {
			xxxkey = new SecretKeySpec(key, "DES");
			if (opt == 1) {
				cipher = Cipher.getInstance("DES/CBC/NoPadding");
				iv2 = new IvParameterSpec(itemp);   //iv is the IV Bytes
			} else {
				cipher = Cipher.getInstance("DES/ECB/NoPadding");
			}
		}else if (key.length == 16) {
			// double-length key expanded to K1|K2|K1
			byte [] key1 = new byte[24];
			System.arraycopy(key, 0, key1, 0, 16);
			System.arraycopy(key, 0, key1, 16, 8);
			xxxkey = new SecretKeySpec(key1, "DESede");
			if (opt == 1) {
				cipher = Cipher.getInstance("DESede/CBC/NoPadding");
				iv2 = new IvParameterSpec(itemp);   //iv is the IV Bytes
			} else {
				cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			}
		} else {
			xxxkey = new SecretKeySpec(key, "DESede");
			if (opt == 1) {
				cipher = Cipher.getInstance("DESede/CBC/NoPadding");
				iv2 = new IvParameterSpec(itemp);   //iv is the IV Bytes
			} else {
				cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			}
		}
        byte[] cryptogram = null;
        
		if (iv2 != null) {
			try {
				cipher.init(Cipher.ENCRYPT_MODE, xxxkey, iv2);
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			}		
		}else {
			cipher.init(Cipher.ENCRYPT_MODE, xxxkey); 
		}
        cryptogram = cipher.doFinal(src);     
		return cryptogram;

	}
	public static byte[] DesDecrypt(byte[] key,  byte[] src,  int opt, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		byte[] itemp = new byte[8];
		Arrays.fill(itemp, (byte)0x00);
		if (iv != null) System.arraycopy(iv, 0, itemp, 0, Math.min(iv.length, itemp.length));
		
		SecretKeySpec xxxkey = null;
		Cipher cipher = null;
		IvParameterSpec iv2 = null;
		
		if (key.length == 8) {
			xxxkey = new SecretKeySpec(key, "DES");
			if (opt == 2) {
				cipher = Cipher.getInstance("DES/CBC/NoPadding");
				iv2 = new IvParameterSpec(itemp);   //iv is the IV Bytes
			} else {
				cipher = Cipher.getInstance("DES/ECB/NoPadding");
			}
		}else if (key.length == 16) {
			// double-length key expanded to K1|K2|K1
			byte [] key1 = new byte[24];
			System.arraycopy(key, 0, key1, 0, 16);
			System.arraycopy(key, 0, key1, 16, 8);
			xxxkey = new SecretKeySpec(key1, "DESede");
			if (opt == 2) {
				cipher = Cipher.getInstance("DESede/CBC/NoPadding");
				iv2 = new IvParameterSpec(itemp);   //iv is the IV Bytes
			} else {
				cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			}

		} else {
			xxxkey = new SecretKeySpec(key, "DESede");
			if (opt == 2) {
				cipher = Cipher.getInstance("DESede/CBC/NoPadding");
				iv2 = new IvParameterSpec(itemp);   //iv is the IV Bytes
			} else {
				cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			}
		}
        byte[] cryptogram = null;
        
		if (iv2 != null) {
			try {
				cipher.init(Cipher.DECRYPT_MODE, xxxkey, iv2);
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			}		
		}else {
			cipher.init(Cipher.DECRYPT_MODE, xxxkey); 
		}
        cryptogram = cipher.doFinal(src);       
		return cryptogram;
		
	}

}
