/*
 * Builds an ICY byte stream by hand and checks how IcyInputStream reads it. The stream is the
 * audio, a length byte counting 16-byte metadata blocks, the zero-padded metadata, then the same
 * audio again. Reads must return only the audio, and the StreamTitle must reach the listener as
 * artist and title. readAll builds the stream with icyStream, sets the metadata interval to
 * audio.length and drains it in 64-byte reads.
 */
package com.altelor.nextradio.streaming;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IcyInputStreamTest {

    /** An ICY stream: {@code interval} audio bytes, then a length byte and a zero-padded metadata block. */
    private static byte[] icyStream(byte[] audio, String metadata) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(audio);
        byte[] text = metadata.getBytes("UTF-8");
        // Rounds up to whole 16-byte blocks: a 40-byte text gives (40 + 15) / 16 = 3 blocks, so 48
        // - 40 = 8 zero bytes of padding follow it.
        int blocks = (text.length + 15) / 16;
        out.write(blocks);
        out.write(text);
        out.write(new byte[blocks * 16 - text.length]);
        out.write(audio);
        return out.toByteArray();
    }

    private static List<String> readAll(String metadata, byte[] audio, ByteArrayOutputStream audioOut) throws Exception {
        final List<String> received = new ArrayList<>();
        // The interval equals the audio length, so the length byte sits right after the first copy
        // of the audio.
        IcyInputStream in = new IcyInputStream(new ByteArrayInputStream(icyStream(audio, metadata)), audio.length,
                (artist, title) -> received.add(artist + "|" + title));
        byte[] buffer = new byte[64];
        // Stops at the first read that returns 0 or less, which is how the end of the stream shows
        // here.
        for (int n; (n = in.read(buffer, 0, buffer.length)) > 0; ) audioOut.write(buffer, 0, n);
        return received;
    }

    @Test
    public void audioPassesThroughAndStreamTitleGivesArtistAndTitle() throws Exception {
        byte[] audio = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        ByteArrayOutputStream audioOut = new ByteArrayOutputStream();
        List<String> received = readAll("StreamTitle='Queen - Bohemian Rhapsody';StreamUrl='';", audio, audioOut);
        assertEquals(1, received.size());
        assertEquals("Queen|Bohemian Rhapsody", received.get(0));
        byte[] both = new byte[audio.length * 2];
        System.arraycopy(audio, 0, both, 0, audio.length);
        System.arraycopy(audio, 0, both, audio.length, audio.length);
        assertArrayEquals(both, audioOut.toByteArray());
    }

    @Test
    public void titleSplitRules() throws Exception {
        byte[] audio = {1, 2, 3};
        // Three dash-separated parts are expected to give artist B and title C; the first part is
        // not reported.
        assertEquals("B|C", readAll("StreamTitle='A - B - C';", audio, new ByteArrayOutputStream()).get(0));
        // A title without " - " still calls the listener once, with an empty artist and an empty
        // title.
        assertEquals("|", readAll("StreamTitle='Only a title';", audio, new ByteArrayOutputStream()).get(0));
    }
}
