/*
 * A single row panel for one port-forwarding rule: target IP, source and destination ports,
 * protocol and a comment. set copies a PortForwardInfo into the fields. get builds a new one from
 * the fields and returns null when the entry fails validation. The delete button asks the owning
 * DlgPortForward to remove this panel.
 */
package iotservice.ui;

import iotservice.device.setup.PortForwardInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import util.EUtil;

public class PnlPortForward extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * This holds the panel itself so the anonymous listener can pass it to delPnl.
	 */
	private PnlPortForward instance = null;
	private JTextField txtIp;
	private JTextField txtSrcPort;
	private JTextField txtDesPort;
	private JTextField txtComments;
	private JButton btnDel;
	private DlgPortForward dlgOpenner ;
	private JComboBox<String> combProto;
	public PnlPortForward( DlgPortForward dlg) {
		instance = this;
		// With a null layout every field sits at fixed bounds in one horizontal line.
		setLayout(null);
		dlgOpenner = dlg;
		
		txtIp = new JTextField();
		txtIp.setHorizontalAlignment(SwingConstants.CENTER);
		txtIp.setBounds(7, 1, 134, 24);
		add(txtIp);
		txtIp.setColumns(10);
		
		txtSrcPort = new JTextField();
		txtSrcPort.setHorizontalAlignment(SwingConstants.CENTER);
		txtSrcPort.setColumns(10);
		txtSrcPort.setBounds(148, 1, 56, 24);
		add(txtSrcPort);
		
		txtDesPort = new JTextField();
		txtDesPort.setHorizontalAlignment(SwingConstants.CENTER);
		txtDesPort.setColumns(10);
		txtDesPort.setBounds(211, 1, 56, 24);
		add(txtDesPort);
		
		txtComments = new JTextField();
		txtComments.setColumns(10);
		txtComments.setBounds(375, 1, 155, 24);
		add(txtComments);
		
		btnDel = new JButton("New button");
		btnDel.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				dlgOpenner.delPnl(instance);
			}
		});
		btnDel.setBounds(537, 1, 46, 26);
		add(btnDel);
		
		combProto = new JComboBox<String>();
		combProto.setModel(new DefaultComboBoxModel<String>(new String[] {"TCP", "UDP", "TCP&UDP"}));
		// Index 2, TCP&UDP, is the default until set is called.
		combProto.setSelectedIndex(2);
		combProto.setBounds(274, 1, 94, 24);
		add(combProto);
	}
	
	public void set( PortForwardInfo info ) {
		txtIp.setText(info.strIp);
		txtSrcPort.setText(info.srcPort+"");
		txtDesPort.setText(info.desPort+"");
		// Protocol codes map to combo indices as 1 to 0 and 2 to 1; any other value, 3 included,
		// maps to 2.
		if( info.protocal==1 ) {
			combProto.setSelectedIndex(0);
		} else if( info.protocal==2 ) {
			combProto.setSelectedIndex(1);
		} else {
			combProto.setSelectedIndex(2);
		}
		
		txtComments.setText(info.comments);
	}
	
	public PortForwardInfo get() {
		PortForwardInfo info = new PortForwardInfo();
		info.strIp = txtIp.getText();
		info.srcPort = EUtil.strToi(txtSrcPort.getText());
		info.desPort = EUtil.strToi(txtDesPort.getText());
		// This reverses the mapping in set: index 0 gives 1, index 1 gives 2, and anything else
		// gives 3.
		if (combProto.getSelectedIndex() == 0) {
			info.protocal = 1;
		} else if (combProto.getSelectedIndex() == 1) {
			info.protocal = 2;
		} else {
			info.protocal = 3;
		}
		
		info.comments = txtComments.getText();
		
		// The row is rejected with null when the IP text fails EUtil.isIpAddress or either parsed
		// port is 0. Callers must treat null as an invalid entry, not as an empty one.
		if( !EUtil.isIpAddress(info.strIp) || info.srcPort== 0|| info.desPort==0) {
			return null;
		}
		return info;
	}
}
