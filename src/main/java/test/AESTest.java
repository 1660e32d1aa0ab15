/*
 * Round-trips five fixed bytes through AESCrypt after setting a 16-character key, printing the
 * encrypted bytes and then the decrypted bytes as space-separated two-digit uppercase hex so the
 * two lines can be compared by eye.
 */
package test;

import util.AESCrypt;

public class AESTest {

	public static void main(String[] args) {
		String key = "1234567890123456";
		AESCrypt.setAESKey(key);
		byte[] p = new byte[5];
		p[0] = (byte)0x92;
		p[1] = (byte)0x38;
		p[2] = 0x13;
		p[3] = 0x21;
		p[4] = 0x41;
		byte[] b = AESCrypt.HFEncrypt(p);
		for (int i=0;i<b.length;i++) System.out.print(String.format("%02X ", b[i]));
		System.out.println();
		byte[] pp = AESCrypt.HFDecrypt(b);
		for (int i=0;i<pp.length;i++)  System.out.print(String.format("%02X ", pp[i]));
		System.out.println();
	}

}
