// Stand-in for the game engine's native side: Java access to the JNI stand-in library
// (stubs/native/c2s_native.c, built by scripts/native.sh) that records the legacy module's native calls.
package c2snative;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class NativeRecorder {
	private static boolean loaded = false;

	private NativeRecorder() {
	}

	/**
	 * Loads the library as the engine would before creating the module's objects: from the path in
	 * the system property c2s.native.lib, else libc2snative from java.library.path. A copy is loaded,
	 * so that each class loader (each Robolectric sandbox) gets a library of its own.
	 */
	public static synchronized void load() throws IOException {
		if (loaded) {
			return;
		}
		String path = System.getProperty("c2s.native.lib");
		if (path == null) {
			for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
				File candidate = new File(dir, System.mapLibraryName("c2snative"));
				if (candidate.isFile()) {
					path = candidate.getPath();
					break;
				}
			}
		}
		if (path == null) {
			System.loadLibrary("c2snative");
		} else {
			File copy = File.createTempFile("c2snative", ".so");
			copy.deleteOnExit();
			try (InputStream in = Files.newInputStream(new File(path).toPath())) {
				Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			System.load(copy.getAbsolutePath());
		}
		loaded = true;
	}

	/** The calls recorded since the last take, one per line ("Class.method(name=value, ...)"). */
	public static native String take();
}
