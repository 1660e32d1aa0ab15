/*
 * Swing panel with a key label, an editable name field and a hex combo box, all placed by absolute
 * coordinates. setKeyName fills it, and getKeyName copies the user's edits back into the public
 * fields.
 */
package iotservice.ui.serial;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PnlKeyName extends JPanel {
	private static final long serialVersionUID = 1L;

	private JTextField txtKeyName;
	private JLabel lblKey;

	public String key;
	public String keyName;
	public int hexShow;
	private JComboBox<String> combHex;

	/**
	 * Create the panel.
	 */
	public PnlKeyName() {
		setLayout(null);

		lblKey = new JLabel("Key:");
		lblKey.setBounds(14, 13, 61, 18);
		add(lblKey);

		txtKeyName = new JTextField();
		txtKeyName.setBounds(80, 10, 107, 24);
		add(txtKeyName);
		txtKeyName.setColumns(10);

		combHex = new JComboBox<>();
		combHex.setModel(new DefaultComboBoxModel<>(new String[] { "0", "1", "2", "4" }));
		combHex.setBounds(201, 10, 37, 24);
		add(combHex);

	}

	public void setKeyName(String key, String keyName, int hex) {
		this.key = key;
		this.keyName = keyName;
		lblKey.setText(key);
		txtKeyName.setText(keyName);
		// A hex of -1 disables the combo and keeps its old selection. Otherwise hex is an index
		// into {0,1,2,4}, so hex 3 selects 4, and hex must be 0..3.
		if(hex == -1) {
			combHex.setEnabled(false);
		}else {
			combHex.setEnabled(true);
			combHex.setSelectedIndex(hex);
		}
	}

	public void getKeyName() {
		keyName = txtKeyName.getText();
		// Stores the selected index, not the number shown.
		hexShow = combHex.getSelectedIndex();
	}
}
