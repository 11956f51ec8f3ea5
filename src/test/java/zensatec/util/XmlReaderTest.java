/*
 * Feeds a small indented UTF-8 document to XmlReader and checks that seekStartTag moves forward
 * only. It returns true when the next start tag has the given name and false otherwise, leaving
 * that tag for the next call. getAttribute and getText then read the tag just found.
 */
package zensatec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import dordarix.Host;

/** XmlReader on indented XML, as every .bxm loader reads it. Runs in the MIDlet loader. */
public class XmlReaderTest {

    @BeforeClass
    public static void boot() throws Exception {
        Host.start();
    }

    @Test
    public void seeksStartTagsInOrder() throws Exception {
        // The string must match check's method name.
        Host.run(XmlReaderTest.class, "check");
    }

    public static void check() throws Exception {
        final String xml = "<a>\n  <b n=\"1\">uno</b>\n  <c/>\n  <d>\n    <e n=\"2\"/>\n  </d>\n"
                + "  <f>testo</f>\n  <g/>\n</a>\n";
        final XmlReader r = new XmlReader(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        assertTrue(r.seekStartTag("a"));
        assertTrue(r.seekStartTag("b"));
        assertEquals("1", r.getAttribute("n"));
        assertEquals("uno", r.getText());
        // </b> and the whitespace are skipped; <c> does not match and waits for the next seek
        assertFalse(r.seekStartTag("x"));
        assertTrue(r.seekStartTag("c"));
        // e is nested in d, which has not been entered, so the seek fails and d stays next.
        assertFalse(r.seekStartTag("e"));
        assertTrue(r.seekStartTag("d"));
        assertTrue(r.seekStartTag("e"));
        assertEquals("2", r.getAttribute("n"));
        // An absent attribute gives null.
        assertEquals(null, r.getAttribute("m"));
        // </e> and </d> are skipped; text left unread stops the seek
        assertTrue(r.seekStartTag("f"));
        // f's text was never read through getText, so it blocks the seek for g.
        assertFalse(r.seekStartTag("g"));

        final XmlReader end = new XmlReader(new ByteArrayInputStream("<a>\n  <b/>\n</a>\n".getBytes("UTF-8")));
        assertTrue(end.seekStartTag("a"));
        assertTrue(end.seekStartTag("b"));
        // After the last tag, repeated seeks keep returning false and do not throw.
        assertFalse(end.seekStartTag("b"));
        assertFalse(end.seekStartTag("b"));
    }
}
