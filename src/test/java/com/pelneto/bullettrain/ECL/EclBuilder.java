/*
 * Assembles ECL file bytes in memory. sub() opens a body, and ins() and insMasked() append
 * instructions to the newest body. build() lays out the fixed headers, the include list, the
 * offset table, the names and the bodies, and parse() hands the result straight to ECLParser.
 */
package com.pelneto.bullettrain.ECL;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Assembles ECL bytes in the layout ECLParser reads. Arguments are Integer, Float or String; each
 * instruction takes 16 bytes plus 4 per number. Instructions run on every difficulty unless a rank
 * mask is given.
 */
public class EclBuilder {
    /**
     * names and bodies are parallel: entry i of each belongs to the same sub, and build() writes
     * the offsets in that order.
     */
    private final List<String> names = new ArrayList<>();
    private final List<ByteArrayOutputStream> bodies = new ArrayList<>();
    private final ByteArrayOutputStream animNames = new ByteArrayOutputStream();
    private int animCount;

    /** Adds a file name to the ANIM include list. */
    public EclBuilder anim(String name) {
        animNames.writeBytes(name.getBytes(StandardCharsets.US_ASCII));
        animNames.write(0);
        animCount++;
        return this;
    }

    public EclBuilder sub(String name) {
        names.add(name);
        bodies.add(new ByteArrayOutputStream());
        return this;
    }

    public EclBuilder ins(int id, Object... args) {
        return insMasked(id, 0, 0xFF, args);
    }

    /**
     * sub() must come first; with no sub, bodies is empty and bodies.get(-1) throws. Any argument
     * that is not a String or a Float is cast to Integer, so other types throw ClassCastException.
     */
    public EclBuilder insMasked(int id, int pmask, int rmask, Object... args) {
        ByteArrayOutputStream params = new ByteArrayOutputStream();
        for (Object arg : args) {
            if (arg instanceof String s) {
                byte[] text = s.getBytes(StandardCharsets.US_ASCII);
                // Pads the text to the next multiple of four while keeping room for at least one
                // zero: "child" (5 bytes) takes 8, and "abcd" (4 bytes) also takes 8.
                int length = (text.length / 4 + 1) * 4;
                params.writeBytes(le(length));
                params.writeBytes(java.util.Arrays.copyOf(text, length));
            } else if (arg instanceof Float f) {
                params.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(f).array());
            } else {
                params.writeBytes(le((Integer) arg));
            }
        }
        // The 16-byte header: time 0, id, total size including these 16 bytes, parameter mask,
        // rank mask, argument count and four zero bytes.
        ByteBuffer header = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        header.putInt(0).putShort((short) id).putShort((short) (16 + params.size())).putShort((short) pmask)
                .put((byte) rmask).put((byte) args.length).putInt(0);
        bodies.get(bodies.size() - 1).writeBytes(header.array());
        bodies.get(bodies.size() - 1).writeBytes(params.toByteArray());
        return this;
    }

    public byte[] build() {
        ByteArrayOutputStream nameBytes = new ByteArrayOutputStream();
        // Each name is zero-terminated, and the whole table is then padded to a multiple of four.
        for (String name : names) {
            nameBytes.writeBytes(name.getBytes(StandardCharsets.US_ASCII));
            nameBytes.write(0);
        }
        while (nameBytes.size() % 4 != 0) nameBytes.write(0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("SCPT".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(new byte[12]);
        out.writeBytes(le(names.size()));
        out.writeBytes(new byte[16]);
        out.writeBytes("ANIM".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(le(animCount));
        while (animNames.size() % 4 != 0) animNames.write(0);
        out.writeBytes(animNames.toByteArray());
        out.writeBytes("ECLI".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(le(0));
        // 52 is the fixed part before the include names: SCPT with 12 zero bytes (16), the sub
        // count (4), 16 zero bytes, ANIM with its count (8) and ECLI with its zero (8). With one
        // sub "main" and no includes the first body sits at 52 + 0 + 4 + 8 = 64.
        int offset = 52 + animNames.size() + 4 * names.size() + nameBytes.size();
        for (ByteArrayOutputStream body : bodies) {
            out.writeBytes(le(offset));
            // Each body is preceded by a 16-byte ECLH header, so the next offset skips that header
            // and the body.
            offset += 16 + body.size();
        }
        out.writeBytes(nameBytes.toByteArray());
        for (ByteArrayOutputStream body : bodies) {
            out.writeBytes("ECLH".getBytes(StandardCharsets.US_ASCII));
            out.writeBytes(new byte[12]);
            out.writeBytes(body.toByteArray());
        }
        return out.toByteArray();
    }

    public ECLParser parse() {
        return new ECLParser(build());
    }

    private static byte[] le(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }
}
