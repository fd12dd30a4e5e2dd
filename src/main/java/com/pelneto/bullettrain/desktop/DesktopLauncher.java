package com.pelneto.bullettrain.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.pelneto.bullettrain.BulletTrain;
import com.pelneto.bullettrain.Util.PlatformSpecific;

import java.io.File;
import java.io.IOException;

/**
 * Desktop start. Runs with assets/ as the working directory, since the menu lists the pattern
 * folders and thecl writes beside the sources.
 */
public class DesktopLauncher implements PlatformSpecific {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("BulletTrain");
        // The menu's FitViewport is 685x800.
        config.setWindowedMode(685, 800);
        // Scripts and movement count frames, so the game runs at 60 of them per second.
        config.setForegroundFPS(60);
        new Lwjgl3Application(new BulletTrain(new DesktopLauncher()), config);
    }

    @Override
    public String formatFloat(String flag, float value) {
        return String.format(flag, value);
    }

    @Override
    public String formatIntDecimals(int value) {
        return String.format("%,d", value);
    }

    @Override
    public void exit() {
        Gdx.app.exit();
    }

    /**
     * Compiles every Patterns/page/N-codename.tecl into the .ecl beside it with thecl from PATH.
     * When thecl is missing or fails, the .ecl already there stays.
     */
    @Override
    public void compileECL() {
        File[] pages = new File("Patterns").listFiles(File::isDirectory);
        if (pages == null) return;
        for (File page : pages) {
            File[] sources = page.listFiles((dir, name) -> name.endsWith(".tecl"));
            if (sources == null) continue;
            for (File source : sources) {
                String ecl = source.getName().replaceAll("\\.tecl$", ".ecl");
                try {
                    Process thecl = new ProcessBuilder("thecl", "-c", "13", source.getName(), ecl)
                            .directory(page).redirectErrorStream(true).start();
                    String output = new String(thecl.getInputStream().readAllBytes()).trim();
                    if (thecl.waitFor() == 0)
                        BulletTrain.log("Compiled " + page.getName() + "/" + ecl, 1);
                    else
                        BulletTrain.log("thecl failed on " + page.getName() + "/" + source.getName() + ", keeping the shipped .ecl: " + output, 1);
                } catch (IOException e) {
                    BulletTrain.log("thecl not found, keeping the shipped .ecl files: " + e.getMessage(), 1);
                    return;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
