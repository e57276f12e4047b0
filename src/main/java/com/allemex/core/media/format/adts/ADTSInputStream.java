/*
 * Splits an ADTS byte stream into one MediaFrame per ADTS frame. Each call reads the 7-byte
 * header, parses it for the frame length, reads the rest of the frame and delivers header plus
 * body as one array. Timestamps come from the frame index times a fixed per-frame duration, not
 * from header fields.
 */
package com.allemex.core.media.format.adts;

import com.allemex.core.media.format.GenericMediaInputStream;
import com.allemex.core.media.format.MediaFrame;

import java.io.IOException;
import java.io.InputStream;

public class ADTSInputStream extends GenericMediaInputStream {

  private static int headerSize = ADTSHeader.ADTS_HEADER_SIZE;

  public ADTSInputStream(InputStream in) {
    super(in);
  }

  @Override
  protected int readMediaFrame(MediaFrame mf) throws IOException {
    byte[] header = new byte[headerSize];
    // When readFully returns -1 the method returns -1 as well; a first byte other than 0xFF is
    // treated as a stream error rather than skipped.
    if (readFully(header, 0, headerSize) != -1) {
      if ((header[0] & 0xFF) != 0xFF) {
        throw new IOException("Cannot find sync byte in header");
      }

      ADTSHeader frameHeader;
      try {
        // When the first byte is 0xFF but the 12-bit sync check fails, only the 7 header bytes
        // have been consumed, so the next call starts reading at the following byte.
        frameHeader = new ADTSHeader(header);
      }
      catch (InvalidADTSHeaderException e) {
        // skip frames with an invalid header
        mf.setBytes(new byte[0], 0);
        return 0;

      }
      // The frame length includes the header, so a length of 371 reads 364 body bytes into offset
      // 7.
      if (frameHeader.getAac_frame_length() < headerSize) {
        throw new IOException("Invalid ADTS frame length: " + frameHeader.getAac_frame_length());
      }
      byte[] data = new byte[frameHeader.getAac_frame_length()];
      if (readFully(data, headerSize, frameHeader.getAac_frame_length() - headerSize) == -1) {
        throw new IOException("Unexpected end of stream inside ADTS frame");
      }

      System.arraycopy(header, 0, data, 0, headerSize); // copy header *after* whole frame has been read

      mf.setBytes(data, frameHeader.getAac_frame_length());
      // Frame index 10 gives 10 × 46.43991 = 464.3991, which the cast truncates to 464.
      mf.setTimestamp((long) (getFrameIndex() * getFrameMillis()));
      mf.setHeader(false);
      mf.setKeyFrame(false);

      return frameHeader.getAac_frame_length();
    }

    return -1;
  }

  /**
   * Shared by all instances and independent of the header's sampling index.
   */
  private static float frameMillis = 46.43991F;

  public float getFrameMillis() {
    return frameMillis;
  }
}
