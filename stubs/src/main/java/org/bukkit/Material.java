// Stand-in for Bukkit's Material: air, water, the ground block and a sign.
package org.bukkit;

public enum Material {
    AIR, WATER, STONE, OAK_SIGN
}
