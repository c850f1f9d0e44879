/*
 * Stand-in for the outside SIAF library: knows which entries are drawn together.
 */
package edu.stsci.siaf;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class SiafManager
    {
    private final Map<SiafEntry, List<SiafEntry>> fDrawnApertures = new IdentityHashMap<SiafEntry, List<SiafEntry>>();

    public void setDrawnApertures(SiafEntry entry, List<SiafEntry> drawn)
        {
        fDrawnApertures.put(entry, drawn);
        }

    /**
     * Returns the entries drawn with the given one, or null where none were given.
     */
    public List<SiafEntry> getDrawnApertures(SiafEntry entry)
        {
        return fDrawnApertures.get(entry);
        }
    }
