package pilot;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * Cross-checks disk files against the TSV reference lists and produces a report.
 *
 * Checked dimensions:
 *   - Project directory  vs  Project column
 *   - Schema directory   vs  Diagram column
 *   - struc/ directory   vs  Structure column + .str tokens of field 8
 *   - cycle/ directory   vs  Cycle column + .txt tokens of field 8
 *
 * Cycle matching: the cycle directory may contain subdirectories,
 * so files are matched by their path relative to it.
 */
public class FileChecker {

    /**
     * Resolved against the working directory, unlike the project and schema directories passed to
     * run.
     */
    private static final String STRUC_DIR = "struc";
    private static final String CYCLE_DIR = "cycle";

    /** Entry point. */
    public static void run(Frame owner, String tsvPath, String projDir,
                           String schemaDir, String reportPath) throws IOException {

        // ---- parse TSV ----
        Set<String> refProjects   = new LinkedHashSet<String>();
        Set<String> refDiagrams   = new LinkedHashSet<String>();
        Set<String> refStructures = new LinkedHashSet<String>();
        Set<String> refCycles     = new LinkedHashSet<String>();

        BufferedReader br = new BufferedReader(new InputStreamReader(
                new FileInputStream(tsvPath), "UTF-8"));
        String line;
        boolean first = true;
        while ((line = br.readLine()) != null) {
            // The first line is a header row. It is skipped and never added to any set.
            if (first) { line = line.replace("\ufeff", ""); first = false; continue; }
            if (line.trim().isEmpty()) continue;
            // The -1 limit keeps trailing empty fields so column indices stay aligned, and short
            // rows read missing columns as empty. For example, "x;a.prj;b.dia" gives Project
            // a.prj, Diagram b.dia, and empty Structure, Cycle and field 8. Column 0 is not read.
            String[] parts = line.split(";", -1);
            String prj     = parts.length > 1 ? parts[1].trim() : "";
            String dia     = parts.length > 2 ? parts[2].trim() : "";
            String structure = parts.length > 3 ? parts[3].trim() : "";
            String cyc     = parts.length > 4 ? parts[4].trim() : "";
            String rem     = parts.length > 7 ? parts[7].trim() : "";

            // Empty cells are never added, so the sets hold only non-empty names. Duplicates
            // collapse, and first-seen order is kept for the report.
            if (!prj.isEmpty())     refProjects.add(prj);
            if (!dia.isEmpty())     refDiagrams.add(dia);
            if (!structure.isEmpty()) refStructures.add(structure);
            if (!cyc.isEmpty())     refCycles.add(cyc);

            // embedded command tokens (only .str → struc, .txt → cycle)
            for (String token : rem.split("[,\\s]+")) {
                // Splitting on runs of commas and whitespace turns "run a.str, b.txt" into run,
                // a.str and b.txt. A leading separator yields an empty token, which matches
                // neither suffix. The suffix test is case-sensitive.
                token = token.trim();
                if (token.endsWith(".str")) refStructures.add(token);
                if (token.endsWith(".txt")) refCycles.add(token);
            }
        }
        br.close();

        // ---- list disk directories ----
        Set<String> diskProjects   = listFiles(projDir);
        Set<String> diskDiagrams   = listFiles(schemaDir);
        // Structures are listed flat, so a structure reference that contains a directory part
        // never matches a disk name.
        Set<String> diskStructures = listFiles(STRUC_DIR);
        // Cycles are listed recursively as '/'-separated paths relative to cycle/.
        Set<String> diskCycles     = listFilesRecursive(CYCLE_DIR);

        // ---- normalize cycle references ----
        Set<String> refCyclesNorm = normalizeCycleRefs(refCycles, diskCycles);

        // ---- compute diffs ----
        List<String> missingProjects   = missing(refProjects,   diskProjects);
        List<String> missingDiagrams   = missing(refDiagrams,   diskDiagrams);
        List<String> missingStructures = missing(refStructures, diskStructures);
        // Both cycle diffs use the normalized set. A bare TSV name resolved to sub/x.txt therefore
        // counts as present, and sub/x.txt is not reported as extra.
        List<String> missingCycles     = missing(refCyclesNorm, diskCycles);
        List<String> extraProjects     = extra(diskProjects,   refProjects);
        List<String> extraDiagrams     = extra(diskDiagrams,   refDiagrams);
        List<String> extraStructures   = extra(diskStructures, refStructures);
        List<String> extraCycles       = extra(diskCycles,     refCyclesNorm);

        // ---- write report ----
        PrintWriter pw = new PrintWriter(
                new OutputStreamWriter(new FileOutputStream(reportPath), "UTF-8"));
        // The report file is overwritten, in UTF-8. Each section lists names or "(none)".
        writeSection(pw, "Project files missing from disk (" + projDir + "/)", missingProjects);
        writeSection(pw, "Diagram files missing from disk (" + schemaDir + "/)", missingDiagrams);
        writeSection(pw, "Structure files missing from disk (struc/)", missingStructures);
        writeSection(pw, "Cycle files missing from disk (cycle/)", missingCycles);
        writeSection(pw, "Project files on disk not referenced in TSV Project column", extraProjects);
        writeSection(pw, "Diagram files on disk not referenced in TSV Diagram column", extraDiagrams);
        writeSection(pw, "Structure files on disk not referenced in TSV Structure column", extraStructures);
        writeSection(pw, "Cycle files on disk not referenced in TSV Cycle column", extraCycles);
        pw.close();
        // PrintWriter keeps write failures to itself; a report that was not written is an error.
        if (pw.checkError()) throw new IOException("cannot write " + reportPath);

        // ---- summary dialog ----
        int total = missingProjects.size() + missingDiagrams.size() +
                    missingStructures.size() + missingCycles.size() +
                    extraProjects.size() + extraDiagrams.size() +
                    extraStructures.size() + extraCycles.size();

        String summary =
            "Report written to " + reportPath + "\n\n" +
            "Missing project files:    " + missingProjects.size()   + "\n" +
            "Missing diagram files:    " + missingDiagrams.size()   + "\n" +
            "Missing structure files:  " + missingStructures.size() + "\n" +
            "Missing cycle files:      " + missingCycles.size()     + "\n" +
            "Extra project files:      " + extraProjects.size()     + "\n" +
            "Extra diagram files:      " + extraDiagrams.size()     + "\n" +
            "Extra structure files:    " + extraStructures.size()   + "\n" +
            "Extra cycle files:        " + extraCycles.size()       + "\n" +
            "\nTotal issues: " + total;

        // Only extra project and diagram files are offered for moving; structure and cycle extras
        // are only reported. When they exist, this dialog replaces the plain summary dialog.
        if (!extraProjects.isEmpty() || !extraDiagrams.isEmpty()) {
            int choice = JOptionPane.showConfirmDialog(owner,
                summary + "\n\nMove extra project/diagram files to '" +
                projDir + "_excess' and '" + schemaDir + "_excess'?",
                "File Check Results",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (choice == JOptionPane.YES_OPTION) {
                // Files go to a sibling directory named after the source plus _excess, e.g. prj
                // becomes prj_excess.
                List<String> notMoved = moveFiles(extraProjects, projDir, projDir + "_excess");
                notMoved.addAll(moveFiles(extraDiagrams, schemaDir, schemaDir + "_excess"));
                if (notMoved.isEmpty())
                    JOptionPane.showMessageDialog(owner,
                        "Extra files moved.", "Done", JOptionPane.INFORMATION_MESSAGE);
                else
                    JOptionPane.showMessageDialog(owner, "Extra files moved, except:\n"
                        + String.join("\n", notMoved), "Done", JOptionPane.WARNING_MESSAGE);
            }
        } else {
            JOptionPane.showMessageDialog(owner, summary,
                "File Check Results", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    // -------------------------------------------------------------------------

    private static void writeSection(PrintWriter pw, String title, List<String> items) {
        pw.println("=== " + title + " ===");
        if (items.isEmpty()) {
            pw.println("  (none)");
        } else {
            for (String f : items) pw.println(f);
        }
        pw.println();
    }

    /** Returns items in `referenced` that are not found in `onDisk`. */
    private static List<String> missing(Set<String> referenced, Set<String> onDisk) {
        List<String> result = new ArrayList<String>();
        for (String f : referenced) {
            // Empty names are skipped. Output order follows the reference set's insertion order.
            if (!f.isEmpty() && !onDisk.contains(f)) result.add(f);
        }
        return result;
    }

    /**
     * Maps TSV cycle references to their disk-relative path.
     * References without "/" are matched against disk files by basename.
     * If a match is found, the reference is replaced with the matched disk path.
     * Otherwise the reference is kept as-is so it appears in the missing report.
     */
    private static Set<String> normalizeCycleRefs(Set<String> refs, Set<String> diskCycles) {
        Set<String> result = new LinkedHashSet<String>();
        for (String ref : refs) {
            if (ref.isEmpty()) continue;
            // A reference containing '/' is taken as a path relative to cycle/ and only matches if
            // it uses '/' as separator. A bare name that exists at the top of cycle/ is that file.
            if (ref.contains("/") || diskCycles.contains(ref)) {
                result.add(ref); // already has path
                continue;
            }
            // bare filename — find matching disk file by basename
            String suffix = "/" + ref;
            // The "/" + name suffix only hits files inside a subdirectory: hp.txt matches
            // sub/hp.txt but not xhp.txt.
            boolean found = false;
            for (String disk : diskCycles) {
                // diskCycles is a HashSet. When the same name exists in several subdirectories,
                // which one is taken is unspecified, and the others show up as extra.
                if (disk.endsWith(suffix)) {
                    result.add(disk);
                    found = true;
                    break;
                }
            }
            if (!found) result.add(ref); // keep as-is → shows in missing
        }
        return result;
    }

    /** Returns items in `onDisk` that are not referenced in `referenced`. */
    private static List<String> extra(Set<String> onDisk, Set<String> referenced) {
        List<String> result = new ArrayList<String>();
        // Output order follows the disk set, a HashSet, so it is unspecified.
        for (String f : onDisk) {
            if (!referenced.contains(f)) result.add(f);
        }
        return result;
    }

    /** Returns the paths of the files that could not be moved. */
    private static List<String> moveFiles(List<String> files, String srcDir, String destDir) {
        List<String> notMoved = new ArrayList<String>();
        File dest = new File(destDir);
        if (!dest.exists()) {
            dest.mkdirs();
        }
        for (String name : files) {
            // Names come from the flat listing, so each source file sits directly in srcDir.
            File src = new File(srcDir + File.separator + name);
            // Files that are already gone are skipped. A file of the same name already in destDir
            // is kept, and the source stays where it is.
            File target = new File(dest, name);
            if (src.exists() && (target.exists() || !src.renameTo(target))) {
                notMoved.add(src.getPath());
            }
        }
        return notMoved;
    }

    /** Flat listing — returns filenames only (no subdirectory traversal). */
    private static Set<String> listFiles(String dir) {
        Set<String> names = new HashSet<String>();
        File folder = new File(dir);
        // listFiles returns null when the directory is absent or not a directory. The set is then
        // empty, and every reference of that kind is reported missing.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                // Subdirectories and their contents are not listed.
                if (f.isFile()) names.add(f.getName());
            }
        }
        return names;
    }

    /** Recursive listing — returns paths relative to root, using '/' as separator. */
    private static Set<String> listFilesRecursive(String dir) {
        Set<String> paths = new HashSet<String>();
        File folder = new File(dir);
        collectRecursive(folder, folder, paths);
        return paths;
    }

    private static void collectRecursive(File root, File current, Set<String> paths) {
        File[] files = current.listFiles();
        // An absent or unreadable directory contributes nothing.
        if (files == null) return;
        for (File f : files) {
            if (f.isFile()) {
                // This strips the root path plus one separator, so root cycle and file
                // cycle\sub\a.txt give sub/a.txt. Using '/' keeps keys comparable with TSV
                // references on any platform.
                String rel = f.getPath().substring(root.getPath().length() + 1)
                               .replace(File.separatorChar, '/');
                paths.add(rel);
            } else if (f.isDirectory()) {
                collectRecursive(root, f, paths);
            }
        }
    }
}
