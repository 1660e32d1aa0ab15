/*
 * Shows every group held by DevGroupManager as a vertical stack of PnlGroup panels inside a scroll
 * pane, with panel i at y = i * (pnlHeight + 1). pnlList must stay in on-screen order, since
 * delPnl works out a panel's list index from its y position. Add Group and each panel's Edit
 * button open DlgGroupEdit, then update the panels, change DevGroupManager's list and save it.
 */
package iotservice.ui.group;

import iotservice.device.group.DevGroup;
import iotservice.device.group.DevGroupManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

public class DlgGroupList extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	/**
	 * Order must match vertical position; see the index recovery in delPnl.
	 */
	private ArrayList<PnlGroup> pnlList = new ArrayList<PnlGroup>();
	private JPanel panel;

	public DlgGroupList() {
		setTitle("Group List");
		setBounds(100, 100, 400, 600);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBounds(0, 26, 382, 527);
		contentPanel.add(scrollPane);
		
		panel = new JPanel();
		panel.setBackground(Color.GRAY);
		scrollPane.setViewportView(panel);
		// With a null layout inside the viewport, the scrollable extent comes only from the
		// preferred size set in updatePnlSize.
		panel.setLayout(null);
		
		JMenuBar menuBar = new JMenuBar();
		menuBar.setBounds(0, 0, 382, 26);
		contentPanel.add(menuBar);
		
		JMenu mnNewMenu = new JMenu("Operate");
		menuBar.add(mnNewMenu);
		
		JMenuItem mntmAddGroup = new JMenuItem("Add Group");
		mntmAddGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DlgGroupEdit dlg = new DlgGroupEdit(null);
				dlg.setVisible(true);
				// Panel and manager are touched only on Confirm, which always leaves dlg.group
				// non-null; Cancel or Delete on a new group adds nothing.
				if (dlg.action == DlgGroupEdit.ACTION_CONFIRM && dlg.group != null) {
					addPnl(dlg.group);
					updatePnlSize();
					
					DevGroupManager groupMan = DevGroupManager.sharedInstance();
					groupMan.addGroup(dlg.group);
					groupMan.saveGroups();
				}
			}
		});
		mnNewMenu.add(mntmAddGroup);
		
		DevGroupManager groupMan = DevGroupManager.sharedInstance();
		for (int i = 0; i < groupMan.groupList.size(); i++) {
			addPnl(groupMan.groupList.get(i));
		}
		updatePnlSize();
	}
	
	/**
	 * Panel count kept alongside pnlList.size(); addPnl and delPnl each change both together.
	 */
	private int pnlNum = 0;
	private int pnlWidth = 382;
	private int pnlHeight = 150;
	
	private void addPnl(DevGroup group) {
		PnlGroup pnl = new PnlGroup(this, group.name, group.macList, group.descript);
		pnlList.add(pnl);
		
		// Leaves a 1-pixel gap between slots; e.g. the third panel (pnlNum 2) goes at y = 2 * 151
		// = 302.
		pnl.setBounds(0, pnlNum * (pnlHeight + 1), pnlWidth, pnlHeight);
		pnlNum ++;
		panel.add(pnl);
	}
	
	private void delPnl(DevGroup group) {
		PnlGroup pnl = findPnl(group.name);
		if (pnl == null) return;
		
		// Turns y back into a list index, e.g. 302 / 151 = 2.
		int pnlPos = pnl.getBounds().y / (pnlHeight + 1);
		pnlList.remove(pnlPos);
		pnlNum --;
		
		pnl.setVisible(false);
		panel.remove(pnl);
		
		// Moves every later panel up one slot so the stack has no hole.
		for (int i = pnlPos; i < pnlList.size(); i++) {
			PnlGroup tmp = pnlList.get(i);
			tmp.setBounds(0, i * (pnlHeight + 1), pnlWidth, pnlHeight);
		}
	}
	
	private void updatePnlSize() {
		// The scroll pane sizes its scrollable area from this preferred size, so it must be
		// recomputed after panels are added or removed.
		panel.setPreferredSize(new Dimension(pnlWidth, pnlHeight * pnlNum));
		panel.repaint();
	}
	
	/**
	 * Matches on pnlName and returns the first equal one, so with duplicate names only the first
	 * panel is found.
	 */
	private PnlGroup findPnl(String name) {
		for (int i = 0; i < pnlList.size(); i++) {
			PnlGroup pnl = pnlList.get(i);
			
			if (pnl.pnlName.equals(name)) {
				return pnl;
			}
		}
		
		return null;
	}
	
	/**
	 * Called by a PnlGroup's Edit button with that panel's name. The dialog writes name,
	 * description and MACs straight into the manager's own group object, so Confirm only has to
	 * refresh the panel and save. Delete removes the panel and the group, then saves.
	 */
	public void editPnl(String name) {
		DevGroupManager groupMan = DevGroupManager.sharedInstance();
		DevGroup group = groupMan.findGroup(name);
		if (group == null) return;

		PnlGroup pnl = findPnl(name);
		if (pnl == null) return;
		
		DlgGroupEdit dlg = new DlgGroupEdit(group);
		dlg.setVisible(true);
		if (dlg.action == DlgGroupEdit.ACTION_CONFIRM) {
			pnl.doUpdate(group.name, group.macList, group.descript);
			groupMan.saveGroups();
		} else if (dlg.action == DlgGroupEdit.ACTION_DELETE) {
			delPnl(group);
			updatePnlSize();
			
			groupMan.delGroup(group);
			groupMan.saveGroups();
		}
	}
}
