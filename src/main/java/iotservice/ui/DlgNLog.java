package iotservice.ui;

import iotservice.main.Resource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import util.EUtil;
import util.Lang;

/**
 * Modal dialog that collects a parse file path and a log file path and passes both to the main
 * frame when confirmed.
 */
public class DlgNLog extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField txtParseFile;
	private JTextField txtLogFile;

	public String parseFile = "";
	public String rawFile = "";
	public String logFile = "";
	public boolean confirmed = false;
	
	
	
	/**
	 * Create the dialog.
	 */
	public DlgNLog(Rectangle bounds, FrameMain frame) {
		setTitle(Lang.NLOGSETUP[Lang.lang]);
		setResizable(false);
		
		setModal(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold + "iot_title.png"));
		setBounds(100, 100, 549, 175);
		// The size is set first so that uiBoundFit fits this 549x175 rectangle around the centre
		// of the given bounds.
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), this.getBounds()));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout every child is placed by setBounds, so moving or resizing a control
		// means editing its coordinates by hand.
		contentPanel.setLayout(null);
		{
			JLabel lblParsefile = new JLabel(Lang.PARSEFILE[Lang.lang] + ":");
			lblParsefile.setBounds(14, 17, 97, 18);
			contentPanel.add(lblParsefile);
		}
		
		txtParseFile = new JTextField();
		txtParseFile.setBounds(114, 14, 376, 24);
		contentPanel.add(txtParseFile);
		txtParseFile.setText("data/nlog/parsefile.jsn");
		txtParseFile.setColumns(10);
		
		JButton btnNewButton = new JButton("New button");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser opens at the path currently typed. A blank result, such as a
				// cancelled chooser, leaves the field unchanged.
				String file = DlgNLog.this.getFileName(DlgNLog.this.txtParseFile.getText(), "jsn");
				if(!EUtil.isBlank(file)) {
					DlgNLog.this.txtParseFile.setText(file);
				}
			}
		});
		btnNewButton.setBounds(491, 13, 38, 27);
		contentPanel.add(btnNewButton);
		
		JLabel lblLogFile = new JLabel(Lang.LOGFILE[Lang.lang] + ":");
		lblLogFile.setBounds(14, 52, 97, 18);
		contentPanel.add(lblLogFile);
		
		txtLogFile = new JTextField();
		txtLogFile.setColumns(10);
		txtLogFile.setBounds(114, 49, 376, 24);
		txtLogFile.setText("data/nlog/nlog.txt");
		contentPanel.add(txtLogFile);
		
		JButton button = new JButton("New button");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String file = DlgNLog.this.getFileName(DlgNLog.this.txtLogFile.getText(), "txt");
				if(!EUtil.isBlank(file)) {
					DlgNLog.this.txtLogFile.setText(file);
				}
			}
		});
		button.setBounds(491, 48, 38, 27);
		contentPanel.add(button);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton(Lang.CONFIRM[Lang.lang]);
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						String pf = txtParseFile.getText();
						String lf = txtLogFile.getText();
						// Both paths are required. If either is blank, an alert is shown and this
						// dialog stays open.
						if(EUtil.isBlank(pf) || EUtil.isBlank(lf)) {
							DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], "Please input file Name!", null);
							dlg.setVisible(true);
						}else {
							// The middle argument is a fixed temporary path that the user cannot
							// edit.
							frame.doGetNLog(pf, "data/nlog/tmp/tmp.nlog", lf);
							DlgNLog.this.setVisible(false);
						}
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton(Lang.CANCEL[Lang.lang]);
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						DlgNLog.this.setVisible(false);
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
	}
	
	
	
	
	
	/**
	 * Returns the absolute path of the chosen file, or null if the chooser is cancelled. fype is
	 * the extension without a dot; it is the filter's allowed extension and, with a dot added, its
	 * description.
	 */
	private String getFileName(String fileName, String fype) {
		JFileChooser jfc = new JFileChooser();
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		
		File dir = new File(fileName);
		// JFileChooser uses the parent directory when given a path that is not a directory, so a
		// typed file name opens its folder.
		jfc.setCurrentDirectory(dir);
		
		
		FileNameExtensionFilter filter = new FileNameExtensionFilter("." + fype, fype);
		jfc.setFileFilter(filter);
		
		// A fresh label that belongs to no window is passed as the parent, so the chooser is not
		// positioned over this dialog.
		int state = jfc.showDialog(new JLabel(), Lang.SELECT[Lang.lang]);
		if(state == JFileChooser.APPROVE_OPTION) {
			File file = jfc.getSelectedFile();
			if(file != null) {
				String name = file.getAbsolutePath();
				return name;
			}
		}
		return null;
	}

}
