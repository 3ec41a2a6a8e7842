/*
 * Collects bio summaries. startElement tracks whether parsing is inside bio and opens a buffer at
 * a summary within it, and characters fills the buffer only while in a summary. endElement then
 * stores the trimmed text as a listOfInfos, and getInfos gives them in reply order.
 */
package com.miretra.artist_pull_data;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * Reads an artist.getinfo reply: one listOfInfos per bio summary (the summary's text, which may hold
 * HTML).
 */
public class XMLHandler_infos extends DefaultHandler {

    private final ArrayList<listOfInfos> infos = new ArrayList<>();
    private final StringBuilder text = new StringBuilder();
    /**
     * A summary outside any bio element is not read.
     */
    private boolean inBio = false;
    private boolean inSummary = false;

    public ArrayList<listOfInfos> getInfos() {
        return infos;
    }

    private static String nameOf(String localName, String qName) {
        return (qName == null || qName.isEmpty()) ? localName : qName;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = nameOf(localName, qName);
        if (name.equals("bio")) {
            inBio = true;
        } else if (inBio && name.equals("summary")) {
            inSummary = true;
            text.setLength(0);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = nameOf(localName, qName);
        // Each summary inside a bio gives its own entry, and an empty one is still added as an
        // empty string.
        if (name.equals("bio")) {
            inBio = false;
        } else if (inSummary && name.equals("summary")) {
            listOfInfos item = new listOfInfos();
            item.putInfo(text.toString().trim());
            infos.add(item);
            inSummary = false;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (inSummary) {
            text.append(ch, start, length);
        }
    }
}
