package iotservice.ui.group;

import static org.junit.Assert.*;

import iotservice.DevicePeer;
import iotservice.device.group.DevGroup;
import iotservice.device.group.DevGroupManager;
import iotservice.main.Prof;
import iotservice.ui.FrameMain;
import iotservice.ui.Ui;

import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

public class DlgGroupListTest {

	private static JMenuItem groupList;

	private static DlgGroupList open() throws Exception {
		Ui.click(groupList);
		return Ui.window(DlgGroupList.class);
	}

	private static String pnlText(DlgGroupList dlg, Class<? extends JTextComponent> cls, String text) throws Exception {
		return Ui.waitFor(() -> Ui.find(dlg, cls, t -> t.getText().equals(text))).getText();
	}

	// Setting > Group List, Add Group with a scanned MAC moved in, Edit of its description, and the group back after a restart
	@Test
	public void groupAddedEditedAndKept() throws Exception {
		// The null check is needed because JMenu.getItem gives null for a separator.
		DevicePeer.start("HF2211", "ACCF23000171");
		SwingUtilities.invokeAndWait(() -> {
			JMenu setting = new FrameMain(new Rectangle(0, 0, 1024, 768)).getJMenuBar().getMenu(1);
			for (int i = 0; i < setting.getItemCount(); i++) {
				if (setting.getItem(i) != null && "Group List".equals(setting.getItem(i).getText())) groupList = setting.getItem(i);
			}
		});
		DlgGroupList list = open();
		Ui.click(Ui.find(list, JMenu.class, m -> "Operate".equals(m.getText())).getItem(0));
		DlgGroupEdit edit = Ui.window(DlgGroupEdit.class);
		SwingUtilities.invokeAndWait(() -> {
			Ui.find(edit, JTextField.class, t -> true).setText("Line1");
			Ui.find(edit, JTextArea.class, t -> true).setText("first line");
			// The list with a single entry is the scanned one. Only the peer started above
			// answers, so its MAC is that entry, and "<==" moves it into the group.
			Ui.find(edit, JList.class, l -> l.getModel().getSize() == 1).setSelectedIndex(0);
			Ui.button(edit, "<==").doClick();
			Ui.button(edit, "Confirm").doClick();
		});
		// pnlText returns only once some field shows the MAC, so the wait is the real check.
		assertEquals("ACCF23000171", pnlText(list, JTextField.class, "ACCF23000171"));

		Ui.click(Ui.button(list, "Edit"));
		DlgGroupEdit again = Ui.window(DlgGroupEdit.class);
		SwingUtilities.invokeAndWait(() -> {
			Ui.find(again, JTextArea.class, t -> true).setText("assembly line");
			Ui.button(again, "Confirm").doClick();
		});
		pnlText(list, JTextArea.class, "assembly line");
		SwingUtilities.invokeAndWait(list::dispose);

		// a restart reads GROUP_NAME and the group profile back
		DevGroupManager.sharedInstance().groupList = new ArrayList<DevGroup>();
		Prof.sharedInstance().groupProf = null;
		Prof.sharedInstance().init();
		DlgGroupList reopened = open();
		pnlText(reopened, JTextField.class, "Line1");
		pnlText(reopened, JTextField.class, "ACCF23000171");
		pnlText(reopened, JTextArea.class, "assembly line");
	}
}
