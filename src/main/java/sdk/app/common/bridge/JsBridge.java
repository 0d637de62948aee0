/*
 * Exposed to page JavaScript. A step request stores the page's callback name and hands the
 * listener a StepData built from the step helper's current count, tracking state and date.
 */
package sdk.app.common.bridge;

import android.webkit.JavascriptInterface;

import sdk.app.common.util.ActivityRecognitionHelper;
import sdk.base.web.page.StepData;
import sdk.base.web.page.WebPageListener;

/** "QFQ_SYSTEM": the page asks for today's steps, answered by calling its function functionName. */
public class JsBridge {
    public final WebPageListener listener;
    public String functionName;

    public JsBridge(WebPageListener listener) {
        this.listener = listener;
    }

    public String getFunctionName() {
        return functionName;
    }

    @JavascriptInterface
    public void getStepData(String functionName, int targetSteps, int type) {
        // Each call replaces the stored name, so getFunctionName always returns the name from the
        // latest request.
        this.functionName = functionName;
        ActivityRecognitionHelper helper = ActivityRecognitionHelper.getInstance();
        // status is 1 while the sensor listener is registered, else 0. The count is the helper's
        // last stored value, not a new reading.
        listener.pushStepData(new StepData(helper.steps, targetSteps, helper.tracking ? 1 : 0, helper.date, type));
    }
}
