package sdk.base.web.page;

/**
 * A step snapshot for the page. Walking time, speed and distance follow from the count: two steps a
 * second and 0.7 m a step (1200 steps: 600 s, 2.0 steps/s, 0.84 km).
 */
public class StepData {
    public int stepCount;
    public int targetSteps;
    public int status;
    public String date;
    public int type;

    public StepData(int stepCount, int targetSteps, int status, String date, int type) {
        this.stepCount = stepCount;
        this.targetSteps = targetSteps;
        this.status = status;
        this.date = date;
        this.type = type;
    }

    public int getStepCount() {
        return stepCount;
    }

    public int getTargetSteps() {
        return targetSteps;
    }

    public int getDurationSeconds() {
        return stepCount / 2;
    }

    public double getSpeed() {
        return getDurationSeconds() == 0 ? 0 : stepCount / (double) getDurationSeconds();
    }

    public int getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }

    public int getType() {
        return type;
    }

    public double getDistance() {
        return stepCount * 0.0007;
    }
}
