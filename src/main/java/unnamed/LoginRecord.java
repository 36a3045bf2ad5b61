/*
 * Stores a login as four UTF strings (site, user, password and comment), encrypted with the shared
 * cipher in the shared record store. Loading decrypts the record named by the entry's record id.
 * create appends a record and registers an index entry tagged 1 with the site as title. save
 * overwrites the record and updates the index with the new title. A failure in any step is
 * rethrown as AppException.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import ru.evlatra.cellbox.AppException;
import ru.evlatra.cellbox.CellBox;

public final class LoginRecord extends RecordHandler {

	private Login login;

	public LoginRecord(Login l) {
		login = l;
	}

	public LoginRecord(IndexEntry item) {
		try {
			byte data[] = CellBox.cs.getDbStore().getRecord(item.getRecid());

			CellBox.cs.getCipher().decrypt(data);

			DataInputStream is = new DataInputStream(new ByteArrayInputStream(data));

			// Read order must match the writes in create and save, or the strings shift into the
			// wrong fields.
			String site = is.readUTF();

			String username = is.readUTF();

			String pass = is.readUTF();

			String comment = is.readUTF();

			login = new Login(site, username, pass, comment);

		}
		catch (Exception e) {
			throw new AppException(e, "Error reading login");
		}
	}

	public final IndexEntry create() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			DataOutputStream dos = new DataOutputStream(bos);

			dos.writeUTF(login.getResource());

			dos.writeUTF(login.getUser());

			dos.writeUTF(login.getPassword());

			dos.writeUTF(login.getComment());

			byte data[] = bos.toByteArray();

			data = CellBox.cs.getCipher().encrypt(data);

			// The store assigns the record id that the new index entry refers to, so the record
			// must be added first.
			int recId = CellBox.cs.getDbStore().addRecord(data, 0, data.length);

			IndexEntry item = new IndexEntry((byte) 1, recId, login.getResource());

			CellBox.cs.addIndex(item);

			return item;
		}
		catch (Exception e) {
			throw new AppException(e, "Error adding login");
		}
	}

	public final Object getLogin() {
		return login;
	}

	public final String save(IndexEntry item) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			DataOutputStream dos = new DataOutputStream(bos);

			dos.writeUTF(login.getResource());

			dos.writeUTF(login.getUser());

			dos.writeUTF(login.getPassword());

			dos.writeUTF(login.getComment());

			byte data[] = bos.toByteArray();

			data = CellBox.cs.getCipher().encrypt(data);

			item.setTitle(login.getResource());

			CellBox.cs.getDbStore().setRecord(item.getRecid(), data, 0, data.length);

			CellBox.cs.updateIndex(item);

			return item.getTitle();
		}
		catch (Exception e) {
			throw new AppException(e, "Error saving login");
		}
	}
}
