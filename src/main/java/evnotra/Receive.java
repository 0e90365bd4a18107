/*
 * Listens on a background thread for incoming SMS text messages and appends each one to the
 * "inbox" record store. run opens a connection and blocks in receive for each message; only
 * TextMessage instances are stored and other kinds are ignored. put writes sender, timestamp in
 * milliseconds, text and a true flag into one record, in the same field order Send uses for outbox
 * records, then vibrates if that was requested. put is synchronized, so concurrent calls append
 * their records one after another.
 */
package evnotra;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class Receive extends Thread
{
    private boolean radi;
    private static final String inRec="inbox";

    private MIDlet midlet;
    private boolean vib;

    public Receive(MIDlet m, boolean v)
    {
        midlet=m;
        vib=v;
        radi=true;
    }

    public void run()
    {
        try
        {
            // With no host in the URL this is a server connection that receives messages on port
            // 5432 instead of sending them.
            String addr="sms://:5432";
            MessageConnection conn=(MessageConnection)Connector.open(addr);
            Message msg=null;
            while(radi)
            {
                // A failed receive or a message that cannot be stored is skipped; the loop goes on
                // listening for the next one.
                try
                {
                    msg=conn.receive();
                    if(msg instanceof TextMessage)
                    {
                        TextMessage tmsg=(TextMessage)msg;
                        String receivedText=tmsg.getPayloadText();
                        // Any exception from these calls, such as getTime on a null timestamp, is
                        // caught below and only that message is dropped.
                        Date date=tmsg.getTimestamp();
                        String sender=tmsg.getAddress();
                        long mill=date.getTime();
                        put(receivedText,sender,mill);

                    }
                }
                catch (Exception e)
                {

                }
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Appends one inbox record; the store is created on first use and closed in finally even if
     * addRecord throws, and storage errors are printed and swallowed, so the caller never sees
     * them.
     */
    public synchronized void put(String message,String salje, long ms)
    {
        try
        {
            RecordStore recordStore=RecordStore.openRecordStore(inRec,true);
            ByteArrayOutputStream baos=new ByteArrayOutputStream();
            DataOutputStream outputStream=new DataOutputStream(baos);
            try
            {
                outputStream.writeUTF(salje);
                outputStream.writeLong(ms);
                outputStream.writeUTF(message);
                // Readers must parse fields in this order: UTF sender, long timestamp, UTF text,
                // boolean.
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
        // The one-second vibration follows the store attempt whether or not it succeeded, and only
        // when the constructor flag was true.
        if (vib)
        {
            Display disp=Display.getDisplay(midlet);
            disp.vibrate(1000);
        }
    }
}
