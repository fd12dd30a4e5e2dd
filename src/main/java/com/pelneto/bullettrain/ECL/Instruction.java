/*
 * Holds one parsed instruction: its header values are public fields, and its argument bytes are
 * inherited from ByteCode. Offsets for the inherited getters therefore start at the first argument
 * byte.
 */
package com.pelneto.bullettrain.ECL;

public class Instruction extends ByteCode {
    public int time;
    public int id;
    public int pmask;
    public int rmask;

    public int popCnt;

    protected Instruction(int time, int id, int pmask, int rmask, int popCnt, byte[] content) {
        super(content);

        this.time = time;
        this.id = id;

        this.pmask = pmask;
        this.rmask = rmask;

        this.popCnt = popCnt;
    }
}
