/*
 * Checks the first screen's bundle texts and command labels on a fresh in-memory start, and that
 * About CellBox leads to Options with its two commands.
 */
package ru.evlatra.cellbox;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Ui;

import org.junit.Test;

public class StartTest {

	@Test
	public void firstScreenShowsTheBundlesTextsAndAboutOpensOptions() throws Exception {
		Ui.start("memory");
		assertEquals("Define password for CellBox", Ui.title());
		assertEquals("Password", Ui.item(1).getLabel());
		assertEquals("Confirm password", Ui.item(2).getLabel());
		assertEquals("Exit;About CellBox;Confirm;", Ui.labels());

		Ui.press("About CellBox");
		assertEquals("Options", Ui.title());
		assertEquals("OK;Change password;", Ui.labels());
	}
}
