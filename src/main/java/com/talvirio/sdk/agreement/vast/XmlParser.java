/*
 * Reads XML with a non-namespace-aware XmlPullParser and walks each pull event to the end of the
 * document, logging tags, attributes and text. The string overload encodes the text as UTF-8 and
 * delegates to the stream overload, which closes the stream it is given.
 */
package com.talvirio.sdk.agreement.vast;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class XmlParser {
    private static final String TAG = "XmlParser";

    abstract void parsing(int tagType, String nameSpace, String name, String value, String content);

    abstract void parsing(XmlParserEntity entity);

    /**
     * parse xml
     *
     * @param xmlSource xml串
     */
    public void parseXml(String xmlSource) {
        // A null source throws NullPointerException here, before the parser is created.
        parseXml(new ByteArrayInputStream(xmlSource.getBytes(Charset.forName("UTF-8"))));
    }

    public void parseXml(InputStream is) {
        try {
            XmlPullParserFactory pullParserFactory;
            pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(false);
            XmlPullParser parser = pullParserFactory.newPullParser();
            // A null encoding lets the parser detect it from the bytes and the XML declaration.
            parser.setInput(is, null);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                Log.e(TAG, "event Type : " + eventType);
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    Log.d(TAG, "Start document");
                } else if (eventType == XmlPullParser.END_DOCUMENT) {
                    Log.d(TAG, "End document");
                } else if (eventType == XmlPullParser.START_TAG) {
                    Log.d(TAG, "Start tag " + parser.getName());
                    // Attributes are read only while the parser sits on a START_TAG event, which
                    // is why they are logged in this branch.
                    int count = parser.getAttributeCount();
                    for (int i = 0; i < count; i++) {
                        Log.e(TAG, "attr name:" + parser.getAttributeName(i) + ",value:" + parser.getAttributeValue(i));
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    Log.d(TAG, "End tag " + parser.getName());
                } else if (eventType == XmlPullParser.TEXT) {
                    Log.d(TAG, "Text " + parser.getText());
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not the whole document was read.
            try {
                // Callers must not reuse the stream after this method returns.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
