package vue.exam.core.script.api;

import com.dorlera.exam.script.api.ExamModel;

/**
 * Defines the interface for the read-only exam object used with the driver scripting.
 */
public interface ImmutableExam extends Scriptable, ExamModel {

    String getClientScoreReportNumber();
}
