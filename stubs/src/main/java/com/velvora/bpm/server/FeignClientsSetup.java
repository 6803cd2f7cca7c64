/*
 * Spring Cloud OpenFeign setup for 010_bpm without a service registry: each @FeignClient("bpm-server") interface the
 * code autowires is built with Feign and Spring Cloud OpenFeign's SpringMvcContract (the interfaces' Spring MVC
 * mappings), JSON through Jackson, against the address in classpath bpm.properties (bpm-server.url, pointing at this
 * machine's stand-in engine BpmEngineStandIn). A feign.Client bean, when one is defined, carries the calls.
 * The clients' interfaces carry @RequestMapping, so Spring MVC would take their proxies for handlers (a Feign call
 * to the stand-in would reach the proxy again): the handler mapping here leaves @FeignClient types out.
 */
package com.velvora.bpm.server;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.cloud.openfeign.support.SpringMvcContract;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvora.app.bpm.cs.client.HisTaskClient;
import com.velvora.app.bpm.cs.client.NewProcessInstClient;
import com.velvora.app.bpm.cs.client.ProcessDefClient;
import com.velvora.app.bpm.cs.client.ProcessInstClient;
import com.velvora.app.bpm.cs.client.RuntimeTaskClient;

import feign.Client;
import feign.Feign;
import feign.MethodMetadata;
import feign.Response;
import feign.Util;
import feign.codec.Decoder;
import feign.codec.Encoder;

@Configuration
@PropertySource("classpath:bpm.properties")
public class FeignClientsSetup {
	private static final ObjectMapper JSON = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	@Value("${bpm-server.url}")
	private String url;

	private final ObjectProvider<Client> client;

	public FeignClientsSetup(ObjectProvider<Client> client) {
		this.client = client;
	}

	private <T> T build(Class<T> type) {
		Encoder encoder = (object, bodyType, template) -> {
			try {
				template.header("Content-Type", "application/json;charset=UTF-8");
				template.body(JSON.writeValueAsBytes(object), Util.UTF_8);
			} catch (IOException e) {
				throw new feign.codec.EncodeException(e.getMessage(), e);
			}
		};
		Decoder decoder = (Response response, Type t) -> {
			boolean entity = t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == ResponseEntity.class;
			JavaType bodyType = JSON.getTypeFactory().constructType(entity ? ((ParameterizedType) t).getActualTypeArguments()[0] : t);
			Object body = response.body() == null ? null : JSON.readValue(response.body().asInputStream(), bodyType);
			return entity ? new ResponseEntity<Object>(body, HttpStatus.valueOf(response.status())) : body;
		};
		// the clients' class-level @RequestMapping("/bpm") is part of bpm-server.url (SpringMvcContract 3.x refuses it on the interface)
		SpringMvcContract contract = new SpringMvcContract() {
			@Override
			protected void processAnnotationOnClass(MethodMetadata data, Class<?> clz) {
			}
		};
		Feign.Builder b = Feign.builder().contract(contract).encoder(encoder).decoder(decoder);
		Client c = client.getIfAvailable();
		if (c != null) b.client(c);
		return b.target(type, url);
	}

	/** Spring MVC's handler mapping, save that a Feign client is no handler. */
	public static class HandlerMapping extends RequestMappingHandlerMapping {
		@Override
		protected boolean isHandler(Class<?> beanType) {
			return super.isHandler(beanType) && !AnnotatedElementUtils.hasAnnotation(beanType, FeignClient.class);
		}
	}

	@Bean
	public static BeanFactoryPostProcessor feignClientsAreNoHandlers() {
		return bf -> {
			for (String name : bf.getBeanNamesForType(RequestMappingHandlerMapping.class, true, false))
				((AbstractBeanDefinition) bf.getBeanDefinition(name)).setBeanClass(HandlerMapping.class);
		};
	}

	@Bean public ProcessDefClient processDefClient() { return build(ProcessDefClient.class); }
	@Bean public NewProcessInstClient newProcessInstClient() { return build(NewProcessInstClient.class); }
	@Bean public ProcessInstClient processInstClient() { return build(ProcessInstClient.class); }
	@Bean public RuntimeTaskClient runtimeTaskClient() { return build(RuntimeTaskClient.class); }
	@Bean public HisTaskClient hisTaskClient() { return build(HisTaskClient.class); }
}
