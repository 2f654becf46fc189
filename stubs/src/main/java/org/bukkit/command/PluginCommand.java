// Stand-in for Bukkit's PluginCommand: a command that a plugin.yml declares, with its aliases and executor.
package org.bukkit.command;

import java.util.List;

public class PluginCommand extends Command {

    private final List<String> aliases;
    private CommandExecutor executor;

    public PluginCommand(String name, List<String> aliases) {
        super(name);
        this.aliases = aliases;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }
}
