package iotservice.ui;

import iotservice.main.Resource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import util.EUtil;
import util.Lang;

public class DlgAddDevice extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextArea txtMacList;
	
	public ArrayList<String> macList = new ArrayList<String>();

	/**
	 * Create the dialog.
	 */
	public DlgAddDevice(Rectangle bounds) {
		setResizable(false);
		setTitle(Lang.ADDDEVICE[Lang.lang]);
		setModal(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold + "iot_title.png"));
		setBounds(100, 100, 400, 340);
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), this.getBounds()));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		JLabel lblMac = new JLabel(Lang.DEVICEMAC[Lang.lang] + " (" + Lang.EG[Lang.lang] + "ACCF23000001):");
		lblMac.setBounds(14, 13, 360, 18);
		contentPanel.add(lblMac);
		
		txtMacList = new JTextArea();
		JScrollPane scrollPane = new JScrollPane(txtMacList);
		scrollPane.setBounds(14, 40, 360, 215);
		contentPanel.add(scrollPane);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton(Lang.CONFIRM[Lang.lang]);
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						ArrayList<String> list = new ArrayList<String>();
						String[] lines = txtMacList.getText().split("\n");
						for (int i = 0; i < lines.length; i++) {
							String mac = lines[i].trim().toUpperCase();
							if (mac.equals("")) {
								continue;
							}
							if (!mac.matches("[0-9A-F]{12}")) {
								String word = String.format(Lang.ALERTINPUTFORMAT[Lang.lang], Lang.DEVICEMAC[Lang.lang]) + " " + mac;
								DlgAlert.showCheckAlert(word, getBounds());
								return;
							}
							list.add(mac);
						}
						macList = list;
						DlgAddDevice.this.setVisible(false);
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
			}
			{
				JButton cancelButton = new JButton(Lang.CANCEL[Lang.lang]);
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						macList = new ArrayList<String>();
						DlgAddDevice.this.setVisible(false);
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
	}

}
