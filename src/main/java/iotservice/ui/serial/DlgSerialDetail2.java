/*
 * Modal dialog that shows and edits a serial device's SMS settings (ID, phone, status) and its IOT
 * sending switch with a start–end time window, all held in device.device.sysSetup. The constructor
 * builds an absolutely positioned form and ends with init(), which copies the stored values into
 * the widgets. Confirm asks for confirmation, then applies the IOT part and then the SMS part.
 * Each part runs only when the form differs from sysSetup, and it updates sysSetup before calling
 * the matching device.sycCmdSet_ method. Confirm hides the dialog only if every check passes, and
 * Cancel hides it without writing anything.
 */
package iotservice.ui.serial;

import iotservice.device.serial.DeviceSerial;
import iotservice.main.Resource;
import iotservice.ui.DlgAlert;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import util.EUtil;
import util.Lang;

/**
 * 串口模式的设备的详细信息界面
 */
public class DlgSerialDetail2 extends JDialog {
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField txtSMSID;
	private JTextField txtSMSPhone;
	private JTextField txtIOTStartHour;
	private JTextField txtIOTStartMinu;
	private JTextField txtIOTEndHour;
	private JTextField txtIOTEndMinu;
	private JComboBox<String> combSMSStatus;
	private JComboBox<String> combIotEn;
	/**
	 * Device whose sysSetup is read by init() and written by Confirm; it is the same object as the
	 * constructor's dev argument, so dev and device are used interchangeably below.
	 */
	private DeviceSerial device;

	/**
	 * Create the dialog.
	 */
	public DlgSerialDetail2(Rectangle bounds, DeviceSerial dev) {
		device = dev;

		setTitle(Lang.DETAIL[Lang.lang]);
		setModal(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold + "iot_title.png"));
		// The 489x323 size set here is what uiBoundFit receives next, together with the caller's
		// centre, to place the dialog; the 100,100 origin is replaced by that call.
		setBounds(100, 100, 489, 323);

		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), getBounds()));

		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Null layout: every child below is placed by its own setBounds pixel coordinates, so
		// resizing the dialog does not reflow them.
		contentPanel.setLayout(null);
		{
			JPanel panel = new JPanel();
			panel.setLayout(null);
			panel.setBorder(
					new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.NETWORK[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			panel.setBounds(14, 13, 444, 217);
			contentPanel.add(panel);

			{
				JLabel label = new JLabel("SMS " + Lang.STATUS[Lang.lang] + ":");
				label.setBounds(14, 89, 90, 15);
				panel.add(label);
			}

			JLabel label = new JLabel("SMS ID:");
			label.setBounds(16, 34, 88, 15);
			panel.add(label);

			txtSMSID = new JTextField();
			txtSMSID.setText((String) null);
			txtSMSID.setHorizontalAlignment(SwingConstants.RIGHT);
			txtSMSID.setColumns(10);
			txtSMSID.setBounds(139, 30, 291, 21);
			panel.add(txtSMSID);

			JLabel label_1 = new JLabel("SMS " + Lang.PHONE[Lang.lang] + ":");
			label_1.setBounds(16, 61, 88, 15);
			panel.add(label_1);

			txtSMSPhone = new JTextField();
			txtSMSPhone.setText((String) null);
			txtSMSPhone.setHorizontalAlignment(SwingConstants.RIGHT);
			txtSMSPhone.setColumns(10);
			txtSMSPhone.setBounds(139, 57, 291, 21);
			panel.add(txtSMSPhone);

			combSMSStatus = new JComboBox<String>();
			// Item index equals the stored smsStatus value (index 0 is "0", index 1 is "1"), and
			// Confirm saves getSelectedIndex() directly.
			combSMSStatus.setModel(new DefaultComboBoxModel<String>(new String[] { "0", "1" }));
			combSMSStatus.setSelectedIndex(1);
			combSMSStatus.setBounds(139, 83, 291, 21);
			panel.add(combSMSStatus);

			JLabel label_2 = new JLabel(Lang.IOTEN[Lang.lang] + ":");
			label_2.setBounds(14, 120, 76, 15);
			panel.add(label_2);

			combIotEn = new JComboBox<String>();
			// Index 0 means enabled and 1 disabled; both init() and Confirm rely on this order.
			combIotEn.setModel(new DefaultComboBoxModel<String>(new String[] { "Enable", "Disable" }));
			combIotEn.setSelectedIndex(0);
			combIotEn.setBounds(298, 114, 132, 21);
			panel.add(combIotEn);

			JLabel label_3 = new JLabel(Lang.IOTTIME[Lang.lang] + ":");
			label_3.setBounds(14, 148, 76, 15);
			panel.add(label_3);

			txtIOTStartHour = new JTextField();
			txtIOTStartHour.setText("0");
			txtIOTStartHour.setHorizontalAlignment(SwingConstants.RIGHT);
			txtIOTStartHour.setColumns(10);
			txtIOTStartHour.setBounds(266, 142, 25, 21);
			panel.add(txtIOTStartHour);

			JLabel label_4 = new JLabel(":");
			label_4.setBounds(294, 143, 8, 18);
			panel.add(label_4);

			txtIOTStartMinu = new JTextField();
			txtIOTStartMinu.setText("0");
			txtIOTStartMinu.setHorizontalAlignment(SwingConstants.RIGHT);
			txtIOTStartMinu.setColumns(10);
			txtIOTStartMinu.setBounds(305, 142, 25, 21);
			panel.add(txtIOTStartMinu);

			JLabel label_5 = new JLabel("~");
			label_5.setHorizontalAlignment(SwingConstants.CENTER);
			label_5.setBounds(336, 143, 25, 18);
			panel.add(label_5);

			txtIOTEndHour = new JTextField();
			txtIOTEndHour.setText("0");
			txtIOTEndHour.setHorizontalAlignment(SwingConstants.RIGHT);
			txtIOTEndHour.setColumns(10);
			txtIOTEndHour.setBounds(366, 142, 25, 21);
			panel.add(txtIOTEndHour);

			JLabel label_6 = new JLabel(":");
			label_6.setBounds(393, 143, 8, 18);
			panel.add(label_6);

			txtIOTEndMinu = new JTextField();
			txtIOTEndMinu.setText("0");
			txtIOTEndMinu.setHorizontalAlignment(SwingConstants.RIGHT);
			txtIOTEndMinu.setColumns(10);
			txtIOTEndMinu.setBounds(405, 142, 25, 21);
			panel.add(txtIOTEndMinu);
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);

			JButton btnHisPara = new JButton(Lang.HISPARA[Lang.lang]);
			btnHisPara.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// Opens DlgHisPara centred on this dialog's bounds for the same device.
					DlgHisPara dlg = new DlgHisPara(getBounds(), device);
					dlg.setVisible(true);
				}
			});
			btnHisPara.setActionCommand("OK");
			buttonPane.add(btnHisPara);

			JButton okButton = new JButton(Lang.CONFIRM[Lang.lang]);
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DlgAlert dlg = new DlgAlert(getBounds(), 3, Lang.CONFIRM[Lang.lang], Lang.CHECKCONFIRM[Lang.lang], null);
					dlg.setVisible(true);
					// Declining the confirmation returns before any field is read or any setting
					// is changed.
					if (dlg.isCaneled)
						return;

					// 启用IOT数据发送
					boolean en = (combIotEn.getSelectedIndex() == 0) ? true : false;
					// Three cases: switch changed to enabled (validate time, store it, send),
					// switch changed to disabled (send without touching the stored times), or
					// switch unchanged (validate time, then resend only if enabled and the time
					// text differs).
					if (device.device.sysSetup.ioten != en) {
						// 当前与存储的不一样
						if (en) {
							if (!checkIOTTime()) {
								return;
							}

							device.device.sysSetup.ioten = true;
							// Times are stored as the raw field text joined by a colon, so 8 and
							// 30 give "8:30"; no zero padding is added.
							device.device.sysSetup.iotStart = txtIOTStartHour.getText() + ":" + txtIOTStartMinu.getText();
							device.device.sysSetup.iotEnd = txtIOTEndHour.getText() + ":" + txtIOTEndMinu.getText();
							device.sycCmdSet_IOTEN();
						}
						else {
							device.device.sysSetup.ioten = false;
							device.sycCmdSet_IOTEN();
						}
					}
					else {
						// 当前与存储的一致
						if (!checkIOTTime()) {
							return;
						}

						String start = txtIOTStartHour.getText() + ":" + txtIOTStartMinu.getText();
						String end = txtIOTEndHour.getText() + ":" + txtIOTEndMinu.getText();
						if (en) {
							// Plain string comparison: a stored "08:30" against typed 8 and 30
							// counts as a change and resends, while text left as init() split it
							// compares equal.
							if (!device.device.sysSetup.iotStart.equals(start) || !device.device.sysSetup.iotEnd.equals(end)) {
								// 打开IOT动作,其中时间泛生变化
								device.device.sysSetup.ioten = true;
								device.device.sysSetup.iotStart = txtIOTStartHour.getText() + ":" + txtIOTStartMinu.getText();
								device.device.sysSetup.iotEnd = txtIOTEndHour.getText() + ":" + txtIOTEndMinu.getText();
								device.sycCmdSet_IOTEN();
							}
						}
					}

					// 设置SMS参数
					String smsId = txtSMSID.getText();
					String smsPhone = txtSMSPhone.getText();
					int smsStatus = combSMSStatus.getSelectedIndex();
					// Limits count Java chars: an ID of up to 10 and a phone of up to 20 pass.
					if (smsId.length() > 10) {
						DlgAlert nlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], "Length of SMS ID shall:<=10", null);
						nlg.setVisible(true);
						return;
					}
					if (smsPhone.length() > 20) {
						DlgAlert nlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], "Length of SMS Phone shall:<=20", null);
						nlg.setVisible(true);
						return;
					}
					// One command carries all three SMS values and is sent when any one differs
					// from sysSetup; all three are stored before it is sent.
					if (!dev.device.sysSetup.smsId.equals(smsId) || !dev.device.sysSetup.smsPhone.equals(smsPhone)
							|| dev.device.sysSetup.smsStatus != smsStatus) {
						dev.device.sysSetup.smsId = smsId;
						dev.device.sysSetup.smsPhone = smsPhone;
						dev.device.sysSetup.smsStatus = smsStatus;

						device.sycCmdSet_SMSID();
					}

					// Reached only when every check passed; hiding ends the modal setVisible(true)
					// call in whoever opened this dialog.
					setVisible(false);
				}
			});
			okButton.setActionCommand("OK");
			buttonPane.add(okButton);
			// Pressing Enter in the dialog triggers Confirm.
			getRootPane().setDefaultButton(okButton);

			JButton cancelButton = new JButton(Lang.CANCEL[Lang.lang]);
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
				}
			});
			cancelButton.setActionCommand("Cancel");
			buttonPane.add(cancelButton);
		}

		// Must run after all widgets exist, because init() writes into them.
		init();
	}

	/**
	 * Validates the four time fields in the order start hour, end hour, start minute, end minute,
	 * checking hours against 0 and 24 and minutes against 0 and 60 through
	 * DlgAlert.textCheckNumber; the first failing field shows the same alert and returns false,
	 * and true means all four passed.
	 */
	private boolean checkIOTTime() {
		boolean check = DlgAlert.textCheckNumber(txtIOTStartHour, 0, 24);
		if (!check) {
			// 时间格式有错
			String word = String.format("Wrong IOT Time!!");
			DlgAlert.showCheckAlert(word, getBounds());

			return false;
		}
		check = DlgAlert.textCheckNumber(txtIOTEndHour, 0, 24);
		if (!check) {
			// 时间格式有错
			String word = String.format("Wrong IOT Time!!");
			DlgAlert.showCheckAlert(word, getBounds());

			return false;
		}
		check = DlgAlert.textCheckNumber(txtIOTStartMinu, 0, 60);
		if (!check) {
			// 时间格式有错
			String word = String.format("Wrong IOT Time!!");
			DlgAlert.showCheckAlert(word, getBounds());

			return false;
		}
		check = DlgAlert.textCheckNumber(txtIOTEndMinu, 0, 60);
		if (!check) {
			// 时间格式有错
			String word = String.format("Wrong IOT Time!!");
			DlgAlert.showCheckAlert(word, getBounds());

			return false;
		}

		return true;
	}

	// 初始化数据
	private void init() {
		txtSMSID.setText(device.device.sysSetup.smsId);
		txtSMSPhone.setText(device.device.sysSetup.smsPhone);

		// smsStatus doubles as the combo index, so it must be 0 or 1; -1 clears the selection and
		// any other value makes JComboBox throw IllegalArgumentException.
		combSMSStatus.setSelectedIndex(device.device.sysSetup.smsStatus);
		combIotEn.setSelectedIndex((device.device.sysSetup.ioten) ? 0 : 1);

		// 解析时间
		String time = device.device.sysSetup.iotStart;
		// Splitting on a colon: "8:30" gives two parts shown as 8 and 30, while an empty string
		// gives one part and "8:30:00" gives three, and both fall back to 0 and 0.
		String[] splits = time.split(":");
		if (splits.length == 2) {
			txtIOTStartHour.setText(splits[0]);
			txtIOTStartMinu.setText(splits[1]);
		}
		else {
			txtIOTStartHour.setText("0");
			txtIOTStartMinu.setText("0");
		}

		time = device.device.sysSetup.iotEnd;
		splits = time.split(":");
		if (splits.length == 2) {
			txtIOTEndHour.setText(splits[0]);
			txtIOTEndMinu.setText(splits[1]);
		}
		else {
			txtIOTEndHour.setText("0");
			txtIOTEndMinu.setText("0");
		}
	}
}
