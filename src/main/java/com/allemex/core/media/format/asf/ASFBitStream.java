/*
 * Turns an ASF stream into frames. The first frame is the entire header, parsed lazily on first
 * use, and each later frame is one raw read of up to packet-size bytes. headerParsed and
 * headerSent track this two-phase state. frameSize switches to the packet size once the header has
 * been handed out.
 */
package com.allemex.core.media.format.asf;

import java.io.InputStream;

public class ASFBitStream {
    private int frameSize;
    private InputStream stream;
    private boolean headerSent;
    private boolean headerParsed;
    private ASFHeader header;

    public ASFBitStream(InputStream stream) {
        header = null;
        headerParsed = false;
        headerSent = false;

        this.stream = stream;
    }

    /**
     * Parses a new header from the current stream position without storing it or changing the
     * parse flags.
     */
    public ASFHeader readHeader() throws ASFBitstreamException {
        return new ASFHeader(stream);
    }

    public int getFrameSize() throws ASFBitstreamException {
        // A header length of 0 means too few bytes were available; headerParsed stays false, so a
        // later call parses again.
        if (!headerParsed) {
            header = new ASFHeader(stream);
            if (header.getHeaderLen() == 0) {
                return 0;
            }
            setFrameSize(header.getPacketSize());
            headerParsed = true;
        }
        if (!headerSent) {
            return header.getHeaderLen();
        }
        return frameSize;
    }

    public void setFrameSize(int size) {
        frameSize = size;
    }

    public float getMS_per_frame() {
        if (header == null) {
            return 0;
        }
        return header.getMsPerFrame();
    }

    public int getFrameBytes(byte buffer[]) throws ASFBitstreamException {
        try {
            if (!headerParsed) {
                header = new ASFHeader(stream);
                if (header.getHeaderLen() == 0) {
                    return 0;
                }
                setFrameSize(header.getHeaderLen());
                headerParsed = true;
            }
            // the header is delivered as the first frame
            if (!headerSent) {
                headerSent = true;
                System.arraycopy(header.getHeaderData(), 0, buffer, 0, header.getHeaderLen());
                setFrameSize(header.getPacketSize());
                return header.getHeaderLen();
            }
            // The buffer must hold at least frameSize bytes. The read may return fewer bytes, or
            // -1 at end of stream, and that value is returned unchanged.
            int ret = stream.read(buffer, 0, frameSize);
            return ret;
        }
        catch (Exception exc) {
            throw new ASFBitstreamException(exc.getMessage(), exc);
        }
    }
}
