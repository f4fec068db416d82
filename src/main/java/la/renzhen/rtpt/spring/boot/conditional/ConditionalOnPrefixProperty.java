/*
 * Makes a configuration class or bean method depend on whether any property exists under a prefix.
 * The condition reads the annotation's value, appends a dot, and asks Spring Boot's
 * RelaxedPropertyResolver for every sub-property under that prefix; a non-empty result matches.
 */
package la.renzhen.rtpt.spring.boot.conditional;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.condition.ConditionOutcome;
import org.springframework.boot.autoconfigure.condition.SpringBootCondition;
import org.springframework.boot.bind.RelaxedPropertyResolver;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.context.annotation.Conditional;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * 环境中至少有一个以 {value}. 开头的配置（支持宽松命名）时匹配
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Conditional(ConditionalOnPrefixProperty.OnPrefixPropertyCondition.class)
public @interface ConditionalOnPrefixProperty {

	String value();

	class OnPrefixPropertyCondition extends SpringBootCondition {

		@Override
		public ConditionOutcome getMatchOutcome(ConditionContext context, AnnotatedTypeMetadata metadata) {
			// With value rtpt.consul the prefix is rtpt.consul., so rtpt.consul.address matches
			// while a property named rtpt.consulx does not.
			String prefix = (String) metadata.getAnnotationAttributes(ConditionalOnPrefixProperty.class.getName()).get("value") + ".";
			boolean found = !new RelaxedPropertyResolver(context.getEnvironment()).getSubProperties(prefix).isEmpty();
			// The message appears in Spring Boot's condition evaluation report, telling whether
			// matching properties were found.
			return new ConditionOutcome(found, "properties with prefix " + prefix + (found ? " found" : " not found"));
		}
	}
}
