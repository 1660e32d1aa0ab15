package iotservice.ui;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/** Finding and pressing the programs' own windows and components, for the UI tests. */
public class Ui {

	/** c's answer once it is neither null nor false, within 10 s. */
	public static <T> T waitFor(Callable<T> c) throws Exception {
		// 200 tries × 50 ms ≈ 10 s. An exception thrown by c ends the wait at once.
		for (int i = 0; i < 200; i++, Thread.sleep(50)) {
			T t = c.call();
			if (t != null && !Boolean.FALSE.equals(t)) return t;
		}
		throw new AssertionError("timed out");
	}

	/** The showing window of this class, within 10 s. */
	public static <T extends Window> T window(Class<T> c) throws Exception {
		// Only a showing window counts, so disposed or hidden ones of the same class are passed
		// over.
		return waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (c.isInstance(w) && w.isShowing()) return c.cast(w);
			}
			return null;
		});
	}

	/** A visible component of class cls that passes the test, in a showing window of class w, within 10 s. */
	public static <T extends Component> T find(Class<? extends Window> w, Class<T> cls, Predicate<T> test) throws Exception {
		return waitFor(() -> {
			for (Window win : Window.getWindows()) {
				T t = w.isInstance(win) && win.isShowing() ? find(win, cls, test) : null;
				if (t != null) return t;
			}
			return null;
		});
	}

	/** The first visible component of this class under c that passes the test. */
	public static <T extends Component> T find(Container c, Class<T> cls, Predicate<T> test) {
		// Depth first: a match is returned before its children are searched, and hidden containers
		// are still searched.
		for (Component comp : c.getComponents()) {
			if (cls.isInstance(comp) && comp.isVisible() && test.test(cls.cast(comp))) return cls.cast(comp);
			if (comp instanceof Container) {
				T t = find((Container) comp, cls, test);
				if (t != null) return t;
			}
		}
		return null;
	}

	public static AbstractButton button(Container c, String text) {
		AbstractButton b = find(c, AbstractButton.class, x -> text.equals(x.getText()));
		// Fails with the button's text instead of a later NullPointerException.
		assertNotNull("no button " + text, b);
		return b;
	}

	/** Pressed on the event thread, so that a modal dialog it opens does not block the test. */
	public static void click(AbstractButton b) {
		// Returns before the click has run. Callers wait for its effect, usually with window or
		// waitFor.
		SwingUtilities.invokeLater(b::doClick);
	}
}
