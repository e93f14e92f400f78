package app.util;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Hands the asset readers the class that opens an asset (static method "\u0971"(AssetManager,
 * String)). The arguments select nothing here: this class is that opener for every call.
 */
public final class ModuleLoader {
	private ModuleLoader() {
	}

	public static Object invokeObjectMethod(int a, char b, int c) {
		return ModuleLoader.class;
	}

	public static Object loadClass(int a, char b, int c) {
		return ModuleLoader.class;
	}

	/** Opens the asset through the AssetManager it is given. */
	public static InputStream \u0971(AssetManager assets, String path) throws IOException {
		return assets.open(path);
	}
}
