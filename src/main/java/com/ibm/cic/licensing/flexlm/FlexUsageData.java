package com.ibm.cic.licensing.flexlm;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.Version;

/**
 * The FLEXlm usage data: under its root, an offering entry for each offering that held a license,
 * each with the entry of the time it last used it.
 */
public class FlexUsageData {

	/**
	 * The root is an anonymous entry with no data of its own. The writer writes only its children.
	 */
	private final AbstractData root = new AbstractData() {
	};

	public AbstractData getRoot() {
		return root;
	}

	/**
	 * An entry of the usage data and the entries under it.
	 */
	public abstract static class AbstractData {

		private final List<AbstractData> children = new ArrayList<AbstractData>();

		public AbstractData[] getChildren() {
			// This returns a copy, so callers may add or remove children while they loop over it.
			return children.toArray(new AbstractData[children.size()]);
		}

		public void addChild(AbstractData child) {
			children.add(child);
		}

		public void removeChild(AbstractData child) {
			// Removal relies on equals, which these classes don't override, so only the same
			// instance is removed.
			children.remove(child);
		}
	}

	/**
	 * An offering, by id and version.
	 */
	public static class OfferingTagData extends AbstractData {

		private final String id;

		private final Version version;

		public OfferingTagData(String id, Version version) {
			this.id = id;
			this.version = version;
		}

		public String getId() {
			return id;
		}

		public Version getVersion() {
			return version;
		}

		/**
		 * @return the entry of the last use of the offering, or null if it has none
		 */
		public LastUseTagData getLastUseData() {
			// Only the first last-use child is returned. The parser adds at most one.
			for (AbstractData child : getChildren()) {
				if (child instanceof LastUseTagData)
					return (LastUseTagData) child;
			}
			return null;
		}
	}

	/**
	 * The last use of an offering, as milliseconds since the epoch.
	 */
	public static class LastUseTagData extends AbstractData {

		/**
		 * The time is kept as the attribute text and is never parsed here.
		 */
		private final String time;

		public LastUseTagData(String time) {
			this.time = time;
		}

		public String getTime() {
			return time;
		}
	}
}
