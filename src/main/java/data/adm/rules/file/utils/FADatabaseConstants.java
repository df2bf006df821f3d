/*
 * Gathers the table, column, agent-type and OS-category names used to address the devices table
 * and its related tables, as compile-time constants in one interface. Classes that implement the
 * interface can refer to them unqualified. Because they are constants, their values are inlined
 * into callers at compile time, so changing one requires recompiling every user.
 */
package data.adm.rules.file.utils;

/**
 * Contains a bunch of constants used for accessing the FA database.
 */
public interface FADatabaseConstants {
    /**
     * Column and table names are plain strings, so each must match the database's spelling
     * exactly; nothing here checks them.
     */
    public static final String HOST_OS_NAME = "HostOSName";

    public static final String DEVICE_TO_AGENT_TYPES = "device_to_agent_types"; // association table between devices and AgentTypes
    public static final String DEVICE_TO_HOSTIDENTITY = "device_to_hostidentity"; // association table between devices and hostidentity table
    public static final String HOSTIDENTITY = "hostidentity";
    public static final String AGENT_TYPES = "agent_types"; // Agent types table
    public static final String AGENT_TYPE_ID = "AgentTypeId";
    public static final String OS_CATEGORY_ID = "OSCategoryId";

    //Those are "Agent Type" names
    public static final String EMC_DATA_MOVER = "EMC Data Mover";
    public static final String NETAPP_VFILER = "VFiler";
    public static final String VMWARE_VM = "VMware VM";

    /** Those constants are IDs in the OS categories table for the predefined categories */
    public static final int OS_CATEGORY_STANDARD = 1;
    public static final int OS_CATEGORY_SNMP = 2;
    public static final int OS_CATEGORY_DATABASE = 3;
    public static final int OS_CATEGORY_BACKUP = 4;
    public static final int OS_CATEGORY_SAN_STORAGE = 5;
    public static final int OS_CATEGORY_NAS_STORAGE = 6;
    public static final int OS_CATEGORY_SAN_DEVICE = 7;
    public static final int OS_CATEGORY_EMAIL_SERVERS = 8;
    /**
     * OTHER is 100 rather than 9, so the IDs are not a contiguous range, and code must not loop or
     * index from 1 up to a count of categories.
     */
    public static final int OS_CATEGORY_OTHER = 100;

    /**
     * Devices table
     */
    public static final String DEVICE_TABLE = "devices";

    /**
     * Field names
     **/
    public static final String DEVICEID = "DeviceId";
    public static final String DEVICE_IP_ADDRESS = "DeviceIPAddress";
    public static final String DEVICE_HOST_NAME = "DeviceHostName";
    public static final String READ_COMMUNITY_STRING = "ReadCommunityString";
    public static final String SNMP_PORT = "SNMPPort";
    public static final String RM_AGENT_PORT = "RMAgentport";
    public static final String TRAP_PORT = "TrapPort";
    public static final String ACTIVE = "Active";
    public static final String POLLFLAG = "PollFlag";

    public static final String LAST_COLLECT_TIME = "LastCollectTime";
    /**
     * LAST_COLLECT_TIME and LAST_COLLECTED_TIME are distinct strings, so each must be used with
     * the table that has that column.
     */
    public static final String LAST_COLLECTED_TIME = "LastCollectedTime";
    public static final String LAST_POLL_TIME = "LastPollTime";
    public static final String LAST_TRAP_TIME = "LastTrapTime";
    public static final String HOST_OS = "HostOS";
    public static final String PARAMETERS = "Parameters";
    public static final String AGENT_UPDATE_TIME = "AgentUpdateTime";
    public static final String RETIRE = "Retire";
    public static final String DEVICE_DESCRIPTION = "DeviceDescription";
    public static final String PARENT_DEVICEID = "parentDeviceId";
    /**
     * These two names match the Device fields lastPingTimestamp and lastPingSucceeded exactly,
     * including case.
     */
    public static final String FIELD_PING_TIME = "lastPingTimestamp";
    public static final String FIELD_PING_SUCCESS = "lastPingSucceeded";

    public static final int MAX_FILE_AGE_CATEGORIES = 6;

    /**
     * VMWare Asset VM table
     */
    public static final String VMWARE_ASSET_VM = "vmware_asset_vm";
    /**
     * Belongs with VMWARE_ASSET_VM, not with the devices-table field names listed above.
     */
    public static final String VMWARE_ASSET_VM_GUEST_IP_ADDRESS = "GuestIpAddress";
}
