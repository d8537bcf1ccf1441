/*
 * A launcher window that wires its buttons to handlers through LauncherUI.setup and drives a
 * single ProjetThopt. runThopt creates that project lazily and then shows it and opens its editor.
 * loadProject, listProcesses and the two property readers all use proj, so runThopt must run
 * first. The property readers unpack a positional Vector returned by proj.getProperties into the
 * fields below.
 */
package pilot;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import rg.corps.Corps;

public class Pilot extends JFrame {
    /**
     * Stays null until runThopt; methods that dereference it throw NullPointerException if they
     * are called before runThopt.
     */
    ProjetThopt proj;

    double Tsubst;
    double Psubst;
    double Xsubst;
    double Vsubst;
    double Usubst;
    double Hsubst;
    double Ssubst;

    double Tpoint;
    double Ppoint;
    double Xpoint;
    double Vpoint;
    double Upoint;
    double Hpoint;
    double DTsatpoint;
    double Spoint;

    Corps lecorps;
    String nomCorps;
    boolean isTsatSet;
    boolean isPsatSet;

    public Pilot() {
        setTitle("Thermoptim Launcher");
        setSize(520, 420);
        setVisible(false);
        // Closing is left to the listener below, which ends the whole JVM instead of just
        // disposing the frame.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { System.exit(0); }
        });
        LauncherUI.setup(this,
            e -> bChooseExample_actionPerformed(),
            e -> bRecalcThopt_actionPerformed(),
            e -> WebLink.open(this, "https://docs.example/Sites/Thopt/en/co/ThoptEN.html"),
            e -> WebLink.open(this, "https://docs.example/Sites/Thopt/ED_en/accueil.html"),
            e -> bCheckFiles_actionPerformed()
        );
    }
    public Pilot(String title) { this(); setTitle(title); }

    public void setVisible(boolean b) {
        // Each time the window is shown it is moved back to (50, 50); hiding it leaves the
        // location unchanged.
        if (b) setLocation(50, 50);
        super.setVisible(b);
    }

    void bChooseExample_actionPerformed() {
        try {
            // The chooser opens only if runThopt returns normally; any exception is shown in a
            // dialog and printed.
            runThopt();
            ExampleChooser chooser = new ExampleChooser(this, "Figures.tsv");
            chooser.setVisible(true);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Error: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    void bRecalcThopt_actionPerformed() {
        // Unlike the other handlers, a failure here is only printed and no dialog is shown.
        try { runThopt(); } catch (Exception ex) { ex.printStackTrace(); }
    }

    void bCheckFiles_actionPerformed() {
        try {
            FileChecker.run(this, "Figures.tsv", "proj", "schema", "missing_files_report.txt");
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Error: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    public void runThopt() {
        // One project is reused across clicks; later calls only show it again and reopen the
        // editor.
        if (proj == null) {
            proj = new ProjetThopt();
        }
        proj.show();
        proj.openEditor();
    }

    public void loadProject() { loadProject("ejectR134a.prj", "ejectR134a.dia"); }

    public void loadProject(String fichierProjet, String fichierSchema) {
        // loadSelection receives the arguments by position: project file, schema file, then "."
        // and "noTest".
        String[] args = new String[4];
        args[0] = fichierProjet;
        args[1] = fichierSchema;
        args[2] = ".";
        args[3] = "noTest";
        proj.loadSelection(args);
    }

    public void listProcesses() {
        String[] list = proj.getProcessList();
        for (int i = 0; i < list.length; i++) {
            System.out.println(list[i]);
        }
    }

    // Returns the text following the first '=' of a "key=value" string
    public static String extr_value(String s) {
        // "a=b" gives index 1 and returns "b"; a string with no '=' gives -1, so the whole string
        // is returned.
        int ind_egal = s.indexOf('=');
        if (ind_egal < s.length()) {
            return s.substring(ind_egal + 1);
        } else {
            return null;
        }
    }

    public static boolean lit_b(String s) {
        // The result is true only for "true" in any letter case; null or any other text gives
        // false.
        return new Boolean(s).booleanValue();
    }

    public void getSubstProperties(String nom) {
        String args[] = {"subst", nom};
        // Indices 0 to 6 must hold Doubles in the order T, P, X, V, U, H, S; any other type throws
        // ClassCastException.
        Vector vProp = proj.getProperties(args);
        Tsubst = ((Double) vProp.elementAt(0)).doubleValue();
        Psubst = ((Double) vProp.elementAt(1)).doubleValue();
        Xsubst = ((Double) vProp.elementAt(2)).doubleValue();
        Vsubst = ((Double) vProp.elementAt(3)).doubleValue();
        Usubst = ((Double) vProp.elementAt(4)).doubleValue();
        Hsubst = ((Double) vProp.elementAt(5)).doubleValue();
        Ssubst = ((Double) vProp.elementAt(6)).doubleValue();
    }

    public void getPointProperties(String nom) {
        String args[] = {"point", nom};
        Vector vProp = proj.getProperties(args);
        // Point layout: 0 is the Corps, 1 its name, 2 to 8 are Doubles, 10 is DTsat, and 9 and 11
        // are "key=value" strings read as booleans.
        lecorps = (Corps) vProp.elementAt(0);
        nomCorps = (String) vProp.elementAt(1);
        Tpoint = ((Double) vProp.elementAt(2)).doubleValue();
        Ppoint = ((Double) vProp.elementAt(3)).doubleValue();
        Xpoint = ((Double) vProp.elementAt(4)).doubleValue();
        Vpoint = ((Double) vProp.elementAt(5)).doubleValue();
        Upoint = ((Double) vProp.elementAt(6)).doubleValue();
        Hpoint = ((Double) vProp.elementAt(7)).doubleValue();
        Spoint = ((Double) vProp.elementAt(8)).doubleValue();
        DTsatpoint = ((Double) vProp.elementAt(10)).doubleValue();
        isTsatSet = lit_b(extr_value((String) vProp.elementAt(9)));
        isPsatSet = lit_b(extr_value((String) vProp.elementAt(11)));
    }
}
