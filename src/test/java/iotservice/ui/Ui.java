package iotservice.ui;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/** Finding and pressing the program's own windows and components, for the desktop UI tests. */
public class Ui {

	/** The showing window of this class, within 10 s. */
	public static <T extends Window> T window(Class<T> c) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (c.isInstance(w) && w.isShowing()) return c.cast(w);
			}
			Thread.sleep(100);
		}
		fail("no window " + c.getSimpleName());
		return null;
	}

	/** The first component of this class under c that passes the test. */
	public static <T extends Component> T find(Container c, Class<T> cls, Predicate<T> test) {
		for (Component comp : c.getComponents()) {
			if (cls.isInstance(comp) && test.test(cls.cast(comp))) return cls.cast(comp);
			if (comp instanceof Container) {
				T t = find((Container) comp, cls, test);
				if (t != null) return t;
			}
		}
		return null;
	}

	public static AbstractButton button(Container c, String text) {
		AbstractButton b = find(c, AbstractButton.class, x -> text.equals(x.getText()));
		assertNotNull("no button " + text, b);
		return b;
	}

	/** Pressed on the event thread, so that a modal dialog it opens does not block the test. */
	public static void click(AbstractButton b) {
		SwingUtilities.invokeLater(b::doClick);
	}
}
