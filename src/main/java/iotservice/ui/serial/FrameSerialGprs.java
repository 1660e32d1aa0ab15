/*
 * A Swing window for configuring a cellular serial module through a PC COM port. The user picks a
 * port and its line settings, or lets auto-detection find them. The window then enters the
 * module's command mode, reads the whole configuration into one DeviceSerial, and edits the
 * system, UART and socket settings. updateDevice and the *Changed handlers fill the form from the
 * device.device model. doConfirm compares each field with that model and sends a set command only
 * for values that differ. updateButtons enables controls from the isConnected flag and the
 * device's command-mode state. Slow device work runs on java.util.Timer threads, and a docked AT
 * helper dialog moves along with the frame.
 */
package iotservice.ui.serial;

import common.Callback;

import gnu.io.CommPortIdentifier;

import iotservice.IOTService;
import iotservice.device.DevHelper;
import iotservice.device.DevType;
import iotservice.device.serial.DeviceSerial;
import iotservice.device.setup.SockSetup;
import iotservice.device.setup.UartSetup;
import iotservice.itf.serial.SerialItf;
import iotservice.main.Prof;
import iotservice.main.Resource;
import iotservice.ui.DlgAlert;
import iotservice.ui.FrameMain;
import iotservice.ui.Waiting;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import util.EUtil;
import util.Lang;
import util.MFileReadLine;

public class FrameSerialGprs extends JFrame {

	private static final long serialVersionUID = 1L;
	/**
	 * The one DeviceSerial this window drives. The AT helper, detail, upgrade and save-command
	 * dialogs are all built on the same instance. Its device.device model is the baseline that
	 * doConfirm compares the form against.
	 */
	DeviceSerial device = new DeviceSerial();

	private JPanel contentPane;
	private JTextField txtIMEI;
	private JTextField txtICCID;
	private JTextField txtGSMLink;
	private JTextField txtGSLQ;
	private JTextField txtWelcome;
	private JTextField txtHostName;
	private JTextField txtUartHeartBeatTime;
	JTextField txtUartHeartBeatCode;
	private JTextField txtSockServAddr;
	private JTextField txtSockServPort;
	private JTextField txtSockBurstTime;
	private JTextField txtSockHeartBeatTime;
	JTextField txtSockHeartBeatCode;
	JTextField txtSockRegistCode;
	private JTextField txtSockDataTagCode;
	private JTextField txtModuleSN;
	private JTextField txtIOTStartHour;
	private JTextField txtIOTStartMinu;
	private JTextField txtIOTEndHour;
	private JTextField txtIOTEndMinu;
	/**
	 * The button text also records the port state. windowClosing disconnects only when the text
	 * equals Lang.CLOSECOM, and updateButtons switches the text between the open and close labels.
	 */
	JButton btnPCComOpen;
	private JButton btnRead;
	private JButton btnClear;
	private JButton btnRestart;
	private JButton btnUpgrade;
	private JButton btnReload;
	private JButton btnSetConfig;
	private JButton btnSaveFsetting;
	private JButton btnClearFsetting;
	private JButton btnRefreshCom;
	private JButton btnHttp;
	private JButton btnGsmRefresh;
	private JButton btnDetail;
	private JComboBox<String> combDevUartNo;
	private JComboBox<String> combDevBaudrate;
	private JComboBox<String> combDevDataBits;
	private JComboBox<String> combDevStopbits;
	private JComboBox<String> combDevParity;
	private JComboBox<String> combDevFlowCtrl;
	private JComboBox<String> combDevUartProto;
	private JComboBox<String> combSockName;
	JComboBox<String> combSockProto;
	private JComboBox<String> combSockConnectMode;
	private JComboBox<String> combSockRout;
	private JComboBox<String> combSockRegistMode;
	private JComboBox<String> combSockDataTagEn;
	private JComboBox<String> combIotEn;
	JComboBox<String> combPCCom;
	JComboBox<String> combPCBaudrate;
	JComboBox<String> combPCDatabits;
	JComboBox<String> combPCParity;
	JComboBox<String> combPCStopbits;
	private JButton btnRegistCode;
	private JButton btnHBCode;
	JButton btnAutoCheck;
	private JButton btnQuitCmd;
	private JButton btnSaveConfirm;
	private JLabel lblGver;
	private JLabel lblVersion;

	/**
	 * The AT helper dialog is created in the constructor with the same device and stored in
	 * ELog.atHelper. It is kept for the frame's whole lifetime and is hidden or shown rather than
	 * rebuilt.
	 */
	public DlgATHelper atHelper;
	/**
	 * Set true only after a successful auto-detect in startAutoCheck, and reset to false when the
	 * window closes with the port open. It is the value passed to updateButtons by the handlers in
	 * this class.
	 */
	boolean isConnected = false;
	/**
	 * Records whether the helper should be visible. It becomes true only in showATHelp and false
	 * only in windowClosing. Minimising hides the helper but leaves this flag alone, so restoring
	 * the window can bring the helper back.
	 */
	private boolean atHelperIsShow = false;

	/**
	 * The frame bounds from before the latest move. componentMoved uses them to ask the helper
	 * whether it was docked at the old position.
	 */
	private Rectangle oldBounds;
	/**
	 * Pending protocol-specific settings for socket A, used for HTTP, WEBSOCKET, MQTT and ALI-IOT.
	 * doConfirm applies them only while this is non-null.
	 */
	SockSetup sockHttpNew;
	/**
	 * The protocol list offered for socket A when DevType.SockProto2Support accepts the module's
	 * productID and swVer. protoNotA is used for every other case.
	 */
	private String[] protoA = new String[]{"TCP-CLIENT","UDP-CLIENT","HTTP","WEBSOCKET","MQTT","ALI-IOT","OFF"};
	private String[] protoNotA = new String[]{"TCP-CLIENT","UDP-CLIENT","HTTP","OFF"};


	/**
	 * Create the frame.
	 */
	public FrameSerialGprs(Rectangle bounds) {
		// Builds the whole form with absolute positions, wires each handler, then fills the socket
		// section from the current model and shows the docked helper. Every device button starts
		// disabled until updateButtons runs.
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold+"iot_title.png"));
		setTitle(Lang.SERAILGPRSTOOL[Lang.lang]);
		// Closing does nothing by default, so windowClosing alone decides what happens: disconnect
		// if needed, hide this frame and show the main frame.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setBounds(100, 100, 964, 671);
		// The first setBounds fixes the size at 964 by 671. This call passes the caller's centre
		// and that size to EUtil.uiBoundFit to place the frame.
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), getBounds()));

		// Captured before the helper is built, so the first componentMoved has a previous position
		// to test against.
		oldBounds = getBounds();
		atHelper = new DlgATHelper(getBounds(),device);
		ELog.atHelper = atHelper;
		atHelperIsShow = false;

		addComponentListener(new ComponentListener() {

			@Override
			public void componentShown(ComponentEvent e) {

			}

			@Override
			public void componentResized(ComponentEvent e) {

			}

			@Override
			public void componentMoved(ComponentEvent e) {
				// The test uses the bounds from before the move. The helper follows only if it was
				// stuck to where the frame used to be. oldBounds is updated afterwards whether or
				// not it followed.
				if(atHelper!=null && atHelper.isStick(oldBounds)){
					atHelper.doMove(getBounds());
				}
				oldBounds = getBounds();
			}

			@Override
			public void componentHidden(ComponentEvent e) {
				System.out.println("componentHidden");
			}

		});
		addWindowListener(new WindowListener() {

			@Override
			public void windowOpened(WindowEvent e) {
				System.out.println("windowOpened");
			}

			@Override
			public void windowIconified(WindowEvent e) {
				System.out.println("windowIconified");
				// Hides the helper without clearing atHelperIsShow, so windowDeiconified can
				// re-dock and show it.
				if(atHelper.isVisible()){
					atHelper.setVisible(false);
				}
			}

			@Override
			public void windowDeiconified(WindowEvent e) {
				System.out.println("windowDeiconified");
				// Re-docks the helper to the current bounds before showing it, since the frame may
				// have moved while minimised.
				if(atHelperIsShow==true){
					atHelper.doMove(getBounds());
					atHelper.setVisible(true);
				}
			}

			@Override
			public void windowDeactivated(WindowEvent e) {
				System.out.println("windowDeactivated");
			}

			@Override
			public void windowClosing(WindowEvent e) {

				// Disconnects the shared SerialItf only when the button shows the close label,
				// meaning a port is open. updateButtons then resets every control to the
				// disconnected state.
				if(btnPCComOpen.getText().equals(Lang.CLOSECOM[Lang.lang])){
					SerialItf serialItf = SerialItf.sharedInstance();
					serialItf.disconnect();
					isConnected = false;
					updateButtons(isConnected);
				}
				// The frame is hidden, not disposed, so reopening the tool finds the same instance
				// with its device and form state kept.
				setVisible(false);
				FrameMain fm = FrameMain.sharedInstance();
				fm.setVisible(true);
				if(atHelper.isVisible()){
					atHelper.setVisible(false);
					atHelperIsShow = false;
				}
				// Clears the application-wide flag that marks this tool window as showing.
				IOTService.toolShowing = false;

			}

			@Override
			public void windowClosed(WindowEvent e) {
				System.out.println("windowClosed");
			}

			@Override
			public void windowActivated(WindowEvent e) {
				System.out.println("windowActivated");

			}
		});
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// A null layout means every component below is placed only by its own setBounds call.
		contentPane.setLayout(null);

		JPanel panelPc = new JPanel();
		panelPc.setLayout(null);
		panelPc.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.PCPARA[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panelPc.setBounds(14, 13, 255, 371);
		contentPane.add(panelPc);

		JLabel lblCom = new JLabel(Lang.COM[Lang.lang]+":");
		lblCom.setBounds(14, 40, 72, 18);
		panelPc.add(lblCom);

		combPCCom = new JComboBox<String>();
		combPCCom.setBounds(93, 37, 72, 24);
		panelPc.add(combPCCom);

		JLabel lblPcBaudrate = new JLabel(Lang.BAUDRATE[Lang.lang]+":");
		lblPcBaudrate.setBounds(14, 82, 72, 18);
		panelPc.add(lblPcBaudrate);

		combPCBaudrate = new JComboBox<String>();
		combPCBaudrate.setModel(new DefaultComboBoxModel<String>(new String[] {"1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200", "230400", "460800"}));
		// Index 7 of this list is "115200", the default PC baud rate.
		combPCBaudrate.setSelectedIndex(7);
		combPCBaudrate.setBounds(93, 79, 148, 24);
		panelPc.add(combPCBaudrate);

		JLabel lblPcDataBits = new JLabel(Lang.DATABITS[Lang.lang]+":");
		lblPcDataBits.setBounds(14, 116, 72, 18);
		panelPc.add(lblPcDataBits);

		combPCDatabits = new JComboBox<String>();
		combPCDatabits.setModel(new DefaultComboBoxModel<String>(new String[] {"6", "7", "8"}));
		// Index 2 is "8" data bits. The same index is used for the module UART combo further down.
		combPCDatabits.setSelectedIndex(2);
		combPCDatabits.setBounds(93, 113, 148, 24);
		panelPc.add(combPCDatabits);

		JLabel lblPcParity = new JLabel(Lang.PARITY[Lang.lang]+":");
		lblPcParity.setBounds(14, 152, 72, 18);
		panelPc.add(lblPcParity);

		combPCParity = new JComboBox<String>();
		combPCParity.setModel(new DefaultComboBoxModel<String>(new String[] {"NONE", "EVEN", "ODD"}));
		combPCParity.setSelectedIndex(0);
		combPCParity.setBounds(93, 149, 148, 24);
		panelPc.add(combPCParity);

		JLabel lblPcStopBits = new JLabel(Lang.STOPBITS[Lang.lang]+":");
		lblPcStopBits.setBounds(14, 186, 72, 18);
		panelPc.add(lblPcStopBits);

		combPCStopbits = new JComboBox<String>();
		combPCStopbits.setModel(new DefaultComboBoxModel<String>(new String[] {"1", "2"}));
		combPCStopbits.setSelectedIndex(0);
		combPCStopbits.setBounds(93, 183, 148, 24);
		panelPc.add(combPCStopbits);

		btnPCComOpen = new JButton(Lang.OPENCOM[Lang.lang]);
		// Port opening and closing are handled by a separate listener class that receives this
		// frame.
		btnPCComOpen.addActionListener(new FrameSerialGprsClosure3(this));
		btnPCComOpen.setBounds(132, 220, 109, 27);
		panelPc.add(btnPCComOpen);

		btnRead = new JButton(Lang.READDEVPARA[Lang.lang]);
		btnRead.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// The waiting view appears at once on the event thread. The command work runs on a
				// Timer thread after a 100 ms delay, so the blocking device calls never run on the
				// event thread.
				Waiting.showView(getBounds(), 30000, null, null);
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Reading first asks the module to enter command mode. The callback
						// carries on only when that request reports success; otherwise it hides
						// the waiting view, refreshes the buttons and stops.
						device.cmdGetinCmd(new Callback() {

							@Override
							public void cb(boolean state) {

								if(state){
									System.out.println("GetinCmd OK!");
								} else{
									ELog.Log(0, "GetinCmd OK!");
									Waiting.hideView();
									updateButtons(isConnected);
									return;
								}

								//读取模组配置信息
								device.doClean(true);

								// doClean(true) empties the model, then sycCmdReadAll reads the
								// full configuration in one blocking call. Its boolean result
								// decides whether the form is refilled from the model.
								boolean sta = device.sycCmdReadAll();
								// The quit/enter label follows the actual command-mode state after
								// the read, whether the read succeeded or not.
								if(device.isIncmd()){
									btnQuitCmd.setText(Lang.QUITCMD[Lang.lang]);
								} else{
									btnQuitCmd.setText(Lang.GETINCMD[Lang.lang]);
								}

								Waiting.hideView();

								// updateDevice runs only after a successful read, so a failed read
								// leaves the form showing what it showed before.
								if(sta==true){
									System.out.println("ReadUart End!");
									updateDevice();
								} else {
									System.out.println("ReadUart Failed!");
								}

								// Always runs, so the action buttons match the connection and
								// command-mode state after either outcome.
								updateButtons(isConnected);
							}
						});

					}
				}, 100);


			}
		});
		btnRead.setEnabled(false);
		btnRead.setBounds(14, 260, 114, 27);
		panelPc.add(btnRead);

		// The port list is filled at startup only when at least one serial port exists. With none,
		// the combo keeps its empty default model.
		String[] comList = getPcUartList();
		if(comList.length>0) {
			combPCCom.setModel(new DefaultComboBoxModel<String>(comList));
			combPCCom.setSelectedIndex(0);
		}

		btnRefreshCom = new JButton(Lang.FRESH[Lang.lang]);
		btnRefreshCom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Rebuilds the list from the ports present now and selects the first. The refresh
				// button is enabled only while disconnected, so the selection cannot change under
				// an open port.
				String[] comList = getPcUartList();
				combPCCom.setModel(new DefaultComboBoxModel<String>(comList));
				combPCCom.setSelectedIndex(0);
			}
		});
		btnRefreshCom.setBounds(169, 36, 72, 27);
		panelPc.add(btnRefreshCom);

		btnClear = new JButton(Lang.CLEARDATA[Lang.lang]);
		btnClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				//清空界面和产品信息
				doClearView();
				// Clears both the form and the device model, so a later doConfirm compares against
				// an empty baseline.
				device.doClean(false);
			}
		});
		btnClear.setEnabled(false);
		btnClear.setBounds(132, 260, 109, 27);
		panelPc.add(btnClear);

		lblVersion = new JLabel("");
		lblVersion.setHorizontalAlignment(SwingConstants.RIGHT);
		lblVersion.setBounds(14, 340, 227, 18);
		panelPc.add(lblVersion);

		btnAutoCheck = new JButton(Lang.AUTODETECT[Lang.lang]);
		btnAutoCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen port is stored before either branch, so autoCheck and the device see
				// the port the user sees.
				device.pcCOM = (String) combPCCom.getSelectedItem();

				// The button text works as a toggle. The detect label starts a scan and switches
				// the label to stop. The stop label only sets autoCheckStop, which autoCheck reads
				// after each failed attempt; startAutoCheck restores the label when the scan ends.
				if(btnAutoCheck.getText().equals(Lang.AUTODETECT[Lang.lang])){
					startAutoCheck();
					btnAutoCheck.setText(Lang.AUTOSTOP[Lang.lang]);
				}else{
					autoCheckStop = true;
				}

			}
		});
		btnAutoCheck.setBounds(14, 220, 114, 27);
		panelPc.add(btnAutoCheck);

		btnQuitCmd = new JButton(Lang.GETINCMD[Lang.lang]);
		btnQuitCmd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// With the enter label, checkDevice must return 1 for the buttons to refresh, and
				// any other value shows an alert. With the quit label, cmd_ENTM is sent with no
				// callback. updateButtons then relabels the button from isIncmd.
				if(btnQuitCmd.getText().equals(Lang.GETINCMD[Lang.lang])){
					int sta = device.checkDevice();
					if(sta==1){
						updateButtons(isConnected);
					}else{
						DlgAlert dlg = new DlgAlert(getBounds(),1,Lang.ALERT[Lang.lang],Lang.ALERTGETINCMDFAIL[Lang.lang],null);
						dlg.setVisible(true);
					}

				}else{
					device.cmd_ENTM(null);
					updateButtons(isConnected);
				}
			}
		});
		btnQuitCmd.setEnabled(false);
		btnQuitCmd.setBounds(14, 300, 114, 27);
		panelPc.add(btnQuitCmd);

		btnDetail = new JButton(Lang.DETAIL[Lang.lang]);
		btnDetail.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The detail read completes before the dialog is constructed from the same device.
				device.sysCmdReadDetail();
				DlgSerialDetail dlg = new DlgSerialDetail(getBounds(),device);
				dlg.setVisible(true);
			}
		});
		btnDetail.setEnabled(false);
		btnDetail.setBounds(134, 300, 105, 27);
		panelPc.add(btnDetail);

		JPanel panelAction = new JPanel();
		panelAction.setLayout(null);
		panelAction.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panelAction.setBounds(14, 396, 255, 126);
		contentPane.add(panelAction);

		btnRestart = new JButton(Lang.RESTART[Lang.lang]);
		btnRestart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				//Restart
				DlgAlert dlg = new DlgAlert(getBounds(),3,Lang.CONFIRM[Lang.lang],Lang.CHECKRESTART[Lang.lang],null);
				// DlgAlert type 3 is the confirmation form used here. isCaneled is read right
				// after setVisible returns, and only a false value sends cmd_Z.
				dlg.setVisible(true);
				if(dlg.isCaneled==false) device.cmd_Z(null);
			}
		});
		btnRestart.setEnabled(false);
		btnRestart.setBounds(14, 13, 118, 27);
		panelAction.add(btnRestart);

		btnReload = new JButton(Lang.RELOAD[Lang.lang]);
		btnReload.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				//Reload
				DlgAlert dlg = new DlgAlert(getBounds(),3,Lang.CONFIRM[Lang.lang],Lang.CHECKRELOAD[Lang.lang],null);
				dlg.setVisible(true);
				if(dlg.isCaneled==false) device.cmd_RELD(null);
			}
		});
		btnReload.setEnabled(false);
		btnReload.setBounds(14, 49, 118, 27);
		panelAction.add(btnReload);

		btnSetConfig = new JButton(Lang.CONFIRMSET[Lang.lang]);
		btnSetConfig.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				//设置更新
				DlgAlert dlg = new DlgAlert(getBounds(),3,Lang.CONFIRM[Lang.lang],Lang.CHECKCONFIRM[Lang.lang],null);
				// The confirmation is shown before validation. If updateCheck fails, it shows its
				// own alert and nothing is sent, whatever the user answered. doConfirm needs both
				// the check to pass and the dialog not to be cancelled.
				dlg.setVisible(true);

				boolean check = updateCheck();
				if(!check){
					return;
				}

				if(dlg.isCaneled==false) doConfirm();
			}
		});
		btnSetConfig.setEnabled(false);
		btnSetConfig.setBounds(14, 85, 227, 27);
		panelAction.add(btnSetConfig);

		btnUpgrade = new JButton(Lang.UPGRADE[Lang.lang]);
		btnUpgrade.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				//固件升级提示
				sendGetPID();
				// sendGetPID runs first, so the product ID is requested before the Upgrade dialog
				// is built on the same device. When the module is not yet in command mode, that
				// request finishes asynchronously.
				Upgrade dlg = new Upgrade(getBounds(),device);
				dlg.setVisible(true);
			}
		});
		btnUpgrade.setEnabled(false);
		btnUpgrade.setBounds(136, 13, 105, 27);
		panelAction.add(btnUpgrade);

		btnSaveConfirm = new JButton(Lang.SAVECMD[Lang.lang]);
		btnSaveConfirm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				//导入或导出
				DlgSaveCmd dlgSaveCmd = new DlgSaveCmd(getBounds(),device);
				// The dialog's action chooses the branch: 1 runs the export path and 2 the import
				// path. Any other action, or a blank file name, does nothing.
				dlgSaveCmd.setVisible(true);
				String fileName = dlgSaveCmd.fileName;

				if(dlgSaveCmd.action==1 && !EUtil.isBlank(fileName)){

					// Any existing export file is removed first. doConfirm is then run between
					// ELog.setCmdFile and ELog.closeCmdFile, so it goes through its normal
					// compare-and-set pass with the command file open.
					if(EUtil.fileExist(fileName)){
						EUtil.fileRemove(fileName);
					}
					ELog.setCmdFile(fileName);
					doConfirm();
					ELog.closeCmdFile();
				} else if(dlgSaveCmd.action==2 && !EUtil.isBlank(fileName)){
					boolean state = true;
					// Import replays the file only once the module is in command mode. If it is
					// not, checkDevice must return 1 first; otherwise state stays false and the
					// failure alert is shown.
					if(device.isIncmd()){
						state = doSetWithFile(fileName);
					}else {
						int sta = device.checkDevice();
						state = sta==1;
						if(state==true){
							state = doSetWithFile(fileName);
						}else{
							//不能获取到模组
						}
					}

					// One alert reports the result: failure if command mode could not be reached
					// or any line failed to send, success otherwise.
					if(state==false){
						DlgAlert dlg = new DlgAlert(getBounds(),1,Lang.ALERT[Lang.lang],Lang.ALERTSETWITHFILENOK[Lang.lang],null);
						dlg.setVisible(true);
					} else {
						DlgAlert dlg = new DlgAlert(getBounds(),1,Lang.ALERT[Lang.lang],Lang.ALERTSETWITHFILEOK[Lang.lang],null);
						dlg.setVisible(true);
					}
				}
			}
		});
		btnSaveConfirm.setEnabled(false);
		btnSaveConfirm.setBounds(137, 49, 104, 27);
		panelAction.add(btnSaveConfirm);

		JPanel panelSim = new JPanel();
		panelSim.setLayout(null);
		panelSim.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.SIMPARA[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelSim.setBounds(276, 13, 334, 259);
		contentPane.add(panelSim);

		JLabel lblImei = new JLabel("IMEI:");
		lblImei.setBounds(14, 37, 72, 18);
		panelSim.add(lblImei);

		JLabel lblIccid = new JLabel("ICCID:");
		lblIccid.setBounds(14, 71, 72, 18);
		panelSim.add(lblIccid);

		JLabel lblState = new JLabel(Lang.STATE[Lang.lang]+":");
		lblState.setBounds(14, 105, 72, 18);
		panelSim.add(lblState);

		JLabel lblRssi = new JLabel(Lang.RSSI[Lang.lang]+":");
		lblRssi.setBounds(14, 139, 72, 18);
		panelSim.add(lblRssi);

		txtIMEI = new JTextField();
		txtIMEI.setHorizontalAlignment(SwingConstants.RIGHT);
		txtIMEI.setEditable(false);
		txtIMEI.setColumns(10);
		txtIMEI.setBounds(99, 34, 221, 24);
		panelSim.add(txtIMEI);

		txtICCID = new JTextField();
		txtICCID.setHorizontalAlignment(SwingConstants.RIGHT);
		txtICCID.setEditable(false);
		txtICCID.setColumns(10);
		txtICCID.setBounds(99, 68, 221, 24);
		panelSim.add(txtICCID);

		txtGSMLink = new JTextField();
		txtGSMLink.setHorizontalAlignment(SwingConstants.RIGHT);
		txtGSMLink.setEditable(false);
		txtGSMLink.setColumns(10);
		txtGSMLink.setBounds(99, 102, 221, 24);
		panelSim.add(txtGSMLink);

		txtGSLQ = new JTextField();
		txtGSLQ.setHorizontalAlignment(SwingConstants.RIGHT);
		txtGSLQ.setEditable(false);
		txtGSLQ.setColumns(10);
		txtGSLQ.setBounds(99, 136, 221, 24);
		panelSim.add(txtGSLQ);

		btnGsmRefresh = new JButton(Lang.REFRESH[Lang.lang]);
		btnGsmRefresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// A blocking GSM status read, after which the status fields are copied into the
				// read-only fields. gslq is numeric and is turned into text by concatenation.
				device.sysCmdReadGsm();
				txtIMEI.setText(device.device.status.imei);
				txtICCID.setText(device.device.status.iccid);
				txtGSMLink.setText(  device.device.status.gsmConnect? Lang.CONNECTED[Lang.lang]:Lang.DISCONNECT[Lang.lang]);
				txtGSLQ.setText(""+device.device.status.gslq);
				lblGver.setText(device.device.status.gver);
			}
		});
		btnGsmRefresh.setEnabled(false);
		btnGsmRefresh.setBounds(34, 207, 270, 27);
		panelSim.add(btnGsmRefresh);

		lblGver = new JLabel("");
		lblGver.setHorizontalAlignment(SwingConstants.RIGHT);
		lblGver.setBounds(14, 176, 306, 18);
		panelSim.add(lblGver);

		JPanel panelSystem = new JPanel();
		panelSystem.setLayout(null);
		panelSystem.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.SYSTEM[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panelSystem.setBounds(624, 427, 320, 197);
		contentPane.add(panelSystem);

		JLabel lblWelcome = new JLabel(Lang.WELCOME[Lang.lang]+":");
		lblWelcome.setBounds(14, 76, 76, 15);
		panelSystem.add(lblWelcome);

		txtWelcome = new JTextField();
		txtWelcome.setHorizontalAlignment(SwingConstants.RIGHT);
		txtWelcome.setColumns(10);
		txtWelcome.setBounds(109, 73, 197, 21);
		panelSystem.add(txtWelcome);

		JLabel lblHostName = new JLabel(Lang.HOSTNAME[Lang.lang]+":");
		lblHostName.setBounds(14, 107, 88, 15);
		panelSystem.add(lblHostName);

		txtHostName = new JTextField();
		txtHostName.setHorizontalAlignment(SwingConstants.RIGHT);
		txtHostName.setColumns(10);
		txtHostName.setBounds(109, 104, 197, 21);
		panelSystem.add(txtHostName);

		JLabel lblModulesn = new JLabel(Lang.MODULESN[Lang.lang]+":");
		lblModulesn.setBounds(14, 44, 76, 15);
		panelSystem.add(lblModulesn);

		txtModuleSN = new JTextField();
		txtModuleSN.setEditable(false);
		txtModuleSN.setHorizontalAlignment(SwingConstants.RIGHT);
		txtModuleSN.setColumns(10);
		txtModuleSN.setBounds(109, 41, 197, 21);
		panelSystem.add(txtModuleSN);

		JLabel lblIoten = new JLabel(Lang.IOTEN[Lang.lang]+":");
		lblIoten.setBounds(14, 138, 76, 15);
		panelSystem.add(lblIoten);

		combIotEn = new JComboBox<String>();
		// Index 0 means enabled. doConfirm and updateDevice both rely on this order.
		combIotEn.setModel(new DefaultComboBoxModel<String>(new String[] {"Enable", "Disable"}));
		combIotEn.setSelectedIndex(0);
		combIotEn.setBounds(174, 135, 132, 21);
		panelSystem.add(combIotEn);

		combIotEn.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED events are handled, so the DESELECTED event for the old item does
				// not trigger a second refresh.
				if(e.getStateChange()==ItemEvent.SELECTED){
					combIotEnChanged();
				}

			}
		});

		JLabel lblIotTime = new JLabel(Lang.IOTTIME[Lang.lang]+":");
		lblIotTime.setBounds(14, 166, 76, 15);
		panelSystem.add(lblIotTime);

		txtIOTStartHour = new JTextField();
		// Each of the four time fields starts at "0". updateDevice puts "0" back when the model's
		// time string is not in hour:minute form.
		txtIOTStartHour.setText("0");
		txtIOTStartHour.setHorizontalAlignment(SwingConstants.RIGHT);
		txtIOTStartHour.setColumns(10);
		txtIOTStartHour.setBounds(142, 163, 25, 21);
		panelSystem.add(txtIOTStartHour);

		txtIOTStartMinu = new JTextField();
		txtIOTStartMinu.setText("0");
		txtIOTStartMinu.setHorizontalAlignment(SwingConstants.RIGHT);
		txtIOTStartMinu.setColumns(10);
		txtIOTStartMinu.setBounds(181, 163, 25, 21);
		panelSystem.add(txtIOTStartMinu);

		txtIOTEndHour = new JTextField();
		txtIOTEndHour.setText("0");
		txtIOTEndHour.setHorizontalAlignment(SwingConstants.RIGHT);
		txtIOTEndHour.setColumns(10);
		txtIOTEndHour.setBounds(242, 163, 25, 21);
		panelSystem.add(txtIOTEndHour);

		txtIOTEndMinu = new JTextField();
		txtIOTEndMinu.setText("0");
		txtIOTEndMinu.setHorizontalAlignment(SwingConstants.RIGHT);
		txtIOTEndMinu.setColumns(10);
		txtIOTEndMinu.setBounds(281, 163, 25, 21);
		panelSystem.add(txtIOTEndMinu);

		JLabel lblColonStart = new JLabel(":");
		lblColonStart.setBounds(170, 164, 8, 18);
		panelSystem.add(lblColonStart);

		JLabel lblColonEnd = new JLabel(":");
		lblColonEnd.setBounds(269, 164, 8, 18);
		panelSystem.add(lblColonEnd);

		JLabel lblTilde = new JLabel("~");
		lblTilde.setHorizontalAlignment(SwingConstants.CENTER);
		lblTilde.setBounds(212, 164, 25, 18);
		panelSystem.add(lblTilde);

		JPanel panelUart = new JPanel();
		panelUart.setLayout(null);
		panelUart.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.UART[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelUart.setBounds(283, 292, 327, 332);
		contentPane.add(panelUart);

		JLabel lblUartBaudrate = new JLabel(Lang.BAUDRATE[Lang.lang]+":");
		lblUartBaudrate.setBounds(14, 67, 76, 15);
		panelUart.add(lblUartBaudrate);

		combDevBaudrate = new JComboBox<String>();
		combDevBaudrate.setModel(new DefaultComboBoxModel<String>(new String[] {"600", "1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200", "230400", "460800"}));
		combDevBaudrate.setSelectedIndex(7);
		combDevBaudrate.setBounds(166, 64, 147, 21);
		panelUart.add(combDevBaudrate);

		JLabel lblUartDataBits = new JLabel(Lang.DATABITS[Lang.lang]+":");
		lblUartDataBits.setBounds(14, 100, 76, 15);
		panelUart.add(lblUartDataBits);

		combDevDataBits = new JComboBox<String>();
		combDevDataBits.setModel(new DefaultComboBoxModel<String>(new String[] {"6", "7", "8"}));
		combDevDataBits.setSelectedIndex(2);
		combDevDataBits.setBounds(166, 97, 147, 21);
		panelUart.add(combDevDataBits);

		JLabel lblUartStopBits = new JLabel(Lang.STOPBITS[Lang.lang]+":");
		lblUartStopBits.setBounds(14, 133, 76, 15);
		panelUart.add(lblUartStopBits);

		combDevStopbits = new JComboBox<String>();
		combDevStopbits.setModel(new DefaultComboBoxModel<String>(new String[] {"1", "2"}));
		combDevStopbits.setSelectedIndex(0);
		combDevStopbits.setBounds(166, 130, 147, 21);
		panelUart.add(combDevStopbits);

		JLabel lblUartParity = new JLabel(Lang.PARITY[Lang.lang]+":");
		lblUartParity.setBounds(14, 166, 76, 15);
		panelUart.add(lblUartParity);

		combDevParity = new JComboBox<String>();
		combDevParity.setModel(new DefaultComboBoxModel<String>(new String[] {"NONE", "EVEN", "ODD"}));
		combDevParity.setSelectedIndex(0);
		combDevParity.setBounds(166, 163, 147, 21);
		panelUart.add(combDevParity);

		JLabel lblFlowCtrl = new JLabel(Lang.FLOWCTRL[Lang.lang]+":");
		lblFlowCtrl.setBounds(14, 199, 94, 15);
		panelUart.add(lblFlowCtrl);

		combDevFlowCtrl = new JComboBox<String>();
		combDevFlowCtrl.setModel(new DefaultComboBoxModel<String>(new String[] {"Disable", "FlowCtrl", "Half-Duplex"}));
		// Starts on "FlowCtrl", while doClearView resets this combo to index 0, "Disable".
		combDevFlowCtrl.setSelectedIndex(1);
		combDevFlowCtrl.setBounds(166, 196, 147, 21);
		panelUart.add(combDevFlowCtrl);

		JLabel lblUartNo = new JLabel(Lang.UARTNO[Lang.lang]+":");
		lblUartNo.setBounds(14, 34, 76, 15);
		panelUart.add(lblUartNo);

		// Left empty until setCombUart builds the uartN entries from the product's UART count.
		combDevUartNo = new JComboBox<String>();
		combDevUartNo.setBounds(166, 31, 147, 21);
		panelUart.add(combDevUartNo);

		combDevUartNo.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED events load a UART's settings. When doClearView sets index -1 only
				// a DESELECTED event fires, so combDevUartNoChanged never indexes uartSetup with
				// -1.
				if(e.getStateChange()==ItemEvent.SELECTED){
					combDevUartNoChanged();
				}

			}
		});

		JLabel lblUartProto = new JLabel(Lang.UARTPROTO[Lang.lang]+":");
		lblUartProto.setBounds(14, 233, 94, 15);
		panelUart.add(lblUartProto);

		combDevUartProto = new JComboBox<String>();
		combDevUartProto.setModel(new DefaultComboBoxModel<String>(new String[] {"NONE", "Modbus"}));
		combDevUartProto.setSelectedIndex(0);
		combDevUartProto.setBounds(166, 230, 147, 21);
		panelUart.add(combDevUartProto);

		JLabel lblUartHeartBeatTime = new JLabel(Lang.HEARTBEATTIME[Lang.lang]+":");
		lblUartHeartBeatTime.setBounds(14, 266, 104, 15);
		panelUart.add(lblUartHeartBeatTime);

		txtUartHeartBeatTime = new JTextField();
		txtUartHeartBeatTime.setHorizontalAlignment(SwingConstants.RIGHT);
		txtUartHeartBeatTime.setColumns(10);
		txtUartHeartBeatTime.setBounds(120, 263, 193, 21);
		panelUart.add(txtUartHeartBeatTime);

		JLabel lblUartHeartBeatCode = new JLabel(Lang.HEARTBEATSERIAL[Lang.lang]+":");
		lblUartHeartBeatCode.setBounds(14, 298, 104, 15);
		panelUart.add(lblUartHeartBeatCode);

		txtUartHeartBeatCode = new JTextField();
		txtUartHeartBeatCode.setHorizontalAlignment(SwingConstants.RIGHT);
		txtUartHeartBeatCode.setColumns(10);
		txtUartHeartBeatCode.setBounds(147, 295, 166, 21);
		panelUart.add(txtUartHeartBeatCode);

		JButton btnUartHBCode = new JButton("...");
		btnUartHBCode.addActionListener(new FrameSerialGprsClosure18(this));
		btnUartHBCode.setBounds(120, 292, 25, 27);
		panelUart.add(btnUartHBCode);

		JPanel panelSock = new JPanel();
		panelSock.setLayout(null);
		panelSock.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.SOCK[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelSock.setBounds(624, 13, 320, 413);
		contentPane.add(panelSock);

		JLabel lblSockName = new JLabel(Lang.SOCKNAME[Lang.lang]+":");
		lblSockName.setBounds(14, 31, 117, 15);
		panelSock.add(lblSockName);

		combSockName = new JComboBox<String>();
		// Positions 0, 1 and 2 map to socket names A, B and C in getSelectSockSetup and
		// combSockNameChanged.
		combSockName.setModel(new DefaultComboBoxModel<String>(new String[] {"A", "B", "C"}));
		combSockName.setSelectedIndex(0);
		combSockName.setBounds(172, 28, 134, 21);
		panelSock.add(combSockName);

		combSockName.addItemListener(new FrameSerialGprsClosure19(this));

		JLabel lblServAddr = new JLabel(Lang.SERVADDR[Lang.lang]+":");
		lblServAddr.setBounds(14, 91, 95, 15);
		panelSock.add(lblServAddr);

		txtSockServAddr = new JTextField();
		txtSockServAddr.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSockServAddr.setColumns(10);
		txtSockServAddr.setBounds(120, 88, 186, 21);
		panelSock.add(txtSockServAddr);

		JLabel lblProto = new JLabel(Lang.PROTO[Lang.lang]+":");
		lblProto.setBounds(14, 62, 76, 15);
		panelSock.add(lblProto);

		combSockProto = new JComboBox<String>();
		combSockProto.setModel(new DefaultComboBoxModel<String>(protoNotA));
		// Index 2 of protoNotA is "HTTP". combSockNameChanged, called at the end of the
		// constructor, replaces this model anyway.
		combSockProto.setSelectedIndex(2);
		combSockProto.setBounds(138, 59, 168, 21);
		panelSock.add(combSockProto);

		combSockProto.addItemListener(new FrameSerialGprsClosure20(this));

		JLabel lblServPort = new JLabel(Lang.SERVPORT[Lang.lang]+":");
		lblServPort.setBounds(14, 122, 95, 15);
		panelSock.add(lblServPort);

		txtSockServPort = new JTextField();
		txtSockServPort.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSockServPort.setColumns(10);
		txtSockServPort.setBounds(120, 119, 186, 21);
		panelSock.add(txtSockServPort);

		combSockConnectMode = new JComboBox<String>();
		combSockConnectMode.setModel(new DefaultComboBoxModel<String>(new String[] {"Always", "Burst"}));
		combSockConnectMode.setSelectedIndex(0);
		combSockConnectMode.setBounds(138, 146, 168, 21);
		panelSock.add(combSockConnectMode);
		combSockConnectMode.addItemListener(new FrameSerialGprsClosure21(this));

		JLabel lblConnectMode = new JLabel(Lang.CONNECTMODE[Lang.lang]+":");
		lblConnectMode.setBounds(14, 149, 104, 15);
		panelSock.add(lblConnectMode);

		JLabel lblBurstTime = new JLabel(Lang.BURSTTIME[Lang.lang]+":");
		lblBurstTime.setBounds(14, 176, 104, 15);
		panelSock.add(lblBurstTime);

		txtSockBurstTime = new JTextField();
		txtSockBurstTime.setHorizontalAlignment(SwingConstants.RIGHT);
		// Burst time stays disabled until the connect mode is set to Burst, through
		// combSockConnectModeChanged.
		txtSockBurstTime.setEnabled(false);
		txtSockBurstTime.setEditable(false);
		txtSockBurstTime.setColumns(10);
		txtSockBurstTime.setBounds(120, 173, 186, 21);
		panelSock.add(txtSockBurstTime);

		// This combo has no fixed items. combSockProtoChanged rebuilds its model from
		// DevHelper.getStrRout every time a non-OFF protocol is applied.
		combSockRout = new JComboBox<String>();
		combSockRout.setBounds(138, 200, 168, 21);
		panelSock.add(combSockRout);

		JLabel lblRout = new JLabel(Lang.ROUT[Lang.lang]+":");
		lblRout.setBounds(14, 203, 95, 15);
		panelSock.add(lblRout);

		JLabel lblSockHeartBeatTime = new JLabel(Lang.HEARTBEATTIME[Lang.lang]+":");
		lblSockHeartBeatTime.setBounds(14, 230, 104, 15);
		panelSock.add(lblSockHeartBeatTime);

		txtSockHeartBeatTime = new JTextField();
		txtSockHeartBeatTime.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSockHeartBeatTime.setColumns(10);
		txtSockHeartBeatTime.setBounds(120, 227, 186, 21);
		panelSock.add(txtSockHeartBeatTime);

		JLabel lblSockHeartBeatCode = new JLabel(Lang.HEARTBEATSERIAL[Lang.lang]+":");
		lblSockHeartBeatCode.setBounds(14, 261, 104, 15);
		panelSock.add(lblSockHeartBeatCode);

		txtSockHeartBeatCode = new JTextField();
		txtSockHeartBeatCode.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSockHeartBeatCode.setColumns(10);
		txtSockHeartBeatCode.setBounds(148, 258, 158, 21);
		panelSock.add(txtSockHeartBeatCode);

		combSockRegistMode = new JComboBox<String>();
		// The selected index is stored straight into ss.registMode and read back with
		// setSelectedIndex. This item order therefore sets the numeric mode values.
		combSockRegistMode.setModel(new DefaultComboBoxModel<String>(new String[] {"Disable", "Link", "Data", "Both"}));
		combSockRegistMode.setSelectedIndex(0);
		combSockRegistMode.setBounds(138, 285, 168, 21);
		panelSock.add(combSockRegistMode);
		combSockRegistMode.addItemListener(new FrameSerialGprsClosure22(this));

		JLabel lblRegistMode = new JLabel(Lang.REGISTMODE[Lang.lang]+":");
		lblRegistMode.setBounds(14, 288, 95, 15);
		panelSock.add(lblRegistMode);

		JLabel lblRegistCode = new JLabel(Lang.REGISTCODE[Lang.lang]+":");
		lblRegistCode.setBounds(14, 315, 104, 15);
		panelSock.add(lblRegistCode);

		txtSockRegistCode = new JTextField();
		txtSockRegistCode.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSockRegistCode.setColumns(10);
		txtSockRegistCode.setBounds(148, 312, 158, 21);
		panelSock.add(txtSockRegistCode);

		combSockDataTagEn = new JComboBox<String>();
		// Index 0 means data tagging is on. doConfirm turns index 0 into true, and
		// combSockDataTagEnChanged disables the tag field on index 1.
		combSockDataTagEn.setModel(new DefaultComboBoxModel<String>(new String[] {"Enable", "Disable"}));
		combSockDataTagEn.setSelectedIndex(0);
		combSockDataTagEn.setBounds(138, 339, 168, 21);
		panelSock.add(combSockDataTagEn);
		combSockDataTagEn.addItemListener(new FrameSerialGprsClosure23(this));

		JLabel lblDataTagEn = new JLabel(Lang.DATATAGEN[Lang.lang]+":");
		lblDataTagEn.setBounds(14, 342, 95, 15);
		panelSock.add(lblDataTagEn);

		JLabel lblDataTag = new JLabel(Lang.DATATAG[Lang.lang]+":");
		lblDataTag.setBounds(14, 369, 104, 15);
		panelSock.add(lblDataTag);

		txtSockDataTagCode = new JTextField();
		txtSockDataTagCode.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSockDataTagCode.setColumns(10);
		txtSockDataTagCode.setBounds(120, 366, 186, 21);
		panelSock.add(txtSockDataTagCode);

		btnHttp = new JButton("...");
		btnHttp.addActionListener(new FrameSerialGprsClosure24(this));
		btnHttp.setBounds(104,57, 25, 25);
		panelSock.add(btnHttp);

		btnRegistCode = new JButton("...");
		btnRegistCode.addActionListener(new FrameSerialGprsClosure25(this));
		btnRegistCode.setBounds(120, 309, 25, 27);
		panelSock.add(btnRegistCode);

		btnHBCode = new JButton("...");
		btnHBCode.addActionListener(new FrameSerialGprsClosure26(this));
		btnHBCode.setBounds(120, 255, 25, 27);
		panelSock.add(btnHBCode);

		// The extra-settings button starts hidden. It appears only for socket A with HTTP,
		// WEBSOCKET, MQTT or ALI-IOT.
		btnHttp.setVisible(false);

		JPanel panelFsetting = new JPanel();
		panelFsetting.setLayout(null);
		panelFsetting.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panelFsetting.setBounds(14, 527, 255, 97);
		contentPane.add(panelFsetting);

		btnSaveFsetting = new JButton(Lang.SAVEASDEFAULT[Lang.lang]);
		btnSaveFsetting.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DlgAlert dlg = new DlgAlert(getBounds(),3,Lang.CONFIRM[Lang.lang],Lang.CHECKSAVEASDEFAULT[Lang.lang],null);
				dlg.setVisible(true);
				// The confirmation is shown only when the device reports success. A failed save
				// gives no message here.
				if(dlg.isCaneled==false) device.cmd_CFGTF(new Callback() {

					@Override
					public void cb(boolean state) {
						if(state){
							DlgAlert dlg = new DlgAlert(getBounds(),2,Lang.INFOMATION[Lang.lang],Lang.SAVEASDEFAULTOK[Lang.lang],null);
							dlg.setVisible(true);
						}
					}
				});
			}
		});
		btnSaveFsetting.setEnabled(false);
		btnSaveFsetting.setBounds(14, 13, 227, 27);
		panelFsetting.add(btnSaveFsetting);

		btnClearFsetting = new JButton(Lang.CLEARDEFAULT[Lang.lang]);
		btnClearFsetting.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DlgAlert dlg = new DlgAlert(getBounds(),3,Lang.CONFIRM[Lang.lang],Lang.CHECKFSETCLEAR[Lang.lang],null);
				dlg.setVisible(true);
				// Unlike the save-as-default handler, this callback shows the success message
				// without checking state.
				if(dlg.isCaneled==false) device.cmd_FCLR(new Callback() {

					@Override
					public void cb(boolean state) {
						DlgAlert dlg = new DlgAlert(getBounds(),2,Lang.INFOMATION[Lang.lang],Lang.CLEARDEFAULTOK[Lang.lang],null);
						dlg.setVisible(true);
					}
				});
			}
		});
		btnClearFsetting.setEnabled(false);
		btnClearFsetting.setBounds(14, 49, 227, 27);
		panelFsetting.add(btnClearFsetting);

		// 初始化
		combSockNameChanged();

		// The socket section is filled from whatever the model holds at construction. If no setup
		// is found for socket A, the protocol is forced to OFF and the socket fields are disabled.
		// The helper is then shown docked beside the frame.
		showATHelp();

	}
	/**
	 * Docks the helper at the frame's current bounds before showing it, and records that it should
	 * be visible.
	 */
	private void showATHelp() {
		atHelper.doMove(getBounds());
		atHelper.setVisible(true);
		atHelperIsShow = true;
	}
	private void setCombUart() {
		// The UART count comes from the product ID read from the module. For example, a count of 2
		// gives the items "uart1" and "uart2".
		int uartNum = DevType.getUartNumber(device.device.status.productID);
		String[] items = new String[uartNum];
		for(int i=0; i<uartNum; i++){
			items[i] = "uart"+(i+1);
		}
		combDevUartNo.setModel(new DefaultComboBoxModel<String>(items));
		combDevUartNo.setSelectedIndex(0);
		// The combo is disabled only when exactly one UART exists, since there is nothing to
		// choose.
		if(uartNum==1){
			combDevUartNo.setEnabled(false);
		}
	}
	/**
	 * Refills every section from the model after a full read. The form is cleared first so nothing
	 * stale survives. The UART list is then rebuilt before combDevUartNoChanged indexes uartSetup,
	 * and the IOT enable state is applied before its time fields are filled.
	 */
	private void updateDevice() {
		doClearView();

		//Software Version
		Prof prof = Prof.sharedInstance();
		// A customized profile shows only the software version. Otherwise the product ID is shown
		// in front of it.
		if(prof.customized==true){
			lblVersion.setText(device.device.status.swVer);
		}else{
			lblVersion.setText(device.device.status.productID+"    "+device.device.status.swVer);
		}
		//GSM param
		txtIMEI.setText(device.device.status.imei);
		txtICCID.setText(device.device.status.iccid);
		txtGSMLink.setText(device.device.status.gsmConnect?Lang.CONNECTED[Lang.lang]:Lang.DISCONNECT[Lang.lang]);
		txtGSLQ.setText(""+device.device.status.gslq);
		lblGver.setText(device.device.status.gver);

		//Uart Param
		setCombUart();
		combDevUartNo.setSelectedIndex(0);
		combDevUartNoChanged(); //刷新Uart

		//Sock Param
		combSockName.setSelectedItem(0);
		// Reloads the socket section from the model for the socket currently selected in the
		// combo.
		combSockNameChanged(); //刷新sock


		//System
		txtModuleSN.setText(device.device.status.mac);
		txtWelcome.setText(device.device.sysSetup.welCome);
		txtHostName.setText(device.device.sysSetup.hostName+"");
		combIotEn.setSelectedIndex(device.device.sysSetup.ioten?0:1);
		combIotEnChanged(); //刷新时间


		String time = device.device.sysSetup.iotStart;
		// The stored time must split on ":" into exactly two parts. "8:30" fills 8 and 30, while
		// "8" or "8:30:00" falls back to 0 and 0.
		String[] splits = time.split(":");
		if(splits.length==2){
			txtIOTStartHour.setText(splits[0]);
			txtIOTStartMinu.setText(splits[1]);
		}else{
			txtIOTStartHour.setText("0");
			txtIOTStartMinu.setText("0");
		}

		time = device.device.sysSetup.iotEnd;
		splits = time.split(":");
		if(splits.length==2){
			txtIOTEndHour.setText(splits[0]);
			txtIOTEndMinu.setText(splits[1]);
		}else{
			txtIOTEndHour.setText("0");
			txtIOTEndMinu.setText("0");
		}


		// The quit/enter label is updated here as well, because updateDevice can run without a
		// later updateButtons call.
		if(device.isIncmd()){
			btnQuitCmd.setText(Lang.QUITCMD[Lang.lang]);
		} else{
			btnQuitCmd.setText(Lang.GETINCMD[Lang.lang]);
		}
	}
	private void sendGetPID() {

		// In command mode the product ID is read with a blocking call. Otherwise a waiting view is
		// shown and command-mode entry starts with a callback object, so the ID is not yet
		// available when this method returns.
		if(device.isIncmd()) {
			device.sycCmdGet_PID();
		}else{
			Waiting.showView(getBounds(), 5000, null, "");
			device.cmdGetinCmd(new FrameSerialGprsClosure29(this));
		}
	}
	private void doClearView() {

		txtIMEI.setText("");
		txtICCID.setText("");
		txtGSMLink.setText("");
		txtGSLQ.setText("");
		lblGver.setText("");

		// Index -1 clears the selection without firing SELECTED, so no uartSetup entry is read.
		combDevUartNo.setSelectedIndex(-1);

		// Index 5 of the module baud list is "19200", because the list starts at "600". This
		// differs from the constructor's default, index 7, "57600".
		combDevBaudrate.setSelectedIndex(5);
		combDevDataBits.setSelectedIndex(2);
		combDevStopbits.setSelectedIndex(0);
		combDevParity.setSelectedIndex(0);
		combDevFlowCtrl.setSelectedIndex(0);
		combDevUartProto.setSelectedIndex(0);
		txtUartHeartBeatTime.setText("");
		txtUartHeartBeatCode.setText("");

		combSockName.setSelectedItem(0);

		// Forcing OFF and applying it with a null setup disables every socket field. The OFF
		// branch of combSockProtoChanged never uses its argument.
		combSockProto.setSelectedItem("OFF");
		combSockProtoChanged(null);

		txtSockServAddr.setText("");
		txtSockServPort.setText("");
		combSockConnectMode.setSelectedIndex(0);
		txtSockBurstTime.setText("");
		combSockRout.setSelectedIndex(-1);
		txtSockHeartBeatTime.setText("");
		txtSockHeartBeatCode.setText("");
		combSockRegistMode.setSelectedIndex(0);
		txtSockRegistCode.setText("");
		combSockDataTagEn.setSelectedIndex(0);
		txtSockDataTagCode.setText("");

		txtModuleSN.setText("");
		txtWelcome.setText("");
		combIotEn.setSelectedIndex(0);
		txtModuleSN.setText("");
		txtWelcome.setText("");
		txtHostName.setText("");
		combIotEn.setSelectedIndex(0);


	}
	/**
	 * Sends the file line by line through sycCmdSend, in file order and without changing the text.
	 * It stops at the first line the device rejects and returns false. A file with no lines
	 * returns true without sending anything.
	 */
	private boolean doSetWithFile(String fileName) {
		MFileReadLine mfrl = new MFileReadLine();
		mfrl.open(fileName);
		String cmd = mfrl.readLine();
		while(cmd!=null){
			boolean state = device.sycCmdSend(cmd);
			if(state==false){
				System.out.println("Send "+cmd+" failed!");
				return false;
			}
			cmd = mfrl.readLine();
		}
		return true;

	}
	/**
	 * Applies the form as a diff against device.device. Each setting is written into the model and
	 * its set command sent only when the form value differs. The set commands take no value
	 * argument, so the model field is updated before each one. Settings that match send nothing.
	 */
	private void doConfirm() {
		//System
		String value = txtWelcome.getText();
		// The welcome text and host name are compared as exact strings, and each sends its own
		// command.
		if(!value.equals(device.device.sysSetup.welCome)){
			device.device.sysSetup.welCome =value;
			device.sycCmdSet_WEL();
		}

		value = txtHostName.getText();
		if(!value.equals(device.device.sysSetup.hostName)){
			device.device.sysSetup.hostName = value;
			device.sycCmdSet_HOST();

		}

		// If the enable flag changed, turning it on also writes start and end as "hour:minute"
		// from the four fields, while turning it off sends only the flag. If the flag did not
		// change and it is enabled, the command is sent again when the times differ. For example,
		// a model value of "0:0" against fields 8 and 30 gives "8:30", so the command is resent.
		boolean en = combIotEn.getSelectedIndex()==0;
		if(device.device.sysSetup.ioten != en){
			if(en){
				device.device.sysSetup.ioten = true;
				device.device.sysSetup.iotStart = txtIOTStartHour.getText()+":"+txtIOTStartMinu.getText();
				device.device.sysSetup.iotEnd = txtIOTEndHour.getText()+":"+txtIOTEndMinu.getText();
				device.sycCmdSet_IOTEN();
			}else{
				device.device.sysSetup.ioten = false;
				device.sycCmdSet_IOTEN();
			}

		} else {
			String start = txtIOTStartHour.getText()+":"+txtIOTStartMinu.getText();
			String end = txtIOTEndHour.getText()+":"+txtIOTEndMinu.getText();
			if(en
					&&(!device.device.sysSetup.iotStart.equals(start) || !device.device.sysSetup.iotEnd.equals(end))
					){
				device.device.sysSetup.ioten = true;
				device.device.sysSetup.iotStart = txtIOTStartHour.getText()+":"+txtIOTStartMinu.getText();
				device.device.sysSetup.iotEnd = txtIOTEndHour.getText()+":"+txtIOTEndMinu.getText();
				device.sycCmdSet_IOTEN();
			}
		}


		//Uart
		int idx = combDevUartNo.getSelectedIndex();
		// A cleared UART selection, index -1 after doClearView, falls back to the first UART.
		if(idx<0) idx = 0;

		UartSetup us = device.device.uartSetup[idx];

		int baud = EUtil.strToi((String)combDevBaudrate.getSelectedItem());
		int databits = EUtil.strToi((String)combDevDataBits.getSelectedItem());
		int stopbits = EUtil.strToi((String)combDevStopbits.getSelectedItem());
		String parity = (String)combDevParity.getSelectedItem();
		String fc = (String)combDevFlowCtrl.getSelectedItem();

		// If any of the five line settings differs, all five are written and one UART command is
		// sent. The UART number passed is 1-based, so index 0 sends 1.
		if(	baud != us.baudrate
				|| databits !=us.databits
				|| stopbits != us.stopbits
				|| !us.parity.equals(parity)
				|| !us.flowCtrl.equals(fc)
				){
			device.device.uartSetup[idx].baudrate = baud;
			device.device.uartSetup[idx].databits = databits;
			device.device.uartSetup[idx].stopbits = stopbits;
			device.device.uartSetup[idx].parity = parity;
			device.device.uartSetup[idx].flowCtrl = fc;

			device.sycCmdSet_UART(idx+1);
		}
		//Proto
		value = (String)combDevUartProto.getSelectedItem();
		// The UART protocol is compared and sent on its own, separately from the line settings.
		if(!us.proto.equals(value)) {
			us.proto = value;
			device.sycCmdSet_MODBUS(idx+1);
		}

		//Hert beat
		int beatTime = EUtil.strToi(txtUartHeartBeatTime.getText());
		// Heartbeat rules: a new non-zero time sends the time and code; a new time of 0 sends only
		// the time; an unchanged non-zero time resends only if the code text differs; an unchanged
		// 0 sends nothing. For example, a model value of 30 with a field of 0 sends time 0 and
		// keeps the old code.
		if(beatTime != us.heartBeatTime){
			if (beatTime != 0) {
				us.heartBeatTime = beatTime;
				us.heartBeatCode = txtUartHeartBeatCode.getText();
				device.sycCmdSet_HEART(idx+1);
			} else {
				us.heartBeatTime = beatTime;
				device.sycCmdSet_HEART(idx+1);
			}
		}else if(beatTime!=0){ 	
			value = txtUartHeartBeatCode.getText();
			if(!us.heartBeatCode.equals(value) ) {
				us.heartBeatTime = beatTime;
				us.heartBeatCode = txtUartHeartBeatCode.getText();
				device.sycCmdSet_HEART(idx+1); 
			}
		}

		//sock
		value = (String)combSockName.getSelectedItem();
		// The socket is looked up by its displayed name. When no setup is found, the entire socket
		// part of the diff is skipped.
		SockSetup ss = device.device.findSockSetup(value);
		boolean sockProtoChanged = false;
		// sockProtoChanged records whether the protocol itself changed. It forces the
		// protocol-specific groups below to be sent in full.
		if(ss !=null){
			value= (String)combSockProto.getSelectedItem();

			String rout = (String)combSockRout.getSelectedItem();
			String nowRout = ss.rout;
			if(nowRout.equalsIgnoreCase("uart1")){
				nowRout = "uart";
			}
			// A route stored as "uart1" is compared as "uart". A changed route writes the route
			// and protocol and always sends NETP. The address, port, mode and timeout are copied
			// from the form first unless the protocol is OFF.
			if(!nowRout.equals(rout)){
				ss.rout = rout;
				if(! ss.protocol.equals(value))  sockProtoChanged = true;
				ss.protocol = value;
				if(value.equalsIgnoreCase("off")){
					device.sycCmdSet_NETP(ss.name);
				}else{
					ss.servAddress = txtSockServAddr.getText();
					ss.servPort = EUtil.strToi(txtSockServPort.getText());
					ss.connectMode =(String) combSockConnectMode.getSelectedItem();
					ss.timeOut = EUtil.strToi(txtSockBurstTime.getText());

					device.sycCmdSet_NETP(ss.name);
				}

			}else{
				// With the route unchanged, a changed protocol sends NETP in the same way as
				// above. With the protocol also unchanged and not OFF, NETP is resent only if the
				// address, port, connect mode or burst time differs.
				if(!ss.protocol.equals(value)){
					ss.protocol = value;
					sockProtoChanged = true;
					if(value.equalsIgnoreCase("off")){
						device.sycCmdSet_NETP(ss.name);
					}else{
						ss.servAddress = txtSockServAddr.getText();
						ss.servPort = EUtil.strToi(txtSockServPort.getText());
						ss.connectMode =(String) combSockConnectMode.getSelectedItem();
						ss.timeOut = EUtil.strToi(txtSockBurstTime.getText());

						device.sycCmdSet_NETP(ss.name);
					}

				}else{
					//same protocol

					if(!value.equalsIgnoreCase("off")){
						String addr = txtSockServAddr.getText();
						int port = EUtil.strToi(txtSockServPort.getText());
						String mode = (String) combSockConnectMode.getSelectedItem();
						int timeout = EUtil.strToi(txtSockBurstTime.getText());

						if(!addr.equals(ss.servAddress) 
								|| port !=ss.servPort
								|| !ss.connectMode.equals(mode)
								|| ss.timeOut != timeout
								){
							ss.servAddress = addr;
							ss.servPort = port;
							ss.connectMode = mode;
							ss.timeOut = timeout;

							device.sycCmdSet_NETP(ss.name);
						}
					}
				}
			}
			//code
			if(ss.name.equals("A") && ss.protocol.equals("HTTP") && sockHttpNew!=null){
				if(sockProtoChanged){
					ss.httpType = sockHttpNew.httpType;
					device.sycCmdSet_HTPTP("A");

					ss.httpPath = sockHttpNew.httpPath;
					ss.httpVersion = sockHttpNew.httpVersion;
					device.sycCmdSet_HTPURL("A");

					ss.httpOther = sockHttpNew.httpOther;
					device.sycCmdSet_HTPHEAD("A");

				} else {
					// In the HTTP diff a blank new value never counts as a change. For example, an
					// empty httpPath with the same version sends no URL command, even if the model
					// holds a path. The path and version always travel together in one command.
					if(!EUtil.isBlank(sockHttpNew.httpType)

							&&( EUtil.isBlank(ss.httpType) || !ss.httpType.equals(sockHttpNew.httpType))
							){
						ss.httpType= sockHttpNew.httpType;

						device.sycCmdSet_HTPTP("A");
					}
					if(	(!EUtil.isBlank(sockHttpNew.httpPath)
							&& (EUtil.isBlank(ss.httpPath) || !ss.httpPath.equals(sockHttpNew.httpPath)))
							||
							(!EUtil.isBlank(sockHttpNew.httpVersion) 
							&& (EUtil.isBlank(ss.httpVersion) || !ss.httpVersion.equals(sockHttpNew.httpVersion)))
							
							){
						ss.httpPath = sockHttpNew.httpPath;
						ss.httpVersion = sockHttpNew.httpVersion;

						device.sycCmdSet_HTPURL("A");
					}
					if(!EUtil.isBlank(sockHttpNew.httpOther)
							&&( EUtil.isBlank(ss.httpOther) || !ss.httpOther.equals(sockHttpNew.httpOther))
							){
						ss.httpOther = sockHttpNew.httpOther;

						device.sycCmdSet_HTPHEAD("A");
					}
				}
				
			} else if(ss.name.equals("A") && ss.protocol.equals("WEBSOCKET") && sockHttpNew!=null){
				
				if(sockProtoChanged){
					ss.pingTime = sockHttpNew.pingTime;
					ss.wsPath = sockHttpNew.wsPath;
					ss.wsProtocol = sockHttpNew.wsProtocol;

					device.sycCmdSet_WEBSOCKET("A");

				}else {
					// WebSocket fields are compared with isStrEqual, so a blank value and a null
					// value count as equal. Any difference sends the path, protocol and ping time
					// together.
					if(!isStrEqual(ss.wsPath,sockHttpNew.wsPath)
							|| !isStrEqual(ss.wsProtocol,sockHttpNew.wsProtocol)
							|| ss.pingTime != sockHttpNew.pingTime){
						ss.pingTime = sockHttpNew.pingTime;
						ss.wsPath = sockHttpNew.wsPath;
						ss.wsProtocol = sockHttpNew.wsProtocol;

						device.sycCmdSet_WEBSOCKET("A");
					}
				}
				
			} else if(ss.name.equals("A") && ss.protocol.equals("MQTT") && sockHttpNew!=null){
				if(sockProtoChanged){
					ss.mqPublishTopic = sockHttpNew.mqPublishTopic;
					ss.mqSubscribeTopic = sockHttpNew.mqSubscribeTopic;
					device.sycCmdSet_MQTOPIC("A");

					ss.mqUser = sockHttpNew.mqUser;
					ss.mqPasswd = sockHttpNew.mqPasswd;
					device.sycCmdSet_MQLOGIN("A");

					ss.mqClientID = sockHttpNew.mqClientID;
					device.sycCmdSet_MQID("A");
				} else {
					// MQTT sends up to three independent commands: topics, login (user and
					// password together) and client ID. Each is sent only when its own fields
					// differ.
					if(!isStrEqual(ss.mqPublishTopic,sockHttpNew.mqPublishTopic)
							|| !isStrEqual(ss.mqSubscribeTopic,sockHttpNew.mqSubscribeTopic)){
						ss.mqPublishTopic = sockHttpNew.mqPublishTopic;
						ss.mqSubscribeTopic = sockHttpNew.mqSubscribeTopic;
						device.sycCmdSet_MQTOPIC("A");
					}
					
					if(!isStrEqual(ss.mqUser,sockHttpNew.mqUser)
							||!isStrEqual(ss.mqPasswd,sockHttpNew.mqPasswd)){
						ss.mqUser = sockHttpNew.mqUser;
						ss.mqPasswd = sockHttpNew.mqPasswd;
						device.sycCmdSet_MQLOGIN("A");
					}
					if(!isStrEqual(ss.mqClientID,sockHttpNew.mqClientID)){
						ss.mqClientID = sockHttpNew.mqClientID;
						device.sycCmdSet_MQID("A");
					}
				}
			} else if(ss.name.equals("A") && ss.protocol.equals("ALI-IOT") && sockHttpNew!=null){
				if(sockProtoChanged){
					ss.uploadTopic = sockHttpNew.uploadTopic;
					ss.downTopic = sockHttpNew.downTopic;
					device.sycCmdSet_TOPIC("A");

					ss.deviceName = sockHttpNew.deviceName;
					ss.deviceSecret = sockHttpNew.deviceSecret;
					device.sycCmdSet_DEVICE("A");

					ss.productKey = sockHttpNew.productKey;
					device.sycCmdSet_PRODUCT("A");

					ss.accessMode = sockHttpNew.accessMode;
					device.sycCmdSet_ACCESS("A");
				} else {
					// ALI-IOT sends up to four independent commands: topics, device name and
					// secret, product key and access mode. Each is sent only when its own fields
					// differ.
					if(!isStrEqual(ss.uploadTopic,sockHttpNew.uploadTopic)
							|| !isStrEqual(ss.downTopic,sockHttpNew.downTopic)){
						ss.uploadTopic = sockHttpNew.uploadTopic;
						ss.downTopic = sockHttpNew.downTopic;
						device.sycCmdSet_TOPIC("A");
					}

					if(!isStrEqual(ss.deviceName,sockHttpNew.deviceName)
							||!isStrEqual(ss.deviceSecret,sockHttpNew.deviceSecret)){
						ss.deviceName = sockHttpNew.deviceName;
						ss.deviceSecret = sockHttpNew.deviceSecret;
						device.sycCmdSet_DEVICE("A");
					}

					if(!isStrEqual(ss.productKey,sockHttpNew.productKey)){
						ss.productKey = sockHttpNew.productKey;
						device.sycCmdSet_PRODUCT("A");
					}

					if(ss.accessMode != sockHttpNew.accessMode){
						ss.accessMode = sockHttpNew.accessMode;
						device.sycCmdSet_ACCESS("A");
					}
				}
			}


			//Heart beat
			beatTime = EUtil.strToi(txtSockHeartBeatTime.getText());
			// Follows the same rules as the UART heartbeat, and also keeps heartBeatEn true
			// exactly when the sent time is non-zero.
			if(beatTime != ss.heartBeatTime){
				if (beatTime != 0) {
					ss.heartBeatEn = true;
					ss.heartBeatTime = beatTime;
					ss.heartBeatSerial = txtSockHeartBeatCode.getText();
					device.sycCmdSet_HEART(ss.name);
				} else {
					ss.heartBeatEn = false;
					ss.heartBeatTime = beatTime;
					device.sycCmdSet_HEART(ss.name);
				}
			} else if(beatTime!=0) {   
				value = txtSockHeartBeatCode.getText();
				if(!ss.heartBeatSerial.equals(value)){
					ss.heartBeatEn = true;
					ss.heartBeatTime = beatTime;
					ss.heartBeatSerial = txtSockHeartBeatCode.getText();
					device.sycCmdSet_HEART(ss.name);
				}
			}

			//regist
			idx = combSockRegistMode.getSelectedIndex();
			// A changed mode is stored as the combo index. Mode 0 sends only the enable command,
			// and any other mode also sends NREGSND. The registration code is compared and sent
			// separately, whatever the mode.
			if(ss.registMode!=idx){
				ss.registMode = idx;
				if(idx==0){
					device.sycCmdSet_NREGEN(ss.name);
				}else{
					device.sycCmdSet_NREGEN(ss.name);
					device.sycCmdSet_NREGSND(ss.name);

				}
			}
			value = txtSockRegistCode.getText();
			if(!ss.registCode.equals(value)) {
				ss.registCode =value;
				device.sycCmdSet_NREGDT(ss.name);
			}

			//DATA-TAG
			en = combSockDataTagEn.getSelectedIndex()==0;
			// Turning tagging off sends only the enable command. Turning it on also sends the tag
			// if its text differs. With tagging already on, only a changed tag is sent. With
			// tagging already off, nothing is sent.
			if(ss.dataTagEn != en){
				ss.dataTagEn = en;
				if(!ss.dataTagEn){
					device.sycCmdSet_NETPIDEN(ss.name);
				} else {
					device.sycCmdSet_NETPIDEN(ss.name);
					value = txtSockDataTagCode.getText();
					if(!ss.dataTag.equals(value)) {
						ss.dataTag = txtSockDataTagCode.getText();
						device.sycCmdSet_NETPID(ss.name);
					}
				}
			} else if(en){
				value = txtSockDataTagCode.getText();
				if(!ss.dataTag.equals(value)) {
					ss.dataTag = txtSockDataTagCode.getText();
					device.sycCmdSet_NETPID(ss.name);	
				} 
			}

		}
	}
	private void combDevUartNoChanged() {
		// Reached only with a real selection. Numbers are turned into strings with +"" to match
		// the combo items. A value missing from a combo's list, such as a baud rate of 1800,
		// leaves that combo's previous selection in place.
		int idx = combDevUartNo.getSelectedIndex();
		combDevBaudrate.setSelectedItem(device.device.uartSetup[idx].baudrate+"");
		combDevDataBits.setSelectedItem(device.device.uartSetup[idx].databits+"");
		combDevStopbits.setSelectedItem(device.device.uartSetup[idx].stopbits+"");
		combDevParity.setSelectedItem(device.device.uartSetup[idx].parity+"");
		combDevFlowCtrl.setSelectedItem(device.device.uartSetup[idx].flowCtrl);
		combDevUartProto.setSelectedItem(device.device.uartSetup[idx].proto);
		txtUartHeartBeatTime.setText(device.device.uartSetup[idx].heartBeatTime+"");
		txtUartHeartBeatCode.setText(device.device.uartSetup[idx].heartBeatCode);
	}
	final SockSetup getSelectSockSetup(){
		SockSetup ss = null;
		// Positions 0 to 2 give sockets A to C. Any other index, including -1, returns null.
		int idx = combSockName.getSelectedIndex();
		if(idx==0){
			ss = device.device.findSockSetup("A");
		}else if(idx==1){
			ss = device.device.findSockSetup("B");
		}else if(idx==2){
			ss = device.device.findSockSetup("C");
		}
		return ss;
	}
	/**
	 * Reloads the socket section for the selected name. If the lookup fails, it falls back to OFF
	 * with every field disabled.
	 */
	final void combSockNameChanged(){
		SockSetup ss = null;
		int idx = combSockName.getSelectedIndex();
		if(idx==0){
			ss = device.device.findSockSetup("A");
		}else if(idx==1){
			ss = device.device.findSockSetup("B");
		}else if(idx==2){
			ss = device.device.findSockSetup("C");
		}
		if(ss==null){
			//Error!
			combSockProto.setSelectedItem("OFF");
			combSockProtoChanged(ss);
			return;
		}
		
		// The protocol model is set before the stored protocol is selected, because selection only
		// matches items in the current list. A new DefaultComboBoxModel selects its first item, so
		// a socket B set to "MQTT" would show "TCP-CLIENT".
		if(ss.name.equals("A") && device.device.status!=null && DevType.SockProto2Support(device.device.status.productID,device.device.status.swVer)){
			combSockProto.setModel(new DefaultComboBoxModel<String>(protoA));
		}else{
			combSockProto.setModel(new DefaultComboBoxModel<String>(protoNotA));
		}
		
		combSockProto.setSelectedItem(ss.protocol);
		// Only socket A shows the extra-settings button, and only for the four protocols that
		// carry extra settings.
		if(idx==0 && (combSockProto.getSelectedItem().equals("HTTP")||combSockProto.getSelectedItem().equals("WEBSOCKET")
						||combSockProto.getSelectedItem().equals("MQTT")||combSockProto.getSelectedItem().equals("ALI-IOT"))){
			btnHttp.setVisible(true);
		}else{
			btnHttp.setVisible(false);
		}
		
		// Applying the protocol first sets the enabled states and rebuilds the route list. The
		// route selection below therefore matches against the new list.
		combSockProtoChanged(ss);
		txtSockServAddr.setText(ss.servAddress);
		txtSockServPort.setText(ss.servPort+"");
		combSockConnectMode.setSelectedItem(ss.connectMode);
		combSockConnectModeChanged();
		txtSockBurstTime.setText(ss.timeOut+"");
		combSockRout.setSelectedItem(ss.rout);
		txtSockHeartBeatTime.setText(ss.heartBeatTime+"");
		txtSockHeartBeatCode.setText(ss.heartBeatSerial);
		combSockRegistMode.setSelectedIndex(ss.registMode);
		combSockRegistModeChanged();
		txtSockRegistCode.setText(ss.registCode);
		combSockDataTagEn.setSelectedIndex(ss.dataTagEn?0:1);
		combSockDataTagEnChanged();
		txtSockDataTagCode.setText(ss.dataTag);
		
	}
	/**
	 * Sets which socket fields are usable for the selected protocol. A blank selection changes
	 * nothing. OFF disables everything, and other protocols enable the common fields and then
	 * narrow them per protocol. ss is used only to build the route list and may be null on the OFF
	 * path.
	 */
	final void combSockProtoChanged(SockSetup ss){
		String proto =(String)combSockProto.getSelectedItem();
		if(EUtil.isBlank(proto)) return;

		if(proto.equalsIgnoreCase("OFF")){
			EUtil.textDisable(txtSockServAddr);
			EUtil.textDisable(txtSockServPort);
			combSockConnectMode.setEnabled(false);
			EUtil.textDisable(txtSockBurstTime);
			combSockRout.setEnabled(false);
			EUtil.textDisable(txtSockHeartBeatTime);
			EUtil.textDisable(txtSockHeartBeatCode);
			combSockRegistMode.setEnabled(false);
			EUtil.textDisable(txtSockRegistCode);
			combSockDataTagEn.setEnabled(false);
			EUtil.textDisable(txtSockDataTagCode);
			btnHttp.setVisible(false);
		}else{
			EUtil.textEnable(txtSockServAddr);
			EUtil.textEnable(txtSockServPort);
			// UDP-CLIENT locks the connect mode and burst time. Other protocols re-apply the
			// current connect mode, and then enable the burst field again on the next line.
			if(proto.equalsIgnoreCase("UDP-CLIENT")) {
				combSockConnectMode.setEnabled(false);
				EUtil.textDisable(txtSockBurstTime);
			}else{
				combSockConnectMode.setEnabled(true);
				combSockConnectModeChanged();
				EUtil.textEnable(txtSockBurstTime);
			}
			combSockRout.setEnabled(true);
			// The route choices depend on both the whole device and this socket setup. The model
			// is replaced each time, which drops any previous selection.
			String[] strRout = DevHelper.getStrRout(device.device, ss);
			combSockRout.setModel(new DefaultComboBoxModel<String>(strRout));
			
			EUtil.textEnable(txtSockHeartBeatTime);
			EUtil.textEnable(txtSockHeartBeatCode);
			combSockRegistMode.setEnabled(true);
			combSockRegistModeChanged();
			combSockDataTagEn.setEnabled(true);
			combSockDataTagEnChanged();
			if( (proto.equalsIgnoreCase("HTTP") 
										|| proto.equalsIgnoreCase("WEBSOCKET")
										||proto.equalsIgnoreCase("MQTT") 
										|| proto.equalsIgnoreCase("ALI-IOT")
										)
										&& combSockName.getSelectedIndex()==0){
				btnHttp.setVisible(true);
				
				// On socket A, ALI-IOT disables everything except the protocol. WEBSOCKET and MQTT
				// disable heartbeat, registration, route and data tag, and MQTT also disables the
				// connect mode and burst time.
				if(proto.equalsIgnoreCase("ALI-IOT")){
					EUtil.textDisable(txtSockServAddr);
					EUtil.textDisable(txtSockServPort);
					combSockConnectMode.setEnabled(false);
					EUtil.textDisable(txtSockBurstTime);
					combSockRout.setEnabled(false);
					EUtil.textDisable(txtSockHeartBeatTime);
					EUtil.textDisable(txtSockHeartBeatCode);
					btnHBCode.setVisible(false);
					combSockRegistMode.setEnabled(false);
					EUtil.textDisable(txtSockRegistCode);
					btnRegistCode.setVisible(false);
					combSockDataTagEn.setEnabled(false);
					EUtil.textDisable(txtSockDataTagCode);

				}else if(proto.equalsIgnoreCase("WEBSOCKET") || proto.equalsIgnoreCase("MQTT")){
					EUtil.textDisable(txtSockHeartBeatTime);
					EUtil.textDisable(txtSockHeartBeatCode);
					btnHBCode.setVisible(false);
					combSockRegistMode.setEnabled(false);
					EUtil.textDisable(txtSockRegistCode);
					btnRegistCode.setVisible(false);
					combSockRout.setEnabled(false);
					
					combSockDataTagEn.setEnabled(false);
					EUtil.textDisable(txtSockDataTagCode);
					
					if(proto.equalsIgnoreCase("MQTT")){
						combSockConnectMode.setEnabled(false);
						EUtil.textDisable(txtSockBurstTime);
					}
				}
				
			}else{
				btnHttp.setVisible(false);
			}
		}
	}
	final void combSockConnectModeChanged(){
		// Index 0, "Always", disables the burst time. "Burst" enables it.
		if(combSockConnectMode.getSelectedIndex()==0) EUtil.textDisable(txtSockBurstTime);
		else EUtil.textEnable(txtSockBurstTime);
	}
	final void combSockRegistModeChanged(){
		// Index 0, "Disable", disables the registration code and hides its editor button.
		if(combSockRegistMode.getSelectedIndex()==0) {
			EUtil.textDisable(txtSockRegistCode);
			btnRegistCode.setVisible(false);
		}
		else{
			EUtil.textEnable(txtSockRegistCode);
			btnRegistCode.setVisible(true);
		}
	}
	final void combSockDataTagEnChanged(){
		// Index 1, "Disable", disables the tag field. Any other index enables it.
		if(combSockDataTagEn.getSelectedIndex()==1) EUtil.textDisable(txtSockDataTagCode);
		else EUtil.textEnable(txtSockDataTagCode);	
	}
	private void combIotEnChanged() {
		// Index 1, "Disable", disables all four time fields. Index 0 enables them.
		if(combIotEn.getSelectedIndex()==1){
			EUtil.textDisable(txtIOTStartHour);
			EUtil.textDisable(txtIOTStartMinu);
			EUtil.textDisable(txtIOTEndHour);
			EUtil.textDisable(txtIOTEndMinu);
		} else {
			EUtil.textEnable(txtIOTStartHour);
			EUtil.textEnable(txtIOTStartMinu);
			EUtil.textEnable(txtIOTEndHour);
			EUtil.textEnable(txtIOTEndMinu);
		}
	}
	public void updateButtons(boolean connected){
		// The controls are set in two tiers. The first depends only on the connection: PC line
		// settings are locked while connected, and the read, clear and command buttons are
		// unlocked. The second tier needs both a connection and command mode, and it overrides the
		// first tier's setting for upgrade and detail.
		if(connected) btnPCComOpen.setText(Lang.CLOSECOM[Lang.lang]);
		else btnPCComOpen.setText(Lang.OPENCOM[Lang.lang]);

		btnRefreshCom.setEnabled(!connected);
		btnRead.setEnabled(connected);
		btnClear.setEnabled(connected);
		btnQuitCmd.setEnabled(connected);
		btnUpgrade.setEnabled(connected);
		btnDetail.setEnabled(connected);
		btnSaveConfirm.setEnabled(connected);

		combPCCom.setEnabled(!connected);
		combPCBaudrate.setEnabled(!connected);
		combPCDatabits.setEnabled(!connected);
		combPCStopbits.setEnabled(!connected);
		combPCParity.setEnabled(!connected);

		// isIncmd is checked only while connected, so when disconnected the button always shows
		// the enter label and every device action is disabled.
		if(connected && device.isIncmd()){

			btnQuitCmd.setText(Lang.QUITCMD[Lang.lang]);
			btnGsmRefresh.setEnabled(true);
			btnUpgrade.setEnabled(true);
			btnDetail.setEnabled(true);
			btnRestart.setEnabled(true);
			btnReload.setEnabled(true);
			btnSetConfig.setEnabled(true);
			btnSaveFsetting.setEnabled(true);
			btnClearFsetting.setEnabled(true);
		}else{

			btnQuitCmd.setText(Lang.GETINCMD[Lang.lang]);
			btnGsmRefresh.setEnabled(false);
			btnUpgrade.setEnabled(false);
			btnDetail.setEnabled(false);
			btnRestart.setEnabled(false);
			btnReload.setEnabled(false);
			btnSetConfig.setEnabled(false);
			btnSaveFsetting.setEnabled(false);
			btnClearFsetting.setEnabled(false);
		}
	}
	private String[] getPcUartList() {
		String[] uartList = null;
		// Returns the port names in enumeration order. With no serial ports it returns an empty
		// array, never null.
		ArrayList<CommPortIdentifier> comList = getAvailableSerialPorts();
		int len = comList.size();
		if(len==0) {
			uartList = new String[0];
			return uartList;
		}
		uartList = new String[len];
		for(int i=0; i<len; i++){
			CommPortIdentifier com = comList.get(i);
			uartList[i] = com.getName();
		}
		return uartList;
	}
	private ArrayList<CommPortIdentifier> getAvailableSerialPorts() {
		// Only ports whose type is PORT_SERIAL are kept, and all other port types are skipped.
		// Ports are only listed here, never opened.
		ArrayList<CommPortIdentifier> h = new ArrayList<CommPortIdentifier>();
		Enumeration thePorts = CommPortIdentifier.getPortIdentifiers();
		CommPortIdentifier com;
		while (thePorts.hasMoreElements()) {
			com = (CommPortIdentifier) thePorts.nextElement();
			switch (com.getPortType()) {
			case CommPortIdentifier.PORT_SERIAL:
				try {
					h.add(com);

				} catch (Exception e) {
					System.out.println("Failed to open port " + com.getName()
							+ e);
				}
			}
		}
		return h;
	}
	/**
	 * Reset at the start of each autoCheck run. It is checked only after a failed attempt, so a
	 * stop request takes effect once the current port setting has been tried.
	 */
	private boolean autoCheckStop = false;
	private void startAutoCheck(){

		// The scan runs on a Timer thread after a 100 ms delay. Every outcome shows an alert and
		// restores the detect label.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Result codes from autoCheck: 0 means found, -1 means the port would not open, -2
				// means every setting was tried without an answer, and -3 means the user stopped
				// the scan.
				int state = autoCheck(); 
				if(state==0)
				{
					DlgAlert alert = new DlgAlert(getBounds(),1,Lang.INFOMATION[Lang.lang],Lang.ALERTAUTODETECTOK[Lang.lang],null);
					alert.setVisible(true);

					//设置串口参数显示
					combPCBaudrate.setSelectedItem("" + device.pcBaudrate);
					// On success, the PC combos show the settings that worked. The port is left
					// open, so the frame is marked connected and the buttons are updated.
					combPCDatabits.setSelectedItem("" + device.pcDatabits);
					combPCStopbits.setSelectedItem("" + device.pcStopbits);
					combPCParity.setSelectedItem(device.pcParity);

					isConnected = true;
					updateButtons(isConnected);

					btnAutoCheck.setText(Lang.AUTODETECT[Lang.lang]);

				}
				else if(state==-2){
					//未检测到
					DlgAlert alert = new DlgAlert(getBounds(),1,Lang.ALERT[Lang.lang],Lang.ALERTAUTODETECTNOK[Lang.lang],null);
					alert.setVisible(true);

					btnAutoCheck.setText(Lang.AUTODETECT[Lang.lang]);

				}
				else if(state==-1)
				{
					// 串口打开失败
					DlgAlert alert = new DlgAlert(getBounds(),1,Lang.ALERT[Lang.lang],Lang.OPENCOMFAILED[Lang.lang],null);
					alert.setVisible(true);

					btnAutoCheck.setText(Lang.AUTODETECT[Lang.lang]);

				}
				else if(state==-3){
					DlgAlert alert = new DlgAlert(getBounds(),1,Lang.ALERT[Lang.lang],Lang.ALERTAUTODETECTSTOP[Lang.lang],null);
					alert.setVisible(true);

					btnAutoCheck.setText(Lang.AUTODETECT[Lang.lang]);

				}
			}
		}, 100);

	}
	private int autoCheck(){

		// The scan uses fixed 8 data bits and 1 stop bit and loops over parity (outer) then baud
		// (inner). That is at most 3 × 9 = 27 attempts: None/115200 first, then None/9600, and so
		// on, ending with ODD/1200.
		final int[] baud = new int[] { 115200, 9600, 19200, 57600, 4800,
				38400, 2400, 1800, 1200 };
		final String[] par = new String[] { "None", "EVEN", "ODD" };

		SerialItf serialItf = SerialItf.sharedInstance();

		device.pcCOM = (String) combPCCom.getSelectedItem();
		device.pcDatabits = 8;
		device.pcStopbits = 1;

		autoCheckStop = false;
		for (int i = 0; i < par.length; i++) {
			for (int j = 0; j < baud.length; j++) {

				// device.pc* is updated before each attempt, so after a return of 0 these fields
				// hold the settings that worked.
				device.pcBaudrate = baud[j];
				device.pcParity = par[i];

				// 测试连接模式（注意使用的是串口连接方式）

				System.out.println("AuthCheck:" + device.pcCOM + ","
						+ device.pcBaudrate + "," + device.pcParity);

				// Each attempt reconfigures the shared serial interface, waits 100 ms, then
				// connects. A failed connect ends the whole scan with -1 rather than trying the
				// next setting.
				serialItf.set(device.pcCOM, device.pcBaudrate, device.pcDatabits,
						device.pcStopbits, device.pcParity);

				EUtil.sleep(100);

				if (!serialItf.connect()) {

					return -1;

				}

				// 对于串口模式只能直接进入指令模式
				if (device.checkDevice() == 1) {

					// A device answering checkDevice with 1 ends the scan with the port still
					// open. Otherwise the port is closed before the next setting is tried.
					return 0;
				}
				serialItf.disconnect();

				// The stop flag is checked only after the disconnect, so a stopped scan never
				// leaves the port open.
				if(autoCheckStop) return -3;
			}
		}

		// Reached only after all 27 settings were tried with no answer and no stop request.
		return -2;	
	}
	private boolean isStrEqual(String str1,String str2){
		// Two values match if both are blank by EUtil.isBlank, or if they are equal strings.
		// equals is only called on the non-blank side, so a null argument is safe. For example,
		// ("", null) gives true and ("a", null) gives false.
		if(EUtil.isBlank(str1) && EUtil.isBlank(str2)) return true;

		if(!EUtil.isBlank(str1) && str1.equals(str2)) return true;
		if(!EUtil.isBlank(str2) && str2.equals(str1)) return true;

		return false;
	}
	private boolean updateCheck() {

		//System
		boolean check = DlgAlert.textCheckString(txtHostName, 0, 29);
		// Checks run in a fixed order and stop at the first failure, which shows one alert. Host
		// name length must be 0 to 29.
		if(check==false) {
			String word = String.format("Host Name shall:>=0 <=%d", 29);
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		
		//Sock
		check = DlgAlert.textCheckString(txtSockServAddr, 1, 99);
		// Server address length must be 1 to 99, and the port and socket heartbeat time must be
		// numbers from 0 to 65535. These bounds are passed to DlgAlert.textCheckNumber as given.
		if(check==false) {
			String word = String.format("Length of Server Address shall:>0 <=%d", 99);
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		check = DlgAlert.textCheckNumber(txtSockServPort, 0, 65535);
		if(check==false) {
			String word = String.format("Server Port shall:>=0 <=%d", 65535);
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		check = DlgAlert.textCheckNumber(txtSockHeartBeatTime, 0, 65535);
		if(check==false) {
			String word = String.format("HeartBeat Time shall:>0 <%d", 65535);
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		
		// Heartbeat codes are checked as hex strings only when their heartbeat time is non-zero,
		// since a time of 0 sends no code. The socket limit is 38 and the UART limit is 40.
		if(EUtil.strToi(txtSockHeartBeatTime.getText() )!=0)
		{
			check = DlgAlert.textCheckHexString(txtSockHeartBeatCode,0, 38);
			if(check==false) {
				String word = String.format("HeartBeat Code shall:>0 <%d", 38);
				DlgAlert.showCheckAlert(word, getBounds());
				return false;
			}
		}
		
		//Uart
		if(EUtil.strToi(txtUartHeartBeatTime.getText() )!=0)
		{
			check = DlgAlert.textCheckHexString(txtUartHeartBeatCode,0, 40);
			if(check==false) {
				String word = String.format("HeartBeat Code shall:>0 <%d", 40);
				DlgAlert.showCheckAlert(word, getBounds());
				return false;
			}
		}
		
		check = DlgAlert.textCheckHexString(txtSockRegistCode,0, 128);
		if(check==false) {
			String word = String.format("Regist Code shall:>0 <%d", 128);
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		check = DlgAlert.textCheckHexString(txtSockDataTagCode,0, 40);
		if(check==false) {
			String word = String.format("DataTag Code shall:>0 <%d", 40);
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		check = DlgAlert.textCheckHexString(txtWelcome,0, 10);
		if(check==false) {
			String word = String.format("Welcom shall:>0 <%d", 10);
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		
		
		// The hour fields are checked against 0 to 24 and the minute fields against 0 to 60. All
		// four share one alert message, so the alert does not say which field failed.
		check = DlgAlert.textCheckNumber(txtIOTStartHour, 0, 24);
		if(check==false) {
			String word = String.format("Wrong IOT Time!!");
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		check = DlgAlert.textCheckNumber(txtIOTEndHour, 0, 24);
		if(check==false) {
			String word = String.format("Wrong IOT Time!!");
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		check = DlgAlert.textCheckNumber(txtIOTStartMinu, 0, 60);
		if(check==false) {
			String word = String.format("Wrong IOT Time!!");
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		check = DlgAlert.textCheckNumber(txtIOTEndMinu, 0, 60);
		if(check==false) {
			String word = String.format("Wrong IOT Time!!");
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		return true;
	}
}
