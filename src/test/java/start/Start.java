package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start: runs the API replacement on loopback and MainActivity under Robolectric (the host), and reads remote-control
 * lines from standard input (see Session). Not a test.
 */
public final class Start {

    public static void main(String[] args) throws Exception {
        Result result = new JUnitCore().run(Session.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
