/*
 * Stand-in for the phone network. A MicroEmulator extension, loaded with --impl sms.SmsNetwork,
 * that serves the MIDlet's sms:// connections. The phones on this machine pass text messages
 * through a shared folder, the system property sms.spool (default <java.io.tmpdir>/sms-network):
 * a message for number N on port P waits as a file in <spool>/N/P/ until that phone receives it.
 * Only the members that the MIDlet's Send and Receive call do work.
 */
package sms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

public class SmsNetwork extends ConnectorAdapter implements ImplementationInitialization
{
    /** This phone's own number: the emulator id given with --id. */
    private String own;
    private int sequence;

    public void registerImplementation(Map params)
    {
        own=(String)params.get(ImplementationInitialization.PARAM_EMULATOR_ID);
        ImplFactory.registerGCF("sms",this);
    }

    public void notifyMIDletStart()
    {
    }

    public void notifyMIDletDestroyed()
    {
    }

    public Connection open(String name, int mode, boolean timeouts) throws IOException
    {
        return new SmsConnection(name);
    }

    static File spool()
    {
        return new File(System.getProperty("sms.spool",new File(System.getProperty("java.io.tmpdir"),"sms-network").getPath()));
    }

    /** The number and the port of an address sms://number:port; either may be empty. */
    static String[] parse(String address)
    {
        String rest=address.substring(address.indexOf("//")+2);
        int colon=rest.lastIndexOf(':');
        if (colon<0)
            return new String[] {rest,""};
        return new String[] {rest.substring(0,colon),rest.substring(colon+1)};
    }

    class SmsConnection implements MessageConnection
    {
        private String address;

        SmsConnection(String address)
        {
            this.address=address;
        }

        public Message newMessage(String type)
        {
            // A client connection addresses its messages to its own destination; a server
            // connection (no number) leaves the address to the caller.
            return newMessage(type,parse(address)[0].length()>0?address:null);
        }

        public Message newMessage(String type, String addr)
        {
            SmsMessage msg=new SmsMessage();
            msg.setAddress(addr);
            return msg;
        }

        /** Writes the sender's number, the time and the text into the receiver's folder. */
        public void send(Message msg) throws IOException
        {
            String[] to=parse(msg.getAddress()==null?"sms://":msg.getAddress());
            if (to[0].length()==0)
                throw new IllegalArgumentException("No number in the address: "+msg.getAddress());
            File dir=new File(new File(spool(),to[0]),to[1]);
            dir.mkdirs();
            long now=System.currentTimeMillis();
            String name;
            synchronized (SmsNetwork.this)
            {
                name=now+"-"+own+"-"+(sequence++);
            }
            File tmp=new File(dir,name+".tmp");
            DataOutputStream out=new DataOutputStream(new FileOutputStream(tmp));
            try
            {
                out.writeUTF(own);
                out.writeLong(now);
                out.writeUTF(((TextMessage)msg).getPayloadText());
            }
            finally
            {
                out.close();
            }
            if (!tmp.renameTo(new File(dir,name+".msg")))
                throw new IOException("Could not deliver "+name);
        }

        /** Blocks until a message for this phone's number and port is there, and takes it. */
        public Message receive() throws IOException
        {
            File dir=new File(new File(spool(),own),parse(address)[1]);
            dir.mkdirs();
            while (true)
            {
                String[] names=dir.list();
                if (names!=null)
                {
                    Arrays.sort(names);
                    for (int i=0;i<names.length;i++)
                    {
                        if (!names[i].endsWith(".msg"))
                            continue;
                        File f=new File(dir,names[i]);
                        SmsMessage msg=new SmsMessage();
                        DataInputStream in=new DataInputStream(new FileInputStream(f));
                        try
                        {
                            msg.setAddress("sms://"+in.readUTF());
                            msg.time=new Date(in.readLong());
                            msg.setPayloadText(in.readUTF());
                        }
                        finally
                        {
                            in.close();
                        }
                        f.delete();
                        return msg;
                    }
                }
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException ie)
                {
                    throw new InterruptedIOException(ie.toString());
                }
            }
        }

        /** Not used by the MIDlet. */
        public int numberOfSegments(Message msg)
        {
            // Always one segment in this stub, whatever the text's length; WMA counts the segments
            // the text would need.
            return 1;
        }

        /** Not used by the MIDlet. */
        public void setMessageListener(MessageListener l)
        {
        }

        /**
         * Closing does nothing here, so a receive() waiting on this connection keeps waiting; in
         * WMA closing ends such a call with InterruptedIOException.
         */
        public void close()
        {
        }
    }

    static class SmsMessage implements TextMessage
    {
        private String address;
        private String text;
        private Date time;

        public String getAddress()
        {
            return address;
        }

        public void setAddress(String addr)
        {
            address=addr;
        }

        public Date getTimestamp()
        {
            return time;
        }

        public String getPayloadText()
        {
            return text;
        }

        public void setPayloadText(String data)
        {
            text=data;
        }
    }
}
