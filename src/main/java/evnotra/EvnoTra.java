/*
 * A MIDlet that drives an encrypted messaging UI: a main menu, inbox and outbox lists read from
 * record stores, a contact list holding hashed passwords, a two-option settings list and a
 * first-run licence screen. Each message record holds a sender, a time, ciphertext and an unread
 * flag. Opening a message takes the contact number from the sender, looks up that contact's stored
 * hash or asks for a password and hashes it, then decrypts with AES and shows the text. The lists
 * are rebuilt on every visit, and the inIds, outIds and pswdIds arrays map each row back to its
 * record id, so they must be refilled in row order each time. The constructor loads the settings
 * into bf before it creates primi, and startApp starts primi before it shows the licence or the
 * menu.
 */
package evnotra;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Serves as the command listener for the menu, inbox, outbox, contact and settings lists, and
 * tells them apart by which field the firing screen is. Forms and alerts get their own anonymous
 * listeners.
 */
public class EvnoTra extends MIDlet implements CommandListener {

    /**
     * Set by pauseApp and cleared at the end of startApp. While it is set, the next startApp
     * resumes to the menu and does not run initialize or the licence check again.
     */
    private boolean midletPaused = false;
    /**
     * Created lazily by getExitCommand and attached only to the menu, where commandAction compares
     * it by identity.
     */
    private Command exitCommand;
    /**
     * These command objects are shared across screens, so handlers tell them apart by comparing
     * label text with the same localized messages, not by object identity.
     */
    private Command send;
    private Command add;
    private Command reply;
    private Command back;
    private Command del;
    private Command ok;
    private Command delall;
    /**
     * RDform holds the message form last built by showSMS and Pform the add-contact form. Their
     * anonymous listeners compare the firing screen against these fields, so each build replaces
     * the field before it attaches the listener.
     */
    private Form RDform;
    private Form Pform;
    /**
     * Each show call replaces these lists. commandAction matches the firing screen by reference
     * against these fields, so a command from an older list instance falls through every branch.
     */
    private List in;
    private List out;
    private List pswdList;
    /**
     * Constructed after the settings are loaded, and started in initialize.
     */
    private Receive primi;
    /**
     * Replaced with a new instance on every showSMS call.
     */
    private AES AESin;
    /**
     * Static and protected, so other classes in the package reach the same instance. startMenu
     * replaces it, and showAlert and most Back handlers return to it.
     */
    protected static List menu;
    private List stList;
    /**
     * Store names: the inbox and outbox hold messages, passwords holds contacts, and settings
     * holds a single record of three booleans.
     */
    private static final String inRec = "inbox";
    private static final String outRec = "outbox";
    private static final String pswdRec = "passwords";
    private static final String settingsRec = "settings";
    /**
     * Holds each inbox row's record id as decimal text. showInbox fills at most 100 slots, and the
     * Delete and Select handlers parse the selected row's entry back with radix 10.
     */
    String[] inIds = new String[100];
    /**
     * Maps each outbox list row to its record id, with the same 100-slot cap as inIds.
     */
    String[] outIds = new String[100];
    /**
     * Its 200 slots match the row cap in showPswd and the record cap in addPswd.
     */
    String[] pswdIds = new String[200];
    /**
     * The password prompt built by getPswd. Its OK handler reads the text field at index 0 of this
     * form.
     */
    private Form pswdPrompt;
    /**
     * Caches the three settings booleans in stored order. bf[0] becomes true once the licence is
     * accepted, and bf[1] and bf[2] mirror the two rows of the settings list. Entries stay false
     * when the settings record cannot be read.
     */
    protected boolean[] bf = new boolean[3];

    /**
     * Builds the shared commands first. It then runs check before constructing primi, so the
     * Receive constructor gets the stored bf[2] and not the default false.
     */
    public EvnoTra() {
        send = new Command(LocalizationSupport.getMessage("MSG_Send"), Command.OK, 0);
        add = new Command(LocalizationSupport.getMessage("MSG_Add"), Command.OK, 1);
        reply = new Command(LocalizationSupport.getMessage("MSG_Reply"), Command.OK, 0);
        del = new Command(LocalizationSupport.getMessage("MSG_Delete"), Command.OK, 2);
        delall = new Command(LocalizationSupport.getMessage("MSG_Delete_All"), Command.OK, 2);
        ok = new Command(LocalizationSupport.getMessage("MSG_OK"), Command.OK, 0);
        back = new Command(LocalizationSupport.getMessage("MSG_Back"), Command.BACK, 0);
        check();
        primi = new Receive(this, bf[2]);
    }

    /**
     * Runs only from startApp on a fresh start. primi is started only when isAlive reports false,
     * so a repeated call does not start it a second time while it runs.
     */
    private void initialize() {
        //Primam sms
        if (!primi.isAlive()) {
            primi.start();
        }
    }

    /**
     * On a fresh start the licence screen comes first until bf[0] is true. Once it is true, the
     * menu is built and shown directly.
     */
    public void startMIDlet() {
        if (bf[0]==false) {
            showLicence();
        } else {
            startMenu();
            switchDisplayable(null, menu);
        }
    }

    /**
     * Rebuilds the menu and shows it, so the screen that was current before the pause is replaced
     * by the menu.
     */
    public void resumeMIDlet() {
        startMenu();
        switchDisplayable(null, menu);
    }

    /**
     * Without an alert the screen changes at once. With an alert, the request is queued through
     * callSerially and setCurrent(alert, next) then shows the alert, which moves on to
     * nextDisplayable when it is dismissed.
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        Display display = getDisplay();
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            // A screen change asked for just before is still queued; the alert waits its turn, so
            // that change cannot replace it.
            final Alert shown = alert;
            final Displayable next = nextDisplayable;
            display.callSerially(new Runnable() {

                public void run() {
                    getDisplay().setCurrent(shown, next);
                }
            });
        }
    }

    /**
     * Each if block checks a different screen field, and the screens are distinct objects, so at
     * most one block handles a given command. Select is matched by identity with
     * List.SELECT_COMMAND, and the other commands by their label text.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (displayable == menu) {
            if (command == List.SELECT_COMMAND) {
                // The case numbers follow the append order in startMenu, so reordering the menu
                // rows means changing these cases as well.
                switch (menu.getSelectedIndex()) {
                    case 0:
                        showWrite("");
                        break;
                    case 1:
                        showInbox(0);
                        break;
                    case 2:
                        showOutbox(0);
                        break;
                    case 3:
                        // showPswd and showSettings return a list that is shown here. The other
                        // choices switch screens themselves.
                        switchDisplayable(null, showPswd());
                        break;
                    case 4:
                        switchDisplayable(null, showSettings());
                        break;
                    case 5:
                        showHelp();
                        break;
                    case 6:
                        showAbout();
                        break;
                }
            } else if (command == exitCommand) {
                exitMIDlet();
            }
        }
        if (displayable == in) {
            String label = command.getLabel();
            if (label.equals(LocalizationSupport.getMessage("MSG_Back"))) {
                switchDisplayable(null, menu);
            } else if (label.equals(LocalizationSupport.getMessage("MSG_Delete"))) {
                // The selected row index is turned back into a record id through inIds. The row
                // order must match the order in which showInbox filled the array.
                int id = in.getSelectedIndex();
                int idl = Integer.parseInt(inIds[id], 10);
                deleteSMS(idl, inRec);
            } else if (label.equals(LocalizationSupport.getMessage("MSG_Delete_All"))) {
                delAll(inRec);
            } else if (command == List.SELECT_COMMAND) {
                int id = in.getSelectedIndex();
                int idl = Integer.parseInt(inIds[id], 10);
                getPswd(idl, inRec, id);
            }
        }
        if (displayable == out) {
            String label = command.getLabel();
            if (label.equals(LocalizationSupport.getMessage("MSG_Back"))) {
                switchDisplayable(null, menu);
            } else if (label.equals(LocalizationSupport.getMessage("MSG_Delete"))) {
                // The selected row is resolved through outIds, which showOutbox fills in row order.
                int id = out.getSelectedIndex();
                int idl = Integer.parseInt(outIds[id], 10);
                deleteSMS(idl, outRec);
            } else if (label.equals(LocalizationSupport.getMessage("MSG_Delete_All"))) {
                delAll(outRec);
            } else if (command == List.SELECT_COMMAND) {
                int id = out.getSelectedIndex();
                int idl = Integer.parseInt(outIds[id], 10);
                getPswd(idl, outRec, id);
            }
        }
        if (displayable == pswdList) {
            String label = command.getLabel();
            if (label.equals(LocalizationSupport.getMessage("MSG_Back"))) {
                switchDisplayable(null, menu);
            } else if (label.equals(LocalizationSupport.getMessage("MSG_Add"))) {
                switchDisplayable(null, pswdForm());
            } else if (label.equals(LocalizationSupport.getMessage("MSG_Delete"))) {
                // The selected row is resolved through pswdIds, which showPswd fills in row order.
                int id = pswdList.getSelectedIndex();
                int idl = Integer.parseInt(pswdIds[id], 10);
                deletePswd(idl);
            } else if (label.equals(LocalizationSupport.getMessage("MSG_Send"))) {
                // Send and a plain selection both open Write with the contact's record id, not
                // with its number.
                int id = pswdList.getSelectedIndex();
                int idl = Integer.parseInt(pswdIds[id], 10);
                Write wr2 = new Write(this, idl);
                switchDisplayable(null, wr2);
            } else if (command == List.SELECT_COMMAND) {
                int id = pswdList.getSelectedIndex();
                int idl = Integer.parseInt(pswdIds[id], 10);
                Write wr2 = new Write(this, idl);
                switchDisplayable(null, wr2);
            }
        }
        if (displayable == stList) {
            String label = command.getLabel();
            if (label.equals(LocalizationSupport.getMessage("MSG_Back"))) {
                // The settings list saves only on Back. Row 0 goes to slot 1 and row 1 to slot 2,
                // and each is written both to the store through setBF and to bf in memory, because
                // setBF does not update bf.
                boolean[] selected = new boolean[2];
                stList.getSelectedFlags(selected);
                setBF(1,selected[0]);
                bf[1]=selected[0];
                setBF(2,selected[1]);
                bf[2]=selected[1];
                switchDisplayable(null, menu);
            }
        }
    }

    /**
     * Shows s as an error alert that stays until dismissed and then gives way to the menu.
     */
    public void showAlert(String s) {
        Alert alert = new Alert(LocalizationSupport.getMessage("ALERT_error"), s, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        Display display = getDisplay();
        display.setCurrent(alert, menu);
    }

    /**
     * Fills bf from record 1 of the settings store. A missing store triggers setIN, which creates
     * the store and calls back here. Any other failure is swallowed and leaves bf unchanged.
     */
    public void check() {
        try {
                RecordStore rs = RecordStore.openRecordStore(settingsRec, false);
                ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
                DataInputStream inputStream = new DataInputStream(bais);
                bf[0] = inputStream.readBoolean();
                bf[1] = inputStream.readBoolean();
                bf[2] = inputStream.readBoolean();
                rs.closeRecordStore();
        } catch (RecordStoreNotFoundException rsnf) {
            setIN();
        } catch (RecordStoreException rse) {// handle RS error
        } catch (IOException ioe) {// handle IO error
        } catch (Exception e) {// any other error
        }
    }

    public void setIN() {
        try {
            //KREIRANJE RECORDSTORE ZA PRETHODNU PODESAVANJA
                RecordStore rs = RecordStore.openRecordStore(settingsRec, true);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream outputStream = new DataOutputStream(baos);
                outputStream.writeBoolean(false);
                outputStream.writeBoolean(false);
                outputStream.writeBoolean(false);
                byte[] b = baos.toByteArray();
                rs.addRecord(b, 0, b.length);
                rs.closeRecordStore();
        } catch (RecordStoreException rse) {// handle RS error
        } catch (IOException ioe) {// handle IO error
        } catch (Exception e) {// any other error
        }
        // Rereads the new record so that bf matches what was stored.
        check();
    }

    /**
     * Rewrites record 1 with slot i set to w and copies the other two slots from the stored
     * values. For example, stored false,true,false with setBF(2,true) writes false,true,true. An i
     * outside 0 to 2 writes the record back unchanged. bf in memory is not touched.
     */
    public void setBF(int i,boolean w) {
        boolean[] b = new boolean[3];
        try {
                RecordStore recordStore = RecordStore.openRecordStore(settingsRec, false);
                ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(1));
                DataInputStream inputStream = new DataInputStream(bais);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream outputStream = new DataOutputStream(baos);
                try {
                    b[0]=inputStream.readBoolean();
                    b[1]=inputStream.readBoolean();
                    b[2]=inputStream.readBoolean();
                    if(i==0)outputStream.writeBoolean(w);
                    else outputStream.writeBoolean(b[0]);
                    if(i==1)outputStream.writeBoolean(w);
                    else outputStream.writeBoolean(b[1]);
                    if(i==2)outputStream.writeBoolean(w);
                    else outputStream.writeBoolean(b[2]);
                    byte[] by = baos.toByteArray();
                    // Each boolean takes one byte, so the new record is three bytes, the same as
                    // the length of b.
                    recordStore.setRecord(1, by, 0, b.length);
                } catch (EOFException eofe) {
                }
                recordStore.closeRecordStore();
        } catch (RecordStoreException rse) {// we have an error
        } catch (Exception e) {// any other error
        }
    }

    /**
     * Scans the contact store in enumeration order and returns the name of the first contact whose
     * stored number equals s. If nothing matches, or the store is missing or unreadable, it
     * returns s itself, so list rows then show the bare number.
     */
    public String getName(String s) {
        String name = "";
        String number = "";
        try {
            RecordStore rs = RecordStore.openRecordStore(pswdRec, false);
            RecordEnumeration re = rs.enumerateRecords(null, null, true);
            while (re.hasNextElement()) {
                int id = re.nextRecordId();
                ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(id));
                DataInputStream inputStream = new DataInputStream(bais);
                try {
                    name = inputStream.readUTF();
                    number = inputStream.readUTF();
                    String password = inputStream.readUTF();
                    if (number.equals(s)) {
                        rs.closeRecordStore();
                        return name;
                    }
                } catch (EOFException eofe) {
                    System.out.println("Unexpected end of file.");
                }
            }
            rs.closeRecordStore();
        } catch (RecordStoreNotFoundException rsnfe) {
            System.out.println("Record store not found.");
            return s;
        } catch (RecordStoreNotOpenException rsnoe) {
            System.out.println("Record store not open.");
            return s;
        } catch (RecordStoreException rse) {
            System.out.println("RS error.");
            return s;
        } catch (IOException ioe) {// handle IO error
            System.out.println("I/O error.");
            return s;
        } catch (Exception e) {// any other error
            System.out.println("Error");
            return s;
        }
        return s;
    }

    /**
     * Uses the same scan as getName but returns the stored password hash of the first matching
     * contact. It returns null when nothing matches or on any failure, and getPswd takes null to
     * mean that the user must be asked.
     */
    public String find(String s) {
        String name = "";
        String number = "";
        String password = "";
        try {
            RecordStore rs = RecordStore.openRecordStore(pswdRec, false);
            RecordEnumeration re = rs.enumerateRecords(null, null, true);
            while (re.hasNextElement()) {
                int id = re.nextRecordId();
                ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(id));
                DataInputStream inputStream = new DataInputStream(bais);
                try {
                    name = inputStream.readUTF();
                    number = inputStream.readUTF();
                    password = inputStream.readUTF();
                    if (number.equals(s)) {
                        rs.closeRecordStore();
                        return password;
                    }
                } catch (EOFException eofe) {
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * i is the record id and id the list row to reselect later. Only the sender is read, to derive
     * the contact number. With a saved hash the message opens at once; otherwise a password form
     * is shown.
     */
    public void getPswd(final int i, final String IOrec, final int id) {
        String sender = "";
        String clean = "";
        try {
                RecordStore recordStore = RecordStore.openRecordStore(IOrec, false);
                ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(i));
                DataInputStream inputStream = new DataInputStream(bais);
                try {
                    sender = inputStream.readUTF();
                    // The first six characters are always dropped, and the part after the last
                    // colon is cut off when that colon lies beyond index 7. For example, in
                    // abcdef12345:99 the colon is at 11, so clean is 12345. With no colon,
                    // lastIndexOf gives -1 and everything from index 6 is kept.
                    int num=sender.lastIndexOf(':');
                    if(num>7)clean = sender.substring(6,num);
                    else clean=sender.substring(6);
                } catch (EOFException eofe) {
                }
                recordStore.closeRecordStore();
        } catch (RecordStoreException rse) {// we have an error
        } catch (IOException ioe) {
        }
        // If the record could not be read, clean stays empty and the lookup searches for a contact
        // whose number is empty.
        String saved = find(clean);
        if (saved != null) {
            showSMS(i,saved,IOrec,id);
        } else {
            pswdPrompt = new Form(LocalizationSupport.getMessage("MSG_Password"));
            TextField pw = new TextField(LocalizationSupport.getMessage("MSG_Enter_Password"), "", 50, TextField.PASSWORD);
            pswdPrompt.append(pw);
            pswdPrompt.addCommand(ok);
            pswdPrompt.addCommand(back);
            pswdPrompt.setCommandListener(new CommandListener() {

                public void commandAction(Command comm, Displayable disp) {
                    if (disp == pswdPrompt) {
                        String label = comm.getLabel();
                        if (label.equals(LocalizationSupport.getMessage("MSG_OK"))) {
                            TextField text = (TextField) pswdPrompt.get(0);
                            SHA256 s256 = new SHA256();
                            String inter = text.getString();
                            // The typed password is hashed the same way addPswd hashes stored
                            // passwords, so both paths hand showSMS the same kind of key.
                            String sifra = s256.enc(inter);
                            showSMS(i,sifra,IOrec,id);
                        }
                        if (label.equals(LocalizationSupport.getMessage("MSG_Back"))) {
                            // Back from the prompt reselects row 0, not the row that was opened.
                            if(IOrec.equals(inRec))showInbox(0);
                            else if(IOrec.equals(outRec))showOutbox(0);
                            else switchDisplayable(null, menu);
                        }
                    }
                }
            });
            switchDisplayable(null, pswdPrompt);
        }
    }

    /**
     * Shows message record id from store IOrec, decrypted with the given password hash. An unread
     * message is marked read before decryption, so a wrong password still clears the unread mark.
     */
    public void showSMS(final int id,final String password,final String IOrec,final int el_id) {
        String message = "";
        String sender = "";
        Date datum = new Date();
        String date = "";
        try {//Menjamo status poruke u procitan
                RecordStore recordStore = RecordStore.openRecordStore(IOrec, false);
                ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(id));
                DataInputStream inputStream = new DataInputStream(bais);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream outputStream = new DataOutputStream(baos);
                try {
                    sender = inputStream.readUTF();
                    long dt = inputStream.readLong();
                    datum.setTime(dt);
                    date = datum.toString();
                    message = inputStream.readUTF();
                    boolean flag = inputStream.readBoolean();
                    // Only a record still marked unread is rewritten. Sender, time and text are
                    // kept and the flag is stored as false, so the row's icon changes on the next
                    // list rebuild.
                    if (flag == true) {
                        outputStream.writeUTF(sender);
                        outputStream.writeLong(dt);
                        outputStream.writeUTF(message);
                        outputStream.writeBoolean(false);
                        byte[] b = baos.toByteArray();
                        recordStore.setRecord(id, b, 0, b.length);
                    }
                } catch (EOFException eofe) {
                }
                recordStore.closeRecordStore();
        } catch (RecordStoreException rse) {// we have an error
        } catch (IOException ioe) {
        }
        final String clean;
        String msg = "";
        try {
            // The password argument is the hash and serves as the key. Any exception from creating
            // AES or from decrypting shows an error alert, and setCurrent with only an alert
            // returns to whatever screen was current before it.
            AESin = new AES();
            msg = AESin.decrypt(message, password);
        } catch (Exception e) {
            Alert alert = new Alert(LocalizationSupport.getMessage("ALERT_error"), LocalizationSupport.getMessage("ALERT_invalid"), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            Display.getDisplay(this).setCurrent(alert);
            return;
        }
        // Uses the same number derivation as getPswd. The result labels the text field and is the
        // number that Reply passes to Write.
        int num=sender.lastIndexOf(':');
        if(num>7)clean = sender.substring(6,num);
        else clean=sender.substring(6);
        // These prefixes are fixed English text, not localized messages. Outbox messages get To:
        // and all other stores get From:.
        String title="From: ";
        if(IOrec.equals(outRec))title="To: ";
        // The form title is the message time as rendered by Date.toString.
        RDform = new Form(date);
        // The decrypted text is read-only. Text longer than 224 characters makes the constructor
        // throw.
        TextField received = new TextField(title + clean, msg, 224, TextField.UNEDITABLE);
        RDform.append(received);
        RDform.addCommand(back);
        RDform.addCommand(reply);
        RDform.addCommand(del);
        RDform.setCommandListener(new CommandListener() {

            public void commandAction(Command comm, Displayable disp) {
                if (disp == RDform) {
                    String label = comm.getLabel();
                    if (label.equals(LocalizationSupport.getMessage("MSG_Back"))) {
                        // Back reselects the list row the message was opened from.
                        if(IOrec.equals(inRec))showInbox(el_id);
                        else if(IOrec.equals(outRec))showOutbox(el_id);
                        else switchDisplayable(null, menu);
                    }
                    if (label.equals(LocalizationSupport.getMessage("MSG_Reply"))) {
                        // Reply passes the hash the message was decrypted with, so Write receives
                        // the same key without asking again.
                        showWrite(clean,password);
                    }
                    if (label.equals(LocalizationSupport.getMessage("MSG_Delete"))) {
                        // Delete goes through the confirmation in deleteSMS, which ends on the
                        // rebuilt list and not on this form.
                        deleteSMS(id,IOrec);
                    }
                }
            }
        });
        switchDisplayable(null, RDform);
    }

    /**
     * Opens the composer for number. If the Write constructor throws, an error alert is shown that
     * leads to the menu.
     */
    public void showWrite(String number) {
        try {
            Write wr = new Write(this, number);
            //Prelazimo na Write klasu
            switchDisplayable(null, wr);
        } catch (Exception e) {
            Alert alert = new Alert(LocalizationSupport.getMessage("ALERT_error"), LocalizationSupport.getMessage("ALERT_not_sent"), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            switchDisplayable(alert, menu);
        }
    }

    /**
     * Does the same as the single-argument overload but also hands p, a password hash, to Write.
     */
    public void showWrite(String number,String p) {
        try {
            //Prelazimo na Write klasu
            Write wr = new Write(this, number,p);
            switchDisplayable(null,wr);
        } catch (Exception e) {
            Alert alert = new Alert(LocalizationSupport.getMessage("ALERT_error"), LocalizationSupport.getMessage("ALERT_not_sent"), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            switchDisplayable(alert, menu);
        }
    }

    /**
     * Rebuilds the inbox list, marking each row with an unread or read icon, and reselects row
     * el_id when it is in range. It also sets itself as the current screen as a side effect, unless
     * an error alert is shown instead; a caller may still show it with an alert of its own.
     */
    public List showInbox(int el_id) {
        in = new List(LocalizationSupport.getMessage("MENU_Inbox"), List.IMPLICIT);
        String alert_msg = "";
        int i = 0;
        String sender = "";
        String clean = "";
        try {
            RecordStore rs = RecordStore.openRecordStore(inRec, false);
            RecordEnumeration re = rs.enumerateRecords(null, null, true);
            // Both icons are loaded before the loop. If either one fails, the outer catch ends the
            // scan with an empty list and the I/O error alert.
            Image f1 = Image.createImage("/un.png");
            Image f0 = Image.createImage("/rd.png");
            // The enumeration has no comparator, so rows follow the store's enumeration order,
            // which need not be id order.
            while (re.hasNextElement()&&i<100) {
                try {
                    int id = re.nextRecordId();
                    // Only the first 100 records are listed; the loop stops there, so the delete
                    // branch below is never reached.
                    if(i<100){
                    ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(id));
                    DataInputStream inputStream = new DataInputStream(bais);
                    sender = inputStream.readUTF();
                    // Time, text and flag are all read although only the flag is used here. A
                    // truncated record therefore throws EOFException before its id is stored or a
                    // row added, which keeps inIds aligned.
                    long msgDT = inputStream.readLong();
                    String msg = inputStream.readUTF();
                    boolean flag = inputStream.readBoolean();
                    // The row index equals i before the increment, which keeps inIds aligned with
                    // the list rows.
                    inIds[i] = "" + id;
                    i++;
                    int num=sender.lastIndexOf(':');
                    if(num>7)clean = sender.substring(6,num);
                    else clean=sender.substring(6);
                    // Each row calls getName, which opens and scans the whole contact store, so
                    // building the list costs one contact scan per message.
                    String name=getName(clean);
                    try {
                        if (flag == true) {
                            in.append(name, f1);
                        } else {
                            in.append(name, f0);
                        }
                    } catch (Exception e) {
                        alert_msg = LocalizationSupport.getMessage("ALERT_img_load");
                    }
                    }
                    else deleteSMS(id,inRec);
                } catch (EOFException eofe) {
                    // A bad record only sets the alert text, and the scan goes on with the next
                    // record. The alert then takes the place of the list at the end.
                    alert_msg = LocalizationSupport.getMessage("ALERT_eof");
                } catch (InvalidRecordIDException iride) {
                    alert_msg = LocalizationSupport.getMessage("ALERT_inv_id");
                }
            }
            rs.closeRecordStore();
        } catch (RecordStoreNotFoundException rsnfe) {// send warning alert RMS not found
            alert_msg = LocalizationSupport.getMessage("ALERT_rsnf");
        } catch (RecordStoreNotOpenException rsnoe) {// send warning alert RMS not open
            alert_msg = LocalizationSupport.getMessage("ALERT_rsno");
        } catch (RecordStoreException rse) {// send warning alert RS error
            alert_msg = LocalizationSupport.getMessage("ALERT_rse");
        } catch (IOException ioe) {// handle IO error
            alert_msg = LocalizationSupport.getMessage("ALERT_ioe");
        } catch (Exception e) {// any other error
            alert_msg = LocalizationSupport.getMessage("ALERT_unknown");
        }
        // With 95 rows the almost-full ticker appears, and with 100 its text switches to full. At
        // 90 or fewer rows there is no ticker.
        if(i>90){
            Ticker ticker = new Ticker(LocalizationSupport.getMessage("TICKER_inbox_almost_full"));
            if(i>=100)ticker.setString(LocalizationSupport.getMessage("TICKER_inbox_full"));
            in.setTicker(ticker);
        }
        // The title shows the row count against the cap, for example Inbox 37/100.
        in.setTitle(LocalizationSupport.getMessage("MENU_Inbox") + " " + i + "/100");
        in.addCommand(back);
        // Delete commands are offered only when there is at least one row. This keeps
        // getSelectedIndex from returning -1 into inIds.
        if (in.size() != 0) {
            in.addCommand(del);
            in.addCommand(delall);
        }
        in.setCommandListener(this);
        // An error alert is shown instead of the list and returns to the menu.
        if (!alert_msg.equals("")) {
            Alert alert = new Alert(LocalizationSupport.getMessage("ALERT_error"), alert_msg, null, null);
            alert.setTimeout(Alert.FOREVER);
            switchDisplayable(alert, menu);
        }
        // An out-of-range el_id, such as the row of a last message that was just deleted, leaves
        // the default selection in place.
        if (el_id >= 0 && el_id < in.size()) {
            in.setSelectedIndex(el_id, true);
        }
        if (alert_msg.equals("")) switchDisplayable(null, in);
        return in;
    }

    /**
     * Same as showInbox for the outbox store, using outIds. The loop condition also stops at 100, so
     * the delete branch inside is never reached.
     */
    public List showOutbox(int el_id) {
        out = new List(LocalizationSupport.getMessage("MENU_Outbox"), List.IMPLICIT);
        String alert_msg = "";
        int i = 0;
        String sender = "";
        String clean = "";
        try {
            RecordStore rs = RecordStore.openRecordStore(outRec, false);
            RecordEnumeration re = rs.enumerateRecords(null, null, true);
            Image f1 = Image.createImage("/un.png");
            Image f0 = Image.createImage("/rd.png");
            // Uses the same 100-row cap as showInbox, and outIds is filled in row order in the
            // same way.
            while (re.hasNextElement()&&i<100) {
                try {
                    int id = re.nextRecordId();
                    if(i<100){
                    ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(id));
                    DataInputStream inputStream = new DataInputStream(bais);
                    sender = inputStream.readUTF();
                    long msgDT = inputStream.readLong();
                    String msg = inputStream.readUTF();
                    boolean flag = inputStream.readBoolean();
                    outIds[i] = "" + id;
                    i++;
                    int num=sender.lastIndexOf(':');
                    if(num>7)clean = sender.substring(6,num);
                    else clean=sender.substring(6);
                    String name=getName(clean);
                    try {
                        if (flag == true) {
                            out.append(name, f1);
                        } else {
                            out.append(name, f0);
                        }
                    } catch (Exception e) {
                        alert_msg = LocalizationSupport.getMessage("ALERT_img_load");
                    }
                    }
                    else deleteSMS(id,outRec);
                } catch (EOFException eofe) {
                    alert_msg = LocalizationSupport.getMessage("ALERT_eof");
                } catch (InvalidRecordIDException iride) {
                    alert_msg = LocalizationSupport.getMessage("ALERT_inv_id");
                }
            }
            rs.closeRecordStore();
        } catch (RecordStoreNotFoundException rsnfe) {// send warning alert RMS not found
            alert_msg = LocalizationSupport.getMessage("ALERT_rsnf");
        } catch (RecordStoreNotOpenException rsnoe) {// send warning alert RMS not open
            alert_msg = LocalizationSupport.getMessage("ALERT_rsno");
        } catch (RecordStoreException rse) {// send warning alert RS error
            alert_msg = LocalizationSupport.getMessage("ALERT_rse");
        } catch (IOException ioe) {// handle IO error
            alert_msg = LocalizationSupport.getMessage("ALERT_ioe");
        } catch (Exception e) {// any other error
            alert_msg = LocalizationSupport.getMessage("ALERT_unknown");
        }
        // The ticker thresholds are the same as in showInbox: above 90 rows it warns, and at 100
        // it shows the full text.
        if(i>90){
            Ticker ticker = new Ticker(LocalizationSupport.getMessage("TICKER_outbox_almost_full"));
            if(i>=100)ticker.setString(LocalizationSupport.getMessage("TICKER_outbox_full"));
            out.setTicker(ticker);
        }
        out.setTitle(LocalizationSupport.getMessage("MENU_Outbox") + " " + i + "/100");
        out.addCommand(back);
        if (out.size() != 0) {
            out.addCommand(del);
            out.addCommand(delall);
        }
        out.setCommandListener(this);
        if (!alert_msg.equals("")) {
            Alert alert = new Alert(LocalizationSupport.getMessage("ALERT_error"), alert_msg, null, null);
            alert.setTimeout(Alert.FOREVER);
            switchDisplayable(alert, menu);
        }
        if (el_id >= 0 && el_id < out.size()) {
            out.setSelectedIndex(el_id, true);
        }
        if (alert_msg.equals("")) switchDisplayable(null, out);
        return out;
    }

    /**
     * Asks for confirmation over a freshly rebuilt list of IOrec. Yes deletes record id and shows
     * a two-second result alert over the list, rebuilt once more. No only rebuilds the list.
     * Because the alert has its own commands and listener, it stays until one of them is chosen.
     */
    public void deleteSMS(final int id, final String IOrec)
    {
        Alert conf = new Alert(LocalizationSupport.getMessage("ALERT_del_msg"), LocalizationSupport.getMessage("ALERT_sure"), null, AlertType.WARNING);
        conf.setTimeout(Alert.FOREVER);
        Command yes = new Command(LocalizationSupport.getMessage("MSG_Yes"), Command.OK, 0);
        Command no = new Command(LocalizationSupport.getMessage("MSG_No"), Command.CANCEL, 0);
        conf.addCommand(yes);
        conf.addCommand(no);
        conf.setCommandListener(new CommandListener() {

            public void commandAction(Command comm, Displayable disp) {
                String label = comm.getLabel();
                if (label.equals(LocalizationSupport.getMessage("MSG_Yes"))) {
                    RecordStore box;
                    String alert_msg = LocalizationSupport.getMessage("ALERT_msg_deleted");
                    try {
                        box = RecordStore.openRecordStore(IOrec, false);
                        // RMS does not reuse deleted record ids. The list is rebuilt right after
                        // anyway, which refills the id arrays from the remaining records.
                        box.deleteRecord(id);
                        box.closeRecordStore();
                    } catch (InvalidRecordIDException iride) {
                        alert_msg = LocalizationSupport.getMessage("ALERT_del_irid");
                    } catch (RecordStoreNotFoundException rsnfe) {// send warning alert RMS not found
                        alert_msg = LocalizationSupport.getMessage("ALERT_del_rsnf");
                    } catch (RecordStoreNotOpenException rsnoe) {// send warning alert RMS not open
                        alert_msg = LocalizationSupport.getMessage("ALERT_del_rsno");
                    } catch (RecordStoreException rse) {// send warning alert RS error
                        alert_msg = LocalizationSupport.getMessage("ALERT_rse");
                    } catch (SecurityException se) {
                        alert_msg = LocalizationSupport.getMessage("ALERT_rd_only");
                    }
                    Alert alert = new Alert(LocalizationSupport.getMessage("ALERT_info"), alert_msg, null, null);
                    alert.setTimeout(2000);
                    // Only the inbox and outbox names lead to a follow-up screen here.
                    if(IOrec.equals(inRec))switchDisplayable(alert, showInbox(0));
                    if(IOrec.equals(outRec))switchDisplayable(alert, showOutbox(0));
                } else if (label.equals(LocalizationSupport.getMessage("MSG_No"))) {
                    if(IOrec.equals(inRec))showInbox(0);
                    if(IOrec.equals(outRec))showOutbox(0);
                }
            }
        });
        // showInbox already makes its list current, and the confirmation is then queued over it
        // through switchDisplayable.
        if(IOrec.equals(inRec))switchDisplayable(conf, showInbox(0));
        if(IOrec.equals(outRec))switchDisplayable(conf, showOutbox(0));
    }

    /**
     * On Yes it deletes the whole record store, not its records one by one, and returns to the
     * menu with a two-second result alert. Afterwards, opening that box shows the not-found alert
     * until a store of that name exists again.
     */
    public void delAll(final String IOrec)
    {
        Alert conf = new Alert(LocalizationSupport.getMessage("ALERT_del_all_msg"), LocalizationSupport.getMessage("ALERT_sure_all"), null, AlertType.WARNING);
        conf.setTimeout(Alert.FOREVER);
        Command yes = new Command(LocalizationSupport.getMessage("MSG_Yes"), Command.OK, 0);
        Command no = new Command(LocalizationSupport.getMessage("MSG_No"), Command.CANCEL, 0);
        conf.addCommand(yes);
        conf.addCommand(no);
        conf.setCommandListener(new CommandListener() {

            public void commandAction(Command comm, Displayable disp) {
                String label = comm.getLabel();
                if (label.equals(LocalizationSupport.getMessage("MSG_Yes"))) {
                    String alert_msg = LocalizationSupport.getMessage("ALERT_all_msg_deleted");
                    try {
                        // RMS refuses to delete a store that is still open, and that case ends in
                        // the generic store error text.
                        RecordStore.deleteRecordStore(IOrec);
                    } catch (RecordStoreNotFoundException rsnfe) {// send warning alert RMS not found
                        alert_msg = LocalizationSupport.getMessage("ALERT_del_rsnf");
                    } catch (RecordStoreException rse) {// send warning alert RS error
                        alert_msg = LocalizationSupport.getMessage("ALERT_rse");
                    } catch (SecurityException se) {
                        alert_msg = LocalizationSupport.getMessage("ALERT_rd_only");
                    }
                    Alert alert = new Alert(LocalizationSupport.getMessage("ALERT_info"), alert_msg, null, null);
                    alert.setTimeout(2000);
                    switchDisplayable(alert, menu);
                } else if (label.equals(LocalizationSupport.getMessage("MSG_No"))) {
                    switchDisplayable(null, menu);
                }
            }
        });
        if(IOrec.equals(inRec))switchDisplayable(conf, showInbox(0));
        if(IOrec.equals(outRec))switchDisplayable(conf, showOutbox(0));
    }

    /**
     * Uses the same confirmation flow as deleteSMS for one contact record. Both Yes and No end on
     * a rebuilt contact list, with the result alert shown over it after Yes.
     */
    public void deletePswd(final int id)
    {
        Alert conf = new Alert(LocalizationSupport.getMessage("ALERT_del_contact"), LocalizationSupport.getMessage("ALERT_sure"), null, AlertType.WARNING);
        conf.setTimeout(Alert.FOREVER);
        Command yes = new Command(LocalizationSupport.getMessage("MSG_Yes"), Command.OK, 0);
        Command no = new Command(LocalizationSupport.getMessage("MSG_No"), Command.CANCEL, 0);
        conf.addCommand(yes);
        conf.addCommand(no);
        conf.setCommandListener(new CommandListener() {

            public void commandAction(Command comm, Displayable disp) {
                String label = comm.getLabel();
                if (label.equals(LocalizationSupport.getMessage("MSG_Yes"))) {
                    RecordStore box;
                    String alert_msg = LocalizationSupport.getMessage("ALERT_contact_deleted");
                    try {
                        box = RecordStore.openRecordStore(pswdRec, false);
                        box.deleteRecord(id);
                        box.closeRecordStore();
                    } catch (InvalidRecordIDException iride) {
                        alert_msg = LocalizationSupport.getMessage("ALERT_cirid");
                    } catch (RecordStoreNotFoundException rsnfe) {// send warning alert RMS not found
                        alert_msg = LocalizationSupport.getMessage("ALERT_crsnf");
                    } catch (RecordStoreNotOpenException rsnoe) {// send warning alert RMS not open
                        alert_msg = LocalizationSupport.getMessage("ALERT_crsno");
                    } catch (RecordStoreException rse) {// send warning alert RS error
                        alert_msg = LocalizationSupport.getMessage("ALERT_rse");
                    } catch (SecurityException se) {
                        alert_msg = LocalizationSupport.getMessage("ALERT_rd_only");
                    }
                    Alert alert = new Alert(LocalizationSupport.getMessage("ALERT_info"), alert_msg, null, null);
                    alert.setTimeout(2000);

                    switchDisplayable(alert, showPswd());
                } else if (label.equals(LocalizationSupport.getMessage("MSG_No"))) {
                    switchDisplayable(null, showPswd());
                }
            }
        });
        switchDisplayable(conf, showPswd());
    }

    /**
     * Created on the first call and then reused, so each menu rebuilt by startMenu carries the
     * same object that commandAction compares by identity.
     */
    public Command getExitCommand() {
        if (exitCommand == null) {
            exitCommand = new Command(LocalizationSupport.getMessage("MSG_Exit"), Command.EXIT, 0);
        }
        return exitCommand;
    }

    /**
     * The append order defines the case numbers in commandAction. If any icon fails to load, the
     * catch builds a fresh list without icons, so a list missing some rows is not left in place.
     */
    public void startMenu() {
        try {
            menu = new List("EvnoTra", List.IMPLICIT);
            Image im1 = Image.createImage("/write.png");
            menu.append(LocalizationSupport.getMessage("MENU_Write"), im1);
            Image im2 = Image.createImage("/in.png");
            menu.append(LocalizationSupport.getMessage("MENU_Inbox"), im2);
            Image im3 = Image.createImage("/out.png");
            menu.append(LocalizationSupport.getMessage("MENU_Outbox"), im3);
            Image im4 = Image.createImage("/lock.png");
            menu.append(LocalizationSupport.getMessage("MENU_Contacts"), im4);
            Image im5 = Image.createImage("/set.png");
            menu.append(LocalizationSupport.getMessage("MENU_Settings"), im5);
            Image im6 = Image.createImage("/help.png");
            menu.append(LocalizationSupport.getMessage("MENU_Help"), im6);
            Image im7 = Image.createImage("/info.png");
            menu.append(LocalizationSupport.getMessage("MENU_About"), im7);
            menu.addCommand(getExitCommand());
            menu.setCommandListener(this);
        } catch (Exception e) {
            menu = new List("EvnoTra", List.IMPLICIT);
            menu.append(LocalizationSupport.getMessage("MENU_Write"), null);
            menu.append(LocalizationSupport.getMessage("MENU_Inbox"), null);
            menu.append(LocalizationSupport.getMessage("MENU_Outbox"), null);
            menu.append(LocalizationSupport.getMessage("MENU_Contacts"), null);
            menu.append(LocalizationSupport.getMessage("MENU_Settings"), null);
            menu.append(LocalizationSupport.getMessage("MENU_Help"), null);
            menu.append(LocalizationSupport.getMessage("MENU_About"), null);
            menu.addCommand(getExitCommand());
            menu.setCommandListener(this);
        }
    }

    /**
     * Builds a multiple-choice list whose two rows are preset from bf[1] and bf[2]. It saves
     * nothing itself; commandAction stores the choices when Back is pressed.
     */
    public List showSettings() {
        stList = new List(LocalizationSupport.getMessage("MENU_Settings"), List.MULTIPLE);
        stList.append(LocalizationSupport.getMessage("SETTINGS_Save"), null);
        stList.setSelectedIndex(0,bf[1]);
        stList.append(LocalizationSupport.getMessage("SETTINGS_Vibrate"), null);
        stList.setSelectedIndex(1,bf[2]);
        stList.addCommand(back);
        stList.setCommandListener(this);
        return stList;
    }

    /**
     * Lists contacts in record order, up to 200 rows, and records their ids in pswdIds. The store is
     * opened with create true, so an empty store yields an empty list instead of an alert.
     */
    public List showPswd() {
        pswdList = new List(LocalizationSupport.getMessage("MENU_Contacts"), List.IMPLICIT);
        String alert_msg = "";
        int i = 0;
        try {
            RecordStore rs = RecordStore.openRecordStore(pswdRec, true);
            RecordEnumeration re = rs.enumerateRecords(null, null, true);
            while (re.hasNextElement() && i < 200) {
                String name = "";
                String number = "";
                String password = "";
                try {
                    int id = re.nextRecordId();
                    ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(id));
                    DataInputStream inputStream = new DataInputStream(bais);
                    name = inputStream.readUTF();
                    number = inputStream.readUTF();
                    // The hash is read only to reach the end of the record, so a short record
                    // throws EOFException before its id is stored or a row added.
                    password = inputStream.readUTF();
                    // The row index equals i before the increment, which keeps pswdIds aligned with
                    // the rows.
                    pswdIds[i] = "" + id;
                    i++;
                    pswdList.append(name, null);
                } catch (EOFException eofe) {
                    alert_msg = LocalizationSupport.getMessage("ALERT_eof");
                } catch (InvalidRecordIDException iride) {
                    alert_msg = LocalizationSupport.getMessage("ALERT_inv_id");
                }
            }
            rs.closeRecordStore();
        } catch (RecordStoreNotFoundException rsnfe) {// send warning alert RMS not found
            alert_msg = LocalizationSupport.getMessage("ALERT_rsnf");
        } catch (RecordStoreNotOpenException rsnoe) {// send warning alert RMS not open
            alert_msg = LocalizationSupport.getMessage("ALERT_rsno");
        } catch (RecordStoreException rse) {// send warning alert RS error
            alert_msg = LocalizationSupport.getMessage("ALERT_rse");
        } catch (IOException ioe) {// handle IO error
            alert_msg = LocalizationSupport.getMessage("ALERT_ioe");
        } catch (Exception e) {// any other error
            alert_msg = LocalizationSupport.getMessage("ALERT_error");
        }
        pswdList.addCommand(back);
        pswdList.addCommand(add);
        // Send and Delete are offered only when there are rows, so their branches in commandAction
        // have a selected row to resolve. Back and Add are always present.
        if (pswdList.size() != 0) {
            pswdList.addCommand(send);
        }
        if (pswdList.size() != 0) {
            pswdList.addCommand(del);
        }
        pswdList.setCommandListener(this);
        // On an error, an alert leading to the menu is queued, and the list is still returned to
        // the caller.
        if (!alert_msg.equals("")) {
            Alert alert = new Alert(LocalizationSupport.getMessage("ALERT_error"), alert_msg, null, null);
            alert.setTimeout(Alert.FOREVER);
            switchDisplayable(alert, menu);
        }
        return pswdList;
    }

    /**
     * Hashes password with SHA256 and appends a record of name, number and hash. A store that
     * already holds 200 records, or any store or stream failure, ends in ContactNum with a
     * localized message. Once the store is open, the finally block closes it on every path.
     */
    public void addPswd(String name, String number, String password) throws ContactNum {
        SHA256 s256 = new SHA256();
        String sifra = s256.enc(password);
        try {
                RecordStore recordStore = RecordStore.openRecordStore(pswdRec, true);
                try {
                    int recNum = recordStore.getNumRecords();
                    // The check runs before the add, so a store already holding 200 records
                    // refuses the next one.
                    if (recNum >= 200) {
                        throw new ContactNum(LocalizationSupport.getMessage("ALERT_con_num"));
                    }
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream outputStream = new DataOutputStream(baos);
                    outputStream.writeUTF(name);
                    outputStream.writeUTF(number);
                    outputStream.writeUTF(sifra);
                    byte[] b = baos.toByteArray();
                    recordStore.addRecord(b, 0, b.length);
                } finally {
                    recordStore.closeRecordStore();
                }
        } catch (RecordStoreException rse) {
            throw new ContactNum(LocalizationSupport.getMessage("ALERT_rse"));
        } catch (IOException ioe) {
            throw new ContactNum(LocalizationSupport.getMessage("ALERT_ioe"));
        }
    }

    /**
     * Builds the add-contact form. OK needs both password fields to match, then stores the contact
     * and shows the refreshed contact list. Back goes to the menu, not to the contact list.
     */
    public Form pswdForm() {
        Pform = new Form(LocalizationSupport.getMessage("FORM_Add_Contact"));
        final TextField name = new TextField(LocalizationSupport.getMessage("FORM_Name"), "", 255, TextField.ANY);
        final TextField number = new TextField(LocalizationSupport.getMessage("FORM_Number"), "", 50, TextField.PHONENUMBER);
        final TextField password = new TextField(LocalizationSupport.getMessage("FORM_Password"), "", 50, TextField.PASSWORD);
        final TextField password2 = new TextField(LocalizationSupport.getMessage("FORM_Confirm_Password"), "", 50, TextField.PASSWORD);
        Pform.append(name);
        Pform.append(number);
        Pform.append(password);
        Pform.append(password2);
        Pform.addCommand(back);
        Pform.addCommand(this.ok);
        Pform.setCommandListener(new CommandListener() {

            public void commandAction(Command comm, Displayable disp) {
                if (disp == Pform) {
                    String label = comm.getLabel();
                    if (label.equals(LocalizationSupport.getMessage("MSG_Back"))) {// Osnovni ekran
                        switchDisplayable(null, menu);
                    } else if (label.equals(LocalizationSupport.getMessage("MSG_OK"))) {
                        // Mismatched passwords show a two-second warning and return to this same
                        // form, so the typed values stay in place.
                        if (!password.getString().equals(password2.getString())) {
                            Alert alert = new Alert(LocalizationSupport.getMessage("ALERT_warn"), LocalizationSupport.getMessage("ALERT_match"), null, null);
                            alert.setTimeout(2000);
                            switchDisplayable(alert, Pform);
                        } else {
                            try {
                                addPswd(name.getString(), number.getString(), password.getString());
                                switchDisplayable(null, showPswd());
                            } catch (ContactNum cne) {
                                // A full store or a storage error shows the ContactNum text and
                                // then the menu. The typed values are lost, because the next Add
                                // builds a new form.
                                Alert alert = new Alert(LocalizationSupport.getMessage("ALERT_error"), cne.toString(), null, AlertType.ERROR);
                                alert.setTimeout(Alert.FOREVER);
                                Display display = getDisplay();
                                display.setCurrent(alert, menu);
                            } catch (Exception e) {
                                System.out.println("Error.");
                            }
                        }
                    }
                }
            }
        });
        return Pform;
    }

    /**
     * Shows a fixed text form whose OK returns to the menu.
     */
    public void showAbout() {
        final Form ab = new Form(LocalizationSupport.getMessage("MENU_About"));
        String s="EvnoTra v0.8 beta\n\nCopyright 2010. Marko Petrov\n\nFor more information visit http://www.evnotra.example/\n\nIcons created by Axialis Team";
        ab.append(s);
        ab.addCommand(ok);
        ab.setCommandListener(new CommandListener() {

            public void commandAction(Command comm, Displayable disp) {
                if (disp == ab) {
                    String label = comm.getLabel();
                    if (label.equals(LocalizationSupport.getMessage("MSG_OK"))) {// Osnovni ekran
                        switchDisplayable(null, menu);
                    }
                }
            }
        });
        switchDisplayable(null, ab);
    }

    /**
     * Appears on a fresh start until the licence is accepted. Accept stores slot 0 as true through
     * setBF, so the next fresh start skips this screen, and then builds and shows the menu.
     * Decline exits. The two labels are fixed English text matched literally, not localized
     * messages.
     */
    public void showLicence() {
        Command accept = new Command("Accept", Command.OK, 0);
        Command decline = new Command("Decline", Command.CANCEL, 1);
        String s="EvnoTra is free software: you can redistribute it and/or modify it under the terms of the GNU General Public License as published by the Free Software Foundation, either version 3 of the License, or (at your option) any later version.\n\nEvnoTra is distributed in the hope that it will be useful, but WITHOUT ANY WARRANTY; without even the implied warranty of MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE.  See the GNU General Public License for more details.\n\nYou should have received a copy of the GNU General Public License along with EvnoTra.  If not, see <http://www.gnu.org/licenses/>.";
        final Form l = new Form("Licence agreement");
        l.append(s);
        l.addCommand(accept);
        l.addCommand(decline);
        l.setCommandListener(new CommandListener() {

            public void commandAction(Command comm, Displayable disp) {
                if (disp == l) {
                    String oznaka = comm.getLabel();
                    if (oznaka.equals("Accept")) {// Osnovni ekran
                        setBF(0,true);
                        startMenu();
                        switchDisplayable(null, menu);
                    } else if (oznaka.equals("Decline")) {
                        exitMIDlet();
                    }
                }
            }
        });
        switchDisplayable(null, l);
    }

    /**
     * Shows the Help screen with the shared OK command, which returns to the menu.
     */
    public void showHelp() {
        final Help h = new Help();
        h.addCommand(ok);
        switchDisplayable(null, h);
        h.setCommandListener(new CommandListener() {

            public void commandAction(Command comm, Displayable disp) {
                if (disp == h) {
                    String label = comm.getLabel();
                    if (label.equals(LocalizationSupport.getMessage("MSG_OK"))) {// Osnovni ekran
                        switchDisplayable(null, menu);
                    }
                }
            }
        });
    }

    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    /**
     * Passing null asks the platform to move the application to the background. destroyApp has an
     * empty body, so no extra cleanup happens here, and notifyDestroyed then tells the platform
     * the MIDlet has ended.
     */
    public void exitMIDlet() {
        switchDisplayable(null, null);
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * The platform calls this at first launch and after every resume. midletPaused decides between
     * full start-up and a rebuilt menu.
     */
    public void startApp() {
        if (midletPaused) {
            resumeMIDlet();
        } else {
            initialize();
            startMIDlet();
        }
        midletPaused = false;
    }

    /**
     * Only records the pause, so that the next startApp resumes instead of starting over.
     */
    public void pauseApp() {
        midletPaused = true;
    }

    /**
     * Has an empty body. exitMIDlet calls it just before notifyDestroyed.
     */
    public void destroyApp(boolean unconditional) {
    }
}
