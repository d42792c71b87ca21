/*
 * Checks that the client, logged in to a test server whose answers map gives fixed reply lines for
 * each command, turns its startup answers and its periodic status answers into player fields,
 * window labels and profile strings. Each test polls with Harness.waitFor until a field shows that
 * an answer was read, then asserts. Clicks and direct actionPerformed calls run through
 * Harness.onEdt. The server's received list records what the client sent, login lines included.
 */
package zaldador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JMenuItem;

import org.junit.Before;
import org.junit.Test;

/**
 * The startup captures and the periodic status rounds, against a server that answers them. The
 * first query goes out 2 seconds after login, well after these answers are in place.
 */
public class StatusTest extends Harness.Connected {
    
    @Before
    public void answers(){
        // Each key is a command the client is expected to send; the first test's received list
        // shows the four startup ones, in order.
        server.answers.put("remember", new String[]{"These are the people you remember:", "Bob, Carol", "Your brain can handle 18 more names."});
        // The first test expects the six words of the first line to land in order in str, dex,
        // con, statInt, wis and dis, and the second line's words in brute.
        server.answers.put("stats", new String[]{"You are a well built, nimble, healthy, clever, educated and sound elf.", "You are slightly touchy."});
        // From the first line the tests expect race, gender, level and a title that keeps its
        // trailing space; the scar line names three places, and deaths is expected to be 3, shown
        // in the profile as "at least 3 times".
        server.answers.put("look at me", new String[]{
            "Alice the Bold apprentice, female elf.",
            "You are a blonde green-eyed elf, presenting yourself as a quiet traveller.",
            "You have scars on your left arm, your chin and your right knee.",
            "You are lean very tall for an elf.",
            "You look healthy and well rested."});
        // Wimpy is the last startup command in the received list, so the first test waits for this
        // answer to be shown.
        server.answers.put("wimpy", new String[]{"You are wimpy at: 'hurt'."});
        // The second test expects "2 days 3 hours 4 minutes" to be shown as "uptime 2:3:4" and the
        // memory figure as "memory 12.34%".
        server.answers.put("date", new String[]{"Local time:  Thu Dec 17 10:00:00 2026", "Start time:  Mon Dec 14 07:56:00 2026",
            "Up time:   2 days 3 hours 4 minutes", "Memory usage:  12.34%"});
        // The last line sets the player's age, which the third test waits on; the profile is
        // expected to show it as " 1 days 2 hours", with the minutes dropped.
        server.answers.put("vitals", new String[]{"You are physically hurt and mentally degraded.", "You feel calm and alert.",
            "You can eat some more and you can drink some more.", "You are sober.", "You are neutral.", "You are burdened.",
            "Age: 1 days 2 hours 3 minutes."});
        server.answers.put("who", new String[]{"There are 3 players in the game. Within the requested type you know 2:",
            "Alice the Bold apprentice, female elf", "Bob the Brave novice, male human", "Carol the Wise adept, female dwarf"});
        // The level line and the six stat lines give the seven words the third test expects in
        // profile column 5, and the prefs line becomes statPrefs.
        server.answers.put("meditate", new String[]{"You are about halfway to the next level.",
            "You are close to advancing to strong.", "You are halfway to advancing to agile.", "You are far from advancing to robust.",
            "You are very close to advancing to quick minded.", "You are very far from advancing to learned.",
            "You are halfway to advancing to brave.", "prefs   3   2   1   4   2   1   =  13"});
    }
    
    @Test
    public void startupQueriesFillThePlayerAndUnlockTheInput() throws Exception {
        Harness.waitFor("the wimpy answer", 20000, new Callable<Boolean>(){
            public Boolean call(){
                return mw.usrInput.isEditable() && mw.wimpy.getText().contains("hurt");
            }
        });
        Player p = mw.thisPlayer;
        assertEquals("[well built, nimble, healthy, clever, educated, sound, slightly touchy]",
            List.of(p.str, p.dex, p.con, p.statInt, p.wis, p.dis, p.brute).toString());
        assertEquals("[elf, female, apprentice, the Bold , blonde green-eyed elf, lean, very tall, You look healthy and well rested]",
            List.of(p.race, p.gender, p.level, p.title, p.hairEyesRace, p.build, p.height, p.appearance).toString());
        assertEquals(3, p.deaths);
        assertEquals("[Bob, Carol]", mw.knownUsers.toString());
        // The login name and password come first, then the four startup commands; no status
        // command may appear, so this check has to run before the first status round, which the
        // class comment puts 2 seconds after login.
        assertEquals("[alice, secret, remember, stats, look at me, wimpy]", server.received.toString());
    }
    
    @Test
    public void statusAnswersFollowTheServerAndStayOutOfTheConsole() throws Exception {
        Harness.waitFor("the first status round", 40000, new Callable<Boolean>(){
            public Boolean call(){
                return mw.numUsers.getText().equals("Total users: 3");
            }
        });
        assertEquals("uptime 2:3:4", mw.gameUpTime.getText());
        assertEquals("memory 12.34%", mw.gameMem.getText());
        assertArrayEquals(new int[]{7, 7, 7, 2, 2, 2, 0, 12, 1}, mw.levelVals);
        
        final List<JButton> tells = new ArrayList<JButton>();
        Harness.onEdt(new Runnable(){
            public void run(){
                for(Component c : mw.buttonPanel.getComponents()){
                    if(c instanceof JButton) tells.add((JButton)c);
                }
                tells.get(0).doClick();
            }
        });
        assertEquals("[Bob, Carol]", List.of(tells.get(0).getText(), tells.get(1).getText()).toString());
        // Clicking the first name button is expected to fill the input with a tell to that name,
        // spaced exactly so: two spaces after tell and one at the end.
        assertEquals("tell  Bob ", mw.usrInput.getText());
        
        String console = mw.mwTArea.getText();
        for(String answer : new String[]{"Up time", "Memory usage", "physically", "You feel", "Age:", "players in the game", "Bob the"}){
            assertFalse(answer, console.contains(answer));
        }
    }
    
    @Test
    public void afterMeditateShowProfileOpensAFilledProfile() throws Exception {
        Harness.waitFor("the vitals answer", 40000, new Callable<Boolean>(){
            public Boolean call(){
                return mw.thisPlayer.age != null && mw.usrInput.isEditable();
            }
        });
        Harness.type(mw, "meditate");
        Harness.waitFor("the meditate answer", 10000, new Callable<Boolean>(){
            public Boolean call(){
                return mw.thisPlayer.statPrefs != null;
            }
        });
        
        Harness.onEdt(new Runnable(){
            public void run(){
                for(Component c : mw.tp.getComponents()){
                    if(c instanceof JMenuItem && ((JMenuItem)c).getText().equals("show profile")) ((JMenuItem)c).doClick();
                }
                // Painting into an offscreen 550 by 400 image runs the profile's paint code in the
                // same event-thread task, before the strings below are read.
                mw.profile.paint(new BufferedImage(550, 400, BufferedImage.TYPE_INT_RGB).getGraphics());
            }
        });
        assertTrue(mw.PlayerProfile.isShowing());
        assertEquals("[alice, female elf, at least 3 times, slightly touchy, apprentice,  1 days 2 hours]", List.of(mw.topStrings).toString());
        for(int column : new int[]{0, 1, 2, 3, 5, 6}){
            for(int row = 1; row < 7; row++){
                assertNotNull(mw.bottomStrings[column][row]);
            }
        }
        assertEquals("[next level, strong, agile, robust, quick minded, learned, brave]", List.of(mw.bottomStrings[5]).toString());
        
        // A line sets only its own stat, and a word in no stat list is passed over.
        server.answers.put("meditate", new String[]{"You are very close to advancing to powerful.", "You are far from advancing to nowhere.",
            "prefs   3   2   1   4   2   1   =  14"});
        Harness.type(mw, "meditate");
        Harness.waitFor("the second meditate answer", 10000, new Callable<Boolean>(){
            public Boolean call(){
                return mw.thisPlayer.statPrefs.endsWith("14");
            }
        });
        Player p = mw.thisPlayer;
        // Only StrIncrement changes, from "close to" to "very close to" through the "powerful"
        // line; the others keep the first answer's values, and the "nowhere" line changes none.
        assertEquals("[very close to, halfway to, far from, very close to, very far from, halfway to]",
            List.of(p.StrIncrement, p.DexIncrement, p.ConIncrement, p.IntIncrement, p.WisIncrement, p.DisIncrement).toString());
        
        // Without an age yet there is no profile to show.
        p.age = null;
        // Clearing the field means the null check below fails only if this action makes a new
        // profile window.
        mw.PlayerProfile = null;
        Harness.onEdt(new Runnable(){
            public void run(){
                mw.actionPerformed(new ActionEvent(mw, 0, "profile:alice"));
            }
        });
        assertNull(mw.PlayerProfile);
    }
}
