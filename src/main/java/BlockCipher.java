// RC5 block cipher on 32-bit words, chained in CBC mode.
public final class BlockCipher {
    /**
     * Expanded key table with two words per round plus two. setKey fills it and encrypt and
     * decrypt read it; allocate must run first or it is null.
     */
    private int[] subkeys;
    /**
     * Previous ciphertext block, or the IV from setIv. Both encrypt and decrypt update it, so
     * blocks must be handled in stream order.
     */
    private byte[] chain;
    private int rounds;

    /**
     * Java uses only the low five bits of a shift count, so any shift rotates correctly; for 0,
     * value >>> 32 acts as value >>> 0.
     */
    private final int rotr(int value, int shift) {
	return value >>> shift | value << 32 - shift;
    }

    /**
     * Widens a byte without sign extension (-1 becomes 255), so OR-ing it into a word cannot set
     * the higher bytes.
     */
    private final int toUnsigned(byte value) {
         int i = value;
         if(value<0) i+=256;
        return i;
    }

    final void setKey(byte key[]) {
        int keyLength = key.length;
        int wordCount = (keyLength + 3) / 4;
        int words[] = new int[wordCount];
        for(int n = 0; n < wordCount; n++) 
            words[n] = 0;

        // Packs the key little-endian: key bytes {0x01, 0x02} give words[0] = 0x0201.
        for(int n = 0; n < keyLength; n++) 
            words[n / 4] |= toUnsigned(key[n]) << 8 * (n % 4);

        int tableSize = rounds * 2 + 2;
        subkeys[0] = 0xb7e15163;
        for(int n = 1; n < tableSize; n++) 
            subkeys[n] = subkeys[n - 1] + 0x9e3779b9;

        int iterations;
        // Mixes for three passes over whichever is longer, the key words or the subkey table. An
        // empty key makes wordCount zero, so the modulo below throws ArithmeticException.
        if(wordCount > tableSize) 
            iterations = 3 * wordCount;
        else
            iterations = 3 * tableSize;
        int a = 0;
        int b = 0;
        for(int n = 0; n < iterations; n++) {
            a = subkeys[n % tableSize] = rotl(subkeys[n % tableSize] + a + b, 3);
            int sum = words[n % wordCount] + a + b;
            b = words[n % wordCount] = rotl(words[n % wordCount] + a + b, a + b);
        }

        // Wipes the working copy of the key once mixing is done.
        for(int n = 0; n < wordCount; n++)
            words[n] = 0;

        Object obj = null;
    }

    final void decrypt(byte block[]) {
        int left = 0;
        for(int n = 0; n < 4; n++)
            left |= toUnsigned(block[n]) << n * 8;

        int right = 0;
        for(int n = 0; n < 4; n++)
            right |= toUnsigned(block[n + 4]) << n * 8;

        // The ciphertext is saved before the block is overwritten because it becomes the chain
        // value for the next block.
        int cipherLeft = left;
        int cipherRight = right;
        for(int round = rounds; round >= 1; round--) {
            right = rotr(right - subkeys[2 * round + 1], left) ^ left;
            left = rotr(left - subkeys[2 * round], right) ^ right;
        }

        left -= subkeys[0];
        right -= subkeys[1];
        for(int n = 0; n < 4; n++) {
            block[n] = (byte)(left >>> n * 8 & 0xff);
        }
        for(int n = 0; n < 4; n++) {
            block[n + 4] = (byte)(right >>> n * 8 & 0xff);
        }
        for(int n = 0; n < 8; n++) 
            block[n] ^= chain[n];
        for(int n = 0; n < 4; n++) 
            chain[n] = (byte)(cipherLeft >>> n * 8 & 0xff);
        for(int n = 0; n < 4; n++) 
            chain[n + 4] = (byte)(cipherRight >>> n * 8 & 0xff);
    }

    final void allocate(int rounds) {
        this.rounds = rounds;
        subkeys = new int[4 * (rounds * 2 + 2)];
        chain = new byte[8];
    }

    private final int rotl(int value, int shift) {
	return value << shift | value >>> 32 - shift;
    }

    final void clear() {
        for(int i = 0; i < rounds * 2 + 2; i++) 
            subkeys[i] = 0;
        subkeys = null;
    }

    final void setIv(byte iv[]) {
        System.arraycopy(iv, 0, chain, 0, 8);
    }

    final void encrypt(byte block[]) {
        // CBC step: the plaintext is XORed with the previous ciphertext, or the IV, before the
        // rounds.
        for(int n = 0; n < 8; n++) 
            block[n] ^= chain[n];

        int left = 0;
        for(int n = 0; n < 4; n++) 
            left |= toUnsigned(block[n]) << n * 8;

        int right = 0;
        for(int n = 0; n < 4; n++) 
            right |= toUnsigned(block[n + 4]) << n * 8;

        int a = left + subkeys[0];
        int b = right + subkeys[1];
        for(int round = 1; round <= rounds; round++) {
            a = rotl(a ^ b, b) + subkeys[2 * round];
            b = rotl(b ^ a, a) + subkeys[2 * round + 1];
        }

        // Writes the ciphertext little-endian into both block and chain, so the next encrypt
        // chains on it.
        for(int n = 0; n < 4; n++) 
            chain[n] = block[n] = (byte)(a >>> n * 8 & 0xff);

        for(int n = 0; n < 4; n++) 
            chain[n + 4] = block[n + 4] = (byte)(b >>> n * 8 & 0xff);
    }
}
