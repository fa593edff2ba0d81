package rensaza.io.analysis;

import java.sql.SQLException;
import java.util.List;

import model2_1.AbnScheme;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Smpdtl;
import model2_1.SynonymScheme;
import model2_1.Taxon;
import model2_1.TaxonOcc;
import model2_1.TxGroup;
import model2_1.TxGroupSet;
import model2_1.Well;

import util.SBException;

/**
 * Collects and groups a well's occurrence data in a manner suitable for export.
 * Input is a subset of a well's occurrence data.
 *
 */
public class OccurrenceCollator {
    
    /**
     * Passed unchanged to the well's depth lookups; the letter's meaning is defined by Well, not
     * here.
     */
    private char units = 'M';
    private boolean useCoreCorrections = false;
    private boolean useCuttingCorrections = false;
    /**
     * When true, each analysis label is suffixed with "/" and its analysis number, e.g. analyst
     * "AB" with number 2 gives "AB/2".
     */
    private boolean hasMultipleSuiteNos = true;
    private boolean separateQuestionableTaxa = false;
    private boolean useAuthorInTitle = false;
    private boolean combineSampleAnalysis = false;
    private boolean hidePreparedAnalysis = false;
    private SynonymScheme synonymScheme = null;
    /**
     * When false, an analysis appears in the output only if at least one of its occurrences is
     * added through addOccurrence.
     */
    private boolean includeEmptyAnalyses = true;
    
    /**
     * Builds a collection of occurrences based on the input data in the format
     * required for exporting.
     * @param well well from which to collect data
     * @param selectedAnalyses samples from which to collect data
     * @param db Source for common data like abundance schemes
     * @param orderedTaxonToInclude taxon to export data for. The order of the
     * list determines ordering in the output.
     * @param taxonToIncludeInCount taxon to include in the total occurrence counts
     * @param setForNaming associates each taxon with a set which is used in the column title
     * @param synSchID ID of synonym scheme to use when gathering sets
     * @return OccurrenceCollection representation of data.
     * @throws SQLException
     * @throws SBException
     */
    public OccurrenceCollection collectOccurrenceData(Well well, List<Smpdtl> selectedAnalyses, SBdb db, 
            List<Taxon> orderedTaxonToInclude, List<Taxon> taxonToIncludeInCount, TxGroupSet setForNaming, int synSchID) throws SQLException, SBException {
        OccurrenceCollection data = new OccurrenceCollection();
        // All three collect methods share this pattern: one analysis category per selected
        // analysis, or one per sample when analyses are combined.
        for (Sample sample : well.getSamples()) {
            
            AnalysisOccurrenceCategory analysisCat = null;
            // The combined category is built once per sample before the analysis loop, so every
            // selected analysis of the sample writes into the same category.
            if (combineSampleAnalysis) {
                // This runs even when no analysis of the sample is selected, but the category only
                // reaches the output once a selected analysis adds it.
                analysisCat = buildCombinedAnalysisCategory(db, well, sample, selectedAnalyses);
            }
            //Get occurrences for each analysis
            for (Smpdtl sampleAnalysis : sample.getAnalysesCopy()) {
                // Prepared analyses are skipped only when hiding is on; see isAnalysisPrepared for
                // what counts as prepared.
                if (selectedAnalyses.contains(sampleAnalysis) && !(hidePreparedAnalysis && isAnalysisPrepared(sampleAnalysis))) {
                    if (!combineSampleAnalysis) {
                        analysisCat = buildAnalysisCategory(db, well, sample, sampleAnalysis);
                    }
                    if (includeEmptyAnalyses) {
                        data.addAnalysisCategoryToSet(analysisCat);  //Add the category, since an analysis can have no occurrences
                    }
                    
                    //Data is taxa oriented, and occurrences not specifically attached to a taxon are not included
                    //So loop over occurrences (taxa)
                    for (TaxonOcc occ : sampleAnalysis.getOccurUnsorted()) {
                        //Add taxa to list if its in group
                        if (orderedTaxonToInclude.contains(occ.getTaxon())) {
                            //Build taxon category based on input id
                            TaxonOccurrenceCategory taxonCat = buildTaxonCategory(occ, orderedTaxonToInclude, setForNaming, synSchID);
                            // An occurrence can be both exported and counted; the two checks are
                            // independent, so a taxon may appear in either list, both or neither.
                            data.addOccurrence(analysisCat, taxonCat, occ);
                        }
                        //Check if its in the summary group now
                        if (taxonToIncludeInCount.contains(occ.getTaxon())) {
                            // Totals are keyed by the analysis category, so in combined mode all
                            // selected analyses of a sample add to one total list.
                            data.addAnalysisTotalOccurrences(analysisCat, occ);
                        }
                    }
                }
            }
        }
        return data;
    }
    
    /**
     * Builds a collection of occurrences categorized by taxonomic groups
     * @param well well from which to gather occurrences
     * @param selectedAnalyses include only occurrences from these samples
     * @param db Source for common data like abundance schemes
     * @param groupSet set of groups to collect data into
     * @param taxonToIncludeInCount taxon to include in the total occurrence counts
     * @param synSchID synonym scheme used when placing taxa in groups
     * @return OccurrenceCollection containing grouped occurrences
     * @throws SQLException
     * @throws SBException
     */
    public OccurrenceCollection collectAndGroupOccurrenceData(Well well, List<Smpdtl> selectedAnalyses, SBdb db, 
            TxGroupSet groupSet, List<Taxon> taxonToIncludeInCount, int synSchID) throws SQLException, SBException {
        
        OccurrenceCollection data = new OccurrenceCollection();
        for (Sample sample : well.getSamples()) {
            
            AnalysisOccurrenceCategory analysisCat = null;
            if (combineSampleAnalysis) {
                analysisCat = buildCombinedAnalysisCategory(db, well, sample, selectedAnalyses);
            }
            //Get occurrences for each analysis
            for (Smpdtl sampleAnalysis : sample.getAnalysesCopy()) {
                if (selectedAnalyses.contains(sampleAnalysis) && !(hidePreparedAnalysis && isAnalysisPrepared(sampleAnalysis))) {
                    if (!combineSampleAnalysis) {
                        analysisCat = buildAnalysisCategory(db, well, sample, sampleAnalysis);
                    }
                    if (includeEmptyAnalyses) {
                        data.addAnalysisCategoryToSet(analysisCat); //Add the category, since an analysis can
                        //have no occurrences
                    }
                    //For each taxon group determine if the current sample analysis has a member of that group
                    for (TxGroup group : groupSet.getGroups()) {
                        //Create a taxon category for the group
                        TaxonOccurrenceCategory taxonCat = buildTaxonGroupCategory(group);
                        // Every group gets a column even if no occurrence in any analysis belongs
                        // to it.
                        data.addTaxonCategoryToSet(taxonCat); //Add the category, since no occurrences in
                        //an analysis may have members from a particular group.
                        for (TaxonOcc occ : sampleAnalysis.getOccurUnsorted()) {
                            // One occurrence is added to each group it belongs to, so a taxon in
                            // two groups is counted in both columns.
                            if (group.isMember(occ.getTaxon().getSpecID(), synSchID)) {
                                data.addOccurrence(analysisCat, taxonCat, occ);
                            }
                        }
                    }
                    //Add any summary occurrences
                    for (TaxonOcc occ : sampleAnalysis.getOccurUnsorted()) {
                        // Runs over the occurrences a second time so totals are counted once per
                        // occurrence, not once per group.
                        if (taxonToIncludeInCount.contains(occ.getTaxon())) {
                            data.addAnalysisTotalOccurrences(analysisCat, occ);
                        }
                    }
                }
            }
        }
        return data;
    }
    
    /**
     * Builds a collection of occurrences designed to contain a single category
     * for all occurrences in an analysis.
     * @param well well from which to gather data
     * @param selectedAnalyses samples from which data is collected
     * @param db Source for abundance schemes, required when gathering analyses
     * @param aggregateName dimension name to assign to the occurrences
     * @param taxonToInclude the taxon to include in the category
     * @param taxonToIncludeInCount the taxon to include in the total occurrences
     * @return OccurrenceCollection containing the data
     * @throws SQLException
     * @throws SBException
     */
    public OccurrenceCollection collectTotalOccurrenceData(Well well, List<Smpdtl> selectedAnalyses, SBdb db,
            String aggregateName, List<Taxon> taxonToInclude, List<Taxon> taxonToIncludeInCount) throws SQLException, SBException {
        OccurrenceCollection data = new OccurrenceCollection();
        
        for (Sample sample : well.getSamples()) {
            
            AnalysisOccurrenceCategory analysisCat = null;
            if (combineSampleAnalysis) {
                analysisCat = buildCombinedAnalysisCategory(db, well, sample, selectedAnalyses);
            }
            //Get occurrences for each analysis
            for (Smpdtl sampleAnalysis : sample.getAnalysesCopy()) {

                //Determine if the sample is a part of well export
                if (selectedAnalyses.contains(sampleAnalysis)) {

                    // Same filter as the other collect methods, written as an early continue.
                    if (hidePreparedAnalysis && isAnalysisPrepared(sampleAnalysis)) {
                        continue;
                    }
                    if (!combineSampleAnalysis) {
                        analysisCat = buildAnalysisCategory(db, well, sample, sampleAnalysis);
                    }

                    if (includeEmptyAnalyses) {
                        //Add the category, since an
                        //analysis can have no occurrences.
                        data.addAnalysisCategoryToSet(analysisCat);
                    }

                    //add a single category for the total occurrences
                    TaxonOccurrenceCategory totalOccurrenceCat = new TaxonOccurrenceCategory(aggregateName, 
                            null/*catMnem*/, null/*alphaCode*/, null/*setName*/, null/*group*/, 0);
                    // Every taxon category here uses the same name and sort order 0, so all
                    // occurrences land under one shared column.
                    data.addTaxonCategoryToSet(totalOccurrenceCat);
                    //Data is taxa oriented, and occurrences not specifically attached to a taxon are not included
                    for (TaxonOcc occ : sampleAnalysis.getOccurUnsorted()) {
                        //Add taxa to list if its in group
                        if (taxonToInclude.contains(occ.getTaxon())) {
                            data.addOccurrence(analysisCat, totalOccurrenceCat, occ);
                        }
                        //Check if its in the summary group now
                        if (taxonToIncludeInCount.contains(occ.getTaxon())) {
                            data.addAnalysisTotalOccurrences(analysisCat, occ);
                        }
                    }
                }
            }
        }
        return data;
    }
    
    /**
     * A group column has only a name; the other metadata stays null and its sort order is 0.
     */
    private TaxonOccurrenceCategory buildTaxonGroupCategory(TxGroup group) {
        return new TaxonOccurrenceCategory(group.getName(), null/*catMnem*/, 
                null/*alphaCode*/, null/*setName*/, null/*group*/, 0);
    }
    
    /**
     * Creates a TaxonOccurrenceCategory object containing all metadata about a single
     * occurrence
     * @param occ
     * @param taxonOrder
     * @param setForNaming
     * @param synSchID
     * @return
     * @throws SQLException
     * @throws SBException
     */
    private TaxonOccurrenceCategory buildTaxonCategory(TaxonOcc occ, List<Taxon> taxonOrder,
            TxGroupSet setForNaming, int synSchID) throws SQLException, SBException {
        
        //Create taxon title
        Taxon taxon = occ.getTaxon();
        String taxonTitle;
        
        // A null synonym scheme turns synonym lookup off for the title.
        boolean useSynonym = synonymScheme != null;
        taxonTitle = taxon.toStringWithSynonym(useAuthorInTitle, useSynonym, synonymScheme);

        // With separation on, a questionable occurrence gets its own title, e.g. "Name ?", and so
        // its own column apart from certain occurrences of the same taxon.
        if (separateQuestionableTaxa && occ.getQuestionable()) {
            taxonTitle += " ?";
        }
        
        //Sort position follows the order of the taxon list
        int sortOrder = taxonOrder.indexOf(taxon);

        //get set and group memberships for the taxon
        String setName = null;
        // Both stay null when no naming set is given; with a set, groupName is "" if the taxon is
        // in none of its groups.
        String groupName = null;
        if (setForNaming != null) {
            setName = setForNaming.getName();
            groupName = "";
            for (TxGroup setGroup : setForNaming.getGroups()) {
                if (setGroup.isMember(taxon.getSpecID(), synSchID)) {
                    // Joins every matching group, e.g. membership of groups "A" and "B" gives "A +
                    // B".
                    if (groupName.length() > 0) {
                        groupName += " + ";
                    }
                    groupName += setGroup.getName();
                }
            }
        }

        TaxonOccurrenceCategory taxonCat = new TaxonOccurrenceCategory(taxonTitle, taxon.getCatMnem(), 
                taxon.getAlphaCode(), setName, groupName, sortOrder);
        
        return taxonCat;
    }
    
    /**
     * Builds an AnalysisOccurrenceCategory for a single sample analysis
     * @param db db to get AbundanceScheme
     * @param sampleAnalysis analysis containing analyst and suite number
     * @return an analysis category with relevant id and depth information
     * @throws SQLException
     * @throws SBException
     */
    private AnalysisOccurrenceCategory buildAnalysisCategory(SBdb db, Well well, Sample sample, Smpdtl sampleAnalysis) 
            throws SQLException, SBException {
        
        Double top = getSampleTopDepth(well, sample);
        Double base = getSampleBaseDepth(well, sample);
        Double depth = getSampleDepth(well, sample);
        // Matches the label format of the combined category so both modes label analyses the same
        // way.
        String analysis = sampleAnalysis.getAnalyst() + (hasMultipleSuiteNos ? "/" + sampleAnalysis.getAnalyNo() : "");

        AnalysisOccurrenceCategory analysisCat = new AnalysisOccurrenceCategory(depth, top, base, sample.getType().name(), 
                analysis, sample.getLabel(), sampleAnalysis.getAnalysisType().getString());
        //Get abundance scheme
        analysisCat.setAbundanceScheme(db.getAbnScheme(sampleAnalysis.getHeader().getAbnSchID(), true));
        return analysisCat;
    }
    
    /**
     * Labels join the selected analyses of the sample with "+", e.g. "AB/1+CD/2", and statuses the
     * same way, in the sample's analysis order.
     */
    private AnalysisOccurrenceCategory buildCombinedAnalysisCategory(SBdb db, Well well, Sample sample, List<Smpdtl> selectedAnalyses) 
            throws SQLException, SBException {
        
        Double top = getSampleTopDepth(well, sample);
        Double base = getSampleBaseDepth(well, sample);
        Double depth = getSampleDepth(well, sample);
        StringBuilder combinedAnalysisBuilder = new StringBuilder();
        StringBuilder combinedStatusBuilder = new StringBuilder();
        boolean first = true;
        // Only the first selected analysis supplies the abundance scheme; schemes of later
        // analyses are not read. Stays null if none of the sample's analyses is selected.
        AbnScheme abnSch = null;
        for (Smpdtl sampleAnalysis : sample.getAnalysesCopy()) {
            // Unlike the collect loops, prepared analyses are not filtered here, so with hiding on
            // a hidden analysis still appears in the combined label.
            if (selectedAnalyses.contains(sampleAnalysis)) {
                if (!first) {
                    combinedAnalysisBuilder.append("+");
                    combinedStatusBuilder.append("+");
                } else {
                    first = false;
                }
                String analysis = sampleAnalysis.getAnalyst() + (hasMultipleSuiteNos ? "/" + sampleAnalysis.getAnalyNo() : "");
               
                if (abnSch == null) {
                    abnSch = db.getAbnScheme(sampleAnalysis.getHeader().getAbnSchID(), true);
                }
                combinedAnalysisBuilder.append(analysis);
                combinedStatusBuilder.append(sampleAnalysis.getAnalysisType().getString());
            }
        }
        String analysis = combinedAnalysisBuilder.toString();
        String status = combinedStatusBuilder.toString();

        AnalysisOccurrenceCategory analysisCat = new AnalysisOccurrenceCategory(depth, top, base, sample.getType().name(), 
                analysis, sample.getLabel(), status);
        analysisCat.setAbundanceScheme(abnSch);
        return analysisCat;
    }
    
    /**
     * Returns null when the sample has no top depth, so the category can hold a missing value.
     */
    private Double getSampleTopDepth(Well well, Sample sample) 
            throws SQLException, SBException {
        Double depth = null;
        if (sample.hasTopDepth()) {
            depth = well.getSampleTopDepth(sample, units, useCoreCorrections, useCuttingCorrections);
            // For wells of header type 'O' the depth sign is flipped, e.g. 1200.0 becomes -1200.0;
            // the same rule is applied to the base and the single depth.
            if (well.getHeader().getType() == 'O') {
                depth *= -1;
            }
        }
        return depth;
    }
    
    private Double getSampleBaseDepth(Well well, Sample sample) 
            throws SQLException, SBException {
        Double depth = null;
        if (sample.hasBaseDepth()) {
            depth = well.getSampleBaseDepth(sample, units, useCoreCorrections, useCuttingCorrections);
            if (well.getHeader().getType() == 'O') {
                depth *= -1;
            }
        }
        return depth;
    }
    
    private Double getSampleDepth(Well well, Sample sample) 
            throws SQLException, SBException {
        Double depth = null;
        if (sample.hasDepth()) {
            depth = well.getDepth(sample, units, useCoreCorrections, useCuttingCorrections);
            if (well.getHeader().getType() == 'O') {
                depth *= -1;
            }
        }
        return depth;
    }
    
    /**
     * An analysis counts as prepared only when it is neither barren nor analysed.
     */
    private boolean isAnalysisPrepared(Smpdtl sampleAnalysis) {
        if (sampleAnalysis.getBarren()) {
            return false;
        }
        
        if (sampleAnalysis.isAnalysed()) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Sets whether the taxon author is part of the column title.
     */
    public void setUseAuthorInTaxaTiles(boolean value) {
        useAuthorInTitle = value;
    }
    
    public void setUseCoreSampleCorrections(boolean value) {
        useCoreCorrections = value;
    }
    
    public void setUseCuttingSampleCorrections(boolean value) {
        useCuttingCorrections = value;
    }
    
    public void setCombineSampleAnalysis(boolean value) {
        combineSampleAnalysis = value;
    }
    
    public void setSynonymScheme(SynonymScheme value) {
        synonymScheme = value;
    }
    
    public void setSeparateQuestionableTaxa(boolean value) {
        separateQuestionableTaxa = value;
    }
    
    public void setHasMultipleSuiteNos(boolean value) {
        hasMultipleSuiteNos = value;
    }
    
    public void setHidePreparedAnalysis(boolean value) {
        hidePreparedAnalysis = value;
    }
    
    public void setUnits(char value) {
        units = value;
    }
	
}
