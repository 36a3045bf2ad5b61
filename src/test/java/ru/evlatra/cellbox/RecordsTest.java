/*
 * Follows each record type through its life on a fresh in-memory store under password secret1:
 * adding, showing, and editing with saves and cancels. It also covers the card's stored month and
 * year, the list's order and sort commands, deletion, records whose data is gone, and the
 * unsaved-changes prompt. Helpers work the screen on show, and several tests open the record
 * stores directly to check what was written.
 */
package ru.evlatra.cellbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.Ui;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import unnamed.Crypter;

public class RecordsTest {

	@Before
	public void startWithAPassword() throws Exception {
		Ui.start("memory");
		Steps.define("secret1");
	}

	private static TextBox textBox() {
		return (TextBox) Ui.current();
	}

	/** On a record's form, saves one edit and cancels another; gives the fields that stay. */
	private static String editThenCancel(int saved, String savedValue, int dropped, String droppedValue) {
		Ui.press("Edit");
		Ui.text(saved, savedValue);
		Ui.press("Save");
		Ui.press("Edit");
		Ui.text(dropped, droppedValue);
		Ui.press("Cancel");
		// The second edit was cancelled, so only savedValue should show among the fields.
		return Ui.fields();
	}

	@Test
	public void contactIsAddedReopenedEditedAndCalled() {
		Steps.add(Steps.CONTACT);
		assertEquals("Contact", Ui.title());
		// The contact form's order is name, number, email, address, comment.
		Ui.fill(new String[] { "Ann", "5551234", "ann@mail.example", "Main St 1", "friend" });
		Ui.press("Save");
		// Call number hands a tel: link for the number to the host, which reports it as a message.
		Ui.press("Call number");
		assertTrue(Ui.messages(), Ui.messages().indexOf("tel:5551234") >= 0);
		Ui.press("Back");
		assertEquals("1 records", Ui.title());
		assertEquals("Ann;", Ui.rows());

		Ui.press("Show");
		assertEquals("Ann;5551234;ann@mail.example;Main St 1;friend;", Ui.fields());
		// The name saved as Anna stays, and the number edit to 999 is cancelled.
		assertEquals("Anna;5551234;ann@mail.example;Main St 1;friend;", editThenCancel(0, "Anna", 1, "999"));
		Ui.press("Back");
		assertEquals("Anna;", Ui.rows());
	}

	@Test
	public void cardIsAddedWithItsChoicesReopenedAndEdited() {
		Steps.add(Steps.CARD);
		assertEquals("Card", Ui.title());
		// The nulls pass over the three choice items, type at 1, month at 5 and year at 6, which
		// the choose calls below set.
		Ui.fill(new String[] { "Gold", null, "Ann", "123456789", "1234", null, null, "321", "Main St 1", "spare" });
		Ui.choose(1, 2);
		Ui.choose(5, 3);
		Ui.choose(6, 4);
		Ui.press("Save");
		Ui.press("Back");
		assertEquals("Gold;", Ui.rows());

		Ui.press("Show");
		// Type index 2 shows as MasterCard, month index 3 as March and year index 4 as 2010.
		assertEquals("Gold;MasterCard;Ann;123456789;1234;March;2010;321;Main St 1;spare;", Ui.fields());
		Ui.press("Edit");
		// Edit reopens the month choice at its saved index.
		assertEquals(3, ((ChoiceGroup) Ui.item(5)).getSelectedIndex());
		Ui.text(0, "Silver");
		Ui.choose(1, 1);
		Ui.press("Save");
		Ui.press("Edit");
		Ui.text(0, "Bronze");
		Ui.choose(6, 0);
		Ui.press("Cancel");
		// The Silver name and Visa type were saved; Bronze and the year reset to index 0 were
		// cancelled.
		assertEquals("Silver;Visa;Ann;123456789;1234;March;2010;321;Main St 1;spare;", Ui.fields());
		Ui.press("Back");
		assertEquals("Silver;", Ui.rows());
	}

	/** The stored month is 0 for January and the year is the year itself; Unknown is -1 for both. */
	@Test
	public void cardStoresMonthAndYearAsNumbersAndReadsThemBack() throws Exception {
		Steps.add(Steps.CARD);
		Ui.text(0, "Gold");
		// Month index 1 and year index 14 read back as January and 2020 below.
		Ui.choose(5, 1);
		Ui.choose(6, 14);
		Ui.press("Save");
		Ui.press("Back");
		Steps.add(Steps.CARD);
		Ui.text(0, "Plain");
		Ui.press("Save");
		Ui.press("Back");

		RecordStore db = RecordStore.openRecordStore("cellbox.db", false);
		int[] stored = new int[4];
		// Define writes nothing to the db, so the first card gets data id 1 and the second id 2;
		// in each, five strings come before the month and year ints.
		for (int recid = 1; recid <= 2; recid++) {
			byte[] data = db.getRecord(recid);
			new Crypter("secret1").decrypt(data);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			for (int i = 0; i < 5; i++)
				in.readUTF();
			// Record 1 fills slots 0 and 1, record 2 slots 2 and 3.
			stored[2 * recid - 2] = in.readInt();
			stored[2 * recid - 1] = in.readInt();
		}
		assertEquals("[0, 2020, -1, -1]", java.util.Arrays.toString(stored));

		// Newest first, so Plain is row 0 and Gold is row 1.
		assertEquals("Plain;Gold;", Ui.rows());
		Ui.select(1);
		Ui.press("Show");
		assertEquals("January", Ui.text(5));
		assertEquals("2020", Ui.text(6));
		Ui.press("Back");
		Ui.select(0);
		Ui.press("Show");
		assertEquals("Unknown", Ui.text(5));
		assertEquals("Unknown", Ui.text(6));
	}

	@Test
	public void loginIsAddedReopenedAndEdited() {
		Steps.add(Steps.LOGIN);
		assertEquals("Login", Ui.title());
		Ui.fill(new String[] { "mail.example", "ann", "pw", "work" });
		Ui.press("Save");
		Ui.press("Back");
		assertEquals("mail.example;", Ui.rows());

		Ui.press("Show");
		assertEquals("mail.example;ann;pw;work;", Ui.fields());
		assertEquals("mail.example;ann;pw2;work;", editThenCancel(2, "pw2", 0, "other.example"));
		Ui.press("Back");
		Ui.press("Show");
		assertEquals("mail.example;ann;pw2;work;", Ui.fields());
	}

	private static String now() {
		Calendar c = Calendar.getInstance();
		// Formats the current time as year-month-day hour:minute, the form the new note's title is
		// compared with.
		return String.format("%tY-%<tm-%<td %<tH:%<tM", c);
	}

	@Test
	public void noteIsTitledByTheTimeGetsASeparatorAndIsRenamed() {
		String before = now();
		Steps.add(Steps.NOTE);
		String title = Ui.title();
		// The minute can roll over between the two clock reads, so either reading is accepted.
		assertTrue(title, title.equals(before) || title.equals(now()));
		textBox().setString("milk");
		Ui.press("Separator");
		// Separator appends a line of dashes, with carriage returns as line ends.
		assertEquals("milk\r---------\r", textBox().getString());
		Ui.press("Save");

		Ui.press("Subject");
		// Subject opens a form whose field 0 holds the note's current title.
		assertEquals(title, Ui.text(0));
		Ui.text(0, "Shopping");
		Ui.press("Save");
		Ui.press("Back");
		assertEquals("Shopping", Ui.title());
		Ui.press("Back");
		assertEquals("Shopping;", Ui.rows());

		Ui.press("Show");
		assertEquals("milk\r---------\r", textBox().getString());
		Ui.press("Edit");
		textBox().setString("bread");
		Ui.press("Save");
		Ui.press("Edit");
		textBox().setString("eggs");
		Ui.press("Cancel");
		assertEquals("bread", textBox().getString());
	}

	@Test
	public void listShowsEachTypeInItsFormAndSortCycles() {
		// Show on an empty list stays on the list.
		Ui.press("Show");
		assertEquals("0 records", Ui.title());
		Steps.add(Steps.CONTACT, new String[] { "Cleo" });
		Steps.add(Steps.LOGIN, new String[] { "Alma" });
		Steps.add(Steps.CARD, new String[] { "Bank" });
		Steps.add(Steps.NOTE);
		Ui.press("Save");
		String note = Ui.title();
		Ui.press("Back");
		assertEquals("4 records", Ui.title());
		// Before any sort, rows are newest first.
		assertEquals(note + ";Bank;Alma;Cleo;", Ui.rows());

		// Each row opens its own type's screen; a note's screen takes the note's title.
		String[] forms = { note, "Card", "Login", "Contact" };
		for (int row = 0; row < forms.length; row++) {
			Ui.select(row);
			Ui.press("Show");
			assertEquals(forms[row], Ui.title());
			Ui.press("Back");
		}

		Ui.press("Sort ascending");
		// Ascending and descending order the rows by their text, putting the time-titled note
		// first and then last; Unsorted brings back the newest-first order.
		assertEquals(note + ";Alma;Bank;Cleo;", Ui.rows());
		Ui.press("Sort descending");
		assertEquals("Cleo;Bank;Alma;" + note + ";", Ui.rows());
		Ui.press("Unsorted");
		assertEquals(note + ";Bank;Alma;Cleo;", Ui.rows());
		// After Unsorted, the sort command is back at its first label.
		assertTrue(Ui.labels().indexOf("Sort ascending") >= 0);
	}

	@Test
	public void deleteAsksThenRemovesTheRecordAndItsIndexEntry() throws Exception {
		Steps.add(Steps.LOGIN, new String[] { "Alma" });
		Steps.add(Steps.LOGIN, new String[] { "Bert" });
		// Rows are newest first, so row 1 is Alma.
		Ui.select(1);
		Ui.press("Delete");
		assertEquals("Delete this record?", Ui.alert());
		Ui.press("No");
		assertEquals("Bert;Alma;", Ui.rows());

		Ui.select(1);
		Ui.press("Delete");
		Ui.press("Yes");
		assertEquals("1 records", Ui.title());
		assertEquals("Bert;", Ui.rows());
		assertEquals(1, RecordStore.openRecordStore("cellbox.db", false).getNumRecords());
		// The index keeps define's entry plus Bert's, two in all.
		assertEquals(2, RecordStore.openRecordStore("cellbox.index", false).getNumRecords());
	}

	/** A record gone from the db, as a failed delete leaves it, opens blank and Back still leaves. */
	@Test
	public void aRecordThatCannotBeReadOpensBlankAndBackLeaves() throws Exception {
		Steps.add(Steps.NOTE);
		Ui.press("Save");
		Ui.press("Back");
		Steps.add(Steps.LOGIN, new String[] { "Alma" });
		// The note saved first holds data id 1 and Alma holds id 2, so both rows now point at
		// missing data.
		RecordStore db = RecordStore.openRecordStore("cellbox.db", false);
		db.deleteRecord(1);
		db.deleteRecord(2);

		// Each row must still open, and Back must return to the same two-row list.
		for (int row = 0; row < 2; row++) {
			Ui.select(row);
			Ui.press("Show");
			Ui.press("Back");
			assertEquals("2 records", Ui.title());
		}
	}

	/** Back on each form with unsaved changes: No stays on the form, Yes leaves for the list. */
	private static void backAsks(String form) {
		Ui.press("Back");
		assertEquals("The data is not saved. Leave anyway?", Ui.alert());
		Ui.press("No");
		assertEquals(form, Ui.title());
		Ui.press("Back");
		Ui.press("Yes");
		assertTrue(Ui.title().endsWith(" records"));
	}

	@Test
	public void backWithUnsavedChangesAsksOnEveryForm() {
		Steps.add(Steps.CONTACT);
		Ui.text(0, "Ann");
		backAsks("Contact");

		// Alma is the only saved record, so Show opens her; Edit alone, with no field changed, is
		// enough for Back to ask.
		Steps.add(Steps.LOGIN, new String[] { "Alma" });
		Ui.press("Show");
		Ui.press("Edit");
		backAsks("Login");

		Steps.add(Steps.NOTE);
		String note = Ui.title();
		backAsks(note);

		// A saved note's Subject form has an empty title, so the title expected after No is empty.
		Steps.add(Steps.NOTE);
		Ui.press("Save");
		Ui.press("Subject");
		backAsks("");
		// Only Alma and the second, saved note remain; the unsaved contact and first note were
		// dropped.
		assertEquals("2 records", Ui.title());
	}
}
