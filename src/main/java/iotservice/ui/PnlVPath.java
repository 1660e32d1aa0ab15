/*
 * A fixed-layout card that shows one virtual path and lets the user delete it. setVPath stores the
 * path, casts it by its numeric type to VCom (0), VThrough (1), VPathD2D (2) or VNet (3), and
 * fills four labels from HTML templates with %TOKEN% placeholders. updateStatis later refreshes
 * only the RX/TX info label from the stored vpath. Deleting asks for confirmation in a DlgAlert
 * and then calls DlgVPathList.removePnl.
 */
package iotservice.ui;

import iotservice.device.vpath.VCom;
import iotservice.device.vpath.VNet;
import iotservice.device.vpath.VPath;
import iotservice.device.vpath.VPathD2D;
import iotservice.device.vpath.VThrough;
import iotservice.main.Resource;

import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import util.EUtil;
import util.Lang;

public class PnlVPath extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * The tokens are mostly filled with String.replaceAll, which reads "$" and "\" in the inserted
	 * text as replacement syntax. The VNet branch uses replace, which inserts text literally.
	 */
	private static String wordVPathName = "<html>%VPTYPE%:<font color='blue'>%SOCKNAME%<font></html>";
	private static String wordRoutTo = "<html>%ROUTTO%:%SOCKNAME%,%STATE%</html>";
	private static String wordVComInfo = "<html>COM%ID%<br />RX:%RX%,TX:%TX%</html>";

	private static String wordVThInfo = "<html>%SOCKPROTO%,%ADDR%%PORT%<br />RX:%RX%,TX:%TX%</html>";
	private static String wordVNetInfo = "<html>%VNETIP%/%VNETMASK%<br />RX:%RX%,TX:%TX%</html>";
	private JLabel lblVPathName;
	private JLabel lblDevMac;
	private JLabel lblVPathInfo;
	private JLabel lblRoutTo;
	/**
	 * This holds the panel itself so the mouse listener can hand it to removePnl.
	 */
	private PnlVPath instance = null;
	private JLabel lblDel;
	/**
	 * The name shown in the removal prompt; it stays empty until setVPath runs.
	 */
	private String vpathName = "";
	public VPath vpath = null;
	public PnlVPath(final DlgVPathList vpList) {
		
		instance = this;
		setLayout(null);
		
		lblVPathName = new JLabel("VCOM:");
		lblVPathName.setFont(new Font("\u5fae\u8f6f\u96c5\u9ed1", Font.PLAIN, 18));
		lblVPathName.setBounds(14, 13, 211, 18);
		add(lblVPathName);
		
		lblDevMac = new JLabel("ACCF23000001");
		lblDevMac.setBounds(14, 44, 113, 18);
		add(lblDevMac);
		
		lblVPathInfo = new JLabel( "");
		lblVPathInfo.setBounds(139, 38, 268, 35);
		add(lblVPathInfo);
		
		lblRoutTo = new JLabel("Rout to");
		lblRoutTo.setBounds(239, 13, 168, 18);
		add(lblRoutTo);
		
		lblDel = new JLabel("");
		lblDel.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Disabling on press and re-enabling on release gives the icon a pressed look, and
				// the action runs only on release.
				lblDel.setEnabled(false);
			}
			@Override
			public void mouseReleased(MouseEvent e) {
				lblDel.setEnabled(true);
				String word = String.format(Lang.ALERTREMOVEVPATH[Lang.lang], vpathName);
				// Reading isCaneled right after setVisible relies on the alert blocking until it
				// is closed; mode 3 and the list's bounds are passed straight to DlgAlert.
				DlgAlert dlg = new DlgAlert( vpList.getBounds(), 3, Lang.ALERTCONFIRM[Lang.lang], word, null);
				dlg.setVisible(true);
				// Only a confirmed answer removes the panel; cancelling leaves everything as it
				// was.
				if( dlg.isCaneled==false ) {
					//remove this module
					vpList.removePnl(instance);
				}
			}
		});
		lblDel.setHorizontalAlignment(SwingConstants.CENTER);
		lblDel.setIcon(new ImageIcon(Resource.resFold + "del1.png"));
		lblDel.setBounds(443, 13, 43, 49);
		add(lblDel);
	}
	
	public void setVPath( VPath vp ){
		vpath = vp;
		if( vp.type==0 ) {
			VCom vcom = (VCom) vp;
			// Only state 4 counts as connected. A connected path with supportPLC gets the
			// high-speed prefix, giving text like HIGHSPEED-CONNECTED in the current language.
			String state = vcom.state==4 ? Lang.CONNECTED[Lang.lang] :  Lang.DISCONNECT[Lang.lang];
			if( vcom.supportPLC&&vcom.state==4 ) {
				state = Lang.HIGHSPEED[Lang.lang] +"-"+ state;
			}
			lblVPathName.setText( wordVPathName.replaceAll( "%VPTYPE%", Lang.VCOM[Lang.lang]).replaceAll("%SOCKNAME%", vcom.sockName));
			lblDevMac.setText( vcom.devMac);
			lblVPathInfo.setText( wordVComInfo.replaceAll( "%ID%", vcom.comNo + "").replaceAll("%RX%", vcom.getStatisRecv() +"").replaceAll("%TX%", vcom.getStatisSend() +""));
			lblRoutTo.setText( wordRoutTo.replaceAll( "%ROUTTO%", Lang.ROUT[Lang.lang]).replaceAll("%SOCKNAME%", vcom.rout ).replaceAll("%STATE%", state));
		} else if( vp.type==3) {
			VNet vnet = (VNet) vp;
			String state = vnet.state==4 ? Lang.CONNECTED[Lang.lang] :  Lang.DISCONNECT[Lang.lang];
			if( vnet.supportPLC&&vnet.state==4 ) {
				state = Lang.HIGHSPEED[Lang.lang] +"-"+ state;
			}
			lblVPathName.setText( wordVPathName.replaceAll( "%VPTYPE%", Lang.VNET[Lang.lang]).replaceAll("%SOCKNAME%", vnet.sockName));
			lblDevMac.setText( vnet.devMac);
			// A virtual network shows its PLC IP where other types show a route and state.
			lblRoutTo.setText( "PLC IP:" + vnet.plcIp);
			lblVPathInfo.setText( wordVNetInfo.replace( "%VNETIP%", vnet.vnetIp).replace("%VNETMASK%", vnet.vnetMask).replace("%RX%", vnet.getStatisRecv() +"").replace("%TX%", vnet.getStatisSend() +""));
		} else if( vp.type==1) {
			VThrough vth = (VThrough) vp;
			
			String state = "";
			if( vth.state==4) {
				state = Lang.CONNECTED[Lang.lang];
				// For a connected through path, a failed socket check overrides both the connected
				// text and the high-speed prefix.
				if( vth.isVthSockOK()==false ) {
					state = Lang.SOCKFAIL[Lang.lang];
				} else if( vth.supportPLC ){
					state = Lang.HIGHSPEED[Lang.lang] +"-"+ state;
				}
			} else{
				state = Lang.DISCONNECT[Lang.lang];
			}
			// connType 1 shows as TCP_CLIENT and 0 as TCP_SERVER; any other value shows as UDP.
			String connType = "UDP";
			if( vth.connType==1 ) {
				connType = "TCP_CLIENT";
			} else if( vth.connType==0 ) {
				connType = "TCP_SERVER";
			}
			
			lblVPathName.setText( wordVPathName.replaceAll( "%VPTYPE%", Lang.VPATH[Lang.lang]).replaceAll("%SOCKNAME%", vth.sockName));
			lblDevMac.setText( vth.devMac);
			lblVPathInfo.setText( wordVThInfo.replaceAll( "%RX%", vth.getStatisRecv() +"").replaceAll("%TX%", vth.getStatisSend() +"").replaceAll("%SOCKPROTO%", connType +"").replaceAll("%ADDR%", vth.servAddr+",").replaceAll("%PORT%", vth.servPort+""));
			lblRoutTo.setText( wordRoutTo.replaceAll( "%ROUTTO%", Lang.ROUT[Lang.lang]).replaceAll("%SOCKNAME%", vth.rout ).replaceAll("%STATE%", state));
		} else if( vp.type==2) {
			VPathD2D vdd = (VPathD2D) vp;
			lblVPathName.setText( wordVPathName.replaceAll( "%VPTYPE%", Lang.VPD2D[Lang.lang]).replaceAll("%SOCKNAME%", vdd.sockName));
			lblDevMac.setText( vdd.devMac);
			lblRoutTo.setText( wordRoutTo.replaceAll( "%ROUTTO%", Lang.ROUT[Lang.lang]).replaceAll("%SOCKNAME%", vdd.rout ).replaceAll("%STATE%", ""));
			
			// The text starts from the slave label and appends each destination MAC, adding a
			// semicolon only when the text so far is not blank. For example, label S with MACs A
			// and B gives S;A;B.
			String info = Lang.VPSLAVE[Lang.lang];
			for (int i = 0; i < vdd.desMacList.length; i++) {
				if( EUtil.isBlank( info)==false ) {
					info = info + ";";
				}
				info +=  vdd.desMacList[i];
			}
			lblVPathInfo.setText( "<html>"+ info + "</html>");
		}
		// Any other type value leaves every label unchanged, but vp and its name are still stored.
		vpathName = vp.sockName;
	}
	
	public void updateStatis() {
		VPath vp = vpath;
		// A null path, or one with state below 4, returns at once and keeps the counters last
		// shown.
		if( vp==null || vp.state<4) {
			return ;
		}
		// Only COM and through paths get live counters here; VNet and device-to-device info stays
		// as setVPath left it.
		if( vp.type==0 ) {
			VCom vcom = (VCom) vp;
			lblVPathInfo.setText( wordVComInfo.replaceAll( "%ID%", vcom.comNo + "").replaceAll("%RX%", vcom.getStatisRecv() +"").replaceAll("%TX%", vcom.getStatisSend() +""));
		} else if( vp.type==1) {
			VThrough vth = (VThrough) vp;
			String connType = "UDP";
			if( vth.connType==1 ) {
				connType = "TCP_CLIENT";
			} else if( vth.connType==0 ) {
				connType = "TCP_SERVER";
			}
			lblVPathInfo.setText( wordVThInfo.replaceAll( "%RX%", vth.getStatisRecv() +"").replaceAll("%TX%", vth.getStatisSend() +"").replaceAll("%SOCKPROTO%", connType +"").replaceAll("%ADDR%", vth.servAddr+",").replaceAll("%PORT%", vth.servPort+""));
		}
	}
}
