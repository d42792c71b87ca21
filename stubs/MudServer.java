/*
 * A plain stand-in for the game server, not the game. zaldaDor's real server can't be reached
 * here, so this one listens on loopback port 3000 and answers the commands that the client's read
 * thread, parseOut and startClock read, in the same forms, with the fixed character values below.
 * Start it by hand with: java stubs/MudServer.java
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MudServer {

    // The character every player gets. The words come from the client's level lists.
    static final String STR = "well built", DEX = "nimble", CON = "healthy", INT = "clever", WIS = "educated", DIS = "sound";
    static final String RACE = "elf", GENDER = "female", LEVEL = "apprentice", TITLE = "the Bold", BRUTE = "slightly touchy";
    static final String HAIR_EYES = "blonde green-eyed", BUILD = "lean", HEIGHT = "very tall";
    static final String[] SCARS = {"your left arm", "your chin", "your right knee"};
    static final String LOOKS = "You look healthy and well rested.";
    static final String HEALTH = "hurt", MANA = "degraded", PANIC = "calm", FATIGUE = "alert", EAT = "eat some more",
                        DRINK = "drink some more", INTOX = "sober", ALIGN = "neutral";
    static final String ENCUMB = "burdened"; // the character is loaded
    static final String LEVEL_PROXIMITY = "about halfway to";
    // One line a stat, in the order str, dex, con, int, wis, dis: how near, and the next word.
    static final String[][] STAT_PROXIMITY = {{"close to", "strong"}, {"halfway to", "agile"}, {"far from", "robust"},
                                              {"very close to", "quick minded"}, {"very far from", "learned"}, {"halfway to", "brave"}};
    static final String PREFS = "prefs   3   2   1   4   2   1   =  13";
    static final String[] HEALTH_LEVELS = {"at death's door", "barely alive", "terribly hurt", "in a very bad shape", "in a bad shape",
                                           "very hurt", "rather hurt", "hurt", "somewhat hurt", "slightly hurt", "feeling very well"};
    static final int BRAIN = 20;

    static final long START = System.currentTimeMillis();
    static final Map<String, String> passwords = new TreeMap<>();
    static final Map<String, Long> firstLogins = new TreeMap<>();
    static final Map<String, Player> online = new TreeMap<>();

    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(3000, 50, InetAddress.getLoopbackAddress());
        System.out.println("stand-in game server on 127.0.0.1:3000");
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> new Player(socket).play()).start();
        }
    }

    static String capitalise(String name) {
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    /** "D days H hours M minutes" for the time since the given moment. */
    static String since(long start) {
        long minutes = (System.currentTimeMillis() - start) / 60000;
        return (minutes / 1440) + " days " + (minutes / 60 % 24) + " hours " + (minutes % 60) + " minutes";
    }

    static class Player {
        final Socket socket;
        OutputStream out;
        String name = "?", wimpy = "in a bad shape";

        Player(Socket socket) {
            this.socket = socket;
        }

        synchronized void write(byte[] bytes) {
            try { out.write(bytes); out.flush(); } catch (IOException e) { }
        }

        void send(String line) {
            write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        }

        /** A prompt ends in IAC GA and no newline. */
        void prompt(String text) {
            byte[] t = text.getBytes(StandardCharsets.ISO_8859_1), b = Arrays.copyOf(t, t.length + 2);
            b[t.length] = (byte) 255;
            b[t.length + 1] = (byte) 249;
            write(b);
        }

        void close() {
            try { socket.close(); } catch (IOException e) { }
        }

        void play() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1))) {
                out = socket.getOutputStream();
                if (!login(in)) return;
                send("Welcome, " + capitalise(name) + ".");
                prompt("> ");
                String line;
                while ((line = in.readLine()) != null) {
                    System.out.println(name + "> " + line);
                    if (!command(line.trim())) return;
                    prompt("> ");
                }
            } catch (IOException e) {
                // the connection is gone
            } finally {
                synchronized (online) { online.remove(name, this); }
                close();
            }
        }

        boolean login(BufferedReader in) throws IOException {
            while (true) {
                prompt("Please enter your name: ");
                String given = in.readLine();
                if (given == null) return false;
                prompt("Please enter your password: ");
                String password = in.readLine();
                if (password == null) return false;
                given = given.trim().toLowerCase();
                System.out.println(given + "> (login)");
                synchronized (online) {
                    String known = passwords.putIfAbsent(given, password);
                    firstLogins.putIfAbsent(given, System.currentTimeMillis());
                    if (known == null || known.equals(password)) {
                        name = given;
                        break;
                    }
                }
                send("Wrong password!");
                try { Thread.sleep(5000); } catch (InterruptedException e) { return false; }
            }
            Player other;
            synchronized (online) { other = online.get(name); }
            if (other != null) {
                prompt("Throw the other copy out ? ");
                String answer = in.readLine();
                if (answer == null || !answer.trim().startsWith("y")) {
                    send("Goodbye.");
                    return false;
                }
                other.send("You have been thrown out.");
                other.close();
            }
            synchronized (online) { online.put(name, this); }
            return true;
        }

        /** Answers one command; false ends the connection. */
        boolean command(String line) {
            String[] words = line.split(" +");
            String verb = words[0], rest = line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1).trim();
            if (verb.isEmpty()) {
                return true;
            } else if (verb.equals("remember")) {
                List<String> others = new ArrayList<>();
                synchronized (online) {
                    for (String n : passwords.keySet()) if (!n.equals(name)) others.add(capitalise(n));
                }
                if (others.isEmpty()) {
                    send("You do not seem to remember anyone.");
                } else {
                    send("These are the people you remember:");
                    send(String.join(", ", others));
                    send("Your brain can handle " + Math.max(0, BRAIN - others.size()) + " more names.");
                }
            } else if (verb.equals("who")) {
                List<String> names;
                synchronized (online) { names = new ArrayList<>(online.keySet()); }
                send("There are " + names.size() + " players in the game. Within the requested type you know " + (names.size() - 1) + ":");
                for (String n : names) send(capitalise(n) + " " + TITLE + " " + LEVEL + ", " + GENDER + " " + RACE);
            } else if (verb.equals("stats")) {
                send("You are a " + STR + ", " + DEX + ", " + CON + ", " + INT + ", " + WIS + " and " + DIS + " " + RACE + ".");
                send("You are " + BRUTE + ".");
            } else if (line.equals("look at me")) {
                send(capitalise(name) + " " + TITLE + " " + LEVEL + ", " + GENDER + " " + RACE + ".");
                send("You are a " + HAIR_EYES + " " + RACE + ", presenting yourself as a quiet traveller.");
                send("You have scars on " + SCARS[0] + ", " + SCARS[1] + " and " + SCARS[2] + ".");
                send("You are " + BUILD + " " + HEIGHT + " for an " + RACE + ".");
                send(LOOKS);
            } else if (verb.equals("wimpy")) {
                if (!rest.isEmpty() && !Arrays.asList(HEALTH_LEVELS).contains(rest)) {
                    send("What ?");
                    return true;
                }
                if (!rest.isEmpty()) wimpy = rest;
                send("You are wimpy at: '" + wimpy + "'.");
            } else if (verb.equals("vitals")) {
                Long first;
                synchronized (online) { first = firstLogins.get(name); }
                send("You are physically " + HEALTH + " and mentally " + MANA + ".");
                send("You feel " + PANIC + " and " + FATIGUE + ".");
                send("You can " + EAT + " and you can " + DRINK + ".");
                send("You are " + INTOX + ".");
                send("You are " + ALIGN + ".");
                send("You are " + ENCUMB + ".");
                send("Age: " + since(first) + ".");
            } else if (verb.equals("date")) {
                Runtime rt = Runtime.getRuntime();
                send("Local time:  " + new Date());
                send("Start time:  " + new Date(START));
                send("Up time:   " + since(START));
                send(String.format("Memory usage:  %05.2f%%", 100.0 * (rt.totalMemory() - rt.freeMemory()) / rt.maxMemory()));
            } else if (verb.equals("meditate")) {
                send("You are " + LEVEL_PROXIMITY + " the next level.");
                for (String[] stat : STAT_PROXIMITY) send("You are " + stat[0] + " advancing to " + stat[1] + ".");
                send(PREFS);
            } else if (verb.equals("say")) {
                send("You say: " + rest);
                for (Player p : others()) p.send(capitalise(name) + " says: " + rest);
            } else if (verb.equals("tell") && words.length > 2) {
                Player target;
                synchronized (online) { target = online.get(words[1].toLowerCase()); }
                String text = rest.substring(rest.indexOf(' ') + 1).trim();
                if (target == null) {
                    send("No one by that name is here.");
                } else {
                    target.send(capitalise(name) + " tells you: " + text);
                    send("You tell " + capitalise(target.name) + ": " + text);
                }
            } else if (verb.equals("quit")) {
                send("Goodbye.");
                return false;
            } else {
                send("What ?");
            }
            return true;
        }

        List<Player> others() {
            List<Player> list = new ArrayList<>();
            synchronized (online) { for (Player p : online.values()) if (p != this) list.add(p); }
            return list;
        }
    }
}
