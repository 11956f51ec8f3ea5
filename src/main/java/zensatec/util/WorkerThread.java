package zensatec.util;

import dordarix.DordaRix;

/**
 *  Wrapper around a Thread to help managing which item is working.
 *  
 */
public final class WorkerThread extends Thread {

    private DordaRix owner ;
    private int slot ;
    private Object data ;
    
    /**
     * Owner and slot are fixed here and only read back through the getters.
     */
    public WorkerThread(Runnable target, DordaRix owner, int slot, Object data) {
        super(target) ;
        this.owner = owner ;
        this.slot = slot ;
        this.data = data ;
    }
    
    public final DordaRix getOwner() {
        return owner ;
    }

    public final int getSlot() {
        return slot ;
    }
}
