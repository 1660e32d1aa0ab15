/*
 * Shows one row of up to five numeric registers as text fields next to an address label. set(addr,
 * values) fills the fields from column addr % 5 onward and disables the rest through EUtil, and
 * getFloat parses the fields whose isEnabled is true, in column order, back into doubles.
 */
package iotservice.ui.modbus;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import util.EUtil;

public class PnlRegFloat extends JPanel {
	private static final long serialVersionUID = 1L;
	private JLabel lblAddr;
	private JTextField txtReg0;
	private JTextField txtReg1;
	private JTextField txtReg2;
	private JTextField txtReg3;
	private JTextField txtReg4;
	
	/**
	 * The same five fields as txtReg0 to txtReg4, kept in an array so set and getFloat can loop
	 * over them by column.
	 */
	private JTextField [] txtReg = new JTextField[5];
	/**
	 * Create the panel.
	 */
	public PnlRegFloat() {
		setLayout(null);
		
		lblAddr = new JLabel("0000:");
		lblAddr.setBounds(14, 16, 64, 18);
		add(lblAddr);
		
		txtReg0 = new JTextField();
		txtReg0.setText("0000");
		txtReg0.setColumns(10);
		txtReg0.setBounds(85, 13, 98, 24);
		txtReg0.setHorizontalAlignment(JTextField.CENTER);
		add(txtReg0);
		txtReg[0] = txtReg0;
		
		txtReg1 = new JTextField();
		txtReg1.setText("0000");
		txtReg1.setColumns(10);
		txtReg1.setBounds(193, 13, 98, 24);
		txtReg1.setHorizontalAlignment(JTextField.CENTER);
		add(txtReg1);
		txtReg[1] = txtReg1;
		
		txtReg2 = new JTextField();
		txtReg2.setText("0000");
		txtReg2.setColumns(10);
		txtReg2.setBounds(301, 13, 98, 24);
		txtReg2.setHorizontalAlignment(JTextField.CENTER);
		add(txtReg2);
		txtReg[2] = txtReg2;
		
		txtReg3 = new JTextField();
		txtReg3.setText("0000");
		txtReg3.setColumns(10);
		txtReg3.setBounds(409, 13, 98, 24);
		txtReg3.setHorizontalAlignment(JTextField.CENTER);
		add(txtReg3);
		txtReg[3] = txtReg3;
		
		txtReg4 = new JTextField();
		txtReg4.setText("0000");
		txtReg4.setColumns(10);
		txtReg4.setBounds(517, 13, 98, 24);
		txtReg4.setHorizontalAlignment(JTextField.CENTER);
		add(txtReg4);
		txtReg[4] = txtReg4;
	}
	public void set(int addr,double [] value){
		// The label shows addr minus (2 * addr) % 10, for example addr 12 gives 24 % 10 = 4 and
		// label "0008:".
		int mod = (addr * 2) % 10;
		String strAddr = String.format("%04d", addr - mod);
		lblAddr.setText(strAddr+":");
		int valPos = 0;
		// mod is reused as the first filled column: for example, addr 12 with two values leaves
		// columns 0 and 1 empty, fills columns 2 and 3, and leaves column 4 empty.
		mod = addr % 5;
		for(int i=0;i<5;i++){
			if (i < mod){
				txtReg[i].setText("");
				EUtil.textDisable(txtReg[i]);
			}else if(value.length + mod >= i + 1){
				txtReg[i].setText(value[valPos]+"");
				valPos++;
				EUtil.textEnable(txtReg[i]);
			}else{
				txtReg[i].setText("");
				EUtil.textDisable(txtReg[i]);
			}
		}
	}
	/**
	 * The length of the result equals the number of enabled fields, and each text is converted
	 * with EUtil.strTof.
	 */
	public double [] getFloat(){
		int num = 0;
		for(int i=0;i<5;i++){
			if(txtReg[i].isEnabled()){
				num++;
			}
		}
		double [] ret = new double[num];
		int rp = 0;
		for(int i=0;i<5;i++){
			if(txtReg[i].isEnabled()){
				ret[rp] =  EUtil.strTof(txtReg[i].getText());
				rp++;
			}
		}
		return ret;
	}

}
