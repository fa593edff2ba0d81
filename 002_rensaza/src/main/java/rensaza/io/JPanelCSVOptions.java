/*
 * A Swing panel with two combo boxes that choose the column delimiter (comma, semicolon or tab)
 * and the decimal separator (dot or comma) for CSV exports. The defaults follow the default
 * locale's decimal separator, so a locale that writes decimals with a comma gets a semicolon
 * delimiter and the two never clash. Each change of selection fires a property change named
 * DELIMITER or SEPARATOR carrying the old and new characters, and getSelectedOptions packs the
 * current choice into a CSVExportOptions. The getters read the combo indexes directly, while the
 * two char fields only remember the previous value for those events.
 */
package rensaza.io;

import java.text.DecimalFormatSymbols;

import util.gridwriter.CSVExportOptions;

/**
 * Panel that allows the user to select both the delimiter and
 * decimal separator (if different) for CSV grid exports
 */
public class JPanelCSVOptions extends javax.swing.JPanel {
    
    /**
     * Property names that listeners pass to addPropertyChangeListener to hear about delimiter or
     * separator changes.
     */
    public static final String DELIMITER = "delimiter";
    public static final String SEPARATOR = "separator";
    
    /**
     * Holds the last delimiter reported, used as the old value in the next property change event;
     * it is not what getColumnDelimiter returns.
     */
    private char delimiter = ',';
    private char separator = '.';
    
    private javax.swing.JComboBox<String> jComboBoxColumnDelimiter;
    private javax.swing.JComboBox<String> jComboBoxDecimalSymbol;
    private javax.swing.JLabel jLabelColumnDelimiter;
    private javax.swing.JLabel jLabelDecimalSymbol;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    

    /**
     * initComponents must run first because setDefaults selects items in the combo boxes it
     * creates.
     */
    public JPanelCSVOptions() {
        initComponents();
        setDefaults();
    }

    public void setDefaults() {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        
        // In a locale such as one writing 3,5 for three and a half, a comma delimiter would split
        // that number across two columns, so the semicolon is chosen and a row reads 3,5;2,0.
        if (symbols.getDecimalSeparator() == ',') {
            jComboBoxDecimalSymbol.setSelectedIndex(1);
            delimiter = ';';
            jComboBoxColumnDelimiter.setSelectedIndex(1);
            separator = ',';
        } else {
            jComboBoxDecimalSymbol.setSelectedIndex(0);
            delimiter = ',';
            jComboBoxColumnDelimiter.setSelectedIndex(0);
            separator = '.';
        }
    }
    
    public CSVExportOptions getSelectedOptions() {
        return new CSVExportOptions()
            .setColumnDelimiter(getColumnDelimiter())
            .setDecimalSeparator(getDecimalSeparator());
    }
    
    /**
     * Enables or disables only the two combo boxes; the labels keep their look.
     */
    @Override
    public void setEnabled(boolean enabled) {
        jComboBoxColumnDelimiter.setEnabled(enabled);
        jComboBoxDecimalSymbol.setEnabled(enabled);
    }
    
    /**
     * The indexes follow the item order in the combo model: 0 comma, 1 semicolon, 2 tab. Any other
     * index, including -1 when nothing is selected, falls back to a comma.
     */
    public char getColumnDelimiter() {
        switch(jComboBoxColumnDelimiter.getSelectedIndex()) {
            case 1:
                return ';';
            case 2:
                return '\t';
            default:
                return ',';
        }
    }
    
    /**
     * Index 1 is the comma entry; index 0 and anything else, including -1, give a dot.
     */
    public char getDecimalSeparator() {
        switch(jComboBoxDecimalSymbol.getSelectedIndex()) {
            case 1:
                return ',';
            default:
                return '.';
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jLabelColumnDelimiter = new javax.swing.JLabel();
        jComboBoxColumnDelimiter = new javax.swing.JComboBox<>();
        jPanel2 = new javax.swing.JPanel();
        jLabelDecimalSymbol = new javax.swing.JLabel();
        jComboBoxDecimalSymbol = new javax.swing.JComboBox<>();

        setMinimumSize(new java.awt.Dimension(200, 55));
        setPreferredSize(new java.awt.Dimension(200, 55));
        setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jPanel1.setLayout(new javax.swing.BoxLayout(jPanel1, javax.swing.BoxLayout.LINE_AXIS));

        jLabelColumnDelimiter.setText("Column Delimiter :");
        jLabelColumnDelimiter.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 8, 0, 0));
        jLabelColumnDelimiter.setMaximumSize(new java.awt.Dimension(100, 14));
        jLabelColumnDelimiter.setMinimumSize(new java.awt.Dimension(100, 14));
        jLabelColumnDelimiter.setPreferredSize(new java.awt.Dimension(100, 14));
        jPanel1.add(jLabelColumnDelimiter);

        // The order of these items defines the index mapping in getColumnDelimiter, so reordering
        // or inserting entries means updating that switch as well.
        jComboBoxColumnDelimiter.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { ", comma", "; semi-colon", "\\t tab" }));
        jComboBoxColumnDelimiter.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColumnDelimiterActionPerformed(evt);
            }
        });
        jPanel1.add(jComboBoxColumnDelimiter);

        add(jPanel1);

        jPanel2.setLayout(new javax.swing.BoxLayout(jPanel2, javax.swing.BoxLayout.LINE_AXIS));

        jLabelDecimalSymbol.setText("Decimal Separator :");
        jLabelDecimalSymbol.setMaximumSize(new java.awt.Dimension(100, 14));
        jLabelDecimalSymbol.setMinimumSize(new java.awt.Dimension(100, 14));
        jLabelDecimalSymbol.setPreferredSize(new java.awt.Dimension(100, 14));
        jPanel2.add(jLabelDecimalSymbol);

        // The order of these items must match the switch in getDecimalSeparator, with dot at index
        // 0 and comma at index 1.
        jComboBoxDecimalSymbol.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { ". dot", ", comma" }));
        jComboBoxDecimalSymbol.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxDecimalSymbolActionPerformed(evt);
            }
        });
        jPanel2.add(jComboBoxDecimalSymbol);

        add(jPanel2);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Records the new delimiter before firing so the next event has the right old value; the event
     * reaches no listener when the same item is chosen again, because old and new are equal.
     */
    private void jComboBoxColumnDelimiterActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxColumnDelimiterActionPerformed
        char oldValue = delimiter;
        char newValue = getColumnDelimiter();
        delimiter = newValue;
        
        firePropertyChange(DELIMITER, oldValue, newValue);
    }//GEN-LAST:event_jComboBoxColumnDelimiterActionPerformed

    /**
     * Works like the delimiter handler, firing SEPARATOR with the previous and newly selected
     * decimal character.
     */
    private void jComboBoxDecimalSymbolActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxDecimalSymbolActionPerformed
        char oldValue = separator;
        char newValue = getDecimalSeparator();
        separator = newValue;
        
        firePropertyChange(SEPARATOR, oldValue, newValue);
    }//GEN-LAST:event_jComboBoxDecimalSymbolActionPerformed
    
    
}
