/*
 * A modal Swing dialog that shows the live status of one cellular device: system details, GSM
 * module details, per-UART counters and per-socket counters, with Reload, Restart, Edit and 4G
 * Upgrade actions. The constructor lays out fixed-position panels and then calls _init, which
 * binds the device, publishes the dialog as the static instance and schedules a single status
 * fetch. When the fetch succeeds, viewUpdate copies device.status into the labels. Later combo-box
 * changes only re-read that cached status. Anonymous callbacks reach the dialog through the static
 * instance, so it always refers to the most recently created dialog.
 */
package iotservice.ui;

import iotservice.device.DevHelper;
import iotservice.device.DevType;
import iotservice.device.Device;
import iotservice.device.jcmd.JcmdCB;
import iotservice.device.setup.SockStatus;
import iotservice.main.Prof;
import iotservice.main.Resource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

import util.EUtil;
import util.Lang;

public class DlgStatusGprs extends JDialog {
	static Logger logger = Logger.getLogger(DlgStatusGprs.class);
	/**
	 * Stays null until the first dialog runs _init; after that it points at the newest dialog,
	 * which the reload, restart and timeout callbacks hide.
	 */
	private static DlgStatusGprs instance = null;
	public static DlgStatusGprs sharedInstance() {
		return instance;
	}
	/**
	 * Set in _init once device is assigned; both combo handlers do nothing while it is false.
	 */
	private boolean			inited = false;
	private static final long serialVersionUID = 1L;
	private final JPanel 	contentPanel = new JPanel();
	private JLabel 			lblProductPic;
	private JLabel 			lblProductID;
	private JLabel 			lblSwVersion;
	private JLabel 			lblUpTime;
	private JLabel 			lblIMEI;
	private JLabel 			lblGsmConnect;
	private JLabel 			lblModuleSN;
	private JLabel 			lblIpAddress;
	private JLabel 			lblICCID;
	private JLabel 			lblConfig;
	private JLabel			lblUartRecvByte;
	private JLabel			lblUartRecvFrame;
	private JLabel			lblUartSendByte;
	private JLabel			lblUartSendFrame;
	private JLabel			lblUartFailByte;
	private JLabel			lblUartFailFrame;

	private JComboBox<String>	combSockName;
	private JLabel			lblProtocol;
	private JLabel			lblStatus;
	private JLabel			lblSpecConnectIp;
	private JLabel			lblConnectIp;

	private JLabel			lblSockRecvByte;
	private JLabel			lblSockRecvFrame;
	private JLabel			lblSockSendByte;
	private JLabel			lblSockSendFrame;
	private JLabel			lblSockFailByte;
	private JLabel			lblSockFailFrame;

	/**
	 * Assigned only in _init; every handler and callback reads device.status through it, so none
	 * may run before _init.
	 */
	public  Device			device;
	/**
	 * Rebuilt from DevHelper on each viewUpdate and used as the socket combo's model.
	 */
	private String			strSockName[];
	private JLabel 			lblSystemTime;
	private JLabel 			lblUartNo;
	private JComboBox<String> combUartNo;
	private JLabel 			label_1;
	private JLabel 			lblLongitude;
	private JLabel 			label_2;
	private JLabel 			lblLatitude;
	private JLabel 			lblGver;
	private JButton btnUpgrade4G;
	/**
	 * Create the dialog.
	 */
	public DlgStatusGprs(Rectangle rect, String title, Device dev) {
		setResizable(false);
		setTitle(Lang.DEVICESSTATUS[Lang.lang]);
		setModal(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold + "iot_title.png"));
		// The first call only fixes the 868x384 size; uiBoundFit then takes that size from
		// getBounds and repositions it around the centre of rect.
		setBounds(100, 100, 868, 384);
		setBounds(EUtil.uiBoundFit(rect.getCenterX(), rect.getCenterY(), getBounds()));
		
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With no layout manager, every child below is placed by its own setBounds pixel
		// rectangle, so moving or widening a label means editing those numbers.
		contentPanel.setLayout(null);
		
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.SYSTEM[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.setBounds(10, 10, 223, 326);
		contentPanel.add(panel);
		panel.setLayout(null);
		
		lblProductPic = new JLabel("");
		lblProductPic.setHorizontalAlignment(SwingConstants.CENTER);
		lblProductPic.setBounds(10, 26, 199, 133);
		panel.add(lblProductPic);
		
		JLabel label = new JLabel(Lang.PRODUCTID[Lang.lang] + ":");
		label.setBounds(10, 166, 118, 15);
		panel.add(label);
		
		lblProductID = new JLabel("");
		lblProductID.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProductID.setBounds(121, 166, 88, 15);
		panel.add(lblProductID);
		
		JLabel label1 = new JLabel(Lang.SOFTWAREVER[Lang.lang] + ":");
		label1.setBounds(10, 189, 127, 15);
		panel.add(label1);
		
		lblSwVersion = new JLabel("");
		lblSwVersion.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSwVersion.setBounds(137, 189, 72, 15);
		panel.add(lblSwVersion);
		
		JLabel label2 = new JLabel(Lang.UPTIME[Lang.lang] + ":");
		label2.setBounds(10, 238, 73, 15);
		panel.add(label2);
		
		lblUpTime = new JLabel("");
		lblUpTime.setHorizontalAlignment(SwingConstants.RIGHT);
		lblUpTime.setBounds(58, 238, 151, 15);
		panel.add(lblUpTime);
		
		JLabel label_3 = new JLabel(Lang.RTCTIME[Lang.lang] + ":");
		label_3.setBounds(10, 214, 73, 15);
		panel.add(label_3);
		
		lblSystemTime = new JLabel("");
		lblSystemTime.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSystemTime.setBounds(58, 214, 151, 15);
		panel.add(lblSystemTime);
		
		label_1 = new JLabel(Lang.LONGITUDE[Lang.lang] + ":");
		label_1.setBounds(10, 266, 80, 15);
		panel.add(label_1);
		
		lblLongitude = new JLabel("");
		lblLongitude.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLongitude.setBounds(93, 266, 116, 15);
		panel.add(lblLongitude);
		
		label_2 = new JLabel(Lang.LATITUDE[Lang.lang] + ":");
		label_2.setBounds(10, 294, 73, 15);
		panel.add(label_2);
		
		lblLatitude = new JLabel("");
		lblLatitude.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLatitude.setBounds(93, 294, 116, 15);
		panel.add(lblLatitude);
		
		JPanel panel_1 = new JPanel();
		panel_1.setLayout(null);
		panel_1.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "GSM", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel_1.setBounds(241, 10, 293, 176);
		contentPanel.add(panel_1);
		
		JLabel lblImei = new JLabel("IMEI:");
		lblImei.setBounds(10, 76, 77, 15);
		panel_1.add(lblImei);
		
		lblIMEI = new JLabel("");
		lblIMEI.setHorizontalAlignment(SwingConstants.RIGHT);
		lblIMEI.setBounds(111, 76, 168, 15);
		panel_1.add(lblIMEI);
		
		JLabel lblConnect = new JLabel(Lang.CONNECT[Lang.lang] + ":");
		lblConnect.setBounds(10, 101, 77, 15);
		panel_1.add(lblConnect);
		
		lblGsmConnect = new JLabel("");
		lblGsmConnect.setHorizontalAlignment(SwingConstants.RIGHT);
		lblGsmConnect.setBounds(156, 101, 123, 15);
		panel_1.add(lblGsmConnect);
		
		JLabel lblModulesn = new JLabel(Lang.MODULESN[Lang.lang] + ":");
		lblModulesn.setBounds(10, 27, 77, 15);
		panel_1.add(lblModulesn);
		
		lblModuleSN = new JLabel("");
		lblModuleSN.setHorizontalAlignment(SwingConstants.RIGHT);
		lblModuleSN.setBounds(156, 27, 123, 15);
		panel_1.add(lblModuleSN);
		
		JLabel lblIpAddress = new JLabel(Lang.IPADRESS[Lang.lang] + ":");
		lblIpAddress.setBounds(10, 126, 96, 15);
		panel_1.add(lblIpAddress);
		
		this.lblIpAddress = new JLabel("");
		this.lblIpAddress.setHorizontalAlignment(SwingConstants.RIGHT);
		this.lblIpAddress.setBounds(156, 126, 123, 15);
		panel_1.add(this.lblIpAddress);
		
		JLabel lblIccid = new JLabel("ICCID:");
		lblIccid.setBounds(10, 52, 77, 15);
		panel_1.add(lblIccid);
		
		lblICCID = new JLabel("");
		lblICCID.setHorizontalAlignment(SwingConstants.RIGHT);
		lblICCID.setBounds(101, 52, 178, 15);
		panel_1.add(lblICCID);
		
		// Hidden or shown by viewUpdate depending on whether the product type is GUART; it also
		// turns red when the module version check fails.
		lblGver = new JLabel("");
		lblGver.setHorizontalAlignment(SwingConstants.RIGHT);
		lblGver.setBounds(10, 150, 178, 15);
		panel_1.add(lblGver);
		
		btnUpgrade4G = new JButton("Upgrade");
		// DlgAlert is expected to block until closed, because isCaneled is read right after
		// setVisible. On confirm, the label shows the old version plus the upgrading word and an
		// upgrade of the GUART target starts.
		btnUpgrade4G.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DlgAlert dlg = new DlgAlert(getBounds(), 3, Lang.CONFIRM[Lang.lang], Lang.ALERTUPGRADE4G[Lang.lang], null);
				dlg.setVisible(true);
				if(!dlg.isCaneled) {
					lblGver.setText(device.status.gver + " " + Lang.UPGRADING[Lang.lang]);
					device.doUpgrade("GUART");
				}
			}
		});
		btnUpgrade4G.setBounds(190, 147, 89, 22);
		panel_1.add(btnUpgrade4G);
		
		JPanel panel_11 = new JPanel();
		panel_11.setLayout(null);
		panel_11.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.UART[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel_11.setBounds(241, 187, 293, 149);
		contentPanel.add(panel_11);
		
		lblConfig = new JLabel("");
		lblConfig.setBounds(14, 46, 210, 15);
		panel_11.add(lblConfig);
		
		lblUartRecvByte = new JLabel("");
		lblUartRecvByte.setBounds(14, 71, 145, 15);
		panel_11.add(lblUartRecvByte);
		
		lblUartRecvFrame = new JLabel("");
		lblUartRecvFrame.setBounds(169, 71, 114, 15);
		panel_11.add(lblUartRecvFrame);
		
		lblUartSendByte = new JLabel("");
		lblUartSendByte.setBounds(14, 96, 145, 15);
		panel_11.add(lblUartSendByte);
		
		lblUartSendFrame = new JLabel("");
		lblUartSendFrame.setBounds(169, 96, 114, 15);
		panel_11.add(lblUartSendFrame);
		
		lblUartFailByte = new JLabel("");
		lblUartFailByte.setBounds(14, 121, 145, 15);
		panel_11.add(lblUartFailByte);
		
		lblUartFailFrame = new JLabel("");
		lblUartFailFrame.setBounds(169, 121, 114, 15);
		panel_11.add(lblUartFailFrame);
		
		lblUartNo = new JLabel(Lang.UARTNO[Lang.lang] + ":");
		lblUartNo.setBounds(14, 22, 94, 15);
		panel_11.add(lblUartNo);
		
		combUartNo = new JComboBox<String>();
		// Only SELECTED events are handled, so the deselect event for the previous item does not
		// trigger a second refresh.
		combUartNo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED) {
					combUartNoChanged(device);
				}
			}
		});
		combUartNo.setBounds(189, 19, 94, 21);
		panel_11.add(combUartNo);
		
		JPanel panel_12 = new JPanel();
		panel_12.setLayout(null);
		// This panel is added to contentPanel only after its first children, but that order does
		// not matter with absolute positioning.
		panel_12.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.SOCK[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel_12.setBounds(544, 10, 308, 213);
		
		JLabel lblSockName = new JLabel(Lang.SOCKNAME[Lang.lang] + ":");
		lblSockName.setBounds(10, 26, 94, 15);
		panel_12.add(lblSockName);
		
		combSockName = new JComboBox<String>();
		// The listener object is given this dialog so it can reach the socket handlers.
		combSockName.addItemListener(new DlgStatusGprsClosure3(this));
		combSockName.setBounds(204, 23, 94, 21);
		panel_12.add(combSockName);
		
		JLabel lblProt = new JLabel(Lang.PROTO[Lang.lang] + ":");
		lblProt.setBounds(10, 51, 94, 15);
		panel_12.add(lblProt);
		
		lblProtocol = new JLabel("");
		lblProtocol.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProtocol.setBounds(181, 51, 117, 15);
		panel_12.add(lblProtocol);
		
		JLabel lblStatus = new JLabel(Lang.STATUS[Lang.lang] + ":");
		lblStatus.setBounds(10, 76, 94, 15);
		panel_12.add(lblStatus);
		
		this.lblStatus = new JLabel("");
		this.lblStatus.setHorizontalAlignment(SwingConstants.RIGHT);
		this.lblStatus.setBounds(181, 76, 117, 15);
		panel_12.add(this.lblStatus);
		
		lblSpecConnectIp = new JLabel(Lang.CLIENTIP[Lang.lang] + ":");
		lblSpecConnectIp.setBounds(10, 101, 94, 15);
		panel_12.add(lblSpecConnectIp);
		
		lblConnectIp = new JLabel("");
		lblConnectIp.setHorizontalAlignment(SwingConstants.RIGHT);
		lblConnectIp.setBounds(114, 101, 184, 15);
		panel_12.add(lblConnectIp);
		
		contentPanel.add(panel_12);
		
		lblSockRecvByte = new JLabel("");
		lblSockRecvByte.setBounds(10, 126, 150, 15);
		panel_12.add(lblSockRecvByte);
		
		lblSockRecvFrame = new JLabel("");
		lblSockRecvFrame.setBounds(170, 126, 128, 15);
		panel_12.add(lblSockRecvFrame);
		
		lblSockSendByte = new JLabel("");
		lblSockSendByte.setBounds(10, 151, 150, 15);
		panel_12.add(lblSockSendByte);
		
		lblSockSendFrame = new JLabel("");
		lblSockSendFrame.setBounds(170, 151, 128, 15);
		panel_12.add(lblSockSendFrame);
		
		lblSockFailByte = new JLabel("");
		lblSockFailByte.setBounds(10, 176, 150, 15);
		panel_12.add(lblSockFailByte);
		
		lblSockFailFrame = new JLabel("");
		lblSockFailFrame.setBounds(170, 176, 128, 15);
		panel_12.add(lblSockFailFrame);
		
		JPanel panel_13 = new JPanel();
		panel_13.setLayout(null);
		panel_13.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_13.setBounds(544, 245, 308, 87);
		contentPanel.add(panel_13);
		
		JButton btnReload = new JButton(Lang.RELOAD[Lang.lang]);
		// Callback state 1 is the confirm branch. The reload runs with a 10000 ms timeout. Only a
		// result of 0 logs and hides the dialog, but deleteSocket runs whatever the result.
		btnReload.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DlgAlertCB cb = new DlgAlertCB() {
					public void cb(int state) {
						if(state == 1) {
							device.doReload(10000, new JcmdCB() {
								@Override
								public void cb(int state) {
									if(state == 0) {
										logger.info("Reload Device " + device.status.mac);
										DlgStatusGprs.instance.setVisible(false);
									}
									device.deleteSocket();
								}
							});
						} else {
							System.out.println("Alert Canceled");
						}
					}
				};
				DlgAlert alert = new DlgAlert(DlgStatusGprs.instance.getBounds(), 3, 
						Lang.ALERTCONFIRM[Lang.lang], Lang.ALERTRELOAD[Lang.lang], cb);
				alert.setVisible(true);
			}
		});
		// Decided once from the device passed in; viewUpdate does not re-check it, so a later
		// status fetch does not change the button.
		if(dev.status.cfgProtected){
			btnReload.setEnabled(false);
		}
		btnReload.setBounds(10, 15, 138, 23);
		panel_13.add(btnReload);
		
		JButton btnRestart = new JButton(Lang.RESTART[Lang.lang]);
		// After confirmation the restart is sent with a 1000 ms value and no callback, and the
		// dialog is hidden right away without waiting for any reply.
		btnRestart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DlgAlertCB cb = new DlgAlertCB() {
					public void cb(int state) {
						if(state == 1) {
							device.doRestart(1000, null);
							logger.info("Restart Device " + device.status.mac);
							DlgStatusGprs.instance.setVisible(false);
						} else {
							System.out.println("Alert Canceled");
						}
					}
				};
				DlgAlert alert = new DlgAlert(DlgStatusGprs.instance.getBounds(), 3, 
						Lang.ALERTCONFIRM[Lang.lang], Lang.ALERTRESTART[Lang.lang], cb);
				alert.setVisible(true);
			}
		});
		btnRestart.setBounds(10, 50, 138, 23);
		panel_13.add(btnRestart);
		
		JButton btnEdit = new JButton(Lang.EDIT[Lang.lang]);
		// The listener receives both the dialog and the device it was opened for.
		btnEdit.addActionListener(new DlgStatusGprsClosure6(this, dev));
		btnEdit.setBounds(175, 16, 123, 57);
		panel_13.add(btnEdit);

		_init(dev);
	}
	
	/**
	 * Runs at the end of the constructor. It binds state, picks the product picture, builds the
	 * UART list and starts the delayed status fetch.
	 */
	private void _init(Device dev) {
		device = dev;
		instance = this;
		inited = true;
		String picFold = Resource.resFold + "Pictures/";
		Prof prof = Prof.sharedInstance();
		// Customized profiles use the first existing folder among three case spellings of the
		// custom picture folder; if none exists, or the profile is not customized, the default
		// Pictures folder is used.
		if(prof.customized) {
			if (EUtil.foldExist(Resource.resFold + "PicCust/")) {
				picFold = Resource.resFold + "PicCust/";
			} else if (EUtil.foldExist(Resource.resFold + "Piccust/")) {
				picFold = Resource.resFold + "Piccust/";
			} else if (EUtil.foldExist(Resource.resFold + "piccust/")) {
				picFold = Resource.resFold + "piccust/";
			}
		}
		lblProductPic.setIcon(new ImageIcon(picFold + DevType.pictureFile(device.status.productID, device.status.custID)));
		// Each combo entry matches one uartStatus index: a single UART is labelled plain "UART",
		// while three give "UART 1", "UART 2" and "UART 3".
		String[] list = new String[dev.status.uartStatus.length];
		if(dev.status.uartStatus.length != 1) {
			for(int i = 0; i < dev.status.uartStatus.length; i++) {
				list[i] = "UART " + (i + 1);
			}
		} else {
			list[0] = "UART";
		}
		combUartNo.setModel(new DefaultComboBoxModel<String>(list));
		combUartNo.setSelectedIndex(0);
		// There is nothing to choose with a single UART, so the combo is locked.
		if(list.length == 1) {
			combUartNo.setEnabled(false);
		} else {
			combUartNo.setEnabled(true);
		}
		device.deleteSocket(false);
		// The waiting view is given 40000 ms, which covers the 500 ms start delay plus the 35000
		// ms status timeout used below.
		Waiting.showView(getBounds(), 40000, this, device.status.mac);
		// A one-shot java.util.Timer task runs the fetch 500 ms later on the timer's thread, so
		// the constructor returns without waiting for the device.
		Timer timer = new Timer();
        timer.schedule(new TimerTask() {
			public void run() {
				device.doGetStatus(35000, new JcmdCB() {
					@Override
					public void cb(int state) {
						// Result 0 fills the labels and then closes the waiting view. Any other
						// result closes the waiting view, shows a connection-failed alert and then
						// hides this dialog.
						if(state == 0) {
							viewUpdate();
							Waiting.hideView();
						} else {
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

	/**
	 * Copies the most recently fetched device.status into every section. It must run only after a
	 * successful fetch, because the UART and socket lookups index into status arrays and lists.
	 */
	public void viewUpdate() {
		// A non-empty customer ID is shown in place of the product ID; null and "" both fall back
		// to productID.
		if(device.status.custID == null || device.status.custID.equals("")) {
			lblProductID.setText(device.status.productID);
		} else {
			lblProductID.setText(device.status.custID);
		}
		lblSwVersion.setText(device.status.swVer);
		lblSystemTime.setText(device.status.systemTime);
		lblUpTime.setText(device.status.upTime);
		lblIMEI.setText(device.status.imei);
		// For example, a connected module with gslq 23 shows "Connected(23)"; a disconnected one
		// shows "DisConnect" with no value.
		String conn = device.status.gsmConnect ? "Connected" : "DisConnect";
		if(device.status.gsmConnect) {
			conn += "(" + device.status.gslq + ")";
		}
		lblGsmConnect.setText(conn);
		lblModuleSN.setText(device.status.moduleSN);
		lblIpAddress.setText(device.status.ipAddress);
		lblICCID.setText(device.status.iccid);
		// The selected index directly indexes uartStatus. This holds because _init sized the combo
		// from the same array.
		int uartNo = combUartNo.getSelectedIndex();
		lblConfig.setText(Lang.CONFIG[Lang.lang] + ": " + device.status.uartStatus[uartNo].uartCfg);
		lblUartRecvByte.setText(Lang.RECVBYTES[Lang.lang] + ": " + device.status.uartStatus[uartNo].uartRecvByte);
		lblUartRecvFrame.setText(Lang.RECVFRAMES[Lang.lang] + ": " + device.status.uartStatus[uartNo].uartRecvFrame);
		lblUartSendByte.setText(Lang.SENDBYTES[Lang.lang] + ": " + device.status.uartStatus[uartNo].uartSendByte);
		lblUartSendFrame.setText(Lang.SENDFRAMES[Lang.lang] + ": " + device.status.uartStatus[uartNo].uartSendFrame);
		lblUartFailByte.setText(Lang.FAILBYTES[Lang.lang] + ": " + device.status.uartStatus[uartNo].uartFailByte);
		lblUartFailFrame.setText(Lang.FAILFRAMES[Lang.lang] + ": " + device.status.uartStatus[uartNo].uartFailFrame);
		strSockName = DevHelper.getStatusStrSockName(device);
		// When the helper returns no names, the previous socket model and labels are left as they
		// were.
		if(strSockName.length > 0) {
			combSockName.setModel(new DefaultComboBoxModel<String>(strSockName));
			combSockName.setSelectedIndex(0);
			combSockNameChanged(device);
		}
		lblLongitude.setText("" + device.status.longitude);
		lblLatitude.setText("" + device.status.latitude);
		// This second write to the IP label means it finally shows device.wanIp instead of
		// status.ipAddress written above.
		lblIpAddress.setText(device.wanIp);
		// Only GUART product types show the module version and Upgrade button. A failed checkGver
		// paints the version red and enables the upgrade; a passing check greys the version and
		// disables the upgrade.
		if(DevType.isGUart(device.status.productID)) {
			lblGver.setVisible(true);
			btnUpgrade4G.setVisible(true);
			lblGver.setText(device.status.gver);
			if(!device.checkGver()) {
				lblGver.setForeground(Color.RED);
				btnUpgrade4G.setEnabled(true);
			} else {
				lblGver.setForeground(Color.DARK_GRAY);
				btnUpgrade4G.setEnabled(false);
			}
		} else {
			lblGver.setVisible(false);
			btnUpgrade4G.setVisible(false);
		}
	}

	/**
	 * Repeats the UART section of viewUpdate for the newly selected port; the two copies must be
	 * kept in step.
	 */
	private void combUartNoChanged(Device dev) {
		if(inited) {
			int uartNo = combUartNo.getSelectedIndex();
			lblConfig.setText(Lang.CONFIG[Lang.lang] + ": " + device.status.uartStatus[uartNo].uartCfg);
			lblUartRecvByte.setText(Lang.RECVBYTES[Lang.lang] + ": " + device.status.uartStatus[uartNo].uartRecvByte);
			lblUartRecvFrame.setText(Lang.RECVFRAMES[Lang.lang] + ": " + device.status.uartStatus[uartNo].uartRecvFrame);
			lblUartSendByte.setText(Lang.SENDBYTES[Lang.lang] + ": " + device.status.uartStatus[uartNo].uartSendByte);
			lblUartSendFrame.setText(Lang.SENDFRAMES[Lang.lang] + ": " + device.status.uartStatus[uartNo].uartSendFrame);
			lblUartFailByte.setText(Lang.FAILBYTES[Lang.lang] + ": " + device.status.uartStatus[uartNo].uartFailByte);
			lblUartFailFrame.setText(Lang.FAILFRAMES[Lang.lang] + ": " + device.status.uartStatus[uartNo].uartFailFrame);
		}
	}

	/**
	 * Reads the socket matching the combo selection from the cached sockStatusList and refreshes
	 * the socket panel.
	 */
	final void combSockNameChanged(Device dev) {
		if(inited) {
			int num = dev.status.sockStatusList.size();
			int sel = combSockName.getSelectedIndex();
			// An index of -1 (no selection) or one past the list end falls back to the first
			// socket. For example, with 2 sockets a stale index 3 becomes 0.
			if(sel < 0 || sel >= num) sel = 0;
			SockStatus sock = dev.status.sockStatusList.get(sel);
			lblProtocol.setText(sock.protocol);
			lblStatus.setText(sock.status);
			// Server-side protocols list the peer as a client IP; all other protocols label it as
			// a server IP.
			if(sock.protocol.equals("TCP-SERVER") || sock.protocol.equals("UDP-SERVER") || 
					sock.protocol.equals("TELNETD")) {
				lblSpecConnectIp.setText(Lang.CLIENTIP[Lang.lang] + ": ");
			} else {
				lblSpecConnectIp.setText(Lang.SERVERIP[Lang.lang] + ": ");
			}
			// For ALI-IOT both the IP caption and its value are hidden; every other protocol shows
			// them with the socket's clientIp.
			if(sock.protocol.equals("ALI-IOT")) {
				lblSpecConnectIp.setVisible(false);
				lblConnectIp.setVisible(false);
			} else {
				lblSpecConnectIp.setVisible(true);
				lblConnectIp.setVisible(true);
				lblConnectIp.setText(sock.clientIp);
			}
			lblSockRecvByte.setText(Lang.RECVBYTES[Lang.lang] + ": " + sock.recvByte);
			lblSockRecvFrame.setText(Lang.RECVFRAMES[Lang.lang] + ": " + sock.recvFrame);
			lblSockSendByte.setText(Lang.SENDBYTES[Lang.lang] + ": " + sock.sendByte);
			lblSockSendFrame.setText(Lang.SENDFRAMES[Lang.lang] + ": " + sock.sendFrame);
			lblSockFailByte.setText(Lang.FAILBYTES[Lang.lang] + ": " + sock.failByte);
			lblSockFailFrame.setText(Lang.FAILFRAMES[Lang.lang] + ": " + sock.failFrame);
		}
	}
	
	/**
	 * Formats the device MAC into the timeout message and shows an alert whose callback hides the
	 * current dialog whatever state it reports.
	 */
	public void showAlertTimeout() {
		String word = String.format(Lang.ALERTDEVICETIMEOUT[Lang.lang], device.status.mac);
		DlgAlert alert = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], word, new DlgAlertCB() {
			@Override
			public void cb(int state) {
				DlgStatusGprs.instance.setVisible(false);
			}
		});
		alert.setVisible(true);
	}
}
