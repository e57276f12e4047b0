/*
 * Frames are a byte array with a 12-byte header ahead of the payload. The static block builds the
 * header bytes once into TEMPLATE, and each new frame copies them in. ensureCapacity grows the
 * array while keeping them, and setSequence and setTimestamp overwrite bytes 2–3 and 4–7
 * big-endian for each frame.
 */
package unnamed;

public final class FrameHeader implements Buffer {
   private static final byte[] TEMPLATE;
   public byte[] data;
   private int length;

   static {
      // Fixed 12-byte header copied into the front of every new frame.
      FrameHeader header = new FrameHeader(0, false);
      header.data[0] = (byte)(128 | header.data[0] & 63);
      header.data[0] = (byte)(0 | header.data[0] & 223);
      header.data[0] = (byte)(0 | header.data[0] & 239);
      header.data[0] = (byte)(0 | header.data[0] & 240);
      header.data[1] = (byte)(128 | header.data[1] & 128);
      header.data[1] = (byte)(97 | header.data[1] & 1152);
      header.setSequence((short)0);
      header.setTimestamp(0);
      header.data[8] = 0;
      header.data[9] = 0;
      header.data[10] = 0;
      header.data[11] = 0;
      TEMPLATE = new byte[12];
      System.arraycopy(header.data, 0, TEMPLATE, 0, 12);
   }

   FrameHeader() {
      this(512, true);
   }

   private FrameHeader(int capacity, boolean withTemplate) {
      this.ensureCapacity(capacity);
      if(withTemplate) {
         System.arraycopy(TEMPLATE, 0, this.data, 0, 12);
      }

   }

   public final void ensureCapacity(int payloadLength) {
      // length is header plus payload, so the default constructor's 512 yields a 524-byte array.
      int total = payloadLength + 12;
      // Never shrinks: a smaller request keeps the array and only lowers length.
      if(this.data == null || this.data.length < total) {
         byte[] previous = this.data;
         this.data = new byte[total];
         if(previous != null) {
            // Only the header bytes carry over; any old payload is not copied.
            System.arraycopy(previous, 0, this.data, 0, 12);
         }
      }

      this.length = total;
   }

   @Override
   public final byte[] getData() {
      return this.data;
   }

   @Override
   public final int getLength() {
      return this.length;
   }

   public final void setSequence(short sequence) {
      this.data[2] = (byte)(sequence >> 8);
      this.data[3] = (byte)(sequence & 255);
   }

   public final void setTimestamp(int timestamp) {
      // Big-endian: timestamp 44100 (0x0000AC44) writes 00 00 AC 44 into bytes 4–7.
      this.data[4] = (byte)(timestamp >> 24);
      this.data[5] = (byte)(timestamp >> 16);
      this.data[6] = (byte)(timestamp >> 8);
      this.data[7] = (byte)(timestamp & 255);
   }
}
