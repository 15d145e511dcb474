package b.b.a.a.e;

/**
 * Stand-in for Google Play services' ConnectionResult, under the short name the app uses: the
 * error code of a failed connection.
 */
public class a_2 {
    private final int errorCode;

    public a_2(int errorCode) {
        this.errorCode = errorCode;
    }

    public int b() {
        return errorCode;
    }
}
