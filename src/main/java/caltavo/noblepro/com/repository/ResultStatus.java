/*
 * The three states of a repository Result: running, done or failed.
 */
package caltavo.noblepro.com.repository;

public enum ResultStatus {
    IN_PROGRESS,
    SUCCESS,
    FAIL
}
