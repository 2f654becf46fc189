/*
 * Bukkit calls the one handler here for every player interaction once this class is registered as
 * a listener. The handler narrows that down to right-clicked signs and passes the player on to the
 * command.
 */
package me.lewis.randomtp.Listeners;

import org.bukkit.block.Sign;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public class Signs implements Listener {

    // A right-click on a [RandomTP] sign runs /randomtp, with all of its rules
    @EventHandler
    public void onSignClick(PlayerInteractEvent e) {
        if (e.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        if (!(e.getClickedBlock().getState() instanceof Sign)) return;

        Sign sign = (Sign) e.getClickedBlock().getState();

        if (sign.getLine(0).equalsIgnoreCase("[RandomTP]")) {
            e.getPlayer().performCommand("randomtp");
        }
    }
}
