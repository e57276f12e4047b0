/*
 * Pools FrameHeader buffers. onData sizes each frame with computeLength, stamps a 16-bit sequence
 * number and a timestamp scaled by the stream's sample rate, lets the subclass fill the bytes, and
 * queues the frame. onStreamInfo stores that rate, wakes a thread blocked in formatHeader and
 * prepares a held Stream that is not ready or in error. clear() drains queued frames, cancels a
 * pending wait and marks the pool not ready.
 */
package unnamed;

public abstract class FrameBufferPool extends BufferPool {
   public FrameBufferPool.Handle holder;
   protected StreamInfo info;
   private Object lock;
   private boolean ready;
   public short sequence;
   private volatile boolean waiting;

   public FrameBufferPool() {
      this.ready = false;
      this.lock = new Object();
      this.waiting = true;
      this.sequence = 0;
   }

   @Override
   public final Buffer createBuffer() {
      return new FrameHeader();
   }

   protected abstract int computeLength(int length);

   protected abstract void fill(byte[] source, int length, byte[] target);

   public final String formatHeader(String line) {
      synchronized(this.lock) {
         // Set on entry so that only a clear() made during this wait cancels it.
         this.waiting = true;

         try {
            while(this.waiting && !this.ready) {
               this.lock.wait();
            }
         } catch (InterruptedException e) {
            return null;
         }
      }

      // With line "A" the result is "A\r\n" followed by the subclass's MIME type.
      String header = "" + line + "\r\n";
      return header + this.mimeType();
   }

   public final boolean isReady() {
      synchronized(this.lock) {
         return this.ready;
      }
   }

   protected abstract String mimeType();

   @Override
   public final void onData(byte[] data, int length, int time) {
      FrameHeader frame = (FrameHeader)this.obtain();
      int payloadLength = this.computeLength(length);
      frame.ensureCapacity(payloadLength);
      short current = this.sequence;
      // The short wraps from 32767 to -32768, which setSequence writes as bytes 0x80 0x00, so the
      // 16-bit count continues.
      this.sequence = (short)(this.sequence + 1);
      frame.setSequence(current);
      // Needs onStreamInfo to have run first, since info supplies the rate; with RATE_44K, time
      // 1000 becomes 1000 × 44.1 = 44100.
      frame.setTimestamp((int)((float)time * this.info.rate.kHz));
      this.fill(data, length, frame.getData());
      this.queueFilled(frame);
   }

   @Override
   public void onStreamInfo(StreamInfo info) {
      this.info = info;
      synchronized(this.lock) {
         this.ready = true;
         this.lock.notify();
      }

      if(this.holder != null) {
         FrameBufferPool.Handle handle = this.holder;
         if(handle.source.state == StreamState.State.NOTREADY || handle.source.state == StreamState.State.ERROR) {
            handle.source.prepare();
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

   public static final class Handle {
      public Stream source;

      public Handle(Stream source) {
         this.source = source;
      }

      public static final class Flag {
         public static final int VALUE = 2;
         private static final int[] VALUES = new int[]{1, 2};

         public static int[] copyValues() {
            return (int[])VALUES.clone();
         }

         protected Flag() {
         }
      }
   }
}
