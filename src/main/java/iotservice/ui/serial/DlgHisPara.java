/*
 * Modal dialog that reads a serial device's stored parameters, shows each one as an editable
 * PnlKeyValue in a two-column grid and writes the edits back. At construction _init fetches the
 * parameter list. updateListView then labels keys from the best-matching .kn profile and builds
 * one panel per distinct key. The set button copies panel values into device.kvList on a timer
 * thread and sends them one key at a time. The key-name button opens DlgKeyNameEdit and, if
 * confirmed, renames panels and list entries in place.
 */
package iotservice.ui.serial;

import iotservice.device.serial.DeviceSerial;
import iotservice.device.serial.KeyName;
import iotservice.device.serial.KeyValue;
import iotservice.device.serial.Prof;
import iotservice.ui.Waiting;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

import util.EUtil;
import util.Lang;

public class DlgHisPara extends JDialog 
{
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JPanel pnlListView;
	private static final int pnlWidth = 380;
	private static final int pnlHeight = 40;
	private ArrayList<PnlKeyValue> pnlList = new ArrayList<PnlKeyValue>();
	private DeviceSerial device;
	private Prof profKeyName = null;
	private JButton btnSet;
	private JButton btnUpdateKeyName;
	private JButton btnClose;

	/**
	 * Create the dialog.
	 */
	public DlgHisPara(Rectangle bounds, DeviceSerial dev)
	{
		device = dev;
		setModal(true);
		setBounds(100, 100, 800, 527);
		
		// Must follow setBounds above, because updateBounds reads the current size to centre the
		// dialog over the passed bounds.
		updateBounds(bounds);
		
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBounds(0, 0, 780, 443);
		contentPanel.add(scrollPane);
		
		pnlListView = new JPanel();
		scrollPane.setViewportView(pnlListView);
		pnlListView.setLayout(null);
		
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setBounds(0, 442, 780, 38);
			contentPanel.add(buttonPane);
			{
				btnUpdateKeyName = new JButton(Lang.KVPARA[Lang.lang]);
				btnUpdateKeyName.setBounds(518, 5, 123, 27);
				btnUpdateKeyName.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The edit dialog is modal, so setVisible blocks until it is hidden, and
						// confirmed can be read right after.
						DlgKeyNameEdit dlg = new DlgKeyNameEdit(getBounds(),dev);
						dlg.setVisible(true);
						if ( dlg.confirmed )
						{
							udpateKeyName(dev,dlg.getKeyNameList());
						}
					}
				});
				buttonPane.setLayout(null);
				btnUpdateKeyName.setActionCommand("OK");
				buttonPane.add(btnUpdateKeyName);
				
				
			}
			{
				btnSet = new JButton(Lang.SETUP[Lang.lang]);
				btnSet.setBounds(646, 5, 63, 27);
				btnSet.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) 
					{
						// The write runs on a java.util.Timer thread after 100 ms, not on the
						// Swing event thread, so the handler returns at once while the device
						// commands run.
						Timer timer = new Timer();
						timer.schedule(new TimerTask() 
						{
							public void run() {
								setDevKeyValue();
							}},100);
					}
				});
				btnSet.setActionCommand("OK");
				buttonPane.add(btnSet);
				getRootPane().setDefaultButton(btnSet);
			}
			{
				btnClose = new JButton(Lang.CLOSE[Lang.lang]);
				btnClose.setBounds(714, 5, 63, 27);
				btnClose.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) 
					{
						setVisible(false);
					}
				});
				btnClose.setActionCommand("Cancel");
				buttonPane.add(btnClose);
			}
		}
		_init();
	}
	
	private void _init()
	{
		// The list is fetched and shown only when sycGetinCmd returns true; otherwise the dialog
		// opens with an empty grid.
		if (device.sycGetinCmd()==true)
		{
			device.sycCmdGet_FLSPARA();
			updateListView();
		}
	}
	
	private void updateListView()
	{
		// A matched profile overwrites keyName and hexShow for each key it gives a non-empty name.
		// hexShow is kept only for type 2 and is forced to -1 for other types.
		profKeyName = keyNameMatch(device);
		if ( profKeyName!=null )
		{
			for (int i=0; i<device.kvList.size(); i++)
			{
				KeyValue kv = device.kvList.get(i);
				KeyName kn = profKeyName.getName(kv.key);
				if ( kn!=null && !kn.name.equals("") )
				{
					kv.keyName = kn.name;
					kv.hexShow = kn.hexShow;
					if ( kv.type!=2 )
					{
						kv.hexShow = -1;
					}
				}
			}
		}
		// Type codes: 0 uses valueInt, 1 and 2 use valueStr with hexShow, and 3 uses valueBool.
		// Any other type gets no panel.
		for (int i=0; i<device.kvList.size(); i++)
		{
			KeyValue kv = device.kvList.get(i);
			if ( kv.type == 0 )
			{
				addPnl(kv.key, kv.keyName, kv.type, kv.valueInt);
			}
			else if ( kv.type == 2 || kv.type == 1 )
			{
				addPnl(kv.key, kv.keyName, kv.type, kv.valueStr, kv.hexShow);
			}
			else if ( kv.type ==3 )
			{
				addPnl(kv.key, kv.keyName, kv.type, kv.valueBool);
			}
		}
		{
			// Rows needed for two columns: 5 panels give num 4, row 3 and a height of 120. With no
			// panels num is -1, which Java divides by 2 to 0, so the height is still one row.
			int num = pnlList.size()-1;
			int row = num/2 + 1;
			pnlListView.setPreferredSize(new Dimension(780, pnlHeight*row));			
			pnlListView.repaint();
		}
	}
	
	private void setDevKeyValue()
	{
		Waiting.showView(getBounds(), 5000, null, null);
		for (int i=0; i<pnlList.size(); i++)
		{
			PnlKeyValue pnl = pnlList.get(i);
			pnl.getKeyValue();
			// Panels whose key is not in device.kvList are skipped. A type outside 0..3 still gets
			// its keyName copied but sends nothing.
			KeyValue kv = device.findKeyValue(pnl.key);
			if ( kv!=null )
			{
				kv.keyName = pnl.keyName;
				if ( kv.type == 0 )
				{
					kv.valueInt = pnl.valueInt;
					doSetHisPara(device,kv.key);
				}
				else if ( kv.type == 2 || kv.type == 1 )
				{
					kv.valueStr = pnl.valueStr;
					doSetHisPara(device,kv.key);
				}
				else if ( kv.type ==3 )
				{
					kv.valueBool = pnl.valueBool;
					doSetHisPara(device,kv.key);
				}
			}
		}
		doSetHisPara(device,null);
		Waiting.hideView();
	}
	
	private void doSetHisPara(DeviceSerial dev, String key)
	{
		dev.sycCmdSet_FLSPARA(key);
	}
	
	/**
	 * Scans workHome/data/KeyName for .kn files and scores each one with Prof.match against
	 * kvList. A score of 100 or more returns at once. Otherwise the highest score above 0 wins,
	 * and a tie keeps the file listed first; for example, scores 40, 70, 70 return the second
	 * file. Returns null if the folder is missing or no file scores above 0.
	 */
	private Prof keyNameMatch(DeviceSerial dev)
	{
		String workHome = EUtil.getWorkHome();
		File dir = new File(workHome+"/data/KeyName");
		int percent = 0;
		Prof profRet = null;

		if ( dir.exists() && dir.isDirectory() )
		{
		    File[] files = dir.listFiles();
		    for(File entry : files)
		    {
		        if (entry.isFile()) 
		        {
		        	String fileName = entry.getAbsolutePath();
		        	int idx = fileName.lastIndexOf(".kn");
		        	if ( idx==fileName.length()-3 )
		        	{
		        		Prof prof = new Prof(fileName);
		        		int tmp = prof.match(dev.kvList);
		        		if ( tmp>=100 ) 
		        		{
		        			return prof;
		        		}
		        		if ( tmp>percent )
		        		{
		        			percent = tmp;
		        			profRet = prof;
		        		}
		        	}
		        }
		    }
			return profRet;
		}
		return profRet;
	}
	
	/**
	 * Only names are applied here, and hexShow in knList is ignored. Keys that are absent from
	 * knList or whose name is unchanged are left alone.
	 */
	private void udpateKeyName(DeviceSerial dev, ArrayList<KeyName> knList)
	{
		for ( int i=0; i<pnlList.size();i++ )
		{
			PnlKeyValue pnl = pnlList.get(i);
			KeyName kn = findKeyName(knList,pnl.key);
			if ( kn!=null && !kn.name.equals(pnl.keyName) )
			{
				pnl.updateKeyName(kn.name);
				KeyValue kv = dev.findKeyValue(pnl.key);
				if ( kv!=null )
				{
					kv.keyName = kn.name;
				}
			}
		}
	}
	
	private KeyName findKeyName(ArrayList<KeyName> knList, String key)
	{
		for ( int i=0; i<knList.size(); i++ )
		{
			KeyName kn = knList.get(i);
			if ( kn.key.equals(key) )
			{
				return kn;
			}
		}
		return null;
	}
	
	private void addPnl(String key, String keyName, int type, String value, int hexShow)
	{
		if ( checkKey(key) )
		{
			PnlKeyValue pnl = new PnlKeyValue();
			pnl.setKeyValue(key, keyName, type, value, hexShow);
			pnlList.add(pnl);
			setPnlVisible(pnl);
		}
	}
	
	private void addPnl(String key, String keyName, int type, int value)
	{
		if ( checkKey(key) )
		{
			PnlKeyValue pnl = new PnlKeyValue();
			pnl.setKeyValue(key, keyName, type, value);
			pnlList.add(pnl);
			setPnlVisible(pnl);
		}
	}
	
	private void addPnl(String key, String keyName, int type, boolean value)
	{
		if ( checkKey(key) )
		{
			PnlKeyValue pnl = new PnlKeyValue();
			pnl.setKeyValue(key, keyName, type, value);
			pnlList.add(pnl);
			setPnlVisible(pnl);
		}
	}
	
	/**
	 * False when a panel already has this key, so each key gets at most one panel and the first
	 * occurrence wins.
	 */
	private boolean checkKey(String key)
	{
		for (int i=0; i<pnlList.size(); i++)
		{
			PnlKeyValue pnl = pnlList.get(i);
			if ( pnl.key.equals(key) )
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Places the panel just appended, at index n: row n/2 and column n%2, so x is 0 or 385 and y
	 * is row*41. For example, index 3 lands at (385, 41). Width 380 and height 40 leave 5 px
	 * between columns and 1 px between rows.
	 */
	private void setPnlVisible(PnlKeyValue pnl)
	{
		int num = pnlList.size()-1;
		int row = num/2;
		int col = num%2;

		int posX = col==0?0:385;
		int posY = row*41;
		
		pnl.setBounds(posX, posY, pnlWidth, pnlHeight);
		pnlListView.add(pnl);
	}
	
	/**
	 * Centres the dialog's current size on the centre of bounds and clamps left and top at 0.
	 * Example: a centre of (400, 300) with 800x527 gives left 0 and top 300-263 = 37.
	 */
	private void updateBounds(Rectangle bounds)
	{
		Rectangle boudNow = getBounds();
		
		int centx = (int)bounds.getCenterX();
		int centy = (int)bounds.getCenterY();
		int width = (int)boudNow.getWidth();
		int height = (int)boudNow.getHeight();
		int left = centx-width/2>0?centx-width/2:0;
		int top = centy-height/2>0?centy-height/2:0;

		setBounds(left,top,width,height);
	}
}
