/*
 * Checks DesktopLauncher's helpers. compileECL turns each .tecl source under Patterns into an .ecl
 * file beside it, and ECLParser reads that file back to check instruction ids, parameter bytes,
 * masks and a jump offset. The formatting methods are also checked against String.format. The
 * compile test writes into its own Patterns/CompileTest folder and deletes it in finally.
 */
package com.pelneto.bullettrain.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.pelneto.bullettrain.ECL.ECLParser;
import com.pelneto.bullettrain.ECL.Instruction;
import com.pelneto.bullettrain.Headless;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

public class DesktopLauncherTest {
    @Test
    void compileEclTurnsEveryPatternSourceIntoTheEclBesideIt() {
        Headless.start();
        FileHandle page = Gdx.files.local("Patterns/CompileTest");
        try {
            // The label sits before ins_601, so the ins_12 jump must point back over the three
            // instructions in between.
            page.child("1-check.tecl").writeString("""
                    void main() {
                        ins_40(8);
                    top:
                        ins_601([4]);
                        ins_605(0, 1.5f, [8.0f]);
                        ins_11("child");
                        ins_12(top, 0);
                    }
                    void child() {
                        ins_10();
                    }
                    """, false);
            // As BulletTrain.create calls it while debug is on.
            new DesktopLauncher().compileECL();

            ECLParser ecl = new ECLParser(page.child("1-check.ecl").readBytes());
            Instruction[] main = ecl.getSub("main");
            assertEquals(5, main.length);
            assertEquals(40, main[0].id);
            assertEquals(8, main[0].getIntegerValue(0));
            // A bracketed argument sets the mask bit for its position: the first argument gives 1,
            // and the third gives 4.
            assertEquals(1, main[1].pmask);
            assertEquals(4, main[1].getIntegerValue(0));
            assertEquals(4, main[2].pmask);
            // Parameters are read by byte offset: the three 4-byte arguments of ins_605 sit at 0,
            // 4 and 8.
            assertEquals(1.5f, main[2].getFloatValue(4));
            assertEquals(8f, main[2].getFloatValue(8));
            // The string's length is stored as an int at offset 0 and its text starts at offset 4.
            // trim strips the padding after the name.
            assertEquals("child", main[3].getString(4, main[3].getIntegerValue(0)).trim());
            // The offset is the negative sum of the byte sizes of the three instructions between
            // the label and the jump.
            assertEquals(-(20 + 28 + 28), main[4].getIntegerValue(0), "back to the label");
            assertEquals(0xFF, main[4].rmask);
            assertEquals(10, ecl.getSub("child")[0].id);
        } finally {
            page.deleteDirectory();
        }
    }

    @Test
    void formatsScoresAndTimers() {
        DesktopLauncher launcher = new DesktopLauncher();
        // The expected value also comes from String.format with the default locale, so the check
        // holds whatever grouping separator that locale uses.
        assertEquals(String.format("%,d", 10000), launcher.formatIntDecimals(10000));
        assertEquals(String.format("%.2f", 3.14159f), launcher.formatFloat("%.2f", 3.14159f));
    }
}
