package com.dorlera.exam.module;

/**
 * Marker for the listener a host hands to an exam component at <code>init</code>.
 */
public interface ExamComponentListener
{
}
