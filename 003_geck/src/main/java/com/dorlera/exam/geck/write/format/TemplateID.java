/*
 * Names each template: the classpath directory TemplateFormatter loads from, the file name, and
 * the model key under which the template receives its list.
 */
package com.dorlera.exam.geck.write.format;

public enum TemplateID {

	/**
	 * MESSAGE and PARSE_MESSAGE share one template and key, and every constant loads from the same
	 * directory.
	 */
	ITEM_SELECTION("/com/dorlera/exam/geck/write/format/", "Selection.ftl", "items"),
	MESSAGE("/com/dorlera/exam/geck/write/format/", "Message.ftl", "messages"),
	PARSE_MESSAGE("/com/dorlera/exam/geck/write/format/", "Message.ftl", "messages"),
	QTI_ITEM("/com/dorlera/exam/geck/write/format/", "QTIItem.flt", "items");

	private final String templatePath;
	private final String templateName;
	private final String templateModelRootKey;
	
	private TemplateID(final String templatePath, final String templateName, final String templateModelRootKey) {
		this.templatePath = templatePath;
		this.templateName = templateName;
		this.templateModelRootKey = templateModelRootKey;
	}

	public String getTemplateModelRootKey() {
		return templateModelRootKey;
	}

	public String getTemplatePath() {
		return templatePath;
	}

	public String getTemplateName() {
		return templateName;
	}
}
