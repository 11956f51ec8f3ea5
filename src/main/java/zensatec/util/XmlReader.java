package zensatec.util;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 *  Provide an high-level interface to xml kxml parser to get attributes and text value 
 * from the xml stream.
 *  Call the following methods in order to seek/get parse xml tags.
 *  
 * while(xml.seekStartTag("mytag")) {
 *    xml.getAttribute("attribute1"); ...
 *    
 *    xml.seekStartTag("mysubtag");
 *    xml.getText();
 *    xml.getAttribute("attribute2"); ...
 * }
 * 
 */

public final class XmlReader {
    
    private org.kxml2.io.KXmlParser parser ;
    private int parser_ev ;
    /**
     * When false, the current start tag is reused without reading a new event, so a tag that did
     * not match one name can still match the next call.
     */
    private boolean wait_close ;
    
    public XmlReader(InputStream in) throws Exception {
        parser = new org.kxml2.io.KXmlParser() ;
        parser.setInput(in, "UTF-8") ;
        // True so the first seekStartTag reads an event before looking at it.
        wait_close = true ;
    }

    public final boolean seekStartTag(String name) {
        boolean found = false ;
        // Any exception, including the end of the stream, leaves found false.
        try {
            // get next event, skipping end tags and the whitespace between tags
            if(wait_close) {
                do {
                    parser_ev = parser.nextTag() ;
                } while(parser_ev == XmlPullParser.END_TAG) ;
            }
            // start tag
            if(parser_ev == XmlPullParser.START_TAG) {
                String tag = parser.getName() ;
                if(name != null && name.equals(tag)) {
                    found = true ;
                    wait_close = true ;
                }
                else {
                    wait_close = false ;
                }
            }
        }
        catch(Exception ex) {
        }
        // default value is false
        return found ;
    }
    
    public final String getText() {
        try {
            return parser.nextText() ;
        }
        catch(Exception ex) {
        }
        // Null when reading the text fails.
        return null ;    
    }
    
    public final String getAttribute(String name) {
        return parser.getAttributeValue(null, name) ;
    }
}
