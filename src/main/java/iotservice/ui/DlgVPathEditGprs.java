/*
 * A modal Swing dialog that builds one new virtual path for the device whose MAC is passed in.
 * There are three tabs: a virtual serial port, a socket pass-through and a device-to-device link.
 * The constructor lays out all three tabs, then init fills the route lists, the online peer MACs,
 * the tag fields and the high-throughput state from that device. Each confirm handler checks the
 * form, creates the path and sends it to the device. The device callback then either records
 * success, saves and hides the dialog, or undoes the change and shows an alert. Both
 * high-throughput checkboxes and init share the plcSupport field, while newVPath and the static
 * instance carry the result and let callbacks hide the dialog.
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

public class DlgVPathEditGprs extends JDialog{
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JComboBox<String> combVComSerialPort;
	private JComboBox<String> combVComRout;
	private JComboBox<String> combVThProto;
	private JTextField txtVThServAddr;
	private JTextField txtVThServPort;
	private JComboBox<String> combVThRout;
	private JComboBox<String> combDevSelect;
	private JTextArea txtD2DMacList;
	private JComboBox<String> combD2DRout;
	private String devMac;
	/**
	 * Assigned in the constructor, so it refers to the most recently constructed dialog; the add
	 * callbacks hide the dialog through it.
	 */
	public static DlgVPathEditGprs instance = null;
	/**
	 * Null until a device callback reports success, then the created VCom, VThrough or VPathD2D;
	 * the first two tabs' cancel buttons and every failure branch reset it to null. Because the
	 * dialog is modal, setVisible(true) returns only after it is hidden, and this field then holds
	 * the result.
	 */
	public VPath newVPath = null;
	private JTextField txtLocalPort;
	private JComboBox<String> combVcomSockId;
	private JComboBox<String> combVthSockId;
	private JComboBox<String> combD2DSockId;
	private JTextField txtVcomTag;
	private JTextField txtVthTag;
	private JTextField txtD2DTag;
	private JCheckBox chckVcomHighThroughput;
	private JCheckBox chckVthHighThroughput;
	/**
	 * High-throughput state shared by both checkboxes: 0 when init finds no support, 1 when
	 * supported but the MAC is not on the VPath white list, 2 when allowed, either by the white
	 * list at init or after a checkbox handler's white-list check passes.
	 */
	private int plcSupport = 0;

	/**
	 * Create the dialog.
	 */
	public DlgVPathEditGprs(Rectangle bounds, final String devMac) {
		instance = this;
		this.devMac = devMac;
		
		setTitle(Lang.VPATHEDIT[Lang.lang]);
		setResizable(false);
		setModal(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold+"iot_title.png"));
		setBounds(100, 100, 436, 311);
		// The first setBounds only supplies the 436x311 size; the final bounds come from
		// EUtil.uiBoundFit, given the centre of the caller's bounds.
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), getBounds()));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout every component is placed by absolute setBounds, so moving or
		// resizing a control means editing its coordinates.
		contentPanel.setLayout(null);
		
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.setBounds(0, 0, 418, 264);
		contentPanel.add(tabbedPane);
		
		JPanel pnlVCom = new JPanel();
		tabbedPane.addTab(Lang.VCOM[Lang.lang], null, pnlVCom, null);
		pnlVCom.setLayout(null);
		
		JLabel lblVcomName = new JLabel(Lang.SOCKID[Lang.lang]+":");
		lblVcomName.setBounds(24, 15, 95, 18);
		pnlVCom.add(lblVcomName);
		
		JLabel lblSerailPort = new JLabel(Lang.SERIALPORT[Lang.lang]+":");
		lblSerailPort.setBounds(24, 52, 105, 18);
		pnlVCom.add(lblSerailPort);
		
		// Filled once here with COM1 to COM1000; vcomDriverCB later relabels entries in place.
		String[] comList = comListGenerate();
		combVComSerialPort = new JComboBox<String>();
		combVComSerialPort.setModel(new DefaultComboBoxModel<String>(comList));
		combVComSerialPort.setBounds(247, 49, 152, 24);
		pnlVCom.add(combVComSerialPort);
		
		JLabel lblRout = new JLabel(Lang.ROUT[Lang.lang]+":");
		lblRout.setBounds(24, 92, 105, 18);
		pnlVCom.add(lblRout);
		
		combVComRout = new JComboBox<String>();
		combVComRout.setBounds(247, 89, 152, 24);
		pnlVCom.add(combVComRout);
		
		JButton btnVComCancel = new JButton(Lang.CANCEL[Lang.lang]);
		btnVComCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newVPath = null;
				setVisible(false);
			}
		});
		btnVComCancel.setBounds(286, 192, 113, 27);
		pnlVCom.add(btnVComCancel);
		
		JButton btnVComConfirm = new JButton(Lang.CONFIRM[Lang.lang]);
		btnVComConfirm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addVCom();
			}
		});
		btnVComConfirm.setBounds(159, 192, 113, 27);
		pnlVCom.add(btnVComConfirm);
		
		combVcomSockId = new JComboBox<String>();
		combVcomSockId.setModel(new DefaultComboBoxModel<String>(new String[] {"A", "B", "C"}));
		combVcomSockId.setBounds(178, 12, 84, 24);
		pnlVCom.add(combVcomSockId);
		
		JLabel lblTag = new JLabel(Lang.TAG[Lang.lang]+":");
		lblTag.setBounds(276, 15, 39, 18);
		pnlVCom.add(lblTag);
		
		txtVcomTag = new JTextField();
		txtVcomTag.setBounds(315, 12, 84, 24);
		pnlVCom.add(txtVcomTag);
		txtVcomTag.setColumns(10);
		
		chckVcomHighThroughput = new JCheckBox(Lang.HIGHTHROUGHPUT[Lang.lang]);
		// Runs only when the box becomes ticked. With plcSupport 1 the MAC must pass
		// VPath.plcWhiteList, or an alert is shown and the tick removed; a pass raises plcSupport
		// to 2, so the other tab's checkbox no longer asks. With 0 the box is unticked and
		// disabled; with 2 the tick stays.
		chckVcomHighThroughput.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if(chckVcomHighThroughput.isSelected() == true) {
					if(plcSupport == 1) {
						if(!VPath.plcWhiteList(devMac)) {
							DlgAlert dlg = new DlgAlert(
									getBounds(), 2,
									Lang.INFOMATION[Lang.lang],
									Lang.NEEDAUTHOR[Lang.lang],
									null);
							dlg.setVisible(true);
							chckVcomHighThroughput.setSelected(false);
							return;
						}
						plcSupport = 2;
					} else if(plcSupport == 0) {
						chckVcomHighThroughput.setSelected(false);
						chckVcomHighThroughput.setEnabled(false);
					}
				}
			}
		});
		chckVcomHighThroughput.setBounds(24, 142, 375, 27);
		pnlVCom.add(chckVcomHighThroughput);
		
		JPanel pnlVThrough = new JPanel();
		tabbedPane.addTab(Lang.VTHROUGH[Lang.lang], null, pnlVThrough, null);
		pnlVThrough.setLayout(null);
		
		JLabel lblVthoughName = new JLabel(Lang.SOCKID[Lang.lang]+":");
		lblVthoughName.setBounds(24, 13, 95, 18);
		pnlVThrough.add(lblVthoughName);
		
		JButton btnVThConfirm = new JButton(Lang.CONFIRM[Lang.lang]);
		btnVThConfirm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addVThrough();
			}
		});
		btnVThConfirm.setBounds(159, 192, 113, 27);
		pnlVThrough.add(btnVThConfirm);
		
		JButton btnVThCancel = new JButton(Lang.CANCEL[Lang.lang]);
		btnVThCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newVPath = null;
				setVisible(false);
			}
		});
		btnVThCancel.setBounds(286, 192, 113, 27);
		pnlVThrough.add(btnVThCancel);
		
		JLabel lblSockProtocol = new JLabel(Lang.PROTO[Lang.lang]+":");
		lblSockProtocol.setBounds(24, 44, 118, 18);
		pnlVThrough.add(lblSockProtocol);
		
		combVThProto = new JComboBox<String>();
		combVThProto.setModel(new DefaultComboBoxModel<String>(new String[] {"TCP-SERVER",  "TCP-CLIENT", "UDP"}));
		combVThProto.setBounds(247, 41, 152, 24);
		// Index 0 (TCP-SERVER) disables the server address, 1 (TCP-CLIENT) enables it, and 2 (UDP)
		// enables both the address and the local port. The listener fires only on a change, so the
		// starting disabled state is set where the fields are created.
		combVThProto.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				int type = combVThProto.getSelectedIndex();
				if(type == 1 || type == 2) {
					EUtil.textEnable(txtVThServAddr);
				} else {
					EUtil.textDisable(txtVThServAddr);
				}
				if(type == 2) {
					EUtil.textEnable(txtLocalPort);
				}else {
					EUtil.textDisable(txtLocalPort);
				}
			}
		});
		pnlVThrough.add(combVThProto);
		
		JLabel lblServerAddress = new JLabel(Lang.SERVADDR[Lang.lang]+":");
		lblServerAddress.setBounds(24, 75, 129, 18);
		pnlVThrough.add(lblServerAddress);
		
		txtVThServAddr = new JTextField();
		txtVThServAddr.setColumns(10);
		txtVThServAddr.setBounds(142, 72, 257, 24);
		EUtil.textDisable(txtVThServAddr);
		pnlVThrough.add(txtVThServAddr);
		
		JLabel lblServerPort = new JLabel(Lang.SERVPORT[Lang.lang]+":");
		lblServerPort.setBounds(24, 106, 113, 18);
		pnlVThrough.add(lblServerPort);
		
		txtVThServPort = new JTextField();
		txtVThServPort.setColumns(10);
		txtVThServPort.setBounds(142, 103, 69, 24);
		pnlVThrough.add(txtVThServPort);
		
		JLabel lblVThRout = new JLabel(Lang.ROUT[Lang.lang]+":");
		lblVThRout.setBounds(24, 137, 105, 18);
		pnlVThrough.add(lblVThRout);
		
		combVThRout = new JComboBox<String>();
		combVThRout.setBounds(247, 134, 152, 24);
		pnlVThrough.add(combVThRout);
		
		JLabel lblLocalPort = new JLabel(Lang.LOCALPORT[Lang.lang]+":");
		lblLocalPort.setBounds(231, 106, 95, 18);
		pnlVThrough.add(lblLocalPort);
		
		txtLocalPort = new JTextField();
		// Disabled from the start to match TCP-SERVER, the combo's first and initially selected
		// entry.
		txtLocalPort.setEnabled(false);
		txtLocalPort.setEditable(false);
		txtLocalPort.setColumns(10);
		txtLocalPort.setBounds(330, 103, 69, 24);
		pnlVThrough.add(txtLocalPort);
		
		combVthSockId = new JComboBox<String>();
		combVthSockId.setModel(new DefaultComboBoxModel<String>(new String[] {"A", "B", "C"}));
		combVthSockId.setBounds(178, 10, 84, 24);
		pnlVThrough.add(combVthSockId);
		
		JLabel lblVThTag = new JLabel("Tag:");
		lblVThTag.setBounds(276, 13, 39, 18);
		pnlVThrough.add(lblVThTag);
		
		txtVthTag = new JTextField();
		txtVthTag.setBounds(315, 10, 84, 24);
		pnlVThrough.add(txtVthTag);
		txtVthTag.setColumns(10);
		
		chckVthHighThroughput = new JCheckBox(Lang.HIGHTHROUGHPUT[Lang.lang]);
		// Same checks as the virtual serial checkbox; both read and raise the shared plcSupport.
		chckVthHighThroughput.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if(chckVthHighThroughput.isSelected() == true) {
					if(plcSupport == 1) {
						if(!VPath.plcWhiteList(devMac)) {
							DlgAlert dlg = new DlgAlert(
									getBounds(), 2,
									Lang.INFOMATION[Lang.lang],
									Lang.NEEDAUTHOR[Lang.lang],
									null);
							dlg.setVisible(true);
							chckVthHighThroughput.setSelected(false);
							return;
						}
						plcSupport = 2;
					} else if(plcSupport == 0) {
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
		
		JLabel lblSocketId = new JLabel(Lang.SOCKID[Lang.lang]+":");
		lblSocketId.setBounds(24, 16, 95, 18);
		pnlD2D.add(lblSocketId);
		
		JButton btnD2DConfirm = new JButton(Lang.CONFIRM[Lang.lang]);
		// The D2D confirm and cancel buttons use listener objects constructed with this dialog.
		btnD2DConfirm.addActionListener(new DlgVPathEditGprsClosure8(this));
		btnD2DConfirm.setBounds(159, 192, 113, 27);
		pnlD2D.add(btnD2DConfirm);
		
		JButton btnD2DCancel = new JButton(Lang.CANCEL[Lang.lang]);
		btnD2DCancel.addActionListener(new DlgVPathEditGprsClosure9(this));
		btnD2DCancel.setBounds(286, 192, 113, 27);
		pnlD2D.add(btnD2DCancel);
		
		JLabel lblD2DRout = new JLabel(Lang.ROUT[Lang.lang]+":");
		lblD2DRout.setBounds(24, 152, 105, 18);
		pnlD2D.add(lblD2DRout);
		
		combD2DRout = new JComboBox<String>();
		combD2DRout.setBounds(247, 149, 152, 24);
		pnlD2D.add(combD2DRout);
		
		JLabel lblSelectDev = new JLabel(Lang.SELECTDEV[Lang.lang]+":");
		lblSelectDev.setBounds(24, 53, 95, 18);
		pnlD2D.add(lblSelectDev);
		
		combDevSelect = new JComboBox<String>();
		combDevSelect.setBounds(167, 50, 160, 24);
		pnlD2D.add(combDevSelect);
		
		JButton btnAdd = new JButton(Lang.ADD[Lang.lang]);
		// The local devMac here is the peer chosen in combDevSelect, not the dialog's own device.
		// A blank choice or a MAC that DevManager cannot find returns silently.
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DevManager devMan = DevManager.sharedInstance();
				String devMac = (String)combDevSelect.getSelectedItem();
				if(EUtil.isBlank(devMac)) {
					return;
				}
				final Device dev = devMan.findDeviceByMac(devMac);
				if(dev == null) {
					return;
				}
				// The waiting view is given 7000 and the config request 5000; the callback hides
				// the view whatever the state.
				Waiting.showView(getBounds(), 7000, null, "");
				dev.doGetConfig(5000, new JcmdCB() {
					@Override
					public void cb(int state) {
						Waiting.hideView();
						if(state == 0) {
							// Only on state 0 and when the peer still has a free socket is its MAC
							// appended, joined by ';', so "m1" becomes "m1;m2". Adding the same
							// peer again appends it again, and non-zero states end with no alert.
							if(!dev.isSocketFull()) {
								String str = txtD2DMacList.getText();
								if(EUtil.isBlank(str) != true) {
									str += ";";
								}
								str += devMac;
								txtD2DMacList.setText(str);
							}else {
								System.out.println("Device Socket >=5");
								DlgAlert dlg = new DlgAlert(
										getBounds(), 1,
										Lang.ALERT[Lang.lang],
										Lang.SOCKFULL[Lang.lang],
										null);
								dlg.setVisible(true);
							}
						}
					}
				});
			}
		});
		btnAdd.setBounds(335, 49, 64, 27);
		pnlD2D.add(btnAdd);
		
		// The area is editable, so MACs can also be typed; addVPathD2D splits its text on ';'.
		txtD2DMacList = new JTextArea();
		txtD2DMacList.setLineWrap(true);
		txtD2DMacList.setBounds(24, 78, 375, 61);
		pnlD2D.add(txtD2DMacList);
		txtD2DMacList.setText("");
		
		combD2DSockId = new JComboBox<String>();
		combD2DSockId.setModel(new DefaultComboBoxModel<String>(new String[] {"A",  "B", "C"}));
		combD2DSockId.setBounds(178, 13, 84, 24);
		pnlD2D.add(combD2DSockId);
		
		JLabel lblD2DTag = new JLabel("Tag:");
		lblD2DTag.setBounds(276, 16, 39, 18);
		pnlD2D.add(lblD2DTag);
		
		txtD2DTag = new JTextField();
		txtD2DTag.setBounds(315, 13, 84, 24);
		pnlD2D.add(txtD2DTag);
		txtD2DTag.setColumns(10);
		
		// init reads and sets the combos and fields built above, so it must run after all of them
		// exist.
		init(devMac);
	}
	
	private void init(String devMac) {
		DevManager devMan = DevManager.sharedInstance();
		Device dev = devMan.findDeviceByMac(devMac);
		
		// A route list with one entry leaves nothing to choose, so the combo is disabled; the same
		// rule applies to the two lists below.
		String[] strRout = DevHelper.getStrRoutUart(dev);
		combVComRout.setModel(new DefaultComboBoxModel<String>(strRout));
		combVComRout.setSelectedIndex(0);
		if(strRout.length == 1) {
			combVComRout.setEnabled(false);
		}
		
		// The pass-through and D2D tabs share this no-log route list.
		strRout = DevHelper.getStrRoutNoLog(dev);
		combVThRout.setModel(new DefaultComboBoxModel<String>(strRout));
		combVThRout.setSelectedIndex(0);
		if(strRout.length == 1) {
			combVThRout.setEnabled(false);
		}
		
		combD2DRout.setModel(new DefaultComboBoxModel<String>(strRout));
		combD2DRout.setSelectedIndex(0);
		if(strRout.length == 1) {
			combD2DRout.setEnabled(false);
		}
		
		// Index 0 is a blank entry so no peer is preselected, which the Add handler treats as
		// nothing to add; two online peers give a three-entry array.
		ArrayList<String> macArray = devMan.getOnlineMacList(devMac);
		String[] strMacList = new String[macArray.size()+1];
		strMacList[0] = "";
		for(int i = 0; i < macArray.size(); i++) {
			strMacList[i+1] = macArray.get(i);
		}
		combDevSelect.setModel(new DefaultComboBoxModel<String>(strMacList));
		combDevSelect.setSelectedIndex(0);
		
		VComDriverService vcomDriver = VComDriverService.sharedInstance();
		// Asks the driver service to enumerate; vcomDriverCB is the method that relabels the
		// serial-port combo from a VcomEnum list.
		vcomDriver.driverEnumSend();
		
		// Without tag support all three tag fields are blanked and disabled, so the later length
		// check passes on "". With support, one EUtil.createUUID(6) value is shared by all three
		// tabs and stays editable.
		if(DevType.vpTagSupport(dev.status.productID, dev.status.swVer) == false) {
			txtVcomTag.setText("");
			EUtil.textDisable(txtVcomTag);
			txtVthTag.setText("");
			EUtil.textDisable(txtVthTag);
			txtD2DTag.setText("");
			EUtil.textDisable(txtD2DTag);
		} else {
			String vpTag = EUtil.createUUID(6);
			txtVcomTag.setText(vpTag);
			EUtil.textEnable(txtVcomTag);
			txtVthTag.setText(vpTag);
			EUtil.textEnable(txtVthTag);
			txtD2DTag.setText(vpTag);
			EUtil.textEnable(txtD2DTag);
		}

		// The white list is checked first and wins over supportHighThroughPut; each branch sets
		// plcSupport and both checkboxes to the same state.
		if(VPath.plcWhiteList(devMac) == true) {
			plcSupport = 2;
			chckVcomHighThroughput.setSelected(true);
			chckVcomHighThroughput.setEnabled(true);
			chckVthHighThroughput.setSelected(true);
			chckVthHighThroughput.setEnabled(true);
		} else if(DevType.supportHighThroughPut(dev.status.productID, dev.status.swVer) == true) {
			plcSupport = 1;
			chckVcomHighThroughput.setSelected(false);
			chckVcomHighThroughput.setEnabled(true);
			chckVthHighThroughput.setSelected(false);
			chckVthHighThroughput.setEnabled(true);
		} else {
			plcSupport = 0;
			chckVcomHighThroughput.setSelected(false);
			chckVcomHighThroughput.setEnabled(false);
			chckVthHighThroughput.setSelected(false);
			chckVthHighThroughput.setEnabled(false);
		}
	}

	/**
	 * For each enumerated port, the combo entry exactly equal to "COM"+comNo is replaced at the
	 * same index. Type 0 gives "COMn Inavailable" and any other type "COMn VCOM Used". For
	 * example, comNo 3 with type 0 turns "COM3" at index 2 into "COM3 Inavailable" at index 2.
	 * Entries already suffixed, such as "COM4 invalid", do not match and stay unchanged.
	 */
	public void vcomDriverCB(ArrayList<VcomEnum> list) {
		int num = list.size();
		for(int i = 0; i < num; i++){
			VcomEnum vcomEnum = list.get(i);
			int tmp = findCombSerialPort("COM" + vcomEnum.comNo);
			if(tmp != -1) {
				combVComSerialPort.removeItemAt(tmp);
				if(vcomEnum.type == 0) {
					combVComSerialPort.insertItemAt("COM" + vcomEnum.comNo+" Inavailable", tmp);
				}else {
					combVComSerialPort.insertItemAt("COM" + vcomEnum.comNo+" VCOM Used", tmp);
				}
			}
		}
	}
	
	/**
	 * Exact, case-sensitive comparison of whole labels; returns -1 when no entry matches.
	 */
	private int findCombSerialPort(String com) {
		int num = combVComSerialPort.getItemCount();
		for(int i=0; i < num; i++) {
			String tmp = (String)combVComSerialPort.getItemAt(i);
			if(tmp.equals(com)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Checks the socket id and tag, parses the serial port, picks a device port and confirms any
	 * same-name path. It then builds a VCom, registers it, sets up the port and sends it to the
	 * device; the callback finishes or rolls back.
	 */
	private void addVCom() {
		DevManager devMan = DevManager.sharedInstance();
		final Device dev = devMan.findDeviceByMac(devMac);
		if(dev == null) {
			return;
		}
		
		final String sockName = (String)combVcomSockId.getSelectedItem();
		if(EUtil.isBlank(sockName)) {
			DlgAlert dlg = new DlgAlert(
					getBounds(), 1,
					Lang.ALERT[Lang.lang],
					Lang.ALERTINPUTSOCKNAME[Lang.lang],
					null);
			dlg.setVisible(true);
			return;
		}
		
		String vpTag = txtVcomTag.getText();
		// Tags longer than six characters are refused; an empty tag passes.
		if(vpTag.length() > 6) {
			DlgAlert dlg = new DlgAlert(
					getBounds(), 1,
					Lang.ALERT[Lang.lang],
					"vpTag length shall <= 6",
					null);
			dlg.setVisible(true);
			return;
		}
		
		String com = (String)combVComSerialPort.getSelectedItem();
		int comNo = 0;
		// Parses the label: "COM7 Inavailable" and "COM7 invalid" are refused with an alert, while
		// "COM7 VCOM Used" passes this check and yields comNo 7, as does plain "COM7". A first
		// token not starting with "COM" leaves comNo 0, and the method returns silently.
		String[] splits = com.split(" ");
		if(splits.length > 1 && (splits[1].equals("Inavailable") || splits[1].equals("invalid"))) {
			String word = String.format("%s is Inavailable", splits[0]);
			DlgAlert alert = new DlgAlert(
					getBounds(), 1,
					Lang.ALERT[Lang.lang],
					word,
					null);
			alert.setVisible(true);
			return;
		}
		if(splits.length > 0) {
			com = splits[0];
			if(com.indexOf("COM")==0) {
				comNo = Integer.parseInt(com.substring(3));
			}
			if(comNo <= 0) {
				return;
			}
			
			// pick random device ports until the device accepts one
			int devPort = EUtil.random(2000, 65500);
			// The first draw passes 2000 as its lower bound, while each retry passes 20000; the
			// loop ends only when dev.isPortValid accepts a port.
			while(!dev.isPortValid(devPort)) {
				devPort = EUtil.random(20000, 65500);
			}
			
			final VPathManager vpMan = VPathManager.sharedInstance();
			VPath vp = vpMan.find(devMac, sockName);
			// An existing path with this device and socket name brings up a confirm dialog; only
			// cancelling it stops the add.
			if(vp != null) {
				String word = String.format(Lang.ALERTSAMESOCKNAMEMODIFY[Lang.lang], sockName);
				DlgAlert dlg = new DlgAlert(
						getBounds(), 3,
						Lang.ALERT[Lang.lang],
						word,
						null);
				dlg.setVisible(true);
				if(dlg.isCaneled) {
					return;
				}
			}
			
			final String rout = (String)combVComRout.getSelectedItem();
			int vpIdx = dev.getVPathIndex();
			// This local plcSupport is the checkbox tick, not the field, and it is what the VCom
			// receives.
			boolean plcSupport = chckVcomHighThroughput.isSelected();
			// Only a device path index from 1 to 6 builds a path; any other value ends the method
			// with no alert and the dialog still open.
			if(vpIdx >= 1 && vpIdx <= 6) {
				final VCom vcom = new VCom(comNo, devMac, sockName, vpTag,
						dev.isLocal ? dev.localIp : dev.wanIp,
						devPort,
						dev.isLocal, rout, vpIdx, plcSupport);
				// The path is registered and the port set up before the device answers, which is
				// why the failure branch must remove it again with vpMan.del.
				vpMan.add(vcom);
				vcom.doVcomSetup(comNo);
				vcom.doVPathAdd(dev, sockName, new JcmdCB() {
					@Override
					public void cb(int state) {
						if(state == 0) {
							doVthSetSuccess(dev, vcom);
							newVPath = vcom;
							// For a route not starting with "uart", the matching SockSetup on a
							// clone of the device gets rout set to the socket name, and the clone
							// is sent with doSetConfig. The result is ignored, and dev's own
							// SockSetup is not edited here.
							if(rout.indexOf("uart") != 0) {
								SockSetup ss = dev.findSockSetup(rout);
								if(ss!=null){
									Device nDev = Device.clone(dev);
									ss = nDev.findSockSetup(rout);
									ss.rout = sockName;
									dev.doSetConfig(5000, new JcmdCB() {
										@Override
										public void cb(int state) {
										}
									}, nDev);
								}
							}
							DlgVPathEditGprs.instance.setVisible(false);
						}else {
							newVPath = null;
							vpMan.del(vcom);
							DlgAlert alert = new DlgAlert(
									getBounds(), 1,
									Lang.ALERT[Lang.lang],
									Lang.ALERTADDVCOMFAILED[Lang.lang],
									null);
							alert.setVisible(true);
						}
					}
				});
			}
		} else {
			// Reached only when splitting the label yields no tokens; the dialog is hidden with
			// newVPath unchanged.
			DlgVPathEditGprs.instance.setVisible(false);
			return;
		}
	}
	
	/**
	 * Follows the virtual serial flow, but also requires dev.isSockLegel to accept the socket
	 * name. It maps the protocol to a connection type and checks the local port before building a
	 * VThrough.
	 */
	private void addVThrough() {
		DevManager devMan = DevManager.sharedInstance();
		Device dev = devMan.findDeviceByMac(devMac);
		if(dev == null) {
			return;
		}
		
		String sockName = (String)combVthSockId.getSelectedItem();
		if(EUtil.isBlank(sockName)) {
			DlgAlert dlg = new DlgAlert(
					getBounds(), 1,
					Lang.ALERT[Lang.lang],
					Lang.ALERTINPUTSOCKNAME[Lang.lang],
					null);
			dlg.setVisible(true);
			return;
		}
		if(!dev.isSockLegel(sockName)) {
			DlgAlert dlg = new DlgAlert(
					getBounds(), 1,
					Lang.ALERT[Lang.lang],
					Lang.ALERTINPUTSOCKNAMEILEGEL[Lang.lang],
					null);
			dlg.setVisible(true);
			return;
		}
		
		String vpTag = txtVthTag.getText();
		if(vpTag.length() > 6) {
			DlgAlert dlg = new DlgAlert(
					getBounds(), 1,
					Lang.ALERT[Lang.lang],
					"vpTag length shall <= 6",
					null);
			dlg.setVisible(true);
			return;
		}

		// pick random device ports until the device accepts one
		int devPort = EUtil.random(2000, 65500);
		while(!dev.isPortValid(devPort)) {
			devPort = EUtil.random(20000, 65500);
		}
		
		// Index 0 maps to 0 and index 1 to 1; UDP, index 2, keeps the default 2.
		int connType = 2;
		if(combVThProto.getSelectedIndex() == 0) {
			connType = 0;
		} else if(combVThProto.getSelectedIndex() == 1) {
			connType = 1;
		}
		
		VPathManager vpMan = VPathManager.sharedInstance();
		VPath vp = vpMan.find(devMac, sockName);
		if(vp != null) {
			String word = String.format(Lang.ALERTSAMESOCKNAMEMODIFY[Lang.lang], sockName);
			DlgAlert dlg = new DlgAlert(
					getBounds(), 3,
					Lang.ALERT[Lang.lang],
					word,
					null);
			dlg.setVisible(true);
			if(dlg.isCaneled) {
				return;
			}
		}
		
		String destAddr = "";
		// The destination address is read only for TCP-CLIENT and UDP; TCP-SERVER sends "".
		if(connType == 2 || 
		   connType == 1) {
			destAddr = txtVThServAddr.getText();
		}
		// When EUtil.strToInt returns null the port becomes 0. A local port of 0 skips the manager
		// check; any other value must pass vpMan.checkLocalPort.
		Integer itmp = EUtil.strToInt(txtVThServPort.getText());
		int destPort = (itmp == null) ? 0 : itmp;
		itmp = EUtil.strToInt(txtLocalPort.getText());
		int localPort = (itmp == null) ? 0 : itmp;
		if(localPort != 0) {
			if(vpMan.checkLocalPort(localPort) == false) {
				DlgAlert dlg = new DlgAlert(
						getBounds(), 1,
						Lang.ALERT[Lang.lang],
						Lang.ALERTVPLOCALEXIST[Lang.lang],
						null);
				dlg.setVisible(true);
				return;
			}
		}
		
		final String rout = (String)combVThRout.getSelectedItem();
		int vpIdx = dev.getVPathIndex();
		// The tick, not the plcSupport field, is what the VThrough receives.
		boolean plcSupport = chckVthHighThroughput.isSelected();
		if(vpIdx >= 1 && vpIdx <= 6) {
			final VThrough vth = new VThrough(devMac, sockName, vpTag, connType, destAddr, destPort, localPort,
					dev.isLocal ? dev.localIp : dev.wanIp,
					devPort,
					dev.isLocal, rout, vpIdx, plcSupport);
			// Registered before the device answers, so the failure branch removes it with
			// vpMan.del.
			vpMan.add(vth);
			vth.doVPathAdd(dev, sockName, new JcmdCB() {
				@Override
				public void cb(int state) {
					if(state == 0) {
						doVthSetSuccess(dev, vth);
						newVPath = vth;
						// Same route edit as in addVCom: a clone carries the new rout and the
						// reply is ignored.
						if(rout.indexOf("uart") != 0) {
							SockSetup ss = dev.findSockSetup(rout);
							if(ss!=null){
								Device nDev = Device.clone(dev);
								ss = nDev.findSockSetup(rout);
								ss.rout = sockName;
								dev.doSetConfig(5000, new JcmdCB() {

									@Override
									public void cb(int state) {
									}
									
								}, nDev);
							}
						}
						DlgVPathEditGprs.instance.setVisible(false);
					}else {
						newVPath = null;
						vpMan.del(vth);
						DlgAlert alert = new DlgAlert(
								getBounds(), 1,
								Lang.ALERT[Lang.lang],
								Lang.ALERTADDVCOMFAILED[Lang.lang],
								null);
						alert.setVisible(true);
					}
				}
			});
		}
	}
	
	/**
	 * A device may have only one D2D master socket, so an existing one found by findSockVPMaster
	 * stops the add. Unlike the other tabs, the path is not registered with VPathManager before
	 * the device answers, so the failure branch has nothing to remove.
	 */
	final void addVPathD2D() {
		DevManager devMan = DevManager.sharedInstance();
		Device dev = devMan.findDeviceByMac(devMac);
		if(dev == null) {
			return;
		}
		
		SockSetup ss = dev.findSockVPMaster();
		if(ss != null) {
			DlgAlert dlg = new DlgAlert(
					getBounds(), 1,
					Lang.ALERT[Lang.lang],
					Lang.ALERTONLYONED2D[Lang.lang],
					null);
			dlg.setVisible(true);
			return;
		}
		
		String sockName = (String)combD2DSockId.getSelectedItem();
		if(EUtil.isBlank(sockName)) {
			DlgAlert dlg = new DlgAlert(
					getBounds(), 1,
					Lang.ALERT[Lang.lang],
					Lang.ALERTINPUTSOCKNAME[Lang.lang],
					null);
			dlg.setVisible(true);
			return;
		}
		if(!dev.isSockLegel(sockName)) {
			DlgAlert dlg = new DlgAlert(
					getBounds(), 1,
					Lang.ALERT[Lang.lang],
					Lang.ALERTINPUTSOCKNAMEILEGEL[Lang.lang],
					null);
			dlg.setVisible(true);
			return;
		}
		
		String vpTag = txtD2DTag.getText();
		if(vpTag.length() > 6) {
			DlgAlert dlg = new DlgAlert(
					getBounds(), 1,
					Lang.ALERT[Lang.lang],
					"vpTag length shall <= 6",
					null);
			dlg.setVisible(true);
			return;
		}
		
		final String rout = (String)combD2DRout.getSelectedItem();
		String macList = txtD2DMacList.getText();
		// A blank MAC list ends the method silently, with no alert and the dialog left open.
		if(!EUtil.isBlank(macList)) {
			// "m1;m2" becomes {"m1", "m2"}, each an intended destination.
			String[] desMacList = macList.split(";");
			if(desMacList.length > 0) {
				final VPathD2D vdd = new VPathD2D(devMac, vpTag, sockName, desMacList, rout);
				vdd.doVPathAdd(dev, sockName, new JcmdCB() {
					@Override
					public void cb(int state) {
						if(state == 0) {
							doVthSetSuccess(dev, vdd);
							newVPath = vdd;
							instance.setVisible(false);
						}else {
							newVPath = null;
							DlgAlert alert = new DlgAlert(
									getBounds(), 1,
									Lang.ALERT[Lang.lang],
									Lang.ALERTADDVCOMFAILED[Lang.lang],
									null);
							alert.setVisible(true);
						}
					}
				});
			}
		}
	}
	
	/**
	 * The manager is saved for every path whose type is not 2. For every type, the device's socket
	 * is then deleted and DlgHelper refreshes all dialogs for that device.
	 */
	private void doVthSetSuccess(Device dev, VPath vp) {
		if(vp.type != 2) {
			VPathManager vpMan = VPathManager.sharedInstance();
			vpMan.save();
		}
		dev.deleteSocket();
		DlgHelper.udpateDlgAll(dev);
	}
	
	/**
	 * A linear, case-insensitive search; an empty list returns false.
	 */
	private boolean isInList(String[] list, String item) {
		for(int i=0; i < list.length; i++) {
			if(item.equalsIgnoreCase(list[i])) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Always returns 1000 labels, with index i holding COM(i+1). A name also returned by
	 * EUtil.getPcUartList, compared ignoring case, gets an " invalid" suffix, which addVCom
	 * refuses. For example, if that list holds "com4", index 3 becomes "COM4 invalid".
	 */
	private String[] comListGenerate() {
		String[] comList = EUtil.getPcUartList();
		String[] list = new String[1000];
		for(int i=0; i < 1000; i++) {
			String com = "COM"+(i+1);
			if(isInList(comList, com) == true) {
				list[i] = "COM"+(i+1) + " invalid";
			} else {
				list[i] = "COM"+(i+1);
			}
		}
		return list;
	}
}
