/*
 * Shows a floating Swing window with two read-only tables, one for the points and one for the
 * processes of a ProjetThopt. attach stores the project and fills both tables at once. A Swing
 * timer started by the constructor repeats the fill every two seconds while the window is visible
 * and a project is attached. Each refresh reads the name lists and a property vector per name,
 * formats the values into row arrays, then swaps the rows in on the event thread. Double-clicking
 * a row sends a (kind, name) vector to proj.displayComponent, detach clears the reference and
 * rows, and dispose stops the timer.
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
 * Floating window showing a summary of all points and processes
 * in the currently opened Thermoptim example.
 *
 * Usage in Pilot :
 *   ThermoptimSummaryPanel panel = new ThermoptimSummaryPanel(this);
 *   panel.attach(proj, exampleName);
 *   panel.setVisible(true);
 */
public class ThermoptimSummaryPanel extends JFrame {

    /** Timer period in milliseconds, also shown in seconds in the status bar. */
    private static final int    REFRESH_MS  = 2000;
    /**
     * COLOR_HEADER colours the Points title and table header, and its darker shade draws the
     * header cell borders of both tables; COLOR_HEADER2 colours the Processes panel.
     */
    private static final Color  COLOR_HEADER  = new Color(0x1A3A5C);
    private static final Color  COLOR_HEADER2 = new Color(0x2E4A6A);
    private static final Color  COLOR_BG      = new Color(0xF5F7FA);
    /**
     * Background of odd-numbered unselected rows; even rows stay white.
     */
    private static final Color  GRAY_ROW      = new Color(0xF0F0F0);

    /**
     * Null means detached; the timer, refresh, the queued table update and both double-click
     * handlers test it before touching the project.
     */
    private ProjetThopt proj = null;

    private JLabel lblTitle;
    private JLabel lblStatus;

    /**
     * Column 0 of each model holds the component name that the double-click handlers read back.
     */
    private JTable       tablePoints;
    private DefaultTableModel modelPoints;
    private JTable       tableProcs;
    private DefaultTableModel  modelProcs;

    private Timer autoRefreshTimer;

    /**
     * Row arrays built in buildPointRows must follow this order, and the width array passed to
     * makeTable has one entry per column.
     */
    private static final String[] COL_POINTS = {
        "Point", "Substance", "T (K)", "T (°C)", "P (bar)", "h (kJ/kg)", "s (kJ/kg.K)"
    };
    private static final String[] COL_PROCS = {
        "Process", "Type", "Upstream", "Downstream", "Flow (kg/s)", "Δh (kJ/kg)"
    };

    // --------------------------------------------------------
    // Constructor
    // --------------------------------------------------------
    public ThermoptimSummaryPanel(Frame owner) {
        super("Thermoptim — Summary");
        // Closing only hides the frame, so the same instance can be shown again; the timer keeps
        // ticking but skips refreshes while hidden.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        setSize(760, 560);
        setMinimumSize(new Dimension(600, 400));

        if (owner != null) {
            // getLocationOnScreen throws unless the owner is showing, so the owner must already be
            // on screen; the frame then sits 8 px to the right of it, top-aligned.
            Point p = owner.getLocationOnScreen();
            setLocation(p.x + owner.getWidth() + 8, p.y);
        }

        // buildUI creates the labels and models that refresh, attach and detach write to, so it
        // runs before the timer can fire.
        buildUI();
        startAutoRefresh();
    }

    // --------------------------------------------------------
    // Attach / detach
    // --------------------------------------------------------
    public void attach(ProjetThopt proj, String exampleLabel) {
        this.proj = proj;
        // Long labels are cut to 55 characters, e.g. a 60-character name becomes its first 54
        // characters plus an ellipsis.
        lblTitle.setText(truncate(exampleLabel, 55));
        // Fills the tables immediately instead of waiting up to one timer period.
        refresh();
    }

    public void detach() {
        this.proj = null;
        // Rows are cleared directly here; a refresh already queued on the event thread sees the
        // null project and does nothing.
        modelPoints.setRowCount(0);
        modelProcs.setRowCount(0);
        lblStatus.setText("No project loaded.");
    }

    // --------------------------------------------------------
    // Build UI
    // --------------------------------------------------------
    private void buildUI() {
        getContentPane().setBackground(COLOR_BG);
        setLayout(new BorderLayout(0, 0));

        // ── Header ────────────────────────────────────────────
        JPanel header = new JPanel(new BorderLayout(8, 0));
        header.setBackground(COLOR_HEADER);
        header.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));

        JLabel heading = new JLabel("State of Points & Processes");
        heading.setFont(new Font("Arial", Font.BOLD, 14));
        heading.setForeground(Color.WHITE);
        header.add(heading, BorderLayout.WEST);

        lblTitle = new JLabel("—");
        lblTitle.setFont(new Font("Arial", Font.ITALIC, 12));
        lblTitle.setForeground(new Color(0xBBD0E8));
        lblTitle.setHorizontalAlignment(SwingConstants.RIGHT);
        header.add(lblTitle, BorderLayout.CENTER);

        add(header, BorderLayout.NORTH);

        // ── Tables ────────────────────────────────────────────
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
            buildPointsPanel(), buildProcsPanel());
        // Starts at 250 px for the Points table; a weight of 0.5 shares any later resize equally
        // between the two tables.
        split.setDividerLocation(250);
        split.setResizeWeight(0.5);
        split.setBorder(null);
        add(split, BorderLayout.CENTER);

        // ── Bottom bar ────────────────────────────────────────
        JPanel bottom = new JPanel(new BorderLayout(8, 0));
        bottom.setBackground(COLOR_BG);
        bottom.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(0xCCCCCC)),
            BorderFactory.createEmptyBorder(6, 10, 6, 10)));

        // Integer division, so the label shows whole seconds: 2000 ms gives 2, and a period of
        // 2500 would also show 2.
        lblStatus = new JLabel("Auto-refresh every " + (REFRESH_MS / 1000)
            + " s  —  double-click to open in Thermoptim");
        lblStatus.setFont(new Font("Arial", Font.ITALIC, 11));
        lblStatus.setForeground(Color.GRAY);
        bottom.add(lblStatus, BorderLayout.WEST);

        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
        btnPanel.setOpaque(false);

        JButton btnRefresh = new JButton("Refresh now");
        btnRefresh.setFont(new Font("Arial", Font.PLAIN, 11));
        btnRefresh.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { refresh(); }
        });
        btnPanel.add(btnRefresh);

        JButton btnClose = new JButton("Close");
        btnClose.setFont(new Font("Arial", Font.PLAIN, 11));
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { setVisible(false); }
        });
        btnPanel.add(btnClose);

        bottom.add(btnPanel, BorderLayout.EAST);
        add(bottom, BorderLayout.SOUTH);
    }

    // --------------------------------------------------------
    // Build Points panel
    // --------------------------------------------------------
    private JPanel buildPointsPanel() {
        JPanel p = new JPanel(new BorderLayout());
        p.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(0xCCCCCC)),
            "Points",
            TitledBorder.LEFT, TitledBorder.TOP,
            new Font("Arial", Font.BOLD, 12),
            COLOR_HEADER));

        // Overriding isCellEditable makes every cell read-only.
        modelPoints = new DefaultTableModel(COL_POINTS, 0) {
            public boolean isCellEditable(int r, int c) { return false; }
        };
        tablePoints = makeTable(modelPoints, new int[]{110, 80, 72, 72, 72, 85, 90}, true);

        // Double-click → ouvre l'onglet du point dans Thermoptim
        tablePoints.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // The first click of a double-click has already selected the row; no sorter is
                // installed, so the selected view row is also the model row.
                if (e.getClickCount() == 2 && proj != null) {
                    int row = tablePoints.getSelectedRow();
                    if (row >= 0) {
                        String name = (String) modelPoints.getValueAt(row, 0);
                        // The request vector holds the kind first and the point name second.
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

    // --------------------------------------------------------
    // Build Processes panel
    // --------------------------------------------------------
    private JPanel buildProcsPanel() {
        JPanel p = new JPanel(new BorderLayout());
        p.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(0xCCCCCC)),
            "Processes",
            TitledBorder.LEFT, TitledBorder.TOP,
            new Font("Arial", Font.BOLD, 12),
            COLOR_HEADER2));

        modelProcs = new DefaultTableModel(COL_PROCS, 0) {
            public boolean isCellEditable(int r, int c) { return false; }
        };
        // Passing false gives this table COLOR_HEADER2 headers.
        tableProcs = makeTable(modelProcs, new int[]{130, 90, 100, 100, 90, 90}, false);

        // Double-click → ouvre l'onglet du processus dans Thermoptim
        tableProcs.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && proj != null) {
                    int row = tableProcs.getSelectedRow();
                    if (row >= 0) {
                        String name = (String) modelProcs.getValueAt(row, 0);
                        Vector v = new Vector();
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

    // --------------------------------------------------------
    // Make a styled table
    // --------------------------------------------------------
    private JTable makeTable(final DefaultTableModel model, int[] widths, final boolean isPoints) {
        final JTable t = new JTable(model);
        t.setFont(new Font("Monospaced", Font.PLAIN, 12));
        t.setRowHeight(20);
        t.setGridColor(new Color(0xDDDDDD));
        t.setShowGrid(true);
        // With auto-resize off the preferred widths below are kept, and wider content scrolls
        // horizontally inside the scroll pane.
        t.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        t.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Columns cannot be reordered, which keeps the view column index used by both renderers
        // for alignment in step with the model.
        t.getTableHeader().setReorderingAllowed(false);

        // Column widths
        for (int i = 0; i < widths.length; i++)
            t.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);

        // Header renderer
        t.getTableHeader().setDefaultRenderer(new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable tbl, Object val,
                    boolean sel, boolean foc, int row, int col) {
                // A fresh label is built for every header cell, so each gets its own colour and
                // border.
                JLabel lbl = new JLabel(val == null ? "" : val.toString());
                lbl.setFont(new Font("Arial", Font.BOLD, 11));
                lbl.setOpaque(true);
                lbl.setBackground(isPoints ? COLOR_HEADER : COLOR_HEADER2);
                lbl.setForeground(Color.WHITE);
                lbl.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createMatteBorder(0, 0, 1, 1, COLOR_HEADER.darker()),
                    BorderFactory.createEmptyBorder(3, 6, 3, 6)));
                // Columns from index 2 onward are right-aligned, matching the body cell renderer.
                lbl.setHorizontalAlignment(col >= 2
                    ? SwingConstants.RIGHT : SwingConstants.LEFT);
                return lbl;
            }
        });

        // Cell renderer : right-align numeric columns, alternate rows
        t.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable tbl, Object val,
                    boolean sel, boolean foc, int row, int col) {
                // DefaultTableCellRenderer returns itself, so the alignment and border set below
                // apply to the returned component; selected rows keep the selection colours it
                // chose.
                Component c = super.getTableCellRendererComponent(tbl, val, sel, foc, row, col);
                if (!sel) {
                    // Zebra striping by view row: row 0 white, row 1 gray, row 2 white, and so on.
                    c.setBackground(row % 2 == 0 ? Color.WHITE : GRAY_ROW);
                    c.setForeground(Color.BLACK);
                }
                setHorizontalAlignment(col >= 2 ? SwingConstants.RIGHT : SwingConstants.LEFT);
                setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 6));
                return c;
            }
        });

        t.setToolTipText("Double-click to open in Thermoptim");
        return t;
    }

    // --------------------------------------------------------
    // Refresh — read all points + processes
    // --------------------------------------------------------
    void refresh() {
        // Does nothing while detached, which also keeps the status line unchanged.
        if (proj == null) return;
        try {
            // Both lists are fully built from the project before the event-thread update is
            // queued, so the tables never show half a refresh.
            final List<Object[]> pointRows = buildPointRows();
            final List<Object[]> procRows  = buildProcRows();

            // The model update runs later on the event thread, after the current event finishes.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Nothing to show once detach() has run since this refresh.
                    if (proj == null) return;
                    modelPoints.setRowCount(0);
                    for (int i = 0; i < pointRows.size(); i++)
                        modelPoints.addRow(pointRows.get(i));

                    modelProcs.setRowCount(0);
                    for (int i = 0; i < procRows.size(); i++)
                        modelProcs.addRow(procRows.get(i));

                    lblStatus.setText(pointRows.size() + " point(s), "
                        + procRows.size() + " process(es)"
                        + "  —  last refresh: " + currentTime()
                        + "  —  double-click to open");
                }
            });

        } catch (Exception ex) {
            // Any exception while reading properties leaves the previous rows in place; a
            // message-less exception shows as "null".
            lblStatus.setText("Refresh error: " + ex.getMessage());
        }
    }

    // --------------------------------------------------------
    // Build point rows from proj.getProperties("point")
    // --------------------------------------------------------
    private List<Object[]> buildPointRows() {
        // Property vector layout for a point: index 1 substance, 2 temperature in K, 3 pressure, 7
        // enthalpy, 8 entropy.
        List<Object[]> rows = new ArrayList<Object[]>();
        String[] names = proj.getPointList();
        if (names == null) return rows;
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            String[] args = {"point", name};
            Vector props = proj.getProperties(args);
            // Names with missing or short vectors are skipped without notice; a vector of exactly
            // 8 elements still gives a row, with entropy shown as the dash.
            if (props == null || props.size() < 8) continue;
            String subst    = safeStr(props, 1);
            double tK       = safeDouble(props, 2);
            String tKStr    = formatVal(tK);
            // Celsius is derived, e.g. 300 K gives 26.85; an unreadable temperature stays NaN and
            // shows as the dash in both columns.
            String tCStr    = formatVal(tK - 273.15);
            String P        = formatVal(safeDouble(props, 3));
            String h        = formatVal(safeDouble(props, 7));
            String s        = formatVal(safeDouble(props, 8));
            rows.add(new Object[]{ name, subst, tKStr, tCStr, P, h, s });
        }
        return rows;
    }

    // --------------------------------------------------------
    // Build process rows from proj.getProperties("process")
    // --------------------------------------------------------
    private List<Object[]> buildProcRows() {
        List<Object[]> rows = new ArrayList<Object[]>();
        String[] names = proj.getProcessList();
        if (names == null) return rows;
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            String[] args = {"process", name};
            Vector props = proj.getProperties(args);
            // Process vector layout: index 0 type, 1 upstream, 2 downstream, 3 flow, 4 enthalpy
            // change.
            if (props == null || props.size() < 5) continue;
            String type      = safeStr(props, 0);
            String upstream  = safeStr(props, 1);
            String downstream= safeStr(props, 2);
            String flow      = formatVal(safeDouble(props, 3));
            String dh        = formatVal(safeDouble(props, 4));
            rows.add(new Object[]{ name, type, upstream, downstream, flow, dh });
        }
        return rows;
    }

    // --------------------------------------------------------
    // Auto-refresh timer
    // --------------------------------------------------------
    private void startAutoRefresh() {
        // A Swing timer fires on the event thread, so refresh and its table writes run there.
        autoRefreshTimer = new Timer(REFRESH_MS, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Ticks are skipped while the window is hidden or no project is attached.
                if (isVisible() && proj != null) refresh();
            }
        });
        autoRefreshTimer.setRepeats(true);
        autoRefreshTimer.start();
    }

    public void dispose() {
        // Stops the ticks so refresh is no longer called for a disposed window.
        if (autoRefreshTimer != null) autoRefreshTimer.stop();
        super.dispose();
    }

    // --------------------------------------------------------
    // Utilities
    // --------------------------------------------------------
    private static String safeStr(Vector v, int idx) {
        // An index past the end or a null element gives an empty string instead of throwing.
        if (idx < v.size() && v.get(idx) != null) return v.get(idx).toString();
        return "";
    }

    private static double safeDouble(Vector v, int idx) {
        if (idx < v.size() && v.get(idx) != null) {
            // Only Double elements are read; any other type fails the cast and gives NaN, as does
            // a missing or null element.
            try { return ((Double) v.get(idx)).doubleValue(); }
            catch (Exception e) { return Double.NaN; }
        }
        return Double.NaN;
    }

    private static String formatVal(double d) {
        // NaN prints as a dash; otherwise 12345.6 gives "12346", 1234.56 gives "1234.6" and 26.85
        // gives "26.85". String.format uses the default locale, so the decimal separator may be a
        // comma.
        if (Double.isNaN(d)) return "—";
        if (Math.abs(d) >= 10000) return String.format("%.0f", d);
        if (Math.abs(d) >= 1000)  return String.format("%.1f", d);
        return String.format("%.2f", d);
    }

    private static String currentTime() {
        // Local time in 24-hour form, used only for the status line.
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    private static String truncate(String s, int max) {
        if (s == null) return "";
        // The result never exceeds max characters; max must be at least 1 for substring to work.
        return s.length() <= max ? s : s.substring(0, max - 1) + "…";
    }
}
