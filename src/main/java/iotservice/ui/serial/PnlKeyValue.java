/*
 * Swing panel that shows one setting's name and value as text and parses edits back by type: 0
 * integer, 1 string, 2 space-separated hex bytes, 3 boolean as 0/1. A setKeyValue overload fills
 * the panel and records the type. getKeyValue later reads the field into the matching public value
 * field, so it relies on an earlier setKeyValue call for type and hexShow.
 */
package iotservice.ui.serial;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import util.EUtil;

public class PnlKeyValue extends JPanel {
	private static final long serialVersionUID = 1L;

	private JTextField txtValue;
	private JLabel lblKey;

	public String keyName;
	public String key;
	public int type;
	public int valueInt;
	public String valueStr;
	public boolean valueBool;
	public int hexShow;
	/**
	 * Create the panel.
	 */
	public PnlKeyValue() {
		setLayout(null);
		
		lblKey = new JLabel("Key:");
		lblKey.setBounds(14, 13, 108, 18);
		add(lblKey);
		
		txtValue = new JTextField();
		txtValue.setBounds(136, 10, 231, 24);
		add(txtValue);
		txtValue.setColumns(10);
	}
	
	public void setKeyValue(String key, String keyName, int type, int value) {
		this.key = key;
		this.keyName = keyName;
		this.type = type;
		this.valueInt = value;
		lblKey.setText(keyName);
		txtValue.setText(value+"");
		// Only this overload sets the enabled state, and FLASHMAGIC is shown read-only.
		if(key.equals("FLASHMAGIC")) {
			txtValue.setEnabled(false);
		}else {
			txtValue.setEnabled(true);
		}
	}
	
	public void setKeyValue(String key, String keyName, int type, String value, int hexShow) {
		this.key = key;
		this.keyName = keyName;
		this.type = type;
		this.valueStr = value;
		lblKey.setText(keyName);
		this.hexShow = hexShow;
		// Puts hexShow bytes into each 0x item and joins the items with colons, so "01 02 03" with
		// hexShow 2 becomes 0x0102:0x03.
		if(type == 2 && hexShow > 0) {
			String txt = "";
			String[] bytes = value.split(" ");
			String bb = "";
			for(int i = 0; i< bytes.length; i++) {
				bb+= bytes[i];
				if(i%hexShow == hexShow-1) {
					if(txt.equals("")) {
						txt+="0x"+bb;
					}else {
						txt+=":0x"+bb;
					}
					bb="";
				}
			}
			// Flushes a last group that is shorter than hexShow.
			if(!bb.equals("")) {
				if(txt.equals("")) {
					txt+="0x"+bb;
				}else {
					txt+=":0x"+bb;
				}
			}
			txtValue.setText(txt);
		}else{
			txtValue.setText(value);
		}
	}
	
	public void setKeyValue(String key, String keyName, int type, boolean value) {
		this.key = key;
		this.keyName = keyName;
		this.type = type;
		this.valueBool = value;
		lblKey.setText(keyName);
		txtValue.setText(value ? "1" : "0");
	}
	
	public void updateKeyName(String keyName) {
		this.keyName = keyName;
		lblKey.setText(keyName);
	}
	
	public void getKeyValue() {
		if(type == 0) {
			valueInt = EUtil.strToInt(txtValue.getText());
		}else if(type == 1) {
			valueStr =txtValue.getText();
		}else if(type == 2) {
			// Reverses the grouping, so 0x0102:0x03 yields "01 02 03 " with a trailing space.
			if(hexShow == 0) {
				valueStr =txtValue.getText();
			}else {
				String txt = txtValue.getText();
				String[] bbs = txt.split(":");
				valueStr = "";
				for(int i=0; i<bbs.length; i++) {
					valueStr+=toHexStr(bbs[i]);
				}
			}
		}else if(type == 3) {
			// Any nonzero number means true.
			int val = EUtil.strToInt(txtValue.getText());
			valueBool = (val != 0);
		}
	}
	
	private String toHexStr(String b){
		String ret = "";
		b = b.trim();
		// Strips the prefix, then splits the digits into pairs from the right, so an odd count
		// leaves one leading digit: "123" gives "1 23 ".
		if(b.indexOf("0x") == 0||b.indexOf("0X") == 0) {
			b = b.substring(2, b.length());
		}
		while (true) {
			if(b == null || b.equals("")){
				break;
			}
			String sub="";
			if(b.length() == 1) {
				sub = b;
				b = "";
			}else {
				sub = b.substring(b.length()-2, b.length());
				b = b.substring(0, b.length()-2);
			}
			ret = sub+" "+ret;
		}
		return ret;
	}
}
