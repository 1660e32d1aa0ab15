/*
 * A modal dialog that lists Wi-Fi access points from the device's wifiScanList and returns the
 * chosen SSID to DlgEditWifi through setSTAWifiSsid. The table is built by setupTable. updateTable
 * fills it at once from whatever list the device already holds, and doScan then starts a
 * background scan whose callback refreshes the table when the state is 0. Column 0 works as a
 * radio column: the click handler marks one row "1" and all others "0", and stores that row index
 * in selected. Confirm reads selected to fetch the SSID. Rescan calls doScan again.
 */
package iotservice.ui;

import iotservice.device.Device;
import iotservice.device.jcmd.JcmdCB;
import iotservice.device.setup.WifiScanItem;
import iotservice.main.Resource;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import util.EUtil;
import util.Lang;

public class DlgWifiScan extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTable mainTable;
	/**
	 * The value -1 means no row has been picked yet. Confirm ignores clicks while this is
	 * negative.
	 */
	private int selected = -1;
	private Device device;

	public DlgWifiScan(Rectangle bounds, DlgEditWifi edit, Device dev) {
		device = dev;
		setResizable(false);
		setTitle(Lang.WIFISCAN[Lang.lang]);
		setModal(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold+"iot_title.png"));
		// This sets the size that uiBoundFit uses on the next line to centre the dialog on the
		// caller's bounds.
		setBounds(100, 100, 631, 376);
		
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), getBounds()));
		
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		mainTable = setupTable();
		JScrollPane scrollPane = new JScrollPane(mainTable);
		scrollPane.setToolTipText("");
		// With the horizontal scrollbar disabled, the six columns are fitted into the 599-pixel
		// width instead of scrolling.
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBounds(14, 13, 599, 274);
		contentPanel.add(scrollPane);
		
		// The table shows the previous scan results straight away, before the new scan started
		// below has answered.
		updateTable();
		
		JButton btnNewButton = new JButton(Lang.CONFIRM[Lang.lang]);
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selected < 0)
					return;
				// Column 2 holds the SSID, as laid out in addOne. Because updateTable never
				// removes rows, an index stored earlier still points at the same access point
				// after a rescan.
				String ssid = (String) mainTable.getValueAt(selected, 2);
				edit.setSTAWifiSsid(ssid);
				setVisible(false);
			}
		});
		btnNewButton.setBounds(371, 300, 113, 27);
		contentPanel.add(btnNewButton);
		
		JButton btnClose = new JButton(Lang.CLOSE[Lang.lang]);
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		btnClose.setBounds(498, 300, 113, 27);
		contentPanel.add(btnClose);
		
		JButton btnRescan = new JButton(Lang.RESCAN[Lang.lang]);
		btnRescan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doScan(dev);
			}
		});
		btnRescan.setBounds(244, 300, 113, 27);
		contentPanel.add(btnRescan);
		
		doScan(dev);
	}
	
	/**
	 * The Timer runs the scan 100 ms later on its own thread, so the constructor and the Rescan
	 * handler return at once. The scan reads the device field rather than the parameter. The table
	 * is refreshed only when the callback reports state 0; any other state leaves the table
	 * unchanged.
	 */
	private void doScan(Device dev) {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				device.doWifiScan(5000, new JcmdCB() {
					public void cb(int state) {
						if(state == 0)
							updateTable();
					}
				});
			}
		}, 100);
	}
	
	/**
	 * The model starts with no rows, and only column 0 is editable, so the other five columns are
	 * display-only.
	 */
	private JTable setupTable() {
		Object[] columnNames = {Lang.SELECT[Lang.lang],Lang.CHANNEL[Lang.lang],Lang.SSID[Lang.lang],Lang.MAC[Lang.lang],Lang.RSSI[Lang.lang],Lang.HASKEY[Lang.lang]};
		Object[][] rowData = new Object[0][];
		DefaultTableModel model = new DefaultTableModel(rowData, columnNames) {

			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				if (column == 0)
					return true;
				else
					return false;
			}
		};
		
		JTable table = new JTable(model);
		// With row selection off, a click selects a single cell, which is what the mouse handler
		// reads through getSelectedRow and getSelectedColumn.
		table.setRowSelectionAllowed(false);
		table.setModel(model);
		
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// For example, with three rows and a click on row 1 of column 0, the loop sets the
				// rows to "0", "1", "0" and selected becomes 1. Clicks in other columns change
				// nothing.
				int row = mainTable.getSelectedRow();
				int column = mainTable.getSelectedColumn(); 
				if(column == 0) {
					int rows = mainTable.getRowCount();
					for(int i=0;i<rows;i++) {
						if(i == row) {
							mainTable.setValueAt("1", i, column);
							selected = i;
						}
						else
							mainTable.setValueAt("0", i, column);
					}
				}
			}
		});
		
		// Only the first four columns get preferred widths. RSSI and the security column keep the
		// default.
		table.getColumnModel().getColumn(0).setPreferredWidth(50);
		table.getColumnModel().getColumn(1).setPreferredWidth(50);
		table.getColumnModel().getColumn(2).setPreferredWidth(120);
		table.getColumnModel().getColumn(3).setPreferredWidth(120);

		RadioButtonRender chr = new RadioButtonRender();
		table.getColumnModel().getColumn(0).setCellRenderer(chr);

		DefaultTableCellRenderer render = new DefaultTableCellRenderer();
		render.setHorizontalAlignment(JLabel.CENTER);
		
		table.getColumnModel().getColumn(1).setCellRenderer(render);
		table.getColumnModel().getColumn(2).setCellRenderer(render);
		table.getColumnModel().getColumn(3).setCellRenderer(render);
		table.getColumnModel().getColumn(4).setCellRenderer(render);
		table.getColumnModel().getColumn(5).setCellRenderer(render);
		
		return table;
	}
	
	
	/**
	 * The array is built in the same order as columnNames. Column 0 starts at 0 so that no new row
	 * appears selected, and the security flag is shown as the localised yes or no text.
	 */
	private void addOne(DefaultTableModel model, WifiScanItem item) {
		Object[] rowData = new Object[6];
		rowData[0] = 0;
		rowData[1] = item.channel;
		rowData[2] = item.ssid;
		rowData[3] = item.mac;
		rowData[4] = item.rssi;
		rowData[5] = item.security?Lang.YES[Lang.lang]:Lang.NO[Lang.lang];
		model.addRow(rowData);
	}
	
	/**
	 * Each scanned item is matched against the table by the MAC in column 3. A match changes only
	 * the RSSI in column 4, so channel, SSID and security keep their first values, and rows are
	 * never deleted. tbllen is read once before the loop, so rows appended in this pass are not
	 * searched. For example, a table holding A and B with a list of A, C, C updates A and appends
	 * C twice.
	 */
	public void updateTable() {

		DefaultTableModel model = (DefaultTableModel) mainTable.getModel();
		int num = device.wifiScanList.size();
		
		int tbllen = model.getRowCount();
		
		// refresh the RSSI of access points already listed (matched by MAC), append the others
		for(int i=0;i<num;i++) {
			WifiScanItem item = device.wifiScanList.get(i);
			boolean updated = false;
			for(int j=0;j<tbllen;j++) {
				// The cast relies on column 3 holding a String MAC, as set in addOne.
				String tmpMac = (String) model.getValueAt(j, 3);
				if(tmpMac.equals(item.mac)) {
					model.setValueAt(item.rssi, j, 4);
					updated = true;
					break;
				}
			}
			
			if(!updated)
				addOne(model, item);
		}
	}
}
