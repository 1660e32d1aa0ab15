/*
 * Side dialog for typing commands to a serial device and keeping a running log of them. Enter in
 * the text field or the send button reads the text, clears the field and passes the text to
 * device.cmdSend. Other code adds lines to the log through addLog. The owner places this dialog
 * with doMove and can first test isStick to see whether it still sits near the owner's right edge.
 * Closing only hides the dialog, so the log is still there when it is shown again.
 */
package iotservice.ui.serial;

import common.Callback;

import iotservice.device.serial.DeviceSerial;
import iotservice.main.Resource;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import util.Lang;

public class DlgATHelper extends JDialog 
{
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField txtCmdSend;
	private JTextArea txtCmdLog;
	private DeviceSerial device;

	/**
	 * Create the dialog.
	 */
	public DlgATHelper(Rectangle bounds, DeviceSerial dev) 
	{
		device = dev;
		setResizable(false);
		// 0 is WindowConstants.DO_NOTHING_ON_CLOSE, so the title bar close button does nothing and
		// the Close button below is the way to hide the dialog.
		setDefaultCloseOperation(0);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold+"iot_title.png"));
		setTitle(Lang.ATCMDHELPER[Lang.lang]);
		setBounds(100, 100, 361, 671);
		// Replaces the bounds set on the line above: the left edge goes to the right edge of the
		// passed bounds, the top is aligned with it, and the size stays 361x671.
		setBounds(bounds.x+bounds.width, bounds.y, 361, 671);
		addComponentListener(new ComponentListener() {
			
			@Override
			public void componentShown(ComponentEvent e) 
			{
			}
			
			@Override
			public void componentResized(ComponentEvent arg0) 
			{
			}
			
			@Override
			public void componentMoved(ComponentEvent arg0) 
			{
			
			}
			
			@Override
			public void componentHidden(ComponentEvent arg0) 
			{
				
			}
		});
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		txtCmdSend = new JTextField();
		txtCmdSend.addKeyListener(new KeyAdapter() 
		{
			@Override
			public void keyPressed(KeyEvent e) 
			{
				// Swing reports Enter as the '\n' key char. The text is read before the field is
				// cleared so that the command is not lost.
				if ( e.getKeyChar()=='\n' )
				{
					String cmd = txtCmdSend.getText();
					txtCmdSend.setText("");
					device.cmdSend(cmd, new Callback(){
						public void cb(boolean state) 
						{
							
						}});					
				}
			}
		});
		txtCmdSend.setBounds(0, 555, 290, 24);
		contentPanel.add(txtCmdSend);
		txtCmdSend.setColumns(10);
		
		JButton btnSend = new JButton(Lang.SEND[Lang.lang]);
		btnSend.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				String cmd = txtCmdSend.getText();
				txtCmdSend.setText("");
				device.cmdSend(cmd, new Callback(){
					public void cb(boolean state) 
					{
						
					}});	
			}
		});
		btnSend.setActionCommand("Cancel");
		btnSend.setBounds(290, 554, 65, 27);
		contentPanel.add(btnSend);
		
		JPanel panel = new JPanel();
		panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panel.setBounds(0, 586, 355, 50);
		contentPanel.add(panel);
		panel.setLayout(null);
		
		JButton btnClear = new JButton(Lang.CLEAR[Lang.lang]);
		btnClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) 
			{
				txtCmdLog.setText("");
				txtCmdLog.setCaretPosition(txtCmdLog.getText().length());
			}
		});
		btnClear.setBounds(43, 13, 113, 27);
		panel.add(btnClear);
		
		JButton btnClose = new JButton(Lang.CLOSE[Lang.lang]);
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) 
			{
				// Hides the dialog instead of disposing it, so the log and the device reference
				// stay for the next setVisible(true).
				setVisible(false);
			}
		});
		btnClose.setBounds(199, 13, 113, 27);
		panel.add(btnClose);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBounds(0, 0, 355, 552);
		contentPanel.add(scrollPane);
		
		txtCmdLog = new JTextArea();
		txtCmdLog.setLineWrap(true);
		scrollPane.setViewportView(txtCmdLog);
	}
	
	/**
	 * Appends the text as given, adding no line break, then moves the caret to the end so that the
	 * scroll pane follows the newest text.
	 */
	public void addLog(String log)
	{
		txtCmdLog.append(log);
		txtCmdLog.setCaretPosition(txtCmdLog.getText().length());
	}
	
	/**
	 * Keeps the current size and only moves the dialog so that its left edge meets the right edge
	 * of bounds and its top matches.
	 */
	public void doMove(Rectangle bounds)
	{
		Rectangle b=getBounds();
		setBounds(bounds.x+bounds.width, bounds.y, b.width, b.height);
	}
	
	/**
	 * True when the right edge of bounds lies 0 to 100 px right of this dialog's left edge and the
	 * top of bounds lies 0 to 100 px below this dialog's top. Example: x=100 and width=500 give an
	 * edge of 600. A dialog at x=520 passes (520 <= 600 <= 620), and one at x=650 fails.
	 */
	public boolean isStick(Rectangle bounds)
	{
		Rectangle b=getBounds();
		if ( bounds.x+bounds.width>=b.x && bounds.x+bounds.width<=b.x+100 &&
			 bounds.y>=b.y && bounds.y<=b.y+100 )
		{
			return true;
		}
		return false;
	}
}
