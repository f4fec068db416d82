/*
 * Combines several sources into one view where later sources override earlier ones. loadAll merges
 * maps in list order; get searches from the end and returns the first non-null value.
 */
package la.renzhen.rtpt.config.source;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import la.renzhen.rtpt.config.ConfigurationSource;

/**
 * 合并多个配置源，列表中靠后的配置源优先
 */
public class MergeConfigurationSource implements ConfigurationSource {

	private final List<ConfigurationSource> sources;

	public MergeConfigurationSource(List<ConfigurationSource> sources) {
		// A null list acts as no sources: loadAll gives an empty map and get gives null.
		this.sources = sources == null ? Collections.emptyList() : sources;
	}

	@Override
	public Map<String, String> loadAll(String environment, String prefix) {
		// A LinkedHashMap keeps first-seen order: t.twice from the first source, overwritten by
		// the third, keeps its place but takes the third value.
		Map<String, String> merged = new LinkedHashMap<>();
		for (ConfigurationSource source : sources) {
			merged.putAll(source.loadAll(environment, prefix));
		}
		return merged;
	}

	@Override
	public String get(String environment, String key) {
		for (int i = sources.size() - 1; i >= 0; i--) {
			String value = sources.get(i).get(environment, key);
			if (value != null) {
				return value;
			}
		}
		return null;
	}
}
