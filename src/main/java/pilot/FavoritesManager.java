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
 * Gestionnaire des projets Favoris
 * <p>
 * Persiste les favoris dans un fichier Properties.
 * <p>
 * Format du fichier :
 * <pre>
 *   fav.0.label=...
 *   fav.0.prj=...
 *   fav.0.dia=...
 *   fav.0.type=...
 *   fav.1.label=...
 * </pre>
 */
public class FavoritesManager {

    private final File favFile;
    /**
     * Internal order is insertion order: index 0 is the oldest and the end is the most recent;
     * getEntries() reverses it.
     */
    private final List<Entry> entries = new ArrayList<Entry>();
    private boolean readFailed;   // the file could not be read: never overwrite it

    /** Un favori persisté. */
    public static class Entry {
        public final String label;   // libellé affiché
        public final String prj;     // chemin du projet .thm
        public final String dia;     // diagramme
        public final String type;    // type d'exemple

        public Entry(String label, String prj, String dia, String type) {
            this.label = label;
            this.prj   = prj;
            this.dia   = dia;
            this.type  = type;
        }

        public String toString() { return label; }

        /** Deux favoris sont égaux s'ils ont le même chemin de projet. */
        public boolean equals(Object o) {
            // Equality and hash use only the project path; label, diagram and type are ignored.
            if (!(o instanceof Entry)) return false;
            return prj.equals(((Entry) o).prj);
        }
        public int hashCode() { return prj.hashCode(); }
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Constructeur
    // ─────────────────────────────────────────────────────────────────────────

    public FavoritesManager(String filePath) {
        // Loads at once; a missing file gives an empty list.
        this.favFile = new File(filePath);
        load();
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  API publique
    // ─────────────────────────────────────────────────────────────────────────

    /** Retourne true si le projet de la ligne (colonne 1) est dans les favoris. */
    public boolean isFavorite(String[] row) {
        // Rows keep the project path at index 1; add() also reads the label at 5, the diagram at 2
        // and the type at 6.
        return isFavorite(row[1]);
    }

    /** Retourne true si ce chemin de projet est dans les favoris. */
    public boolean isFavorite(String prj) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).prj.equals(prj)) return true;
        }
        return false;
    }

    /** Ajoute la ligne aux favoris (idempotent). */
    public void add(String[] row) {
        if (isFavorite(row[1])) return;
        // Appended at the end, so it appears first in getEntries().
        entries.add(new Entry(row[5], row[1], row[2], row[6]));
        save();
    }

    /** Supprime l'entrée correspondant au chemin donné. */
    public void remove(String prj) {
        Iterator<Entry> it = entries.iterator();
        while (it.hasNext()) {
            // Only the first match is removed; add() prevents duplicates. The list is saved even
            // if nothing matched.
            if (it.next().prj.equals(prj)) { it.remove(); break; }
        }
        save();
    }

    /** Bascule l'état favori de la ligne. Retourne true si ajouté, false si supprimé. */
    public boolean toggle(String[] row) {
        if (isFavorite(row[1])) {
            remove(row[1]);
            return false;
        } else {
            add(row);
            return true;
        }
    }

    /** Retourne une copie des entrées (ordre inversé : dernier ajouté en premier). */
    public List<Entry> getEntries() {
        List<Entry> copy = new ArrayList<Entry>(entries);
        // Reverses a copy; the internal order is unchanged.
        Collections.reverse(copy);
        return copy;
    }

    /** Déplace une entrée (index dans l'ordre interne, fin de liste = ajout le plus récent). */
    public void move(int fromIndex, int toIndex) {
        // Out-of-range indices are ignored without saving.
        if (fromIndex < 0 || fromIndex >= entries.size()) return;
        if (toIndex   < 0 || toIndex   >= entries.size()) return;
        // The insert index applies to the shortened list: [A,B,C], move(0,2) gives [B,C,A].
        Entry e = entries.remove(fromIndex);
        entries.add(toIndex, e);
        save();
    }

    /** Supprime l'entrée par index dans l'ordre inversé (comme getEntries()). */
    public void removeAt(int reversedIndex) {
        // Conversion : ordre inversé → index interne
        int realIndex = entries.size() - 1 - reversedIndex;
        // Example: size 3, reversedIndex 0 gives realIndex 2, the newest entry.
        if (realIndex < 0 || realIndex >= entries.size()) return;
        entries.remove(realIndex);
        save();
    }

    /** Efface tous les favoris. */
    public void clear() {
        entries.clear();
        save();
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Persistance Properties
    // ─────────────────────────────────────────────────────────────────────────

    private void load() {
        entries.clear();
        if (!favFile.exists()) return;
        try {
            Properties p = new Properties();
            try (FileInputStream fis = new FileInputStream(favFile)) {
                p.load(fis);
            }
            // Indices are read consecutively from 0; the first missing or empty prj ends the list,
            // so later entries after a gap are dropped.
            int idx = 0;
            while (true) {
                String prj = p.getProperty("fav." + idx + ".prj");
                if (prj == null || prj.isEmpty()) break;
                // Missing label, diagram or type read as "".
                String label = p.getProperty("fav." + idx + ".label", "");
                String dia   = p.getProperty("fav." + idx + ".dia",   "");
                String type  = p.getProperty("fav." + idx + ".type",  "");
                entries.add(new Entry(label, prj, dia, type));
                idx++;
            }
        } catch (IOException ex) {
            // Erreur de lecture : on repart d'une liste vide, sans réécrire le fichier non lu
            entries.clear();
            readFailed = true;
        }
    }

    private void save() {
        if (readFailed) return;
        try {
            File parent = favFile.getParentFile();
            // Parent directories are created on the first save.
            if (parent != null && !parent.exists()) parent.mkdirs();
            Properties p = new Properties();
            // The whole file is rewritten with indices 0..n-1 in internal order, so load() later
            // reads them without gaps.
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                p.setProperty("fav." + i + ".label", e.label);
                p.setProperty("fav." + i + ".prj",   e.prj);
                p.setProperty("fav." + i + ".dia",   e.dia);
                p.setProperty("fav." + i + ".type",  e.type);
            }
            // On IOException, the in-memory list keeps the change even though the file was not
            // written.
            try (FileOutputStream fos = new FileOutputStream(favFile)) {
                p.store(fos, "Thermoptim Launcher — favourites");
            }
        } catch (IOException e) {
            // Échec silencieux
        }
    }
}
