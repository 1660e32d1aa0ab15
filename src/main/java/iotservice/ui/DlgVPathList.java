/*
 * Modal dialog that lists a device's virtual paths as stacked PnlVPath rows in a scrolling panel.
 * The constructor builds the buttons, fills rows from VPathManager plus one for the device's
 * master socket, then starts a one-second timer that refreshes each row's statistics while the
 * dialog stays visible. Adding a path opens the GPRS or plain edit dialog by device type.
 * removePnl tears a path down on the device, the interface side and locally. Every change to
 * pnlVPathList is followed by updatePnlList.
 */
package iotservice.ui;

import iotservice.device.DevManager;
import iotservice.device.DevType;
import iotservice.device.Device;
import iotservice.device.jcmd.JcmdCB;
import iotservice.device.setup.SockSetup;
import iotservice.device.vpath.VCom;
import iotservice.device.vpath.VNet;
import iotservice.device.vpath.VPath;
import iotservice.device.vpath.VPathD2D;
import iotservice.device.vpath.VPathManager;
import iotservice.itf.DalnoVelHelper;
import iotservice.main.Resource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

public class DlgVPathList extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	
	/**
	 * Rows in display order; updatePnlList positions each row purely by its index in this list.
	 */
	private ArrayList<PnlVPath> pnlVPathList = new ArrayList<PnlVPath>();
	private int pnlWidth=500;
	private int pnlHeight=75;
	private JPanel panel;
	private JButton btnAddVPath;
	
	private DlgVPathList instance=null;
	
	/**
	 * Create the dialog.
	 */
	public DlgVPathList(Rectangle dlgBound, final String devMac)
	{
		instance=this;
		
		setTitle(Lang.VPATHLIST[Lang.lang]);
		setResizable(false);
		setModal(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold+"iot_title.png"));
		
		setBounds(100, 100, 537, 470);
		setBounds(EUtil.uiBoundFit(dlgBound.getCenterX(), dlgBound.getCenterY(),getBounds()));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		{
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.setBounds(0, 0, 519, 386);
			contentPanel.add(scrollPane);
			{
				panel = new JPanel();
				panel.setBackground(Color.DARK_GRAY);
				// Null layout: rows get explicit bounds, and the preferred size set in
				// updatePnlList drives scrolling.
				panel.setLayout(null);
				scrollPane.setViewportView(panel);
			}
			
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				
				btnAddVPath = new JButton(Lang.ADDVPATH[Lang.lang]);
				btnAddVPath.addActionListener(new ActionListener()
				{
			        public void actionPerformed(ActionEvent event)
			        {
			        	// The button state is recomputed afterwards: a non-GPort device with four
			        	// or more sockSetupList entries cannot take another path.
			        	addVPath(devMac);
			        	DevManager devMan=DevManager.sharedInstance();
						Device dev=devMan.findDeviceByMac(devMac);
						if(dev!=null)
						{
							if( dev.sockSetupList.size()>=4 && !DevType.isGPort(dev.status.productID))
								btnAddVPath.setEnabled(false);
							else
								btnAddVPath.setEnabled(true);
						}
			        }
		        });
				buttonPane.add(btnAddVPath);
			}
			{
				JButton btnClose = new JButton(Lang.CLOSE[Lang.lang]);
				btnClose.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e){
						DlgVPathList.this.setVisible(false);
					}
				});
				buttonPane.add(btnClose);
			}
		}
		
		// init sets btnAddVPath, so it must follow button creation; the refresh timer starts once
		// rows exist.
		init(devMac);
		
		vpListTime();
	}
	
	private void vpListTime() 
	{
		// Ticks every 1000 ms on the timer's own thread, not the Swing thread; the task cancels
		// itself on the first tick after the dialog is hidden.
		Timer timer = new Timer();

		timer.schedule(new TimerTask() {
			@Override
	        public void run() {
				if(instance!=null && instance.isVisible())
				{
					//Refresh VPath Statis
					for(int i=0;i<pnlVPathList.size();i++)
					{
						PnlVPath vp=pnlVPathList.get(i);
						vp.updateStatis();
					}
				}
				else
					cancel();
			}
			
		},1000,1000);	//1000ms 刷新统计
	}
	
	/**
	 * Unknown MACs do nothing; the edit dialog's newVPath is read once setVisible returns, and
	 * null adds no row.
	 */
	private void addVPath(String devMac)
	{
		DevManager devMan=DevManager.sharedInstance();
		Device dev=devMan.findDeviceByMac(devMac);
		if(dev!=null)
		{
			if(DevType.isGPort(dev.status.productID))
			{
				DlgVPathEditGprs dlgGprs=new DlgVPathEditGprs(getBounds(),devMac);
				dlgGprs.setVisible(true);
				if(dlgGprs.newVPath!=null)
					addPnl(dlgGprs.newVPath);
			}
			else
			{
				DlgVPathEdit dlg=new DlgVPathEdit(getBounds(), devMac);
				dlg.setVisible(true);
				if(dlg.newVPath!=null)
					addPnl(dlg.newVPath);
			}
		}
	}
	
	/**
	 * A null devMac leaves adding disabled. For a known device, the button follows the four-socket
	 * rule and a VPathD2D row is appended when findSockVPMaster returns a socket.
	 */
	private void init(String devMac)
	{
		VPathManager vpMan=VPathManager.sharedInstance();
		ArrayList<VPath> vpList=vpMan.find(devMac);
		for(int i=0;i<vpList.size();i++)
		{
			VPath vp=vpList.get(i);
			addPnl(vp);
		}
		if(devMac !=null)
		{
			DevManager devMan=DevManager.sharedInstance();
			Device dev=devMan.findDeviceByMac(devMac);
			if(dev!=null)
			{
				if(dev.sockSetupList.size()>=4 && !DevType.isGPort(dev.status.productID))
					btnAddVPath.setEnabled(false);
				else
					btnAddVPath.setEnabled(true);
				//Dlink
				SockSetup sock=dev.findSockVPMaster();
				if(sock!=null)
				{
					VPathD2D vdd=new VPathD2D(devMac,sock.name,sock.vpMacList,sock.rout);
					addPnl(vdd);
				}
			}
		}
		else
			btnAddVPath.setEnabled(false);
	}
	
	private void updatePnlList()
	{
		panel.removeAll();
		int num=pnlVPathList.size();
		for(int i=0;i<num;i++)
		{
			PnlVPath pnlVp=pnlVPathList.get(i);
			// Rows are 75 high plus a 1-pixel gap, so the third row (i=2) lands at y=152.
			pnlVp.setBounds(0, i*(pnlHeight+1), pnlWidth, pnlHeight);
			panel.add(pnlVp);
		}
		panel.setPreferredSize(new Dimension(pnlWidth,pnlHeight*num));
		panel.repaint();
		this.revalidate();
	}
	
	private void addPnl(VPath vp)
	{
		PnlVPath pnlVp=new PnlVPath(this);
		pnlVp.setVPath(vp);
		pnlVPathList.add(pnlVp);
		updatePnlList();
	}
	
	/**
	 * Socket deletion is sent with a 5000 ms timeout to the device and, for type 2 with vcomEn 7,
	 * to each online slave in vpMacList. After a 500 ms pause the path is stopped and deleted
	 * through DalnoVelHelper. A local COM (type 0) or network (type 3) endpoint is removed,
	 * VPathManager is updated, and finally the row is dropped.
	 */
	public void removePnl(PnlVPath pnl)
	{
		//Delete Device Sock First
		if(pnl.vpath!=null)
		{
			DevManager devMan=DevManager.sharedInstance();
			final Device dev=devMan.findDeviceByMac(pnl.vpath.devMac);
			if(pnl.vpath.type==2)
			{
				SockSetup ss=dev.findSockSetup(pnl.vpath.sockName);
				if( ss.vcomEn==7 && ss.vpMacList!=null)
					for(int i=0;i<ss.vpMacList.length;i++)
					{
						final Device devSlave=devMan.findDeviceByMac(ss.vpMacList[i]);
						if(devSlave!=null && devSlave.isOnline)
						{
							devSlave.doDelSock(5*1000, new JcmdCB()
							{
								public void cb(int state)
								{
									devSlave.deleteSocket();
								}
							}, ss.name);
						}
					}
			}
			if(dev!=null)
			{
				// Only an online device gets the command, so the callback that updates dialogs and
				// re-enables adding runs only then.
				if(dev.isOnline)
					dev.doDelSock(5*1000, new JcmdCB()
					{
						public void cb(int state)
						{
							dev.deleteSocket();
							DlgHelper.udpateDlgAll(dev);
							btnAddVPath.setEnabled(true);
						}
					}, pnl.vpath.sockName);
			}
		}
		
		EUtil.sleep(500);

		
		pnl.vpath.doStop();
		
		//Delete Itf VPath
		String desMac=pnl.vpath.devMac;
		String sockName=pnl.vpath.sockName;
		// Example: sockName "b" with vpTag "x1" is deleted as "b-x1"; other names or a blank tag
		// are sent unchanged.
		if(!EUtil.isBlank(pnl.vpath.vpTag) && sockName.matches("(?i)[ABC]"))	//the name it was connected under
			sockName+="-"+pnl.vpath.vpTag;
		DalnoVelHelper.doVpathDelete(desMac, sockName, null);
		
		//Delete Local VPath
		if(pnl.vpath.type==0)	//Remove Local Com
		{
			VCom vcom=(VCom)pnl.vpath;
			vcom.doVcomRemove();
		}
		if(pnl.vpath.type==3)	//Remove Local Net
		{
			VNet vnet=(VNet)pnl.vpath;
			vnet.doVNetRemove();
		}
		// Type 2 paths are neither removed from VPathManager nor saved.
		if(pnl.vpath.type!=2)
		{
			VPathManager vpMan=VPathManager.sharedInstance();
			vpMan.del(pnl.vpath);
			vpMan.save();
		}
		
		pnlVPathList.remove(pnl);
		updatePnlList();
    }
}
