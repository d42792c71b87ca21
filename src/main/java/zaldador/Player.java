package zaldador;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;

/**
 * One character. The list of players is kept in zaldador/players.dat by Java serialization, so
 * everything here, the log file and its on/off state included, survives a restart.
 */
public class Player implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    String name, 
           password, 
           gender, 
           race, 
           hairEyesRace, 
           str, 
           dex, 
           con, 
           statInt, 
           wis, 
           dis, 
           brute, 
           appearance, 
           level, 
           title, 
           build, 
           height, 
           age, 
           levelIncrement, 
           statPrefs, 
           StrIncrement, 
           DexIncrement, 
           ConIncrement, 
           IntIncrement, 
           WisIncrement, 
           DisIncrement;
    
    int deaths;
    
    /**
     * True while the session is being logged to logFile.
     */
    boolean onOff;
    
    File logFile;
    
    Player(String name, String password){
        this.name = name;
        this.password = password;
    }
    
    /**
     * Asks for the session log file. Cancelling keeps the file chosen before, if any.
     */
    void setLogFile(){
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle("session log for " + name);
        
        if(fc.showSaveDialog(null) == JFileChooser.APPROVE_OPTION){
            logFile = fc.getSelectedFile();
        }
    }
    
    /**
     * Turns logging on or off. source is the "log session" menu item, which shows " +" while
     * logging is on, as the other toggles do. Logging cannot be turned on without a file.
     */
    void logSession(boolean on, Object source){
        if(on == true && logFile == null){
            setLogFile();
            
            if(logFile == null){
                return;
            }
        }
        
        onOff = on;
        ((JMenuItem)source).setText(on ? "log session +" : "log session");
    }
    
    /**
     * Appends one line, which already ends in "\n". The file is opened for each line, so logging
     * goes on after a restart without anything else being set up.
     */
    void writeToLog(String line){
        try(FileWriter log = new FileWriter(logFile, true)){
            log.write(line);
        } catch(IOException e){
            System.err.println("couldn't write to the session log: " + e.getMessage());
        }
    }
}
