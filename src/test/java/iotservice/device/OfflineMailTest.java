package iotservice.device;

import static org.junit.Assert.*;

import iotservice.DevicePeer;
import iotservice.main.Prof;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

public class OfflineMailTest {

	// a device found by the scan that stops answering is mailed as offline by DevManager's timeout check
	@Test
	public void offlineDeviceIsMailed() throws Exception {
		// Port 0 with dynamicPort gives the SMTP server a free port.
		GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
		smtp.start();
		try {
			DevicePeer peer = DevicePeer.start("EP10", "ACCF23000151");
			Prof prof = Prof.sharedInstance();
			// These are set after DevicePeer.start because start's prof.init() reloads the
			// settings.
			prof.emailEnable = true;
			prof.emailSMTPPort = smtp.getSmtp().getPort();
			// Closing the socket stops every answer to the program.
			peer.sock.close();
			for (int i = 0; i < 100 && smtp.getReceivedMessages().length == 0; i++, Thread.sleep(100)) {
				// Up to 10 s; while the device is online, resetting lastLocalTime makes each
				// timeout check see it as long unseen.
				if (peer.device.isOnline) peer.device.lastLocalTime = 0; // last seen long ago
			}
			MimeMessage[] mails = smtp.getReceivedMessages();
			assertEquals(1, mails.length);
			assertEquals("IOTService Alarm, ServId=SERV00000001", mails[0].getSubject());
			assertEquals("admin@localhost", mails[0].getAllRecipients()[0].toString());
			assertEquals("Device (ACCF23000151) is offline!", GreenMailUtil.getBody(mails[0]).trim());
			assertFalse(peer.device.isOnline);
		} finally {
			smtp.stop();
		}
	}
}
