/*
 * Collects AssetChangeDetail records for an action result and writes them to the ent_asset_changes
 * table. Details enter one list through the add and set methods. insertToDB walks that list in
 * order, resolves a device id for each detail, fills a field map and passes it to updateDbInsert,
 * writing one row per detail. getArchiveName gives the fixed name under which this kind of result
 * is reported.
 */
package data.adm.rules.report;

import com.tektools.utils.Collectible;
import com.tektools.utils.DBUtils;
import com.tektools.utils.StringUtils;

import data.adm.rules.ActionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class AssetChangeResult extends ActionResult
{
    static final long serialVersionUID = 4157887638548606121L;
    
    /**
     * Elements are cast to AssetChangeDetail when read, so the list must hold only that type,
     * including anything added through addAssetDetails.
     */
    private List assetDetails = new ArrayList();
    
    private static Logger m_Logger = Logger.getLogger(AssetChangeResult.class.getName());
    
    public AssetChangeResult()
    {
      
    }
    
    @Override
    public String getArchiveName()
	{
		return "AssetChangeReport";
	}
    
    public AssetChangeDetail[] getFileDetails()
    {        
        // Copies the list into a new array sized to it, so changing the array doesn't change the
        // list.
        return  (AssetChangeDetail[])(AssetChangeDetail[])assetDetails.toArray(new AssetChangeDetail[assetDetails.size()]);       
    }
    
    public void setFileDetails(AssetChangeDetail[] lstFileDetails)
    {
        // A null array leaves the current details untouched; a non-null one, even an empty one,
        // replaces them all.
        if(lstFileDetails != null)
        {
            	assetDetails.clear();
            for(int i = 0; i < lstFileDetails.length; i++)
            		assetDetails.add(lstFileDetails[i]);
        }
    }
    
    public AssetChangeDetail getFileDetails(int index)
    {
       
        // An out-of-range index returns null rather than throwing.
        if(index >= 0 && index < assetDetails.size())
        {
        		return (AssetChangeDetail)assetDetails.get(index);            
        }
        return null;
        
    }
    
    public void setFileDetails(int index, AssetChangeDetail fDetail)
    {
        // Only replaces an existing entry. An index equal to the size doesn't append, and any
        // out-of-range call is ignored.
        if(index >= 0 && index < assetDetails.size())
        {
        		assetDetails.remove(index);
            assetDetails.add(index, fDetail);
        }
    }
    
    @Override
    public boolean insertToDB(Collectible collectible)
    {
        m_Logger.info("Inserting the file action results into DB");
        StringBuffer sBuffer = new StringBuffer();
        Map fields = new HashMap();
        try
        {               
            if(assetDetails != null)
            {
                for(int i = 0; i < assetDetails.size(); i++)
                {
                		AssetChangeDetail aDetail = (AssetChangeDetail)assetDetails.get(i);	
                		// Reset from the collectible for each detail, so a device id resolved for
                		// one detail never carries over into the next.
                		int deviceId = collectible.getDeviceId();
                		// A device ident equal to "ttnull" keeps the collectible's device id.
                		if(!"ttnull".equals(aDetail.getDeviceIdent()))
                    {
                        m_Logger.info("Category-->"+aDetail.getCategory());
                    		String l_Category = aDetail.getCategory();
                    		String deviceIdentStr = aDetail.getDeviceIdent();
                    		
                    		// The category must be non-null here; a null category throws, and the
                    		// catch turns that into a false return.
                    		if(l_Category.equalsIgnoreCase("VM Asset"))
                        {
                    			String delimString = "##tt##";
                    			int index;
                    			if(deviceIdentStr != null && 
                    					(index=deviceIdentStr.indexOf(delimString))!= -1)
                    			{
                    				// Skips past the delimiter, e.g. "abc##tt##xyz" gives "xyz",
                    				// which DBUtils.getDeviceId then resolves. An ident without
                    				// the delimiter keeps the collectible's id.
                    				index = index+delimString.length();
                    				String deviceIpAddress = deviceIdentStr.substring(index,deviceIdentStr.length());
                    				deviceId = DBUtils.getDeviceId(deviceIpAddress);
                    			}
                    	    }
                    	    else
                    	    {
                        		m_Logger.debug("Before getting deviceid of Other Modules-->"+l_Category);
                        		// Other categories carry the numeric device id itself. A
                        		// non-numeric ident throws NumberFormatException, which ends the
                        		// loop through the catch.
                        		deviceId = Integer.parseInt(deviceIdentStr);
                        		m_Logger.debug("After getting deviceid of Other Modules-->"+l_Category);
                    	    }
                		}
                    // One map is reused for every row and cleared first, so no field from the
                    // previous detail carries into this row.
                    fields.clear();
                    fields.put("deviceId",new Integer(deviceId));
                    fields.put("os",collectible.getOsType());
                    fields.put("_after",StringUtils.normalizeString(aDetail.getAfter()));
                    fields.put("_before",StringUtils.normalizeString(aDetail.getBefore()));
                    fields.put("category",StringUtils.normalizeString(aDetail.getCategory()));
                    fields.put("changed",StringUtils.normalizeString(aDetail.getChanged()));
                    fields.put("time", new Long(aDetail.getTimestamp()));                   
                    sBuffer.setLength(0);
                    updateDbInsert("ent_asset_changes", fields);
                }
            }
        }
        catch (Exception e)
        {
            // Rows already written stay written, the remaining rows are skipped, and the method
            // returns false.
            m_Logger.error("Error: Unable to insert Asset Change information ", e);
            return false;
        }
        return true;
    }
    
    public void addAssetDetails(List lstaDetails)
    {
    		if(lstaDetails != null)
    			assetDetails.addAll(lstaDetails);
    }
    
    public void addAssetDetail(AssetChangeDetail aDetail)
    {
    		assetDetails.add(aDetail);
    }
}
