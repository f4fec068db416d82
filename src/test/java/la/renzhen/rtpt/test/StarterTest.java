/*
 * Integration test that runs the starter against Consul on 8500, Redis on 6380 and a config admin
 * center on 8600, checking typed values, merge order, caching, reload, scanning, discovery and
 * startup failures. store seeds every backend once under environment it before any test runs.
 * Extra contexts are started by hand for other refresh strategies and for failures, since
 * @SpringBootTest fixes one set of properties.
 */
package la.renzhen.rtpt.test;

import com.ecwid.consul.v1.ConsulClient;
import com.netflix.appinfo.ApplicationInfoManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import la.renzhen.rtpt.EnableConfigurationRegistrar;
import la.renzhen.rtpt.spring.events.RefreshApplicationEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.web.client.RestTemplate;

import redis.clients.jedis.Jedis;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = StarterTest.App.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
		"rtpt.refresh-strategy=0", "rtpt.consul.address=127.0.0.1:8500", "rtpt.consul.folder=rtpt", StarterTest.CENTER,
		"rtpt.center.username=rtpt", "rtpt.center.password=rtpt", "management.security.enabled=false"})
public class StarterTest {

	// Kept as a constant so the hand-started contexts can pass the same center address again.
	static final String CENTER = "rtpt.center.address=http://127.0.0.1:8600";

	@Autowired
	Values values;
	@Autowired
	TestRestTemplate rest;
	// Eureka's instance info manager, used to check the token placed in the instance metadata.
	@Autowired
	ApplicationInfoManager infoManager;

	@BeforeClass
	public static void store() {
		ConsulClient consul = new ConsulClient("127.0.0.1", 8500);
		// The key is folder rtpt, environment it, key t.consul.
		consul.setKVValue("rtpt/it/t.consul", "from consul");
		// t.twice is stored in both Consul and Redis to check which source wins.
		consul.setKVValue("rtpt/it/t.twice", "consul");
		redis("t.redis", "from redis");
		redis("t.twice", "redis");
		// Stored as the text 42; the int method center() converts it.
		center("t.center", "42");
	}

	@Test
	public void answersEachSourceMergedAndCached() {
		assertThat(values.consul()).isEqualTo("from consul");
		assertThat(values.redis()).isEqualTo("from redis");
		assertThat(values.center()).isEqualTo(42);
		// Sources merge in bean order, center, consul, redis: the later one wins.
		assertThat(values.twice()).isEqualTo("redis");
		// The endpoint returns the whole merged map, so entries from Consul, the center and Redis
		// all show up.
		assertThat(rest.getForObject("/rtpt", Map.class)).containsEntry("t.consul", "from consul").containsEntry("t.center", "42").containsEntry("t.twice", "redis");
		// Any 32 lowercase hex characters pass; the exact token is not checked.
		assertThat(infoManager.getInfo().getMetadata().get("X-RPTP-CONFIG-TOKEN")).matches("[0-9a-f]{32}");
	}

	@Test
	public void reloadEndpointShowsChangeAndPublishesEvent() {
		redis("t.redis", "changed");
		// With refresh-strategy 0 the value was loaded once, so the change stays unseen until a
		// reload.
		assertThat(values.redis()).isEqualTo("from redis");
		assertThat(rest.postForObject("/rtpt/reload", null, Map.class)).containsEntry("t.redis", "changed");
		assertThat(values.redis()).isEqualTo("changed");
		assertThat(App.events).isNotEmpty();
		// Restores the seed value and reloads so other tests still read from redis.
		redis("t.redis", "from redis");
		rest.postForObject("/rtpt/reload", null, Map.class);
	}

	@Test
	public void reloadStrategiesAndScanPackage() throws InterruptedException {
		redis("t.live", "1");
		// This context has no registrar annotation and finds Values through rtpt.scan-package.
		// With refresh-strategy -1 the test expects each call to read Redis directly, seeing a
		// change at once. Its Consul properties are repeated because hand-started contexts don't
		// get the @SpringBootTest ones.
		try (ConfigurableApplicationContext live = start(Unscanned.class, "rtpt.refresh-strategy=-1", "rtpt.scan-package=la.renzhen.rtpt.test",
				"rtpt.consul.address=127.0.0.1:8500", "rtpt.consul.folder=rtpt");
			 ConfigurableApplicationContext periodic = start(App.class, "rtpt.refresh-strategy=1")) {
			// The periodic context has no Consul address, so no consul bean is defined.
			assertThat(periodic.containsBean("consul")).isFalse();
			assertThat(live.getBean(Values.class).twice()).isEqualTo("redis");
			assertThat(live.getBean(Values.class).consul()).isEqualTo("from consul");
			redis("t.live", "2");
			assertThat(live.getBean(Values.class).live()).isEqualTo("2");
			// Before the next one-second reload the old value remains; 2.5 seconds covers at least
			// two reloads.
			assertThat(periodic.getBean(Values.class).live()).isEqualTo("1");
			Thread.sleep(2500);
			assertThat(periodic.getBean(Values.class).live()).isEqualTo("2");
		}
	}

	@Test
	public void centerThroughDiscovery() {
		String enabled = "rtpt.center.discovery.enabled=true";
		// A service id with no registered instances makes startup fail.
		assertThatThrownBy(() -> start(App.class, CENTER, enabled, "rtpt.center.discovery.service-id=none")).hasStackTraceContaining("No instances found");
		// The simple discovery client lists a fixed instance for service config at port 8600.
		try (ConfigurableApplicationContext context = start(App.class, CENTER, enabled, "rtpt.center.discovery.service-id=config",
				"spring.cloud.discovery.client.simple.instances.config[0].uri=http://127.0.0.1:8600")) {
			assertThat(context.getBean(Values.class).center()).isEqualTo(42);
		}
	}

	@Test
	public void wrongCredentialsFailStartup() {
		// A wrong Redis password fails startup with a message containing invalid.
		assertThatThrownBy(() -> start(App.class, "rtpt.redis.password=wrong")).hasStackTraceContaining("invalid");
		// The center answers a wrong password with 401, and that failure also stops startup.
		assertThatThrownBy(() -> start(App.class, CENTER, "rtpt.center.username=rtpt", "rtpt.center.password=wrong")).hasStackTraceContaining("401");
	}

	static ConfigurableApplicationContext start(Class<?> app, String... properties) {
		// Command-line arguments, so that they override application.properties
		return new SpringApplicationBuilder(app).web(false).run(Arrays.stream(properties).map(p -> "--" + p).toArray(String[]::new));
	}

	// Writes one field into the hash rtpt:it on port 6380 after authenticating with password rtpt.
	static void redis(String key, String value) {
		try (Jedis jedis = new Jedis("127.0.0.1", 6380)) {
			jedis.auth("rtpt");
			jedis.hset("rtpt:it", key, value);
		}
	}

	static void center(String key, String value) {
		// PUT /config/it/{key} stores a value for environment it on the center.
		new RestTemplate().put("http://127.0.0.1:8600/config/it/" + key, value);
	}

	@Configuration
	@EnableAutoConfiguration
	@EnableConfigurationRegistrar("la.renzhen.rtpt.test")
	static class App {

		/**
		 * Static and thread-safe, so events from every context, including reload threads, gather
		 * in one list the tests read.
		 */
		static final List<RefreshApplicationEvent> events = new CopyOnWriteArrayList<>();

		@EventListener
		public void refreshed(RefreshApplicationEvent event) {
			events.add(event);
		}
	}

	@Configuration
	@EnableAutoConfiguration
	static class Unscanned {
	}
}

/**
 * Scanned from la.renzhen.rtpt.test; consul() returns the value seeded as t.consul, so each method
 * maps to a key under t.
 */
interface Values {

	String consul();

	String redis();

	/**
	 * An int, so the stored text 42 is converted on each call.
	 */
	int center();

	String twice();

	/**
	 * Seeded only in Redis, by reloadStrategiesAndScanPackage.
	 */
	String live();
}
