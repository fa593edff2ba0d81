/*
 * Shows pending sample changes in a read-only table, with creation records first and update
 * records after them in one row sequence. getRowObject maps a row to either list by offset.
 * getValueAt reduces both record kinds to a sample plus age, errors and ratio before choosing the
 * column, converting depths from metres and ages from Ma to the units given at construction.
 * hasValueChanged reports per cell whether the record supplies a value there.
 */
package rensaza.sampleage;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import model2_1.ISampleProps;
import model2_1.SampleType;

import util.AgeFormat;
import util.AgeUtils;
import util.DepthUnits;
import util.DepthUtils;

class SampleUpdatesTableModel extends AbstractTableModel {

	/**
	 * The 'M' default is always replaced by the constructor argument.
	 */
	private char units = 'M';
	private final AgeFormat ageUnits;

	public SampleUpdatesTableModel(List<SampleAgeCreationRecord> creationRecords, List<SampleAgeUpdateRecord> records,
			char units, AgeFormat ageUnits) {
		this.creationRecords = creationRecords;
		this.updateRecords = records;
		this.units = units;
		this.ageUnits = ageUnits;
	}

	/**
	 * Titles are indexed by the COL_ constants below, so the two must stay in the same order.
	 */
	static String[] colTitles = new String[] { "Top Depth", "Base Depth", "Label", "Type", "Age", "+ve Error",
			"-ve Error", "Isotope Ratio" };
	static int[] colWidth = new int[] { 20, 20, 20, 20, 20, 20, 20, 20 };
	final static int COL_TOP_DEPTH = 0;
	final static int COL_BASE_DEPTH = 1;
	final static int COL_LABEL = 2;
	final static int COL_TYPE = 3;
	final static int COL_AGE = 4;
	final static int COL_POSITIVE_ERROR = 5;
	final static int COL_NEGATIVE_ERROR = 6;
	final static int COL_ISOTOPE_RATIO = 7;

	private List<SampleAgeUpdateRecord> updateRecords;
	private List<SampleAgeCreationRecord> creationRecords;

	/**
	 * For a creation row the four identity columns always count as changed because the whole
	 * sample is new, while the value columns count only when non-null. For an update row only the
	 * value columns can be true. Example: an update record with age 12.0 and null errors gives
	 * true for column 4 and false for columns 5 and 6.
	 */
	public boolean hasValueChanged(int rowIndex, int columnIndex) {
		boolean changed = false;
		Object record = this.getRowObject(rowIndex);
		if (record instanceof SampleAgeCreationRecord) {
			SampleAgeCreationRecord row = (SampleAgeCreationRecord) record;
			switch (columnIndex) {
			case COL_TOP_DEPTH:
			case COL_BASE_DEPTH:
			case COL_LABEL:
			case COL_TYPE:
				changed = true;
				break;
			case COL_AGE:
				changed = row.getAge() != null;
				break;
			case COL_POSITIVE_ERROR:
				changed = row.getPositiveError() != null;
				break;
			case COL_NEGATIVE_ERROR:
				changed = row.getNegativeError() != null;
				break;
			case COL_ISOTOPE_RATIO:
				changed = row.getIsotopeRatio() != null;
				break;
			}
		} else if (record instanceof SampleAgeUpdateRecord) {
			SampleAgeUpdateRecord row = (SampleAgeUpdateRecord) record;
			switch (columnIndex) {
			case COL_AGE:
				changed = row.getAge() != null;
				break;
			case COL_POSITIVE_ERROR:
				changed = row.getPositiveError() != null;
				break;
			case COL_NEGATIVE_ERROR:
				changed = row.getNegativeError() != null;
				break;
			case COL_ISOTOPE_RATIO:
				changed = row.getIsotopeRatio() != null;
				break;
			}
		}
		return changed;
	}

	private Object getRowObject(int i) {
		// Example: with 2 creation and 3 update records, row 1 is creation index 1 and row 3 is
		// update index 3 - 2 = 1. This reads creationRecords.size() directly.
		if (i < creationRecords.size()) {
			return this.creationRecords.get(i);
		}
		return this.updateRecords.get(i - this.creationRecords.size());
	}

	@Override
	public int getRowCount() {
		// A null list counts as zero rows.
		int updateRecCount = updateRecords == null ? 0 : updateRecords.size();
		int creationRecCount = creationRecords == null ? 0 : creationRecords.size();
		return updateRecCount + creationRecCount;
	}

	@Override
	public int getColumnCount() {
		return colTitles.length;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case COL_TOP_DEPTH:
		case COL_BASE_DEPTH:
			return colTitles[column] + " (" + DepthUnits.getUnits(units).getAbr() + ")";

		case COL_AGE:
		case COL_NEGATIVE_ERROR:
		case COL_POSITIVE_ERROR:
			return colTitles[column] + " (" + ageUnits.getDescr() + ")";

		default:
			return colTitles[column];
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {

		final Object rowObject = getRowObject(rowIndex);
		// Null is returned only if a list itself holds a null record.
		if (rowObject == null) {
			return null;
		}

		// Generalise the two different change type into an object row (will be
		// sample), age, ratio and age error
		Object o = null;
		Double age = null;
		Double ratio = null;
		Float positiveError = null;
		Float negativeError = null;
		if (rowObject instanceof SampleAgeCreationRecord) {
			final SampleAgeCreationRecord creationRecord = (SampleAgeCreationRecord) rowObject;
			o = creationRecord.getSampleToCreate();
			age = creationRecord.getAge();
			ratio = creationRecord.getIsotopeRatio();
			positiveError = creationRecord.getPositiveError();
			negativeError = creationRecord.getNegativeError();
		} else if (rowObject instanceof SampleAgeUpdateRecord) {
			final SampleAgeUpdateRecord updateRecord = (SampleAgeUpdateRecord) rowObject;
			o = updateRecord.getSampleToUpdate();
			age = updateRecord.getAge();
			ratio = updateRecord.getIsotopeRatio();
			positiveError = updateRecord.getPositiveError();
			negativeError = updateRecord.getNegativeError();
		}

		switch (columnIndex) {
		case COL_TOP_DEPTH:
			// The cell is empty when there is no sample, no depth or no top depth. Otherwise the
			// metre value is converted with the unit code.
			if (o == null || !((ISampleProps) o).hasDepth() || ((ISampleProps) o).getTopDepth() == null) {
				return null;
			}
			return DepthUtils.convFromM(((ISampleProps) o).getTopDepth(), units);
		case COL_BASE_DEPTH:
			if (o == null || !((ISampleProps) o).hasDepth() || ((ISampleProps) o).getBaseDepth() == null) {
				return null;
			}
			return DepthUtils.convFromM(((ISampleProps) o).getBaseDepth(), units);
		case COL_LABEL:
			if (o == null) {
				return null;
			}
			return ((ISampleProps) o).getLabel();
		case COL_TYPE:
			if (o == null) {
				return null;
			}
			return ((ISampleProps) o).getType();
		// Ages and errors are stored in Ma and converted to the display unit. A null "no change"
		// value is passed through to convertFromMa as it is.
		case COL_AGE:
			return AgeUtils.convertFromMa(age, ageUnits);
		case COL_POSITIVE_ERROR:
			return AgeUtils.convertFromMa(positiveError, ageUnits);
		case COL_NEGATIVE_ERROR:
			return AgeUtils.convertFromMa(negativeError, ageUnits);
		case COL_ISOTOPE_RATIO:
			// The ratio has no unit and is returned raw.
			return ratio;
		}
		// Any column index outside 0–7 yields null.
		return null;
	}

	@Override
	public Class getColumnClass(int c) {

		switch (c) {
		case COL_TOP_DEPTH:
		case COL_BASE_DEPTH:
			return Double.class;

		case COL_LABEL:
			return String.class;

		case COL_TYPE:
			return SampleType.class;

		case COL_AGE:
		case COL_POSITIVE_ERROR:
		case COL_NEGATIVE_ERROR:
		case COL_ISOTOPE_RATIO:
			return Double.class;

		default:
			return String.class;
		}
	}
}
