/*
 * Runs a modal dialog that edits one device group's name, description and member device MACs.
 * Members sit in a left "in" list and non-members in a right "out" list, and the arrow buttons
 * move selected MACs between them. The two ArrayLists hold the state and the JLists only display
 * them, so setMacList rebuilds both JLists after every change. Each closing button sets action and
 * hides the dialog, which lets the caller's blocking setVisible(true) return so the caller can
 * read action and group. Confirm writes the fields and the in-list into group, first creating a
 * new DevGroup if none was given.
 */
package iotservice.ui.group;

import iotservice.device.DevManager;
import iotservice.device.group.DevGroup;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

public class DlgGroupEdit extends JDialog {
	public static final int ACTION_DELETE = 0;
	public static final int ACTION_CONFIRM = 1;
	public static final int ACTION_CANCEL = 2;
	
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField txtName;
	private JTextArea txtDescript;
	private JList<String> listIn;
	private JList<String> listOut;
	/**
	 * Anonymous listeners use this reference to reach the dialog's group field, because inside
	 * them plain this means the listener.
	 */
	private DlgGroupEdit instance;
	
	public DevGroup group;
	/**
	 * Callers read this after the modal dialog closes; it starts as ACTION_CANCEL, so closing the
	 * window without a button counts as cancel.
	 */
	public int action = ACTION_CANCEL;
	/**
	 * insert keeps both lists sorted ascending, and row i of each JList shows element i, which the
	 * move handlers rely on when they index these lists with JList selections.
	 */
	private ArrayList<String> macListIn = new ArrayList<String>();
	private ArrayList<String> macListOut = new ArrayList<String>();

	public DlgGroupEdit(DevGroup group) {
		instance = this;
		this.group = group;
		
		// Modal so that the caller's setVisible(true) blocks until one of the buttons below hides
		// the dialog.
		setModal(true);
		setBounds(100, 100, 420, 518);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout, every component must be placed with setBounds or it will not appear.
		contentPanel.setLayout(null);
		
		listIn = new JList<String>();
		listIn.setSelectedIndex(0);
		listIn.setBounds(14, 151, 144, 249);
		contentPanel.add(listIn);
		listIn.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		listOut = new JList<String>();
		listOut.setSelectedIndex(0);
		listOut.setBounds(240, 151, 144, 249);
		listOut.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		contentPanel.add(listOut);
		
		JLabel label = new JLabel("\u5206\u7EC4\u540D\u79F0\uFF1A");
		label.setBounds(14, 24, 84, 18);
		contentPanel.add(label);
		
		txtName = new JTextField();
		txtName.setBounds(112, 21, 272, 24);
		contentPanel.add(txtName);
		txtName.setColumns(10);
		
		JLabel label_1 = new JLabel("\u5206\u7EC4\u8BF4\u660E\uff1A");
		label_1.setBounds(14, 55, 84, 18);
		contentPanel.add(label_1);
		
		txtDescript = new JTextArea();
		txtDescript.setWrapStyleWord(true);
		txtDescript.setLineWrap(true);
		txtDescript.setBounds(112, 53, 272, 52);
		contentPanel.add(txtDescript);
		
		JLabel label_2 = new JLabel("\u5206\u7EC4\u8BBE\u5907\uFF1A");
		label_2.setBounds(14, 120, 84, 18);
		contentPanel.add(label_2);
		
		JButton btnMoveOut = new JButton("==>");
		btnMoveOut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// These are row indices of listIn, and they are valid indices into macListIn only
				// because listIn is always rebuilt from macListIn; e.g. selected {1, 3} removes
				// index 3 first, then index 1.
				int[] is = listIn.getSelectedIndices();
				// remove from the highest index down so the lower indices stay valid
				for (int i = is.length - 1; i >= 0; i--) {
					int idx = is[i];
					String mac = macListIn.get(idx);
					macListIn.remove(idx);
					insert(macListOut, mac);
				}
				
				setMacList(macListIn, listIn);
				setMacList(macListOut, listOut);
			}
		});
		btnMoveOut.setBounds(166, 228, 65, 27);
		contentPanel.add(btnMoveOut);
		
		JButton btnMoveIn = new JButton("<==");
		btnMoveIn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int[] is = listOut.getSelectedIndices();
				// remove from the highest index down so the lower indices stay valid
				for (int i = is.length - 1; i >= 0; i--) {
					int idx = is[i];
					String mac = macListOut.get(idx);
					macListOut.remove(idx);
					insert(macListIn, mac);
				}

				setMacList(macListIn, listIn);
				setMacList(macListOut, listOut);
			}
		});
		btnMoveIn.setBounds(166, 303, 65, 27);
		contentPanel.add(btnMoveIn);
		
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton btnExportCfg = new JButton("Export");
				buttonPane.add(btnExportCfg);
			}
			{
				JButton btnDelete = new JButton("Delete");
				btnDelete.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Only records the choice; DlgGroupList.editPnl removes the panel and the
						// group. A Delete chosen while adding a new group is ignored, because the
						// Add Group handler checks only for ACTION_CONFIRM.
						action = ACTION_DELETE;
						setVisible(false);
					}
				});
				buttonPane.add(btnDelete);
			}
			{
				JButton btnConfirm = new JButton("Confirm");
				btnConfirm.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// group is null when the dialog was opened to add a group, so a new one is
						// made here for the caller to pick up through dlg.group.
						if (instance.group == null) {
							instance.group = new DevGroup();
						}
						
						instance.group.name = txtName.getText();
						instance.group.descript = txtDescript.getText();
						// Hands the group this dialog's own list object rather than a copy.
						instance.group.macList = macListIn;
						action = ACTION_CONFIRM;
						setVisible(false);
					}
				});
				buttonPane.add(btnConfirm);
			}
			{
				JButton btnCancel = new JButton("Cancel");
				btnCancel.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Leaves action at its default ACTION_CANCEL and does not touch group.
						setVisible(false);
					}
				});
				buttonPane.add(btnCancel);
			}
		}
		
		// Must run after the controls above exist, because init writes into txtName, txtDescript
		// and both JLists.
		init(group);
	}
	
	/**
	 * Puts every MAC known to DevManager in the out-list, then moves each group member to the
	 * in-list. remove(Object) deletes the first equal string, so a group MAC that DevManager does
	 * not know still shows in the in-list and the removal does nothing.
	 */
	private void init(DevGroup group) {
		DevManager devMan = DevManager.sharedInstance();
		ArrayList<String> macList = devMan.getDevMacList();
		for (int i = 0; i < macList.size(); i++) {
			insert(macListOut, macList.get(i));
		}
		
		if (group != null) {
			txtName.setText(group.name);
			txtDescript.setText(group.descript);
			for (int i = 0; i < group.macList.size(); i++) {
				String mac = group.macList.get(i);
				insert(macListIn, mac);
				macListOut.remove(mac);
			}
		}

		setMacList(macListIn, listIn);
		setMacList(macListOut, listOut);
	}
	
	/**
	 * setListData takes a snapshot, so later edits to macList show only after this is called
	 * again.
	 */
	private void setMacList(ArrayList<String> macList, JList<String> list) {
		String[] str = new String[macList.size()];
		for (int i = 0; i < macList.size(); i++) {
			str[i] = macList.get(i);
		}
		list.setListData(str);
	}
	
	/**
	 * Keeps macList ascending by inserting mac before the first element that compares greater;
	 * e.g. inserting "b2" into ["a1","c3"] stops at i=1, giving ["a1","b2","c3"]. Ties go after
	 * existing equal strings, so duplicates are kept. The order is String.compareTo's character
	 * order, so "10" sorts before "9".
	 */
	private void insert(ArrayList<String> macList, String mac) {
		for (int i = 0; i < macList.size(); i++) {
			if (mac.compareTo(macList.get(i)) < 0) {
				macList.add(i, mac);
				return;
			}
		}
		macList.add(mac);
	}
}
