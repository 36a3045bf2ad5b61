/*
 * Stores a contact as five UTF strings, encrypted with the shared cipher and kept in the shared
 * record store. One constructor wraps an in-memory contact, and the other loads and decrypts an
 * existing record using the entry's record id. create appends a new record and registers an index
 * entry tagged 0 with the name as title. save rewrites the record in place and refreshes the
 * index. Any failure, including a null field or a string too long for writeUTF, is rethrown as an
 * AppException.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import ru.evlatra.cellbox.AppException;
import ru.evlatra.cellbox.CellBox;

public final class ContactRecord extends RecordHandler {

	private Contact contact;

	public ContactRecord(Contact c) {
		contact = c;
	}

	public ContactRecord(IndexEntry item) {
		try {
			byte data[] = CellBox.cs.getDbStore().getRecord(item.getRecid());

			CellBox.cs.getCipher().decrypt(data);

			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

			// Fields are read in the same order that create and save write them, and the zero
			// padding left after the last string is never read.
			String name = dis.readUTF();

			String email = dis.readUTF();

			String phone = dis.readUTF();

			String address = dis.readUTF();

			String comment = dis.readUTF();

			contact = new Contact(name, email, phone, address, comment);

		}
		catch (Exception e) {
			throw new AppException(e, "Error reading contact");
		}
	}

	public final IndexEntry create() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			DataOutputStream dos = new DataOutputStream(bos);

			dos.writeUTF(this.contact.getName());

			dos.writeUTF(this.contact.getEmail());

			dos.writeUTF(this.contact.getNumber());

			dos.writeUTF(this.contact.getAddress());

			dos.writeUTF(this.contact.getComment());

			byte data[] = bos.toByteArray();

			data = CellBox.cs.getCipher().encrypt(data);

			int recId = CellBox.cs.getDbStore().addRecord(data, 0, data.length);

			IndexEntry item = new IndexEntry((byte) 0, recId, contact.getName());

			CellBox.cs.addIndex(item);

			return item;
		}
		catch (Exception e) {
			throw new AppException(e, "Error adding contact");
		}
	}

	public final Object getContact() {
		return contact;
	}

	public final String save(IndexEntry item) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			DataOutputStream dos = new DataOutputStream(bos);

			dos.writeUTF(contact.getName());

			dos.writeUTF(contact.getEmail());

			dos.writeUTF(contact.getNumber());

			dos.writeUTF(contact.getAddress());

			dos.writeUTF(contact.getComment());

			byte data[] = bos.toByteArray();

			data = CellBox.cs.getCipher().encrypt(data);

			// The title is set before the record and index updates, so the index receives the new
			// name.
			item.setTitle(contact.getName());

			CellBox.cs.getDbStore().setRecord(item.getRecid(), data, 0, data.length);

			CellBox.cs.updateIndex(item);

			return item.getTitle();
		}
		catch (Exception e) {
			throw new AppException(e, "Error saving contact");
		}
	}

}
