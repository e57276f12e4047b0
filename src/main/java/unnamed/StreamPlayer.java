/*
 * Base player that takes raw stream bytes as a StreamReader.DataWriter and passes them to the
 * current decoder. Listener is the callback pair the buffer pools implement for data and stream
 * info. MetadataSink turns a metadata map into an Android Bundle and publishes it through a
 * converter. Subclasses supply start and stop.
 */
package unnamed;

import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public abstract class StreamPlayer implements StreamReader.DataWriter {
   public StreamPlayer.MetadataSink sink;
   public StreamPlayer.Listener listener;
   public volatile Decoder decoder;
   public long position;
   public ScheduledExecutorService scheduler;
   public boolean running;
   public ThreadFactory threadFactory;

   public StreamPlayer() {
      this.threadFactory = new DelayedMetadataThreadFactory();
   }

   @Override
   public final boolean write(byte[] data, int length) {
      boolean accepted;
      // decoder is volatile and may be swapped by another thread; with none set, the bytes are
      // refused and false tells the caller.
      if(this.decoder == null) {
         accepted = false;
      } else {
         this.decoder.decode(data, length);
         accepted = true;
      }

      return accepted;
   }

   public abstract void start();

   public abstract void stop();

   public interface Listener {
      void onData(byte[] data, int length, int time);

      void onStreamInfo(StreamInfo info);
   }

   public static final class MetadataSink {
      private PlaybackService.MetadataConverter converter;

      public final void publishMetadata(Map<String, Object> metadata) {
         Bundle bundle = PlaybackService.MetadataConverter.toBundle(metadata);
         this.converter.publish(bundle);
      }

      public MetadataSink(PlaybackService.MetadataConverter converter) {
         this.converter = converter;
      }
   }
}
