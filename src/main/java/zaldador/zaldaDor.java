/*
 * A Swing client for a line-based text game server: it shows server lines, sends typed commands
 * and turns chosen replies into player data, vitals bars and a status bar. main builds the frame,
 * waits for ActionsIO's read thread, fills the Tools and Players menus, then starts ActionThread
 * and the read and write threads. The read thread hands each line to parseOut, where capture flags
 * pick the one branch that consumes it; the write thread polls usrInLine, which keyPressed sets.
 * Players and notes are serialized to two files in the zaldador folder.
 */
package zaldador;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class zaldaDor extends JFrame implements ActionListener, KeyListener, MouseListener, ListDataListener, ListSelectionListener {

    
    /**
     * Opened by connectSocket; the read and write threads skip their work while it is null or
     * doConn is false.
     */
    Socket              socket;
    /**
     * Created with auto-flush on, so each println in writeToOut reaches the server at once as one
     * line.
     */
    PrintWriter         out;
    /**
     * Read one byte at a time by the read thread, which assembles each line itself.
     */
    BufferedInputStream in;
    /**
     * Shared by the constructor, writePlayers and writeNotes; each use opens a stream on one .dat
     * file and closes it before returning.
     */
    ObjectOutputStream  oos;
    ObjectInputStream   ois;
    
    /**
     * ActionEditor holds the single open macro or note editor: openEditor and openNoteEditor
     * replace it, and the save and close commands hide it and drop the reference. PlayerProfile is
     * the frame built by displayPlayerProfile.
     */
    JFrame ActionEditor, 
           PlayerProfile;
    
    /**
     * Modal dialog from doDialogue; the handler of its button command reads pName and password1
     * and then hides it.
     */
    JDialog getPlayer;
    
    /**
     * vitals paints the nine bars; wimpyPanel shows the wimpy level under a fixed caption;
     * buttonPanel, declared further down, holds the wimpy panel, the user count and one tell
     * button per user seen.
     */
    JPanel vitals, 
           wimpyPanel, 
           connected, 
           topBar, 
           buttons, 
           gameUp, 
           editSelect, 
           editPane, 
           buttonPane,
           currentPlayer,
           profile;
    
    /**
     * tm is the Tools popup, pm lists the other saved players under an "add player" item and a
     * separator, and tp is the menu of the current player, shown by a click on its panel.
     */
    JPopupMenu tm, pm, tp;
    
    JFileChooser fc;
    
    /**
     * Each of the four tool menus starts with an edit item and a separator, so entries sit from
     * item index 2 and carry numbers from 1; the "$" shortcuts, the renumbering after a delete and
     * the next-number code all rely on that layout. ChangePlayer holds one item per player other
     * than the current one.
     */
    JMenu Triggers, 
          Paths, 
          Actions,
          AutoComs, 
          ChangePlayer = new JMenu("change player");
    
    /**
     * edit_note is reassigned each time a note pad is built, so it refers to the latest one only.
     */
    JMenuItem edit_trig, 
              edit_act, 
              edit_path, 
              edit_auto, 
              edit_note,
              add_player;
    
    /**
     * Texts of the per-player menu items, which double as their action commands unless one is set:
     * "change password", "set logfile" and "log session" reach actionPerformed as they are, while
     * "delete player" and "show profile" get "delete:" and "profile:" commands carrying the player
     * name.
     */
    String[] playerMenuItems = {new String("change password"),
                                new String("delete player"), 
                                new String("set logfile"), 
                                new String("log session"), 
                                new String("show profile")};
    
    /**
     * Holds the connect button and the connected-time panel in the same spot; swapping their
     * layers between 100 and 300 decides which one is on top.
     */
    JLayeredPane lPane;
    
    /**
     * mwTArea is the output area that parseOut and the "profile" command append to; editAction is
     * the body text of the editor window.
     */
    JTextArea mwTArea, 
              editAction;
    
    /**
     * usrInput is the command line; pName and password1 belong to the login dialog; newAction
     * takes the name of a new editor entry, and editField0 and editField1 hold a trigger phrase,
     * or an auto command and its interval.
     */
    JTextField usrInput, 
               pName, 
               password1, 
               password2, 
               newAction, 
               autocomDuration, 
               trigPhrase, 
               editField0, 
               editField1;
    
    /**
     * The write and read loops built in the constructor and started last by main.
     */
    Thread mwWrite, 
           mwRead;
    
    /**
     * The newest connection clock. Volatile because an older clock reads it to see that it has
     * been replaced.
     */
    volatile Thread timer;
    
    /**
     * The constructor takes index 0 as the current player and changeP moves the chosen player
     * there, so the menus built from index 1 list the others. The whole list is saved to
     * players.dat.
     */
    ArrayList<Player> players = new ArrayList<Player>();
    
    /**
     * Target of the captures in parseOut: stats, look, meditate and vitals replies are written
     * into this object, and the login prompts are answered from its name and password.
     */
    Player thisPlayer;
    
    /**
     * Folder name, relative to the working directory, holding both data files.
     */
    String path = "zaldador";
    
    /**
     * Serialized ArrayList of Player, read in the constructor and rewritten by writePlayers.
     */
    File playersDat = new File(path, "players.dat");
    /**
     * Serialized map of notes per player, read in the constructor and rewritten by writeNotes.
     */
    File notesDat = new File(path, "playerNotes.dat");
    
    /**
     * ac receives the macros picked from the menus or by "$" shortcuts through its doAction; aio
     * is replaced by a new ActionsIO after each macro save or delete; fTimer is created anew by
     * startClock at each login.
     */
    ActionThread ac;
    ActionsIO    aio;
    FunctionTimer fTimer;
    
    /**
     * usrInLine is handed from keyPressed to the polling write thread, so the group is volatile.
     */
    volatile String usrInLine, 
           gameOutLine, 
           cString, 
           memory, 
           first = "", 
           secnd = "", 
           third = "", 
           tempTitle = "", 
           wimpyStr = "", 
           wimpyColor = "", 
           actCode = "", 
           actNum = "", 
           type = "", 
           uptime = "";
    
    /**
     * races and genders are matched as whole words by matchNameGenderRace when sorting lines of
     * the who reply.
     */
    String[] races = {"human", "shadow", "dwarf", "gome", "hobbit", "elf", "orc"},
             genders = {"male", "female", "neuter"},
             playerLevels = {"novice", "apprentice", "initiate", "adventurer", "campaigner", "elite", "savant", "noble", "adept", "peer"};
    
    /**
     * cPane is the main frame's content pane; profilePane is that of the profile frame.
     */
    JComponent cPane,
               actCPane,
               profilePane;
    
    /**
     * mwPane scrolls the output area; the write thread and parseOut push its scroll bar to the end
     * after each line.
     */
    JScrollPane mwPane, 
                actScrollPane, 
                editScrollPane;
    
    /**
     * Entry picker of the editor: index 0 is the "--select--" placeholder, so saving with index 0
     * takes the name typed in newAction instead of a picked one.
     */
    JComboBox actionEntries;
    
    /**
     * connectedTime is set each second by the clock thread; gameUpTime and gameMem by the date
     * capture in parseOut; wimpy is replaced by a new coloured label whenever the wimpy level
     * changes.
     */
    JLabel numUsers, 
           player, 
           player_password, 
           gameUpTime,
           gameMem, 
           connectedTime, 
           conLabel, 
           titleBar, 
           newActLab, 
           actEdLab, 
           editField0Lab, 
           editField1Lab,
           playerName,
           playerLevel,
           playerGenderRace,
           wimpy, 
           preWimpy, 
           spaceLabel;
    
    /**
     * Connect shows on top in lPane until a connection succeeds; save, delete and close belong to
     * the editor window, and ok to the login dialog.
     */
    JButton Connect, 
            Disconnect, 
            Update, 
            Players, 
            Tools, 
            dummy2, 
            ok, 
            delete, 
            save, 
            close;
    
    /**
     * buttonPanel is rebuilt by the update command; input1 and input2 are the two rows of the
     * login dialog.
     */
    JPanel buttonPanel, 
           input1, 
           input2;
    
    /**
     * Volatile because the read, write and timer threads poll these flags while other threads
     * set them.
     */
    volatile boolean doConn, 
            encumbSet, 
            loadKnown, 
            loggedIn, 
            initRemember, 
            checkVitals, 
            checkUsers, 
            checkDate, 
            printedV, 
            openedDialog, 
            printedWho, 
            printedDate, 
            initStats, 
            initLook, 
            medCapture, 
            wrotePlayer, 
            vConn, 
            dConn, 
            initWimpy, 
            wConn, 
            titleParsed = false, 
            readFile = true, 
            writeAction = false;
    
    /**
     * bytesStored is the fill position in bytesRed used by the read thread.
     */
    int totLines,
        hour, 
        min, 
        sec = 0,
        byteRed, 
        barWidth, 
        bytesStored = 0, 
        useNum = 0, 
        outputTimer = 0;
    
    /**
     * Fill width of the bar most recently painted; getColor divides it by barWidth, so it must be
     * set for a bar before that bar's colour is chosen.
     */
    float barLength = 0;
    
    /**
     * Numbers found in the last "Up time" line, in the order they appear.
     */
    ArrayList<Integer> upTimes;
    
    /**
     * Starts at 2400 bytes; after each line the read thread replaces it with a 1200-byte array, so
     * from then on a longer line is handed over in 1200-byte pieces.
     */
    byte[] bytesRed = new byte[2400];
    
    /**
     * knownUsers is filled from remember replies; tempUsers collects the names found during one
     * who round, and the update command moves it into users and starts a fresh list.
     */
    ArrayList<String> users = new ArrayList<String>(),
                      tempUsers = new ArrayList<String>(),
                      knownUsers = new ArrayList<String>();
    
    /**
     * Total from the who summary line; 1 when its number cannot be parsed.
     */
    int totUsers;
    
    /**
     * Names parallel to actionArrayLists and pathArrayLists: the name at index i owns the command
     * list at index i, and the add, set and remove steps in actionPerformed keep the pairs
     * aligned.
     */
    ArrayList<String> actionNames         = new ArrayList<String>(),
                      pathNames           = new ArrayList<String>();
    
    /**
     * Per-name switch states for auto commands and triggers: 1 is on, while 0 or no entry is off.
     * doAction flips them and marks the menu text.
     */
    HashMap<String, Integer> auto_commandsOnOff  = new HashMap<String, Integer>(), 
                             triggersOnOff      = new HashMap<String, Integer>();
    
    /**
     * Each save handler assigns a new instance before filling it, so a list already stored is not
     * changed by a later save.
     */
    ArrayList<String>   newActionList     = new ArrayList<String>();
    
    /**
     * One entry: the command text mapped to its interval in seconds.
     */
    HashMap<String, Integer> newAutoCommand   = new HashMap<String, Integer>();
    
    /**
     * One entry: the trigger phrase mapped to its response commands.
     */
    HashMap<String, ArrayList<String>> newTrigger = new HashMap<String, ArrayList<String>>();
    
    /**
     * Command lists of the actions and paths, index-aligned with actionNames and pathNames.
     */
    ArrayList<ArrayList<String>> actionArrayLists = new ArrayList<ArrayList<String>>(), 
                                 auto_commandArrayLists = new ArrayList<ArrayList<String>>(), 
                                 pathArrayLists   = new ArrayList<ArrayList<String>>();
    
    /**
     * Maps "actions" and "paths" to the two lists above (put in the constructor), so doAction can
     * look up a macro list by its type word.
     */
    HashMap<String, ArrayList<ArrayList<String>>> actionLists      = new HashMap<String, ArrayList<ArrayList<String>>>();
    
    /**
     * Saved auto commands by name; each value holds a single command-to-seconds entry.
     */
    HashMap<String, HashMap<String, Integer>> auto_commandHashMaps = new HashMap<String, HashMap<String, Integer>>();
    
    /**
     * Saved triggers by name; each value holds a single phrase-to-responses entry, and parseOut
     * and the editor read only that first entry.
     */
    HashMap<String, HashMap<String, ArrayList<String>>> triggerHashMaps = new HashMap<String, HashMap<String, ArrayList<String>>>();	
    
    /**
     * AutoCommand objects for the auto commands switched on; doAction adds and removes them, and a
     * delete removes them too.
     */
    HashMap<String, AutoCommand> activeAutoComs = new HashMap<String, AutoCommand>();
    
    /**
     * The switched-on subset of triggerHashMaps, holding the same map objects; the default branch
     * of parseOut tests each shown line against these.
     */
    HashMap<String, HashMap<String, ArrayList<String>>> activeTriggers  = new HashMap<String, HashMap<String, ArrayList<String>>>();
    
    /**
     * Note titles and texts per player name, saved to playerNotes.dat; every note pad menu is
     * built from it.
     */
    HashMap<String, HashMap<String, String>> playerNotes = new HashMap<String, HashMap<String, String>>();
    
    HashMap<String, String> note = new HashMap<String, String>();
    
    /**
     * Words tested by hairMatch against the first word of a line.
     */
    String[] hairs = {"auburn", 
                      "blonde", 
                      "haired", 
                      "hirsute", 
                      "balding", 
                      "bearded", 
                      "shaggy", 
                      "mustachioed", 
                      "blond", 
                      "brunette", 
                      "furry", 
                      "bald"};
    
    String[] mortalProximityLevels = {"just passed", 
                                      "far from", 
                                      "about halfway to", 
                                      "over halfway to", 
                                      "close to", 
                                      "almost at", 
                                      "highest level"};
    
    float[] mortalProximityPercents = {0.14f, 
                                       0.29f, 
                                       0.43f, 
                                       0.57f, 
                                       0.71f, 
                                       0.86f, 
                                       0.10f};
    
    /**
     * proximityPercents gives the bar fraction for each proximity word, and statProximityLookUp
     * maps the word to the index, so "halfway to" gives index 2 and a bar half as wide as its
     * column.
     */
    String[] proximityLevels = {"very far from", 
                                "far from ", 
                                "halfway to", 
                                "close to", 
                                "very close to"};
    
    float[] proximityPercents = {0.17f, 
                                 0.33f, 
                                 0.50f,  
                                 0.67f, 
                                 0.83f};
    
    /**
     * Column order of the profile table; matches statLookUp's indexes 0 to 5 and the Player stat
     * fields shown in the same order.
     */
    String[] statNames = {"str", 
                          "dex", 
                          "con", 
                          "int", 
                          "wis", 
                          "dis"};
    
    /**
     * Each stat's words from lowest to highest, ending with "max": the profile shows index + 1 as
     * the stat level and the following word as the next level, so "strong" is level 4 with
     * "powerful" next.
     */
    String[] strLevels = {"puny", 
                          "weak", 
                          "well built", 
                          "strong", 
                          "powerful", 
                          "musclebound", 
                          "forceful", 
                          "titanic", 
                          "max"}, 
             dexLevels = {"stiff", 
                          "clumsy", 
                          "nimble", 
                          "agile", 
                          "swift", 
                          "athletic", 
                          "graceful", 
                          "acrobatic", 
                          "max"}, 
             conLevels = {"infirm", 
                          "sickly", 
                          "skinny", 
                          "healthy", 
                          "robust", 
                          "tough", 
                          "sturdy", 
                          "vigorous", 
                          "max"}, 
             intLevels = {"moronic", 
                          "dimwitted", 
                          "slow", 
                          "clever", 
                          "quick minded", 
                          "bright", 
                          "brilliant", 
                          "ingenious", 
                          "max"}, 
             wisLevels = {"inane", 
                          "stupid", 
                          "idiotic", 
                          "uneducated", 
                          "educated", 
                          "learned", 
                          "wise", 
                          "enlightened", 
                          "max"}, 
             disLevels = {"spineless", 
                          "cowardly", 
                          "frightened", 
                          "insecure", 
                          "sound", 
                          "brave", 
                          "courageous", 
                          "heroic", 
                          "max"};
    
    /**
     * bruteMatch accepts a line containing any of these, so a plain word such as "brutal" also
     * matches inside "slightly brutal".
     */
    String[] bruteLevels = {"pacifistic",
                            "somewhat pacifistic",
                            "slightly pacifistic", 
                            "meek", 
                            "somewhat meek",
                            "slightly meek", 
                            "slightly touchy",
                            "somewhat touchy",
                            "touchy", 
                            "very touchy", 
                            "extremely touchy", 
                            "slightly brutal", 
                            "somewhat brutal",
                            "brutal",
                            "very brutal", 
                            "extremely brutal", 
                            "slightly violent",
                            "somewhat violent",
                            "violent", 
                            "very violent", 
                            "extremely violent"};
    
    /**
     * Index 0 is the worst health; findVal stores the index of the word found, and a larger index
     * fills more of the health bar.
     */
    String[] healthLevels = new String[] {"at death's door", 
                                          "barely alive", 
                                          "terribly hurt",
                                          "in a very bad shape", 
                                          "in a bad shape",
                                          "very hurt", 
                                          "rather hurt", 
                                          "hurt",
                                          "somewhat hurt",
                                          "slightly hurt",
                                          "feeling very well"};
    
    String[] manaLevels = new String[] {"in a vegetable state", 
                                        "exhausted", 
                                        "worn down",
                                        "indisposed",
                                        "in a bad shape",
                                        "very degraded", 
                                        "rather degraded", 
                                        "degraded",
                                        "somewhat degraded",
                                        "slightly degraded", 
                                        "in full vigour"};
    
    /**
     * From most secure to most panicky, so a fuller bar means more panic; getColor makes it blue
     * when low and red when high.
     */
    String[] panicLevels = new String[] {"extremely secure", 
                                         "very secure", 
                                         "secure", 
                                         "somewhat secure", 
                                         "slightly secure", 
                                         "extremely calm", 
                                         "very calm", 
                                         "calm", 
                                         "somewhat calm",
                                         "slightly calm", 
                                         "slightly uneasy",
                                         "somewhat uneasy",
                                         "uneasy",
                                         "very uneasy",
                                         "slightly worried", 
                                         "somewhat worried", 
                                         "worried", 
                                         "very worried", 
                                         "extremely worried", 
                                         "slightly panicky",
                                         "somewhat panicky",
                                         "panicky", 
                                         "very panicky", 
                                         "extremely panicky"};
    
    /**
     * From most alert to most exhausted, so a fuller bar means more fatigue.
     */
    String[] fatigueLevels = new String[] {"extremely alert", 
                                           "very alert", 
                                           "alert", 
                                           "somewhat alert", 
                                           "slightly alert",
                                           "slightly weary",
                                           "somewhat weary",
                                           "weary",
                                           "very weary",
                                           "extremely weary",
                                           "slightly tired",
                                           "somewhat tired",
                                           "tired",
                                           "very tired",
                                           "extremely tired",
                                           "slightly exhausted",
                                           "somewhat exhausted",
                                           "exhausted",
                                           "very exhausted",
                                           "extremely exhausted"};
    
    /**
     * From the emptiest stomach to the fullest; soakedLevels below runs the same way for drink.
     */
    String[] stuffedLevels = new String[] {"eat quite a lot more", 
                                           "eat a lot more", 
                                           "eat some more", 
                                           "eat a little more", 
                                           "barely eat more"};
    
    String[] soakedLevels = new String[] {"drink quite a lot more", 
                                          "drink a lot more", 
                                          "drink some more",
                                          "drink a litte more",
                                          "barely drink more"};
    
    /**
     * 51 words: "sober" at index 0 leaves the bar empty, and "drunk" at index 18 fills (18 + 1) /
     * 51, about 0.37 of it.
     */
    String[] intoxLevels = new String[] {"sober", 
                                         "slightly tipsy", 
                                         "somewhat tipsy", 
                                         "tipsy", 
                                         "very tipsy", 
                                         "extremely tipsy", 
                                         "slightly buzzed",
                                         "somewhat buzzed",
                                         "buzzed",
                                         "very buzzed",
                                         "extremely buzzed",
                                         "slightly intoxicated",
                                         "somewhat intoxicated",
                                         "intoxicated",
                                         "very intoxicated",
                                         "extremely intoxicated",
                                         "slightly drunk",
                                         "somewhat drunk",
                                         "drunk",
                                         "very drunk",
                                         "extremely drunk",
                                         "slightly tanked",
                                         "somewhat tanked",
                                         "tanked",
                                         "very tanked",
                                         "extremely tanked",
                                         "slightly toasted",
                                         "somewhat toasted",
                                         "toasted",
                                         "very toasted",
                                         "extremely toasted",
                                         "slightly soused",
                                         "somewhat soused",
                                         "soused",
                                         "very soused",
                                         "extremely soused",
                                         "slightly plastered",
                                         "somewhat plastered",
                                         "plastered",
                                         "very plastered",
                                         "extremely plastered",
                                         "slightly blitzed",
                                         "somewhat blitzed",
                                         "blitzed",
                                         "very blitzed",
                                         "extremely blitzed",
                                         "slightly wasted",
                                         "somewhat wasted",
                                         "wasted",
                                         "very wasted",
                                         "extremely wasted"};
    
    /**
     * 23 words from the worst to the best alignment, with "neutral" at index 12 in the middle.
     */
    String[] alignLevels = new String[] {"damned",
                                         "demonic",
                                         "beastly",
                                         "malevolent",
                                         "evil",
                                         "foul",
                                         "nasty",
                                         "wicked",
                                         "sinister",
                                         "unsympathetic",
                                         "untrustworthy",
                                         "disagreeable",
                                         "neutral",
                                         "agreeable",
                                         "trustworthy",
                                         "sympathetic",
                                         "nice",
                                         "sweet",
                                         "good",
                                         "devout",
                                         "blessed",
                                         "saintly",
                                         "holy"};
    
    /**
     * A vitals round with no load line sets this bar back to 0 through checkEncumb.
     */
    String[] encumberanceLevels = new String[] {"lightly burdened", 
                                                "burdened",
                                                "encumbered",
                                                "heavily loaded",
                                                "over taxed",
                                                "collapsing under your load"};
    
    /**
     * Row k of levels feeds bar k: the order must match the labels array in the vitals painter and
     * the indexes parseOut passes to findVal, 0 for health through 8 for encumbrance.
     */
    String[][] levels = {healthLevels, 
                         manaLevels, 
                         panicLevels, 
                         fatigueLevels, 
                         stuffedLevels, 
                         soakedLevels, 
                         intoxLevels, 
                         alignLevels, 
                         encumberanceLevels};
    
    /**
     * One word index per row of levels, written by findVal and read by the vitals painter; each
     * starts at 0, an empty bar.
     */
    int[] levelVals = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    
    /**
     * Stat key to its word list; getType searches it to learn which stat a word belongs to.
     */
    HashMap<String, String[]> statLevels = new HashMap<String, String[]>();
    
    /**
     * Stat key to column and switch index 0 to 5; an unknown key takes the default -1 in the
     * meditate capture.
     */
    HashMap<String, Integer> statLookUp = new HashMap<String, Integer>();
    
    /**
     * Proximity word from a meditate reply to its index in proximityPercents.
     */
    HashMap<String, Integer> statProximityLookUp = new HashMap<String, Integer>();
    
    /**
     * Keys equal the levelIncrement values the meditate capture stores.
     */
    HashMap<String, Integer> playerLevelLookUp = new HashMap<String, Integer>();
    
    /**
     * Measured in each profile paint from the Graphics it is given.
     */
    FontMetrics fmHeader, 
                fmData;
    
    /**
     * Profile colours: regText for values, topHeadText for headings, graphs for the progress bars.
     */
    Color regText = new Color(220, 220, 40), 
          topHeadText = new Color(200, 200, 200), 
          headText = new Color(60, 30, 30), 
          borders = new Color(120,  90,  60),
          graphs = new Color(120, 120, 220);
    
    /**
     * topHeader and topData are the fonts measured and drawn in both profile tables.
     */
    Font topData    = new Font("Serif", Font.BOLD, 14), 
         topHeader  = new Font("Sans Serif", Font.PLAIN, 12), 
         bottomHeader = new Font("Serif", Font.PLAIN, 12), 
         bottomData = new Font("Sans Serif", Font.PLAIN, 12);
    
    /**
     * Layout values rewritten by every profile paint, first for the top table and then again for
     * the bottom one.
     */
    int panelWidth = 0, 
        panelHeight = 0, 
        spaceWidth = 0, 
        marginWidth = 0, 
        lineTextWidth = 0;
    
    /**
     * Measured widths of topHeaders and topStrings, index for index.
     */
    int[] topHeaderWidths = new int[6], 
          topStringWidths = new int[6];
    
    /**
     * Heading of each top value; topStrings follows the same order.
     */
    String[] topHeaders = {
        "player name", 
        "gender/race",
        "minimum deaths",
        "brute rating",
        "level",
        "age"};
    
    /**
     * Built by displayPlayerProfile before the frame is shown; the painter reads it on each
     * repaint.
     */
    String[] topStrings;
    
    /**
     * Headings of the seven bottom columns; those with a space are drawn on two rows.
     */
    String[] bottomHeaders = {"stat", 
                              "current level", 
                              "stat level", 
                              "max level", 
                              "progress to", 
                              "next level", 
                              "prefs"};
    
    /**
     * Width each heading needs: the wider word of a two-word heading, except "progress to", which
     * is measured whole.
     */
    int[] bottomHeaderWidths = new int[bottomHeaders.length];
    
    /**
     * Indexed [column][row]: row 0 is the heading and rows 1 to 6 the stats str to dis; a column's
     * span is its widest entry.
     */
    int[][] bottomWidths = new int[7][7];
    
    /**
     * Same layout as bottomWidths; column 4 holds only its heading because its rows are drawn as
     * bars.
     */
    String[][] bottomStrings = new String[7][];
    
    
    
    /**
     * Builds the main window, loads saved players and notes, and defines the read and write loops
     * without starting them; main starts them later. With no saved player, a modal login dialog
     * blocks here until it is submitted.
     */
    zaldaDor(){
        
        setTitle("zaldaDor");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setMinimumSize(new Dimension(600, 350));
        setPreferredSize(new Dimension(600, 550));
        
        // Children stack top to bottom in the order they are added further down: top bar, output,
        // input line, vitals, button row.
        cPane = (JComponent)getContentPane();
        cPane.setBackground(Color.white);
        cPane.setLayout(new BoxLayout(cPane, BoxLayout.Y_AXIS));
        
        lPane = new JLayeredPane();
        
        // doAction and the action editors reach the two macro lists through these keys.
        actionLists.put("actions", actionArrayLists);
        actionLists.put("paths", pathArrayLists);
        
        // Black background, fixed-width font and no wrapping, so server text keeps its columns.
        mwTArea = new JTextArea(35, 80);
        mwTArea.setEditable(false);
        mwTArea.setBackground(Color.black);
        mwTArea.setForeground(Color.white);
        mwTArea.setFont(new Font("Monospace", Font.PLAIN, 12));
        mwTArea.setLineWrap(false);
        mwPane = new JScrollPane(mwTArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
        usrInput = new JTextField(80);
        usrInput.setForeground(Color.black);
        // Enter in this field is handled by keyPressed.
        usrInput.addKeyListener(this);
        
        // Paints the nine vitals bars in three columns of three, each with its label, a white
        // track, a coloured fill and eleven tick lines.
        vitals = new JPanel() {
            public void paintComponent(Graphics g) {
                String[] labels = new String[]{
                    "health", 
                    "mana", 
                    "panic", 
                    "fatigue", 
                    "stuffed", 
                    "soaked", 
                    "intox", 
                    "align",
                    "encumb"};
                
                int labelXPos = 4, 
                    labelYPos = 0, 
                    hMargin = 2, 
                    vMargin = 8, 
                    margin = 40;
                
                int[] labelWidths = new int[9];
                
                int width, 
                    longestLabelLen = 0;
                
                int barY;
                
                // The bar width below is taken from this width while longestLabelLen is still 0,
                // so a 600-pixel pane gives (600 - 160 - 0 - 4) / 3 = 145 pixels per bar.
                width = cPane.getWidth();
                
                // Width of the progress bar (just making sure it's a whole number).
                zaldaDor.this.barWidth = (width - (margin * 4) - longestLabelLen * 3 - (hMargin * 2)) / 3;
                
                labelYPos = 20;
                
                // Bars take the height of this font, so bars and labels share a row height.
                g.setFont(new Font("Monospace", Font.PLAIN, 14));
                FontMetrics fm = g.getFontMetrics();
                int barHeight = fm.getHeight();
                barY = vMargin;
                
                // Compare all of the strings in labels and find the longest.
                for(int i = 0; i < labels.length; i++){
                    // The widest label sets the offset where every bar in a column starts.
                    labelWidths[i] = fm.stringWidth(labels[i]);
                    if(fm.stringWidth(labels[i]) > longestLabelLen){
                        longestLabelLen = fm.stringWidth(labels[i]);
                    }
                }
                
                int i = 0;
                
                //Start iterating through all of the strings in labels.
                while(i < labels.length){
                    // tempX walks the label index down one column while tempPos counts its rows.
                    int tempPos = 1, tempX = i;
                    
                    synchronized(this){
                        
                        // Three progress bars per column: count up until the counter reaches 4.
                        while(tempPos++ % 4 != 0){
                            
                            // The inner loop runs three times: tempPos is 1, 2 and 3 when tested
                            // true and 4 when it stops, so labels i, i + 1 and i + 2 share a
                            // column.
                            g.drawString(labels[tempX++], labelXPos, labelYPos);
                            
                            labelXPos += longestLabelLen;
                            
                            g.setColor(Color.white);
                            
                            // White track over the full bar width, so the unfilled part shows
                            // white.
                            g.fillRect(labelXPos, barY, Math.round(barWidth), barHeight - 2);
                            
                            // Fill fraction = (word index + 1) / list length, with the + 1 dropped
                            // at index 0 by getFigure. With barWidth 145, health "very hurt"
                            // (index 5 of 11) gives 145 * 6 / 11 = 79.09, rounded to 79; "feeling
                            // very well" (index 10) fills all 145.
                            barLength = Math.round(barWidth * ((levelVals[tempX - 1] + getFigure(i, tempX - 1)) / levels[tempX - 1].length ));
                            
                            // Health, mana, panic, fatigue and encumbrance get a colour from
                            // getColor, which reads the barLength just set; the other four are
                            // grey.
                            if(labels[tempX - 1].equals("health") || labels[tempX - 1].equals("mana") || labels[tempX - 1].equals("panic") || labels[tempX - 1].equals("fatigue") || labels[tempX - 1].equals("encumb")){
                                g.setColor(getColor(labels[tempX - 1]));
                            } else {
                                // Augment: add color for meters corresponding to other variables.
                                g.setColor(new Color(160, 160, 160));
                            }
                            
                            g.fillRect(labelXPos, barY, (int)barLength, barHeight - 2);
                            
                            g.setColor(Color.black);
                            
                            int tempPosX = labelXPos;
                            
                            // Eleven lines at tenths of the width mark 0 to 100 percent; with
                            // barWidth 145 the step is 14, so the last line sits at 140.
                            for(int k = 0; k < 11; k++){
                                g.drawLine(tempPosX, barY, tempPosX, barY + barHeight - 2);
                                tempPosX += zaldaDor.this.barWidth / 10;
                            }
                            
                            // Back to the label start so the next row's label lines up under this
                            // one.
                            labelXPos -= longestLabelLen;
                            
                            labelYPos += barHeight + 5;
                            
                            barY += barHeight + 5;
                        }
                    }   
                    
                    // i jumps to the first label of the next column.
                    i = tempX;
                    
                    barY = 0 + vMargin;
                    labelYPos = 20;
                    // The next column starts after this column's label and bar.
                    labelXPos += longestLabelLen + zaldaDor.this.barWidth;
                    
                }
                
                // Green frame around the panel, sized to its 130-pixel preferred height.
                g.setColor(Color.green);
                g.fillRect(2, 2, width, 2);
                g.fillRect(2, 2, 2, 128);
                g.fillRect(2, 128, width, 2);
                g.fillRect(width - 2, 2, 2, 128);
                
                g.setColor(Color.black);
                
            }
            
        };
        
        
        vitals.setPreferredSize(new Dimension(600, 130));
        Border border = BorderFactory.createRaisedBevelBorder();
        vitals.setBorder(border);
        
        // The button texts serve as commands: "connect", "Tools" and "Players" are matched in
        // actionPerformed.
        Connect    = new JButton("connect");
        Connect.addActionListener(this);
        Tools    = new JButton("Tools");
        Tools.addActionListener(this);
        Players    = new JButton("Players");
        Players.addActionListener(this);
        
        connected = new JPanel();
        Connect.setBounds(2, 0, Math.round(getWidth() / 5), 36);
        
        // connectedTime shows the clock thread's hour:min:sec.
        conLabel = new JLabel("connected", SwingConstants.CENTER);
        connectedTime = new JLabel("0:0:0", SwingConstants.CENTER);
        connected.setLayout(new GridLayout(2, 1));
        connected.add(conLabel);
        connected.add(connectedTime);
        connected.setBounds(2, 0, Math.round(getWidth() / 5), 36);
        
        gameUp     = new JPanel();
        gameUp.setLayout(new GridLayout(2, 1));
        // Filled in by the date capture in parseOut.
        gameMem    = new JLabel("memory", SwingConstants.CENTER) ;
        gameUpTime = new JLabel("uptime", SwingConstants.CENTER);
        gameUp.add(gameMem);
        gameUp.add(gameUpTime);
        
        // Each menu gets its edit item and a separator first; setToolsMenu appends the numbered
        // entries after them.
        Triggers = new JMenu("Triggers");
        edit_trig = new JMenuItem("edit triggers");
        edit_trig.addActionListener(this);
        Triggers.add(edit_trig);
        Triggers.addSeparator();
        Actions = new JMenu("Actions");
        edit_act = new JMenuItem("edit actions");
        edit_act.addActionListener(this);
        Actions.add(edit_act);
        Actions.addSeparator();
        Paths = new JMenu("Paths");
        edit_path = new JMenuItem("edit paths");
        edit_path.addActionListener(this);
        Paths.add(edit_path);
        Paths.addSeparator();
        AutoComs = new JMenu("Auto Coms");
        edit_auto = new JMenuItem("edit auto_commands");
        edit_auto.addActionListener(this);
        AutoComs.add(edit_auto);
        AutoComs.addSeparator();
        
        // Its listener is added at the end of setPlayerMenu; its text is its command.
        add_player = new JMenuItem("add player");
        
        tm = new JPopupMenu("Tools");
        
        tm.add(Triggers);
        tm.add(Actions);
        tm.add(Paths);
        tm.add(AutoComs);
        
        // A missing file keeps the empty default; any read failure is printed and leaves whatever
        // was assigned before it.
        try{
            if(playersDat.exists() == true){
                ois = new ObjectInputStream(new FileInputStream(playersDat));
                players = (ArrayList)ois.readObject();
                ois.close();
            }
            
            if(notesDat.exists() == true){
                ois = new ObjectInputStream(new FileInputStream(notesDat));
                playerNotes = (HashMap)ois.readObject();
                ois.close();
            }
        } catch (Exception ex){System.err.println("readObject exception: " + ex.getMessage());}
        
        pm = new JPopupMenu("Players");
        tp = new JPopupMenu("Current Player");
        
        // The first saved player becomes current. With none, doDialogue opens a modal dialog and
        // returns only after it is hidden, which the "Submit" command does after creating and
        // saving the player.
        if(players != null && players.size() > 0){
            thisPlayer = players.get(0);
            setThisPlayerMenu();
        } else if(thisPlayer == null){
            doDialogue("Enter Login Information", "character: ", "password: ", "Submit");
            setThisPlayerMenu();
        }
        
        currentPlayer = new JPanel();
        currentPlayer.setLayout(new GridLayout(2, 1));
        currentPlayer.addMouseListener(this);
        
        // The labels show placeholders until a player exists and its look capture has set gender
        // and race.
        if(thisPlayer != null){
            playerName = new JLabel(thisPlayer.name, SwingConstants.CENTER);
        } else {
            playerName = new JLabel("player", SwingConstants.CENTER);
        }
        
        if(thisPlayer != null && thisPlayer.gender != null){
            playerGenderRace = new JLabel(thisPlayer.gender + " " + thisPlayer.race, SwingConstants.CENTER);
        } else {
            playerGenderRace = new JLabel(" ");
        }
        playerGenderRace.setBackground(new Color(220, 30, 30));
        currentPlayer.setPreferredSize(new Dimension(120, 30));
        currentPlayer.add(playerName);
        currentPlayer.add(playerGenderRace);
        
        // connected starts below Connect; a successful connect swaps the two layers.
        lPane.add(connected, new Integer(200));
        lPane.add(Connect, new Integer(300));
        //add layered pane here and buttonPanel as bottom panel
        topBar = new JPanel();
        // Five equal cells: connect area, server uptime and memory, current player, Tools,
        // Players.
        topBar.setLayout(new GridLayout(1, 5));
        topBar.add(lPane);
        topBar.add(gameUp);
        topBar.add(currentPlayer);
        topBar.add(Tools);
        topBar.add(Players);
        
        //initialize buttons for user names
        numUsers   = new JLabel("");
        // wimpy stays empty until the wimpy reply or a "wimpy" command fills it.
        preWimpy   = new JLabel("wimpy:", SwingConstants.CENTER);
        wimpy      = new JLabel("");
        spaceLabel = new JLabel("   ");         
        wimpyPanel = new JPanel();
        wimpyPanel.setLayout(new GridLayout(2, 1));
        wimpyPanel.add(preWimpy);
        wimpyPanel.add(wimpy);
        
        // The update command rebuilds this panel from the wimpy panel, spaceLabel, numUsers and
        // the tell buttons.
        buttonPanel = new JPanel();
        buttonPanel.add(wimpyPanel);
        buttonPanel.add(spaceLabel);
        buttonPanel.add(numUsers);
        
        // Write loop: spins without sleeping and acts only when connected and usrInLine holds a
        // line from keyPressed. Lines starting with "profile", a valid "$" shortcut or "wimpy "
        // are handled here first; the "profile" and valid "$" lines are not sent to the server.
        mwWrite = new Thread(){
            
           public void run(){
               while(true){
                   if(doConn == true && socket != null && usrInLine != null){
                       
                       // Player profile trigger:
                       if(usrInLine.indexOf("profile") == 0){
                           // Prints the captured profile fields into the output area.
                           listProfile();
                       } else if(usrInLine.indexOf("$") == 0 && usrInLine.length() > 2 && usrInLine.charAt(2) >= '1' && usrInLine.charAt(2) <= '9' && matchCode(usrInLine.charAt(1))){
                           
                           // Macro shortcut: "$", a code letter (a, c, p or t) and one to three
                           // digits, the first 1 to 9. "$a3" runs entry 3 of the Actions menu, which
                           // is item 4, because items 0 and 1 are the "edit" item and its separator.
                           // Any other ending leaves actNum empty.
                           actCode = usrInLine.substring(1, 2);
                           actNum = "";
                           if(usrInLine.length() == 3){
                               actNum = usrInLine.substring(2, 3);
                           } else if(usrInLine.length() == 4 && (usrInLine.charAt(3) >= '0' && usrInLine.charAt(3) <= '9')){
                               actNum = usrInLine.substring(2, 4);
                           } else if(usrInLine.length() == 5 && (usrInLine.charAt(3) >= '0' && usrInLine.charAt(3) <= '9') && (usrInLine.charAt(4) >= '0' && usrInLine.charAt(4) <= '9')){
                               actNum = usrInLine.substring(2, 5);
                           }
                           
                           
                           String name = "";
                           
                           // This switch taps into ActionThread's doAction to run the macro picked by its code letter and number in one of the 4 tool menus.
                           // An empty actNum or a number past the menu's last entry runs nothing.
                           try{
                               // Letters map to menus: a to Actions, c to AutoComs, p to Paths, t
                               // to Triggers; type is the word ac.doAction receives.
                               switch(actCode.charAt(0)){
                               
                                   case 'a':    type = "actions";
                                       JMenuItem action = Actions.getItem(Integer.parseInt(actNum) + 1);
                                       // Menu text is "<n> <name>", so cutting the number and one
                                       // space leaves the name: "3 kill" with actNum "3" gives
                                       // "kill".
                                       name = action.getText().substring(actNum.length() + 1, action.getText().length());
                                       ac.doAction(type, name, action);
                                       break;
                                   case 'c':    type = "auto_commands";
                                       JMenuItem autoCom = AutoComs.getItem(Integer.parseInt(actNum) + 1);
                                       // A switched-on auto command shows " +" after its name, so
                                       // the name ends before that: "2 guard +" gives "guard".
                                       if(autoCom.getText().indexOf("+") > -1){
                                           name = autoCom.getText().substring(actNum.length() + 1, autoCom.getText().indexOf("+") - 1);
                                       } else if(autoCom.getText().indexOf("+") == -1){
                                           name = autoCom.getText().substring(actNum.length() + 1, autoCom.getText().length());
                                       }
                                       ac.doAction(type, name, autoCom);
                                       break;
                                   case 'p':    type = "paths";
                                       JMenuItem path = Paths.getItem(Integer.parseInt(actNum) + 1);
                                       name = path.getText().substring(actNum.length() + 1, path.getText().length());
                                       ac.doAction(type, name, path);
                                       break;
                                   case 't':    type = "triggers";
                                       JMenuItem trigger = Triggers.getItem(Integer.parseInt(actNum) + 1);
                                       if(trigger.getText().indexOf("+") > -1){
                                           // A switched-on trigger's text ends in " +", which the
                                           // last two characters cover: "1 greet +" gives "greet".
                                           name = trigger.getText().substring(actNum.length() + 1, trigger.getText().length() - 2);
                                       } else if(trigger.getText().indexOf("+") == -1){
                                           name = trigger.getText().substring(actNum.length() + 1, trigger.getText().length());
                                       }
                                       ac.doAction(type, name, trigger);
                                       break;
                               }
                           } catch(NumberFormatException | ArrayIndexOutOfBoundsException ex){
                               System.err.println("no entry for " + usrInLine);
                           }
                       } else if(usrInLine.indexOf("wimpy ") == 0){
                           
                           // binarySearch needs sorted input, so a sorted copy is searched while
                           // healthLevels keeps its order for the colour choice below.
                           String[] tempHealLevels = healthLevels.clone();
                           Arrays.sort(tempHealLevels);
                           
                           // Everything after the first space: "wimpy very hurt" gives "very
                           // hurt".
                           String tempWimpyStr = usrInLine.substring(usrInLine.indexOf(" ") + 1, usrInLine.length());
                           
                           // Only a known health word is kept; anything else leaves wimpyStr as it
                           // was.
                           if(Arrays.binarySearch(tempHealLevels, tempWimpyStr) >= 0){
                               
                               wimpyStr = tempWimpyStr;
                               
                               // Runs the update command so buttonPanel is rebuilt around the
                               // wimpy panel.
                               actionPerformed(new ActionEvent(users, 0, "update"));
                           }
                           // The old label is replaced: the two lowest levels show red, the next
                           // two their own colours, and any higher level blue with its own text.
                           wimpyPanel.remove(wimpy);
                           
                           for(int i = 0; i < healthLevels.length; i++){
                               if(healthLevels[i].equals(wimpyStr)){
                                   if(i == 0){
                                       wimpy = new JLabel("<html><font color=red>at death's door</font></html>");
                                   } else if(i == 1){
                                       wimpy = new JLabel("<html><font color=red>barely alive</font></html>");
                                   } else if(i == 2){
                                       wimpy = new JLabel("<html><font color=ff8c00>terribly hurt</font></html>");
                                   } else if(i == 3){
                                       wimpy = new JLabel("<html><font color=dddd00>in a very bad shape</font></html>");
                                   } else if(i >= 4){
                                       wimpy = new JLabel("<html><font color=blue>" + wimpyStr + "</font></html>");
                                   }
                                   wimpyPanel.add(preWimpy);
                                   wimpyPanel.add(wimpy);
                                   wimpyPanel.validate();
                                   break;
                               }
                           }
                           // The wimpy command goes to the server whether or not the local word
                           // was accepted.
                           writeToOut(usrInLine);
                       } else {
                           // The meditate capture starts before the command goes out, so that a
                           // quick answer is captured and the capture ends with it.
                           if(usrInLine.indexOf("meditate") == 0){
                               medCapture = true;
                           }
                           writeToOut(usrInLine);
                       }
                       
                       // After "quit" the loops stop polling and the connect button comes back on
                       // top.
                       if(usrInLine.indexOf("quit") == 0){
                           doConn = false;
                           loggedIn = false;
                           lPane.setLayer(Connect, 300);
                           lPane.setLayer(connected, 100);
                       }
                       
                       // Clearing usrInLine marks the line as taken, so the loop does not send it
                       // again.
                       usrInLine = null;
                       usrInput.setText(null);
                       try{
                       // A value past the maximum is clamped by the scroll model, which puts the
                       // view at the bottom.
                       mwPane.getVerticalScrollBar().setValue(mwPane.getVerticalScrollBar().getMaximum() + 15);
                       } catch(Exception e){
                           System.err.println("Scrolling exception. Ignoring.");
                       }
                   } 
               }
           }
        };
        
        // Read loop: while connected, collects one line of bytes, turns it into a String and
        // passes it to parseOut on this thread.
        mwRead = new Thread(){
            
            public void run(){
                while(true) {
                    // Spins without sleeping while disconnected.
                    if(doConn == true && socket != null){
                        try {
                            gameOutLine = "";
                            // Stops at LF and at byte 249, drops byte 255, and keeps printable
                            // ASCII (32 to 126) and CR, so "Hi\r\n" is stored as "Hi\r" and
                            // reaches parseOut as "Hi\r\n" once "\n" is added below.
                            while((byteRed = in.read()) != -1) {
                                if(byteRed == 10) break;
                                if(byteRed == 255) continue;
                                if(byteRed == 249) break; //END OF LINE MARKER
                                if(byteRed > 31 && byteRed < 127) bytesRed[bytesStored++] = (byte)byteRed;
                                else if(byteRed == 13) bytesRed[bytesStored++] = (byte)byteRed; //CARRIAGE RETURN
                                else if(byteRed == 10) bytesRed[bytesStored++] = (byte)byteRed; //LINE FEED
                                if(bytesStored >= bytesRed.length) break; //BUFFER FULL: hand over what has been read so far
                            }
                            
                            // bytesStored is the number of bytes stored so far; it goes back to 0
                            // after the line is parsed.
                            gameOutLine = new String(bytesRed, 0, bytesStored);
                            // At the end of the stream the server has closed the connection.
                            if(byteRed == -1) disconnectSocket();
                        } catch(IOException ie) {
                            // gameOutLine stays "" when reading fails, so parseOut then gets a
                            // bare "\n".
                            System.err.println("couldn't read from " + "in.");
                            disconnectSocket();
                        }
                        
                        // Every line handed on ends in "\n", so when the server sends CR LF the
                        // captures that cut 3 characters drop a final ".", CR and LF.
                        gameOutLine = gameOutLine + "\n";
                        
                        // outputTimer counts clock seconds since the last line arrived.
                        outputTimer = 0;
                        
                        parseOut(gameOutLine);
                        
                        // Nulled only after parsing: the logging calls inside parseOut read this
                        // field, so it must stay set until parseOut returns.
                        gameOutLine = null;
                        // Reset for the next line; the next read starts writing at index 0 of a
                        // fresh array.
                        bytesStored = 0;
                        bytesRed = new byte[1200];
                        
                    }  
                }
            }   
        };
        
        
        cPane.add(topBar);
        cPane.add(mwPane);      
        cPane.add(usrInput); 
        cPane.add(vitals);
        cPane.add(buttonPanel);
        
        pack();
        
        // Keys are the short stat names used by statNames and returned by getType.
        statLevels.put("str", strLevels);
        statLevels.put("dex", dexLevels);
        statLevels.put("con", conLevels);
        statLevels.put("int", intLevels);
        statLevels.put("wis", wisLevels);
        statLevels.put("dis", disLevels);
        
        statLookUp.put("str", 0);
        statLookUp.put("dex", 1);
        statLookUp.put("con", 2);
        statLookUp.put("int", 3);
        statLookUp.put("wis", 4);
        statLookUp.put("dis", 5);
        
        // Index into proximityPercents: "very close to" gives 4, or 0.83 of a bar.
        statProximityLookUp.put("very far from",  0);
        statProximityLookUp.put("far from",       1);
        statProximityLookUp.put("halfway to",     2);
        statProximityLookUp.put("close to",       3);
        statProximityLookUp.put("very close to",  4);
        
        playerLevelLookUp.put("just passed",   0);
        playerLevelLookUp.put("far from",      1);
        playerLevelLookUp.put("about halfway", 2);
        playerLevelLookUp.put("over halfway",  3);
        playerLevelLookUp.put("close to",      4);
        playerLevelLookUp.put("almost at",     5);
        playerLevelLookUp.put("highest level", 6);
        
        this.setLocationRelativeTo(null);  
        
        setVisible(true);
    }
    
    /**
     * Startup order matters: the frame first, which may block on the login dialog, then ActionsIO,
     * whose read thread is joined before setToolsMenu builds numbered entries from the frame's
     * maps and lists. ac is assigned before the write thread starts, because "$" shortcuts call
     * ac.doAction from that thread.
     */
    public static void main(String[] args){
        zaldaDor mw = new zaldaDor();
        
        ActionsIO aio;
        
        aio = new ActionsIO("zaldador", mw);
        
        try{
            aio.readThread.join();
        } catch(InterruptedException e){
            System.err.println("join interrupted.");
        }
        
        mw.setToolsMenu();
        
        mw.setPlayerMenu();
        
        mw.ac = new ActionThread(mw);
        mw.ac.start();
        mw.mwRead.start();
        mw.mwWrite.start();
    }
    
    /**
     * True for the four "$" shortcut letters a, c, p and t; any other letter makes the "$" line an
     * ordinary command.
     */
    boolean matchCode(char c){
        boolean codeMatched = false;
        
        if(c == 'a') codeMatched = true;
        else if(c == 'c') codeMatched = true;
        else if(c == 'p') codeMatched = true;
        else if(c == 't') codeMatched = true;
        
        return codeMatched;
    }
    
    /**
     * Called from the write thread, the read thread (login replies and trigger responses) and the
     * clock thread; the lock keeps one println at a time. With no connection out is null, and the
     * resulting exception is printed.
     */
    synchronized void writeToOut(String s){
        try{
            out.println(s);
        } catch(Exception e){
            System.err.println("Couldn't write to out." + e.getMessage());
        }
    }
    
    /**
     * Dumps the current player's captured fields, then those of players.get(0), into the output
     * area. Each proximity line maps the word through statProximityLookUp, so "close to" prints
     * 0.67; a stat not yet captured unboxes a null index, throws, and ends that block early.
     */
    void listProfile(){
        mwTArea.append("initStats and initLook values: " + initStats + " " + initLook + "\n");
        mwTArea.append(thisPlayer.name + "\n");
        mwTArea.append(thisPlayer.gender + "\n");
        mwTArea.append(thisPlayer.race + "\n");
        mwTArea.append(thisPlayer.hairEyesRace + "\n");
        mwTArea.append(thisPlayer.str + "\n");
        mwTArea.append(thisPlayer.dex + "\n");
        mwTArea.append(thisPlayer.con + "\n");
        mwTArea.append(thisPlayer.statInt + "\n");
        mwTArea.append(thisPlayer.wis + "\n");
        mwTArea.append(thisPlayer.dis + "\n");
        mwTArea.append(thisPlayer.brute + "\n");
        mwTArea.append(thisPlayer.appearance + "\n");
        mwTArea.append(thisPlayer.deaths + "\n");
        mwTArea.append(thisPlayer.level + "\n");
        mwTArea.append(thisPlayer.title + "\n");
        
        try{
            mwTArea.append(proximityPercents[statProximityLookUp.get(thisPlayer.StrIncrement)] + "\n");
            mwTArea.append(proximityPercents[statProximityLookUp.get(thisPlayer.DexIncrement)] + "\n");
            mwTArea.append(proximityPercents[statProximityLookUp.get(thisPlayer.ConIncrement)] + "\n");
            mwTArea.append(proximityPercents[statProximityLookUp.get(thisPlayer.IntIncrement)] + "\n");
            mwTArea.append(proximityPercents[statProximityLookUp.get(thisPlayer.WisIncrement)] + "\n");
            mwTArea.append(proximityPercents[statProximityLookUp.get(thisPlayer.DisIncrement)] + "\n");
        } catch(NullPointerException npe){
            System.err.println("npe for player statincrement.");
        }
        
        mwTArea.append("\n\nNow similar fields from players(0):\n\n");
        
        mwTArea.append(players.get(0).name + "\n");
        mwTArea.append(players.get(0).gender + "\n");
        mwTArea.append(players.get(0).race + "\n");
        mwTArea.append(players.get(0).hairEyesRace + "\n");
        mwTArea.append(players.get(0).str + "\n");
        mwTArea.append(players.get(0).dex + "\n");
        mwTArea.append(players.get(0).con + "\n");
        mwTArea.append(players.get(0).statInt + "\n");
        mwTArea.append(players.get(0).wis + "\n");
        mwTArea.append(players.get(0).dis + "\n");
        mwTArea.append(players.get(0).brute + "\n");
        mwTArea.append(players.get(0).appearance + "\n");
        mwTArea.append(players.get(0).deaths + "\n");
        mwTArea.append(players.get(0).level + "\n");
        mwTArea.append(players.get(0).title + "\n");
        
        try{
            mwTArea.append(proximityPercents[statProximityLookUp.get(players.get(0).StrIncrement)] + "\n");
            mwTArea.append(proximityPercents[statProximityLookUp.get(players.get(0).DexIncrement)] + "\n");
            mwTArea.append(proximityPercents[statProximityLookUp.get(players.get(0).ConIncrement)] + "\n");
            mwTArea.append(proximityPercents[statProximityLookUp.get(players.get(0).IntIncrement)] + "\n");
            mwTArea.append(proximityPercents[statProximityLookUp.get(players.get(0).WisIncrement)] + "\n");
            mwTArea.append(proximityPercents[statProximityLookUp.get(players.get(0).DisIncrement)] + "\n");
        } catch(NullPointerException npe){
            System.err.println("npe for player statincrement.");
        }
        
    }
    
    /**
     * Builds pm: "add player", a separator, then a submenu for each saved player from index 1,
     * since index 0 is the current player and has tp. Each submenu holds the player items except
     * "log session" and ends with its note pad, which notePad expects to be last.
     */
    void setPlayerMenu(){
        pm.add(add_player);
        pm.addSeparator();
        
        // Populate the Player (pm) menu with all players other than the first player.
        for(int i = 1; i < players.size(); i++){
            String playerName = players.get(i).name;
            JMenu player = new JMenu(playerName);
            
            // Iterate through the playerMenuItems creating and adding JMenuItems to the player menu.
            for(String menuItem : playerMenuItems){
                JMenuItem miPlayer = null;
                
                // delete gets "delete:<name>" and show profile "profile:<name>"; the other items
                // keep their text as command and act on the current player.
                if(menuItem.equals("delete player")){
                    miPlayer = new JMenuItem(menuItem);
                    miPlayer.setActionCommand("delete:" + player.getText());
                    miPlayer.addActionListener(this);
                } else {
                    if(menuItem.equals("log session")){
                        continue;
                    } else {
                        miPlayer = new JMenuItem(menuItem);
                        miPlayer.addActionListener(this);
                        
                        if(menuItem.equals("show profile")){
                            miPlayer.setActionCommand("profile:" + playerName);
                        }
                    }
                }
                player.add(miPlayer);
            }
            
            // Begin attaching the notepad JMenu, with its submenu of notepad entries for each player.
            JMenu notepad = new JMenu("note pad");
            edit_note = new JMenuItem("edit note");
            edit_note.addActionListener(this);
            edit_note.setActionCommand("editnotes:" + playerName);
            notepad.add(edit_note);
            
            notepad.addSeparator();
            
            // One item per saved note, with the command "readnote:<player>:<title>".
            if(playerNotes.get(playerName) != null){
                for(String entry : playerNotes.get(playerName).keySet()){
                    JMenuItem note = new JMenuItem(entry);
                    note.addActionListener(this);
                    note.setActionCommand("readnote:" + playerName + ":" + entry);
                    notepad.add(note);
                }
            }
            
            player.add(notepad);
            
            // Add the player menu to the pm (player) menu.
            pm.add(player);
        }
        
        // main calls this method once, so the listener is added once.
        add_player.addActionListener(this);  
    }
    
    /**
     * Builds tp for the current player: a change-player submenu listing players from index 1 with
     * commands "changeP:<name>", every player item except "delete player", and the note pad last.
     * thisPlayer must be set.
     */
    void setThisPlayerMenu(){
        for(int i = 1; i < players.size(); i++){
            JMenuItem pCh = new JMenuItem(players.get(i).name);
            pCh.addActionListener(this);
            pCh.setActionCommand("changeP:" + (players.get(i).name));
            ChangePlayer.add(pCh);
        }
        tp.add(ChangePlayer);
        
        for(String menuItem : playerMenuItems){
            if(!menuItem.equals("delete player")){
                JMenuItem miPlayer = new JMenuItem(menuItem);
                miPlayer.addActionListener(this);
                
                if(menuItem.equals("show profile")){
                    miPlayer.setActionCommand("profile:" + (thisPlayer.name));
                }
                tp.add(miPlayer);
            }
        }
        
        JMenu notepad = new JMenu("note pad");
        edit_note = new JMenuItem("edit note");
        edit_note.addActionListener(this);
        edit_note.setActionCommand("editnotes:" + (thisPlayer.name));
        notepad.add(edit_note);
        
        notepad.addSeparator();
        
        if(playerNotes.get(thisPlayer.name) != null){
            for(String entry : playerNotes.get(thisPlayer.name).keySet()){
                JMenuItem note = new JMenuItem(entry);
                note.addActionListener(this);
                note.setActionCommand("readnote:" + thisPlayer.name + ":" + entry);
                notepad.add(note);
            }
        }
        
        tp.add(notepad);
    }
    
    /**
     * Appends numbered items after each menu's edit item and separator. Triggers and auto commands
     * follow the HashMap's key order, actions and paths their list order; these numbers are what
     * the "$" shortcuts use.
     */
    void setToolsMenu(){
        JMenuItem trig, auto, act, path;
        
        int trigNum = 0, autoNum = 0, actNum = 0, pathNum = 0;
        
        // Start adding the triggers from HashMap entries triggerHashMaps.
        for(Map.Entry triggerSet : triggerHashMaps.entrySet()){
            // Text "<n> <name>" and command "triggers:<name>"; the auto, action and path items
            // follow the same pattern with their own prefixes.
            trig = new JMenuItem("" + (++trigNum) + " " + triggerSet.getKey());
            trig.addActionListener(this);
            trig.setActionCommand("triggers:" + triggerSet.getKey());
            Triggers.add(trig);
        }
        
        // Similarly with the auto_commands.
        for(Map.Entry auto_commandSet : auto_commandHashMaps.entrySet()){
            auto = new JMenuItem("" + (++autoNum) + " " + auto_commandSet.getKey());
            auto.addActionListener(this);
            auto.setActionCommand("auto_commands:" + auto_commandSet.getKey());
            AutoComs.add(auto);
        }
        
        // ArrayLists holding the actions (actionNames) and paths (pathNames).
        for(String action : actionNames){
            act = new JMenuItem("" + (++actNum) + " " + action);
            act.addActionListener(this);
            // The "actions_" prefix lets actionPerformed's "acti" branch catch both actions and
            // paths and cut the type after it.
            act.setActionCommand("actions_actions" + ":" + action);
            Actions.add(act);
        }
        
        for(String pathName : pathNames){
            path = new JMenuItem("" + (++pathNum) + " " + pathName);
            path.addActionListener(this);
            path.setActionCommand("actions_paths" + ":" + pathName);
            Paths.add(path);
        }
        
    }
    
    /**
     * Rewrites players.dat with the whole list, creating the data folder on the first save; a
     * failure is only printed.
     */
    void writePlayers(){
        try{
            playersDat.getParentFile().mkdirs();
            oos = new ObjectOutputStream(new FileOutputStream(playersDat));
            oos.writeObject(players);
            oos.close();
        } catch(Exception ex) {
            System.err.println("writeObject exception: " + ex.getMessage());
        }
    }
    
    /**
     * Rewrites playerNotes.dat; it does not create the folder, so if the folder is missing the
     * failure is only printed.
     */
    void writeNotes(){
        try{
            oos = new ObjectOutputStream(new FileOutputStream(notesDat));
            oos.writeObject(playerNotes);
            oos.close();
        } catch(Exception ex) {
            System.err.println("writeObject (notesDat) exception: " + ex.getMessage());
        }
    }
    
    /**
     * The note pad of one player. For the current player it is the last component of tp, and for
     * the others the last item of their submenu in pm, where index 0 is "add player" and is
     * skipped. Null when pm has no submenu for the player.
     */
    JMenu notePad(String playerName){
        if(playerName.equals(thisPlayer.name)){
            return (JMenu)tp.getComponent(tp.getComponentCount() - 1);
        }
        
        for(int i = 1; i < pm.getComponentCount(); i++){
            if(pm.getComponent(i) instanceof JMenu && ((JMenu)pm.getComponent(i)).getText().equals(playerName)){
                JMenu tempMenu = (JMenu)pm.getComponent(i);
                return (JMenu)tempMenu.getItem(tempMenu.getItemCount() - 1);
            }
        }
        return null;
    }
    
    /*
     *
     * Next few methods should have a little abstraction done to minimize code duplication.
     *
     *
     */
    
    void openEditor(String type){
        
        // Opens a new editor window for one macro type: picker and name field on the left,
        // type-specific fields in the middle, delete, save and close buttons on the right. The
        // buttons carry "delete <type>:", "save <type>" and "close <type>", and the picker
        // "%%:<type>", all routed to actionPerformed. The title capitalises the type: "triggers"
        // gives "Triggers Editor".
        ActionEditor = new JFrame(type.substring(0, 1).toUpperCase() + type.substring(1, type.length()) + " Editor");
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.setMinimumSize(new Dimension(500, 350));
        this.setPreferredSize(new Dimension(500, 450));
        
        actCPane = (JComponent)getContentPane();
        actCPane.setBackground(Color.white);
        
        editSelect = new JPanel();
        editSelect.setLayout(new GridLayout(4, 1));
        
        editPane = new JPanel();
        editPane.setLayout(new BoxLayout(editPane, BoxLayout.Y_AXIS));
        
        buttonPane = new JPanel();
        buttonPane.setLayout(new GridLayout(3, 1));
        
        delete = new JButton("delete");
        delete.addActionListener(this);
        delete.setActionCommand("delete " + type + ":");
        
        save = new JButton("save");
        save.addActionListener(this);
        save.setActionCommand("save " + type);
        
        close = new JButton("close");
        close.addActionListener(this);
        close.setActionCommand("close " + type);
        
        newAction = new JTextField();
        actionEntries = new JComboBox();
        actionEntries.addItem("--select--");
        actionEntries.addActionListener(this);
        
        // Picker entries are the saved names of the chosen type.
        if(type.equals("actions")){
            for(String actEntry : actionNames.toArray(new String[1])){
                actionEntries.addItem(actEntry);
            }
            actionEntries.setActionCommand("%%" + ":" + "actions");
        } else if(type.equals("auto_commands")) {
            for(String autoEntry : auto_commandHashMaps.keySet().toArray(new String[1])){
                actionEntries.addItem(autoEntry);
            }
            actionEntries.setActionCommand("%%" + ":" + "auto_commands");
        } else if(type.equals("paths")) {
            for(String pathEntry : pathNames.toArray(new String[1])){
                actionEntries.addItem(pathEntry);
            }
            actionEntries.setActionCommand("%%" + ":" + "paths");
        } else if(type.equals("triggers")) {
            for(String trigEntry : triggerHashMaps.keySet().toArray(new String[1])){
                actionEntries.addItem(trigEntry);
            }
            actionEntries.setActionCommand("%%" + ":" + "triggers");
        }
        
        actionEntries.addActionListener(this);
        
        // Triggers use a phrase field and a response area, auto commands a command field and an
        // interval field, actions and paths only the text area; saving splits the area on commas
        // and line breaks.
        if(type.equals("triggers")){
            editField0Lab = new JLabel("trigger phrase");
            editField0 = new JTextField();
            editField1Lab = new JLabel("response");
            editAction = new JTextArea(8, 36);
            editAction.setLineWrap(true);
            actScrollPane = new JScrollPane(editAction, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            editPane.add(editField0Lab);
            editPane.add(editField0);
            editPane.add(editField1Lab);
            editPane.add(actScrollPane);
        } else if(type.equals("auto_commands")){
            editField0Lab = new JLabel("automated command");
            editField0 = new JTextField();
            editField1Lab = new JLabel("interval in seconds");
            editField1 = new JTextField();
            actScrollPane = new JScrollPane(editAction, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            editPane.add(editField0Lab);
            editPane.add(editField0);
            editPane.add(editField1Lab);
            editPane.add(editField1);
        } else {
            editAction = new JTextArea(8, 36);
            editAction.setLineWrap(true);
            actScrollPane = new JScrollPane(editAction, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            editPane.add(actScrollPane);
        }
        
        // The type without its last letter names one entry: "paths" gives "new path name".
        newActLab = new JLabel("new " + type.substring(0, type.length() - 1) + " name");
        actEdLab  = new JLabel("select " + type.substring(0, type.length() - 1));
        titleBar  = new JLabel("edit " + type.substring(0, type.length() - 1));
        
        editSelect.add(actEdLab);
        editSelect.add(actionEntries);
        editSelect.add(newActLab);
        editSelect.add(newAction);
        
        buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));
        buttonPane.add(delete);
        buttonPane.add(save);
        buttonPane.add(close);
        
        ActionEditor.add(titleBar, BorderLayout.PAGE_START);
        ActionEditor.add(editPane, BorderLayout.CENTER);
        ActionEditor.add(editSelect, BorderLayout.LINE_START);
        ActionEditor.add(buttonPane, BorderLayout.LINE_END);
        ActionEditor.pack();
        ActionEditor.setVisible(true);
    }
    
    /**
     * Note editor for one player: the same layout as openEditor, with the player's note titles in
     * the picker and the commands "delete notes:<player>", "save notes:<player>", "close
     * notes:<player>" and "%%:notes:<player>".
     */
    void openNoteEditor(String playerName, String entryName){
        
        String type = "notes";
        
        ActionEditor = new JFrame(type.substring(0, 1).toUpperCase() + type.substring(1, type.length()) + " Editor");
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.setMinimumSize(new Dimension(500, 350));
        this.setPreferredSize(new Dimension(500, 450));
        
        actCPane = (JComponent)getContentPane();
        actCPane.setBackground(Color.white);
        
        
        editSelect = new JPanel();
        editSelect.setLayout(new GridLayout(4, 1));
        
        editPane = new JPanel();
        editPane.setLayout(new BoxLayout(editPane, BoxLayout.Y_AXIS));
        
        buttonPane = new JPanel();
        buttonPane.setLayout(new GridLayout(3, 1));
        
        delete = new JButton("delete");
        delete.addActionListener(this);
        delete.setActionCommand("delete " + type + ":" + playerName);
        
        save = new JButton("save");
        save.addActionListener(this);
        save.setActionCommand("save " + type + ":" + playerName);
        
        close = new JButton("close");
        close.addActionListener(this);
        close.setActionCommand("close " + type + ":" + playerName);
        
        actionEntries = new JComboBox();
        actionEntries.addItem("--select--");
        
        if(playerNotes.size() > 0 && playerNotes.get(playerName) != null){
            for(String noteEntry : playerNotes.get(playerName).keySet()){
                actionEntries.addItem(noteEntry);
            }
        }
        
        actionEntries.addActionListener(this);
        // The handler cuts the first 9 characters, "%%:notes:", to get the player name.
        actionEntries.setActionCommand("%%" + ":" + type + ":" + playerName);
        
        editAction = new JTextArea(8, 36);
        editAction.setLineWrap(true);
        editScrollPane = new JScrollPane(editAction, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        editPane.add(editScrollPane);
        
        newAction = new JTextField();
        
        newActLab = new JLabel("new " + type.substring(0, type.length() - 1) + " name");
        actEdLab  = new JLabel("select " + type.substring(0, type.length() - 1));
        titleBar  = new JLabel("edit " + type.substring(0, type.length() - 1));
        
        editSelect.add(actEdLab);
        editSelect.add(actionEntries);
        editSelect.add(newActLab);
        editSelect.add(newAction);
        
        buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));
        buttonPane.add(delete);
        buttonPane.add(save);
        buttonPane.add(close);
        
        ActionEditor.add(titleBar, BorderLayout.PAGE_START);
        ActionEditor.add(editPane, BorderLayout.CENTER);
        ActionEditor.add(editSelect, BorderLayout.LINE_START);
        ActionEditor.add(buttonPane, BorderLayout.LINE_END);
        ActionEditor.pack();
        
        // Selecting the entry fires the picker's action, which loads the note text into
        // editAction; the listener is already attached, so this step must stay after it.
        if(entryName != null){
            for(int i = 0; i < actionEntries.getItemCount(); i++){
                if(actionEntries.getItemAt(i).toString().equals(entryName) == true){
                    actionEntries.setSelectedIndex(i);
                    break;
                }
            }
        }
        
        ActionEditor.setVisible(true);
    }
    
    /**
     * Shows a profile frame for one player. It returns early while any of statPrefs, the six
     * *Increments and age is null, as before any meditate capture: the painting needs each one.
     * Age comes from the vitals, so a meditate soon after connecting can come before it.
     */
    void displayPlayerProfile(final Player subjectPlayer){
        
        if(Arrays.asList(subjectPlayer.statPrefs, subjectPlayer.StrIncrement, subjectPlayer.DexIncrement, subjectPlayer.ConIncrement, 
                         subjectPlayer.IntIncrement, subjectPlayer.WisIncrement, subjectPlayer.DisIncrement, subjectPlayer.age).contains(null)){
            System.err.println("player needs to meditate first");
            return;
        }
        
        // Age keeps the text after the first ":" through "hours": "Age: 3 days 4 hours 10 minutes"
        // gives " 3 days 4 hours".
        topStrings = new String[]{subjectPlayer.name, 
            subjectPlayer.gender + " " + subjectPlayer.race, 
            "at least " + subjectPlayer.deaths + " times", 
            subjectPlayer.brute, 
            subjectPlayer.level, 
            subjectPlayer.age.substring(subjectPlayer.age.indexOf(":") + 1, subjectPlayer.age.indexOf("hours") + 5)};
        
        
        // A new frame on each call, 550 by 400, placed at 80, 80 on the screen.
        PlayerProfile = new JFrame();
        profilePane = (JComponent)PlayerProfile.getContentPane();
        PlayerProfile.setPreferredSize(new Dimension(550, 400));
        PlayerProfile.setMaximumSize(new Dimension(550, 400));
        
        
        // Paints the profile on each repaint: a centred title, a three-column table of top facts
        // and a seven-column stat table whose progress column is drawn as bars.
        profile = new JPanel(){
            
            // Refers to the frame's array, so the widths computed here are stored in
            // zaldaDor.bottomHeaderWidths.
            int[] bottomHeaderWidths = zaldaDor.this.bottomHeaderWidths;
            
            public void paintComponent(Graphics g){
                
                /*
                 * Background info
                 *
                 */
                
                fmHeader = g.getFontMetrics(topHeader);
                
                panelWidth = getWidth();
                panelHeight = getHeight();
                
                g.setColor(new Color(20, 20, 110));
                
                g.fillRect(0, 0, panelWidth, panelHeight);
                
                for(int i = 0; i < topHeaders.length; i++){
                    topHeaderWidths[i] = fmHeader.stringWidth(topHeaders[i]);
                }
                
                fmData = g.getFontMetrics(topData);
                
                for(int i = 0; i < topStrings.length; i++){
                    topStringWidths[i] = fmData.stringWidth(topStrings[i]);
                }
                
                int[] sortedHeaderAndStringWidths = new int[12];
                int biggestHeaderStringWidth;
                
                int topHeaderLength;
                int tempX = 0, tempY;
                
                // Headings go to slots 0 to 5 and values to 6 to 11; after sorting, slot 11 holds
                // the widest of all twelve.
                for(int j = 0; j < topHeaderWidths.length; j++){
                    sortedHeaderAndStringWidths[j] = topHeaderWidths[j];
                    sortedHeaderAndStringWidths[j + 6] = topStringWidths[j];
                }
                Arrays.sort(sortedHeaderAndStringWidths);
                biggestHeaderStringWidth = sortedHeaderAndStringWidths[11];
                
                // Example: panel 550 and widest 100 give availSpace 250, marginWidth round(137.5)
                // / 2 = 69, spaceWidth 112 and columns of 100 + 112 / 3 = 137, so three columns
                // end at 69 + 411 = 480.
                int availSpace = panelWidth - biggestHeaderStringWidth * 3;
                marginWidth = Math.round(availSpace * 0.55f) / 2;
                spaceWidth = availSpace - (marginWidth * 2);
                
                topHeaderLength = biggestHeaderStringWidth + Math.round(spaceWidth / 3);
                
                tempX = marginWidth;
                
                int tempY2;
                
                // Title rows start at y 30 and step 15 pixels.
                tempY2 = tempY = 30;
                
                // Title words: the capitalised name first, then the player's title split on
                // spaces.
                List<String> title = new ArrayList<String>();
                String[] titleParts = subjectPlayer.title.split(" ");
                
                for(String part : titleParts){
                    title.add(part);
                }
                
                title.add(0, subjectPlayer.name.substring(0, 1).toUpperCase() + subjectPlayer.name.substring(1, subjectPlayer.name.length()));
                
                g.setColor(new Color(200, 200, 255));
                g.setFont(topData);
                
                int i = 0, k = 0;
                
                // Wrap the title over several centred rows if it's too wide for the panel.
                int width = 0, widthCounter = 0, prevK = 0;
                
                int j = 0;
                // Adds word widths until the next word would pass the space between margins; the
                // words before it are drawn centred on one row and that word starts the next. The
                // last word is drawn on the row that reaches it, so j passes the end and the loop
                // stops.
                while(j < title.size()){
                    widthCounter += fmData.stringWidth(title.get(j) + " ");
                    
                    if(widthCounter < panelWidth - 2 * marginWidth && j < title.size() - 1){
                        width = widthCounter;
                        j++;
                        continue;
                    } else if(j == title.size() - 1) {
                        width = widthCounter;
                    }
                    
                    // Row start that centres the measured width of the row's words.
                    int headerWidth = Math.round(panelWidth / 2) - Math.round(width / 2);
                    for(k = prevK; k < j; k++){
                        g.drawString(title.get(k) + " ", headerWidth, tempY);
                        headerWidth = headerWidth + fmData.stringWidth(title.get(k) + " ");
                    }
                    
                    if(j == title.size() - 1){
                        g.drawString(title.get(j), headerWidth, tempY);
                        j++;
                    }
                    
                    tempY = tempY + 15;
                    widthCounter = 0;
                    prevK = k = j;
                }
                
                // The top table starts 20 pixels below the last title row.
                tempY2 = tempY += 20;
                tempX = marginWidth;
                
                
                // Cells fill column by column with b = i and i + 3, so column 0 holds name and
                // brute rating, column 1 gender/race and level, column 2 deaths and age.
                for(i = 0; i < 3; i++){
                    for(int b = i; b < 6; b = b + 3){
                        // Print the player specific info.
                        g.setColor(topHeadText);
                        g.setFont(topHeader);
                        int headerW;
                        // Heading and value are each centred in the column width.
                        headerW = tempX + (topHeaderLength / 2) - (topHeaderWidths[b] / 2);
                        
                        g.drawString(topHeaders[b], headerW, tempY);
                        
                        g.setColor(regText);
                        g.setFont(topData);
                        
                        tempY = tempY + 15;
                        
                        g.drawString(topStrings[b], tempX + (topHeaderLength / 2) - (topStringWidths[b] / 2), tempY);
                        
                        tempY = tempY + 25;
                        
                    }
                    
                    // Reset the y coordinate and advance to print the next column of info.
                    tempY = tempY2;
                    tempX = tempX + topHeaderLength;
                }
                
                /*
                 * Have problem with this `space` in substring stuff. Re look at widths of numbers here...
                 */
                
                for(int b = 0; b < bottomHeaders.length; b++){
                    if(bottomHeaders[b].indexOf(" ") > -1 && bottomHeaders[b].indexOf("progress") == -1){
                        String[] bottomHeader = bottomHeaders[b].split(" ");
                        bottomHeaderWidths[b] = fmHeader.stringWidth(bottomHeader[0]) > fmHeader.stringWidth(bottomHeader[1]) ? fmHeader.stringWidth(bottomHeader[0]): fmHeader.stringWidth(bottomHeader[1]);
                    } else {
                        bottomHeaderWidths[b] = fmHeader.stringWidth(bottomHeaders[b]);
                    }
                }
                
                int[] bottomSpans = new int[]{0, 0, 0, 0, 0, 0, 0};
                
                // Column 4 gets one slot, its heading; the other columns get a heading and six
                // stat rows.
                bottomStrings[0] = new String[7];
                bottomStrings[1] = new String[7];
                bottomStrings[2] = new String[7];
                bottomStrings[3] = new String[7];
                bottomStrings[4] = new String[1];
                bottomStrings[5] = new String[7];
                bottomStrings[6] = new String[7];
                /*
                 * Row 1
                 *
                 */
                bottomWidths[0][0] = bottomHeaderWidths[0];
                // Column 0 lists the stat names str to dis.
                for(int b = 0; b < 6; b++){
                    bottomWidths[0][b + 1] = fmData.stringWidth(statNames[b]);
                    bottomStrings[0][b + 1] = statNames[b];
                }
                
                bottomStrings[0][0] = bottomHeaders[0];
                
                /*
                 * Row 2
                 *
                 */
                
                bottomWidths[1][0] = bottomHeaderWidths[1];
                bottomStrings[1][0] = bottomHeaders[1];
                bottomWidths[1][1] = fmData.stringWidth(subjectPlayer.str);
                bottomStrings[1][1] = subjectPlayer.str;
                
                bottomWidths[1][2] = fmData.stringWidth(subjectPlayer.dex);
                bottomStrings[1][2] = subjectPlayer.dex;
                
                bottomWidths[1][3] = fmData.stringWidth(subjectPlayer.con);
                bottomStrings[1][3] = subjectPlayer.con;
                
                bottomWidths[1][4] = fmData.stringWidth(subjectPlayer.statInt);
                bottomStrings[1][4] = subjectPlayer.statInt;
                
                bottomWidths[1][5] = fmData.stringWidth(subjectPlayer.wis);
                bottomStrings[1][5] = subjectPlayer.wis;
                
                bottomWidths[1][6] = fmData.stringWidth(subjectPlayer.dis);
                bottomStrings[1][6] = subjectPlayer.dis;
                
                /*
                 * Row 3
                 *
                 */
                
                for(int b = 0; b < 7; b++){
                    bottomWidths[2][b] = bottomHeaderWidths[2];
                }
                bottomStrings[2][0] = bottomHeaders[2];
                // Position of the word in its list plus 1: "strong" is at index 3 and shows 4.
                bottomStrings[2][1] = Integer.toString(Arrays.asList(strLevels).indexOf(subjectPlayer.str) + 1);
                bottomStrings[2][2] = Integer.toString(Arrays.asList(dexLevels).indexOf(subjectPlayer.dex) + 1);
                bottomStrings[2][3] = Integer.toString(Arrays.asList(conLevels).indexOf(subjectPlayer.con) + 1);
                bottomStrings[2][4] = Integer.toString(Arrays.asList(intLevels).indexOf(subjectPlayer.statInt) + 1);
                bottomStrings[2][5] = Integer.toString(Arrays.asList(wisLevels).indexOf(subjectPlayer.wis) + 1);
                bottomStrings[2][6] = Integer.toString(Arrays.asList(disLevels).indexOf(subjectPlayer.dis) + 1);
                
                /*
                 * Row 4
                 *
                 */
                
                /*
                 * Change from 8 to currentPlayer.levelMax()
                 */
                bottomStrings[3][0] = bottomHeaders[3];
                // Every stat shows 8 as its maximum.
                for(int b = 1; b < 7; b++){
                    bottomStrings[3][b] = "8"; 
                }
                for(int b = 0; b < 7; b++){
                    bottomWidths[3][b] = bottomHeaderWidths[3];
                }
                
                /*
                 * Row 5
                 *
                 */
                for(int b = 0; b < 7; b++){
                    // Progress column: 30 percent of the panel in every row, 165 for a 550 panel,
                    // so its span does not depend on text.
                    bottomWidths[4][b] = Math.round((panelWidth * 0.3f));
                }
                bottomStrings[4][0] = bottomHeaders[4];
                
                /*
                 * Row 6
                 *
                 */
                
                bottomWidths[5][0] = bottomHeaderWidths[5];
                bottomStrings[5][0] = bottomHeaders[5];
                
                // Next word in the list, or the same word once the last entry "max" is reached:
                // "strong" shows "powerful".
                bottomWidths[5][1] = fmData.stringWidth(strLevels[Arrays.asList(strLevels).indexOf(subjectPlayer.str) == strLevels.length - 1 ? Arrays.asList(strLevels).indexOf(subjectPlayer.str) : Arrays.asList(strLevels).indexOf(subjectPlayer.str) + 1]);
                bottomStrings[5][1] = strLevels[Arrays.asList(strLevels).indexOf(subjectPlayer.str) == strLevels.length - 1 ? Arrays.asList(strLevels).indexOf(subjectPlayer.str) : Arrays.asList(strLevels).indexOf(subjectPlayer.str) + 1];
                
                
                bottomWidths[5][2] = fmData.stringWidth(dexLevels[Arrays.asList(dexLevels).indexOf(subjectPlayer.dex) == dexLevels.length - 1 ? Arrays.asList(dexLevels).indexOf(subjectPlayer.dex) : Arrays.asList(dexLevels).indexOf(subjectPlayer.dex) + 1]);
                bottomStrings[5][2] = dexLevels[Arrays.asList(dexLevels).indexOf(subjectPlayer.dex) == dexLevels.length - 1 ? Arrays.asList(dexLevels).indexOf(subjectPlayer.dex) : Arrays.asList(dexLevels).indexOf(subjectPlayer.dex) + 1];
                
                bottomWidths[5][3] = fmData.stringWidth(conLevels[Arrays.asList(conLevels).indexOf(subjectPlayer.con) == conLevels.length - 1 ? Arrays.asList(conLevels).indexOf(subjectPlayer.con) : Arrays.asList(conLevels).indexOf(subjectPlayer.con) + 1]);
                bottomStrings[5][3] = conLevels[Arrays.asList(conLevels).indexOf(subjectPlayer.con) == conLevels.length - 1 ? Arrays.asList(conLevels).indexOf(subjectPlayer.con) : Arrays.asList(conLevels).indexOf(subjectPlayer.con) + 1];
                
                bottomWidths[5][4] = fmData.stringWidth(intLevels[Arrays.asList(intLevels).indexOf(subjectPlayer.statInt) == intLevels.length - 1 ? Arrays.asList(intLevels).indexOf(subjectPlayer.statInt) : Arrays.asList(intLevels).indexOf(subjectPlayer.statInt) + 1]);
                bottomStrings[5][4] = intLevels[Arrays.asList(intLevels).indexOf(subjectPlayer.statInt) == intLevels.length - 1 ? Arrays.asList(intLevels).indexOf(subjectPlayer.statInt) : Arrays.asList(intLevels).indexOf(subjectPlayer.statInt) + 1];
                
                bottomWidths[5][5] = fmData.stringWidth(wisLevels[Arrays.asList(wisLevels).indexOf(subjectPlayer.wis) == wisLevels.length - 1 ? Arrays.asList(wisLevels).indexOf(subjectPlayer.wis) : Arrays.asList(wisLevels).indexOf(subjectPlayer.wis) + 1]);
                bottomStrings[5][5] = wisLevels[Arrays.asList(wisLevels).indexOf(subjectPlayer.wis) == wisLevels.length - 1 ? Arrays.asList(wisLevels).indexOf(subjectPlayer.wis) : Arrays.asList(wisLevels).indexOf(subjectPlayer.wis) + 1];
                
                bottomWidths[5][6] = fmData.stringWidth(disLevels[Arrays.asList(disLevels).indexOf(subjectPlayer.dis) == disLevels.length - 1 ? Arrays.asList(disLevels).indexOf(subjectPlayer.dis) : Arrays.asList(disLevels).indexOf(subjectPlayer.dis) + 1]);
                bottomStrings[5][6] = disLevels[Arrays.asList(disLevels).indexOf(subjectPlayer.dis) == disLevels.length - 1 ? Arrays.asList(disLevels).indexOf(subjectPlayer.dis) : Arrays.asList(disLevels).indexOf(subjectPlayer.dis) + 1];
                
                /*
                 * Row 7
                 *
                 */
                
                for(int b = 0; b < 7; b++){
                    bottomWidths[6][b] = bottomHeaderWidths[6];
                }
                // statPrefs split on three spaces must give at least seven parts; part 0 is
                // skipped and parts 1 to 6 fill the stat rows.
                String[] statPrefsParts = subjectPlayer.statPrefs.split("   ");
                
                for(int a = 1; a < 7; a++){
                    bottomStrings[6][a] = statPrefsParts[a];
                }
                
                /*
                 * Now calculate what space is available between columns.
                 *
                 */
                
                for(int a = 0; a < 7; a++){
                    // Each column's span is its widest entry, heading included.
                    for(int b = 0; b < 7; b++){
                        bottomSpans[a] = bottomWidths[a][b] > bottomSpans[a] ? bottomWidths[a][b]: bottomSpans[a];
                    }
                }
                
                int bottomSpanTotal = 0;
                
                for(int a: bottomSpans){
                    bottomSpanTotal += a;
                }
                
                // The margin is a quarter of the free width and the rest is shared over seven
                // gaps: with panel 550 and spans totalling 350, the margin is 50 and each span
                // grows by (550 - 450) / 7 = 14.
                marginWidth = Math.round((panelWidth - bottomSpanTotal) * 0.5f / 2);
                spaceWidth = Math.round(((panelWidth - (marginWidth * 2 + bottomSpanTotal)) / 7));
                
                for(int a = 0; a < 7; a++){
                    bottomSpans[a] += spaceWidth;
                }
                
                bottomSpanTotal = 0;
                
                for(int a: bottomSpans){
                    bottomSpanTotal += a;
                }
                
                /*
                 * Now print the bottom info
                 *
                 */
                
                
                /*
                 * Physical stats header
                 *
                 */
                
                int bMargin = marginWidth;
                
                tempX = bMargin;
                
                // The bottom table has fixed rows: section heading at 185, column headings at 235,
                // values from 250.
                tempY = 185;
                
                tempY2 = tempY;
                
                g.setFont(new Font("Sans Serif", Font.PLAIN, 16));
                g.setColor(topHeadText);
                FontMetrics physStatsMets = g.getFontMetrics();
                // Section heading centred on the panel.
                g.drawString("physical statistics", Math.round(panelWidth / 2) - Math.round(physStatsMets.stringWidth("physical statistics") / 2), tempY);
                
                tempY = tempY + 50;
                
                g.setFont(topHeader);
                // Bar height: the value font's height less 6 pixels.
                int barMin = fmData.getHeight() - 6;
                int currX = marginWidth;
                
                /*
                 * Sub headers: Stats row, current row, stat row, max row, Progress to row, next level row, and preferences row
                 *
                 */
                
                tempY = 235;
                tempX = currX;
                
                g.setColor(topHeadText);
                g.setFont(topHeader);
                
                // Two-word headings are split, the first word 15 pixels above the second.
                for(int b = 0; b < 7; b++){
                    if(bottomHeaders[b].indexOf(" ") > -1){
                        String[] tempHeaders = bottomHeaders[b].split(" ");
                        g.drawString(tempHeaders[0], tempX + Math.round(bottomSpans[b] / 2) - Math.round(fmHeader.stringWidth(tempHeaders[0]) / 2), tempY - 15);
                        g.drawString(tempHeaders[1], tempX + Math.round(bottomSpans[b] / 2) - Math.round(fmHeader.stringWidth(tempHeaders[1]) / 2), tempY);
                    } else {
                        g.drawString(bottomHeaders[b], tempX + Math.round(bottomSpans[b] / 2) - Math.round(bottomHeaderWidths[b] / 2), tempY);
                    }
                    
                    tempX += bottomSpans[b];
                }
                
                tempX = currX;
                
                tempY = 250;
                
                g.setColor(regText);
                g.setFont(topData);
                
                int rowTopY = 250;
                
                // Columns 0 to 3 hold text; each stat row sits 18 pixels below the last, starting
                // at 250, and each value is centred in its column span.
                for(int a = 0; a < 4; a++){
                    for(int b = 1; b < 7; b++){
                        g.drawString(bottomStrings[a][b], tempX + Math.round(bottomSpans[a] / 2) - Math.round(bottomWidths[a][b] / 2), tempY);
                        
                        tempY += 18;
                    }
                    tempX += bottomSpans[a];
                    tempY = rowTopY;
                }
                
                // Bars start 10 pixels above the first value baseline and step 18 like the text
                // rows.
                int barSpaceY = 240;
                
                g.setColor(graphs);
                
                // Bar width = progress span x proximity fraction: a span of 179 (165 + 14) with
                // "halfway to" (0.50) gives round(89.5) = 90.
                g.fillRect(tempX, barSpaceY, Math.round(bottomSpans[4] * proximityPercents[statProximityLookUp.get(subjectPlayer.StrIncrement)]), barMin);
                
                barSpaceY = barSpaceY + 18;
                
                g.fillRect(tempX, barSpaceY, Math.round(bottomSpans[4] * proximityPercents[statProximityLookUp.get(subjectPlayer.DexIncrement)]), barMin);
                
                barSpaceY = barSpaceY + 18;
                
                g.fillRect(tempX, barSpaceY, Math.round(bottomSpans[4] * proximityPercents[statProximityLookUp.get(subjectPlayer.ConIncrement)]), barMin);
                
                barSpaceY = barSpaceY + 18;
                
                g.fillRect(tempX, barSpaceY, Math.round(bottomSpans[4] * proximityPercents[statProximityLookUp.get(subjectPlayer.IntIncrement)]), barMin);
                
                barSpaceY = barSpaceY + 18;
                
                g.fillRect(tempX, barSpaceY, Math.round(bottomSpans[4] * proximityPercents[statProximityLookUp.get(subjectPlayer.WisIncrement)]), barMin);
                
                barSpaceY = barSpaceY + 18;
                
                g.fillRect(tempX, barSpaceY, Math.round(bottomSpans[4] * proximityPercents[statProximityLookUp.get(subjectPlayer.DisIncrement)]), barMin);
                
                // Columns 5 and 6, next level and prefs, follow the bars.
                tempX = tempX + bottomSpans[4];
                
                tempY = rowTopY;
                
                g.setColor(regText);
                g.setFont(topData);
                
                for(int a = 5; a < 7; a++){
                    for(int b = 1; b < 7; b++){
                        g.drawString(bottomStrings[a][b], tempX + Math.round(bottomSpans[a] / 2) - Math.round(bottomWidths[a][b] / 2), tempY);
                        
                        tempY += 18;
                    }
                    tempX += bottomSpans[a];
                    tempY = rowTopY;
                }
            }       
            
        };
        
        profilePane.add(profile);
        
        
        PlayerProfile.pack();
        PlayerProfile.setLocation(80, 80);
        
        PlayerProfile.setVisible(true);
    }
    
    
    
    /**
     * Dispatches one server line. The tests run in a fixed order and only the first that fits
     * acts: login prompts, then the one-shot captures (remember, stats, look, meditate, wimpy),
     * then FunctionTimer's date, vitals and who flags, and last the plain case that shows the line
     * and fires triggers. Most captured lines are not shown.
     */
    void parseOut(String gameOutPutLine){
        
        // A wrong password clears loggedIn, which also ends the running clock at its next tick.
        if(gameOutPutLine.indexOf("Wrong password!") == 0){
            loggedIn = false;
        } else if(gameOutPutLine.indexOf("Throw the other copy out ?") > -1){
            // Answers this server question with "y" at any time, logged in or not.
            writeToOut("y");
        } else if(loggedIn == false){
            // Until logged in, the name and password prompts are answered from thisPlayer.
            // startClock follows the password and creates fTimer, so the later branches that read
            // fTimer are reached only after the first login.
            if(gameOutPutLine.indexOf("Please enter your name: ") > -1){ 
                writeToOut(thisPlayer.name);
            } else if(gameOutPutLine.indexOf("Please enter your password: ") > -1){
                // loggedIn is set as soon as the password is sent, before any reply.
                writeToOut(thisPlayer.password);
                loggedIn = true;
                startClock();
            } else {   
                mwTArea.append(gameOutPutLine);
                // Past 1200 lines, the first 70 characters of the area are dropped with each new
                // line.
                if(mwTArea.getLineCount() > 1200){
                    mwTArea.replaceRange(null, 0, 70);
                }
                // Logging goes through the player and happens only while its onOff switch is on.
                if(thisPlayer.onOff == true) thisPlayer.writeToLog(gameOutLine);
            }
        } else if(initRemember == true){
            // Either closing line ends the remember capture; lines that are neither names nor
            // closings are shown.
            if(gameOutPutLine.indexOf("Your brain can handle") > -1){
                initRemember = false;
            } else if(gameOutPutLine.indexOf("These are the people") == 0){
                
            } else if(gameOutPutLine.indexOf(", ") > -1){
                // A remember reply lists names separated by ", ", and trimming drops the line ending
                // from the last one. knownUsers is sorted first because binarySearch needs a sorted
                // list. Names added in this loop go to the end and are sorted in on the next line.
                String[] people = gameOutPutLine.trim().split(", ");
                Collections.sort(knownUsers);

                for(String s : people){
                    if(Collections.binarySearch(knownUsers, s) < 0){
                        knownUsers.add(s);
                    }
                }

            }else if(gameOutPutLine.indexOf("You do not seem to remember") > -1){
                initRemember = false;
            } else { 
                mwTArea.append(gameOutPutLine);
                if(mwTArea.getLineCount() > 1200){
                    mwTArea.replaceRange(null, 0, 70);
                }
                if(thisPlayer.onOff == true) thisPlayer.writeToLog(gameOutLine);
            }
        } else if(initStats == true){
            // This line is swallowed while the stats capture runs.
            if(gameOutPutLine.indexOf("since you last checked") > -1){

            } else if(gameOutPutLine.indexOf("You are a") == 0 && gameOutPutLine.indexOf("presenting yourself") == -1) {
                try{
                    // For "You are a strong, agile, healthy, clever, wise and brave": piece 0 from
                    // index 10 gives "strong", pieces 1 to 3 trimmed give "agile", "healthy" and
                    // "clever", and " wise and brave" gives "wise" and, as its fourth space-split
                    // part, "brave".
                    String[] statPcs = gameOutPutLine.split(",");
                    thisPlayer.str = statPcs[0].substring(10, statPcs[0].length());
                    thisPlayer.dex = statPcs[1].trim();
                    thisPlayer.con = statPcs[2].trim();
                    thisPlayer.statInt = statPcs[3].trim();
                    thisPlayer.wis = statPcs[4].substring(1, statPcs[4].indexOf(" ", 2));
                    String[] trimWis = statPcs[4].split(" ");
                    thisPlayer.dis = trimWis[3].trim();
                } catch(StringIndexOutOfBoundsException ie){
                    System.err.println("failed on:\n     " + gameOutPutLine);
                }
            } else if(gameOutPutLine.indexOf("You are") == 0 && bruteMatch(gameOutPutLine) == true) {
                int leadLen = 8; //length of repeated opening, i.e. 'You are'
                // Trace: "You are somewhat meek.\r\n" gives "somewhat meek".
                thisPlayer.brute = gameOutPutLine.substring(leadLen, gameOutPutLine.length() - 3); //deletes trailing period.
                // The brute line closes the stats capture, so a stat line arriving after it is
                // shown instead of captured.
                initStats = false;
            } else { 
                mwTArea.append(gameOutPutLine);
                if(mwTArea.getLineCount() > 1200){
                    mwTArea.replaceRange(null, 0, 70);
                }
                if(thisPlayer.onOff == true) thisPlayer.writeToLog(gameOutLine);
            }
        } else if(initLook == true) {
            try{
                // The look reply is read in stages: until titleParsed, the line naming the player
                // is parsed for title, level, gender and race, and it may wrap over up to three
                // lines held in first, secnd and third; later lines fill the other look fields
                // until "You look" ends the capture.
                if(titleParsed == false){ 
                    // One-line case, a line starting with the name and holding a period: "Bob the
                    // brave, noble male human.\r\n" gives race "human" (last word less 3), gender
                    // "male", level "noble" (comma cut) and title "the brave, " (after the name up
                    // to the level).
                    if(gameOutPutLine.length() > thisPlayer.name.length() + 5 && gameOutPutLine.substring(0, gameOutPutLine.indexOf(" ")).equalsIgnoreCase(thisPlayer.name) && gameOutPutLine.indexOf(".") > -1){
                        String[] charInfo = gameOutPutLine.split(" ");
                        thisPlayer.race = charInfo[charInfo.length - 1].substring(0, charInfo[charInfo.length - 1].length() - 3);
                        thisPlayer.gender = charInfo[charInfo.length - 2];
                        thisPlayer.level = charInfo[charInfo.length - 3].substring(0, charInfo[charInfo.length - 3].length() - 1);
                        thisPlayer.title = gameOutPutLine.substring(thisPlayer.name.length() + 1, gameOutPutLine.indexOf(thisPlayer.level));
                        titleParsed = true;
                    } else if(gameOutPutLine.length() > thisPlayer.name.length() + 5 && gameOutPutLine.substring(0, gameOutPutLine.indexOf(" ")).equalsIgnoreCase(thisPlayer.name) && gameOutPutLine.indexOf(".") == -1){
                        first = gameOutPutLine;
                    } else if(first.length() > 0 && secnd.length() == 0){
                        secnd = gameOutPutLine;
                        if(secnd.indexOf(".") > -1 && secnd.indexOf(" ") > -1){
                            String[] charInfo2 = secnd.split(" ");
                            thisPlayer.race = charInfo2[charInfo2.length - 1].substring(0, charInfo2[charInfo2.length - 1].length() - 3);
                            thisPlayer.gender = charInfo2[charInfo2.length - 2];
                            if(charInfo2.length > 2){
                                thisPlayer.level = charInfo2[charInfo2.length - 3].substring(0, charInfo2[charInfo2.length - 3].length() - 1);
                                tempTitle = first.substring(thisPlayer.name.length() + 1, first.length() - 3);
                                tempTitle = tempTitle + secnd.substring(0, secnd.indexOf(charInfo2[charInfo2.length - 3]));
                                thisPlayer.title = tempTitle;
                            } else if(charInfo2.length == 2){
                                thisPlayer.level = first.substring(first.lastIndexOf(" ") + 1, first.length() - 3);
                                tempTitle = first.substring(thisPlayer.name.length() + 1, first.indexOf(thisPlayer.level) - 1);
                                thisPlayer.title = tempTitle;
                            }
                            first = "";
                            secnd = "";
                            titleParsed = true;
                        } else if(secnd.indexOf(".") > -1 && secnd.indexOf(" ") == -1){
                            thisPlayer.race = secnd.substring(0, secnd.length() - 3);
                            String[] charInfo2 = first.split(" ");
                            thisPlayer.gender = charInfo2[charInfo2.length - 1];
                            thisPlayer.level = charInfo2[charInfo2.length - 2].substring(0, charInfo2[charInfo2.length - 2].length() - 1);
                            tempTitle = first.substring(thisPlayer.name.length() + 1, first.indexOf(charInfo2[charInfo2.length - 2]) + 1);
                            thisPlayer.title = tempTitle;
                            first = "";
                            secnd = "";
                            titleParsed = true;
                        } else if(secnd.indexOf(".") == -1){

                        }
                    } else if(secnd.length() > 0 && third.length() == 0){
                        // Third line: a lone word is the race; otherwise its last words hold
                        // level, gender and race as in the one-line case.
                        third = gameOutPutLine;
                        if(third.indexOf(" ") == -1){
                            thisPlayer.race = third.substring(0, third.length() - 3);
                            String[] charInfo3 = secnd.split(" ");
                            thisPlayer.gender = charInfo3[charInfo3.length - 1]; 
                            thisPlayer.level = charInfo3[charInfo3.length - 2].substring(0, charInfo3[charInfo3.length - 2].length() - 1);
                            tempTitle = first.substring(thisPlayer.name.length(), first.length() - 2);
                            tempTitle = tempTitle + secnd.substring(0, secnd.indexOf(charInfo3[charInfo3.length - 2]));
                            thisPlayer.title = tempTitle;
                            titleParsed = true;
                        }else if(third.indexOf(" ") > -1){
                            String[] charInfo3 = third.split(" ");
                            thisPlayer.race = charInfo3[charInfo3.length - 1].substring(0, charInfo3[charInfo3.length - 1].length() - 3);
                            thisPlayer.gender = charInfo3[charInfo3.length - 2];
                            if(charInfo3.length > 2){
                                thisPlayer.level = charInfo3[charInfo3.length - 3].substring(0, charInfo3[charInfo3.length - 3].length() - 1);
                                tempTitle = first.substring(thisPlayer.name.length(), first.length() - 2) + " ";
                                tempTitle = tempTitle + secnd;
                                tempTitle = tempTitle + third.substring(0, third.indexOf(charInfo3[charInfo3.length - 3]) - 1);
                                thisPlayer.title = tempTitle;
                                titleParsed = true;
                            } else {
                                String[] charInfo4 = secnd.split(" ");
                                thisPlayer.level = charInfo4[charInfo4.length - 1].substring(0, charInfo4[charInfo4.length - 1].length() - 3);
                                tempTitle = first.substring(thisPlayer.name.length(), first.length() - 2);
                                tempTitle = tempTitle + secnd.substring(0, secnd.indexOf(charInfo4[charInfo4.length - 1]) - 1);
                                thisPlayer.title = tempTitle;
                                titleParsed = true;
                            }
                        }
                    }
                } else if(gameOutPutLine.indexOf("presenting yourself as") > -1){
                    // Text from index 10 up to the first comma.
                    thisPlayer.hairEyesRace = gameOutPutLine.substring(10, gameOutPutLine.indexOf(","));
                } else if(gameOutPutLine.indexOf("You have scars on") == 0){
                    // Deaths = comma-separated pieces + 1: "You have scars on your arm, leg" gives
                    // 2 pieces and 3 deaths.
                    String[] scarred = gameOutPutLine.split(",");
                    thisPlayer.deaths = (scarred.length + 1);
                } else if(gameOutPutLine.indexOf("for a") > -1 && gameOutPutLine.indexOf("You are") == 0) {
                    // The third word is the build and the words up to " for a" the height: "You
                    // are lean tall for a human" gives "lean" and "tall".
                    thisPlayer.build = gameOutPutLine.substring(8, gameOutPutLine.indexOf(" ", 8));
                    thisPlayer.height = gameOutPutLine.substring(gameOutPutLine.indexOf(" ", 8) + 1, gameOutPutLine.indexOf(" for a"));
                } else if(gameOutPutLine.indexOf("You look") == 0) {
                    // The "You look" line is stored less its last 3 characters and ends the look
                    // capture.
                    thisPlayer.appearance = gameOutPutLine.substring(0, gameOutPutLine.length() - 3);
                    initLook = false;
                } else { 
                    mwTArea.append(gameOutPutLine);
                    if(mwTArea.getLineCount() > 1200){
                        mwTArea.replaceRange(null, 0, 70);
                    }
                    if(thisPlayer.onOff == true) thisPlayer.writeToLog(gameOutLine);
                }
            } catch(StringIndexOutOfBoundsException sie){
                System.err.println("error: " + " " + gameOutPutLine + " " + sie.getMessage());
            }//end try
        } else if(medCapture == true){
            //You just passed, far from, about halfway, over halfway through, close to, or almost ready to advance to the next level.
            if(gameOutPutLine.indexOf("You") == 0 && gameOutPutLine.indexOf("level.") > -1){
                // The first phrase found wins, tested from "just passed" down to "highest leve".
                if(gameOutPutLine.indexOf("just passed") > -1){
                    thisPlayer.levelIncrement = "just passed";
                } else if(gameOutPutLine.indexOf("far from") > -1){
                    thisPlayer.levelIncrement = "far from";
                } else if(gameOutPutLine.indexOf("about halfway") > -1){
                    thisPlayer.levelIncrement = "about halfway";
                }  else if(gameOutPutLine.indexOf("over halfway") > -1){
                    thisPlayer.levelIncrement = "over halfway";
                }  else if(gameOutPutLine.indexOf("close to") > -1){
                    thisPlayer.levelIncrement = "close to";
                }  else if(gameOutPutLine.indexOf("almost at") > -1){
                    thisPlayer.levelIncrement = "almost at";
                } else if(gameOutPutLine.indexOf("highest leve") > -1){
                    thisPlayer.levelIncrement = "highest level";
                }
            }
            
            if(gameOutPutLine.indexOf("advancing to") > -1){
                
                // 13 is the length of "advancing to ".
                int index = gameOutPutLine.indexOf("advancing to ") + 13;
                
                // Trace: "You are close to advancing to strong." gives increment "strong" (up to
                // the first period) and proximity "close to" (after the 8 characters of "You are
                // "); getType places "strong" under str, so StrIncrement becomes "close to".
                String increment = gameOutPutLine.substring(index, gameOutPutLine.indexOf("."));
                String proximity = gameOutPutLine.substring(8, gameOutPutLine.indexOf(" advancing to"));
                
                String[] typeLevel = getType(increment);
                String type = typeLevel[0];
                // A word in no stat list gives type "", which has no levels and takes the default
                // branch.
                String level = type.length() > 0 ? statLevels.get(type)[Integer.parseInt(typeLevel[1]) - 1] : ""; 
                
                // Each line sets only its own stat.
                switch(statLookUp.getOrDefault(type, -1)){
                    case 0:    thisPlayer.StrIncrement   = proximity;
                        break;
                    case 1:    thisPlayer.DexIncrement   = proximity;
                        break;
                    case 2:    thisPlayer.ConIncrement   = proximity;
                        break;
                    case 3:    thisPlayer.IntIncrement   = proximity;
                        break;
                    case 4:    thisPlayer.WisIncrement   = proximity;
                        break;
                    case 5:    thisPlayer.DisIncrement  = proximity;
                        break;
                    default:   //ignore ***Modify to send "life experience" increment when mortal.
                        break;
                }
            }
            
            // The preferences line ends the capture: it is stored less its CR and LF, then the
            // player list is saved. Every line of this capture is also shown, unlike the other
            // captures.
            if(gameOutPutLine.indexOf("  =  ") > -1){
                thisPlayer.statPrefs = gameOutPutLine.substring(0, gameOutPutLine.length() - 2);
                medCapture = false;
                writePlayers();
            }
            
            mwTArea.append(gameOutPutLine);
            if(mwTArea.getLineCount() > 1200){
                mwTArea.replaceRange(null, 0, 70);
            }
            if(thisPlayer.onOff == true) thisPlayer.writeToLog(gameOutLine);
        } else if (initWimpy == true) {
            // Any line during the wimpy capture unlocks the input field that connectSocket locked.
            usrInput.setEditable(true);
            usrInput.setText("");
            if(gameOutPutLine.indexOf("You are wimpy at:") > -1){
                // Text between the first and last apostrophes, so an apostrophe inside survives:
                // "'at death's door'" gives "at death's door".
                wimpyStr = gameOutPutLine.substring(gameOutPutLine.indexOf("'") + 1, gameOutPutLine.lastIndexOf("'"));
                initWimpy = false;
                wimpyPanel.remove(wimpy);
                for(int i = 0; i < healthLevels.length; i++){
                    if(healthLevels[i].equals(wimpyStr)){
                        if(i == 0){
                            wimpy = new JLabel("<html><font color=red>at death's door</font></html>");
                        } else if(i == 1){
                            wimpy = new JLabel("<html><font color=red>barely alive</font></html>");
                        } else if(i == 2){
                            wimpy = new JLabel("<html><font color=ff8c00>terribly hurt</font></html>");
                        } else if(i == 3){
                            wimpy = new JLabel("<html><font color=dddd00>in a very bad shape</font></html>");
                        } else if(i >= 4){
                            wimpy = new JLabel("<html><font color=blue>" + wimpyStr + "</font></html>");
                        } 
                        wimpyPanel.add(wimpy);
                        wimpyPanel.validate();
                        break;
                    }
                }
            } else {
                // Other lines are shown but not logged during this capture.
                mwTArea.append(gameOutPutLine);
                if(mwTArea.getLineCount() > 1200){
                    mwTArea.replaceRange(null, 0, 70);
                }
            }
        } else if (fTimer.dateOnOff == true) {
            
            // Tokens starting with a digit are parsed and joined with ":": "Up time:   2 days 3
            // hours 4 minutes" gives "2:3:4".
            if(gameOutPutLine.indexOf("Up time:   ") == 0){
                // dConn records that a date reply line was seen.
                dConn = true;
                uptime = "";
                String[] timeStr = gameOutPutLine.split(" ");
                upTimes = new ArrayList<Integer>();
                
                for(int t = 0; t < timeStr.length; t++){
                    char[] compTimes = timeStr[t].toCharArray();
                    try {
                        if(compTimes.length > 0 && (compTimes[0] > 47 && compTimes[0] < 58) ){
                            upTimes.add(Integer.parseInt(timeStr[t]));
                            
                        }
                    } catch(ArrayIndexOutOfBoundsException e){
                        
                    }
                }
                
                for(int a = 0; a < upTimes.size(); a++){
                    uptime = uptime + ((uptime.length() > 0) ? ":" + upTimes.get(a) : upTimes.get(a));
                }
                gameUpTime.setText("uptime " + uptime);
                
            } else if(gameOutPutLine.indexOf("Memory usage:  ") == 0){
                // The memory line resets fTimer.printedDate; the value is the 5 characters before
                // "%" plus the "%".
                fTimer.printedDate = false;
                try{
                    memory = gameOutPutLine.substring(gameOutPutLine.indexOf("%") - 5, gameOutPutLine.indexOf("%") + 1);
                } catch(StringIndexOutOfBoundsException sae){
                    
                }
                gameMem.setText("memory " + memory);
                
            } else if(gameOutPutLine.indexOf("Local time:  ") == 0) { 
                
                
                
            } else if(fTimer.dateOnOff && gameOutPutLine.indexOf("Start time:  ") == 0) {
                
                
                
            } else if(fTimer.dateOnOff && gameOutPutLine.indexOf(">") > -1) { 
                
            } else { 
                mwTArea.append(gameOutPutLine);
                if(mwTArea.getLineCount() > 1200){
                    mwTArea.replaceRange(null, 0, 70);
                }
                if(thisPlayer.onOff == true) thisPlayer.writeToLog(gameOutLine);
            }
        } else if (fTimer.vitalsOnOff == true) {
            /*
             * On one line when raw:
             * You are physically unhurt and mentally in a vegetable state.
             *    (Health, then Mana)
             * When non-raw:
             * You are physically healthy and mentally in a vegetable state.
             * You feel in full vigour and alert.
             * When drunk:
             * You are slightly sober
             */
            if(gameOutPutLine.indexOf("You are physically") > -1 && gameOutPutLine.indexOf("and mentally") > -1){
                // Health and mana come from one line: each list, rows 0 and 1 of levels, is
                // searched over the whole line.
                int healVal = 0, manaVal = 1;
                findVal(healVal,  gameOutPutLine);
                findVal(manaVal, gameOutPutLine);
                // vConn records that a vitals reply line was seen.
                vConn = true;
            } else if(gameOutPutLine.indexOf("You feel") > -1 && gameOutPutLine.indexOf(" and ") > -1){
                int panicVal = 2, fatigueVal = 3;
                findVal(panicVal,  gameOutPutLine);
                findVal(fatigueVal, gameOutPutLine);
                vConn = true;
            } else if(gameOutPutLine.indexOf("You can eat") > -1 || gameOutPutLine.indexOf("You can barely eat") > -1 || gameOutPutLine.indexOf("you can drink") > -1 || gameOutPutLine.indexOf("you can barely drink") > -1){
                // Food and drink lines feed rows 4 and 5.
                int stuffedVal = 4, soakedVal = 5;
                findVal(stuffedVal,  gameOutPutLine);
                findVal(soakedVal, gameOutPutLine);
                vConn = true;
            } else if(gameOutPutLine.indexOf("You are ") > -1 && (gameOutPutLine.indexOf("sober.") > -1 || gameOutPutLine.indexOf("tipsy.") > -1 
                                          || gameOutPutLine.indexOf("intoxicated.") > -1 || gameOutPutLine.indexOf("drunk.") > -1     
                                          || gameOutPutLine.indexOf("tanked.") > -1 ||  gameOutPutLine.indexOf("toasted.") > -1
                                          || gameOutPutLine.indexOf("soused.") > -1 || gameOutPutLine.indexOf("plastered.") > -1 
                                          || gameOutPutLine.indexOf("blitzed.") > -1 || gameOutPutLine.indexOf("wasted.") > -1)){
                // Drink level, row 6; tested before the broader "You are " tests below.
                findVal(6, gameOutPutLine);
                vConn = true;
            } else if(gameOutPutLine.indexOf("You are ") > -1 && (gameOutPutLine.indexOf("burdened") > -1 
                                          || gameOutPutLine.indexOf("encumbered") > -1 || gameOutPutLine.indexOf("heavily loaded") > -1
                                          || gameOutPutLine.indexOf("over taxed") > -1 || gameOutPutLine.indexOf("collapsing under your load") > -1)){
                // encumbSet tells checkEncumb that this round reported a load.
                encumbSet = true;
                findVal(8, gameOutPutLine);
                vConn = true;
            } else if(gameOutPutLine.indexOf("You are ") > -1 && gameOutPutLine.indexOf("wielding") == -1 && gameOutPutLine.indexOf("wearing") == -1){
                // Any other "You are " line, except ones about wielding or wearing, is read as
                // alignment, row 7, so the more specific tests must stay above it.
                findVal(7, gameOutPutLine);
                vConn = true;
            } else if(gameOutPutLine.indexOf("Age: ") > -1){
                // Age text less its last 3 characters; displayPlayerProfile needs it.
                thisPlayer.age = gameOutPutLine.substring(0, gameOutPutLine.length() - 3);
                vConn = true;
            } else if(gameOutPutLine.indexOf("> ") > -1 && gameOutPutLine.length() < 4){ 
                
            }else { 
                mwTArea.append(gameOutPutLine);
                if(mwTArea.getLineCount() > 1200){
                    mwTArea.replaceRange(null, 0, 70);
                }
                if(thisPlayer.onOff == true) thisPlayer.writeToLog(gameOutLine);
            }
            // Repainted after every line of the round, captured or not.
            vitals.repaint();
            vitals.validate();
            
        } else if (fTimer.whoOnOff == true) {
            
            if(gameOutPutLine.indexOf("players in the game. Within the requested type you know") > -1){
                // wConn records that the who summary line was seen.
                wConn = true;
                try{
                    // The count lies between index 10 and the space before "players in the game":
                    // "There are 42 players in the game. ..." gives 42. NumberFormatException is
                    // an IllegalArgumentException, so a bad number gives 1.
                    totUsers = Integer.parseInt(gameOutPutLine.substring(10, gameOutPutLine.indexOf("players in the game") - 1));
                } catch (IllegalArgumentException iae){
                    totUsers = 1;
                }
            } else { 
                // Swallowed: the player's own line (its name less the first letter at index 1, so
                // "bob" matches "Bob " and "bob "), prompts and lines starting with two spaces.
                // Other lines are shown only if neither matcher recognises them.
                if(gameOutPutLine.indexOf(thisPlayer.name.substring(1, thisPlayer.name.length()) + " ") == 1 || gameOutPutLine.indexOf(">") > -1 || gameOutPutLine.indexOf("  ") == 0){            
                } else if (userMatch(gameOutPutLine) == false && matchNameGenderRace(gameOutPutLine) == false){
                    mwTArea.append(gameOutPutLine);
                    if(mwTArea.getLineCount() > 1200){
                        mwTArea.replaceRange(null, 0, 70);
                    }
                    if(thisPlayer.onOff == true) thisPlayer.writeToLog(gameOutLine);
                }
            }
        } else { 
            // The default case: the line is shown and logged, then checked against the active
            // triggers.
            mwTArea.append(gameOutPutLine);
            if(mwTArea.getLineCount() > 1200){
                mwTArea.replaceRange(null, 0, 70);
            }
            if(thisPlayer.onOff == true) thisPlayer.writeToLog(gameOutLine);
            if(activeTriggers.size() > 0){
                // Only the first active trigger whose phrase appears in the line fires.
                for(Map.Entry triggerSet : activeTriggers.entrySet()){
                    // Each trigger's map has one entry, so key 0 is the phrase and value 0 its
                    // response list.
                    if(gameOutPutLine.indexOf((String)((HashMap<String, ArrayList<String>>)triggerSet.getValue()).keySet().toArray()[0]) > -1){
                        for(String t : (ArrayList<String>)((HashMap<String, ArrayList<String>>)triggerSet.getValue()).values().toArray()[0]){
                            writeToOut(t.toString());
                            try{
                                // The pause runs on the read thread, so no further server lines
                                // are read while the responses go out 500 ms apart.
                                Thread.sleep(500);
                            } catch(InterruptedException ie){
                                System.err.println(triggerSet.getKey() + " interrupted.");
                            }
                        }
                        break;
                    }
                }
            }
        }
        try{
            mwPane.getVerticalScrollBar().setValue(mwPane.getVerticalScrollBar().getMaximum() + 15);
        } catch(Exception e){
            System.err.println("No big deal. Keep going...");
        }
    }
    
    
    
    /**
     * Adds each known name that starts the line, followed by a space, to tempUsers, skipping the
     * player's own line. Returns true only when a new name was added in this call.
     */
    boolean userMatch(String gameOutputLine){
        boolean userIsMatched = false;
        
        for(String user : knownUsers){
            if(gameOutputLine.indexOf(user + " ") == 0 && gameOutputLine.indexOf(thisPlayer.name.substring(1, thisPlayer.name.length())) != 1){
                
                // Sorted before each binarySearch, since new names go to the end.
                Collections.sort(tempUsers);
                if(Collections.binarySearch(tempUsers, user) < 0){
                    tempUsers.add(user);
                    userIsMatched = true;
                }
                
            }
        }
        return userIsMatched;
    }
    
    /**
     * True when any brute word appears anywhere in the line.
     */
    boolean bruteMatch(String gameOutputLine){
        boolean matchBrute = false;
        
        for(String bruteLevel : bruteLevels){
            if(gameOutputLine.indexOf(bruteLevel) > -1){
                matchBrute = true;
                break;
            }
        }
        return matchBrute;
    }
    
    /**
     * True when the line's first word contains any hair word; the line must contain a space.
     */
    boolean hairMatch(String gameOutputLine){
        boolean hairIsMatched = false;
        
        for(String hair : hairs){
            if(gameOutputLine.substring(0, gameOutputLine.indexOf(" ")).indexOf(hair) > -1){
                hairIsMatched = true;
                break;
            }
        }
        return hairIsMatched;
    }
    
    /**
     * True when the space-split line holds both a race word and a gender word as whole words,
     * genders compared trimmed and races as they are. On the way, each known user found anywhere
     * in the line is added to tempUsers.
     */
    boolean matchNameGenderRace(String gameOutputLine){
        boolean userRaceMatched = false, userGenderMatched = false;
        String[] chkStr = gameOutputLine.split(" ");
        boolean tempMatch = false, tempGenderMatch = false;
        
        for(int i = 0; i < races.length; i++){
            for(int j = 0; j < chkStr.length; j++){
                if(chkStr[j].equals(races[i])){
                    userRaceMatched = true;
                    tempMatch = true;
                    break;
                }
            }
            
            if(tempMatch == true){
                break;
            }
        }
        
        for(int i = 0; i < genders.length; i++){
            for(int j = 0; j < chkStr.length; j++){
                if(chkStr[j].trim().equals(genders[i])){
                    userGenderMatched = true;
                    tempGenderMatch = true;
                    break;
                }
            }
            
            if(tempGenderMatch == true){
                break;
            }
        }
        
        for(int i = 0; i < knownUsers.size(); i++){
            for(int j = 0; j < chkStr.length; j++){
                if(chkStr[j].equals(knownUsers.get(i))){
                    Collections.sort(tempUsers);
                    if(Collections.binarySearch(tempUsers, chkStr[j]) < 0){
                        tempUsers.add(chkStr[j]);
                    }
                }
            }
        }
        
        return(userRaceMatched && userGenderMatched);
    }
    
    /**
     * Sets levelVals[level] to the index of the longest word of that list found in the line.
     * getMatchSequence orders the indexes shortest word first, so later, longer matches overwrite
     * earlier ones: "very hurt" matches "hurt" and then "very hurt", leaving index 5. No match
     * leaves the value as it was.
     */
    synchronized void findVal(int level, String line){
        Integer[] levelsDesc;
        
        levelsDesc = getMatchSequence(level);
        
        for(int i = 0; i < levels[level].length; i++){
            if(line.indexOf(levels[level][levelsDesc[i]]) > -1){
                levelVals[level] = levelsDesc[i];
            }
        }
        
    }
    
    /**
     * Returns the list's indexes ordered by word length, shortest first: each pass from the last
     * slot down puts the longest unused word there, the first one winning ties. For stuffedLevels,
     * slot 4 gets "eat quite a lot more" (index 0) and slot 0 "eat some more" (index 2).
     */
    Integer[] getMatchSequence(int whichLevel){
        Integer[] matchLevel = null;
        int tempLevel;
        matchLevel = new Integer[levels[whichLevel].length];
        
        for(int k = levels[whichLevel].length - 1; k > -1; k--){
            tempLevel = 0;
            int longestLevel = 0;
            
            while(tempLevel < levels[whichLevel].length){
                if((notUsed(tempLevel, matchLevel)) && levels[whichLevel][tempLevel].length() > longestLevel){
                    longestLevel = levels[whichLevel][tempLevel].length();
                    matchLevel[k] = tempLevel;
                }
                tempLevel++;
            }
        }
        return matchLevel;
    }
    
    /**
     * Returns the stat key and index of the first list holding the word, or "" and "0" when none
     * does. The search follows the HashMap key order, so a word in several lists, such as "max",
     * goes to whichever stat comes first.
     */
    String[] getType(String level){
        String type = "";
        int levelIndex = 0;
        
        statSearch : for(String s : statLevels.keySet()){
            String[] levels = statLevels.get(s);
            for(int i = 0; i < levels.length; i++){
                if(levels[i].equals(level)){
                    type = s;
                    levelIndex = i;
                    break statSearch;
                }
            }   
        }
        String[] temp = new String[2];
        temp[0] = type;
        temp[1] = Integer.toString(levelIndex);
        return temp;
    }
    
    /**
     * True when val is not among the non-null slots filled so far.
     */
    boolean notUsed(int val, Integer[] list){
        boolean notUsed = true;
        
        for(int j = 0; j < list.length; j++){
            if(list[j] != null && list[j] == val){
                notUsed = false;
            }
        }
        return notUsed;
    }
    
    /**
     * One tell button per collected name; a click fills the input with a tell to that name.
     */
    void addUsers(){
        for(String s : tempUsers){
            JButton user = new JButton(s);
            user.addActionListener(this);
            user.setActionCommand("tell " + s);
            buttonPanel.add(user);
        }
    }
    
    /**
     * Ends one vitals round for the encumbrance bar: if no load line set encumbSet, the bar drops
     * to 0; otherwise the flag is cleared for the next round.
     */
    void checkEncumb(){
        if(encumbSet == true){
            encumbSet = false;
        } else {
            levelVals[8] = 0;
        }
    }
    
    /**
     * Builds and shows a modal dialog; setVisible blocks the caller until the handler chosen by
     * buttonCommand hides it. The button reads "Submit" whatever command it carries.
     */
    void doDialogue(String title, String characterLabel, final String passwordLabel, final String buttonCommand){
        input1 = new JPanel();
        input2 = new JPanel();
        pName = new JTextField(20);
        password1 = new JPasswordField(20);
        ok = new JButton("Submit");
        ok.addActionListener(this);
        ok.setActionCommand(buttonCommand);
        player = new JLabel(characterLabel);
        player_password = new JLabel(passwordLabel);
        input1.add(player);
        input1.add(pName);
        input2.add(player_password);
        input2.add(password1);
        
        getPlayer = new JDialog(this, title, true);
        getPlayer.setLayout(new BoxLayout(getPlayer.getContentPane(), BoxLayout.Y_AXIS));
        getPlayer.add(input1);
        getPlayer.add(input2);
        getPlayer.add(ok);
        
        getPlayer.setMinimumSize(new Dimension(200, 120));
        getPlayer.setPreferredSize(new Dimension(350, 130));
        getPlayer.setMaximumSize(new Dimension(450, 150));
        
        getPlayer.pack();
        getPlayer.setVisible(true);
    }
    
    /**
     * Colour by fill fraction barLength / barWidth in quarters: health and mana run red, orange,
     * yellow, blue as they fill; panic, fatigue and encumbrance the reverse. A 79-of-145 health
     * bar (0.54) is yellow. Other labels get null.
     */
    Color getColor(String level){
        float progress = barLength / barWidth;
        Color c = null;
        
        if(level.equals("health") || level.equals("mana")){
            if(progress <= 0.25f){
                c = Color.red;
            } else if(progress <= 0.50f){
                c = new Color(255, 140, 0);
            } else if(progress <= 0.75f){
                c = Color.yellow;
            } else {
                c = Color.blue;
            }
        } else if(level.equals("panic") || level.equals("fatigue") || level.equals("encumb")){
            if(progress <= 0.25f){
                c = Color.blue;
            } else if(progress <= 0.50f){
                c = Color.yellow;
            } else if(progress <= 0.75f){
                c = new Color(255, 140, 0); 
            } else {
                c = Color.red;
            }
        }
        return c;
    }
    
    /**
     * Adds 1 to a bar's word index unless the index is 0, so index 0 shows empty and index k fills
     * k + 1 parts; when type is 8 it adds 1 in every case.
     */
    float getFigure(int type, int level){
        float figure = 0;
        
        if(type == 8){
            figure = 1;
        } else {
            figure = levelVals[level] == 0 ? 0:1;
        }
        
        return figure;
    }
    
    /**
     * Actions and paths send each command of the named list with a 300 ms pause, the list found
     * through actionLists by the name's index. Auto commands and triggers toggle: switching on
     * appends " +" to the menu text and registers an AutoCommand or the trigger; switching off
     * cuts those two characters and unregisters.
     */
    void doAction(String type, String act, JMenuItem source){
        int waitTime = 300;
        
        if(type.equals("actions")){
            for(int i = 0; i < actionLists.get(type).get(actionNames.indexOf(act)).size(); i++){
                writeToOut(actionLists.get(type).get(actionNames.indexOf(act)).get(i));
                
                try{
                    Thread.sleep(waitTime);
                } catch(InterruptedException e){
                    System.err.println("sleep interrupted.");
                }
            }
        } else if(type.equals("paths")) {
            for(int i = 0; i < actionLists.get(type).get(pathNames.indexOf(act)).size(); i++){
                writeToOut(actionLists.get(type).get(pathNames.indexOf(act)).get(i));
                
                try{
                    Thread.sleep(waitTime);
                } catch(InterruptedException e){
                    System.err.println("sleep interrupted.");
                }
            }
        } else if(type.equals("auto_commands")) {
            if(auto_commandsOnOff.get(act) == null || auto_commandsOnOff.get(act) == 0){
                auto_commandsOnOff.put(act, 1);
                String tempString = source.getText();
                source.setText(tempString + " +");
                // The AutoCommand gets the name plus the single command and interval from the
                // saved map.
                activeAutoComs.put(act, new AutoCommand(act, (String)((Map.Entry)auto_commandHashMaps.get(act).entrySet().toArray()[0]).getKey(), (Integer)((Map.Entry) auto_commandHashMaps.get(act).entrySet().toArray()[0]).getValue(), this));
            } else if(auto_commandsOnOff.get(act) == 1){
                auto_commandsOnOff.put(act, 0);
                String tempString = source.getText();
                source.setText(tempString.substring(0, tempString.length() - 2));
                activeAutoComs.remove(act);
            } 
        } else if(type.equals("triggers")) {
            if(triggersOnOff.get(act) == null || triggersOnOff.get(act) == 0){
                triggersOnOff.put(act, 1);
                String tempString = source.getText();
                source.setText(tempString + " +");
                activeTriggers.put(act, triggerHashMaps.get(act));
            } else if(triggersOnOff.get(act) == 1){
                triggersOnOff.put(act, 0);
                String tempString = source.getText();
                source.setText(tempString.substring(0, tempString.length() - 2));
                activeTriggers.remove(act);
            }
        }
    }
    
    /**
     * Commands are tested in order and the first match wins, so a broad test would catch every
     * later command containing its text. The substring(0, 4) tests further down need commands at
     * least 4 characters long.
     */
    public void actionPerformed(ActionEvent e){
        // The layers swap only when the socket opened.
        if(e.getActionCommand().equals("connect")){
            if( connectSocket() == true ){
                lPane.setLayer(Connect, 100);
                lPane.setLayer(connected, 300);
            }
        } else if(e.getActionCommand().equals("Tools")){
            tm.show(Tools, 0, 30);
        } else if(e.getActionCommand().equals("Players")){
            pm.show(Players, 0, 30);
        } else if(e.getActionCommand().indexOf("editnotes:") == 0){
            // The player name follows the 10 characters of "editnotes:".
            openNoteEditor(e.getActionCommand().substring(10, e.getActionCommand().length()), null);
        } else if(e.getActionCommand().indexOf("readnote") == 0){
            
            // Parts: "readnote", the player name and the note title.
            String[] command = e.getActionCommand().split(":");
            
            openNoteEditor(command[1], command[2]);
            
            for(int i = 0; i < actionEntries.getItemCount(); i++){
                if(actionEntries.getItemAt(i) instanceof JMenuItem && ((JMenuItem)actionEntries.getItemAt(i)).getText().equals(command[2])){
                    actionEntries.setSelectedIndex(i);
                    actionEntries.setSelectedIndex(i);
                    break;
                }
            }
        } else if(e.getActionCommand().equals("edit triggers")){
            openEditor("triggers");
        } else if(e.getActionCommand().equals("edit paths")){
            openEditor("paths");
        } else if(e.getActionCommand().equals("edit actions")){
            openEditor("actions");
        } else if(e.getActionCommand().equals("edit auto_commands")){
            openEditor("auto_commands");
        } else if(e.getActionCommand().indexOf("delete ") == 0 && e.getActionCommand().indexOf(":") > -1){
            // The type lies between the space and the colon: "delete paths:" gives "paths". The
            // entry is the picked one, or the typed name while the picker shows "--select--".
            String actCommand = e.getActionCommand();
            String type = actCommand.substring(actCommand.indexOf(" ") + 1, actCommand.indexOf(":"));
            String act;
            
            if(actionEntries.getSelectedItem().toString().indexOf("--select--") == -1){
                act = actionEntries.getSelectedItem().toString();
            } else if(actionEntries.getSelectedItem().toString().indexOf("--select--") > -1) {
                act = newAction.getText();
            } else {
                act = "";
            }
            
            if(type.equals("actions")){
                // The command list goes by the name's index, which keeps the two lists parallel.
                if(actionNames.indexOf(act) > -1){
                    actionArrayLists.remove(actionNames.indexOf(act));
                }
                actionNames.remove(act);
                // Items 0 and 1 are the "edit ..." item and its separator, so entries start at
                // index 2. The item is found by its command, which holds the whole name.
                for(int i = 2; i < Actions.getItemCount(); i++){
                    if(Actions.getItem(i).getActionCommand().equals("actions_actions:" + act)){
                        Actions.remove(i);
                        break;
                    }
                }
                // Renumbers from 1: the item at index i becomes number i - 1, so after deleting
                // entry 2 the old "3 kill" reads "2 kill".
                for(int i = 2; i < Actions.getItemCount(); i++){
                    JMenuItem tempItem = Actions.getItem(i);
                    Actions.getItem(i).setText("" + (i - 1) + " " + tempItem.getText().substring(tempItem.getText().indexOf(" ") + 1, tempItem.getText().length()));
                }
                // Each save and delete of a macro ends by setting writeAction and creating a new
                // ActionsIO for the folder.
                writeAction = true;
                aio = new ActionsIO("zaldador", this);
                
            } else if(type.equals("paths")){
                if(pathNames.indexOf(act) > -1){
                    pathArrayLists.remove(pathNames.indexOf(act));
                }
                pathNames.remove(act);
                for(int i = 2; i < Paths.getItemCount(); i++){
                    if(Paths.getItem(i).getActionCommand().equals("actions_paths:" + act)){
                        Paths.remove(i);
                        break;
                    }
                }
                for(int i = 2; i < Paths.getItemCount(); i++){
                    JMenuItem tempItem = Paths.getItem(i);
                    Paths.getItem(i).setText("" + (i - 1) + " " + tempItem.getText().substring(tempItem.getText().indexOf(" ") + 1, tempItem.getText().length()));
                }
                writeAction = true;
                aio = new ActionsIO("zaldador", this);
                
            } else if(type.equals("auto_commands")){	    
                // Deleting an auto command also drops its AutoCommand and its switch state.
                activeAutoComs.remove(act);
                auto_commandsOnOff.remove(act);
                auto_commandHashMaps.remove(act);
                for(int i = 2; i < AutoComs.getItemCount(); i++){
                    if(AutoComs.getItem(i).getActionCommand().equals("auto_commands:" + act)){
                        AutoComs.remove(i);
                        break;
                    }
                }
                for(int i = 2; i < AutoComs.getItemCount(); i++){
                    JMenuItem tempItem = AutoComs.getItem(i);
                    AutoComs.getItem(i).setText("" + (i - 1) + " " + tempItem.getText().substring(tempItem.getText().indexOf(" ") + 1, tempItem.getText().length()));
                }
                writeAction = true;
                aio = new ActionsIO("zaldador", this);
                
            } else if(type.equals("triggers")){
                // A deleted trigger also leaves the switch map and the active set.
                triggersOnOff.remove(act);
                triggerHashMaps.remove(act);
                activeTriggers.remove(act);
                for(int i = 2; i < Triggers.getItemCount(); i++){
                    if(Triggers.getItem(i).getActionCommand().equals("triggers:" + act)){
                        Triggers.remove(i);
                        break;
                    }
                }
                for(int i = 2; i < Triggers.getItemCount(); i++){
                    JMenuItem tempItem = Triggers.getItem(i);
                    Triggers.getItem(i).setText("" + (i - 1) + " " + tempItem.getText().substring(tempItem.getText().indexOf(" ") + 1, tempItem.getText().length()));
                }
                writeAction = true;
                aio = new ActionsIO("zaldador", this);
                
            } else if(type.equals("notes")){
                // "delete notes:<player>" takes the note out of playerNotes, out of that player's
                // note pad (items from index 2) and out of playerNotes.dat.
                String playerName = actCommand.substring(actCommand.indexOf(":") + 1, actCommand.length());
                
                if(playerNotes.get(playerName) != null){
                    playerNotes.get(playerName).remove(act);
                }
                
                JMenu notePad = notePad(playerName);
                if(notePad != null){
                    for(int i = notePad.getItemCount() - 1; i > 1; i--){
                        if(notePad.getItem(i).getText().equals(act)){
                            notePad.remove(i);
                        }
                    }
                }
                writeNotes();
            }
        } else if(e.getActionCommand().indexOf("save notes:") > -1){
            
            String actionName = "";
            String playerName;
            
            // Index 0 means a new note named in newAction; otherwise the picked note is
            // overwritten.
            if(actionEntries.getSelectedIndex() == 0){
                actionName = newAction.getText();
            } else {
                actionName = actionEntries.getSelectedItem().toString();
            }
            
            // The player name follows the 11 characters of "save notes:".
            playerName = e.getActionCommand().substring(11, e.getActionCommand().length());
            
            if(playerNotes.get(playerName) != null){
                playerNotes.get(playerName).put(actionName, editAction.getText());
            } else {
                playerNotes.put(playerName, new HashMap<String, String>());
                playerNotes.get(playerName).put(actionName, editAction.getText());
            }
            
            // A menu item is added to the player's note pad on each save.
            JMenuItem miNote = new JMenuItem(actionName);
            miNote.addActionListener(this);
            miNote.setActionCommand("readnote:" + playerName + ":" + actionName);
            
            JMenu notePad = notePad(playerName);
            if(notePad != null){
                notePad.add(miNote);
            }
            
            writeNotes();
        } else if(e.getActionCommand().equals("save actions")){
            String actionName = "";
            newActionList = null;
            String[] chunks = null;
            String[] rows = null;
            newActionList = new ArrayList<String>();
            // Commands split on commas, then on line breaks: "n,e\nw" gives n, e and w.
            chunks = editAction.getText().split(",");
            rows = null;
            
            for(int i = 0; i < chunks.length; i++){
                rows = chunks[i].split("\n");
                for(int j = 0; j < rows.length; j++){
                    newActionList.add(rows[j]);
                }
            }
            
            if(actionEntries.getSelectedIndex() == 0){
                actionName = newAction.getText();
            } else {
                actionName = actionEntries.getSelectedItem().toString();
            }
            int index = 0;
            
            // An existing name keeps its index, so its list is replaced in place; a new name goes
            // to the end of both lists and gets a menu item.
            if((index = actionNames.indexOf(actionName)) > -1){
                actionNames.set(index, actionName);
                actionArrayLists.set(index, newActionList);
            } else {
                actionNames.add(actionName);
                actionArrayLists.add(newActionList);
                
                String tempTitle, num;
                // The new item's number is one more than the leading number of the last item. With
                // no entries the last component is the separator, getItem returns null for it, and
                // the number is 1.
                if(Actions.getItem(Actions.getItemCount() - 1) != null){
                    tempTitle = Actions.getItem(Actions.getItemCount() - 1).getText();
                    num = Integer.toString(Integer.parseInt(tempTitle.substring(0, tempTitle.indexOf(" "))) + 1);
                } else {
                    num = "1";
                }
                
                JMenuItem act = new JMenuItem(num + " " + actionName);
                act.addActionListener(this);
                act.setActionCommand("actions_actions" + ":" + actionName);
                Actions.add(act);
            }
            
            writeAction = true;
            aio = new ActionsIO("zaldador", this);
            
            // The editor closes after each save.
            ActionEditor.setVisible(false);
            ActionEditor = null;
        } else if(e.getActionCommand().equals("save paths")){
            String actionName = "";
            newActionList = null;
            String[] chunks = null;
            String[] rows = null;
            newActionList = new ArrayList<String>();
            chunks = editAction.getText().split(",");
            rows = null;
            
            for(int i = 0; i < chunks.length; i++){
                rows = chunks[i].split("\n");
                for(int j = 0; j < rows.length; j++){
                    newActionList.add(rows[j]);
                }
            }
            
            if(actionEntries.getSelectedIndex() == 0){
                actionName = newAction.getText();
            } else {
                actionName = actionEntries.getSelectedItem().toString();
            }
            int index = 0;
            
            if((index = pathNames.indexOf(actionName)) > -1){
                pathNames.set(index, actionName);
                pathArrayLists.set(index, newActionList);
            } else {
                pathNames.add(actionName);
                pathArrayLists.add(newActionList);
                
                String tempTitle, num;
                if(Paths.getItem(Paths.getItemCount() - 1) != null){
                    tempTitle = Paths.getItem(Paths.getItemCount() - 1).getText();
                    num = Integer.toString(Integer.parseInt(tempTitle.substring(0, tempTitle.indexOf(" "))) + 1);
                } else {
                    num = "1";
                }
                
                JMenuItem path = new JMenuItem(num + " " + actionName);
                path.addActionListener(this);
                path.setActionCommand("actions_paths" + ":" + actionName);
                Paths.add(path);
            }
            
            writeAction = true;
            aio = new ActionsIO("zaldador", this);
            
            ActionEditor.setVisible(false);
            ActionEditor = null;
        } else if(e.getActionCommand().equals("save auto_commands")){
            
            String actionName = "";
            newAutoCommand = null;
            newActionList = null;
            
            newAutoCommand = new HashMap<String, Integer>();
            // A non-numeric interval throws here, before anything is stored, and the editor stays
            // open.
            newAutoCommand.put(editField0.getText(), new Integer(editField1.getText()));
            
            if(actionEntries.getSelectedIndex() == 0){
                actionName = newAction.getText();
            } else {
                actionName = actionEntries.getSelectedItem().toString();
            }
            
            // A new name gets a menu item; an existing one keeps its item and number, and only its
            // map entry is replaced.
            if(!auto_commandHashMaps.containsKey(actionName)){
                
                String tempTitle, num;
                if(AutoComs.getItem(AutoComs.getItemCount() - 1) != null){
                    tempTitle = AutoComs.getItem(AutoComs.getItemCount() - 1).getText();
                    num = Integer.toString(Integer.parseInt(tempTitle.substring(0, tempTitle.indexOf(" "))) + 1);
                } else {
                    num = "1";
                }
                
                JMenuItem autoCom = new JMenuItem(num + " " + actionName);
                autoCom.addActionListener(this);
                autoCom.setActionCommand("auto_commands" + ":" + actionName);
                
                AutoComs.add(autoCom);
            }
            
            auto_commandHashMaps.put(actionName, newAutoCommand);
            
            writeAction = true;
            aio = new ActionsIO("zaldador", this);
            
            ActionEditor.setVisible(false);
            ActionEditor = null;
        } else if(e.getActionCommand().equals("save triggers")){
            String triggerName = "";
            newTrigger = null;
            String[] chunks = null;
            String[] rows = null;
            newActionList = null;
            
            newActionList = new ArrayList<String>();
            
            if(actionEntries.getSelectedIndex() == 0){
                triggerName = newAction.getText();
            } else {
                triggerName = actionEntries.getSelectedItem().toString();
            }
            
            String keyPhrase = editField0.getText();
            
            chunks = editAction.getText().split(",");
            rows = null;
            
            for(int i = 0; i < chunks.length; i++){
                rows = chunks[i].split("\n");
                for(int j = 0; j < rows.length; j++){
                    newActionList.add(rows[j]);
                }
            }
            
            newTrigger = new HashMap<String, ArrayList<String>>();
            
            newTrigger.put(keyPhrase, newActionList);
            
            if(!triggerHashMaps.containsKey(triggerName)){
                String tempTitle, num;
                if(Triggers.getItem(Triggers.getItemCount() - 1) != null){
                    tempTitle = Triggers.getItem(Triggers.getItemCount() - 1).getText();
                    num = Integer.toString(Integer.parseInt(tempTitle.substring(0, tempTitle.indexOf(" "))) + 1);
                } else {
                    num = "1";
                }
                
                JMenuItem trigger =  new JMenuItem(num + " " + triggerName);
                trigger.addActionListener(this);
                trigger.setActionCommand("triggers" + ":" + triggerName);
                Triggers.add(trigger);
            }
            
            triggerHashMaps.put(triggerName, newTrigger);
            
            writeAction = true;
            aio = new ActionsIO("zaldador", this);
            
            ActionEditor.setVisible(false);
            ActionEditor = null;
        } else if(e.getActionCommand().indexOf("close ") == 0){
            
            // Close hides the editor without saving.
            ActionEditor.setVisible(false);
            
            ActionEditor = null;
            
        } else if(e.getActionCommand().equals("disconnect")){
            disconnectSocket();
        } else if(e.getActionCommand().equals("update")){
            // Rebuilds the button row only when the set of names seen changed; the wimpy panel is
            // re-added because removeAll dropped it.
            if(users.equals(tempUsers) == false){
                buttonPanel.removeAll();
                numUsers.setText("Total Users: " + totUsers);
                wimpyPanel.add(preWimpy);
                wimpyPanel.add(wimpy);
                buttonPanel.add(wimpyPanel);
                buttonPanel.add(spaceLabel);
                buttonPanel.add(numUsers);
                addUsers();
                buttonPanel.validate();
            }
            // The collected names become the current ones and collection starts over.
            users = tempUsers;
            tempUsers = new ArrayList<String>();
            numUsers.setText("Total users: " + Integer.toString(totUsers));
        } else if(e.getActionCommand().equals("Submit")){
            // If needed we could catch incorrect passwords by comparing what's entered in password1 with each player object's password field and compare to both password1 and password2.
            thisPlayer = new Player(pName.getText().toLowerCase(), password1.getText());
            // New players are added at the end; the lowercased name is what the login prompt is
            // answered with.
            players.add(thisPlayer);
            
            getPlayer.setVisible(false);
            getPlayer = null;
            
            // Saved at once, so the new player is in the file at the next start.
            writePlayers();
        } else if(e.getActionCommand().equals("new password")){
            thisPlayer.password = password1.getText();
            
            getPlayer.setVisible(false);
            getPlayer = null;
            
            writePlayers();
        } else if(e.getActionCommand().indexOf("changeP:") == 0){
            // Switching is allowed only while disconnected.
            if(doConn == false){
                String selectedName = e.getActionCommand().substring(8, e.getActionCommand().length());
                
                // Rebuild this player's JMenu and add it to pm.
                JMenu player = new JMenu(thisPlayer.name);
                
                // Iterate through the playerMenuItems creating and adding JMenuItems to the player menu.
                for(String menuItem : playerMenuItems){
                    JMenuItem miPlayer = null;
                    
                    if(menuItem.equals("delete player")){
                        miPlayer = new JMenuItem(menuItem);
                        miPlayer.setActionCommand("delete:" + player.getText());
                        miPlayer.addActionListener(this);
                    } else {
                        
                        if(menuItem.equals("show profile")){
                            miPlayer = new JMenuItem(menuItem);
                            miPlayer.setActionCommand("profile:" + player.getText());
                            miPlayer.addActionListener(this);
                        } else {
                            miPlayer = new JMenuItem(menuItem);
                            miPlayer.addActionListener(this);    
                        }
                    }
                    player.add(miPlayer);
                }
                
                // Begin attaching the notepad JMenu, with its submenu of notepad entries for each player.
                JMenu notepad = new JMenu("note pad");
                edit_note = new JMenuItem("edit note");
                edit_note.addActionListener(this);
                edit_note.setActionCommand("editnotes:" + player.getText());
                notepad.add(edit_note);
                
                notepad.addSeparator();
                
                if(playerNotes.get(player.getText()) != null){
                    for(String entry : playerNotes.get(player.getText()).keySet()){
                        JMenuItem note = new JMenuItem(entry);
                        note.addActionListener(this);
                        note.setActionCommand("readnote:" + player.getText() + ":" + entry);
                        notepad.add(note);
                    }
                }
                
                player.add(notepad);
                
                pm.add(player);
                
                // The chosen player moves to index 0, which the constructor reads as current at
                // the next start; the loop stops right after the move.
                for(Player p : players){
                    if(p.name.equals(selectedName)){
                        thisPlayer = p;
                        players.remove(p);
                        players.add(0, p);
                        break;
                    }
                }
                
                writePlayers();
                
                // The chosen player's submenu leaves pm, since that player now has tp.
                for(int i = 0; i < pm.getComponentCount(); i++){
                    if(pm.getComponent(i) instanceof JMenu && ((JMenu)pm.getComponent(i)).getText().equals(selectedName)){
                        pm.remove(i);
                        break;
                    }
                }
                
                // tp and ChangePlayer are rebuilt from scratch, so ChangePlayer now lists the
                // previous current player too.
                tp = new JPopupMenu();
                ChangePlayer = new JMenu("change player");
                setThisPlayerMenu();
                
                System.gc();
                
                // The top bar labels show the new current player.
                playerName.setText(thisPlayer.name);
                playerGenderRace.setText(thisPlayer.gender + " " + thisPlayer.race);
                topBar.validate();
            }
        } else if(e.getActionCommand().equals("new player")){
            players.add(new Player(pName.getText(), password1.getText()));//Does not check to see if name was previously used...
            
            writePlayers();
            
            // The new player appears both in the change-player menu and as a pm submenu.
            JMenuItem pCh = new JMenuItem(pName.getText());
            pCh.addActionListener(this);
            pCh.setActionCommand("changeP:" + (pName.getText()));
            ChangePlayer.add(pCh);
            
            JMenu player = new JMenu(pName.getText());
            
            // Iterate through the playerMenuItems creating and adding JMenuItems to the player menu.
            for(String menuItem : playerMenuItems){
                JMenuItem miPlayer = null;
                
                if(menuItem.equals("delete player")){
                    miPlayer = new JMenuItem(menuItem);
                    miPlayer.setActionCommand("delete:" + player.getText());
                    miPlayer.addActionListener(this);
                } else {
                    miPlayer = new JMenuItem(menuItem);
                    miPlayer.addActionListener(this);
                }
                player.add(miPlayer);
            }
            
            // Begin attaching the notepad JMenu, with its submenu of notepad entries for each player.
            JMenu notepad = new JMenu("note pad");
            edit_note = new JMenuItem("edit note");
            edit_note.addActionListener(this);
            edit_note.setActionCommand("editnotes:" + pName.getText());
            notepad.add(edit_note);
            
            notepad.addSeparator();
            
            if(playerNotes.get(pName.getText()) != null){
                for(String entry : playerNotes.get(pName.getText()).keySet()){
                    JMenuItem note = new JMenuItem(entry);
                    note.addActionListener(this);
                    note.setActionCommand("readnote:" + pName.getText() + ":" + entry);
                    notepad.add(note);
                }
            }
            
            player.add(notepad);
            
            pm.add(player);
            
            getPlayer.setVisible(false);
            
            openedDialog = false;
            usrInput.requestFocusInWindow();
        } else if(e.getActionCommand().substring(0, 4).equals("acti")){
            // Menu clicks on actions and paths: the type follows the 8 characters of "actions_",
            // so "actions_paths:home" gives type "paths" and name "home".
            JMenuItem src = (JMenuItem)e.getSource();
            
            String actCommand = e.getActionCommand();
            String type = actCommand.substring(8, actCommand.indexOf(":"));
            String actionCommand = actCommand.substring(actCommand.indexOf(":") + 1, actCommand.length());
            
            ac.doAction(type, actionCommand, src);
            
            usrInput.requestFocusInWindow();
        } else if(e.getActionCommand().substring(0, 4).equals("auto")){
            JMenuItem src = (JMenuItem)e.getSource();
            
            // The command "auto_commands:<name>" or "triggers:<name>" splits into type and name.
            String[] aComArray = e.getActionCommand().split(":");
            
            ac.doAction(aComArray[0], aComArray[1], src);
            
            usrInput.requestFocusInWindow();
        } else if(e.getActionCommand().substring(0, 4).equals("trig")){
            JMenuItem src = (JMenuItem)e.getSource();
            
            String[] aComArray = e.getActionCommand().split(":");
            
            ac.doAction(aComArray[0], aComArray[1], src);
            
            usrInput.requestFocusInWindow();
        } else if(e.getActionCommand().substring(0, 4).equals("tell")){
            if(doConn){
                // Fills the input with a tell to the button's name, ready for the message.
                usrInput.setText("tell " + e.getActionCommand().substring(e.getActionCommand().indexOf(" "), e.getActionCommand().length()) + " ");
                usrInput.requestFocusInWindow();
            } else {
                mwTArea.append("But you're not connected!\n");
            }
            
        } else if(e.getActionCommand().indexOf("log session") == 0){
            // Toggles session logging on the current player.
            if(thisPlayer.onOff == true){
                thisPlayer.logSession(false, e.getSource());
            } else if(thisPlayer.onOff == false){
                thisPlayer.logSession(true, e.getSource());
            }
            usrInput.requestFocusInWindow();
        } else if(e.getActionCommand().equals("set logfile")){
            thisPlayer.setLogFile();
            usrInput.requestFocusInWindow();
        } else if(e.getActionCommand().equals("change password")){
            doDialogue("Change Password", "character:", "new password: ", "new password");
            pName.setText(thisPlayer.name);
        } else if(e.getActionCommand().indexOf("profile:") == 0){
            // The name follows "profile:"; the local thisPlayer shadows the field, so the current
            // player does not change.
            String thisPlayerName = e.getActionCommand().substring(8, e.getActionCommand().length());
            
            Player thisPlayer = null;
            
            for(Player p: players){
                if(p.name.equals(thisPlayerName)){
                    thisPlayer = p;
                    break;
                }
            }
            
            displayPlayerProfile(thisPlayer);
        } else if(e.getActionCommand().indexOf("delete:") > -1){
            int deleteIndex = -1;
            // The name follows the 7 characters of "delete:".
            String playerName = e.getActionCommand().substring(7, e.getActionCommand().length());
            
            for(Player p: players){
                if(p.name.equals(playerName)){
                    deleteIndex = players.indexOf(p);
                    break;
                }
            }
            
            if(deleteIndex > -1){
                players.remove(deleteIndex);
                writePlayers();
            }
            
            // A separator has no item text, so it is stepped over.
            for(int i = 0; i < ChangePlayer.getItemCount(); i++){
                if(ChangePlayer.getMenuComponent(i) instanceof JSeparator){
                    continue;
                } else if(ChangePlayer.getItem(i).getText().equals(playerName)){
                    ChangePlayer.remove(ChangePlayer.getItem(i));
                    break;
                }
            }
            
            playerNotes.remove(playerName);
            
            // need to remove JMi_Player from JMenu player from pm. Offset by 1.
            for(int i = 0; i < pm.getSubElements().length; i++){
                // getSubElements lists only the menu elements, not the separator, so sub-element i
                // is component i + 1: the first player, sub-element 1, is component 2.
                if(((JMenuItem)pm.getSubElements()[i]).getText().equals(playerName)){
                    pm.remove(i + 1);
                    return;
                }
            }
        } else if(e.getActionCommand().equals("add player")){
            if(openedDialog == false){
                doDialogue("Add Player", "character: ", "password: ", "new player");
                openedDialog = false;
            }
        } else if(e.getSource() instanceof JComboBox && actionEntries.getSelectedIndex() != 0){
            // The picker's command tells what to load: "%%:notes:<player>", "%%:actions",
            // "%%:auto_commands", "%%:paths" or "%%:triggers". Index 0, the placeholder, loads
            // nothing.
            if(e.getActionCommand().indexOf("%%:notes") == 0){
                editAction.setText(playerNotes.get(e.getActionCommand().substring(9, e.getActionCommand().length())).get(actionEntries.getSelectedItem().toString()));
            } else if(e.getActionCommand().indexOf("%%:actions") == 0) {
                editAction.setText("");
                // Commands are joined with commas, the form that saving splits again.
                for(int i = 0; i < actionArrayLists.get(actionNames.indexOf(actionEntries.getSelectedItem().toString())).size(); i++){
                    editAction.append(actionArrayLists.get(actionNames.indexOf(actionEntries.getSelectedItem().toString())).get(i));
                    if(i < actionArrayLists.get(actionNames.indexOf(actionEntries.getSelectedItem().toString())).size() - 1){
                        editAction.append(",");
                    }
                }
            } else if(e.getActionCommand().indexOf("%%:auto_commands") == 0){
                // The single entry's key is the command and its value the interval.
                editField0.setText(auto_commandHashMaps.get(actionEntries.getSelectedItem().toString()).keySet().toArray()[0].toString());
                
                editField1.setText(auto_commandHashMaps.get(actionEntries.getSelectedItem().toString()).values().toArray(new Integer[1])[0].toString());	
            } else if(e.getActionCommand().indexOf("%%:paths") == 0){
                editAction.setText("");
                for(int i = 0; i < pathArrayLists.get(pathNames.indexOf(actionEntries.getSelectedItem().toString())).size(); i++){
                    editAction.append(pathArrayLists.get(pathNames.indexOf(actionEntries.getSelectedItem().toString())).get(i));
                    if(i < pathArrayLists.get(pathNames.indexOf(actionEntries.getSelectedItem().toString())).size() - 1){
                        editAction.append(",");
                    }
                }
            } else if(e.getActionCommand().indexOf("%%:triggers") == 0){
                editAction.setText("");
                // Phrase from the single entry's key, responses from its value.
                editField0.setText(triggerHashMaps.get(actionEntries.getSelectedItem().toString()).keySet().toArray()[0].toString());
                for(int i = 0; i < triggerHashMaps.get(actionEntries.getSelectedItem().toString()).values().iterator().next().size(); i++){
                    editAction.append(triggerHashMaps.get(actionEntries.getSelectedItem().toString()).values().iterator().next().get(i));
                    if(i < triggerHashMaps.get(actionEntries.getSelectedItem().toString()).values().iterator().next().size() - 1){
                        editAction.append(",");
                    }
                }
                
            }
        }
    }
    
    /**
     * Among panels only the current-player panel has this listener; a click shows tp below it.
     */
    public void mouseClicked(MouseEvent me){
        if(me.getSource() instanceof JPanel){
            tp.show(currentPlayer, 0, 30);
        }
    }
    
    public void mouseEntered(MouseEvent me){
        
    }
    
    public void mouseExited(MouseEvent me){
        
    }
    
    public void mousePressed(MouseEvent me){
        
    }
    
    public void mouseReleased(MouseEvent me){
        
    }
    
    
    public void keyReleased(KeyEvent ke){
    }
    
    /**
     * Enter hands the text to the write thread through usrInLine; a second Enter before that
     * thread takes the line replaces it. Without a connection the text is dropped with a notice.
     */
    public void keyPressed(KeyEvent ke){
        if(ke.getSource() instanceof JTextField){
            if(ke.getSource() == usrInput && KeyEvent.VK_ENTER == ke.getKeyCode()){
                if(doConn == true){
                    usrInLine = usrInput.getText();
                } else {
                    usrInput.setText("");
                    mwTArea.append("\n\n      There does not appear to be a network connection.\n");
                }
            }
        }
    }
    
    public void keyTyped(KeyEvent ke){
        
    }
    
    public void contentsChanged(ListDataEvent lde){
        
    }
    
    public void valueChanged(ListSelectionEvent lse){
        
    }
    
    public void intervalRemoved(ListDataEvent lde){
        
    }
    
    public void intervalAdded(ListDataEvent lde){
        
    }
    
    /**
     * Starts the connection clock and the startup queries, each sent in one second of the first
     * minute: remember at 2 s, stats at 10, look at 12 and wimpy at 14, and the player list is
     * saved at 21. Each flag is set before its query goes out, so that a quick answer is captured,
     * and stays true until the matching capture in parseOut clears it. By then the time window has
     * passed, so no query is sent twice. Each clock starts from 0 and ends once the connection
     * ends, a wrong password sets loggedIn back to false, or a newer clock has replaced it.
     */
    void startClock(){
        
        // hour, min and sec are shared fields, so resetting them here also resets what an older
        // clock counts; the timer != this check below stops that older clock.
        hour = min = sec = 0;
        // A new FunctionTimer for each login.
        fTimer = new FunctionTimer(this);
        fTimer.start();
        
        timer = new Thread(){
            public void run(){
                while(doConn == true){
                    if(initRemember == false && hour <= 0 && min <= 0 && sec < 3 && sec > 1){
                        initRemember = true;
                        writeToOut("remember");
                    } else if(initStats == false && hour <= 0 && min <= 0 && sec > 9 && sec < 11){
                        initStats = true;
                        writeToOut("stats");
                    } else if(initLook == false && hour <= 0 && min <= 0 && sec > 11 && sec < 13){
                        initLook = true;
                        writeToOut("look at me");
                    } else if(initWimpy == false && hour <= 0 && min <= 0 && sec > 13 && sec < 15){
                        initWimpy = true;
                        writeToOut("wimpy");
                    } else if(wrotePlayer == false && hour == 0 && min == 0 && sec > 20 && sec < 22) {
                        writePlayers();
                        wrotePlayer = true;
                    }
                    
                    try{
                        // One tick per loop: the query is chosen on the current second, then the
                        // clock sleeps and advances.
                        sleep(1000);
                    } catch(InterruptedException ie){
                        
                    }
                    
                    if(loggedIn == false || timer != this){
                        break;
                    }
                    
                    // Seconds roll into minutes and minutes into hours at 60.
                    if(++sec > 59){ 
                        sec = 0; 
                        if(++min > 59){ 
                            min = 0; 
                            hour++;
                        }
                    }
                    connectedTime.setText(hour + ":" + min + ":" + sec);
                    
                    // At 0:0:18 the input line is unlocked whether or not the wimpy reply came.
                    if(hour == 0 && min == 0 && sec == 18){
                        
                        usrInput.setEditable(true);
                        usrInput.setText("");
                    }
                    
                    // Seconds since the read thread last handed over a line; the read thread sets
                    // it back to 0.
                    outputTimer++;
                    
                }
            }
        };
        
        timer.start();
    }
    
    /**
     * Opens the socket on port 3000 and its streams; on success doConn lets the read and write
     * loops run, and the input line is locked with a loading text until the wimpy reply or the
     * clock unlocks it. Returns whether doConn is set; a failure is printed and leaves doConn
     * unchanged.
     */
    boolean connectSocket(){
        try {
            // The system property zaldador.host points the client at another server.
            socket = new Socket(System.getProperty("zaldador.host", "mw.muddywaters.org"), 3000); //connects mud client
            out = new PrintWriter(socket.getOutputStream(), true);
            in = new BufferedInputStream(socket.getInputStream());
            doConn = true;
        } catch (UnknownHostException e) {
            System.err.println("Unknown Host.");
            mwTArea.append("\n\n         There does not appear to be a network connection.\n");
            
        } catch (IOException e) {
            System.err.println("Couldn't get I/O for mw " + e.getMessage());
        }
        
        if(doConn == true) {
            usrInput.setText("--loading player data--");
            usrInput.setEditable(false);
            
            return true;
        }
        
        return false;
    }
    
    /**
     * Clearing doConn first stops the worker loops and the clock from going on with the streams.
     * As after "quit", the connect button comes back on top, and the next connect logs in again.
     */
    void disconnectSocket(){
        doConn = false;
        loggedIn = false;
        lPane.setLayer(Connect, 300);
        lPane.setLayer(connected, 100);
        try{
            // Closing a socket's stream also closes the socket.
            out.close();
            in.close();
        } catch (IOException io){
            System.err.println("couldn't close out and/or in.");
        }
    }
}
