/*
 * Builds the fixed-size launcher window inside a JFrame supplied by the caller: a banner at the
 * top, a column of coloured buttons with two captioned separators in the centre, and a Quit button
 * at the bottom right. setup attaches the caller's five listeners to the matching buttons, while
 * Quit gets its own listener that exits the JVM. buildBanner shows bgTop.png from the working
 * directory when loadIcon finds it and falls back to a text title otherwise. makeButton gives
 * every button the same flat, white-on-colour style.
 */
package pilot;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Builds and configures the Thermoptim Launcher UI.
 * All component definitions and layout live here.
 */
public class LauncherUI {

    /**
     * The centre panel and footer reuse BG_COLOR so the background looks even across the frame,
     * and BTN_PRIMARY also colours the fallback banner title.
     */
    private static final Color BG_COLOR       = new Color(245, 245, 245);
    private static final Color BTN_PRIMARY    = new Color(21, 101, 192);
    private static final Color BTN_SECONDARY  = new Color(66,  66,  66);
    private static final Color BTN_WEB        = new Color(46,  125, 50);
    private static final Color BTN_ADMIN      = new Color(120, 120, 120);
    private static final Font  BTN_FONT       = new Font("SansSerif", Font.BOLD, 13);
    private static final Font  LABEL_FONT     = new Font("SansSerif", Font.PLAIN, 11);

    /**
     * Configures frame, content pane, panels and buttons.
     * Action listeners are supplied by the caller.
     */
    public static void setup(JFrame frame,
                              ActionListener chooseAction,
                              ActionListener runAction,
                              ActionListener docAction,
                              ActionListener geHomeAction,
                              ActionListener checkAction) {

        // The window is fixed at 520x480 and cannot be resized, so adding rows to the centre
        // column may need a taller frame.
        frame.setSize(520, 480);
        frame.setResizable(false);
        frame.getContentPane().setBackground(BG_COLOR);
        frame.getContentPane().setLayout(new BorderLayout());

        // -- banner --
        JPanel banner = buildBanner();
        frame.getContentPane().add(banner, BorderLayout.NORTH);

        // -- center panel --
        JPanel center = new JPanel();
        center.setBackground(BG_COLOR);
        center.setLayout(new GridBagLayout());
        center.setBorder(BorderFactory.createEmptyBorder(10, 30, 10, 30));

        // One constraints object is reused for every row: gridx stays 0, and fill HORIZONTAL with
        // weightx 1.0 stretches each item to the panel width. Only gridy changes, so each new row
        // must set gridy before it is added.
        GridBagConstraints gc = new GridBagConstraints();
        gc.fill    = GridBagConstraints.HORIZONTAL;
        gc.insets  = new Insets(6, 0, 6, 0);
        gc.gridx   = 0;
        gc.weightx = 1.0;

        // Primary button
        JButton btnChoose = makeButton(
            "Choose and Load an Example...",
            BTN_PRIMARY,
            "Browse the list of examples, filter by type or keyword, and load one into Thermoptim");
        btnChoose.addActionListener(chooseAction);
        gc.gridy = 0;
        center.add(btnChoose, gc);

        // Run without parameters
        JButton btnRun = makeButton(
            "Run Thermoptim",
            BTN_SECONDARY,
            "Launch Thermoptim without loading a project");
        btnRun.addActionListener(runAction);
        gc.gridy = 1;
        center.add(btnRun, gc);

        // Separator — online resources
        gc.gridy = 2;
        // Separator labels sit in the same column as the buttons, and the one-pixel bottom matte
        // border draws the rule under the caption.
        JLabel sepOnline = new JLabel("Online Resources", SwingConstants.LEFT);
        sepOnline.setFont(LABEL_FONT);
        sepOnline.setForeground(Color.GRAY);
        sepOnline.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
        center.add(sepOnline, gc);

        // Online documentation button
        JButton btnDoc = makeButton(
            "Thermoptim Documentation",
            BTN_WEB,
            "Open the Thermoptim online documentation in your browser");
        btnDoc.addActionListener(docAction);
        gc.gridy = 3;
        center.add(btnDoc, gc);

        // Guided Explorations button
        JButton btnGE = makeButton(
            "Guided Explorations",
            BTN_WEB,
            "Open the Guided Explorations portal in your browser");
        btnGE.addActionListener(geHomeAction);
        gc.gridy = 4;
        center.add(btnGE, gc);

        // Separator — admin tools
        gc.gridy = 5;
        JLabel sepAdmin = new JLabel("Administration", SwingConstants.LEFT);
        sepAdmin.setFont(LABEL_FONT);
        sepAdmin.setForeground(Color.GRAY);
        sepAdmin.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
        center.add(sepAdmin, gc);

        // Admin button
        JButton btnCheck = makeButton(
            "Check Files...",
            BTN_ADMIN,
            "Audit project, diagram, structure and cycle files against the TSV list");
        btnCheck.addActionListener(checkAction);
        gc.gridy = 6;
        center.add(btnCheck, gc);

        frame.getContentPane().add(center, BorderLayout.CENTER);

        // -- footer --
        JPanel footer = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        footer.setBackground(BG_COLOR);
        JButton btnQuit = makeButton("Quit", BTN_SECONDARY,
            "Exit the application");
        // Quit does not use any of the caller's listeners and ends the process with status 0.
        btnQuit.addActionListener(e -> System.exit(0));
        // This replaces the 36-pixel height set by makeButton; FlowLayout uses preferred sizes, so
        // Quit stays at 90x30.
        btnQuit.setPreferredSize(new Dimension(90, 30));
        footer.add(btnQuit);
        frame.getContentPane().add(footer, BorderLayout.SOUTH);
    }

    // -------------------------------------------------------------------------

    private static JPanel buildBanner() {
        JPanel banner = new JPanel(new BorderLayout());
        banner.setBackground(Color.WHITE);
        banner.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(0xDD, 0xDD, 0xDD)));

        // The image is looked up relative to the working directory, not the classpath, and a null
        // result selects the text title.
        ImageIcon icon = loadIcon("bgTop.png");
        if (icon != null) {
            JLabel img = new JLabel(icon);
            banner.add(img, BorderLayout.CENTER);
        } else {
            JLabel title = new JLabel("  Thermoptim Launcher", SwingConstants.LEFT);
            title.setFont(new Font("SansSerif", Font.BOLD, 18));
            title.setForeground(BTN_PRIMARY);
            title.setBorder(BorderFactory.createEmptyBorder(12, 16, 12, 16));
            banner.add(title, BorderLayout.CENTER);
        }
        return banner;
    }

    private static ImageIcon loadIcon(String path) {
        try {
            File f = new File(path);
            // Checking that the file exists first lets the caller detect a missing image by a null
            // result, and any exception while loading also becomes null.
            if (!f.exists()) return null;
            return new ImageIcon(f.getAbsolutePath());
        } catch (Exception e) {
            return null;
        }
    }

    private static JButton makeButton(String text, Color bg, String tooltip) {
        JButton btn = new JButton(text);
        btn.setFont(BTN_FONT);
        btn.setBackground(bg);
        btn.setForeground(Color.WHITE);
        // Focus and border painting are turned off and the button is made opaque, so it shows as a
        // flat block of its background colour.
        btn.setFocusPainted(false);
        btn.setBorderPainted(false);
        btn.setOpaque(true);
        // Width 0 leaves the horizontal size to the GridBag fill, while 36 sets the row height.
        btn.setPreferredSize(new Dimension(0, 36));
        btn.setToolTipText(tooltip);
        btn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        return btn;
    }
}
