/*
 * Modal dialog for reading and writing the register values of one Modbus attribute on a device.
 * The registers are split into rows: integer rows end at the next multiple of 10 in address, float
 * rows at the next multiple of 5. Text panels show type 1, float panels type 2, and button panels
 * any other type. Read asks the device for values, and its callback rebuilds the rows from
 * ma.value. Send gathers the panel values in row order into a new array and writes it. The static
 * instance always points at the most recently constructed dialog.
 */
package iotservice.ui.modbus;

import iotservice.device.Device;
import iotservice.device.jcmd.JcmdCB;
import iotservice.device.setup.modbus.ModbusAttr;
import iotservice.device.setup.modbus.ModbusDev;
import iotservice.main.Resource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import util.EUtil;
import util.Lang;

public class DlgOpMAttr extends JDialog {
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JPanel panel;
	private ArrayList<PnlRegFloat> pnlRegFloatList = new ArrayList<PnlRegFloat>();
	private ArrayList<PnlRegTxt> pnlRegTxtList = new ArrayList<PnlRegTxt>();
	private ArrayList<PnlRegBtn> pnlRegBtnList = new ArrayList<PnlRegBtn>();
	/**
	 * Number of rows added so far; it sets each new row's y position and the panel's preferred
	 * height.
	 */
	private int pnlPos = 0;
	private ModbusAttr modbusAttr;
	private int pnlWidth = 660;
	private int pnlHeight = 45;
	/**
	 * Set by the constructor, so sharedInstance returns null until a dialog has been built.
	 */
	private static DlgOpMAttr instance = null;
	
	public static DlgOpMAttr sharedInstance() {
		return instance;
	}

	/**
	 * Create the dialog.
	 */
	public DlgOpMAttr(Rectangle bounds, final Device dev, final ModbusDev md, final ModbusAttr ma) {
		modbusAttr = ma;
		instance = this;
		
		setTitle(Lang.MODBUSATTROP[Lang.lang]);
		setResizable(false);
		setModal(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(new StringBuilder(String.valueOf(Resource.resFold)).append("iot_title.png").toString()));
		setBounds(100, 100, 704, 365);
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(),bounds.getCenterY(),getBounds()));		
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBounds(0, 0, 686, 281);
		contentPanel.add(scrollPane);
		
		panel = new JPanel();
		panel.setLayout(null);
		scrollPane.setViewportView(panel);

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		JButton btnRead = new JButton(Lang.READ[Lang.lang]);
		btnRead.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The callback ignores state and always rebuilds the rows from ma.value.
				dev.doModbusAttrRead(md, ma, 5000, new JcmdCB() {
					public void cb(int state) {
						update();
					}
				});
			}
		});
		btnRead.setActionCommand("OK");
		buttonPane.add(btnRead);
		
		JButton okButton = new JButton(Lang.SEND[Lang.lang]);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The array type must match ma.type (int for 1, double for 2, boolean otherwise),
				// because the addPnl* methods cast ma.value back to that type. Its length is
				// registNum.
				if(ma.type==1) {
					int[] val = getPnlInt(ma.registNum);
					ma.value = val;
				} else if(ma.type==2) {
					double[] val = getPnlFloat(ma.registNum);
					ma.value = val;
				} else {
					boolean[] val = getPnlBool(ma.registNum);
					ma.value = val;
				}
				// There is no callback, so the rows are not rebuilt after a write.
				dev.doModbusAttrWrite(md, ma, 5000, null);
			}
		});
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		getRootPane().setDefaultButton(okButton);
		
		JButton cancelButton = new JButton(Lang.CLOSE[Lang.lang]);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);
		
		_init(dev, md, ma);
	}
	
	
	/**
	 * Builds the initial rows from ma.value. For type 2, num and rd count two units per value,
	 * while addr and hasRead count values. Trace for registAddr 3, registNum 7, type 2: num 14,
	 * first row 2 values at 3 (rd 4), then 5 values at 5 (rd 10), then num reaches 0.
	 */
	private void _init(final Device dev, final ModbusDev md, final ModbusAttr ma) {
		int addr = ma.registAddr;
		int num = ma.registNum;
		int hasRead = 0;
		if(ma.type==2)
			num *= 2;
		while(num>0) {
			int rd = addPnl(ma, addr, num, hasRead);
			num -= rd;
			if(ma.type==2) {
				addr += rd/2;
				hasRead += rd/2;
			}
			else {
				addr += rd;
				hasRead += rd;
			}
		}
		
		// The task runs once, 100 ms after scheduling, on the java.util.Timer thread rather than
		// the Swing event thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				dev.doModbusAttrRead(md, ma, 5000, new JcmdCB() {
					public void cb(int state) {
						update();
					}
				});
			}
			}, 100);
	}
	
	/**
	 * Concatenates each row's values in list order, which is ascending address order because rows
	 * are added that way. The result has length len, the attribute's registNum.
	 */
	private int[] getPnlInt(int len) {
		int[] ret = new int[len];
		int pos=0;
		for(int i=0; i<pnlRegTxtList.size(); i++) {
			PnlRegTxt pnl = pnlRegTxtList.get(i);
			int[] tmp = pnl.getInt();
			System.arraycopy(tmp, 0, ret, pos, tmp.length);
			pos += tmp.length;
		}
		
		return ret;
	}
	
	private double[] getPnlFloat(int len) {
		double[] ret = new double[len];
		int pos=0;
		for(int i=0; i<pnlRegFloatList.size(); i++) {
			PnlRegFloat pnl = pnlRegFloatList.get(i);
			double[] tmp = pnl.getFloat();
			System.arraycopy(tmp, 0, ret, pos, tmp.length);
			pos += tmp.length;
		}
		
		return ret;
	}
	
	private boolean[] getPnlBool(int len) {
		boolean[] ret = new boolean[len];
		int pos=0;
		for(int i=0; i<pnlRegBtnList.size(); i++) {
			PnlRegBtn pnl = pnlRegBtnList.get(i);
			boolean[] tmp = pnl.getBool();
			System.arraycopy(tmp, 0, ret, pos, tmp.length);
			pos += tmp.length;
		}
		
		return ret;
	}
	
	/**
	 * Discards every row and rebuilds them from modbusAttr.value. Replacing the three lists keeps
	 * the getPnl* methods reading the new panels, not the removed ones.
	 */
	private void update() {
		panel.removeAll();
		pnlRegFloatList = new ArrayList<PnlRegFloat>();
		pnlRegTxtList = new ArrayList<PnlRegTxt>();
		pnlRegBtnList = new ArrayList<PnlRegBtn>();
		pnlPos = 0;
		int addr = modbusAttr.registAddr;
		int num = modbusAttr.registNum;
		int hasRead = 0;
		if(modbusAttr.type==2)
			num *= 2;
		while(num>0) {
			int rd = addPnl(modbusAttr, addr, num, hasRead);
			num -= rd;
			if(modbusAttr.type==2) {
				addr += rd/2;
				hasRead += rd/2;
			}
			else {
				addr += rd;
				hasRead += rd;
			}
		}
		EUtil.sleep(100);
		// One spare row of height is kept, so 3 rows give a preferred height of 45*4 = 180.
		panel.setPreferredSize(new Dimension(pnlWidth, pnlHeight*(pnlPos+1)));
		panel.repaint();
	}

	/**
	 * Re-adds only the button rows, after calling set(0, null) on each. Text and float rows are
	 * removed from the panel but stay in their lists.
	 */
	public void refresh() {
		panel.removeAll();

		for(int i=0; i<pnlRegBtnList.size(); i++) {
			PnlRegBtn pnl = pnlRegBtnList.get(i);
			pnl.set(0, null);
			panel.add(pnl);
		}		
		EUtil.sleep(100);
		panel.setPreferredSize(new Dimension(pnlWidth, pnlHeight*(pnlPos+1)));
		panel.repaint();
	}
	
	/**
	 * Returns how many units the new row covers. Trace for type 1 with addr 7 and left 15: mod 7
	 * gives rd 3 (addresses 7 to 9). The next call, at addr 10, gets 10, and the last, at 20, gets
	 * the remaining 2. For type 2, rd is capped at left/2 values and doubled on return.
	 */
	private int addPnl(ModbusAttr ma, int addr, int left, int hasRead) {
		int mod = addr%10;
		int rd = 10-mod;
		if(rd>left)
			rd = left;
		if(ma.type==1) {
			addPnlInt(ma, addr, rd, hasRead);
		} else if(ma.type==2) {
			mod = addr%5;
			rd = 5-mod;
			if(rd>left/2)
				rd = left/2;
			addPnlFloat(ma, addr, rd, hasRead);
			rd *= 2;
		} else {
			addPnlBool(ma, addr, rd, hasRead);
		}
		return rd;
	}
	
	private void addPnlInt(ModbusAttr ma, int addr, int rd, int hasRead) {
		// A null value fills the row with zeros. Otherwise rd values are copied starting at
		// hasRead, the number of values already placed in earlier rows.
		int[] val = (int[]) ma.value;
		int[] v = new int[rd];
		if(val==null) {
			for(int i=0; i<rd; i++)
				v[i]=0;
		} else
			System.arraycopy(val, hasRead, v, 0, rd);				
		PnlRegTxt pnl = new PnlRegTxt();
		pnl.set(addr, v);
		pnl.setBounds(0, pnlPos*pnlHeight, pnlWidth, pnlHeight);
		pnlRegTxtList.add(pnl);
		pnlPos++;
		panel.add(pnl);
	}
	
	private void addPnlFloat(ModbusAttr ma, int addr, int rd, int hasRead) {
		double[] val = (double[]) ma.value;
		double[] v = new double[rd];
		if(val==null) {
			for(int i=0; i<rd; i++)
				v[i]=0;
		} else
			System.arraycopy(val, hasRead, v, 0, rd);				
		
		PnlRegFloat pnl = new PnlRegFloat();
		pnl.set(addr, v);
		pnl.setBounds(0, pnlPos*pnlHeight, pnlWidth, pnlHeight);
		pnlRegFloatList.add(pnl);
		pnlPos++;
		panel.add(pnl);
	}
	
	private void addPnlBool(ModbusAttr ma, int addr, int rd, int hasRead) {
		boolean[] val = (boolean[]) ma.value;
		boolean[] v = new boolean[rd];
		if(val==null) {
			for(int i=0; i<rd; i++)
				v[i]=false;
		} else
			System.arraycopy(val, hasRead, v, 0, rd);				
				
		PnlRegBtn pnl = new PnlRegBtn();
		pnl.set(addr, v);
		pnl.setBounds(0, pnlPos*pnlHeight, pnlWidth, pnlHeight);
		pnlRegBtnList.add(pnl);
		pnlPos++;
		panel.add(pnl);
	}
}
