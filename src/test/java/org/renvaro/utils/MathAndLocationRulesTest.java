/*
 * Checks page counting, half-up rounding, the bounds of a chance roll, Roman numerals and the
 * search for a safe place to stand. The location test gets its world from a StandInServer rooted
 * in a temporary folder, with its output discarded. It places blocks by hand and then asks the
 * search where a player could stand.
 */
package org.renvaro.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;

class MathAndLocationRulesTest {
    @Test
    void pagesRoundUpAndRoundingIsHalfUp() {
        // 23 items at 9 a page leave 5 over, which needs a third page; 20 items at 10 a page fill
        // exactly two.
        assertEquals(3, MathUtils.getPageNumbers(23, 9));
        assertEquals(2, MathUtils.getPageNumbers(20, 10));
        // 2.345 kept to two digits is expected as 2.35, so the halfway digit rounds up.
        assertEquals(2.35, MathUtils.roundToDigits(2.345, 2));
        // A chance of 0 must fail and a chance of 100 must succeed, so both bounds hold whatever
        // the random draw.
        assertFalse(MathUtils.hasChance(0));
        assertTrue(MathUtils.hasChance(100));
    }

    @Test
    void romanNumeralsUseSubtractivePairs() {
        assertEquals("IV", RomanNumber.toRoman(4));
        assertEquals("XIV", RomanNumber.toRoman(14));
        // 1994 is M + CM + XC + IV, which uses three subtractive pairs at once.
        assertEquals("MCMXCIV", RomanNumber.toRoman(1994));
    }

    @Test
    void aSafePlaceHasAFloorAndTwoBlocksOfAirAndStaysInsideTheWorld(@TempDir Path folder) {
        World world = new StandInServer(folder.toFile(), new PrintStream(new ByteArrayOutputStream(), true)).getWorld("world");
        // Stone at y 63 gives a floor, so the standing height above it is 64.
        world.getBlockAt(0, 63, 0).setType(Material.STONE);
        world.getBlockAt(3, 63, 0).setType(Material.STONE);
        world.getBlockAt(5, 63, 0).setType(Material.WATER);

        // The search starts below the floor at y 60 and is expected to end just above the stone.
        assertEquals(64, LocationUtils.findSafeLocation(new Location(world, 0.5, 60, 0.5)).getY());
        // Water does not count as a floor, so this column gives null.
        assertNull(LocationUtils.findSafeLocation(new Location(world, 5.5, 60, 0.5)));
        // Column x 2 has no stone of its own; with a radius of 5 the search is expected to reach
        // the stone at x 3.
        Location nearby = LocationUtils.findSafeLocation(new Location(world, 2.5, 64, 0.5), 5);
        assertEquals(3, nearby.getBlockX());
        assertEquals(64, nearby.getBlockY());

        // 320 counts as past the limit and 319 does not, so the limit sits between them.
        assertTrue(LocationUtils.exceedsBuildLimit(new Location(world, 0, 320, 0)));
        assertFalse(LocationUtils.exceedsBuildLimit(new Location(world, 0, 319, 0)));
    }
}
