/*
 * Shows a form that asks for a player name and, on OK, inserts the given score and name into the
 * MIDlet's high-score arrays. The name is then saved, a HighScore page is opened through the
 * owner, and the display returns to the MIDlet's controller. Cancel only clears the field.
 */
package unnamed;

import com.al.startv.StarTVMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class NameEntryScreen implements CommandListener {
    public BaseCanvas owner;
    public GameMIDlet midlet;
    public Form form;
    public TextField nameField;
    public GameMIDlet previousScreen;
    public Command clearCommand;
    public Command submitCommand;
    /**
     * The score placed into the table when a valid name is submitted.
     */
    private int score;

    public NameEntryScreen(BaseCanvas owner, GameMIDlet midlet,  int score) {
        this.owner = owner;
        this.midlet = midlet;
        this.score = score;

        String[] commandLabels = null;
        String formTitle = null;
        String formLabel = null;

        StringTable st = midlet.stringTable;

        // Loads the locale's default string resource, reads the labels and empties the table;
        // lookup returns the key itself for a missing entry.
        try {
            st.loadStrings("");
            commandLabels = new String[] {
                    st.lookup("C[0]"),
                    st.lookup("C[1]")};
            formTitle = st.lookup("G[11]");
            formLabel = st.lookup("G[12]");
            st.clear();
        } catch(Exception e) {}

        form = new Form(formTitle);
        // Input is limited to 5 characters with no constraints (TextField.ANY).
        nameField = new TextField(formLabel, null , 5, 0);
        clearCommand = new Command(commandLabels[1], Command.CANCEL, 0);
        submitCommand = new Command(commandLabels[0], Command.OK, 0);
        form.append(nameField);
        form.addCommand(clearCommand);
        form.addCommand(submitCommand);
        form.setCommandListener(this);    

        previousScreen = midlet;
        Display.getDisplay(midlet).setCurrent(form);        
    }

    public final void commandAction(Command c, Displayable s) {
        // Clearing leaves the form on screen.
        if( c.getCommandType() == Command.CANCEL) {
            nameField.setString("");
        } else if(c.getCommandType() == Command.OK) {
            // An empty name, "null" in any case, a name with a space or one longer than 5
            // characters is ignored and the form stays up.
            if(nameField.getString().trim().equals("")
                    || nameField.getString().trim().toLowerCase().equals("null")
                    || nameField.getString().trim().indexOf(" ") >= 0
                    || nameField.getString().trim().length() > 5) return;
            addHighScore(nameField.getString().trim());
            ((MainScreen) owner).openScreen(new PageRequest(1, "HighScore", Integer.toString(0).getBytes(), null)
                    , null, owner);
            Display.getDisplay(previousScreen).setCurrent(previousScreen.controller);
        }
    }

    /**
     * Keeps the arrays in descending order: the new entry takes the first slot holding a lower
     * score and later entries shift down, dropping the last. For scores {90,50,10} and a score of
     * 60, slot 1 is chosen and the result is {90,60,50}. An equal score goes after the existing
     * one, and a score lower than all of them changes nothing, though the arrays are still stored.
     */
    public final void addHighScore(String name) {
        int[] scores = ((StarTVMIDlet) midlet).scores;
        String[] names = ((StarTVMIDlet) midlet).names;
        int i;
        for(i = 0; i < scores.length; ++i) {
            if(scores[i] < score) {
                for(int j = scores.length - 1; j > i; --j) {
                    scores[j] = scores[j - 1];
                    names[j] = names[j - 1];
                }
                scores[i] = score;
                names[i] = name;
                break;
            }
        }

        ((StarTVMIDlet) midlet).setScores(scores);
        ((StarTVMIDlet) midlet).setNames(names);
    }

    /**
     * Shows the form again on the MIDlet's display.
     */
    public final void showForm() {
        Display.getDisplay(previousScreen).setCurrent(form);    
    }   
}
