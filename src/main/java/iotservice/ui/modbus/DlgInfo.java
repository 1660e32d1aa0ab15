/*
 * Small borderless, always-on-top utility window that shows one centered line of text, kept as a
 * single shared instance. sharedInstance creates it on the first call. Later calls only move it to
 * (px, py) at 120x30 and replace the text. Showing it is left to the caller.
 */
package iotservice.ui.modbus;

import java.awt.BorderLayout;
import java.awt.SystemColor;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class DlgInfo extends JDialog {
	private static final long serialVersionUID = 1L;
	private final JPanel contentPane = new JPanel();
	/**
	 * The single window reused by every sharedInstance call.
	 */
	private static DlgInfo instance = null;
	private JLabel lblNewLabel;
	
	public static DlgInfo sharedInstance(int px, int py, String val) {
		if(instance==null) {
			instance = new DlgInfo(px,py,val);
		} else {
			instance.setBounds(px,py,120,30);
			instance.lblNewLabel.setText(val);
		}
		return instance;
	}


	private DlgInfo(int px, int py, String val) {
		setBounds(px,py,120,30);
		
		setAutoRequestFocus(false);
		setAlwaysOnTop(true);
		contentPane.setBackground(SystemColor.info);
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);
		setType(Window.Type.UTILITY);
		getContentPane().setLayout(new BorderLayout());
		
		lblNewLabel = new JLabel("0.0");
		lblNewLabel.setText(val);
		lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		contentPane.add(lblNewLabel, BorderLayout.CENTER);
		
		// Swing only allows setUndecorated while the window is not yet displayable, which is why
		// it is called here in the constructor.
		setUndecorated(true);
	}
}
