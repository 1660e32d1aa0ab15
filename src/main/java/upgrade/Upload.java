package upgrade;

import iotservice.main.Resource;
import iotservice.ui.DlgAlert;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import util.EUtil;
import util.Lang;

/**
 * Puts a product's upgrade files into ews/webRoot/FWUpgrade/<type>[/<customer id>]/ (the script into <type>/)
 * and their names into FirmwareTable. The version is stored as <version>[_<customer id>], the form the
 * main window's firmware list splits again.
 */
public class Upload extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JComboBox<String> combProductType;
	private JComboBox<String> combCustomerId;
	private JTextField txtVersion;
	private JTextField txtAppFile;
	private JTextField txtWebFile;
	private JTextField txtCfgFile;
	private JTextField txtScriptFile;

	public boolean confirm = false;

	/**
	 * Create the dialog.
	 */
	public Upload(Rectangle bounds) {
		setTitle(Lang.FIRMWAREUPLOAD[Lang.lang]);
		setResizable(false);
		setModal(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold + "iot_title.png"));
		setBounds(100, 100, 549, 318);
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), this.getBounds()));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);

		JLabel lblProductType = new JLabel(Lang.PRODUCTTYPE[Lang.lang] + ":");
		lblProductType.setBounds(14, 17, 120, 18);
		contentPanel.add(lblProductType);

		combProductType = new JComboBox<String>();
		combProductType.setModel(new DefaultComboBoxModel<String>(ProfProd.sharedInstance().getAllProduct()));
		combProductType.setBounds(140, 14, 200, 24);
		combProductType.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED)
					setCustomerIdList();
			}
		});
		contentPanel.add(combProductType);

		JLabel lblCustomerId = new JLabel(Lang.CUSTOMERID[Lang.lang] + ":");
		lblCustomerId.setBounds(14, 52, 120, 18);
		contentPanel.add(lblCustomerId);

		combCustomerId = new JComboBox<String>();
		combCustomerId.setEditable(true);
		combCustomerId.setBounds(140, 49, 200, 24);
		contentPanel.add(combCustomerId);

		JLabel lblVersion = new JLabel(Lang.FIRMWAREVERSION[Lang.lang] + ":");
		lblVersion.setBounds(14, 87, 120, 18);
		contentPanel.add(lblVersion);

		txtVersion = new JTextField();
		txtVersion.setBounds(140, 84, 200, 24);
		contentPanel.add(txtVersion);

		txtAppFile = addFileRow(Lang.APPFILENAME[Lang.lang], 122);
		txtWebFile = addFileRow(Lang.WEBFILENAME[Lang.lang], 157);
		txtCfgFile = addFileRow(Lang.CFGFILENAME[Lang.lang], 192);
		txtScriptFile = addFileRow(Lang.SCRIPTFILENAME[Lang.lang], 227);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton(Lang.CONFIRM[Lang.lang]);
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						String err = doUpload();
						if (err != null) {
							DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], err, null);
							dlg.setVisible(true);
						} else {
							confirm = true;
							Upload.this.setVisible(false);
						}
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
						Upload.this.setVisible(false);
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}

		setCustomerIdList();
	}

	private JTextField addFileRow(String label, int y) {
		JLabel lblFile = new JLabel(label + ":");
		lblFile.setBounds(14, y + 3, 120, 18);
		contentPanel.add(lblFile);

		JTextField txtFile = new JTextField();
		txtFile.setBounds(140, y, 350, 24);
		contentPanel.add(txtFile);

		JButton btnFile = new JButton("...");
		btnFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String file = getFileName(txtFile.getText());
				if (!EUtil.isBlank(file)) {
					txtFile.setText(file);
				}
			}
		});
		btnFile.setBounds(491, y - 1, 38, 27);
		contentPanel.add(btnFile);
		return txtFile;
	}

	private void setCustomerIdList() {
		String type = (String) combProductType.getSelectedItem();
		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>();
		if (!EUtil.isBlank(type)) {
			String[] ids = DBFirmware.getCustIDListByDevType(type);
			for (int i = 0; i < ids.length; i++) {
				if (ids[i] != null) {
					model.addElement(ids[i]);
				}
			}
		}
		combCustomerId.setModel(model);
	}

	// copies the files and stores the row; returns the alert text, or null when done
	private String doUpload() {
		String type = (String) combProductType.getSelectedItem();
		String custId = (String) combCustomerId.getSelectedItem();
		custId = (custId == null) ? "" : custId.trim();
		String version = txtVersion.getText().trim();
		if (EUtil.isBlank(type) || EUtil.isBlank(version)) {
			return Lang.ALERTVERSION[Lang.lang];
		}
		if (version.contains("-") || version.contains("_") || custId.contains("-") || custId.contains("_")) {
			return Lang.ALERTWRONGVERSION[Lang.lang];
		}

		String appFile = txtAppFile.getText().trim();
		String webFile = txtWebFile.getText().trim();
		String cfgFile = txtCfgFile.getText().trim();
		String scriptFile = txtScriptFile.getText().trim();
		if (EUtil.isBlank(appFile) && EUtil.isBlank(webFile) && EUtil.isBlank(cfgFile) && EUtil.isBlank(scriptFile)) {
			return Lang.ALERTINPUTFILE[Lang.lang];
		}

		String typePath = EUtil.getWorkHome() + "/ews/webRoot/FWUpgrade/" + type;
		String path = typePath;
		if (!EUtil.isBlank(custId)) {
			path += "/" + custId;
		}
		try {
			String appName = copyFile(appFile, path);
			String webName = copyFile(webFile, path);
			String cfgName = copyFile(cfgFile, path);
			String scriptName = copyFile(scriptFile, typePath);

			String appVersion = version;
			if (!EUtil.isBlank(custId)) {
				appVersion += "_" + custId;
			}
			DBFirmware.addUpdate(type, custId, appVersion, appName, null, webName, null, cfgName, scriptName);
		} catch (IOException e) {
			e.printStackTrace();
			return Lang.ALERTWRONGVERSION[Lang.lang];
		}
		return null;
	}

	// copies file into the folder dir, returns its bare name (null when no file is given)
	private String copyFile(String file, String dir) throws IOException {
		if (EUtil.isBlank(file)) {
			return null;
		}
		File src = new File(file);
		if (!src.isFile()) {
			throw new IOException("No file " + file);
		}
		EUtil.createPath(dir);
		Files.copy(src.toPath(), new File(dir, src.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		return src.getName();
	}

	private String getFileName(String fileName) {
		JFileChooser jfc = new JFileChooser();
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		jfc.setCurrentDirectory(new File(fileName));

		int state = jfc.showDialog(new JLabel(), Lang.SELECT[Lang.lang]);
		if (state == JFileChooser.APPROVE_OPTION) {
			File file = jfc.getSelectedFile();
			if (file != null) {
				return file.getAbsolutePath();
			}
		}
		return null;
	}

}
