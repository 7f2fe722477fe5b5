/*
 * Decides whether an install of the agent offering itself may go ahead, using a selection
 * expression that returns OK or an error status. evaluate lets every other context through and
 * calls doOAC only for the offering with the agent id, outside prerequisite checks. doOAC first
 * checks for a test status set through system properties, then matches the running platform
 * against fixed end-of-life cut-offs. Statuses come from IMStatuses factories, with severity taken
 * from the uid's last letter, or from plain Status objects if that fails. OS name and version are
 * cached in fields, and isRhel4 can overwrite them with release-file data that the end-of-life
 * message then reports.
 */
package com.ibm.cic.agent.oac;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.agent.core.api.IMStatuses;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.utils.ICicStatus;
import com.ibm.cic.common.logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public abstract class AbstractIMOAC implements ISelectionExpression {

	private static final String AGENT_OFFERING_ID = "com.ibm.cic.agent"; //$NON-NLS-1$

	private static final String OS400 = "os400"; //$NON-NLS-1$

	private static final String IM_OAC_EXECUTED = "im.oac.executed"; //$NON-NLS-1$

	/**
	 * Returns OK for contexts that aren't adaptable, during prerequisite checks, and for any
	 * offering other than the agent, so only the agent offering reaches doOAC with its version
	 * string.
	 */
	public IStatus evaluate(EvaluationContext context) {
		if (!(context instanceof IAdaptable))
			return Status.OK_STATUS;
		IAdaptable adaptable = (IAdaptable) context;
		if (isCheckingPrerequisites(adaptable))
			return Status.OK_STATUS;
		Object adapter = adaptable.getAdapter(IOffering.class);
		if (!(adapter instanceof IOffering))
			return Status.OK_STATUS;
		IOffering offering = (IOffering) adapter;
		if (!AGENT_OFFERING_ID.equals(offering.getIdentity().getId()))
			return Status.OK_STATUS;
		String offeringVersion = offering.getVersion().toString();

		return doOAC(offeringVersion);
	}

	/**
	 * Checks run in order and the first non-OK status is returned, so a test status set by
	 * property stops the end-of-life check from running.
	 */
	protected IStatus doOAC(String offeringVersion) {
		// first step:
		IStatus status = checkForOACTestStatus(offeringVersion);
		if (!status.isOK())
			return status;
		status = checkForEndOfLife();
		if (!status.isOK())
			return status;

		return Status.OK_STATUS;
	}

	/**
	 * Any failure while adapting to or querying the agent counts as not checking prerequisites, so
	 * the checks still run.
	 */
	private boolean isCheckingPrerequisites(IAdaptable adaptable) {
		try {
			Object adapter = adaptable.getAdapter(Agent.class);
			if (!(adapter instanceof Agent))
				return false;
			Agent agent = (Agent) adapter;
			return agent.isCheckingPrerequisites();
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * The suppression property wins over everything: it logs a warning and returns OK. Otherwise a
	 * test version from the end-of-life property takes precedence over platform detection.
	 */
	private IStatus checkForEndOfLife() {
		if (suppressUnsupportedPlatformCheck()) {
			logStatus(createBaseStatus(IStatus.WARNING,
					SUPPRESS_UNSUPPORTED_PLATFORM_CHECK + "=true")); //$NON-NLS-1$
			return Status.OK_STATUS;
		}

		String endOfLifeVersion = null;
		String testVersion = getEndOfLifeTestVersion();

		if (testVersion != null)
			endOfLifeVersion = testVersion;
		else if (isHpuxParisc())
			endOfLifeVersion = "1.7.2"; // $NON-NLS-1$
		else if (isRhel4() || isAix5x() || isLinuxItaniumK1()
				|| isOS400V6R1() || isSolaris8())
			endOfLifeVersion = "1.8"; // $NON-NLS-1$

		if (endOfLifeVersion == null)
			return Status.OK_STATUS;

		// The cut-off version, OS name, OS version and arch fill the message placeholders in that
		// order.
		return createStatus(Messages.IMOAC_endOfLifeError,
				Messages.IMOAC_endOfLifeError$uid,
				Messages.IMOAC_endOfLifeError$explanation,
				Messages.IMOAC_endOfLifeError$useraction, endOfLifeVersion,
				getOsName(), getOsVersion(), getOsArch());
	}

	private boolean isLinuxItaniumK1() {
		if (Platform.OS_LINUX.equals(Platform.getOS())
				&& Platform.ARCH_IA64.equals(Platform.getOSArch()))
			return true;
		return false;
	}

	private boolean isHpuxParisc() {
		if (Platform.OS_HPUX.equals(Platform.getOS())
				&& Platform.ARCH_PA_RISC.equals(Platform.getOSArch()))
			return true;
		return false;
	}

	private boolean isRhel4() {
		if (!Platform.OS_LINUX.equals(Platform.getOS()))
			return false;
		// Only the first line of the release file is read; a missing file or any IO failure yields
		// false.
		File etcRedHatRelease = new File("/etc/redhat-release"); //$NON-NLS-1$
		FileInputStream stream;
		try {
			stream = new FileInputStream(etcRedHatRelease);
		} catch (IOException e) {
			return false;
		}
		InputStreamReader reader;
		try {
			reader = new InputStreamReader(stream, "US-ASCII"); //$NON-NLS-1$
		} catch (IOException e) {
			try {
				stream.close();
			} catch (IOException e1) {
			}
			return false;
		}
		BufferedReader input = new BufferedReader(reader);
		String line;
		try {
			line = input.readLine();
		} catch (IOException e) {
			return false;
		} finally {
			try {
				input.close();
			} catch (IOException e) {
				return false;
			}
		}
		if (line == null)
			return false;

		// Example: "Example Linux release 4 (Update 8)" gives group 1 "Example Linux" and group 2
		// "4", so the method returns true.
		Pattern p = Pattern.compile("(.+?)\\s+release\\s+(\\d+).*"); //$NON-NLS-1$
		Matcher m = p.matcher(line);
		if (!m.matches())
			return false;
		// The cached fields are overwritten whenever the line matches, even if the version isn't
		// 4, so later messages name the distribution instead of the kernel values.
		osName = m.group(1);
		osVersion = m.group(2);

		return getOsVersion().equals("4"); //$NON-NLS-1$
	}

	private boolean isAix5x() {
		if (!Platform.OS_AIX.equals(Platform.getOS()))
			return false;
		return getOsVersion().startsWith("5."); //$NON-NLS-1$
	}

	private boolean isOS400V6R1() {
		if (!OS400.equals(Platform.getOS()))
			return false;
		return getOsVersion().startsWith("V6R1"); //$NON-NLS-1$
	}

	private boolean isSolaris8() {
		if (!Platform.OS_SOLARIS.equals(Platform.getOS()))
			return false;
		return getOsVersion().equals("5.8"); //$NON-NLS-1$
	}

	/**
	 * The flag lives in a JVM system property and is shared by every instance in the process;
	 * getBoolean is true only for the value "true", ignoring case.
	 */
	protected boolean normalOacExecuted() {
		boolean executed = Boolean.getBoolean(IM_OAC_EXECUTED);
		return executed;
	}

	protected void setNormalOacExecuted(boolean value) {
		if (value)
			System.setProperty(IM_OAC_EXECUTED, Boolean.TRUE.toString());
		else
			System.getProperties().remove(IM_OAC_EXECUTED);
	}

	private IStatus createStatus(String message, String uid,
			String explanation, String userAction, Object... args) {
		try {
			IMStatuses.IMStatusFactory factory = IMStatuses.ERROR;
			if (uid != null && uid.length() != 0) {
				char severityChar = uid.charAt(uid.length() - 1);
				switch (severityChar) {
				case 'I':
					factory = IMStatuses.INFO;
					break;
				case 'W':
					factory = IMStatuses.WARNING;
					break;
				case 'C':
					factory = IMStatuses.CANCEL;
					break;
				default:
					break;
				}
			}

			return factory.get(uid, explanation, userAction, 0, message, args);
		} catch (Throwable e) {
			int severity = IStatus.ERROR;
			if (uid != null && uid.length() != 0) {
				char severityChar = uid.charAt(uid.length() - 1);
				switch (severityChar) {
				case 'I':
					severity = IStatus.INFO;
					break;
				case 'W':
					severity = IStatus.WARNING;
					break;
				case 'C':
					// not sure this is the right severity to use here
					severity = IStatus.CANCEL;
					break;
				default:
					break;
				}
			}

			return createBaseStatus(severity, bind(uid, explanation,
					userAction, message, args));
		}
	}

	private IStatus createBaseStatus(int severity, String message) {
		return new Status(severity, "com.ibm.cic.agent", 0, message, null); //$NON-NLS-1$
	}

	private static final String EOL = System.getProperty("line.separator"); //$NON-NLS-1$

	private static final String COLON_SPACE = ": "; //$NON-NLS-1$

	public static final String TEST_STATUS = "im.oac.test.status"; // $NON-NLS-1$
	public static final String $UID = "$uid"; //$NON-NLS-1$
	public static final String $EXPLANATION = "$explanation"; //$NON-NLS-1$
	public static final String $USER_ACTION = "$useraction"; //$NON-NLS-1$
	public static final String SUPPRESS_UNSUPPORTED_PLATFORM_CHECK = "im.suppress.unsupported.platform.check"; // $NON-NLS-1$
	public static final String TEST_END_OF_LIFE = "im.oac.test.eol"; // $NON-NLS-1$

	/**
	 * Builds "uid: message", then a blank line and the labelled explanation, then a blank line and
	 * the labelled user action. Null or empty parts are left out. NLS.bind fills the {n}
	 * placeholders from args.
	 */
	private String bind(String uid, String explanation, String userAction,
			String message, Object... args) {
		StringBuilder sb = new StringBuilder();
		if (uid != null && uid.length() > 0)
			sb.append(uid).append(COLON_SPACE);
		sb.append(NLS.bind(message, args));
		if (explanation != null && explanation.length() > 0)
			sb.append(EOL).append(EOL).append(Messages.IMOAC_explanation)
					.append(COLON_SPACE).append(explanation);
		if (userAction != null && userAction.length() > 0)
			sb.append(EOL).append(EOL).append(Messages.IMOAC_userAction)
					.append(COLON_SPACE).append(userAction);
		return sb.toString();
	}

	/**
	 * Falls back to the common logger if IMLogger throws; the status is printed to the console in
	 * either case.
	 */
	protected void logStatus(IStatus status) {
		try {
			IMLogger.getGlobalLogger().status(status);
		} catch (Throwable e) {
			Logger.getGlobalLogger().status(status);
		}
		printStatus(status);
	}

	protected void printStatus(IStatus status) {
		PrintStream stream;
		String msg = status.getMessage();
		try {
			// An ICicStatus is reformatted to show its uid, explanation and user action; failures
			// keep the plain message.
			if (status instanceof ICicStatus) {
				ICicStatus cicStatus = (ICicStatus) status;
				msg = bind(cicStatus.getUid(), cicStatus.getExplanation(),
						cicStatus.getUserAction(), cicStatus.getMessage());
			}
		} catch (Throwable e) {
			// careless to simply eat this but let's not break anything
		}
		// Error and cancel statuses go to stderr and all others to stdout, each surrounded by
		// blank lines.
		if (status.matches(IStatus.ERROR | IStatus.CANCEL))
			stream = System.err;
		else
			stream = System.out;
		stream.println();
		stream.println(msg);
		stream.println();

	}

	/**
	 * The version-specific key is tried first: version "1.8.0" looks up im.oac.test.status_1.8.0,
	 * then falls back to im.oac.test.status. The uid, explanation and user action properties use
	 * whichever key was found plus a suffix, for example im.oac.test.status_1.8.0$uid.
	 */
	private IStatus checkForOACTestStatus(String offeringVersion) {
		String key = new StringBuilder(TEST_STATUS).append('_').append(
				offeringVersion).toString();

		String message = System.getProperty(key);
		if (message == null) {
			key = TEST_STATUS;
			message = System.getProperty(key);
			if (message == null)
				return Status.OK_STATUS;
		}

		String uid = System.getProperty(new StringBuilder(key).append($UID)
				.toString());
		String explanation = System.getProperty(new StringBuilder(key).append(
				$EXPLANATION).toString());
		String userAction = System.getProperty(new StringBuilder(key).append(
				$USER_ACTION).toString());

		return createStatus(message, uid, explanation, userAction);
	}

	private boolean suppressUnsupportedPlatformCheck() {
		return Boolean.getBoolean(SUPPRESS_UNSUPPORTED_PLATFORM_CHECK);
	}

	private String getEndOfLifeTestVersion() {
		String property = System.getProperty(TEST_END_OF_LIFE);
		return property;
	}

	/**
	 * Filled lazily from the os.* system properties unless isRhel4 has already set them.
	 */
	private String osName = null;
	private String osVersion = null;
	private String osArch = null;

	private String getOsName() {
		if (osName == null)
			osName = System.getProperty("os.name"); //$NON-NLS-1$
		return osName;
	}

	private String getOsVersion() {
		if (osVersion == null)
			osVersion = System.getProperty("os.version"); //$NON-NLS-1$
		return osVersion;
	}

	private String getOsArch() {
		if (osArch == null)
			osArch = System.getProperty("os.arch"); //$NON-NLS-1$
		return osArch;
	}

}
