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

	public CardRecord(Item2 binding) {
		try {
			byte[] record = CellBox.cs.getDbStore().getRecord(
					binding.getRecid());
			CellBox.cs.getCipher().decrypt(record);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					record));
			String name = dis.readUTF();
			String company = dis.readUTF();
			String phone = dis.readUTF();
			String email = dis.readUTF();
			String street = dis.readUTF();
			int rating = dis.readInt();
			int version = dis.readInt();
			String city = dis.readUTF();
			String notes = dis.readUTF();
			String extra = dis.readUTF();
			this.card = new Card(name, company, phone, email, street, rating,
					version, city, notes, extra);
		}
		catch (Exception e) {
			throw new AppException(e, "Error reading card");
		}
	}

	public final Item2 insertCard() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(this.card.getName());
			dos.writeUTF(this.card.getCompany());
			dos.writeUTF(this.card.getPhone());
			dos.writeUTF(this.card.getEmail());
			dos.writeUTF(this.card.getStreet());
			dos.writeInt(this.card.getRating());
			dos.writeInt(this.card.getVersion());
			dos.writeUTF(this.card.getCity());
			dos.writeUTF(this.card.getNotes());
			dos.writeUTF(this.card.getExtra());

			byte[] data = baos.toByteArray();
			data = CellBox.cs.getCipher().encrypt(data);
			int recid = CellBox.cs.getDbStore().addRecord(data, 0,
					data.length);
			Item2 binding = new Item2((byte) 3, recid, this.card.getName());
			CellBox.cs.addIndex(binding);
			return binding;
		}
		catch (Exception e) {
			throw new AppException(e, "Error adding card");
		}
	}

	public final Object getCard() {
		return this.card;
	}

	public final String save(Item2 item) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(this.card.getName());
			dos.writeUTF(this.card.getCompany());
			dos.writeUTF(this.card.getPhone());
			dos.writeUTF(this.card.getEmail());
			dos.writeUTF(this.card.getStreet());
			dos.writeInt(this.card.getRating());   
			dos.writeInt(this.card.getVersion());
			dos.writeUTF(this.card.getCity());
			dos.writeUTF(this.card.getNotes());
			dos.writeUTF(this.card.getExtra());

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
