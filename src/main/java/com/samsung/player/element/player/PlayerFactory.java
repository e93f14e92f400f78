package com.samsung.player.element.player;

import android.content.Context;

import com.samsung.player.element.prop.ElementProperties;

import java.util.EnumMap;
import java.util.Map;

import app.util.AppLog;

/**
 * Builds players of the types that have registered their class.
 */
public final class PlayerFactory {

	private static final Map<PlayerType, Class<? extends ElementPlayer>> PLAYERS =
			new EnumMap<PlayerType, Class<? extends ElementPlayer>>(PlayerType.class);

	private PlayerFactory() {
	}

	static synchronized void registerPlayer(PlayerType type, Class<? extends ElementPlayer> playerClass) {
		PLAYERS.put(type, playerClass);
	}

	/**
	 * Builds a player through its class's constructPlayer; null when no class has registered the
	 * type or the player cannot be built.
	 */
	public static synchronized ElementPlayer createPlayer(PlayerType type, ElementProperties properties,
			Context context, String eventId) {
		Class<? extends ElementPlayer> playerClass = PLAYERS.get(type);
		if (playerClass == null) {
			AppLog.log("PlayerFactory.createPlayer() :: no player registered for " + type);
			return null;
		}
		try {
			return (ElementPlayer) playerClass.getDeclaredMethod("constructPlayer", ElementProperties.class,
					Context.class, String.class).invoke(null, properties, context, eventId);
		} catch (ReflectiveOperationException e) {
			AppLog.logError(e);
			return null;
		}
	}
}
