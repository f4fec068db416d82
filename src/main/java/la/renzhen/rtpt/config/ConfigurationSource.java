package la.renzhen.rtpt.config;

import java.util.Map;

/**
 * 配置源：按环境读取配置，key 为全名
 */
public interface ConfigurationSource {

	/**
	 * 该环境下全名以 prefix 开头的全部配置
	 */
	Map<String, String> loadAll(String environment, String prefix);

	/**
	 * 单个配置值，没有时为 null
	 */
	String get(String environment, String key);
}
