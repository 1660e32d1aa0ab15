/*
 * Edits a registration code string in a modal dialog. A text field holds the code, and each check
 * box adds or removes one percent-prefixed token such as %IMEI. Box clicks rewrite registCode and
 * push it into the field, and a document listener copies every field edit back into registCode, so
 * the two stay equal. init runs last in the constructor: it ticks each box whose token already
 * appears and enables boxes by device type. Callers read registCode and isConfirm after the modal
 * setVisible(true) returns.
 */
package iotservice.ui.serial;

import iotservice.device.DevType;
import iotservice.main.Resource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import util.EUtil;
import util.Lang;

public class DlgRegistMode extends JDialog {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Uses a null layout, so every component below is placed by its own setBounds call.
	 */
	private final JPanel contentPanel = new JPanel();
	private JTextField textField;
	private JCheckBox chckbxIccid;
	private JCheckBox chckbxImei;
	private JCheckBox chckbxGps;
	private JCheckBox chckbxImsi;
	private JCheckBox chckbxVer;
	private JCheckBox chckbxGslq;
	private JCheckBox chckbxMac;
	
	/**
	 * Working copy of the code, starting as the constructor's code. It changes with every edit
	 * even if the user later cancels, and isConfirm tells the two outcomes apart.
	 */
	public String registCode = "";
	/**
	 * Only the two buttons set this, so closing the window any other way leaves it false.
	 */
	public boolean isConfirm = false;
	private JCheckBox chckbxDate;
	private JCheckBox chckbxTime;
	private JCheckBox chckbxHost;
	private JCheckBox chckbxHmac;

	/**
	 * bounds is the area the dialog is centred on, code is the starting text, and devType decides
	 * which boxes are enabled.
	 */
	public DlgRegistMode(Rectangle bounds, String code, String devType) {
		this.registCode = code;
		
		setResizable(false);
		setTitle(Lang.REGISTCODEEDIT[Lang.lang]);
		setModal(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold + "iot_title.png"));
		setBounds(100, 100, 327, 256);
		// The preset 327x256 size is passed with the centre of bounds to EUtil.uiBoundFit, and its
		// result becomes the final bounds.
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), this.getBounds()));
		
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		textField = new JTextField();
		textField.setBounds(14, 13, 294, 24);
		contentPanel.add(textField);
		textField.setColumns(10);
		// Loaded before the listener is attached, while registCode already holds the same text.
		textField.setText(registCode);
		// setText in the box handlers fires removeUpdate and then insertUpdate, so registCode is
		// briefly empty and then ends equal to the field again. Typing in the field does not
		// re-tick or untick any box.
		textField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				registCode = textField.getText();
			}
			public void removeUpdate(DocumentEvent e) {
				registCode = textField.getText();
			}
			public void changedUpdate(DocumentEvent e) {
				registCode = textField.getText();
			}
		});
		
		// Every box handler follows one rule: checking appends the token at the end only if it is
		// absent, and unchecking deletes every copy. For example, "ID%IMEI" plus ICCID gives
		// "ID%IMEI%ICCID", and unchecking IMEI then gives "ID%ICCID".
		chckbxIccid = new JCheckBox("ICCID");
		chckbxIccid.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(chckbxIccid.isSelected()) {
					// Presence is a plain substring test, so a token typed by hand counts as
					// present and checking the box then changes nothing.
					if(registCode.indexOf("%ICCID") < 0) {
						registCode += "%ICCID";
						textField.setText(registCode);
					}	
				}else {
					if(registCode.indexOf("%ICCID") >= 0) {
						// replace removes all occurrences, including duplicates typed by hand.
						registCode = registCode.replace("%ICCID", "");
						textField.setText(registCode);
					}
				}
			}
		});
		// Boxes sit on a grid of columns x = 14, 114, 214 and rows y = 46, 78, 110, 142.
		chckbxIccid.setBounds(14, 110, 94, 27);
		contentPanel.add(chckbxIccid);
		
		chckbxImei = new JCheckBox("IMEI");
		chckbxImei.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(chckbxImei.isSelected()) {
					if(registCode.indexOf("%IMEI") < 0) {
						registCode += "%IMEI";
						textField.setText(registCode);
					}	
				}else {
					if(registCode.indexOf("%IMEI") >= 0) {
						registCode = registCode.replace("%IMEI", "");
						textField.setText(registCode);
					}
				}
			}
		});
		chckbxImei.setBounds(214, 78, 94, 27);
		contentPanel.add(chckbxImei);
		
		chckbxGps = new JCheckBox("GPS");
		chckbxGps.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(chckbxGps.isSelected()) {
					if(registCode.indexOf("%GPS") < 0) {
						registCode += "%GPS";
						textField.setText(registCode);
					}	
				}else {
					if(registCode.indexOf("%GPS") >= 0) {
						registCode = registCode.replace("%GPS", "");
						textField.setText(registCode);
					}
				}
			}
		});
		chckbxGps.setBounds(214, 110, 94, 27);
		contentPanel.add(chckbxGps);
		
		chckbxImsi = new JCheckBox("IMSI");
		chckbxImsi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(chckbxImsi.isSelected()) {
					if(registCode.indexOf("%IMSI") < 0) {
						registCode += "%IMSI";
						textField.setText(registCode);
					}	
				}else {
					if(registCode.indexOf("%IMSI") >= 0) {
						registCode = registCode.replace("%IMSI", "");
						textField.setText(registCode);
					}
				}
			}
		});
		chckbxImsi.setBounds(114, 110, 94, 27);
		contentPanel.add(chckbxImsi);
		
		chckbxVer = new JCheckBox("VER");
		chckbxVer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(chckbxVer.isSelected()) {
					if(registCode.indexOf("%VER") < 0) {
						registCode += "%VER";
						textField.setText(registCode);
					}	
				}else {
					if(registCode.indexOf("%VER") >= 0) {
						registCode = registCode.replace("%VER", "");
						textField.setText(registCode);
					}
				}
			}
		});
		chckbxVer.setBounds(114, 142, 94, 27);
		contentPanel.add(chckbxVer);
		
		chckbxGslq = new JCheckBox("GSLQ");
		chckbxGslq.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(chckbxGslq.isSelected()) {
					if(registCode.indexOf("%GSLQ") < 0) {
						registCode += "%GSLQ";
						textField.setText(registCode);
					}	
				}else {
					if(registCode.indexOf("%GSLQ") >= 0) {
						registCode = registCode.replace("%GSLQ", "");
						textField.setText(registCode);
					}
				}
			}
		});
		chckbxGslq.setBounds(14, 142, 94, 27);
		contentPanel.add(chckbxGslq);
		
		chckbxMac = new JCheckBox("MAC");
		chckbxMac.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(chckbxMac.isSelected()) {
					// "%MAC" is not a substring of "%HMAC", because there the percent sign is
					// followed by H. The MAC and HMAC boxes therefore never match or remove each
					// other's token.
					if(registCode.indexOf("%MAC") < 0) {
						registCode += "%MAC";
						textField.setText(registCode);
					}	
				}else {
					if(registCode.indexOf("%MAC") >= 0) {
						registCode = registCode.replace("%MAC", "");
						textField.setText(registCode);
					}
				}
			}
		});
		chckbxMac.setBounds(14, 46, 94, 27);
		contentPanel.add(chckbxMac);
		
		chckbxDate = new JCheckBox("DATE");
		chckbxDate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(chckbxDate.isSelected()) {
					if(registCode.indexOf("%DATE") < 0) {
						registCode += "%DATE";
						textField.setText(registCode);
					}	
				}else {
					if(registCode.indexOf("%DATE") >= 0) {
						registCode = registCode.replace("%DATE", "");
						textField.setText(registCode);
					}
				}
			}
		});
		chckbxDate.setBounds(14, 78, 94, 27);
		contentPanel.add(chckbxDate);
		
		chckbxTime = new JCheckBox("TIME");
		chckbxTime.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(chckbxTime.isSelected()) {
					if(registCode.indexOf("%TIME") < 0) {
						registCode += "%TIME";
						textField.setText(registCode);
					}	
				}else {
					if(registCode.indexOf("%TIME") >= 0) {
						registCode = registCode.replace("%TIME", "");
						textField.setText(registCode);
					}
				}
			}
		});
		chckbxTime.setBounds(114, 78, 94, 27);
		contentPanel.add(chckbxTime);
		
		chckbxHost = new JCheckBox("HOST");
		chckbxHost.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(chckbxHost.isSelected()) {
					if(registCode.indexOf("%HOST") < 0) {
						registCode += "%HOST";
						textField.setText(registCode);
					}	
				}else {
					if(registCode.indexOf("%HOST") >= 0) {
						registCode = registCode.replace("%HOST", "");
						textField.setText(registCode);
					}
				}
			}
		});
		chckbxHost.setBounds(214, 46, 94, 27);
		contentPanel.add(chckbxHost);
		
		chckbxHmac = new JCheckBox("HMAC");
		chckbxHmac.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(chckbxHmac.isSelected()) {
					// Same append-or-remove rule as the other boxes; "%HMAC" contains no "%MAC",
					// so this leaves any MAC token alone.
					if(registCode.indexOf("%HMAC") < 0) {
						registCode += "%HMAC";
						textField.setText(registCode);
					}	
				}else {
					if(registCode.indexOf("%HMAC") >= 0) {
						registCode = registCode.replace("%HMAC", "");
						textField.setText(registCode);
					}
				}
			}
		});
		chckbxHmac.setBounds(114, 46, 84, 27);
		contentPanel.add(chckbxHmac);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		JButton okButton = new JButton(Lang.CONFIRM[Lang.lang]);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				isConfirm = true;
				// Hiding the modal dialog returns control to the caller's setVisible(true).
				setVisible(false);
			}
		});		
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		// As the default button, OK also fires when Enter is pressed in the text field.
		getRootPane().setDefaultButton(okButton);
		
		JButton cancelButton = new JButton(Lang.CANCEL[Lang.lang]);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				isConfirm = false;
				setVisible(false);
			}
		});	
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);
		// Must run after every box exists, since init dereferences each one.
		init(devType);
	}
	
	/**
	 * Syncs the boxes to the starting code, then enables them by device type. setSelected fires no
	 * ActionEvent, so ticking boxes here leaves registCode untouched.
	 */
	private void init(String devType) {
		if(registCode.indexOf("%ICCID") >= 0) {
			chckbxIccid.setSelected(true);
		}else {
			chckbxIccid.setSelected(false);
		}
		if(registCode.indexOf("%IMEI") >= 0) {
			chckbxImei.setSelected(true);
		}else {
			chckbxImei.setSelected(false);
		}
		if(registCode.indexOf("%GPS") >= 0) {
			chckbxGps.setSelected(true);
		}else {
			chckbxGps.setSelected(false);
		}
		if(registCode.indexOf("%IMSI") >= 0) {
			chckbxImsi.setSelected(true);
		}else {
			chckbxImsi.setSelected(false);
		}
		if(registCode.indexOf("%VER") >= 0) {
			chckbxVer.setSelected(true);
		}else {
			chckbxVer.setSelected(false);
		}
		if(registCode.indexOf("%GSLQ") >= 0) {
			chckbxGslq.setSelected(true);
		}else {
			chckbxGslq.setSelected(false);
		}
		
		if(registCode.indexOf("%MAC") >= 0) {
			chckbxMac.setSelected(true);
		}else {
			chckbxMac.setSelected(false);
		}
		if(registCode.indexOf("%HMAC") >= 0) {
			chckbxHmac.setSelected(true);
		}else {
			chckbxHmac.setSelected(false);
		}
		
		if(registCode.indexOf("%DATE") >= 0) {
			chckbxDate.setSelected(true);
		}else {
			chckbxDate.setSelected(false);
		}
		if(registCode.indexOf("%TIME") >= 0) {
			chckbxTime.setSelected(true);
		}else {
			chckbxTime.setSelected(false);
		}
		if(registCode.indexOf("%HOST") >= 0) {
			chckbxHost.setSelected(true);
		}else {
			chckbxHost.setSelected(false);
		}
		
		// Disabling only greys the box out: its tick and any %GPS already in the code remain.
		if(DevType.gpsSupport(devType)) {
			chckbxGps.setEnabled(true);
		}else {
			chckbxGps.setEnabled(false);
		}
		
		// For devices where DevType.isGPort is true, the MAC and HMAC boxes are locked, keeping
		// whatever state the code gave them.
		if(DevType.isGPort(devType)) {
			chckbxMac.setEnabled(false);
			chckbxHmac.setEnabled(false);
		}else {
			chckbxMac.setEnabled(true);
			chckbxHmac.setEnabled(true);
		}
		
		// The ICCID, IMEI, IMSI and GSLQ boxes share one switch, DevType.isSupportMobileNet.
		if(DevType.isSupportMobileNet(devType)) {
			chckbxIccid.setEnabled(true);
			chckbxImei.setEnabled(true);
			chckbxImsi.setEnabled(true);
			chckbxGslq.setEnabled(true);
		}else {
			chckbxIccid.setEnabled(false);
			chckbxImei.setEnabled(false);
			chckbxImsi.setEnabled(false);
			chckbxGslq.setEnabled(false);
		}
	}
}
