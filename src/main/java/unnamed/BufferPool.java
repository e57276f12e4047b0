/*
 * Passes buffers between producer and consumer through two bounded queues of 1024 each: obtain
 * reuses a recycled buffer or builds one with createBuffer, queueFilled hands it over, takeFilled
 * removes it, and recycle returns it for reuse.
 */
package unnamed;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class BufferPool implements StreamPlayer.Listener {
   public final ArrayBlockingQueue<Buffer> filled = new ArrayBlockingQueue(1024);
   private ArrayBlockingQueue<Buffer> recycled = new ArrayBlockingQueue(1024);

   public void clear() {
      while(!this.filled.isEmpty()) {
         this.recycle(this.filled.poll());
      }

   }

   public abstract Buffer createBuffer();

   public final Buffer takeFilled() {
      Buffer buffer = null;

      try {
         // Returns null if nothing arrives within ten seconds or the thread is interrupted.
         buffer = this.filled.poll(10L, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
      }

      return buffer;
   }

   public final void recycle(Buffer buffer) {
      if(buffer != null) {
         try {
            // If the recycled queue stays full for ten seconds, the buffer is not kept for reuse.
            this.recycled.offer(buffer, 10L, TimeUnit.SECONDS);
         } catch (InterruptedException e) {
         }
      }

   }

   public final Buffer obtain() {
      Buffer buffer = this.recycled.poll();
      if(buffer == null) {
         buffer = this.createBuffer();
      }

      return buffer;
   }

   public final void queueFilled(Buffer buffer) {
      try {
         this.filled.offer(buffer, 10L, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
      }
   }
}
