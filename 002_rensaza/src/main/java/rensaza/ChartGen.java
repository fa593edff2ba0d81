/*
 * Reads key=value command-line arguments, connects to the database, resolves one named template
 * and hands it to a ChartGenerator that writes charts under the given path. Template lookup runs
 * in a fixed order: project chart templates, global chart templates, project well block templates,
 * then global well block templates, keeping the first match. Missing required parameters, a failed
 * connection or no matching template end the process with a nonzero status, and a normal run ends
 * with status 0.
 */
package rensaza;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import ixtenix.core.BlockTemplate;
import ixtenix.core.BlockType;
import ixtenix.core.ChartManager;
import ixtenix.core.ChartTemplate;
import ixtenix.core.ChartTemplateBase;

import rensaza.chartgen.ChartGenerator;

import model2_1.IGDIntervalZone;
import model2_1.SBdb;

import util.SBException;
import util.exception.SqlCache;
import util.exception.StackError;

/**
 * Run StrataBugs chart generator as a command line program. The main method expects its parameters in a key=value format.
 */
public class ChartGen {
	public static void main(String[] args) {
		try {
			System.out.println("Running ChartGen on: " + new Date());
			String driverName = null;
			String hostName = null;
			String instanceName = null;
			String instanceLogin = null;
			String password = null;
			String sbugslogin = null;
			String sbugspwd = null;
			String filePath = null;
			String projString = null;
			String chartTemplateName = null;
			String urlTemplate = null;
			// Keys match case-insensitively, but each value keeps its original case because the
			// substring is cut from the unlowered argument. Unknown arguments are ignored, and a
			// repeated key keeps its last value.
			for (String arg : args) {
				if (arg.equalsIgnoreCase("-showSql")) {
					SqlCache.setShowSql(true);
				}
				else if (arg.toLowerCase().startsWith("driver=")) {
					driverName = arg.substring("driver=".length());
				}
				else if (arg.toLowerCase().startsWith("host=")) {
					hostName = arg.substring("host=".length());
				}
				else if (arg.toLowerCase().startsWith("instance=")) {
					instanceName = arg.substring("instance=".length());
				}
				else if (arg.toLowerCase().startsWith("password=")) {
					password = arg.substring("password=".length());
				}
				else if (arg.toLowerCase().startsWith("path=")) {
					filePath = arg.substring("path=".length());
				}
				else if (arg.toLowerCase().startsWith("instancelogin=")) {
					// "instanceLogin=x" does not satisfy the earlier "instance=" test, since its
					// ninth character is 'l' rather than '=', so the two keys never collide.
					instanceLogin = arg.substring("instancelogin=".length());
				}
				else if (arg.toLowerCase().startsWith("project=")) {
					projString = arg.substring("project=".length());
				}
				else if (arg.toLowerCase().startsWith("sbugslogin=")) {
					sbugslogin = arg.substring("sbugslogin=".length());
				}
				else if (arg.toLowerCase().startsWith("sbugspassword=")) {
					sbugspwd = arg.substring("sbugspassword=".length());
				}
				else if (arg.toLowerCase().startsWith("template=")) {
					chartTemplateName = arg.substring("template=".length());
				}
				else if (arg.toLowerCase().startsWith("url=")) {
					urlTemplate = arg.substring("url=".length());
				}
			}
			// check args
			if (driverName == null || hostName == null || instanceName == null || sbugslogin == null || chartTemplateName == null) {
				System.out.println("One or more connection parameters are missing.");
				if (driverName == null) {
					System.out.println("Check driver name.");
				}
				if (hostName == null) {
					System.out.println("Check host name.");
				}
				if (instanceName == null) {
					System.out.println("Check instance name.");
				}
				if (sbugslogin == null) {
					System.out.println("Check StrataBugs login name.");
				}
				if (chartTemplateName == null) {
					System.out.println("Check template is a global chart template.");
				}
				System.exit(1);
			}
			// For any driver other than h2, a missing instance login or password is only reported
			// here and the run continues.
			if (!driverName.equalsIgnoreCase("h2")) {
				if (instanceLogin == null || password == null) {
					if (instanceLogin == null) {
						System.out.println("Check instance login.");
					}
					if (password == null) {
						System.out.println("Check password.");
					}
				}
			}
			// The path is accepted if it is an existing directory or contains "<"; for example,
			// path=/no/such/dir fails both tests and exits with status 1.
			if (filePath == null || !new File(filePath).isDirectory() && !filePath.contains("<")) {
				System.out.println("You must specify an existing directory for generated files using the 'path' parameter.");
				System.exit(1);
			}

			// connect
			StackError.setNoGui();
			SBdb db = new SBdb();
			try {
				db.connect(driverName, hostName, instanceName, instanceLogin, password);
				db.getDefaultUser(instanceLogin);
				// When no sbugspassword argument is given, the instance password is used for the
				// application login as well.
				db.login(sbugslogin, sbugspwd != null ? sbugspwd : password);
			}
			catch (ClassNotFoundException | IllegalAccessException | InstantiationException | SQLException | SBException | RuntimeException e) {
				System.out.println("Error connecting to database.");
				e.printStackTrace();
				// A connection failure exits with -1, which is distinct from the status 1 used for
				// argument and template errors.
				System.exit(-1);
			}
			System.out.println("Connected to database");
			IGDIntervalZone.loadHierNames(db);

			// load chart manager
			ChartManager chartManager = new ChartManager(db);

			// create ChartGenerator
			ChartGenerator chartGenerator = new ChartGenerator(chartManager, db, filePath, urlTemplate);

			// set project
			chartGenerator.setProject(projString);

			// Set template - either ChartTemplate or BlockTemplate
			// First try to lookup ChartTemplate in the project
			List<ChartTemplate> templates = chartManager //
					.searchCharts(chartTemplateName, chartGenerator.getProject() == null ? 0 : chartGenerator.getProject().getID(), true, null, null, null,
							null, null);
			// Without a project the id is 0, so this global retry repeats the same search.
			if (templates.isEmpty()) {
				// Not found, search if global ChartTemplate exists
				templates = chartManager.searchCharts(chartTemplateName, 0, true, null, null, null, null, null);
			}
			ChartTemplateBase template = null;
			// Block templates are searched only when no chart template matched, and only those of
			// the WELL type.
			if (templates.isEmpty()) {
				// No ChartTemplate found, search for project BlockTemplates
				List<BlockTemplate> bTempls = chartManager.searchBlocks(BlockType.WELL, chartTemplateName,
						chartGenerator.getProject() == null ? 0 : chartGenerator.getProject().getID(), null, null, null);
				if (bTempls.isEmpty()) {
					// None found, search for global BlockTemplates
					bTempls = chartManager.searchBlocks(BlockType.WELL, chartTemplateName, 0, null, null, null);
				}
				if (!bTempls.isEmpty()) {
					// When several templates share the name, the first one in the returned list is
					// used.
					template = bTempls.get(0);
				}
			}
			else {
				template = templates.get(0);
			}
			if (template == null) {
				System.out.println("No templates found with name: " + chartTemplateName);
				System.exit(1);
			}
			chartGenerator.setTemplate(template);

			// Generate charts
			chartGenerator.generateCharts();
			// Explicit exit so lingering non-daemon threads do not keep the process alive; an
			// exception instead exits with a failure status.
			System.exit(0);
		}
		catch (Exception e) {
			// Any exception from setup or generation is printed with its stack trace and exits
			// with status 1.
			System.out.println("Error: " + e.getMessage());
			e.printStackTrace();
			System.exit(1);
		}
	}
}
