// Stand-in for Vault's Economy: a small in-memory economy, one balance per player name.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

/**
 * Vault's Economy is an interface, not a class.
 */
public class Economy {

    private final Map<String, Double> balances = new HashMap<>();

    public EconomyResponse depositPlayer(String playerName, double amount) {
        balances.merge(playerName, amount, Double::sum);
        return new EconomyResponse(true);
    }

    // Succeeds only when the balance covers the amount, and then takes it off
    public EconomyResponse withdrawPlayer(String playerName, double amount) {
        double balance = balances.getOrDefault(playerName, 0.0);
        if (amount > balance) {
            return new EconomyResponse(false);
        }
        balances.put(playerName, balance - amount);
        return new EconomyResponse(true);
    }
}
