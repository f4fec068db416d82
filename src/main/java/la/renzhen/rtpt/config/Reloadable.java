/*
 * One callback that strategies invoke to refresh a resource's state, such as a cache.
 */
package la.renzhen.rtpt.config;

/**
 * 可重新加载的资源
 */
public interface Reloadable {

	void reload();
}
