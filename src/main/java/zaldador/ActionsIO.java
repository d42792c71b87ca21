package zaldador;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads and writes the Tools data in one file, tools.dat in the folder it is given, by Java
 * serialization as players.dat is: actionNames, actionArrayLists, pathNames, pathArrayLists,
 * auto_commandHashMaps and triggerHashMaps, in that order.
 */
public class ActionsIO {
    
    File toolsDat;
    
    zaldaDor mw;
    
    /**
     * Loads the saved data while mw.readFile is true, then clears it. main joins this thread
     * before it builds the Tools menus.
     */
    Thread readThread;
    
    /**
     * Writes at once while mw.writeAction is true, then clears it. Writing never reads the data
     * back, so a save does not double any entry.
     */
    ActionsIO(String path, final zaldaDor mw){
        this.mw = mw;
        toolsDat = new File(path, "tools.dat");
        
        readThread = new Thread(){
            public void run(){
                if(mw.readFile == true){
                    readTools();
                    mw.readFile = false;
                }
            }
        };
        readThread.start();
        
        if(mw.writeAction == true){
            writeTools();
            mw.writeAction = false;
        }
    }
    
    /**
     * Fills the lists and maps that mw already holds, since actionLists is bound to those same
     * objects. Nothing is filled unless the whole file reads, which keeps the name lists parallel
     * to their command lists.
     */
    @SuppressWarnings("unchecked")
    void readTools(){
        if(toolsDat.exists() == false){
            return;
        }
        
        try(ObjectInputStream ois = new ObjectInputStream(new FileInputStream(toolsDat))){
            ArrayList<String> actionNames = (ArrayList<String>)ois.readObject();
            ArrayList<ArrayList<String>> actionArrayLists = (ArrayList<ArrayList<String>>)ois.readObject();
            ArrayList<String> pathNames = (ArrayList<String>)ois.readObject();
            ArrayList<ArrayList<String>> pathArrayLists = (ArrayList<ArrayList<String>>)ois.readObject();
            HashMap<String, HashMap<String, Integer>> auto_commandHashMaps = (HashMap<String, HashMap<String, Integer>>)ois.readObject();
            HashMap<String, HashMap<String, ArrayList<String>>> triggerHashMaps = (HashMap<String, HashMap<String, ArrayList<String>>>)ois.readObject();
            
            mw.actionNames.addAll(actionNames);
            mw.actionArrayLists.addAll(actionArrayLists);
            mw.pathNames.addAll(pathNames);
            mw.pathArrayLists.addAll(pathArrayLists);
            mw.auto_commandHashMaps.putAll(auto_commandHashMaps);
            mw.triggerHashMaps.putAll(triggerHashMaps);
        } catch(Exception ex){
            System.err.println("readObject (tools.dat) exception: " + ex.getMessage());
        }
    }
    
    void writeTools(){
        toolsDat.getParentFile().mkdirs();
        
        try(ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(toolsDat))){
            oos.writeObject(mw.actionNames);
            oos.writeObject(mw.actionArrayLists);
            oos.writeObject(mw.pathNames);
            oos.writeObject(mw.pathArrayLists);
            oos.writeObject(mw.auto_commandHashMaps);
            oos.writeObject(mw.triggerHashMaps);
        } catch(Exception ex){
            System.err.println("writeObject (tools.dat) exception: " + ex.getMessage());
        }
    }
}
