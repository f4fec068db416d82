/*
 * Holds the rtpt.* settings that Spring Boot binds from the environment, with nested groups for
 * Consul, Redis and the config admin center. Binding uses the setters with relaxed names, so
 * rtpt.refresh-strategy=0 reaches setRefreshStrategy and rtpt.center.discovery.service-id reaches
 * Discovery.setServiceId. The nested groups are created at construction, so their getters give an
 * object even when no matching property is set.
 */
package la.renzhen.rtpt.spring.boot;

import com.ecwid.consul.transport.TLSConfig;

import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * rtpt.* 配置
 */
@ConfigurationProperties(prefix = "rtpt")
public class RTPTProperties {

	/**
	 * No default: null unless rtpt.environment is set.
	 */
	private String environment;
	/**
	 * Empty, not null, by default; every key starts with the empty string, so a startsWith filter
	 * with it keeps all keys.
	 */
	private String prefix = "";
	/** -1 不刷新，0 启动时加载一次，N 每 N 秒刷新 */
	private int refreshStrategy;
	/**
	 * Created eagerly so that binding rtpt.consul.* has an instance to fill and callers need no
	 * null check.
	 */
	private Consul consul = new Consul();
	private Redis redis = new Redis();
	private Center center = new Center();

	public String getEnvironment() { return environment; }
	public void setEnvironment(String environment) { this.environment = environment; }
	public String getPrefix() { return prefix; }
	public void setPrefix(String prefix) { this.prefix = prefix; }
	public int getRefreshStrategy() { return refreshStrategy; }
	public void setRefreshStrategy(int refreshStrategy) { this.refreshStrategy = refreshStrategy; }
	public Consul getConsul() { return consul; }
	public void setConsul(Consul consul) { this.consul = consul; }
	public Redis getRedis() { return redis; }
	public void setRedis(Redis redis) { this.redis = redis; }
	public Center getCenter() { return center; }
	public void setCenter(Center center) { this.center = center; }

	public static class Consul {
		private String address;
		/**
		 * The test sets rtpt and stores keys under rtpt/it/, so it names the KV folder above each
		 * environment folder.
		 */
		private String folder;
		/**
		 * Null when unset; ConsulConfigurationSource builds a client without TLS from a null
		 * config.
		 */
		private TLSConfig tlsConfig;

		public String getAddress() { return address; }
		public void setAddress(String address) { this.address = address; }
		public String getFolder() { return folder; }
		public void setFolder(String folder) { this.folder = folder; }
		public TLSConfig getTlsConfig() { return tlsConfig; }
		public void setTlsConfig(TLSConfig tlsConfig) { this.tlsConfig = tlsConfig; }
	}

	public static class Redis {
		private String folder;
		/**
		 * Defaults are localhost and 6379, used unless rtpt.redis.host or rtpt.redis.port is set.
		 */
		private String host = "localhost";
		private int port = 6379;
		private String address;
		private int timeout = 2000;
		private int database = 0;
		/**
		 * A wrong value makes startup fail, as the test with rtpt.redis.password=wrong shows.
		 */
		private String password;
		/**
		 * Pool limits bind from rtpt.redis.pool.*, e.g. rtpt.redis.pool.max-active, keeping the
		 * defaults below when absent.
		 */
		private Pool pool = new Pool();

		public String getFolder() { return folder; }
		public void setFolder(String folder) { this.folder = folder; }
		public String getHost() { return host; }
		public void setHost(String host) { this.host = host; }
		public int getPort() { return port; }
		public void setPort(int port) { this.port = port; }
		public String getAddress() { return address; }
		public void setAddress(String address) { this.address = address; }
		public int getTimeout() { return timeout; }
		public void setTimeout(int timeout) { this.timeout = timeout; }
		public int getDatabase() { return database; }
		public void setDatabase(int database) { this.database = database; }
		public String getPassword() { return password; }
		public void setPassword(String password) { this.password = password; }
		public Pool getPool() { return pool; }
		public void setPool(Pool pool) { this.pool = pool; }

		public static class Pool {
			private int maxActive = 8;
			private int maxIdle = 8;
			private int minIdle = 0;
			private int maxWait = -1;

			public int getMaxActive() { return maxActive; }
			public void setMaxActive(int maxActive) { this.maxActive = maxActive; }
			public int getMaxIdle() { return maxIdle; }
			public void setMaxIdle(int maxIdle) { this.maxIdle = maxIdle; }
			public int getMinIdle() { return minIdle; }
			public void setMinIdle(int minIdle) { this.minIdle = minIdle; }
			public int getMaxWait() { return maxWait; }
			public void setMaxWait(int maxWait) { this.maxWait = maxWait; }
		}
	}

	public static class Center {
		private String address;
		/**
		 * The test sets username and password rtpt; a wrong password gets 401 from the center and
		 * startup fails.
		 */
		private String username;
		private String password;
		private String authorization;
		/**
		 * Null unless rtpt.center.headers.* entries are bound.
		 */
		private Map<String, String> headers;
		/**
		 * Discovery is off by default; the test turns it on with a service id resolved by Spring
		 * Cloud's simple discovery, and a service id with no instances fails startup.
		 */
		private Discovery discovery = new Discovery();

		public String getAddress() { return address; }
		public void setAddress(String address) { this.address = address; }
		public String getUsername() { return username; }
		public void setUsername(String username) { this.username = username; }
		public String getPassword() { return password; }
		public void setPassword(String password) { this.password = password; }
		public String getAuthorization() { return authorization; }
		public void setAuthorization(String authorization) { this.authorization = authorization; }
		public Map<String, String> getHeaders() { return headers; }
		public void setHeaders(Map<String, String> headers) { this.headers = headers; }
		public Discovery getDiscovery() { return discovery; }
		public void setDiscovery(Discovery discovery) { this.discovery = discovery; }

		public static class Discovery {
			private boolean enabled;
			private String serviceId;

			public boolean isEnabled() { return enabled; }
			public void setEnabled(boolean enabled) { this.enabled = enabled; }
			public String getServiceId() { return serviceId; }
			public void setServiceId(String serviceId) { this.serviceId = serviceId; }
		}
	}
}
