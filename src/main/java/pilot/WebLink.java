/*
 * Keeps fixed base, home and documentation web addresses, and opens any address in the desktop's
 * default browser.
 */
package pilot;

import java.awt.Component;
import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;

public class WebLink {

    public static final String GE_BASE_URL  =
        "https://direns.minesparis.psl.eu/Sites/Thopt/ED_en/";

    /**
     * Built from the base address, so changing the base moves the home page too.
     */
    public static final String GE_HOME_URL  =
        GE_BASE_URL + "accueil.html";

    public static final String DOC_URL =
        "https://direns.minesparis.psl.eu/Sites/Thopt/en/co/ThoptEN.html";

    public static void open(Component parent, String url) {
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception e) {
            // Failures such as a malformed URI or no browser support are shown in a modal error
            // dialog over parent, not thrown.
            JOptionPane.showMessageDialog(parent,
                    "Cannot open browser:\n" + e.getMessage(),
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }
}
