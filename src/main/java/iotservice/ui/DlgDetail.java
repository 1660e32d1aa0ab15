/*
 * A modal Swing dialog for editing a device's detailed settings: Telnet, web and NTP services,
 * WiFi roaming thresholds, one UART chosen from the device's list, one socket chosen by name, and
 * MQTT on products that support it. The constructor places every widget at fixed pixel positions
 * and then calls _init, which stores the Device, sets inited and fills the widgets from the stored
 * values. Each combo's handler enables or disables the fields that depend on it, and most handlers
 * also reload those fields from device. When Confirm is pressed, updateCheck validates the input
 * and updateDetail writes it into a clone of the device. After the modal dialog hides, the caller
 * reads confirmed and newDev.
 */
package iotservice.ui;

import iotservice.device.DevHelper;
import iotservice.device.DevType;
import iotservice.device.Device;
import iotservice.device.setup.SockSetup;
import iotservice.main.Resource;
import iotservice.ui.serial.DlgRegistMode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import util.EUtil;
import util.Lang;

/**
 * Every Enable/Disable combo in this dialog treats index 0 as enabled. The handlers, updateCheck
 * and updateDetail all rely on that, so reordering a combo's items would change their meaning
 * everywhere.
 */
public class DlgDetail extends JDialog {
	/**
	 * Set to this in _init. The anonymous listeners use it to hide the dialog and read its bounds,
	 * because inside a listener `this` is the listener object.
	 */
	private DlgDetail instance;
	/**
	 * Stays false until _init has stored device. Every handler that reads device or the socket
	 * list checks it first, so selections made while the constructor builds the widgets do
	 * nothing.
	 */
	private boolean inited = false;
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField txtTelnetPort;
	private JTextField txtWebPort;
	private JTextField txtIpv6Addr;
	private JComboBox<String> combTelnetEn;
	private JComboBox<String> combTelnetEcho;
	private JComboBox<String> combWebEn;
	private JComboBox<String> combIpv6En;
	private JComboBox<String> combIpv6Dhcp;
	private JComboBox<String> combSockName;
	private JComboBox<String> combSecurity;
	private JComboBox<String> combNTPEn;
	private JComboBox<String> combNTPGmt;
	private JComboBox<String> combUartNo;
	private JTextField txtSecurityKey;
	private JComboBox<String> combConnectMode;
	private JTextField txtStopSerial;
	private JTextField txtFrameLen;
	private JTextField txtTagStart;
	private JTextField txtFrameTime;
	private JTextField txtTagEnd;
	private JTextField txtXon;
	private JTextField txtXoff;
	private JTextField txtSerialString;
	private JTextField txtCliWaitTime;
	private JComboBox<String> combUartProto;
	private JComboBox<String> combTagEn;
	private JComboBox<String> combSwFlowCtrl;
	private JComboBox<String> combCliGetin;
	private JComboBox<String> combWiFiRoamingEn;

	/**
	 * The device passed to the constructor. The dialog reads its stored values to fill and reset
	 * the widgets, and Confirm writes the edits into a clone rather than into this object.
	 */
	private Device device;
	/**
	 * Socket names in the same order as combSockName's items, so updateDetail can turn the
	 * selected index back into a name.
	 */
	private String strSockName[];
	private JTextField txtNTPServer;
	private JTextField txtNTPPort;
	private JTextField txtHeartBeatTime;
	private JComboBox<String> combHeartBeatEn;
	/**
	 * Set to true only by a Confirm whose input passed updateCheck. Cancel leaves it false.
	 * Because the dialog is modal, the caller can read it once setVisible(true) returns.
	 */
	public boolean confirmed = false;
	/**
	 * The clone of device that holds the edits; it is meaningful only when confirmed is true.
	 */
	public Device newDev;
	private JTextField txtMaxClientNum;
	private JTextField txtUartGapTime;
	private JTextField txtScanRSSIThreshold;
	private JTextField txtConnectRSSIThreshold;
	private JTextField txtMqttServer;
	private JTextField txtMqttServerPort;
	private JTextField txtMqttUserName;
	private JTextField txtMqttPassword;
	private JTextField txtMqttAccount;
	private JTextField txtMqttGatewayId;
	private JComboBox<String> combMqttEnable;
	private JPanel pnlMqtt;
	private JTextField txtHeartBeatSerial;
	private JTextField txtRegistCode;
	private JComboBox<String> combRegistMode;
	private JButton btnRegistCode;
	private JButton btnHeartBeatCode;

	/**
	 * Builds every widget first and calls _init last, so every field exists before any handler can
	 * run with inited set. bound is the area used to centre the dialog. dev must already carry
	 * sysSetup, status and a uartSetup array, because several widgets read them here directly
	 * before _init runs.
	 */
	public DlgDetail(Rectangle bound, Device dev) {
		setResizable(false);
		setTitle(Lang.SETUPDETAIL[Lang.lang]);
		setModal(true);
		this.setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold+"iot_title.png"));
		// This call only fixes the 1011 by 675 size; the next line passes that rectangle to
		// EUtil.uiBoundFit together with the centre of bound to get the final placement.
		setBounds(100, 100, 1011, 675);
		setBounds(EUtil.uiBoundFit(bound.getCenterX(),bound.getCenterY(),getBounds()));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout every component is placed by setBounds, so moving or adding a field
		// means editing its pixel coordinates and those of its neighbours by hand.
		contentPanel.setLayout(null);
		
		JPanel panel= new JPanel();
		panel.setLayout(null);
		panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.SYSTEM[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.setBounds(10, 10, 314, 336);
		contentPanel.add(panel);
		
		JLabel label = new JLabel(Lang.TELNET[Lang.lang]+":");
		label.setBounds(10, 30, 81, 15);
		panel.add(label);
		
		combTelnetEn = new JComboBox<String>();
		// A combo fires DESELECTED for the old item and SELECTED for the new one, so reacting only
		// to SELECTED runs the handler once per change. The other combo listeners below follow the
		// same pattern.
		combTelnetEn.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					combTelnetEnChanged();
				}
			}
		});
		combTelnetEn.setModel(new DefaultComboBoxModel<String>(new String[] {"Enable", "Disable"}));
		combTelnetEn.setBounds(219, 27, 81, 21);
		panel.add(combTelnetEn);
		
		JLabel lblTelnetPort = new JLabel(Lang.TELNETPORT[Lang.lang]+":");
		lblTelnetPort.setBounds(10, 63, 81, 15);
		panel.add(lblTelnetPort);
		
		txtTelnetPort = new JTextField();
		// Placeholder text. During _init, combTelnetEnChanged replaces it with the stored
		// telnetPort.
		txtTelnetPort.setText("23");
		txtTelnetPort.setHorizontalAlignment(SwingConstants.RIGHT);
		txtTelnetPort.setColumns(10);
		txtTelnetPort.setBounds(203, 60, 97, 21);
		panel.add(txtTelnetPort);
		
		JLabel lblTelnetEcho = new JLabel(Lang.TELNETECHO[Lang.lang]+":");
		lblTelnetEcho.setBounds(10, 96, 81, 15);
		panel.add(lblTelnetEcho);
		
		combTelnetEcho = new JComboBox<String>();
		combTelnetEcho.setModel(new DefaultComboBoxModel<String>(new String[] {"Enable", "Disable"}));
		combTelnetEcho.setBounds(219, 93, 81, 21);
		panel.add(combTelnetEcho);
		
		JLabel label_2 = new JLabel(Lang.EMBEDDEDWEB[Lang.lang]+":");
		label_2.setBounds(10, 129, 131, 15);
		panel.add(label_2);
		
		combWebEn = new JComboBox<String>();
		combWebEn.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					combWebEnChanged();
				}
			}
		});
		combWebEn.setModel(new DefaultComboBoxModel<String>(new String[] {"Enable", "Disable"}));
		combWebEn.setBounds(219, 126, 81, 21);
		panel.add(combWebEn);
		
		JLabel label_3 = new JLabel(Lang.WEBPORT[Lang.lang]+":");
		label_3.setBounds(10, 162, 81, 15);
		panel.add(label_3);
		
		txtWebPort = new JTextField();
		// Placeholder text. During _init, combWebEnChanged replaces it with the stored webPort.
		txtWebPort.setText("80");
		txtWebPort.setHorizontalAlignment(SwingConstants.RIGHT);
		txtWebPort.setColumns(10);
		txtWebPort.setBounds(203, 159, 97, 21);
		panel.add(txtWebPort);
		
		JLabel lblNtp = new JLabel("NTP:");
		lblNtp.setBounds(10, 195, 131, 15);
		panel.add(lblNtp);
		
		combNTPEn = new JComboBox<String>();
		combNTPEn.setModel(new DefaultComboBoxModel<String>(new String[] {"Enable", "Disable"}));
		// Two lines below, this is overwritten by the stored NTP flag. The listener is attached
		// only after that, so neither selection reaches combNTPEnChanged, and the field states are
		// set by hand further down.
		combNTPEn.setSelectedIndex(1);
		combNTPEn.setBounds(219, 192, 81, 21);
		combNTPEn.setSelectedIndex(DevHelper.cnvFromBool(dev.sysSetup.ntpEn));
		panel.add(combNTPEn);
		combNTPEn.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					combNTPEnChanged();
				}
			}
		});
		
		JLabel lblNtpServer = new JLabel(Lang.NTPSERVER[Lang.lang]+":");
		lblNtpServer.setBounds(10, 229, 100, 15);
		panel.add(lblNtpServer);
		
		txtNTPServer = new JTextField();
		// A null stored server is shown as empty text, so the field never receives null.
		if (dev.sysSetup.ntpServer != null)
			txtNTPServer.setText(dev.sysSetup.ntpServer);
		else
			txtNTPServer.setText("");

		txtNTPServer.setHorizontalAlignment(SwingConstants.RIGHT);
		txtNTPServer.setColumns(10);
		txtNTPServer.setBounds(124, 226, 176, 21);
		panel.add(txtNTPServer);
		
		JLabel lblNtpPort = new JLabel(Lang.NTPPORT[Lang.lang]+":");
		lblNtpPort.setBounds(10, 259, 81, 15);
		panel.add(lblNtpPort);
		
		txtNTPPort = new JTextField();
		// A stored port of 0 is shown as 123 instead; any other stored value is shown as it is.
		if (dev.sysSetup.ntpPort != 0)
			txtNTPPort.setText(""+dev.sysSetup.ntpPort);
		else
			txtNTPPort.setText("123");

		txtNTPPort.setHorizontalAlignment(SwingConstants.RIGHT);
		txtNTPPort.setColumns(10);
		txtNTPPort.setBounds(203, 256, 97, 21);
		panel.add(txtNTPPort);
		// Sets the initial enabled state of the server and port fields from the stored flag, since
		// no item event has reached combNTPEnChanged yet.
		if (dev.sysSetup.ntpEn) {
			EUtil.textEnable(txtNTPServer);
			EUtil.textEnable(txtNTPPort);
		} else {
			EUtil.textDisable(txtNTPServer);
			EUtil.textDisable(txtNTPPort);
		}
		
		JLabel lblGmt = new JLabel(Lang.NTPGMT[Lang.lang]+":");
		lblGmt.setBounds(10, 290, 131, 15);
		panel.add(lblGmt);
		
		combNTPGmt = new JComboBox<String>();
		// Holds the 27 offsets from -12 to 14 as strings. The selection is matched by text, which
		// is why the stored int is turned into a string below.
		combNTPGmt.setModel(new DefaultComboBoxModel<String>(new String[] {"-12", "-11", "-10", "-9", "-8", "-7", "-6", "-5", "-4", "-3", "-2", "-1", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14"}));
		combNTPGmt.setBounds(219, 287, 81, 21);
		// A value outside -12..14 would match no item, so it falls back to "0". For example, a
		// stored 8 selects "8" and a stored 20 selects "0". updateDetail parses the chosen text
		// back with EUtil.strToInt.
		if (dev.sysSetup.ntpGmt >= -12 && dev.sysSetup.ntpGmt <= 14)
			combNTPGmt.setSelectedItem(""+dev.sysSetup.ntpGmt);
		else
			combNTPGmt.setSelectedItem("0");
		panel.add(combNTPGmt);
		
		JLabel label_7 = new JLabel(Lang.IPV6[Lang.lang]+":");
		label_7.setBounds(10, 167, 81, 15);
		
		combIpv6En = new JComboBox<String>();
		combIpv6En.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					combIpv6EnChanged();
				}
			}
		});
		combIpv6En.setModel(new DefaultComboBoxModel<String>(new String[] {"Enable", "Disable"}));
		combIpv6En.setSelectedIndex(1);
		combIpv6En.setBounds(157, 161, 81, 21);
		
		JLabel label_8 = new JLabel(Lang.IPV6ADDR[Lang.lang]+":");
		label_8.setBounds(10, 195, 81, 15);
		
		txtIpv6Addr = new JTextField();
		txtIpv6Addr.setHorizontalAlignment(SwingConstants.RIGHT);
		EUtil.textDisable(txtIpv6Addr);
		txtIpv6Addr.setColumns(10);
		txtIpv6Addr.setBounds(141, 189, 97, 21);
		
		JLabel lblDhcpIpv6 = new JLabel(Lang.IPV6DHCP[Lang.lang]+":");
		lblDhcpIpv6.setBounds(10, 223, 81, 15);
		
		combIpv6Dhcp = new JComboBox<String>();
		// The same Enable/Disable list from DevHelper that the heartbeat and software flow control
		// combos use; combIpv6EnChanged selects the stored DHCP flag.
		combIpv6Dhcp.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrEnable()));
		combIpv6Dhcp.setSelectedIndex(1);
		combIpv6Dhcp.setEnabled(false);
		combIpv6Dhcp.setBounds(157, 217, 81, 21);
		
		JPanel panel_2 = new JPanel();
		panel_2.setLayout(null);
		panel_2.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.SOCK[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel_2.setBounds(626, 10, 365, 376);
		contentPanel.add(panel_2);
		
		JLabel lblSockname = new JLabel(Lang.SOCKNAME[Lang.lang]+":");
		lblSockname.setBounds(14, 26, 112, 15);
		panel_2.add(lblSockname);
		
		combSockName = new JComboBox<String>();
		combSockName.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					combSockNameChanged();
				}
			}
		});
		// No model is set here. _init fills it with the device's socket names, and it stays empty
		// when the device has none.
		combSockName.setBounds(223, 23, 128, 21);
		panel_2.add(combSockName);
		
		JLabel lblSecurity = new JLabel(Lang.SECURITY[Lang.lang]+":");
		lblSecurity.setBounds(14, 56, 112, 15);
		panel_2.add(lblSecurity);
		
		combSecurity = new JComboBox<String>();
		combSecurity.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					combSecurityChanged();
				}
			}
		});
		// The initial list uses the non-TCP-CLIENT variant. combSockNameChanged installs the
		// variant that matches the chosen socket's protocol.
		combSecurity.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrSecurity(false)));
		combSecurity.setSelectedIndex(1);
		combSecurity.setBounds(223, 53, 128, 21);
		panel_2.add(combSecurity);
		
		JLabel lblAeskey = new JLabel(Lang.SECUKEY[Lang.lang]+":");
		lblAeskey.setBounds(14, 85, 112, 15);
		panel_2.add(lblAeskey);
		
		txtSecurityKey = new JTextField();
		// Placeholder text. combSecurityChanged replaces it with the selected socket's secuKey
		// whenever that socket is found.
		txtSecurityKey.setText("01 02 03 04 05 06 07 08 09 0a 0b 0c 0d 0e 0f 00");
		txtSecurityKey.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSecurityKey.setColumns(10);
		txtSecurityKey.setBounds(14, 106, 337, 21);
		panel_2.add(txtSecurityKey);
		
		JLabel lblConnectmode = new JLabel(Lang.CONNECTMODE[Lang.lang]+":");
		lblConnectmode.setBounds(14, 141, 107, 15);
		panel_2.add(lblConnectmode);
		
		combConnectMode = new JComboBox<String>();
		combConnectMode.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					combConnectModeChanged();
				}
			}
		});
		// Index 0 is the mode that needs no stop serial: combConnectModeChanged locks the stop
		// serial field only for that index.
		combConnectMode.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrConnMode()));
		combConnectMode.setBounds(223, 138, 128, 21);
		panel_2.add(combConnectMode);
		
		JLabel lblStopserial = new JLabel(Lang.STOPSERIAL[Lang.lang]+":");
		lblStopserial.setBounds(14, 171, 112, 15);
		panel_2.add(lblStopserial);
		
		txtStopSerial = new JTextField();
		txtStopSerial.setHorizontalAlignment(SwingConstants.RIGHT);
		// Starts disabled. combConnectModeChanged enables it for every connect-mode index other
		// than 0 and reloads the socket's stored stopSerial.
		EUtil.textDisable(txtStopSerial);
		txtStopSerial.setColumns(10);
		txtStopSerial.setBounds(150, 168, 201, 21);
		panel_2.add(txtStopSerial);
		
		JLabel lblHeartbeat = new JLabel(Lang.HEARTBEAT[Lang.lang]+":");
		lblHeartbeat.setBounds(14, 201, 107, 15);
		panel_2.add(lblHeartbeat);
		
		combHeartBeatEn = new JComboBox<String>();
		// The heartbeat enable list comes from DevHelper. updateDetail later compares the selected
		// item text with "Enable" instead of using the index.
		combHeartBeatEn.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrEnable()));
		combHeartBeatEn.setBounds(223, 198, 128, 21);
		combHeartBeatEn.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					combHeartBeatEnChanged();
				}
			}
		});
		
		panel_2.add(combHeartBeatEn);
		
		txtHeartBeatTime = new JTextField();
		txtHeartBeatTime.setHorizontalAlignment(SwingConstants.RIGHT);
		txtHeartBeatTime.setColumns(10);
		txtHeartBeatTime.setBounds(150, 228, 201, 21);
		panel_2.add(txtHeartBeatTime);
		
		JLabel lblHeartbeatSerial = new JLabel(Lang.HEARTBEATTIME[Lang.lang]+":");
		lblHeartbeatSerial.setBounds(14, 231, 136, 15);
		panel_2.add(lblHeartbeatSerial);
		
		txtMaxClientNum = new JTextField();
		txtMaxClientNum.setHorizontalAlignment(SwingConstants.RIGHT);
		txtMaxClientNum.setColumns(10);
		txtMaxClientNum.setBounds(150, 344, 201, 21);
		panel_2.add(txtMaxClientNum);
		
		JLabel lblMaxClient = new JLabel(Lang.MAXCLIENTNUM[Lang.lang]+"Max Client Num:");
		lblMaxClient.setBounds(14, 347, 136, 15);
		panel_2.add(lblMaxClient);
		
		txtHeartBeatSerial = new JTextField();
		txtHeartBeatSerial.setHorizontalAlignment(SwingConstants.RIGHT);
		txtHeartBeatSerial.setColumns(10);
		txtHeartBeatSerial.setBounds(178, 258, 173, 21);
		panel_2.add(txtHeartBeatSerial);
		
		JLabel label_9 = new JLabel(Lang.HEARTBEATSERIAL[Lang.lang]+":");
		label_9.setBounds(14, 262, 136, 15);
		panel_2.add(label_9);
		
		JLabel label_10 = new JLabel(Lang.REGISTMODE[Lang.lang]+":");
		label_10.setBounds(12, 289, 107, 15);
		panel_2.add(label_10);
		
		combRegistMode = new JComboBox<String>();
		// The index is stored directly as sock.registMode (0 Disable, 1 Link, 2 Data, 3 Both).
		// updateCheck requires a registration code for any index above 0.
		combRegistMode.setModel(new DefaultComboBoxModel<String>(new String[] {"Disable", "Link", "Data", "Both"}));
		combRegistMode.setSelectedIndex(0);
		combRegistMode.setBounds(223, 286, 128, 21);
		panel_2.add(combRegistMode);
		combRegistMode.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					combRegistModeChanged();
				}
			}
		});
		
		txtRegistCode = new JTextField();
		txtRegistCode.setText((String) null);
		txtRegistCode.setHorizontalAlignment(SwingConstants.RIGHT);
		txtRegistCode.setColumns(10);
		txtRegistCode.setBounds(178, 316, 173, 21);
		panel_2.add(txtRegistCode);
		
		btnRegistCode = new JButton("...");
		// Opens DlgRegistMode with the current text and the device's product ID. The field changes
		// only when that dialog reports isConfirm, so cancelling it keeps whatever was typed. Here
		// getBounds resolves to the detail dialog's own bounds, since the listener has no such
		// method.
		btnRegistCode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DlgRegistMode dlg = new DlgRegistMode(getBounds(),txtRegistCode.getText(),device.status.productID);
				dlg.setVisible(true);
				if (dlg.isConfirm) {
					txtRegistCode.setText(dlg.registCode);
				}
			}
		});
		btnRegistCode.setBounds(146, 313, 25, 27);
		panel_2.add(btnRegistCode);
		
		JLabel label_1 = new JLabel(Lang.REGISTCODE[Lang.lang]+":");
		label_1.setBounds(12, 319, 104, 15);
		panel_2.add(label_1);
		
		btnHeartBeatCode = new JButton("...");
		// The same DlgRegistMode editor as for the registration code, here used to edit the
		// heartbeat serial text.
		btnHeartBeatCode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DlgRegistMode dlg = new DlgRegistMode(getBounds(),txtHeartBeatSerial.getText(),device.status.productID);
				dlg.setVisible(true);
				if (dlg.isConfirm) {
					txtHeartBeatSerial.setText(dlg.registCode);
				}
			}
		});
		btnHeartBeatCode.setBounds(146, 255, 25, 27);
		panel_2.add(btnHeartBeatCode);
		
		JPanel panel_3 = new JPanel();
		panel_3.setLayout(null);
		panel_3.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.UART[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel_3.setBounds(338, 10, 274, 515);
		contentPanel.add(panel_3);
		
		JLabel lblUartProto = new JLabel(Lang.UARTPROTO[Lang.lang]+":");
		lblUartProto.setBounds(14, 58, 135, 15);
		panel_3.add(lblUartProto);
		combUartProto = new JComboBox<String>();
		combUartProto.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					combUartProtoChanged();
				}
			}
		});
		// The protocol names depend on the product, so the list is built per productID. The same
		// productID is passed to cnvFromUartProto and cnvToUartProto, which keeps indexes and
		// stored values in step. Index 2 is the one that unlocks the frame and tag settings.
		combUartProto.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrUartProto(dev.status.productID)));
		// A placeholder selection; _init replaces it with the stored protocol of the first UART.
		combUartProto.setSelectedIndex(1);
		combUartProto.setBounds(177, 55, 81, 21);
		panel_3.add(combUartProto);
		
		JLabel lblFramelen = new JLabel(Lang.FRAMELEN[Lang.lang]+":");
		lblFramelen.setBounds(14, 90, 135, 15);
		panel_3.add(lblFramelen);
		
		txtFrameLen = new JTextField();
		txtFrameLen.setHorizontalAlignment(SwingConstants.RIGHT);
		EUtil.textDisable(txtFrameLen);
		txtFrameLen.setColumns(10);
		txtFrameLen.setBounds(177, 87, 81, 21);
		panel_3.add(txtFrameLen);
		
		JLabel lblFrametime = new JLabel(Lang.FRAMETIME[Lang.lang]+":");
		lblFrametime.setBounds(14, 118, 81, 15);
		panel_3.add(lblFrametime);
		
		txtFrameTime = new JTextField();
		txtFrameTime.setHorizontalAlignment(SwingConstants.RIGHT);
		EUtil.textDisable(txtFrameTime);
		txtFrameTime.setColumns(10);
		txtFrameTime.setBounds(177, 115, 81, 21);
		panel_3.add(txtFrameTime);
		
		JLabel lblTagen = new JLabel(Lang.TAGEN[Lang.lang]+":");
		lblTagen.setBounds(14, 149, 81, 15);
		panel_3.add(lblTagen);
		
		combTagEn = new JComboBox<String>();
		combTagEn.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					combTagEnChanged();
				}
			}
		});
		combTagEn.setModel(new DefaultComboBoxModel<String>(new String[] {"Enable", "Disable"}));
		// Disabled until protocol index 2 is chosen. combTagEnChanged checks this enabled state as
		// well as the selection before it unlocks the tag fields.
		combTagEn.setEnabled(false);
		combTagEn.setBounds(177, 146, 81, 21);
		panel_3.add(combTagEn);
		
		JLabel lblTagstart = new JLabel(Lang.TAGSTART[Lang.lang]+":");
		lblTagstart.setBounds(14, 183, 81, 15);
		panel_3.add(lblTagstart);
		
		txtTagStart = new JTextField();
		txtTagStart.setHorizontalAlignment(SwingConstants.RIGHT);
		EUtil.textDisable(txtTagStart);
		txtTagStart.setColumns(10);
		txtTagStart.setBounds(203, 180, 55, 21);
		panel_3.add(txtTagStart);
		
		JLabel lblTagend = new JLabel(Lang.TAGEND[Lang.lang]+":");
		lblTagend.setBounds(14, 217, 81, 15);
		panel_3.add(lblTagend);
		
		txtTagEnd = new JTextField();
		txtTagEnd.setHorizontalAlignment(SwingConstants.RIGHT);
		EUtil.textDisable(txtTagEnd);
		txtTagEnd.setColumns(10);
		txtTagEnd.setBounds(203, 214, 55, 21);
		panel_3.add(txtTagEnd);

		JLabel lblSwflow = new JLabel(Lang.SWFLOWCTRL[Lang.lang]+":");
		lblSwflow.setBounds(14, 251, 135, 15);
		panel_3.add(lblSwflow);
		
		combSwFlowCtrl = new JComboBox<String>();
		combSwFlowCtrl.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					combSwFlowCtrlChanged();
				}
			}
		});
		// Enable/Disable list from DevHelper. Index 0 unlocks Xon and Xoff in
		// combSwFlowCtrlChanged and makes updateDetail write flowCtrl as "FlowCtrl".
		combSwFlowCtrl.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrEnable()));
		combSwFlowCtrl.setSelectedIndex(1);
		combSwFlowCtrl.setBounds(177, 248, 81, 21);
		panel_3.add(combSwFlowCtrl);
		
		JLabel lblXonHex = new JLabel(Lang.XON[Lang.lang]+":");
		lblXonHex.setBounds(14, 285, 81, 15);
		panel_3.add(lblXonHex);
		
		txtXon = new JTextField();
		txtXon.setHorizontalAlignment(SwingConstants.RIGHT);
		EUtil.textDisable(txtXon);
		txtXon.setColumns(10);
		txtXon.setBounds(203, 282, 55, 21);
		panel_3.add(txtXon);
		
		JLabel lblXoffhex = new JLabel(Lang.XOFF[Lang.lang]+":");
		lblXoffhex.setBounds(14, 319, 81, 15);
		panel_3.add(lblXoffhex);
		
		txtXoff = new JTextField();
		txtXoff.setHorizontalAlignment(SwingConstants.RIGHT);
		EUtil.textDisable(txtXoff);
		txtXoff.setColumns(10);
		txtXoff.setBounds(203, 316, 55, 21);
		panel_3.add(txtXoff);
		
		JLabel lblClieGetin = new JLabel(Lang.CLIGETIN[Lang.lang]+":");
		lblClieGetin.setBounds(14, 353, 97, 15);
		panel_3.add(lblClieGetin);
		
		combCliGetin = new JComboBox<String>();
		combCliGetin.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					combCliGetinChanged();
				}
			}
		});
		// Index meanings used below: 0 locks both the wait time and the serial string, 1 unlocks
		// both, and 2 unlocks only the wait time.
		combCliGetin.setModel(new DefaultComboBoxModel<String>(new String[] {"Disable", "Serial-String", "Always"}));
		combCliGetin.setSelectedIndex(1);
		combCliGetin.setBounds(144, 350, 114, 21);
		panel_3.add(combCliGetin);
		
		JLabel lblSerialstring = new JLabel(Lang.SERIALSTRING[Lang.lang]+":");
		lblSerialstring.setBounds(14, 387, 97, 15);
		panel_3.add(lblSerialstring);
		
		txtSerialString = new JTextField();
		// Placeholder text. combCliGetinChanged replaces it with the selected UART's stored
		// serialString.
		txtSerialString.setText("01020304050607080900");
		txtSerialString.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSerialString.setColumns(10);
		txtSerialString.setBounds(101, 384, 157, 21);
		panel_3.add(txtSerialString);
		
		JLabel lblCliwaittime = new JLabel(Lang.CLIWAITTIME[Lang.lang]+":");
		lblCliwaittime.setBounds(14, 417, 97, 15);
		panel_3.add(lblCliwaittime);
		
		txtCliWaitTime = new JTextField();
		txtCliWaitTime.setHorizontalAlignment(SwingConstants.RIGHT);
		txtCliWaitTime.setColumns(10);
		txtCliWaitTime.setBounds(177, 414, 81, 21);
		panel_3.add(txtCliWaitTime);
		
		JLabel lblUartno = new JLabel(Lang.UARTNO[Lang.lang]+":");
		lblUartno.setBounds(14, 27, 135, 15);
		panel_3.add(lblUartno);
		
		combUartNo = new JComboBox<String>();
		combUartNo.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					combUartNoChanged();
				}
			}
		});
		combUartNo.setBounds(177, 24, 81, 21);
		panel_3.add(combUartNo);
		
		txtUartGapTime = new JTextField();
		txtUartGapTime.setBounds(177, 445, 81, 21);
		panel_3.add(txtUartGapTime);
		// Placeholder text. combUartProtoChanged loads the selected UART's stored gapTime, which
		// updateCheck then requires to be between 10 and 1000.
		txtUartGapTime.setText("0");
		txtUartGapTime.setHorizontalAlignment(SwingConstants.RIGHT);
		txtUartGapTime.setColumns(10);
		
		JLabel lblGapTime = new JLabel("Gap Time:");
		lblGapTime.setBounds(14, 445, 85, 15);
		panel_3.add(lblGapTime);
		
		JPanel panel_4 = new JPanel();
		panel_4.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panel_4.setBounds(10, 553, 602, 64);
		contentPanel.add(panel_4);
		panel_4.setLayout(null);
		
		JButton btnConfirm = new JButton(Lang.CONFIRM[Lang.lang]);
		// A configuration-protected device can be viewed, but Confirm stays disabled, so confirmed
		// can never become true for it.
		if (dev.status.cfgProtected)
			btnConfirm.setEnabled(false);
		btnConfirm.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Checked against the original device before anything is copied. When the selected
				// socket is found and its protocol is not TCP-CLIENT, security index 3 is refused
				// with an alert and the dialog stays open.
				SockSetup sock = device.findSockSetup((String)combSockName.getSelectedItem());
				if (sock != null && !sock.protocol.equals("TCP-CLIENT") &&
						combSecurity.getSelectedIndex() == 3) {
					DlgAlert alert = new DlgAlert(instance.getBounds(),1,Lang.ALERTERROR[Lang.lang],Lang.ALERTERRORTLS[Lang.lang],null);
					alert.setVisible(true);
					return;
				}
				// updateDetail runs updateCheck first and writes nothing when a check fails. In
				// that case confirmed stays false and the dialog stays open for corrections; only
				// a passing update hides it.
				newDev = Device.clone(device);
				if (updateDetail(newDev)) {
					confirmed = true;
					instance.setVisible(false);
				}
			}
		});
		btnConfirm.setBounds(231, 20, 137, 30);
		panel_4.add(btnConfirm);
		
		JButton btnCancel = new JButton(Lang.CANCEL[Lang.lang]);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Hides the dialog without touching confirmed or newDev, so the caller sees it as
				// cancelled.
				instance.setVisible(false);
			}
		});
		btnCancel.setBounds(416, 20, 137, 30);
		panel_4.add(btnCancel);
		
		JButton btnHisPara = new JButton(Lang.EDITHISPARA[Lang.lang]);
		btnHisPara.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Opens DlgHisPara on the original device object, not on the clone that Confirm
				// builds.
				DlgHisPara dlg = new DlgHisPara(getBounds(),device);
				dlg.setVisible(true);
			}
		});
		btnHisPara.setBounds(48, 20, 135, 30);
		panel_4.add(btnHisPara);
		
		JPanel panel_1 = new JPanel();
		panel_1.setLayout(null);
		panel_1.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "WiFi Roaming", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel_1.setBounds(10, 359, 314, 166);
		contentPanel.add(panel_1);
		
		JLabel lblWifiRoaming = new JLabel(Lang.WIFIROAMING[Lang.lang]+":");
		lblWifiRoaming.setBounds(14, 40, 112, 15);
		panel_1.add(lblWifiRoaming);
		
		combWiFiRoamingEn = new JComboBox<String>();
		combWiFiRoamingEn.setModel(new DefaultComboBoxModel<String>(new String[] {"Enable", "Disable"}));
		// A placeholder selection; _init sets it from the stored wifiRoadmingEn flag and then runs
		// combWiFiRoamingEnChanged.
		combWiFiRoamingEn.setSelectedIndex(1);
		combWiFiRoamingEn.setBounds(223, 37, 81, 21);
		panel_1.add(combWiFiRoamingEn);
		combWiFiRoamingEn.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					combWiFiRoamingEnChanged();
				}
			}
		});
		
		JLabel lblScanRssiThreshold = new JLabel(Lang.SCANRSSITHRESHOLD[Lang.lang]+":");
		lblScanRssiThreshold.setBounds(14, 74, 164, 15);
		panel_1.add(lblScanRssiThreshold);
		
		txtScanRSSIThreshold = new JTextField();
		// Both threshold fields start locked. _init sets their final state from the roaming combo
		// and from the product's roaming support.
		txtScanRSSIThreshold.setEnabled(false);
		txtScanRSSIThreshold.setEditable(false);
		txtScanRSSIThreshold.setHorizontalAlignment(SwingConstants.RIGHT);
		txtScanRSSIThreshold.setColumns(10);
		txtScanRSSIThreshold.setBounds(192, 71, 112, 21);
		panel_1.add(txtScanRSSIThreshold);
		
		JLabel lblConnectRssiThreshold = new JLabel(Lang.CONNECTRSSITHRESHOLD[Lang.lang]+":");
		lblConnectRssiThreshold.setBounds(14, 108, 176, 15);
		panel_1.add(lblConnectRssiThreshold);
		
		txtConnectRSSIThreshold = new JTextField();
		txtConnectRSSIThreshold.setEnabled(false);
		txtConnectRSSIThreshold.setEditable(false);
		txtConnectRSSIThreshold.setHorizontalAlignment(SwingConstants.RIGHT);
		txtConnectRSSIThreshold.setColumns(10);
		txtConnectRSSIThreshold.setBounds(192, 105, 112, 21);
		panel_1.add(txtConnectRSSIThreshold);
		
		pnlMqtt = new JPanel();
		pnlMqtt.setLayout(null);
		pnlMqtt.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "MQTT", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		pnlMqtt.setBounds(626, 389, 365, 228);
		contentPanel.add(pnlMqtt);
		// Stays hidden until _init finds that the product and software version support MQTT.
		// updateDetail saves MQTT settings only while this panel is visible.
		pnlMqtt.setVisible(false);
		
		JLabel lblMqttEnable = new JLabel("MQTT " + Lang.ENABLE[Lang.lang]+":");
		lblMqttEnable.setBounds(14, 28, 112, 15);
		pnlMqtt.add(lblMqttEnable);
		
		combMqttEnable = new JComboBox<String>();
		combMqttEnable.setModel(new DefaultComboBoxModel<String>(new String[] {"Enable", "Disable"}));
		combMqttEnable.setSelectedIndex(1);
		combMqttEnable.setBounds(223, 25, 128, 21);
		combMqttEnable.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					combMqttEnChanged();
				}
			}
		});
		pnlMqtt.add(combMqttEnable);
		
		JLabel lblMqttServer = new JLabel(Lang.SERVERADDR[Lang.lang]+":");
		lblMqttServer.setBounds(14, 56, 112, 15);
		pnlMqtt.add(lblMqttServer);
		
		txtMqttServer = new JTextField();
		txtMqttServer.setHorizontalAlignment(SwingConstants.RIGHT);
		txtMqttServer.setColumns(10);
		txtMqttServer.setBounds(128, 53, 223, 21);
		pnlMqtt.add(txtMqttServer);
		
		JLabel lblMqttPort = new JLabel(Lang.PORT[Lang.lang]+":");
		lblMqttPort.setBounds(14, 84, 112, 15);
		pnlMqtt.add(lblMqttPort);
		
		txtMqttServerPort = new JTextField();
		txtMqttServerPort.setHorizontalAlignment(SwingConstants.RIGHT);
		txtMqttServerPort.setColumns(10);
		txtMqttServerPort.setBounds(128, 81, 223, 21);
		pnlMqtt.add(txtMqttServerPort);

		JLabel lblUserName = new JLabel(Lang.USER[Lang.lang]+":");
		lblUserName.setBounds(14, 112, 112, 15);
		pnlMqtt.add(lblUserName);
		
		txtMqttUserName = new JTextField();
		txtMqttUserName.setHorizontalAlignment(SwingConstants.RIGHT);
		txtMqttUserName.setColumns(10);
		txtMqttUserName.setBounds(128, 109, 223, 21);
		pnlMqtt.add(txtMqttUserName);
		
		JLabel lblPassword = new JLabel(Lang.PASSWORD[Lang.lang]+":");
		lblPassword.setBounds(14, 140, 112, 15);
		pnlMqtt.add(lblPassword);
		
		txtMqttPassword = new JTextField();
		txtMqttPassword.setHorizontalAlignment(SwingConstants.RIGHT);
		txtMqttPassword.setColumns(10);
		txtMqttPassword.setBounds(128, 137, 223, 21);
		pnlMqtt.add(txtMqttPassword);
		
		JLabel lblAccount = new JLabel(Lang.ACCOUNT[Lang.lang]+":");
		lblAccount.setBounds(14, 171, 112, 15);
		pnlMqtt.add(lblAccount);
		
		txtMqttAccount = new JTextField();
		txtMqttAccount.setHorizontalAlignment(SwingConstants.RIGHT);
		txtMqttAccount.setColumns(10);
		txtMqttAccount.setBounds(128, 168, 223, 21);
		pnlMqtt.add(txtMqttAccount);
		
		JLabel lblGatewayId = new JLabel(Lang.GATEWAY[Lang.lang]+":");
		lblGatewayId.setBounds(14, 202, 112, 15);
		pnlMqtt.add(lblGatewayId);
		
		txtMqttGatewayId = new JTextField();
		txtMqttGatewayId.setHorizontalAlignment(SwingConstants.RIGHT);
		txtMqttGatewayId.setColumns(10);
		txtMqttGatewayId.setBounds(128, 199, 223, 21);
		pnlMqtt.add(txtMqttGatewayId);
		// Must stay last, because _init sets inited and fills every widget created above; handlers
		// that run after this line can read device.
		_init(dev);
	}
	
	/**
	 * Stores the device and fills the UART and socket lists from it. It selects the stored values
	 * in each combo, then runs the handlers so that enabled states and field text match those
	 * selections.
	 */
	private void _init(Device dev) {
		// device and inited are set before any selection below, because those selections can fire
		// handlers that read device.
		device = dev;
		instance = this;
		inited = true;
		
		// One entry per UART, numbered from 1. A device with two UARTs gets "UART 1" and "UART 2",
		// and each list index equals its uartSetup index.
		String list[] = new String[dev.uartSetup.length];
		for (int i = 0; i < dev.uartSetup.length; i ++) {
			list[i] = "UART "+(i+1);
		}
		combUartNo.setModel(new DefaultComboBoxModel<String>(list));
		combUartNo.setSelectedIndex(0);
		
		// With a single UART there is nothing to choose, so the combo is disabled.
		if (list.length == 1)
			combUartNo.setEnabled(false);
		else
			combUartNo.setEnabled(true);
		
		combTelnetEn.setSelectedIndex(DevHelper.cnvFromBool(dev.sysSetup.telnetEn));
		combWebEn.setSelectedIndex(DevHelper.cnvFromBool(dev.sysSetup.webEn));
		combIpv6En.setSelectedIndex(DevHelper.cnvFromBool(dev.sysSetup.ipv6En));

		strSockName = DevHelper.getStrSockName(device);
		// With no sockets, the combo keeps its empty model and strSockName is empty, so
		// combSockNameChanged finds no socket and leaves the socket panel as the constructor built
		// it.
		if (strSockName.length > 0) {
			combSockName.setModel(new DefaultComboBoxModel<String>(strSockName));
			combSockName.setSelectedIndex(0);
		}
		
		// Index 0 was selected above, so these lines load the first UART's protocol, flow control
		// and CLI settings.
		int uartNo = combUartNo.getSelectedIndex();
		combUartProto.setSelectedIndex(DevHelper.cnvFromUartProto(dev.uartSetup[uartNo].proto, dev.status.productID));
		// Software flow control is shown as enabled only when flowCtrl is exactly "FlowCtrl" and
		// swFlowCtrl is true. Any other flowCtrl value is shown as disabled.
		if (dev.uartSetup[uartNo].flowCtrl.equals("FlowCtrl") && dev.uartSetup[uartNo].swFlowCtrl)
			combSwFlowCtrl.setSelectedIndex(DevHelper.cnvFromBool(true));
		else
			combSwFlowCtrl.setSelectedIndex(DevHelper.cnvFromBool(false));

		combCliGetin.setSelectedIndex(DevHelper.cnvFromCliGetin(device.uartSetup[uartNo].cliGetin));
		// Written as an explicit 0/1 choice rather than through cnvFromBool; either way, index 0
		// means roaming is on.
		combWiFiRoamingEn.setSelectedIndex(dev.sysSetup.wifiRoadmingEn?(0):(1));
		
		// Called directly because selecting a combo's current index fires no item event, so some
		// handlers may not have run yet. Each call also reloads its dependent fields from device,
		// which replaces the constructor's placeholder texts.
		combTelnetEnChanged();
		combWebEnChanged();
		combIpv6EnChanged();
		combSockNameChanged();
		combUartProtoChanged();
		combSwFlowCtrlChanged();
		combCliGetinChanged();
		combWiFiRoamingEnChanged();
		// Runs after combWiFiRoamingEnChanged, so the product's roaming support decides the final
		// enabled state of the roaming combo and both threshold fields.
		if (!DevType.isSupportRoaming(dev.status.productID)) {
			combWiFiRoamingEn.setEnabled(false);
			EUtil.textDisable(txtScanRSSIThreshold);
			EUtil.textDisable(txtConnectRSSIThreshold);
		} else {
			combWiFiRoamingEn.setEnabled(true);
			EUtil.textEnable(txtScanRSSIThreshold);
			EUtil.textEnable(txtConnectRSSIThreshold);
		}
		
		// The thresholds are filled after the enabled states are settled. They show the stored
		// ints even while the fields are locked.
		txtScanRSSIThreshold.setText(""+dev.sysSetup.scanRssiThreshold);
		txtConnectRSSIThreshold.setText(""+dev.sysSetup.connectRssiThreshold);
		
		// MQTT support depends on both the product ID and the software version.
		if (DevType.isSupportMqtt(dev.status.productID,dev.status.swVer)) {
			pnlMqtt.setVisible(true);
			// Set before the call below, which then locks or unlocks the six MQTT fields to match
			// the stored enable flag; the texts follow.
			combMqttEnable.setSelectedIndex(dev.sysSetup.mqttEn?(0):(1));
			combMqttEnChanged();

			txtMqttServer.setText(dev.sysSetup.mqttServer);
			txtMqttServerPort.setText(""+dev.sysSetup.mqttServerPort);
			txtMqttUserName.setText(dev.sysSetup.mqttUserName);
			txtMqttPassword.setText(dev.sysSetup.mqttPassword);
			txtMqttAccount.setText(dev.sysSetup.mqttAccount);
			txtMqttGatewayId.setText(dev.sysSetup.mqttGateWayId);
		} else {
			pnlMqtt.setVisible(false);
		}
	}
	
	/**
	 * Reloads the per-UART selections for the newly chosen UART. It has no inited check because it
	 * only runs once the combo has a model, which _init sets after storing device.
	 */
	private void combUartNoChanged() {
		int uartNo = combUartNo.getSelectedIndex();
		
		combUartProto.setSelectedIndex(DevHelper.cnvFromUartProto(device.uartSetup[uartNo].proto, device.status.productID));
		if (device.uartSetup[uartNo].flowCtrl.equals("FlowCtrl") && device.uartSetup[uartNo].swFlowCtrl)
			combSwFlowCtrl.setSelectedIndex(DevHelper.cnvFromBool(true));
		else
			combSwFlowCtrl.setSelectedIndex(DevHelper.cnvFromBool(false));
		combCliGetin.setSelectedIndex(DevHelper.cnvFromCliGetin(device.uartSetup[uartNo].cliGetin));
		
		// Called explicitly so that the gap time, frame and tag fields refresh even when the new
		// UART has the same protocol index as the old one, in which case no item event reaches
		// combUartProtoChanged.
		combUartProtoChanged();
	}
	
	/**
	 * Unlocks the port and echo only for index 0. It then reloads both from device.sysSetup in
	 * either case, so switching Telnet off and on again discards any port typed in between.
	 */
	private void combTelnetEnChanged() {
		if (!inited) return;
		
		int index = combTelnetEn.getSelectedIndex();
		if (index == 0) {
			EUtil.textEnable(txtTelnetPort);
			combTelnetEcho.setEnabled(true);
		} else {
			EUtil.textDisable(txtTelnetPort);
			combTelnetEcho.setEnabled(false);
		}
		
		txtTelnetPort.setText(""+device.sysSetup.telnetPort);
		combTelnetEcho.setSelectedIndex(DevHelper.cnvFromBool(device.sysSetup.telnetEcho));
	}
	
	/**
	 * Same pattern as Telnet. The port is unlocked only for index 0 and is always reset to the
	 * stored webPort.
	 */
	private void combWebEnChanged() {
		if (!inited) return;
		int index = combWebEn.getSelectedIndex();
		if (index == 0)
			EUtil.textEnable(txtWebPort);
		else
			EUtil.textDisable(txtWebPort);
		
		txtWebPort.setText(""+device.sysSetup.webPort);
	}
	
	/**
	 * Only locks or unlocks the two threshold fields. Their text stays as _init loaded it.
	 */
	private void combWiFiRoamingEnChanged() {
		if (!inited) return;
		int index = combWiFiRoamingEn.getSelectedIndex();
		if (index  == 0) {
			EUtil.textEnable(txtScanRSSIThreshold);
			EUtil.textEnable(txtConnectRSSIThreshold);
		} else {
			EUtil.textDisable(txtScanRSSIThreshold);
			EUtil.textDisable(txtConnectRSSIThreshold);			
		}
	}
	
	/**
	 * Unlocks the address and DHCP choice only for index 0, then reloads both from the stored
	 * sysSetup values.
	 */
	private void combIpv6EnChanged() {
		if (!inited) return;
		int index = combIpv6En.getSelectedIndex();
		if (index == 0) {
			EUtil.textEnable(txtIpv6Addr);
			combIpv6Dhcp.setEnabled(true);
		} else {
			EUtil.textDisable(txtIpv6Addr);
			combIpv6Dhcp.setEnabled(false);
		}

		txtIpv6Addr.setText(device.sysSetup.ipv6Addr);
		combIpv6Dhcp.setSelectedIndex(DevHelper.cnvFromBool(device.sysSetup.ipv6DhcpEn));
	}
	
	/**
	 * Shapes the socket panel to the chosen socket's protocol. Each branch decides which security,
	 * connect-mode, heartbeat, registration and client-limit controls can be edited, and loads
	 * stored values where they apply. Afterwards the security list is rebuilt to fit the protocol,
	 * and the key text is reloaded.
	 */
	private void combSockNameChanged() {
		if (!inited) return;
		
		String name = (String)combSockName.getSelectedItem();
		SockSetup sock = device.findSockSetup(name);
		
		// When findSockSetup returns null, the whole panel is left as it was.
		if (sock != null) {
			// The connect mode and the client limit are loaded for every protocol; the branches
			// below only decide whether they can be edited.
			combConnectMode.setSelectedIndex(DevHelper.cnvFromConnMode(sock.connectMode));
			combConnectModeChanged();
			txtMaxClientNum.setText(""+sock.maxClientNum);

			// ALI-IOT: every socket control, including both editor buttons, is locked.
			if (sock.protocol.equals("ALI-IOT")) {
				combSecurity.setEnabled(false);
				EUtil.textDisable(txtSecurityKey);
				
				combConnectMode.setEnabled(false);
				EUtil.textDisable(txtStopSerial);
				
				combHeartBeatEn.setEnabled(false);
				EUtil.textDisable(txtHeartBeatTime);
				EUtil.textDisable(txtHeartBeatSerial);
				combRegistMode.setEnabled(false);
				EUtil.textDisable(txtRegistCode);
				EUtil.textDisable(txtMaxClientNum);
				btnHeartBeatCode.setEnabled(false);
				btnRegistCode.setEnabled(false);
			} else if (sock.protocol.equals("MQTT")) {
				combSecurity.setEnabled(true);
				combSecurityChanged();
				combConnectMode.setEnabled(true);
				combConnectModeChanged();
				
				combHeartBeatEn.setEnabled(false);
				EUtil.textDisable(txtHeartBeatTime);
				EUtil.textDisable(txtHeartBeatSerial);
				combRegistMode.setEnabled(false);
				EUtil.textDisable(txtRegistCode);
				EUtil.textDisable(txtMaxClientNum);
				btnHeartBeatCode.setEnabled(false);
				btnRegistCode.setEnabled(false);
			} else if (sock.protocol.equals("WEBSOCKET")) {
				combSecurity.setEnabled(true);
				combSecurityChanged();
				combConnectMode.setEnabled(true);
				combConnectModeChanged();
				
				int sel = sock.heartBeatEn ? (0) : (1); 	
				combHeartBeatEn.setSelectedIndex(sel);
				txtHeartBeatTime.setText(""+sock.heartBeatTime);
				txtHeartBeatSerial.setText(sock.heartBeatSerial);
				combHeartBeatEnChanged();

				combRegistMode.setEnabled(true);
				combRegistMode.setSelectedIndex(sock.registMode);
				combRegistModeChanged();
				txtRegistCode.setText(sock.registCode);
				EUtil.textDisable(txtMaxClientNum);
			} else if (!sock.protocol.equals("TCP-CLIENT") &&
					sock.protocol.indexOf("UDP") < 0) {
				combSecurity.setEnabled(true);
				EUtil.textEnable(txtSecurityKey);
				
				combConnectMode.setEnabled(true);
				EUtil.textEnable(txtStopSerial);
				
				combHeartBeatEn.setSelectedIndex(1);
				txtHeartBeatTime.setText("");
				txtHeartBeatSerial.setText("");
				combHeartBeatEn.setEnabled(false);
				EUtil.textDisable(txtHeartBeatTime);
				EUtil.textDisable(txtHeartBeatSerial);
				btnHeartBeatCode.setEnabled(false);
				if (sock.protocol.equals("TCP-SERVER"))
					EUtil.textEnable(txtMaxClientNum);
				else 
					EUtil.textDisable(txtMaxClientNum);
				
				combRegistMode.setEnabled(false);
				EUtil.textDisable(txtRegistCode);
				btnRegistCode.setEnabled(false);
			} else {
				combSecurity.setEnabled(true);
				EUtil.textEnable(txtSecurityKey);
				
				combConnectMode.setEnabled(true);
				EUtil.textEnable(txtStopSerial);
				
				combHeartBeatEn.setEnabled(true);
				int sel = sock.heartBeatEn ? (0) : (1); 	
				combHeartBeatEn.setSelectedIndex(sel);
				
				txtHeartBeatTime.setText(""+sock.heartBeatTime);
				txtHeartBeatSerial.setText(sock.heartBeatSerial);
				combHeartBeatEnChanged();
				EUtil.textDisable(txtMaxClientNum);
				
				combRegistMode.setEnabled(true);
				
				combRegistMode.setSelectedIndex(sock.registMode);
				combRegistModeChanged();
				txtRegistCode.setText(sock.registCode);
			}
			
			// The security list depends on the protocol. TCP-CLIENT gets the list built with true,
			// every other protocol except ALI-IOT gets the one built with false, and ALI-IOT keeps
			// the current list. The stored value is converted with the same flag, so the index
			// matches the list just installed.
			if (sock.protocol.equals("TCP-CLIENT")) {
				combSecurity.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrSecurity(true)));
				combSecurity.setSelectedIndex(DevHelper.cnvFromSecurity(sock.security, true));
			} else if (!sock.protocol.equals("ALI-IOT")) {
				combSecurity.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrSecurity(false)));
				combSecurity.setSelectedIndex(DevHelper.cnvFromSecurity(sock.security, false));
			}
			// Called directly so that the key field's state and text follow the new selection even
			// when no item event fired.
			combSecurityChanged();
		}
	}
	
	/**
	 * Needs no inited check because it only touches widgets. Index 0 unlocks the interval, the
	 * serial and the serial's editor button; any other index locks all three.
	 */
	private void combHeartBeatEnChanged() {
		if (combHeartBeatEn.getSelectedIndex() == 0) {
			EUtil.textEnable(txtHeartBeatTime);
			EUtil.textEnable(txtHeartBeatSerial);
			btnHeartBeatCode.setEnabled(true);
		} else {
			EUtil.textDisable(txtHeartBeatTime);
			EUtil.textDisable(txtHeartBeatSerial);
			btnHeartBeatCode.setEnabled(false);
		}
	}
	
	/**
	 * Disable (index 0) locks the registration code and its editor button. Link, Data and Both
	 * unlock them.
	 */
	private void combRegistModeChanged() {
		if(combRegistMode.getSelectedIndex() == 0) {
			EUtil.textDisable(txtRegistCode);
			btnRegistCode.setEnabled(false);
		} else {
			EUtil.textEnable(txtRegistCode);
			btnRegistCode.setEnabled(true);
		}
	}

	/**
	 * Indexes 0 and 3 take no key text, so the field is locked. Indexes 1 and 2 take a hex key
	 * whose length updateCheck enforces: 16 bytes for index 1, 24 bytes for index 2. The selected
	 * socket's stored key is reloaded on every call.
	 */
	private void combSecurityChanged() {
		if (!inited) return;
		
		int index = combSecurity.getSelectedIndex();
		if (index == 0 || index == 3) {
			EUtil.textDisable(txtSecurityKey);
		} else {
			EUtil.textEnable(txtSecurityKey);
		}
		
		String name = (String)combSockName.getSelectedItem();
		SockSetup sock = device.findSockSetup(name);
		if (sock != null) {
			txtSecurityKey.setText(sock.secuKey);
		}
	}
	
	/**
	 * Connect mode index 0 locks the stop serial, and any other index unlocks it. The selected
	 * socket's stored stopSerial is reloaded each time.
	 */
	private void combConnectModeChanged() {
		if (!inited) return;
		
		int index = combConnectMode.getSelectedIndex();
		if (index == 0) {
			EUtil.textDisable(txtStopSerial);
		} else {
			EUtil.textEnable(txtStopSerial);
		}
		
		String name = (String)combSockName.getSelectedItem();
		SockSetup sock = device.findSockSetup(name);
		if (sock != null) {
			txtStopSerial.setText(sock.stopSerial);
		}
	}

	/**
	 * Only protocol index 2 uses frame length, frame time and tags. Whatever the index, the gap
	 * time, frame values and tag flag are reloaded from the selected UART, and the tag combo then
	 * refreshes its own fields.
	 */
	private void combUartProtoChanged() {
		if (!inited) return;
		
		int index = combUartProto.getSelectedIndex();
		if (index == 2) {
			EUtil.textEnable(txtFrameLen);
			EUtil.textEnable(txtFrameTime);
			combTagEn.setEnabled(true);
		} else {
			EUtil.textDisable(txtFrameLen);
			EUtil.textDisable(txtFrameTime);
			combTagEn.setEnabled(false);
		}
		
		int uartNo = combUartNo.getSelectedIndex();
		
		txtUartGapTime.setText(""+device.uartSetup[uartNo].gapTime);
		txtFrameLen.setText(""+device.uartSetup[uartNo].frameLen);
		txtFrameTime.setText(""+device.uartSetup[uartNo].frameTime);
		
		combTagEn.setSelectedIndex(DevHelper.cnvFromBool(device.uartSetup[uartNo].tagEn));
		combTagEnChanged();
	}

	/**
	 * The tag fields are editable only when the tag combo is itself enabled (protocol index 2) and
	 * set to Enable. Stored tag bytes are shown in lowercase hex without padding, so 126 shows as
	 * "7e" and 10 as "a"; updateDetail parses them back with radix 16.
	 */
	private void combTagEnChanged() {
		if (!inited) return;
		
		if (!combTagEn.isEnabled()) {
			EUtil.textDisable(txtTagStart);
			EUtil.textDisable(txtTagEnd);
		} else {
			int index = combTagEn.getSelectedIndex();
			if (index == 0) {
				EUtil.textEnable(txtTagStart);
				EUtil.textEnable(txtTagEnd);
			} else {
				EUtil.textDisable(txtTagStart);
				EUtil.textDisable(txtTagEnd);
			}
		}
		int uartNo = combUartNo.getSelectedIndex();

		txtTagStart.setText(Integer.toHexString(device.uartSetup[uartNo].tagStart));
		txtTagEnd.setText(Integer.toHexString(device.uartSetup[uartNo].tagEnd));
	}
	
	/**
	 * Index 0 unlocks Xon and Xoff. Their stored ints are shown in hex the same way as tags, so 17
	 * shows as "11" and 19 as "13".
	 */
	private void combSwFlowCtrlChanged() {
		if (!inited) return;
		
		int index = combSwFlowCtrl.getSelectedIndex();
		if (index == 0) {
			EUtil.textEnable(txtXon);
			EUtil.textEnable(txtXoff);
		} else {
			EUtil.textDisable(txtXon);
			EUtil.textDisable(txtXoff);
		}
		int uartNo = combUartNo.getSelectedIndex();
		
		txtXon.setText(Integer.toHexString(device.uartSetup[uartNo].xon));
		txtXoff.setText(Integer.toHexString(device.uartSetup[uartNo].xoff));
	}

	/**
	 * Wait time is unlocked for indexes 1 and 2, and the serial string only for index 1. Both
	 * texts are reloaded from the selected UART whatever the index.
	 */
	private void combCliGetinChanged() {
		if (!inited) return;
		
		int index = combCliGetin.getSelectedIndex();
		if (index == 0) {
			EUtil.textDisable(txtCliWaitTime);
		} else {
			EUtil.textEnable(txtCliWaitTime);
		}
		
		if (index == 1) {
			EUtil.textEnable(txtSerialString);		
		} else {
			EUtil.textDisable(txtSerialString);
		}

		int uartNo = combUartNo.getSelectedIndex();
		
		txtSerialString.setText(device.uartSetup[uartNo].serialString);
		txtCliWaitTime.setText(""+device.uartSetup[uartNo].cliWaitTime);
	}
	
	/**
	 * Copies the widget values into ndev once updateCheck passes, and returns false with nothing
	 * written when a check fails. A value whose enabling combo is off is not written, so ndev
	 * keeps the value it was cloned with. Only the currently selected UART and socket are written.
	 */
	private boolean updateDetail(Device ndev) {
		boolean check = updateCheck();
		if (!check) return false;
		
		int index = combTelnetEn.getSelectedIndex();
		ndev.sysSetup.telnetEn = DevHelper.cnvToBool(index);
		// Port and echo are saved only while Telnet is on; the enable flag itself is always saved.
		if (index == 0) {
			ndev.sysSetup.telnetPort = EUtil.strToInt(txtTelnetPort.getText());
			ndev.sysSetup.telnetEcho = DevHelper.cnvToBool(combTelnetEcho.getSelectedIndex());
		}
		
		index = combWebEn.getSelectedIndex();
		ndev.sysSetup.webEn = DevHelper.cnvToBool(index);
		if (index == 0) {
			ndev.sysSetup.webPort = EUtil.strToInt(txtWebPort.getText());
		}
		
		index = combIpv6En.getSelectedIndex();
		ndev.sysSetup.ipv6En = DevHelper.cnvToBool(index);
		if (index == 0) {
			// Address and DHCP flag are saved only while IPv6 is on.
			ndev.sysSetup.ipv6Addr = txtIpv6Addr.getText();
			ndev.sysSetup.ipv6DhcpEn = DevHelper.cnvToBool(combIpv6Dhcp.getSelectedIndex());
		}
		
		index = combNTPEn.getSelectedIndex();
		ndev.sysSetup.ntpEn = DevHelper.cnvToBool(index);
		if (index == 0) {
			ndev.sysSetup.ntpServer = txtNTPServer.getText();
			ndev.sysSetup.ntpPort = EUtil.strToInt(txtNTPPort.getText());
			// The offset text, for example "-5", is parsed back to the int -5.
			ndev.sysSetup.ntpGmt = EUtil.strToInt((String)combNTPGmt.getSelectedItem());
		}
		
		// Thresholds are saved only while roaming is on; otherwise the cloned values stay.
		ndev.sysSetup.wifiRoadmingEn = (combWiFiRoamingEn.getSelectedIndex() == 0);
		if (ndev.sysSetup.wifiRoadmingEn) {
			ndev.sysSetup.scanRssiThreshold = EUtil.strToInt(txtScanRSSIThreshold.getText());
			ndev.sysSetup.connectRssiThreshold = EUtil.strToInt(txtConnectRSSIThreshold.getText());
		}
		
		index = combUartProto.getSelectedIndex();
		
		int uartNo = combUartNo.getSelectedIndex();
		ndev.uartSetup[uartNo].gapTime = EUtil.strToInt(txtUartGapTime.getText());
		// The gap time is saved for every protocol. The protocol index is converted with the same
		// productID that built the list.
		ndev.uartSetup[uartNo].proto = DevHelper.cnvToUartProto(index, device.status.productID);
		if (index == 2) {
			ndev.uartSetup[uartNo].frameLen = EUtil.strToInt(txtFrameLen.getText());
			ndev.uartSetup[uartNo].frameTime = EUtil.strToInt(txtFrameTime.getText());
			int idx = combTagEn.getSelectedIndex();
			ndev.uartSetup[uartNo].tagEn = DevHelper.cnvToBool(idx);			
			if (idx == 0) {
				// Hex text back to an int. updateCheck has already required a single hex byte, so
				// "7e" becomes 126.
				ndev.uartSetup[uartNo].tagStart = Integer.parseInt(txtTagStart.getText(), 16);
				ndev.uartSetup[uartNo].tagEnd = Integer.parseInt(txtTagEnd.getText(), 16);
			}
		}

		index = combSwFlowCtrl.getSelectedIndex();
		ndev.uartSetup[uartNo].swFlowCtrl = DevHelper.cnvToBool(index);
		
		// Only the enabled case sets flowCtrl. When software flow control is off, flowCtrl keeps
		// its cloned value and only swFlowCtrl changes.
		if (index == 0) {
			ndev.uartSetup[uartNo].flowCtrl="FlowCtrl";
			ndev.uartSetup[uartNo].xon = Integer.parseInt(txtXon.getText(), 16);
			ndev.uartSetup[uartNo].xoff = Integer.parseInt(txtXoff.getText(), 16);
		}
		
		// Serial-String (index 1) saves both the text and the wait time, Always (index 2) saves
		// only the wait time, and Disable saves neither.
		index = combCliGetin.getSelectedIndex();
		ndev.uartSetup[uartNo].cliGetin= DevHelper.cnvToCliGetin(index);
		if (index == 1) {
			ndev.uartSetup[uartNo].serialString = txtSerialString.getText();
			ndev.uartSetup[uartNo].cliWaitTime = EUtil.strToInt(txtCliWaitTime.getText());
		} else if (index == 2) {
			ndev.uartSetup[uartNo].cliWaitTime = EUtil.strToInt(txtCliWaitTime.getText());
		}
		
		index = combSockName.getSelectedIndex();
		// The selected index is mapped back through strSockName, the same array that filled the
		// combo, and the socket is looked up in the clone so the edits land there.
		SockSetup sock = ndev.findSockSetup(strSockName[index]);
		if (sock != null) {
			index = combSecurity.getSelectedIndex();
			// Converted with the TCP-CLIENT flag, so the index is read against the same list that
			// combSockNameChanged installed.
			sock.security = DevHelper.cnvToSecurity(index, sock.protocol.equals("TCP-CLIENT"));
			// Indexes 0 and 3 leave the stored key unchanged.
			if (index != 0 && index != 3)
				sock.secuKey = txtSecurityKey.getText();
			
			index = combConnectMode.getSelectedIndex();
			sock.connectMode = DevHelper.cnvToConnMode(index);
			if (index != 0) {
				sock.stopSerial = txtStopSerial.getText();
			}
			// TCP-CLIENT and WEBSOCKET keep heartbeat and registration settings. The WEBSOCKET
			// comparison ignores case, while the TCP-CLIENT one does not.
			if (sock.protocol.equals("TCP-CLIENT") || sock.protocol.equalsIgnoreCase("WEBSOCKET")) {
				String en = (String)combHeartBeatEn.getSelectedItem();
				// The enabled state is taken from the item text, so it depends on the DevHelper
				// list containing the exact word "Enable".
				sock.heartBeatEn = en.equals("Enable");
				sock.heartBeatTime = EUtil.strToi(txtHeartBeatTime.getText());
				sock.heartBeatSerial = txtHeartBeatSerial.getText();
				sock.registMode = combRegistMode.getSelectedIndex();
				int registMode = sock.registMode;
				sock.registCode = txtRegistCode.getText();
			} else {
				sock.heartBeatEn = false;
				sock.heartBeatSerial = "";
				if (sock.protocol.equalsIgnoreCase("TCP-SERVER")) {
					sock.maxClientNum = EUtil.strToInt(txtMaxClientNum.getText());
				}
				sock.registMode = 0;
			}
		}
		// The MQTT enable flag is saved whenever the panel is shown, but the six connection fields
		// are saved only while MQTT is enabled.
		if (pnlMqtt.isVisible()) {
			ndev.sysSetup.mqttEn = combMqttEnable.getSelectedIndex() == 0;
			if (ndev.sysSetup.mqttEn) {
				ndev.sysSetup.mqttServer = txtMqttServer.getText();
				ndev.sysSetup.mqttServerPort = EUtil.strToi(txtMqttServerPort.getText());
				ndev.sysSetup.mqttUserName = txtMqttUserName.getText();
				ndev.sysSetup.mqttPassword = txtMqttPassword.getText();
				ndev.sysSetup.mqttAccount = txtMqttAccount.getText();
				ndev.sysSetup.mqttGateWayId = txtMqttGatewayId.getText();
			}
		}
		return true;
	}
	

	/**
	 * Checks the fields in a fixed order and stops at the first failure, showing one alert, so the
	 * user corrects one field per Confirm. The Telnet port, web port and gap time are always
	 * checked. The other checks run only while their controlling combo, or for the client limit
	 * the field's enabled state, shows the value is in use.
	 */
	private boolean updateCheck() {
		// The port fields are checked even while Telnet or the web server is off; in that case
		// they hold the stored values the handlers loaded.
		boolean check = DlgAlert.textCheckNumber(txtTelnetPort,0,65535);
		if (!check) {
			String word = String.format("Telnet Port shall:>=1 <=%d",65535);
			DlgAlert.showCheckAlert(word,getBounds());
			return false;
		}
		
		check = DlgAlert.textCheckNumber(txtWebPort,0,65535);
		if (!check) {
			String word = String.format("Web Port shall:>=1 <=%d",65535);
			DlgAlert.showCheckAlert(word,getBounds());
			return false;
		}
		
		// Key length depends on the security index: index 1 needs exactly 16 hex bytes and index 2
		// exactly 24, while 0 and 3 need no key.
		if (combSecurity.getSelectedIndex() != 0 && combSecurity.getSelectedIndex() != 3) {
			if (combSecurity.getSelectedIndex() == 1) {
				check = DlgAlert.textCheckHexString(txtSecurityKey,16,16);
				if (!check) {
					String word = String.format("Length of AES Key shall: = 16-byte");
					DlgAlert.showCheckAlert(word,getBounds());
					return false;
				}
			} else if (combSecurity.getSelectedIndex() == 2) {
				check = DlgAlert.textCheckHexString(txtSecurityKey,24,24);
				if (!check) {
					String word = String.format("Length of DES3 Key shall: = 24-byte");
					DlgAlert.showCheckAlert(word,getBounds());
					return false;
				}
			}
		}
		
		// Connect mode index 1 requires a stop serial of 3 to 9 hex bytes.
		if (combConnectMode.getSelectedIndex() == 1) {
			check = DlgAlert.textCheckHexString(txtStopSerial,3,9);
			if (!check) {
				String word = String.format("Length of Stop Serial shall: >=3, <= 9-byte");
				DlgAlert.showCheckAlert(word,getBounds());
				return false;
			}
		}
		
		// Frame settings are checked only for protocol index 2: the length must be 8 to 1400 and
		// the time 100 to 10000.
		if (combUartProto.getSelectedIndex() == 2) {
			check = DlgAlert.textCheckNumber(txtFrameLen,8,1400);
			if (!check) {
				String word = String.format("FrameLen shall:>=8 <=%d",1400);
				DlgAlert.showCheckAlert(word,getBounds());
				return false;
			}
			
			check = DlgAlert.textCheckNumber(txtFrameTime,100,10000);
			if (!check) {
				String word = String.format("FrameTime shall:>=100 <=%d",10000);
				DlgAlert.showCheckAlert(word,getBounds());
				return false;
			}
			
			// Tag bytes are checked only while tags are enabled. Each must be a single hex byte,
			// which guarantees that updateDetail's radix-16 parse succeeds.
			if (combTagEn.getSelectedIndex() == 0) {
				check = DlgAlert.textCheckHexByte(txtTagStart);
				if (!check) {
					String word = String.format("TagStart shall be one Hex byte");
					DlgAlert.showCheckAlert(word,getBounds());
					return false;
				}
				
				check = DlgAlert.textCheckHexByte(txtTagEnd);
				if (!check) {
					String word = String.format("TagEnd shall be one Hex byte");
					DlgAlert.showCheckAlert(word,getBounds());
					return false;
				}
			}
		}

		// Xon and Xoff are checked only while software flow control is on, with the same
		// single-hex-byte rule as the tags.
		if (combSwFlowCtrl.getSelectedIndex() == 0) {
			check =DlgAlert.textCheckHexByte(txtXon);
			if (!check) {
				String word = String.format("Xon shall be one Hex byte");
				DlgAlert.showCheckAlert(word,getBounds());
				return false;
			}
			
			check = DlgAlert.textCheckHexByte(txtXoff);
			if (!check) {
				String word = String.format("Xoff shall be one Hex byte");
				DlgAlert.showCheckAlert(word,getBounds());
				return false;
			}
		}
		
		// The Serial-String option allows at most 9 hex bytes, and an empty string passes because
		// the minimum is 0.
		if (combCliGetin.getSelectedIndex() == 1) {
			check = DlgAlert.textCheckHexString(txtSerialString,0,9);
			if (!check) {
				String word = String.format("Length of Serial String shall: <= 9-byte");
				DlgAlert.showCheckAlert(word,getBounds());
				return false;
			}
		}
		
		// Any option other than Disable requires a wait time from 0 to 300.
		if (combCliGetin.getSelectedIndex() != 0) {
			check = DlgAlert.textCheckNumber(txtCliWaitTime,0,300);
			if (!check) {
				String word = String.format("Clie WaitTime shall:>=0 <=%d",300);
				DlgAlert.showCheckAlert(word,getBounds());
				return false;
			}
		}
		
		// With NTP on, the server text must be 1 to 49 characters, so an empty server is refused.
		if (combNTPEn.getSelectedIndex() == 0) {
			check = DlgAlert.textCheckString(txtNTPServer,1,49);
			if (!check) {
				String word = String.format("Length of NTP Server shall: <= 49-byte");
				DlgAlert.showCheckAlert(word,getBounds());
				return false;
			}
			
			check = DlgAlert.textCheckNumber(txtNTPPort,0,127);
			if (!check) {
				String word = String.format("NTP Port shall:>=1 <=%d",127);
				DlgAlert.showCheckAlert(word,getBounds());
				return false;
			}
		}
		
		// With heartbeat selected as enabled, the serial may be up to 38 hex bytes, and empty text
		// passes.
		if (combHeartBeatEn.getSelectedIndex() == 0) {
			check = DlgAlert.textCheckHexString(txtHeartBeatSerial,0,38);
			if (!check) {
				String word = String.format("HeartBeat serial shall:>=0 <=%d",38);
				DlgAlert.showCheckAlert(word, getBounds());
				return false;
			}
		}
		
		// Any registration mode above Disable allows a code of up to 128 hex bytes, and empty text
		// passes.
		if (combRegistMode.getSelectedIndex() > 0) {
			check = DlgAlert.textCheckHexString(txtRegistCode,0,128);
			if (!check) {
				String word = String.format("RegistCode shall:>=0 <=%d",128);
				DlgAlert.showCheckAlert(word, getBounds());
				return false;
			}
		}
		
		// With roaming on, the scan threshold must be 0 to 70 and the connect threshold 40 to 100.
		if (combWiFiRoamingEn.getSelectedIndex() == 0) {
			check = DlgAlert.textCheckNumber(txtScanRSSIThreshold, 0, 70);
			if (!check) {
				String word = String.format("Scan RSSI Threshold shall:>=0 <=70");
				DlgAlert.showCheckAlert(word, getBounds());
				return false;
			}
			
			check = DlgAlert.textCheckNumber(txtConnectRSSIThreshold, 40, 100);
			if(!check) {
				String word = String.format("Connect RSSI Threshold shall:>=40 <=100");
				DlgAlert.showCheckAlert(word, getBounds());
				return false;
			}
		}
		
		// Checked for the selected UART regardless of protocol, because updateDetail always saves
		// the gap time.
		check = DlgAlert.textCheckNumber(txtUartGapTime,10,1000);
		if (!check) {
			String word = String.format("Gap Time shall:>=10 <=1000");
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		
		// The field is enabled only for a TCP-SERVER socket. The upper limit comes from the
		// product, so a product limit of 5 accepts 1 to 5.
		if (txtMaxClientNum.isEnabled()) {
			int maxClientNum = DevType.maxSockClientNum(device.status.productID);
			check = DlgAlert.textCheckNumber(txtMaxClientNum,1,maxClientNum);
			if (!check) {
				String word = String.format("Max Client Number shall:>=1 <="+maxClientNum);
				DlgAlert.showCheckAlert(word, getBounds());
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Needs no inited check because it only touches widgets. Index 0 unlocks the server, the port
	 * and the offset combo; unlike most handlers, it reloads no stored text.
	 */
	private void combNTPEnChanged() {
		if (combNTPEn.getSelectedIndex() == 0) {
			EUtil.textEnable(txtNTPServer);
			EUtil.textEnable(txtNTPPort);
			combNTPGmt.setEnabled(true);
		} else {
			EUtil.textDisable(txtNTPServer);
			EUtil.textDisable(txtNTPPort);
			combNTPGmt.setEnabled(false);
		}
	}
	
	/**
	 * Locks or unlocks all six MQTT fields together without reloading their text, so anything
	 * typed survives a toggle.
	 */
	private void combMqttEnChanged() {
		if (combMqttEnable.getSelectedIndex() == 0) {
			EUtil.textEnable(txtMqttServer);
			EUtil.textEnable(txtMqttServerPort);
			EUtil.textEnable(txtMqttUserName);
			EUtil.textEnable(txtMqttPassword);
			EUtil.textEnable(txtMqttAccount);
			EUtil.textEnable(txtMqttGatewayId);
		} else {
			EUtil.textDisable(txtMqttServer);
			EUtil.textDisable(txtMqttServerPort);
			EUtil.textDisable(txtMqttUserName);
			EUtil.textDisable(txtMqttPassword);
			EUtil.textDisable(txtMqttAccount);
			EUtil.textDisable(txtMqttGatewayId);
		}
	}
}
