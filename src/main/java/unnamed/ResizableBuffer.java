/*
 * Growable byte buffer: resize reallocates only when the array is too short, so after resize(512)
 * then resize(100) the array keeps 512 bytes and length reads 100.
 */
package unnamed;

public final class ResizableBuffer implements Buffer {
   byte[] data;
   private int length;

   ResizableBuffer() {
      this.resize(512);
   }

   @Override
   public final byte[] getData() {
      return this.data;
   }

   @Override
   public final int getLength() {
      return this.length;
   }

   public final void resize(int length) {
      if(this.data == null || this.data.length < length) {
         this.data = new byte[length];
      }

      this.length = length;
   }
}
