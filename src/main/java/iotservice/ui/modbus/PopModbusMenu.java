/*
 * Context menu whose twelve items each cast the component the menu was shown on to DlgModbus and
 * call its matching menu method. The type string given to the constructor picks which items are
 * enabled. "root", "dev", "attr" and "task" each have their own set, and any other value enables
 * all four attribute items. The menu reads import and export, then the device items, then the
 * attribute items, then the task items, with separators between groups. The menu must be shown on
 * a DlgModbus, because every action casts getInvoker().
 */
package iotservice.ui.modbus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import util.Lang;

public class PopModbusMenu extends JPopupMenu {

	private static final long serialVersionUID = 1L;
	
	/**
	 * type must not be null, since type.equals is called on it.
	 */
	public PopModbusMenu(String type) {
		
		// Created first but added only after the export item and separator, so the add calls, not
		// creation order, fix its position.
		JMenuItem mntmAddDev = new JMenuItem(Lang.ADDDEVICE[Lang.lang]);
		mntmAddDev.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// getInvoker returns the component the menu was shown on; the cast fails with
				// ClassCastException unless that component is a DlgModbus.
				DlgModbus dlg = (DlgModbus)getInvoker();
				dlg.menuAddDevice();
			}
		});
		JMenuItem mntmImportConfig = new JMenuItem(Lang.IMPORTCONFIG[Lang.lang]);
		mntmImportConfig.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DlgModbus dlg = (DlgModbus)getInvoker();
				dlg.menuImportConfig();
			}
		});
		// The order of the add calls is the order the items appear in the menu.
		add(mntmImportConfig);
		
		JMenuItem mntmExportConfig = new JMenuItem(Lang.EXPORTCONFIG[Lang.lang]);
		mntmExportConfig.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DlgModbus dlg = (DlgModbus)getInvoker();
				dlg.menuExportConfig();
			}
		});
		add(mntmExportConfig);
		JSeparator separator_2 = new JSeparator();
		add(separator_2);
		// Placed after the separator so that add, edit and delete device sit together as one
		// group.
		add(mntmAddDev);
		
		JMenuItem mntmEditdev = new JMenuItem(Lang.EDITDEVICE[Lang.lang]);
		mntmEditdev.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DlgModbus dlg = (DlgModbus)getInvoker();
				dlg.menuEditDevice();
			}
		});
		add(mntmEditdev);
		
		JMenuItem mntmDelDev = new JMenuItem(Lang.DELETEDEVICE[Lang.lang]);
		mntmDelDev.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DlgModbus dlg = (DlgModbus)getInvoker();
				dlg.menuDelDevice();
			}
		});
		add(mntmDelDev);
		JSeparator separator = new JSeparator();
		add(separator);
		
		JMenuItem mntmAddAttr = new JMenuItem(Lang.ADDATTR[Lang.lang]);
		mntmAddAttr.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DlgModbus dlg = (DlgModbus)getInvoker();
				dlg.menuAddAttr();
			}
		});
		add(mntmAddAttr);
		
		JMenuItem mntmEditAttr = new JMenuItem(Lang.EDITATTR[Lang.lang]);
		mntmEditAttr.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DlgModbus dlg = (DlgModbus)getInvoker();
				dlg.menuEditAttr();
			}
		});
		add(mntmEditAttr);
		
		JMenuItem mntmDelAttr = new JMenuItem(Lang.DELATTR[Lang.lang]);
		mntmDelAttr.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DlgModbus dlg = (DlgModbus)getInvoker();
				dlg.menuDelAttr();
			}
		});
		add(mntmDelAttr);
		
		JMenuItem mntmOpAttr = new JMenuItem(Lang.OPATTR[Lang.lang]);
		mntmOpAttr.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DlgModbus dlg = (DlgModbus)getInvoker();
				dlg.menuOpAttr();
			}
		});
		add(mntmOpAttr);
		
		JSeparator separator_1 = new JSeparator();
		add(separator_1);
		
		JMenuItem mntmAddTask = new JMenuItem(Lang.ADDTASK[Lang.lang]);
		mntmAddTask.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DlgModbus dlg = (DlgModbus)getInvoker();
				dlg.menuAddTask();
			}
		});
		add(mntmAddTask);
		
		JMenuItem mntmEditTask = new JMenuItem(Lang.EDITTASK[Lang.lang]);
		mntmEditTask.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DlgModbus dlg = (DlgModbus)getInvoker();
				dlg.menuEditTask();
			}
		});
		add(mntmEditTask);
		
		JMenuItem mntmDelTask = new JMenuItem(Lang.DELTASK[Lang.lang]);
		mntmDelTask.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DlgModbus dlg = (DlgModbus)getInvoker();
				dlg.menuDelTask();
			}
		});
		add(mntmDelTask);
		
		// Each branch sets all twelve items explicitly, so a new item must be set in every branch
		// or it stays enabled, as JMenuItem is by default. For "root", only add device is enabled.
		if(type.equals("root")){
			mntmAddDev.setEnabled(true);
			mntmEditdev.setEnabled(false);
			mntmDelDev.setEnabled(false);
			
			mntmAddAttr.setEnabled(false);
			mntmEditAttr.setEnabled(false);
			mntmDelAttr.setEnabled(false);
			mntmOpAttr.setEnabled(false);
			
			mntmAddTask.setEnabled(false);
			mntmDelTask.setEnabled(false);
			mntmEditTask.setEnabled(false);
			
			mntmImportConfig.setEnabled(false);
			mntmExportConfig.setEnabled(false);
		}
		else if(type.equals("dev")){
			// For "dev", the device items, add attribute, add task, import and export are enabled;
			// editing, deleting or operating on attributes and tasks are off.
			mntmAddDev.setEnabled(true);
			mntmEditdev.setEnabled(true);
			mntmDelDev.setEnabled(true);
			
			mntmAddAttr.setEnabled(true);
			mntmEditAttr.setEnabled(false);
			mntmDelAttr.setEnabled(false);
			mntmOpAttr.setEnabled(false);
			
			mntmAddTask.setEnabled(true);
			mntmDelTask.setEnabled(false);
			mntmEditTask.setEnabled(false);
			
			mntmImportConfig.setEnabled(true);
			mntmExportConfig.setEnabled(true);
		}
		else if(type.equals("attr")){
			// For "attr", only add attribute is enabled.
			mntmAddDev.setEnabled(false);
			mntmEditdev.setEnabled(false);
			mntmDelDev.setEnabled(false);
			
			mntmAddAttr.setEnabled(true);
			mntmEditAttr.setEnabled(false);
			mntmDelAttr.setEnabled(false);
			mntmOpAttr.setEnabled(false);
			
			mntmAddTask.setEnabled(false);
			mntmDelTask.setEnabled(false);
			mntmEditTask.setEnabled(false);
			
			mntmImportConfig.setEnabled(false);
			mntmExportConfig.setEnabled(false);
		}
		else if(type.equals("task")){
			// For "task", only edit task and delete task are enabled.
			mntmAddDev.setEnabled(false);
			mntmEditdev.setEnabled(false);
			mntmDelDev.setEnabled(false);
			
			mntmAddAttr.setEnabled(false);
			mntmEditAttr.setEnabled(false);
			mntmDelAttr.setEnabled(false);
			mntmOpAttr.setEnabled(false);
			
			mntmAddTask.setEnabled(false);
			mntmDelTask.setEnabled(true);
			mntmEditTask.setEnabled(true);
			
			mntmImportConfig.setEnabled(false);
			mntmExportConfig.setEnabled(false);
		}
		else{
			// Any other type enables all four attribute items and disables the device, task,
			// import and export items.
			mntmAddDev.setEnabled(false);
			mntmEditdev.setEnabled(false);
			mntmDelDev.setEnabled(false);
			
			mntmAddAttr.setEnabled(true);
			mntmEditAttr.setEnabled(true);
			mntmDelAttr.setEnabled(true);
			mntmOpAttr.setEnabled(true);
			
			mntmAddTask.setEnabled(false);
			mntmDelTask.setEnabled(false);
			mntmEditTask.setEnabled(false);
			
			mntmImportConfig.setEnabled(false);
			mntmExportConfig.setEnabled(false);
		}
	}
}
