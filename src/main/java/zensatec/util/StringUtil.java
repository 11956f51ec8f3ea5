/*
 * Static text helpers: wrap breaks text into lines that fit a BitmapFont width, split cuts on one
 * character, trimToNull turns blank strings into null, and encodeAccents rewrites accented vowels
 * into a base-letter form, which HashResourceMap applies to stored values.
 */
package zensatec.util;

/**
 * Generic string util routines.  
 *
 */
public final class StringUtil {
    
    public static String[] wrap(String content, int max_width, BitmapFont font) {
        ObjectList list = new ObjectList() ;
        if(content != null) {
            int len = content.length() ;
            int from = 0 ;
                        
            // Text whose whole width fits comes back as one line, newlines included.
            if(font.getStringWidth(content) > max_width) {
                // from marks the start of the current line; each i tests whether content[from, i)
                // still fits.
                for(int i = 1 ; i < len ; i++) {
                    int to = -1 ;
                    if(content.charAt(i - 1) == '\n') {
                        // Break right after a newline; trimming drops the newline from the line.
                        to = i ;
                    }
                    else if(font.getSubstringWidth(content, from, i - from) > max_width) {
                        // Example with 8-pixel cells and max_width 40: for "ab cdefg" the test
                        // fails at i=6 with segment "ab cde", the space at 2 gives to=3, so the
                        // lines are "ab" and later "cdefg".
                        String segment = content.substring(from, i) ;
                        
                        // Wrap at the last space in segment.
                        to = i - 1 ;
                        // Breaking after the last space keeps it on the finished line for trim;
                        // with no space past index 0 the word is cut before the character that
                        // overflowed.
                        int j = segment.lastIndexOf(' ') ;
                        if(j > 0) {
                            to = from + j + 1 ;
                        }
                    }
                
                    if(to != -1) {
                        // Finished lines are trimmed; the final remainder is not.
                        list.add(content.substring(from, to).trim()) ;
                        from = to ;
                    }
                }
            }
            if(from < len) {
                // Whatever is left after the loop, including all of the text when it fits, becomes
                // the last line.
                list.add(content.substring(from)) ;            
            }
        }
        // Null content yields an empty array.
        String[] lines = new String[list.size()] ;
        list.copyTo(lines);
        return lines ;
    }
    
    public static String trimToNull(String value) {
        if(value != null) {
            value = value.trim() ;
            // Whitespace-only strings become null.
            if(value.length() == 0)
                value = null ;
        }
        return value ;
    }    
        
    private static int countChar(String s, char c) {
        int num = 0 ;
        for(int i = 0, len = s.length() ; i < len ; i++) {
            if(s.charAt(i) == c) num++ ;
        }
        return num ;
    }    
    
    public static String[] split(String target, char c) {
        // A string without c comes back whole as a single element.
        int num_splits = countChar(target, c) ;
        if(num_splits == 0)
            return new String[] { target } ;
        // else
        
        String[] ss = new String[num_splits + 1] ;
        String c_str = "" + c ;
        for(int i = 0 ; i < num_splits ; i++) {
            int p = target.indexOf(c_str) ;
            // Each pass cuts before the next separator and drops it; adjacent separators give
            // empty strings, so "a,,b" yields "a", "", "b".
            ss[i] = target.substring(0, p) ;
            target = target.substring(p + 1) ;
        }
        ss[num_splits] = target ;
        return ss ;
    }    
    
    /**
     * Each of à, ì, é, è, ò, ù becomes its plain vowel followed by a backtick, so "più" becomes
     * "piu`"; other characters are copied unchanged.
     */
    public static String encodeAccents(String str) {
        StringBuffer buf = new StringBuffer() ;
        for(int i = 0, len = str.length() ; i < len ; i++) {
            boolean accent = true ;
            char ch = str.charAt(i) ;
            switch(ch) {
            case '\u00e0': ch = 'a' ; break ;
            case '\u00ec': ch = 'i' ; break ;
            case '\u00e9':
            case '\u00e8': ch = 'e' ; break ;
            case '\u00f2': ch = 'o' ; break ;
            case '\u00f9': ch = 'u' ; break ;
            default: accent = false ; break ;
            }
            buf.append(ch) ;
            if(accent)
                buf.append('`') ;
        }
        return buf.toString() ;
    }
}
