/*
 * Adapts ASFBitStream to a media-frame stream. Each readMediaFrame call pulls the next frame into
 * one reused buffer, starting with the header and continuing with packets, and stamps it with an
 * accumulated time.
 */
package com.allemex.core.media.format.asf;

import com.allemex.core.media.format.IndexedMediaInputStream;
import com.allemex.core.media.format.MediaFrame;
import com.allemex.core.media.format.index.MediaIndex;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ASFInputStream extends IndexedMediaInputStream {

  private long lastTimestamp = 0;
  private String contentType;

  private ASFBitStream bitStream;

  /**
   * Reused for every frame, so its contents are overwritten by the next read; the header and each
   * packet must fit within its 16384 bytes.
   */
  private byte[] buffer = new byte[16384];

  public ASFInputStream(FileInputStream in, MediaIndex index) {
    super(in, index);
    bitStream = new ASFBitStream(in);
  }

  public ASFInputStream(InputStream in) {
    super(in);
    bitStream = new ASFBitStream(in);
  }

  @Override
  protected int readMediaFrame(MediaFrame mf) throws IOException {
    try {
      // Reading first ensures the header is parsed before getMS_per_frame is used; numRead may be
      // 0 or -1 and is passed on unchanged.
      int numRead = bitStream.getFrameBytes(buffer);

      // timestamps are accumulated in units of 1/100000 ms
      lastTimestamp = (long) (lastTimestamp + bitStream.getMS_per_frame() * 100000.0);
      mf.setBytes(buffer, numRead);
      // At 46.4 ms per frame, each call adds 4,640,000, so the third call stamps 13,920,000 /
      // 100000 = 139 ms. The header frame itself is stamped one frame period in.
      mf.setTimestamp(lastTimestamp / 100000);

      return numRead;
    }
    catch (ASFBitstreamException exc) {
      throw new IOException("BitstreamException: " + exc.getMessage());
    }
  }

  public float getFrameMillis() {
    return bitStream.getMS_per_frame();
  }

  @Override
  public String getContentType() {
    return contentType;
  }

  @Override
  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  @Override
  public boolean isThrottlable() {
    return true;
  }

  /**
   * Reads nothing and returns 0; the header reaches callers as the first frame from
   * readMediaFrame.
   */
  @Override
  protected int readHeaderFrame(MediaFrame frame) throws IOException {
    return 0;
  }
}
