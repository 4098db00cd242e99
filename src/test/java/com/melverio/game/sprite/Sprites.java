package com.melverio.game.sprite;

import com.melverio.game.miraclecity.model.Facility;
import com.melverio.game.miraclecity.ui.MiracleConfigs;

/** For the tests: where the map draws a facility (the sprite package keeps it to itself). */
public class Sprites {

    /** The map sprite that shows the facility, or null. */
    public static FacilitySprite of(MapSprite map, Facility facility) {
        for (FacilitySprite s : map._facilitySprites) {
            if (s.getData() == facility) {
                return s;
            }
        }
        return null;
    }

    /** The centre of the facility's footprint in map coordinates, as MapSprite measures a touch against it. */
    public static float[] footprintCentre(MapSprite map, Facility facility) {
        FacilitySprite s = of(map, facility);
        if (s == null) {
            throw new AssertionError("no sprite for " + facility);
        }
        return new float[] { s.getX() + s.getWidth() / 2f,
                s.getY() + facility.getSize() * MiracleConfigs.GRID_HEIGHT / 2f };
    }
}
