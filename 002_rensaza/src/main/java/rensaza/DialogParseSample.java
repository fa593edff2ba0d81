/*
 * Shows how a sample text splits into fields. Parse matches the text against one pattern and fills
 * four read-only fields with its top, base, type and label. The type is shown only when
 * SampleType.parseType recognises the word after the depths; an unrecognised word becomes the
 * start of the label instead. Text that does not match clears all four fields.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import model2_1.SampleType;

/**
 * Illustration of parsing a sample description such as "1230-1240 SWC core 3" into its top and
 * base depth, type and label, as the samples menu item shows (the rest of the feature is not
 * implemented).
 */
public class DialogParseSample extends SBDialog {

    /**
     * Groups are 1 the top (may be negative), 2 an optional base after a dash, 3 an optional first
     * word of letters and 4 the rest. "1230-1240 SWC core 3" gives 1230, 1240, SWC and "core 3",
     * and "1230 core" gives no base and core as group 3. A text must start, after spaces, with a
     * digit, dot or minus sign to match, so "SWC 1230" fails.
     */
    private static final Pattern SAMPLE = Pattern.compile("\\s*(-?[0-9.]+)\\s*(?:-\\s*([0-9.]+))?\\s*([A-Za-z]+)?\\s*(.*)");
    private final JTextField jTextFieldText = new JTextField(30);
    private final JTextField jTextFieldTop = new JTextField(10);
    private final JTextField jTextFieldBase = new JTextField(10);
    private final JTextField jTextFieldType = new JTextField(10);
    private final JTextField jTextFieldLabel = new JTextField(20);

    public DialogParseSample(Frame parent, boolean modal) {
        super(parent, modal);
        setTitle("Parse Sample");
        JLabel jLabelText = new JLabel("Sample:");
        JLabel jLabelTop = new JLabel("Top depth:");
        JLabel jLabelBase = new JLabel("Base depth:");
        JLabel jLabelType = new JLabel("Type:");
        JLabel jLabelLabel = new JLabel("Label:");
        // Only the sample text is typed in; parse fills the result fields.
        for (JTextField f : new JTextField[]{jTextFieldTop, jTextFieldBase, jTextFieldType, jTextFieldLabel}) {
            f.setEditable(false);
        }
        JButton jButtonParse = new JButton("Parse");
        JButton jButtonClose = new JButton("Close");
        jButtonParse.addActionListener(evt -> parse());
        jButtonClose.addActionListener(evt -> dispose());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jLabelText)
                                .addComponent(jLabelTop).addComponent(jLabelBase).addComponent(jLabelType).addComponent(jLabelLabel))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jTextFieldText)
                                .addComponent(jTextFieldTop).addComponent(jTextFieldBase).addComponent(jTextFieldType)
                                .addComponent(jTextFieldLabel)))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonParse)
                        .addComponent(jButtonClose)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonParse, jButtonClose});
        GroupLayout.SequentialGroup rows = layout.createSequentialGroup();
        JLabel[] labels = {jLabelText, jLabelTop, jLabelBase, jLabelType, jLabelLabel};
        JTextField[] fields = {jTextFieldText, jTextFieldTop, jTextFieldBase, jTextFieldType, jTextFieldLabel};
        for (int i = 0; i < labels.length; i++) {
            rows.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(labels[i]).addComponent(fields[i]));
        }
        layout.setVerticalGroup(rows.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonParse)
                        .addComponent(jButtonClose)));
        // Enter in the sample field runs parse.
        getRootPane().setDefaultButton(jButtonParse);
        pack();
    }

    private void parse() {
        Matcher m = SAMPLE.matcher(jTextFieldText.getText());
        boolean ok = m.matches();
        // parseType is called only when a word was matched, so a null type means either no word or
        // an unrecognised one.
        SampleType type = ok && m.group(3) != null ? SampleType.parseType(m.group(3)) : null;
        jTextFieldTop.setText(ok ? m.group(1) : "");
        // A missing base shows as blank, not as the top depth.
        jTextFieldBase.setText(ok && m.group(2) != null ? m.group(2) : "");
        jTextFieldType.setText(type == null ? "" : type.toString());
        // a word that is no sample type starts the label
        jTextFieldLabel.setText(!ok ? "" : type == null && m.group(3) != null ? (m.group(3) + " " + m.group(4)).trim() : m.group(4));
    }
}
