/*
 * Joins a well's name and a template's name with " : " to form a chart name.
 */
package ixtenix.core;

import model2_1.Well;

public class ChartNameHelper
{
    private final static String  SEPARATOR              = " : ";

    public static String getChartName (TemplateDescr t, Well w) {
	String s = w.getWellName ();
	String tmpl = t.getName ();
	return (s + SEPARATOR + tmpl);
    }
}
