/*
 * Checked exception whose toString returns the localized text for the ALERT_msg_long key.
 */
package evnotra;

public class MsgLen extends Exception
{
    public String toString()
    {
        return LocalizationSupport.getMessage("ALERT_msg_long");
    }
}
