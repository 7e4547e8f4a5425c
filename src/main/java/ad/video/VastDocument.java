package ad.video;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public final class VastDocument {
    public Element root;

    /**
     * Parses the VAST XML into root, which stays null when the text is not XML, then runs done.
     */
    public void parse(String xml, Runnable done) {
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            Logger.log("vast: " + e.getMessage());
        }
        done.run();
    }
}
