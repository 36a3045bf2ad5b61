/*
 * Shows one stored contact in a form that moves between a view mode and an edit mode, and writes
 * edits back through ContactRecord. buildForm labels and appends five text fields, loads the
 * contact when an IndexEntry is given and sets up the commands. commandAction copies the fields
 * into the Contact on Save, restores them from it on Cancel, and dials the stored number on Call.
 * The editing flag is true in view mode and false while editing or after a failed save. Back reads
 * it to decide whether to confirm leaving.
 */
package ru.evlatra.cellbox;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import unnamed.Contact;
import unnamed.ContactRecord;
import unnamed.IndexEntry;

/** The class represents a form with contact info.
  *
  */
public final class ContactForm extends EditForm implements CommandListener {
  /**
   * Null for a new contact until the first successful Save, which stores the returned entry so
   * later saves update it.
   */
  private IndexEntry item;
  /**
   * True in view mode after a load or save. False in edit mode or after a failed save.
   */
  private boolean editing;
  private Contact contact;

  // view mode commands
  private Command editCommand = new Command(Messages.getString("EDIT"), Command.OK, 1);

  // edit mode commands
  private Command saveCommand = new Command(Messages.getString("SAVE"), Command.OK, 1);
  /**
   * Cancel and Back share the BACK type, so commandAction separates them by label.
   */
  private Command cancelCommand = new Command(Messages.getString("CANCEL"), Command.BACK, 1);
  private Command backCommand = new Command(Messages.getString("BACK"), Command.BACK, 1);
  /**
   * The only ITEM-typed command here, so it alone reaches the ITEM branch of commandAction.
   */
  private Command callCommand = new Command(Messages.getString("CALL_NUMBER"), Command.ITEM, 1);

  /**
   * Labels are left empty here and set from Messages in buildForm.
   */
  private TextField nameField = new TextField("", "", 64, TextField.NON_PREDICTIVE);
  private TextField addressField = new TextField("", "", 64, TextField.NON_PREDICTIVE);
  private TextField numberField = new TextField("", "", 16, TextField.PHONENUMBER);
  private TextField emailField = new TextField("", "", 64, TextField.EMAILADDR);
  private TextField commentField = new TextField("", "", 64, TextField.NON_PREDICTIVE);

  public ContactForm() {
    super(Messages.getString("CONTACT_INFO"));
    item = null;

    try {
      buildForm(); 
    }
    catch (AppException e) {
      CellBox.getDisplayManager().show(new ConfirmAlert(AlertType.ERROR, e));
    }
    catch (Exception e) {
      CellBox.getDisplayManager().show(new ConfirmAlert(AlertType.ERROR, new AppException(e, null)));
    }
  }

  public ContactForm(RecordItem entry) {
    super(Messages.getString("CONTACT_INFO"));
    item = entry.item;

    try {
      buildForm();
    }
    catch (AppException e) {
      CellBox.getDisplayManager().show(new ConfirmAlert(AlertType.ERROR, e));
    }
    catch (Exception e) {
      CellBox.getDisplayManager().show(new ConfirmAlert(AlertType.ERROR, new AppException(e, null)));
    }
  }

  private void buildForm() throws AppException {
    // The listener is set first, so Back works even if reading the record fails.
    setCommandListener(this);

    // add back command
    addCommand(backCommand);

    // Back and Call are never removed, so both stay available in view and edit mode.
    addCommand(callCommand);

    // name
    nameField.setLabel(Messages.getString("CONTACT_NAME"));
    nameField.setPreferredSize(100, -1);

    // address
    addressField.setLabel(Messages.getString("CONTACT_ADDRESS"));
    addressField.setPreferredSize(100, -1);

    // number
    numberField.setLabel(Messages.getString("CONTACT_NUMBER"));
    numberField.setPreferredSize(100, -1);

    // e-mail
    emailField.setLabel(Messages.getString("CONTACT_EMAIL"));
    emailField.setPreferredSize(100, -1);

    // comment
    commentField.setLabel(Messages.getString("COMMENT"));
    commentField.setPreferredSize(100, -1);

    append(nameField);
    append(numberField);
    append(emailField);
    append(addressField);
    append(commentField);
    
    if (item != null) {
      // A record that cannot be read shows as an empty contact.
      contact = new Contact();
      try {
        ContactRecord record = new ContactRecord(item);
        contact = (Contact) record.getContact(); 
      }
      finally {
        fillFields();

        // backCommand is already on the form, and MIDP ignores adding a command that is present,
        // so this only adds Edit.
        addCommand(editCommand);
        addCommand(backCommand);

        setDisabled(false);
        editing = true;
      }
    }
    else {
      // New contact: start in edit mode with Save and Cancel next to Back.
      contact = new Contact();

      addCommand(saveCommand);
      addCommand(cancelCommand);

      fillFields();

      setDisabled(true);
      editing = false;
    }
  }

  /**
   * Used on load and by Cancel, which discards edits by rereading the Contact that only Save
   * changes.
   */
  private void fillFields() {
    nameField.setString(contact.getName());
    addressField.setString(contact.getAddress());
    numberField.setString(contact.getNumber());
    emailField.setString(contact.getEmail());
    commentField.setString(contact.getComment());
  } 

  public final void commandAction(Command c, Displayable d) {
    DisplayManager disp = CellBox.getDisplayManager();
    int ctype = c.getCommandType();
    String label = c.getLabel();

    switch (ctype) {
      case Command.OK:
        // Edit removes only editCommand; Back and Call stay on screen.
        if (label.compareTo(Messages.getString("EDIT")) == 0) {
          setDisabled(true);

          removeCommand(editCommand);
          addCommand(saveCommand);
          addCommand(cancelCommand);

          editing = false;
        }
        else if (label.compareTo(Messages.getString("SAVE")) == 0) {
          // Fields are copied before the write, so the contact object holds the edits even if
          // storing them fails.
          contact.setName(nameField.getString());
          contact.setAddress(addressField.getString());
          contact.setNumber(numberField.getString());
          contact.setEmail(emailField.getString());
          contact.setComment(commentField.getString());

          setDisabled(false);
          editing = true;
          removeCommand(saveCommand);
          removeCommand(cancelCommand);
          addCommand(editCommand);
        
          try {
            ContactRecord record = new ContactRecord(contact);

            // The first Save of a new contact creates a record and keeps its entry.
            if (item == null) {
              item = record.create();
            }
            else {
              record.save(item);
            } 
          }
          catch (AppException e) {
            editing = false;
            disp.show(new ConfirmAlert(AlertType.ERROR, e));
          }
        }
        break;
      case Command.ITEM: 
        // Dials the stored number, not the field text, so an edited number is used only after it
        // is saved.
        String num = contact.getNumber();

        try {
          // platformRequest with a tel: URI asks the device to place a call. Any failure shows a
          // fixed error alert.
          CellBox.cellbox.platformRequest("tel:" + num);
        }
        catch (Exception e) {
          CellBox.getDisplayManager().show(new ConfirmAlert(AlertType.ERROR, 
            "Can't make a call"));
        }
        break;  
      case Command.BACK:
        if (label.compareTo(Messages.getString("BACK")) == 0) {
          // editing is false in edit mode or after a failed save, and in that case leaving asks
          // for confirmation first.
          if (editing == false) {
            disp.show(new ConfirmAlert(Messages.getString("DATA_NOT_SAVED"), false, 
              true, new RecordListForm()));
          }
          else {
            disp.replace(new RecordListForm());
          }
        } 
        else if (label.compareTo(Messages.getString("CANCEL")) == 0) {
          fillFields();
 
          setDisabled(false);
          removeCommand(saveCommand);
          removeCommand(cancelCommand);
          addCommand(editCommand);

          editing = true;
        }
        break;
    }
  }
}
