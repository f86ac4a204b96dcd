/*
 * Checks two package classes through their package-level calls. BlockCipher is set up with a key
 * and an IV and encrypts and decrypts eight-byte blocks in place in CBC mode. RunList holds
 * integer values as runs of equal values, and the runs helper prints each run as
 * start+length=value, so each assertion shows the whole run layout after a call.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class PackageCallsTest {

    private static BlockCipher cipher(byte[] key, byte[] iv) {
        BlockCipher c = new BlockCipher();
        c.allocate(12);
        c.setKey(key);
        c.setIv(iv);
        return c;
    }

    @Test
    public void rc5InCbcModeGivesThePlainBlocksBack() {
        byte[] block = new byte[8];
        cipher(new byte[16], new byte[8]).encrypt(block);
        // RC5-32/12/16 with a zero key: 00000000 00000000 gives 21A5DBEE 154B8F6D
        assertArrayEquals(new byte[] {0x21, (byte) 0xA5, (byte) 0xDB, (byte) 0xEE, 0x15, 0x4B, (byte) 0x8F, 0x6D}, block);

        byte[] key = "a key of sixteen".getBytes();
        byte[] iv = {1, 2, 3, 4, 5, 6, 7, 8};
        byte[][] blocks = {"block on".getBytes(), "block on".getBytes()};
        // Two equal plaintext blocks come out different because CBC chains each block to the one
        // before it, starting from the IV.
        BlockCipher c = cipher(key, iv);
        c.encrypt(blocks[0]);
        c.encrypt(blocks[1]);
        assertFalse(Arrays.equals(blocks[0], blocks[1]));
        // Decrypting needs a fresh cipher with the same key and IV, because the first cipher's
        // chaining state has moved on. The blocks must also be decrypted in the order they were
        // encrypted.
        c = cipher(key, iv);
        c.decrypt(blocks[0]);
        c.decrypt(blocks[1]);
        assertEquals("block on", new String(blocks[0]));
        assertEquals("block on", new String(blocks[1]));
        c.clear();
    }

    private static String runs(RunList list) {
        StringBuilder s = new StringBuilder();
        for (Object o : list) {
            Run run = (Run) o;
            s.append(run.start).append('+').append(run.length).append('=').append(run.value).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void setLengthGrowsAndShrinks() {
        RunList list = new RunList(3, 1);
        // Growing with the value of the last run extends that run from 3 to 5 instead of adding a
        // run. A different value adds a run, and shrinking cuts the runs back to the new length.
        list.setLength(5, 1);
        assertEquals("0+5=1", runs(list));
        list.setLength(7, 2);
        assertEquals("0+5=1 5+2=2", runs(list));
        list.setLength(4, 0);
        assertEquals("0+4=1", runs(list));
        assertEquals(4, list.getLength());
        list.setLength(0, 0);
        assertEquals("", runs(list));
    }

    @Test
    public void setValueAtSplitsAndMergesRuns() {
        RunList list = new RunList(6, 0);
        // Setting one index inside a run splits that run in three. Setting a neighbour to the same
        // value grows the run it joins, and the run it left shrinks.
        list.setValueAt(2, 5);
        assertEquals("0+2=0 2+1=5 3+3=0", runs(list));
        list.setValueAt(3, 5);
        assertEquals("0+2=0 2+2=5 4+2=0", runs(list));
        list.setValueAt(0, 7);
        list.setValueAt(5, 7);
        assertEquals("0+1=7 1+1=0 2+2=5 4+1=0 5+1=7", runs(list));
        // Setting indexes 1 and 4 to 5 merges 1+1, 2+2 and 4+1 into one run of four, between the
        // two runs of 7.
        list.setValueAt(1, 5);
        list.setValueAt(4, 5);
        assertEquals("0+1=7 1+4=5 5+1=7", runs(list));
        list.setValueAt(0, 5);
        list.setValueAt(5, 5);
        assertEquals("0+6=5", runs(list));
        assertEquals(5, list.valueAt(3));
    }

    @Test
    public void fillSetsEveryStrideEvenAfterAMerge() {
        RunList list = new RunList(10, 1);
        list.setValueAt(0, 5);
        list.setValueAt(1, 5);
        list.setValueAt(4, 2);
        assertEquals("0+2=5 2+2=1 4+1=2 5+5=1", runs(list));
        // fill takes a start, a stride, a count and a value, so this call sets indexes 4 and 6 to
        // 1. Setting 4 merges three runs into 2+8=1, and 6 must still be set inside that merged
        // run.
        list.fill(4, 2, 2, 1);
        assertEquals("0+2=5 2+8=1", runs(list));
        // Indexes 1, 4 and 7 get 9, and each one splits a run.
        list.fill(1, 3, 3, 9);
        assertEquals("0+1=5 1+1=9 2+2=1 4+1=9 5+2=1 7+1=9 8+2=1", runs(list));
    }

    @Test
    public void countsAndSearches() {
        RunList list = new RunList(4, 2);
        list.setLength(7, 3);
        assertEquals(2 * 4 + 3 * 3, list.sumOfValues());
        // countUpTo includes the index it is given: 2+2 for index 1, and 2*4+3*2 for index 5.
        assertEquals(4, list.countUpTo(1));
        assertEquals(8 + 6, list.countUpTo(5));
        assertEquals(2, list.indexForCount(3));
        assertEquals(6, list.indexForCount(12));
        assertEquals(0, list.firstIndexOfValue(2));
        assertEquals(4, list.firstIndexOfValue(3));
        assertEquals(3, list.lastIndexOfValue(2));
        assertEquals(6, list.lastIndexOfValue(3));
        assertEquals(-1, list.firstIndexOfValue(9));
        assertEquals(-1, list.lastIndexOfValue(9));
    }
}
