/*
 * Builds a help form holding five labelled text items, one per section, each label taken from a
 * MENU_ key and its body from the matching HELP_ key, appended in display order.
 */
package evnotra;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class Help extends Form
{
    private StringItem write=new StringItem(LocalizationSupport.getMessage("MENU_Write"),"");
    private StringItem inbox;
    private StringItem outbox;
    private StringItem contacts;
    private StringItem settings;

    public Help()
    {
	// The write item is created by its field initializer, which runs right after this super call,
	// with an empty body that the next line fills in.
	super(LocalizationSupport.getMessage("MENU_Help"));
	write.setText(LocalizationSupport.getMessage("HELP_Write"));
	this.append(write);
	inbox=new StringItem(LocalizationSupport.getMessage("MENU_Inbox"),"");
	inbox.setText(LocalizationSupport.getMessage("HELP_Inbox"));
	this.append(inbox);
	outbox=new StringItem(LocalizationSupport.getMessage("MENU_Outbox"),"");
	outbox.setText(LocalizationSupport.getMessage("HELP_Outbox"));
	this.append(outbox);
	contacts=new StringItem(LocalizationSupport.getMessage("MENU_Contacts"),"");
	contacts.setText(LocalizationSupport.getMessage("HELP_Contacts"));
	this.append(contacts);
	settings=new StringItem(LocalizationSupport.getMessage("MENU_Settings"),"");
	settings.setText(LocalizationSupport.getMessage("HELP_Settings"));
	this.append(settings);
    }
}
