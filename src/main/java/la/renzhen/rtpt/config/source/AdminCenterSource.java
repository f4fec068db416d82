/*
 * Reads configuration over HTTP from a config admin center, fetching a JSON object of keys and
 * values for an environment and prefix on every call. The selector supplies the base address and
 * may add interceptors to the template first.
 */
package la.renzhen.rtpt.config.source;

import java.util.Map;

import la.renzhen.rtpt.config.ConfigurationSource;
import la.renzhen.rtpt.config.source.template.RestTemplateSelector;
import la.renzhen.rtpt.spring.boot.RTPTProperties;

import org.springframework.web.client.RestTemplate;

/**
 * 配置中心（config admin）配置源，通过 HTTP 读取
 */
public class AdminCenterSource implements ConfigurationSource {

	private final RestTemplateSelector selector;
	/**
	 * One template per source, so interceptors the selector adds stay in place for later calls.
	 */
	private final RestTemplate template = new RestTemplate();

	public AdminCenterSource(RTPTProperties config, RestTemplateSelector selector) {
		this.selector = selector;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, String> loadAll(String environment, String prefix) {
		String base = selector.select(template);
		// URI variables are expanded and encoded, e.g. base/config/dev?prefix=app; a 4xx or 5xx
		// response raises the template's exception.
		return template.getForObject(base + "/config/{environment}?prefix={prefix}", Map.class, environment, prefix);
	}

	@Override
	public String get(String environment, String key) {
		// The key serves as the prefix and the exact key is picked, so asking for app.limit also
		// fetches app.limits.
		return loadAll(environment, key).get(key);
	}
}
