/*
 * Modal dialog that edits the MQTT connection settings of a SockSetup: protocol version, ping
 * time, client ID, credentials, and the subscribe and publish topics with their QoS levels. The
 * constructor builds every control and only then calls init. init loads the current sock values
 * and puts %IMEI- or %MAC-based placeholders, chosen by the device type string, in place of a
 * blank client ID or subscribe topic. On confirm, updateCheck validates field lengths. If it
 * passes, each control is written back into sock, the numeric ones through EUtil.strToi, and the
 * dialog hides. Cancel hides it without changes.
 */
package iotservice.ui;

import iotservice.device.DevType;
import iotservice.device.setup.SockSetup;
import iotservice.main.Resource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import util.EUtil;
import util.Lang;

public class DlgMqttHead extends JDialog
{
	private static final long	serialVersionUID	= 1L;
	private final JPanel		contentPanel		= new JPanel();
	private JTextField			txtPingTime;
	private JTextField			txtClientID;
	private JTextField			txtUser;
	private JTextField			txtPassword;
	private JTextField			txtSubTopic;
	private JTextField			txtPubTopic;
	private JComboBox<String>	combVersion;
	private JComboBox<String>	combSubQos;
	private JComboBox<String>	combPubQos;
	/**
	 * Device type string used only to choose placeholder values in init; a null type is stored as
	 * empty.
	 */
	private String devType = "";

	public DlgMqttHead(Rectangle bounds, SockSetup sock,String type)
	{
		devType = (type == null) ? "" : type;
		setTitle(Lang.MQTTEDIT[Lang.lang]);
		setModal(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold + "iot_title.png"));

		setBounds(100, 100, 466, 430);
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), getBounds()));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		{
			JLabel label = new JLabel(Lang.PINGTIME[Lang.lang] + ":");
			label.setBounds(14, 62, 98, 18);
			contentPanel.add(label);
		}
		{
			txtPingTime = new JTextField();
			txtPingTime.setColumns(10);
			txtPingTime.setBounds(142, 59, 282, 24);
			contentPanel.add(txtPingTime);
		}
		{
			JLabel lblVersion = new JLabel(Lang.Version[Lang.lang] + ":");
			lblVersion.setBounds(14, 28, 98, 18);
			contentPanel.add(lblVersion);
		}
		{
			combVersion = new JComboBox<String>();
			combVersion.setModel(new DefaultComboBoxModel<String>(new String[] {"3", "4"}));
			// This default stays only when init's value is not in the list; otherwise init
			// replaces it.
			combVersion.setSelectedIndex(1);
			combVersion.setBounds(142, 25, 282, 24);
			contentPanel.add(combVersion);
		}
		{
			JLabel lblClientId = new JLabel(Lang.CLIENTID[Lang.lang] + ":");
			lblClientId.setBounds(14, 96, 98, 18);
			contentPanel.add(lblClientId);
		}
		{
			txtClientID = new JTextField();
			txtClientID.setColumns(10);
			txtClientID.setBounds(142, 93, 282, 24);
			contentPanel.add(txtClientID);
		}
		{
			JLabel lblUser = new JLabel(Lang.USER[Lang.lang] + ":");
			lblUser.setBounds(14, 130, 98, 18);
			contentPanel.add(lblUser);
		}
		{
			txtUser = new JTextField();
			txtUser.setColumns(10);
			txtUser.setBounds(142, 127, 282, 24);
			contentPanel.add(txtUser);
		}
		{
			JLabel lblPassword = new JLabel(Lang.PASSWORD[Lang.lang]+":");
			lblPassword.setBounds(14, 164, 98, 18);
			contentPanel.add(lblPassword);
		}
		{
			txtPassword = new JTextField();
			txtPassword.setColumns(10);
			txtPassword.setBounds(142, 161, 282, 24);
			contentPanel.add(txtPassword);
		}
		{
			JLabel lblSubscribeTopic = new JLabel(Lang.SUBTOPIC[Lang.lang]+":");
			lblSubscribeTopic.setBounds(14, 198, 128, 18);
			contentPanel.add(lblSubscribeTopic);
		}
		{
			txtSubTopic = new JTextField();
			txtSubTopic.setColumns(10);
			txtSubTopic.setBounds(142, 195, 282, 24);
			contentPanel.add(txtSubTopic);
		}
		{
			JLabel lblSubscribeQos = new JLabel(Lang.SUBQOS[Lang.lang]+":");
			lblSubscribeQos.setBounds(14, 232, 128, 18);
			contentPanel.add(lblSubscribeQos);
		}
		{
			combSubQos = new JComboBox<String>();
			combSubQos.setModel(new DefaultComboBoxModel<String>(new String[] {"0", "1", "2"}));
			combSubQos.setSelectedIndex(0);
			combSubQos.setBounds(142, 229, 282, 24);
			contentPanel.add(combSubQos);
		}
		{
			JLabel lblPublishTopic = new JLabel(Lang.PUBTOPISH[Lang.lang]+":");
			lblPublishTopic.setBounds(14, 266, 128, 18);
			contentPanel.add(lblPublishTopic);
		}
		{
			txtPubTopic = new JTextField();
			txtPubTopic.setColumns(10);
			txtPubTopic.setBounds(142, 263, 282, 24);
			contentPanel.add(txtPubTopic);
		}
		{
			combPubQos = new JComboBox<String>();
			combPubQos.setModel(new DefaultComboBoxModel<String>(new String[] {"0", "1", "2"}));
			combPubQos.setSelectedIndex(0);
			combPubQos.setBounds(142, 297, 282, 24);
			contentPanel.add(combPubQos);
		}
		{
			JLabel lblPublishQos = new JLabel(Lang.PUBQOS[Lang.lang]+":");
			lblPublishQos.setBounds(14, 300, 128, 18);
			contentPanel.add(lblPublishQos);
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton(Lang.CONFIRM[Lang.lang]);
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e)
					{
						// A failed check returns early with the dialog still open, so no sock
						// field changes until all checks pass.
						if(!updateCheck())
							return;
						// The combo items are all numeric strings, so the strToi calls on them
						// only ever see "3", "4", "0", "1" or "2"; ping time is whatever text was
						// typed.
						sock.pingTime = EUtil.strToi(txtPingTime.getText());
						sock.mqVersion = EUtil.strToi((String)combVersion.getSelectedItem());
						sock.mqClientID = txtClientID.getText();
						sock.mqUser = txtUser.getText();
						sock.mqPasswd = txtPassword.getText();
						sock.mqSubscribeTopic = txtSubTopic.getText();
						sock.mqSubscribeQos = EUtil.strToi((String)combSubQos.getSelectedItem());
						sock.mqPublishTopic = txtPubTopic.getText();
						sock.mqPublishQos = EUtil.strToi((String)combPubQos.getSelectedItem());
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
					public void actionPerformed(ActionEvent e)
					{
						setVisible(false);
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
		// Must run after every control above exists, because init writes into all of them.
		init(sock);
	}
	
	private void init(SockSetup sock){
		// A non-editable JComboBox ignores setSelectedItem for a value not in its list, so an
		// mqVersion of 5 leaves "4" selected and a QoS outside 0..2 leaves "0".
		combVersion.setSelectedItem(""+sock.mqVersion);
		txtPingTime.setText(""+sock.pingTime);
		// These three text fields are set again by the fallback logic below, which keeps the sock
		// value only when it is not blank.
		txtClientID.setText(sock.mqClientID);
		txtUser.setText(sock.mqUser);
		txtPassword.setText(sock.mqPasswd);
		txtSubTopic.setText(sock.mqSubscribeTopic);
		combSubQos.setSelectedItem(""+sock.mqSubscribeQos);
		txtPubTopic.setText(sock.mqPublishTopic);
		combPubQos.setSelectedItem(""+sock.mqPublishQos);
		
		// Fall back to IMEI- or MAC-based placeholders when nothing is set
		if (sock != null && !EUtil.isBlank(sock.mqClientID))
			txtClientID.setText(sock.mqClientID);
		else if (DevType.isGPort(devType))
			txtClientID.setText("%IMEI");
		else
			txtClientID.setText("%MAC");

		// Both topics depend on the subscribe topic alone. If it is set, both come from sock even
		// when the publish topic is blank. If not, both get placeholders, e.g. a GPort device type
		// gives "%IMEI/down" and "%IMEI/up", and any other type gives the %MAC forms.
		if (sock != null && !EUtil.isBlank(sock.mqSubscribeTopic))
		{
			txtSubTopic.setText(sock.mqSubscribeTopic);
			txtPubTopic.setText(sock.mqPublishTopic);
		}
		else if (DevType.isGPort(devType))
		{
			txtSubTopic.setText("%IMEI/down");
			txtPubTopic.setText("%IMEI/up");
		}
		else
		{
			txtSubTopic.setText("%MAC/down");
			txtPubTopic.setText("%MAC/up");
		}
	}
	
	private boolean updateCheck(){
		// Checks run in field order and stop at the first failure, which is reported through
		// DlgAlert.showCheckAlert at this dialog's bounds. Client ID and both topics are checked
		// with limits 1 and 128, user and password with 0 and 128.
		boolean check = DlgAlert.textCheckString(txtClientID, 1, 128);
		if(!check){
			String word = String.format("Length of ClientID shall:>0 <=%d", 128);
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		
		check = DlgAlert.textCheckString(txtUser, 0, 128);
		if(!check){
			String word = String.format("Length of User shall:>0 <=%d", 128);
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		
		check = DlgAlert.textCheckString(txtPassword, 0, 128);
		if(!check){
			String word = String.format("Length of Password shall:>0 <=%d", 128);
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		
		check = DlgAlert.textCheckString(txtSubTopic, 1, 128);
		if(!check){
			String word = String.format("Length of SubTopic shall:>0 <=%d", 128);
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		
		check = DlgAlert.textCheckString(txtPubTopic, 1, 128);
		if(!check){
			String word = String.format("Length of PubTopic shall:>0 <=%d", 128);
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		
		// Reached only when all five checks pass.
		return true;
	}
}
