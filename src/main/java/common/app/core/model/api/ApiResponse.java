package common.app.core.model.api;

/** An API answer: status 0 is success, message is shown to the user, model holds the data. */
public class ApiResponse<T> {
    public int status;
    public String message;
    public T model;
}
