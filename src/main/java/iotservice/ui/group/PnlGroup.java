/*
 * Shows one group read-only: its name, its MACs joined by ";" and its description, plus an Edit
 * button that hands pnlName to DlgGroupList.editPnl. doUpdate refreshes the same fields after an
 * edit, so the panel is never rebuilt.
 */
package iotservice.ui.group;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class PnlGroup extends JPanel {

	private static final long serialVersionUID = 1L;
	private JTextField txtName;
	private JTextField txtMacList;
	private JTextArea txtDescript;
	/**
	 * The key that DlgGroupList.findPnl and the Edit button use to match this panel to its group;
	 * doUpdate changes it when the group is renamed.
	 */
	public String pnlName = "";

	public PnlGroup(DlgGroupList invoker, String name, ArrayList<String> macList, String descript) {
		pnlName = name;
		
		setLayout(null);
		
		JLabel label = new JLabel("\u5206\u7EC4\u540D\u79F0\uFF1A");
		label.setBounds(14, 13, 85, 18);
		add(label);
		
		txtName = new JTextField();
		txtName.setEditable(false);
		txtName.setBounds(103, 10, 169, 24);
		add(txtName);
		txtName.setColumns(10);
		txtName.setText(name);
		
		JLabel label_1 = new JLabel("\u5206\u7EC4\u8BBE\u5907\uFF1A");
		label_1.setBounds(14, 47, 85, 18);
		add(label_1);
		
		txtMacList = new JTextField();
		txtMacList.setEditable(false);
		txtMacList.setColumns(10);
		txtMacList.setBounds(103, 44, 242, 24);
		add(txtMacList);
		
		// Puts ";" between MACs but not after the last, e.g. ["a","b","c"] gives "a;b;c" and an
		// empty list gives "". A null list leaves the field blank.
		if (macList != null) {
			String list = "";
			for (int i = 0; i < macList.size(); i++) {
				if (i + 1 == macList.size()) {
					list += macList.get(i);
				} else {
					list += macList.get(i) + ";";
				}
			}
			txtMacList.setText(list);
		}
		
		JLabel label_2 = new JLabel("\u5206\u7EC4\u8BF4\u660E\uff1A");
		label_2.setBounds(14, 82, 85, 18);
		add(label_2);
		
		txtDescript = new JTextArea();
		txtDescript.setWrapStyleWord(true);
		txtDescript.setLineWrap(true);
		txtDescript.setEditable(false);
		txtDescript.setBounds(103, 81, 242, 60);
		add(txtDescript);
		txtDescript.setText(descript);
		
		JButton btnEdit = new JButton("Edit");
		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reads pnlName at click time, so a rename applied through doUpdate is used on the
				// next click.
				invoker.editPnl(pnlName);
			}
		});
		btnEdit.setBounds(280, 9, 65, 27);
		add(btnEdit);
	}

	public void doUpdate(String name, ArrayList<String> macList, String descript) {
		pnlName = name;
		
		txtName.setText(name);
		if (macList != null) {
			String list = "";
			for (int i = 0; i < macList.size(); i++) {
				if (i + 1 == macList.size()) {
					list += macList.get(i);
				} else {
					list += macList.get(i) + ";";
				}
			}
			txtMacList.setText(list);
		} else {
			txtMacList.setText("");
		}
		txtDescript.setText(descript);
	}
}
