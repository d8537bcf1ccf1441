package pilot;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Keeps favorites in file order (oldest first) and rewrites the properties file after every
 * change. An entry is identified by its project name alone.
 */
public class GestionnaireFavoris {

    private final File             favFile;
    private final List<Entry>      entries = new ArrayList<Entry>();
    private boolean                readFailed; // the file could not be read: never overwrite it

    // ---- nested record -------------------------------------------------

    public static class Entry {
        public final String label;  // Display label
        public final String prj;    // Project filename (key)
        public final String dia;    // Diagram filename (may be empty)
        public final String type;

        public Entry(String label, String prj, String dia, String type) {
            this.label = label;  this.prj = prj;
            this.dia   = dia;    this.type = type;
        }

        @Override public String toString() { return label; }

        /**
         * Equality and hash use prj only, consistent with how isFavorite and remove look entries
         * up.
         */
        @Override public boolean equals(Object o) {
            if (!(o instanceof Entry)) return false;
            return prj.equals(((Entry) o).prj);
        }
        @Override public int hashCode() { return prj.hashCode(); }
    }

    // ---- constructor ---------------------------------------------------

    public GestionnaireFavoris(String filePath) {
        favFile = new File(filePath);
        load();
    }

    // ---- public API ----------------------------------------------------

    /** Returns true if the row is already in the favorites list. */
    public boolean isFavorite(String[] row) {
        // Index 1 holds the project key, so the row needs at least two elements.
        return isFavorite(row[1]);
    }

    /** Returns true if prj key is in the favorites list. */
    public boolean isFavorite(String prj) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).prj.equals(prj)) return true;
        }
        return false;
    }

    /** Adds the row to favorites and saves. Does nothing if already present. */
    public void add(String[] row) {
        if (isFavorite(row[1])) return;
        // Row layout used: 5 label, 1 project, 2 diagram, 6 type, so the row needs at least seven
        // elements. New entries go to the end, which is the top of the display order.
        entries.add(new Entry(row[5], row[1], row[2], row[6]));
        save();
    }

    /** Removes the favorite matching prj key and saves. */
    public void remove(String prj) {
        Iterator<Entry> it = entries.iterator();
        while (it.hasNext()) {
            // Only the first match is removed, and the file is rewritten even when nothing
            // matched.
            if (it.next().prj.equals(prj)) { it.remove(); break; }
        }
        save();
    }

    /** Toggles a row in/out of favorites. Returns true if now a favorite. */
    public boolean toggle(String[] row) {
        if (isFavorite(row[1])) { remove(row[1]); return false; }
        else                    { add(row);        return true; }
    }

    /** Returns all entries, newest first (reversed view). */
    public List<Entry> getEntries() {
        // Returns a copy, so callers reordering it do not touch the stored order. Index 0 is the
        // newest entry.
        List<Entry> copy = new ArrayList<Entry>(entries);
        Collections.reverse(copy);
        return copy;
    }

    /**
     * Moves an entry from {@code fromIndex} to {@code toIndex} in the internal list.
     * Both indices refer to the file order (oldest first).
     */
    public void move(int fromIndex, int toIndex) {
        if (fromIndex < 0 || fromIndex >= entries.size()) return;
        if (toIndex   < 0 || toIndex   >= entries.size()) return;
        // toIndex is applied after the removal, within the shortened list. Out-of-range indices do
        // nothing.
        Entry e = entries.remove(fromIndex);
        entries.add(toIndex, e);
        save();
    }

    /** Removes an entry by its index in the reversed (display) order. */
    public void removeAt(int reversedIndex) {
        // Converts a display index to a file index: with 5 entries, display 0 is file index 4.
        int realIndex = entries.size() - 1 - reversedIndex;
        if (realIndex >= 0 && realIndex < entries.size()) {
            entries.remove(realIndex);
            save();
        }
    }

    /** Removes all entries and saves. */
    public void clear() {
        entries.clear();
        save();
    }

    // ---- persistence ---------------------------------------------------

    private void load() {
        entries.clear();
        if (!favFile.exists()) return;
        try {
            Properties p = new Properties();
            try (FileInputStream fis = new FileInputStream(favFile)) {
                p.load(fis);
            }

            int n = 0;
            while (true) {
                String prj = p.getProperty("fav." + n + ".prj");
                // Keys must run contiguously from fav.0. Loading stops at the first missing or
                // empty prj, and any later entries are dropped.
                if (prj == null || prj.isEmpty()) break;
                entries.add(new Entry(
                    p.getProperty("fav." + n + ".label", ""),
                    prj,
                    p.getProperty("fav." + n + ".dia",   ""),
                    p.getProperty("fav." + n + ".type",  "")
                ));
                n++;
            }
        } catch (IOException e) {
            // A read failure leaves the list empty, and save() leaves the unread file as it is.
            entries.clear();
            readFailed = true;
        }
    }

    private void save() {
        if (readFailed) return;
        try {
            File parent = favFile.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();

            Properties p = new Properties();
            // Indices are renumbered 0..n-1 on each save, which keeps the contiguous sequence load
            // expects, and the whole file is replaced. A null field makes setProperty throw
            // NullPointerException, which is not caught here.
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                p.setProperty("fav." + i + ".label", e.label);
                p.setProperty("fav." + i + ".prj",   e.prj);
                p.setProperty("fav." + i + ".dia",   e.dia);
                p.setProperty("fav." + i + ".type",  e.type);
            }
            try (FileOutputStream fos = new FileOutputStream(favFile)) {
                p.store(fos, "Thermoptim — favoris");
            }
        } catch (IOException e) {
            // silently ignore write failures
        }
    }
}
