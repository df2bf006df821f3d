package data.adm.rules.report;

import static data.adm.rules.ServerDatabase.rows;
import static data.adm.rules.ServerDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tektools.utils.Collectible;

import data.adm.rules.ServerDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Before;
import org.junit.Test;

/**
 * The server writes an asset change result as one ent_asset_changes row per change, on the device
 * that the change's ident names.
 */
public class AssetChangeResultTest
{
	@Before
	public void emptyDatabase() throws Exception
	{
		ServerDatabase.clear();
		update("INSERT INTO devices (DeviceId, DeviceIPAddress, Retire) VALUES (21, '10.0.0.21', 0)");
	}

	private static AssetChangeDetail change(String deviceIdent, String category, long timestamp)
	{
		AssetChangeDetail detail = new AssetChangeDetail();
		detail.setDeviceIdent(deviceIdent);
		detail.setCategory(category);
		detail.setBefore("1 GB");
		// The null after value is read back as an empty column, not as "null", and the same holds
		// for the first change's null category.
		detail.setAfter(null);
		detail.setChanged("memory");
		detail.setTimestamp(timestamp);
		return detail;
	}

	private static AssetChangeResult result(AssetChangeDetail... details)
	{
		AssetChangeResult result = new AssetChangeResult();
		result.setFileDetails(details);
		return result;
	}

	@Test
	public void insertToDBWritesOneRowPerChangeOnItsDevice() throws Exception
	{
		// "ttnull" and the bare "vm" ident both fall back to the Collectible's id, 3. "17" is used
		// as device 17, and the VM address resolves to 21. Every row takes the Collectible's OS,
		// "linux".
		assertTrue(result(change("ttnull", null, 1), change("17", "Hardware", 2), change("vm##tt##10.0.0.21", "VM Asset", 3),
				change("vm", "VM Asset", 4)).insertToDB(new Collectible(3, "linux")));
		assertEquals("3|linux||1 GB||memory|1\n"
				+ "17|linux||1 GB|Hardware|memory|2\n"
				+ "21|linux||1 GB|VM Asset|memory|3\n"
				+ "3|linux||1 GB|VM Asset|memory|4",
				rows("SELECT deviceId, os, _after, _before, category, changed, time FROM ent_asset_changes"));
	}

	@Test
	public void aNonNumericIdentOutsideVmAssetsEndsTheWriteAndFails() throws Exception
	{
		// The second change's ident is not a number and its category is not VM Asset. The write
		// returns false after storing 17 and never reaches 18.
		assertFalse(result(change("17", "Hardware", 1), change("host-a", "Hardware", 2), change("18", "Hardware", 3))
				.insertToDB(new Collectible(3, "linux")));
		assertEquals("17|1", rows("SELECT deviceId, time FROM ent_asset_changes"));
	}

	@Test
	public void aResultReadBackFromItsSerializedFormIsWritten() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			// The result has no details, so the write after deserialisation stores nothing and
			// only has to return true.
			out.writeObject(result());
		}
		AssetChangeResult result = (AssetChangeResult) new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertTrue(result.insertToDB(new Collectible(3, "linux")));
	}
}
