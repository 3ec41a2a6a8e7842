/*
 * Collects image addresses that sit directly under the first artist element. depth counts open
 * elements, and artistDepth fixes that artist's level. Only image elements one level deeper buffer
 * their text and become listOfUrls entries.
 */
package com.miretra.artist_pull_data;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * Reads an artist.getinfo reply: one listOfUrls per image of the artist itself (images of similar
 * artists are skipped), in the reply's order, empty ones included.
 */
public class XMLHandler_images extends DefaultHandler {

    private final ArrayList<listOfUrls> urls = new ArrayList<>();
    private final StringBuilder text = new StringBuilder();
    private int depth = 0;
    /**
     * Set once, at the first artist, so deeper artist elements (e.g. under similar) don't move it.
     * While it is -1 no image can match, since depth is at least 1.
     */
    private int artistDepth = -1;
    private boolean inImage = false;

    public ArrayList<listOfUrls> getUrlList() {
        return urls;
    }

    private static String nameOf(String localName, String qName) {
        return (qName == null || qName.isEmpty()) ? localName : qName;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        depth++;
        String name = nameOf(localName, qName);
        if (name.equals("artist") && artistDepth < 0) {
            artistDepth = depth;
        } else if (name.equals("image") && depth == artistDepth + 1) {
            inImage = true;
            text.setLength(0);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = nameOf(localName, qName);
        if (inImage && name.equals("image")) {
            listOfUrls item = new listOfUrls();
            item.putUrl(text.toString().trim());
            urls.add(item);
            inImage = false;
        }
        // Decremented after the check so that depth still names the closing element's level; e.g.
        // lfm, artist, image give 1, 2, 3.
        depth--;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (inImage) {
            text.append(ch, start, length);
        }
    }
}
