/*
 * Shows a resizable window with two read-only tables that summarise the points and processes of an
 * attached ProjetThopt. attach stores the project and calls refresh. refresh walks getPointList
 * and getProcessList, reads each element's property vector through getProperties and formats
 * chosen indices into string rows, then swaps those rows into the table models on the event
 * thread. A repeating Swing timer started in the constructor calls refresh every REFRESH_MS while
 * the window is visible and a project is attached, and detach clears the shared proj field and
 * both models. Double-clicking a row hands a type tag and the row's name back to the project
 * through displayComponent.
 */
package pilot;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * ThermoptimPanneauResume.java
 *
 * Panneau de synthèse Thermoptim générique pour tout exemple étudié dans le cadre du pilot.
 *
 * - Tableau Points (fluide, T, P, h, s)
 * - Tableau Transfos (type, amont, aval, débit, Δh)
 *
 * Le panneau se rafraîchit automatiquement toutes les 2 s si visible + projet attaché.
 * On peut forcer le rafraîchissement avec le bouton "Actualiser".
 * Un double-clic sur une ligne ouvre l'élément dans Thermoptim.
 */
public class ThermoptimPanneauResume extends JFrame {

    /**
     * Timer period in milliseconds; the status text divides it by 1000 with integer division, so
     * 2000 shows as 2 s and 2500 would also show as 2 s.
     */
    private static final int    REFRESH_MS    = 2000;
    /**
     * Colours the title bar, the Points border title and the Points header cells; its darker shade
     * also draws the lower and right edge of every header cell in both tables.
     */
    private static final Color  COLOR_HEADER  = new Color(0x1A3A5C);
    private static final Color  COLOR_HEADER2 = new Color(0x2E4A6A);
    private static final Color  COLOR_BG      = new Color(0xF5F7FA);
    /**
     * Background of odd-numbered unselected rows; even rows are white.
     */
    private static final Color  GRAY_ROW      = new Color(0xF0F0F0);

    // ── État ──────────────────────────────────────────────────────────────

    private ProjetThopt     proj        = null;

    // ── Widgets ───────────────────────────────────────────────────────────

    private JLabel                    lblTitle;
    private JLabel                    lblStatus;
    private JTable                    tablePoints;
    private DefaultTableModel         modelPoints;
    private JTable                    tableProcs;
    private DefaultTableModel         modelProcs;
    /**
     * Started by the constructor and stopped only in dispose; hiding the window leaves it ticking,
     * but each tick then does nothing.
     */
    private Timer                     autoRefreshTimer;

    // ── Définitions colonnes ───────────────────────────────────────────────

    private static final String[] COL_POINTS = {
        "Point", "Fluide", "T (K)", "T (°C)", "P (bar)", "h (kJ/kg)", "s (kJ/kg.K)"
    };

    /**
     * Column order matches the arrays built in buildProcRows; column 0 must hold the process name
     * because the double-click handler reads it back from there.
     */
    private static final String[] COL_PROCS  = {
        "Transfo", "Type", "Amont", "Aval", "Débit (kg/s)", "Δh (kJ/kg)"
    };

    // ══════════════════════════════════════════════════════════════════════
    // Construction
    // ══════════════════════════════════════════════════════════════════════

    /**
     * Constructeur principal.
     *
     * @param owner frame parente (ou null)
     */
    public ThermoptimPanneauResume(Frame owner) {
        super("Thermoptim — Synthèse");
        // Closing only hides the frame, so the instance, its models and its timer survive until
        // the next setVisible(true).
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setSize(760, 560);
        setMinimumSize(new Dimension(600, 400));

        if (owner != null) {
            // Positionner à droite de la fenêtre parente
            Point p = owner.getLocationOnScreen();
            // The owner must be showing on screen, since getLocationOnScreen throws otherwise; the
            // frame opens 8 pixels right of the owner's right edge, level with its top.
            setLocation(p.x + owner.getWidth() + 8, p.y);
        }

        // buildUI must run before the timer starts and before attach, because refresh and the
        // timer handler use the labels and models it creates.
        buildUI();
        startAutoRefresh();
    }

    /**
     * Attacher un projet Thermoptim et lancer le premier affichage.
     *
     * @param proj         projet ThermOptim courant
     * @param exampleLabel étiquette de l'exemple (affichée en titre)
     */
    public void attach(ProjetThopt proj, String exampleLabel) {
        this.proj         = proj;

        // Labels longer than 55 characters keep their first 54 and gain an ellipsis; a null label
        // shows as empty.
        lblTitle.setText(truncate(exampleLabel, 55));
        // Fills the tables at once instead of waiting up to REFRESH_MS for the next tick; the
        // model update itself still lands later through invokeLater.
        refresh();
    }

    /**
     * Détacher le projet et vider les tableaux.
     */
    public void detach() {
        // Once proj is null, timer ticks skip refresh and double-clicks are ignored; the title
        // label keeps the last example label.
        this.proj         = null;
        modelPoints.setRowCount(0);
        modelProcs.setRowCount(0);
        lblStatus.setText("Aucun projet chargé.");
    }

    // ── Construction de l'interface ───────────────────────────────────────

    private void buildUI() {
        getContentPane().setBackground(COLOR_BG);
        setLayout(new BorderLayout(0, 0));

        // ── Barre de titre ─────────────────────────────────────────────
        JPanel header = new JPanel(new BorderLayout(8, 0));
        header.setBackground(COLOR_HEADER);
        header.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));

        JLabel heading = new JLabel("Etat des Points et Transfos");
        heading.setFont(new Font("Arial", Font.BOLD, 14));
        heading.setForeground(Color.WHITE);
        header.add(heading, BorderLayout.WEST);

        lblTitle = new JLabel("—");
        lblTitle.setFont(new Font("Arial", Font.ITALIC, 12));
        lblTitle.setForeground(new Color(0xBBD0E8));
        lblTitle.setHorizontalAlignment(SwingConstants.RIGHT);
        header.add(lblTitle, BorderLayout.CENTER);

        add(header, BorderLayout.NORTH);

        // ── SplitPane vertical : Points | Transfos ────────────────────
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                          buildPointsPanel(),
                                          buildProcsPanel());
        // Initial 250-pixel divider; a resize weight of 0.5 shares any later height change evenly
        // between the two tables.
        split.setDividerLocation(250);
        split.setResizeWeight(0.5);
        split.setBorder(null);
        add(split, BorderLayout.CENTER);

        // ── Barre de statut + boutons ──────────────────────────────────
        JPanel bottom = new JPanel(new BorderLayout(8, 0));
        bottom.setBackground(COLOR_BG);
        bottom.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(0xCCCCCC)),
                BorderFactory.createEmptyBorder(6, 10, 6, 10)));

        lblStatus = new JLabel(
            "Actualisation toutes les " + (REFRESH_MS / 1000) + " s"
            + "  —  double-clic pour ouvrir dans Thermoptim");
        lblStatus.setFont(new Font("Arial", Font.ITALIC, 11));
        lblStatus.setForeground(Color.GRAY);
        bottom.add(lblStatus, BorderLayout.WEST);

        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
        btnPanel.setOpaque(false);

        JButton btnRefresh = new JButton("Actualiser");
        btnRefresh.setFont(new Font("Arial", Font.PLAIN, 11));
        btnRefresh.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { refresh(); }
        });
        btnPanel.add(btnRefresh);

        JButton btnClose = new JButton("Fermer");
        btnClose.setFont(new Font("Arial", Font.PLAIN, 11));
        btnClose.addActionListener(new ActionListener() {
            // Hides rather than disposes, matching HIDE_ON_CLOSE, so the timer keeps running but
            // stays idle.
            public void actionPerformed(ActionEvent e) { setVisible(false); }
        });
        btnPanel.add(btnClose);

        bottom.add(btnPanel, BorderLayout.EAST);
        add(bottom, BorderLayout.SOUTH);
    }

    private JPanel buildPointsPanel() {
        JPanel p = new JPanel(new BorderLayout());
        p.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(0xCCCCCC)),
            "Points", TitledBorder.LEFT, TitledBorder.TOP,
            new Font("Arial", Font.BOLD, 12), COLOR_HEADER));

        modelPoints = new DefaultTableModel(COL_POINTS, 0) {
            public boolean isCellEditable(int r, int c) { return false; }
        };
        // Seven widths, one per COL_POINTS entry; makeTable looks up columns by index in this
        // array, so an array longer than the column count would fail on a missing column.
        tablePoints = makeTable(modelPoints, new int[]{110, 80, 72, 72, 72, 85, 90}, true);
        tablePoints.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && proj != null) {
                    // With no sorter or filter installed, the view row index equals the model row
                    // index, so it can address modelPoints directly; the first click of the
                    // double-click has already selected the row.
                    int row = tablePoints.getSelectedRow();
                    if (row >= 0) {
                        String name = (String) modelPoints.getValueAt(row, 0);
                        // The request is a two-element vector: the element kind first, then its
                        // name.
                        Vector v = new Vector();
                        v.addElement("point");
                        v.addElement(name);
                        proj.displayComponent(v);
                    }
                }
            }
        });

        p.add(new JScrollPane(tablePoints), BorderLayout.CENTER);
        return p;
    }

    private JPanel buildProcsPanel() {
        JPanel p = new JPanel(new BorderLayout());
        p.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(0xCCCCCC)),
            "Transfos", TitledBorder.LEFT, TitledBorder.TOP,
            new Font("Arial", Font.BOLD, 12), COLOR_HEADER2));

        modelProcs = new DefaultTableModel(COL_PROCS, 0) {
            public boolean isCellEditable(int r, int c) { return false; }
        };
        tableProcs = makeTable(modelProcs, new int[]{130, 90, 100, 100, 90, 90}, false);
        tableProcs.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && proj != null) {
                    int row = tableProcs.getSelectedRow();
                    if (row >= 0) {
                        String name = (String) modelProcs.getValueAt(row, 0);
                        Vector v = new Vector();
                        // Same request shape as the Points table, tagged "process" instead.
                        v.addElement("process");
                        v.addElement(name);
                        proj.displayComponent(v);
                    }
                }
            }
        });

        p.add(new JScrollPane(tableProcs), BorderLayout.CENTER);
        return p;
    }

    /**
     * Factory de JTable avec style commun.
     */
    private JTable makeTable(DefaultTableModel model, int[] widths, final boolean isPoints) {
        JTable t = new JTable(model);
        t.setFont(new Font("Monospaced", Font.PLAIN, 12));
        t.setRowHeight(20);
        t.setGridColor(new Color(0xDDDDDD));
        t.setShowGrid(true);
        // Columns keep the preferred widths set below, and a horizontal scroll bar appears when
        // their total exceeds the viewport.
        t.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        t.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Keeping columns in place ensures that the view column index tested by the renderers
        // matches the model column.
        t.getTableHeader().setReorderingAllowed(false);

        for (int i = 0; i < widths.length; i++) {
            t.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
        }

        // En-tête coloré
        t.getTableHeader().setDefaultRenderer(new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable tbl, Object val,
                    boolean sel, boolean foc, int row, int col) {
                // A fresh label is built for each header cell, so no setting carries between
                // columns; isPoints picks each table's header colour.
                JLabel lbl = new JLabel(val == null ? "" : val.toString());
                lbl.setFont(new Font("Arial", Font.BOLD, 11));
                lbl.setOpaque(true);
                lbl.setBackground(isPoints ? COLOR_HEADER : COLOR_HEADER2);
                lbl.setForeground(Color.WHITE);
                lbl.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createMatteBorder(0, 0, 1, 1, COLOR_HEADER.darker()),
                    BorderFactory.createEmptyBorder(3, 6, 3, 6)));
                // Columns from index 2 on are right-aligned in both tables, which in Transfos also
                // covers the Amont and Aval name columns.
                lbl.setHorizontalAlignment(col >= 2 ? SwingConstants.RIGHT : SwingConstants.LEFT);
                return lbl;
            }
        });

        // Lignes alternées
        t.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable tbl, Object val,
                    boolean sel, boolean foc, int row, int col) {
                // The superclass returns this same renderer instance, already coloured for
                // selection when sel is true; only unselected cells get the striped background.
                Component c = super.getTableCellRendererComponent(tbl, val, sel, foc, row, col);
                if (!sel) {
                    c.setBackground(row % 2 == 0 ? Color.WHITE : GRAY_ROW);
                    c.setForeground(Color.BLACK);
                }
                // Alignment and padding are set on every call because one renderer instance paints
                // all cells and would otherwise keep the previous cell's setting.
                setHorizontalAlignment(col >= 2 ? SwingConstants.RIGHT : SwingConstants.LEFT);
                setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 6));
                return c;
            }
        });

        t.setToolTipText("Double-click to open in Thermoptim");
        return t;
    }

    // ══════════════════════════════════════════════════════════════════════
    // Rafraîchissement
    // ══════════════════════════════════════════════════════════════════════

    /**
     * Relit toutes les propriétés ThermOptim et remplit les tableaux.
     * La mise à jour des tableaux passe par SwingUtilities.invokeLater.
     */
    void refresh() {
        // Without a project there is nothing to read, and the tables keep whatever they last
        // showed.
        if (proj == null) return;

        try {
            // Rows are read from the project here on the calling thread, and only the finished
            // lists are passed to the Swing queue.
            final List<Object[]> pointRows = buildPointRows();
            final List<Object[]> procRows  = buildProcRows();

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Nothing to show once detach() has run since this refresh.
                    if (proj == null) return;
                    // Tableau des points
                    modelPoints.setRowCount(0);
                    for (int i = 0; i < pointRows.size(); i++) {
                        modelPoints.addRow(pointRows.get(i));
                    }
                    // Tableau des transfos
                    modelProcs.setRowCount(0);
                    for (int i = 0; i < procRows.size(); i++) {
                        modelProcs.addRow(procRows.get(i));
                    }
                    // Statut
                    lblStatus.setText(pointRows.size() + " point(s), "
                        + procRows.size() + " transfo(s)"
                        + "  —  dernière actualisation : " + currentTime()
                        + "  —  double-clic pour ouvrir");
                }
            });
        } catch (Exception ex) {
            // Any exception from reading the project leaves both tables unchanged and shows its
            // message in the status bar instead.
            lblStatus.setText("Erreur d'actualisation : " + ex.getMessage());
        }
    }

    /**
     * Construit les lignes du tableau Points depuis getProperties("point").
     * Indices utilisés :
     *   1=substance  2=T(K)  3=P(bar)  7=h  8=s
     */
    private List<Object[]> buildPointRows() {
        List<Object[]> rows = new ArrayList<Object[]>();
        String[] names = proj.getPointList();
        // A null name list gives an empty table rather than an error.
        if (names == null) return rows;

        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            String[] args = { "point", name };
            Vector props = proj.getProperties(args);
            // Elements whose vector is null or shorter than 8 are skipped; a vector of exactly 8
            // entries passes, but index 8 is then out of range, so its s column shows the dash.
            if (props == null || props.size() < 8) continue;

            String subst = safeStr(props, 1);
            double tK    = safeDouble(props, 2);
            String tKStr = formatVal(tK);
            // Celsius is derived from Kelvin, so 373.15 K gives 100.00; a NaN temperature stays
            // NaN, and both columns show the dash.
            String tCStr = formatVal(tK - 273.15);
            String P     = formatVal(safeDouble(props, 3));
            String h     = formatVal(safeDouble(props, 7));
            String s     = formatVal(safeDouble(props, 8));

            rows.add(new Object[]{ name, subst, tKStr, tCStr, P, h, s });
        }
        return rows;
    }

    /**
     * Construit les lignes du tableau Transfos depuis getProperties("process").
     * Indices utilisés :
     *   0=type  1=amont  2=aval  3=débit  4=Dh
     */
    private List<Object[]> buildProcRows() {
        List<Object[]> rows = new ArrayList<Object[]>();
        String[] names = proj.getProcessList();
        if (names == null) return rows;

        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            String[] args = { "process", name };
            Vector props = proj.getProperties(args);
            // Five entries cover indices 0 to 4 read below; any shorter vector drops the process
            // from the table.
            if (props == null || props.size() < 5) continue;

            String type    = safeStr(props, 0);
            String pIn     = safeStr(props, 1);
            String pOut    = safeStr(props, 2);
            String flow    = formatVal(safeDouble(props, 3));
            String dh      = formatVal(safeDouble(props, 4));

            rows.add(new Object[]{ name, type, pIn, pOut, flow, dh });
        }
        return rows;
    }

    // ── Timer d'auto-rafraîchissement ─────────────────────────────────────

    private void startAutoRefresh() {
        autoRefreshTimer = new Timer(REFRESH_MS, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Swing timers fire on the event thread, so this check and refresh run there; a
                // hidden window or a detached panel skips the tick.
                if (ThermoptimPanneauResume.this.isVisible() && proj != null) {
                    refresh();
                }
            }
        });
        autoRefreshTimer.setRepeats(true);
        autoRefreshTimer.start();
    }

    @Override
    public void dispose() {
        // The repeating timer is stopped only here; while it runs, it keeps firing and refers back
        // to this frame.
        if (autoRefreshTimer != null) autoRefreshTimer.stop();
        super.dispose();
    }

    // ══════════════════════════════════════════════════════════════════════
    // Utilitaires
    // ══════════════════════════════════════════════════════════════════════

    private static String safeStr(Vector v, int idx) {
        // A missing index or a null entry gives an empty cell; any other value is shown through
        // toString.
        if (idx >= v.size() || v.get(idx) == null) return "";
        return v.get(idx).toString();
    }

    private static double safeDouble(Vector v, int idx) {
        if (idx >= v.size() || v.get(idx) == null) return Double.NaN;
        // Only Double entries are read; any other type, such as a String or Float, fails the cast
        // and yields NaN, which formatVal shows as a dash.
        try { return ((Double) v.get(idx)).doubleValue(); } catch (Exception e) { return Double.NaN; }
    }

    private static String formatVal(double d) {
        if (Double.isNaN(d)) return "—";
        // Precision drops as magnitude grows: 12345.6 gives 12346, 1234.56 gives 1234.6 and 300.0
        // gives 300.00. String.format uses the default locale, so the decimal separator may be a
        // comma.
        if (Math.abs(d) >= 10000) return String.format("%.0f", d);
        if (Math.abs(d) >= 1000)  return String.format("%.1f", d);
        return String.format("%.2f", d);
    }

    private static String currentTime() {
        // A new formatter is built on each call; it gives wall-clock time as hours, minutes and
        // seconds on a 24-hour clock.
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    private static String truncate(String s, int max) {
        if (s == null) return "";
        // The result is at most max characters: max minus 1 characters are kept, plus one
        // ellipsis. A 60-character string with max 55 keeps 54. max must be at least 1 for
        // substring to accept the end index.
        return s.length() <= max ? s : s.substring(0, max - 1) + "…";
    }
}
