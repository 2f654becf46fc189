// Stand-in for Bukkit's BlockState: the state of a plain block.
package org.bukkit.block;

public class BlockState {
}
