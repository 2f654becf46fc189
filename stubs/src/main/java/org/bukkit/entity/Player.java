// Stand-in for Bukkit's Player: prints what the player gets and where it is teleported.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

    private final Server server;
    private final String name;
    private final boolean op;
    private final Set<String> permissions = new HashSet<>();
    private Location location;

    public Player(Server server, String name, boolean op, Location location) {
        this.server = server;
        this.name = name;
        this.op = op;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location;
    }

    public boolean teleport(Location to) {
        location = to;
        server.print("[" + name + "] teleported to " + to.getWorld().getName() + " " + (int) to.getX() + " " + (int) to.getY() + " " + (int) to.getZ());
        return true;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    public void sendTitle(String title, String subtitle) {
        server.print("[" + name + "] title: " + title + " / " + subtitle);
    }

    /**
     * Ignores location, volume and pitch and only prints the sound.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("[" + name + "] sound: " + sound);
    }

    public boolean isOp() {
        return op;
    }

    public void addPermission(String node) {
        permissions.add(node);
    }

    @Override
    public boolean hasPermission(String node) {
        // An op holds every node here, while in Bukkit an op lacks nodes that default to false.
        return op || permissions.contains(node);
    }

    public boolean performCommand(String command) {
        return server.dispatch(this, command);
    }
}
