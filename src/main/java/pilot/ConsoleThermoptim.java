/*
 * Shows a catalogue of Thermoptim models, read from a semicolon-separated file, in a Swing window
 * where the user can filter the models, inspect one and send its project to a ProjetThopt
 * instance. At startup the window builds every widget, loads the rows into allRows, measures each
 * project file to rank its complexity, rebuilds the type list from the data and applies the
 * filters. Each filter change rebuilds filteredRows and filteredIndices, which stay parallel to
 * the table model. Table selection fills the detail panel, and its state (linkedPageUrl, which
 * buttons are enabled) is what the action methods read later. The ProjetThopt and the summary
 * window are created on first use and then reused, and each load is recorded in the recent
 * history.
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
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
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
 * Thermoptim Model Console with a split-panel layout.
 * Left: filterable model table. Right: detail panel with action buttons and suggested activities.
 */
public class ConsoleThermoptim extends JFrame {

    // ── Config ────────────────────────────────────────────────────────────
    private final DashboardConfig config = new DashboardConfig("console/config-fr.ini");
    /**
     * Base address for guided-exploration pages; openGuidedExploration appends the .html file name
     * found in the remarks column to it.
     */
    private static final String URL_ED_BASE =
        "https://thermo-guides.example/Sites/Thopt/ED_fr/";

    // ── Data ──────────────────────────────────────────────────────────────
    private List<String[]> allRows      = new ArrayList<>(); // full TSV data
    /**
     * Rows that passed the last applyFilters, in the same order as the table model rows, so a
     * model row index is also an index into this list.
     */
    private List<String[]> filteredRows = new ArrayList<>(); // currently shown (parallel to table model)
    /**
     * Same length as filteredRows; it links each shown row back to its position in allRows so the
     * size can be found in allRowSizes.
     */
    private List<Integer>  filteredIndices = new ArrayList<>(); // maps filteredRow position → allRows index
    /**
     * Filled by computeSizes with one entry per allRows row; the entry is 0 when the row has no
     * project or its file is absent.
     */
    private long[] allRowSizes = new long[0]; // parallel to allRows; project file size in bytes
    /**
     * Stays 0 when fewer than three project sizes are known, and levelStars and levelColor take 0
     * to mean that no level can be shown.
     */
    private long threshLow  = 0;  // ≤ 1/3 → ● (simple)
    private long threshHigh = 0;  // ≤ 2/3 → ●● (medium); > high → ●●● (complex)

    // TSV column indices (0-based, semicolon-separated)
    private static final int C_REF     = 0;
    /**
     * Project file name, resolved under the proj directory; an empty value means the model has
     * nothing to load, which disables the load and favourite buttons.
     */
    private static final int C_PRJ     = 1;
    /**
     * Diagram name passed with the project as the second argument to loadSelection.
     */
    private static final int C_DIA     = 2;
    /**
     * Exergy structure name; when set, buildSuggestions adds directions for opening it.
     */
    private static final int C_STR     = 3;
    /**
     * Cycle file path whose prefix (vap/, gaz/, psychro/) chooses the diagram named in the
     * suggestions.
     */
    private static final int C_CYCLE   = 4;
    /**
     * The only column the search box matches against.
     */
    private static final int C_LABEL   = 5;
    /**
     * Its distinct values become the entries of the type combo after each load.
     */
    private static final int C_TYPE    = 6;
    /**
     * Holds a guided-exploration .html name, a "message:" note with an optional URL, or other free
     * text shown as the status.
     */
    private static final int C_REMARKS = 7;

    // Table column names and their corresponding TSV column (−1 = computed/other)
    private static final String[] TABLE_COLS = {
        "Référence", "Niveau", "Libellé", "Type",
        "Projet", "Schéma", "Structure", "Cycle", "Statut"
    };
    // Positions in TABLE_COLS → TSV index (−1 = computed)
    private static final int[] COL_MAP = {
        C_REF, -1, C_LABEL, C_TYPE, C_PRJ, C_DIA, C_STR, C_CYCLE, C_REMARKS
    };

    // ── Widgets ───────────────────────────────────────────────────────────
    private JTable           table;
    /**
     * Rows are rebuilt as a whole by applyFilters and never edited in place.
     */
    private DefaultTableModel tableModel;
    private JTextField       txtSearch;
    /**
     * Its starting items are replaced by refreshTypeCombo with the types found in the data, headed
     * by "Tout".
     */
    private JComboBox        cmbType;
    private JCheckBox        chkAvailableOnly;
    private JLabel           lblCount;

    // Detail panel fields (show selected model; populated on row selection)
    private JLabel  lblDetailLevel;
    private JLabel  lblDetailLabel;
    private JLabel  lblDetailRef;
    private JLabel  lblDetailPrj;
    private JLabel  lblDetailDia;
    private JLabel  lblDetailStr;
    private JLabel  lblDetailCycle;
    private JLabel  lblDetailStatus;
    /**
     * Opens either the guided exploration or the linked page, and its label changes to match;
     * updateDetail decides which.
     */
    private JButton btnOpenED;
    private JButton btnLoadThopt;
    private String  linkedPageUrl = null;   // URL from 'message', used if no ED file
    /**
     * Created by the first load and reused by every later load from the table, favourites or
     * history.
     */
    private ProjetThopt proj = null;

    /**
     * Receives each loaded row; its newest entry gives the label that showSummaryPanel passes to
     * attach.
     */
    private RecentHistory     history    = new RecentHistory("console/history.properties");
    /**
     * The table renderer and updateDetail ask it whether a project is a favourite, so changes show
     * as row colour and button text.
     */
    private GestionnaireFavoris favorites = new GestionnaireFavoris("console/favorites.properties");
    /**
     * While null, loads skip attaching a project to it; once created it is re-attached after each
     * load.
     */
    private ThermoptimPanneauResume summary = null;  // lazily created on first use

    // ── Action buttons ────────────────────────────────────────────────────
    private JButton btnStar;
    /**
     * Read-only text filled from buildSuggestions for the selected row.
     */
    private JTextArea txtSuggestions;

    // ── Colours ───────────────────────────────────────────────────────────
    private static final Color COLOR_OK     = new Color(0x2E7D32);
    /**
     * Background of the favourite button while it offers to remove the model from favourites.
     */
    private static final Color COLOR_WARN   = new Color(0xE65100);
    private static final Color COLOR_HEADER = new Color(0x1A3A5C);
    private static final Color COLOR_BG     = new Color(0xF5F7FA);
    private static final Color COLOR_PANEL  = Color.WHITE;

    /**
     * All widgets must exist before loading, because refreshTypeCombo and applyFilters read the
     * combo, search field and checkbox, and applyFilters needs the thresholds that loadTsv
     * computes.
     */
    public ConsoleThermoptim() {
        super("Console Thermoptim");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setSize(1100, 720);
        setMinimumSize(new Dimension(900, 600));
        setLocationRelativeTo(null);
        getContentPane().setBackground(COLOR_BG);

        buildUI();
        // The path is relative to the working directory; a missing file leaves the table empty
        // with no error shown.
        loadTsv(new File("console/modelesThopt.tsv"));
        refreshTypeCombo();
        applyFilters();
    }

    // ── Layout ────────────────────────────────────────────────────────────

    private void buildUI() {
        setLayout(new BorderLayout(0, 0));
        add(buildHeader(),  BorderLayout.NORTH);
        add(buildCenter(),  BorderLayout.CENTER);
        add(buildStatusBar(), BorderLayout.SOUTH);
    }

    private JPanel buildHeader() {
        JPanel header = new JPanel(new BorderLayout(10, 0));
        header.setBackground(COLOR_HEADER);
        header.setBorder(BorderFactory.createEmptyBorder(10, 16, 10, 16));

        JLabel title = new JLabel("Console Thermoptim");
        title.setFont(new Font("Arial", Font.BOLD, 20));
        title.setForeground(Color.WHITE);
        header.add(title, BorderLayout.WEST);

        JPanel webPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
        webPanel.setOpaque(false);
        webPanel.add(new JLabel("Sites compagnons :") {{
            setForeground(new Color(0xBBD0E8));
            setFont(new Font("Arial", Font.PLAIN, 12));
        }});
        // Labels and addresses for the three header links come from the configuration file given
        // to DashboardConfig.
        webPanel.add(makeWebButton(config.btn1Label, config.url1, new Color(0x1565C0)));
        webPanel.add(makeWebButton(config.btn2Label, config.url2, new Color(0x2E7D32)));
        webPanel.add(makeWebButton(config.btn3Label, config.url3, new Color(0x6A1B9A)));
        header.add(webPanel, BorderLayout.EAST);

        return header;
    }

    /**
     * A coloured label used as a link button: a click opens the URL in the browser, and hovering
     * brightens the background, which is restored on exit.
     */
    private JLabel makeWebButton(String label, final String url, final Color bg) {
        final JLabel btn = new JLabel(" " + label + " ");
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
            public void mouseEntered(MouseEvent e)  { btn.setBackground(bg.brighter()); }
            public void mouseExited(MouseEvent e)   { btn.setBackground(bg); }
        });
        return btn;
    }

    /** Split pane: left = filterable table, right = detail panel + actions */
    private JSplitPane buildCenter() {
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
            buildLeftPanel(), buildDetailPanel());
        // The left side starts at 680 pixels, and the resize weight gives it 65% of any extra
        // width when the window grows.
        split.setDividerLocation(680);
        split.setResizeWeight(0.65);
        split.setBorder(null);
        return split;
    }

    private JPanel buildLeftPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 6));
        panel.setBackground(COLOR_BG);
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 4));
        panel.add(buildFilterBar(), BorderLayout.NORTH);
        panel.add(buildTable(),     BorderLayout.CENTER);
        return panel;
    }

    private JPanel buildFilterBar() {
        JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 4));
        bar.setBackground(COLOR_BG);
        bar.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createLineBorder(new Color(0xCCCCCC)), "Filtres",
            TitledBorder.LEFT, TitledBorder.TOP,
            new Font("Arial", Font.BOLD, 12), COLOR_HEADER));

        // Each edit of the search text fires the document listener, so the table is filtered again
        // on every keystroke.
        bar.add(new JLabel("Recherche :"){{ setFont(new Font("Arial", Font.PLAIN, 12)); }});
        txtSearch = new JTextField(22);
        txtSearch.setFont(new Font("Arial", Font.PLAIN, 12));
        txtSearch.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e)  { applyFilters(); }
            public void removeUpdate(DocumentEvent e)  { applyFilters(); }
            public void changedUpdate(DocumentEvent e) { applyFilters(); }
        });
        bar.add(txtSearch);
        // Clearing the text fires removeUpdate, which filters again, so no direct call is needed
        // here.
        JButton btnClear = new JButton("✕");
        btnClear.setFont(new Font("Arial", Font.PLAIN, 10));
        btnClear.setMargin(new Insets(1, 4, 1, 4));
        btnClear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { txtSearch.setText(""); }
        });
        bar.add(btnClear);

        bar.add(new JLabel("Edition / Type :"){{ setFont(new Font("Arial", Font.PLAIN, 12)); }});
        cmbType = new JComboBox(new String[]{
            "Tout", "Explorations Dirigées", "Edition 2009", "Edition 2023",
            "Nucleaire 24", "Autres", "Utilisateur"
        });
        cmbType.setFont(new Font("Arial", Font.PLAIN, 12));
        // Changing the type fires applyFilters right away; refreshTypeCombo detaches this listener
        // while it rebuilds the items.
        cmbType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { applyFilters(); }
        });
        bar.add(cmbType);

        chkAvailableOnly = new JCheckBox("Disponibles seulement");
        chkAvailableOnly.setFont(new Font("Arial", Font.PLAIN, 12));
        chkAvailableOnly.setBackground(COLOR_BG);
        chkAvailableOnly.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { applyFilters(); }
        });
        bar.add(chkAvailableOnly);

        return bar;
    }

    /**
     * Builds the read-only sortable table; because of the row sorter, view rows must be converted
     * to model rows before they index filteredRows.
     */
    private JScrollPane buildTable() {
        tableModel = new DefaultTableModel(TABLE_COLS, 0) {
            public boolean isCellEditable(int r, int c) { return false; }
        };
        table = new JTable(tableModel);
        table.setFont(new Font("Arial", Font.PLAIN, 12));
        table.setRowHeight(22);
        table.setGridColor(new Color(0xE0E0E0));
        table.setShowGrid(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // With a sorter, a click on a header reorders only the view; the model order and the lists
        // parallel to it stay as they are.
        table.setAutoCreateRowSorter(true);

        // One width for each of the nine TABLE_COLS entries, in the same order.
        int[] widths = { 90, 52, 210, 100, 150, 140, 100, 85, 60 };
        for (int i = 0; i < widths.length; i++)
            table.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);

        JTableHeader th = table.getTableHeader();
        // Column reordering stays off because the cell renderer tells the level column by its view
        // index 1.
        th.setReorderingAllowed(false);
        // Header cells are drawn as new labels on the dark header colour, not with the
        // look-and-feel header.
        th.setDefaultRenderer(new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable t, Object val,
                    boolean sel, boolean foc, int row, int col) {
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

        // Row colours depend on the project: amber stripes for favourites, green for rows with a
        // project, grey and white for the rest; the selected row is blue.
        table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable t, Object val,
                    boolean sel, boolean foc, int row, int col) {
                Component c = super.getTableCellRendererComponent(t, val, sel, foc, row, col);
                // Data lookups use the model row, while the striping below uses the view row, so
                // the stripes stay in order after sorting.
                int modelRow = t.convertRowIndexToModel(row);
                if (!sel) {
                    String prj = (modelRow < filteredRows.size())
                        ? filteredRows.get(modelRow)[C_PRJ] : "";
                    if (!prj.isEmpty() && favorites.isFavorite(prj))
                        c.setBackground(row % 2 == 0 ? new Color(0xFFF8E1) : new Color(0xFFF3CD));
                    else if (!prj.isEmpty())
                        c.setBackground(row % 2 == 0 ? new Color(0xF1F8E9) : new Color(0xE8F5E9));
                    else
                        c.setBackground(row % 2 == 0 ? Color.WHITE : new Color(0xF5F5F5));
                    c.setForeground(Color.BLACK);
                } else {
                    c.setBackground(new Color(0x1565C0));
                    c.setForeground(Color.WHITE);
                }
                // The renderer is shared by every column, so the alignment is set on each cell.
                ((JLabel)c).setHorizontalAlignment(col == 1 ? CENTER : LEADING);
                // Colour-code the level column and make it bold
                if (!sel && col == 1) {
                    // Gets the size through filteredIndices, giving the same colour thresholds as
                    // the stars placed in the cell by applyFilters.
                    long sz = (modelRow < filteredIndices.size())
                        ? sizeForAllRowIndex(filteredIndices.get(modelRow)) : 0;
                    c.setForeground(levelColor(sz));
                    c.setFont(new Font("Dialog", Font.BOLD, 11));
                }
                // Called on the renderer itself, which is the component returned here, so every
                // cell gets the same side padding.
                setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
                return c;
            }
        });

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Skips the events sent while a selection is still being dragged, so the detail
                // panel is filled once for the final row.
                if (!e.getValueIsAdjusting()) updateDetail();
            }
        });

        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // The first click of a double-click has already selected the row, so
                // loadIntoThermoptim finds it through selectedModelRow.
                if (e.getClickCount() == 2) loadIntoThermoptim();
            }
        });

        return new JScrollPane(table);
    }

    /**
     * Builds the right-hand column from top to bottom: detail fields, then action buttons, then
     * suggestions. The three row-dependent buttons start disabled until updateDetail enables them.
     */
    private JPanel buildDetailPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBackground(COLOR_PANEL);
        panel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0, 1, 0, 0, new Color(0xDDDDDD)),
            BorderFactory.createEmptyBorder(12, 12, 12, 12)));

        JLabel title = new JLabel("Détails du modèle");
        title.setFont(new Font("Arial", Font.BOLD, 14));
        title.setForeground(COLOR_HEADER);
        title.setAlignmentX(LEFT_ALIGNMENT);
        panel.add(title);
        panel.add(Box.createVerticalStrut(12));

        // Detail fields
        lblDetailLevel  = makeDetailField(panel, "Niveau :");
        lblDetailLabel  = makeDetailField(panel, "Libellé :");
        lblDetailRef    = makeDetailField(panel, "Référence :");
        lblDetailPrj    = makeDetailField(panel, "Projet :");
        lblDetailDia    = makeDetailField(panel, "Schéma :");
        lblDetailStr    = makeDetailField(panel, "Structure :");
        lblDetailCycle  = makeDetailField(panel, "Cycle :");
        lblDetailStatus = makeDetailField(panel, "Statut :");

        panel.add(Box.createVerticalStrut(16));
        panel.add(new JSeparator() {{ setAlignmentX(LEFT_ALIGNMENT); setMaximumSize(new Dimension(Integer.MAX_VALUE,1)); }});
        panel.add(Box.createVerticalStrut(16));

        // Action buttons
        JLabel actTitle = new JLabel("Actions");
        actTitle.setFont(new Font("Arial", Font.BOLD, 13));
        actTitle.setForeground(COLOR_HEADER);
        actTitle.setAlignmentX(LEFT_ALIGNMENT);
        panel.add(actTitle);
        panel.add(Box.createVerticalStrut(10));

        btnLoadThopt = makeActionButton("Ouvrir dans Thermoptim", new Color(0x1565C0));
        btnLoadThopt.setToolTipText("Double-cliquez sur une ligne ou utilisez ce bouton");
        btnLoadThopt.setEnabled(false);
        btnLoadThopt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { loadIntoThermoptim(); }
        });
        panel.add(btnLoadThopt);
        panel.add(Box.createVerticalStrut(8));

        btnOpenED = makeActionButton("Ouvrir l'exploration dirigée", COLOR_OK);
        btnOpenED.setEnabled(false);
        btnOpenED.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { openGuidedExploration(); }
        });
        panel.add(btnOpenED);
        panel.add(Box.createVerticalStrut(8));

        btnStar = makeActionButton("Ajouter aux favoris", new Color(0xF9A825));
        btnStar.setEnabled(false);
        btnStar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { toggleFavorite(); }
        });
        panel.add(btnStar);
        panel.add(Box.createVerticalStrut(8));

        // Stays enabled at all times; showSummaryPanel handles the case where no project has been
        // loaded yet.
        JButton btnSummary = makeActionButton("Valeurs thermodynamiques", new Color(0x4527A0));
        btnSummary.setToolTipText("Fenêtre flottante : T, P, h, s pour tous les points + débits");
        btnSummary.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { showSummaryPanel(); }
        });
        panel.add(btnSummary);
        panel.add(Box.createVerticalStrut(8));

        JButton btnRecent = makeActionButton("Ouverts récemment...", new Color(0x37474F));
        btnRecent.setToolTipText("Afficher les 10 derniers Consoles modèles ouverts");
        btnRecent.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { showRecentHistory(); }
        });
        panel.add(btnRecent);
        panel.add(Box.createVerticalStrut(8));

        JButton btnFavList = makeActionButton("Mes favoris...", new Color(0xBF360C));
        btnFavList.setToolTipText("Parcourir et ouvrir vos modèles favoris");
        btnFavList.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { afficherFavoris(); }
        });
        panel.add(btnFavList);
        panel.add(Box.createVerticalStrut(8));

        // TSV file editor — only active when tsvEditor=true in config-fr.ini
        if (config.tsvEditor) {
            JButton btnTsv = makeActionButton("Éditeur de modèles TSV", new Color(0x00695C));
            btnTsv.setToolTipText("Ajouter ou supprimer des modèles dans le fichier TSV");
            btnTsv.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) { ouvrirEditeurTSV(); }
            });
            panel.add(btnTsv);
            panel.add(Box.createVerticalStrut(8));
        }

        // The glue takes the spare height, which pushes the suggestions box to the bottom of the
        // panel.
        panel.add(Box.createVerticalGlue());

        // Suggestions section
        panel.add(buildSuggestionsPanel());

        return panel;
    }

    /**
     * Adds a bold caption with a value label to the parent and returns only the value label, which
     * updateDetail and clearDetail then rewrite.
     */
    private JLabel makeDetailField(JPanel parent, String fieldName) {
        JPanel row = new JPanel(new BorderLayout(6, 0));
        row.setOpaque(false);
        row.setAlignmentX(LEFT_ALIGNMENT);
        // The height limit of 20 stops BoxLayout from stretching the row to fill spare vertical
        // space.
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

    /**
     * A full-width coloured button, limited to 36 pixels high so BoxLayout does not stretch it.
     */
    private JButton makeActionButton(String label, Color bg) {
        JButton btn = new JButton(label);
        btn.setFont(new Font("Arial", Font.BOLD, 12));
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
            BorderFactory.createLineBorder(new Color(0xCCCCCC)), "Activités suggérées",
            TitledBorder.LEFT, TitledBorder.TOP,
            new Font("Arial", Font.BOLD, 11), COLOR_HEADER));

        txtSuggestions = new JTextArea();
        txtSuggestions.setEditable(false);
        txtSuggestions.setLineWrap(true);
        txtSuggestions.setWrapStyleWord(true);
        txtSuggestions.setFont(new Font("Arial", Font.PLAIN, 11));
        txtSuggestions.setBackground(new Color(0xFAFBFD));
        txtSuggestions.setForeground(new Color(0x333333));
        txtSuggestions.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
        txtSuggestions.setText("Sélectionnez un modèle pour voir les activités suggérées.");
        pnl.add(new JScrollPane(txtSuggestions), BorderLayout.CENTER);
        return pnl;
    }

    /**
     * Extracts a human-readable note and optional URL from the 'message:' field of the remarks.
     * Returns {note, url} where url may be null.
     */
    private String[] parseMessage(String remarks) {
        // Returns null when the remarks contain no "message:" marker; callers read null as "not a
        // message" and may then treat an .html value as a guided exploration.
        if (remarks == null) return null;
        // Quotes are removed and the lower-cased copy is used only to find the marker, so
        // "Message:" matches too; the offset of 8 is the length of "message:".
        String s = remarks.replace("\"", "").trim();
        int idx = s.toLowerCase().indexOf("message:");
        if (idx < 0) return null;
        String rest = s.substring(idx + 8).trim();
        // The text before the first "http" becomes the note and everything from there on becomes
        // the URL; for example "message: lire ceci" gives {"lire ceci", null}.
        int urlIdx = rest.indexOf("http");
        if (urlIdx >= 0) {
            String msg = rest.substring(0, urlIdx).trim();
            String url = rest.substring(urlIdx).trim();
            // strip any remaining quotes
            url = url.replace("\"", "").trim();
            // A message that is only a link still gets a note, so the detail text never shows an
            // empty "Note :" line.
            return new String[]{ msg.isEmpty() ? "(voir la page liée)" : msg, url };
        }
        return new String[]{ rest, null };
    }

    /**
     * Builds the suggestion text in up to four blocks: message note, guided-exploration hint,
     * exergy structure and cycle file, with a blank line before each block after the first. With
     * no block it returns a fixed "nothing more" sentence.
     */
    private String buildSuggestions(String[] r) {
        StringBuilder sb = new StringBuilder();

        // Note from message field (with optional URL)
        String[] msg = parseMessage(r[C_REMARKS]);
        if (msg != null) {
            sb.append("Note : ").append(msg[0]).append("\n");
            if (msg[1] != null) sb.append(msg[1]).append("\n");
        }

        // Guided exploration hint when the remarks are an HTML page, not a message, as for the
        // green button
        if (msg == null && r[C_REMARKS].endsWith(".html")) {
            if (sb.length() > 0) sb.append("\n");
            sb.append("Exploration dirigée disponible\n");
            sb.append("Cliquez sur le bouton vert pour l'ouvrir dans votre navigateur.\n");
        }

        // Structure exergétique — fenêtre du menu Spécial en Thermoptim
        if (!r[C_STR].isEmpty()) {
            if (sb.length() > 0) sb.append("\n");
            sb.append("Structure exergétique : ").append(r[C_STR]).append("\n");
            sb.append("Dans Thermoptim, ouvrez la fenêtre des structures exergétiques\n");
            sb.append("(dernière entrée du menu Spécial), puis ouvrez ").append(r[C_STR]).append(".\n");
        }

        // Fichier de cycle — reconnu par un diagramme du menu Spécial
        if (!r[C_CYCLE].isEmpty()) {
            if (sb.length() > 0) sb.append("\n");
            // Example: "vap/cycle1.cyc" chooses the vapour diagram and shows the name
            // "cycle1.cyc"; a path with no slash is shown whole.
            String cf = r[C_CYCLE];
            String diag;
            if (cf.startsWith("vap/"))         diag = "diagramme de vapeur (h, ln P)";
            else if (cf.startsWith("gaz/"))    diag = "diagramme des gaz idéaux (h, ln P)";
            else if (cf.startsWith("psychro/")) diag = "diagramme psychrométrique";
            else                                diag = "diagramme interactif";
            int slash = cf.lastIndexOf('/');
            String fn = slash >= 0 ? cf.substring(slash + 1) : cf;
            sb.append("Fichier de cycle : ").append(fn).append("\n");
            sb.append("Ouvrez le ").append(diag).append(" (deuxième entrée du\n");
            sb.append("menu Spécial), puis ouvrez ").append(fn)
              .append(" depuis le menu Cycle.\n");
        }

        if (sb.length() == 0)
            sb.append("Pas d'activités supplémentaires pour ce modèle.");

        return sb.toString();
    }

    private JPanel buildStatusBar() {
        JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 4));
        bar.setBackground(new Color(0xE8EAF0));
        bar.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(0xCCCCCC)));
        lblCount = new JLabel("0 modèle");
        lblCount.setFont(new Font("Arial", Font.PLAIN, 11));
        bar.add(lblCount);
        return bar;
    }

    // ── Data loading ──────────────────────────────────────────────────────

    private void loadTsv(File file) {
        // Clears the old rows before the existence check, so a missing file leaves an empty
        // catalogue.
        allRows.clear();
        if (!file.exists()) return;
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(
                new FileInputStream(file), "UTF-8"));
            String line;
            boolean headerSkipped = false;
            while ((line = br.readLine()) != null) {
                // The first line is always skipped as the header, even when it is blank, and this
                // happens before the blank-line check.
                if (!headerSkipped) { headerSkipped = true; continue; }
                if (line.trim().isEmpty()) continue;
                // Remove BOM if present
                if (line.startsWith("\uFEFF")) line = line.substring(1);
                // The -1 limit keeps trailing empty fields, so "a;b;;" gives four fields and the
                // last columns stay positioned.
                String[] parts = line.split(";", -1);
                // Every stored row is padded or cut to exactly 8 trimmed, non-null strings; the
                // rest of the class relies on this when it calls isEmpty and endsWith without null
                // checks.
                String[] row = new String[8];
                for (int i = 0; i < 8; i++)
                    row[i] = i < parts.length ? parts[i].trim() : "";
                allRows.add(row);
            }
            br.close();
            // Sizes are measured once per load, not on each repaint or filter change.
            computeSizes();
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this,
                "Erreur de lecture du TSV : " + ex.getMessage(),
                "Erreur de fichier", JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Reads the size of each project file once and computes the 1/3–2/3 complexity thresholds. */
    private void computeSizes() {
        allRowSizes = new long[allRows.size()];
        List<Long> nonZero = new ArrayList<>();
        for (int i = 0; i < allRows.size(); i++) {
            String prj = allRows.get(i)[C_PRJ];
            if (prj.isEmpty()) continue;
            // Project files are looked up in the proj directory relative to the working directory.
            File f = new File("proj" + File.separator + prj);
            allRowSizes[i] = f.exists() ? f.length() : 0;
            if (allRowSizes[i] > 0) nonZero.add(allRowSizes[i]);
        }
        // With fewer than three known sizes no thirds can be formed, so both thresholds go back to
        // 0 and every level shows blank in grey.
        if (nonZero.size() < 3) { threshLow = 0; threshHigh = 0; return; }
        Collections.sort(nonZero);
        // Thresholds are the last values of the first and second thirds of the sorted sizes.
        // Example: sizes 10,20,30,40,50,60 give n=6, threshLow = element 1 = 20 and threshHigh =
        // element 3 = 40, so 10,20 → ●, 30,40 → ●●, 50,60 → ●●●.
        threshLow  = nonZero.get((nonZero.size() - 1) / 3);
        threshHigh = nonZero.get((2 * nonZero.size() - 1) / 3);
    }

    /** Returns ● / ●● / ●●● (or empty string) for a given project file size. */
    private String levelStars(long size) {
        // Example with threshLow 20 and threshHigh 40: 15 gives ●, 40 gives ●●, 41 gives ●●●, and
        // 0 (no file) gives an empty cell.
        if (size <= 0 || threshLow == 0) return "";
        if (size <= threshLow)  return "●";
        if (size <= threshHigh) return "●●";
        return "●●●";
    }

    /** Returns the display color for a given project file size. */
    private Color levelColor(long size) {
        // Uses the same boundaries as levelStars, so a cell's stars and its colour always agree.
        if (size <= 0 || threshLow == 0) return Color.GRAY;
        if (size <= threshLow)  return new Color(0x1565C0); // blue — simple
        if (size <= threshHigh) return new Color(0x2E7D32); // green
        return new Color(0xC62828);                         // red — complex
    }

    /** Returns the file size for a row identified by its index in allRows. */
    private long sizeForAllRowIndex(int allRowIndex) {
        // A bad index such as -1 returns 0, which later shows as no level, instead of throwing.
        if (allRowIndex < 0 || allRowIndex >= allRowSizes.length) return 0;
        return allRowSizes[allRowIndex];
    }

    /**
     * Replaces the combo items with "Tout" and each distinct non-empty type in order of first
     * appearance, then selects the earlier choice again if it is still in the list.
     */
    private void refreshTypeCombo() {
        String current = (String) cmbType.getSelectedItem();
        // Temporarily remove listeners
        ActionListener[] listeners = cmbType.getActionListeners();
        // Without this, removeAllItems and addItem would each fire applyFilters while the list is
        // only half rebuilt.
        for (ActionListener al : listeners)
            cmbType.removeActionListener(al);
        cmbType.removeAllItems();
        cmbType.addItem("Tout");
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < allRows.size(); i++) {
            String t = allRows.get(i)[C_TYPE];
            if (t != null && !t.isEmpty() && !seen.contains(t)) {
                seen.add(t);
                cmbType.addItem(t);
            }
        }
        // Re-add listeners
        for (ActionListener al : listeners)
            cmbType.addActionListener(al);
        if (current != null) {
            for (int i = 0; i < cmbType.getItemCount(); i++) {
                if (current.equals(cmbType.getItemAt(i))) {
                    // Done after the listeners are back, so this selection refilters the table; if
                    // the old type is gone, the first item, "Tout", remains selected.
                    cmbType.setSelectedItem(current); break;
                }
            }
        }
    }

    /**
     * Rebuilds filteredRows, filteredIndices and the table model together, so the three stay the
     * same length and order, then clears the details because the rebuild drops the selection.
     */
    private void applyFilters() {
        String search  = txtSearch.getText().trim().toLowerCase();
        String typeFilter = (String) cmbType.getSelectedItem();
        boolean availOnly = chkAvailableOnly.isSelected();

        filteredRows.clear();
        filteredIndices.clear();
        for (int fi = 0; fi < allRows.size(); fi++) {
            String[] row = allRows.get(fi);
            // Type filter
            if (!"Tout".equals(typeFilter) && !typeFilter.equals(row[C_TYPE])) continue;
            // Available only
            if (availOnly && row[C_PRJ].isEmpty()) continue;
            // Search
            if (!search.isEmpty()) {
                // The search is case-insensitive and looks only at the label, not at the reference
                // or project columns.
                if (!row[C_LABEL].toLowerCase().contains(search))
                    continue;
            }
            filteredRows.add(row);
            filteredIndices.add(fi);
        }

        // Rebuild table
        tableModel.setRowCount(0);
        for (int fi = 0; fi < filteredRows.size(); fi++) {
            String[] r = filteredRows.get(fi);
            int allIdx = filteredIndices.get(fi);
            Object[] tableRow = new Object[TABLE_COLS.length];
            // The one -1 entry in COL_MAP, the level column, gets computed stars; every other
            // column is copied straight from the row.
            for (int i = 0; i < COL_MAP.length; i++)
                tableRow[i] = COL_MAP[i] == -1
                    ? levelStars(sizeForAllRowIndex(allIdx))
                    : r[COL_MAP[i]];
            tableModel.addRow(tableRow);
        }
        lblCount.setText(filteredRows.size() + " modèle"
            + (filteredRows.size() != 1 ? "s" : "")
            + " (sur " + allRows.size() + " au total)");
        // The old selection is gone after the rebuild, so buttons and linkedPageUrl must not stay
        // tied to a row that may no longer be shown.
        clearDetail();
    }

    // ── Detail panel ──────────────────────────────────────────────────────

    private void updateDetail() {
        int row = selectedModelRow();
        if (row < 0 || row >= filteredRows.size()) { clearDetail(); return; }
        String[] r = filteredRows.get(row);
        int allIdx = row < filteredIndices.size() ? filteredIndices.get(row) : -1;
        long sz = sizeForAllRowIndex(allIdx);
        String stars = levelStars(sz);
        // Example: 2048 bytes shows as "(3 kB)" and 100 bytes as "(1 kB)", because integer
        // division by 1024 is followed by adding 1.
        String sizeKb = sz > 0 ? " (" + (sz / 1024 + 1) + " kB)" : "";

        lblDetailLevel.setText(stars.isEmpty() ? "—" : stars + sizeKb);
        lblDetailLevel.setForeground(sz > 0 ? levelColor(sz) : Color.GRAY);
        lblDetailLevel.setFont(new Font("Dialog", Font.BOLD, 11));
        lblDetailLabel.setText(truncate(r[C_LABEL], 38));
        lblDetailRef.setText(r[C_REF].isEmpty() ? "—" : r[C_REF]);
        lblDetailPrj.setText(r[C_PRJ].isEmpty() ? "—" : r[C_PRJ]);
        lblDetailDia.setText(r[C_DIA].isEmpty() ? "—" : r[C_DIA]);
        lblDetailStr.setText(r[C_STR].isEmpty() ? "—" : r[C_STR]);
        lblDetailCycle.setText(r[C_CYCLE].isEmpty() ? "—" : r[C_CYCLE]);
        String status = r[C_REMARKS].replace("\"","").trim();
        lblDetailStatus.setText(status.isEmpty() ? "—" : truncate(status, 38));
        lblDetailStatus.setForeground(Color.DARK_GRAY);

        // Suggestions
        txtSuggestions.setText(buildSuggestions(r));
        txtSuggestions.setCaretPosition(0);

        // Buttons
        // linkedPageUrl is kept for openGuidedExploration, which reads it later instead of parsing
        // again.
        String[] msg = parseMessage(r[C_REMARKS]);
        // Only a plain .html value counts as a guided exploration; remarks holding a "message:"
        // use the linked-page path, even when their link ends in .html.
        boolean hasED = r[C_REMARKS].endsWith(".html") && msg == null;
        linkedPageUrl = (msg != null && msg[1] != null) ? msg[1] : null;

        if (hasED) {
            btnOpenED.setEnabled(true);
            btnOpenED.setText("Ouvrir l'exploration dirigée");
        } else if (linkedPageUrl != null) {
            btnOpenED.setEnabled(true);
            btnOpenED.setText("Ouvrir la page liée");
        } else {
            btnOpenED.setEnabled(false);
            btnOpenED.setText("Ouvrir l'exploration dirigée");
        }
        boolean hasPrj = !r[C_PRJ].isEmpty();
        btnLoadThopt.setEnabled(hasPrj);
        btnStar.setEnabled(hasPrj);
        // The favourite state is read again on each selection, so the button shows whether this
        // project is already a favourite.
        if (hasPrj) {
            boolean isFav = favorites.isFavorite(r[C_PRJ]);
            btnStar.setText(isFav ? "Retirer des favoris" : "Ajouter aux favoris");
            btnStar.setBackground(isFav ? COLOR_WARN : new Color(0xF9A825));
        }
    }

    /**
     * Puts every detail field and button back in its no-selection state, including linkedPageUrl,
     * which openGuidedExploration reads.
     */
    private void clearDetail() {
        lblDetailLevel.setText("—");
        lblDetailLabel.setText("—");
        lblDetailRef.setText("—");
        lblDetailPrj.setText("—");
        lblDetailDia.setText("—");
        lblDetailStr.setText("—");
        lblDetailCycle.setText("—");
        lblDetailStatus.setText("—");
        lblDetailStatus.setForeground(Color.BLACK);
        btnOpenED.setEnabled(false);
        btnOpenED.setText("Ouvrir l'exploration dirigée");
        linkedPageUrl = null;
        btnLoadThopt.setEnabled(false);
        btnStar.setEnabled(false);
        btnStar.setText("Ajouter aux favoris");
        btnStar.setBackground(new Color(0xF9A825));
        txtSuggestions.setText("Sélectionnez un modèle pour voir les activités suggérées.");
    }

    // ── Actions ───────────────────────────────────────────────────────────

    private void loadIntoThermoptim() {
        int row = selectedModelRow();
        if (row < 0) return;
        String[] r = filteredRows.get(row);
        if (r[C_PRJ].isEmpty()) {
            JOptionPane.showMessageDialog(this,
                "Aucun fichier de projet défini pour ce modèle.",
                "Pas de projet", JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (proj == null) {
            proj = new ProjetThopt();
            proj.show();
            proj.openEditor();
            // ThermoptimPanneauResume is created lazily by showSummaryPanel()
        }
        String currentDir = System.getProperty("user.dir");
        // The loader receives, in this order, project file, diagram, working directory and the
        // "noTest" flag.
        String[] args = { r[C_PRJ], r[C_DIA], currentDir, "noTest" };
        proj.loadSelection(args);
        history.record(r);
        if (summary != null)
            summary.attach(proj, r[C_LABEL]);
    }

    /**
     * Uses the same test as updateDetail to decide between the base-address page and the stored
     * linkedPageUrl, so the action matches the button label.
     */
    private void openGuidedExploration() {
        int row = selectedModelRow();
        if (row < 0) return;
        String ref = filteredRows.get(row)[C_REMARKS];
        // A message whose link ends in .html opens that link, not the base address joined to it.
        if (ref.endsWith(".html") && parseMessage(ref) == null) {
            openBrowser(URL_ED_BASE + ref);
        } else if (linkedPageUrl != null) {
            openBrowser(linkedPageUrl);
        }
    }

    private void toggleFavorite() {
        int row = selectedModelRow();
        if (row < 0 || row >= filteredRows.size()) return;
        String[] r = filteredRows.get(row);
        // The toggle's return value gives the new state, which the button text and colour then
        // show.
        boolean nowFav = favorites.toggle(r);
        btnStar.setText(nowFav ? "Retirer des favoris" : "Ajouter aux favoris");
        btnStar.setBackground(nowFav ? COLOR_WARN : new Color(0xF9A825));
        // Repaints so the renderer, which asks favorites on each paint, recolours the row.
        table.repaint(); // colour the row
    }

    /**
     * Shows the favourites dialog and reads its choice once setVisible returns; a null entry means
     * nothing was picked.
     */
    private void afficherFavoris() {
        BoiteDialogueFavoris dlg = new BoiteDialogueFavoris(this, favorites);
        dlg.setVisible(true);
        GestionnaireFavoris.Entry entry = dlg.getSelectedEntry();
        if (entry == null) return;
        // Try to select the row in the main table first
        for (int i = 0; i < filteredRows.size(); i++) {
            if (filteredRows.get(i)[C_PRJ].equals(entry.prj)) {
                // The loop index is a model index, so it is converted to the view index, which
                // selection and scrolling need under sorting.
                int viewIdx = table.convertRowIndexToView(i);
                table.setRowSelectionInterval(viewIdx, viewIdx);
                table.scrollRectToVisible(table.getCellRect(viewIdx, 0, true));
                loadIntoThermoptim();
                return;
            }
        }
        // Row not in model list — open directly from stored data
        if (proj == null) {
            proj = new ProjetThopt();
            proj.show();
            proj.openEditor();
        }
        String cwd = System.getProperty("user.dir");
        String[] args = { entry.prj, entry.dia, cwd, "noTest" };
        proj.loadSelection(args);
        // Builds an 8-column row of empty strings with only the known fields set, matching the
        // shape of the rows from loadTsv.
        String[] newRow = new String[8];
        for (int i = 0; i < 8; i++) newRow[i] = "";
        newRow[C_PRJ] = entry.prj; newRow[C_DIA] = entry.dia;
        newRow[C_LABEL] = entry.label; newRow[C_TYPE] = entry.type;
        history.record(newRow);
        if (summary != null)
            summary.attach(proj, entry.label);
    }

    /**
     * Creates the summary window on first use and attaches the current project under the newest
     * history label before bringing the window to the front.
     */
    private void showSummaryPanel() {
        if (summary == null)
            summary = new ThermoptimPanneauResume(this);
        // With no project loaded yet, the window is shown without attaching anything; else it
        // names the model last loaded (newest history entry).
        if (proj != null)
            summary.attach(proj, history.getEntries().get(0).label);
        summary.setVisible(true);
        summary.toFront();
    }

    /**
     * Offers the history entries in a choice dialog with the first one preselected, then loads the
     * choice the same way afficherFavoris does.
     */
    private void showRecentHistory() {
        List<RecentHistory.Entry> entries = history.getEntries();
        if (entries.isEmpty()) {
            JOptionPane.showMessageDialog(this,
                "Aucun modèle n'a encore été ouvert.",
                "Historique récent", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        Object[] items = entries.toArray();
        // A cancelled dialog returns null; otherwise the result is one of the entries, so the cast
        // holds.
        RecentHistory.Entry sel = (RecentHistory.Entry) JOptionPane.showInputDialog(
            this, "Sélectionnez un modèle à recharger :", "Ouverts récemment",
            JOptionPane.PLAIN_MESSAGE, null, items, items[0]);
        if (sel == null) return;
        // Try to select the row in the main table first
        for (int i = 0; i < filteredRows.size(); i++) {
            if (filteredRows.get(i)[C_PRJ].equals(sel.prj)) {
                int viewIdx = table.convertRowIndexToView(i);
                table.setRowSelectionInterval(viewIdx, viewIdx);
                table.scrollRectToVisible(table.getCellRect(viewIdx, 0, true));
                loadIntoThermoptim();
                return;
            }
        }
        // Row not in model list — open directly from stored data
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
        newRow[C_PRJ] = sel.prj; newRow[C_DIA] = sel.dia;
        newRow[C_LABEL] = sel.label; newRow[C_TYPE] = sel.type;
        history.record(newRow);
        if (summary != null)
            summary.attach(proj, sel.label);
    }

    private void ouvrirEditeurTSV() {
        // Opens the editor on the same relative file path that the constructor loads.
        EditeurTSV dlg = new EditeurTSV(this, "console/modelesThopt.tsv", "fr");
        dlg.setVisible(true);
    }

    /**
     * Any failure, whether from a bad URI or from a desktop that cannot browse, ends in an error
     * dialog that shows the URL.
     */
    private void openBrowser(String url) {
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this,
                "Impossible d'ouvrir le navigateur.\nURL : " + url,
                "Erreur navigateur", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Loads a chosen file in the same order as the constructor: rows and sizes first, then types,
     * then filters.
     */
    private void chooseTsv() {
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle("Sélectionner un fichier TSV");
        fc.setFileFilter(new FileNameExtensionFilter("Fichiers TSV (*.tsv, *.csv)", "tsv", "csv"));
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            loadTsv(fc.getSelectedFile());
            refreshTypeCombo();
            applyFilters();
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    private int selectedModelRow() {
        // Returns -1 when nothing is selected; any other result is a model index into
        // filteredRows.
        int viewRow = table.getSelectedRow();
        if (viewRow < 0) return -1;
        return table.convertRowIndexToModel(viewRow);
    }

    private static String truncate(String s, int max) {
        if (s == null) return "";
        // Example: with max 38, a 40-character string becomes its first 37 characters followed by
        // "…", 38 characters in all.
        return s.length() <= max ? s : s.substring(0, max - 1) + "…";
    }

    // ── Entry point ───────────────────────────────────────────────────────

    public static void main(String[] args) {
        try {
            // Set before any component is created so every widget uses the cross-platform look; a
            // failure keeps the default look.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception ignored) {}
        try {
            File fich = new File("output.txt");
            // Old logs are deleted first, so the append-mode streams below start on empty files.
            fich.delete();
            fich = new File("error.txt");
            fich.delete();
            // From here on, standard output and errors go to these files in the working directory,
            // not to the console.
            System.setOut(new PrintStream(new FileOutputStream("output.txt", true)));
            System.setErr(new PrintStream(new FileOutputStream("error.txt", true)));
        } catch (SecurityException sexception) {
            sexception.printStackTrace();
            String msg = "Erreur lors de la suppression des fichiers de log. Vérifiez vos droits d'accès";
            msg += "\nou installez le pack d'accès sécurité Thermoptim.";
            JOptionPane.showMessageDialog(new Frame(), msg);
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        }
        // The window is built and shown on the event dispatch thread, as Swing requires.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new ConsoleThermoptim().setVisible(true);
            }
        });
    }
}
