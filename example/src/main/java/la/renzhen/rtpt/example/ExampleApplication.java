/*
 * Runs a Spring Boot web app in which the registrar scans the config package and registers
 * AppConfig as an injectable bean. The root URL reads four values through that bean on each
 * request. A listener logs what the refresh event's source holds for environment dev under prefix
 * app whenever such an event is published.
 */
package la.renzhen.rtpt.example;

import la.renzhen.rtpt.EnableConfigurationRegistrar;
import la.renzhen.rtpt.example.config.AppConfig;
import la.renzhen.rtpt.spring.events.RefreshApplicationEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.event.EventListener;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@SpringBootApplication
@EnableConfigurationRegistrar("la.renzhen.rtpt.example.config")
@RestController
public class ExampleApplication {

	private static final Logger log = LoggerFactory.getLogger(ExampleApplication.class);

	@Autowired
	AppConfig appConfig;

	@GetMapping("/")
	public String values() {
		return String.format("name=%s owner=%s color=%s limit=%d%n", appConfig.name(), appConfig.owner(), appConfig.color(), appConfig.limit());
	}

	@EventListener
	public void onRefresh(RefreshApplicationEvent event) {
		// The source is queried at event time, so the log shows the values as they are after the
		// refresh.
		log.info("configuration refreshed: {}", event.getEventSource().loadAll("dev", "app"));
	}

	public static void main(String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}
}
