package util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Semaphore;

import mslinks.ShellLink;

import org.json.JSONObject;
import org.junit.Assume;
import org.junit.Test;

import common.LowInfo;
import common.LowProto;

public class UtilTest {

	@Test
	public void lowProtoCarriesDataEncryptedAndPlain() {
		String sid = "ABCDEFGHIJKLMNOP";
		for (int encry = 0; encry <= 1; encry++) {
			for (int len : new int[] {5, 16, 33}) {
				byte[] data = new byte[len];
				for (int i = 0; i < len; i++) data[i] = (byte) (i * 7 + 1);
				byte[] frame = LowProto.pack(LowProto.TYPE_DATA_HEX, LowProto.TYPE_CHANNEL_VPATHS, encry, sid, data, 9);
				LowInfo info = LowProto.parse(frame);
				assertEquals(sid, info.sid);
				assertEquals(9, info.sn);
				assertArrayEquals("encry " + encry + " len " + len, data, info.data);
			}
		}
		assertNull("a session id must have 16 characters", LowProto.pack(0, 0, 0, "short", new byte[1], null));
	}

	@Test
	public void aesDecryptKeepsPaddingAndUnPaddingRemovesIt() {
		byte[] plain = {1, 2, 3};
		byte[] cipher = AESCrypt.HFEncrypt(plain);
		assertEquals(16, cipher.length);
		byte[] dec = AESCrypt.HFDecrypt(cipher);
		assertEquals(16, dec.length);
		assertEquals(13, dec[15]);
		assertArrayEquals(plain, AESCrypt.unPadding(dec));
		assertNull(AESCrypt.HFEncrypt(null));
	}

	@Test
	public void netZoneIsZeroForInvalidInput() {
		assertEquals(0xC0A80100L, EUtil.netZone("192.168.1.10", "255.255.255.0"));
		assertEquals(0, EUtil.netZone("192.168.1.300", "255.255.255.0"));
		assertEquals(0, EUtil.netZone("192.168.1.1", null));
	}

	@Test
	public void unlockIsBinary() {
		Semaphore sem = new Semaphore(0);
		assertTrue(EUtil.unlock(sem));
		assertFalse(EUtil.unlock(sem));
		assertEquals(1, sem.availablePermits());
		assertTrue(EUtil.lock(sem, 10));
		assertFalse(EUtil.lock(sem, 10));
	}

	@Test
	public void numbersFromStrings() {
		assertNull(EUtil.strToInt("12a"));
		assertNull(EUtil.strToInt(null));
		assertEquals(Integer.valueOf(42), EUtil.strToInt(" 42 "));
		assertEquals(0, EUtil.strToi("x"));
		assertEquals(-1, EUtil.strTopi("4a"));
	}

	@Test
	public void jsonGettersAnswerNullForMissingKeys() {
		JSONObject json = new JSONObject("{\"A\":\"7\",\"B\":null}");
		assertNull(EUtil.jsonGetString(json, "X"));
		assertNull(EUtil.jsonGetString(json, "B"));
		assertNull(EUtil.jsonGetInteger(json, "X"));
		assertNull(EUtil.jsonGetDouble(json, "X"));
		assertEquals(Integer.valueOf(7), EUtil.jsonGetInteger(json, "A"));
	}

	@Test
	public void startupShortcutIsAddedAndDeleted() throws Exception {
		Assume.assumeTrue(System.getenv("APPDATA") == null);
		String home = System.getProperty("user.home");
		File tmp = Files.createTempDirectory("home").toFile();
		System.setProperty("user.home", tmp.getPath());
		try {
			File lnk = new File(tmp, "AppData/Roaming/Microsoft/Windows/Start Menu/Programs/Startup/IOTService.lnk");
			QuickStart.add("IOTService.exe", "C:\\Tools\\IOT");
			assertEquals("C:\\Tools\\IOT\\IOTService.exe", new ShellLink(lnk).resolveTarget());
			QuickStart.delete("IOTService.lnk");
			assertFalse(lnk.exists());
		} finally {
			System.setProperty("user.home", home);
		}
	}

	@Test
	public void serverIpForLoopbackPeer() {
		assertEquals("127.0.0.1", EUtil.getServerIp("127.0.0.1"));
	}
}
