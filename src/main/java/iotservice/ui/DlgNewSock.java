/*
 * A modal Swing dialog that edits one SockSetup in place. The constructor lays out a basic panel
 * and a detail panel, then calls _init, which copies the SockSetup's values into the controls and
 * runs every change handler so the right fields are enabled. The handlers do nothing until _init
 * sets inited, so item events fired while the combo boxes are first built are ignored. Confirm
 * runs setupCheck, checkProto2, a local port check through DlgEdit and a name check against the
 * route list. Only when the user accepts the final alert does updateSock write the controls back
 * into the same SockSetup and set confirmed.
 */
package iotservice.ui;

import iotservice.device.DevHelper;
import iotservice.device.DevType;
import iotservice.device.setup.SockSetup;
import iotservice.main.Resource;
import iotservice.ui.serial.DlgRegistMode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import util.EUtil;
import util.Lang;

public class DlgNewSock extends JDialog  {

	/**
	 * Guard checked first by every *Changed handler; it stays false until _init, so item events
	 * fired by setModel or setSelectedIndex during construction neither change enabled states nor
	 * read sockSetup early.
	 */
	private boolean inited=false;
	/**
	 * Assigned only in _init; the confirm, cancel and alert-callback code sizes alerts from it and
	 * hides through it, so those handlers depend on _init having run at the end of the
	 * constructor.
	 */
	private DlgNewSock instance;
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField txtSockName;
	private JTextField txtServAddress;
	private JTextField txtServPort;
	private JTextField txtLocalPort;
	private JTextField txtKeepAlive;
	private JTextField txtTimeout;
	private JTextField txtBufsize;
	private JTextField txtSecuKey;
	private JTextField txtStopSerial;
	private JComboBox<String> combProto;
	private JComboBox<String> combRout;
	private JComboBox<String> combSecu;
	private JComboBox<String> combConnectMode;
	private JComboBox<String> combHeartBeatEn;
	private JButton btnHttp;
	/**
	 * The object being edited: the *Changed handlers reload key, stop serial, heartbeat and regist
	 * code text from it, and updateSock writes every result back into it.
	 */
	private SockSetup sockSetup;
	/**
	 * Route names shown in combRout; isNameInRout also uses them to reject a socket name equal to
	 * any entry.
	 */
	private String[] strRout;
	/**
	 * Public result flag, set true only in the confirm callback after updateSock; cancel or
	 * closing the window leaves it false.
	 */
	public boolean confirmed=false;

	JTextField txtHeartBeatSerial;
	private JTextField txtMaxClientNum;
	/**
	 * devType and swVer go with every protocol index conversion through DevHelper, so the list
	 * built in the constructor and the conversions in _init, checkProto2 and updateSock use the
	 * same mapping.
	 */
	private String devType;
	private String swVer;
	private JTextField txtHeartBeatTime;
	private JTextField txtRegistCode;
	private JComboBox<String> combRegistMode;
	private JButton btnHeartBeatCode;
	private JButton btnRegistCode;

	/**
	 * Create the dialog.
	 */
	public DlgNewSock(Rectangle bounds,SockSetup sock,String[] rout,String devType,String version,boolean bNewSock) 
	{
		// sock is kept for the handlers and updateSock; bNewSock is used only to choose which
		// protocol list combProto gets.
		sockSetup=sock;
		this.devType=devType;
		this.swVer=version;
		setResizable(false);
		setTitle(Lang.NEWSOCK[Lang.lang]);
		setModal(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold+"iot_title.png"));
		setBounds(100, 100, 660, 428);
		
		// The fixed 660x428 rectangle set just above is handed to EUtil.uiBoundFit along with the
		// centre of the caller's bounds, so the dialog is positioned relative to its owner.
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(),bounds.getCenterY(),this.getBounds()));

		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Null layout: every child is placed with absolute setBounds, so moving or resizing any
		// control means editing its coordinates by hand.
		contentPanel.setLayout(null);
		
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.BASIC[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.setBounds(10, 10, 268, 330);
		contentPanel.add(panel);
		panel.setLayout(null);
		
		JLabel lblSockName = new JLabel(Lang.SOCKNAME[Lang.lang]+":");
		lblSockName.setBounds(10, 38, 106, 15);
		panel.add(lblSockName);
		
		txtSockName = new JTextField();
		txtSockName.setBounds(130, 35, 126, 21);
		panel.add(txtSockName);
		txtSockName.setColumns(10);
		
		JLabel lblProtocol = new JLabel(Lang.PROTO[Lang.lang]+":");
		lblProtocol.setBounds(10, 72, 78, 15);
		panel.add(lblProtocol);
		
		combProto = new JComboBox<String>();
		// Only SELECTED is handled, because a selection change also fires DESELECTED for the old
		// item; reacting to both would run combProtoChanged twice.
		combProto.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange()==ItemEvent.SELECTED)
					combProtoChanged();
			}
		});
		// The protocol list depends on devType, swVer and bNewSock; combProtoChanged, updateSock
		// and the confirm check compare its selected index against fixed numbers, so those numbers
		// follow this list's order.
		combProto.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrSockProto(devType,swVer,bNewSock)));
		combProto.setBounds(140, 69, 116, 21);
		panel.add(combProto);
		
		JLabel label = new JLabel(Lang.SERVADDR[Lang.lang]+":");
		label.setBounds(10, 106, 86, 15);
		panel.add(label);
		
		txtServAddress = new JTextField();
		// _init overwrites each of these default texts from sock at the end of the constructor, so
		// they are never what the user first sees.
		txtServAddress.setText("192.168.10.10");
		txtServAddress.setHorizontalAlignment(SwingConstants.RIGHT);
		txtServAddress.setColumns(10);
		txtServAddress.setBounds(106, 103, 150, 21);
		panel.add(txtServAddress);
		
		JLabel label_1 = new JLabel(Lang.SERVPORT[Lang.lang]+":");
		label_1.setBounds(10, 137, 86, 15);
		panel.add(label_1);
		
		txtServPort = new JTextField();
		txtServPort.setText("10004");
		txtServPort.setHorizontalAlignment(SwingConstants.RIGHT);
		txtServPort.setColumns(10);
		txtServPort.setBounds(106, 134, 150, 21);
		panel.add(txtServPort);
		
		JLabel label_2 = new JLabel(Lang.LOCALPORT[Lang.lang]+":");
		label_2.setBounds(10, 168, 86, 15);
		panel.add(label_2);
		
		txtLocalPort = new JTextField();
		txtLocalPort.setText("0");
		txtLocalPort.setHorizontalAlignment(SwingConstants.RIGHT);
		txtLocalPort.setColumns(10);
		txtLocalPort.setBounds(106, 165, 150, 21);
		panel.add(txtLocalPort);
		
		JLabel label_3 = new JLabel(Lang.KEEPALIVE[Lang.lang]+":");
		label_3.setBounds(10, 199, 86, 15);
		panel.add(label_3);
		
		txtKeepAlive = new JTextField();
		txtKeepAlive.setText("60");
		txtKeepAlive.setHorizontalAlignment(SwingConstants.RIGHT);
		txtKeepAlive.setColumns(10);
		txtKeepAlive.setBounds(106, 196, 150, 21);
		panel.add(txtKeepAlive);
		
		JLabel label_4 = new JLabel(Lang.TIMEOUT[Lang.lang]+":");
		label_4.setBounds(10, 230, 86, 15);
		panel.add(label_4);
		
		txtTimeout = new JTextField();
		txtTimeout.setText("0");
		txtTimeout.setHorizontalAlignment(SwingConstants.RIGHT);
		txtTimeout.setColumns(10);
		txtTimeout.setBounds(106, 227, 150, 21);
		panel.add(txtTimeout);
		
		JLabel label_5 = new JLabel(Lang.ROUT[Lang.lang]+":");
		label_5.setBounds(10, 264, 95, 15);
		panel.add(label_5);
		
		// Left without a model here; _init fills it from the rout array and selects sock.rout.
		combRout = new JComboBox<String>();
		combRout.setBounds(134, 261, 122, 21);
		panel.add(combRout);
		
		JLabel label_6 = new JLabel(Lang.BUFSIZE[Lang.lang]+":");
		label_6.setBounds(10, 298, 86, 15);
		panel.add(label_6);
		
		txtBufsize = new JTextField();
		txtBufsize.setText("512");
		txtBufsize.setHorizontalAlignment(SwingConstants.RIGHT);
		txtBufsize.setColumns(10);
		txtBufsize.setBounds(106, 295, 150, 21);
		panel.add(txtBufsize);
		
		// 用户设置HTML网页、推送数据和发布主题
		btnHttp = new JButton("");
		// Opens the extra-settings dialog for the selected protocol, matched without regard to
		// case; each sub-dialog gets the same sock object that checkProto2 later inspects. Any
		// other protocol does nothing, and combProtoChanged hides this button for them.
		btnHttp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String proto=(String)combProto.getSelectedItem();
				if(proto.equalsIgnoreCase("HTTP")){
					DlgHttpHead http=new DlgHttpHead(DlgNewSock.this.getBounds(),sock);
					http.setVisible(true);					
				}else if(proto.equalsIgnoreCase("WEBSOCKET")){
					DlgWSHead ws=new DlgWSHead(DlgNewSock.this.getBounds(),sock);
					ws.setVisible(true);										
				}else if(proto.equalsIgnoreCase("MQTT")){
					DlgMqttHead mqtt=new DlgMqttHead(DlgNewSock.this.getBounds(),sock,devType);
					mqtt.setVisible(true);										
				}else if(proto.equalsIgnoreCase("ALI-IOT")){
					DlgAlitHead ali=new DlgAlitHead(DlgNewSock.this.getBounds(),sock);
					ali.setVisible(true);										
				}
			}
		});
		// Sits between the protocol label and the protocol combo, and is shown only for HTTP,
		// MQTT, WEBSOCKET and ALI-IOT.
		btnHttp.setBounds(104, 68, 25, 25);
		panel.add(btnHttp);
		btnHttp.setIcon(new ImageIcon(Resource.resFold+"pen_small.png"));
		
		
		JPanel panel_1 = new JPanel();
		panel_1.setLayout(null);
		panel_1.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.DETAIL[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel_1.setBounds(288, 10, 352, 330);
		contentPanel.add(panel_1);
		
		JLabel label_8 = new JLabel(Lang.SECURITY[Lang.lang]+":");
		label_8.setBounds(10, 30, 81, 15);
		panel_1.add(label_8);
		
		combSecu = new JComboBox<String>();
		combSecu.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange()==ItemEvent.SELECTED)
					combSecuChanged();
			}
		});
		// The list without the TLS entry; combProtoChanged swaps in the getStrSecurity(true) list
		// only while TCP-CLIENT is selected.
		combSecu.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrSecurity(false)));
		combSecu.setSelectedIndex(0);
		combSecu.setBounds(157, 27, 181, 21);
		panel_1.add(combSecu);
		
		JLabel label_9 = new JLabel(Lang.SECUKEY[Lang.lang]+":");
		label_9.setBounds(10, 58, 81, 15);
		panel_1.add(label_9);
		
		txtSecuKey = new JTextField();
		// combSecuChanged replaces this text with sockSetup.secuKey whenever the security choice
		// is applied, so this default does not reach updateSock.
		txtSecuKey.setText("0102030405060708090a0b0c0d0e0f00");
		txtSecuKey.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSecuKey.setColumns(10);
		txtSecuKey.setBounds(120, 56, 218, 21);
		panel_1.add(txtSecuKey);
		
		JLabel label_10 = new JLabel(Lang.CONNECTMODE[Lang.lang]+":");
		label_10.setBounds(10, 87, 107, 15);
		panel_1.add(label_10);
		
		combConnectMode = new JComboBox<String>();
		combConnectMode.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange()==ItemEvent.SELECTED)
					combConnectModeChanged();
			}
		});
		combConnectMode.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrConnMode()));
		combConnectMode.setBounds(157, 84, 181, 21);
		panel_1.add(combConnectMode);
		
		JLabel label_11 = new JLabel(Lang.STOPSERIAL[Lang.lang]+":");
		label_11.setBounds(10, 115, 100, 15);
		panel_1.add(label_11);
		
		txtStopSerial = new JTextField();
		// Starts disabled; combConnectModeChanged enables it for every connect mode except index
		// 0.
		EUtil.textDisable(txtStopSerial);
		txtStopSerial.setColumns(10);
		txtStopSerial.setBounds(120, 112, 218, 21);
		panel_1.add(txtStopSerial);
		
		JLabel label_7 = new JLabel(Lang.HEARTBEAT[Lang.lang]+":");
		label_7.setBounds(10, 146, 107, 15);
		panel_1.add(label_7);
		
		// Enable or Disable HeartBeat 开关
		combHeartBeatEn = new JComboBox<String>();
		// Index 0 enables the heartbeat serial and time fields in combHeartBeatEnChanged, and
		// setupCheck validates the heartbeat serial only for index 0.
		combHeartBeatEn.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrEnable()));
		combHeartBeatEn.setBounds(157, 143, 181, 21);
		panel_1.add(combHeartBeatEn);
		combHeartBeatEn.addItemListener(new ItemListener(){
			@Override
			public void itemStateChanged(ItemEvent e){
				if(e.getStateChange()==ItemEvent.SELECTED)
					combHeartBeatEnChanged();
			}
			
		});
		
		//  心跳命令
		JLabel label_12 = new JLabel(Lang.HEARTBEATSERIAL[Lang.lang]+":");
		label_12.setBounds(10, 205, 118, 15);
		panel_1.add(label_12);
		
		txtHeartBeatSerial = new JTextField();
		txtHeartBeatSerial.setHorizontalAlignment(SwingConstants.RIGHT);
		txtHeartBeatSerial.setColumns(10);
		txtHeartBeatSerial.setBounds(157, 202, 181, 21);
		panel_1.add(txtHeartBeatSerial);
		
		JLabel lblMaxClientNum = new JLabel("Max Client Num:");
		lblMaxClientNum.setBounds(10, 296, 118, 15);
		panel_1.add(lblMaxClientNum);
		
		txtMaxClientNum = new JTextField();
		// Null text is replaced in _init by sock.maxClientNum; the field is enabled only for
		// protocol index 0.
		txtMaxClientNum.setText((String) null);
		txtMaxClientNum.setColumns(10);
		txtMaxClientNum.setBounds(131, 293, 207, 21);
		panel_1.add(txtMaxClientNum);
		
		JLabel lblHeartbeattime = new JLabel(Lang.HEARTBEATTIME[Lang.lang]+":");
		lblHeartbeattime.setBounds(10, 177, 118, 15);
		panel_1.add(lblHeartbeattime);
		
		// 心跳时间间隔
		txtHeartBeatTime = new JTextField();
		txtHeartBeatTime.setText((String) null);
		txtHeartBeatTime.setColumns(10);
		txtHeartBeatTime.setBounds(131, 174, 207, 21);
		panel_1.add(txtHeartBeatTime);
		
		JLabel lblRegistTime = new JLabel(Lang.REGISTMODE[Lang.lang]+":");
		lblRegistTime.setBounds(10, 236, 100, 15);
		panel_1.add(lblRegistTime);
		
		JLabel lblRegistCode = new JLabel(Lang.REGISTCODE[Lang.lang]+":");
		lblRegistCode.setBounds(10, 265, 118, 15);
		panel_1.add(lblRegistCode);
		
		txtRegistCode = new JTextField();
		txtRegistCode.setText((String) null);
		txtRegistCode.setHorizontalAlignment(SwingConstants.RIGHT);
		txtRegistCode.setColumns(10);
		txtRegistCode.setBounds(157, 262, 181, 21);
		panel_1.add(txtRegistCode);
		
		btnHeartBeatCode = new JButton("...");
		btnHeartBeatCode.addActionListener(new DlgNewSockClosure6(this, devType));
		btnHeartBeatCode.setBounds(132, 199, 25, 27);
		panel_1.add(btnHeartBeatCode);
		
		btnRegistCode = new JButton("...");
		// Seeds DlgRegistMode with the current code and copies its registCode back only when
		// isConfirm is set once setVisible returns; a cancelled edit keeps the old text.
		btnRegistCode.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent arg0) {
				DlgRegistMode dlg=new DlgRegistMode(DlgNewSock.this.getBounds(),
						txtRegistCode.getText(),devType);
				dlg.setVisible(true);
				if(dlg.isConfirm)
					txtRegistCode.setText(dlg.registCode);
				
			}
			
		});
		btnRegistCode.setBounds(132, 259, 25, 27);
		panel_1.add(btnRegistCode);
		
		combRegistMode = new JComboBox<String>();
		// The selected index is stored directly as sockSetup.registMode, so this order defines the
		// stored values: Disable 0, Link 1, Data 2, Both 3.
		combRegistMode.setModel(new DefaultComboBoxModel<String>(new String[] {"Disable","Link","Data","Both"}));
		combRegistMode.setSelectedIndex(0);
		combRegistMode.setBounds(131, 231, 207, 21);
		panel_1.add(combRegistMode);
		
		// Registered after setSelectedIndex(0), so the initial selection fires no
		// combRegistModeChanged.
		combRegistMode.addItemListener(new ItemListener(){

			@Override
			public void itemStateChanged(ItemEvent arg0) {
				if(arg0.getStateChange()==ItemEvent.SELECTED)
					combRegistModeChanged();
				
			}
			
		});
	
		
		
		JButton btnConfirm = new JButton(Lang.CONFIRM[Lang.lang]);
		// The checks run in a fixed order, and each failure shows an alert and returns with the
		// dialog still open. A later check is reached only when every earlier one passes, and sock
		// is changed only in the final alert's callback.
		btnConfirm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				
				// TCP socket forbides use of TLS security
				if(combProto.getSelectedIndex()!=1 && combSecu.getSelectedIndex()==3){
					DlgAlert alert=new DlgAlert(instance.getBounds(),1,Lang.ALERTERROR[Lang.lang],Lang.ALERTERRORTLS[Lang.lang],null);
					alert.setVisible(true);
					return;
				}
				if(!setupCheck()) // 参数检测
					return;
				if(!checkProto2(sock))// 间接协议配置检测
					return;
				
				// The port check is skipped when no DlgEdit instance exists or the local port
				// field is disabled, which happens for protocol index 8; a false result from
				// sockPortCheck aborts the confirm.
				DlgEdit edit=DlgEdit.sharedInstance();
				if(edit!=null&&txtLocalPort.isEnabled()){
					boolean check=edit.sockPortCheck(txtSockName.getText(), EUtil.strToInt(txtLocalPort.getText()));
					if(!check)
						return;
				}
				
				// 输入合法性检测
				if(txtSockName.getText().equals("")){
					DlgAlert alert=new DlgAlert(instance.getBounds(),1,Lang.ALERTERROR[Lang.lang],Lang.ALERTINPUTSOCKNAME[Lang.lang],null);
					alert.setVisible(true);
				}else if(!DlgAlert.textCheckString(txtSockName,0,19)){
					String word=String.format("Length of SockName shall: <= 19-byte");
					DlgAlert.showCheckAlert(word,DlgNewSock.this.getBounds());
				}
				else{
					// An exact, case-sensitive match against any route name is refused. For
					// example, "uart", "cli" or "log" get the forbidden-name message, while
					// another duplicate such as an existing socket name gets the same-name
					// message.
					if(isNameInRout(txtSockName.getText())){ // 检查Name冲突
						String strWord;
						if(txtSockName.getText().equals("uart")||txtSockName.getText().equals("cli")||
								txtSockName.getText().equals("log")){
							strWord=String.format(Lang.ALERTFORBIDSOCKNAME[Lang.lang],txtSockName.getText());
						}else{
							strWord=String.format(Lang.ALERTSAMESOCKNAME[Lang.lang],txtSockName.getText());
						}
						DlgAlert alert=new DlgAlert(instance.getBounds(),1,Lang.ALERTERROR[Lang.lang],strWord,null);
						alert.setVisible(true);						
					}else{
						String strWord=String.format(Lang.ALERTNEWSOCK[Lang.lang],txtSockName.getText());
						// Alert type 3 asks for confirmation; only state 1 commits. updateSock
						// runs before confirmed is set and before the dialog is hidden.
						DlgAlert alert=new DlgAlert(instance.getBounds(),3,Lang.ALERTCONFIRM[Lang.lang],
								strWord,new DlgAlertCB(){
									public void cb(int state){
										if(state==1){
											updateSock(); // 更新串口信息
											confirmed=true;
											instance.setVisible(false);
										}
									}
								});
						alert.setVisible(true);
					}
				}
			}
		});
		btnConfirm.setBounds(379, 353, 93, 23);
		contentPanel.add(btnConfirm);
		
		JButton btnCancel = new JButton(Lang.CANCEL[Lang.lang]);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Cancel only hides the dialog: updateSock is not called and confirmed stays
				// false.
				instance.setVisible(false);
			}
		});
		btnCancel.setBounds(498, 353, 93, 23);
		contentPanel.add(btnCancel);
		// Runs last because it fills and reconfigures every control created above.
		_init(sock,rout);
	}

	/**
	 * Linear, case-sensitive search of strRout; an empty array gives false.
	 */
	private boolean isNameInRout(String name){
		int num=this.strRout.length;
		for(int i=0;i<num;i++){
			if(name.equals(this.strRout[i]))
				return true;
		}
		return false;
	}
	
	/**
	 * strRout, instance and inited are set before the controls are filled, so the setSelectedIndex
	 * calls below already trigger the handlers. Each handler is then called once more explicitly,
	 * because selecting an index that is already selected fires no event.
	 */
	private void _init(SockSetup sock,String[] rout){
		this.strRout=rout;
		instance=this;
		inited=true;
		
		txtSockName.setText(sock.name);
		txtServAddress.setText(sock.servAddress);
		txtServPort.setText(""+sock.servPort);
		txtLocalPort.setText(""+sock.localPort);
		txtKeepAlive.setText(""+sock.keepAlive);
		txtTimeout.setText(""+sock.timeOut);
		txtBufsize.setText(""+sock.bufSize);
		txtMaxClientNum.setText(""+sock.maxClientNum);

		combProto.setSelectedIndex(DevHelper.cnvFromSockProto(sock.protocol,devType,swVer));
		// The TCP-CLIENT flag makes the conversion return an index in the TLS-bearing list that
		// combProtoChanged installs for that protocol.
		combSecu.setSelectedIndex(DevHelper.cnvFromSecurity(sock.security,sock.protocol.equals("TCP-CLIENT")));
		combConnectMode.setSelectedIndex(DevHelper.cnvFromConnMode(sock.connectMode));
		combRout.setModel(new DefaultComboBoxModel<String>(strRout));
		// A route not found in strRout falls back to index 0 through cnvFromRout.
		combRout.setSelectedIndex(cnvFromRout(sock.rout));
		combHeartBeatEn.setSelectedIndex(DevHelper.cnvFromBool(sock.heartBeatEn));
		
		// combProtoChanged, called just below, sets this visibility again for all four header
		// protocols.
		if(sock.protocol.equals("HTTP")){ // 带HTML页面按钮
			btnHttp.setVisible(true);
		}else{
			btnHttp.setVisible(false);
		}
		
		// combProtoChanged goes first because it may replace the security model and reset
		// heartbeat and regist fields. The calls after it then reload key, stop serial and
		// heartbeat text from sockSetup, so the stored values are shown again after that reset.
		combProtoChanged();
		combSecuChanged();
		combConnectModeChanged();
		combHeartBeatEnChanged();
	}
	
	/**
	 * Returns the first matching index, or 0 when the name is absent, so a non-empty combRout
	 * always gets a valid selection.
	 */
	private int cnvFromRout(String r){
		int num=strRout.length;
		for(int i=0;i<num;i++){
			if(r.equals(strRout[i]))
				return i;
		}
		return 0;
	}
	/**
	 * An out-of-range index, such as -1 when nothing is selected, falls back to the first route.
	 */
	private String cnvToRout(int idx){
		int num=strRout.length;
		if(idx>=0&&idx<num)
			return strRout[idx];
		return strRout[0];
	}
	
	/**
	 * Enables and disables fields by protocol index first, then by protocol name. Index 8 disables
	 * the address, both ports, keep-alive and timeout. Indices 0, 2 and 5 disable only the address
	 * and server port, while 3 keeps the address and ports but loses keep-alive and timeout. Only
	 * index 0 enables max client number, the one field setupCheck checks only when enabled.
	 */
	private void combProtoChanged(){
		if(!inited) return;
		int index=combProto.getSelectedIndex();
		if(index==8){
			EUtil.textDisable(txtServAddress);
			EUtil.textDisable(txtServPort);
			EUtil.textDisable(txtLocalPort);
		}else if(index==0||index==2||index==5){
			EUtil.textDisable(txtServAddress);
			EUtil.textDisable(txtServPort);
			EUtil.textEnable(txtLocalPort);
		}else{
			EUtil.textEnable(txtServAddress);
			EUtil.textEnable(txtServPort);
			EUtil.textEnable(txtLocalPort);

		}
		
		if(index==0)
			EUtil.textEnable(txtMaxClientNum);
		else
			EUtil.textDisable(txtMaxClientNum);
		
		if(index==8){
			EUtil.textDisable(txtKeepAlive);
			EUtil.textDisable(txtTimeout);
		}else if(index==2||index==3||index==5){
			EUtil.textDisable(txtKeepAlive);
			EUtil.textDisable(txtTimeout);
		}else{
			EUtil.textEnable(txtKeepAlive);
			EUtil.textEnable(txtTimeout);
		}
		
		// head settings button only for HTTP, MQTT, WEBSOCKET and ALI-IOT
		String proto=(String)combProto.getSelectedItem();
		if(proto.equals("HTTP")||proto.equals("MQTT")||proto.equals("WEBSOCKET")||proto.equals("ALI-IOT")){
			btnHttp.setVisible(true);
		}else{
			btnHttp.setVisible(false);
		}
		
		// 列表索引
		int secuSel=combSecu.getSelectedIndex();
		
		// ALI-IOT disables every detail control, including both "..." buttons; the current values
		// stay in the fields.
		if(proto.equals("ALI-IOT")){
			this.combSecu.setEnabled(false);
			EUtil.textDisable(txtSecuKey);
			this.combConnectMode.setEnabled(false);
			EUtil.textDisable(txtStopSerial);
			this.combHeartBeatEn.setEnabled(false);
			EUtil.textDisable(txtHeartBeatTime);			
			EUtil.textDisable(txtHeartBeatSerial);
			
			this.combRegistMode.setEnabled(false);
			EUtil.textDisable(txtRegistCode);
			this.btnHeartBeatCode.setEnabled(false);
			this.btnRegistCode.setEnabled(false);
			
		}else if(proto.equals("MQTT")){
			this.combSecu.setEnabled(true);
			this.combSecuChanged();
			this.combConnectMode.setEnabled(true);
			this.combConnectModeChanged();
			this.combHeartBeatEn.setEnabled(false);
			EUtil.textDisable(txtHeartBeatTime);			
			EUtil.textDisable(txtHeartBeatSerial);

			this.combRegistMode.setEnabled(false);
			EUtil.textDisable(txtRegistCode);
			this.btnHeartBeatCode.setEnabled(false);
			this.btnRegistCode.setEnabled(false);
		}else if(proto.equals("WEBSOCKET")){
			this.combSecu.setEnabled(true);
			this.combSecuChanged();
			this.combConnectMode.setEnabled(true);
			this.combConnectModeChanged();
			this.combHeartBeatEn.setEnabled(true);
			EUtil.textEnable(txtHeartBeatTime);			
			EUtil.textEnable(txtHeartBeatSerial);

			this.combRegistMode.setEnabled(true);
			EUtil.textEnable(txtRegistCode);
			this.btnHeartBeatCode.setEnabled(true);
			this.btnRegistCode.setEnabled(true);
		}else if(!proto.equals("TCP-CLIENT")){
			this.combSecu.setEnabled(true);
			EUtil.textEnable(txtSecuKey);
			this.combConnectMode.setEnabled(true);
			EUtil.textEnable(txtStopSerial);
			this.combHeartBeatEn.setSelectedIndex(1);
			this.combHeartBeatEn.setEnabled(false);
			this.txtHeartBeatSerial.setText("");
			EUtil.textDisable(txtHeartBeatSerial);
			this.txtHeartBeatTime.setText("0");
			EUtil.textDisable(txtHeartBeatTime);
			this.btnHeartBeatCode.setEnabled(false);
			
			this.combRegistMode.setSelectedIndex(0);
			this.combRegistMode.setEnabled(false);
			this.txtRegistCode.setText("");
			EUtil.textDisable(txtRegistCode);
			this.btnRegistCode.setEnabled(false);
			
			// For HTTP the connect mode is forced to index 0, which fires combConnectModeChanged
			// and disables the stop serial field that was just enabled.
			if(proto.equals("HTTP"))
				combConnectMode.setSelectedIndex(0);
		}else{
			this.combSecu.setEnabled(true);
			EUtil.textEnable(txtSecuKey);
			this.combConnectMode.setEnabled(true);
			EUtil.textEnable(txtStopSerial);
			this.combHeartBeatEn.setEnabled(true);
			EUtil.textEnable(txtHeartBeatSerial);
			EUtil.textEnable(txtHeartBeatTime);	
			this.btnHeartBeatCode.setEnabled(true);
			
			this.combRegistMode.setEnabled(true);
			EUtil.textEnable(txtRegistCode);
			this.btnRegistCode.setEnabled(true);
		}

		// set model, only TCP-Client offers TLS
		if(proto.equals("TCP-CLIENT")){
			combSecu.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrSecurity(true)));
		}else{
			combSecu.setModel(new DefaultComboBoxModel<String>(DevHelper.getStrSecurity(false)));
			// Example: security index 3 with TCP-CLIENT, then switching to HTTP, sets secuSel to
			// 0, because the list without TLS is installed and index 3 must not be restored into
			// it.
			if(secuSel==3) // TLS was selected
				secuSel=0;
		}
		combSecu.setSelectedIndex(secuSel);
	}
	
	/**
	 * Indices 0 and 3 disable the key field. The text is always reloaded from sockSetup.secuKey,
	 * so a key typed and then followed by a security change is discarded.
	 */
	private void combSecuChanged(){
		if(!inited) return;
		int index=combSecu.getSelectedIndex();
		if(index==0||index==3)
			EUtil.textDisable(txtSecuKey);
		else
			EUtil.textEnable(txtSecuKey);		
		txtSecuKey.setText(sockSetup.secuKey);
	}
	/**
	 * Index 0 disables the stop serial field; any other mode enables it. The text is reset to
	 * sockSetup.stopSerial either way.
	 */
	private void combConnectModeChanged(){
		if(!inited) return;
		int index=combConnectMode.getSelectedIndex();
		if(index==0)
			EUtil.textDisable(txtStopSerial);
		else
			EUtil.textEnable(txtStopSerial);		
		txtStopSerial.setText(sockSetup.stopSerial);
	}
	/**
	 * Index 0 enables both heartbeat fields. Both are reloaded from sockSetup, with the integer
	 * heartBeatTime turned into text.
	 */
	private void combHeartBeatEnChanged(){
		if(!inited) return;
		int index=combHeartBeatEn.getSelectedIndex();
		if(index==0){
			EUtil.textEnable(txtHeartBeatSerial);
			EUtil.textEnable(txtHeartBeatTime);
		}else{
			EUtil.textDisable(txtHeartBeatSerial);
			EUtil.textDisable(txtHeartBeatTime);
		}
		txtHeartBeatSerial.setText(sockSetup.heartBeatSerial);
		txtHeartBeatTime.setText(""+sockSetup.heartBeatTime);
	}
	
	/**
	 * Index 0 (Disable) disables the code field, and the field is refilled from
	 * sockSetup.registCode for every mode.
	 */
	private void combRegistModeChanged(){
		if(!inited) return;
		int index=combRegistMode.getSelectedIndex();
		if(index==0)
			EUtil.textDisable(txtRegistCode);
		else
			EUtil.textEnable(txtRegistCode);		
		txtRegistCode.setText(sockSetup.registCode);
	}
	/*
	 * 不同协议的间接设置信息检测
	 * Websocket, MQTT和Ali-iot需要输入额外的设置信息
	 */
	private boolean checkProto2(SockSetup sock){
		// The protocol name comes from the selected index through DevHelper, not from the combo
		// text. WEBSOCKET needs wsPath and wsProtocol. MQTT needs a client ID and both topics.
		// ALI-IOT needs productKey, deviceName, at least one of productSecret or deviceSecret, and
		// both topics. A null sock or any other protocol passes.
		String proto=DevHelper.cnvToSockProto(combProto.getSelectedIndex(), devType, swVer);
		if(sock!=null&&proto.equalsIgnoreCase("WEBSOCKET")){
			if(EUtil.isBlank(sock.wsPath)||EUtil.isBlank(sock.wsProtocol)){
				String word=String.format(Lang.ALERTINPUTFORMAT[Lang.lang],Lang.WEBSOCKINFO[Lang.lang]);
				DlgAlert dlg=new DlgAlert(DlgNewSock.this.getBounds(),1,Lang.ALERT[Lang.lang],word,null);
				dlg.setVisible(true);
				return false;
			}
		}else if(sock!=null&&proto.equalsIgnoreCase("MQTT")){
			if(EUtil.isBlank(sock.mqClientID)||EUtil.isBlank(sock.mqPublishTopic)
					||EUtil.isBlank(sock.mqSubscribeTopic)){
				String word=String.format(Lang.ALERTINPUTFORMAT[Lang.lang],Lang.MQTTSOCKINFO[Lang.lang]);
				DlgAlert dlg=new DlgAlert(DlgNewSock.this.getBounds(),1,Lang.ALERT[Lang.lang],word,null);
				dlg.setVisible(true);
				return false;
			}
		}else if(sock!=null&&proto.equalsIgnoreCase("ALI-IOT")){
			if(EUtil.isBlank(sock.productKey)||EUtil.isBlank(sock.deviceName)
					||(EUtil.isBlank(sock.productSecret)&&EUtil.isBlank(sock.deviceSecret)
							||EUtil.isBlank(sock.uploadTopic)
							||EUtil.isBlank(sock.downTopic))){
				String word=String.format(Lang.ALERTINPUTFORMAT[Lang.lang],Lang.ALIIOTSOCKINFO[Lang.lang]);
				DlgAlert dlg=new DlgAlert(DlgNewSock.this.getBounds(),1,Lang.ALERT[Lang.lang],word,null);
				dlg.setVisible(true);
				return false;
			}			
		}
		return true;		
	}
	/**
	 * Runs only from the confirm callback, after setupCheck and checkProto2 have passed, and
	 * writes into the object passed to the constructor. keepAlive, timeOut, bufSize and
	 * maxClientNum go through Integer.parseInt; the ports and heartbeat time go through EUtil
	 * helpers.
	 */
	private void updateSock(){
		sockSetup.name=txtSockName.getText();
		int index=combProto.getSelectedIndex();
		sockSetup.protocol=DevHelper.cnvToSockProto(index, devType, swVer);
		// The local port is written for every protocol; for indices 0, 2 and 5 servAddress and
		// servPort keep their previous values.
		if(index==0||index==2||index==5){ // these protocols have no server address/port
			sockSetup.localPort=EUtil.strToInt(txtLocalPort.getText());
		}else{
			sockSetup.localPort=EUtil.strToInt(txtLocalPort.getText());
			sockSetup.servAddress=txtServAddress.getText();
			sockSetup.servPort=EUtil.strToInt(txtServPort.getText());
		}
		// For indices 2, 3 and 5, keepAlive and timeOut keep the values sockSetup already had.
		if(index==2||index==3||index==5){ // these protocols have no KeepAlive/TimeOut
			
		}else{
			sockSetup.keepAlive=Integer.parseInt(txtKeepAlive.getText());
			sockSetup.timeOut=Integer.parseInt(txtTimeout.getText());
		}
		index=combSecu.getSelectedIndex();
		// Uses the protocol just stored, so the TCP-CLIENT flag matches the security list shown in
		// combSecu.
		sockSetup.security=DevHelper.cnvToSecurity(index,sockSetup.protocol.equals("TCP-CLIENT"));
		// With security index 0 the old secuKey is kept; connect mode index 0 likewise keeps the
		// old stopSerial.
		if(index!=0)
			sockSetup.secuKey=txtSecuKey.getText();
		index=combConnectMode.getSelectedIndex();
		sockSetup.connectMode=DevHelper.cnvToConnMode(index);
		if(index!=0)
			sockSetup.stopSerial=txtStopSerial.getText();
		sockSetup.bufSize=Integer.parseInt(txtBufsize.getText());
		sockSetup.rout=cnvToRout(combRout.getSelectedIndex());
		sockSetup.heartBeatEn=DevHelper.cnvToBool(combHeartBeatEn.getSelectedIndex());
		sockSetup.heartBeatSerial=txtHeartBeatSerial.getText();
		sockSetup.heartBeatTime=EUtil.strToi(txtHeartBeatTime.getText());
		
		sockSetup.registMode=combRegistMode.getSelectedIndex();
		sockSetup.registCode=txtRegistCode.getText();
		sockSetup.maxClientNum=Integer.parseInt(txtMaxClientNum.getText());
		
	}
	/**
	 * Checks fields in a fixed order and stops at the first failure with an alert. Everything
	 * through the buffer size is checked whether or not its field is enabled. The later checks
	 * depend on the chosen security, connect mode, heartbeat and regist mode, and max client
	 * number is checked only when its field is enabled.
	 */
	private boolean setupCheck(){
		boolean check;
		String word;
		
		check=DlgAlert.textCheckString(txtServAddress,0,99);
		if(!check){
			word=String.format("Length of Server Address shall:>0 <=%d",99);
			DlgAlert.showCheckAlert(word,this.getBounds());					
			return false;
		}
		
		check=DlgAlert.textCheckNumber(txtServPort,0,65535);
		if(!check){
			word=String.format("Server Port shall:>=1 <=%d",65535);
			DlgAlert.showCheckAlert(word,this.getBounds());					
			return false;
		}
		
		check=DlgAlert.textCheckNumber(txtLocalPort,0,65535);
		if(!check){
			word=String.format("Local Port shall:>=1 <=%d",65535);
			DlgAlert.showCheckAlert(word,this.getBounds());					
			return false;
		}
		
		check=DlgAlert.textCheckNumber(txtKeepAlive,0,10000000);
		if(!check){
			word=String.format("KeepAlive shall:>0 <%d",10000000);
			DlgAlert.showCheckAlert(word,this.getBounds());					
			return false;
		}
		
		check=DlgAlert.textCheckNumber(txtTimeout,0,600);
		if(!check){
			word=String.format("Timeout shall:>0 <%d",600);
			DlgAlert.showCheckAlert(word,this.getBounds());					
			return false;
		}	
		
		// The upper bound comes from DevType.getBufferSize for this device type; the lower bound
		// is 32.
		check=DlgAlert.textCheckNumber(txtBufsize,32,DevType.getBufferSize(devType));
		if(!check){
			word=String.format("Sock Bufsize shall:>=32 <=%d",DevType.getBufferSize(devType));
			DlgAlert.showCheckAlert(word,this.getBounds());					
			return false;
		}
		
		// Security indices 0 and 3 need no key. Index 1 requires a 16-byte hex key and index 2 a
		// 24-byte one, as the alert texts state.
		if(combSecu.getSelectedIndex()==0||combSecu.getSelectedIndex()==3){

		}else if(combSecu.getSelectedIndex()==1){ // AES
			check=DlgAlert.textCheckHexString(txtSecuKey,16,16); 
			if(!check){
				word=String.format("Length of AES Key shall: = 16-byte");
				DlgAlert.showCheckAlert(word,this.getBounds());					
				return false;
			}			
		}else if(combSecu.getSelectedIndex()==2){ // DES3
			check=DlgAlert.textCheckHexString(txtSecuKey,24,24);
			if(!check){
				word=String.format("Length of DES3 Key shall: = 24-byte");
				DlgAlert.showCheckAlert(word,this.getBounds());					
				return false;
			}			
		}
		
		// Only connect mode 1 checks the stop serial, which must be a hex string of 3 to 9 bytes.
		if(combConnectMode.getSelectedIndex()==1){
			check=DlgAlert.textCheckHexString(txtStopSerial,3,9); // [3-9字节]
			if(!check){
				word=String.format("Length of Stop Serial shall: >=3, <= 9-byte");
				DlgAlert.showCheckAlert(word,this.getBounds());					
				return false;
			}						
		}
		
		if(combHeartBeatEn.getSelectedIndex()==0){
			check=DlgAlert.textCheckHexString(txtHeartBeatSerial,3,40); // [3-40字节]
			if(!check){
				word=String.format("HeartBeat serial shall:>=3 <=%d",40);
				DlgAlert.showCheckAlert(word,this.getBounds());					
				return false;
			}						
		}
		
		// Any regist mode other than Disable checks the code as hex of 0 to 128 bytes, so an empty
		// code passes.
		if(combRegistMode.getSelectedIndex()>0){
			check=DlgAlert.textCheckHexString(txtRegistCode,0,128); // [0-128字节]
			if(!check){
				word=String.format("RegistCode shall:>=0 <=%d",128);
				DlgAlert.showCheckAlert(word,this.getBounds());					
				return false;
			}									
		}
		
		// Enabled only for protocol index 0. The bound is DevType.maxSockClientNum(devType); for
		// example, a bound of 8 accepts 1 through 8 and rejects 0.
		if(txtMaxClientNum.isEnabled()){
			int maxClientNum=DevType.maxSockClientNum(devType);
			check=DlgAlert.textCheckNumber(txtMaxClientNum,1,maxClientNum);
			
			if(!check){
				word=String.format("Max Client Number shall:>=1 <="+maxClientNum);
				DlgAlert.showCheckAlert(word,this.getBounds());					
				return false;
			}								
		}
		
		return true;
	}
}
