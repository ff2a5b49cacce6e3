package com.dorlera.exam.module.ui;

import com.dorlera.exam.module.ExamComponentListener;

/**
 * The listener a response component is initialized with.
 */
public interface ResponseComponentListener extends ExamComponentListener
{
}
