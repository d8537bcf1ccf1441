package pilot;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Properties;

/**
 * Configuration de Thermoptim-pilot, lue depuis un fichier .txt au format Java Properties.
 *
 * Format attendu :
 *   - 2 lignes de texte libre en tête (ignorées par l'analyseur)
 *   - Paires clé=valeur (une par ligne)
 *   - Valeurs optionnellement entre guillemets doubles : "valeur"
 *   - Lignes commençant par # sont des commentaires
 *
 * Clés reconnues :
 *   ESNA_Label  AMTC_Label  TCNPP_Label   (repli : BTN1_Label  BTN2_Label  BTN3_Label)
 *   URL_ESNA    URL_AMTC    URL_TCNPP     (repli : URL_BTN1    URL_BTN2    URL_BTN3)
 *   TSV_editor  (true / false)
 */
public class DashboardConfig {

    // Valeurs par défaut (utilisées si le fichier est absent ou si une clé est manquante)
    public String btn1Label = "Energy Systems (2021)";
    public String url1      = "https://server.example/crc/esna/index.html";

    public String btn2Label = "Adv. Modeling (2026)";
    public String url2      = "https://server.example/crc/amtc/index.html";

    public String btn3Label = "Nuclear Cycles (2026)";
    public String url3      = "https://server.example/crc/tcnpp/index.html";

    public boolean tsvEditor = false;

    /**
     * Lit le fichier de configuration.
     * Les 2 premières lignes sont ignorées, puis le reste est interprété
     * comme un Properties.
     * Toute erreur de lecture laisse les valeurs par défaut en place.
     */
    public DashboardConfig(String configPath) {
        File f = new File(configPath);
        // A missing file is not an error: the defaults stay in place.
        if (!f.exists()) return;
        try {
            Properties p = new Properties();
            // Decoding as UTF-8 and loading from a Reader keeps accented labels intact.
            // Properties.load on a raw stream would read ISO-8859-1.
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
            // In a file with fewer than two lines these return null, nothing is loaded, and every
            // field keeps its default.
            br.readLine(); // ignorer la ligne 1 (titre libre)
            br.readLine(); // ignorer la ligne 2
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) sb.append(line).append("\n");
            br.close();
            p.load(new StringReader(sb.toString()));

            // Clés ESNA / AMTC / TCNPP prioritaires, clés BTNn en repli
            btn1Label = clean(p.getProperty("ESNA_Label",  p.getProperty("BTN1_Label", btn1Label)));
            url1      = clean(p.getProperty("URL_ESNA",    p.getProperty("URL_BTN1",   url1)));
            btn2Label = clean(p.getProperty("AMTC_Label",  p.getProperty("BTN2_Label", btn2Label)));
            url2      = clean(p.getProperty("URL_AMTC",    p.getProperty("URL_BTN2",   url2)));
            btn3Label = clean(p.getProperty("TCNPP_Label", p.getProperty("BTN3_Label", btn3Label)));
            url3      = clean(p.getProperty("URL_TCNPP",   p.getProperty("URL_BTN3",   url3)));

            // TSV_editor : true ou false (insensible à la casse)
            String tsv = p.getProperty("TSV_editor", "false").trim();
            // Any value other than "true", in any case, gives false.
            tsvEditor  = "true".equalsIgnoreCase(tsv);
        } catch (IOException e) {
            // Lecture impossible → valeurs par défaut conservées
        }
    }

    /** Supprime les guillemets éventuels et les espaces autour de la valeur. */
    private static String clean(String s) {
        // Only a direct call with null reaches this line. Every call in the constructor passes a
        // non-null default.
        if (s == null) return "";
        s = s.trim();
        // The length check keeps a lone `"` as it is; substring(1, 0) would throw. `""` becomes
        // empty, and `" a "` becomes a after the final trim.
        if (s.startsWith("\"") && s.endsWith("\"") && s.length() > 1)
            s = s.substring(1, s.length() - 1);
        return s.trim();
    }
}
