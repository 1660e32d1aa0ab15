/*
 * Modal dialog that edits a polling task for a Modbus device: a task id, an interval in seconds,
 * and a subset of the device's attributes chosen by check boxes. The constructor builds one check
 * box per attribute through setPanel, then init fills the fields from the task being edited.
 * Confirming writes into that same task object, passes it to the device's trimModbusTask and sets
 * confirmed. Cancelling sets modbusTask to null. The public fields modbusTask and confirmed carry
 * the result once the dialog is hidden.
 */
package iotservice.ui.modbus;

import iotservice.device.setup.modbus.ModbusDev;
import iotservice.device.setup.modbus.ModbusTask;
import iotservice.main.Resource;
import iotservice.ui.DlgAlert;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import util.EUtil;
import util.Lang;

public class DlgEditMTask extends JDialog {
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField txtTaskId;
	private JTextField txtInterval;
	/**
	 * Rebuilt by setPanel in device attribute index order, and that order decides the order of
	 * names written to attrs.
	 */
	private ArrayList<JCheckBox> chckList = new ArrayList<JCheckBox>();	
	/**
	 * Edited in place, so a task passed in by the caller is changed directly rather than copied.
	 */
	public ModbusTask modbusTask = null;
	public boolean confirmed = false;
	
	public DlgEditMTask(Rectangle bounds, final ModbusDev md, ModbusTask mt) {
		// init treats a taskId of 0 as a new task, so the id field starts at "0" in that case.
		if(mt==null)
			modbusTask = new ModbusTask();
		else
			modbusTask = mt;
		setTitle(Lang.MODBUSTASKEDIT[Lang.lang]);
		setModal(true);		
		setIconImage(Toolkit.getDefaultToolkit().getImage(new StringBuilder(String.valueOf(Resource.resFold)).append("iot_title.png").toString()));
		setBounds(100, 100, 383, 299);	
		// The 383x299 size set on the previous line is passed with the center of the caller's
		// bounds to EUtil.uiBoundFit, which returns the final bounds.
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(),bounds.getCenterY(),getBounds()));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout, every child must get explicit bounds or it will not appear.
		contentPanel.setLayout(null);
		
		JLabel lblTaskId = new JLabel(new StringBuilder(String.valueOf(Lang.TASKID[Lang.lang])).append(":").toString());
		lblTaskId.setBounds(14, 13, 72, 18);
		contentPanel.add(lblTaskId);
		
		txtTaskId = new JTextField();
		txtTaskId.setBounds(132, 10, 220, 24);
		contentPanel.add(txtTaskId);
		txtTaskId.setColumns(10);
		
		JLabel lblInterval = new JLabel(new StringBuilder(String.valueOf(Lang.INTERVAL[Lang.lang])).append(" (s):").toString());
		lblInterval.setBounds(14, 47, 104, 18);
		contentPanel.add(lblInterval);
		
		txtInterval = new JTextField();
		txtInterval.setColumns(10);
		txtInterval.setBounds(132, 44, 220, 24);
		contentPanel.add(txtInterval);
		
		JLabel lblAttrSelect = new JLabel(new StringBuilder(String.valueOf(Lang.ATTRSEL[Lang.lang])).append(":").toString());
		lblAttrSelect.setBounds(14, 83, 104, 18);
		contentPanel.add(lblAttrSelect);
		
		
		JPanel panel = new JPanel();
		panel.setLayout(null);
		JScrollPane scrollPane = new JScrollPane(panel);
		// This must run before init, because init checks boxes by looking them up in chckList.
		setPanel(md, panel);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBounds(132, 81, 220, 121);
		contentPanel.add(scrollPane);		
	
		
		JButton btnSelectAll = new JButton(Lang.SELECTALL[Lang.lang]);
		btnSelectAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {			
				for(int i=0; i<chckList.size(); i++) {
					JCheckBox chck = (JCheckBox) chckList.get(i);
					chck.setSelected(true);
				}
			}
		});
		btnSelectAll.setActionCommand("OK");
		btnSelectAll.setBounds(14, 175, 113, 27);
		contentPanel.add(btnSelectAll);
		
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		JButton okButton = new JButton(Lang.CONFIRM[Lang.lang]);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				String strId = txtTaskId.getText();
				// A null result from strToInt counts as invalid input and falls through to the
				// alert. The interval is not checked here.
				Integer id = EUtil.strToInt(strId);
				if(id!=null) {
					modbusTask.taskId = id;
					modbusTask.interval = EUtil.strToi(txtInterval.getText());
					// Two passes over the boxes: the first counts the checked ones so attrs can be
					// sized exactly, and the second fills it. For example, with boxes A, B, C and
					// only A and C checked, attrs becomes {"A","C"}.
					int attrNum=0;
					for(int i=0; i<chckList.size(); i++) {
						JCheckBox chck = (JCheckBox) chckList.get(i);
						if(chck.isSelected()==true)
							attrNum++;
					}
					if(attrNum>0) {
						modbusTask.attrs = new String[attrNum];
						attrNum=0;
						for(int i=0; i<chckList.size(); i++) {
							JCheckBox chck = (JCheckBox) chckList.get(i);
							if(chck.isSelected()==true) {
								modbusTask.attrs[attrNum] = chck.getText();
								attrNum++;
							}
						}
						md.trimModbusTask(modbusTask);
						confirmed=true;
						setVisible(false);
						// The return skips the alert, so only a bad id or an empty attribute
						// selection reaches it.
						return;
					}
				}
				
				final DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], Lang.ALERTWRONGPARA[Lang.lang], null);
		    	dlg.setVisible(true);
			}
		});
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		getRootPane().setDefaultButton(okButton);
		
		JButton cancelButton = new JButton(Lang.CANCEL[Lang.lang]);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// confirmed stays false, and the null task tells the caller nothing was chosen.
				modbusTask=null;
				setVisible(false);
			}
		});
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);
		
		init();
	}
	
	private void init() {
		// A nonzero id marks an existing task: its id is shown but disabled, and each box whose
		// text is in attrs starts checked.
		if(modbusTask.taskId!=0) {
			txtTaskId.setText(new StringBuilder().append(modbusTask.taskId).toString());
			EUtil.textDisable(txtTaskId);
			txtInterval.setText(new StringBuilder().append(modbusTask.interval).toString());
			for(JCheckBox box: chckList) {
				String str = box.getText();
				if(inList(modbusTask.attrs, str))
					box.setSelected(true);
			}
		} else
			txtTaskId.setText("0");
	}
	
	/**
	 * Linear search with String.equals, so the order of list does not matter.
	 */
	private boolean inList(String[] list, String str) {
		for(String tmp : list) {
			if(tmp.equals(str))
				return true;
		}
		return false;
	}
	
	private void setPanel(ModbusDev md, JPanel panel) {
		chckList = new ArrayList<JCheckBox>();
		int idx=0;
		for(int i=0; i<md.getModbusAttrNum(); i++) {
			JCheckBox chck = new JCheckBox(md.findModbusAttr(i).name);
			chckList.add(chck);
			// Each box sits 28 px below the previous one, and the preferred height keeps one spare
			// row. For example, 3 attributes place boxes at y = 2, 30 and 58 with a preferred
			// height of 112.
			chck.setBounds(2, 2+idx*28, 133, 27);
			idx++;	
			panel.add(chck);
			panel.setPreferredSize(new Dimension(210, 28*(idx+1)));
		}
	}
}
