package zensatec.sound;

import zensatec.resource.ResourceManager;
import zensatec.util.Log;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Gestore dei suoni. Implementato come singleton.
 */
public final class SoundManager {
    /** se impostato a false blocca il playing di alcun suono */
    protected boolean enabled = true;

    /** cache dei player audio */
    protected Player[] players = new Player[16];

    /** cache dei nomi */
    protected String[] names = new String[16];

    /** indice dell'audio attualmente caricato */
    protected int currentIndex = -1;

    /** istanza singleton */
    private static SoundManager instance;

    /**
     * Singleton
     */
    private SoundManager() {
    }

    /**
     * Restituisce l'istanza singleton
     * 
     * @return l'istanza di SoundManager
     */
    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    /**
     * Abilita l'utilizzo del soundmanager
     */
    public final void enable() {
        enabled = true;
    }

    /**
     * Disabilita l'utilizzo del soundmanager. Ferma tutti i suoni e non abilita
     * alcun nuovo suono. Per abilitarlo, invocare enable()
     */
    public final void disable() {
        // Players are stopped but stay loaded, so after enable() the same indexes can be played
        // again.
        enabled = false;
        stopAll();
    }

    /**
     * Cerca un audio cercando il nome nella cache
     * 
     * @param theName
     *            il nome del file da cercare
     * @return l'indice della posizione del file cercato
     */
    private int findIndex(final String theName) {
        // Names and players share the same slot index, so a name match gives the player's slot.
        for (int i = 0; i < 16; i++) {
            if ((names[i] != null) && (names[i].equals(theName))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Carica un audio in memoria e ne restituisce la posizione nella cache
     * 
     * @param theName
     *            il nome del file da caricare
     * @param theFormat
     *            il content type del formato audio
     * @return la posizione nella cache, -1 in caso di errore
     */
    public final int loadSound(final String theName, final String theFormat) {
        // cerca l'audio in cache
        int idx = findIndex(theName);
        // l'audio e' gia' stato caricato
        if (idx != -1) {
            // A cached name returns its slot without reloading, and the format of the first load
            // stays in use.
            return idx;
        }
        // apre lo stream di caricamento
        InputStream is = ResourceManager.openStream(theName);
        // A missing file yields -1, the same value as a failed load or a full cache.
        if (is == null) {
            return -1;
        }
        // carica l'audio nella cache
        Player player = null;
        try {
            // crea il player nel formato specificato
            player = Manager.createPlayer(is, theFormat);
            // Realizing and prefetching before caching makes a later start quicker. It also raises
            // format errors here, where they map to -1.
            player.realize();
            player.prefetch();
            // trova una posizione libera nella cache e carica l'audio
            for (int i = 0; i < 16; i++) {
                if (players[i] == null) {
                    players[i] = player;
                    names[i] = theName;
                    return i;
                }
            }
            // cache piena
            player.close();
            return -1;
        } catch (Exception e) {
            if (player != null) {
                player.close();
            }
            Log.error("SoundManager.loadSound(" + theName + ") Errore aggiungendo il file");
            return -1;
        }
    }

    /**
     * Esegue un audio identificato con la posizione desiderata
     * 
     * @param theIndex
     *            il numero di posizione del file da eseguire
     * @param theLoops
     *            il numero di volte in cui loopare, -1 per un loop infinito
     * @param theRestart
     *            inizia del secondo 0 se true.
     */
    public final void playSound(final int theIndex, final int theLoops, final boolean theRestart) {
        // se disabilitato o se l'indice non e' corretto, esce
        if (!enabled) {
            return;
        }
        // Negative indexes, such as the -1 from a failed load, are ignored. Indexes must be below
        // 16.
        if (theIndex < 0) {
            return;
        }
        // se riproduceva gia' un suono lo ferma
        if (currentIndex != -1) {
            // Only one sound plays at a time, so the previous one is stopped first.
            stopSound(currentIndex);
        }
        // The index is recorded even when its slot is empty.
        currentIndex = theIndex;
        // se il player non e' nullo provo a eseguire
        Player player = players[theIndex];
        if (player != null) {
            try {
                if (theRestart) {
                    // Without a restart, the player resumes from where it was stopped.
                    player.setMediaTime(0);
                }
                // As with the MMAPI Player, -1 loops forever.
                player.setLoopCount(theLoops);
                player.start();
            } catch (Exception e) {
            }
            return;
        }
    }

    /**
     * Ferma tutta la musica nella cache
     */
    private void stopAll() {
        for (int i = 0; i < 16; i++) {
            stopSound(i);
        }
    }

    /**
     * Ferma l'esecuzione di un audio identificato con la posizione desiderata
     * 
     * @param theIndex
     *            il numero di posizione del file da fermare
     */
    private void stopSound(final int theIndex) {
        if (theIndex < 0) {
            return;
        }
        final Player player = players[theIndex];
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
            return;
        }
    }

    /**
     * Imposta il volume a cui un audio viene eseguito
     * 
     * @param theIndex
     *            il numero di posizione del file da eseguire
     * @param theLevel
     *            Livello di volume [0-100]
     */
    public final void setVolume(final int theIndex, final int theLevel) {
        if (theIndex < 0) {
            return;
        }
        final Controllable player = players[theIndex];
        if (player != null) {
            try {
                // A player without a volume control is left unchanged. The level follows the
                // VolumeControl range of 0-100.
                final VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
                if (volumeControl != null) {
                    volumeControl.setLevel(theLevel);
                }
            } catch (Exception e) {
            }
            return;
        }
    }
}
