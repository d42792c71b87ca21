/*
 * Drives a connected session as a user would. Typed lines reach the server and its answers reach
 * the console, while profile stays local. An unknown wimpy level keeps the label. Connect and
 * connected swap places on quit or a dropped connection, and the clock restarts on the next login.
 * A session log holds only the lines that arrived while logging was on.
 */
package zaldador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;

import org.junit.Test;

public class SessionTest extends Harness.Connected {
    
    void waitForConsole(final String text) throws Exception {
        Harness.waitFor("the console to show " + text, 5000, new Callable<Boolean>(){
            public Boolean call(){
                return mw.mwTArea.getText().contains(text);
            }
        });
    }
    
    @Test
    public void typedCommandsReachTheServerAndItsAnswersShow() throws Exception {
        // After login the connected control sits on a higher layer of lPane than Connect, and the
        // quit test checks the reverse.
        assertTrue(mw.lPane.getLayer(mw.connected) > mw.lPane.getLayer(mw.Connect));
        Harness.waitFor("the clock", 5000, new Callable<Boolean>(){
            public Boolean call(){
                // The clock text leaves 0:0:0 once it has ticked after login.
                return mw.connectedTime.getText().equals("0:0:0") == false;
            }
        });
        
        // The harness server answers this exact line with the given lines and then a prompt.
        server.answers.put("say hi", new String[]{"You say: hi"});
        Harness.type(mw, "say hi");
        server.await("say hi", 5000);
        waitForConsole("You say: hi");
    }
    
    @Test
    public void profileListsThePlayersFieldsWithoutSendingIt() throws Exception {
        mw.thisPlayer.gender = "female";
        mw.thisPlayer.race = "dwarf";
        Harness.type(mw, "profile");
        waitForConsole("alice\nfemale\ndwarf\n");
        // profile is answered from thisPlayer in the client and is not sent.
        assertFalse(server.received.contains("profile"));
    }
    
    @Test
    public void wimpySetsTheLabelAndAnUnknownLevelKeepsIt() throws Exception {
        Harness.type(mw, "wimpy rather hurt");
        // type has already waited for the write thread to handle the line, so the label is set by
        // now.
        assertTrue(mw.wimpy.getText().contains(">rather hurt<"));
        
        Harness.type(mw, "wimpy nonsense");
        // The unknown level still goes to the server, but the label stays in wimpyPanel with its
        // old level.
        server.await("wimpy nonsense", 5000);
        assertTrue(mw.wimpy.getParent() == mw.wimpyPanel);
        assertTrue(mw.wimpy.getText().contains(">rather hurt<"));
    }
    
    @Test
    public void quitBringsBackConnectAndConnectLogsInAgain() throws Exception {
        Harness.waitFor("a few seconds", 10000, new Callable<Boolean>(){
            public Boolean call(){
                // Three seconds on the clock let the later sec < 3 check show that a new login
                // restarts it.
                return mw.sec >= 3;
            }
        });
        Harness.type(mw, "quit");
        server.await("quit", 5000);
        assertTrue(mw.lPane.getLayer(mw.Connect) > mw.lPane.getLayer(mw.connected));
        server.close();
        // With the server side closed, the clock thread must end before reconnecting.
        Harness.waitFor("the clock to stop", 5000, new Callable<Boolean>(){
            public Boolean call(){
                return mw.timer.isAlive() == false;
            }
        });
        
        // A new Server binds port 3000 again, which setReuseAddress allows right after the close.
        server = Harness.connect(mw);
        assertTrue(mw.lPane.getLayer(mw.connected) > mw.lPane.getLayer(mw.Connect));
        assertTrue(mw.sec < 3);
        
        // The same when the server closes the connection.
        server.close();
        // This time the server ends the connection without a quit, and doConn drops to false.
        Harness.waitFor("the connection to end", 5000, new Callable<Boolean>(){
            public Boolean call(){
                return mw.doConn == false;
            }
        });
        assertTrue(mw.lPane.getLayer(mw.Connect) > mw.lPane.getLayer(mw.connected));
        // The @After method closes this last server.
        server = Harness.connect(mw);
    }
    
    @Test
    public void aSessionLogTakesTheServersLinesUntilTurnedOff() throws Exception {
        // Deleted first because each logged line is appended to the file.
        File log = new File("session.log").getAbsoluteFile();
        log.delete();
        JMenuItem setLogFile = null, logSession = null;
        for(int i = 0; i < mw.tp.getComponentCount(); i++){
            JMenuItem item = (JMenuItem)mw.tp.getComponent(i);
            if(item.getText().equals("set logfile")) setLogFile = item;
            if(item.getText().equals("log session")) logSession = item;
        }
        
        final JMenuItem chooseFile = setLogFile;
        // invokeLater rather than invokeAndWait, because the modal save dialog holds the event
        // thread until it is approved.
        javax.swing.SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                chooseFile.doClick();
            }
        });
        final JFileChooser chooser = Harness.waitFor("the file chooser", 10000, new Callable<JFileChooser>(){
            public JFileChooser call(){
                // The title is the one Player.setLogFile builds from the player's name.
                JDialog dialog = Harness.dialog("session log for alice");
                return dialog == null ? null : (JFileChooser)Harness.find(dialog.getContentPane(), JFileChooser.class);
            }
        });
        Harness.onEdt(new Runnable(){
            public void run(){
                chooser.setSelectedFile(log);
                chooser.approveSelection();
            }
        });
        
        // Logging turns on without asking again because logFile is now set.
        Harness.click(logSession);
        assertEquals("log session +", logSession.getText());
        server.send("The sun rises.");
        waitForConsole("The sun rises.");
        
        Harness.click(logSession);
        assertEquals("log session", logSession.getText());
        server.send("The sun sets.");
        // The second line is on the console, so it has been handled, and its absence from the log
        // counts. The first line is stored as the server sent it, with its \r\n.
        waitForConsole("The sun sets.");
        assertEquals("The sun rises.\r\n", new String(Files.readAllBytes(log.toPath()), "ISO-8859-1"));
    }
}
