/*
 * Runs when a class carrying EnableConfigurationRegistrar is imported: it reads that annotation's
 * value attribute as a list of packages and hands them to a ConfigurationScanner bound to the bean
 * registry. Spring's Aware callbacks store the environment and resource loader before
 * registerBeanDefinitions runs, and both are given to the scanner before it scans. The String bean
 * named rtptConfigScanner matters because ScannerConfiguration registers its property-driven scan
 * only when no bean of that name exists.
 */
package la.renzhen.rtpt.spring;

import la.renzhen.rtpt.EnableConfigurationRegistrar;
import la.renzhen.rtpt.spring.beans.ConfigurationScanner;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.type.AnnotationMetadata;

@Configuration
public class ConfigurationRegistrar implements ImportBeanDefinitionRegistrar, EnvironmentAware, ResourceLoaderAware {

    Environment environment;
    ResourceLoader resourceLoader;

    @Override
    public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, BeanDefinitionRegistry registry) {
        ConfigurationScanner scanner = new ConfigurationScanner(registry);
        scanner.setEnvironment(environment);
        scanner.setResourceLoader(resourceLoader);

        // getAnnotationAttributes returns a plain map, and fromMap wraps it so the value attribute
        // can be read as a String array.
        AnnotationAttributes annoAttrs =
                AnnotationAttributes.fromMap(importingClassMetadata.getAnnotationAttributes(EnableConfigurationRegistrar.class.getName()));
        scanner.scan(annoAttrs.getStringArray("value"));

        // placeholder bean marking that scanning has already been done
        registry.registerBeanDefinition("rtptConfigScanner",
                BeanDefinitionBuilder.genericBeanDefinition(String.class).getBeanDefinition());
    }

    @Override
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    @Override
    public void setResourceLoader(ResourceLoader resourceLoader) {
        this.resourceLoader = resourceLoader;
    }

}
