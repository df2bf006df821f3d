package data.adm.rules.file.utils.db;

import static data.adm.rules.ServerDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import data.adm.rules.ServerDatabase;
import data.adm.rules.file.utils.Device;

import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The device of a remote share: the VMware guest with that address, the licensed NAS device of
 * that host identity, or the licensed NAS device of that address.
 */
public class FADatabaseUtilsTest
{
	@Before
	public void devices() throws Exception
	{
		ServerDatabase.clear();
		update("INSERT INTO devices (DeviceId, DeviceIPAddress, HostOS, Retire) VALUES (11, '10.0.0.1', 'VMware VM', 0),"
				+ " (12, '10.0.0.2', 'NetApp', 0), (13, '10.0.0.3', 'VFiler', 0), (14, '10.0.0.4', 'Linux', 0),"
				+ " (15, '10.0.0.5', 'EMC Data Mover', 1)");
		update("INSERT INTO vmware_asset_vm VALUES (11, '10.0.0.1')");
		update("INSERT INTO device_to_hostidentity VALUES (12, 'nas-a'), (14, 'linux-a')");
		update("INSERT INTO device_to_agent_types VALUES (12, 1), (14, 2)");
		update("INSERT INTO agent_types VALUES (1, 6), (2, 1)");
	}

	@Test
	public void remoteShareDeviceIsFoundByGuestAddressHostIdentityOrNasAddress() throws Exception
	{
		assertEquals(11, FADatabaseUtils.getDeviceForRemoteIP("10.0.0.1", 5).getDeviceId());
		assertNull(FADatabaseUtils.getDeviceForRemoteIP("10.0.0.1", -1));
		assertEquals(12, FADatabaseUtils.getDeviceForRemoteIP("nas-a", null).getDeviceId());
		assertNull(FADatabaseUtils.getDeviceForRemoteIP("linux-a", null));
		assertEquals(13, FADatabaseUtils.getDeviceForRemoteIP("10.0.0.3", null).getDeviceId());
		assertEquals(12, FADatabaseUtils.getDeviceForRemoteIP("10.0.0.2", null).getDeviceId());
		assertNull(FADatabaseUtils.getDeviceForRemoteIP("10.0.0.4", null));
		assertNull(FADatabaseUtils.getDeviceForRemoteIP("10.0.0.5", null));
		// the same device found twice is one device in a set
		assertEquals(1, new HashSet<Device>(List.of(FADatabaseUtils.getDeviceForRemoteIP("10.0.0.3", null),
				FADatabaseUtils.getDeviceForRemoteIP("10.0.0.3", null))).size());
	}
}
