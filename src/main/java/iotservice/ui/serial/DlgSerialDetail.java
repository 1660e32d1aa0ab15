/*
 * Modal dialog that shows and edits a serial device's APN and SMS settings held in
 * dev.device.sysSetup. The constructor builds an absolute-layout form, init copies the current
 * settings into it, and a further button opens DlgHisPara for the same device. Confirm first asks
 * for confirmation through a DlgAlert, then handles the APN group and the SMS group in turn. Each
 * group is length-checked, and is written into sysSetup and sent with its own device command only
 * when it differs from the stored values.
 */
package iotservice.ui.serial;

import iotservice.device.serial.DeviceSerial;
import iotservice.main.Resource;
import iotservice.ui.DlgAlert;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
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

public class DlgSerialDetail extends JDialog {


   private static final long serialVersionUID = 1L;
   private final JPanel contentPanel = new JPanel();
   private JTextField txtAPNPasswd;
   private JTextField txtSMSID;
   private JTextField txtSMSPhone;
   private JTextField txtAPNUser;
   private JComboBox<String> combAPN;
   private JComboBox<String> combSMSStatus;
   /**
    * Same DeviceSerial as the constructor's dev. The Confirm handler uses both names for this one
    * object, and init and the history button read it.
    */
   private DeviceSerial device;


   /**
    * Create the dialog.
    */
   public DlgSerialDetail(Rectangle bounds,DeviceSerial dev) {
      device = dev;
      setTitle(Lang.DETAIL[Lang.lang]);
      setModal(true);
      setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold+"iot_title.png"));
      setBounds(100, 100, 490, 353);
      // The fixed size set just above is passed, with the centre of the caller's bounds, to
      // EUtil.uiBoundFit, and the result becomes the final placement.
      setBounds(EUtil.uiBoundFit(bounds.getCenterX(),bounds.getCenterY(),getBounds()));
      getContentPane().setLayout(new BorderLayout());
      contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
      getContentPane().add(contentPanel, BorderLayout.CENTER);
      contentPanel.setLayout(null);
      
      JPanel panel = new JPanel();
      panel.setLayout(null);
      panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.NETWORK[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
      panel.setBounds(14, 13, 444, 217);
      contentPanel.add(panel);
      
      JLabel lblAPN = new JLabel("APN:");
      lblAPN.setBounds(16, 38, 76, 15);
      panel.add(lblAPN);
      
      JLabel lblAPNUser = new JLabel("APN " + Lang.USER[Lang.lang] + ":");
      lblAPNUser.setBounds(16, 67, 76, 15);
      panel.add(lblAPNUser);
      
      combAPN = new JComboBox<String>();
      combAPN.setModel(new DefaultComboBoxModel<String>(new String[] {"CMNET", "3GNET", "CTNET"}));
      // Because the combo is editable, the APN may be typed freely as well as picked from the
      // three presets, and getSelectedItem then returns the typed text.
      combAPN.setEditable(true);
      combAPN.setBounds(139, 34, 291, 21);
      panel.add(combAPN);
      
      JLabel lblAPNPassword = new JLabel("APN " + Lang.PASSWORD[Lang.lang] + ":");
      lblAPNPassword.setBounds(16, 95, 104, 15);
      panel.add(lblAPNPassword);
      
      txtAPNPasswd = new JTextField();
      txtAPNPasswd.setHorizontalAlignment(SwingConstants.RIGHT);
      txtAPNPasswd.setColumns(10);
      txtAPNPasswd.setBounds(139, 91, 291, 21);
      panel.add(txtAPNPasswd);
      
      JLabel lblSMSStatus = new JLabel("SMS " + Lang.STATE[Lang.lang] + ":");
      lblSMSStatus.setBounds(14, 177, 90, 15);
      panel.add(lblSMSStatus);
      
      JLabel lblSMSID = new JLabel("SMS ID:");
      lblSMSID.setBounds(16, 122, 88, 15);
      panel.add(lblSMSID);
      
      txtSMSID = new JTextField();
      txtSMSID.setHorizontalAlignment(SwingConstants.RIGHT);
      txtSMSID.setColumns(10);
      txtSMSID.setBounds(139, 118, 291, 21);
      panel.add(txtSMSID);
      
      JLabel lblSMSPhone = new JLabel("SMS " + Lang.PHONE[Lang.lang] + ":");
      lblSMSPhone.setBounds(16, 149, 88, 15);
      panel.add(lblSMSPhone);
      
      txtSMSPhone = new JTextField();
      txtSMSPhone.setHorizontalAlignment(SwingConstants.RIGHT);
      txtSMSPhone.setColumns(10);
      txtSMSPhone.setBounds(139, 145, 291, 21);
      panel.add(txtSMSPhone);
      
      txtAPNUser = new JTextField();
      txtAPNUser.setHorizontalAlignment(SwingConstants.RIGHT);
      txtAPNUser.setColumns(10);
      txtAPNUser.setBounds(139, 62, 291, 21);
      panel.add(txtAPNUser);
      
      combSMSStatus = new JComboBox<String>();
      // Entries are the strings 0 and 1 in that order, so the selected index equals the status
      // value kept in sysSetup.smsStatus.
      combSMSStatus.setModel(new DefaultComboBoxModel<String>(new String[] {"0", "1"}));
      combSMSStatus.setSelectedIndex(1);
      combSMSStatus.setBounds(139, 171, 291, 21);
      panel.add(combSMSStatus);
      
      
      JButton btnConfirm = new JButton(Lang.CONFIRM[Lang.lang]);
      btnConfirm.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Nothing is validated or saved unless the confirmation prompt's isCaneled flag is
            // false once its setVisible returns.
            DlgAlert dlg = new DlgAlert(getBounds(),
                  3, Lang.CONFIRM[Lang.lang], Lang.CHECKCONFIRM[Lang.lang], null);
            dlg.setVisible(true);
            if (!dlg.isCaneled){
               //update setup now (verify first)
               String apn = (String)combAPN.getSelectedItem();
               String apnUser = txtAPNUser.getText();
               String  apnPassword = txtAPNPasswd.getText();
               // Limits count characters through String.length: APN at most 27, user and password
               // at most 21. For example, the preset CMNET has 5 characters and passes.
               if (apn.length() > 27){
                  DlgAlert alert = new DlgAlert(getBounds(),
                        1,Lang.ALERT[Lang.lang], "Length of APN shall:<=27",null);
                  alert.setVisible(true);
                  return;
               }
               if (apnUser.length() > 21){
                  DlgAlert alert = new DlgAlert(getBounds(),
                        1,Lang.ALERT[Lang.lang], "Length of APN User shall:<=21",null);
                  alert.setVisible(true);
                  return;
               }
               if (apnPassword.length() > 21){
                  DlgAlert alert = new DlgAlert(getBounds(),
                        1,Lang.ALERT[Lang.lang], "Length of APN Password shall:<=21",null);
                  alert.setVisible(true);
                  return;
               }
               // The APN command is sent only when at least one of the three values differs from
               // sysSetup, so confirming unchanged settings sends nothing for this group.
               if (!dev.device.sysSetup.apn.equals(apn) || 
                     !dev.device.sysSetup.apnUser.equals(apnUser) ||
                     !dev.device.sysSetup.apnPasswrod.equals(apnPassword)){
                  dev.device.sysSetup.apn = apn;
                  dev.device.sysSetup.apnUser = apnUser;
                  dev.device.sysSetup.apnPasswrod = apnPassword;
                  // The new values are already stored in sysSetup when sycCmdSet_APN runs.
                  device.sycCmdSet_APN();
               }
               
               // The SMS group is checked only after the APN group has been stored and sent. An
               // SMS length failure therefore returns with the APN change already applied and the
               // dialog still open.
               String smsId = txtSMSID.getText();
               String smsPhone = txtSMSPhone.getText();
               int smsStatus = combSMSStatus.getSelectedIndex();
               // SMS ID may hold up to 10 characters and the phone up to 20.
               if (smsId.length() > 10){
                  DlgAlert alert = new DlgAlert(getBounds(),
                        1,Lang.ALERT[Lang.lang], "Length of SMS ID shall:<=10",null);
                  alert.setVisible(true);
                  return;
               }
               if (smsPhone.length() > 20){
                  DlgAlert alert = new DlgAlert(getBounds(),
                        1,Lang.ALERT[Lang.lang], "Length of SMS Phone shall:<=20",null);
                  alert.setVisible(true);
                  return;
               }
               // Same rule as the APN group: fields are stored and sycCmdSet_SMSID is sent only
               // when the ID, phone or status changed.
               if (!dev.device.sysSetup.smsId.equals(smsId) || 
                     !dev.device.sysSetup.smsPhone.equals(smsPhone) ||
                     dev.device.sysSetup.smsStatus != smsStatus){
                  dev.device.sysSetup.smsId = smsId;
                  dev.device.sysSetup.smsPhone = smsPhone;
                  dev.device.sysSetup.smsStatus = smsStatus;
                  device.sycCmdSet_SMSID();
               }
               
               // Reached only when both groups passed their checks; on any failure the dialog
               // stays open.
               setVisible(false);
            }
           

         }
      });
      btnConfirm.setBounds(222, 254, 113, 27);
      contentPanel.add(btnConfirm);
      
      JButton btnCancel = new JButton(Lang.CANCEL[Lang.lang]);
      btnCancel.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Closes without storing or sending anything.
            setVisible(false);
         }
      });
      btnCancel.setBounds(345, 254, 113, 27);
      contentPanel.add(btnCancel);
      
      JButton btnHisPara = new JButton(Lang.HISPARA[Lang.lang]);
      btnHisPara.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent arg0) {
            // Passes this dialog's bounds and the same device to the history dialog.
            DlgHisPara dlg = new DlgHisPara(getBounds(),device);
            dlg.setVisible(true);
         }
      });
      btnHisPara.setBounds(57, 254, 151, 27);
      contentPanel.add(btnHisPara);
      
      init();
      
      
   }

   private void init() {
      // If the stored APN is not one of the presets, the editable combo still shows it as its
      // selected text.
      combAPN.setSelectedItem(device.device.sysSetup.apn);
      txtAPNUser.setText(device.device.sysSetup.apnUser);
      txtAPNPasswd.setText(device.device.sysSetup.apnPasswrod);
      txtSMSID.setText(device.device.sysSetup.smsId);
      txtSMSPhone.setText(device.device.sysSetup.smsPhone);
      // smsStatus must be 0 or 1 to match the two entries; any other value is outside the range
      // that JComboBox.setSelectedIndex accepts.
      combSMSStatus.setSelectedIndex(device.device.sysSetup.smsStatus);
   }
}
