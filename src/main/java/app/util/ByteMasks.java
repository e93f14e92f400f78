/*
 * XORs mask into each byte whose bit in indices is set.
 */
package app.util;

class ByteMasks
{
	static void applyBitMask(final byte[] data, final byte mask, final long indices) {
		for (int i = 0; i < data.length; i++) {
			if ((indices & (1L << i)) != 0) {
				data[i] ^= mask;
			}
		}
	}
}
