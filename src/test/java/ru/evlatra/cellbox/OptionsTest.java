/*
 * Checks the Options screen reached through About CellBox: its language choice relabels the next
 * screen, Exit and Quit ask before ending, and the message bundle marks any key it lacks.
 */
package ru.evlatra.cellbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Ui;

import org.junit.Before;
import org.junit.Test;

public class OptionsTest {

	/**
	 * Each test starts a fresh in-memory MIDlet, so no password is defined yet.
	 */
	@Before
	public void start() throws Exception {
		Ui.start("memory");
	}

	/**
	 * Picks the entry at this index in Options' second item, then returns with OK.
	 */
	private static void language(int index) {
		Ui.press("About CellBox");
		Ui.choose(1, index);
		Ui.press("OK");
	}

	@Test
	public void theChosenLanguageShowsOnTheNextScreen() {
		language(3);
		assertEquals("Passwort f\u00fcr CellBox festlegen", Ui.title());
		Ui.press("About CellBox");
		assertEquals("OK;Passwort \u00e4ndern;", Ui.labels());
		Ui.choose(1, 0);
		Ui.press("OK");
		assertEquals("Define password for CellBox", Ui.title());

		Steps.define("secret1");
		language(2);
		assertEquals("0 \u0437\u0430\u043f\u0438\u0441\u0435\u0439", Ui.title());
		language(0);
		assertEquals("0 records", Ui.title());
	}

	@Test
	public void exitAndQuitAskFirst() throws Exception {
		Ui.press("Exit");
		assertEquals("Are you sure?", Ui.alert());
		Ui.press("No");
		assertEquals("Define password for CellBox", Ui.title());
		Ui.press("Exit");
		Ui.press("Yes");
		assertTrue(Ui.ended());

		// Exit has ended the first MIDlet, so a new one is started and begins on the define
		// screen.
		start();
		Steps.define("secret1");
		Ui.press("Quit");
		Ui.press("No");
		assertEquals("0 records", Ui.title());
		Ui.press("Quit");
		Ui.press("Yes");
		assertTrue(Ui.ended());
	}

	@Test
	public void aKeyMissingFromTheBundleShowsAsMarked() throws Exception {
		// Messages is loaded through the running MIDlet's class loader and called by reflection.
		Class messages = Ui.midlet().getClass().getClassLoader().loadClass("ru.evlatra.cellbox.Messages");
		java.lang.reflect.Method getString = messages.getMethod("getString", new Class[] { String.class });
		assertEquals("Yes", getString.invoke(null, new Object[] { "YES" }));
		assertEquals("?NO_SUCH_KEY?", getString.invoke(null, new Object[] { "NO_SUCH_KEY" }));
	}
}
