/*
 * Lists the devices found by a UDP broadcast scan in a read-only table. The constructor stores
 * itself as the static instance, so code that has the scan results can reach the dialog through
 * sharedInstance and pass them to updateTable. It then runs init, which clears the device list and
 * sends three broadcasts. Rows are keyed by MAC: a new MAC adds a row and a known MAC gets its IP
 * updated. Two clicks on the same row within 300 ms open DlgBroadCastEdit for that device.
 */
package iotservice.ui;

import iotservice.main.BCDevice;
import iotservice.main.BroadCastUdp;
import iotservice.main.Resource;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

import util.EUtil;
import util.Lang;

public class DlgBroadCast extends JDialog {
	
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	/**
	 * Holds the most recently built dialog, and is null until the first one is constructed.
	 */
	private static DlgBroadCast instance = null;


	public static DlgBroadCast sharedInstance(){
		return instance;
	}
	
	private JTable mainTable;
	/**
	 * selected and oneClicked together hold the pending first click used to detect a double click.
	 */
	private int selected = -1;
	private boolean oneClicked = false;

	/**
	 * Create the dialog.
	 */
	public DlgBroadCast(Rectangle bounds) {
		instance = this;
		setResizable(false);
		setTitle(Lang.BROADCASTSCAN[Lang.lang]);
		setModal(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold+"iot_title.png"));
		setBounds(100, 100, 441, 255);
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(),bounds.getCenterY(),getBounds()));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		// This local hides the field, but setupTable also assigns the field, so both refer to the
		// same table.
		JTable mainTable = setupTable();
		JScrollPane scrollPane = new JScrollPane(mainTable);
		scrollPane.setBounds(0, 0, 432, 216);
		contentPanel.add(scrollPane);
		init();
	}
	
	private void init(){
		BroadCastUdp bcUdp = BroadCastUdp.sharedInstance();
		bcUdp.clearBCDevList();
		// Three sends 500 ms apart block the constructor for about a second, before the dialog is
		// shown.
		bcUdp.send(null);
		EUtil.sleep(500);
		bcUdp.send(null);
		EUtil.sleep(500);
		bcUdp.send(null);
	}
	
	private JTable setupTable(){
		Object[] columnNames = { Lang.SN[Lang.lang], Lang.DEVTYPE[Lang.lang], Lang.MAC[Lang.lang], Lang.IP[Lang.lang]};
		Object[][] rowData = new Object[][]{};
		DefaultTableModel model = new DefaultTableModel(rowData,columnNames){
			private static final long serialVersionUID = 1L;
			public boolean isCellEditable(int row, int column) {
				// Returning false for every cell makes the table read-only, so clicks only select
				// rows.
				return false;
			}
		};
		final JTable table = new JTable(model);
		table.setModel(model);
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				doTableSelect(table);
			}
		});
		table.getColumnModel().getColumn(0).setPreferredWidth(25);
		table.getColumnModel().getColumn(1).setPreferredWidth(57);
		table.getColumnModel().getColumn(2).setPreferredWidth(95);
		table.getColumnModel().getColumn(3).setPreferredWidth(95);
		mainTable = table;
		return table;
	}
	
	
	/**
	 * Merges the list into the table: rows whose MAC is not in the list are kept, never removed.
	 */
	public void updateTable(ArrayList<BCDevice> bcDevList) {
		for(int i=0;i<bcDevList.size();i++){
			BCDevice bcDev = bcDevList.get(i);
			int atRow = isInTable(bcDev.mac);
			if(atRow<0){
				addOneRow(bcDev);
			}else{
				updateOneRow(bcDev, atRow);
			}
		}
	}
	
	private void addOneRow(BCDevice bcDev){ 
		int row = mainTable.getRowCount();
		DefaultTableModel model = (DefaultTableModel) mainTable.getModel();
		Object[] rowData = {"SN", "DevType", "MAC Address", "IP"};	
		// The SN column is 1-based and follows the current row count. With 2 rows, the new row
		// gets 3. The placeholder strings above are all overwritten.
		rowData[0] = row+1;
		rowData[1] = bcDev.type;
		rowData[2] = bcDev.mac;
		rowData[3] = bcDev.strIp;
		model.addRow(rowData);
	}
	
	private void updateOneRow(BCDevice bcDev, int row){
		// Only the IP column (index 3) is refreshed. Type and SN keep their first values.
		mainTable.setValueAt(bcDev.strIp, row, 3);
	}
	
	/**
	 * Scans the MAC column (index 2) in order and returns the first matching row, or -1. mac must
	 * not be null.
	 */
	private int isInTable(String mac){
		int len = mainTable.getRowCount();
		for(int i=0;i<len;i++){
			String tmp = (String) mainTable.getValueAt(i, 2);
			if(mac.equals(tmp)){
				return i;
			}
		}
		return -1;
	}
	
	// A second click on the same row within 300 ms counts as a double click
	private void doTableSelect(JTable table){
		int sel = table.getSelectedRow();
		// A second click on the same row while the flag is still set counts as a double. For
		// example, clicking row 2 at 0 ms and again at 200 ms opens the editor, but a second click
		// at 400 ms is treated as a new first click.
		if(sel==selected && oneClicked){
			System.out.println("Item Double Clicked!");
			String mac = (String) mainTable.getValueAt(selected,2);
			BroadCastUdp udp = BroadCastUdp.sharedInstance();
			// The live BCDevice is looked up by MAC from BroadCastUdp. If it is not found, for
			// example after the list was cleared, nothing opens.
			BCDevice bcDev = udp.findBCDevice(mac);
			if(bcDev!=null){
				DlgBroadCastEdit edit = new DlgBroadCastEdit(getBounds(), bcDev);
				edit.setVisible(true);
			}
		}else{
			selected = sel;
			oneClicked = true;
			Timer time = new Timer();
			time.schedule(new TimerTask(){
				@Override
				public void run() {
					// Each first click starts its own Timer, and that timer clears the flag 300 ms
					// later.
					oneClicked = false;
				}
			}, 300);
		}
	}
}
