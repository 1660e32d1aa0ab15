package iotservice.ui.modbus;

import static org.junit.Assert.*;

import iotservice.device.Device;
import iotservice.device.jcmd.JcmdCB;
import iotservice.device.setup.modbus.ModbusAttr;
import iotservice.device.setup.modbus.ModbusDev;
import iotservice.ui.Ui;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class PnlRegTxtTest {

	private static String hover(PnlRegTxt pnl, JTextField txt) {
		// The listeners are called directly, so neither a pointer nor a screen position is needed.
		MouseEvent e = new MouseEvent(txt, MouseEvent.MOUSE_ENTERED, 0, 0, 5, 5, 0, false);
		for (MouseListener l : txt.getMouseListeners()) {
			l.mouseEntered(e);
		}
		assertTrue(PnlRegTxt.access$2(pnl).isVisible());
		return ((JLabel) PnlRegTxt.access$2(pnl).getContentPane().getComponent(0)).getText();
	}

	// the tooltip of each register shows that register's value, also on a later hover
	@Test
	public void hoverShowsTheValueOfTheRegister() {
		PnlRegTxt pnl = new PnlRegTxt();
		pnl.set(10, new int[] {11, 22, 33});
		assertEquals("11", hover(pnl, PnlRegTxt.access$0(pnl)));
		// Hovering the third field after the first checks that the tooltip text is replaced, not
		// kept from the earlier hover.
		assertEquals("33", hover(pnl, PnlRegTxt.access$4(pnl)));
		// Both fields use this one tooltip window, and a window stays until it is disposed.
		PnlRegTxt.access$2(pnl).dispose();
	}

	// DlgOpMAttr on a float attribute of seven floats shows the seven, when it opens and after its read
	@Test
	public void floatAttributeShowsAllItsFloats() throws Exception {
		ModbusAttr ma = new ModbusAttr();
		ma.type = 2;
		ma.registNum = 7;
		ma.value = new double[] {1, 2, 3, 4, 5, 6, 7};
		CountDownLatch read = new CountDownLatch(1);
		Device dev = new Device() {
			// The callback runs at once with code 0, so the read completes on the caller's thread
			// and shows the values already in ma.
			public void doModbusAttrRead(ModbusDev md, ModbusAttr a, int timeout, JcmdCB cb) {
				cb.cb(0);
				read.countDown();
			}
		};
		DlgOpMAttr[] dlg = new DlgOpMAttr[1];
		SwingUtilities.invokeAndWait(() -> dlg[0] = new DlgOpMAttr(new Rectangle(0, 0, 800, 600), dev, new ModbusDev(), ma));
		assertTrue(read.await(5, TimeUnit.SECONDS));
		StringBuilder shown = new StringBuilder();
		// Every sibling of the first PnlRegFloat is cast to PnlRegFloat, so any other component in
		// that container would throw.
		for (Component c : Ui.find(dlg[0], PnlRegFloat.class, p -> true).getParent().getComponents()) {
			for (double d : ((PnlRegFloat) c).getFloat()) shown.append(d).append(' ');
		}
		assertEquals("1.0 2.0 3.0 4.0 5.0 6.0 7.0 ", shown.toString());
		dlg[0].dispose();
	}

	// DlgModbus importing a file that cannot be read (its ImportTest reads data/test.csv) sends the device nothing
	@Test
	public void importOfMissingFileSendsNothing() throws Exception {
		// If a data/test.csv were added, the import would read a real file, so this precondition
		// fails first.
		assertFalse(new File("data/test.csv").exists());
		AtomicInteger sent = new AtomicInteger();
		Device dev = new Device() {
			public void doGetModbusConfig(int timeout, JcmdCB cb) {
			}

			public void doSetModbusConfig(int timeout, JcmdCB cb, String name, boolean isDel) {
				sent.incrementAndGet();
			}
		};
		DlgModbus[] dlg = new DlgModbus[1];
		SwingUtilities.invokeAndWait(() -> {
			dlg[0] = new DlgModbus(new Rectangle(0, 0, 1024, 768), dev);
			dlg[0].ImportTest();
		});
		assertEquals(0, sent.get());
		dlg[0].dispose();
	}
}
