package iotservice.ui;

import iotservice.main.Resource;
import iotservice.main.ScanListProf;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import util.EUtil;
import util.Lang;

/**
 * Modal dialog that edits the scan-list text held by the shared ScanListProf.
 */
public class DlgScanList extends JDialog {
	
	
	
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField txtScanList;

	/**
	 * Create the dialog.
	 */
	public DlgScanList(Rectangle bounds) {
		setResizable(false);
		setTitle(Lang.SCANLISTSETTING[Lang.lang]);
		setModal(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold + "iot_title.png"));
		setBounds(100, 100, 545, 257);
		// The size is set first so that uiBoundFit fits this 545x257 rectangle around the centre
		// of the given bounds.
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), this.getBounds()));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		JLabel lblScanList = new JLabel(Lang.SCANLIST[Lang.lang] + ":");
		lblScanList.setBounds(14, 36, 139, 18);
		contentPanel.add(lblScanList);
		
		txtScanList = new JTextField();
		txtScanList.setBounds(14, 67, 499, 24);
		contentPanel.add(txtScanList);
		txtScanList.setColumns(10);
		
		// The label is only a hint about the format. Nothing in this dialog checks the text
		// against it.
		JLabel lblEg = new JLabel("e.g. 192.168.2.1~10,192.168.3.10");
		lblEg.setBounds(14, 104, 499, 18);
		contentPanel.add(lblEg);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton(Lang.CONFIRM[Lang.lang]);
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						ScanListProf prof = ScanListProf.sharedInstance();
						
						String str = txtScanList.getText();
						
						// The text is passed exactly as typed, including empty text. Any parsing
						// or rejection is left to setScanList.
						prof.setScanList(str);
						
						DlgScanList.this.setVisible(false);
						
						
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
						DlgScanList.this.setVisible(false);
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
		
		
		// Must run after txtScanList is created, because init writes into it.
		init();
	}
	
	
	
	
	
	/**
	 * Loads the stored text from the shared profile, so reopening the dialog shows the value last
	 * saved.
	 */
	private void init() {
        ScanListProf prof = ScanListProf.sharedInstance();
        txtScanList.setText(prof.getScanListWord());
	}

}
