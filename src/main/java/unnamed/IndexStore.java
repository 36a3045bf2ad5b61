/*
 * Owns the two record stores and the password-derived Crypter that every stored record goes
 * through. The data store holds record payloads. The index store holds one encrypted entry per
 * record, made of a type byte, the data record id and a title, and each entry keeps its own
 * index-store id. Other classes reach the stores and the cipher through the getters. Changing the
 * password swaps the cipher and re-encrypts everything on a background thread.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import ru.evlatra.cellbox.AppException;
import ru.evlatra.cellbox.CellBox;
import ru.evlatra.cellbox.Messages;
import ru.evlatra.cellbox.ProgressAlert;

public final class IndexStore {
	private RecordStore dbStore;
	private RecordStore indexStore;

	private Crypter cipher;

	/**
	 * Returns true only when both store names appear in the list; listRecordStores returns null
	 * when the suite has no stores at all.
	 */
	public static boolean storesExist() {
		String[] rsList;
		if ((rsList = RecordStore.listRecordStores())   == null) {
			return false;
		}
		else { 
			int  count = 0;
			for (int i = 0; i < rsList.length; i++) {
				if (rsList[i].compareTo("cellbox.db") ==  0) {
					count++;
				}
				if (rsList[i].compareTo("cellbox.index") ==  0) {
					count++; 
				}
			}
			if (count != 2) return false; else return true;

		}
	}

	/**
	 * Opens both stores and creates any that are missing. Only RecordStoreException is wrapped, so
	 * a failure in Crypter propagates unchanged.
	 */
	public IndexStore(String masterPassword) {	
		try {
			this.cipher = new Crypter(masterPassword);
			this.dbStore = RecordStore.openRecordStore("cellbox.db", true);
			this.indexStore = RecordStore.openRecordStore("cellbox.index", true);
		}
		catch (RecordStoreException e) {
			throw new AppException(e, "Error creating record store");
		}
	}

	/**
	 * The record id that the index store assigns is written back into entry, because updateIndex
	 * needs it later.
	 */
	public final int addIndex(IndexEntry entry) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeByte(entry.getType());
			dos.writeInt(entry.getRecid());
			dos.writeUTF(entry.getTitle());
			byte[] data = baos.toByteArray();
			data = this.cipher.encrypt(data);
			int ind = this.indexStore.addRecord(data, 0, data.length);
			entry.setIndex(ind);		  
			return ind;
		}
		catch (Exception e) {
			throw new AppException(e, "Error adding index");
		}
	}

	public final void updateIndex(IndexEntry entry) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeByte(entry.getType());
			dos.writeInt(entry.getRecid());
			dos.writeUTF(entry.getTitle());
			byte[] data = baos.toByteArray();
			data = this.cipher.encrypt(data);
			int ind = entry.getIndex(); 
			// -1 marks an entry that was never added to the index store, and throwing here reports
			// it as an AppException.
			if(ind == -1) throw new Exception();
			this.indexStore.setRecord(ind, data, 0, data.length);
		}
		catch (Exception e) {
			throw new AppException(e, "Error saving index");
		}
	}

	/**
	 * Decrypts the record without assigning the result, as CardRecord does, and tags the entry
	 * with the record id it was read from.
	 */
	public final IndexEntry readIndex(int index) {
		try {
			byte[] record = this.indexStore.getRecord(index);			    
			this.cipher.decrypt(record);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record));
			byte type = dis.readByte();
			int recid = dis.readInt();
			String title = dis.readUTF();
			return new IndexEntry(type, recid, title, index);
		}
		catch (Exception e) {
			throw new AppException(e, "Error reading index");  
		}
	}

	// Entries of type -1 are skipped; the array leaves one slot out for them.
	public final IndexEntry[] readAllIndices() {
		try {
			// With no comparator, RMS does not define the enumeration order, so entries need not
			// come back in insertion order.
			RecordEnumeration re = this.indexStore.enumerateRecords(null, null,
					false);
			IndexEntry[] result = new IndexEntry[re.numRecords() - 1];
			int i = 0;
			while (re.hasNextElement()) {
				IndexEntry entry = readIndex(re.nextRecordId());
				if (entry.getType() != -1) result[i++] = entry;
			}
			return result; 
		}
		catch (Exception e) {
			throw new AppException(e, "Error enumerating indices");
		}
	}

	public final RecordStore getDbStore() {
		return this.dbStore;
	}

	public final RecordStore getIndexStore() {
		return this.indexStore;
	}

	public final Crypter getCipher() {
		return this.cipher;
	}

	/**
	 * After the swap, every read and write uses the new password, so all records must be loaded
	 * before this call. The old cipher is returned to the caller.
	 */
	protected final Crypter replaceCipher(String newPassword) {
		Crypter newCipher = new Crypter(newPassword);
		Crypter oldCipher = this.cipher;
		this.cipher = newCipher;
		return oldCipher;
	}

	/**
	 * Shows the progress alert and reads every index entry, type -1 included, under the current
	 * cipher. It then returns while ReencryptThread loads the records, swaps the cipher and
	 * rewrites them.
	 */
	public final void reencryptAll(String newPassword, Displayable returnScreen) {

		ProgressAlert progress = new ProgressAlert(Messages.getString("CHANGING_PASSWORD"));					
		(new Thread(progress)).start();
		CellBox.getDisplay().setCurrent(progress, returnScreen);

		IndexEntry[] items;
		try {
			RecordEnumeration re = this.indexStore.enumerateRecords(null, null, false);
			items = new IndexEntry[re.numRecords()];
			int i = 0;
			while (re.hasNextElement()) {
				items[i++] = readIndex(re.nextRecordId());
			}
		}
		catch (Exception e) {
			throw new AppException(e, "Error enumerating indices");
		}

		(new ReencryptThread(items, newPassword, progress)).start();

	}
}
