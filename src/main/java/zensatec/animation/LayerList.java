/*
 * Keeps the ordered tracks of one layer. Animation.paint draws them, and AnimationPlayer scans
 * them for events and jumps, in insertion order, so a track added later is painted over earlier
 * ones in the same layer.
 */
package zensatec.animation;

import zensatec.util.ObjectList;

/**
 * Livello di un'animazione: le tracce vengono disegnate nell'ordine di inserimento
 */
public final class LayerList {
    /** Tracce del livello */
    private final ObjectList tracks = new ObjectList();

    /**
     * Aggiunge una traccia al livello
     * 
     * @param track
     *            la traccia
     */
    public final void add(final Track track) {
        tracks.add(track);
    }

    /**
     * @return il numero di tracce
     */
    final int size() {
        return tracks.size();
    }

    /**
     * @param index
     *            posizione della traccia
     * @return la traccia
     */
    final Track get(final int index) {
        return (Track) tracks.get(index);
    }
}
