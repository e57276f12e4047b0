/*
 * Reads an ASF header from a stream. It checks a 16-byte header GUID, loads the whole header into
 * memory, then walks its objects until it finds the File Properties object. From that object it
 * takes the packet size and bitrate and derives milliseconds per packet. A headerLen of 0 signals
 * that too few bytes were available; malformed content throws ASFBitstreamException instead.
 */
package com.allemex.core.media.format.asf;

import com.allemex.core.media.utils.HexDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class ASFHeader {
  private byte headerData[];
  private int headerLen;
  private int packetSize;
  private int bitrate;
  private float msPerFrame;
  private static byte headerGuid[] = HexDecoder.hexStringToByteArray("3026B2758E66CF11A6D900AA0062CE6C");
  private static byte filePropertiesGuid[] = HexDecoder.hexStringToByteArray("A1DCAB8C47A9CF118EE400C00C205365");

  public ASFHeader(InputStream stream) throws ASFBitstreamException {
    headerData = null;
    packetSize = 0;
    bitrate = 0;
    headerLen = 0;

    // The mark lets the first bytes be pushed back when fewer than 32 are available, leaving
    // headerLen at 0.
    stream.mark(32);

    byte guidData[] = new byte[32];
    byte guid[] = new byte[16];

    try {
      int sz = stream.read(guidData);
      if (sz != 32) {
        stream.reset();
        return;
      }
      System.arraycopy(guidData, 0, guid, 0, 16);

      if (!Arrays.equals(guid, headerGuid)) {
        throw new ASFBitstreamException("Invalid ASF header file");
      }
      // Only 4 little-endian bytes are read for the size at offset 16 and for the count at offset
      // 24. Then 50 is added, so a declared 5000 gives a headerLen of 5050 with 5018 bytes still
      // to read.
      long declaredLen = fourBytesToLongLittle(guidData, 16);
      if (declaredLen < 0 || declaredLen > Integer.MAX_VALUE - 50) {
        throw new ASFBitstreamException("Invalid ASF header length " + declaredLen);
      }
      headerLen = (int) declaredLen;
      long numObjects = fourBytesToLongLittle(guidData, 24);
      headerLen += 50;
      int bytes_to_read = headerLen - 32;
      headerData = new byte[headerLen];
      System.arraycopy(guidData, 0, headerData, 0, 32);
      int total = 0;
      while (total < bytes_to_read) {
        sz = stream.read(headerData, 32 + total, bytes_to_read - total);
        if (sz < 0) {
          break;
        }
        total += sz;
      }
      if (total != (bytes_to_read)) {
        headerLen = 0;
        stream.reset();
        return;
      }
      boolean found = false;
      int data_offset = 30;
      byte cur_guid[] = new byte[16];
      long cur_sz;
      for (int i = 0; i < numObjects && !found; i++) {
        // Each object needs a GUID and a size that are readable at data_offset, and a size of at
        // least 24 that stays inside the header. For example, an object of size 100 at offset 30
        // moves the scan to 130.
        if (data_offset > headerLen - 20) {
          throw new ASFBitstreamException("Invalid object offset in ASF header");
        }
        System.arraycopy(headerData, data_offset, cur_guid, 0, 16);
        if (Arrays.equals(cur_guid, filePropertiesGuid)) {
          found = true;
        }
        else {
          cur_sz = fourBytesToLongLittle(headerData, data_offset + 16);
          if (cur_sz < 24 || cur_sz > headerLen - data_offset) {
            throw new ASFBitstreamException("Invalid object size in ASF header");
          }
          data_offset += cur_sz;
        }
      }

      if (!found) {
        throw new ASFBitstreamException("cannot find File_Properties_Object in header");
      }
      if (data_offset > headerLen - 104) {
        throw new ASFBitstreamException("Truncated File_Properties_Object in header");
      }
      packetSize = (int) fourBytesToLongLittle(headerData, data_offset + 96);
      data_offset += 100;
      bitrate = (int) fourBytesToLongLittle(headerData, data_offset);
      // Packet size 3200 and bitrate 128000 give 3200000 / 16000 = 200 ms. The division is done in
      // float, so a zero bitrate produces infinity or NaN instead of throwing.
      msPerFrame = (packetSize * 1000) / (bitrate / 8f);
    }
    catch (IOException exc) {
      throw new ASFBitstreamException("Error reading header of ASF file " + exc.getMessage());
    }
  }

  public byte[] getHeaderData() {

    return headerData;
  }

  public int getHeaderLen() {
    return headerLen;
  }

  public int getPacketSize() {
    return packetSize;
  }

  public float getMsPerFrame() {
    return msPerFrame;
  }

  /**
   * Combines bytes pos to pos+3 as a little-endian unsigned value; for example, 10 27 00 00 gives
   * 0x2710, which is 10000.
   */
  public static long fourBytesToLongLittle(byte bytes[], int pos) throws IllegalArgumentException {
    if (bytes == null || bytes.length - pos < 4) {
      throw new IllegalArgumentException("Input must be at least 4 bytes");
    }
    long val = 0;
    for (int i = 3; i > 0; i--) {
      val |= bytes[pos + i] & 0xFF;
      val <<= 8;
    }
    val |= bytes[pos] & 0xFF;
    return val;
  }

}
