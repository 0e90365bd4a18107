/*
 * Checked exception whose toString returns the text given to its constructor.
 */
package evnotra;

public class ContactNum extends Exception
{
    public String text;

    public ContactNum(String t)
    {	text=t;
    }

    public String toString()
    {
        return text;
    }
}
