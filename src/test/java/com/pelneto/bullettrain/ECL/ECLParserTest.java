/*
 * Checks the byte reader and the ECL parser against bytes that EclBuilder assembles, so each case
 * gives its input as subs and instructions and not as raw bytes. The parser cases read subs back
 * by name and compare instruction headers and parameters with what was written.
 */
package com.pelneto.bullettrain.ECL;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

public class ECLParserTest {
    @Test
    void byteCodeReadsLittleEndianUnsignedAndFloats() {
        // Worked bytes: 34 12 read little-endian give 0x1234; FF read as one byte gives 255, not
        // -1; bytes 4 to 7, 00 00 C0 3F, form 0x3FC00000, which is 1.5f; the zero at index 10 ends
        // the string "ab".
        ByteCode code = new ByteCode(new byte[] {0x34, 0x12, (byte) 0xFF, (byte) 0xFF, 0, 0, (byte) 0xC0, 0x3F, 'a', 'b', 0});
        assertEquals(0x1234, code.getIntegerValue(0, 2));
        assertEquals(0xFF, code.getIntegerValue(2, 1));
        assertEquals(0xFFFF1234, code.getIntegerValue(0));
        assertEquals(1.5f, code.getFloatValue(4));
        assertEquals("ab", code.getNullTerminatedString(8));
        assertEquals("ab", code.getString(8, 2));
        // The end index of sub is exclusive: 8 to 10 yields two bytes.
        assertArrayEquals(new byte[] {'a', 'b'}, code.sub(8, 10));
    }

    @Test
    void parserReadsEverySubWithItsInstructionHeaders() {
        ECLParser parser = new EclBuilder()
                .sub("etOnAuto").ins(23, 5)
                .sub("main").insMasked(601, 1, 0x03, 4).ins(40, 2.5f, 7)
                .parse();

        Instruction[] main = parser.getSub("main");
        assertEquals(2, main.length);
        assertEquals(601, main[0].id);
        assertEquals(1, main[0].pmask);
        assertEquals(0x03, main[0].rmask);
        assertEquals(0, main[0].popCnt);
        assertEquals(4, main[0].getIntegerValue(0));
        assertEquals(8, main[1].length());
        assertEquals(2.5f, main[1].getFloatValue(0));
        assertEquals(7, main[1].getIntegerValue(4));
        assertEquals(1, parser.getSub("etOnAuto").length);
        assertNull(parser.getSub("missing"));
    }

    @Test
    void anIncludeNameEndingOnAFourByteBoundaryKeepsTheLaterSections() {
        // "enmy" fills four bytes exactly, so its terminator opens a second four-byte group and
        // the include list is padded to 8 bytes; the main sub must still be found after it.
        ECLParser parser = new EclBuilder().anim("enmy").sub("main").ins(42, 7).parse();
        assertEquals(7, parser.getSub("main")[0].getIntegerValue(0));
    }

    @Test
    void defaultSubIsMainThenTheFirstOrdinarySub() {
        assertEquals("main", new EclBuilder().sub("etOnAuto").ins(0).sub("main").ins(0).parse().getDefaultSubName());
        assertEquals("boss", new EclBuilder().sub("etOnAuto").ins(0).sub("boss").ins(0).parse().getDefaultSubName());
        assertEquals("etOnAuto", new EclBuilder().sub("etOnAuto").ins(0).parse().getDefaultSubName());
    }
}
