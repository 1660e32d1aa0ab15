/*
 * Modal Swing dialog that creates or edits one ModbusDev tied to a UART of the given Device. The
 * constructor builds the form, then _init fills it from an existing entry and rebuilds the port
 * list from the number of UART setups the Device has. The confirm handler checks the name, parses
 * the chosen port label into a number, and writes name, port and device id into modbusDev. The
 * caller reads confirmed and modbusDev after the blocking modal show returns; cancel or window
 * close leaves modbusDev null.
 */
package iotservice.ui.modbus;

import iotservice.device.Device;
import iotservice.device.setup.modbus.ModbusDev;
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

public class DlgEditMDev extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField txtName;
	private JTextField txtDevId;
	
	/**
	 * Passed in for editing and changed in place, created on confirm when null, and set to null
	 * after cancel or close.
	 */
	public ModbusDev modbusDev = null;
	private JComboBox<String> combPort;
	/**
	 * Only its uartSetup length is read, to size the port list, so it must be non-null.
	 */
	private Device device;

	public boolean confirmed = false;

	/**
	 * Create the dialog.
	 */
	public DlgEditMDev( Rectangle bounds, ModbusDev md, Device dev ) {
		
		device = dev;
		modbusDev = md;
		
		setTitle(Lang.MODBUSDEVEDIT[Lang.lang]);
		setModal( true );
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold + "iot_title.png"));
		
		setBounds(100, 100, 410, 300);
		setBounds( EUtil.uiBoundFit( bounds.getCenterX(), bounds.getCenterY(), getBounds()));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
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
				// Closing from the title bar discards the result exactly like Cancel.
				modbusDev = null;
			}
			public void windowClosed(WindowEvent e) {
				System.out.println("windowClosed");
			}
			public void windowActivated(WindowEvent e) {
				System.out.println("windowActivated");
			}
		});
		
		JLabel lblNewLabel = new JLabel(Lang.NAME[Lang.lang] + ":");
		lblNewLabel.setBounds(14, 30, 104, 18);
		contentPanel.add(lblNewLabel);
		
		txtName = new JTextField();
		txtName.setBounds(132, 27, 242, 24);
		contentPanel.add(txtName);
		txtName.setColumns(10);
		
		JLabel lblDriverProto = new JLabel(Lang.PROTO[Lang.lang] + ":");
		lblDriverProto.setBounds(14, 67, 104, 18);
		contentPanel.add(lblDriverProto);
		
		JComboBox<String> combDriver = new JComboBox<String>();
		combDriver.setModel(new DefaultComboBoxModel<String>(new String[] {"MODBUS-RTU"}));
		combDriver.setBounds(132, 64, 242, 24);
		contentPanel.add(combDriver);
		
		JLabel lblPort = new JLabel(Lang.UARTNO[Lang.lang] + ":");
		lblPort.setBounds(14, 104, 104, 18);
		contentPanel.add(lblPort);
		
		combPort = new JComboBox<String>();
		// Placeholder entries; _init replaces this model with one sized to the device.
		combPort.setModel(new DefaultComboBoxModel<String>(new String[] {"UART1", "UART2"}));
		combPort.setBounds(132, 101, 242, 24);
		contentPanel.add(combPort);
		
		JLabel lblDevid = new JLabel(Lang.DEVID[Lang.lang] + ":");
		lblDevid.setBounds(14, 141, 104, 18);
		contentPanel.add(lblDevid);
		
		txtDevId = new JTextField();
		txtDevId.setColumns(10);
		txtDevId.setBounds(132, 138, 242, 24);
		contentPanel.add(txtDevId);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		JButton okButton = new JButton(Lang.CONFIRM[Lang.lang]);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if( modbusDev == null) {
					// As in create mode for attributes, the object exists before validation
					// passes, so a rejected name leaves an empty ModbusDev here.
					modbusDev = new ModbusDev();
				}
				
				String strName = txtName.getText();
				if( EUtil.isBlank( strName )) {
					DlgAlert dlg = new DlgAlert( getBounds(), 
							1, Lang.ALERT[Lang.lang], Lang.ALERTINPUTNAME[Lang.lang], null );
					dlg.setVisible(true);
					return;
				}
				
				// Names longer than 8 characters get the same alert as a blank one: "Sensor01"
				// passes, "Sensor012" is rejected and the dialog stays open.
				if( strName.length() > 8 ) {
					DlgAlert dlg = new DlgAlert( getBounds(), 
							1, Lang.ALERT[Lang.lang], Lang.ALERTINPUTNAME[Lang.lang], null );
					dlg.setVisible(true);
					return;
				}

				modbusDev.name = strName;
				
				//端口
				String strPort = (String)combPort.getSelectedItem();
				if( strPort.indexOf("UART") >= 0 ) {
					// The digits after the four-letter "UART" prefix give the port number, so
					// "UART2" yields 2.
					int port = EUtil.strToi(strPort.substring(4));
					if( port == 0 ) {
						port = 1;
					} else {
						modbusDev.port = port;
					}
					modbusDev.devId = EUtil.strToi( txtDevId.getText());
				} else {
					// An item without the UART prefix returns with confirmed still false and the
					// dialog still open.
					return;
				}

				confirmed = true;
				// Hiding ends the modal wait while keeping modbusDev readable by the caller.
				setVisible(false);
			}
		});
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		getRootPane().setDefaultButton(okButton);
		
		JButton cancelButton = new JButton(Lang.CANCEL[Lang.lang]);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				modbusDev = null;
				setVisible(false);
			}
		});
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);
		
		// Runs last because it needs combPort, txtName and device already in place.
		_init();
	}

	private void _init() {
		
		if( modbusDev != null ) {
			txtName.setText( modbusDev.name );
			// The name is fixed once the device entry exists.
			txtName.setEnabled( false );
			
			//串口
			combPort.setSelectedItem("UART"+modbusDev.port);
			txtDevId.setText( modbusDev.devId + "");
		}

		// One label per UART setup, numbered from 1: a length of 2 gives UART1 and UART2.
		String[] list = new String[device.uartSetup.length];
		for(int i=0;i< device.uartSetup.length; i++) {
			list[i] = "UART" + (i+1);
		}

		combPort.setModel(new DefaultComboBoxModel<String>(list));
		// Default selection, which is what create mode keeps.
		combPort.setSelectedIndex(0);
		// Restore the edited device's port after the model has been replaced
		if( modbusDev != null ) {
			// A non-editable JComboBox ignores items not in its list, so a stored port of 3 on a
			// two-UART device leaves UART1 selected.
			combPort.setSelectedItem("UART"+modbusDev.port);
		}
		
		// With a single UART there is nothing to choose, so the box is locked.
		if( list.length == 1 ) {
			combPort.setEnabled(false);
		} else {
			combPort.setEnabled(true);
		}
	}
}
