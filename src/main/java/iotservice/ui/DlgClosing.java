/*
 * Modal exit prompt with three choices: Confirm calls IOTService.iotExit, Cancel hides the prompt,
 * and the minimize button hides both the prompt and the main window, then shows a tray notice. The
 * constructor records itself in a static field, which the Cancel and minimize handlers use to hide
 * the dialog.
 */
package iotservice.ui;

import iotservice.IOTService;
import iotservice.main.Resource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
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

import util.Lang;

public class DlgClosing extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	
	/**
	 * Holds the most recently constructed dialog. The button handlers hide whichever dialog this
	 * holds, so a newer DlgClosing replaces an older one here.
	 */
	private static DlgClosing instance = null;

	public DlgClosing(Rectangle bounds) {
		instance = this;
		
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold+"iot_title.png"));
		setTitle(Lang.CLOSING[Lang.lang]);
		this.setModal(true);
		int centx = (int) bounds.getCenterX();
		int centy = (int) bounds.getCenterY();
		int width = 375;
		int height = 196;
		// Centres the fixed 375x196 window on the given bounds; a centre of (600,400) puts the
		// top-left corner at (413,302).
		setBounds(centx-width/2, centy-height/2, width, height);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		JLabel lblNewLabel = new JLabel("");
		lblNewLabel.setIcon(new ImageIcon(Resource.resFold+"infomation.png"));
		lblNewLabel.setBounds(56, 45, 32, 32);
		contentPanel.add(lblNewLabel);
		
		JLabel lblNewLabel_1 = new JLabel(Lang.ALERTTOEXIT[Lang.lang]);
		lblNewLabel_1.setBounds(119, 54, 142, 15);
		contentPanel.add(lblNewLabel_1);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton btnConfirm = new JButton(Lang.CONFIRM[Lang.lang]);
				btnConfirm.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						IOTService.iotExit();
					}
				});
				buttonPane.add(btnConfirm);
			}
			{
				JButton btnCancel = new JButton(Lang.CANCEL[Lang.lang]);
				btnCancel.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						DlgClosing.instance.setVisible(false);
					}
				});
				buttonPane.add(btnCancel);
			}
			{
				JButton btnMinimize = new JButton(Lang.MINTOTRAY[Lang.lang]);
				btnMinimize.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						DlgClosing.instance.setVisible(false);
						
						FrameMain fm = FrameMain.sharedInstance();
						// sharedInstance may return null, so the main frame is hidden only when
						// one is returned; the tray notice is shown either way.
						if(fm!=null){
							fm.setVisible(false);
						}
						
						Tray tray =Tray.sharedInstance();
						tray.showInfo();
					}
				});
				buttonPane.add(btnMinimize);
			}
		}
	}
}
