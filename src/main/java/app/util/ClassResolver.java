package app.util;

/** Hands AppUtils the class that opens an asset; see ModuleLoader. */
public final class ClassResolver {
	private ClassResolver() {
	}

	public static Object resolve(int a, char b, int c) {
		return ModuleLoader.class;
	}
}
