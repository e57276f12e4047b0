/*
 * Creates threads named with a fixed prefix plus a per-factory counter, so the first three threads
 * end in -0, -1 and -2.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

final class DelayedMetadataThreadFactory implements ThreadFactory {
   private int count = 0;

   @Override
   public final Thread newThread(Runnable runnable) {
      StringBuilder name = (new StringBuilder()).append("StreamingProxy StreamContainerDecoder delayedMetadataThread-");
      int index = this.count;
      this.count = index + 1;
      return new Thread(runnable, name.append(index).toString());
   }
}
