/*
 * Checks with the harness server that saved actions and paths send their commands in order, from
 * the menu and from the "$a" and "$p" shortcuts. It also checks that deleting an entry moves the
 * later ones up, that an auto command repeats until toggled off, and that a trigger answers a
 * matching line. Each test compares the commands the server received, filtered by played.
 */
package zaldador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

public class RunToolsTest extends Harness.Connected {
    
    /**
     * What the client sent after logging in, less its own startup and status queries.
     */
    static List<String> played(List<String> got){
        // The first two received lines are the name and password the server asked for. The status
        // queries are removed wherever they occur, so a played command with one of those exact
        // texts would vanish too.
        List<String> lines = new ArrayList<String>(got.subList(2, got.size()));
        lines.removeAll(Arrays.asList("remember", "stats", "look at me", "wimpy", "date", "vitals", "who"));
        return lines;
    }
    
    @Test
    public void actionsAndPathsSendTheirCommandsInOrder() throws Exception {
        // Commas and line breaks both split commands, so loot sends get all, get coins and n.
        Harness.saveInEditor(mw, "actions", "loot", null, "get all,get coins\nn");
        Harness.saveInEditor(mw, "paths", "home", null, "n,e,s");
        
        Harness.click(mw.Actions.getItem(2));
        // Waiting for loot's last command keeps its n ahead of the path's n in the expected list.
        server.await("n", 5000);
        // There is no entry 10: nothing runs, and the next shortcut still does.
        Harness.type(mw, "$a10");
        Harness.type(mw, "$p1");
        assertEquals("[get all, get coins, n, n, e, s]", played(server.await("s", 5000)).toString());
        
        // Entry 10 runs once there is one.
        for(int k = 2; k <= 10; k++){
            // Loot stays entry 1, so say2 to say10 become entries 2 to 10 and "$a10" runs say10.
            Harness.saveInEditor(mw, "actions", "say" + k, null, "say " + k);
        }
        Harness.type(mw, "$a10");
        server.await("say 10", 5000);
    }
    
    @Test
    public void deletingAnEntryLeavesTheOthersTheirCommands() throws Exception {
        Harness.saveInEditor(mw, "actions", "one", null, "say one");
        Harness.saveInEditor(mw, "actions", "two", null, "say two");
        Harness.saveInEditor(mw, "paths", "north", null, "n");
        Harness.saveInEditor(mw, "paths", "south", null, "s");
        ToolsTest.deleteTyped(mw, "actions", "one");
        ToolsTest.deleteTyped(mw, "paths", "north");
        
        // With one and north deleted, two and south are now entry 1 of their lists.
        Harness.type(mw, "$a1");
        Harness.type(mw, "$p1");
        List<String> got = server.await("s", 5000);
        assertEquals("[say two, s]", played(got).toString());
    }
    
    @Test
    public void anAutoCommandRepeatsUntilToggledOff() throws Exception {
        Harness.saveInEditor(mw, "auto_commands", "thirst", "drink water", "1");
        Harness.click(mw.AutoComs.getItem(2));
        Harness.waitFor("two rounds", 5000, new Callable<Boolean>(){
            public Boolean call(){
                // The last index passes the first only once drink water has arrived at least
                // twice.
                return server.received.lastIndexOf("drink water") > server.received.indexOf("drink water");
            }
        });
        assertEquals("1 thirst +", mw.AutoComs.getItem(2).getText());
        
        Harness.click(mw.AutoComs.getItem(2));
        Harness.waitForText(mw.AutoComs.getItem(2), "1 thirst");
        int sent = Collections.frequency(server.received, "drink water");
        // 2.5 s covers two more 1 s intervals, and the count stays the same because the thread
        // returns at its next turn without sending.
        Thread.sleep(2500);
        assertEquals(sent, Collections.frequency(server.received, "drink water"));
    }
    
    @Test
    public void aTriggerAnswersAMatchingLine() throws Exception {
        Harness.saveInEditor(mw, "triggers", "hunger", "You are hungry", "eat bread,drink water");
        Harness.click(mw.Triggers.getItem(2));
        Harness.waitForText(mw.Triggers.getItem(2), "1 hunger +");
        
        // The line has a trailing period beyond the phrase and still fires the trigger, whose two
        // responses go out in order.
        server.send("You are hungry.");
        List<String> got = server.await("drink water", 5000);
        assertEquals("[eat bread, drink water]", played(got).toString());
        assertTrue(mw.mwTArea.getText().contains("You are hungry."));
    }
}
