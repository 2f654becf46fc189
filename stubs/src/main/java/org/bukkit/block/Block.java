// Stand-in for Bukkit's Block: one block of a stand-in world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {

    private final World world;
    private final int x, y, z;
    private final Material type;
    private final BlockState state;

    public Block(World world, int x, int y, int z, Material type, BlockState state) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.type = type;
        this.state = state;
    }

    public Material getType() {
        return type;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    /**
     * Returns the one stored state every call, while Bukkit captures a fresh snapshot each time.
     */
    public BlockState getState() {
        return state;
    }
}
