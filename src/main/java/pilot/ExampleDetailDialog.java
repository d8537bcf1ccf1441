/*
 * Shows one ExempleEntry in a modal dialog as read-only caption/value rows and offers actions on
 * it. Close only disposes the dialog. Load disposes it and then asks the Pilot to load the entry's
 * project and diagram. A third button opens, through WebLink, a web page whose address ends with
 * the entry's reference; it is added only for entries typed "Guided Explorations" whose reference
 * is non-empty.
 */
package pilot;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Affiche la fiche détaillée d'un exemple avec un bouton "Charger l'exemple".
 */
public class ExampleDetailDialog extends JDialog {

    public ExampleDetailDialog(JDialog parent, final Pilot pilot, final ExempleEntry entry) {
        super(parent, "Example Details", true);
        setSize(520, 300);
        setLocationRelativeTo(parent);
        setLayout(new BorderLayout(8, 8));

        // ── Champs ───────────────────────────────────────────────────────
        JPanel fields = new JPanel(new GridBagLayout());
        fields.setBorder(BorderFactory.createEmptyBorder(10, 12, 6, 12));
        GridBagConstraints lc = new GridBagConstraints();
        lc.anchor = GridBagConstraints.WEST;
        lc.insets = new Insets(4, 4, 4, 8);
        GridBagConstraints vc = new GridBagConstraints();
        vc.anchor = GridBagConstraints.WEST;
        vc.fill = GridBagConstraints.HORIZONTAL;
        vc.weightx = 1.0;
        vc.insets = new Insets(4, 0, 4, 4);

        // Each pair is a caption and its value. The loop below puts pair i on grid row i, with the
        // caption in column 0 and the value in column 1, so adding a row here needs no other
        // change.
        String[][] rows = {
            {"Reference:", entry.reference},
            {"Label:",     entry.label    },
            {"Type:",      entry.type     },
            {"Project:",   entry.project  },
            {"Diagram:",   entry.diagram  },
            {"Structure:", entry.structure},
            {"Cycle:",     entry.cycle    },
            {"Remarks:",   entry.remarks  }
        };

        for (int i = 0; i < rows.length; i++) {
            vc.gridy = i; lc.gridy = i;
            lc.gridx = 0; vc.gridx = 1;
            fields.add(new JLabel(rows[i][0]), lc);
            // A non-editable, borderless text field painted in the panel colour looks like a
            // label, but the user can still select and copy the value.
            JTextField tf = new JTextField(rows[i][1]);
            tf.setEditable(false);
            tf.setBorder(BorderFactory.createEmptyBorder());
            tf.setBackground(fields.getBackground());
            fields.add(tf, vc);
        }
        add(fields, BorderLayout.CENTER);

        // ── Boutons ──────────────────────────────────────────────────────
        JButton btnLoad  = new JButton("Load Example");
        JButton btnClose = new JButton("Close");

        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        bottom.add(btnClose);

        // Bouton Open Web Page uniquement pour Guided Explorations
        if ("Guided Explorations".equalsIgnoreCase(entry.type) && !entry.reference.isEmpty()) {
            JButton btnWeb = new JButton("Open Web Page");
            btnWeb.setToolTipText("https://guide.example/ED_en/" + entry.reference);
            btnWeb.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    WebLink.open(ExampleDetailDialog.this,
                                 "https://guide.example/ED_en/" + entry.reference);
                }
            });
            bottom.add(btnWeb);
        }

        // Load is added after Close and the optional web button, so it ends up rightmost in the
        // right-aligned row.
        bottom.add(btnLoad);
        add(bottom, BorderLayout.SOUTH);

        // ── Actions ──────────────────────────────────────────────────────
        btnLoad.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog is disposed first, so it is already closed when the Pilot starts
                // loading the project.
                dispose();
                pilot.loadProject(entry.project, entry.diagram);
            }
        });
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { dispose(); }
        });
    }
}
