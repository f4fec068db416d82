/*
 * Selects one fixed config center address and makes sure the given template carries an interceptor
 * that adds authentication and extra headers to each request. The interceptor is built once in the
 * constructor and captures the credentials; the no-argument constructor leaves both fields null.
 */
package la.renzhen.rtpt.config.source.template;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.springframework.http.HttpHeaders;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

/**
 * @Description: 固定地址，带认证信息与请求头
 */
public class SingleRestTemplateSelector implements RestTemplateSelector {

    String address;
    ClientHttpRequestInterceptor interceptor;

    public SingleRestTemplateSelector() {
    }

    public SingleRestTemplateSelector(String address, String username, String password, String authorization, Map<String, String> headers) {
        this.address = address;
        this.interceptor = (request, body, execution) -> {
            HttpHeaders requestHeaders = request.getHeaders();
            if (StringUtils.hasText(username)) {
                // A null password counts as empty, so username rtpt with no password sends rtpt:
                // Base64-encoded after Basic.
                String credentials = username + ":" + (password == null ? "" : password);
                requestHeaders.set(HttpHeaders.AUTHORIZATION, "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
            }
            // Set after the Basic header, so an explicit authorization value replaces it when both
            // are given.
            if (StringUtils.hasText(authorization)) {
                requestHeaders.set(HttpHeaders.AUTHORIZATION, authorization);
            }
            if (headers != null) {
                // Extra headers are applied last and can override either Authorization value.
                headers.forEach(requestHeaders::set);
            }
            return execution.execute(request, body);
        };
    }

    @Override
    public String select(RestTemplate template) {
        // The same interceptor is added once, however often select is called.
        if (!template.getInterceptors().contains(interceptor)) {
            template.getInterceptors().add(interceptor);
        }
        return address;
    }
}
