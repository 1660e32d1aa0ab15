/*
 * Modal editor showing one PnlKeyName per key in the device's kvList, skipping FLASHMAGIC, in two
 * columns. Confirm asks for a .kn file under workHome/data/KeyName, saves every panel's key, name
 * and hexShow there as a Prof, sets confirmed and hides the dialog. Cancel hides it and leaves
 * confirmed false. The caller reads confirmed after the modal setVisible returns and then takes
 * getKeyNameList.
 */
package iotservice.ui.serial;

import iotservice.device.serial.DeviceSerial;
import iotservice.device.serial.KeyName;
import iotservice.device.serial.KeyValue;
import iotservice.device.serial.Prof;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import util.EUtil;

public class DlgKeyNameEdit extends JDialog
{
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JPanel pnlListView;
	private static final int pnlWidth = 245;
	private static final int pnlHeight = 40;
	private ArrayList<PnlKeyName> pnlList = new ArrayList<PnlKeyName>();
	public boolean confirmed = false;

	/**
	 * Create the dialog.
	 */
	public DlgKeyNameEdit(Rectangle bounds, DeviceSerial dev)
	{
		setModal(true);
		setBounds(100, 100, 518, 466);

		// Called after setBounds because it reuses the size set there to centre the dialog over
		// bounds.
		this.updateBounds(bounds);
		
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBounds(0, 0, 500, 382);
		contentPanel.add(scrollPane);
		
		pnlListView = new JPanel();
		scrollPane.setViewportView(pnlListView);
		pnlListView.setLayout(null);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		JButton okButton = new JButton("确认");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) 
			{
				String fileName = getFileName();
				// If the chooser is cancelled it returns null; nothing is saved and the dialog
				// stays open with confirmed unchanged.
				if ( fileName!=null && !fileName.equals("") )
				{
					saveKeyName(fileName);
					confirmed = true;
					setVisible(false);
				}
			}
		});
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		getRootPane().setDefaultButton(okButton);
		
		JButton cancelButton = new JButton("取消");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) 
			{
				setVisible(false);
			}
		});
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);
		
		this._init(dev);
	}
	
	private void _init(DeviceSerial dev)
	{
		for ( int i=0; i<dev.kvList.size();i++)
		{
			KeyValue kv = dev.kvList.get(i);
			if ( kv.key.equals("FLASHMAGIC") )
			{
				continue;
			}
			addPnl(kv.key,kv.keyName, kv.hexShow);
		}
	}
	
	public void addPnl(String key, String keyName, int hexShow)
	{
		if ( checkKey(key) )
		{
			PnlKeyName pnl = new PnlKeyName();
			pnl.setKeyName(key, keyName, hexShow);
			pnlList.add(pnl);
			setPnlVisible(pnl);
		}
	}
	
	/**
	 * Reads the panel fields directly and, unlike saveKeyName, does not call getKeyName on them.
	 * After a confirmed close, saveKeyName has already made that call on every panel.
	 */
	public ArrayList<KeyName> getKeyNameList()
	{
		ArrayList<KeyName> knList = new ArrayList<KeyName>();
		for ( int i=0; i<pnlList.size(); i++ )
		{
			PnlKeyName pnl = pnlList.get(i);
			KeyName kn = new KeyName(pnl.key,pnl.keyName,pnl.hexShow);
			knList.add(kn);
		}
		return knList;
	}
	
	/**
	 * Rejects a key that already has a panel, so a duplicate key in kvList keeps only its first
	 * entry.
	 */
	private boolean checkKey(String key)
	{
		for (int i=0; i<pnlList.size(); i++)
		{
			PnlKeyName pnl = pnlList.get(i);
			if ( pnl.key.equals(key) )
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Two 245 px columns at x 0 and 250, with rows 41 px apart. The preferred height follows the
	 * last panel's bottom: the fifth panel (index 4) sits at y 82, giving 122.
	 */
	private void setPnlVisible(PnlKeyName pnl)
	{
		int num = pnlList.size()-1;
		int row = num/2;
		int col = num%2;

		int posX = col==0?0:250;
		int posY = row*41;
		
		pnl.setBounds(posX, posY, pnlWidth, pnlHeight);
		pnlListView.add(pnl);
		pnlListView.setPreferredSize(new Dimension(409,posY+pnlHeight));
	}
	
	private void saveKeyName(String fileName)
	{
		Prof prof = new Prof();
		for ( int i=0; i<pnlList.size();i++ )
		{
			PnlKeyName pnl = pnlList.get(i);
			pnl.getKeyName();
			prof.keyNameList.add(new KeyName(pnl.key,pnl.keyName,pnl.hexShow));
		}
		prof.save(fileName);
	}
	
	private String getFileName() 
	{
		JFileChooser jfc = new JFileChooser();
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		String workHome = EUtil.getWorkHome();
		File dir = new File(workHome+"/data/KeyName");
		// mkdir creates only the last folder level when it is missing.
		if ( !dir.exists() )
		{
			dir.mkdir();
		}
		jfc.setCurrentDirectory(dir);
		FileNameExtensionFilter filter = new FileNameExtensionFilter(".kn", "kn");
		jfc.setFileFilter(filter);
		int state = jfc.showDialog(new JLabel(), "选择");//此句是打开文件选择器界面的触发语句
		// 0 is JFileChooser.APPROVE_OPTION; cancelling or an error returns null.
		if ( state == 0 )
		{
			File file = jfc.getSelectedFile();// file为选择到的文件
			if ( file!=null )
			{
				String name = file.getAbsolutePath();
				// Appends .kn unless the path already ends with it: a.kn stays as it is, and a
				// becomes a.kn.
				if ( name.lastIndexOf(".kn")==name.length()-".kn".length() )
				{
					return name;
				}
				return name+".kn";
			}	
		}
		return null;
	}

	/**
	 * Same centring as in DlgHisPara: the current size is centred on bounds, with left and top
	 * clamped at 0.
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

		this.setBounds(left,top,width,height);
	}
}
