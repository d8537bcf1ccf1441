/*
 * Exercises the English console end to end: each test prepares settings, model lists and project
 * files on disk, starts the window through main(), then finds widgets by type or text and checks
 * table columns, the count label, the detail text, the host log and the saved property files. The
 * console field is set only by start(), so any test that rewrites a file before launch does so
 * before calling start(), and tests that restart call dispose() first. Several tests drive
 * RecentHistory, FavoritesManager and ThermoptimSummaryPanel directly without the window, checking
 * order, duplicates and what happens when a file cannot be read at load time.
 */
package pilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

/** The English console's jobs (E1 to E12), driven through its widgets as main() builds it. */
public class EnglishConsoleTest {

    /**
     * Column order of every model list; the row arrays passed to RecentHistory and
     * FavoritesManager below follow it, with the project at index 1 and the label at index 5.
     * FrenchConsoleTest reuses it.
     */
    static final String HEADER = "Reference;Project;Diagram;Structure;Cycle;Label;Type;Remarks";

    /**
     * Null until start() runs; every widget helper below dereferences it.
     */
    private ThermoptimConsole console;

    @Before
    public void setUp() throws Exception {
        Gui.reset();
        // Per e12, the first two lines are skipped, the quoted label loses its quotes, and BTN2 is
        // read as the fallback key for a second button. TSV_editor=true is what makes the editor
        // button appear; e11_editorButtonNeedsTheSetting shows that "yes" does not.
        Gui.write("console/config-en.ini", "TCNPP_Label=skipped first free line", "second free line",
                "ESNA_Label= \"Site one\" ", "URL_ESNA=https://one.example/",
                "BTN2_Label=Site two", "URL_BTN2=https://two.example/", "TSV_editor=true");
        // One row per case the detail text handles: a quoted Message with a link (R1), a Remarks
        // page (R2), a psychro cycle (R3), a Message with no link and an other folder (R4), and a
        // row without project (R5).
        Gui.write("console/thoptModels.tsv", HEADER,
                "R1;a.prj;a.dia;a.str;vap/a.txt;Alpha steam cycle;Book A;"
                        + "\"Message: Try a lower pressure https://note.example/a.html\"",
                "R2;b.prj;b.dia;;gaz/b.txt;Beta gas turbine;Book B;ge_b.html",
                "R3;c.prj;c.dia;;psychro/c.txt;Gamma air conditioning;Book A;",
                "R4;d.prj;d.dia;;other/d.txt;Delta heat pump;Book B;Message: Only a note",
                "R5;;;;;Epsilon introduction;Book A;");
        // A second list with one row; e2 expects it at index 1 of the list combo.
        Gui.write("console/zz_second.tsv", HEADER, "S1;b.prj;b.dia;;;Second list model;Book C;");
        // Project files under proj/, whose relative sizes give the level column; tests delete some
        // of them to change the tiers.
        Gui.projects();
    }

    private void start() throws Exception {
        // The window is looked up by its title after main returns, so a restart needs this whole
        // call again and yields a fresh console.
        Gui.runMain(() -> ThermoptimConsole.main(new String[0]));
        console = Gui.window(ThermoptimConsole.class, "Thermoptim Console");
    }

    private JTable table() {
        // The predicate accepts any table, so this relies on the first table found being the model
        // table.
        return Gui.find(console, JTable.class, t -> true);
    }

    private JComboBox listCombo() {
        // The two combos are told apart by content: the list combo holds File items, the type
        // combo starts with "All".
        return Gui.find(console, JComboBox.class, c -> c.getItemCount() > 0 && c.getItemAt(0) instanceof File);
    }

    private JComboBox typeCombo() {
        return Gui.find(console, JComboBox.class, c -> c.getItemCount() > 0 && "All".equals(c.getItemAt(0)));
    }

    private List<Object> column(int col) throws Exception {
        return Gui.column(table(), col);
    }

    private int row(String label) throws Exception {
        // Column 2 is the label; indexOf gives the view row, or -1 when the label is not shown.
        return column(2).indexOf(label);
    }

    private void select(String label) throws Exception {
        Gui.select(table(), 2, label);
    }

    private String count() throws Exception {
        // The count label is the one ending in "total)"; it is read on the event thread.
        return Gui.onEdt(() -> Gui.find(console, JLabel.class,
                l -> l.getText() != null && l.getText().contains("total)")).getText());
    }

    @Test
    public void e1_startListsTheFirstModelListWithLevelsAndCount() throws Exception {
        start();
        // With no saved choice, the default list thoptModels.tsv is selected first.
        assertEquals("thoptModels.tsv", ((File) listCombo().getSelectedItem()).getName());
        assertEquals(List.of("Alpha steam cycle", "Beta gas turbine", "Gamma air conditioning",
                "Delta heat pump", "Epsilon introduction"), column(2));
        // Terciles of the sizes b < a < c < d; a row without a project has no level.
        assertEquals(List.of("●", "●", "●●", "●●●", ""), column(1));
        assertEquals("5 models (of 5 total)", count());
    }

    @Test
    public void e1_threeProjectFilesGiveOneTierEachAndTwoGiveNoLevels() throws Exception {
        // With d gone, three projects remain and each takes its own tier: b lowest, a middle, c
        // highest.
        new File("proj/d.prj").delete();
        start();
        assertEquals(List.of("●●", "●", "●●●", "", ""), column(1));
        console.dispose();
        // Only a and b remain, and two projects give no levels at all.
        new File("proj/c.prj").delete();
        start();
        assertEquals(List.of("", "", "", "", ""), column(1));
    }

    @Test
    public void e1_savedListIsUsedOnlyWhileItsFileExists() throws Exception {
        // The saved list names a file that does not exist, so the default list is shown with all
        // five models.
        Gui.write("console/history.properties", "default.tsv=console/gone.tsv");
        start();
        assertEquals("5 models (of 5 total)", count());
    }

    @Test
    public void e2_chosenListIsShownAndKeptForTheNextStart() throws Exception {
        start();
        Gui.onEdt(() -> {
            // Choosing index 1 switches to zz_second.tsv; the open before dispose is followed by a
            // restart that must show the same list.
            listCombo().setSelectedIndex(1);
            return null;
        });
        assertEquals(List.of("Second list model"), column(2));
        select("Second list model");
        Gui.click(console, "Open in Thermoptim");
        console.dispose();
        start();
        assertEquals(List.of("Second list model"), column(2));
        assertEquals("zz_second.tsv", ((File) listCombo().getSelectedItem()).getName());
    }

    @Test
    public void e2_refreshFindsNewListsAndKeepsTheCurrentOne() throws Exception {
        start();
        // An empty new list is written after launch; the refresh button must pick it up, giving
        // three items while the current list and its count stay as they were.
        Gui.write("console/mm_new.tsv", HEADER);
        Gui.click(console, "↺");
        assertEquals(3, listCombo().getItemCount());
        assertEquals("thoptModels.tsv", ((File) listCombo().getSelectedItem()).getName());
        assertEquals("5 models (of 5 total)", count());
    }

    @Test
    public void e3_filtersBySearchTypeAndAvailability() throws Exception {
        start();
        JTextField search = Gui.find(console, JTextField.class, t -> true);
        Gui.onEdt(() -> {
            // The match ignores case: "GAS" finds "Beta gas turbine" only.
            search.setText("GAS");
            return null;
        });
        assertEquals("1 model (of 5 total)", count());
        // The search looks in the label only.
        Gui.onEdt(() -> {
            // R2 is a Reference value, not in any label, so nothing matches.
            search.setText("R2");
            return null;
        });
        assertEquals("0 models (of 5 total)", count());
        // The clear button empties the search so the type filter works on all rows.
        Gui.click(console, "✕");
        Gui.onEdt(() -> {
            typeCombo().setSelectedItem("Book A");
            return null;
        });
        assertEquals(List.of("Alpha steam cycle", "Gamma air conditioning", "Epsilon introduction"),
                column(2));
        // Epsilon has no project file and drops out under the availability filter.
        Gui.click(console, "Available only");
        assertEquals(List.of("Alpha steam cycle", "Gamma air conditioning"), column(2));
    }

    @Test
    public void e4_detailsAndSuggestionsOfTheSelectedRow() throws Exception {
        start();
        select("Alpha steam cycle");
        String text = Gui.text(console);
        assertTrue(text, text.contains("●"));
        // The quotes around R1's Remarks are gone, "Message:" shows as "Note:" and the link moves
        // to its own line.
        assertTrue(text, text.contains("Note: Try a lower pressure\nhttps://note.example/a.html"));
        assertTrue(text, text.contains("Exergy structure: a.str"));
        // The vap/ folder is dropped from the cycle file name and selects the steam diagram
        // suggestion.
        assertTrue(text, text.contains("Cycle file: a.txt\nOpen the steam (h, ln P) diagram"));
    }

    @Test
    public void e4_eachSuggestionBranch() throws Exception {
        // The Reference ge_x.html and the lowercase message with only a link check which field
        // feeds the guided exploration and the note.
        Gui.write("console/thoptModels.tsv", HEADER,
                "ge_x.html;b.prj;b.dia;;gaz/b.txt;Gas;T;message: http://only.example/page.html",
                "Tour-2;c.prj;c.dia;;psychro/c.txt;Psychro;T;tour2.html",
                "R4;d.prj;d.dia;;other/d.txt;Other;T;",
                "R5;;;;;Empty;T;");
        start();
        select("Gas");
        String text = Gui.text(console);
        // A message that is only a link shows "(see linked page)" in place of text.
        assertTrue(text, text.contains("Note: (see linked page)\nhttp://only.example/"));
        // The guided exploration is the Remarks' page, as for the green button, not the Reference
        // nor a Message: link.
        assertFalse(text, text.contains("Guided Exploration available"));
        assertTrue(text, text.contains("Open the ideal gas (h, ln P) diagram"));
        select("Psychro");
        text = Gui.text(console);
        // The Remarks page tour2.html makes the guided exploration available even without a ge_
        // prefix.
        assertTrue(text, text.contains("Guided Exploration available"));
        assertTrue(text, text.contains("Open the psychrometric diagram"));
        select("Other");
        assertTrue(Gui.text(console).contains("Cycle file: d.txt\nOpen the interactive diagram"));
        select("Empty");
        // A row without project, cycle or remarks gets the fallback line.
        assertTrue(Gui.text(console).contains("No additional activities for this model."));
    }

    @Test
    public void e5_openLoadsTheRowIntoOneHostAndRecordsIt() throws Exception {
        start();
        select("Alpha steam cycle");
        Gui.click(console, "Open in Thermoptim");
        select("Beta gas turbine");
        Gui.click(console, "Open in Thermoptim");
        String log = Gui.hostLog();
        // a.dia is not found in schema/ yet the load goes on and reads the project's points and
        // processes.
        assertTrue(log, log.contains("Load project a.prj, diagram a.dia (not found in schema/)\n"
                + "Read 2 points and 1 processes"));
        assertTrue(log, log.contains("Load project b.prj"));
        // Both opens reuse one host window rather than showing a second one.
        assertEquals(1, Gui.showing(ProjetThopt.class));
        // Newest first: after opening a then b, a sits at entry index 1.
        assertTrue(Gui.read("console/history.properties").contains("entry.1.prj=a.prj"));
    }

    @Test
    public void e5_aRowWithoutProjectIsRefused() throws Exception {
        start();
        // Double-clicking a row opens it, as the button does.
        Gui.doubleClick(table(), row("Epsilon introduction"));
        assertTrue(Gui.answer("No project", "OK").contains("No project file defined for this model."));
        // The refusal stops before any host window is shown.
        assertFalse(Gui.showing("stand-in"));
    }

    @Test
    public void e6_guidedExplorationThenLinkedPage() throws Exception {
        // URLs are read from the error dialog raised when no browser opens them, so the test
        // depends on that dialog.
        Gui.assumeNoBrowser();
        // A Message: link ending in .html is a linked page, not a guided exploration page name.
        Gui.write("console/thoptModels.tsv", HEADER,
                "R2;b.prj;b.dia;;;Beta gas turbine;Book B;ge_b.html",
                "R1;a.prj;a.dia;;;Alpha steam cycle;Book A;Message: Try it https://note.example/a.html");
        start();
        select("Beta gas turbine");
        // Buttons that raise a modal dialog are pressed with clickLater, and the dialog is then
        // answered by its title.
        Gui.clickLater(console, "Open Guided Exploration");
        assertTrue(Gui.answer("Browser error", "OK")
                .contains("URL: https://edocs.example/Sites/Thopt/ED_en/ge_b.html"));
        select("Alpha steam cycle");
        Gui.clickLater(console, "Open linked page");
        // For Alpha the link inside the Message is the linked page, even though it ends in .html.
        assertTrue(Gui.answer("Browser error", "OK").contains("URL: https://note.example/a.html"));
    }

    @Test
    public void e7_favouriteToggleIsSavedAndShown() throws Exception {
        start();
        select("Alpha steam cycle");
        // The favourite is written at once, with index 0 for the first entry.
        Gui.click(console, "Add to Favourites");
        assertTrue(Gui.read("console/favorites.properties").contains("fav.0.prj=a.prj"));
        Gui.click(console, "Remove from Favourites");
        // The button label flips back after removal, so the same button serves both actions.
        assertEquals("Add to Favourites", Gui.button(console, "Add to Favourites").getText());
        assertFalse(Gui.read("console/favorites.properties").contains("a.prj"));
    }

    @Test
    public void e8_openingAFavouriteLoadsItEvenInASortedTable() throws Exception {
        start();
        // Sorting makes view rows differ from model rows; the favourite must still load the right
        // model and select its view row.
        Gui.sortDescending(table(), 2);
        select("Beta gas turbine");
        Gui.click(console, "Add to Favourites");
        Gui.clickLater(console, "My Favourites...");
        Dialog d = Gui.window(Dialog.class, "Favourites");
        Gui.onEdt(() -> {
            Gui.find(d, JTable.class, t -> true).setRowSelectionInterval(0, 0);
            return null;
        });
        // This button text has two spaces after the arrow.
        Gui.click(d, "\u25B6  Open in Thermoptim");
        Gui.waitFor("load", () -> Gui.showing("stand-in"));
        assertTrue(Gui.hostLog().contains("Load project b.prj"));
        // The selection lands on Beta's row in the sorted view, showing view and model indices are
        // converted.
        assertEquals(row("Beta gas turbine"), table().getSelectedRow());
    }

    @Test
    public void e8_aFavouriteOutsideTheListIsLoadedDirectly() throws Exception {
        // A favourite whose project is not in the current one-row list.
        Gui.write("console/favorites.properties", "fav.0.label=Elsewhere", "fav.0.prj=c.prj",
                "fav.0.dia=c.dia", "fav.0.type=Other");
        Gui.write("console/thoptModels.tsv", HEADER, "R1;a.prj;a.dia;;;Alpha;Book A;");
        start();
        Gui.clickLater(console, "My Favourites...");
        Gui.doubleClick(Gui.find(Gui.window(Dialog.class, "Favourites"), JTable.class, t -> true), 0);
        Gui.waitFor("load", () -> Gui.showing("stand-in"));
        assertTrue(Gui.hostLog().contains("Load project c.prj, diagram c.dia"));
        // The direct load is still recorded in history under the favourite's label.
        assertTrue(Gui.read("console/history.properties").contains("entry.0.label=Elsewhere"));
    }

    @Test
    public void e8_dialogReordersAndRemovesFavourites() throws Exception {
        start();
        for (String label : new String[] {"Alpha steam cycle", "Beta gas turbine", "Gamma air conditioning"}) {
            select(label);
            Gui.click(console, "Add to Favourites");
        }
        Gui.clickLater(console, "My Favourites...");
        Dialog d = Gui.window(Dialog.class, "Favourites");
        JTable favs = Gui.find(d, JTable.class, t -> true);
        // Newest first: Gamma, Beta, Alpha, so Gamma starts at row 0.
        Gui.select(favs, 1, "Gamma air conditioning");   // newest first: Gamma, Beta, Alpha
        Gui.click(d, "\u25BC Down");
        Gui.click(d, "\u25BC Down");
        Gui.click(d, "\u25BC Down");              // already last: nothing moves
        // Two moves take Gamma from first to last; the third leaves the order as it is.
        assertEquals(List.of("Beta gas turbine", "Alpha steam cycle", "Gamma air conditioning"),
                Gui.column(favs, 1));
        Gui.select(favs, 1, "Alpha steam cycle");
        // Alpha moves from row 1 to row 0, giving Alpha, Beta, Gamma.
        Gui.click(d, "\u25B2 Up");
        Gui.onEdt(() -> {
            // The Delete key removes Alpha, and the Remove button then removes Beta, which has
            // taken its row, leaving Gamma alone.
            favs.dispatchEvent(new KeyEvent(favs, KeyEvent.KEY_PRESSED, 0, 0,
                    KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
        Gui.click(d, "\u2715 Remove");
        assertEquals(1, favs.getRowCount());
        assertEquals("Gamma air conditioning", favs.getValueAt(0, 1));
        Gui.clickLater(d, "Clear all");
        // Clear all asks for confirmation; answering Yes empties the table.
        Gui.answer("Clear favourites", "Yes");
        assertEquals(0, favs.getRowCount());
        Gui.click(d, "Close");
        // After Close the favourites file holds no project entries.
        assertFalse(Gui.read("console/favorites.properties").contains("prj"));
    }

    @Test
    public void e9_recentlyOpenedReloadsTheChosenModel() throws Exception {
        start();
        Gui.clickLater(console, "Recently opened...");
        // With an empty history the dialog only reports that nothing has been opened.
        assertTrue(Gui.answer("Recent history", "OK").contains("No console have been opened yet."));
        select("Alpha steam cycle");
        Gui.click(console, "Open in Thermoptim");
        select("Beta gas turbine");
        Gui.click(console, "Open in Thermoptim");
        Gui.sortDescending(table(), 2);
        Gui.clickLater(console, "Recently opened...");
        // History lists newest first, Beta then Alpha, so index 1 picks Alpha.
        Gui.choose("Recently opened", 1);      // newest first: Beta, then Alpha
        Gui.waitFor("reload", () -> {
            String log = Gui.hostLog();
            // Only a load of a after the last load of b proves the reload happened.
            return log.lastIndexOf("Load project a.prj") > log.lastIndexOf("Load project b.prj");
        });
        // Alpha must be selected at its row in the descending sort, not at its model index.
        assertEquals(row("Alpha steam cycle"), table().getSelectedRow());
    }

    @Test
    public void recentHistoryKeepsTheTenNewestFirstWithoutDuplicates() throws Exception {
        RecentHistory history = new RecentHistory("console/history.properties");
        for (int i = 0; i < 12; i++) {
            // Twelve distinct projects p0 to p11; only the ten newest, p11 down to p2, are kept.
            history.record(new String[] {"", "p" + i + ".prj", "", "", "", "L" + i, "T", ""});
        }
        // Recording p5 again moves it to the front instead of adding a copy, so the list stays at
        // ten.
        history.record(new String[] {"", "p5.prj", "", "", "", "again", "T", ""});
        // An entry without a project is not recorded and leaves the list as it was.
        history.record(new String[] {"", "", "", "", "", "no project", "T", ""});
        List<String> projects = new ArrayList<>();
        for (RecentHistory.Entry e : new RecentHistory("console/history.properties").getEntries()) {
            projects.add(e.prj);
        }
        // p5 first, then p11 to p6, then p4 to p2; p0 and p1 were dropped.
        assertEquals(List.of("p5.prj", "p11.prj", "p10.prj", "p9.prj", "p8.prj", "p7.prj",
                "p6.prj", "p4.prj", "p3.prj", "p2.prj"), projects);
        // A file that could not be read when loaded is kept, not overwritten by the next launch.
        File saved = new File("console/history.properties");
        File aside = new File("console/aside.properties");
        // A directory in place of the file makes loading fail; the real file is kept aside and put
        // back before the next record.
        assertTrue(saved.renameTo(aside) && saved.mkdir());
        RecentHistory unread = new RecentHistory(saved.getPath());
        assertTrue(saved.delete() && aside.renameTo(saved));
        unread.record(new String[] {"", "p12.prj", "", "", "", "L12", "T", ""});
        // The restored file still starts with p5, so the failed load left the file untouched when
        // p12 was recorded.
        assertEquals("p5.prj", new RecentHistory(saved.getPath()).getEntries().get(0).prj);
    }

    @Test
    public void favouritesToggleAndKeepTheirOrderInTheFile() throws Exception {
        FavoritesManager favorites = new FavoritesManager("console/favorites.properties");
        String[] a = {"", "a.prj", "a.dia", "", "", "A", "T", ""};
        // toggle returns true when it adds an entry and false when it removes one.
        assertTrue(favorites.toggle(a));
        favorites.toggle(new String[] {"", "b.prj", "", "", "", "B", "T", ""});
        favorites.toggle(new String[] {"", "c.prj", "", "", "", "C", "T", ""});
        favorites.move(0, 2);          // internal order A, B, C becomes B, C, A
        favorites.removeAt(2);         // newest first A, C, B: removes B
        // Index 5 is past the two remaining entries and changes nothing.
        favorites.removeAt(5);
        // getEntries lists newest first, so internal order C, A reads as A, C.
        assertEquals("[A, C]", new FavoritesManager("console/favorites.properties").getEntries().toString());
        assertFalse(favorites.toggle(a));
        assertEquals("[C]", new FavoritesManager("console/favorites.properties").getEntries().toString());
        // A file that could not be read when loaded is kept, not overwritten by the next change.
        File saved = new File("console/favorites.properties");
        File aside = new File("console/aside.properties");
        assertTrue(saved.renameTo(aside) && saved.mkdir());
        FavoritesManager unread = new FavoritesManager(saved.getPath());
        assertTrue(saved.delete() && aside.renameTo(saved));
        // The instance that could not read the file must not overwrite it, so C remains alone.
        unread.toggle(a);
        assertEquals("[C]", new FavoritesManager(saved.getPath()).getEntries().toString());
    }

    @Test
    public void valuesWindowSkipsShortPropertyVectors() throws Exception {
        // A host whose property vectors are cut short: p1 to 7 elements and the heat process to 4.
        ProjetThopt host = Gui.onEdt(() -> new ProjetThopt() {
            @Override
            public java.util.Vector getProperties(String[] args) {
                java.util.Vector v = super.getProperties(args);
                if (args[1].equals("p1")) v.setSize(7);
                if (args[1].equals("heat")) v.setSize(4);
                return v;
            }
        });
        // Loading a.prj normally gives points p1 and p2 and one process, heat.
        host.loadSelection(new String[] {"a.prj", "a.dia", ".", "noTest"});
        ThermoptimSummaryPanel values = Gui.onEdt(() -> new ThermoptimSummaryPanel(null));
        Gui.onEdt(() -> {
            values.attach(host, "test");
            return null;
        });
        List<JTable> tables = Gui.all(values, JTable.class);
        // The points table has more columns than the processes table, so sorting by column count
        // puts it first.
        tables.sort((x, y) -> y.getColumnCount() - x.getColumnCount());   // points, then processes
        Gui.waitFor("rows", () -> tables.get(0).getRowCount() == 1);
        assertEquals("p2", tables.get(0).getValueAt(0, 0));
        // Both short vectors are skipped, so only p2 shows and the processes table stays empty.
        assertEquals(0, tables.get(1).getRowCount());
    }

    @Test
    public void e10_valuesWindowShowsPointsAndProcessesOfTheLoadedProject() throws Exception {
        start();
        select("Alpha steam cycle");
        Gui.click(console, "Open in Thermoptim");
        // The window names the model last loaded, not the row selected since.
        select("Beta gas turbine");
        Gui.click(console, "Thermodynamic Values");
        ThermoptimSummaryPanel values = Gui.window(ThermoptimSummaryPanel.class, "Summary");
        String title = Gui.text(values);
        // The title follows the model last loaded, Alpha, not the selected Beta.
        assertTrue(title, title.contains("Alpha steam cycle") && !title.contains("Beta"));
        List<JTable> tables = Gui.all(values, JTable.class);
        tables.sort((x, y) -> y.getColumnCount() - x.getColumnCount());   // points, then processes
        Gui.waitFor("rows", () -> tables.get(1).getRowCount() == 1);
        // T (K) and T (°C), P, h, s, with fewer decimals as values grow.
        assertEquals("[p1, water, 300.00, 26.85, 1.00, 125.50, 0.44]", Gui.row(tables.get(0), 0));
        assertEquals("[p2, water, 1500.0, 1226.9, 2.00, 12346, 7.50]", Gui.row(tables.get(0), 1));
        // Δh = h(p2) - h(p1)
        assertEquals("[heat, exchange, p1, p2, 2.00, 12220]", Gui.row(tables.get(1), 0));
        // Double-clicking a point row asks the host to display that point.
        Gui.doubleClick(tables.get(0), 1);
        Gui.waitFor("display", () -> Gui.hostLog().contains(
                "Point p2 (water): T = 1500 K, P = 2 bar, h = 12345.6 kJ/kg, s = 7.5 kJ/kg.K\n"));

        // Loading another model refreshes the open window.
        select("Beta gas turbine");
        Gui.click(console, "Open in Thermoptim");
        // Loading b.prj from the console refreshes the open window to one point and no process.
        Gui.waitFor("new rows", () -> tables.get(0).getRowCount() == 1 && tables.get(1).getRowCount() == 0);
        // A change in the host shows on "Refresh now", and within the 2 s refresh.
        ProjetThopt host = Gui.window(ProjetThopt.class, "stand-in");
        Gui.onEdt(() -> {
            // Changing the host directly bypasses the console; only the refresh button or the
            // timer shows it.
            host.loadSelection(new String[] {"a.prj", "", ".", ""});
            return null;
        });
        Gui.click(values, "Refresh now");
        assertEquals(2, tables.get(0).getRowCount());
        Gui.onEdt(() -> {
            host.loadSelection(new String[] {"b.prj", "", ".", ""});
            return null;
        });
        // No button is pressed here, so only the timed refresh can bring the table back to one
        // row.
        Gui.waitFor("timer", () -> tables.get(0).getRowCount() == 1);
    }

    @Test
    public void e11_editorAddsARowAndTheTableReloads() throws Exception {
        start();
        Gui.clickLater(console, "TSV Model Editor");
        Dialog d = Gui.window(Dialog.class, "TSV Model Editor");
        JTable rows = Gui.find(d, JTable.class, t -> true);
        Gui.click(d, "Add row");
        Gui.onEdt(() -> {
            // Add row leaves the new cell in edit mode, which must be stopped before values are
            // set.
            rows.getCellEditor().stopCellEditing();
            // Row 5 is the sixth row, after the five existing ones.
            rows.setValueAt("R6", 5, 0);
            rows.setValueAt("Zeta; new", 5, 5);
            return null;
        });
        Gui.clickLater(d, "Save");
        String error = Gui.answer("Error", "OK");
        assertTrue(error,
                error.contains("Row 6, column \"Label\": the character ';' is not allowed."));
        Gui.onEdt(() -> {
            rows.setValueAt("Zeta new", 5, 5);
            return null;
        });
        Gui.clickLater(d, "Save");
        Gui.answer("Saved", "OK");
        Gui.click(d, "Close");
        // Closing the editor reloads the console table, which now has six rows.
        Gui.waitFor("reload", () -> table().getRowCount() == 6);
        String saved = Gui.read("console/thoptModels.tsv");
        assertTrue(saved, saved.startsWith(HEADER + "\n"));
        // Empty cells are written as empty fields between separators.
        assertTrue(saved, saved.endsWith("R6;;;;;Zeta new;;\n"));
    }

    @Test
    public void e11_editorDeletesAndClearsAfterConfirmation() throws Exception {
        start();
        Gui.clickLater(console, "TSV Model Editor");
        Dialog d = Gui.window(Dialog.class, "TSV Model Editor");
        JTable rows = Gui.find(d, JTable.class, t -> true);
        Gui.onEdt(() -> {
            rows.setRowSelectionInterval(0, 0);
            return null;
        });
        Gui.clickLater(d, "Delete row");
        Gui.answer("Confirm", "Yes");
        // Deleting row 0 after Yes removes R1, so R2 moves up.
        assertEquals("R2", rows.getValueAt(0, 0));
        Gui.clickLater(d, "Clear all");
        Gui.answer("Confirm", "No");
        // Answering No to Clear all leaves the four rows.
        assertEquals(4, rows.getRowCount());
        Gui.clickLater(d, "Clear all");
        Gui.answer("Confirm", "Yes");
        assertEquals(0, rows.getRowCount());
        Gui.click(d, "Close");
        // Nothing was saved, so the file still has its rows after Close.
        assertTrue(Gui.read("console/thoptModels.tsv").contains("Alpha"));
    }

    @Test
    public void e11_editorButtonNeedsTheSetting() throws Exception {
        // Only true enables the editor; yes leaves the button out.
        Gui.write("console/config-en.ini", "", "", "TSV_editor=yes");
        start();
        assertTrue(Gui.all(console, javax.swing.AbstractButton.class).stream()
                .noneMatch(b -> "TSV Model Editor".equals(b.getText())));
    }

    @Test
    public void e12_headerButtonsComeFromTheSettings() throws Exception {
        Gui.assumeNoBrowser();
        start();
        String text = Gui.text(console);
        // Quotes and spaces stripped, BTN2 read as the fallback key, the first two lines skipped.
        assertTrue(text, text.contains(" Site one \n Site two \n Nuclear Cycles (2026) \n"));
        JLabel site = Gui.find(console, JLabel.class, l -> " Site two ".equals(l.getText()));
        // Header labels act as links when clicked.
        Gui.mouseClick(site);
        assertTrue(Gui.answer("Browser error", "OK").contains("URL: https://two.example/"));
    }

    @Test
    public void e12_defaultsWithoutSettingsFile() throws Exception {
        new File("console/config-en.ini").delete();
        start();
        // With no settings file, both default labels are shown.
        assertTrue(Gui.text(console).contains(" Energy Systems (2021) \n Adv. Modeling (2026) \n"));
    }
}
