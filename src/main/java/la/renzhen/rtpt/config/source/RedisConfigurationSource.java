/*
 * Reads configuration from one Redis hash per environment, named module:environment, with each
 * field a key.
 */
package la.renzhen.rtpt.config.source;

import java.util.Map;
import java.util.stream.Collectors;

import la.renzhen.rtpt.config.ConfigurationSource;

import redis.clients.jedis.Jedis;

/**
 * Redis 配置源，每个环境一个 hash：{module}:{environment}
 */
public class RedisConfigurationSource implements ConfigurationSource {

	private final String module;
	/**
	 * A single Jedis connection must not be used by two threads at once, so both methods are
	 * synchronized on this source.
	 */
	private final Jedis jedis;

	public RedisConfigurationSource(String module, Jedis jedis) {
		this.module = module;
		this.jedis = jedis;
	}

	@Override
	public synchronized Map<String, String> loadAll(String environment, String prefix) {
		// The whole hash is fetched and filtered here by prefix, e.g. prefix t. keeps t.redis and
		// drops fields not starting with t.
		return jedis.hgetAll(module + ":" + environment).entrySet().stream().filter(e -> e.getKey().startsWith(prefix))
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
	}

	@Override
	public synchronized String get(String environment, String key) {
		return jedis.hget(module + ":" + environment, key);
	}
}
