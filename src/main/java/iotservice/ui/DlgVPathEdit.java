/*
 * A modal Swing dialog that creates one virtual path for the device whose MAC it is given. It has
 * four tabs: a virtual serial port, a pass-through socket, a device-to-device link and a virtual
 * network. The constructor builds the widgets, then init fills the route lists, the peer picker
 * and the high-throughput checkboxes from the device's state. Each Confirm button runs a chain of
 * checks, builds the path object, registers the serial, pass-through and network paths with
 * VPathManager, and asks the device to add the path. The success callback saves, refreshes dialogs
 * and hides this dialog. The outcome is left in newVPath, and plcSupport is shared by all three
 * high-throughput checkboxes.
 */
package iotservice.ui;

import iotservice.device.DevHelper;
import iotservice.device.DevManager;
import iotservice.device.DevType;
import iotservice.device.Device;
import iotservice.device.jcmd.JcmdCB;
import iotservice.device.setup.SockSetup;
import iotservice.device.vpath.VCom;
import iotservice.device.vpath.VComDriverService;
import iotservice.device.vpath.VNet;
import iotservice.device.vpath.VPath;
import iotservice.device.vpath.VPathD2D;
import iotservice.device.vpath.VPathManager;
import iotservice.device.vpath.VThrough;
import iotservice.device.vpath.VcomEnum;
import iotservice.main.Resource;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import util.EUtil;
import util.Lang;

public class DlgVPathEdit  extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField txtVComName;
	private JComboBox <String>combVComSerialPort;
	private JComboBox<String> combVComRout;
	
	private JTextField txtVThName;
	private JComboBox<String> combVThProto;

	private JTextField txtVThServAddr;
	private JTextField txtVThServPort;
	private JComboBox<String> combVThRout;
	
	private JTextField txtD2DSockName;
	private JComboBox<String> combDevSelect;
	private JTextArea txtD2DMacList;
	private JComboBox<String> combD2DRout;
	/**
	 * MAC of the device being edited. Every add method looks the device up again through
	 * DevManager by this value and returns silently if it is no longer found.
	 */
	private String devMac;
	
	/**
	 * Set by each constructor call, so it points at the most recently built dialog. The
	 * asynchronous callbacks hide the dialog through it rather than through an inner-class
	 * reference.
	 */
	public static DlgVPathEdit instance = null;
	/**
	 * Result for the caller: the created path after a successful device reply, or null after
	 * Cancel or a failed add. Because the dialog is modal, a caller's setVisible(true) returns
	 * only once a handler hides it, so the value is read after that.
	 */
	public VPath newVPath = null;
	private JTextField txtLocalPort;
	private JCheckBox chckVcomHighThroughput;
	private JCheckBox chckVthHighThroughput;
	//0: not supported
	//1: supported, needs authorization
	//2: authorized
	private int plcSupport = 0;
	private JTextField txtVNetName;
	private JTextField txtDTUIp;
	private JTextField txtVNetIp;
	private JTextField txtPLCIp;
	private JTextField txtVNetMask;
	private JCheckBox chckVnetHighThroughput;
	
	/**
	 * Create the dialog.
	 */
	public DlgVPathEdit(Rectangle bounds, String devMac) {
		// The static reference is taken first so that later callbacks can reach this dialog.
		instance = this;
		this.devMac = devMac;
		
		this.setTitle(Lang.VPATHEDIT[Lang.lang]);

		setResizable(false);
		setModal(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold + "iot_title.png"));
		// The first call only fixes the 436 by 311 size; uiBoundFit then places that size around
		// the centre of the caller's bounds.
		setBounds(100, 100, 436, 311);
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), this.getBounds()));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Absolute layout: every component below is positioned by its own setBounds call.
		contentPanel.setLayout(null);
		
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.setBounds(0, 0, 418, 264);
		contentPanel.add(tabbedPane);
		
		JPanel pnlVCom = new JPanel();
		tabbedPane.addTab(Lang.VCOM[Lang.lang], null, pnlVCom, null);
		pnlVCom.setLayout(null);
		
		JLabel lblVcomName = new JLabel(Lang.VCOMNAME[Lang.lang] + ":");
		lblVcomName.setBounds(24, 15, 95, 18);
		pnlVCom.add(lblVcomName);
		
		txtVComName = new JTextField();
		txtVComName.setBounds(133, 12, 266, 24);
		pnlVCom.add(txtVComName);
		txtVComName.setColumns(10);

		JLabel lblSerailPort = new JLabel(Lang.SERIALPORT[Lang.lang] + ":");
		lblSerailPort.setBounds(24, 52, 105, 18);
		pnlVCom.add(lblSerailPort);
		
		// Entries start as plain "COM1" to "COM1000". vcomDriverCB later rewrites some of them,
		// and addVCom relies on the plain form containing no space.
		String []comList = comListGenerate();
		
		combVComSerialPort = new JComboBox<String>();
		combVComSerialPort.setModel(new DefaultComboBoxModel<String>(comList));
		combVComSerialPort.setBounds(247, 49, 152, 24);
		pnlVCom.add(combVComSerialPort);
		
		JLabel lblRout = new JLabel(Lang.ROUT[Lang.lang] + ":");
		lblRout.setBounds(24, 92, 105, 18);
		pnlVCom.add(lblRout);
		
		combVComRout = new JComboBox<String>();
		combVComRout.setBounds(247, 89, 152, 24);
		pnlVCom.add(combVComRout);
		
		JButton btnVComCancel = new JButton(Lang.CANCEL[Lang.lang]);
		btnVComCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clearing the result before hiding tells the caller that nothing was created. The
				// other Cancel buttons follow the same pattern.
				newVPath = null;
				setVisible(false);
			}
		});
		btnVComCancel.setBounds(286, 192, 113, 27);
		pnlVCom.add(btnVComCancel);
		
		JButton btnVComConfirm = new JButton(Lang.CONFIRM[Lang.lang]);
		btnVComConfirm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				addVCom();
			}
		});
		btnVComConfirm.setBounds(159, 192, 113, 27);
		pnlVCom.add(btnVComConfirm);
		
		chckVcomHighThroughput = new JCheckBox(Lang.HIGHTHROUGHPUT[Lang.lang]);
		chckVcomHighThroughput.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Only a newly ticked box is examined. With plcSupport 1 the device must pass the
				// whitelist; otherwise an alert is shown and the tick is undone. Passing promotes
				// plcSupport to 2, so later clicks on any of the three boxes skip the check. With
				// plcSupport 0 the box is unticked and disabled for the rest of the dialog's life.
				if(chckVcomHighThroughput.isSelected()){
					if(plcSupport == 1){
						if(!VPath.plcWhiteList(devMac)){
							DlgAlert dlg = new DlgAlert(getBounds(), 2, Lang.INFOMATION[Lang.lang], Lang.NEEDAUTHOR[Lang.lang], null);
							dlg.setVisible(true);
							chckVcomHighThroughput.setSelected(false);
							return;
						}else{
							plcSupport = 2;
						}
					}else if(plcSupport == 0){
						chckVcomHighThroughput.setSelected(false);
						chckVcomHighThroughput.setEnabled(false);
					}
				}
			}
		});
		chckVcomHighThroughput.setBounds(24, 143, 375, 27);
		pnlVCom.add(chckVcomHighThroughput);
		
		JPanel pnlVThrough = new JPanel();
		tabbedPane.addTab(Lang.VTHROUGH[Lang.lang], null, pnlVThrough, null);
		pnlVThrough.setLayout(null);
		
		JLabel lblVthoughName = new JLabel(Lang.VTHNAME[Lang.lang] + ":");
		lblVthoughName.setBounds(24, 13, 95, 18);
		pnlVThrough.add(lblVthoughName);
		
		txtVThName = new JTextField();
		txtVThName.setColumns(10);
		txtVThName.setBounds(148, 10, 251, 24);
		pnlVThrough.add(txtVThName);
		
		JButton btnVThConfirm = new JButton(Lang.CONFIRM[Lang.lang]);
		btnVThConfirm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				addVThrough();
			}
		});
		btnVThConfirm.setBounds(159, 192, 113, 27);
		pnlVThrough.add(btnVThConfirm);
		
		JButton btnVThCancel = new JButton(Lang.CANCEL[Lang.lang]);
		btnVThCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				newVPath = null;
				setVisible(false);
			}
		});
		btnVThCancel.setBounds(286, 192, 113, 27);
		pnlVThrough.add(btnVThCancel);
		
		
		JLabel lblSockProtocol = new JLabel(Lang.PROTO[Lang.lang] + ":");
		lblSockProtocol.setBounds(24, 44, 118, 18);
		pnlVThrough.add(lblSockProtocol);

		combVThProto = new JComboBox<String>();
		// These three fixed entries define the index-to-protocol mapping used by the listener
		// below and by addVThrough.
		combVThProto.setModel(new DefaultComboBoxModel<String>(new String[] {"TCP-SERVER", "TCP-CLIENT", "UDP"}));
		combVThProto.setBounds(247, 41, 152, 24);
		// Index 0 is TCP-SERVER, 1 is TCP-CLIENT and 2 is UDP. The server address is editable for
		// client and UDP, and the local port only for UDP. The state is recomputed from the
		// current index on every event, so both deselect and select events leave the fields
		// consistent.
		combVThProto.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				int type = combVThProto.getSelectedIndex();
				if(type == 1 || type == 2){
					EUtil.textEnable(txtVThServAddr);
				}else{
					EUtil.textDisable(txtVThServAddr);
				}
				if(type == 2){
					EUtil.textEnable(txtLocalPort);
				}else{
					EUtil.textDisable(txtLocalPort);
				}
			}
		});
		pnlVThrough.add(combVThProto);
		
		JLabel lblServerAddress = new JLabel(Lang.SERVADDR[Lang.lang] + ":");
		lblServerAddress.setBounds(24, 75, 129, 18);
		pnlVThrough.add(lblServerAddress);
		
		txtVThServAddr = new JTextField();
		txtVThServAddr.setColumns(10);
		txtVThServAddr.setBounds(142, 72, 257, 24);
		// Starts disabled because TCP-SERVER, index 0, is the initial selection.
		EUtil.textDisable(txtVThServAddr);
		pnlVThrough.add(txtVThServAddr);
		
		JLabel lblServerPort = new JLabel(Lang.SERVPORT[Lang.lang] + ":");
		lblServerPort.setBounds(24, 106, 113, 18);
		pnlVThrough.add(lblServerPort);
		
		txtVThServPort = new JTextField();
		txtVThServPort.setColumns(10);
		txtVThServPort.setBounds(142, 103, 69, 24);
		pnlVThrough.add(txtVThServPort);
		
		JLabel lblVThRout = new JLabel(Lang.ROUT[Lang.lang] + ":");
		lblVThRout.setBounds(24, 137, 105, 18);
		pnlVThrough.add(lblVThRout);
		
		combVThRout = new JComboBox<String>();
		combVThRout.setBounds(247, 134, 152, 24);
		pnlVThrough.add(combVThRout);
		
		JLabel lblLocalPort = new JLabel(Lang.LOCALPORT[Lang.lang] + ":");
		lblLocalPort.setBounds(231, 106, 95, 18);
		pnlVThrough.add(lblLocalPort);
		
		txtLocalPort = new JTextField();
		// Disabled for the same reason; only the UDP choice enables it.
		txtLocalPort.setEnabled(false);
		txtLocalPort.setEditable(false);
		txtLocalPort.setColumns(10);
		txtLocalPort.setBounds(330, 103, 69, 24);
		pnlVThrough.add(txtLocalPort);
		
		chckVthHighThroughput = new JCheckBox(Lang.HIGHTHROUGHPUT[Lang.lang]);
		chckVthHighThroughput.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(chckVthHighThroughput.isSelected()){
					if(plcSupport == 1){
						if(!VPath.plcWhiteList(devMac)){
							DlgAlert dlg = new DlgAlert(getBounds(), 2, Lang.INFOMATION[Lang.lang], Lang.NEEDAUTHOR[Lang.lang], null);
							dlg.setVisible(true);
							chckVthHighThroughput.setSelected(false);
							return;
						}else{
							plcSupport = 2;
						}
					}else if(plcSupport == 0){
						chckVthHighThroughput.setSelected(false);
						chckVthHighThroughput.setEnabled(false);
					}
				}
			}
		});
		chckVthHighThroughput.setBounds(24, 161, 375, 27);
		pnlVThrough.add(chckVthHighThroughput);
		
		JPanel pnlD2D = new JPanel();
		tabbedPane.addTab(Lang.VPD2D[Lang.lang], null, pnlD2D, null);
		pnlD2D.setLayout(null);
		
		JLabel lblD2DName = new JLabel(Lang.D2DNAME[Lang.lang] + ":");
		lblD2DName.setBounds(24, 16, 95, 18);
		pnlD2D.add(lblD2DName);
		
		txtD2DSockName = new JTextField();
		txtD2DSockName.setColumns(10);
		txtD2DSockName.setBounds(167, 13, 232, 24);
		pnlD2D.add(txtD2DSockName);
		
		JButton btnD2DConfirm = new JButton(Lang.CONFIRM[Lang.lang]);
		// Confirm and Cancel on this tab use separate listener classes that receive this dialog.
		btnD2DConfirm.addActionListener(new DlgVPathEditClosure8(this));
		btnD2DConfirm.setBounds(159, 192, 113, 27);
		pnlD2D.add(btnD2DConfirm);
		
		JButton btnD2DCancel = new JButton(Lang.CANCEL[Lang.lang]);
		btnD2DCancel.addActionListener(new DlgVPathEditClosure9(this));
		btnD2DCancel.setBounds(286, 192, 113, 27);
		pnlD2D.add(btnD2DCancel);
		
		JLabel lblD2DRout = new JLabel(Lang.ROUT[Lang.lang] + ":");
		lblD2DRout.setBounds(24, 152, 105, 18);
		pnlD2D.add(lblD2DRout);
		
		combD2DRout = new JComboBox<String>();
		combD2DRout.setBounds(247, 149, 152, 24);
		pnlD2D.add(combD2DRout);
		
		JLabel lblSelectDev = new JLabel(Lang.SELECTDEV[Lang.lang] + ":");
		lblSelectDev.setBounds(24, 53, 95, 18);
		pnlD2D.add(lblSelectDev);
		
		combDevSelect = new JComboBox<String>();
		combDevSelect.setBounds(167, 50, 160, 24);
		pnlD2D.add(combDevSelect);
		
		JButton btnAdd = new JButton(Lang.ADD[Lang.lang]);
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			    DevManager devMan = DevManager.sharedInstance();
				// This local devMac is the picked peer and shadows the field. The first picker
				// entry is the empty string added by init, so picking it does nothing.
				String devMac = (String)combDevSelect.getSelectedItem();
				if(EUtil.isBlank(devMac)){
					return;
				}
				Device dev = devMan.findDeviceByMac(devMac);
				if(dev != null){
					Waiting.showView(getBounds(), 7000, null, "");
					// The peer's configuration is fetched before the peer is added, with a 5000 ms
					// command timeout under a 7000 ms waiting view. The MAC is appended only when
					// the reply state is 0 and the peer's socket table is not full.
					dev.doGetConfig(5000, new JcmdCB(){
						@Override
						public void cb(int state) {
							Waiting.hideView();
							if(state == 0){
								if(!dev.isSocketFull()){
									String str = txtD2DMacList.getText();
									// Entries are separated by semicolons: an empty list becomes
									// "a", then adding "b" gives "a;b". The same MAC can be
									// appended more than once.
									if(!EUtil.isBlank(str)){
										str += ";";
									}
									str += devMac;
									txtD2DMacList.setText(str);
								}else{
									System.out.println("Device Socket >=5");
								}
							}
						}
					});
				}
			}
		});
		btnAdd.setBounds(335, 49, 64, 27);
		pnlD2D.add(btnAdd);
		
		
		txtD2DMacList = new JTextArea();
		txtD2DMacList.setLineWrap(true);
		txtD2DMacList.setBounds(24, 78, 375, 61);
		pnlD2D.add(txtD2DMacList);
		txtD2DMacList.setText("");
		
		JPanel pnlVNet = new JPanel();
		tabbedPane.addTab(Lang.VNET[Lang.lang], null, pnlVNet, null);
		pnlVNet.setLayout(null);
		
		JLabel lblVnetName = new JLabel(Lang.VNETNAME[Lang.lang] + ":");
		lblVnetName.setBounds(20, 16, 95, 18);
		pnlVNet.add(lblVnetName);
		
		txtVNetName = new JTextField();
		txtVNetName.setColumns(10);
		txtVNetName.setBounds(144, 13, 251, 24);
		pnlVNet.add(txtVNetName);
		
		JLabel lblDtuIp = new JLabel("DTU IP:");
		lblDtuIp.setBounds(20, 76, 129, 18);
		pnlVNet.add(lblDtuIp);
		
		txtDTUIp = new JTextField();
		txtDTUIp.setColumns(10);
		txtDTUIp.setBounds(144, 73, 251, 24);
		pnlVNet.add(txtDTUIp);
		
		chckVnetHighThroughput = new JCheckBox(Lang.HIGHTHROUGHPUT[Lang.lang]);
		chckVnetHighThroughput.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Follows the same rule as the serial-port box. However, init never sets this box,
				// so it starts enabled and unticked whatever plcSupport is; the first tick with
				// plcSupport 0 disables it.
				if(chckVnetHighThroughput.isSelected()){
					if(plcSupport == 1){
						if(!VPath.plcWhiteList(devMac)){
							DlgAlert dlg = new DlgAlert(getBounds(), 2, Lang.INFOMATION[Lang.lang], Lang.NEEDAUTHOR[Lang.lang], null);
							dlg.setVisible(true);
							chckVnetHighThroughput.setSelected(false);
							return;
						}else{
							plcSupport = 2;
						}
					}else if(plcSupport == 0){
						chckVnetHighThroughput.setSelected(false);
						chckVnetHighThroughput.setEnabled(false);
					}
				}
			}
		});
		chckVnetHighThroughput.setBounds(20, 163, 375, 27);
		pnlVNet.add(chckVnetHighThroughput);
		
		JButton btnVNetConfirm = new JButton(Lang.CONFIRM[Lang.lang]);
		btnVNetConfirm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				addVNet();
			}
		});
		btnVNetConfirm.setBounds(155, 195, 113, 27);
		pnlVNet.add(btnVNetConfirm);
		
		JButton btnVNetCancel = new JButton(Lang.CANCEL[Lang.lang]);
		btnVNetCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				newVPath = null;
				setVisible(false);
			}
		});
		btnVNetCancel.setBounds(282, 195, 113, 27);
		pnlVNet.add(btnVNetCancel);
		
		JLabel lblVnetIp = new JLabel("VNet IP:");
		lblVnetIp.setBounds(20, 46, 129, 18);
		pnlVNet.add(lblVnetIp);
		
		txtVNetIp = new JTextField();
		txtVNetIp.setColumns(10);
		txtVNetIp.setBounds(144, 43, 251, 24);
		pnlVNet.add(txtVNetIp);
		
		JLabel lblPlcIp = new JLabel("PLC IP:");
		lblPlcIp.setBounds(20, 106, 129, 18);
		pnlVNet.add(lblPlcIp);
		
		txtPLCIp = new JTextField();
		txtPLCIp.setColumns(10);
		txtPLCIp.setBounds(144, 103, 251, 24);
		pnlVNet.add(txtPLCIp);

		
		JLabel lblMask = new JLabel(Lang.MASK[Lang.lang] + ":");
		lblMask.setBounds(20, 136, 129, 18);
		pnlVNet.add(lblMask);
		
		txtVNetMask = new JTextField();
		txtVNetMask.setColumns(10);
		txtVNetMask.setBounds(144, 133, 251, 24);
		pnlVNet.add(txtVNetMask);
		// Runs last because it fills the combo boxes and sets the checkboxes built above.
		init(devMac);
	}

	/**
	 * Loads the device-dependent choices. Precondition: devMac must resolve to a device, because
	 * dev is dereferenced here without a null check.
	 */
	private void init(String devMac){
	    DevManager devMan = DevManager.sharedInstance();
		Device dev = devMan.findDeviceByMac(devMac);
		// The serial-port tab lists UART routes. A list with one entry leaves nothing to choose,
		// so the combo is disabled.
		String [] strRout = DevHelper.getStrRoutUart(dev);
		combVComRout.setModel(new DefaultComboBoxModel<String>(strRout));
		combVComRout.setSelectedIndex(0);
		if(strRout.length == 1){
			combVComRout.setEnabled(false);
		}

		// The pass-through and device-to-device tabs share this one array as their route choices.
		strRout = DevHelper.getStrRoutNoLog(dev);
		combVThRout.setModel(new DefaultComboBoxModel<String>(strRout));
		combVThRout.setSelectedIndex(0);
		if(strRout.length == 1){
			combVThRout.setEnabled(false);
		}
		
		combD2DRout.setModel(new DefaultComboBoxModel<String>(strRout));
		combD2DRout.setSelectedIndex(0);
		if(strRout.length == 1){
			combD2DRout.setEnabled(false);
		}
		
		
		// Slot 0 is left empty so that no peer is picked by default, and the online MACs fill
		// slots 1 onward. For example, two online peers give a three-entry list.
		ArrayList<String>macArray = devMan.getOnlineMacList(devMac);
		String strMacList[] = new String [macArray.size() + 1];
		strMacList[0] = "";
		for(int i=0;i<macArray.size();i++){
			strMacList[i+1] = macArray.get(i);
		}
		combDevSelect.setModel(new DefaultComboBoxModel<String>(strMacList));
		combDevSelect.setSelectedIndex(0);
		
		VComDriverService vcomDriver = VComDriverService.sharedInstance();
		// Starts the virtual serial port enumeration. vcomDriverCB is public so that the
		// enumeration result can be handed back to this dialog.
		vcomDriver.driverEnumSend();
		
		// A local device never offers high throughput on the serial-port and pass-through tabs.
		// Otherwise there are three cases. A whitelisted device gets plcSupport 2 with both boxes
		// ticked. A device whose product ID and software version support high throughput gets 1,
		// with both boxes enabled but unticked. Any other device gets 0 with both boxes disabled.
		if(dev.isLocal == true){
			chckVcomHighThroughput.setSelected(false);
			chckVcomHighThroughput.setEnabled(false);
			chckVthHighThroughput.setSelected(false);
			chckVthHighThroughput.setEnabled(false);
		}else{
			if(VPath.plcWhiteList(devMac)){
				plcSupport = 2;
				chckVcomHighThroughput.setSelected(true);
				chckVcomHighThroughput.setEnabled(true);
				chckVthHighThroughput.setSelected(true);
				chckVthHighThroughput.setEnabled(true);
			}else if(DevType.supportHighThroughPut(dev.status.productID, dev.status.swVer)){
				plcSupport = 1;
				chckVcomHighThroughput.setSelected(false);
				chckVcomHighThroughput.setEnabled(true);
				chckVthHighThroughput.setSelected(false);
				chckVthHighThroughput.setEnabled(true);
			}else{
				plcSupport = 0;
				chckVcomHighThroughput.setSelected(false);
				chckVcomHighThroughput.setEnabled(false);
				chckVthHighThroughput.setSelected(false);
				chckVthHighThroughput.setEnabled(false);
			}
		}

		// The virtual network tab is prefilled with the device's LAN address and mask, so
		// vnetIpCheck has a matching network to compare against.
		txtDTUIp.setText(dev.sysSetup.lanIpAddr);
		txtVNetMask.setText(dev.sysSetup.lanMarsk);
	}
	
	/**
	 * Marks serial ports that cannot be used. The caller's list is extended in place with the
	 * ports already claimed by virtual paths, so both sources are handled in one pass.
	 */
	public void vcomDriverCB(ArrayList<VcomEnum> list){
		System.out.println("***Recv VCOM Enum!!!");
		VPathManager vpMan = VPathManager.sharedInstance();

		list.addAll(vpMan.getVComEnum());
		int num = list.size();
		for(int i=0;i<num;i++){
			VcomEnum vcomEnum = list.get(i);
			// Only an entry that is still exactly "COMn" is found. A port already relabelled
			// returns -1 and is left alone, so duplicate entries for one port are harmless.
			int tmp = findCombSerialPort("COM" + vcomEnum.comNo);
			if(tmp != -1){
				combVComSerialPort.removeItemAt(tmp);
				// Example: comNo 3 with type 0 replaces index 2, "COM3", with "COM3 Inavailable",
				// and any other type gives "COM3 VCOM Used". Removing and inserting at the same
				// index keeps the list order.
				if(vcomEnum.type == 0){
					combVComSerialPort.insertItemAt("COM" + vcomEnum.comNo + " Inavailable", tmp);
				}else{
					combVComSerialPort.insertItemAt("COM" + vcomEnum.comNo + " VCOM Used", tmp);
				}
			}
		}
	}
	
	/**
	 * Linear exact-match search over the serial-port combo. It returns the index, or -1 when no
	 * entry equals the given text.
	 */
	private int findCombSerialPort(String com){
		int num = combVComSerialPort.getItemCount();

		for(int i=0;i<num;i++){
			String tmp = combVComSerialPort.getItemAt(i);
			if(tmp.equals(com)){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Checks run in this order: the device exists, the name is not blank, no other device uses the
	 * name, and the port is not marked. Then a free device port is chosen, with a confirmation if
	 * the name already exists on this device. Nothing is sent unless the device's vpath index is
	 * within 1 to 6; outside that range the method returns with no message.
	 */
	private void addVCom(){

		DevManager devMan = DevManager.sharedInstance();
		Device dev = devMan.findDeviceByMac(devMac);
		if(dev == null){
			return;
		}
		
		VPath vp;
		final String sockName = txtVComName.getText();
		if(EUtil.isBlank(sockName)){
			DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], Lang.ALERTINPUTSOCKNAME[Lang.lang], null);
			dlg.setVisible(true);
			return;
		}
		
		VPathManager vpMan = VPathManager.sharedInstance();
		// A name held by a path on a different device is refused outright, while a name already on
		// this device only asks for confirmation further down.
		vp = vpMan.findOtherDevice(devMac, sockName);
		if(vp != null){
			DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], Lang.ALERTVPNAMEEXIST[Lang.lang], null);
			dlg.setVisible(true);
			return;
		}
		
		// A relabelled entry such as "COM3 Inavailable" splits into two words and is refused with
		// an alert naming "COM3". A plain "COM12" yields comNo 12. A word not starting with "COM"
		// leaves comNo at 0, and the method then returns silently.
		String com = (String)combVComSerialPort.getSelectedItem();
		int comNo = 0;
		String splits[] =  com.split(" ");
		if(splits.length > 1){
			String word = splits[0] + Lang.ALERTVCOMOCUPPIED[Lang.lang];
			DlgAlert alert = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], word, null);
			alert.setVisible(true);
			return;
		}else if(splits.length > 0){
			com = splits[0];
			if(com.indexOf("COM") == 0){
				comNo = Integer.parseInt(com.substring(3));
			}
			if(comNo <= 0){
				return;
			}
		}else{
			// Reached only when the split yields no words, for instance for an item made solely of
			// spaces. The dialog is then hidden without creating a path.
			instance.setVisible(false);
			return;
		}
			
		// The first candidate is drawn with lower bound 2000 and each retry with lower bound
		// 20000, until the device reports the port as valid. The loop has no retry limit.
		int devPort = EUtil.random(2000, 65500);
		while(true){
			if(dev.isPortValid(devPort)){
				break;
			}
			devPort = EUtil.random(20000, 65500);
		}
		
		// A same-named path on this device triggers a confirmation dialog of kind 3; only a
		// cancelled reply stops the add.
		vp = vpMan.find(devMac, sockName);
		if(vp != null){
			String word = String.format(Lang.ALERTSAMESOCKNAMEMODIFY[Lang.lang], sockName);
			DlgAlert dlg = new DlgAlert(getBounds(), 3, Lang.ALERT[Lang.lang], word, null);
			dlg.setVisible(true);
			if(dlg.isCaneled == true){
				return;
			}
		}
		final String rout = (String)combVComRout.getSelectedItem();
		int vpIdx = dev.getVPathIndex(); 
		boolean plcSupport = chckVcomHighThroughput.isSelected();
		// The Waiting view is given this dialog and a 20000 ms limit. The path carries the local
		// IP for a local device and the WAN IP otherwise.
		if((vpIdx >= 1) && (vpIdx <= 6)){
			Waiting.showView(getBounds(), 20000, this, "");
			final VCom vcom = new VCom(comNo, devMac, sockName, dev.isLocal ? dev.localIp:dev.wanIp, devPort, dev.isLocal, rout, vpIdx, plcSupport);
			// The path is registered before the device answers, so the failure branch must delete
			// it again to keep VPathManager in step with the device.
			vpMan.add(vcom);
	
			vcom.doVcomSetup(comNo);
			vcom.doVPathAdd(dev, sockName, new JcmdCB(){
				@Override
				public void cb(int state) {
					if(state == 0){
						doVthSetSuccess(dev, vcom);
						newVPath = vcom;
						// A route not starting with "uart" names one of the device's sockets. That
						// socket's rout is pointed at the new path on a clone of the device, and
						// the clone is pushed with doSetConfig, so the local Device object is not
						// edited directly. The result of that write is not examined.
						if(rout.indexOf("uart") != 0){
							SockSetup ss = dev.findSockSetup(rout);
							if(ss != null){
								Device nDev = Device.clone(dev);
								ss = nDev.findSockSetup(rout);
								ss.rout = sockName;
								dev.doSetConfig(5000, new JcmdCB(){
									@Override
									public void cb(int state) {

									}	
								}, nDev);
							}
						}
						Waiting.hideView();
						instance.setVisible(false);
					}else{
						// On a non-zero state the path is unregistered and the failure is
						// reported. The dialog stays open for another attempt.
						newVPath = null;
						vpMan.del(vcom);
						DlgAlert alert = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], Lang.ALERTADDVCOMFAILED[Lang.lang], null);
						alert.setVisible(true);
						Waiting.hideView();
					}
				}
			});
		}
	}
	
	/**
	 * Follows the same chain as addVCom, but the IP consistency check comes before the same-name
	 * confirmation. This tab has no route choice and no socket rewiring.
	 */
	private void addVNet(){
		DevManager devMan = DevManager.sharedInstance();
		Device dev = devMan.findDeviceByMac(devMac);
		if(dev == null){
			return;
		}

		final String sockName = txtVNetName.getText();
		if(EUtil.isBlank(sockName)){
			DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], Lang.ALERTINPUTSOCKNAME[Lang.lang], null);
			dlg.setVisible(true);
			return;
		}
		
		VPathManager vpMan = VPathManager.sharedInstance();
		VPath vp = vpMan.findOtherDevice(devMac, sockName);
		if(vp != null){
			DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], Lang.ALERTVPNAMEEXIST[Lang.lang], null);
			dlg.setVisible(true);
			return;
		}
		
		final String  vnetIp = txtVNetIp.getText();
		final String  dtuIp = txtDTUIp.getText();
		final String  plcIp = txtPLCIp.getText();
		final String  mask = txtVNetMask.getText();
		// The formatted alert receives the path name.
		if(!vnetIpCheck(vnetIp, dtuIp, plcIp, mask)){
			String word = String.format(Lang.ALERTVNETIPCHECKFAILED[Lang.lang], sockName);
			DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], word, null);
			dlg.setVisible(true);
			return;
		}
		
		vp = vpMan.find(devMac, sockName);
		if(vp != null){
			String word = String.format(Lang.ALERTSAMESOCKNAMEMODIFY[Lang.lang], sockName);
			DlgAlert dlg = new DlgAlert(getBounds(), 3, Lang.ALERT[Lang.lang], word, null);
			dlg.setVisible(true);
			if(dlg.isCaneled == true){
				return;
			}
		}

		int devPort = EUtil.random(2000, 65500);
		while(true){
			if(dev.isPortValid(devPort)){
				break;
			}
			devPort = EUtil.random(20000, 65500);
		}
		
		int vpIdx = dev.getVPathIndex(); 
		boolean plcSupport = chckVnetHighThroughput.isSelected();

		if((vpIdx >= 1) && (vpIdx <= 6)){
			Waiting.showView(getBounds(), 20000, this, "");
			// Built with the MAC from the device's status rather than the field, and with an empty
			// string as its third argument. doVNetSetup runs before the device is asked to add the
			// path.
			final VNet vnet = new VNet(dev.status.mac, sockName, "", plcIp, vnetIp, mask, dev.isLocal ? dev.localIp:dev.wanIp, devPort, dev.isLocal, vpIdx, plcSupport);
			vpMan.add(vnet);
			
			vnet.doVNetSetup();
			vnet.doVPathAdd(dev, sockName, new JcmdCB(){
				@Override
				public void cb(int state) {
					if(state == 0){
						doVthSetSuccess(dev, vnet);
						newVPath = vnet;
						Waiting.hideView();
						instance.setVisible(false);
					}else{
						newVPath = null;
						vpMan.del(vnet);
						DlgAlert alert = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], Lang.ALERTADDVNETFAILED[Lang.lang], null);
						alert.setVisible(true);
						Waiting.hideView();
					}
				}
			});
		}
	}

	private boolean vnetIpCheck(String vnetIp, String dtuIp, String plcIp, String mask){
		long p1 = EUtil.strIpToInt(vnetIp);
		long p2 = EUtil.strIpToInt(dtuIp);
		long p3 = EUtil.strIpToInt(plcIp);
		long m = EUtil.strIpToInt(mask);
		
		long pm1 = p1&m;
		long pm2 = p2&m;
		long pm3 = p3&m;
		
		if(pm1 == pm2 && pm2 == pm3){
			return true;
		}
		return false;

	}

	
	
	/**
	 * Follows the same chain as addVCom without a serial port. The free device port is chosen
	 * before the protocol and the name confirmation are handled.
	 */
	private void addVThrough(){
		DevManager devMan = DevManager.sharedInstance();
		Device dev = devMan.findDeviceByMac(devMac);
		if(dev == null){
			return;
		}
		
		VPath vp;
		final String sockName = txtVThName.getText();
		if(EUtil.isBlank(sockName)){
			DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], Lang.ALERTINPUTSOCKNAME[Lang.lang], null);
			dlg.setVisible(true);
			return;
		}
		
		VPathManager vpMan = VPathManager.sharedInstance();
		vp = vpMan.findOtherDevice(devMac, sockName);
		if(vp != null){
			DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], Lang.ALERTVPNAMEEXIST[Lang.lang], null);
			dlg.setVisible(true);
			return;
		}

		int devPort = EUtil.random(2000, 65500);
		while(true){
			if(dev.isPortValid(devPort)){
				break;
			}
			devPort = EUtil.random(20000, 65500);
		}
		
		// Maps the protocol combo to connType: TCP-SERVER gives 0, TCP-CLIENT gives 1, and
		// everything else, namely UDP, gives 2.
		int connType = 2;
		if(combVThProto.getSelectedIndex() == 0){
			connType = 0;
		}else if(combVThProto.getSelectedIndex() == 1){
			connType = 1;
		}
		vp = vpMan.find(devMac, sockName);
		if(vp != null){
			String word = String.format(Lang.ALERTSAMESOCKNAMEMODIFY[Lang.lang], sockName);
			DlgAlert dlg = new DlgAlert(getBounds(), 3, Lang.ALERT[Lang.lang], word, null);
			dlg.setVisible(true);
			if(dlg.isCaneled == true){
				return;
			}
		}
		
		// The server address is read only for client and UDP, matching the fields the protocol
		// listener enables; a server keeps an empty address.
		String destAddr = "";
		if(connType == 2 ||
				connType == 1){
			destAddr = txtVThServAddr.getText();
		}
		
		// Blank or unparseable port text becomes 0 through the null result.
		Integer itmp = EUtil.strToInt(txtVThServPort.getText());
		int destPort = itmp == null ? 0:itmp.intValue();
		
		itmp = EUtil.strToInt(txtLocalPort.getText());
		int localPort = itmp == null ? 0:itmp.intValue();
		
		// A local port of 0 skips the check. Any other value must pass
		// VPathManager.checkLocalPort, or the add is refused with an alert. The field is read
		// whatever protocol is selected.
		if(localPort != 0){
			if(!vpMan.checkLocalPort(localPort)){
				DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], Lang.ALERTVPLOCALEXIST[Lang.lang], null);
				dlg.setVisible(true);
				return;
			}
		}
		
		final String rout = (String)combVThRout.getSelectedItem();
		
		int vpIdx = dev.getVPathIndex(); 
		boolean plcSupport = chckVthHighThroughput.isSelected();
		
		if((vpIdx >= 1) && (vpIdx <= 6)){
			Waiting.showView(getBounds(), 20000, this, "");
			// The route and the high-throughput tick travel with the path. Success and failure
			// handling match addVCom, including socket rewiring for a route that is not UART.
			final VThrough vth = new VThrough(devMac, sockName, connType, destAddr, destPort, localPort, dev.isLocal ? dev.localIp:dev.wanIp, devPort, dev.isLocal, rout, vpIdx, plcSupport);
			vpMan.add(vth);
	
			vth.doVPathAdd(dev, sockName, new JcmdCB(){
				@Override
				public void cb(int state) {
					if(state == 0){
						doVthSetSuccess(dev, vth);
						newVPath = vth;
						if(rout.indexOf("uart") != 0){
							SockSetup ss = dev.findSockSetup(rout);
							if(ss != null){
								Device nDev = Device.clone(dev);
								ss = nDev.findSockSetup(rout);
								ss.rout = sockName;
								dev.doSetConfig(5000, new JcmdCB(){
									@Override
									public void cb(int state) {

									}	
								}, nDev);
							}
						}
						Waiting.hideView();
						instance.setVisible(false);
					}else{
						newVPath = null;
						vpMan.del(vth);
						DlgAlert alert = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], Lang.ALERTADDVCOMFAILED[Lang.lang], null);
						alert.setVisible(true);
						Waiting.hideView();
					}
				}
			});
		}
	}

	/**
	 * Creates a device-to-device path for the listed peers. Only one is allowed per device: if
	 * findSockVPMaster reports a socket, the add is refused. A blank MAC list makes the method
	 * return with no message.
	 */
	final void addVPathD2D(){
		DevManager devMan = DevManager.sharedInstance();
		Device dev = devMan.findDeviceByMac(devMac);
		if(dev == null){
			return;
		}

		SockSetup ss = dev.findSockVPMaster();
		if(ss != null){
			DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], Lang.ALERTONLYONED2D[Lang.lang], null);
			dlg.setVisible(true);
			return;
		}
		
		
		final String sockName = txtD2DSockName.getText();
		if(EUtil.isBlank(sockName)){
			DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], Lang.ALERTINPUTSOCKNAME[Lang.lang], null);
			dlg.setVisible(true);
			return;
		}

		String rout = (String)combD2DRout.getSelectedItem();
		String macList = txtD2DMacList.getText();
		
		// Each listed peer that DevManager knows must accept the socket name; unknown MACs are
		// skipped.
		if(!isSocketNameLegel(macList, sockName)){
			DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], Lang.ALERTINPUTSOCKNAMEILEGEL[Lang.lang], null);
			dlg.setVisible(true);
			return;
		}
		
		if(!EUtil.isBlank(macList)){
			String desMacList[] = macList.split(";");
			// split drops trailing empty strings, so a list of just ";" gives no entries and
			// nothing is sent, while "a;" gives one entry.
			if(desMacList.length > 0){
				Waiting.showView(getBounds(), 20000, this, "");
				final VPathD2D vdd = new VPathD2D(devMac, sockName, desMacList, rout);
				
				vdd.doVPathAdd(dev, sockName, new JcmdCB(){
					@Override
					public void cb(int state) {
						if(state == 0){
							// The waiting view is hidden after either outcome; on failure the
							// dialog stays open.
							doVthSetSuccess(dev, vdd);
							newVPath = vdd;
							instance.setVisible(false);
						}else{
							newVPath = null;
							DlgAlert alert = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], Lang.ALERTADDVCOMFAILED[Lang.lang], null);
							alert.setVisible(true);
						}
						Waiting.hideView();
					}
				});
			}
		}
	}
	
	/**
	 * Splits the semicolon list and asks each known device whether the name is acceptable. The
	 * result is false only when a found device rejects the name, so an empty list or a list of
	 * only unknown MACs gives true.
	 */
	private boolean isSocketNameLegel(String macList, String sockName){
		String desMacList[] = macList.split(";");
		if(desMacList.length > 0){
	    	DevManager devMan = DevManager.sharedInstance();
	    	
			for(int i=0;i<desMacList.length;i++){
				Device dev = devMan.findDeviceByMac(desMacList[i]);
				
				if(dev != null && !dev.isSockLegel(sockName)){
					return false;
				}
			}
			return true;
		}
		return true;
	}
	
	private void doVthSetSuccess(Device dev, VPath vp){
		// The manager is saved for every path type except 2. Then dev.deleteSocket runs and
		// DlgHelper refreshes every dialog for the device.
		if(vp.type != 2){
			 VPathManager vpMan = VPathManager.sharedInstance();
			 vpMan.save();
		}	

		 dev.deleteSocket();
		 DlgHelper.udpateDlgAll(dev);
	}
	
	/**
	 * Fixed list in which index i holds "COM" + (i + 1), so index 0 is "COM1" and index 999 is
	 * "COM1000".
	 */
	private String[] comListGenerate(){
		String []list = new String [1000];
		for(int i=0;i<1000;i++){
			list[i] = "COM" + (i+1);
		}
		return list;
	}

}
