/*
 * Modal Swing dialog that loads a device's configuration, shows it in system, UART, socket and
 * network panels, and sends the edited values back to the device. The constructor builds an
 * absolute-positioned form, then _init fetches the configuration on a timer and viewUpdate fills
 * the widgets. Combo listeners such as comboSockNameChanged and combProtocolChanged enable or
 * disable fields as selections change. On confirm, updateCheck validates the text, deviceUpdate
 * copies the form into a clone of the device, checkProto2 checks protocol-specific socket
 * settings, and doSetConfig sends the clone. The clone replaces the live device only when that
 * call reports state 0, and the static instance field and the inited flag are state that listeners
 * and callbacks depend on.
 */
package iotservice.ui;

import iotservice.device.DevHelper;
import iotservice.device.DevType;
import iotservice.device.Device;
import iotservice.device.jcmd.JcmdCB;
import iotservice.device.setup.SockSetup;
import iotservice.device.setup.SockStatus;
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
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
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
 * Edits one device; the widgets are fields so that listeners, viewUpdate and deviceUpdate can read
 * and write them after the constructor returns.
 */
public class DlgEditGprs extends JDialog {

	/**
	 * Set to the newest dialog in _init and read by sharedInstance and by the confirm and import
	 * callbacks, which position alerts against it or hide it; null until the first dialog is
	 * built.
	 */
	static DlgEditGprs instance = null;
	/**
	 * Stays false while the constructor fills combo boxes, so listeners fired by setModel or
	 * setSelectedIndex return early in combUartNoChanged, comboSockNameChanged and
	 * combProtocolChanged; _init sets it before any device data is loaded into the form.
	 */
	private boolean inited = false;
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField txtWelcome;
	private JTextField txtHostName;
	private JComboBox<String> combBaudrate;
	private JComboBox<String> combDatabits;
	private JComboBox<String> combStopbits;
	private JComboBox<String> combParity;
	private JComboBox<String> combFlowCtrl;
	
	private JComboBox<String> combUartNo;
	private JTextField txtServAddress;
	private JTextField txtServerPort;
	private JTextField txtSockBurstTimeout;
	private JComboBox<String> comboSockName;
	private JComboBox<String> combProtocol;
	
	private JComboBox<String> combRout;
	private JButton btnHttp;
	
	/**
	 * The live device; edits go into a clone, and this object is only overwritten through
	 * device.copy after doSetConfig reports state 0.
	 */
	Device device;

	/**
	 * Route names for the selected socket, rebuilt in comboSockNameChanged; combRout's model is
	 * built from this array, so a combo index is used directly as an index into it.
	 */
	private String[] strRout;
	/**
	 * Socket names from DevHelper.getStrSockName; viewUpdate builds comboSockName's model from
	 * this array, which lets deviceUpdate index it with the combo's selected index.
	 */
	private String[] strSockName;
	/**
	 * Absolute path of the last XML file chosen for import.
	 */
	protected String fileName;
	private JTextField txtUartHeartBeatTime;
	private JTextField txtUartHeartBeatCode;
	private JTextField txtSockHeartBeatTime;
	/**
	 * Package-private, like txtRegistCode below, so other classes in iotservice.ui can reach these
	 * two fields.
	 */
	JTextField txtSockHeartBeatCode;
	JTextField txtRegistCode;
	private JTextField txtDataTagCode;
	private JComboBox<String> combUartProto;
	private JComboBox<String> combRegistMode;
	private JComboBox<String> combSockConnMode;
	private JComboBox<String> combDataTagEn;
	private JTextField txtIOTTimeStartHour;
	private JTextField txtIOTTimeStartMin;
	private JTextField txtIOTTimeEndHour;
	private JTextField txtIOTTimeEndMin;
	private JButton btnRegistCode;
	private JTextField txtLongitude;
	private JTextField txtLatitude;
	/**
	 * Working copy of one socket made when the pen button opens a protocol header dialog; on
	 * confirm its HTTP, WebSocket, MQTT or ALI-IOT settings are merged into the device clone by
	 * socket name. Stays null if that button is never used.
	 */
	SockSetup sockHttpNew;
	private JTextField txtAPNPasswd;
	private JTextField txtSMSID;
	private JTextField txtSMSPhone;
	private JTextField txtAPNUser;
	private JComboBox<String> combSMSStatus;
	private JComboBox<String> combAPN;

	private JComboBox<String> combSecurity;

	private JButton btnHBCode;
	private JButton btnHis;
	private JTextField txtSecuKey;


	/**
	 * Returns the most recently constructed dialog, or null if none has been built yet.
	 */
	public static DlgEditGprs sharedInstance(){
		return instance;
	}
	
	/**
	 * Create the dialog.
	 */
	public DlgEditGprs(Rectangle bounds, Device dev) {
		// Stored before any widget is built because the constructor reads device.status for combo
		// contents and button states.
		device = dev;
		
		setResizable(false);
		setTitle(Lang.DEVICESETTING[Lang.lang]);
		setModal(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold + "iot_title.png"));
		// The fixed 688x703 size is set first so that EUtil.uiBoundFit receives it together with
		// the center of the caller's bounds; the returned rectangle places the dialog.
		setBounds(100, 100, 688, 703);
		
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), this.getBounds()));
		
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Null layouts here and in every panel place each component at the pixel bounds given to
		// setBounds.
		contentPanel.setLayout(null);
		
		JPanel panelSys = new JPanel();
		panelSys.setLayout(null);
		panelSys.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.SYSTEM[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panelSys.setBounds(10, 10, 317, 188);
		contentPanel.add(panelSys);
		
		JLabel lblWelcome = new JLabel(Lang.WELCOME[Lang.lang] + ":");
		lblWelcome.setBounds(14, 29, 76, 15);
		panelSys.add(lblWelcome);
		
		txtWelcome = new JTextField();
		txtWelcome.setHorizontalAlignment(SwingConstants.RIGHT);
		txtWelcome.setColumns(10);
		txtWelcome.setBounds(107, 26, 196, 21);
		panelSys.add(txtWelcome);
		
		JLabel lblSleepTime = new JLabel(Lang.HOSTNAME[Lang.lang] + ":");
		lblSleepTime.setBounds(14, 60, 88, 15);
		panelSys.add(lblSleepTime);
		
		txtHostName = new JTextField();
		txtHostName.setHorizontalAlignment(SwingConstants.RIGHT);
		txtHostName.setColumns(10);
		txtHostName.setBounds(107, 57, 196, 21);
		panelSys.add(txtHostName);
		
		JLabel lblIOTTime = new JLabel(Lang.IOTTIME[Lang.lang]+":");
		lblIOTTime.setBounds(12, 157, 76, 15);
		panelSys.add(lblIOTTime);
		
		// Hour and minute fields start at 0; viewUpdate only replaces them when the stored time
		// splits into exactly two parts.
		txtIOTTimeStartHour = new JTextField();
		txtIOTTimeStartHour.setText("0");
		txtIOTTimeStartHour.setHorizontalAlignment(SwingConstants.RIGHT);
		txtIOTTimeStartHour.setColumns(10);
		txtIOTTimeStartHour.setBounds(139, 154, 25, 21);
		panelSys.add(txtIOTTimeStartHour);
		
		txtIOTTimeStartMin = new JTextField();
		txtIOTTimeStartMin.setText("0");
		txtIOTTimeStartMin.setHorizontalAlignment(SwingConstants.RIGHT);
		txtIOTTimeStartMin.setColumns(10);
		txtIOTTimeStartMin.setBounds(178, 154, 25, 21);
		panelSys.add(txtIOTTimeStartMin);
		
		JLabel lblTilde = new JLabel("~");
		lblTilde.setHorizontalAlignment(SwingConstants.CENTER);
		lblTilde.setBounds(209, 155, 25, 18);
		panelSys.add(lblTilde);
		
		txtIOTTimeEndHour = new JTextField();
		txtIOTTimeEndHour.setText("0");
		txtIOTTimeEndHour.setHorizontalAlignment(SwingConstants.RIGHT);
		txtIOTTimeEndHour.setColumns(10);
		txtIOTTimeEndHour.setBounds(239, 154, 25, 21);
		panelSys.add(txtIOTTimeEndHour);
		
		JLabel lblColonEnd = new JLabel(":");
		lblColonEnd.setBounds(266, 155, 8, 18);
		panelSys.add(lblColonEnd);
		
		txtIOTTimeEndMin = new JTextField();
		txtIOTTimeEndMin.setText("0");
		txtIOTTimeEndMin.setHorizontalAlignment(SwingConstants.RIGHT);
		txtIOTTimeEndMin.setColumns(10);
		txtIOTTimeEndMin.setBounds(278, 154, 25, 21);
		panelSys.add(txtIOTTimeEndMin);
		
		JLabel lblColonStart = new JLabel(":");
		lblColonStart.setBounds(167, 155, 8, 18);
		panelSys.add(lblColonStart);
		
		JLabel lblLongitude = new JLabel(Lang.LONGITUDE[Lang.lang] + ":");
		lblLongitude.setBounds(14, 91, 88, 15);
		panelSys.add(lblLongitude);
		
		txtLongitude = new JTextField();
		txtLongitude.setHorizontalAlignment(SwingConstants.RIGHT);
		txtLongitude.setColumns(10);
		txtLongitude.setBounds(107, 88, 196, 21);
		panelSys.add(txtLongitude);
		
		JLabel lblLatitude = new JLabel(Lang.LATITUDE[Lang.lang] + ":");
		lblLatitude.setBounds(14, 122, 88, 15);
		panelSys.add(lblLatitude);
		
		txtLatitude = new JTextField();
		txtLatitude.setHorizontalAlignment(SwingConstants.RIGHT);
		txtLatitude.setColumns(10);
		txtLatitude.setBounds(107, 119, 196, 21);
		panelSys.add(txtLatitude);
		
		JPanel panelUart = new JPanel();
		panelUart.setLayout(null);
		panelUart.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.UART[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelUart.setBounds(10, 199, 317, 326);
		contentPanel.add(panelUart);
		
		JLabel lblBaudrate = new JLabel(Lang.BAUDRATE[Lang.lang] + ":");
		lblBaudrate.setBounds(14, 52, 76, 15);
		panelUart.add(lblBaudrate);
		
		combBaudrate = new JComboBox<String>();
		// Baud and data bit lists depend on the product ID; index 5 is only a starting choice,
		// replaced by viewUpdate once the configuration arrives, and setSelectedIndex needs the
		// list to hold at least six entries.
		combBaudrate.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrBaudrate(dev.status.productID)));
		combBaudrate.setSelectedIndex(5);
		combBaudrate.setBounds(166, 49, 137, 21);
		panelUart.add(combBaudrate);
		
		JLabel lblDatabits = new JLabel(Lang.DATABITS[Lang.lang] + ":");
		lblDatabits.setBounds(14, 85, 76, 15);
		panelUart.add(lblDatabits);
		
		combDatabits = new JComboBox<String>();
		combDatabits.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrDatabits(device.status.productID)));
		combDatabits.setBounds(166, 82, 137, 21);
		panelUart.add(combDatabits);
		
		JLabel lblStopbits = new JLabel(Lang.STOPBITS[Lang.lang] + ":");
		lblStopbits.setBounds(14, 118, 76, 15);
		panelUart.add(lblStopbits);
		
		combStopbits = new JComboBox<String>();
		combStopbits.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrStopbits()));
		combStopbits.setBounds(166, 115, 137, 21);
		panelUart.add(combStopbits);
		
		JLabel lblParity = new JLabel(Lang.PARITY[Lang.lang] + ":");
		lblParity.setBounds(14, 151, 76, 15);
		panelUart.add(lblParity);
		
		combParity = new JComboBox<String>();
		combParity.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrParity()));
		combParity.setBounds(166, 148, 137, 21);
		panelUart.add(combParity);
		
		JLabel lblFlowCtrl = new JLabel(Lang.FLOWCTRL[Lang.lang] + ":");
		lblFlowCtrl.setBounds(14, 184, 94, 15);
		panelUart.add(lblFlowCtrl);
		
		combFlowCtrl = new JComboBox<String>();
		// Indexes of this list are converted by DevHelper.cnvFromFlowCtrl and cnvToFlowCtrl, so
		// reordering the entries changes the stored value.
		combFlowCtrl.setModel(new DefaultComboBoxModel<String>(new String[] {"Disable", "FlowCtrl", "Half-Duplex"}));
		combFlowCtrl.setSelectedIndex(1);
		combFlowCtrl.setBounds(166, 181, 137, 21);
		panelUart.add(combFlowCtrl);
		
		JLabel lblUartNo = new JLabel(Lang.UARTNO[Lang.lang] + ":");
		lblUartNo.setBounds(14, 21, 76, 15);
		panelUart.add(lblUartNo);
		
		combUartNo = new JComboBox<String>();
		// Only SELECTED events are handled, so a selection change reloads the UART fields once
		// instead of also on the DESELECTED event.
		combUartNo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED)
					combUartNoChanged();
			}
		});
		combUartNo.setBounds(166, 18, 137, 21);
		panelUart.add(combUartNo);
		
		JLabel lblUartProto = new JLabel(Lang.UARTPROTO[Lang.lang] + ":");
		lblUartProto.setBounds(14, 218, 94, 15);
		panelUart.add(lblUartProto);
		
		combUartProto = new JComboBox<String>();
		// Index 0 maps to the protocol string NONE and 1 to Modbus in viewUpdate and deviceUpdate;
		// any stored value other than NONE shows as Modbus.
		combUartProto.setModel(new DefaultComboBoxModel<String>(new String[] {"NONE", "Modbus"}));
		combUartProto.setSelectedIndex(0);
		combUartProto.setBounds(166, 215, 137, 21);
		panelUart.add(combUartProto);
		
		JLabel lblHearbeatTime = new JLabel(Lang.HEARTBEATTIME[Lang.lang] + ":");
		lblHearbeatTime.setBounds(14, 251, 104, 15);
		panelUart.add(lblHearbeatTime);
		
		txtUartHeartBeatTime = new JTextField();
		txtUartHeartBeatTime.setHorizontalAlignment(SwingConstants.RIGHT);
		txtUartHeartBeatTime.setColumns(10);
		txtUartHeartBeatTime.setBounds(120, 248, 183, 21);
		panelUart.add(txtUartHeartBeatTime);
		
		JLabel lblHearbeatCode = new JLabel(Lang.HEARTBEATSERIAL[Lang.lang] + ":");
		lblHearbeatCode.setBounds(14, 283, 104, 15);
		panelUart.add(lblHearbeatCode);
		
		txtUartHeartBeatCode = new JTextField();
		txtUartHeartBeatCode.setHorizontalAlignment(SwingConstants.RIGHT);
		txtUartHeartBeatCode.setColumns(10);
		txtUartHeartBeatCode.setBounds(149, 280, 154, 21);
		panelUart.add(txtUartHeartBeatCode);
		
		JButton btnUartHBCode = new JButton("...");
		// Opens DlgRegistMode seeded with the current UART heartbeat text and copies its
		// registCode back only when its isConfirm flag is set after setVisible returns.
		btnUartHBCode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DlgRegistMode dlg = new DlgRegistMode(getBounds(), txtUartHeartBeatCode.getText(), device.status.productID);
				dlg.setVisible(true);
				if(dlg.isConfirm){
					txtUartHeartBeatCode.setText(dlg.registCode);
				}
				
			}
		});
		btnUartHBCode.setBounds(120, 277, 25, 27);
		panelUart.add(btnUartHBCode);
		
		JPanel panelSock = new JPanel();
		panelSock.setLayout(null);
		panelSock.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.SOCK[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelSock.setBounds(341, 10, 327, 440);
		contentPanel.add(panelSock);
		
		JLabel lblSockName = new JLabel(Lang.SOCKNAME[Lang.lang] + ":");
		lblSockName.setBounds(10, 30, 117, 15);
		panelSock.add(lblSockName);
		
		comboSockName = new JComboBox<String>();
		// Switching sockets reloads every socket field from the device through
		// comboSockNameChanged.
		comboSockName.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED)
					comboSockNameChanged();
			}
		});
		comboSockName.setBounds(168, 27, 145, 21);
		panelSock.add(comboSockName);
		
		JLabel lblProto = new JLabel(Lang.PROTO[Lang.lang] + ":");
		lblProto.setBounds(10, 57, 76, 15);
		panelSock.add(lblProto);
		
		combProtocol = new JComboBox<String>();
		combProtocol.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED)
					combProtocolChanged();
			}
		});
		// The first protocol list is built with false as the last argument, the same list
		// comboSockNameChanged uses for socket A; other sockets get the list built with true.
		combProtocol.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrSockProto(dev.status.productID, dev.status.swVer, false)));
		combProtocol.setSelectedIndex(0);
		combProtocol.setBounds(134, 54, 179, 21);
		panelSock.add(combProtocol);
		
		JLabel lblServAddr = new JLabel(Lang.SERVADDR[Lang.lang] + ":");
		lblServAddr.setBounds(10, 84, 95, 15);
		panelSock.add(lblServAddr);
		
		txtServAddress = new JTextField();
		txtServAddress.setHorizontalAlignment(SwingConstants.RIGHT);
		txtServAddress.setColumns(10);
		txtServAddress.setBounds(116, 81, 197, 21);
		panelSock.add(txtServAddress);
		
		JLabel lblServPort = new JLabel(Lang.SERVPORT[Lang.lang] + ":");
		lblServPort.setBounds(10, 111, 95, 15);
		panelSock.add(lblServPort);
		
		txtServerPort = new JTextField();
		txtServerPort.setHorizontalAlignment(SwingConstants.RIGHT);
		txtServerPort.setColumns(10);
		txtServerPort.setBounds(116, 108, 197, 21);
		panelSock.add(txtServerPort);
		
		JLabel lblBurstTimeout = new JLabel(Lang.BURSTTIME[Lang.lang] + ":");
		lblBurstTimeout.setBounds(10, 165, 104, 15);
		panelSock.add(lblBurstTimeout);
		
		// Starts disabled and read-only; comboSockNameChanged and combSockConnModeChanged enable
		// it later through EUtil.textEnable.
		txtSockBurstTimeout = new JTextField();
		txtSockBurstTimeout.setEnabled(false);
		txtSockBurstTimeout.setEditable(false);
		txtSockBurstTimeout.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSockBurstTimeout.setColumns(10);
		txtSockBurstTimeout.setBounds(116, 162, 197, 21);
		panelSock.add(txtSockBurstTimeout);
		
		JLabel lblRout = new JLabel(Lang.ROUT[Lang.lang] + ":");
		lblRout.setBounds(10, 192, 95, 15);
		panelSock.add(lblRout);
		
		combRout = new JComboBox<String>();
		combRout.setBounds(134, 189, 179, 21);
		panelSock.add(combRout);
		
		btnHttp = new JButton("");
		// Clones the selected socket, sets the clone's protocol to the combo's current choice and
		// opens the header dialog for that protocol, compared case-insensitively. Nothing happens
		// when the socket is not found; a protocol without a header dialog still replaces
		// sockHttpNew with the new clone.
		btnHttp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String sockName = (String)comboSockName.getSelectedItem();
				SockSetup sock = device.findSockSetup(sockName);
				if(sock != null){
					sockHttpNew = SockSetup.clone(sock, device.status.productID);
					String proto = (String)combProtocol.getSelectedItem();
					sockHttpNew.protocol = proto;
					if(proto.equalsIgnoreCase("HTTP")){
					    DlgHttpHead http = new DlgHttpHead(getBounds(), sockHttpNew);
					    http.setVisible(true);
					}else if(proto.equalsIgnoreCase("WEBSOCKET")){
					    DlgWSHead ws = new DlgWSHead(getBounds(), sockHttpNew);
					    ws.setVisible(true);
					}else if(proto.equalsIgnoreCase("MQTT")){
					    // dev is the constructor parameter, captured by this anonymous listener.
					    DlgMqttHead mqtt = new DlgMqttHead(getBounds(), sockHttpNew, dev.status.productID);
					    mqtt.setVisible(true);
					}else if(proto.equalsIgnoreCase("ALI-IOT")){
					    DlgAlitHead ali = new DlgAlitHead(getBounds(), sockHttpNew);
					    ali.setVisible(true);
					}
				}
					
			}
		});
		btnHttp.setIcon(new ImageIcon(Resource.resFold + "pen_small.png"));
		btnHttp.setBounds(102, 52, 25, 25);
		panelSock.add(btnHttp);
		
		JLabel lblConnectMode = new JLabel(Lang.CONNECTMODE[Lang.lang] + ":");
		lblConnectMode.setBounds(10, 138, 104, 15);
		panelSock.add(lblConnectMode);
		
		combSockConnMode = new JComboBox<String>();
		combSockConnMode.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED)
					combSockConnModeChanged();
			}
		});
		// Always and Burst are the strings stored in sock.connectMode; deviceUpdate reads the
		// selected string and comboSockNameChanged selects by that string.
		combSockConnMode.setModel(new DefaultComboBoxModel<String>(new String[] {"Always", "Burst"}));
		combSockConnMode.setSelectedIndex(0);
		combSockConnMode.setBounds(134, 135, 179, 21);
		panelSock.add(combSockConnMode);
		
		JLabel lblSockHeartBeatTime = new JLabel(Lang.HEARTBEATTIME[Lang.lang] + ":");
		lblSockHeartBeatTime.setBounds(10, 219, 104, 15);
		panelSock.add(lblSockHeartBeatTime);
		
		txtSockHeartBeatTime = new JTextField();
		txtSockHeartBeatTime.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSockHeartBeatTime.setColumns(10);
		txtSockHeartBeatTime.setBounds(116, 216, 197, 21);
		panelSock.add(txtSockHeartBeatTime);
		
		JLabel lblSockHeartBeatCode = new JLabel(Lang.HEARTBEATSERIAL[Lang.lang] + ":");
		lblSockHeartBeatCode.setBounds(10, 246, 104, 15);
		panelSock.add(lblSockHeartBeatCode);
		
		txtSockHeartBeatCode = new JTextField();
		txtSockHeartBeatCode.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSockHeartBeatCode.setColumns(10);
		txtSockHeartBeatCode.setBounds(144, 243, 169, 21);
		panelSock.add(txtSockHeartBeatCode);
		
		JLabel lblRegistMode = new JLabel(Lang.REGISTMODE[Lang.lang] + ":");
		lblRegistMode.setBounds(10, 273, 95, 15);
		panelSock.add(lblRegistMode);
		
		combRegistMode = new JComboBox<String>();
		combRegistMode.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED)
					combRegistModeChanged();
			}
		});
		// The selected index is stored directly as sock.registMode, so index 0, Disable, also
		// means the registration code is neither used nor overwritten.
		combRegistMode.setModel(new DefaultComboBoxModel<String>(new String[] {"Disable", "Link", "Data", "Both"}));
		combRegistMode.setBounds(134, 270, 179, 21);
		panelSock.add(combRegistMode);
		
		JLabel lblRegistCode = new JLabel(Lang.REGISTCODE[Lang.lang]+":");
		lblRegistCode.setBounds(10, 300, 104, 15);
		panelSock.add(lblRegistCode);
		
		txtRegistCode = new JTextField();
		txtRegistCode.setHorizontalAlignment(SwingConstants.RIGHT);
		txtRegistCode.setColumns(10);
		txtRegistCode.setBounds(144, 297, 169, 21);
		panelSock.add(txtRegistCode);
		
		JLabel lblDatatag = new JLabel(Lang.DATATAGEN[Lang.lang] + ":");
		lblDatatag.setBounds(10, 327, 95, 15);
		panelSock.add(lblDatatag);
		
		combDataTagEn = new JComboBox<String>();
		combDataTagEn.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED)
					combDataTagEnChanged();
			}
		});
		// Index 0 is Enable and maps to dataTagEn true; index 1 maps to false.
		combDataTagEn.setModel(new DefaultComboBoxModel<String>(new String[] {"Enable", "Disable"}));
		combDataTagEn.setBounds(134, 324, 179, 21);
		panelSock.add(combDataTagEn);
		
		txtDataTagCode = new JTextField();
		txtDataTagCode.setHorizontalAlignment(SwingConstants.RIGHT);
		txtDataTagCode.setColumns(10);
		txtDataTagCode.setBounds(116, 351, 197, 21);
		panelSock.add(txtDataTagCode);
		
		JLabel lblDataTagCode = new JLabel(Lang.DATATAG[Lang.lang] + ":");
		lblDataTagCode.setBounds(10, 354, 104, 15);
		panelSock.add(lblDataTagCode);
		
		btnRegistCode = new JButton("...");
		// The listeners for these two buttons and for the security combo are separate classes that
		// receive this dialog.
		btnRegistCode.addActionListener(new DlgEditGprsClosure9(this));
		btnRegistCode.setBounds(115, 294, 25, 27);
		panelSock.add(btnRegistCode);
		
		btnHBCode = new JButton("...");
		btnHBCode.addActionListener(new DlgEditGprsClosure10(this));
		btnHBCode.setBounds(116, 240, 25, 27);
		panelSock.add(btnHBCode);
		
		JLabel lblSecurity = new JLabel(Lang.SECURITY[Lang.lang] + ":");
		lblSecurity.setBounds(10, 381, 95, 15);
		panelSock.add(lblSecurity);
		
		combSecurity = new JComboBox<String>();
		combSecurity.addItemListener(new DlgEditGprsClosure11(this));
		// Index 0 Disable and index 3 TLS turn the key field off in combSecurityChanged;
		// deviceUpdate writes the key back only for AES and DES3.
		combSecurity.setModel(new DefaultComboBoxModel<String>(new String[] {"Disable", "AES", "DES3", "TLS"}));
		combSecurity.setBounds(134, 378, 179, 21);
		panelSock.add(combSecurity);
		
		JLabel lblSecurityKey = new JLabel(Lang.SECUKEY[Lang.lang] + ":");
		lblSecurityKey.setBounds(10, 408, 104, 15);
		panelSock.add(lblSecurityKey);
		
		txtSecuKey = new JTextField();
		txtSecuKey.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSecuKey.setColumns(10);
		txtSecuKey.setBounds(116, 405, 197, 21);
		panelSock.add(txtSecuKey);
		

		// Hidden until a socket whose protocol has a header dialog is selected.
		btnHttp.setVisible(false);
				
		JPanel panelButtons = new JPanel();
		panelButtons.setLayout(null);
		panelButtons.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelButtons.setBounds(10, 538, 327, 117);
		contentPanel.add(panelButtons);
		
		JButton btnConfirm = new JButton(Lang.CONFIRM[Lang.lang]);
		// A protected configuration disables confirm; import and the virtual path button below
		// test the same flag.
		if(device.status.cfgProtected)
			btnConfirm.setEnabled(false);
		btnConfirm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Validation runs before the confirmation alert, so a form that fails updateCheck
				// never reaches the device.
				boolean check = updateCheck();
				if(!check)
					return;
				
				DlgAlert alert = new DlgAlert(DlgEditGprs.instance.getBounds(), 3,
						Lang.ALERTCONFIRM[Lang.lang], Lang.ALERTDOCONFIG[Lang.lang],
						new DlgAlertCB(){
							@Override
							public void cb(int state) {
								// State 1 is the alert's confirm choice; any other state only logs
								// the cancel.
								if(state == 1){
									System.out.println("Alert Confirmed");
									// Edits go into a clone so the live device stays unchanged if
									// the protocol check or the send fails.
									Device newDev = Device.clone(device);
									// Header settings edited through the pen button are merged
									// into the clone's socket of the same name, creating that
									// socket when the clone lacks it; the copy method is chosen by
									// the protocol sockHttpNew was given, and any other protocol
									// copies nothing.
									if(sockHttpNew != null){
									    SockSetup sock = newDev.findSockSetup(sockHttpNew.name);
									    if(sock == null){
									        sock = new SockSetup(sockHttpNew.name, device.status.productID);
									        newDev.sockSetupList.add(sock);
									    }
									    if(sock != null){
									        if(sock != null && sockHttpNew.protocol.equalsIgnoreCase("HTTP"))
									            sock.copyHttp(sockHttpNew);
									        else if(sock != null && sockHttpNew.protocol.equalsIgnoreCase("WEBSOCKET"))
									        	sock.copyWebsocket(sockHttpNew);
									        else if(sock != null && sockHttpNew.protocol.equalsIgnoreCase("MQTT"))
									        	sock.copyMqtt(sockHttpNew);
									        else if(sock != null && sockHttpNew.protocol.equalsIgnoreCase("ALI-IOT"))
									        	sock.copyAliiot(sockHttpNew);
									    }
									}
									
									// deviceUpdate must run before checkProto2 because the check
									// reads the clone's protocol and header fields; a failed check
									// returns with the dialog still open and nothing sent.
									deviceUpdate(newDev);
									if(checkProto2(newDev) == false)
										return;
									// 10000 is passed as the first argument together with the
									// clone to send.
									device.doSetConfig(10000, new JcmdCB(){
										@Override
										public void cb(int state) {
											// State 0 copies the clone into the live device, hides
											// the dialog and refreshes the status view; state 8
											// leaves the dialog open and the device untouched; any
											// other state hides it without copying.
											if(state == 0){
												device.copy(newDev);
												instance.setVisible(false);
												DlgHelper.udpateDlgStatus(device);
											}
											else if(state != 8){
												System.out.println("Update Do nothing!");
												instance.setVisible(false);
											}
										}
									}, newDev);
								}
								else{
									System.out.println("Alert Canceled");
								}
							}
						});
				alert.setVisible(true);

			}
		});
		btnConfirm.setBounds(35, 10, 117, 23);
		panelButtons.add(btnConfirm);
		
		JButton btnExport = new JButton(Lang.EXPORT[Lang.lang]);
		// Export requires XML support for the product; its listener is a separate class given this
		// dialog.
		if(!DevType.XmlSupport(dev.status.productID))
			btnExport.setEnabled(false);
		btnExport.addActionListener(new DlgEditGprsClosure13(this));
		
		btnExport.setBounds(35, 70, 117, 23);
		panelButtons.add(btnExport);
		
		JButton btnImport = new JButton(Lang.IMPORT[Lang.lang]);
		if(dev.status.cfgProtected ||
		  !DevType.XmlSupport(dev.status.productID))
			btnImport.setEnabled(false);
		btnImport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser opens in the data folder under EUtil.getWorkHome and filters for the
				// xml extension; any result other than APPROVE_OPTION ends the action.
				JFileChooser jfc = new JFileChooser();
				jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				String workHome = EUtil.getWorkHome();
				File dir = new File(workHome + "/data/");
				jfc.setCurrentDirectory(dir);
				FileNameExtensionFilter filter = new FileNameExtensionFilter(".xml", "xml");  
				jfc.setFileFilter(filter);
				
				int state = jfc.showDialog(new JLabel(), Lang.SELECT[Lang.lang]);
				if(state != JFileChooser.APPROVE_OPTION)
					return ;

				 File file = jfc.getSelectedFile();
				 if (file != null) {
					 String name = file.getAbsolutePath(); 
					 fileName = name;
					 // The confirmation text is formatted with the file's short name, while the
					 // full path is what doSetConfigXml receives.
					 String word = String.format(Lang.ALERTIMPORTCONFIRM[Lang.lang], file.getName());
					 DlgAlert alert = new DlgAlert(getBounds(), 3, Lang.ALERTCONFIRM[Lang.lang], 
							word, new DlgAlertCB(){
								public void cb(int state) {
									if(state == 1){
										// 60000 is passed with the path; on state 0 an information
										// alert is shown, this dialog is hidden and a visible
										// status dialog is hidden too. Non-zero states do nothing
										// here.
										device.doSetConfigXml(60000, new JcmdCB(){
											@Override
											public void cb(int state) {
												if(state == 0){
													DlgAlert alert = new DlgAlert(getBounds(), 2, 
															Lang.ALERTCONFIRM[Lang.lang], Lang.ALERTIMPORTFINISHED[Lang.lang],
															null);
													alert.setVisible(true); 
													instance.setVisible(false);
													DlgStatus status = DlgStatus.sharedInstance();
													if(status != null && status.isVisible())
														status.setVisible(false);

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
		btnImport.setBounds(35, 40, 117, 23);
		panelButtons.add(btnImport);
		
		JButton btnCancel = new JButton(Lang.CANCEL[Lang.lang]);
		btnCancel.addActionListener(new DlgEditGprsClosure15(this));
		btnCancel.setBounds(185, 10, 117, 23);
		panelButtons.add(btnCancel);
		
		JButton btnVcom = new JButton(Lang.VPATH[Lang.lang]);
		// NB serial products and protected configurations disable the virtual path list, which
		// opens for the device's MAC.
		if(dev.status.cfgProtected || DevType.isNBSerial(dev.status.productID))
			btnVcom.setEnabled(false);
		btnVcom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DlgVPathList vpathList = new DlgVPathList(getBounds(), device.status.mac);
				vpathList.setVisible(true);				
			}
		});
		btnVcom.setBounds(185, 43, 117, 23);
		panelButtons.add(btnVcom);
		
		btnHis = new JButton("Script");
		btnHis.addActionListener(new DlgEditGprsClosure17(this));
		btnHis.setBounds(185, 70, 117, 23);
		panelButtons.add(btnHis);
		
		// The script button is enabled exactly when DevType.hisSupport accepts the product ID.
		if(DevType.hisSupport(dev.status.productID)){
			btnHis.setEnabled(true);
		}
		else{
			btnHis.setEnabled(false);
		}
		
		JPanel panelNetwork = new JPanel();
		panelNetwork.setLayout(null);
		panelNetwork.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.NETWORK[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelNetwork.setBounds(341, 453, 327, 202);
		contentPanel.add(panelNetwork);
		
		JLabel lblApn = new JLabel("APN:");
		lblApn.setBounds(16, 33, 76, 15);
		panelNetwork.add(lblApn);
		
		JLabel lblApnUser = new JLabel("APN " + Lang.USER[Lang.lang] + ":");
		lblApnUser.setBounds(16, 61, 76, 15);
		panelNetwork.add(lblApnUser);
		
		combAPN = new JComboBox<String>();
		// Editable, so an APN outside these three entries can be typed or shown; updateCheck
		// limits its length.
		combAPN.setModel(new DefaultComboBoxModel<String>(new String[] {"CMNET", "3GNET", "CTNET"}));
		combAPN.setEditable(true);
		combAPN.setBounds(126, 30, 187, 21);
		panelNetwork.add(combAPN);
		
		JLabel lblApnPassword = new JLabel("APN " + Lang.PASSWORD[Lang.lang] + ":");
		lblApnPassword.setBounds(16, 90, 104, 15);
		panelNetwork.add(lblApnPassword);
		
		txtAPNPasswd = new JTextField();
		txtAPNPasswd.setHorizontalAlignment(SwingConstants.RIGHT);
		txtAPNPasswd.setColumns(10);
		txtAPNPasswd.setBounds(126, 87, 187, 21);
		panelNetwork.add(txtAPNPasswd);
		
		JLabel lblSmsStatus = new JLabel("SMS " + Lang.STATE[Lang.lang] + ":");
		lblSmsStatus.setBounds(14, 170, 90, 15);
		panelNetwork.add(lblSmsStatus);
		
		JLabel lblSmsId = new JLabel("SMS ID:");
		lblSmsId.setBounds(16, 117, 88, 15);
		panelNetwork.add(lblSmsId);
		
		txtSMSID = new JTextField();
		txtSMSID.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSMSID.setColumns(10);
		txtSMSID.setBounds(126, 114, 187, 21);
		panelNetwork.add(txtSMSID);
		
		JLabel lblSmsPhone = new JLabel("SMS " + Lang.PHONE[Lang.lang] + ":");
		lblSmsPhone.setBounds(16, 144, 88, 15);
		panelNetwork.add(lblSmsPhone);
		
		txtSMSPhone = new JTextField();
		txtSMSPhone.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSMSPhone.setColumns(10);
		txtSMSPhone.setBounds(126, 141, 187, 21);
		panelNetwork.add(txtSMSPhone);
		
		txtAPNUser = new JTextField();
		txtAPNUser.setHorizontalAlignment(SwingConstants.RIGHT);
		txtAPNUser.setColumns(10);
		txtAPNUser.setBounds(126, 58, 187, 21);
		panelNetwork.add(txtAPNUser);
		
		combSMSStatus = new JComboBox<String>();
		// The selected index is stored directly as sysSetup.smsStatus, and viewUpdate selects by
		// that number, so only 0 and 1 are accepted by setSelectedIndex.
		combSMSStatus.setModel(new DefaultComboBoxModel<String>(new String[] {"0", "1"}));
		combSMSStatus.setSelectedIndex(1);
		combSMSStatus.setBounds(126, 167, 187, 21);
		panelNetwork.add(combSMSStatus);
		
		// Runs last so every widget exists before listeners are allowed to act and the
		// configuration fetch starts.
		_init(dev);
	}
	
	/**
	 * Marks the dialog ready, builds the UART list and starts the configuration fetch: it is
	 * scheduled 500 ms later on a java.util.Timer thread, and its callback either fills the form
	 * through viewUpdate or shows a connection alert and hides the dialog.
	 */
	private void _init(Device dev){
		instance = this;
		inited = true;
		device = dev;

		strSockName = DevHelper.getStrSockName(device);
		// UART labels count from 1: a device with three UARTs gives UART 1, UART 2 and UART 3, and
		// the combo index equals the uartSetup index.
		String[] list = new String[dev.uartSetup.length];
		for(int i = 0; i < dev.uartSetup.length; i++)
			list[i] = "UART " + (i + 1);
		combUartNo.setModel(new DefaultComboBoxModel<String>(list));
		// Selects the first UART; if this fires the listener, inited is already true, so
		// combUartNoChanged loads UART 0 from the device data held before the fetch.
		combUartNo.setSelectedIndex(0);
		// A single UART leaves nothing to choose, so the combo is disabled.
		if(list.length == 1)
			combUartNo.setEnabled(false);
		else
			combUartNo.setEnabled(true);
		
		// Applies the enable rules for the initially selected protocol before any socket is
		// loaded.
		combProtocolChanged();
				
		device.deleteSocket(true);
		// The waiting view is shown before scheduling so it covers the whole fetch; both callback
		// branches hide it.
		Waiting.showView(getBounds(), 40000, this, device.status.mac);
				
		Timer timer = new Timer();
		TimerTask task = new TimerTask(){
			public void run() {
				device.doGetConfig(35000, new JcmdCB(){
					public void cb(int state) {
						if(state == 0){
							viewUpdate();
							Waiting.hideView();
						}
						else{
							DlgAlert alert = new DlgAlert(getBounds(), 1,
									Lang.ALERTCONNFAILED[Lang.lang], Lang.ALERTDOAGAIN[Lang.lang], null);
							Waiting.hideView();
							alert.setVisible(true);
							setVisible(false);
						}
					}
				});				
			}
		};
		// schedule returns at once, so the constructor finishes and the caller can show the modal
		// dialog while the fetch runs.
		timer.schedule(task, 500);
	}
	
	/**
	 * Copies the fetched configuration into the system, UART, socket and network panels for the
	 * selected UART and socket; the socket name model is rebuilt and the previous choice restored
	 * by name.
	 */
	public void viewUpdate(){
		txtWelcome.setText(device.sysSetup.welCome);
		txtHostName.setText(device.sysSetup.hostName);
		// Uses the UART chosen in combUartNo, index 0 on the first load.
		int uartNo = combUartNo.getSelectedIndex();
		combBaudrate.setSelectedIndex(DevHelper.cnvFromBaudrate(device.uartSetup[uartNo].baudrate, device.status.productID));
		combDatabits.setSelectedIndex(DevHelper.cnvFromDatabits(device.uartSetup[uartNo].databits, device.status.productID));
		combStopbits.setSelectedIndex(DevHelper.cnvFromStopbits(device.uartSetup[uartNo].stopbits));
		combParity.setSelectedIndex(DevHelper.cnvFromParity(device.uartSetup[uartNo].parity));
		combFlowCtrl.setSelectedIndex(DevHelper.cnvFromFlowCtrl(device.uartSetup[uartNo].flowCtrl));
		combUartProto.setSelectedIndex(device.uartSetup[uartNo].proto.equals("NONE") ? 0 : 1);
		txtUartHeartBeatTime.setText("" + device.uartSetup[uartNo].heartBeatTime);
		txtUartHeartBeatCode.setText(device.uartSetup[uartNo].heartBeatCode);

		// Captures the current socket name before the model is replaced; null when strSockName is
		// still empty, and an index of -1 maps to the first name.
		String name = cnvToSockName(comboSockName.getSelectedIndex());
		strSockName = DevHelper.getStrSockName(device);
		// With no sockets the combo keeps its old model and no socket fields are loaded.
		if(strSockName.length > 0){
			comboSockName.setModel(new DefaultComboBoxModel<String>(strSockName));
			if(name == null){
				comboSockName.setSelectedIndex(0);
			}
			else{	
				// A name no longer in the list falls back to index 0 through cnvFromSockName.
				comboSockName.setSelectedIndex(cnvFromSockName(name));
			}
			// Called directly because selecting the same entry in a new model need not fire a
			// SELECTED event, and the socket fields must be refreshed either way.
			comboSockNameChanged();
		}

		txtLongitude.setText("" + device.sysSetup.longitude);
		txtLatitude.setText("" + device.sysSetup.latitude);
		// Stored times have the form hour:minute, e.g. 8:30 gives 8 and 30; a value that does not
		// split into exactly two parts leaves the fields as they were.
		if(!EUtil.isBlank(device.sysSetup.iotStart)){
			String[] splits = device.sysSetup.iotStart.split(":");
			if(splits.length == 2){
				txtIOTTimeStartHour.setText(splits[0]);
				txtIOTTimeStartMin.setText(splits[1]);
			}
		}
		if(!EUtil.isBlank(device.sysSetup.iotEnd)){
			String[] splits = device.sysSetup.iotEnd.split(":");
			if(splits.length == 2){
				txtIOTTimeEndHour.setText(splits[0]);
				txtIOTTimeEndMin.setText(splits[1]);
			}
		}
		
		// Because combAPN is editable, a stored APN not in the list still becomes the selected
		// text.
		combAPN.setSelectedItem(device.sysSetup.apn);
		txtAPNUser.setText(device.sysSetup.apnUser);
		txtAPNPasswd.setText(device.sysSetup.apnPasswrod);
		txtSMSID.setText(device.sysSetup.smsId);
		txtSMSPhone.setText(device.sysSetup.smsPhone);
		combSMSStatus.setSelectedIndex(device.sysSetup.smsStatus);
	}
	
	/**
	 * Reloads the serial settings when another UART is picked; edits shown for the previous UART
	 * are not kept, since deviceUpdate writes only the UART selected at confirm time.
	 */
	private void combUartNoChanged(){
		if(!inited)
			return;

		int uartNo = combUartNo.getSelectedIndex();
		combBaudrate.setSelectedIndex(DevHelper.cnvFromBaudrate(device.uartSetup[uartNo].baudrate, device.status.productID));
		combDatabits.setSelectedIndex(DevHelper.cnvFromDatabits(device.uartSetup[uartNo].databits, device.status.productID));
		combStopbits.setSelectedIndex(DevHelper.cnvFromStopbits(device.uartSetup[uartNo].stopbits));
		combParity.setSelectedIndex(DevHelper.cnvFromParity(device.uartSetup[uartNo].parity));
		combFlowCtrl.setSelectedIndex(DevHelper.cnvFromFlowCtrl(device.uartSetup[uartNo].flowCtrl));
		combUartProto.setSelectedIndex(device.uartSetup[uartNo].proto.equals("NONE") ? 0 : 1);
		txtUartHeartBeatTime.setText("" + device.uartSetup[uartNo].heartBeatTime);
		txtUartHeartBeatCode.setText(device.uartSetup[uartNo].heartBeatCode);
	}
	
	/**
	 * Enables the burst timeout whenever the connect mode combo is enabled, whichever of Always or
	 * Burst is selected; protocols that disable the combo therefore lock the timeout too.
	 */
	private void combSockConnModeChanged(){
		if(combSockConnMode.isEnabled()){
			EUtil.textEnable(txtSockBurstTimeout);
		}
		else{
			EUtil.textDisable(txtSockBurstTimeout);
		}
	}
	
	/**
	 * The code field and its button are usable only when registration is allowed for the protocol
	 * and a mode other than Disable, index 0, is chosen.
	 */
	private void combRegistModeChanged(){
		if(combRegistMode.isEnabled() && combRegistMode.getSelectedIndex() != 0){
			EUtil.textEnable(txtRegistCode);
			btnRegistCode.setEnabled(true);
		}
		else{
			EUtil.textDisable(txtRegistCode);
			btnRegistCode.setEnabled(false);
		}
	}
	
	/**
	 * Choosing Disable, index 1, on an enabled combo locks the tag text; in every other case,
	 * including a disabled combo, the field is enabled.
	 */
	private void combDataTagEnChanged(){
		if(combDataTagEn.isEnabled() && combDataTagEn.getSelectedIndex() != 0){//0 enable, 1 disable
			EUtil.textDisable(txtDataTagCode);
		}
		else{
			EUtil.textEnable(txtDataTagCode);
		}
	}
	
	/**
	 * Key text is enabled only for AES or DES3, indexes 1 and 2, on an enabled combo; Disable and
	 * TLS lock it. Package-visible, unlike the other change handlers.
	 */
	final void combSecurityChanged(){
		if(combSecurity.isEnabled() && combSecurity.getSelectedIndex() != 0 && combSecurity.getSelectedIndex() != 3){
			EUtil.textEnable(txtSecuKey);
		}
		else{
			EUtil.textDisable(txtSecuKey);
		}
	}
	
	/**
	 * Loads one socket into the socket panel. Everything is enabled first, then
	 * combProtocolChanged and the per-combo handlers narrow the enabled set, and a socket with
	 * vcomEn set ends with most inputs locked, so this order decides the final state.
	 */
	private void comboSockNameChanged(){
		// Hidden before the inited check so the button also stays hidden during construction.
		btnHttp.setVisible(false);
		if(!inited)
			return;

		EUtil.textEnable(txtServAddress);
		EUtil.textEnable(txtServerPort);
		EUtil.textEnable(txtSockBurstTimeout);
		EUtil.textEnable(txtSockHeartBeatTime);
		EUtil.textEnable(txtRegistCode);
		EUtil.textEnable(txtDataTagCode);
		combProtocol.setEnabled(true);
		combRout.setEnabled(true);
		combSockConnMode.setEnabled(true);
		combRegistMode.setEnabled(true);
		combSecurity.setEnabled(true);
		combDataTagEn.setEnabled(true);
		
		String name = (String)comboSockName.getSelectedItem();
		// Socket A gets the protocol list built with false; every other socket gets the list built
		// with true.
		if(name.equals("A"))
			combProtocol.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrSockProto(device.status.productID, device.status.swVer, false)));
		else
			combProtocol.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrSockProto(device.status.productID, device.status.swVer, true)));

		SockSetup sock = device.findSockSetup(name);
		txtServAddress.setText(sock.servAddress);
		txtServerPort.setText("" + sock.servPort);
		txtSockBurstTimeout.setText("" + sock.timeOut);
		// Selects by protocol string; if the string is missing from the new list, the combo keeps
		// the model's first entry.
		combProtocol.setSelectedItem(sock.protocol);
		// Called directly since the item may already be selected, in which case no SELECTED event
		// fires.
		combProtocolChanged();
				
		strRout = DevHelper.getStrRout(device, sock);
		combRout.setModel(new DefaultComboBoxModel<String>(strRout));
		// A socket without a route shows the first route; an unknown route also maps to index 0
		// through cnvFromRout.
		if(sock.rout == null){
			combRout.setSelectedIndex(0);
		}
		else{
			combRout.setSelectedIndex(cnvFromRout(sock.rout));
		}
				
		// Decided from the stored protocol, so the pen button follows the saved protocol even if
		// the combo could not select it.
		if(sock.protocol.equals("HTTP") || sock.protocol.equals("MQTT") || sock.protocol.equals("WEBSOCKET") || sock.protocol.equals("ALI-IOT"))
			btnHttp.setVisible(true);
		else
		    btnHttp.setVisible(false);
		
		combSockConnMode.setSelectedItem(sock.connectMode);
		combSockConnModeChanged();
		txtSockBurstTimeout.setText("" + sock.timeOut);
		txtSockHeartBeatTime.setText("" + sock.heartBeatTime);
		// With heartbeat off the code field is cleared on screen only; deviceUpdate keeps the
		// stored serial because it writes it only when the time is above 0.
		if(sock.heartBeatTime > 0){
			txtSockHeartBeatCode.setText(sock.heartBeatSerial);
		}else{
			txtSockHeartBeatCode.setText("");
		}
		// registMode is used as the combo index, so it must be 0 to 3.
		combRegistMode.setSelectedIndex(sock.registMode);
		combRegistModeChanged();
		txtRegistCode.setText(sock.registCode);
		combSecurity.setSelectedItem(sock.security);
		combSecurityChanged();
		txtSecuKey.setText(sock.secuKey);
		combDataTagEn.setSelectedIndex(sock.dataTagEn ? 0 : 1);
		combDataTagEnChanged();
		txtDataTagCode.setText(sock.dataTag);

		// A socket with non-zero vcomEn is locked after the protocol rules ran, overriding them;
		// the protocol combo and heartbeat code field stay as those rules left them.
		if(sock.vcomEn != 0){
			EUtil.textDisable(txtServAddress);
			EUtil.textDisable(txtServerPort);
			EUtil.textDisable(txtSockBurstTimeout);
			EUtil.textDisable(txtSockHeartBeatTime);
			EUtil.textDisable(txtRegistCode);
			EUtil.textDisable(txtSecuKey);
			EUtil.textDisable(txtDataTagCode);
			combRout.setEnabled(false);
			combSockConnMode.setEnabled(false);
			combRegistMode.setEnabled(false);
			combSecurity.setEnabled(false);
			combDataTagEn.setEnabled(false);
		}
	}

	/**
	 * Linear search for a route name; returns 0 when not found, so an unknown value shows the
	 * first route.
	 */
	public int cnvFromRout(String r){
		int num = strRout.length;
		for(int i = 0; i < num; i++){
			if(r.equals(strRout[i]))
				return i;
		}
		return 0;
	}
	
	/**
	 * Clamps an out-of-range index, such as -1 for no selection, to the first route.
	 */
	public String cnvToRout(int idx){
		int num = strRout.length;
		if(idx < 0 || idx >= num)
			return strRout[0];
		return strRout[idx];
	}
	
	/**
	 * Same lookup for socket names; an unknown name gives 0.
	 */
	public int cnvFromSockName(String r){
		int num = strSockName.length;
		for(int i = 0; i < num; i++){
			if(r.equals(strSockName[i]))
				return i;
		}
		return 0;
	}
	
	/**
	 * Returns null only for an empty list; otherwise clamps, so -1 becomes the first name.
	 * viewUpdate uses the null to choose index 0.
	 */
	public String cnvToSockName(int idx){
		int num = strSockName.length;
		if(num == 0)
			return null;
		
		if(idx < 0 || idx >= num)
			return strSockName[0];
		return strSockName[idx];
	}
	
	/**
	 * Enables the socket inputs that apply to the selected protocol string. Each branch sets its
	 * own subset; OFF and HTTP leave the heartbeat and registration code buttons as the previous
	 * branch left them, and WEBSOCKET does not touch combRout.
	 */
	private void combProtocolChanged(){
		if(!inited)
			return;

		String proto = (String)combProtocol.getSelectedItem();
		// OFF locks every socket input and hides the pen button.
		if(proto.equals("OFF")){				
			EUtil.textDisable(txtServAddress);
			EUtil.textDisable(txtServerPort);
			combSockConnMode.setEnabled(false);
			EUtil.textDisable(txtSockBurstTimeout);
			combRout.setEnabled(false);
			EUtil.textDisable(txtSockHeartBeatTime);
			EUtil.textDisable(txtSockHeartBeatCode);
			combRegistMode.setEnabled(false);
			EUtil.textDisable(txtRegistCode);
			combSecurity.setEnabled(false);
			EUtil.textDisable(txtSecuKey);
			combDataTagEn.setEnabled(false);
			EUtil.textDisable(txtDataTagCode);
			btnHttp.setVisible(false);
		}
		else if(proto.equals("HTTP")){
			EUtil.textEnable(txtServAddress);
			EUtil.textEnable(txtServerPort);
			combSockConnMode.setEnabled(true);
			combSockConnModeChanged();
			combRout.setEnabled(true);
			EUtil.textDisable(txtSockHeartBeatTime);
			EUtil.textDisable(txtSockHeartBeatCode);
			combRegistMode.setEnabled(false);
			EUtil.textDisable(txtRegistCode);
			combSecurity.setEnabled(true);
			EUtil.textEnable(txtSecuKey);
			combDataTagEn.setEnabled(false);
			EUtil.textDisable(txtDataTagCode);
			btnHttp.setVisible(true);
		}
		else if(proto.equals("WEBSOCKET")){
			EUtil.textEnable(txtServAddress);
			EUtil.textEnable(txtServerPort);
			combSockConnMode.setEnabled(true);
			combSockConnModeChanged();
			EUtil.textEnable(txtSockHeartBeatTime);
			EUtil.textEnable(txtSockHeartBeatCode);
			btnHBCode.setVisible(true);
			combRegistMode.setEnabled(true);
			EUtil.textEnable(txtRegistCode);
			combSecurity.setEnabled(true);
			EUtil.textEnable(txtSecuKey);
			btnRegistCode.setVisible(true);
			combDataTagEn.setEnabled(true);
			EUtil.textEnable(txtDataTagCode);
			btnHttp.setVisible(true);
		}
		else if(proto.equals("MQTT")){
			EUtil.textEnable(txtServAddress);
			EUtil.textEnable(txtServerPort);
			combSockConnMode.setEnabled(false);
			EUtil.textDisable(txtSockBurstTimeout);
			EUtil.textDisable(txtSockHeartBeatTime);
			EUtil.textDisable(txtSockHeartBeatCode);
			btnHBCode.setVisible(false);
			combRegistMode.setEnabled(false);
			EUtil.textDisable(txtRegistCode);
			combSecurity.setEnabled(true);
			EUtil.textEnable(txtSecuKey);
			btnRegistCode.setVisible(false);
			combDataTagEn.setEnabled(false);
			EUtil.textDisable(txtDataTagCode);
			btnHttp.setVisible(true);
		}
		else if(proto.equals("ALI-IOT")){
			EUtil.textDisable(txtServAddress);
			EUtil.textDisable(txtServerPort);
			combSockConnMode.setEnabled(false);
			EUtil.textDisable(txtSockBurstTimeout);
			EUtil.textDisable(txtSockHeartBeatTime);
			EUtil.textDisable(txtSockHeartBeatCode);
			btnHBCode.setVisible(false);
			combRegistMode.setEnabled(false);
			EUtil.textDisable(txtRegistCode);
			combSecurity.setEnabled(false);
			EUtil.textDisable(txtSecuKey);
			btnRegistCode.setVisible(false);
			combDataTagEn.setEnabled(false);
			EUtil.textDisable(txtDataTagCode);
			btnHttp.setVisible(true);
		}
		else{
			EUtil.textEnable(txtServAddress);
			EUtil.textEnable(txtServerPort);
			if(proto.equals("TCP-CLIENT")){
				combSockConnMode.setEnabled(true);				
				EUtil.textEnable(txtSockBurstTimeout);
				EUtil.textEnable(txtSockHeartBeatTime);
				EUtil.textEnable(txtSockHeartBeatCode);
				combRegistMode.setEnabled(true);
				EUtil.textEnable(txtRegistCode);
				combSecurity.setEnabled(true);
				EUtil.textEnable(txtSecuKey);
				btnHBCode.setVisible(true);
			}
			else if(proto.equals("UDP-CLIENT")){
				combSockConnMode.setEnabled(false);
				EUtil.textDisable(txtSockBurstTimeout);
				EUtil.textEnable(txtSockHeartBeatTime);
				EUtil.textEnable(txtSockHeartBeatCode);
				combRegistMode.setEnabled(true);
				EUtil.textEnable(txtRegistCode);
				combSecurity.setEnabled(true);
				EUtil.textEnable(txtSecuKey);
				btnHBCode.setVisible(true);
			}
			else{
				combSockConnMode.setEnabled(false);
				EUtil.textDisable(txtSockBurstTimeout);
				EUtil.textDisable(txtSockHeartBeatTime);
				EUtil.textDisable(txtSockHeartBeatCode);
				combRegistMode.setEnabled(false);
				EUtil.textDisable(txtRegistCode);
				combSecurity.setEnabled(true);
				EUtil.textEnable(txtSecuKey);
				btnHBCode.setVisible(false);
			}
			
			combRout.setEnabled(true);			
			combDataTagEn.setEnabled(true);
			EUtil.textEnable(txtDataTagCode);
			btnHttp.setVisible(false);
		}
	}
	
	/**
	 * Final check on the clone's selected socket after deviceUpdate: WEBSOCKET needs path and
	 * protocol, MQTT needs client ID and both topics, ALI-IOT needs product key, device name, at
	 * least one of the two secrets and both topics. A blank value shows an alert and returns
	 * false; other protocols, or a socket not found, pass.
	 */
	private boolean checkProto2(Device newDev){
		String name = (String)comboSockName.getSelectedItem();
		SockSetup sock = newDev.findSockSetup(name);
	    if(sock != null && sock.protocol.equalsIgnoreCase("WEBSOCKET")){
	    	if(EUtil.isBlank(sock.wsPath) || EUtil.isBlank(sock.wsProtocol)){
				String word = String.format(Lang.ALERTINPUTFORMAT[Lang.lang], Lang.WEBSOCKINFO[Lang.lang]);
				DlgAlert dlg = new DlgAlert(getBounds(), 1,
						Lang.ALERT[Lang.lang], word, null);
				dlg.setVisible(true);
				return false;
	    	}
	    }
	    else if(sock != null && sock.protocol.equalsIgnoreCase("MQTT")){
	    	if(EUtil.isBlank(sock.mqClientID) ||
	    	   EUtil.isBlank(sock.mqPublishTopic) ||
		       EUtil.isBlank(sock.mqSubscribeTopic)){
				String word = String.format(Lang.ALERTINPUTFORMAT[Lang.lang], Lang.MQTTSOCKINFO[Lang.lang]);
				DlgAlert dlg = new DlgAlert(getBounds(), 1,
						Lang.ALERT[Lang.lang], word, null);
				dlg.setVisible(true);
				return false;
	    	}
	    }
	    else if(sock != null && sock.protocol.equalsIgnoreCase("ALI-IOT")){
	    	if(EUtil.isBlank(sock.productKey) ||
		       EUtil.isBlank(sock.deviceName) ||
		       (EUtil.isBlank(sock.productSecret) && EUtil.isBlank(sock.deviceSecret)) ||
	    	   EUtil.isBlank(sock.uploadTopic) ||
	    	   EUtil.isBlank(sock.downTopic)){
				String word = String.format(Lang.ALERTINPUTFORMAT[Lang.lang], Lang.ALIIOTSOCKINFO[Lang.lang]);
				DlgAlert dlg = new DlgAlert(getBounds(), 1,
						Lang.ALERT[Lang.lang], word, null);
				dlg.setVisible(true);
				return false;
	    	}
	    }
	    
	    return true;
	}
	
	/**
	 * Copies the form into newDev: system and network values, the UART currently selected and the
	 * socket currently selected. Other UARTs and sockets keep the clone's values.
	 */
	private void deviceUpdate(Device newDev){
		newDev.sysSetup.welCome = txtWelcome.getText();
		newDev.sysSetup.hostName = txtHostName.getText();

		int baud = DevHelper.cnvToBaudrate(combBaudrate.getSelectedIndex(), device.status.productID);
		
		int databits = DevHelper.cnvToDatabits(combDatabits.getSelectedIndex(), device.status.productID);
		int stopbits = DevHelper.cnvToStopbits(combStopbits.getSelectedIndex());
		String parity = DevHelper.cnvToParity(combParity.getSelectedIndex());
		int uartNo = combUartNo.getSelectedIndex();
		
		// Serial settings are rewritten only when one of them differs; then the status string is
		// rebuilt as baud,databits,stopbits,parity, e.g. 9600, 8 and 1 give 9600,8,1, followed by
		// the parity string.
		if(baud != newDev.uartSetup[uartNo].baudrate ||
		   databits != newDev.uartSetup[uartNo].databits ||
		   stopbits != newDev.uartSetup[uartNo].stopbits ||
		   !parity.equals(newDev.uartSetup[uartNo].parity)){

			newDev.uartSetup[uartNo].baudrate = baud;
			newDev.uartSetup[uartNo].databits = databits;
			newDev.uartSetup[uartNo].stopbits = stopbits;
			newDev.uartSetup[uartNo].parity = parity;

			newDev.status.uartStatus[uartNo].uartCfg = "" + baud + "," + databits + "," + stopbits + "," + parity;
		}
		
		newDev.uartSetup[uartNo].proto = combUartProto.getSelectedIndex() == 0 ? "NONE" : "Modbus"; 
		newDev.uartSetup[uartNo].heartBeatTime = EUtil.strToi(txtUartHeartBeatTime.getText());
		// The heartbeat type is recomputed only for codes of at least three characters: 0x02 when
		// the text passes DlgAlert.textIsHexString, otherwise 0x01; shorter codes keep the
		// previous type.
		if(!EUtil.isBlank(txtUartHeartBeatCode.getText()) && txtUartHeartBeatCode.getText().length() >= 3){
			newDev.uartSetup[uartNo].heartBeatType = DlgAlert.textIsHexString(txtUartHeartBeatCode) ? 0x02 : 0x01;
		}
		newDev.uartSetup[uartNo].heartBeatCode = txtUartHeartBeatCode.getText();
		newDev.uartSetup[uartNo].flowCtrl = DevHelper.cnvToFlowCtrl(combFlowCtrl.getSelectedIndex());
		
		
		newDev.sysSetup.longitude = EUtil.strTof(txtLongitude.getText());
		newDev.sysSetup.latitude = EUtil.strTof(txtLatitude.getText());

		// Times are joined as typed, e.g. 8 and 30 give 8:30, the form viewUpdate splits again.
		newDev.sysSetup.iotStart = txtIOTTimeStartHour.getText() + ":" + txtIOTTimeStartMin.getText();
		newDev.sysSetup.iotEnd = txtIOTTimeEndHour.getText() + ":" + txtIOTTimeEndMin.getText();
		newDev.sysSetup.apn = (String)combAPN.getSelectedItem();
		newDev.sysSetup.apnUser = txtAPNUser.getText();
		newDev.sysSetup.apnPasswrod = txtAPNPasswd.getText();
		newDev.sysSetup.smsId = txtSMSID.getText();
		newDev.sysSetup.smsPhone = txtSMSPhone.getText();
		newDev.sysSetup.smsStatus = combSMSStatus.getSelectedIndex();
		
		
		int idx = comboSockName.getSelectedIndex();
		boolean sockProtoUpdate = false;
		// -1 means no socket is selected and skips the socket section; otherwise the index is
		// valid for strSockName because comboSockName's model is that array.
		if(idx >= 0){
			String name = strSockName[comboSockName.getSelectedIndex()];
			SockSetup sock = newDev.findSockSetup(name);
			if(sock != null){
				// Every saved socket gets a maxClientNum of 5.
				sock.maxClientNum = 5;
				
				String protoUpdate = (String)combProtocol.getSelectedItem();
				// The status protocol is synced on every save, but only an actual protocol change
				// resets localPort to 0.
				if(!sock.protocol.equals(protoUpdate)){
					sockProtoUpdate = true;
					sock.protocol = protoUpdate;
				}

				SockStatus sockStatus = newDev.findSockStatus(name);
				if(sockStatus != null)
				sockStatus.protocol = sock.protocol;//update status
								
				sock.servAddress = txtServAddress.getText();
				sock.servPort = EUtil.strToInt(txtServerPort.getText());
				if(sockProtoUpdate)
					sock.localPort = 0;
				
				// The timeout is parsed with EUtil.strToInt, and in Burst mode parsed again with
				// EUtil.strToi.
				sock.timeOut = EUtil.strToInt(txtSockBurstTimeout.getText());
				sock.rout = strRout[combRout.getSelectedIndex()];
				sock.connectMode = (String)combSockConnMode.getSelectedItem();
				if(sock.connectMode.equals("Burst"))
					sock.timeOut = EUtil.strToi(txtSockBurstTimeout.getText());

				sock.heartBeatTime = EUtil.strToi(txtSockHeartBeatTime.getText());
				// Values of disabled features are not cleared: the heartbeat serial is written
				// only for a positive time, the registration code only for a mode other than 0,
				// the key only for AES or DES3 and the tag only when enabled; otherwise the clone
				// keeps the old value.
				if(sock.heartBeatTime > 0){
				    sock.heartBeatSerial = txtSockHeartBeatCode.getText();
				}
				sock.registMode = combRegistMode.getSelectedIndex();
				if(sock.registMode != 0)
					sock.registCode = txtRegistCode.getText();
				sock.security = (String)combSecurity.getSelectedItem();
				if(sock.security.equals("AES") || sock.security.equals("DES3"))
					sock.secuKey = txtSecuKey.getText();
				
				sock.dataTagEn = (combDataTagEn.getSelectedIndex() == 0);
				if(sock.dataTagEn)
					sock.dataTag = txtDataTagCode.getText();
			}
		}
	}
	
	/**
	 * Validates the form in a fixed order and stops at the first failure with an alert. Fields are
	 * checked on their text whether or not they are enabled, so a socket with protocol OFF still
	 * has its server address checked against the 1 to 99 limits.
	 */
	private boolean updateCheck(){
		boolean check;
		
		check = DlgAlert.textCheckString(txtHostName, 0, 29);
		if(!check){
			String word = String.format("Host Name shall:>=0 <=%d", 29);
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		
		check = DlgAlert.textCheckString(txtServAddress, 1, 99);
		if(!check){
			String word = String.format("Length of Server Address shall:>0 <=%d", 99);
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		
		check = DlgAlert.textCheckNumber(txtServerPort, 0, 65535);
		if(!check){
			String word = String.format("Server Port shall:>=0 <=%d", 65535);
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		
		check = DlgAlert.textCheckNumber(txtSockHeartBeatTime, 0, 65535);
		if(!check){
			String word = String.format("HeartBeat Time shall:>0 <%d", 65535);
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		// Heartbeat codes are checked as hex strings only when the matching time is not 0; the
		// socket limit passed is 38 and the UART limit 40.
		if(EUtil.strToi(txtSockHeartBeatTime.getText()) != 0){
			check = DlgAlert.textCheckHexString(txtSockHeartBeatCode, 0, 38);
			if(!check){
				String word = String.format("HeartBeat Code shall:>0 <%d", 38);
				DlgAlert.showCheckAlert(word, getBounds());
				return false;
			}
		}
		if(EUtil.strToi(txtUartHeartBeatTime.getText()) != 0){
			check = DlgAlert.textCheckHexString(txtUartHeartBeatCode, 0, 40);
			if(!check){
				String word = String.format("HeartBeat Code shall:>0 <%d", 40);
				DlgAlert.showCheckAlert(word, getBounds());
				return false;
			}
		}
		
		
		// Registration and tag codes are checked as hex strings even when their feature is
		// disabled.
		check = DlgAlert.textCheckHexString(txtRegistCode, 0, 128);
		if(!check){
			String word = String.format("Regist Code shall:>0 <%d", 128);
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		
		check = DlgAlert.textCheckHexString(txtDataTagCode, 0, 40);
		if(!check){
			String word = String.format("DataTag Code shall:>0 <%d", 40);
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		
		// The welcome text goes through the hex string check with a limit of 10.
		check = DlgAlert.textCheckHexString(txtWelcome, 0, 10);
		if(!check){
			String word = String.format("Welcom shall:>0 <%d", 10);
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		
		// Hours are checked as numbers against 0 and 24, minutes below against 0 and 60.
		check = DlgAlert.textCheckNumber(txtIOTTimeStartHour, 0, 24);
		if(!check){
			String word = String.format("Wrong IOT Time!!");
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		
		check = DlgAlert.textCheckNumber(txtIOTTimeEndHour, 0, 24);
		if(!check){
			String word = String.format("Wrong IOT Time!!");
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}

		check = DlgAlert.textCheckNumber(txtIOTTimeStartMin, 0, 60);
		if(!check){
			String word = String.format("Wrong IOT Time!!");
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		
		check = DlgAlert.textCheckNumber(txtIOTTimeEndMin, 0, 60);
		if(!check){
			String word = String.format("Wrong IOT Time!!");
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		
		check = DlgAlert.textCheckString(txtAPNUser, 0, 21);
		if(!check){
			String word = String.format("Length of APN User shall:>=0, <21");
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		
		check = DlgAlert.textCheckString(txtAPNPasswd, 0, 21);
		if(!check){
			String word = String.format("Length of APN Password shall:>=0, <21");
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		
		// The APN comes from the editable combo rather than a text field, so its length is tested
		// directly: more than 27 characters fails.
		String apn = (String) combAPN.getSelectedItem();
		if(apn.length() > 27){
			String word = String.format("Length of APN shall:>=0, <27");
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		
		check = DlgAlert.textCheckString(txtSMSID, 0, 10);
		if(!check){
			String word = String.format("Length of SMS ID shall:>=0, <10");
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		
		check = DlgAlert.textCheckString(txtSMSPhone, 0, 20);
		if(!check){
			String word = String.format("Length of SMS Phone shall:>=0, <20");
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		
		return true;
	}
	
}
