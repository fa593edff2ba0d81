/*
 * Keeps named GridSheet objects in a HashMap for lookup by name. Adding under an existing name
 * replaces the earlier sheet, and name order follows hashing, not insertion.
 */
package util.gridwriter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GridBook {
    Map<String, GridSheet> sheetsMap;
    public GridBook() {
        this.sheetsMap = new HashMap<>();
    }

    public void addSheet(String name, GridSheet sheet) {
        sheetsMap.put(name, sheet);
    }

    public Set<String> getSheetNames() {
        // This is the map's live key view.
        return sheetsMap.keySet();
    }

    public GridSheet getSheet(String name) {
        if(sheetsMap.containsKey(name)){
            return sheetsMap.get(name);
        }
        else {
            //If sheet with this name does not exist, return null
            return null;
        }
    }

    public boolean isEmpty() {
        return sheetsMap.isEmpty();
    }
}
