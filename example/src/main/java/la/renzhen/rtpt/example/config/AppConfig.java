/*
 * Lists the four typed values the example app reads through a bean built for it.
 */
package la.renzhen.rtpt.example.config;

/**
 * 配置接口：每个方法读取 app.{方法名}
 */
public interface AppConfig {

	String name();

	String owner();

	String color();

	int limit();
}
