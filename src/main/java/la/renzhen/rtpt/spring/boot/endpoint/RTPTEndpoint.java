/*
 * Exposes, as the actuator endpoint with id rtpt, the merged configuration for one environment and
 * prefix, read from a SpringConfigurationSource fixed at construction. reload asks that source to
 * reload and then returns a fresh read.
 */
package la.renzhen.rtpt.spring.boot.endpoint;

import java.util.Map;

import la.renzhen.rtpt.config.source.SpringConfigurationSource;

import org.springframework.boot.actuate.endpoint.AbstractEndpoint;

/**
 * actuator 端点 rtpt：当前环境、前缀下合并后的全部配置
 */
public class RTPTEndpoint extends AbstractEndpoint<Map<String, String>> {

    private final SpringConfigurationSource source;
    private final String environment;
    private final String prefix;

    public RTPTEndpoint(SpringConfigurationSource source, String environment, String prefix) {
        super("rtpt");
        this.source = source;
        this.environment = environment;
        this.prefix = prefix;
    }

    @Override
    public Map<String, String> invoke() {
        return source.loadAll(environment, prefix);
    }

    /**
     * 重新加载配置（并发布刷新事件），返回重新加载后的配置
     */
    public Map<String, String> reload() {
        // The reload runs before the read, so the returned map already holds the new values.
        source.reload();
        return invoke();
    }
}
