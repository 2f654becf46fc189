// Stand-in for Bukkit's Action: the click the stand-in console makes.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK
}
