/*
 * Archive processor that accepts any collectible and key whenever LicenseUtils reports the server
 * as licensed.
 */
package data.adm.rules;

import com.tektools.datamodel.utils.DataModelArchiveProcessor;
import com.tektools.utils.Collectible;
import com.tektools.utils.license.LicenseUtils;

public class RulesArchiveProcessor extends DataModelArchiveProcessor
{

	
	public RulesArchiveProcessor()
	{
		super();
	}

	public boolean isLicensed(Collectible collectible, Object key)
	{
		return LicenseUtils.getInstance().isServerLicensed();
	}
}
