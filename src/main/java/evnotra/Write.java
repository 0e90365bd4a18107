/*
 * Presents the compose form for an encrypted SMS and hands the result to a Send thread. One
 * constructor offers editable number and password fields, a second takes the number and password
 * from the caller, and a third loads name, number and password from a record of the "passwords"
 * store. The first wires the send command to saljiSMS, which hashes the typed password with SHA256
 * before encrypting; the other two wire send2 to saljiSMS2, which uses the stored password as the
 * key unchanged. Ciphertext longer than 434 characters raises MsgLen, which commandAction turns
 * into an error alert.
 */
package evnotra;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Write extends Form implements CommandListener
{
    private TextField number;
    private TextField password;
    private TextField message;

    private String num,pswd;

    /**
     * These command fields are static, so each constructor overwrites the ones set by any earlier
     * Write, and commandAction compares against whatever was assigned last.
     */
    private static Command send;
    private static Command back;
    private static Command send2;

    private AES AESmsg;
    private Send nit;
    private MIDlet midlet;

    private static final String pswdRec="passwords";

    /**
     * The num parameter only prefills the number field; the num field stays null on this path
     * because saljiSMS reads the text field instead.
     */
    public Write(MIDlet m, String num)
    {
        super(LocalizationSupport.getMessage("FORM_Send_msg"));

        midlet=m;

        send=new Command(LocalizationSupport.getMessage("MSG_Send"),Command.OK,0);
        back=new Command(LocalizationSupport.getMessage("MSG_Back"),Command.BACK,0);

        // Number and password are limited to 50 characters, the message text to 200.
        number=new TextField(LocalizationSupport.getMessage("FORM_Number"),num,50,TextField.PHONENUMBER);
        password=new TextField(LocalizationSupport.getMessage("FORM_Password"),"",50,TextField.PASSWORD);
        message=new TextField(LocalizationSupport.getMessage("FORM_Message"),"",200,TextField.ANY);

        append(number);
        append(password);
        append(message);

        addCommand(back);
        addCommand(send);
        setCommandListener(this);

    }

    /**
     * p is stored as given and used directly as the encryption key in saljiSMS2, without hashing,
     * so the caller decides whether it is already hashed.
     */
    public Write(MIDlet m, String num, String p)
    {
        super(LocalizationSupport.getMessage("FORM_Send_msg"));

        midlet=m;

        this.num=num; this.pswd=p;

        send2=new Command(LocalizationSupport.getMessage("MSG_Send"),Command.OK,0);
        back=new Command(LocalizationSupport.getMessage("MSG_Back"),Command.BACK,0);

        message=new TextField(LocalizationSupport.getMessage("FORM_Message"),"",200,TextField.ANY);

        append("To: " + num +"\n");
        append(message);

        addCommand(back);
        addCommand(send2);
        setCommandListener(this);

    }

    /**
     * id is a record ID in the passwords store, whose records hold UTF name, number and password
     * in that order. On a read failure the error is printed, fields not yet read keep their
     * defaults (name empty, num and pswd null), and the form is still built.
     */
    public Write(MIDlet m, int id)
    {
        super(LocalizationSupport.getMessage("FORM_Send_msg"));

        midlet=m;

        String name="";

        send2=new Command(LocalizationSupport.getMessage("MSG_Send"),Command.OK,0);
        back=new Command(LocalizationSupport.getMessage("MSG_Back"),Command.BACK,0);

        try
        {
            RecordStore rs=RecordStore.openRecordStore(pswdRec,false);
            try
            {
                ByteArrayInputStream bais=new ByteArrayInputStream(rs.getRecord(id));
                DataInputStream inputStream=new DataInputStream(bais);
                try
                {
                    name=inputStream.readUTF();
                    num=inputStream.readUTF();
                    pswd=inputStream.readUTF();
                }
                catch (EOFException eofe)
                {
                    System.out.println(eofe);
                    eofe.printStackTrace();
                }
            }
            finally
            {
                rs.closeRecordStore();
            }
        }
        catch (RecordStoreException rse)
        {
            System.out.println(rse);
            rse.printStackTrace();
        }
        catch (IOException ioe)
        {
            System.out.println(ioe);
            ioe.printStackTrace();
        }

        message=new TextField(LocalizationSupport.getMessage("FORM_Message"),"",200,TextField.ANY);

        append("To: "+name+" ["+num+"]" +"\n");
        append(message);

        addCommand(back);
        addCommand(send2);
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable)
    {
        try
        {
            // Events from any other displayable are ignored.
            if (displayable==this)
            {
                if (command==back)
                    Display.getDisplay(midlet).setCurrent(EvnoTra.menu);
                if (command==send)
                    saljiSMS();
                if (command==send2)
                    saljiSMS2();
            }
        }
        catch(MsgLen ml)
        {
            // ml.toString supplies the localized text for a message that is too long.
            Alert alert=new Alert(LocalizationSupport.getMessage("ALERT_error"),ml.toString(),null,AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            Display display=Display.getDisplay(midlet);
            display.setCurrent(alert);
        }
    }

    /**
     * Reads all three fields when send is pressed, so the latest edits are used; the typed
     * password becomes 64 uppercase hex characters, and that string is the encryption key.
     */
    public void saljiSMS() throws MsgLen
    {
        String no=number.getString();
        String msg=message.getString();
        String pswd=password.getString();
        String enc_msg;
        SHA256 s256in=new SHA256();
        String shapswd=s256in.enc(pswd);
        AESmsg=new AES();
        enc_msg=AESmsg.encrypt(msg,shapswd);
        // The length check comes after encryption and before any thread starts, so an oversized
        // message yields only the MsgLen alert and nothing is sent.
        if (enc_msg.length()>434)
            throw new MsgLen();
        // start returns at once; Send reports the outcome later through its own alerts.
        nit=new Send(no,enc_msg, midlet);
        nit.start();
    }

    public void saljiSMS2() throws MsgLen
    {
        String msg=message.getString();
        String enc_msg;
        AESmsg=new AES();
        // pswd comes from the constructor or from the passwords record; on the record path it is
        // null if loading failed.
        enc_msg=AESmsg.encrypt(msg, pswd);
        if (enc_msg.length()>434)
            throw new MsgLen();
        nit=new Send(num,enc_msg, midlet);
        nit.start();
    }
}
