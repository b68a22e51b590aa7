/*
 * Reads and writes the XML that the web services exchange, plus one JSON reader. Reading goes
 * through a namespace-aware XmlPullParser from createParser; the loop helpers stop at the end tag
 * of the current element, and the list, map and object readers walk child elements until that end
 * tag. Objects are built by reflection through a no-argument constructor and fill themselves from
 * the parser when they implement IParcelable or IXmlParsable. Writing builds XML as plain strings,
 * with openRootTag declaring the version namespace and element escaping the text.
 */
package epic.mychart.android.library.utilities;

import android.util.Log;
import android.util.Xml;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.Map;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.customobjects.ParcelableResultSet;
import epic.mychart.android.library.customobjects.ResultSet;

/**
 * Reads and writes the MyChart web service payloads: XML through an XmlPullParser, JSON through Gson.
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    /** The XML namespace of a MyChart web service version. */
    public static String getNamespace(CustomAsyncTask.Namespace namespace) {
        // The version year goes inside a fixed URN, matching the year that CustomAsyncTask adds to
        // the service URL.
        return "urn:Epic-com:MyChartMobile." + namespace.getYear() + ".Services";
    }

    public static XmlPullParser createParser(String xml) throws XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        // Namespace processing makes getName return local names without prefixes, which the
        // case-insensitive tag comparisons below rely on.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        // A null document is read as empty input instead of failing at this point.
        parser.setInput(new StringReader(xml == null ? "" : xml));
        return parser;
    }

    /** True until the end of the document or the end tag named endTag. */
    public static boolean shouldContinueParsing(XmlPullParser parser, int eventType, String endTag) {
        // Tag names match ignoring case, so an endTag of "items" also stops at </Items>; getName
        // is only called on an END_TAG, where it names the tag.
        return eventType != XmlPullParser.END_DOCUMENT
                && !(eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase(endTag));
    }

    /**
     * isInsideTag, isInsideElement and hasNextElement run exactly the same test as
     * shouldContinueParsing.
     */
    public static boolean isInsideTag(XmlPullParser parser, int eventType, String endTag) {
        return shouldContinueParsing(parser, eventType, endTag);
    }

    public static boolean isInsideElement(XmlPullParser parser, int eventType, String endTag) {
        return shouldContinueParsing(parser, eventType, endTag);
    }

    public static boolean hasNextElement(XmlPullParser parser, int eventType, String endTag) {
        return shouldContinueParsing(parser, eventType, endTag);
    }

    public static String getTagName(XmlPullParser parser) {
        // getName gives null for text and other non-tag events; returning an empty string lets
        // callers compare without a null check.
        String name = parser.getName();
        return name == null ? "" : name;
    }

    public static String getElementName(XmlPullParser parser) {
        return getTagName(parser);
    }

    public static String currentName(XmlPullParser parser) {
        return getTagName(parser);
    }

    public static boolean isEmptyElement(XmlPullParser parser) throws XmlPullParserException {
        // True only for a self-closing tag such as <Items/>; the readers below then return without
        // advancing the parser.
        return parser.getEventType() == XmlPullParser.START_TAG && parser.isEmptyElementTag();
    }

    /** Adds the text of each child element up to the end tag endTag. */
    public static void readStringCollection(XmlPullParser parser, int eventType, Collection<String> values, String endTag)
            throws XmlPullParserException, IOException {
        if (isEmptyElement(parser)) {
            return;
        }
        // Starts from the parent's start tag; each child START_TAG is read with nextText, which
        // leaves the parser on that child's end tag, e.g. <L><s>a</s><s>b</s></L> with endTag "L"
        // adds a and b.
        for (eventType = parser.next(); shouldContinueParsing(parser, eventType, endTag); eventType = parser.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                values.add(parser.nextText());
            }
        }
    }

    public static void parseStringList(XmlPullParser parser, int eventType, Collection<String> values, String endTag)
            throws XmlPullParserException, IOException {
        readStringCollection(parser, eventType, values, endTag);
    }

    /** Reads the pairs of an array of key/value elements into the map. */
    public static void parseKeyValueArray(String endTag, String keyTag, String valueTag, XmlPullParser parser,
                                          Map<String, String> map) throws XmlPullParserException, IOException {
        if (isEmptyElement(parser)) {
            return;
        }
        // A value counts only after a key; the key is then cleared so a second value with no new
        // key is ignored, and a repeated key overwrites its earlier value in the map.
        String key = null;
        for (int eventType = parser.next(); shouldContinueParsing(parser, eventType, endTag); eventType = parser.next()) {
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equalsIgnoreCase(keyTag)) {
                key = parser.nextText();
            } else if (name.equalsIgnoreCase(valueTag) && key != null) {
                map.put(key, parser.nextText());
                key = null;
            }
        }
    }

    /** Reads each itemTag element found before the end tag listTag. */
    public static <T extends IParcelable> ParcelableResultSet<T> parseList(XmlPullParser parser, String itemTag, String listTag,
                                                                          Class<T> clazz) throws XmlPullParserException, IOException {
        // An empty or self-closing list gives an empty result, never null.
        ParcelableResultSet<T> result = new ParcelableResultSet<>();
        if (isEmptyElement(parser)) {
            return result;
        }
        for (int eventType = parser.next(); shouldContinueParsing(parser, eventType, listTag); eventType = parser.next()) {
            // Only START_TAGs named itemTag become items; other nested events are passed over one
            // by one until the list's end tag.
            if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase(itemTag)) {
                result.getItems().add(parseObject(parser, itemTag, clazz));
            }
        }
        return result;
    }

    public static <T extends IParcelable> ParcelableResultSet<T> parseResultSet(XmlPullParser parser, String itemTag, String listTag,
                                                                               Class<T> clazz) throws XmlPullParserException, IOException {
        return parseList(parser, itemTag, listTag, clazz);
    }

    /** Reads every itemTag element of an XML response; empty when the response can't be read. */
    public static <T> ResultSet<T> fromJsonResultSet(String response, String itemTag, Class<T> clazz) {
        // A parse error ends reading and is logged, and the items read so far are kept, so a
        // truncated response gives a partial set.
        ResultSet<T> result = new ResultSet<>();
        try {
            XmlPullParser parser = createParser(response);
            // Scans the whole document rather than one level, so itemTag elements at any depth are
            // collected.
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase(itemTag)) {
                    result.getItems().add(parseObject(parser, itemTag, clazz));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.w("JsonUtil", "Could not read " + itemTag + " items", e);
        }
        return result;
    }

    /** Reads the first rootTag element of an XML response; null when there is none. */
    static <T> T fromXml(String response, String rootTag, Class<T> clazz) throws XmlPullParserException, IOException {
        // Unlike fromJsonResultSet, errors propagate to the caller; CustomAsyncTask returns them
        // as the failure result.
        XmlPullParser parser = createParser(response);
        for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
            if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase(rootTag)) {
                return parseObject(parser, rootTag, clazz);
            }
        }
        return null;
    }

    /** Reads a JSON response, unwrapping the member named rootName when the response has one. */
    public static <T> T fromJson(String response, String rootName, Class<T> clazz) {
        // If the top-level object has a member named rootName only that member is mapped,
        // otherwise the whole element is, e.g. {"Data":{...}} with rootName "Data" maps the inner
        // object; malformed text makes Gson throw.
        JsonElement element = JsonParser.parseString(response);
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.has(rootName)) {
                element = object.get(rootName);
            }
        }
        return new Gson().fromJson(element, clazz);
    }

    private static <T> T parseObject(XmlPullParser parser, String tag, Class<T> clazz) throws XmlPullParserException, IOException {
        T item;
        try {
            // The class needs an accessible no-argument constructor; a reflection failure is
            // rethrown as XmlPullParserException so callers handle a single exception type.
            item = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new XmlPullParserException("Cannot create " + clazz.getName() + ": " + e);
        }
        // IParcelable is checked first; an object implementing neither keeps its constructor
        // defaults and the parser is not moved.
        if (item instanceof IParcelable) {
            ((IParcelable) item).parseFromXml(parser, tag);
        } else if (item instanceof IXmlParsable) {
            ((IXmlParsable) item).parse(parser, tag);
        }
        return item;
    }

    public static String openRootTag(String name, CustomAsyncTask.Namespace namespace) {
        // Declares the version namespace as the default and binds the i prefix to the XML Schema
        // instance namespace; closeTag closes it with the bare name.
        return "<" + name + " xmlns=\"" + getNamespace(namespace) + "\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">";
    }

    public static String openTag(String name) {
        return "<" + name + ">";
    }

    public static String closeTag(String name) {
        return "</" + name + ">";
    }

    public static String element(String name, String value) {
        // Only the value is escaped, not the name; a null value gives an empty element, e.g.
        // element("A", null) gives <A></A>.
        return openTag(name) + escape(value) + closeTag(name);
    }

    static String escape(String value) {
        if (value == null) {
            return "";
        }
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped again, e.g. a<b becomes a&lt;b.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
