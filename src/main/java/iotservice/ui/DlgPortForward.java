package iotservice.ui;

import iotservice.device.Device;
import iotservice.device.setup.PortForwardInfo;
import iotservice.main.Resource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import util.EUtil;
import util.Lang;

/**
 * Modal editor for the device's port-forward list. Each row is a PnlPortForward stacked one row
 * height below the previous one inside a scrolling panel.
 */
public class DlgPortForward extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private int pnlWidth = 590;
	private int pnlHeight = 34;
	/**
	 * Y position of the next row. With the title row it always equals pnlHeight times (rows + 1).
	 */
	private int pnlPosY = 0;
	private int pnlPosX = 0;
	private ArrayList<PnlPortForward> pnlPortForwardList = new ArrayList<PnlPortForward>();
	private Device device = null;
	private JPanel panel;
	private JScrollPane scrollPane;

	public boolean confirmed = false;
	
	
	
	
	/**
	 * Create the dialog.
	 */
	public DlgPortForward(Rectangle bounds, Device dev) {
		device = dev;
		
		setResizable(false);
		setTitle(Lang.PORTFORWARDSETUP[Lang.lang]);
		setModal(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold + "iot_title.png"));
		setBounds(100, 100, 620, 434);
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(),this.getBounds()));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		{
			panel = new JPanel();
			panel.setLayout(null);
			
			
			scrollPane = new JScrollPane(panel);
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			
			
			
			scrollPane.setBounds(0, 0, 614, 341);
			contentPanel.add(scrollPane);
			
			
			
			JPanel pnlTitle = new JPanel();
			
			pnlTitle.setBounds(this.pnlPosX, this.pnlPosY, this.pnlWidth, this.pnlHeight);
			// The title occupies the first row slot, so the first data row starts at y = 34.
			pnlPosY += this.pnlHeight;
			
			panel.add(pnlTitle);
			pnlTitle.setLayout(null);
			
			JLabel lblNewLabel = new JLabel(Lang.IPADRESS[Lang.lang]);
			lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
			lblNewLabel.setBounds(7, 13, 134, 18);
			pnlTitle.add(lblNewLabel);
			
			JLabel label = new JLabel(Lang.SRCPORT[Lang.lang]);
			label.setHorizontalAlignment(SwingConstants.CENTER);
			label.setBounds(136, 13, 70, 18);
			pnlTitle.add(label);
			
			JLabel lblDesPort = new JLabel(Lang.DESPORT[Lang.lang]);
			lblDesPort.setHorizontalAlignment(SwingConstants.CENTER);
			lblDesPort.setBounds(209, 13, 70, 18);
			pnlTitle.add(lblDesPort);
			
			JLabel label_1 = new JLabel(Lang.PROTO[Lang.lang]);
			label_1.setHorizontalAlignment(SwingConstants.CENTER);
			label_1.setBounds(286, 13, 70, 18);
			pnlTitle.add(label_1);
			
			
			JLabel label_2 = new JLabel(Lang.COMMENTS[Lang.lang]);
			label_2.setHorizontalAlignment(SwingConstants.CENTER);
			label_2.setBounds(403, 13, 101, 18);
			pnlTitle.add(label_2);
			
			JLabel label_3 = new JLabel(Lang.DELETE[Lang.lang]);
			label_3.setHorizontalAlignment(SwingConstants.CENTER);
			label_3.setBounds(523, 13, 64, 18);
			pnlTitle.add(label_3);
		}
		{
			JPanel pnlCtrl = new JPanel();
			pnlCtrl.setBounds(0, 344, 614, 55);
			contentPanel.add(pnlCtrl);
			pnlCtrl.setLayout(null);
			{
				JButton btnAdd = new JButton(Lang.ADD[Lang.lang]);
				btnAdd.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						DlgPortForward.this.addPnl();
					}
				});
				btnAdd.setBounds(233, 13, 113, 27);
				pnlCtrl.add(btnAdd);
			}
			{
				JButton btnConfirm = new JButton(Lang.CONFIRM[Lang.lang]);
				btnConfirm.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Confirm replaces the device list with a new one built from the rows,
						// dropping any row whose get() returns null. Cancel only hides the dialog,
						// so the device list is replaced only here.
						device.sysSetup.portForwardList = new ArrayList<PortForwardInfo>();
						
						PortForwardInfo info = null;
						for(int i = 0; i < pnlPortForwardList.size(); i ++) {
							PnlPortForward pnl = pnlPortForwardList.get(i);
							info = pnl.get();
							if(info != null) {
								device.sysSetup.portForwardList.add(info);
							}
						}
						confirmed = true;
						setVisible(false);
					}
				});
				btnConfirm.setBounds(360, 13, 113, 27);
				pnlCtrl.add(btnConfirm);
			}
			{
				JButton btnCancel = new JButton(Lang.CANCEL[Lang.lang]);
				btnCancel.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						setVisible(false);
					}
				});
				btnCancel.setBounds(487, 13, 113, 27);
				pnlCtrl.add(btnCancel);
			}
		}
		
		
		
		
		
		
		// Runs after panel has been created, because addPnl adds rows to it.
		_init();
	}
	
	
	
	private void _init() {
		ArrayList<PortForwardInfo> infoList = device.sysSetup.portForwardList;
		for(int i = 0; i < infoList.size(); i ++) {
			PortForwardInfo info = infoList.get(i);
			
			addPnl(info);
		}
	}
	
	private void addPnl() {
		PnlPortForward pnl = new PnlPortForward(this);
		
		pnlPortForwardList.add(pnl);
		
		pnl.setBounds(this.pnlPosX, this.pnlPosY, this.pnlWidth, this.pnlHeight);
		
		pnlPosY += this.pnlHeight;
		panel.add(pnl);
		// The preferred height is one row more than the content; the scroll pane uses it as the
		// scroll range. For example, 3 rows give pnlPosY = 136 and a height of 170.
		panel.setPreferredSize(new Dimension(pnlWidth, pnlPosY + pnlHeight));
		
		// Hiding and showing again makes the new row appear. On a modal dialog, setVisible(true)
		// blocks this handler until the dialog is hidden again.
		setVisible(false);
		setVisible(true);
	}
	
	/**
	 * Used only during construction, before the dialog is shown, so no re-show is needed.
	 */
	private void addPnl(PortForwardInfo info) {
		PnlPortForward pnl = new PnlPortForward(this);
		pnl.set(info);
		
		pnlPortForwardList.add(pnl);
		
		pnl.setBounds(this.pnlPosX, this.pnlPosY, this.pnlWidth, this.pnlHeight);
		
		pnlPosY += this.pnlHeight;
		
		panel.add(pnl);
		panel.setPreferredSize(new Dimension(pnlWidth, pnlPosY + pnlHeight));
	}
	
	/**
	 * Rows are matched by identity. After the break, i indexes the row that followed the removed
	 * one, so the second loop moves only the later rows up by one row height.
	 */
	public void delPnl(PnlPortForward pnl) {
		int i;
		for(i = 0; i < pnlPortForwardList.size(); i ++) {
			PnlPortForward ppf = pnlPortForwardList.get(i);
			if(ppf == pnl) {
				pnlPortForwardList.remove(pnl);
				panel.remove(pnl);
				break;
			}
		}
		
		for(; i < pnlPortForwardList.size(); i ++) {
			PnlPortForward ppf = pnlPortForwardList.get(i);
			Rectangle bounds = ppf.getBounds();
			
			ppf.setBounds(bounds.x, bounds.y - pnlHeight, bounds.width, bounds.height);
		}
		
		// Keeps pnlPosY and the scroll range in step with the shorter list.
		pnlPosY -= pnlHeight;
		panel.setPreferredSize(new Dimension(pnlWidth, pnlPosY + pnlHeight));
		
		this.panel.repaint();;
	}
}
