package test;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SmallMainsTest {

	private static String[] run(Runnable main) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		return out.toString().trim().split("\\R");
	}

	@Test
	public void aesTestPrintsCipherThenPlainWithPadding() {
		String[] lines = run(() -> AESTest.main(new String[0]));
		assertEquals(2, lines.length);
		assertEquals(16, lines[0].trim().split(" ").length);
		assertEquals("92 38 13 21 41 0B 0B 0B 0B 0B 0B 0B 0B 0B 0B 0B", lines[1].trim());
	}

	@Test
	public void lanWanCheckTestSucceeds() {
		assertArrayEquals(new String[] {"Check Success"}, run(() -> LanWanCheckTest.main(new String[0])));
	}
}
