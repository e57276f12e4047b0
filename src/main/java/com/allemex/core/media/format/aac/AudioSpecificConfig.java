/*
 * Decodes an MPEG-4 AudioSpecificConfig in a single pass inside the constructor. It takes bits
 * from the supplied reader in a fixed order and stores each decoded value in a field. The getters
 * expose those values. The setters only overwrite fields and never touch the stream. The reader is
 * kept, but no method here reads from it after construction.
 */
package com.allemex.core.media.format.aac;

import com.allemex.core.media.format.bitstream.BitStreamReader;

/**
 * Parses an MPEG-4 AudioSpecificConfig from a bit stream.
 */
public class AudioSpecificConfig {

  /**
   * Holds a 5-bit code, or, after the escape value 31, 32 plus the next 6 bits; for example, 31
   * followed by a 6-bit 2 gives 34.
   */
  private int audioObjectType = 0;
  private int extensionAudioObjectType = 0;
  private int sampleFrequencyIndex = 0;
  /**
   * Stays 0 unless sampleFrequencyIndex is 0xF, in which case it holds the explicit 24-bit rate;
   * no index-to-rate mapping happens here.
   */
  private int sampleFrequency = 0;
  private int extensionSampleFrequencyIndex = 0;
  private int extensionSampleFrequency = 0;
  private int channelConfiguration = 0;
  /**
   * Starts at -1 and becomes 1 once an object type of 5 or 29 is seen; no path here sets it to 0.
   */
  private int sbrPresentFlag = -1;
  private BitStreamReader bsr;

  public AudioSpecificConfig(BitStreamReader bs) {
    bsr = bs;

    this.audioObjectType = bsr.readbits(5);
    if (this.audioObjectType == 31) {
      this.audioObjectType = bsr.readbits(6) + 32;
    }

    this.sampleFrequencyIndex = bs.readbits(4);
    if (this.sampleFrequencyIndex == 0xF) {
      this.sampleFrequency = bs.readbits(24);
    }
    this.channelConfiguration = bs.readbits(4);

    // For types 5 and 29, an extension sampling frequency comes next, followed by a second object
    // type that replaces the first. As a result, audioObjectType ends up holding the underlying
    // type while extensionAudioObjectType records 5.
    if (this.audioObjectType == 5 || this.audioObjectType == 29) {
      this.extensionAudioObjectType = 5;
      this.sbrPresentFlag = 1;

      this.extensionSampleFrequencyIndex = bs.readbits(4);
      if (this.extensionSampleFrequencyIndex == 0xF) {
        this.extensionSampleFrequency = bs.readbits(24);
      }
      this.audioObjectType = bsr.readbits(5);
      if (this.audioObjectType == 31) {
        this.audioObjectType = bsr.readbits(6) + 32;
      }
    } else {
      this.extensionAudioObjectType = 0;
    }

    // One flag bit decides whether 14 more bits are discarded; the bits are read only to advance
    // the reader and are not stored.
    if (bsr.readbits(1) == 1) {
      // skip the core coder delay
      bsr.readbits(14);
    }

    bsr.readbits(1); // GA specific config
  }

  public int getAudioObjectType() {
    return audioObjectType;
  }

  public void setAudioObjectType(int audioObjectType) {
    this.audioObjectType = audioObjectType;
  }

  public int getExtensionAudioObjectType() {
    return extensionAudioObjectType;
  }

  public void setExtensionAudioObjectType(int extensionAudioObjectType) {
    this.extensionAudioObjectType = extensionAudioObjectType;
  }

  public int getSampleFrequencyIndex() {
    return sampleFrequencyIndex;
  }

  public void setSampleFrequencyIndex(int sampleFrequencyIndex) {
    this.sampleFrequencyIndex = sampleFrequencyIndex;
  }

  public int getSampleFrequency() {
    return sampleFrequency;
  }

  public void setSampleFrequency(int sampleFrequency) {
    this.sampleFrequency = sampleFrequency;
  }

  public int getExtensionSampleFrequencyIndex() {
    return extensionSampleFrequencyIndex;
  }

  public void setExtensionSampleFrequencyIndex(int extensionSampleFrequencyIndex) {
    this.extensionSampleFrequencyIndex = extensionSampleFrequencyIndex;
  }

  public int getExtensionSampleFrequency() {
    return extensionSampleFrequency;
  }

  public void setExtensionSampleFrequency(int extensionSampleFrequency) {
    this.extensionSampleFrequency = extensionSampleFrequency;
  }

  public int getChannelConfiguration() {
    return channelConfiguration;
  }

  public void setChannelConfiguration(int channelConfiguration) {
    this.channelConfiguration = channelConfiguration;
  }

  public int getSbrPresentFlag() {
    return sbrPresentFlag;
  }

  public void setSbrPresentFlag(int sbrPresentFlag) {
    this.sbrPresentFlag = sbrPresentFlag;
  }

  public BitStreamReader getBsr() {
    return bsr;
  }

  public void setBsr(BitStreamReader bsr) {
    this.bsr = bsr;
  }
}
