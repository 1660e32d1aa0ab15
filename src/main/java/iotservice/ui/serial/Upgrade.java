/*
 * Modal dialog that upgrades a serial device's firmware in one of two ways. On the first tab, the
 * Upgrade button calls sendUpgrade, which puts the device into command mode if needed and sends
 * cmd_UPGRADE; its success callback then has _doUpgrade run doXmodem on delayTimer. doXmodem
 * switches the port to 115200, sends the chosen file over Xmodem and restores the device's own
 * port settings. On the second tab, shown only for GUart products, a URL is confirmed and passed
 * to cmd_GOTA by sendGota, and GotaCallback reports the result. The Upgrade button's text (upgrade
 * or stop) records whether an Xmodem transfer is running.
 */
package iotservice.ui.serial;

import common.Callback;

import iotservice.device.DevType;
import iotservice.device.serial.DeviceSerial;
import iotservice.device.serial.Xmodem;
import iotservice.itf.serial.SerialItf;
import iotservice.ui.DlgAlert;
import iotservice.ui.Waiting;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import util.EUtil;
import util.Lang;

public class Upgrade extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField txtFileName;
	private JProgressBar progressDevice;
	/**
	 * Package-visible so that GotaCallback can re-enable it. Its label is compared against Lang
	 * strings to decide between starting and stopping.
	 */
	JButton btnUpgrade;
	private JTabbedPane tabbedPane;
	private JProgressBar progressGuart;
	private DeviceSerial device;
	

	/**
	 * Create the dialog.
	 */
	public Upgrade(Rectangle bounds, DeviceSerial dev) {
		device = dev;
		
		setTitle(Lang.UPGRADE[Lang.lang]);
		// The fixed size set here is what updateBounds reads to centre the dialog over the
		// caller's bounds.
		setBounds(100, 100, 529, 262);
		updateBounds(bounds);
		setModal(true);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		{
			btnUpgrade = new JButton(Lang.UPGRADE[Lang.lang]);
			
			btnUpgrade.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Index 0 is the file tab and index 1 is the URL tab. Index 1 exists only when
					// the URL tab was added below.
					int idx = tabbedPane.getSelectedIndex();
					if(idx == 0){
						if(btnUpgrade.getText().equals(Lang.UPGRADE[Lang.lang])){
							String fn = txtFileName.getText();
							if(EUtil.isBlank(fn)){
								DlgAlert alert = new DlgAlert(getBounds(), 1,
										Lang.ALERT[Lang.lang], Lang.ALERTINPUTFILE[Lang.lang],
										null);
								alert.setVisible(true);
								return;
							}
							// sendUpgrade only starts the command chain, and the transfer happens
							// later in callbacks. The label switches to the stop text at once, so
							// a second click stops the transfer instead of starting another.
							sendUpgrade();
							
							btnUpgrade.setText(Lang.STOPUPGRADE[Lang.lang]);
						}else{
							Xmodem xmodem = Xmodem.sharedInstance();
							// Raises the shared Xmodem stop flag, then waits 500 ms so that the
							// sending thread can notice the flag before the label is reset.
							xmodem.setStop(true);
							EUtil.sleep(500);
							btnUpgrade.setText(Lang.UPGRADE[Lang.lang]);
						}
					}else if(idx == 1 && btnUpgrade.getText().equals(Lang.UPGRADE[Lang.lang])){
						String fn = txtFirmwareUrl.getText();
						if(EUtil.isBlank(fn)){
							DlgAlert alert = new DlgAlert(getBounds(), 1,
									Lang.ALERT[Lang.lang], Lang.ALERTINPUTURL[Lang.lang],
									null);
							alert.setVisible(true);
							return;
						}
						DlgAlert dlg = new DlgAlert(getBounds(),3,Lang.CONFIRM[Lang.lang], Lang.ALERTUPGRADE4G[Lang.lang],null);
						dlg.setVisible(true);
						if(dlg.isCaneled == false){
							// After confirmation, sendGota runs on a Timer thread after 100 ms
							// rather than inside this click handler.
							Timer timer = new Timer();
							timer.schedule(new TimerTask(){
								public void run() {
									sendGota();
								}
							}, 100);
						}
						
					}
				}
			});
			btnUpgrade.setBounds(256, 174, 113, 27);
			contentPanel.add(btnUpgrade);
		}
		{
			JButton btnClose = new JButton(Lang.CLOSE[Lang.lang]);
			btnClose.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Closing during a file transfer first stops Xmodem, waits, and sends cmd_Z to
					// the device before hiding the dialog.
					if(tabbedPane.getSelectedIndex() == 0 && btnUpgrade.getText().equals(Lang.STOPUPGRADE[Lang.lang])){
						Xmodem xmodem = Xmodem.sharedInstance();
						xmodem.setStop(true);
						EUtil.sleep(500);
						device.cmd_Z(null);
					}
					setVisible(false);
				}
			});
			btnClose.setBounds(383, 174, 113, 27);
			contentPanel.add(btnClose);
		}
		
		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.setBounds(14, 13, 484, 148);
		contentPanel.add(tabbedPane);
		
		JPanel panel = new JPanel();
		tabbedPane.addTab(Lang.DEVICEFIRMWARE[Lang.lang], null, panel, null);
		panel.setLayout(null);
		
		JLabel lblNewLabel = new JLabel("" + Lang.FILENAME[Lang.lang] + ":");
		lblNewLabel.setBounds(16, 17, 94, 18);
		panel.add(lblNewLabel);
		
		txtFileName = new JTextField();
		txtFileName.setBounds(98, 14, 272, 24);
		panel.add(txtFileName);
		txtFileName.setColumns(10);
		
		JButton btnSelect = new JButton(Lang.SELECT[Lang.lang]);
		
		btnSelect.setBounds(384, 13, 63, 27);
		panel.add(btnSelect);
		
		progressDevice = new JProgressBar();
		progressDevice.setBounds(14, 69, 433, 14);
		panel.add(progressDevice);
		progressDevice.setStringPainted(true);
		
		JPanel panel_1 = new JPanel();
		// panel_1 is always built but is added as a tab only for GUart products, so other devices
		// never reach the URL branch.
		if(DevType.isGUart(dev.device.status.productID)){			
			tabbedPane.addTab(Lang.GUARTFIRMWARE[Lang.lang], null, panel_1, null);
		}
		panel_1.setLayout(null);
		
		JLabel label = new JLabel("" + Lang.NOWVERV[Lang.lang] + ":");
		label.setBounds(24, 13, 122, 18);
		panel_1.add(label);
		
		JLabel lblGver = new JLabel("");
		lblGver.setHorizontalAlignment(SwingConstants.RIGHT);
		lblGver.setBounds(160, 13, 156, 18);
		panel_1.add(lblGver);
		// Shows the version already cached in the device status. Read refreshes it.
		lblGver.setText(dev.device.status.gver);
		
		JLabel lblUrl = new JLabel("URL:");
		lblUrl.setBounds(24, 44, 72, 18);
		panel_1.add(lblUrl);
		
		txtFirmwareUrl = new JTextField();
		txtFirmwareUrl.setBounds(105, 44, 360, 24);
		panel_1.add(txtFirmwareUrl);
		txtFirmwareUrl.setColumns(10);
		
		progressGuart = new JProgressBar();
		progressGuart.setStringPainted(true);
		progressGuart.setBounds(14, 89, 451, 14);
		panel_1.add(progressGuart);
		
		JButton btnRead = new JButton(Lang.READ[Lang.lang]);
		btnRead.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The label takes status.gver right after this call returns, so it shows whatever
				// the call left there.
				dev.sycCmdGet_GVER();
				lblGver.setText(dev.device.status.gver);
			}
		});
		btnRead.setBounds(352, 9, 113, 27);
		panel_1.add(btnRead);
		
		// The file field changes only when the chooser returns a non-blank path, so cancelling
		// keeps the previous entry.
		btnSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String fileName = getFileName();
				if(!EUtil.isBlank(fileName))
					txtFileName.setText(fileName);
			}
		});
	}
	
	/**
	 * Centres the dialog over the given rectangle, keeping the current size and clamping to zero.
	 * For example, a centre of (400, 300) with a 529x262 dialog gives left 136 and top 169, while
	 * a centre x of 200 would give -64, so left becomes 0.
	 */
	private void updateBounds(Rectangle bounds){
		Rectangle boudNow = this.getBounds();
		int centx = (int) bounds.getCenterX();
		int centy = (int) bounds.getCenterY();
		
		int width = (int) boudNow.getWidth();
		int height = (int) boudNow.getHeight();
		int left = ((centx - width / 2) > 0) ? (centx - width / 2) : 0;
		int top = ((centy - height / 2) > 0) ? (centy - height / 2) : 0;
		this.setBounds(left, top, width, height);

	}
	

	/**
	 * Opens a files-only chooser in the work home's data folder. Returns the absolute path on
	 * approval, or "" on cancel or when no file is selected.
	 */
	private String getFileName(){
		JFileChooser jfc=new JFileChooser();
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		String workHome = EUtil.getWorkHome();
		File dir = new File(workHome + "/data/");
		jfc.setCurrentDirectory(dir);
		
		int state = jfc.showDialog(new JLabel(), Lang.SELECT[Lang.lang]);
        if (state == JFileChooser.APPROVE_OPTION) {
	        File file = jfc.getSelectedFile();
	        if (file != null) {
	        	String name = file.getAbsolutePath();
	            return name;
	        }
	    }
        return "";
    }	
	
	/**
	 * Reads the file one byte at a time while available() reports data, into a 1 MiB buffer that
	 * doubles when full. For example, a 1.5 MiB file grows the buffer once, to 2 MiB. Returns an
	 * exact-length copy, or null if opening or reading throws.
	 */
	private byte[] readFile(String fileName){
		DataInputStream in = null;
		byte[] b = new byte[1048576];
		int len = 0;
		
		try {
			in = new DataInputStream(new FileInputStream(fileName));
			while(in.available() > 0){
				byte c = in.readByte();
				if(len == b.length)
					b = Arrays.copyOf(b, b.length * 2);
				b[len] = c;
				len++;
			}
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		byte[] ret = new byte[len];
		System.arraycopy(b, 0, ret, 0, len);
		
		return ret;
	}
	
	/**
	 * Runs on delayTimer's thread. It reconnects the port for the transfer, sends the file, resets
	 * the button label and reconnects with the device's saved settings. The restore happens
	 * whatever the result, so the port always goes back to the device's configured settings after
	 * an attempt.
	 */
	private void doXmodem(){
		//Set com to 115200 Enter xmodem mode!
		SerialItf serialItf = SerialItf.sharedInstance();
		serialItf.disconnect();
		// Transfer settings: 115200 baud, 8 data bits, 1 stop bit, no parity, on the device's COM
		// port.
		serialItf.set(device.pcCOM, 115200, 8, 1, "None");
		if (serialItf.connect()) {
            ELog.Log(0, "UART Reconnect to 115200!");
        } else {
        	ELog.Log(0, "UART Reconnect Failed!");
        }
		
		String fileName = txtFileName.getText();
		byte[] data = readFile(fileName);

		Xmodem xmodem = Xmodem.sharedInstance();
		System.out.println("Send data len=" + (data == null ? 0 : data.length));
		// A null file is treated like a failed send. The last argument tells Xmodem whether the
		// product is an RS-485 type.
		if(data != null && xmodem.send(data, data.length, progressDevice, DevType.is485(device.device.status.productID) )){
			System.out.print("Finished!!!!");
		}else{
			System.out.print("Upgrade failed!!!!");
		}
		
		btnUpgrade.setText(Lang.UPGRADE[Lang.lang]);
		
		serialItf.disconnect();
		// Uses the device's own pc* settings, so later commands talk to the device the same way as
		// before the upgrade.
		serialItf.set(device.pcCOM, device.pcBaudrate, device.pcDatabits, device.pcStopbits, device.pcParity);
		if (serialItf.connect()) {
            ELog.Log(0, "UART Reconnect to " + device.pcBaudrate + "!");
        } else {
        	ELog.Log(0, "UART Reconnect Failed!");
        }
	}
	
	/** 4G模块升级 GOTA */
	final void sendGota(){
		// The callback is created before the URL check. It is only passed on when cmd_GOTA is
		// actually sent.
		final Callback gotacb = new GotaCallback(this);
		final String url = txtFirmwareUrl.getText();
		// Hands the URL tab's progress bar to the device so it can report GOTA progress.
		device.setProgressGuart(progressGuart);
		if(EUtil.isBlank(url)){
			DlgAlert dlg = new DlgAlert(getBounds(),1,Lang.ALERT[Lang.lang], Lang.INPUTURL[Lang.lang],null);
			dlg.setVisible(true);
			return;
		}
		// If the device is already in command mode, GOTA is sent directly. Otherwise cmdGetinCmd
		// runs first, and GOTA is sent only from its success callback.
		if(device.isIncmd()){
			// Stays disabled until GotaCallback re-enables it, which blocks repeat sends while one
			// is pending.
			btnUpgrade.setEnabled(false);
			device.cmd_GOTA(url,gotacb);
		}else{
			device.cmdGetinCmd(new Callback() {
				public void cb(boolean state) {
					if(state){
						btnUpgrade.setEnabled(false);
						device.cmd_GOTA(url,gotacb);
					}else{
						ELog.Log(0, "GetinCmd OK!");
					}	
				}
			});
		}
	}

	/**
	 * Shows a waiting view with a 5000 argument. Every callback branch below hides it, so the view
	 * closes whether entering command mode or cmd_UPGRADE succeeds or fails.
	 */
	private void sendUpgrade(){
		Waiting.showView(getBounds(), 5000, null, "");
		if(device.isIncmd()){
			device.cmd_UPGRADE(new Callback() {
				public void cb(boolean state) {
					Waiting.hideView();
					if(state){
						System.out.println("start to Upgrade!");
						_doUpgrade();					
					}else{
						ELog.Log(0, "cmdUpgrade failed!");
					}
				}
			});
		}else{
			device.cmdGetinCmd(new Callback() {
				public void cb(boolean state) {
					if(state){
						System.out.println("GetinCmd OK!");
						device.cmd_UPGRADE(new Callback() {
							public void cb(boolean state) {
								Waiting.hideView();
								if(state){
									System.out.println("start to Upgrade!");
									_doUpgrade();					
								}else{
									ELog.Log(0, "cmdUpgrade failed!");
								}
							}
						});
					}else{
						ELog.Log(0, "GetinCmd OK!");
						Waiting.hideView();
					}	
				}
			});
		}
	}
	
	/**
	 * One timer per dialog, reused for each upgrade attempt.
	 */
	private Timer delayTimer = new Timer();
	/**
	 * Defers doXmodem by 100 ms onto delayTimer's thread, so the device callback returns before
	 * the long transfer begins.
	 */
	private void _doUpgrade(){
		System.out.println("_doUpgrade");
		delayTimer.schedule(new TimerTask() {
			public void run() {
				doXmodem();					
			}
		}, 100);
	}
	private JTextField txtFirmwareUrl;
}
