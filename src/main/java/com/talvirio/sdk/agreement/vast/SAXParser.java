/*
 * Runs a SAX parse over XML and only logs each parser event with Log.e; it builds and returns no
 * result. The String overload encodes its input as UTF-8 and passes it to the stream overload.
 * That overload turns off external entities where it can, prints any parse or I/O exception
 * instead of throwing it, and always closes the stream.
 */
package com.talvirio.sdk.agreement.vast;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXParser {
    private static final String TAG = "SAXParser";

    /**
     * Closes the stream on success too, so the caller cannot reuse it; exceptions are printed and
     * not rethrown, so the caller cannot tell success from failure.
     */
    public void parse(InputStream cacheFile) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // 禁止解析外部实体，解析器不支持时保持默认行为
            try {
                // Both settings share one try, so if the first is rejected the second is not
                // attempted.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            javax.xml.parsers.SAXParser saxParser = factory.newSAXParser();
            DefaultHandler handler = new ParserHandler();
            saxParser.parse(cacheFile, handler);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                cacheFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void parse(String content) {
        // A null content throws NullPointerException before any parsing starts.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(content.getBytes(Charset.forName("UTF-8")));
        parse(inputStream);
    }

    /**
     * An inner class, so each handler holds a reference to its SAXParser; every callback first
     * runs the DefaultHandler behaviour and then logs.
     */
    public class ParserHandler extends DefaultHandler {
        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            Log.e(TAG, "characters : " + new String(ch, start, length));
        }

        @Override
        public void endDocument() throws SAXException {
            super.endDocument();
            Log.e(TAG, "end document");
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            Log.e(TAG, "end element uri:" + uri + ",localName:" + localName + ",qName:" + qName);
        }

        @Override
        public void error(SAXParseException e) throws SAXException {
            // DefaultHandler.error does nothing, so a recoverable error is logged and parsing goes
            // on; fatal errors still end the parse and are caught in parse().
            super.error(e);
            Log.e(TAG, "error :" + e.toString());
        }

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
            Log.e(TAG, "start document");
        }

        /**
         * uri ： 命名空间名字
         * localName: 标签名字
         * qName：带有命名空间名字的标签名字
         * attributes:所有属性的集合
         */
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            Log.e(TAG, "start element uri:" + uri + ",localName:" + localName + ",qName:" + qName + ",attr:" + attributes.toString());
        }
    }


}
