package evnotra;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class Send extends Thread
{
    private String adr,por;
    private boolean radi=true;
    private static final String outRec="outbox";
    private static final String settingsRec="settings";
    private MIDlet midlet;

    public Send(String adresa,String poruka, MIDlet m)
    {
        adr=adresa;
        por=poruka;
        midlet=m;
    }

    public void run()
    {
        while(radi)
        {
            try
            {
                String addr="sms://"+adr+":5432";
                MessageConnection conn=(MessageConnection)Connector.open(addr);
                TextMessage msg=(TextMessage)conn.newMessage(MessageConnection.TEXT_MESSAGE);
                msg.setPayloadText(por);
                try
                {
                    conn.send(msg);
                }
                finally
                {
                    conn.close();
                }
                // check runs only after a successful send, so a failed message is never written to
                // the outbox.
                if (check())
                    put(por,addr);
                // Clearing the flag here and in the catch ends the while loop after a single
                // attempt, with no retry.
                radi=false;
                // These alert texts are fixed English strings, unlike the localized texts used by
                // the forms.
                Alert alert=new Alert(null,"Message sent.",null,AlertType.INFO);
                alert.setTimeout(2000);
                Display display=Display.getDisplay(midlet);
                display.setCurrent(alert);
            }
            catch(Exception e)
            {
                radi=false;
                e.printStackTrace();
                Alert alert=new Alert(null,"Error! Message NOT sent!",null,AlertType.ERROR);
                // An error alert stays on screen until the user dismisses it.
                alert.setTimeout(Alert.FOREVER);
                Display display=Display.getDisplay(midlet);
                display.setCurrent(alert);
            }
        }
    }

    /**
     * Appends an outbox record stamped with the time put is called, in the same layout as inbox
     * records: address, millisecond time, text, true. The store is created if absent and closed in
     * finally, and errors are printed and swallowed.
     */
    public synchronized void put(String msg, String salje)
    {
    	Date dt=new Date();
    	long time=dt.getTime();
        try
        {
            RecordStore recordStore=RecordStore.openRecordStore(outRec,true);
            ByteArrayOutputStream baos=new ByteArrayOutputStream();
            DataOutputStream outputStream=new DataOutputStream(baos);
            try
            {
                outputStream.writeUTF(salje);
                outputStream.writeLong(time);
                outputStream.writeUTF(msg);
                outputStream.writeBoolean(true);
            }
            catch (IOException ioe)
            {
                System.out.println(ioe);
                ioe.printStackTrace();
            }
            byte[] b=baos.toByteArray();
            try
            {
                recordStore.addRecord(b, 0, b.length);
            }
            finally
            {
                recordStore.closeRecordStore();
            }
        }
        catch (RecordStoreException rse)
        {
            System.out.println(rse);
            rse.printStackTrace();
        }
        catch (Exception e)
        {
            System.out.println("Error.");
        }
    }

    /**
     * Returns whether sent messages should be saved, defaulting to true. flag keeps that value
     * when the settings store does not exist, when record 1 is missing or unreadable, or when the
     * record holds fewer than two booleans.
     */
    public boolean check()
    {
        boolean flag=true;
        int id=1;
        try
        {
            // Passing false means a missing store is not created; RecordStoreNotFoundException is
            // caught below and the default is kept.
            RecordStore rs=RecordStore.openRecordStore(settingsRec,false);
            try
            {
                ByteArrayInputStream bais=new ByteArrayInputStream(rs.getRecord(id));
                DataInputStream inputStream=new DataInputStream(bais);
                try
                {
                    // skip the first setting; the second one decides whether sent messages are
                    // saved
                    inputStream.readBoolean();
                    flag=inputStream.readBoolean();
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
        catch (RecordStoreNotFoundException rsnf)
        {
            System.out.println(rsnf);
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
        return flag;
    }
}
