/*
 * Puts a system-tray icon in place whose tooltip and balloon show the tool title and a customer
 * name read from CustomerInfo.txt. The icon is a singleton created through the FrameMain overload
 * of sharedInstance; each sharedInstance call also re-reads the customer file. The icon's action
 * and its Open item both restore and raise the main frame, and Exit calls IOTService.iotExit.
 */
package iotservice.ui;

import iotservice.IOTService;
import iotservice.main.Resource;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JFrame;

import util.Lang;

public class Tray implements ActionListener{
	private static Tray instance = null;
	private TrayIcon trayicon;
	private MenuItem menuExit;
	private MenuItem menuOpen;
	private static String custName = null;
	
	/**
	 * Returns whatever instance exists, which is null until the FrameMain overload has run.
	 */
	public static Tray sharedInstance() {  //必须从FrameMain中调用实例化
		initCustString();
		return instance;
	}
	
	public static Tray sharedInstance(FrameMain frameMain) {
		initCustString();
		if(instance == null) {
			instance = new Tray(frameMain);
		}
		return instance;
	}
	
	private static void initCustString() {
		File file = new File(Resource.resFold + "CustomerInfo.txt");
		BufferedReader reader = null;
		String tempString = null;

		try {
			reader = new BufferedReader(new FileReader(file));
			while ((tempString = reader.readLine()) != null) {
				String[] splits = tempString.split("=");
				// Lines without exactly one '=' are skipped, so a name containing '=' is ignored.
				if(splits.length != 2) {
					continue;
				}
				// Lang.lang 1 takes the CN key and 0 takes the EN key; if a key appears twice, the
				// last line wins. A missing file leaves custName as it was, null at start.
				if(splits[0].equals("CUSTOMER_NAME_CN") && (Lang.lang == 1)) {
					custName = splits[1];
				} else if(splits[0].equals("CUSTOMER_NAME_EN") && (Lang.lang == 0)) {
					custName = splits[1];
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void showInfo() {
		String title = Lang.EPTOOL[Lang.lang] ;
		String company = custName;
		trayicon.displayMessage(title, company, TrayIcon.MessageType.INFO);
	}
	
	private Tray(FrameMain frameMain) {
		// Without tray support the constructor returns early and trayicon stays null.
		if(!SystemTray.isSupported())
		return ;
		SystemTray systemTray = SystemTray.getSystemTray();
		String title = Lang.EPTOOL[Lang.lang] ;
		String company = custName;
		
		String picName = Resource.resFold + "iot_tray.png";
		Image image = Toolkit.getDefaultToolkit().getImage(picName);
		
		// The tooltip shows the title and customer name on two lines; a missing name shows as
		// null.
		trayicon = new TrayIcon(image, title + "\n" + company, createMenu());  //添加标题
		trayicon.addActionListener(this);
		try {
			systemTray.add(trayicon);
			trayicon.displayMessage(title, company, TrayIcon.MessageType.INFO);
		} catch (AWTException e) {
			e.printStackTrace();
		}		
	}
	
	private PopupMenu createMenu() {
		// The frame is fetched once here and captured by the Open handler.
		FrameMain frameMain = FrameMain.sharedInstance();
		PopupMenu menu = new PopupMenu();
		menuExit = new MenuItem(Lang.EXIT[Lang.lang]);
		menuExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ex) {
				IOTService.iotExit();
			}
		});
		menuOpen = new MenuItem(Lang.OPEN[Lang.lang]);
		menuOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ex) {
				// The frame is not made visible while IOTService.toolShowing is set; de-iconifying
				// and toFront still run.
				if(!frameMain.isVisible() && !IOTService.toolShowing) {
					frameMain.setVisible(true);
				}
				if(frameMain.getExtendedState() == JFrame.ICONIFIED) {
					frameMain.setExtendedState(JFrame.NORMAL);
				}
				frameMain.toFront();
			}
		});
		menu.add(menuOpen);
		menu.addSeparator();
		menu.add(menuExit);
		return menu;
	}

	@Override
	public void actionPerformed(ActionEvent ex) {
		FrameMain frameMain = FrameMain.sharedInstance();
		if(ex.getSource().equals(trayicon)) {	
			if(!frameMain.isVisible() && !IOTService.toolShowing) {
				frameMain.setVisible(true);
			}
			if(frameMain.getExtendedState() == JFrame.ICONIFIED) {
				frameMain.setExtendedState(JFrame.NORMAL);
			}
			frameMain.toFront();
		}
	}
}
