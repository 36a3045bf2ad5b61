/*
 * Persists a note as its title and text, encrypted with the shared cipher, in the shared record
 * store. create adds the record and indexes it with type tag 2 and the note title. save rewrites
 * the record under the entry's record id and updates the index, and the loading constructor
 * reverses this. Errors are wrapped in AppException.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import ru.evlatra.cellbox.AppException;
import ru.evlatra.cellbox.CellBox;

public final class NoteRecord extends RecordHandler {

	private Note note;

	public NoteRecord(Note note) {
		this.note = note;
	}

	public NoteRecord(IndexEntry item) {
		try {
			byte data[] = CellBox.cs.getDbStore().getRecord(item.getRecid());

			CellBox.cs.getCipher().decrypt(data);

			DataInputStream is = new DataInputStream(new ByteArrayInputStream(data));

			// Title comes first, then text, the same order as written; decrypt leaves zero padding
			// at the end, which readUTF never reaches.
			String title = is.readUTF();

			String text = is.readUTF();

			note = new Note(title, text);

		}
		catch (Exception e) {
			throw new AppException(e, "Error reading note");
		}
	}

	public final IndexEntry create() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			DataOutputStream dos = new DataOutputStream(bos);

			dos.writeUTF(note.getTitle());

			dos.writeUTF(note.getText());

			byte data[] = bos.toByteArray();

			data = CellBox.cs.getCipher().encrypt(data);

			int recId = CellBox.cs.getDbStore().addRecord(data, 0, data.length);

			IndexEntry item = new IndexEntry((byte) 2, recId, note.getTitle());

			CellBox.cs.addIndex(item);

			return item;
		}
		catch (Exception e) {
			throw new AppException(e, "Error adding note");
		}
	}

	public final Object getNote() {
		return note;
	}

	public final String save(IndexEntry item) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			DataOutputStream dos = new DataOutputStream(bos);

			dos.writeUTF(note.getTitle());

			dos.writeUTF(note.getText());

			byte data[] = bos.toByteArray();

			data = CellBox.cs.getCipher().encrypt(data);

			// The entry keeps its record id; only its title changes before the index is refreshed.
			item.setTitle(note.getTitle());

			CellBox.cs.getDbStore().setRecord(item.getRecid(), data, 0, data.length);

			CellBox.cs.updateIndex(item);

			return item.getTitle();
		}
		catch (Exception e) {
			throw new AppException(e, "Error saving note");
		}
	}
}
