/*
 * Drives the launcher end to end through its window, one job per test. Each test starts from the
 * same fixture: a four-record Figures.tsv, the projects from Gui.projects(), and diagram,
 * structure and cycle files, some of which the list names and some of which it does not. Tests
 * that need the launcher call launch(). launch() runs LaunchThopt.main with the standard streams
 * restored afterwards, then waits for the Pilot window. Dialogs are answered through Gui. Buttons
 * that open modal dialogs are pressed with clickLater, so the test thread is free to wait for and
 * answer them.
 */
package pilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

/** The launcher's jobs (L1 to L6), with Pilot built as LaunchThopt builds it. */
public class LauncherTest {

    private Pilot pilot;

    @Before
    public void setUp() throws Exception {
        Gui.reset();
        // Fig 3 has no files at all, and Fig 4 names e.prj and e.dia, which are never written. The
        // Remarks of Fig 1 name b.str and c.txt, which the file check also counts.
        Gui.write("Figures.tsv", EnglishConsoleTest.HEADER,
                "Fig 1;a.prj;a.dia;a.str;vap/a.txt;Alpha steam;2021 Edition;see b.str, c.txt",
                "ge_b.html;b.prj;b.dia;;b.txt;Beta tour;Guided Explorations;",
                "Fig 3;;;;;Gamma intro;Other;No project",
                "Fig 4;e.prj;e.dia;;;Missing files;Other;");
        Gui.projects();
        // schema/x.dia, struc/y.str and cycle/z/extra.txt are on disk but not in the list. They
        // are the extra files that l5 expects.
        for (String f : new String[] {"schema/a.dia", "schema/b.dia", "schema/x.dia", "struc/a.str",
                "struc/y.str", "cycle/vap/a.txt", "cycle/sub/b.txt", "cycle/c.txt", "cycle/z/extra.txt"}) {
            Gui.write(f, "# " + f);
        }
    }

    private void launch() throws Exception {
        // Runnable cannot throw checked exceptions, so a failure of main is rethrown as an
        // AssertionError that fails the test.
        Gui.runMain(() -> {
            try {
                LaunchThopt.main(new String[0]);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        pilot = Gui.window(Pilot.class, "Thermoptim Launcher");
    }

    @Test
    public void l1_startEmptiesAndTakesTheOutputFilesAndOpensTheWindow() throws Exception {
        Gui.write("output.txt", "old output");
        Gui.write("error.txt", "old errors");
        // The streams are saved and restored by hand rather than through Gui.runMain. That way the
        // two prints below still go to the files that main redirected them to.
        PrintStream out = System.out;
        PrintStream err = System.err;
        try {
            LaunchThopt.main(new String[0]);
            System.out.println("printed");
            System.err.println("failed");
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        // The old text is gone, so main empties both files before taking them over.
        assertEquals("printed\n", Gui.read("output.txt"));
        assertEquals("failed\n", Gui.read("error.txt"));
        pilot = Gui.window(Pilot.class, "Thermoptim Launcher");
        for (String b : new String[] {"Choose and Load an Example...", "Run Thermoptim",
                "Thermoptim Documentation", "Guided Explorations", "Check Files...", "Quit"}) {
            Gui.button(pilot, b);
        }
    }

    @Test
    public void l2_runOpensOneHostAndReusesIt() throws Exception {
        launch();
        Gui.click(pilot, "Run Thermoptim");
        // The second press must reuse the open host window, so exactly one is showing. The log
        // holds one editor line per press.
        Gui.click(pilot, "Run Thermoptim");
        assertEquals(1, Gui.showing(ProjetThopt.class));
        assertTrue(Gui.hostLog().contains("Diagram editor opened\nDiagram editor opened\n"));
    }

    @Test
    public void l3_chosenExampleIsLoadedIntoTheHost() throws Exception {
        launch();
        Gui.click(pilot, "Choose and Load an Example...");
        Dialog chooser = Gui.window(Dialog.class, "Select an Example (4 records)");
        // The double-click is queued without waiting, so Gui.window below polls until the details
        // dialog appears.
        Gui.doubleClick(Gui.find(chooser, JTable.class, t -> true), 0);
        Dialog details = Gui.window(Dialog.class, "Example Details");
        assertTrue(Gui.text(details).contains("Alpha steam"));
        assertTrue(Gui.all(details, javax.swing.AbstractButton.class).stream()
                .noneMatch(b -> "Open Web Page".equals(b.getText())));
        Gui.click(details, "Load Example");
        // a.prj holds two point lines and one process line, so the host reports 2 and 1.
        assertTrue(Gui.hostLog().contains("Load project a.prj, diagram a.dia (in schema/)\nRead 2 points and 1 processes"));
    }

    @Test
    public void l3_guidedExplorationRowOpensItsPage() throws Exception {
        Gui.assumeNoBrowser();
        launch();
        Gui.click(pilot, "Choose and Load an Example...");
        Dialog chooser = Gui.window(Dialog.class, "Select an Example");
        Gui.doubleClick(Gui.find(chooser, JTable.class, t -> true), 1);
        Dialog details = Gui.window(Dialog.class, "Example Details");
        // Row 1 is the record whose figure is a page name, ge_b.html. The tooltip shows the full
        // address built from it.
        assertEquals("https://guide.example/ED_en/ge_b.html",
                Gui.button(details, "Open Web Page").getToolTipText());
        // The error dialog is modal. A waiting click would block until it closed, so the click is
        // queued and Gui.answer closes the dialog.
        Gui.clickLater(details, "Open Web Page");
        assertTrue(Gui.answer("Error", "OK").contains("Cannot open browser"));
        Gui.click(details, "Close");
    }

    @Test
    public void l3_chooserFiltersByTypeAndSearchesEveryFieldWithCounts() throws Exception {
        launch();
        Gui.click(pilot, "Choose and Load an Example...");
        Dialog chooser = Gui.window(Dialog.class, "Select an Example");
        JTable table = Gui.find(chooser, JTable.class, t -> true);
        JTextField search = Gui.find(chooser, JTextField.class, t -> true);
        Gui.onEdt(() -> {
            Gui.find(chooser, JComboBox.class, c -> true).setSelectedItem("Guided Explorations");
            return null;
        });
        // Only the ge_b.html record has the type Guided Explorations, hence 1 of 4.
        assertEquals("Select an Example (1 of 4 records)", ((javax.swing.JDialog) chooser).getTitle());
        for (String[] query : new String[][] {{"Other", "NO PROJECT"}, {"All", "a.prj"}, {"All", "b.txt"},
                {"All", "ge_b"}, {"All", "e.dia"}, {"All", "a.str"}, {"All", "tour"}, {"All", "edition"}}) {
            Gui.onEdt(() -> {
                Gui.find(chooser, JComboBox.class, c -> true).setSelectedItem(query[0]);
                search.setText(query[1]);
                return null;
            });
            // Each query matches exactly one record, in a different column: Remarks (matched
            // regardless of case), project, cycle, figure, diagram, structure, title and type.
            assertEquals(query[1], 1, table.getRowCount());
        }
        Gui.onEdt(() -> {
            search.setText("");
            table.setRowSelectionInterval(1, 2);
            return null;
        });
        // Once the search is cleared all four rows return, and selecting view rows 1 to 2 adds the
        // selection count to the title.
        assertEquals("Select an Example (4 records) \u2014 2 selected", ((javax.swing.JDialog) chooser).getTitle());
    }

    @Test
    public void l3_missingListShowsAnErrorOnly() throws Exception {
        new File("Figures.tsv").delete();
        launch();
        Gui.clickLater(pilot, "Choose and Load an Example...");
        // Without the list file, only the message dialog appears and no chooser opens.
        assertTrue(Gui.answer("Message", "OK").contains("Error: Figures.tsv"));
        assertFalse(Gui.showing("Select an Example"));
    }

    @Test
    public void l4_webPagesFallBackToTheErrorDialogWithoutABrowser() throws Exception {
        Gui.assumeNoBrowser();
        launch();
        Gui.clickLater(pilot, "Thermoptim Documentation");
        assertTrue(Gui.answer("Error", "OK").contains("Cannot open browser"));
        Gui.clickLater(pilot, "Guided Explorations");
        assertTrue(Gui.answer("Error", "OK").contains("Cannot open browser"));
    }

    @Test
    public void l5_checkFilesReportsAndMovesTheExtraProjectsAndDiagrams() throws Exception {
        launch();
        Gui.clickLater(pilot, "Check Files...");
        // The 8 issues are e.prj, e.dia and b.str missing, plus the extras c.prj, d.prj, x.dia,
        // y.str and z/extra.txt. Answering Yes moves the extras.
        String summary = Gui.answer("File Check Results", "Yes");
        assertTrue(summary, summary.contains("Missing project files:    1\nMissing diagram files:    1\n"
                + "Missing structure files:  1\nMissing cycle files:      0\nExtra project files:      2\n"
                + "Extra diagram files:      1\nExtra structure files:    1\nExtra cycle files:        1\n"
                + "\nTotal issues: 8"));
        Gui.answer("Done", "OK");
        String report = Gui.read("missing_files_report.txt");
        assertTrue(report, report.contains("=== Project files missing from disk (proj/) ===\ne.prj\n"));
        // Structure and cycle names are also taken from the Remarks tokens.
        assertTrue(report, report.contains("=== Structure files missing from disk (struc/) ===\nb.str\n"));
        // vap/a.txt by path, b.txt by its name in a subfolder, c.txt at the top.
        assertTrue(report, report.contains("=== Cycle files missing from disk (cycle/) ===\n  (none)\n"));
        assertTrue(report, report.contains("not referenced in TSV Structure column ===\ny.str\n"));
        assertTrue(report, report.contains("not referenced in TSV Cycle column ===\nz/extra.txt\n"));
        // Extra projects and diagrams are moved into the _excess folders, but y.str stays in
        // struc/.
        assertTrue(new File("proj_excess/c.prj").exists() && new File("proj_excess/d.prj").exists());
        assertTrue(new File("schema_excess/x.dia").exists() && new File("struc/y.str").exists());

        Gui.clickLater(pilot, "Check Files...");
        // After the move, 5 issues remain: the three missing files plus y.str and z/extra.txt. OK
        // here means no Yes is offered.
        assertTrue(Gui.answer("File Check Results", "OK").contains("Total issues: 5"));

        // A file that cannot be moved, here as one of its name was moved before, is named, not
        // announced as moved; a report that cannot be written is an error.
        Gui.write("proj/c.prj", "# again");
        // A new proj/c.prj cannot be moved, since proj_excess already holds a file of that name.
        Gui.clickLater(pilot, "Check Files...");
        Gui.answer("File Check Results", "Yes");
        assertTrue(Gui.answer("Done", "OK").contains("except:\nproj" + File.separator + "c.prj"));
        assertTrue(new File("missing_files_report.txt").delete());
        // Writes to /dev/full fail on Linux, so saving the report through this link fails and an
        // error message is shown.
        Files.createSymbolicLink(new File("missing_files_report.txt").toPath(), Paths.get("/dev/full"));
        Gui.clickLater(pilot, "Check Files...");
        assertTrue(Gui.answer("Message", "OK").contains("Error: "));
    }

    @Test
    public void l6_publicCallsDriveTheHost() throws Exception {
        // The flags of point 2 are written as False and TRUE, which checks that they are read
        // regardless of case.
        Gui.write("proj/ejectR134a.prj", "point;1;R134a;268.15;2.43;1;0.08;375.6;395.6;1.73;0;true;false",
                "point;2;R134a;318.15;10.17;1;0.02;403.2;424.0;1.72;5;False;TRUE",
                "process;compressor;compression;1;2;0.1", "process;condenser;exchange;2;1;0.1");
        launch();
        pilot.runThopt();
        // The host log shows that this call loads ejectR134a.prj by default.
        pilot.loadProject();
        assertTrue(Gui.hostLog().contains("Load project ejectR134a.prj, diagram ejectR134a.dia"));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(printed, true));
            pilot.listProcesses();
        } finally {
            System.setOut(out);
        }
        assertEquals("compressor\ncondenser\n", printed.toString());

        // For point 2, the fields become T 318.15, P 10.17, h 424.0 and s 1.72, with DTsat 5 read
        // from the vector element that follows isTsatSet.
        pilot.getPointProperties("2");
        assertEquals("R134a", pilot.lecorps.toString());
        assertEquals("R134a", pilot.nomCorps);
        assertEquals(318.15, pilot.Tpoint, 0);
        assertEquals(10.17, pilot.Ppoint, 0);
        assertEquals(424.0, pilot.Hpoint, 0);
        assertEquals(1.72, pilot.Spoint, 0);
        assertEquals(5, pilot.DTsatpoint, 0);
        assertFalse(pilot.isTsatSet);
        assertTrue(pilot.isPsatSet);

        // The substance values come from the first point of that substance, point 1: T 268.15, V
        // 0.08, s 1.73.
        pilot.getSubstProperties("R134a");
        assertEquals(268.15, pilot.Tsubst, 0);
        assertEquals(0.08, pilot.Vsubst, 0);
        assertEquals(1.73, pilot.Ssubst, 0);

        assertEquals("true", Pilot.extr_value("isTsatSet=true"));
        // A key with nothing after '=' gives an empty string. lit_b accepts only true in any case,
        // so yes and null are false.
        assertEquals("", Pilot.extr_value("key="));
        assertTrue(Pilot.lit_b("TRUE"));
        assertFalse(Pilot.lit_b("yes"));
        assertFalse(Pilot.lit_b(null));
    }
}
