package iotservice.ui;

import common.Callback;

import iotservice.IOTService;
import iotservice.device.DevHelper;
import iotservice.main.AutoUpgrade;
import iotservice.main.Prof;
import iotservice.main.Resource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

import util.EUtil;
import util.Lang;

public class DlgSoftwareSetting extends JDialog {
	private static Logger logger = Logger.getLogger(DlgSoftwareSetting.class);

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	
	private JComboBox<String> combLanguage;
	private JComboBox<String> combCloseToTray;
	private JComboBox<String> combAutoUpgrade;
	private JTextField txtZone;
	private JTextField txtUdpScanPort;
	private JTextField txtUdpLocalPort;
	private JTextField txtTcpServPort;
	
	private JComboBox<String> combVPathEnable;
	private JTextField txtVPathUdpPort;
	private JTextField txtVthTcpServerPort;
	private JComboBox<String> combVComParaSynch;
	private JTextField txtVComFrameTime;
	
	private JComboBox<String> combRemoteAccess;
	private JTextField txtServerAddr;
	private JTextField txtServiceId;
	private JTextField txtServiceName;
	
	JComboBox<String> combEmailEnable;
	JTextField txtSMTPHost;
	JTextField txtSMTPPort;
	JTextField txtEmailAccount;
	JPasswordField txtEmailPassword;
	JTextField txtEmailSendList;
	
	private JLabel lblNewVersion;
	private JButton btnUpgrade;
	private JProgressBar progressBar;

	/**
	 * Create the dialog.
	 */
	public DlgSoftwareSetting(Rectangle bounds) {
		setResizable(false);
		setTitle(Lang.SoftwareSetting[Lang.lang]);
		setModal(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold + "iot_title.png"));
		setBounds(100, 100, 780, 550);
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), this.getBounds()));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		// Software (UDP scan port: UDP_LOCAL_PORT, the devices' port; UDP local port: UDP_BRIDGE_PORT; TCP server port: TCP_BRIDGE_PORT)
		JPanel pnlSoftware = newPanel(Lang.SETTING[Lang.lang], 14, 13, 360, 226);
		
		combLanguage = new JComboBox<String>();
		combLanguage.setModel(new DefaultComboBoxModel<String>(new String[] {"English", "中文"}));
		addRow(pnlSoftware, 0, Lang.Language[Lang.lang], combLanguage);
		
		combCloseToTray = newEnableCombo();
		addRow(pnlSoftware, 1, Lang.CLOSETOTRAY[Lang.lang], combCloseToTray);
		
		combAutoUpgrade = newEnableCombo();
		addRow(pnlSoftware, 2, Lang.AUTOUPGRADE[Lang.lang], combAutoUpgrade);
		
		txtZone = new JTextField();
		addRow(pnlSoftware, 3, Lang.Zone[Lang.lang], txtZone);
		
		txtUdpScanPort = new JTextField();
		addRow(pnlSoftware, 4, Lang.UDPSCANPORT[Lang.lang], txtUdpScanPort);
		
		txtUdpLocalPort = new JTextField();
		addRow(pnlSoftware, 5, Lang.UDPLOCALPORT[Lang.lang], txtUdpLocalPort);
		
		txtTcpServPort = new JTextField();
		addRow(pnlSoftware, 6, Lang.TCPSERVPORT[Lang.lang], txtTcpServPort);
		
		// Remote access
		JPanel pnlRemote = newPanel(Lang.REMOTEACCESS[Lang.lang], 14, 247, 360, 142);
		
		combRemoteAccess = newEnableCombo();
		addRow(pnlRemote, 0, Lang.REMOTEACCESSENABLE[Lang.lang], combRemoteAccess);
		
		txtServerAddr = new JTextField();
		addRow(pnlRemote, 1, Lang.SERVERADDR[Lang.lang], txtServerAddr);
		
		txtServiceId = new JTextField();
		addRow(pnlRemote, 2, Lang.SERVICEID[Lang.lang], txtServiceId);
		
		txtServiceName = new JTextField();
		addRow(pnlRemote, 3, Lang.SERVICENAME[Lang.lang], txtServiceName);
		
		// Virtual path (VPATH_UDP_ENABLE and VPATH_TCP_ENABLE are both saved from one setting)
		JPanel pnlVPath = newPanel(Lang.VCOMSETUP[Lang.lang], 384, 13, 360, 170);
		
		combVPathEnable = newEnableCombo();
		addRow(pnlVPath, 0, "<html>" + Lang.VPATHUDPENABLE[Lang.lang] + " /<br>" + Lang.VPATHTCPENABLE[Lang.lang] + "</html>", combVPathEnable);
		
		txtVPathUdpPort = new JTextField();
		addRow(pnlVPath, 1, Lang.VPATHUDPPORT[Lang.lang], txtVPathUdpPort);
		
		txtVthTcpServerPort = new JTextField();
		addRow(pnlVPath, 2, Lang.VTHTCPSERVERPORT[Lang.lang], txtVthTcpServerPort);
		
		combVComParaSynch = newEnableCombo();
		addRow(pnlVPath, 3, Lang.VCOMPARASYNCH[Lang.lang], combVComParaSynch);
		
		txtVComFrameTime = new JTextField();
		addRow(pnlVPath, 4, Lang.VCOMFRAMETIME[Lang.lang] + " (ms)", txtVComFrameTime);
		
		// EMail alarm
		JPanel pnlEmail = newPanel(Lang.EMAILALARM[Lang.lang], 384, 191, 360, 226);
		
		combEmailEnable = newEnableCombo();
		combEmailEnable.addItemListener(new DlgSoftwareSettingClosure3(this));
		addRow(pnlEmail, 0, Lang.EMAILALARMENABLE[Lang.lang], combEmailEnable);
		
		txtSMTPHost = new JTextField();
		addRow(pnlEmail, 1, Lang.SMTPADDR[Lang.lang], txtSMTPHost);
		
		txtSMTPPort = new JTextField();
		addRow(pnlEmail, 2, Lang.SMTPPORT[Lang.lang], txtSMTPPort);
		
		txtEmailAccount = new JTextField();
		addRow(pnlEmail, 3, Lang.EMAILACCOUNT[Lang.lang], txtEmailAccount);
		
		txtEmailPassword = new JPasswordField();
		addRow(pnlEmail, 4, Lang.EMAILPASSWORD[Lang.lang], txtEmailPassword);
		
		JLabel lblSendList = new JLabel(Lang.EMAILSENDLIST[Lang.lang] + ":");
		lblSendList.setBounds(10, 24 + 28 * 5, 340, 18);
		pnlEmail.add(lblSendList);
		
		txtEmailSendList = new JTextField();
		txtEmailSendList.setBounds(10, 21 + 28 * 6, 340, 24);
		pnlEmail.add(txtEmailSendList);
		
		// Version of this program
		JLabel lblNowVersion = new JLabel(Lang.NOWVERV[Lang.lang] + IOTService.version);
		lblNowVersion.setBounds(24, 428, 200, 18);
		contentPanel.add(lblNowVersion);
		
		JLabel lblNewVer = new JLabel(Lang.NEWVERSION[Lang.lang] + ":");
		lblNewVer.setBounds(234, 428, 80, 18);
		contentPanel.add(lblNewVer);
		
		lblNewVersion = new JLabel("");
		lblNewVersion.setBounds(318, 428, 180, 18);
		contentPanel.add(lblNewVersion);
		
		btnUpgrade = new JButton(Lang.UPGRADE[Lang.lang]);
		btnUpgrade.setEnabled(false);
		btnUpgrade.setBackground(Color.lightGray);
		btnUpgrade.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doUpgrade();
			}
		});
		btnUpgrade.setBounds(620, 424, 124, 27);
		contentPanel.add(btnUpgrade);
		
		progressBar = new JProgressBar();
		progressBar.setStringPainted(true);
		progressBar.setBounds(24, 458, 720, 13);
		progressBar.setVisible(false);
		contentPanel.add(progressBar);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton(Lang.CONFIRM[Lang.lang]);
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (!updateCheck()) {
							return;
						}
						doSave();
						
						DlgAlert alert = new DlgAlert(getBounds(), 2, Lang.INFOMATION[Lang.lang], Lang.ALERTSOFTWAREUPDATE[Lang.lang], null);
						alert.setVisible(true);
						DlgSoftwareSetting.this.setVisible(false);
						
						Timer timer = new Timer();
						timer.schedule(new DlgSoftwareSettingClosure7(DlgSoftwareSetting.this), 200);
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
						DlgSoftwareSetting.this.setVisible(false);
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
		
		init();
		checkVersion();
	}
	
	private JPanel newPanel(String title, int x, int y, int width, int height) {
		JPanel panel = new JPanel();
		panel.setLayout(null);
		panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), title, TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.setBounds(x, y, width, height);
		contentPanel.add(panel);
		return panel;
	}
	
	private JComboBox<String> newEnableCombo() {
		JComboBox<String> comb = new JComboBox<String>();
		comb.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrEnable()));
		return comb;
	}
	
	private void addRow(JPanel panel, int row, String label, JComponent comp) {
		JLabel lbl = new JLabel(label + ":");
		lbl.setBounds(10, 20 + 28 * row, 190, 26);
		panel.add(lbl);
		
		comp.setBounds(206, 21 + 28 * row, 144, 24);
		panel.add(comp);
	}
	
	private void init() {
		Prof prof = Prof.sharedInstance();
		
		combLanguage.setSelectedIndex(prof.lang.equals("CN") ? 1 : 0);
		combCloseToTray.setSelectedIndex(prof.closeToTray ? 0 : 1);
		combAutoUpgrade.setSelectedIndex(prof.autoUpgrade ? 0 : 1);
		txtZone.setText(prof.zone);
		txtUdpScanPort.setText("" + prof.udpLocalPort);
		txtUdpLocalPort.setText("" + prof.bridgePort);
		txtTcpServPort.setText("" + prof.bridgeTcpPort);
		
		combVPathEnable.setSelectedIndex(prof.servEn ? 0 : 1);
		txtVPathUdpPort.setText("" + prof.vcomDataUdpPort);
		txtVthTcpServerPort.setText("" + prof.vthServerPort);
		combVComParaSynch.setSelectedIndex(prof.vcomParaSynch ? 0 : 1);
		txtVComFrameTime.setText("" + prof.vcomSendDelay);
		
		combRemoteAccess.setSelectedIndex(prof.dalnoVelEnable ? 0 : 1);
		txtServerAddr.setText(prof.dalnoVelAddress);
		txtServiceId.setText(prof.iotServId);
		txtServiceName.setText(prof.iotServName);
		
		txtSMTPHost.setText(prof.emailSMTPHost);
		txtSMTPPort.setText("" + prof.emailSMTPPort);
		txtEmailAccount.setText(prof.emailAccount);
		txtEmailPassword.setText(prof.emailPassword);
		txtEmailSendList.setText(String.join(";", prof.emailSendTo));
		combEmailEnable.setSelectedIndex(prof.emailEnable ? 0 : 1);
	}
	
	private boolean updateCheck() {
		JTextField[] ports = {txtUdpScanPort, txtUdpLocalPort, txtTcpServPort, txtVPathUdpPort, txtVthTcpServerPort};
		for (int i = 0; i < ports.length; i++) {
			if (!DlgAlert.textCheckNumber(ports[i], 1, 65535)) {
				DlgAlert.showCheckAlert(Lang.ALERTINPUTUDPPORT[Lang.lang], getBounds());
				return false;
			}
		}
		if (!DlgAlert.textCheckNumber(txtVComFrameTime, 0, 65535)) {
			String word = String.format(Lang.ALERTINPUTFORMAT[Lang.lang], Lang.VCOMFRAMETIME[Lang.lang]);
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		if (combRemoteAccess.getSelectedIndex() == 0) {
			if (EUtil.isBlank(txtServerAddr.getText())) {
				String word = String.format(Lang.ALERTINPUTFORMAT[Lang.lang], Lang.SERVERADDR[Lang.lang]);
				DlgAlert.showCheckAlert(word, getBounds());
				return false;
			}
			if (EUtil.isBlank(txtServiceId.getText())) {
				DlgAlert.showCheckAlert(Lang.ALERTINPUTSERVICEID[Lang.lang], getBounds());
				return false;
			}
		}
		if (combEmailEnable.getSelectedIndex() == 0) {
			if (EUtil.isBlank(txtSMTPHost.getText())) {
				String word = String.format(Lang.ALERTINPUTFORMAT[Lang.lang], Lang.SMTPADDR[Lang.lang]);
				DlgAlert.showCheckAlert(word, getBounds());
				return false;
			}
			if (!DlgAlert.textCheckNumber(txtSMTPPort, 1, 65535)) {
				String word = String.format(Lang.ALERTINPUTFORMAT[Lang.lang], Lang.SMTPPORT[Lang.lang]);
				DlgAlert.showCheckAlert(word, getBounds());
				return false;
			}
			if (EUtil.isBlank(txtEmailSendList.getText())) {
				String word = String.format(Lang.ALERTINPUTFORMAT[Lang.lang], Lang.EMAILSENDLIST[Lang.lang]);
				DlgAlert.showCheckAlert(word, getBounds());
				return false;
			}
		}
		return true;
	}
	
	private void doSave() {
		Prof prof = Prof.sharedInstance();
		
		prof.lang = combLanguage.getSelectedIndex() == 1 ? "CN" : "EN";
		prof.closeToTray = combCloseToTray.getSelectedIndex() == 0;
		prof.autoUpgrade = combAutoUpgrade.getSelectedIndex() == 0;
		prof.zone = txtZone.getText().trim();
		prof.udpLocalPort = EUtil.strToi(txtUdpScanPort.getText());
		prof.bridgePort = EUtil.strToi(txtUdpLocalPort.getText());
		prof.bridgeTcpPort = EUtil.strToi(txtTcpServPort.getText());
		
		prof.servEn = combVPathEnable.getSelectedIndex() == 0;
		prof.vcomDataUdpPort = EUtil.strToi(txtVPathUdpPort.getText());
		prof.vthServerPort = EUtil.strToi(txtVthTcpServerPort.getText());
		prof.vcomParaSynch = combVComParaSynch.getSelectedIndex() == 0;
		prof.vcomSendDelay = EUtil.strToi(txtVComFrameTime.getText());
		
		prof.dalnoVelEnable = combRemoteAccess.getSelectedIndex() == 0;
		prof.dalnoVelAddress = txtServerAddr.getText().trim();
		prof.iotServId = txtServiceId.getText().trim();
		prof.iotServName = txtServiceName.getText().trim();
		
		prof.emailEnable = combEmailEnable.getSelectedIndex() == 0;
		prof.emailSMTPHost = txtSMTPHost.getText().trim();
		prof.emailSMTPPort = EUtil.strToi(txtSMTPPort.getText());
		prof.emailAccount = txtEmailAccount.getText().trim();
		prof.emailPassword = new String(txtEmailPassword.getPassword());
		ArrayList<String> sendTo = new ArrayList<String>();
		String[] splits = txtEmailSendList.getText().split(";");
		for (int i = 0; i < splits.length; i++) {
			if (!EUtil.isBlank(splits[i].trim())) {
				sendTo.add(splits[i].trim());
			}
		}
		prof.emailSendTo = sendTo;
		
		prof.save();
		logger.info("Software Setting saved!");
	}
	
	private void checkVersion() {
		final AutoUpgrade au = AutoUpgrade.sharedInstance();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				au.getNewVersion(new DlgSoftwareSettingClosure7x1(new DlgSoftwareSettingClosure7(DlgSoftwareSetting.this), au));
			}
		}, 100);
	}
	
	private void doUpgrade() {
		DlgAlert alert = new DlgAlert(getBounds(), 3, Lang.ALERTCONFIRM[Lang.lang], Lang.ALERTREUPGRADE[Lang.lang], null);
		alert.setVisible(true);
		if (alert.isCaneled) {
			return;
		}
		
		btnUpgrade.setEnabled(false);
		progressBar.setValue(0);
		progressBar.setVisible(true);
		final AutoUpgrade au = AutoUpgrade.sharedInstance();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				au.doUpgrade(progressBar, new Callback() {
					@Override
					public void cb(boolean state) {
						if (state) {
							DlgAlert dlg = new DlgAlert(getBounds(), 2, Lang.INFOMATION[Lang.lang], Lang.ALERTREUPGRADEOK[Lang.lang], null);
							dlg.setVisible(true);
							Timer time = new Timer();
							time.schedule(new DlgSoftwareSettingClosure8(DlgSoftwareSetting.this), 200);
						} else {
							DlgAlert dlg = new DlgAlert(getBounds(), 2, Lang.INFOMATION[Lang.lang], Lang.ALERTREUPGRADENOK[Lang.lang], null);
							dlg.setVisible(true);
							progressBar.setVisible(false);
							btnUpgrade.setEnabled(true);
						}
					}
				});
			}
		}, 100);
	}
	
	// Accessors used by the version check callback
	static JLabel access$13(DlgSoftwareSetting dlg) {
		return dlg.lblNewVersion;
	}
	static JButton access$14(DlgSoftwareSetting dlg) {
		return dlg.btnUpgrade;
	}

}
