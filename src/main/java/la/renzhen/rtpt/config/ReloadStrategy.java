/*
 * Given a Reloadable, each strategy decides when and how often its reload runs.
 */
package la.renzhen.rtpt.config;

/**
 * 刷新策略：决定何时重新加载注册的资源
 */
public interface ReloadStrategy {

	void register(Reloadable resource);
}
