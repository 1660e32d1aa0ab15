package iotservice.ui;

import iotservice.main.Resource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import util.EUtil;
import util.Lang;

//type 1: alert with OK, 2: information with OK, 3: Confirm + Cancel
public class DlgAlert extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private DlgAlertCB cb;
	public boolean isCaneled = true;

	public DlgAlert(Rectangle bounds, int type, String title, String word, DlgAlertCB cb) {
		this.cb = cb;
		setResizable(false);
		setTitle(title);
		setModal(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold + "iot_title.png"));
		setBounds(100, 100, 400, 200);
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), this.getBounds()));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout());

		JTextArea txtWord = new JTextArea(word);
		txtWord.setEditable(false);
		txtWord.setLineWrap(true);
		txtWord.setWrapStyleWord(true);
		txtWord.setOpaque(false);
		contentPanel.add(txtWord, BorderLayout.CENTER);

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		JButton okButton = new JButton(type == 3 ? Lang.CONFIRM[Lang.lang] : "OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				answer(1);
			}
		});
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		getRootPane().setDefaultButton(okButton);

		if (type == 3) {
			JButton cancelButton = new JButton(Lang.CANCEL[Lang.lang]);
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					answer(0);
				}
			});
			cancelButton.setActionCommand("Cancel");
			buttonPane.add(cancelButton);
		}

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				answer(0);
			}
		});
	}

	private void answer(int state) {
		isCaneled = (state != 1);
		setVisible(false);
		if (cb != null) {
			cb.cb(state);
		}
	}

	public static void showCheckAlert(String word, Rectangle bounds) {
		DlgAlert dlg = new DlgAlert(bounds, 1, Lang.ALERTERROR[Lang.lang], word, null);
		dlg.setVisible(true);
	}

	//length of the text in [min, max]
	public static boolean textCheckString(JTextField txt, int min, int max) {
		int len = txt.getText().length();
		return len >= min && len <= max;
	}

	//an integer in [min, max]
	public static boolean textCheckNumber(JTextField txt, int min, int max) {
		Integer v = EUtil.strToInt(txt.getText());
		return v != null && v >= min && v <= max;
	}

	public static boolean textCheckIP(JTextField txt) {
		return EUtil.isIpAddress(txt.getText().trim());
	}

	//length in characters, or in bytes when the text is hex
	public static boolean textCheckHexString(JTextField txt, int min, int max) {
		if (textCheckString(txt, min, max)) {
			return true;
		}
		int bytes = txt.getText().length() / 2;
		return textIsHexString(txt) && bytes >= min && bytes <= max;
	}

	public static boolean textCheckHexByte(JTextField txt) {
		return txt.getText().trim().matches("(0[xX])?[0-9a-fA-F]{1,2}");
	}

	public static boolean textIsHexString(JTextField txt) {
		String s = txt.getText().trim();
		return s.length() > 0 && s.length() % 2 == 0 && s.matches("[0-9a-fA-F]+");
	}
}
