/*
 * Shows a note in a TextBox and lets the user create, view and edit it. All three constructors
 * call init; a null item means a new note. Commands switch between a view mode (Edit, Subject) and
 * an edit mode (Save, Cancel, Separator). The saved flag records whether the text matches what was
 * last stored, and Back uses it to decide whether to confirm before leaving. Save writes through
 * NoteRecord, creating an entry the first time and overwriting it after that.
 */
package ru.evlatra.cellbox;

import java.util.Calendar;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import unnamed.IndexEntry;
import unnamed.Note;
import unnamed.NoteRecord;

public final class RecordEditor extends TextBox implements CommandListener {
	/**
	 * Note object to be saved.
	 */
	private Note note;
	
	/**
	 * True after loading, Save or Cancel; false for a new note and after Edit, Subject, Separator
	 * or a failed save.
	 */
	private boolean saved;

	/**
	 * Commands share the ITEM type, so commandAction tells them apart by label; the localized
	 * labels must therefore differ.
	 */
	private Command editCommand = new Command(Messages.getString("EDIT"),
			Command.ITEM, 1);

	private Command subjectCommand = new Command(Messages.getString("SUBJECT"),
			Command.ITEM, 2);

	private Command separatorCommand = new Command(Messages
			.getString("SEPARATOR"), Command.ITEM, 3);

	private Command saveCommand = new Command(Messages.getString("SAVE"),
			Command.ITEM, 1);

	private Command cancelCommand = new Command(Messages.getString("CANCEL"),
			Command.ITEM, 2);

	private Command backCommand = new Command(Messages.getString("BACK"),
			Command.BACK, 1);
	
	/**
	 * Null for a new note until its first successful save, which stores the entry returned by
	 * create so that later saves overwrite it.
	 */
	private IndexEntry item;
	/**
	 * Constructor for editor of existing record.
	 */
	public RecordEditor(RecordItem ref) {
		// Failures in init are shown as an error alert, but the constructor still completes; other
		// exceptions are wrapped with a null message.
		super("", "", 256, TextField.NON_PREDICTIVE);
		item = ref.item;
		try {
			init();
		} catch (AppException e) {
			CellBox.getDisplayManager().show(
					new ConfirmAlert(AlertType.ERROR, e));
		} catch (Exception e) {
			CellBox.getDisplayManager().show(
					new ConfirmAlert(AlertType.ERROR, new AppException(e, null)));
		}
	}
	
	public RecordEditor(IndexEntry item) {
		super("", "", 256, TextField.NON_PREDICTIVE);
		this.item = item;
		try {
			init();
		} catch (AppException e) {
			CellBox.getDisplayManager().show(
					new ConfirmAlert(AlertType.ERROR, e));
		} catch (Exception e) {
			CellBox.getDisplayManager().show(
					new ConfirmAlert(AlertType.ERROR, new AppException(e, null)));
		}
	}

	/**
	 * Constructor for editor of new record.
	 */
	public RecordEditor() {
		super("", "", 256, TextField.NON_PREDICTIVE);
		item = null;
		try {
			init();
		} catch (AppException e) {
			CellBox.getDisplayManager().show(
					new ConfirmAlert(AlertType.ERROR, e));
		} catch (Exception e) {
			CellBox.getDisplayManager().show(
					new ConfirmAlert(AlertType.ERROR, new AppException(e, null)));
		}
	}

	/**
	 * Initialize component
	 * 
	 * @throws AppException
	 */
	private void init() throws AppException {
		// The listener is set first, so Back works even if reading the record fails.
		setCommandListener(this);
		addCommand(backCommand);
		if (this.item == null) {
			note = new Note();

			// Temporary title
			Calendar time = Calendar.getInstance();
			StringBuffer dateBuffer = new StringBuffer();
			StringBuffer timeBuffer = new StringBuffer();
			String title;

			// A new note gets a time-based title such as "2009-03-07 04:05" until the user changes
			// it. HOUR_OF_DAY is the 0-23 field.
			dateBuffer.append(time.get(Calendar.YEAR)).append('-');
			// Calendar months start at 0, so March is 2 and becomes "03".
			dateBuffer.append(twoDigits(time.get(Calendar.MONTH) + 1)).append(
					'-');
			dateBuffer.append(twoDigits(time.get(Calendar.DATE)));
			timeBuffer.append(twoDigits(time.get(Calendar.HOUR_OF_DAY))).append(':');
			timeBuffer.append(twoDigits(time.get(Calendar.MINUTE)));
			title = dateBuffer.toString() + ' ' + timeBuffer.toString();

			note.setTitle(title);

			addCommand(saveCommand);
			addCommand(cancelCommand);
			addCommand(separatorCommand);

			refresh();
			this.setEditable(true);

			saved = false;
		} else {
			NoteRecord record;
			// The read-only setup in finally runs whether or not reading the record succeeds; a
			// record that cannot be read shows as an empty note.
			this.note = new Note();
			try {
				record = new NoteRecord(this.item);
				this.note = (Note) record.getNote();
			} finally {
				// TextBox does not accept a zero maximum size
				int length = this.note.getText().length();
				// For example, a 40-character note gets a maximum size of 40.
				this.setMaxSize(length == 0 ? 256 : length);
				refresh();

				addCommand(editCommand);
				addCommand(subjectCommand);

				this.setEditable(false);
				this.saved = true;
			}
		}
	}

	private void refresh() {
		this.setTitle(note.getTitle());
		this.setString(note.getText());
	}

	public final void commandAction(Command c, Displayable d) {
		int type = c.getCommandType();
		DisplayManager com = CellBox.getDisplayManager();

		// With unsaved changes, a confirmation alert leads to a fresh RecordListForm. Otherwise
		// goBackTo pops the top stack entry and shows a new list.
		if (type == Command.BACK) {
			if (!this.saved) {
				com
						.show(new ConfirmAlert(Messages
								.getString("DATA_NOT_SAVED"), false,
								true, new RecordListForm()));
			} else {
				com.goBackTo(new RecordListForm());
			}
		}
		if (type == Command.ITEM) {
			String label = c.getLabel();
			if (label.compareTo(Messages.getString("EDIT")) == 0) {
				this.setEditable(true);
				removeCommand(editCommand);
				removeCommand(subjectCommand);
				addCommand(saveCommand);
				addCommand(cancelCommand);
				addCommand(separatorCommand);
				this.saved = false;
			} else if (label.compareTo(Messages.getString("SUBJECT")) == 0) {
				// Passes the current item, which is null for a note that was never saved.
				com.show(new RecordForm(item));
				this.saved = false;
			} else if (label.compareTo(Messages.getString("SEPARATOR")) == 0) {
				// The inserted text must fit within the maximum size; edit mode allows 1024
				// characters beyond the current text.
				insert("\r---------\r", this.getCaretPosition());
				this.saved = false;
			} else if (label.compareTo(Messages.getString("SAVE")) == 0) {
				// The note is updated from the TextBox before the record is built. If storing
				// fails, saved is reset but the view-mode commands stay in place.
				note.setTitle(this.getTitle());
				note.setText(this.getString());
				this.setEditable(false);
				this.saved = true;
				removeCommand(saveCommand);
				removeCommand(cancelCommand);
				removeCommand(separatorCommand);
				addCommand(editCommand);
				addCommand(subjectCommand);
				try {
					NoteRecord record = new NoteRecord(note);
					if (this.item == null)
						item = record.create();
					else
						record.save(item);
				} catch (AppException e) {
					this.saved = false;
					com
							.show(new ConfirmAlert(AlertType.ERROR, e));
				}
	
			} else if (label.compareTo(Messages.getString("CANCEL")) == 0) {
				// Reloads the title and text from the note, which discards every change made since
				// the last save.
				refresh();
				this.setEditable(false);
				removeCommand(saveCommand);
				removeCommand(cancelCommand);
				removeCommand(separatorCommand);
				addCommand(editCommand);
				addCommand(subjectCommand);
				this.saved = true;
			}
		}
	}

	/**
	 * In edit mode the maximum size is the current size plus 1024. In read-only mode it shrinks to
	 * the current size, or 256 when empty. For example, 100 characters gives 1124 editable and 100
	 * read-only.
	 */
	private void setEditable(boolean editable) {
		int constraints = this.getConstraints();
		if (editable) {
			this.setConstraints(constraints & ~TextField.UNEDITABLE);
			this.setMaxSize(this.size() + 1024);
		} else {
			this.setConstraints(constraints | TextField.UNEDITABLE);
			this.setMaxSize(this.size() == 0 ? 256 : this.size());
		}
	}

	/**
	 * Pads single digits, so 7 gives "07" while 12 stays "12".
	 */
	private static String twoDigits(int a) {
		if (a < 10)
			return "0" + a;
		else
			return "" + a;
	}
}
