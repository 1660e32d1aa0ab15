/*
 * Shows a modal editor for one device's configuration, laid out as fixed-position panels for
 * system network, UART, socket, WiFi, LAN and mobile network, plus action buttons. The constructor
 * builds every widget, then _init publishes the dialog as the static instance, sets inited and,
 * 500 ms later, requests the configuration and fills the widgets through viewUpdate. The combo
 * handlers enable or disable dependent fields, and most of them do nothing until inited is true.
 * Confirm validates the fields, clones the device, writes the widgets into the clone through
 * deviceUpdate, checks the selected socket with checkProto2 and sends the clone. The live device
 * takes the clone's values only when the device reports success. The socket, import/export,
 * port-forward and fsetting buttons send their own requests straight away.
 */
package iotservice.ui;

import iotservice.device.DevHelper;
import iotservice.device.DevType;
import iotservice.device.Device;
import iotservice.device.jcmd.JcmdCB;
import iotservice.device.setup.SockSetup;
import iotservice.device.setup.SockStatus;
import iotservice.main.Resource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import util.EUtil;
import util.Lang;

/**
 * One editor per device; many callbacks reach the dialog through the static instance instead of
 * through this.
 */
public class DlgEditWifi extends JDialog {
	/**
	 * Set by _init to the most recently built dialog and never cleared, so if a second editor is
	 * built, callbacks from the first one act on the second.
	 */
	static DlgEditWifi instance = null;
	/**
	 * Stays false while the constructor sets combo models and selections; the change handlers that
	 * check it ignore the item events those calls fire, because the UART list, socket list and
	 * device data are not loaded yet.
	 */
	private boolean inited = false;

	/**
	 * Returns null until the first dialog has been built, and afterwards the most recently built
	 * one, even if it is hidden.
	 */
	public static DlgEditWifi sharedInstance() {
		return instance;
	}

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
    private JTextField txtUser;
    private JTextField txtPassword;
    private JTextField txtHostName;
    private JTextField txtIpAddress;
    private JTextField txtGateway;
    private JTextField txtDns;
    private JTextField txtUartBufsize;
    private JComboBox<String> combDhcp;
    private JComboBox<String> combBaudrate;
    private JComboBox<String> combDatabits;
    private JComboBox<String> combStopbits;
    private JComboBox<String> combParity;
    private JComboBox<String> combFlowCtrl;
    private JTextField txtServAddress;
    private JTextField txtLocalPort;
    private JTextField txtKeepAlive;
    private JTextField txtServerPort;
    private JTextField txtTimeout;
    private JTextField txtSockBufsize;
    JComboBox<String> comboSockName;
    JComboBox<String> combProtocol;
    private JComboBox<String> combRout;
    private JComboBox<String> combWifiMode;
    private JComboBox<String> combNetworkMode;
    private JComboBox<String> combUartNo;
    private JComboBox<String> combLanDhcpEn;
    private JCheckBox chckHideSsid;
    private JButton btnHttp;
    private JButton btnWifiScan;
    /**
     * Live device shown by the editor. Confirm and port-forward edits go to a clone and are copied
     * back with device.copy only after the device reports success.
     */
    Device device;
    /**
     * Route choices for the selected socket, rebuilt in comboSockNameChanged. combRout's indices
     * point into this array; deviceUpdate reads strRout[combRout index], so the array and the
     * combo model must be replaced together.
     */
    private String[] strRout;
    /**
     * Socket names behind comboSockName's model. deviceUpdate indexes it with the combo's selected
     * index, so it must always match the model currently set on the combo.
     */
    private String[] strSockName;
    private JButton btnNewSock;
    /**
     * Path of the last file chosen for import; the import request itself uses a local copy of the
     * same path.
     */
    protected String fileName;
    /**
     * Pending protocol-specific socket setup, left at package access. On Confirm, if it is
     * non-null, its HTTP, WEBSOCKET, MQTT or ALI-IOT fields are copied into the clone's socket of
     * the same name. It is then cleared, whether or not a match was found.
     */
    SockSetup sockHttpNew;
    private JPanel pnlMobileNet;
    private JComboBox<String> combAPN;
    private JComboBox<String> combVPN;
    private JComboBox<String> combEthWan;
    JCheckBox chckPortForwardEn;
    JButton btnPortForwardSetup;
    private JComboBox<String> combWiFiAPCH;
    private JComboBox<String> combGPIOEn;
    private JButton btnGPIOEdit;
    private JCheckBox chckTwoLan;
    private JComboBox<String> combAPNAuth;
    private JComboBox<String> combSimPin;
    /**
     * When true on Confirm, the prefix and suffix fields of sockUpdate are copied into the clone's
     * socket of the same name, and both fields are reset. sockUpdate must be non-null whenever
     * this flag is true, because its name is read.
     */
    boolean sockGpioUpdated = false;
    SockSetup sockUpdate = null;
    
    private JTextField txtAPWifiSSID;
    private JTextField txtAPWifiKey;
    private JTextField txtLanIpAddr;
    private JTextField txtLanMarsk;
    private JTextField txtSTAWifiSSID;
    private JTextField txtSTAWifiKey;
    private JTextField txtMask;
    private JTextField txtAPNUser;
    private JTextField txtAPNPassword;
    private JTextField txtVPNServer;
    private JTextField txtVPNUser;
    private JTextField txtVPNPassword;
    private JTextField txtLongitude;
    private JTextField txtLatitude;
    private JTextField txtSimPinCode;

	/**
	 * Create the dialog.
	 */
	public DlgEditWifi(Rectangle bounds, Device dev) {
		// Assigned before any widget is built because the UART combos below read
		// device.status.productID to choose their item lists.
		device = dev;
		setResizable(false);
		setTitle(Lang.DEVICESETTING[Lang.lang]);
		setModal(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold + "iot_title.png"));
		// A default 960x696 box is set first so that getBounds() supplies the size uiBoundFit fits
		// around the centre of the caller's rectangle.
		setBounds(100, 100, 960, 696);
		bounds = EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), getBounds());
		setBounds(bounds);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Null layout: every child below is placed by its own setBounds call, so moving a widget
		// means editing its coordinates.
		contentPanel.setLayout(null);
		
		JPanel panel = new JPanel();
		panel.setLayout(null);
		panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.SYSTEM[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.setBounds(14, 13, 276, 396);
		contentPanel.add(panel);
		
		JLabel label = new JLabel(Lang.USER[Lang.lang] + ":");
		label.setBounds(10, 26, 76, 15);
		panel.add(label);
		
		txtUser = new JTextField();
		txtUser.setHorizontalAlignment(SwingConstants.RIGHT);
		txtUser.setColumns(10);
		txtUser.setBounds(96, 23, 160, 21);
		panel.add(txtUser);
		
		JLabel label_1 = new JLabel(Lang.PASSWORD[Lang.lang] + ":");
		label_1.setBounds(10, 54, 76, 15);
		panel.add(label_1);
		
		txtPassword = new JTextField();
		txtPassword.setHorizontalAlignment(SwingConstants.RIGHT);
		txtPassword.setColumns(10);
		txtPassword.setBounds(96, 51, 160, 21);
		panel.add(txtPassword);
		
		JLabel label_2 = new JLabel(Lang.HOSTNAME[Lang.lang] + ":");
		label_2.setBounds(10, 82, 76, 15);
		panel.add(label_2);
		
		txtHostName = new JTextField();
		txtHostName.setHorizontalAlignment(SwingConstants.RIGHT);
		txtHostName.setColumns(10);
		txtHostName.setBounds(96, 79, 160, 21);
		panel.add(txtHostName);
		
		JLabel label_3 = new JLabel(Lang.DHCP[Lang.lang] + ":");
		label_3.setBounds(10, 110, 76, 15);
		panel.add(label_3);
		
		combDhcp = new JComboBox<String>();
		// Only SELECTED events are handled; Swing also fires a DESELECTED event for the old item,
		// and reacting to both would run the handler twice for one change.
		combDhcp.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED) {
					combDhcpChanged();
				}
			}
		});
		// The model is set after the listener is added, so the selection event from setModel
		// reaches combDhcpChanged, which returns at once because inited is still false.
		combDhcp.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrEnable()));
		combDhcp.setBounds(168, 107, 88, 21);
		panel.add(combDhcp);
		
		JLabel label_4 = new JLabel(Lang.IPADRESS[Lang.lang] + ":");
		label_4.setBounds(10, 138, 76, 15);
		panel.add(label_4);
		
		txtIpAddress = new JTextField();
		txtIpAddress.setHorizontalAlignment(SwingConstants.RIGHT);
		txtIpAddress.setColumns(10);
		txtIpAddress.setBounds(96, 135, 160, 21);
		panel.add(txtIpAddress);
		
		JLabel label_5 = new JLabel(Lang.GATEWAY[Lang.lang] + ":");
		label_5.setBounds(10, 194, 76, 15);
		panel.add(label_5);
		
		txtGateway = new JTextField();
		txtGateway.setHorizontalAlignment(SwingConstants.RIGHT);
		txtGateway.setColumns(10);
		txtGateway.setBounds(96, 191, 160, 21);
		panel.add(txtGateway);
		
		JLabel label_6 = new JLabel(Lang.DNS[Lang.lang] + ":");
		label_6.setBounds(10, 222, 76, 15);
		panel.add(label_6);
		
		txtDns = new JTextField();
		txtDns.setHorizontalAlignment(SwingConstants.RIGHT);
		txtDns.setColumns(10);
		txtDns.setBounds(96, 219, 160, 21);
		panel.add(txtDns);
		
		combNetworkMode = new JComboBox<String>();
		// Index 1 (Bridge) makes combNetworkModeChanged force the DHCP combo to index 1 and lock
		// it. deviceUpdate stores the selected text itself as the network mode.
		combNetworkMode.setModel(new DefaultComboBoxModel<String>(new String[] {"Router", "Bridge"}));
		combNetworkMode.setBounds(168, 247, 88, 21);
		panel.add(combNetworkMode);
		
		combNetworkMode.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED) {
					combNetworkModeChanged();
				}
			}
		});
		
		JLabel lblNetworkMode = new JLabel(Lang.NETWORKMODE[Lang.lang] + ":");
		lblNetworkMode.setBounds(10, 250, 111, 15);
		panel.add(lblNetworkMode);
		
		JLabel lblMask = new JLabel(Lang.MASK[Lang.lang] + ":");
		lblMask.setBounds(10, 166, 76, 15);
		panel.add(lblMask);
		
		txtMask = new JTextField();
		txtMask.setHorizontalAlignment(SwingConstants.RIGHT);
		txtMask.setColumns(10);
		txtMask.setBounds(96, 163, 160, 21);
		panel.add(txtMask);
		
		JLabel label_23 = new JLabel(Lang.LONGITUDE[Lang.lang] + ":");
		label_23.setBounds(10, 278, 88, 15);
		panel.add(label_23);
		
		txtLongitude = new JTextField();
		txtLongitude.setHorizontalAlignment(SwingConstants.RIGHT);
		txtLongitude.setColumns(10);
		txtLongitude.setBounds(103, 275, 153, 21);
		panel.add(txtLongitude);
		
		txtLatitude = new JTextField();
		txtLatitude.setHorizontalAlignment(SwingConstants.RIGHT);
		txtLatitude.setColumns(10);
		txtLatitude.setBounds(103, 303, 153, 21);
		panel.add(txtLatitude);
		
		JLabel label_24 = new JLabel(Lang.LATITUDE[Lang.lang] + ":");
		label_24.setBounds(10, 306, 88, 15);
		panel.add(label_24);
		
		JLabel lblSimPin = new JLabel("SIM Pin:");
		lblSimPin.setBounds(10, 334, 76, 15);
		panel.add(lblSimPin);
		
		combSimPin = new JComboBox<String>();
		combSimPin.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrEnable()));
		// Index 0 is treated as the enabled state by combSimPinChanged and deviceUpdate; the
		// default index 1 keeps the PIN code field off.
		combSimPin.setSelectedIndex(1);
		combSimPin.setBounds(168, 331, 88, 21);
		combSimPin.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED) {
					combSimPinChanged();
				}
			}
		});
		panel.add(combSimPin);
		
		JLabel lblSimPinCode = new JLabel("SIM Pin Code:");
		lblSimPinCode.setBounds(10, 362, 88, 15);
		panel.add(lblSimPinCode);
		
		txtSimPinCode = new JTextField();
		// Starts disabled and read-only to match the default SIM PIN selection; combSimPinChanged
		// toggles it later.
		txtSimPinCode.setEnabled(false);
		txtSimPinCode.setEditable(false);
		txtSimPinCode.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSimPinCode.setColumns(10);
		txtSimPinCode.setBounds(103, 359, 153, 21);
		panel.add(txtSimPinCode);
		
		JPanel panel_1 = new JPanel();
		panel_1.setLayout(null);
		panel_1.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.UART[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel_1.setBounds(14, 413, 276, 235);
		contentPanel.add(panel_1);
		
		JLabel label_7 = new JLabel(Lang.BAUDRATE[Lang.lang] + ":");
		label_7.setBounds(14, 59, 76, 15);
		panel_1.add(label_7);
		
		combBaudrate = new JComboBox<String>();
		// The baud list depends on the product; the default index 5 requires that list to hold at
		// least six entries, or setSelectedIndex throws.
		combBaudrate.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrBaudrate(device.status.productID)));
		combBaudrate.setSelectedIndex(5);
		combBaudrate.setBounds(166, 56, 94, 21);
		panel_1.add(combBaudrate);
		
		JLabel label_8 = new JLabel(Lang.DATABITS[Lang.lang] + ":");
		label_8.setBounds(14, 89, 76, 15);
		panel_1.add(label_8);
		
		combDatabits = new JComboBox<String>();
		combDatabits.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrDatabits(device.status.productID)));
		combDatabits.setBounds(166, 86, 94, 21);
		panel_1.add(combDatabits);
		
		JLabel label_9 = new JLabel(Lang.STOPBITS[Lang.lang] + ":");
		label_9.setBounds(14, 119, 76, 15);
		panel_1.add(label_9);
		
		combStopbits = new JComboBox<String>();
		combStopbits.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrStopbits()));
		combStopbits.setBounds(166, 116, 94, 21);
		panel_1.add(combStopbits);
		
		JLabel label_10 = new JLabel(Lang.PARITY[Lang.lang] + ":");
		label_10.setBounds(14, 147, 76, 15);
		panel_1.add(label_10);
		
		combParity = new JComboBox<String>();
		combParity.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrParity()));
		combParity.setBounds(166, 144, 94, 21);
		panel_1.add(combParity);
		
		JLabel label_11 = new JLabel(Lang.FLOWCTRL[Lang.lang] + ":");
		label_11.setBounds(14, 177, 94, 15);
		panel_1.add(label_11);
		
		combFlowCtrl = new JComboBox<String>();
		// DevHelper's cnvFromFlowCtrl and cnvToFlowCtrl map between device values and these three
		// positions, so their order must stay in step with those helpers.
		combFlowCtrl.setModel(new DefaultComboBoxModel<String>(new String[] {"Disable", "FlowCtrl", "Half-Duplex"}));
		combFlowCtrl.setSelectedIndex(1);
		combFlowCtrl.setBounds(166, 174, 94, 21);
		panel_1.add(combFlowCtrl);
		
		JLabel label_12 = new JLabel(Lang.BUFSIZE[Lang.lang] + ":");
		label_12.setBounds(14, 207, 94, 15);
		panel_1.add(label_12);
		
		txtUartBufsize = new JTextField();
		txtUartBufsize.setHorizontalAlignment(SwingConstants.RIGHT);
		txtUartBufsize.setColumns(10);
		txtUartBufsize.setBounds(132, 204, 128, 21);
		panel_1.add(txtUartBufsize);
		
		JLabel lblUartNo = new JLabel(Lang.UARTNO[Lang.lang] + ":");
		lblUartNo.setBounds(14, 27, 117, 15);
		panel_1.add(lblUartNo);
		
		combUartNo = new JComboBox<String>();
		// The model is filled in _init with one entry per device UART. Selecting an entry reloads
		// every UART field from the live device's setup for that UART.
		combUartNo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED) {
					combUartNoChanged();
				}
			}
		});
		combUartNo.setBounds(166, 24, 94, 21);
		panel_1.add(combUartNo);
		
		JPanel panel_2 = new JPanel();
		panel_2.setLayout(null);
		panel_2.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.SOCK[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel_2.setBounds(304, 13, 276, 413);
		contentPanel.add(panel_2);
		
		JLabel label_13 = new JLabel(Lang.SOCKNAME[Lang.lang] + ":");
		label_13.setBounds(14, 35, 117, 15);
		panel_2.add(label_13);
		
		comboSockName = new JComboBox<String>();
		// Switching sockets reloads all socket fields from the live device, so unsent edits to the
		// previously selected socket are lost.
		comboSockName.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED) {
					comboSockNameChanged();
				}
			}
		});
		comboSockName.setBounds(172, 32, 88, 21);
		panel_2.add(comboSockName);
		
		JLabel label_14 = new JLabel(Lang.PROTO[Lang.lang] + ":");
		label_14.setBounds(14, 68, 76, 15);
		panel_2.add(label_14);
		
		combProtocol = new JComboBox<String>();
		// The protocol listener is a separate class that receives this dialog, which is why
		// combProtocol and the related fields and methods are not private.
		combProtocol.addItemListener(new DlgEditWifiClosure6(this));
		// The protocol list depends on product and software version. combProtocolChanged,
		// updateCheck and deviceUpdate all branch on fixed positions (0 to 8) in this list, so its
		// order must match those checks.
		combProtocol.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrSockProto(dev.status.productID, dev.status.swVer, false)));
		combProtocol.setSelectedIndex(0);
		combProtocol.setBounds(138, 65, 122, 21);
		panel_2.add(combProtocol);
		
		JLabel label_15 = new JLabel(Lang.SERVADDR[Lang.lang] + ":");
		label_15.setBounds(14, 99, 95, 15);
		panel_2.add(label_15);
		
		txtServAddress = new JTextField();
		txtServAddress.setHorizontalAlignment(SwingConstants.RIGHT);
		txtServAddress.setColumns(10);
		txtServAddress.setBounds(120, 96, 140, 21);
		panel_2.add(txtServAddress);
		
		JLabel label_16 = new JLabel(Lang.SERVPORT[Lang.lang] + ":");
		label_16.setBounds(14, 130, 95, 15);
		panel_2.add(label_16);
		
		txtServerPort = new JTextField();
		txtServerPort.setHorizontalAlignment(SwingConstants.RIGHT);
		txtServerPort.setColumns(10);
		txtServerPort.setBounds(120, 127, 140, 21);
		panel_2.add(txtServerPort);
		
		JLabel label_17 = new JLabel(Lang.LOCALPORT[Lang.lang] + ":");
		label_17.setBounds(14, 164, 95, 15);
		panel_2.add(label_17);
		
		txtLocalPort = new JTextField();
		// Placeholder value only; viewUpdate replaces it with the socket's local port once the
		// configuration arrives.
		txtLocalPort.setText("0");
		txtLocalPort.setHorizontalAlignment(SwingConstants.RIGHT);
		txtLocalPort.setColumns(10);
		txtLocalPort.setBounds(120, 161, 140, 21);
		panel_2.add(txtLocalPort);
		
		JLabel label_18 = new JLabel(Lang.KEEPALIVE[Lang.lang] + ":");
		label_18.setBounds(14, 195, 95, 15);
		panel_2.add(label_18);
		
		txtKeepAlive = new JTextField();
		// Default keep-alive text, replaced by the socket's keepAlive in comboSockNameChanged.
		txtKeepAlive.setText("60");
		txtKeepAlive.setHorizontalAlignment(SwingConstants.RIGHT);
		txtKeepAlive.setColumns(10);
		txtKeepAlive.setBounds(120, 192, 140, 21);
		panel_2.add(txtKeepAlive);
		
		JLabel label_19 = new JLabel(Lang.TIMEOUT[Lang.lang] + ":");
		label_19.setBounds(14, 226, 95, 15);
		panel_2.add(label_19);
		
		txtTimeout = new JTextField();
		// Default timeout text, replaced by the socket's timeOut in comboSockNameChanged.
		txtTimeout.setText("300");
		txtTimeout.setHorizontalAlignment(SwingConstants.RIGHT);
		txtTimeout.setColumns(10);
		txtTimeout.setBounds(120, 223, 140, 21);
		panel_2.add(txtTimeout);
		
		JLabel label_20 = new JLabel(Lang.ROUT[Lang.lang] + ":");
		label_20.setBounds(14, 257, 95, 15);
		panel_2.add(label_20);
		
		combRout = new JComboBox<String>();
		combRout.setBounds(138, 254, 122, 21);
		panel_2.add(combRout);
		
		JLabel label_21 = new JLabel(Lang.BUFSIZE[Lang.lang] + ":");
		label_21.setBounds(14, 291, 95, 15);
		panel_2.add(label_21);
		
		txtSockBufsize = new JTextField();
		// Default buffer text, replaced by the socket's bufSize; updateCheck requires at least 32
		// and at most the product's buffer size.
		txtSockBufsize.setText("512");
		txtSockBufsize.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSockBufsize.setColumns(10);
		txtSockBufsize.setBounds(120, 288, 140, 21);
		panel_2.add(txtSockBufsize);
		
		JButton sockDel = new JButton(Lang.SOCKDEL[Lang.lang]);
		// A protected configuration disables every button that changes the device here: delete,
		// new socket, confirm, import and virtual path.
		if(dev.status.cfgProtected) {
			sockDel.setEnabled(false);
		}
		
		// Deleting takes two steps: a confirmation alert (result 1 means confirmed), then
		// doDelSock with a 5000 ms timeout. Only a 0 result removes the socket locally.
		sockDel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String word = String.format(Lang.ALERTSOCKDEL[Lang.lang], (String)comboSockName.getSelectedItem());
				DlgAlert alert = new DlgAlert(getBounds(), 3, 
						Lang.ALERTCONFIRM[Lang.lang], 
						word,
						new DlgAlertCB() {
					public void cb(int result) {
						if(result == 1) {
							// The name is read again inside the callback, so the socket that is
							// deleted is the one selected when the user confirms.
							String sockName = (String)comboSockName.getSelectedItem();
							// Both the setup and the status entry are looked up before the
							// request, so the callback removes exactly these objects from the two
							// lists.
							SockSetup sockSet = device.findSockSetup(sockName);
							SockStatus sockSta = device.findSockStatus(sockName);
							device.doDelSock(5000, new JcmdCB() {
								public void cb(int result) {
									if(result == 0) {
										device.sockSetupList.remove(sockSet);
										device.status.sockStatusList.remove(sockSta);
										// viewUpdate rebuilds the socket list and keeps the
										// selection by name when that name still exists; the
										// status dialog is refreshed as well.
										viewUpdate();
										DlgHelper.udpateDlgStatus(device);
									} else {
										DlgAlert alert = new DlgAlert(instance.getBounds(), 1, 
												Lang.ALERT[Lang.lang], 
												Lang.ALERTSETFAILED[Lang.lang],
												null);
										alert.setVisible(true);
									}
								}
							}, sockName);
						}
					}
				});
				alert.setVisible(true);
			}
		});
		sockDel.setBounds(143, 359, 117, 23);
		panel_2.add(sockDel);
		
		btnNewSock = new JButton(Lang.NEWSOCK[Lang.lang]);
		btnNewSock.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A blank socket for DlgNewSock to fill. Its confirmed flag is read right after
				// setVisible returns, which relies on that dialog blocking until it closes.
				SockSetup sock = new SockSetup("", dev.status.productID);
				// The null name asks about the whole device, so the new-socket dialog can restrict
				// the protocol choices when one-per-device protocol types are already in use.
				boolean bNewSock = device.hasNewSockType(null);
				DlgNewSock dlg = new DlgNewSock(getBounds(), sock, 
				        DevHelper.getStrRout(device, null), 
				        device.status.productID,
				        device.status.swVer,
				        bNewSock);
				dlg.setVisible(true);
				if(dlg.confirmed) {
					device.doAddSock(5000, new JcmdCB() {
						public void cb(int result) {
							if(result == 0) {
								// The socket enters the local list only after the device accepts
								// it, so a failed add leaves the list unchanged.
								device.sockSetupList.add(sock);
								viewUpdate();
								DlgHelper.udpateDlgStatus(device);
							} else {
								System.out.println("Update failed!");
								DlgAlert alert = new DlgAlert(instance.getBounds(), 1, 
										Lang.ALERT[Lang.lang], 
										Lang.ALERTSETFAILED[Lang.lang],
										null);
								alert.setVisible(true);
							}
						}
					}, sock);
				}
			}
		});
		btnNewSock.setBounds(14, 359, 117, 23);
		if(dev.status.cfgProtected) {
			btnNewSock.setEnabled(false);
		}
		panel_2.add(btnNewSock);
		
		btnHttp = new JButton("");
		// The pen button sits beside the protocol combo and stays hidden (set further down) until
		// a protocol that needs extra settings is selected.
		btnHttp.addActionListener(new DlgEditWifiClosure9(this, dev));
		btnHttp.setIcon(new ImageIcon(Resource.resFold + "pen_small.png"));
		btnHttp.setBounds(106, 63, 25, 25);
		panel_2.add(btnHttp);
		
		combGPIOEn = new JComboBox<String>();
		combGPIOEn.setModel(new DefaultComboBoxModel<String>(new String[] {"Enable", "Disable"}));
		// Index 1 (Disable) is the default; index 0 shows the "..." edit button through
		// combGPIOEnChanged, and deviceUpdate stores gpioEn as index 0.
		combGPIOEn.setSelectedIndex(1);
		combGPIOEn.setBounds(138, 322, 122, 21);
		panel_2.add(combGPIOEn);
		
		combGPIOEn.addItemListener(new DlgEditWifiClosure10(this));
		
		btnGPIOEdit = new JButton("...");
		btnGPIOEdit.addActionListener(new DlgEditWifiClosure11(this));
		btnGPIOEdit.setBounds(106, 319, 25, 27);
		panel_2.add(btnGPIOEdit);
		btnGPIOEdit.setVisible(false);
		
		JLabel lblGpio = new JLabel("DI/DO Ctrl:");
		lblGpio.setBounds(14, 325, 95, 15);
		panel_2.add(lblGpio);
		btnHttp.setVisible(false);
		
		JPanel panel_3 = new JPanel();
		panel_3.setLayout(null);
		panel_3.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel_3.setBounds(594, 543, 350, 105);
		contentPanel.add(panel_3);
		
		
		JButton btnConfirm = new JButton(Lang.CONFIRM[Lang.lang]);
		if(device.status.cfgProtected) {
			btnConfirm.setEnabled(false);
		}
		btnConfirm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean check;
				
				// Checks run in a fixed order: field formats, then LAN/WAN subnet overlap, then
				// local-port conflicts. Each one shows its own alert and stops the confirmation at
				// the first failure.
				check = updateCheck();
				if(!check) {
					return;
				}
				
				check = lanWanIPCheck();
				if(!check) {
					return;
				}
				
				// Safe to parse here because updateCheck has already limited the local port text
				// to 0–65535.
				int localPort = EUtil.strToInt(txtLocalPort.getText());
				check = sockPortCheck((String)comboSockName.getSelectedItem(), localPort);
				if(!check) {
					return;
				}
				
				// The configuration is built only after the user confirms, so cancelling the alert
				// leaves every field and the pending socket state untouched.
				DlgAlert alert = new DlgAlert(instance.getBounds(), 3, 
						Lang.ALERTCONFIRM[Lang.lang], 
						Lang.ALERTDOCONFIG[Lang.lang],
						new DlgAlertCB() {
					public void cb(int result) {
						if(result == 1) {
							System.out.println("Alert Confirmed");
							
							// Edits go into a clone so that a failed or rejected set leaves the
							// live device's values as they were.
							final Device newDev = Device.clone(device);
							
							// The pending setup is merged by its protocol name, ignoring case; any
							// other protocol, or a name not found in the clone, copies nothing,
							// yet the pending setup is still cleared.
							if(sockHttpNew != null) {
								SockSetup sock = newDev.findSockSetup(sockHttpNew.name);
								if(sock != null && sockHttpNew.protocol.equalsIgnoreCase("HTTP")) {
									sock.copyHttp(sockHttpNew);
								} else if(sock != null && sockHttpNew.protocol.equalsIgnoreCase("WEBSOCKET")) {
									sock.copyWebsocket(sockHttpNew);
								} else if(sock != null && sockHttpNew.protocol.equalsIgnoreCase("MQTT")) {
									sock.copyMqtt(sockHttpNew);
								} else if(sock != null && sockHttpNew.protocol.equalsIgnoreCase("ALI-IOT")) {
									sock.copyAliiot(sockHttpNew);
								}
								
								sockHttpNew = null;
							}
							
							if(sockGpioUpdated) {
								SockSetup sock = newDev.findSockSetup(sockUpdate.name);
								if(sock != null) {
									sock.prefixLen = sockUpdate.prefixLen;
									sock.prefixCode = sockUpdate.prefixCode;
									sock.suffixLen = sockUpdate.suffixLen;
									sock.suffixCode = sockUpdate.suffixCode;
								}
								sockGpioUpdated = false;
								sockUpdate = null;
							}
							
							// deviceUpdate runs after both merges, and checkProto2 after
							// deviceUpdate, so the protocol check sees the merged protocol fields
							// together with the protocol chosen in the combo.
							deviceUpdate(newDev);
							// A failed protocol check returns before any request is sent, and the
							// dialog stays open for the user to complete the settings.
							if(!checkProto2(newDev)) {
								return;
							}
							
							// Result 0 copies the clone into the live device, hides the dialog and
							// refreshes the status dialog. Result 8 does nothing and leaves the
							// dialog open. Any other result hides the dialog without copying.
							device.doSetConfig(5000, new JcmdCB() {
								public void cb(int result) {
									if(result == 0) {
										device.copy(newDev);
										instance.setVisible(false);
										DlgHelper.udpateDlgStatus(device);
									} else if(result == 8) {
										return;
									} else {
										System.out.println("Update Do nothing!");
										instance.setVisible(false);
									}
								}
					        }, newDev);
						} else {
							System.out.println("Alert Canceled");
						}
					}
				});
				alert.setVisible(true);
			}
		});
		btnConfirm.setBounds(10, 10, 107, 23);
		panel_3.add(btnConfirm);
		
		JButton btnExport = new JButton(Lang.EXPORT[Lang.lang]);
		btnExport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser jfc = new JFileChooser();
				jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				
				String workHome = EUtil.getWorkHome();
				
				// The chooser opens in the data folder under the work home; the user can still
				// browse anywhere.
				File dir = new File(workHome + "/data/");
				jfc.setCurrentDirectory(dir);
				
				FileNameExtensionFilter filter = new FileNameExtensionFilter(".xml", "xml");
				jfc.setFileFilter(filter);
				 
				int state = jfc.showDialog(new JLabel(), Lang.SELECT[Lang.lang]);
				if(state != JFileChooser.APPROVE_OPTION){
				    return;
				}
				
				File file = jfc.getSelectedFile();
				if(file != null) {
					String name = file.getAbsolutePath();
					int len = name.length();
					// The extension is appended when it is missing; for example, a chosen path
					// ".../cfg" becomes ".../cfg.xml", while ".../cfg.xml" is left as it is.
					if(!name.substring(len-4).equals(".xml")) {
						name += ".xml";
					}
					final String xmlName = name;
					
					// The waiting view is given 25000 ms, longer than the 5000 ms request timeout;
					// the callback hides it on both outcomes.
					Waiting.showView(getBounds(), 25000, instance, device.status.mac);
					device.doGetConfigXml(5000, new JcmdCB() {
						public void cb(int result) {
							Waiting.hideView();
							if(result == 0) {
								DlgAlert alert = new DlgAlert(getBounds(), 2, 
										Lang.INFOMATION[Lang.lang], 
										Lang.ALERTEXPORTOK[Lang.lang], 
										null);		
								alert.setVisible(true);
							} else {
								DlgAlert alert = new DlgAlert(getBounds(), 2, 
										Lang.INFOMATION[Lang.lang], 
										Lang.ALERTEXPORTFAIL[Lang.lang], 
										null);		
								alert.setVisible(true);
							}
						}
					}, xmlName);
				}
			}
		});
		btnExport.setBounds(10, 40, 107, 23);
		panel_3.add(btnExport);

		JButton btnDetail = new JButton(Lang.DETAIL[Lang.lang]);
		btnDetail.addActionListener(new DlgEditWifiClosure14(this));
		btnDetail.setBounds(252, 10, 90, 38);
		panel_3.add(btnDetail);
		
		JButton btnImport = new JButton(Lang.IMPORT[Lang.lang]);
		if(dev.status.cfgProtected) {
			btnImport.setEnabled(false);
		}
		btnImport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser jfc = new JFileChooser();
				jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				
				String workHome = EUtil.getWorkHome();
				
				File dir = new File(workHome + "/data/");
				jfc.setCurrentDirectory(dir);
				
				FileNameExtensionFilter filter = new FileNameExtensionFilter(".xml", "xml");
				jfc.setFileFilter(filter);
				 
				int state = jfc.showDialog(new JLabel(), Lang.SELECT[Lang.lang]);
				if(state != JFileChooser.APPROVE_OPTION){
				    return;
				}
								
				File file = jfc.getSelectedFile();
				if(file != null) {
					String name = file.getAbsolutePath();
					// Stored on the dialog; the request below uses the local name captured by the
					// callbacks.
					fileName = name;
					String word = String.format(Lang.ALERTIMPORTCONFIRM[Lang.lang], file.getName()); 
					DlgAlert alert = new DlgAlert(getBounds(), 3, 
						Lang.ALERTCONFIRM[Lang.lang], 
						word,
						new DlgAlertCB() {
					public void cb(int result) {
						if(result == 1) {
							// Only result 0 is acted on. It shows a finished notice and hides both
							// this editor and a visible status dialog, whose shown values no
							// longer match the imported configuration.
							device.doSetConfigXml(5000, new JcmdCB() {
								public void cb(int result) {
									if(result == 0) {
										DlgAlert alert = new DlgAlert(getBounds(), 2, 
												Lang.ALERTCONFIRM[Lang.lang], 
												Lang.ALERTIMPORTFINISHED[Lang.lang],
												null);
										alert.setVisible(true);
										instance.setVisible(false);
										DlgStatusWifi statusWifi =  DlgStatusWifi.sharedInstance();
										if(statusWifi != null && statusWifi.isVisible()) {
											statusWifi.setVisible(false);
										}
									}
								}
							}, name);
						}
					}
					});
					alert.setVisible(true);
				}
			}
		});
		btnImport.setBounds(131, 40, 107, 23);
		panel_3.add(btnImport);
		
		JButton btnCancel = new JButton(Lang.CANCEL[Lang.lang]);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				instance.setVisible(false);
			}
		});
		btnCancel.setBounds(131, 10, 107, 23);
		panel_3.add(btnCancel);
		
		JButton btnVcom = new JButton(Lang.VPATH[Lang.lang]);
		if(dev.status.cfgProtected) {
			btnVcom.setEnabled(false);
		}
		btnVcom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DlgVPathList vpathList = new DlgVPathList(getBounds(), device.status.mac);
				vpathList.setVisible(true);
			}
		});
		btnVcom.setBounds(252, 57, 90, 38);
		panel_3.add(btnVcom);
		
		JButton btnFsetupdate = new JButton(Lang.FSETUPDATE[Lang.lang]);
		btnFsetupdate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The update button passes true and the clear button below passes false; both
				// report the outcome in an alert and leave the dialog fields as they are.
				device.doFsetting(true, 5000, new JcmdCB() {
					public void cb(int result) {
						if(result != 0) {
							DlgAlert alert = new DlgAlert(instance.getBounds(), 1, 
									Lang.ALERT[Lang.lang], 
									Lang.ALERTSETFAILED[Lang.lang],
									null);
							alert.setVisible(true);
						} else {
							DlgAlert alert = new DlgAlert(instance.getBounds(), 2, 
									Lang.INFOMATION[Lang.lang], 
									Lang.SETSUCCESS[Lang.lang],
									null);
							alert.setVisible(true);
						}						
					}
				});
			}
		});
		btnFsetupdate.setBounds(10, 72, 107, 23);
		panel_3.add(btnFsetupdate);
		
		JButton btnFsetClear = new JButton(Lang.FSETCLEAR[Lang.lang]);
		btnFsetClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				device.doFsetting(false, 5000, new JcmdCB() {
					public void cb(int result) {
						if(result != 0) {
							DlgAlert alert = new DlgAlert(instance.getBounds(), 1, 
									Lang.ALERT[Lang.lang], 
									Lang.ALERTSETFAILED[Lang.lang],
									null);
							alert.setVisible(true);
						} else {
							DlgAlert alert = new DlgAlert(instance.getBounds(), 2, 
									Lang.INFOMATION[Lang.lang], 
									Lang.SETSUCCESS[Lang.lang],
									null);
							alert.setVisible(true);
						}
					}
				});
			}
		});
		btnFsetClear.setBounds(131, 72, 107, 23);
		panel_3.add(btnFsetClear);
		
		JPanel panel_4 = new JPanel();
		panel_4.setLayout(null);
		panel_4.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "WiFi", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel_4.setBounds(594, 13, 350, 229);
		contentPanel.add(panel_4);
		
		JLabel lblMode = new JLabel(Lang.MODE[Lang.lang] + ":");
		lblMode.setBounds(14, 23, 76, 15);
		panel_4.add(lblMode);
		
		combWifiMode = new JComboBox<String>();
		// The mode list depends on the product; the default index 1 requires at least two entries.
		// combWifiModeChanged converts the index to a mode string through DevHelper.
		combWifiMode.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrWifiMode(dev.status.productID)));
		combWifiMode.setSelectedIndex(1);
		combWifiMode.setBounds(166, 20, 170, 21);
		panel_4.add(combWifiMode);
		
		combWifiMode.addItemListener(new DlgEditWifiClosure20(this));
		
		JLabel lblWifiSSID = new JLabel(Lang.APSSID[Lang.lang] + ":");
		lblWifiSSID.setBounds(14, 50, 94, 15);
		panel_4.add(lblWifiSSID);
		
		txtAPWifiSSID = new JTextField();
		txtAPWifiSSID.setHorizontalAlignment(SwingConstants.RIGHT);
		txtAPWifiSSID.setColumns(10);
		txtAPWifiSSID.setBounds(103, 47, 151, 21);
		panel_4.add(txtAPWifiSSID);
		
		JLabel lblWifiKey = new JLabel(Lang.APKEY[Lang.lang] + ":");
		lblWifiKey.setBounds(14, 77, 94, 15);
		panel_4.add(lblWifiKey);
		
		txtAPWifiKey = new JTextField();
		txtAPWifiKey.setHorizontalAlignment(SwingConstants.RIGHT);
		txtAPWifiKey.setColumns(10);
		txtAPWifiKey.setBounds(103, 74, 233, 21);
		panel_4.add(txtAPWifiKey);
		
		btnWifiScan = new JButton(Lang.WIFISCAN[Lang.lang]);
		btnWifiScan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The scan dialog receives this dialog as well as the device, which lets it write
				// back into this dialog through its public methods.
				DlgWifiScan wifiScan = new DlgWifiScan(getBounds(), instance, device);
				wifiScan.setVisible(true);
			}
		});
		btnWifiScan.setBounds(14, 189, 322, 27);
		panel_4.add(btnWifiScan);
		
		JLabel lblStaSsid = new JLabel(Lang.STASSID[Lang.lang] + ":");
		lblStaSsid.setBounds(14, 133, 94, 15);
		panel_4.add(lblStaSsid);
		
		txtSTAWifiSSID = new JTextField();
		txtSTAWifiSSID.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSTAWifiSSID.setColumns(10);
		txtSTAWifiSSID.setBounds(103, 130, 233, 21);
		panel_4.add(txtSTAWifiSSID);
		
		txtSTAWifiKey = new JTextField();
		txtSTAWifiKey.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSTAWifiKey.setColumns(10);
		txtSTAWifiKey.setBounds(103, 158, 233, 21);
		panel_4.add(txtSTAWifiKey);
		
		JLabel lblStaKey = new JLabel(Lang.STAKEY[Lang.lang] + ":");
		lblStaKey.setBounds(14, 161, 94, 15);
		panel_4.add(lblStaKey);
		
		chckHideSsid = new JCheckBox(Lang.HIDE[Lang.lang]);
		chckHideSsid.setBounds(264, 44, 76, 27);
		panel_4.add(chckHideSsid);
		
		JLabel lblChannel = new JLabel(Lang.APCHANNEL[Lang.lang] + ":");
		lblChannel.setBounds(14, 105, 94, 15);
		panel_4.add(lblChannel);
		
		combWiFiAPCH = new JComboBox<String>();
		combWiFiAPCH.setMaximumRowCount(7);
		// Each position equals the channel number, with 0 meaning AUTO; viewUpdate and
		// deviceUpdate store the index directly, so "CH6" at index 6 is channel 6.
		combWiFiAPCH.setModel(new DefaultComboBoxModel<String>(new String[] {"AUTO", "CH1", "CH2", "CH3", "CH4", "CH5", "CH6", "CH7", "CH8", "CH9", "CH10", "CH11", "CH12", "CH13"}));
		combWiFiAPCH.setSelectedIndex(6);
		combWiFiAPCH.setBounds(166, 102, 170, 21);
		panel_4.add(combWiFiAPCH);
		
		JPanel panel_5 = new JPanel();
		panel_5.setLayout(null);
		panel_5.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.LAN[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel_5.setBounds(304, 439, 276, 209);
		contentPanel.add(panel_5);
		
		JLabel label_22 = new JLabel(Lang.IPADRESS[Lang.lang] + ":");
		label_22.setBounds(14, 32, 76, 15);
		panel_5.add(label_22);
		
		txtLanIpAddr = new JTextField();
		txtLanIpAddr.setHorizontalAlignment(SwingConstants.RIGHT);
		txtLanIpAddr.setColumns(10);
		txtLanIpAddr.setBounds(100, 29, 160, 21);
		panel_5.add(txtLanIpAddr);
		
		JLabel lblDhcp = new JLabel(Lang.DHCP[Lang.lang] + ":");
		lblDhcp.setBounds(14, 96, 76, 15);
		panel_5.add(lblDhcp);
		
		combLanDhcpEn = new JComboBox<String>();
		// Index 0 (Enable) is stored as lanDhcpEn true, index 1 as false.
		combLanDhcpEn.setModel(new DefaultComboBoxModel<String>(new String[] {"Enable", "Disable"}));
		combLanDhcpEn.setBounds(172, 91, 88, 21);
		panel_5.add(combLanDhcpEn);
		
		JLabel lblMarsk = new JLabel(Lang.MASK[Lang.lang] + ":");
		lblMarsk.setBounds(14, 63, 76, 15);
		panel_5.add(lblMarsk);
		
		txtLanMarsk = new JTextField();
		txtLanMarsk.setHorizontalAlignment(SwingConstants.RIGHT);
		txtLanMarsk.setColumns(10);
		txtLanMarsk.setBounds(100, 60, 160, 21);
		panel_5.add(txtLanMarsk);
		
		JLabel lblEthWan = new JLabel(Lang.ETHWAN[Lang.lang] + ":");
		lblEthWan.setBounds(14, 129, 76, 15);
		panel_5.add(lblEthWan);
		
		combEthWan = new JComboBox<String>();
		// deviceUpdate stores index 0 as ethWan 0; index 1 becomes 2 when the two-LAN box is
		// ticked, otherwise 1.
		combEthWan.setModel(new DefaultComboBoxModel<String>(new String[] {"Enable", "Disable"}));
		combEthWan.setSelectedIndex(0);
		combEthWan.setBounds(172, 124, 88, 21);
		panel_5.add(combEthWan);
		
		combEthWan.addItemListener(new DlgEditWifiClosure22(this));
		
		chckTwoLan = new JCheckBox(Lang.LANSEPARATE[Lang.lang]);
		// Starts disabled; combEthWanChanged enables it only when EthWan is set to Disable on a
		// product that supports two LANs.
		chckTwoLan.setEnabled(false);
		chckTwoLan.setBounds(127, 154, 133, 27);
		panel_5.add(chckTwoLan);
		
		pnlMobileNet = new JPanel();
		pnlMobileNet.setLayout(null);
		pnlMobileNet.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.MOBILENETWORK[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		pnlMobileNet.setBounds(594, 250, 350, 280);
		
		// Hidden until viewUpdate finds that the product supports a mobile network.
		pnlMobileNet.setVisible(false);
		contentPanel.add(pnlMobileNet);
		
		JLabel lblApn = new JLabel("APN:");
		lblApn.setBounds(14, 23, 76, 15);
		pnlMobileNet.add(lblApn);
		
		combAPN = new JComboBox<String>();
		// Editable, so the user can type an APN that is not in the list; getSelectedItem then
		// returns the typed text, which deviceUpdate stores.
		combAPN.setEditable(true);
		combAPN.setModel(new DefaultComboBoxModel<String>(new String[] {"3gnet", "cmnet", "ctnet"}));
		combAPN.setSelectedIndex(1);
		combAPN.setBounds(166, 20, 170, 21);
		pnlMobileNet.add(combAPN);
		
		JLabel lblApnUser = new JLabel("APN " + Lang.USER[Lang.lang] + ":");
		lblApnUser.setBounds(14, 78, 94, 15);
		pnlMobileNet.add(lblApnUser);
		
		txtAPNUser = new JTextField();
		txtAPNUser.setHorizontalAlignment(SwingConstants.RIGHT);
		txtAPNUser.setColumns(10);
		txtAPNUser.setBounds(132, 75, 204, 21);
		pnlMobileNet.add(txtAPNUser);
		
		JLabel lblApnPassword = new JLabel("APN " + Lang.PASSWORD[Lang.lang] + ":");
		lblApnPassword.setBounds(14, 105, 104, 15);
		pnlMobileNet.add(lblApnPassword);
		
		txtAPNPassword = new JTextField();
		txtAPNPassword.setHorizontalAlignment(SwingConstants.RIGHT);
		txtAPNPassword.setColumns(10);
		txtAPNPassword.setBounds(132, 102, 204, 21);
		pnlMobileNet.add(txtAPNPassword);
		
		JLabel lblVpn = new JLabel("VPN:");
		lblVpn.setBounds(14, 132, 94, 15);
		pnlMobileNet.add(lblVpn);
		
		txtVPNServer = new JTextField();
		txtVPNServer.setHorizontalAlignment(SwingConstants.RIGHT);
		txtVPNServer.setColumns(10);
		txtVPNServer.setBounds(132, 158, 204, 21);
		pnlMobileNet.add(txtVPNServer);
		
		JLabel lblVpnServer = new JLabel("PPTP " + Lang.VPNSERVER[Lang.lang] + ":");
		lblVpnServer.setBounds(14, 161, 104, 15);
		pnlMobileNet.add(lblVpnServer);
		
		combVPN = new JComboBox<String>();
		combVPN.setModel(new DefaultComboBoxModel<String>(new String[] {"Enable", "Disable"}));
		combVPN.setSelectedIndex(1);
		combVPN.setBounds(166, 129, 170, 21);
		pnlMobileNet.add(combVPN);
		
		combVPN.addItemListener(new DlgEditWifiClosure23(this));
		
		JLabel lblPptpUser = new JLabel("PPTP " + Lang.USER[Lang.lang] + ":");
		lblPptpUser.setBounds(14, 190, 104, 15);
		pnlMobileNet.add(lblPptpUser);
		
		txtVPNUser = new JTextField();
		txtVPNUser.setHorizontalAlignment(SwingConstants.RIGHT);
		txtVPNUser.setColumns(10);
		txtVPNUser.setBounds(132, 187, 204, 21);
		pnlMobileNet.add(txtVPNUser);
		
		txtVPNPassword = new JTextField();
		txtVPNPassword.setHorizontalAlignment(SwingConstants.RIGHT);
		txtVPNPassword.setColumns(10);
		txtVPNPassword.setBounds(132, 214, 204, 21);
		pnlMobileNet.add(txtVPNPassword);
		
		JLabel lblPptpPassword = new JLabel("PPTP " + Lang.PASSWORD[Lang.lang] + ":");
		lblPptpPassword.setBounds(14, 217, 112, 15);
		pnlMobileNet.add(lblPptpPassword);
		
		btnPortForwardSetup = new JButton(Lang.SETUP[Lang.lang] + " >>");
		btnPortForwardSetup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Port forwarding has its own flow, separate from Confirm: a clone with forwarding
				// switched on is edited in DlgPortForward and sent at once. On success it is
				// copied into the live device, but the widgets here are not reloaded.
				final Device newDev = Device.clone(device);
				newDev.sysSetup.portForwardEn = true;
				DlgPortForward dlg = new DlgPortForward(getBounds(), newDev);
				dlg.setVisible(true);
				if(dlg.confirmed) {
					device.doUpdatePortForward(5000, newDev, new JcmdCB() {
						public void cb(int result) {
							if(result == 0) {
								device.copy(newDev);
								
							} else {
								System.out.println("Update PortForward failed!");
								DlgAlert alert = new DlgAlert(instance.getBounds(), 1, 
										Lang.ALERT[Lang.lang], 
										Lang.ALERTSETFAILED[Lang.lang],
										null);
								alert.setVisible(true);
							}
						}
					});
				}
			}
		});
		btnPortForwardSetup.setBounds(211, 242, 125, 27);
		pnlMobileNet.add(btnPortForwardSetup);
		
		chckPortForwardEn = new JCheckBox(Lang.PORTFORWARDEN[Lang.lang]);
		// The checkbox's action listener is a separate class; viewUpdate enables the setup button
		// only while forwarding is on in the loaded configuration.
		chckPortForwardEn.addActionListener(new DlgEditWifiClosure25(this));
		chckPortForwardEn.setBounds(14, 244, 187, 27);
		pnlMobileNet.add(chckPortForwardEn);
		
		JLabel lblApnAuth = new JLabel("APN Auth:");
		lblApnAuth.setBounds(14, 50, 94, 15);
		pnlMobileNet.add(lblApnAuth);
		
		combAPNAuth = new JComboBox<String>();
		// Positions 0–3 are stored directly as apnAuth and restored with setSelectedIndex, so the
		// list order is the stored value.
		combAPNAuth.setModel(new DefaultComboBoxModel<String>(new String[] {"None", "PAP", "CHAP", "MS-CHAPv2"}));
		combAPNAuth.setSelectedIndex(1);
		combAPNAuth.setBounds(166, 47, 170, 21);
		pnlMobileNet.add(combAPNAuth);
		
		// Runs last because it reads and updates widgets that must all exist already.
		_init(dev);
	}

	/**
	 * Publishes the dialog, fills the UART list and starts the initial configuration load. The
	 * load runs on a java.util.Timer 500 ms later, and its success callback calls viewUpdate to
	 * fill every widget.
	 */
	private void _init(Device dev) {
		// instance and inited are set here, so callbacks using instance, and change handlers that
		// check inited, only start working from this point.
		instance = this;
		inited = true;
		device = dev;
		
		strSockName = DevHelper.getStrSockName(device);
		// A new socket is allowed only while the count is below the product's maximum and the
		// configuration is not protected; viewUpdate repeats this check after every reload.
		if(device.sockSetupList.size() < DevType.maxSockNum(device.status.productID) && !device.status.cfgProtected) {
			btnNewSock.setEnabled(true);
		} else {
			btnNewSock.setEnabled(false);
		}
		
		// The socket list is still empty and the protocol index is 0 at this point, so this call
		// only sets which address, port and timer fields are enabled.
		combProtocolChanged();
			
		// One entry per UART setup: two setups give "UART 1" and "UART 2". With exactly one entry
		// the combo is disabled because there is nothing to switch to.
		String[] list = new String[dev.uartSetup.length];
		for(int i=0;i<dev.uartSetup.length;i++) {
			list[i] = "UART " + (i+1);
		}
		combUartNo.setModel(new DefaultComboBoxModel<String>(list));
		combUartNo.setSelectedIndex(0);
		
		if(list.length == 1) {
			combUartNo.setEnabled(false);
		} else {
			combUartNo.setEnabled(true);
		}
		
		DevType.isSupportMobileNet(device.status.productID);
		combDhcpChanged();
		
		device.deleteSocket(true);
		// The waiting view is given 7000 ms, which covers the 500 ms delay plus the 5000 ms
		// request timeout.
		Waiting.showView(getBounds(), 7000, this, device.status.mac);
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				device.doGetConfig(5000, new JcmdCB() {
					public void cb(int result) {
						// On success the widgets are filled and the waiting view is closed. On
						// failure a connection alert is shown and the editor is hidden, because
						// there is no configuration to edit.
						if(result == 0) {
							viewUpdate();
							Waiting.hideView();
						} else {
							DlgAlert alert = new DlgAlert(getBounds(), 1, 
									Lang.ALERTCONNFAILED[Lang.lang], 
									Lang.ALERTDOAGAIN[Lang.lang],
									null);		
							Waiting.hideView();
							alert.setVisible(true);
							setVisible(false);
						} 
					}
				});
			}}, 500);
		
		// For this product the WiFi and VPN controls are disabled. viewUpdate disables them again
		// because its mode and VPN handlers would otherwise re-enable them.
		if (dev.status.productID.equalsIgnoreCase("EG46")) {
		    disableWiFiPane();
		    disableVPN();
		}
	}
	
	/**
	 * Disables every WiFi widget, both AP and STA fields and the scan button, whatever mode is
	 * selected.
	 */
	private void disableWiFiPane() {
	    combWifiMode.setEnabled(false);
        EUtil.textDisable(txtAPWifiSSID);
        chckHideSsid.setEnabled(false);
        EUtil.textDisable(txtAPWifiKey);
        combWiFiAPCH.setEnabled(false);
        EUtil.textDisable(txtSTAWifiSSID);
        EUtil.textDisable(txtSTAWifiKey);
        btnWifiScan.setEnabled(false);
	}
	
	/**
	 * Disables the PPTP VPN controls and the port-forwarding controls together.
	 */
	private void disableVPN() {
	    combVPN.setEnabled(false);
	    EUtil.textDisable(txtVPNServer);
	    EUtil.textDisable(txtVPNUser);
	    EUtil.textDisable(txtVPNPassword);
        chckPortForwardEn.setEnabled(false);
        btnPortForwardSetup.setEnabled(false);
	}

	/**
	 * Copies the live device into every widget. It is called after the initial load and after a
	 * socket is added or deleted, and it re-runs the change handlers so that enabled states follow
	 * the loaded values.
	 */
	public void viewUpdate() {
		txtUser.setText(device.sysSetup.user);
		txtPassword.setText(device.sysSetup.password);
		txtHostName.setText(device.sysSetup.hostName);
		txtIpAddress.setText(device.sysSetup.ipAddress);	
		txtMask.setText(device.sysSetup.mask);
		txtGateway.setText(device.sysSetup.gateWay);
		txtDns.setText(device.sysSetup.dns);
		// The UART fields show whichever UART is selected in combUartNo; that index must be within
		// device.uartSetup.
		int uartNo = combUartNo.getSelectedIndex();
		txtUartBufsize.setText(""+device.uartSetup[uartNo].bufSize);
		if(DevType.isSupportMobileNet(device.status.productID)) {
			combDhcp.setSelectedIndex(DevHelper.cnvFromBool(device.sysSetup.dhcpEn));
		} else {
			combDhcp.setSelectedIndex(DevHelper.cnvFromBool(device.sysSetup.dhcpEn));
		}
		combBaudrate.setSelectedIndex(DevHelper.cnvFromBaudrate(device.uartSetup[uartNo].baudrate, device.status.productID));
		combDatabits.setSelectedIndex(DevHelper.cnvFromDatabits(device.uartSetup[uartNo].databits, device.status.productID));
		combStopbits.setSelectedIndex(DevHelper.cnvFromStopbits(device.uartSetup[uartNo].stopbits));
		combParity.setSelectedIndex(DevHelper.cnvFromParity(device.uartSetup[uartNo].parity));
		combFlowCtrl.setSelectedIndex(DevHelper.cnvFromFlowCtrl(device.uartSetup[uartNo].flowCtrl));
			
		// The current socket name is taken before the model is rebuilt so that the selection
		// follows the name, not the position. For example, with "B" selected at index 1, deleting
		// "A" leaves ["B","C"], and "B" is found again at index 0.
		String name = cnvToSockName(comboSockName.getSelectedIndex());
		strSockName = DevHelper.getStrSockName(device);
		// The socket fields are reloaded only when at least one socket exists; otherwise the combo
		// keeps its earlier model.
		if(strSockName.length > 0) {
		    comboSockName.setModel(new DefaultComboBoxModel<String>(strSockName));
		    if(name == null) {
		        comboSockName.setSelectedIndex(0);
		    } else {
		        // If the remembered name no longer exists, for example because that socket was
		        // just deleted, cnvFromSockName falls back to index 0.
		        comboSockName.setSelectedIndex(cnvFromSockName(name));
		    }
			comboSockNameChanged();
		} 
		combDhcpChanged();
		
		if(device.sockSetupList.size() < DevType.maxSockNum(device.status.productID) && !device.status.cfgProtected) {
			btnNewSock.setEnabled(true);
		} else {
			btnNewSock.setEnabled(false);
		}
		
		// WiFi
		if(DevType.isSupportSTA(device.status.productID)) {
			combWifiMode.setSelectedItem(device.sysSetup.wifiMode);
		} else {
			combWifiMode.setSelectedItem(device.sysSetup.wifiMode);
		}
	
		chckHideSsid.setSelected(device.sysSetup.hideSsid);
		txtAPWifiSSID.setText(device.sysSetup.wifiAPSSID);
		txtAPWifiKey.setText(device.sysSetup.wifiAPKey);
		// Values outside 0–13 select AUTO: a stored channel of 14 shows AUTO, while 11 shows CH11.
		if(device.sysSetup.wifiAPCh < 0 || device.sysSetup.wifiAPCh > 13) {
			combWiFiAPCH.setSelectedIndex(0);
		} else {
			combWiFiAPCH.setSelectedIndex(device.sysSetup.wifiAPCh);
		}
		txtSTAWifiSSID.setText(device.sysSetup.wifiStaSSID);
		txtSTAWifiKey.setText(device.sysSetup.wifiStaKey);
		// Run after the mode and all four SSID/key fields are set, so that the enabled fields
		// match the loaded mode.
		combWifiModeChanged();

		// Network Mode
		if(!DevType.isSupportMobileNet(device.status.productID) && DevType.isSupportBridge(device.status.productID)) {
			combNetworkMode.setEnabled(true);
			combNetworkMode.setSelectedItem(device.sysSetup.networkMode);
			combNetworkModeChanged();
		} else {
			combNetworkMode.setEnabled(false);
		}
		
		// Mobile Network
		if(DevType.isSupportMobileNet(device.status.productID)) {
			pnlMobileNet.setVisible(true);
			combAPN.setSelectedItem(device.sysSetup.apn);
			combAPNAuth.setSelectedIndex(device.sysSetup.apnAuth);
			txtAPNUser.setText(device.sysSetup.apnUser);
			txtAPNPassword.setText(device.sysSetup.apnPasswrod);
			// vpnEn true selects index 0 (Enable); combVPNChanged then enables or disables the
			// PPTP fields to match.
			combVPN.setSelectedIndex(device.sysSetup.vpnEn ? 0 : 1);
			txtVPNServer.setText(device.sysSetup.pptpServer);
			txtVPNUser.setText(device.sysSetup.pptpUser);
			txtVPNPassword.setText(device.sysSetup.pptpPassword);
			combVPNChanged();
			// The setup button follows the stored flag, not the checkbox; after an edit the
			// checkbox's own listener decides the button state.
			chckPortForwardEn.setSelected(device.sysSetup.portForwardEn);
			if(!device.sysSetup.portForwardEn) {
				btnPortForwardSetup.setEnabled(false);
			} else {
				btnPortForwardSetup.setEnabled(true);
			}
		} else {
			pnlMobileNet.setVisible(false);
		}
		
		// Lan 
		txtLanIpAddr.setText(device.sysSetup.lanIpAddr);
		txtLanMarsk.setText(device.sysSetup.lanMarsk);
		combLanDhcpEn.setSelectedIndex(device.sysSetup.lanDhcpEn ? 0 : 1);
		if(DevType.isSupportETHWan(device.status.productID)) {
			// Stored ethWan 0 selects Enable, and 1 or 2 select Disable. combEthWanChanged then
			// ticks the two-LAN box only when ethWan is 2 and the product supports it.
			combEthWan.setSelectedIndex(device.sysSetup.ethWan==0 ? 0 : 1);
		} else {
			combEthWan.setSelectedIndex(1);
			combEthWan.setEnabled(false);
		}
		combEthWanChanged();
		
		txtLongitude.setText(device.sysSetup.longitude+"");
		txtLatitude.setText(device.sysSetup.latitude+"");
		
		// The loaded enable state is applied first and the handler run, then the code text is
		// filled, so the field is enabled or disabled before its text changes.
		if(DevType.SIMPinSupport(device.status.productID)) {
			combSimPin.setEnabled(true);
			combSimPin.setSelectedIndex(device.sysSetup.simPinEn ? 0 : 1);
			combSimPinChanged();
			txtSimPinCode.setText(device.sysSetup.simPinCode);
		} else {
			combSimPin.setEnabled(false);
			EUtil.textDisable(txtSimPinCode);
		}
		
		if (device.status.productID.equalsIgnoreCase("EG46")) {
		    disableWiFiPane();
		    disableVPN();
		}
	}
	
	/**
	 * Enables the two-LAN checkbox and restores its tick from the live device (ethWan 2) only when
	 * EthWan is set to Disable on a two-LAN product; in every other case it is cleared and
	 * disabled, so deviceUpdate cannot store 2.
	 */
	final void combEthWanChanged() {
		if(combEthWan.getSelectedIndex() == 1 && DevType.twoLANSupport(device.status.productID)) {
			chckTwoLan.setEnabled(true);
			chckTwoLan.setSelected(device.sysSetup.ethWan==2);
		} else {
			chckTwoLan.setSelected(false);
			chckTwoLan.setEnabled(false);
		}
	}
	
	/**
	 * Index 0 enables the three PPTP fields; any other index disables them. deviceUpdate copies
	 * them only when index 0 is selected.
	 */
	final void combVPNChanged() {
		if(combVPN.getSelectedIndex() == 0) {
			EUtil.textEnable(txtVPNServer);
			EUtil.textEnable(txtVPNUser); 
			EUtil.textEnable(txtVPNPassword);
		} else {
			EUtil.textDisable(txtVPNServer);
			EUtil.textDisable(txtVPNUser); 
			EUtil.textDisable(txtVPNPassword);
		}
	}

	/**
	 * Bridge (index 1) forces the DHCP combo to index 1 and locks it. That selection fires the
	 * DHCP listener, which enables the static IP, mask and gateway fields. Router unlocks the
	 * combo without changing its selection.
	 */
	private void combNetworkModeChanged() {
		if(combNetworkMode.getSelectedIndex() == 1) {
			combDhcp.setSelectedIndex(1);
			combDhcp.setEnabled(false);
		} else {
			combDhcp.setEnabled(true);
		}
		DevType.isSupportMobileNet(device.status.productID);
	}
	
	/**
	 * Index 0 enables the PIN code field and any other index disables it; updateCheck validates
	 * the code only for index 0.
	 */
	private void combSimPinChanged() {
		if(combSimPin.getSelectedIndex() == 0) {
			EUtil.textEnable(txtSimPinCode);
		} else {
			EUtil.textDisable(txtSimPinCode);
		}
	}
	
	/**
	 * Index 0 disables the static IP, mask and gateway fields. updateCheck skips disabled fields,
	 * and deviceUpdate writes these three only when index 1 is selected.
	 */
	private void combDhcpChanged() {
		if(!inited) return;
		
		if(combDhcp.getSelectedIndex() == 0) {
			EUtil.textDisable(txtIpAddress);
			EUtil.textDisable(txtMask);
			EUtil.textDisable(txtGateway);
		} else {
			EUtil.textEnable(txtIpAddress);
			EUtil.textEnable(txtMask);
			EUtil.textEnable(txtGateway);
		}
	}
	
	/**
	 * The index becomes a mode string through DevHelper: AP enables the AP fields and hide box,
	 * STA the STA fields and scan, APSTA all of them. Any other string, such as OFF, disables
	 * everything.
	 */
	final void combWifiModeChanged() {
		if(!inited) return;
		String wifiMode = DevHelper.cnvToWifiMode(combWifiMode.getSelectedIndex(), device.status.productID);
		if(wifiMode.equals("AP")) {
			EUtil.textEnable(txtAPWifiSSID);
			EUtil.textEnable(txtAPWifiKey);
			EUtil.textDisable(txtSTAWifiSSID);
			EUtil.textDisable(txtSTAWifiKey);
			chckHideSsid.setEnabled(true);
			btnWifiScan.setEnabled(false);
		} else if(wifiMode.equals("STA")) {
			EUtil.textDisable(txtAPWifiSSID);
			EUtil.textDisable(txtAPWifiKey);
			EUtil.textEnable(txtSTAWifiSSID);
			EUtil.textEnable(txtSTAWifiKey);
			chckHideSsid.setEnabled(false);
			btnWifiScan.setEnabled(true);
		} else if(wifiMode.equals("APSTA")) {
			EUtil.textEnable(txtAPWifiSSID);
			EUtil.textEnable(txtAPWifiKey);
			EUtil.textEnable(txtSTAWifiSSID);
			EUtil.textEnable(txtSTAWifiKey);
			chckHideSsid.setEnabled(true);
			btnWifiScan.setEnabled(true);
		} else {
			EUtil.textDisable(txtAPWifiSSID);
			EUtil.textDisable(txtAPWifiKey);
			EUtil.textDisable(txtSTAWifiSSID);
			EUtil.textDisable(txtSTAWifiKey);
			chckHideSsid.setEnabled(false);
			btnWifiScan.setEnabled(false);
		}
	}
	
	/**
	 * Reloads the UART fields from the live device for the newly selected UART. deviceUpdate
	 * writes only the UART selected at Confirm, so edits made to another UART before switching are
	 * not sent.
	 */
	private void combUartNoChanged() {
		if(!inited) return;
		int uartNo = combUartNo.getSelectedIndex();
		txtUartBufsize.setText(""+device.uartSetup[uartNo].bufSize);
		combBaudrate.setSelectedIndex(DevHelper.cnvFromBaudrate(device.uartSetup[uartNo].baudrate, device.status.productID));
		combDatabits.setSelectedIndex(DevHelper.cnvFromDatabits(device.uartSetup[uartNo].databits, device.status.productID));
		combStopbits.setSelectedIndex(DevHelper.cnvFromStopbits(device.uartSetup[uartNo].stopbits));
		combParity.setSelectedIndex(DevHelper.cnvFromParity(device.uartSetup[uartNo].parity));
		combFlowCtrl.setSelectedIndex(DevHelper.cnvFromFlowCtrl(device.uartSetup[uartNo].flowCtrl));
	}
	
	/**
	 * Shows the selected socket. It first enables every socket field, then loads values and
	 * protocol-based states, and finally locks everything again if the socket has a non-zero
	 * vcomEn. The pen button is hidden before the inited check so it starts hidden even during
	 * construction.
	 */
	private void comboSockNameChanged() {
		btnHttp.setVisible(false);
		if(!inited) return;
		
		EUtil.textEnable(txtServAddress);
		EUtil.textEnable(txtServerPort);
		EUtil.textEnable(txtLocalPort);
		EUtil.textEnable(txtKeepAlive);
		EUtil.textEnable(txtTimeout);
		EUtil.textEnable(txtSockBufsize);
		combProtocol.setEnabled(true);
		combRout.setEnabled(true);
		combGPIOEn.setEnabled(true);
		
	
		String name = (String)comboSockName.getSelectedItem();
		// The name always comes from strSockName, so the lookup is expected to find a socket; the
		// fields below read it without a null check.
		SockSetup sock = device.findSockSetup(name);
		
		txtServAddress.setText(sock.servAddress);
		txtServerPort.setText(sock.servPort + "");
		txtLocalPort.setText(sock.localPort + "");
		txtKeepAlive.setText(sock.keepAlive + "");
		txtTimeout.setText(sock.timeOut + "");
		txtSockBufsize.setText(sock.bufSize + "");
		// The protocol is selected by converting the stored name to its index for this product and
		// version. combProtocolChanged is then called directly so the field states follow even if
		// the index did not change and no event fired.
		combProtocol.setSelectedIndex(DevHelper.cnvFromSockProto(sock.protocol, device.status.productID, device.status.swVer));
		combProtocolChanged();
		strRout = DevHelper.getStrRout(device, sock);
		combRout.setModel(new DefaultComboBoxModel<String>(strRout));
		// A socket with no route shows the first route; an unknown route also falls back to index
		// 0 through cnvFromRout.
		if(sock.rout == null) {
			combRout.setSelectedIndex(0);
		} else {
			combRout.setSelectedIndex(cnvFromRout(sock.rout));
		}
		
		// The pen button's visibility is decided again from the stored protocol name, overriding
		// the index-based choice made just above in combProtocolChanged.
		if(sock.protocol.equals("HTTP") || sock.protocol.equals("MQTT") || sock.protocol.equals("WEBSOCKET") || sock.protocol.equals("ALI-IOT")) {
			btnHttp.setVisible(true);
		} else {
			btnHttp.setVisible(false);
		}
		// Products without GPIO support show Disable and lock the combo; combGPIOEnChanged then
		// shows or hides the "..." button to match.
		if(DevType.gpioSupport(device.status.productID)) {
			combGPIOEn.setSelectedIndex(sock.gpioEn ? 0 : 1);
		} else {
			combGPIOEn.setSelectedIndex(1);
			combGPIOEn.setEnabled(false);
		}
		combGPIOEnChanged();
		
		if(sock.vcomEn != 0) {
			EUtil.textDisable(txtServAddress);
			EUtil.textDisable(txtServerPort);
			EUtil.textDisable(txtLocalPort);
			EUtil.textDisable(txtKeepAlive);
			EUtil.textDisable(txtTimeout);
			EUtil.textDisable(txtSockBufsize);
			combProtocol.setEnabled(false);
			combRout.setEnabled(false);
			combGPIOEn.setEnabled(false);
		}
	}

	/**
	 * Linear search of the route list. With three routes and r equal to the third, it returns 2; a
	 * route not in the list returns 0, the first entry. r must not be null.
	 */
	public int cnvFromRout(String r) {
		int num = strRout.length;
		for (int i = 0; i < num; i++) {
			if (r.equals(strRout[i]))
				return i;
		}
		return 0;
	}

	/**
	 * Out-of-range indexes, including -1 for no selection, return the first route, so strRout must
	 * hold at least one entry.
	 */
	public String cnvToRout(int idx) {
		int num = strRout.length;
		if (idx >= 0 && idx < num)
			return strRout[idx];
		return strRout[0];
	}
	
	/**
	 * Same search over the socket names: an unknown name returns 0, and r must not be null.
	 */
	public int cnvFromSockName(String r) {
		int num = strSockName.length;
		for (int i = 0; i < num; i++) {
			if (r.equals(strSockName[i]))
				return i;
		}
		return 0;
	}

	/**
	 * Returns null only when there are no sockets, which viewUpdate reads as "select the first".
	 * With two names, index -1 or 5 returns the first name.
	 */
	public String cnvToSockName(int idx) {
		int num = strSockName.length;
		if(num == 0) return null;
		
		if (idx >= 0 && idx < num)
			return strSockName[idx];
		return strSockName[0];
	}
	
	/**
	 * Index 0 (Enable) shows the "..." edit button; Disable hides it.
	 */
	final void combGPIOEnChanged() {
		if(combGPIOEn.getSelectedIndex() == 0) {
			btnGPIOEdit.setVisible(true);
		} else {
			btnGPIOEdit.setVisible(false);
		}
	}
	
	/**
	 * Indexes 6–8 are protocols limited to one socket per device. If hasNewSockType reports one
	 * for the selected socket, an alert is shown and the combo goes back to the socket's stored
	 * protocol, which fires this handler again with the restored index. Otherwise it sets which
	 * fields are enabled: 8 disables address, ports, keep-alive and timeout; 0, 2 and 5 keep only
	 * the local port; 2 and 3 also disable keep-alive and timeout. These index sets must match
	 * updateCheck and deviceUpdate.
	 */
	final void combProtocolChanged() {
		if(!inited) return;
		int index = combProtocol.getSelectedIndex();
		if(index == 8 || index == 7 || index == 6) {
			String name = (String)comboSockName.getSelectedItem();
			if(device.hasNewSockType(name)) {
				DlgAlert dlg = new DlgAlert(getBounds(), 1, 
						Lang.ALERT[Lang.lang], 
						Lang.ALERTONESOCKET4THEPROTO[Lang.lang],
						null);
				dlg.setVisible(true);
				
				SockSetup ss = device.findSockSetup(name);
				combProtocol.setSelectedItem(ss.protocol);
				return;
			}
		}
		if(index == 8) {
			EUtil.textDisable(txtServAddress);
			EUtil.textDisable(txtServerPort);
			EUtil.textDisable(txtLocalPort);
		} else if(index == 0 || index == 2 || index == 5) {
			EUtil.textDisable(txtServAddress);
			EUtil.textDisable(txtServerPort);
			EUtil.textEnable(txtLocalPort);
		} else {
			EUtil.textEnable(txtServAddress);
			EUtil.textEnable(txtServerPort);
			EUtil.textEnable(txtLocalPort);
		}
		
		if(index == 8) {
			EUtil.textDisable(txtKeepAlive);
			EUtil.textDisable(txtTimeout);
		} else if(index == 2 || index == 3 || index == 5) {
			EUtil.textDisable(txtKeepAlive);
			EUtil.textDisable(txtTimeout);
		} else {
			EUtil.textEnable(txtKeepAlive);
			EUtil.textEnable(txtTimeout);
		}
	
		// The pen button is shown for indexes 4, 6, 7 and 8, the positions whose protocols have
		// extra settings.
		if(index == 4 || index == 6 || index == 7 || index == 8) {
			btnHttp.setVisible(true);
		} else {
			btnHttp.setVisible(false);
		}
	}
	
	/**
	 * Checks only the selected socket in the clone. WEBSOCKET needs a path and protocol; MQTT
	 * needs a client id and both topics; ALI-IOT needs a product key, device name, upload and down
	 * topics, and at least one of the two secrets. A blank product secret with a device secret set
	 * passes. Other protocols always pass.
	 */
	private boolean checkProto2(Device newDev) {
		String name = (String)comboSockName.getSelectedItem();
		SockSetup sock = newDev.findSockSetup(name);
		if(sock != null && sock.protocol.equalsIgnoreCase("WEBSOCKET")) {
			if(EUtil.isBlank(sock.wsPath) || EUtil.isBlank(sock.wsProtocol)) {
				String word = String.format(Lang.ALERTINPUTFORMAT[Lang.lang], Lang.WEBSOCKINFO[Lang.lang]);
				DlgAlert dlg = new DlgAlert(getBounds(), 1, 
						Lang.ALERT[Lang.lang], 
						word,
						null);		// Websocket info lost, please set the info!
				dlg.setVisible(true);
				return false;
			}
		} else if(sock != null && sock.protocol.equalsIgnoreCase("MQTT")) {
			if(EUtil.isBlank(sock.mqClientID) || EUtil.isBlank(sock.mqPublishTopic) || EUtil.isBlank(sock.mqSubscribeTopic)) {
				String word = String.format(Lang.ALERTINPUTFORMAT[Lang.lang], Lang.MQTTSOCKINFO[Lang.lang]);
				DlgAlert dlg = new DlgAlert(getBounds(), 1, 
						Lang.ALERT[Lang.lang], 
						word,
						null);		// MQTT info lost, please set the info!
				dlg.setVisible(true);
				return false;
			}
		} else if(sock != null && sock.protocol.equalsIgnoreCase("ALI-IOT")) {
			if(EUtil.isBlank(sock.productKey) || EUtil.isBlank(sock.deviceName) || (EUtil.isBlank(sock.productSecret) && EUtil.isBlank(sock.deviceSecret)) || EUtil.isBlank(sock.uploadTopic) || EUtil.isBlank(sock.downTopic)) {
				String word = String.format(Lang.ALERTINPUTFORMAT[Lang.lang], Lang.ALIIOTSOCKINFO[Lang.lang]);
				DlgAlert dlg = new DlgAlert(getBounds(), 1, 
						Lang.ALERT[Lang.lang], 
						word,
						null);		// Ali-iot info lost, please set the info!
				dlg.setVisible(true);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Writes the widgets into the clone. The status fields are mirrored for host name, DHCP, IP,
	 * gateway, DNS, UART config and socket protocol so that the status view matches after
	 * device.copy. Only the selected UART and the selected socket are written; all other entries
	 * keep the clone's values.
	 */
	private void deviceUpdate(Device newDev) {
	    newDev.sysSetup.user = txtUser.getText();
	    newDev.sysSetup.password = txtPassword.getText();
	    if(!txtHostName.getText().equals(newDev.sysSetup.hostName)) {
	        newDev.sysSetup.hostName = txtHostName.getText();
		    newDev.status.hostName = txtHostName.getText();
	    }
	    int index = combDhcp.getSelectedIndex();
	    if(DevHelper.cnvToBool(index) != newDev.sysSetup.dhcpEn) {
	    	newDev.sysSetup.dhcpEn = DevHelper.cnvToBool(index);
	    	newDev.status.dhcpEn = DevHelper.cnvToBool(index);
	    }
	    // Static addressing is written only for DHCP index 1; with index 0 the clone keeps its old
	    // IP, mask and gateway.
	    if(index == 1) {
		    if(!txtIpAddress.getText().equals(newDev.sysSetup.ipAddress)) {
		    	newDev.sysSetup.ipAddress = txtIpAddress.getText();
		    	newDev.status.ipAddress = txtIpAddress.getText();
		    }
		    if(!txtMask.getText().equals(newDev.sysSetup.mask)) {
		    	newDev.sysSetup.mask = txtMask.getText();
		    }
		    if(!txtGateway.getText().equals(newDev.sysSetup.gateWay)) {
		    	newDev.sysSetup.gateWay = txtGateway.getText();
		    	newDev.status.gateWay = txtGateway.getText();
		    }
	    }
	    if(!txtDns.getText().equals(newDev.sysSetup.dns)) {
	    	newDev.sysSetup.dns = txtDns.getText();
	    	newDev.status.dns = txtDns.getText();
	    }
	    
	    index = combSimPin.getSelectedIndex();
	    // With the SIM PIN off, the stored code is cleared to an empty string rather than kept.
	    if(index == 0) {
	    	newDev.sysSetup.simPinEn = true;
	    	newDev.sysSetup.simPinCode = txtSimPinCode.getText();
	    } else {
	    	newDev.sysSetup.simPinEn = false;
	    	newDev.sysSetup.simPinCode = "";
	    }
	    
	    int baud = DevHelper.cnvToBaudrate(combBaudrate.getSelectedIndex(), device.status.productID);
	    int databits = DevHelper.cnvToDatabits(combDatabits.getSelectedIndex(), device.status.productID);
	    int stopbits = DevHelper.cnvToStopbits(combStopbits.getSelectedIndex());
	    String parity = DevHelper.cnvToParity(combParity.getSelectedIndex());
	    int uartNo = combUartNo.getSelectedIndex();
	    // The status summary is rebuilt only when one of the four line settings changes. For
	    // example, 9600 baud, 8 data bits, 1 stop bit and parity P give "9600,8,1,P".
	    if(baud != newDev.uartSetup[uartNo].baudrate || databits != newDev.uartSetup[uartNo].databits || stopbits != newDev.uartSetup[uartNo].stopbits || !parity.equals(newDev.uartSetup[uartNo].parity)) {
	    	newDev.uartSetup[uartNo].baudrate = baud;
	    	newDev.uartSetup[uartNo].databits = databits;
	    	newDev.uartSetup[uartNo].stopbits = stopbits;
	    	newDev.uartSetup[uartNo].parity = parity;
	    	newDev.status.uartStatus[uartNo].uartCfg = baud+","+databits+","+stopbits+","+parity;
	    }
	    // Flow control and buffer size are written every time, even when unchanged.
	    newDev.uartSetup[uartNo].flowCtrl = DevHelper.cnvToFlowCtrl(combFlowCtrl.getSelectedIndex());
	    newDev.uartSetup[uartNo].bufSize = EUtil.strToInt(txtUartBufsize.getText());
	    
	    int idx = comboSockName.getSelectedIndex();
	    if(idx >= 0) {
			// The selected index is used directly as the position in strSockName, so that array
			// must match the combo model viewUpdate installed.
			String name = strSockName[comboSockName.getSelectedIndex()];
			SockSetup sock = newDev.findSockSetup(name);
			if(sock != null) {
				index = combProtocol.getSelectedIndex();
			    
			    // The index is converted back to a protocol name for this product and version, and
			    // the name is mirrored into the socket's status entry when one exists.
			    String protoUpdate = DevHelper.cnvToSockProto(index, device.status.productID, device.status.swVer);
			    if(!sock.protocol.equals(protoUpdate)) {
			    	sock.protocol = protoUpdate;
			    }
			    
			    SockStatus sockStatus = newDev.findSockStatus(name);
			    if(sockStatus != null) {
			    	sockStatus.protocol = sock.protocol;
			    }
			    
				// The local port is always written. The server address and port are written only
				// for protocols other than 0, 2 and 5, so for those three the clone keeps its
				// stored server values.
				if(index != 0 && index != 2 && index != 5) {
					sock.localPort = EUtil.strToInt(txtLocalPort.getText());
					sock.servAddress = txtServAddress.getText();
					sock.servPort = EUtil.strToInt(txtServerPort.getText());
				} else {
					sock.localPort = EUtil.strToInt(txtLocalPort.getText());
				}
				
				// Keep-alive and timeout are skipped for 2, 3 and 5. For index 8 they are written,
				// and because those fields are disabled they still hold the loaded values.
				if(index != 2 && index != 3 && index != 5) {
					sock.keepAlive = EUtil.strToInt(txtKeepAlive.getText());
					sock.timeOut = EUtil.strToInt(txtTimeout.getText());
				}
				
				sock.bufSize = EUtil.strToInt(txtSockBufsize.getText());
				
				sock.rout = strRout[combRout.getSelectedIndex()];
				sock.gpioEn = (combGPIOEn.getSelectedIndex() == 0) ? true : false;
			}
	    }
	    
	    // Each mode writes only its own fields: in AP mode the STA SSID and key keep the clone's
	    // values, and in STA mode the AP fields and hide flag do. Any other mode string is stored
	    // as OFF and writes no SSIDs.
	    String wifiMode = DevHelper.cnvToWifiMode(combWifiMode.getSelectedIndex(), device.status.productID);
	    if(wifiMode.equals("AP")) {
	    	newDev.sysSetup.wifiMode = "AP";
		    newDev.sysSetup.wifiAPSSID = txtAPWifiSSID.getText();
		    newDev.sysSetup.wifiAPKey = txtAPWifiKey.getText();
		    newDev.sysSetup.hideSsid = chckHideSsid.isSelected();
	    } else if(wifiMode.equals("STA")) {
	    	newDev.sysSetup.wifiMode = "STA";
		    newDev.sysSetup.wifiStaSSID = txtSTAWifiSSID.getText();
		    newDev.sysSetup.wifiStaKey = txtSTAWifiKey.getText();
	    } else if(wifiMode.equals("APSTA")) {
	    	newDev.sysSetup.wifiMode = "APSTA";
	    	newDev.sysSetup.wifiAPSSID = txtAPWifiSSID.getText();
		    newDev.sysSetup.wifiAPKey = txtAPWifiKey.getText();
		    newDev.sysSetup.wifiStaSSID = txtSTAWifiSSID.getText();
		    newDev.sysSetup.wifiStaKey = txtSTAWifiKey.getText();
		    newDev.sysSetup.hideSsid = chckHideSsid.isSelected();
	    } else {
	    	newDev.sysSetup.wifiMode = "OFF";
	    }
	    
	    if(DevType.isSupportMobileNet(newDev.status.productID)) {
		    newDev.sysSetup.apn = (String)combAPN.getSelectedItem();
		    newDev.sysSetup.apnAuth = combAPNAuth.getSelectedIndex();
		    newDev.sysSetup.apnUser = txtAPNUser.getText();
		    newDev.sysSetup.apnPasswrod = txtAPNPassword.getText();
		    newDev.sysSetup.vpnEn = (combVPN.getSelectedIndex() == 0);
		    // With the VPN disabled, the PPTP fields keep the clone's values, so disabling the VPN
		    // does not erase the stored server and credentials.
		    if(newDev.sysSetup.vpnEn) {
			    newDev.sysSetup.pptpServer = txtVPNServer.getText();
			    newDev.sysSetup.pptpUser = txtVPNUser.getText();
			    newDev.sysSetup.pptpPassword = txtVPNPassword.getText();
		    }
	    }
	    
	    newDev.sysSetup.lanIpAddr = txtLanIpAddr.getText();
	    newDev.sysSetup.lanMarsk = txtLanMarsk.getText();
	    newDev.sysSetup.lanDhcpEn = (combLanDhcpEn.getSelectedIndex() == 0);
	    // ethWan mapping: Enable gives 0; Disable gives 2 with the two-LAN box ticked, otherwise
	    // 1.
	    if(combEthWan.getSelectedIndex() == 0) {
	    	newDev.sysSetup.ethWan = 0;
	    } else if (chckTwoLan.isSelected()) {
	    	newDev.sysSetup.ethWan = 2;
	    } else {
	    	newDev.sysSetup.ethWan = 1;
	    }
	    
	    // Written even when the network-mode combo is disabled, so the loaded text is sent back
	    // unchanged.
	    newDev.sysSetup.networkMode = (String)combNetworkMode.getSelectedItem();
	    newDev.sysSetup.portForwardEn = chckPortForwardEn.isSelected();
	 
	    newDev.sysSetup.longitude = EUtil.strTof(txtLongitude.getText());
	    newDev.sysSetup.latitude = EUtil.strTof(txtLatitude.getText());
	    
	    // The channel is stored as its combo index: CH6 gives 6 and AUTO gives 0.
	    if(newDev.sysSetup.wifiAPCh != combWiFiAPCH.getSelectedIndex()) {
	    	newDev.sysSetup.wifiAPCh = combWiFiAPCH.getSelectedIndex();
	    } 
	}

	/**
	 * Checks the fields in a fixed order and shows an alert for the first failure. The static IP,
	 * mask and gateway are checked only when enabled, and DNS only when not blank. The server
	 * address, both SSIDs and the SIM PIN rules apply whatever the protocol or WiFi mode, so a
	 * disabled address field still needs 1–99 characters.
	 */
	private boolean updateCheck() {
	    boolean check;
	    
	    // User, password and host name must each have a length between 1 and 29.
	    check = DlgAlert.textCheckString(txtUser, 1, 29);
        if(!check) {
        	String word = String.format("Length of user shall:>0 <=%d", 29);
            DlgAlert.showCheckAlert(word, getBounds());
            return false;
        }
        
        check = DlgAlert.textCheckString(txtPassword, 1, 29);
        if(!check) {
            String word = String.format("Length of password shall:>0 <=%d", 29);
            DlgAlert.showCheckAlert(word, getBounds());
            return false;
        }
        
        check = DlgAlert.textCheckString(txtHostName, 1, 29);
        if(!check) {
            String word = String.format("Length of hostName shall:>0 <=%d", 29);
            DlgAlert.showCheckAlert(word, getBounds());
            return false;
        }
	        
        if(txtIpAddress.isEnabled()) {
            check = DlgAlert.textCheckIP(txtIpAddress);
            if(!check) {
                String word = String.format("Ip Address is invalid");
                DlgAlert.showCheckAlert(word, getBounds());
                return false;
            }
        }
            
	        if(txtMask.isEnabled()) {
	            check = DlgAlert.textCheckIP(txtMask);
	            if(!check) {
	                String word = String.format("Mask is invalid");
	                DlgAlert.showCheckAlert(word, getBounds());
	                return false;
	            }
	        }

	        if(txtGateway.isEnabled()) {
	            check = DlgAlert.textCheckIP(txtGateway);
	            if(!check) {
	                String word = String.format("Gateway is invalid");
	                DlgAlert.showCheckAlert(word, getBounds());
	                return false;
	            }
	        }
	        
	        // LAN IP and mask are always checked, whatever the EthWan or DHCP settings.
	        check = DlgAlert.textCheckIP(txtLanIpAddr);
            if(!check) {
                String word = String.format("Lan Ip is invalid");
                DlgAlert.showCheckAlert(word, getBounds());
                return false;
            }
            
            check = DlgAlert.textCheckIP(txtLanMarsk);
            if(!check) {
                String word = String.format("Lan Marsk is invalid");
                DlgAlert.showCheckAlert(word, getBounds());
                return false;
            }
	        
	        String str = txtDns.getText();
	        if(!EUtil.isBlank(str)) {
	            check = DlgAlert.textCheckIP(txtDns);
	            if(!check) {
	                String word = String.format("Dns is invalid");
	                DlgAlert.showCheckAlert(word, getBounds());
	                return false;
	            }
	        }

	        // Both buffer sizes share the range from 32 to the product's buffer size.
	        int maxSize = DevType.getBufferSize(device.status.productID);
	        check = DlgAlert.textCheckNumber(txtUartBufsize, 32, maxSize);
	        if(!check) {
	            String word = String.format("Uart Bufsize shall:>=32 <=%d", maxSize);
	            DlgAlert.showCheckAlert(word, getBounds());
	            return false;
	        }

	        check = DlgAlert.textCheckString(txtServAddress, 1, 99);
	        if(!check) {
	            String word = String.format("Length of Server Address shall:>0 <=%d", 99);
	            DlgAlert.showCheckAlert(word, getBounds());
	            return false;
	        }

	        check = DlgAlert.textCheckNumber(txtServerPort, 0, 65535);
	        if(!check) {
	            String word = String.format("Server Port shall:>=0 <=%d", 65535);
	            DlgAlert.showCheckAlert(word, getBounds());
	            return false;
	        }
	        
	        int index = combProtocol.getSelectedIndex();
	        String strPort = txtServerPort.getText();
	        // A server port of "0" is refused for protocol indexes 1, 3 and 4; the others may
	        // leave it at 0.
	        if( (index == 1 || index == 3 || index == 4) && strPort.equals("0")) {
	            String word = String.format("Server Port shall:!=0");
                DlgAlert.showCheckAlert(word, getBounds());
                return false;
	        }

	        check = DlgAlert.textCheckNumber(txtLocalPort, 0, 65535);
	        if(!check) {
	            String word = String.format("Local Port shall:>=0 <=%d", 65535);
	            DlgAlert.showCheckAlert(word, getBounds());
	            return false;
	        }
	        
	        strPort = txtLocalPort.getText();
	        // A local port of "0" is refused for indexes 0, 2 and 5, the protocols for which
	        // combProtocolChanged keeps only the local port enabled.
	        if( (index == 0 || index == 2 || index == 5) && strPort.equals("0")) {
	            String word = String.format("Local Port shall:!=0");
                DlgAlert.showCheckAlert(word, getBounds());
                return false;
	        }

	        check = DlgAlert.textCheckNumber(txtKeepAlive, 0, 10000000);
	        if(!check) {
	            String word = String.format("KeepAlive shall:>0 <%d", 10000000);
	            DlgAlert.showCheckAlert(word, getBounds());
	            return false;
	        }

	        check = DlgAlert.textCheckNumber(txtTimeout, 0, 600);
	        if(!check) {
	            String word = String.format("Timeout shall:>0 <%d", 600);
	            DlgAlert.showCheckAlert(word, getBounds());
	            return false;
	        }

	        maxSize = DevType.getBufferSize(device.status.productID);
	        check = DlgAlert.textCheckNumber(txtSockBufsize, 32, maxSize);
	        if(!check) {
	            String word = String.format("Sock Bufsize shall:>=32 <=%d", maxSize);
	            DlgAlert.showCheckAlert(word, getBounds());
	            return false;
	        }
            
            check = DlgAlert.textCheckString(txtAPWifiSSID, 1, 32);
            if(!check) {
                String word = String.format("WiFi SSID shall:<=32");
                DlgAlert.showCheckAlert(word, getBounds());
                return false;
            }
            
            // A failed key check is ignored when the field is empty, so the AP key may be left
            // blank or hold 8–64 characters.
            check = DlgAlert.textCheckHexString(txtAPWifiKey, 8, 64);
            if(!check) {
                String tmp = txtAPWifiKey.getText();
                if(tmp != null && !tmp.equals("")) {
                    String word = String.format("WiFi Key shall:>=8 <=64");
                    DlgAlert.showCheckAlert(word, getBounds());
                    return false;
                }
            }
            
            // The STA SSID must be 1–32 characters even when AP mode is selected and the field is
            // disabled.
            check = DlgAlert.textCheckString(txtSTAWifiSSID, 1, 32);
            if(!check) {
                String word = String.format("WiFi SSID shall:<=32");
                DlgAlert.showCheckAlert(word, getBounds());
                return false;
            }
            
            check = DlgAlert.textCheckHexString(txtSTAWifiKey, 0, 64);
            if(!check) {
                String word = String.format("WiFi Key shall:<=64");
                DlgAlert.showCheckAlert(word, getBounds());
                return false;
            }
            
            // With the PIN enabled, the code must be 4–8 digits: "1234" passes, while "123" and
            // "12a4" fail.
            if(combSimPin.getSelectedIndex() == 0) {
	            String code = txtSimPinCode.getText();
	            int len = code.length();
	            if(len < 4 || len > 8 || !EUtil.isNumber(code)) {
	            	String word = String.format("Sim Pin Code shall:4~8 byte Number");
	            	DlgAlert.showCheckAlert(word, getBounds());
	            	return false;
	            }
	        }
            
        return true;
	}

	/**
	 * Runs only when the WAN IP field is enabled (static addressing). It computes a network value
	 * for WAN and LAN from address and mask with EUtil.netZone, and rejects the pair when either
	 * value is 0 or both are equal.
	 */
	private boolean lanWanIPCheck() {
		if(txtIpAddress.isEnabled() && txtLanIpAddr.isEnabled()) {
			String wanIp = txtIpAddress.getText();
			String wanMask = txtMask.getText();
			String lanIp = txtLanIpAddr.getText();
			String lanMask = txtLanMarsk.getText();
			
			long wanNet = EUtil.netZone(wanIp, wanMask);
			long lanNet = EUtil.netZone(lanIp, lanMask);
			if(wanNet == 0 || lanNet == 0 || wanNet == lanNet) {
				String word = Lang.ALERTSAMESUBNET[Lang.lang];
				DlgAlert.showCheckAlert(word, getBounds());
				// It's not allowed to set the IP with the same network zone of Lan and Wan,
				// Please change the IP or Mask of Lan or Wan.					
				return false;
			}	
		}
		return true;
	}
	
	/**
	 * Checks the local port typed for the selected socket. An unchanged port passes at once.
	 * Otherwise any other socket using the same port as TCP-SERVER, UDP-SERVER or TELNETD is a
	 * conflict, as is an enabled telnet or web service port. For example, moving to port 502 while
	 * another TCP-SERVER socket uses 502 shows an alert naming that socket.
	 */
	public boolean sockPortCheck(String sockName, int localPort) {
		SockSetup sock = device.findSockSetup(sockName);
		
		if(sock != null && sock.localPort == localPort) {
			return true;
		}
		
		int num = device.sockSetupList.size();
		
		for(int i=0;i<num;i++) {
			SockSetup temp = device.sockSetupList.get(i);
			
			// The socket being edited is skipped; when the name is not found, sock is null and
			// every socket is compared.
			if(sock != null && sock.name.equals(temp.name)) {
				continue;
			}
			
			if(localPort == temp.localPort) {
				if(temp.protocol.equals("TCP-SERVER") || temp.protocol.equals("UDP-SERVER") || temp.protocol.equals("TELNETD")) {
					String word = String.format(Lang.ALERTLOCALPORT[Lang.lang], "SOCK " + temp.name);
					DlgAlert alter = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], word, null);
					alter.setVisible(true);
					return false;
				}
			}
			
		}
		// The service ports are compared only when their service is enabled, so a disabled telnet
		// or web server does not reserve its port.
		if((localPort == device.sysSetup.telnetPort && device.sysSetup.telnetEn == true) 
				|| (localPort == device.sysSetup.webPort && device.sysSetup.webEn == true)) {
			String word = String.format(Lang.ALERTLOCALPORT[Lang.lang], localPort == device.sysSetup.telnetPort ? "TelnetD" : "WebServer");
			DlgAlert alter = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], word, null);
			alter.setVisible(true);
			return false;
		}
		return true;
	}
	
	/**
	 * Sets only the STA SSID text. Nothing is sent until Confirm, and deviceUpdate writes it only
	 * in STA or APSTA mode.
	 */
	public void setSTAWifiSsid(String ssid) {
	    txtSTAWifiSSID.setText(ssid);
	}
}
