package com.almerex.enroll.almerex_enroll;

import static org.junit.Assert.assertArrayEquals;

import com.bixolon.printer.print.RunLengthEncoding;

import org.junit.Test;

public class RunLengthEncodingTest {

    @Test
    public void rasterBecomesOneBlockWithZeroAndFfRunsCompressed() {
        // 16 dots wide, 2 rows: 00 00 / 5A FF
        byte[] raster = {0x00, 0x00, 0x5A, (byte) 0xFF};
        // Width and height are little-endian 16-bit values. 00 and FF runs are written as the
        // value and then a count, e.g. 00 02.
        byte[] expected = {
                0x08, 0x43, 0x52, 0x00, 0x00, 0x00, 0x00, 0x00, // command 1
                0x10, 0x00, 0x02, 0x00,                         // width 16, height 2
                0x00, 0x02, 0x5A, (byte) 0xFF, 0x01,            // two zeros, 5A as is, one FF
                0x08, 0x43, 0x52, (byte) 0xFF, 0x00};           // command 3
        assertArrayEquals(expected, RunLengthEncoding.encode(raster, 16, 2));
    }
}
