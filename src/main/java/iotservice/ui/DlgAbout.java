package iotservice.ui;

import iotservice.IOTService;
import iotservice.main.Resource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import util.EUtil;
import util.Lang;

public class DlgAbout extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();

	/**
	 * Create the dialog.
	 */
	public DlgAbout(Rectangle bounds) {
		setResizable(false);
		setTitle(Lang.ABOUTUS[Lang.lang]);
		setModal(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold + IOTService.title_pic));
		setBounds(100, 100, 420, 230);
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), this.getBounds()));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		JLabel lblLogo = new JLabel("");
		lblLogo.setIcon(new ImageIcon(Resource.resFold + IOTService.title_pic));
		lblLogo.setBounds(24, 30, 64, 64);
		contentPanel.add(lblLogo);
		
		JLabel lblName = new JLabel(Lang.EPTOOL[Lang.lang]);
		lblName.setFont(lblName.getFont().deriveFont(Font.BOLD, 16f));
		lblName.setBounds(110, 24, 280, 24);
		contentPanel.add(lblName);
		
		JLabel lblVersion = new JLabel("V " + IOTService.version);
		lblVersion.setBounds(110, 56, 280, 18);
		contentPanel.add(lblVersion);
		
		JLabel lblCompany = new JLabel(Lang.HIFLYING[Lang.lang]);
		lblCompany.setBounds(110, 86, 280, 18);
		contentPanel.add(lblCompany);
		
		JLabel lblUrl = new JLabel(Lang.HIFLYINGURL[Lang.lang]);
		lblUrl.setBounds(110, 112, 280, 18);
		contentPanel.add(lblUrl);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton closeButton = new JButton(Lang.CLOSE[Lang.lang]);
				closeButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						DlgAbout.this.setVisible(false);
					}
				});
				closeButton.setActionCommand("Close");
				buttonPane.add(closeButton);
				getRootPane().setDefaultButton(closeButton);
			}
		}
	}

}
