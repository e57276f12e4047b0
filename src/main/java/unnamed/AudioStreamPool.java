/*
 * Pools resizable buffers of raw audio, and onData copies each chunk into a reused or new buffer
 * and queues it as filled. onStreamInfo stores the stream details, wakes a thread blocked in
 * mimeType, and asks a held Sink that is not ready or in error to prepare. mimeType blocks on the
 * shared lock until info arrives or clear() cancels the wait, then maps the codec to a MIME type.
 */
package unnamed;

public final class AudioStreamPool extends BufferPool {
   private StreamInfo info;
   private Object lock;
   private boolean ready;
   public AudioStreamPool.SourceRef holder;
   private volatile boolean waiting;

   public AudioStreamPool() {
      this.ready = false;
      this.lock = new Object();
      this.waiting = true;
   }

   @Override
   public final Buffer createBuffer() {
      return new ResizableBuffer();
   }

   public final boolean isReady() {
      synchronized(this.lock) {
         return this.ready;
      }
   }

   public final String mimeType() {
      String type = null;
      synchronized(this.lock) {
         // Re-arms the flag so that a clear() made before this call does not end this wait early.
         this.waiting = true;

         try {
            while(this.waiting && !this.ready) {
               this.lock.wait();
            }
         } catch (InterruptedException e) {
            // An interrupt ends the wait and yields null.
            return type;
         }
      }

      // clear() ends the wait before any stream info came
      if(this.info == null) {
         return type;
      }

      // An UNKNOWN codec matches no case, so null is returned.
      switch(this.info.codec) {
      case AAC:
         type = "audio/aac";
         break;
      case MP3:
         type = "audio/mpeg";
      }

      return type;
   }

   @Override
   public final void onData(byte[] data, int length, int time) {
      ResizableBuffer buffer = (ResizableBuffer)this.obtain();
      buffer.resize(length);
      System.arraycopy(data, 0, buffer.data, 0, length);
      this.queueFilled(buffer);
   }

   @Override
   public final void onStreamInfo(StreamInfo info) {
      this.info = info;
      synchronized(this.lock) {
         this.ready = true;
         // notify wakes only one waiting thread.
         this.lock.notify();
      }

      if(this.holder != null) {
         AudioStreamPool.SourceRef ref = this.holder;
         if(ref.source.state == StreamState.State.NOTREADY || ref.source.state == StreamState.State.ERROR) {
            ref.source.prepare();
         }
      }

   }

   @Override
   public final void clear() {
      super.clear();
      synchronized(this.lock) {
         this.waiting = false;
         this.lock.notify();
      }

      synchronized(this.lock) {
         this.ready = false;
      }
   }

   public static final class SourceRef {
      public Sink source;

      public SourceRef(Sink source) {
         this.source = source;
      }
   }
}
