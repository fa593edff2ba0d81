/*
 * Shows a SbugsStatus cell by its statusString, any other non-null value by toString, and null as
 * empty text.
 */
package util.status;

public class SbugsStatusRenderer extends BaseStatusRenderer {
	@Override
	public String getTextFromItem(Object dbItem) {
		String text = "";
		if (dbItem != null && dbItem instanceof SbugsStatus) {
			text = ((SbugsStatus) dbItem).statusString();
		} else if (dbItem != null) {
			text = dbItem.toString();
		}
		return text;
	}
}
