/*
 * Main window of the device-management tool: it builds the menus, toolbars, a nine-column device
 * table, a server-link label and a log text area, then `_init` registers the frame as the static
 * `instance` and starts scanning and a one-second timer task. Device rows live in a
 * `DefaultTableModel` kept in three blocks: local devices first, then online, then offline.
 * `addOneRow` picks its insert point with `getRowLocal` and `getRowOnline`, and `update` walks
 * `DevManager`'s devices on the Swing thread. The selected row's MAC is held in `selectMac`, and
 * every edit, status, upgrade, log, copy and delete action looks that device up through
 * `DevManager`. Changing the language saves `Prof`, applies `Lang`, hides this frame and builds a
 * new `FrameMain` at the same bounds.
 */
package iotservice.ui;

import iotservice.IOTService;
import iotservice.device.DevManager;
import iotservice.device.DevType;
import iotservice.device.Device;
import iotservice.device.DeviceManCB;
import iotservice.device.firmware.FirmwareInfoManag;
import iotservice.device.jcmd.JcmdCB;
import iotservice.device.vpath.VPath;
import iotservice.device.vpath.VPathManager;
import iotservice.device.vpath.VThrough;
import iotservice.itf.DalnoVelHelper;
import iotservice.itf.ItfManager;
import iotservice.main.AutoUpgrade;
import iotservice.main.Prof;
import iotservice.main.Resource;
import iotservice.nlog.NLog_Parse;
import iotservice.protocol.BridgeCB;
import iotservice.protocol.BridgeProto;
import iotservice.ui.firmware.DlgFirmwareInfo;
import iotservice.ui.group.DlgGroupList;
import iotservice.ui.serial.FrmMainSerail;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.log4j.Logger;

import util.EUtil;
import util.Lang;
import util.QuickStart;

public class FrameMain extends JFrame {
	private static Logger logger = Logger.getLogger(FrameMain.class);
	private static final long serialVersionUID = 1L;
	private JPanel contentPane;
	private JButton toolBarBtnScan;
	private JButton toolBarBtnStop;
	private JButton toolBarBtnEdit;
	private JButton toolBarBtnAbout;
	private JButton toolBarBtnLang;
	/**
	 * Package-private, so other classes in `iotservice.ui` can reach the table directly.
	 */
	JTable mainTable;

	private JTextArea textArea;
	/**
	 * View row index of the last click, or -1 when nothing is selected; the next click compares
	 * against it to detect a double click.
	 */
	private int selected;
	/**
	 * True for 300 ms after a click; a `java.util.Timer` thread clears it, so it is written from
	 * outside the Swing thread.
	 */
	private boolean oneClicked;

	/**
	 * Set in `_init`, so after a language switch it points at the newly built frame while the old
	 * one stays hidden.
	 */
	static FrameMain instance = null;

	/**
	 * Returns null until the first `FrameMain` has run `_init`.
	 */
	public static FrameMain sharedInstance() {
		return instance;
	}

	private JButton btnVcom;
	private JMenuBar menuBar;
	private JMenu mnManagement;
	private JMenuItem mntmScan;
	private JMenuItem mntmStop;
	private JMenu mnSetting;
	private JMenuItem mntmSoftwareSetting;
	private JMenu mnHelp;
	private JMenuItem mntmAbout;
	private JMenuItem mntmEportSetting;
	private JMenuItem mntmEportStatus;
	private JButton toolBarBtnStatus;

	/**
	 * `update()` returns at once while this is false; nothing in this class sets it to true.
	 */
	boolean inited = false;
	private JMenuItem mntmVcom;
	private JMenuItem mntmExit;
	private JMenuItem mntmDefault;
	private JMenu mnLanguage;
	private JRadioButtonMenuItem rdmnChinese;
	private JRadioButtonMenuItem rdmnEnglish;
	
	/**
	 * Records whether the bridge was connected when `_init` ran.
	 */
	boolean servConnected = false;

	/**
	 * `bounds` only supplies the centre point for placing the window; every widget is built here
	 * and `_init` runs last, once all of them exist.
	 */
	public FrameMain(final Rectangle bounds) {
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold + "iot_title.png"));
		setTitle(Lang.EPTOOL[Lang.lang]);

		final Prof prof = Prof.sharedInstance();
		
		// Closing the window does not end the program; `windowClosing` opens `DlgClosing`, and
		// that dialog decides what happens next.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setBounds(100, 100, 800, 443);

		// The fixed 800x443 size is set first so that `getBounds()` passes it to
		// `EUtil.uiBoundFit` together with the centre of the caller's bounds.
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), getBounds()));
		addWindowListener(new WindowListener() {

			@Override
			public void windowOpened(WindowEvent e) {

			}

			@Override
			public void windowIconified(WindowEvent e) {
				// With `closeToTray` on, minimising hides the frame and shows the tray notice;
				// otherwise the normal iconified state is kept.
				if(prof.closeToTray) {
					FrameMain.this.setVisible(false);
					Tray tray = Tray.sharedInstance();
					tray.showInfo();
				}
			}

			@Override
			public void windowDeiconified(WindowEvent e) {
			}

			@Override
			public void windowDeactivated(WindowEvent e) {

			}
			
			@Override
			public void windowClosing(WindowEvent e) {
				DlgClosing closing = new DlgClosing(FrameMain.this.getBounds());
				closing.setVisible(true);
			}

			@Override
			public void windowClosed(WindowEvent e) {

			}

			@Override
			public void windowActivated(WindowEvent e) {

			}
		});
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);

		// `InitGlobalFont` changes the `UIManager` defaults, so it affects only components created
		// after this call, and only when the font is installed.
		InitGlobalFont(new Font("微软雅黑", Font.PLAIN, 12));// 全局字体

		menuBar = new JMenuBar();
		setJMenuBar(menuBar);

		// Labels are read from `Lang` arrays indexed by `Lang.lang` once, at construction; a
		// language change therefore rebuilds the whole frame instead of relabelling it.
		mnManagement = new JMenu(Lang.MANAGEMENT[Lang.lang] + " (M)");
		menuBar.add(mnManagement);
		mnManagement.setMnemonic('M');

		mntmScan = new JMenuItem(Lang.BEGINSERVICE[Lang.lang]);
		mntmScan.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, ActionEvent.CTRL_MASK));
		mntmScan.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// `doScanning(true)` disables this item and enables Stop, so only one of the two
				// can be used at a time.
				doScanning(true);
			}
		});

		mnManagement.add(mntmScan);

		mntmStop = new JMenuItem(Lang.STOPSSERVICE[Lang.lang]);
		mntmStop.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
		mntmStop.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				doScanning(false);
			}
		});

		mnManagement.add(mntmStop);
		mnManagement.addSeparator();

		mntmEportSetting = new JMenuItem(Lang.DEVICESETTING[Lang.lang]);
		mntmEportSetting.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK));
		mntmEportSetting.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showEdit();
			}
		});
		mnManagement.add(mntmEportSetting);

		mntmEportStatus = new JMenuItem(Lang.DEVICESSTATUS[Lang.lang]);
		mntmEportStatus.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK));
		mntmEportStatus.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showStatus();
			}
		});
		mnManagement.add(mntmEportStatus);
		
		mntmVcom = new JMenuItem(Lang.VPATH[Lang.lang]);
		mnManagement.add(mntmVcom);
		mntmVcom.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, ActionEvent.CTRL_MASK));
		mntmVcom.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DlgVPathList dlgList = new DlgVPathList(FrameMain.this.getBounds(), null);
				dlgList.setVisible(true);
			}
		});
		mnManagement.addSeparator();
		
		mntmExit = new JMenuItem(Lang.EXIT[Lang.lang]);
		mnManagement.add(mntmExit);
		mntmExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK));
		mntmExit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DlgClosing closing = new DlgClosing(FrameMain.this.getBounds());
				closing.setVisible(true);
			}
		});

		mnSetting = new JMenu(Lang.SETTING[Lang.lang] + " (C)");
		mnSetting.setMnemonic('C');
		menuBar.add(mnSetting);

		mntmSoftwareSetting = new JMenuItem(Lang.SOFTWARESETTING[Lang.lang]);
		mntmSoftwareSetting.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.CTRL_MASK));
		mntmSoftwareSetting.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DlgSoftwareSetting softSetting = new DlgSoftwareSetting(FrameMain.this.getBounds());
				softSetting.setVisible(true);
			}
		});
		mnSetting.add(mntmSoftwareSetting);

		mntmDefault = new JMenuItem(Lang.DEFAULTSETTING[Lang.lang]);

		mntmDefault.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Confirmation alert; only a callback state of 1 goes ahead. It reloads the
				// profile, clears all virtual paths and firmware entries, waits 200 ms and then
				// ends the JVM.
				DlgAlert alert = new DlgAlert(FrameMain.this.getBounds(), 3,
						Lang.ALERTCONFIRM[Lang.lang], Lang.SOFTWAREDEFAULT[Lang.lang], new DlgAlertCB() {
							@Override
							public void cb(int state) {
								if (state == 1) {
									Prof prof = Prof.sharedInstance();
									prof.reload();
									VPathManager vpMan = VPathManager.sharedInstance();
									vpMan.removeAll();
									FirmwareInfoManag fiMan = FirmwareInfoManag.sharedIntance();
									fiMan.removeAll();
									EUtil.sleep(200);
									System.exit(0);
								}
							}
						});
				alert.setVisible(true);
			}
		});
		mnSetting.add(mntmDefault);

		mntmDefault.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.CTRL_MASK));
		
		mntmAddDevice = new JMenuItem(Lang.ADDDEVICE[Lang.lang]);
		mntmAddDevice.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK));
		mntmAddDevice.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DlgAddDevice dlg = new DlgAddDevice(FrameMain.this.getBounds());
				dlg.setVisible(true);
				// `dlg.macList` is read right after `setVisible` returns, so it must already hold
				// the MACs entered in the dialog; the callback only logs that the request
				// finished.
				DalnoVelHelper.doAddDevice(dlg.macList, new BridgeCB() {
					@Override
					public void cb(int state, int cid) {
						logger.info("Add device Finished!");
					}
				});
			}
		});
		mnSetting.add(mntmAddDevice);
		
		mntmBroadcastSearch = new JMenuItem(Lang.BROADCASTSCAN[Lang.lang]);
		mntmBroadcastSearch.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DlgBroadCast dlg = new DlgBroadCast(FrameMain.this.getBounds());
				dlg.setVisible(true);
			}
		});
		mnSetting.add(mntmBroadcastSearch);
		
		mnSetting.addSeparator();
		
		mntmFirmwareUpgradeSetting = new JMenuItem(Lang.FIRMARESETTING[Lang.lang]);
		mntmFirmwareUpgradeSetting.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				DlgFirmwareInfo dlg = new DlgFirmwareInfo(FrameMain.this.getBounds());
				dlg.setVisible(true);
			}
		});
		mnSetting.add(mntmFirmwareUpgradeSetting);
		
		mntmScanList = new JMenuItem(Lang.SCANLISTSETTING[Lang.lang]);
		mntmScanList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DlgScanList dlg = new DlgScanList(FrameMain.this.getBounds());
				dlg.setVisible(true);
			}
		});
		mnSetting.add(mntmScanList);
		
		JMenuItem mntmGroupList = new JMenuItem("Group List");
		mntmGroupList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DlgGroupList dlg = new DlgGroupList();
				dlg.setVisible(true);
			}
		});
		mnSetting.add(mntmGroupList);
		
		mnSetting.addSeparator();
		
		mnLanguage = new JMenu(Lang.LANGUAGE[Lang.lang]);
		mnLanguage.setMnemonic('L');
		
		rdmnChinese = new JRadioButtonMenuItem("中文");
		// Marks Chinese, saves "CN" to the profile, applies it to `Lang`, hides this frame and
		// opens a new one at the same bounds; the new frame's `_init` replaces `instance`.
		rdmnChinese.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rdmnChinese.setSelected(true);
				rdmnEnglish.setSelected(false);
				prof.lang = "CN";
				prof.save();
				Lang.setLang(prof.lang);
				instance.setVisible(false);
				FrameMain fm = new FrameMain(instance.getBounds());
				fm.setVisible(true);
			}
		});
		mnLanguage.add(rdmnChinese);
		
		rdmnEnglish = new JRadioButtonMenuItem("English");
		// Same flow as the Chinese item, but it stores "EN".
		rdmnEnglish.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rdmnChinese.setSelected(false);
				rdmnEnglish.setSelected(true);
				prof.lang = "EN";
				prof.save();
				Lang.setLang(prof.lang);
				instance.setVisible(false);
				FrameMain fm = new FrameMain(instance.getBounds());
				fm.setVisible(true);
			}
		});
		mnLanguage.add(rdmnEnglish);
		// Any stored language other than "CN" leaves English selected.
		if(prof.lang.equals("CN")) {
			rdmnChinese.setSelected(true);
			rdmnEnglish.setSelected(false);
		}else {
			rdmnChinese.setSelected(false);
			rdmnEnglish.setSelected(true);
		}

		mnHelp = new JMenu(Lang.HELP[Lang.lang] + " (H)");
		mnHelp.setMnemonic('H');

		chckAutoStart = new JCheckBoxMenuItem(Lang.AUTORUN[Lang.lang]);
		// Ticking builds the install folder by cutting the work-home path at its last '/' and
		// turning the remaining '/' into '\'; for example "C:/tools/iot/run" becomes
		// "C:\tools\iot". If the path has no '/', `substring(0, -1)` throws. Unticking deletes the
		// shortcut, and either way the choice is saved to `Prof`.
		chckAutoStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (chckAutoStart.isSelected()) {
					String appPath = EUtil.getWorkHome();
					int idx = appPath.lastIndexOf("/");
					appPath = appPath.substring(0, idx);
					appPath = appPath.replace('/', '\\');
					QuickStart.add("IOTService.exe", appPath);
					prof.autoRun = true;
				} else {
					QuickStart.delete("IOTService.lnk");
					prof.autoRun = false;
				}
				prof.save();
			}
		});
		if (prof.autoRun) {
			chckAutoStart.setSelected(true);
		} else {
			chckAutoStart.setSelected(false);
		}
		mnSetting.add(chckAutoStart);
		menuBar.add(mnHelp);
		
		mntmAbout = new JMenuItem(Lang.ABOUTUS[Lang.lang]);
		mntmAbout.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK));
		mntmAbout.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DlgAbout about = new DlgAbout(instance.getBounds());
				about.setVisible(true);
			}
		});
		mnHelp.add(mntmAbout);

		panel_2 = new JPanel();
		menuBar.add(panel_2);
		panel_2.setLayout(new BorderLayout(0, 0));

		toolBar_1 = new JToolBar();
		toolBar_1.setFloatable(false);
		panel_2.add(toolBar_1, BorderLayout.EAST);

		// Label and icon name the language you would switch to, not the current one.
		btnLanguage = new JButton(prof.lang.equals("EN") ? "中文" : "English");
		btnLanguage.setFocusable(false);
		btnLanguage.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		btnLanguage.setIcon(new ImageIcon(Resource.resFold + (prof.lang.equals("EN") ? "china" : "english") + ".png"));
		btnLanguage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Toggles between the two languages: "EN" becomes "CN", and any other value
				// becomes "EN".
				if (prof.lang.equals("EN")) {
					prof.lang = "CN";
				} else {
					prof.lang = "EN";
				}
				prof.save();
				Lang.setLang(prof.lang);
				instance.setVisible(false);
				FrameMain fm = new FrameMain(instance.getBounds());
				fm.setVisible(true);
			}
		});
		toolBar_1.add(btnLanguage);
		
		mnLang = new JMenu(Lang.LANGUAGE[Lang.lang] + " (L)");
		mnLang.setMnemonic('L');
		
		rdbtnmntmChina = new JRadioButtonMenuItem("中文");
		// Same save, apply and rebuild sequence as the language items above, for this second
		// language menu.
		rdbtnmntmChina.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rdmnChinese.setSelected(true);
				rdmnEnglish.setSelected(false);
				prof.lang = "CN";
				prof.save();
				Lang.setLang(prof.lang);
				instance.setVisible(false);
				FrameMain fm = new FrameMain(instance.getBounds());
				fm.setVisible(true);
			}
		});
		mnLang.add(rdbtnmntmChina);
				
		rdbtnmntmEnglish = new JRadioButtonMenuItem("English");
		rdbtnmntmEnglish.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rdmnChinese.setSelected(false);
				rdmnEnglish.setSelected(true);
				prof.lang = "EN";
				prof.save();
				Lang.setLang(prof.lang);
				instance.setVisible(false);
				FrameMain fm = new FrameMain(instance.getBounds());
				fm.setVisible(true);
			}
		});
		mnLang.add(rdbtnmntmEnglish);

		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		contentPane.add(toolBar, BorderLayout.NORTH);

		// Its "Scan" text is replaced in `translate()`. Clicking it sets `IOTService.toolShowing`,
		// hides this frame and opens the serial configuration window at the same bounds.
		toolBarBtnScan = new JButton("Scan");
		toolBarBtnScan.setFocusable(true);
		toolBarBtnScan.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				IOTService.toolShowing = true;
				instance.setVisible(false);
				FrmMainSerail fsg = new FrmMainSerail(FrameMain.this.getBounds());
				fsg.setVisible(true);
				return;

			}
		});

		toolBarBtnScan.setIcon(new ImageIcon(Resource.resFold + "serialCfg.png"));
		toolBar.add(toolBarBtnScan);

		toolBarBtnStop = new JButton("Stop");
		toolBarBtnStop.setFocusable(false);
		toolBarBtnStop.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			}
		});
		toolBarBtnStop.setFocusable(false);
		toolBarBtnStop.setIcon(new ImageIcon(Resource.resFold + "stop.png"));

		toolBarBtnEdit = new JButton("Edit");
		toolBarBtnEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showEdit();
			}
		});

		toolBarBtnEdit.setFocusable(false);
		toolBarBtnEdit.setIcon(new ImageIcon(Resource.resFold + "edit.png"));
		toolBar.add(toolBarBtnEdit);

		toolBarBtnAbout = new JButton("About");
		toolBarBtnAbout.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DlgAbout about = new DlgAbout(instance.getBounds());
				about.setVisible(true);
			}
		});
		toolBarBtnAbout.setFocusable(false);
		// Built and added to the toolbar, but hidden; `mntmAbout` in the Help menu opens the same
		// dialog.
		toolBarBtnAbout.setVisible(false);

		btnVcom = new JButton(Lang.VPATH[Lang.lang]);
		btnVcom.setFocusable(false);
		btnVcom.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DlgVPathList dlgList = new DlgVPathList(FrameMain.this.getBounds(), null);
				dlgList.setVisible(true);
			}
		});

		
		toolBarBtnStatus = new JButton(Lang.STATUS[Lang.lang]);
		toolBarBtnStatus.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showStatus();
			}
		});
		toolBarBtnStatus.setFocusable(false);
		toolBarBtnStatus.setIcon(new ImageIcon(Resource.resFold + "search.png"));
		toolBar.add(toolBarBtnStatus);
		
		btnVcom.setIcon(new ImageIcon(Resource.resFold + "uart.png"));
		toolBar.add(btnVcom);
		toolBarBtnAbout.setIcon(new ImageIcon(Resource.resFold + "about.png"));
		toolBar.add(toolBarBtnAbout);

		toolBarBtnLang = new JButton(prof.lang.equals("EN") ? "中文" : "English");
		// Same toggle as `btnLanguage`.
		toolBarBtnLang.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (prof.lang.equals("EN")) {
					prof.lang = "CN";
				} else {
					prof.lang = "EN";
				}
				prof.save();
				Lang.setLang(prof.lang);
				instance.setVisible(false);
				FrameMain fm = new FrameMain(instance.getBounds());
				fm.setVisible(true);
			}
		});
		toolBarBtnLang.setFocusable(false);
		toolBarBtnLang.setIcon(new ImageIcon(Resource.resFold + (prof.lang.equals("EN") ? "china" : "english") + ".png"));

		btnStatusIo = new JButton(Lang.IOCONTROL[Lang.lang]);
		btnStatusIo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			}
		});
		
		btnStatusIo.setIcon(new ImageIcon(Resource.resFold + "i_o.png"));
		btnStatusIo.setEnabled(false);

		panel = new JPanel();
		toolBar.add(panel);
		panel.setLayout(new BorderLayout(0, 0));

		panel_1 = new JPanel();
		panel.add(panel_1, BorderLayout.EAST);

		// The placeholder "disconnect" icon is replaced in `_init` through `setConnected`.
		lblLinked = new JLabel("");
		lblLinked.setIcon(new ImageIcon(Resource.resFold + "disconnect.png"));
		panel_1.add(lblLinked);

		mainTable = setupTable();
		JScrollPane scrollPane = new JScrollPane(mainTable);
		// On a right-click the popup is built for the current `selectMac`. It is placed relative
		// to the frame by subtracting the frame's screen origin from the click's screen position.
		// Its Modbus entry is enabled after `show`, and only when the selected device's
		// `productID` supports Modbus.
		scrollPane.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON3) {
					Rectangle bound = instance.getBounds();
					PopMenu popMenu = new PopMenu(selectMac);
					popMenu.show(instance, e.getXOnScreen() - bound.x, e.getYOnScreen() - bound.y);
					
					if(!EUtil.isBlank(selectMac)) {
						DevManager devMan = DevManager.sharedInstance();
						Device dev = devMan.findDeviceByMac(selectMac);
						if(dev != null) {
							if(DevType.isSupportModbus(dev.status.productID)) {
								popMenu.setAppModbusEnable(true, selectMac);
							}
						}
					}
				}
			}
		});
		
		scrollPane.setToolTipText("");
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		contentPane.add(scrollPane, BorderLayout.CENTER);

		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		textArea = new JTextArea();
		// Six visible rows, with wrapping at word boundaries; `addTextArea` is what fills it.
		textArea.setRows(6);
		scrollPane_1.setViewportView(textArea);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);

		_init();
	}

	/**
	 * MAC of the selected row, or "" when nothing is selected; every action on the selected device
	 * reads it.
	 */
	String selectMac = "";

	/**
	 * Double-click detection. A click on the same row within 300 ms of the previous one opens the
	 * status view; any other click records the row, re-reads its MAC and opens a new 300 ms
	 * window. For example, row 3 clicked at t=0 and again at t=200 ms opens status; a second click
	 * at t=400 ms only reselects the row.
	 */
	protected void doTableSelect(JTable table) {
		int sel = table.getSelectedRow();

		if (sel == selected && oneClicked) {
			// 双击行动
			System.out.println("Item Double Clicked!");
			showStatus();
		} else {
			selected = sel;

			if (selected >= 0) {
				// `JTable.getValueAt` uses view indices, so the MAC stays correct while the table
				// is sorted or filtered.
				selectMac = (String) mainTable.getValueAt(selected, colMac);
			} else {
				selectMac = "";
			}
			System.out.println("SelectMac::" + selectMac);

			oneClicked = true;
			Timer time = new Timer();
			time.schedule(new TimerTask() {
				public void run() {
					oneClicked = false;
				}
			}, 300);
		}

		// Runs after either branch, so the buttons always follow the stored row, including -1.
		doSelect(selected);
	}

	/**
	 * Order matters here: `instance` must be set before `translate`, `doScanning` and `doSelect`
	 * touch widgets and before listeners read `instance`.
	 */
	private void _init() {
		instance = this;
		selected = -1;
		oneClicked = false;

		translate();

		// Every constructed frame turns scanning back on, including one built after a language
		// switch.
		doScanning(true);
		doSelect(selected);

		ItfManager itfMan = ItfManager.sharedInstance();
		if (itfMan.isBridgeConnected()) {
			setConnected(true);
			servConnected = true;
		} else {
			setConnected(false);
			servConnected = false;
		}

		// Does nothing at this point unless `inited` was set beforehand.
		update();

		Timer time = new Timer();
		// `FrameMainClosure31` runs every 1000 ms after a 1000 ms delay on a `java.util.Timer`
		// thread, not the Swing thread.
		time.schedule(new FrameMainClosure31(this), 1000, 1000);
		
		Prof prof = Prof.sharedInstance();
		// The version check runs only when automatic upgrade is enabled in the profile;
		// `FrameMainClosure32` receives the result together with the `AutoUpgrade` object.
		if (prof.autoUpgrade) {
			AutoUpgrade au = AutoUpgrade.sharedInstance();
			au.getNewVersion(new FrameMainClosure32(this, au));
		}
	}

	/**
	 * Replaces the English placeholder texts given to the toolbar buttons when they were created.
	 */
	private void translate() {
		toolBarBtnScan.setText(Lang.SERIALCONFIG[Lang.lang]);
		toolBarBtnStop.setText(Lang.STOP[Lang.lang]);
		toolBarBtnEdit.setText(Lang.CONFIG[Lang.lang]);
		toolBarBtnAbout.setText(Lang.ABOUT[Lang.lang]);
	}

	/**
	 * The toolbar Scan button stays enabled in both states; only Stop and the two menu items
	 * follow `toScan`, and the `DevManager` scan flag is set last.
	 */
	public void doScanning(boolean toScan) {

		DevManager devMan = DevManager.sharedInstance();

		if (toScan) {
			toolBarBtnScan.setEnabled(true);
			toolBarBtnStop.setEnabled(true);
			mntmScan.setEnabled(false);
			mntmStop.setEnabled(true);
			logger.info("Start to Scan...");
		} else {
			toolBarBtnScan.setEnabled(true);
			toolBarBtnStop.setEnabled(false);
			mntmScan.setEnabled(true);
			mntmStop.setEnabled(false);
			logger.info("Stop Scan...");
		}

		devMan.setScan(toScan);
	}

	/**
	 * Edit and Status, on both the toolbar and the menu, are enabled only for a row index of 0 or
	 * more; `showEdit` and `showStatus` check this enabled state.
	 */
	private void doSelect(int sel) {

		if (sel < 0) {

			toolBarBtnEdit.setEnabled(false);
			toolBarBtnStatus.setEnabled(false);
			
			mntmEportSetting.setEnabled(false);
			mntmEportStatus.setEnabled(false);
		} else {
			toolBarBtnEdit.setEnabled(true);
			toolBarBtnStatus.setEnabled(true);
			
			mntmEportSetting.setEnabled(true);
			mntmEportStatus.setEnabled(true);
		}
	}

	/**
	 * Model column of the MAC. It is also valid as a view column because column reordering is
	 * switched off in `setupTable`.
	 */
	private int colMac = 2;

	/**
	 * Builds an empty, read-only model with nine columns. Column 0 reports `Integer` so the sorter
	 * orders SN numerically; all other columns are `String`. Column 8 holds "mac#swVer", which
	 * `VersionColRender` draws.
	 */
	private JTable setupTable() {

		Object[] columnNames = { Lang.SN[Lang.lang], Lang.DEVTYPE[Lang.lang], Lang.MAC[Lang.lang], Lang.HOSTNAME[Lang.lang], Lang.IP[Lang.lang],
				Lang.POSITION[Lang.lang], Lang.VPATH[Lang.lang], Lang.STATE[Lang.lang], Lang.SWVER[Lang.lang] };

		Object[][] rowData = new Object[][] {};

		DefaultTableModel model = new DefaultTableModel(rowData, columnNames) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}

			@Override
			public Class<?> getColumnClass(int column) {
				if (column == 0)
					return Integer.class;

				return String.class;
			}
		};

		JTable table = new JTable(model);
		table.setModel(model);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Table clicks go to `FrameMainClosure34`.
		table.addMouseListener(new FrameMainClosure34(this));

		table.setRowHeight(18);
		table.getColumnModel().getColumn(0).setPreferredWidth(25);
		table.getColumnModel().getColumn(1).setPreferredWidth(57);
		table.getColumnModel().getColumn(2).setPreferredWidth(95);
		table.getColumnModel().getColumn(3).setPreferredWidth(95);
		table.getColumnModel().getColumn(4).setPreferredWidth(110);
		table.getColumnModel().getColumn(5).setPreferredWidth(95);
		table.getColumnModel().getColumn(6).setPreferredWidth(165);
		table.getColumnModel().getColumn(7).setPreferredWidth(45);
		table.getColumnModel().getColumn(8).setPreferredWidth(120);
		table.getTableHeader().setReorderingAllowed(false);

		VersionColRender versionRenderer = new VersionColRender();
		table.getColumnModel().getColumn(8).setCellRenderer(versionRenderer);

		// The sorter is also what `setTableFilter` later casts and filters through.
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
		table.setRowSorter(sorter);

		return table;
	}

	/**
	 * Linear search over model rows; returns the model index, so the result fits
	 * `DefaultTableModel` calls but not `JTable` view calls while sorted. Returns -1 when not
	 * found, and `mac` must not be null.
	 */
	final int isInTable(String mac) {

		DefaultTableModel model = (DefaultTableModel) mainTable.getModel();
		int len = model.getRowCount();

		for (int i = 0; i < len; i++) {
			String tmp = (String) model.getValueAt(i, colMac);
			if (mac.equals(tmp)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Returns the first model row whose Position text is not the localised "local" label, which is
	 * where the local block ends; -1 when the table is empty or every row is local. It relies on
	 * `Lang.lang` matching the text written into the rows.
	 */
	final int getRowLocal() {
		DefaultTableModel model = (DefaultTableModel) mainTable.getModel();
		int len = model.getRowCount();

		for (int i = 0; i < len; i++) {
			String tmp = (String) model.getValueAt(i, 5); // 需要写常量
			if (!tmp.equals(Lang.LOCAL[Lang.lang])) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Skips the leading local rows, then returns the first row whose State is not the localised
	 * "online" text, which is where the offline block starts. For example, rows [Local, Local,
	 * Remote-online, Remote-offline] stop the first loop at 2 and return 3. Returns -1 when no
	 * such row exists.
	 */
	final int getRowOnline() {
		DefaultTableModel model = (DefaultTableModel) mainTable.getModel();
		int len = model.getRowCount();

		int i = 0;
		for (; i < len; i++) {
			String tmp = (String) model.getValueAt(i, 5); // 需要写常量
			if (tmp.equals(Lang.LOCAL[Lang.lang])) {
				continue;
			}
			break;
		}

		for (; i < len; i++) {
			String tmp = (String) model.getValueAt(i, 7); // 需要写常量
			if (!tmp.equals(Lang.ONLINE[Lang.lang])) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Fills indexes 0 to 8 of the placeholder array and inserts the row into its block. A local
	 * device goes before the first non-local row, an online device goes before the first offline
	 * row, and an offline device goes at the end.
	 */
	final void addOneRow(Device dev) {
		DefaultTableModel model = (DefaultTableModel) mainTable.getModel();

		int row = model.getRowCount();
		Object[] rowData = new Object[] { "SN", "DevType", "MAC Address", "Uptime", "IP", "Position", "", "State", "state", "SW Ver" };

		// SN is the row count plus one at insertion; because rows can be inserted mid-table,
		// numbers stay out of order until `reNumbering` runs.
		rowData[0] = row + 1;
		// A non-empty `custID` is shown instead of `productID`.
		if(dev.status.custID != null && !dev.status.custID.equals("")) {
			rowData[1] = dev.status.custID;
		}else {
			rowData[1] = dev.status.productID;
		}
		rowData[2] = dev.status.mac;
		rowData[3] = dev.status.hostName;

		if (dev.isLocal) {
			rowData[4] = dev.localIp;
		} else {
			rowData[4] = dev.wanIp;
		}

		// Index 0 of `Lang.lang` selects the English location, anything else the Chinese one; a
		// blank location shows the "remote" text. Local devices show the "local" label whatever
		// their location is.
		String location = (Lang.lang == 0) ? dev.location_en : dev.location_cn;
		if (EUtil.isBlank(location)) {
			location = Lang.REMOTE[Lang.lang];
		}
		rowData[5] = dev.status.position.equals("Local") ? Lang.LOCAL[Lang.lang] : location;
		rowData[6] = "";

		VPathManager vpMan = VPathManager.sharedInstance();
		ArrayList<VPath> vpList = vpMan.find(dev.status.mac);
		if (vpList.size() > 0) {
			String str = vpNameList(vpList);
			rowData[6] = str;
		} else
			rowData[6] = "";

		rowData[7] = dev.isOnline ? Lang.ONLINE[Lang.lang] : Lang.OFFLINE[Lang.lang];
		// Joined as "mac#swVer" so the version renderer has both parts in one cell.
		rowData[8] = dev.status.mac + "#" + dev.status.swVer;

		if (dev.status.position.equals("Local")) {
			int rowIns = getRowLocal();
			if (rowIns >= 0)
				model.insertRow(rowIns, rowData);
			else {
				model.addRow(rowData);
			}
		} else if (dev.isOnline) {
			int rowIns = getRowOnline();
			if (rowIns >= 0) {
				model.insertRow(rowIns, rowData);
			} else {
				model.addRow(rowData);
			}
		} else {
			model.addRow(rowData);
		}
	}

	/**
	 * Rewrites every column except SN (0) and MAC (2) at model row `atRow`. The row is not moved,
	 * so a device that changed block must be handled separately; `stateUpdated` detects that case.
	 */
	final void _updateOne(Device dev, int atRow) {

		DefaultTableModel model = (DefaultTableModel) mainTable.getModel();
		if(dev.status.custID != null && !dev.status.custID.equals("")) {
			model.setValueAt(dev.status.custID, atRow, 1);
		}else {
			model.setValueAt(dev.status.productID, atRow, 1);
		}
		model.setValueAt(dev.status.hostName, atRow, 3);

		if (dev.isLocal) {
			model.setValueAt(dev.localIp, atRow, 4);
		} else {
			model.setValueAt(dev.wanIp, atRow, 4);
		}

		String location = (Lang.lang == 0) ? dev.location_en : dev.location_cn;
		if (EUtil.isBlank(location)) {
			location = Lang.REMOTE[Lang.lang];
		}

		model.setValueAt(dev.status.position.equals("Local") ? Lang.LOCAL[Lang.lang] : location, atRow, 5);

		VPathManager vpMan = VPathManager.sharedInstance();
		ArrayList<VPath> vpList = vpMan.find(dev.status.mac);
		if (vpList.size() > 0) {
			String str = vpNameList(vpList);
			model.setValueAt(str, atRow, 6);
		} else {
			model.setValueAt("", atRow, 6);
		}
		model.setValueAt(dev.isOnline ? Lang.ONLINE[Lang.lang] : Lang.OFFLINE[Lang.lang], atRow, 7);
		model.setValueAt(dev.status.mac + "#" + dev.status.swVer, atRow, 8);
	}

	/**
	 * Joins each path as "sockName/word", separated by ';'. `state` 4 gives "Connect", which
	 * becomes "Sock Fail" when `type` is 1 and the `VThrough` socket check fails; any other state
	 * gives "DisConn". For example, paths A (state 4) and B (state 2) give "A/Connect;B/DisConn".
	 */
	private String vpNameList(ArrayList<VPath> vpList) {
		String str="";
		for (int i = 0; i < vpList.size(); i++) {
			VPath vp = vpList.get(i);
			if (!EUtil.isBlank(str)) {
				str += ";";
			}
			
			String word = "";
			if(vp.state == 4) {
				word = "Connect";
				if(vp.type == 1) {
					VThrough vth = (VThrough) vp;
					if(!vth.isVthSockOK()) {
						word = "Sock Fail";
					}
				}
			}else {
				word = "DisConn";
			}

			str += vp.sockName + "/" + word;
		}
		
		return str;
	}

	/**
	 * `rowLocal` is the first non-local row and `rowOnline` the first offline row. Returns true
	 * when `atRow` lies outside the block the device now belongs to. For example, a local device
	 * at row 5 with `rowLocal` 2 returns true, and an offline device at row 1 with `rowOnline` 3
	 * returns true.
	 */
	final boolean stateUpdated(Device dev, int atRow, int rowLocal, int rowOnline) {

		if (dev.isLocal) {
			if (atRow > rowLocal) {
				return true;
			}
		} else if (dev.isOnline) {
			if (atRow > rowOnline) {
				return true;
			}
		}

		if (!dev.isOnline) {
			if (atRow < rowOnline) {
				return true;
			}
		} else if (!dev.isLocal) {
			if (atRow < rowLocal) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Writes 1..n into the SN column in model order and clears the selection first. It then
	 * reselects the view row whose MAC matches `selectMac`, so the user's selection survives the
	 * rewrite.
	 */
	final void reNumbering() {

		DefaultTableModel model = (DefaultTableModel) mainTable.getModel();
		int len = model.getRowCount();

		mainTable.clearSelection();
		for (int i = 0; i < len; i++) {
			model.setValueAt(i + 1, i, 0);
		}
		
		int tableLen = mainTable.getRowCount();
		for(int i=0;i<tableLen;i++) {
			String mac = (String) mainTable.getValueAt(i, colMac);
			if(mac.equals(selectMac) && !selectMac.equals("")) {
				mainTable.setRowSelectionInterval(i, i);
			}
		}
	}

	int RowLocal = 0;
	int RowOnline = 0;

	public void update() {
		if(!inited)
			return;
		// Table changes are posted to the Swing thread, so `update` can be called from the timer
		// thread; `FrameMainClosure35` is called once for each device.
		SwingUtilities.invokeLater(() -> {
			DevManager devMan = DevManager.sharedInstance();
			devMan.deviceEach(new FrameMainClosure35(this));
		});
	}

	/**
	 * Acts only while Status is enabled, meaning a row is selected. An unknown MAC does nothing,
	 * and a product ID that `DevType.isLeagel` rejects shows a not-supported alert instead.
	 */
	private void showStatus() {
		if (toolBarBtnStatus.isEnabled()) {
			String mac = selectMac;
			DevManager devMan = DevManager.sharedInstance();
			Device dev = devMan.findDeviceByMac(mac);
			
			if(dev != null && DevType.isLeagel(dev.status.productID)) {
				DlgHelper.showDlgStatus(dev, getBounds());
				logger.info("Show Device " + dev.status.mac + " Status!");
			}else if(dev != null) {
				DlgAlert alert = new DlgAlert(getBounds(), 1,
						Lang.ALERT[Lang.lang], Lang.ALERTPIDNOTSUPPORT[Lang.lang], null);
				alert.setVisible(true);
			}
		}
	}

	/**
	 * Same guards as `showStatus`, but it opens the edit dialog.
	 */
	private void showEdit() {
		if (toolBarBtnEdit.isEnabled()) {

			String mac = this.selectMac;
			logger.info("Select Device " + selectMac);
			DevManager devMan = DevManager.sharedInstance();
			Device dev = devMan.findDeviceByMac(mac);
			
			if (dev != null && DevType.isLeagel(dev.status.productID)) {
				
				logger.info("To Edit Device " + dev.status.mac);
				DlgHelper.showDlgEdit(dev, getBounds());

			}else if(dev != null) {
				DlgAlert alert = new DlgAlert(getBounds(), 1,
						Lang.ALERT[Lang.lang], Lang.ALERTPIDNOTSUPPORT[Lang.lang], null);
				alert.setVisible(true);
			}
		}
	}

	public void addTextArea(String str) {
		// Once the text is longer than 1024 characters it is cleared before appending. For
		// example, 1030 stored characters plus a 20-character message leaves just those 20. The
		// caret then moves to the end so the view scrolls to the newest text.
		if (textArea.getText().length() > 1024) {
			textArea.setText("");
		}
		textArea.append(str);
		textArea.setCaretPosition(textArea.getText().length());
	}

	/**
	 * 判断当前系统是否支持某种字体
	 * 
	 * @param fontName
	 *            字体名称
	 * @return 是否支持指定字体
	 */
	private static boolean supportFont(String fontName) {
		boolean flag = false;
		// 从 本地环境 中获取 所有 可用的字体 名称
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		Font fontCopy[] = ge.getAllFonts();
		for (Font font : fontCopy) {
			String name = font.getFontName();

			// Exact, case-sensitive match against each face name; the loop stops at the first hit.
			if (name.equals(fontName)) {
				flag = true;
				break;
			}
		}
		return flag;

	}

	/**
	 * 初始化全局使用的字体,可放在程序启动前调用,避免UI界面上的个别字体不统一
	 * 
	 * @param font
	 *            将全局使用该字体
	 */
	private static void InitGlobalFont(Font font) {
		if (supportFont(font.getName())) {
			FontUIResource fontRes = new FontUIResource(font);
			// 遍历UIDefaults中的所有资源键
			Enumeration<Object> keys = UIManager.getDefaults().keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				Object value = UIManager.get(key);
				// Only `FontUIResource` entries are replaced, so fonts that code set explicitly as
				// plain `Font` objects are left as they are.
				if (value instanceof FontUIResource) {
					UIManager.put(key, fontRes);
				}
			}
		}
	}

	/**
	 * If the device is already upgrading, an alert is shown, and `doUpgrade("APP")` is still
	 * called afterwards. An unknown MAC does nothing, and any exception shows the select-a-device
	 * alert.
	 */
	public void doUpgradeSelected() {
		try {
			String selMac = selectMac;

			DevManager devMan = DevManager.sharedInstance();
			Device dev = devMan.findDeviceByMac(selMac);
			if(dev != null) {
				if(dev.upgrading || dev.upgradingWeb) {
					DlgAlert alert = new DlgAlert(instance.getBounds(), 1,
							Lang.ALERT[Lang.lang], Lang.ALERTDEVISUPGRADEING[Lang.lang], null);
					alert.setVisible(true);
				}
				dev.doUpgrade("APP");
			}
			
		}catch(Exception e) {
			DlgAlert dlg = new DlgAlert(instance.getBounds(), 1,
					Lang.ALERT[Lang.lang], Lang.ALERTSELECTDEV[Lang.lang], null);
			dlg.setVisible(true);
		}
	}

	public void doGetNLog(String parseFile, String rawFile, String logFile) {
		String selMac = selectMac;

		DevManager devMan = DevManager.sharedInstance();
		Device dev = devMan.findDeviceByMac(selMac);

		if (dev != null) {
			String fileName = rawFile;
			// The old raw file is removed first, so a leftover file cannot pass the existence
			// check below.
			EUtil.fileRemove(rawFile);
			// State 0 starts a 5000 ms `java.util.Timer` delay. After it, the existence of
			// `dev.nlogFileName` decides between parsing plus a success alert and a failure alert;
			// any other state shows the failure alert at once.
			dev.doGetNLog(5000, new JcmdCB() {
				@Override
				public void cb(int state) {
					if (state == 0) {
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								if (EUtil.fileExist(dev.nlogFileName)) {
									NLog_Parse.doNLogParse(parseFile, rawFile, logFile);
									DlgAlert dlg = new DlgAlert(getBounds(), 2,
											Lang.INFOMATION[Lang.lang], Lang.ALERTNLOGLOAD[Lang.lang], null);
									dlg.setVisible(true);
								} else {
									DlgAlert dlg = new DlgAlert(getBounds(), 2,
											Lang.INFOMATION[Lang.lang], Lang.ALERTNLOGLOADFAILED[Lang.lang], null);
									dlg.setVisible(true);
								}
							}
						}, 5000);

					} else {
						DlgAlert dlg = new DlgAlert(getBounds(), 2,
								Lang.INFOMATION[Lang.lang], Lang.ALERTNLOGLOADFAILED[Lang.lang], null);
						dlg.setVisible(true);
					}
				}
			}, fileName);
		}
	}

	public void doUpgradeAll() {
		DevManager devMan = DevManager.sharedInstance();

		// Each device whose `checkVersion()` is false gets an APP upgrade; the callback returns
		// true for every device.
		devMan.deviceEach(new DeviceManCB() {
			@Override
			public boolean cb(Device dev) {

				if (!dev.checkVersion()) { // 不是最新版本
					dev.doUpgrade("APP");
				}

				return true;
			}
		});
	}

	/**
	 * Web variant of `doUpgradeSelected`, with the same alert and exception handling.
	 */
	public void doUpgradeWebSelected() {
		try {
			String selMac = selectMac;

			DevManager devMan = DevManager.sharedInstance();
			Device dev = devMan.findDeviceByMac(selMac);
			if(dev != null) {
				if(dev.upgrading || dev.upgradingWeb) {
					DlgAlert alert = new DlgAlert(instance.getBounds(), 1,
							Lang.ALERT[Lang.lang], Lang.ALERTDEVISUPGRADEING[Lang.lang], null);
					alert.setVisible(true);
				}
				dev.doUpgrade("Web");
			}
		}catch(Exception e) {
			DlgAlert dlg = new DlgAlert(instance.getBounds(), 1,
					Lang.ALERT[Lang.lang], Lang.ALERTSELECTDEV[Lang.lang], null);
			dlg.setVisible(true);
		}
	}
	
	/**
	 * Also treats a running 4G upgrade as busy before calling `doUpgrade("GUART")`.
	 */
	public void doUpgrade4GSelected() {
		try {
			String selMac = selectMac;

			DevManager devMan = DevManager.sharedInstance();
			Device dev = devMan.findDeviceByMac(selMac);
			if(dev != null) {
				if(dev.upgrading || dev.upgradingWeb || dev.upgrading4G) {
					DlgAlert alert = new DlgAlert(instance.getBounds(), 1,
							Lang.ALERT[Lang.lang], Lang.ALERTDEVISUPGRADEING[Lang.lang], null);
					alert.setVisible(true);
				}
				dev.doUpgrade("GUART");
			}
		}catch(Exception e) {
			DlgAlert dlg = new DlgAlert(instance.getBounds(), 1,
					Lang.ALERT[Lang.lang], Lang.ALERTSELECTDEV[Lang.lang], null);
			dlg.setVisible(true);
		}
	}

	public void copyDeviceMac() {
		if (selectMac != null && !selectMac.equals("")) {
			String selMac = selectMac;
			// A null owner means the frame is not told when another program replaces the clipboard
			// contents.
			Clipboard clipboard = getToolkit().getSystemClipboard();// 获取系统剪切板
			StringSelection text = new StringSelection(selMac);

			clipboard.setContents(text, null);
		}
	}

	/**
	 * Sends a delete command for the selected MAC to the server, drops the device from
	 * `DevManager`, then removes its model row. `selectMac` is left as it was, and SN numbers are
	 * not rewritten here.
	 */
	public void deleteSelDevice() {
		if (selectMac != null && !selectMac.equals("")) {
			String selMac = selectMac;
			
			ArrayList<String> macList = new ArrayList<>();
			macList.add(selMac);
			String cmd = BridgeProto.packDelDevice(macList);
			ItfManager itfMan = ItfManager.sharedInstance();
			itfMan.sendServ(cmd);
			
			
			DevManager devMan = DevManager.sharedInstance();
			devMan.removeDeviceByMac(selMac);

			int atRow = isInTable(selMac);
			if(atRow >= 0) {
				DefaultTableModel dtm = (DefaultTableModel)mainTable.getModel();
				dtm.removeRow(atRow);				
			}
		}
	}

	private JMenuItem mntmAddDevice;
	private JPanel panel;
	private JPanel panel_1;
	private JLabel lblLinked;
	private JMenuItem mntmBroadcastSearch;
	private JButton btnStatusIo;
	private JMenuItem mntmFirmwareUpgradeSetting;
	private JCheckBoxMenuItem chckAutoStart;
	private JMenu mnLang;
	private JRadioButtonMenuItem rdbtnmntmChina;
	private JRadioButtonMenuItem rdbtnmntmEnglish;
	private JPanel panel_2;
	private JToolBar toolBar_1;
	private JButton btnLanguage;
	private JMenuItem mntmScanList;

	/**
	 * Switches the status label's icon and localised text between the connected and disconnected
	 * forms.
	 */
	public void setConnected(boolean isCnt) {
		if(isCnt) {
			lblLinked.setIcon(new ImageIcon(Resource.resFold + "connected.png"));
			lblLinked.setText(Lang.SERVCONNECTED[Lang.lang]);
		}else {
			lblLinked.setIcon(new ImageIcon(Resource.resFold + "disconnect.png"));
			lblLinked.setText(Lang.SERVDISCONNECT[Lang.lang]);
		}
	}
	
	/**
	 * Any non-empty text is used as a regular expression matched against every column; an invalid
	 * pattern makes `RowFilter.regexFilter` throw `PatternSyntaxException`. Null or "" removes the
	 * filter. For example, "192\.168" keeps rows whose IP contains it.
	 */
	public void setTableFilter(String txt) {
		TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>) mainTable.getRowSorter();
		if(txt != null && !txt.equals("")) {
			sorter.setRowFilter(RowFilter.regexFilter(txt));
		}else {
			sorter.setRowFilter(null);
		}
	}
}
