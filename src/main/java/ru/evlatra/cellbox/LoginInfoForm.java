/*
 * Shows one stored login (resource, user, password, comment) in a form with a view mode and an
 * edit mode, and stores edits through LoginRecord. buildForm labels and appends the four fields,
 * loads the Login for a given IndexEntry and adds the commands, and commandAction moves between
 * the modes. Edit, Save and Cancel all use the ITEM type and are told apart by label, while the
 * single Back command has the BACK type. The editing flag is true when the form shows stored data
 * and false while editing or after a failed save.
 */
package ru.evlatra.cellbox;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import unnamed.IndexEntry;
import unnamed.Login;
import unnamed.LoginRecord;

/**
  * Form to access data related to 'Login' records.
  *
  */
public final class LoginInfoForm extends EditForm implements CommandListener {
  /**
   * Null for a new login until the first successful Save returns its entry.
   */
  private IndexEntry item;
  private Login entry;
  private boolean editing;

  // view mode commands
  private Command editCommand = new Command(Messages.getString("EDIT"), Command.ITEM, 2);

  // edit mode commands
  private Command saveCommand = new Command(Messages.getString("SAVE"), Command.ITEM, 2);
  private Command cancelCommand = new Command(Messages.getString("CANCEL"), Command.ITEM, 2);

  // form fields
  private TextField resourceField = new TextField("", "", 64, TextField.NON_PREDICTIVE);
  private TextField userField = new TextField("", "", 64, TextField.NON_PREDICTIVE);
  /**
   * Created without the PASSWORD constraint, so the password is shown as typed.
   */
  private TextField passwordField = new TextField("", "", 64, TextField.NON_PREDICTIVE);
  private TextField commentField = new TextField("", "", 64, TextField.NON_PREDICTIVE);

  public LoginInfoForm() {
    super(Messages.getString("LOGIN_INFO"));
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

  public LoginInfoForm(RecordItem entry) {
    super(Messages.getString("LOGIN_INFO"));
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
    addCommand(new Command(Messages.getString("BACK"), Command.BACK, 1));

    // resource
    resourceField.setLabel(Messages.getString("RESOURCE"));
    resourceField.setPreferredSize(100, -1);

    // user
    userField.setLabel(Messages.getString("USER"));
    userField.setPreferredSize(100, -1);

    // password
    passwordField.setLabel(Messages.getString("PASSWORD"));
    passwordField.setPreferredSize(100, -1);

    // comment
    commentField.setLabel(Messages.getString("COMMENT"));
    commentField.setPreferredSize(100, -1);
 
    append(resourceField);
    append(userField);
    append(passwordField);
    append(commentField);

    if (item != null) {
      // A record that cannot be read shows as an empty login.
      entry = new Login();
      try {
        LoginRecord record = new LoginRecord(item);
        entry = (Login) record.getLogin();
      }
      finally {
        fillFields();

        // View mode: Edit alongside the Back added above.
        addCommand(editCommand);
        setDisabled(false);
        editing = true;
      }
    } 
    else {
      // New login: start editing a blank entry.
      entry = new Login();

      addCommand(saveCommand);
      addCommand(cancelCommand);

      fillFields();

      setDisabled(true);
      editing = false;
    }
  }

  /**
   * Restores every field from the Login object; Cancel relies on that object holding only saved
   * values.
   */
  private void fillFields() {
    resourceField.setString(entry.getResource());
    userField.setString(entry.getUser());
    passwordField.setString(entry.getPassword());
    commentField.setString(entry.getComment());
  }

  public final void commandAction(Command c, Displayable d) {
    int ctype = c.getCommandType();
    DisplayManager disp = CellBox.getDisplayManager();
    String label = c.getLabel();

    switch (ctype) {
      // Back is the only BACK command, so no label check is needed. When editing is false, edits
      // may be unsaved and a confirm alert is shown.
      case Command.BACK :
        if (editing == false) {
          disp.show(new ConfirmAlert(Messages.getString("DATA_NOT_SAVED"), false, 
            true, new RecordListForm()));
        }
        else {
          disp.replace(new RecordListForm());
        }
        break;
      case Command.ITEM :
        if (label.compareTo(Messages.getString("EDIT")) == 0) {
          setDisabled(true);
  
          removeCommand(editCommand);
          addCommand(saveCommand);
          addCommand(cancelCommand);
 
          editing = false;
        }
        else if (label.compareTo(Messages.getString("SAVE")) == 0) {
          // Fields go into the Login before the write, so a failed write still keeps them there,
          // with editing false.
          entry.setResource(resourceField.getString());
          entry.setUser(userField.getString());
          entry.setPassword(passwordField.getString());
          entry.setComment(commentField.getString());

          setDisabled(false);
          editing = true;
          removeCommand(saveCommand);
          removeCommand(cancelCommand);
          addCommand(editCommand);

          try {
            LoginRecord record = new LoginRecord(entry);

            // The first save creates the record and keeps its entry; later saves update it.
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
        else if (label.compareTo(Messages.getString("CANCEL")) == 0) {
          // Cancel reverts the fields from the unchanged Login.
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
