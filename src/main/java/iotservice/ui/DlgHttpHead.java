/*
 * Modal dialog that edits the HTTP request settings held in a SockSetup: method, HTTP version,
 * path and extra header lines. The constructor fills each control from the sock fields. Only the
 * confirm button writes the controls back into that same object before hiding the dialog, while
 * cancel hides it without touching sock. Extra headers are kept CRLF-separated in sock.httpOther
 * but shown one per line in the text area, so setFieldOther converts them on load and
 * getFieldOther converts them back on confirm.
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

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import util.EUtil;
import util.Lang;

public class DlgHttpHead extends JDialog
{
	private static final long	serialVersionUID	= 1L;
	private final JPanel		contentPanel		= new JPanel();
	private JTextField			txtPath;
	/**
	 * Self-reference used by the anonymous button listeners to hide the dialog.
	 */
	private DlgHttpHead			instance			= null;

	public DlgHttpHead(Rectangle bounds, SockSetup sock)
	{
		instance = this;
		setResizable(false);
		setTitle(Lang.HTTPSETUP[Lang.lang]);
		// Modal, so showing the dialog blocks the caller until a button hides it; the caller can
		// then read the updated sock.
		setModal(true);
		this.setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold + "iot_title.png"));

		setBounds(100, 100, 407, 288);
		// Starts from a 407x288 size and passes the centre of the caller's bounds plus that size
		// to EUtil.uiBoundFit, whose result becomes the final bounds.
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), getBounds()));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout, every control below is placed by its own setBounds call.
		contentPanel.setLayout(null);
		{
			JLabel lblNewLabel = new JLabel(Lang.TYPE[Lang.lang] + ":");
			lblNewLabel.setBounds(30, 21, 51, 15);
			contentPanel.add(lblNewLabel);
		}
		JComboBox<String> combType = new JComboBox<String>();
		{
			combType.setModel(new DefaultComboBoxModel<String>(new String[] {"GET", "POST"}));
			combType.setBounds(87, 18, 100, 21);
			contentPanel.add(combType);

			// Only an exact "GET" selects GET; null or any other value, including "get", selects
			// POST.
			if (sock.httpType != null && sock.httpType.equals("GET"))
				combType.setSelectedIndex(0);
			else
				combType.setSelectedIndex(1);
		}
		{
			JLabel lblPath = new JLabel(Lang.Path[Lang.lang] + ":");
			lblPath.setBounds(30, 52, 51, 15);
			contentPanel.add(lblPath);
		}
		{
			txtPath = new JTextField();
			txtPath.setBounds(87, 49, 279, 21);
			contentPanel.add(txtPath);
			txtPath.setColumns(10);

			if (sock.httpPath != null)
				txtPath.setText(sock.httpPath);
		}
		{
			JLabel lblVersion = new JLabel(Lang.Version[Lang.lang] + ":");
			lblVersion.setBounds(197, 21, 51, 15);
			contentPanel.add(lblVersion);
		}

		JTextArea txtOther = new JTextArea();
		{
			txtOther.setRows(5);
			txtOther.setBounds(30, 90, 336, 104);
			contentPanel.add(txtOther);

			if (sock.httpOther != null)
				txtOther.setText(setFieldOther(sock.httpOther));
			else
			{
				txtOther.setText("");
			}
		}
		JComboBox<String> combVersion = new JComboBox<String>();
		{
			combVersion.setModel(new DefaultComboBoxModel<String>(new String[] {"1.0", "1.1"}));
			combVersion.setBounds(266, 18, 100, 21);

			// Likewise only "1.0" selects 1.0; null or any other value shows 1.1.
			if (sock.httpVersion != null && sock.httpVersion.equals("1.0"))
				combVersion.setSelectedIndex(0);
			else
				combVersion.setSelectedIndex(1);
			contentPanel.add(combVersion);
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton(Lang.CONFIRM[Lang.lang]);
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e)
					{
						// Combo text is stored as-is, so after confirming httpType is "GET" or
						// "POST" and httpVersion is "1.0" or "1.1".
						sock.httpType = (String) combType.getSelectedItem();
						sock.httpVersion = (String) combVersion.getSelectedItem();
						sock.httpPath = txtPath.getText();
						sock.httpOther = getFieldOther(txtOther.getText());
						instance.setVisible(false);
					}
				});

				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton(Lang.CANCEL[Lang.lang]);
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e)
					{
						instance.setVisible(false);
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
	}

	// Turns CRLF-separated header lines into text area lines
	private String setFieldOther(String strOther)
	{
		// String.split drops trailing empty strings, so "Host: a\r\nAccept: x\r\n" gives two
		// elements and becomes "Host: a\nAccept: x\n".
		String[] splits = strOther.split("\r\n");
		String str = "";
		int num = splits.length;
		for (int i = 0; i < num; i++)
		{
			str += splits[i] + "\n";
		}

		return str;
	}

	// Turns text area lines back into CRLF-terminated header lines
	private String getFieldOther(String strOther)
	{
		// Inverse of setFieldOther: "Host: a\nAccept: x" becomes "Host: a\r\nAccept: x\r\n", so
		// every line, the last included, ends in CRLF. An empty text area splits into one empty
		// element and yields a single "\r\n".
		String[] splits = strOther.split("\n");
		String str = "";
		int num = splits.length;
		for (int i = 0; i < num; i++)
		{
			str += splits[i] + "\r\n";
		}

		return str;
	}
}
