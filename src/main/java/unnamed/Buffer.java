/*
 * Exposes a backing byte array and how many of its bytes are in use.
 */
package unnamed;

public interface Buffer {
   byte[] getData();

   int getLength();
}
