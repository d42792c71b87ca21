/*
 * Covers what happens before a session. With no saved data, the first start opens the login
 * dialog, and the player it creates is saved so the next start opens on it directly. After a wrong
 * password, the client answers the server's next name prompt with the name again. Both tests start
 * the program through zaldaDor.main on a thread of their own.
 */
package zaldador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import javax.swing.JDialog;

import org.junit.Test;

public class StartTest {
    
    @Test
    public void firstStartAsksForThePlayerAndTheNextStartOpensOnIt() throws Exception {
        // Without players.dat, main opens the login dialog.
        Harness.clearData();
        new Thread(new Runnable(){
            public void run(){
                zaldaDor.main(new String[0]);
            }
        }).start();
        
        final JDialog login = Harness.waitFor("the login dialog", 20000, new Callable<JDialog>(){
            public JDialog call(){
                return Harness.dialog("Enter Login Information");
            }
        });
        // The dialog's owner is the new main window.
        final zaldaDor first = (zaldaDor)login.getOwner();
        Harness.onEdt(new Runnable(){
            public void run(){
                // The name is typed capitalised; the window and the saved player show it in lower
                // case.
                first.pName.setText("Alice");
                first.password1.setText("secret");
                first.ok.doClick();
            }
        });
        Harness.waitFor("the window", 20000, new Callable<Boolean>(){
            public Boolean call(){
                return first.isShowing() && first.mwWrite.isAlive();
            }
        });
        // Marked as seen so that Harness.start below returns only the second window.
        Harness.seen.add(first);
        assertEquals("alice", first.playerName.getText());
        
        // Harness.start fails if the login dialog opens, so a passing start shows the player was
        // saved.
        zaldaDor next = Harness.start();
        assertTrue(next.isShowing());
        assertEquals("alice", next.thisPlayer.name);
        assertEquals("secret", next.thisPlayer.password);
        assertEquals("alice", next.playerName.getText());
    }
    
    @Test
    public void afterAWrongPasswordTheNextNamePromptGetsTheName() throws Exception {
        Harness.clearData();
        // The client sends this saved password both times, so the second login passes only because
        // this server accepts it.
        Harness.savePlayer("alice", "wrong");
        zaldaDor mw = Harness.start();
        // Answers the first password with "Wrong password!", and asks again 3 s later.
        Harness.Server server = new Harness.Server(){
            public void run(){
                try{
                    socket = listener.accept();
                    out = socket.getOutputStream();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                    // Reads two full name and password rounds in order, and only the first gets
                    // the rejection.
                    for(int login = 0; login < 2; login++){
                        prompt("Please enter your name: ");
                        received.add(in.readLine());
                        prompt("Please enter your password: ");
                        received.add(in.readLine());
                        if(login == 0){
                            send("Wrong password!");
                            Thread.sleep(3000);
                        }
                    }
                    for(String line = in.readLine(); line != null; line = in.readLine()){
                        received.add(line);
                    }
                } catch(Exception e){
                    // closed
                }
            }
        };
        try{
            Harness.onEdt(new Runnable(){
                public void run(){
                    mw.Connect.doClick();
                }
            });
            // The exact list shows that the client sent nothing else between the two rounds and
            // that remember follows the second login.
            assertEquals("[alice, wrong, alice, wrong, remember]", server.await("remember", 10000).toString());
        } finally {
            // This test is not a Connected one, so it closes its own server to free port 3000.
            server.close();
        }
    }
}
