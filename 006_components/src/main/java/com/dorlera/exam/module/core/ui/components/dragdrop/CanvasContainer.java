package com.dorlera.exam.module.core.ui.components.dragdrop;

import java.util.List;

/**
 * A container that is given all visual components of an activity.
 */
public interface CanvasContainer
{
	void setVisualComponents(List<VisualComponent> visualComponents);
}
