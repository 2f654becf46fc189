/*
 * Tells each operator who joins that a newer version exists, using the result that
 * Main.versionCheck stored on the plugin instance at startup.
 */
package me.lewis.randomtp.Listeners;

import me.lewis.randomtp.Main;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;

public class PlayerJoin implements Listener {

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        PluginDescriptionFile pdfFile = Main.getInstance().getDescription();

        Player p = e.getPlayer();

        if(!p.isOp()) return;
        // Nothing is announced when versions matched, or when joinVersion stayed null because
        // versions matched or the check failed.
        if(Main.getInstance().latestVersion || Main.getInstance().joinVersion == null) return;

        else {
            p.sendMessage(ChatColor.translateAlternateColorCodes('&' , "&eRandomTeleportPro &8» &aAn update for RandomTeleportPro is available"));
            p.sendMessage(ChatColor.translateAlternateColorCodes('&' , "&eRandomTeleportPro &8» &7Current version: &6v" + pdfFile.getVersion()));
            p.sendMessage(ChatColor.translateAlternateColorCodes('&' , "&eRandomTeleportPro &8» &7New version: &6v" + Main.getInstance().joinVersion));

        }
    }
}
