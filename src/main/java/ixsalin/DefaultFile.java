/*
 * Builds the help screen text once per instance as newline-terminated lines: a greeting with the
 * time of day and version number, then the key list. DRFrame creates a new instance each time the
 * help screen opens, so the greeting reflects that moment, and getText returns the whole text.
 */
package ixsalin;

public class DefaultFile
{
    /**
     * Accumulates every appended line; filled only during construction.
     */
    StringBuffer text = new StringBuffer();

    public DefaultFile()
    {
        appendLine("To leave this help screen, press Escape.  To return, press F5.");
        appendLine("--------------------------------------------------------------");
        appendLine("");
        appendLine("Good " + DayBean.getTimeOfDayAsString() + " and welcome to IxsaLin version " + Version.getVersion() + ".");
        appendLine("");
        appendLine("IxsaLin is a very simple text file editor with none of the bells and whistles that might distract you from the job in hand.");
        appendLine("");
        // This key list describes the bindings in DRFrame's keyPressed and has to be changed along
        // with them.
        appendLine("Escape           Quit IxsaLin");
        appendLine("F1 or Ctrl-O     Open a text file, creates if new");
        appendLine("F2 or Ctrl-S     Save the current text file");
        appendLine("F3 or Ctrl-W     Save the current text file under a new name");
        appendLine("F4 or Ctrl-N     Clear the screen and start a new file");
        appendLine("F5 or Ctrl-H     Return to this help screen");
        appendLine("F6 or Ctrl-J     Change IxsaLin settings, including colours");
        appendLine("");
        appendLine("PageUp/PageDn    Scroll up and down through the text");
        appendLine("Ctrl-C           Copy selected text to the clipboard");
        appendLine("Ctrl-V           Paste text from the clipboard");
        appendLine("Ctrl-A           Select all text");
        appendLine("Ctrl-X           Cut selected text to the clipboard");
        appendLine("");
        appendLine("To select text, hold down shift and use the arrow keys, or use the mouse.");
        appendLine("");
        appendLine("");
        appendLine("Thank you for using IxsaLin.  I hope it helps you to be more productive.  If you have any suggestions, or wish to donate, please contact the author via this website:");
        appendLine("                www.writer-tools.example/ixsalin");
        appendLine("");
        appendLine("(c) 2006 Alex Sample.");
    }

    /**
     * Each line, empty ones included, ends with "\n", so the text always ends with a newline.
     */
    private void appendLine(String line)
    {
        text.append(line);
        text.append("\n");
    }

    public String getText()
    {
        return text.toString();
    }
}
