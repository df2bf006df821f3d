/*
 * Holds one monitored device's identity, network settings, status flags and timestamps as a
 * mutable value object, with public defaults for the agent, SNMP and trap ports, the community
 * string and the flags. Fields start from those defaults, and each constructor overwrites only the
 * values it takes, so anything not passed keeps its default or Java's zero or null. Getters and
 * setters read and write the fields directly, and setHostName is the one setter that filters its
 * input. Equality and hashing rest on deviceID alone, so instances act as keys by ID in hash-based
 * collections whatever their other fields hold.
 */
package data.adm.rules.file.utils;

public class Device {
    // Define the common default values for the devices
    public static final int DEFAULT_RMAGENT_PORT = 4319;
    public static final String DEFAULT_COMMUNITY_STRING = "public";
    public static final int DEFAULT_SNMP_PORT = 161;
    public static final int DEFAULT_TRAP_PORT = 162;
    /**
     * The three flags are ints, not booleans, and the defaults set active and poll to 1 and retire
     * to 0.
     */
    public static final int DEFAULT_ACTIVE_FLAG = 1;
    public static final int DEFAULT_POLL_FLAG = 1;
    public static final int DEFAULT_RETIRE_FLAG = 0;

    /**
     * deviceID has no initializer, so constructors that do not take it leave it at 0; because
     * equals compares only this field, all such devices compare equal to one another until
     * setDeviceID is called.
     */
    protected int deviceID;
    protected String deviceIPAdress;
    protected String hostName;
    protected int rmAgentport = DEFAULT_RMAGENT_PORT;
    protected int snmpPort = DEFAULT_SNMP_PORT;
    protected int trapPort = DEFAULT_TRAP_PORT;
    protected String communityString = DEFAULT_COMMUNITY_STRING;
    protected int active = DEFAULT_ACTIVE_FLAG;
    protected int pollFlag = DEFAULT_POLL_FLAG;
    protected String os;
    protected String parameters;   // devices.Parameters
    protected int retire = DEFAULT_RETIRE_FLAG;
    protected String hostOsName;
    protected String description;
    /**
     * These time fields are plain longs with no unit fixed by this class; they stay 0 until a
     * constructor or setter assigns them.
     */
    protected long lastCollectTime;
    protected long lastPollTime;
    protected long lastTrapTime;
    protected long lastAgentUpdateTime;
    protected int parentDeviceId;  // (devices.parentDeviceId)
    protected String domainName;
    protected int protectConfig;
    protected String agentVersion;

    // fields for tracking pings of a device
    protected long lastPingTimestamp;  // time of our last attempt to ping this device
    /**
     * It starts false and changes only through setLastPingSucceeded and setLastPingFailed, so a
     * device never pinged reads the same as one whose last ping failed.
     */
    protected boolean lastPingSucceeded;  // did our last attempt to ping this device succeed

    /**
     * Leaves every field at its initializer or Java default: deviceID and parentDeviceId are 0,
     * and strings are null except the community string.
     */
    public Device() {
        super();
    }

    // Copy constructor; lastPingSucceeded is not copied
    public Device(Device device) {
        // Values are read through the source's getters rather than its fields, so a subclass that
        // overrides a getter changes what is copied; hostName is assigned directly, so a null host
        // name is copied, unlike through setHostName.
        this.active = device.getActive();
        this.agentVersion = device.getAgentVersion();
        this.communityString = device.getCommunityString();
        this.description = device.getDescription();
        this.deviceID = device.getDeviceID();
        this.deviceIPAdress = device.getDeviceIPAdress();
        this.domainName = device.getDomainName();
        this.hostName = device.getHostName();
        this.hostOsName = device.getHostOsName();
        this.lastAgentUpdateTime = device.getLastAgentUpdateTime();
        this.lastCollectTime = device.getLastCollectTime();
        // As a result, a copy of a device whose last ping succeeded reports failure until
        // setLastPingSucceeded is called on it.
        this.lastPingTimestamp = device.getLastPingTimestamp();
        this.lastPollTime = device.getLastPollTime();
        this.lastTrapTime = device.getLastTrapTime();
        this.os = device.getOs();
        this.parameters = device.getParameters();
        this.parentDeviceId = device.getParentDeviceId();
        this.pollFlag = device.getPollFlag();
        this.protectConfig = device.getProtectConfig();
        this.retire = device.getRetire();
        this.rmAgentport = device.getRMAgentPort();
        this.snmpPort = device.getSNMPPort();
        this.trapPort = device.getTrapPort();
    }

    /**
     * Sets the full network setup, trap port included; all other fields keep their defaults.
     */
    public Device(int deviceID, String deviceIPAdress, String hostName, int rmAgentport, int snmpPort, int trapPort,
            String communityString, int active, int pollFlag) {
        super();
        this.deviceID = deviceID;
        this.deviceIPAdress = deviceIPAdress;
        this.hostName = hostName;
        this.rmAgentport = rmAgentport;
        this.snmpPort = snmpPort;
        this.trapPort = trapPort;
        this.communityString = communityString;
        this.active = active;
        this.pollFlag = pollFlag;
    }

  /**
   * Same as the nine-argument form but without an ID, so deviceID stays 0 until setDeviceID is
   * called.
   */
  public Device(String deviceIPAdress, String hostName, int rmAgentport, int snmpPort, int trapPort,
          String communityString, int active, int pollFlag) {
      super();
      this.deviceIPAdress = deviceIPAdress;
      this.hostName = hostName;
      this.rmAgentport = rmAgentport;
      this.snmpPort = snmpPort;
      this.trapPort = trapPort;
      this.communityString = communityString;
      this.active = active;
      this.pollFlag = pollFlag;
  }

    public Device(int deviceID, String hostName) {
        super();
        this.deviceID = deviceID;
        this.hostName = hostName;
    }
    public Device(int deviceID) {
        super();
        this.deviceID = deviceID;
    }

    public Device(int deviceID, String hostName, String deviceIPAddress) {
        super();
        this.deviceID = deviceID;
        this.hostName = hostName;
        this.deviceIPAdress = deviceIPAddress;
    }

    /**
     * Only the agent port is passed in; the SNMP and trap ports stay at 161 and 162.
     */
    public Device(int deviceID, String deviceIPAdress, int rmAgentport) {
        super();
        this.deviceID = deviceID;
        this.deviceIPAdress = deviceIPAdress;
        this.rmAgentport = rmAgentport;
    }

    public Device(int deviceID, String deviceIPAdress, int rmAgentport, long lastCollectTime) {
        super();
        this.deviceID = deviceID;
        this.deviceIPAdress = deviceIPAdress;
        this.rmAgentport = rmAgentport;
        this.lastCollectTime = lastCollectTime;
    }

    /**
     * This form takes no trap port, so trapPort stays at DEFAULT_TRAP_PORT, and the superclass
     * constructor is still called implicitly.
     */
    public Device(int deviceID, String deviceIPAdress, String hostName, int rmAgentport, int snmpPort,
            String communityString, int active, int pollFlag, String os, String parameters, int retire, String hostOsName,
            String description) {
        this.deviceID = deviceID;
        this.deviceIPAdress = deviceIPAdress;
        this.hostName = hostName;
        this.rmAgentport = rmAgentport;
        this.snmpPort = snmpPort;
        this.communityString = communityString;
        this.active = active;
        this.pollFlag = pollFlag;
        this.os = os;
        this.parameters = parameters;
        this.retire = retire;
        this.hostOsName = hostOsName;
        this.description = description;
    }

    public Device(String deviceIPAdress, String hostName, int rmAgentport, int snmpPort, String communityString, int active,
            int pollFlag, String os, String parameters, int retire, String hostOsName, String description) {
        this.deviceIPAdress = deviceIPAdress;
        this.hostName = hostName;
        this.rmAgentport = rmAgentport;
        this.snmpPort = snmpPort;
        this.communityString = communityString;
        this.active = active;
        this.pollFlag = pollFlag;
        this.os = os;
        this.parameters = parameters;
        this.retire = retire;
        this.hostOsName = hostOsName;
        this.description = description;
    }

    /**
     * Same as the twelve-argument form plus protectConfig; apart from the copy constructor, this
     * is the only constructor that sets it, and elsewhere it stays 0.
     */
    public Device(String deviceIPAdress, String hostName, int rmAgentport, int snmpPort, String communityString, int active,
            int pollFlag, String os, String parameters, int retire, String hostOsName, String description, int protectConfig) {
        this.deviceIPAdress = deviceIPAdress;
        this.hostName = hostName;
        this.rmAgentport = rmAgentport;
        this.snmpPort = snmpPort;
        this.communityString = communityString;
        this.active = active;
        this.pollFlag = pollFlag;
        this.os = os;
        this.parameters = parameters;
        this.retire = retire;
        this.hostOsName = hostOsName;
        this.description = description;
        this.protectConfig = protectConfig;
    }

    public int getDeviceID() {
        return this.deviceID;
    }

    /**
     * Alias of getDeviceID that returns the same field, so callers may use either spelling.
     */
    public int getDeviceId() {
        return this.deviceID;
    }

    public void setDeviceID(int deviceId) {
        this.deviceID = deviceId;
    }

    public String getDeviceIPAdress() {
        return this.deviceIPAdress;
    }

    public void setDeviceIPAdress(String deviceIPAdress) {
        this.deviceIPAdress = deviceIPAdress;
    }

    public String getHostName() {
        return this.hostName;
    }

    // A null host name is ignored
    public void setHostName(String hostName) {
        // An empty string is not null and is stored, replacing the previous name.
        if ((hostName != null))
            this.hostName = hostName;
    }

    public int getRMAgentPort() {
        return this.rmAgentport;
    }

    public void setRMAgentPort(int rmAgentport) {
        this.rmAgentport = rmAgentport;
    }

    public int getSNMPPort() {
        return this.snmpPort;
    }

    public void setSNMPPort(int snmpPort) {
        this.snmpPort = snmpPort;
    }

    public int getTrapPort() {
        return this.trapPort;
    }

    public void setTrapPort(int trapPort) {
        this.trapPort = trapPort;
    }

    public String getCommunityString() {
        return this.communityString;
    }

    public void setCommunityString(String communityString) {
        this.communityString = communityString;
    }

    public int getActive() {
        return this.active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getPollFlag() {
        return this.pollFlag;
    }

    public void setPollFlag(int pollFlag) {
        this.pollFlag = pollFlag;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOs() {
        return this.os;
    }

    // Devices are equal when their device IDs match
    public boolean equals(Object obj) {
        // instanceof also rejects null, so equals(null) returns false; subclasses of Device pass
        // this check and are compared by ID alone.
        if (!(obj instanceof Device))
            return false;
        Device dev = (Device) obj;
        // Other fields are ignored: two devices with ID 42 but different addresses are equal, for
        // example an edited original and an older copy of it.
        if (dev.getDeviceID() == deviceID)
            return true;
        else
            return false;

    }

    // Equal devices share the hash code of their device ID
    public int hashCode() {
        // Returning the ID directly keeps hashCode consistent with equals, since equal IDs give
        // equal hashes; for example, ID 42 hashes to 42.
        return deviceID;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public int getRetire() {
        return retire;
    }

    public void setRetire(int retire) {
        this.retire = retire;
    }

    public String getHostOsName() {
        return hostOsName;
    }

    public void setHostOsName(String hostOsName) {
        this.hostOsName = hostOsName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getLastCollectTime() {
        return lastCollectTime;
    }

    public void setLastCollectTime(long lastCollectTime) {
        this.lastCollectTime = lastCollectTime;
    }

    public long getLastTrapTime() {
        return this.lastTrapTime;
    }

    public void setLastTrapTime(long lastTrapTime) {
        this.lastTrapTime = lastTrapTime;
    }

    public long getLastAgentUpdateTime() {
        return this.lastAgentUpdateTime;
    }

    public void setLastAgentUpdateTime(long lastAgentUpdateTime) {
        this.lastAgentUpdateTime = lastAgentUpdateTime;
    }

    /**
     * Like the nine-argument ID constructor plus os; parameters, description and the remaining
     * fields keep their defaults.
     */
    public Device(int deviceID, String deviceIPAdress, String hostName, int rmAgentport, int snmpPort, int trapPort,
            String communityString, int active, int pollFlag, String os) {
        super();
        this.deviceID = deviceID;
        this.deviceIPAdress = deviceIPAdress;
        this.hostName = hostName;
        this.rmAgentport = rmAgentport;
        this.snmpPort = snmpPort;
        this.trapPort = trapPort;
        this.communityString = communityString;
        this.active = active;
        this.pollFlag = pollFlag;
        this.os = os;
    }

    public long getLastPollTime() {
        return this.lastPollTime;
    }

    public void setLastPollTime(long lastPollTime) {
        this.lastPollTime = lastPollTime;
    }

    public int getParentDeviceId() {
        return this.parentDeviceId;
    }

    public void setParentDeviceId(int parentDeviceId) {
        this.parentDeviceId = parentDeviceId;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public int getProtectConfig() {
        return protectConfig;
    }

    public void setProtectConfig(int protectConfig) {
        this.protectConfig = protectConfig;
    }

    public String getAgentVersion() {
        return agentVersion;
    }
    public void setAgentVersion(String agentVersion) {
        this.agentVersion = agentVersion;
    }

    /**
     * No timestamp is set here; the attempt time is recorded separately through
     * setLastPingTimestamp.
     */
    public void setLastPingSucceeded() {
        this.lastPingSucceeded = true;
    }
    public void setLastPingFailed() {
        this.lastPingSucceeded = false;
    }
    public boolean isLastPingSucceeded() { return this.lastPingSucceeded; }
    /**
     * Stores the value as given, with no unit or clock imposed.
     */
    public void setLastPingTimestamp(long _ts) {
        this.lastPingTimestamp = _ts;
    }
    public long getLastPingTimestamp() {
        return this.lastPingTimestamp;
    }

}
