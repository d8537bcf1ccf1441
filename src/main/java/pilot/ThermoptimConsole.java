/*
 * Reads a semicolon-separated model list from the console directory and shows it in a Swing
 * window: a sortable table with search, type and availability filters, and a detail panel for the
 * selected row. Data flows loadTsv → computeSizes (project file sizes and tercile cut points) →
 * refreshTypeCombo → applyFilters, which rebuilds filteredRows, filteredIndices and the table
 * model together. The renderer, the detail panel and every action read those lists through the
 * model index of the selected row. Opening a model creates one shared ProjetThopt on first use,
 * hands it project, diagram and working directory, then records the row in RecentHistory.
 * Favourites, history and the default list persist through their property-file managers.
 */
package pilot;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

/**
 * Standalone learning console for Thermoptim.
 *
 * <p>Loads a TSV file (default: console/thoptModels.tsv) and displays it as a
 * filterable, searchable table. Double-clicking a model opens it in Thermoptim.
 */
public class ThermoptimConsole extends JFrame {

    // ── Instance configuration (loaded once from console/config-en.ini) ───────
    /** Button labels, URLs and feature switches of the console. */
    private final DashboardConfig config = new DashboardConfig("console/config-en.ini");

    // ── Guided exploration base URL ───────────────────────────────────────────
    private static final String URL_ED_BASE =
            "https://edocs.example/Sites/Thopt/ED_en/";

    // ── Data ──────────────────────────────────────────────────────────────────
    private List<String[]> allRows      = new ArrayList<>();  // parsed TSV rows
    /**
     * Always rebuilt together with filteredIndices in applyFilters. The table model is filled in
     * the same order, so a table model row index is also the position of that row in both lists.
     */
    private List<String[]> filteredRows = new ArrayList<>();  // currently shown
    private List<Integer>  filteredIndices = new ArrayList<>(); // indices into allRows
    /**
     * Byte length of proj/<Project> for each allRows position, or 0 when the Project cell is empty
     * or the file does not exist. The whole array is replaced each time computeSizes runs.
     */
    private long[]         allRowSizes  = new long[0];        // project file bytes, per allRows index
    /**
     * Both stay 0 when fewer than three non-zero sizes exist. levelStars and levelColor read
     * threshLow == 0 as "no rating".
     */
    private long           threshLow    = 0, threshHigh = 0;  // tercile thresholds (computed)

    // Column indices in a TSV row
    private static final int C_REF   = 0;
    /**
     * Positions within a parsed row. loadTsv pads or cuts every row to exactly eight cells, so
     * each of these indices is valid and no cell is null.
     */
    private static final int C_PRJ   = 1;
    private static final int C_DIA   = 2;
    private static final int C_STR   = 3;
    private static final int C_CYCLE = 4;
    private static final int C_LABEL = 5;
    private static final int C_TYPE  = 6;
    private static final int C_REMARKS = 7;

    // Columns visible in the table (Level is synthetic: computed from allRowSizes)
    private static final String[] TABLE_COLS = {
            "Reference", "Level", "Label", "Type",
            "Project", "Diagram", "Structure", "Cycle", "Status"
    };

    // Map TABLE_COLS index → TSV row index for String values
    // position -1 = synthetic level column (stars, drawn by renderer)
    private static final int[] COL_MAP = {
            C_REF, -1, C_LABEL, C_TYPE, C_PRJ, C_DIA, C_STR, C_CYCLE, C_REMARKS
    };
    // Index of the level column in the table model
    private static final int C_TABLE_LVL = 1;

    // ── Table ─────────────────────────────────────────────────────────────────
    private JTable           table;
    /**
     * Read-only model whose rows are replaced wholesale by applyFilters. Its row order matches
     * filteredRows, and the row sorter only changes the view order.
     */
    private DefaultTableModel tableModel;

    // ── Filters ───────────────────────────────────────────────────────────────
    private JTextField  txtSearch;
    /**
     * The first item is "All", which applyFilters treats as no type filter. The other items are
     * the distinct Type values in the order they are first met.
     */
    private JComboBox   cmbType;
    /**
     * Holds File items. Its listener reloads the list, so populateTsvCombo detaches the listeners
     * while it rebuilds the items.
     */
    private JComboBox   cmbTsv;            // TSV file selector
    private JCheckBox   chkAvailableOnly;
    private JLabel      lblCount;
    /**
     * Set only when loadTsv finds an existing file. Used to skip reloading the same file and to
     * reload after the TSV editor closes.
     */
    private File        currentTsvFile = null;  // currently loaded TSV file

    // ── Detail panel ──────────────────────────────────────────────────────────
    private JLabel      lblDetailLevel, lblDetailLabel, lblDetailRef,
                        lblDetailPrj, lblDetailDia, lblDetailStr,
                        lblDetailCycle, lblDetailStatus;
    /**
     * Serves two targets: a page relative to URL_ED_BASE, or the URL taken from a "Message:"
     * remark. updateDetail switches its label to match.
     */
    private JButton     btnOpenED;
    private JButton     btnLoadThopt;
    /**
     * Filled by updateDetail from the URL part of a message remark and cleared by clearDetail.
     * openGuidedExploration falls back to it when the remark is not a plain .html name.
     */
    private String      linkedPageUrl = null;  // URL parsed from Remarks

    // ── ProjetThopt (optional reference to open instance) ─────────────────────
    private ProjetThopt proj = null;

    // ── Recent history ────────────────────────────────────────────────────────
    private RecentHistory   history   = new RecentHistory(
            "console/history.properties");
    /**
     * Favourites are looked up by the Project cell, both in the row renderer and in updateDetail,
     * so two rows that share a project share one star.
     */
    private FavoritesManager favorites = new FavoritesManager(
            "console/favorites.properties");

    // ── Thermoptim summary panel (shared, single instance) ────────────────────
    private ThermoptimSummaryPanel summary = null;

    // ── UI elements for suggestions ──────────────────────────────────────────
    private JButton   btnStar;
    /**
     * Read-only text set by buildSuggestions when a row is selected, and reset to the prompt by
     * clearDetail.
     */
    private JTextArea txtSuggestions;

    // ── Colours ───────────────────────────────────────────────────────────────
    private static final Color COLOR_OK     = new Color(0x2E7D32);
    private static final Color COLOR_WARN   = new Color(0xE65100);
    private static final Color COLOR_HEADER = new Color(0x1A3A5C);
    private static final Color COLOR_BG     = new Color(0xF5F7FA);
    private static final Color COLOR_PANEL  = Color.WHITE;

    // ─────────────────────────────────────────────────────────────────────────
    // Construction
    // ─────────────────────────────────────────────────────────────────────────

    public ThermoptimConsole() {
        super("Thermoptim Console");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setSize(1100, 720);
        setMinimumSize(new Dimension(900, 600));
        setLocationRelativeTo(null);
        getContentPane().setBackground(COLOR_BG);

        // Must run first, because it creates cmbTsv, cmbType, txtSearch, the detail labels and the
        // buttons that every later step reads or writes.
        buildUI();
        populateTsvCombo();
        // Resolved after the combo is filled, so the first combo item can serve as the fallback.
        File startFile = resolveStartTsv();
        // Only moves the combo to the start file. The loadTsv call below loads the file even when
        // no combo item matches, for example a saved default outside console/.
        selectTsvInCombo(startFile);
        loadTsv(startFile);
        // refreshTypeCombo needs allRows already parsed. applyFilters then fills the table and the
        // count label.
        refreshTypeCombo();
        applyFilters();
    }

    // ─────────────────────────────────────────────────────────────────────────
    // TSV combo — build list, resolve start file, sync combo
    // ─────────────────────────────────────────────────────────────────────────

    /** Populate cmbTsv with all .tsv files found in console/. */
    private void populateTsvCombo() {
        // Temporarily remove all ActionListeners so adding items
        // does not trigger onTsvSelected (which would cause a reload).
        ActionListener[] als = cmbTsv.getActionListeners();
        for (ActionListener al : als) cmbTsv.removeActionListener(al);

        // Runs while the listeners are detached, so emptying the combo does not trigger a reload.
        cmbTsv.removeAllItems();
        File dir = new File("console");
        // Matches names ending in .tsv in any letter case. listFiles returns null when console/ is
        // missing or cannot be read, and the null check below covers that case.
        File[] tsvFiles = dir.listFiles(new FilenameFilter() {
            public boolean accept(File d, String name) {
                return name.toLowerCase().endsWith(".tsv");
            }
        });
        if (tsvFiles != null) {
            // File sorts by pathname, so the first item, which is the startup fallback, stays the
            // same from run to run.
            Arrays.sort(tsvFiles);
            for (File f : tsvFiles) cmbTsv.addItem(f);
        }
        // The fallback file may not exist. In that case loadTsv returns with an empty list and the
        // table stays empty.
        if (cmbTsv.getItemCount() == 0) {
            // Fallback item when no TSV files were found
            cmbTsv.addItem(new File("console/thoptModels.tsv"));
        }

        // Restore the listeners.
        for (ActionListener al : als) cmbTsv.addActionListener(al);
    }

    /**
     * Determine which TSV should be loaded on startup:
     * the saved default TSV if it exists, otherwise the first combo item,
     * otherwise console/thoptModels.tsv.
     */
    private File resolveStartTsv() {
        // The saved path is written by onTsvSelected each time the user picks a list. It is used
        // only while that file still exists.
        String saved = history.getDefaultTsv();
        if (saved != null) {
            File f = new File(saved);
            if (f.exists()) return f;
        }
        // After populateTsvCombo the combo holds at least one item, so in the constructor this
        // line always decides and the next line is not reached.
        if (cmbTsv.getItemCount() > 0) return (File) cmbTsv.getItemAt(0);
        return new File("console/thoptModels.tsv");
    }

    /** Select the combo item whose File matches target (canonical path comparison). */
    private void selectTsvInCombo(File target) {
        try {
            // Canonical paths let a relative path and an absolute path to the same file compare
            // equal.
            String canon = target.getCanonicalPath();
            for (int i = 0; i < cmbTsv.getItemCount(); i++) {
                File f = (File) cmbTsv.getItemAt(i);
                if (f.getCanonicalPath().equals(canon)) {
                    // Selecting an item fires the combo listener. onTsvSelected returns early when
                    // the file is the one already loaded. When no item matches, or an IOException
                    // occurs, the selection is left unchanged.
                    cmbTsv.setSelectedIndex(i);
                    return;
                }
            }
        } catch (IOException e) { /* silent */ }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // UI construction
    // ─────────────────────────────────────────────────────────────────────────

    private void buildUI() {
        // Header on top, the table and detail split in the centre, the count label at the bottom.
        // The builders also assign the fields used later, so this must finish before any loading.
        setLayout(new BorderLayout(0, 0));
        add(buildHeader(),   BorderLayout.NORTH);
        add(buildCenter(),   BorderLayout.CENTER);
        add(buildStatusBar(), BorderLayout.SOUTH);
    }

    // ── Header ────────────────────────────────────────────────────────────────

    private JPanel buildHeader() {
        JPanel header = new JPanel(new BorderLayout(10, 0));
        header.setBackground(COLOR_HEADER);
        header.setBorder(BorderFactory.createEmptyBorder(10, 16, 10, 16));

        JLabel title = new JLabel("Thermoptim Console");
        title.setFont(new Font("Arial", Font.BOLD, 20));
        title.setForeground(Color.WHITE);
        header.add(title, BorderLayout.WEST);

        // Right-aligned strip of link buttons. It is transparent so the header colour shows
        // through.
        JPanel webPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
        webPanel.setOpaque(false);
        // An anonymous subclass with an initializer block, which sets the label style where the
        // label is created.
        JLabel webLabel = new JLabel("Companion Websites:") {{
            setForeground(new Color(0xBBD0E8));
            setFont(new Font("Arial", Font.PLAIN, 12));
        }};
        webPanel.add(webLabel);
        // The labels and URLs of the three header links come from the config file, so changing a
        // link needs no code change.
        webPanel.add(makeWebButton(config.btn1Label, config.url1, new Color(0x1565C0)));
        webPanel.add(makeWebButton(config.btn2Label, config.url2, new Color(0x2E7D32)));
        webPanel.add(makeWebButton(config.btn3Label, config.url3, new Color(0x6A1B9A)));
        header.add(webPanel, BorderLayout.EAST);

        return header;
    }

    /**
     * Styles a JLabel as a clickable link. A click opens url through openBrowser, and the
     * background brightens while the pointer is over it, then returns to bg when the pointer
     * leaves.
     */
    private JLabel makeWebButton(String label, String url, Color bg) {
        // The leading and trailing spaces widen the coloured area around the text.
        JLabel btn = new JLabel(" " + label + " ");
        btn.setFont(new Font("Arial", Font.BOLD, 11));
        btn.setOpaque(true);
        btn.setBackground(bg);
        btn.setForeground(Color.WHITE);
        btn.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(bg.darker(), 1),
                BorderFactory.createEmptyBorder(4, 8, 4, 8)));
        btn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        btn.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) { openBrowser(url); }
            public void mouseEntered(MouseEvent e) { btn.setBackground(bg.brighter()); }
            public void mouseExited (MouseEvent e) { btn.setBackground(bg); }
        });
        return btn;
    }

    // ── Center: split pane (table | detail panel) ─────────────────────────────

    private JSplitPane buildCenter() {
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                buildLeftPanel(), buildDetailPanel());
        // The divider starts at 680 px. A resize weight of 0.65 gives the table 65% of any extra
        // width when the window grows.
        split.setDividerLocation(680);
        split.setResizeWeight(0.65);
        split.setBorder(null);
        return split;
    }

    // ── Left panel: filter bar + table ───────────────────────────────────────

    private JPanel buildLeftPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 6));
        panel.setBackground(COLOR_BG);
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 4));

        panel.add(buildFilterBar(), BorderLayout.NORTH);
        panel.add(buildTable(),     BorderLayout.CENTER);
        return panel;
    }

    private JPanel buildFilterBar() {
        // Outer panel: two rows stacked vertically
        // Row 1 : TSV file selector (full width)
        // Row 2 : Search / Type / Available filters
        JPanel outer = new JPanel(new BorderLayout(0, 2));
        outer.setBackground(COLOR_BG);
        outer.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(new Color(0xCCCCCC)),
                "Filters", TitledBorder.LEFT, TitledBorder.TOP,
                new Font("Arial", Font.BOLD, 12), COLOR_HEADER));

        // ── Row 1 : TSV selector ─────────────────────────────────────────
        JPanel tsvRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 2));
        tsvRow.setBackground(COLOR_BG);
        tsvRow.add(new JLabel("Model list:") {{
            setFont(new Font("Arial", Font.BOLD, 12));
            setForeground(COLOR_HEADER);
        }});
        // Created here, which is why populateTsvCombo and the constructor's loading steps must
        // come after buildUI.
        cmbTsv = new JComboBox();
        cmbTsv.setFont(new Font("Arial", Font.PLAIN, 12));
        cmbTsv.setPreferredSize(new Dimension(260, 24));
        // Show filename only (strip path) in the combo
        cmbTsv.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value,
                    int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Items stay File objects, and only their file name is drawn, so a long path does
                // not widen the combo.
                if (value instanceof File) setText(((File) value).getName());
                return this;
            }
        });
        cmbTsv.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { onTsvSelected(); }
        });
        tsvRow.add(cmbTsv);

        // Small "refresh" button to re-scan console/ for new TSV files
        JButton btnRefresh = new JButton("↺");  // ↺
        btnRefresh.setFont(new Font("Arial", Font.PLAIN, 13));
        btnRefresh.setMargin(new Insets(1, 5, 1, 5));
        btnRefresh.setToolTipText("Refresh the list of available TSV files");
        btnRefresh.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The loaded file is remembered first, because rebuilding the combo leaves its
                // first item selected. Reselecting it does not reload, since the canonical path is
                // unchanged. If the file is no longer listed, the combo shows its first item while
                // the table still shows the loaded file.
                File current = currentTsvFile;
                populateTsvCombo();
                if (current != null) selectTsvInCombo(current);
            }
        });
        tsvRow.add(btnRefresh);

        outer.add(tsvRow, BorderLayout.NORTH);

        // ── Row 2 : Search / Type / Available ─────────────────────────────
        JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 4));
        bar.setBackground(COLOR_BG);

        bar.add(new JLabel("Search:") {{ setFont(new Font("Arial", Font.PLAIN, 12)); }});
        txtSearch = new JTextField(22);
        txtSearch.setFont(new Font("Arial", Font.PLAIN, 12));
        // Every edit of the search text refilters the whole list and rebuilds the table, which
        // also clears the detail panel.
        txtSearch.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate (DocumentEvent e) { applyFilters(); }
            public void removeUpdate (DocumentEvent e) { applyFilters(); }
            public void changedUpdate(DocumentEvent e) { applyFilters(); }
        });
        bar.add(txtSearch);

        JButton btnClear = new JButton("✕");
        btnClear.setFont(new Font("Arial", Font.PLAIN, 10));
        btnClear.setMargin(new Insets(1, 4, 1, 4));
        btnClear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Clearing the text fires the document listener, so the filters are applied again
                // with no explicit call.
                txtSearch.setText("");
            }
        });
        bar.add(btnClear);

        bar.add(new JLabel("Book / Type:") {{ setFont(new Font("Arial", Font.PLAIN, 12)); }});
        cmbType = new JComboBox();
        cmbType.setFont(new Font("Arial", Font.PLAIN, 12));
        // refreshTypeCombo detaches this listener while it rebuilds the items, so rebuilding does
        // not filter against a half-filled combo.
        cmbType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { applyFilters(); }
        });
        bar.add(cmbType);

        chkAvailableOnly = new JCheckBox("Available only");
        chkAvailableOnly.setFont(new Font("Arial", Font.PLAIN, 12));
        chkAvailableOnly.setBackground(COLOR_BG);
        // Toggling the box hides or shows rows whose Project cell is empty.
        chkAvailableOnly.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { applyFilters(); }
        });
        bar.add(chkAvailableOnly);

        outer.add(bar, BorderLayout.CENTER);
        return outer;
    }

    /** Called when the user selects a different TSV in cmbTsv. */
    private void onTsvSelected() {
        Object sel = cmbTsv.getSelectedItem();
        // The selection can be null, for example while the combo is being emptied, and then
        // nothing happens.
        if (!(sel instanceof File)) return;
        File f = (File) sel;
        // Avoid reloading if canonical path unchanged
        if (currentTsvFile != null) {
            try {
                // Choosing the list that is already loaded does nothing. This also keeps the
                // refresh button's reselect from reloading.
                if (f.getCanonicalPath().equals(currentTsvFile.getCanonicalPath()))
                    return;
            } catch (IOException e) { /* proceed */ }
        }
        // The order matters. First the rows are parsed, then the type choices are rebuilt from the
        // new rows, then the table is filled.
        loadTsv(f);
        refreshTypeCombo();
        applyFilters();
        // Persist the choice — will be the start default next time
        history.setDefaultTsv(f.getPath());
    }

    // ── Table ─────────────────────────────────────────────────────────────────

    private JScrollPane buildTable() {
        tableModel = new DefaultTableModel(TABLE_COLS, 0) {
            // Every cell is read-only, so a double-click goes to the mouse listener that opens the
            // model and does not start an edit.
            public boolean isCellEditable(int r, int c) { return false; }
        };
        table = new JTable(tableModel);
        table.setFont(new Font("Arial", Font.PLAIN, 12));
        table.setRowHeight(22);
        table.setGridColor(new Color(0xE0E0E0));
        table.setShowGrid(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With auto-resize off, the preferred widths below are kept and the scroll pane scrolls
        // sideways. The row sorter lets view order differ from model order, so every row lookup in
        // this class goes through convertRowIndexToModel or convertRowIndexToView.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setAutoCreateRowSorter(true);

        // Column widths
        int[] widths = {90, 52, 210, 100, 150, 140, 100, 85, 60};
        // One width per TABLE_COLS entry, in the same order. The two arrays must stay the same
        // length, or getColumn fails.
        for (int i = 0; i < widths.length; i++)
            table.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);

        // Header style
        JTableHeader th = table.getTableHeader();
        // With column reordering disabled, the col argument in the cell renderer equals the model
        // column, so the C_TABLE_LVL comparison holds.
        th.setReorderingAllowed(false);
        th.setDefaultRenderer(new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable t, Object val,
                    boolean sel, boolean foc, int row, int col) {
                // A fresh label for each header cell, so header styling never leaks into the body
                // renderer.
                JLabel lbl = new JLabel(val == null ? "" : val.toString());
                lbl.setFont(new Font("Arial", Font.BOLD, 12));
                lbl.setOpaque(true);
                lbl.setBackground(COLOR_HEADER);
                lbl.setForeground(Color.WHITE);
                lbl.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createMatteBorder(0, 0, 2, 1, COLOR_HEADER.darker()),
                        BorderFactory.createEmptyBorder(4, 6, 4, 6)));
                lbl.setHorizontalAlignment(LEFT);
                return lbl;
            }
        });

        // Default cell renderer : alternate rows + level column coloring
        table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable t, Object val,
                    boolean sel, boolean foc, int row, int col) {

                Component c = super.getTableCellRendererComponent(t, val, sel, foc, row, col);
                // The renderer receives a view row. Converting it gives the index into
                // filteredRows and filteredIndices.
                int modelRow = t.convertRowIndexToModel(row);

                // Row background — yellow tint for favorites
                if (!sel) {
                    // An out-of-range model row is treated as having no project and gets the plain
                    // stripes.
                    String prj = modelRow < filteredRows.size()
                            ? filteredRows.get(modelRow)[C_PRJ] : "";
                    // There are three tints: a favourite project, any other project, and no
                    // project. Each alternates on the view row, so the striping follows the sorted
                    // order.
                    if (!prj.isEmpty() && favorites.isFavorite(prj)) {
                        // Gold tint for starred rows
                        c.setBackground(row % 2 == 0
                                ? new Color(0xFFF8E1) : new Color(0xFFF3CD));
                    } else if (!prj.isEmpty()) {
                        c.setBackground(row % 2 == 0
                                ? new Color(0xF1F8E9) : new Color(0xE8F5E9));
                    } else {
                        c.setBackground(row % 2 == 0
                                ? Color.WHITE : new Color(0xF5F5F5));
                    }
                    c.setForeground(Color.BLACK);
                } else {
                    c.setBackground(new Color(0x1565C0));
                    c.setForeground(Color.WHITE);
                }

                // The renderer is shared by every column, so the alignment is set on each cell.
                ((JLabel) c).setHorizontalAlignment(col == C_TABLE_LVL ? CENTER : LEADING);
                // Level column — derived from project file bytes
                if (!sel && col == C_TABLE_LVL) {
                    // The level colour comes from the byte size of the row's project file, reached
                    // through its allRows index. An unknown index gives size 0, which is drawn
                    // grey.
                    long sz = modelRow < filteredIndices.size()
                            ? sizeForAllRowIndex(filteredIndices.get(modelRow)) : 0;
                    c.setForeground(levelColor(sz));
                    c.setFont(new Font("Dialog", Font.BOLD, 11));
                }

                // c is this renderer instance, so the padding border applies to the returned cell.
                setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
                return c;
            }
        });

        // Single-click → update detail panel
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Events marked as adjusting during a drag are ignored. Only the final selection
                // updates the detail panel.
                if (!e.getValueIsAdjusting()) updateDetail();
            }
        });

        // Double-click → load in Thermoptim
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // The first click of the pair has already selected the row, so loadIntoThermoptim
                // reads the model that was double-clicked.
                if (e.getClickCount() == 2) loadIntoThermoptim();
            }
        });

        return new JScrollPane(table);
    }

    // ── Detail panel (right side) ─────────────────────────────────────────────

    private JPanel buildDetailPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBackground(COLOR_PANEL);
        panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 1, 0, 0, new Color(0xDDDDDD)),
                BorderFactory.createEmptyBorder(12, 12, 12, 12)));

        JLabel title = new JLabel("Model details");
        title.setFont(new Font("Arial", Font.BOLD, 14));
        title.setForeground(COLOR_HEADER);
        title.setAlignmentX(LEFT_ALIGNMENT);
        panel.add(title);
        panel.add(Box.createVerticalStrut(12));

        // Fields
        lblDetailLevel  = makeDetailField(panel, "Level:");
        lblDetailLabel  = makeDetailField(panel, "Label:");
        lblDetailRef    = makeDetailField(panel, "Reference:");
        lblDetailPrj    = makeDetailField(panel, "Project:");
        lblDetailDia    = makeDetailField(panel, "Diagram:");
        lblDetailStr    = makeDetailField(panel, "Structure:");
        lblDetailCycle  = makeDetailField(panel, "Cycle:");
        lblDetailStatus = makeDetailField(panel, "Status:");

        panel.add(Box.createVerticalStrut(16));
        panel.add(new JSeparator() {{
            setAlignmentX(LEFT_ALIGNMENT);
            setMaximumSize(new Dimension(Integer.MAX_VALUE, 1));
        }});
        panel.add(Box.createVerticalStrut(16));

        // Action buttons
        JLabel actTitle = new JLabel("Actions");
        actTitle.setFont(new Font("Arial", Font.BOLD, 13));
        actTitle.setForeground(COLOR_HEADER);
        actTitle.setAlignmentX(LEFT_ALIGNMENT);
        panel.add(actTitle);
        panel.add(Box.createVerticalStrut(10));

        btnLoadThopt = makeActionButton("Open in Thermoptim", new Color(0x1565C0));
        btnLoadThopt.setToolTipText("Double-click on a row or use this button");
        // Stays disabled until a row with a Project cell is selected. updateDetail and clearDetail
        // keep it in step.
        btnLoadThopt.setEnabled(false);
        btnLoadThopt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { loadIntoThermoptim(); }
        });
        panel.add(btnLoadThopt);
        panel.add(Box.createVerticalStrut(8));

        btnOpenED = makeActionButton("Open Guided Exploration", COLOR_OK);
        // Enabled only when the selected row has a guided page or a linked URL.
        btnOpenED.setEnabled(false);
        btnOpenED.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { openGuidedExploration(); }
        });
        panel.add(btnOpenED);
        panel.add(Box.createVerticalStrut(8));

        // ☆/★ Favourites toggle
        btnStar = makeActionButton("Add to Favourites", new Color(0xF9A825));
        // Enabled only for rows with a Project cell, since favourites are keyed by project.
        btnStar.setEnabled(false);
        btnStar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { toggleFavorite(); }
        });
        panel.add(btnStar);
        panel.add(Box.createVerticalStrut(8));

        // Thermodynamic values — floating window
        JButton btnSummary = makeActionButton("Thermodynamic Values",
                new Color(0x4527A0));
        btnSummary.setToolTipText("Floating window: T, P, h, s for all points + flow rates");
        btnSummary.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { showSummaryPanel(); }
        });
        panel.add(btnSummary);
        panel.add(Box.createVerticalStrut(8));

        // Recently opened
        JButton btnRecent = makeActionButton("Recently opened...",
                new Color(0x37474F));
        btnRecent.setToolTipText("Show the last 10 opened models");
        btnRecent.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { showRecentHistory(); }
        });
        panel.add(btnRecent);
        panel.add(Box.createVerticalStrut(8));

        // My Favourites
        JButton btnFavList = makeActionButton("My Favourites...",
                new Color(0xBF360C));
        btnFavList.setToolTipText("Browse and open your favourite models");
        btnFavList.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { showFavoritesDialog(); }
        });
        panel.add(btnFavList);
        panel.add(Box.createVerticalStrut(8));

        // TSV editor — only when enabled in the configuration
        if (config.tsvEditor) {
            JButton btnTsv = makeActionButton("TSV Model Editor", new Color(0x00695C));
            btnTsv.setToolTipText("Add or remove models from the TSV file");
            btnTsv.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) { openTsvEditor(); }
            });
            panel.add(btnTsv);
            panel.add(Box.createVerticalStrut(8));
        }

        // The glue takes the spare height, so the suggestions box sits at the bottom of the panel.
        panel.add(Box.createVerticalGlue());

        // Suggestions (remarks + hints + help pages)
        panel.add(buildSuggestionsPanel());
        return panel;
    }

    /**
     * Returns only the value label. The dash placed in it is also the value that clearDetail
     * restores.
     */
    private JLabel makeDetailField(JPanel parent, String fieldName) {
        JPanel row = new JPanel(new BorderLayout(6, 0));
        row.setOpaque(false);
        row.setAlignmentX(LEFT_ALIGNMENT);
        // The height cap stops BoxLayout from stretching each field row to share the panel's spare
        // height.
        row.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));

        JLabel key = new JLabel(fieldName);
        key.setFont(new Font("Arial", Font.BOLD, 11));
        key.setForeground(new Color(0x555555));
        key.setPreferredSize(new Dimension(72, 18));
        row.add(key, BorderLayout.WEST);

        JLabel val = new JLabel("—");
        val.setFont(new Font("Arial", Font.PLAIN, 11));
        row.add(val, BorderLayout.CENTER);

        parent.add(row);
        parent.add(Box.createVerticalStrut(4));
        return val;
    }

    private JButton makeActionButton(String label, Color bg) {
        JButton btn = new JButton(label);
        btn.setFont(new Font("Arial", Font.BOLD, 12));
        // Making the button opaque and dropping its painted border let the background colour show.
        // The maximum width lets BoxLayout stretch each button to the full panel width.
        btn.setOpaque(true);
        btn.setBackground(bg);
        btn.setForeground(Color.WHITE);
        btn.setFocusPainted(false);
        btn.setBorderPainted(false);
        btn.setAlignmentX(LEFT_ALIGNMENT);
        btn.setMaximumSize(new Dimension(Integer.MAX_VALUE, 36));
        btn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        return btn;
    }

    private JPanel buildSuggestionsPanel() {
        JPanel pnl = new JPanel(new BorderLayout());
        pnl.setOpaque(false);
        pnl.setAlignmentX(LEFT_ALIGNMENT);
        pnl.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(new Color(0xCCCCCC)),
                "Suggested activities", TitledBorder.LEFT, TitledBorder.TOP,
                new Font("Arial", Font.BOLD, 11), COLOR_HEADER));
        // Word wrap is on, so long remarks and URLs fit the panel width without sideways
        // scrolling.
        txtSuggestions = new JTextArea();
        txtSuggestions.setEditable(false);
        txtSuggestions.setLineWrap(true);
        txtSuggestions.setWrapStyleWord(true);
        txtSuggestions.setFont(new Font("Arial", Font.PLAIN, 11));
        txtSuggestions.setBackground(new Color(0xFAFBFD));
        txtSuggestions.setForeground(new Color(0x333333));
        txtSuggestions.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
        txtSuggestions.setText("Select an model to see suggested activities.");
        pnl.add(new JScrollPane(txtSuggestions), BorderLayout.CENTER);
        return pnl;
    }

    /**
     * Parse the structured Remarks field: "Message: [text] [URL]"
     * Returns a String[2]: [messageText, url] or null if no Message prefix.
     */
    private String[] parseMessage(String remarks) {
        // With a null remark there is no message. Callers pass TSV cells, which loadTsv never
        // leaves null.
        if (remarks == null) return null;
        String r = remarks.replace("\"", "").trim();
        // The prefix match ignores letter case and may appear anywhere, and any text before it is
        // dropped. "Message: check the cycle" gives {"check the cycle", null}.
        int idx = r.toLowerCase().indexOf("message:");
        if (idx < 0) return null;
        String rest = r.substring(idx + "message:".length()).trim();
        // Find where URL starts: first "http" occurrence
        int urlIdx = rest.indexOf("http");
        if (urlIdx >= 0) {
            String msg = rest.substring(0, urlIdx).trim();
            String url = rest.substring(urlIdx).trim().replace("\"","").trim();
            return new String[]{ msg.isEmpty() ? "(see linked page)" : msg, url };
        }
        return new String[]{ rest, null };
    }

    /**
     * Build the suggested activities text for the selected model.
     * All information is derived from the TSV Remarks field and model attributes.
     */
    private String buildSuggestions(String[] rowData) {
        // Each section is preceded by a blank line only when earlier text exists, so the result
        // never starts with an empty line.
        StringBuilder sb = new StringBuilder();

        // 1. Remarks message + URL
        String[] msg = parseMessage(rowData[C_REMARKS]);
        if (msg != null) {
            sb.append("Note: ").append(msg[0]).append("\n");
            if (msg[1] != null) {
                sb.append(msg[1]).append("\n");
            }
        }

        // 2. Guided exploration (remarks ending in .html, not a message, as for the green button)
        if (msg == null && rowData[C_REMARKS].endsWith(".html")) {
            if (sb.length() > 0) sb.append("\n");
            sb.append("Guided Exploration available\n");
            sb.append("Click the green button to open it directly in your browser.\n");
        }

        // 3. Exergy structure hint
        if (!rowData[C_STR].isEmpty()) {
            if (sb.length() > 0) sb.append("\n");
            sb.append("Exergy structure: ").append(rowData[C_STR]).append("\n");
            sb.append("In Thermoptim, open the Exergy Structure window (last entry\n");
            sb.append("of the Special menu), then open ").append(rowData[C_STR]).append(".\n");
        }

        // 4. Cycle hint — derive diagram type from path prefix
        if (!rowData[C_CYCLE].isEmpty()) {
            if (sb.length() > 0) sb.append("\n");
            String cyclePath = rowData[C_CYCLE];
            String diag;
            if      (cyclePath.startsWith("vap/"))     diag = "steam (h, ln P) diagram";
            else if (cyclePath.startsWith("gaz/"))     diag = "ideal gas (h, ln P) diagram";
            else if (cyclePath.startsWith("psychro/")) diag = "psychrometric diagram";
            else                                        diag = "interactive diagram";
            // Extract filename from path
            int slash = cyclePath.lastIndexOf('/');
            String fileName = slash >= 0 ? cyclePath.substring(slash + 1) : cyclePath;
            sb.append("Cycle file: ").append(fileName).append("\n");
            sb.append("Open the ").append(diag).append(" (second entry of the\n");
            sb.append("Special menu), then open ").append(fileName);
            sb.append(" from the Cycle menu.\n");
        }

        // With no remark, guided page, structure or cycle, a fixed line replaces the empty text.
        if (sb.length() == 0) sb.append("No additional activities for this model.");
        return sb.toString();
    }

    // ── Status bar ────────────────────────────────────────────────────────────

    private JPanel buildStatusBar() {
        JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 4));
        bar.setBackground(new Color(0xE8EAF0));
        bar.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(0xCCCCCC)));
        // Rewritten by applyFilters with the shown and total counts after every refilter.
        lblCount = new JLabel("0 models");
        lblCount.setFont(new Font("Arial", Font.PLAIN, 11));
        bar.add(lblCount);
        return bar;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Data loading
    // ─────────────────────────────────────────────────────────────────────────

    private void loadTsv(File file) {
        // Cleared first, so a missing file leaves an empty list. In that case currentTsvFile and
        // the window title keep their previous values.
        allRows.clear();
        if (!file.exists()) {
            return;
        }
        currentTsvFile = file;
        setTitle("Thermoptim Console  —  " + file.getName());
        try {
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(new FileInputStream(file), "UTF-8"));
            // The first line is taken as the header and discarded whatever it holds.
            String line = br.readLine();  // skip header
            while ((line = br.readLine()) != null) {
                if (line.trim().isEmpty()) continue;
                if (line.startsWith("\uFEFF")) line = line.substring(1); // strip BOM
                // Cells are split on semicolons, not tabs. The limit of -1 keeps trailing empty
                // cells, so "a;b;;" yields four parts.
                String[] parts = line.split(";", -1);
                // Extra cells past the eighth are dropped, and missing ones become "". Every cell
                // is trimmed.
                String[] row = new String[8];
                for (int i = 0; i < 8; i++)
                    row[i] = i < parts.length ? parts[i].trim() : "";
                allRows.add(row);
            }
            br.close();
            // Sizes are recomputed only after a complete read, so allRowSizes lines up with
            // allRows index by index.
            computeSizes();
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this,
                    "Error reading TSV: " + ex.getMessage(),
                    "File Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Compute file sizes for all rows that have a Project attribute,
     * then derive tercile thresholds from the non-zero values.
     * Called by loadTsv(); results stored in allRowSizes.
     */
    private void computeSizes() {
        // A new array sized to allRows, so rows without a project keep the default of 0.
        allRowSizes = new long[allRows.size()];
        List<Long> nonZero = new ArrayList<Long>();
        for (int i = 0; i < allRows.size(); i++) {
            String prj = allRows.get(i)[C_PRJ];
            if (!prj.isEmpty()) {
                // Project files are looked up under proj/ relative to the working directory, with
                // the Project cell used as the relative path.
                File f = new File("proj" + File.separator + prj);
                allRowSizes[i] = f.exists() ? f.length() : 0;
                if (allRowSizes[i] > 0) nonZero.add(allRowSizes[i]);
            }
        }
        // With fewer than three sized files no terciles can be formed. Zero thresholds switch the
        // level rating off everywhere.
        if (nonZero.size() < 3) {
            threshLow = threshHigh = 0;
            return;
        }
        Collections.sort(nonZero);
        // Tercile cut points taken by index into the sorted sizes. With sizes 10, 20, 30, 40, 50,
        // 60: threshLow is element 5/3 = 1 (20) and threshHigh is element 11/3 = 3 (40). So 10 to
        // 20 get one dot, 30 to 40 get two, and 50 to 60 get three.
        threshLow  = nonZero.get((nonZero.size() - 1) / 3);
        // Sizes equal to a cut point fall into the lower group, because levelStars and levelColor
        // compare with <=.
        threshHigh = nonZero.get((2 * nonZero.size() - 1) / 3);
    }

    /** Convert byte size to star string using the computed tercile thresholds. */
    private String levelStars(long size) {
        // Zero or missing sizes, and lists with no thresholds, give an empty string, which the
        // table shows as a blank cell.
        if (size <= 0 || threshLow == 0) return "";
        if (size <= threshLow)   return "●";   // 1 star  — smallest third
        if (size <= threshHigh)  return "●●";  // 2 stars — middle third
        return "●●●";                           // 3 stars — largest third
    }

    /** Color for the star rating. */
    private Color levelColor(long size) {
        // Uses the same tests and the same order as levelStars, so the star count and the colour
        // always agree.
        if (size <= 0 || threshLow == 0) return Color.GRAY;
        if (size <= threshLow)  return new Color(0x1565C0);
        if (size <= threshHigh) return new Color(0x2E7D32);
        return new Color(0xC62828);
    }

    /** Return the byte size for a row, indexed by its position in allRows. */
    private long sizeForAllRowIndex(int allRowIndex) {
        // An index of -1 from updateDetail, or any index past the array, reads as size 0, meaning
        // unrated.
        if (allRowIndex < 0 || allRowIndex >= allRowSizes.length) return 0;
        return allRowSizes[allRowIndex];
    }

    private void refreshTypeCombo() {
        // Remembered before clearing, so a type that still exists after a reload stays selected.
        // Otherwise the combo ends on "All".
        String current = (String) cmbType.getSelectedItem();
        // Remove listeners temporarily to avoid double-filtering
        ActionListener[] listeners = cmbType.getActionListeners();
        for (ActionListener al : listeners) cmbType.removeActionListener(al);

        cmbType.removeAllItems();
        // With the listeners detached, adding "All" to the emptied combo selects it without
        // filtering.
        cmbType.addItem("All");
        List<String> seen = new ArrayList<String>();
        for (int i = 0; i < allRows.size(); i++) {
            String type = allRows.get(i)[C_TYPE];
            // The seen list keeps first-seen order and skips blanks and duplicates. "A, B, A, , C"
            // gives All, A, B, C.
            if (type != null && !type.isEmpty() && !seen.contains(type)) {
                seen.add(type);
                cmbType.addItem(type);
            }
        }
        // Restore listeners
        for (ActionListener al : listeners) cmbType.addActionListener(al);
        // Only a previous value that is still present is restored. A vanished type leaves "All"
        // selected.
        if (current != null) {
            // Try to restore the previous selection
            for (int i = 0; i < cmbType.getItemCount(); i++)
                if (current.equals(cmbType.getItemAt(i))) {
                    cmbType.setSelectedItem(current);
                    return;
                }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Filtering
    // ─────────────────────────────────────────────────────────────────────────

    private void applyFilters() {
        // Lowercased once here, then matched as a substring against the lowercased Label of each
        // row only.
        String search    = txtSearch.getText().trim().toLowerCase();
        // Null only while the combo is empty, and then no type filter applies.
        String typeFilter = (String) cmbType.getSelectedItem();
        boolean availOnly = chkAvailableOnly.isSelected();

        filteredRows.clear();
        filteredIndices.clear();

        // The three filters are combined with AND. With type "X", "Available only" and search
        // "turb", a row is kept only if its Type is exactly "X", its Project is non-empty and its
        // label contains "turb" in any case.
        for (int fi = 0; fi < allRows.size(); fi++) {
            String[] row = allRows.get(fi);
            // Type filter
            if (typeFilter != null && !typeFilter.equals("All")) {
                if (!typeFilter.equals(row[C_TYPE])) continue;
            }
            // Available-only filter
            if (availOnly && row[C_PRJ].isEmpty()) continue;
            // Text search (label only)
            if (!search.isEmpty() && !row[C_LABEL].toLowerCase().contains(search)) continue;
            filteredRows.add(row);
            // The allRows index is kept so the level can be read from allRowSizes for this row.
            filteredIndices.add(fi);
        }

        // Rebuild table model (respects TABLE_COLS, not raw 8 columns)
        tableModel.setRowCount(0);
        for (int fi = 0; fi < filteredRows.size(); fi++) {
            String[] row    = filteredRows.get(fi);
            int      allIdx = filteredIndices.get(fi);
            Object[] tableRow = new Object[TABLE_COLS.length];
            for (int i = 0; i < COL_MAP.length; i++) {
                // The level column holds the star string. Every other column is copied from the
                // row through COL_MAP.
                tableRow[i] = (COL_MAP[i] == -1)
                        ? levelStars(sizeForAllRowIndex(allIdx))
                        : row[COL_MAP[i]];
            }
            tableModel.addRow(tableRow);
        }

        // One row out of twelve reads "1 model (of 12 total)". Any other count takes the plural.
        lblCount.setText(filteredRows.size() + " model"
                + (filteredRows.size() != 1 ? "s" : "")
                + " (of " + allRows.size() + " total)");
        // Emptying the table model drops the selection, so the detail panel is reset to match.
        clearDetail();
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Detail panel update
    // ─────────────────────────────────────────────────────────────────────────

    private void updateDetail() {
        // A model row index, which is a position in filteredRows. A negative or stale value resets
        // the panel.
        int row = selectedModelRow();
        if (row < 0 || row >= filteredRows.size()) { clearDetail(); return; }

        String[] rowData = filteredRows.get(row);

        // Level stars in detail panel
        int allIdx = row < filteredIndices.size() ? filteredIndices.get(row) : -1;
        long sz = sizeForAllRowIndex(allIdx);
        String stars = levelStars(sz);
        // Integer division plus one. 1500 bytes shows "2 kB" and 2048 bytes shows "3 kB".
        String sizeKb = sz > 0 ? " (" + (sz / 1024 + 1) + " kB)" : "";
        // When the rating is empty a dash is shown, even if the size is known but no thresholds
        // exist.
        lblDetailLevel.setText(stars.isEmpty() ? "—" : stars + sizeKb);
        lblDetailLevel.setForeground(sz > 0 ? levelColor(sz) : Color.GRAY);
        lblDetailLevel.setFont(new Font("Dialog", Font.BOLD, 11));

        // Long labels are cut to 38 characters so the narrow detail column does not widen.
        lblDetailLabel.setText(truncate(rowData[C_LABEL], 38));
        lblDetailRef.setText  (rowData[C_REF].isEmpty()   ? "—" : rowData[C_REF]);
        lblDetailPrj.setText  (rowData[C_PRJ].isEmpty()   ? "—" : rowData[C_PRJ]);
        lblDetailDia.setText  (rowData[C_DIA].isEmpty()   ? "—" : rowData[C_DIA]);
        lblDetailStr.setText  (rowData[C_STR].isEmpty()   ? "—" : rowData[C_STR]);
        lblDetailCycle.setText(rowData[C_CYCLE].isEmpty() ? "—" : rowData[C_CYCLE]);
        // Quotes are stripped for display, the same way parseMessage strips them.
        String status = rowData[C_REMARKS].replace("\"","").trim();
        lblDetailStatus.setText(status.isEmpty() ? "—" : truncate(status, 38));
        lblDetailStatus.setForeground(Color.DARK_GRAY);

        // Suggestions
        txtSuggestions.setText(buildSuggestions(rowData));
        txtSuggestions.setCaretPosition(0);

        // Guided Exploration button (Remarks ending in .html, not a message) or linked page
        String[] msg = parseMessage(rowData[C_REMARKS]);
        // The same test is used in buildSuggestions and openGuidedExploration. The three must stay
        // in step, or the button and the hint disagree.
        boolean hasED = rowData[C_REMARKS].endsWith(".html") && msg == null;
        linkedPageUrl = (msg != null && msg[1] != null) ? msg[1] : null;
        if (hasED) {
            btnOpenED.setEnabled(true);
            btnOpenED.setText("Open Guided Exploration");
        } else if (linkedPageUrl != null) {
            btnOpenED.setEnabled(true);
            btnOpenED.setText("Open linked page");
        } else {
            btnOpenED.setEnabled(false);
            btnOpenED.setText("Open Guided Exploration");
        }

        // Load in Thermoptim button
        boolean hasPrj = !rowData[C_PRJ].isEmpty();
        // Opening a model needs a project file, so rows without one cannot be opened.
        btnLoadThopt.setEnabled(hasPrj);

        // Favorites button
        btnStar.setEnabled(hasPrj);
        // The label and colour show whether this project is already a favourite. toggleFavorite
        // uses the same pair.
        if (hasPrj) {
            boolean isFav = favorites.isFavorite(rowData[C_PRJ]);
            btnStar.setText(isFav ? "Remove from Favourites" : "Add to Favourites");
            btnStar.setBackground(isFav ? COLOR_WARN : new Color(0xF9A825));
        }
    }

    private void clearDetail() {
        // Returns every field and button to the no-selection state. It runs after each refilter,
        // when the selection is empty, and on startup through applyFilters.
        lblDetailLevel .setText("—");
        lblDetailLabel .setText("—");
        lblDetailRef   .setText("—");
        lblDetailPrj   .setText("—");
        lblDetailDia   .setText("—");
        lblDetailStr   .setText("—");
        lblDetailCycle .setText("—");
        lblDetailStatus.setText("—");
        lblDetailStatus.setForeground(Color.BLACK);
        btnOpenED.setEnabled(false);
        btnOpenED.setText("Open Guided Exploration");
        linkedPageUrl = null;
        btnLoadThopt.setEnabled(false);
        btnStar.setEnabled(false);
        btnStar.setText("Add to Favourites");
        btnStar.setBackground(new Color(0xF9A825));
        txtSuggestions.setText("Select an model to see suggested activities.");
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Actions
    // ─────────────────────────────────────────────────────────────────────────

    /** Open the selected model in Thermoptim. */
    private void loadIntoThermoptim() {
        int row = selectedModelRow();
        // With nothing selected there is nothing to open. The index is a model row into
        // filteredRows.
        if (row < 0) return;
        String[] rowData = filteredRows.get(row);
        if (rowData[C_PRJ].isEmpty()) {
            JOptionPane.showMessageDialog(this,
                    "No project file defined for this model.",
                    "No project", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Create the Thermoptim project instance if needed
        if (proj == null) {
            proj = new ProjetThopt();
            proj.show();
            proj.openEditor();

        }

        // loadSelection : open the selected project and diagram
        String currentDir = System.getProperty("user.dir");
        // The argument order is project, diagram, working directory, "noTest". The favourites and
        // history paths build the same array.
        String[] args = { rowData[C_PRJ], rowData[C_DIA], currentDir, "noTest" };
        proj.loadSelection(args);
        // The history entry is written after loadSelection returns, with the full eight-cell row.
        history.record(rowData);

        // Refresh summary panel if open
        if (summary != null) {
            summary.attach(proj, rowData[C_LABEL]);
        }
    }

    /** Open the guided exploration (or linked page) for the selected model. */
    private void openGuidedExploration() {
        int row = selectedModelRow();
        if (row < 0) return;
        // Remarks ending in .html hold a page name relative to URL_ED_BASE, unless they are a
        // message, whose link opens as it is.
        String ref = filteredRows.get(row)[C_REMARKS];
        // "cycle1.html" opens URL_ED_BASE + "cycle1.html". A message remark never takes this
        // branch, even when it ends in .html.
        if (ref.endsWith(".html") && parseMessage(ref) == null) {
            openBrowser(URL_ED_BASE + ref);
        } else if (linkedPageUrl != null) {
            openBrowser(linkedPageUrl);
        }
    }

    /** Toggle favorite status for the selected model. */
    private void toggleFavorite() {
        int row = selectedModelRow();
        if (row < 0 || row >= filteredRows.size()) return;
        String[] rowData = filteredRows.get(row);
        // toggle returns the new state. The button's label and colour mirror the rule used in
        // updateDetail.
        boolean nowFav = favorites.toggle(rowData);
        btnStar.setText(nowFav ? "Remove from Favourites" : "Add to Favourites");
        btnStar.setBackground(nowFav ? COLOR_WARN : new Color(0xF9A825));
        // Refresh table rendering
        table.repaint();
    }

    /** Show the favorites dialog and open the selected model. */
    private void showFavoritesDialog() {
        FavoritesDialog dlg = new FavoritesDialog(this, favorites);
        // getSelectedEntry is read as soon as setVisible returns. A null entry means there is
        // nothing to open.
        dlg.setVisible(true);
        FavoritesManager.Entry entry = dlg.getSelectedEntry();
        if (entry == null) return;
        // Find the matching row in the current filtered view
        for (int i = 0; i < filteredRows.size(); i++) {
            // Matching is by Project only, and the first matching row in the current filtered view
            // wins.
            if (filteredRows.get(i)[C_PRJ].equals(entry.prj)) {
                // i is a model index; the table may be sorted
                int viewIdx = table.convertRowIndexToView(i);
                table.setRowSelectionInterval(viewIdx, viewIdx);
                table.scrollRectToVisible(table.getCellRect(viewIdx, 0, true));
                // Selecting the row has already fired the selection listener, so the detail panel
                // shows the model before it loads.
                loadIntoThermoptim();
                return;
            }
        }
        // Model not in current list view — open directly with project+diagram
        if (proj == null) {
            proj = new ProjetThopt();
            proj.show();
            proj.openEditor();

        }
        String cwd = System.getProperty("user.dir");
        String[] args = { entry.prj, entry.dia, cwd, "noTest" };
        proj.loadSelection(args);
        // Record in recent history
        String[] newRow = new String[8];
        for (int i = 0; i < 8; i++) newRow[i] = "";
        newRow[C_PRJ]   = entry.prj;
        newRow[C_DIA]   = entry.dia;
        newRow[C_LABEL] = entry.label;
        newRow[C_TYPE]  = entry.type;
        history.record(newRow);
        if (summary != null) summary.attach(proj, entry.label);
    }

    /** Show (or bring to front) the Thermoptim summary panel. */
    private void showSummaryPanel() {
        // Created once and reused, so later clicks bring the same window back.
        if (summary == null) summary = new ThermoptimSummaryPanel(this);
        // Re-attach to current proj under the label of the model last loaded (newest history entry)
        if (proj != null) summary.attach(proj, history.getEntries().get(0).label);
        summary.setVisible(true);
        summary.toFront();
    }

    /** Show the recent history dialog and open the selected model. */
    private void showRecentHistory() {
        List<RecentHistory.Entry> entries = history.getEntries();
        if (entries.isEmpty()) {
            JOptionPane.showMessageDialog(this,
                    "No console have been opened yet.",
                    "Recent history", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Build a simple selection dialog
        Object[] items = entries.toArray();
        RecentHistory.Entry sel = (RecentHistory.Entry)
                JOptionPane.showInputDialog(this, "Select an model to reload:",
                "Recently opened", JOptionPane.PLAIN_MESSAGE, null, items, items[0]);
        // Cancelling the dialog returns null and nothing is opened.
        if (sel == null) return;
        // Find in current view or force-open
        for (int i = 0; i < filteredRows.size(); i++) {
            // As with favourites, the first row in the current view with the same Project is
            // selected and opened. The direct open below is used otherwise.
            if (filteredRows.get(i)[C_PRJ].equals(sel.prj)) {
                // i is a model index; the table may be sorted
                int viewIdx = table.convertRowIndexToView(i);
                table.setRowSelectionInterval(viewIdx, viewIdx);
                table.scrollRectToVisible(table.getCellRect(viewIdx, 0, true));
                loadIntoThermoptim();
                return;
            }
        }
        // Direct open from history entry
        if (proj == null) {
            proj = new ProjetThopt();
            proj.show();
            proj.openEditor();

        }
        String cwd = System.getProperty("user.dir");
        String[] args = { sel.prj, sel.dia, cwd, "noTest" };
        proj.loadSelection(args);
        String[] newRow = new String[8];
        for (int i = 0; i < 8; i++) newRow[i] = "";
        newRow[C_PRJ]   = sel.prj;
        newRow[C_DIA]   = sel.dia;
        newRow[C_LABEL] = sel.label;
        newRow[C_TYPE]  = sel.type;
        history.record(newRow);
        if (summary != null) summary.attach(proj, sel.label);
    }

    /** Open the TSV editor dialog (add/remove models). */
    private void openTsvEditor() {
        // Without a loaded list, the editor opens the default file path.
        String path = (currentTsvFile != null)
                ? currentTsvFile.getPath()
                : "console/thoptModels.tsv";
        EditeurTSV dlg = new EditeurTSV(this, path, "en");
        dlg.setVisible(true);
        // Reload the table after adjustments.
        if (currentTsvFile != null) {
            loadTsv(currentTsvFile);
            refreshTypeCombo();
            applyFilters();
        }
    }

    private void openBrowser(String url) {
        try {
            // Any failure, such as a malformed URI or a desktop without browse support, ends in
            // the same error dialog showing the URL.
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this,
                    "Cannot open browser.\nURL: " + url,
                    "Browser error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void chooseTsv() {
        // Loads any chosen .tsv or .csv file the same way a combo choice does, but leaves the
        // combo and the saved default unchanged.
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle("Select TSV file");
        fc.setFileFilter(new FileNameExtensionFilter(
                "TSV files (*.tsv, *.csv)", "tsv", "csv"));
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            loadTsv(fc.getSelectedFile());
            refreshTypeCombo();
            applyFilters();
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Helpers
    // ─────────────────────────────────────────────────────────────────────────

    private int selectedModelRow() {
        // Returns -1 when nothing is selected. Otherwise it returns the model index that the
        // filteredRows lookups expect.
        int viewRow = table.getSelectedRow();
        if (viewRow < 0) return -1;
        return table.convertRowIndexToModel(viewRow);
    }

    private static String truncate(String s, int max) {
        if (s == null) return "";
        // A 40-character label with a max of 38 becomes its first 37 characters plus "…", 38
        // characters in all.
        return s.length() <= max ? s : s.substring(0, max - 1) + "…";
    }

    // ─────────────────────────────────────────────────────────────────────────
    // main() — redirect stdout/stderr to output.txt / error.txt, then start
    // ─────────────────────────────────────────────────────────────────────────
    public static void main(String[] args) {
        try {
            // If setting the look and feel fails, the default look and feel stays in place.
            UIManager.setLookAndFeel(
                    UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception ignored) {}
        try {
            // Clean outputs from previous session.
            File outFile = new File("output.txt");
            // The files are deleted and then reopened in append mode, so each session's output and
            // errors start from empty files.
            outFile.delete();
            File errFile = new File("error.txt");
            errFile.delete();
            System.setOut(new PrintStream(new FileOutputStream("output.txt", true)));
            System.setErr(new PrintStream(new FileOutputStream("error.txt",  true)));
        } catch (SecurityException securityEx) {
            securityEx.printStackTrace();
            String mes = "Error deleting output or error file. Check your security privileges";
            mes = mes + "\nor install the Thermoptim security access pack.";
            JOptionPane.showMessageDialog(new Frame(), mes);
        } catch (FileNotFoundException notFound) {
            notFound.printStackTrace();
        }
        // The window is built and shown on the event dispatch thread, as Swing requires.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() { new ThermoptimConsole().setVisible(true); }
        });
    }
}
