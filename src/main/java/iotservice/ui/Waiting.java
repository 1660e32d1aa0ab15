/*
 * Shows a modal, borderless loading dialog centered on the given bounds while an operation runs.
 * showView builds a new dialog, shows it after 100 ms if still wanted, and after the timeout
 * replaces it with a connection-timeout alert and hides the parent dialog. hideView clears the
 * shared flag, hides the current dialog and cancels both timers.
 */
package iotservice.ui;

import iotservice.main.Resource;

import java.awt.Rectangle;
import java.awt.geom.RoundRectangle2D;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import util.Lang;

public class Waiting extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Create the dialog.
	 */
	public Waiting(Rectangle bounds) {
		int centx, centy,width, height;
		centx = (int) bounds.getCenterX();
		centy = (int) bounds.getCenterY();
		width = 124;
		height =  124;
		setModal(true);
		
		JLayeredPane layeredPane = new JLayeredPane();
		add(layeredPane);
		
		JPanel bgPanel = new JPanel(); 
		bgPanel.setBounds(0, 0, width, height);
		layeredPane.add(bgPanel);
		
		JPanel mainPanel = new JPanel();
		mainPanel.setBounds(0, 0, width, height);
		mainPanel.setLayout(null);
		layeredPane.add(mainPanel);

		JLabel bgLabel = new JLabel("");
		bgLabel.setHorizontalAlignment(SwingConstants.CENTER);
		bgLabel.setIcon(new ImageIcon(Resource.resFold + "loading.gif"));
		bgLabel.setBounds(0, 0, width, height);
		mainPanel.add(bgLabel);
		
		// Centers the fixed 124x124 box on the bounds, e.g. center (500,300) gives origin
		// (438,238).
		setBounds(centx - width / 2, centy - height / 2 , width, height);
		
		setUndecorated(true);
	}
	
	/**
	 * Written by hideView and read from timer threads and the Swing event thread, hence volatile.
	 */
	private static volatile boolean toShow = false;
	private static Waiting wait;
	private static Timer time = new Timer();
	private static Timer time1 = new Timer();
	
	
	public static void showView(Rectangle bounds,int timeout, JDialog pdlg,String wm) {
		wait = new Waiting(bounds);
		wait.setShape(new RoundRectangle2D.Double(0,
				0, wait.getWidth(), wait.getHeight(), 26, 26));
		toShow = true;
		// A cancelled Timer cannot schedule again, so each call needs fresh timers.
		time = new Timer();
		time.schedule(new TimerTask(){
			@Override
			public void run() {
				SwingUtilities.invokeLater(() -> {
					// A hideView within the first 100 ms keeps the dialog from ever appearing.
					if(toShow){
						wait.setVisible(true);
					}
				});
			}
		}, 100);
		
		time1 = new Timer();
		time1.schedule(new TimerTask(){
			@Override
			public void run() {
				// Acts only if hideView has not run before the timeout.
				if(toShow){
					hideView();
					DlgAlert alert = new DlgAlert(bounds, 1, Lang.ALERTCONNTIMEOUT[Lang.lang], Lang.ALERTDOAGAIN[Lang.lang],null);
					alert.setVisible(true);
					if(pdlg != null){
						pdlg.setVisible(false);
					}
				}
			}
		}, timeout);
	}
	
	public static void hideView() {
		toShow = false;
		// The local copy lets the queued task hide this dialog even if a later showView replaces
		// wait.
		Waiting w = wait;
		SwingUtilities.invokeLater(() -> w.setVisible(false));
		time.cancel();
		time1.cancel();
	}
}
