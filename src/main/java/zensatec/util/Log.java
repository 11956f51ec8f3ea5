package zensatec.util;

/**
 *  Error log hook of the application; messages are only formatted.
 *  
 */
public final class Log {
    
    static {
        // Creates and discards an ObjectList, so that class loads together with Log.
        new ObjectList() ;
    }
    
    public static void error(String msg) {
        StringBuffer sbuf = new StringBuffer("ERR> ") ;
        sbuf.append(msg) ;
    }

}
