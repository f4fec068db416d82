/*
 * Registers the RTPT actuator endpoint, and only when Spring Boot's actuator Endpoint class is on
 * the classpath. It is ordered after ConfigurationAutoConfiguration so that the
 * SpringConfigurationSource and RTPTProperties beans it takes already exist. The MVC endpoint
 * wraps the plain endpoint and is registered only if that endpoint bean exists, the rtpt endpoint
 * is enabled and the application is a web application.
 */
package la.renzhen.rtpt.spring.boot.endpoint;

import la.renzhen.rtpt.config.source.SpringConfigurationSource;
import la.renzhen.rtpt.spring.boot.RTPTProperties;
import la.renzhen.rtpt.spring.boot.starter.ConfigurationAutoConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.actuate.condition.ConditionalOnEnabledEndpoint;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@AutoConfigureAfter(ConfigurationAutoConfiguration.class)
@ConditionalOnClass(name = {"org.springframework.boot.actuate.endpoint.Endpoint"})
public class EndpointAutoConfiguration {

    private static final Logger log = LoggerFactory.getLogger(EndpointAutoConfiguration.class);

    @Bean
    @ConditionalOnMissingBean(RTPTEndpoint.class)
    public RTPTEndpoint rtptEndpoint(SpringConfigurationSource configurationSource, RTPTProperties config) {
        log.debug("启动RTPT Endpoint");
        // The endpoint reads with the same environment and prefix as the configuration provider,
        // both taken from the RTPT properties.
        String environment = config.getEnvironment();
        String prefix = config.getPrefix();
        return new RTPTEndpoint(configurationSource, environment, prefix);
    }

    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnBean(RTPTEndpoint.class)
    @ConditionalOnEnabledEndpoint("rtpt")
    @ConditionalOnWebApplication
    public RTPTMVCEndpoint rtptMvcEndpoint(RTPTEndpoint delegate) {
        return new RTPTMVCEndpoint(delegate);
    }
}
