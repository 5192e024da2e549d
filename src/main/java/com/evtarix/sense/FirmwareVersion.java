/*
 * Represents a firmware version as major, minor and build numbers, built either from three ints or
 * by parsing a dotted string, and keeps the text form for toString. equals compares the three
 * numbers only, and compareTo orders versions by major, then minor, then build.
 */
package com.evtarix.sense;

public class FirmwareVersion implements Comparable {
    /**
     * A number that a parsed string does not supply stays -1; for example, "2.5" leaves build at
     * -1.
     */
    private int buildVersion = -1;
    private int minorVersion = -1;
    private int majorVersion = -1;
    private String firmwareVersion = null;

    public FirmwareVersion(int majorVersion, int minorVersion, int buildVersion) {
        this.buildVersion = buildVersion;
        this.minorVersion = minorVersion;
        this.majorVersion = majorVersion;
        this.firmwareVersion = majorVersion + "." + minorVersion + "." + buildVersion;
    }

    public FirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
        splitToFirmwareVersionFormat(firmwareVersion);
    }

    private void splitToFirmwareVersionFormat(String firmwareVersion) {
        // Strips every character other than digits and dots before splitting, so "v1.2.3\r" gives
        // 1, 2 and 3. Parts past the third are ignored, and an empty part, as in "1..3", makes
        // Integer.valueOf throw NumberFormatException.
        String[] currentVersionArgs = truncateControlChars(firmwareVersion).split("\\.");
        for (int i = 0; i < currentVersionArgs.length; i++) {
            int currentVersionAtIndex = Integer.valueOf(currentVersionArgs[i]);
            if (i == 0) {
                this.majorVersion = currentVersionAtIndex;
            } else if (i == 1) {
                this.minorVersion = currentVersionAtIndex;
            } else if (i == 2) {
                this.buildVersion = currentVersionAtIndex;
            }
        }
    }

    private String truncateControlChars(String str) {
        return str.replaceAll("[^\\d.]", "");
    }

    public int getBuildVersion() {
        return buildVersion;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    @Override
    public String toString() {
        return firmwareVersion;
    }

	@Override
	public int compareTo(Object another) {
		// Equal numbers give 0; otherwise the first differing field decides, so 1.4.0 against
		// 1.3.9 gives 1 on the minor number. The last else is only reached with a smaller build,
		// because equal builds were already caught by equals. A non-FirmwareVersion argument
		// throws ClassCastException at the cast.
		int comparison = 1;
		FirmwareVersion anotherFirmware = (FirmwareVersion) another;
		
		if(this.equals(another)) {
			comparison = 0;
		} else if(getMajorVersion() > anotherFirmware.getMajorVersion()) {
			comparison = 1;
		} else if(getMajorVersion() < anotherFirmware.getMajorVersion()) {
			comparison = -1;
		} else {
			if(getMinorVersion() > anotherFirmware.getMinorVersion()) {
				comparison = 1;
			} else if(getMinorVersion() < anotherFirmware.getMinorVersion()) {
				comparison = -1;
			} else {
				if(getBuildVersion() > anotherFirmware.getBuildVersion()) {
					comparison = 1;
				} else {
					comparison = -1;
				}
			}
		}
		
		return comparison;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FirmwareVersion)) {
			return false;
		}
		FirmwareVersion anotherFirmware = (FirmwareVersion) o;
		return (getBuildVersion() == anotherFirmware.getBuildVersion()
	            && getMinorVersion() == anotherFirmware.getMinorVersion()
	            && getMajorVersion() == anotherFirmware.getMajorVersion());
	}
}
