/*
 * Opens and refreshes the configuration and status dialogs according to the device's product ID.
 * The show methods choose among three dialog classes: Wi-Fi first, then GPort, then a generic one.
 * The update methods fetch each dialog class's shared instance and act only on those that exist
 * and are visible. For each, they ask the device for status or configuration with a timeout, and
 * the dialog's view is refreshed in the callback. udpateDlgAll chains the two requests: the
 * configuration request starts only inside the status callback, so edit dialogs refresh after the
 * status data has arrived.
 */
package iotservice.ui;

import iotservice.device.DevType;
import iotservice.device.Device;
import iotservice.device.jcmd.JcmdCB;

import java.awt.Rectangle;

public class DlgHelper {
	//按设备类型显示配置对话框
	public static void showDlgEdit(Device dev,Rectangle rect)
	{
	    // The Wi-Fi check comes first, so a product ID that passes both checks gets the Wi-Fi
	    // dialog.
	    if(DevType.isSupportWifi(dev.status.productID)){
            DlgEditWifi editWifi = new DlgEditWifi(rect,dev);
            editWifi.setVisible(true);
        }else if(DevType.isGPort(dev.status.productID)){
	        DlgEditGprs editGprs = new DlgEditGprs(rect,dev);
	        editGprs.setVisible(true);
	    }else{
            DlgEdit edit = new DlgEdit(rect,dev);		
            edit.setVisible(true);
	    }
	}
	
	//按设备类型显示状态对话框
	public static void showDlgStatus(Device dev,Rectangle rect)
	{
	    if(DevType.isSupportWifi(dev.status.productID)){
            DlgStatusWifi statusWifi = new DlgStatusWifi(rect,dev.status.productID,dev);
            statusWifi.setVisible(true);
        }else if(DevType.isGPort(dev.status.productID)){
            DlgStatusGprs statusGprs = new DlgStatusGprs(rect,dev.status.productID,dev);
            statusGprs.setVisible(true);
        }else{
            // The generic status dialog receives the fixed string "EP-10", while the other two
            // receive the device's product ID.
            DlgStatus status = new DlgStatus(rect,"EP-10",dev);	
    		status.setVisible(true);
    	}
	}
	
	
	//更新自己已经打开的对话框
	public static void udpateDlgAll(Device dev)
	{
		// The callback refreshes the view whatever state value it receives. The matching edit
		// dialog is refreshed only from inside this callback, so here an edit dialog is updated
		// only when its status dialog is visible.
		final DlgStatus status = DlgStatus.sharedInstance();
	    if(status != null && status.isVisible()){
	        dev.doGetStatus(5000, new JcmdCB() {
                @Override
                public void cb(int state) {
                    status.viewUpdate();
                    // The edit instance is fetched when the status reply arrives, not when
                    // udpateDlgAll is called. It is only null-checked, not visibility-checked.
                    final DlgEdit edit = DlgEdit.sharedInstance();
                    dev.doGetConfig(5000, new JcmdCB() {
                        @Override
                        public void cb(int state) {
                            if(edit != null){
                                edit.viewUpdate();
                            }
                        }
                    });
                }
            });
	    }
	    
	    final DlgStatusGprs statusGprs = DlgStatusGprs.sharedInstance();
	    if(statusGprs != null && statusGprs.isVisible()){
            // GPort requests wait 10000 ms; the other two dialog families use 5000 ms.
            dev.doGetStatus(10000, new JcmdCB() {
                @Override
                public void cb(int state) {
                    statusGprs.viewUpdate();
                    final DlgEditGprs editGprs = DlgEditGprs.sharedInstance();
                    dev.doGetConfig(10000, new JcmdCB() {

                        @Override
                        public void cb(int state) {
                            if(editGprs != null){
                                editGprs.viewUpdate();
                            }
                        }
                    });
                }
            });
        }
	    
	    final DlgStatusWifi statusWifi = DlgStatusWifi.sharedInstance();
        if(statusWifi != null && statusWifi.isVisible()){
            dev.doGetStatus(5000, new JcmdCB() {
                @Override
                public void cb(int state) {
                    statusWifi.viewUpdate();
                    final DlgEditWifi editWifi = DlgEditWifi.sharedInstance();
                    dev.doGetConfig(5000, new JcmdCB() {
                        @Override
                        public void cb(int state) {
                            if(editWifi != null){
                                editWifi.viewUpdate();
                            }
                        }
                    });
                }
            });
        }
	}
	//更新已打开的状态对话框
	public static void udpateDlgStatus(Device dev)
	{
	    // Returns before touching any dialog when no device is given.
	    if(dev == null){
	        return;
	    }
	    
		// Only status is requested here. The edit dialogs are left alone; updateDlgEdit covers
		// them.
		final DlgStatus status = DlgStatus.sharedInstance();
	    if(status != null && status.isVisible()){
	        dev.doGetStatus(5000, new JcmdCB() {
	            
                @Override
                public void cb(int state) {
                    status.viewUpdate();
                }
            });
	    }
	    
	    final DlgStatusGprs statusGprs = DlgStatusGprs.sharedInstance();
        if(statusGprs != null && statusGprs.isVisible()){
            dev.doGetStatus(10000, new JcmdCB() {
                @Override
                public void cb(int state) {
                    statusGprs.viewUpdate();
                }
            });
        }
        
        // The three families are checked independently, so several visible status dialogs each
        // trigger their own status request.
        final DlgStatusWifi statusWifi = DlgStatusWifi.sharedInstance();
        if(statusWifi != null && statusWifi.isVisible()){
            dev.doGetStatus(5000, new JcmdCB() {
                @Override
                public void cb(int state) {
                    statusWifi.viewUpdate();
                }
            });
        }
	}
	
	
	public static void updateDlgEdit(Device dev){
	    
	    // Unlike udpateDlgAll, each edit dialog here is refreshed on its own visibility, with no
	    // status request first.
	    final DlgEdit edit = DlgEdit.sharedInstance();
        if(edit != null && edit.isVisible()){
            dev.doGetConfig(5000, new JcmdCB() {
                @Override
                public void cb(int state) {
                    edit.viewUpdate();
                }
            });
        }
        
        final DlgEditGprs editGprs = DlgEditGprs.sharedInstance();
        if(editGprs != null && editGprs.isVisible()){
            dev.doGetConfig(10000, new JcmdCB() {
                @Override
                public void cb(int state) {
                    editGprs.viewUpdate();
                }
            });
        }
        
	    final DlgEditWifi editWifi = DlgEditWifi.sharedInstance();
        if(editWifi != null && editWifi.isVisible()){
            dev.doGetConfig(5000, new JcmdCB() {
                @Override
                public void cb(int state) {
                    editWifi.viewUpdate();
                }
            });
        }
	}
}
