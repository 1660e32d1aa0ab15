/*
 * Asks, in a modal dialog, for a file name and which of two save actions to take, leaving the
 * answer in the public fileName and action fields. The caller reads these once setVisible(true)
 * returns. The text field starts at a relative default path, and the "..." button replaces it with
 * an absolute path picked in a file chooser opened at the work home's data folder. Both save
 * buttons refuse a blank name with an alert and keep the dialog open; otherwise they record their
 * action code and hide the dialog.
 */
package iotservice.ui.serial;

import iotservice.device.serial.DeviceSerial;
import iotservice.main.Resource;
import iotservice.ui.DlgAlert;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import util.EUtil;
import util.Lang;

public class DlgSaveCmd extends JDialog {
	private static final long serialVersionUID = 1L;
	
	private final JPanel contentPanel = new JPanel();
	private JTextField txtFileName;
	private final JButton btnSelect = new JButton("...");
	/**
	 * Set only by the two save buttons, so it stays as it was after Close.
	 */
	public String fileName = "";
	public int action = 0;//0-close;1-save;2-save-write;

	public DlgSaveCmd(Rectangle bounds, DeviceSerial dev) {
		setTitle(Lang.SAVECMD[Lang.lang]);
		setModal(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold + "iot_title.png"));
		setBounds(100, 100, 450, 168);
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), this.getBounds()));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		JLabel lblFile = new JLabel(Lang.FILENAME[Lang.lang] + ":");
		lblFile.setBounds(14, 23, 80, 18);
		contentPanel.add(lblFile);
		
		txtFileName = new JTextField();
		txtFileName.setText("data/atcmd.txt");
		txtFileName.setBounds(100, 20, 281, 24);
		contentPanel.add(txtFileName);
		txtFileName.setColumns(10);
		
		btnSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// This local shadows the fileName field, which is not touched until a save button
				// is pressed.
				String fileName = getFileName();
				// A cancelled chooser returns "", which clears the field; a save button then shows
				// the blank-name alert.
				txtFileName.setText(fileName);
				
			}
		});
		btnSelect.setBounds(382, 19, 36, 26);
		contentPanel.add(btnSelect);
		
		JButton btnSetWithFile = new JButton(Lang.SETWITHSAVE[Lang.lang]);
		btnSetWithFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fileName = txtFileName.getText();
				// A blank name shows the alert and leaves action and visibility unchanged, so the
				// user can correct the name.
				if(EUtil.isBlank(fileName)) {
					DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], Lang.ALERTFILENAME[Lang.lang], null);
					dlg.setVisible(true);
				}else {
					// This button records code 2 and the other save button records code 1.
					action = 2;
					setVisible(false);
				}	
			}
		});
		btnSetWithFile.setBounds(172, 80, 144, 27);
		contentPanel.add(btnSetWithFile);
		
		JButton btnSetAndSave = new JButton(Lang.SETANDSAVE[Lang.lang]);
		btnSetAndSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fileName = txtFileName.getText();
				if(EUtil.isBlank(fileName)) {
					DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], Lang.ALERTFILENAME[Lang.lang], null);
					dlg.setVisible(true);
				}else {
					action = 1;
					setVisible(false);
				}				
			}
		});
		btnSetAndSave.setBounds(14, 80, 144, 27);
		contentPanel.add(btnSetAndSave);
		
		JButton btnClose = new JButton(Lang.CLOSE[Lang.lang]);
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				action = 0;
				setVisible(false);
			}
		});
		btnClose.setBounds(330, 80, 88, 27);
		contentPanel.add(btnClose);
	}
	
	/**
	 * Returns the absolute path of the chosen file, or "" when the chooser is not approved or
	 * yields no file.
	 */
	private String getFileName() {
		JFileChooser jfc = new JFileChooser();
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		String workHome = EUtil.getWorkHome();
		File dir = new File(workHome + "/data/");
		jfc.setCurrentDirectory(dir);
		// A throwaway JLabel is the parent, and the approve button is labelled with Lang.SELECT.
		int state = jfc.showDialog(new JLabel(), Lang.SELECT[Lang.lang]);
		if (state == JFileChooser.APPROVE_OPTION) {
			File file = jfc.getSelectedFile();
			if (file != null) {
				String name = file.getAbsolutePath();
				return name;
			}
		}
		return "";
	}

}
