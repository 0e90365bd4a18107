/*
 * Looks up user texts by key, loading the message file on the first lookup and keeping the table
 * for all later ones; a key the file lacks comes back as itself.
 */
package evnotra;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Texts shown to the user, read once from the key=value lines of /messages.properties (UTF-8).
 */
public class LocalizationSupport
{
    private static Hashtable messages;

    /**
     * Returns the text for key, or the key itself when the file does not hold it.
     */
    public static synchronized String getMessage(String key)
    {
        if (messages==null)
            messages=load("/messages.properties");
        String text=(String)messages.get(key);
        if (text==null)
            return key;
        return text;
    }

    private static Hashtable load(String file)
    {
        Hashtable table=new Hashtable();
        try
        {
            InputStream is=LocalizationSupport.class.getResourceAsStream(file);
            InputStreamReader reader=new InputStreamReader(is,"UTF-8");
            StringBuffer line=new StringBuffer();
            int c;
            do
            {
                c=reader.read();
                // End of stream also closes a line, so a last line without a newline still counts.
                // Dropping carriage returns lets files with CRLF line ends parse the same way.
                if (c=='\n' || c==-1)
                {
                    String s=line.toString().trim();
                    int eq=s.indexOf('=');
                    // Needs a key before the first '=' and no leading '#'. For example, 'A = b=c'
                    // maps A to 'b=c', and a repeated key overwrites the earlier one.
                    if (eq>0 && !s.startsWith("#"))
                        table.put(s.substring(0,eq).trim(),s.substring(eq+1).trim());
                    line.setLength(0);
                }
                else if (c!='\r')
                    line.append((char)c);
            }
            while (c!=-1);
            reader.close();
        }
        catch (IOException ioe)
        {
            System.out.println(ioe);
        }
        return table;
    }
}
