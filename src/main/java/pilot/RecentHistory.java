package pilot;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

/**
 * Persists the last {@value MAX_ENTRIES} launched Thermoptim examples
 * to a properties file.
 *
 * <p>Each entry stores: label, prj, dia, type (Edition), and timestamp.
 * The timestamp is stored as {@code yyyy-MM-dd HH:mm}.
 *
 * <p>Most-recent entry is first. Duplicates (same prj path) are moved to
 * the top when re-launched.
 */
public class RecentHistory {

    /**
     * Caps both the in-memory list and how many entry.N keys load() reads.
     */
    public static final int MAX_ENTRIES = 10;
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

    private final File historyFile;
    private boolean readFailed;   // the file could not be read: never overwrite it

    // ------------------------------------------------------------------ data

    public static class Entry {
        public final String label;
        public final String prj;
        public final String dia;
        public final String type;
        public final String timestamp; // formatted yyyy-MM-dd HH:mm

        public Entry(String label, String prj, String dia,
                     String type, String timestamp) {
            this.label     = label;
            this.prj       = prj;
            this.dia       = dia;
            this.type      = type;
            this.timestamp = timestamp;
        }

        @Override
        public String toString() {
            return timestamp + "  —  " + label;
        }
    }

    /**
     * Index 0 is the most recent entry, and each index is also the N in the entry.N.* keys written
     * to the file.
     */
    private final LinkedList<Entry> entries = new LinkedList<>();

    // ---------------------------------------------------------------- ctor

    public RecentHistory(String historyFilePath) {
        this.historyFile = new File(historyFilePath);
        load();
    }

    // --------------------------------------------------------------- read API

    /** Returns the default (current) tsv path, or null if none is stored or it cannot be read. */
    public String getDefaultTsv() {
        // Reads the file on every call because default.tsv is not kept in memory. A blank value
        // counts as none.
        if (!historyFile.exists()) return null;
        try {
            Properties p = new Properties();
            try (FileInputStream fis = new FileInputStream(historyFile)) {
                p.load(fis);
            }
            String v = p.getProperty("default.tsv", "").trim();
            return v.isEmpty() ? null : v;
        } catch (IOException ex) {
            return null;
        }
    }

    /** Persists {@code tsvPath} as the current default TSV. */
    public void setDefaultTsv(String tsvPath) {
        Properties p = new Properties();
        // The file's existing keys are loaded first, so setting the default keeps whatever else
        // the file holds; a file that cannot be read is left as it is.
        if (historyFile.exists()) {
            try (FileInputStream fis = new FileInputStream(historyFile)) {
                p.load(fis);
            } catch (IOException ex) {
                return;
            }
        }
        p.setProperty("default.tsv", tsvPath);
        // also keep entry.* in sync
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            p.setProperty("entry."+i+".label", e.label);
            p.setProperty("entry."+i+".prj",   e.prj);
            p.setProperty("entry."+i+".dia",   e.dia);
            p.setProperty("entry."+i+".type",  e.type);
            p.setProperty("entry."+i+".ts",    e.timestamp);
        }
        try {
            File parent = historyFile.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            try (FileOutputStream fos = new FileOutputStream(historyFile)) {
                p.store(fos, "Thermoptim Launcher — recent history");
            }
        } catch (IOException ignored) {}
    }

    /** Record a launch. Moves any existing entry for the same prj to the front. */
    public void record(String[] row) {
        // row must have at least 7 elements. Columns 1, 2, 5 and 6 give prj, dia, label and type.
        // An empty prj records nothing, and a null prj throws NullPointerException.
        String label = row[5];
        String prj   = row[1];
        String dia   = row[2];
        String type  = row[6];
        if (prj.isEmpty()) return;

        // remove duplicate
        Iterator<Entry> it = entries.iterator();
        // Matching is exact on prj only, so the same project with another label or dia still
        // replaces the older entry.
        while (it.hasNext()) {
            if (it.next().prj.equals(prj)) it.remove();
        }

        // prepend
        String ts = new SimpleDateFormat(DATE_FORMAT).format(new Date());
        entries.addFirst(new Entry(label, prj, dia, type, ts));

        // trim to MAX_ENTRIES
        while (entries.size() > MAX_ENTRIES) entries.removeLast();

        // Every launch writes the file at once.
        save();
    }

    /** Returns an unmodifiable view of entries (most recent first). */
    public List<Entry> getEntries() {
        // This is a live read-only view, so later record, clear or load calls show through it.
        return Collections.unmodifiableList(entries);
    }

    /** Clears all history entries and saves. */
    public void clear() {
        entries.clear();
        save();
    }

    // --------------------------------------------------------------- IO

    private void load() {
        entries.clear();
        if (!historyFile.exists()) return;
        try {
            Properties p = new Properties();
            try (FileInputStream fis = new FileInputStream(historyFile)) {
                p.load(fis);
            }
            // Keys must be contiguous from entry.0. Reading stops at the first missing or empty
            // prj and never goes past MAX_ENTRIES.
            for (int i = 0; i < MAX_ENTRIES; i++) {
                String prj = p.getProperty("entry." + i + ".prj");
                if (prj == null || prj.isEmpty()) break;
                entries.addLast(new Entry(
                    p.getProperty("entry." + i + ".label", ""),
                    prj,
                    p.getProperty("entry." + i + ".dia",   ""),
                    p.getProperty("entry." + i + ".type",  ""),
                    p.getProperty("entry." + i + ".ts",    "")
                ));
            }
        } catch (IOException ex) {
            // A read failure leaves the list empty rather than partly filled, and save() leaves
            // the unread file as it is.
            entries.clear();
            readFailed = true;
        }
    }

    private void save() {
        if (readFailed) return;
        try {
            File parent = historyFile.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            // A fresh Properties is used, so the file is rewritten to hold the current list under
            // entry.0 onward and the default TSV that setDefaultTsv() stored.
            Properties p = new Properties();
            String defaultTsv = getDefaultTsv();
            if (defaultTsv != null) p.setProperty("default.tsv", defaultTsv);
            int i = 0;
            for (Entry e : entries) {
                p.setProperty("entry." + i + ".label", e.label);
                p.setProperty("entry." + i + ".prj",   e.prj);
                p.setProperty("entry." + i + ".dia",   e.dia);
                p.setProperty("entry." + i + ".type",  e.type);
                p.setProperty("entry." + i + ".ts",    e.timestamp);
                i++;
            }
            try (FileOutputStream fos = new FileOutputStream(historyFile)) {
                p.store(fos, "Thermoptim Launcher — recent history");
            }
        } catch (IOException ignored) {
            // Non-fatal: history is best-effort
        }
    }
}
