/*
 * Builds a request body by writing through an `XmlSerializer` into a `StringWriter`, with every
 * element in one namespace taken from `JsonUtil.getNamespace`. Call `startDocument` (or
 * `startRequest`) first, then nested start and end tags or `addElement`, then `endDocument`;
 * `toString` returns the text written so far.
 */
package epic.mychart.android.library.utilities;

import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.StringWriter;

/**
 * Writes the XML body of a MyChart web service request in the namespace of its service version.
 */
public class SoapRequestBuilder {
    private final String namespace;
    private final StringWriter writer = new StringWriter();
    private final XmlSerializer serializer = Xml.newSerializer();

    public SoapRequestBuilder(CustomAsyncTask.Namespace namespace) throws IOException {
        this.namespace = JsonUtil.getNamespace(namespace);
        serializer.setOutput(writer);
    }

    public void startDocument() throws IOException {
        // Prefixes bind to the next start tag, so this must run before the first `startTag`; no
        // XML declaration is written, since the serializer's `startDocument` is never called.
        serializer.setPrefix("", namespace);
        serializer.setPrefix("i", "http://www.w3.org/2001/XMLSchema-instance");
    }

    public void startRequest() throws IOException {
        startDocument();
    }

    public void startTag(String name) throws IOException {
        serializer.startTag(namespace, name);
    }

    public void startElement(String name) throws IOException {
        startTag(name);
    }

    public void endTag(String name) throws IOException {
        serializer.endTag(namespace, name);
    }

    public void endElement(String name) throws IOException {
        endTag(name);
    }

    /** Writes name with the text value; an empty element when value is null. */
    public void addElement(String name, String value) throws IOException {
        startTag(name);
        if (value != null) {
            serializer.text(value);
        }
        endTag(name);
    }

    public void endDocument() throws IOException {
        // Closes any start tags still open and flushes the output, so only after this does
        // `toString` hold the whole document.
        serializer.endDocument();
    }

    public void endRequest() throws IOException {
        endDocument();
    }

    @Override
    public String toString() {
        return writer.toString();
    }
}
