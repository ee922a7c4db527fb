// Stand-in for the thermostat cloud server, used for development and tests.
package cloud;

/**
 * A request the stand-in refuses with an HTTP status other than 200 (unknown session, unknown
 * path, wrong method, unreadable body).
 */
final class Failure extends RuntimeException {
    private static final long serialVersionUID = 1L;

    final int status;

    Failure(int status, String message) {
        super(message);
        this.status = status;
    }
}
