/*
 * Holds a stream's codec, sample rate, channel layout and header bytes in final fields. The nested
 * enums pair each constant with a number, such as STEREO with 2 channels.
 */
package unnamed;

public final class StreamInfo {
   public final StreamInfo.Codec codec;
   public final byte[] header;
   public final StreamInfo.Channels channels;
   public final StreamInfo.SampleRate rate;

   public StreamInfo(StreamInfo.Codec codec, StreamInfo.SampleRate rate, StreamInfo.Channels channels, byte[] header) {
      this.codec = codec;
      this.rate = rate;
      this.channels = channels;
      this.header = header;
   }

   public static enum Channels {
      UNKNOWN(0),
      MONO(1),
      STEREO(2);

      public final int channelCount;

      private Channels(int channelCount) {
         this.channelCount = channelCount;
      }
   }

   public static enum Codec {
      UNKNOWN,
      MP3,
      AAC;
   }

   public static enum SampleRate {
      UNKNOWN(0),
      RATE_22K(22050),
      RATE_44K(44100);

      public final float kHz;
      public final int hz;

      private SampleRate(int hz) {
         this.hz = hz;
         // Float division, so 44100 gives 44.1, which FrameBufferPool uses to scale frame
         // timestamps.
         this.kHz = hz / 1000.0F;
      }
   }
}
