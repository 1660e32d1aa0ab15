package util;

import iotservice.main.Prof;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

//the offline alarm e-mail, sent with the EMAIL_* settings
public class MailSend {

	private static Logger logger = Logger.getLogger(MailSend.class);

	public static void send(String subject, String body) {
		final Prof prof = Prof.sharedInstance();
		if (!prof.emailEnable || EUtil.isBlank(prof.emailSMTPHost) || prof.emailSendTo.isEmpty()) {
			return;
		}
		new Thread(() -> {
			try {
				Properties props = new Properties();
				props.put("mail.smtp.host", prof.emailSMTPHost);
				props.put("mail.smtp.port", String.valueOf(prof.emailSMTPPort));
				props.put("mail.smtp.auth", String.valueOf(prof.emailSMTPAuth));
				Session session = Session.getInstance(props, new Authenticator() {
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(prof.emailAccount, prof.emailPassword);
					}
				});
				MimeMessage msg = new MimeMessage(session);
				msg.setFrom(new InternetAddress(prof.emailAccount));
				for (String to : prof.emailSendTo) {
					if (!EUtil.isBlank(to)) msg.addRecipient(Message.RecipientType.TO, new InternetAddress(to.trim()));
				}
				msg.setSubject(subject, "utf-8");
				msg.setText(body, "utf-8");
				Transport.send(msg);
				logger.info("Mail sent: " + subject);
			} catch (Exception e) {
				logger.error("Mail send failed: " + e.getMessage());
			}
		}).start();
	}
}
