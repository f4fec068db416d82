/*
 * Spring Boot auto-configuration that builds the RTPT configuration stack from RTPTProperties. The
 * Consul, Redis and admin center backends are each a ConfigurationSource bean, registered only
 * when their rtpt.* property prefix is present. These beans are merged, optionally wrapped in a
 * cache that a reload strategy refreshes, and then wrapped in a SpringConfigurationSource. That
 * source feeds the ConfigurationProvider, and when rtpt.scan-package is set a package scan
 * registers the configuration beans.
 */
package la.renzhen.rtpt.spring.boot.starter;

import com.ecwid.consul.transport.TLSConfig;
import com.netflix.appinfo.ApplicationInfoManager;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import la.renzhen.rtpt.config.ConfigurationProvider;
import la.renzhen.rtpt.config.ConfigurationSource;
import la.renzhen.rtpt.config.ReloadStrategy;
import la.renzhen.rtpt.config.Reloadable;
import la.renzhen.rtpt.config.provider.ComposeConfigurationProvider;
import la.renzhen.rtpt.config.reload.ImmediateReloadStrategy;
import la.renzhen.rtpt.config.reload.PeriodicalReloadStrategy;
import la.renzhen.rtpt.config.source.AdminCenterSource;
import la.renzhen.rtpt.config.source.CachedConfigurationSource;
import la.renzhen.rtpt.config.source.ConsulConfigurationSource;
import la.renzhen.rtpt.config.source.MergeConfigurationSource;
import la.renzhen.rtpt.config.source.RedisConfigurationSource;
import la.renzhen.rtpt.config.source.SpringConfigurationSource;
import la.renzhen.rtpt.config.source.template.DiscoveryRestTemplateSelector;
import la.renzhen.rtpt.config.source.template.RestTemplateSelector;
import la.renzhen.rtpt.config.source.template.SingleRestTemplateSelector;
import la.renzhen.rtpt.spring.beans.ConfigurationScanner;
import la.renzhen.rtpt.spring.boot.RTPTProperties;
import la.renzhen.rtpt.spring.boot.conditional.ConditionalOnPrefixProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.client.discovery.DiscoveryClient;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.core.env.Environment;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

@Configuration
@EnableConfigurationProperties(RTPTProperties.class)
@ConditionalOnClass({SpringConfigurationSource.class, ReloadStrategy.class, ConfigurationProvider.class})
public class ConfigurationAutoConfiguration {

	private static final Logger log = LoggerFactory.getLogger(ConfigurationAutoConfiguration.class);

	@Autowired
	RTPTProperties config;

	// 暂时只支持 一个刷新策略
	@Bean
	@ConditionalOnMissingBean(ReloadStrategy.class)
	public ReloadStrategy reloadable() {
		// A refresh strategy of -1 means no reload strategy, 0 means reload immediately, and any
		// other value is a period in seconds; for example, 30 gives a PeriodicalReloadStrategy
		// that fires every 30 seconds.
		if (config.getRefreshStrategy() == -1)
			return null;

		if (config.getRefreshStrategy() == 0)
			return new ImmediateReloadStrategy();

		return new PeriodicalReloadStrategy(config.getRefreshStrategy(), TimeUnit.SECONDS);
	}

	/**
	 * consul配置源
	 * @return
	 */
	@Bean
	@ConditionalOnPrefixProperty("rtpt.consul")
	public ConfigurationSource consul() {
		// The Consul address is parsed from host:port form, and the folder is passed on as the
		// prefix the source reads under.
		HostAndPort hostAndPort = HostAndPort.parseString(config.getConsul().getAddress());
		String prefix = config.getConsul().getFolder();
		TLSConfig tlsConfig = config.getConsul().getTlsConfig();
		return new ConsulConfigurationSource(hostAndPort.getHost(), hostAndPort.getPort(), prefix, tlsConfig);
	}

	/**
	 * redis配置源
	 * @return
	 */
	@Bean
	@ConditionalOnPrefixProperty("rtpt.redis")
	public ConfigurationSource redis() {
		RTPTProperties.Redis redisConfig = config.getRedis();
		String module = redisConfig.getFolder();
		String host = redisConfig.getHost();
		int port = redisConfig.getPort();
		// A non-blank address in host:port form overrides the separate host and port settings.
		if (StringUtils.hasText(redisConfig.getAddress())) {
			HostAndPort hostAndPort = HostAndPort.parseString(redisConfig.getAddress());
			host = hostAndPort.getHost();
			port = hostAndPort.getPort();
		}
		int timeout = redisConfig.getTimeout();
		//TODO 集群支持
		JedisPool pool = new JedisPool(jedisPoolConfig(redisConfig.getPool()), host, port, timeout);
		// A single Jedis connection is borrowed from the pool here and handed to the source, so
		// the authentication and database selection below apply to that one connection.
		Jedis jedis = pool.getResource();
		jedis.setDataSource(pool);
		String passwd = redisConfig.getPassword();
		if (StringUtils.hasText(passwd)) {
			// A reply other than OK fails the assertion with an IllegalArgumentException, which
			// stops this bean from being created.
			Assert.isTrue(jedis.auth(passwd).equalsIgnoreCase("OK"), "redis auth password is invalid");
		}
		// The database is selected after the password block, since a Redis with a password
		// refuses SELECT before AUTH.
		jedis.select(redisConfig.getDatabase());
		return new RedisConfigurationSource(module, jedis);
	}

	// Copies the Redis pool properties onto a JedisPoolConfig; maxActive maps to maxTotal, and
	// maxWait is used as milliseconds.
	private JedisPoolConfig jedisPoolConfig(RTPTProperties.Redis.Pool poolConfig) {
		JedisPoolConfig config = new JedisPoolConfig();
		config.setMaxTotal(poolConfig.getMaxActive());
		config.setMaxIdle(poolConfig.getMaxIdle());
		config.setMinIdle(poolConfig.getMinIdle());
		config.setMaxWaitMillis(poolConfig.getMaxWait());
		return config;
	}

	/**
	 * Config admin配置源
	 */
	@ConditionalOnPrefixProperty("rtpt.center")
	public class CenterConfigurationSource {

		/**
		 * With discovery enabled, a DiscoveryClient is required and the server address is looked
		 * up by service id; otherwise a fixed address is used together with the configured
		 * username, password, authorization and headers.
		 */
		@Bean
		public RestTemplateSelector restTemplateSelector(RTPTProperties config, @Autowired(required = false) DiscoveryClient client) {
			RTPTProperties.Center center = config.getCenter();
			RestTemplateSelector selector = null;
			if (center.getDiscovery().isEnabled()) {
				if (client == null) {
					throw new NullPointerException("the DiscoveryClient is null");
				}
				selector = new DiscoveryRestTemplateSelector(config.getCenter().getDiscovery().getServiceId(), client);
			} else {
				selector = new SingleRestTemplateSelector(center.getAddress(), center.getUsername(), center.getPassword(), center.getAuthorization(), center.getHeaders());
			}
			return selector;
		}

		/**
		 * The admin center source receives the whole properties object and the selector chosen
		 * above.
		 */
		@Bean
		public ConfigurationSource centerConfigurationSource(RTPTProperties config, RestTemplateSelector selector) {
			return new AdminCenterSource(config, selector);
		}

		/**
		 * config-admin token校验
		 */
		public class DynamicMetadataReporter {

			@Autowired
			private ApplicationInfoManager aim;

			/**
			 * Puts a fresh random token into this instance's metadata once, after injection; the
			 * UUID with its hyphens removed gives 32 hexadecimal characters.
			 */
			@PostConstruct
			public void init() {
				Map<String, String> metadata = this.aim.getInfo().getMetadata();
				metadata.put("X-RPTP-CONFIG-TOKEN", UUID.randomUUID().toString().replaceAll("-", ""));
			}
		}

		/**
		 * Registering the reporter as a bean is what makes Spring inject aim and call init.
		 */
		@Bean
		public DynamicMetadataReporter dynamicMetadataReporter() {
			return new DynamicMetadataReporter();
		}

	}

	/**
	 * 最外层的配置源做缓存
	 * @param customerSources
	 * @param reloadStrategy
	 * @return
	 */
	@Bean
	@Primary
	@ConditionalOnMissingBean(SpringConfigurationSource.class)
	public SpringConfigurationSource mergeConfigurationSource(@Autowired(required = false) List<ConfigurationSource> customerSources,
															  @Autowired(required = false) ReloadStrategy reloadStrategy) {

		// Every ConfigurationSource bean, such as the Consul, Redis and center sources above, is
		// merged into one source. With a reload strategy, the merged source is wrapped in a cache
		// built with the configured environment and prefix, and the strategy reloads that cache;
		// without one, reads go straight to the merged source.
		ConfigurationSource source = new MergeConfigurationSource(customerSources);
		if (reloadStrategy != null) {
			source = new CachedConfigurationSource(config.getEnvironment(), config.getPrefix(), source);
			reloadStrategy.register(((Reloadable) source));
		}
		// This wrapper is applied last, so it is the bean that other beans, such as the provider
		// below, read through.
		return new SpringConfigurationSource(source);
	}

	/**
	 * spring配置源作为provider来源
	 * @param source
	 * @return
	 */
	@Bean
	@ConditionalOnMissingBean(ConfigurationProvider.class)
	public ConfigurationProvider configurationProvider(SpringConfigurationSource source) {
		return new ComposeConfigurationProvider(source, config.getEnvironment(), config.getPrefix());
	}

	/**
	 * 扫描
	 */
	@Configuration
	@ConditionalOnProperty(name = "rtpt.scan-package")
	public static class ScannerConfiguration {

		@Bean
		@ConditionalOnMissingBean(name = "rtptConfigScanner")
		public BeanFactoryPostProcessor configBeanScannerConfigurer(Environment env) {
			// The rtpt.scan-package value is split on commas or semicolons, so a.b,c.d;e.f scans
			// three packages; the bean factory is cast to a BeanDefinitionRegistry so the scanner
			// can add definitions to it.
			return beanFactory -> new ConfigurationScanner((BeanDefinitionRegistry) beanFactory).scan(env.getProperty("rtpt.scan-package").split("[,;]"));
		}

	}

}
