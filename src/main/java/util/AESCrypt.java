package util;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

//AES-128-ECB of the module protocols. HFDecrypt leaves the padding: LowProto carries its count in the header.
public class AESCrypt {

	//the key used until setAESKey is called (the modules' factory key is not part of this code)
	public static final String DEFAULT_KEY = "HF-IOTService-01";

	private static String aesKey = DEFAULT_KEY;

	public static void setAESKey(String key) {
		aesKey = key;
	}

	public static byte[] HFEncrypt(byte[] b) {
		if (b == null) return null;
		int pad = 16 - b.length % 16;
		byte[] data = Arrays.copyOf(b, b.length + pad);
		Arrays.fill(data, b.length, data.length, (byte) pad);
		return crypt(Cipher.ENCRYPT_MODE, data);
	}

	public static byte[] HFDecrypt(byte[] b) {
		if (b == null) return null;
		return crypt(Cipher.DECRYPT_MODE, Arrays.copyOf(b, b.length - b.length % 16));
	}

	//strip PKCS#7 padding; data that is not padded comes back as it is
	public static byte[] unPadding(byte[] b) {
		if (b == null || b.length == 0) return b;
		int pad = b[b.length - 1] & 0xFF;
		if (pad < 1 || pad > 16 || pad > b.length) return b;
		for (int i = b.length - pad; i < b.length; i++) {
			if ((b[i] & 0xFF) != pad) return b;
		}
		return Arrays.copyOf(b, b.length - pad);
	}

	private static byte[] crypt(int mode, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(EUtil.stringToByte(aesKey, "utf-8"), "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}
}
