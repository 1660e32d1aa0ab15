package iotservice.ui.modbus;

import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

public class PnlRegTxtTest {

	private static String hover(PnlRegTxt pnl, JTextField txt) {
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
		assertEquals("33", hover(pnl, PnlRegTxt.access$4(pnl)));
		PnlRegTxt.access$2(pnl).dispose();
	}
}
