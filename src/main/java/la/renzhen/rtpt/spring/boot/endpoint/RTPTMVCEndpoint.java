/*
 * Wraps RTPTEndpoint for Spring MVC: the adapter serves the read at the endpoint's path and this
 * class adds a reload handler below it that delegates to RTPTEndpoint.reload.
 */
package la.renzhen.rtpt.spring.boot.endpoint;

import java.util.Map;

import org.springframework.boot.actuate.endpoint.mvc.EndpointMvcAdapter;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * GET /rtpt 查看配置，POST /rtpt/reload 重新加载
 */
public class RTPTMVCEndpoint extends EndpointMvcAdapter {

    private final RTPTEndpoint delegate;

    public RTPTMVCEndpoint(RTPTEndpoint delegate) {
        super(delegate);
        this.delegate = delegate;
    }

    @PostMapping("/reload")
    @ResponseBody
    public Map<String, String> reload() {
        return delegate.reload();
    }
}
