/*
 * Reloads a resource once, synchronously, when it is registered; later changes need an explicit
 * reload.
 */
package la.renzhen.rtpt.config.reload;

import la.renzhen.rtpt.config.ReloadStrategy;
import la.renzhen.rtpt.config.Reloadable;

/**
 * 注册时立即加载一次
 */
public class ImmediateReloadStrategy implements ReloadStrategy {

	@Override
	public void register(Reloadable resource) {
		resource.reload();
	}
}
