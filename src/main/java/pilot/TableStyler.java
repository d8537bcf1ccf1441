package pilot;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A {@link DefaultTableCellRenderer} that color-codes rows by the "Type" column.
 *
 * <p>Colors are very pale; the selected row uses a stronger blue.
 * The type column index is provided at construction time.
 *
 * <p>Type values are compared case-insensitively against the constants below.
 */
public class TableStyler extends DefaultTableCellRenderer {

    // Very pale pastel colors — low saturation, high lightness
    private static final Color COLOR_V1     = new Color(232, 244, 253); // pale blue
    private static final Color COLOR_V2     = new Color(232, 245, 233); // pale green
    private static final Color COLOR_2021   = new Color(255, 248, 225); // pale yellow
    private static final Color COLOR_GE     = new Color(243, 229, 245); // pale purple
    private static final Color COLOR_OTHER  = new Color(245, 245, 245); // pale gray
    private static final Color COLOR_USER   = new Color(255, 240, 224); // pale orange
    private static final Color COLOR_SEL    = new Color(187, 222, 251); // selection blue

    /**
     * Model index, so it stays valid when columns are reordered in the view.
     */
    private final int typeColumn;

    /**
     * @param typeColumn the model (not view) index of the column containing
     *                   the edition/type string (e.g. "2026 Edition v1")
     */
    public TableStyler(int typeColumn) {
        this.typeColumn = typeColumn;
    }

    /**
     * One renderer instance paints every cell, so each branch below sets both background and
     * foreground. Otherwise the previous cell's colours would carry over.
     */
    @Override
    public Component getTableCellRendererComponent(
            JTable table, Object value,
            boolean isSelected, boolean hasFocus,
            int row, int column) {

        // Called first so that text, font and default colours are in place before the overrides
        // below.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if (isSelected) {
            // Selection takes precedence over the type colour.
            setBackground(COLOR_SEL);
            setForeground(Color.BLACK);
        } else {
            // Read the type value from the model (row index may differ from view)
            int modelRow = table.convertRowIndexToModel(row);
            // A non-String value in that column throws ClassCastException.
            String type  = (String) table.getModel().getValueAt(modelRow, typeColumn);
            if (type == null) type = "";

            // This is a whole-string match that ignores case: "2026 edition V1" matches, but added
            // spaces do not. Unknown or null types fall through to white.
            if      (type.equalsIgnoreCase("2026 Edition v1")) setBackground(COLOR_V1);
            else if (type.equalsIgnoreCase("2026 Edition v2")) setBackground(COLOR_V2);
            else if (type.equalsIgnoreCase("2021 Edition"))    setBackground(COLOR_2021);
            else if (type.equalsIgnoreCase("Guided Explorations")) setBackground(COLOR_GE);
            else if (type.equalsIgnoreCase("Other"))           setBackground(COLOR_OTHER);
            else if (type.equalsIgnoreCase("User"))            setBackground(COLOR_USER);
            else                                               setBackground(Color.WHITE);

            setForeground(Color.BLACK);
        }

        // Replaces the border set by super, including the focus border, with 4 px of left and
        // right padding on every cell.
        setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
        return this;
    }
}
