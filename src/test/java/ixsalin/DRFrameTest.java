/*
 * Drives the editor through simulated key presses and checks its text area, message line, files on
 * disk and stored settings. Each test builds a fresh editor, with its settings kept in a temporary
 * home. Keys that open a modal dialog go through pressOpeningDialog, and the dialog is then
 * answered with chooseFile or chooseColour, which return once that key has been handled. The tests
 * cover quitting with unsaved changes, open, save, save-as, new file, the help and settings
 * screens, and message expiry.
 */
package ixsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Function;

import javax.swing.JTextArea;

import org.junit.Test;

public class DRFrameTest extends EditorTestSupport {

    @Test
    public void typingMarksTheBufferChanged() throws Exception {
        openEditor();
        type("hi");
        // Escape on a changed buffer asks first instead of quitting, and the prompt mentions the
        // unsaved changes.
        press(KeyEvent.VK_ESCAPE, 0);
        assertEquals("hi", text());
        assertEquals("Quit? Y/N (changes have not been saved)", message());
    }

    @Test
    public void openLoadsFilesRemembersTheFolderAndCreatesNewOnes() throws Exception {
        File folder = home.newFolder("docs");
        File crlf = new File(folder, "crlf.txt");
        // Written with CRLF and no final newline; the editor is expected to load it as LF lines
        // ending in a newline.
        Files.write(crlf.toPath(), "one\r\ntwo".getBytes(StandardCharsets.UTF_8));
        openEditor();

        pressOpeningDialog(KeyEvent.VK_F1, 0);
        chooseFile(crlf);
        assertEquals("one\ntwo\n", text());
        assertEquals("Opened 'crlf.txt'", message());
        // The remembered folder is stored with a trailing separator, and the next chooser starts
        // in it.
        assertEquals(folder.getPath() + File.separator, Settings.get("last.open.directory", null));

        pressOpeningDialog(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK);
        assertEquals(folder, fileChooser().getCurrentDirectory());
        chooseFile(null);
        assertEquals("Open file cancelled.", message());
        assertEquals("one\ntwo\n", text());

        File created = new File(folder, "new.txt");
        pressOpeningDialog(KeyEvent.VK_F1, 0);
        // A name that does not exist yet is created as an empty file instead of failing.
        chooseFile(created);
        assertTrue(created.exists());
        assertEquals("", text());
        assertEquals("Opened 'new.txt'", message());

        pressOpeningDialog(KeyEvent.VK_F1, 0);
        chooseFile(crlf);
        pressOpeningDialog(KeyEvent.VK_F1, 0);
        // A folder cannot be read as a file, so this gives a read error and keeps crlf.txt loaded,
        // which F2 then saves back without a dialog.
        chooseFile(folder);
        assertTrue(message().startsWith("Error reading file: "));
        assertEquals("one\ntwo\n", text());
        press(KeyEvent.VK_F2, 0);
        assertEquals("File saved 'crlf.txt'", message());

        // A remembered path that is a folder makes start-up report a read error; the editor then
        // has no file, so F2 asks for one.
        Settings.set("last.open.file", folder.getPath());
        openEditor();
        assertTrue(message().startsWith("Error reading file: "));
        pressOpeningDialog(KeyEvent.VK_F2, 0);
        chooseFile(null);
        assertEquals("Save file cancelled.", message());
    }

    @Test
    public void saveAsksForAFileFirstThenWritesUtf8ToIt() throws Exception {
        openEditor();
        type("caf");
        File chosen = new File(home.getRoot(), "chosen.txt");
        pressOpeningDialog(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK);
        chooseFile(chosen);
        // The first save goes to the chosen file; later F2 presses save straight there with no
        // dialog, and the non-ASCII character shows the text is written as UTF-8.
        assertEquals("caf", contentOf(chosen));

        type("\u00e9");
        press(KeyEvent.VK_F2, 0);
        assertEquals("File saved 'chosen.txt'", message());
        assertEquals("caf\u00e9", contentOf(chosen));
    }

    @Test
    public void saveAsAsksBeforeOverwriting() throws Exception {
        openEditor();
        type("new");
        File fresh = new File(home.getRoot(), "fresh.txt");
        pressOpeningDialog(KeyEvent.VK_F3, 0);
        chooseFile(fresh);
        assertEquals("new", contentOf(fresh));

        File existing = fileWith("existing.txt", "old");
        pressOpeningDialog(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK);
        chooseFile(existing);
        // Answering n aborts and keeps fresh.txt as the save target, as the following F2 shows by
        // writing there.
        assertEquals("Overwrite 'existing.txt'? Y/N", message());
        type("n");
        assertEquals("Save aborted.", message());
        assertEquals("old", contentOf(existing));
        // After the prompt is answered, typed keys go back into the buffer.
        type("s");
        assertEquals("news", text());
        press(KeyEvent.VK_F2, 0);
        assertEquals("old", contentOf(existing));
        assertEquals("news", contentOf(fresh));

        pressOpeningDialog(KeyEvent.VK_F3, 0);
        chooseFile(existing);
        type("y");
        assertEquals("news", contentOf(existing));
        type("!");
        assertEquals("news!", text());
    }

    @Test
    public void newFileClearsOnlyAfterYes() throws Exception {
        File working = fileWith("working.txt", "kept");
        Settings.set("last.open.file", working.getPath());
        openEditor();

        press(KeyEvent.VK_F4, 0);
        assertEquals("Start a new file? Y/N", message());
        type("n");
        // Answering n keeps both the text and the remembered file; y clears the buffer and forgets
        // the file.
        assertEquals("kept\n", text());
        assertEquals(working.getPath(), Settings.get("last.open.file", null));

        press(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK);
        type("y");
        assertEquals("", text());
        assertNull(Settings.get("last.open.file", null));
    }

    @Test
    public void helpScreenGreetsAndEscapeRestoresTheText() throws Exception {
        openEditor();
        type("draft");
        // The caret is placed mid-word so that Escape can be checked to restore the caret position
        // as well as the text.
        onEdt(() -> textArea.setCaretPosition(2));
        press(KeyEvent.VK_F5, 0);
        assertTrue(text().matches("(?s).*Good (morning|afternoon|evening) and welcome to IxsaLin version 3\\..*"));
        assertEquals("[help screen]", message());
        press(KeyEvent.VK_ESCAPE, 0);
        assertEquals("draft", text());
        assertEquals(2, (int) call(textArea::getCaretPosition));
    }

    @Test
    public void settingsScreenChangesStoresAndResetsColours() throws Exception {
        openEditor();
        type("draft");
        press(KeyEvent.VK_F6, 0);
        assertEquals("[settings screen]", message());
        String[] keys = {"colours.foreground", "colours.background", "colours.caret",
            "colours.selection.text", "colours.selection.background"};
        String[] defaults = {"[0,204,0]", "[0,0,0]", "[51,102,0]", "[153,255,153]", "[34,68,0]"};
        List<Function<JTextArea, Color>> applied = List.of(JTextArea::getForeground,
            JTextArea::getBackground, JTextArea::getCaretColor, JTextArea::getSelectedTextColor,
            JTextArea::getSelectionColor);
        for (int i = 0; i < keys.length; i++) {
            // Each key gets its own colour, e.g. i=2 gives (12,20,30), stored as [12,20,30], so a
            // mix-up between keys would fail.
            Color colour = new Color(10 + i, 20, 30);
            Function<JTextArea, Color> colourOf = applied.get(i);
            // VK_1 to VK_5 are consecutive codes, so VK_1 + i presses the number for the i-th
            // colour.
            pressOpeningDialog(KeyEvent.VK_1 + i, 0);
            chooseColour(colour);
            assertEquals("[" + (10 + i) + ",20,30]", Settings.get(keys[i], null));
            assertEquals(colour, call(() -> colourOf.apply(textArea)));
            assertTrue(text().contains("[" + (10 + i) + ",20,30]"));
        }
        // Rereading the file shows that the change reached disk and was not only kept in memory.
        Settings.init();
        assertEquals("[10,20,30]", Settings.get(keys[0], null));

        pressOpeningDialog(KeyEvent.VK_1, 0);
        // Cancelling the colour chooser leaves the stored value as it was.
        chooseColour(null);
        assertEquals("[10,20,30]", Settings.get(keys[0], null));

        // d resets every colour at once, refreshes the screen and reapplies the defaults; Escape
        // then brings back the text typed before F6.
        type("d");
        for (int i = 0; i < keys.length; i++) {
            assertEquals(defaults[i], Settings.get(keys[i], null));
            assertTrue(text().contains(defaults[i]));
        }
        assertEquals(new Color(0, 204, 0), call(textArea::getForeground));
        press(KeyEvent.VK_ESCAPE, 0);
        assertEquals("draft", text());
    }

    @Test
    public void messagesExpireWithoutClearingNewerOnes() throws Exception {
        openEditor();
        press(KeyEvent.VK_F5, 0);
        press(KeyEvent.VK_ESCAPE, 0);
        assertEquals("Press F5 (or Ctrl-H) for help", message());
        press(KeyEvent.VK_F5, 0);
        // The hint shown by the first Escape expires during this wait, yet its timer must not
        // clear the newer help-screen marker.
        Thread.sleep(2600);
        assertEquals("[help screen]", message());
        press(KeyEvent.VK_ESCAPE, 0);
        // Nothing newer follows this hint, so it is gone within 2.6 seconds.
        Thread.sleep(2600);
        assertEquals("", message());
    }
}
