/*
 * Shows one row of up to ten boolean registers as toggle buttons next to an address label, for
 * editing the values before they are read back. A caller first loads a row with set(addr, values),
 * which places the values from column addr % 10 onward and greys out and disables the unused
 * columns. Clicking an enabled button flips its entry in value and asks the shared DlgOpMAttr to
 * refresh. set(addr, null) repaints the enabled buttons from value, and getBool returns the values
 * of the enabled buttons in column order.
 */
package iotservice.ui.modbus;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PnlRegBtn extends JPanel {
	private static final long serialVersionUID = 1L;
	private JLabel lblAddr;	
	/**
	 * One button per column of the row; value holds the state each button flips, so clicks change
	 * value first and the button text only after a repaint.
	 */
	private JButton [] btnReg = new JButton[10];
	private boolean [] value = new boolean[10];
	/**
	 * Create the panel.
	 */
	public PnlRegBtn() {
		// Absolute layout: buttons are 56 px apart, with a wider 69 px gap between columns 4 and
		// 5.
		setLayout(null);
		
		lblAddr = new JLabel("0000:");
		lblAddr.setBounds(14, 16, 64, 18);
		add(lblAddr);
		
		btnReg[0] = new JButton();
		btnReg[0].setText("F");
		btnReg[0].setBounds(85, 13, 42, 24);
		// Every button's listener follows this pattern for its own index: it flips value[i] but
		// leaves the button text and colour as they are, then calls refresh on the shared dialog.
		btnReg[0].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(value[0] == false){
					value[0] = true;
				}else{
					value[0] = false;
				}
				DlgOpMAttr dlg = DlgOpMAttr.sharedInstance();
				dlg.refresh();
			}
		});
		add(btnReg[0]);
		
		btnReg[1] = new JButton();
		btnReg[1].setText("F");
		btnReg[1].setBounds(141, 13, 42, 24);
		btnReg[1].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(value[1] == false){
					value[1] = true;
				}else{
					value[1] = false;
				}
				DlgOpMAttr dlg = DlgOpMAttr.sharedInstance();
				dlg.refresh();
			}
		});
		add(btnReg[1]);
		
		btnReg[2] = new JButton();
		btnReg[2].setText("F");
		btnReg[2].setBounds(197, 13, 42, 24);
		btnReg[2].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(value[2] == false){
					value[2] = true;
				}else{
					value[2] = false;
				}
				DlgOpMAttr dlg = DlgOpMAttr.sharedInstance();
				dlg.refresh();
			}
		});
		add(btnReg[2]);
		
		btnReg[3] = new JButton();
		btnReg[3].setText("F");
		btnReg[3].setBounds(253, 13, 42, 24);
		btnReg[3].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(value[3] == false){
					value[3] = true;
				}else{
					value[3] = false;
				}
				DlgOpMAttr dlg = DlgOpMAttr.sharedInstance();
				dlg.refresh();
			}
		});
		add(btnReg[3]);
		
		btnReg[4] = new JButton();
		btnReg[4].setText("F");
		btnReg[4].setBounds(309, 13, 42, 24);
		btnReg[4].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(value[4] == false){
					value[4] = true;
				}else{
					value[4] = false;
				}
				DlgOpMAttr dlg = DlgOpMAttr.sharedInstance();
				dlg.refresh();
			}
		});
		add(btnReg[4]);
		
		btnReg[5] = new JButton();
		btnReg[5].setText("F");
		btnReg[5].setBounds(378, 13, 42, 24);
		btnReg[5].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(value[5] == false){
					value[5] = true;
				}else{
					value[5] = false;
				}
				DlgOpMAttr dlg = DlgOpMAttr.sharedInstance();
				dlg.refresh();
			}
		});
		add(btnReg[5]);
		
		btnReg[6] = new JButton();
		btnReg[6].setText("F");
		btnReg[6].setBounds(434, 13, 42, 24);
		btnReg[6].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(value[6] == false){
					value[6] = true;
				}else{
					value[6] = false;
				}
				DlgOpMAttr dlg = DlgOpMAttr.sharedInstance();
				dlg.refresh();
			}
		});
		add(btnReg[6]);
		
		btnReg[7] = new JButton();
		btnReg[7].setText("F");
		btnReg[7].setBounds(490, 13, 42, 24);
		btnReg[7].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(value[7] == false){
					value[7] = true;
				}else{
					value[7] = false;
				}
				DlgOpMAttr dlg = DlgOpMAttr.sharedInstance();
				dlg.refresh();
			}
		});
		add(btnReg[7]);
		
		btnReg[8] = new JButton();
		btnReg[8].setText("F");
		btnReg[8].setBounds(546, 13, 42, 24);
		btnReg[8].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(value[8] == false){
					value[8] = true;
				}else{
					value[8] = false;
				}
				DlgOpMAttr dlg = DlgOpMAttr.sharedInstance();
				dlg.refresh();
			}
		});
		add(btnReg[8]);
		
		btnReg[9] = new JButton();
		btnReg[9].setText("F");
		btnReg[9].setBounds(602, 13, 42, 24);
		btnReg[9].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(value[9] == false){
					value[9] = true;
				}else{
					value[9] = false;
				}
				DlgOpMAttr dlg = DlgOpMAttr.sharedInstance();
				dlg.refresh();
			}
		});
		add(btnReg[9]);
	}
	/**
	 * Two modes: a null val repaints the buttons from value without touching the label or
	 * enablement, while a non-null val reloads the whole row starting at column addr % 10.
	 */
	public void set(int addr,boolean [] val){
		// Only enabled buttons are repainted, so disabled padding columns stay gray; "T" on green
		// means true and "F" on red means false.
		if(val == null){
			for(int i=0;i<10;i++){
				if(btnReg[i].isEnabled()){
					btnReg[i].setText((value[i] == false) ? "F":"T");
					btnReg[i].setBackground((value[i] == false) ? Color.red:Color.green);
				}
			}
			return;
		}
		
		// Example: addr 23 with four values gives mod 3 and label "0020:"; columns 0 to 2 are
		// disabled, columns 3 to 6 take val[0] to val[3], and columns 7 to 9 are disabled.
		int mod = addr % 10;
		String strAddr = String.format("%04d", addr - mod);
		lblAddr.setText(strAddr+":");
				
		int valPos = 0;
		for(int i=0;i<10;i++){
			if (i < mod){
				btnReg[i].setText("F");
				btnReg[i].setBackground(Color.gray);
				value[i] = false;
				btnReg[i].setEnabled(false);
			}else if(val.length + mod >= i + 1){
				value[i] = val[valPos];
				btnReg[i].setText((val[valPos] == false) ? "F":"T");
				btnReg[i].setBackground((val[valPos] == false) ? Color.red:Color.green);
				valPos++;
				btnReg[i].setEnabled(true);
			}else{
				btnReg[i].setText("F");
				btnReg[i].setBackground(Color.gray);
				value[i] = false;
				btnReg[i].setEnabled(false);
			}
		}
		
	}
	/**
	 * Reads the button text, not value, so a toggle shows up here only after set(addr, null) has
	 * repainted the text; the result has one entry per enabled button, with no gaps.
	 */
	public boolean [] getBool(){
		int num = 0;
		for(int i=0;i<10;i++){
			if(btnReg[i].isEnabled()){
				num++;
			}
		}
		boolean [] ret = new boolean[num];
		int rp = 0;
		for(int i=0;i<10;i++){
			if(btnReg[i].isEnabled()){
				String str = btnReg[i].getText();
				ret[rp] = ((str.equals("F")) ? false:true);
				rp++;
			}
		}
		return ret;
	}
}
