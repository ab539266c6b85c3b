/*
 * Presents a borderless, single-buffer plain-text editor whose behaviour is driven by one key
 * listener that acts as a small mode machine: normal editing, yes/no confirmations for quit,
 * overwrite and new file, and the help and settings screens. The help and settings screens borrow
 * the same text area, so the working text, caret and scroll position are saved in the temporary
 * fields and restored on Escape. Files are read and written as UTF-8 through currentWorkingFile.
 * The last open file, the last directory and the colours persist through Settings. A
 * confirmation's answer key is kept out of the document by counting key events for the custom text
 * area to drop, and timed status messages clear themselves from background threads.
 */
package ixsalin;

import java.awt.Color;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

public class DRFrame extends javax.swing.JFrame
{
    /**
     * Modes for keyPressed; currentKeyMode selects which branch handles a key, and every
     * confirmation mode returns to KEY_MODE_NORMAL after one answer key.
     */
    private final static int KEY_MODE_NORMAL = 0;
    private final static int KEY_MODE_QUIT_CHECK = 1;
    private final static int KEY_MODE_OVERWRITE_CHECK = 2;
    private final static int KEY_MODE_HELP_SCREEN = 3;
    private final static int KEY_MODE_SETTINGS_SCREEN = 4;
    private final static int KEY_MODE_CLEAR_CHECK = 5;
    
    private int currentKeyMode = KEY_MODE_NORMAL;
    
    /**
     * Number of upcoming key events the text area drops entirely; consumeChars raises it and
     * processKeyEvent lowers it by one per dropped event.
     */
    private int textAreaCharsToConsume = 0;
    
    /**
     * Set by any key in normal mode that is not a command, so caret movement counts too; cleared
     * by a load, a save or a new file, and read only to add a warning to the quit and new-file
     * prompts.
     */
    private boolean changeMadeButNotSaved = false;
    private java.util.Timer timer;
    /**
     * Null means no file is attached, which makes F2/Ctrl-S go through saveFileAs; saveFile
     * requires it to be non-null.
     */
    private java.io.File currentWorkingFile;
    /**
     * Put back as currentWorkingFile when an overwrite is declined, so a refused Save As leaves
     * the previous file attached.
     */
    private java.io.File workingFileBeforeSaveAs;

    /**
     * Snapshot of the working text, caret and viewport origin taken on entering the help or
     * settings screen and cleared on return.
     */
    private StringBuffer temporaryContentsBuffer;
    private int temporaryCaretPosition;
    private Point temporaryViewPosition;

    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTextArea jTextArea2;
    private javax.swing.JLabel messageLabel;

    /**
     * setUndecorated must run before the frame becomes displayable; initComponents must run first
     * because every later step uses the components it creates.
     */
    public DRFrame()
    {
        setUndecorated(true);
        initComponents();
        setKeyListeners();
        
        setTitle("IxsaLin");
        timer = new java.util.Timer();
        displayMessage("Welcome to IxsaLin.  Please press F5 or Ctrl-H for help.", 5);
        
        initColours();
        // Runs last so the welcome text set in initComponents is replaced by the reopened file, or
        // by an empty buffer.
        initTextArea();
    }

    private void initTextArea()
    {
        // Cleared first so that a missing or unreadable last file leaves an empty buffer rather
        // than the welcome text.
        jTextArea2.setText("");
        String lastOpenFile = Settings.get("last.open.file", null);
        if (lastOpenFile != null)
        {
            File f = new File(lastOpenFile);
            if (f.exists())
            {
                // Assigned before the read because updateTextAreaFromFile reads whichever file
                // currentWorkingFile names.
                currentWorkingFile = f;
                if (!updateTextAreaFromFile())
                {
                    currentWorkingFile = null;
                }
                else if (f.canWrite())
                {
                    displayMessage("Opened '" + f.getName() + "'", 2);
                }
                else
                {
                    displayMessage("File is read-only: '" + f.getName() + "'", 5);
                }
            }
        }
    }

    private void initColours()
    {
        // Colours are stored as "[r,g,b]" strings; the defaults are the same values that
        // initComponents hard-codes, so an empty settings store changes nothing.
        String fg = Settings.get("colours.foreground", "[0,204,0]");
        String bg = Settings.get("colours.background", "[0,0,0]");
        String c = Settings.get("colours.caret", "[51,102,0]");
        String selText = Settings.get("colours.selection.text", "[153,255,153]");
        String selBack = Settings.get("colours.selection.background", "[34,68,0]");

        Color foreground = stringToColor(fg);
        Color background = stringToColor(bg);
        Color caret = stringToColor(c);

        Color selectionText = stringToColor(selText);
        Color selectionBackground = stringToColor(selBack);

        jTextArea2.setForeground(foreground);
        messageLabel.setForeground(foreground);

        jTextArea2.setBackground(background);
        messageLabel.setBackground(background);

        // The padding panels take the background colour for both foreground and background so they
        // merge with the text area.
        jPanel1.setBackground(background);
        jPanel1.setForeground(background);

        jPanel2.setBackground(background);
        jPanel2.setForeground(background);

        jPanel3.setBackground(background);
        jPanel3.setForeground(background);

        jPanel5.setBackground(background);
        jPanel5.setForeground(background);

        jTextArea2.setCaretColor(caret);

        jTextArea2.setSelectedTextColor(selectionText);
        jTextArea2.setSelectionColor(selectionBackground);
    }

    /**
     * Inverse of stringToColor: Color(0,204,0) becomes "[0,204,0]", the form stored in Settings.
     */
    private String colorToString(Color c)
    {
        return "[" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + "]";
    }

    /**
     * Parses "[r,g,b]" with no spaces: "[51,102,0]" loses its brackets to "51,102,0", the commas
     * sit at 2 and 6, and the parts are "51", "102" and "0". A value without the brackets gives
     * null; a bracketed value with missing commas, spaces, non-numbers or components outside 0–255
     * throws.
     */
    private Color stringToColor(String s)
    {
        if (s.startsWith("[") && s.endsWith("]"))
        {
            s = s.substring(1, s.length() - 1);
            int firstComma = s.indexOf(",");
            int secondComma = s.indexOf(",", firstComma + 1);
            String r = s.substring(0, firstComma);
            String g = s.substring(firstComma + 1, secondComma);
            String b = s.substring(secondComma + 1);
            int red = Integer.parseInt(r);
            int green = Integer.parseInt(g);
            int blue = Integer.parseInt(b);
            return new Color(red, green, blue);
        }
        else
        {
            return null;
        }
    }

    public void initFocus()
    {
        jTextArea2.requestFocus();
    }

    /**
     * Adds rather than sets, so requests made before earlier ones are used up accumulate.
     */
    private void consumeChars(int num)
    {
        textAreaCharsToConsume += num;
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        // Builds a BorderLayout of four padding panels (50 high at the top and bottom, 220 wide on
        // the left, 280 wide on the right) around jPanel4, which holds the scroll pane in its
        // centre and the message label below it.
        jPanel1 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jPanel5 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        messageLabel = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTextArea2 = createTextArea();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setBackground(new java.awt.Color(0, 0, 0));
        setForeground(new java.awt.Color(0, 0, 0));
        setUndecorated(true);
        jPanel1.setBackground(new java.awt.Color(0, 0, 0));
        jPanel1.setPreferredSize(new java.awt.Dimension(100, 50));
        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 719, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 50, Short.MAX_VALUE)
        );
        getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);

        jPanel2.setBackground(new java.awt.Color(0, 0, 0));
        jPanel2.setPreferredSize(new java.awt.Dimension(100, 50));
        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 719, Short.MAX_VALUE)
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 50, Short.MAX_VALUE)
        );
        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        jPanel3.setBackground(new java.awt.Color(0, 0, 0));
        jPanel3.setMinimumSize(new java.awt.Dimension(100, 10));
        jPanel3.setPreferredSize(new java.awt.Dimension(220, 100));
        org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 220, Short.MAX_VALUE)
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 450, Short.MAX_VALUE)
        );
        getContentPane().add(jPanel3, java.awt.BorderLayout.WEST);

        jPanel5.setBackground(new java.awt.Color(0, 0, 0));
        jPanel5.setMinimumSize(new java.awt.Dimension(100, 10));
        jPanel5.setPreferredSize(new java.awt.Dimension(280, 100));
        org.jdesktop.layout.GroupLayout jPanel5Layout = new org.jdesktop.layout.GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 280, Short.MAX_VALUE)
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 450, Short.MAX_VALUE)
        );
        getContentPane().add(jPanel5, java.awt.BorderLayout.EAST);

        jPanel4.setLayout(new java.awt.BorderLayout());

        messageLabel.setBackground(new java.awt.Color(0, 0, 0));
        messageLabel.setFont(new java.awt.Font("Courier New", java.awt.Font.PLAIN, 18));
        messageLabel.setForeground(new java.awt.Color(0, 204, 0));
        messageLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        messageLabel.setOpaque(true);
        jPanel4.add(messageLabel, java.awt.BorderLayout.SOUTH);

        jScrollPane2.setBackground(new java.awt.Color(0, 0, 0));
        jScrollPane2.setBorder(null);
        // Both scroll bars are hidden; word wrapping removes any horizontal overflow, and vertical
        // movement relies on the caret and on PageUp/PageDn.
        jScrollPane2.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane2.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        jScrollPane2.setPreferredSize(new java.awt.Dimension(700, 500));
        jTextArea2.setBackground(new java.awt.Color(0, 0, 0));
        jTextArea2.setColumns(20);
        jTextArea2.setFont(new java.awt.Font("Courier New", java.awt.Font.PLAIN, 20));
        // These colours match the Settings defaults and are overwritten by initColours from the
        // constructor.
        jTextArea2.setForeground(new java.awt.Color(0, 204, 0));
        jTextArea2.setLineWrap(true);
        jTextArea2.setRows(5);
        jTextArea2.setTabSize(4);
        jTextArea2.setText("Welcome to IxsaLin.");
        jTextArea2.setWrapStyleWord(true);
        jTextArea2.setCaretColor(new java.awt.Color(51, 102, 0));
        jTextArea2.setSelectedTextColor(new java.awt.Color(153, 255, 153));
        jTextArea2.setSelectionColor(new java.awt.Color(34, 68, 0));
        jScrollPane2.setViewportView(jTextArea2);

        jPanel4.add(jScrollPane2, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel4, java.awt.BorderLayout.CENTER);

        pack();
    }


    // creates our own JTextArea that can swallow pending key events
    private JTextArea createTextArea()
    {
        // A dropped event skips super.processKeyEvent, so neither the key listeners nor the key
        // bindings see it. After a keyPressed that requested one drop, the dropped event is
        // normally the KEY_TYPED that would have inserted the answer character.
        return new JTextArea(){
            protected void processKeyEvent(KeyEvent e)
            {
                if (textAreaCharsToConsume > 0)
                {
                    textAreaCharsToConsume--;
                }
                else
                {
                    super.processKeyEvent(e);
                }
            }
        };
    }
    
    /**
     * Gives the anonymous listener a reference to the frame as a dialog parent, since this inside
     * the listener is the listener.
     */
    private DRFrame getFrame()
    {
        return this;
    }
    
    // controls the global keys handled by DarkRoom
    private void setKeyListeners()
    {
        jTextArea2.addKeyListener(new KeyListener()
        {
            public void keyTyped(KeyEvent e){}

            // Each mode has its own branch; a key is acted on by at most one branch per event.
            public void keyPressed(KeyEvent e)
            {
                if (currentKeyMode == KEY_MODE_NORMAL)
                {
                    if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
                    {
                        String message = "Quit? Y/N";
                        // The unsaved warning appears only when something changed and the buffer
                        // is not empty.
                        if (changeMadeButNotSaved && jTextArea2.getText().length() > 0)
                        {
                            message += " (changes have not been saved)";
                        }
                        messageLabel.setText(message);
                        currentKeyMode = KEY_MODE_QUIT_CHECK;
                    }
                    else if (e.getKeyCode() == KeyEvent.VK_F1 ||
                        (e.getKeyCode() == KeyEvent.VK_O && e.isControlDown()))
                    {
                        openFile();
                    }
                    else if (e.getKeyCode() == KeyEvent.VK_F2 ||
                        (e.getKeyCode() == KeyEvent.VK_S && e.isControlDown()))
                    {
                        // A buffer never saved has no file, so plain Save falls through to Save
                        // As.
                        if (currentWorkingFile == null)
                        {
                            saveFileAs();
                        }
                        else
                        {
                            saveFile();
                        }
                    }
                    else if (e.getKeyCode() == KeyEvent.VK_F3 ||
                        (e.getKeyCode() == KeyEvent.VK_W && e.isControlDown()))
                    {
                        saveFileAs();
                    }
                    else if (e.getKeyCode() == KeyEvent.VK_F4 ||
                        (e.getKeyCode() == KeyEvent.VK_N && e.isControlDown()))
                    {
                        String message = "Start a new file? Y/N";
                        if (changeMadeButNotSaved && jTextArea2.getText().length() > 0)
                        {
                            message += " (changes have not been saved)";
                        }
                        messageLabel.setText(message);
                        currentKeyMode = KEY_MODE_CLEAR_CHECK;
                    }
                    else if (e.getKeyCode() == KeyEvent.VK_F5 ||
                        (e.getKeyCode() == KeyEvent.VK_H && e.isControlDown()))
                    {
                        switchToHelpScreen();
                    }
                    else if (e.getKeyCode() == KeyEvent.VK_F6 ||
                        (e.getKeyCode() == KeyEvent.VK_J && e.isControlDown()))
                    {
                        switchToSettingsScreen();
                    }
                    else
                    {
                        // Any key that is not a command is treated as an edit; the text area
                        // itself still receives the key.
                        changeMadeButNotSaved = true;
                    }
                }
                else if (currentKeyMode == KEY_MODE_QUIT_CHECK)
                {
                    // Y exits at once without saving; any other key cancels, and its typed
                    // character is kept out of the text.
                    if (e.getKeyCode() == KeyEvent.VK_Y)
                    {
                        quit();
                    }
                    else
                    {
                        currentKeyMode = KEY_MODE_NORMAL;
                        messageLabel.setText("");
                        consumeChars(1);
                    }
                }
                else if (currentKeyMode == KEY_MODE_OVERWRITE_CHECK)
                {
                    if (e.getKeyCode() == KeyEvent.VK_Y)
                    {
                        // The mode is reset before saving so that keys after the save are handled
                        // as normal editing.
                        currentKeyMode = KEY_MODE_NORMAL;
                        saveFile();
                        consumeChars(1);
                    }
                    else
                    {
                        currentKeyMode = KEY_MODE_NORMAL;
                        // Declining restores the file attached before Save As, so the refused name
                        // is forgotten.
                        currentWorkingFile = workingFileBeforeSaveAs;
                        displayMessage("Save aborted.", 2);
                        consumeChars(1);
                    }
                }
                else if (currentKeyMode == KEY_MODE_CLEAR_CHECK)
                {
                    // Y or not, the mode resets and the answer's character is dropped; only Y
                    // clears the buffer.
                    if (e.getKeyCode() == KeyEvent.VK_Y)
                    {
                        newFile();
                    }
                    currentKeyMode = KEY_MODE_NORMAL;
                    messageLabel.setText("");
                    consumeChars(1);
                }
                else if (currentKeyMode == KEY_MODE_HELP_SCREEN)
                {
                    // Only Escape is intercepted here; other keys reach the text area and change
                    // the displayed help text, which is discarded on return.
                    if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
                    {
                        switchBackToWorkingBuffer();
                    }
                }
                else if (currentKeyMode == KEY_MODE_SETTINGS_SCREEN)
                {
                    // Separate ifs rather than else-ifs; each checks a different key code, so at
                    // most one branch fires.
                    if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
                    {
                        switchBackToWorkingBuffer();
                    }
                    if (e.getKeyCode() == KeyEvent.VK_1)
                    {
                        consumeChars(1);    // keeps the key out of the text area
                        changeColour("foreground", "colours.foreground", "[0,204,0]");
                    }
                    if (e.getKeyCode() == KeyEvent.VK_2)
                    {
                        consumeChars(1);    // keeps the key out of the text area
                        changeColour("background", "colours.background", "[0,0,0]");
                    }
                    if (e.getKeyCode() == KeyEvent.VK_3)
                    {
                        consumeChars(1);    // keeps the key out of the text area
                        changeColour("caret", "colours.caret", "[51,102,0]");
                    }
                    if (e.getKeyCode() == KeyEvent.VK_4)
                    {
                        consumeChars(1);    // keeps the key out of the text area
                        changeColour("selection text", "colours.selection.text", "[153,255,153]");
                    }
                    if (e.getKeyCode() == KeyEvent.VK_5)
                    {
                        consumeChars(1);    // keeps the key out of the text area
                        changeColour("selection background", "colours.selection.background", "[34,68,0]");
                    }
                    // D restores all five default colours, applies them and redraws the settings
                    // text with the new values.
                    if (e.getKeyCode() == KeyEvent.VK_D)
                    {
                        Settings.set("colours.background", "[0,0,0]");
                        Settings.set("colours.foreground", "[0,204,0]");
                        Settings.set("colours.caret", "[51,102,0]");
                        Settings.set("colours.selection.text", "[153,255,153]");
                        Settings.set("colours.selection.background", "[34,68,0]");
                        initColours();
                        jTextArea2.setText(new SettingsFile().getText());
                        consumeChars(1);    // keeps the key out of the text area

                    }
                }
            }

            // Opens the colour chooser preset to the stored colour; JColorChooser.showDialog
            // returns null on cancel, which leaves the setting unchanged. On a choice the colour
            // is stored, applied and the settings screen is redrawn.
            private void changeColour(String dialogColourName, String settingsProperty, String settingsDefault)
            {
                Color newColor = JColorChooser.showDialog(
                    getFrame(),
                    "Choose " + dialogColourName + " colour..",
                    stringToColor(Settings.get(settingsProperty, settingsDefault)));
                if (newColor != null)
                {
                    Settings.set(settingsProperty, colorToString(newColor));
                    initColours();
                    jTextArea2.setText(new SettingsFile().getText());
                }
            }

            
            public void keyReleased(KeyEvent e)
            {

            }
        });

    }

    /**
     * Also drops last.open.file so the next start opens with an empty buffer instead of the
     * previous file.
     */
    private void newFile()
    {
        jTextArea2.setText("");
        currentWorkingFile = null;
        changeMadeButNotSaved = false;
        Settings.set("last.open.file", null);
    }

    /**
     * Only reached from normal mode, as is switchToSettingsScreen, so one snapshot is held at a
     * time. A seconds value of 0 leaves the label until something replaces it.
     */
    private void switchToHelpScreen()
    {
        currentKeyMode = KEY_MODE_HELP_SCREEN;
        temporaryContentsBuffer = new StringBuffer(jTextArea2.getText());
        temporaryCaretPosition = jTextArea2.getCaretPosition();
        temporaryViewPosition = jScrollPane2.getViewport().getViewPosition();

        jTextArea2.setText(new DefaultFile().getText());
        displayMessage("[help screen]", 0);
    }

    /**
     * The text is restored before the caret because setCaretPosition must lie within the restored
     * document; the view position is set last so it is not undone by the caret scrolling into
     * view.
     */
    private void switchBackToWorkingBuffer()
    {
        currentKeyMode = KEY_MODE_NORMAL;
        jTextArea2.setText(temporaryContentsBuffer.toString());
        temporaryContentsBuffer = null;
        jTextArea2.setCaretPosition(temporaryCaretPosition);
        temporaryCaretPosition = 0;
        jScrollPane2.getViewport().setViewPosition(temporaryViewPosition);
        temporaryViewPosition = null;
        displayMessage("Press F5 (or Ctrl-H) for help", 2);
    }

    private void switchToSettingsScreen()
    {
        currentKeyMode = KEY_MODE_SETTINGS_SCREEN;
        temporaryContentsBuffer = new StringBuffer(jTextArea2.getText());
        temporaryCaretPosition = jTextArea2.getCaretPosition();
        temporaryViewPosition = jScrollPane2.getViewport().getViewPosition();

        jTextArea2.setText(new SettingsFile().getText());
        // Set directly rather than through displayMessage, so no timer clears it.
        messageLabel.setText("[settings screen]");
    }

    /**
    * Show a file open dialog, remember the last directory to increase convenience
    * 
    **/
    private void openFile() throws HeadlessException
    {
        messageLabel.setText("Opening file...");

        Main.moveMouseCentre();
        // Starts in the directory remembered from the last open, or "/" when none is stored.
        JFileChooser fc = new JFileChooser(new java.io.File(Settings.get("last.open.directory", "/")));
        fc.requestFocus();
        int returnVal = fc.showOpenDialog(getFrame());
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            File selFile = fc.getSelectedFile();
            String pathIncludingFile = selFile.getPath();
            // Strips the file name from the path: "/home/u/notes.txt" minus "notes.txt" (9
            // characters) leaves "/home/u/", which is remembered for the next dialog.
            String pathTo = pathIncludingFile.substring(0, pathIncludingFile.length() - selFile.getName().length());
            Settings.set("last.open.directory", pathTo);

            // Kept so a failed read can reattach the file that was open before.
            File previousWorkingFile = currentWorkingFile;
            currentWorkingFile = selFile;
            try
            {
                // A name that does not exist yet opens as a new, empty file.
                selFile.createNewFile();
            }
            catch (IOException e)
            {
            }
            // A file that can't be read leaves the text and its working file as they were.
            if (!updateTextAreaFromFile())
            {
                currentWorkingFile = previousWorkingFile;
            }
            else if (selFile.canWrite())
            {
                displayMessage("Opened '" + selFile.getName() + "'", 2);
            }
            else
            {
                displayMessage("File is read-only: '" + selFile.getName() + "'", 5);
            }
        }
        else
        {
            displayMessage("Open file cancelled.", 2);
        }
        // Paired with moveMouseCentre above and called on both the approve and the cancel path.
        Main.moveMouseAway();

    }

    private void saveFile()
    {
        messageLabel.setText("Saving file...");
        // Writes when the file exists and is writable, or does not exist yet; an existing
        // read-only file is refused with a message.
        if (currentWorkingFile.exists() && currentWorkingFile.canWrite() || !currentWorkingFile.exists())
        {
            try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(currentWorkingFile), "UTF8")))
            {
                // Writes the text exactly as held; since loading adds "\n" after every line, a
                // file read as "a\nb" is saved back as "a\nb\n".
                out.write(jTextArea2.getText());
                // Closed here, so a failed flush is reported before the save counts as done.
                out.close();
                displayMessage("File saved '" + currentWorkingFile.getName() + "'", 2);
                // Remembered so the next start reopens this file.
                Settings.set("last.open.file", currentWorkingFile.getAbsolutePath());
                changeMadeButNotSaved = false;
            }
            catch (IOException e)
            {
                displayMessage("Error writing file: " + e.getMessage(), 5);
            }
        }
        else
        {
            displayMessage("File is read-only: '" + currentWorkingFile.getName() + "'", 3);
        }
    }

    /**
    * Show a file save dialog, starting in the last directory a file was opened from
    * 
    **/
    private void saveFileAs() throws HeadlessException
    {
        // Precedes the dialog and is replaced by the result, the overwrite prompt or the cancel
        // message.
        messageLabel.setText("Saving file...");

        Main.moveMouseCentre();

        JFileChooser fc = new JFileChooser(new java.io.File(Settings.get("last.open.directory", "/")));
        fc.requestFocus();
        int returnVal = fc.showSaveDialog(getFrame());
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            // The previous file is kept so an overwrite refused in KEY_MODE_OVERWRITE_CHECK can
            // put it back.
            workingFileBeforeSaveAs = currentWorkingFile;
            currentWorkingFile = fc.getSelectedFile();
            // An existing file is only overwritten after Y in KEY_MODE_OVERWRITE_CHECK.
            if (currentWorkingFile.exists())
            {
                messageLabel.setText("Overwrite '" + currentWorkingFile.getName() + "'? Y/N");
                currentKeyMode = KEY_MODE_OVERWRITE_CHECK;
            }
            else
            {
                // A new name is written at once; an existing one waits for the Y key in
                // keyPressed, after this method has returned.
                saveFile();
            }
        }
        else
        {
            displayMessage("Save file cancelled.", 2);
        }
        Main.moveMouseAway();
    }

    /**
     * Reads currentWorkingFile line by line. readLine strips "\n", "\r" and "\r\n" alike and each
     * line gets "\n" back, so CRLF files come in with LF endings and an empty file gives an empty
     * buffer. On success it records the file as last opened and clears the unsaved flag; on
     * failure the text area is left untouched and false is returned.
     */
    private boolean updateTextAreaFromFile()
    {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(currentWorkingFile), "UTF8")))
        {
            StringBuffer allText = new StringBuffer();
            String str;
            while ((str = in.readLine()) != null)
            {
                allText.append(str);
                allText.append("\n");
            }
            in.close();

            jTextArea2.setText(allText.toString());
            Settings.set("last.open.file", currentWorkingFile.getAbsolutePath());
            changeMadeButNotSaved = false;
            return true;
        }
        catch (IOException e)
        {
            displayMessage("Error reading file: " + e.getMessage(), 5);
            return false;
        }
    }

    /**
     * Removes the character before the caret; at position 0 the remove call is given -1, and the
     * resulting BadLocationException is printed and nothing changes.
     */
    private void deleteOneCharacter()
    {
        int caretPosition = jTextArea2.getCaretPosition();
        try
        {
            jTextArea2.getDocument().remove(caretPosition - 1, 1);
        }
        catch (BadLocationException ex)
        {
            ex.printStackTrace();
        }

    }



    /**
     * Shows the message at once; seconds of 0 or less leaves it until replaced, otherwise a new
     * thread waits out the time.
     */
    private void displayMessage(final String message, final int seconds)
    {
        messageLabel.setText(message);

        if (seconds > 0)
        {
            new Thread()
            {
                public void run()
                {
                    // With seconds 2 the expiry is now plus 2000 ms, checked about every 200 ms,
                    // so the label clears roughly ten wakeups later.
                    long expiryTime = System.currentTimeMillis() + seconds * 1000;
                    while (System.currentTimeMillis() < expiryTime)
                    {
                        try
                        {
                            Thread.sleep(200);
                        }
                        catch (InterruptedException ex)
                        {
                        }
                    }
                    // Clears the label at expiry only while it still shows this message, so a newer
                    // one is left alone; the label is read and changed on the event thread.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            if (message.equals(messageLabel.getText()))
                            {
                                messageLabel.setText("");
                            }
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Exits with status 0 without saving; the quit prompt is the only warning about unsaved
     * changes.
     */
    private void quit()
    {
    	this.dispose();
        System.out.println("IxsaLin complete.  Goodbye.");
        System.exit(0);
    }


}
