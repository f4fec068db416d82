/*
 * Reads configuration from the Consul KV store, where each environment is a folder under a root
 * folder, and returns keys relative to that environment folder. loadAll lists every entry whose
 * full key starts with the prefix; get fetches one exact key.
 */
package la.renzhen.rtpt.config.source;

import com.ecwid.consul.transport.TLSConfig;
import com.ecwid.consul.v1.ConsulClient;
import com.ecwid.consul.v1.kv.model.GetValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import la.renzhen.rtpt.config.ConfigurationSource;

/**
 * Consul KV 配置源，key 存放在 {folder}/{environment}/{key}
 */
public class ConsulConfigurationSource implements ConfigurationSource {

	private final ConsulClient client;
	private final String folder;

	public ConsulConfigurationSource(String host, int port, String folder, TLSConfig tlsConfig) {
		// A null TLS config gives a client without TLS.
		this.client = tlsConfig == null ? new ConsulClient(host, port) : new ConsulClient(host, port, tlsConfig);
		this.folder = folder;
	}

	@Override
	public Map<String, String> loadAll(String environment, String prefix) {
		// With folder rtpt and environment it the root is rtpt/it/, so the stored key
		// rtpt/it/t.consul comes back as t.consul.
		String root = folder + "/" + environment + "/";
		Map<String, String> values = new HashMap<>();
		// A null list is taken as no matches, giving an empty map.
		List<GetValue> found = client.getKVValues(root + prefix).getValue();
		if (found != null) {
			for (GetValue value : found) {
				// Stripping root.length() characters works because every returned key starts with
				// root plus prefix; getDecodedValue turns Consul's Base64 value into text.
				values.put(value.getKey().substring(root.length()), value.getDecodedValue());
			}
		}
		return values;
	}

	@Override
	public String get(String environment, String key) {
		GetValue value = client.getKVValue(folder + "/" + environment + "/" + key).getValue();
		// A key that does not exist gives null, as ConfigurationSource.get requires.
		return value == null ? null : value.getDecodedValue();
	}
}
