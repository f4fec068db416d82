/*
 * Keeps a snapshot of one environment and prefix from a backing source, replaced whole on each
 * reload, and answers reads from memory only. Until the first reload it is empty.
 */
package la.renzhen.rtpt.config.source;

import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import la.renzhen.rtpt.config.ConfigurationSource;
import la.renzhen.rtpt.config.Reloadable;

/**
 * 缓存一个环境、一个前缀下的配置，reload 时整体替换
 */
public class CachedConfigurationSource implements ConfigurationSource, Reloadable {

	private final String environment;
	private final String prefix;
	private final ConfigurationSource source;
	/**
	 * volatile so readers on other threads see the new map right after a reload; the map is
	 * swapped, never edited.
	 */
	private volatile Map<String, String> cache = Collections.emptyMap();

	public CachedConfigurationSource(String environment, String prefix, ConfigurationSource source) {
		this.environment = environment;
		this.prefix = prefix;
		this.source = source;
	}

	@Override
	public void reload() {
		cache = source.loadAll(environment, prefix);
	}

	@Override
	public Map<String, String> loadAll(String environment, String prefix) {
		// The environment argument is ignored; only cached keys starting with the given prefix are
		// copied into a new map.
		return cache.entrySet().stream().filter(e -> e.getKey().startsWith(prefix))
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
	}

	@Override
	public String get(String environment, String key) {
		// The environment is ignored here too; a key outside the cached prefix gives null.
		return cache.get(key);
	}
}
