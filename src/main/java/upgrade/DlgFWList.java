package upgrade;

import iotservice.main.Resource;
import iotservice.ui.DlgAlert;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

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

public class DlgFWList extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTable table;
	private ArrayList<FirmwareInfo> fwList = new ArrayList<FirmwareInfo>();

	/**
	 * Create the dialog.
	 */
	public DlgFWList(Rectangle bounds) {
		setTitle(Lang.FIRMWARELIST[Lang.lang]);
		setModal(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold + "iot_title.png"));
		setBounds(100, 100, 760, 360);
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), this.getBounds()));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout());

		Object[] columnNames = {
				Lang.PRODUCTTYPE[Lang.lang],
				Lang.CUSTOMERID[Lang.lang],
				Lang.FIRMWAREVERSION[Lang.lang],
				Lang.APPFILENAME[Lang.lang],
				Lang.WEBFILENAME[Lang.lang],
				Lang.CFGFILENAME[Lang.lang],
				Lang.SCRIPTFILENAME[Lang.lang]
				};
		DefaultTableModel model = new DefaultTableModel(new Object[][] {}, columnNames) {
			private static final long serialVersionUID = 1L;
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		contentPanel.add(new JScrollPane(table), BorderLayout.CENTER);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton deleteButton = new JButton(Lang.DELETE[Lang.lang]);
				deleteButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						int row = table.getSelectedRow();
						if (row < 0) {
							return;
						}
						FirmwareInfo info = fwList.get(row);
						String name = info.devType;
						if (!EUtil.isBlank(info.custId)) {
							name += "_" + info.custId;
						}
						DlgAlert dlg = new DlgAlert(getBounds(), 3, Lang.CONFIRM[Lang.lang],
								String.format(Lang.CONFIRMTODELETEFIRMWARE[Lang.lang], name), null);
						dlg.setVisible(true);
						if (!dlg.isCaneled) {
							DBFirmware.delete(info.devType, info.custId);
							init();
						}
					}
				});
				deleteButton.setActionCommand("Delete");
				buttonPane.add(deleteButton);
			}
			{
				JButton cancelButton = new JButton(Lang.CANCEL[Lang.lang]);
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						DlgFWList.this.setVisible(false);
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
				getRootPane().setDefaultButton(cancelButton);
			}
		}

		init();
	}

	private void init() {
		fwList = DBFirmware.getFirmwares();
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		model.setRowCount(0);
		for (int i = 0; i < fwList.size(); i++) {
			FirmwareInfo info = fwList.get(i);
			Object[] rowData = {
					info.devType,
					info.custId,
					info.appVer,
					info.appFile,
					info.webFile,
					info.cfgFile,
					info.scriptFile
					};
			model.addRow(rowData);
		}
	}

}
