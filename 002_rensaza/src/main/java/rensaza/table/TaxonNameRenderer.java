/*
 * Renders table cells as a label that shows a Taxon's name with its author in grey, by wrapping
 * the author in an html font tag. A custom label UI steps in when html text is laid out. It lays
 * out the tag-free text to find how much fits. When that plain text is clipped, it cuts the html
 * at the matching point and appends "..." and a tag. Other values are shown by their toString, and
 * null as an empty cell.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicLabelUI;
import javax.swing.table.TableCellRenderer;

import model2_1.Taxon;

public class TaxonNameRenderer extends JLabel implements TableCellRenderer {
    
    /** Creates new TaxonNameRenderer */
    public TaxonNameRenderer() {
        setUI(new BasicLabelUI(){
            // Non-greedy, so each tag such as <font color='gray'> is matched on its own rather
            // than everything from the first < to the last >.
            private final Pattern pattern = Pattern.compile("\\<(.*?)\\>");
            
            @Override
            protected String layoutCL(JLabel label, FontMetrics fontMetrics, String text, Icon icon, Rectangle viewR, Rectangle iconR, Rectangle textR) {
                if (text.startsWith("<html>")) {
                    //remove html tags
                    String stripped = pattern.matcher(text).replaceAll("");
                    int before = stripped.length();
                    label.setText(stripped);
                    // The default layout returns the clipped string with its ellipsis, so a result
                    // shorter than the stripped text means the cell is too narrow for it.
                    String s = super.layoutCL(label, fontMetrics, stripped, icon, viewR, iconR, textR);
                    int after = s.length();
                    if (after < before) {
                        // truncate the html text at the point where the plain text was clipped, keeping the tags
                        Matcher m = pattern.matcher(text);
                        int totalTagChars = 0;
                        String toReturn = null;
                        while (m.find()) {
                            int start = m.start();
                            // start minus the tag characters counted so far is the tag's position
                            // in the plain text; with 25 tag characters before a tag at index 34
                            // and a clipped length of 8 that is 9, past the cut, so diff is 1 and
                            // the html is cut at 34 - 1 - 3 = 30, leaving room for the ellipsis.
                            if ((start - totalTagChars) > after) {
                                int diff = (start - totalTagChars) - after;
                                toReturn = text.substring(0, Math.max(start - diff - 3, 0)).trim() + "...";
                            }
                            int end = m.end();
                            // Once a cut exists, the tag at this match is appended after the
                            // ellipsis; before that, the tag's length is only added to the count.
                            if (toReturn != null) {
                                toReturn = toReturn + text.substring(start, end);
                            } else {
                                totalTagChars = totalTagChars + (end - start);
                            }
                        }
                        label.setText(toReturn);
                        return super.layoutCL(label, fontMetrics, toReturn, icon, viewR, iconR, textR);
                    } else {
                        label.setText(text);
                    }
                }
                return super.layoutCL(label, fontMetrics, text, icon, viewR, iconR, textR);
            }
        });
        setOpaque(true);
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        //set the table cell colours depending on whether it is selected or not
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        
        if (value != null) {
            if (value instanceof Taxon) {
                Taxon taxon = (Taxon) value;
                String string = taxon.toString(true, false);
                setText(string);
                
                String author = taxon.getAuthorString(true).trim();
                if (!author.isEmpty()) {
                    // Escaping < keeps the name's own text from being read as html or removed by
                    // the tag pattern during layout; the author is then looked up in the escaped
                    // string, at its last occurrence.
                    string =  string.replaceAll("<", "&lt;");
                    int start = string.lastIndexOf(author);
                    int end = start + author.length();   
                    
                    
                    string =  "<html>" + string.substring(0, start) +
                            "<font color='gray'>" + string.substring(start, end) + "</font>" + string.substring(end) + "</html>";
                    setText(string);
                }
            } else {
                setText(value.toString());
            }
        } else {
            setText("");
        }
        
        return this;
        
    }
}
