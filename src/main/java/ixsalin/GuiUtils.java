/*
 * Static helper that switches Swing to the platform look-and-feel, reporting a failure on standard
 * output instead of throwing.
 */
package ixsalin;

import javax.swing.UIManager;

public class GuiUtils {

    private GuiUtils() {

    }

    /**
     * Uses the operating system's look-and-feel; if it can't be set, Swing's default stays.
     */
    public static void setNativeLookAndFeel() {
        try {
            // Components built before this call keep the old look, so it belongs before any window
            // is made.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            System.out.println("Could not set the look-and-feel: " + e.getMessage());
        }
    }
}
