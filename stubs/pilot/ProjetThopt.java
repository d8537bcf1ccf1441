/*
 * Stand-in for ProjetThopt, the project window of the simulation host program that this code
 * drives. The host is not rebuilt here. This window notes, one line per call, what the programs
 * asked of the host, and reads the plain project format of proj/*.prj described in the README:
 *
 *   point;<name>;<substance>;<T K>;<P bar>;<X>;<V>;<U>;<h>;<s>;<DTsat>;<isTsatSet>;<isPsatSet>
 *   process;<name>;<type>;<upstream point>;<downstream point>;<flow kg/s>
 *
 * so that the property vectors its callers read hold the values of the loaded project.
 */
package pilot;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import rg.corps.Corps;

public class ProjetThopt extends JFrame {

    private final JTextArea log = new JTextArea(24, 80);
    /** Point lines of the loaded project, split on ';', in file order. */
    private final List<String[]> points = new ArrayList<>();
    /** Process lines of the loaded project, split on ';', in file order. */
    private final List<String[]> processes = new ArrayList<>();
    /** One Corps per substance name. */
    private final Map<String, Corps> substances = new HashMap<>();

    public ProjetThopt() {
        super("Host program (stand-in)");
        log.setEditable(false);
        log.setFont(new Font("Monospaced", Font.PLAIN, 12));
        add(new JScrollPane(log));
        pack();
        note("Host stand-in started");
    }

    public void openEditor() {
        note("Diagram editor opened");
    }

    /** args: project file, diagram file, working folder, flag. */
    public void loadSelection(String[] args) {
        points.clear();
        processes.clear();
        File folder = new File(args[2]);
        File prj = new File(new File(folder, "proj"), args[0]);
        boolean hasDiagram = new File(new File(folder, "schema"), args[1]).isFile();
        note("Load project " + args[0] + ", diagram " + args[1]
                + (hasDiagram ? " (in schema/)" : " (not found in schema/)"));
        try (BufferedReader br = new BufferedReader(new InputStreamReader(
                new FileInputStream(prj), StandardCharsets.UTF_8))) {
            String line;
            while ((line = br.readLine()) != null) {
                if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
                String[] f = line.split(";", -1);
                for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
                if (f[0].equals("point") && f.length == 13) {
                    for (int i = 3; i <= 10; i++) Double.parseDouble(f[i]);
                    points.add(f);
                } else if (f[0].equals("process") && f.length == 6) {
                    Double.parseDouble(f[5]);
                    processes.add(f);
                } else {
                    throw new IOException("unreadable line: " + line);
                }
            }
        } catch (IOException | NumberFormatException e) {
            points.clear();
            processes.clear();
            note("Error: cannot read project " + prj.getPath() + ": " + e.getMessage());
            return;
        }
        note("Read " + points.size() + " points and " + processes.size() + " processes");
    }

    public String[] getPointList() {
        note("Point list asked");
        return names(points);
    }

    public String[] getProcessList() {
        note("Process list asked");
        return names(processes);
    }

    /** args: kind ("point", "process" or "subst") and name. */
    public Vector getProperties(String[] args) {
        note("Properties of " + args[0] + " " + args[1] + " asked");
        Vector v = new Vector();
        if (args[0].equals("point")) {
            String[] p = find(points, args[1]);
            if (p != null) {
                v.add(substances.computeIfAbsent(p[2], Corps::new));
                v.add(p[2]);
                for (int i = 3; i <= 9; i++) v.add(Double.valueOf(p[i]));
                v.add("isTsatSet=" + p[11]);
                v.add(Double.valueOf(p[10]));
                v.add("isPsatSet=" + p[12]);
            }
        } else if (args[0].equals("process")) {
            String[] p = find(processes, args[1]);
            if (p != null) {
                v.add(p[2]);
                v.add(p[3]);
                v.add(p[4]);
                v.add(Double.valueOf(p[5]));
                v.add(Double.valueOf(enthalpy(p[4]) - enthalpy(p[3])));
            }
        } else if (args[0].equals("subst")) {
            for (String[] p : points) {
                if (p[2].equals(args[1])) {
                    for (int i = 3; i <= 9; i++) v.add(Double.valueOf(p[i]));
                    break;
                }
            }
        }
        return v;
    }

    /** v: kind ("point" or "process") and name. */
    public void displayComponent(Vector v) {
        String kind = (String) v.get(0);
        String name = (String) v.get(1);
        String[] p = find(kind.equals("point") ? points : processes, name);
        if (p == null) {
            note("No " + kind + " named " + name);
        } else if (kind.equals("point")) {
            note("Point " + name + " (" + p[2] + "): T = " + p[3] + " K, P = " + p[4]
                    + " bar, h = " + p[8] + " kJ/kg, s = " + p[9] + " kJ/kg.K");
        } else {
            note("Process " + name + " (" + p[2] + "): " + p[3] + " -> " + p[4] + ", flow = "
                    + p[5] + " kg/s, \u0394h = "
                    + String.format("%.2f", enthalpy(p[4]) - enthalpy(p[3])) + " kJ/kg");
        }
    }

    private void note(String line) {
        log.append(line + "\n");
    }

    private double enthalpy(String point) {
        String[] p = find(points, point);
        return p == null ? Double.NaN : Double.parseDouble(p[8]);
    }

    private static String[] find(List<String[]> lines, String name) {
        for (String[] f : lines) {
            if (f[1].equals(name)) return f;
        }
        return null;
    }

    private static String[] names(List<String[]> lines) {
        String[] names = new String[lines.size()];
        for (int i = 0; i < names.length; i++) names[i] = lines.get(i)[1];
        return names;
    }
}
