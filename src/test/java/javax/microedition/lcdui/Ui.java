package javax.microedition.lcdui;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Test helper: starts the MIDlet in MicroEmulator's headless mode and works the screen on show
 * as a user does; MIDP keeps a screen's commands and listener package-private.
 */
public final class Ui {

	/**
	 * Filled by the message listener on the host's threads and read by the test thread. Vector's
	 * methods are synchronized.
	 */
	private static final Vector messages = new Vector();

	private static File home;

	/**
	 * Starts CellBox with its record stores in "memory" (fresh each start) or in "file" (under a
	 * home folder made fresh for this JVM, so a later start finds them).
	 */
	public static void start(String rms) throws IOException {
		if (home == null) {
			// createTempFile reserves a unique name. Deleting that file and making a folder under
			// the same name gives an empty home.
			home = File.createTempFile("cellbox", "");
			home.delete();
			home.mkdir();
			// Set before the first start so "file" record stores land in this folder, where later
			// starts in the same JVM find them.
			System.setProperty("user.home", home.getPath());
			// Registered only once per JVM, and the messages are never cleared, so they pile up
			// across starts.
			Message.addListener(new MessageListener() {
				public void showMessage(int level, String title, String text, Throwable t) {
					messages.addElement(text);
				}
			});
		}
		Headless.main(new String[] { "--rms", rms, "ru.evlatra.cellbox.CellBox" });
		// Waits up to five seconds (500 × 10 ms) for the MIDlet, then current() fails if no screen
		// shows.
		for (int i = 0; i < 500 && !running(); i++)
			sleep(10);
		current();
	}

	public static MIDlet midlet() {
		return MIDletBridge.getCurrentMIDlet();
	}

	public static boolean running() {
		MIDlet m = midlet();
		return m != null && m.getClass().getName().equals("ru.evlatra.cellbox.CellBox");
	}

	/** Whether the MIDlet has ended, waiting up to five seconds for it. */
	public static boolean ended() {
		for (int i = 0; i < 500 && running(); i++)
			sleep(10);
		return !running();
	}

	/** The host's messages to the user, such as a platform request. */
	public static String messages() {
		// Waits up to one second for a message and returns "[]" if none came.
		for (int i = 0; i < 100 && messages.isEmpty(); i++)
			sleep(10);
		return messages.toString();
	}

	/** The screen on show, waiting up to five seconds for one. */
	public static Displayable current() {
		for (int i = 0; i < 500; i++) {
			MIDlet m = midlet();
			// The MIDlet may still be null while the host starts it.
			Displayable d = m == null ? null : Display.getDisplay(m).getCurrent();
			if (d != null)
				return d;
			sleep(10);
		}
		throw new AssertionError("no screen on show");
	}

	public static String title() {
		return current().getTitle();
	}

	public static String alert() {
		return ((Alert) current()).getString();
	}

	public static Item item(int i) {
		return ((Form) current()).get(i);
	}

	/** The text of the form's i-th field, editable or shown read-only. */
	public static String text(int i) {
		return ((TextField) item(i)).getString();
	}

	public static void text(int i, String value) {
		((TextField) item(i)).setString(value);
	}

	/** The form's values in order, a choice by its selected entry, each followed by ';'. */
	public static String fields() {
		Form f = (Form) current();
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < f.size(); i++) {
			Item it = f.get(i);
			if (it instanceof TextField)
				b.append(((TextField) it).getString()).append(';');
			else if (it instanceof ChoiceGroup)
				b.append(((ChoiceGroup) it).getString(((ChoiceGroup) it).getSelectedIndex())).append(';');
		}
		return b.toString();
	}

	/** Types the values into the form's fields from the first on; a null skips a field. */
	public static void fill(String[] values) {
		for (int i = 0; i < values.length; i++)
			if (values[i] != null)
				text(i, values[i]);
	}

	public static void choose(int i, int index) {
		((ChoiceGroup) item(i)).setSelectedIndex(index, true);
	}

	/** The rows of the list on show, each followed by ';'. */
	public static String rows() {
		List list = (List) current();
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < list.size(); i++)
			b.append(list.getString(i)).append(';');
		return b.toString();
	}

	public static void select(int row) {
		((List) current()).setSelectedIndex(row, true);
	}

	/** Presses the command with this label on the screen on show. */
	public static void press(String label) {
		Displayable d = current();
		// Copied so that adding the list's select command leaves the screen's own vector
		// unchanged.
		Vector commands = new Vector(d.getCommands());
		if (d instanceof List)
			commands.addElement(selectCommand((List) d));
		for (int i = 0; i < commands.size(); i++) {
			Command c = (Command) commands.elementAt(i);
			// The select command may be null.
			if (c != null && c.getLabel().equals(label)) {
				CommandListener l = d.getCommandListener();
				// A screen with no listener of its own hands the command to Alert.defaultListener.
				onEventThread(new Action(l == null ? Alert.defaultListener : l, c, d));
				// An empty action queued behind the first one waits out any serial calls the
				// command queued, so the next screen is in place when press returns.
				onEventThread(null);
				return;
			}
		}
		throw new AssertionError("no command '" + label + "' on " + d.getTitle() + ", only " + labels());
	}

	/** The labels of the commands on show, each followed by ';'. */
	public static String labels() {
		StringBuffer b = new StringBuffer();
		Vector v = current().getCommands();
		for (int i = 0; i < v.size(); i++)
			b.append(((Command) v.elementAt(i)).getLabel()).append(';');
		return b.toString();
	}

	/** Runs the action on the host's event thread, as a key press does, and waits for it. */
	private static void onEventThread(final Runnable action) {
		// One-element arrays let the event-thread runnable pass its outcome back through final
		// locals.
		final Throwable[] failure = new Throwable[1];
		final boolean[] done = new boolean[1];
		Display.getDisplay(midlet()).callSerially(new Runnable() {
			public void run() {
				try {
					if (action != null)
						action.run();
				} catch (Throwable t) {
					// Caught here so the failure reaches the test thread instead of ending on the
					// host's event thread.
					failure[0] = t;
				}
				// Set even after a failure, so the wait below ends.
				done[0] = true;
			}
		});
		// Waits up to ten seconds (1000 × 10 ms).
		for (int i = 0; i < 1000 && !done[0]; i++)
			sleep(10);
		if (failure[0] != null)
			throw new RuntimeException(failure[0]);
		if (!done[0])
			throw new AssertionError("the host's event thread did not run the action");
	}

	private static final class Action implements Runnable {
		private final CommandListener listener;
		private final Command command;
		private final Displayable screen;

		Action(CommandListener listener, Command command, Displayable screen) {
			this.listener = listener;
			this.command = command;
			this.screen = screen;
		}

		public void run() {
			listener.commandAction(command, screen);
		}
	}

	private static Command selectCommand(List list) {
		try {
			// A missing field or a denied access surfaces as a RuntimeException.
			java.lang.reflect.Field f = List.class.getDeclaredField("selCommand");
			f.setAccessible(true);
			return (Command) f.get(list);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
