package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Bukkit API: enables and disables plugins and hands each event to every
 * @EventHandler method of their listeners whose parameter type takes it.
 */
public class PluginManager {

	private final Map<Listener, JavaPlugin> listeners = new LinkedHashMap<>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.put(listener, plugin);
	}

	public void enablePlugin(JavaPlugin plugin) {
		plugin.onEnable();
	}

	/** Disables the plugin and drops its listeners. */
	public void disablePlugin(JavaPlugin plugin) {
		plugin.onDisable();
		listeners.values().removeIf(p -> p == plugin);
	}

	public void callEvent(Event event) throws InvocationTargetException, IllegalAccessException {
		for (Listener listener : listeners.keySet()) {
			for (Method m : listener.getClass().getDeclaredMethods()) {
				if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1
						&& m.getParameterTypes()[0].isInstance(event)) {
					m.setAccessible(true);
					m.invoke(listener, event);
				}
			}
		}
	}
}
