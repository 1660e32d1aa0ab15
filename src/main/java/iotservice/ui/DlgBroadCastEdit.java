/*
 * Lets the user edit the network settings of a device found by broadcast (DHCP flag, IP, mask,
 * gateway, DNS) and pushes the changes out over UDP. The constructor builds a modal form, and init
 * copies the BCDevice's current values into it. On confirm, updateBCDevice writes the form back
 * into that same BCDevice object. getUpdateCmd and getUpdateCmdOld then encode it into two byte
 * commands, and both go through the shared BroadCastUdp instance. Because the device object is
 * changed in place, the caller sees the new values after the dialog closes.
 */
package iotservice.ui;

import iotservice.main.BCDevice;
import iotservice.main.BroadCastUdp;
import iotservice.main.Resource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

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

public class DlgBroadCastEdit extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField txtMac;
	private JTextField txtIpAddr;
	private JTextField txtGateWay;
	private JTextField txtDns;
	private JComboBox<String> combDhcpEn;
	/**
	 * Edited in place: confirmed changes are written straight into this object, which the caller
	 * also holds.
	 */
	private BCDevice bcDevice;
	private JTextField txtMask;
	
	public DlgBroadCastEdit(Rectangle bounds, BCDevice bcDev) {
		setResizable(false);
		
		this.bcDevice = bcDev;
		
		this.setTitle(Lang.DEVFASTSETTING[Lang.lang]);
		this.setModal(true);
		this.setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold+"iot_title.png"));
		setBounds(100, 100, 372, 314);
		// Keeps the 372x314 size set on the line above and lets EUtil.uiBoundFit place the dialog
		// around the centre of the given bounds.
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), this.getBounds()));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		JLabel lblMac = new JLabel(Lang.MAC[Lang.lang]+":");
		lblMac.setBounds(25, 13, 72, 18);
		contentPanel.add(lblMac);
		
		txtMac = new JTextField();
		// The MAC is display-only; it names the target device and is parsed into the first six
		// bytes of each command.
		txtMac.setEditable(false);
		txtMac.setBounds(138, 10, 206, 24);
		contentPanel.add(txtMac);
		txtMac.setColumns(10);
		
		JLabel lblDhcpEn = new JLabel(Lang.DHCP[Lang.lang]+":");
		lblDhcpEn.setBounds(25, 47, 72, 18);
		contentPanel.add(lblDhcpEn);
		
		combDhcpEn = new JComboBox<String>();
		combDhcpEn.setModel(new DefaultComboBoxModel<String>(new String[] {"Enable", "Disable"}));
		combDhcpEn.setBounds(138, 44, 206, 24);
		// Index 0 (Enable) greys out the four address fields and index 1 enables them. The
		// listener reacts only to SELECTED events, so it runs when the selection changes, not when
		// init picks the index that is already selected. The text fields it touches are assigned
		// later in the constructor, but they all exist before init can trigger an event.
		combDhcpEn.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e){
				if(e.getStateChange() == ItemEvent.SELECTED){
					if(combDhcpEn.getSelectedIndex()==0){
						EUtil.textDisable(txtIpAddr);
						EUtil.textDisable(txtMask);
						EUtil.textDisable(txtGateWay);
						EUtil.textDisable(txtDns);
					}
					else{
						EUtil.textEnable(txtIpAddr);
						EUtil.textEnable(txtMask);
						EUtil.textEnable(txtGateWay);
						EUtil.textEnable(txtDns);
					}
				}
			}
		});
		contentPanel.add(combDhcpEn);
		
		JLabel lblIpAddress = new JLabel(Lang.IPADRESS[Lang.lang]+":");
		lblIpAddress.setBounds(25, 81, 99, 18);
		contentPanel.add(lblIpAddress);
		
		txtIpAddr = new JTextField();
		txtIpAddr.setColumns(10);
		txtIpAddr.setBounds(138, 78, 206, 24);
		contentPanel.add(txtIpAddr);
		
		JLabel lblGateway = new JLabel(Lang.GATEWAY[Lang.lang]+":");
		lblGateway.setBounds(25, 148, 99, 18);
		contentPanel.add(lblGateway);
		
		txtGateWay = new JTextField();
		txtGateWay.setColumns(10);
		txtGateWay.setBounds(138, 145, 206, 24);
		contentPanel.add(txtGateWay);
		
		JLabel lblDns = new JLabel("DNS:");
		lblDns.setBounds(25, 182, 99, 18);
		contentPanel.add(lblDns);
		
		txtDns = new JTextField();
		txtDns.setColumns(10);
		txtDns.setBounds(138, 179, 206, 24);
		contentPanel.add(txtDns);
		
		JLabel lblMask = new JLabel(Lang.MASK[Lang.lang]+":");
		lblMask.setBounds(25, 115, 99, 18);
		contentPanel.add(lblMask);
		
		txtMask = new JTextField();
		txtMask.setText(null);
		txtMask.setColumns(10);
		txtMask.setBounds(138, 112, 206, 24);
		contentPanel.add(txtMask);
		
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton(Lang.CONFIRM[Lang.lang]);
				okButton.addActionListener(new ActionListener() {
					// The old values are captured before updateBCDevice overwrites them, so they
					// can be restored if the new values cannot be encoded.
					public void actionPerformed(ActionEvent e) {
						boolean oldDhcpEn=bcDevice.setDhcpEn;
						String oldIpAddr=bcDevice.setIpAddr;
						String oldMask=bcDevice.setMask;
						String oldGateWay=bcDevice.setGateWay;
						String oldDns=bcDevice.setDns;
						// updateBCDevice returns false when nothing changed; then no command is
						// sent and the dialog simply closes.
						if(updateBCDevice()){
							byte[] cmd = getUpdateCmd(bcDevice);
							// A null command means some field failed to parse, for example an IP
							// with only three parts. The device is rolled back to its captured
							// values and the dialog stays open behind the alert.
							if(cmd==null){
								bcDevice.setDhcpEn=oldDhcpEn;
								bcDevice.setIpAddr=oldIpAddr;
								bcDevice.setMask=oldMask;
								bcDevice.setGateWay=oldGateWay;
								bcDevice.setDns=oldDns;
								DlgAlert.showCheckAlert("Invalid address", getBounds());
								return;
							}
							if(cmd!=null){
								BroadCastUdp udp = BroadCastUdp.sharedInstance();
								udp.send(cmd);
							}
							
							// A second, shorter command without the mask follows the full one,
							// built from the same updated values.
							byte[] oldCmd=getUpdateCmdOld(bcDevice);
							if(oldCmd!=null){
								BroadCastUdp udp = BroadCastUdp.sharedInstance();
								udp.send(oldCmd);
							}
						}
						
						setVisible(false);
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton(Lang.CANCEL[Lang.lang]);
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						setVisible(false);
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
		
		init();
	}
	
	/**
	 * Fills the form from the device: a true setDhcpEn maps to combo index 0 (Enable) and false to
	 * index 1.
	 */
	private void init(){
		this.txtMac.setText(this.bcDevice.mac);
		this.combDhcpEn.setSelectedIndex(this.bcDevice.setDhcpEn?0:1);
		this.txtIpAddr.setText(this.bcDevice.setIpAddr);
		this.txtMask.setText(this.bcDevice.setMask);
		this.txtGateWay.setText(this.bcDevice.setGateWay);
		this.txtDns.setText(this.bcDevice.setDns);
	}
	
	// layout: MAC (6 bytes), header (3 bytes), IP, gateway, DNS, DHCP flag, mask
	private byte[] getUpdateCmd(BCDevice bcDev){
		try{
			byte[] ret = new byte[26];
			ret[0]=(byte) Integer.parseInt(bcDev.mac.substring(0, 2),16);
			ret[1]=(byte) Integer.parseInt(bcDev.mac.substring(2, 4),16);
			ret[2]=(byte) Integer.parseInt(bcDev.mac.substring(4, 6),16);
			ret[3]=(byte) Integer.parseInt(bcDev.mac.substring(6, 8),16);
			ret[4]=(byte) Integer.parseInt(bcDev.mac.substring(8, 10),16);
			ret[5]=(byte) Integer.parseInt(bcDev.mac.substring(10, 12),16);
			// Fixed header bytes; the two command forms share them except for byte 8.
			ret[6]=0x01;
			ret[7]=0;
			ret[8]=0x11;
			
			int pos=9;
			String[] splits = bcDev.setIpAddr.split("\\.");
			for(int i=0;i<4;i++){
				ret[pos+i]=(byte) Integer.parseInt(splits[i]);
			}
			
			pos+=4;
			splits = bcDev.setGateWay.split("\\.");
			for(int i=0;i<4;i++){
				ret[pos+i]=(byte) Integer.parseInt(splits[i]);
			}
			
			pos+=4;
			splits = bcDev.setDns.split("\\.");
			for(int i=0;i<4;i++){
				ret[pos+i]=(byte) Integer.parseInt(splits[i]);
			}
			
			pos+=4;
			// The DHCP flag lands at index 21, and the mask then fills indexes 22 to 25, exactly
			// filling the array.
			ret[pos]=(byte) (bcDev.setDhcpEn?0x01:0x00);
			
			pos++;
			splits = bcDev.setMask.split("\\.");
			for(int i=0;i<4;i++){
				ret[pos+i]=(byte) Integer.parseInt(splits[i]);
			}
			
			return ret;
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	// same layout as getUpdateCmd, without the mask
	private byte[] getUpdateCmdOld(BCDevice bcDev){
		// Follows the same parsing and failure rules as getUpdateCmd but fills 22 bytes, ending
		// with the DHCP flag at index 21; byte 8 is 0x0D here instead of 0x11.
		try{
			byte[] ret = new byte[22];
			ret[0]=(byte) Integer.parseInt(bcDev.mac.substring(0, 2),16);
			ret[1]=(byte) Integer.parseInt(bcDev.mac.substring(2, 4),16);
			ret[2]=(byte) Integer.parseInt(bcDev.mac.substring(4, 6),16);
			ret[3]=(byte) Integer.parseInt(bcDev.mac.substring(6, 8),16);
			ret[4]=(byte) Integer.parseInt(bcDev.mac.substring(8, 10),16);
			ret[5]=(byte) Integer.parseInt(bcDev.mac.substring(10, 12),16);
			ret[6]=0x01;
			ret[7]=0;
			ret[8]=0x0D;
			
			int pos=9;
			String[] splits = bcDev.setIpAddr.split("\\.");
			for(int i=0;i<4;i++){
				ret[pos+i]=(byte) Integer.parseInt(splits[i]);
			}
			
			pos+=4;
			splits = bcDev.setGateWay.split("\\.");
			for(int i=0;i<4;i++){
				ret[pos+i]=(byte) Integer.parseInt(splits[i]);
			}
			
			pos+=4;
			splits = bcDev.setDns.split("\\.");
			for(int i=0;i<4;i++){
				ret[pos+i]=(byte) Integer.parseInt(splits[i]);
			}
			
			pos+=4;
			ret[pos]=(byte) (bcDev.setDhcpEn?0x01:0x00);
			
			return ret;
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	private boolean updateBCDevice(){
		boolean dhcpEn=combDhcpEn.getSelectedIndex()==0?true:false;
		String ipAddr = txtIpAddr.getText();
		String mask = txtMask.getText();
		String gateWay = txtGateWay.getText();
		String dns = txtDns.getText();
		
		if((bcDevice.setDhcpEn==dhcpEn)&&
				(bcDevice.setIpAddr.equals(ipAddr))&&
				(bcDevice.setGateWay.equals(gateWay))&&
				(bcDevice.setDns.equals(dns))&&
				bcDevice.setMask.equals(mask)
				){
			return false;
		}
		else{
			bcDevice.setDhcpEn=dhcpEn;
			bcDevice.setIpAddr=ipAddr;
			bcDevice.setMask=mask;
			bcDevice.setGateWay=gateWay;
			bcDevice.setDns=dns;
			return true;
		}
	}
}
