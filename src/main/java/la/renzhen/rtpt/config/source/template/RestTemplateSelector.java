package la.renzhen.rtpt.config.source.template;

import org.springframework.web.client.RestTemplate;

/**
 * @Description: 选择配置中心地址，并可预先设置 RestTemplate
 */
public interface RestTemplateSelector {

    /**
     * 返回本次请求的基础地址
     */
    String select(RestTemplate template);
}
