/*
 * Plugin entry point. On enable it stores itself as the static instance, looks up a Vault economy,
 * writes the default config, prints a startup banner and asks the update URL for the newest
 * version. It then registers itself, PlayerJoin and Signs as listeners and RandomTeleport as the
 * randomtp executor. Other classes reach the economy, cost switch, cooldown map and update result
 * through getInstance(), so onEnable must fill these shared fields before commands or joins use
 * them.
 */
package me.lewis.randomtp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import me.lewis.randomtp.Commands.RandomTeleport;
import me.lewis.randomtp.Listeners.PlayerJoin;
import me.lewis.randomtp.Listeners.Signs;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

    /**
     * Map from string keys to long values, held on the single plugin instance so it lasts while
     * the plugin stays enabled and other classes can reach it through getInstance().
     */
    public HashMap<String, Long> cooldown = new HashMap<>();

    /**
     * Assigned by setupEconomy; it stays null when Vault or an economy provider is absent.
     */
    public Economy econ = null;

    /**
     * Defaults to false and becomes true only when versionCheck gets a reply equal to the running
     * version.
     */
    public boolean latestVersion;

    public boolean commandCostEnabled;

    /**
     * Returns null until onEnable has run.
     */
    public static Main getInstance() {
        return instance;
    }

    private static Main instance;

    /**
     * Newest version reported by the update check; it stays null when versions match or the check
     * fails, and PlayerJoin reads null as nothing to announce.
     */
    public String joinVersion = null;

    /**
     * Form-encoded request body prefix; versionCheck appends the resource number after it.
     */
    private String key = "key=YOUR_SPIGOT_API_KEY&resource=";

    @Override
    public void onEnable() {
        // Set first so the listeners and command registered below can rely on getInstance().
        instance = this;

        commandCostEnabled = true;

        // Without an economy provider the cost feature is switched off, so the command never calls
        // econ.
        if (!setupEconomy() ) {
            getLogger().severe(String.format("Vault has not been detected! The command cost feature will not work!", getDescription().getName()));
            commandCostEnabled = false;
        }

        // Must run before versionCheck, which reads Update_Url from the config.
        saveDefaultConfig();

        sendStart();

        versionCheck();

        setupEconomy();

        getServer().getPluginManager().registerEvents(this, this);
        getServer().getPluginManager().registerEvents(new PlayerJoin(), this);
        getServer().getPluginManager().registerEvents(new Signs(), this);


        getCommand("randomtp").setExecutor(new RandomTeleport());

    }

    /**
     * Returns true only when the Vault plugin is loaded, an Economy service is registered and its
     * provider is non-null; econ is assigned as a side effect.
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

    // Asks Spigot for the latest published version of this resource and compares it with the running one
    public void versionCheck () {
        // The request is a POST whose body is the key string plus the resource number, and only
        // the first line of the reply is read as the version.
        try {

            PluginDescriptionFile pdfFile = getDescription();

            HttpURLConnection con = (HttpURLConnection) new URL(getConfig().getString("Update_Url")).openConnection();

            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.getOutputStream().write((key + "41429").getBytes("UTF-8"));

            String version = new BufferedReader(new InputStreamReader(con.getInputStream())).readLine();
            if(version == null) throw new IOException("No version in the answer");

            // Any difference counts as an update, not only a higher number: running 1.2 with a
            // reply of 1.3 logs two warnings and sets joinVersion to "1.3".
            if(!version.equals(pdfFile.getVersion())) {
                getServer().getConsoleSender().sendMessage(ChatColor.YELLOW + "WARN: You do not have the most updated version of RandomTeleportPro");
                getServer().getConsoleSender().sendMessage(ChatColor.YELLOW + "WARN: Latest version: " + version);

                latestVersion = false;
                joinVersion = version;

            }else{
                getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "You are running the latest version of RandomTeleportPro");

                latestVersion = true;

            }
        } catch (IOException e) {
            // Any IOException, including a reply with no line, leaves latestVersion false and
            // joinVersion null.
            getServer().getConsoleSender().sendMessage(ChatColor.RED + "ERROR: Could not make connection to Spigot");
            e.printStackTrace();
        }

    }

    /**
     * Prints a console banner that shows the version from plugin.yml.
     */
    private void sendStart() {
        PluginDescriptionFile pdfFile = getDescription();

        Bukkit.getConsoleSender().sendMessage("");
        Bukkit.getConsoleSender().sendMessage(ChatColor.GRAY + "=========> " + ChatColor.YELLOW + "RandomTeleport Pro" + ChatColor.GRAY + " <=========");
        Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "RandomTeleport Pro");
        Bukkit.getConsoleSender().sendMessage(ChatColor.GRAY + "Made By " + ChatColor.RED + "PluginAuthor");
        Bukkit.getConsoleSender().sendMessage(ChatColor.GRAY + "Version " + ChatColor.RED + pdfFile.getVersion());
        Bukkit.getConsoleSender().sendMessage(ChatColor.GRAY + "=========> " + ChatColor.YELLOW + "RandomTeleport Pro" + ChatColor.GRAY + " <=========");
        Bukkit.getConsoleSender().sendMessage("");


    }
}
