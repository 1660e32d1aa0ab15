/*
 * Button handler that asks for an .xml file, starting in the work home's data folder. It then
 * shows a waiting view and requests the device configuration as XML into that path, and
 * DlgEditGprsClosure13x1 reports the result.
 */
package iotservice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.filechooser.FileNameExtensionFilter;

import util.EUtil;
import util.Lang;

class DlgEditGprsClosure13 implements ActionListener {
    final DlgEditGprs dialog;

    DlgEditGprsClosure13(DlgEditGprs dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent arg0) {
        JFileChooser jfc = new JFileChooser();
        // Mode 0 is JFileChooser.FILES_ONLY.
        jfc.setFileSelectionMode(0);
        jfc.setCurrentDirectory(new File(EUtil.getWorkHome() + "/data/"));
        jfc.setFileFilter(new FileNameExtensionFilter(".xml", new String[]{"xml"}));
        int state = jfc.showDialog(new JLabel(), Lang.SELECT[Lang.lang]);
        // 0 is JFileChooser.APPROVE_OPTION, so cancel or error returns without any request.
        if (state != 0) {
            return;
        }
        File file = jfc.getSelectedFile();
        if (file != null) {
            String name = file.getAbsolutePath();
            int len = name.length();
            // Appends the extension when it is missing, e.g. /data/cfg becomes /data/cfg.xml. The
            // check is case-sensitive, so cfg.XML becomes cfg.XML.xml.
            if (!name.substring(len - 4).equals(".xml")) {
                name = String.valueOf(name) + ".xml";
            }
            Waiting.showView(this.dialog.getBounds(), 40000, DlgEditGprs.instance, this.dialog.device.status.mac);
            this.dialog.device.doGetConfigXml(10000, new DlgEditGprsClosure13x1(this), name);
        }
    }
}
