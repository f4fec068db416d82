/*
 * Loads a resource at registration, then reloads it every period on one shared daemon thread.
 */
package la.renzhen.rtpt.config.reload;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import la.renzhen.rtpt.config.ReloadStrategy;
import la.renzhen.rtpt.config.Reloadable;

/**
 * 注册时立即加载，之后按周期在守护线程中重新加载
 */
public class PeriodicalReloadStrategy implements ReloadStrategy {

	private final long duration;
	private final TimeUnit unit;
	/**
	 * All registered resources share this one thread, so a slow reload delays the rest; as a
	 * daemon it does not keep the JVM alive.
	 */
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
		Thread thread = new Thread(runnable, "rtpt-reload");
		thread.setDaemon(true);
		return thread;
	});

	public PeriodicalReloadStrategy(long duration, TimeUnit unit) {
		this.duration = duration;
		this.unit = unit;
	}

	@Override
	public void register(Reloadable resource) {
		resource.reload();
		// With 1 SECONDS, loads happen at 0s, 1s, 2s and so on. A non-positive duration makes
		// scheduleAtFixedRate throw IllegalArgumentException, and a reload that throws stops later
		// runs for that resource.
		executor.scheduleAtFixedRate(resource::reload, duration, duration, unit);
	}
}
