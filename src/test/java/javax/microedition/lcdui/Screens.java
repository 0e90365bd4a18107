package javax.microedition.lcdui;

import java.util.Vector;

/**
 * Acts as the user on a screen: fires the command with a given label, or picks a list row, through
 * the listener the MIDlet set. Lives in this package to reach the commands a screen shows.
 */
public class Screens
{
    public static void press(Displayable screen, String label)
    {
        Vector commands=screen.getCommands();
        for (int i=0;i<commands.size();i++)
        {
            Command c=(Command)commands.elementAt(i);
            if (c.getLabel().equals(label))
            {
                // Calls the listener directly, so the screen need not be current; the first
                // command with the label wins.
                screen.getCommandListener().commandAction(c,screen);
                return;
            }
        }
        throw new AssertionError("No command "+label+" on "+screen.getTitle());
    }

    public static void select(List list, int row)
    {
        list.setSelectedIndex(row,true);
        // Sends the same command the platform sends when a row of an implicit list is picked.
        list.getCommandListener().commandAction(List.SELECT_COMMAND,list);
    }
}
