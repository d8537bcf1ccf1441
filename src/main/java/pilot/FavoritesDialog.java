/*
 * Shows the favourites held by a FavoritesManager in a read-only, sortable table and lets the user
 * reorder, delete, clear or pick one. populate rebuilds every row from getEntries(), which lists
 * entries newest-first, so a model row index is also a getEntries() index. Each action converts
 * the selected view row to a model row, changes the manager, then calls populate again and
 * restores a selection. removeAt takes that newest-first index directly, while move needs internal
 * indices, so moveSelected flips them. Picking an entry stores it in selectedEntry and disposes
 * the modal dialog; the caller then reads it through getSelectedEntry.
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

/**
 * Dialog box "Mes favoris" — liste des favoris avec réorganisation et suppression.
 * <p>
 * Fonctionnalités :
 * <ul>
 *   <li>Table avec en-têtes, avec boutons "Supprimer" et "Déplacer ↑↓" pour réorganiser</li>
 *   <li>Clic bouton "Ouvrir" ou double-clic sur une entrée : sélectionne et ferme, laisse Pilot ouvrir le projet</li>
 * </ul>
 */
public class FavoritesDialog extends JDialog {

    // ── Palette ───────────────────────────────────────────────────────────────
    private static final Color COLOR_HEADER  = new Color(0x1A3A5C);
    private static final Color COLOR_STAR    = new Color(0xF9A825);
    private static final Color GRAY_ROW      = new Color(0xF0F0F0);

    // ── Colonnes ──────────────────────────────────────────────────────────────
    private static final String[] COLUMNS = { "★", "Label", "Type", "Project", "Diagram" };
    /**
     * Preferred pixel widths, one per entry of COLUMNS and in the same order. The loop in buildUI
     * indexes columns by this array, so both arrays must keep the same length.
     */
    private static final int[]    WIDTHS  = {  24,     220,    120,     160,        150  };

    // ── État ──────────────────────────────────────────────────────────────────
    private final FavoritesManager favorites;
    /**
     * Stays null unless openSelected runs. Close, the window's close box and every other action
     * leave it null.
     */
    private FavoritesManager.Entry selectedEntry = null;

    private JTable            table;
    private DefaultTableModel model;

    // ─────────────────────────────────────────────────────────────────────────
    //  Constructeur
    // ─────────────────────────────────────────────────────────────────────────
    public FavoritesDialog(Frame owner, FavoritesManager favorites) {
        super(owner, "Favourites", true);
        this.favorites = favorites;
        setSize(720, 400);
        setMinimumSize(new Dimension(560, 300));
        setLocationRelativeTo(owner);
        // buildUI must run first because populate fills the model that buildUI creates.
        buildUI();
        populate();
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  API publique
    // ─────────────────────────────────────────────────────────────────────────
    /** Entrée choisie par l'utilisateur, ou null si fermée sans action. */
    public FavoritesManager.Entry getSelectedEntry() { return selectedEntry; }

    // ─────────────────────────────────────────────────────────────────────────
    //  Construction UI
    // ─────────────────────────────────────────────────────────────────────────
    private void buildUI() {
        setLayout(new BorderLayout(0, 0));

        // ── Barre titre ───────────────────────────────────────────────────────
        JPanel header = new JPanel(new BorderLayout());
        header.setBackground(COLOR_HEADER);
        header.setBorder(BorderFactory.createEmptyBorder(8, 14, 8, 14));
        JLabel title = new JLabel("★  My Favourites");
        title.setFont(new Font("Arial", Font.BOLD, 14));
        title.setForeground(Color.WHITE);
        header.add(title, BorderLayout.WEST);
        add(header, BorderLayout.NORTH);

        // ── Table ─────────────────────────────────────────────────────────────
        model = new DefaultTableModel(COLUMNS, 0) {
            public boolean isCellEditable(int r, int c) { return false; }
            public Class getColumnClass(int c) { return String.class; }
        };
        table = new JTable(model);
        table.setFont(new Font("Arial", Font.PLAIN, 12));
        table.setRowHeight(22);
        table.setGridColor(new Color(0xDDDDDD));
        table.setShowGrid(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With auto-resize off, the widths from WIDTHS are kept as given (674 pixels in total),
        // and the scroll pane shows a horizontal bar when the dialog is narrower.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.getTableHeader().setReorderingAllowed(false);
        // Tri par clic sur les en-têtes de colonnes
        table.setAutoCreateRowSorter(true);

        for (int i = 0; i < WIDTHS.length; i++) {
            table.getColumnModel().getColumn(i).setPreferredWidth(WIDTHS[i]);
        }

        // En-tête bleu bold à plat
        table.getTableHeader().setDefaultRenderer(new DefaultTableCellRenderer() {
            // A new label is built on each call, so header cells share no state. Column 0, the
            // star, is drawn in amber on the dark header.
            public Component getTableCellRendererComponent(
                    JTable t, Object val, boolean sel, boolean foc, int row, int col) {
                JLabel lbl = new JLabel(val == null ? "" : val.toString());
                lbl.setFont(new Font("Arial", Font.BOLD, 12));
                lbl.setOpaque(true);
                lbl.setBackground(COLOR_HEADER);
                lbl.setForeground(col == 0 ? COLOR_STAR : Color.WHITE);
                lbl.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createMatteBorder(0, 0, 1, 1, COLOR_HEADER.darker()),
                        BorderFactory.createEmptyBorder(3, 6, 3, 6)));
                return lbl;
            }
        });

        // Rendu des lignes : zébrage, étoile jaune en col 0
        table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(
                    JTable t, Object val, boolean sel, boolean foc, int row, int col) {
                // The superclass call sets the selection colours and resets the font to the table
                // font on every call. Because of that, the bold font given below to column 0 does
                // not carry over to other cells.
                Component c = super.getTableCellRendererComponent(t, val, sel, foc, row, col);
                if (!sel) {
                    // row is a view index, so the stripes follow the displayed order even after
                    // sorting.
                    c.setBackground(row % 2 == 0 ? Color.WHITE : GRAY_ROW);
                    c.setForeground(col == 0 ? COLOR_STAR : Color.BLACK);
                    if (col == 0) c.setFont(new Font("Arial", Font.BOLD, 13));
                }
                setBorder(BorderFactory.createEmptyBorder(0, col == 0 ? 4 : 6, 0, 4));
                setHorizontalAlignment(col == 0 ? CENTER : LEFT);
                return c;
            }
        });

        // Double-clic sur une ligne = ouvrir directement
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double-click acts like the Open button. The first click of the pair has
                // already selected the row that openSelected reads.
                if (e.getClickCount() == 2) openSelected();
            }
        });

        // KeyPressed DELETE = supprimer
        table.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE) removeSelected();
            }
        });

        add(new JScrollPane(table), BorderLayout.CENTER);

        // ── Barre de boutons ──────────────────────────────────────────────────
        JPanel btnBar = new JPanel(new BorderLayout(8, 0));
        btnBar.setBackground(new Color(0xE8EAF0));
        btnBar.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(0xCCCCCC)),
                BorderFactory.createEmptyBorder(6, 10, 6, 10)));

        // Gauche : boutons de gestion
        JPanel leftBtns = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
        leftBtns.setOpaque(false);

        JButton btnUp = new JButton("\u25B2 Up");
        btnUp.setFont(new Font("Arial", Font.PLAIN, 11));
        btnUp.setToolTipText("Move selected favourite up");
        btnUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { moveSelected(-1); }
        });
        leftBtns.add(btnUp);

        JButton btnDown = new JButton("\u25BC Down");
        btnDown.setFont(new Font("Arial", Font.PLAIN, 11));
        btnDown.setToolTipText("Move selected favourite down");
        btnDown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { moveSelected(1); }
        });
        leftBtns.add(btnDown);

        JButton btnRemove = new JButton("\u2715 Remove");
        btnRemove.setFont(new Font("Arial", Font.PLAIN, 11));
        btnRemove.setToolTipText("Remove selected favourite (also: Delete key)");
        btnRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { removeSelected(); }
        });
        leftBtns.add(btnRemove);

        JButton btnClear = new JButton("Clear all");
        btnClear.setFont(new Font("Arial", Font.PLAIN, 11));
        btnClear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { clearAll(); }
        });
        leftBtns.add(btnClear);

        btnBar.add(leftBtns, BorderLayout.WEST);

        // Droite : Ouvrir + Fermer
        JPanel rightBtns = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
        rightBtns.setOpaque(false);

        JButton btnOpen = new JButton("\u25B6  Open in Thermoptim");
        btnOpen.setFont(new Font("Arial", Font.BOLD, 12));
        btnOpen.setOpaque(true);
        btnOpen.setBackground(new Color(0x1565C0));
        btnOpen.setForeground(Color.WHITE);
        btnOpen.setFocusPainted(false);
        btnOpen.setBorderPainted(false);
        btnOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { openSelected(); }
        });
        rightBtns.add(btnOpen);

        JButton btnClose = new JButton("Close");
        btnClose.setFont(new Font("Arial", Font.PLAIN, 11));
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { dispose(); }
        });
        rightBtns.add(btnClose);

        btnBar.add(rightBtns, BorderLayout.EAST);
        add(btnBar, BorderLayout.SOUTH);
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Logique
    // ─────────────────────────────────────────────────────────────────────────

    /** Remplit la table depuis FavoritesManager. */
    private void populate() {
        // Clearing and re-adding every row keeps the model in step with getEntries() after any
        // change, in the same newest-first order, so model row i is getEntries().get(i). Removing
        // the rows also drops the table selection, which the callers restore afterwards.
        model.setRowCount(0);
        List<FavoritesManager.Entry> entries = favorites.getEntries();
        for (int i = 0; i < entries.size(); i++) {
            FavoritesManager.Entry e = entries.get(i);
            model.addRow(new Object[] { "\u2605", e.label, e.type, e.prj, e.dia });
        }
    }

    /** Ouvre le favori sélectionné et ferme le dialogue. */
    private void openSelected() {
        int viewRow = table.getSelectedRow();
        if (viewRow < 0) return;
        int modelRow = table.convertRowIndexToModel(viewRow);
        List<FavoritesManager.Entry> entries = favorites.getEntries();
        if (modelRow >= entries.size()) return;
        selectedEntry = entries.get(modelRow);
        // The entry must be stored before dispose. The caller of this modal dialog gets control
        // back once it is disposed and reads getSelectedEntry at that point.
        dispose();
    }

    /** Supprime le favori sélectionné. */
    private void removeSelected() {
        int viewRow = table.getSelectedRow();
        if (viewRow < 0) return;
        int modelRow = table.convertRowIndexToModel(viewRow);
        // The model row is already an index in the newest-first order that removeAt expects, so no
        // conversion is needed here, unlike in moveSelected.
        favorites.removeAt(modelRow);
        populate();
        // Repositionner la sélection sur la même ligne (ou la précédente si en fin)
        int newSel = Math.min(viewRow, model.getRowCount() - 1);
        if (newSel >= 0) table.setRowSelectionInterval(newSel, newSel);
    }

    /** Déplace le favori sélectionné d'un cran (delta = -1 haut, +1 bas). */
    private void moveSelected(int delta) {
        int viewRow = table.getSelectedRow();
        if (viewRow < 0) return;
        int modelRow = table.convertRowIndexToModel(viewRow);
        // target is the destination in displayed (model) order. It is -1 or size when the entry is
        // already at an end.
        int target   = modelRow + delta;

        int size = favorites.getEntries().size();
        // getEntries() retourne une liste inversée : index 0 = fin de la liste interne
        // La conversion vue→interne est : fromInternal = size - 1 - modelRow
        int internalFrom = size - 1 - modelRow;
        int internalTo   = size - 1 - target;

        favorites.move(internalFrom, internalTo);
        // Rebuilding the rows also clears the selection, so it is set again below.
        populate();

        // The new selection is computed in view coordinates using the same delta. When it would
        // fall outside the table, as when the move was rejected at an end, no row is selected
        // afterwards.
        int newView = viewRow + delta;
        if (newView >= 0 && newView < model.getRowCount()) {
            table.setRowSelectionInterval(newView, newView);
        }
    }

    /** Supprime tous les favoris après confirmation. */
    private void clearAll() {
        // Asks first because clear() empties the manager's list and saves at once. Any answer
        // other than Yes, including closing the prompt, leaves the favourites untouched.
        int confirm = JOptionPane.showConfirmDialog(this,
                "Remove all favourites?", "Clear favourites",
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (confirm == JOptionPane.YES_OPTION) {
            favorites.clear();
            populate();
        }
    }
}
