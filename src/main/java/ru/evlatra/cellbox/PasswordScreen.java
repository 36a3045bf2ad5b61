/*
 * Shows either a login form or a first-run password setup form, depending on whether
 * IndexStore.storesExist() reports existing stores when the screen is built. On OK in login mode,
 * checkPassword opens an IndexStore with the typed password and reads index 1 to test it. In setup
 * mode, the two fields are validated and a new store is created with a root entry stamped with the
 * current time, which is what later logins check against. Any success shows RecordListForm through
 * the shared DisplayManager.
 */
package ru.evlatra.cellbox;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import unnamed.IndexStore;
import unnamed.IndexEntry;

/**
 * Screen to enter CellBox password.
 * 
 */
public final class PasswordScreen extends EditForm implements CommandListener {
	private TextField passwordField;

	private TextField confirmField;

	/**
	 * Fixed in the constructor and never changed; it selects both the fields shown and the branch
	 * taken on OK.
	 */
	private boolean loginMode;

	/**
	 * Counts wrong passwords for this screen instance only and is never reset.
	 */
	private int failedAttempts = 0;

	public PasswordScreen() {
		super(Messages.getString("PERSONAL_AREA"));
		// Both fields are masked and limited to 16 characters; confirmField is appended only in
		// setup mode.
		this.passwordField = new TextField("", "", 16, TextField.PASSWORD
				| TextField.NON_PREDICTIVE);
		this.confirmField = new TextField("", "", 16, TextField.PASSWORD
				| TextField.NON_PREDICTIVE);

		setCommandListener(this);

		// Create label
		StringItem privacy = new StringItem("",
				"CellBox " + CellBox.VERSION + "\nEncrypted storage for mobiles\n Copyright \u00a9 John Example 2008-2009");
		privacy.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC,
				Font.SIZE_SMALL));

		this.append(privacy);

		// Exit command
		this.addCommand(new Command(Messages.getString("EXIT"), Command.STOP, 1));

		// About command
		this.addCommand(new Command("About CellBox", Command.ITEM, 1));

		// Ascertain, whether login mode is on or off
		loginMode = IndexStore.storesExist();

		if (loginMode) {
			this.passwordField.setLabel(Messages.getString("ENTER_PASSWORD"));
			this.passwordField.setPreferredSize(170, -1);
			this.append(this.passwordField);

			this.addCommand(new Command(Messages.getString("MAIN_LOGIN"), Command.OK, 1));

			this.setTitle(Messages.getString("LOGIN_TO_CELLBOX"));
		} else {
			this.passwordField.setLabel(Messages.getString("SET_PASSWORD"));
			this.passwordField.setPreferredSize(170, -1);
			this.append(this.passwordField);

			this.confirmField
					.setLabel(Messages.getString("CONFIRM_PASSWORD"));
			this.confirmField.setPreferredSize(170, -1);
			this.append(this.confirmField);

			this.addCommand(new Command(Messages.getString("CONFIRM"),
					Command.OK, 1));

			this.setTitle(Messages.getString("DEFINE_PASSWORD_FOR_CELLBOX"));
		}
	}

	public final void commandAction(Command c, Displayable d) {
		int type = c.getCommandType();
		DisplayManager com = CellBox.getDisplayManager();

		// Dispatch is by command type, so each type must belong to one command: ITEM is About,
		// STOP is Exit and OK is Login or Confirm.
		switch (type) {
		case Command.ITEM:
			this.clear();
			CellBox.getDisplayManager().show(new OptionsForm(0));
			return;
		case Command.STOP:
			// User presses Exit
			this.clear();
			com.show(new ConfirmAlert(Messages
					.getString("ARE_YOU_SURE"), true, false, null));
			return; // None of other commands should be issued
		case Command.OK:
			if (loginMode) {
				// Open store with the entered password and check it
				try {
					if (!checkPassword(this.passwordField.getString())) {
						com.show(new ConfirmAlert(AlertType.WARNING, Messages
								.getString("INVALID_PASSWORD")));

						failedAttempts++;

						// The first three failures only warn; the fourth makes the count 4, which
						// is over 3, and the app quits.
						if (failedAttempts > 3) {
							this.clear();
							com.show(new ConfirmAlert(AlertType.WARNING, Messages
									.getString("EXCEEDS_NUMBER_OF_TRIES")));
							CellBox.quitApp();
						}

						this.clear();
						return;
					}
				} catch (AppException e) {
					this.clear();
					com.show(new ConfirmAlert(
							AlertType.ERROR, e));
					return;
				}
			} else {
				// Confirm creating master password
				if ((this.passwordField.getString() == null)
						&& (this.confirmField.getString() == null)) {
					this.clear();
					com.show(new ConfirmAlert(AlertType.WARNING, Messages 
							.getString("YOU_HAVE_TO_SET_PASSWORDS")));
					return;
				} else {
					// The minimum length is 6, so "abcde" is rejected and "abcdef" passes.
					if ((this.passwordField.getString() == null)
							|| (this.passwordField.getString().length() < 6)) {
						this.clear();
						com.show(new ConfirmAlert(AlertType.WARNING, Messages
								.getString("TOO_SHORT_PASSWORD")));
						return;
					}
					// compareTo returning 0 requires an exact, case-sensitive match of the two
					// entries.
					if ((this.confirmField.getString() == null)
							|| ((this.passwordField.getString().compareTo(this.confirmField.getString())) != 0)) {
						this.clear();
						com.show(new ConfirmAlert(AlertType.WARNING, Messages
								.getString("PASSWORDS_DO_NOT_MATCH")));
						return;
					}
				}
				// Create store for master password
				// Make first record in index (with a timestamp used to check
				// password)
				try {
					CellBox.cs = new IndexStore(this.passwordField.getString());
					this.clear();
					// This root entry is the one checkPassword later reads: type -1, recid 0, and
					// a title holding the current milliseconds as a decimal string.
					IndexEntry item = new IndexEntry((byte) -1, 0, 
							Long.toString(System.currentTimeMillis()));
					CellBox.cs.addIndex(item);
				} catch (AppException e) {
					this.clear();
					com.show(new ConfirmAlert(AlertType.ERROR, e));
					return;
				}
			}
			// Reached only after a login check passes or store creation succeeds; it then falls
			// through to the default return.
			this.clear();
			CellBox.getDisplayManager().show(new RecordListForm());
		default:
			return;
		}
	}

	/**
	 * Replaces CellBox.cs with a store opened under the given password, even when the password
	 * turns out wrong. It accepts only when record 1 has a non-negative numeric title, recid 0 and
	 * type -1. Any exception, such as a title that cannot be parsed, counts as a wrong password.
	 */
	private static boolean checkPassword(String password) {
		CellBox.cs = new IndexStore(password);
		try {
			IndexEntry item = CellBox.cs.readIndex(1);
			if (Long.parseLong(item.getTitle()) < 0)
				return false;
			if (item.getRecid() != 0)
				return false;
			if (item.getType() == -1) // root folder
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		}
	}
}
