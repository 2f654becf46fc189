/*
 * Random-teleport helpers driven by the plugin config. cooldownCheck reads the shared cooldown
 * map, keyed by player name and holding start times in milliseconds, that randomTP fills. randomTP
 * picks a random column, scans it downward for footing, teleports, then sends the configured
 * message, sound and title. randomTPOther does the same search in a given world and picks its
 * message by whether the player is already there. All text goes through '&' colour-code
 * translation and %prefix% substitution.
 */
package me.lewis.randomtp.Utils;

import java.util.Random;

import me.lewis.randomtp.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class Utils {

    public static void titleSend(Player p) {
        // The enable flag is read as a string, so only "true" in any letter case turns titles on.
        if(Main.getInstance().getConfig().getString("Title.Enabled").equalsIgnoreCase("true")) {
            p.sendTitle(ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("Title.Main_Title")), ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("Title.Sub_Title")));
        }
    }
    public static void soundSend(Player p) {
        if(Main.getInstance().getConfig().getString("Sound.Enabled").equalsIgnoreCase("true")) {
            // Upper-casing lets a lower-case name in the config match a Sound enum constant.
            String soundName = Main.getInstance().getConfig().getString("Sound.Sound").toUpperCase();
            try {
                // Sound.valueOf throws for a name with no matching constant, which lands in the
                // catch below. Volume and pitch are both fixed at 50.
                p.playSound(p.getLocation(), Sound.valueOf(soundName), 50, 50);
            } catch (Exception ex) {
                // A bad sound name is reported to the player and the console rather than thrown
                // back to the teleport code that called this.
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eRandomTeleportPro &8\u00bb &cThere was an error when playing this sound in the config, please contact an administrator and check the console log for more information."));
                Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&cThe sound specified in the configuration (" + soundName + ") is not a valid bukkit sound!"));
                Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&cPlease make sure you are using the correct sound for your server version"));
                Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&cThe default sound in the config is for 1.9.x+ servers"));
                Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYou will need to change the sound to a 1.8.x if your server version is 1.8.x"));
            }
        }
    }

    /**
     * Returns true, after telling the player the wait, while the cooldown still runs. Returns
     * false when the player has no entry or the entry has expired.
     */
    public static boolean cooldownCheck(Player player) {
        int cooldownTime = Main.getInstance().getConfig().getInt("Cooldown");
        if (Main.getInstance().cooldown.containsKey(player.getName())) {
            // Both times are cut to whole seconds before comparing. Example: stored 100,500 ms,
            // Cooldown 30 and now 120,900 ms give 100 + 30 - 120 = 10 seconds left.
            long secondsLeft = ((Main.getInstance().cooldown.get(player.getName()) / 1000) + cooldownTime) - (System.currentTimeMillis() / 1000);
            if (secondsLeft > 0) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("Messages.Cooldown").replace("%prefix%", Main.getInstance().getConfig().getString("Messages.Prefix")).replace("%time%", String.valueOf(secondsLeft))));
                return true;
            }
        }
        return false;
    }

    public static void randomTP(Player player) {
        // The cooldown starts when the attempt begins, before any search or teleport.
        Main.getInstance().cooldown.put(player.getName(), System.currentTimeMillis());
        Location originalLocation = player.getLocation();
        Random random = new Random();
        boolean ok = false;
        Location loc = null;
        int range = Main.getInstance().getConfig().getInt("Range");
        // Coordinates fall in 1..Range inclusive, so only positive x and z are produced.
        // Random.nextInt throws if Range is zero or negative.
        int x = random.nextInt(range) + 1;
        int y = 254;
        if (player.getWorld().getName().equalsIgnoreCase("world_nether")) {
            // In a world named world_nether the scan starts at 80 instead of 254.
            y = 80;
        }
        int z = random.nextInt(range) + 1;
        // Scan downward until a block that is neither air nor water is found, or the world's floor is passed
        while (!ok && y >= 0) {
            loc = new Location(player.getWorld(), x, y, z);
            if (loc.getBlock().getType() != Material.AIR && loc.getBlock().getType() != Material.WATER) {
                ok = true;
            } else {
                y--;
            }
        }

        // Outside the Nether the scan supplies only x and z, because getHighestBlockAt takes the
        // top block of that column. In the Nether the scanned block itself is used. If the scan
        // found nothing, loc is left at y=0. Two is added here and three more at teleport, so the
        // player lands five blocks above the chosen block.
        loc = (player.getWorld().getName().equalsIgnoreCase("world_nether") ? loc.getBlock() : player.getWorld().getHighestBlockAt(loc)).getLocation().add(0, 2.0, 0);
        player.teleport(new Location(player.getWorld(), loc.getX(), loc.getY() + 3, loc.getZ()));
        // The distance is measured from the +2 point rather than the final teleport point and is
        // truncated to whole blocks.
        int blocks = (int) (loc.distance(originalLocation));
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("Messages.Teleported").replace("%prefix%", Main.getInstance().getConfig().getString("Messages.Prefix")).replace("%blocks%", String.valueOf(blocks))));
        Utils.soundSend(player);
        Utils.titleSend(player);
    }

    /**
     * Unlike randomTP, this never writes to the cooldown map.
     */
    public static void randomTPOther(Player player, World world) {
        Location originalLocation = player.getLocation();
        Random random = new Random();
        boolean ok = false;
        Location loc = null;
        int range = Main.getInstance().getConfig().getInt("Range");
        int x = random.nextInt(range) + 1;
        int y = 254;
        if (world.getName().equalsIgnoreCase("world_nether")) {
            y = 80;
        }
        int z = random.nextInt(range) + 1;
        // Scan downward until a block that is neither air nor water is found, or the world's floor is passed
        while (!ok && y >= 0) {
            loc = new Location(world, x, y, z);
            if (loc.getBlock().getType() != Material.AIR && loc.getBlock().getType() != Material.WATER) {
                ok = true;
            } else {
                y--;
            }
        }

        // Location.distance throws for locations in different worlds, so the block count is sent
        // only when the player is already in the target world. It uses the raw scan point, before
        // the surface adjustment below.
        if (player.getWorld() == world) {
            int blocks = (int) (loc.distance(originalLocation));
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("Messages.Teleported").replace("%prefix%", Main.getInstance().getConfig().getString("Messages.Prefix")).replace("%blocks%", String.valueOf(blocks))));
        } else {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("Messages.TeleportedOtherWorld").replace("%prefix%", Main.getInstance().getConfig().getString("Messages.Prefix"))));
        }

        // Same surface choice and five-block lift as in randomTP.
        loc = (world.getName().equalsIgnoreCase("world_nether") ? loc.getBlock() : world.getHighestBlockAt(loc)).getLocation().add(0, 2.0, 0);
        player.teleport(new Location(world, loc.getX(), loc.getY() + 3, loc.getZ()));
        Utils.soundSend(player);
        Utils.titleSend(player);
    }
}
