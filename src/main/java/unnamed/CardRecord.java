/*
 * Stores a Card as one encrypted record in the shared data store and keeps its index entry in
 * step. The record holds name, type, holder name, number and PIN as UTF strings, the month and
 * year as ints, then CVV, holder address and comment. The reading constructor and both writers
 * must keep exactly this order. Each failure is rethrown as AppException.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import ru.evlatra.cellbox.AppException;
import ru.evlatra.cellbox.CellBox;

public final class CardRecord extends RecordHandler {

	private Card card;

	public CardRecord(Card card) {
		this.card = card;
	}

	/**
	 * Loads the record named by item's recid, decrypts it with the current cipher and parses the
	 * fields. The result of decrypt is not assigned, so parsing reads the same array that was
	 * passed in.
	 */
	public CardRecord(IndexEntry item) {
		try {
			byte[] record = CellBox.cs.getDbStore().getRecord(
					item.getRecid());
			CellBox.cs.getCipher().decrypt(record);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					record));
			String name = dis.readUTF();
			String type = dis.readUTF();
			String holderName = dis.readUTF();
			String number = dis.readUTF();
			String pin = dis.readUTF();
			int validMonth = dis.readInt();
			int validYear = dis.readInt();
			String cvv = dis.readUTF();
			String holderAddress = dis.readUTF();
			String comment = dis.readUTF();
			this.card = new Card(name, type, holderName, number, pin, validMonth,
					validYear, cvv, holderAddress, comment);
		}
		catch (Exception e) {
			throw new AppException(e, "Error reading card");
		}
	}

	/**
	 * Adds a new data record, then creates an index entry of type 3, the code ReencryptThread maps
	 * to CardRecord, with the card name as its title. addIndex sets the entry's index number
	 * before the entry is returned.
	 */
	public final IndexEntry insertCard() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(this.card.getName());
			dos.writeUTF(this.card.getType());
			dos.writeUTF(this.card.getHolderName());
			dos.writeUTF(this.card.getNumber());
			dos.writeUTF(this.card.getPin());
			dos.writeInt(this.card.getValidMonth());
			dos.writeInt(this.card.getValidYear());
			dos.writeUTF(this.card.getCvv());
			dos.writeUTF(this.card.getHolderAddress());
			dos.writeUTF(this.card.getComment());

			byte[] data = baos.toByteArray();
			data = CellBox.cs.getCipher().encrypt(data);
			int recid = CellBox.cs.getDbStore().addRecord(data, 0,
					data.length);
			IndexEntry item = new IndexEntry((byte) 3, recid, this.card.getName());
			CellBox.cs.addIndex(item);
			return item;
		}
		catch (Exception e) {
			throw new AppException(e, "Error adding card");
		}
	}

	/**
	 * Returns the Card typed as Object.
	 */
	public final Object getCard() {
		return this.card;
	}

	/**
	 * Overwrites the existing data record, so item must already carry a valid recid and index. The
	 * title is refreshed from the card name before the index entry is rewritten and returned.
	 */
	public final String save(IndexEntry item) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(this.card.getName());
			dos.writeUTF(this.card.getType());
			dos.writeUTF(this.card.getHolderName());
			dos.writeUTF(this.card.getNumber());
			dos.writeUTF(this.card.getPin());
			dos.writeInt(this.card.getValidMonth());   
			dos.writeInt(this.card.getValidYear());
			dos.writeUTF(this.card.getCvv());
			dos.writeUTF(this.card.getHolderAddress());
			dos.writeUTF(this.card.getComment());

			byte[] data = baos.toByteArray();
			data = CellBox.cs.getCipher().encrypt(data);
			item.setTitle(this.card.getName());
			CellBox.cs.getDbStore().setRecord(item.getRecid(), data, 0,
					data.length);
			CellBox.cs.updateIndex(item);
			return item.getTitle();
		}
		catch (Exception e) {
			throw new AppException(e, "Error saving card");    
		}
	}
}
