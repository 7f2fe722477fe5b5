/*
 * Stand-in for IBM Installation Manager, the Eclipse/Equinox application that loads the com.ibm.cic
 * plug-ins. It does only the host's part: it starts the Eclipse runtime as Installation Manager does
 * (an embedded Equinox framework, with the runtime's InternalPlatform started on its bundle context),
 * creates the plug-ins' classes, calls them and prints what they answer.
 *
 * Usage: oac <offering id> <offering version> [checking-prerequisites]
 */
package host;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.oac.IMOAC;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;

import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;
import org.osgi.framework.launch.Framework;

public class InstallationManagerHost {

    private static Framework m_framework;

    public static void main(String[] args) throws Exception {
        BundleContext context = startRuntime();
        try {
            if (args.length >= 3 && args[0].equals("oac")) {
                IStatus status = evaluateOAC(args[1], args[2], args.length > 3 && args[3].equals("checking-prerequisites"));
                printStatus(status, System.out);
            } else {
                System.err.println("usage: oac <offering id> <offering version> [checking-prerequisites]");
                System.exit(1);
            }
        } finally {
            stopRuntime();
        }
    }

    /** Starts the embedded Equinox framework and the Eclipse runtime on it, as Installation Manager does. */
    public static BundleContext startRuntime() throws Exception {
        if (m_framework == null) {
            Map<String, String> mapConfiguration = new HashMap<>();
            mapConfiguration.put("org.osgi.framework.storage", Files.createTempDirectory("im-osgi").toString()); //$NON-NLS-1$ //$NON-NLS-2$
            m_framework = new EquinoxFactory().newFramework(mapConfiguration);
            m_framework.init();
            m_framework.start();
            InternalPlatform.getDefault().start(m_framework.getBundleContext());
        }
        return m_framework.getBundleContext();
    }

    public static void stopRuntime() throws Exception {
        if (m_framework != null) {
            InternalPlatform.getDefault().stop(m_framework.getBundleContext());
            m_framework.stop();
            m_framework.waitForStop(10000);
            m_framework = null;
        }
    }

    /**
     * Evaluates the offering's applicability check in a context adaptable to the offering and to the
     * agent, as Installation Manager does before it installs or updates the offering.
     */
    public static IStatus evaluateOAC(String sOfferingId, String sVersion, boolean fCheckingPrerequisites) {
        IOffering offering = new IOffering() {
            public IIdentity getIdentity() {
                return () -> sOfferingId;
            }

            public Version getVersion() {
                return Version.parseVersion(sVersion);
            }
        };
        Agent agent = new Agent(fCheckingPrerequisites);
        return new IMOAC().evaluate(new EvaluationContext(offering, agent));
    }

    public static void printStatus(IStatus status, PrintStream out) {
        String[] asSeverities = { "OK", "INFO", "WARNING", "", "ERROR", "", "", "", "CANCEL" };
        out.println("status: " + asSeverities[status.getSeverity()] + " " + status.getMessage());
    }

    /** Installation Manager's evaluation context, adaptable to what it evaluates for. */
    private static class EvaluationContext implements ISelectionExpression.EvaluationContext, IAdaptable {

        private final Object[] m_aoAdapters;

        EvaluationContext(Object... aoAdapters) {
            m_aoAdapters = aoAdapters;
        }

        public <T> T getAdapter(Class<T> adapter) {
            for (Object o : m_aoAdapters) {
                if (adapter.isInstance(o)) {
                    return adapter.cast(o);
                }
            }
            return null;
        }
    }
}
