/*
 * Lets the user look up a firmware entry by URL, view its fields, and add it to the shared
 * firmware list. `urlSubmit` URL-encodes the input and appends it to the configured
 * `firmwareInfoUrl` prefix. It then reads the reply synchronously over HTTP and parses it into a
 * `FirmwareInfo`, which fills the read-only fields and is kept in `firmwareInfo`. On confirm, that
 * object is added to `FirmwareInfoManag` and saved. When the constructor receives a non-blank URL,
 * the dialog instead fetches it at once and locks the input and confirm buttons, acting only as a
 * detail view.
 */
package iotservice.ui.firmware;

import iotservice.device.firmware.FirmwareInfo;
import iotservice.device.firmware.FirmwareInfoManag;
import iotservice.main.Prof;
import iotservice.ui.DlgAlert;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import util.EUtil;
import util.HttpRead;
import util.Lang;

public class DlgAddFirmware extends JDialog {
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField txtInputUrl;
	private JTextField txtStateName;
	private JTextField txtStateType;
	private JTextField txtStateDevType;
	private JTextField txtVersion;
	private JTextField txtStateUploadTime;
	private JTextField txtMD5;
	private JTextField txtStateUrl;
	private JTextField txtStateDesc;
	private JButton btnInputOk;
	private JButton btnConfirm;
	/**
	 * Result of the latest lookup. It stays null until a reply is read, and a reply that fails to
	 * parse sets it back to null.
	 */
	private FirmwareInfo firmwareInfo = null;
	/**
	 * Read by the opener after the modal dialog returns. It becomes true on confirm even when
	 * nothing was fetched.
	 */
	public boolean confirmed = false;

	/**
	 * Create the dialog.
	 */
	public DlgAddFirmware(Rectangle bounds, String url) {
		setTitle(Lang.FIRMWAREINFO[Lang.lang]);
		setModal(true);
		setBounds(100, 100, 769, 351);
		// Keeps the 769×351 size set above and re-centres it on the centre of the caller's bounds
		// through `EUtil.uiBoundFit`.
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), getBounds()));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		JPanel panel = new JPanel();
		panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panel.setBounds(0, 0, 751, 48);
		contentPanel.add(panel);
		panel.setLayout(null);
		
		JLabel lblurl = new JLabel(Lang.INPUTURL[Lang.lang] + ":");
		lblurl.setBounds(14, 13, 85, 18);
		panel.add(lblurl);
		
		txtInputUrl = new JTextField();
		txtInputUrl.setBounds(106, 10, 546, 24);
		panel.add(txtInputUrl);
		txtInputUrl.setColumns(10);
		
		btnInputOk = new JButton(Lang.SUBMIT[Lang.lang]);
		btnInputOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String text = txtInputUrl.getText();
				
				// Runs on the Swing event thread, so the synchronous HTTP read inside `urlSubmit`
				// blocks the UI until it returns.
				urlSubmit(text);
			}
		});
		btnInputOk.setBounds(652, 9, 85, 27);
		panel.add(btnInputOk);
		
		JPanel panel_1 = new JPanel();
		panel_1.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.FIRMWAREINFO[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel_1.setBounds(2, 56, 749, 211);
		contentPanel.add(panel_1);
		panel_1.setLayout(null);
		
		JLabel label = new JLabel(Lang.FIRMWARENAME[Lang.lang] + ":");
		label.setBounds(19, 34, 98, 18);
		panel_1.add(label);
		
		JLabel label_1 = new JLabel(Lang.TYPE[Lang.lang] + ":");
		label_1.setBounds(405, 34, 80, 18);
		panel_1.add(label_1);
		
		txtStateName = new JTextField();
		txtStateName.setEditable(false);
		txtStateName.setBounds(120, 31, 271, 24);
		panel_1.add(txtStateName);
		txtStateName.setColumns(10);
		
		txtStateType = new JTextField();
		txtStateType.setEditable(false);
		txtStateType.setColumns(10);
		txtStateType.setBounds(488, 31, 247, 24);
		panel_1.add(txtStateType);
		
		JLabel label_2 = new JLabel(Lang.DEVTYPE[Lang.lang] + ":");
		label_2.setBounds(19, 68, 98, 18);
		panel_1.add(label_2);
		
		txtStateDevType = new JTextField();
		txtStateDevType.setEditable(false);
		txtStateDevType.setColumns(10);
		txtStateDevType.setBounds(120, 65, 271, 24);
		panel_1.add(txtStateDevType);
		
		JLabel label_4 = new JLabel(Lang.Version[Lang.lang] + ":");
		label_4.setBounds(405, 68, 80, 18);
		panel_1.add(label_4);
		
		txtVersion = new JTextField();
		txtVersion.setEditable(false);
		txtVersion.setColumns(10);
		txtVersion.setBounds(488, 65, 247, 24);
		panel_1.add(txtVersion);
		
		JLabel label_6 = new JLabel(Lang.UPLOADTIME[Lang.lang] + ":");
		label_6.setBounds(19, 102, 98, 18);
		panel_1.add(label_6);
		
		txtStateUploadTime = new JTextField();
		txtStateUploadTime.setEditable(false);
		txtStateUploadTime.setColumns(10);
		txtStateUploadTime.setBounds(121, 99, 270, 24);
		panel_1.add(txtStateUploadTime);
		
		JLabel lblMd = new JLabel("MD5：");
		lblMd.setBounds(406, 102, 80, 18);
		panel_1.add(lblMd);
		
		txtMD5 = new JTextField();
		txtMD5.setEditable(false);
		txtMD5.setColumns(10);
		txtMD5.setBounds(489, 99, 246, 24);
		panel_1.add(txtMD5);
		
		JLabel label_7 = new JLabel(Lang.FIRMWAREURL[Lang.lang] + ":");
		label_7.setBounds(19, 136, 98, 18);
		panel_1.add(label_7);
		
		txtStateUrl = new JTextField();
		txtStateUrl.setEditable(false);
		txtStateUrl.setColumns(10);
		txtStateUrl.setBounds(121, 133, 614, 24);
		panel_1.add(txtStateUrl);
		
		JLabel label_8 = new JLabel(Lang.DESCRIPT[Lang.lang] + ":");
		label_8.setBounds(19, 170, 98, 18);
		panel_1.add(label_8);
		
		txtStateDesc = new JTextField();
		txtStateDesc.setEditable(false);
		txtStateDesc.setColumns(10);
		txtStateDesc.setBounds(120, 167, 615, 24);
		panel_1.add(txtStateDesc);
		
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		{
			btnConfirm = new JButton(Lang.CONFIRM[Lang.lang]);
			btnConfirm.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Confirming with no successful lookup skips the add and save but still closes
					// the dialog with `confirmed` set.
					if (firmwareInfo != null) {
						FirmwareInfoManag fiMan = FirmwareInfoManag.sharedIntance();
						fiMan.add(firmwareInfo);
						fiMan.save();
					}
					confirmed = true;
					setVisible(false);
				}
			});
			btnConfirm.setActionCommand("OK");
			buttonPane.add(btnConfirm);
			// Pressing Enter triggers confirm, unless `_init` has disabled the button.
			getRootPane().setDefaultButton(btnConfirm);
		}
		{
			JButton cancelButton = new JButton(Lang.CANCEL[Lang.lang]);
			cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
				}
			});
			cancelButton.setActionCommand("Cancel");
			buttonPane.add(cancelButton);
		}
		
		// Must come last, because `_init` uses the buttons and fields built above.
		_init(url);
	}
	
	/**
	 * A non-blank URL makes this a view-only dialog: the entry is fetched immediately, and both
	 * the input and confirm are disabled. This prevents an already stored entry from being added
	 * again. A blank or null URL leaves everything enabled for a new entry.
	 */
	private void _init(String url) {
		if (!EUtil.isBlank(url)) {
			urlSubmit(url);
			EUtil.textDisable(txtInputUrl);
			btnInputOk.setEnabled(false);
			btnConfirm.setEnabled(false);
		}
		else {
			EUtil.textEnable(txtInputUrl);
			btnInputOk.setEnabled(true);
			btnConfirm.setEnabled(true);
		}
	}
	
	private void urlSubmit(String input) {
		if (EUtil.isBlank(input)) {
			DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], Lang.ALERTINPUTURL[Lang.lang], null);
			dlg.setVisible(true);
		}
		else {
			// the firmware URL is passed as a query parameter, so it must be encoded
			String encoded;
			try {
				encoded = URLEncoder.encode(input, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// The JDK always supports UTF-8, so this fallback to the raw input does not occur
				// in practice.
				encoded = input;
			}
			String url = Prof.sharedInstance().firmwareInfoUrl + encoded;
			String rpl = HttpRead.readSync(url);
			if (!EUtil.isBlank(rpl)) {
				FirmwareInfo fi = FirmwareInfo.parse(rpl);
				// If parsing fails, the fields keep the text of any earlier lookup, while
				// `firmwareInfo` is still set to null below.
				if (fi != null) {
					txtStateName.setText(fi.fileName);
					txtStateType.setText(fi.type);
					txtStateDevType.setText(fi.productId);
					txtVersion.setText(fi.version);
					txtStateUploadTime.setText(fi.uploadTime);
					txtMD5.setText(fi.md5);
					txtStateUrl.setText(fi.url);
					txtStateDesc.setText(fi.descript);
				}
				firmwareInfo = fi;
			}
			else {
				// An empty or blank reply is reported with alert type 2, and the previous
				// `firmwareInfo` is left unchanged.
				DlgAlert dlg = new DlgAlert(getBounds(), 2, Lang.INFOMATION[Lang.lang], "Please check URL input is valid!", null);
				dlg.setVisible(true);
			}
		}
	}
	
	
}
