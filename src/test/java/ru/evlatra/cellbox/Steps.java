package ru.evlatra.cellbox;

import javax.microedition.lcdui.Ui;

/**
 * Steps through CellBox's screens that several tests take.
 */
final class Steps {

	/** The record types in the order the Add form offers them. */
	static final int CONTACT = 0, CARD = 1, LOGIN = 2, NOTE = 3;

	/** On the first start's screen, defines the master password. */
	static void define(String password) {
		// Item 0 is left alone; the password and its confirmation are items 1 and 2.
		Ui.text(1, password);
		Ui.text(2, password);
		Ui.press("Confirm");
	}

	/** From the record list, opens the form for a new record of the type. */
	static void add(int type) {
		Ui.press("Add");
		// The type is choice 0 on the Add form.
		Ui.choose(0, type);
		Ui.press("OK");
	}

	/** From the record list, adds and saves a record of the type with these field values. */
	static void add(int type, String[] values) {
		add(type);
		Ui.fill(values);
		Ui.press("Save");
		// Back returns from the saved record to the list, where the next step starts.
		Ui.press("Back");
	}
}
