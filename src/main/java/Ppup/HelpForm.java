package Ppup;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Allows a messager to be displayed in the middle of a game.
 */
public class HelpForm extends Form implements CommandListener {
    /** Where to return after the message is read */
    private GameLoopCanvas parent = null;
    /** The text to be displayed */
    private StringItem body;

    /**
     * The title becomes the label of the text item. The form title is always "帮助".
     */
    public HelpForm(GameLoopCanvas parent, String title, String message) {
        super("帮助");  // Shows as the title
        this.parent = parent;
        try {
            buildContent(title, message);
        }
        catch (Exception ignore) {
		ignore.printStackTrace();
        }
    }

    private void buildContent(String title, String message) throws Exception {
        body = new StringItem(title, message);
        setCommandListener(this);
        // This is the only command, and any command returns to the parent.
        addCommand(new Command("了解", Command.CANCEL, 1));
        append(body);
    }

    public void commandAction(Command c, Displayable d) {
        // Returns the display to the canvas that opened this form.
        parent.show(parent);
    }
}
