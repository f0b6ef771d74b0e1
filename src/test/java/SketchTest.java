import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import processing.core.PApplet;

// Starts the real sketch as its main() does and talks to it through AWT events, as a user would.
public abstract class SketchTest {

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	POLISphone sketch;

	// MouseEvent asks the toolkit for its buttons when the class loads: done while a window is up,
	// that can deadlock with the toolkit thread's own first mouse event.
	static {
		new MouseEvent(new java.awt.Canvas(), MouseEvent.MOUSE_MOVED, 0, 0, 0, 0, 0, false);
	}

	@Before
	public void start() {
		sketch = new POLISphone();
		PApplet.runSketch(new String[] { "POLISphone" }, sketch);
		waitUntil(() -> sketch.frameCount > 2);
	}

	@After
	public void stop() {
		sketch.dispose();
		sketch.ac.stop();
		EventQueue.invokeLater(() -> sketch.frame.dispose());
	}

	void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	void waitFrames(int n) {
		int frame = sketch.frameCount + n;
		waitUntil(() -> sketch.frameCount >= frame);
	}

	void send(java.awt.AWTEvent event) {
		try {
			EventQueue.invokeAndWait(() -> sketch.dispatchEvent(event));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	void mouse(int id, int x, int y) {
		int held = id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED ? InputEvent.BUTTON1_DOWN_MASK : 0;
		send(new MouseEvent(sketch, id, System.currentTimeMillis(), held, x, y, 1, false, MouseEvent.BUTTON1));
	}

	void moveTo(int x, int y) {
		mouse(MouseEvent.MOUSE_MOVED, x, y);
		waitFrames(1);
	}

	void click(int x, int y) {
		moveTo(x, y);
		// Press and release within one frame, as a quick click does.
		mouse(MouseEvent.MOUSE_PRESSED, x, y);
		mouse(MouseEvent.MOUSE_RELEASED, x, y);
		mouse(MouseEvent.MOUSE_CLICKED, x, y);
		waitFrames(2);
	}

	// Presses at (x, y), drags to (toX, toY) in steps of a frame each, and releases there.
	void drag(int x, int y, int toX, int toY) {
		moveTo(x, y);
		mouse(MouseEvent.MOUSE_PRESSED, x, y);
		waitFrames(2);
		for (int i = 1; i <= 5; i++) {
			mouse(MouseEvent.MOUSE_DRAGGED, x + (toX - x) * i / 5, y + (toY - y) * i / 5);
			waitFrames(1);
		}
		waitFrames(2);
		mouse(MouseEvent.MOUSE_RELEASED, toX, toY);
		waitFrames(2);
	}

	void key(char c) {
		long now = System.currentTimeMillis();
		send(new KeyEvent(sketch, KeyEvent.KEY_PRESSED, now, 0, KeyEvent.getExtendedKeyCodeForChar(c), c));
		waitFrames(2);
		send(new KeyEvent(sketch, KeyEvent.KEY_RELEASED, now, 0, KeyEvent.getExtendedKeyCodeForChar(c), c));
		waitFrames(2);
	}

	// Clicks the night switch and waits for the fade to end on the day map.
	void day() {
		click(760, 520);
		waitUntil(() -> !sketch.noite);
		waitFrames(2);
	}

	void stir(int x, int y, int frames) {
		for (int i = 0; i < frames; i++) {
			moveTo(x + (i % 2) * 10, y);
		}
	}

	boolean sameColour(int expected, int actual) {
		return Math.abs(sketch.red(expected) - sketch.red(actual)) < 12 && Math.abs(sketch.green(expected) - sketch.green(actual)) < 12
				&& Math.abs(sketch.blue(expected) - sketch.blue(actual)) < 12;
	}

	File copyOfData(String name, String as) throws Exception {
		File copy = new File(pasta.getRoot(), as);
		java.nio.file.Files.copy(new File(sketch.dataPath(name)).toPath(), copy.toPath());
		return copy;
	}

	// The open modal dialog that holds a component of the given type.
	<T extends Component> T dialogWith(Class<T> type) {
		Object[] found = new Object[1];
		waitUntil(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && (found[0] = find(window, type)) != null) {
					return true;
				}
			}
			return false;
		});
		// A dialog closed before its modal loop has begun keeps its caller waiting.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		return type.cast(found[0]);
	}

	static Component find(Container container, Class<?> type) {
		for (Component child : container.getComponents()) {
			Component found = type.isInstance(child) ? child : child instanceof Container ? find((Container) child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	void pick(File file) throws Exception {
		JFileChooser chooser = dialogWith(JFileChooser.class);
		EventQueue.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	// Closes the message dialog that shows and returns its text.
	String closeMessage() throws Exception {
		JOptionPane pane = dialogWith(JOptionPane.class);
		EventQueue.invokeAndWait(() -> SwingUtilities.getWindowAncestor(pane).dispose());
		return String.valueOf(pane.getMessage());
	}
}
