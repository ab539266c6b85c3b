/*
 * Tests the program's start and quit paths. Main runs on its own thread because a donation dialog
 * can block it; the test answers that dialog, then finds the shown editor and checks the
 * remembered file, the colours, full-screen mode and the start count on disk. Quitting is tested
 * in-process for the cancel case, and in a separate JVM driven by real key presses for the yes
 * case.
 */
package ixsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

import org.junit.Test;

public class MainTest extends EditorTestSupport {

    /** The count as the settings file holds it. */
    private String savedCount() {
        // Rereads the file so that the count checked is the one on disk, not the one in memory.
        Settings.init();
        return Settings.get("count.executions", null);
    }

    private Window fullScreenWindow() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getFullScreenWindow();
    }

    private Thread start() {
        // Main's constructor performs the whole start, so it runs on a separate thread that a
        // modal dialog may hold up.
        Thread start = new Thread(Main::new);
        start.start();
        return start;
    }

    /** Waits for a start that shows no dialog, then closes the editor it opened. */
    private void startWithoutDialog() throws Exception {
        Thread start = start();
        start.join(10000);
        // A start thread still alive after 10 seconds is taken to mean a dialog is waiting.
        assertFalse("a dialog held up the start", start.isAlive());
        closeWindows();
    }

    @Test
    public void startReadsSettingsAsksForDonationsEvery50thStartAndCountsStarts() throws Exception {
        File last = fileWith("last.txt", "remembered");
        // A stored 50 brings the prompt and is saved as 51; the next start saves 52 with no
        // prompt.
        Settings.set("count.executions", "50");
        Settings.set("last.open.file", last.getPath());
        Settings.set("colours.foreground", "[1,2,3]");

        Thread start = start();
        JOptionPane donation = find(waitForDialog(), JOptionPane.class);
        assertTrue(donation.getMessage().toString().startsWith("IxsaLin is donation-ware."));
        onEdt(() -> donation.setValue(JOptionPane.OK_OPTION));
        start.join(10000);
        // The frame Main built is not returned, so the showing DRFrame is found among all frames.
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof DRFrame && frame.isShowing()) {
                attach((DRFrame) frame);
            }
        }
        assertNotNull("the editor left full-screen mode", fullScreenWindow());
        assertEquals("remembered\n", text());
        assertEquals(new Color(1, 2, 3), call(textArea::getForeground));
        assertEquals("51", savedCount());
        closeWindows();

        // On a Mac the editor's own frame stays full-screen.
        String osName = System.getProperty("os.name");
        // os.name is changed only for the start inside the try, and finally puts it back for the
        // rest of the run.
        System.setProperty("os.name", "Mac OS X");
        try {
            start().join(10000);
            assertTrue(fullScreenWindow() instanceof DRFrame);
        } finally {
            System.setProperty("os.name", osName);
        }
        closeWindows();
        assertEquals("52", savedCount());

        // 100 would prompt, but suppress.donation.message turns the prompt off, so the start must
        // finish unheld.
        Settings.set("count.executions", "100");
        Settings.set("suppress.donation.message", "true");
        startWithoutDialog();
    }

    @Test
    public void quitCancelsOnAnyKeyButYesAndEndsTheProgramOnYes() throws Exception {
        openEditor();
        type("a");
        press(KeyEvent.VK_ESCAPE, 0);
        // Any key other than y cancels the quit prompt and clears the message.
        type("n");
        assertEquals("", message());
        assertEquals("a", text());
        closeWindows();

        Settings.set("suppress.donation.message", "true");
        // The child JVM needs the program classes and the layout library on its class path, each
        // taken from where its class was loaded.
        String classPath = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI())
            + File.pathSeparator
            + new File(org.jdesktop.layout.GroupLayout.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File output = home.newFile("output.txt");
        // The child gets the temporary home, so it reads the suppression setting and shows no
        // donation dialog.
        Process editor = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Duser.home=" + home.getRoot(), "-cp", classPath, "ixsalin.Main")
            .redirectErrorStream(true).redirectOutput(output).start();
        try {
            // Keys sent before the editor's window shows are lost, so the two keys are repeated
            // until it quits.
            Robot robot = new Robot();
            robot.setAutoDelay(100);
            while (!editor.waitFor(500, TimeUnit.MILLISECONDS)) {
                for (int key : new int[] {KeyEvent.VK_ESCAPE, KeyEvent.VK_Y}) {
                    robot.keyPress(key);
                    robot.keyRelease(key);
                }
            }
            // Exit code 0 and the farewell line in the child's combined output show that y ended
            // the program normally.
            assertEquals(0, editor.exitValue());
            assertTrue(contentOf(output).contains("IxsaLin complete.  Goodbye."));
        } finally {
            // Kills the child if the test failed before it exited.
            editor.destroyForcibly();
        }
    }
}
