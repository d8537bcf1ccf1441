package pilot;

/**
 * Représente une entrée dans la liste des exemples.
 */
public class ExempleEntry {
    /**
     * Immutable holder with public final fields set once by the constructor; nothing here checks
     * for null.
     */
    public final String reference;   // référence de l'exemple
    public final String project;     // chemin du projet .thm
    public final String diagram;     // diagramme
    public final String structure;   // structure
    public final String cycle;       // cycle
    public final String label;       // description utilisateur
    public final String type;        // type d'exemple, ex: "Guided Explorations"
    public final String remarks;     // remarques

    /**
     * Argument order (reference, project, diagram, structure, cycle, label, type, remarks) differs
     * from the display order in ExampleDetailDialog.
     */
    public ExempleEntry(String reference, String project, String diagram,
                       String structure, String cycle,
                       String label, String type, String remarks) {
        this.reference = reference;
        this.project   = project;
        this.diagram   = diagram;
        this.structure = structure;
        this.cycle     = cycle;
        this.label     = label;
        this.type      = type;
        this.remarks   = remarks;
    }
}
