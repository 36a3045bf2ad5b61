package unnamed;

import javax.microedition.lcdui.AlertType;

import ru.evlatra.cellbox.AppException;
import ru.evlatra.cellbox.CellBox;
import ru.evlatra.cellbox.ConfirmAlert;
import ru.evlatra.cellbox.ProgressAlert;
import ru.evlatra.cellbox.RecordListForm;

final class ReencryptThread extends Thread {

	private IndexEntry[] items;
	private String newPassword;
	private ProgressAlert progress;

	public ReencryptThread(IndexEntry[] items, String newPassword,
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
				// Nothing is written yet, so the old password stays in force.
				progress.stop();
				report(e);
				return;
			}
		}

		CellBox.cs.replaceCipher(newPassword);

		// Write everything back with the new cipher. A record that fails does not stop the rest,
		// which would be left under the old key; the failure is shown at the end.
		Exception failure = null;
		for (int i = 0; i < list.items.size(); i++) {
			try {
			Binding binding = (Binding) list.items.elementAt(i);
			IndexEntry item = binding.item;
			RecordHandler handler;

			if ((handler = binding.handler) != null)
				handler.save(item);

			CellBox.cs.updateIndex(item);
			Thread.sleep(10);
			} catch (Exception e)
			{
				failure = e;
			}
		}
		progress.stop();
		if (failure != null)
			report(failure);
	}

	private static void report(Exception e) {
		CellBox.getDisplayManager().showAlert(new ConfirmAlert(AlertType.ERROR,
				e instanceof AppException ? (AppException) e : new AppException(e, null)),
				new RecordListForm());
	}

}
