package zaldador;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

/**
 * Started by startClock at login. While connected it sends "date", "vitals" and "who" in turn,
 * first after the startup queries and then about every 30 seconds. Each one's flag tells parseOut
 * to capture the answer: it is on from when the query is sent until the answer has arrived and
 * the server is quiet again.
 */
public class FunctionTimer extends Thread {
    
    /**
     * The startup queries go out at 2, 10, 12 and 14 seconds, so the first round waits 16.
     */
    static final int FIRST_ROUND = 16000, 
                     ROUND = 30000, 
                     ANSWER_WAIT = 10000, 
                     QUIET_SECONDS = 2;
    
    zaldaDor mw;
    
    volatile boolean dateOnOff, 
                     vitalsOnOff, 
                     whoOnOff, 
                     printedDate;
    
    FunctionTimer(zaldaDor mw){
        super("FunctionTimer");
        this.mw = mw;
        setDaemon(true);
    }
    
    /**
     * Ends when the connection ends, when a wrong password sets loggedIn back to false, or when a
     * new login has started another timer.
     */
    boolean running(){
        return mw.doConn == true && mw.loggedIn == true && mw.fTimer == this;
    }
    
    /**
     * Sleeps in short steps and returns false as soon as the timer should end.
     */
    boolean pause(int millis){
        for(int waited = 0; waited < millis; waited += 100){
            if(running() == false){
                return false;
            }
            
            try{
                sleep(100);
            } catch(InterruptedException ie){
                return false;
            }
        }
        return running();
    }
    
    /**
     * mw.outputTimer counts the seconds since the last server line.
     */
    boolean quiet(){
        return mw.outputTimer >= QUIET_SECONDS;
    }
    
    /**
     * Waits until the server is quiet, for as long as it takes.
     */
    boolean waitQuiet(){
        while(quiet() == false){
            if(pause(100) == false){
                return false;
            }
        }
        return true;
    }
    
    /**
     * Waits until the query of the given name has been answered and the server is quiet again,
     * or ANSWER_WAIT has passed without that. parseOut marks the answers: dConn and printedDate
     * cleared for date, vConn for vitals and wConn for who.
     */
    void waitAnswer(String query){
        for(int waited = 0; waited < ANSWER_WAIT; waited += 100){
            boolean answered = query.equals("date") ? mw.dConn && printedDate == false 
                             : query.equals("vitals") ? mw.vConn : mw.wConn;
            
            if((answered && quiet()) || pause(100) == false){
                return;
            }
        }
    }
    
    /**
     * Sends one query with its flag on once the server is quiet, and clears the flag when the
     * answer is in. Returns false when the timer should end.
     */
    boolean ask(String query){
        if(waitQuiet() == false){
            return false;
        }
        
        mw.dConn = mw.vConn = mw.wConn = false;
        dateOnOff = query.equals("date");
        vitalsOnOff = query.equals("vitals");
        whoOnOff = query.equals("who");
        printedDate = dateOnOff;
        mw.writeToOut(query);
        waitAnswer(query);
        dateOnOff = vitalsOnOff = whoOnOff = false;
        return running();
    }
    
    public void run(){
        if(pause(FIRST_ROUND) == false){
            return;
        }
        
        while(ask("date") && ask("vitals")){
            mw.checkEncumb();
            mw.vitals.repaint();
            
            if(ask("who") == false){
                return;
            }
            // "update" rebuilds the user buttons and "Total users" from what the who answer gave.
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    mw.actionPerformed(new ActionEvent(FunctionTimer.this, 0, "update"));
                }
            });
            
            pause(ROUND);
        }
    }
}
