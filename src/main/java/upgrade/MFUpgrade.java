/*
 * Builds the firmware upgrade window: a device table, an upgrade settings panel, scan start and
 * stop controls, pass and fail counters, and product and firmware pickers. Choosing a product type
 * fills up to seven product checkboxes from ProfProd. The ticked boxes drive the firmware combo
 * through DBFirmware. Ticking the auto checkbox copies the chosen options, products and parsed
 * firmware target into the shared UpDeviceList and starts it, and unticking stops it. Other code
 * reports results through addSuccess and addFailed, and the table is rebuilt from UpDeviceList by
 * updateTable, which the timer from updateTimerStart triggers and needUpdate can hurry.
 */
package upgrade;

import iotservice.main.Resource;
import iotservice.ui.DlgAlert;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import util.EUtil;
import util.Lang;

public class MFUpgrade extends JFrame {
	private static final long serialVersionUID = 1L;
	private JPanel contentPane;
	private JTable mainTable;
	private JCheckBox chckbxAppUpgreage;
	private JCheckBox chckbxWebUpgrade;
	private JCheckBox chckbxCfgUpgrade;
	private JCheckBox chckbxReload;
	private JCheckBox chckbxScript;
	private JComboBox<String> combProductType;
	private JComboBox<String> combCustomerId;
	private JComboBox<String> combFirmware;

	private JLabel lblTestNum;
	private JLabel lblSuccessNum;
	private JLabel lblFailNum;
	/**
	 * The success count is loaded from DBResult by initCounts, while the failure count lives only
	 * in memory and is zeroed there; every counter update writes their sum to the test label.
	 */
	private int successNum = 0;
	private int failNum = 0;
	
	/**
	 * Millisecond stamp read by the polling timer thread; needUpdate(true) sets it to 0, so the
	 * next tick sees a gap far above 5000 and refreshes.
	 */
	private long updateTime;
	/**
	 * Seven product checkboxes; the loops in combProductTypeChanged, showFirmware and setUpgrade
	 * all run i from 0 to 6 over this array.
	 */
	private JCheckBox[] chckProds = new JCheckBox[7];
	/**
	 * Create the frame.
	 */
	public MFUpgrade(Rectangle bounds) {
		setTitle(Lang.UPGRADETOOL[Lang.lang] + " V2.6");
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold+"iot_title.png"));
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The frame gets a default size first, then EUtil.uiBoundFit receives the center of the
		// caller's rectangle plus these bounds, and its result becomes the final placement.
		setBounds(100, 100, 826, 558);
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(),
				this.getBounds()));

		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// With a null layout every child is placed by its own setBounds call, so moving one widget
		// means adjusting its neighbours by hand.
		contentPane.setLayout(null);
		
		mainTable = setupTable();
		
		JScrollPane scrollPane = new JScrollPane(mainTable);
		scrollPane.setToolTipText("");
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBounds(0, 148, 649, 363);
		contentPane.add(scrollPane);
				
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.SETTING[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.setBounds(648, 148, 153, 363);
		contentPane.add(panel);
		panel.setLayout(null);
		
		JCheckBox chckbxAuto = new JCheckBox(Lang.AUTOUPGRADE[Lang.lang]);
		chckbxAuto.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Ticking locks the option boxes and the product type combo before
				// setUpgrade(true) reads them into UpDeviceList; unticking unlocks them before
				// setUpgrade(false) shows the stop dialog.
				if(chckbxAuto.isSelected()) {
					chckbxAppUpgreage.setEnabled(false);
					chckbxWebUpgrade.setEnabled(false);
					chckbxCfgUpgrade.setEnabled(false);
					chckbxReload.setEnabled(false);
					chckbxScript.setEnabled(false);
					// add combProductType combo
					combProductType.setEnabled(false);
					setUpgrade(true);
				} else {
					chckbxAppUpgreage.setEnabled(true);
					chckbxWebUpgrade.setEnabled(true);
					chckbxCfgUpgrade.setEnabled(true);
					chckbxReload.setEnabled(true);
					chckbxScript.setEnabled(true);
					combProductType.setEnabled(true);
					setUpgrade(false);
				}
			}
		});
		chckbxAuto.setBounds(10, 34, 133, 27);
		panel.add(chckbxAuto);
		
		chckbxAppUpgreage = new JCheckBox(Lang.UPGRADEAPP[Lang.lang]);
		chckbxAppUpgreage.setBounds(10, 66, 133, 27);
		panel.add(chckbxAppUpgreage);
		
		chckbxWebUpgrade = new JCheckBox(Lang.UPGRADEWEB[Lang.lang]);
		chckbxWebUpgrade.setBounds(10, 98, 133, 27);
		panel.add(chckbxWebUpgrade);
		
		chckbxCfgUpgrade = new JCheckBox(Lang.UPGRADECFG[Lang.lang]);
		chckbxCfgUpgrade.setBounds(10, 130, 133, 27);
		panel.add(chckbxCfgUpgrade);
		
		chckbxReload = new JCheckBox(Lang.RELOAD[Lang.lang]);
		chckbxReload.setBounds(10, 162, 133, 27);
		panel.add(chckbxReload);
	
		chckbxScript = new JCheckBox(Lang.UPGRADESCRIPT[Lang.lang]);
		chckbxScript.setBounds(10, 197, 133, 27);
		panel.add(chckbxScript);
		
		JMenuBar menuBar = new JMenuBar();
		menuBar.setBounds(0, 0, 801, 26);
		contentPane.add(menuBar);
		
		JMenu mnManagement = new JMenu(Lang.MANAGEMENT[Lang.lang]);
		menuBar.add(mnManagement);
		
		JMenuItem mntmStart = new JMenuItem(Lang.START[Lang.lang]);
		JMenuItem mntmStop = new JMenuItem(Lang.STOP[Lang.lang]);
		JButton btnStart = new JButton(Lang.STARTSCAN[Lang.lang]);
		JButton btnStop = new JButton(Lang.STOPSCAN[Lang.lang]);

		// The start controls begin disabled and the stop controls enabled; each of the four
		// handlers below sets UpgradeSock's autoScan flag and flips all four controls together,
		// keeping the menu and the toolbar in step.
		mntmStart.setEnabled(false);
		mntmStop.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				UpgradeSock sock = UpgradeSock.sharedInstance();
				sock.autoScan = false;
				
				mntmStart.setEnabled(true);
				mntmStop.setEnabled(false);
				btnStart.setEnabled(true);
				btnStop.setEnabled(false);
			}
		});
		mntmStart.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				UpgradeSock sock = UpgradeSock.sharedInstance();
				sock.autoScan = true;
				
				mntmStart.setEnabled(false);
				mntmStop.setEnabled(true);
				btnStart.setEnabled(false);
				btnStop.setEnabled(true);
			}
		});
		mnManagement.add(mntmStart);
		mnManagement.add(mntmStop);
		
		JMenu mnSetting = new JMenu(Lang.SETTING[Lang.lang]);
		menuBar.add(mnSetting);
		
		JMenuItem mntmUpload = new JMenuItem(Lang.FIRMWAREUPLOAD[Lang.lang]);
		mntmUpload.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Upload upload = new Upload(getBounds());
				upload.setVisible(true);
				
				// The confirm flag is read after setVisible returns; when it is set, the product
				// selection is reapplied, so the firmware combo lists what was just uploaded.
				if(upload.confirm) {
					combProductTypeChanged();
				}
			}
		});
		mnSetting.add(mntmUpload);
		
		JMenuItem mntmFileList = new JMenuItem(Lang.FIRMWARELIST[Lang.lang]);
		mntmFileList.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DlgFWList fwList = new DlgFWList(getBounds());
				fwList.setVisible(true);
			}
		});
		mnSetting.add(mntmFileList);
		
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setBounds(0, 27, 801, 41);
		contentPane.add(toolBar);
		
		
		btnStop.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				UpgradeSock sock = UpgradeSock.sharedInstance();
				sock.autoScan = false;
				
				mntmStart.setEnabled(true);
				mntmStop.setEnabled(false);
				btnStart.setEnabled(true);
				btnStop.setEnabled(false);
			}
		});
		
		btnStart.setEnabled(false);
		btnStart.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				UpgradeSock sock = UpgradeSock.sharedInstance();
				sock.autoScan = true;
				
				mntmStart.setEnabled(false);
				mntmStop.setEnabled(true);
				btnStart.setEnabled(false);
				btnStop.setEnabled(true);
			}
		});
		btnStart.setIcon(new ImageIcon(Resource.resFold+"scan.png"));
		toolBar.add(btnStart);
		
		btnStop.setIcon(new ImageIcon(Resource.resFold+"stop.png"));
		toolBar.add(btnStop);
		
		JPanel panel_1 = new JPanel();
		FlowLayout flowLayout = (FlowLayout) panel_1.getLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		toolBar.add(panel_1);
		
		JLabel label_4 = new JLabel("测试数量：");
		panel_1.add(label_4);
		
		lblTestNum = new JLabel("0");
		lblTestNum.setFont(new Font("\ufffd\ufffd\ufffd\ufffd", Font.PLAIN, 20));
		panel_1.add(lblTestNum);
		
		JLabel label_2 = new JLabel("  成功数量：");
		panel_1.add(label_2);
		
		lblSuccessNum = new JLabel("0");
		lblSuccessNum.setFont(new Font("\ufffd\ufffd\ufffd\ufffd", Font.PLAIN, 20));
		panel_1.add(lblSuccessNum);
		
		JLabel lblNewLabel = new JLabel("  失败数量：");
		panel_1.add(lblNewLabel);
		
		lblFailNum = new JLabel("0");
		lblFailNum.setFont(new Font("\ufffd\ufffd\ufffd\ufffd", Font.PLAIN, 20));
		panel_1.add(lblFailNum);
		
		JLabel label_5 = new JLabel("  ");
		label_5.setFont(new Font("\ufffd\ufffd\ufffd\ufffd", Font.PLAIN, 20));
		panel_1.add(label_5);
		
		JButton btnClear = new JButton("清零");
		btnClear.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Clears the stored results for the current product and customer, then initCounts
				// reloads the success count from DBResult and zeroes the failures.
				String productId = (String) combProductType.getSelectedItem();
				String custId = (String) combCustomerId.getSelectedItem();
				DBResult.clear(productId, custId);
				
				initCounts();
			}
		});
		panel_1.add(btnClear);
		
		JPanel panel_2 = new JPanel();
		panel_2.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panel_2.setBounds(0, 68, 801, 77);
		contentPane.add(panel_2);
		panel_2.setLayout(null);
		
		JLabel lblProductType = new JLabel("型号选择:");
		lblProductType.setBounds(14, 17, 77, 18);
		panel_2.add(lblProductType);
		
		combProductType = new JComboBox<String>();
		combProductType.setBounds(85, 14, 133, 24);
		panel_2.add(combProductType);		
		// setSelectedIndex(0) runs before the item listener is attached, so it does not trigger a
		// refresh; the explicit combProductTypeChanged call at the end of the constructor does
		// that work.
		combProductType.setModel(new DefaultComboBoxModel<String>(getDevTypeList()));
		combProductType.setSelectedIndex(0);
		combProductType.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Changing the selection also fires a DESELECTED event for the old item, so
				// filtering on SELECTED makes the refresh run once per change.
				if(e.getStateChange() == ItemEvent.SELECTED)
					combProductTypeChanged();
			}
		});
		
		// combProductTypeChanged overwrites this text for each box it shows and hides the rest;
		// every box's handler rebuilds the firmware list from the boxes that are ticked.
		JCheckBox chckProd1 = new JCheckBox("E20-PIN");
		chckProd1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showFirmware();
			}
		});
		chckProd1.setBounds(10, 44, 95, 27);
		panel_2.add(chckProd1);
		chckProds[0] = chckProd1;
		
		JCheckBox chckProd2 = new JCheckBox("HF8104W");
		chckProd2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showFirmware();
			}
		});
		chckProd2.setBounds(111, 44, 95, 27);
		panel_2.add(chckProd2);
		chckProds[1] = chckProd2;
		
		JCheckBox chckProd3 = new JCheckBox("E20-PIN");
		chckProd3.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showFirmware();
			}
		});
		chckProd3.setBounds(212, 44, 95, 27);
		panel_2.add(chckProd3);
		chckProds[2] = chckProd3;
		
		JCheckBox chckProd4 = new JCheckBox("HF8104W");
		chckProd4.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showFirmware();
			}
		});
		chckProd4.setBounds(313, 44, 95, 27);
		panel_2.add(chckProd4);
		chckProds[3] = chckProd4;
		
		JCheckBox chckProd5 = new JCheckBox("E20-PIN");
		chckProd5.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showFirmware();
			}
		});
		chckProd5.setBounds(414, 44, 95, 27);
		panel_2.add(chckProd5);
		chckProds[4] = chckProd5;
		
		JCheckBox chckProd6 = new JCheckBox("HF8104W");
		chckProd6.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showFirmware();
			}
		});
		chckProd6.setBounds(515, 44, 95, 27);
		panel_2.add(chckProd6);
		chckProds[5] = chckProd6;
		
		JCheckBox chckProd7 = new JCheckBox("E20-PIN");
		chckProd7.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showFirmware();
			}
		});
		chckProd7.setBounds(616, 44, 95, 27);
		panel_2.add(chckProd7);
		chckProds[6] = chckProd7;
		
		JLabel lblCustomerid = new JLabel(Lang.CUSTOMERID[Lang.lang]+":");
		lblCustomerid.setEnabled(false);
		lblCustomerid.setBounds(232, 17, 119, 18);
		panel_2.add(lblCustomerid);
		
		// The customer combo is created empty and disabled, so its selected item stays null while
		// it has no entries, and that null is what initCounts and the clear button pass to
		// DBResult.
		combCustomerId = new JComboBox<String>();
		combCustomerId.setEnabled(false);
		combCustomerId.setBounds(334, 14, 133, 24);
		panel_2.add(combCustomerId);
		
		JLabel label = new JLabel("选择固件：");
		label.setBounds(500, 17, 77, 18);
		panel_2.add(label);
		
		combFirmware = new JComboBox<String>();
		combFirmware.setBounds(571, 14, 133, 24);
		panel_2.add(combFirmware);
		
		// initial
		combProductTypeChanged();
		
		initCounts();
	}
	
	/**
	 * Example: if DBResult reports 12 successes, the labels read test 12, success 12, fail 0.
	 */
	private void initCounts() {
		String productId = (String) combProductType.getSelectedItem();
		String custId = (String) combCustomerId.getSelectedItem();
		successNum = DBResult.getSuccessNum(productId, custId);
		failNum = 0;
		
		lblTestNum.setText((successNum+failNum)+"");
		
		lblSuccessNum.setText(successNum+"");
		lblFailNum.setText(failNum+"");
	}
	
	/**
	 * Adds one success in memory and redraws all three labels; nothing is written back to DBResult
	 * here.
	 */
	public void addSuccess() {
		successNum++;
		lblTestNum.setText((successNum+failNum)+"");
		
		lblSuccessNum.setText(successNum+"");
		lblFailNum.setText(failNum+"");
	}
	
	public void addFailed() {
		failNum++;
		lblTestNum.setText((successNum+failNum)+"");
		
		lblSuccessNum.setText(successNum+"");
		lblFailNum.setText(failNum+"");
	}
	
	/**
	 * Rebuilds the product checkboxes for the selected type and then refreshes the firmware combo.
	 */
	private void combProductTypeChanged() {
		String compType = (String) combProductType.getSelectedItem();
		// A null or empty type hides all seven boxes, so showFirmware finds none ticked and leaves
		// the firmware combo empty.
		if(compType==null || compType.equals("")) {
			for(int i=0; i<7; i++) {
				JCheckBox chckProd = chckProds[i];
				chckProd.setVisible(false);
			}			
			showFirmware();
			return;
		}
		
		ProfProd pp = ProfProd.sharedInstance();
		String[] prods = pp.getCompProduct(compType);
		// Boxes beyond prods.length are hidden; if the type has more than seven products, only the
		// first seven get a box.
		for(int i=0; i<7; i++) {
			if(i<prods.length) {
				JCheckBox chckProd = chckProds[i];
				chckProd.setText(prods[i]);
				// Every shown box is ticked again, so earlier unticks are lost when the type
				// changes.
				chckProd.setSelected(true);
				chckProd.setVisible(true);
			} else {
				JCheckBox chckProd = chckProds[i];
				chckProd.setVisible(false);
			}
		}
		
		showFirmware();
	}
	
	/**
	 * Skips hidden or unticked boxes, so only products the user can see and has kept ticked add
	 * firmware entries.
	 */
	private void showFirmware() {
		ArrayList<String> fwList = new ArrayList<String>();	// showing list
		for(int i=0; i<7; i++) {
			JCheckBox chckProd = chckProds[i];
			if(!chckProd.isVisible() || !chckProd.isSelected()) continue;
			
			String prod = chckProd.getText();
			
			ArrayList<String> verList = DBFirmware.getAppVersion(prod, "");
			// A null or empty version list adds nothing for that product.
			if(verList!=null && verList.size()>0) {
				for(int j=0; j<verList.size(); j++) {
					// Example: product "P1" with versions "1.0" and "2.0_9" yields entries
					// "P1-1.0" and "P1-2.0_9", which setUpgrade later splits back apart.
					fwList.add(prod+"-"+verList.get(j));
				}
			}
		}
		
		String[] fws = new String[fwList.size()];
		for(int i=0; i<fws.length; i++) {
			fws[i] = fwList.get(i);
		}
		
		// combFirmware
		combFirmware.setModel(new DefaultComboBoxModel<>(fws));
		// JComboBox rejects index 0 on an empty model, so selection is only set when at least one
		// entry exists.
		if(fws.length>0) {
			combFirmware.setSelectedIndex(0);
		}
	}
	
	/**
	 * The constructor calls setSelectedIndex(0) on this list, so ProfProd must return at least one
	 * key.
	 */
	private String[] getDevTypeList() {
		ProfProd pp = ProfProd.sharedInstance();
		String[] keys = pp.getKeys();
		return keys;
	}
	
	/**
	 * Passing true pushes the UI choices into UpDeviceList and starts it; passing false asks
	 * through a dialog and then stops it.
	 */
	private void setUpgrade(boolean upgrade) {
		UpDeviceList list = UpDeviceList.sharedInstance();
		if(upgrade) {	// start upgrade
			// 1. set upgrade item 
			if(chckbxAppUpgreage.isSelected()) list.actAppUpgrade = true;
			else list.actAppUpgrade = false;
			if(chckbxWebUpgrade.isSelected()) list.actWebUpgrade = true;
			else list.actWebUpgrade = false;
			if(chckbxCfgUpgrade.isSelected()) list.actCfgUpgrade = true;
			else list.actCfgUpgrade = false;
			if(chckbxReload.isSelected()) list.actReload = true;
			else list.actReload = false;
			if(chckbxScript.isSelected()) list.actScript = true;
			else list.actScript = false;
			
			// 2. product type
			for(int i=0; i<7; i++) {
				JCheckBox chckProd = chckProds[i];
				if(chckProd!=null && chckProd.isVisible() && chckProd.isSelected())
					list.upgradeType.add(chckProd.getText());
			}
			
			// 3. destination type and version
			String dest = (String) combFirmware.getSelectedItem();
			// With no firmware chosen, setAutoStop(false) is called and an alert is shown, and the
			// method returns before setAutoStart is reached.
			if(EUtil.isBlank(dest)) {
				list.setAutoStop(false);
				DlgAlert dlg = new DlgAlert(getBounds(), 3,
						Lang.CONFIRM[Lang.lang], "没有选择Firmware!", null);
				dlg.setVisible(true);
				return;
			}
			
			// The split happens at the last '-' only. Example: "AB-C-1.0_7" gives type "AB-C" and
			// "1.0_7", which then splits into version "1.0" and customer ID "7".
			String[] splits = dest.split("-(?=[^-]*$)");	// product names may hold '-', versions don't
			if(splits.length==2) {
				list.destType = splits[0];
				
				String[] sv = splits[1].split("_");
				// A version part with no '_' gets an empty customer ID; one with two or more
				// underscores matches neither branch and leaves destVersion and destCustId as they
				// were.
				if(sv.length==2) {
					list.destVersion = sv[0];
					list.destCustId= sv[1];
				} else if(sv.length==1) {
					list.destVersion = splits[1];
					list.destCustId = "";
				}
				
				list.setAutoStart();
			} else {
				// A firmware string without a '-' gives one piece, so the target is not set and an
				// alert is shown instead of starting.
				list.setAutoStop(false);
				DlgAlert dlg = new DlgAlert(getBounds(), 3,
						Lang.CONFIRM[Lang.lang], "Firmware格式错误!", null);
				dlg.setVisible(true);
			}
			
		} else {	// stop upgrade
			DlgAlert dlg = new DlgAlert(getBounds(), 3,
					Lang.CONFIRM[Lang.lang], "", null);
			dlg.setVisible(true);
			// A cancelled dialog calls setAutoStop(false), and a confirmed one calls
			// setAutoStop(true); either way upgradeType is reset below.
			if(dlg.isCaneled) {
				list.setAutoStop(false);
			} else {
				list.setAutoStop(true);
			}
			list.upgradeType = new ArrayList<String>();
		}
	}
	
	/**
	 * Builds an empty six-column table whose column order matches the rowData indexes filled in
	 * updateTable.
	 */
	private JTable setupTable() {
		Object[] columnNames = { 
				Lang.SN[Lang.lang], 
				Lang.DEVTYPE[Lang.lang], 
				Lang.MAC[Lang.lang],
				Lang.IP[Lang.lang], 
				Lang.SWVER[Lang.lang],
				Lang.STATUS[Lang.lang]
				};
		Object[][] rowData = new Object[][] {};
		
		DefaultTableModel model = new DefaultTableModel(rowData, columnNames) {
			private static final long serialVersionUID = 1L;
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		JTable table = new JTable(model);
		table.setModel(model);
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
			}
		});
		table.getColumnModel().getColumn(0).setPreferredWidth(25);
		table.getColumnModel().getColumn(1).setPreferredWidth(57);
		table.getColumnModel().getColumn(2).setPreferredWidth(80);
		table.getColumnModel().getColumn(3).setPreferredWidth(80);
		table.getColumnModel().getColumn(4).setPreferredWidth(90);
		table.getColumnModel().getColumn(5).setPreferredWidth(120);
		
		// Only the status column, index 5, gets the custom renderer.
		StatusCellRenderer chr = new StatusCellRenderer();
		table.getColumnModel().getColumn(5).setCellRenderer(chr);
		
		return table;
	}
	
	/**
	 * The flag makes a call that arrives while a refresh is still filling the table return at
	 * once.
	 */
	private boolean updating = false;
	public void updateTable() {
		if(updating) return;
		
		updating = true;
		DefaultTableModel model = (DefaultTableModel) mainTable.getModel();
		// Every row is dropped and listeners are told before the rebuild, so the table never mixes
		// old and new rows.
		model.getDataVector().clear();
		model.fireTableDataChanged();
		
		// One array is reused for every row; each slot is overwritten before each addRow, so these
		// initial strings never reach the table.
		Object[] rowData = { 
				"SN", 
				"DevType", 
				"MAC Address", 
				"IP", 
				"SW Ver", 
				"Status" 
				};
		UpDeviceList list = UpDeviceList.sharedInstance();
		for(int i=0; i<list.reachableDevList.size(); i++) {
			UpDevice dev = list.reachableDevList.get(i);
			rowData[0] = i+1;
			// A non-empty customer ID is shown in the device type column in place of devType.
			if(dev.customerId!=null && !dev.customerId.equals(""))
				rowData[1] = dev.customerId;
			else rowData[1] = dev.devType;
			rowData[2] = dev.devMac;
			rowData[3] = dev.strIp;
			rowData[4] = dev.version;
			rowData[5] = dev.geStringtStatus();
			
			model.addRow(rowData);
		}
		// Unreachable devices come after the reachable ones and are numbered from 1 again, with
		// the type and version cells left blank.
		for(int i=0; i<list.unReachableDevList.size(); i++) {
			UpDevice dev = list.unReachableDevList.get(i);
			rowData[0] = i+1;
			rowData[1] = "";
			rowData[2] = dev.devMac;
			rowData[3] = dev.strIp;
			rowData[4] = "";
			rowData[5] = dev.geStringtStatus();
			
			model.addRow(rowData);
		}
		
		updating = false;
	}
	
	/**
	 * Each call starts a new Timer that first fires after 1000 ms and then every 1000 ms, and it
	 * refreshes once more than 5000 ms have passed since updateTime was stamped.
	 */
	public void updateTimerStart() {
		updateTime = EUtil.getNowMillis();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The refresh is handed to the Swing event thread because updateTable changes the
				// table model, and the timer runs on its own thread.
				if(EUtil.getNowMillis()-updateTime>5000)
					SwingUtilities.invokeLater(() -> updateTable());
			}
		}, 1000, 1000);
	}
	
	/**
	 * Only true has an effect, and a value of 0 makes the gap equal to the current epoch millis,
	 * so the next timer tick refreshes.
	 */
	public void needUpdate(boolean update) {
		if(update) updateTime = 0;
	}
}
