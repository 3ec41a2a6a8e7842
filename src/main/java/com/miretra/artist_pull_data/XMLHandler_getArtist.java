/*
 * Collects the artist of each track in a search reply: startElement marks entry into a track and
 * clears the text buffer, characters gathers text, and endElement turns each artist element closed
 * inside a track into a listOfArtistSearch with its trimmed text. getArtists gives the results
 * after parsing.
 */
package com.miretra.artist_pull_data;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * Reads a track.search reply: one listOfArtistSearch per matched track, holding that track's artist.
 */
public class XMLHandler_getArtist extends DefaultHandler {

    private final ArrayList<listOfArtistSearch> artists = new ArrayList<>();
    /**
     * Cleared at every opening tag, so at an artist's closing tag it holds just that element's
     * text.
     */
    private final StringBuilder text = new StringBuilder();
    private boolean inTrack = false;

    public ArrayList<listOfArtistSearch> getArtists() {
        return artists;
    }

    private static String nameOf(String localName, String qName) {
        return (qName == null || qName.isEmpty()) ? localName : qName;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = nameOf(localName, qName);
        if (name.equals("track")) {
            inTrack = true;
        }
        text.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = nameOf(localName, qName);
        if (name.equals("track")) {
            inTrack = false;
        } else if (inTrack && name.equals("artist")) {
            listOfArtistSearch item = new listOfArtistSearch();
            item.putArtist(text.toString().trim());
            artists.add(item);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }
}
