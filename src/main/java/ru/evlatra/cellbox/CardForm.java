/*
 * Shows one stored payment card in a form that switches between a read-only view and an edit mode,
 * and writes edits back through CardRecord. Both constructors call buildForm, which fills the
 * three popup choices, appends the fields, loads the card when an IndexEntry is given and picks
 * the starting commands. commandAction swaps the Edit/Back pair for Save/Cancel and back again. On
 * Save it copies the fields into the Card, and on Cancel it reloads them from it. The saved flag
 * records whether the shown data matches storage, and Back reads it to decide whether to ask
 * before leaving.
 */
package ru.evlatra.cellbox;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import unnamed.Card;
import unnamed.CardRecord;
import unnamed.IndexEntry;

/**
 * Each instance edits at most one card. item stays null until the first successful insert, then
 * points at the stored entry so later saves update it instead of inserting again.
 */
public final class CardForm extends EditForm implements CommandListener {
  // view mode commands
  private Command editCommand = new Command(Messages.getString("EDIT"), Command.OK, 1);

  // edit mode commands
  private Command saveCommand = new Command(Messages.getString("SAVE"), Command.OK, 2);
  /**
   * Cancel and Back share the BACK type, and Edit and Save share OK, so commandAction tells them
   * apart by label; the Messages strings for these labels must stay distinct.
   */
  private Command cancelCommand = new Command(Messages.getString("CANCEL"), Command.BACK, 1);
  private Command backCommand = new Command(Messages.getString("BACK"), Command.BACK, 2);
  
  private IndexEntry item;
  /**
   * The card being shown; it is replaced on load and changed in place by Save.
   */
  private Card card = null;
  private TextField cardNameField = new TextField(Messages.getString("CARD_NAME"), "", 64, 
    TextField.NON_PREDICTIVE);
  private TextField holderNameField = new TextField(Messages.getString("HOLDER_NAME"), "", 64, 
    TextField.NON_PREDICTIVE);
  private TextField cardNumberField = new TextField(Messages.getString("CARD_NUMBER"), "", 
    32, TextField.NUMERIC | TextField.NON_PREDICTIVE);
  private TextField pinField = new TextField(Messages.getString("PIN_CODE"), "", 6, 
    TextField.NUMERIC | TextField.NON_PREDICTIVE);
  
  private ChoiceGroup cardTypeChoice = new ChoiceGroup(Messages.getString("CARD_TYPE"), 
    ChoiceGroup.POPUP);
  private ChoiceGroup validTillChoice = new ChoiceGroup(Messages.getString("VALID_TILL"), 
    ChoiceGroup.POPUP);
  /**
   * Empty label: this popup follows the VALID_TILL month popup and holds the expiry year.
   */
  private ChoiceGroup validYearChoice = new ChoiceGroup("", ChoiceGroup.POPUP);
  
  private TextField cvvField = new TextField(Messages.getString("CVV"), "", 4, 
    TextField.NUMERIC | TextField.NON_PREDICTIVE);
  private TextField holderAddressField = new TextField(Messages.getString("HOLDER_ADDRESS"), "", 
    64, TextField.NON_PREDICTIVE);
  private TextField commentField = new TextField(Messages.getString("COMMENT"), "", 64, 
    TextField.NON_PREDICTIVE);
  
  /**
   * Index 0 stands for an unknown month, so list index = stored month + 1. A stored month of 0
   * shows as JANUARY at index 1, and -1 shows as UNKNOWN at index 0.
   */
  private final static String[] monthNames = { Messages.getString("UNKNOWN"), 
    Messages.getString("JANUARY"), Messages.getString("FEBRUARY"), 
    Messages.getString("MARCH"), Messages.getString("APRIL"), Messages.getString("MAY"), Messages.getString("JUNE"),
    Messages.getString("JULY"), Messages.getString("AUGUST"), Messages.getString("SEPTEMBER"), 
    Messages.getString("OCTOBER"), Messages.getString("NOVEMBER"), Messages.getString("DECEMBER") };
  
  /**
   * Index 0 means no year, and the other entries map to stored years as index + 2006, so index 1
   * is 2007 and index 14 is 2020.
   */
  private final static String[] yearNames = { "Unknown", "2007", "2008", "2009", "2010", 
    "2011", "2012", "2013", "2014" , "2015", "2016", "2017", "2018", "2019", "2020" };
   
  /**
   * Card types are stored as these display strings, not as indexes. indexOf maps a stored string
   * back to its position and falls back to index 0 when nothing matches.
   */
  private final static String[] cardTypeNames = { Messages.getString("CARD_OTHER"), 
    Messages.getString("CARD_VISA"), Messages.getString("CARD_MASTERCARD"), Messages.getString("CARD_AMEX") };
  
  /**
   * True while the form shows loaded or saved data. False in edit mode or after a failed save.
   */
  private boolean saved;
  
  /**
   * Empty form for a new card, starting in edit mode. A failure while building is shown as an
   * error alert, but the form is still constructed.
   */
  public CardForm() {
      super(Messages.getString("CARD_INFO"));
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

  /**
   * Opens an existing card from a list entry, starting in view mode.
   */
  public CardForm(RecordItem entry) {
    super(Messages.getString("CARD_INFO"));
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
  
  /**
   * The choices must be filled before fillFields selects indexes in them. The fields are appended
   * only here, so both modes reuse the same items.
   */
  private void buildForm() throws AppException {
    setCommandListener(this);

    for (int i = 0; i < cardTypeNames.length; ++i) {
      cardTypeChoice.append(cardTypeNames[i], null);
    }

    for (int i = 0; i < monthNames.length; ++i) {
      validTillChoice.append(monthNames[i], null);
    }

    for (int i = 0; i < yearNames.length; ++i) {
      validYearChoice.append(yearNames[i], null);
    }

    append(cardNameField);
    append(cardTypeChoice);
    append(holderNameField);
    append(cardNumberField);
    append(pinField);
    append(validTillChoice);
    append(validYearChoice);
    append(cvvField);
    append(holderAddressField);
    append(commentField);
    
    // No stored entry: start editing a blank card with Save and Cancel.
    if (item == null) {
      card = new Card();
      fillFields();
      
      addCommand(saveCommand);
      addCommand(cancelCommand);
      
      // Throughout this class, setDisabled(true) goes with edit mode and setDisabled(false) with
      // view mode.
      setDisabled(true);
      saved = false;
    }
    else {
      // Commands and fields are set up in finally, so they are present even if reading the card
      // throws; a card that cannot be read shows as an empty one.
      card = new Card();
      try {
        CardRecord record = new CardRecord(item);
        card = (Card) record.getCard();
      } 
      finally {
        fillFields();
        
        addCommand(editCommand);
        addCommand(backCommand);
        
        setDisabled(false);
        saved = true;
      }
    }
  }
  
  /**
   * Copies every Card value into the widgets; Cancel also uses it to throw away edits. Example: a
   * stored year of 2010 selects index 4, and -1 selects index 0.
   */
  private void fillFields() {
    cardNameField.setString(card.getName());
    cardTypeChoice.setSelectedIndex(indexOf(cardTypeNames, card.getType()), true);
    holderNameField.setString(card.getHolderName());
    cardNumberField.setString(card.getNumber());
    pinField.setString(card.getPin());
    validTillChoice.setSelectedIndex(card.getValidMonth() + 1, true);
    validYearChoice.setSelectedIndex(card.getValidYear() == - 1 ? 
      0 : card.getValidYear() - 2006, true);
    cvvField.setString(card.getCvv());
    holderAddressField.setString(card.getHolderAddress());
    commentField.setString(card.getComment());
  }

  // position of the name in the list, 0 when it is missing
  private static int indexOf(String[] names, String name) {
    if (name != null) {
      for (int i = 0; i < names.length; ++i) {
        if (names[i].compareTo(name) == 0) {
          return i;
        }
      }
    }
    return 0;
  }
  
  /**
   * Dispatches first on command type, then on label, because two commands share each type.
   */
  public final void commandAction(Command c, Displayable d) {
    DisplayManager disp = CellBox.getDisplayManager(); 
    int ctype = c.getCommandType();
    String label = c.getLabel();
    
    switch (ctype) {
      case Command.OK :
        // Edit: show Save/Cancel instead of Edit/Back and mark the data as not saved.
        if (label.compareTo(Messages.getString("EDIT")) == 0) {
          removeCommand(editCommand);
          removeCommand(backCommand);
          
          addCommand(saveCommand);
          addCommand(cancelCommand);
          
          setDisabled(true);
          saved = false;
        } else if (label.compareTo(Messages.getString("SAVE")) == 0) {
          // Switches to view mode before writing. If storage fails, the form is left in view mode
          // with saved false, so Back will then ask for confirmation.
          removeCommand(saveCommand);
          removeCommand(cancelCommand);
          
          addCommand(editCommand);
          addCommand(backCommand);
          
          setDisabled(false);
          saved = true;
          
          card.setName(cardNameField.getString());
          // Stores the display name of the selected type, which indexOf matches on the next load.
          card.setType(cardTypeNames[cardTypeChoice.getSelectedIndex()]);
          card.setHolderName(holderNameField.getString());
          card.setNumber(cardNumberField.getString());
          card.setPin(pinField.getString());
          // Example: JANUARY at index 1 is saved as month 0, and UNKNOWN at index 0 as -1.
          card.setValidMonth(validTillChoice.getSelectedIndex() - 1);
          // Index 0 saves -1 for an unknown year; index 4 saves 2010.
          card.setValidYear(validYearChoice.getSelectedIndex() == 0 ? - 1 
            : validYearChoice.getSelectedIndex() + 2006);
          card.setCvv(cvvField.getString());
          card.setHolderAddress(holderAddressField.getString());
          card.setComment(commentField.getString());
          
          try {
            CardRecord record = new CardRecord(card);
            
            // The first Save inserts and keeps the returned entry, so a second Save on the same
            // form updates that record.
            if (item == null) {
              item = record.insertCard();
            } 
            else {
              record.save(item);
            }
          }
          catch (AppException e) {
            saved = false;
            CellBox.getDisplayManager().show(new ConfirmAlert(AlertType.ERROR, e));
          }
        } 
        break;
        
      case Command.BACK:
        // Cancel restores the widgets from the card object, which is only changed by Save, so
        // edits are discarded.
        if (label.compareTo(Messages.getString("CANCEL")) == 0) {
          fillFields();
          
          removeCommand(saveCommand);
          removeCommand(cancelCommand);
          addCommand(editCommand);
          addCommand(backCommand);
          
          setDisabled(false);
          saved = true;
        }
        else {
           // Back is offered only in view mode, so saved is false here after a failed save; the
           // user is then asked before the list is shown.
           if (saved == false) {
             disp.show(new ConfirmAlert(Messages.getString("DATA_NOT_SAVED"), false, 
               true, new RecordListForm()));
           }
           else {
             // A new RecordListForm rereads all indices, so the list reflects the latest save.
             disp.replace(new RecordListForm());
           }
          
        } 
        break;
    }
  }
}
