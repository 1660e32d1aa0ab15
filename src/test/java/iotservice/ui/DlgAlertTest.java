package iotservice.ui;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;

import javax.swing.AbstractButton;

import org.junit.Test;

public class DlgAlertTest {

	private int state = -1;

	private static AbstractButton button(Container c, String cmd) {
		for (Component comp : c.getComponents()) {
			if (comp instanceof AbstractButton && cmd.equals(((AbstractButton) comp).getActionCommand())) {
				return (AbstractButton) comp;
			}
			if (comp instanceof Container) {
				AbstractButton b = button((Container) comp, cmd);
				if (b != null) return b;
			}
		}
		return null;
	}

	private DlgAlert press(int type, String cmd) {
		state = -1;
		DlgAlert alert = new DlgAlert(new Rectangle(0, 0, 800, 600), type, "t", "w", s -> state = s);
		assertTrue(alert.isCaneled);
		button(alert.getContentPane(), cmd).doClick();
		assertFalse(alert.isVisible());
		alert.dispose();
		return alert;
	}

	@Test
	public void confirmAndCancelAnswer() {
		assertFalse(press(3, "OK").isCaneled);
		assertEquals(1, state);

		assertTrue(press(3, "Cancel").isCaneled);
		assertEquals(0, state);

		// a type-1 alert with a callback fires it on OK (DlgStatus* rely on it)
		assertFalse(press(1, "OK").isCaneled);
		assertEquals(1, state);
	}
}
