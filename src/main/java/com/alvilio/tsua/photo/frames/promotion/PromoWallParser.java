/*
 * SAX handler that turns a server XML list of apps into four parallel lists. startElement stores
 * the attributes of each "app" element in pending fields. endElement appends them to the lists
 * unless the market link contains this app's own package name. parseXML downloads and parses the
 * file and throws when nothing was collected. Any index is therefore consistent across titles,
 * categories, icon links and market links.
 */
package com.alvilio.tsua.photo.frames.promotion;

import android.content.Context;

import com.alvilio.tsua.photo.frames.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class PromoWallParser extends DefaultHandler {

    final String SERVER_ADDRESS_PREFIX = "http://crosspromo.example/content/apps/";
    /**
     * Built in the constructor from the prefix, the directory resource, a separator and the file
     * name resource.
     */
    String serverXMLLocation = "";


    Context context;

    public ArrayList<String> appTitles;
    public ArrayList<String> appCategories;
    public ArrayList<String> appIconLinks;
    public ArrayList<String> appMarketLinks;

    String icon;
    String marketLink;
    String category;
    String title;

    /**
     * Set when this app's own entry was skipped.
     */
    boolean samePackageNameFound = false;

    /**
     * Counts the entries appended, so it equals the size of each list.
     */
    public int sizeOfLists = 0;

    public PromoWallParser(Context ct) {

        this.appTitles = new ArrayList<String>();
        this.appCategories = new ArrayList<String>();
        this.appIconLinks = new ArrayList<String>();
        this.appMarketLinks = new ArrayList<String>();
        this.context = ct;
        serverXMLLocation = SERVER_ADDRESS_PREFIX + context.getString(R.string.cross_promotion_directory) + File.separator + context.getString(R.string.cross_promotion_xml);

    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {

        super.startElement(uri, localName, qName, attributes);

        if (qName.equalsIgnoreCase("app")) {
            // A missing attribute becomes "", so the lowercasing in endElement never sees null
            // from an absent attribute.
            icon = attributes.getValue("gameIconLink") != null ? attributes.getValue("gameIconLink") : "";
            marketLink = attributes.getValue("googlePlayLink") != null ? attributes.getValue("googlePlayLink") : "";
            category = attributes.getValue("template") != null ? attributes.getValue("template") : "";
            title = attributes.getValue("title") != null ? attributes.getValue("title") : "";
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        super.endElement(uri, localName, qName);

        if (qName.equalsIgnoreCase("app")) {

            // Case-insensitive containment check. An empty link does not contain a non-empty
            // package name, so it is kept.
            if (!(marketLink.toLowerCase().contains(context.getPackageName().toLowerCase()))) {
                appTitles.add(title);
                appIconLinks.add(icon);
                appMarketLinks.add(marketLink);
                appCategories.add(category);

                sizeOfLists++;
            } else {
                samePackageNameFound = true;
            }

        }

    }

    //called to parse the server XML file
    synchronized public void parseXML() throws Exception {

        // Setting the server XML stream to parse
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // The XML comes from the network, so external entities are not resolved
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        SAXParser sp = spf.newSAXParser();

        // Wraps the SAX parser's older Parser interface so that this handler can receive the
        // callbacks as a ContentHandler.
        ParserAdapter pa = new ParserAdapter(sp.getParser());

        pa.setContentHandler(this);

        InputSource inSource;
        // try-with-resources closes the stream. Exceptions from opening or parsing are swallowed,
        // so entries parsed before an error are kept and failure shows only through the count
        // check below.
        try (InputStream in = new URL(serverXMLLocation).openStream()) {
            inSource = new InputSource(in);
            inSource.setEncoding("UTF-8");
            pa.parse(inSource);
        } catch (Exception e) {
        }

        // With zero entries a plain Exception with a null message is thrown. PromoWall's chain
        // maps it to "Exception".
        if (sizeOfLists == 0)
            throw new Exception();
    }


}
