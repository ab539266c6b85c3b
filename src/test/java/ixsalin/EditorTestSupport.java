/*
 * Gives the editor tests a fresh settings home and helpers that run work on the AWT event thread.
 * Before each test, user.home points at a temporary folder and Settings is reloaded from it; after
 * each test, every window is disposed. openEditor or attach must run before the key and text
 * helpers, which use the text area and label they find. The dialog helpers poll from the test
 * thread, while pressOpeningDialog only queues its key, so a modal dialog blocking the event
 * thread cannot stall the test.
 */
package ixsalin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Runs the editor with its settings in a temporary home, and drives it as a user would: key events
 * dispatched to its text area on the event thread, and its dialogs answered once they show.
 */
public abstract class EditorTestSupport {
    /**
     * A new folder for each test, so no settings or files carry over between tests.
     */
    @Rule
    public TemporaryFolder home = new TemporaryFolder();
    /**
     * The dialog and start waits loop with no limit of their own, so this is what ends a stuck
     * test.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    protected JTextArea textArea;
    protected JLabel messageLabel;

    @Before
    public void useTemporaryHome() {
        // Must come before Settings.init, which reads user.home to place the settings file.
        System.setProperty("user.home", home.getRoot().getPath());
        Settings.init();
    }

    @After
    public void closeWindows() throws Exception {
        onEdt(() -> {
            // Covers dialogs left open by a failed test as well as editor frames.
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    protected void openEditor() throws Exception {
        // Built and shown on the event thread, as Swing requires.
        DRFrame frame = call(DRFrame::new);
        onEdt(() -> frame.setVisible(true));
        attach(frame);
    }

    protected void attach(DRFrame frame) {
        // The first JTextArea and JLabel in depth-first order become the targets of the key and
        // message helpers.
        textArea = find(frame, JTextArea.class);
        messageLabel = find(frame, JLabel.class);
    }

    protected File fileWith(String name, String content) throws Exception {
        File file = new File(home.getRoot(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    protected String contentOf(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    protected String text() throws Exception {
        return call(textArea::getText);
    }

    protected String message() throws Exception {
        return call(messageLabel::getText);
    }

    protected void type(String characters) throws Exception {
        for (char c : characters.toCharArray()) {
            // Each character is pressed, typed and released, with the key code derived from it,
            // e.g. 'y' gives VK_Y, so both key bindings and text insertion see it.
            onEdt(() -> dispatch(KeyEvent.getExtendedKeyCodeForChar(c), c, 0));
        }
    }

    protected void press(int keyCode, int modifiers) throws Exception {
        // Press and release only, with no typed event, so no character enters the text.
        onEdt(() -> dispatch(keyCode, KeyEvent.CHAR_UNDEFINED, modifiers));
    }

    /** For a key that opens a modal dialog: the dialog blocks the event thread until answered. */
    protected void pressOpeningDialog(int keyCode, int modifiers) {
        // Returns at once, before the key is handled, since waiting would block until the dialog
        // is answered.
        EventQueue.invokeLater(() -> dispatch(keyCode, KeyEvent.CHAR_UNDEFINED, modifiers));
    }

    private void dispatch(int keyCode, char c, int modifiers) {
        // All three events share one timestamp and one set of modifiers, as a single keystroke.
        long when = System.currentTimeMillis();
        textArea.dispatchEvent(new KeyEvent(textArea, KeyEvent.KEY_PRESSED, when, modifiers, keyCode, c));
        if (c != KeyEvent.CHAR_UNDEFINED) {
            textArea.dispatchEvent(new KeyEvent(textArea, KeyEvent.KEY_TYPED, when, modifiers, KeyEvent.VK_UNDEFINED, c));
        }
        textArea.dispatchEvent(new KeyEvent(textArea, KeyEvent.KEY_RELEASED, when, modifiers, keyCode, c));
    }

    /**
     * Polls every 50 ms with no limit and returns the first showing dialog, so only one dialog
     * should be open at a time.
     */
    protected static JDialog waitForDialog() throws Exception {
        while (true) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
    }

    protected static JFileChooser fileChooser() throws Exception {
        return find(waitForDialog(), JFileChooser.class);
    }

    /** Approves the open file chooser with this file, or cancels it when the file is null. */
    protected static void chooseFile(File file) throws Exception {
        JFileChooser chooser = fileChooser();
        answer(() -> {
            if (file == null) {
                chooser.cancelSelection();
            } else {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
    }

    /** Approves the open colour chooser with this colour, or cancels it when the colour is null. */
    protected static void chooseColour(Color colour) throws Exception {
        JDialog dialog = waitForDialog();
        answer(() -> {
            if (colour == null) {
                // Closing the dialog without the default button stands for cancel; the tests
                // expect the setting to stay unchanged.
                dialog.dispose();
            } else {
                find(dialog, JColorChooser.class).setColor(colour);
                dialog.getRootPane().getDefaultButton().doClick();
            }
        });
    }

    /** Answers a dialog, then waits until the key that opened it has been handled. */
    protected static void answer(Runnable action) throws Exception {
        onEdt(action);
        // The empty task acts as a barrier: invokeAndWait returns only after the event thread
        // reaches it, so the events posted while answering have run by then.
        onEdt(() -> { });
    }

    protected static <T extends Component> T find(Container container, Class<T> type) {
        // Searches depth-first and returns the first match, or null when there is none.
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void onEdt(Runnable task) throws Exception {
        EventQueue.invokeAndWait(task);
    }

    /**
     * Runs the task on the event thread and hands back its result; an exception thrown there comes
     * back from get wrapped in an ExecutionException.
     */
    protected static <T> T call(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        EventQueue.invokeAndWait(future);
        return future.get();
    }
}
