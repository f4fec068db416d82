/*
 * Spring application event whose source is a ConfigurationSource, which it returns typed to
 * listeners.
 */
package la.renzhen.rtpt.spring.events;

import la.renzhen.rtpt.config.ConfigurationSource;

import org.springframework.context.ApplicationEvent;

public class RefreshApplicationEvent extends ApplicationEvent {

	public RefreshApplicationEvent(ConfigurationSource source) {
		super(source);
	}

	public ConfigurationSource getEventSource() {
		// The cast holds because the only constructor accepts a ConfigurationSource.
		return (ConfigurationSource) this.source;
	}
}
