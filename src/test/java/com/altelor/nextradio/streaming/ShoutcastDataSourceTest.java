/*
 * Runs the DataSource made by ShoutcastDataSourceFactory against a one-connection server on a
 * loopback socket. The server records the request's header lines in lower case and replies with
 * fixed bytes. The ICY test serves icy-metaint 16 with two 16-byte audio runs around one metadata
 * block. It checks that open reports an unknown length, that only audio is read, that the title
 * reaches the listener and that the request asked for metadata with the given user agent. The
 * error test checks that a 404 makes open throw InvalidResponseCodeException.
 */
package com.altelor.nextradio.streaming;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ShoutcastDataSource, made by the app's ShoutcastDataSourceFactory, against a Shoutcast server on a local socket. */
@RunWith(RobolectricTestRunner.class)
public class ShoutcastDataSourceTest {

    /**
     * Set by serve and closed after each test, which also ends an accept that never got a
     * connection.
     */
    private ServerSocket server;
    /**
     * Written by the server thread and read by the test thread, so both sides lock on the list
     * itself.
     */
    private final List<String> requestLines = new ArrayList<>();

    /** Serves one connection: reads the request head, then writes the given response bytes and closes. */
    private Uri serve(byte[] response) throws Exception {
        // Port 0 takes any free port, the backlog is 1, and the socket binds to loopback only.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                // Stops at the blank line that ends the request head; lines are lowercased so
                // checks need not match header case.
                for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
                    synchronized (requestLines) { requestLines.add(line.toLowerCase()); }
                }
                OutputStream out = socket.getOutputStream();
                out.write(response);
                out.flush();
            } catch (Exception ignored) {
            }
        });
        // Daemon, so a thread still blocked in accept cannot keep the JVM running.
        thread.setDaemon(true);
        thread.start();
        return Uri.parse("http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/stream");
    }

    @After
    public void closeServer() throws Exception {
        if (server != null) server.close();
    }

    @Test
    public void icyTitleReachesListenerAndOnlyAudioIsRead() throws Exception {
        byte[] audio = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        byte[] title = "StreamTitle='Queen - Bohemian Rhapsody';".getBytes(StandardCharsets.UTF_8);
        int blocks = (title.length + 15) / 16;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The status line is "ICY 200 OK" rather than HTTP, and metaint 16 matches the 16 audio
        // bytes before the metadata.
        body.write("ICY 200 OK\r\nicy-metaint: 16\r\ncontent-type: audio/mpeg\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        body.write(audio);
        body.write(blocks);
        body.write(title);
        body.write(new byte[blocks * 16 - title.length]);
        body.write(audio);
        Uri uri = serve(body.toByteArray());

        List<String> received = new ArrayList<>();
        DataSource source = new ShoutcastDataSourceFactory(new OkHttpClient(), "NextRadio-test",
                (artist, songTitle) -> received.add(artist + "|" + songTitle)).createDataSource();
        // No content-length is sent, so open must report LENGTH_UNSET.
        assertEquals(C.LENGTH_UNSET, source.open(new DataSpec(uri)));
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] buffer = new byte[64];
        // Reads until RESULT_END_OF_INPUT, which the source returns once the server closes the
        // socket.
        for (int n; (n = source.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT; ) read.write(buffer, 0, n);
        source.close();

        assertEquals(1, received.size());
        assertEquals("Queen|Bohemian Rhapsody", received.get(0));
        // Only the two audio runs, 32 bytes, may come out; the length byte and the padded metadata
        // must be removed.
        assertArrayEquals("0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.US_ASCII), read.toByteArray());
        // Locked because the server thread filled the list.
        synchronized (requestLines) {
            assertTrue(requestLines.contains("icy-metadata: 1"));
            // The user agent "NextRadio-test" is compared in lower case because the server
            // lowercased every header line.
            assertTrue(requestLines.contains("user-agent: nextradio-test"));
        }
    }

    @Test
    public void serverErrorFailsTheOpen() throws Exception {
        Uri uri = serve("HTTP/1.0 404 Not Found\r\ncontent-length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        DataSource source = new ShoutcastDataSourceFactory(new OkHttpClient(), "NextRadio-test", (a, t) -> { })
                .createDataSource();
        try {
            source.open(new DataSpec(uri));
            fail("a 404 must not open");
        } catch (HttpDataSource.InvalidResponseCodeException e) {
            // The exception carries the server's status code.
            assertEquals(404, e.responseCode);
        } finally {
            // Closed in finally so the source is released whether or not open threw.
            source.close();
        }
    }
}
