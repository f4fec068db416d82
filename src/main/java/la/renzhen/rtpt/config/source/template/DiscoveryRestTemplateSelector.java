/*
 * Picks the base URI of the config server by asking a DiscoveryClient for the instances registered
 * under one service id, instead of using a fixed address. Each select call repeats the lookup, so
 * a change in the registered instances is seen on the next call; the RestTemplate argument is not
 * used.
 */
package la.renzhen.rtpt.config.source.template;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.client.ServiceInstance;
import org.springframework.cloud.client.discovery.DiscoveryClient;
import org.springframework.web.client.RestTemplate;

/**
 * @Description: 根据服务发现选择
 */
public class DiscoveryRestTemplateSelector extends SingleRestTemplateSelector {


    private static final Logger log = LoggerFactory.getLogger(DiscoveryRestTemplateSelector.class);

    String serviceId;
    DiscoveryClient client;

    public DiscoveryRestTemplateSelector(String serviceId, DiscoveryClient client) {
        this.serviceId = serviceId;
        this.client = client;
    }

    private ServiceInstance getRTPTConfigServerInstance() {
        log.info("Locating rtpt config server ({}) via discovery", serviceId);
        List<ServiceInstance> instances = client.getInstances(serviceId);
        // An empty instance list is reported as an IllegalStateException naming the service id,
        // before any instance is picked.
        if (instances.isEmpty())
            throw new IllegalStateException("No instances found of rptp config server (" + serviceId + ")");
        //TODO 多实例
        Optional<ServiceInstance> instance = instances.stream().findAny();
        if (!instance.isPresent()) {
            return null;
        }
        log.info("Locating rptp config server ( {} ) via discovery: {}", serviceId, instance.get().getUri());
        return instance.get();
    }

    @Override
    public String select(RestTemplate template) {
        ServiceInstance instance = getRTPTConfigServerInstance();
        return instance.getUri().toString();
    }
}
