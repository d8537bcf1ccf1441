/*
 * Shows the favourites held by a GestionnaireFavoris in a modal, read-only, sortable table and
 * lets the user open, reorder, delete or clear them. The buttons, double-click and the Delete key
 * all act on the single selected row. Each one first turns the view row into a model row, because
 * model row i is always built from getEntries().get(i). Every change to the favourites is followed
 * by populate(), which rebuilds all rows from the list. Opening stores the chosen entry and
 * disposes the dialog, so getSelectedEntry() holds the result once the modal dialog has closed.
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class BoiteDialogueFavoris extends JDialog {

    private static final Color COLOR_HEADER  = new Color(26, 58, 92);
    private static final Color COLOR_STAR    = new Color(249, 168, 37);
    /**
     * Colour for odd view rows; even rows stay white, so the stripes alternate on screen even
     * after sorting.
     */
    private static final Color    GRAY_ROW  = new Color(0xF0, 0xF0, 0xF0);
    private static final String[] COLUMNS    = {"★", "Libellé", "Type", "Projet", "Schéma"};
    /**
     * Preferred widths, indexed in the same order as COLUMNS; the sizing loop calls getColumn(i)
     * for each entry, so this array must not be longer than COLUMNS.
     */
    private static final int[]    WIDTHS     = { 24,  220,       120,    160,      150 };

    private final GestionnaireFavoris  favorites;
    /**
     * Stays null unless openSelected() finds a valid row; closing by any other route leaves it
     * null.
     */
    private       GestionnaireFavoris.Entry selectedEntry = null;

    private JTable            table;
    private DefaultTableModel model;

    /**
     * The dialog is modal, and buildUI() must run before populate() because populate() fills the
     * model that buildUI() creates.
     */
    public BoiteDialogueFavoris(Frame owner, GestionnaireFavoris favorites) {
        super(owner, "Favoris", true);
        this.favorites = favorites;
        setSize(720, 400);
        setMinimumSize(new Dimension(560, 300));
        setLocationRelativeTo(owner);
        buildUI();
        populate();
    }

    /**
     * Returns null when the user closed the dialog without opening a favourite.
     */
    public GestionnaireFavoris.Entry getSelectedEntry() { return selectedEntry; }

    // ── UI ─────────────────────────────────────────────────────────────────────

    private void buildUI() {
        setLayout(new BorderLayout(0, 0));

        // ── Header ────────────────────────────────────────────────────────────
        JPanel header = new JPanel(new BorderLayout());
        header.setBackground(COLOR_HEADER);
        header.setBorder(BorderFactory.createEmptyBorder(8, 14, 8, 14));
        JLabel title = new JLabel("★  Mes favoris");
        title.setFont(new Font("Arial", Font.BOLD, 14));
        title.setForeground(Color.WHITE);
        header.add(title, BorderLayout.WEST);
        add(header, BorderLayout.NORTH);

        // ── Table ─────────────────────────────────────────────────────────────
        model = new DefaultTableModel(COLUMNS, 0) {
            // Read-only cells make a double-click open the favourite instead of starting an edit.
            @Override public boolean isCellEditable(int r, int c) { return false; }
            @Override public Class<?> getColumnClass(int c) { return String.class; }
        };

        table = new JTable(model);
        table.setFont(new Font("Arial", Font.PLAIN, 12));
        table.setRowHeight(22);
        table.setGridColor(new Color(0xDD, 0xDD, 0xDD));
        table.setShowGrid(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.getTableHeader().setReorderingAllowed(false);
        // With sorting on, view order can differ from model order, so every action converts the
        // selected row with convertRowIndexToModel before touching the favourites.
        table.setAutoCreateRowSorter(true);

        for (int i = 0; i < WIDTHS.length; i++)
            table.getColumnModel().getColumn(i).setPreferredWidth(WIDTHS[i]);

        // Header: bold on dark background + column separators
        table.getTableHeader().setDefaultRenderer(new DefaultTableCellRenderer() {
            @Override public Component getTableCellRendererComponent(
                    JTable t, Object val, boolean sel, boolean foc, int row, int col) {
                // A new label is built on each call, so header styling does not depend on the
                // look-and-feel's header renderer.
                JLabel lbl = new JLabel(val == null ? "" : val.toString());
                lbl.setFont(new Font("Arial", Font.BOLD, 12));
                lbl.setOpaque(true); lbl.setBackground(COLOR_HEADER);
                lbl.setForeground(col == 0 ? COLOR_STAR : Color.WHITE);
                lbl.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createMatteBorder(0, 0, 1, 1, COLOR_HEADER.darker()),
                        BorderFactory.createEmptyBorder(3, 6, 3, 6)));
                return lbl;
            }
        });

        // Row striping + bold star
        table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            @Override public Component getTableCellRendererComponent(
                    JTable t, Object val, boolean sel, boolean foc, int row, int col) {
                Component c = super.getTableCellRendererComponent(t, val, sel, foc, row, col);
                // Selected rows keep the colours set by the super call; only unselected rows get
                // stripes and the gold bold star.
                if (!sel) {
                    c.setBackground(row % 2 == 0 ? Color.WHITE : GRAY_ROW);
                    c.setForeground(col == 0 ? COLOR_STAR : Color.BLACK);
                    if (col == 0) c.setFont(new Font("Arial", Font.BOLD, 13));
                }
                // This runs after the super call, so the padding replaces whatever border that
                // call installed, including on the focused cell.
                setBorder(BorderFactory.createEmptyBorder(0, col == 0 ? 4 : 6, 0, 4));
                setHorizontalAlignment(col == 0 ? CENTER : LEFT);
                return c;
            }
        });

        // Double-click → open
        table.addMouseListener(new MouseAdapter() {
            @Override public void mouseClicked(MouseEvent e) {
                // The first click of a double-click has already selected the row that
                // openSelected() then reads.
                if (e.getClickCount() == 2) openSelected();
            }
        });

        // Delete key → remove
        table.addKeyListener(new KeyAdapter() {
            @Override public void keyPressed(KeyEvent e) {
                // Does the same as the Supprimer button.
                if (e.getKeyCode() == KeyEvent.VK_DELETE) removeSelected();
            }
        });

        add(new JScrollPane(table), BorderLayout.CENTER);

        // ── Bottom buttons ────────────────────────────────────────────────────
        JPanel btnBar = new JPanel(new BorderLayout(8, 0));
        btnBar.setBackground(new Color(0xE8, 0xEA, 0xF0));
        btnBar.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(0xCC, 0xCC, 0xCC)),
                BorderFactory.createEmptyBorder(6, 10, 6, 10)));

        // Left: reorder + delete
        JPanel leftBtns = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
        leftBtns.setOpaque(false);

        JButton btnUp = new JButton("▲ Monter");
        btnUp.setFont(new Font("Arial", Font.PLAIN, 11));
        btnUp.setToolTipText("Déplacer le favori vers le haut");
        btnUp.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) { moveSelected(-1); }
        });
        leftBtns.add(btnUp);

        JButton btnDown = new JButton("▼ Descendre");
        btnDown.setFont(new Font("Arial", Font.PLAIN, 11));
        btnDown.setToolTipText("Déplacer le favori vers le bas");
        btnDown.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) { moveSelected(+1); }
        });
        leftBtns.add(btnDown);

        JButton btnRemove = new JButton("✕ Supprimer");
        btnRemove.setFont(new Font("Arial", Font.PLAIN, 11));
        btnRemove.setToolTipText("Supprimer le favori sélectionné (aussi : touche Suppr)");
        btnRemove.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) { removeSelected(); }
        });
        leftBtns.add(btnRemove);

        JButton btnClear = new JButton("Tout effacer");
        btnClear.setFont(new Font("Arial", Font.PLAIN, 11));
        btnClear.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) { clearAll(); }
        });
        leftBtns.add(btnClear);

        btnBar.add(leftBtns, BorderLayout.WEST);

        // Right: open + close
        JPanel rightBtns = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
        rightBtns.setOpaque(false);

        JButton btnOpen = new JButton("▶  Ouvrir dans Thermoptim");
        btnOpen.setFont(new Font("Arial", Font.BOLD, 12));
        btnOpen.setOpaque(true); btnOpen.setBackground(new Color(0x15, 0x65, 0xC0));
        btnOpen.setForeground(Color.WHITE); btnOpen.setFocusPainted(false); btnOpen.setBorderPainted(false);
        btnOpen.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) { openSelected(); }
        });
        rightBtns.add(btnOpen);

        JButton btnClose = new JButton("Fermer");
        btnClose.setFont(new Font("Arial", Font.PLAIN, 11));
        btnClose.addActionListener(new ActionListener() {
            // Closing here leaves selectedEntry null, which the caller sees as "nothing opened".
            @Override public void actionPerformed(ActionEvent e) { dispose(); }
        });
        rightBtns.add(btnClose);

        btnBar.add(rightBtns, BorderLayout.EAST);
        add(btnBar, BorderLayout.SOUTH);
    }

    // ── Data ──────────────────────────────────────────────────────────────────

    private void populate() {
        // Clears every row and rebuilds them in getEntries() order; this also drops the current
        // selection, which is why the callers re-select a row afterwards.
        model.setRowCount(0);
        List<GestionnaireFavoris.Entry> entries = favorites.getEntries();
        for (int i = 0; i < entries.size(); i++) {
            GestionnaireFavoris.Entry e = entries.get(i);
            // The star column holds the same constant text in every row.
            model.addRow(new Object[]{ "★", e.label, e.type, e.prj, e.dia });
        }
    }

    private void openSelected() {
        int viewRow = table.getSelectedRow();
        if (viewRow < 0) return;
        int modelRow = table.convertRowIndexToModel(viewRow);
        List<GestionnaireFavoris.Entry> entries = favorites.getEntries();
        // Guards against a model row that has no matching entry, so get() cannot go out of bounds.
        if (modelRow >= entries.size()) return;
        selectedEntry = entries.get(modelRow);
        dispose();
    }

    private void removeSelected() {
        int viewRow = table.getSelectedRow();
        if (viewRow < 0) return;
        int modelRow = table.convertRowIndexToModel(viewRow);
        // removeAt takes the model index, which matches the getEntries() position.
        favorites.removeAt(modelRow);
        populate();
        // Re-select the row at the same position (or last row)
        int newSel = Math.min(viewRow, model.getRowCount() - 1);
        if (newSel >= 0) table.setRowSelectionInterval(newSel, newSel);
    }

    private void moveSelected(int delta) {
        int viewRow = table.getSelectedRow();
        if (viewRow < 0) return;
        int modelRow = table.convertRowIndexToModel(viewRow);
        // A delta of -1 moves the row up and +1 moves it down, in table order.
        int target   = modelRow + delta;
        // move() takes internal indices, which run in reverse of the table order
        int size = favorites.getEntries().size();
        int internalFrom = size - 1 - modelRow;
        // Example with 5 entries: moving model row 1 up gives target 0, so the call becomes
        // move(3, 4).
        int internalTo   = size - 1 - target;
        favorites.move(internalFrom, internalTo);
        populate();
        // The new selection follows the row by view index and is set only if it falls inside the
        // rebuilt table.
        int newView = viewRow + delta;
        if (newView >= 0 && newView < model.getRowCount())
            table.setRowSelectionInterval(newView, newView);
    }

    private void clearAll() {
        // Deletes everything only after an explicit Yes; No or closing the confirmation leaves the
        // favourites untouched.
        int confirm = JOptionPane.showConfirmDialog(this,
                "Supprimer tous les favoris ?", "Effacer les favoris",
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (confirm == JOptionPane.YES_OPTION) {
            favorites.clear();
            populate();
        }
    }
}
