/*
 * Shows and edits, in a modal Swing dialog, the Modbus sub-devices held by one gateway Device,
 * together with each sub-device's attributes and tasks. The left tree has the gateway as root,
 * sub-devices at depth 2, and task or attribute leaves at depth 3. The node the user selects
 * drives tableUpdate, which fills one of three table models and records the current view in
 * tableShow. The right-click popups and the Edit menu handlers read that view. Each edit changes
 * the Device's in-memory lists, pushes the configuration with doSetModbusConfig and then rebuilds
 * the view through updateAll. CSV import and export load or save one sub-device's attributes and
 * tasks.
 */
package iotservice.ui.modbus;

import iotservice.device.Device;
import iotservice.device.jcmd.JcmdCB;
import iotservice.device.setup.modbus.ModbusAttr;
import iotservice.device.setup.modbus.ModbusDev;
import iotservice.device.setup.modbus.ModbusTask;
import iotservice.main.Resource;
import iotservice.ui.DlgAlert;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import util.EUtil;
import util.Lang;

/**
 * The tree selection, resolved through getSelectMd, decides which sub-device every menu action
 * works on. The table row only picks the attribute or task inside that sub-device.
 */
public class DlgModbus extends JDialog {
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();

	/**
	 * The gateway whose modbusDevList feeds the tree and tables and which receives every
	 * configuration push made here.
	 */
	private Device device ;
	private JScrollPane scrollPaneTable;
	private DefaultMutableTreeNode root ;	/** 参数设置树根节点**/
	private JTree tree ;							/** 参数设置树**/
	private JTable table ;						/** 数据表格**/
	
	private DefaultTableModel modelDev ;			/** 子设备数据表格 **/
	private DefaultTableModel modelAttr ;		/** 子设备属性数据表格 **/
	private DefaultTableModel modelTask ;		/** 子设备任务数据表格 **/
	
	/** 编辑菜单项 **/
	private JMenuItem mntmEditdev;
	private JMenuItem mntmDelDev;
	private JMenuItem mntmAddAttr;
	private JMenuItem mntmEditAttr;
	private JMenuItem mntmDelAttr;
	private JMenuItem mntmOpAttr;
	
	private JScrollPane scrollPane;	/** tree滚动面板**/ 
	/**
	 * Holds one of "dev", "attr" or "task". Only tableUpdate sets it, and the mouse listeners read
	 * it to choose popups and menu states. It starts as "dev" to match the initial modelDev model.
	 */
	private String tableShow = "dev" ;
	/**
	 * Gives the anonymous listeners a reference to the dialog. They use it as the popup invoker
	 * and subtract its bounds from screen coordinates to get dialog-relative positions.
	 */
	private DlgModbus instance = null ;
	
	private JSeparator separator_1;
	private JMenuItem mntmAddTask;
	private JMenuItem mntmEditTask;
	private JMenuItem mntmDelTask;
	private JSeparator separator_2;
	private JMenuItem mntmImportConfig;
	private JMenuItem mntmExportConfig;

	/**
	 * @param bounds		父窗体边界，用于居中显示
	 */
	public DlgModbus(Rectangle bounds,Device dev) {
		
		this.device=dev;
		this.instance = this ;
		
		setTitle(Lang.MODBUSDEVMANAGE[Lang.lang]);
		setModal(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold+"iot_title.png"));
		// The fixed size must be set first, because the next call recentres that size on the
		// parent window's centre.
		setBounds(100, 100, 945, 643); 
		
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(),
				bounds.getCenterY(),getBounds()));
		
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout, the menu bar and split pane keep the absolute bounds given below and
		// do not follow dialog resizing.
		contentPanel.setLayout(null);
		
		JSplitPane splitPane = 
				new JSplitPane();
		splitPane.setBounds(0, 33, 927, 563);
		contentPanel.add(splitPane);
		splitPane.setDividerLocation(150);
		
		/** 下面设置树和表格，所有操作的菜单 **/
		JMenuBar menuBar = 
				new JMenuBar();
		menuBar.setBounds(0,0, 927, 32);
		contentPanel.add(menuBar);
		
		JMenu mnEdit = 
				new JMenu(Lang.EDIT[Lang.lang]);
		menuBar.add(mnEdit);	
		
		// This item is created here but added to the menu only after separator_2, so import and
		// export are listed above it.
		JMenuItem mntmAddDev = 
				new JMenuItem(Lang.ADDDEVICE[Lang.lang]);
		mntmAddDev.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuAddDevice();
			}
		});
		
		mntmImportConfig = new JMenuItem(Lang.IMPORTCONFIG[Lang.lang]);
		mntmImportConfig.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuImportConfig();
			}
		});
		mnEdit.add(mntmImportConfig);
		
		mntmExportConfig = new JMenuItem(Lang.EXPORTCONFIG[Lang.lang]);
		mntmExportConfig.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuExportConfig();
			}
		});
		mnEdit.add(mntmExportConfig);
		
		separator_2 = new JSeparator();
		mnEdit.add(separator_2);
		mnEdit.add(mntmAddDev);
		
		mntmEditdev = 
				new JMenuItem(Lang.EDITDEVICE[Lang.lang]);
		mntmEditdev.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuEditDevice();
			}
		});
		mnEdit.add(mntmEditdev);
		
		mntmDelDev = 
				new JMenuItem(Lang.DELDEVICE[Lang.lang]);
		mntmDelDev.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuDelDevice();
			}
		});
		mnEdit.add(mntmDelDev);
		
		JSeparator separator = new JSeparator();
		mnEdit.add(separator);

		mntmAddAttr = 
				new JMenuItem(Lang.ADDATTR[Lang.lang]);
		mntmAddAttr.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuAddAttr();
			}
		});
		mnEdit.add(mntmAddAttr);
		
		mntmEditAttr = 
				new JMenuItem(Lang.EDITATTR[Lang.lang]);
		mntmEditAttr.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuEditAttr();
			}
		});
		mnEdit.add(mntmEditAttr);
		
		mntmDelAttr = 
				new JMenuItem(Lang.DELATTR[Lang.lang]);
		mntmDelAttr.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuDelAttr();
			}
		});
		mnEdit.add(mntmDelAttr);

		mntmOpAttr = new JMenuItem(Lang.OPATTR[Lang.lang]);
		mntmOpAttr.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuOpAttr();
			}
		});
		mnEdit.add(mntmOpAttr);


		separator_1 = new JSeparator();
		mnEdit.add(separator_1);
		
		mntmAddTask = new JMenuItem(Lang.ADDTASK[Lang.lang]);
		mntmAddTask.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuAddTask();
			}
		});
		mnEdit.add(mntmAddTask);
		
		mntmEditTask = new JMenuItem(Lang.EDITTASK[Lang.lang]);
		mntmEditTask.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuEditTask();
			}
		});
		mnEdit.add(mntmEditTask);
		
		mntmDelTask = new JMenuItem(Lang.DELTASK[Lang.lang]);
		mntmDelTask.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuDelTask();
			}
		});
		mnEdit.add(mntmDelTask);
		
		// The root's user object is the gateway's status.mac. Path depth 1 is therefore the root,
		// depth 2 a sub-device and depth 3 an attribute or task.
		root = new DefaultMutableTreeNode(device.status.mac);
		/** 设置树**/
		tree = new JTree(root) ;
		tree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// On a right-click, the popup kind depends on the tree's current selection, not on
				// the node under the pointer. Right-clicking a node that is not selected therefore
				// shows the menu for the earlier selection.
				if(e.getButton()==java.awt.event.MouseEvent.BUTTON3){
					System.out.println("MouseClicked:Rigth Clicked");
					TreePath path = tree.getSelectionPath() ;
					if (path != null){
						int count = path.getPathCount();
						// At depth 3 the leaf kind is taken from tableShow, which tableUpdate set
						// when that leaf was selected.
						if(count==3){
							if(tableShow.equals("attr")){
								PopModbusMenu popMenu = new PopModbusMenu("op");
								Rectangle bound = instance.getBounds();
								// Screen position minus the dialog origin turns the click into
								// coordinates relative to the dialog, which is the popup invoker.
								popMenu.show(instance,e.getXOnScreen()-bound.x,e.getYOnScreen()-bound.y);	
							}else {
								PopModbusMenu popMenu = new PopModbusMenu("task");
								Rectangle bound = instance.getBounds();
								popMenu.show(instance,e.getXOnScreen()-bound.x,e.getYOnScreen()-bound.y);			
							}
						}else if (count==2) {
							PopModbusMenu popMenu = new PopModbusMenu("dev");
							Rectangle bound = instance.getBounds();
							popMenu.show(instance,e.getXOnScreen()-bound.x,e.getYOnScreen()-bound.y);					
						}else {
							PopModbusMenu popMenu = new PopModbusMenu("root");
							Rectangle bound = instance.getBounds();
							popMenu.show(instance,e.getXOnScreen()-bound.x,e.getYOnScreen()-bound.y);					
						}						
					}
				}
			}
		}) ;
		/** 设置树选择监视模型**/
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				// Clears the table row selection before the model changes, so an old row index
				// does not carry over into the new view.
				table.clearSelection();
				
				TreePath path = e.getPath();
				int count = path.getPathCount();
				
				// Must run before the enable logic below, because the depth-3 branch reads the
				// tableShow value set here.
				tableUpdate(path);
				
				// Menu states by depth: the root enables only Add Device. A sub-device enables
				// device edit and delete, Add Attribute, Add Task, import and export. An attribute
				// leaf enables attribute edit, delete and operate. A task leaf enables task edit
				// and delete.
				if(count==3){
					if(tableShow.equalsIgnoreCase("attr")){
						mntmAddDev.setEnabled(false);
						mntmEditdev.setEnabled(false);
						mntmDelDev.setEnabled(false);
						mntmAddAttr.setEnabled(false);
						mntmEditAttr.setEnabled(true);
						mntmDelAttr.setEnabled(true);
						mntmOpAttr.setEnabled(true);
						mntmAddTask.setEnabled(false);
						mntmEditTask.setEnabled(false);
						mntmDelTask.setEnabled(false);
						mntmImportConfig.setEnabled(false);
						mntmExportConfig.setEnabled(false);
					}else{
						mntmAddDev.setEnabled(false);
						mntmEditdev.setEnabled(false);
						mntmDelDev.setEnabled(false);
						mntmAddAttr.setEnabled(false);
						mntmEditAttr.setEnabled(false);
						mntmDelAttr.setEnabled(false);
						mntmOpAttr.setEnabled(false);
						mntmAddTask.setEnabled(false);
						mntmEditTask.setEnabled(true);
						mntmDelTask.setEnabled(true);
						mntmImportConfig.setEnabled(false);
						mntmExportConfig.setEnabled(false);
					}
				}else if (count==2) {
					mntmAddDev.setEnabled(false);
					mntmEditdev.setEnabled(true);
					mntmDelDev.setEnabled(true);
					mntmAddAttr.setEnabled(true);
					mntmEditAttr.setEnabled(false);
					mntmDelAttr.setEnabled(false);
					mntmOpAttr.setEnabled(false);
					mntmAddTask.setEnabled(true);
					mntmEditTask.setEnabled(false);
					mntmDelTask.setEnabled(false);
					mntmImportConfig.setEnabled(true);
					mntmExportConfig.setEnabled(true);
				}else {
					mntmAddDev.setEnabled(true);
					mntmEditdev.setEnabled(false);
					mntmDelDev.setEnabled(false);
					mntmAddAttr.setEnabled(false);
					mntmEditAttr.setEnabled(false);
					mntmDelAttr.setEnabled(false);
					mntmOpAttr.setEnabled(false);
					mntmAddTask.setEnabled(false);
					mntmEditTask.setEnabled(false);
					mntmDelTask.setEnabled(false);
					mntmImportConfig.setEnabled(false);
					mntmExportConfig.setEnabled(false);
				}
			}
		});
		/** 设置树滚动面板**/
		scrollPane = new JScrollPane(tree);
		splitPane.setLeftComponent(scrollPane);
		/** 设置 表格scrollpane**/
		table = setupTable();
		scrollPaneTable = new JScrollPane(table);
		// Right-clicks that reach the scroll pane instead of the table itself open the "attr"
		// popup, but only when getSelectMd resolves a sub-device.
		scrollPaneTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(e.getButton()==MouseEvent.BUTTON3){
					ModbusDev md= getSelectMd();
					if(md!=null){
						PopModbusMenu popMenu = new PopModbusMenu("attr");
						Rectangle bound = instance.getBounds();
						popMenu.show(instance,e.getXOnScreen()-bound.x,e.getYOnScreen()-bound.y);					
					}
				}
			}
		});
		
		splitPane.setRightComponent(scrollPaneTable);

		/** 初始化配置**/
		_init() ;
		
	}
	/**
	 * 初始化配置
	 */
	private void _init() {
		// Asks the gateway for its Modbus configuration. The callback ignores the returned state,
		// rebuilds the tree from the device and expands every node.
		device.doGetModbusConfig(5000, new JcmdCB() {
			public void cb(int state) {
				updateTree(device);
				expandTree(tree, new TreePath(root));
			}});
	}
	/**
	 * 在参数树中添加子设备、属性、任务对象节点
	 */
	private void updateTree(Device dev) {
		// The tree is rebuilt from scratch each time, so nodes never duplicate across refreshes.
		root.removeAllChildren();		
		DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
		
		if(dev.modbusDevList!=null&&dev.modbusDevList.size()>0){
			for(int i=0;i<dev.modbusDevList.size();i++){
				ModbusDev md = dev.modbusDevList.get(i);
				DefaultMutableTreeNode mdNode = new DefaultMutableTreeNode(md.name);
				// insertNodeInto at index 0 prepends, so children appear in reverse list order.
				// For example, devices A then B show as B above A. Because tasks are inserted
				// first and attributes after, attributes end up above tasks.
				model.insertNodeInto(mdNode, root, 0);
				
				for(int j=0;j<md.taskList.size();j++){
					ModbusTask mt = md.taskList.get(j);
					// Task leaves are labelled "Task" followed by the id. tableUpdate reads these
					// labels back by stripping the first four characters, so "Task3" becomes id 3.
					DefaultMutableTreeNode mtNode = new DefaultMutableTreeNode("Task"+mt.taskId);
					model.insertNodeInto(mtNode, mdNode, 0);
				}
				for(int j=0;j<md.getModbusAttrNum();j++){
					ModbusAttr ma = md.findModbusAttr(j);
					DefaultMutableTreeNode maNode = new DefaultMutableTreeNode(ma.name);
					model.insertNodeInto(maNode, mdNode, 0);
				}
			}
		}
		// reload makes the JTree redraw after the batch of insertions.
		model.reload();
	}
	
	/**
	 * 表格数据库初始化，设置表格头
	 */
	private JTable setupTable() {
		Object columnNamesDev[] = { Lang.NAME[Lang.lang], Lang.PROTO[Lang.lang], Lang.PORT[Lang.lang],Lang.DEVID[Lang.lang],
				Lang.ATTR[Lang.lang],Lang.TASK[Lang.lang]};
		Object columnNamesAttr[] = { Lang.NAME[Lang.lang],Lang.DATATYPE[Lang.lang],Lang.FUNCID[Lang.lang], Lang.REGADDR[Lang.lang],Lang.REGNUM[Lang.lang],Lang.MAX[Lang.lang],Lang.MIN[Lang.lang]};
		Object columnNamesTask[] = { Lang.INDEX[Lang.lang],Lang.INTERVAL[Lang.lang], Lang.ATTR[Lang.lang]};
		// The shared empty row array means all three models start with zero rows and only their
		// column headers.
		Object rowData[][] = {};
		
		// All cells are read-only. Values change only through the edit dialogs, which keeps the
		// table and the device lists consistent.
		modelDev=new DefaultTableModel(rowData, columnNamesDev) {
			private static final long serialVersionUID = 1L;
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		modelAttr=new DefaultTableModel(rowData, columnNamesAttr) {
			private static final long serialVersionUID = 1L;
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		modelTask=new DefaultTableModel(rowData, columnNamesTask) {
			private static final long serialVersionUID = 1L;
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		JTable table = new JTable(modelDev);
		table.setModel(modelDev);
		// Single selection is needed because every edit, delete and operate handler reads exactly
		// one row through getSelectedRow.
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// On a right-click, a popup appears only when a sub-device resolves. In the
				// attribute view it is "op" if the selected row's first column names an existing
				// attribute, otherwise "attr". In the task view it is "task".
				if(e.getButton()==java.awt.event.MouseEvent.BUTTON3){
					ModbusDev md= getSelectMd();
					if(md!=null){
						if(tableShow.equalsIgnoreCase("attr")){
							int sel = table.getSelectedRow();
							if(sel>=0){
								String maName = (String) table.getValueAt(sel, 0);
								ModbusAttr ma = md.findModbusAttr(maName);
								if(ma!=null){
									PopModbusMenu popMenu = new PopModbusMenu("op");
									Rectangle bound = instance.getBounds();
									popMenu.show(instance,e.getXOnScreen()-bound.x,e.getYOnScreen()-bound.y);
									return;
								}
							}
							PopModbusMenu popMenu = new PopModbusMenu("attr");
							Rectangle bound = instance.getBounds();
							popMenu.show(instance,e.getXOnScreen()-bound.x,e.getYOnScreen()-bound.y);							
						}else if (tableShow.equalsIgnoreCase("task")) {
							PopModbusMenu popMenu = new PopModbusMenu("task");
							Rectangle bound = instance.getBounds();
							popMenu.show(instance,e.getXOnScreen()-bound.x,e.getYOnScreen()-bound.y);
						}else {
							PopModbusMenu popMenu = new PopModbusMenu("attr");
							Rectangle bound = instance.getBounds();
							popMenu.show(instance,e.getXOnScreen()-bound.x,e.getYOnScreen()-bound.y);
						}
					}
				}else if((tableShow.equalsIgnoreCase("attr"))){
					int sel = table.getSelectedRow();
					if(sel>=0){
						mntmAddAttr.setEnabled(true);
						mntmEditAttr.setEnabled(true);
						mntmDelAttr.setEnabled(true);
						mntmOpAttr.setEnabled(true);
						
						mntmAddTask.setEnabled(false);
						mntmEditTask.setEnabled(false);
						mntmDelTask.setEnabled(false);
					}else {
						mntmAddAttr.setEnabled(true);
						mntmEditAttr.setEnabled(false);
						mntmDelAttr.setEnabled(false);
						mntmOpAttr.setEnabled(false);
						
						mntmAddTask.setEnabled(true);
						mntmEditTask.setEnabled(false);
						mntmDelTask.setEnabled(false);
					}
				}else if ((tableShow.equalsIgnoreCase("task"))) {
					mntmAddAttr.setEnabled(false);
					mntmEditAttr.setEnabled(false);
					mntmDelAttr.setEnabled(false);
					mntmOpAttr.setEnabled(false);
					
					mntmAddTask.setEnabled(false);
					mntmEditTask.setEnabled(true);
					mntmDelTask.setEnabled(true);
				}else {
					// In the device view, column 0 of the selected row is the sub-device name that
					// getSelectMd falls back to, so device edit and delete are enabled only with a
					// row selected.
					int sel = table.getSelectedRow();
					if(sel>=0){
						mntmEditdev.setEnabled(true);
						mntmDelDev.setEnabled(true);
					}else {
						mntmEditdev.setEnabled(false);
						mntmDelDev.setEnabled(false);
					}
				}
			}
		});
		return table;
	}
	
	/**
	 * 展开JTree参数树所有节点
	 */
	private void expandTree(JTree tree, TreePath parent) {
		TreeNode node = (TreeNode) parent.getLastPathComponent();
		// Depth-first: every child subtree is expanded before the node itself, so the whole tree
		// ends up open.
		if (node.getChildCount() >= 0)
			for (Enumeration<?> e = node.children(); e.hasMoreElements();) {
				TreeNode n = (TreeNode) e.nextElement();
				TreePath path = parent.pathByAddingChild(n);
				expandTree(tree, path);
			}
		tree.expandPath(parent);
	}
	
	/**
	 * 更新参数树，展开参数树的所有节点
	 * @param parent
	 */
	private void updateAll(TreePath parent){
		// Used after every edit. It rebuilds and expands the tree, re-selects the given path, then
		// refreshes the table from whatever selection the tree actually reports.
		root.removeAllChildren();
		updateTree(device);
		expandTree(tree,new TreePath(root));
		tree.setSelectionPath(parent);
		tree.updateUI();
		tableUpdate(tree.getSelectionPath());
	}
	
	/**
	 * 设置表格的内容
	 */
	private void tableUpdate(TreePath path){
		// Depth 3 shows one task or one attribute, depth 2 shows all attributes of that
		// sub-device, and no selection shows all sub-devices. When the root is selected, or a
		// lookup fails, the data and tableShow stay as they were, and only the model is set again.
		if(path!=null){
			int count = path.getPathCount();		
			if(count==3){
				String mdName = path.getPathComponent(1).toString();
				ModbusDev md = device.findModbusDev(mdName);
				if(md!=null){
					String meName = path.getPathComponent(2).toString();
					// Any third-level label containing "Task" goes this way. For example, "Task12"
					// becomes substring "12" and then id 12. If the conversion returns null,
					// nothing changes.
					if(meName.indexOf("Task")>=0){
						String sub = meName.substring(4);
						Integer id = EUtil.strToInt(sub);
						if(id!=null){
							ModbusTask mt = md.findModbusTask(id);
							if(mt!=null){
								updateModelTask(mt);
								tableShow="task";
							}
						}
					}else {						
						ModbusAttr ma = md.findModbusAttr(meName);
						if(ma!=null){
							updateModelAttr(ma);
							tableShow="attr";		
						}
					}
				}
			}else if (count==2) {
				String mdName = path.getPathComponent(1).toString();
				ModbusDev md = device.findModbusDev(mdName);
				if(md!=null){
					updateModelAttr(md);
					tableShow="attr";		
				}			
			}
		}else {
			tableShow="dev";
			updateModelDev(device);
		}
		// The model is swapped only after its rows are filled. The task view also narrows its
		// first two columns to a preferred width of 50 px.
		if(tableShow.equalsIgnoreCase("attr")){
			table.setModel(modelAttr);
		}else if (tableShow.equalsIgnoreCase("task")) {
			table.setModel(modelTask);
			table.getColumnModel().getColumn(0).setPreferredWidth(50);
			table.getColumnModel().getColumn(1).setPreferredWidth(50);
		}else {
			table.setModel(modelDev);
		}
	}
	/**
	 * 根据modbus 任务更新数据表格
	 */
	private void updateModelTask(ModbusTask mt) {
		int num = modelTask.getRowCount();
		// Rows are removed from the last to the first, so the remaining indices stay valid during
		// removal.
		for(int i=num-1;i>=0;i--){
			modelTask.removeRow(i);
		}
				
		String rowData[] = new String[3];
		rowData[0] = "" + mt.taskId;
		rowData[1] = "" + mt.interval;
		// Column 2 joins the task's attribute names with commas, so {"t","h"} becomes "t,h". If
		// attrs is null, no row is added and the table stays empty.
		rowData[2] = "" ;
		if(mt.attrs!=null){
			for(int i=0;i<mt.attrs.length;i++){
				// Checking whether the growing string is blank decides the separator, so the first
				// name gets no leading comma.
				if(EUtil.isBlank(rowData[2])){
					rowData[2] += mt.attrs[i];
				}else {
					rowData[2] += "," + mt.attrs[i];
				}
			}
			modelTask.addRow(rowData);
		}
	}
	/** 
	 * 根据modbus 属性更新数据表格
	 */
	private void updateModelAttr(ModbusAttr ma) {
		int num = modelAttr.getRowCount();
		for(int i=num-1;i>=0;i--){
			modelAttr.removeRow(i);
		}
				
		// Seven columns in the order of columnNamesAttr, with max before min. Type codes map as 0
		// to BOOL, 1 to SHORT, 2 to FLOAT, and any other value to CHAR.
		String rowData[] = new String[7];
		rowData[0] = ma.name;
		if(ma.type==0){
			rowData[1] = "BOOL" ;
		}else if(ma.type == 1){
			rowData[1] = "SHORT" ;
		}else if(ma.type == 2){
			rowData[1] = "FLOAT"  ;
		}else{
			rowData[1] = "CHAR";
		}
		rowData[2] = "" + ma.funcId ;
		rowData[3] = "" + ma.registAddr;
		rowData[4] = "" + ma.registNum ;
		rowData[5] = "" + ma.max ;
		rowData[6] = "" + ma.min ;
		modelAttr.addRow(rowData);
	}
	
	/**
	 * 根据modbusDev参数树节点状态，设置表格数据
	 */
	private void updateModelAttr(ModbusDev md) {
		int num = modelAttr.getRowCount();
		for(int i=num-1;i>=0;i--){
			modelAttr.removeRow(i);
		}
		// Builds the same row layout as the single-attribute version, with one row per attribute
		// in list order.
		if(md!=null&&md.getModbusAttrNum()>0){
			for(int i=0;i<md.getModbusAttrNum();i++){
				ModbusAttr ma = md.findModbusAttr(i);
				String rowData[] = new String[7];
				rowData[0] = ma.name;
				if(ma.type==0){
					rowData[1] = "BOOL";
				}else if(ma.type==1){
					rowData[1] = "SHORT";
				}else if(ma.type==2){
					rowData[1] = "FLOAT";
				}else {
					rowData[1] = "CHAR";
				}
				rowData[2] = "" + ma.funcId ;
				rowData[3] = "" + ma.registAddr;
				rowData[4] = "" + ma.registNum ;
				rowData[5] = "" + ma.max ;
				rowData[6] = "" + ma.min ;
				modelAttr.addRow(rowData);
			}
		}
	}
	/**
	 * 根据设备（网关）设置表格内容 
	 */
	private void updateModelDev(Device dev) {
		int num = modelDev.getRowCount();
		for(int i=num-1;i>=0;i--){
			modelDev.removeRow(i);
		}
		if(dev.modbusDevList!=null&&dev.modbusDevList.size()>0){
			for(int i=0;i<dev.modbusDevList.size();i++){
				ModbusDev md = dev.modbusDevList.get(i);
				String rowData[] = new String[6];
				rowData[0] = md.name;
				rowData[1] = md.driver;
				// The port is shown with a "UART" prefix, so port 1 is displayed as "UART1".
				rowData[2] = "UART" + md.port ;
				rowData[3] = "" + md.devId;
				rowData[4] = getAttrName(md);
				rowData[5] = getTaskName(md);
				modelDev.addRow(rowData);				
			}
		}
	}
	
	/**
	 * Joins all attribute names of the sub-device with commas, returning "" when it has none.
	 */
	private String getAttrName(ModbusDev md) {
		String ret = "" ;
		if(md.getModbusAttrNum()>0){
			for(int i=0;i<md.getModbusAttrNum();i++){
				if(EUtil.isBlank(ret)){
					ret += md.findModbusAttr(i).name;
				}else {
					ret += ","+ md.findModbusAttr(i).name;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Joins task ids with commas, so tasks 1 and 2 give "1,2". A null or empty list gives "".
	 */
	private String getTaskName(ModbusDev md) {
		String ret = "" ;
		if(md.taskList!=null && md.taskList.size()>0){
			for(int i=0;i<md.taskList.size();i++){
				if(EUtil.isBlank(ret)){
					ret += md.taskList.get(i).taskId;
				}else {
					ret += ","+ md.taskList.get(i).taskId;
				}
			}
		}
		return ret;
	}
	
	/**
	 * 获取树同步这选择的modbus设备对象
	 */
	private ModbusDev getSelectMd(){
		ModbusDev md = null;
		TreePath path = tree.getSelectionPath();
		/** 树无选择时按表格选中行查找子设备 **/
		int count = (path==null) ? 1 : path.getPathCount();
		if(count>=2){
			String mdName = path.getPathComponent(1).toString();
			md = device.findModbusDev(mdName);
		}else if (count==1) {
			int sel = table.getSelectedRow();
			if(sel>=0){
				String mdName=(String) table.getValueAt(sel, 0);
				md = device.findModbusDev(mdName);
			}
		}
		return md;
	}
	/**
	 * 菜单栏增加子设备操作
	 */
	public void menuAddDevice(){
		
		// Passing null as the sub-device marks this as an add. The result fields are read as soon
		// as setVisible returns.
		DlgEditMDev dlg = 
				new DlgEditMDev(getBounds(),null,device);
		dlg.setVisible(true);
		
		if(dlg.confirmed && dlg.modbusDev!=null){
			// The null third argument means no existing sub-device is excluded from the check. A
			// result of -1 is reported as a name error and any other negative value as a device id
			// error.
			int state = device.checkModbusDev(dlg.modbusDev.name,dlg.modbusDev.devId,null);
			if(state>=0){
				device.modbusDevList.add(dlg.modbusDev);
				// Only the named sub-device is pushed. The last flag is false here and true only
				// in menuDelDevice, where the sub-device has been removed.
				device.doSetModbusConfig(5000, null, dlg.modbusDev.name,false);
				updateAll(tree.getSelectionPath());
			}else {
				String word="";
				if(state==-1){
					word="Wrong Name!";
				}else {
					word="Wrong Device ID!";
				}
				DlgAlert alert = new DlgAlert(getBounds(),1,Lang.ALERT[Lang.lang],word,null);
				alert.setVisible(true);
			}
		}
	}
	/**
	 * 菜单栏编辑子设备操作
	 */
	public void menuEditDevice(){
		ModbusDev md = getSelectMd() ;
		if(md!=null){
			// The dialog edits a clone, so a cancel or a failed check leaves md unchanged. The
			// clone is copied into md only after checkModbusDev accepts it with md passed as the
			// entry being replaced.
			ModbusDev mdClone = md.clone();
			DlgEditMDev dlg = 
					new DlgEditMDev(getBounds(),mdClone,device);
			dlg.setVisible(true);
			
			if(dlg.confirmed&&dlg.modbusDev!=null){
				int state = device.checkModbusDev(mdClone.name,mdClone.devId,md);
				if(state>=0){
					md.copy(mdClone);
					device.doSetModbusConfig(5000,null, md.name,false) ;
					updateAll(tree.getSelectionPath());
				}else {
					String word="";
					if(state==-1){
						word="Wrong Name!";
					}else {
						word="Wrong Device ID!";
					}
					DlgAlert alert = new DlgAlert(getBounds(),1,Lang.ALERT[Lang.lang],word,null);
					alert.setVisible(true);
				}
			}
		}
	}
	
	/**
	 * 菜单栏删除子设备操作
	 */
	public void menuDelDevice(){
		ModbusDev md = getSelectMd();
		if (md != null) {
			String word = String.format(Lang.ALERTDELMODBUSDEV[Lang.lang],
					md.name);
			DlgAlert alert = new DlgAlert(getBounds(),
					3, Lang.CONFIRM[Lang.lang], word, null);
			alert.setVisible(true);

			if (!alert.isCaneled) {
				// The sub-device is removed from the local list first, then the deletion is pushed
				// with the flag set to true.
				device.modbusDevList.remove(md);
				device.doSetModbusConfig(5000, null, md.name, true);
				updateAll(tree.getSelectionPath());
			}
		}
	}
	
	/**
	 * 菜单栏增加modbus属性操作
	 */
	public void menuAddAttr(){
		ModbusDev md = getSelectMd() ;
		if(md!=null){
			DlgEditMAttr dlg = 
					new DlgEditMAttr(getBounds(),null);
			dlg.setVisible(true);
			
			if(dlg.confirmed && dlg.modbusAttr!=null){
				// A result of -1 means a name problem. Any other negative value is shown as a
				// register range problem.
				int state = md.checkModbusAttr(dlg.modbusAttr, null);
				if(state>=0){
					md.addModbusAttr(dlg.modbusAttr);
					device.doSetModbusConfig(5000, null, md.name,false);
					updateAll(tree.getSelectionPath());
				}else{
					String word="";
					if(state==-1){
						word="Wrong Name!";
					}else {
						word="Wrong Regist Range!";
					}
					DlgAlert alert = new DlgAlert(getBounds(),1,Lang.ALERT[Lang.lang],word,null);
					alert.setVisible(true);
				}
			}
		}
	}
	
	/**
	 * 菜单栏编辑modbus属性操作
	 */
	public void menuEditAttr(){	
		ModbusDev md = getSelectMd();
		if(md!=null ){
			int sel = table.getSelectedRow();
			// When the table has exactly one row, as in the single-attribute leaf view, that row
			// is used even if the user never clicked it.
			if(sel>=0||table.getRowCount()==1){
				if(table.getRowCount()==1){
					sel = 0;
				}
				String attrName = (String) table.getValueAt(sel, 0);
				ModbusAttr ma = md.findModbusAttr(attrName);
				if (ma != null) {
					// Same clone, check and copy pattern as the device edit, with ma passed so the
					// attribute is not compared against itself.
					ModbusAttr maClone = ma.clone();
					DlgEditMAttr dlg = new DlgEditMAttr(getBounds(), maClone);
					dlg.setVisible(true);

					if (dlg.confirmed && dlg.modbusAttr != null) {
						int state = md.checkModbusAttr(maClone, ma);
						if (state >= 0) {
							ma.copy(maClone);
							device.doSetModbusConfig(5000, null, md.name,false);
							updateAll(tree.getSelectionPath());
						} else {
							String word = "";
							if (state == -1) {
								word = "Wrong Name!";
							} else {
								word = "Wrong Regist Range!";
							}
							DlgAlert alert = new DlgAlert(getBounds(),
									1, Lang.ALERT[Lang.lang],
									word, null);
							alert.setVisible(true);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 菜单栏编删除modbus属性操作
	 */
	public void menuDelAttr(){
		ModbusDev md = getSelectMd();
		if (md != null) {
			int sel = table.getSelectedRow();
			if(sel>=0||table.getRowCount()==1){
				if(table.getRowCount()==1){
					sel=0;
				}
				String attrName = (String)table.getValueAt(sel, 0);
				ModbusAttr ma = md.findModbusAttr(attrName);
				if(ma!=null){
					// The confirmation text is built from the sub-device name by filling the
					// localized format string.
					String word=String.format(Lang.ALERTDELMODBUSATTR[Lang.lang], md.name);
					DlgAlert alert=new DlgAlert(getBounds(),3,Lang.CONFIRM[Lang.lang],word,null);
					alert.setVisible(true);
					
					if(!alert.isCaneled){
						md.delModbusAttr(ma);
						device.doSetModbusConfig(5000, null, md.name,false);
						updateAll(tree.getSelectionPath());
					}
				}
			}
		}
	}
	
	/**
	 * 菜单栏操作modbus属性操作
	 */
	public void menuOpAttr(){
		ModbusDev md = getSelectMd();
		if(md!=null){
			int sel = table.getSelectedRow();
			if(sel>=0||table.getRowCount()==1){
				if(table.getRowCount()==1){
					sel = 0;
				}
				String maName = (String) table.getValueAt(sel, 0);
				ModbusAttr ma = md.findModbusAttr(maName);
				if(ma!=null){
					// The operate dialog receives the gateway, the sub-device and the attribute.
					// Nothing is pushed or refreshed here afterwards.
					DlgOpMAttr dlg = new DlgOpMAttr(getBounds(), device, md, ma);
					dlg.setVisible(true);			
				}
			}
		}
	}
	
	
	public void menuAddTask(){
		ModbusDev md = getSelectMd() ;
		if(md!=null){
			DlgEditMTask dlg = 
					new DlgEditMTask(getBounds(),md,null);
			dlg.setVisible(true);
			
			if(dlg.confirmed && dlg.modbusTask!=null){
				// Unlike attributes and devices, a negative task check is dropped without an alert
				// and the dialog result is discarded.
				int state = md.checkModbusTask(dlg.modbusTask);
				if(state>=0){
					md.taskList.add(dlg.modbusTask);
					device.doSetModbusConfig(5000, null, md.name,false);
					updateAll(tree.getSelectionPath());
				}
			}
		}
	}
	
	public void menuEditTask(){
		ModbusDev md = getSelectMd() ;
		if(md!=null){
			int sel = table.getSelectedRow();
			if(sel>=0||table.getRowCount()==1){
				if(table.getRowCount()==1){
					sel=0;
				}
				// Column 0 of the task table holds the task id as text, and it is converted back
				// to look the task up.
				Integer taskId = EUtil.strToInt((String)table.getValueAt(sel, 0));
				ModbusTask mt = md.findModbusTask(taskId);
				if(mt!=null){
					ModbusTask mtClone = mt.clone();
					DlgEditMTask dlg = new DlgEditMTask(getBounds(),md,mtClone);
				
					dlg.setVisible(true);
					if(dlg.confirmed&&dlg.modbusTask!=null){
						int state = md.checkModbusTask(mtClone);
						if(state>=0){
							mt.copy(mtClone);
							device.doSetModbusConfig(5000, null, md.name,false);
							updateAll(tree.getSelectionPath());
						}
					}
				}
			}
		}
	}
	
	public void menuDelTask(){
		ModbusDev md = getSelectMd();
		if(md!=null){
			int sel = table.getSelectedRow();
			if(sel>=0||table.getRowCount()==1){
				if(table.getRowCount()==1){
					sel = 0;
				}
				Integer taskId = EUtil.strToInt((String)table.getValueAt(sel, 0));
				ModbusTask mt = md.findModbusTask(taskId);
				if(mt!=null){
					String word=String.format(Lang.ALERTDELMODBUSATTR[Lang.lang], md.name);
					DlgAlert alert=new DlgAlert(getBounds(),3,Lang.CONFIRM[Lang.lang],word,null);
					alert.setVisible(true);
					
					if(!alert.isCaneled){
						md.taskList.remove(mt);
						device.doSetModbusConfig(5000, null, md.name,false);
						updateAll(tree.getSelectionPath());
					}					
				}
			}
		}
	}
	
	/** csv文件导入操作 **/
	public void menuImportConfig(){
		// Import and export both need a resolved sub-device and use the same file chooser, which
		// returns null on cancel.
		ModbusDev mDev = this.getSelectMd();
		if(mDev !=null){
			String fileName = fileSelect();
			if(fileName!=null)
				doImport(fileName,mDev);
		}
	}
	
	/** csv文件导出操作 **/
	public void menuExportConfig(){
		ModbusDev mDev = this.getSelectMd();
		if(mDev !=null){
			String fileName = fileSelect();
			if(fileName!=null)
				doExport(fileName,mDev);
		}
	}
	
	/** 选择csv文件**/
	private String fileSelect(){
		JFileChooser jfc = new JFileChooser();
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// The chooser opens in the data folder under the work home directory.
		String workHome = EUtil.getWorkHome();
		File dir = new File(workHome+"/data/");
		jfc.setCurrentDirectory(dir);
		
		FileNameExtensionFilter filter =
				new FileNameExtensionFilter(".csv", "csv");
		jfc.setFileFilter(filter);
		// A throwaway JLabel serves as the parent, and the approve button shows the localized
		// Select text.
		int state = jfc.showDialog(new JLabel(), Lang.SELECT[Lang.lang]);
		if(state == JFileChooser.APPROVE_OPTION){
			File file = jfc.getSelectedFile();
			if (file != null) {
				int len;
				String name = file.getAbsolutePath();
				len = name.length();
				// Appends ".csv" unless the path already ends with it. "cfg" becomes "cfg.csv",
				// while "a.csv" is kept. The check is case-sensitive, so "a.CSV" becomes
				// "a.CSV.csv".
				if (name.lastIndexOf(".csv") != len - 4) {
					name += ".csv";
				}
				return name;
			}
		}
		return null;
	}
	
	/** csv文件测试 **/
	public void ImportTest(){
		String fileName = "data/test.csv";
		ModbusDev mDev = new ModbusDev();
		doImport(fileName,mDev);
	}
	
	/** 导入csv文件 **/
	private void doImport(String fileName,ModbusDev mDev){
		/** 导入前，先清空原来的属性信息 **/
		ArrayList<ModbusAttr> tmpAttrList = mDev.getModbusAttrList();
		ArrayList<ModbusTask> tmpTaskList = mDev.taskList;
		mDev.removeAllModbusAttr();
		mDev.taskList = new ArrayList<ModbusTask>(); 
		
		boolean state = true ;
		int line = 0 ;
		/** 开始导入 **/
		mDev.modbusImportStart() ;
		
		try {
			FileInputStream in = new FileInputStream(
					new File(fileName));
			String data;

			while (true) {
				data = readLine(in);
				// Counts every line read, including markers and headers, so the 1-based number in
				// error alerts matches the file.
				line ++ ;
				if (data == null)
					break;
				// Section markers and the two header rows are skipped. Each remaining row is
				// classified by its column count, not by which section it appears in.
				if(data.indexOf("Attr Start:")>=0){
					continue;					
				}
				if(data.indexOf("Task Start:")>=0){
					continue;
				}
				
				String splits[] = data.split(",");
				if(splits.length>0&&( splits[0].equalsIgnoreCase("AttrName") 
						|| splits[0].equalsIgnoreCase("TaskId"))){
					continue;
				}
				// An attribute row has at least 8 columns and a non-empty column 4 (register
				// address). For example, "temp,2,0,3,100,2,0,50" gives type 2, byteOrder 0, funcId
				// 3, address 100, count 2, min 0 and max 50. The trims strip the line terminator
				// that readLine keeps.
				if(splits.length>=8&&!splits[4].equals("")){
					if(splits[0].length()<=8){
						ModbusAttr mAttr = new ModbusAttr();
						mAttr.name=splits[0].trim();
						mAttr.type=EUtil.strToi(splits[1].trim());
						mAttr.byteOrder = EUtil.strToi(splits[2].trim());
						mAttr.funcId=EUtil.strToi(splits[3].trim());
						mAttr.registAddr=EUtil.strToi(splits[4].trim());
						mAttr.registNum = EUtil.strToi(splits[5].trim());
						mAttr.min=EUtil.strTof(splits[6].trim());
						mAttr.max=EUtil.strTof(splits[7].trim());
						// Requires type and byteOrder each in 0..3 and a strictly positive check
						// result. The first bad row shows an alert and stops the import.
						if(mAttr.type>=0&&mAttr.type<=3&&(mAttr.byteOrder>=0&&mAttr.byteOrder<=3)&&
								mDev.checkModbusAttr(mAttr,null)>0){
							mDev.addModbusAttrImport(mAttr);
						}else {
							DlgAlert dlg = new DlgAlert(getBounds(),1,Lang.ALERT[Lang.lang],"line "+line+",Wrong Parameter!",null);
							dlg.setVisible(true);
							state = false ;
							break ;
						}
					}else {
						DlgAlert dlg = new DlgAlert(getBounds(),1,Lang.ALERT[Lang.lang],"line "+line+",name len shall<=8",null);
						dlg.setVisible(true);
						state = false ;
						break ;				
					}
				}else if ((splits.length==3)||(splits.length>=5&&splits[4].equals(""))) {
					ModbusTask mTask=new ModbusTask();
					mTask.taskId=EUtil.strToi(splits[0].trim());
					mTask.interval=EUtil.strToi(splits[1].trim());
					mTask.attrs = splits[2].trim().split(";");
					if(mTask.taskId>0&&mTask.attrs.length>0){
						mDev.addModbusTaskImport(mTask);						
					}else {
						DlgAlert dlg = new DlgAlert(getBounds(),1,Lang.ALERT[Lang.lang],"line "+line+",Wrong Parameter!",null);
						dlg.setVisible(true);
						state = false ;
						break ;
					}
				}
			}
			// Runs after the loop even when it stopped on an error. In that case the saved lists
			// are restored just below.
			mDev.trimAllModbusTask();
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			state = false ;
		} catch (IOException e) {
			e.printStackTrace();
			state = false ;
		}
 
		
		// On failure the previous attributes and tasks are restored. On success the whole
		// sub-device is pushed, and a completion alert appears in the callback.
		if(!state){
			mDev.setModbusAttrList(tmpAttrList);
			mDev.taskList = tmpTaskList ;
		}else {
			device.doSetModbusConfig(5000, new JcmdCB(){
				public void cb(int state) {
					DlgAlert dlg= new DlgAlert(getBounds(),2,
							Lang.INFOMATION[Lang.lang],
							"Modbus Import finished!",null) ;
					dlg.setVisible(true);
				}}, mDev.name, false)	;
		}
	}
	
	
	/**
	 * 读取一行数据
	 */
	private String readLine(FileInputStream in){
		// Reads one byte at a time, each byte becoming one char, until a CR or LF is read, and
		// keeps that terminator in the result. With CRLF the LF comes back as a separate line.
		// Null is returned only at end of input with nothing but blank text collected.
		String ret ;
		byte c = 0 ;
		boolean isEnd = false;
		ret = "";
		while(!( c=='\r' || c=='\n')){
			try {
				c = (byte)in.read();
				if(c !=-1){
					ret +=(char)c;
				}else {
					isEnd = true;
					break ;
				}
			} catch (IOException e) {
				isEnd = true;
				break ;
			}
		}
		
		// A last line without a terminator, such as "abc", is still returned at end of file, and
		// the next call returns null.
		if(isEnd && EUtil.isBlank(ret)){
			ret = null; 
		}
		
		return ret;
	}
	

	/** 导出modbus配置属性到文件 **/
	private void doExport(String fileName, ModbusDev mDev) {
		try {
			FileOutputStream out = new FileOutputStream(new File(fileName));
			String str;
			ModbusAttr mAttr;
			ModbusTask mTask;
			String attrList;

			// Writes markers and header lines that doImport skips, and uses the same column order
			// as the importer, so an exported file can be imported again.
			str = "Attr Start:" + "\n";
			// getBytes uses the platform default charset.
			out.write(str.getBytes());

			str = "AttrName,type,byteOrder,funcId,registAddr,registNum,min,max"
					+ "\n";
			out.write(str.getBytes());

			for (int j = 0; j < mDev.getModbusAttrNum(); j++) {
				mAttr = mDev.findModbusAttr(j);
				str = mAttr.name + "," + mAttr.type + "," + mAttr.byteOrder
						+ "," + mAttr.funcId + "," + mAttr.registAddr + ","
						+ mAttr.registNum + "," + mAttr.min + "," + mAttr.max
						+ "\n";
				out.write(str.getBytes());
			}

			str = "Task Start:" + "\n";
			out.write(str.getBytes());

			str = "TaskId,interval,attrList" + "\n";
			out.write(str.getBytes());

			for (int j = 0; j < mDev.taskList.size(); j++) {
				mTask = mDev.taskList.get(j);
				attrList = "";
				// Attribute names are joined with ";" and no trailing separator, so [a, b] becomes
				// "a;b", which the importer splits on ";" again.
				for (int i = 0; i < mTask.attrs.length; i++) {
					if (i + 1 == mTask.attrs.length) {
						attrList += mTask.attrs[i];
					} else {
						attrList += mTask.attrs[i] + ";";
					}
				}
				str = mTask.taskId + "," + mTask.interval + "," + attrList
						+ "\n";
				out.write(str.getBytes());
			}

			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The completion alert is shown once the try block has finished.
		DlgAlert dlg = new DlgAlert(getBounds(), 2,
				Lang.INFOMATION[Lang.lang], "Modbus Export finished!", null);
		dlg.setVisible(true);
	}
}
