/*
 * Shows a note's subject for viewing and editing, and saves it back through NoteRecord. The form
 * switches between an editable state with Save and Cancel and a locked state with Edit, using
 * EditForm's item swapping. The saved flag records whether the field matches what was last stored.
 * Back uses that flag to choose between a discard prompt and reopening RecordEditor.
 */
package ru.evlatra.cellbox;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import unnamed.IndexEntry;
import unnamed.Note;
import unnamed.NoteRecord;

/**
 * UI Form for editing record contents 
 */
public final class RecordForm extends EditForm implements CommandListener
{
	private IndexEntry entry;
	private Note note;
	
	private boolean saved;
	
	private Command editCommand = new Command(Messages.getString("EDIT"), Command.ITEM,2);
	private Command saveCommand = new Command(Messages.getString("SAVE"), Command.ITEM,2);
	private Command cancelCommand = new Command(Messages.getString("CANCEL"), Command.ITEM,2);
	private TextField subjectField = new TextField("", "", 64, TextField.NON_PREDICTIVE);

	public RecordForm(IndexEntry entry) 
	{
		super("");
		
		this.entry = entry;
		
		try {
			addCommand(new Command(Messages.getString("BACK"), Command.BACK,1));
			
			subjectField.setLabel(Messages.getString("SUBJECT"));
			subjectField.setPreferredSize(100, -1);
			
			append(subjectField);

			addCommand(saveCommand);
			addCommand(cancelCommand);
			
			// A new form starts editable and unsaved.
			saved = false;
			
			NoteRecord rec = new NoteRecord(entry);
			note = (Note) rec.getNote();
			fillSubject();
			// No copies exist yet at this point, so the call leaves the subject field editable.
			setDisabled(true);
			setCommandListener(this);
		}
		catch(AppException e) {
			CellBox.getDisplayManager().show(new ConfirmAlert(AlertType.ERROR, e));
		}
		catch(Exception e) {
			CellBox.getDisplayManager().show(new ConfirmAlert(AlertType.ERROR, new AppException(e, null)));
		}
	}
	
	private void fillSubject() 
	{
		subjectField.setString(note.getTitle());
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public final void commandAction(Command command, Displayable displayable) {
		int type = command.getCommandType();
		DisplayManager dm = CellBox.getDisplayManager();
		String label = command.getLabel();
		
		switch(type) {
		case Command.BACK:
			if(!saved) {
				// Built with ret=true and a new list, so YES goes to the list and drops the edit,
				// and NO returns here.
				dm.show(new ConfirmAlert(Messages.getString("DATA_NOT_SAVED"), false, true, new RecordListForm()));
			}
			else {
				dm.replace(new RecordEditor(entry));
			}
			break;
		case Command.ITEM:
			if( label.compareTo(Messages.getString("EDIT"))==0 ) {
				setDisabled(true);
				removeCommand(editCommand);
				addCommand(saveCommand);
				addCommand(cancelCommand);
				saved = false;
			}
			else if( label.compareTo(Messages.getString("SAVE"))==0 ) {
				// The title is read from the field before locking, because locking replaces the
				// field on screen with a copy.
				note.setTitle(subjectField.getString());
				setDisabled(false);
				saved = true;
				removeCommand(saveCommand);
				removeCommand(cancelCommand);
				addCommand(editCommand);

				try {
					NoteRecord rec = new NoteRecord(note);
					rec.save(entry);
				}
				catch(AppException e) {
					// After a failed save the form stays locked with Edit shown, but it is marked
					// unsaved, so Back still prompts.
					saved = false;
					dm.show(new ConfirmAlert(AlertType.ERROR, e));
				}
			}
			else if( label.compareTo(Messages.getString("CANCEL"))==0 ) {
				// Refills the field from the title held by note and then locks the form without
				// storing anything.
				fillSubject();
				setDisabled(false);
				removeCommand(saveCommand);
				removeCommand(cancelCommand);
				addCommand(editCommand);
				saved = true;
			}				
			
			break;
		}
	}
}
