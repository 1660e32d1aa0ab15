/*
 * A fixed-layout row panel for editing one parameter: a name, a type chosen in a combo box, and a
 * value, which it can turn into a JSON object with Type, Key and Value entries. The constructor
 * builds the widgets and then fills them through init. The delete button passes the row's itemId
 * back to the owning DlgHisPara through delItem. hideView blanks and hides the row so it can be
 * reused, showView shows it again, and setValues refills it.
 */
package iotservice.ui;

import iotservice.main.Resource;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.json.JSONException;
import org.json.JSONObject;

public class PnlParaItem extends JPanel {
	
	private static final long serialVersionUID = 1L;
	/**
	 * These type codes equal the combo box indices, so getType returns one of them directly, and
	 * the combo model order must keep matching them.
	 */
	public static final int TYPE_NUMBER = 0;
	public static final int TYPE_STRSTR = 1;
	public static final int TYPE_STRHEX = 2;
	public static final int TYPE_BOOLEAN = 3;
	private JTextField textField;
	private JTextField txtParaName;
	private JComboBox<String> comboBox;
	private JButton btnDel;
	
	public PnlParaItem( String name, int type, String value, final DlgHisPara fatherDlg, final int itemId) {
		
		// With a null layout each child is placed by absolute bounds, and the row itself is 596 by
		// 40 pixels.
		setLayout(null);
		setBounds(0, 0, 596, 40);
		
		comboBox = new JComboBox<String>();
		comboBox.setModel(new DefaultComboBoxModel<String>(new String[] {"Number", "String_Str", "String_Hex", "Boolean"}));
		comboBox.setSelectedIndex(0);
		comboBox.setBounds(132, 10, 109, 24);
		add(comboBox);
		
		textField = new JTextField();
		textField.setBounds(242, 10, 304, 24);
		add(textField);
		textField.setColumns(10);
		
		btnDel = new JButton("");
		btnDel.setIcon(new ImageIcon(Resource.resFold + "del1.png"));
		btnDel.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The row never removes itself; the id captured at construction tells the dialog
				// which item to delete.
				fatherDlg.delItem(itemId);
			}
		});
		btnDel.setForeground(Color.RED);
		btnDel.setFont(new Font("\ufffd\ufffd\ufffd\ufffd", Font.BOLD, 15));
		btnDel.setBounds(546, 7, 30, 30);
		add(btnDel);
		
		txtParaName = new JTextField();
		txtParaName.setText("Para Name");
		txtParaName.setBounds(14, 10, 117, 24);
		add(txtParaName);
		txtParaName.setColumns(10);
		
		// This call comes last because init writes into txtParaName, comboBox and textField, which
		// must already exist.
		init( name, type, value);
	}
	
	private void init( String name, int type, String value) {
		// A null or empty name keeps the defaults: the placeholder name, type Number and an empty
		// value.
		if( name==null || name.equals(""))
			return ;
		txtParaName.setText(name);
		// An out-of-range code falls back to index 0, so type 7 shows as Number.
		if( type>=0 && type<=3)
			comboBox.setSelectedIndex(type);
		else 
			comboBox.setSelectedIndex(0);
		textField.setText(value);
	}
	
	public void hideView() {
		// Contents are reset before hiding, so a later showView without setValues shows a blank
		// default row.
		txtParaName.setText("Para Name");
		comboBox.setSelectedIndex(0);
		textField.setText("");
		txtParaName.setVisible(false);
		comboBox.setVisible(false);
		textField.setVisible(false);
		btnDel.setVisible(false);
	}
	
	public void showView() {
		txtParaName.setVisible(true);
		comboBox.setVisible(true);
		textField.setVisible(true);
		btnDel.setVisible(true);
	}
	
	/**
	 * Unlike init, this applies a null or empty name as given.
	 */
	public void setValues( String name, int type, String value) {
		txtParaName.setText(name);
		if( type>=0 && type<=3)
			comboBox.setSelectedIndex(type);
		else 
			comboBox.setSelectedIndex(0);
		textField.setText(value);
	}
	
	/**
	 * Overrides Component.getName to return the typed parameter name instead of the component's
	 * own name.
	 */
	@Override
	public String getName() {
		return txtParaName.getText();
	}
	
	public int getType() {
		return comboBox.getSelectedIndex();
	}
	
	public String getValue() {
		return textField.getText();
	}
	
	public JSONObject getJsonValue() {
		JSONObject json = new JSONObject();
		try {
			json.put("Type", getType());
			json.put("Key", getName());
			json.put("Value", getValue());
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return json;
	}
}
