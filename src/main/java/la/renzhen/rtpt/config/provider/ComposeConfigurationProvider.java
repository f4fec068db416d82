/*
 * Builds a JDK dynamic proxy for a configuration interface, so each interface call reads one key
 * from the source and converts the text to the method's return type. Nothing is cached here: every
 * call goes to the given source, so how fresh values are depends on that source, for example a
 * cache.
 */
package la.renzhen.rtpt.config.provider;

import java.lang.reflect.Proxy;

import la.renzhen.rtpt.config.ConfigurationProvider;
import la.renzhen.rtpt.config.ConfigurationSource;

import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.util.StringUtils;

/**
 * 以 JDK 代理实现配置接口：每次调用方法时按 {prefix}.{methodName} 读取配置
 */
public class ComposeConfigurationProvider implements ConfigurationProvider {

	private final ConfigurationSource source;
	private final String environment;
	private final String prefix;

	public ComposeConfigurationProvider(ConfigurationSource source, String environment, String prefix) {
		this.source = source;
		this.environment = environment;
		this.prefix = prefix;
	}

	@Override
	public Object invoke(Class<?> configurationClass) {
		// The interface's own class loader is used so the proxy class sees the same interface type
		// as its callers.
		return Proxy.newProxyInstance(configurationClass.getClassLoader(), new Class<?>[]{configurationClass}, (proxy, method, args) -> {
			if (method.getDeclaringClass() == Object.class) {
				// toString, equals and hashCode are answered by the proxy itself
				String name = method.getName();
				// equals compares proxy identity, hashCode is the identity hash, and any other
				// Object method, toString included, returns the interface name.
				return name.equals("equals") ? proxy == args[0] : name.equals("hashCode") ? System.identityHashCode(proxy) : configurationClass.getName();
			}
			// With prefix app, a call to limit() reads app.limit; a null, empty or blank prefix
			// reads just limit.
			String key = StringUtils.hasText(prefix) ? prefix + "." + method.getName() : method.getName();
			String value = source.get(environment, key);
			// A missing key gives null, and for a primitive return type such as int the proxy then
			// throws NullPointerException. Otherwise the shared conversion service turns text such
			// as 42 into Integer 42, and throws if the text cannot be converted.
			return value == null ? null : DefaultConversionService.getSharedInstance().convert(value, method.getReturnType());
		});
	}
}
