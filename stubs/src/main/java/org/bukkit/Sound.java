// Stand-in for Bukkit's Sound: only the default sound of the plugin's config.yml.
package org.bukkit;

public enum Sound {
    ENTITY_ENDERMAN_TELEPORT
}
