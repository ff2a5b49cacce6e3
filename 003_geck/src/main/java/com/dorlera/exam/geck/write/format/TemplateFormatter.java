/*
 * Renders objects through a FreeMarker template chosen by a TemplateID. The constructor points the
 * loader at the ID's classpath directory; each format call puts the list into the model under the
 * ID's root key, then loads and renders the named template into a string.
 */
package com.dorlera.exam.geck.write.format;

import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.message.Priority;

import freemarker.cache.ClassTemplateLoader;
import freemarker.cache.TemplateLoader;
import freemarker.ext.beans.BeansWrapper;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateFormatter<T> implements Formatter<T> {

	private final TemplateID templateID;
	private final MessageQueue queue;
	private final Configuration config;
	private final Map<String, Object> model;

	public TemplateFormatter(final TemplateID templateID, final MessageQueue queue) {
		this.config = new Configuration();
		this.model = new HashMap<String, Object>();
		this.templateID = templateID;
		this.queue = queue;
		final TemplateLoader templateLoader = new ClassTemplateLoader(TemplateFormatter.class, templateID.getTemplatePath());
		this.config.setTemplateLoader(templateLoader);
	}

	@SuppressWarnings("unchecked")
	@Override
	public StringBuilder format(final T element) {
		// A single element is wrapped in a one-item list so both paths render through the same
		// template.
		final List<T> list = (List<T>) Arrays.asList(element);
		return format(list);
	}

	@Override
	public StringBuilder format(final List<? extends T> elements) {
		// The model map lives across calls, and each call replaces the list stored under the same
		// key.
		model.put(templateID.getTemplateModelRootKey(), elements);

		final StringBuilder sb = new StringBuilder(); 
		final StringWriter writer = new StringWriter();
		try {
			final Template template = config.getTemplate(templateID.getTemplateName());
			template.process(model, writer, new BeansWrapper());
			sb.append(writer.getBuffer());
		} 
		catch(Exception ioe) {
			queue.addMessage(Priority.ERROR, ioe.getMessage());
		}
		return sb;
	}
}
