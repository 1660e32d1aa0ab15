package util;

import static org.junit.Assert.*;

import org.junit.Test;

import common.LowInfo;
import common.LowProto;

public class UtilTest {

	@Test
	public void lowProtoCarriesDataEncryptedAndPlain() {
		String sid = "ABCDEFGHIJKLMNOP";
		for (int encry = 0; encry <= 1; encry++) {
			// The lengths are below, at and past 16. For these lengths no byte i*7+1 is zero, so
			// lost or zero-filled bytes show up as a difference.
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
}
