/*
 * Wraps another configuration source so lookups pass straight through to it, while a reload first
 * reloads the wrapped source when it supports reloading and then publishes a
 * RefreshApplicationEvent through the Spring context. Spring supplies that context through
 * setApplicationContext, which must have run before reload is called.
 */
package la.renzhen.rtpt.config.source;

import java.util.Map;

import la.renzhen.rtpt.config.ConfigurationSource;
import la.renzhen.rtpt.config.Reloadable;
import la.renzhen.rtpt.spring.events.RefreshApplicationEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 适配spring的应用事件，当配置变更时，及时刷新spring容器
 *
 */
public class SpringConfigurationSource implements Reloadable , ConfigurationSource,ApplicationContextAware {

	private static final Logger log = LoggerFactory.getLogger(SpringConfigurationSource.class);

	ApplicationContext applicationContext;

	ConfigurationSource configurationSource;

	public SpringConfigurationSource(ConfigurationSource sources) {

		this.configurationSource = sources;

	}

	@Override
	public void reload() {
		// Only a wrapped source that is itself Reloadable is reloaded; any other source is left as
		// it is, but the refresh event is still published.
		if (configurationSource instanceof Reloadable) {
			((Reloadable) configurationSource).reload();
		}
		log.info("reload configuration");
		this.applicationContext.publishEvent(new RefreshApplicationEvent(this));
	}


	@Override
	public Map<String, String> loadAll(String environment, String prefix) {
		return configurationSource.loadAll(environment,prefix);
	}

	@Override
	public String get(String environment, String key) {
		return configurationSource.get(environment,key);
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	public ConfigurationSource getConfigurationSource() {
		return configurationSource;
	}
}
