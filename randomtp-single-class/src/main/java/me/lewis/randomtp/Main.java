/*
 * Bukkit plugin that teleports a player to a random spot: the sender through /randomtp, or another
 * player into a named world through /randomtp tp, plus help and reload subcommands. onEnable saves
 * the default config, prints a banner, asks a remote endpoint for the current release and hooks
 * Vault's Economy so a fee can be charged; onJoin later tells operators about any newer version
 * that check found. A self-teleport passes permission, disabled-world, cooldown and payment checks
 * in that order before coordinates are picked. The static cooldown map and economy handle are
 * state shared by these paths. Both teleport paths pick x and z within the configured Range, scan
 * the column downward for a block, raise the height and report back through config-driven
 * messages, sound and title.
 */
package me.lewis.randomtp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Random;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Acts as its own Listener; onEnable registers this instance so onJoin receives join events.
 */
public class Main extends JavaPlugin implements Listener {
    /**
     * Set in onEnable, true only when setupEconomy found both Vault and an Economy provider;
     * onCommand touches econ only while this is true, so econ is non-null whenever it is used.
     */
    public static boolean commandCostEnabled;
    /**
     * Read once while the plugin object is constructed, so reloadConfig does not change it; it
     * must exactly match a Sound constant name or soundSend throws.
     */
    String soundName = getConfig().getString("Sound.Sound");
    /**
     * Maps a player name to the epoch milliseconds of their last self-teleport; entries are only
     * overwritten, never removed, and the tp subcommand does not write here.
     */
    public static HashMap<String, Long> cooldown = new HashMap<>();
    public static Economy econ = null;

    /**
     * Stays false if versionCheck fails, but joinVersion then stays null, which keeps onJoin
     * silent.
     */
    boolean latestVersion;
    /**
     * Holds the remote version string only when it differs from the running one.
     */
    String joinVersion = null;

    /**
     * Start of the POST body versionCheck sends; the resource number is appended after it.
     */
    private String key = "key=YOUR_API_KEY&resource=";

    @Override
    public void onEnable() {
        // Assumed available until setupEconomy reports otherwise just below.
        commandCostEnabled = true;
        if (!setupEconomy()) {
            getLogger().severe(String.format("Vault has not been detected! The command cost feature will not work!",getDescription().getName()));
            commandCostEnabled = false;
        }
        // Writes config.yml from the jar only when none exists, so the keys read by commands are
        // present.
        saveDefaultConfig();
        sendStart();
        // Runs on the enabling thread and waits for the HTTP reply before continuing.
        versionCheck();
        setupEconomy();
        Bukkit.getServer().getPluginManager().registerEvents(this, this);
    }

    /**
     * Returns false when the Vault plugin is absent or no Economy service is registered; only a
     * true result leaves econ holding a provider.
     */
    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        return econ != null;
    }

    public void versionCheck() {
        try {
            PluginDescriptionFile pdfFile = this.getDescription();
            URL url = new URL("http://www.spigotmc.org/api/general.php");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // Output must be enabled before getOutputStream can carry the form body.
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.getOutputStream().write((key + 41429).getBytes("UTF-8"));
            // Only the first line of the reply is taken as the version string.
            String version = new BufferedReader(new InputStreamReader(con.getInputStream())).readLine();
            if (version == null) throw new IOException("No version in the answer");

            // Plain string comparison with plugin.yml's version, so any difference, even a lower
            // remote number, counts as outdated.
            if (!version.equals(pdfFile.getVersion())) {
                getServer().getConsoleSender().sendMessage(ChatColor.YELLOW + "WARN: You do not have the most updated version of RandomTeleportPro");
                getServer().getConsoleSender().sendMessage(ChatColor.YELLOW + "WARN: Latest version: " + version);
                latestVersion = false;
                joinVersion = version;
            } else {
                getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "You are running the latest version of RandomTeleportPro");
                latestVersion = true;
            }
        } catch (IOException ex) {
            getServer().getConsoleSender().sendMessage(ChatColor.RED + "ERROR: Could not make connection to SpigotMC.org");
            ex.printStackTrace();
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        PluginDescriptionFile pdfFile = this.getDescription();
        Player p = e.getPlayer();

        // Only operators are told, and only after a successful check that found a different
        // version.
        if (p.isOp() && !latestVersion && joinVersion != null) {
            p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eRandomTeleportPro &8» &aAn update for RandomTeleportPro is available"));
            p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eRandomTeleportPro &8» &7Current version: &6v" + pdfFile.getVersion()));
            p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eRandomTeleportPro &8» &7New version: &6v" + joinVersion));
        }
    }

    private void sendStart(){
        PluginDescriptionFile pdfFile = this.getDescription();
        Bukkit.getConsoleSender().sendMessage("");
        Bukkit.getConsoleSender().sendMessage(ChatColor.GRAY + "=========> " + ChatColor.YELLOW + "RandomTeleport Pro" + ChatColor.GRAY + " <=========");
        Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "RandomTeleport Pro");
        Bukkit.getConsoleSender().sendMessage(ChatColor.GRAY + "Made By " + ChatColor.RED + "ExampleAuthor");
        Bukkit.getConsoleSender().sendMessage(ChatColor.GRAY + "Version " + ChatColor.RED + pdfFile.getVersion());
        Bukkit.getConsoleSender().sendMessage(ChatColor.GRAY + "=========> " + ChatColor.YELLOW + "RandomTeleport Pro" + ChatColor.GRAY + " <=========");
        Bukkit.getConsoleSender().sendMessage("");
    }

    public void titleSend(Player p){
        // The config value is compared as text, so "TRUE" or "true" both enable the title.
        if(getConfig().getString("Title.Enabled").equalsIgnoreCase("true")){
            p.sendTitle(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Title.Main_Title")),ChatColor.translateAlternateColorCodes('&', getConfig().getString("Title.Sub_Title")));
        }
    }

    public void soundSend(Player p){
        if(getConfig().getString("Sound.Enabled").equalsIgnoreCase("true")) {
            // Volume and pitch are both passed as 50.
            p.playSound(p.getLocation(), Sound.valueOf(soundName), 50, 50);
        }
    }

    /**
     * Returns true and messages the player while the cooldown is running; it only reads the map,
     * and onCommand records the new time itself. Example: stored 1,000,000,000 ms gives 1,000,000
     * s, plus Cooldown 30 gives 1,000,030; now at 1,000,010,500 ms gives 1,000,010 s, so 20
     * seconds are left.
     */
    public boolean cooldownCheck(Player player) {
        int cooldownTime = getConfig().getInt("Cooldown");

        if (cooldown.containsKey(player.getName())) {
            // Both times are cut to whole seconds before subtracting, so the shown count can be
            // off by up to one second.
            long secondsLeft = ((cooldown.get(player.getName()) / 1000) + cooldownTime) - (System.currentTimeMillis() / 1000);
            if (secondsLeft > 0) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Messages.Cooldown").replace("%prefix%", getConfig().getString("Messages.Prefix")).replace("%time%", String.valueOf(secondsLeft))));
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        // Returns false for any other command name routed here.
        if(cmd.getName().equalsIgnoreCase("randomtp")) {
            // Console may still use the subcommands, which are handled further down.
            if(args.length == 0 && !(sender instanceof Player)){
                sender.sendMessage(ChatColor.RED + "Console cannot teleport. You can use /rtp reload, /rtp help and /rtp tp");
                return true;
            }
            if(args.length == 0 && sender instanceof Player) {
                Player player = (Player)sender;
                if(!player.hasPermission("randomtp.tp")){
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Messages.noPerm").replace("%prefix%", getConfig().getString("Messages.Prefix"))));
                    return true;
                }
                // Tests the world the player is standing in now, by its exact name.
                if (getConfig().getStringList("disabled-worlds").contains(player.getWorld().getName())) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Messages.disabledWorld").replace("%prefix%", getConfig().getString("Messages.Prefix"))));
                    return true;
                }
                if (!player.hasPermission("randomtp.cooldown.bypass")) {
                    if (cooldownCheck(player)) return true;
                }
                // Withdraws Command_Cost through Vault by player name; a failed transaction, for
                // example from lack of funds, stops the teleport.
                if (commandCostEnabled) {
                    int cost = getConfig().getInt("Command_Cost");
                    EconomyResponse r = econ.withdrawPlayer(player.getName(), cost);
                    if (!r.transactionSuccess()) {
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Messages.noFunds").replace("%prefix%", getConfig().getString("Messages.Prefix")).replace("%cost%", String.valueOf(cost))));
                        return true;
                    }
                }
                // Recorded only after every check and the payment pass, so a refused attempt
                // leaves the old timer untouched.
                cooldown.put(player.getName(), System.currentTimeMillis());

                Location originalLocation = player.getLocation();

                Random random = new Random();

                Location teleportLocation = null;
                int range = getConfig().getInt("Range");
                // Range must be positive because Random.nextInt rejects zero or negative bounds;
                // with Range 1000 x falls in 1 to 1000, so only positive coordinates are chosen.
                int x = random.nextInt(range) + 1;

                // The scan starts at 254, or at 80 in a world named world_nether.
                int y = 254;
                if (player.getWorld().getName().equalsIgnoreCase("world_nether")) {
                    y = 80;
                }

                int z = random.nextInt(range) + 1;

                // Scan downward from the start height until a non-air block is found, or the world's floor is passed
                boolean isOnLand = false;
                // Stops at the first non-air block; if the whole column is air, the loop ends with
                // teleportLocation left at y 0.
                while(!isOnLand && y >= 0){
                    teleportLocation = new Location(player.getWorld(), x, y, z);
                    if(teleportLocation.getBlock().getType() != Material.AIR){
                        isOnLand = true;
                    }else {
                        y = y - 1;
                    }
                }
                // In the nether world the scanned block is kept; elsewhere the column's highest
                // block replaces it. Two blocks are then added, for example ground at 64 becomes
                // 66.
                teleportLocation = (player.getWorld().getName().equalsIgnoreCase("world_nether") ? teleportLocation.getBlock() : player.getWorld().getHighestBlockAt(teleportLocation)).getLocation().add(0.0, 2.0, 0.0);

                // Adds three more, so the player lands five blocks above the chosen block, 69 in
                // the example above.
                player.teleport(new Location(player.getWorld(), teleportLocation.getX(), teleportLocation.getY() + 3, teleportLocation.getZ()));
                // Measured from the point before the extra three, between two locations in the
                // same world.
                int blocks = (int) teleportLocation.distance(originalLocation);
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Messages.Teleported").replace("%prefix%", getConfig().getString("Messages.Prefix")).replace("%blocks%", String.valueOf(blocks))));
                soundSend(player);
                titleSend(player);
                return true;
            }else if(args[0].equalsIgnoreCase("help")){
                PluginDescriptionFile pdfFile = this.getDescription();
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8&m+----------***----------+"));
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eRandomTeleportPro &fv" + pdfFile.getVersion() + " &eBy ExampleAuthor"));
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8&m+----------***----------+"));
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&',  "&eRandomTeleportPro &8» &a/randomtp  &7- &fTeleport randomly"));
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&',  "&eRandomTeleportPro &8» &a/randomtp help &7- &fDisplay this help message"));
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&',  "&eRandomTeleportPro &8» &a/randomtp reload &7- &fReload the plugin"));
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&',  "&eRandomTeleportPro &8» &a/randomtp tp <player> <world> &7- &fRandomly teleport a player in a specified world"));
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&',  "&8&m+----------***----------+"));
                return true;
            }else if (args[0].equalsIgnoreCase("reload")) {
                // Both branches return, so reload never falls into the checks below.
                if (sender.hasPermission("randomtp.reload")) {
                    reloadConfig();
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Messages.configReload").replace("%prefix%", getConfig().getString("Messages.Prefix"))));
                    return true;
                }else if (!sender.hasPermission("randomtp.reload")) {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Messages.noPerm").replace("%prefix%", getConfig().getString("Messages.Prefix"))));
                    return true;
                }
            }if (args.length > 0) {
                if (args[0].equalsIgnoreCase("tp")) {
                    if (!sender.hasPermission("randomtp.tp.others")) {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Messages.noPerm").replace("%prefix%", getConfig().getString("Messages.Prefix"))));
                        return true;
                    }
                    // Needs at least a player name and a world name after tp.
                    if (args.length == 1) {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Messages.tpInvalidArguments").replace("%prefix%", getConfig().getString("Messages.Prefix"))));
                        return true;
                    }
                    // Looks the player up among those online; an offline name yields null.
                    Player player = Bukkit.getPlayer(args[1]);
                    if (player == null) {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Messages.playerInvalid").replace("%prefix%", getConfig().getString("Messages.Prefix")).replace("%player%", args[1])));
                        return true;
                    }
                    if (args.length == 2) {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Messages.tpInvalidArguments").replace("%prefix%", getConfig().getString("Messages.Prefix"))));
                        return true;
                    }
                    World world = getServer().getWorld(args[2]);
                    if (world == null) {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Messages.worldInvalid").replace("%prefix%", getConfig().getString("Messages.Prefix"))));
                        return true;
                    }
                    // Checks the world name as typed, and tells both the sender and the target
                    // player that the teleport was refused.
                    if (getConfig().getStringList("disabled-worlds").contains(args[2])) {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Messages.worldDisabled").replace("%prefix%", getConfig().getString("Messages.Prefix"))));
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Messages.unableTeleport").replace("%prefix%", getConfig().getString("Messages.Prefix"))));
                        return true;
                    }
                    // Same coordinate search as the self-teleport, run in the target world with no
                    // cooldown or cost applied.
                    Location originalLocation = player.getLocation();
                    Random random = new Random();
                    Location teleportLocation = null;
                    int range = getConfig().getInt("Range");
                    int x = random.nextInt(range) + 1;
                    int y = 254;
                    if (world.getName().equalsIgnoreCase("world_nether")) {
                        y = 80;
                    }

                    int z = random.nextInt(range) + 1;

                    // Scan downward from the start height until a non-air block is found, or the world's floor is passed
                    boolean isOnLand = false;
                    while (!isOnLand && y >= 0) {
                        teleportLocation = new Location(world, x, y, z);
                        if (teleportLocation.getBlock().getType() != Material.AIR) {
                            isOnLand = true;
                        } else {
                            y = y - 1;
                        }
                    }
                    teleportLocation = (world.getName().equalsIgnoreCase("world_nether") ? teleportLocation.getBlock() : world.getHighestBlockAt(teleportLocation)).getLocation().add(0.0, 2.0, 0.0);

                    player.teleport(new Location(world, teleportLocation.getX(), teleportLocation.getY() + 3, teleportLocation.getZ()));
                    // Location.distance throws for locations in different worlds, so distance is
                    // reported only when the player stays in the same world.
                    if (originalLocation.getWorld() == world) {
                        int blocks = (int) teleportLocation.distance(originalLocation);
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Messages.Teleported").replace("%prefix%", getConfig().getString("Messages.Prefix")).replace("%blocks%", String.valueOf(blocks))));
                    } else {
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Messages.TeleportedOtherWorld").replace("%prefix%", getConfig().getString("Messages.Prefix"))));
                    }
                    soundSend(player);
                    titleSend(player);
                    return false;
                }
                // Any first argument other than help, reload or tp ends here.
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Messages.invalidArguments").replace("%prefix%", getConfig().getString("Messages.Prefix"))));
                return true;
            }
        }
        // A false result makes Bukkit show the command's registered usage text.
        return false;
    }
}
