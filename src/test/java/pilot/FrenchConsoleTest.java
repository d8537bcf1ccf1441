/*
 * Exercises the French console the same way as the English one, but setUp writes the French
 * settings and modelesThopt.tsv and launches main() itself, so every test begins with the window
 * open. The French console has a single fixed list and no list combo, favourites go through
 * GestionnaireFavoris, and guided exploration pages use the ed_ names with the French address.
 * Direct checks on GestionnaireFavoris cover newest-first indices, out-of-range moves and an
 * unreadable file; a write to a full device checks that a failed save is reported.
 */
package pilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

/** The French console's jobs (F1 to F12), driven through its widgets as main() builds it. */
public class FrenchConsoleTest {

    private ConsoleThermoptim console;

    @Before
    public void setUp() throws Exception {
        Gui.reset();
        // The first two lines are skipped; only one site is set, so f12 expects the default label
        // for the second.
        Gui.write("console/config-fr.ini", "Réglages", "de test",
                "ESNA_Label=Site un", "URL_ESNA=https://un.example/", "TSV_editor=true");
        // Rows mirror the English list; here R1's Remarks are unquoted and R4 has a Reference
        // ed_d.html and a lowercase message that is only a link.
        Gui.write("console/modelesThopt.tsv", EnglishConsoleTest.HEADER,
                "R1;a.prj;a.dia;a.str;vap/a.txt;Alpha vapeur;Livre A;"
                        + "Message: Essayez une pression plus basse https://note.example/a.html",
                "R2;b.prj;b.dia;;gaz/b.txt;Beta turbine à gaz;Livre B;ed_b.html",
                "R3;c.prj;c.dia;;psychro/c.txt;Gamma climatisation;Livre A;",
                "ed_d.html;d.prj;d.dia;;autre/d.txt;Delta pompe à chaleur;Livre B;message: https://d.example/",
                "R5;;;;;Epsilon introduction;Livre A;");
        Gui.projects();
        // Launched for every test, so tests use console at once; f1 restarts it after deleting a
        // project.
        Gui.runMain(() -> ConsoleThermoptim.main(new String[0]));
        console = Gui.window(ConsoleThermoptim.class, "Console Thermoptim");
    }

    private JTable table() {
        return Gui.find(console, JTable.class, t -> true);
    }

    private void select(String label) throws Exception {
        Gui.select(table(), 2, label);
    }

    private String count() throws Exception {
        return Gui.onEdt(() -> Gui.find(console, JLabel.class,
                l -> l.getText() != null && l.getText().contains("au total)")).getText());
    }

    @Test
    public void f1_startShowsTheFixedListWithLevelsAndCount() throws Exception {
        assertEquals(List.of("Alpha vapeur", "Beta turbine à gaz", "Gamma climatisation",
                "Delta pompe à chaleur", "Epsilon introduction"), Gui.column(table(), 2));
        assertEquals(List.of("●", "●", "●●", "●●●", ""), Gui.column(table(), 1));
        assertEquals("5 modèles (sur 5 au total)", count());
        console.dispose();
        // With d gone, the three sized projects take one tier each: b lowest, a middle, c highest.
        new File("proj/d.prj").delete();
        Gui.runMain(() -> ConsoleThermoptim.main(new String[0]));
        console = Gui.window(ConsoleThermoptim.class, "Console Thermoptim");
        // Three sized projects: one in each third.
        assertEquals(List.of("●●", "●", "●●●", "", ""), Gui.column(table(), 1));
        // The type list comes from the file; there is no model-list combo.
        List<JComboBox> combos = Gui.all(console, JComboBox.class);
        // The only combo is the type filter, with three items for the two types in the file.
        assertEquals(1, combos.size());
        assertEquals(3, combos.get(0).getItemCount());
    }

    @Test
    public void f3_filtersBySearchTypeAndAvailability() throws Exception {
        JTextField search = Gui.find(console, JTextField.class, t -> true);
        Gui.onEdt(() -> {
            // The match ignores case and finds only Beta.
            search.setText("TURBINE");
            return null;
        });
        assertEquals("1 modèle (sur 5 au total)", count());
        // The clear button resets the search before the type and availability filters are applied.
        Gui.click(console, "✕");
        Gui.onEdt(() -> {
            Gui.find(console, JComboBox.class, c -> true).setSelectedItem("Livre A");
            return null;
        });
        Gui.click(console, "Disponibles seulement");
        // Type Livre A gives Alpha, Gamma and Epsilon; Epsilon has no project and drops out.
        assertEquals(List.of("Alpha vapeur", "Gamma climatisation"), Gui.column(table(), 2));
    }

    @Test
    public void f4_detailsAndEachSuggestionBranch() throws Exception {
        select("Alpha vapeur");
        String text = Gui.text(console);
        assertTrue(text, text.contains("Note : Essayez une pression plus basse\nhttps://note.example/a.html"));
        // The .html link inside Alpha's Message does not make a guided exploration.
        assertFalse(text, text.contains("Exploration dirigée disponible"));
        assertTrue(text, text.contains("Structure exergétique : a.str"));
        assertTrue(text, text.contains("Fichier de cycle : a.txt\nOuvrez le diagramme de vapeur (h, ln P)"));
        select("Beta turbine à gaz");
        text = Gui.text(console);
        assertTrue(text, text.contains("Exploration dirigée disponible"));
        assertTrue(text, text.contains("Ouvrez le diagramme des gaz idéaux (h, ln P)"));
        select("Gamma climatisation");
        assertTrue(Gui.text(console).contains("Ouvrez le diagramme psychrométrique"));
        select("Delta pompe à chaleur");
        text = Gui.text(console);
        // A lowercase message that is only a link shows "(voir la page liée)" and the link.
        assertTrue(text, text.contains("Note : (voir la page liée)\nhttps://d.example/"));
        // The guided exploration is the Remarques' page, as for the green button.
        assertFalse(text, text.contains("Exploration dirigée disponible"));
        assertTrue(text, text.contains("Fichier de cycle : d.txt\nOuvrez le diagramme interactif"));
        select("Epsilon introduction");
        assertTrue(Gui.text(console).contains("Pas d'activités supplémentaires pour ce modèle."));
    }

    @Test
    public void f5_openLoadsTheRowAndARowWithoutProjectIsRefused() throws Exception {
        select("Alpha vapeur");
        Gui.click(console, "Ouvrir dans Thermoptim");
        assertTrue(Gui.hostLog().contains("Load project a.prj, diagram a.dia (not found in schema/)"));
        // One open so far, so it is entry 0.
        assertTrue(Gui.read("console/history.properties").contains("entry.0.prj=a.prj"));
        // Row 4 is Epsilon, as the table is not sorted.
        Gui.doubleClick(table(), 4);
        assertTrue(Gui.answer("Pas de projet", "OK").contains("Aucun fichier de projet défini"));
    }

    @Test
    public void f6_guidedExplorationThenLinkedPage() throws Exception {
        Gui.assumeNoBrowser();
        select("Beta turbine à gaz");
        Gui.clickLater(console, "Ouvrir l'exploration dirigée");
        assertTrue(Gui.answer("Erreur navigateur", "OK")
                .contains("URL : https://thermo-guides.example/Sites/Thopt/ED_fr/ed_b.html"));
        select("Alpha vapeur");
        Gui.clickLater(console, "Ouvrir la page liée");
        assertTrue(Gui.answer("Erreur navigateur", "OK").contains("URL : https://note.example/a.html"));
    }

    @Test
    public void f7_favouriteToggle() throws Exception {
        select("Alpha vapeur");
        Gui.click(console, "Ajouter aux favoris");
        assertTrue(Gui.read("console/favorites.properties").contains("fav.0.prj=a.prj"));
        Gui.click(console, "Retirer des favoris");
        assertFalse(Gui.read("console/favorites.properties").contains("a.prj"));
    }

    @Test
    public void f8_openingAFavouriteLoadsItInASortedTable() throws Exception {
        Gui.sortDescending(table(), 2);
        select("Beta turbine à gaz");
        Gui.click(console, "Ajouter aux favoris");
        Gui.clickLater(console, "Mes favoris...");
        // Double-clicking a favourite opens it straight from the dialog.
        Gui.doubleClick(Gui.find(Gui.window(Dialog.class, "Favoris"), JTable.class, t -> true), 0);
        Gui.waitFor("load", () -> Gui.showing("stand-in"));
        assertTrue(Gui.hostLog().contains("Load project b.prj"));
        // The selection is read back through the table so it checks the view row in the sorted
        // table.
        assertEquals("Beta turbine à gaz", table().getValueAt(table().getSelectedRow(), 2));
    }

    @Test
    public void f8_dialogMovesAndRemovesInNewestFirstOrder() throws Exception {
        for (String label : new String[] {"Alpha vapeur", "Beta turbine à gaz", "Gamma climatisation"}) {
            select(label);
            Gui.click(console, "Ajouter aux favoris");
        }
        Gui.clickLater(console, "Mes favoris...");
        Dialog d = Gui.window(Dialog.class, "Favoris");
        JTable favs = Gui.find(d, JTable.class, t -> true);
        // Newest first: Gamma, Beta, Alpha; Alpha starts at row 2.
        Gui.select(favs, 1, "Alpha vapeur");
        Gui.click(d, "▲ Monter");
        assertEquals(List.of("Gamma climatisation", "Alpha vapeur", "Beta turbine à gaz"), Gui.column(favs, 1));
        // One more move brings Alpha to the top, and the next one leaves it there: Alpha, Gamma,
        // Beta.
        Gui.click(d, "▲ Monter");
        Gui.click(d, "▲ Monter");
        Gui.select(favs, 1, "Gamma climatisation");
        // Gamma moves from row 1 to row 2, and the selection follows it, so Supprimer removes
        // Gamma.
        Gui.click(d, "▼ Descendre");
        assertEquals(List.of("Alpha vapeur", "Beta turbine à gaz", "Gamma climatisation"), Gui.column(favs, 1));
        Gui.click(d, "✕ Supprimer");
        Gui.click(d, "Fermer");
        // Entries read back newest first, matching the dialog order.
        assertEquals("[Alpha vapeur, Beta turbine à gaz]",
                new GestionnaireFavoris("console/favorites.properties").getEntries().toString());
    }

    @Test
    public void f8_favouritesToggleAndKeepTheirOrderInTheFile() throws Exception {
        GestionnaireFavoris favorites = new GestionnaireFavoris("console/favorites.properties");
        String[] a = {"", "a.prj", "a.dia", "", "", "A", "T", ""};
        assertTrue(favorites.toggle(a));
        favorites.toggle(new String[] {"", "b.prj", "", "", "", "B", "T", ""});
        favorites.toggle(new String[] {"", "c.prj", "", "", "", "C", "T", ""});
        favorites.move(2, 0);          // internal order A, B, C becomes C, A, B
        // An index of -1 is out of range and nothing moves.
        favorites.move(-1, 0);
        favorites.removeAt(0);         // newest first B, A, C: removes B
        assertEquals("[A, C]", new GestionnaireFavoris("console/favorites.properties").getEntries().toString());
        assertFalse(favorites.toggle(a));
        assertEquals("[C]", new GestionnaireFavoris("console/favorites.properties").getEntries().toString());
        // A file that could not be read when loaded is kept, not overwritten by the next change.
        File saved = new File("console/favorites.properties");
        File aside = new File("console/aside.properties");
        assertTrue(saved.renameTo(aside) && saved.mkdir());
        GestionnaireFavoris unread = new GestionnaireFavoris(saved.getPath());
        assertTrue(saved.delete() && aside.renameTo(saved));
        // The instance that could not read the file must leave it as it is, so C stays alone.
        unread.toggle(a);
        assertEquals("[C]", new GestionnaireFavoris(saved.getPath()).getEntries().toString());
    }

    @Test
    public void f9_recentlyOpenedReloadsTheChosenModelInASortedTable() throws Exception {
        Gui.clickLater(console, "Ouverts récemment...");
        assertTrue(Gui.answer("Historique récent", "OK").contains("Aucun modèle n'a encore été ouvert."));
        select("Beta turbine à gaz");
        Gui.click(console, "Ouvrir dans Thermoptim");
        select("Alpha vapeur");
        Gui.click(console, "Ouvrir dans Thermoptim");
        Gui.sortDescending(table(), 2);
        Gui.clickLater(console, "Ouverts récemment...");
        // Opened Beta then Alpha; newest first, index 1 is Beta.
        Gui.choose("Ouverts récemment", 1);      // newest first: Alpha, then Beta
        Gui.waitFor("reload", () -> {
            String log = Gui.hostLog();
            return log.lastIndexOf("Load project b.prj") > log.lastIndexOf("Load project a.prj");
        });
        // Beta must be selected at its row in the descending sort.
        assertEquals("Beta turbine à gaz", table().getValueAt(table().getSelectedRow(), 2));
    }

    @Test
    public void f10_valuesWindowShowsTheLoadedProject() throws Exception {
        select("Alpha vapeur");
        Gui.click(console, "Ouvrir dans Thermoptim");
        // The window names the model last loaded, not the row selected since.
        select("Gamma climatisation");
        Gui.click(console, "Valeurs thermodynamiques");
        ThermoptimPanneauResume values = Gui.window(ThermoptimPanneauResume.class, "Synthèse");
        String title = Gui.text(values);
        // The title follows the model last loaded, Alpha, not the selected Gamma.
        assertTrue(title, title.contains("Alpha vapeur") && !title.contains("Gamma"));
        List<JTable> tables = Gui.all(values, JTable.class);
        tables.sort((x, y) -> y.getColumnCount() - x.getColumnCount());   // points, then processes
        Gui.waitFor("rows", () -> tables.get(1).getRowCount() == 1);
        assertEquals("[p1, water, 300.00, 26.85, 1.00, 125.50, 0.44]", Gui.row(tables.get(0), 0));
        assertEquals("[heat, exchange, p1, p2, 2.00, 12220]", Gui.row(tables.get(1), 0));
        // Double-clicking a process row asks the host to show that process.
        Gui.doubleClick(tables.get(1), 0);
        Gui.waitFor("display", () -> Gui.hostLog().contains("Process heat (exchange): p1 -> p2"));
        ProjetThopt host = Gui.window(ProjetThopt.class, "stand-in");
        Gui.onEdt(() -> {
            host.loadSelection(new String[] {"b.prj", "", ".", ""});
            return null;
        });
        // After the host loads b.prj, the refresh button shows one point and no process.
        Gui.click(values, "Actualiser");
        assertEquals(1, tables.get(0).getRowCount());
        assertEquals(0, tables.get(1).getRowCount());
    }

    @Test
    public void f11_frenchEditorSavesTheList() throws Exception {
        Gui.clickLater(console, "Éditeur de modèles TSV");
        Dialog d = Gui.window(Dialog.class, "Éditeur de modèles TSV");
        JTable rows = Gui.find(d, JTable.class, t -> true);
        Gui.onEdt(() -> {
            rows.setValueAt("Alpha modifié", 0, 5);
            return null;
        });
        Gui.clickLater(d, "Enregistrer");
        assertTrue(Gui.answer("Enregistré", "OK").contains("Fichier enregistré."));
        // The edited label is written back in place, with the other cells of R1 unchanged.
        assertTrue(Gui.read("console/modelesThopt.tsv").contains("R1;a.prj;a.dia;a.str;vap/a.txt;Alpha modifié;"));
        // A full disk: the failed write is reported, not announced as saved.
        File list = new File("console/modelesThopt.tsv");
        assertTrue(list.delete());
        // Writes to /dev/full fail with no space left, so the list file is replaced by a link to
        // it, which needs a system with that device.
        Files.createSymbolicLink(list.toPath(), Paths.get("/dev/full"));
        Gui.clickLater(d, "Enregistrer");
        // The write error is shown in place of the saved message.
        assertTrue(Gui.answer("Erreur", "OK").contains("Erreur d'écriture"));
        assertTrue(list.delete());
        Gui.click(d, "Fermer");
    }

    @Test
    public void f12_headerButtonsComeFromTheFrenchSettings() throws Exception {
        Gui.assumeNoBrowser();
        // The configured label comes first, then the default label for the second site.
        assertTrue(Gui.text(console).contains(" Site un \n Adv. Modeling (2026) \n"));
        Gui.mouseClick(Gui.find(console, JLabel.class, l -> " Site un ".equals(l.getText())));
        assertTrue(Gui.answer("Erreur navigateur", "OK").contains("URL : https://un.example/"));
    }
}
