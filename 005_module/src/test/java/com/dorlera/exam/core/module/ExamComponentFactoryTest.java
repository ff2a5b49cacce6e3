/*
 * Checks the headless factory that turns plugin content nodes into exam components. The checks
 * cover which organization, name and target version select a COM binding implementation, and what
 * the built component then reports. Each test builds its nodes with plugin, then calls make or
 * describeImplementation.
 */
package com.dorlera.exam.core.module;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlera.exam.core.util.Version;
import com.dorlera.exam.module.binding.com.COMResponseComponent;
import com.dorlera.exam.module.binding.com.COMUIComponent;
import com.dorlera.exam.module.core.ViewMode;
import com.dorlera.exam.module.ui.ResponseComponent;

import java.util.List;

import org.junit.jupiter.api.Test;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

class ExamComponentFactoryTest {
	private final HeadlessPluginInitialization.Factory factory = new HeadlessPluginInitialization.Factory();

	/**
	 * Builds a plugin node from organization, name and target version, always with the same
	 * "<config/>" configuration; the tests pass null for version or organization where a case
	 * needs it.
	 */
	private static ContentNode plugin(String organization, String name, String version) {
		ContentNode node = new ContentNode(NodeType.TEXT, "plugin");
		node.setAttribute(AttributeKey.EXAM_COMPONENT_ORGANIZATION, organization);
		node.setAttribute(AttributeKey.EXAM_COMPONENT_NAME, name);
		node.setAttribute(AttributeKey.EXAM_COMPONENT_TARGET_VERSION, version);
		node.setAttribute(AttributeKey.EXAM_COMPONENT_CONFIGURATION, "<config/>");
		return node;
	}

	@Test
	void makesComPluginsAndReportsFaultsResourcesAndResponses() throws Exception {
		// A null target version is accepted: "COM-Response" gives the response binding, with no
		// faults, no file resources and no configured responses.
		HeadlessPluginInitialization response = factory.make(plugin("binding", "COM-Response", null), 0, ViewMode.CANDIDATE);
		assertInstanceOf(COMResponseComponent.class, response.getComponent());
		assertEquals(List.of(), response.getValidationFaults());
		assertTrue(response.getFileResources().isEmpty());
		assertTrue(((ResponseComponent) response.getComponent()).getResponses().isEmpty());

		// The name "com" with target 1.2.0 gives the UI binding.
		HeadlessPluginInitialization ui = factory.make(plugin("binding", "com", "1.2.0"), 0, ViewMode.CANDIDATE);
		assertInstanceOf(COMUIComponent.class, ui.getComponent());
		assertEquals(List.of(), ui.getValidationFaults());
	}

	@Test
	void describesOnlyMatchingImplementations() {
		// "Binding" with a capital still finds the implementation, which reports version 1.0.0.
		ExamComponentDescriptor found = factory.describeImplementation(ExamComponentDescriptor.fromNode(plugin("Binding", "com", null)));
		assertEquals(new Version(1, 0, 0), found.getVersion());
		// A target of 2.0.0 finds nothing, while 1.2.0 was built above.
		assertNull(factory.describeImplementation(ExamComponentDescriptor.fromNode(plugin("binding", "com", "2.0.0"))));
		assertNull(factory.describeImplementation(ExamComponentDescriptor.fromNode(plugin(null, "dragdrop", null))));
		// For a name with no implementation, make throws ClassNotFoundException rather than
		// returning null.
		assertThrows(ClassNotFoundException.class, () -> factory.make(plugin("binding", "table", null), 0, ViewMode.CANDIDATE));
	}
}
