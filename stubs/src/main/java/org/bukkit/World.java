// Stand-in for a Bukkit world: flat, solid ground up to y=64 and air above (the end: void; the nether: a roof at y=127), plus any block that is placed.
package org.bukkit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

public class World {

    private final String name;
    private final Map<List<Integer>, Block> placed = new HashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        Block block = placed.get(Arrays.asList(x, y, z));
        boolean solid = !name.equals("world_the_end") && (y <= 64 || (y == 127 && name.equals("world_nether")));
        return block != null ? block : new Block(this, x, y, z, solid ? Material.STONE : Material.AIR, new BlockState());
    }

    public Block setBlock(int x, int y, int z, Material type, BlockState state) {
        Block block = new Block(this, x, y, z, type, state);
        placed.put(Arrays.asList(x, y, z), block);
        return block;
    }

    // The highest block that is not air
    public Block getHighestBlockAt(Location location) {
        int x = (int) Math.floor(location.getX());
        int z = (int) Math.floor(location.getZ());
        int y = 255;
        while (y > 0 && getBlockAt(x, y, z).getType() == Material.AIR) {
            y--;
        }
        return getBlockAt(x, y, z);
    }
}
