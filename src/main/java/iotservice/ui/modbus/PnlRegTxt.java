/*
 * A row of ten text fields that shows and edits a block of up to ten consecutive register values,
 * with the row's label set to the start address rounded down to a multiple of ten. set fills the
 * row and enables only the fields that received a value. getInt and getFloat then read back just
 * the enabled fields, in order. Before any set call, all ten fields are enabled and read back.
 * Each field has its own listener class that shows a hover dialog with the field's text, kept in
 * the shared dlgInfo field through the access$ methods.
 */
package iotservice.ui.modbus;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import util.EUtil;

public class PnlRegTxt extends JPanel {
	private static final long serialVersionUID = 1L;
	private JLabel lblAddr;
	private JTextField txtReg0;
	private JTextField txtReg1;
	private JTextField txtReg2;
	private JTextField txtReg3;
	private JTextField txtReg4;
	private JTextField txtReg5;
	private JTextField txtReg6;
	private JTextField txtReg7;
	private JTextField txtReg8;
	private JTextField txtReg9;
	/**
	 * Indexed view of the ten named fields, filled in the constructor so set and the getters can
	 * loop; slot i shows the address label plus i.
	 */
	private JTextField [] txtReg = new JTextField[10];
	public PnlRegTxt() {
		// With no layout manager, setBounds alone places each component. The fields step 56 px
		// apart, except a 69 px gap between fields 4 and 5 that splits the row into two groups of
		// five.
		setLayout(null);
		
		lblAddr = new JLabel("0000:");
		lblAddr.setBounds(14, 16, 64, 18);
		add(lblAddr);
		
		txtReg0 = new JTextField();
		txtReg0.setText("0000");
		txtReg0.setColumns(10);
		txtReg0.setBounds(85, 13, 42, 24);
		txtReg0.setHorizontalAlignment(JTextField.CENTER);
		add(txtReg0);
		txtReg[0] = txtReg0;
		
		txtReg1 = new JTextField();
		txtReg1.setText("0000");
		txtReg1.setColumns(10);
		txtReg1.setBounds(141, 13, 42, 24);
		txtReg1.setHorizontalAlignment(JTextField.CENTER);
		add(txtReg1);
		txtReg[1] = txtReg1;
		
		txtReg2 = new JTextField();
		txtReg2.setText("0000");
		txtReg2.setColumns(10);
		txtReg2.setBounds(197, 13, 42, 24);
		txtReg2.setHorizontalAlignment(JTextField.CENTER);
		add(txtReg2);
		txtReg[2] = txtReg2;
		
		txtReg3 = new JTextField();
		txtReg3.setText("0000");
		txtReg3.setColumns(10);
		txtReg3.setBounds(253, 13, 42, 24);
		txtReg3.setHorizontalAlignment(JTextField.CENTER);
		add(txtReg3);
		txtReg[3] = txtReg3;
		
		txtReg4 = new JTextField();
		txtReg4.setText("0000");
		txtReg4.setColumns(10);
		txtReg4.setBounds(309, 13, 42, 24);
		txtReg4.setHorizontalAlignment(JTextField.CENTER);
		add(txtReg4);
		txtReg[4] = txtReg4;
		
		txtReg5 = new JTextField();
		txtReg5.setText("0000");
		txtReg5.setColumns(10);
		txtReg5.setBounds(378, 13, 42, 24);
		txtReg5.setHorizontalAlignment(JTextField.CENTER);
		add(txtReg5);
		txtReg[5] = txtReg5;
		
		txtReg6 = new JTextField();
		txtReg6.setText("0000");
		txtReg6.setColumns(10);
		txtReg6.setBounds(434, 13, 42, 24);
		txtReg6.setHorizontalAlignment(JTextField.CENTER);
		add(txtReg6);
		txtReg[6] = txtReg6;
		
		txtReg7 = new JTextField();
		txtReg7.setText("0000");
		txtReg7.setColumns(10);
		txtReg7.setBounds(490, 13, 42, 24);
		txtReg7.setHorizontalAlignment(JTextField.CENTER);
		add(txtReg7);
		txtReg[7] = txtReg7;
		
		txtReg8 = new JTextField();
		txtReg8.setText("0000");
		txtReg8.setColumns(10);
		txtReg8.setBounds(546, 13, 42, 24);
		txtReg8.setHorizontalAlignment(JTextField.CENTER);
		add(txtReg8);
		txtReg[8] = txtReg8;
		
		txtReg9 = new JTextField();
		txtReg9.setText("0000");
		txtReg9.setColumns(10);
		txtReg9.setBounds(602, 13, 42, 24);
		txtReg9.setHorizontalAlignment(JTextField.CENTER);
		add(txtReg9);
		txtReg[9] = txtReg9;
		
		// Each field gets its own listener class, which reads that field through its own access$
		// method.
		txtReg0.addMouseListener(new PnlRegTxtClosure(this));
		txtReg1.addMouseListener(new PnlRegTxtClosure2(this));
		txtReg2.addMouseListener(new PnlRegTxtClosure3(this));
		txtReg3.addMouseListener(new PnlRegTxtClosure4(this));
		txtReg4.addMouseListener(new PnlRegTxtClosure5(this));
		txtReg5.addMouseListener(new PnlRegTxtClosure6(this));
		txtReg6.addMouseListener(new PnlRegTxtClosure7(this));
		txtReg7.addMouseListener(new PnlRegTxtClosure8(this));
		txtReg8.addMouseListener(new PnlRegTxtClosure9(this));
		txtReg9.addMouseListener(new PnlRegTxtClosure10(this));
	}

	/**
	 * Fields before addr's offset within its group of ten are blanked and disabled, value entries
	 * fill the following fields in order, and the rest are blanked and disabled. Example: addr 23
	 * with three values gives label "0020:", fields 0-2 disabled, fields 3-5 holding the values
	 * and fields 6-9 disabled. Values that do not fit before field 9 are not shown, and an empty
	 * array disables every field.
	 */
	public void set(int addr,int [] value){
		int mod = addr%10;
		// %04d pads to four digits, so addr 7 gives "0000:".
		String strAddr = String.format("%04d", addr-mod);
		lblAddr.setText(strAddr+":");
		int valPos = 0;
		for(int i=0;i<10;i++){
			if(i<mod){
				txtReg[i].setText("");
				EUtil.textDisable(txtReg[i]);
				continue;
			}
			// True while i - mod is below value.length, that is, while valPos still points at an
			// unused value.
			if(value.length+mod>=i+1){
				txtReg[i].setText(value[valPos]+"");
				valPos++;
				EUtil.textEnable(txtReg[i]);
			}else{
				txtReg[i].setText("");
				EUtil.textDisable(txtReg[i]);
				continue;
			}
		}
	}
	/**
	 * The first pass counts enabled fields to size the array, and the second parses each with
	 * EUtil.strToi. Enabled fields are contiguous after set, so ret[k] belongs to address addr +
	 * k.
	 */
	public int[] getInt(){
		int num = 0;
		for(int i=0;i<10;i++){
			if(txtReg[i].isEnabled())
				num++;
		}
		int []ret = new int[num];
		int rp = 0;
		for(int i=0;i<10;i++){
			if(txtReg[i].isEnabled()){
				ret[rp] = EUtil.strToi(txtReg[i].getText());
				rp++;
			}
		}
		return ret;
	}
	/**
	 * Same two passes as getInt, but each field is parsed with EUtil.strTof into a double.
	 */
	public double[] getFloat(){
		int num = 0;
		for(int i=0;i<10;i++){
			if(txtReg[i].isEnabled())
				num++;
		}
		double []ret = new double[num];
		int rp = 0;
		for(int i=0;i<10;i++){
			if(txtReg[i].isEnabled()){
				ret[rp] = EUtil.strTof(txtReg[i].getText());
				rp++;
			}
		}
		return ret;
	}
	/**
	 * Hover dialog last stored by any field's listener; one per panel, so an exit event hides
	 * whichever dialog was stored last.
	 */
	private DlgInfo dlgInfo;

	// Accessors used by the hover listeners
	static JTextField access$0(PnlRegTxt pnl) {
		return pnl.txtReg0;
	}
	/**
	 * access$1 stores the dialog on mouse entry so that access$2 can return it to the later
	 * mouseExited call.
	 */
	static void access$1(PnlRegTxt pnl, DlgInfo dlgInfo) {
		pnl.dlgInfo = dlgInfo;
	}
	static DlgInfo access$2(PnlRegTxt pnl) {
		return pnl.dlgInfo;
	}
	/**
	 * access$3 through access$11 return fields 1 to 9 in order; field 0 comes from access$0.
	 */
	static JTextField access$3(PnlRegTxt pnl) {
		return pnl.txtReg1;
	}
	static JTextField access$4(PnlRegTxt pnl) {
		return pnl.txtReg2;
	}
	static JTextField access$5(PnlRegTxt pnl) {
		return pnl.txtReg3;
	}
	static JTextField access$6(PnlRegTxt pnl) {
		return pnl.txtReg4;
	}
	static JTextField access$7(PnlRegTxt pnl) {
		return pnl.txtReg5;
	}
	static JTextField access$8(PnlRegTxt pnl) {
		return pnl.txtReg6;
	}
	static JTextField access$9(PnlRegTxt pnl) {
		return pnl.txtReg7;
	}
	static JTextField access$10(PnlRegTxt pnl) {
		return pnl.txtReg8;
	}
	static JTextField access$11(PnlRegTxt pnl) {
		return pnl.txtReg9;
	}
	
}
