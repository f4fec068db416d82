/*
 * Marks a configuration class so that Spring imports ConfigurationRegistrar, which gets the listed
 * packages. Runtime retention lets that registrar read the value attribute when the context
 * starts.
 */
package la.renzhen.rtpt;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import la.renzhen.rtpt.spring.ConfigurationRegistrar;

import org.springframework.context.annotation.Import;

/**
 * 扫描 value 中的包，把其中的配置接口注册为 bean
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(ConfigurationRegistrar.class)
public @interface EnableConfigurationRegistrar {

    String[] value();
}
