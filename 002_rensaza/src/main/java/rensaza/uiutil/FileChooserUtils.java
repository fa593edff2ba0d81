/*
 * Static helpers wrap JFileChooser for opening a single file and for save-as dialogs over a set of
 * extension filters. chooseReadableFile returns a file only when it exists, is readable, and
 * either matches the filter's extensions or the user confirms it; every other outcome returns
 * null. All save-as overloads lead into the four-argument saveAsDialogWithFilters. It takes the
 * start folder and the preselected filter from the last exported path via getSelectedExtension.
 * After approval it appends the chosen filter's first extension when the path carries none of that
 * filter's extensions.
 */
package rensaza.uiutil;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.lang3.StringUtils;

import util.FilePathUtils;

public class FileChooserUtils
{

	public static final FileNameExtensionFilter EXCEL_FILTER = new FileNameExtensionFilter("Excel Workbook (*.xlsx)", "xlsx");
	public static final FileNameExtensionFilter CSV_FILTER = new FileNameExtensionFilter("Comma separated value (*.csv)", "csv");
	public static final FileNameExtensionFilter TEXT_FILTER = new FileNameExtensionFilter("Text file (*.txt)", "txt");
	public static final FileNameExtensionFilter LEGACY_EXCEL_FILTER = new FileNameExtensionFilter("Excel 97-2003 Workbook (*.xls)", "xls");
	public static final FileNameExtensionFilter SBG_FILTER = new FileNameExtensionFilter("StrataBugs SBG/XML", "sbg");

	public static File chooseReadableFile(Component parent, FileNameExtensionFilter filter, File initialDirectory) {
		JFileChooser fc = new JFileChooser();
		fc.setFileFilter(filter);
		fc.setMultiSelectionEnabled(false);

		// A null or missing start folder leaves the chooser at its default location.
		if ((initialDirectory != null) && initialDirectory.exists()) {
			fc.setCurrentDirectory(initialDirectory);
		}

		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

		int result = fc.showOpenDialog(parent);
		if (result == JFileChooser.APPROVE_OPTION) {

			File file = fc.getSelectedFile();

			// A name typed into the open dialog need not exist, so existence and readability are
			// checked before the file is returned.
			if (!file.exists()) {
				JOptionPane.showMessageDialog(parent, "StrataBugs can't file the specified file : " + file.getPath(), "File not found", JOptionPane.INFORMATION_MESSAGE);
				return null;
			}

			if (!file.canRead()) {
				JOptionPane.showMessageDialog(parent, "StrataBugs can't read from the specified file : " + file.getPath(), "Error reading file", JOptionPane.INFORMATION_MESSAGE);
				return null;
			}
			String fname = file.getName();
			// An unexpected extension is not an error; for example, data.txt chosen under the xlsx
			// filter is returned only if the user answers Yes.
			if (!FilePathUtils.isFileExtension(fname, filter.getExtensions())) {
				String confirmText = "The file extension of the file " + fname + " was not one of the expected extensions (" + StringUtils.join(filter.getExtensions(), ", ")
						+ ").\r\nAre you sure you would like to read from " + fname + "?";
				int response = JOptionPane.showConfirmDialog(parent, confirmText, "Unexpected file extension", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (response != JOptionPane.YES_OPTION) {
					return null;
				}
			}
			return file;
		} else {
			return null;
		}
	}

	/**
	 * Displays a save-as dialog for grid data (*.xlsx, *.csv or *.xls)
	 */
	public static File saveAsGridDataDialog(Component parent, String lastFileExported) {
		// The cast makes the null the default-name argument rather than a first filter.
		return saveAsDialogWithFilters(parent, lastFileExported, (String) null, EXCEL_FILTER, CSV_FILTER, LEGACY_EXCEL_FILTER);
	}

	/**
	 * Displays a save-as dialog for grid data (*.xlsx, *.csv or *.xls)
	 */
	public static File saveAsGridDataDialog(Component parent, String lastFileExported, String defaultName) {
		return saveAsDialogWithFilters(parent, lastFileExported, defaultName, EXCEL_FILTER, CSV_FILTER, LEGACY_EXCEL_FILTER);
	}

	/**
	 * Displays a save-as dialog for an Excel Workbook (*.xlsx or *.xls)
	 */
	public static File saveAsExcelWorkbookDialog(Component parent, String lastFileExported, String defaultName) {
		return saveAsDialogWithFilters(parent, lastFileExported, defaultName, EXCEL_FILTER, LEGACY_EXCEL_FILTER);
	}

	/**
	 * Displays a save-as dialog with the given file filters
	 */
	public static File saveAsDialogWithFilters(Component parent, String lastFileExported, FileNameExtensionFilter... filters) {
		return saveAsDialogWithFilters(parent, lastFileExported, null, filters);
	}

	/**
	 * Displays a save-as dialog with the given file filters, appending the
	 * selected filter's extension if the chosen path has none of its extensions
	 */
	public static File saveAsDialogWithFilters(Component parent, String lastFileExported, String defaultName, FileNameExtensionFilter... filters) {

		JFileChooser fc = new JFileChooser();
		// This reads filters[0], so at least one filter with at least one extension is required.
		// Lower-casing lets the filter loop below match the extension regardless of case.
		String selectedExtension = getSelectedExtension(lastFileExported, filters).toLowerCase();
		if (lastFileExported != null) {
			File f = new File(lastFileExported);
			if (!f.isDirectory()) {
				f = f.getParentFile();
			}
			fc.setCurrentDirectory(f);
		}
		for (FileNameExtensionFilter filter : filters) {
			fc.addChoosableFileFilter(filter);
			for (String ext : filter.getExtensions()) {
				// If several filters share the extension, the last one added stays selected.
				if (ext.toLowerCase().equals(selectedExtension)) {
					fc.setFileFilter(filter);
				}
			}
		}
		// A blank default name leaves the file name field empty.
		if (StringUtils.isNotBlank(defaultName)) {
			fc.setSelectedFile(new File(defaultName));
		}
		fc.setMultiSelectionEnabled(false);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int result = fc.showSaveDialog(parent);
		if (result == JFileChooser.APPROVE_OPTION) {
			String path = fc.getSelectedFile().getPath();
			// The accept-all filter is not a FileNameExtensionFilter, so a path saved under it is
			// returned unchanged.
			if (fc.getFileFilter() instanceof FileNameExtensionFilter) {
				FileNameExtensionFilter filter = (FileNameExtensionFilter) fc.getFileFilter();
				if (filter.getExtensions().length > 0) {
					boolean found = false;
					// The comparison ignores case, so Report.XLSX under the xlsx filter is kept as
					// typed. Report or Report.txt is passed to appendExtensionIfNecessary with
					// "xlsx".
					String pathExt = FilePathUtils.getFileExtension(path).toLowerCase();
					for (String ext : filter.getExtensions()) {
						if (ext.toLowerCase().equals(pathExt)) {
							found = true;
							break;
						}
					}
					if (!found) {
						path = FilePathUtils.appendExtensionIfNecessary(path, filter.getExtensions()[0]);
					}
				}
			}
			return new File(path);
		} else {
			return null;
		}
	}

	public static String getSelectedExtension(String lastFilePath, FileNameExtensionFilter[] filters) {

		// The first extension of the first filter is the fallback; for example, "xlsx" for the
		// grid-data and workbook dialogs.
		String defaultExtension = filters[0].getExtensions()[0];
		if (lastFilePath == null || lastFilePath.isEmpty()) {
			return defaultExtension;
		} else {
			String lastExtension = FilePathUtils.getFileExtension(lastFilePath).toLowerCase();
			if (lastExtension == null || lastExtension.isEmpty()) {
				return defaultExtension;
			} else {
				lastExtension = lastExtension.toLowerCase();
				for (FileNameExtensionFilter filter : filters) {
					for (String ext : filter.getExtensions()) {
						if (lastExtension.equals(ext.toLowerCase())) {
							// This returns the filter's own spelling of the extension, not the
							// path's; the caller lower-cases it.
							return ext;
						}
					}
				}
				return defaultExtension;
			}
		}
	}

}
