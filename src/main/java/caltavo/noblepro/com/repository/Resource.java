package caltavo.noblepro.com.repository;

/**
 * A value read from the device, handed out like a Result.
 */
public class Resource<T, R> extends Result<T, R> {

    public Resource(ResultStatus status, T data, R reason) {
        super(status, data, reason);
    }
}
