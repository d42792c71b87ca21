package zaldador;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

/**
 * Starts the program as its users do, through zaldaDor.main in the test's working folder, and
 * plays the game server's part on loopback port 3000.
 */
class Harness {
    
    static Set<zaldaDor> seen = new HashSet<zaldaDor>();
    
    static void clearData(){
        File dir = new File("zaldador");
        File[] files = dir.listFiles();
        if(files != null){
            for(File f : files){
                f.delete();
            }
        }
        dir.delete();
    }
    
    /**
     * A saved player, so that the next start opens on it without the login dialog.
     */
    static void savePlayer(String name, String password) throws Exception {
        new File("zaldador").mkdirs();
        ArrayList<Player> players = new ArrayList<Player>();
        players.add(new Player(name, password));
        try(ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(new File("zaldador", "players.dat")))){
            oos.writeObject(players);
        }
    }
    
    /**
     * Runs main on a thread of its own and returns the new window once main has started its
     * threads. Fails if a dialog is left waiting instead.
     */
    static zaldaDor start() throws Exception {
        new Thread(new Runnable(){
            public void run(){
                zaldaDor.main(new String[0]);
            }
        }).start();
        return waitFor("the program to start", 20000, new Callable<zaldaDor>(){
            public zaldaDor call(){
                if(dialog("Enter Login Information") != null){
                    fail("the login dialog opened");
                }
                for(Frame f : Frame.getFrames()){
                    if(f instanceof zaldaDor && seen.contains(f) == false && ((zaldaDor)f).mwWrite != null && ((zaldaDor)f).mwWrite.isAlive()){
                        seen.add((zaldaDor)f);
                        return (zaldaDor)f;
                    }
                }
                return null;
            }
        });
    }
    
    static JDialog dialog(String title){
        for(Window w : Window.getWindows()){
            if(w instanceof JDialog && w.isVisible() && ((JDialog)w).getTitle().equals(title)){
                return (JDialog)w;
            }
        }
        return null;
    }
    
    /**
     * Polls until the call returns something other than null or false.
     */
    static <T> T waitFor(String what, long millis, Callable<T> call) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while(System.currentTimeMillis() < end){
            T value = call.call();
            if(value != null && Boolean.FALSE.equals(value) == false){
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
    
    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }
    
    /**
     * Types a line into the input box and presses Enter, then waits until the write thread has
     * handled it.
     */
    static void type(final zaldaDor mw, final String line) throws Exception {
        onEdt(new Runnable(){
            public void run(){
                mw.usrInput.setText(line);
                mw.keyPressed(new KeyEvent(mw.usrInput, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
            }
        });
        // The write thread clears usrInLine, then the box.
        waitFor("the line to be handled", 5000, new Callable<Boolean>(){
            public Boolean call(){
                return mw.usrInLine == null && mw.usrInput.getText().isEmpty();
            }
        });
    }
    
    static void waitForText(final JMenuItem item, final String text) throws Exception {
        waitFor("\"" + text + "\" in the menu", 5000, new Callable<Boolean>(){
            public Boolean call(){
                return item.getText().equals(text);
            }
        });
    }
    
    static void click(final JMenuItem item) throws Exception {
        onEdt(new Runnable(){
            public void run(){
                item.doClick();
            }
        });
    }
    
    /**
     * Opens the editor for a type from its "edit" item, fills it in and presses save. For
     * "auto_commands" field0 is the command and text the interval; for "triggers" field0 is the
     * phrase and text the responses; otherwise text holds the commands.
     */
    static void saveInEditor(final zaldaDor mw, final String type, final String name, final String field0, final String text) throws Exception {
        onEdt(new Runnable(){
            public void run(){
                mw.actionPerformed(new java.awt.event.ActionEvent(mw, 0, "edit " + type));
                mw.newAction.setText(name);
                if(type.equals("auto_commands")){
                    mw.editField0.setText(field0);
                    mw.editField1.setText(text);
                } else {
                    if(field0 != null){
                        mw.editField0.setText(field0);
                    }
                    mw.editAction.setText(text);
                }
                mw.save.doClick();
            }
        });
    }
    
    static Component find(Container root, Class<?> type){
        for(Component c : root.getComponents()){
            if(type.isInstance(c)){
                return c;
            }
            Component inside = c instanceof Container ? find((Container)c, type) : null;
            if(inside != null){
                return inside;
            }
        }
        return null;
    }
    
    /**
     * The game server's side of one connection on 127.0.0.1:3000. It asks for name and password,
     * records every line the client sends, and answers a command with the lines given for it in
     * answers, followed by a prompt.
     */
    static class Server extends Thread {
        ServerSocket listener;
        Socket socket;
        OutputStream out;
        List<String> received = Collections.synchronizedList(new ArrayList<String>());
        Map<String, String[]> answers = new ConcurrentHashMap<String, String[]>();
        
        Server() throws Exception {
            listener = new ServerSocket();
            listener.setReuseAddress(true);
            listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 3000));
            System.setProperty("zaldador.host", "127.0.0.1");
            setDaemon(true);
            start();
        }
        
        public void run(){
            try{
                socket = listener.accept();
                out = socket.getOutputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                prompt("Please enter your name: ");
                String line;
                while((line = in.readLine()) != null){
                    received.add(line);
                    if(received.size() == 1){
                        prompt("Please enter your password: ");
                    } else if(answers.containsKey(line)){
                        for(String answer : answers.get(line)){
                            send(answer);
                        }
                        prompt("> ");
                    }
                }
            } catch(Exception e){
                // closed
            }
        }
        
        synchronized void write(byte[] bytes) throws Exception {
            out.write(bytes);
            out.flush();
        }
        
        void send(String line) throws Exception {
            write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        
        void prompt(String text) throws Exception {
            write(text.getBytes(StandardCharsets.ISO_8859_1));
            write(new byte[]{(byte)255, (byte)249});
        }
        
        /**
         * Waits until the client has sent the line, and returns everything received so far.
         */
        List<String> await(final String line, long millis) throws Exception {
            waitFor("the client to send \"" + line + "\"", millis, new Callable<Boolean>(){
                public Boolean call(){
                    return received.contains(line);
                }
            });
            synchronized(received){
                return new ArrayList<String>(received);
            }
        }
        
        void close() throws Exception {
            listener.close();
            if(socket != null){
                socket.close();
            }
        }
    }
    
    /**
     * Connects the program to a new Server and waits for the login to be answered.
     */
    static Server connect(final zaldaDor mw) throws Exception {
        Server server = new Server();
        onEdt(new Runnable(){
            public void run(){
                mw.Connect.doClick();
            }
        });
        List<String> got = server.await(mw.thisPlayer.password, 10000);
        assertTrue(got.get(0).equals(mw.thisPlayer.name));
        return server;
    }
    
    /**
     * A test whose program has a saved player, alice, and is connected to a Server.
     */
    abstract static class Connected {
        zaldaDor mw;
        Server server;
        
        @Before
        public void connected() throws Exception {
            clearData();
            savePlayer("alice", "secret");
            mw = start();
            server = connect(mw);
        }
        
        @After
        public void close() throws Exception {
            server.close();
        }
    }
}
