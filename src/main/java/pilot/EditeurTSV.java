/*
 * Shows a ';'-separated model list file in an editable Swing table and writes it back on request.
 * The constructor builds the widgets, whose table model and labels follow the language code, then
 * loads the file rows into that model. The add, delete and clear buttons change only the in-memory
 * model. Save checks every cell for ';' before it writes anything, then rewrites the whole file as
 * UTF-8 with a fixed English header line. Each button handler first commits any cell still being
 * edited, so the model holds the typed value.
 */
package pilot;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

// Éditeur graphique du fichier TSV des modèles disponibles.
// Présente le fichier dans un tableau navigable, avec ajout, suppression
// et sauvegarde de lignes. Le séparateur de champ est ';'.
public class EditeurTSV extends JDialog {

    /**
     * Dark blue fill shared by the title band and the table header renderer.
     */
    private static final Color COLOR_HEADER = new Color(0x1A3A5C);
    private static final Color COLOR_BG     = new Color(0xF5F7FA);
    /**
     * Background for odd view rows in the cell renderer, so rows alternate with white.
     */
    private static final Color GRAY_ROW = new Color(0xF0F0F0); // Gris clair

    /**
     * French headers, in file column order. NCOLS is derived from this array, and the validation
     * messages in save() name the column as the table shows it, so the two header arrays must keep
     * the same length and order.
     */
    private static final String[] TSV_HEADERS
            = { "Référence", "Projet (.prj)", "Schéma (.dia)", "Structure (.str)",
            "Cycle", "Libellé", "Type", "Remarques" };


    /**
     * English headers, used for the table and for save() messages when the language is not "fr".
     * They must keep the same length and order as TSV_HEADERS.
     */
    private static final String[] TSV_HEADERS_en
            = { "Reference", "Project (.prj)", "Diagram (.dia)", "Structure (.str)",
            "Cycle", "Label", "Type", "Remarks" };

    /**
     * Column count used for reading, padding, validating and writing rows, so every row is always
     * exactly this wide.
     */
    private static final int NCOLS = TSV_HEADERS.length;

    /**
     * Path read by loadRows() and overwritten by save(); it is fixed for the life of the dialog.
     */
    private final File   tsvFile;
    /**
     * Only the exact value "fr" selects French text; any other non-null value gives English, and a
     * null value would fail at the first equals call.
     */
    private final String lang;

    /**
     * Created in buildUI() with the header set that matches lang, and filled by loadRows().
     */
    private DefaultTableModel model;
    private JTable           table;
    private JLabel           lblInfo;

    // Charge le fichier TSV et construit l'interface.
    public EditeurTSV(Frame owner, String tsvPath, String lang)
    {
        // The final argument makes the dialog modal, so the owner frame is blocked until it
        // closes.
        super(owner,
                lang.equals("fr")?"Éditeur de modèles TSV":"TSV Model Editor", true);
        this.tsvFile = new File(tsvPath);
        this.lang    = lang;
        setSize(960, 520);
        setMinimumSize(new Dimension(800, 400));
        setLocationRelativeTo(owner);
        buildUI();
        // Must run after buildUI(), because the table model it fills is created there.
        loadRows();
    }

    // Construit l'interface : bandeau titre, tableau éditable
    // et barre de boutons (ajout, suppression, effacement, sauvegarde).
    private void buildUI()
    {
        setLayout(new BorderLayout(0, 0));

        // Bandeau titre
        JPanel header = new JPanel(new BorderLayout(8, 0));
        header.setBackground(COLOR_HEADER);
        header.setBorder(BorderFactory.createEmptyBorder(8, 14, 8, 14));
        String title = lang.equals("fr") ?
                "Ajouter / supprimer des modèles dans le TSV":
                "Add / remove models from the TSV";
        JLabel lbl = new JLabel(title);
        lbl.setFont(new Font("Arial", Font.BOLD, 14));
        lbl.setForeground(Color.WHITE);
        header.add(lbl, BorderLayout.WEST);
        add(header, BorderLayout.NORTH);

        // Info
        String infoTxt = lang.equals("fr") ?
                "Les modifications seront prises en compte au prochain lancement.  " +
                        "Aucun champ ne doit contenir de « ; »." :
                "Changes will take effect on next launch.  No field may contain « ; ».";
        lblInfo = new JLabel(infoTxt);
        lblInfo.setFont(new Font("Arial", Font.ITALIC, 11));
        lblInfo.setForeground(new Color(0x555555));
        lblInfo.setBorder(BorderFactory.createEmptyBorder(4, 10, 4, 10));
        add(lblInfo, BorderLayout.NORTH);

        // A BorderLayout region holds one component, so the title band and the info label are
        // stacked inside this panel, which then takes the north slot.
        JPanel topArea = new JPanel(new BorderLayout());
        topArea.add(header,  BorderLayout.NORTH);
        topArea.add(lblInfo, BorderLayout.SOUTH);
        add(topArea, BorderLayout.NORTH);

        // Tableau.
        if (lang.equals("fr"))
            model = new DefaultTableModel(TSV_HEADERS, 0) {
                // Every cell is editable, including the reference column.
                @Override public boolean isCellEditable(int r, int c) { return true; }
            };
        else
            model = new DefaultTableModel(TSV_HEADERS_en, 0) {
                @Override public boolean isCellEditable(int r, int c) { return true; }
            };

        table = new JTable(model);
        table.setFont(new Font("Arial", Font.PLAIN, 11));
        table.setRowHeight(22);
        table.setGridColor(new Color(0xDDDDDD));
        table.setShowGrid(true);
        // With automatic resizing off the widths below are kept as given; they sum to 990 pixels,
        // more than the 960-pixel window, so a horizontal scroll bar appears.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.getTableHeader().setReorderingAllowed(false);

        // Largeurs
        int[] widths = { 90, 160, 150, 120, 110, 160, 100, 100 };
        // One width per column, in file order; the loop runs over the widths array, so it must not
        // be longer than the column count.
        for (int i = 0; i < widths.length; i++)
            table.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);

        // Header
        table.getTableHeader().setDefaultRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable t, Object val, boolean sel, boolean foc, int row, int col) {
                // A new label is built on each call, so the header look does not depend on the
                // current look and feel.
                JLabel l = new JLabel(val == null ? "" : val.toString());
                l.setFont(new Font("Arial", Font.BOLD, 11));
                l.setOpaque(true);
                l.setBackground(COLOR_HEADER);
                l.setForeground(Color.WHITE);
                l.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createMatteBorder(0, 0, 1, 1, COLOR_HEADER.darker()),
                        BorderFactory.createEmptyBorder(3, 4, 3, 4)));
                return l;
            }
        });

        // Cellules
        table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable t, Object val, boolean sel, boolean foc, int row, int col) {
                Component c = super.getTableCellRendererComponent(t, val, sel, foc, row, col);
                // Selected rows keep the selection colours set by the superclass; other rows
                // alternate by view index, even white and odd gray.
                if (!sel) c.setBackground(row % 2 == 0 ? Color.WHITE : GRAY_ROW); // Blanc ligne paire, Gris ligne impaire
                // The renderer returns itself, so setting its border pads the returned component
                // too.
                setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
                return c;
            }
        });

        add(new JScrollPane(table), BorderLayout.CENTER);

        // Barre de boutons
        JPanel btnBar = new JPanel(new BorderLayout(8, 0));
        btnBar.setBackground(new Color(0xE8EAF0));
        btnBar.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(0xCCCCCC)),
                BorderFactory.createEmptyBorder(6, 10, 6, 10)));

        // Gauche : ajouter / supprimer
        JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
        left.setOpaque(false);
        String addLbl   = lang.equals("fr") ? "Ajouter une ligne" : "Add row";
        String delLbl   = lang.equals("fr") ? "Supprimer la ligne" : "Delete row";
        String clearLbl = lang.equals("fr") ? "Tout effacer" : "Clear all";
        JButton btnAdd = makeBtn(addLbl,   new Color(0x2E7D32));
        btnAdd.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { addRow(); } });
        left.add(btnAdd);
        JButton btnDel = makeBtn(delLbl,   new Color(0xC62828));
        btnDel.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { deleteRow(); } });
        left.add(btnDel);
        JButton btnClear = makeBtn(clearLbl, new Color(0x555555));
        btnClear.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { clearAll(); } });
        left.add(btnClear);
        btnBar.add(left, BorderLayout.WEST);

        // Droite : enregistrer & fermer
        JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
        right.setOpaque(false);
        String saveLbl  = lang.equals("fr") ? "Enregistrer" : "Save";
        String closeLbl = lang.equals("fr") ? "Fermer" : "Close";
        JButton btnSave = new JButton(saveLbl); btnSave.setFont(new Font("Arial", Font.BOLD, 12));
        btnSave.setOpaque(true); btnSave.setBackground(new Color(0x1565C0)); btnSave.setForeground(Color.WHITE);
        btnSave.setFocusPainted(false); btnSave.setBorderPainted(false);
        btnSave.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { save(); } });
        right.add(btnSave);
        JButton btnClose = new JButton(closeLbl); btnClose.setFont(new Font("Arial", Font.PLAIN, 11));
        // Closing discards edits that were not saved; the file changes only in save().
        btnClose.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { dispose(); } });
        right.add(btnClose);
        btnBar.add(right, BorderLayout.EAST);

        add(btnBar, BorderLayout.SOUTH);
    }

    // Crée un bouton coloré standardisé.
    private JButton makeBtn(String label, Color bg) {
        JButton b = new JButton(label);
        b.setFont(new Font("Arial", Font.PLAIN, 11));
        b.setOpaque(true); b.setBackground(bg); b.setForeground(Color.WHITE);
        b.setFocusPainted(false); b.setBorderPainted(false);
        return b;
    }

    // Charge les lignes du fichier TSV dans le tableau.
    private void loadRows() {
        // Empties the model first so a repeated load does not append to old rows.
        model.setRowCount(0);
        // A missing file just leaves the table empty; save() will create it.
        if (!tsvFile.exists()) return;
        try {
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(new FileInputStream(tsvFile), "UTF-8"));
            // The first line is assumed to be the header and is dropped; save() always writes one
            // there.
            br.readLine();  // ignore header
            String line;
            while ((line = br.readLine()) != null) {
                // Blank or whitespace-only lines are skipped and do not produce empty rows.
                if (line.trim().isEmpty()) continue;
                // strip a leading BOM if present
                if (line.startsWith("\uFEFF")) line = line.substring(1);
                // The -1 limit keeps trailing empty fields, so "A;B;;" gives four parts rather
                // than two.
                String[] parts = line.split(";", -1);
                String[] row   = new String[NCOLS];
                // Short lines are padded with "" and fields past the eighth are dropped; for
                // example, a three-field line fills columns 0 to 2 and leaves the other five
                // empty.
                for (int i = 0; i < NCOLS; i++)
                    row[i] = i < parts.length ? parts[i].trim() : "";
                model.addRow(row);
            }
            br.close();
        } catch (IOException ex) {
            showError(lang.equals("fr") ?
                    "Erreur de lecture du fichier TSV : " + ex.getMessage() :
                    "Error reading TSV file: " + ex.getMessage());
        }
    }

    // Ajoute une ligne vide à la fin du tableau et la sélectionne.
    private void addRow() {
        // Commits a pending edit so it is not lost when the new row takes the editor.
        if (table.isEditing()) table.getCellEditor().stopCellEditing();
        // The new row's cells are null; the renderer shows them as blank and save() writes them as
        // "".
        model.addRow(new String[NCOLS]);
        int last = model.getRowCount() - 1;
        table.setRowSelectionInterval(last, last);
        table.scrollRectToVisible(table.getCellRect(last, 0, true));
        // Activate edit on first column
        table.editCellAt(last, 0);
        // Moves keyboard focus into the editor opened on the first column, so typing goes straight
        // into the new row.
        table.getEditorComponent().requestFocusInWindow();
    }

    // Supprime la ligne sélectionnée après confirmation.
    private void deleteRow() {
        if (table.isEditing()) table.getCellEditor().stopCellEditing();
        // The table has no row sorter, so the view index is also the model index passed to
        // removeRow.
        int row = table.getSelectedRow();
        if (row < 0) return;
        String msg = lang.equals("fr") ? "Supprimer la ligne sélectionnée ?" : "Delete the selected row?";
        String ttl = lang.equals("fr") ? "Confirmation" : "Confirm";
        int res = JOptionPane.showConfirmDialog(this,
                msg, ttl,
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (res == JOptionPane.YES_OPTION) {
            model.removeRow(row);
            // Keeps a selection at the same place: deleting index 4 of 5 rows leaves 4 rows and
            // selects index 3, and deleting the only row gives -1, so nothing is selected.
            int newSel = Math.min(row, model.getRowCount() - 1);
            if (newSel >= 0) table.setRowSelectionInterval(newSel, newSel);
        }
    }

    // Efface tous les enregistrements après confirmation.
    private void clearAll() {
        if (table.isEditing()) table.getCellEditor().stopCellEditing();
        String msg = lang.equals("fr") ? "Effacer tous les enregistrements ?" : "Clear all records?";
        String ttl = lang.equals("fr") ? "Confirmation" : "Confirm";
        int res = JOptionPane.showConfirmDialog(this,
                msg, ttl,
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (res == JOptionPane.YES_OPTION) {
            // Removes rows from the model only; the file keeps its content until save() runs.
            model.setRowCount(0);
        }
    }

    // Valide et écrit tous les enregistrements dans le fichier TSV.
    private boolean save() {
        // Without this, the value still in the editor would be neither checked nor written.
        if (table.isEditing()) table.getCellEditor().stopCellEditing();

        // Validate: check for ';' in any cell
        for (int r = 0; r < model.getRowCount(); r++) {
            for (int c = 0; c < NCOLS; c++) {
                Object v = model.getValueAt(r, c);
                String s = v == null ? "" : v.toString();
                if (s.contains(";")) {
                    // Select the cell that has the problem
                    table.setRowSelectionInterval(r, r);
                    // Selects the offending cell and scrolls to it so the user can find it after
                    // the error message.
                    table.setColumnSelectionInterval(c, c);
                    table.scrollRectToVisible(table.getCellRect(r, c, true));
                    showError(lang.equals("fr") ?
                            "Ligne " + (r + 1) + ", colonne « "
                                    + TSV_HEADERS[c] + " » : le caractère « ; » est interdit." :
                            "Row " + (r + 1) + ", column \"" + TSV_HEADERS_en[c]
                                    + "\": the character ';' is not allowed.");
                    return false;
                }
            }
        }

        try {
            // ensure parent dir exists
            File parent = tsvFile.getParentFile();
            // If the directory cannot be created, opening the stream below fails and the failure
            // is reported through the IOException handler.
            if (parent != null && !parent.exists()) parent.mkdirs();

            // Opening the stream truncates the existing file, so everything below rewrites it
            // completely.
            PrintWriter pw = new PrintWriter(
                    new OutputStreamWriter(new FileOutputStream(tsvFile), "UTF-8"));
            // header line, always written in English
            pw.println("Reference;Project;Diagram;Structure;Cycle;Label;Type;Remarks");
            for (int r = 0; r < model.getRowCount(); r++) {
                StringBuilder sb = new StringBuilder();
                for (int c = 0; c < NCOLS; c++) {
                    if (c > 0) sb.append(';');
                    Object v = model.getValueAt(r, c);
                    // Values are trimmed as on load, so surrounding spaces never reach the file.
                    sb.append(v == null ? "" : v.toString().trim());
                }
                pw.println(sb.toString());
            }
            // Closing flushes the buffer first, so a failure in that last write is also recorded
            // before the check below.
            pw.close();
            // PrintWriter keeps write failures to itself, e.g. a full disk; they are errors here.
            if (pw.checkError()) throw new IOException(tsvFile.getPath());
            String msg = lang.equals("fr") ?
                    "Fichier enregistré.\nLes modifications seront prises en compte au prochain lancement." :
                    "File saved.\nChanges will take effect on next launch.";
            JOptionPane.showMessageDialog(this,
                    msg,
                    lang.equals("fr") ? "Enregistré" : "Saved",
                    JOptionPane.INFORMATION_MESSAGE);
            // The true or false result tells whether the file was written; the Save button handler
            // does not use it.
            return true;
        } catch (IOException ex) {
            showError(lang.equals("fr") ?
                    "Erreur d'écriture : " + ex.getMessage() :
                    "Write error: " + ex.getMessage());
            return false;
        }
    }

    // Affiche un message d'erreur dans une fenêtre modale.
    private void showError(String msg) {
        // Owned by this dialog so the message appears over it.
        JOptionPane.showMessageDialog(this, msg,
                lang.equals("fr") ? "Erreur" : "Error",
                JOptionPane.ERROR_MESSAGE);
    }
}
