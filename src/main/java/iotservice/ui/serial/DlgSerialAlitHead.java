/*
 * Modal dialog that edits the cloud connection fields of a SockSetup: product key and secret,
 * device name and secret, access mode, and the upload and down topics. The constructor builds an
 * absolute-layout form, then init copies the setup's values into it. combAccessModeChanged fills
 * the two topic fields from the selected mode and the setup's stored topics, and runs again on
 * each new combo selection. Confirm checks for blanks, then runs updateCheck for lengths, and only
 * when both pass writes every field back into the same SockSetup and hides the dialog; Cancel
 * hides it and leaves the setup untouched.
 */
package iotservice.ui.serial;

import iotservice.device.setup.SockSetup;
import iotservice.main.Resource;
import iotservice.ui.DlgAlert;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import util.EUtil;
import util.Lang;

public class DlgSerialAlitHead extends JDialog {


   private static final long serialVersionUID = 1L;
   private final JPanel contentPanel = new JPanel();
   private JTextField txtProductKey;
   private JTextField txtProductSecret;
   private JTextField txtDeviceName;
   private JTextField txtDeviceSecret;
   private JTextField txtUploadTopic;
   private JTextField txtDownTopic;
   private JComboBox<String> combAccessMode;
   /**
    * Same SockSetup the constructor receives as sock. combAccessModeChanged reads its stored
    * topics and the Confirm handler writes through sock, so both names refer to one object.
    */
   private SockSetup sockSetup;


   /**
    * Create the dialog.
    */
   public DlgSerialAlitHead(Rectangle bounds,SockSetup sock) {
      // Stored before any component is built because init, run at the end of the constructor,
      // calls combAccessModeChanged, which reads this field.
      sockSetup = sock;

      setTitle(Lang.ALIIOTEDIT[Lang.lang]);
      setModal(true);
      setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold + "iot_title.png"));
      // The fixed size is set first so that getBounds on the next line hands that size to
      // EUtil.uiBoundFit together with the centre of the caller's bounds; the returned rectangle
      // becomes the final placement.
      setBounds(100, 100, 466, 344);
      setBounds(EUtil.uiBoundFit(bounds.getCenterX(),bounds.getCenterY(),getBounds()));
      getContentPane().setLayout(new BorderLayout());
      contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
      getContentPane().add(contentPanel, BorderLayout.CENTER);
      // With a null layout, each component below is placed only by its own setBounds call.
      contentPanel.setLayout(null);

      JLabel lblProductKey = new JLabel(Lang.PRODUCTKEY[Lang.lang] + ":");
      lblProductKey.setBounds(14, 16, 129, 18);
      contentPanel.add(lblProductKey);

      txtProductKey = new JTextField();
      txtProductKey.setColumns(10);
      txtProductKey.setBounds(152, 13, 282, 24);
      contentPanel.add(txtProductKey);

      JLabel lblProductSecret = new JLabel(Lang.PRODUCTSECRET[Lang.lang] + ":");
      lblProductSecret.setBounds(14, 50, 129, 18);
      contentPanel.add(lblProductSecret);

      txtProductSecret = new JTextField();
      txtProductSecret.setColumns(10);
      txtProductSecret.setBounds(152, 47, 282, 24);
      contentPanel.add(txtProductSecret);

      JLabel lblDeviceName = new JLabel(Lang.DEVICENAME[Lang.lang] + ":");
      lblDeviceName.setBounds(14, 84, 129, 18);
      contentPanel.add(lblDeviceName);

      txtDeviceName = new JTextField();
      txtDeviceName.setColumns(10);
      txtDeviceName.setBounds(152, 81, 282, 24);
      contentPanel.add(txtDeviceName);

      JLabel lblDeviceSecret = new JLabel(Lang.DEVICESECRET[Lang.lang] + ":");
      lblDeviceSecret.setBounds(14, 118, 129, 18);
      contentPanel.add(lblDeviceSecret);

      txtDeviceSecret = new JTextField();
      txtDeviceSecret.setColumns(10);
      txtDeviceSecret.setBounds(152, 115, 282, 24);
      contentPanel.add(txtDeviceSecret);

      JLabel lblAccessMode = new JLabel(Lang.ACCESSMODE[Lang.lang] + ":");
      lblAccessMode.setBounds(14, 152, 138, 18);
      contentPanel.add(lblAccessMode);

      combAccessMode = new JComboBox<String>();
      // The entry index is the stored access mode minus one: index 0 (Lang.ADVANCE) is mode 1 and
      // index 1 (Lang.BASICVER) is mode 2, as init and the Confirm handler convert.
      combAccessMode.setModel(
            new DefaultComboBoxModel<String>(new String[] { Lang.ADVANCE[Lang.lang], Lang.BASICVER[Lang.lang] }));
      // This selection is made before the item listener is attached, so it does not trigger
      // combAccessModeChanged.
      combAccessMode.setSelectedIndex(0);
      combAccessMode.setBounds(152, 149, 282, 24);
      combAccessMode.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            // Only the SELECTED half of a change is handled; the DESELECTED event raised for the
            // old entry is ignored, so the topics are refilled once per change.
            if (e.getStateChange() == ItemEvent.SELECTED) {
               combAccessModeChanged();
            }
         }
      });
      contentPanel.add(combAccessMode);

      JLabel lblUploadTopic = new JLabel(Lang.PUBTOPISH[Lang.lang] + ":");
      lblUploadTopic.setBounds(14, 220, 129, 18);
      contentPanel.add(lblUploadTopic);

      txtUploadTopic = new JTextField();
      txtUploadTopic.setColumns(10);
      txtUploadTopic.setBounds(152, 217, 282, 24);
      contentPanel.add(txtUploadTopic);

      JLabel lblDownTopic = new JLabel(Lang.SUBTOPIC[Lang.lang] + ":");
      lblDownTopic.setBounds(14, 186, 129, 18);
      contentPanel.add(lblDownTopic);

      txtDownTopic = new JTextField();
      txtDownTopic.setColumns(10);
      txtDownTopic.setBounds(152, 183, 282, 24);
      contentPanel.add(txtDownTopic);
      {
         JPanel buttonPane = new JPanel();
         buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
         getContentPane().add(buttonPane, BorderLayout.SOUTH);
         {
            JButton okButton = new JButton(Lang.CONFIRM[Lang.lang]);
            okButton.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  // Checks run in this order: product key, device name, at least one secret, then
                  // updateCheck. The first failure shows one alert and returns, leaving the dialog
                  // open and the setup unchanged.
                  if (EUtil.isBlank(txtProductKey.getText())) {
                     String word = String.format(Lang.ALERTINPUTFORMAT[Lang.lang], Lang.PRODUCTKEY[Lang.lang]);
                     DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], word, null);
                     dlg.setVisible(true);
                     return;
                  }
                  if (EUtil.isBlank(txtDeviceName.getText())) {
                     String word = String.format(Lang.ALERTINPUTFORMAT[Lang.lang], Lang.DEVICENAME[Lang.lang]);
                     DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], word, null);
                     dlg.setVisible(true);
                     return;
                  }
                  // Either secret may be blank, but not both; for example an empty product secret
                  // with a filled device secret passes here.
                  if (EUtil.isBlank(txtProductSecret.getText()) && EUtil.isBlank(txtDeviceSecret.getText())) {
                     DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang],
                           Lang.ALERTINPUTSECRET[Lang.lang], null);
                     dlg.setVisible(true);
                     return;
                  }
                  
                  if (!updateCheck()){
                     return;
                  }
                  
                  // Fields are written only after every check has passed, so the setup is never
                  // left half updated.
                  sock.productKey = txtProductKey.getText();
                  sock.productSecret = txtProductSecret.getText();
                  sock.deviceName = txtDeviceName.getText();
                  sock.deviceSecret = txtDeviceSecret.getText();
                  // Turns the combo index back into the 1-based mode; selecting the second entry
                  // (index 1) stores 2.
                  sock.accessMode = combAccessMode.getSelectedIndex() + 1;
                  // Topic text is saved as shown, including any $PRODUCT_KEY$ or $DEVICE_NAME$
                  // placeholders, even when the fields were disabled under mode index 0.
                  sock.uploadTopic = txtUploadTopic.getText();
                  sock.downTopic = txtDownTopic.getText();
                  // Hiding ends the caller's modal setVisible(true) wait; the dialog is not
                  // disposed here.
                  setVisible(false);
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
                  setVisible(false);
               }
            });
            cancelButton.setActionCommand("Cancel");
            buttonPane.add(cancelButton);
         }
      }
      
      init(sock);
   }

   /**
    * Topic fields are not copied here; combAccessModeChanged fills them from sockSetup according
    * to the selected mode.
    */
   private void init(SockSetup sock) {
      txtProductKey.setText(sock.productKey);
      txtProductSecret.setText(sock.productSecret);
      txtDeviceName.setText(sock.deviceName);
      txtDeviceSecret.setText(sock.deviceSecret);
      // Stored modes 1 and 2 select index 0 and 1. A mode that maps below -1 or to 2 or above
      // makes JComboBox.setSelectedIndex throw IllegalArgumentException.
      combAccessMode.setSelectedIndex(sock.accessMode - 1);
      // Called explicitly because when the stored mode is 1 the combo already sits at index 0, so
      // no SELECTED event fires and the topic fields would stay empty; when the index does change,
      // the listener has already run and this call repeats it with the same result.
      combAccessModeChanged();
   }

   /**
    * Under index 0, the two default topics are forced and editing is disabled. Any other index
    * enables the fields and shows the setup's stored topics, falling back to the user topics when
    * a stored topic is blank or equal to its default. Because the fallback reads sockSetup rather
    * than the text fields, switching modes back and forth replaces typed topics with the stored
    * ones.
    */
   private void combAccessModeChanged() {
      final String DEFAULT_UPLOAD_TOPIC = "/sys/$PRODUCT_KEY$/$DEVICE_NAME$/thing/model/up_raw";
      final String DEFAULT_DOWN_TOPIC = "/sys/$PRODUCT_KEY$/$DEVICE_NAME$/thing/model/down_raw";
      int idx = combAccessMode.getSelectedIndex();
      if (idx == 0) {
         txtUploadTopic.setText(DEFAULT_UPLOAD_TOPIC);
         txtDownTopic.setText(DEFAULT_DOWN_TOPIC);
         EUtil.textDisable(txtUploadTopic);
         EUtil.textDisable(txtDownTopic);
      }else{
         EUtil.textEnable(txtUploadTopic);
         EUtil.textEnable(txtDownTopic);
         // Example: a stored upload topic equal to DEFAULT_UPLOAD_TOPIC, kept from mode index 0,
         // is shown as the user/update topic instead.
         if (EUtil.isBlank(sockSetup.uploadTopic) || sockSetup.uploadTopic.equals(DEFAULT_UPLOAD_TOPIC)){
            txtUploadTopic.setText("/$PRODUCT_KEY$/$DEVICE_NAME$/user/update");
         }else{
            txtUploadTopic.setText(sockSetup.uploadTopic);
         }
         
         if (EUtil.isBlank(sockSetup.downTopic) || sockSetup.downTopic.equals(DEFAULT_DOWN_TOPIC)){
            txtDownTopic.setText("/$PRODUCT_KEY$/$DEVICE_NAME$/user/get");
         }else{
            txtDownTopic.setText(sockSetup.downTopic);
         }
      }
   }
   
   /**
    * DlgAlert.textCheckString checks each field against a minimum and maximum bound, in form
    * order. The first failure shows an alert and returns false, so later fields are not checked.
    * Product key and device name take 1..64, the two secrets 0..64, and both topics 1..128.
    */
   private boolean updateCheck() {
      boolean check = DlgAlert.textCheckString(txtProductKey, 1, 64);
      if (!check){
         String word = String.format("Length of ProductKey shall:>0 <=%d",64);
         DlgAlert.showCheckAlert(word, getBounds());
         return false;
      }
      
      check = DlgAlert.textCheckString(txtProductSecret, 0, 64);
      if (!check){
         String word = String.format("Length of ProductSecret shall:>0 <=%d",64);
         DlgAlert.showCheckAlert(word, getBounds());
         return false;
      }
      
      check = DlgAlert.textCheckString(txtDeviceName, 1, 64);
      if (!check){
         String word = String.format("Length of DeviceName shall:>0 <=%d",64);
         DlgAlert.showCheckAlert(word, getBounds());
         return false;
      }

      //must be between 0-64 bytes
      check = DlgAlert.textCheckString(txtDeviceSecret, 0, 64);
      if (!check){
         String word = String.format("Length of DeviceSecret shall:>0 <=%d",64);
         DlgAlert.showCheckAlert(word, getBounds());
         return false;
      }
      
      
      //must be between 1-128 bytes
      check = DlgAlert.textCheckString(txtUploadTopic, 1, 128);
      if (!check){
         String word = String.format("Length of UploadTopic shall:>0 <=%d",128);
         DlgAlert.showCheckAlert(word, getBounds());
         return false;
      }
      
      check = DlgAlert.textCheckString(txtDownTopic, 1, 128);
      if (!check){
         String word = String.format("Length of DownTopic shall:>0 <=%d",128);
         DlgAlert.showCheckAlert(word, getBounds());
         return false;
      }
      
      return true;
   }
   
}
