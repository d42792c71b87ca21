package zaldador;

import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.JMenuItem;

/**
 * Runs the Tools entries picked from the menus or with the "$" shortcuts on a thread of its own,
 * one after another in the order they were asked for, so the pauses in an action or a path hold
 * up neither the window nor typing.
 */
public class ActionThread extends Thread {
    
    zaldaDor mw;
    
    /**
     * Each request is {type, name, menu item}, as doAction takes them.
     */
    LinkedBlockingQueue<Object[]> requests = new LinkedBlockingQueue<Object[]>();
    
    ActionThread(zaldaDor mw){
        super("ActionThread");
        this.mw = mw;
    }
    
    /**
     * Queues the entry and returns at once.
     */
    void doAction(String type, String name, JMenuItem source){
        requests.add(new Object[]{type, name, source});
    }
    
    public void run(){
        while(true){
            try{
                Object[] request = requests.take();
                mw.doAction((String)request[0], (String)request[1], (JMenuItem)request[2]);
            } catch(InterruptedException ie){
                return;
            } catch(RuntimeException re){
                System.err.println("action failed: " + re);
            }
        }
    }
}
