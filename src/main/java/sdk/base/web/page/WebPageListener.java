/*
 * Receives each StepData that the step bridge builds for the page.
 */
package sdk.base.web.page;

public interface WebPageListener {
    void pushStepData(StepData data);
}
