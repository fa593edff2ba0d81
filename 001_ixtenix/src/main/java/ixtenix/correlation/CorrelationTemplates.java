package ixtenix.correlation;

import java.sql.SQLException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import model2_1.SBdb;

/**
 * Shared between correlations
 * Lightweight method of storing a list of correlation templates
 */
public class CorrelationTemplates
{
    private final HashMap<Integer, CorrelationTemplate> corrTemplates;
    private final EnumMap<CorrelationType, List<CorrelationTemplate>> corrByType;
    private final SBdb sbdb;

    public CorrelationTemplates(SBdb sbdb) {
        this.sbdb = sbdb;
        this.corrTemplates = new HashMap<>();
        this.corrByType = new EnumMap<>(CorrelationType.class);
        for (CorrelationType type : CorrelationType.values()) {
            // A null list means this type is not loaded yet; putCorrTemplate relies on that to
            // skip unloaded types.
            this.corrByType.put(type, null);
        }
    }

    /**
     *
     * @param id the template ID of the correlation template to be returned
     * @return the correlation template whose ID matches the parameter id, loaded on first use;
     * null if there is none
     */
    public CorrelationTemplate get(int id) throws SQLException {
        synchronized (this.corrTemplates) {
            if (this.corrTemplates.get(id) == null) {
                CorrelationTemplate t = CorrelationTemplate.load(this.sbdb, id);
                if (t != null) {
                    putCorrTemplate(t);
                }
            }
            return this.corrTemplates.get(id);
        }
    }

    /**
     * Add the correlation template to the ID map and, if loaded, to its type list
     *
     * @param corr - correlation template to be added
     */
    private void putCorrTemplate(CorrelationTemplate corr) {
        synchronized (this.corrTemplates) {
            // IDs must be unique; a second template with the same ID is treated as corruption.
            if (this.corrTemplates.put(corr.getID(), corr) != null) {
                throw new IllegalStateException("Corrupt correlation scheme mapping");
            }
        }
        if (this.corrByType.get(corr.getType()) != null) {
            this.corrByType.get(corr.getType()).add(corr);
            // Resorted after each insertion so type lists stay ordered.
            Collections.sort(this.corrByType.get(corr.getType()));
        }
    }

    /**
     * Load the correlation templates of the specified type
     *
     * @param type - correlation type
     */
    private void loadCorrTemplates(CorrelationType type) throws SQLException {
        List<CorrelationTemplate> list = CorrelationTemplate.load(this.sbdb, type);
        ListIterator<CorrelationTemplate> it = list.listIterator();
        synchronized (this.corrTemplates) {
            while (it.hasNext()) {
                CorrelationTemplate t = it.next();
                // Templates already known keep their existing instance, so observers stay attached
                // to one shared object per ID.
                if (this.corrTemplates.get(t.getID()) != null) {
                    it.set(this.corrTemplates.get(t.getID()));
                } else {
                    putCorrTemplate(t);
                }
            }
        }
        // The type list is published after the ID map is filled; the synchronized lock is
        // reentrant for the putCorrTemplate calls inside.
        this.corrByType.put(type, list);
    }
}
