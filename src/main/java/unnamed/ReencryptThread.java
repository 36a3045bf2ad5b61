package unnamed;

import ru.evlatra.cellbox.AppException;
import ru.evlatra.cellbox.CellBox;
import ru.evlatra.cellbox.ProgressAlert;

final class ReencryptThread extends Thread {

	private Item2[] items;
	private String newPassword;
	private ProgressAlert progress;

	public ReencryptThread(Item2[] items, String newPassword,
			ProgressAlert progress) {
		this.items = items;
		this.newPassword = newPassword;
		this.progress = progress;
	}

	public final void run() {

		ItemList list = new ItemList();

		// Load every record while the old cipher is still active.
		for (int i = 0; i < items.length; i++) {
			try {
			switch (items[i].getType()) {
			case -1: {
				list.add(new Binding(items[i], null));
				break;
			}

			case 0: {  
				list.add(new Binding(items[i],
						new ContactRecord(items[i])));
				break;
			}

			case 1: {  
				list.add(new Binding(items[i],
						new LoginRecord(items[i])));
				break;
			}

			case 2: {  
				list.add(new Binding(items[i],
						new NoteRecord(items[i])));
				break;
			}

			case 3: { 
				list.add(new Binding(items[i],
						new CardRecord(items[i])));
				break;  
			}

			default:
				throw new AppException("Unsupported storage type");

			}
			Thread.sleep(10);
			} catch (Exception e) {
				progress.stop();
				return;
			}
		}

		CellBox.cs.replaceCipher(newPassword);

		// Write everything back with the new cipher.
		for (int i = 0; i < list.items.size(); i++) {
			try {
			Binding binding = (Binding) list.items.elementAt(i);
			Item2 item = binding.item;
			RecordHandler handler;

			if ((handler = binding.handler) != null)
				handler.save(item);

			CellBox.cs.updateIndex(item);
			Thread.sleep(10);
			} catch (Exception e)
			{
				progress.stop();
				return;
			}
		}
		progress.stop();
	}

}
