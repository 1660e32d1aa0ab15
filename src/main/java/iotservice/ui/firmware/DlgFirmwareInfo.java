/*
 * Lists the stored firmware entries from `FirmwareInfoManag` in a read-only table and lets the
 * user view, delete or add them. The table's row index is used directly as the manager's index,
 * which holds because `showTable` adds rows in manager order and no sorter is installed. A click
 * records that index in `selectIdx` and enables delete. Every change that alters the list calls
 * `showTable`, which rebuilds the rows and clears the selection. Adding and viewing details both
 * open `DlgAddFirmware`: viewing passes the stored URL so the entry is fetched again read-only,
 * while adding passes null.
 */
package iotservice.ui.firmware;

import iotservice.device.firmware.FirmwareInfo;
import iotservice.device.firmware.FirmwareInfoManag;
import iotservice.ui.DlgAlert;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

import util.EUtil;
import util.Lang;

public class DlgFirmwareInfo extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTable mainTable;
	/**
	 * -1 means no row is selected. The detail and delete actions do nothing in that state.
	 */
	private int selectIdx = -1;
	private JButton btnDelete;

	/**
	 * Create the dialog.
	 */
	public DlgFirmwareInfo(Rectangle bounds) {
		setTitle(Lang.CUSTOMFIRMWARESETTING[Lang.lang]);
		setModal(true);
		setBounds(100, 100, 1024, 428);
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), getBounds()));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		mainTable = setupTable();
		JScrollPane scrollPane = new JScrollPane(mainTable);
		scrollPane.setBounds(0, 0, 1006, 344);
		contentPanel.add(scrollPane);
		
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		{
			JButton button = new JButton(Lang.DETAILINFO[Lang.lang]);
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (selectIdx >= 0) {
						FirmwareInfoManag fiMan = FirmwareInfoManag.sharedIntance();
						FirmwareInfo fi = fiMan.findByIndex(selectIdx);
						// Passing the stored URL opens the add dialog in its view-only mode, which
						// fetches the entry again rather than showing stored values.
						DlgAddFirmware dlg = new DlgAddFirmware(getBounds(), fi.url);
						dlg.setVisible(true);
					}
				}
			});
			button.setActionCommand("OK");
			buttonPane.add(button);
		}
			btnDelete = new JButton(Lang.DELETE[Lang.lang]);
			btnDelete.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (selectIdx >= 0) {
						FirmwareInfoManag fiMan = FirmwareInfoManag.sharedIntance();
						FirmwareInfo fi = fiMan.findByIndex(selectIdx);
						
						String word = String.format(Lang.CONFIRMTODELETEFIRMWARE[Lang.lang], fi.productId);
						// Type 3 is used as a confirmation prompt here, and `isCaneled` is read
						// once the modal alert closes.
						DlgAlert dlg = new DlgAlert(getBounds(), 3, Lang.CONFIRM[Lang.lang], word, null);
						dlg.setVisible(true);
						if (!dlg.isCaneled) {
							fiMan.remove(fi);
							fiMan.save();
							// Rebuilding resets `selectIdx` to -1, so a stale index cannot point
							// at the entry that moved into the deleted row's place.
							showTable();
						}
					}
				}
			});
			btnDelete.setEnabled(false);
			btnDelete.setActionCommand("OK");
			buttonPane.add(btnDelete);
			
			JButton button = new JButton(Lang.ADD[Lang.lang]);
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					DlgAddFirmware dlg = new DlgAddFirmware(getBounds(), null);
					dlg.setVisible(true);
					// The table is refreshed only when the add dialog was confirmed. Cancelling
					// leaves the list as it was.
					if (dlg.confirmed) {
						showTable();
					}
				}
			});
			button.setActionCommand("OK");
			buttonPane.add(button);
		{
			JButton cancelButton = new JButton(Lang.CLOSE[Lang.lang]);
			cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
				}
			});
			cancelButton.setActionCommand("Cancel");
			buttonPane.add(cancelButton);
		}
		
		// Runs after `btnDelete` exists, because `showTable` disables that button.
		showTable();
	}
	
	private JTable setupTable() {
		Object[] columnNames = { Lang.DEVTYPE[Lang.lang], Lang.FIRMWARETYPE[Lang.lang], Lang.Version[Lang.lang], Lang.UPLOADTIME[Lang.lang], Lang.FIRMWAREURL[Lang.lang] };
		Object[][] rowData = new Object[][] { };
		// An empty model with five fixed columns. `showTable` fills it, and `isCellEditable`
		// returning false stops in-table edits from drifting away from the manager's data.
		DefaultTableModel model = new DefaultTableModel(rowData, columnNames) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		
		final JTable table = new JTable(model);
		table.setModel(model);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only mouse clicks update the selection, so changing the row with the keyboard
				// leaves `selectIdx` on the last clicked row.
				selectIdx = table.getSelectedRow();
				btnDelete.setEnabled(true);
			}
		});
		// The preferred widths add up to 1106, slightly more than the 1006-pixel scroll pane, so
		// the table's auto-resize shrinks the columns to fit.
		table.getColumnModel().getColumn(0).setPreferredWidth(100);
		table.getColumnModel().getColumn(1).setPreferredWidth(80);
		table.getColumnModel().getColumn(2).setPreferredWidth(150);
		table.getColumnModel().getColumn(3).setPreferredWidth(170);
		table.getColumnModel().getColumn(4).setPreferredWidth(606);
		
		return table;
	}
	
	private void showTable() {
		selectIdx = -1;
		btnDelete.setEnabled(false);
		DefaultTableModel model = (DefaultTableModel)mainTable.getModel();
		// Clears the rows directly in the model's backing vector and then fires a change event, so
		// the view drops the old rows before new ones are added.
		model.getDataVector().clear();
		model.fireTableDataChanged();
		
		// A single array is reused for every row. This works because `addRow` copies the values
		// into a new row vector.
		Object [] rowData = new Object[5];
		FirmwareInfoManag fiMan = FirmwareInfoManag.sharedIntance();
		int fiNum = fiMan.getNumber();
		for (int i = 0; i < fiNum; i++) {
			FirmwareInfo fi = fiMan.findByIndex(i);
			rowData[0] = fi.productId;
			rowData[1] = fi.type;
			rowData[2] = fi.version;
			rowData[3] = fi.uploadTime;
			rowData[4] = fi.url;
			model.addRow(rowData);
		}
	}
	
}
