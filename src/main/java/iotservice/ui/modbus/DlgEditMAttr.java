/*
 * Modal Swing dialog that creates or edits one ModbusAttr. The constructor builds a fixed-position
 * form, then _init copies a given attribute into it, and the confirm handler writes the form back.
 * The caller shows the dialog, which blocks until hidden, then reads confirmed and modbusAttr.
 * Confirm leaves confirmed true and modbusAttr holding the filled object; cancel or closing the
 * window leaves confirmed false and modbusAttr null. An existing attribute is changed in place,
 * not copied.
 */
package iotservice.ui.modbus;

import iotservice.device.setup.modbus.ModbusAttr;
import iotservice.main.Resource;
import iotservice.ui.DlgAlert;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import util.EUtil;
import util.Lang;

public class DlgEditMAttr extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	
	/**
	 * Input and result: the attribute passed to the constructor, a new one created on confirm when
	 * that was null, or null after cancel or window close.
	 */
	public ModbusAttr modbusAttr = null;

	private JTextField txtName;
	private JTextField txtFuncID;
	private JTextField txtRegAddr;
	private JTextField txtRegNum;
	private JTextField txtMax;
	private JTextField txtMin;
	private JComboBox<String> combDataType;
	private JComboBox<String> combByteOrder;

	/**
	 * Set only by a confirm that passes the name check; stays false on cancel or close.
	 */
	public boolean confirmed = false;

	/**
	 * Create the dialog.
	 */
	public DlgEditMAttr( Rectangle bounds, ModbusAttr ma ) {
		
		modbusAttr = ma;
		
		setTitle(Lang.MODBUSATTREDIT[Lang.lang]);
		setModal( true );
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold + "iot_title.png"));
		// This default size and the centre of the given bounds are passed to EUtil.uiBoundFit,
		// whose result becomes the final bounds.
		setBounds(100, 100, 407, 342);
		setBounds( EUtil.uiBoundFit( bounds.getCenterX(), bounds.getCenterY(), getBounds()));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		addWindowListener(new WindowListener() {
			public void windowOpened(WindowEvent e) {
			}
			public void windowIconified(WindowEvent e) {
			}
			public void windowDeiconified(WindowEvent e) {
				System.out.println("windowDeiconified");
			}
			public void windowDeactivated(WindowEvent e) {
				System.out.println("windowDeactivated");
			}
			public void windowClosing(WindowEvent e) {
				System.out.println("windowClosing");
				// Closing from the title bar discards the result the same way Cancel does, so the
				// caller sees null.
				modbusAttr = null;
			}
			public void windowClosed(WindowEvent e) {
				System.out.println("windowClosed");
			}
			public void windowActivated(WindowEvent e) {
				System.out.println("windowActivated");
			}
		});
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Null layout: every widget below is placed by absolute pixel bounds, so resizing the
		// dialog does not reflow them.
		contentPanel.setLayout(null);
		
		JLabel label = new JLabel(Lang.NAME[Lang.lang] + ":");
		label.setBounds(14, 16, 104, 18);
		contentPanel.add(label);
		
		txtName = new JTextField();
		txtName.setColumns(10);
		txtName.setBounds(132, 13, 242, 24);
		contentPanel.add(txtName);
		
		JLabel lblDataType = new JLabel(Lang.DATATYPE[Lang.lang] + ":");
		lblDataType.setBounds(14, 53, 104, 18);
		contentPanel.add(lblDataType);
		
		combDataType = new JComboBox<String>();
		// The selected index, not the text, is stored as ModbusAttr.type (BOOL 0, SHORT 1, FLOAT
		// 2), so reordering these entries changes what every stored type value means.
		combDataType.setModel(new DefaultComboBoxModel<String>(new String[] {"BOOL", "SHORT", "FLOAT"}));
		combDataType.setBounds(132, 50, 242, 24);
		contentPanel.add(combDataType);
		
		JLabel lblByteOrder = new JLabel(Lang.BYTEORDER[Lang.lang] + ":");
		lblByteOrder.setBounds(14, 87, 104, 18);
		contentPanel.add(lblByteOrder);
		
		combByteOrder = new JComboBox<String>();
		// Also stored by index: abcd 0, badc 1, cdab 2, dcba 3.
		combByteOrder.setModel(new DefaultComboBoxModel<String>(new String[] {"abcd", "badc", "cdab", "dcba"}));
		combByteOrder.setBounds(132, 84, 242, 24);
		contentPanel.add(combByteOrder);
		
		JLabel lblFuncid = new JLabel(Lang.FUNCID[Lang.lang] + ":");
		lblFuncid.setBounds(14, 121, 104, 18);
		contentPanel.add(lblFuncid);
		
		txtFuncID = new JTextField();
		txtFuncID.setColumns(10);
		txtFuncID.setBounds(132, 118, 242, 24);
		contentPanel.add(txtFuncID);
		
		JLabel lblRegistAddr = new JLabel(Lang.REGADDR[Lang.lang] + ":");
		lblRegistAddr.setBounds(14, 155, 104, 18);
		contentPanel.add(lblRegistAddr);
		
		txtRegAddr = new JTextField();
		txtRegAddr.setColumns(10);
		txtRegAddr.setBounds(132, 152, 242, 24);
		contentPanel.add(txtRegAddr);
		
		JLabel lblRegistNumber = new JLabel(Lang.REGNUM[Lang.lang] + ":");
		lblRegistNumber.setBounds(14, 189, 120, 18);
		contentPanel.add(lblRegistNumber);
		
		txtRegNum = new JTextField();
		txtRegNum.setColumns(10);
		txtRegNum.setBounds(132, 186, 242, 24);
		contentPanel.add(txtRegNum);
		
		JLabel lblValue = new JLabel(Lang.MAX[Lang.lang] + ":");
		lblValue.setBounds(14, 226, 54, 18);
		contentPanel.add(lblValue);
		
		txtMax = new JTextField();
		txtMax.setColumns(10);
		txtMax.setBounds(82, 223, 91, 24);
		contentPanel.add(txtMax);
		
		txtMin = new JTextField();
		txtMin.setColumns(10);
		txtMin.setBounds(284, 223, 91, 24);
		contentPanel.add(txtMin);
		
		JLabel lblMin = new JLabel(Lang.MIN[Lang.lang] + ":");
		lblMin.setBounds(224, 226, 54, 18);
		contentPanel.add(lblMin);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		JButton okButton = new JButton(Lang.CONFIRM[Lang.lang]);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if( modbusAttr == null) {
					// In create mode the object is allocated before validation, so a rejected name
					// still leaves a fresh ModbusAttr in modbusAttr until the user retries or
					// cancels.
					modbusAttr = new ModbusAttr();
				}
				
				String strName = txtName.getText();
				// A blank name shows an alert and returns without hiding, so the user stays in the
				// dialog to correct it.
				if( EUtil.isBlank( strName )) {
					DlgAlert dlg = new DlgAlert( getBounds(), 
							1, Lang.ALERT[Lang.lang], Lang.ALERTINPUTNAME[Lang.lang], null );
					dlg.setVisible(true);
					return;
				}

				modbusAttr.name = strName;
				modbusAttr.type = combDataType.getSelectedIndex();
				modbusAttr.byteOrder = combByteOrder.getSelectedIndex();
				// Numeric fields are converted with EUtil.strToi and strTof; this handler does no
				// range check and does not compare max with min.
				modbusAttr.funcId = EUtil.strToi( txtFuncID.getText());
				modbusAttr.registAddr = EUtil.strToi( txtRegAddr.getText());
				modbusAttr.registNum = EUtil.strToi(txtRegNum.getText());
				modbusAttr.max = EUtil.strTof(txtMax.getText());
				modbusAttr.min = EUtil.strTof(txtMin.getText());
				
				confirmed = true;
				// Hiding rather than disposing ends the modal wait, so the caller can still read
				// confirmed and modbusAttr afterwards.
				setVisible(false);
			}
		});
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		// Pressing Enter in any field triggers confirm.
		getRootPane().setDefaultButton(okButton);
		
		JButton cancelButton = new JButton(Lang.CANCEL[Lang.lang]);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				modbusAttr = null;
				setVisible(false);
			}
		});
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);
		
		// Must run last, because it writes into the widgets created above.
		_init();
	}

	private void _init() {
		
		// Create mode: the form keeps its blank fields and first combo entries.
		if( modbusAttr == null ) {
			return;
		}
		
		txtName.setText(modbusAttr.name);
		// The name cannot be changed when editing an existing attribute.
		txtName.setEnabled(false);
		// type must be 0 to 2 and byteOrder 0 to 3 (or -1 for no selection), because
		// JComboBox.setSelectedIndex throws IllegalArgumentException for other values.
		combDataType.setSelectedIndex(modbusAttr.type);
		combByteOrder.setSelectedIndex(modbusAttr.byteOrder);
		txtFuncID.setText(modbusAttr.funcId+"");
		txtRegAddr.setText(modbusAttr.registAddr+"");
		txtRegNum.setText(modbusAttr.registNum+"");
		// Floats render through string concatenation, so a max of 100 shows as 100.0.
		txtMax.setText(modbusAttr.max+"");
		txtMin.setText(modbusAttr.min+"");
	}
}
