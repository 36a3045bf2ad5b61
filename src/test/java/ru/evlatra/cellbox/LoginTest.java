/*
 * Checks the login screen over a file store that outlives restarts: a fourth wrong password in a
 * row ends the MIDlet, and a later start still opens the saved record with the right one.
 */
package ru.evlatra.cellbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Ui;

import org.junit.Test;

public class LoginTest {

	private static void logIn(String password) {
		Ui.text(1, password);
		Ui.press("Login");
	}

	@Test
	public void theRightPasswordOpensTheListAndTheFourthWrongOneQuits() throws Exception {
		Ui.start("file");
		Steps.define("secret1");
		Steps.add(Steps.LOGIN, new String[] { "mail.example", "ann", "pw", "" });
		Ui.press("Quit");
		Ui.press("Yes");
		assertTrue(Ui.ended());

		Ui.start("file");
		assertEquals("Login to CellBox", Ui.title());
		// The first three wrong tries each end at an alert; the fourth, below, quits instead.
		for (int i = 0; i < 3; i++) {
			logIn("secret2");
			assertEquals("Invalid password", Ui.alert());
			Ui.press("OK");
		}
		logIn("secret2");
		assertTrue(Ui.ended());

		Ui.start("file");
		logIn("secret1");
		assertEquals("1 records", Ui.title());
		assertEquals("mail.example;", Ui.rows());
	}
}
