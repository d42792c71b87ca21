/*
 * Checks the editors behind the Actions, Paths, AutoComs and Triggers menus and the player notes.
 * Saving adds a numbered menu entry and the matching stored data, saving the same name again
 * replaces it, and delete removes only the exact name. What is saved must show in a second client
 * started afterwards. Each test starts from cleared data with one saved player and drives the
 * window through actionPerformed commands and button clicks on the event thread.
 */
package zaldador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JMenu;

import org.junit.Before;
import org.junit.Test;

public class ToolsTest {
    
    /**
     * Clearing before each test keeps one test's saved entries out of another's restart checks.
     */
    @Before
    public void freshPlayer() throws Exception {
        Harness.clearData();
        Harness.savePlayer("alice", "secret");
    }
    
    /**
     * The first two menu items are skipped, so a menu holding only those gives an empty list; each
     * entry reads as its number and name, such as "1 loot".
     */
    static List<String> entries(JMenu menu){
        List<String> texts = new ArrayList<String>();
        for(int i = 2; i < menu.getItemCount(); i++){
            texts.add(menu.getItem(i).getText());
        }
        return texts;
    }
    
    @Test
    public void entriesMadeInTheEditorsAreInTheMenusAfterARestart() throws Exception {
        zaldaDor mw = Harness.start();
        Harness.saveInEditor(mw, "actions", "loot", null, "get all,n");
        Harness.saveInEditor(mw, "paths", "home", null, "n\ne");
        Harness.saveInEditor(mw, "auto_commands", "thirst", "drink water", "60");
        Harness.saveInEditor(mw, "triggers", "hunger", "You are hungry", "eat bread");
        // A second save of the same entry replaces it.
        Harness.saveInEditor(mw, "actions", "loot", null, "get all,s");
        
        zaldaDor again = Harness.start();
        assertEquals("[1 loot]", entries(again.Actions).toString());
        assertEquals("[1 home]", entries(again.Paths).toString());
        assertEquals("[1 thirst]", entries(again.AutoComs).toString());
        assertEquals("[1 hunger]", entries(again.Triggers).toString());
        // The replaced loot entry leaves a single list, its text split at the comma; the path text
        // is split at the newline, an auto command maps its command to its interval, and a trigger
        // maps its pattern to a list of commands.
        assertEquals("[[get all, s]]", again.actionLists.get("actions").toString());
        assertEquals("[[n, e]]", again.actionLists.get("paths").toString());
        assertEquals("{thirst={drink water=60}}", again.auto_commandHashMaps.toString());
        assertEquals("{hunger={You are hungry=[eat bread]}}", again.triggerHashMaps.toString());
    }
    
    @Test
    public void editorsNumberFromOneAndDeleteOnlyTheNamedEntry() throws Exception {
        final zaldaDor mw = Harness.start();
        Harness.saveInEditor(mw, "triggers", "alarm", "wakes up", "stand");
        assertEquals("[1 alarm]", entries(mw.Triggers).toString());
        
        Harness.saveInEditor(mw, "actions", "autoloot", null, "get all");
        Harness.saveInEditor(mw, "actions", "loot", null, "get coins");
        deleteTyped(mw, "actions", "loot");
        // Deleting "loot" leaves "autoloot", so the match is on the whole name, not a part of it;
        // the empty name below deletes nothing.
        assertEquals("[1 autoloot]", entries(mw.Actions).toString());
        deleteTyped(mw, "actions", "");
        assertEquals("[1 autoloot]", entries(mw.Actions).toString());
        assertEquals("[autoloot]", mw.actionNames.toString());
        
        // A trigger whose name holds "close" toggles from its menu item.
        Harness.saveInEditor(mw, "triggers", "closedoor", "door opens", "close door");
        // Item 2 is "1 alarm", so item 3 is the new trigger; the click is expected to relabel it
        // "2 closedoor +".
        Harness.click(mw.Triggers.getItem(3));
        Harness.waitForText(mw.Triggers.getItem(3), "2 closedoor +");
        
        // The editor's own close button still closes it.
        Harness.onEdt(new Runnable(){
            public void run(){
                mw.actionPerformed(new ActionEvent(mw, 0, "edit paths"));
                mw.close.doClick();
            }
        });
        assertNull(mw.ActionEditor);
    }
    
    /**
     * Opens the editor for the given type, names the entry, deletes it and closes, all in one
     * event-thread task, so no other event runs between the steps.
     */
    static void deleteTyped(final zaldaDor mw, final String type, final String name) throws Exception {
        Harness.onEdt(new Runnable(){
            public void run(){
                mw.actionPerformed(new ActionEvent(mw, 0, "edit " + type));
                mw.newAction.setText(name);
                mw.delete.doClick();
                mw.close.doClick();
            }
        });
    }
    
    @Test
    @SuppressWarnings("unchecked")
    public void aDeletedNoteLeavesTheNotesAndTheNotePad() throws Exception {
        final zaldaDor mw = Harness.start();
        Harness.onEdt(new Runnable(){
            public void run(){
                mw.actionPerformed(new ActionEvent(mw, 0, "editnotes:alice"));
                mw.newAction.setText("door code");
                mw.editAction.setText("1234");
                mw.save.doClick();
                mw.close.doClick();
            }
        });
        // The note pad is taken as the last component of the popup; as in the editor menus, its
        // notes start at item 2.
        final JMenu notePad = (JMenu)mw.tp.getComponent(mw.tp.getComponentCount() - 1);
        assertEquals("door code", notePad.getItem(2).getText());
        
        Harness.onEdt(new Runnable(){
            public void run(){
                mw.actionPerformed(new ActionEvent(mw, 0, "readnote:alice:door code"));
                mw.delete.doClick();
            }
        });
        assertFalse(mw.playerNotes.get("alice").containsKey("door code"));
        assertEquals(2, notePad.getItemCount());
        // The notes file must already hold the player's notes map with no entries, so the delete
        // has to be written out before its click returns.
        try(ObjectInputStream ois = new ObjectInputStream(new FileInputStream(new File("zaldador", "playerNotes.dat")))){
            assertTrue(((HashMap<String, HashMap<String, String>>)ois.readObject()).get("alice").isEmpty());
        }
    }
}
