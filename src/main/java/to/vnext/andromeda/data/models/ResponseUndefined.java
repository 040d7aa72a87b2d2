package to.vnext.andromeda.data.models;

/**
 * The common answer of the endpoints that return no model of their own. error is 0 on success;
 * data, when present, is JSON text that the caller parses itself.
 */
public class ResponseUndefined {

    private int error;
    private String message;
    private String data;

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
