/*
 * Handles the randomtp command. With no arguments, a player teleports themself after permission,
 * disabled-world, cooldown and cost checks. help lists the subcommands, reload rereads the config,
 * and tp moves another online player into a named world. Each branch sends a message from the
 * config's Messages section, with %prefix% filled in and & colour codes translated, then returns
 * true. The teleport and the cooldown test are done in Utils, and the economy and config come from
 * the plugin's static instance.
 */
package me.lewis.randomtp.Commands;

import me.lewis.randomtp.Main;
import me.lewis.randomtp.Utils.Utils;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;

public class RandomTeleport implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        // Only the randomtp command is handled here; any other command name falls through to
        // return false, which Bukkit treats as a usage error.
        if (cmd.getName().equalsIgnoreCase("randomtp")) {

            // With no arguments the sender must be a player, because the self-teleport needs a
            // player to move.
            if(args.length == 0 && !(sender instanceof Player)) {
                sender.sendMessage(ChatColor.RED + "Console cannot teleport. You can use /rtp reload, /rtp help and /rtp tp");
                return true;
            } else if (args.length == 0 && sender instanceof Player) {
                Player player = (Player) sender;

                if(!player.hasPermission("randomtp.tp")) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("Messages.noPerm")
                    .replace("%prefix%", Main.getInstance().getConfig().getString("Messages.Prefix"))));
                    return true;
                }

                // The world the player is standing in is matched by exact name against the
                // disabled-worlds list.
                if(Main.getInstance().getConfig().getStringList("disabled-worlds").contains(player.getWorld().getName())) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&' , Main.getInstance().getConfig().getString("Messages.disabledWorld")
                    .replace("%prefix%", Main.getInstance().getConfig().getString("Messages.Prefix"))));
                    return true;
                }

                // Players with the bypass permission skip the cooldown entirely; for anyone else,
                // Utils.cooldownCheck returning true ends the command with no teleport and no
                // charge.
                if(!player.hasPermission("randomtp.cooldown.bypass")) {
                    if (Utils.cooldownCheck(player)) {
                        return true;
                    }

                }

                // The cost is taken only after every earlier check passes, so a player refused for
                // permission, world or cooldown pays nothing. commandCostEnabled is false when no
                // economy provider was found at startup, and then econ is not touched.
                if (Main.getInstance().commandCostEnabled) {
                    int cost = Main.getInstance().getConfig().getInt("Command_Cost");

                    // Example: with Command_Cost set to 50, 50 is withdrawn by player name; if the
                    // withdrawal fails, noFunds is sent with %cost% replaced by "50" and no
                    // teleport happens.
                    EconomyResponse r = Main.getInstance().econ.withdrawPlayer(player.getName(), cost);

                    if (!r.transactionSuccess()) {

                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("Messages.noFunds")
                        .replace("%prefix%", Main.getInstance().getConfig().getString("Messages.Prefix"))
                        .replace("%cost%", String.valueOf(cost))));

                        return true;
                    }

                }

                // Reached only after all checks pass and any cost has been paid.
                Utils.randomTP(player);
                return true;

            } else if(args[0].equalsIgnoreCase("help")) {
                // Help needs no permission and works from the console; the version shown comes
                // from the plugin description, the same value the update check compares against.
                PluginDescriptionFile pdfFile = Main.getInstance().getDescription();
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8&m+----------***----------+"));
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eRandomTeleportPro &fv" + pdfFile.getVersion() + " &eBy PluginAuthor"));
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8&m+----------***----------+"));
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eRandomTeleportPro &8» &a/randomtp  &7- &fTeleport randomly"));
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eRandomTeleportPro &8» &a/randomtp help &7- &fDisplay this help message"));
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eRandomTeleportPro &8» &a/randomtp reload &7- &fReload the plugin"));
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eRandomTeleportPro &8» &a/randomtp tp <player> <world> &7- &fRandomly teleport a player in a specified world"));
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8&m+----------***----------+"));
                return true;

            } else if (args[0].equalsIgnoreCase("reload")) {

                if (sender.hasPermission("randomtp.reload")) {
                    // reloadConfig rereads the file first, so the configReload message below is
                    // taken from the new config.
                    Main.getInstance().reloadConfig();

                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("Messages.configReload")
                    .replace("%prefix%", Main.getInstance().getConfig().getString("Messages.Prefix"))));
                    return true;

                } else if (!sender.hasPermission("randomtp.reload")) {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("Messages.noPerm")
                    .replace("%prefix%", Main.getInstance().getConfig().getString("Messages.Prefix"))));
                    return true;
                }

            } else if (args.length > 0) {

                // tp expects tp <player> <world>. Permission, a missing player name, an offline
                // player, a missing world name, an unknown world and a disabled world are each
                // checked in that order, each with its own message, before any teleport.
                if(args[0].equalsIgnoreCase("tp")) {
                    if (!sender.hasPermission("randomtp.tp.others")) {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&' , Main.getInstance().getConfig().getString("Messages.noPerm")
                        .replace("%prefix%", Main.getInstance().getConfig().getString("Messages.Prefix"))));
                        return true;
                    }

                    if (args.length == 1) {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&' , Main.getInstance().getConfig().getString("Messages.tpInvalidArguments")
                        .replace("%prefix%", Main.getInstance().getConfig().getString("Messages.Prefix"))));
                        return true;

                    } else {
                        // Bukkit.getPlayer looks up an online player and returns null when none
                        // matches, which the next check reports with the name as typed.
                        Player player = Bukkit.getPlayer(args[1]);

                        if(player == null) {
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&' , Main.getInstance().getConfig().getString("Messages.playerInvalid")
                            .replace("%prefix%", Main.getInstance().getConfig().getString("Messages.Prefix"))
                            .replace("%player%", args[1])));
                            return true;
                        }

                        if (args.length == 2) {
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&' , Main.getInstance().getConfig().getString("Messages.tpInvalidArguments")
                            .replace("%prefix%", Main.getInstance().getConfig().getString("Messages.Prefix"))));
                            return true;

                        } else {
                            World world = Main.getInstance().getServer().getWorld(args[2]);

                            if(world == null) {
                                sender.sendMessage(ChatColor.translateAlternateColorCodes('&' , Main.getInstance().getConfig().getString("Messages.worldInvalid")
                                .replace("%prefix%", Main.getInstance().getConfig().getString("Messages.Prefix"))));
                                return true;
                            }

                            // The disabled list is matched against the world name as typed in
                            // args[2], and both the sender and the target player are told the
                            // teleport was refused.
                            if(Main.getInstance().getConfig().getStringList("disabled-worlds").contains(args[2])) {
                                sender.sendMessage(ChatColor.translateAlternateColorCodes('&' , Main.getInstance().getConfig().getString("Messages.worldDisabled")
                                .replace("%prefix%", Main.getInstance().getConfig().getString("Messages.Prefix"))));

                                player.sendMessage(ChatColor.translateAlternateColorCodes('&' , Main.getInstance().getConfig().getString("Messages.unableTeleport")
                                .replace("%prefix%", Main.getInstance().getConfig().getString("Messages.Prefix"))));
                                return true;
                            }

                            // Unlike the self-teleport, this path applies no cooldown and no cost.
                            Utils.randomTPOther(player, world);
                            return true;

                        }

                    }

                }
                    // Reached for any first argument other than help, reload or tp.
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&' , Main.getInstance().getConfig().getString("Messages.invalidArguments")
                    .replace("%prefix%", Main.getInstance().getConfig().getString("Messages.Prefix"))));
                    return true;

            }

        }
        return false;
    }
}
