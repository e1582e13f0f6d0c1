package caltavo.noblepro.com.repository;

/**
 * What a repository hands its observers: a status, with the data so far, or the reason it failed.
 */
public class Result<T, R> {
    private final ResultStatus status;
    private final T data;
    private final R reason;

    public Result(ResultStatus status, T data, R reason) {
        this.status = status;
        this.data = data;
        this.reason = reason;
    }

    public ResultStatus getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public R getReason() {
        return reason;
    }
}
