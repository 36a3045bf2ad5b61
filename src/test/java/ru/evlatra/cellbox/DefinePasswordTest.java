/*
 * Checks the first-start screen: a too-short or mismatched pair is refused with an alert, and a
 * good pair opens an empty list backed by an empty data store and a single index entry.
 */
package ru.evlatra.cellbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Ui;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.Crypter;

public class DefinePasswordTest {

	@Test
	public void aGoodPairCreatesTheEncryptedStoresAndOpensTheList() throws Exception {
		Ui.start("memory");
		Ui.text(1, "short");
		Ui.text(2, "short");
		Ui.press("Confirm");
		assertEquals("The password must have at least 6 characters", Ui.alert());
		Ui.press("OK");

		Ui.text(1, "secret1");
		Ui.text(2, "secret2");
		Ui.press("Confirm");
		assertEquals("Passwords do not match", Ui.alert());
		Ui.press("OK");
		assertEquals("Define password for CellBox", Ui.title());

		Steps.define("secret1");
		assertEquals("0 records", Ui.title());

		assertEquals(0, RecordStore.openRecordStore("cellbox.db", false).getNumRecords());
		RecordStore index = RecordStore.openRecordStore("cellbox.index", false);
		assertEquals(1, index.getNumRecords());
		// The single index entry, decrypted under the password, reads as a byte of -1, an int of 0
		// and a positive number written as text.
		byte[] entry = index.getRecord(1);
		new Crypter("secret1").decrypt(entry);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(entry));
		assertEquals(-1, in.readByte());
		assertEquals(0, in.readInt());
		assertTrue(Long.parseLong(in.readUTF()) > 0);
	}
}
