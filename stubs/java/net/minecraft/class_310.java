/* Stand-in for Minecraft (not available here): MinecraftClient, with only what the mod uses. */
package net.minecraft;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.GameClassLoader;

public class class_310 {
    private static class_310 instance;

    public final File field_1697;
    public class_746 field_1724;
    public class_638 field_1687;
    private final class_320 session;
    /** The client thread: the one that built the client. */
    private final Thread thread = Thread.currentThread();
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();

    /** Builds the client and, as Fabric does while it is built, runs every mod's client entrypoint. */
    public class_310(File runDirectory, class_320 session) {
        instance = this;
        this.field_1697 = runDirectory;
        this.session = session;
        for (ClientModInitializer mod : GameClassLoader.getEntrypoints("client", ClientModInitializer.class)) {
            mod.onInitializeClient();
        }
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_320 method_1548() {
        return session;
    }

    /** Runs task on the client thread: at once when called there, else when that thread next runs its tasks. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) task.run();
        else tasks.add(task);
    }

    /** On the client thread: runs the tasks handed in, waiting up to timeoutMs for the first. */
    public void runTasks(long timeoutMs) throws InterruptedException {
        for (Runnable task = tasks.poll(timeoutMs, TimeUnit.MILLISECONDS); task != null; task = tasks.poll()) {
            task.run();
        }
    }
}
