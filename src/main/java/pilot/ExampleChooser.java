/*
 * Shows the entries of a ';'-separated example file in a read-only table that can be sorted and
 * filtered, and opens a detail dialog for a chosen row. The constructor loads the whole file once
 * into an entry list, builds the widgets, then fills the table with every entry. Each change to
 * the type box or the search field rebuilds the table rows from that list, and the title is
 * updated with shown, total and selected counts. A double-click rebuilds an entry from the clicked
 * row, converting the view index to the model index, and passes it to an ExampleDetailDialog. The
 * dialog is not modal, so the owner window stays usable while it is open.
 */
package pilot;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

// Fenêtre de sélection d'un exemple à charger.
// Liste les exemples avec recherche et double-clic pour charger.
public class ExampleChooser extends JDialog {

    /**
     * Column order matches the field order of each file line and the indices read back in
     * openDetail().
     */
    private static final String[] COLUMNS = {
            "Reference", "Project", "Diagram", "Structure",
            "Cycle", "Label", "Type", "Remarks"
    };

    /**
     * "All" turns the type filter off; any other choice is compared without regard to case with
     * each entry's type field.
     */
    private static final String[] TYPES = {
            "All", "2026 Edition v1", "2026 Edition v2", "2021 Edition",
            "Guided Explorations", "Other", "User"
    };

    /**
     * Filled once by loadFile() and never changed afterwards; fillTable() only reads it.
     */
    private final List<ExempleEntry> allEntries = new ArrayList<ExempleEntry>();
    private final DefaultTableModel  tableModel;
    private final JTable             table;
    /**
     * Lets the user sort by clicking a header, so view row order can differ from model order.
     */
    private final TableRowSorter<DefaultTableModel> sorter;
    private final JTextField         searchField;
    private final JComboBox          typeCombo;
    private final Pilot              pilot;

    /**
     * An IOException from reading the file leaves the constructor, so no dialog is returned.
     */
    public ExampleChooser(Pilot owner, String fichierExemples)
            throws IOException {
        super(owner, "Select an Example", false);
        this.pilot       = owner;
        this.tableModel  = new DefaultTableModel(COLUMNS, 0) {
            @Override public boolean isCellEditable(int row, int col) { return false; }
        };
        this.table       = new JTable(tableModel);
        this.sorter      = new TableRowSorter<DefaultTableModel>(tableModel);
        this.searchField = new JTextField();
        this.typeCombo   = new JComboBox(TYPES);

        // The entries must be loaded before the first fill; the combo box starts on its first
        // item, "All", so every entry is shown at first.
        loadFile(fichierExemples);
        buildUI();
        fillTable("");
    }

    // Charge le fichier de mapping exemples → modèles.
    private void loadFile(String path) throws IOException {
        BufferedReader br = new BufferedReader(
                new InputStreamReader(new FileInputStream(path), "UTF-8"));
        String line;
        boolean firstLine= true;
        while ((line = br.readLine()) != null) {
            // The first line is treated as the header and is never stored as an entry.
            if (firstLine) { firstLine = false;
                line = line.replace("\uFEFF", ""); continue; }
            if (line.trim().isEmpty()) continue;
            // Keeping trailing empty fields with -1 and checking each index below means short
            // lines get "" for missing fields and fields past the eighth are ignored.
            String[] parts = line.split(";", -1);
            String reference  = parts.length > 0 ? parts[0].trim() : "";
            String project    = parts.length > 1 ? parts[1].trim() : "";
            String diagram    = parts.length > 2 ? parts[2].trim() : "";
            String structure  = parts.length > 3 ? parts[3].trim() : "";
            String cycle      = parts.length > 4 ? parts[4].trim() : "";
            String label      = parts.length > 5 ? parts[5].trim() : "";
            String type       = parts.length > 6 ? parts[6].trim() : "";
            String remarks    = parts.length > 7 ? parts[7].trim() : "";
            allEntries.add(new ExempleEntry(reference, project, diagram,
                    structure, cycle, label, type, remarks));
        }
        // Only reached when reading succeeds.
        br.close();
    }

    // Construit le tableau avec toutes les colonnes.
    private void buildUI() {
        setSize(950, 520);
        setLocationRelativeTo(getOwner());
        setLayout(new BorderLayout(5, 5));

        // Top panel : type filter + search
        JPanel top = new JPanel(new BorderLayout(5, 0));
        top.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

        JPanel searchPanel = new JPanel(new BorderLayout(5, 0));
        searchPanel.add(new JLabel("Search: "), BorderLayout.WEST);
        searchPanel.add(searchField, BorderLayout.CENTER);

        JPanel typePanel = new JPanel(new BorderLayout(5, 0));
        typePanel.add(new JLabel("Type: "), BorderLayout.WEST);
        typePanel.add(typeCombo, BorderLayout.CENTER);

        top.add(typePanel,   BorderLayout.WEST);
        top.add(searchPanel, BorderLayout.CENTER);
        add(top, BorderLayout.NORTH);

        // Table
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setRowSorter(sorter);
        table.setRowHeight(22);
        // Same renderer for every column; 6 = Type column index
        TableStyler styler = new TableStyler(6);
        // The same renderer instance is set on every column.
        for (int i = 0; i < COLUMNS.length; i++)
            table.getColumnModel().getColumn(i).setCellRenderer(styler);
        add(new JScrollPane(table), BorderLayout.CENTER);

        JLabel hint = new JLabel(
                "Double-click a row to view details and load the example.");
        hint.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
        add(hint, BorderLayout.SOUTH);

        // Listeners
        typeCombo.addActionListener(new ActionListener() {
            // A type change keeps the current search text and refilters with it.
            public void actionPerformed(ActionEvent e) { fillTable(searchField.getText()); }
        });
        // Every edit to the search text, including each keystroke, rebuilds the table.
        searchField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e)  { fillTable(searchField.getText()); }
            public void removeUpdate(DocumentEvent e)  { fillTable(searchField.getText()); }
            public void changedUpdate(DocumentEvent e) { fillTable(searchField.getText()); }
        });
        table.addMouseListener(new MouseAdapter() {
            @Override public void mouseClicked(MouseEvent e) {
                // The first click of the pair has already selected the row, so openDetail() finds
                // it.
                if (e.getClickCount() == 2) openDetail();
            }
        });
        table.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        // Events sent while a drag selection is still changing are ignored, so the
                        // title updates once at the end.
                        if (!e.getValueIsAdjusting()) updateTitle();
                    }
                });
    }

    // Remplit le tableau avec les exemples filtrés par type et par recherche.
    private void fillTable(String filter) {
        // Clearing the model also clears the selection, so the title that follows counts none
        // selected.
        tableModel.setRowCount(0);
        // Matching is by substring without regard to case: "cyc" matches a cycle value "Cycle-A".
        String f = filter.toLowerCase();
        String selectedType = (String) typeCombo.getSelectedItem();
        boolean allTypes = "All".equals(selectedType);
        for (ExempleEntry entry : allEntries) {
            // The type test is applied first; for example, choosing "User" keeps an entry whose
            // type is "user".
            if (!allTypes && !entry.type.equalsIgnoreCase(selectedType))
                continue;
            // An empty filter keeps every entry that passed the type test; otherwise the entry
            // stays when any one of its eight fields contains the text.
            if (!f.isEmpty()
                    && !entry.reference.toLowerCase().contains(f)
                    && !entry.project.toLowerCase().contains(f)
                    && !entry.diagram.toLowerCase().contains(f)
                    && !entry.structure.toLowerCase().contains(f)
                    && !entry.cycle.toLowerCase().contains(f)
                    && !entry.label.toLowerCase().contains(f)
                    && !entry.type.toLowerCase().contains(f)
                    && !entry.remarks.toLowerCase().contains(f))
                continue;
            tableModel.addRow(new Object[]{
                    entry.reference, entry.project, entry.diagram,
                    entry.structure, entry.cycle, entry.label,
                    entry.type, entry.remarks
            });
        }
        // Called here because only fillTable() changes the row count.
        updateTitle();
    }

    // Met à jour le nombre d'exemples affichés dans le titre.
    private void updateTitle() {
        int shown = tableModel.getRowCount();
        int total = allEntries.size();
        int selected = table.getSelectedRowCount();
        // For example, 12 rows shown out of 40 gives "Select an Example (12 of 40 records)", and
        // with 3 rows selected " — 3 selected" is appended.
        String base = shown == total
                ? "Select an Example (" + total + " records)"
                : "Select an Example (" + shown + " of " + total + " records)";
        setTitle(selected > 0
                ? base + " \u2014 " + selected + " selected"
                : base);
    }

    // Ouvre la fenêtre de détail de l'exemple sélectionné (double-clic).
    private void openDetail() {
        int row = table.getSelectedRow();
        if (row < 0) return;
        // The sorter may have reordered the view, so the model row has to be found before the
        // cells are read.
        int modelRow = table.convertRowIndexToModel(row);
        // Each cell holds a String added by fillTable(), which is why these casts match.
        String ref = (String) tableModel.getValueAt(modelRow, 0);
        String project  = (String) tableModel.getValueAt(modelRow, 1);
        String diagram  = (String) tableModel.getValueAt(modelRow, 2);
        String structure= (String) tableModel.getValueAt(modelRow, 3);
        String cycle    = (String) tableModel.getValueAt(modelRow, 4);
        String label  = (String) tableModel.getValueAt(modelRow, 5);
        String type  = (String) tableModel.getValueAt(modelRow, 6);
        String remarks  = (String) tableModel.getValueAt(modelRow, 7);
        // The entry is rebuilt from the row cells rather than looked up in allEntries.
        ExempleEntry entry = new ExempleEntry(ref, project, diagram, structure, cycle,
                label, type, remarks);
        // This dialog is passed as the owner of the detail dialog, together with the pilot window.
        new ExampleDetailDialog(this, pilot, entry)
                .setVisible(true);
    }
}
