/*
 * Modal Swing dialog that shows one device's system, UART and socket settings and sends edits back
 * through asynchronous device commands, each with a 5000 ms timeout. The constructor places every
 * control at fixed coordinates and then calls _init, which registers the static instance, fills
 * the UART list and, 500 ms later, requests the configuration; viewUpdate then copies device
 * fields into the controls. Combo listeners reload or enable fields, and they return early until
 * inited is set. Confirm validates the fields, checks for port clashes, then writes the controls
 * into a clone of the device and sends that clone; the live device takes the clone's values only
 * when the command reports state 0. Other buttons add or delete sockets, import or export XML
 * configuration, open detail and VPath dialogs, and update or clear fsetting.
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
 * Callbacks in this class reach the dialog through the static instance rather than this, so the
 * most recently initialized DlgEdit is the one they hide or use for placement.
 */
public class DlgEdit extends JDialog {

	/**
	 * Assigned in _init, not at construction start, so sharedInstance returns null until a dialog
	 * has finished building its controls.
	 */
	private static DlgEdit instance = null;
	/**
	 * Guards the combo handlers, which can fire while the constructor is still setting models and
	 * selections; they do nothing until _init sets this flag.
	 */
	private boolean	inited = false;
	public static DlgEdit sharedInstance() {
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
	private JComboBox<String> combUartNo;
	private JTextField txtServAddress;
	private JTextField txtLocalPort;
	private JTextField txtKeepAlive;
	private JTextField txtServerPort;
	private JTextField txtTimeout;
	private JTextField txtSockBufsize;
	private JComboBox<String> comboSockName;
	private JComboBox<String> combProtocol;
	private JComboBox<String> combRout;
	private JButton btnHttp;
	private Device device;
	private String[] strRout;
	private String[] strSockName;
	private JButton btnNewSock;
	protected String	fileName;
	private JTextField txtMask;
	/**
	 * Clone of the selected socket that the pencil button hands to a protocol header dialog; it
	 * stays null until that button is used, and Confirm copies its header fields into the cloned
	 * device by socket name and protocol.
	 */
	private SockSetup	sockHttpNew;

	/**
	 * Create the dialog.
	 */
	public DlgEdit(Rectangle bounds, Device dev) {
		// Assigned first because the constructor reads the device (product ID, software version,
		// cfgProtected) while building combo models, before _init assigns it again.
		device = dev;
		setResizable(false);
		setTitle(Lang.DEVICESETTING[Lang.lang]);
		setModal(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold + "iot_title.png"));
		// The first call fixes the dialog size; the next line passes that size and the centre of
		// the caller's rectangle to EUtil.uiBoundFit to place it.
		setBounds(100, 100, 591, 562);
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), getBounds()));

		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Null layout: every child is placed by setBounds, and setResizable(false) above keeps
		// those coordinates valid.
		contentPanel.setLayout(null);
		
		JPanel panelSystem = new JPanel();
		panelSystem.setLayout(null);
		panelSystem.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.SYSTEM[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panelSystem.setBounds(10, 10, 276, 251);
		contentPanel.add(panelSystem);
		
		JLabel lblUser = new JLabel(Lang.USER[Lang.lang] + ":");
		lblUser.setBounds(10, 25, 76, 15);
		panelSystem.add(lblUser);
		
		txtUser = new JTextField();
		txtUser.setHorizontalAlignment(SwingConstants.RIGHT);
		txtUser.setColumns(10);
		txtUser.setBounds(96, 22, 160, 21);
		panelSystem.add(txtUser);
		
		JLabel lblPassword = new JLabel(Lang.PASSWORD[Lang.lang] + ":");
		lblPassword.setBounds(10, 53, 76, 15);
		panelSystem.add(lblPassword);
		
		txtPassword = new JTextField();
		txtPassword.setHorizontalAlignment(SwingConstants.RIGHT);
		txtPassword.setColumns(10);
		txtPassword.setBounds(96, 50, 160, 21);
		panelSystem.add(txtPassword);
		
		JLabel lblHostName = new JLabel(Lang.HOSTNAME[Lang.lang] + ":");
		lblHostName.setBounds(10, 84, 76, 15);
		panelSystem.add(lblHostName);
		
		txtHostName = new JTextField();
		txtHostName.setHorizontalAlignment(SwingConstants.RIGHT);
		txtHostName.setColumns(10);
		txtHostName.setBounds(96, 78, 160, 21);
		panelSystem.add(txtHostName);
		
		JLabel lblDhcp = new JLabel(Lang.DHCP[Lang.lang] + ":");
		lblDhcp.setBounds(10, 109, 76, 15);
		panelSystem.add(lblDhcp);
		
		combDhcp = new JComboBox<String>();
		combDhcp.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED) {
					combDhcpChanged();
				}
			}
		});
		// Index 0 of this list makes combDhcpChanged disable the IP, mask and gateway fields, and
		// deviceUpdate writes those fields only when index 1 is selected.
		combDhcp.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrEnable()));
		combDhcp.setBounds(168, 106, 88, 21);
		panelSystem.add(combDhcp);
		
		JLabel lblIpAddress = new JLabel(Lang.IPADRESS[Lang.lang] + ":");
		lblIpAddress.setBounds(10, 137, 76, 15);
		panelSystem.add(lblIpAddress);
		
		txtIpAddress = new JTextField();
		txtIpAddress.setHorizontalAlignment(SwingConstants.RIGHT);
		txtIpAddress.setColumns(10);
		txtIpAddress.setBounds(96, 134, 160, 21);
		panelSystem.add(txtIpAddress);
		
		JLabel lblGateway = new JLabel(Lang.GATEWAY[Lang.lang] + ":");
		lblGateway.setBounds(10, 192, 76, 15);
		panelSystem.add(lblGateway);
		
		txtGateway = new JTextField();
		txtGateway.setHorizontalAlignment(SwingConstants.RIGHT);
		txtGateway.setColumns(10);
		txtGateway.setBounds(96, 189, 160, 21);
		panelSystem.add(txtGateway);
		
		JLabel lblDns = new JLabel(Lang.DNS[Lang.lang] + ":");
		lblDns.setBounds(10, 220, 76, 15);
		panelSystem.add(lblDns);
		
		txtDns = new JTextField();
		txtDns.setHorizontalAlignment(SwingConstants.RIGHT);
		txtDns.setColumns(10);
		txtDns.setBounds(96, 217, 160, 21);
		panelSystem.add(txtDns);
		
		JLabel lblMask = new JLabel(Lang.MASK[Lang.lang] + ":");
		lblMask.setBounds(10, 165, 76, 15);
		panelSystem.add(lblMask);
		
		txtMask = new JTextField();
		txtMask.setHorizontalAlignment(SwingConstants.RIGHT);
		txtMask.setColumns(10);
		txtMask.setBounds(96, 162, 160, 21);
		panelSystem.add(txtMask);
		
		JPanel panelUart = new JPanel();
		panelUart.setLayout(null);
		panelUart.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.UART[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelUart.setBounds(10, 263, 276, 251);
		contentPanel.add(panelUart);
		
		JLabel lblBaudrate = new JLabel(Lang.BAUDRATE[Lang.lang] + ":");
		lblBaudrate.setBounds(14, 65, 76, 15);
		panelUart.add(lblBaudrate);
		
		combBaudrate = new JComboBox<String>();
		// The baud list depends on the product ID; selecting index 5 requires at least six
		// entries, otherwise JComboBox throws IllegalArgumentException; viewUpdate later replaces
		// the selection with the device's value.
		combBaudrate.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrBaudrate(dev.status.productID)));
		combBaudrate.setSelectedIndex(5);
		combBaudrate.setBounds(166, 62, 94, 21);
		panelUart.add(combBaudrate);
		
		JLabel lblDatabits = new JLabel(Lang.DATABITS[Lang.lang] + ":");
		lblDatabits.setBounds(14, 96, 76, 15);
		panelUart.add(lblDatabits);
		
		combDatabits = new JComboBox<String>();
		combDatabits.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrDatabits(device.status.productID)));
		combDatabits.setBounds(166, 93, 94, 21);
		panelUart.add(combDatabits);
		
		JLabel lblStopbits = new JLabel(Lang.STOPBITS[Lang.lang] + ":");
		lblStopbits.setBounds(14, 127, 76, 15);
		panelUart.add(lblStopbits);
		
		combStopbits = new JComboBox<String>();
		combStopbits.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrStopbits()));
		combStopbits.setBounds(166, 124, 94, 21);
		panelUart.add(combStopbits);
		
		JLabel lblParity = new JLabel(Lang.PARITY[Lang.lang] + ":");
		lblParity.setBounds(14, 158, 76, 15);
		panelUart.add(lblParity);
		
		combParity = new JComboBox<String>();
		combParity.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrParity()));
		combParity.setBounds(166, 155, 94, 21);
		panelUart.add(combParity);
		
		JLabel lblFlowCtrl = new JLabel(Lang.FLOWCTRL[Lang.lang] + ":");
		lblFlowCtrl.setBounds(14, 189, 94, 15);
		panelUart.add(lblFlowCtrl);
		
		combFlowCtrl = new JComboBox<String>();
		// The three flow-control entries are fixed here, so the index from
		// DevHelper.cnvFromFlowCtrl in viewUpdate must be 0, 1 or 2.
		combFlowCtrl.setModel(new DefaultComboBoxModel<String>(new String[] {"Disable", "FlowCtrl", "Half-Duplex"}));
		combFlowCtrl.setSelectedIndex(1);
		combFlowCtrl.setBounds(166, 186, 94, 21);
		panelUart.add(combFlowCtrl);
		
		JLabel lblUartBufsize = new JLabel(Lang.BUFSIZE[Lang.lang] + ":");
		lblUartBufsize.setBounds(14, 220, 94, 15);
		panelUart.add(lblUartBufsize);
		
		txtUartBufsize = new JTextField();
		txtUartBufsize.setHorizontalAlignment(SwingConstants.RIGHT);
		txtUartBufsize.setColumns(10);
		txtUartBufsize.setBounds(132, 217, 128, 21);
		panelUart.add(txtUartBufsize);
		
		JLabel lblUartNo = new JLabel(Lang.UARTNO[Lang.lang] + ":");
		lblUartNo.setBounds(14, 34, 76, 15);
		panelUart.add(lblUartNo);
		
		combUartNo = new JComboBox<String>();
		// Switching ports reloads the UART controls from the device through combUartNoChanged; the
		// model itself is filled in _init.
		combUartNo.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED) {
					combUartNoChanged();
				}
			}
		});
		combUartNo.setBounds(166, 31, 94, 21);
		panelUart.add(combUartNo);
		
		JPanel panelSock = new JPanel();
		panelSock.setLayout(null);
		panelSock.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.SOCK[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelSock.setBounds(296, 10, 276, 343);
		contentPanel.add(panelSock);
		
		JLabel lblSockName = new JLabel(Lang.SOCKNAME[Lang.lang] + ":");
		lblSockName.setBounds(10, 33, 117, 15);
		panelSock.add(lblSockName);
		
		comboSockName = new JComboBox<String>();
		// This combo has no model until viewUpdate finds at least one socket, so changing the
		// selection fires only after the configuration arrives.
		comboSockName.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED) {
					comboSockNameChanged();
				}
			}
		});
		comboSockName.setBounds(168, 30, 88, 21);
		panelSock.add(comboSockName);
		
		JLabel lblProtocol = new JLabel(Lang.PROTO[Lang.lang] + ":");
		lblProtocol.setBounds(10, 61, 76, 15);
		panelSock.add(lblProtocol);
		
		combProtocol = new JComboBox<String>();
		combProtocol.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED) {
					combProtocolChanged();
				}
			}
		});
		// The list depends on product ID and software version; combProtocolChanged, updateCheck
		// and deviceUpdate test its indices by number, so their numbers must match the order
		// DevHelper returns.
		combProtocol.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrSockProto(dev.status.productID, dev.status.swVer, false)));
		combProtocol.setSelectedIndex(0);
		combProtocol.setBounds(134, 58, 122, 21);
		panelSock.add(combProtocol);
		
		JLabel lblServAddress = new JLabel(Lang.SERVADDR[Lang.lang] + ":");
		lblServAddress.setBounds(10, 89, 95, 15);
		panelSock.add(lblServAddress);
		
		txtServAddress = new JTextField();
		txtServAddress.setHorizontalAlignment(SwingConstants.RIGHT);
		txtServAddress.setColumns(10);
		txtServAddress.setBounds(116, 86, 140, 21);
		panelSock.add(txtServAddress);
		
		JLabel lblServerPort = new JLabel(Lang.SERVPORT[Lang.lang] + ":");
		lblServerPort.setBounds(10, 120, 95, 15);
		panelSock.add(lblServerPort);
		
		txtServerPort = new JTextField();
		txtServerPort.setHorizontalAlignment(SwingConstants.RIGHT);
		txtServerPort.setColumns(10);
		txtServerPort.setBounds(116, 117, 140, 21);
		panelSock.add(txtServerPort);
		
		JLabel lblLocalPort = new JLabel(Lang.LOCALPORT[Lang.lang] + ":");
		lblLocalPort.setBounds(10, 148, 95, 15);
		panelSock.add(lblLocalPort);
		
		txtLocalPort = new JTextField();
		// Initial texts for the local port, keep-alive, timeout and buffer fields are shown only
		// until comboSockNameChanged fills them from the selected socket.
		txtLocalPort.setText("0");
		txtLocalPort.setHorizontalAlignment(SwingConstants.RIGHT);
		txtLocalPort.setColumns(10);
		txtLocalPort.setBounds(116, 145, 140, 21);
		panelSock.add(txtLocalPort);
		
		JLabel lblKeepAlive = new JLabel(Lang.KEEPALIVE[Lang.lang] + ":");
		lblKeepAlive.setBounds(10, 176, 95, 15);
		panelSock.add(lblKeepAlive);
		
		txtKeepAlive = new JTextField();
		txtKeepAlive.setText("60");
		txtKeepAlive.setHorizontalAlignment(SwingConstants.RIGHT);
		txtKeepAlive.setColumns(10);
		txtKeepAlive.setBounds(116, 173, 140, 21);
		panelSock.add(txtKeepAlive);
		
		JLabel lblTimeout = new JLabel(Lang.TIMEOUT[Lang.lang] + ":");
		lblTimeout.setBounds(10, 207, 95, 15);
		panelSock.add(lblTimeout);
		
		txtTimeout = new JTextField();
		txtTimeout.setText("300");
		txtTimeout.setHorizontalAlignment(SwingConstants.RIGHT);
		txtTimeout.setColumns(10);
		txtTimeout.setBounds(116, 204, 140, 21);
		panelSock.add(txtTimeout);
		
		JLabel lblRout = new JLabel(Lang.ROUT[Lang.lang] + ":");
		lblRout.setBounds(10, 240, 95, 15);
		panelSock.add(lblRout);
		
		combRout = new JComboBox<String>();
		combRout.setBounds(134, 237, 122, 21);
		panelSock.add(combRout);
		
		JLabel lblSockBufsize = new JLabel(Lang.BUFSIZE[Lang.lang] + ":");
		lblSockBufsize.setBounds(10, 273, 95, 15);
		panelSock.add(lblSockBufsize);
		
		txtSockBufsize = new JTextField();
		txtSockBufsize.setText("512");
		txtSockBufsize.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSockBufsize.setColumns(10);
		txtSockBufsize.setBounds(116, 270, 140, 21);
		panelSock.add(txtSockBufsize);
		
		JButton btnSockDel = new JButton(Lang.SOCKDEL[Lang.lang]);
		// When the configuration is protected, buttons that change the configuration (delete, new
		// socket, confirm, import, VPath) start disabled.
		if(dev.status.cfgProtected) {
			btnSockDel.setEnabled(false);
		}
		btnSockDel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				// The socket name goes into the confirmation text; the delete runs only when the
				// alert returns state 1.
				String word = String.format(Lang.ALERTSOCKDEL[Lang.lang], (String)comboSockName.getSelectedItem());
				DlgAlert alert = new DlgAlert(getBounds(), 3, Lang.ALERTCONFIRM[Lang.lang], word, new DlgAlertCB() {
					@Override
					public void cb(int state) {
						if(state == 1) {
							// The setup and status objects are looked up before the command so the
							// callback removes exactly these objects from the two lists.
							String sockName = (String)comboSockName.getSelectedItem();
							SockSetup sockSet = device.findSockSetup(sockName);
							SockStatus sockSta = device.findSockStatus(sockName);
							// Local lists change only after the device reports state 0; any other
							// state leaves them intact and shows a failure alert.
							device.doDelSock(5000, new JcmdCB() {
								@Override
								public void cb(int state) {
									if(state == 0) {
										device.sockSetupList.remove(sockSet);
										device.status.sockStatusList.remove(sockSta);
										// viewUpdate reads the old selected name, which no longer
										// exists in the new list, so cnvFromSockName returns 0 and
										// the first remaining socket is selected.
										viewUpdate();						
										DlgHelper.udpateDlgStatus(device);
									}
									else {
										System.out.println("Update failed!");
										DlgAlert alert = new DlgAlert(instance.getBounds(), 1, Lang.ALERT[Lang.lang], Lang.ALERTSETFAILED[Lang.lang], null);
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
		btnSockDel.setBounds(139, 307, 117, 23);
		panelSock.add(btnSockDel);
		
		btnNewSock = new JButton(Lang.NEWSOCK[Lang.lang]);
		btnNewSock.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The new socket starts with an empty name; DlgNewSock fills it, and confirmed is
				// read as soon as setVisible returns, so the code expects that dialog to block
				// while it is open.
				final SockSetup sock = new SockSetup("", dev.status.productID);
				boolean bNewSock = device.hasNewSockType(null);
				DlgNewSock dlg = new DlgNewSock(getBounds(), sock, DevHelper.getStrRout(device, null), device.status.productID,  device.status.swVer, bNewSock);
				dlg.setVisible(true);
				if(dlg.confirmed) {
					device.doAddSock(5000, new JcmdCB() {
						@Override
						public void cb(int state) {
							if(state == 0) {
								// The socket joins the local list only after the device accepts
								// it, then the view and the status dialog are refreshed.
								device.sockSetupList.add(sock);
								viewUpdate();
								DlgHelper.udpateDlgStatus(device);
							}
							else {
								System.out.println("Update failed!");
								DlgAlert alert = new DlgAlert(instance.getBounds(), 1, Lang.ALERT[Lang.lang], Lang.ALERTSETFAILED[Lang.lang], null);
								alert.setVisible(true);
							}
						}
					}, sock);
				}
			}
		});
		btnNewSock.setBounds(10, 307, 117, 23);
		if(dev.status.cfgProtected) {
			btnNewSock.setEnabled(false);
		}
		panelSock.add(btnNewSock);
		
		btnHttp = new JButton("");
		btnHttp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The pencil button edits a clone, never the live socket; the clone takes the
				// combo's current protocol so the header dialog matches a protocol chosen but not
				// yet confirmed. Protocols other than the four below open nothing.
				String sockName = (String)comboSockName.getSelectedItem();
				SockSetup sock = device.findSockSetup(sockName);
				if(null != sock) {
					sockHttpNew = SockSetup.clone(sock, device.status.productID);
					String proto = (String) combProtocol.getSelectedItem();
					if(proto.equalsIgnoreCase("HTTP")) {
						sockHttpNew.protocol = proto;
						DlgHttpHead http = new DlgHttpHead(getBounds(), sockHttpNew);
						http.setVisible(true);
					}
					else if(proto.equalsIgnoreCase("WEBSOCKET")) {
						sockHttpNew.protocol = proto;
						DlgWSHead ws = new DlgWSHead(getBounds(), sockHttpNew);
						ws.setVisible(true);
					}
					else if(proto.equalsIgnoreCase("MQTT")) {
						sockHttpNew.protocol = proto;
						DlgMqttHead mqtt = new DlgMqttHead(getBounds(), sockHttpNew, dev.status.productID);
						mqtt.setVisible(true);
					}
					else if(proto.equalsIgnoreCase("ALI-IOT")) {
						sockHttpNew.protocol = proto;
						DlgAlitHead ali = new DlgAlitHead(getBounds(), sockHttpNew);
						ali.setVisible(true);
					}
				}
			}
		});
		btnHttp.setIcon(new ImageIcon(Resource.resFold + "pen_small.png"));
		btnHttp.setBounds(102, 56, 25, 25);
		panelSock.add(btnHttp);
		// Hidden at first; comboSockNameChanged and combProtocolChanged show it only for protocols
		// that have header settings.
		btnHttp.setVisible(false);
		
		JPanel panelButtons = new JPanel();
		panelButtons.setLayout(null);
		panelButtons.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelButtons.setBounds(296, 366, 276, 137);
		contentPanel.add(panelButtons);
		
		JButton btnConfirm = new JButton(Lang.CONFIRM[Lang.lang]);
		if(device.status.cfgProtected) {
			btnConfirm.setEnabled(false);
		}
		btnConfirm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Order on Confirm: field checks, then the port clash check, then the confirmation
				// alert; an early return leaves both the device and the dialog unchanged.
				boolean check = updateCheck();
				if(!check) {
					return;
				}

				// updateCheck has already accepted the local port text as a number from 0 to 65535
				// before it is converted here.
				check = sockPortCheck((String)comboSockName.getSelectedItem(), EUtil.strToInt(txtLocalPort.getText()));
				if(!check) {
					return;
				}

				DlgAlert alert = new DlgAlert(instance.getBounds(), 3, Lang.ALERTCONFIRM[Lang.lang], Lang.ALERTDOCONFIG[Lang.lang], new DlgAlertCB() {
					@Override
					public void cb(int state) {
						if(state == 1) {
							System.out.println("Alert Confirmed");
							// All edits go into a clone, so a cancelled check or a rejected
							// command leaves device untouched.
							final Device newDev = Device.clone(device);
							// Header edits apply only when the clone still has a socket with that
							// name and the stored protocol is one of the four header protocols;
							// otherwise they are dropped.
							if(sockHttpNew != null) {
								SockSetup sock = newDev.findSockSetup(sockHttpNew.name);
								if(sock != null && sockHttpNew.protocol.equalsIgnoreCase("HTTP")) {
									sock.copyHttp(sockHttpNew);
								}
								else if(sock != null && sockHttpNew.protocol.equalsIgnoreCase("WEBSOCKET")) {
									sock.copyWebsocket(sockHttpNew);									
								}
								else if(sock != null && sockHttpNew.protocol.equalsIgnoreCase("MQTT")) {
									sock.copyMqtt(sockHttpNew);									
								}
								else if(sock != null && sockHttpNew.protocol.equalsIgnoreCase("ALI-IOT")) {
									sock.copyAliiot(sockHttpNew);									
								}
							}

							// The controls are written into the clone before checkProto2, so the
							// check sees both the protocol chosen in the combo and the copied
							// header fields; on failure the dialog stays open.
							deviceUpdate(newDev);
							boolean check = checkProto2(newDev);
							if(!check) {
								return;
							}

							// State 0 copies the clone into the live device and hides the dialog;
							// state 8 keeps the dialog open with nothing copied; any other state
							// hides it without copying.
							device.doSetConfig(5000, new JcmdCB() {
								@Override
								public void cb(int state) {
									if(state == 0) {
										device.copy(newDev);
										instance.setVisible(false);
										DlgHelper.udpateDlgStatus(device);
									}
									else if(state != 8) {
										System.out.println("Update Do nothing!");
										instance.setVisible(false);
									}
								}
							}, newDev);
						}
						else {
							System.out.println("Alert Canceled");
						}
					}
				});
				alert.setVisible(true);
			}
		});
		btnConfirm.setBounds(10, 10, 117, 23);
		panelButtons.add(btnConfirm);
		
		JButton btnExport = new JButton(Lang.EXPORT[Lang.lang]);
		btnExport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				JFileChooser jfc = new JFileChooser();
				jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				// Export opens the chooser in the data folder under the work home and filters for
				// .xml files.
				String workHome = EUtil.getWorkHome();
				File dir = new File(workHome + "/data/");
				jfc.setCurrentDirectory(dir);
				FileNameExtensionFilter filter = new FileNameExtensionFilter(".xml", "xml");
				jfc.setFileFilter(filter);
				int state = jfc.showDialog(new JLabel(), Lang.SELECT[Lang.lang]);


				if(state == JFileChooser.APPROVE_OPTION) {
					File file = jfc.getSelectedFile();
					if(file != null) {
						// The comparison is case-sensitive: "/home/u/cfg" becomes
						// "/home/u/cfg.xml", while "/home/u/cfg.XML" becomes
						// "/home/u/cfg.XML.xml".
						String name = file.getAbsolutePath();
						int len = name.length();
						if(!name.substring(len - 4).equals(".xml")) {
							name = name + ".xml";
						}					
						// The waiting view stays up for at most 25 s while doGetConfigXml writes
						// the file; the callback hides it before reporting success or failure.
						Waiting.showView(getBounds(), 25 * 1000, instance, device.status.mac);
						device.doGetConfigXml(5000, new JcmdCB() {
							@Override
							public void cb(int state) {
								Waiting.hideView();
								DlgAlert alert;
								if(state == 0) {
									alert = new DlgAlert(getBounds(), 2, Lang.INFOMATION[Lang.lang], Lang.ALERTEXPORTOK[Lang.lang], null);
								}
								else {
									alert = new DlgAlert(getBounds(), 2, Lang.INFOMATION[Lang.lang], Lang.ALERTEXPORTFAIL[Lang.lang], null);
								}
								alert.setVisible(true);
							}
						}, name);
					}
				}
			}
		});
		btnExport.setBounds(10, 43, 117, 23);
		panelButtons.add(btnExport);
		
		JButton btnDetail = new JButton(Lang.DETAIL[Lang.lang]);
		btnDetail.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// DlgDetail returns its own edited device; it is sent with doSetConfig and copied
				// into device only on state 0, and no alert appears on failure.
				DlgDetail detail = new DlgDetail(instance.getBounds(), device);
				detail.setVisible(true);
				if(detail.confirmed) {
					final Device newDev = detail.newDev;
					device.doSetConfig(5000, new JcmdCB() {
						@Override
						public void cb(int state) {
							if(state == 0) {
								device.copy(newDev);
							}
						}
					}, newDev);
				}
			}
		});
		btnDetail.setBounds(149, 73, 117, 23);
		panelButtons.add(btnDetail);
		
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

				if(state != JFileChooser.APPROVE_OPTION) {
					return;
				}

				File file = jfc.getSelectedFile();
				if(file != null) {
					// The chosen path is kept in fileName and passed to doSetConfigXml once the
					// user confirms the import.
					final String name = file.getAbsolutePath();
					fileName = name;
					String word = String.format(Lang.ALERTIMPORTCONFIRM[Lang.lang], file.getName());
					DlgAlert alert = new DlgAlert(getBounds(), 3, Lang.ALERTCONFIRM[Lang.lang], word, new DlgAlertCB() {
						@Override
						public void cb(int state) {
							if(state == 1) {
								device.doSetConfigXml(5000, new JcmdCB() {

									@Override
									public void cb(int state) {
										// After a successful import this dialog and any visible
										// status dialog are hidden; a non-zero state does nothing.
										if(state == 0) {
											DlgAlert alert = new DlgAlert(getBounds(), 2, Lang.ALERTCONFIRM[Lang.lang], Lang.ALERTIMPORTFINISHED[Lang.lang], null);
											alert.setVisible(true);
											instance.setVisible(false);
											DlgStatus status = DlgStatus.sharedInstance();
											if(status != null && status.isVisible()) {
												status.setVisible(false);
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
		btnImport.setBounds(10, 73, 117, 23);
		panelButtons.add(btnImport);
		
		JButton btnCancel = new JButton(Lang.CANCEL[Lang.lang]);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel only hides the dialog; edits not yet confirmed never reach the device
				// object.
				instance.setVisible(false);
			}
		});
		btnCancel.setBounds(149, 10, 117, 23);
		panelButtons.add(btnCancel);
		
		JButton btnVcom = new JButton(Lang.VPATH[Lang.lang]);
		if(dev.status.cfgProtected) {
			btnVcom.setEnabled(false);
		}
		btnVcom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The VPath list is opened for this device's MAC address.
				DlgVPathList vpathList = new DlgVPathList(getBounds(), device.status.mac);
				vpathList.setVisible(true);
			}
		});
		btnVcom.setBounds(149, 43, 117, 23);
		panelButtons.add(btnVcom);
		
		JButton btnFsettingUpdate = new JButton(Lang.FSETUPDATE[Lang.lang]);
		btnFsettingUpdate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {			
				// doFsetting(true, …) requests the update; the clear button below passes false;
				// both report the result in an alert.
				device.doFsetting(true, 5000, new JcmdCB() {
					@Override
					public void cb(int state) {
						if(state != 0) {
							DlgAlert alert = new DlgAlert(instance.getBounds(), 1, Lang.ALERT[Lang.lang], Lang.ALERTSETFAILED[Lang.lang], null);
							alert.setVisible(true);
						}
						else {
							DlgAlert alert = new DlgAlert(instance.getBounds(), 2, Lang.INFOMATION[Lang.lang], Lang.SETSUCCESS[Lang.lang], null);
							alert.setVisible(true);
						}
					}
				});
			}
		});
		btnFsettingUpdate.setBounds(10, 105, 117, 23);
		panelButtons.add(btnFsettingUpdate);
		
		JButton btnFsetClear = new JButton(Lang.FSETCLEAR[Lang.lang]);
		btnFsetClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				device.doFsetting(false, 5000, new JcmdCB() {
					@Override
					public void cb(int state) {
						if(state != 0) {
							DlgAlert alert = new DlgAlert(instance.getBounds(), 1, Lang.ALERT[Lang.lang], Lang.ALERTSETFAILED[Lang.lang], null);
							alert.setVisible(true);
						}
						else {
							DlgAlert alert = new DlgAlert(instance.getBounds(), 2, Lang.INFOMATION[Lang.lang], Lang.SETSUCCESS[Lang.lang], null);
							alert.setVisible(true);
						}
					}
				});
			}
		});
		btnFsetClear.setBounds(149, 105, 117, 23);
		panelButtons.add(btnFsetClear);
		
		_init(dev);
		
	}
	
	private void _init(Device dev) {
		// Registered before anything else so every callback started from here on can reach this
		// dialog through instance.
		instance = this;
		// Set before the UART model is installed, so the selection of index 0 runs
		// combUartNoChanged with the device data held at that moment.
		inited = true;
		device = dev;
		strSockName = DevHelper.getStrSockName(device);
		// New sockets are allowed only below DevType.maxSockNum and when unprotected, e.g. a
		// maximum of 4 with 4 sockets disables the button; viewUpdate repeats the same rule after
		// adds and deletes.
		if(device.sockSetupList.size() < DevType.maxSockNum(device.status.productID) && device.status.cfgProtected == false) {
			btnNewSock.setEnabled(true);
		}
		else {
			btnNewSock.setEnabled(false);
		}
		
		// ------ uart -------
		String[] list = new String[dev.uartSetup.length];
		// Labels count from 1 while indices count from 0: two UART setups give "UART 1" and "UART
		// 2", and index i reads uartSetup[i].
		for(int i = 0; i < dev.uartSetup.length; i++) {
			list[i] = "UART " + (i + 1);
		}
		combUartNo.setModel(new DefaultComboBoxModel<String>(list));
		combUartNo.setSelectedIndex(0);
		// With only one port there is nothing to switch, so the selector is disabled.
		if(list.length == 1) {
			combUartNo.setEnabled(false);
		}
		else {
			combUartNo.setEnabled(true);
		}
		// Applies the field enabling for the initially selected protocol before any socket is
		// loaded.
		combProtocolChanged();

		device.deleteSocket(true);
		
		// The waiting view is limited to 7 s; the request itself runs 500 ms later on the
		// java.util.Timer's own thread, not on the thread that built the dialog.
		Waiting.showView(getBounds(), 7000, this, device.status.mac);
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				device.doGetConfig(5000, new JcmdCB() {
					@Override
					public void cb(int state) {
						// On state 0 the controls are filled from the fresh configuration; on any
						// other state a connection alert is shown and the dialog is hidden.
						if(state == 0) {
							viewUpdate();
							Waiting.hideView();
						}
						else {
							DlgAlert alert = new DlgAlert(getBounds(), 1, Lang.ALERTCONNFAILED[Lang.lang], Lang.ALERTDOAGAIN[Lang.lang], null);
							Waiting.hideView();
							alert.setVisible(true);
							setVisible(false);
						}
					}
				});							
			}
		}, 500);
	} 

	public void viewUpdate() {
		txtUser.setText(device.sysSetup.user);
		txtPassword.setText(device.sysSetup.password);
		txtHostName.setText(device.sysSetup.hostName);
		txtIpAddress.setText(device.sysSetup.ipAddress);
		txtMask.setText(device.sysSetup.mask);
		txtGateway.setText(device.sysSetup.gateWay);
		txtDns.setText(device.sysSetup.dns);
		// All UART controls show the entry of the currently selected port, so the UART selector
		// must have a valid selection before this runs.
		int uartNo = combUartNo.getSelectedIndex();
		txtUartBufsize.setText(device.uartSetup[uartNo].bufSize + "");
		// setSelectedIndex fires the DHCP listener only when the index changes, so combDhcpChanged
		// is called again explicitly below.
		combDhcp.setSelectedIndex(DevHelper.cnvFromBool(device.sysSetup.dhcpEn));
		combBaudrate.setSelectedIndex(DevHelper.cnvFromBaudrate(device.uartSetup[uartNo].baudrate, device.status.productID));
		combDatabits.setSelectedIndex(DevHelper.cnvFromDatabits(device.uartSetup[uartNo].databits, device.status.productID));
		combStopbits.setSelectedIndex(DevHelper.cnvFromStopbits(device.uartSetup[uartNo].stopbits));
		combParity.setSelectedIndex(DevHelper.cnvFromParity(device.uartSetup[uartNo].parity));
		combFlowCtrl.setSelectedIndex(DevHelper.cnvFromFlowCtrl(device.uartSetup[uartNo].flowCtrl));
		
		// The name is read from the old list before it is rebuilt, so after a delete the missing
		// name maps to index 0 and after an add the previous socket stays selected.
		String name = cnvToSockName(comboSockName.getSelectedIndex());
		strSockName = DevHelper.getStrSockName(device);
		// With no sockets the combo keeps its previous model and the socket fields are not
		// refreshed.
		if(strSockName.length > 0) {
			comboSockName.setModel(new DefaultComboBoxModel<String>(strSockName));
			if(name == null) {
				comboSockName.setSelectedIndex(0);
			}
			else {
				comboSockName.setSelectedIndex(cnvFromSockName(name));
			}
			// A new DefaultComboBoxModel already selects its first entry, so selecting index 0
			// fires no event; this explicit call reloads the socket fields in every case.
			comboSockNameChanged();
		}
		combDhcpChanged();
		if(device.sockSetupList.size() < DevType.maxSockNum(device.status.productID) && device.status.cfgProtected == false) {
			btnNewSock.setEnabled(true);
		}
		else {
			btnNewSock.setEnabled(false);
		}
	}
	
	private void combUartNoChanged() {
		if(!inited) return;
		
		// Loads the stored settings of the newly chosen port, discarding unconfirmed edits made
		// for the previous port; deviceUpdate writes only the port selected at Confirm.
		int uartNo = combUartNo.getSelectedIndex();
		txtUartBufsize.setText(device.uartSetup[uartNo].bufSize + "");
		combBaudrate.setSelectedIndex(DevHelper.cnvFromBaudrate(device.uartSetup[uartNo].baudrate, device.status.productID));
		combDatabits.setSelectedIndex(DevHelper.cnvFromDatabits(device.uartSetup[uartNo].databits, device.status.productID));
		combStopbits.setSelectedIndex(DevHelper.cnvFromStopbits(device.uartSetup[uartNo].stopbits));
		combParity.setSelectedIndex(DevHelper.cnvFromParity(device.uartSetup[uartNo].parity));
		combFlowCtrl.setSelectedIndex(DevHelper.cnvFromFlowCtrl(device.uartSetup[uartNo].flowCtrl));
	}
	
	private void combDhcpChanged() {
		if(!inited) return;

		// Index 0 disables IP, mask and gateway; updateCheck skips validation of disabled fields,
		// and the DNS field stays editable in both cases.
		if(combDhcp.getSelectedIndex() == 0) {
			EUtil.textDisable(txtIpAddress);
			EUtil.textDisable(txtMask);
			EUtil.textDisable(txtGateway);
		}
		else {
			EUtil.textEnable(txtIpAddress);
			EUtil.textEnable(txtMask);
			EUtil.textEnable(txtGateway);
		}
	}
	
	private void comboSockNameChanged() {
		// The pencil button is hidden before the guard so it is never left visible for a socket
		// that has not been loaded.
		btnHttp.setVisible(false);
		if(!inited) return;
		
		// Everything is enabled first so that fields disabled for a previous vcom socket do not
		// carry over; the protocol and vcom steps below then disable what they need.
		EUtil.textEnable(txtServAddress);
		EUtil.textEnable(txtServerPort);
		EUtil.textEnable(txtLocalPort);
		EUtil.textEnable(txtKeepAlive);
		EUtil.textEnable(txtTimeout);
		EUtil.textEnable(txtSockBufsize);
		combProtocol.setEnabled(true);
		combRout.setEnabled(true);

		String name = (String) comboSockName.getSelectedItem();

		// The name comes from the socket list built from the device, so the lookup is expected to
		// find a socket.
		SockSetup sock = device.findSockSetup(name);

		txtServAddress.setText(sock.servAddress);
		txtServerPort.setText(sock.servPort + "");
		txtLocalPort.setText(sock.localPort + "");		
		txtKeepAlive.setText(sock.keepAlive + "");
		txtTimeout.setText(sock.timeOut + "");
		txtSockBufsize.setText(sock.bufSize + "");
		
		// setSelectedIndex runs combProtocolChanged through the listener only when the index
		// changes; the explicit call covers an unchanged index.
		combProtocol.setSelectedIndex(DevHelper.cnvFromSockProto(sock.protocol, device.status.productID, device.status.swVer));
		combProtocolChanged();
		
		// The routing list is rebuilt for each socket; a null rout selects the first entry.
		strRout = DevHelper.getStrRout(device, sock);
		combRout.setModel(new DefaultComboBoxModel<String>(strRout));
		if(sock.rout == null) {
			combRout.setSelectedIndex(0);
		}
		else {
			combRout.setSelectedIndex(cnvFromRout(sock.rout));
		}
		
		// Visibility here follows the stored protocol text with exact case; combProtocolChanged
		// decides it by combo index instead.
		if(sock.protocol.equals("HTTP") || sock.protocol.equals("MQTT") || sock.protocol.equals("WEBSOCKET") || sock.protocol.equals("ALI-IOT")) {
			btnHttp.setVisible(true);
		}
		else {
			btnHttp.setVisible(false);
		}
		
		// A non-zero vcomEn locks all socket fields and both combos after the protocol rules have
		// run, so it always takes precedence.
		if(sock.vcomEn != 0) {
			EUtil.textDisable(txtServAddress);
			EUtil.textDisable(txtServerPort);
			EUtil.textDisable(txtLocalPort);
			EUtil.textDisable(txtKeepAlive);
			EUtil.textDisable(txtTimeout);
			EUtil.textDisable(txtSockBufsize);
			combProtocol.setEnabled(false);
			combRout.setEnabled(false);
		}
	}
	
	/**
	 * Linear search over strRout; a missing value returns 0, the same as the first entry, e.g. a
	 * match on the third entry returns 2. r must not be null.
	 */
	public int cnvFromRout(String r) {
		int num = strRout.length;
		for(int i = 0; i < num; i++) {
			if(r.equals(strRout[i])) { 
				return i;
			}
		}
		
		return 0;
	}

	/**
	 * Out-of-range indices, including -1 when nothing is selected, fall back to the first entry,
	 * so strRout must not be empty.
	 */
	public String cnvToRout(int idx) {
		int num = strRout.length;
		if(idx >= 0 && idx < num) {
			return strRout[idx];
		}
		
		return strRout[0];
	}
	
	/**
	 * Same search as cnvFromRout over the socket names; an unknown name maps to index 0.
	 */
	public int cnvFromSockName(String r) {
		int num = strSockName.length;
		for(int i = 0; i < num; i++) {
			if(r.equals(strSockName[i])) { 
				return i;
			}
		}
		
		return 0;
	}
	
	/**
	 * Returns null only when there are no socket names; an index of -1 or past the end gives the
	 * first name.
	 */
	public String cnvToSockName(int idx) {
		int num = strSockName.length;
		if(num == 0) {
			return null;
		}
		
		if(idx >= 0 && idx < num) {
			return strSockName[idx];
		}
		
		return strSockName[0];
	}
	
	private void combProtocolChanged() {
		if(!inited) return;

		int index = combProtocol.getSelectedIndex();
		// For indices 6, 7 and 8, hasNewSockType decides whether the choice is refused; the
		// selection is then put back to the stored protocol, which runs this method again through
		// the listener with the old index.
		if(index == 8 || index == 7 || index == 6) {
			String name = (String) comboSockName.getSelectedItem();
			if(device.hasNewSockType(name)) {
				DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], Lang.ALERTONESOCKET4THEPROTO[Lang.lang], null);
				dlg.setVisible(true);
				SockSetup ss = device.findSockSetup(name);
				combProtocol.setSelectedItem(ss.protocol);
				return;
			}
		}

		// Index 8 disables server address, server port and local port; 0, 2 and 5 keep only the
		// local port; other indices enable all three, matching how deviceUpdate writes these
		// fields.
		if(index == 8) {
			EUtil.textDisable(txtServAddress);
			EUtil.textDisable(txtServerPort);
			EUtil.textDisable(txtLocalPort);
		}
		else if(index == 0 || index == 2 || index == 5){
			EUtil.textDisable(txtServAddress);
			EUtil.textDisable(txtServerPort);
			EUtil.textEnable(txtLocalPort);
		}
		else {
			EUtil.textEnable(txtServAddress);
			EUtil.textEnable(txtServerPort);
			EUtil.textEnable(txtLocalPort);
		}
		
		// Keep-alive and timeout are disabled for indices 2, 3, 5 and 8; deviceUpdate skips
		// writing them for 2, 3 and 5.
		if(index == 8) {
			EUtil.textDisable(txtKeepAlive);
			EUtil.textDisable(txtTimeout);
		}
		else if(index == 2 || index == 3 || index == 5) {
			EUtil.textDisable(txtKeepAlive);
			EUtil.textDisable(txtTimeout);
		} 
		else {
			EUtil.textEnable(txtKeepAlive);
			EUtil.textEnable(txtTimeout);
		}
		
		// for http / mqtt
		if(index == 4 || index == 6 || index == 7 || index == 8) {
			btnHttp.setVisible(true);
		}
		else {
			btnHttp.setVisible(false);
		}
	}
	
	private boolean checkProto2(Device newDev) {
		// Checks the selected socket in the clone: WEBSOCKET needs path and protocol, MQTT needs
		// client ID and both topics, and ALI-IOT needs product key, device name, both topics and
		// at least one of the two secrets. A missing socket or any other protocol passes.
		String name = (String) comboSockName.getSelectedItem();
		SockSetup sock = newDev.findSockSetup(name);
		if(sock != null && sock.protocol.equalsIgnoreCase("WEBSOCKET")) {	
			if(EUtil.isBlank(sock.wsPath) || EUtil.isBlank(sock.wsProtocol)) {
				String word = String.format(Lang.ALERTINPUTFORMAT[Lang.lang], Lang.WEBSOCKINFO[Lang.lang]);
				DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], word, null);
				dlg.setVisible(true);
				return false;
			}
		}
		else if(sock != null && sock.protocol.equalsIgnoreCase("MQTT")) {	
			if(EUtil.isBlank(sock.mqClientID) || EUtil.isBlank(sock.mqPublishTopic) || EUtil.isBlank(sock.mqSubscribeTopic)) {
				String word = String.format(Lang.ALERTINPUTFORMAT[Lang.lang], Lang.MQTTSOCKINFO[Lang.lang]);
				DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], word, null);
				dlg.setVisible(true);
				return false;
			}
		}
		else if(sock != null && sock.protocol.equalsIgnoreCase("ALI-IOT")) {
			if(EUtil.isBlank(sock.productKey) || EUtil.isBlank(sock.deviceName) || (EUtil.isBlank(sock.productSecret) && EUtil.isBlank(sock.deviceSecret)) || 
					EUtil.isBlank(sock.uploadTopic) || EUtil.isBlank(sock.downTopic)) {
				String word = String.format(Lang.ALERTINPUTFORMAT[Lang.lang], Lang.ALIIOTSOCKINFO[Lang.lang]);
				DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], word, null);
				dlg.setVisible(true);
				return false;
			}
		}
		
		return true;
	}
	
	private void deviceUpdate(Device newDev) {
		// Writes the controls into the clone; when a value changed, the matching status field is
		// updated too so the status view agrees with the new setup.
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
		
		// Addresses are written only with DHCP index 1; the mask has no status mirror and is
		// stored only in the setup.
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
			
		// Combo indices are converted with the live device's product ID, which the clone shares.
		int baud = DevHelper.cnvToBaudrate(combBaudrate.getSelectedIndex(), device.status.productID);
		int databits = DevHelper.cnvToDatabits(combDatabits.getSelectedIndex(), device.status.productID);
		int stopbits = DevHelper.cnvToStopbits(combStopbits.getSelectedIndex());
		String parity = DevHelper.cnvToParity(combParity.getSelectedIndex());
		int uartNo = combUartNo.getSelectedIndex();
		// uartCfg is rebuilt only when one of the four line settings changed, e.g. 115200, 8 data
		// bits, 1 stop bit and a parity string p give "115200,8,1,p".
		if(baud != newDev.uartSetup[uartNo].baudrate || databits != newDev.uartSetup[uartNo].databits ||
				stopbits != newDev.uartSetup[uartNo].stopbits || !parity.equals(newDev.uartSetup[uartNo].parity)) {
			//Uart
			newDev.uartSetup[uartNo].baudrate = baud;
			newDev.uartSetup[uartNo].databits = databits;
			newDev.uartSetup[uartNo].stopbits = stopbits;
			newDev.uartSetup[uartNo].parity = parity;
			
			//Uart status
			newDev.status.uartStatus[uartNo].uartCfg = baud + "," + databits + "," + stopbits + "," + parity;
		}
		// Flow control and buffer size are written for the selected port whether or not they
		// changed.
		newDev.uartSetup[uartNo].flowCtrl = DevHelper.cnvToFlowCtrl(combFlowCtrl.getSelectedIndex());
		newDev.uartSetup[uartNo].bufSize = EUtil.strToInt(txtUartBufsize.getText());
		
		int idx = comboSockName.getSelectedIndex();
		// An index of -1 means no socket is selected, so no socket fields are written; otherwise
		// strSockName shares its order with the combo model.
		if(idx >= 0) {
			String name = strSockName[comboSockName.getSelectedIndex()];
			
			SockSetup sock = newDev.findSockSetup(name);
			if(null != sock) {
				index = combProtocol.getSelectedIndex();
				String protoUpdate = DevHelper.cnvToSockProto(index, device.status.productID, device.status.swVer);
				if(!sock.protocol.equals(protoUpdate)) {
					sock.protocol = protoUpdate;
				}
				
				//Sock status
				SockStatus sockStatus = newDev.findSockStatus(name);
				if(null != sockStatus) {
					sockStatus.protocol = sock.protocol;
				}
				
				// Indices 0, 2 and 5 take only the local port; every other index also takes server
				// address and port.
				if(index == 0 || index == 2 || index == 5) {
					sock.localPort = EUtil.strToInt(txtLocalPort.getText());
				}
				else {
					sock.localPort = EUtil.strToInt(txtLocalPort.getText());
					sock.servAddress = txtServAddress.getText();
					sock.servPort = EUtil.strToInt(txtServerPort.getText());
				}
				if(index != 2 && index != 3 && index != 5) {
					sock.keepAlive = EUtil.strToInt(txtKeepAlive.getText());
					sock.timeOut = EUtil.strToInt(txtTimeout.getText());
				}
				sock.bufSize = EUtil.strToInt(txtSockBufsize.getText());
				// The route is read by combo index from strRout, which comboSockNameChanged filled
				// for this socket.
				sock.rout = strRout[combRout.getSelectedIndex()];
			}
		}
	}
	
	private boolean updateCheck() {

		// Checks run in screen order and stop at the first failure, which shows an alert and
		// returns false: user, password and host name each need 1 to 29 characters.
		boolean check = DlgAlert.textCheckString(txtUser, 1, 29);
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
		
		// IP, mask and gateway are checked only while enabled, which depends on the DHCP choice.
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
		
		String str = txtDns.getText();
		// A blank DNS is accepted; any text must pass the IP check.
		if(!EUtil.isBlank(str)) {
			check = DlgAlert.textCheckIP(txtDns);
			if(!check) {
				String word = String.format("Dns is invalid");
				DlgAlert.showCheckAlert(word, getBounds());
				return false;
			}
		}
		
		// Both buffer sizes must lie between 32 and the product's buffer size from
		// DevType.getBufferSize.
		int maxSize = DevType.getBufferSize(device.status.productID);
		check = DlgAlert.textCheckNumber(txtUartBufsize, 32, maxSize);
		if(!check) {
			String word = String.format("Uart Bufsize shall:>=32 <=%d", maxSize);
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}

		// Server address and server port are checked even when the current protocol disables them.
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
		// The text "0" is refused as a server port for indices 1, 3 and 4.
		if((index == 1 || index == 3 || index == 4) && strPort.equals("0")) {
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
		// The text "0" is refused as a local port for indices 0, 2 and 5.
		if((index == 0 || index == 2 || index == 5) && strPort.equals("0")) {
			String word = String.format("Local Port shall:!=0");
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}

		// Keep-alive must be a number from 0 to 10,000,000 and timeout from 0 to 600, per the
		// bounds passed to textCheckNumber.
		check = DlgAlert.textCheckNumber(txtKeepAlive, 0, 10 * 1000 * 1000);
		if(!check) {
			String word = String.format("KeepAlive shall:>0 <%d", 10 * 1000 * 1000);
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
			
		return true;
	}
	
	public boolean sockPortCheck(String sockName, int localPort) {
		// An unchanged local port passes at once; checks use the live device's lists, not the
		// edited clone.
		SockSetup sock = device.findSockSetup(sockName);
		if(null != sock && sock.localPort == localPort) {
			return true;
		}
		
		int num = device.sockSetupList.size();
		// Any other socket with the same local port clashes only if its protocol is TCP-SERVER,
		// UDP-SERVER or TELNETD; the alert names that socket.
		for(int i = 0; i < num; i++) {
			SockSetup temp = device.sockSetupList.get(i);
			// skip the socket being edited
			if(sock == null || !sock.name.equals(temp.name)) {
				if(localPort == temp.localPort) {
					if(temp.protocol.equals("TCP-SERVER") || temp.protocol.equals("UDP-SERVER") || temp.protocol.equals("TELNETD")) {
						String word = String.format(Lang.ALERTLOCALPORT[Lang.lang], "SOCK " + temp.name);
						DlgAlert alter = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], word, null);
						alter.setVisible(true);
						return false;
					}
				}
			}
		}
		// The port also clashes with telnet or web ports, but only while they are enabled; e.g.
		// port 80 with webEn true and webPort 80 names WebServer. If both ports are equal, the
		// label is TelnetD.
		if((localPort == device.sysSetup.telnetPort && device.sysSetup.telnetEn == true) || (localPort == device.sysSetup.webPort && device.sysSetup.webEn == true)) {
			String word = String.format(Lang.ALERTLOCALPORT[Lang.lang], localPort == device.sysSetup.telnetPort ? "TelnetD" : "WebServer");
			DlgAlert alter = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], word, null);
			alter.setVisible(true);
			return false;
		}
		
		return true;
	}
	
}
