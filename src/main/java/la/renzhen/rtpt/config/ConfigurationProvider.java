/*
 * Turns an interface type into an object implementing it; callers cast the Object result.
 */
package la.renzhen.rtpt.config;

/**
 * 根据配置接口生成配置对象
 */
public interface ConfigurationProvider {

	Object invoke(Class<?> configurationClass);
}
