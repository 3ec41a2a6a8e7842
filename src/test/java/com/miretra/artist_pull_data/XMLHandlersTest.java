/*
 * Feeds fixed XML responses with an lfm root through the artist package's SAX handlers and checks
 * the lists each collects: matched tracks' artists, the artist's own images, the bio summary, and
 * top tracks split into lines as setArtistView does, with failed or empty responses giving empty
 * lists.
 */
package com.miretra.artist_pull_data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

public class XMLHandlersTest {

    /**
     * Shared response: the artist has one filled and one empty image, a similar artist carries a
     * third, and the summary holds escaped HTML.
     */
    private static final String INFO = "<lfm status=\"ok\"><artist><name>Anna Vale</name>"
            + "<image size=\"small\">http://h/a_s.png</image><image size=\"large\"></image>"
            + "<similar><artist><name>Mira Sol</name><image size=\"small\">http://h/m_s.png</image></artist></similar>"
            + "<bio><summary>Folk &amp; more &lt;a href=\"http://h/a\"&gt;Read more&lt;/a&gt;</summary><content>Long text</content></bio>"
            + "</artist></lfm>";

    /**
     * Namespace processing is off, so a prefixed element like opensearch:totalResults is not
     * resolved against its xmlns declaration; returning the handler lets its getter be called
     * directly.
     */
    private static <T extends DefaultHandler> T parse(T handler, String xml) throws Exception {
        XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        xr.setFeature("http://xml.org/sax/features/namespaces", false);
        xr.setContentHandler(handler);
        xr.parse(new InputSource(new StringReader(xml)));
        return handler;
    }

    @Test
    public void getArtistTakesEachMatchedTracksArtist() throws Exception {
        String xml = "<lfm status=\"ok\"><results for=\"walk\" xmlns:opensearch=\"http://a9.com/-/spec/opensearch/1.1/\">"
                + "<opensearch:totalResults>2</opensearch:totalResults><trackmatches>"
                + "<track><name>Harbour Walk</name><artist>Anna Vale</artist><image size=\"small\">x</image></track>"
                + "<track><name>Walk On</name><artist>Mira Sol</artist></track></trackmatches></results></lfm>";
        ArrayList<listOfArtistSearch> artists = parse(new XMLHandler_getArtist(), xml).getArtists();
        assertEquals(2, artists.size());
        assertEquals("Anna Vale", artists.get(0).returnArtist());
        assertEquals("Mira Sol", artists.get(1).returnArtist());
        // A failed status with only an error element yields no artists.
        assertTrue(parse(new XMLHandler_getArtist(), "<lfm status=\"failed\"><error code=\"6\">x</error></lfm>").getArtists().isEmpty());
    }

    @Test
    public void imagesAreTheArtistsOwnInOrderEmptyOnesKept() throws Exception {
        ArrayList<listOfUrls> urls = parse(new XMLHandler_images(), INFO).getUrlList();
        // Two, not three: the similar artist's image is left out, and the empty large image is
        // kept as an empty string.
        assertEquals(2, urls.size());
        assertEquals("http://h/a_s.png", urls.get(0).returnUrl());
        assertEquals("", urls.get(1).returnUrl());
    }

    @Test
    public void infosIsTheBioSummaryWithItsHtml() throws Exception {
        ArrayList<listOfInfos> infos = parse(new XMLHandler_infos(), INFO).getInfos();
        assertEquals(1, infos.size());
        // The parser decodes the entities once, so the summary's link comes back as real markup.
        assertEquals("Folk & more <a href=\"http://h/a\">Read more</a>", infos.get(0).returnInfo());
    }

    @Test
    public void topTracksAreLaidOutAsSetArtistViewSplitsThem() throws Exception {
        String xml = "<lfm status=\"ok\"><toptracks artist=\"Anna Vale\" page=\"1\">"
                + "<track rank=\"1\"><name>Morning Light</name><playcount>150</playcount><listeners>40</listeners>"
                + "<url>http://h/ml</url><artist><name>Anna Vale</name><url>http://h/av</url></artist></track>"
                + "<track rank=\"2\"><name>Slow, Tide</name><playcount>99</playcount><listeners>27</listeners>"
                + "<url>http://h/st</url><artist><name>Anna Vale</name></artist></track></toptracks></lfm>";
        ArrayList<String> entries = new ArrayList<>();
        for (listOfTopTracks t : parse(new XMLHandler_topTracks(), xml).getTopTracks()) {
            entries.add(t.returnTrack());
        }
        // As setArtistView does.
        String[] arr = entries.toString().replace("[", "").replace("]", "").replace(",", "").split("\n");
        assertEquals(12, arr.length);
        assertEquals("Morning Light", arr[0]);
        assertEquals("Rank: 1", arr[1]);
        assertEquals("Plays: 150", arr[2]);
        assertEquals("Listeners: 40", arr[3]);
        // The space left by the removed list separator ends up on this line, hence the trim.
        assertEquals("http://h/ml", arr[4].trim());
        assertEquals("Slow Tide", arr[5]);
        assertEquals("Rank: 2", arr[6]);
        assertEquals("", arr[10]);
        assertEquals("Anna Vale", arr[11]);
        // A toptracks element with no track yields an empty list.
        assertTrue(parse(new XMLHandler_topTracks(), "<lfm status=\"ok\"><toptracks artist=\"X\"></toptracks></lfm>").getTopTracks().isEmpty());
    }
}
