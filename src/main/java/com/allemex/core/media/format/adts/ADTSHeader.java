/*
 * Holds the fields of a 7-byte ADTS frame header as plain ints, filled either by parsing exactly 7
 * bytes or through setters. The byte constructor and getEncoded walk the fields in the same order
 * with the same bit widths. Setters do not check that a value fits its width.
 */
package com.allemex.core.media.format.adts;

import com.allemex.core.media.format.bitstream.BitStreamReader;
import com.allemex.core.media.format.bitstream.BitStreamWriter;

public class ADTSHeader {
  /**
   * The field widths 12+1+2+1+2+4+1+3+1+1+1+1+13+11+2 add up to 56 bits, which is exactly 7 bytes.
   */
  public static final int ADTS_HEADER_SIZE = 7;

  /* fixed fields */
  private int id;
  private int layer;
  private int protectionAbsent;
  private int profile;
  private int samplingFreqIndex;
  private int privateBit;
  private int channelConfig;
  private int originalCopy;
  private int home;

  /* variable fields */
  private int copyrightIdentificationBit;
  private int copyrightIdentificationStart;
  /**
   * the aacFrameLength is at offset 30 bits from the beginning of the ADTS frame
   */
  private int aacFrameLength;
  private int adtsBufferFullness;
  private int numberOfRawDataBlockInFrame;

  /**
   * Leaves every field at 0, so getEncoded yields the sync word followed by zero bits until
   * setters are called.
   */
  public ADTSHeader() {
  }

  /**
   * Rejects any array whose length is not 7 and any first 12 bits other than 0xfff, then reads the
   * remaining fields in bit order. For example, leading bytes FF F1 give sync 0xfff, id 0, layer 0
   * and protectionAbsent 1.
   */
  public ADTSHeader(byte[] b) throws InvalidADTSHeaderException {
    if (b.length != 7) {
      throw new InvalidADTSHeaderException("Bad ADTS header length. Expecting 7 bytes in length.");
    }
    BitStreamReader bsr = new BitStreamReader(b);

    int syncWord = bsr.readbits(12);
    if (syncWord != 0xfff) {
      throw new InvalidADTSHeaderException("Invalid sync bits. Expecting 0xfff, but got " + Integer.toHexString(syncWord));
    }
    this.id = bsr.readbits(1);
    this.layer = bsr.readbits(2);
    this.protectionAbsent = bsr.readbits(1);
    this.profile = bsr.readbits(2);
    this.samplingFreqIndex = bsr.readbits(4);
    this.privateBit = bsr.readbits(1);
    this.channelConfig = bsr.readbits(3);
    this.originalCopy = bsr.readbits(1);
    this.home = bsr.readbits(1);
    this.copyrightIdentificationBit = bsr.readbits(1);
    this.copyrightIdentificationStart = bsr.readbits(1);
    this.aacFrameLength = bsr.readbits(13);
    this.adtsBufferFullness = bsr.readbits(11);
    this.numberOfRawDataBlockInFrame = bsr.readbits(2);
  }

  /**
   * Writes the constant 0xfff as the sync word rather than a stored value, then writes each field
   * at the width the constructor reads it with. The widths total 56 bits, matching the 7-byte
   * writer.
   */
  public byte[] getEncoded() {
    BitStreamWriter bw = new BitStreamWriter(ADTS_HEADER_SIZE);
    bw.write(0xfff, 12);
    bw.write(this.id, 1);
    bw.write(this.layer, 2);
    bw.write(this.protectionAbsent, 1);
    bw.write(this.profile, 2);
    bw.write(this.samplingFreqIndex, 4);
    bw.write(this.privateBit, 1);
    bw.write(this.channelConfig, 3);
    bw.write(this.originalCopy, 1);
    bw.write(this.home, 1);
    bw.write(this.copyrightIdentificationBit, 1);
    bw.write(this.copyrightIdentificationStart, 1);
    bw.write(this.aacFrameLength, 13);
    bw.write(this.adtsBufferFullness, 11);
    bw.write(this.numberOfRawDataBlockInFrame, 2);
    return bw.getEncoded();
  }

  public int getID() {
    return this.id;
  }

  public void setID(int id) {
    this.id = id;
  }

  public int getLayer() {
    return this.layer;
  }

  public void setLayer(int layer) {
    this.layer = layer;
  }

  public int getProtection_absent() {
    return this.protectionAbsent;
  }

  public void setProtection_absent(int protectionAbsent) {
    this.protectionAbsent = protectionAbsent;
  }

  public int getProfile() {
    return this.profile;
  }

  public void setProfile(int profile) {
    this.profile = profile;
  }

  public int getSampling_freq_index() {
    return this.samplingFreqIndex;
  }

  public void setSampling_freq_index(int samplingFreqIndex) {
    this.samplingFreqIndex = samplingFreqIndex;
  }

  public int getPrivate_bit() {
    return this.privateBit;
  }

  public void setPrivate_bit(int privateBit) {
    this.privateBit = privateBit;
  }

  public int getChannel_config() {
    return this.channelConfig;
  }

  public void setChannel_config(int channelConfig) {
    this.channelConfig = channelConfig;
  }

  public int getOriginal_copy() {
    return this.originalCopy;
  }

  public void setOriginal_copy(int originalCopy) {
    this.originalCopy = originalCopy;
  }

  public int getCopyright_identification_bit() {
    return this.copyrightIdentificationBit;
  }

  public void setCopyright_identification_bit(int copyrightIdentificationBit) {
    this.copyrightIdentificationBit = copyrightIdentificationBit;
  }

  public int getCopyright_identification_start() {
    return this.copyrightIdentificationStart;
  }

  public void setCopyright_identification_start(int copyrightIdentificationStart) {
    this.copyrightIdentificationStart = copyrightIdentificationStart;
  }

  /**
   * Counts the whole frame in bytes with the header included; at 13 bits it is at most 8191, and
   * ADTSInputStream rejects values below 7.
   */
  public int getAac_frame_length() {
    return this.aacFrameLength;
  }

  public void setAac_frame_length(int aacFrameLength) {
    this.aacFrameLength = aacFrameLength;
  }

  public int getAdts_buffer_fullness() {
    return this.adtsBufferFullness;
  }

  public void setAdts_buffer_fullness(int adtsBufferFullness) {
    this.adtsBufferFullness = adtsBufferFullness;
  }

  public int getNumber_of_raw_data_block_in_frame() {
    return this.numberOfRawDataBlockInFrame;
  }

  public void setNumber_of_raw_data_block_in_frame(int numberOfRawDataBlockInFrame) {
    this.numberOfRawDataBlockInFrame = numberOfRawDataBlockInFrame;
  }

  public int getHome() {
    return this.home;
  }

  public void setHome(int home) {
    this.home = home;
  }
}
