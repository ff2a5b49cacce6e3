package com.dorlera.exam.module;

import java.io.Serializable;

/**
 * The state an exam component saves (<code>UIComponent.getState()</code>) and is given back when it
 * is initialized again.
 */
public interface ComponentState extends Serializable
{
}
