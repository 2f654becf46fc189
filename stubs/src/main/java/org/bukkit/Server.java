// Stand-in for a Bukkit server: three worlds, a Vault economy, plugin loading and a console read from standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

    private final File folder;
    private final Consumer<String> out;
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final List<PluginCommand> commands = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final Economy economy = new Economy();

    public Server(File folder, boolean vault, Consumer<String> out) {
        this.folder = folder;
        this.out = out;
        for (String name : new String[] {"world", "world_nether", "world_the_end"}) {
            worlds.put(name, new World(name));
        }
        if (vault) {
            pluginManager.addPlugin("Vault", new Plugin() { });
            servicesManager.register(Economy.class, economy);
        }
        // Each new Server overwrites the static one, whereas Bukkit's setServer throws once a
        // server is already set.
        Bukkit.server = this;
    }

    // java -jar <this jar> [--no-vault] PLUGIN.jar ...: loads each plugin, then reads the console from standard input
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), !Arrays.asList(args).contains("--no-vault"), System.out::println);
        for (String arg : args) {
            if (!arg.startsWith("--")) {
                server.load(new URLClassLoader(new URL[] {new File(arg).toURI().toURL()}, Server.class.getClassLoader()));
            }
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.type(line);
        }
    }

    // Reads the plugin.yml that the loader holds, creates its main class and enables it
    public void load(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        for (Map.Entry<String, Map<String, Object>> command : description.getCommands().entrySet()) {
            @SuppressWarnings("unchecked")
            List<String> aliases = (List<String>) command.getValue().get("aliases");
            commands.add(new PluginCommand(command.getKey(), aliases));
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, loader, new File(folder, "plugins/" + description.getName()));
        pluginManager.addPlugin(description.getName(), plugin);
        // Only onEnable runs, right after loading, whereas Bukkit first calls onLoad on each
        // plugin.
        plugin.onEnable();
    }

    // One console line: join NAME [op], perm NAME NODE, money NAME AMOUNT, click NAME TEXT, /COMMAND, NAME /COMMAND
    public void type(String line) {
        String[] words = line.trim().split(" +", 3);
        boolean playerTypes = words.length > 1 && words[1].startsWith("/");
        Player player = words.length > 1 ? getPlayer(words[playerTypes ? 0 : 1]) : null;
        if (words[0].equals("join")) {
            player = new Player(this, words[1], words.length > 2 && words[2].equals("op"), new Location(worlds.get("world"), 0, 65, 0));
            players.put(words[1].toLowerCase(), player);
            pluginManager.callEvent(new PlayerJoinEvent(player));
        } else if (words[0].equals("money")) {
            economy.depositPlayer(words[1], Double.parseDouble(words[2]));
        } else if (line.startsWith("/")) {
            dispatch(console, line.substring(1));
        } else if (player == null) {
            print("Unknown command or player: " + line);
        } else if (words[0].equals("perm")) {
            player.addPermission(words[2]);
        } else if (words[0].equals("click")) {
            Location at = player.getLocation();
            Block sign = player.getWorld().setBlock((int) at.getX() + 1, (int) at.getY(), (int) at.getZ(), Material.OAK_SIGN, new Sign(words[2]));
            pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, sign));
        } else if (playerTypes) {
            dispatch(player, line.substring(line.indexOf('/') + 1));
        } else {
            print("Unknown command or player: " + line);
        }
    }

    // Runs the plugin command whose name or alias is the first word
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        PluginCommand command = getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command");
            return false;
        }
        // The executor is called at once, whereas Bukkit first checks the command's plugin.yml
        // permission and sends its usage text when onCommand returns false.
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public PluginCommand getCommand(String label) {
        for (PluginCommand command : commands) {
            if (command.getName().equalsIgnoreCase(label) || command.getAliases().stream().anyMatch(label::equalsIgnoreCase)) {
                return command;
            }
        }
        return null;
    }

    // Prints a console line with its colour codes dropped
    public void print(String message) {
        out.accept(message.replaceAll("\u00a7.", ""));
    }

    /**
     * Only a whole name matches here, in any case, whereas Bukkit's getPlayer also falls back to
     * the closest online name that starts with the given text.
     */
    public Player getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }
}
