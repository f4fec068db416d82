/*
 * FactoryBean that resolves a configuration class from its name and produces the instance by
 * asking the ConfigurationProvider to build one for that class. Because isSingleton returns true,
 * Spring calls getObject once and caches the result; setConfigurationClass must run before
 * getObject or getObjectType.
 */
package la.renzhen.rtpt.spring.beans;

import la.renzhen.rtpt.config.ConfigurationProvider;
import la.renzhen.rtpt.spring.boot.RTPTProperties;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 配置对象工厂，相当于配置bean的代理类
 *
 */
public class ConfigurationBeanFactory<T> implements FactoryBean<T> {
    private Class<T> configurationClass;

    @Autowired
    ConfigurationProvider configurationProvider;

    @Autowired
    RTPTProperties config;

    public void setConfigurationClass(String configurationClass) throws ClassNotFoundException {
        this.configurationClass = (Class<T>) (Class.forName(configurationClass));
    }

    @Override
    public T getObject() throws Exception {
        return (T) configurationProvider.invoke(configurationClass);
    }

    @Override
    public Class<?> getObjectType() {
        return configurationClass;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

}
