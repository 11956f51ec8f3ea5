/*
 * Keeps objects in an array whose first size slots are live and whose later slots stay null;
 * lookups compare with ==, so equal but distinct objects do not match, and null can be stored and
 * found.
 */
package zensatec.util;

/**
 *  Simple growable list of objects, compared by identity.
 * The backing array grows by 10 slots at a time.
 */
public final class ObjectList {
    
    private Object[] elems ;
    private int size ;
    
    public ObjectList() {
        this(10) ;
    }

    private ObjectList(int initial_size) {
        elems = new Object[initial_size] ;
        size = 0 ;
    }
    
    public final int size() {
        return size ;
    }
    
    public final void clear() {
        for(int i = size - 1 ; i >= 0 ; i--)
            elems[i] = null ;
        size = 0 ;
    }
    
    public final void add(Object obj) {
        if(size == elems.length) {
            // Grows only when full: the eleventh add turns 10 slots into 20.
            Object[] aux = new Object[elems.length + 10];
            System.arraycopy(elems, 0, aux, 0, size) ;
            elems = aux ;
        }
        elems[size++] = obj ;
    }
    
    public final int indexOf(Object obj) {
        for(int i = 0 ; i < size ; i++) {
            if(elems[i] == obj)
                return i ;             
        }
        return -1 ;
    }
    
    public final Object get(int i) {
        // Not checked against size: indexes past size but inside the array return null.
        return elems[i] ;
    }
    
    public final void remove(Object what) {
        for(int i = 0 ; i < size ; i++) {
            if(elems[i] == what) {
                // Only the first identical element is removed.
                removeAt(i) ;
                return ;
            }
        }
    }

    public final void removeAt(int i) {
        // Out-of-range indexes are ignored without error.
        if(0 <= i && i < size) {
            if(i != size - 1) {
                for(int to_move = i + 1 ; to_move < size ; to_move++) {
                    elems[to_move - 1] = elems[to_move] ;
                }
            }
            size-- ;
            // Clears the vacated last slot so the list keeps no reference to the removed object.
            elems[size] = null ;
        }
    }
    
    public final void copyTo(Object[] to) {
        // The target array must hold at least size elements.
        System.arraycopy(elems, 0, to, 0, size);        
    }
}
