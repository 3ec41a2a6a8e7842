package com.miretra.artist_pull_data;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * Reads an artist.gettoptracks reply into the entries setArtistView joins and splits on newlines:
 * per track its name, then four lines (rank, plays, listeners, page address); after the tracks one
 * entry whose last line is the artist's name, the line before it blank. Entries after the first
 * start with a newline, so the ", " the list's toString puts between them ends a line instead of
 * starting one.
 */
public class XMLHandler_topTracks extends DefaultHandler {

    private final ArrayList<listOfTopTracks> topTracks = new ArrayList<>();
    private final StringBuilder text = new StringBuilder();
    private int depth = 0;
    private int trackDepth = -1;
    private String artist = "";
    private String name, playcount, listeners, url, rank;

    public ArrayList<listOfTopTracks> getTopTracks() {
        return topTracks;
    }

    private static String nameOf(String localName, String qName) {
        return (qName == null || qName.isEmpty()) ? localName : qName;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        depth++;
        text.setLength(0);
        String tag = nameOf(localName, qName);
        if (tag.equals("toptracks") && attributes.getValue("artist") != null) {
            artist = attributes.getValue("artist").trim();
        } else if (tag.equals("track") && trackDepth < 0) {
            trackDepth = depth;
            name = playcount = listeners = url = "";
            rank = attributes.getValue("rank") != null ? attributes.getValue("rank") : "" + (topTracks.size() + 1);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String tag = nameOf(localName, qName);
        String value = text.toString().trim();
        if (trackDepth > 0 && depth == trackDepth + 1) {
            if (tag.equals("name")) name = value;
            else if (tag.equals("playcount")) playcount = value;
            else if (tag.equals("listeners")) listeners = value;
            else if (tag.equals("url")) url = value;
        } else if (trackDepth > 0 && depth == trackDepth + 2 && tag.equals("name") && artist.isEmpty()) {
            artist = value;
        } else if (depth == trackDepth && tag.equals("track")) {
            listOfTopTracks item = new listOfTopTracks();
            item.putTrack((topTracks.isEmpty() ? "" : "\n") + name + "\nRank: " + rank + "\nPlays: " + playcount
                    + "\nListeners: " + listeners + "\n" + url);
            topTracks.add(item);
            trackDepth = -1;
        }
        text.setLength(0);
        depth--;
    }

    @Override
    public void endDocument() {
        if (!topTracks.isEmpty()) {
            listOfTopTracks heading = new listOfTopTracks();
            heading.putTrack("\n\n" + artist);
            topTracks.add(heading);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }
}
