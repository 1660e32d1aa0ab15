package test;

import static org.junit.Assert.*;

import common.LowInfo;
import common.LowProto;
import iotservice.nlog.NLog_Parse;
import iotservice.ui.Ui;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;

import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.junit.Test;

public class SmallMainsTest {

	private static String[] run(Runnable main) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out is restored in finally, so a main that throws does not leave it captured for
		// later tests.
		System.setOut(new PrintStream(out));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		// The trim before the split keeps a trailing line break from adding an empty last element.
		return out.toString().trim().split("\\R");
	}

	@Test
	public void aesTestPrintsCipherThenPlainWithPadding() {
		String[] lines = run(() -> AESTest.main(new String[0]));
		assertEquals(2, lines.length);
		assertEquals(16, lines[0].trim().split(" ").length);
		// Five bytes of data are followed by eleven bytes of 0x0B, one padding byte for each byte
		// missing from the 16.
		assertEquals("92 38 13 21 41 0B 0B 0B 0B 0B 0B 0B 0B 0B 0B 0B", lines[1].trim());
	}

	@Test
	public void lanWanCheckTestSucceeds() {
		assertArrayEquals(new String[] {"Check Success"}, run(() -> LanWanCheckTest.main(new String[0])));
	}

	// the sample network log data/nlog/1.nlog as text, with data/nlog/parsefile.jsn
	@Test
	public void nlogParsePrintsTheSampleLog() {
		String[] lines = run(() -> NLog_Parse.main(new String[0]));
		assertEquals(11, lines.length);
		assertTrue(lines[0], lines[0].endsWith("]:BOOTUP,1,0"));
		assertEquals("Note:1,A,A#socket A OFF", lines[2]);
		assertTrue(lines[10], lines[10].endsWith("]:Configuration set: 19 items"));
	}

	// the lines of the text log that doNLogParse makes of these raw records, with parsefile.jsn and the rule if any
	private static String[] nlogParse(String rule, int... raw) throws Exception {
		Path dir = Files.createTempDirectory("nlog");
		String jsn = Files.readString(Path.of("data/nlog/parsefile.jsn"));
		// The rule becomes the last element of the top-level array. This needs the file to close
		// that array with "]" at the start of a line; otherwise the file is copied unchanged and
		// no rule is added.
		Files.writeString(dir.resolve("p.jsn"), rule == null ? jsn : jsn.replace("\n]", ",\n" + rule + "\n]"));
		byte[] b = new byte[raw.length];
		for (int i = 0; i < raw.length; i++) b[i] = (byte) raw[i];
		Files.write(dir.resolve("r.nlog"), b);
		assertTrue(NLog_Parse.doNLogParse(dir + "/p.jsn", dir + "/r.nlog", dir + "/log.txt"));
		// The log is split on CRLF, the line ending it is read with.
		return Files.readString(dir.resolve("log.txt")).split("\r\n");
	}

	// an A6 record (note index and a 32-bit value) is read as one record
	@Test
	public void nlogParseReadsA6Record() throws Exception {
		String[] lines = nlogParse("{\"type\":\"A6\",\"kid\":9,\"value\":255,\"word\":\"Socket #NAME#: #VALUE# bytes\"}",
				0x55, 0xB0, 0x6B, 0x1B, 0x97, 0x19, 1, 0,
				0x55, 0xB2, 0, 15, 1, 'A', '#', 's', 'o', 'c', 'k', 'e', 't', ' ', 'A', ' ', 'O', 'F', 'F',
				0x55, 0xA6, 0, 5, 9, 1, 0, 1, 0x11, 0x70);
		assertEquals(4, lines.length);
		// The last four bytes, 0x00011170, make 70000, the value the rule's word shows.
		assertTrue(lines[3], lines[3].endsWith("]:Socket A: 70000 bytes"));
	}

	// a record that no rule of the parse file names, and one of a note that the log never gave, leave the rest
	@Test
	public void nlogParseGoesOnPastUnknownRecords() throws Exception {
		String[] lines = nlogParse(null,
				0x55, 0xB0, 0x6B, 0x1B, 0x97, 0x19, 1, 0,
				0x55, 0xA1, 0, 1, 3, 3,
				0x55, 0xA2, 0, 2, 1, 5, 1,
				0x55, 0xA1, 0, 3, 2, 19);
		assertEquals(3, lines.length);
		assertTrue(lines[1], lines[1].endsWith("]:Socket 5: path opened"));
		assertTrue(lines[2], lines[2].endsWith("]:Configuration set: 19 items"));
	}

	// CmdGenerator's Generate, then LowProto: the hex frame holds that command on the server channel with the SID
	@Test
	public void cmdGeneratorFramesTheCommand() throws Exception {
		CmdGenerator gen = new CmdGenerator();
		String[] frame = new String[2];
		SwingUtilities.invokeAndWait(() -> {
			// The combo box holding four commands, with Login first, is picked out from the other
			// combo boxes.
			Ui.find(gen.getContentPane(), JComboBox.class, c -> c.getItemCount() == 4 && "Login".equals(c.getItemAt(0)))
					.setSelectedItem("GetDeviceList");
			Ui.find(gen.getContentPane(), JTextField.class, t -> true).setText("SID0000000000001");
			Ui.button(gen.getContentPane(), "Generate").doClick();
			Ui.button(gen.getContentPane(), "LowProto").doClick();
			JTextArea cmd = Ui.find(gen.getContentPane(), JTextArea.class, t -> true);
			frame[0] = cmd.getText();
			frame[1] = Ui.find(gen.getContentPane(), JTextArea.class, t -> t != cmd).getText();
			gen.dispose();
		});
		assertEquals(20012, new JSONObject(frame[0]).getInt("CID"));
		// The frame text must have exactly one space between bytes; the trim drops the line ends.
		LowInfo info = LowProto.parse(HexFormat.ofDelimiter(" ").parseHex(frame[1].trim()));
		assertEquals(LowProto.TYPE_CHANNEL_SERV, info.channelType);
		assertEquals("SID0000000000001", info.sid);
		assertEquals(frame[0], new String(info.data, "utf-8"));
	}
}
