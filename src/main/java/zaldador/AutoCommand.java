package zaldador;

/**
 * One auto command that is toggled on. It sends its command every interval seconds for as long
 * as it is the entry under its name in mw.activeAutoComs; toggling off or deleting removes it
 * there, and it stops at its next turn.
 */
public class AutoCommand extends Thread {
    
    String name, 
           command;
    
    int interval;
    
    zaldaDor mw;
    
    /**
     * Starts at once. The first command goes out one interval after the toggle.
     */
    AutoCommand(String name, String command, int interval, zaldaDor mw){
        super("AutoCommand " + name);
        this.name = name;
        this.command = command;
        this.interval = interval;
        this.mw = mw;
        setDaemon(true);
        start();
    }
    
    public void run(){
        while(true){
            try{
                sleep(interval * 1000L);
            } catch(InterruptedException ie){
                return;
            }
            
            if(mw.activeAutoComs.get(name) != this){
                return;
            }
            
            mw.writeToOut(command);
        }
    }
}
