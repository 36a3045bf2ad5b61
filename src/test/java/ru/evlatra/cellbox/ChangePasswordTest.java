/*
 * Drives a master password change end to end through Options. A successful change must leave every
 * record readable under the new password only. A change whose record vanishes partway must report
 * an error and still rekey the index entries that remain. The helpers dismiss a refused attempt's
 * alert, wait for the background rekeying thread, and open a row to compare its fields.
 */
package ru.evlatra.cellbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.Ui;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.Crypter;

public class ChangePasswordTest {

	/**
	 * Fills the old, new and confirm fields, expects this alert and dismisses it, so the form
	 * stays open for the next try.
	 */
	private static void change(String oldPassword, String newPassword, String confirm, String warning) {
		Ui.text(0, oldPassword);
		Ui.text(1, newPassword);
		Ui.text(2, confirm);
		Ui.press("Confirm");
		assertEquals(warning, Ui.alert());
		Ui.press("OK");
	}

	/**
	 * Waits on every live thread of that class, so later assertions see finished rekeying; it
	 * returns at once if no such thread is running.
	 */
	private static void joinReencryption() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().equals("unnamed.ReencryptThread"))
				t.join();
	}

	private static void show(int row, String fields) {
		Ui.select(row);
		Ui.press("Show");
		assertEquals(fields, Ui.fields());
		Ui.press("Back");
	}

	@Test
	public void everyRecordOpensUnderTheNewPasswordOnly() throws Exception {
		Ui.start("file");
		Steps.define("secret1");
		Steps.add(Steps.CONTACT, new String[] { "Ann", "5551234", "ann@mail.example", "Main St 1", "friend" });
		Steps.add(Steps.LOGIN, new String[] { "mail.example", "ann", "pw", "work" });
		Steps.add(Steps.CARD, new String[] { "Gold", null, "Ann", "123456789", "1234" });
		Steps.add(Steps.NOTE);
		((TextBox) Ui.current()).setString("milk");
		Ui.press("Save");
		String note = Ui.title();
		Ui.press("Back");

		Ui.press("About CellBox");
		Ui.press("Change password");
		assertEquals("Change password", Ui.title());
		// Refusals come in this order: wrong old password, too short a new one, then a mismatched
		// confirmation.
		change("secret2", "secret3", "secret3", "Invalid password");
		change("secret1", "short", "short", "The password must have at least 6 characters");
		change("secret1", "secret3", "secret4", "Passwords do not match");

		Ui.text(0, "secret1");
		Ui.text(1, "secret3");
		Ui.text(2, "secret3");
		Ui.press("Confirm");
		assertEquals("Changing password...", Ui.title());
		joinReencryption();
		Ui.press("OK");
		Ui.press("Quit");
		Ui.press("Yes");
		assertTrue(Ui.ended());

		// A second start on the file store reads what the first run saved, so secret1 must now
		// fail and secret3 must open all four records.
		Ui.start("file");
		Ui.text(1, "secret1");
		Ui.press("Login");
		assertEquals("Invalid password", Ui.alert());
		Ui.press("OK");
		Ui.text(1, "secret3");
		Ui.press("Login");
		assertEquals("4 records", Ui.title());
		// Rows run newest first, so the note, saved last, heads the list.
		assertEquals(note + ";Gold;mail.example;Ann;", Ui.rows());
		show(1, "Gold;Other;Ann;123456789;1234;Unknown;Unknown;;;;");
		show(2, "mail.example;ann;pw;work;");
		show(3, "Ann;5551234;ann@mail.example;Main St 1;friend;");
		Ui.select(0);
		Ui.press("Show");
		assertEquals("milk", ((TextBox) Ui.current()).getString());
	}

	/** A record deleted while the change runs is reported, and every other entry gets the new key. */
	@Test
	public void aRecordThatFailsToSaveLeavesTheRestUnderTheNewPassword() throws Exception {
		Ui.start("memory");
		Steps.define("secret1");
		for (int i = 0; i < 5; i++)
			Steps.add(Steps.LOGIN, new String[] { "L" + i });
		Ui.press("About CellBox");
		Ui.press("Change password");
		Ui.text(0, "secret1");
		Ui.text(1, "secret3");
		Ui.text(2, "secret3");
		// Define's entry takes index id 1 and L0 to L4 take ids 2 to 6, so entry 6 is L4's, the
		// newest, which rekeying rewrites first.
		RecordStore index = RecordStore.openRecordStore("cellbox.index", false);
		byte[] first = index.getRecord(6);
		Ui.press("Confirm");
		// The host enumerates the newest entry first, so L0, the oldest login, is saved near the end.
		for (int i = 0; i < 5000 && Arrays.equals(first, index.getRecord(6)); i++)
			Thread.sleep(1);
		// Once entry 6 has changed, rekeying is under way; L0's data record 1 and its index entry
		// 2 are then removed before its turn.
		RecordStore.openRecordStore("cellbox.db", false).deleteRecord(1);
		index.deleteRecord(2);
		joinReencryption();
		assertEquals("Error", Ui.title());

		// Each remaining index entry must decrypt under secret3 and parse as a byte, a
		// non-negative int and a UTF string.
		RecordEnumeration entries = index.enumerateRecords(null, null, false);
		while (entries.hasNextElement()) {
			byte[] entry = index.getRecord(entries.nextRecordId());
			new Crypter("secret3").decrypt(entry);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(entry));
			in.readByte();
			assertTrue(in.readInt() >= 0);
			in.readUTF();
		}
		Ui.press("OK");
		// Only L0 is gone, and the four newer logins remain newest first.
		assertEquals("L4;L3;L2;L1;", Ui.rows());
	}
}
