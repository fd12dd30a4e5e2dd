package com.pelneto.bullettrain.Menu.BoxLines;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import java.util.ArrayList;
import java.util.List;

/** Reads the texts of the box lines under an actor, as the dialog shows them. */
public final class LineText {
    public static List<String> all(Actor actor) {
        List<String> texts = new ArrayList<>();
        if (actor instanceof BoxTextLine line) texts.add(line.text);
        if (actor instanceof BoxImageTextLine line) texts.add(line.text);
        if (actor instanceof Group group) for (Actor child : group.getChildren()) texts.addAll(all(child));
        return texts;
    }
}
