/*
 * Shows a modal Swing dialog with one device's status: system data, socket and UART counters,
 * network settings and Wi-Fi state, all placed with fixed pixel bounds. The constructor builds the
 * panels and buttons, then calls _init, which stores the device and fills the UART chooser. _init
 * also asks the device for its status on a timer thread 500 ms later. On success viewUpdate copies
 * device.status into the labels; on failure an alert is shown and the dialog is hidden. The two
 * combo boxes choose which UART and which socket the counter labels show, and their listeners do
 * nothing until _init sets inited. A static instance field points at the most recently initialised
 * dialog, and the button handlers and callbacks hide the dialog through it.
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

public class DlgStatusWifi extends JDialog {

    private static Logger logger = Logger.getLogger(DlgStatusWifi.class);

    /**
     * Set by _init to the dialog being initialised, so it always refers to the most recently
     * constructed dialog. It stays null until the first one is built.
     */
    private static DlgStatusWifi instance = null;
    /**
     * Guards the combo-box listeners: until _init has stored the device, selection events return
     * early instead of reading device.status.
     */
    private boolean inited = false;

    private static final long serialVersionUID = 1L;
    /**
     * Uses a null layout set in the constructor, so every child panel is positioned by the
     * absolute bounds given to it.
     */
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
    private JComboBox<String> combUartNo;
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
     * Assigned in _init from the constructor argument; every refresh method reads its status
     * object.
     */
    public Device device;

    /**
     * Socket names last fetched by viewUpdate; they become the model of combSockName.
     */
    private String[] strSockName;
    private JLabel lblSystemTime;
    private JLabel lblWifiState;
    private JLabel lblWifiRssi;
    /**
     * This caption and the ones for free memory, max block size and cell state are rewritten by
     * showVarious. On mobile-network devices the same rows show ICCID, IMEI, IMSI and cell state.
     */
    private JLabel lblTxtUpTime;
    private JLabel lblTotalFreeMemory;
    private JLabel lblTxtMBSize;
    private JLabel lblTxtCellState;
    private JLabel lblCellState;


    /**
     * Returns the dialog stored by the latest _init call, or null if no dialog has been built yet.
     */
    public static DlgStatusWifi sharedInstance() {
        return instance;
    }

    /**
     * Builds the whole widget tree with fixed coordinates, then hands over to _init. The bounds
     * argument is used only for its centre, so the dialog is placed relative to the caller's
     * window. The title argument is not read; the title comes from Lang.
     */
    public DlgStatusWifi(Rectangle bounds, String title, Device dev) {
        setResizable(false);
        setTitle(Lang.DEVICESSTATUS[Lang.lang]);
        setModal(true);
        setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold + "iot_title.png"));
        // Sets the dialog's size first so the next line can pass it, with the caller's centre, to
        // EUtil.uiBoundFit; the result becomes the final bounds.
        setBounds(100, 100, 868, 434);
        setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), getBounds()));
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        contentPanel.setLayout(null);

        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.SYSTEM[Lang.lang],
                TitledBorder.LEADING, TitledBorder.TOP, null, null));
        panel.setBounds(10, 10, 223, 376);
        contentPanel.add(panel);
        panel.setLayout(null);

        lblProductPic = new JLabel("");
        lblProductPic.setHorizontalAlignment(SwingConstants.CENTER);
        lblProductPic.setBounds(10, 26, 199, 133);
        panel.add(lblProductPic);

        JLabel lblProductIdWord = new JLabel(Lang.PRODUCTID[Lang.lang] + ":");
        lblProductIdWord.setBounds(10, 197, 118, 15);
        panel.add(lblProductIdWord);

        lblProductID = new JLabel("");
        lblProductID.setHorizontalAlignment(SwingConstants.RIGHT);
        lblProductID.setBounds(121, 197, 88, 15);
        panel.add(lblProductID);

        JLabel lblSwVersionWord = new JLabel(Lang.SOFTWAREVER[Lang.lang] + ":");
        lblSwVersionWord.setBounds(10, 220, 127, 15);
        panel.add(lblSwVersionWord);

        lblSwVersion = new JLabel("");
        lblSwVersion.setHorizontalAlignment(SwingConstants.RIGHT);
        lblSwVersion.setBounds(137, 220, 72, 15);
        panel.add(lblSwVersion);

        lblTxtUpTime = new JLabel(Lang.UPTIME[Lang.lang] + ":");
        lblTxtUpTime.setBounds(10, 269, 73, 15);
        panel.add(lblTxtUpTime);

        lblUpTime = new JLabel("");
        lblUpTime.setHorizontalAlignment(SwingConstants.RIGHT);
        lblUpTime.setBounds(39, 269, 170, 15);
        panel.add(lblUpTime);

        lblTotalFreeMemory = new JLabel(Lang.FREEMEMORY[Lang.lang] + ":");
        lblTotalFreeMemory.setBounds(10, 294, 127, 15);
        panel.add(lblTotalFreeMemory);

        lblFreeMemory = new JLabel("");
        lblFreeMemory.setHorizontalAlignment(SwingConstants.RIGHT);
        lblFreeMemory.setBounds(82, 294, 127, 15);
        panel.add(lblFreeMemory);

        lblTxtMBSize = new JLabel(Lang.MAXBLOCKSIZE[Lang.lang] + ":");
        lblTxtMBSize.setBounds(10, 319, 127, 15);
        panel.add(lblTxtMBSize);

        lblMaxBlockSize = new JLabel("");
        lblMaxBlockSize.setHorizontalAlignment(SwingConstants.RIGHT);
        lblMaxBlockSize.setBounds(82, 319, 127, 15);
        panel.add(lblMaxBlockSize);

        JLabel lblRtcTime = new JLabel(Lang.RTCTIME[Lang.lang] + ":");
        lblRtcTime.setBounds(10, 245, 73, 15);
        panel.add(lblRtcTime);

        lblSystemTime = new JLabel("");
        lblSystemTime.setHorizontalAlignment(SwingConstants.RIGHT);
        lblSystemTime.setBounds(39, 245, 170, 15);
        panel.add(lblSystemTime);

        // The cell-state row starts blank and gets its caption and value only from showVarious,
        // and only for mobile-network devices.
        lblCellState = new JLabel("");
        lblCellState.setHorizontalAlignment(SwingConstants.RIGHT);
        lblCellState.setBounds(82, 347, 127, 15);
        panel.add(lblCellState);

        lblTxtCellState = new JLabel("");
        lblTxtCellState.setBounds(10, 347, 93, 15);
        panel.add(lblTxtCellState);

        JPanel uartPanel = new JPanel();
        uartPanel.setLayout(null);
        uartPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.UART[Lang.lang],
                TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        uartPanel.setBounds(241, 216, 308, 170);
        contentPanel.add(uartPanel);

        lblConfig = new JLabel("");
        lblConfig.setBounds(14, 53, 210, 15);
        uartPanel.add(lblConfig);

        lblUartRecvByte = new JLabel("");
        lblUartRecvByte.setBounds(14, 78, 145, 15);
        uartPanel.add(lblUartRecvByte);

        lblUartRecvFrame = new JLabel("");
        lblUartRecvFrame.setBounds(169, 78, 114, 15);
        uartPanel.add(lblUartRecvFrame);

        lblUartSendByte = new JLabel("");
        lblUartSendByte.setBounds(14, 103, 145, 15);
        uartPanel.add(lblUartSendByte);

        lblUartSendFrame = new JLabel("");
        lblUartSendFrame.setBounds(169, 103, 114, 15);
        uartPanel.add(lblUartSendFrame);

        lblUartFailByte = new JLabel("");
        lblUartFailByte.setBounds(14, 128, 145, 15);
        uartPanel.add(lblUartFailByte);

        lblUartFailFrame = new JLabel("");
        lblUartFailFrame.setBounds(169, 128, 114, 15);
        uartPanel.add(lblUartFailFrame);

        JLabel lblUartNo = new JLabel(Lang.UARTNO[Lang.lang] + ":");
        lblUartNo.setBounds(14, 26, 94, 15);
        uartPanel.add(lblUartNo);

        combUartNo = new JComboBox<>();
        // Only SELECTED events refresh the labels, so the paired DESELECTED event of a selection
        // change does not trigger a second refresh.
        combUartNo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    combUartNoChanged(device);
                }
            }
        });
        combUartNo.setBounds(189, 23, 94, 21);
        uartPanel.add(combUartNo);

        JPanel sockPanel = new JPanel();
        sockPanel.setLayout(null);
        sockPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.SOCK[Lang.lang],
                TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        sockPanel.setBounds(241, 10, 308, 205);

        JLabel lblSockNameWord = new JLabel(Lang.SOCKNAME[Lang.lang] + ":");
        lblSockNameWord.setBounds(10, 26, 94, 15);
        sockPanel.add(lblSockNameWord);

        combSockName = new JComboBox<>();
        combSockName.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    combSockNameChanged(device);
                }
            }
        });
        combSockName.setBounds(204, 23, 94, 21);
        sockPanel.add(combSockName);

        JLabel lblProtocolWord = new JLabel(Lang.PROTO[Lang.lang] + ":");
        lblProtocolWord.setBounds(10, 51, 94, 15);
        sockPanel.add(lblProtocolWord);

        lblProtocol = new JLabel("");
        lblProtocol.setHorizontalAlignment(SwingConstants.RIGHT);
        lblProtocol.setBounds(181, 51, 117, 15);
        sockPanel.add(lblProtocol);

        JLabel lblStatusWord = new JLabel(Lang.STATUS[Lang.lang] + ":");
        lblStatusWord.setBounds(10, 76, 94, 15);
        sockPanel.add(lblStatusWord);

        lblStatus = new JLabel("");
        lblStatus.setHorizontalAlignment(SwingConstants.RIGHT);
        lblStatus.setBounds(181, 76, 117, 15);
        sockPanel.add(lblStatus);

        lblSpecConnectIp = new JLabel(Lang.CLIENTIP[Lang.lang] + ":");
        lblSpecConnectIp.setBounds(10, 101, 94, 15);
        sockPanel.add(lblSpecConnectIp);

        lblConnectIp = new JLabel("");
        lblConnectIp.setHorizontalAlignment(SwingConstants.RIGHT);
        lblConnectIp.setBounds(114, 101, 184, 15);
        sockPanel.add(lblConnectIp);

        contentPanel.add(sockPanel);

        lblSockRecvByte = new JLabel("");
        lblSockRecvByte.setBounds(10, 126, 150, 15);
        sockPanel.add(lblSockRecvByte);

        lblSockRecvFrame = new JLabel("");
        lblSockRecvFrame.setBounds(170, 126, 128, 15);
        sockPanel.add(lblSockRecvFrame);

        lblSockSendByte = new JLabel("");
        lblSockSendByte.setBounds(10, 151, 150, 15);
        sockPanel.add(lblSockSendByte);

        lblSockSendFrame = new JLabel("");
        lblSockSendFrame.setBounds(170, 151, 128, 15);
        sockPanel.add(lblSockSendFrame);

        lblSockFailByte = new JLabel("");
        lblSockFailByte.setBounds(10, 176, 150, 15);
        sockPanel.add(lblSockFailByte);

        lblSockFailFrame = new JLabel("");
        lblSockFailFrame.setBounds(170, 176, 128, 15);
        sockPanel.add(lblSockFailFrame);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(null);
        buttonPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "",
                TitledBorder.LEADING, TitledBorder.TOP, null, null));
        buttonPanel.setBounds(559, 299, 293, 87);
        contentPanel.add(buttonPanel);

        JButton btnReload = new JButton(Lang.RELOAD[Lang.lang]);
        // Asks for confirmation first. Only alert state 1 sends the reload command; any other
        // state just prints a cancel message.
        btnReload.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DlgAlert alert = new DlgAlert(DlgStatusWifi.instance.getBounds(), 3,
                        Lang.ALERTCONFIRM[Lang.lang], Lang.ALERTRELOAD[Lang.lang], new DlgAlertCB() {
                    public void cb(int state) {
                        if (state == 1) {
                            // Sends the reload command with a 3000 argument. On callback state 0
                            // it logs the MAC and hides the dialog through the static instance.
                            device.doReload(3000, new JcmdCB() {
                                public void cb(int state) {

                                    if (state == 0) {
                                        logger.info("Reload Device " + device.status.mac);

                                        DlgStatusWifi.instance.setVisible(false);
                                    }

                                    // Runs after the state check, so the device's socket is
                                    // deleted whether the reload succeeded or not.
                                    device.deleteSocket();
                                }
                            });
                        }
                        else {
                            System.out.println("Alert Canceled");
                        }
                    }
                });
                alert.setVisible(true);
            }
        });
        // Reload stays disabled for devices whose status marks the configuration as protected.
        // Restart and Edit are not affected.
        if (dev.status.cfgProtected)
            btnReload.setEnabled(false);
        btnReload.setBounds(10, 15, 138, 23);
        buttonPanel.add(btnReload);

        JButton btnRestart = new JButton(Lang.RESTART[Lang.lang]);
        btnRestart.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DlgAlert alert = new DlgAlert(DlgStatusWifi.instance.getBounds(), 3,
                        Lang.ALERTCONFIRM[Lang.lang], Lang.ALERTRESTART[Lang.lang], new DlgAlertCB() {
                    public void cb(int state) {
                        if (state == 1) {

                            // Passes no callback, so the log line and hiding the dialog follow at
                            // once, without waiting for any result from the device.
                            device.doRestart(3000, null);

                            logger.info("Reload Device " + device.status.mac);

                            DlgStatusWifi.instance.setVisible(false);
                        }
                        else {
                            System.out.println("Alert Canceled");
                        }
                    }
                });
                alert.setVisible(true);
            }
        });
        btnRestart.setBounds(10, 50, 138, 23);
        buttonPanel.add(btnRestart);

        JButton btnEdit = new JButton(Lang.EDIT[Lang.lang]);
        btnEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Opens the edit dialog at this dialog's bounds. dev is the same object _init
                // stores in device, so the log line names the same device.
                DlgHelper.showDlgEdit(dev, DlgStatusWifi.this.getBounds());

                logger.info("To Edit Device " + device.status.mac);
            }
        });
        btnEdit.setBounds(175, 16, 104, 57);
        buttonPanel.add(btnEdit);

        JPanel networkPanel = new JPanel();
        networkPanel.setBounds(559, 10, 293, 176);
        contentPanel.add(networkPanel);
        networkPanel.setLayout(null);
        networkPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.NETWORK[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));

        JLabel lblIpAddressWord = new JLabel(Lang.IPADRESS[Lang.lang] + ":");
        lblIpAddressWord.setBounds(10, 76, 77, 15);
        networkPanel.add(lblIpAddressWord);

        lblIpAddress = new JLabel("");
        lblIpAddress.setHorizontalAlignment(SwingConstants.RIGHT);
        lblIpAddress.setBounds(156, 76, 123, 15);
        networkPanel.add(lblIpAddress);

        JLabel lblGatewayWord = new JLabel(Lang.GATEWAY[Lang.lang] + ":");
        lblGatewayWord.setBounds(10, 126, 77, 15);
        networkPanel.add(lblGatewayWord);

        lblGateway = new JLabel("");
        lblGateway.setHorizontalAlignment(SwingConstants.RIGHT);
        lblGateway.setBounds(156, 126, 123, 15);
        networkPanel.add(lblGateway);

        JLabel lblHostNameWord = new JLabel(Lang.HOSTNAME[Lang.lang] + ":");
        lblHostNameWord.setBounds(10, 27, 77, 15);
        networkPanel.add(lblHostNameWord);

        lblHostName = new JLabel("");
        lblHostName.setHorizontalAlignment(SwingConstants.RIGHT);
        lblHostName.setBounds(156, 27, 123, 15);
        networkPanel.add(lblHostName);

        JLabel lblMaskWord = new JLabel(Lang.MASK[Lang.lang] + ":");
        lblMaskWord.setBounds(10, 101, 77, 15);
        networkPanel.add(lblMaskWord);

        lblMask = new JLabel("");
        lblMask.setHorizontalAlignment(SwingConstants.RIGHT);
        lblMask.setBounds(156, 101, 123, 15);
        networkPanel.add(lblMask);

        JLabel lblMacWord = new JLabel(Lang.MAC[Lang.lang] + ":");
        lblMacWord.setBounds(10, 151, 96, 15);
        networkPanel.add(lblMacWord);

        lblMac = new JLabel("");
        lblMac.setHorizontalAlignment(SwingConstants.RIGHT);
        lblMac.setBounds(156, 151, 123, 15);
        networkPanel.add(lblMac);

        JLabel lblDhcpWord = new JLabel(Lang.DHCP[Lang.lang] + ":");
        lblDhcpWord.setBounds(10, 52, 77, 15);
        networkPanel.add(lblDhcpWord);

        lblDhcpEn = new JLabel("");
        lblDhcpEn.setHorizontalAlignment(SwingConstants.RIGHT);
        lblDhcpEn.setBounds(156, 52, 123, 15);
        networkPanel.add(lblDhcpEn);

        // Built for every device but added to the content panel only when the product check below
        // passes. Its labels are still updated by viewUpdate when the panel is not shown.
        JPanel pnlWiFi = new JPanel();
        pnlWiFi.setLayout(null);
        pnlWiFi.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "WiFi",
                TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        pnlWiFi.setBounds(559, 192, 293, 94);

        JLabel lblWifiStateWord = new JLabel(Lang.STATE[Lang.lang] + ":");
        lblWifiStateWord.setBounds(14, 32, 77, 15);
        pnlWiFi.add(lblWifiStateWord);

        // Starts with the Wi-Fi values already held in dev.status, before the fresh status request
        // made in _init completes.
        lblWifiState = new JLabel(dev.status.wifiStatus);
        lblWifiState.setHorizontalAlignment(SwingConstants.RIGHT);
        lblWifiState.setBounds(79, 32, 204, 15);
        pnlWiFi.add(lblWifiState);

        JLabel lblWifiRssiWord = new JLabel(Lang.RSSI[Lang.lang] + ":");
        lblWifiRssiWord.setBounds(14, 59, 144, 15);
        pnlWiFi.add(lblWifiRssiWord);

        lblWifiRssi = new JLabel(dev.status.wifiRssi + "");
        lblWifiRssi.setHorizontalAlignment(SwingConstants.RIGHT);
        lblWifiRssi.setBounds(167, 59, 116, 15);
        pnlWiFi.add(lblWifiRssi);

        /* 如果是4G设备，则网络设置不显示Wi-Fi信息 */
        if (!dev.status.productID.equalsIgnoreCase("EG46"))
            contentPanel.add(pnlWiFi);

        _init(dev);
    }

    /**
     * Finishes setup after the widgets exist. It stores the device, publishes this dialog as the
     * shared instance, picks the product picture and fills the UART chooser. It then requests live
     * status asynchronously. Setting inited before the combo models are filled lets the listener
     * refresh the UART labels as soon as items appear.
     */
    private void _init(Device dev) {
        device = dev;

        instance = this;
        inited = true;

        String picFold = Resource.resFold + "Pictures/";
        Prof prof = Prof.sharedInstance();
        // Customised profiles look for a custom picture folder under three capitalisations, in the
        // order shown; the first that exists wins. If none exists, or the profile is not
        // customised, the default Pictures folder is kept.
        if (prof.customized) {
            if (EUtil.foldExist(Resource.resFold + "PicCust/")) {
                picFold = Resource.resFold + "PicCust/";
			} else if (EUtil.foldExist(Resource.resFold + "Piccust/")) {
                picFold = Resource.resFold + "Piccust/";
			} else if (EUtil.foldExist(Resource.resFold + "piccust/")) {
                picFold = Resource.resFold + "piccust/";
            }
        }

        // DevType.pictureFile maps the product ID and customer ID to a file name inside the chosen
        // folder.
        lblProductPic.setIcon(new ImageIcon(picFold + DevType
                .pictureFile(device.status.productID, device.status.custID)));

        // One entry per UART status record, numbered from 1. For example, two records give "UART
        // 1" and "UART 2", and index 0 selects the first record.
        String[] list = new String[dev.status.uartStatus.length];
        for (int i = 0; i < dev.status.uartStatus.length; ++i) {
            list[i] = "UART " + (i + 1);
        }
        combUartNo.setModel(new DefaultComboBoxModel<>(list));
        combUartNo.setSelectedIndex(0);

        // With a single UART there is nothing to choose, so the chooser is shown but disabled.
        if (list.length == 1) {
            combUartNo.setEnabled(false);
        } else {
            combUartNo.setEnabled(true);
        }

        // 先删除设备的通信Client
        device.deleteSocket(false);

        // Shows the waiting view over this dialog with a 25000 argument and the device MAC. It is
        // hidden again in both branches of the status callback below.
        Waiting.showView(this.getBounds(), 25000, this, device.status.mac);
        // The status request runs 500 ms later on a java.util.Timer thread, so the constructor
        // returns without waiting for the device.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // Requests status with a 5000 argument; the callback reports state 0 on success.
                device.doGetStatus(5000, new JcmdCB() {
                    public void cb(int state) {
                        // On state 0 the labels are filled from the refreshed device.status before
                        // the waiting view is removed.
                        if (state == 0) {
                            viewUpdate();

                            Waiting.hideView();
                        }
                        else {
                            // On any other state the waiting view is removed, a connection-failed
                            // alert is shown, and then this dialog is hidden.
                            DlgAlert alert = new DlgAlert(getBounds(), 1, Lang.ALERTCONNFAILED[Lang.lang], Lang.ALERTDOAGAIN[Lang.lang], null);
                            Waiting.hideView();
                            alert.setVisible(true);
                            DlgStatusWifi.this.setVisible(false);
                        }
                    }
                });
            }
        }, 500);
    }

    /**
     * Copies the current device.status into every label. It is called after a successful status
     * request, so it assumes uartStatus has an entry for the selected UART index.
     */
    public void viewUpdate() {
        // A non-empty customer ID takes precedence over the product ID. A null or empty customer
        // ID falls back to the product ID.
        if (device.status.custID != null && !device.status.custID.equals(""))
            lblProductID.setText(device.status.custID);
        else
            lblProductID.setText(device.status.productID);

        lblSwVersion.setText(device.status.swVer);
        lblSystemTime.setText(device.status.systemTime);
        lblIpAddress.setText(device.status.ipAddress);
        lblGateway.setText(device.status.gateWay);
        lblHostName.setText(device.status.hostName);
        lblMask.setText(device.status.mask);
        lblMac.setText(device.status.mac);
        lblDhcpEn.setText(device.status.dhcpEn ? "Enable" : "Disable");

        // Uses whatever UART is selected in the chooser, so the counters shown match the combo
        // box. The same label-filling steps appear in combUartNoChanged.
        int uartNo = combUartNo.getSelectedIndex();
        lblConfig.setText(Lang.CONFIG[Lang.lang] + ": " + device.status.uartStatus[uartNo].uartCfg);
        lblUartRecvByte.setText(Lang.RECVBYTES[Lang.lang] + ": " + device.status.uartStatus[uartNo].uartRecvByte);
        lblUartRecvFrame.setText(Lang.RECVFRAMES[Lang.lang] + ": " + device.status.uartStatus[uartNo].uartRecvFrame);
        lblUartSendByte.setText(Lang.SENDBYTES[Lang.lang] + ": " + device.status.uartStatus[uartNo].uartSendByte);
        lblUartSendFrame.setText(Lang.SENDFRAMES[Lang.lang] + ": " + device.status.uartStatus[uartNo].uartSendFrame);
        lblUartFailByte.setText(Lang.FAILBYTES[Lang.lang] + ": " + device.status.uartStatus[uartNo].uartFailByte);
        lblUartFailFrame.setText(Lang.FAILFRAMES[Lang.lang] + ": " + device.status.uartStatus[uartNo].uartFailFrame);

        // The socket chooser is rebuilt on each refresh. With no names, the old model and socket
        // labels are left as they were.
        this.strSockName = DevHelper.getStatusStrSockName(device);
        if (strSockName.length > 0) {
            combSockName.setModel(new DefaultComboBoxModel<>(this.strSockName));
            combSockName.setSelectedIndex(0);
            // Refreshes the socket labels directly, because selecting an index that is already
            // selected fires no item event.
            combSockNameChanged(device);

        }

        /* Wi-Fi */
        lblWifiState.setText(device.status.wifiStatus);
        lblWifiRssi.setText(device.status.wifiRssi + "");

        /* UpTime、FreeMemory、Maxblock等各种 */
        showVarious();
    }

    /**
     * Decides what the four variable system rows show. Mobile-network products get ICCID, IMEI,
     * IMSI and cell state. Others get uptime, free memory and max block size, with the cell row
     * cleared. Both branches set captions as well as values, so a refresh always leaves each row's
     * caption matching its value.
     */
    private void showVarious() {
		if (DevType.isSupportMobileNet(device.status.productID)) { // 如果是4G设备
            lblTxtUpTime.setText("ICCID:");
            lblUpTime.setText(device.status.iccid);

            lblTotalFreeMemory.setText("IMEI:");
            lblFreeMemory.setText(device.status.imei);

            lblTxtMBSize.setText("IMSI:");
            lblMaxBlockSize.setText(device.status.imsi);

            lblTxtCellState.setText(Lang.CELLSTATE[Lang.lang] + ":");
            lblCellState.setText(_4GState());
        }
        else {
            lblTxtUpTime.setText(Lang.UPTIME[Lang.lang] + ":");
            lblUpTime.setText(device.status.upTime);

            lblTotalFreeMemory.setText(Lang.FREEMEMORY[Lang.lang] + ":");
            lblFreeMemory.setText(device.status.freeMemory + "");

            lblTxtMBSize.setText(Lang.MAXBLOCKSIZE[Lang.lang] + ":");
            lblMaxBlockSize.setText(device.status.maxBlockSize + "");

            lblTxtCellState.setText("");
            lblCellState.setText("");
        }
    }

    /**
     * Builds the cell-state text by checking conditions in order, and the first match wins.
     * _4GEnable 0 gives "Disable" before the SIM is checked; a missing SIM gives "No SIM" even
     * when _4GEnable is 2. Otherwise the radio name and signal are joined, for example radio "LTE"
     * and signal 20 give "LTE 20".
     */
    private String _4GState() {
        if (device.status._4GEnable == 0)
            return "Disable";
        if (!device.status.simReady)
            return "No SIM";
        if (device.status._4GEnable == 2)
            return "Offline";
        // The radio name is compared ignoring case, so "unknown" also returns the fixed text
        // "UNKNOWN".
        if (device.status.radio.equalsIgnoreCase("UNKNOWN"))
            return "UNKNOWN";
        return device.status.radio + " " + device.status._4GSignal;
    }

    /**
     * Refreshes the UART counter labels for the newly selected UART. The dev argument is not read;
     * the stored device field is used instead.
     */
    private void combUartNoChanged(Device dev) {
        if (!inited)
            return;

        // The index selects the uartStatus record directly, because the chooser entries were built
        // one per record in the same order.
        int uartNo = combUartNo.getSelectedIndex();
        lblConfig.setText(Lang.CONFIG[Lang.lang] + ": " + device.status.uartStatus[uartNo].uartCfg);
        lblUartRecvByte.setText(Lang.RECVBYTES[Lang.lang] + ": " + device.status.uartStatus[uartNo].uartRecvByte);
        lblUartRecvFrame.setText(Lang.RECVFRAMES[Lang.lang] + ": " + device.status.uartStatus[uartNo].uartRecvFrame);
        lblUartSendByte.setText(Lang.SENDBYTES[Lang.lang] + ": " + device.status.uartStatus[uartNo].uartSendByte);
        lblUartSendFrame.setText(Lang.SENDFRAMES[Lang.lang] + ": " + device.status.uartStatus[uartNo].uartSendFrame);
        lblUartFailByte.setText(Lang.FAILBYTES[Lang.lang] + ": " + device.status.uartStatus[uartNo].uartFailByte);
        lblUartFailFrame.setText(Lang.FAILFRAMES[Lang.lang] + ": " + device.status.uartStatus[uartNo].uartFailFrame);
    }

    /**
     * Fills the socket labels from the sockStatusList entry at the chosen index.
     */
    private void combSockNameChanged(Device dev) {
        if (!inited)
            return;

        int num = dev.status.sockStatusList.size();
        int sel = combSockName.getSelectedIndex();
        // An index outside the list falls back to the first socket. For example, -1 when nothing
        // is selected, or 3 when the list has two entries, both show entry 0.
        if (sel < 0 || sel >= num)
            sel = 0;

        SockStatus sock = dev.status.sockStatusList.get(sel);
        lblProtocol.setText(sock.protocol);
        lblStatus.setText(sock.status);
		// Server-side protocols label the peer address as client IP; every other protocol labels
		// it as server IP.
		if (sock.protocol.equals("TCP-SERVER") || sock.protocol.equals("UDP-SERVER") || sock.protocol.equals("TELNETD")) {
            // Update the "Client IP"
            lblSpecConnectIp.setText(Lang.CLIENTIP[Lang.lang] + ": ");
        } else {
            lblSpecConnectIp.setText(Lang.SERVERIP[Lang.lang] + ": ");
        }
		// For ALI-IOT both the caption and the address are hidden. Other protocols make them
		// visible again, since a previous selection may have hidden them, and show the socket's
		// clientIp under whichever caption was chosen above.
		if (sock.protocol.equals("ALI-IOT")) {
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

    /**
     * Shows a timeout alert naming the device MAC, filled into the localised format string.
     * Whatever state the alert returns, its callback hides the dialog held in the static instance.
     */
    public void showAlertTimeout() {
        String word = String.format(Lang.ALERTDEVICETIMEOUT[Lang.lang], device.status.mac);

        DlgAlert alert = new DlgAlert(this.getBounds(), 1, Lang.ALERT[Lang.lang],
                word, new DlgAlertCB() {
            public void cb(int state) {
                DlgStatusWifi.instance.setVisible(false);
            }
        });
        alert.setVisible(true);
    }
}
