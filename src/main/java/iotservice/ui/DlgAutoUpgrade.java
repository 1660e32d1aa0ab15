/*
 * Shows a modal prompt for a new version with a progress bar. OK starts AutoUpgrade.doUpgrade on a
 * background timer thread, passing the bar and a callback. On success the callback shows a notice
 * and ends the process. On failure it shows an error unless the run was cancelled. Cancel sets the
 * cancelled flag on the shared AutoUpgrade and hides the dialog, and the callback checks that flag
 * before reporting a failure.
 */
package iotservice.ui;

import common.Callback;

import iotservice.main.AutoUpgrade;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import util.EUtil;
import util.Lang;

public class DlgAutoUpgrade extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();

	/**
	 * Create the dialog.
	 */
	public DlgAutoUpgrade(Rectangle bounds) {
		setModal(true);
		setTitle(Lang.NEWVERSION[Lang.lang]);
		setBounds(100, 100, 545, 217);
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(),bounds.getCenterY(),getBounds()));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		final JLabel label = new JLabel(Lang.ALERTNEWVERSION[Lang.lang]);
		label.setBounds(14, 35, 499, 18);
		contentPanel.add(label);
		
		final JProgressBar progressBar = new JProgressBar();
		progressBar.setStringPainted(true);
		progressBar.setBounds(14, 86, 499, 13);
		contentPanel.add(progressBar);
		progressBar.setValue(0);
		

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		JButton okButton = new JButton(Lang.CONFIRM[Lang.lang]);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new DlgAlert(getBounds(), 2, Lang.INFOMATION[Lang.lang], Lang.ALERTREUPGRADEOK[Lang.lang],null);
				final AutoUpgrade au = AutoUpgrade.sharedInstance();
				// The java.util.Timer runs the task on its own thread after 100 ms. The click
				// handler returns at once and the dialog stays responsive while doUpgrade runs.
				Timer time = new Timer();
				time.schedule(new TimerTask() {
					@Override
					public void run() {
						label.setText(Lang.ALERTDEVISUPGRADEING[Lang.lang]);
						au.doUpgrade(progressBar, new Callback(){
							@Override
							public void cb(boolean state) {
								// When the upgrade succeeds, System.exit ends the whole JVM as
								// soon as dlg.setVisible returns.
								if(state){
									DlgAlert dlg = new DlgAlert(getBounds(), 2, Lang.INFOMATION[Lang.lang], Lang.ALERTREUPGRADEOK[Lang.lang],null);
									dlg.setVisible(true);
									System.exit(0);
								}else{
									// A failure that follows a Cancel is reported without any
									// alert, because Cancel set the flag read here.
									if(au.isCanceled()==false){
										DlgAlert dlg = new DlgAlert(getBounds(), 2, Lang.INFOMATION[Lang.lang], Lang.ALERTREUPGRADENOK[Lang.lang],null);
										dlg.setVisible(true);
										progressBar.setVisible(false);
									}
								}
							}
						});
					}
				}, 100);
			
				
			}
		});
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		getRootPane().setDefaultButton(okButton);
		
		JButton cancelButton = new JButton(Lang.CANCEL[Lang.lang]);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AutoUpgrade au = AutoUpgrade.sharedInstance();
				// The flag is set on the shared instance, so a doUpgrade that is still running and
				// its callback see the same cancelled state.
				au.setCanceled();
				setVisible(false);
			}
		});
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);
	}

}
