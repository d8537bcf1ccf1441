package pilot;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Assume;

/**
 * Test helpers: fixture files in the tests' working folder (under target/), and the programs'
 * windows found and used as a person would, on the Swing event thread.
 */
final class Gui {

    private Gui() {}

    /** Closes every window and empties the working folder. */
    static void reset() throws Exception {
        File dir = new File(System.getProperty("user.dir"));
        assertTrue("tests must run in their folder under target/", dir.getPath().contains("target"));
        onEdt(() -> {
            for (Window w : Window.getWindows()) w.dispose();
            return null;
        });
        for (File f : dir.listFiles()) delete(f);
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    static void write(String path, String... lines) throws IOException {
        File f = new File(path);
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        Files.write(f.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
    }

    static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Projects in the stand-in's format: a.prj with two points and a process, b.prj with one
     * point, c.prj and d.prj without any but larger, so that their sizes run b < a < c < d.
     */
    static void projects() throws IOException {
        write("proj/a.prj", "point;p1;water;300;1;0;0.001;100;125.5;0.437;0;true;false",
                "point;p2;water;1500;2;1;1.5;2000;12345.6;7.5;3;false;true",
                "process;heat;exchange;p1;p2;2");
        write("proj/b.prj", "point;q1;air;400;5;1;0.2;90;100;0.1;0;false;false");
        write("proj/c.prj", "#" + "x".repeat(300));
        write("proj/d.prj", "#" + "x".repeat(600));
    }

    /** Runs a program's main() and gives back the standard streams that it redirected. */
    static void runMain(Runnable main) {
        PrintStream out = System.out;
        PrintStream err = System.err;
        try {
            main.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
    }

    static <T> T onEdt(Callable<T> task) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) return task.call();
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = task.call();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) throw failure[0];
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (onEdt(condition)) return;
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** The showing window of that type whose title contains the given text. */
    static <T extends Window> T window(Class<T> type, String title) throws Exception {
        Object[] found = new Object[1];
        waitFor("window " + title, () -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing() && title(w).contains(title)) found[0] = w;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** How many windows of that type are showing. */
    static long showing(Class<? extends Window> type) throws Exception {
        return onEdt(() -> Arrays.stream(Window.getWindows())
                .filter(w -> type.isInstance(w) && w.isShowing()).count());
    }

    static boolean showing(String title) throws Exception {
        return onEdt(() -> Arrays.stream(Window.getWindows())
                .anyMatch(w -> w.isShowing() && title(w).contains(title)));
    }

    private static String title(Window w) {
        return w instanceof Frame ? ((Frame) w).getTitle()
                : w instanceof Dialog ? ((Dialog) w).getTitle() : "";
    }

    static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(all((Container) c, type));
        }
        return found;
    }

    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (T c : all(root, type)) if (test.test(c)) return c;
        throw new AssertionError("no " + type.getSimpleName() + " found");
    }

    static AbstractButton button(Container root, String text) {
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    /**
     * Presses a button and waits for its action to end, and for the action that opened the modal
     * dialog the button closes.
     */
    static void click(Container root, String text) throws Exception {
        onEdt(() -> {
            button(root, text).doClick();
            return null;
        });
        onEdt(() -> null);
    }

    /** Presses a button whose action opens a modal dialog, without waiting for it. */
    static void clickLater(Container root, String text) {
        SwingUtilities.invokeLater(() -> button(root, text).doClick());
    }

    /** Clicks a component once, without waiting for the action. */
    static void mouseClick(Component c) {
        SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1)));
    }

    /** Selects a table's view row and double-clicks it, without waiting for the action. */
    static void doubleClick(JTable table, int viewRow) {
        SwingUtilities.invokeLater(() -> {
            table.setRowSelectionInterval(viewRow, viewRow);
            Rectangle r = table.getCellRect(viewRow, 0, true);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
        });
    }

    /** The cells of one table column, in view order. */
    static List<Object> column(JTable table, int col) throws Exception {
        return onEdt(() -> {
            List<Object> values = new ArrayList<>();
            for (int r = 0; r < table.getRowCount(); r++) values.add(table.getValueAt(r, col));
            return values;
        });
    }

    /** The cells of one table row, in view order. */
    static String row(JTable table, int r) throws Exception {
        return onEdt(() -> {
            List<Object> cells = new ArrayList<>();
            for (int c = 0; c < table.getColumnCount(); c++) cells.add(table.getValueAt(r, c));
            return cells.toString();
        });
    }

    /** Selects the view row whose cell in that column holds the value. */
    static void select(JTable table, int col, Object value) throws Exception {
        int r = column(table, col).indexOf(value);
        onEdt(() -> {
            table.setRowSelectionInterval(r, r);
            return null;
        });
    }

    /** Sorts a table on one column, in descending order, as two header clicks do. */
    static void sortDescending(JTable table, int col) throws Exception {
        onEdt(() -> {
            table.getRowSorter().toggleSortOrder(col);
            table.getRowSorter().toggleSortOrder(col);
            return null;
        });
    }

    /** Web pages are tried on a desktop without a browser, where the programs show an error. */
    static void assumeNoBrowser() {
        Assume.assumeFalse(Desktop.isDesktopSupported()
                && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
    }

    /** Every text shown under root: labels, buttons, text components and option pane messages. */
    static String text(Container root) throws Exception {
        return onEdt(() -> {
            StringBuilder sb = new StringBuilder();
            for (Component c : all(root, Component.class)) {
                if (c instanceof JLabel) sb.append(((JLabel) c).getText()).append('\n');
                if (c instanceof AbstractButton) sb.append(((AbstractButton) c).getText()).append('\n');
                if (c instanceof JTextComponent) sb.append(((JTextComponent) c).getText()).append('\n');
                if (c instanceof JOptionPane) sb.append(((JOptionPane) c).getMessage()).append('\n');
            }
            return sb.toString();
        });
    }

    /** Waits for the dialog with that title, presses one of its buttons and gives its text. */
    static String answer(String title, String buttonText) throws Exception {
        Dialog d = window(Dialog.class, title);
        String text = text(d);
        click(d, buttonText);
        return text;
    }

    /** Chooses an item in the input dialog with that title and presses OK. */
    static void choose(String title, int item) throws Exception {
        Dialog d = window(Dialog.class, title);
        onEdt(() -> {
            find(d, JComboBox.class, c -> true).setSelectedIndex(item);
            return null;
        });
        click(d, "OK");
    }

    /** What the stand-in host window has noted so far. */
    static String hostLog() throws Exception {
        return text(window(ProjetThopt.class, "stand-in"));
    }
}
