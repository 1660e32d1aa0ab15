/*
 * Modal dialog that edits the MQTT settings held on a SockSetup: client ID, user, password, and
 * subscribe and publish topics. The constructor lays out the form, then init() copies the stored
 * values in, substituting %IMEI-based defaults for a blank client ID or subscribe topic. Confirm
 * runs updateCheck() and, only if it passes, writes all five fields straight into the same
 * SockSetup object and hides the dialog. Cancel hides it and leaves the object untouched.
 */
package iotservice.ui.serial;

import iotservice.device.setup.SockSetup;
import iotservice.main.Resource;
import iotservice.ui.DlgAlert;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import util.EUtil;
import util.Lang;

/**
 * Socket模式下的SerialMqtt通讯相关配置(单独成立dgl)
 */
public class DlgSerialMqttHead extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField txtClientID;
	private JTextField txtUser;
	private JTextField txtPassword;
	private JTextField txtSubTopic;
	private JTextField txtPubTopic;

	/**
	 * Create the dialog.
	 */
	public DlgSerialMqttHead(Rectangle bounds, SockSetup sock) {
		setTitle(Lang.MQTTEDIT[Lang.lang]);
		setModal(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold + "iot_title.png"));
		setBounds(100, 100, 466, 300);

		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), getBounds()));

		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Null layout: each label and field is placed by the absolute coordinates in its setBounds
		// call.
		contentPanel.setLayout(null);

		JLabel label_1 = new JLabel(Lang.CLIENTID[Lang.lang] + ":");
		label_1.setBounds(14, 27, 98, 18);
		contentPanel.add(label_1);

		txtClientID = new JTextField();
		txtClientID.setText((String) null);
		txtClientID.setColumns(10);
		txtClientID.setBounds(142, 24, 282, 24);
		contentPanel.add(txtClientID);

		JLabel label_2 = new JLabel(Lang.USER[Lang.lang] + ":");
		label_2.setBounds(14, 61, 98, 18);
		contentPanel.add(label_2);

		txtUser = new JTextField();
		txtUser.setText((String) null);
		txtUser.setColumns(10);
		txtUser.setBounds(142, 58, 282, 24);
		contentPanel.add(txtUser);

		JLabel label_3 = new JLabel(Lang.PASSWORD[Lang.lang] + ":");
		label_3.setBounds(14, 95, 98, 18);
		contentPanel.add(label_3);

		txtPassword = new JTextField();
		txtPassword.setText((String) null);
		txtPassword.setColumns(10);
		txtPassword.setBounds(142, 92, 282, 24);
		contentPanel.add(txtPassword);

		JLabel label_4 = new JLabel(Lang.SUBTOPIC[Lang.lang] + ":");
		label_4.setBounds(14, 129, 128, 18);
		contentPanel.add(label_4);

		txtSubTopic = new JTextField();
		txtSubTopic.setText((String) null);
		txtSubTopic.setColumns(10);
		txtSubTopic.setBounds(142, 126, 282, 24);
		contentPanel.add(txtSubTopic);

		JLabel label_5 = new JLabel(Lang.PUBTOPISH[Lang.lang] + ":");
		label_5.setBounds(14, 163, 128, 18);
		contentPanel.add(label_5);

		txtPubTopic = new JTextField();
		txtPubTopic.setText((String) null);
		txtPubTopic.setColumns(10);
		txtPubTopic.setBounds(142, 160, 282, 24);
		contentPanel.add(txtPubTopic);

		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton(Lang.CONFIRM[Lang.lang]);
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						if (!updateCheck()) {
							return;
						}

						// All five values are copied even if unchanged; the caller sees them
						// through the shared sock reference once the modal dialog returns.
						sock.mqClientID = txtClientID.getText();
						sock.mqUser = txtUser.getText();
						sock.mqPasswd = txtPassword.getText();
						sock.mqSubscribeTopic = txtSubTopic.getText();
						sock.mqPublishTopic = txtPubTopic.getText();

						setVisible(false);
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton(Lang.CANCEL[Lang.lang]);
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						setVisible(false);
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}

		// sock must not be null here, because init() reads its fields before its own null checks.
		init(sock);
	}

	// 初始化数据
	private void init(SockSetup sock) {
		// The client ID set here is overwritten just below; user and password keep the stored
		// text.
		txtClientID.setText(sock.mqClientID);
		txtUser.setText(sock.mqUser);
		txtPassword.setText(sock.mqPasswd);

		// A blank stored client ID is shown as "%IMEI"; EUtil.isBlank decides what counts as
		// blank.
		if (sock != null && !EUtil.isBlank(sock.mqClientID)) {
			txtClientID.setText(sock.mqClientID);
		}
		else {
			txtClientID.setText("%IMEI");
		}

		// Only the subscribe topic decides the default. If it is blank, both topics become
		// "%IMEI/down" and "%IMEI/up"; if it is set, the stored publish topic is shown as is, even
		// when that is blank.
		if (sock != null && !EUtil.isBlank(sock.mqSubscribeTopic)) {
			txtSubTopic.setText(sock.mqSubscribeTopic);
			txtPubTopic.setText(sock.mqPublishTopic);
		}
		else {
			txtSubTopic.setText("%IMEI/down");
			txtPubTopic.setText("%IMEI/up");
		}
	}

	/**
	 * @return 检查数据合理性
	 */
	private boolean updateCheck() {
		// Checks lengths in form order through DlgAlert.textCheckString: client ID and both topics
		// need 1 to 128, while user and password allow 0 to 128. The first failing field shows its
		// alert and returns false, so only one problem is reported per click.
		boolean check = DlgAlert.textCheckString(txtClientID, 1, 128);
		if (!check) {
			String word = String.format("Length of ClientID shall:>0 <=%d", 128);
			DlgAlert.showCheckAlert(word, getBounds());

			return false;
		}

		check = DlgAlert.textCheckString(txtUser, 0, 128);
		if (!check) {
			String word = String.format("Length of User shall:>0 <=%d", 128);
			DlgAlert.showCheckAlert(word, getBounds());

			return false;
		}

		check = DlgAlert.textCheckString(txtPassword, 0, 128);
		if (!check) {
			String word = String.format("Length of Password shall:>0 <=%d", 128);
			DlgAlert.showCheckAlert(word, getBounds());

			return false;
		}

		check = DlgAlert.textCheckString(txtSubTopic, 1, 128);
		if (!check) {
			String word = String.format("Length of SubTopic shall:>0 <=%d", 128);
			DlgAlert.showCheckAlert(word, getBounds());

			return false;
		}

		check = DlgAlert.textCheckString(txtPubTopic, 1, 128);
		if (!check) {
			String word = String.format("Length of PubTopic shall:>0 <=%d", 128);
			DlgAlert.showCheckAlert(word, getBounds());

			return false;
		}

		return true;
	}
}
