/*
 * Finds interfaces in the base packages and turns each into a bean definition of
 * ConfigurationBeanFactory, passing the interface name as its configurationClass property. The
 * default include filters are off and a filter accepting every type is added, so whether a type
 * qualifies rests only on isCandidateComponent. The parent's doScan has already registered the
 * definitions, and they are edited in place afterwards.
 */
package la.renzhen.rtpt.spring.beans;

import java.util.Set;

import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;

/**
 * 扫描包中的顶层接口，每个接口注册为一个 ConfigurationBeanFactory
 *
 */
public class ConfigurationScanner extends ClassPathBeanDefinitionScanner {

    public ConfigurationScanner(BeanDefinitionRegistry registry) {
        super(registry, false);
        addIncludeFilter((metadataReader, metadataReaderFactory) -> true);
    }

    @Override
    protected boolean isCandidateComponent(AnnotatedBeanDefinition beanDefinition) {
        // Only interfaces pass, where the parent would take concrete classes; isIndependent
        // excludes inner types that are not static.
        return beanDefinition.getMetadata().isInterface() && beanDefinition.getMetadata().isIndependent();
    }

    @Override
    protected Set<BeanDefinitionHolder> doScan(String... basePackages) {
        Set<BeanDefinitionHolder> holders = super.doScan(basePackages);
        for (BeanDefinitionHolder holder : holders) {
            AbstractBeanDefinition definition = (AbstractBeanDefinition) holder.getBeanDefinition();
            // The property is added before the class is swapped, because getBeanClassName still
            // names the interface here; afterwards it would name the factory.
            definition.getPropertyValues().add("configurationClass", definition.getBeanClassName());
            definition.setBeanClass(ConfigurationBeanFactory.class);
        }
        return holders;
    }
}
