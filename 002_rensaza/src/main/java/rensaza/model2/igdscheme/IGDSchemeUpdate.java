package rensaza.model2.igdscheme;

import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ixtenix.core.ChartManager;

import rensaza.userconnect.SbugsSession;

import model2_1.IGDScheme;
import model2_1.IGDUnit;
import model2_1.IGDUnitBase;
import model2_1.SBdb;
import model2_1.Surface;
import model2_1.api.Discipline;

import org.apache.commons.lang3.StringUtils;

import util.InvalidFieldException;
import util.SBException;
import util.process.ModelProcess;
import util.process.ProcessMessage;
import util.process.SbugsProcess;
import util.process.SbugsProcessStep;

/**
 * Insert or update an IGD scheme.
 * 
 */
public class IGDSchemeUpdate extends SbugsProcess<IGDSchemeUpdate.IGDSchemeUpdateStep> {

	/**
	 * Steps that pause the update to ask the user; a recorded answer lets the next run of the
	 * process continue past the question.
	 */
	public static enum IGDSchemeUpdateStep implements SbugsProcessStep {
		UNLINK_DELETED_INTERVALS,
		DELETE_CORRLINES,
		LINK_INFORMAL,
	}

	private final int igdType;
	private final IGDScheme scheme;
	private final SBdb sbdb;
	private final ChartManager chartManager;

	// inputs
	private String schemeName;
	private Discipline disc;
	private IGDScheme.SequenceType sqType;
	private IGDScheme parentScheme;
	private int parentID;
	private List<IGDUnitBase.Builder> units;
	private List<Surface.Builder> surfaces;

	// derived
	private final List<IGDUnitBase> deletedUnits = new LinkedList<>();
	private final List<Surface> deletedSurfaces = new LinkedList<>();
	/**
	 * Null until the first postProcess run, so the list and its occurrence count are built once
	 * and reused when the run resumes after the user answers.
	 */
	private List<IGDScheme.UnlinkedInterval> unlinkedIntervals;
	private int nUnlinkedIntervalOccurrences;
	
	// outputs
	private IGDScheme schemeAdded;

	/**
	 * Prepare for update or insert.
	 * @param igdType type of scheme
	 * @param scheme scheme to update, null if inserting
	 */
	public IGDSchemeUpdate(int igdType, IGDScheme scheme) 
	{
		this.igdType = igdType;
		this.scheme = scheme;
		this.sbdb = SbugsSession.getDb();
		this.chartManager = SbugsSession.getSession().getChartManager();
	}

	/**
	 * Set scheme details.
	 * @param schemeName scheme name
	 * @param parentScheme parent scheme
	 * @param disc
	 * @param sqType
	 * @param units
	 * @param surfaces
	 */
	public void setDetails(String schemeName,
			IGDScheme parentScheme,
			Discipline disc,
			IGDScheme.SequenceType sqType,
			List<IGDUnitBase.Builder> units, 
			List<Surface.Builder> surfaces) 
	{
		this.schemeName = StringUtils.trimToNull(schemeName);
		this.parentScheme = parentScheme;
		this.disc = disc;
		this.sqType = sqType;
		this.units = units;
		this.surfaces = surfaces;
	}

	@Override
	protected boolean validate() throws InvalidFieldException, SQLException, SBException {
		if (schemeName == null) {
			throw new InvalidFieldException("You must choose a scheme name.");
		}
		if ((igdType == 4) && (disc == null)) {
			throw new InvalidFieldException("You must select a discipline.");	
		}
		if ((igdType == 10) && (sqType == null)) {
			throw new InvalidFieldException("You must select a sequence scheme type.");	
		}
		if ((parentScheme == null) && (igdType != 3) && (igdType != 2)) {
			throw new InvalidFieldException("You must link to a chronostratigraphy scheme.");	
		}
		// Zero stands for no parent scheme, which validation accepts only for types 2 and 3.
		parentID = parentScheme != null ? parentScheme.getID() : 0;

		IGDScheme.checkSchemeUnits(units);
		if (scheme != null) {
			scheme.checkChildSchemes(units);
		}
		if (igdType == 10) {
			IGDScheme.checkSchemeSurfaces(surfaces);
		}

		// check no other scheme name if inserting or changing name
		IGDScheme existingScheme = sbdb.getIGDScheme(schemeName, igdType);
		// Compared by reference, so renaming a scheme to its own current name still passes, while
		// any other scheme with the name is rejected.
		if ((existingScheme != null) && (existingScheme != scheme)) {
				throw new InvalidFieldException("A Scheme of this name already exists in database.");
		}
		return true;
	}

	@Override
	protected void process() throws SQLException, SBException {
		boolean completed;
		// Three paths: no scheme inserts one, a connected scheme is updated in place, and a
		// workspace scheme is copied in as a new database scheme.
		if (scheme == null) {
			// adding new scheme
			addNewScheme();
			completed = true;
		} else if (scheme.getDatabase().isConnected()) {
			// db scheme
			completed = updateExistingScheme();
		} else {
			copyWorkspaceSchemeToDatabase();
			completed = true;
		}
		// A false result means a question was queued for the user, so nothing is committed until
		// the process runs again with the answer.
		if (!completed) return;
		sbdb.commit();
		if (scheme != null) scheme.notifyObservers();
		// new scheme is registered only after the commit
		if (schemeAdded != null) sbdb.addIGDScheme(schemeAdded);
	}

	@Override
	protected void postProcess() throws SQLException, SBException {
		// Informal terms are linked only for schemes already in the database, after the main
		// update has been committed.
		if ((scheme != null) && scheme.getDatabase().isConnected()) {
			// already have a scheme in the db, so link any informal intervals
			boolean completed = linkInformalTerms();
			if (!completed) return;
			sbdb.commit();
		}
		super.postProcess();
	}

	/**
	 * Insert the new scheme into the database.
	 * If units are present insert them.
	 * @throws SQLException 
	 * @throws SBException
	 */
	private void addNewScheme() throws SQLException, SBException {
		schemeAdded = new IGDScheme(sbdb, igdType, schemeName, disc, sqType, parentID);
		schemeAdded.storeDetails();
		// The scheme row is stored first so it has an ID before units and surfaces are added; with
		// both lists empty there is nothing more to write.
		if (!units.isEmpty() || !surfaces.isEmpty()) {
			schemeAdded.update(units, surfaces, schemeName, disc, sqType, parentID);
		}
	}

	/**
	 * Update existing database scheme.
	 * and updates the database
	 * @throws SBException
	 * @throws SQLException
	 */
	private boolean updateExistingScheme() throws SQLException, SBException {
		/*
		 * Analyse and process changes
		 * - if units are deleted
		 * check whether they are references in wells.<br>If so confirm changes/update wells (*).
		 * - find deleted units and surfaces used by chart correlation templates
		 */

		if (!hasResponse(IGDSchemeUpdateStep.UNLINK_DELETED_INTERVALS)) {
			// Asks only when deleted units are still linked to well intervals; otherwise no
			// question is raised for this step.
			if (!scheme.checkDeletedUnits(units)) {
				String msg = "Deleted units are linked to intervals in wells.\n" +
						"Do you want to continue, and unlink these intervals?";
				addProcessMessage(msg, "Deleted Units", IGDSchemeUpdateStep.UNLINK_DELETED_INTERVALS);
				return false;
			}
		} else if (getResponse(IGDSchemeUpdateStep.UNLINK_DELETED_INTERVALS) != ProcessMessage.Response.YES) {
			// Any answer other than YES stops the update with an exception rather than a quiet
			// return.
			throw new IllegalStateException("Avoiding scheme update");
		}

		// check for affected correlation lines
		if (!hasResponse(IGDSchemeUpdateStep.DELETE_CORRLINES)) {
			// making list of deleted units
			for (IGDUnitBase existingUnit : scheme.getUnitBases()) {
				boolean deleted = true;
				for (IGDUnitBase.Builder builder : units) {
					// Builders carrying the ID of an existing unit keep it; an existing unit with
					// no matching builder is treated as deleted.
					if (builder.getOriginalID() == existingUnit.getUnitID()) {
						deleted = false;
						break;
					}
				}				
				if (deleted) deletedUnits.add(existingUnit);
			}
			// Only type 10 (sequence) schemes have surfaces to compare.
			if (scheme.getIGDType() == 10) {
				for (Surface existingSurface : scheme.getSurfaces()) {
					boolean deleted = true;
					for (Surface.Builder builder : surfaces) {
						if (builder.getOriginalID() == existingSurface.getSurfaceID()) {
							deleted = false;
							break;
						}
					}				
					if (deleted) deletedSurfaces.add(existingSurface);
				}
			}
			if (!deletedUnits.isEmpty() || !deletedSurfaces.isEmpty()) {
				List<ChartManager.ChartOcc> chartOccs = new LinkedList<>();
				if (!deletedUnits.isEmpty()) {
					chartOccs.addAll(chartManager.getIGDUnitUsages(deletedUnits));
				}
				if (!deletedSurfaces.isEmpty()) {
					chartOccs.addAll(chartManager.getSurfaceUsages(deletedSurfaces));
				}
				if (chartOccs.size() > 0) {
					String msg = "Deleted units or surfaces are linked to chart correlation templates:\n";
					for (ChartManager.ChartOcc occ: chartOccs) {
						// Lists each affected template so the user sees what will lose its
						// correlation lines.
						msg += "\n" + occ.what;
					}
					msg += "\n\n" + "Correlation lines referencing deleted units or surfaces will be deleted. Do you want to continue?";
					addProcessMessage(msg, "Deleted Units", IGDSchemeUpdateStep.DELETE_CORRLINES);
					return false;
				}
			}
		} else if (getResponse(IGDSchemeUpdateStep.DELETE_CORRLINES) != ProcessMessage.Response.YES) {
			throw new IllegalStateException("Avoiding scheme update");
		}

		/*
		 * Delete correlation lines
		 */
		ModelProcess deleteUnitCorrelationLinesProcess = chartManager.deleteCorrelationLinesLinkedToUnits(deletedUnits);
		// Correlation lines are removed from the database before the scheme update so no line
		// points at a deleted unit or surface; the in-memory model follows only after the update
		// succeeds.
		deleteUnitCorrelationLinesProcess.doDatabaseProcess();
		
		ModelProcess deleteSurfaceCorrelationLinesProcess = chartManager.deleteCorrelationLinesLinkedToSurfaces(deletedSurfaces);
		deleteSurfaceCorrelationLinesProcess.doDatabaseProcess();
		
		/*
		 * Update units and surfaces
		 */
		scheme.update(units, surfaces, schemeName, disc, sqType, parentID);

		/* call method to update model */
		deleteUnitCorrelationLinesProcess.doModelProcess();
		deleteSurfaceCorrelationLinesProcess.doModelProcess();

		return true;
	}

	/**
	 * Add new scheme from workspace into database
	 * @throws SQLException 
	 * @throws SBException 
	 */
	private void copyWorkspaceSchemeToDatabase() throws SQLException, SBException {
		schemeAdded = new IGDScheme(sbdb, igdType, schemeName, disc, sqType, parentID);
		schemeAdded.storeDetails();
		// add units in hierarchy order
		Collections.sort(units, new IGDScheme.UnitHierComparator());
		try {
			// add new units into model and database
			for (IGDUnitBase.Builder unit : units) {
				IGDUnitBase base = schemeAdded.addUnit(unit);
				// replace builder age references to units
				// with unit objects just created
				for (IGDUnitBase.Builder unit2 : units) {
					// Age references in later builders still point at builders; each one is
					// swapped for the unit just created so it refers to a stored unit.
					if (unit2 == unit) continue;
					if (!(unit2 instanceof IGDUnit.Builder)) continue;
					if (((IGDUnit.Builder)unit2).u_age_ref == unit) ((IGDUnit.Builder)unit2).u_age_ref = base;
					if (((IGDUnit.Builder)unit2).l_age_ref == unit) ((IGDUnit.Builder)unit2).l_age_ref = base;
				}
			}
			if (schemeAdded.isSequence()) {
				for (Surface.Builder surface : surfaces) {
					schemeAdded.addSurface(surface);
				}
			}
		} catch (InvalidFieldException e) {
			// Units were already checked in validate, so a field error here is treated as
			// unexpected.
			throw new RuntimeException("Unexpected error adding units/surfaces", e);
		}
	}

	/**
	 * Links informal well intervals to matching scheme units according to user input.
	 * @throws SQLException 
	 */
	private boolean linkInformalTerms() throws SQLException 
	{
		if (unlinkedIntervals == null) {
			List<IGDScheme.UnlinkedInterval> list = scheme.getUnlinkedIntervals();
			unlinkedIntervals = new LinkedList<>();
			nUnlinkedIntervalOccurrences = 0;
			for (IGDScheme.UnlinkedInterval interval: list) {
				// Only intervals with a matching unit can be linked, so the others are left out of
				// both the list and the occurrence count.
				if (interval.getMatchingUnitID() != null) {
					unlinkedIntervals.add(interval);
					nUnlinkedIntervalOccurrences += interval.getOccs();
				}
			}
		}
		// Asks only once and only when something can be linked; with an empty list the method
		// falls through and links nothing.
		if (!hasResponse(IGDSchemeUpdateStep.LINK_INFORMAL) && !unlinkedIntervals.isEmpty()) {
			String msg = "Do you want to link " +
					unlinkedIntervals.size() + " units to " +
					nUnlinkedIntervalOccurrences +
					" occurrence(s) of informal terms in the well database?";
			addProcessMessage(msg,"Link Informal Intervals", IGDSchemeUpdateStep.LINK_INFORMAL);
			return false;
		}


		if (getResponse(IGDSchemeUpdateStep.LINK_INFORMAL) == ProcessMessage.Response.YES) {
			for (IGDScheme.UnlinkedInterval interval : unlinkedIntervals) {
				scheme.linkInformal(interval);
			}
		}
		return true;
	}

	public IGDScheme getSchemeAdded() {
		return schemeAdded;
	}


}
