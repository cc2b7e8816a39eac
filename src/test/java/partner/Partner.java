package partner;

import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;

/**
 * The partner stand-in for one test class: started before its tests and stopped after them.
 */
public class Partner extends ExternalResource {

    private final PartnerStandIn standIn = new PartnerStandIn();

    @Override
    protected void before() throws Throwable {
        standIn.start();
    }

    @Override
    protected void after() {
        standIn.stop();
    }

    public PartnerStandIn get() {
        return standIn;
    }

    /**
     * Waits up to ten seconds for done to hold.
     */
    public static boolean await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (done.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
