/*
 * A modal dialog that edits up to eight key/type/value parameters stored in the device's flash,
 * and also loads, sends or clears a device script file. All eight row panels are created hidden at
 * construction. itemNum counts the visible rows, which are always the first itemNum entries of
 * paraItemList. Add reveals the next row, delete shifts later rows up, and reading from the device
 * replaces all rows with the parsed flash data. Confirm gathers the visible rows into a JSON array
 * and sends it with doSetFlashPara. On success, a restart is scheduled 100 ms later.
 */
package iotservice.ui;

import iotservice.device.Device;
import iotservice.device.jcmd.JcmdCB;
import iotservice.main.Resource;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;
import util.Lang;
import util.LoadFilePack;

/**
 * Flash 参数配置对话框
 *
 */
public class DlgHisPara extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Number of row panels built and the upper bound for itemNum.
	 */
	private static final int paraItemNum = 8;
	private final JPanel contentPanel = new JPanel();
	private JButton  btnAddPara;
	private ArrayList<PnlParaItem> paraItemList = new ArrayList<PnlParaItem>();
	/**
	 * Visible row count, from 0 to paraItemNum. Rows 0 to itemNum-1 are shown and the rest are
	 * hidden.
	 */
	private int itemNum = 0;
	
	/**
	 * Create the dialog.
	 */
	public DlgHisPara(final Rectangle rect,final Device dev) {
		setResizable(false);
		setTitle(Lang.EDITHISPARA[Lang.lang]); 
		setModal(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold+"iot_title.png"));
		setBounds(100, 100, 823, 383);
		// The first setBounds only fixes the size. This call recenters that size on the caller's
		// rectangle.
		setBounds(EUtil.uiBoundFit(rect.getCenterX(),rect.getCenterY(), this.getBounds()));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Null layout: every child below is placed with explicit setBounds.
		contentPanel.setLayout(null);
		
		JPanel panel = new JPanel();
		panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panel.setBounds(616, 13, 187, 322);
		contentPanel.add(panel);
		panel.setLayout(null);
		
		JButton btnReadDev = new JButton(Lang.READDEV[Lang.lang]); 
		btnReadDev.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ReadFromDevice(dev);
			}
		});
		btnReadDev.setBounds(14, 162, 159, 27);
		panel.add(btnReadDev);
		
		JButton btnReadFile = new JButton(Lang.READFILE[Lang.lang]); 
		btnReadFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String fileName = getFileName();
				// A cancelled chooser returns null. The chosen path is stored on
				// dev.scriptFileName because doLoadScript reads the target path from there.
				if(fileName != null && !fileName.equals("")){
				    dev.scriptFileName = fileName;				    
				    doLoadScript(dev);
				} 
			}
		});
		btnReadFile.setBounds(14, 13, 159, 27);
		panel.add(btnReadFile);
		
		btnAddPara = new JButton(Lang.ADDPARA[Lang.lang]);
		btnAddPara.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Shows the row at index itemNum. The button is disabled once itemNum reaches
				// paraItemNum, so after the eighth click (itemNum 8) get is never called past the
				// list.
				PnlParaItem paraItem = paraItemList.get(itemNum);
				paraItem.showView();
				itemNum ++;
				if(itemNum>=paraItemNum){
					btnAddPara.setEnabled(false);
				}
			}
		});
		btnAddPara.setBounds(14, 202, 159, 27);
		panel.add(btnAddPara);
		
		JButton btnConfirm = new JButton(Lang.CONFIRM[Lang.lang]);
		btnConfirm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only visible rows whose getJsonValue is non-null are included.
				JSONArray paraList = getJsonParaList();
				dev.doSetFlashPara(5000, new JcmdCB(){
					public void cb(int state){
						// A non-zero state shows nothing and schedules no restart.
						if(state==0){
							DlgAlert dlg = new DlgAlert(DlgHisPara.this.getBounds(),2,Lang.INFOMATION[Lang.lang],Lang.CONFIGOKRST[Lang.lang],null);
							// The restart is scheduled before the alert is shown, so it does not
							// depend on when the alert is dismissed.
							delayReset(dev);
							dlg.setVisible(true);
						}
					}
				}, paraList);
			}
		});
		btnConfirm.setBounds(14, 242, 159, 27);
		panel.add(btnConfirm);
		
		JButton btnCancel = new JButton(Lang.CLOSE[Lang.lang]); 
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		btnCancel.setBounds(14, 282, 159, 27);
		panel.add(btnCancel);
		
		JButton btnSaveFile = new JButton(Lang.SAVEFILE[Lang.lang]);
		btnSaveFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String fileName = getFileName();
				if(fileName != null && !fileName.equals("")){
				    // Saving sends the chosen file to the device through doUpdate; nothing is
				    // written to the chosen path.
				    doUpdate(fileName,dev);
				} 
			}
		});
		btnSaveFile.setBounds(14, 53, 159, 27);
		panel.add(btnSaveFile);
		
		JButton btnDelete = new JButton(Lang.DELETESCRIPT[Lang.lang]);
		btnDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doDelete(dev);
			}
		});
		btnDelete.setBounds(14, 93, 159, 27);
		panel.add(btnDelete);
		
		JPanel panel_1 = new JPanel();
		panel_1.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panel_1.setBounds(14, 13, 597, 322);
		contentPanel.add(panel_1);
		panel_1.setLayout(null);
		
		//创建参数项面板
		for(int i=0;i<paraItemNum;i++){
			// Rows are 40 px apart and carry their index i. Row 3, for example, sits at y = 121.
			PnlParaItem paraItem = new PnlParaItem(null,0,"",this,i);
			paraItem.setBounds(1, 40*i+1, 595, 38);
			panel_1.add(paraItem);
			paraItem.hideView();
			paraItemList.add(paraItem);
		}
	}
	
	private void delayReset(final Device dev){
		// Runs the restart on a timer thread 100 ms later, with no callback.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run(){
				dev.doRestart(5000,null);
			}
		}, 100);
	}
	
	private void hideAll(){
		for(int i=0;i<paraItemNum;i++){
			PnlParaItem item = paraItemList.get(i);
			item.hideView();
		}
		// Only the count is reset. Hidden rows keep their old values until setValues overwrites
		// them.
		itemNum = 0;
	}
	
	private void addItem(String key,int type,String value){
		// Precondition: itemNum < paraItemNum. Nothing here checks the bound.
		PnlParaItem item = paraItemList.get(itemNum);
		item.setValues(key,type,value);
		item.showView();
		itemNum++;
	}
	
	private void showWithString(String str){
		hideAll();
		try {
			// Expects an array of objects with string Key, int Type and string Value. For example,
			// [{"Key":"a","Type":1,"Value":"x"}] gives one row, itemNum 1, and Add stays enabled.
			// A JSON error stops at the failing entry, and rows already added stay visible.
			JSONArray paraList = new JSONArray(str);
			for(int i=0;i<paraList.length();i++){
				JSONObject json = paraList.getJSONObject(i);
				addItem(json.getString("Key"),json.getInt("Type"),json.getString("Value"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Add is enabled only while a hidden row remains.
		btnAddPara.setEnabled(itemNum<paraItemNum);
	}
	
	private void ReadFromDevice(final Device dev) {
		dev.doGetFlashPara(5000, new JcmdCB(){
			@Override
			public void cb(int state) {
				if(state == 0){
					System.out.println("Dev Flash Para:"+dev.flashPara);
					// The reply is read from dev.flashPara. A null or empty value leaves the
					// current rows unchanged.
					if(dev.flashPara != null && !dev.flashPara.equals("")){
						showWithString(dev.flashPara);
					}
				}
			}
		});
	}
	
	public void delItem(int itemId){
		// Precondition: itemId < itemNum. With four rows, deleting row 1 copies row 2 into 1 and
		// row 3 into 2, then hides row 3, leaving itemNum at 3.
		for(int i=itemId;i<itemNum-1;i++){
			moveItem(paraItemList.get(i+1),paraItemList.get(i));
		}
		PnlParaItem paraItem = paraItemList.get(itemNum-1);
		paraItem.hideView();
		itemNum--;
		// A slot has just been freed, so Add can always be re-enabled.
		btnAddPara.setEnabled(true);
	}
	
	private void moveItem(PnlParaItem from,PnlParaItem to){
		// Copies name, type and value into the target row; the target's visibility is left
		// unchanged.
		to.setValues(from.getName(), from.getType(), from.getValue());
	}
	
	
	private JSONArray getJsonParaList(){
		JSONArray paraList = new JSONArray();
		for(int i=0;i<itemNum;i++){
			PnlParaItem paraItem = paraItemList.get(i);
			JSONObject jsonItem = paraItem.getJsonValue();
			if(jsonItem!=null){
				paraList.put(jsonItem);
			}
		}
		return paraList;
	}
	
	private String getFileName(){
        JFileChooser jfc = new JFileChooser();  
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);  
        String workHome = EUtil.getWorkHome();
        // The chooser starts in data/HisPara under the work home and offers a txt filter. It
        // returns the absolute path of an approved file, or null otherwise.
        File dir = new File(workHome+"/data/HisPara");
        jfc.setCurrentDirectory(dir);
        FileNameExtensionFilter filter = new FileNameExtensionFilter(".txt","txt");
        jfc.setFileFilter(filter);
        int state=jfc.showDialog(new JLabel(),Lang.SELECT[Lang.lang]); 
        if(state==JFileChooser.APPROVE_OPTION){  
            File file=jfc.getSelectedFile();
            if(file != null){
                String name = file.getAbsolutePath();
                return name;
            }            
        }
        return null;
    }
	
	private void doUpdate(String fileName,final Device dev) {
		// Converts backslashes so lastIndexOf("/") finds the file name. For example, C:\a\b.txt
		// becomes C:/a/b.txt, and the temp path ends with data/hisTmp/b.txt.
		fileName = fileName.replace("\\", "/");
		System.out.println("Update His File:" + fileName);
		
		String tmpPath = EUtil.getWorkHome();
        tmpPath = tmpPath + "/data/hisTmp/";
        EUtil.createDocumentPath(tmpPath);
        
		int idx = fileName.lastIndexOf("/");
		tmpPath = tmpPath + fileName.substring(idx + 1);
		// The path sent by doSetConfigScript is tmpPath, the output of LoadFilePack.pack, not the
		// file the user chose.
		LoadFilePack.pack(fileName, tmpPath);
		
		dev.doSetConfigScript(5000,new JcmdCB(){
			@Override
			public void cb(int state) {
				if(state==0){
					DlgAlert dlg = new DlgAlert(DlgHisPara.this.getBounds(),3,Lang.CONFIRM[Lang.lang],Lang.ALERTSCRIPTUPDATE[Lang.lang],null);
					dlg.setVisible(true);
					// isCaneled is read right after setVisible returns, so this step relies on the
					// alert blocking until it is closed. The device restarts only if the user did
					// not cancel.
					if(!dlg.isCaneled){
						dev.doRestart(5000,null);
					}
				}else{
					DlgAlert dlg = new DlgAlert(DlgHisPara.this.getBounds(),2,Lang.INFOMATION[Lang.lang],Lang.ALERTSCRIPTUPDATEFAILED[Lang.lang],null);
					dlg.setVisible(true);
				}				
			}
		},tmpPath);
	}
	
    private void doDelete(final Device dev) {
        // Deleting uses the same call as sending a script, with a null path, and gets the same
        // confirm-then-restart handling.
        dev.doSetConfigScript(5000,new JcmdCB(){
            @Override
            public void cb(int state) {
                if(state==0){
                    DlgAlert dlg = new DlgAlert(DlgHisPara.this.getBounds(),3,Lang.CONFIRM[Lang.lang],Lang.ALERTSCRIPTDELETE[Lang.lang],null);
                    dlg.setVisible(true);
                    if(!dlg.isCaneled){
                        dev.doRestart(5000,null);
                    }
                }else{
                    DlgAlert dlg = new DlgAlert(DlgHisPara.this.getBounds(),2,Lang.INFOMATION[Lang.lang],Lang.ALERTSCRIPTDELETEFAILED[Lang.lang],null);
                    dlg.setVisible(true);
                }               
            }
        },null);
    }
    
    
	
	private void doLoadScript(final Device dev) {
		// Removes any existing local file first, so the later existence check can only see a file
		// from this download.
		EUtil.fileRemove(dev.scriptFileName);
		dev.doGetConfigScript(5000,new JcmdCB(){
			@Override
			public void cb(int state) {
				if(state == 0 ){
					Timer timer = new Timer();
					// After a successful reply, waits 1000 ms on a timer thread before checking
					// for the file and showing the alert.
					timer.schedule(new TimerTask() {
						public void run(){
						    if(EUtil.fileExist(dev.scriptFileName)){
                                DlgAlert dlg = new DlgAlert(DlgHisPara.this.getBounds(),2,Lang.INFOMATION[Lang.lang],Lang.ALERTSCRIPTLOAD[Lang.lang],null);
                                dlg.setVisible(true);
                            }else{
                                DlgAlert dlg = new DlgAlert(DlgHisPara.this.getBounds(),2,Lang.INFOMATION[Lang.lang],Lang.ALERTSCRIPTLOAD[Lang.lang],null);
                            	dlg.setVisible(true);
                            }							
						}
					}, 1000);
				}else{
				    DlgAlert dlg = new DlgAlert(DlgHisPara.this.getBounds(),2,Lang.INFOMATION[Lang.lang],Lang.ALERTSCRIPTLOADFAILED[Lang.lang],null);
					dlg.setVisible(true);
				}
			}
		},dev.scriptFileName);
	}
}
