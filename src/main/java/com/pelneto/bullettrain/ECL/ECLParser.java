package com.pelneto.bullettrain.ECL;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ECLParser {
    private final LinkedHashMap<String, Instruction[]> subs;
    private int cursor = 0;

    public ECLParser(byte[] ecl) {
        ByteCode content = new ByteCode(ecl);

        // Moves to 20 and reads the sub count at 16; next, moves to 43 and reads a string count at
        // 40.
        int sub_count = content.getIntegerValue(forward(20, 4), 4);
        // We don't need the file name
        getNullTerminatedStringSequence(content, content.getIntegerValue(forward(23, 3), 4));
        // align the cursor past the terminator to 4 bytes
        cursor = (int) (4*Math.ceil((cursor+1)/4f));

        // We don't need the data separator
        getNullTerminatedStringSequence(content, content.getIntegerValue(forward(7, 3), 4));

        // align the cursor past the terminator to 4 bytes
        cursor = (int) (4*Math.ceil((cursor+1)/4f));

        // We need to store the offsets of each sub.
        int[] sub_offsets = new int[sub_count];
        for(int i = 0; i < sub_count; i++) {
            sub_offsets[i] = content.getIntegerValue(forward(4, 4), 4);
        }
        // Step back one byte, as the string reader advances length+1 (1 for the first string)
        // before reading.
        cursor--;

        String[] sub_names = getNullTerminatedStringSequence(content, sub_count);

        // Only the first offset is jumped to, so later subs must follow on directly. sub_count 0
        // throws here.
        cursor = sub_offsets[0];

        subs = new LinkedHashMap<>();

        // go to instruction section
        for(int i = 0; i < sub_count; i++) {
            // Skip header - we already have this info
            forward(16);

            ArrayList<Instruction> subInstructions = new ArrayList<>();

            // add instructions while section is not yet finished (we look at offset of the next sub
            // or, in case of last sub, at the end of the byte array
            while(i+1 < sub_count ? cursor < sub_offsets[i+1] : cursor < content.length()) {
                // the size field includes the 16 byte instruction header
                int size = content.getIntegerValue(cursor+6, 2) - 16;

                // Arguments run left to right: time at 0, id 4, pmask 8, rmask 10, popCnt 12,
                // contents from 16. A size field of 28 yields 12 content bytes.
                subInstructions.add(new Instruction(
                        // time
                        content.getIntegerValue(cursor, 4),
                        // id
                        content.getIntegerValue(forward(4), 2),
                        // pmask
                        content.getIntegerValue(forward(4), 2),
                        // rmask
                        content.getIntegerValue(forward(2), 1),
                        // popCnt
                        content.getIntegerValue(forward(2), 4)/8,
                        // contents
                        content.sub(forward(4), forward(size))
                ));
            }

            subs.put(sub_names[i], subInstructions.toArray(new Instruction[0]));
        }
    }

    private int forward(int amount, int giveBack) {
        return (cursor+=amount) - giveBack;
    }

    private int forward(int amount) {
        return cursor += amount;
    }

    /**
     * Starts one byte before the first string, ends on the last terminator.
     */
    private String[] getNullTerminatedStringSequence(ByteCode content, int count) {
        String[] result = new String[count];

        String current = "";
        for(int i = 0; i < count; i++) {
            current = content.getNullTerminatedString(forward(current.length()+1));
            result[i] = current;
        }
        forward(current.length());

        return result;
    }

    public Instruction[] getSub(String subName) {
        return subs.get(subName);
    }

    /**
     * With no subs, next() throws.
     */
    public String getDefaultSubName() {
        if(subs.containsKey("main")) return "main";
        for(String subName: subs.keySet()) {
            if(!subName.equals("etOnAuto") && !subName.equals("merlin_effCharge")) return subName;
        }
        return subs.keySet().iterator().next();
    }
}
