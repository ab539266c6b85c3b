package ixsalin;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JOptionPane;

/**
 * Launcher for IxsaLin
 */
public class Main {
    
    public Main() {
        System.out.println("Starting IxsaLin...");
        Settings.init(); //Load the user preferences
        GuiUtils.setNativeLookAndFeel(); //Set the OS's look-and-feel
        try {
            //Check the execution number
            int numberOfExecutions = Integer.parseInt(Settings.get("count.executions", "0"));
            boolean suppressDonationMessage = Settings.getAsBoolean("suppress.donation.message", false);
            // Shows the dialog on every 50th count, 0 included, so an unset count (default "0")
            // prompts at once; a non-numeric count throws before this, skipping both the dialog
            // and the count.
            if (!suppressDonationMessage && (numberOfExecutions % 50 == 0)) {
                JOptionPane.showMessageDialog(null, "IxsaLin is donation-ware.  If you find IxsaLin useful, please consider donating via the website:\n www.writer-tools.example/ixsalin.", "Donation", JOptionPane.INFORMATION_MESSAGE);
            }
            Settings.set("count.executions", String.valueOf(numberOfExecutions + 1));
        } catch (Exception e) {
            //If an error occurred getting the value, there's no harm if we get no donation message :)
        }
        //Launch the application in full-screen mode
        GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice device = graphicsEnvironment.getDefaultScreenDevice();
        if (device.isFullScreenSupported()) {
            //Mac requires us to do a few things differently, check the OS
            String lcOSName = System.getProperty("os.name").toLowerCase();
            // os.name is lowercased first so that "Mac OS X" matches in any case.
            boolean MAC_OS_X = lcOSName.startsWith("mac os x");
            if (MAC_OS_X) {
                try {
                    DRFrame frame = new DRFrame();

                    // On Mac the frame itself becomes the full-screen window.
                    device.setFullScreenWindow(frame);
                    frame.setVisible(true);
                    frame.initFocus();
                    moveMouseAway();

                } catch (RuntimeException e) {
                    // Full-screen mode is kept while the editor runs and left only if setup fails.
                    device.setFullScreenWindow(null);
                    throw e;
                }


            } else {

                //do stuff the usual way
                DRFrame frame = new DRFrame();

                // Elsewhere a separate Window owned by the frame goes full-screen, and the frame
                // is sized to the whole screen.
                Window win = new Window(frame);
                frame.setSize(Toolkit.getDefaultToolkit().getScreenSize());

                try {
                    device.setFullScreenWindow(win);
                    win.validate();
                    frame.setVisible(true);
                    frame.initFocus();
                    moveMouseAway();

                } catch (RuntimeException e) {
                    // Full-screen mode is kept while the editor runs and left only if setup fails.
                    device.setFullScreenWindow(null);
                    throw e;
                }
            }

        } else {
            System.out.println("Full-screen mode not supported.  Please consider upgrading your version of Java.");
        }
    }

    public static void main(String[] args) {
        new Main();
    }

    public static void moveMouseCentre() {
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        try {
            new Robot().mouseMove(size.width / 2, size.height / 2);
        } catch (AWTException ex) {
        }
    }

    public static void moveMouseAway() {
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        try {
            // Sends the pointer to the bottom-right corner to keep it off the text, e.g. 1920x1080
            // gives (1920,1080); if no Robot can be made, the pointer stays put.
            new Robot().mouseMove(size.width, size.height);
        } catch (AWTException ex) {
        }
    }

}
