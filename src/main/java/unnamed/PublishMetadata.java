/*
 * Runnable that forwards a metadata map to the player's sink, skipped when, at run time, the
 * player has stopped running or has no sink.
 */
package unnamed;

import java.util.Map;

public final class PublishMetadata implements Runnable {
   private Map metadata;
   private StreamPlayer player;

   public PublishMetadata(StreamPlayer player, Map metadata) {
      this.player = player;
      this.metadata = metadata;
   }

   @Override
   public final void run() {
      if(this.player.running) {
         if(this.player.sink != null) {
            this.player.sink.publishMetadata(this.metadata);
         }

      }
   }
}
