package zaldador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.swing.JDialog;

import org.junit.Test;

public class StartTest {
    
    @Test
    public void firstStartAsksForThePlayerAndTheNextStartOpensOnIt() throws Exception {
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
        final zaldaDor first = (zaldaDor)login.getOwner();
        Harness.onEdt(new Runnable(){
            public void run(){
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
        Harness.seen.add(first);
        assertEquals("alice", first.playerName.getText());
        
        zaldaDor next = Harness.start();
        assertTrue(next.isShowing());
        assertEquals("alice", next.thisPlayer.name);
        assertEquals("secret", next.thisPlayer.password);
        assertEquals("alice", next.playerName.getText());
    }
}
