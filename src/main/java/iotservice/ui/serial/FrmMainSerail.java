/*
 * Builds the window of a serial-port device tool: the user picks a PC port and line settings,
 * opens it through the shared SerialItf, then reads, edits and writes the parameters of a device
 * reached through one DeviceSerial. Several device actions first call device.checkDevice() and go
 * on only when it returns 1. Reads fill the form in updateDevice. Writes pass updateCheck, then
 * doConfirm and setNetp copy form values into device.device and issue set commands while ELog is
 * pointed at data/atcmd.txt, which the batch button replays line by line. updateButtons and the
 * open button's text carry the connection state, and slow work runs on java.util.Timer threads.
 */
package iotservice.ui.serial;

import common.Callback;

import gnu.io.CommPortIdentifier;

import iotservice.IOTService;
import iotservice.device.DevHelper;
import iotservice.device.DevType;
import iotservice.device.serial.DeviceSerial;
import iotservice.device.serial.Xmodem;
import iotservice.device.setup.SockSetup;
import iotservice.device.setup.UartSetup;
import iotservice.itf.serial.SerialItf;
import iotservice.main.Prof;
import iotservice.main.Resource;
import iotservice.ui.DlgAlert;
import iotservice.ui.DlgHttpHead;
import iotservice.ui.DlgWSHead;
import iotservice.ui.FrameMain;
import iotservice.ui.Waiting;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import util.EUtil;
import util.Lang;
import util.LoadFilePack;
import util.MFileReadLine;

/**
 * One instance owns the DeviceSerial, the form widgets and the shared state below. The listeners
 * and timer tasks created in the constructor are inner classes that read and write this frame's
 * fields directly.
 */
public class FrmMainSerail extends JFrame {

	private static final String ICON_DIR = "res/serial";
	private final String ICON_OPEN_COM = "/openCom.png";
	private final String ICON_CLOSE_COM = "/closeCom.png";
	private final String ICON_INCMD = "/incmd.png";
	private final String ICON_ENTM = "/entm.png";
	private final String ICON_READ = "/read.png";
	private final String ICON_SAVE = "/save.png";
	private final String ICON_Z = "/z.png";
	private final String ICON_MASS = "/mass.png";
	private final String ICON_RELD = "/reld.png";
	private final String ICON_AUTO = "/auto.png";
	private final String ICON_UPGRADE = "/upgrade.png";
	private final String ICON_SCRIPT = "/script.png";

	/**
	 * Relative path shared by two buttons. The write button deletes it, hands it to
	 * ELog.setCmdFile before doConfirm and appends AT+CFGTF at the end. The batch button sends the
	 * file back to the device one line at a time through doSetWithFile.
	 */
	private final String atcmdFile = "data/atcmd.txt";

	/**
	 * Socket protocol lists. combSockNameChanged installs protoA only for socket A when
	 * DevType.SockProto2Support accepts the product and software version, and protoNotA otherwise.
	 * init selects index 3, which is OFF in protoNotA, the list installed at construction.
	 */
	private String protoA[] = { "TCP-CLIENT", "UDP-CLIENT", "HTTP", "WEBSOCKET", "MQTT", "ALI-IOT", "OFF" };
	private String protoNotA[] = { "TCP-CLIENT", "UDP-CLIENT", "HTTP", "OFF" };

	private static final long serialVersionUID = 1L;
	/**
	 * The one device model every handler uses. The pc* fields hold the PC line settings last
	 * connected or probed. device.device holds uartSetup, the socket setups found by name, status
	 * and sysSetup; the form is filled from them and written back to them before each set command.
	 */
	DeviceSerial device = new DeviceSerial();

	private JPanel contentPane;

	private JTextField txtUartHeartBeatTime;
	private JTextField txtUartHeartBeatCode;
	private JTextField txtSockServAddr;
	private JTextField txtSockServPort;
	private JTextField txtSockBurstTime;
	private JTextField txtSockHeartBeatTime;
	private JTextField txtSockHeartBeatCode;
	private JTextField txtSockRegistCode;
	private JTextField txtSockDataTagCode;
	private JTextField txtIMEI;
	private JTextField txtICCID;
	private JTextField txtGSMLink;
	private JTextField txtGSLQ;
	private JTextField txtModuleSN;
	private JTextField txtWelcome;
	private JTextField txtHostName;
	private JTextField txtAPNUser;
	private JTextField txtAPNPasswd;
	private JTextField txtCmdSend;
	private JTextArea txtCmdLog;
	private JComboBox<String> combPCCom;
	private JComboBox<String> combPCBaudrate;
	private JComboBox<String> combPCDatabits;
	private JComboBox<String> combPCParity;
	private JComboBox<String> combPCStopbits;
	private JComboBox<String> combDevUartNo;
	private JComboBox<String> combDevBaudrate;
	private JComboBox<String> combDevDataBits;
	private JComboBox<String> combDevParity;
	private JComboBox<String> combDevStopbits;
	private JComboBox<String> combDevFlowCtrl;
	private JComboBox<String> combDevUartProto;
	private JComboBox<String> combSockName;
	private JComboBox<String> combSockProto;
	private JComboBox<String> combSockRout;
	private JComboBox<String> combSockConnectMode;
	private JComboBox<String> combSockRegistMode;
	private JComboBox<String> combSockDataTagEn;
	private JComboBox<String> combAPN;
	private JComboBox<String> combSecurity;

	private JButton btnPCComOpen;
	private JButton btnAutoCheck;
	private JButton btnGetinCmd;
	private JButton btnQuitCmd;
	private JButton btnReload;
	private JButton btnRestart;
	private JButton btnUpgrade;
	private JButton btnRead;
	private JButton btnSetConfig;
	private JButton btnMass;
	private JButton btnHttp;
	private JButton btnRegistCode;
	private JButton btnHBCode;
	private JButton btnUartHBCode;
	private JButton btnDetail;
	private JButton btnGsmRefresh;
	private JButton btnScript;
	private JLabel lblGver;
	private JLabel lblVersion;

	/**
	 * Connection flag passed to updateButtons; the open button, a successful auto check and window
	 * closing set it.
	 */
	boolean isConnected = false;
	/**
	 * Working copy of socket A made by the ... button with SockSetup.clone on first use, so the
	 * HTTP, WebSocket, MQTT and ALI-IOT dialogs edit the copy rather than socket A itself; setNetp
	 * copies its fields into socket A only on write. Entering or leaving command mode and reading
	 * parameters set it back to null, so the next edit starts from a fresh clone.
	 */
	private SockSetup sockHttpNew;
	/**
	 * Set to atcmdFile by the write and batch buttons just before use.
	 */
	private String fileName;
	public int action = 0;

	/**
	 * Background of the four section-header strips, chosen together with the icon set in the
	 * constructor.
	 */
	private Color pnlBackColor;

	/**
	 * Picks the icon set and header color: blue uses res/serial, any other value res/serial_green.
	 */
	private final String COLOR_TYPE = "blue"; // FlatButtonColor:blue or green;
	private String icon_open_com;
	private String icon_close_com;
	private String icon_incmd;
	private String icon_entm;
	private String icon_read;
	private String icon_save;
	private String icon_z;
	private String icon_mass;
	private String icon_reld;
	private String icon_auto;
	private String icon_upgrade;
	private String icon_script;

	/**
	 * bounds is the caller's window; the new frame is centered on its center point.
	 */
	public FrmMainSerail(Rectangle bounds) {

		// Each icon path is directory plus name. For example, res/serial with /openCom.png gives
		// res/serial/openCom.png, or res/serial_green/openCom.png in the other branch. With
		// COLOR_TYPE fixed at blue, the first branch is the one that runs.
		if (COLOR_TYPE.equalsIgnoreCase("blue")) {
			this.pnlBackColor = new Color(135, 206, 250);
			icon_open_com = ICON_DIR + ICON_OPEN_COM;
			icon_close_com = ICON_DIR + ICON_CLOSE_COM;
			icon_incmd = ICON_DIR + ICON_INCMD;
			icon_entm = ICON_DIR + ICON_ENTM;
			icon_read = ICON_DIR + ICON_READ;
			icon_save = ICON_DIR + ICON_SAVE;
			icon_z = ICON_DIR + ICON_Z;
			icon_mass = ICON_DIR + ICON_MASS;
			icon_reld = ICON_DIR + ICON_RELD;
			icon_auto = ICON_DIR + ICON_AUTO;
			icon_upgrade = ICON_DIR + ICON_UPGRADE;
			icon_script = ICON_DIR + ICON_SCRIPT;
		}else {
			pnlBackColor = new Color(204, 255, 204);
			icon_open_com = ICON_DIR + "_green" + ICON_OPEN_COM;
			icon_close_com = ICON_DIR + "_green" + ICON_CLOSE_COM;
			icon_incmd = ICON_DIR + "_green" + ICON_INCMD;
			icon_entm = ICON_DIR + "_green" + ICON_ENTM;
			icon_read = ICON_DIR + "_green" + ICON_READ;
			icon_save = ICON_DIR + "_green" + ICON_SAVE;
			icon_z = ICON_DIR + "_green" + ICON_Z;
			icon_mass = ICON_DIR + "_green" + ICON_MASS;
			icon_reld = ICON_DIR + "_green" + ICON_RELD;
			icon_auto = ICON_DIR + "_green" + ICON_AUTO;
			icon_upgrade = ICON_DIR + "_green" + ICON_UPGRADE;
			icon_script = ICON_DIR + "_green" + ICON_SCRIPT;
		}

		// Stores this frame in the static ELog.frm as construction starts; the listeners below
		// report through ELog.Log.
		ELog.frm = this;

		this.setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold + "iot_title.png"));

		// Every visible string comes from a Lang array indexed by Lang.lang. The open button's
		// state test compares its text with the same arrays.
		this.setTitle(Lang.EPTOOLSERIAL[Lang.lang]);
		
		// Closing is left to windowClosing below, which closes the port, hides this frame and
		// shows the main frame instead of disposing anything.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setBounds(100, 100, 1153, 859);
		// The default size is 1153 by 859. On screens shorter than 822 pixels the height shrinks
		// to the screen height; a 768-pixel screen gives 1153 by 768. EUtil.uiBoundFit then places
		// the frame around the caller's center.
		Rectangle viewBounds = this.getBounds();
		int screenHeight = (int) IOTService.screenBound.getHeight();
		if( screenHeight < 822) {
			viewBounds.height = screenHeight;
		}
		this.setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), viewBounds));
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);

		addWindowListener(new WindowListener() {

			@Override
			public void windowOpened(WindowEvent e) {
			}

			@Override
			public void windowIconified(WindowEvent e) {

			}

			@Override
			public void windowDeiconified(WindowEvent e) {

			}

			@Override
			public void windowDeactivated(WindowEvent e) {

			}

			@Override
			public void windowClosing(WindowEvent e) {
				// The open button's text stands for the open or closed state. While it reads
				// CLOSECOM the port is open, so it gets disconnected and the buttons reset before
				// the frame is hidden.
				if (btnPCComOpen.getText().equals(Lang.CLOSECOM[Lang.lang])) {
					SerialItf serialItf = SerialItf.sharedInstance();
					serialItf.disconnect();
					isConnected = false;
					updateButtons(isConnected);
				}

				// Hides rather than disposes, so this frame keeps its form contents. FrameMain is
				// shown again and IOTService.toolShowing cleared.
				FrmMainSerail.this.setVisible(false);

				FrameMain fm = FrameMain.sharedInstance();
				fm.setVisible(true);
				IOTService.toolShowing = false;
			}

			@Override
			public void windowClosed(WindowEvent e) {

			}

			@Override
			public void windowActivated(WindowEvent e) {

			}
		});

		// com
		JPanel panel = new JPanel();
		panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		contentPane.add(panel, BorderLayout.NORTH);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		btnPCComOpen = new JButton(Lang.OPENCOM[Lang.lang]);
		btnPCComOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The current combo values are pushed into SerialItf before the branch, on close
				// as well as on open. Text such as 115200 becomes an int through EUtil.strToi,
				// while parity stays a string such as NONE.
				SerialItf serialItf = SerialItf.sharedInstance();

				String pcCom = (String) combPCCom.getSelectedItem();
				int pcBaudrate = EUtil.strToi((String) combPCBaudrate.getSelectedItem());
				int pcDatabits = EUtil.strToi((String) combPCDatabits.getSelectedItem());
				int pcStopbits = EUtil.strToi((String) combPCStopbits.getSelectedItem());
				String pcParity = (String) combPCParity.getSelectedItem();
				serialItf.set(pcCom, pcBaudrate, pcDatabits, pcStopbits, pcParity);

				// Decides open versus close from the button's text, which only updateButtons
				// changes.
				if (btnPCComOpen.getText().equals(Lang.OPENCOM[Lang.lang])) {
					if (serialItf.connect()) {
						// Only a successful connect copies the settings into device, so device.pc*
						// describe the port that actually opened rather than whatever the combos
						// show.
						device.pcBaudrate = pcBaudrate;
						device.pcDatabits = pcDatabits;
						device.pcStopbits = pcStopbits;
						device.pcParity = pcParity;
						device.pcCOM = pcCom;

						ELog.Log(0, "UART Connected!");
						isConnected = true;
						updateButtons(isConnected);
					} else {
						// On failure an alert is shown, and isConnected and the buttons stay as
						// they were.
						DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang],
								Lang.OPENCOMFAILED[Lang.lang], null);
						dlg.setVisible(true);

						ELog.Log(0, "UART Connect Failed!");
					}
				} else {
					// Closing needs no device check: it disconnects and disables every device
					// button through updateButtons.
					serialItf.disconnect();
					ELog.Log(0, "UART disConnected!");
					isConnected = false;
					updateButtons(isConnected);
				}
			}
		});
		// Not focusable, so clicking a toolbar button leaves keyboard focus in the form field
		// being edited.
		btnPCComOpen.setFocusable(false);
		btnPCComOpen.setIcon(new ImageIcon(icon_open_com));
		btnPCComOpen.setHorizontalTextPosition(JButton.CENTER);
		btnPCComOpen.setVerticalTextPosition(JButton.BOTTOM);
		panel.add(btnPCComOpen);

		btnAutoCheck = new JButton(Lang.AUTODETECT[Lang.lang]);
		btnAutoCheck.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The port is taken from the combo at click time; the button text then switches
				// between start and stop.
				device.pcCOM = (String) combPCCom.getSelectedItem();

				if (btnAutoCheck.getText().equals(Lang.AUTODETECT[Lang.lang])) {
					// startAutoCheck only schedules the probe and returns, so the button text
					// changes at once and is restored by the timer task when the probe ends.
					startAutoCheck();
					btnAutoCheck.setText(Lang.AUTOSTOP[Lang.lang]);
				} else {
					// The second click only raises the flag. autoCheck reads it after a failed
					// try, so the try in progress still finishes.
					autoCheckStop = true;
				}

			}
		});
		btnAutoCheck.setFocusable(false);
		btnAutoCheck.setIcon(new ImageIcon(icon_auto));
		btnAutoCheck.setVerticalTextPosition(JButton.BOTTOM);
		btnAutoCheck.setHorizontalTextPosition(JButton.CENTER);
		panel.add(btnAutoCheck);

		btnGetinCmd = new JButton(Lang.GETINCMD[Lang.lang]);
		btnGetinCmd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Discards any pending dialog edits of socket A. checkDevice returns 1 to go on
				// and refresh the buttons, -1 for the ALERTONLYFORAT message, and any other value
				// for ALERTGETINCMDFAIL; the same three-way pattern repeats in the handlers below.
				sockHttpNew = null;
				int state = device.checkDevice();
				if (state == 1) {
					updateButtons(isConnected);
				} else if (state == -1) {
					DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang],
							Lang.ALERTONLYFORAT[Lang.lang], null);
					dlg.setVisible(true);
				} else {
					DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang],
							Lang.ALERTGETINCMDFAIL[Lang.lang], null);
					dlg.setVisible(true);
				}
			}
		});
		btnGetinCmd.setEnabled(false);
		btnGetinCmd.setFocusable(false);
		btnGetinCmd.setIcon(new ImageIcon(icon_incmd));
		btnGetinCmd.setVerticalTextPosition(JButton.BOTTOM);
		btnGetinCmd.setHorizontalTextPosition(JButton.CENTER);
		panel.add(btnGetinCmd);

		btnQuitCmd = new JButton(Lang.QUITCMD[Lang.lang]);
		btnQuitCmd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sockHttpNew = null;
				// cmd_ENTM gets no callback, so updateButtons runs as soon as the call returns.
				device.cmd_ENTM(null);

				updateButtons(isConnected);
			}
		});
		btnQuitCmd.setEnabled(false);
		btnQuitCmd.setFocusable(false);
		btnQuitCmd.setIcon(new ImageIcon(icon_entm));
		btnQuitCmd.setVerticalTextPosition(JButton.BOTTOM);
		btnQuitCmd.setHorizontalTextPosition(JButton.CENTER);
		panel.add(btnQuitCmd);

		btnReload = new JButton(Lang.RELOAD[Lang.lang]);
		btnReload.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int state = device.checkDevice();
				if (state == 1) {
					// A DlgAlert of type 3 with the CONFIRM title. isCaneled is read after
					// setVisible returns, and cmd_RELD goes out only when the user did not cancel.
					DlgAlert dlg = new DlgAlert(getBounds(), 3, Lang.CONFIRM[Lang.lang],
							Lang.CHECKRELOAD[Lang.lang], null);
					dlg.setVisible(true);
					if (!dlg.isCaneled) {
						device.cmd_RELD(null);
					}
				} else if (state == -1) {
					DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang],
							Lang.ALERTONLYFORAT[Lang.lang], null);
					dlg.setVisible(true);
				} else {
					DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang],
							Lang.ALERTGETINCMDFAIL[Lang.lang], null);
					dlg.setVisible(true);
				}
			}
		});
		btnReload.setEnabled(false);
		btnReload.setFocusable(false);
		btnReload.setIcon(new ImageIcon(icon_reld));
		btnReload.setVerticalTextPosition(JButton.BOTTOM);
		btnReload.setHorizontalTextPosition(JButton.CENTER);
		panel.add(btnReload);

		btnRestart = new JButton(Lang.RESTART[Lang.lang]);
		btnRestart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int state = device.checkDevice();
				if (state == 1) {
					// Same confirm flow as reload, but it sends cmd_Z.
					DlgAlert dlg = new DlgAlert(getBounds(), 3, Lang.CONFIRM[Lang.lang],
							Lang.CHECKRESTART[Lang.lang], null);
					dlg.setVisible(true);
					if (!dlg.isCaneled) {
						device.cmd_Z(null);
					}
				} else if (state == -1) {
					DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang],
							Lang.ALERTONLYFORAT[Lang.lang], null);
					dlg.setVisible(true);
				} else {
					DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang],
							Lang.ALERTGETINCMDFAIL[Lang.lang], null);
					dlg.setVisible(true);
				}
			}
		});
		btnRestart.setEnabled(false);
		btnRestart.setFocusable(false);
		btnRestart.setIcon(new ImageIcon(icon_z));
		btnRestart.setVerticalTextPosition(JButton.BOTTOM);
		btnRestart.setHorizontalTextPosition(JButton.CENTER);
		panel.add(btnRestart);

		btnUpgrade = new JButton(Lang.UPGRADE[Lang.lang]);
		btnUpgrade.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int state = device.checkDevice();
				if (state == 1) {
					// Reads the product id before the Upgrade dialog opens, entering command mode
					// first if needed; see sendGetPID.
					sendGetPID();

					Upgrade dlg = new Upgrade(getBounds(), device);
					dlg.setVisible(true);

				} else if (state == -1) {
					DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang],
							Lang.ALERTONLYFORAT[Lang.lang], null);
					dlg.setVisible(true);
				} else {
					DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang],
							Lang.ALERTGETINCMDFAIL[Lang.lang], null);
					dlg.setVisible(true);
				}
			}
		});
		btnUpgrade.setEnabled(false);
		btnUpgrade.setFocusable(false);
		btnUpgrade.setIcon(new ImageIcon(icon_upgrade));
		btnUpgrade.setVerticalTextPosition(JButton.BOTTOM);
		btnUpgrade.setHorizontalTextPosition(JButton.CENTER);
		panel.add(btnUpgrade);

		btnScript = new JButton(Lang.DOWNSCRIPT[Lang.lang]);
		btnScript.setVerticalTextPosition(JButton.BOTTOM);
		btnScript.setHorizontalTextPosition(JButton.CENTER);
		btnScript.setIcon(new ImageIcon(icon_script));
		btnScript.setFocusable(false);
		btnScript.setEnabled(false);
		panel.add(btnScript);
		btnScript.addActionListener(new FrmMainSerailClosure9(this));

		// second line

		JPanel panel_1 = new JPanel();
		panel.add(panel_1);
		panel_1.setLayout(new BorderLayout(0, 0));

		JPanel panel_2 = new JPanel();
		panel_1.add(panel_2, BorderLayout.EAST);
		GridBagLayout gbl_panel_2 = new GridBagLayout();
		gbl_panel_2.columnWidths = new int[] { 0, 0, 0, 0 };
		gbl_panel_2.rowHeights = new int[] { 60, 0 };
		gbl_panel_2.columnWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
		gbl_panel_2.rowWeights = new double[] { 1.0, Double.MIN_VALUE };
		panel_2.setLayout(gbl_panel_2);

		btnRead = new JButton(Lang.READPARA[Lang.lang]);
		btnRead.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Reading runs in stages. A waiting view is shown, then 100 ms later a Timer
				// thread enters command mode, reads everything and fills the form, so the click
				// handler returns at once.
				int state = device.checkDevice();
				if (state == 1) {
					Waiting.showView(getBounds(), 30000, null, null);
					sockHttpNew = null;

					Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {

							// Entering command mode is asynchronous. Every later step runs inside
							// this callback, and state tells whether entry succeeded.
							device.cmdGetinCmd(new common.Callback() {
								public void cb(boolean state) {
									if (state) {
										System.out.println("GetinCmd OK!");
										// doClean(true) comes before sycCmdReadAll. The read
										// result sta decides whether updateDevice refills the
										// form; on failure the form keeps its old values.
										device.doClean(true);

										boolean sta = device.sycCmdReadAll();
										// Relabels the quit button from device.isIncmd(): QUITCMD
										// while in command mode, GETINCMD otherwise.
										if (device.isIncmd()) {
											btnQuitCmd.setText(Lang.QUITCMD[Lang.lang]);
										} else {
											btnQuitCmd.setText(Lang.GETINCMD[Lang.lang]);
										}

										// The waiting view is hidden on both branches, before the
										// form is refreshed.
										Waiting.hideView();
										if (sta) {
											System.out.println("ReadUart End!");
											updateDevice();
										} else {
											System.out.println("ReadUart Failed!");
										}
									} else {
										ELog.Log(0, "GetinCmd OK!");
										Waiting.hideView();
									}

									// Runs for success and failure alike, setting the buttons from
									// isConnected.
									updateButtons(isConnected);
								}
							});
						}
					}, 100);
				} else if (state == -1) {
					DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang],
							Lang.ALERTONLYFORAT[Lang.lang], null);
					dlg.setVisible(true);
				} else {
					DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang],
							Lang.ALERTGETINCMDFAIL[Lang.lang], null);
					dlg.setVisible(true);
				}
			}
		});
		btnRead.setEnabled(false);
		btnRead.setFocusable(false);
		btnRead.setIcon(new ImageIcon(icon_read));
		btnRead.setVerticalTextPosition(JButton.BOTTOM);
		btnRead.setHorizontalTextPosition(JButton.CENTER);
		GridBagConstraints gbc_btnRead = new GridBagConstraints();
		gbc_btnRead.insets = new Insets(0, 0, 0, 5);
		gbc_btnRead.gridx = 0;
		gbc_btnRead.gridy = 0;
		panel_2.add(btnRead, gbc_btnRead);

		btnSetConfig = new JButton(Lang.WRITEPARA[Lang.lang]);
		btnSetConfig.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The confirm dialog is shown first and validation runs after it closes. A failed
				// check returns before the answer is looked at, and nothing is sent or recorded.
				DlgAlert dlg = new DlgAlert(getBounds(), 3, Lang.CONFIRM[Lang.lang],
						Lang.CHECKCONFIRM[Lang.lang], null);
				dlg.setVisible(true);
				boolean check = updateCheck();
				if (!check) {
					return;
				}

				if (!dlg.isCaneled) {
					// The old command file is removed so the new one holds only this write. ELog
					// is then pointed at it around doConfirm and closed after the AT+CFGTF line.
					fileName = atcmdFile;
					if (EUtil.fileExist(fileName)) {
						EUtil.fileRemove(fileName);
					}

					ELog.setCmdFile(fileName);
					doConfirm();

					ELog.addCmdFile("AT+CFGTF\n");
					ELog.closeCmdFile();

				}
			}
		});
		btnSetConfig.setEnabled(false);
		btnSetConfig.setFocusable(false);
		btnSetConfig.setIcon(new ImageIcon(icon_save));
		btnSetConfig.setVerticalTextPosition(JButton.BOTTOM);
		btnSetConfig.setHorizontalTextPosition(JButton.CENTER);
		GridBagConstraints gbc_btnSetConfig = new GridBagConstraints();
		gbc_btnSetConfig.fill = GridBagConstraints.VERTICAL;
		gbc_btnSetConfig.insets = new Insets(0, 0, 0, 5);
		gbc_btnSetConfig.gridx = 1;
		gbc_btnSetConfig.gridy = 0;
		panel_2.add(btnSetConfig, gbc_btnSetConfig);

		btnMass = new JButton(Lang.BATCHSET[Lang.lang]);
		btnMass.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Batch set replays the file left by the last write. With state 1 the lines are
				// sent on a timer thread by doSetWithFile; the fallback branch here uses the
				// ALERTSETWITHFILENOK text.
				fileName = atcmdFile;

				int state = device.checkDevice();
				if (state == 1) {
					doSetWithFile(fileName);
				} else if (state == -1) {
					DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang],
							Lang.ALERTONLYFORAT[Lang.lang], null);
					dlg.setVisible(true);
				} else {
					DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang],
							Lang.ALERTSETWITHFILENOK[Lang.lang], null);
					dlg.setVisible(true);
				}

			}
		});
		btnMass.setEnabled(false);
		btnMass.setFocusable(false);
		btnMass.setIcon(new ImageIcon(icon_mass));
		btnMass.setVerticalTextPosition(JButton.BOTTOM);
		btnMass.setHorizontalTextPosition(JButton.CENTER);
		GridBagConstraints gbc_btnMass = new GridBagConstraints();
		gbc_btnMass.fill = GridBagConstraints.VERTICAL;
		gbc_btnMass.gridx = 2;
		gbc_btnMass.gridy = 0;
		panel_2.add(btnMass, gbc_btnMass);
		// center
		JPanel panel_3 = new JPanel();
		contentPane.add(panel_3, BorderLayout.CENTER);
		GridBagLayout gbl_panel_3 = new GridBagLayout();
		// Column 0 is 842 wide and is the only column with weight; it holds the PC settings and
		// the scrollable parameter form. Column 1 is 300 wide and holds the command log, which
		// spans both rows.
		gbl_panel_3.columnWidths = new int[] { 842, 300, 0 };
		gbl_panel_3.rowHeights = new int[] { 58, 0, 0 };
		gbl_panel_3.columnWeights = new double[] { 1.0, 0.0, Double.MIN_VALUE };
		gbl_panel_3.rowWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
		panel_3.setLayout(gbl_panel_3);

		JPanel panel_5 = new JPanel();
		panel_5.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null),
				Lang.PCPARA[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_panel_5 = new GridBagConstraints();
		gbc_panel_5.insets = new Insets(0, 0, 5, 5);
		gbc_panel_5.fill = GridBagConstraints.BOTH;
		gbc_panel_5.gridx = 0;
		gbc_panel_5.gridy = 0;
		panel_3.add(panel_5, gbc_panel_5);
		GridBagLayout gbl_panel_5 = new GridBagLayout();
		gbl_panel_5.columnWidths = new int[] { 0, 80, 0, 0, 0, 70, 0, 0, 0, 50, 0 };
		gbl_panel_5.rowHeights = new int[] { 0, 0 };
		gbl_panel_5.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		gbl_panel_5.rowWeights = new double[] { 1.0, Double.MIN_VALUE };
		panel_5.setLayout(gbl_panel_5);

		JLabel lblCom = new JLabel(Lang.COM[Lang.lang] + ":");
		GridBagConstraints gbc_lblCom = new GridBagConstraints();
		gbc_lblCom.insets = new Insets(0, 0, 0, 10);
		gbc_lblCom.anchor = GridBagConstraints.EAST;
		gbc_lblCom.gridx = 0;
		gbc_lblCom.gridy = 0;
		panel_5.add(lblCom, gbc_lblCom);

		combPCCom = new JComboBox<>();
		// At start the combo lists the ports found now. With no serial port the model stays empty
		// and getSelectedItem returns null.
		String[] comList = getPcUartList();
		if (comList.length > 0) {
			combPCCom.setModel(new DefaultComboBoxModel<String>(comList));
			combPCCom.setSelectedIndex(0);
		}
		combPCCom.addPopupMenuListener(new PopupMenuListener() {

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				// The port list is rebuilt each time the drop-down opens, so ports plugged in
				// later appear. The previous choice is reselected when still present; if it
				// vanished, the new model's default, its first port, stays selected. An empty scan
				// leaves the old list in place.
				System.out.println("combPCCom popupMenuWillBecomeVisible!!");
				String com = (String) combPCCom.getSelectedItem();
				String[] comList = getPcUartList();
				if (comList.length > 0) {
					combPCCom.setModel(new DefaultComboBoxModel<String>(comList));

					for (int i = 0; i < comList.length; i++) {
						if (comList[i].equals(com)) {
							combPCCom.setSelectedIndex(i);
							break;
						}
					}
				}
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});
		GridBagConstraints gbc_combPCCom = new GridBagConstraints();
		gbc_combPCCom.insets = new Insets(0, 0, 0, 20);
		gbc_combPCCom.fill = GridBagConstraints.HORIZONTAL;
		gbc_combPCCom.gridx = 1;
		gbc_combPCCom.gridy = 0;
		panel_5.add(combPCCom, gbc_combPCCom);

		JLabel lblNewLabel = new JLabel(Lang.BAUDRATE[Lang.lang] + ":");
		GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
		gbc_lblNewLabel.anchor = GridBagConstraints.EAST;
		gbc_lblNewLabel.insets = new Insets(0, 0, 0, 5);
		gbc_lblNewLabel.gridx = 2;
		gbc_lblNewLabel.gridy = 0;
		panel_5.add(lblNewLabel, gbc_lblNewLabel);

		combPCBaudrate = new JComboBox<>();
		combPCBaudrate.setModel(new DefaultComboBoxModel<String>(
				new String[] { "1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200", "230400", "460800" }));
		// Index 7 of this list is 115200.
		combPCBaudrate.setSelectedIndex(7);
		GridBagConstraints gbc_combPCBaudrate = new GridBagConstraints();
		gbc_combPCBaudrate.insets = new Insets(0, 0, 0, 20);
		gbc_combPCBaudrate.fill = GridBagConstraints.HORIZONTAL;
		gbc_combPCBaudrate.gridx = 3;
		gbc_combPCBaudrate.gridy = 0;
		panel_5.add(combPCBaudrate, gbc_combPCBaudrate);

		JLabel lblNewLabel_1 = new JLabel(Lang.DATABITS[Lang.lang] + ":");
		GridBagConstraints gbc_lblNewLabel_1 = new GridBagConstraints();
		gbc_lblNewLabel_1.anchor = GridBagConstraints.EAST;
		gbc_lblNewLabel_1.insets = new Insets(0, 0, 0, 5);
		gbc_lblNewLabel_1.gridx = 4;
		gbc_lblNewLabel_1.gridy = 0;
		panel_5.add(lblNewLabel_1, gbc_lblNewLabel_1);

		combPCDatabits = new JComboBox<>();
		combPCDatabits.setModel(new DefaultComboBoxModel<String>(new String[] { "6", "7", "8" }));
		// Index 2 selects 8 data bits.
		combPCDatabits.setSelectedIndex(2);
		GridBagConstraints gbc_combPCDatabits = new GridBagConstraints();
		gbc_combPCDatabits.insets = new Insets(0, 0, 0, 20);
		gbc_combPCDatabits.fill = GridBagConstraints.HORIZONTAL;
		gbc_combPCDatabits.gridx = 5;
		gbc_combPCDatabits.gridy = 0;
		panel_5.add(combPCDatabits, gbc_combPCDatabits);

		JLabel lblParity = new JLabel(Lang.PARITY[Lang.lang] + ":");
		GridBagConstraints gbc_lblParity = new GridBagConstraints();
		gbc_lblParity.anchor = GridBagConstraints.EAST;
		gbc_lblParity.insets = new Insets(0, 0, 0, 5);
		gbc_lblParity.gridx = 6;
		gbc_lblParity.gridy = 0;
		panel_5.add(lblParity, gbc_lblParity);

		combPCParity = new JComboBox<>();
		combPCParity.setModel(new DefaultComboBoxModel<String>(new String[] { "NONE", "EVEN", "ODD" }));
		GridBagConstraints gbc_combPCParity = new GridBagConstraints();
		gbc_combPCParity.insets = new Insets(0, 0, 0, 20);
		gbc_combPCParity.fill = GridBagConstraints.HORIZONTAL;
		gbc_combPCParity.gridx = 7;
		gbc_combPCParity.gridy = 0;
		panel_5.add(combPCParity, gbc_combPCParity);

		JLabel lblStopBits = new JLabel(Lang.STOPBITS[Lang.lang] + ":");
		GridBagConstraints gbc_lblStopBits = new GridBagConstraints();
		gbc_lblStopBits.anchor = GridBagConstraints.EAST;
		gbc_lblStopBits.insets = new Insets(0, 0, 0, 5);
		gbc_lblStopBits.gridx = 8;
		gbc_lblStopBits.gridy = 0;
		panel_5.add(lblStopBits, gbc_lblStopBits);

		combPCStopbits = new JComboBox<>();
		combPCStopbits.setModel(new DefaultComboBoxModel<String>(new String[] { "1", "2" }));
		GridBagConstraints gbc_combPCStopbits = new GridBagConstraints();
		gbc_combPCParity.insets = new Insets(0, 0, 0, 10);
		gbc_combPCStopbits.fill = GridBagConstraints.HORIZONTAL;
		gbc_combPCStopbits.gridx = 9;
		gbc_combPCStopbits.gridy = 0;
		panel_5.add(combPCStopbits, gbc_combPCStopbits);

		JScrollPane scrollPane_1 = new JScrollPane();
		GridBagConstraints gbc_scrollPane_1 = new GridBagConstraints();
		gbc_scrollPane_1.insets = new Insets(0, 0, 0, 5);
		gbc_scrollPane_1.fill = GridBagConstraints.BOTH;
		gbc_scrollPane_1.gridx = 0;
		gbc_scrollPane_1.gridy = 1;
		panel_3.add(scrollPane_1, gbc_scrollPane_1);

		JPanel panel_4 = new JPanel();
		scrollPane_1.setViewportView(panel_4);
		panel_4.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null),
				Lang.DTUPARA[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagLayout gbl_panel_4 = new GridBagLayout();
		gbl_panel_4.columnWidths = new int[] { 0, 0 };
		// Eight rows alternate a 36-pixel colored header with a section body: UART 100, socket
		// 215, SIM 70 and others 96. The last row takes any spare height.
		gbl_panel_4.rowHeights = new int[] { 36, 100, 36, 215, 36, 70, 36, 96, 0 };
		gbl_panel_4.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		gbl_panel_4.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE };
		panel_4.setLayout(gbl_panel_4);

		JPanel panel_7 = new JPanel();
		panel_7.setBackground(pnlBackColor);
		panel_7.setLayout(null);
		GridBagConstraints gbc_panel_7 = new GridBagConstraints();
		gbc_panel_7.insets = new Insets(0, 0, 5, 0);
		gbc_panel_7.fill = GridBagConstraints.BOTH;
		gbc_panel_7.gridx = 0;
		gbc_panel_7.gridy = 0;
		panel_4.add(panel_7, gbc_panel_7);

		JLabel lblNewLabel_2 = new JLabel("<html><b><u>" + Lang.UARTPARA[Lang.lang] + "</html>");
		lblNewLabel_2.setBounds(0, 0, 169, 26);
		panel_7.add(lblNewLabel_2);

		JPanel panel_8 = new JPanel();
		// Null layout: the children below are placed by absolute setBounds coordinates, so
		// positions and widths must be adjusted by hand.
		panel_8.setLayout(null);
		GridBagConstraints gbc_panel_8 = new GridBagConstraints();
		gbc_panel_8.insets = new Insets(0, 0, 5, 0);
		gbc_panel_8.fill = GridBagConstraints.BOTH;
		gbc_panel_8.gridx = 0;
		gbc_panel_8.gridy = 1;
		panel_4.add(panel_8, gbc_panel_8);

		JLabel lblUartNo = new JLabel(Lang.UARTNO[Lang.lang] + ":");
		lblUartNo.setBounds(14, 3, 70, 18);
		panel_8.add(lblUartNo);

		combDevUartNo = new JComboBox<>();
		combDevUartNo.setBounds(125, 0, 54, 24);
		panel_8.add(combDevUartNo);

		JLabel lblBaudrate = new JLabel(Lang.BAUDRATE[Lang.lang] + ":");
		lblBaudrate.setBounds(205, 3, 70, 18);
		panel_8.add(lblBaudrate);

		combDevBaudrate = new JComboBox<>();
		combDevBaudrate.setModel(new DefaultComboBoxModel<String>(
				new String[] { "600", "1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200", "230400", "460800" }));
		// This list starts at 600, so index 7 is 57600, unlike the PC list.
		combDevBaudrate.setSelectedIndex(7);
		combDevBaudrate.setBounds(275, 0, 91, 24);
		panel_8.add(combDevBaudrate);

		JLabel lblDataBits = new JLabel(Lang.DATABITS[Lang.lang] + ":");
		lblDataBits.setBounds(390, 3, 70, 18);
		panel_8.add(lblDataBits);

		combDevDataBits = new JComboBox<>();
		combDevDataBits.setModel(new DefaultComboBoxModel<String>(new String[] { "6", "7", "8" }));
		combDevDataBits.setSelectedIndex(2);
		combDevDataBits.setBounds(459, 0, 37, 24);
		panel_8.add(combDevDataBits);

		JLabel label = new JLabel(Lang.PARITY[Lang.lang] + ":");
		label.setBounds(513, 3, 54, 18);
		panel_8.add(label);

		combDevParity = new JComboBox<>();
		combDevParity.setModel(new DefaultComboBoxModel<String>(new String[] { "NONE", "EVEN", "ODD" }));
		combDevParity.setBounds(567, 0, 70, 24);
		panel_8.add(combDevParity);

		JLabel label_1 = new JLabel(Lang.STOPBITS[Lang.lang] + ":");
		label_1.setBounds(657, 3, 70, 18);
		panel_8.add(label_1);

		combDevStopbits = new JComboBox<>();
		combDevStopbits.setModel(new DefaultComboBoxModel<String>(new String[] { "1", "2" }));
		combDevStopbits.setBounds(727, 0, 45, 24);
		panel_8.add(combDevStopbits);

		JLabel lblFlowControl = new JLabel(Lang.FLOWCTRL[Lang.lang] + ":");
		lblFlowControl.setBounds(14, 35, 99, 18);
		panel_8.add(lblFlowControl);

		combDevFlowCtrl = new JComboBox<String>();
		// Flow control is stored and compared as this exact text; doConfirm sends a UART set when
		// it differs from uartSetup.flowCtrl.
		combDevFlowCtrl.setModel(new DefaultComboBoxModel<String>(new String[] { "Disable", "FlowCtrl", "Half-Duplex" }));
		combDevFlowCtrl.setBounds(125, 32, 140, 24);
		panel_8.add(combDevFlowCtrl);

		JLabel lblUartProtocol = new JLabel(Lang.UARTPROTO[Lang.lang] + ":");
		lblUartProtocol.setBounds(277, 35, 117, 18);
		panel_8.add(lblUartProtocol);

		combDevUartProto = new JComboBox<>();
		combDevUartProto.setModel(new DefaultComboBoxModel<String>(new String[] { "NONE", "Modbus" }));
		combDevUartProto.setBounds(405, 32, 91, 24);
		panel_8.add(combDevUartProto);

		JLabel lblHearbeatTimer = new JLabel(Lang.HEARTBEATTIME[Lang.lang] + ":");
		lblHearbeatTimer.setBounds(14, 67, 99, 18);
		panel_8.add(lblHearbeatTimer);

		txtUartHeartBeatTime = new JTextField();
		txtUartHeartBeatTime.setBounds(125, 64, 140, 24);
		panel_8.add(txtUartHeartBeatTime);
		txtUartHeartBeatTime.setColumns(10);

		txtUartHeartBeatCode = new JTextField();
		txtUartHeartBeatCode.setColumns(10);
		txtUartHeartBeatCode.setBounds(435, 64, 337, 24);
		panel_8.add(txtUartHeartBeatCode);

		JLabel label_2 = new JLabel(Lang.HEARTBEATSERIAL[Lang.lang] + ":");
		label_2.setBounds(277, 67, 120, 18);
		panel_8.add(label_2);
		
		btnUartHBCode = new JButton("...");
		btnUartHBCode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Opens DlgRegistMode seeded with the field's text and the product id; the field
				// changes only when the dialog reports isConfirm. The socket heartbeat and
				// registration buttons below follow the same pattern.
				DlgRegistMode dlg = new DlgRegistMode(getBounds(), txtUartHeartBeatCode.getText(), device.device.status.productID);
				dlg.setVisible(true);
				
				if(dlg.isConfirm) {
					txtUartHeartBeatCode.setText(dlg.registCode);
				}
			}
		});
		btnUartHBCode.setBounds(405, 64, 30, 24);
		panel_8.add(btnUartHBCode);

		JPanel panel_9 = new JPanel();
		panel_9.setBackground(pnlBackColor);
		panel_9.setLayout(null);
		GridBagConstraints gbc_panel_9 = new GridBagConstraints();
		gbc_panel_9.insets = new Insets(0, 0, 5, 0);
		gbc_panel_9.fill = GridBagConstraints.BOTH;
		gbc_panel_9.gridx = 0;
		gbc_panel_9.gridy = 2;
		panel_4.add(panel_9, gbc_panel_9);

		JLabel label_3 = new JLabel("<html><b><u>" + Lang.SOCKPARA[Lang.lang] + "</html>");
		label_3.setBounds(0, 0, 169, 26);
		panel_9.add(label_3);

		JPanel panel_10 = new JPanel();
		panel_10.setLayout(null);
		GridBagConstraints gbc_panel_10 = new GridBagConstraints();
		gbc_panel_10.insets = new Insets(0, 0, 5, 0);
		gbc_panel_10.fill = GridBagConstraints.BOTH;
		gbc_panel_10.gridx = 0;
		gbc_panel_10.gridy = 3;
		panel_4.add(panel_10, gbc_panel_10);

		JLabel lblSocketName = new JLabel(Lang.SOCKNAME[Lang.lang] + ":");
		lblSocketName.setBounds(14, 3, 100, 18);
		panel_10.add(lblSocketName);

		combSockName = new JComboBox<>();
		combSockName.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED events act, so the DESELECTED event that accompanies every change
				// does not run the refresh a second time.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					combSockNameChanged();
				}
			}
		});
		// Positions 0, 1 and 2 map to sockets A, B and C in combSockNameChanged and
		// getSelectSockSetup.
		combSockName.setModel(new DefaultComboBoxModel<String>(new String[] { "A", "B", "C" }));
		combSockName.setBounds(125, 0, 56, 24);
		panel_10.add(combSockName);

		JLabel lblProtocol = new JLabel(Lang.PROTO[Lang.lang] + ":");
		lblProtocol.setBounds(273, 3, 74, 18);
		panel_10.add(lblProtocol);

		combSockProto = new JComboBox<>();
		combSockProto.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// The socket setup is looked up again from the socket combo so the route list
					// can be rebuilt for that socket; it is null if none is found.
					SockSetup ss = getSelectSockSetup();
					combSockProtoChanged(ss);
				}
			}
		});
		// Starts with the short list; combSockNameChanged swaps in protoA for socket A when
		// supported.
		combSockProto.setModel(new DefaultComboBoxModel<String>(protoNotA));
		combSockProto.setBounds(396, 0, 109, 24);
		panel_10.add(combSockProto);

		JLabel lblServerAddr = new JLabel(Lang.SERVADDR[Lang.lang] + ":");
		lblServerAddr.setBounds(14, 33, 100, 18);
		panel_10.add(lblServerAddr);

		txtSockServAddr = new JTextField();
		txtSockServAddr.setColumns(10);
		txtSockServAddr.setBounds(125, 30, 422, 24);
		panel_10.add(txtSockServAddr);

		JLabel lblServerPort = new JLabel(Lang.SERVPORT[Lang.lang] + ":");
		lblServerPort.setBounds(569, 33, 103, 18);
		panel_10.add(lblServerPort);

		txtSockServPort = new JTextField();
		txtSockServPort.setColumns(10);
		txtSockServPort.setBounds(688, 30, 84, 24);
		panel_10.add(txtSockServPort);

		btnHttp = new JButton("...");
		btnHttp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Always works on socket A, which matches the button being visible only when
				// socket index 0 is selected. The clone is made once and reused until sockHttpNew
				// is reset, so repeated dialog edits accumulate. Its protocol is set to the
				// current choice before the matching dialog opens; any other protocol opens
				// nothing.
				SockSetup sock = device.device.findSockSetup("A");
				if (sock != null) {
					if (sockHttpNew == null) {
						sockHttpNew = SockSetup.clone(sock, device.device.status.productID);
					}

					String proto = (String) combSockProto.getSelectedItem();
					if (proto.equalsIgnoreCase("HTTP")) {
						sockHttpNew.protocol = proto;
						DlgHttpHead http = new DlgHttpHead(getBounds(), sockHttpNew);
						http.setVisible(true);
					} else if (proto.equalsIgnoreCase("WEBSOCKET")) {
						sockHttpNew.protocol = proto;
						DlgWSHead ws = new DlgWSHead(getBounds(), sockHttpNew);
						ws.setVisible(true);
					} else if (proto.equalsIgnoreCase("MQTT")) {
						sockHttpNew.protocol = proto;
						DlgSerialMqttHead mqtt = new DlgSerialMqttHead(getBounds(), sockHttpNew);
						mqtt.setVisible(true);
					} else if (proto.equalsIgnoreCase("ALI-IOT")) {
						sockHttpNew.protocol = proto;
						DlgSerialAlitHead ali = new DlgSerialAlitHead(getBounds(), sockHttpNew);
						ali.setVisible(true);
					}
				}
			}
		});
		btnHttp.setBounds(365, 0, 30, 24);
		panel_10.add(btnHttp);
		// Hidden until combSockNameChanged or combSockProtoChanged finds socket A with HTTP,
		// WEBSOCKET, MQTT or ALI-IOT.
		btnHttp.setVisible(false);

		JLabel lblRout = new JLabel(Lang.ROUT[Lang.lang] + ":");
		lblRout.setBounds(569, 3, 74, 18);
		panel_10.add(lblRout);

		combSockRout = new JComboBox<>();
		combSockRout.setBounds(688, 0, 84, 24);
		panel_10.add(combSockRout);

		JLabel lblConnectMode = new JLabel(Lang.CONNECTMODE[Lang.lang] + ":");
		lblConnectMode.setBounds(14, 63, 100, 18);
		panel_10.add(lblConnectMode);

		combSockConnectMode = new JComboBox<>();
		combSockConnectMode.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					combSockConnectModeChanged();
				}
			}
		});
		// Index 0 is Always and index 1 is Burst. setNetp sends a TCP timeout for TCP-CLIENT only
		// with Always.
		combSockConnectMode.setModel(new DefaultComboBoxModel<String>(new String[] { "Always", "Burst" }));
		combSockConnectMode.setBounds(125, 60, 129, 24);
		panel_10.add(combSockConnectMode);

		JLabel lblBurstTime = new JLabel(Lang.BURSTTIME[Lang.lang] + ":");
		lblBurstTime.setBounds(273, 63, 103, 18);
		panel_10.add(lblBurstTime);

		txtSockBurstTime = new JTextField();
		txtSockBurstTime.setColumns(10);
		txtSockBurstTime.setBounds(396, 60, 148, 24);
		panel_10.add(txtSockBurstTime);

		JLabel label_4 = new JLabel(Lang.HEARTBEATTIME[Lang.lang] + ":");
		label_4.setBounds(14, 93, 109, 18);
		panel_10.add(label_4);

		txtSockHeartBeatTime = new JTextField();
		txtSockHeartBeatTime.setColumns(10);
		txtSockHeartBeatTime.setBounds(125, 90, 129, 24);
		panel_10.add(txtSockHeartBeatTime);

		JLabel label_5 = new JLabel(Lang.HEARTBEATSERIAL[Lang.lang] + ":");
		label_5.setBounds(273, 93, 120, 18);
		panel_10.add(label_5);

		btnHBCode = new JButton("...");
		btnHBCode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DlgRegistMode dlg = new DlgRegistMode(getBounds(), txtSockHeartBeatCode.getText(), device.device.status.productID);
				dlg.setVisible(true);
				
				if(dlg.isConfirm) {
					txtSockHeartBeatCode.setText(dlg.registCode);
				}
			}
		});
		btnHBCode.setBounds(396, 90, 30, 24);
		panel_10.add(btnHBCode);

		txtSockHeartBeatCode = new JTextField();
		txtSockHeartBeatCode.setColumns(10);
		txtSockHeartBeatCode.setBounds(426, 90, 346, 24);
		panel_10.add(txtSockHeartBeatCode);

		JLabel lblRegistMode = new JLabel(Lang.REGISTMODE[Lang.lang] + ":");
		lblRegistMode.setBounds(14, 123, 120, 18);
		panel_10.add(lblRegistMode);

		JLabel lblRegistCode = new JLabel(Lang.REGISTCODE[Lang.lang] + ":");
		lblRegistCode.setBounds(273, 123, 120, 18);
		panel_10.add(lblRegistCode);

		btnRegistCode = new JButton("...");
		btnRegistCode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DlgRegistMode dlg = new DlgRegistMode(getBounds(), txtSockRegistCode.getText(), device.device.status.productID);
				dlg.setVisible(true);
				
				if(dlg.isConfirm) {
					txtSockRegistCode.setText(dlg.registCode);
				}
			}
		});
		btnRegistCode.setBounds(396, 120, 30, 24);
		panel_10.add(btnRegistCode);
		// Shown only while a registration mode other than index 0 is chosen; see
		// combSockRegistModeChanged.
		btnRegistCode.setVisible(false);

		txtSockRegistCode = new JTextField();
		txtSockRegistCode.setColumns(10);
		txtSockRegistCode.setBounds(426, 120, 346, 24);
		panel_10.add(txtSockRegistCode);

		combSockRegistMode = new JComboBox<>();
		combSockRegistMode.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					combSockRegistModeChanged();
				}
			}
		});
		// The chosen index itself is stored as SockSetup.registMode: 0 means disabled, followed by
		// link, data and both in the order of these labels.
		combSockRegistMode
				.setModel(new DefaultComboBoxModel<String>(new String[] { Lang.REGISTMODEDISABLE[Lang.lang], Lang.REGISTMODELINK[Lang.lang], Lang.REGISTMODEDATA[Lang.lang], Lang.REGISTMODEBOTH[Lang.lang] }));
		combSockRegistMode.setBounds(125, 120, 129, 24);
		panel_10.add(combSockRegistMode);

		JLabel lblDataTag = new JLabel(Lang.DATATAGEN[Lang.lang] + ":");
		lblDataTag.setBounds(14, 153, 120, 18);
		panel_10.add(lblDataTag);

		combSockDataTagEn = new JComboBox<>();
		combSockDataTagEn.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					combSockDataTagEnChanged();
				}
			}
		});
		// ENABLE is index 0, so dataTagEn is true exactly when index 0 is selected, and a read
		// maps true back to 0.
		combSockDataTagEn.setModel(new DefaultComboBoxModel<String>(new String[] { Lang.ENABLE[Lang.lang], Lang.DISABLE[Lang.lang] }));
		combSockDataTagEn.setBounds(125, 150, 129, 24);
		panel_10.add(combSockDataTagEn);

		JLabel lblDatatagCode = new JLabel(Lang.DATATAG[Lang.lang] + ":");
		lblDatatagCode.setBounds(273, 153, 120, 18);
		panel_10.add(lblDatatagCode);

		txtSockDataTagCode = new JTextField();
		txtSockDataTagCode.setColumns(10);
		txtSockDataTagCode.setBounds(396, 150, 376, 24);
		panel_10.add(txtSockDataTagCode);
		
		combSecurity = new JComboBox<String>();
		combSecurity.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					combSecurityChanged();
				}
			}
		});
		// Index 0 is Disable, 1 AES, 2 DES3 and 3 TLS. Only 1 and 2 take a key; updateCheck passes
		// 16 and 16 for AES, and 24 and 24 for DES3, to the hex-string check.
		combSecurity.setModel(new DefaultComboBoxModel<String>(new String[] { "Disable", "AES", "DES3", "TLS" }));
		combSecurity.setBounds(125, 180, 129, 24);
		panel_10.add(combSecurity);
		
		JLabel lblSecurity = new JLabel(Lang.SECURITY[Lang.lang]+":");
		lblSecurity.setBounds(14, 183, 120, 18);
		panel_10.add(lblSecurity);
		
		JLabel lblSecuritykey = new JLabel(Lang.SECUKEY[Lang.lang]+":");
		lblSecuritykey.setBounds(273, 183, 120, 18);
		panel_10.add(lblSecuritykey);
		
		txtSecuKey = new JTextField();
		txtSecuKey.setColumns(10);
		txtSecuKey.setBounds(396, 180, 376, 24);
		panel_10.add(txtSecuKey);

		JPanel panel_12 = new JPanel();
		panel_12.setBackground(pnlBackColor);
		panel_12.setLayout(null);
		GridBagConstraints gbc_panel_12 = new GridBagConstraints();
		gbc_panel_12.insets = new Insets(0, 0, 5, 0);
		gbc_panel_12.fill = GridBagConstraints.BOTH;
		gbc_panel_12.gridx = 0;
		gbc_panel_12.gridy = 4;
		panel_4.add(panel_12, gbc_panel_12);

		JLabel label_6 = new JLabel("<html><b><u>" + Lang.SIMPARA[Lang.lang] + "</html>");
		label_6.setBounds(0, 0, 169, 26);
		panel_12.add(label_6);

		JPanel panel_13 = new JPanel();
		panel_13.setLayout(null);
		GridBagConstraints gbc_panel_13 = new GridBagConstraints();
		gbc_panel_13.insets = new Insets(0, 0, 5, 0);
		gbc_panel_13.fill = GridBagConstraints.BOTH;
		gbc_panel_13.gridx = 0;
		gbc_panel_13.gridy = 5;
		panel_4.add(panel_13, gbc_panel_13);

		JLabel lblImei = new JLabel("IMEI:");
		lblImei.setBounds(14, 3, 53, 18);
		panel_13.add(lblImei);

		txtIMEI = new JTextField();
		// The SIM section is read-only. IMEI, ICCID, link state, signal value and the label beside
		// them come from device.device.status after a read or a refresh.
		txtIMEI.setEditable(false);
		txtIMEI.setColumns(10);
		txtIMEI.setBounds(86, 0, 299, 24);
		panel_13.add(txtIMEI);

		JLabel lblIccid = new JLabel("ICCID:");
		lblIccid.setBounds(400, 3, 63, 18);
		panel_13.add(lblIccid);

		txtICCID = new JTextField();
		txtICCID.setEditable(false);
		txtICCID.setColumns(10);
		txtICCID.setBounds(455, 0, 317, 24);
		panel_13.add(txtICCID);

		JLabel lblStatus = new JLabel(Lang.STATUS[Lang.lang] + ":");
		lblStatus.setBounds(14, 35, 53, 18);
		panel_13.add(lblStatus);

		txtGSMLink = new JTextField();
		txtGSMLink.setEditable(false);
		txtGSMLink.setColumns(10);
		txtGSMLink.setBounds(86, 32, 97, 24);
		panel_13.add(txtGSMLink);

		JLabel lblRssi = new JLabel(Lang.RSSI[Lang.lang] + ":");
		lblRssi.setBounds(215, 35, 63, 18);
		panel_13.add(lblRssi);

		txtGSLQ = new JTextField();
		txtGSLQ.setEditable(false);
		txtGSLQ.setColumns(10);
		txtGSLQ.setBounds(278, 32, 107, 24);
		panel_13.add(txtGSLQ);

		lblGver = new JLabel("");
		lblGver.setBounds(474, 35, 162, 18);
		panel_13.add(lblGver);
		
		
		btnGsmRefresh = new JButton(Lang.REFRESH[Lang.lang]);
		btnGsmRefresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// sysCmdReadGsm is called first and the status fields are copied afterwards.
				// gsmConnect becomes CONNECTED or DISCONNECT text, and gslq becomes a number
				// string.
				device.sysCmdReadGsm();
				txtIMEI.setText(device.device.status.imei);
				txtICCID.setText(device.device.status.iccid);
				txtGSMLink.setText(device.device.status.gsmConnect?Lang.CONNECTED[Lang.lang]:Lang.DISCONNECT[Lang.lang]);
				txtGSLQ.setText(device.device.status.gslq+"");
				lblGver.setText(device.device.status.gver);
			}
		});
		btnGsmRefresh.setEnabled(false);
		btnGsmRefresh.setBounds(659, 31, 113, 27);
		panel_13.add(btnGsmRefresh);

		JPanel panel_14 = new JPanel();
		panel_14.setBackground(pnlBackColor);
		panel_14.setLayout(null);
		GridBagConstraints gbc_panel_14 = new GridBagConstraints();
		gbc_panel_14.insets = new Insets(0, 0, 5, 0);
		gbc_panel_14.fill = GridBagConstraints.BOTH;
		gbc_panel_14.gridx = 0;
		gbc_panel_14.gridy = 6;
		panel_4.add(panel_14, gbc_panel_14);

		JLabel label_7 = new JLabel("<html><b><u>" + Lang.OTHERS[Lang.lang] + "</html>");
		label_7.setBounds(0, 0, 169, 26);
		panel_14.add(label_7);

		JPanel panel_15 = new JPanel();
		panel_15.setLayout(null);
		GridBagConstraints gbc_panel_15 = new GridBagConstraints();
		gbc_panel_15.fill = GridBagConstraints.BOTH;
		gbc_panel_15.gridx = 0;
		gbc_panel_15.gridy = 7;
		panel_4.add(panel_15, gbc_panel_15);

		JLabel lblModulesn = new JLabel(Lang.MODULESN[Lang.lang] + ":");
		lblModulesn.setBounds(14, 3, 72, 18);
		panel_15.add(lblModulesn);

		txtModuleSN = new JTextField();
		txtModuleSN.setEditable(false);
		txtModuleSN.setColumns(10);
		txtModuleSN.setBounds(86, 0, 148, 24);
		panel_15.add(txtModuleSN);

		JLabel lblWelcome = new JLabel(Lang.WELCOME[Lang.lang] + ":");
		lblWelcome.setBounds(260, 3, 74, 18);
		panel_15.add(lblWelcome);

		txtWelcome = new JTextField();
		txtWelcome.setColumns(10);
		txtWelcome.setBounds(335, 0, 180, 24);
		panel_15.add(txtWelcome);

		JLabel lblHostname = new JLabel(Lang.HOSTNAME[Lang.lang] + ":");
		lblHostname.setBounds(535, 3, 70, 18);
		panel_15.add(lblHostname);

		txtHostName = new JTextField();
		txtHostName.setColumns(10);
		txtHostName.setBounds(617, 0, 154, 24);
		panel_15.add(txtHostName);

		JLabel lblApn = new JLabel("APN:");
		lblApn.setBounds(14, 35, 72, 18);
		panel_15.add(lblApn);

		JLabel lblApnUser = new JLabel("APN " + Lang.USER[Lang.lang] + ":");
		lblApnUser.setBounds(260, 35, 74, 18);
		panel_15.add(lblApnUser);

		txtAPNUser = new JTextField();
		txtAPNUser.setColumns(10);
		txtAPNUser.setBounds(335, 32, 180, 24);
		panel_15.add(txtAPNUser);

		JLabel lblApnPassword = new JLabel("APN " + Lang.PASSWORD[Lang.lang] + ":");
		lblApnPassword.setBounds(535, 35, 77, 18);
		panel_15.add(lblApnPassword);

		txtAPNPasswd = new JTextField();
		txtAPNPasswd.setColumns(10);
		txtAPNPasswd.setBounds(617, 32, 154, 24);
		panel_15.add(txtAPNPasswd);

		combAPN = new JComboBox<>();
		// Editable, so getSelectedItem may return typed text; updateCheck limits it to 27
		// characters.
		combAPN.setEditable(true);
		combAPN.setBounds(86, 32, 148, 24);
		panel_15.add(combAPN);
		
		btnDetail = new JButton(Lang.DETAIL[Lang.lang]);
		btnDetail.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Refreshes detail data through sysCmdReadDetail before DlgSerialDetail2 shows it
				// from the same device.
				device.sysCmdReadDetail();
				
				DlgSerialDetail2 dlg = new DlgSerialDetail2(getBounds(), device);
				dlg.setVisible(true);
			}
				
		});
		btnDetail.setEnabled(false);
		btnDetail.setBounds(659, 63, 113, 27);
		panel_15.add(btnDetail);
		
		lblVersion = new JLabel("");
		lblVersion.setHorizontalAlignment(SwingConstants.RIGHT);
		lblVersion.setBounds(409, 96, 362, 18);
		panel_15.add(lblVersion);
		
		JLabel lblLatitude = new JLabel(Lang.LATITUDE[Lang.lang]+":");
		lblLatitude.setBounds(14, 67, 74, 18);
		panel_15.add(lblLatitude);
		
		txtLatitude = new JTextField();
		txtLatitude.setColumns(10);
		txtLatitude.setBounds(86, 64, 148, 24);
		panel_15.add(txtLatitude);
		
		JLabel lblLongitude = new JLabel(Lang.LONGITUDE[Lang.lang]+":");
		lblLongitude.setBounds(248, 67, 86, 18);
		panel_15.add(lblLongitude);
		
		txtLongitude = new JTextField();
		txtLongitude.setColumns(10);
		txtLongitude.setBounds(335, 64, 180, 24);
		panel_15.add(txtLongitude);

		JPanel panel_6 = new JPanel();
		GridBagConstraints gbc_panel_6 = new GridBagConstraints();
		// Spans both rows of column 1. It holds the log area (701 high and the only growing row),
		// the command field, and the clear and send strip.
		gbc_panel_6.gridheight = 2;
		gbc_panel_6.fill = GridBagConstraints.BOTH;
		gbc_panel_6.gridx = 1;
		gbc_panel_6.gridy = 0;
		panel_3.add(panel_6, gbc_panel_6);
		GridBagLayout gbl_panel_6 = new GridBagLayout();
		gbl_panel_6.columnWidths = new int[] { 300, 0 };
		gbl_panel_6.rowHeights = new int[] { 701, 36, 38, 0 };
		gbl_panel_6.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		gbl_panel_6.rowWeights = new double[] { 1.0, 0.0, 0.0, Double.MIN_VALUE };
		panel_6.setLayout(gbl_panel_6);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.insets = new Insets(0, 0, 5, 0);
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.gridx = 0;
		gbc_scrollPane.gridy = 0;
		panel_6.add(scrollPane, gbc_scrollPane);

		txtCmdLog = new JTextArea();
		scrollPane.setViewportView(txtCmdLog);

		txtCmdSend = new JTextField();
		GridBagConstraints gbc_txtCmdSend = new GridBagConstraints();
		gbc_txtCmdSend.insets = new Insets(0, 0, 5, 0);
		gbc_txtCmdSend.fill = GridBagConstraints.BOTH;
		gbc_txtCmdSend.gridx = 0;
		gbc_txtCmdSend.gridy = 1;
		panel_6.add(txtCmdSend, gbc_txtCmdSend);
		txtCmdSend.setColumns(10);

		JPanel panel_16 = new JPanel();
		panel_16.setLayout(null);
		GridBagConstraints gbc_panel_16 = new GridBagConstraints();
		gbc_panel_16.fill = GridBagConstraints.BOTH;
		gbc_panel_16.gridx = 0;
		gbc_panel_16.gridy = 2;
		panel_6.add(panel_16, gbc_panel_16);

		JButton btnClear = new JButton(Lang.CLEAR[Lang.lang]);
		btnClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Empties the log and puts the caret at 0, the end of the empty text.
				txtCmdLog.setText("");
				txtCmdLog.setCaretPosition(txtCmdLog.getText().length());
			}
		});
		btnClear.setBounds(129, 5, 73, 27);
		panel_16.add(btnClear);

		btnSend = new JButton(Lang.SEND[Lang.lang]);
		// The default button is set after txtCmdSend is in the frame's hierarchy, since
		// getRootPane returns null before that. Enter in a text field without its own action
		// listener then triggers send.
		txtCmdSend.getRootPane().setDefaultButton(btnSend);
		btnSend.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The field is cleared before sending, and the callback ignores the result.
				String cmd = txtCmdSend.getText();
				txtCmdSend.setText("");

				device.cmdSend(cmd, new common.Callback() {
					public void cb(boolean state) {
					}
				});
			}
		});
		btnSend.setBounds(221, 5, 65, 27);
		panel_16.add(btnSend);
		
		// init runs last, after every combo exists, because combSockProtoChanged touches most
		// socket widgets.
		init();
	}

	private void init() {
		// Index 3 of protoNotA is OFF, so the form starts with socket fields disabled. The
		// explicit call with null also leaves the route combo disabled.
		combSockProto.setSelectedIndex(3);
		combSockProtoChanged(null);
	}
	
	/**
	 * Written by the event thread on a stop click and read by the timer thread in autoCheck, which
	 * clears it at the start of each run.
	 */
	private boolean autoCheckStop = false;
	/**
	 * Runs autoCheck on a new Timer thread after 100 ms and turns its result into an alert. Each
	 * of the five results autoCheck can return resets the button text to AUTODETECT.
	 */
	private void startAutoCheck() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				int state = autoCheck();

				if (state == 0) {
					DlgAlert alert = new DlgAlert(getBounds(), 1, Lang.INFOMATION[Lang.lang],
							Lang.ALERTAUTODETECTOK[Lang.lang], null);
					alert.setVisible(true);

					// On success the probed settings are shown in the PC combos and the connection
					// is marked open, since autoCheck leaves the port connected.
					combPCBaudrate.setSelectedItem(device.pcBaudrate + "");
					combPCDatabits.setSelectedItem(device.pcDatabits + "");
					combPCStopbits.setSelectedItem(device.pcStopbits + "");
					combPCParity.setSelectedItem(device.pcParity);

					isConnected = true;
					updateButtons(isConnected);
					
					btnAutoCheck.setText(Lang.AUTODETECT[Lang.lang]);
				} else if (state == -2) {
					DlgAlert alert = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang],
							Lang.ALERTAUTODETECTNOK[Lang.lang], null);
					alert.setVisible(true);
					
					btnAutoCheck.setText(Lang.AUTODETECT[Lang.lang]);
				} else if (state == -1) {
					DlgAlert alert = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang],
							Lang.OPENCOMFAILED[Lang.lang], null);
					alert.setVisible(true);
					
					btnAutoCheck.setText(Lang.AUTODETECT[Lang.lang]);
				} else if (state == -3) {
					DlgAlert alert = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang],
							Lang.ALERTAUTODETECTSTOP[Lang.lang], null);
					alert.setVisible(true);
					
					btnAutoCheck.setText(Lang.AUTODETECT[Lang.lang]);
				} else if (state == -4) {
					DlgAlert alert = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang],
							Lang.ALERTONLYFORAT[Lang.lang], null);
					alert.setVisible(true);
					
					btnAutoCheck.setText(Lang.AUTODETECT[Lang.lang]);
				}
			}

		}, 100);

		return;
	}

	/**
	 * Scans parity in the outer loop and baud rate in the inner one, with 8 data bits and 1 stop
	 * bit, for up to 3 x 9 = 27 tries: 115200/None, 9600/None and so on to 1200/None, then
	 * 115200/EVEN. It returns 0 on the first try where checkDevice gives 1, -1 as soon as a port
	 * fails to open, -4 or -3 when a stop was requested after a failed try, and -2 when every try
	 * fails.
	 */
	private int autoCheck() {
		int baud[] = new int[] { 115200, 9600, 19200, 57600, 4800, 38400, 2400, 1800, 1200 };
		String par[] = new String[] { "None", "EVEN", "ODD" };

		SerialItf serialItf = SerialItf.sharedInstance();

		device.pcCOM = (String) combPCCom.getSelectedItem();
		device.pcDatabits = 8;
		device.pcStopbits = 1;
		autoCheckStop = false;
		
		for (int i = 0; i < par.length; i++) {
			for (int j = 0; j < baud.length; j++) {
				device.pcBaudrate = baud[j];
				device.pcParity = par[i];

				System.out.println(
						"AuthCheck:" + device.pcCOM + "," + device.pcBaudrate + "," + device.pcParity);

				// Each try applies the settings, waits 100 ms, then connects. A failed connect
				// ends the whole scan instead of moving to the next rate.
				serialItf.set(device.pcCOM, device.pcBaudrate, device.pcDatabits, device.pcStopbits, device.pcParity);

				EUtil.sleep(100);

				if (serialItf.connect()) {
					int state = device.checkDevice();
					if (state == 1) {
						return 0;
					} else if (state == -1) {
						// A failed check closes the port before the next try, which reopens it
						// with new settings. The stop flag is honored only here, between tries.
						serialItf.disconnect();
						if (autoCheckStop) {
							return -4;
						}

					} else {
						serialItf.disconnect();

						if (autoCheckStop) {
							return -3;
						}
					}
				} else {
					return -1;
				}
			}
		}

		return -2;
	}

	/**
	 * The single place that flips the open button's icon and text, which the open handler and
	 * window closing read as the connection state. It also enables or disables the same eleven
	 * device buttons together.
	 */
	public void updateButtons(boolean connected) {
		if (connected) {
			btnPCComOpen.setIcon(new ImageIcon(icon_close_com));
			btnPCComOpen.setText(Lang.CLOSECOM[Lang.lang]);

			btnGetinCmd.setEnabled(true);
			btnQuitCmd.setEnabled(true);
			btnMass.setEnabled(true);
			btnRead.setEnabled(true);
			btnReload.setEnabled(true);
			btnRestart.setEnabled(true);
			btnSetConfig.setEnabled(true);
			btnUpgrade.setEnabled(true);
			btnScript.setEnabled(true);
			btnDetail.setEnabled(true);
			btnGsmRefresh.setEnabled(true);

		} else {
			btnPCComOpen.setIcon(new ImageIcon(icon_open_com));
			btnPCComOpen.setText(Lang.OPENCOM[Lang.lang]);

			btnGetinCmd.setEnabled(false);
			btnQuitCmd.setEnabled(false);
			btnMass.setEnabled(false);
			btnRead.setEnabled(false);
			btnReload.setEnabled(false);
			btnRestart.setEnabled(false);
			btnSetConfig.setEnabled(false);
			btnUpgrade.setEnabled(false);
			btnScript.setEnabled(false);
			btnDetail.setEnabled(false);
			btnGsmRefresh.setEnabled(false);
		}
	}

	/**
	 * Resets the form to defaults before a read fills it. UART baud index 5 is 19200 and data bits
	 * index 2 is 8; selecting OFF plus combSockProtoChanged(null) disables the socket fields.
	 */
	private void doClearView() {
		txtIMEI.setText("");
		txtICCID.setText("");
		txtGSMLink.setText("");
		txtGSLQ.setText("");
		lblGver.setText("");

		combDevUartNo.setSelectedIndex(-1);
		combDevBaudrate.setSelectedIndex(5);
		combDevDataBits.setSelectedIndex(2);
		combDevStopbits.setSelectedIndex(0);
		combDevParity.setSelectedIndex(0);
		combDevFlowCtrl.setSelectedIndex(0);
		combDevUartProto.setSelectedIndex(0);
		txtUartHeartBeatTime.setText("");
		txtUartHeartBeatCode.setText("");

		combSockName.setSelectedItem(0);
		combSockProto.setSelectedItem("OFF");
		combSockProtoChanged(null);

		txtSockServAddr.setText("");
		txtSockServPort.setText("");

		combSockConnectMode.setSelectedIndex(0);
		txtSockBurstTime.setText("");
		combSockRout.setSelectedIndex(-1);

		txtSockHeartBeatTime.setText("");
		
		combSecurity.setSelectedIndex(0);
		txtSecuKey.setText("");
		
		txtSockHeartBeatCode.setText("");

		combSockRegistMode.setSelectedIndex(0);
		txtSockRegistCode.setText("");

		combSockDataTagEn.setSelectedIndex(0);
		txtSockDataTagCode.setText("");

		txtModuleSN.setText("");
		txtWelcome.setText("");
		txtModuleSN.setText("");
		txtWelcome.setText("");
		txtHostName.setText("");
	}

	/**
	 * Clears the form, then fills every section from device.device. setCombUart must run before
	 * combDevUartNoChanged so that index 0 exists in the UART list.
	 */
	private void updateDevice() {
		doClearView();
		
		Prof prof = Prof.sharedInstance();
		// Version label: with a customized profile it shows custID and swVer, or swVer alone when
		// custID is blank; otherwise it shows productID and swVer. The two parts are separated by
		// four spaces.
		if(prof.customized) {
			if(EUtil.isBlank(device.device.status.custID))
				lblVersion.setText(device.device.status.swVer);
			else
				lblVersion.setText(device.device.status.custID+"    "+device.device.status.swVer);
		}else {
			lblVersion.setText(device.device.status.productID+"    "+device.device.status.swVer);
		}

		txtIMEI.setText(device.device.status.imei);
		txtICCID.setText(device.device.status.iccid);
		txtGSMLink.setText(device.device.status.gsmConnect?Lang.CONNECTED[Lang.lang]:Lang.DISCONNECT[Lang.lang]);
		txtGSLQ.setText(device.device.status.gslq + "");
		lblGver.setText(device.device.status.gver);

		setCombUart();

		combDevUartNo.setSelectedIndex(0);
		combDevUartNoChanged();

		combSockName.setSelectedItem(0);
		combSockNameChanged();

		txtModuleSN.setText(device.device.status.mac);
		txtWelcome.setText(device.device.sysSetup.welCome);
		txtHostName.setText(device.device.sysSetup.hostName+"");
		// Coordinates are shown with 7 decimals, so 31.12345678 appears as 31.1234568. doConfirm's
		// tolerance of 0.0000001 then treats the rounded value as unchanged.
		txtLatitude.setText(String.format("%.07f",device.device.sysSetup.latitude));
		txtLongitude.setText(String.format("%.07f",device.device.sysSetup.longitude));

		if (device.isIncmd()) {
			btnQuitCmd.setText(Lang.QUITCMD[Lang.lang]);
		} else {
			btnQuitCmd.setText(Lang.GETINCMD[Lang.lang]);
		}
	}
	
	/**
	 * Builds uart1 to uartN from DevType.getUartNumber for the product; a count of 2 gives uart1
	 * and uart2. The combo is disabled when there is only one port.
	 */
	private void setCombUart() {
		int uartNum = DevType.getUartNumber(device.device.status.productID);
		String[] items = new String[uartNum];
		for (int i = 0; i < uartNum; i++) {
			items[i] = "uart" + (i + 1);
		}
		combDevUartNo.setModel(new DefaultComboBoxModel<String>(items));
		combDevUartNo.setSelectedIndex(0);
		if(uartNum == 1) {
			combDevUartNo.setEnabled(false);
		}
	}

	/**
	 * Copies the chosen UART's setup into the UART widgets, turning numbers into strings such as
	 * 57600 to match the combo items. No listener is attached to combDevUartNo, so this runs only
	 * from updateDevice.
	 */
	private void combDevUartNoChanged() {
		int idx = combDevUartNo.getSelectedIndex();

		combDevBaudrate.setSelectedItem(device.device.uartSetup[idx].baudrate + "");
		combDevDataBits.setSelectedItem(device.device.uartSetup[idx].databits + "");
		combDevStopbits.setSelectedItem(device.device.uartSetup[idx].stopbits + "");
		combDevParity.setSelectedItem(device.device.uartSetup[idx].parity + "");
		combDevFlowCtrl.setSelectedItem(device.device.uartSetup[idx].flowCtrl);
		combDevUartProto.setSelectedItem(device.device.uartSetup[idx].proto);

		txtUartHeartBeatTime.setText(device.device.uartSetup[idx].heartBeatTime + "");
		txtUartHeartBeatCode.setText(device.device.uartSetup[idx].heartBeatCode);
	}

	/**
	 * Fills the socket section for the socket chosen in combSockName: A, B or C by position. Order
	 * matters: the protocol list and protocol are set and combSockProtoChanged is applied before
	 * the text fields. Each dependent combo's handler runs after its combo is set, so enablement
	 * matches the loaded values.
	 */
	private void combSockNameChanged() {
		SockSetup ss = null;
		int idx = combSockName.getSelectedIndex();
		if (idx == 0) {
			ss = device.device.findSockSetup("A");
		} else if (idx == 1) {
			ss = device.device.findSockSetup("B");
		} else if (idx == 2) {
			ss = device.device.findSockSetup("C");
		}
		
		// A socket missing from the device model shows OFF and disables the section, leaving the
		// other fields as they were.
		if(ss == null) {
			combSockProto.setSelectedItem("OFF");
			combSockProtoChanged(ss);
			return;
		}

		// socket A offers the extended protocol list when the firmware supports it
		if (ss.name.equals("A") && device.device.status != null
				&& DevType.SockProto2Support(device.device.status.productID, device.device.status.swVer)) {
			combSockProto.setModel(new DefaultComboBoxModel<String>(protoA));
		} else {
			combSockProto.setModel(new DefaultComboBoxModel<String>(protoNotA));
		}

		// Selecting an extended protocol on socket index 0 shows the ... button.
		combSockProto.setSelectedItem(ss.protocol);
		if(idx == 0 && (combSockProto.getSelectedItem().equals("HTTP")
				|| combSockProto.getSelectedItem().equals("WEBSOCKET") || 
				combSockProto.getSelectedItem().equals("MQTT") || combSockProto.getSelectedItem().equals("ALI-IOT")
			)) {
			
			btnHttp.setVisible(true);
		}else {
			btnHttp.setVisible(false);
		}
		// Passing ss lets combSockProtoChanged rebuild the route list for this socket through
		// DevHelper.getStrRout.
		combSockProtoChanged(ss);

		txtSockServAddr.setText(ss.servAddress);
		txtSockServPort.setText(ss.servPort + "");

		combSockConnectMode.setSelectedItem(ss.connectMode);
		combSockConnectModeChanged();
		txtSockBurstTime.setText(ss.timeOut + "");
		
		// The route is selected here, after its model was rebuilt above for this socket.
		combSockRout.setSelectedItem(ss.rout);

		txtSockHeartBeatTime.setText(ss.heartBeatTime + "");
		txtSockHeartBeatCode.setText(ss.heartBeatSerial);
		
		combSecurity.setSelectedItem(ss.security);
		txtSecuKey.setText(ss.secuKey);
		combSecurityChanged();
		
		// registMode is an index into the registration combo, and dataTagEn true maps to index 0.
		combSockRegistMode.setSelectedIndex(ss.registMode);
		combSockRegistModeChanged();
		txtSockRegistCode.setText(ss.registCode);

		combSockDataTagEn.setSelectedIndex(ss.dataTagEn ? 0 : 1);
		combSockDataTagEnChanged();
		txtSockDataTagCode.setText(ss.dataTag);
	}

	/**
	 * Sets which socket fields are editable for the selected protocol. General enables come first,
	 * then the protocol-specific branch disables some of them again, so that branch must stay
	 * after them. ss is used only to rebuild the route list; with null the route combo is
	 * disabled. A blank selection does nothing.
	 */
	private void combSockProtoChanged(SockSetup ss) {
		String proto = (String) combSockProto.getSelectedItem();
		if(EUtil.isBlank(proto)) {
			return;
		}
		
		// OFF disables every socket input and hides the ... button.
		if (proto.equalsIgnoreCase("OFF")) {
			EUtil.textDisable(txtSockServAddr);
			EUtil.textDisable(txtSockServPort);
			combSockConnectMode.setEnabled(false);
			EUtil.textDisable(txtSockBurstTime);
			combSockRout.setEnabled(false);
			EUtil.textDisable(txtSockHeartBeatTime);
			EUtil.textDisable(txtSockHeartBeatCode);
			combSecurity.setEnabled(false);
			EUtil.textDisable(txtSecuKey);
			combSockRegistMode.setEnabled(false);
			EUtil.textDisable(txtSockRegistCode);
			combSockDataTagEn.setEnabled(false);
			EUtil.textDisable(txtSockDataTagCode);
			btnHttp.setVisible(false);
		}else {
			EUtil.textEnable(txtSockServAddr);
			EUtil.textEnable(txtSockServPort);
			// UDP-CLIENT has no connect mode or burst time; every other protocol enables them.
			if(proto.equalsIgnoreCase("UDP-CLIENT")) {
				combSockConnectMode.setEnabled(false);
				EUtil.textDisable(txtSockBurstTime);
			}else {
				combSockConnectMode.setEnabled(true);
				combSockConnectModeChanged();
			}
			combSockRout.setEnabled(true);
			if (ss != null) {
				String strRout[] = DevHelper.getStrRout(device.device, ss);
				combSockRout.setModel(new DefaultComboBoxModel<String>(strRout));
				combSockRout.setEnabled(true);
			} else {
				combSockRout.setEnabled(false);
			}
			EUtil.textEnable(txtSockHeartBeatTime);
			EUtil.textEnable(txtSockHeartBeatCode);
			combSecurity.setEnabled(true);
			combSecurityChanged();
			combSockRegistMode.setEnabled(true);
			combSockRegistModeChanged();
			combSockDataTagEn.setEnabled(true);
			combSockDataTagEnChanged();

			// Extended protocols get the ... button only on socket index 0. HTTP changes nothing
			// else here.
			if ((proto.equalsIgnoreCase("HTTP") || proto.equalsIgnoreCase("WEBSOCKET") || 
					proto.equalsIgnoreCase("MQTT") || proto.equalsIgnoreCase("ALI-IOT"))
					&& combSockName.getSelectedIndex() == 0) {
				btnHttp.setVisible(true);
				
				// ALI-IOT disables almost all socket inputs, including server address and port;
				// its values come from the ... dialog through sockHttpNew. setNetp sends only its
				// topic, device, product and access commands.
				if(proto.equalsIgnoreCase("ALI-IOT")) {
					EUtil.textDisable(txtSockServAddr);
					EUtil.textDisable(txtSockServPort);
					combSockConnectMode.setEnabled(false);
					EUtil.textDisable(txtSockBurstTime);
					combSockRout.setEnabled(false);
					EUtil.textDisable(txtSockHeartBeatTime);
					EUtil.textDisable(txtSockHeartBeatCode);
					combSecurity.setEnabled(false);
					combSecurityChanged();
					btnHBCode.setVisible(false);
					combSockRegistMode.setEnabled(false);
					EUtil.textDisable(txtSockRegistCode);
					btnRegistCode.setVisible(false);
					combSockDataTagEn.setEnabled(false);
					EUtil.textDisable(txtSockDataTagCode);					
				}else if(proto.equalsIgnoreCase("MQTT")) {
					EUtil.textDisable(txtSockHeartBeatTime);
					EUtil.textDisable(txtSockHeartBeatCode);
					combSecurity.setEnabled(true);
					combSecurityChanged();
					btnHBCode.setVisible(false);
					combSockRegistMode.setEnabled(false);
					EUtil.textDisable(txtSockRegistCode);
					btnRegistCode.setVisible(false);
					
					combSockRout.setEnabled(false);
					combSockDataTagEn.setEnabled(false);
					EUtil.textDisable(txtSockDataTagCode);
					
					combSockConnectMode.setEnabled(false);
					EUtil.textDisable(txtSockBurstTime);
				}else if(proto.equalsIgnoreCase("WEBSOCKET")) {
					EUtil.textEnable(txtSockHeartBeatTime);
					EUtil.textEnable(txtSockHeartBeatCode);
					combSecurity.setEnabled(true);
					combSecurityChanged();
					btnHBCode.setVisible(true);
					combSockRegistMode.setEnabled(true);
					combSockRegistModeChanged();
					btnRegistCode.setVisible(true);
					
					combSockRout.setEnabled(false);
					combSockDataTagEn.setEnabled(false);
					EUtil.textDisable(txtSockDataTagCode);
				}
			}else {
				btnHttp.setVisible(false);
			}
		}
	}

	/**
	 * Acts only while connect mode is enabled; both choices then enable the burst-time field.
	 */
	private void combSockConnectModeChanged() {
		if (combSockConnectMode.isEnabled()) {
			if (combSockConnectMode.getSelectedIndex() == 0) {
				EUtil.textEnable(txtSockBurstTime);
			} else {
				EUtil.textEnable(txtSockBurstTime);
			}
		}
	}

	/**
	 * Index 0 turns registration off: the code field is disabled and its ... button hidden.
	 */
	private void combSockRegistModeChanged() {
		if (combSockRegistMode.getSelectedIndex() == 0) {
			EUtil.textDisable(txtSockRegistCode);
			btnRegistCode.setVisible(false);
		} else {
			EUtil.textEnable(txtSockRegistCode);
			btnRegistCode.setVisible(true);
		}
	}
	
	/**
	 * The key field is editable only while security is enabled and set to AES or DES3 (indices 1
	 * and 2). Disable and TLS take no key, which matches setNetpSecurity clearing the key for
	 * them.
	 */
	private void combSecurityChanged() {
		if(combSecurity.isEnabled() && combSecurity.getSelectedIndex() != 0 && combSecurity.getSelectedIndex() != 3) {
			EUtil.textEnable(txtSecuKey);
		}else {
			EUtil.textDisable(txtSecuKey);
		}
	}

	/**
	 * Index 1 is DISABLE, so the tag field is editable only when tagging is enabled.
	 */
	private void combSockDataTagEnChanged() {
		if (combSockDataTagEn.getSelectedIndex() == 1) {
			EUtil.textDisable(txtSockDataTagCode);
		} else {
			EUtil.textEnable(txtSockDataTagCode);
		}
	}

	/**
	 * Same A, B, C lookup as combSockNameChanged. Returns null when nothing is selected or the
	 * socket is not in the device model.
	 */
	private SockSetup getSelectSockSetup() {
		SockSetup ss = null;
		int idx = combSockName.getSelectedIndex();
		if (idx == 0) {
			ss = device.device.findSockSetup("A");
		} else if (idx == 1) {
			ss = device.device.findSockSetup("B");
		} else if (idx == 2) {
			ss = device.device.findSockSetup("C");
		}

		return ss;
	}

	/**
	 * In command mode the product id is read directly. Otherwise command mode is entered first and
	 * the read happens inside the callback; the waiting view is hidden on both outcomes.
	 */
	private void sendGetPID() {
		if (device.isIncmd()) {
			device.sycCmdGet_PID();
		}else {
			Waiting.showView(getBounds(), 5000, null, "");
			device.cmdGetinCmd(new common.Callback() {
				public void cb(boolean state) {
					if (state) {
						device.sycCmdGet_PID();
						Waiting.hideView();
					} else {
						ELog.Log(0, "GetinCmd NOK!");
						Waiting.hideView();
					}
				}
			});
		}
	}

	/**
	 * Validates the form before writing. Checks run in a fixed order and stop at the first
	 * failure, which shows its own alert and returns false; an empty server address, for example,
	 * fails the 1 to 99 check before the port is looked at. Numeric bounds go straight to
	 * DlgAlert's check helpers.
	 */
	private boolean updateCheck() {
		boolean check = DlgAlert.textCheckString(txtHostName, 0, 29);
		if (!check) {
			String word = String.format("Host Name shall:>=0 <=%d", 29);
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}

		check = DlgAlert.textCheckString(txtSockServAddr, 1, 99);
		if (!check) {
			String word = String.format("Length of Server Address shall:>0 <=%d", 99);
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}

		check = DlgAlert.textCheckNumber(txtSockServPort, 0, 65535);
		if (!check) {
			String word = String.format("Server Port shall:>=0 <=%d", 65535);
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}

		check = DlgAlert.textCheckNumber(txtSockHeartBeatTime, 0, 65535);
		if (!check) {
			String word = String.format("HeartBeat Time shall:>0 <%d", 65535);
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}

		// Each heartbeat code is checked as a hex string only when its heartbeat time is not 0;
		// EUtil.strToi turns the text into that number.
		if (EUtil.strToi(txtSockHeartBeatTime.getText()) != 0) {
			check = DlgAlert.textCheckHexString(txtSockHeartBeatCode, 0, 38);
			if (!check) {
				String word = String.format("HeartBeat Code shall:>0 <%d", 38);
				DlgAlert.showCheckAlert(word, getBounds());
				return false;
			}
		}

		// Key checks follow the security index: 1 is AES with bounds 16 and 16, and 2 is DES3 with
		// 24 and 24. Disable, TLS or a disabled combo skip them.
		if(combSecurity.isEnabled() && combSecurity.getSelectedIndex() == 1) {
			check  = DlgAlert.textCheckHexString(txtSecuKey, 16, 16);
			if (!check) {
				String word = String.format("Length of AES Key shall: = 16-byte");
				DlgAlert.showCheckAlert(word, getBounds());
				return false;
			}
		}else if(combSecurity.isEnabled() && combSecurity.getSelectedIndex() == 2) {
			check  = DlgAlert.textCheckHexString(txtSecuKey, 24, 24);
			if (!check) {
				String word = String.format("Length of DES3 Key shall: = 24-byte");
				DlgAlert.showCheckAlert(word, getBounds());
				return false;
			}
		}
		
		if (EUtil.strToi(txtUartHeartBeatTime.getText()) != 0) {
			check = DlgAlert.textCheckHexString(txtUartHeartBeatCode, 0, 40);
			if (!check) {
				String word = String.format("HeartBeat Code shall:>0 <%d", 40);
				DlgAlert.showCheckAlert(word, getBounds());
				return false;
			}
		}

		// The registration code is checked only when a mode other than index 0 is chosen, and the
		// data tag only when index 0 (ENABLE) is chosen.
		if (combSockRegistMode.getSelectedIndex() != 0) {
			check = DlgAlert.textCheckHexString(txtSockRegistCode, 0, 128);
			if (!check) {
				String word = String.format("Regist Code shall:>0 <%d", 128);
				DlgAlert.showCheckAlert(word, getBounds());
				return false;
			}
		}

		if (combSockDataTagEn.getSelectedIndex() == 0) {
			check = DlgAlert.textCheckHexString(txtSockDataTagCode, 1, 40);
			if (!check) {
				String word = String.format("DataTag Code shall:>0 <%d", 40);
				DlgAlert.showCheckAlert(word, getBounds());
				return false;
			}
		}

		check = DlgAlert.textCheckHexString(txtWelcome, 0, 10);
		if (!check) {
			String word = String.format("Welcom shall:>0 <%d", 10);
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}

		// APN is the editable combo's text. A blank APN passes, and anything over 27 characters
		// shows an alert.
		String apn = (String) combAPN.getSelectedItem();
		if (!EUtil.isBlank(apn) && apn.length() > 27) {
			DlgAlert alert = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang],
					"Length of APN shall:<=" + 27, null);
			alert.setVisible(true);
			return false;
		}

		check = DlgAlert.textCheckString(txtAPNUser, 0, 21);
		if (!check) {
			String word = String.format("APN User shall:>0 <%d", 21);
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}

		check = DlgAlert.textCheckString(txtAPNPasswd, 0, 21);
		if (!check) {
			String word = String.format("APN User shall:>0 <%d", 21);
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}

		return true;
	}

	/**
	 * Copies the form into device.device and sends set commands. System settings such as welcome
	 * text and host name are sent only when their text changed. Ends with setNetp for the selected
	 * socket.
	 */
	private void doConfirm() {
		// sys
		String str = txtWelcome.getText();
		// Compared against the stored welcome text, so the welcome command goes out only when the
		// field differs.
		if (!str.equals(device.device.sysSetup.welCome)) {
			device.device.sysSetup.welCome = str;
			device.sycCmdSet_WEL();
		}

		str = txtHostName.getText();
		if (!str.equals(device.device.sysSetup.hostName)) {
			device.device.sysSetup.hostName = str;
			device.sycCmdSet_HOST();
		}
		
		double lat = EUtil.strTof(txtLatitude.getText());
		double lon = EUtil.strTof(txtLongitude.getText());
		// The comparisons are negated, so a NaN coordinate also counts as changed. Otherwise a
		// difference of at least 0.0000001 in either coordinate stores and sends both.
		if(!(lat > (device.device.sysSetup.latitude - 0.0000001)) || !(lat < (device.device.sysSetup.latitude + 0.0000001)) ||
				!(lon > (device.device.sysSetup.longitude - 0.0000001)) || !(lon < (device.device.sysSetup.longitude + 0.0000001))) {
			device.device.sysSetup.latitude = lat;
			device.device.sysSetup.longitude = lon;
			device.sycCmdSet_LOCATE();
		}

		// uart
		int idx = combDevUartNo.getSelectedIndex();
		// With no UART chosen, index 0 is used. Command numbers are idx + 1, so uart1 is 1.
		if(idx < 0)
			idx = 0;

		UartSetup us = device.device.uartSetup[idx];

		int baud = EUtil.strToi((String) combDevBaudrate.getSelectedItem());
		int databits = EUtil.strToi((String) combDevDataBits.getSelectedItem());
		int stopbits = EUtil.strToi((String) combDevStopbits.getSelectedItem());
		String parity = (String) combDevParity.getSelectedItem();
		String fc = (String) combDevFlowCtrl.getSelectedItem();
		// Any change among baud, data bits, stop bits, parity or flow control updates that setup
		// and sends it. When nothing changed, the UART set is still sent for the first port only.
		// us refers to the same object as uartSetup[idx], so writes through either name are the
		// same.
		if ((baud != us.baudrate) || (databits != us.databits) || (stopbits != us.stopbits) || (!us.parity.equals(parity))
				|| (!us.flowCtrl.equals(fc))) {
			device.device.uartSetup[idx].baudrate = baud;
			device.device.uartSetup[idx].databits = databits;
			device.device.uartSetup[idx].stopbits = stopbits;
			device.device.uartSetup[idx].parity = parity;
			device.device.uartSetup[idx].flowCtrl = fc;

			device.sycCmdSet_UART(idx + 1);
		} else {
			if (idx == 0) {
				device.sycCmdSet_UART(idx + 1);
			}
		}

		str = (String) combDevUartProto.getSelectedItem();
		// The protocol is compared as text, and MODBUS is sent only when it changed.
		if (!us.proto.equals(str)) {
			us.proto = str;
			device.sycCmdSet_MODBUS(idx + 1);
		}

		// A changed heartbeat time is always stored and sent, and the code is copied only for a
		// non-zero time. With the time unchanged and non-zero, the set is sent only when the code
		// text differs. For example, a stored 30 and a field of 0 sends time 0 and keeps the old
		// code.
		int iTmp = EUtil.strToi(txtUartHeartBeatTime.getText());
		if (iTmp != us.heartBeatTime) {
			if (iTmp != 0) {
				us.heartBeatTime = iTmp;
				us.heartBeatCode = txtUartHeartBeatCode.getText();
				device.sycCmdSet_HEART(idx + 1);
			} else {
				us.heartBeatTime = iTmp;
				device.sycCmdSet_HEART(idx + 1);
			}
		} else {
			if (iTmp != 0) {
				str = txtUartHeartBeatCode.getText();
				if (!us.heartBeatCode.equals(str)) {
					us.heartBeatTime = iTmp;
					us.heartBeatCode = txtUartHeartBeatCode.getText();
					device.sycCmdSet_HEART(idx + 1);
				}
			}
		}

		// net
		str = (String) combSockName.getSelectedItem();
		// The socket name comes from the combo's text, A, B or C.
		SockSetup ss = device.device.findSockSetup(str);

		setNetp(ss);
	}

	/**
	 * Copies the common socket fields, sends NETP, then sends the commands for the protocol.
	 * Extended protocols apply only to socket A. Sockets B and C, and socket A with TCP-CLIENT,
	 * UDP-CLIENT or OFF, take the last branch: heartbeat, security, TCP registration and timeout,
	 * and data tag.
	 */
	private void setNetp(SockSetup ss) {
		ss.rout = (String) combSockRout.getSelectedItem();
		ss.protocol = (String) combSockProto.getSelectedItem();
		ss.servAddress = txtSockServAddr.getText();
		ss.servPort = EUtil.strToi(txtSockServPort.getText());
		ss.connectMode = (String) combSockConnectMode.getSelectedItem();

		// Burst time is stored as timeOut before NETP is sent; setNetpTcpTo writes the same field
		// again.
		ss.timeOut = EUtil.strToi(txtSockBurstTime.getText());

		device.sycCmdSet_NETP(ss.name);

		// security and Heart, and Netid
		if (ss.name.equals("A") && ss.protocol.equals("HTTP")) {
			// Dialog edits held in sockHttpNew are copied in only if a ... dialog was used since
			// the last reset; otherwise socket A keeps its current values. The WebSocket, MQTT and
			// ALI-IOT branches below do the same.
			if(sockHttpNew != null) {
				ss.httpType = sockHttpNew.httpType;
				ss.httpPath = sockHttpNew.httpPath;
				ss.httpVersion = sockHttpNew.httpVersion;
				ss.httpOther = sockHttpNew.httpOther;
			}

			device.sycCmdSet_HTPTP("A");
			device.sycCmdSet_HTPURL("A");
			device.sycCmdSet_HTPHEAD("A");
			
			// Security
			setNetpSecurity(ss);
			
		}else if (ss.name.equals("A") && ss.protocol.equals("WEBSOCKET")) {
			// WebSocket also sends heartbeat, security, registration and TCP timeout, in that
			// order, after its own command.
			if(sockHttpNew != null) {
				ss.pingTime = sockHttpNew.pingTime;
				ss.wsPath = sockHttpNew.wsPath;
				ss.wsProtocol = sockHttpNew.wsProtocol;
			}
			
			device.sycCmdSet_WEBSOCKET("A");
			setNetpHeartBeat(ss);
			// Security
			setNetpSecurity(ss);
			setNetpRegist(ss);
			setNetpTcpTo(ss);
			
		}else if (ss.name.equals("A") && ss.protocol.equals("MQTT")) {
			if(sockHttpNew != null) {
				ss.mqPublishTopic = sockHttpNew.mqPublishTopic;
				ss.mqSubscribeTopic = sockHttpNew.mqSubscribeTopic;
				ss.mqUser = sockHttpNew.mqUser;
				ss.mqPasswd = sockHttpNew.mqPasswd;
				ss.mqClientID = sockHttpNew.mqClientID;
			}

			device.sycCmdSet_MQTOPIC("A");
			device.sycCmdSet_MQLOGIN("A");
			device.sycCmdSet_MQID("A");
			
			// Security
			setNetpSecurity(ss);
			
		}else if (ss.name.equals("A") && ss.protocol.equals("ALI-IOT")) {
			// ALI-IOT sends only its own four commands, with no heartbeat, security or
			// registration.
			if(sockHttpNew != null) {
				ss.uploadTopic = sockHttpNew.uploadTopic;
				ss.downTopic = sockHttpNew.downTopic;
				ss.deviceName = sockHttpNew.deviceName;
				ss.deviceSecret = sockHttpNew.deviceSecret;
				ss.productKey = sockHttpNew.productKey;
				ss.accessMode = sockHttpNew.accessMode;
			}
			device.sycCmdSet_TOPIC("A");
			device.sycCmdSet_DEVICE("A");
			device.sycCmdSet_PRODUCT("A");
			device.sycCmdSet_ACCESS("A");
			
		} else {
			setNetpHeartBeat(ss);
			// Security
			setNetpSecurity(ss);
			
			// RegPks
			if(ss.protocol.equals("TCP-CLIENT")) {
				// Registration and timeout are sent only for TCP-CLIENT, and the timeout only when
				// the connect mode is also Always.
				setNetpRegist(ss);
				if(ss.connectMode.equalsIgnoreCase("Always")) {
					// tcpto if tcp and always
					setNetpTcpTo(ss);
				}
			}
			
			// DataTag
			setNetpTag(ss);
		}
	}
	
	/**
	 * Stores the burst-time field as timeOut and sends TCPTO for the socket.
	 */
	private void setNetpTcpTo(SockSetup ss) {
		ss.timeOut = EUtil.strToi(txtSockBurstTime.getText());
		device.sycCmdSet_TCPTO(ss.name);
	}
	
	/**
	 * A non-zero time enables the heartbeat with the current code, while 0 disables it and leaves
	 * the stored code alone. HEART is sent either way.
	 */
	private void setNetpHeartBeat(SockSetup ss) {
		// Heartbeat
		int iTmp = EUtil.strToi(txtSockHeartBeatTime.getText());
		if (iTmp != 0) {
			ss.heartBeatEn = true;
			ss.heartBeatTime = iTmp;
			ss.heartBeatSerial = txtSockHeartBeatCode.getText();
			device.sycCmdSet_HEART(ss.name);
		} else {
			ss.heartBeatEn = false;
			ss.heartBeatTime = iTmp;
			device.sycCmdSet_HEART(ss.name);
		}
	}

	/**
	 * Disable and TLS store an empty key, while AES and DES3 store the field's text; NETPENC is
	 * sent afterwards.
	 */
	private void setNetpSecurity(SockSetup ss){
		ss.security = (String) combSecurity.getSelectedItem();
		if(ss.security.equals("Disable") || ss.security.equals("TLS")) {
			ss.secuKey = "";
		}else {
			ss.secuKey = txtSecuKey.getText();
		}
		device.sycCmdSet_NETPENC(ss.name);
	}
	
	/**
	 * NREGEN is always sent with the mode index. For modes other than 0, NREGSND follows, then the
	 * code is stored before NREGDT, which receives only the socket name.
	 */
	private void setNetpRegist(SockSetup ss) {
		int idx = combSockRegistMode.getSelectedIndex();
		ss.registMode = idx;
		if (idx == 0) {
			device.sycCmdSet_NREGEN(ss.name);
		} else {
			device.sycCmdSet_NREGEN(ss.name);
			device.sycCmdSet_NREGSND(ss.name);

			ss.registCode = txtSockRegistCode.getText();
			device.sycCmdSet_NREGDT(ss.name);
		}
	}

	/**
	 * NETPIDEN is always sent. When tagging is enabled, the tag text is stored and NETPID follows.
	 */
	private void setNetpTag(SockSetup ss) {
		ss.dataTagEn = combSockDataTagEn.getSelectedIndex() == 0;
		if (!ss.dataTagEn) {
			device.sycCmdSet_NETPIDEN(ss.name);
		} else {
			device.sycCmdSet_NETPIDEN(ss.name);
			ss.dataTag = txtSockDataTagCode.getText();
			device.sycCmdSet_NETPID(ss.name);
		}
	}

	/**
	 * Progress of the batch send, shared by the two timer tasks: 0 means running, -1 that some
	 * line failed, 1 that all lines were sent.
	 */
	private int fileSetState = 0;

	/**
	 * Both tasks use one Timer, which runs its tasks one at a time on a single thread, so the
	 * 1-second poll sees the result only after the sending task has finished. The poll shows the
	 * outcome once and cancels the timer, ending both tasks.
	 */
	private void doSetWithFile(String fileName) {
		fileSetState = 0;
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				MFileReadLine mfrl = new MFileReadLine();
				mfrl.open(fileName);
				String cmd = mfrl.readLine();
				// Every line is sent even after a failure, and one failed line keeps fileSetState
				// at -1.
				while (cmd != null) {
					boolean state = device.sycCmdSend(cmd);
					if (!state) {
						System.out.println("Send " + cmd + " failed!");
						fileSetState = -1;
					}

					cmd = mfrl.readLine();
				}

				if (fileSetState != -1) {
					fileSetState = 1;
				}
			}
		}, 100);

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (fileSetState == -1) {
					DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang],
							Lang.ALERTSETWITHFILENOK[Lang.lang], null);
					dlg.setVisible(true);

					timer.cancel();
				} else if (fileSetState == 1) {
					DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang],
							Lang.ALERTSETWITHFILEOK[Lang.lang], null);
					dlg.setVisible(true);

					timer.cancel();
				}
			}
		}, 1000, 1000);
	}

	/**
	 * Names of the serial ports RXTX reports, in enumeration order. Returns an empty array, never
	 * null, when there are none.
	 */
	private String[] getPcUartList() {
		String uartList[] = null;

		ArrayList<CommPortIdentifier> comList = getAvailableSerialPorts();
		int len = comList.size();
		if (len != 0) {
			uartList = new String[len];
			for (int i = 0; i < len; i++) {
				CommPortIdentifier com = comList.get(i);
				uartList[i] = com.getName();
			}
		}else {
			uartList = new String[0];
		}

		return uartList;
	}

	private ArrayList<CommPortIdentifier> getAvailableSerialPorts() {
		ArrayList<CommPortIdentifier> h = new ArrayList<CommPortIdentifier>();
		Enumeration thePorts = CommPortIdentifier.getPortIdentifiers();
		while (thePorts.hasMoreElements()) {
			CommPortIdentifier com = (CommPortIdentifier) thePorts.nextElement();
			// Only PORT_SERIAL entries are kept; parallel and other port types are skipped.
			switch (com.getPortType()) {
			case CommPortIdentifier.PORT_SERIAL:
				try {
					h.add(com);
				} catch (Exception e) {
					System.out.println("Failed to open port " + com.getName() + e);
				}
			}
		}
		return h;
	}

	/**
	 * Appends to the log and moves the caret to the end so the scroll pane follows the newest
	 * text.
	 */
	public void addLog(String log) {
		txtCmdLog.append(log);
		txtCmdLog.setCaretPosition(txtCmdLog.getText().length());
	}

	/**
	 * Package-visible entry for script download. It packs the chosen file into data/hisTmp under
	 * the work home and records the copy in scriptFile. It then sends the script-set command and
	 * starts the Xmodem transfer from its callback, and cb finally receives the transfer result.
	 */
	final void doUpdate(String fileName, Callback cb) {
		// Backslashes become slashes so that lastIndexOf("/") finds the file name in backslash
		// paths too. For example, C:\scripts\a.his becomes C:/scripts/a.his, and the packed copy
		// goes to data/hisTmp/a.his under the work home.
		fileName = fileName.replace("\\", "/");

		System.out.println("Update His File:"+fileName);
		
		// Script pack
		String tmpPath = EUtil.getWorkHome();
		tmpPath += "/data/hisTmp/";
		EUtil.createDocumentPath(tmpPath);

		
		int idx = fileName.lastIndexOf("/");
		tmpPath += fileName.substring(idx+1);

		// LoadFilePack.pack writes the packed form of the source to tmpPath, and that copy, not
		// the chosen file, is what gets sent.
		LoadFilePack.pack(fileName, tmpPath);

		scriptFile = tmpPath;
		
		// _doUpgrade runs from the callback whatever state the script-set command reports.
		device.cmd_SCRIPT_SET(new Callback() {
			public void cb(boolean state) {
				_doUpgrade(cb);
			}
		});
	}

	/**
	 * One Timer is reused for every download, so transfers run one after another on its thread.
	 */
	private Timer delayTimer = new Timer();
	/**
	 * Handed from doXmodem to the task in _doUpgrade on the same timer thread.
	 */
	private boolean xmodemResult = false;
	/**
	 * Path of the packed script, set by doUpdate and read by doXmodem.
	 */
	private String scriptFile = null;
	private JTextField txtSecuKey;
	private JTextField txtLatitude;
	private JTextField txtLongitude;
	private JButton btnSend;

	/**
	 * Schedules the transfer 100 ms later on delayTimer and reports xmodemResult to cb when cb is
	 * not null.
	 */
	private void _doUpgrade(Callback cb) {
		System.out.println("_doUpgrade");
		
		delayTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				doXmodem();

				if (cb != null)
					cb.cb(xmodemResult);
			}
		}, 100);
	}

	/**
	 * Reads the packed script whole into memory and sends it through the shared Xmodem instance,
	 * passing DevType.is485 for the product as the last argument.
	 */
	private void doXmodem() {
		// read file
		String fileName = scriptFile;
		byte[] data = readFile(fileName);

		Xmodem xmodem = Xmodem.sharedInstance();
		System.out.println("Send data len="+data.length);
		xmodemResult = xmodem.send(data, data.length, null, DevType.is485(device.device.status.productID));
		if (xmodemResult) {
			System.out.print("Finished!!!!");
		} else {
			System.out.print("Upgrade failed!!!!");
		}
	}

	/**
	 * Reads the file one byte at a time into a 1 MB buffer while the stream reports bytes
	 * available, then returns a copy trimmed to the count read. On FileNotFoundException or
	 * IOException the stack trace is printed and the bytes read so far are returned, which is none
	 * for a missing file.
	 */
	private byte[] readFile(String fileName) {
		DataInputStream in = null;
		byte[] b = new byte[1024 * 1024];

		int len = 0;
		try {
			in = new DataInputStream(new FileInputStream(fileName));
			while (in.available() > 0) {
				byte c = in.readByte();
				b[len] = c;
				len++;
			}
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		byte[] ret = new byte[len];
		System.arraycopy(b, 0, ret, 0, len);

		return ret;
	}
}
