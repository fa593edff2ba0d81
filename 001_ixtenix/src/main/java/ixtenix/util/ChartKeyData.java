/*
 * Collects the items a report draw meets that need a chart key: texts, lithologies, abnormality
 * schemes with colours, correlations and their line styles, groups, categories, environment
 * schemes and boundary kinds. Each collection is created lazily on its first put, and the put
 * methods ignore repeats where sets or lookups allow. Getters hand out copies, or empty
 * collections when nothing was collected. clearKeyDataDraw resets everything after a draw, after
 * which the getters return empty collections again.
 */
package ixtenix.util;

import java.awt.Color;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import ixtenix.correlation.CorrLineStyle;
import ixtenix.correlation.Correlation;
import ixtenix.correlation.CorrelationLine;

import model2_1.AbnScheme;
import model2_1.Category;
import model2_1.EnvScheme;
import model2_1.IGDIntervalZone;
import model2_1.LithBase;
import model2_1.LithInterval;
import model2_1.LithQualifier;
import model2_1.Lithology;
import model2_1.LithostratUnit;
import model2_1.SampleLithologyUnit;
import model2_1.TxGroup;

import util.SB;

/**
 * Contains information "harvested" from report for all related Chart Keys.
 */
public class ChartKeyData
{
	/**
	 * Mixes String and AttributedString entries. An entry's key is its index plus one.
	 */
	private ArrayList<Object> unplacedText;
	private HashSet<Lithology> lithInt;
	private HashSet<Lithology> lithQual;
	private HashMap<AbnScheme, Color> abnSchemes;
	private ArrayList<Correlation> correlations;
	private LinkedHashMap<CorrelationLine, CorrLineStyle> corrLines; //linked for keeping order
	private HashSet<TxGroup> txGroups;
	private HashSet<Category> categories;
	private HashSet<EnvScheme> envSchemes;
	private EnumSet<IGDIntervalZone.Boundary> bnds;

	/**
	 * Sets all lists to null. Used when draw has finished.
	 */
	public void clearKeyDataDraw()
	{
		unplacedText = null;
		lithInt = null;
		lithQual = null;
		abnSchemes = null;
		correlations = null;
		corrLines = null;
		txGroups = null;
		envSchemes = null;
		categories = null;
		bnds = null;
	}
	
	/**
	 * Gives the key a new text would receive. It does not check whether the text is already stored
	 * and would reuse an existing key.
	 */
	public int getNextTextKey() {
		if(unplacedText == null) return 1;
		else return unplacedText.size() + 1;
	}
	
	/**
	 * A text already stored gets its existing key back. Example: "a" gives 1, "b" gives 2, then
	 * "a" again gives 1.
	 */
	public int putText(String s)
	{
		if(unplacedText == null) unplacedText = new ArrayList<>();
		for(int i=0; i< unplacedText.size(); i++)
		{
			Object text = unplacedText.get(i);
			if(text instanceof String && ((String)text).equals(s)) {
				return i + 1;
			}
		}
		unplacedText.add(s);
		return unplacedText.size();
	}
	
	public int putText(String s, boolean allowDuplicates)
	{
		// When duplicates are allowed the text is always appended, so equal texts get separate
		// keys.
		if(!allowDuplicates) return putText(s);
		else
		{
			if(unplacedText == null) unplacedText = new ArrayList<>();
			unplacedText.add(s);
			return unplacedText.size();
		}
	}

	public int putText(AttributedString string)
	{
		if(unplacedText == null) unplacedText = new ArrayList<>();
		// Only AttributedString entries are compared, using SB.equal, so a plain String with the
		// same characters never matches.
		for(int i=0; i< unplacedText.size(); i++)
		{
			Object text = unplacedText.get(i);
			if(text instanceof AttributedString && SB.equal((AttributedString)text, string)) {
				return i + 1;
			}
		}
		unplacedText.add(string);
		return unplacedText.size();
	}

	public void putLithology(LithBase lithBase)
	{
		// LithBase subtypes other than these two are not recorded.
		if(lithBase instanceof LithInterval)
		{	
			if(lithInt == null) lithInt = new HashSet<>();
			lithInt.add(((LithInterval) lithBase).getLithology());
		}
		else if (lithBase instanceof LithQualifier)
		{
			if(lithQual == null) lithQual = new HashSet<>();
			lithQual.add(((LithQualifier) lithBase).getLithology());
		}
	}
	
	public void putLithology(LithostratUnit unit)
	{
		if(lithInt == null) lithInt = new HashSet<>();
		lithInt.add(unit.getLithology());
	}
	
	public void putLithology(SampleLithologyUnit sbUnit)
	{
		if(lithInt == null) lithInt = new HashSet<>();
		lithInt.add(sbUnit.getDescription()); 
	}

	/**
	 * A scheme seen with two different colours is stored with a null colour. Once stored as
	 * null, the colour stays null for later calls.
	 */
	public void putAbnScheme(AbnScheme abnScheme, Color color)
	{
		if(abnSchemes == null) abnSchemes = new HashMap<>();
		// containsKey is needed because get also returns null for a scheme stored with a null
		// colour.
		if(abnSchemes.containsKey(abnScheme))
		{
			if(!Objects.equals(abnSchemes.get(abnScheme), color))
			{
				abnSchemes.put(abnScheme, null);
			}
		}
		else
		{
			abnSchemes.put(abnScheme, color);
		}
	}

	public void putCorrelation(Correlation corr)
	{
		if(correlations == null) correlations = new ArrayList<>();
		correlations.add(corr);
	}

	public void putCorrLine(CorrelationLine corrLine, CorrLineStyle style)
	{
		// Putting a line again replaces its style but keeps its first insertion position.
		if(corrLines == null) corrLines = new LinkedHashMap<>();
		corrLines.put(corrLine, style);
	}

	public void putTxGroup(TxGroup txGroup)
	{
		if(txGroups == null) txGroups = new HashSet<>();
		txGroups.add(txGroup);
	}
	
	public void putEnvScheme(EnvScheme envSch)
	{
		if(envSchemes == null) envSchemes = new HashSet<>();
		envSchemes.add(envSch);
	}
	
	public void putCategory(Category category)
	{
		if(categories == null) categories = new HashSet<>();
		categories.add(category);
	}
	
	public void putBnd(IGDIntervalZone.Boundary boundary)
	{
		// Null boundaries are ignored, so the set never receives null.
		if(boundary == null) return;
		if(bnds == null) bnds = EnumSet.of(boundary);
		bnds.add(boundary);
	}
	
	public List<Object> getUnplacedText()
	{
		// The copies returned here let callers change results without affecting the collected
		// data.
		if(unplacedText == null) return Collections.emptyList();
		else return new ArrayList<>(unplacedText);
	}

	public Set<Lithology> getLithInt()
	{
		if(lithInt == null) return Collections.emptySet();
		else return new HashSet<>(lithInt);
	}

	public Set<Lithology> getLithQual() {
		if(lithQual == null) return Collections.emptySet();
		else return new HashSet<>(lithQual);
	}

	public Map<AbnScheme, Color> getAbnSchemes() {
		if(abnSchemes == null) return Collections.emptyMap();
		else return new HashMap<>(abnSchemes);
	}

	public List<Correlation> getCorrelations() {
		if(correlations == null) return Collections.emptyList();
		else return new ArrayList<>(correlations);
	}

	public Map<CorrelationLine, CorrLineStyle> getCorrLines() {
		if(corrLines == null) return Collections.emptyMap();
		else return new LinkedHashMap<>(corrLines);
	}
	
	public boolean hasCorr()
	{
		// Becomes true after any putCorrelation or putCorrLine and stays true until
		// clearKeyDataDraw.
		return correlations != null || corrLines != null;
	}

	public Set<EnvScheme> getEnvSchemes() {
		if(envSchemes == null) return Collections.emptySet();
		else return new HashSet<>(envSchemes);
	}
	
	public Set<TxGroup> getTxGroups() {
		if(txGroups == null) return Collections.emptySet();
		else return new HashSet<>(txGroups);
	}
	
	public Set<Category> getCategories() {
		if(categories == null) return Collections.emptySet();
		else return new HashSet<>(categories);
	}
	
	public Set<IGDIntervalZone.Boundary> getBnds() {
		if(bnds == null) return Collections.emptySet();
		else return EnumSet.copyOf(bnds);
	}
}
