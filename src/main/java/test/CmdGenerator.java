/*
 * Swing tool that builds a JSON command string from a chosen command name, then wraps that text
 * with LowProto.pack and shows the packed bytes as hex. "Generate" fills the upper text area from
 * the command combo box. "LowProto" reads whatever is in that area, which may have been
 * hand-edited, together with the two flag combo boxes and the SID field. Prof must be initialised
 * in main before the frame exists, because the Login builder reads its bridge port.
 */
package test;

import common.LowProto;

import iotservice.main.Prof;
import iotservice.main.Resource;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import util.EUtil;

public class CmdGenerator extends JFrame {

	private static final long serialVersionUID = 1L;
	private JPanel contentPane;
	private JTextField txtSid;
	private JComboBox<String> combFlagData;
	private JComboBox<String> combFlagChnl;
	private JComboBox<String> combCommand;
	private JTextArea txtAreaStrCmd;
	private JTextArea txtAreaLowProto;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// The resource folder is set before Prof.init runs, so that initialisation sees the
		// working-home path.
		Resource.resFold = EUtil.getWorkHome() + "/res/";
		Prof prof = Prof.sharedInstance();
		prof.init();
		// The frame is built on the Swing event thread; an exception during construction is only
		// printed, and no window appears.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					CmdGenerator frame = new CmdGenerator();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public CmdGenerator() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 702, 424);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// A null layout means every component below relies on its hard-coded setBounds rectangle.
		contentPane.setLayout(null);
		
		JPanel panel = new JPanel();
		panel.setBounds(14, 13, 659, 84);
		contentPane.add(panel);
		panel.setLayout(null);
		
		JLabel lblFlagdata = new JLabel("Flag-data:");
		lblFlagdata.setBounds(14, 13, 80, 18);
		panel.add(lblFlagdata);
		
		combFlagData = new JComboBox<String>();
		// Only the selected index is used, not the label, so String is passed as 0 and Hex as 1;
		// reordering the entries changes the packed flag.
		combFlagData.setModel(new DefaultComboBoxModel<String>(new String[] {"String", "Hex"}));
		combFlagData.setBounds(108, 10, 98, 24);
		panel.add(combFlagData);
		
		JLabel lblFlagchnl = new JLabel("Flag-Chnl:");
		lblFlagchnl.setBounds(14, 44, 80, 18);
		panel.add(lblFlagchnl);
		
		combFlagChnl = new JComboBox<String>();
		// The index is passed on as the channel flag: Serv=0, Jcmd=1, VPath-M=2, VPath-S=3.
		combFlagChnl.setModel(new DefaultComboBoxModel<String>(new String[] {"Serv", "Jcmd", "VPath-M", "VPath-S"}));
		combFlagChnl.setBounds(108, 41, 98, 24);
		panel.add(combFlagChnl);
		
		JLabel lblSid = new JLabel("SID:");
		lblSid.setBounds(220, 13, 80, 18);
		panel.add(lblSid);
		
		txtSid = new JTextField();
		txtSid.setBounds(314, 10, 163, 24);
		panel.add(txtSid);
		txtSid.setColumns(10);
		
		JLabel lblCommand = new JLabel("Command:");
		lblCommand.setBounds(220, 47, 80, 18);
		panel.add(lblCommand);
		
		combCommand = new JComboBox<String>();
		combCommand.setModel(new DefaultComboBoxModel<String>(new String[] {"Login", "HearBeat", "GetDeviceList", "GetModuleVer"}));
		combCommand.setBounds(314, 41, 163, 24);
		panel.add(combCommand);
		
		JButton btnNewButton = new JButton("Send");
		btnNewButton.setBounds(525, 44, 113, 27);
		panel.add(btnNewButton);
		
		JButton btnGenerat = new JButton("Generate");
		btnGenerat.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String sid = txtSid.getText();
				// The item text is matched exactly in cmdGenerate, so a renamed entry here falls
				// through to an empty command.
				String cmd = (String) combCommand.getSelectedItem();
				String strCmd = cmdGenerate(sid, cmd);
				txtAreaStrCmd.setText(strCmd);
			}
		});
		btnGenerat.setBounds(525, 13, 113, 27);
		panel.add(btnGenerat);
		
		txtAreaStrCmd = new JTextArea();
		txtAreaStrCmd.setRows(10);
		txtAreaStrCmd.setLineWrap(true);
		txtAreaStrCmd.setBounds(14, 102, 659, 114);
		contentPane.add(txtAreaStrCmd);
		
		txtAreaLowProto = new JTextArea();
		txtAreaLowProto.setRows(10);
		txtAreaLowProto.setLineWrap(true);
		txtAreaLowProto.setBounds(14, 252, 659, 114);
		contentPane.add(txtAreaLowProto);
		
		JButton btnLowproto = new JButton("LowProto");
		btnLowproto.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int flgStr = combFlagData.getSelectedIndex();
				int flgChnl = combFlagChnl.getSelectedIndex();
				String strCmd = txtAreaStrCmd.getText();
				String sid = txtSid.getText();
				// A blank SID is replaced by sixteen '0' characters before packing.
				if (EUtil.isBlank(sid)) {
					sid = "0000000000000000";
				}
				// getBytes uses the platform default charset, so non-ASCII command text can pack
				// differently on different machines.
				byte[] lowData = LowProto.pack(flgStr, flgChnl, 0, sid, strCmd.getBytes(), null);
				String strData = strData(lowData);
				txtAreaLowProto.setText(strData);
			}
		});
		btnLowproto.setBounds(277, 222, 113, 27);
		contentPane.add(btnLowproto);
	}

	/**
	 * Chooses a builder by exact, case-sensitive name. HearBeat and any unknown name both produce
	 * an empty string.
	 */
	private String cmdGenerate(String sid, String cmd) {
		if (cmd.equals("Login")) {
			return cmdLogin(sid);
		} else if (cmd.equals("GetDeviceList")) {
			return cmdGetDeviceList(sid);
		} else if (cmd.equals("GetModuleVer")) {
			return cmdGetModuleVer(sid);
		} else if (cmd.equals("HearBeat")) {
			return "";
		}
		return "";
	}
	
	/**
	 * Uses the first address from EUtil.getHostIpList and Prof's bridgePort as LocalIp and
	 * LocalPort. The JSON is assembled by concatenation, so the IP is inserted without escaping.
	 * SN and the two IDs are fixed values.
	 */
	private String cmdLogin(String sid) {
		Prof prof = Prof.sharedInstance();
		String ip = EUtil.getHostIpList()[0];
		int port = prof.bridgePort;
		String strCmd = "{\"CID\":20010," + 
				"\"SN\":101," + 
				"\"ServId\":\"xxx\"," + 
				"\"SerialId\":\"xxx\"," + 
				"\"PL\":{" + 
				"\"LocalIp\":\"" + ip + "\"," + 
				"\"LocalPort\":" + port + "," + 
				"\"ServName\":\"MyService\"" + 
				"}" + 
				"}";
		return strCmd;
	}

	/**
	 * Fixed request with CID 20012 and no PL payload.
	 */
	private String cmdGetDeviceList(String sid) {
		String strCmd = "{\"CID\":20012," + 
				"\"SN\":101," + 
				"\"ServId\":\"xxx\"," + 
				"\"SerialId\":\"xxx\"" + 
				"}";
		return strCmd;
	}

	/**
	 * Fixed request with CID 20020 whose payload lists the module types E10 and EP10.
	 */
	private String cmdGetModuleVer(String sid) {
		String strCmd = "{\"CID\":20020," + 
				"\"SN\":101," + 
				"\"ServId\":\"xxx\"," + 
				"\"SerialId\":\"xxx\"," + 
				"\"PL\":{" + 
				"\"ModuleTypeList\":[\"E10\",\"EP10\"]" + 
				"}" + 
				"}";
		return strCmd;
	}
	
	/**
	 * Writes each byte as two uppercase hex digits followed by a space, so the result ends in a
	 * space; for example {0x0A, (byte)0xFF} becomes "0A FF " and an empty array becomes "".
	 */
	private String strData(byte[] b) {
		String str = "";
		for (int i=0;i<b.length;i++) {
			str += String.format("%02X", b[i]) + " ";
		}
		return str;
	}
}
