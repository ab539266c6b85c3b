/*
 * Builds the settings screen as plain text: a fixed heading, one line per colour with its number
 * key and the stored or default value, and the reset key. All values are read from Settings in the
 * constructor, so an instance never changes after it is made.
 */
package ixsalin;

/**
 * Builds the text of the settings screen that DRFrame shows on F6 or Ctrl-J; a new instance is
 * built on each visit and after each colour change, so it shows the current colours.
 */
public class SettingsFile
{
    /**
     * Every line ends in a newline, so the finished text ends with one too.
     */
    StringBuffer text = new StringBuffer();

    public SettingsFile()
    {
        appendLine("To leave this settings screen, press Escape.  To return, press F6.");
        appendLine("------------------------------------------------------------------");
        appendLine("");
        appendLine("Press a number to change a colour:");
        appendLine("");
        // Keys and defaults as in DRFrame.initColours.
        appendLine("1    Foreground             " + Settings.get("colours.foreground", "[0,204,0]"));
        appendLine("2    Background             " + Settings.get("colours.background", "[0,0,0]"));
        appendLine("3    Caret                  " + Settings.get("colours.caret", "[51,102,0]"));
        appendLine("4    Selection text         " + Settings.get("colours.selection.text", "[153,255,153]"));
        appendLine("5    Selection background   " + Settings.get("colours.selection.background", "[34,68,0]"));
        appendLine("");
        appendLine("D    Reset all colours to their defaults");
    }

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
