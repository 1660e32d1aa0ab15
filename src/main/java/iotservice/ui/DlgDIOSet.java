/*
 * Modal editor for four prefix and suffix values taken from a SockSetup. It hands its results back
 * through public fields instead of writing to the socket object. The caller constructs it and
 * calls setVisible(true), which blocks because the dialog is modal. After that returns, the caller
 * reads confirmed and, if it is true, the four values.
 */
package iotservice.ui;

import iotservice.device.setup.SockSetup;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import util.EUtil;

public class DlgDIOSet extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField txtPrefixLen;
	private JTextField txtPrefixCode;
	private JTextField txtSuffixLen;
	private JTextField txtSuffixCode;
	
	/**
	 * These results are meaningful only when confirmed is true; until Confirm is pressed they keep
	 * these defaults, not the values shown from sock.
	 */
	public int prefixLen=0;
	public String prefixCode="";
	public int suffixLen=0;
	public String suffixCode="";
	/**
	 * Set by the two buttons. Closing through the window frame runs neither handler, so the flag
	 * then keeps its current value.
	 */
	public boolean confirmed=false;
	
	public DlgDIOSet(Rectangle bounds, SockSetup sock) {
		this.setModal(true);
		this.setTitle("GPIO Setting");
		setBounds(100, 100, 421, 273);
		// Keeps the 421x273 size and lets EUtil.uiBoundFit place the dialog around the centre of
		// the given bounds.
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), this.getBounds()));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		JLabel lblNewLabel = new JLabel("Prefix Len(0`4):");
		lblNewLabel.setBounds(14, 16, 128, 18);
		contentPanel.add(lblNewLabel);
		
		txtPrefixLen = new JTextField();
		txtPrefixLen.setBounds(142, 13, 241, 24);
		contentPanel.add(txtPrefixLen);
		txtPrefixLen.setColumns(10);
		
		txtPrefixCode = new JTextField();
		txtPrefixCode.setColumns(10);
		txtPrefixCode.setBounds(142, 47, 241, 24);
		contentPanel.add(txtPrefixCode);
		
		JLabel lblPrefixCode = new JLabel("Prefix Code:");
		lblPrefixCode.setBounds(14, 50, 98, 18);
		contentPanel.add(lblPrefixCode);
		
		JLabel lblSuffixLen = new JLabel("Suffix Len(0`4):");
		lblSuffixLen.setBounds(14, 87, 128, 18);
		contentPanel.add(lblSuffixLen);
		
		JLabel lblSuffixCode = new JLabel("Suffix Code:");
		lblSuffixCode.setBounds(14, 121, 98, 18);
		contentPanel.add(lblSuffixCode);
		
		txtSuffixLen = new JTextField();
		txtSuffixLen.setColumns(10);
		txtSuffixLen.setBounds(142, 84, 241, 24);
		contentPanel.add(txtSuffixLen);
		
		txtSuffixCode = new JTextField();
		txtSuffixCode.setColumns(10);
		txtSuffixCode.setBounds(142, 118, 241, 24);
		contentPanel.add(txtSuffixCode);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("Confirm");
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The lengths are converted with EUtil.strToi, while the codes are kept as
						// the typed text.
						prefixLen = EUtil.strToi(txtPrefixLen.getText());
						prefixCode = txtPrefixCode.getText();
						suffixLen = EUtil.strToi(txtSuffixLen.getText());
						suffixCode = txtSuffixCode.getText();
						
						// Set before hiding, so the flag is already in place when the caller's
						// setVisible(true) returns.
						confirmed = true;
						setVisible(false);
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Close");
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						confirmed = false;
						setVisible(false);
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
		
		// Prefills the fields from sock once they exist, turning the int lengths into text; this
		// dialog never writes back to sock.
		txtPrefixLen.setText(sock.prefixLen+"");
		txtPrefixCode.setText(sock.prefixCode);
		txtSuffixLen.setText(sock.suffixLen+"");
		txtSuffixCode.setText(sock.suffixCode);
	}
}
