/*
 * Drives the MIDlet through its screens with one emulated phone that sends to its own number, so
 * what the write screen sends comes back through the spool folder into the same inbox. Helpers
 * either act on the display (menu, fill, Screens) or read the record stores directly (count,
 * newest) to check what the MIDlet saved. The tests share the MIDlet and its stores, so each
 * relies on what earlier ones left. For example, the contact Me added in e is deleted in i, and
 * the contact i adds is counted in m. Timing is handled by polling within fixed bounds.
 */
package evnotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screens;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet once in MicroEmulator's headless host, on the phone number OWN, and uses it as
 * its user does. The tests run in name order: the first accepts the licence, the last exits.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhoneTest
{
    /**
     * Both sender and receiver: SmsNetwork files a message under the number it is sent to, and
     * this phone receives under its own number, so sending to OWN delivers into this MIDlet's
     * inbox.
     */
    private static final String OWN="+15550001";
    /**
     * The key for the password pw1. Tests decrypt what was delivered with it to prove that the
     * text went out encrypted.
     */
    private static final String KEY=new SHA256().enc("pw1");
    private static EvnoTra midlet;

    @BeforeClass
    public static void startPhone() throws Exception
    {
        // A fresh spool folder for each run, set before the emulator starts, so messages left by
        // an earlier run are not delivered into this one.
        System.setProperty("sms.spool",Files.createTempDirectory("sms").toString());
        Headless.main(new String[] {"--usesystemclassloader","--id",OWN,"--impl","sms.SmsNetwork","evnotra.EvnoTra"});
        // Polls for up to about 10 s (100 × 100 ms) until the emulator reports the MIDlet as
        // current.
        for (int i=0;i<100 && !(MIDletBridge.getCurrentMIDlet() instanceof EvnoTra);i++)
            Thread.sleep(100);
        midlet=(EvnoTra)MIDletBridge.getCurrentMIDlet();
    }

    private static String text(String key)
    {
        return LocalizationSupport.getMessage(key);
    }

    /** The screen shown once the screen changes asked for so far have been made. */
    private static Displayable current() throws InterruptedException
    {
        final boolean[] done=new boolean[1];
        // callSerially runs this after the events already queued, so once it has run, the screen
        // changes asked for earlier have been made.
        Display.getDisplay(midlet).callSerially(new Runnable()
        {
            public void run()
            {
                done[0]=true;
            }
        });
        // Waits at most about 1 s; if the event thread is still busy by then, whatever screen is
        // shown is returned anyway.
        for (int i=0;i<100 && !done[0];i++)
            Thread.sleep(10);
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Picks a row of the main menu and returns the screen it opens. */
    private static Displayable menu(int row) throws InterruptedException
    {
        // Goes back to the main menu first, so the row is picked there whatever screen the last
        // step left open.
        Display.getDisplay(midlet).setCurrent(EvnoTra.menu);
        Screens.select(EvnoTra.menu,row);
        return current();
    }

    private static void fill(Form form, int item, String value)
    {
        ((TextField)form.get(item)).setString(value);
    }

    private static Alert waitForAlert(String message) throws InterruptedException
    {
        // Polls for about 5 s in 50 ms steps, plus the wait inside each current() call; an alert
        // with other text does not count.
        for (int i=0;i<100;i++)
        {
            if (current() instanceof Alert && ((Alert)current()).getString().equals(message))
                return (Alert)current();
            Thread.sleep(50);
        }
        fail("No alert: "+message+", the screen shows "+current().getTitle());
        return null;
    }

    private static int count(String store) throws Exception
    {
        try
        {
            // With false the store is not created, so a store that does not exist yet, or was
            // deleted, counts as 0.
            RecordStore rs=RecordStore.openRecordStore(store,false);
            int n=rs.getNumRecords();
            rs.closeRecordStore();
            return n;
        }
        catch (RecordStoreNotFoundException e)
        {
            return 0;
        }
    }

    private static int waitForCount(String store, int n) throws Exception
    {
        // Delivery goes through the spool folder on other threads, so this waits up to about 5 s.
        // The check after the loop also fails when more than n records arrived.
        for (int i=0;i<100 && count(store)<n;i++)
            Thread.sleep(50);
        assertEquals(n,count(store));
        return n;
    }

    /** The newest record of an inbox or outbox: sender, time, text and unread flag. */
    private static DataInputStream newest(String store) throws Exception
    {
        RecordStore rs=RecordStore.openRecordStore(store,false);
        // Record IDs grow with each added record and are not reused, so the largest ID is the
        // newest record, whatever order the enumeration gives.
        RecordEnumeration re=rs.enumerateRecords(null,null,false);
        int id=0;
        while (re.hasNextElement())
            id=Math.max(id,re.nextRecordId());
        byte[] data=rs.getRecord(id);
        rs.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    private static String newestText(String store) throws Exception
    {
        DataInputStream in=newest(store);
        in.readUTF();
        in.readLong();
        return in.readUTF();
    }

    private static void deleteStore(String store) throws Exception
    {
        try
        {
            RecordStore.deleteRecordStore(store);
        }
        catch (RecordStoreNotFoundException e)
        {
        }
    }

    private static void writeTo(String number, String password, String message) throws InterruptedException
    {
        // Row 0 of the menu opens the write form, whose items are number, password and text, in
        // that order.
        Form write=(Form)menu(0);
        fill(write,0,number);
        fill(write,1,password);
        fill(write,2,message);
        Screens.press(write,text("MSG_Send"));
    }

    @Test
    public void a_firstStartShowsLicenceAndAcceptShowsMenu() throws Exception
    {
        for (int i=0;i<100 && current()==null;i++)
            Thread.sleep(50);
        assertEquals("Licence agreement",current().getTitle());
        Screens.press(current(),"Accept");
        assertSame(EvnoTra.menu,current());
        midlet.check();
        assertTrue(midlet.bf[0]);
    }

    @Test
    public void b_writeSendsTheTextEncryptedToTheNumber() throws Exception
    {
        writeTo(OWN,"pw1","Grüße");
        waitForCount("inbox",1);
        String sent=newestText("inbox");
        assertFalse(sent.indexOf("Gr")>=0);
        assertEquals("Grüße",new AES().decrypt(sent,KEY));
    }

    @Test
    public void c_writeRefusesTooLongTextAndEmptyNumber() throws Exception
    {
        StringBuffer longText=new StringBuffer();
        // 'é' takes two bytes in UTF-8, so this is 400 bytes. AES pads that to 416 bytes, which
        // would be 832 hex characters.
        for (int i=0;i<200;i++)
            longText.append('é');
        writeTo(OWN,"pw1",longText.toString());
        waitForAlert(text("ALERT_msg_long"));
        writeTo("","pw1","Hello");
        waitForAlert("Error! Message NOT sent!");
    }

    @Test
    public void d_receivedMessageLandsInTheInboxUnread() throws Exception
    {
        // With no contact stored yet, the inbox row shows the sender's number.
        assertEquals(OWN,((List)menu(1)).getString(0));
        DataInputStream in=newest("inbox");
        assertEquals("sms://"+OWN,in.readUTF());
        in.readLong();
        in.readUTF();
        assertTrue(in.readBoolean());
    }

    @Test
    public void e_inboxAsksForAPasswordOrUsesTheContactOne() throws Exception
    {
        Screens.select((List)menu(1),0);
        Form ask=(Form)current();
        assertEquals(text("MSG_Password"),ask.getTitle());
        fill(ask,0,"wrong");
        Screens.press(ask,text("MSG_OK"));
        waitForAlert(text("ALERT_invalid"));
        fill(ask,0,"pw1");
        Screens.press(ask,text("MSG_OK"));
        TextField shown=(TextField)((Form)current()).get(0);
        assertEquals("From: "+OWN,shown.getLabel());
        assertEquals("Grüße",shown.getString());
        // Once the number has a contact, the inbox shows the contact's name and opens the message
        // with the contact's password, without asking for one.
        midlet.addPswd("Me",OWN,"pw1");
        List inbox=(List)menu(1);
        assertEquals("Me",inbox.getString(0));
        Screens.select(inbox,0);
        assertEquals("Grüße",((TextField)((Form)current()).get(0)).getString());
    }

    @Test
    public void f_replySendsWithTheSameKey() throws Exception
    {
        Screens.select((List)menu(1),0);
        // The reply form takes the number and password from the opened message, so only the text,
        // item 1, is filled.
        Screens.press(current(),text("MSG_Reply"));
        Form reply=(Form)current();
        fill(reply,1,"Danke");
        Screens.press(reply,text("MSG_Send"));
        waitForCount("inbox",2);
        assertEquals("Danke",new AES().decrypt(newestText("inbox"),KEY));
    }

    @Test
    public void g_deleteAndDeleteAllAskFirst() throws Exception
    {
        // Delete and Delete All first ask through an alert. No leaves the inbox as it was and Yes
        // acts at once, so the counts are read without waiting.
        Screens.press(menu(1),text("MSG_Delete"));
        Alert sure=(Alert)current();
        assertEquals(text("ALERT_sure"),sure.getString());
        Screens.press(sure,text("MSG_No"));
        assertEquals(2,count("inbox"));
        Screens.press(menu(1),text("MSG_Delete"));
        Screens.press(current(),text("MSG_Yes"));
        assertEquals(1,count("inbox"));
        Screens.press(menu(1),text("MSG_Delete_All"));
        Screens.press(current(),text("MSG_No"));
        assertEquals(1,count("inbox"));
        Screens.press(menu(1),text("MSG_Delete_All"));
        Screens.press(current(),text("MSG_Yes"));
        assertEquals(0,count("inbox"));
        // An empty inbox opens as this alert rather than as a list.
        assertEquals(text("ALERT_rsnf"),((Alert)menu(1)).getString());
    }

    @Test
    public void h_outboxKeepsSentMessagesOnlyWhenSaveIsOn() throws Exception
    {
        // Row 4 opens the settings. Flag 0 decides whether sent messages are kept in the outbox,
        // as the two halves below show, and Back stores the choice.
        List settings=(List)menu(4);
        settings.setSelectedFlags(new boolean[] {true,false});
        Screens.press(settings,text("MSG_Back"));
        writeTo(OWN,"pw1","Kept");
        waitForAlert("Message sent.");
        waitForCount("inbox",1);
        assertEquals(1,count("outbox"));
        Screens.select((List)menu(2),0);
        TextField shown=(TextField)((Form)current()).get(0);
        assertEquals("To: "+OWN,shown.getLabel());
        assertEquals("Kept",shown.getString());

        settings=(List)menu(4);
        settings.setSelectedFlags(new boolean[] {false,false});
        Screens.press(settings,text("MSG_Back"));
        writeTo(OWN,"pw1","Not kept");
        waitForAlert("Message sent.");
        waitForCount("inbox",2);
        // Still 1: with saving off, this message reached the inbox but not the outbox.
        assertEquals(1,count("outbox"));
    }

    @Test
    public void i_contactsDeleteAddAndSendTo() throws Exception
    {
        // Emptied so that waitForCount below counts only the message this test sends.
        deleteStore("inbox");
        List contacts=(List)menu(3);
        assertEquals("Me",contacts.getString(0));
        Screens.press(contacts,text("MSG_Delete"));
        Screens.press(current(),text("MSG_Yes"));
        assertEquals(0,count("passwords"));
        Screens.press(menu(3),text("MSG_Add"));
        Form add=(Form)current();
        fill(add,0,"Me");
        fill(add,1,OWN);
        fill(add,2,"pw2");
        // The items are name, number, password and the password again. The mismatch stores nothing
        // and leaves the form open for a second try.
        fill(add,3,"pw3");
        Screens.press(add,text("MSG_OK"));
        waitForAlert(text("ALERT_match"));
        assertEquals(0,count("passwords"));
        fill(add,3,"pw2");
        Screens.press(add,text("MSG_OK"));
        contacts=(List)current();
        assertEquals("Me",contacts.getString(0));

        // Sending from the contact list takes the number and password from the contact, so the
        // text must arrive encrypted with the key for pw2.
        Screens.press(contacts,text("MSG_Send"));
        Form write=(Form)current();
        fill(write,1,"To a contact");
        Screens.press(write,text("MSG_Send"));
        waitForCount("inbox",1);
        assertEquals("To a contact",new AES().decrypt(newestText("inbox"),new SHA256().enc("pw2")));
    }

    @Test
    public void j_settingsAreStoredAndReadBack() throws Exception
    {
        List settings=(List)menu(4);
        settings.setSelectedFlags(new boolean[] {true,true});
        Screens.press(settings,text("MSG_Back"));
        midlet.check();
        assertTrue(midlet.bf[1]);
        assertTrue(midlet.bf[2]);
        assertTrue(new Send("","",midlet).check());
        settings=(List)menu(4);
        assertTrue(settings.isSelected(0) && settings.isSelected(1));
        settings.setSelectedFlags(new boolean[] {false,true});
        Screens.press(settings,text("MSG_Back"));
        assertFalse(new Send("","",midlet).check());
        midlet.check();
        assertFalse(midlet.bf[1]);
        assertTrue(midlet.bf[2]);
    }

    @Test
    public void k_helpAndAboutShowTheirScreens() throws Exception
    {
        Displayable help=menu(5);
        assertTrue(help instanceof Help);
        assertEquals(5,((Help)help).size());
        Screens.press(help,text("MSG_OK"));
        assertSame(EvnoTra.menu,current());
        Displayable about=menu(6);
        assertEquals(text("MENU_About"),about.getTitle());
        Screens.press(about,text("MSG_OK"));
        assertSame(EvnoTra.menu,current());
    }

    /** A fault here recurses without end, so it fails on time rather than hang the run. */
    @Test(timeout=60000)
    public void l_inboxOf101MessagesOpensWith100Rows() throws Exception
    {
        deleteStore("inbox");
        // Fills the inbox through Receive directly, without the network: one more record than the
        // 100 rows the list shows.
        Receive receive=new Receive(midlet,false);
        String message=new AES().encrypt("x",KEY);
        for (int i=0;i<101;i++)
            receive.put(message,"sms://"+OWN,i);
        List inbox=midlet.showInbox(0);
        assertEquals(100,inbox.size());
        assertEquals(text("TICKER_inbox_full"),inbox.getTicker().getString());
    }

    @Test
    public void m_contactsStoreRefusesThe201stContact() throws Exception
    {
        // Counts up from the contacts already stored (test i left one), so the store holds exactly
        // 200 before the next add.
        for (int i=count("passwords");i<200;i++)
            midlet.addPswd("c"+i,""+i,"pw");
        try
        {
            midlet.addPswd("c200","200","pw");
            fail("The 201st contact was stored");
        }
        catch (ContactNum full)
        {
            assertEquals(text("ALERT_con_num"),full.toString());
        }
        // The refused add must have stored nothing, so the list still has 200 rows.
        assertEquals(200,midlet.showPswd().size());
    }

    @Test
    public void z_exitEndsTheMidlet() throws Exception
    {
        // Named z so that name order runs it last, because exiting ends the shared MIDlet.
        Screens.press(EvnoTra.menu,text("MSG_Exit"));
        for (int i=0;i<100 && MIDletBridge.getCurrentMIDlet()==midlet;i++)
            Thread.sleep(50);
        assertNotSame(midlet,MIDletBridge.getCurrentMIDlet());
    }
}
