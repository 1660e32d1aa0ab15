/*
 * A modal Swing dialog that shows one device's status: system details, network settings, per-UART
 * counters and per-socket counters, with buttons to reload, restart or edit the device. The
 * constructor lays out four fixed-position panels and then calls _init, which stores the device,
 * publishes the dialog through the static instance, shows a waiting view and, after 500 ms on a
 * timer thread, asks the device for its status. On success viewUpdate fills every label from
 * device.status, and the two combo boxes later re-render only their own section through
 * combUartNoChanged and combSockNameChanged. The reload, restart and timeout paths all close the
 * dialog through the shared instance.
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

/*
 * 终端状态界面
 */
public class DlgStatus extends JDialog {

	/**
	 * Records reload, restart and edit actions, keyed by the device MAC.
	 */
	private static Logger logger = Logger.getLogger(DlgStatus.class);
	
	/**
	 * Set in _init to the most recently built dialog; the button callbacks and showAlertTimeout
	 * read it when they run, so with two dialogs built they act on the newer one.
	 */
	private static DlgStatus instance=null;
	/**
	 * Returns null until a dialog has been constructed.
	 */
	static public DlgStatus sharedInstance() {
		return instance;
	}
	
	/**
	 * Stays false until _init runs, so combo listener calls before that return at once instead of
	 * reading a device that is still null.
	 */
	private boolean inited = false;
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JLabel lblProductPic;
	private JLabel lblProductID;
	private JLabel lblSwVersion;
	private JLabel lblUpTime;
	private JLabel lblFreeMemory;
	private JLabel lblMaxBlockSize;
	private JLabel lblIpAddress;
	private JLabel lblGateway;
	private JLabel lblHostName;
	private JLabel lblMask;
	private JLabel lblMac;
	private JLabel lblDhcpEn;
	
	private JLabel lblConfig;
	private JLabel lblUartRecvByte;
	private JLabel lblUartRecvFrame;
	private JLabel lblUartSendByte;
	private JLabel lblUartSendFrame;
	private JLabel lblUartFailByte;
	private JLabel lblUartFailFrame;
	private JComboBox<String> combSockName;
	private JLabel lblProtocol;
	private JLabel lblStatus;
	private JLabel lblSpecConnectIp;
	private JLabel lblConnectIp;
	private JLabel lblSockRecvByte;
	private JLabel lblSockRecvFrame;
	private JLabel lblSockSendByte;
	private JLabel lblSockSendFrame;
	private JLabel lblSockFailByte;
	private JLabel lblSockFailFrame;
	
	/**
	 * Assigned in _init; every label update reads its status field, which doGetStatus is expected
	 * to fill before viewUpdate runs.
	 */
	public Device device;
	/**
	 * Socket names from DevHelper, rebuilt on each viewUpdate and used as the socket combo's
	 * model.
	 */
	private String[] strSockName;
	private JLabel lblSystemTime;
	private JLabel lblUartNo;
	private JComboBox<String> combUartNo;
	/**
	 * Runs _init at the end, so the status request starts while the dialog is still being
	 * constructed, before the caller makes the modal dialog visible.
	 */
	public DlgStatus(Rectangle bounds, String title, Device dev) {
		setResizable(false);
		setTitle(Lang.DEVICESSTATUS[Lang.lang]);
		setModal(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold+"iot_title.png"));
		// A fixed 868x384 size is set first so that EUtil.uiBoundFit can place that size around
		// the centre of the caller's bounds on the next line.
		setBounds(100, 100, 868, 384);
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(),bounds.getCenterY(), getBounds()));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout every child is placed by setBounds, so resizing any panel means
		// moving its children by hand.
		contentPanel.setLayout(null);
		
		// System panel: product picture plus caption and value pairs; the value labels start empty
		// and are filled by _init and viewUpdate.
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.SYSTEM[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.setBounds(10, 10, 223, 326);
		contentPanel.add(panel);
		panel.setLayout(null);
		
		lblProductPic = new JLabel("");
		lblProductPic.setHorizontalAlignment(SwingConstants.CENTER);
		lblProductPic.setBounds(10, 26, 199, 133);
		panel.add(lblProductPic);
		
		JLabel label = new JLabel(Lang.PRODUCTID[Lang.lang]+":");
		label.setBounds(10, 166, 118, 15);
		panel.add(label);
		
		lblProductID = new JLabel("");
		lblProductID.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProductID.setBounds(121, 166, 88, 15);
		panel.add(lblProductID);
		
		JLabel label_1 = new JLabel(Lang.SOFTWAREVER[Lang.lang]+":");
		label_1.setBounds(10, 189, 127, 15);
		panel.add(label_1);
		
		lblSwVersion = new JLabel("");
		lblSwVersion.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSwVersion.setBounds(137, 189, 72, 15);
		panel.add(lblSwVersion);
		
		JLabel label_3 = new JLabel(Lang.UPTIME[Lang.lang]+":");
		label_3.setBounds(10, 238, 73, 15);
		panel.add(label_3);
		
		lblUpTime = new JLabel("");
		lblUpTime.setHorizontalAlignment(SwingConstants.RIGHT);
		lblUpTime.setBounds(93, 238, 116, 15);
		panel.add(lblUpTime);
		
		JLabel lblTotalFreeMemory = new JLabel(Lang.FREEMEMORY[Lang.lang]+":");
		lblTotalFreeMemory.setBounds(10, 263, 127, 15);
		panel.add(lblTotalFreeMemory);
		
		lblFreeMemory = new JLabel("");
		lblFreeMemory.setHorizontalAlignment(SwingConstants.RIGHT);
		lblFreeMemory.setBounds(137, 263, 72, 15);
		panel.add(lblFreeMemory);
		
		JLabel label_7 = new JLabel(Lang.MAXBLOCKSIZE[Lang.lang]+":");
		label_7.setBounds(10, 288, 127, 15);
		panel.add(label_7);
		
		lblMaxBlockSize = new JLabel("");
		lblMaxBlockSize.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMaxBlockSize.setBounds(137, 288, 72, 15);
		panel.add(lblMaxBlockSize);
		
		JLabel lblRtcTime = new JLabel(Lang.RTCTIME[Lang.lang]+":");
		lblRtcTime.setBounds(10, 214, 73, 15);
		panel.add(lblRtcTime);
		
		lblSystemTime = new JLabel("");
		lblSystemTime.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSystemTime.setBounds(58, 214, 151, 15);
		panel.add(lblSystemTime);
		
		
		
		
		// Network panel: host name, DHCP, IP, mask, gateway and MAC values, written only by
		// viewUpdate.
		JPanel panel_1 = new JPanel();
		panel_1.setLayout(null);
		panel_1.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.NETWORK[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel_1.setBounds(241, 10, 293, 176);
		contentPanel.add(panel_1);
		
		JLabel label_4 = new JLabel(Lang.IPADRESS[Lang.lang]+":");
		label_4.setBounds(10, 76, 77, 15);
		panel_1.add(label_4);
		
		lblIpAddress = new JLabel("");
		lblIpAddress.setHorizontalAlignment(SwingConstants.RIGHT);
		lblIpAddress.setBounds(156, 76, 123, 15);
		panel_1.add(lblIpAddress);
		
		JLabel label_5 = new JLabel(Lang.GATEWAY[Lang.lang]+":");
		label_5.setBounds(10, 126, 77, 15);
		panel_1.add(label_5);
		
		lblGateway = new JLabel("");
		lblGateway.setHorizontalAlignment(SwingConstants.RIGHT);
		lblGateway.setBounds(156, 126, 123, 15);
		panel_1.add(lblGateway);
		
		JLabel label_8 = new JLabel(Lang.HOSTNAME[Lang.lang]+":");
		label_8.setBounds(10, 27, 77, 15);
		panel_1.add(label_8);
		
		lblHostName = new JLabel("");
		lblHostName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblHostName.setBounds(156, 27, 123, 15);
		panel_1.add(lblHostName);
		
		JLabel label_10 = new JLabel(Lang.MASK[Lang.lang]+":");
		label_10.setBounds(10, 101, 77, 15);
		panel_1.add(label_10);
		
		lblMask = new JLabel("");
		lblMask.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMask.setBounds(156, 101, 123, 15);
		panel_1.add(lblMask);
		
		JLabel label_12 = new JLabel(Lang.MAC[Lang.lang]+":");
		label_12.setBounds(10, 151, 96, 15);
		panel_1.add(label_12);
		
		lblMac = new JLabel("");
		lblMac.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMac.setBounds(156, 151, 123, 15);
		panel_1.add(lblMac);
		
		JLabel label_13 = new JLabel(Lang.DHCP[Lang.lang]+":");
		label_13.setBounds(10, 52, 77, 15);
		panel_1.add(label_13);
		
		lblDhcpEn = new JLabel("");
		lblDhcpEn.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDhcpEn.setBounds(156, 52, 123, 15);
		panel_1.add(lblDhcpEn);
		
		
		
		
		// UART panel; its counter labels carry their caption inside the text that viewUpdate and
		// combUartNoChanged set, so they start empty.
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
		
		lblUartNo = new JLabel(Lang.UARTNO[Lang.lang]+":");
		lblUartNo.setBounds(14, 22, 94, 15);
		panel_11.add(lblUartNo);
		
		combUartNo = new JComboBox<String>();
		combUartNo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED events act; the DESELECTED event for the old item is ignored, so
				// the labels are not rewritten twice per change.
				if (e.getStateChange()==ItemEvent.SELECTED) {
					combUartNoChanged(device);
				}
			}
		});
		combUartNo.setBounds(189, 19, 94, 21);
		panel_11.add(combUartNo);
		
		
		
		
		// Socket panel; it is added to contentPanel partway through filling it, which has no
		// effect on placement under the null layout.
		JPanel panel_12 = new JPanel();
		panel_12.setLayout(null);
		panel_12.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.SOCK[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel_12.setBounds(544, 10, 308, 213);
		
		JLabel lblSockname = new JLabel(Lang.SOCKNAME[Lang.lang]+":");
		lblSockname.setBounds(10, 26, 94, 15);
		panel_12.add(lblSockname);
		
		combSockName = new JComboBox<String>();
		combSockName.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// As with the UART combo, only the newly selected item triggers a redraw of the
				// socket section.
				if (e.getStateChange()==ItemEvent.SELECTED) {
					combSockNameChanged(device);
				}
			}
		});
		combSockName.setBounds(204, 23, 94, 21);
		panel_12.add(combSockName);
		
		JLabel lblSelectedSockProtocol = new JLabel(Lang.PROTO[Lang.lang]+":");
		lblSelectedSockProtocol.setBounds(10, 51, 94, 15);
		panel_12.add(lblSelectedSockProtocol);
		
		lblProtocol = new JLabel("");
		lblProtocol.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProtocol.setBounds(181, 51, 117, 15);
		panel_12.add(lblProtocol);
		
		JLabel lblStatus_1 = new JLabel(Lang.STATUS[Lang.lang]+":");
		lblStatus_1.setBounds(10, 76, 94, 15);
		panel_12.add(lblStatus_1);
		
		lblStatus = new JLabel("");
		lblStatus.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStatus.setBounds(181, 76, 117, 15);
		panel_12.add(lblStatus);
		
		lblSpecConnectIp = new JLabel(Lang.CLIENTIP[Lang.lang]+":");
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
		
		
		
		// Untitled panel holding the three action buttons.
		JPanel panel_13 = new JPanel();
		panel_13.setLayout(null);
		panel_13.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_13.setBounds(544, 245, 308, 87);
		contentPanel.add(panel_13);
		
		JButton btnReload = new JButton(Lang.RELOAD[Lang.lang]);
		btnReload.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Asks for confirmation first; on state 1 the reload is sent with a 3000 timeout,
				// the dialog hides only when the reply state is 0, and deleteSocket is called on
				// the device whatever the outcome.
				DlgAlert alert = new DlgAlert(instance.getBounds(), 3,
						Lang.ALERTCONFIRM[Lang.lang], Lang.ALERTRELOAD[Lang.lang], new DlgAlertCB() {
							public void cb(int state) {
								if (state==1) {
									device.doReload(3000, new JcmdCB() {
										public void cb(int state) {
											if (state==0) {
												logger.info("Reload Device "+device.status.mac);
												instance.setVisible(false);
											}
											device.deleteSocket();
										}
									});

								} else {
									System.out.println("Alert Canceled");
								}
								
							}
						});
				alert.setVisible(true);
			}
		});
		// A configuration-protected device cannot be reloaded from here; the restart and edit
		// buttons stay enabled.
		if (dev.status.cfgProtected) {
			btnReload.setEnabled(false);
		}
		
		btnReload.setBounds(10, 15, 138, 23);
		panel_13.add(btnReload);
		
		JButton btnRestart = new JButton(Lang.RESTART[Lang.lang]);
		btnRestart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Restart passes no callback, so the dialog logs and hides straight after sending,
				// without waiting for any reply from the device.
				DlgAlert alert = new DlgAlert(instance.getBounds(), 3,
						Lang.ALERTCONFIRM[Lang.lang], Lang.ALERTRESTART[Lang.lang], new DlgAlertCB() {
							public void cb(int state) {
								if (state==1) {
									device.doRestart(1000, null);
									logger.info("Restart Device "+device.status.mac);
									instance.setVisible(false);
								} else {
									System.out.println("Alert Canceled");
								}
								
							}
						});
				alert.setVisible(true);
			}
		});
		btnRestart.setBounds(10, 50, 138, 23);
		panel_13.add(btnRestart);
		
		JButton btnEdit = new JButton(Lang.EDIT[Lang.lang]);
		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Opens the editor for the constructor's dev, which is the same object _init
				// stored in device, so the log line names the same MAC.
				DlgHelper.showDlgEdit(dev, getBounds());
				logger.info("To Edit Device "+device.status.mac);
			}
		});
		btnEdit.setBounds(175, 16, 123, 57);
		panel_13.add(btnEdit);
		
		
		_init(dev);
		
	}
	
	/**
	 * Called once from the constructor; it must run after the combo boxes exist, because it fills
	 * the UART combo and relies on inited being true before the status callback redraws labels.
	 */
	private void _init(Device dev) {
		device = dev;
		// Published before the asynchronous status request so the reload, restart and timeout
		// callbacks can reach this dialog.
		instance=this;
		inited = true;
		//init picture
		String picFold = Resource.resFold+"Pictures/";
		Prof prof = Prof.sharedInstance();
		// For a customised profile the first existing folder among three spellings of PicCust
		// wins; if none exists the default Pictures folder stays in use.
		if (prof.customized) {
			if (EUtil.foldExist(Resource.resFold+"PicCust/")) {
				picFold = Resource.resFold+"PicCust/";
			} else if (EUtil.foldExist(Resource.resFold+"Piccust/")) {
				picFold = Resource.resFold+"Piccust/";
			} else if (EUtil.foldExist(Resource.resFold+"piccust/")) {
				picFold = Resource.resFold+"piccust/";
			}
		}
		// The image file is chosen from the product and customer IDs, so it is known before any
		// status reply arrives.
		lblProductPic.setIcon(new ImageIcon(picFold+DevType.pictureFile(device.status.productID, device.status.custID)));
		
		//init UART list
		String[] list = new String[dev.status.uartStatus.length];
		for (int i=0;i<dev.status.uartStatus.length;i++) {
			list[i] = "UART "+(i+1);
		}
		combUartNo.setModel(new DefaultComboBoxModel<String>(list));
		combUartNo.setSelectedIndex(0);
		// With a single UART there is nothing to switch, so the combo is shown but disabled.
		if (list.length==1) {
			combUartNo.setEnabled(false);
		} else {
			combUartNo.setEnabled(true);
		}
		
		
		//delete old socket
		device.deleteSocket(false);
		
		//show waiting
		Waiting.showView(getBounds(), 25000, this, device.status.mac);
		
		//get status after a short delay
		Timer tm = new Timer();
		// The request runs 500 ms later on the java.util.Timer thread, not the Swing event thread,
		// and the reply callback updates labels and dialogs from whichever thread invokes it.
		tm.schedule(new TimerTask() {
			public void run() {
				// State 0 is success; any other state, including a timeout after 5000, takes the
				// failure branch.
				device.doGetStatus(5000, new JcmdCB() {
					public void cb(int state) {
						//if successfully return device view
						if (state==0) {
							// Labels are filled before the waiting view is hidden, so the user
							// never sees the empty form after the wait.
							viewUpdate();
							Waiting.hideView();
						} else {
							//not OK, timeout, alert, close(bad view)
							DlgAlert alert = new DlgAlert(getBounds(), 1, 
									Lang.ALERTCONNFAILED[Lang.lang],
									Lang.ALERTDOAGAIN[Lang.lang], null);
							// The waiting view is hidden before the alert appears, and the dialog
							// closes once the alert call returns, so a failed fetch never leaves
							// an empty status view open.
							Waiting.hideView();
							alert.setVisible(true);
							DlgStatus.this.setVisible(false);
						}
					};
				});
			}
		}, 500);
		
	}
	
	/**
	 * Copies device.status into every label; the UART and socket sections follow the current combo
	 * selections. A non-empty customer ID is shown in place of the product ID, for example custID
	 * "" or null falls back to productID.
	 */
	public void viewUpdate() {
		if (device.status.custID==null || device.status.custID.equals("")) {
			lblProductID.setText(device.status.productID);
		} else {
			lblProductID.setText(device.status.custID);
		}
		lblSwVersion.setText(device.status.swVer);
		
		lblSystemTime.setText(device.status.systemTime);
		
		lblUpTime.setText(device.status.upTime);
		lblFreeMemory.setText(device.status.freeMemory+"");
		lblMaxBlockSize.setText(device.status.maxBlockSize+"");
		lblIpAddress.setText(device.status.ipAddress);
		lblGateway.setText(device.status.gateWay);
		lblHostName.setText(device.status.hostName);
		lblMask.setText(device.status.mask);
		lblMac.setText(device.status.mac);
		// The DHCP text is a fixed English word and does not come from Lang like the other
		// captions.
		lblDhcpEn.setText(device.status.dhcpEn ? "Enable" : "Disable");
		
		
		// Repeats combUartNoChanged's rendering for the selected UART, because that method only
		// runs on a selection event.
		int uartNo = combUartNo.getSelectedIndex();
		lblConfig.setText(Lang.CONFIG[Lang.lang]+": "+device.status.uartStatus[uartNo].uartCfg);
		lblUartRecvByte.setText(Lang.RECVBYTES[Lang.lang]+": "+device.status.uartStatus[uartNo].uartRecvByte);
		lblUartRecvFrame.setText(Lang.RECVFRAMES[Lang.lang]+": "+device.status.uartStatus[uartNo].uartRecvFrame);
		lblUartSendByte.setText(Lang.SENDBYTES[Lang.lang]+": "+device.status.uartStatus[uartNo].uartSendByte);
		lblUartSendFrame.setText(Lang.SENDFRAMES[Lang.lang]+": "+device.status.uartStatus[uartNo].uartSendFrame);
		lblUartFailByte.setText(Lang.FAILBYTES[Lang.lang]+": "+device.status.uartStatus[uartNo].uartFailByte);
		lblUartFailFrame.setText(Lang.FAILFRAMES[Lang.lang]+": "+device.status.uartStatus[uartNo].uartFailFrame);
		
		
		
		strSockName = DevHelper.getStatusStrSockName(device);
		// With no socket names the combo keeps its previous model and the socket labels keep their
		// last values.
		if (strSockName.length > 0) {
			combSockName.setModel(new DefaultComboBoxModel<String>(strSockName));
			combSockName.setSelectedIndex(0);
			// Called directly instead of relying on an item event from the model swap, so the
			// socket labels refresh on every update even when the selected name is unchanged.
			combSockNameChanged(device);
		}
	}
	
	/**
	 * Renders the chosen UART from the device field; the dev argument is not read here.
	 */
	private void combUartNoChanged(Device dev) {
		if (!inited) {
			return;
		}
		
		// The combo has one entry per uartStatus element, so a selected index is always a valid
		// array index.
		int uartNo = combUartNo.getSelectedIndex();
		lblConfig.setText(Lang.CONFIG[Lang.lang]+": "+device.status.uartStatus[uartNo].uartCfg);
		lblUartRecvByte.setText(Lang.RECVBYTES[Lang.lang]+": "+device.status.uartStatus[uartNo].uartRecvByte);
		lblUartRecvFrame.setText(Lang.RECVFRAMES[Lang.lang]+": "+device.status.uartStatus[uartNo].uartRecvFrame);
		lblUartSendByte.setText(Lang.SENDBYTES[Lang.lang]+": "+device.status.uartStatus[uartNo].uartSendByte);
		lblUartSendFrame.setText(Lang.SENDFRAMES[Lang.lang]+": "+device.status.uartStatus[uartNo].uartSendFrame);
		lblUartFailByte.setText(Lang.FAILBYTES[Lang.lang]+": "+device.status.uartStatus[uartNo].uartFailByte);
		lblUartFailFrame.setText(Lang.FAILFRAMES[Lang.lang]+": "+device.status.uartStatus[uartNo].uartFailFrame);
		
	}
	
	/**
	 * Renders one socket's details from dev's sockStatusList, which must hold at least one entry
	 * because index 0 is the fallback.
	 */
	private void combSockNameChanged(Device dev) {
		if (!inited) {
			return ;
		}
		
		int num = dev.status.sockStatusList.size();
		int sel = combSockName.getSelectedIndex();
		// An index outside the list, such as -1 with no selection or one past a shorter status
		// list, falls back to the first socket.
		if (sel<0 || sel>=num) {
			sel = 0;
		}
		
		SockStatus sock = dev.status.sockStatusList.get(sel);
		
		lblProtocol.setText(sock.protocol);
		lblStatus.setText(sock.status);
		// Server-side protocols label the peer as a client IP and all others as a server IP; for
		// example "TCP-CLIENT" gets the server IP caption.
		if (sock.protocol.equals("TCP-SERVER") || sock.protocol.equals("UDP-SERVER") || sock.protocol.equals("TELNETD")) {
			lblSpecConnectIp.setText(Lang.CLIENTIP[Lang.lang]+": ");
		} else {
			lblSpecConnectIp.setText(Lang.SERVERIP[Lang.lang]+": ");
		}
		
		// For ALI-IOT the whole IP row is hidden, and its text is left as it was rather than
		// updated.
		if (sock.protocol.equals("ALI-IOT")) {
			lblSpecConnectIp.setVisible(false);
			lblConnectIp.setVisible(false);
		} else {
			lblSpecConnectIp.setVisible(true);
			lblConnectIp.setVisible(true);
			lblConnectIp.setText(sock.clientIp);
		}
		
		// The counters read the same six fields for every protocol, each prefixed by its localised
		// caption.
		lblSockRecvByte.setText(Lang.RECVBYTES[Lang.lang]+": "+sock.recvByte);
		lblSockRecvFrame.setText(Lang.RECVFRAMES[Lang.lang]+": "+sock.recvFrame);
		lblSockSendByte.setText(Lang.SENDBYTES[Lang.lang]+": "+sock.sendByte);
		lblSockSendFrame.setText(Lang.SENDFRAMES[Lang.lang]+": "+sock.sendFrame);
		lblSockFailByte.setText(Lang.FAILBYTES[Lang.lang]+": "+sock.failByte);
		lblSockFailFrame.setText(Lang.FAILFRAMES[Lang.lang]+": "+sock.failFrame);
	}
	
	/**
	 * Formats the timeout message with the device MAC; the callback hides the dialog through
	 * instance whatever state the alert reports.
	 */
	public void showAlertTimeout() {
		String word = String.format(Lang.ALERTDEVICETIMEOUT[Lang.lang], device.status.mac);
		DlgAlert alert = new DlgAlert(getBounds(), 1, 
				Lang.ALERT[Lang.lang],
				word, new DlgAlertCB() {
					public void cb(int state) {
						instance.setVisible(false);
					}
				});
		alert.setVisible(true);
	}

}
