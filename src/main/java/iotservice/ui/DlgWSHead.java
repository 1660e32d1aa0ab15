/*
 * A modal dialog that edits the WebSocket ping time, path and protocol of a SockSetup in place.
 * The constructor builds a fixed-position form and centres it on the caller's bounds through
 * EUtil.uiBoundFit. It then calls init to copy the current SockSetup values into the fields.
 * Confirm runs updateCheck first, and only if both length checks pass does it write the three
 * values back into the same SockSetup object and hide the dialog. Cancel hides the dialog without
 * writing anything.
 */
package iotservice.ui;

import iotservice.device.setup.SockSetup;
import iotservice.main.Resource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import util.EUtil;
import util.Lang;

public class DlgWSHead extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField txtPingTime;
	private JTextField txtWSPath;
	private JTextField txtWSProtocol;

	public DlgWSHead(Rectangle bounds, SockSetup sock) {
		
		setTitle(Lang.WEBSOCKEDIT[Lang.lang]);
		setModal(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold+"iot_title.png"));
		// This call fixes the dialog's size first, because the next line passes getBounds() to
		// EUtil.uiBoundFit along with the centre of the caller's rectangle.
		setBounds(100, 100, 465, 227);
		
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), getBounds()));
		
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout, every component is placed by its own setBounds call, so resizing the
		// dialog means editing those coordinates by hand.
		contentPanel.setLayout(null);
		
		JLabel lblPingTime = new JLabel(Lang.PINGTIME[Lang.lang]+":");
		lblPingTime.setBounds(14, 24, 98, 18);
		contentPanel.add(lblPingTime);
		
		JLabel lblWsPath = new JLabel(Lang.Path[Lang.lang]+":");
		lblWsPath.setBounds(14, 55, 98, 18);
		contentPanel.add(lblWsPath);
		
		JLabel lblWsProtocol = new JLabel(Lang.PROTO[Lang.lang]+":");
		lblWsProtocol.setBounds(14, 86, 98, 18);
		contentPanel.add(lblWsProtocol);
		
		txtPingTime = new JTextField();
		txtPingTime.setBounds(142, 21, 282, 24);
		contentPanel.add(txtPingTime);
		txtPingTime.setColumns(10);
		
		txtWSPath = new JTextField();
		txtWSPath.setColumns(10);
		txtWSPath.setBounds(142, 52, 282, 24);
		contentPanel.add(txtWSPath);
		
		txtWSProtocol = new JTextField();
		txtWSProtocol.setColumns(10);
		txtWSProtocol.setBounds(142, 83, 282, 24);
		contentPanel.add(txtWSProtocol);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton(Lang.CONFIRM[Lang.lang]);
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						if(!updateCheck())
							return;
						
						// The values reach the caller only through the shared SockSetup object.
						// The ping time text goes through EUtil.strToi, and the two strings are
						// stored as typed.
						sock.pingTime = EUtil.strToi(txtPingTime.getText());
						sock.wsPath = txtWSPath.getText();
						sock.wsProtocol = txtWSProtocol.getText();
						
						setVisible(false);
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// Pressing Enter in any field triggers the confirm handler, so it goes through the
				// same validation.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton(Lang.CANCEL[Lang.lang]);
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						setVisible(false);
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
		
		// This must run after the three text fields exist, because init writes into them.
		init(sock);
	}
	
	private void init(SockSetup sock) {
		// The concatenation turns the int ping time into its decimal text.
		txtPingTime.setText(""+sock.pingTime);
		txtWSPath.setText(sock.wsPath);
		txtWSProtocol.setText(sock.wsProtocol);
	}
	
	/**
	 * Path is checked first and then protocol, each with a length from 1 to 128. The first failure
	 * shows its own alert and returns false, so only one message appears per click. The ping time
	 * field is not checked here.
	 */
	private boolean updateCheck() {
		boolean check = DlgAlert.textCheckString(txtWSPath, 1, 128);
		if(!check) {
			String word = String.format("Length of Path shall:>0 <=%d",128);
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		
		check = DlgAlert.textCheckString(txtWSProtocol, 1, 128);
		if(!check) {
			String word = String.format("Length of Protocol shall:>0 <=%d",128);
			DlgAlert.showCheckAlert(word, getBounds());
			return false;
		}
		
		return true;
	}
}
